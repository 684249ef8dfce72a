import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//The games MIDlet
public class GameMIDlet extends MIDlet {
    private Display display;
    private DanceCanvas screen;
    
    /** Constructor */
    public GameMIDlet() {
        display = Display.getDisplay(this);
    }

    /** Start midlet
     */
    public void startApp() {
        showScreen();
    }

    /** Pause midlet
     */
    public void pauseApp() {
        if (screen != null) {
            // Pausing is handled like the canvas being hidden.
            screen.hideNotify();
        }
    }

    /** destroy midlet
     */
    public void destroyApp(boolean unconditional) {
    }

    /** Exit midlet
     */
    public void exitApp() {
        // Release the canvas so it can be collected before exit.
        screen = null;
        System.gc();
        destroyApp(false);
        notifyDestroyed();
    }

    public void showScreen() {
        // startApp also runs on every resume, so the canvas is created once and reused.
        if (screen == null) {
            try {
                screen = new DanceCanvas(this);//Call the DanceCanvas constructor
            } catch (Exception e) {
                System.out.println(e);
                // Without its canvas the game cannot run, so the MIDlet ends.
                exitApp();
                return;
            }
        }
        display.setCurrent(screen);
    }
}
