/*
 * Extracts a zip archive read from the app's bundled assets into a directory on the file system.
 * The static unzip builds an instance, whose constructor creates the destination directory, then
 * streams each entry into a created directory or a written file. Entry names are appended directly
 * to the destination string, so the destination should end with a path separator.
 */
package com.obterex.familyfarmcn.Native;

import android.util.Log;

import com.obterex.familyfarmcn.FamilyFarm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {

    private static final int BUFFER_SIZE = 10240;
    private String mZipFile;
    private String mDestination;

    public Decompress() {
    }

    /**
     * Passing an empty name makes dirChecker create the destination directory itself before any
     * entry is read.
     */
    public Decompress(String zipFile, String location) {
        mZipFile = zipFile;
        mDestination = location;
        String filePath = "";
        dirChecker(filePath);
    }

    public static boolean unzip(String zipFile, String location) {
        Decompress d = new Decompress(zipFile, location);
        return d.unzip();
    }

    /**
     * Returns false as soon as opening the asset or any read or write throws; entries already
     * written stay on disk.
     */
    public boolean unzip() {
        ZipInputStream zin = null;
        FileOutputStream fout = null;
        try {
            InputStream inputStream = FamilyFarm.sharedInstance().getAssets().open(mZipFile);
            zin = new ZipInputStream(inputStream);
            ZipEntry ze = null;

            // create a 10KB buffer
            byte[] buffer = new byte[BUFFER_SIZE];

            // loop over all zip files and write them to the filesystem
            while ((ze = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());

                if (ze.isDirectory()) {
                    dirChecker(ze.getName());
                } else {
                    // For destination "/data/x/" and entry "img/a.png" the file is
                    // "/data/x/img/a.png"; without the trailing slash it would be
                    // "/data/ximg/a.png".
                    File newFile = new File(mDestination + ze.getName());
                    File parentDir = newFile.getParentFile();

                    // make sure the directory exists
                    if(parentDir != null && !parentDir.isDirectory()) {
                        parentDir.mkdirs();
                    }

                    fout = new FileOutputStream(
                            mDestination + ze.getName());
                    int n = 0;
                    // The read ends at the end of the current entry, not of the archive, so the
                    // outer loop goes on to the next entry.
                    while ((n = zin.read(buffer)) != -1)
                        fout.write(buffer, 0, n);
                    zin.closeEntry();
                    fout.close();
                }
            }
            zin.close();

        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
            return false;
        } finally {
            try {
                if (zin != null) zin.close();
                if (fout != null) fout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Creates the destination plus the given relative name, with missing parents, unless it is
     * already a directory.
     */
    private void dirChecker(String dir) {
        File f = new File(mDestination + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
