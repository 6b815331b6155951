package com.zf;

import static org.junit.Assert.*;

import com.zaldelix.cats.CATSActivity;
import com.zf3.io.AndroidFileSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZResourceLoaderTest {
    CATSActivity a;
    ZResourceLoader r;

    @Before
    public void setUp() {
        a = Game.launch();
        r = new ZResourceLoader();
    }

    @Test
    public void savedBytesReadBackListedAndRemoved() throws Exception {
        byte[] data = {1, 2, 3, 4};
        // The saves folder does not exist beforehand, so saving creates it.
        r.saveData(data, "internal://saves/s1.dat");
        r.saveData(new byte[] {9}, "internal://saves/x.txt");
        r.saveData(data, "external://cache/e.dat");
        String abs = r.getInternalStoragePath() + "/saves/s1.dat";
        assertArrayEquals(data, r.loadData("internal://saves/s1.dat"));
        assertArrayEquals(data, r.loadData(abs));
        assertArrayEquals(data, Files.readAllBytes(new File(a.getExternalFilesDir(null), "cache/e.dat").toPath()));
        // Lists names in the folder that start with "s" and end with ".dat": s1.dat matches, x.txt
        // does not.
        assertArrayEquals(new String[] {"s1.dat"}, r.getFiles("internal://saves", "s", ".dat"));
        // A file path is not listed as a folder and gives null.
        assertNull(r.getFiles(abs, "s", ".dat"));
        AndroidFileSystem fs = new AndroidFileSystem();
        assertTrue(fs.fileExists(fs.filesDirectory() + "/saves/s1.dat"));
        assertTrue(fs.assetExists("sdk.properties"));
        assertFalse(fs.assetExists("none.properties"));
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/sdk.properties")), r.loadData("assets://sdk.properties"));
        // A missing file loads as null.
        assertNull(r.loadData("internal://saves/none.dat"));

        r.remove("internal://saves/s1.dat");
        assertFalse(r.isFileExists("internal://saves/s1.dat"));
        assertTrue(r.isFileExists(abs.replace("s1.dat", "x.txt")));
        // The folder goes even though x.txt is still in it.
        r.removeFolder("internal://saves");
        assertFalse(fs.fileExists(fs.filesDirectory() + "/saves"));
    }

    @Test
    public void topLevelSaveReadBack() {
        r.saveData(new byte[] {5, 6}, "internal://save.bin");
        assertArrayEquals(new byte[] {5, 6}, r.loadData("internal://save.bin"));
    }

    @Test
    public void zipEntriesMatchByNameOrLastPathPart() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("gfx/Hero.png"));
            z.write(new byte[] {7, 8});
            z.putNextEntry(new ZipEntry("hero.png"));
            z.write(new byte[] {5});
        }
        r.saveData(b.toByteArray(), "internal://pack/p.zip");
        String zip = "internal://pack/p.zip";
        assertTrue(r.hasZipEntry(zip, "HERO.PNG"));
        // A partial path such as "fx/hero.png" matches neither the whole name nor the last part.
        assertFalse(r.hasZipEntry(zip, "fx/hero.png"));
        assertFalse(r.hasZipEntry(zip, null));
        // Both entries match "hero.png", and the first in the zip, gfx/Hero.png with 7 and 8, is
        // returned.
        assertArrayEquals(new byte[] {7, 8}, r.loadZip(zip, "hero.png"));
        assertArrayEquals(new byte[] {7, 8}, r.loadZip(r.getInternalStoragePath() + "/pack/p.zip", "gfx/hero.png"));
        // A name that is only the end of the last part, a missing zip and a null name give no
        // match: an empty array for the first two, null for the last.
        assertArrayEquals(new byte[0], r.loadZip(zip, "ero.png"));
        assertArrayEquals(new byte[0], r.loadZip("internal://pack/none.zip", "hero.png"));
        assertNull(r.loadZip(zip, null));
    }
}
