/*
 * Follows a new game from the main menu to the level 7 spawn and through the two scripted
 * dialogues. It then hands in a task to its NPC and tries the reward box. Later tests check a
 * wall, a short tap, camera clamping and particles, the pause menu, and a tile list that names one
 * tile twice. The tests run in name order on one game. task(i) reads row i of
 * QuestManager.taskData, where a finished task holds 4 at index 0 and the next active one holds 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest extends GameDriver {

    static short[] task(int i) {
        return QuestManager.taskData[i];
    }

    @Test
    public void a_newGameShowsLevel7WithTheHeroAtHisSpawnAndFullHp() {
        toMainMenu();
        press(GameCanvas.KEY_5);
        // The screens must follow in the order 1, 14, 7, each within a tight frame budget.
        untilScreen(1, 2);
        untilScreen(14, 20);
        untilScreen(7, 20);
        assertEquals(7, GameScene.level);
        assertEquals(15, GameScene.player.posX);
        assertEquals(240, GameScene.player.posY);
        assertEquals(GameScene.player.maxHp, GameScene.player.hp);
        assertTrue(GameScene.player.hp > 0);
    }

    @Test
    public void b_scriptedWalkInsOpenTheirDialogueAndCompleteTasks0And1() {
        for (int task = 0; task < 2; task++) {
            // Each walk-in opens dialogue 10 at dialogRow task + 1, and paging through it marks
            // that task 4.
            untilScreen(10, 200);
            assertEquals(task + 1, GameCanvas.dialogRow);
            talkThrough();
            assertEquals(7, GameCanvas.currentScreen);
            assertEquals(4, task(task)[0]);
        }
        assertEquals(2, GameScene.quests.findFirstActiveTask());
    }

    @Test
    public void c_talkingToTheActiveTasksNpcCompletesItWithItsRewardAndActivatesTheNext() {
        GameScene.player.levelUpExp = 1000; // far from a level-up, so the reward stays in the EXP
        int exp = GameScene.player.experience;
        // This NPC is not the task's own, so it only talks and task 2 stays at 3; the task's NPC
        // is then reached at (123, 115).
        walkTo(731, 123);
        press(GameCanvas.KEY_5);
        assertEquals("another NPC only talks", 4, GameCanvas.dialogRow);
        talkThrough();
        assertEquals(3, task(2)[0]);

        walkTo(123, 115);
        press(GameCanvas.KEY_FIRE);
        assertEquals(10, GameCanvas.currentScreen);
        assertEquals(3, GameCanvas.dialogRow);
        assertEquals(4, task(2)[0]);
        assertEquals(3, task(3)[0]);
        // Handing in queues one floating text, and paging through the dialogue then adds
        // task(2)[18] to the hero's experience.
        assertEquals(1, GameScene.floatingText.size());
        talkThrough();
        assertEquals(7, GameCanvas.currentScreen);
        assertEquals(exp + task(2)[18], GameScene.player.experience);
    }

    @Test
    public void ca_theRewardBoxGrantsTheFinishedTasksOwnItemUnlessTheBagIsFull() {
        int n = GameMenu.countItems(GameMenu.inventory);
        GameScene.addFloatingText(0, 0, (byte) 12, 0, 11, 0); // as updateTasks queues task 11's
        frames(1);
        // The reward for task 11 is its item task(11)[20], placed at the first free bag row with a
        // count of 1.
        assertEquals(task(11)[20], GameMenu.inventory[n][0]);
        assertEquals(1, GameMenu.inventory[n][2]);

        byte[][] bag = GameMenu.inventory;
        // With all 40 rows filled the reward is refused and the count stays 40; the real bag is
        // then restored.
        GameMenu.inventory = new byte[40][15];
        for (int i = 0; i < 40; i++) {
            GameMenu.addStack(i, GameMenu.inventory, (byte) 29, (byte) 0);
        }
        GameScene.addFloatingText(0, 0, (byte) 12, 0, 11, 0);
        frames(1);
        assertEquals(40, GameMenu.countItems(GameMenu.inventory));
        GameMenu.inventory = bag;
        frames(15);
    }

    @Test
    public void d_aWallTileStopsTheWalk() {
        // Holding up for 15 frames from (30, 240) leaves x within 3 of 28 and stops y at 192.
        walkTo(150, 240);
        walkTo(30, 240);
        hold(GameCanvas.KEY_2, 15);
        assertEquals(30 - 2, GameScene.player.posX, 3);
        assertEquals("the wall's lowest row ends at y 192", 192, GameScene.player.posY);
    }

    @Test
    public void da_aTapOfAnArrowWithinOneFrameLeavesTheHeroStanding() {
        // A press and release delivered in the same frame moves nothing, and the hero stays in
        // action 1.
        int x = GameScene.player.posX;
        press(GameCanvas.KEY_RIGHT);
        frames(10);
        assertEquals(x, GameScene.player.posX);
        assertEquals(1, GameScene.player.action);
    }

    @Test
    public void db_pastTheLevelEndTheCameraStaysOnTheMapsLastScreen() {
        TileMap view = GameScene.view;
        // The map width in pixels is the tile count times 24; with 40 tiles, w is 960 and the
        // camera must land between 660 and 720.
        int w = TileMap.mapSize[0] * 24;
        TileMap.cameraX = w - 290;
        view.checkEndReached();
        view.followTarget(w - 200, GameScene.player.posY, false);
        assertTrue(TileMap.cameraX >= w - 300 && TileMap.cameraX <= w - 240);

        // After a jump to x 1000, three particle updates must bring each particle to x 800 or
        // more.
        TileMap.cameraX = 1000;
        view.initParticles();
        for (int i = 0; i < 3; i++) {
            view.updateParticles();
        }
        for (int i = 0; i < TileMap.particleCount; i++) {
            assertTrue("particle in view again", TileMap.particlePos[i][0] >= 1000 - 200);
        }
    }

    @Test
    public void e_pauseMenuLeadsBackToTheGameAndToTheMainMenu() {
        // The left soft key opens the pause menu (3), and 5 resumes; one step up and 5 open the
        // confirmation (21), whose left soft key goes to the main menu.
        press(GameCanvas.KEY_SOFT_LEFT);
        assertEquals(3, GameCanvas.currentScreen);
        press(GameCanvas.KEY_5);
        assertEquals(7, GameCanvas.currentScreen);
        press(GameCanvas.KEY_SOFT_LEFT);
        press(GameCanvas.KEY_UP);
        press(GameCanvas.KEY_5);
        assertEquals(21, GameCanvas.currentScreen);
        press(GameCanvas.KEY_SOFT_LEFT);
        assertEquals(2, GameCanvas.currentScreen);
    }

    @Test
    public void f_aTileNamedTwiceByALevelLoadsIntoBothSlots() {
        // Loads the current level's first tile name twice, and both slots from pageSize upward
        // must end up holding a tile.
        String name = GameScene.view.tileNames[0];
        GameResources.loadMapTiles(new String[] {name, name}, 1);
        assertNotNull(GameResources.getTile(GameResources.pageSize));
        assertNotNull(GameResources.getTile(GameResources.pageSize + 1));
    }
}
