/*
 * Checks that data written through Storage is visible to a new AndroidStorageProvider opened on
 * runtime.db. A list gets two notes and loses one, and a key-value store gets one entry; the new
 * provider must then read both back. Note is a small BserObject list item whose engine id and sort
 * key come from its own fields and whose three fields are written and parsed under BSER ids 1 to
 * 3.
 */
package im.dlg.runtime.storage;

import android.app.Application;

import im.dlg.runtime.Storage;
import im.dlg.runtime.android.storage.AndroidStorageProvider;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.generic.storage.AsyncListEngine;
import im.dlg.runtime.lists.SortedListItem;
import im.dlg.runtime.platform.AppContextProvider;
import im.dlg.runtime.storage.engine.ListEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageTest {

    @Test
    public void writtenDataIsReadBackThroughANewProvider() {
        // Set before any Storage call in the test.
        AppContextProvider.setContext(RuntimeEnvironment.getApplication());
        // Note::new rebuilds items from stored bytes through the private constructor followed by
        // parse.
        ListEngine<Note> notes = Storage.createList("notes", Note::new);
        notes.addOrUpdateItem(new Note(1, 10, "first"));
        notes.addOrUpdateItem(new Note(2, 20, "second"));
        // Removing id 2 leaves one note, so the reopened list must count 1 and give null for id 2.
        notes.removeItem(2);
        Storage.createKeyValue("cursor").addOrUpdateItem(7, new byte[]{1, 2, 3});

        // What a restarted process would see: a new connection to the same database file.
        AndroidStorageProvider restarted = new AndroidStorageProvider(RuntimeEnvironment.getApplication(), "runtime.db");
        // Wraps the raw list in AsyncListEngine with the same Note::new, so values come back as
        // Note objects.
        ListEngine<Note> again = new AsyncListEngine<>(restarted.createList("notes"), Note::new);

        assertEquals(1, again.getCount());
        assertEquals("first", again.getValue(1).text);
        assertNull(again.getValue(2));
        // Key 7 in the cursor store must keep its three bytes.
        assertArrayEquals(new byte[]{1, 2, 3}, restarted.createKeyValue("cursor").getValue(7));
    }

    /**
     * List item for the notes list: id serves as the engine id and sort as the sort key, while
     * text is the payload the test checks.
     */
    public static class Note extends BserObject implements SortedListItem {

        private long id;
        private long sort;
        private String text;

        public Note(long id, long sort, String text) {
            this.id = id;
            this.sort = sort;
            this.text = text;
        }

        /**
         * The no-argument constructor behind Note::new; parse fills the fields afterwards.
         */
        private Note() {
        }

        @Override
        public long getEngineId() {
            return id;
        }

        @Override
        public long sortKey() {
            return sort;
        }

        @Override
        public void parse(BserValues values) throws IOException {
            // The field ids must match those in serialize (1 id, 2 sort, 3 text), or values read
            // back would land in the wrong fields.
            id = values.getLong(1);
            sort = values.getLong(2);
            text = values.getString(3);
        }

        @Override
        public void serialize(BserWriter writer) throws IOException {
            writer.writeLong(1, id);
            writer.writeLong(2, sort);
            writer.writeString(3, text);
        }
    }
}
