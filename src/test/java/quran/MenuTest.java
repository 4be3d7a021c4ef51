/*
 * Checks the main menu drawn on the index canvas. The arrow wraps from the first item to the last.
 * Help and About each show an alert, and dismissing it returns to the menu. Quit ends the MIDlet,
 * so Quran.instance becomes null.
 */
package quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.Test;

public class MenuTest extends Midlet {

    AyaIndex index;

    @Before
    public void setUp() throws Exception {
        start(true);
        index = menu();
    }

    @Test
    public void upAndDownWrapAround() throws Exception {
        assertEquals("Index", index.menu[index.selected]);
        // Up from the first item wraps to Quit; two presses of down then pass Index and stop on
        // Goto Bookmark.
        key(-1);
        assertEquals("Quit", index.menu[index.selected]);
        key(-2);
        key(-2);
        assertEquals("Goto Bookmark", index.menu[index.selected]);
    }

    @Test
    public void helpAndAboutShowTheirAlertsAndReturn() throws Exception {
        key(-2);
        key(-2);
        // Two downs from Index reach Help; selectCommand chooses it just as -5 does.
        command(index.selectCommand);
        assertEquals("Help", shows(Alert.class).getTitle());
        command(Alert.DISMISS_COMMAND);
        assertSame(index, shows(AyaIndex.class));
        key(-2);
        // About is the item after Help.
        key(-5);
        assertTrue(shows(Alert.class).getString().startsWith("Quran 1.0"));
        command(Alert.DISMISS_COMMAND);
        assertSame(index, shows(AyaIndex.class));
        assertFalse(index.inIndex);
    }

    @Test
    public void quitEndsTheMidlet() throws Exception {
        key(-1);
        key(-5);
        assertNull(Quran.instance);
    }
}
