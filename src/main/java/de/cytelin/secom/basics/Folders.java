/*
 * Maps the app's storage folders to paths relative to external storage and lists their contents.
 * Each EFolder constant builds its path from the app name, nested under MAIN or MEDIA. getFile
 * resolves that path against the external storage directory on each call. getFilesIn returns a
 * folder's entries sorted by path, optionally filtered by a regex.
 */
package de.cytelin.secom.basics;

import android.os.Environment;

import de.cytelin.secom.SeComResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class Folders {
	
	public static enum EFolder {
		MAIN(SeComResources.getAppName()),
		/**
		 * Constants may read MAIN and MEDIA only because those are constructed earlier; moving a
		 * constant above one it reads would throw NullPointerException. Example: CHATPICTURE
		 * becomes "<app name>/Media/<app name> Pictures".
		 */
		MEDIA(Folders.EFolder.MAIN.getString() + "/" + "Media"),
		DB_BACKUP(Folders.EFolder.MAIN.getString() + "/" + "Backup"),
		TEMP(Folders.EFolder.MAIN.getString() + "/" + SeComResources.getAppName() + " TEMP"),
		PROFILPIC(Folders.EFolder.MAIN.getString() + "/" + SeComResources.getAppName() + " Profiles"),
		CHATPICTURE(Folders.EFolder.MEDIA.getString() + "/" + SeComResources.getAppName() + " Pictures"),
		CHATSOUND(Folders.EFolder.MEDIA.getString() + "/" + SeComResources.getAppName() + " Sounds"),
		CHATVIDEO(Folders.EFolder.MEDIA.getString() + "/" + SeComResources.getAppName() + " Videos"),
		CHATVCARDS(Folders.EFolder.MEDIA.getString() + "/" + SeComResources.getAppName() + " VCards"),
		CHATFILES(Folders.EFolder.MEDIA.getString() + "/" + SeComResources.getAppName() + " Files");
		
		private final String folder;
		
		EFolder(String folder) {
			this.folder = folder;
		}
		
		public String getString() {
			return folder;
		}
		
		public File getFile() {
			return new File(Environment.getExternalStorageDirectory(), getString());
		}
	}
	
	
	/**
	 * Get all files from a specific folder
	 * 
	 * @param folder Folder to search in
	 * @param match Regex eg. .+?(jpg|png|jpeg)$ to get image files only
	 * @return the sorted matching files, empty if the folder is missing
	 */
	public static ArrayList<File> getFilesIn(Folders.EFolder folder, String match) {
		ArrayList<File> files = new ArrayList<File>();
		
		File dir = folder.getFile();
		
		// A missing folder, or one whose listing returns null, gives an empty list.
		if(dir == null || !dir.exists() || dir.listFiles() == null) {
			return files;
		}
	
		File[] fileArray = dir.listFiles();
		AppLog.e("getFilesIn length", fileArray.length+"");
		Arrays.sort(fileArray);
		for(File foo : fileArray) {
			
			AppLog.e("foo", foo.getAbsolutePath().substring(dir.getAbsolutePath().length() + 1));
			
			if(match != null && !match.isEmpty()) {
				
				// The regex must match the whole name relative to the folder, as String.matches
				// requires.
				if(foo.getAbsolutePath().substring(dir.getAbsolutePath().length() + 1).matches(match)) {
					files.add(foo);
				}
				
			} else {
				files.add(foo);
			}
		}
		
		return files;
		
	}
	

	public static ArrayList<File> getFilesIn(Folders.EFolder folder) {
		return getFilesIn(folder, null);
	}
	
	/**
	 * Unsorted and unfiltered; null when the folder is missing or not a directory.
	 */
	public static File[] getArrayFilesIn(Folders.EFolder folder) {

		File dir = folder.getFile();	
		File[] fileArray = dir.listFiles();

		return fileArray;

	}

}
