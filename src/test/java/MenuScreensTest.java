/*
 * Checks start-up and the title menu's screens by driving a MainCanvas through the Phone helpers
 * and reading its fields. Phone.midlet starts the MIDlet, whose canvas is Phone.started, while
 * Phone.canvas and Phone.title give a canvas at the splash or title. The title menu's items are 1
 * Start, 2 Help, 3 Sound and 4 Exit; -3 and -4 step them with wrap-around, -6 chooses and -7 backs
 * out.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1 to 7 of shared/JOBS.md: the start and the menu screens. */
public class MenuScreensTest {

    @Test
    public void mainStartsTheLoopThroughSplashAndLoadingToTheTitle() throws Exception {
        Phone.midlet();
        assertEquals(GameConstants.STATE_TITLE, Phone.started.state);
        assertEquals(1, Phone.started.menuIndex);
        assertEquals(148, Phone.started.loadingProgress);
        assertNotNull(Phone.started.units[0]);
    }

    @Test
    public void splashShowsTheLogoAndAnyKeySkipsIt() throws Exception {
        MainCanvas canvas = Phone.canvas();
        // Five frames alone do not leave the splash, and by then the 100-pixel-wide logo is
        // loaded.
        Phone.frames(canvas, 5);
        assertEquals(GameConstants.STATE_SPLASH, canvas.state);
        assertEquals(100, canvas.titleImage.getWidth());
        // Any key, here 1, ends the splash: one frame enters loading, the next runs every loading
        // step and reaches the title.
        Phone.press(canvas, Canvas.KEY_NUM1);
        Phone.frame(canvas);
        assertEquals(GameConstants.STATE_LOADING, canvas.state);
        Phone.frame(canvas);
        assertEquals(GameConstants.STATE_TITLE, canvas.state);
        assertEquals(canvas.loadingSteps, canvas.loadingStep);
        assertEquals(20, canvas.menuItemHeight);
    }

    @Test
    public void titleMenuWrapsAndIgnoresUnmappedKeys() throws Exception {
        MainCanvas canvas = Phone.title();
        // Key 1 means nothing on the title, so selection and state stay.
        Phone.press(canvas, Canvas.KEY_NUM1);
        assertEquals(1, canvas.menuIndex);
        assertEquals(GameConstants.STATE_TITLE, canvas.state);
        // -3 from item 1 wraps to 4, and -4 wraps back to 1.
        Phone.press(canvas, -3);
        assertEquals(4, canvas.menuIndex);
        Phone.press(canvas, -4);
        assertEquals(1, canvas.menuIndex);
        // UP and DOWN move only the in-game menu.
        Phone.press(canvas, -2);
        assertEquals(1, canvas.menuIndex);
        // Two steps right reach item 3, whose screen is STATE_SOUND.
        Phone.press(canvas, -4);
        Phone.press(canvas, -4);
        Phone.press(canvas, -6);
        assertEquals(GameConstants.STATE_SOUND, canvas.state);
    }

    @Test
    public void helpTurnsSixPagesAndSelectGoesBack() throws Exception {
        MainCanvas canvas = Phone.title();
        Phone.press(canvas, -4);
        Phone.press(canvas, -6);
        assertEquals(GameConstants.STATE_HELP, canvas.state);
        // Help opens at page 0, so -3 wraps to the last page, 5, and each -4 then steps forward,
        // wrapping from 5 to 0, across all six pages.
        Phone.press(canvas, -3);
        assertEquals(5, canvas.helpPage);
        for (int page = 0; page < 6; page++) {
            Phone.press(canvas, -4);
            assertEquals(page, canvas.helpPage);
        }
        // BACK is no key of the help screen.
        Phone.press(canvas, -7);
        assertEquals(GameConstants.STATE_HELP, canvas.state);
        Phone.press(canvas, -6);
        assertEquals(GameConstants.STATE_TITLE, canvas.state);
        // -6 returns to the title with Help, item 2, still selected.
        assertEquals(2, canvas.menuIndex);
    }

    @Test
    public void soundSettingIsStoredAndReadOnTheNextStart() throws Exception {
        Phone.midlet();
        try {
            // With the store gone the next title finds no record, so the default applies and
            // record 1 is added afresh.
            javax.microedition.rms.RecordStore.deleteRecordStore("Game");
        } catch (RecordStoreNotFoundException e) {
        }
        MainCanvas canvas = Phone.title();
        assertTrue(canvas.soundOn);
        // Without a record sound starts on, and the title writes byte 1 to record 1.
        assertEquals(1, new RecordStore("Game").readRecord(1)[0]);

        // Two -3 steps from item 1 go to 4, then 3, Sound.
        Phone.press(canvas, -3);
        Phone.press(canvas, -3);
        Phone.press(canvas, -6);
        assertEquals(GameConstants.STATE_SOUND, canvas.state);
        // -1 flips the setting and -6 keeps it, writing byte 0, and returns to the title.
        Phone.press(canvas, -1);
        Phone.press(canvas, -6);
        assertEquals(GameConstants.STATE_TITLE, canvas.state);
        assertFalse(canvas.soundOn);
        assertArrayEquals(new byte[] {0}, new RecordStore("Game").readRecord(1));

        // A new canvas reads record 1 back, so the setting outlasts the restart.
        assertFalse(Phone.title().soundOn);
    }

    @Test
    public void exitThanksThenDestroysTheMidletAfterTwentyFrames() throws Exception {
        MainCanvas canvas = Phone.title();
        Main midlet = Phone.midlet;
        // -3 from item 1 wraps to Exit, item 4.
        Phone.press(canvas, -3);
        Phone.press(canvas, -6);
        assertEquals(GameConstants.STATE_THANKS, canvas.state);
        // Eighteen frames into the thanks screen the loop still runs.
        Phone.frames(canvas, 18);
        assertTrue(canvas.running);
        // The last frame destroys the MIDlet; nothing is painted after it.
        canvas.changeState();
        canvas.update();
        assertFalse(canvas.running);
        // After that last step MicroEmulator holds no context for the MIDlet, as notifyDestroyed
        // has ended it.
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void hideNotifyPausesAndParksTheGameOnItsMenu() throws Exception {
        MainCanvas canvas = Phone.game();
        canvas.soundOn = true;
        canvas.hideNotify();
        assertTrue(canvas.paused);
        // Hiding releases units[0]'s player, so player is null.
        assertNull(canvas.units[0].player);
        // Two interruptions in a row
        canvas.hideNotify();
        // Two hides must still need just one showNotify to resume.
        canvas.showNotify();
        assertFalse(canvas.paused);
        Phone.frame(canvas);
        assertEquals(GameConstants.STATE_TITLE, canvas.state);
        assertTrue(MainCanvas.inGame);
        assertEquals(1, canvas.menuIndex);
        // The first frame after showing parks a running game on its menu at item 1 and, with sound
        // on, makes the player again.
        assertNotNull(canvas.units[0].player);

        // Hidden on the menus, then Yes in the quit dialog and Sound Off, which use units[0].
        canvas.hideNotify();
        canvas.showNotify();
        Phone.press(canvas, -1);
        Phone.press(canvas, -6);
        Phone.press(canvas, -3);
        // -1 and -6 open the quit dialog; -3 and -6 answer Yes, which resets units[0] after its
        // release.
        Phone.press(canvas, -6);
        assertFalse(MainCanvas.inGame);
        canvas.hideNotify();
        canvas.showNotify();
        Phone.press(canvas, -3);
        Phone.press(canvas, -3);
        // Back on the title after another hide, -3 twice reaches Sound, whose Off stops units[0].
        Phone.press(canvas, -6);
        Phone.press(canvas, -1);
        Phone.press(canvas, -6);
        assertFalse(canvas.soundOn);
    }
}
