/*
 * Runs the unregistered start, where leaving the splash shows a serial form whose label carries
 * index.time. Three wrong serials each bring back an alert and then the form, and the fourth ends
 * the MIDlet. Cancel also quits. The serial held in index.top is accepted, and a new AyaIndex
 * reads it back as saved.
 */
package quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

public class SerialTest extends Midlet {

    Quran quran;
    AyaIndex index;

    @Before
    public void setUp() throws Exception {
        quran = start(false);
        // The index canvas owns the serial form, its field and its commands.
        index = quran.canvas;
        key(-5);
        assertSame(index.serialForm, shows(Form.class));
        assertTrue(index.serialField.getLabel().startsWith("No.ID :QID - " + index.time));
    }

    void enter(String serial) throws InterruptedException {
        index.serialField.setString(serial);
        command(index.okCommand);
    }

    @Test
    public void wrongSerialsShowTheFormAgainAndTheFourthQuits() throws Exception {
        enter("");
        // After the first, empty entry, three more wrong ones follow; each of the first three
        // brings back the alert and the form, and the fourth ends the MIDlet.
        for (int i = 0; i < 3; i++) {
            assertEquals("Belum cocok", shows(Alert.class).getTitle());
            command(Alert.DISMISS_COMMAND);
            assertSame(index.serialForm, shows(Form.class));
            enter("1234");
        }
        assertNull(Quran.instance);
    }

    @Test
    public void cancelQuits() throws Exception {
        command(index.cancelCommand);
        assertNull(Quran.instance);
    }

    @Test
    public void rightSerialIsSavedAndReadAtTheNextStart() throws Exception {
        enter(index.top);
        assertSame(index, shows(AyaIndex.class));
        // The extra sync makes sure no later event moves the display away from the index.
        sync();
        assertSame(index, current());
        // A new AyaIndex finds the saved serial, so serialOk is true without the test setting it.
        assertTrue(new AyaIndex().serialOk);
    }
}
