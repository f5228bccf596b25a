/*
 * Audio codec contract: initialise each direction, encode or decode one buffer per call, then stop
 * it.
 */
package de.cytelin.secom.speech;

public interface CodecFactory {
	void initEncoder(int sampleRate, int channelCount, int layerOrCompressionLevelOrMode);

	void initDecoder(int sampleRate, int channelCount);

	byte[] encode(byte[] soundbuffer, int readInBuffer);
	byte[] decode(byte[] soundbuffer);

	void stopEncoder();
	void stopDecoder();
}
