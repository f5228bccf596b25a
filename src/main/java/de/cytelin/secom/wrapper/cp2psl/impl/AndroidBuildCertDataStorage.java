/*
 * Reads a build certificate shipped in the app assets, whose file name is built from the installed
 * package's version name, and offers it read-only through IDataStorage. hasDataReady and readData
 * each open a fresh stream through getFileInputStream and close it themselves. Lookup and read
 * errors become false or null rather than exceptions; only closing the stream can still throw
 * IOException. writeData always refuses to store.
 */
package de.cytelin.secom.wrapper.cp2psl.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import de.cytelin.secom.wrapper.basic.IDataStorage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An DataStorage implementation to read out the Assets.
 */
public class AndroidBuildCertDataStorage implements IDataStorage {

    private final Context context;

    public AndroidBuildCertDataStorage(Context context) {
        this.context = context;
    }

    @Override
    public boolean hasDataReady() throws IOException {
        InputStream inputStream = null;
        boolean dataReady;
        try {
            inputStream = getFileInputStream();
            // available() > 0 means an empty asset counts as not ready.
            dataReady = (inputStream != null) && inputStream.available() > 0;
        } catch (Exception e) {
            dataReady = false;
        }

        if (inputStream != null) {
            inputStream.close();
        }
        return dataReady;
    }

    @Override
    public byte[] readData() throws IOException {
        InputStream inputStream = null;
        byte[] resData = null;
        try {
            inputStream = getFileInputStream();
            // The data is read to the end of the stream; any failure yields null instead of an
            // exception.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // The file is copied in 4096-byte chunks; a 10000-byte asset is read as 4096, 4096 and
            // 1808 bytes.
            byte[] chunk = new byte[4096];
            int count;
            while ((count = inputStream.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
            resData = buffer.toByteArray();
        } catch (Exception e) {
            resData = null;
        }

        if (inputStream != null) {
            inputStream.close();
        }

        return resData;
    }

    @Override
    public boolean writeData(byte[] data) {
        // store not allowed!
        return false;
    }

    private InputStream getFileInputStream() throws PackageManager.NameNotFoundException, IOException {
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // A version name of "2.1" gives "BuildCertificate_2.1.ckp"; if no asset has that name,
        // open throws and the callers turn that into false or null.
        String certFileName = "BuildCertificate_" + pi.versionName + ".ckp";
        return context.getAssets().open(certFileName);
    }
}
