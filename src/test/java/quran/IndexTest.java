/*
 * Drives the surah index that Select opens from the main menu. The arrow keys walk through all 114
 * surahs and wrap around. Keypad 1, keypad 3, left and right move the arrow across columns and
 * pages. Select opens a reader for the surah under the arrow, and gives back the same reader when
 * the surah has not changed. Back and Index in the reader both return to the same index object.
 */
package quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class IndexTest extends Midlet {

    AyaIndex index;

    @Before
    public void setUp() throws Exception {
        start(true);
        index = menu();
        key(-5);
        // inIndex separates the surah list from the main menu that the same canvas draws.
        assertTrue(index.inIndex);
    }

    @Test
    public void arrowReachesEverySurahAcrossColumnsAndPages() throws Exception {
        // The arrow starts on surah 1 and each down press moves it one surah; after 114, one more
        // press wraps it to 1.
        for (int surah = 2; surah <= 114; surah++) {
            key(-2);
            assertEquals(surah, index.surahIndex);
        }
        key(-2);
        assertEquals(1, index.surahIndex);

        // KEY_NUM1 jumps one column, from surah 1 to surah 1 + rowsPerPage, in column 2.
        key(Canvas.KEY_NUM1);
        assertEquals(1 + index.rowsPerPage, index.surahIndex);
        assertEquals(2, index.columnIndex);
        // Here -3 reaches page 2 and KEY_NUM3 returns to page 1; -4 then puts the arrow back on
        // surah 1.
        key(-3);
        assertEquals(2, index.pageIndex);
        key(Canvas.KEY_NUM3);
        assertEquals(1, index.pageIndex);
        key(-4);
        assertEquals(1, index.surahIndex);

        // The menu command switches the canvas back to the main menu's items.
        command(index.menuCommand);
        assertFalse(index.inIndex);
        assertSame(index.mainMenu, index.menu);
    }

    @Test
    public void selectOpensTheSurahUnderTheArrowAndAgainTheSameReader() throws Exception {
        key(-2);
        key(-2);
        key(-5);
        SuraReader reader = shows(SuraReader.class);
        assertEquals(3, SuraReader.surahNumber);
        assertTrue(reader.title.startsWith("3. "));

        command(reader.backCommand);
        shows(AyaIndex.class);
        // Selecting the same surah again gives back the reader already built, so its state
        // survives Back.
        key(-5);
        assertSame(reader, shows(SuraReader.class));

        command(reader.indexCommand);
        shows(AyaIndex.class);
        key(-2);
        key(-5);
        // A different surah gets a new reader.
        assertNotSame(reader, shows(SuraReader.class));
        assertEquals(4, SuraReader.surahNumber);
    }

    @Test
    public void backAndIndexShowTheIndex() throws Exception {
        key(-5);
        SuraReader reader = shows(SuraReader.class);
        command(reader.backCommand);
        assertSame(index, shows(AyaIndex.class));
        assertTrue(index.inIndex);
        key(-5);
        command(shows(SuraReader.class).indexCommand);
        assertSame(index, shows(AyaIndex.class));
    }
}
