/*
 * Refuses with FileLockInterruptionException when "<id>.cstream" already exists in TEMP. Otherwise
 * it creates the file through Files.createFile and opens it for writing; any failure throws the
 * same exception.
 */
package de.cytelin.secom.basics;

import java.io.FileOutputStream;
import java.nio.channels.FileLockInterruptionException;

public class SyvolioOutputStream extends de.cytelin.secom.basic.stream.SyvolioOutputStream {
	
	public SyvolioOutputStream(long id) throws FileLockInterruptionException {
		try {
			String filename = Files.getAbsoluthFilename(Folders.EFolder.TEMP, String.valueOf(id) + ".cstream");
			if(Files.exists(filename)) {
				throw new FileLockInterruptionException();
			}
			
			fileOutputStream = new FileOutputStream(Files.createFile(Folders.EFolder.TEMP, String.valueOf(id), "cstream"));
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new FileLockInterruptionException();
		}
	}
}
