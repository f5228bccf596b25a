package de.cytelin.secom.speech;

/**
 * All methods run in native code; the native library has to be loaded first, or calls throw
 * UnsatisfiedLinkError.
 */
public class OpusFactory implements CodecFactory {
	@Override
	public native void initEncoder(int sampleRate, int channelCount, int compressionLevelOrMode);

	@Override
	public native void initDecoder(int sampleRate, int channelCount);

	/**
	 * Decodes one encoded packet.
	 *
	 * @param soundbuffer Data which should be decoded
	 */
	@Override
	public native byte[] decode(byte[] soundbuffer);

	/**
	 * Encodes one block of recorded audio.
	 *
	 * @param recorderSoundbuffer Bytearray which should be encoded
	 */
	@Override
	public native byte[] encode(byte[] recorderSoundbuffer, int readInBuffer);

	@Override
	public native void stopEncoder();

	@Override
	public native void stopDecoder();
}
