/*
 * Works through the world menu's tabs in name order on a single new game, with the equip and
 * discard paths ending in a timed message box. bare builds a fresh Player at the hero's level, so
 * the effects of worn items are checked as differences from it. The save test stores slot 1, wipes
 * the bag, the equipment and the tasks, and loads the slot from the main menu. It then compares
 * the loaded state with the arrays kept from before the wipe, and the last two tests use that
 * restored game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The world menu (23): bag, equipment, tasks and save, then loading the save from the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameDriver {

    static Player hero() {
        return GameScene.player;
    }

    /** The stats the hero's next initStats gives before any equipment. */
    static Player bare() {
        // Copies the hero's defenseBonus and then runs initStats at the hero's level, giving the
        // baseline that the equipment assertions add to.
        Player p = new Player(GameCanvas.scene);
        p.defenseBonus = hero().defenseBonus;
        p.initStats(hero().heroLevel);
        return p;
    }

    /** Presses fire on the status panel's n-th tab (0 status, 1 bag, 2 equipment, 3 tasks, 4 save). */
    static void openTab(int n) {
        // Assumes the tab cursor is still on tab 0, since it only counts downward from there.
        assertEquals(23, GameCanvas.currentScreen);
        press(GameCanvas.KEY_DOWN, n);
        press(GameCanvas.KEY_FIRE);
    }

    /** Lets the "you equipped/discarded ..." box (40) time out back to its screen. */
    static void afterMessage(int screen) {
        assertEquals(40, GameCanvas.currentScreen);
        untilScreen(screen, 20);
    }

    @Test
    public void a_loadingAnEmptySlotStartsANewGame() {
        toMainMenu();
        // One step down and 5 open the load list (31); loading an empty slot starts a new game on
        // level 7 with an empty bag.
        press(GameCanvas.KEY_DOWN);
        press(GameCanvas.KEY_5);
        assertEquals(31, GameCanvas.currentScreen);
        for (int i = 0; i < 4; i++) {
            assertEquals("slot " + i + " is empty", 0, GameMenu.saveTimes[i][1]);
        }
        press(GameCanvas.KEY_5);
        untilScreen(7, 100);
        assertEquals(7, GameScene.level);
        assertEquals(0, GameMenu.countItems(GameMenu.inventory));
        // The scripted walk-in and its dialogue come first; menu keys are ignored until they end.
        playIntro();
        // Waits 20 frames after the intro before the right soft key opens the world menu.
        frames(20);
        press(GameCanvas.KEY_SOFT_RIGHT);
        assertEquals(23, GameCanvas.currentScreen);
        openTab(0);
        assertEquals(24, GameCanvas.currentScreen);
        press(GameCanvas.KEY_SOFT_RIGHT);
        assertEquals(23, GameCanvas.currentScreen);
    }

    @Test
    public void b_bagEquipsRaisingAttackSwapsAndDiscardsOne() {
        // Fills rows 0 to 3 with items 18, 19, 24 and 29; adding 29 twice makes the stack that the
        // discard later reduces to 1.
        GameMenu.addStack(0, GameMenu.inventory, (byte) 18, (byte) 0);
        GameMenu.addStack(1, GameMenu.inventory, (byte) 19, (byte) 0);
        GameMenu.addStack(2, GameMenu.inventory, (byte) 24, (byte) 0);
        GameMenu.addStack(3, GameMenu.inventory, (byte) 29, (byte) 0);
        GameMenu.addStack(3, GameMenu.inventory, (byte) 29, (byte) 0);
        openTab(1);
        assertEquals(26, GameCanvas.currentScreen);
        // The bag grid has 4 columns, so 9 steps down and 3 right reach cell 9 * 4 + 3 = 39, and
        // scrolling shows rows 6 to 9.
        press(GameCanvas.KEY_DOWN, 9);
        press(GameCanvas.KEY_RIGHT, 3);
        assertEquals(39, GameMenu.cursors[3]);
        assertEquals("the last 4 of 10 rows show", 6, GameMenu.firstVisibleRow);
        press(GameCanvas.KEY_UP, 9);
        press(GameCanvas.KEY_LEFT, 3);
        assertEquals(0, GameMenu.cursors[3]);
        assertEquals(0, GameMenu.firstVisibleRow);

        Player bare = bare();
        // Fire on cell 0 opens the item panel (29), and fire there equips sword 18, adding 100
        // attack.
        press(GameCanvas.KEY_FIRE);
        assertEquals(29, GameCanvas.currentScreen);
        press(GameCanvas.KEY_FIRE);
        afterMessage(26);
        assertEquals(18, GameMenu.equipped[2][0]);
        assertEquals(bare.atkPower + 100, hero().atkPower);

        // The slot is filled, so the next sword swaps the first back into the bag.
        bare = bare();
        // Sword 19 now sits in cell 0, so two presses of 5 equip it; that adds 200 attack and
        // sends 18 back to the bag.
        press(GameCanvas.KEY_5);
        press(GameCanvas.KEY_5);
        afterMessage(26);
        assertEquals(19, GameMenu.equipped[2][0]);
        assertEquals(18, GameMenu.inventory[0][0]);
        assertEquals(bare.atkPower + 200, hero().atkPower);
        assertEquals("crit comes from the worn sword alone", 4, hero().crit);

        // Moves two cells right to the stack of 29, opens it, and picks the second option, which
        // discards one.
        press(GameCanvas.KEY_RIGHT, 2);
        press(GameCanvas.KEY_FIRE);
        press(GameCanvas.KEY_DOWN);
        press(GameCanvas.KEY_FIRE);
        afterMessage(26);
        assertEquals(29, GameMenu.inventory[2][0]);
        assertEquals(1, GameMenu.inventory[2][2]);
        press(GameCanvas.KEY_SOFT_RIGHT);
        assertEquals(23, GameCanvas.currentScreen);
    }

    @Test
    public void c_equipmentPanelEquipsOnlyTheChosenSlotsKind() {
        openTab(2);
        assertEquals(25, GameCanvas.currentScreen);
        // Three steps down select the armour slot, and the left soft key opens its chooser (27),
        // whose first entry is a sword.
        press(GameCanvas.KEY_DOWN, 3);
        press(GameCanvas.KEY_SOFT_LEFT);
        assertEquals(27, GameCanvas.currentScreen);
        press(GameCanvas.KEY_FIRE);
        assertEquals("a sword does not fit the armour slot", 27, GameCanvas.currentScreen);
        assertEquals(0, GameMenu.equipped[3][2]);

        Player bare = bare();
        // Moving one right reaches armour 24; equipping it adds 100 defence and 110 to maxHp while
        // the sword's 200 attack stays.
        press(GameCanvas.KEY_RIGHT);
        press(GameCanvas.KEY_FIRE);
        afterMessage(25);
        assertEquals(24, GameMenu.equipped[3][0]);
        assertEquals(bare.defPower + 100, hero().defPower);
        assertEquals(bare.atkPower + 200, hero().atkPower);
        assertEquals("the armour's HP raises the maximum", bare.maxHp + 110, hero().maxHp);
        assertTrue(hero().hp <= hero().maxHp);
        press(GameCanvas.KEY_SOFT_RIGHT);
        assertEquals(23, GameCanvas.currentScreen);
    }

    @Test
    public void d_saveThenLoadFromTheMainMenuRestoresBagEquipmentLevelAndTasks() {
        openTab(3);
        assertEquals(35, GameCanvas.currentScreen);
        press(GameCanvas.KEY_SOFT_RIGHT);
        openTab(4);
        assertEquals(30, GameCanvas.currentScreen);
        // Selects slot 1, and sets the level to 3 first so the saved record carries 3.
        press(GameCanvas.KEY_DOWN);
        hero().heroLevel = 3;
        press(GameCanvas.KEY_FIRE);
        assertEquals(3, GameMenu.saveTimes[1][6]);
        assertTrue(GameMenu.saveTimes[1][1] > 0);
        // Clones the time record; the other three variables keep references to the arrays from
        // before the wipe, so they still hold the saved contents.
        byte[] time = GameMenu.saveTimes[1].clone();
        byte[][] bag = GameMenu.inventory;
        byte[][] worn = GameMenu.equipped;
        short[][] tasks = QuestManager.taskData;

        // These soft-key presses back out through the menus to the main menu, where the state is
        // wiped.
        press(GameCanvas.KEY_SOFT_RIGHT);
        press(GameCanvas.KEY_SOFT_RIGHT);
        press(GameCanvas.KEY_SOFT_LEFT);
        press(GameCanvas.KEY_DOWN, 3);
        press(GameCanvas.KEY_5);
        press(GameCanvas.KEY_SOFT_LEFT);
        assertEquals(2, GameCanvas.currentScreen);
        GameMenu.inventory = new byte[40][15];
        GameMenu.equipped = new byte[5][15];
        QuestManager.initTaskTable();
        hero().heroLevel = 1;
        // A baseline at level 3, to compare with the attack after loading.
        Player bare = new Player(GameCanvas.scene);
        bare.initStats(3);

        press(GameCanvas.KEY_DOWN);
        press(GameCanvas.KEY_5);
        assertEquals(31, GameCanvas.currentScreen);
        assertArrayEquals(time, GameMenu.saveTimes[1]);
        // Loading slot 1 sets heroLevel to 3 at once, before the world screen appears.
        press(GameCanvas.KEY_DOWN);
        press(GameCanvas.KEY_5);
        assertEquals(3, hero().heroLevel);
        untilScreen(7, 100);
        assertEquals(7, GameScene.level);
        for (int i = 0; i < bag.length; i++) {
            assertArrayEquals(bag[i], GameMenu.inventory[i]);
        }
        for (int i = 0; i < worn.length; i++) {
            assertArrayEquals(worn[i], GameMenu.equipped[i]);
        }
        for (int i = 0; i < tasks.length; i++) {
            assertArrayEquals(tasks[i], QuestManager.taskData[i]);
        }
        assertEquals(bare.atkPower + 200, hero().atkPower);
    }

    @Test
    public void e_takingOffPutsTheWornItemBackInTheBagOnItsOwnStackOrANewRow() {
        int n = GameMenu.countItems(GameMenu.inventory);
        // Adds a second armour 24 at the first free row, so taking off the worn one merges into
        // that stack.
        GameMenu.addStack(n, GameMenu.inventory, (byte) 24, (byte) 0);
        GameMenu.cursors[2] = 3;
        // addItemToBag takes off the item in the slot chosen by cursors[2]: slot 3 holds the
        // armour and slot 2 the sword.
        GameCanvas.menus.addItemToBag();
        assertEquals(0, GameMenu.equipped[3][2]);
        assertEquals(24, GameMenu.inventory[n][0]);
        assertEquals("the armour joins its like", 2, GameMenu.inventory[n][2]);
        GameMenu.cursors[2] = 2;
        GameCanvas.menus.addItemToBag();
        assertEquals(0, GameMenu.equipped[2][2]);
        assertEquals("the sword takes the next row", 19, GameMenu.inventory[n + 1][0]);
        assertEquals(1, GameMenu.inventory[n + 1][2]);
    }

    @Test
    public void f_theSaveTabShowsSlotsSavedBeforeThisLaunch() {
        // Zeroes the in-memory save records; opening the save tab reloads them, so slot 1 shows
        // level 3 again and slot 2 stays empty.
        GameMenu.saveTimes = new byte[4][7];
        press(GameCanvas.KEY_SOFT_RIGHT);
        openTab(4);
        assertEquals(30, GameCanvas.currentScreen);
        assertTrue(GameMenu.saveTimes[1][1] > 0);
        assertEquals(3, GameMenu.saveTimes[1][6]);
        assertEquals(0, GameMenu.saveTimes[2][1]);
    }
}
