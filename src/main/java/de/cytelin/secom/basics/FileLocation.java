package de.cytelin.secom.basics;

import android.content.Context;
import android.os.Environment;

import de.cytelin.secom.SeComResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileLocation {

	/**
	 * Folder names relative to a base directory. Constants are initialized in declaration order,
	 * so MAIN and MEDIA must stay above the entries that read them; mkdir over values() in this
	 * order creates every parent before its children. Example: TEMP is "<app>/<app> TEMP".
	 */
	public static enum FileType {
		MAIN(SeComResources.getAppName()),
		MEDIA(FileType.MAIN.getFolderName() + "/" + "Media"),
		DB_BACKUP(FileType.MAIN.getFolderName() + "/" + "Backup"),
		TEMP(FileType.MAIN.getFolderName() + "/" + SeComResources.getAppName() + " TEMP"),
		PROFILPIC(FileType.MAIN.getFolderName() + "/" + SeComResources.getAppName() + " Profiles"),
		CRASHES(FileType.MAIN.getFolderName() + "/" + "Crashes"),
		CHATPICTURE(FileType.MEDIA.getFolderName() + "/" + SeComResources.getAppName() + " Pictures"),
		CHATSOUND(FileType.MEDIA.getFolderName() + "/" + SeComResources.getAppName() + " Sounds"),
		CHATVIDEO(FileType.MEDIA.getFolderName() + "/" + SeComResources.getAppName() + " Videos"),
		CHATVCARDS(FileType.MEDIA.getFolderName() + "/" + SeComResources.getAppName() + " VCards"),
		CHATFILES(FileType.MEDIA.getFolderName() + "/" + SeComResources.getAppName() + " Files");

		private final String folder;

		FileType(String folder) {
			this.folder = folder;
		}

		public String getFolderName() {
			return folder;
		}

		/**
		 * The old location, resolved against the external storage directory; only read to move
		 * data from there.
		 */
		public File getBaseDir() {
			return new File(Environment.getExternalStorageDirectory(), folder);
		}

		/**
		 * Resolved against the app's own external files directory, or its internal files
		 * directory when no external storage is mounted.
		 */
		public File getDirectory(Context context) {
			File base = context.getExternalFilesDir(null);
			if (base == null) {
				base = context.getFilesDir();
			}
			return new File(base, folder);
		}

		public File getFile(Context context) {
			return getDirectory(context);
		}

		public String getPath(Context context) {
			return getDirectory(context).getAbsolutePath();
		}
	}

	/**
	 * Get all files from a specific folder
	 *
	 * @param type Folder to search in
	 * @param match Regex eg. .+?(jpg|png|jpeg)$ to get image files only
	 * @return the files sorted by name, empty if the folder is missing
	 */
	public static ArrayList<File> listFiles(Context context, FileType type, String match) {
		ArrayList<File> files = new ArrayList<File>();

		File dir = type.getDirectory(context);
		File[] fileArray = dir.listFiles();
		// listFiles returns null for a missing folder or an I/O error.
		if (fileArray == null) {
			return files;
		}

		Arrays.sort(fileArray);
		for (File file : fileArray) {
			// The regex must match the file name, not the full path.
			if (match == null || match.isEmpty() || file.getName().matches(match)) {
				files.add(file);
			}
		}
		return files;
	}

	public static ArrayList<File> findFiles(Context context, FileType type, String match) {
		return listFiles(context, type, match);
	}

	/**
	 * Unlike listFiles, this returns null when the folder is missing.
	 */
	public static File[] getFiles(Context context, FileType type) {
		return type.getDirectory(context).listFiles();
	}
}
