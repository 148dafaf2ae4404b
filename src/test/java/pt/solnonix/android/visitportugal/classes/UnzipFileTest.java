package pt.solnonix.android.visitportugal.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Extraction of a downloaded bundle zip.
 */
public class UnzipFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void extractsFoldersAndFilesButNothingOutsideTheTarget() throws Exception {
        File zipFile = folder.newFile("bundle.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
        zip.putNextEntry(new ZipEntry("img/"));
        zip.putNextEntry(new ZipEntry("img/a.txt"));
        zip.write("a".getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("../escaped.txt"));
        zip.write("x".getBytes("UTF-8"));
        zip.close();

        File target = new File(folder.getRoot(), "out/unzipped");
        new UnzipFile(zipFile.getPath(), target.getPath() + "/").unzip();

        assertEquals("a", new String(Files.readAllBytes(new File(target, "img/a.txt").toPath()), "UTF-8"));
        assertFalse(new File(target.getParentFile(), "escaped.txt").exists());
    }
}
