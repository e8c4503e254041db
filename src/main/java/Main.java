import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the program's start. It makes the one MainCanvas and runs its loop on a thread of
 * its own, since MainCanvas's constructor only sets the loop flags.
 */
public class Main extends MIDlet {

    private MainCanvas canvas;

    protected void startApp() {
        Display display = Display.getDisplay(this);
        // startApp comes again after a pause; the canvas and its loop carry on as they were.
        if (canvas == null) {
            canvas = new MainCanvas(this, display);
            display.setCurrent(canvas);
            new Thread(canvas).start();
        } else {
            display.setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    /**
     * Ends the MIDlet. MainCanvas calls this from its exit screen once it has stopped its loop.
     */
    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
