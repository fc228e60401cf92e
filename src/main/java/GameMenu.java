/*
 * Draws and drives the pause-menu panels: the top menu list, the stats sheet, the equipment slots,
 * the inventory grid with its item actions, key bindings and save slots. Each draw method queues
 * sprites, rectangles and text on Renderer, and each handle…Key method moves one entry of the
 * static cursors array or switches GameCanvas screens by number. Items are 15-byte rows in
 * inventory (40) and equipped (5), with byte 0 the id, byte 1 the grade and byte 2 the count.
 * moveItem, removeItem and addItemToBag move those rows, and applyEquipmentBonuses then rebuilds
 * game.player's stats from itemTable. initTables must run before any item name or stat is drawn or
 * applied. saveRecord and loadRecord write and read one RecordStore record per slot in the same
 * field order, and a month byte of 0 in saveTimes marks an empty slot.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 游戏菜单系统，包括状态、装备、物品、任务等功能面板
 */
public class GameMenu {
    // 游戏场景引用
    GameScene game;
    /**
     * A Player built in the constructor. The stats, bonus and save code in this class reads and
     * writes game.player, not this object.
     */
    Player playerData;

    // 物品属性表：每行代表一个物品，每列代表一个属性
    short[][] itemTable;
    /**
     * Null until initTables fills it with 38 names. It is indexed by an item row's byte 0, so
     * every id stored in inventory or equipped must be 0..37.
     */
    static String[] itemNames; // 物品名称数组

    public static final int PAGE_SIZE = 10;
    static int frameTick = 0;
    /**
     * Index 0 is added to atkPower and index 1 to defPower, right after initStats resets the
     * player and before the worn items' columns are added.
     */
    static int[] bonusOffsets = { 0, 0 }; // 属性加成值
    
    // 各菜单的光标位置索引
    static int[] cursors = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    };
    
    static final byte SLOT_TYPE_0 = 0;
    static final byte SLOT_TYPE_1 = 1;
    static final byte SLOT_TYPE_2 = 2;
    static final byte SLOT_TYPE_3 = 3;
    static final byte SLOT_TYPE_4 = 4;
    static final byte SLOT_TYPE_5 = 5;
    static final byte SLOT_TYPE_6 = 6;
    static final byte SLOT_TYPE_7 = 7;
    static final byte SLOT_TYPE_8 = 8;
    static final byte SLOT_TYPE_9 = 9;
    
    /**
     * Only MODE_STATUS is used in this class, and only as index 0 of cursors, which holds the top
     * menu's row.
     */
    public static final int MODE_STATUS = 0;
    public static final int MODE_EQUIP = 1;
    public static final int MODE_ITEM = 2;
    public static final int MODE_TASK = 3;
    public static final int MODE_ARCHIVE = 4;
    public static final int MODE_SETTING = 5;
    
    public static final int ATTR_LEVEL = 0;
    public static final int ATTR_STRENGTH = 1;
    public static final int ATTR_WISDOM = 2;
    public static final int ATTR_ATTACK = 3;
    public static final int ATTR_HP = 4;
    public static final int ATTR_AGILITY = 5;
    public static final int ATTR_BURST = 6;
    public static final int ATTR_DEFENSE = 7;
    public static final int ATTR_DEF_LEVEL = 8;
    public static final int ATTR_WEAPON_MASTERY = 9;
    public static final int ATTR_MAGIC = 10;
    public static final int ATTR_ENDURE = 11;
    public static final int ATTR_MOVE = 12;
    public static final int ATTR_EXP = 13;
    
    boolean isOpen;
    public static final byte PLAYER_MAX_STAT = 15;
    
    public static final byte ITEM_KIND_0 = 0;
    public static final byte ITEM_KIND_1 = 1;
    public static final byte ITEM_KIND_2 = 2;
    public static final byte ITEM_KIND_3 = 3;
    public static final byte ITEM_KIND_4 = 4;
    public static final byte ITEM_KIND_5 = 5;
    public static final byte ITEM_KIND_6 = 6;
    public static final byte ITEM_KIND_7 = 7;
    public static final byte ITEM_KIND_8 = 8;
    public static final byte ITEM_KIND_9 = 9;
    public static final byte ITEM_KIND_10 = 10;
    public static final byte ITEM_KIND_11 = 11;
    public static final byte ITEM_KIND_12 = 12;
    
    public static final byte GRADE_0 = 0;
    public static final byte GRADE_1 = 1;
    public static final byte GRADE_2 = 2;
    public static final byte GRADE_3 = 3;
    public static final byte GRADE_4 = 4;
    
    /**
     * Equals the number of names and table rows that initTables builds, one for each id 0..37.
     */
    public static final byte ITEM_KIND_MAX = 38;

    public static final byte EQUIP_SLOT_0 = 0;
    public static final byte EQUIP_SLOT_1 = 1;
    public static final byte EQUIP_SLOT_2 = 2;
    public static final byte EQUIP_SLOT_3 = 3;

    // 物品品质颜色表
    int[] colorTable = {
            16777215, 5308227, 16515327, 16776192,
    };

    // 背包：每格 [0]物品ID, [1]品质, [2]数量
    static byte[][] inventory = new byte[40][15];
    /**
     * Grid row shown at the top of the inventory view. The 40 cells form pageCount (10) rows of 4,
     * four rows are visible, so this stays in 0..6.
     */
    static int firstVisibleRow = 0;
    static final int GRID_COLS = 4; // 背包列数
    static final int GRID_ROWS = 4; // 背包行数
    static int pageCount = 10; // 总行数
    boolean needsRedraw;
    /**
     * The cursor's row inside the four visible inventory rows (0..3). The key-settings handler
     * also sets it to 0 when moving between portraits.
     */
    int scrollOffset;

    // 装备栏：已装备物品
    static byte[][] equipped = new byte[5][15];
    
    // 按物品类别列出要显示的属性列
    static final byte[][] statColumnsByKind = { 
        {4, 7, 8, 6},
        {4, 3, 7, 6},
        {3, 5, 7, 8},
        {4, 7, 6, 5},
        {4, 11, 7, 4}
    };
    
    static byte[] tabIcons = {
        12, 13, 11
    };
    
    /**
     * Portrait index 0..2 bound to key 7 in [0] and key 9 in [1]. handleKeySettingsKey swaps the
     * entries so that the two never hold the same index.
     */
    static byte[] keyBindings = {
            0, 1, // 按键7/9绑定的角色
    };

    /**
     * Static queue of 9-int animation records. addDrawCommand appends to it, and updateAnimations
     * and drawAnimations change it and remove from it when it is passed to them.
     */
    static Vector animQueue = new Vector(); // 动画队列
    
    // 档案保存时间戳 [档位][年,月,日,时,分,秒,等级]
    static byte[][] saveTimes = new byte[4][7];

    /**
     * Set fresh by each saveRecord call, so the timestamp is the moment of saving.
     */
    Calendar clock;
    /**
     * Reassigned by every openRecordStore call. saveRecord and loadRecord open it on entry and
     * close it on their normal paths.
     */
    RecordStore recordStore;

    /**
     * 构造方法
     */
    public GameMenu(GameScene gameScene) {
        // Keeps the scene so that panels can reach game.player, game.level and game.gameCanvas.
        game = gameScene;
        playerData = new Player(game);
        playerData.facing = 0;
    }

    /**
     * 初始化菜单数据表，包括物品名称和属性配置
     */
    public void initTables() {
        try {
            // 物品名称表
            itemNames = new String[] { "光芒头盔", "灵魂头盔", "正直头盔", "秩序头盔", "制裁头盔", "庇护头盔", "光明头盔", "水晶头盔", "神明头盔", "光芒护手",
                    "灵魂护手", "正直护手", "秩序护手", "制裁护手", "庇护护手", "光明护手", "水晶护手", "神明护手", "堕落灰烬之剑", "灰烬之剑",
                    "光芒胸甲", "灵魂胸甲", "正直胸甲", "秩序胸甲", "制裁胸甲", "庇护胸甲", "光明胸甲", "水晶胸甲", "神明胸甲", "光芒战靴",
                    "灵魂战靴", "正直战靴", "秩序战靴", "制裁战靴", "庇护战靴", "光明战靴", "水晶战靴", "神明战靴" };
            // Every arrN below has exactly this many entries (38), and the loop reads them by item
            // id, so a new item needs a name and one entry in each array.
            int itemCount = itemNames.length;
            // Fifteen columns per item. The loop fills columns 3 to 12, so columns 0, 1, 2, 13 and
            // 14 stay 0.
            itemTable = new short[itemCount][15];
            
            // 各属性值数组定义（具体含义根据列索引而定）
            short[] arr0 = { 1, 1, 2, 2, 3, 3, 4, 4, 5, 1,
                    1, 2, 2, 3, 3, 4, 4, 5, 2, 4,
                    1, 1, 2, 2, 3, 3, 4, 4, 5, 1,
                    1, 2, 2, 3, 3, 4, 4, 5 };

            // Goes to column 3, which is added to atkPower. Only the gauntlets (9..17) and the two
            // swords (18, 19) have non-zero values, and item 19 gives 200.
            short[] arr1 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1,
                    2, 4, 7, 11, 16, 22, 29, 37, 100, 200,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0 };

            // Goes to column 10. No statColumnsByKind row lists it, and applyEquipmentBonuses does
            // not read it.
            short[] arr2 = { 1, 6, 14, 22, 30, 38, 46, 54, 60, 1,
                    7, 15, 23, 31, 39, 47, 55, 60, 1, 1,
                    1, 8, 16, 24, 32, 40, 48, 56, 60, 1,
                    9, 17, 25, 33, 41, 49, 57, 60 };

            short[] arr3 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1,
                    1, 1, 1, 1, 1, 1, 1, 1, 2, 2,
                    3, 3, 3, 3, 3, 3, 3, 3, 3, 4,
                    4, 4, 4, 4, 4, 4, 4, 4 };

            // Goes to column 4, which is added to defPower and is the first stat line that every
            // item kind shows.
            short[] arr4 = { 6, 15, 30, 30, 75, 105, 135, 165, 180, 1,
                    5, 10, 15, 25, 35, 45, 55, 60, 0, 0,
                    10, 20, 40, 60, 100, 140, 180, 220, 240, 3,
                    10, 20, 45, 50, 70, 90, 110, 120 };

            // Goes to column 7, which is added to maxHp. The helmet, gauntlet, chest and boot sets
            // share the 10, 20, 40 … 370 progression, and the swords have 0.
            short[] arr5 = { 10, 20, 40, 70, 110, 160, 220, 290, 370, 10,
                    20, 40, 70, 110, 160, 220, 290, 370, 0, 0,
                    10, 20, 40, 70, 110, 160, 220, 290, 370, 10,
                    20, 40, 70, 110, 160, 220, 290, 370 };

            // Goes to column 11, which only the boots row of statColumnsByKind (kind 4) lists.
            // Only the boots (29..37) have non-zero values.
            short[] arr6 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 1,
                    2, 4, 7, 11, 16, 22, 29, 37 };

            // Goes to column 8, which is added to maxMp. Only the helmets (0..8) have non-zero
            // values.
            short[] arr7 = { 10, 20, 40, 70, 110, 160, 220, 290, 370, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0 };

            // Goes to column 6, which the helmet, gauntlet and chest rows of statColumnsByKind
            // display. applyEquipmentBonuses does not add it to any stat.
            short[] arr8 = { 5, 5, 5, 10, 10, 10, 15, 15, 20, 5,
                    5, 5, 10, 10, 10, 15, 15, 20, 0, 0,
                    5, 5, 5, 10, 10, 10, 15, 15, 20, 5,
                    5, 5, 10, 10, 10, 15, 15, 20 };

            // Goes to column 12, which neither statColumnsByKind nor applyEquipmentBonuses reads
            // in this class.
            short[] arr9 = { 80, 160, 320, 640, 1280, 2560, 5120, 10240, 20480, 50,
                    100, 200, 400, 800, 1600, 3200, 6400, 12800, 0, 0,
                    100, 200, 400, 800, 1600, 3200, 6400, 12800, 25600, 60,
                    120, 240, 480, 960, 1920, 3840, 7680, 15360 };
            // 将各属性值分配到对应的属性列
            for (int i = 0; i < itemCount; i++) {
                // Column 9 (arr3) holds the same 0..4 kind that getItemCategory returns for each
                // id, and it selects the row of statColumnsByKind. The two must change together.
                this.itemTable[i][5] = arr0[i];
                // Worked row for item 12: column 5 = 2, column 3 = 7, column 10 = 23, column 9 =
                // 1, column 4 = 15, column 7 = 70, column 11 = 0, column 8 = 0, column 6 = 10 and
                // column 12 = 400.
                this.itemTable[i][3] = arr1[i];
                this.itemTable[i][10] = arr2[i];
                this.itemTable[i][9] = arr3[i];
                this.itemTable[i][4] = arr4[i];
                this.itemTable[i][7] = arr5[i];
                this.itemTable[i][11] = arr6[i];
                this.itemTable[i][8] = arr7[i];
                this.itemTable[i][6] = arr8[i];
                this.itemTable[i][12] = arr9[i];
            }
        } catch (Exception ex) {
            // A failure here is only printed, so itemTable can be left with only some rows filled.
            ex.printStackTrace();
        }
    }

    /**
     * 绘制菜单框架背景
     */
    public void drawFrame(int offsetX, int offsetY) {
        byte frameType = 0;
        int width = 176;
        int height = 220;
        // Five filled layers, each one pixel inside the last on every side, starting from a
        // 176×220 outer box. The later, smaller layers cover the earlier ones and leave one-pixel
        // bands as the border.
        Renderer.addVisibleEntry(frameType, offsetX, offsetY, width, height, 2, 2, true, 20, 14483455, 10);
        Renderer.addVisibleEntry(frameType, offsetX + 1, offsetY + 1, width - 2, height - 2, 2, 2, true, 20, 1524315, 10);
        Renderer.addVisibleEntry(frameType, offsetX + 2, offsetY + 2, width - 4, height - 4, 4, 4, true, 20, 14483455, 10);
        Renderer.addVisibleEntry(frameType, offsetX + 3, offsetY + 3, width - 6, height - 6, 6, 6, true, 20, 0, 10);
        Renderer.addVisibleEntry(frameType, offsetX + 4, offsetY + 4, width - 8, height - 8, 8, 8, true, 20, 1060943, 10);
    }

    /**
     * 绘制标签栏图标
     */
    public void drawTabIcon(int offsetX, int offsetY, int tabIndex) {
        // One atlas region for each tabIndex 0..5. The callers pass 0 for stats, 1 for the
        // inventory, 2 for equipment, 3 for tasks, 4 for key settings and 5 for storage.
        int[][] atlas = {{0,0,29,15},{0,32,28,15},{0,16,29,15},{0,64,29,15},{0,48,29,15},{59,64,29,15}};
        // 绘制标签图标，根据标签索引
        Renderer.addIntArrayEntry(4, offsetX + 88, offsetY + 4, atlas[tabIndex], 17, (byte)0, 11);
    }

    // 将数字逐位从低到高取出，再从高位到低位绘制，返回位数
    public static int drawNumber(byte spriteGroup, int num, int x, int y, int tileWidth, int spacing, int anchor, int layer, int frameHeight, int offsetTop, boolean draw) {
        // Example: num 305 gives digits {5, 0, 3} and a count of 3. These are drawn as 3, 0, 5 at
        // x, x+(tileWidth+spacing) and x+2(tileWidth+spacing). An input of 0 still yields one
        // digit.
        int digitCount = 0;
        // A non-negative int has at most ten decimal digits, so the array cannot overflow for such
        // input.
        int[] digits = new int[10]; // 假设数字位数不超过10
        do {
            digits[digitCount] = num % 10;
            num /= 10;
            digitCount++;
        } while (num > 0);
        if (draw) {
            // 逆序渲染：从高位到低位
            for (int i = 0; i < digitCount; i++) {
                // Each digit is taken from a horizontal strip at source x = digit × tileWidth.
                // With tileWidth 7, digit 3 comes from x 21, offsetTop rows down.
                Renderer.addRegionEntry(spriteGroup, x + i * (tileWidth + spacing), y, digits[digitCount - 1 - i] * tileWidth, offsetTop,
                        tileWidth, frameHeight, anchor, (byte) 0, layer);
            }
        }
        // Returned even when draw is false, so a caller can measure a number's width before
        // placing it.
        return digitCount;
    }

    /**
     * 绘制面板边框
     */
    public void drawPanelBorder(int x, int y) {
        byte type = 0;
        int w = 78;
        int h = 142;

        // Same five-layer inset scheme as drawFrame, at a smaller 78×142 size, used for the side
        // lists.
        Renderer.addVisibleEntry(type, x, y, w, h, 2, 2, true, 20, 14483455, 10);
        Renderer.addVisibleEntry(type, x + 1, y + 1, w - 2, h - 2, 2, 2, true, 20, 1524315, 10);
        Renderer.addVisibleEntry(type, x + 2, y + 2, w - 4, h - 4, 4, 4, true, 20, 14483455, 10);
        Renderer.addVisibleEntry(type, x + 3, y + 3, w - 6, h - 6, 6, 6, true, 20, 0, 10);
        Renderer.addVisibleEntry(type, x + 4, y + 4, w - 8, h - 8, 8, 8, true, 20, 1060943, 10);
    }

    /**
     * 绘制主菜单面板（状态、装备、物品、任务、存档）
     */
    public void drawWorldMenu(int x, int y) {
        drawPanelBorder(x, y);
        // Only the length (5) of this array is used. The visible labels come from the atlas
        // regions below.
        String[] menuLabels = {
            "状态", "装备", "物品", "任务", "存档"
        };

        int[][] itemRegions = {
            {0, 0, 29, 15},
            {0, 32, 28, 15},
            {0, 16, 29, 15},
            {0, 64, 29, 15},
            {59, 64, 29, 15}
        };

        // The highlight region is drawn over the normal one at the cursor row, so both tables
        // follow menuLabels order. cursors[0] is kept at 0..4 by the wrap in handleWorldMenuKey.
        int[][] selectedRegions = { { 30, 0, 29, 15 }, { 30, 32, 29, 15 },
         { 30, 16, 28, 15 }, { 30, 64, 29, 15 },
          { 88, 64, 29, 15 } };

        // 绘制菜单项
        for (int i = 0; i < menuLabels.length; i++) {
            // Rows start at y+20 and are 20 pixels apart. The cursor image and the highlighted
            // region are placed with the same 20 × cursors[0] step.
            Renderer.addIntArrayEntry(4, x + 25, y + 20 + 20 * i, itemRegions[i], 20, (byte) 0, 11);
        }

        // 绘制光标
        Renderer.addImageEntry(2, x + 20, y + 17 + 20 * cursors[MODE_STATUS], 20, (byte) 0, 11);
        // 绘制选中项的高亮效果
        Renderer.addIntArrayEntry(4, x + 25, y + 20 + 20 * cursors[MODE_STATUS], selectedRegions[cursors[MODE_STATUS]],
                20, (byte) 0, 11);
    }

    /**
     * 处理主菜单面板的按键事件
     */
    public void handleWorldMenuKey(int keyCode) {
        // Keys -2/56 and -1/50 move the row with wrap-around, keys -6, -5 and 53 open the chosen
        // screen, and -7 leaves the menu.
        switch (keyCode) {
            case -7: {
                // 返回上级（清除所有缓存图片和光标索引）
                GameResources.clearImage(2);
                // These image slots are released before leaving, and the submenus draw from them
                // while the menu is open.
                GameResources.clearImage(4);
                GameResources.clearImage(10);
                GameResources.clearImage(12);
                GameResources.clearImage(13);
                GameResources.clearImage(14);
                GameResources.clearImage(42);
                GameResources.clearImage(43);
                GameResources.clearImage(50);
                GameResources.clearImage(62);
                // Screen 7 leaves the menu. The reset below makes the next opening start every
                // panel at row 0.
                GameCanvas.setScreen((byte) 7);
                // Clears all 11 cursor slots, including the inventory cell, equip slot, action
                // row, save slot and portrait indices.
                for (int i = 0; i < cursors.length; i++) {
                    cursors[i] = 0;
                }
                break;
            }
            case -6:
            case -5:
            case 53: {
                // 进入选中的子菜单
                switch (cursors[MODE_STATUS]) {
                    // Rows 0..3 open screens 24, 26, 25 and 35. Row 4 refreshes the four save
                    // headers first.
                    case 0:
                        GameCanvas.setScreen((byte) 24);
                        break;
                    case 1:
                        GameCanvas.setScreen((byte) 26);
                        break;
                    case 2:
                        GameCanvas.setScreen((byte) 25);
                        break;
                    case 3:
                        GameCanvas.setScreen((byte) 35);
                        break;
                    case 4:
                        // All four save slots are read before the save screen lists them, as
                        // the main menu does for its load screen.
                        this.loadRecord(0, false);
                        this.loadRecord(1, false);
                        this.loadRecord(2, false);
                        this.loadRecord(3, false);
                        GameCanvas.setScreen(GameCanvas.SCREEN_SAVE_SLOT);
                        break;
                }
                break;
            }
            case -2:
            case 56: {
                // 向下选择
                cursors[MODE_STATUS] = cursors[MODE_STATUS] + 1 > 4 ? 0 : cursors[MODE_STATUS] + 1;
                break;
            }
            case -1:
            case 50: {
                // 向上选择
                cursors[MODE_STATUS] = cursors[MODE_STATUS] - 1 < 0 ? 4 : cursors[MODE_STATUS] - 1;
                break;
            }
        }
    }

    /**
     * 绘制属性详情面板
     */
    public void drawAttributePanel(int x, int y) {
        drawFrame(x, y);         // 绘制面板边框
        drawTabIcon(x, y, 0); // 绘制标签图标
        
        Renderer.addImageEntry(43, x + 13, y + 33, 20, (byte) 0, 10);
        
        // 绘制各属性项
        drawStatItem(x + 69, y + 31, 0, 1);    // 等级
        drawStatItem(x + 69, y + 50, 5, 1);    // 生命
        drawStatItem(x + 69, y + 69, 10, 1);   // 魔法
        drawStatItem(x + 17, y + 87, 13, 1);   // 经验
        drawStatItem(x + 17, y + 105, 1, 0);   // 力量
        drawStatItem(x + 17, y + 122, 6, 0);   // 敏捷
        drawStatItem(x + 17, y + 139, 11, 0);  // 耐力
        drawStatItem(x + 17, y + 156, 2, 0);   // 智力
        drawStatItem(x + 91, y + 139, 7, 0);   // 暴击
        drawStatItem(x + 91, y + 156, 12, 0);  // 移动
        drawStatItem(x + 91, y + 105, 3, 3);   // 攻击力
        drawStatItem(x + 91, y + 122, 8, 3);   // 防御力
        drawStatItem(x + 16, y + 173, 4, 2);   // 武器熟练度
        drawStatItem(x + 91, y + 173, 9, 2);   // 防御等级

    }

    /**
     * 绘制单个属性项
     */
    public void drawStatItem(int x, int y, int statIndex, int iconType) {
        // 属性图标区域配置
        int[][] iconRegions = { { 0, 80, 25, 13 }, { 26, 80, 25, 13 }, { 52, 80, 25, 13 }, { 78, 80, 37, 13 },
                { 116, 80, 49, 13 }, { 0, 94, 25, 13 }, { 26, 94, 25, 13 }, { 52, 94, 25, 13 }, { 78, 94, 37, 13 },
                { 116, 94, 49, 13 }, { 0, 108, 25, 13 }, { 26, 108, 25, 13 }, { 52, 108, 25, 13 }, { 78, 108, 25, 13 } };

        // 属性名称列表
        String[] attrNames = {
            "等级", "力量", "智力", "攻击力", "武器熟练度",
            "生命", "敏捷", "暴击", "防御力", "防御等级",
            "魔法", "耐力", "移动", "经验"
        };

        // 绘制属性图标
        Renderer.addIntArrayEntry(4, x, y, iconRegions[statIndex], 20, (byte) 0, 20);

        // 装饰图标区域配置
        int[][] decorRegions = {
            {0, 0, 35, 17},
            {38, 0, 37, 19},
            {0, 20, 59, 17},
            {0, 38, 46, 17}
        };

        // 根据图标类型绘制装饰图标
        switch (iconType) {
            // Frames 0, 2 and 3 sit 5 pixels left and 2 pixels up from the icon. Frame 1 is larger
            // and sits 6 left and 3 up.
            case 0:
                Renderer.addIntArrayEntry(42, x - 5, y - 2, decorRegions[0], 20, (byte) 0, 10);
                break;
            case 1:
                Renderer.addIntArrayEntry(42, x - 6, y - 3, decorRegions[1], 20, (byte) 0, 10);
                break;
            case 2:
                Renderer.addIntArrayEntry(42, x - 5, y - 2, decorRegions[2], 20, (byte) 0, 10);
                break;
            case 3:
                Renderer.addIntArrayEntry(42, x - 5, y - 2, decorRegions[3], 20, (byte) 0, 10);
                break;
        }

        // Several shown values are derived from one field. With atkPower 57, strength shows 57/5 =
        // 11 and weapon mastery shows 57/2 = 28, both by integer division.
        switch (statIndex) {
            case 0: // 等级
                drawNumber((byte) 4, game.player.heroLevel, x + 30 + 5, y + 2, 7, 0, 20, 21, 12, 121, true);
                break;
            case 1: // 力量
                drawNumber((byte) 4, game.player.atkPower / 5, x + 30 + 5, y + 2, 7, 0, 20, 21, 12, 121, true);
                break;
            case 2: // 智力
                drawNumber((byte) 4, game.player.intelligence, x + 30 + 5, y + 2, 7, 0, 20, 21, 12, 121, true);
                break;
            case 3: // 攻击力
                // Attack and defense values start 10 pixels further right than the others, past
                // their wider 37-pixel icons.
                drawNumber((byte) 4, game.player.atkPower, x + 30 + 15, y + 2, 7, 0, 20, 21, 12, 121, true);
                break;
            case 4: // 武器熟练度
                drawNumber((byte) 4, game.player.atkPower / 2, x + 15, y + 16, 7, 0, 20, 21, 12, 121, true);
                break;
            case 5: // 生命
                // Current and maximum HP are passed as a pair for GameCanvas to draw. MP and
                // experience use the same call below.
                GameCanvas.drawNumberCentered(game.player.hp, game.player.maxHp, x + 30 + 5, y + 2, 7, 12, 20, 20);
                break;
            case 6: // 敏捷
                drawNumber((byte) 4, game.player.agility, x + 30 + 5, y + 2, 7, 0, 20, 21, 12, 121, true);
                break;
            case 7: // 暴击
                drawNumber((byte) 4, game.player.crit, x + 30 + 5, y + 2, 7, 0, 20, 21, 12, 121, true);
                break;
            case 8: // 防御力
                drawNumber((byte) 4, game.player.defPower, x + 30 + 15, y + 2, 7, 0, 20, 21, 12, 121, true);
                break;
            case 9: // 防御等级
                // Drawn at x+15, y+16, below the 49-pixel icon, like weapon mastery, rather than
                // to its right.
                drawNumber((byte) 4, game.player.defPower / 2, x + 15, y + 16, 7, 0, 20, 21, 12, 121, true);
                break;
            case 10: // 魔法
                GameCanvas.drawNumberCentered(game.player.mp, game.player.maxMp, x + 30 + 5, y + 2, 7, 12, 20, 20);
                break;
            case 11: // 耐力
                // Endurance is derived from maxHp, for example 250/5 = 50, so gear that adds HP
                // raises it as well.
                drawNumber((byte) 4, game.player.maxHp / 5, x + 30 + 5, y + 2, 7, 0, 20, 21, 12, 121, true);
                break;
            case 12: // 移动
                // Movement shows the fixed number 12, not a player field.
                drawNumber((byte) 4, 12, x + 30 + 5, y + 2, 7, 0, 20, 21, 12, 121, true);
                break;
            case 13: // 经验
                GameCanvas.drawNumberCentered(game.player.experience, game.player.levelUpExp, x + 30 + 5, y + 2, 7, 12, 20, 20);
                break;
        }
    }

    /**
     * 处理返回键事件
     */
    public void handleBackKey(int keyCode) {
        // Only -7 acts, returning to screen 23, which is also where the inventory, equipment and
        // key-settings panels return to.
        switch (keyCode) {
            case -7: {
                GameCanvas.setScreen((byte) 23);
                break;
            }
        }
    }

    /**
     * initStats runs first so that calling this after each equip change rebuilds the stats instead
     * of adding the bonuses twice. Then bonusOffsets are added, then itemTable columns 3, 4, 5, 8
     * and 7 of the item in every filled equipped row.
     */
    public void applyEquipmentBonuses() {
        // 按当前等级重置属性
        game.player.initStats(game.player.heroLevel);
        // 应用基础加成
        game.player.atkPower += bonusOffsets[0];
        game.player.defPower += bonusOffsets[1];
        // 遍历装备栏，累加装备属性
        for (int i = 0; i < equipped.length; i++) {
            // A slot whose count byte is below 1 counts as empty, and its leftover id bytes are
            // ignored.
            if (equipped[i][2] < 1) {
                continue;
            }
            // Example: with item 19 worn, columns 3 = 200, 4 = 0, 5 = 4, 8 = 0 and 7 = 0 add 200
            // attack and 4 crit. A stack count above 1 is still added only once.
            game.player.atkPower += itemTable[equipped[i][0]][3];
            game.player.defPower += itemTable[equipped[i][0]][4];
            game.player.crit += itemTable[equipped[i][0]][5];
            game.player.maxMp += itemTable[equipped[i][0]][8];
            game.player.maxHp += itemTable[equipped[i][0]][7];
        }
        // Worn HP and MP raise the maximums, which the current values may not pass.
        game.player.hp = Math.min(game.player.hp, game.player.maxHp);
        // Example: with hp 300 and maxHp dropping to 250 after gear is removed, hp becomes 250.
        game.player.mp = Math.min(game.player.mp, game.player.maxMp);
    }

    /**
     * 绘制物品背包界面
     */
    public void drawInventory(int x, int y) {
        drawFrame(x, y);
        drawTabIcon(x, y, 1);
        // 0 means an empty cell, 1 a usable item and 2 an item whose category differs from the
        // chosen equip slot, which gets the overlay drawn with image 12.
        int highlightMode = 0;

        // "row" is a cell index. firstVisibleRow counts rows scrolled, so the view covers cells
        // firstVisibleRow*4 to firstVisibleRow*4+15. With 40 cells, firstVisibleRow must stay at most 6 (pageCount -
        // 4), which handleInventoryKey enforces. GRID_COLS and GRID_ROWS are both 4 and are used
        // interchangeably here and in the key handler, so changing only one breaks these bounds.
        for (int row = firstVisibleRow * GRID_COLS; row < firstVisibleRow * GRID_COLS + (GRID_COLS * GRID_ROWS); ++row) {
            // 判断格子的显示模式（2 表示与当前装备栏类别不符）
            if (inventory[row][2] < 1) {
                highlightMode = 0;
            } else if (GameCanvas.currentScreen == 26) {
                // Screen 26 marks every filled cell usable. Screen 27, reached from the equipment
                // panel, allows only items whose getItemCategory matches cursors[2].
                highlightMode = 1;
            } else if (GameCanvas.currentScreen == 27) {
                if (this.getItemCategory(inventory[row][0]) != cursors[2]) {
                    highlightMode = 2;
                } else {
                    highlightMode = 1;
                }
            }
            
            // 绘制物品格子
            this.drawCell(x + 30 + row % GRID_COLS * 32,
                    y + 50 + (row - firstVisibleRow * GRID_COLS) / GRID_COLS * 32, 22,
                    cursors[3] == row, inventory[row][0], inventory[row][2]);
            
            // Cell position: column = cell % 4, times 32, plus x+30, and screen row = (cell −
            // firstVisibleRow×4)/4, times 32, plus y+50. With firstVisibleRow 2, cell 13 lands at
            // x+62, y+82.
            if (highlightMode == 2) {
                Renderer.addImageEntry(12, x + 30 + row % GRID_COLS * 32,
                        y + 50 + (row - firstVisibleRow * GRID_COLS) / GRID_COLS * 32, 3, (byte) 0, 22);
            }
            
            // 如果物品数量大于1，显示数量
            if (inventory[row][2] > 1) {
                // Stack counts are shown only above 1, using digit sheet 40 with 6-pixel digits
                // and 1 pixel of spacing at the cell's corner.
                drawNumber((byte) 40, inventory[row][2],
                        x + 30 + row % GRID_COLS * 32,
                        y + 50 + (row - firstVisibleRow * GRID_COLS) / GRID_COLS * 32, 6, 1, 20, 20, 7, 0, true);
            }
            if (inventory[row][2] > 0) {
            }
        }
        
        // 绘制滚动条
        this.drawScrollBar(x + 154, y + 50 - 11, cursors[3] / GRID_COLS, pageCount - 1);

        // 绘制物品名称
        if (inventory[cursors[3]][2] > 0) {
            // The name color is colorTable indexed by the grade byte, and that table has four
            // entries, one for each grade 0..3.
            this.drawItemName(x + 88, y + 165,
                    inventory[cursors[3]][0], colorTable[inventory[cursors[3]][1]], 20);
        }
    }

    /**
     * 绘制物品名称（带阴影）
     */
    public void drawItemName(int x, int y, int itemId, int color, int layer) {
        // A black copy one pixel right and down is drawn first as a shadow. color is passed
        // straight through as the text color.
        Renderer.addNamedEntry((byte) 4, itemNames[itemId], x + 1, y + 6 + 1, 17, 0, layer);
        Renderer.addNamedEntry((byte) 4, itemNames[itemId], x, y + 6, 17, color, layer);
    }

    /**
     * 绘制物品格子单元
     */
    public void drawCell(int x, int y, int layer, boolean selected, int itemId, int count) {
        // The selected cell uses the larger 34-pixel frame region and the others use the 30-pixel
        // one.
        int[][] cellRegions = { { 0, 0, 30, 30 }, { 30, 0, 34, 34 } };
        Renderer.addIntArrayEntry(13, x, y, selected ? cellRegions[1] : cellRegions[0], 3, (byte) 0, layer);
        if (count > 0) {
            // The icon is skipped when the count is 0, so an empty slot's leftover id bytes are
            // never drawn.
            drawSprite(itemId, x, y, layer);
        }
    }

    /**
     * 渲染物品精灵图标
     */
    public static void drawSprite(int itemId, int x, int y, int layer) {
        // The icon sheet has 9 icons per row, each 20 pixels. Item 20 comes from column 20%9 = 2
        // and row 20/9 = 2, which is source (40, 40).
        Renderer.addRegionEntry(17, x, y, itemId % 9 * 20, itemId / 9 * 20, 20, 20, 3,
                (byte) 0, layer);
    }

    /**
     * 绘制滚动条
     */
    public void drawScrollBar(int x, int y, int current, int total) {
        // 滚动条背景
        int[][] barRegions = { { 0, 0, 18, 142 }, { 0, 143, 18, 17 } };
        Renderer.addIntArrayEntry(14, x, y, barRegions[0], 20, (byte) 0, 20);

        // 计算滚动块位置
        int margin = 7;
        // With the 142-pixel track, a 7-pixel margin at each end and a 17-pixel thumb, the travel
        // is 142 − 14 − 17 = 111 pixels.
        int scrollHeight = barRegions[0][3] - margin * 2 - barRegions[1][3];
        // Example: at grid row 5 of 9 the thumb sits 5×111/9 = 61 pixels down. At the last row it
        // sits at the full 111.
        int thumbRel = current == total ? scrollHeight : current * scrollHeight / total;
        // 绘制滚动块
        Renderer.addIntArrayEntry(14, x, y + margin + thumbRel, barRegions[1], 20, (byte) 0, 20);
    }

    /**
     * 处理物品背包按键事件
     */
    public void handleInventoryKey(int keyCode) {
        // scrollOffset is the cursor's row within the 4 visible rows (0..3). firstVisibleRow changes
        // only when the cursor would leave that window, and never goes past pageCount - 4 (6).
        switch (keyCode) {
            case -7: {
                // Back resets the view window to the top before returning to screen 23.
                firstVisibleRow = 0;
                scrollOffset = 0;
                GameCanvas.setScreen((byte) 23);
                break;
            }
            case -6:
            case -5:
            case 53: {
                // Confirming on an empty cell does nothing.
                if (inventory[cursors[3]][2] < 1) {
                    return;
                }
                // On screen 27 the item goes straight into the slot chosen on the equipment panel.
                // Elsewhere, confirming opens the item action list on screen 29.
                if (GameCanvas.currentScreen == 27) {
                    // 从装备栏进入：只能装备与当前装备栏类别相同的物品
                    if (this.getItemCategory(inventory[cursors[3]][0]) == cursors[2]) {
                        GameCanvas.showText(new String[] { "你装备了"
                                + itemNames[inventory[cursors[3]][0]] },
                                (byte) 25);
                        // Afterwards the bag may have shifted or changed contents, so the view and
                        // the cursor return to cell 0.
                        this.moveItem(cursors[3], inventory, equipped, cursors[2]);
                        this.applyEquipmentBonuses();
                        firstVisibleRow = 0;
                        scrollOffset = 0;
                        cursors[3] = 0;
                    }
                    break;
                }
                GameCanvas.setScreen((byte) 29);
                break;
            }
            case -4:
            case 54: {
                // Moving right from the last column wraps to the next row. Example: at cell 3 with
                // scrollOffset 0, scrollOffset becomes 1 and the cursor moves to cell 4. At cell
                // 39 nothing moves.
                if (cursors[3] < inventory.length - 1) {
                    if (cursors[3] % GRID_COLS == GRID_COLS - 1) {
                        if (scrollOffset < GRID_COLS - 1) {
                            ++scrollOffset;
                        } else if (firstVisibleRow < pageCount - GRID_COLS) {
                            scrollOffset = GRID_COLS - 1;
                            ++firstVisibleRow;
                        }
                    }
                    ++cursors[3];
                }
                break;
            }
            case -3:
            case 52: {
                if (cursors[3] != 0) {
                    // Moving left from the first column steps back into the previous row, moving
                    // the window up once scrollOffset has reached 0.
                    if (cursors[3] % GRID_COLS == 0) {
                        if (scrollOffset > 0) {
                            --scrollOffset;
                        } else if (firstVisibleRow > 0) {
                            scrollOffset = 0;
                            --firstVisibleRow;
                        }
                    }
                    --cursors[3];
                }
                break;
            }
            case -2:
            case 56: {
                // The cursor moves down a row only while at least one full row remains below (cell
                // < 36). The window bookkeeping after it runs even when the cursor stayed put.
                if (cursors[3] < inventory.length - GRID_COLS) {
                    cursors[3] += GRID_COLS;
                }
                if (scrollOffset < GRID_COLS - 1) {
                    ++scrollOffset;
                    break;
                }
                if (firstVisibleRow < pageCount - GRID_COLS) {
                    scrollOffset = GRID_COLS - 1;
                    ++firstVisibleRow;
                }
                break;
            }
            case -1:
            case 50: {
                // The cursor moves up a row only from cell 4 or beyond. The window then shifts up
                // if scrollOffset is already 0.
                if (cursors[3] > GRID_COLS - 1) {
                    cursors[3] -= GRID_COLS;
                }
                if (scrollOffset > 0) {
                    --scrollOffset;
                    break;
                }
                if (firstVisibleRow > 0) {
                    scrollOffset = 0;
                    --firstVisibleRow;
                }
                break;
            }
        }
    }

    /**
     * 绘制物品操作选项
     */
    public void drawTabs(int x, int y, boolean isStatusMode) {
        drawPanelBorder(x, y);
        // Cursor rows 0..2 show button types 0, 2 and 3, skipping type 1. handleItemActionKey's
        // cases 0, 1 and 2 follow these rows, so row 1 is the discard action.
        byte[] tabTypes = { 0, 2, 3};

        for (int i = 0; i < tabTypes.length; i++) {
            drawTabButton(x + 25, y + 30 + 23 * i, i == cursors[5], tabTypes[i]);
        }
    }

    /**
     * 绘制标签按钮
     */
    public void drawTabButton(int x, int y, boolean selected, int tabType) {
        // The labels are not drawn. Each button's look comes from iconRegions and selectRegions,
        // indexed by tabType.
        String[] labels = { "装备", "使用", "丢弃", "取消" };
        int[][] iconRegions = { { 0, 16, 29, 15 }, { 59, 0, 28, 15 }, { 59, 16, 29, 15 },
                { 59, 48, 29, 15 } };
        int[][] selectRegions = { { 30, 16, 29, 15 }, { 88, 0, 28, 15 }, { 88, 16, 29, 15 },
                { 88, 48, 29, 15 } };

        // 绘制标签图标
        Renderer.addIntArrayEntry(4, x, y, iconRegions[tabType], 20, (byte) 0, 11);

        // The selected button gets the pointer image 5 pixels left and 3 pixels up, plus its
        // highlight region drawn over the plain one.
        if (selected) {
            Renderer.addImageEntry(2, x - 5, y - 3, 20, (byte) 0, 11);
            Renderer.addIntArrayEntry(4, x, y, selectRegions[tabType], 20, (byte) 0, 11);
        }
    }

    /**
     * 处理物品操作选项的按键事件
     */
    public void handleItemActionKey(int keyCode) {
        switch (keyCode) {
            case -7: {
                // Back returns to screen 26 without changing the bag.
                GameCanvas.setScreen((byte) 26);
                break;
            }
            case -6:
            case -5:
            case 53: {
                // Rows 0, 1 and 2 are equip, discard and cancel, matching the buttons drawTabs
                // places at those rows.
                switch (cursors[5]) {
                    case 0: {
                        // 穿戴装备，若装备栏已有装备则与背包物品互换
                        GameCanvas.showText(
                                new String[] { "你装备了"
                                        + itemNames[inventory[cursors[3]][0]] },
                                (byte) 26);
                        // The target slot is the item's own category from getItemCategory. An
                        // occupied slot is swapped with the bag cell, and an empty one takes the
                        // item.
                        this.moveItem(cursors[3], inventory,
                                equipped,
                                this.getItemCategory(
                                        inventory[cursors[3]][0]));
                        // Stats are rebuilt from scratch, and the paging is reset because removal
                        // can shift later cells forward.
                        this.applyEquipmentBonuses();
                        // 重置背包分页与滚动条
                        firstVisibleRow = 0;
                        scrollOffset = 0;
                        cursors[3] = 0;
                        return;
                    }
                    case 1: {
                        // 丢弃物品
                        GameCanvas.showText(
                                new String[] { "你舍弃了"
                                        + itemNames[inventory[cursors[3]][0]] },
                                (byte) 26);
                        // Takes one item from a stack, or removes the row and closes the gap when
                        // the count is 1.
                        removeItem(cursors[3], inventory);
                        return;
                    }
                    case 2: {
                        // 取消
                        GameCanvas.setScreen((byte) 26);
                        return;
                    }
                    default:
                        return;
                }
            }
            case -2:
            case 56: {
                // 向下切换选项
                cursors[5] = (cursors[5] < 2) ? cursors[5] + 1 : 0;
                break;
            }
            case -1:
            case 50: {
                // 向上切换选项
                cursors[5] = (cursors[5] > 0) ? cursors[5] - 1 : 2;
                break;
            }
        }
    }

    /**
     * Moves a bag row into a destination row. An empty destination receives a copy and the source
     * loses one item through removeItem. A filled destination swaps whole 15-byte rows with the
     * source.
     */
    public void moveItem(int srcSlot, byte[][] srcBag, byte[][] dstBag, int dstSlot) {
        // 目标装备栏为空，直接复制并移除原物品
        if (dstBag[dstSlot][2] == 0) {
            // 将背包物品转移至装备栏
            for (int i = 0; i < 15; ++i) {
                // The whole row is copied, including the count byte, and the source is then
                // decremented or compacted by removeItem.
                dstBag[dstSlot][i] = srcBag[srcSlot][i];
            }
            // 从背包中移除原物品
            removeItem(srcSlot, srcBag);
        } else {
            // 交换背包和装备栏两件物品
            byte[] dstRowCopy = new byte[15];
            // Each byte is saved before it is overwritten, so the two rows swap through the single
            // copy.
            for (int j = 0; j < 15; ++j) {
                dstRowCopy[j] = dstBag[dstSlot][j];
                dstBag[dstSlot][j] = srcBag[srcSlot][j];
                srcBag[srcSlot][j] = dstRowCopy[j];
            }
        }
    }

    /**
     * 根据物品id获取物品种类（装备栏位）
     */
    private int getItemCategory(int itemId) {
        // Ids 0..8, 9..17, 18..19, 20..28 and 29..37 map to categories 0..4, which are also the
        // equipped row indices. Any other id gives −1.
        int category = -1;
        switch (itemId) {
            case 8:
            case 7:
            case 6:
            case 5:
            case 4:
            case 3:
            case 2:
            case 1:
            case 0: {
                category = 0;
                break;
            }
            case 17:
            case 16:
            case 15:
            case 14:
            case 13:
            case 12:
            case 11:
            case 10:
            case 9: {
                category = 1;
                break;
            }
            case 19:
            case 18: {
                category = 2;
                break;
            }
            case 28:
            case 27:
            case 26:
            case 25:
            case 24:
            case 23:
            case 22:
            case 21:
            case 20: {
                category = 3;
                break;
            }
            case 37:
            case 36:
            case 35:
            case 34:
            case 33:
            case 32:
            case 31:
            case 30:
            case 29: {
                category = 4;
                break;
            }
        }
        return category;
    }

    /**
     * Counts filled rows from index 0 and stops at the first empty one. Counts {1, 2, 0, 1} give
     * 2, so the bag must keep its items packed at the front.
     */
    public static byte countItems(byte[][] bag) {
        byte count = 0;
        for (int i = 0; i < bag.length; ++i) {
            if (bag[i][2] < 1) {
                break;
            }
            ++count;
        }
        return count;
    }

    /**
     * Keeps the packed layout that countItems relies on. An empty bag is left unchanged.
     */
    public static void removeItem(int slot, byte[][] bag) {
        byte count = countItems(bag);
        if (count < 1) {
            return;
        }
        // A stack of 2 or more only loses one, and the row stays in place.
        if (bag[slot][2] > 1) {
            // 物品数量大于 1，仅减少数量
            --bag[slot][2];
            return;
        }
        // 物品数量为 1 时，后面的物品向前移动
        if (count == bag.length) {
            for (int i = slot; i < count - 1; ++i) {
                for (int j = 0; j < 15; ++j) {
                    bag[i][j] = bag[i + 1][j];
                }
            }
            bag[count - 1][2] = 0;
        } else {
            try {
                // When the bag has room, the shift also copies the first empty row (index count)
                // onto the last filled row, which clears it.
                for (int i = slot; i < count; ++i) {
                    for (int j = 0; j < 15; ++j) {
                        bag[i][j] = bag[i + 1][j];
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /*
     * 将文本按每行最大字数拆分成多行
     */
    public static String[] wrapText(String text, int maxWidth) {
        Vector lines = new Vector();

        // Cuts by character count, not by pixel width. A 25-character text with maxWidth 10 gives
        // lines of 10, 10 and 5. maxWidth must be at least 1 for the text to shrink.
        while (!text.equals("")) {
            if (text.length() > maxWidth) {
                // 当前行已超过最大宽度
                lines.addElement(text.substring(0, maxWidth));
                text = text.substring(maxWidth);
            } else {
                lines.addElement(text);
                text = "";
            }
        }

        // An empty input produces a zero-length array, so nothing is drawn.
        String[] result = new String[lines.size()];
        for (int k = 0; k < lines.size(); k++) {
            result[k] = (String) lines.elementAt(k);
        }
        return result;
    }

    /**
     * 绘制自动换行文本
     */
    public void drawWrappedText(int startX, int startY, String content, int margin) {
        int lineSpacing = 3;
        // The width of one CJK glyph is used for every character, so each line holds a fixed
        // number of characters.
        int charWidth = GameCanvas.smallFont.charWidth('字');
        int lineHeight = GameCanvas.smallFont.getHeight();
        // Example: with margin 8 and a 12-pixel glyph, (176 − 16)/12 = 13 characters per line.
        int maxCharsPerLine = (176 - margin * 2) / charWidth;
        
        // 将文本拆分为行
        String[] lines = wrapText(content, maxCharsPerLine);
        for (int i = 0; i < lines.length; i++) {
            // 绘制文本（带阴影效果）
            Renderer.addNamedEntry((byte) 4, lines[i], startX + margin, startY + (lineHeight + lineSpacing) * i, 20, 0, 30);
            Renderer.addNamedEntry((byte) 4, lines[i], startX + margin + 1, startY + (lineHeight + lineSpacing) * i + 1, 20, 16777215, 30);
        }
    }

    /**
     * 绘制物品详情面板
     */
    public void drawItemDetail(int x, int y, int skillIdx) {
        drawFrame(x, y); // 绘制面板边框
        // Uses the id and grade bytes of the inventory cell under cursors[3].
        drawItemStatLines(x + 30, y + 60, inventory[cursors[3]][0], inventory[cursors[3]][1]);
    }

    /**
     * 按品质绘制物品属性行（最多4行）
     */
    public void drawItemStatLines(int baseX, int baseY, int itemId, int grade) {
        // Column 9 gives the kind, and statColumnsByKind[kind] lists which itemTable columns to show.
        // Each listed entry (3..11) must be a valid column of the 15.
        short itemKind = itemTable[itemId][9];
        
        // Higher grades show more lines. Grade 3 falls through all four cases and draws at y+60,
        // +40, +20 and +0, grade 0 draws only the first line, and grades outside 0..3 draw none.
        switch (grade) {
            case 3:
                drawSkillLine(baseX, baseY + 60, 
                    statColumnsByKind[itemKind][3], 
                    itemTable[itemId][statColumnsByKind[itemKind][3]]);
                // fallthrough
            case 2:
                drawSkillLine(baseX, baseY + 40, 
                    statColumnsByKind[itemKind][2], 
                    itemTable[itemId][statColumnsByKind[itemKind][2]]);
                // fallthrough
            case 1:
                drawSkillLine(baseX, baseY + 20, 
                    statColumnsByKind[itemKind][1], 
                    itemTable[itemId][statColumnsByKind[itemKind][1]]);
                // fallthrough
            case 0:
                drawSkillLine(baseX, baseY, 
                    statColumnsByKind[itemKind][0], 
                    itemTable[itemId][statColumnsByKind[itemKind][0]]);
                break;
        }
    }

    /**
     * 绘制装备栏面板
     */
    public void drawEquipPanel(int x, int y) {
        drawFrame(x, y); // 绘制面板边框
        drawTabIcon(x, y + 0, 2); // 绘制标签图标
        Renderer.addImageEntry(10, x + 45, y + 32, 20, (byte) 0, 10);
        Renderer.addImageEntry(62, x + 4, y + 147, 20, (byte) 0, 10);
        // 绘制5个装备格子
        short[] xOffsets = {9, 9, 72, 136, 136};
        short[] yOffsets = {40, 82, 118, 40, 81};
        
        // Slot i draws equipped row i at its own fixed offset, and the row index equals the
        // category that getItemCategory gives, so each slot holds one kind.
        for (int i = 0; i < 5; i++) {
            drawCell(x + xOffsets[i] + 14, y + yOffsets[i] + 15, 22,
                    cursors[2] == i,
                    equipped[i][0],
                    equipped[i][2]);
        }
        
        // 绘制当前选中的装备名称
        if (equipped[cursors[2]][2] > 0) {
            drawEquippedItemName(x, y, 
                equipped[cursors[2]][0],
                equipped[cursors[2]][1]);
        }
    }
    
    /**
     * 绘制选中装备的名称
     */
    public void drawEquippedItemName(int x, int y, int itemId, int grade) {
        // The grade is not used here. The name is drawn with a fixed color on layer 200.
        this.drawItemName(x + 88, y + 170, itemId, 16777215, 200);
    }
    
    public void drawSkillLine(int baseX, int baseY, int statColumn, int statValue) {
    }

    public void drawButton(int x, int y, int w, int h, String text, boolean selected, int color, boolean withText) {
        // A selected button is drawn with three stacked rectangles and an unselected one with two.
        if (selected) {
            Renderer.addCulledFlagEntry((byte) 1, x, y, w, h, true, 20, 11459838, 11);
            Renderer.addCulledFlagEntry((byte) 1, x + 1, y + 1, w - 3, h - 3, false, 20, 23502794, 11);
            Renderer.addCulledFlagEntry((byte) 1, x + 2, y + 2, w - 4, h - 4, true, 20, 11459838, 11);
        } else {
            Renderer.addCulledFlagEntry((byte) 1, x, y, w, h, true, 20, 2714797, 11);
            Renderer.addCulledFlagEntry((byte) 1, x + 1, y + 1, w - 2, h - 2, true, 20, 18493298, 11);
        }
        if (withText) {
            // The text is positioned at the button's horizontal middle, x + w/2, two pixels below
            // the top.
            Renderer.addNamedEntry((byte) 4, text, x + w / 2, y + 2, 17, color, 12);
        }
    }

    /**
     * 处理装备栏面板按键事件
     */
    public void handleEquipPanelKey(int keyCode) {
        switch (keyCode) {
            case -7: // 返回
                GameCanvas.setScreen((byte) 23);
                break;
            case -6: // 装备
                // Opens screen 27, where the inventory shows only items of cursors[2]'s category
                // as usable and confirming equips into that slot.
                GameCanvas.setScreen((byte) 27);
                break;
            // The five slots wrap: 4 goes to 0 moving down, and 0 goes to 4 moving up.
            case -2: // 向下切换
            case 56:
                // 切换到下一个装备栏，循环遍历
                cursors[2] = 
                    cursors[2] + 1 > 4 ? 0 : cursors[2] + 1;
                break;
            case -1: // 向上切换
            case 50:
                // 切换到上一个装备栏，循环遍历
                cursors[2] = 
                    cursors[2] - 1 < 0 ? 4 : cursors[2] - 1;
                break;
        }
    }

    /**
     * 绘制任务面板
     */
    public void drawTaskPanel(int x, int y) {
        drawFrame(x, y); // 绘制面板边框
        drawTabIcon(x, y + 0, 3); // 绘制标签图标
    }

    /**
     * 绘制角色按键设置面板
     */
    public void drawKeySettings(int x, int y) {
        drawFrame(x, y); // 绘制面板边框
        drawTabIcon(x, y + 0, 4); // 绘制标签图标
        // 绘制3个角色头像
        for (int i = 0; i < 3; i++) {
            // Three portraits 31 pixels apart. Each is told whether it is selected and whether key
            // 7 or key 9 is bound to it.
            drawPlayerPortrait(x + 17, y + 34 + i * 31, i, cursors[8] == i, keyBindings[0] == i, keyBindings[1] == i);
        }
        // 绘制提示文本
        Renderer.addNamedEntry((byte) 4, "按7/9键设置", x + 88, y + 204, 33, 16771679, 11);
    }

    /**
     * Packs one record: position [0..1], command [2], direction [3], effect [4], sprite [5],
     * animation fields [6..7] and frame counter [8].
     */
    public static void addDrawCommand(int posX, int posY, int cmd, boolean isFlip, int effectID, int spriteIdx, int animID, int animFrame, int frameCounter, Vector drawQueue) {
        int[] drawData = new int[9];
        drawData[0] = posX;
        drawData[1] = posY;
        drawData[2] = cmd;
        // The flip flag is stored as −1 or 1, and both animation passes test for −1.
        drawData[3] = isFlip ? -1 : 1;
        drawData[4] = effectID;
        drawData[5] = spriteIdx;
        drawData[6] = animID;
        drawData[7] = animFrame;
        drawData[8] = frameCounter;
        // The record is appended to the shared static animQueue.
        animQueue.addElement(drawData);
    }

    /*
     * 更新动画
     */
    public void updateAnimations(Vector queue) {
        // Walks from the end, the same order drawAnimations uses, so both passes see records in
        // matching order.
        for (int i = queue.size() - 1; i >= 0; i--) {
            int[] drawData = (int[]) queue.elementAt(i);
            int flipX = drawData[3] == -1 ? 1 : 0;

            // Only command 53 is advanced, and records with any other command keep their fields.
            switch (drawData[2]) {
                case 53: {
                    // 根据方向决定水平位移
                    byte[] offsetY = { 0, 20, 20, 0 };
                    byte[] offsetX;
                    if (flipX != 0) {
                        offsetX = new byte[] { 0, -30, -20, -2 };
                    } else {
                        offsetX = new byte[] { 0, 20, 12, 13 };
                    }
                    // 根据当前帧设置参数
                    switch (drawData[8]) {
                        // Frame counter 0..3 chooses the values stored in [6] and [7] for that
                        // frame.
                        case 0: {
                            drawData[6] = 45;
                            drawData[7] = 64;
                            break;
                        }
                        case 1: {
                            drawData[6] = 47;
                            drawData[7] = 123;
                            break;
                        }
                        case 2: {
                            drawData[6] = 48;
                            drawData[7] = -80;
                            break;
                        }
                        case 3: {
                            drawData[6] = 38;
                            drawData[7] = -76;
                            break;
                        }
                    }
                    // Offsets add up over the frames. Unflipped, x moves 0+20+12+13 = 45 and y
                    // moves 40 over the four frames, and flipped, x moves −52 instead.
                    drawData[0] += offsetX[drawData[8]];
                    drawData[1] += offsetY[drawData[8]];
                    break;
                }
            }
        }
    }

    public void drawAnimations(Vector vector) {
        // Walks backwards, so removeElementAt on the current index does not skip the next record.
        for (int i = vector.size() - 1; i >= 0; --i) {
            int[] drawData = (int[]) vector.elementAt(i);
            boolean flip = drawData[3] == -1;
            
            switch (drawData[2]) {
                case 53: {
                    byte[] frames = new byte[] { 0, 1, 2, 3 };
                    // 绘制特效帧
                    this.game.drawBanner(drawData[0], drawData[1], frames[drawData[8]], flip, 22);
                    // 播放完最后一帧后移出队列
                    if (++drawData[8] == frames.length) {
                        // The counter is advanced after drawing, and the record is dropped after
                        // its fourth frame, so updateAnimations only sees counters 0..3.
                        vector.removeElementAt(i);
                    }
                    break;
                }
            }
        }
    }

    /*
     * 绘制角色头像及按键绑定标识
     */
    public void drawPlayerPortrait(int x, int y, int playerIdx, boolean isSelected, boolean bindKey7, boolean bindKey9) {
        // Name regions are indexed by playerIdx. drawKeySettings passes only 0..2.
        int[][] nameRegions = { { 0, 133, 36, 14 },
                { 132, 133, 49, 14 },
                { 24, 147, 48, 14 },
                { 72, 147, 49, 14 },
                { 36, 133, 49, 14 } };
        
        int[][] bgRegions = { { 0, 0, 22, 22 }, { 23, 0, 22, 22 }, { 46, 0, 22, 22 },
                { 69, 0, 22, 22 }, { 92, 0, 22, 22 } };

        // 绘制角色名字标签
        Renderer.addRegionEntry(42, x + 42, y + 6, 0, 20, 59, 17, 20, (byte) 0, 12);
        Renderer.addIntArrayEntry(4, x + 47, y + 8, nameRegions[playerIdx], 20, (byte) 0, 12);
        // 绘制角色头像
        Renderer.addIntArrayEntry(50, x + 4, y + 4, bgRegions[playerIdx], 20, (byte) 0, 12);

        // 绘制按键绑定标识
        if (bindKey7) {
            // Both badges use the same spot. Key 7's badge comes from source x 0 and key 9's from
            // x 8, so a portrait shows only one of them while the two bindings differ.
            Renderer.addRegionEntry(19, x + 106, y + 9, 0, 0, 8, 13, 20, (byte) 0, 10);
        }
        if (bindKey9) {
            Renderer.addRegionEntry(19, x + 106, y + 9, 8, 0, 8, 13, 20, (byte) 0, 10);
        }
        // 绘制选中状态框
        if (!isSelected) {
            // The unselected portrait uses a 30-pixel frame. The selected one uses a 34-pixel
            // frame shifted 2 pixels up and left so that it surrounds the same area.
            Renderer.addRegionEntry(13, x, y, 0, 0, 30, 30, 20, (byte) 0, 10);
        } else {
            Renderer.addRegionEntry(13, x - 2, y - 2, 30, 0, 34, 34, 20, (byte) 0, 10);
        }
    }

    /**
     * 处理按键配置按键事件
     */
    public void handleKeySettingsKey(int keyCode) {
        switch (keyCode) {
            case -7: {
                GameCanvas.setScreen((byte) 23);
                break;
            }
            case -2: // 向下移动
            case 56: {
                scrollOffset = 0;
                // Portrait selection is clamped to 0..2 rather than wrapping.
                if (cursors[8] < 2) {
                    ++cursors[8];
                }
                break;
            }
            case -1: // 向上移动
            case 50: {
                scrollOffset = 0;
                if (cursors[8] > 0) {
                    --cursors[8];
                }
                break;
            }
            case 55: {
                // 设置按键7绑定的角色
                // 如果按键9绑定的是当前选中角色，则互换
                if (keyBindings[1] == cursors[8]) {
                    // Example: with bindings {0, 1} and portrait 1 selected, pressing 7 sets [1] =
                    // 0 and then [0] = 1, giving {1, 0}.
                    keyBindings[1] = keyBindings[0];
                }
                keyBindings[0] = (byte) cursors[8];
                break;
            }
            case 57: {
                // 设置按键9绑定的角色
                // 如果按键7绑定的是当前选中角色，则互换
                if (keyBindings[0] == cursors[8]) {
                    // Mirror of the key-7 case. Key 7 takes key 9's old portrait when the two
                    // would otherwise clash.
                    keyBindings[0] = keyBindings[1];
                }
                keyBindings[1] = (byte) cursors[8];
                break;
            }
        }
    }

    /**
     * 将当前装备栏中的物品放回背包
     */
    public void addItemToBag() {
        // Zeroing the count empties the slot first. Its id and grade bytes stay in place and are
        // copied into the bag below.
        equipped[cursors[2]][2] = 0;
        byte count = countItems(inventory);
		for (int i = 0; i < count; i++) {
            // An item joins a packed row with the same id and grade. An item with id 0 never
            // stacks and always takes a new row.
            if (   (inventory[i][0] > 0)
                && (inventory[i][0] == equipped[cursors[2]][0])
                && (inventory[i][1] == equipped[cursors[2]][1])) {
                ++inventory[i][2];
                return;
            }
        }
        // Otherwise it goes to the first free row after the packed items. When all 40 rows are
        // full and nothing matched, the bag is left unchanged.
        if (count != inventory.length) {
            // 添加到背包空位
            inventory[count][0] = equipped[cursors[2]][0];
            inventory[count][1] = equipped[cursors[2]][1];
            inventory[count][2] = 1;
        }
    }

    /**
     * 绘制存档管理面板
     */
    public void drawStorage(int x, int y, int layer) {
        drawFrame(x, y); // 绘制面板边框
        drawTabIcon(x, y + 0, 5); // 绘制标签图标
        // 绘制4个存档槽按钮
        String[] saveSlots = { "存档1", "存档2", "存档3", "存档4" };
        for (int i = 0; i < saveSlots.length; i++) {
            // Four slot buttons 40 pixels apart. cursors[6] chooses the highlighted one and the
            // slot whose details are shown.
            drawButton(x + 12 + 0, y + 30 + i * 40, 52, 25, saveSlots[i], cursors[6] == i, 16777215, true);
        }
        // 存档详情文本
        String[] saveInfo = {
            "存档于",
            (saveTimes[cursors[6]][0] < 10 ? "0" : "") 
                + saveTimes[cursors[6]][0] + "年" 
                + saveTimes[cursors[6]][1] + "月",
            saveTimes[cursors[6]][2] + "日" 
                + saveTimes[cursors[6]][3] + "时",
            saveTimes[cursors[6]][4] + "分",
            "等级:" + saveTimes[cursors[6]][6]
        };
        // Details appear only when the month byte is non-zero. saveRecord stores months as 1..12,
        // so a saved slot never has month 0. A two-digit year value of 5 is padded to "05".
        int margin = 8;
        // 绘制存档详情背景框
        drawButton(x + 70 + margin, y + 30, 82, 145, "", false, 16777215, true);
        // 如果存档有数据，绘制存档信息 否则显示"空"
        if (saveTimes[cursors[6]][1] != 0) {
            for (int i = 0; i < saveInfo.length; i++) {
                drawCenteredText(x + 80 + margin, y + 50 + 20 * i, saveInfo[i], layer + 2);
            }
            return;
        }
        drawCenteredText(x + 70 + 40 + margin, y + 50, "空", layer + 2);
    }

    /**
     * 绘制存档详情文本（"空"居中显示）
     */
    public void drawCenteredText(int x, int y, String text, int layer) {
        // The "空" passed by drawStorage is a string literal, and Java interns literals, so this
        // reference comparison matches that call.
        int align = text == "空" ? 17 : 20;
        Renderer.addNamedEntry((byte) 4, text, x, y + 1, align, 16777215, layer + 1);
    }

    /**
     * 处理存档菜单的按键事件
     */
    public void handleStorageKey(int keyCode) {
        switch (keyCode) {
            case -7: {
                // 返回上级菜单
                GameCanvas.setScreen(GameCanvas.returnScreen);
                break;
            }
            case -6:
            case -5:
            case 53: {
                // The same key starts from the slot on the load screen and writes to the slot on
                // any other screen.
                if (GameCanvas.currentScreen == GameCanvas.SCREEN_LOAD_SLOT) {
                    // 加载存档
                    this.loadRecord(cursors[6], true);
                    // A slot with month 0 holds no save, so a new game is set up instead of using
                    // loaded state.
                    if (saveTimes[cursors[6]][1] == 0) {
                        // 空存档，开始新游戏
                        game.gameCanvas.startNewGame();
                    }
                    game.gameCanvas.isGameStarted = true;
                    // 初始化玩家位置和状态
                    game.player.initialized = true;
                    // The player starts at 15, 240, the same values saveRecord stores as the
                    // position.
                    game.player.posX = 15;
                    game.player.posY = 240;
                    GameCanvas.setScreen(GameCanvas.SCREEN_LOADING);
                    break;
                }
                this.saveRecord(cursors[6]);
                break;
            }
            case -2:
            case 56: {
                // 向下切换存档槽
                cursors[6] = (
                        cursors[6] < 3) ?
                        cursors[6] + 1 :
                        0;
                // The four save slots wrap: 3 goes to 0 moving down, and 0 goes to 3 moving up.
                break;
            }
            case -1:
            case 50: {
                // 向上切换存档槽
                cursors[6] = (
                        cursors[6] > 0) ?
                        cursors[6] - 1 :
                        3;
                break;
            }
        }
    }

    /*
     * 存档系统
     */
    private void openRecordStore() {
        try {
            // The second argument asks RecordStore to create the store if it does not exist.
            recordStore = RecordStore.openRecordStore("moshou", true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Record layout, which loadRecord reads back in the same order. It holds 7 bytes of saveTimes,
     * then the mapUnlockTasks bytes, then 40 inventory rows and 5 equipped rows of 15 bytes each.
     * After those come every taskData entry as a short, then eight ints. Adding or moving a field
     * here without the same change in loadRecord shifts every later value.
     */
    public void saveRecord(int slot) {
        this.openRecordStore();
        clock = Calendar.getInstance();
        try {
            // 保存数据缓冲区
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // 写入存档时间
            saveTimes[slot][0] = (byte) (clock.get(Calendar.YEAR) % 100);
            // Calendar.MONTH runs from 0, so adding 1 gives 1..12 and keeps month 0 free as the
            // empty-slot mark.
            saveTimes[slot][1] = (byte) (clock.get(Calendar.MONTH) + 1);
            saveTimes[slot][2] = (byte) clock.get(Calendar.DATE);
            saveTimes[slot][3] = (byte) clock.get(Calendar.HOUR_OF_DAY);
            saveTimes[slot][4] = (byte) clock.get(Calendar.MINUTE);
            saveTimes[slot][5] = (byte) clock.get(Calendar.SECOND);
            // 保存玩家等级
            saveTimes[slot][6] = (byte) game.player.heroLevel;
            // 写入存档时间和等级
            dos.write(saveTimes[slot]);
            // 写入游戏状态数据
            dos.write(GameCanvas.mapUnlockTasks);
            // 写入背包物品
            for (int i = 0; i < inventory.length; i++) {
                dos.write(inventory[i]);
            }
            // 写入装备栏
            for (int i = 0; i < equipped.length; i++) {
                dos.write(equipped[i]);
            }
            // 写入任务数据
            for (int i = 0; i < QuestManager.taskData.length; i++) {
                for (int j = 0; j < QuestManager.taskData[0].length; j++) {
                    dos.writeShort(QuestManager.taskData[i][j]);
                }
            }
            // 写入固定值 7（读档时作为 game.level）
            dos.writeInt(7);
            // 写入等级
            dos.writeInt(game.player.heroLevel);
            // Maximum HP and MP, the movement step and experience follow the level, each as a
            // 4-byte int.
            dos.writeInt(game.player.maxHp);
            dos.writeInt(game.player.maxMp);
            dos.writeInt(MoveController.step);
            dos.writeInt(game.player.experience);
            // 写入玩家位置
            dos.writeInt(15);
            // The position is stored as fixed numbers, not the player's current coordinates.
            dos.writeInt(240);
            // 将缓冲区数据保存到记录存储中
            byte[] buf = bos.toByteArray();
            // The byte array is taken before the streams are closed.
            bos.close();
            dos.close();
            try {
                // RecordStore ids start at 1, so slot 0..3 uses record 1..4.
                recordStore.setRecord(slot + 1, buf, 0, buf.length);
            } catch (Exception ex) {
                // 第一次保存，需要创建所有槽位
                recordStore.addRecord(buf, 0, buf.length);
                // If setRecord throws, four copies of this save are added so that records 1..4 all
                // exist.
                recordStore.addRecord(buf, 0, buf.length);
                recordStore.addRecord(buf, 0, buf.length);
                recordStore.addRecord(buf, 0, buf.length);
            }
            // Closed after writing. The catch below also tries to close it when writing fails.
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                recordStore.closeRecordStore();
            } catch (Exception ex2) {
            }
        }
    }

    public boolean loadRecord(int slot, boolean gameStartup) {
        this.openRecordStore();
        try {
            // A store with no records gets four 5-byte placeholder records and returns true
            // without reading, leaving saveTimes as it was.
            if (recordStore.getNumRecords() < 1) {
                // 首次运行，初始化4个存档槽
                byte[] init = new byte[5];
                recordStore.addRecord(init, 0, init.length);
                recordStore.addRecord(init, 0, init.length);
                recordStore.addRecord(init, 0, init.length);
                recordStore.addRecord(init, 0, init.length);
                recordStore.closeRecordStore();
                return true;
            }
        } catch (Exception ex2) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
            // If counting or creating records throws, the store is closed and false is returned.
            return false;
        }
        try {
            // 读取记录数据
            ByteArrayInputStream bis = new
                    ByteArrayInputStream(recordStore.getRecord(slot + 1));
            // Fields are read back in exactly the order saveRecord writes them.
            DataInputStream dis = new DataInputStream(bis);
            // 读取存档时间和等级
            dis.read(saveTimes[slot]);
            // With gameStartup false only the 7-byte header is read, which is what the save and
            // load screens need to list the slots.
            if (gameStartup) {
                // A month of 0 means an empty slot, and the rest of the record is not read.
                if (saveTimes[slot][1] == 0) {
                    // 空存档
                    bis.close();
                    dis.close();
                    recordStore.closeRecordStore();
                    return true;
                }
                // 读取游戏状态数据
                dis.read(GameCanvas.mapUnlockTasks);
                // 读取背包
                for (int i = 0; i < inventory.length; i++) {
                    dis.read(inventory[i]);
                }
                // 读取装备栏
                for (int i = 0; i < equipped.length; i++) {
                    dis.read(equipped[i]);
                }
                // 读取任务数据
                QuestManager.initTaskTable();
                // initTaskTable runs first, so taskData has the shape that saveRecord looped over,
                // and the same number of shorts is read back.
                for (int i = 0; i < QuestManager.taskData.length; i++) {
                    for (int j = 0; j < QuestManager.taskData[0].length; j++) {
                        QuestManager.taskData[i][j] = dis.readShort();
                    }
                }
                // Reads the first of the eight ints, which saveRecord always writes as 7.
                game.level = dis.readInt();
                // 读取等级
                game.player.heroLevel = dis.readInt();
                game.player.maxHp = dis.readInt();
                game.player.maxMp = dis.readInt();
                // initTable runs before step is set, so the table's reset does not overwrite the
                // loaded step.
                MoveController.initTable();
                MoveController.step = dis.readInt();
                game.player.experience = dis.readInt();
                // 读取玩家位置
                game.player.posX = dis.readInt();
                game.player.posY = dis.readInt();

                // Help is turned off once a saved game has been restored.
                game.gameCanvas.showHelp = false;
            }
            // 关闭流和记录存储
            bis.close();
            dis.close();
            recordStore.closeRecordStore();
            return true;
        } catch (Exception ex4) {
            // A read failure is printed and reported as false.
            ex4.printStackTrace();
            return false;
        }
    }

    /**
     * 在指定格子放入物品并将数量加一
     *
     * @param slot   格子索引
     * @param bag    目标背包
     * @param itemID 物品ID
     * @param grade  物品品质
     */
    public static void addStack(int slot, byte[][] bag, byte itemID, byte grade) {
        // The count is raised before id and grade are written, so an empty row (count 0) becomes a
        // single item.
        ++bag[slot][2];
        bag[slot][0] = itemID;
        bag[slot][1] = grade;
    }

    /**
     * 绘制带文字的对话框
     */
    public static void drawDialogBox(int x, int y, int width, int height, int layer, boolean isPressed, String text, int color) {
        // 绘制外边框
        Renderer.addCulledFlagEntry((byte) 1, x, y, width, height, true, 20, 6881280, layer);
        // 绘制内边框
        Renderer.addCulledFlagEntry((byte) 1, x, y + 1, width, height - 2, true, 20, 16739328, layer);
        // 绘制内容区域
        Renderer.addCulledFlagEntry((byte) 1, x, y + 2, width, height - 4, true, 20, 16771230, layer);
        
        // 绘制文本
        Renderer.addNamedEntry((byte)4, text, x + width / 2 + 1, y + 3, 17, color, layer);
    }

    /**
     * type 0..2 names an item by id, 3 names a task by index, and 5 and 6 append the number. The
     * single line is then shown as a list menu.
     */
    public void showMessage(int x, int y, int value, int type) {
        String[] lines = new String[1];
        switch (type) {
            case 0:
                lines[0] = "已装备" + itemNames[value];
                break;
            case 1:
                lines[0] = "已舍弃" + itemNames[value];
                break;
            case 2:
                lines[0] = "已分解" + itemNames[value];
                break;
            case 3:
                lines[0] = "开启任务:" + QuestManager.taskTexts[value][0];
                break;
            case 4:
                lines[0] = "任务完成";
                break;
            case 5:
                lines[0] = "得到经验" + value;
                break;
            case 6:
                lines[0] = "得到金钱" + value;
                break;
        }
        // Placed relative to the camera, 50 pixels below its top edge, as a 240×26 box.
        GameCanvas.drawListMenu(TileMap.cameraX, TileMap.cameraY + 50, 240, 26, lines, 20000);
    }
}
