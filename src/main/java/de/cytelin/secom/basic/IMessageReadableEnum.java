/*
 * Message type with an id byte, length-field size and header writer.
 */
package de.cytelin.secom.basic;

public interface IMessageReadableEnum {

	public byte[] writeHeader(int plaintextLength);
	public int getBytesOfLength();
	public byte getId();
}
