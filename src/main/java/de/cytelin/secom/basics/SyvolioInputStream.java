/*
 * Opens TEMP's "<id>.cstream" for reading into the base class's fields and records its length; a
 * missing or empty file, or any error, becomes FileNotFoundException.
 */
package de.cytelin.secom.basics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class SyvolioInputStream extends de.cytelin.secom.basic.stream.SyvolioInputStream {
	
	public SyvolioInputStream(long id) throws FileNotFoundException {
		try {
			file = Files.getFile(Folders.EFolder.TEMP, String.valueOf(id) + ".cstream");
			this.size = (int) file.length();

			String filename = file.getAbsolutePath();
			if(Files.exists(filename) && this.size > 0) {
				fileInputStream = new FileInputStream(filename);
			} else {
				throw new FileNotFoundException();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new FileNotFoundException();
		}
	}
}
