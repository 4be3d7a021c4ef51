/*
 * Shows one surah as paged text on a canvas. Aya numbers sit in a left gutter, a basmala image can
 * appear at the top, and the surah title sits in a bottom bar that scrolls when it is too wide.
 * loadSurah reads the surah resource into surahText and resets the page history. layoutLines cuts
 * the page starting at a character offset into display lines and records where the next page
 * begins, and draw paints those lines into an offscreen buffer that paint copies to the screen.
 * Page keys walk that history, the Goto Aya form replays page keys, and a background thread moves
 * the title.
 */
package quran;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class SuraReader extends Canvas implements CommandListener, Runnable {

    Font textFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    Font titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Offscreen image sized to the canvas; draw renders into it and paint only copies it, so the
     * title thread can redraw the bar without relaying out text.
     */
    Image buffer;
    Image basmalaImage;

    /**
     * Whole surah as characters: the surah name up to the first '\r', then words each ended by a
     * space, where a word starting with '\r' is an aya marker.
     */
    StringBuffer surahText;
    StringBuffer extraText;

    int linesPerPage;
    int lineHeight;
    int end = 0;
    /**
     * Replaced in init by lineHeight + 6, the height kept free for the bottom title bar.
     */
    int margin = 33;
    int topY;

    /**
     * Number of the last marker placed by layoutLines; gotoAya compares it with the target when
     * seeking forward.
     */
    int ayaNumber = 1;
    /**
     * Number of the first marker placed on the current page; gotoAya compares it with the target
     * when seeking backward.
     */
    int pageStartAya = 1;

    /**
     * Width of a gutter wide enough for "200.", where marker lines are drawn; text lines start
     * past it.
     */
    int left;
    int scrollX;
    int titleWidth = 0;

    /**
     * Character offsets of page starts as Integers, always beginning with 0; the last entry is the
     * start of the page after the one shown, unless atEnd is set, in which case it is the start of
     * the shown page.
     */
    Vector history = new Vector();
    Vector lines = new Vector();

    /**
     * While true, layoutLines adds nothing to history and leaves atEnd alone, so moving back does
     * not record pages twice.
     */
    boolean goingBack = false;

    /**
     * Set when the page just laid out reaches the end of the text; the next forward key wraps to
     * the first page.
     */
    boolean atEnd = false;
    boolean showBasmala;
    /**
     * While true, key handling lays out pages without drawing them, so gotoAya draws only the page
     * it stops on.
     */
    boolean seeking = false;

    boolean waiting;

    /**
     * Static loop flag for the title thread; draw also reads it to choose between a centred and a
     * scrolling title.
     */
    static boolean running = false;

    AyaIndex indexScreen;

    AyaIndex menuScreen;

    /**
     * Set in init only after loadSurah, but before layoutLines(0), which builds the title from it.
     */
    static int surahNumber = -1;

    Command backCommand;
    Command searchCommand;
    Command bookmarkCommand;
    Command indexCommand;
    Command quitCommand;
    Command okCommand;
    Command cancelCommand;
    Command spareCommand;

    static SuraReader instance;

    Form form;
    TextField ayaField;

    static boolean modeLoaded = false;

    String title;

    Thread thread;

    public SuraReader(AyaIndex index) {

        indexScreen = index;
        instance = this;

        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() throws Exception {

        lineHeight = titleFont.getHeight();

        form = new Form("Goto Aya");
        form.setCommandListener(this);

        // NUMERIC limits input to an integer, and the maximum size of 3 caps an aya number at three
        // digits.
        ayaField = new TextField("Enter Aya number", "", 3, TextField.NUMERIC);

        // If the image fails to load, the error is ignored and basmalaImage stays null.
        try {
            basmalaImage = Image.createImage("/indo/data/5");
        } catch (Exception ex) {
        }

        form.append(ayaField);

        okCommand = new Command("Ok", Command.OK, 0);

        cancelCommand = new Command("Cancel", Command.CANCEL, 1);

        form.addCommand(okCommand);
        form.addCommand(cancelCommand);

        setCommandListener(this);

        margin = lineHeight + 6;

        left = textFont.stringWidth("200.");

        scrollX = getWidth() - 10;

        backCommand = new Command("Back", Command.CANCEL, 0);

        searchCommand = new Command("Cari Ayat", Command.OK, 1);

        bookmarkCommand = new Command("Save Bookmark", Command.OK, 2);

        indexCommand = new Command("Index", Command.OK, 3);

        quitCommand = new Command("Quit", Command.OK, 5);

        addCommand(backCommand);

        addCommand(searchCommand);

        addCommand(bookmarkCommand);

        addCommand(indexCommand);

        addCommand(quitCommand);

        // Must run after lineHeight and margin are set, because linesPerPage and topY are computed
        // from them.
        calculateLayout(showBasmala);

        buffer = Image.createImage(getWidth(), getHeight());

        // Order matters: load the text, set surahNumber, lay out page one (this adds the second
        // history entry), then render.
        loadSurah(indexScreen.surahIndex);

        surahNumber = indexScreen.surahIndex;

        layoutLines(0);

        draw(false);
    }

    public void commandAction(Command c, Displayable d) {

        if (c == quitCommand) {
            try {
                Quran.quitApp();
            } catch (Exception ex) {
            }

        } else if (c == indexCommand) {

            Quran.instance.display.setCurrent(indexScreen);

        } else if (c == searchCommand) {

            Quran.instance.display.setCurrent(form);

        } else if (c == bookmarkCommand) {

            saveBookmark(surahNumber, pageStartAya);

        } else if (c == backCommand) {
            Quran.instance.display.setCurrent(indexScreen);
        } else if (c == okCommand) {

            // An empty field does nothing and leaves the form showing.
            if (ayaField.getString().equals("")) {
                return;
            }

            // The limit is the count that indexScreen.verseCounts holds at index surahNumber - 1;
            // a larger number shows an alert and then returns to the form.
            if (Integer.parseInt(ayaField.getString()) > indexScreen.verseCounts[surahNumber - 1]) {

                Alert alert = new Alert("Error", "Aya number must be lower or equal to " + indexScreen.verseCounts[surahNumber - 1], null, AlertType.ERROR);

                alert.setTimeout(Alert.FOREVER);

                Quran.instance.display.setCurrent(alert, form);

            } else {

                gotoAya(Integer.parseInt(ayaField.getString()));
            }

        } else if (c == cancelCommand) {

            Quran.instance.display.setCurrent(this);
        }
    }

    /**
     * Title marquee: every 100 ms the title moves 5 pixels left, only the bar is redrawn, and only
     * the bar's rectangle is repainted.
     */
    public void run() {

        while (running) {

            try {

                Thread.sleep(100L);

                scrollX -= 5;

                draw(true);

                repaint(4, getHeight() - (lineHeight + 6), getWidth() - 8, lineHeight + 2);

                // Once the title's right edge has passed the left side, it restarts at the right
                // edge of the bar.
                if (scrollX < -titleWidth) {
                    scrollX = getWidth() - 8;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        thread = null;
    }

    /**
     * Creates a thread only when none is running. It always resets the scroll position, so a
     * restart begins at the right edge.
     */
    void start() {

        if (thread == null) {

            thread = new Thread(this);

            running = true;

            thread.start();
        }

        running = true;

        scrollX = getWidth() - 8;
    }

    void stop() {

        running = false;
    }

    public void keyPressed(int keyCode) {

        // Next page: the right key, KEY_NUM3 (51) or -4.
        if ((keyCode == getKeyCode(Canvas.RIGHT)) || (keyCode == Canvas.KEY_NUM3) || (keyCode == -4)) {

            if (!atEnd) {

                goingBack = false;

                showBasmala = false;

                // The last history entry is the next page's start, and this layout adds the start
                // of the page after it.
                layoutLines(((Integer) history.elementAt(history.size() - 1)).intValue());

            } else {

                // past the last page: start the surah over
                goingBack = false;

                // On the last page, the forward key reloads the surah, which resets history to
                // [0], and shows page one again.
                loadSurah(surahNumber);

                layoutLines(0);

                if (history.size() > 1) {
                    atEnd = false;
                }

                if (surahNumber != 9) {
                    showBasmala = true;
                }

            }

            // While gotoAya is seeking, no page is drawn.
            if (!seeking) {
                draw(false);
            }

        } else if ((keyCode == getKeyCode(Canvas.LEFT)) || (keyCode == Canvas.KEY_NUM1) || (keyCode == -3)) {

            // Previous page: the left key, KEY_NUM1 (49) or -3.
            goingBack = true;

            if (history.size() > 2) {

                // With history [0, p2, p3], the page at p2 is shown and going back lands on page
                // one, which carries the basmala except in surah 9.
                if ((history.size() == 3) && (!atEnd) && (surahNumber != 9)) {
                    showBasmala = true;
                }

                // On the last page, no next-page start was ever added, so there is nothing to
                // remove; clearing atEnd is enough.
                if (!atEnd) {
                    history.removeElementAt(history.size() - 1);
                } else {
                    atEnd = false;
                }
                // After the removal, the entry before the last is the previous page's start. With
                // [0, p2, p3], removing p3 leaves [0, p2], and layoutLines(0) runs.
                layoutLines(((Integer) history.elementAt(history.size() - 2)).intValue());

                if (!seeking) {
                    draw(false);
                }

            } else if (history.size() == 2) {

                // Only page one is in history, so it is laid out and drawn again, with the basmala
                // as at first.
                atEnd = false;

                if (surahNumber != 9) {
                    showBasmala = true;
                }

                layoutLines(((Integer) history.elementAt(history.size() - 2)).intValue());

                if (!seeking) {
                    draw(false);
                }


            }

        }
    }

    /**
     * Resets paging to page one and replaces surahText with the resource for surahNo, read one
     * byte per character.
     */
    public void loadSurah(int surahNo) {

        int ln;
        history.removeAllElements();

        ayaNumber = 1;

        pageStartAya = 1;

        history.addElement(new Integer(0));

        surahText = new StringBuffer();

        InputStream is = getClass().getResourceAsStream("/indo/data/" + surahNo + "sr");

        try {
            while ((ln = is.read()) != -1) {
                surahText.append((char) ln);
            }

            is.close();
            // The added space ends the last word, so indexOf still finds it and the end test
            // "nextSpace == length - 1" can match.
            surahText.append(' ');

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Surah 9 is shown without the basmala.
        if (surahNo != 9) {
            showBasmala = true;
        } else {
            showBasmala = false;
        }
    }

    /**
     * With doTitleOnly, only the frame and the title bar are redrawn over the existing page, and
     * the method returns before repaint(); the title thread repaints the bar itself.
     */
    public void draw(boolean doTitleOnly) {

        Graphics g = buffer.getGraphics();

        if (!doTitleOnly) {

            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xEFDAB8);
            g.fillRect(0, 0, getWidth(), getHeight());

        }

        g.setColor(0x669966);

        g.drawRect(2, 2, getWidth() - 5, getHeight() - 5);

        if (margin != 0) {

            g.fillRect(4, getHeight() - (lineHeight + 6), getWidth() - 8, lineHeight + 2);

            g.setFont(titleFont);
            g.setColor(0xFFFFFF);

            // The title is centred unless the marquee thread runs, in which case it is drawn at
            // scrollX.
            if (!running) {
                g.drawString(title, (getWidth() - titleWidth) / 2, getHeight() - (lineHeight + 6), Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(title, scrollX, getHeight() - (lineHeight + 6), Graphics.TOP | Graphics.LEFT);
            }
        }

        //Draw Border
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

        if (doTitleOnly) {
            return;
        }

        int pos = topY + 1;

        if (showBasmala) {
            // Centres a 120-pixel area horizontally. Text then starts one tileSize lower, which
            // matches the space calculateLayout reserved.
            g.drawImage(basmalaImage, Math.abs(getWidth() - 120) / 2, pos, Graphics.TOP | Graphics.LEFT);
            pos += indexScreen.tileSize;
        }

        for (int a = 0; a < lines.size(); a++) {

            // A marker line is drawn in red in the gutter without moving pos down, so its number
            // shares the row of the text line after it.
            if (((String) lines.elementAt(a)).charAt(0) == '\r') {
                g.setColor(0xFF0000);
                g.setFont(textFont);
                g.drawString(lines.elementAt(a).toString().substring(1), 5, pos, Graphics.LEFT | Graphics.TOP);
            } else {
                g.setColor(0x000000);
                g.setFont(titleFont);
                g.drawString((String) lines.elementAt(a), 7 + left, pos, Graphics.LEFT | Graphics.TOP);
                pos += lineHeight;
            }
        }

        repaint();
    }

    /**
     * Fills lines with the page that starts at character offset off. Words are added until the
     * next one would overflow the width left after the gutter. Reading a marker forces a line
     * break, and the marker is then placed before the line that follows, so it labels that line.
     */
    public void layoutLines(int off) {
        String tmpLine = "";
        String tmpAya = "";
        String offAyas[] = {"", ""};

        boolean offAya = false;
        boolean firstRun = true;
        boolean markerRead = false;

        int lineWidths = 0;
        int lineCount = 0;

        int ix = 0;
        int nextSpace;

        calculateLayout(showBasmala);
        lines.removeAllElements();

        // Offset 0 means page one: skip the name that ends at the first '\r', turn it into the
        // title, and run the marquee only if it is wider than the bar.
        if (off == 0) {

            // the surah name comes before the first marker
            off = surahText.toString().indexOf('\r', 0);
            title = surahNumber + ". " + surahText.toString().substring(0, off);
            titleWidth = getWidth(title);

            if (titleWidth > getWidth() - 12) {
                stop();
                start();
            } else {
                stop();
            }
        }

        nextSpace = surahText.toString().indexOf(' ', off);
        // Each word includes its trailing space, so joined words keep their spacing and width
        // includes it.
        String nextWord = surahText.toString().substring(off, nextSpace + 1);

        //Checks If Markers are first on page
        if (nextWord.charAt(0) == '\r') {

            lines.addElement(nextWord);
            ayaNumber = Integer.parseInt(nextWord.substring(1, nextWord.length() - 2));

            if (firstRun) {
                pageStartAya = ayaNumber;
                firstRun = false;
            }

            ix = nextSpace + 1;
            nextSpace = surahText.toString().indexOf(' ', ix);

            nextWord = surahText.toString().substring(ix, nextSpace + 1);
        }

        while (nextSpace != -1) {

            lineWidths += getWidth(nextWord);

            // markerRead forces the else branch even when the word fits, which makes a line break
            // right after each marker.
            if ((lineWidths <= getWidth() - 10 - left) && (!markerRead)) {

                tmpLine += nextWord;

                // The word just added was the last in the text, so any pending marker and the
                // partial line are flushed and the loop ends.
                if (nextSpace == surahText.length() - 1) {

                    if (offAya) {

                        String lastAya;

                        if (!offAyas[0].equals("")) {
                            lastAya = offAyas[0];
                            offAyas[0] = "";
                        } else {
                            lastAya = offAyas[1];
                            offAyas[1] = "";
                        }

                        lines.addElement(lastAya);
                        ayaNumber = Integer.parseInt(lastAya.substring(1, lastAya.length() - 2));

                        if (firstRun) {
                            pageStartAya = ayaNumber;
                            firstRun = false;
                        }

                        tmpAya = "";
                        offAya = false;
                    }

                    lines.addElement(tmpLine);
                    break;
                }

            } else {

                lineCount++;

                // Marker lines are not counted. With linesPerPage = 18, the eighteenth break
                // flushes the page's last text line.
                if (lineCount > linesPerPage - 1) {

                    if (offAya) {

                        String lastAya;

                        if (!offAyas[0].equals("")) {
                            lastAya = offAyas[0];
                            offAyas[0] = "";
                        } else {
                            lastAya = offAyas[1];
                            offAyas[1] = "";
                        }

                        lines.addElement(lastAya);
                        ayaNumber = Integer.parseInt(lastAya.substring(1, lastAya.length() - 2));

                        if (firstRun) {
                            pageStartAya = ayaNumber;
                            firstRun = false;
                        }

                        // A marker read just before this break stays in tmpAya, so the next page
                        // starts on it.
                        if (!markerRead) {
                            tmpAya = "";
                        }
                        offAya = false;
                    }

                    lines.addElement(tmpLine);

                    // remember where the next page starts
                    if (!goingBack) {
                        // When a marker has just been read, tmpAya holds it and ix points past it.
                        // Subtracting its length makes the next page start on the marker, which
                        // the check before the loop then places first. Otherwise tmpAya is empty
                        // and the next page starts at the word that did not fit.
                        history.addElement(new Integer(ix - tmpAya.length()));
                    }
                    break;
                }

                if (offAya) {

                    String lastAya;

                    if (!offAyas[0].equals("")) {
                        lastAya = offAyas[0];
                        offAyas[0] = "";
                    } else {
                        lastAya = offAyas[1];
                        offAyas[1] = "";
                    }

                    lines.addElement(lastAya);
                    ayaNumber = Integer.parseInt(lastAya.substring(1, lastAya.length() - 2));

                    if (firstRun) {
                        pageStartAya = ayaNumber;
                        firstRun = false;
                    }

                    tmpAya = "";
                    offAya = false;
                }

                lines.addElement(tmpLine);
                tmpLine = nextWord;
                lineWidths = getWidth(nextWord);

                if (nextSpace == surahText.length() - 1) {

                    lines.addElement(tmpLine);

                    if (offAya) {

                        String lastAya;

                        if (!offAyas[0].equals("")) {
                            lastAya = offAyas[0];
                            offAyas[0] = "";
                        } else {
                            lastAya = offAyas[1];
                            offAyas[1] = "";
                        }

                        lines.addElement(lastAya);
                        ayaNumber = Integer.parseInt(lastAya.substring(2, lastAya.length() - 2));

                        if (firstRun) {
                            pageStartAya = ayaNumber;
                            firstRun = false;
                        }

                        tmpAya = "";
                        offAya = false;
                    }

                    break;
                }

                // a marker read before this line break is emitted at the next one
                if (markerRead) {
                    offAya = true;
                    markerRead = false;
                }
            }

            ix = nextSpace + 1;
            nextSpace = surahText.toString().indexOf(' ', ix);

            nextWord = surahText.toString().substring(ix, nextSpace + 1);

            // A marker is never added to tmpLine. It is stored in the first free offAyas slot,
            // which holds up to two pending markers, and the following word is read at once.
            if (nextWord.charAt(0) == '\r') {

                markerRead = true;

                if (offAyas[0].equals("")) {
                    tmpAya = nextWord;
                    offAyas[0] = nextWord;
                } else {
                    tmpAya = nextWord;
                    offAyas[1] = nextWord;
                }

                ix = nextSpace + 1;
                nextSpace = surahText.toString().indexOf(' ', ix);
                nextWord = surahText.toString().substring(ix, nextSpace + 1);
            }
        }

        // The end of text is recorded only when moving forward, because moving back must not make
        // the keys wrap to page one.
        if (!goingBack) {

            if (nextSpace == surahText.length() - 1) {
                atEnd = true;
            }
        }
    }

    /**
     * Clears the screen, then copies the whole prepared buffer.
     */
    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Example: height 320 and lineHeight 16 give margin 22. Without the basmala, (320 - 24) / 16 =
     * 18 lines and topY = (320 - (22 + 288)) / 2 = 5.
     */
    void calculateLayout(boolean basma) {

        linesPerPage = (getHeight() - (2 + margin + (basma ? indexScreen.tileSize : 0))) / lineHeight;
        topY = (getHeight() - ((basma ? indexScreen.tileSize : 0) + margin + (linesPerPage * lineHeight))) / 2;

    }

    /**
     * Stores the sura in record 1 and the aya in record 2 of "Bookmark" as decimal text. It adds
     * both records on first use and overwrites them afterwards, then shows an alert that returns
     * to this screen.
     */
    void saveBookmark(int sura, int aya) {

        Alert bookAlert = new Alert("Bookmark");
        bookAlert.setTimeout(Alert.FOREVER);

        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore("Bookmark", true);

            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord((sura + "").getBytes(), 0, (sura + "").getBytes().length);
                recordStore.addRecord((aya + "").getBytes(), 0, (aya + "").getBytes().length);
            } else {
                recordStore.setRecord(1, (sura + "").getBytes(), 0, (sura + "").getBytes().length);
                recordStore.setRecord(2, (aya + "").getBytes(), 0, (aya + "").getBytes().length);
            }

            recordStore.closeRecordStore();

            bookAlert.setString("Bookmark is set");
            Quran.instance.display.setCurrent(bookAlert, this);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                recordStore.closeRecordStore();
            } catch (Exception closed) {
            }
            bookAlert.setString("Error setting Bookmark!!");
            Quran.instance.display.setCurrent(bookAlert, this);
        }
    }

    /**
     * Moves by simulating page keys: forward until the last marker laid out reaches the target, or
     * back until the page's first marker is not above it. Targets within the current page cause no
     * movement.
     */
    void gotoAya(int ayaNumber) {

        if (ayaNumber < 1) {
            return;
        }

        if (ayaNumber > this.ayaNumber) {

            // Each simulated forward key lays out one more page, which also updates
            // this.ayaNumber.
            while (this.ayaNumber < ayaNumber) {
                seeking = true;
                keyPressed(getKeyCode(RIGHT));
            }

            draw(false);

        } else if (ayaNumber < pageStartAya) {

            seeking = true;

            // Each simulated back key lowers pageStartAya by at least one page's worth of ayas.
            while (pageStartAya > ayaNumber) {
                keyPressed(getKeyCode(LEFT));
            }

            draw(false);
        }

        seeking = false;
        Quran.instance.display.setCurrent(this);
    }

    /**
     * Width in the title font; text lines use the same font, so this also measures body text.
     */
    int getWidth(String text) {
        return titleFont.stringWidth(text);
    }
}
