/*
 * Holds the constants that define the app's content provider contract: the authority, the base
 * content URI and, for the users table, its URI, column names, MIME types, default sort order and
 * projection.
 */
package de.cytelin.secom.basics;

import android.net.Uri;
import android.provider.BaseColumns;

public class UserContentProviderContract {
  
  static final String authority        = "de.cytelin.secom";
  private static final Uri              baseUri          = Uri.parse("content://" + authority);
  
  public static final class Users implements BaseColumns {
    static final String mimeTypeItem = "vnd.android.cursor.item/vnd.de.cytelin.secom.users";
    static final String mimeTypeDir = "vnd.android.cursor.dir/vnd.de.cytelin.secom.users";
    public static final Uri    contentUri       = Uri.withAppendedPath(baseUri, "users");
    public static final String nameColumn       = "name";
    static final String numberColumn     = "number";
    public static final String defaultSortOrder = nameColumn + " ASC";
    /**
     * The column order fixes cursor indices: 0 is _ID, 1 is name and 2 is number.
     */
    public static final String[] projection = new String[]{_ID, nameColumn, numberColumn};
  }
  
}
