/*
 * Contract for writing byte arrays and reading them back once data is ready.
 */
package de.cytelin.secom.wrapper.basic;

import java.io.IOException;

public interface IDataStorage {
	boolean writeData(byte[] data);
	byte[] readData() throws IOException;
	boolean hasDataReady() throws IOException;
}
