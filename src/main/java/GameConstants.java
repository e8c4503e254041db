/**
 * Centralized constants for the game.
 * All key actions, state names, game modes, direction constants, and resource identifiers.
 */
public final class GameConstants {

    // ---- Key actions (keyAction field in MainCanvas) ----
    public static final byte KEY_NONE = -1;

    // ---- Screen states ----
    public static final byte STATE_SPLASH = 0;
    /**
     * MainCanvas dispatches on these in five switches (changeState, update, paint, keyPressed,
     * keyReleased), so a new state needs a case in each. Value 2 is unused.
     */
    public static final byte STATE_LOADING = 1;
    public static final byte STATE_TITLE   = 3;
    public static final byte STATE_GAME    = 4;
    public static final byte STATE_HELP    = 5;
    public static final byte STATE_SOUND   = 6;
    public static final byte STATE_QUIT    = 7;
    public static final byte STATE_THANKS  = 8;

    // ---- Further state codes ----
    public static final byte ACTION_40 = 40;
    /**
     * No MainCanvas switch handles these values. A state set to one runs no setup, tick, paint or
     * key handler there.
     */
    public static final byte ACTION_41 = 41;
    public static final byte ACTION_42 = 42;
    public static final byte ACTION_43 = 43;
    public static final byte ACTION_44 = 44;
    public static final byte ACTION_45 = 45;

    // ---- Key action codes (keyAction values) ----
    public static final int KEY_UP     = 2;
    /**
     * Direction codes equal the keypad digits the help text lists for them: Up/2, Left/4, Right/6,
     * Down/8. keyPressed reaches them through game actions and arrow key codes, not through the
     * digit keys.
     */
    public static final int KEY_LEFT   = 4;
    public static final int KEY_RIGHT  = 6;
    public static final int KEY_DOWN   = 8;
    public static final int KEY_SELECT = 10;
    /**
     * Produced by the right soft key, code -7. Only the title menu and the quit dialog act on it.
     */
    public static final int KEY_BACK     = 3; // back
    /**
     * Produced by FIRE during gameplay and by the 5 key in every state.
     */
    public static final int KEY_OPTION = 5;
    public static final int KEY_MENU   = 7;
    public static final int KEY_STAR   = 12;
    /**
     * 0 is also the value MainCanvas clears keyAction to on transitions and key release, so a
     * cleared action compares equal to KEY_ZERO. KEY_NONE (-1) is never the cleared value.
     */
    public static final int KEY_ZERO   = 0;

    // ---- Direction constants ----
    public static final byte DIR_NONE  = 0;
    public static final byte DIR_LEFT  = 1;
    public static final byte DIR_RIGHT = 2;

    // ---- Mode constants ----
    public static final byte MODE_NONE    = 0;
    public static final byte MODE_MOVE    = 1;
    public static final byte MODE_SHOT    = 2;
    public static final byte MODE_JUMP    = 3;
    public static final byte MODE_SPECIAL = 4;

    // ---- Resource names ----
    /** Splash screen image names. */
    public static final String[] SPLASH_IMAGE_NAMES = {"Logo3"};

    /** Main title image */
    public static final String TITLE_IMAGE_NAME = "Title";

    /** UI border image */
    public static final String UI_IMAGE_NAME = "UI";

    /** Menu strips image */
    public static final String MENU_IMAGE_NAME = "menu";

    /** Unit codes (27 entries). */
    public static final short[] UNIT_CODES = {
        0,
        1,
        2,
        3,
        4,
        5,
        6,
        20,
        22,
        23,
        24,
        30,
        31,
        40,
        50,
        51,
        60,
        61,
        63,
        70,
        71,
        72,
        73,
        74,
        80,
        81,
        82
    };

    /**
     * Sprite names for the 27 units.
     */
    public static final String[] SPRITE_NAMES = {
        "hero", "worm", "beetle", "bee", "gras", "drag", "mantis",
        "a", "c", "d", "e", "h", "s",
        "f", "g", "t",
        "j", "k", "m",
        "r", "p", "q", "o", "spade",
        "i", "u", "v"
    };

    /**
     * Action/animation names.
     */
    public static final String[] ACTION_NAMES = {
        "none", "move", "shot", "jump", "moveup", "movedown", "moveback"
    };

    // ---- Menu/item card dimensions ----
    /** Icon/item image size in pixels */
    public static final int ICON_SIZE = 20;
    /** Spacing between items in pixels */
    public static final int ICON_SPACING = 20;
    public static final int MAX_TIMER_STEPS = 4;

    // ---- Quit dialog text ----
    public static final String[] QUIT_PROMPT = {"Are you sure you", "want to quit the game\uff1f"};

    /** Text of the exit screen. */
    public static final String THANKS_TEXT = "Thank you!";

    // ---- Help screen text (6 pages) ----
    /** 6 help page titles. */
    public static final String[] HELP_TITLES = {
        "INTRODUCTION",
        "INTRODUCTION",
        "INTRODUCTION",
        "CONTROLS",
        "CONTROLS",
        "ABOUT"
    };
    /** 37 help text lines across all pages. */
    public static final String[] HELP_LINES = {
        "In 2085, science and",
        "technology is well",
        "developed,robots become",
        "indispensible parts.",
        "Etamthe father of our",
        "main role--Nina, a robbot",
        "is a mechanical engineer.",
        "Suddenly one day, Etam",
        "has disappeared. At the",
        "same time, a big financial",
        "group called Sactor purcha",
        "ses all machineries and raw",
        "material to make machine. ",
        "Many top mechanical engine",
        "ers disappeared one by one.",
        "Is the disapperance of Etam",
        "related to this? Our journ-",
        "ey begins from here......",

        "Right Softkey/ Back",
        "Left Softkey",
        "Select/Menu",
        " Fire/7",
        "Jump/*",
        "Super Skill/0",
        "",
        "",
        "Up/2 ",
        "Down/8 ",
        "Left/4 ",
        "Right/6 ",

        "    Robot\u2019s Revenge",
        "        Version 1.0",
        "Information and Support",
        "    www.game-studio.example",
        "   support@game-studio.example",
        "         Copyright",
        "     2006 GAME STUDIO"
    };

    // ---- Game level names ----
    /** Level script resource names (3 levels). */
    public static final String[] LEVEL_NAMES = {"lv1", "lv2", "lv3"};

    // ---- Game config ----
    /** Screen width in pixels */
    public static final int SCREEN_WIDTH = 176;
    /** Screen height in pixels */
    public static final int SCREEN_HEIGHT = 208;
    public static final int DEFAULT_STEP = 1;
    public static final int MIN_STEP  = 1;
    /** Frame period in milliseconds */
    public static final byte FRAME_DELAY = 100;
    public static final byte DEFAULT_SPEED = 5;
    public static final int DEFAULT_LEVEL = 1;
}
