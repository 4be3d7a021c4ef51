package quran;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: starts the real MIDlet in MicroEmulator's headless mode, in this JVM, and drives it
 * through the host as a user would: key presses and commands go to the host's event queue. Each
 * test ends the MIDlet it started.
 */
class Midlet {

    static Display display;

    static Quran start(boolean registered) throws Exception {
        // Each run starts as in a fresh VM, with no reader open.
        SuraReader.surahNumber = -1;
        SuraReader.instance = null;
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "quran.Quran"});
        Quran quran = Quran.instance;
        display = quran.display;
        if (registered) {
            // Marks this run registered, as a saved serial would; only the tests do this.
            quran.canvas.serialOk = true;
        }
        shows(SplashScreen.class);
        return quran;
    }

    /** Leaves the splash with a key, and returns the screen behind it. */
    static AyaIndex menu() throws InterruptedException {
        key(-5);
        return shows(AyaIndex.class);
    }

    /** Opens the surah from the index, as a user does; from a reader, through its Index command. */
    static SuraReader open(int surah) throws InterruptedException {
        if (current() instanceof SuraReader) {
            command(((SuraReader) current()).indexCommand);
        }
        AyaIndex index = shows(AyaIndex.class);
        while (index.surahIndex != surah) {
            key(index.surahIndex < surah ? -2 : -1);
        }
        key(-5);
        return shows(SuraReader.class);
    }

    @After
    public void quit() {
        if (Quran.instance != null) {
            Quran.quitApp();
        }
    }

    static DisplayAccess host() {
        return MIDletBridge.getMIDletAccess(Quran.instance).getDisplayAccess();
    }

    static Displayable current() {
        return display.getCurrent();
    }

    /** Presses a key on the current screen and waits until the host has handled it. */
    static void key(int keyCode) throws InterruptedException {
        host().keyPressed(keyCode);
        sync();
    }

    /** Presses the phone's buttons for these characters, as a user types into a text field. */
    static void type(String keys) throws InterruptedException {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        Vector buttons = DeviceFactory.getDevice().getButtons();
        for (int i = 0; i < keys.length(); i++) {
            for (int b = 0; b < buttons.size(); b++) {
                J2SEButton button = (J2SEButton) buttons.elementAt(b);
                if (button.getKeyCode() == keys.charAt(i)) {
                    input.buttonPressed(button, keys.charAt(i));
                    input.buttonReleased(button, keys.charAt(i));
                }
            }
        }
        sync();
    }

    /** Chooses a command that the current screen offers, and waits until the host has handled it. */
    static void command(Command command) throws InterruptedException {
        Vector offered = host().getCurrentUI().getCommandsUI();
        int i = 0;
        while (i < offered.size() && ((CommandUI) offered.elementAt(i)).getCommand() != command) {
            i++;
        }
        assertTrue(command.getLabel() + " is not offered", i < offered.size());
        host().commandAction(command, current());
        sync();
    }

    /** Waits until the host's queue has run every event put before this call. */
    static void sync() throws InterruptedException {
        final Object done = new Object();
        synchronized (done) {
            display.callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notifyAll();
                    }
                }
            });
            done.wait(5000);
        }
    }

    /** Waits up to five seconds for a screen of this class, and returns it. */
    static <T extends Displayable> T shows(Class<T> screen) throws InterruptedException {
        for (int i = 0; i < 100 && !screen.isInstance(current()); i++) {
            Thread.sleep(50);
        }
        return screen.cast(current());
    }
}
