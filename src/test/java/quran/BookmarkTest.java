/*
 * Checks Goto Bookmark through the running MIDlet. saveOnPage opens a surah from the index, turns
 * to a page and sets the bookmark. gotoBookmark walks back to the main menu and selects its second
 * item. The tests compare the reader that then opens with the one that was saved. They also check
 * that an absent or incomplete bookmark leaves the main menu as it was.
 */
package quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class BookmarkTest extends Midlet {

    AyaIndex index;

    @Before
    public void setUp() throws Exception {
        start(true);
        // menu() leaves the splash, so each test begins on the main menu of a registered run.
        index = menu();
    }

    /** From the reader back to the main menu, then Goto Bookmark. */
    void gotoBookmark() throws InterruptedException {
        if (current() instanceof SuraReader) {
            command(((SuraReader) current()).indexCommand);
            command(shows(AyaIndex.class).menuCommand);
        }
        // This assumes the arrow is on Index: one step down reaches Goto Bookmark, as MenuTest
        // shows, and -5 selects it.
        key(-2);
        key(-5);
    }

    SuraReader saveOnPage(int surah, int page) throws InterruptedException {
        SuraReader reader = open(surah);
        // A surah opens on page 1, so page - 1 presses of -4 reach the wanted page; saveOnPage(2,
        // 4) presses three times.
        for (int i = 1; i < page; i++) {
            key(-4);
        }
        command(reader.bookmarkCommand);
        assertEquals("Bookmark is set", shows(Alert.class).getString());
        command(Alert.DISMISS_COMMAND);
        assertSame(reader, shows(SuraReader.class));
        return reader;
    }

    @Test
    public void gotoBookmarkOpensTheSavedPage() throws Exception {
        // Selects Index on the main menu, so that open() finds the surah list.
        key(-5);
        SuraReader saved = saveOnPage(2, 4);
        gotoBookmark();
        SuraReader opened = shows(SuraReader.class);
        // A different reader object opens, so the equal pageStartAya and lines show that the page
        // was rebuilt from the bookmark.
        assertNotSame(saved, opened);
        assertEquals(2, SuraReader.surahNumber);
        assertEquals(saved.pageStartAya, opened.pageStartAya);
        assertEquals(saved.lines, opened.lines);

        command(opened.indexCommand);
        shows(AyaIndex.class);
        // A second save replaces the first, so the reader that opens next is on surah 5.
        saved = saveOnPage(5, 2);
        gotoBookmark();
        opened = shows(SuraReader.class);
        assertNotSame(saved, opened);
        assertEquals(5, SuraReader.surahNumber);
        assertEquals(saved.lines, opened.lines);
    }

    @Test
    public void withNoBookmarkNothingOpens() throws Exception {
        gotoBookmark();
        // A second sync also runs any events that the first handled event queued.
        sync();
        sync();
        assertSame(index, current());
        assertFalse(index.inIndex);

        // A bookmark without its aya record shows the error and leaves the main menu as it was.
        RecordStore store = RecordStore.openRecordStore("Bookmark", true);
        // Only the surah number is stored; the next -5, with the arrow still on Goto Bookmark,
        // meets this incomplete bookmark.
        store.addRecord("2".getBytes(), 0, 1);
        store.closeRecordStore();
        key(-5);
        assertEquals("Bookmark is not set", shows(Alert.class).getString());
        command(Alert.DISMISS_COMMAND);
        assertSame(index, shows(AyaIndex.class));
        assertFalse(index.inIndex);
    }
}
