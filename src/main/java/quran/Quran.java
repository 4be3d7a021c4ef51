package quran;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Quran extends MIDlet
  {
  static Quran instance;
  Display display;
  AyaIndex canvas;
  public Quran()
    {
    instance=this;
    canvas= new AyaIndex();
    display=Display.getDisplay(this);
    }
    public void startApp()
       {
       // On a resume the screen the user was on is still current, so no splash is shown.
       if(display.getCurrent()==null)
         {
         new SplashScreen(display,canvas);
         }
        }
   public void pauseApp()
       {
        }
    public void destroyApp(boolean flag)
       {
     }

   public static void quitApp()
       {
       instance.destroyApp(true);
       instance.notifyDestroyed();
       instance=null;
       }


  }
