import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * One unit of the game: the hero (kind 0) or an enemy. Its kind is its index in
 * GameConstants.UNIT_CODES and SPRITE_NAMES.
 * A Robot also owns the music; MainCanvas's units[0] is the one that plays it.
 */
public class Robot {

    /** Index into UNIT_CODES and SPRITE_NAMES */
    int kind;
    /** Top-left corner on the screen */
    int x;
    int y;
    /** DIR_LEFT or DIR_RIGHT */
    byte dir;
    /** One of the MODE_* constants */
    byte mode;

    /** The music, made by the first play() after creation or release() */
    Player player;

    public Robot(int kind) {
        this.kind = kind;
        dir = GameConstants.DIR_RIGHT;
        mode = GameConstants.MODE_NONE;
    }

    /**
     * Start the looping music track, or go on with it where it was stopped.
     */
    public void play() {
        try {
            if (player == null) {
                player = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
                player.setLoopCount(-1);
            }
            player.start();
        } catch (IOException e) {
            // A phone without sound: the game goes on silently.
        } catch (MediaException e) {
        }
    }

    /**
     * Stop the music where it is.
     */
    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
            }
        }
    }

    /**
     * Close the player and drop it, so the next play() makes a new one.
     */
    public void release() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    /**
     * Put the unit back to standing, facing right, and the music to its beginning.
     */
    public void reset() {
        mode = GameConstants.MODE_NONE;
        dir = GameConstants.DIR_RIGHT;
        if (player != null) {
            try {
                player.setMediaTime(0);
            } catch (MediaException e) {
            }
        }
    }
}
