/*
 * Runs one play area: it holds per-level spawn and exit tables, builds the map objects, sub-scene
 * enemies and trigger sprites from them, and steps, collides and queues drawing every frame. The
 * player switches between two modes on player.initialized. On the map, touching an object calls
 * updateTriggers, which parks the player and camera, loads a random enemy table into battleEnemies
 * and changes screen. In the sub-scene, contact, hazard and effect checks run until no enemy has
 * hp left, and after 31 more passes startRetreat restores the map. update moves things and paint
 * draws, and paint also runs collisions, floating text, scripted moves and quest checks; effects,
 * hazards, pickups and floating text are static vectors of int arrays whose column layouts are set
 * by addEffect, addPickup and addFloatingText.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The constructor assigns the static view, player, quests, stageBuilder, moveController and
 * instance fields, so each new GameScene replaces the ones every static helper and other instance
 * reads.
 */
public final class GameScene {

    static GameCanvas gameCanvas;
    /**
     * Created as 240 by 320 in the constructor; its cameraX and cameraY are the offsets used for
     * culling effects, placing the HUD and dialog boxes, and spawning particles.
     */
    static TileMap view;
    int timeLeft = 999;
    static int level = 0;
    static byte mode = 0;
    /**
     * Shared source for chance, randomIndex, randomRange, shuffleArray and the particle kinds;
     * each draw uses nextInt() >>> 1 or Math.abs so the value fed to % is handled as non-negative.
     */
    static Random random = new Random();
    static Player player;
    /**
     * battleEnemies is filled by loadEnemies and is what the sub-scene updates, draws and collides
     * against; objects is filled by loadScene and is drawn and touched only while
     * player.initialized is true.
     */
    Player[] battleEnemies, objects;
    /**
     * Entries come from addEffect; animateEffects moves them from update, updateEffectsAnimation
     * culls and draws them from paint on screen 7, and checkEffectOverlap tests them against the
     * player using columns 6 and 7 as the box size.
     */
    static Vector effects;
    /**
     * Entries come from addPickup as {x, y, itemId, count, 0, 0}; drawPickups shows them and
     * collectPending removes one per call when the player overlaps it and the inventory has room.
     */
    static Vector pickups;
    /**
     * Uses the same nine-column layout as effects; applyHazardDamage tests each entry's box
     * against every living sub-scene enemy.
     */
    static Vector hazards;
    /**
     * Non-null only while loadScene runs: it is built by the level switch, turned into objects,
     * then set back to null.
     */
    short[][] objectSpawns;
    static short pendingShort = 0;
    /**
     * Like objectSpawns, this table exists only inside loadEnemies and is dropped once
     * battleEnemies is built.
     */
    short[][] enemySpawns;
    /**
     * While above zero, update skips enemies, objects and effects and paint clears the screen
     * instead of drawing the full view; update counts it down by one, checkParticleFall sets it to
     * 2, and entering SCENE_PLAY resets it to 0.
     */
    int freezeTimer;
    final byte startX = 0;
    final byte startY = 1;
    static int[][] bounds = new int[][]{
        {100, 200}, {199, 299}
    };
    /**
     * Set to the last constructed GameScene before any helper is built, so it already refers to
     * this object while their constructors run.
     */
    static GameScene instance;
    byte lives;
    static QuestManager quests;
    static MoveController moveController;
    static StageBuilder stageBuilder;
    boolean paused = false;

    /**
     * Scene ids handled by setScene's switch; onSceneChanged returns for every id.
     */
    public static final byte SCENE_TITLE = 0;
    public static final byte SCENE_MENU = 1;
    public static final byte SCENE_PLAY = 2;
    public static final byte SCENE_STORY = 3;
    public static final byte SCENE_OPTIONS = 4;
    public static final byte SCENE_SHOP = 5;
    public static final byte SCENE_LEVEL_SELECT = 6;
    public static final byte SCENE_RESULT = 7;
    public static final byte SCENE_OVER = 8;
    public static final byte SCENE_HELP = 9;
    public static final byte SCENE_CREDITS = 10;
    public static final byte SCENE_EXTRA = 11;
    public static final byte SCENE_BONUS = 12;
    /**
     * Written by checkExits from column 4 of the matched exit row just before the screen switches
     * to 15; -1 appears in several rows.
     */
    int exitIndex;
    /**
     * Exit table for the current level, one 10-column row per exit, rebuilt by loadScene; null
     * means checkExits and drawExitSprites do nothing.
     */
    short[][] itemData;
    int score;
    byte combo;
    /**
     * Each entry is {x, y, age, kind, slot, quantity, color} as built by addFloatingText;
     * drawFloatingText ages entries and removes each at its kind's limit, and startRetreat and
     * setScene's options case empty the vector.
     */
    public static Vector floatingText = new Vector();
    /**
     * stepCount and enemiesCleared time the return from the sub-scene; startRetreat resets both.
     */
    byte stepCount = 0;
    boolean enemiesCleared = false;
    static byte sceneTimer = 0;

    public static final byte TILE_GROUND = 3;
    public static final byte TILE_WALL = 4;
    public static final byte TILE_SPIKE = 6;
    public static final byte TILE_WATER = 7;
    public static final byte TILE_LADDER = 8;
    public static final byte TILE_ROPE = 10;
    public static final byte ITEM_COIN = 53;
    public static final byte ITEM_GEM = 54;
    public static final byte ITEM_KEY = 55;
    public static final byte ITEM_HEART = 56;
    public static final byte ITEM_STAR = 57;
    public static final byte ITEM_BOMB = 58;
    public static final byte ITEM_SHIELD = 59;
    public static final byte ENEMY_WALKER = 0;
    public static final byte ENEMY_FLYER = 1;
    public static final byte ENEMY_JUMPER = 2;
    public static final byte ENEMY_SHOOTER = 3;
    public static final byte ENEMY_CRAWLER = 4;
    public static final byte ENEMY_SPIKER = 5;
    public static final byte ENEMY_BOSS_A = 6;
    public static final byte ENEMY_BOSS_B = 7;
    public static final byte ENEMY_GHOST = 8;
    public static final byte ENEMY_SWARM = 9;
    public static final byte ENEMY_TURRET = 10;
    public static final byte ENEMY_BOUNCER = 11;
    public static final byte ENEMY_SPINNER = 12;
    public static final byte ENEMY_DIVER = 13;
    public static final byte ENEMY_ROLLER = 14;
    public static final byte ENEMY_MINION = 15;
    public static final byte NO_ENEMY = 35;
    /**
     * One sprite per triggerSpawns row, built by loadScene; it is read only while triggerSpawns is
     * non-null, since a level without triggers leaves the previous array in place.
     */
    AnimatedSprite[] triggers;
    /**
     * Rows handed whole to AnimatedSprite; only levels 4, 6, 7, 15 and 31 define any, and
     * loadScene nulls it before loadTriggers runs.
     */
    short[][] triggerSpawns;
    /**
     * Counts paint calls; it is static, so it keeps counting across GameScene instances.
     */
    static int frameCount = 0;

    /**
     * Returns the first n entries of a random permutation of arr and permutes arr in place: step i
     * swaps arr[i] with a random arr[index], index in i to arr.length - 1, and copies the new
     * arr[i] into the result. For arr {5, 6, 7} and n 2, drawing index 2 then 1 gives arr {7, 6,
     * 5} and result {7, 6}. n must not exceed arr.length.
     */
    public static int[] shuffleArray(int n, int[] arr) {
        int[] res = new int[n];
        for (int i = 0; i < n; i++) {
            // randomRange excludes its upper bound, so index runs from i to arr.length - 1, and
            // for the last position it can only be i itself.
            int index = randomRange(i, arr.length);
            res[i] = arr[i];
            arr[i] = arr[index];
            arr[index] = res[i];
            // res[i] first held the old arr[i] as swap space; this final copy replaces it with the
            // value that now sits at position i.
            res[i] = arr[i];
        }
        return res;
    }

    /**
     * Runs the setup needed for a scene id; ids without a case, SCENE_TITLE, SCENE_MENU and
     * SCENE_STORY among them, do nothing.
     */
    public void setScene(int scene) {
        switch (scene) {
            case SCENE_PLAY:
                // Play starts unfrozen and unshaken: both timers are zeroed here, so a freeze or
                // shake left from a previous scene does not carry over.
                AnimationData.loadAllResources();
                freezeTimer = 0;
                shakeTimer = 0;
                break;
            case SCENE_OPTIONS:
                // loadScene runs before GameResources.clearAllImages, and image 17 is requested after
                // it. Effects, hazards and pickups get fresh vectors, dropping entries from the
                // previous level.
                stageBuilder.update(level);
                loadScene(level);
                paused = false;
                floatingText.removeAllElements();
                GameResources.clearAllImages();
                effects = new Vector();
                hazards = new Vector();
                pickups = new Vector();
                GameResources.getImage(17);
                break;
            case SCENE_SHOP:
                // Builds the stage for the current level; level itself is not changed by any case
                // here.
                stageBuilder.buildStage(level);
                break;
            case SCENE_LEVEL_SELECT:
                // Player setup for the stage is tied to the current level value, so level must be
                // set before this scene is chosen.
                player.initForStage(level);
                break;
            case SCENE_RESULT:
                // Clearing dead is the only effect of this scene id.
                player.dead = false;
                break;
            case SCENE_OVER:
                // Reloads the tile map for the current level into view.
                view.loadLevel(level);
                break;
            case SCENE_HELP:
                // 16 is also the number drawHud passes to every Renderer call it makes.
                GameResources.getImage(16);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the view first and then the player and helpers; gameCanvas is copied from
     * GameCanvas.instance, so the canvas must exist before a GameScene is created.
     */
    public GameScene() {
        instance = this;
        gameCanvas = GameCanvas.instance;
        // 240 by 320 matches the extents used elsewhere here: the 240 and 320 in effect culling,
        // the particle screenWidth and screenHeight, and the dialog boxes drawn 20 pixels above
        // cameraY + 320.
        view = new TileMap(240, 320, this);
        player = new Player(this);
        quests = new QuestManager(this);
        stageBuilder = new StageBuilder(this);
        moveController = new MoveController(this);
    }

    /**
     * Every scene id falls to default, so nothing happens on a scene change.
     */
    public void onSceneChanged(int scene) {
        switch (scene) {
            default:
                return;
        }
    }

    public void onIdle() {
    }

    /**
     * Sets triggerSpawns for levels that have trigger sprites and leaves it untouched otherwise;
     * loadScene has already nulled it, so other levels end with none. The first column of every
     * row is 0 to 13, the range hasTrigger maps to startEvent ids.
     */
    private void loadTriggers(int currentLevel) {
        switch (currentLevel) {
            case 4:
                triggerSpawns = new short[][]{
                    {6, 384, 168}
                };
                break;
            case 6:
                triggerSpawns = new short[][]{
                    {13, 696, 192}
                };
                break;
            case 7:
                triggerSpawns = new short[][]{
                    {12, 308, 151}, {12, 450, 151}, {12, 44, 315}, {5, 286, 316},
                    {0, 123, 115}, {1, 552, 118}, {2, 731, 123}, {3, 551, 312},
                    {4, 727, 310}, {11, 385, 121}
                };
                break;
            case 15:
                triggerSpawns = new short[][]{
                    {10, 552, 192}
                };
                break;
            case 31:
                triggerSpawns = new short[][]{
                    {7, 612, 145}, {7, 1387, 183}, {7, 1541, 185}, {7, 51, 315},
                    {7, 308, 316}, {7, 725, 314}, {7, 1250, 312}, {0, 801, 141},
                    {1, 340, 115}, {2, 110, 114}, {3, 1208, 168}, {4, 1036, 239},
                    {8, 1470, 165}
                };
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the level's map content: it nulls the objects, spawn, exit and trigger tables,
     * fills triggers and then the object and exit tables for currentLevel, and builds sprites and
     * Player objects from them. A level without a case ends with no objects and no exits, and
     * levels 6, 7 and 31 define exits but no objects.
     */
    public void loadScene(int currentLevel) {
        // Cleared first so a level that sets only some tables cannot inherit the rest from the
        // previous level.
        objects = null;
        objectSpawns = null;
        itemData = null;
        triggerSpawns = null;

        loadTriggers(currentLevel);

        switch (currentLevel) {
            // Every object row in every level ends in 4, 0, 1, so only the map position differs;
            // the sub-scene enemy rows in loadEnemies use the same five-column form with heroLevel
            // last.
            case 0:
                objectSpawns = new short[][]{
                    {123, 223, 4, 0, 1},
                    {201, 223, 4, 0, 1},
                    {315, 223, 4, 0, 1},
                    {381, 271, 4, 0, 1},
                    {465, 271, 4, 0, 1},
                    {555, 271, 4, 0, 1},
                    {579, 115, 4, 0, 1},
                    {705, 115, 4, 0, 1},
                    {795, 115, 4, 0, 1},
                    {891, 115, 4, 0, 1},
                    {969, 115, 4, 0, 1},
                    {969, 187, 4, 0, 1},
                    {969, 289, 4, 0, 1},
                    {1089, 289, 4, 0, 1},
                    {1155, 247, 4, 0, 1},
                    {1251, 247, 4, 0, 1},
                    {1395, 247, 4, 0, 1},
                    {1479, 247, 4, 0, 1},
                    {1617, 247, 4, 0, 1},
                    {1701, 199, 4, 0, 1},
                    {1701, 103, 4, 0, 1},
                    {1611, 61, 4, 0, 1},
                    {1803, 61, 4, 0, 1},
                    {1917, 61, 4, 0, 1},
                    {2031, 61, 4, 0, 1},
                    {2031, 169, 4, 0, 1},
                    {2031, 277, 4, 0, 1}
                };
                // Exit rows come in matching pairs across levels. Here the second row is a box at
                // (2136, 72) that needs player.action 0 and, since column 9 is 0, the player
                // facing right; it sets exitIndex 1 and moves the player to (10, 68). Level 1's
                // first row is a box at (0, 68) facing left that sets exitIndex 0 and returns the
                // player to (2136, 72).
                itemData = new short[][]{
                    {0, 237, 24, 24, -1, 384, 24, 0, 0, 1},
                    {2136, 72, 24, 24, 1, 10, 68, 0, 1, 0}
                };
                break;
            case 1:
                objectSpawns = new short[][]{
                    {136, 75, 4, 0, 1},
                    {214, 75, 4, 0, 1},
                    {274, 75, 4, 0, 1},
                    {220, 117, 4, 0, 1},
                    {220, 177, 4, 0, 1},
                    {220, 243, 4, 0, 1},
                    {208, 285, 4, 0, 1},
                    {370, 69, 4, 0, 1},
                    {508, 69, 4, 0, 1},
                    {508, 135, 4, 0, 1},
                    {508, 213, 4, 0, 1},
                    {508, 285, 4, 0, 1},
                    {574, 63, 4, 0, 1},
                    {676, 63, 4, 0, 1},
                    {748, 63, 4, 0, 1},
                    {856, 63, 4, 0, 1},
                    {856, 201, 4, 0, 1},
                    {856, 255, 4, 0, 1},
                    {964, 255, 4, 0, 1},
                    {1060, 255, 4, 0, 1},
                    {1174, 255, 4, 0, 1},
                    {1240, 255, 4, 0, 1},
                    {1246, 195, 4, 0, 1},
                    {1246, 117, 4, 0, 1},
                    {1312, 63, 4, 0, 1},
                    {1378, 63, 4, 0, 1},
                    {1456, 63, 4, 0, 1},
                    {1528, 63, 4, 0, 1},
                    {1612, 63, 4, 0, 1},
                    {1340, 228, 4, 0, 1},
                    {1442, 228, 4, 0, 1},
                    {1532, 228, 4, 0, 1},
                    {1628, 228, 4, 0, 1}
                };
                // The second row needs player.action 3 and sets exitIndex 2, placing the player at
                // (162, 24); level 2's first row is the reverse, a box at (162, 24) needing action
                // 2 that sets exitIndex 1 and places the player at (498, 336).
                itemData = new short[][]{
                    {0, 68, 24, 24, 0, 2136, 72, 0, 0, 1},
                    {498, 336, 24, 24, 2, 162, 24, 3, 2, 0},
                    {1680, 238, 24, 24, 3, 10, 240, 0, 1, 0}
                };
                break;
            case 2:
                objectSpawns = new short[][]{
                    {162, 139, 4, 0, 1},
                    {162, 217, 4, 0, 1},
                    {162, 277, 4, 0, 1},
                    {246, 277, 4, 0, 1},
                    {342, 277, 4, 0, 1},
                    {438, 277, 4, 0, 1},
                    {528, 277, 4, 0, 1},
                    {594, 277, 4, 0, 1},
                    {684, 277, 4, 0, 1},
                    {768, 277, 4, 0, 1},
                    {768, 175, 4, 0, 1},
                    {852, 277, 4, 0, 1},
                    {924, 277, 4, 0, 1},
                    {990, 229, 4, 0, 1},
                    {1062, 229, 4, 0, 1},
                    {1146, 229, 4, 0, 1},
                    {1266, 229, 4, 0, 1},
                    {1266, 151, 4, 0, 1},
                    {1266, 55, 4, 0, 1},
                    {1170, 55, 4, 0, 1},
                    {1086, 55, 4, 0, 1},
                    {1002, 55, 4, 0, 1},
                    {888, 55, 4, 0, 1},
                    {1374, 253, 4, 0, 1},
                    {1488, 253, 4, 0, 1},
                    {1578, 253, 4, 0, 1},
                    {1536, 157, 4, 0, 1},
                    {1620, 157, 4, 0, 1},
                    {1728, 157, 4, 0, 1},
                    {1842, 157, 4, 0, 1},
                    {1968, 157, 4, 0, 1},
                    {2040, 133, 4, 0, 1},
                    {2010, 253, 4, 0, 1},
                    {2088, 187, 4, 0, 1}
                };
                itemData = new short[][]{
                    {162, 24, 24, 24, 1, 498, 336, 2, 3, 0},
                    {2160, 183, 24, 24, -1, 0, 0, 0, 1, 0}
                };
                break;
            case 3:
                objectSpawns = new short[][]{
                    {160, 229, 4, 0, 1},
                    {256, 229, 4, 0, 1},
                    {358, 229, 4, 0, 1},
                    {442, 229, 4, 0, 1},
                    {496, 277, 4, 0, 1},
                    {646, 277, 4, 0, 1},
                    {562, 169, 4, 0, 1},
                    {658, 169, 4, 0, 1},
                    {742, 169, 4, 0, 1},
                    {814, 169, 4, 0, 1},
                    {886, 198, 4, 0, 1},
                    {796, 282, 4, 0, 1},
                    {928, 282, 4, 0, 1},
                    {898, 84, 4, 0, 1},
                    {1012, 84, 4, 0, 1},
                    {1132, 84, 4, 0, 1},
                    {1184, 84, 4, 0, 1},
                    {1262, 78, 4, 0, 1},
                    {1364, 84, 4, 0, 1},
                    {1472, 84, 4, 0, 1},
                    {1574, 84, 4, 0, 1},
                    {1652, 84, 4, 0, 1},
                    {1742, 84, 4, 0, 1},
                    {1868, 84, 4, 0, 1},
                    {1964, 84, 4, 0, 1},
                    {2030, 84, 4, 0, 1},
                    {1940, 258, 4, 0, 1},
                    {1856, 258, 4, 0, 1},
                    {1778, 258, 4, 0, 1},
                    {1706, 258, 4, 0, 1},
                    {1616, 258, 4, 0, 1},
                    {1514, 258, 4, 0, 1},
                    {1424, 258, 4, 0, 1},
                    {1334, 258, 4, 0, 1},
                    {1256, 258, 4, 0, 1},
                    {1160, 258, 4, 0, 1}
                };
                itemData = new short[][]{
                    {0, 240, 24, 24, 1, 1680, 238, 0, 0, 1},
                    {1212, 24, 24, 24, 4, 84, 336, 2, 3, 0},
                    {2064, 264, 24, 24, -1, 0, 0, 0, 1, 0}
                };
                break;
            // Level 4 also has one trigger row from loadTriggers, so its map holds both objects
            // and a trigger sprite.
            case 4:
                objectSpawns = new short[][]{
                    {84, 234, 4, 0, 1},
                    {84, 162, 4, 0, 1},
                    {198, 162, 4, 0, 1},
                    {288, 162, 4, 0, 1},
                    {366, 162, 4, 0, 1},
                    {378, 258, 4, 0, 1}
                };
                itemData = new short[][]{
                    {84, 336, 24, 24, 3, 1212, 24, 3, 2, 0}
                };
                break;
            case 5:
                objectSpawns = new short[][]{
                    {130, 223, 4, 0, 1},
                    {208, 223, 4, 0, 1},
                    {292, 223, 4, 0, 1},
                    {340, 277, 4, 0, 1},
                    {412, 277, 4, 0, 1},
                    {568, 277, 4, 0, 1},
                    {670, 283, 4, 0, 1},
                    {718, 241, 4, 0, 1},
                    {580, 163, 4, 0, 1},
                    {682, 139, 4, 0, 1},
                    {790, 139, 4, 0, 1},
                    {886, 139, 4, 0, 1},
                    {1006, 139, 4, 0, 1},
                    {1006, 283, 4, 0, 1},
                    {868, 283, 4, 0, 1},
                    {1112, 283, 4, 0, 1},
                    {1088, 175, 4, 0, 1},
                    {1214, 175, 4, 0, 1}
                };
                itemData = new short[][]{
                    {0, 216, 24, 24, -1, 0, 0, 0, 0, 1},
                    {1296, 168, 24, 24, 6, 10, 168, 0, 1, 0}
                };
                break;
            // Level 6 gets no objects, so updateTriggers finds nothing to touch and no sub-scene
            // can start here, though the exit and the trigger still work.
            case 6:
                itemData = new short[][]{
                    {0, 168, 24, 24, 5, 1296, 168, 0, 0, 1}
                };
                break;
            // Both level 7 exits set exitIndex -1 and move the player to (0, 0); the level has ten
            // trigger rows but no objects.
            case 7:
                itemData = new short[][]{
                    {1644, 254, 24, 24, -1, 0, 0, 0, 1, 0},
                    {0, 254, 24, 24, -1, 0, 0, 0, 0, 1}
                };
                break;
            // Both rows carry exitIndex -1 while still naming a destination position, the same
            // shape as level 0's first row.
            case 8:
                objectSpawns = new short[][]{
                    {141, 240, 4, 0, 1},
                    {231, 282, 4, 0, 1},
                    {315, 234, 4, 0, 1},
                    {399, 234, 4, 0, 1},
                    {477, 234, 4, 0, 1},
                    {537, 234, 4, 0, 1},
                    {621, 264, 4, 0, 1},
                    {711, 263, 4, 0, 1},
                    {765, 264, 4, 0, 1}
                };
                itemData = new short[][]{
                    {0, 259, 24, 24, -1, 384, 24, 0, 0, 1},
                    {840, 259, 24, 24, -1, 1512, 24, 0, 1, 0}
                };
                break;
            case 9:
                objectSpawns = new short[][]{
                    {118, 223, 4, 0, 1},
                    {220, 223, 4, 0, 1},
                    {334, 223, 4, 0, 1},
                    {460, 223, 4, 0, 1},
                    {556, 163, 4, 0, 1},
                    {682, 163, 4, 0, 1},
                    {682, 259, 4, 0, 1},
                    {790, 259, 4, 0, 1}
                };
                itemData = new short[][]{
                    {0, 216, 24, 24, -1, 0, 0, 0, 0, 1},
                    {624, 24, 24, 24, 10, 312, 336, 2, 3, 0}
                };
                break;
            case 10:
                objectSpawns = new short[][]{
                    {312, 252, 4, 0, 1},
                    {198, 252, 4, 0, 1},
                    {138, 252, 4, 0, 1},
                    {138, 180, 4, 0, 1},
                    {252, 180, 4, 0, 1},
                    {348, 192, 4, 0, 1}
                };
                itemData = new short[][]{
                    {312, 336, 24, 24, 9, 624, 24, 3, 2, 0},
                    {456, 251, 24, 24, 11, 10, 248, 0, 1, 0},
                    {0, 251, 24, 24, 12, 888, 249, 0, 0, 1}
                };
                break;
            case 11:
                objectSpawns = new short[][]{
                    {130, 225, 4, 0, 1},
                    {208, 225, 4, 0, 1},
                    {280, 225, 4, 0, 1},
                    {298, 273, 4, 0, 1},
                    {370, 273, 4, 0, 1},
                    {370, 207, 4, 0, 1},
                    {292, 207, 4, 0, 1}
                };
                itemData = new short[][]{
                    {0, 248, 24, 24, 10, 456, 251, 0, 0, 1}
                };
                break;
            case 12:
                objectSpawns = new short[][]{
                    {798, 256, 4, 0, 1},
                    {726, 208, 4, 0, 1},
                    {624, 208, 4, 0, 1},
                    {552, 274, 4, 0, 1},
                    {444, 274, 4, 0, 1},
                    {342, 274, 4, 0, 1},
                    {270, 274, 4, 0, 1},
                    {162, 250, 4, 0, 1},
                    {318, 202, 4, 0, 1},
                    {432, 160, 4, 0, 1},
                    {432, 106, 4, 0, 1}
                };
                itemData = new short[][]{
                    {888, 249, 24, 24, 10, 10, 251, 0, 1, 0},
                    {288, 24, 24, 24, 13, 240, 336, 2, 3, 0}
                };
                break;
            case 13:
                objectSpawns = new short[][]{
                    {126, 252, 4, 0, 1},
                    {174, 210, 4, 0, 1},
                    {264, 210, 4, 0, 1},
                    {324, 276, 4, 0, 1},
                    {390, 222, 4, 0, 1},
                    {480, 222, 4, 0, 1},
                    {534, 252, 4, 0, 1},
                    {594, 222, 4, 0, 1},
                    {696, 276, 4, 0, 1},
                    {762, 276, 4, 0, 1},
                    {828, 276, 4, 0, 1},
                    {918, 276, 4, 0, 1},
                    {1008, 276, 4, 0, 1},
                    {1092, 276, 4, 0, 1},
                    {1176, 276, 4, 0, 1},
                    {1278, 198, 4, 0, 1},
                    {1392, 246, 4, 0, 1},
                    {1482, 246, 4, 0, 1},
                    {1590, 246, 4, 0, 1},
                    {1686, 222, 4, 0, 1}
                };
                itemData = new short[][]{
                    {1776, 240, 24, 24, 14, 10, 240, 0, 1, 0},
                    {240, 336, 24, 24, 12, 288, 24, 3, 2, 0}
                };
                break;
            case 14:
                objectSpawns = new short[][]{
                    {70, 247, 4, 0, 1},
                    {178, 247, 4, 0, 1},
                    {250, 247, 4, 0, 1},
                    {310, 277, 4, 0, 1},
                    {412, 277, 4, 0, 1},
                    {472, 241, 4, 0, 1},
                    {568, 241, 4, 0, 1},
                    {664, 241, 4, 0, 1},
                    {754, 241, 4, 0, 1},
                    {850, 241, 4, 0, 1},
                    {850, 181, 4, 0, 1},
                    {952, 181, 4, 0, 1},
                    {952, 247, 4, 0, 1},
                    {1030, 247, 4, 0, 1},
                    {1078, 277, 4, 0, 1},
                    {1168, 277, 4, 0, 1},
                    {1168, 241, 4, 0, 1},
                    {880, 115, 4, 0, 1},
                    {940, 61, 4, 0, 1}
                };
                itemData = new short[][]{
                    {0, 240, 24, 24, 13, 1776, 240, 0, 0, 1},
                    {984, 24, 24, 24, 15, 648, 336, 2, 3, 0}
                };
                break;
            case 15:
                objectSpawns = new short[][]{
                    {774, 264, 4, 0, 1},
                    {774, 198, 4, 0, 1},
                    {696, 198, 4, 0, 1},
                    {636, 246, 4, 0, 1},
                    {552, 246, 4, 0, 1},
                    {456, 252, 4, 0, 1},
                    {396, 252, 4, 0, 1},
                    {318, 252, 4, 0, 1},
                    {246, 252, 4, 0, 1},
                    {168, 252, 4, 0, 1},
                    {90, 252, 4, 0, 1}
                };
                itemData = new short[][]{
                    {0, 240, 24, 24, -1, 0, 0, 0, 0, 1},
                    {648, 336, 24, 24, 14, 984, 24, 3, 2, 0}
                };
                break;
            case 16:
                objectSpawns = new short[][]{
                    {81, 199, 4, 0, 1},
                    {177, 199, 4, 0, 1},
                    {231, 253, 4, 0, 1},
                    {333, 253, 4, 0, 1},
                    {447, 253, 4, 0, 1},
                    {531, 193, 4, 0, 1},
                    {597, 229, 4, 0, 1},
                    {687, 229, 4, 0, 1},
                    {783, 229, 4, 0, 1},
                    {873, 229, 4, 0, 1}
                };
                itemData = new short[][]{
                    {0, 192, 24, 24, -1, 0, 0, 0, 0, 1},
                    {132, 37, 24, 24, 18, 373, 328, 2, 3, 0},
                    {442, 324, 24, 24, 19, 131, 36, 3, 2, 0}
                };
                break;
            case 17:
                objectSpawns = new short[][]{
                    {1394, 229, 4, 0, 1},
                    {1316, 229, 4, 0, 1},
                    {1232, 229, 4, 0, 1},
                    {1148, 229, 4, 0, 1},
                    {1064, 229, 4, 0, 1},
                    {986, 229, 4, 0, 1},
                    {896, 229, 4, 0, 1},
                    {806, 229, 4, 0, 1},
                    {716, 229, 4, 0, 1},
                    {626, 229, 4, 0, 1},
                    {548, 229, 4, 0, 1},
                    {464, 229, 4, 0, 1},
                    {408, 198, 4, 0, 1},
                    {318, 198, 4, 0, 1},
                    {246, 198, 4, 0, 1},
                    {180, 198, 4, 0, 1},
                    {120, 198, 4, 0, 1},
                    {72, 198, 4, 0, 1}
                };
                itemData = new short[][]{
                    {130, 30, 24, 24, 24, 372, 328, 2, 3, 0}
                };
                break;
            case 18:
                objectSpawns = new short[][]{
                    {343, 209, 4, 0, 1},
                    {241, 209, 4, 0, 1},
                    {145, 209, 4, 0, 1},
                    {37, 209, 4, 0, 1}
                };
                itemData = new short[][]{
                    {373, 328, 24, 24, 16, 132, 37, 3, 2, 0}
                };
                break;
            case 19:
                objectSpawns = new short[][]{
                    {89, 181, 4, 0, 1},
                    {89, 277, 4, 0, 1},
                    {179, 229, 4, 0, 1},
                    {257, 229, 4, 0, 1},
                    {335, 229, 4, 0, 1},
                    {401, 229, 4, 0, 1},
                    {485, 229, 4, 0, 1},
                    {581, 229, 4, 0, 1},
                    {665, 229, 4, 0, 1},
                    {755, 229, 4, 0, 1},
                    {845, 205, 4, 0, 1}
                };
                itemData = new short[][]{
                    {131, 36, 24, 24, 16, 442, 324, 2, 3, 0},
                    {637, 36, 24, 24, 22, 252, 318, 2, 3, 0},
                    {153, 324, 24, 24, 20, 132, 33, 3, 2, 0},
                    {828, 324, 24, 24, 21, 107, 32, 3, 2, 0}
                };
                break;
            case 20:
                objectSpawns = new short[][]{
                    {132, 172, 4, 0, 1},
                    {48, 172, 4, 0, 1},
                    {48, 274, 4, 0, 1},
                    {126, 274, 4, 0, 1},
                    {198, 274, 4, 0, 1},
                    {200, 124, 4, 0, 1}
                };
                itemData = new short[][]{
                    {132, 33, 24, 24, 19, 153, 324, 2, 3, 0}
                };
                break;
            case 21:
                objectSpawns = new short[][]{
                    {53, 129, 4, 0, 1},
                    {179, 129, 4, 0, 1},
                    {119, 207, 4, 0, 1},
                    {59, 303, 4, 0, 1},
                    {191, 303, 4, 0, 1}
                };
                itemData = new short[][]{
                    {107, 32, 24, 24, 19, 828, 324, 2, 3, 0}
                };
                break;
            case 22:
                objectSpawns = new short[][]{
                    {72, 211, 4, 0, 1},
                    {144, 211, 4, 0, 1},
                    {228, 211, 4, 0, 1},
                    {318, 211, 4, 0, 1},
                    {402, 241, 4, 0, 1},
                    {510, 217, 4, 0, 1},
                    {588, 241, 4, 0, 1},
                    {666, 217, 4, 0, 1},
                    {750, 217, 4, 0, 1},
                    {852, 217, 4, 0, 1},
                    {948, 217, 4, 0, 1},
                    {1062, 217, 4, 0, 1},
                    {1158, 217, 4, 0, 1},
                    {1254, 217, 4, 0, 1},
                    {1304, 217, 4, 0, 1}
                };
                itemData = new short[][]{
                    {252, 318, 24, 24, 19, 637, 36, 3, 2, 0},
                    {1162, 318, 24, 24, 24, 612, 40, 3, 2, 0},
                    {1408, 214, 24, 24, 23, 42, 200, 0, 1, 0}
                };
                break;
            case 23:
                objectSpawns = new short[][]{
                    {138, 207, 4, 0, 1},
                    {222, 237, 4, 0, 1},
                    {282, 207, 4, 0, 1},
                    {390, 207, 4, 0, 1},
                    {468, 243, 4, 0, 1},
                    {576, 207, 4, 0, 1},
                    {672, 207, 4, 0, 1},
                    {762, 207, 4, 0, 1},
                    {870, 213, 4, 0, 1},
                    {990, 213, 4, 0, 1},
                    {1086, 213, 4, 0, 1},
                    {1194, 213, 4, 0, 1},
                    {1296, 213, 4, 0, 1}
                };
                itemData = new short[][]{
                    {0, 200, 24, 24, 22, 1408, 214, 0, 0, 1}
                };
                break;
            case 24:
                objectSpawns = new short[][]{
                    {126, 203, 4, 0, 1},
                    {228, 239, 4, 0, 1},
                    {300, 203, 4, 0, 1},
                    {390, 203, 4, 0, 1},
                    {444, 251, 4, 0, 1},
                    {534, 251, 4, 0, 1},
                    {588, 209, 4, 0, 1},
                    {672, 209, 4, 0, 1},
                    {726, 251, 4, 0, 1},
                    {798, 251, 4, 0, 1},
                    {858, 215, 4, 0, 1},
                    {942, 215, 4, 0, 1},
                    {1014, 215, 4, 0, 1},
                    {1074, 251, 4, 0, 1},
                    {1158, 251, 4, 0, 1},
                    {1248, 251, 4, 0, 1},
                    {1326, 215, 4, 0, 1}
                };
                itemData = new short[][]{
                    {612, 40, 24, 24, 22, 1162, 318, 2, 3, 0},
                    {372, 328, 24, 24, 17, 130, 30, 3, 2, 0},
                    {1416, 192, 24, 24, 25, 10, 206, 0, 1, 0}
                };
                break;
            case 25:
                objectSpawns = new short[][]{
                    {136, 213, 4, 0, 1},
                    {256, 213, 4, 0, 1},
                    {358, 213, 4, 0, 1},
                    {464, 219, 4, 0, 1},
                    {572, 219, 4, 0, 1},
                    {680, 219, 4, 0, 1},
                    {800, 219, 4, 0, 1},
                    {884, 219, 4, 0, 1}
                };
                itemData = new short[][]{
                    {0, 206, 24, 24, 24, 1416, 192, 0, 0, 1}
                };
                break;
            case 26:
                objectSpawns = new short[][]{
                    {237, 163, 4, 0, 1},
                    {315, 253, 4, 0, 1},
                    {417, 295, 4, 0, 1},
                    {483, 235, 4, 0, 1},
                    {561, 163, 4, 0, 1},
                    {693, 163, 4, 0, 1},
                    {789, 223, 4, 0, 1},
                    {855, 295, 4, 0, 1},
                    {957, 247, 4, 0, 1},
                    {1107, 259, 4, 0, 1},
                    {1239, 259, 4, 0, 1},
                    {1353, 259, 4, 0, 1},
                    {1461, 205, 4, 0, 1},
                    {1617, 253, 4, 0, 1},
                    {1731, 253, 4, 0, 1},
                    {1857, 199, 4, 0, 1},
                    {2019, 271, 4, 0, 1},
                    {2169, 271, 4, 0, 1},
                    {2169, 157, 4, 0, 1},
                    {2403, 211, 4, 0, 1},
                    {2577, 283, 4, 0, 1},
                    {2715, 229, 4, 0, 1},
                    {2811, 229, 4, 0, 1}
                };
                itemData = new short[][]{
                    {2859, 228, 24, 24, 29, 10, 220, 0, 1, 0},
                    {606, 24, 24, 24, 27, 313, 320, 2, 3, 0},
                    {2148, 24, 24, 24, 28, 313, 320, 2, 3, 0},
                    {0, 228, 24, 24, -1, 0, 0, 0, 0, 1}
                };
                break;
            case 27:
                objectSpawns = new short[][]{
                    {97, 171, 4, 0, 1},
                    {175, 213, 4, 0, 1},
                    {277, 213, 4, 0, 1},
                    {379, 267, 4, 0, 1}
                };
                itemData = new short[][]{
                    {310, 336, 24, 24, 26, 606, 24, 3, 2, 0}
                };
                break;
            case 28:
                objectSpawns = new short[][]{
                    {355, 273, 4, 0, 1},
                    {355, 201, 4, 0, 1},
                    {241, 201, 4, 0, 1},
                    {121, 201, 4, 0, 1},
                    {163, 279, 4, 0, 1}
                };
                itemData = new short[][]{
                    {310, 336, 24, 24, 26, 2148, 24, 3, 2, 0}
                };
                break;
            case 29:
                objectSpawns = new short[][]{
                    {130, 227, 4, 0, 1},
                    {268, 227, 4, 0, 1},
                    {364, 167, 4, 0, 1},
                    {448, 275, 4, 0, 1},
                    {574, 275, 4, 0, 1},
                    {700, 275, 4, 0, 1},
                    {790, 275, 4, 0, 1},
                    {1464, 126, 4, 0, 1},
                    {1416, 210, 4, 0, 1},
                    {1254, 210, 4, 0, 1},
                    {1152, 210, 4, 0, 1},
                    {1050, 264, 4, 0, 1},
                    {954, 264, 4, 0, 1},
                    {1434, 264, 4, 0, 1},
                    {1554, 264, 4, 0, 1},
                    {1662, 264, 4, 0, 1},
                    {1764, 264, 4, 0, 1},
                    {1842, 204, 4, 0, 1},
                    {1956, 258, 4, 0, 1},
                    {2670, 234, 4, 0, 1},
                    {2766, 234, 4, 0, 1}
                };
                itemData = new short[][]{
                    {0, 220, 24, 24, 26, 2856, 228, 0, 0, 1},
                    {384, 24, 24, 24, 30, 236, 318, 2, 3, 0},
                    {1512, 24, 24, 24, 30, 1364, 318, 2, 3, 0},
                    {2856, 220, 24, 24, -1, 0, 0, 0, 1, 0}
                };
                break;
            case 30:
                objectSpawns = new short[][]{
                    {182, 253, 4, 0, 1},
                    {248, 211, 4, 0, 1},
                    {356, 211, 4, 0, 1},
                    {452, 241, 4, 0, 1},
                    {548, 265, 4, 0, 1},
                    {656, 235, 4, 0, 1},
                    {794, 253, 4, 0, 1},
                    {938, 253, 4, 0, 1},
                    {1070, 253, 4, 0, 1},
                    {1238, 181, 4, 0, 1},
                    {1310, 283, 4, 0, 1},
                    {1448, 283, 4, 0, 1},
                    {1448, 217, 4, 0, 1},
                    {1592, 217, 4, 0, 1},
                    {1688, 217, 4, 0, 1}
                };
                itemData = new short[][]{
                    {236, 336, 24, 24, 29, 384, 24, 3, 2, 0},
                    {1364, 336, 24, 24, 29, 1512, 24, 3, 2, 0}
                };
                break;
            case 31:
                itemData = new short[][]{
                    {0, 264, 24, 24, -1, 372, 328, 0, 0, 1}
                };
                break;
            default:
                break;
        }
        // One sprite is made per row; the array is replaced only when this level has trigger rows.
        if (triggerSpawns != null) {
            triggers = new AnimatedSprite[triggerSpawns.length];
            for (int i2 = 0; i2 < triggerSpawns.length; i2++) {
                triggers[i2] = new AnimatedSprite(this, triggerSpawns[i2]);
            }
        }
        // Each Player is built and then fed its spawn row; the last tables hold 4 to 36 rows, so
        // randomIndex below always gets a positive count.
        if (objectSpawns != null) {
            objects = new Player[objectSpawns.length];
            for (int k = 0; k < objectSpawns.length; k++) {
                objects[k] = new Player(this);
                objects[k].loadFromData(objectSpawns[k]);
            }
            // findSpecialIndex returns -1 for every level, so one randomly chosen object gets
            // shotCooldown -1 and the rest keep whatever Player sets.
            objects[randomIndex(objectSpawns.length)].shotCooldown = findSpecialIndex();
        }
        // The built objects keep their data; only the spawn table is dropped.
        objectSpawns = null;
    }

    /**
     * Loads the sub-scene's enemy table into battleEnemies. Each row captures player.heroLevel at call
     * time, so later changes to heroLevel do not reach enemies already loaded.
     */
    public void loadEnemies(int currentLevel) {
        // Both are cleared first, so an index without a case leaves battleEnemies null and the
        // sub-scene has no enemies to update or draw.
        battleEnemies = null;
        enemySpawns = null;
        // Tables 0 to 26 hold one to three rows, each starting at x 200 with y 243, 263 or 223 in
        // that order; the third column is 3, 13, 11 or 2 depending on the table.
        switch (currentLevel) {
            case 0:
                enemySpawns = new short[][]{
                    {200, 243, 3, 0, (short) player.heroLevel},
                    {200, 263, 3, 0, (short) player.heroLevel},
                    {200, 223, 3, 0, (short) player.heroLevel}
                };
                break;
            case 1:
                enemySpawns = new short[][]{
                    {200, 243, 3, 0, (short) player.heroLevel},
                    {200, 263, 3, 0, (short) player.heroLevel}
                };
                break;
            case 2:
                enemySpawns = new short[][]{
                    {200, 243, 3, 0, (short) player.heroLevel}
                };
                break;
            case 3:
                enemySpawns = new short[][]{
                    {200, 243, 13, 0, (short) player.heroLevel},
                    {200, 263, 13, 0, (short) player.heroLevel},
                    {200, 223, 13, 0, (short) player.heroLevel}
                };
                break;
            case 4:
                enemySpawns = new short[][]{
                    {200, 243, 13, 0, (short) player.heroLevel},
                    {200, 263, 13, 0, (short) player.heroLevel}
                };
                break;
            case 5:
                enemySpawns = new short[][]{
                    {200, 243, 13, 0, (short) player.heroLevel}
                };
                break;
            case 6:
                enemySpawns = new short[][]{
                    {200, 243, 11, 0, (short) player.heroLevel},
                    {200, 263, 11, 0, (short) player.heroLevel},
                    {200, 223, 11, 0, (short) player.heroLevel}
                };
                break;
            case 7:
                enemySpawns = new short[][]{
                    {200, 243, 11, 0, (short) player.heroLevel},
                    {200, 263, 11, 0, (short) player.heroLevel}
                };
                break;
            case 8:
                enemySpawns = new short[][]{
                    {200, 243, 11, 0, (short) player.heroLevel}
                };
                break;
            case 9:
                enemySpawns = new short[][]{
                    {200, 243, 11, 0, (short) player.heroLevel},
                    {200, 263, 13, 0, (short) player.heroLevel},
                    {200, 223, 11, 0, (short) player.heroLevel}
                };
                break;
            case 10:
                enemySpawns = new short[][]{
                    {200, 243, 13, 0, (short) player.heroLevel},
                    {200, 263, 11, 0, (short) player.heroLevel}
                };
                break;
            case 11:
                enemySpawns = new short[][]{
                    {200, 243, 2, 0, (short) player.heroLevel},
                    {200, 263, 2, 0, (short) player.heroLevel},
                    {200, 223, 2, 0, (short) player.heroLevel}
                };
                break;
            case 12:
                enemySpawns = new short[][]{
                    {200, 243, 2, 0, (short) player.heroLevel},
                    {200, 263, 2, 0, (short) player.heroLevel}
                };
                break;
            case 13:
                enemySpawns = new short[][]{
                    {200, 243, 2, 0, (short) player.heroLevel}
                };
                break;
            case 14:
                enemySpawns = new short[][]{
                    {200, 243, 11, 0, (short) player.heroLevel},
                    {200, 263, 11, 0, (short) player.heroLevel},
                    {200, 223, 11, 0, (short) player.heroLevel}
                };
                break;
            case 15:
                enemySpawns = new short[][]{
                    {200, 243, 11, 0, (short) player.heroLevel},
                    {200, 263, 11, 0, (short) player.heroLevel}
                };
                break;
            case 16:
                enemySpawns = new short[][]{
                    {200, 243, 11, 0, (short) player.heroLevel}
                };
                break;
            case 17:
                enemySpawns = new short[][]{
                    {200, 243, 11, 0, (short) player.heroLevel},
                    {200, 263, 2, 0, (short) player.heroLevel},
                    {200, 223, 11, 0, (short) player.heroLevel}
                };
                break;
            case 18:
                enemySpawns = new short[][]{
                    {200, 243, 11, 0, (short) player.heroLevel},
                    {200, 263, 2, 0, (short) player.heroLevel}
                };
                break;
            case 19:
                enemySpawns = new short[][]{
                    {200, 243, 2, 0, (short) player.heroLevel},
                    {200, 263, 2, 0, (short) player.heroLevel},
                    {200, 223, 2, 0, (short) player.heroLevel}
                };
                break;
            case 20:
                enemySpawns = new short[][]{
                    {200, 243, 2, 0, (short) player.heroLevel},
                    {200, 263, 2, 0, (short) player.heroLevel}
                };
                break;
            case 21:
                enemySpawns = new short[][]{
                    {200, 243, 2, 0, (short) player.heroLevel}
                };
                break;
            case 22:
                enemySpawns = new short[][]{
                    {200, 243, 13, 0, (short) player.heroLevel},
                    {200, 263, 13, 0, (short) player.heroLevel},
                    {200, 223, 13, 0, (short) player.heroLevel}
                };
                break;
            case 23:
                enemySpawns = new short[][]{
                    {200, 243, 13, 0, (short) player.heroLevel},
                    {200, 263, 13, 0, (short) player.heroLevel}
                };
                break;
            case 24:
                enemySpawns = new short[][]{
                    {200, 243, 13, 0, (short) player.heroLevel}
                };
                break;
            case 25:
                enemySpawns = new short[][]{
                    {200, 243, 2, 0, (short) player.heroLevel},
                    {200, 263, 13, 0, (short) player.heroLevel},
                    {200, 223, 2, 0, (short) player.heroLevel}
                };
                break;
            case 26:
                enemySpawns = new short[][]{
                    {200, 243, 2, 0, (short) player.heroLevel},
                    {200, 263, 13, 0, (short) player.heroLevel}
                };
                break;
            default:
                break;
        }
        // Builds a Player per row exactly as loadScene does for map objects, then marks one at
        // random with findSpecialIndex's -1.
        if (enemySpawns != null) {
            battleEnemies = new Player[enemySpawns.length];
            for (int k = 0; k < enemySpawns.length; k++) {
                battleEnemies[k] = new Player(this);
                battleEnemies[k].loadFromData(enemySpawns[k]);
            }
            battleEnemies[randomIndex(enemySpawns.length)].shotCooldown = findSpecialIndex();
        }
        // The Player objects keep their values; only the table reference is dropped.
        enemySpawns = null;
    }

    /**
     * The switch has only a default branch, so this returns -1 whatever level holds.
     */
    public int findSpecialIndex() {
        int last = -1;
        switch (level) {
            default:
                return last;
        }
    }

    /**
     * Objects advance only while GameCanvas.currentScreen is 7; the update skips this whole call
     * while freezeTimer is above zero. Entries are not null-checked here, so every slot must be
     * filled.
     */
    public void updateObjects() {
        if (GameCanvas.currentScreen != 7) {
            return;
        }
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                objects[i].updateFrame();
            }
            return;
        } else {
            return;
        }
    }

    /**
     * Runs from update only while freezeTimer is below 1; unlike the draw loop, entries are not
     * null-checked.
     */
    public void updateBattleEnemies() {
        if (battleEnemies != null) {
            for (int i = 0; i < battleEnemies.length; i++) {
                battleEnemies[i].updateFrame();
            }
            return;
        } else {
            return;
        }
    }

    /**
     * Null slots and enemies in action 19 are skipped; g is not used, since drawSprite takes no
     * Graphics.
     */
    public void drawBattleEnemies(Graphics g) {
        if (battleEnemies != null) {
            for (int i = 0; i < battleEnemies.length; i++) {
                if (battleEnemies[i] != null && battleEnemies[i].action != 19) {
                    battleEnemies[i].drawSprite();
                }
            }
            return;
        } else {
            return;
        }
    }

    /**
     * Same filter as drawBattleEnemies: null entries and action 19 are not drawn.
     */
    public void drawObjects(Graphics g) {
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                if (objects[i] != null && objects[i].action != 19) {
                    objects[i].drawSprite();
                }
            }
            return;
        } else {
            return;
        }
    }

    /**
     * Draws one frame and also runs the per-frame game logic that update does not: particle motion
     * and the freeze check, collisions, floating text, scripted movement and quest checks. The
     * text flag is not used.
     */
    public void paint(Graphics g, boolean text) {
        frameCount++;
        // During a freeze or a camera shake, renderView runs only while shaking and with its third
        // argument false, and clearScreen is called with 0; otherwise renderView runs with both
        // flags true.
        if (freezeTimer >= 1 || view.cameraShakeTimer >= 1) {
            if (view.cameraShakeTimer > 0) {
                view.renderView(g, true, false);
            }
            GameCanvas.clearScreen(g, 0);
        } else {
            view.renderView(g, true, true);
        }
        // The player is queued on every frame, frozen or not.
        player.drawSprite();
        // Particles move before checkParticleFall tests them, and a freeze set there is seen by
        // the next update and paint, not by this frame's HUD check.
        updateParticles();
        checkParticleFall(g);
        // The HUD appears only in the sub-scene, and only once freezeTimer has run out.
        if (freezeTimer < 1 && !player.initialized) {
            drawHud(g, view.cameraX, view.cameraY);
        }
        // Trigger sprites are stepped and drawn only on the map, and triggers is touched only
        // while triggerSpawns is non-null.
        if (player.initialized && triggerSpawns != null) {
            for (int m = 0; m < triggers.length; m++) {
                triggers[m].update();
                triggers[m].paint();
            }
        }
        // The sub-scene shows enemies and pickups, the map shows objects; the two sets are never
        // drawn together.
        if (!player.initialized) {
            drawBattleEnemies(g);
            drawPickups(g);
        } else {
            drawObjects(g);
        }
        // Culling, drawing and frame advance of effects and hazards happen only on screen 7, while
        // animateEffects in update moves them on any screen.
        if (GameCanvas.currentScreen == 7) {
            updateEffectsAnimation(effects);
            updateEffectsAnimation(hazards);
        }
        // Emitters on the object layer run every frame, frozen or not.
        view.updateEmitters(view.objectLayer);
        // Collisions run here after everything is queued, so a hit found now shows its floating
        // text in this same frame's drawFloatingText.
        updateCollisions();
        drawFloatingText(g);
        // A scripted move runs only when the current row of MoveController.stepTable has column 9
        // equal to level and column 4 equal to the first active task, on screen 7; it sets running
        // and steps toward the row's columns 0 and 1.
        if (MoveController.stepTable[MoveController.step][9] == level && MoveController.stepTable[MoveController.step][4] == quests.findFirstActiveTask() && GameCanvas.currentScreen == 7) {
            if (GameCanvas.currentScreen == 7) {
                MoveController.running = true;
            }
            moveController.moveToward(MoveController.stepTable[MoveController.step][0], MoveController.stepTable[MoveController.step][1]);
        }
        // Every task's trigger is checked once per frame before updateTasks runs.
        for (int k = 0; k < quests.taskData.length; k++) {
            quests.checkTaskTrigger(k);
        }
        quests.updateTasks();
    }

    /**
     * Each itemData row describes an exit. [0],[1] are the top-left of a 24 by 24 box, and [4] is
     * the index stored in exitIndex. [5],[6] are where the player is placed, and [7] is the player
     * action needed to use the exit. [8] is the sprite variant for drawExitSprites. [9] is the
     * facing needed when [7] is 0: 1 requires facing left, 0 requires facing right.
     */
    public void checkExits() {
        // A level with no exit table draws no exit sprites and cannot be left through an exit.
        if (itemData == null) {
            return;
        }
        // Exit sprites are drawn inside this call, so they appear only while update runs
        // checkExits, that is, while player.initialized is true.
        drawExitSprites();
        for (int index = 0; index < itemData.length; index++) {
            // The player box takes drawX and drawY as its origin, and the exit box size is fixed at
            // 24 by 24; columns [2] and [3] are not consulted.
            if (GameResources.rectsOverlap(player.drawX, player.drawY, player.width, player.height, itemData[index][0], itemData[index][1], 24, 24) && player.action == itemData[index][7]) {
                // Only walking exits, column 7 equal to 0, check facing; column 9 of 1 needs
                // facingLeft, 0 needs facing right. A mismatch returns from the whole method, so
                // later rows are not tested this frame.
                if (itemData[index][7] == 0 && itemData[index][9] == 1 && !player.facingLeft) {
                    return;
                }
                if (itemData[index][7] == 0 && itemData[index][9] == 0 && player.facingLeft) {
                    return;
                }
                // After a match the loop goes on, and later rows are tested against the position
                // just set.
                exitIndex = itemData[index][4];
                player.posX = itemData[index][5];
                player.posY = itemData[index][6];
                // State 1 is the same map state that startRetreat and startEvent use on the map,
                // set before the screen changes to 15.
                player.setState((byte) 1);
                GameCanvas.setScreen((byte) 15);
            }
        }
    }

    public void onNull() {
    }

    /**
     * While freezeTimer is above zero, enemies, objects and effects are frozen, but the player, platforms
     * and camera keep updating. freezeTimer drops by one per update, so a freezeTimer of 2 from
     * checkParticleFall lasts at least two updates.
     */
    public void update() {
        // The order matters: freezeTimer is tested before it is decremented, so a value of 1 still
        // freezes this update and reaches 0 for the next one.
        if (freezeTimer < 1) {
            updateBattleEnemies();
            updateObjects();
            animateEffects(effects);
            animateEffects(hazards);
            view.animateSprites(view.objectLayer);
        }
        if (freezeTimer > 0) {
            freezeTimer--;
        }
        // Platforms move before the player so the player's step sees their new positions, and the
        // camera follows after the player has moved.
        view.updatePlatforms();
        player.updateFrame();
        view.followTarget(player.posX, player.posY, player.facingLeft);
        view.updateCameraDrift();
        view.animateSprites(view.objectLayer);
        // Exits are tested only on the map and only after this frame's movement, so the new
        // position is what must overlap an exit box.
        if (player.initialized) {
            checkExits();
        }
    }

    /**
     * Puts the player into the standing state of the current mode, 1 on the map and 9 in the
     * sub-scene, then opens screen 10 at dialog row eventId with column, line offset and animTick
     * reset. currentScreen is assigned directly, not through setScreen.
     */
    public void startEvent(int eventId) {
        if (player.initialized) {
            player.setState((byte) 1);
            player.action = 1;
            player.nextState = 1;
        } else {
            player.setState((byte) 9);
            player.action = 9;
            player.nextState = 9;
        }
        GameCanvas.animTick = 0;
        GameCanvas.currentScreen = 10;
        // eventId is narrowed to a byte; hasTrigger passes values from 3 to 42.
        GameCanvas.dialogRow = (byte) eventId;
        GameCanvas.dialogCol = 0;
        GameCanvas.lineOffset = 0;
    }

    /**
     * Tests each effect's box against the player's box, using [6] and [7] as the effect's width
     * and height. The player's box is offset by Player.screenOffset, and its height is lengthened
     * by boxTop and level, less 2. No effect id has a case here, so an overlap changes nothing.
     */
    private void checkEffectOverlap() {
        // Walks the vector backwards so a removal during the walk would not skip the next entry.
        for (int i = effects.size() - 1; i >= 0; i--) {
            int[] effect = (int[]) effects.elementAt(i);
            if (GameResources.rectsOverlap(player.posX, player.posY + Player.screenOffset, player.width, player.height - 2 + player.boxTop + player.level, effect[0], effect[1], effect[6], effect[7])) {
                switch (effect[2]) {
                    default:
                        break;
                }
            }
        }
    }

    /**
     * For each enemy with hp above zero and action not 35, 17, 19 or 8, the first true test
     * decides the outcome: touching or an enemy attack hurts the player, stomp or attack range
     * hurts the enemy. isTouchingEnemy is true for any overlap unless player.action is 10, and the
     * other three need an overlap inside the same widened boxes, so they can only succeed while
     * player.action is 10.
     */
    private void checkEnemyContact() {
        if (battleEnemies != null) {
            int m = battleEnemies.length;
            for (int i = 0; i < m; i++) {
                if (battleEnemies[i].hp > 0) {
                    if (battleEnemies[i].action != 35) {
                        if (battleEnemies[i].action != 17) {
                            if (battleEnemies[i].action != 19) {
                                if (battleEnemies[i].action != 8) {
                                    if (isTouchingEnemy(battleEnemies[i])) {
                                        // Damage text starts half a width right of posX and one
                                        // and a half heights above posY; with height 40 that is
                                        // posY - 60. Slot is 1 when facing left, else 0.
                                        addFloatingText(player.posX + (player.width / 2), player.posY - ((player.height * 3) / 2), (byte) 10, !player.facingLeft ? 0 : 1, 0, 0);
                                        // Damage uses the enemy's atkPower against the player's
                                        // defPower.
                                        player.takeDamage(battleEnemies[i].atkPower, player.defPower);
                                    } else if (isInStompRange(battleEnemies[i])) {
                                        // The hit marker is placed at the enemy's horizontal
                                        // centre, half a height above its posY.
                                        addFloatingText(battleEnemies[i].posX + (battleEnemies[i].width / 2), battleEnemies[i].posY - (battleEnemies[i].height / 2), (byte) 11, 0, 0, 0);
                                        // The player's hits pass false and atkPower, and blocked
                                        // is set right after; applyHazardDamage passes true
                                        // instead.
                                        battleEnemies[i].tryAttackAt(false, player.atkPower);
                                        battleEnemies[i].blocked = true;
                                    } else if (isInAttackRange(battleEnemies[i])) {
                                        addFloatingText(battleEnemies[i].posX + (battleEnemies[i].width / 2), battleEnemies[i].posY - (battleEnemies[i].height / 2), (byte) 11, 0, 0, 0);
                                        battleEnemies[i].tryAttackAt(false, player.atkPower);
                                        battleEnemies[i].blocked = true;
                                    } else if (isHitByEnemyAttack(battleEnemies[i])) {
                                        addFloatingText(player.posX + (player.width / 2), player.posY - ((player.height * 3) / 2), (byte) 10, !player.facingLeft ? 0 : 1, 0, 0);
                                        player.takeDamage(battleEnemies[i].atkPower, player.defPower);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Returns true when the enemy is in action 10, is within one player height vertically, and the
     * widened boxes overlap. Facing right, the player's box reaches boxBack pixels behind and
     * boxFront pixels ahead; facing left, the reverse. With posX 100, width 20, boxBack 8 and boxFront
     * 4, facing right covers x 92 to 124.
     */
    public boolean isHitByEnemyAttack(Player target) {
        int playerLeft;
        if (Math.abs(player.posY - target.posY) > player.height) {
            return false;
        }
        if (player.facingLeft) {
            playerLeft = player.posX + (-player.boxFront);
        } else {
            playerLeft = player.posX + (-player.boxBack);
        }
        // The enemy's box is widened by its own facing the other way round: boxFront pixels on its
        // left when it faces right.
        if (!GameResources.rectsOverlap(playerLeft, player.posY, player.width + player.boxBack + player.boxFront, player.height, target.posX + (!target.facingLeft ? -target.boxFront : -target.boxBack), target.posY, target.width + target.boxBack + target.boxFront, target.height)) {
            return false;
        }
        // eventId has no case, so for every eventId the result is whether the enemy is in action
        // 10.
        switch (target.eventId) {
            default:
                return target.action == 10;
        }
    }


    /**
     * Uses the same widened boxes as isHitByEnemyAttack but without the vertical limit. Objects in action 19
     * never match.
     */
    public boolean touchesTrigger(Player target) {
        int playerLeft;
        if (target.action == 19) {
            return false;
        }
        if (player.facingLeft) {
            playerLeft = player.posX + (-player.boxFront);
        } else {
            playerLeft = player.posX + (-player.boxBack);
        }
        if (GameResources.rectsOverlap(playerLeft, player.posY, player.width + player.boxBack + player.boxFront, player.height, target.posX + (!target.facingLeft ? -target.boxFront : -target.boxBack), target.posY, target.width + target.boxBack + target.boxFront, target.height)) {
            return true;
        }
        return false;
    }

    /**
     * True when the enemy is within one player height vertically and the widened boxes overlap,
     * unless player.action is 10. With player posY 200 and height 40, an enemy at posY 245 is 45
     * away and never touches.
     */
    public boolean isTouchingEnemy(Player target) {
        int playerLeft;
        if (Math.abs(player.posY - target.posY) > player.height) {
            return false;
        }
        if (player.facingLeft) {
            playerLeft = player.posX + (-player.boxFront);
        } else {
            playerLeft = player.posX + (-player.boxBack);
        }
        if (!GameResources.rectsOverlap(playerLeft, player.posY, player.width + player.boxBack + player.boxFront, player.height, target.posX + (!target.facingLeft ? -target.boxFront : -target.boxBack), target.posY, target.width + target.boxBack + target.boxFront, target.height)) {
            return false;
        }
        // Action 10 is the one action isInStompRange accepts, so an overlap in that action is left
        // to the later tests in checkEnemyContact.
        if (player.action == 10) {
            return false;
        }
        return true;
    }

    /**
     * Counts only while player.frame2 is one of 19..23. The box test itself is the same as in
     * isHitByEnemyAttack.
     */
    public boolean isInAttackRange(Player target) {
        int playerLeft;
        if (Math.abs(player.posY - target.posY) > player.height) {
            return false;
        }
        // frame2 can equal at most one entry, so the box test runs at most once per call; frame2
        // 21 is tested, frame2 18 returns false.
        byte[] attackActions = {19, 20, 21, 22, 23};
        for (int i2 = 0; i2 < attackActions.length; i2++) {
            if (player.frame2 != attackActions[i2]) {
                continue;
            }
            if (player.facingLeft) {
                playerLeft = player.posX + (-player.boxFront);
            } else {
                playerLeft = player.posX + (-player.boxBack);
            }
            if (GameResources.rectsOverlap(playerLeft, player.posY, player.width + player.boxBack + player.boxFront, player.height, target.posX + (!target.facingLeft ? -target.boxFront : -target.boxBack), target.posY, target.width + target.boxBack + target.boxFront, target.height)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Requires player.action 10 and frame2 in the listed set. The probe is a strip boxFront pixels
     * wide just ahead of the player: facing right it starts at posX + width, facing left at posX -
     * boxFront.
     */
    public boolean isInStompRange(Player target) {
        if (Math.abs(player.posY - target.posY) > player.height) {
            return false;
        }
        byte[] jumpActions = {10};
        boolean inJump = false;
        // The condition assigns inJump and stops at the first mismatch; with a single entry,
        // inJump ends up exactly player.action == 10.
        for (int i2 = 0; i2 < jumpActions.length && (inJump = player.action == jumpActions[i2]); i2++) {
        }
        if (!inJump) {
            return false;
        }
        byte[] attackActions = {10, 11, 12, 15, 16, 17, 28, 29, 30};
        for (int i3 = 0; i3 < attackActions.length; i3++) {
            if (player.frame2 != attackActions[i3]) {
                continue;
            }
            // With posX 100, width 20 and boxFront 4, the strip covers x 120 to 124 facing right
            // and x 96 to 100 facing left, with the player's full height.
            if (GameResources.rectsOverlap(player.posX + (!player.facingLeft ? player.width : -player.boxFront), player.posY, player.boxFront, player.height, target.posX + (!target.facingLeft ? -target.boxFront : -target.boxBack), target.posY, target.width + target.boxBack + target.boxFront, target.height)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always false; target is not read.
     */
    public boolean canInteract(Player target) {
        return false;
    }

    /**
     * The map only checks trigger contact. In the sub-scene, damage steps run before
     * updateRetreatTimer, so an enemy killed in this pass starts the retreat count in the same
     * pass.
     */
    public void updateCollisions() {
        if (player.initialized) {
            updateTriggers();
            return;
        } else {
            applyHazardDamage();
            checkEnemyContact();
            checkEffectOverlap();
            view.tickSprites(view.objectLayer);
            // Runs last so it sees hp after this pass's hazard and contact damage.
            updateRetreatTimer();
            return;
        }
    }

    /**
     * While player.initialized is true, touching any object switches to a sub-scene. The player
     * moves to (10, 200) with the camera at the origin, an enemy table is loaded into battleEnemies, and
     * screen 43 is shown. startRetreat reverses all of this.
     */
    public void updateTriggers() {
        if (objects != null) {
            int m = objects.length;
            for (int i = 0; i < m; i++) {
                if (touchesTrigger(objects[i])) {
                    // frame and moving hold the map position until startRetreat copies them back;
                    // initialized false switches every mode test to the sub-scene branch.
                    player.initialized = false;
                    player.frame = player.posX;
                    player.moving = player.posY;
                    player.posX = 10;
                    player.posY = 200;
                    // The map camera is saved before the camera moves to the origin, and
                    // startRetreat restores it.
                    view.savedCameraX = view.cameraX;
                    view.savedCameraY = view.cameraY;
                    view.setCamera(0, 0);
                    // randomRange excludes its upper bound, so levels 0 to 6 pick tables 12 to 18,
                    // level 8 picks 7 or 8, levels 16 to 25 pick 20 to 26 and levels 26 to 30 pick
                    // 4 to 10; all land on defined cases. Every level whose loadScene builds
                    // objects has a case here.
                    switch (level) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            loadEnemies(randomRange(12, 19));
                            break;
                        case 8:
                            loadEnemies(randomRange(7, 9));
                            break;
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                            loadEnemies(randomIndex(3));
                            break;
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                            loadEnemies(randomRange(20, 27));
                            break;
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                            loadEnemies(randomRange(4, 11));
                            break;
                        default:
                            break;
                    }
                    // nextState, action, eventId and setState are all set so the player enters the
                    // sub-scene in state 9, the same state startEvent uses there.
                    player.nextState = 9;
                    player.action = 9;
                    player.eventId = 0;
                    player.setState(player.action);
                    // The loop goes on after a hit, and later objects are tested against the new
                    // position at (10, 200).
                    objects[i].setState((byte) 19);
                    GameCanvas.setScreen((byte) 43);
                }
            }
            return;
        }
    }

    /**
     * Once every entry in battleEnemies has hp at or below zero, enemiesCleared latches true and stepCount
     * counts frames. On the 31st counted frame, startRetreat returns the player to the map. An
     * empty battleEnemies array counts as all idle.
     */
    public void updateRetreatTimer() {
        if (battleEnemies != null) {
            int m = battleEnemies.length;
            for (int i = 0; i < m; i++) {
                // allIdle checks the whole array, so calling it once per entry gives the same
                // answer each time; the latch stays true until startRetreat resets it.
                if (allIdle(battleEnemies)) {
                    enemiesCleared = true;
                }
            }
            if (!enemiesCleared) {
                return;
            }
            stepCount++;
            if (stepCount > 30) {
                startRetreat();
                return;
            }
            return;
        }
    }

    /**
     * This undoes updateTriggers. It restores the parked map position and camera, drops
     * uncollected pickups and all floating text, and shows screen 7. stepCount and enemiesCleared are
     * reset so the next sub-scene counts from zero.
     */
    private void startRetreat() {
        pickups = new Vector();
        floatingText.removeAllElements();
        stepCount = 0;
        enemiesCleared = false;
        player.initialized = true;
        // Undoes the parking done by updateTriggers: frame and moving are read back as x and y.
        player.posX = player.frame;
        player.posY = player.moving;
        view.cameraX = view.savedCameraX;
        view.cameraY = view.savedCameraY;
        // setCamera receives the restored values so the view repositions to where the map camera
        // was on entry.
        view.setCamera(view.cameraX, view.cameraY);
        player.timer = 0;
        player.nextState = 1;
        player.action = 1;
        player.eventId = 1;
        player.setState(player.action);
        GameCanvas.setScreen((byte) 7);
    }

    /**
     * Returns true when no entry has hp above zero, including for an empty array. enemies itself must
     * not be null.
     */
    public boolean allIdle(Player[] enemies) {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].hp > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * For each living enemy not in action 35, 17, 19 or 8, every hazard whose box overlaps it
     * calls tryAttackAt(true, atkPower) once, so two overlapping hazards give two calls in the
     * same pass.
     */
    public void applyHazardDamage() {
        if (battleEnemies != null) {
            int m = battleEnemies.length;
            for (int i = 0; i < m; i++) {
                if (battleEnemies[i].hp > 0) {
                    if (battleEnemies[i].action != 35) {
                        if (battleEnemies[i].action != 17) {
                            if (battleEnemies[i].action != 19) {
                                if (battleEnemies[i].action != 8) {
                                    for (int j = 0; j < hazards.size(); j++) {
                                        int[] hazard = (int[]) hazards.elementAt(j);
                                        // Hazard columns 6 and 7 are its width and height, as
                                        // stored by addEffect.
                                        if (GameResources.rectsOverlap(hazard[0], hazard[1], hazard[6], hazard[7], battleEnemies[i].posX, battleEnemies[i].posY, battleEnemies[i].width, battleEnemies[i].height)) {
                                            battleEnemies[i].tryAttackAt(true, player.atkPower);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Collects at most one pickup per call, scanning from the newest. The player box is shortened
     * by 2 and each pickup box is 20 by 20. A full inventory returns false and leaves the pickup
     * in the vector.
     */
    public boolean collectPending() {
        for (int k = pickups.size() - 1; k >= 0; k--) {
            if (GameResources.rectsOverlap(player.posX, player.posY, player.width, player.height - 2, ((int[]) pickups.elementAt(k))[0], ((int[]) pickups.elementAt(k))[1], 20, 20)) {
                byte itemCount = GameMenu.countItems(GameMenu.inventory);
                // Full means countItems equals the inventory length; then nothing is added or
                // removed.
                if (itemCount == GameMenu.inventory.length) {
                    return false;
                }
                // The item id and count are narrowed to bytes when stored; addStack receives the
                // current item count as the slot to fill.
                GameMenu.addStack(itemCount, GameMenu.inventory, (byte) ((int[]) pickups.elementAt(k))[2], (byte) ((int[]) pickups.elementAt(k))[3]);
                // The item id goes into the quantity argument and the count into color, landing in
                // columns 5 and 6 of the text entry, which is where kind 1 reads the item name
                // index and colour index.
                addFloatingText(0, 0, (byte) 1, 0, ((int[]) pickups.elementAt(k))[2], ((int[]) pickups.elementAt(k))[3]);
                pickups.removeElementAt(k);
                return true;
            }
        }
        return false;
    }

    /**
     * Always returns a new 15-byte array; sheet and cols are not read.
     */
    public byte[] createBuffer(byte sheet, byte cols) {
        return new byte[15];
    }

    /**
     * Row 0 is passed whole to the HUD frame entry; rows 1 to 3 are passed column by column to the
     * hp, mp and experience bars, with column 2 as the full bar width before scaling.
     */
    int[][] hudLayout = {
        {0, 0, 161, 60},
        {0, 61, 107, 8},
        {0, 70, 97, 4},
        {0, 75, 72, 5}
    };

    /**
     * Draws the HUD frame and three bars, each width scaled by current over maximum. For example,
     * the 107-pixel top bar at hp 30 of maxHp 60 is 53 pixels wide. maxHp, maxMp and levelUpExp must
     * not be zero. Anchor 4 | 16 is Graphics.LEFT | TOP.
     */
    private void drawHud(Graphics g, int cx, int cy) {
        // The HUD is placed at the camera origin passed in, so it stays fixed on screen as the
        // view scrolls.
        Renderer.addIntArrayEntry(16, cx, cy, hudLayout[0], 20, (byte) 0, 100);
        Renderer.addRegionEntry(16, cx + 45, cy + 12, hudLayout[1][0], hudLayout[1][1], (hudLayout[1][2] * player.hp) / player.maxHp, hudLayout[1][3], 4 | 16, (byte) 0, 103);
        Renderer.addRegionEntry(16, cx + 52, cy + 26, hudLayout[2][0], hudLayout[2][1], (hudLayout[2][2] * player.mp) / player.maxMp, hudLayout[2][3], 4 | 16, (byte) 0, 103);
        Renderer.addRegionEntry(16, cx + 45, cy + 42, hudLayout[3][0], hudLayout[3][1], (hudLayout[3][2] * player.experience) / player.levelUpExp, hudLayout[3][3], 4 | 16, (byte) 0, 103);
    }

    /**
     * Each pickup's item id picks the sprite and its stored x and y place it; g is not used.
     */
    public static void drawPickups(Graphics g) {
        for (int i = 0; i < pickups.size(); i++) {
            int[] item = (int[]) pickups.elementAt(i);
            GameMenu.drawSprite(item[2], item[0], item[1], 19);
        }
    }

    /**
     * Columns 4 and 5 stay zero; only the first four columns are read by drawPickups and
     * collectPending.
     */
    public void addPickup(int col, int row, int itemId, int quantity) {
        int[] entry = new int[6];
        entry[0] = col;
        entry[1] = row;
        entry[2] = itemId;
        entry[3] = quantity;
        pickups.addElement(entry);
    }

    /**
     * Returns the per-step delta from (ax, ay) to (dx, dy) with integer division, so (0, 0) to
     * (50, 30) with step 10 gives (5, 3). When both parts truncate to zero, (10, 10) is returned
     * instead; a step of 0 throws.
     */
    public static int[] computeStep(int ax, int ay, int dx, int dy, int step) {
        int[] out = new int[2];
        out[0] = (dx - ax) / step;
        out[1] = (dy - ay) / step;
        if (out[0] == 0 && out[1] == 0) {
            out[0] = 10;
            out[1] = 10;
        }
        return out;
    }

    /**
     * Walks backwards so removing an entry does not skip the next one. Each kind draws from the
     * entry, increments age in column 2, and removes the entry once age reaches its limit: 20 for
     * kinds 0 and 1, 4 for kinds 2, 3 and 10, 10 for kind 4, 3 for kind 11, 15 for kind 12, and
     * the sequence length for kinds 5 to 7.
     */
    public void drawFloatingText(Graphics g) {
        for (int i = floatingText.size() - 1; i >= 0; i--) {
            int[] ft = (int[]) floatingText.elementAt(i);
            switch (ft[3]) {
                case 0:
                    // A fixed message in a 240 by 20 box along the bottom of the view; the colour
                    // is textColors[column 6] while column 5 is below 38, otherwise textColors[0].
                    GameMenu.drawDialogBox(view.cameraX, view.cameraY + 320 - 20, 240, 20, 200, false, "\u80cc\u5305\u5df2\u6ee1", ft[5] < 38 ? gameCanvas.textColors[ft[6]] : gameCanvas.textColors[0]);
                    ft[2]++;
                    if (ft[2] >= 20) {
                        floatingText.removeElementAt(i);
                    }
                    break;
                case 1:
                    // The message is a fixed prefix followed by itemNames[column 5], so column 5
                    // must be a valid item name index.
                    GameMenu.drawDialogBox(view.cameraX, view.cameraY + 320 - 20, 240, 20, 200, false, new StringBuffer().append("\u83b7\u5f97").append(GameMenu.itemNames[ft[5]]).toString(), ft[5] < 38 ? gameCanvas.textColors[ft[6]] : gameCanvas.textColors[0]);
                    ft[2]++;
                    if (ft[2] >= 20) {
                        floatingText.removeElementAt(i);
                    }
                    break;
                case 2:
                case 3:
                    // The number rises 6 pixels before each draw: an entry added at y 100 is drawn
                    // at 94, 88, 82 and 76, then removed.
                    ft[1] -= 6;
                    GameCanvas.drawNumberSmall((byte) 38, ft[6], ft[0], ft[1], 15, 1, 20, 30, 19, 0);
                    ft[2]++;
                    if (ft[2] >= 4) {
                        floatingText.removeElementAt(i);
                    }
                    break;
                case 4:
                    // showMessage receives columns 5 and 6 on each of the ten frames the entry
                    // lives.
                    gameCanvas.menus.showMessage(0, 0, ft[5], ft[6]);
                    ft[2]++;
                    if (ft[2] >= 10) {
                        floatingText.removeElementAt(i);
                    }
                    break;
                case 5:
                    byte sequence[] = {
                        0, 1, 2, 3, 4, 7, 5, 6, 8, 9
                    };
                    short dx[] = {
                        29, 10, 28, 33, 47, 48, 33, 0, 0, 0
                    };
                    byte dy[] = {
                        40, 39, 40, 45, 56, 61, 47, 23, -1, -3
                    };
                    // Age picks the frame and offset; at age 5 frame sequence[5] is 7, drawn 48
                    // pixels right of x, or left when column 4 is nonzero, which also flips it,
                    // and 61 pixels above y. y is passed again as the last argument.
                    Renderer.drawByteFrames(51, ft[0] + (ft[4] == 0 ? dx[ft[2]] : -dx[ft[2]]), ft[1] - dy[ft[2]], ft[4] != 0, AnimationData.skill1Clip, AnimationData.skill1Frame[sequence[ft[2]]], ft[1]);
                    ft[2]++;
                    if (ft[2] >= sequence.length) {
                        floatingText.removeElementAt(i);
                    }
                    break;
                case 6:
                    byte sequence2[] = {
                        0, 1, 2, 3, 4, 7, 10, 11, 12, 12, 13, 21, 14, 22, 16, 17, 15
                    };
                    short dx2[] = {
                        29, 10, 28, 33, 47, 48, 31, 31, 26, 65, 92, 122, 147, 171, 175, 175, 175
                    };
                    byte dy2[] = {
                        40, 39, 40, 45, 56, 61, 58, 58, 49, 45, 59, 71, 72, 67, 63, 63, 63
                    };
                    Renderer.drawByteFrames(51, ft[0] + (ft[4] == 0 ? dx2[ft[2]] : -dx2[ft[2]]), ft[1] - dy2[ft[2]], ft[4] != 0, AnimationData.skill1Clip, AnimationData.skill1Frame[sequence2[ft[2]]], ft[1]);
                    ft[2]++;
                    if (ft[2] >= sequence2.length) {
                        floatingText.removeElementAt(i);
                    }
                    break;
                case 7:
                    byte sequence3[] = {
                        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12
                    };
                    short dx3[] = {
                        29, 10, 28, 33, 47, 48, 65, 156, 177, 177, 177, 177, 177
                    };
                    byte dy3[] = {
                        46, 39, 40, 45, 56, 61, 49, 32, 46, 36, 28, 11, 3
                    };
                    Renderer.drawByteFrames(52, ft[0] + (ft[4] == 0 ? dx3[ft[2]] : -dx3[ft[2]]), ft[1] - dy3[ft[2]], ft[4] != 0, AnimationData.skill3Clip, AnimationData.skill3Frame[sequence3[ft[2]]], ft[1]);
                    ft[2]++;
                    if (ft[2] >= sequence3.length) {
                        floatingText.removeElementAt(i);
                    }
                    break;
                case 10:
                    short rcx[][] = {
                        {
                            44, 0, 43, 47
                        }, {
                            0, 0, 44, 48
                        }, {
                            0, 48, 32, 44
                        }, {
                            44, 55, 21, 22
                        }
                    };
                    byte sequence4[] = {
                        0, 1, 2, 3
                    };
                    // Kinds 10 and 11, added on player damage and enemy hits, only age here and
                    // are removed after 4 and 3 frames.
                    ft[2]++;
                    if (ft[2] >= sequence4.length) {
                        floatingText.removeElementAt(i);
                    }
                    break;
                case 11:
                    short rcx2[][] = {
                        {
                            0, 0, 42, 45
                        }, {
                            42, 0, 97, 95
                        }, {
                            139, 0, 109, 112
                        }
                    };
                    byte sequence5[] = {
                        0, 1, 2
                    };
                    ft[2]++;
                    if (ft[2] >= sequence5.length) {
                        floatingText.removeElementAt(i);
                    }
                    break;
                case 12:
                    // buildRewards gets true only on the entry's first frame, when age is still 0.
                    boolean seqStart = ft[2] == 0;
                    Vector rewards = quests.buildRewards(ft[5], seqStart);
                    String[] rewardLines = new String[rewards.size()];
                    for (int k = 0; k < rewards.size(); k++) {
                        rewardLines[k] = (String) rewards.elementAt(k);
                    }
                    // The list is 25 pixels per line plus 1, so three reward lines make a 76-pixel
                    // box placed 50 pixels below the top of the view.
                    GameCanvas.drawListMenu(view.cameraX, view.cameraY + 50, 240, rewardLines.length * 25 + 1, rewardLines, 200000);
                    ft[2]++;
                    if (ft[2] >= 15) {
                        floatingText.removeElementAt(i);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Age starts at 0; the same static vector serves every GameScene.
     */
    public static void addFloatingText(int x, int y, byte kind, int slot, int quantity, int color) {
        floatingText.addElement(new int[]{
            x, y, 0, kind, slot, quantity, color
        });
    }

    /**
     * Column 3 stores -1 for flipped and 1 otherwise, and animateEffects multiplies the x step by
     * it for id 10. Column 8 is the frame counter the animators advance, and columns 6 and 7 are
     * the box size used in overlap tests.
     */
    public static void addEffect(int x, int y, int id, boolean flipped, int stepX, int stepY, int width, int height, int frame, Vector list) {
        int[] entry = new int[9];
        entry[0] = x;
        entry[1] = y;
        entry[2] = id;
        entry[3] = flipped ? -1 : 1;
        entry[4] = stepX;
        entry[5] = stepY;
        entry[6] = width;
        entry[7] = height;
        entry[8] = frame;
        list.addElement(entry);
    }

    /**
     * Culls and draws effects on screen 7. An entry survives only while x is within cameraX - 40
     * to cameraX + 280 and y within cameraY - 40 to cameraY + 360; with cameraX 100, x must lie in
     * 60 to 380. Only id 53 is drawn.
     */
    public void updateEffectsAnimation(Vector map) {
        for (int i = map.size() - 1; i >= 0; i--) {
            int index = i;
            // effects that leave the visible area (plus a margin) are dropped
            if (((int[]) map.elementAt(index))[0] > view.cameraX + 240 + 40 || ((int[]) map.elementAt(index))[0] < view.cameraX - 40 || ((int[]) map.elementAt(index))[1] > view.cameraY + 320 + 40 || ((int[]) map.elementAt(index))[1] < view.cameraY - 40) {
                map.removeElementAt(index);
            } else {
                int index2 = index;
                // The stored -1 direction becomes the flipped flag passed to drawBanner.
                int flipped = ((int[]) map.elementAt(index2))[3] == -1 ? 1 : 0;
                switch (((int[]) map.elementAt(index2))[2]) {
                    case 53:
                        byte[] frame53 = {
                            0, 1, 2, 3
                        };
                        // Column 8 picks the banner frame and is advanced right after drawing, so
                        // the banner shows frames 0 to 3 over four paints.
                        drawBanner(((int[]) map.elementAt(index2))[0], ((int[]) map.elementAt(index2))[1], frame53[((int[]) map.elementAt(index2))[8]], flipped != 0, 22);
                        ((int[]) map.elementAt(index2))[8] = ((int[]) map.elementAt(index2))[8] + 1;
                        // Removal at 4 keeps column 8 inside the four-entry step tables that
                        // animateEffects reads for the same id.
                        if (((int[]) map.elementAt(index2))[8] == frame53.length) {
                            map.removeElementAt(index2);
                        }
                        break;
                    case 10:
                        short[][] rcx2 = {
                            {
                                0, 0, 39, 42
                            }, {
                                39, 10, 44, 32
                            }
                        };
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Moves and ages effects or hazards from update, walking backwards so removals are safe. Ids
     * 4, 6, 8 and 10 move by their stored step and are removed when column 8 reaches exactly 20;
     * id 7 follows a fixed path; id 53 only changes size and position, its frame being advanced by
     * updateEffectsAnimation. Other ids are left as they are.
     */
    public void animateEffects(Vector list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            int index = i;
            int flipped = ((int[]) list.elementAt(index))[3] == -1 ? 1 : 0;
            switch (((int[]) list.elementAt(index))[2]) {
                case 4:
                    // Movement starts once column 8 is above 1: from frame 0 with stepX 3, the
                    // first two calls leave it in place, calls 3 to 20 move it, 54 pixels in all,
                    // and call 20 removes it.
                    if (((int[]) list.elementAt(index))[8] > 1) {
                        ((int[]) list.elementAt(index))[0] += ((int[]) list.elementAt(index))[4];
                        ((int[]) list.elementAt(index))[1] += ((int[]) list.elementAt(index))[5];
                    }
                    ((int[]) list.elementAt(index))[8] = ((int[]) list.elementAt(index))[8] + 1;
                    if (((int[]) list.elementAt(index))[8] == 20) {
                        list.removeElementAt(index);
                    }
                    break;
                case 6:
                case 8:
                    // These start moving one call earlier than id 4, once column 8 is above 0.
                    if (((int[]) list.elementAt(index))[8] > 0) {
                        ((int[]) list.elementAt(index))[0] += ((int[]) list.elementAt(index))[4];
                        ((int[]) list.elementAt(index))[1] += ((int[]) list.elementAt(index))[5];
                    }
                    ((int[]) list.elementAt(index))[8] = ((int[]) list.elementAt(index))[8] + 1;
                    if (((int[]) list.elementAt(index))[8] == 20) {
                        list.removeElementAt(index);
                    }
                    break;
                case 7:
                    // Four calls apply the offsets for frames 0 to 3, 50 pixels left and 23 down
                    // in total, and the fifth call removes the entry.
                    if (((int[]) list.elementAt(index))[8] >= 4) {
                        list.removeElementAt(index);
                    } else {
                        byte dx[] = {
                            0, -34, -16, 0
                        };
                        byte dy[] = {
                            0, 10, 7, 6
                        };
                        ((int[]) list.elementAt(index))[0] += dx[((int[]) list.elementAt(index))[8]];
                        ((int[]) list.elementAt(index))[1] += dy[((int[]) list.elementAt(index))[8]];
                        ((int[]) list.elementAt(index))[8] = ((int[]) list.elementAt(index))[8] + 1;
                    }
                    break;
                // Only this id scales its x step by the stored direction, so a flipped entry
                // travels the other way.
                case 10:
                    ((int[]) list.elementAt(index))[0] += ((int[]) list.elementAt(index))[4] * ((int[]) list.elementAt(index))[3];
                    ((int[]) list.elementAt(index))[1] += ((int[]) list.elementAt(index))[5];
                    ((int[]) list.elementAt(index))[8] = ((int[]) list.elementAt(index))[8] + 1;
                    if (((int[]) list.elementAt(index))[8] == 20) {
                        list.removeElementAt(index);
                    }
                    break;
                // Each frame sets a new box size in columns 6 and 7 and moves by that frame's
                // step; flipped entries use the leftward x steps, so at frame 1 they move 30 left
                // and 20 down with a 47 by 123 box.
                case 53:
                    byte dy2[] = {
                        0, 20, 20, 0
                    };
                    byte dx2[] = {
                        0, 20, 12, 13
                    };
                    byte[] dx3 = {
                        0, -30, -20, -2
                    };
                    // The leftward table is swapped in only for entries stored with direction -1.
                    if (flipped != 0) {
                        dx2 = dx3;
                    }
                    // Column 8 stays 0 to 3 here because updateEffectsAnimation removes the entry
                    // when it reaches 4.
                    switch (((int[]) list.elementAt(index))[8]) {
                        case 0:
                            ((int[]) list.elementAt(index))[6] = 45;
                            ((int[]) list.elementAt(index))[7] = 64;
                            break;
                        case 1:
                            ((int[]) list.elementAt(index))[6] = 47;
                            ((int[]) list.elementAt(index))[7] = 123;
                            break;
                        case 2:
                            ((int[]) list.elementAt(index))[6] = 48;
                            ((int[]) list.elementAt(index))[7] = -80;
                            break;
                        case 3:
                            ((int[]) list.elementAt(index))[6] = 38;
                            ((int[]) list.elementAt(index))[7] = -76;
                            break;
                        default:
                            break;
                    }
                    ((int[]) list.elementAt(index))[0] += dx2[((int[]) list.elementAt(index))[8]];
                    ((int[]) list.elementAt(index))[1] += dy2[((int[]) list.elementAt(index))[8]];
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * frame selects one of four part layouts for drawByteFramesShort. Values outside 0..3 leave rcx null.
     */
    public void drawBanner(int x, int y, int frame, boolean flipped, int index) {
        short rcx[] = null;
        switch (frame) {
            case 0:
                short rcx2[] = {
                    0, 5, -8, 0, 0, 1, 0, 0, 3, 0, 1, 0, -18, 3, 2
                };
                rcx = rcx2;
                break;
            case 1:
                short rcx3[] = {
                    0, 7, -38, 0, 0, 1, 0, 0, 5, 0, 1, 0, -77, 5, 2
                };
                rcx = rcx3;
                break;
            case 2:
                short rcx4[] = {
                    0, 8, -66, 0, 0, 1, 0, 0, 6, 0, 1, 0, -130, 6, 2
                };
                rcx = rcx4;
                break;
            case 3:
                short rcx5[] = {
                    2, 23, -70, 0, 0, 3, 0, 0, 10, 0, 3, 1, -142, 9, 2
                };
                rcx = rcx5;
                break;
            default:
                break;
        }
        // The four-part region table is the same for every frame; only rcx changes with frame.
        Renderer.drawByteFramesShort(52, x, y, flipped, new byte[][]{
            {
                0, 0, 40, 49
            }, {
                40, 0, 42, 46
            }, {
                82, 0, 15, 47
            }, {
                97, 0, 28, 38
            }
        }, rcx, 20);
    }

    /**
     * Fires the event for the first trigger whose strip the player collides with and returns true,
     * even when its eventId has no case. The strip starts 1 pixel left of the trigger, is 2 wider
     * and spans 5 to 20 pixels below its posY.
     */
    public boolean hasTrigger() {
        if (triggerSpawns == null) {
            return false;
        }
        for (int i = 0; i < triggers.length; i++) {
            if (GameResources.collidesRect(player, triggers[i].posX - 1, triggers[i].posY + 5, triggers[i].width + 2, 15)) {
                // Ids 0 to 4 map to events 3, 5, 4, 7 and 6; ids 5 to 13 map to id + 29, so 5
                // gives 34 and 13 gives 42.
                switch (triggers[i].eventId) {
                    case 0:
                        startEvent(3);
                        break;
                    case 1:
                        startEvent(5);
                        break;
                    case 2:
                        startEvent(4);
                        break;
                    case 3:
                        startEvent(7);
                        break;
                    case 4:
                        startEvent(6);
                        break;
                    case 5:
                        startEvent(34);
                        break;
                    case 6:
                        startEvent(35);
                        break;
                    case 7:
                        startEvent(36);
                        break;
                    case 8:
                        startEvent(37);
                        break;
                    case 9:
                        startEvent(38);
                        break;
                    case 10:
                        startEvent(39);
                        break;
                    case 11:
                        startEvent(40);
                        break;
                    case 12:
                        startEvent(41);
                        break;
                    case 13:
                        startEvent(42);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Clamps prob to 1 to 99 and compares a draw from 0 to 99 against it, so chance(30) is true
     * for draws 0 to 29 and chance(150) behaves as 99; even prob 0 succeeds on a draw of 0.
     */
    public static boolean chance(int prob) {
        if (prob > 99) {
            prob = 99;
        }
        if (prob < 1) {
            prob = 1;
        }
        return ((random.nextInt() >>> 1) % 100) < prob;
    }

    /**
     * Returns 0 to count - 1; count must be positive, since % 0 throws.
     */
    public int randomIndex(int count) {
        return (random.nextInt() >>> 1) % count;
    }

    /**
     * Returns a value from min up to max - 1, after swapping reversed bounds. randomRange(12, 19)
     * gives 12 to 18, randomRange(1, -240) swaps to (-240, 1) and gives -240 to 0, and equal
     * bounds return min.
     */
    public static int randomRange(int min, int max) {
        if (min == max) {
            return min;
        }
        if (min > max) {
            int temp = max;
            max = min;
            min = temp;
        }
        return ((random.nextInt() >>> 1) % (max - min)) + min;
    }

    /**
     * Releases images 6 and 7 and drops the enemy table, so the sub-scene has no enemies to
     * update, draw or hit until loadEnemies runs again.
     */
    public void clearEnemies() {
        GameResources.clearImage(6);
        GameResources.clearImage(7);
        battleEnemies = null;
    }

    public void noop(int x, int y, int kind, boolean flipped, int duration) {
    }

    /**
     * Particle x and y, one row per particle, allocated by initParticles; null means
     * updateParticles and checkParticleFall do nothing.
     */
    public static int[][] particlePos;
    /**
     * Per-particle speeds set at spawn; the wind term is added separately each frame.
     */
    public static int[][] particleVel;
    /**
     * Recomputed from the player's facing on every updateParticles call: 20 facing left, -20
     * facing right.
     */
    public static byte windDir = 15;
    int screenHeight = 320, screenWidth = 240;
    /**
     * Number of particles; particleKind is sized from it when the field is initialised and again
     * by initParticles.
     */
    public static byte spawnCount = 20;
    byte[] particleKind = new byte[spawnCount];
    /**
     * Counted down by checkParticleFall once per paint; while positive, particles respawn and
     * freezeTimer is held at 2.
     */
    int shakeTimer = 0;
    /**
     * The four indices match the row numbers drawHud uses directly in hudLayout.
     */
    final byte hudFrameIndex = 0;
    final byte hudTopBarIndex = 1;
    final byte hudMiddleBarIndex = 2;
    final byte hudBottomBarIndex = 3;

    /**
     * Spawns spawnCount particles around the camera, even ones just above the top and odd ones
     * spread down the view height. Facing left gives x offsets from 1 to 239 and speed 22; facing
     * right gives offsets from -240 to 0, or up to 19 for odd ones, and speed -18. Vertical speed
     * is 22 either way.
     */
    public void initParticles() {
        particlePos = new int[spawnCount][2];
        particleVel = new int[spawnCount][2];
        particleKind = new byte[spawnCount];
        int re = 240;
        if (player.facingLeft) {
            windDir = 20;
        } else {
            windDir = -20;
            re = -240;
        }
        for (int i = 0; i < spawnCount; i++) {
            if (i % 2 == 0) {
                particlePos[i][0] = (short) (view.cameraX + randomRange(1, re));
                // The minus applies to the whole sum, so with cameraY 0 an even particle starts at
                // y -1 to -19, and with cameraY 100 at -101 to -119.
                particlePos[i][1] = -(short) (view.cameraY + randomRange(1, 20));
            } else {
                particlePos[i][0] = (short) (view.cameraX + randomRange(20, re));
                particlePos[i][1] = (short) (view.cameraY + randomRange(1, screenHeight));
            }

            particleVel[i][0] = (byte) (2 + windDir);
            particleVel[i][1] = (byte) (2 + Math.abs(windDir));
            // Math.abs makes the remainder 0, 1 or 2 for all but the one input where it returns a
            // negative value.
            particleKind[i] = (byte) (Math.abs(random.nextInt()) % 3);
        }
    }

    /**
     * Moves every particle once per paint: x falls by its speed plus windDir and y rises by its
     * speed plus 15. Facing left with speed 22, x drops 42 per frame and y grows 37. If the player
     * turns, windDir flips while speeds keep their spawn value, so a speed of -18 with windDir 20
     * moves only 2 left.
     */
    public void updateParticles() {
        if (particlePos == null) {
            return;
        }
        int re = 240;
        // re is recomputed but only used when a particle respawns, choosing the same side offsets
        // as initParticles.
        if (player.facingLeft) {
            windDir = 20;
        } else {
            windDir = -20;
            re = -240;
        }
        for (int i = 0; i < spawnCount; i++) {
            particlePos[i][0] = particlePos[i][0] - (particleVel[i][0] + windDir);
            // Starting at y -10 with cameraY 0 and speed 22, a particle is past 320 after nine
            // frames at 37 per frame.
            particlePos[i][1] = particlePos[i][1] + (particleVel[i][1] + 15);
            // particles are only respawned while the shake effect is running
            if (shakeTimer <= 0) {
                continue;
            }
            // A particle is respawned once it passes the left camera edge or drops below the
            // bottom. Here screenHeight (320) is the vertical extent, matching the 320-pixel
            // height given to TileMap.
            if (particlePos[i][0] + particleVel[i][0] < view.cameraX || particlePos[i][1] + particleVel[i][1] > (view.cameraY + screenHeight)) {
                if (i % 2 == 0) {
                    particlePos[i][0] = (short) (view.cameraX + randomRange(1, re));
                    particlePos[i][1] = -(short) (view.cameraY + randomRange(1, 20));
                } else {
                    particlePos[i][0] = (short) (view.cameraX + randomRange(20, re));
                    particlePos[i][1] = (short) (view.cameraY + randomRange(1, screenHeight));
                }
                // Respawned particles get vertical speed 17 instead of 2 plus the absolute wind,
                // so they fall 32 per frame rather than 37.
                particleVel[i][0] = (byte) (2 + windDir);
                particleVel[i][1] = 2 + 15;
                particleKind[i] = (byte) (Math.abs(random.nextInt()) % 3);
            }
        }
    }

    /**
     * Holds freezeTimer at 2 while shakeTimer runs down, and afterwards for as long as any particle is
     * still above the bottom edge. update counts freezeTimer back down, and enemies, objects and effects
     * stay frozen while it is above zero. Once every particle has fallen out, freezeTimer is left alone
     * and drains to zero.
     */
    public void checkParticleFall(Graphics g) {
        if (particlePos == null) {
            return;
        }
        if (shakeTimer > 0) {
            shakeTimer--;
            freezeTimer = 2;
        } else {
            // The scan stops at the first particle still above cameraY + screenHeight; when none
            // is, it returns without touching freezeTimer.
            for (int i = 0; i < spawnCount; i++) {
                if (particlePos[i][1] < view.cameraY + screenHeight) {
                    freezeTimer = 2;
                    return;
                } else if (i == spawnCount - 1) {
                    return;
                }
            }
        }
    }

    /**
     * Hits every sub-scene enemy that is alive, not in action 35, 17, 19 or 8, within one player
     * height vertically and passing Renderer.isOnScreen, with damage scaled by type. With atkPower
     * 10, type 20 deals 25, type 11 deals 20, type 13 deals 15 and type 14 deals 30.
     */
    public void hitEnemiesWith(byte type) {
        if (battleEnemies == null) {
            return;
        }
        int m = battleEnemies.length;
        for (int i = 0; i < m; i++) {
            // An enemy more than one player height away vertically is passed over.
            if (Math.abs(player.posY - battleEnemies[i].posY) > player.height) {
                continue;
            }
            if (battleEnemies[i].hp > 0 && battleEnemies[i].action != 35 && battleEnemies[i].action != 17 && battleEnemies[i].action != 19 && battleEnemies[i].action != 8 && Renderer.isOnScreen(battleEnemies[i].posX, battleEnemies[i].posY, battleEnemies[i].width, battleEnemies[i].height, 36)) {
                // The hit marker is added before the switch, so a type without a case still shows
                // it on each eligible enemy but deals no damage.
                addFloatingText(battleEnemies[i].posX + (battleEnemies[i].width / 2), battleEnemies[i].posY - (battleEnemies[i].height / 2), (byte) 11, 0, 0, 0);
                switch (type) {
                    case 20:
                        battleEnemies[i].tryAttackAt(false, (player.atkPower * 5) / 2);
                        break;
                    case 11:
                        battleEnemies[i].tryAttackAt(false, (player.atkPower * 4) / 2);
                        break;
                    case 13:
                        battleEnemies[i].tryAttackAt(false, (player.atkPower * 3) / 2);
                        break;
                    case 14:
                        battleEnemies[i].tryAttackAt(false, (player.atkPower * 6) / 2);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public static void drawCenteredIcon(int x, int y, int width, int height) {
        // the ellipse shrinks slightly on odd frames to give a pulsing look
        int pulseWidth = width + (GameMIDlet.frameCount % 2 == 0 ? 0 : -2);
        // With width 20 and height 10, even frames draw 20 by 10 and odd frames 18 by 9.
        int pulseHeight = height + (GameMIDlet.frameCount % 2 == 0 ? 0 : -1);
        // The x origin is shifted left by half the pulsed width, and the y origin down by half the
        // pulsed height; y is also the last argument.
        Renderer.addVisibleEntry((byte) 2, x - pulseWidth / 2, y + pulseHeight / 2, pulseWidth, pulseHeight, 0, 360, true, 36, 0, y);
    }

    /**
     * Queues one sprite per exit from variant column 8, jittering by one pixel on even ticks:
     * variants 0 and 1 move in x, variants 2 and 3 in y. Anchor 4 | 32 is Graphics.LEFT | BOTTOM,
     * so each sprite stands on its row's y.
     */
    private void drawExitSprites() {
        if (itemData == null) {
            return;
        }
        for (int i = 0; i < itemData.length; i++) {
            // Variants other than 0 to 3 draw nothing, though the exit still works in checkExits.
            switch (itemData[i][8]) {
                case 0:
                    // Variants 0 and 1 use 24 by 22 regions at source x 24 and 0; variants 2 and 3
                    // use 22 by 24 regions at source x 1 and 25, row 24.
                    Renderer.addRegionEntry(18, itemData[i][0] + (gameCanvas.tickCount % 2 == 0 ? 1 : 0), itemData[i][1], 24, 0, 24, 22, 4 | 32, (byte) 0, itemData[i][1]);
                    break;
                case 1:
                    Renderer.addRegionEntry(18, itemData[i][0] + (gameCanvas.tickCount % 2 == 0 ? 1 : 0), itemData[i][1], 0, 0, 24, 22, 4 | 32, (byte) 0, itemData[i][1]);
                    break;
                case 2:
                    Renderer.addRegionEntry(18, itemData[i][0], itemData[i][1] + (gameCanvas.tickCount % 2 == 0 ? 1 : 0), 1, 24, 22, 24, 4 | 32, (byte) 0, itemData[i][1]);
                    break;
                case 3:
                    Renderer.addRegionEntry(18, itemData[i][0], itemData[i][1] + (gameCanvas.tickCount % 2 == 0 ? 1 : 0), 25, 24, 22, 24, 4 | 32, (byte) 0, itemData[i][1]);
                    break;
                default:
                    break;
            }
        }
    }
}
