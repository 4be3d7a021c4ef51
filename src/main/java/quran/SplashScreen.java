/*
 * Shows a full-screen splash, then hands the display to the screen passed in. It has a name line
 * at the top, a centred image, and a subtitle on a bar at the bottom. The constructor makes it
 * current. showNotify loads the image once and starts a 20-second countdown. Any key, any touch,
 * or the countdown calls dismiss, which cancels the timer and shows the next screen.
 */
package quran;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas {

    private Display display;
    private Displayable next;
    private Timer timer = new Timer();
    private Image gambar = null;
    private int awal;
    private int imgHeight = 0;
    private int imgWidth = 0;
    Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    int width = 0;
    int height = 0;
    String siteName = "quran-reader.example";
    String subtitle = "dan Terjemah Indonesia";

    public SplashScreen(Display display, Displayable next) {

        // Measured from siteName; paint centres the subtitle by its own width.
        width = font.stringWidth(siteName);
        height = font.getHeight();
        setFullScreenMode(true);
        this.display = display;
        this.next = next;
        display.setCurrent(this);

    }

    protected void keyPressed(int keyCode) {
        dismiss();
    }

    protected void paint(Graphics g) {

        g.setColor(0x244424);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString(siteName, (this.getWidth() - width) / 2, 3, Graphics.TOP | Graphics.LEFT);
        g.drawImage(gambar, (this.getWidth() - imgWidth) / 2, (this.getHeight() - imgHeight) / 2, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFF00);
        g.fillRect(4, getHeight() - (height + 6), getWidth() - 8, height + 2);
        g.setColor(0x000000);
        g.drawString(subtitle, (getWidth() - font.stringWidth(subtitle)) / 2, getHeight() - (height + 6), Graphics.TOP | Graphics.LEFT);

        g.setColor(0x000000);
    }

    protected void pointerPressed(int x, int y) {
        dismiss();
    }

    protected void showNotify() {
        if (gambar == null) {
            try {
                gambar = Image.createImage("/qr");
            } catch (Exception ex) {
                // If the image cannot be loaded, no countdown is scheduled, so only a key or a
                // touch leaves the splash.
                return;
            }
        }
        imgHeight = gambar.getHeight();
        imgWidth = gambar.getWidth();
        awal = getHeight();

        timer.schedule(new CountDown(this), 20000);
    }

    /**
     * Runs on the Timer's own thread and calls dismiss when the delay ends.
     */
    private static class CountDown extends TimerTask {

        private final SplashScreen splash;

        public void run() {
            splash.dismiss();
        }

        private CountDown(SplashScreen splash) {
            this.splash = splash;
        }
    }

    private void dismiss() {
        // Cancelling drops the pending countdown, so a key press before the delay ends leaves no
        // later switch.
        timer.cancel();
        display.setCurrent(next);
    }
}
