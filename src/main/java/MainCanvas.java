import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas. Manages:
 * - Game state transitions (splash, loading, title, gameplay, help, sound, quit, thanks)
 * - Menu navigation and rendering
 * - Sound enable/disable and its saved setting
 */
public class MainCanvas extends FullCanvas implements Runnable {

    // ---- Application references ----
    private Main mainApp;
    Display display;

    // ---- Random number source ----
    public static Random random;

    // ---- Game loop control ----
    public boolean running;
    public boolean paused;

    // ---- Frame timing ----
    /** Frame counter used for animation timing. Wraps at 2520. */
    public static int frameCounter;
    /** Generic countdown timer for state transitions and delays */
    public static int timer;

    // ---- State machine ----
    /** The next state to transition into (queued during update, applied at start of next update) */
    private int nextState;
    /** The current active state */
    public int state;

    // ---- Spare/scratch values ----
    public static byte spareByte;
    public byte spareFlag;

    // ---- Menu selection ----
    /** Currently highlighted menu item (1-based) */
    public byte menuIndex;

    // ---- Input handling ----
    public boolean keyHeld;
    public int keyHoldTicks;
    /** The currently active key action for this frame */
    public static int keyAction;
    /** The key action that was held long enough to trigger auto-repeat */
    public static int repeatAction;

    // ---- State saving (for returning from quit dialog) ----
    /** Saved game state so the quit dialog can return to it */
    public int savedState;

    // ---- Quit dialog ----
    /** true when "Yes" is highlighted in the quit confirmation (Yes = quit game) */
    private boolean confirmYes;

    // ---- Loaded images ----
    public Image titleImage;
    public Image uiImage;
    public Image etcImage;
    public Image menuImage;
    public Image copyrightImage;
    public Image wordImage;

    // ---- Menu geometry ----
    /** Width of each menu item image (each strip contains 5 menu items) */
    public int menuWidth;
    /** Height of each menu item in pixels */
    public int menuItemHeight;

    // ---- Help screen ----
    /** Current help page (0-5) */
    public int helpPage;

    // ---- Resource loading ----
    public ResourceLoader loader;

    // ---- Game objects ----
    /** Objects created during loading; element 0 also controls sound playback */
    public Robot[] units;
    /** The active game world (null until a game is started) */
    public GameWorld game;

    // ---- Persistence ----
    /** Record store for saving/loading settings */
    public static RecordStore recordStore;

    // ---- Loading progress ----
    /** Total number of loading steps */
    public int loadingSteps;
    /** Number of loading steps completed */
    public int loadingStep;
    /** Pixel width of the loading progress bar fill */
    public int loadingProgress;

    /** Whether the canvas is currently painting */
    public volatile boolean painting;

    // ---- Sound ----
    /** Whether sound is enabled (loaded from RecordStore) */
    public boolean soundOn;
    /** Sound playback state */
    public byte soundState;
    /** Temp selection for sound option screen: false = off, true = on */
    public boolean soundOption;

    /** Whether the player is currently in the actual gameplay */
    public static boolean inGame;

    /** Timestamp when the current frame started (for timing) */
    private static long frameStartTime;

    // ============ Constructor ============

    public MainCanvas(Main mainApp, Display display) {
        this.display = display;
        this.mainApp = mainApp;
        // -1 matches no state case, so update, paint and key dispatch do nothing until the first
        // changeState sees nextState differ and runs enterSplash.
        this.state = -1;
        this.nextState = GameConstants.STATE_SPLASH;
        this.keyHeld = false;
        this.keyHoldTicks = 0;
        keyAction = 0;
        repeatAction = 0;

        loader = new ResourceLoader();
        recordStore = new RecordStore("Game");
        inGame = false;
        units = new Robot[1];
        soundState = 0;
        painting = false;

        // This only sets the loop flags and creates no thread, so run() has to be started
        // elsewhere for frames to advance.
        this.start();
    }

    // ============ Lifecycle ============

    /**
     * Release all resources and destroy the canvas.
     */
    public void dispose() {
        // A world is released here only when no game is active; while inGame is true, game is left
        // in place.
        if (!inGame && game != null) {
            game.release();
            game = null;
        }

        titleImage = null;
        uiImage = null;
        etcImage = null;
        menuImage = null;
        copyrightImage = null;
        wordImage = null;

        // loader is null afterwards, so nothing may load images after dispose.
        loader.unload();
        loader = null;
    }

    /**
     * Enable the game loop.
     */
    public void start() {
        running = true;
        paused = false;
    }

    /**
     * Stop the game loop.
     */
    public void stop() {
        running = false;
    }

    /**
     * Called when the canvas is hidden.
     * Pauses the loop, releases the sound player and sends an active game back to the menu.
     */
    protected void hideNotify() {
        paused = true;
        // While sound is on, the player in units[0] is released and a fresh unit takes the slot, so
        // the sound screen and the quit dialog still find one; the next play() makes a new player.
        // soundState 2 keeps titleTick from calling stop() on it.
        if (soundOn) {
            units[0].release();
            units[0] = new Robot(0);
            soundState = 2;
        }
        // An active game is parked on the in-game menu with the first item highlighted. The
        // transition is applied by the first changeState after the loop unpauses.
        if (inGame) {
            game.display = 0;
            menuIndex = 1;
            nextState = GameConstants.STATE_TITLE;
        }
    }

    /**
     * Called when the canvas is shown again.
     */
    protected void showNotify() {
        paused = false;
    }

    // ============ Run loop ============

    /**
     * Main game loop. Runs on its own thread at ~10 FPS (100ms per frame).
     */
    public void run() {
        // While paused, the loop keeps cycling without yielding or sleeping; only running = false
        // ends it. stop() lets the current frame finish first.
        while (running) {
            if (!paused) {
                // Taken before changeState, so state setup and update count toward the frame
                // budget. A frame longer than FRAME_DELAY starts the next one immediately, with no
                // catch-up.
                frameStartTime = System.currentTimeMillis();

                changeState();
                update();

                // Sleep to maintain ~100ms frame time
                while (System.currentTimeMillis() - frameStartTime < GameConstants.FRAME_DELAY) {
                    // Yielding instead of sleeping lets other threads, including painting, run
                    // while the loop waits. FRAME_DELAY is a byte, so the period can't exceed 127
                    // ms.
                    Thread.yield();
                }
            }
        }
    }

    // ============ State management ============

    /**
     * Handle state transitions. Called at the start of each frame.
     * When nextState differs from state, performs one-time setup for the new state.
     */
    public void changeState() {
        // While in game, the game world is updated every frame
        if (state == GameConstants.STATE_GAME && game != null) {
            // This compares against the state before this frame's transition. On the frame
            // STATE_GAME is entered, only startGame's own init runs; after that, init runs once
            // per frame. On the frame a switch away is applied, init still runs once more.
            game.init();
        }

        if (nextState == state) {
            return;
        }

        // Reset frame counter and input for the new state
        frameCounter = 0;
        // keyHeld is left as is, so a key held across a transition keeps counting, but with
        // keyAction 0 its auto-repeat delivers 0 until released.
        keyHoldTicks = 0;
        keyAction = 0;
        repeatAction = 0;

        // Enter the new state
        switch (nextState) {
            case GameConstants.STATE_SPLASH:
                enterSplash();
                break;
            case GameConstants.STATE_LOADING:
                enterLoading();
                break;
            case GameConstants.STATE_TITLE:
                enterTitle();
                break;
            case GameConstants.STATE_GAME:
                startGame();
                break;
            case GameConstants.STATE_HELP:
                enterHelp();
                break;
            case GameConstants.STATE_SOUND:
                enterSound();
                break;
            case GameConstants.STATE_QUIT:
                enterQuit();
                break;
            case GameConstants.STATE_THANKS:
                enterThanks();
                break;
        }

        // Assigned after the enter method, so that method still sees the previous value in state.
        state = nextState;
    }

    /**
     * Update the current game state. Called once per frame.
     */
    public void update() {
        // Busy-wait until the paint is done
        while (painting) {
        }

        // -1 means stay; every tick method returns it unless it wants a transition.
        int nextResult = -1;

        // Advance global frame counter
        if (frameCounter < 2520) {
            frameCounter++;
        } else {
            frameCounter = 0;
        }

        // Check for long key press (triggers auto-repeat after holding)
        if (keyHeld) {
            keyHoldTicks++;
            // This fires on the sixth update after the press (ticks 1..6, and 6 > 5), then
            // restarts the count. At 100 ms frames, repeatAction is set for one update about every
            // 600 ms and cleared again at the end of that update.
            if (keyHoldTicks > 5) {
                // After ~5 ticks, enable auto-repeat mode
                repeatAction = keyAction;
                keyHoldTicks = 0; // resets so the repeat fires periodically
            }
        }

        // Dispatch to current state handler
        switch (state) {
            case GameConstants.STATE_SPLASH:
                nextResult = splashTick();
                break;
            case GameConstants.STATE_LOADING:
                nextResult = loadingTick();
                break;
            case GameConstants.STATE_TITLE:
                nextResult = titleTick();
                break;
            case GameConstants.STATE_GAME:
                nextResult = gameTick();
                break;
            case GameConstants.STATE_HELP:
                nextResult = helpTick();
                break;
            case GameConstants.STATE_SOUND:
                nextResult = soundOptionTick();
                break;
            case GameConstants.STATE_QUIT:
                nextResult = quitTick();
                break;
            case GameConstants.STATE_THANKS:
                nextResult = thanksTick();
                break;
        }

        // Queue next state transition if requested
        if (nextResult != -1) {
            // A tick result overrides any nextState a key handler queued since the last frame;
            // only -1 leaves it alone.
            nextState = nextResult;
        }

        // Clear single-use action after processing
        repeatAction = 0;

        // Request a repaint, unless thanksTick has just disposed the images and stopped the loop
        if (running) {
            repaint();
        }
    }

    /**
     * Paint the current state to the screen.
     */
    protected void paint(Graphics g) {
        // update() spins while this flag is set, so frame logic doesn't change state, images or
        // indices halfway through drawing.
        painting = true;

        switch (state) {
            case GameConstants.STATE_SPLASH:
                paintSplash(g);
                break;
            case GameConstants.STATE_LOADING:
                paintLoading(g);
                break;
            case GameConstants.STATE_TITLE:
                paintTitle(g);
                break;
            case GameConstants.STATE_GAME:
                paintGame(g);
                break;
            case GameConstants.STATE_HELP:
                paintHelp(g);
                break;
            case GameConstants.STATE_SOUND:
                paintSound(g);
                break;
            case GameConstants.STATE_QUIT:
                paintQuit(g);
                break;
            case GameConstants.STATE_THANKS:
                paintThanks(g);
                break;
        }

        painting = false;
    }

    // ============ Input handling ============

    /**
     * Handle key press events.
     * Translates game keys and direct key codes into KEY_* constants,
     * then dispatches to the current state's key handler.
     */
    public void keyPressed(int keyCode) {
        // Translation runs in two passes, game actions first and raw key codes second, and the
        // second pass wins. A key matching neither keeps the raw keyCode, or the previous action
        // if another key was already held.
        int gameAction = super.getGameAction(keyCode);

        // Start new key action tracking
        if (!keyHeld) {
            // Only the first key of a press sequence resets hold tracking. A second key pressed
            // while one is held doesn't restart the repeat count but still overwrites keyAction
            // below.
            keyHoldTicks = 0;
            keyHeld = true;
            // The raw code is the fallback action when neither switch below matches.
            keyAction = keyCode;
            repeatAction = 0;
        }

        // Translate game actions to KEY_* constants
        switch (gameAction) {
            case FullCanvas.UP:
                keyAction = GameConstants.KEY_UP;
                break;
            case FullCanvas.LEFT:
                keyAction = GameConstants.KEY_LEFT;
                break;
            case FullCanvas.RIGHT:
                keyAction = GameConstants.KEY_RIGHT;
                break;
            case FullCanvas.DOWN:
                keyAction = GameConstants.KEY_DOWN;
                break;
            case FullCanvas.FIRE:
                // In-game: FIRE = KEY_OPTION
                if (state == GameConstants.STATE_GAME) {
                    // The raw-code switch runs after this one, so a key that is both FIRE and
                    // KEY_NUM5 ends as KEY_OPTION even outside the game.
                    keyAction = GameConstants.KEY_OPTION;
                } else {
                    // Outside game: FIRE = KEY_SELECT
                    keyAction = GameConstants.KEY_SELECT;
                }
                break;
        }

        // Translate direct key codes to KEY_* constants
        switch (keyCode) {
            case -7: // right soft key
                keyAction = GameConstants.KEY_BACK;
                break;
            case -6: // left soft key
                keyAction = GameConstants.KEY_SELECT;
                break;
            case -4: // right arrow
                keyAction = GameConstants.KEY_RIGHT;
                break;
            case -3: // left arrow
                keyAction = GameConstants.KEY_LEFT;
                break;
            case -2: // down arrow
                keyAction = GameConstants.KEY_DOWN;
                break;
            case -1: // up arrow
                keyAction = GameConstants.KEY_UP;
                break;
            case Canvas.KEY_STAR:
                keyAction = GameConstants.KEY_STAR;
                break;
            case Canvas.KEY_NUM0:
                keyAction = GameConstants.KEY_ZERO;
                break;
            case Canvas.KEY_NUM5:
                keyAction = GameConstants.KEY_OPTION;
                break;
            case Canvas.KEY_NUM7:
                keyAction = GameConstants.KEY_MENU;
                break;
        }

        // Dispatch to state-specific key handler
        switch (state) {
            // Handlers only change menu fields and queue nextState; the loop applies the
            // transition at its next changeState.
            case GameConstants.STATE_SPLASH:
                onSplashKey();
                break;
            case GameConstants.STATE_LOADING:
                onLoadingKey();
                break;
            case GameConstants.STATE_TITLE:
                onMenuKey();
                break;
            case GameConstants.STATE_GAME:
                onGameKey();
                break;
            case GameConstants.STATE_HELP:
                onHelpKey();
                break;
            case GameConstants.STATE_SOUND:
                onSoundKey();
                break;
            case GameConstants.STATE_QUIT:
                onQuitKey();
                break;
            case GameConstants.STATE_THANKS:
                onThanksKey();
                break;
        }
    }

    /**
     * Handle key release events.
     * Translates game keys and direct key codes, dispatches to the current
     * state's key release handler, then clears key hold state.
     */
    public void keyReleased(int keyCode) {
        int gameAction = super.getGameAction(keyCode);

        // Same translation as keyPressed
        switch (gameAction) {
            // Same two-pass translation as keyPressed, so release handlers see the released key's
            // action.
            case FullCanvas.UP:
                keyAction = GameConstants.KEY_UP;
                break;
            case FullCanvas.LEFT:
                keyAction = GameConstants.KEY_LEFT;
                break;
            case FullCanvas.RIGHT:
                keyAction = GameConstants.KEY_RIGHT;
                break;
            case FullCanvas.DOWN:
                keyAction = GameConstants.KEY_DOWN;
                break;
            case FullCanvas.FIRE:
                if (state == GameConstants.STATE_GAME) {
                    keyAction = GameConstants.KEY_OPTION;
                } else {
                    keyAction = GameConstants.KEY_SELECT;
                }
                break;
        }

        switch (keyCode) {
            case -7:
                keyAction = GameConstants.KEY_BACK;
                break;
            case -6:
                keyAction = GameConstants.KEY_SELECT;
                break;
            case -4:
                keyAction = GameConstants.KEY_RIGHT;
                break;
            case -3:
                keyAction = GameConstants.KEY_LEFT;
                break;
            case -2:
                keyAction = GameConstants.KEY_DOWN;
                break;
            case -1:
                keyAction = GameConstants.KEY_UP;
                break;
            case Canvas.KEY_STAR:
                keyAction = GameConstants.KEY_STAR;
                break;
            case Canvas.KEY_NUM0:
                keyAction = GameConstants.KEY_ZERO;
                break;
            case Canvas.KEY_NUM5:
                keyAction = GameConstants.KEY_OPTION;
                break;
            case Canvas.KEY_NUM7:
                keyAction = GameConstants.KEY_MENU;
                break;
        }

        // Dispatch to state-specific release handler
        switch (state) {
            case GameConstants.STATE_SPLASH:
                onSplashKeyRelease();
                break;
            case GameConstants.STATE_LOADING:
                onLoadingKeyRelease();
                break;
            case GameConstants.STATE_TITLE:
                onTitleKeyRelease();
                break;
            case GameConstants.STATE_GAME:
                onGameKeyRelease();
                break;
            case GameConstants.STATE_HELP:
                onHelpKeyRelease();
                break;
            case GameConstants.STATE_SOUND:
                onSoundKeyRelease();
                break;
            case GameConstants.STATE_QUIT:
                onQuitKeyRelease();
                break;
            case GameConstants.STATE_THANKS:
                onThanksKeyRelease();
                break;
        }

        // Clear held key state
        if (keyHeld) {
            // Cleared after dispatch so release handlers can still read keyAction. Releasing any
            // key ends tracking, even if another key is still down.
            keyHoldTicks = 0;
            keyHeld = false;
            keyAction = 0;
            repeatAction = 0;
        }
    }

    // ============ State implementations ============

    // --- STATE 0: SPLASH (logo screens) ---

    /**
     * Enter the splash state. Set timer to count down from highest logo slide.
     */
    private void enterSplash() {
        // With n logo names this is 20n + 1, so the first tick drops the timer to 20n and shows
        // the last logo at once. Logos appear in reverse array order, 20 frames each. With one
        // name, 21 goes to 20 and loads index 0, and LOADING follows on the 21st tick.
        timer = GameConstants.SPLASH_IMAGE_NAMES.length * 20 + 1;
    }

    /**
     * Tick the splash screen. Advances through the logo slides (20 ticks each),
     * then transitions to LOADING.
     */
    private int splashTick() {
        if (timer > 1) {
            timer--;
            if (timer % 20 == 0) {
                // timer / 20 - 1 maps 20n to index n - 1, down to 20 mapping to index 0.
                titleImage = loader.loadImage(GameConstants.SPLASH_IMAGE_NAMES[timer / 20 - 1]);
            }
        } else {
            return GameConstants.STATE_LOADING;
        }
        return -1;
    }

    /**
     * Paint the splash logo screen (centered image on white background).
     */
    private void paintSplash(Graphics g) {
        g.setClip(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        // Shift binds looser than minus, so this is (SCREEN_WIDTH - width) >> 1, the centring
        // offset: a 100-px-wide logo lands at x 38.
        g.drawImage(
                titleImage,
                GameConstants.SCREEN_WIDTH - titleImage.getWidth() >> 1,
                GameConstants.SCREEN_HEIGHT - titleImage.getHeight() >> 1,
                Graphics.TOP | Graphics.LEFT
        );
    }

    /**
     * Skip splash on any key press (set timer to 1).
     */
    private void onSplashKey() {
        // Setting 1 makes the next splashTick return LOADING at once, skipping any logos not yet
        // shown.
        if (keyAction != GameConstants.KEY_NONE) {
            timer = 1;
        }
    }

    /** Key release handler for splash (no-op). */
    private void onSplashKeyRelease() {
    }

    // --- STATE 1: LOADING (resource loading progress) ---

    /**
     * Enter the loading state. Initialize progress bar parameters.
     */
    private void enterLoading() {
        // titleImage holds the splash logo during SPLASH. Clearing it makes enterTitle's null
        // check load the title picture instead.
        titleImage = null;
        // This must equal the number of advanceLoadingBar calls in loadAssets: five fixed steps
        // plus one per unit, with units of length 1. A higher count leaves the bar short of full;
        // a lower one draws past the frame.
        loadingSteps = 6;
        loadingStep = 0;
        loadingProgress = 0;
    }

    /**
     * Tick the loading screen. Loads all assets, then transitions directly to TITLE.
     */
    private int loadingTick() {
        // The whole load runs inside one update. The bar shows intermediate steps only if the
        // repaint() calls in advanceLoadingBar are serviced meanwhile.
        loadAssets();
        menuIndex = 1;
        return GameConstants.STATE_TITLE;
    }

    /**
     * Paint the loading screen with a progress bar.
     * The bar frame is drawn at (12,106); the fill grows up to 148 pixels.
     * Fill color oscillates between shades of gray.
     */
    private void paintLoading(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
        g.setColor(0xBBBBBB);
        g.drawString("Loading...", GameConstants.SCREEN_WIDTH / 2, 102, Graphics.HCENTER | Graphics.BOTTOM);
        g.setColor(0xFFFFFF);
        // The frame spans x 12..164. Fill columns start at x 14 and at full progress end at 14 +
        // 147 = 161, covering rows 108..116.
        g.drawRect(12, 106, 152, 12);
        for (int i = 0; i < loadingProgress; i++) {
            // i & 0x3F repeats every 64 px. |32 - that| is 0..32, and times 4 gives 0..128. Shades
            // therefore run from 192 at i = 0 down to 64 at i = 32 and back up at i = 64.
            int fill = 64 + (Math.abs(32 - (i & 0x3F)) << 2);
            g.setColor(fill, fill, fill);
            g.fillRect(14 + i, 108, 1, 9);
        }
    }

    /** Key handler for loading screen (no-op). */
    private void onLoadingKey() {
    }

    /** Key release handler for loading screen (no-op). */
    private void onLoadingKeyRelease() {
    }

    /** Advance the loading progress bar by one step and repaint. */
    public void advanceLoadingBar() {
        loadingStep++;
        // Multiplying before dividing keeps integer precision: step 1 of 6 gives 148 / 6 = 24 px,
        // and step 6 gives exactly 148. loadingSteps must not be 0.
        loadingProgress = loadingStep * 148 / loadingSteps;
        repaint();
    }

    // --- Loading actions ---

    /**
     * Load all game assets, advancing the progress bar between steps:
     * UI, etc, menu and word images, the saved sound setting, and the units.
     */
    public void loadAssets() {
        advanceLoadingBar();
        uiImage = loader.loadImage(GameConstants.UI_IMAGE_NAME);

        advanceLoadingBar();
        etcImage = loader.loadImage("etc");

        advanceLoadingBar();
        menuImage = loader.loadImage(GameConstants.MENU_IMAGE_NAME);

        advanceLoadingBar();
        wordImage = loader.loadImage("word");

        // The menu image is a vertical strip of five equal rows. Integer division drops leftover
        // pixels, so a height of 102 gives 20-px items.
        menuWidth = menuImage.getWidth();
        menuItemHeight = menuImage.getHeight() / 5;

        // Load saved sound setting
        advanceLoadingBar();
        // Byte 0 of record 1 holds the sound flag. A missing record is treated as first run: sound
        // is set on and that default is written back. Only byte 0 is read, so the 2-byte default
        // and the 1-byte record from the sound screen read alike.
        byte[] record = recordStore.readRecord(1);
        if (record == null) {
            byte[] defaultRecord = new byte[2];
            soundOn = true;
            defaultRecord[0] = 1;
            recordStore.writeRecord(1, defaultRecord);
        } else if (record[0] == 1) {
            // Any byte other than 1 means off.
            soundOn = true;
        } else {
            soundOn = false;
        }

        // Create all units
        for (int i = 0; i < 1; i++) {
            // One bar step per unit. The loop bound matches the length units gets in the
            // constructor, and these steps are counted in loadingSteps.
            advanceLoadingBar();
            units[i] = new Robot(i);
        }
    }

    // --- STATE 3: TITLE (main menu) ---

    /**
     * Enter the title screen. Load main menu images if not in game.
     */
    private void enterTitle() {
        // Images load only when null, so returning from help or sound reuses them. startGame
        // clears them, so they reload after a game is quit.
        if (!inGame) {
            if (titleImage == null) {
                titleImage = loader.loadImage(GameConstants.TITLE_IMAGE_NAME);
            }
            if (copyrightImage == null) {
                copyrightImage = loader.loadImage("copyright");
            }
        } else {
            game.display = 0;
        }
    }

    /**
     * Title state tick. Stops the sound player when a stop is pending.
     */
    private int titleTick() {
        // Acts only while soundState is 1 and no other state is queued. Setting soundState to 2
        // makes the stop happen once.
        if (soundOn && soundState == 1 && nextState == GameConstants.STATE_TITLE) {
            units[0].stop();
            soundState = 2;
        }
        return -1;
    }

    /**
     * Paint the title/menu screen.
     * In-game: draws the game world as background with the menu items stacked over it.
     * Not-in-game: draws title image + copyright image + animated menu.
     */
    private void paintTitle(Graphics g) {
        if (!inGame) {
            // Out of game: draw title image and copyright
            g.setColor(0x000000);
            g.fillRect(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
            g.drawImage(
                    titleImage,
                    GameConstants.SCREEN_WIDTH - titleImage.getWidth() >> 1,
                    8,
                    Graphics.TOP | Graphics.LEFT
            );
            g.drawImage(
                    copyrightImage,
                    GameConstants.SCREEN_WIDTH - copyrightImage.getWidth() >> 1,
                    200,
                    Graphics.LEFT | Graphics.BOTTOM
            );
            // Draw menu (start, help, sound, quit)
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            // The strip is drawn through a clip one item tall. Shift binds looser than + and -, so
            // the whole sum is halved: the item is centred between y = title height and y = 204.
            g.setClip(
                    GameConstants.SCREEN_WIDTH - menuWidth >> 1,
                    GameConstants.SCREEN_HEIGHT + titleImage.getHeight() - 4 - menuItemHeight >> 1,
                    menuWidth,
                    menuItemHeight
            );
            // Raising the image by (menuIndex - 1) item heights puts row menuIndex - 1 in the
            // clip: menuIndex 3 with 20-px items moves it up 40 px.
            g.drawImage(
                    menuImage,
                    GameConstants.SCREEN_WIDTH - menuWidth >> 1,
                    (GameConstants.SCREEN_HEIGHT + titleImage.getHeight() - 4 - menuItemHeight >> 1) - (menuIndex - 1) * menuItemHeight,
                    Graphics.TOP | Graphics.LEFT
            );
            drawArrow(
                    g,
                    (GameConstants.SCREEN_WIDTH - menuWidth >> 1) - 15,
                    (GameConstants.SCREEN_HEIGHT + titleImage.getHeight() - 4 - menuItemHeight >> 1) + 2,
                    0
            );
            drawArrow(
                    g,
                    (GameConstants.SCREEN_WIDTH + menuWidth >> 1) + 5,
                    (GameConstants.SCREEN_HEIGHT + titleImage.getHeight() - 4 - menuItemHeight >> 1) + 2,
                    1
            );
            // Drawn after drawArrow, so it uses the full-screen clip and the arrow's current gray.
            g.drawString("Select", 0, GameConstants.SCREEN_HEIGHT, Graphics.LEFT | Graphics.BOTTOM);
        } else {
            // IN game: draw game world + menu overlay
            game.paintBackground(g);
            // Slots start at y 64 and sit 20 px apart. (20 - menuItemHeight) >> 1 centres an item
            // in its slot: 12-px items get a 4-px offset.
            g.setClip(
                    GameConstants.SCREEN_WIDTH - menuWidth >> 1,
                    64 + (20 - menuItemHeight >> 1),
                    menuWidth,
                    menuItemHeight
            );
            // Raised by four item heights, so the first slot shows strip row 4, the fifth.
            g.drawImage(
                    menuImage,
                    GameConstants.SCREEN_WIDTH - menuWidth >> 1,
                    (64 + (20 - menuItemHeight >> 1)) - (menuItemHeight << 2),
                    Graphics.TOP | Graphics.LEFT
            );
            // Draw remaining menu items
            for (int i = 1; i < 4; i++) {
                g.setClip(
                        GameConstants.SCREEN_WIDTH - menuWidth >> 1,
                        (64 + (20 - menuItemHeight >> 1)) + i * 20,
                        menuWidth,
                        menuItemHeight
                );
                // The image offset grows by i * (20 - h) while the clip moves by i * 20, which
                // puts strip row i in slot i. Slots 1 to 3 show rows 1 to 3.
                g.drawImage(
                        menuImage,
                        GameConstants.SCREEN_WIDTH - menuWidth >> 1,
                        (64 + (20 - menuItemHeight >> 1)) + i * (20 - menuItemHeight),
                        Graphics.TOP | Graphics.LEFT
                );
            }
            // Draw arrows
            drawArrow(
                    g,
                    (GameConstants.SCREEN_WIDTH - menuWidth >> 1) - 15,
                    (64 + (20 - menuItemHeight >> 1)) + (menuIndex - 1) * 20 + 1,
                    0
            );
            drawArrow(
                    g,
                    (GameConstants.SCREEN_WIDTH + menuWidth >> 1) + 5,
                    (64 + (20 - menuItemHeight >> 1)) + (menuIndex - 1) * 20 + 1,
                    1
            );
            // Reset to black because drawArrow left its pulsing gray as the colour.
            g.setColor(0x000000);
            g.drawString("Select", 0, GameConstants.SCREEN_HEIGHT, Graphics.LEFT | Graphics.BOTTOM);
            // A left anchor at x 141 puts the label at the right edge only on the 176-px screen.
            g.drawString("Back", 141, GameConstants.SCREEN_HEIGHT, Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    /**
     * Handle menu navigation and selection.
     * In game UP/DOWN move the cursor, otherwise LEFT/RIGHT do.
     * KEY_SELECT: activate selected item.
     * KEY_BACK (in-game only): go back to game.
     */
    private void onMenuKey() {
        // In game the list is vertical (UP/DOWN); on the title it is horizontal (LEFT/RIGHT). Both
        // wrap between 1 and 4.
        switch (keyAction) {
            case GameConstants.KEY_UP:
                if (inGame) {
                    if (menuIndex > 1) {
                        menuIndex--;
                    } else {
                        menuIndex = 4;
                    }
                }
                break;

            case GameConstants.KEY_BACK:
                // Go back from menu to game
                timer = -4;
                // timer is shared with the splash and thanks countdowns, and both reset it on
                // entry, so this value doesn't carry into them. Outside a game, BACK does nothing
                // else.
                if (inGame) {
                    nextState = GameConstants.STATE_GAME;
                }
                break;

            case GameConstants.KEY_LEFT:
                if (!inGame) {
                    if (menuIndex > 1) {
                        menuIndex--;
                    } else {
                        menuIndex = 4;
                    }
                }
                break;

            case GameConstants.KEY_RIGHT:
                if (!inGame) {
                    if (menuIndex < 4) {
                        menuIndex++;
                    } else {
                        menuIndex = 1;
                    }
                }
                break;

            case GameConstants.KEY_DOWN:
                if (inGame) {
                    if (menuIndex < 4) {
                        menuIndex++;
                    } else {
                        menuIndex = 1;
                    }
                }
                break;

            case GameConstants.KEY_SELECT:
                switch (menuIndex) {
                    case 1: // Start Game
                        // In game this resumes the current world, because startGame returns early
                        // while inGame is set.
                        nextState = GameConstants.STATE_GAME;
                        break;
                    case 2: // Help
                        nextState = GameConstants.STATE_HELP;
                        break;
                    case 3: // Sound settings
                        nextState = GameConstants.STATE_SOUND;
                        break;
                    case 4: // Exit
                        if (inGame) {
                            // state is always TITLE here, so No or BACK in the quit dialog returns
                            // to the in-game menu. Outside a game, Exit goes straight to THANKS
                            // with no confirmation.
                            savedState = state;
                            nextState = GameConstants.STATE_QUIT;
                        } else {
                            nextState = GameConstants.STATE_THANKS;
                        }
                        break;
                }
                break;
        }
    }

    /** Key release handler for title (no-op). */
    private void onTitleKeyRelease() {
    }

    // --- STATE 4: GAME (active gameplay) ---

    /**
     * Start a new game. Creates GameWorld, initializes it, sets inGame = true.
     * Called when transitioning to state 4.
     */
    private void startGame() {
        // Returning early keeps the running world when resuming from the in-game menu.
        if (inGame) {
            return;
        }
        random = new Random();
        // Dropping the title images lets enterTitle reload them once the game is quit.
        titleImage = null;
        copyrightImage = null;
        if (game != null) {
            game.release();
            game = null;
        }
        game = new GameWorld(this);
        game.init();
        // Set only after the new world exists and is initialised.
        inGame = true;
    }

    /**
     * Game state tick. Delegates to the active GameWorld state for next state.
     */
    private int gameTick() {
        // GameWorld decides transitions; a -1 from it keeps the game running.
        return game.getNextState();
    }

    /**
     * Paint the gameplay screen. All painting happens on the GameWorld.
     */
    private void paintGame(Graphics g) {
        game.paintWorld(g);
    }

    /**
     * Forward key press to the GameWorld.
     */
    private void onGameKey() {
        game.handleKey();
    }

    /**
     * Forward key release to the GameWorld.
     */
    private void onGameKeyRelease() {
        game.handleKeyRelease();
    }

    // --- STATE 5: HELP (help menu with pages) ---

    /**
     * Enter the help state. Reset to page 0.
     */
    private void enterHelp() {
        helpPage = 0;
    }

    /** Help state tick (no-op, returns -1). */
    private int helpTick() {
        return -1;
    }

    /**
     * Paint the help screen with the current help page.
     * 6 pages of content, navigated by LEFT/RIGHT.
     */
    private void paintHelp(Graphics g) {
        drawTiledFrame(g, 0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xFFFFFF);
        // 88 is half of SCREEN_WIDTH. Fixed coordinates on these screens assume 176×208.
        g.drawString(GameConstants.HELP_TITLES[helpPage], 88, 29, Graphics.HCENTER | Graphics.TOP);

        // Draw the page content lines
        switch (helpPage) {
            case 0:
                // Pages read fixed ranges of HELP_LINES: 0-7, 8-15, 16-17, 18-25, 26-29 and 30-36.
                // The array needs 37 entries, and inserting a line shifts every later page. Lines
                // sit 18 px apart from y 47, so an eight-line page ends at y 173.
                for (int i = 0; i < 8; i++) {
                    g.drawString(GameConstants.HELP_LINES[i], 24, 47 + i * 18, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 1:
                for (int i = 8; i < 16; i++) {
                    g.drawString(GameConstants.HELP_LINES[i], 24, 47 + (i - 8) * 18, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 2:
                for (int i = 16; i < 18; i++) {
                    g.drawString(GameConstants.HELP_LINES[i], 24, 47 + (i - 16) * 18, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 3:
                for (int i = 18; i < 26; i++) {
                    g.drawString(GameConstants.HELP_LINES[i], 24, 47 + (i - 18) * 18, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 4:
                for (int i = 26; i < 30; i++) {
                    g.drawString(GameConstants.HELP_LINES[i], 24, 47 + (i - 26) * 18, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 5:
                for (int i = 30; i < 37; i++) {
                    g.drawString(GameConstants.HELP_LINES[i], 24, 47 + (i - 30) * 18, Graphics.TOP | Graphics.LEFT);
                }
                break;
        }

        // Draw navigation arrows
        drawArrow(g, 42, 32, 0);
        drawArrow(g, 122, 32, 1);
        // The label reads Back, but KEY_SELECT, from the left soft key or FIRE, is what leaves
        // help; KEY_BACK is ignored here.
        g.drawString("Back", 0, GameConstants.SCREEN_HEIGHT, Graphics.LEFT | Graphics.BOTTOM);
    }

    /**
     * Navigate help pages with LEFT/RIGHT. SELECT returns to title.
     */
    private void onHelpKey() {
        switch (keyAction) {
            case GameConstants.KEY_RIGHT:
                helpPage = (helpPage + 1) % 6;
                break;
            case GameConstants.KEY_LEFT:
                // Adding 5 steps back one page mod 6 without a negative remainder: page 0 goes to
                // 5.
                helpPage = (helpPage + 5) % 6;
                break;
            case GameConstants.KEY_SELECT:
                nextState = GameConstants.STATE_TITLE;
                break;
        }
    }

    /** Key release handler for help (no-op). */
    private void onHelpKeyRelease() {
    }

    // --- STATE 6: SOUND (sound enable/disable) ---

    /**
     * Enter the sound settings state. Initialize selection based on current setting.
     */
    private void enterSound() {
        // The screen edits a copy, so the stored setting changes only on SELECT, which always
        // leaves the screen.
        soundOption = soundOn;
    }

    /** Sound option state tick (no-op, returns -1). */
    private int soundOptionTick() {
        return -1;
    }

    /**
     * Paint the sound settings screen.
     * Options: Sound On / Sound Off (highlighted based on current selection).
     */
    private void paintSound(Graphics g) {
        drawTiledFrame(g, 0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xB08D56);
        // The 66×20 highlight at x 54 sits roughly centred on x 88, behind rows at y 92 and 112.
        if (soundOption) {
            // "Sound On" is highlighted
            g.fillRect(54, 92, 66, 20);
        } else {
            // "Sound Off" is highlighted
            g.fillRect(54, 112, 66, 20);
        }
        g.setColor(0xF2ECC3);
        g.drawString("Sound Setting", 88, 46, Graphics.HCENTER | Graphics.TOP);
        g.drawString("Sound On", 88, 94, Graphics.HCENTER | Graphics.TOP);
        g.drawString("Sound Off", 88, 114, Graphics.HCENTER | Graphics.TOP);
        g.drawString("Select", 0, GameConstants.SCREEN_HEIGHT, Graphics.LEFT | Graphics.BOTTOM);
    }

    /**
     * Toggle sound option with UP/DOWN. SELECT saves a changed setting and returns to title.
     */
    private void onSoundKey() {
        switch (keyAction) {
            case GameConstants.KEY_UP:
            case GameConstants.KEY_DOWN:
                if (soundOption) {
                    soundOption = false;
                } else {
                    soundOption = true;
                }
                break;
            case GameConstants.KEY_SELECT:
                // The record is written only when the choice differs from the current setting.
                if (soundOption != soundOn) {
                    byte[] record = new byte[1];
                    if (!soundOption) {
                        // Sound OFF
                        soundOn = false;
                        units[0].stop();
                        soundState = 0;
                        record[0] = 0;
                    } else {
                        // Sound ON
                        soundOn = true;
                        // soundState is reset to 0 only while a game is active; on the title
                        // screen it keeps its value.
                        if (inGame) {
                            soundState = 0;
                        }
                        record[0] = 1;
                    }
                    // This writes a 1-byte record; loadAssets reads only byte 0.
                    recordStore.writeRecord(1, record);
                }
                nextState = GameConstants.STATE_TITLE;
                break;
        }
    }

    /** Key release handler for sound (no-op). */
    private void onSoundKeyRelease() {
    }

    // --- STATE 7: QUIT (exit confirmation dialog) ---

    /**
     * Enter the quit state. Default selection is "No" (continue playing).
     */
    private void enterQuit() {
        confirmYes = false;
    }

    /** Quit state tick (no-op, returns -1). */
    private int quitTick() {
        return -1;
    }

    /**
     * Paint the quit confirmation dialog.
     * Prompt: "Are you sure you want to quit the game?"
     * Options: Yes / No (highlighted based on current selection).
     */
    private void paintQuit(Graphics g) {
        drawTiledFrame(g, 0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xB08D56);
        if (confirmYes) {
            // The Yes box spans x 42..74 around its text at 58; No uses the same box moved 59 px
            // right.
            g.fillRect(42, 129, 32, 20);
        } else {
            g.fillRect(42 + 59, 129, 32, 20);
        }
        g.setColor(0xF2ECC3);
        g.drawString(GameConstants.QUIT_PROMPT[0], 88, 61, Graphics.HCENTER | Graphics.TOP);
        g.drawString(GameConstants.QUIT_PROMPT[1], 88, 73, Graphics.HCENTER | Graphics.TOP);
        g.drawString("Yes", 58, 130, Graphics.HCENTER | Graphics.TOP);
        g.drawString("No", 58 + 59, 130, Graphics.HCENTER | Graphics.TOP);
        g.drawString("Select", 0, GameConstants.SCREEN_HEIGHT, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("Back", 141, GameConstants.SCREEN_HEIGHT, Graphics.LEFT | Graphics.BOTTOM);
    }

    /**
     * Handle quit dialog navigation and confirmation.
     * LEFT/RIGHT: toggle between Yes and No.
     * SELECT with Yes: release game, reset units[0], return to title.
     * SELECT with No: return to saved state (back to game/menu).
     * BACK: return to saved state.
     */
    private void onQuitKey() {
        switch (keyAction) {
            case GameConstants.KEY_LEFT:
            case GameConstants.KEY_RIGHT:
                if (confirmYes) {
                    confirmYes = false;
                } else {
                    confirmYes = true;
                }
                break;

            case GameConstants.KEY_BACK:
                // savedState is the in-game menu, stored when Exit was chosen.
                nextState = savedState;
                break;

            case GameConstants.KEY_SELECT:
                if (confirmYes) {
                    // Confirm quit: release game and return to title
                    game.release();
                    game = null;
                    units[0].reset();
                    inGame = false;
                    menuIndex = 1;
                    nextState = GameConstants.STATE_TITLE;
                } else {
                    // Cancel: return to previous state
                    nextState = savedState;
                }
                break;
        }
    }

    /** Key release handler for quit (no-op). */
    private void onQuitKeyRelease() {
    }

    // --- STATE 8: THANKS (exit screen) ---

    /**
     * Enter the thanks state. 20-tick countdown then destroy the app.
     */
    private void enterThanks() {
        // 20 frames, about 2 s at 100 ms per frame.
        timer = 20;
    }

    /**
     * Thanks state tick. Countdown to 0, then destroy application.
     */
    private int thanksTick() {
        if (timer > 0) {
            timer--;
            if (timer == 0) {
                // Runs on the frame timer reaches 0. Resources are dropped, stop() ends the loop
                // once this update returns, and then the app is destroyed.
                dispose();
                stop();
                mainApp.destroyApp(true);
            }
        }
        return -1;
    }

    /**
     * Paint the "Thank you!" screen.
     */
    private void paintThanks(Graphics g) {
        drawTiledFrame(g, 0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xF2ECC3);
        g.drawString(GameConstants.THANKS_TEXT, 88, 96, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /** Key handler for thanks screen (no-op). */
    private void onThanksKey() {
    }

    /** Key release handler for thanks screen (no-op). */
    private void onThanksKeyRelease() {
    }

    // ============ Drawing helpers ============

    /**
     * Fills a rectangle with 16x16 tiles taken from the UI image:
     * corner, edge and interior tiles are picked by their position.
     *
     * @param g      The graphics context
     * @param x      Rectangle x
     * @param y      Rectangle y
     * @param width  Rectangle width
     * @param height Rectangle height
     */
    public void drawTiledFrame(Graphics g, int x, int y, int width, int height) {
        // Tile size
        int tileWidth = 16;
        int tileHeight = 16;

        // uiImage is read as a 3×3 grid of 16-px tiles: columns 0, 1 and 2 hold the left, middle
        // and right pieces, and rows 0, 1 and 2 the top, middle and bottom. Each draw shifts the
        // image so the wanted tile sits under a one-tile clip.
        for (int dx = 0; dx < width; dx += tileWidth) {
            for (int dy = 0; dy < height; dy += tileHeight) {
                // The last column and row are pinned to width - 16 and height - 16, so a
                // size that isn't a multiple of 16 overlaps the previous tile instead of
                // overrunning: width 40 draws columns at 0, 16 and 24. The 176×208 screen divides
                // exactly into 11×13 tiles.
                if (dx == 0) {
                    // Left edge
                    if (dy == 0) {
                        // Top-left corner
                        g.setClip(x + dx, y + dy, tileWidth, tileHeight);
                        g.drawImage(uiImage, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
                    } else if (height - dy <= tileHeight) {
                        // Bottom-left corner
                        g.setClip(x + dx, y + height - tileHeight, tileWidth, tileHeight);
                        // -(tileHeight << 1) raises the image a further 32 px so its bottom tile
                        // row (y 32..47) falls into the clip.
                        g.drawImage(uiImage, x + dx, y + height - tileHeight - (tileHeight << 1), Graphics.TOP | Graphics.LEFT);
                    } else {
                        // Left edge segment
                        g.setClip(x + dx, y + dy, tileWidth, tileHeight);
                        g.drawImage(uiImage, x + dx, y + dy - tileHeight, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (width - dx <= tileWidth) {
                    // Right edge
                    if (dy == 0) {
                        // Top-right corner
                        g.setClip(x + width - tileWidth, y + dy, tileWidth, tileHeight);
                        g.drawImage(uiImage, x + width - tileWidth - (tileWidth << 1), y + dy, Graphics.TOP | Graphics.LEFT);
                    } else if (height - dy <= tileHeight) {
                        // Bottom-right corner
                        g.setClip(x + width - tileWidth, y + height - tileHeight, tileWidth, tileHeight);
                        g.drawImage(uiImage, x + width - tileWidth - (tileWidth << 1), y + height - tileHeight - (tileHeight << 1), Graphics.TOP | Graphics.LEFT);
                    } else {
                        // Right edge segment
                        g.setClip(x + width - tileWidth, y + dy, tileWidth, tileHeight);
                        g.drawImage(uiImage, x + width - tileWidth - (tileWidth << 1), y + dy - tileHeight, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (dy == 0) {
                    // Top edge
                    g.setClip(x + dx, y + dy, tileWidth, tileHeight);
                    g.drawImage(uiImage, x + dx - tileWidth, y + dy, Graphics.TOP | Graphics.LEFT);
                } else if (height - dy <= tileHeight) {
                    // Bottom edge
                    g.setClip(x + dx, y + height - tileHeight, tileWidth, tileHeight);
                    g.drawImage(uiImage, x + dx - tileWidth, y + height - tileHeight - (tileHeight << 1), Graphics.TOP | Graphics.LEFT);
                } else {
                    // Interior tile
                    g.setClip(x + dx, y + dy, tileWidth, tileHeight);
                    // Shifting by -16 on both axes puts image pixel (16,16), the centre tile, at
                    // the clip's corner.
                    g.drawImage(uiImage, x + dx - tileWidth, y + dy - tileHeight, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // Reset clip to full screen
        g.setClip(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
    }

    /**
     * Draw a small pulsing arrow made of lines for menu navigation.
     *
     * @param x          Screen x position
     * @param y          Screen y position
     * @param direction  0 = left-pointing, 1 = right-pointing
     */
    private void drawArrow(Graphics g, int x, int y, int direction) {
        // The clip is reset so arrows beside a menu item aren't cut by the one-item menu clip.
        // Anything drawn after this inherits the full-screen clip and the arrow's gray.
        g.setClip(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        // Phase p = |4 - (frameCounter & 7)| runs 4,3,2,1,0,1,2,3 over eight frames, about 0.8 s.
        // Brightness is 255 - 16p, from 191 up to 255.
        int shade = 255 - (Math.abs(4 - (frameCounter & 7)) << 4);
        g.setColor(shade, shade, shade);
        switch (direction) {
            case 0:
                // Lines are drawn for i = p .. 8 - p from the tip at y + 4. At p = 0 this is a
                // nine-line fan 9 px tall, and at p = 4 a single horizontal line, so size pulses
                // with brightness. Direction 0 puts the tip on the left.
                for (int i = Math.abs(4 - (frameCounter & 7)); i < 9 - Math.abs(4 - (frameCounter & 7)); i++) {
                    g.drawLine(x, y + 4, x + 10, y + i);
                }
                break;
            case 1:
                for (int i = Math.abs(4 - (frameCounter & 7)); i < 9 - Math.abs(4 - (frameCounter & 7)); i++) {
                    g.drawLine(x, y + i, x + 10, y + 4);
                }
                break;
        }
    }
}
