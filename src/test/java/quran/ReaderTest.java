/*
 * Checks the surah reader. It covers the page layout with title, basmala and aya markers, paging
 * forward and back, and scrolling of a long title. It also covers the go-to-aya form with its
 * upper bound and digits-only field. It checks that each bundled surah text holds as many aya
 * markers as the index's verse count. A line that starts with '\r' begins an aya and carries its
 * number, as "\r1. " shows.
 */
package quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

public class ReaderTest extends Midlet {

    AyaIndex index;

    @Before
    public void setUp() throws Exception {
        start(true);
        index = menu();
        // Leaves the main menu for the surah index, which open() needs.
        key(-5);
    }

    @Test
    public void pagesShowTitleBasmalaAndAyaNumbersAndWrap() throws Exception {
        SuraReader reader = open(1);
        assertEquals("1. Al-Fatihah", reader.title);
        assertTrue(reader.showBasmala);
        assertNotNull(reader.basmalaImage);
        assertEquals("\r1. ", reader.lines.elementAt(0));

        // On the next page there is no basmala and the last aya is 7; KEY_NUM3 goes back to the
        // page that starts at aya 1.
        key(-4);
        assertFalse(reader.showBasmala);
        assertEquals(7, reader.ayaNumber);
        key(Canvas.KEY_NUM3);
        assertTrue(reader.showBasmala);
        assertEquals(1, reader.pageStartAya);

        // Surah 9 opens without a basmala, unlike surah 1.
        assertFalse(open(9).showBasmala);

        // Every aya number is shown once, also where a short aya's marker ends a full page.
        reader = open(100);
        StringBuffer shown = new StringBuffer();
        for (int page = 1; page <= 3; page++) {
            for (int i = 0; i < reader.lines.size(); i++) {
                String line = (String) reader.lines.elementAt(i);
                // Only marker lines count; trim drops the '\r' and the trailing space, so "\r1. "
                // adds "1.".
                shown.append(line.charAt(0) == '\r' ? line.trim() : "");
            }
            key(-4);
        }
        // Eleven numbers over three pages, each appearing once, so a marker that ends one page
        // does not come back at the top of the next.
        assertEquals("1.2.3.4.5.6.7.8.9.10.11.", shown.toString());
    }

    @Test
    public void backToPageOneLaysItOutAsAtFirst() throws Exception {
        int[] surahs = {1, 2, 9};
        for (int i = 0; i < surahs.length; i++) {
            SuraReader reader = open(surahs[i]);
            // Copies are kept so that later layouts can't change what is compared.
            Vector first = (Vector) reader.lines.clone();
            boolean basmala = reader.showBasmala;
            key(-4);
            Vector second = (Vector) reader.lines.clone();
            key(-3);
            assertEquals(first, reader.lines);
            assertEquals(basmala, reader.showBasmala);
            key(-4);
            assertEquals(second, reader.lines);
        }
    }

    @Test
    public void longTitleScrollsAndShortIsCentred() throws Exception {
        SuraReader reader = open(1);
        assertFalse(SuraReader.running);
        String text = reader.surahText.toString();
        // A longer title makes layoutLines start scrolling, shown by the static running flag;
        // after 500 ms, scrollX has moved below getWidth() - 20.
        reader.surahText.insert(0, "Pembukaan, surah yang pertama ");
        reader.layoutLines(0);
        assertTrue(SuraReader.running);
        Thread.sleep(500);
        assertTrue(reader.scrollX < reader.getWidth() - 20);

        // After restoring the short text and laying out again, scrolling stops and running turns
        // false.
        reader.surahText = new StringBuffer(text);
        reader.layoutLines(0);
        assertFalse(SuraReader.running);
    }

    @Test
    public void gotoAyaShowsItsPage() throws Exception {
        SuraReader reader = open(2);
        command(reader.searchCommand);
        assertSame(reader.form, shows(Form.class));
        // OK with an empty field leaves the form up.
        command(reader.okCommand);
        assertSame(reader.form, current());

        // 300 is above surah 2's 286 ayas, and the alert states that bound.
        reader.ayaField.setString("300");
        command(reader.okCommand);
        assertEquals("Aya number must be lower or equal to 286", shows(Alert.class).getString());
        command(Alert.DISMISS_COMMAND);
        assertSame(reader.form, shows(Form.class));

        reader.ayaField.setString("50");
        command(reader.okCommand);
        assertSame(reader, shows(SuraReader.class));
        // The page shown spans aya 50 and holds its marker.
        assertTrue(reader.pageStartAya <= 50 && reader.ayaNumber >= 50);
        assertTrue(reader.lines.contains("\r50. "));

        // The field takes digits alone, so a star on the keypad can't break the number.
        command(reader.searchCommand);
        reader.ayaField.setString("");
        // type presses the keypad buttons; the numeric field does not take the star, so the number
        // stays 7.
        type("7*");
        command(reader.okCommand);
        assertSame(reader, shows(SuraReader.class));
        assertTrue(reader.lines.contains("\r7. "));

        command(reader.searchCommand);
        shows(Form.class);
        command(reader.cancelCommand);
        assertSame(reader, shows(SuraReader.class));
    }

    @Test
    public void everySurahTextHoldsItsAyaCount() throws Exception {
        for (int surah = 1; surah <= 114; surah++) {
            // Counts the '\r' bytes in /indo/data/<n>sr; the count must equal verseCounts for that
            // surah.
            InputStream in = getClass().getResourceAsStream("/indo/data/" + surah + "sr");
            int markers = 0;
            for (int b; (b = in.read()) != -1;) {
                markers += b == '\r' ? 1 : 0;
            }
            in.close();
            assertEquals("surah " + surah, index.verseCounts[surah - 1], markers);
        }
    }

    @Test
    public void quitEndsTheMidlet() throws Exception {
        // The reader's quitCommand ends the MIDlet, just as the menu's Quit does.
        command(open(1).quitCommand);
        assertNull(Quran.instance);
    }
}
