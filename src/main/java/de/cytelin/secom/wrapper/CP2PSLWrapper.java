/*
 * Declares three native static methods for database backup, restore and commit by id.
 */
package de.cytelin.secom.wrapper;

public class CP2PSLWrapper {

	public static native String backupDB(String path, String id);

	public static native String[] restoreDB(String path, String id);

	public static native boolean commitRestoredDB(String id);
}
