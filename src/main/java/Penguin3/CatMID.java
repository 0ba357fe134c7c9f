/*
 * MIDlet entry point that keeps static handles to itself and to the active loop canvas, so other
 * classes can reach the display, replace the splash canvas with the main canvas, and exit by
 * stopping the current canvas's loop before notifying destruction.
 */
package Penguin3;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class CatMID extends MIDlet {
    static CatMID instance;
    static GameLoopCanvas currentScreen = null;
    public CatMID () {
        instance = this;        
    }

    public void startApp () {
        // The null check keeps a later startApp call, such as after pauseApp, from building a
        // second splash screen.
        if (currentScreen == null) {           
            currentScreen = new SplashCanvas(this);
            currentScreen.show(currentScreen);
        }
    }

    static Display getDisplay(){
        return Display.getDisplay(instance);
    }
    
    static void showNextScreen(Image img){
        currentScreen = new MainCanvas(instance,img);
        currentScreen.show(currentScreen);
    }

    public void pauseApp () {
    }

    public void destroyApp (boolean unconditional) {
    }

    public static void exitApp () {
        // The loop is stopped before instance is cleared, because getDisplay and showNextScreen
        // rely on instance.
        currentScreen.stopLoop();
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
