/*
 * Tests ZFileStorage, the save manager the game view registers, which keeps save slots as
 * serialized objects in one AES-encrypted file on external storage. Backups are queued as jobs, so
 * view.finishJobs() must run before the file or metadata show them. setUp marks storage mounted,
 * deletes the save file and clears the engine log so each test starts with no save. Restored slots
 * come back as entry iterators that map() turns into maps for comparison.
 */
package com.zf.cloudstorage;

import static org.junit.Assert.*;

import android.os.Environment;

import com.zf.ZView;
import com.zf.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.EngineLog;

@RunWith(RobolectricTestRunner.class)
public class ZFileStorageTest {
    ZView view;
    ZFileStorage store;
    File file;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        view = Game.launch().view;
        store = (ZFileStorage) view.getJNIManager().get(ZView.SaveManagerJNIKey);
        file = store.remoteSave();
        file.delete();
        EngineLog.clear();
    }

    /**
     * Null passes through so a missing slot compares as null rather than as an empty map.
     */
    static Map<String, Object> map(Iterator<Map.Entry<String, Object>> it) {
        if (it == null) {
            return null;
        }
        Map<String, Object> m = new HashMap<>();
        it.forEachRemaining(e -> m.put(e.getKey(), e.getValue()));
        return m;
    }

    @Test
    public void slotsSavedEncryptedAndRestored() throws Exception {
        // Metadata is a number, ';' and the save file path; the number goes from 0 to 1 once a
        // backup has been written.
        assertEquals("0;" + file, store.getMetaData());
        assertNull(store.restore(0));
        store.setup();
        store.backup(new HashMap<>(Map.of("coins", 1234567)), ZCloudStorage.SLOT_PROGRESS);
        store.backup(new HashMap<>(Map.of("bought", "sword")), ZCloudStorage.SLOT_PURCHASES);
        view.finishJobs();
        assertEquals("1;" + file, store.getMetaData());
        // ISO-8859-1 maps every byte to one char, so any byte sequence becomes a string that can
        // be searched for the plain words.
        String raw = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertFalse(raw.contains("coins") || raw.contains("sword"));
        assertEquals(Map.of("coins", 1234567), map(store.restore(0)));
        assertEquals(Map.of("bought", "sword"), map(store.restore(1)));

        // refresh(5) answers nativeOnRefreshed with 5 and true on the GL thread and alone reports
        // no data change; the later setup() does.
        store.refresh(5);
        EngineLog.Call c = EngineLog.await("nativeOnRefreshed", 2000);
        assertArrayEquals(new Object[] {5, true}, c.args);
        assertTrue(c.thread.startsWith("GLThread"));
        assertNull(EngineLog.await("nativeCloudDataChanged", 100));
        store.setup();
        assertNotNull(EngineLog.await("nativeCloudDataChanged", 2000));

        // After a reset both slots restore as empty maps, not as null.
        store.resetCloudData();
        view.finishJobs();
        assertEquals(Map.of(), map(store.restore(0)));
        assertEquals(Map.of(), map(store.restore(1)));
    }

    /** Writes the slots into the save file as another app with the key could. */
    void write(Object... slots) throws Exception {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        try (ObjectOutputStream o = new ObjectOutputStream(plain)) {
            for (Object slot : slots) {
                o.writeObject(slot);
            }
        }
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(store.key, "AES"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            ZFileStorage.crypt(new ByteArrayInputStream(plain.toByteArray()), out, cipher);
        }
    }

    @Test
    public void dataWithoutTheMarkerOrUnreadableIsNotRestored() throws Exception {
        // Neither slot passes restore's check, although slot 0 carries a CATS key and still reads
        // back through readFromSlot.
        write(new TreeMap<>(Map.of("CATS", "forged", "coins", 1)), new TreeMap<>(Map.of("coins", 2)));
        assertNotNull(store.readFromSlot(0));
        assertNull(store.restore(0));
        assertNull(store.restore(1));
        // A File value makes readFromSlot give null for the slot.
        write(new HashMap<>(Map.of("coins", 1, "f", new File("x"))), new TreeMap<>()); // no save holds a File
        assertNull(store.readFromSlot(0));

        // Three bytes that cannot be decrypted also restore as null instead of throwing.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        assertNull(store.restore(0));

        // With storage removed the metadata is null and a backup leaves the existing file bytes
        // untouched.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(store.getMetaData());
        store.backup(new HashMap<>(), 0);
        view.finishJobs();
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
    }
}
