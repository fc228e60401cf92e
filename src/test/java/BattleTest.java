/*
 * Drives one battle from first contact to victory, then a second battle to defeat, through
 * GameDriver's key and frame helpers. The methods run in name order because each one leaves the
 * hero, the scene and the screen where the next one starts. The first test captures hero and
 * scene, and the later tests read them. lastMapX carries the hero's map x across the battle so the
 * return can be checked. The small probes sum enemy hp, count living enemies and look for a
 * floating-text kind. GameScene.random is seeded so map enemies repeat, and one test briefly swaps
 * in a generator whose no-argument nextInt returns 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One new game on level 26: a battle entered from the map, fought, won, then a second one lost. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest extends GameDriver {
    static Player hero;
    static GameScene scene;
    /**
     * Sampled before each step of walkRightIntoAnEnemy, then overwritten in the first test with
     * the parked x from hero.frame, and finally compared with posX once the hero is back on the
     * map.
     */
    static int lastMapX;

    /**
     * Takes one held-right frame per step while screen 7 shows, for at most 80 steps, and records
     * x before each step so the value from just before contact survives; the walk fails unless it
     * ends on screen 43.
     */
    static void walkRightIntoAnEnemy() {
        for (int i = 0; i < 80 && GameCanvas.currentScreen == 7; i++) {
            lastMapX = hero.posX;
            hold(GameCanvas.KEY_RIGHT, 1);
        }
        assertEquals(43, GameCanvas.currentScreen);
    }

    /**
     * Clamps each enemy's hp at 0 before adding, so hp values of 10 and -4 sum to 10 and overkill
     * never makes the total drop further.
     */
    static int enemyHp() {
        int sum = 0;
        for (int i = 0; i < scene.battleEnemies.length; i++) {
            sum += Math.max(0, scene.battleEnemies[i].hp);
        }
        return sum;
    }

    /**
     * Zero and negative hp both count as dead here.
     */
    static int enemiesAlive() {
        int n = 0;
        for (int i = 0; i < scene.battleEnemies.length; i++) {
            n += scene.battleEnemies[i].hp > 0 ? 1 : 0;
        }
        return n;
    }

    /**
     * Scans the whole queue with |= rather than stopping at the first match; index 3 of each entry
     * holds its kind.
     */
    static boolean shows(int kind) {
        boolean found = false;
        for (int i = 0; i < GameScene.floatingText.size(); i++) {
            found |= ((int[]) GameScene.floatingText.elementAt(i))[3] == kind;
        }
        return found;
    }

    /** Paints until every living enemy stands on the hero's row and none is reeling. */
    static void untilEnemiesLinedUp() {
        // Gives up silently after 60 frames, so a failure shows in the caller's later assertions
        // instead.
        for (int n = 0; n < 60; n++) {
            boolean ready = hero.action == 9;
            for (int i = 0; i < scene.battleEnemies.length; i++) {
                Player e = scene.battleEnemies[i];
                // Because && binds tighter than ||, a dead enemy passes outright, while a living
                // one must be within hero.height of the hero's y, must not be in action 17 and
                // must have no hitCooldown left.
                ready &= e.hp <= 0 || Math.abs(e.posY - hero.posY) <= hero.height && e.action != 17 && e.hitCooldown == 0;
            }
            if (ready) {
                return;
            }
            frames(1);
        }
    }

    @Test
    public void a_touchingAMapEnemyOpensTheBattleAndParksTheMapPlace() {
        toMainMenu();
        // Seeded before the new game starts, so the enemies placed on the map come out the same on
        // every run.
        GameScene.random = new Random(7);
        press(GameCanvas.KEY_5);
        // Overwritten between the menu press and the world screen, so the game that loads is level
        // 26 instead of the default.
        GameScene.level = 26;
        untilScreen(7, 100);
        hero = GameScene.player;
        scene = GameScene.instance;
        assertEquals(1, hero.heroLevel);
        assertEquals("EXP bar divisor", 15, hero.levelUpExp);
        walkRightIntoAnEnemy();
        assertFalse(hero.initialized);
        // On entering, the hero is moved to the battle spot (10, 200); frame keeps his map x
        // within one step (0 to 6 px) past the last sample, and moving keeps the y that the
        // victory test expects back on the map.
        assertEquals(10, hero.posX);
        assertEquals(200, hero.posY);
        assertTrue("map x parked", hero.frame - lastMapX >= 0 && hero.frame - lastMapX <= 6);
        assertEquals(192, hero.moving);
        lastMapX = hero.frame;
        assertTrue(scene.battleEnemies.length > 0);
        assertTrue("tutorial overlay", canvas.showHelp);
        // Two frames bring the hero to action 9; one held frame of right then moves him from 10 to
        // 22.
        frames(2);
        assertEquals(9, hero.action);
        hold(GameCanvas.KEY_RIGHT, 1);
        assertEquals("one 12 px step", 22, hero.posX);
    }

    @Test
    public void ab_anEnemyTouchingTheIdleHeroHurtsHim() {
        Player e = scene.battleEnemies[0];
        int x = e.posX;
        int y = e.posY;
        scene.freezeTimer = 3; // enemies hold still, so none of them attacks
        // Puts the first enemy in state 9, exactly on the hero, so only contact can cause the
        // damage.
        e.setState((byte) 9);
        e.action = 9;
        e.posX = hero.posX;
        e.posY = hero.posY;
        int hp = hero.hp;
        frames(1);
        assertTrue("contact damage", hero.hp < hp);
        assertTrue(shows(10));
        e.posX = x;
        e.posY = y;
        // Waits up to 40 frames for the hero to be idle with no hitCooldown, so the next test's
        // fire press starts a fresh combo.
        for (int i = 0; i < 40 && (hero.action != 9 || hero.hitCooldown > 0); i++) {
            frames(1);
        }
        hero.hp = hero.maxHp;
    }

    @Test
    public void b_fireStartsTheComboFurtherPressesExtendItAndAHitLowersEnemyHp() {
        // Each press of 5 extends the combo: phaseFrame goes 4, 9, 17, and 22 while 5 is still
        // held down.
        press(GameCanvas.KEY_FIRE);
        assertEquals(10, hero.action);
        assertEquals(4, hero.phaseFrame);
        press(GameCanvas.KEY_5);
        assertEquals(9, hero.phaseFrame);
        press(GameCanvas.KEY_5);
        assertEquals(17, hero.phaseFrame);
        key(GameCanvas.KEY_5, true);
        assertEquals(22, hero.phaseFrame);
        key(GameCanvas.KEY_5, false);
        int before = enemyHp();
        // Presses 5 up to 60 times until the summed enemy hp drops, since the combo may miss while
        // the enemies are out of reach.
        for (int i = 0; i < 60 && enemyHp() == before; i++) {
            press(GameCanvas.KEY_5);
        }
        assertTrue(enemyHp() < before);
        assertTrue("damage digits", shows(2));
    }

    @Test
    public void c_key7CastsSkill1WhoseHitOutweighsTheComboAndKey9Heals() {
        untilEnemiesLinedUp();
        // Takes an hp snapshot per enemy, so the damage from the skill can be measured enemy by
        // enemy.
        int[] before = new int[scene.battleEnemies.length];
        for (int i = 0; i < before.length; i++) {
            before[i] = scene.battleEnemies[i].hp;
        }
        press(GameCanvas.KEY_7);
        assertEquals(13, hero.action);
        frames(6);
        boolean hit = false;
        for (int i = 0; i < before.length; i++) {
            if (scene.battleEnemies[i].hp < before[i]) {
                hit = true;
                // atkPower 16 * 3 / 2 less defPower 5 is at least 19; a plain hit deals at most 13.
                assertTrue(before[i] - scene.battleEnemies[i].hp >= 19);
            }
        }
        assertTrue(hit);
        for (int i = 0; i < 20 && hero.action != 9; i++) {
            frames(1);
        }
        // With hp set to 10, key 9 starts action 12, and ten frames later hp is back at maxHp.
        hero.hp = 10;
        press(GameCanvas.KEY_9);
        assertEquals(12, hero.action);
        frames(10);
        assertEquals("skill 2 heals", hero.maxHp, hero.hp);
        // Rebinds key 7 to skill 3 for one press, then restores binding 0 so that later presses of
        // 7 cast skill 1 again.
        GameMenu.keyBindings[0] = 2;
        untilEnemiesLinedUp();
        press(GameCanvas.KEY_7);
        assertEquals("key 7 now casts skill 3", 11, hero.action);
        GameMenu.keyBindings[0] = 0;
    }

    @Test
    public void ca_aSkillStillHitsTheHerosRowPastAnEnemyOnAnotherRow() {
        untilEnemiesLinedUp();
        Player other = scene.battleEnemies[0];
        Player near = scene.battleEnemies[1];
        int y = other.posY;
        // Moves enemy 0 two hero heights off the row, outside the one-height window that
        // untilEnemiesLinedUp accepts, then checks that enemy 1 on the row still takes the hit.
        other.posY = hero.posY + 2 * hero.height;
        scene.freezeTimer = 10; // enemies hold still
        int hp = near.hp;
        press(GameCanvas.KEY_7);
        frames(6);
        assertTrue(near.hp < hp);
        other.posY = y;
        for (int i = 0; i < 20 && hero.action != 9; i++) {
            frames(1);
        }
    }

    @Test
    public void d_aKillGivesExpLevelsUpCountsForTheKillTaskAndDrops() {
        // Puts tasks 8 and 11 in state 2 before the fight; their index-12 counters are later
        // compared with the number of kills.
        QuestManager.taskData[8][0] = 2;
        QuestManager.taskData[11][0] = 2;
        // With levelUpExp at 15 this leaves experience at 11, four short of a level.
        hero.experience = hero.levelUpExp - 4;
        int alive = enemiesAlive();
        Random random = GameScene.random;
        // The drop check below expects one pickup per kill while this generator is in place.
        GameScene.random = new Random() {
            public int nextInt() {
                return 0;
            }
        };
        // Refills hp before every press so the hero cannot die while grinding, with a cap of 80
        // presses.
        for (int i = 0; i < 80 && hero.heroLevel == 1; i++) {
            hero.hp = hero.maxHp;
            press(GameCanvas.KEY_5);
        }
        frames(1);
        GameScene.random = random;
        assertEquals(2, hero.heroLevel);
        assertEquals(100, hero.maxHp);
        assertEquals("status panel values", 27, hero.intelligence);
        assertEquals(27, hero.agility);
        // Level 2 doubles the EXP divisor from 15 to 30.
        assertEquals(30, hero.levelUpExp);
        int killed = alive - enemiesAlive();
        assertEquals(killed, QuestManager.taskData[8][12] + QuestManager.taskData[11][12]);
        assertEquals("a drop per kill here", killed, GameScene.pickups.size());
        int[] drop = (int[]) GameScene.pickups.lastElement();
        // Steps toward the newest drop until the hero is within 12 px of it.
        for (int i = 0; i < 20 && Math.abs(drop[0] - hero.posX) > 12; i++) {
            hold(drop[0] > hero.posX ? GameCanvas.KEY_RIGHT : GameCanvas.KEY_LEFT, 1);
        }
        // Presses 5 only while the hero is idle, otherwise lets frames run, until the drop leaves
        // the pickup list.
        for (int i = 0; i < 10 && GameScene.pickups.contains(drop); i++) {
            if (hero.action == 9) {
                press(GameCanvas.KEY_5);
            } else {
                frames(1);
            }
        }
        assertFalse(GameScene.pickups.contains(drop));
        assertEquals(1, GameMenu.inventory[0][2]);
        assertTrue("获得 text", shows(1));
    }

    @Test
    public void e_theBattleEndsOnceAllEnemiesAreDeadAndTheHeroIsBackOnTheMap() {
        // Alternates combo and skill for up to 300 presses, refilling hp each time, until screen
        // 43 gives way.
        for (int i = 0; i < 300 && GameCanvas.currentScreen == 43; i++) {
            hero.hp = hero.maxHp;
            press(i % 2 == 0 ? GameCanvas.KEY_5 : GameCanvas.KEY_7);
        }
        assertEquals(7, GameCanvas.currentScreen);
        assertTrue(scene.allIdle(scene.battleEnemies));
        assertTrue(hero.initialized);
        // Back on the map, the hero stands at the parked x and at the y 192 that moving held, and
        // the camera is restored from savedCameraX.
        assertEquals(lastMapX, hero.posX);
        assertEquals(192, hero.posY);
        assertEquals(TileMap.savedCameraX, TileMap.cameraX);
    }

    @Test
    public void f_theHeroDiesToTheGameOverScreenAndANewGamePlays() {
        walkRightIntoAnEnemy();
        // With one hp left the hero loses; the game then passes through screens 15, 20 and 2 in
        // that order.
        hero.hp = 1;
        untilScreen(15, 300);
        untilScreen(20, 60);
        untilScreen(2, 20);
        // Puts the MIDlet's repaint delay back to Short.MAX_VALUE, as startMidlet does, before the
        // new game begins.
        GameMIDlet.frameDelay = Short.MAX_VALUE;
        press(GameCanvas.KEY_5);
        untilScreen(7, 100);
        assertTrue(hero.initialized);
        assertEquals(hero.maxHp, hero.hp);
        assertEquals(1, hero.action);
    }

    @Test
    public void g_effect7TakesItsFourOffsetsThenGoes() {
        Vector list = new Vector();
        // Four animation steps move effect 7 from (100, 100) to x 100 - 34 - 16 = 50 and y 100 +
        // 10 + 7 + 6 = 123; a fifth step removes it from the list.
        GameScene.addEffect(100, 100, 7, false, 0, 0, 10, 10, 0, list);
        for (int i = 0; i < 4; i++) {
            GameScene.instance.animateEffects(list);
        }
        assertEquals(100 - 34 - 16, ((int[]) list.elementAt(0))[0]);
        assertEquals(100 + 10 + 7 + 6, ((int[]) list.elementAt(0))[1]);
        GameScene.instance.animateEffects(list);
        assertTrue(list.isEmpty());
    }
}
