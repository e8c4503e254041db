/*
 * Drives the game through MainCanvas as a phone would, with the Phone helpers giving a canvas on
 * the title or already in a game, pressing keys and running frames, then reads the GameWorld
 * fields that result. Each test makes its own canvas, but MainCanvas.inGame is static and the
 * sound setting is stored, so a test sets what it relies on. As the tests bear out, -1 and -2 step
 * the in-game menu, -3 and -4 are left and right, -6 chooses and -7 backs out or resumes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/** Jobs 8 to 13 of shared/JOBS.md: the game, from the title's Start. */
public class GameTest {

    /**
     * Enemies are kept in the order the level script placed them, so index 0 of level 1 is the
     * kind-1 unit at (10, 30).
     */
    private static Robot enemy(GameWorld game, int i) {
        return (Robot) game.enemies.elementAt(i);
    }

    @Test
    public void startBuildsLevelOneFromItsScript() throws Exception {
        MainCanvas canvas = Phone.title();
        // Start is item 1, where a fresh title's selection stands, so -6 begins a game.
        Phone.press(canvas, -6);
        assertEquals(GameConstants.STATE_GAME, canvas.state);
        assertTrue(MainCanvas.inGame);
        GameWorld game = canvas.game;
        assertTrue(game.display > 0);
        assertEquals(1, game.level);
        // The hero's 78, 180 comes from the script's code-0 line; the other lines add one enemy
        // each, by kind.
        assertEquals(78, game.hero.x);
        assertEquals(180, game.hero.y);
        assertEquals(2, game.enemies.size());
        assertEquals(1, enemy(game, 0).kind);
        assertEquals(2, enemy(game, 1).kind);
        // The world holds still under the banner.
        Phone.press(canvas, Canvas.KEY_NUM0);
        // KEY_NUM0 would spend a charge, but handleKey drops every key but KEY_SELECT under the
        // banner, and init returns early too, so charges stay 3 and enemy 0 keeps its scripted
        // place.
        assertEquals(3, game.charges);
        assertEquals(10, enemy(game, 0).x);
        assertEquals(30, enemy(game, 0).y);
    }

    @Test
    public void heroMovesWhileHeldAndStaysBelowTheHud() throws Exception {
        MainCanvas canvas = Phone.game();
        GameWorld game = canvas.game;
        // Pressed without a release, the key stays held, so every frame until keyReleased moves
        // the hero.
        canvas.keyPressed(-4);
        Phone.frame(canvas);
        // One frame at DEFAULT_SPEED takes x from the scripted 78 to 83.
        assertEquals(83, game.hero.x);
        assertEquals(GameConstants.MODE_MOVE, game.hero.mode);
        Phone.frames(canvas, 30);
        // Thirty more frames reach the right edge, where init clamps x to SCREEN_WIDTH - ICON_SIZE
        // so the whole sprite stays on screen.
        assertEquals(GameConstants.SCREEN_WIDTH - GameConstants.ICON_SIZE, game.hero.x);
        canvas.keyReleased(-4);
        assertEquals(GameConstants.MODE_NONE, game.hero.mode);
        Phone.frame(canvas);
        assertEquals(GameConstants.SCREEN_WIDTH - GameConstants.ICON_SIZE, game.hero.x);

        canvas.keyPressed(-1);
        Phone.frames(canvas, 40);
        canvas.keyReleased(-1);
        // Forty frames up from 180 at 5 pixels a frame would reach -20, so the clamp holds y at
        // ICON_SIZE.
        assertEquals(GameConstants.ICON_SIZE, game.hero.y);
    }

    @Test
    public void shotRemovesTheEnemyItMeetsAndOthersFlyOffTheScreen() throws Exception {
        MainCanvas canvas = Phone.game();
        GameWorld game = canvas.game;
        // Hero and enemy 0 share y = 100, so a shot from the hero's middle flies through enemy 0's
        // rows, while enemy 1 sits well above that line.
        game.hero.x = 20;
        game.hero.y = 100;
        enemy(game, 0).x = 80;
        enemy(game, 0).y = 100;
        enemy(game, 1).x = 150;
        enemy(game, 1).y = 30;
        // handleKey adds a shot at twice DEFAULT_SPEED, 10 pixels a frame, in the hero's facing,
        // which starts as right.
        Phone.press(canvas, Canvas.KEY_NUM5);
        assertEquals(GameConstants.MODE_SHOT, game.hero.mode);
        Phone.frames(canvas, 5);
        // Within five frames the shot meets enemy 0, which also steps toward the hero; the hit
        // removes both, leaving the kind-2 enemy and no shots.
        assertEquals(1, game.enemies.size());
        assertEquals(2, enemy(game, 0).kind);
        assertTrue(game.shots.isEmpty());

        // Facing left, a shot from 7 flies off the left edge.
        Phone.press(canvas, -3);
        // -3 turned the hero to DIR_LEFT, so this shot moves at -10; four frames take it below x =
        // 0, where init drops it, and no enemy is hit.
        Phone.press(canvas, Canvas.KEY_NUM7);
        assertEquals(1, game.shots.size());
        Phone.frames(canvas, 4);
        assertTrue(game.shots.isEmpty());
        assertEquals(1, game.enemies.size());
    }

    @Test
    public void superSkillClearsTheEnemiesUntilNoChargeIsLeft() throws Exception {
        MainCanvas canvas = Phone.game();
        GameWorld game = canvas.game;
        // The skill empties the enemy list in handleKey itself and spends one of the three
        // charges.
        Phone.press(canvas, Canvas.KEY_NUM0);
        assertTrue(game.enemies.isEmpty());
        assertEquals(2, game.charges);
        assertEquals(GameConstants.MODE_SPECIAL, game.hero.mode);

        // A fresh game with charges forced to 0 shows the skill does nothing without a charge:
        // both enemies remain.
        canvas = Phone.game();
        canvas.game.charges = 0;
        Phone.press(canvas, Canvas.KEY_NUM0);
        assertEquals(2, canvas.game.enemies.size());
    }

    @Test
    public void enemiesChaseAndContactCostsALifeUnlessTheHeroJumps() throws Exception {
        MainCanvas canvas = Phone.game();
        GameWorld game = canvas.game;
        Robot worm = enemy(game, 0);
        int distance = Math.abs(worm.x - game.hero.x) + Math.abs(worm.y - game.hero.y);
        Phone.frames(canvas, 10);
        // init moves each enemy DEFAULT_STEP along one random axis toward the hero; from (10, 30)
        // against (78, 180) neither axis can line up in ten frames, so every frame takes one step
        // off the summed distance whatever the choices, and the exact 10 shows DEFAULT_STEP is 1.
        assertEquals(distance - 10, Math.abs(worm.x - game.hero.x) + Math.abs(worm.y - game.hero.y));

        // Ten pixels right on the same row is inside the ICON_SIZE contact box, so only the jump
        // keeps it from costing a life.
        worm.x = game.hero.x + 10;
        worm.y = game.hero.y;
        // KEY_STAR starts an 8-frame jump; while jump is above 0 init skips the contact check.
        Phone.press(canvas, Canvas.KEY_STAR);
        assertEquals(GameConstants.MODE_JUMP, game.hero.mode);
        assertEquals(3, game.lives);
        assertEquals(2, game.enemies.size());
        // init counts jump down before it checks enemies, so on the landing frame the
        // still-touching worm counts: lives 3 to 2, enemies 2 to 1.
        Phone.frames(canvas, 7);
        assertEquals(GameConstants.MODE_NONE, game.hero.mode);
        assertEquals(2, game.lives);
        assertEquals(1, game.enemies.size());
    }

    @Test
    public void losingTheLastLifeEndsTheGameOnTheTitleMenu() throws Exception {
        MainCanvas canvas = Phone.game();
        GameWorld game = canvas.game;
        // With one life and an enemy on the hero's spot, where toward leaves it, the next frame's
        // contact takes lives to 0 and raises WORD_OVER, row 2.
        game.lives = 1;
        enemy(game, 0).x = game.hero.x;
        enemy(game, 0).y = game.hero.y;
        Phone.frame(canvas);
        assertEquals(0, game.lives);
        assertEquals(2, game.word);
        // Twenty frames count the banner down; on the next, with display at 0, getNextState sends
        // MainCanvas to the title with inGame off and item 1 selected.
        Phone.frames(canvas, 21);
        assertEquals(GameConstants.STATE_TITLE, canvas.state);
        assertFalse(MainCanvas.inGame);
        assertEquals(1, canvas.menuIndex);
        // The title's own images are back, and Start begins a new game.
        Phone.press(canvas, -6);
        // A new GameWorld's constructor sets 3 lives again.
        assertEquals(3, canvas.game.lives);
    }

    @Test
    public void clearingALevelLoadsTheNextAndTheLastEndsTheGame() throws Exception {
        MainCanvas canvas = Phone.game();
        GameWorld game = canvas.game;
        // Levels 1 to 3 place 2, 3 and 4 enemies.
        int[] enemies = {2, 3, 4};
        int kinds = 0;
        for (int level = 1; level <= 3; level++) {
            assertEquals(level, game.level);
            assertEquals(enemies[level - 1], game.enemies.size());
            for (int i = 0; i < game.enemies.size(); i++) {
                // Each enemy sets the bit of its kind, so kinds collects the set of kinds met over
                // all levels.
                kinds |= 1 << enemy(game, i).kind;
            }
            // One charge per level clears it at once, using all three charges without any contact.
            Phone.press(canvas, Canvas.KEY_NUM0);
            // The clear banner, then the next level's banner; after lv3 the game-over banner.
            assertEquals(level < 3 ? 1 : 2, game.word);
            // 41 frames: 20 run down the clear banner, the 21st loads the next level and its
            // 20-frame banner, and 20 more run that down; after level 3 the same count ends the
            // game-over banner and returns to the title.
            Phone.frames(canvas, 41);
        }
        // Between them, the scripts place all six enemy kinds; lives and charges carry over.
        assertEquals(0x7E, kinds);
        // 0x7E has bits 1 to 6 and not bit 0, the hero's kind, which no script uses for an enemy.
        assertEquals(0, game.charges);
        assertEquals(3, game.lives);
        assertEquals(GameConstants.STATE_TITLE, canvas.state);
        assertFalse(MainCanvas.inGame);
    }

    @Test
    public void inGameMenuWrapsAndResumesTheSameWorld() throws Exception {
        MainCanvas canvas = Phone.game();
        GameWorld game = canvas.game;
        // The in-game menu shares STATE_TITLE with the title, but inGame stays set and the world
        // is kept.
        Phone.openMenu(canvas);
        assertEquals(GameConstants.STATE_TITLE, canvas.state);
        assertTrue(MainCanvas.inGame);
        // In this menu -1 wraps from item 1 to the last, 4, and -2 wraps back to 1.
        Phone.press(canvas, -1);
        assertEquals(4, canvas.menuIndex);
        Phone.press(canvas, -2);
        assertEquals(1, canvas.menuIndex);
        // Item 1 resumes with the very same GameWorld, not a new one.
        Phone.press(canvas, -6);
        assertEquals(GameConstants.STATE_GAME, canvas.state);
        assertSame(game, canvas.game);

        // Help comes back to the in-game menu, and BACK resumes.
        Phone.openMenu(canvas);
        Phone.press(canvas, -2);
        Phone.press(canvas, -6);
        assertEquals(GameConstants.STATE_HELP, canvas.state);
        // -6 leaves help for the in-game menu, and -7 there goes straight back to the game.
        Phone.press(canvas, -6);
        assertEquals(GameConstants.STATE_TITLE, canvas.state);
        assertTrue(MainCanvas.inGame);
        Phone.press(canvas, -7);
        assertEquals(GameConstants.STATE_GAME, canvas.state);
        assertSame(game, canvas.game);
    }

    @Test
    public void quitAsksAndOnlyYesEndsTheGame() throws Exception {
        MainCanvas canvas = Phone.game();
        Phone.openMenu(canvas);
        Phone.press(canvas, -1);
        // Item 4 opens the quit dialog rather than ending the game.
        Phone.press(canvas, -6);
        assertEquals(GameConstants.STATE_QUIT, canvas.state);
        // -7 backs out of the dialog to the in-game menu.
        Phone.press(canvas, -7);
        assertEquals(GameConstants.STATE_TITLE, canvas.state);
        assertTrue(MainCanvas.inGame);
        Phone.press(canvas, -6);
        // Reopened and answered with -6 at once, the dialog keeps the game.
        Phone.press(canvas, -6);
        assertEquals(GameConstants.STATE_TITLE, canvas.state);
        assertTrue(MainCanvas.inGame);
        Phone.press(canvas, -6);
        // -3 moves the answer to Yes; the -6 after it ends the game and the canvas drops its
        // GameWorld.
        Phone.press(canvas, -3);
        Phone.press(canvas, -6);
        assertEquals(GameConstants.STATE_TITLE, canvas.state);
        assertFalse(MainCanvas.inGame);
        assertNull(canvas.game);
    }

    @Test
    public void musicPlaysInTheGameOnlyWithSoundOn() throws Exception {
        MainCanvas canvas = Phone.game();
        // The stored setting is what an earlier test left.
        canvas.soundOn = true;
        Phone.frame(canvas);
        assertEquals(Player.STARTED, canvas.units[0].player.getState());
        Phone.openMenu(canvas);
        // Opening the menu stops the player, which leaves it PREFETCHED; soundState is then no
        // longer 1, so the next game frame starts it again.
        assertEquals(Player.PREFETCHED, canvas.units[0].player.getState());
        Phone.press(canvas, -6);
        Phone.frame(canvas);
        assertEquals(Player.STARTED, canvas.units[0].player.getState());

        // Sound off from the in-game menu stops it for the game too; on again, it starts again.
        switchSound(canvas);
        assertFalse(canvas.soundOn);
        // Off stops the player, and init plays only with soundOn, so it stays stopped.
        assertEquals(Player.PREFETCHED, canvas.units[0].player.getState());
        switchSound(canvas);
        assertEquals(Player.STARTED, canvas.units[0].player.getState());
    }

    /** Sound toggled on the in-game menu's Sound screen, then back to a frame of the game. */
    private static void switchSound(MainCanvas canvas) {
        // From item 1 two -2 steps reach item 3, Sound; -6 opens it, -1 flips the setting, -6
        // returns to the menu, -7 resumes, and one frame lets init act on the new setting.
        Phone.openMenu(canvas);
        Phone.press(canvas, -2);
        Phone.press(canvas, -2);
        Phone.press(canvas, -6);
        Phone.press(canvas, -1);
        Phone.press(canvas, -6);
        Phone.press(canvas, -7);
        Phone.frame(canvas);
    }
}
