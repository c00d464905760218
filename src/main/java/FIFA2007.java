import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet: creates the game canvas once, shows it and runs its thread.
public class FIFA2007 extends MIDlet {
    public static GameCanvas instance;

    public void startApp() {
        if (instance == null) {
            instance = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(instance);
        instance.start();
    }

    public void pauseApp() {
    }

    // Stops the game thread and the sound. The menus call it before their own
    // platformRequest and notifyDestroyed, so it must not end the MIDlet itself.
    public void destroyApp(boolean unconditional) {
        instance.stop();
        SoundManager.stopAll();
    }

    // Called by the game thread after the last, black frame.
    public void exitGame() {
        destroyApp(true);
        notifyDestroyed();
    }
}
