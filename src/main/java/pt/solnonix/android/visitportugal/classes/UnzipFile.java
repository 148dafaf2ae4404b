/*
 * Unpacks a zip archive into a target folder. The constructor makes sure the folder exists, and
 * unzip then streams the entries in archive order. It creates folders for directory entries and
 * copies file entries byte for byte under the same relative name.
 */
package pt.solnonix.android.visitportugal.classes;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip file into a folder, keeping the entries' names; a failure is logged and ends the
 * extraction.
 */
public class UnzipFile {

    /**
     * Path of the archive; it is opened only when unzip runs, not at construction.
     */
    private String zipFile;
    private String location;

    public UnzipFile(String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
        // An empty name resolves to the target folder itself, so the folder exists before any
        // entry is written.
        dirChecker("");
    }

    public void unzip() {
        try {
            ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry ze;
            byte[] buffer = new byte[32768];

            while ((ze = zin.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    dirChecker(ze.getName());
                } else {
                    FileOutputStream fout = new FileOutputStream(new File(location, ze.getName()));
                    int readCount;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so this loop copies one entry.
                    while ((readCount = zin.read(buffer)) != -1) {
                        fout.write(buffer, 0, readCount);
                    }
                    // closeEntry lets getNextEntry move on to the next entry.
                    zin.closeEntry();
                    fout.close();
                }
            }
            zin.close();
        } catch (IOException e) {
            // The loop stops at the first failure, and entries already written stay on disk.
            Log.e("Decompress", "unzip", e);
        }
    }

    private void dirChecker(String dir) {
        File f = new File(location, dir);
        // mkdirs also makes any missing parent folders; an existing folder is left as it is.
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
