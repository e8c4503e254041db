import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: the MIDlet Main started in headless MicroEmulator, as the phone starts it, and
 * MainCanvases made as Main makes them and stepped frame by frame, so that no test waits on the
 * clock.
 */
class Phone {

    static Main midlet;
    /** The canvas Main made and ran on its own thread, stopped once it reached the title */
    static MainCanvas started;

    /** Off-screen 176x208 image the frames are painted into */
    private static Graphics screen;

    /** The running MIDlet; started again when a test has destroyed it. */
    static Main midlet() throws InterruptedException {
        if (midlet == null || MIDletBridge.getMIDletContext(midlet) == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Main"});
            midlet = (Main) MIDletBridge.getCurrentMIDlet();
            started = null;
            screen = Image.createImage(176, 208).getGraphics();
            for (int i = 0; i < 100 && (started == null || started.state != GameConstants.STATE_TITLE); i++) {
                Thread.sleep(100);
                if (Display.getDisplay(midlet).getCurrent() instanceof MainCanvas) {
                    started = (MainCanvas) Display.getDisplay(midlet).getCurrent();
                }
            }
            // Its loop would share MainCanvas's static fields with the tests' canvases.
            started.stop();
            Thread.sleep(300);
        }
        return midlet;
    }

    /** A new canvas, made as Main makes it, not yet stepped. */
    static MainCanvas canvas() throws InterruptedException {
        return new MainCanvas(midlet(), Display.getDisplay(midlet()));
    }

    /** A new canvas stepped through its splash and loading to the title menu. */
    static MainCanvas title() throws InterruptedException {
        MainCanvas canvas = canvas();
        for (int i = 0; i < 100 && canvas.state != GameConstants.STATE_TITLE; i++) {
            frame(canvas);
        }
        return canvas;
    }

    /** A new game on lv1, its banner run out. */
    static MainCanvas game() throws InterruptedException {
        MainCanvas canvas = title();
        press(canvas, -6);
        for (int i = 0; i < 100 && canvas.game.display > 0; i++) {
            frame(canvas);
        }
        return canvas;
    }

    /** One frame of the loop, painted. */
    static void frame(MainCanvas canvas) {
        canvas.changeState();
        canvas.update();
        canvas.paint(screen);
    }

    static void frames(MainCanvas canvas, int count) {
        for (int i = 0; i < count; i++) {
            frame(canvas);
        }
    }

    /** A key pressed and released, then the frame that applies what it queued. */
    static void press(MainCanvas canvas, int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        frame(canvas);
    }

    /** The left soft key in the game; its menu comes from getNextState, a frame later. */
    static void openMenu(MainCanvas canvas) {
        press(canvas, -6);
        frame(canvas);
    }
}
