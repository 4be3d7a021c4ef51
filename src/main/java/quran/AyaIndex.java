/*
 * Shows a registration form, then a main menu and a paged surah index, and opens a SuraReader for
 * the chosen surah. The constructor reads one resource whose first 1105 bytes are glyph frame
 * codes and whose remaining bytes are an image strip. It splits the codes into pages and renders
 * the current page into an off-screen image that paint copies. Key presses move surahIndex,
 * lineIndex, columnIndex, counter and pageIndex together, and openBookmark replays those key
 * handlers to reach a saved surah. Registration derives an eight-character key from the current
 * date and keeps an accepted key in a record store.
 */
package quran;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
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
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class AyaIndex extends Canvas implements CommandListener
  {
  /**
   * commandAction matches these strings by value, so renaming an entry needs the same change
   * there; keyPressed compares menu by identity with mainMenu and surahMenu.
   */
  final String []mainMenu={"Index", "Goto Bookmark","Help","About","Quit"};
  final String [] surahMenu={"Souar"};
  String[] menu;

  Font font;
  int lineHeight;
  int selected;
  int rowsPerPage;
  int columnsPerPage;
  /**
   * In the index, surahIndex is the highlighted surah (1 to 114), lineIndex its row within a
   * column, columnIndex its column on the page, and pageIndex selects the code span
   * pages[pageIndex-1] to pages[pageIndex].
   */
  int pageIndex,columnIndex,lineIndex,surahIndex;
  /**
   * Number of columns the 114 surahs fill; counter tracks which of them holds the highlight.
   */
  int pageLineCount;
  int counter;
  int []pageCodes;
  int tileSize;
  boolean marked;
  boolean inIndex;
  Form serialForm;
  TextField serialField;
  Command okCommand,cancelCommand;
 private Date date;
 Calendar calendar;
 String time;
 String top;
 int failedAttempts;
 boolean serialOk;

  Command selectCommand, menuCommand;
  TiledLayer background;
  Image groundImage;
  Image digitsImage, indexImage,arrowImage,basImage,smallBasImage,fahressImage;
  Sprite pageSprite;
  Vector pages;
  byte[] data;
  Player player;
  /**
   * Verse count of each of the 114 surahs, with surah n at index n-1.
   */
  final int []verseCounts={7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52, 99,
128, 111, 110, 98, 135, 112, 78, 118, 64, 77, 227, 93, 88, 69, 60, 34, 30, 73,
54, 45, 83, 182, 88, 75, 85, 54, 53, 89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62,
55, 78, 96, 29, 22, 24, 13, 14, 11, 11, 18, 12, 12, 30, 52, 52, 44, 28, 28, 20,
56, 40, 31, 50, 40, 46, 42, 29, 19, 36, 25, 22, 17, 19, 26, 30, 20, 15, 21, 11,
8, 8, 19, 5, 8, 8, 11, 11, 8, 3, 9, 5, 4, 7, 3, 6, 3, 5, 4, 5, 6
};

public AyaIndex()
  {




  tileSize=23;
  calendar= Calendar.getInstance();
  time="";
  top="";
  failedAttempts=0;
  serialOk=false;


  font=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_SMALL);
  pageIndex=1;
  columnIndex=1;
  lineIndex=1;
  surahIndex=1;
  counter=1;
  marked=true;
  inIndex=false;
  pages=new Vector ();
// A failure in init is only printed, so the registration steps below still run.
try
{
  init();
}
catch (Exception e)
{
e.printStackTrace();
}
// Order matters: the key is derived from time, and the form label shows time.
buildTime();
buildSerialKey();
buildSerialForm();
loadSerial();
  }

private void init() throws Exception
  {

  setCommandListener(this);



  lineHeight=font.getHeight();
  menu=mainMenu;
  selected=0;
  // Allows a 20-pixel header and 20-pixel rows; a 220-pixel screen gives 200/20 = 10 rows, so
  // pageLineCount becomes 11 + 1 = 12 columns.
  rowsPerPage=(getHeight()-20)/20;
  columnsPerPage=getWidth()/85;
  pageLineCount=114/rowsPerPage+(114%rowsPerPage==0?0:1);
  // Page boundaries are offsets into the frame codes, and this entry is the start of page 1.
  pages.addElement(new Integer(0));
  selectCommand = new Command("Select.", Command.OK, 0);
  menuCommand = new Command("Menu", Command.OK, 1);

  addCommand(selectCommand);
  addCommand(menuCommand);
  data=readData();


   // Bytes 1105 to 2653 of the resource hold the glyph strip, which must be copied before
   // buildPages drops data.
   byte []buffer=new byte[1549];

 // index image stored after the 1105 frame codes
  for(int i=0;i<buffer.length;i++)
     buffer[i]=data[i+1105];
  digitsImage=Image.createImage(buffer,0,buffer.length);


  groundImage=Image.createImage("/quran/Image/ground.png");
  arrowImage=Image.createImage("/quran/Image/arrow.png");
  basImage=Image.createImage("/quran/Image/bas.png");
  fahressImage=Image.createImage("/quran/Image/fahress.png");
  smallBasImage=Image.createImage(90,20);

  // One extra row and column of tiles cover any remainder of the screen, and every cell uses tile
  // 2.
  background=new TiledLayer (getWidth()/tileSize+1,getHeight()/tileSize+1,groundImage,tileSize,tileSize);
  background.fillCells(0,0,background.getColumns(),background.getRows(),2);
  background.setPosition(0,0);

  // Each 14 by 27 frame of the strip is one glyph.
  pageSprite=new Sprite(digitsImage,14,27);
  indexImage=Image.createImage(getWidth(),getHeight());
  buildPages();

  }

public void commandAction(Command cmd, Displayable dis)
   {
   // okCommand and cancelCommand come from the serial form.
   if (cmd == okCommand)
                    checkSerial();
   if ( cmd == cancelCommand)
                    Quran.quitApp();


   if(cmd ==selectCommand)
			{

			 if(menu[selected].equals("Index"))
			   {

			   // Renders the current page before paint starts copying indexImage.
			   renderPage((Integer)pages.elementAt(pageIndex-1),(Integer)pages.elementAt(pageIndex));
			   inIndex=true;
			   menu=surahMenu;
			  repaint();
			   }
			   else
			     {
			     if(menu[selected].equals("Goto Bookmark"))
			   // goto bookmark
                       openBookmark();

			     else

			     if(menu[selected].equals("Quit"))
			            Quran.quitApp();

			      else

			     if(menu[selected].equals("Help"))
			     {
                        Alert helpAlert=new Alert("Help");
helpAlert.setTimeout(Alert.FOREVER);
			     helpAlert.setString("Use the Left key or 1 for the next screen, \nUse the Right key or 3 for the previous screen.");
			        Quran.instance.display.setCurrent(helpAlert,this);
			    }
			    else
			     if(menu[selected].equals("About"))
			      {
                        Alert aboutAlert=new Alert("About");
aboutAlert.setTimeout(Alert.FOREVER);
			     aboutAlert.setString("Quran 1.0\nby\n author@mail.example\nModifikasi terjemah\noleh\ntranslator-site.example");
			        Quran.instance.display.setCurrent(aboutAlert,this);
			        }
			    else
			      if(menu[0].equals("Souar"))

			        {
			        if(surahIndex==SuraReader.surahNumber)
			        Quran.instance.display.setCurrent(SuraReader.instance);
                                else

			        Quran.instance.display.setCurrent(new SuraReader(this));
			 }
			 }
			 }
			else
			if(cmd == menuCommand)
			{
			inIndex=false;
			menu=mainMenu;
			repaint();

		}


   }

/**
 * Key codes -1, -2, -4 and -5 are handled alongside the game keys. LEFT moves to the next column
 * because columns are laid out right to left.
 */
public void keyPressed(int keyCode)
  {

  if(keyCode==getKeyCode(Canvas.DOWN )|| keyCode==-2 )
     {
     if(menu==mainMenu)
     {
     if(selected<menu.length-1)
      selected++;
     else
      selected=0;
      }

           else

      if(menu == surahMenu)
      {
      // Passing the last row or surah 114 moves to the top row of the next column through the LEFT
      // handler. rowsPerPage is subtracted first because LEFT adds it back.
      lineIndex++;
      surahIndex++;
      if(lineIndex>rowsPerPage  ||  surahIndex >114)
        {
        lineIndex=1;
        if(surahIndex >114)
        {
        // After 114, surahIndex becomes 1 minus rowsPerPage. LEFT then finds counter past the last
        // column and restarts at surah lineIndex, which is 1.
        surahIndex=1;
        columnIndex=0;
        }

        surahIndex-=rowsPerPage;
        keyPressed(getKeyCode(Canvas.LEFT));
        }
      }

     repaint();
     }
                else
   if(keyCode==getKeyCode(Canvas.UP)  || keyCode ==-1)
     {



     if(menu==mainMenu)
     {
     if(selected>0)
      selected--;
     else
      selected=menu.length-1;
      }
      else
      if(menu == surahMenu)
      {
      // At surah 1 the highlight stays put and nothing is repainted.
      surahIndex--;

      if(surahIndex <1)
        {
          surahIndex=1;
         return;
       }

       lineIndex--;
      if(lineIndex < 1||surahIndex <1 )
        {
         if (surahIndex <1)
            surahIndex=114;
        // Above the top row, the highlight goes to the bottom row of the previous column.
        // rowsPerPage is added so that RIGHT's subtraction leaves surahIndex one below its old
        // value.
        lineIndex=rowsPerPage;
        surahIndex+=rowsPerPage;
        keyPressed(getKeyCode(Canvas.RIGHT));
        }

      }


      repaint();
     }
                    else

  if(keyCode == getKeyCode(Canvas.FIRE) ||keyCode== -5)
  commandAction(selectCommand,this);
  else

  if(keyCode==getKeyCode(Canvas.RIGHT) || keyCode== Canvas.KEY_NUM3 || keyCode== -4)
    {
    // RIGHT goes back one column and lowers surahIndex by rowsPerPage; in the first column the
    // change is undone.
    counter--;
    surahIndex-=rowsPerPage;
    if(surahIndex<1)
    {
    surahIndex+=rowsPerPage;
    counter++;
    return;
    }


    columnIndex--;
    // Leaving the first column of a page goes to the last column of the previous page, wrapping
    // from page 1 to the last page, and re-renders it.
    if(columnIndex<1)
      {
       columnIndex=columnsPerPage;
       pageIndex--;
       if(pageIndex <1)
         {
          pageIndex=pages.size()-1;
          }
          renderPage((Integer)pages.elementAt(pageIndex-1),(Integer)pages.elementAt(pageIndex));
        }

        repaint();

    }
    else
  if(keyCode==getKeyCode(Canvas.LEFT)|| keyCode==Canvas.KEY_NUM1)
    {
    if(menu.equals (  surahMenu))
    {


      // If counter passes the last column or the highlight is on 114, selection wraps to surah
      // lineIndex. Adding columnsPerPage to columnIndex forces the page change below.
      counter++;
    if(surahIndex== 114 || counter>pageLineCount)
       { surahIndex= lineIndex;columnIndex+=columnsPerPage; counter=1;}
     else
   surahIndex+=rowsPerPage;


    columnIndex++;
   // The last column is shorter, so the code steps back to the previous column and walks down row
   // by row until the row wraps to the top. With 10 rows, surah 105 at row 5 of column 11 gives
   // 115, then 106 to 111, ending on 111 at row 1.
   if(surahIndex> 114)
     {
     surahIndex-=rowsPerPage;
     do
     {
    if (surahIndex<114 &&counter<=pageLineCount)
       {
         lineIndex++;
        surahIndex++;
      if (lineIndex> rowsPerPage)
        {
        lineIndex=1;
                break;
     }
   }
     else
        break;
    }while(true);

     }
    // Past the last column of a page, selection goes to column 1 of the next page, wrapping to
    // page 1, and the page is re-rendered.
    if(columnIndex > columnsPerPage )
      {
      columnIndex=1;
       pageIndex++;
    if(pageIndex> pages.size()-1)
      {
      pageIndex=1;
      }
      renderPage((Integer)pages.elementAt(pageIndex-1),(Integer)pages.elementAt(pageIndex));
      }

      repaint();

      }
    }

  }
  byte []readData()
    {
    // Holds 1105 frame codes followed by 1549 image bytes; if the resource can't be read fully,
    // the app quits.
    byte []temp=new byte[2654];
   InputStream is= getClass().getResourceAsStream("data/index");
    try
    {new DataInputStream(is).readFully(temp);
    is.close();}
    catch (Exception e)
    { Quran.quitApp();}
     return temp;
     }

  protected void paint(Graphics g)
    {
   int y;
   g.setFont(font);
 if(inIndex )
    {
     g.drawImage(indexImage,0,0, 0 );
     // Per column the arrow moves 75 pixels left, and per row 20 pixels down, matching
     // renderPage's spacing.
     g.drawImage(arrowImage,getWidth ()-2 -(columnIndex-1)*75 ,lineIndex*20+10,Graphics.RIGHT|Graphics.TOP );
     // Centres a header 128 pixels wide.
     g.drawImage(fahressImage,Math.abs(getWidth ()-128)/2,0,0 );
     return;
    }
    background.paint(g);

    // Centres the menu block vertically and draws the selected entry in red.
    y=(getHeight()-menu.length*lineHeight)/2;
    for(int i=0;i<menu.length;i++,y+=lineHeight)
     {
     if(i==selected)
       {
      g.setColor(255,0,0);
       }
     else
      g.setColor(0,0,0);

     g.drawString(menu[i],(getWidth()-font.stringWidth(menu[i]))/2,y,0);
    }

}

    /**
     * Record 1 holds the surah number and record 2 the verse, both as decimal text. With no
     * records the method returns silently; a read or parse failure returns to the main menu with
     * an error alert.
     */
    void openBookmark()
      {
      int surahNumber=0,verseNumber=0;
      RecordStore rs=null;
      try
        {
        rs=RecordStore.openRecordStore("Bookmark",true);
        if(rs.getNumRecords ()==0)
          {
          rs.closeRecordStore();
          return;
          }
        surahNumber=Integer.parseInt( new String (rs.getRecord(1)));
        verseNumber=Integer.parseInt( new String (rs.getRecord(2)));
        rs.closeRecordStore();
        // Opens the index as "Index", then replays DOWN and UP presses so row, column and page
        // match the bookmarked surah before the reader is built.
        selected=0;
        commandAction(selectCommand,this);
        while(surahIndex<surahNumber)
          keyPressed(getKeyCode(Canvas.DOWN));
          while(surahIndex>surahNumber)
          keyPressed(getKeyCode(Canvas.UP));
          SuraReader c=new SuraReader(this);
          c.gotoAya(verseNumber);
          Quran.instance.display.setCurrent(c);
         }
     catch (Exception e)
                {
                e.printStackTrace();
                // rs is null if opening failed; the resulting close error is ignored.
                try{rs.closeRecordStore();}catch(Exception closed){}
                menu=mainMenu;
                commandAction(menuCommand,this);
                 Alert alert=new Alert("Error");
                 alert.setTimeout(Alert.FOREVER);
                 alert.setString("Bookmark is not set");
                Quran.instance.display.setCurrent(alert ,this);
                }

      }

  /**
   * Counts code 94, which ends one line of the index, and records a page boundary after every
   * rowsPerPage*columnsPerPage lines; 10 rows and 2 columns give a boundary after each 20th line.
   * A trailing partial page is closed at offset 1104. The codes then become the sprite's frame
   * sequence, and data is set to null.
   */
  void buildPages()
    {
    pageCodes=new int[1105];
    // This local counter shadows the counter field.
    int counter=0;
    for(int i=0;i<pageCodes.length;i++)
      {
      int b=data[i];

      if(b==94)
      counter++;

      if(counter==rowsPerPage*columnsPerPage)
        {
        pages.addElement(new Integer(i+1));
        counter=0;
        }
      pageCodes[i]=b;
      }
     if(counter!=0)
     pages.addElement(new Integer(1104));

   pageSprite.setFrameSequence (pageCodes);
    data=null;

    }



  /**
   * Draws frame codes start to end-1 right to left into indexImage. After each glyph, x moves left
   * by the sprite width minus that glyph's advance; code 40 adds 10 and subtracts 14, a net 4
   * pixels. When a line would pass the bottom, drawing continues at the top of a column 75 pixels
   * further left.
   */
  void renderPage(int start, int end)
    {
    int y=20;
    int c=getWidth();
   Graphics g=indexImage.getGraphics();
      background.paint(g);
     int x=c-pageSprite.getWidth()-15;
     for(int i=start;i<end;i++)
      {
      if(y+20> getHeight ())
        {
        y=20;
        c-=75;
     x=c-pageSprite.getWidth()-15;
        }
       pageSprite.setPosition(x,y);
        // setFrame takes a position in the frame sequence, so index i shows image frame
        // pageCodes[i].
        pageSprite.setFrame(i);

        pageSprite.paint(g);
       int b=pageCodes[i];

      // advance by the glyph's own width; 94 starts a new line
      if(b>43 && b < 53)
      x+=7;
      else
       if(b>52 && b<55)
       x+=9;
      else
        if(b>37 && b<44)
        x+=10;
        else
          if(b>54&& b<59)
          x+=6;
        else
          if(b==59)
          x+=5;
          else
            if(b==60)
            x+=7;
           else

            if(b>60 && b<71)
         x+=6;
           else
                if( b> 70 && b<80)
             x+=4;
            else
                   if(b> 79 && b<82)
           x+=2;
           else if(b< 10)
             x+=8;
          else
             if(b>9 && b<27)
             x+=7;
             else
               if(b>26 && b<36)
               x+=5;
             else
             if(b>35 && b<38)
             x+=3;
             else
             if(b==93)
             x+=12;
             else
             if(b==94)
              {
              y+=20;
              x=c-15;
              }
             x-=pageSprite.getWidth();
        }
  }

/**
 * The field accepts at most 8 characters, the length of the derived key, and its label shows time.
 */
void buildSerialForm()
      {
        serialForm=new Form("Serial Number");
        serialForm.setCommandListener(this);
        serialField=new TextField("No.ID :QID - "+time+"\nMasukan Serial Number","",8,0);
        serialForm.append (serialField);
        okCommand=new Command("Ok",Command.BACK ,0);
        cancelCommand=new Command("Cancel",Command.BACK ,1);
        serialForm.addCommand (okCommand);
        serialForm.addCommand (cancelCommand);
        setCommandListener (this);
        }
// Until a serial is saved or accepted, the registration form stands before the index.
protected void showNotify()
  {
  if(!serialOk)
    Quran.instance.display.setCurrent(serialForm);
  }
void checkSerial()
  {

      // A match is stored so loadSerial finds it at the next start; more than 3 misses, that is
      // the fourth, quits the app.
      if(serialField.getString ().equals(top))
        {
          saveSerial();
          serialOk=true;
          Quran.instance.display.setCurrent(this);
         }
      else
      {
      failedAttempts++;

      Alert alert=new Alert("Belum cocok" ,"Serial Number belum cocok.\nCoba lagi..!",null,AlertType.ERROR);
      // -2 is Alert.FOREVER.
      alert.setTimeout(-2);
      Quran.instance.display.setCurrent (alert,this);
      serialOk=false;
      // the user must correctly enter the serial
      if(failedAttempts>3)
        {
        Quran.quitApp();
      }
    }
   }
/**
 * Writes the entered key as record 1, adding it when the store is empty; any error is ignored.
 */
void saveSerial()
 {
  try
    {
    RecordStore m=RecordStore.openRecordStore("Quran-id1", true);
    if(m.getNumRecords ()==0)
      m.addRecord(new String (""+serialField.getString ()).getBytes(), 0,new String (""+serialField.getString ()).getBytes().length);
    else
     m.setRecord(1,new String (""+serialField.getString ()).getBytes(), 0,new String (""+serialField.getString ()).getBytes().length);
    m.closeRecordStore();
    }
    catch(Exception e){}
 }
/**
 * Any record in the store marks the app registered, and its content is not compared with the
 * current key.
 */
void loadSerial()
 {
  String sn="";
  try
    {

    RecordStore m=RecordStore.openRecordStore("Quran-id1", true);
    if(m.getNumRecords ()>0)
     {
     sn=new String(m.getRecord(1));
     m.closeRecordStore();
     serialOk=true;
    }
  }
    catch(Exception e){}
 }
/**
 * Builds five digits: a two-digit day of month, a one-digit day of week, and a two-digit month as
 * Calendar counts it, from 0.
 */
void buildTime()
  {
        date=new Date();
        calendar.setTime(date);
        String s1,s2;
        if(calendar.get(Calendar.DAY_OF_MONTH )<10)
        s1="0"+calendar.get(Calendar.DAY_OF_MONTH );
        else
        s1=""+calendar.get(Calendar.DAY_OF_MONTH );
        if(calendar.get(Calendar.MONTH )<10)
        s2="0"+ calendar.get(Calendar.MONTH );
        else
         s2=""+calendar.get(Calendar.MONTH );
        time=s1+""+calendar.get(Calendar.DAY_OF_WEEK )+""+s2;

  }
/**
 * Reverses time, then replaces the first character with the third shifted by 16 and the fourth
 * with itself shifted by 49. It then appends "05" and the unshifted fourth character, giving eight
 * characters. The method needs time to have at least four characters.
 */
void buildSerialKey()
  {
     StringBuffer s=new StringBuffer (this.time).reverse();
    char c1=s.charAt(0);
    char c2=s.charAt(1);
    char c3=s.charAt(2);
    char c4=s.charAt(3);
    int i3=(int)c3;
    i3=i3+16;
    int i4=(int)c4;
    i4=i4+49;
    char cc3=(char)i3;
    char cc4=(char)i4;
    s.setCharAt(0,cc3);
    s.setCharAt(3,cc4);
    s.append("05");
    s.append(c4);
    top=s.toString();
  }
  }
