import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game itself: the hero, the enemies and the shots of one level, the lives and super-skill
 * charges of the game, and the banners between levels. MainCanvas steps it once a frame with
 * init() and hands it the keys while in STATE_GAME.
 */
public class GameWorld {

    /** Frames a banner stays up, about 2 s at 100 ms per frame */
    private static final int BANNER_FRAMES = 20;
    /** Rows of the word image: level start, level clear, game over */
    private static final int WORD_START = 0;
    private static final int WORD_CLEAR = 1;
    private static final int WORD_OVER  = 2;
    /** Frames a jump lasts from take-off to landing */
    private static final int JUMP_FRAMES = 8;

    private MainCanvas canvas;

    /** Frames left of the banner; the world holds still while it is above 0 */
    public int display;
    /** Row of the word image the banner shows, and so what follows it */
    int word;

    /** Current level, 1-based */
    int level;
    int lives;
    /** Super-skill charges left */
    int charges;

    Robot hero;
    /** Frames left of the hero's jump; 0 on the ground */
    private int jump;
    Vector enemies = new Vector();
    /** Each shot is {x, y, pixels per frame} */
    Vector shots = new Vector();

    /** Set by the left soft key; getNextState answers it with the in-game menu */
    private boolean menuAsked;

    public GameWorld(MainCanvas canvas) {
        this.canvas = canvas;
        lives = 3;
        charges = 3;
        hero = new Robot(0);
        loadLevel(GameConstants.DEFAULT_LEVEL);
    }

    /**
     * Place the units of level n from its script and show the level's banner. Each line of the
     * script is a unit code from UNIT_CODES and its x and y; code 0 is the hero's start.
     */
    private void loadLevel(int n) {
        release();
        level = n;
        jump = 0;
        hero.reset();
        InputStream in = getClass().getResourceAsStream("/" + GameConstants.LEVEL_NAMES[n - 1]);
        int[] values = new int[3];
        int count = 0;
        int number = -1;
        try {
            // Numbers are read digit by digit; anything else, the end included, ends one.
            for (int c = in.read(); ; c = in.read()) {
                if (c >= '0' && c <= '9') {
                    number = (number < 0 ? 0 : number * 10) + c - '0';
                    continue;
                }
                if (number >= 0) {
                    values[count++] = number;
                    number = -1;
                    if (count == 3) {
                        place(values[0], values[1], values[2]);
                        count = 0;
                    }
                }
                if (c < 0) {
                    break;
                }
            }
            in.close();
        } catch (IOException e) {
            // The scripts ship with the game; what was read before the fault is played.
        }
        word = WORD_START;
        display = BANNER_FRAMES;
    }

    private void place(int code, int x, int y) {
        Robot unit = hero;
        if (code != 0) {
            int kind = 0;
            while (GameConstants.UNIT_CODES[kind] != code) {
                kind++;
            }
            unit = new Robot(kind);
            enemies.addElement(unit);
        }
        unit.x = x;
        unit.y = y;
    }

    /**
     * One frame of the world. Synchronized with the key and paint handlers, which run on the
     * display's thread while this runs on the loop's.
     */
    public synchronized void init() {
        // soundState 1 means playing; titleTick and the sound screen stop it.
        if (canvas.soundOn && canvas.soundState != 1) {
            canvas.units[0].play();
            canvas.soundState = 1;
        }

        if (display > 0) {
            display--;
            return;
        }
        // The banner has run out (or the menu cleared it): a cleared level gives way to the next,
        // and a game that is over waits for getNextState.
        if (word == WORD_CLEAR) {
            loadLevel(level + 1);
            return;
        }
        if (word == WORD_OVER) {
            return;
        }

        if (canvas.keyHeld) {
            switch (MainCanvas.keyAction) {
                case GameConstants.KEY_UP:
                    hero.y -= GameConstants.DEFAULT_SPEED;
                    break;
                case GameConstants.KEY_DOWN:
                    hero.y += GameConstants.DEFAULT_SPEED;
                    break;
                case GameConstants.KEY_LEFT:
                    hero.x -= GameConstants.DEFAULT_SPEED;
                    break;
                case GameConstants.KEY_RIGHT:
                    hero.x += GameConstants.DEFAULT_SPEED;
                    break;
            }
            // The top row belongs to the HUD.
            hero.x = Math.max(0, Math.min(hero.x, GameConstants.SCREEN_WIDTH - GameConstants.ICON_SIZE));
            hero.y = Math.max(GameConstants.ICON_SIZE, Math.min(hero.y, GameConstants.SCREEN_HEIGHT - GameConstants.ICON_SIZE));
        }
        if (jump > 0) {
            jump--;
            if (jump == 0) {
                hero.mode = GameConstants.MODE_NONE;
            }
        }

        for (int i = shots.size() - 1; i >= 0; i--) {
            int[] shot = (int[]) shots.elementAt(i);
            shot[0] += shot[2];
            if (shot[0] < 0 || shot[0] >= GameConstants.SCREEN_WIDTH) {
                shots.removeElementAt(i);
                continue;
            }
            for (int j = enemies.size() - 1; j >= 0; j--) {
                Robot enemy = (Robot) enemies.elementAt(j);
                if (shot[0] >= enemy.x && shot[0] < enemy.x + GameConstants.ICON_SIZE
                        && shot[1] >= enemy.y && shot[1] < enemy.y + GameConstants.ICON_SIZE) {
                    enemies.removeElementAt(j);
                    shots.removeElementAt(i);
                    break;
                }
            }
        }

        for (int j = enemies.size() - 1; j >= 0; j--) {
            Robot enemy = (Robot) enemies.elementAt(j);
            if (MainCanvas.random.nextInt(2) == 0) {
                enemy.x = toward(enemy.x, hero.x);
            } else {
                enemy.y = toward(enemy.y, hero.y);
            }
            // A jump carries the hero over an enemy.
            if (jump == 0 && Math.abs(enemy.x - hero.x) < GameConstants.ICON_SIZE
                    && Math.abs(enemy.y - hero.y) < GameConstants.ICON_SIZE) {
                enemies.removeElementAt(j);
                lives--;
            }
        }

        if (lives <= 0 || (enemies.isEmpty() && level == GameConstants.LEVEL_NAMES.length)) {
            word = WORD_OVER;
            display = BANNER_FRAMES;
        } else if (enemies.isEmpty()) {
            word = WORD_CLEAR;
            display = BANNER_FRAMES;
        }
    }

    /** One DEFAULT_STEP from from toward to. */
    private static int toward(int from, int to) {
        if (from < to) {
            return from + GameConstants.DEFAULT_STEP;
        }
        if (from > to) {
            return from - GameConstants.DEFAULT_STEP;
        }
        return from;
    }

    /** Height of the hero above the ground: rises, then falls back, over the jump. */
    private int lift() {
        return jump * (JUMP_FRAMES - jump);
    }

    /**
     * The next state for MainCanvas: -1 while playing, STATE_TITLE for the in-game menu, or for
     * the title menu once the game is over and its banner has run out.
     */
    public int getNextState() {
        if (menuAsked) {
            menuAsked = false;
            canvas.menuIndex = 1;
            return GameConstants.STATE_TITLE;
        }
        if (word == WORD_OVER && display == 0) {
            // As after Yes in the quit dialog.
            canvas.units[0].reset();
            MainCanvas.inGame = false;
            canvas.menuIndex = 1;
            return GameConstants.STATE_TITLE;
        }
        return -1;
    }

    /**
     * Act on a key press; keyAction holds its KEY_* code.
     */
    public synchronized void handleKey() {
        // The world holds still under a banner; only the menu can be opened.
        if (display > 0 && MainCanvas.keyAction != GameConstants.KEY_SELECT) {
            return;
        }
        switch (MainCanvas.keyAction) {
            case GameConstants.KEY_LEFT:
                hero.dir = GameConstants.DIR_LEFT;
                hero.mode = GameConstants.MODE_MOVE;
                break;
            case GameConstants.KEY_RIGHT:
                hero.dir = GameConstants.DIR_RIGHT;
                hero.mode = GameConstants.MODE_MOVE;
                break;
            case GameConstants.KEY_UP:
            case GameConstants.KEY_DOWN:
                hero.mode = GameConstants.MODE_MOVE;
                break;
            case GameConstants.KEY_STAR:
                if (jump == 0) {
                    jump = JUMP_FRAMES;
                    hero.mode = GameConstants.MODE_JUMP;
                }
                break;
            case GameConstants.KEY_OPTION:
            case GameConstants.KEY_MENU:
                // Shots leave from the hero's middle in the way it faces, twice its speed.
                shots.addElement(new int[] {
                        hero.x + GameConstants.ICON_SIZE / 2,
                        hero.y + GameConstants.ICON_SIZE / 2 - lift(),
                        hero.dir == GameConstants.DIR_LEFT ? -2 * GameConstants.DEFAULT_SPEED : 2 * GameConstants.DEFAULT_SPEED
                });
                hero.mode = GameConstants.MODE_SHOT;
                break;
            case GameConstants.KEY_ZERO:
                // 0 is also keyAction's cleared value, but handleKey only runs on a press.
                if (charges > 0) {
                    charges--;
                    enemies.removeAllElements();
                    hero.mode = GameConstants.MODE_SPECIAL;
                }
                break;
            case GameConstants.KEY_SELECT:
                menuAsked = true;
                break;
        }
    }

    /**
     * Act on a key release: letting go of a direction stops the hero.
     */
    public void handleKeyRelease() {
        switch (MainCanvas.keyAction) {
            case GameConstants.KEY_UP:
            case GameConstants.KEY_DOWN:
            case GameConstants.KEY_LEFT:
            case GameConstants.KEY_RIGHT:
                hero.mode = GameConstants.MODE_NONE;
                break;
        }
    }

    /**
     * Draw the play field, the units and the shots. The in-game menu is drawn over this.
     */
    public synchronized void paintBackground(Graphics g) {
        g.setClip(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
        g.setColor(0x000000);
        g.fillRect(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.ICON_SIZE);
        g.setColor(0x406040);
        g.fillRect(0, GameConstants.ICON_SIZE, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT - GameConstants.ICON_SIZE);
        for (int i = 0; i < enemies.size(); i++) {
            Robot enemy = (Robot) enemies.elementAt(i);
            g.drawImage(canvas.loader.loadImage(GameConstants.SPRITE_NAMES[enemy.kind]), enemy.x, enemy.y, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(canvas.loader.loadImage(GameConstants.SPRITE_NAMES[hero.kind]), hero.x, hero.y - lift(), Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFF00);
        for (int i = 0; i < shots.size(); i++) {
            int[] shot = (int[]) shots.elementAt(i);
            g.fillRect(shot[0] - 2, shot[1] - 1, 4, 2);
        }
    }

    /**
     * Draw the world, the HUD (lives from the left, charges from the right) and the banner.
     */
    public void paintWorld(Graphics g) {
        paintBackground(g);
        for (int i = 0; i < lives; i++) {
            drawIcon(g, 0, i * GameConstants.ICON_SPACING);
        }
        for (int i = 0; i < charges; i++) {
            drawIcon(g, 1, GameConstants.SCREEN_WIDTH - GameConstants.ICON_SIZE - i * GameConstants.ICON_SPACING);
        }
        if (display > 0) {
            // The word image is a strip of three rows; a clip one row tall shows row word.
            int height = canvas.wordImage.getHeight() / 3;
            int y = GameConstants.SCREEN_HEIGHT - height >> 1;
            g.setClip(0, y, GameConstants.SCREEN_WIDTH, height);
            g.drawImage(canvas.wordImage, GameConstants.SCREEN_WIDTH - canvas.wordImage.getWidth() >> 1, y - word * height, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, GameConstants.SCREEN_WIDTH, GameConstants.SCREEN_HEIGHT);
    }

    /** Draw icon 0 (a life) or 1 (a charge) of the etc image at x in the HUD row. */
    private void drawIcon(Graphics g, int icon, int x) {
        g.setClip(x, 0, GameConstants.ICON_SIZE, GameConstants.ICON_SIZE);
        g.drawImage(canvas.etcImage, x - icon * GameConstants.ICON_SIZE, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Release and drop the level's units and shots.
     */
    public void release() {
        for (int i = 0; i < enemies.size(); i++) {
            ((Robot) enemies.elementAt(i)).release();
        }
        enemies.removeAllElements();
        shots.removeAllElements();
    }
}
