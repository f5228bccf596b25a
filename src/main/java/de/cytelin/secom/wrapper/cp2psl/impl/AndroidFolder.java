/*
 * Maps each IFolder request to the path of the matching FileLocation.FileType, resolved with the
 * stored Context. The only exception is database(), which returns an empty string instead of a
 * folder path.
 */
package de.cytelin.secom.wrapper.cp2psl.impl;

import android.content.Context;

import de.cytelin.secom.basics.FileLocation;
import de.cytelin.secom.wrapper.cp2psl.IFolder;

public class AndroidFolder implements IFolder {

    private final Context context;

    public AndroidFolder(Context context) {
        this.context = context;
    }

    @Override
    public String chatFiles() {
        return FileLocation.FileType.CHATFILES.getPath(context);
    }

    @Override
    public String chatPicture() {
        return FileLocation.FileType.CHATPICTURE.getPath(context);
    }

    @Override
    public String chatSound() {
        return FileLocation.FileType.CHATSOUND.getPath(context);
    }

    @Override
    public String chatVCards() {
        return FileLocation.FileType.CHATVCARDS.getPath(context);
    }

    @Override
    public String chatVideo() {
        return FileLocation.FileType.CHATVIDEO.getPath(context);
    }

    /**
     * No FileLocation type is consulted here; the empty string is returned whatever the context.
     */
    @Override
    public String database() {
        return "";
    }

    @Override
    public String media() {
        return FileLocation.FileType.MEDIA.getPath(context);
    }

    @Override
    public String profilePicture() {
        return FileLocation.FileType.PROFILPIC.getPath(context);
    }

    @Override
    public String temp() {
        return FileLocation.FileType.TEMP.getPath(context);
    }
}
