/*
 * Starts the application. On first start it shows the logo canvas for about two and a half
 * seconds, then builds and shows the main menu. The static instance gives other screens the
 * Display and a way to quit: quitApp destroys the application, notifies the platform and clears
 * the instance.
 */
package quadera;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MIDlet1 extends MIDlet {
    static MIDlet1 instance;
    DisplayLogo logo;
    public Menu menu;
    Timer scene =new Timer();
    Scene s=new Scene(this);

    public MIDlet1(){
        instance = this;
    }
    public void startApp(){
        // A resume after a pause finds the menu made, and keeps the screen that was shown.
        if (menu != null) return;
        logo = new DisplayLogo();
        Display.getDisplay(this).setCurrent(logo);
        try {
            // Sleeps on the thread that called startApp, so the logo stays current until the menu
            // replaces it.
            Thread.sleep(2500);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        menu = new Menu();
        menu.setTitle("Main menu");
        Display.getDisplay(this).setCurrent(menu);
        logo =null;
    }
    public void pauseApp(){

    }
    public void destroyApp(boolean unconditional){
        scene.cancel();
    }
    public static void quitApp(){
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
    private static class Scene extends TimerTask{
        private final MIDlet1 midlet;
        private Scene(MIDlet1 midlet1){this.midlet=midlet1;}
        public void run(){
            this.midlet.scene.cancel();
        }
    }
}
