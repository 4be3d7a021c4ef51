/*
 * Checks the splash screen: a key or a touch hands on to the index canvas, and with no input the
 * splash gives way after about twenty seconds, checked at 19 and again at 22 seconds.
 */
package quran;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends Midlet {

    @Test
    public void splashHandsOnAtAKeyOrATouch() throws Exception {
        Quran quran = start(true);
        assertTrue(current() instanceof SplashScreen);
        key(-5);
        assertSame(quran.canvas, shows(AyaIndex.class));

        // Ends the first MIDlet before starting a second one for the touch case.
        quit();
        quran = start(true);
        host().pointerPressed(10, 10);
        assertSame(quran.canvas, shows(AyaIndex.class));
    }

    @Test
    public void splashHandsOnAfterTwentySeconds() throws Exception {
        start(true);
        Thread.sleep(19000);
        assertTrue(current() instanceof SplashScreen);
        Thread.sleep(3000);
        assertFalse(current() instanceof SplashScreen);
    }
}
