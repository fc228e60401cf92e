/*
 * Plays a new game's intro, then walks level 7's left exit into the world-map picker (screen 32).
 * It then tries the picker's wrap, its lock banner and its return-to-menu confirmation. Finally it
 * unlocks the maps and follows a stage chain between levels 26 and 27. walk holds one key until
 * the hero's x or y is within 6 px of a target, or until the screen leaves 7. assertAt checks the
 * level and the position after each load. The tests run in name order on one game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Stage exits, the bubble wipe and the world-map picker, played on from a new game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitsTest extends GameDriver {

    /** Holds key on the world screen until the hero's coordinate reaches target or the screen changes. */
    static void walk(int key, boolean alongX, int target) {
        // Presses once and keeps the key down for up to 300 frames, then releases it and paints
        // one more frame so the release takes effect.
        key(key, true);
        for (int i = 0; i < 300 && GameCanvas.currentScreen == 7; i++) {
            int at = alongX ? GameScene.player.posX : GameScene.player.posY;
            // Stops within 6 px, so a target of 4 accepts any x from -1 to 9.
            if (Math.abs(at - target) < 6) {
                break;
            }
            frames(1);
        }
        key(key, false);
        frames(1);
    }

    static void assertAt(int level, int x, int y) {
        assertEquals(level, GameScene.level);
        assertEquals(x, GameScene.player.posX);
        assertEquals(y, GameScene.player.posY);
    }

    @Test
    public void a_level7ExitNeedsItsWalkAndFacingThenWipesIntoThePicker() {
        toMainMenu();
        press(GameCanvas.KEY_5);
        untilScreen(7, 60);
        playIntro();
        // The left exit (0, 254) wants a walk (action 0) facing left.
        walk(GameCanvas.KEY_LEFT, true, 4);
        // Walks up and then right near the exit, to show that neither movement triggers it before
        // the real leftward walk.
        walk(GameCanvas.KEY_UP, false, 250);
        walk(GameCanvas.KEY_RIGHT, true, 10);
        assertEquals("walking up or facing right passes over it", 7, GameCanvas.currentScreen);
        assertEquals(10, GameScene.player.posX);
        assertEquals(1, GameScene.player.action);
        // Walking left to x 0 triggers the exit; screen 15 shows first, then the picker opens on
        // map 0.
        walk(GameCanvas.KEY_LEFT, true, 0);
        assertEquals(15, GameCanvas.currentScreen);
        untilScreen(32, 40);
        assertEquals(0, canvas.mapIndex);
    }

    @Test
    public void b_pickerMovesOverEightMapsAndALockedMapRefuses() {
        press(GameCanvas.KEY_LEFT);
        assertEquals("wraps to the last map", 7, canvas.mapIndex);
        // From map 7, pressing 8 and then 6 brings the cursor to map 1.
        press(GameCanvas.KEY_8);
        press(GameCanvas.KEY_6);
        assertEquals(1, canvas.mapIndex);
        press(GameCanvas.KEY_FIRE);
        assertTrue("task 2 has not reached map 1's 8", GameCanvas.actionPending);
        press(GameCanvas.KEY_6);
        // The banner holds for 20 frames while keys are ignored, and clears after 5 more.
        frames(20);
        assertEquals("keys are ignored under the banner", 1, canvas.mapIndex);
        assertTrue(GameCanvas.actionPending);
        frames(5);
        assertFalse("the banner lasts 25 ticks", GameCanvas.actionPending);
        assertEquals(32, GameCanvas.currentScreen);
        // The right soft key opens the confirmation (21), and pressing it again returns to the
        // picker.
        press(GameCanvas.KEY_SOFT_RIGHT);
        assertEquals("return-to-menu confirmation", 21, GameCanvas.currentScreen);
        press(GameCanvas.KEY_SOFT_RIGHT);
        assertEquals(32, GameCanvas.currentScreen);
    }

    @Test
    public void c_unlockedMapLoadsAtItsSpawnAndItsStagesChainThroughExits() {
        // Sets the first eight tasks to 4 so the picker no longer refuses map 1.
        for (int i = 0; i < 8; i++) {
            QuestManager.taskData[i][0] = 4;
        }
        press(GameCanvas.KEY_5);
        assertEquals(1, GameCanvas.currentScreen);
        untilScreen(7, 40);
        assertAt(26, 15, 192);
        // Touching a map enemy starts a battle, which is not what this test is about.
        GameScene.instance.objects = null;
        // Walking to x 609 and then up to y 0 leaves level 26 and loads level 27 at (313, 320);
        // walking down to y 383 brings the hero back to level 26 at (606, 24).
        walk(GameCanvas.KEY_RIGHT, true, 609);
        walk(GameCanvas.KEY_UP, false, 0);
        assertEquals(15, GameCanvas.currentScreen);
        untilScreen(7, 60);
        assertAt(27, 313, 320);
        // Cleared again after the new stage has loaded.
        GameScene.instance.objects = null;
        walk(GameCanvas.KEY_DOWN, false, 383);
        untilScreen(7, 60);
        assertAt(26, 606, 24);
    }

    @Test
    public void d_onceEveryTaskIsDoneNoMapLocksAgain() {
        for (int i = 0; i < QuestManager.taskData.length; i++) {
            QuestManager.taskData[i][0] = 4;
        }
        for (int i = 0; i < GameCanvas.mapUnlockTasks.length; i++) {
            // With every task at 4, the first active task is at or past each map's unlock task.
            assertTrue(GameScene.quests.findFirstActiveTask() >= GameCanvas.mapUnlockTasks[i]);
        }
    }
}
