/*
 * Drives every screen of the game as one full-screen canvas: currentScreen picks what paint draws
 * each frame and how keyPressed reacts, and setScreen is the single switch that resets per-screen
 * state and records returnScreen. Most drawing is queued through Renderer, then sorted by draw
 * order and flushed at the end of paint, so anything a screen draws straight onto Graphics lands
 * beneath the queued entries. The static animTick serves as frame counter, page number or
 * selection depending on the screen, and every setScreen zeroes it. Fixed-point sine, cosine,
 * arctangent and square-root helpers, digit-sprite number drawing and a key bit set live here as
 * well.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
	public static byte lastScreen = 0;
	public static final int SCREEN_WIDTH = 240;
	public static final int SCREEN_HEIGHT = 320;
	protected static final Font smallFont = Font.getFont(0, 0, 8);
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_FIRE = -5;
	public static final byte KEY_0 = 48;
	public static final byte KEY_1 = 49;
	public static final byte KEY_2 = 50;
	public static final byte KEY_3 = 51;
	public static final byte KEY_4 = 52;
	public static final byte KEY_5 = 53;
	public static final byte KEY_6 = 54;
	public static final byte KEY_7 = 55;
	public static final byte KEY_8 = 56;
	public static final byte KEY_9 = 57;
	public static final byte KEY_STAR = 42;
	public static final byte KEY_POUND = 35;
	/**
	 * The switch statements in paint and keyPressed match most screens by their numeric values
	 * rather than by these constants, so changing a constant here does not move those cases; both
	 * places must be edited together.
	 */
	protected static final byte SCREEN_SPLASH_1 = -3;
	protected static final byte SCREEN_SPLASH_2 = -2;
	protected static final byte SCREEN_SPLASH_3 = -1;
	protected static final byte SCREEN_TITLE = 0;
	protected static final byte SCREEN_LOADING = 1;
	protected static final byte SCREEN_MAIN_MENU = 2;
	protected static final byte SCREEN_DIALOG = 3;
	protected static final byte SCREEN_SETTINGS = 4;
	protected static final byte SCREEN_HELP = 5;
	protected static final byte SCREEN_ABOUT = 6;
	protected static final byte SCREEN_GAME_WORLD = 7;
	protected static final byte SCREEN_MAP_SELECT = 8;
	protected static final byte SCREEN_SUB_MENU = 9;
	protected static final byte SCREEN_INVENTORY = 10;
	protected static final byte SCREEN_RESERVED_11 = 11;
	protected static final byte SCREEN_EQUIP = 12;
	protected static final byte SCREEN_BATTLE_START = 14;
	protected static final byte SCREEN_BATTLE_BAR = 15;
	protected static final byte SCREEN_FADE_OUT = 16;
	protected static final byte SCREEN_PRESS_ANY_KEY = 17;
	protected static final byte SCREEN_CREDITS_ROLL = 18;
	protected static final byte SCREEN_RESERVED_19 = 19;
	protected static final byte SCREEN_GAME_END = 20;
	protected static final byte SCREEN_CONFIRM_RETURN = 21;
	protected static final byte SCREEN_STORY_TEXT = 22;
	protected static final byte SCREEN_WORLD_MENU = 23;
	protected static final byte SCREEN_ITEM_LIST = 24;
	protected static final byte SCREEN_EQUIP_LIST = 25;
	protected static final byte SCREEN_SELL = 26;
	protected static final byte SCREEN_EQUIP_BAG = 27;
	protected static final byte SCREEN_SKILL = 28;
	protected static final byte SCREEN_ITEM_ACTIONS = 29;
	protected static final byte SCREEN_SAVE_SLOT = 30;
	protected static final byte SCREEN_LOAD_SLOT = 31;
	protected static final byte SCREEN_MAP_PICK = 32;
	protected static final byte SCREEN_SOUND_SETTING = 33;
	protected static final byte SCREEN_LOADING_BAR = 34;
	protected static final byte SCREEN_BATTLE_MENU = 35;
	protected static final byte SCREEN_TEAM = 36;
	protected static final byte SCREEN_BATTLE_SELECT = 37;
	protected static final byte SCREEN_SHOP = 38;
	protected static final byte SCREEN_SHOP_BUY = 39;
	protected static final byte SCREEN_MESSAGE_BOX = 40;
	protected static final byte SCREEN_RECIPE = 41;
	protected static final byte SCREEN_TRAVEL = 42;
	protected static final byte SCREEN_BATTLE_ANIM = 43;
	String[] tabNames = { "属性", "装备", "物品", "任务", "存档" };
	String[] itemActions = { "查看", "使用", "分解", "丢弃", "取消" };
	String[] equipActions = { "查看", "丢弃", "取消" };
	/**
	 * Starts at the first splash screen; paint and keyPressed both dispatch on it, and hideNotify
	 * overwrites it with SCREEN_PAUSE.
	 */
	static byte currentScreen = -3;
	/**
	 * Screen that back or cancel keys return to. setScreen stores the screen being left, except
	 * when leaving screens 27, 29 or 38, and paint also forces it to 2, 3 or 7 while those screens
	 * are drawn.
	 */
	static byte returnScreen = -3;
	/**
	 * Shared per-screen counter that setScreen zeroes: a frame count on timed screens, the page
	 * number on help and about, the highlighted entry on screen 8 and the description/summary
	 * toggle on screen 36.
	 */
	static int animTick = 0;
	/**
	 * Highlighted entry on the main menu, the sub menu and the stage list; setScreen resets it to
	 * 0.
	 */
	static int menuIndex = 0;
	/**
	 * Incremented once per paint call; blinking and two-frame animations test tickCount % 2 or
	 * tickCount / 2 % 2.
	 */
	public static int tickCount;
	public static boolean isPaused;
	public static boolean isDebug;
	/**
	 * scene and menus are shared by every screen and by the static helpers; the constructor
	 * creates both once, scene first because GameMenu is built on it.
	 */
	static GameScene scene;
	static GameCanvas instance;
	boolean isEmulator;
	static GameMenu menus;
	Font bigFont;
	String[] mainMenuItems = { "新游戏", "读取存档", "帮助", "关于", "退出" };
	String[] subMenuItems = { "返回游戏", "帮助", "关于", "退出" };
	/**
	 * Not part of the normal screen flow: hideNotify switches to it, and any key in keyPressed
	 * restores savedScreen.
	 */
	protected static final byte SCREEN_PAUSE = 50;
	int panelX;
	int panelY;
	String[] pendingText;
	int pageIndex = 0;
	boolean isStoryFinished;
	static int equipSlot = 0;
	String[] partyNames;
	byte[][] dialogSpeakerIds;
	String[][] dialogTexts;
	public static final String[] speakerNames = { "达里安", "阿瑞斯", "黑锋要塞卫兵",
			"旅店老板", "弗丁", "老莫格莱尼", "银色黎明战士", "阿洛斯", "联盟卫兵", "侦查员", "克尔苏加德",
			"雷诺", "装备店老板", "药品店老板", "技能商人", "附魔商人" };
	static final int CHARS_PER_LINE = 9;
	static final int LINES_PER_PAGE = 2;
	/**
	 * Index of the first wrapped line in the dialog window; drawDialogBox moves it down one line
	 * per scroll and resets it to 0 when moving to the next entry.
	 */
	static int lineOffset;
	/**
	 * dialogRow picks the dialog group and dialogCol the entry within it, indexing
	 * dialogSpeakerIds and dialogTexts as loadDialog fills them.
	 */
	static byte dialogRow;
	static byte dialogCol;
	/**
	 * Set by a confirm or down key on screen 10 and cleared by drawDialogBox once the four-frame
	 * scroll of one line ends.
	 */
	boolean isScrolling;
	static final byte SCREEN_NEW_GAME = 1;
	static boolean isDialogDone = false;
	/**
	 * Set by keyPressed and consumed by a later paint. On the main menu it hands a confirmed
	 * choice to drawMainMenu; on the map picker it runs the locked-map animation, and keys are
	 * ignored while it lasts.
	 */
	static boolean actionPending = false;
	/**
	 * Parameters of the drawBubbles transition: tileSize is the number of square columns, and a
	 * row's radius must exceed tileSpacing before the next row starts growing.
	 */
	byte tileSize = 8;
	byte tileSpacing = 1;
	byte bubbleCount = 3;
	/**
	 * Derived in the constructor from the 240x320 screen: cellSize is 30, cellCount is 11 rows,
	 * and cellRadii holds one growing radius per row.
	 */
	int cellSize;
	int cellCount;
	int[] cellRadii;
	/**
	 * Radius row 0 must reach before the transition ends: 11 * 1 + 30 / 2 + 2 = 28. By then the
	 * last row, which started ten frames later, is past the 15 pixels that fill a cell.
	 */
	int bubbleLimit;
	/**
	 * drawTextMenu needs at least five entries: headings at indexes 0, 2 and 4, wrapped text at 1
	 * and 3, and single lines from index 5 on.
	 */
	static String[] helpTexts = {
			"【描述】",
			"被称为灰烬使者的大领主莫格莱尼被他的大儿子雷诺暗算，从而堕落成为克尔苏加德手下第一死亡骑士。然而他的小儿子达里安用自己的灵魂作为交换，救赎了他的父亲，而他则成为了他父亲的替代品并且成为了灰烬使者新的主人。然而黑暗的力量使得这把神兵开始堕落，故事由此展开...",
			"【规则】", "消灭敌人,寻找父亲!", "【操作】", "方向键左右:左右移动",
			"方向键上:上方移动", "方向键下:下方移动", "数字键5:攻击/对话" };
	static String[] aboutTexts = { "  关于", "示例工作室", "开发组",
			"00000000000", "客服邮箱", "support", "@mail.example" };
	/**
	 * Page count from the last drawTextMenu call; on screens 5 and 6 keyPressed uses it to wrap
	 * the page number held in animTick.
	 */
	private int pageCount;
	int focusIndex;
	boolean isGameStarted;
	boolean isSoundOn;
	/**
	 * Screen to resume after a pause. hideNotify stores it only while wasHidden is false, so
	 * repeated hide events do not replace it with SCREEN_PAUSE.
	 */
	byte savedScreen;
	/**
	 * Set by the main-menu up and down keys and cleared by drawMenuPanel, so each stays true only
	 * until the next menu draw.
	 */
	boolean upPressed;
	boolean downPressed;
	boolean isNewGame;
	/**
	 * Last key pressed, cleared again by keyReleased; drawTutorial checks it every frame to
	 * advance its steps.
	 */
	int lastKey;
	boolean wasHidden;
	public static final byte STYLE_LEFT = 0;
	public static final byte STYLE_MID = 1;
	public static final byte STYLE_RIGHT = 2;
	public static final byte STYLE_WIDE = 3;
	/**
	 * drawTextMenu uses index 0 for headings and index 3 for body lines.
	 */
	int[] textColors;
	boolean isFirstRun;
	/**
	 * Set together by showText: the lines drawMessageBox shows and the screen it returns to
	 * afterwards.
	 */
	static byte textReturnScreen;
	static String[] textLines;
	int targetLevel;
	int hoverIndex;
	byte[] terrainCodes;
	/**
	 * mapNames, mapWorldIds, stageNames, heroPositions and mapUnlockTasks are all indexed by
	 * mapIndex and hold eight entries each. keyPressed wraps mapIndex by mapUnlockTasks.length, so
	 * the arrays must keep the same length.
	 */
	final String[] mapNames;
	/**
	 * Task threshold per map: a map opens once GameScene.quests.findFirstActiveTask() is at least
	 * this value, so map 0 opens whenever that call returns 0 or more.
	 */
	static byte[] mapUnlockTasks = { 0, 8, 9, 17, 20, 21, 22, 23 };
	/**
	 * Level written to GameScene.level when the map at the same index is chosen; startNewGame uses
	 * entry 0.
	 */
	final byte[] mapWorldIds;
	final String[][] stageNames;
	/**
	 * Marker position of each map on the map picker. Offset by (40, 47), it is also where the
	 * player is placed after a transition with no exit.
	 */
	final short[][] heroPositions;
	int mapIndex;
	/**
	 * Sine of 0 to 90 whole degrees in 16.16 fixed point, so index 90 holds 65536 and index 30 is
	 * about half of that. sinLookup mirrors it into the other quadrants, and findArcIndex searches
	 * it to invert the sine.
	 */
	private static final int[] ANGLE_TABLE = { 0, 1143, 2287, 3429, 4571, 5711,
			6850, 7986, 9120, 10252, 11380, 12504, 13625, 14742, 15854, 16961,
			18064, 19160, 20251, 21336, 22414, 23486, 24550, 25606, 26655,
			27696, 28729, 29752, 30767, 31772, 32767, 33753, 34728, 35693,
			36647, 37589, 38521, 39440, 40347, 41243, 42125, 42995, 43852,
			44695, 45525, 46340, 47142, 47929, 48702, 49460, 50203, 50931,
			51643, 52339, 53019, 53683, 54331, 54963, 55577, 56175, 56755,
			57319, 57864, 58393, 58903, 59395, 59870, 60326, 60763, 61183,
			61583, 61965, 62328, 62672, 62997, 63302, 63589, 63856, 64103,
			64331, 64540, 64729, 64898, 65047, 65176, 65286, 65376, 65446,
			65496, 65526, 65536 };
	/**
	 * Raw table index from the last findArcIndex call made by atan2Deg, before the quadrant
	 * adjustment.
	 */
	static int atanAngle;
	byte[] slotFlags;
	/**
	 * One bit per key, as given by keyToBit; setFlag, clearFlag and hasFlag work on it, and
	 * keyReleased clears the released key's bit.
	 */
	static int flagBits;
	boolean showHelp;
	byte tutorialStep;
	protected static final byte SCREEN_INTRO = 70;
	protected static final byte SCREEN_OUTRO = 71;

	/**
	 * Sets the derived layout values, registers the canvas as instance, then creates the shared
	 * GameScene and the GameMenu built on it.
	 */
	public GameCanvas() {
		this.panelX = (TileMap.cameraX + 32);
		this.panelY = (TileMap.cameraY + 50);
		this.pendingText = null;
		this.pageIndex = 0;
		this.partyNames = new String[] { "", "孙悟空", "唐僧", "猪八戒", "沙僧", "孔雀公主",
				"土地", "小钻风", "二大王", "头盔男", "芙蓉姐姐", "天线妹妹", "吴梦达", "黄贱祥", "", "",
				"" };

		this.tileSize = 8;
		this.tileSpacing = 1;
		this.bubbleCount = 3;
		// With tileSize 8: cellSize = 240 / 8 = 30 and cellCount = 320 / 30 + 1 = 11, so 11 rows
		// of 30 pixels cover the full height, including the partial last row.
		this.cellSize = (240 / this.tileSize);
		this.cellCount = (320 / this.cellSize + 1);
		this.cellRadii = new int[this.cellCount];
		this.bubbleLimit = (this.cellCount * this.tileSpacing
				+ this.cellSize / 2 + 2);

		this.focusIndex = 0;

		this.isNewGame = false;

		this.lastKey = 0;

		this.textColors = new int[] { 0, 5998060, 33126, 10944521 };

		this.isFirstRun = true;

		this.mapNames = new String[] { "绿水原", "紫竹林", "吃镇", "闲人村", "迷途山", "金银山寨",
				"天山", "飘飘林" };

		this.mapWorldIds = new byte[] { 7, 26, 8, 9, 31, 0, 5, 16 };

		this.stageNames = new String[][] { { "绿水原一", "绿水原二", "绿水原三" }, { "吃镇" },
				{ "金银山一", "金银山二", "金银山三", "金银山四" }, { "紫猪林一", "紫猪林二", "紫猪林三" },
				{ "飘飘林一", "飘飘林二" }, { "天宫一", "天宫二" }, { "通天山一", "通天山二" },
				{ "天山一", "天山二", "天山三" } };

		this.heroPositions = new short[][] { { 35, 251 }, { 206, 241 },
				{ 101, 204 }, { 172, 153 }, { 96, 123 }, { 180, 98 },
				{ 86, 70 }, { 141, 12 } };

		this.slotFlags = new byte[] { 0, 0, 0, 0, 0 };

		this.showHelp = true;
		this.tutorialStep = 0;

		setFullScreenMode(true);

		instance = this;

		scene = new GameScene();

		menus = new GameMenu(scene);

		this.isEmulator = false;

		this.bigFont = Font.getFont(32, 1, 8);

		// isEmulator is set only when the property's value is the four-letter text "null"; an
		// absent property yields a null reference, which does not match.
		if ("null".equals(System.getProperty("platform"))) {
			this.isEmulator = true;
		}
	}

	/**
	 * Every screen change goes through here: it drops all cached images, restarts the scene step
	 * count and the shared counters, and records where to return to.
	 */
	public static void setScreen(byte screen) {
		GameResources.clearAllImages();
		scene.stepCount = 0;
		animTick = 0;
		menuIndex = 0;

		// Leaving overlay screen 27, 29 or 38 keeps the earlier returnScreen, so the next back key
		// from the new screen skips past the overlay.
		if ((currentScreen != SCREEN_EQUIP_BAG)
				&& (currentScreen != SCREEN_ITEM_ACTIONS)
				&& (currentScreen != SCREEN_SHOP)) {
			returnScreen = currentScreen;
		}

		// Entering the loading screen draws a new equipSlot from GameScene.randomRange(0, 4).
		if (screen == SCREEN_LOADING) {
			equipSlot = GameScene.randomRange(0, 4);
		}

		currentScreen = screen;

		// Entering the world menu, the main menu or the game world resets every GameMenu cursor to
		// its first entry.
		if ((screen == SCREEN_WORLD_MENU) || (screen == SCREEN_MAIN_MENU)
				|| (screen == SCREEN_GAME_WORLD)) {
			for (int i = 0; i < GameMenu.cursors.length; i++) {
				GameMenu.cursors[i] = 0;
			}
		}
	}

	private void drawBackdrop() {
		Renderer.addCulledFlagEntry((byte) 1, TileMap.cameraX, TileMap.cameraY, 0, 0, true, 20, 0, 1);
	}

	/**
	 * Draws the main menu and, on the frame after a confirm key, carries out the choice; the key
	 * handler itself only sets actionPending.
	 */
	public void drawMainMenu(Graphics g) {
		this.isStoryFinished = false;
		clearScreen(g, 0);

		// Maps menuIndex 0 to 4 onto rows of the menu sprite and skips row 4; for example,
		// menuIndex 4 shows row 5.
		byte[] cursorPos = { 0, 1, 2, 3, 5 };

		drawBackdrop();
		drawMenuPanel(120, 280, cursorPos[menuIndex], 10);

		if (actionPending) {
			switch (menuIndex) {
			case 1:
				menus.loadRecord(0, false);
				menus.loadRecord(1, false);
				menus.loadRecord(2, false);
				menus.loadRecord(3, false);
				setScreen(SCREEN_LOAD_SLOT);
				break;
			case 0:
				GameResources.clearAllImages();
				startNewGame();
				setScreen(SCREEN_LOADING);
				this.isGameStarted = true;
				this.isNewGame = true;
				break;
			case 2:
				setScreen(SCREEN_HELP);
				break;
			case 3:
				setScreen(SCREEN_ABOUT);
				break;
			case 4:
				GameMIDlet.quit();
			}

			// Cleared after the switch so the chosen action runs only once, whichever branch was
			// taken.
			menuIndex = 0;
			actionPending = false;
		}
	}

	/**
	 * Queues the panel image, the highlighted row cut from sprite 29 at cursorIndex * 28 pixels,
	 * and two copies of sprite 30 above and below it that bob by one pixel on alternate ticks; the
	 * lower copy is passed transform 2.
	 */
	public void drawMenuPanel(int cx, int cy, int cursorIndex, int priority) {
		Renderer.addImageEntry(26, cx, cy, Graphics.HCENTER | Graphics.BOTTOM, (byte) 0,
				priority);
		Renderer.addRegionEntry(29, cx, cy - 22, 0, cursorIndex * 28, 121, 28,
				Graphics.HCENTER | Graphics.BOTTOM, (byte) 0, priority);
		Renderer.addImageEntry(30, cx, cy - 70 - (tickCount % 2 == 0 ? 1 : 0),
				Graphics.BOTTOM | Graphics.HCENTER, (byte) 0, priority);
		Renderer.addImageEntry(30, cx, cy + 27 - (tickCount % 2 == 0 ? -1 : 0),
				Graphics.BOTTOM | Graphics.HCENTER, (byte) 2, priority);

		// Clearing the up/down flags here means they are only seen between a key press and the
		// next menu draw.
		this.upPressed = false;
		this.downPressed = false;
	}

	private void drawPanel(Graphics g, int cx, int cy) {
		// Sub-menu rows: menuIndex 0 to 3 select sprite rows 1, 2, 3 and 5.
		byte[] menuPositions = { 1, 2, 3, 5 };

		clearScreen(g, 0);
		drawMenuPanel(cx + 90, cy + 160, menuPositions[menuIndex], 1000);
	}

	public static void clearScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	/**
	 * Scrolls the credit lines up five pixels per frame from the bottom edge, then returns to the
	 * main menu once animTick passes 100.
	 */
	private void drawEndingCredits() {
		animTick += 1;
		// Example: at animTick 10 the first line sits at 320 - 50 = 270; from animTick 68 on it
		// stays at -20, so the block stops moving.
		int scrollY = 320 - animTick * 5;

		if (scrollY < -20) {
			scrollY = -20;
		}

		if (animTick <= 100) {
			String[] creditsLines = { "恭喜通关", "", "", "制作", "程序:阿甲", "美工:阿乙",
					"策划:阿丙", "开发公司:", "示例游戏公司" };

			for (int i = 0; i < creditsLines.length; i++) {
				Renderer.addNamedEntry((byte) 4, creditsLines[i], 120
						, scrollY + i * 20, Graphics.HCENTER
								| Graphics.BOTTOM, 16777215, 0);
			}
		} else {
			setScreen(SCREEN_MAIN_MENU);
		}
	}

	/**
	 * Shows one splash image centred on a cleared screen for 19 frames, then calls keyPressed(48)
	 * so the normal key handler moves to the next splash.
	 */
	private void drawSplash(Graphics g, int step) {
		Image splashImage = null;

		switch (step) {
		case -3:
			splashImage = GameResources.getImage(32);
			break;
		case -2:
			splashImage = GameResources.getImage(53);
			break;
		case -1:
			splashImage = GameResources.getImage(5);
		}

		animTick += 1;

		if (animTick < 20) {
			clearScreen(g, 16777215);
			g.drawImage(splashImage, 120, 160, Graphics.VCENTER
					| Graphics.HCENTER);
		} else {
			// Simulating the 0 key reuses keyPressed's transition, which also passes the key to
			// scene.onSceneChanged and stores it in lastKey.
			keyPressed(48);
		}
	}

	/**
	 * Shows a message on a cleared screen and quits the application after 20 frames.
	 */
	private void drawStoryPrompt(Graphics g) {
		clearScreen(g, 0);
		Renderer.addNamedEntry((byte) 4, "请在手机上游戏", TileMap.cameraX + 120
				, TileMap.cameraY + 160, Graphics.BOTTOM
				| Graphics.HCENTER, 16777215, 90000);

		animTick += 1;
		if (animTick >= 20) {
			GameMIDlet.quit();
		}
	}

	/**
	 * Runs once per frame: advances tickCount, refreshes the panel origin from the camera, lets
	 * the current screen queue or draw its content, then flushes the sorted draw queue.
	 */
	protected void paint(Graphics g) {
		tickCount += 1;
		g.setFont(bigFont);

		// The panel origin follows the camera every frame, which puts the 176-pixel-wide panels 32
		// pixels from the left and 50 from the top of the view.
		this.panelX = (TileMap.cameraX + 32);
		this.panelY = (TileMap.cameraY + 50);

		switch (currentScreen) {
		case -3:
			drawSplash(g, -3);
			break;
		case -2:
			drawSplash(g, -2);
			break;
		case -1:
			drawSplash(g, -1);
			break;
		case 0:
			drawSplash(g, 0);
			break;
		case 1:
			drawLoading(g);
			break;
		case 2:
			TileMap.setCamera(0, 0);
			// Screens 2, 3 and 7 mark themselves as returnScreen while drawn, so help, about and
			// confirm screens opened from them come back to them.
			returnScreen = 2;
			clearScreen(g, 0);
			drawMainMenu(g);
			this.pageIndex = 0;
			break;
		case 3:
			returnScreen = 3;
			drawPanel(g, this.panelX, this.panelY);
			break;
		case 4:
			clearScreen(g, 0);
			drawSettings(g, this.panelX, this.panelY);
			break;
		case 5:
			clearScreen(g, 0);
			drawTextMenu(g, this.panelX, this.panelY, helpTexts);
			break;
		case SCREEN_INTRO:
			IntroScreen.drawIntro(g);
			break;
		case SCREEN_OUTRO:
			IntroScreen.drawOutro(g);
			break;
		case 6:
			clearScreen(g, 0);
			drawTextMenu(g, this.panelX, this.panelY, aboutTexts);
			break;
		case 7:
			returnScreen = 7;
			scene.update();
			scene.paint(g, true);
			break;
		// Screen 10 skips scene.update() and only advances the player's frame; the dialog box is
		// drawn over it after the flush.
		case 10:
			GameScene.player.updateFrame();
			scene.paint(g, true);
			break;
		case 11:
			scene.paint(g, false);
			break;
		case 12:
			scene.update();
			scene.paint(g, true);
			break;
		// animTick rises here and again inside drawSpinIn, so it moves by two per frame:
		// drawSpinIn sees 1, 3, 5, 7, 9, and the game world opens on the sixth frame.
		case 14:
			scene.update();
			scene.paint(g, true);
			animTick += 1;
			drawSpinIn(g);
			break;
		case 42:
			drawSpinOut(g);
			break;
		// Screen 43 draws the scene, then the background and tutorial through drawGameScene, whose
		// third argument picks the strip by level, then a spin that shrinks as animTick runs from
		// 0 to 10. Past 10, animTick is pinned at 20 and 21, which stops the spin.
		case 43:
			scene.update();
			scene.paint(g, true);
			g.translate(0, 0);
			drawGameScene(0, 0, GameScene.level, 480, 160, 298);
			if (animTick < 20) {
				for (int i = 0; i < 4; i++) {
					int boxX = (TileMap.cameraX + (120 - 200));
					Renderer.addVisibleEntry((byte) 2, boxX, TileMap.cameraY
							+ (160 - 200), 400, 400, i * 90, (10 - animTick)
							* 9, true, 20, 0, 3000);
				}
			}
			if (animTick > 10) {
				animTick = 20;
			}
			animTick += 1;
			break;
		case 15:
			drawBubbles(g);
			break;
		case 16:
			drawFadeOut(g);
			break;
		case 17:
			drawPressAnyKey(g);
			break;
		case 18:
			clearScreen(g, 0);
			drawEndingCredits();
			break;
		case 19:
			scene.update();
			scene.paint(g, true);
			updateLoading();
			break;
		case 20:
			clearScreen(g, 0);
			drawGameOver(g);
			break;
		case 21:
			clearScreen(g, 0);
			drawConfirmReturn(g);
			break;
		case 22:
			drawStoryText(g);
			break;
		case 23:
			clearScreen(g, 0);
			menus.drawWorldMenu(TileMap.cameraX + 120 - 44
					, TileMap.cameraY + this.panelY);
			drawSoftKeys("", "返回");
			break;
		case 24:
			clearScreen(g, 0);
			menus.drawAttributePanel(this.panelX, this.panelY);
			drawSoftKeys("", "返回");
			break;
		case 25:
			clearScreen(g, 0);
			menus.drawEquipPanel(this.panelX, this.panelY);
			drawSoftKeys("装备", "返回");
			break;
		case 26:
			clearScreen(g, 0);
			menus.drawInventory(this.panelX, this.panelY);
			break;
		case 27:
			menus.drawInventory(this.panelX, this.panelY);
			break;
		case 28:
			menus.drawItemDetail(this.panelX, this.panelY, this.targetLevel);
			break;
		case 29:
			menus.drawTabs(this.panelX + 46, this.panelY + 40, true);
			drawSoftKeys("", "返回");
			break;
		case 30:
		case 31:
			clearScreen(g, 0);
			menus.drawStorage(this.panelX, this.panelY, 100);
			drawSoftKeys(currentScreen == SCREEN_SAVE_SLOT ? "存档" : "读档", "返回");
			break;
		case 32:
			drawMapPicker(0, 0);
			break;
		case 34:
			drawLoadingBar(g);
			break;
		case 35:
			clearScreen(g, 0);
			// Shows the first task whose column 0 is not 4; task 0 is shown when every task has 4
			// there.
			int activeTask = 0;
			for (int i = 0; i < QuestManager.taskData.length; i++) {
				if (QuestManager.taskData[i][0] != 4) {
					activeTask = i;
					break;
				}
			}
			drawTaskList(this.panelX, this.panelY, activeTask);
			drawSoftKeys("", "返回");
			break;
		case 36:
			clearScreen(g, 0);
			activeTask = 0;
			for (int i = 0; i < QuestManager.taskData.length; i++) {
				if (QuestManager.taskData[i][0] != 4) {
					activeTask = i;
					break;
				}
			}
			drawTaskPages(this.panelX, this.panelY, activeTask);
			drawSoftKeys("", "返回");
			break;
		case 37:
			drawExit(0, 0);
			break;
		case 39:
			menus.drawKeySettings(this.panelX, this.panelY);
			drawFrameBorder(this.panelX, this.panelY, 176, 204);
			drawSoftKeys("", "返回");
			break;
		case 40:
			drawMessageBox(this.panelX, this.panelY + 50);
			break;
		case SCREEN_PAUSE:
			clearScreen(g, 0);
			Renderer.addNamedEntry((byte) 4, "暂   停"
					, TileMap.cameraX + 120, TileMap.cameraY + 160 - 10
					, Graphics.HCENTER | Graphics.TOP, 16777215, 1);
			Renderer.addNamedEntry((byte) 4, "按任意键继续"
					, TileMap.cameraX + 120, TileMap.cameraY + 160 + 20
					, Graphics.HCENTER | Graphics.TOP, 16777215, 1);
			break;
		}

		// Queued entries from every screen are drawn here in draw order, on top of anything drawn
		// straight to g above.
		flushDrawQueue(g);

		// Drawn straight to g after the flush, the dialog box lies above every queued entry.
		if (currentScreen == 10) {
			drawDialogBox(g, 0, 0);
		}
	}

	/**
	 * Stays up for ten frames, then drops all images and opens the main menu.
	 */
	public void drawGameOver(Graphics g) {
		Renderer.drawText(g, "游戏结束", 120 + TileMap.cameraX
				, 50 + TileMap.cameraY, Graphics.HCENTER | Graphics.TOP, 16777215);

		animTick += 1;
		if (animTick >= 10) {
			GameResources.clearAllImages();
			setScreen(SCREEN_MAIN_MENU);
		}
	}

	/**
	 * Screen 19: if the player is in state 21 or 9, keeps it in state 21 facing right; after 20
	 * frames it starts the bubble transition on screen 15.
	 */
	public void updateLoading() {
		if ((GameScene.player.state == 21) || (GameScene.player.state == 9)) {
			GameScene.player.facingLeft = false;
			GameScene.player.setState((byte) 21);
		}

		animTick += 1;

		if (animTick == 20) {
			setScreen(SCREEN_BATTLE_BAR);
		}
	}

	/**
	 * Screen 16 lasts a single frame and goes straight to the game world.
	 */
	private void drawFadeOut(Graphics g) {
		setScreen(SCREEN_GAME_WORLD);
	}

	/**
	 * Scrolls one of two story passages, chosen by isStoryFinished, up from the bottom and offers
	 * the skip key once more than 30 frames have passed; keyPressed accepts confirm keys only
	 * after the same 30 frames.
	 */
	public void drawStoryText(Graphics g) {
		clearScreen(g, 0);
		g.setColor(16771679);

		String fullText = null;
		if (this.isStoryFinished) {
			fullText = "到此，这段鲜为人知的故事就告一段落了。但这只是他们师徒四人西天取经的一段小小的插曲，取经之路危险重重，之后的路程他们将遇见不同的事、不同的妖怪，发生的故事也将更加有趣、精彩……";
		} else {
			fullText = "上回我们说到性格怪异的西天取经团体遭遇狮驼岭一劫，幸得悟空相救脱难。这回他们来到了白骨精的地盘……";
		}

		Vector lines = wrapText(fullText, 9);

		// The text starts at y 310 and rises four pixels per frame until it rests at 70, which
		// takes 60 frames.
		int scrollY = 310 - animTick * 4;
		if (scrollY < 70) {
			scrollY = 70;
		}

		for (int i = 0; i < lines.size(); i++) {
			// Anchor 0x11 is HCENTER | TOP.
			g.drawString((String) lines.elementAt(i)
					, 120, scrollY + i * 20, 0x11);
		}

		animTick += 1;
		if (animTick > 30) {
			drawSoftKeys("跳过", "");
		}

		// The 30-pixel black strip at the bottom hides lines still scrolling in. The soft key
		// label is queued and drawn after it, so the label stays visible.
		g.setColor(0);
		g.fillRect(0, 320 - 30, 240, 30);
	}

	/**
	 * Queues the labels at the two bottom corners of the view. A label is skipped when it is the
	 * "" literal, which is compared by reference.
	 */
	public void drawSoftKeys(String left, String right) {
		if (left != "") {
			Renderer.addNamedEntry((byte) 4, left, TileMap.cameraX + 5, 
					TileMap.cameraY + 320 - 1,
					Graphics.BOTTOM | Graphics.LEFT
					, 16771679, 50);
		}

		if (right != "") {
			Renderer.addNamedEntry((byte) 4, right, 
					TileMap.cameraX + 240 - 5, 
					TileMap.cameraY + 320 - 1, Graphics.BOTTOM | Graphics.RIGHT, 16771679, 50);
		}
	}

	/**
	 * Screen 1: passes the frame count to scene.setScene on each of ten frames, fills the progress
	 * image in step, then goes to screen 14.
	 */
	public void drawLoading(Graphics g) {
		clearScreen(g, 0);
		scene.setScene(animTick);
		int screenOffset = 60;

		Renderer.addImageEntry(24, TileMap.cameraX + 20, TileMap.cameraY + 160 + 20 
				+ screenOffset, Graphics.TOP | Graphics.LEFT, (byte) 0, 20);
		// The bar image is cut to animTick * 201 / 9 pixels wide: 0 on the first frame and 201 on
		// the tenth (animTick 9).
		Renderer.addRegionEntry(25, TileMap.cameraX + 20, TileMap.cameraY + 160 + 20 
				+ screenOffset, 0, 0, animTick * 201 / 9, 72, Graphics.TOP
				| Graphics.LEFT, (byte) 0, 20);
		Renderer.addNamedEntry((byte) 4, "加载中", TileMap.cameraX + 120
				, TileMap.cameraY + 160 - 10, Graphics.HCENTER
						| Graphics.TOP, 16771679, 10);

		animTick += 1;
		if (animTick >= 10) {
			GameResources.clearImage(25);
			setScreen(SCREEN_BATTLE_START);
			applySound();
		}
	}

	public void drawIcon(Graphics g, int x, int y) {
		Renderer.addImageEntry(3, x, y, Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 50);
	}

	public void drawEmptyBox(int param1, int param2, int param3, int param4) {
	}

	/**
	 * Reads /dat/dialog.dat into dialogSpeakerIds and dialogTexts: a short group count, then for
	 * each group an entry count byte, and for each entry a speaker byte, a short byte length and
	 * that many UTF-8 bytes.
	 */
	public void loadDialog() {
		InputStream stream = getClass().getResourceAsStream("/dat/dialog.dat");
		DataInputStream dis = new DataInputStream(stream);

		// Both tables are dropped first, so a failed read leaves them null or only partly filled;
		// the exception is only printed.
		this.dialogSpeakerIds = null;
		this.dialogTexts = null;

		try {
			int speakerIdx = 0;
			int numSpeakers = dis.readShort();
			this.dialogSpeakerIds = new byte[numSpeakers][];
			this.dialogTexts = new String[numSpeakers][];

			for (int s = 0; s < numSpeakers; s++) {
				int numLines = Renderer.toUnsigned(dis.readByte());
				this.dialogSpeakerIds[s] = new byte[numLines];
				this.dialogTexts[s] = new String[numLines];

				for (int l = 0; l < numLines; l++) {
					this.dialogSpeakerIds[s][l] = dis.readByte();
					int textLen = dis.readShort();
					byte[] rawText = new byte[textLen];
					dis.readFully(rawText);
					this.dialogTexts[s][l] = new String(rawText, "UTF-8");
				}
			}

			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cuts the text into pieces of at most maxCharsPerLine characters, ignoring word boundaries.
	 * An 11-character string with a limit of 9 gives a 9-character and a 2-character line; an
	 * empty source gives an empty Vector.
	 */
	public static Vector wrapText(String source, int maxCharsPerLine) {
		String remaining = null;
		Vector lines = new Vector();
		remaining = source;

		while (!remaining.equals("")) {
			if (remaining.length() > maxCharsPerLine) {
				lines.addElement(remaining.substring(0, maxCharsPerLine));
				remaining = remaining.substring(maxCharsPerLine);
			} else {
				lines.addElement(remaining);
				remaining = "";
			}
		}

		return lines;
	}

	/**
	 * Draws a bar centred on x + 120 with a middle 176 * step / 8 pixels wide, plus a 6-pixel cap
	 * from each end of sprite 3. At step 4 the middle is 88 wide; the left cap ends 44 pixels left
	 * of centre and the right cap starts 44 pixels right of it.
	 */
	public void drawProgressBar(Graphics g, int step, int x, int y) {
		Renderer.drawImageRegion(g, 3, x + 120, y, 6, 0, 176 * step / 8
				, 54, Graphics.BOTTOM | Graphics.HCENTER, 0);
		Renderer.drawImageRegion(g, 3, x + 120 - (176 * step / 16), y 
				, 0, 0, 6, 54, 40, 0);
		Renderer.drawImageRegion(g, 3, x + 120 + (176 * step / 16), y 
				, 234, 0, 6, 54, 36, 0);
	}

	/**
	 * Draws the current dialog entry, prefixed with the speaker's name, in a two-line window at
	 * the bottom of the screen, moving through the text one line per confirm key.
	 */
	public void drawDialogBox(Graphics g, int cx, int cy) {
		int speakerId = this.dialogSpeakerIds[dialogRow][dialogCol]; 
		drawIconAt(g, cx, (cy + 320 - 74), speakerId);

		g.drawImage(GameResources.getImage(3), cx,
				cy + 320, 36);
		g.setColor(16771679);

		String displayText = speakerNames[speakerId] + ":"
				+ this.dialogTexts[dialogRow][dialogCol];

		Vector lines = wrapText(displayText, 9);
		int totalLines = lines.size();

		// While scrolling, three lines are drawn and shifted up animTick * 5 pixels inside a
		// 40-pixel clip, so after four frames each line sits where the one above it was.
		if (this.isScrolling) {
			g.setClip(cx, cy + 320 - 57, 240, 40);

			for (int i = lineOffset; i < lineOffset + 2 + 1; i++) {
				if (i <= totalLines - 1) {
					g.drawString((String) lines.elementAt(i), cx + 50
							, cy + 320 - 56 + (i - lineOffset) * 20 - animTick
							* 5, 0x14);
				}

			}

			// Checked before any scrolling: when the window's top line is already the last wrapped
			// line, a key press ends the dialog on the last entry, or moves to the next entry at
			// once, with no animation.
			if (dialogCol >= this.dialogTexts[dialogRow].length - 1) {
				if (lineOffset + 1 > totalLines - 1) {
					endDialog();
					this.isScrolling = false;

					return;
				}
			} else if (lineOffset + 1 >= totalLines) {
				dialogCol += 1;
				lineOffset = 0;
				animTick = 0;
				this.isScrolling = false;

				return;
			}

			animTick += 1;

			// After four frames one line has scrolled, and the same end-of-text checks run again
			// before lineOffset moves down. Example: three wrapped lines take two scrolls to reach
			// offset 2, and a third press then moves on.
			if (animTick >= 4) {
				this.isScrolling = false;

				if (dialogCol >= this.dialogTexts[dialogRow].length - 1) {
					if (lineOffset + 1 > totalLines - 1) {
						endDialog();
						this.isScrolling = false;
						animTick = 0;

						return;
					}
					lineOffset += 1;
				} else if (lineOffset + 1 >= totalLines) {
					dialogCol += 1;
					lineOffset = 0;
					animTick = 0;
					this.isScrolling = false;

					return;
				} else {
					lineOffset += 1;
				}

				this.isScrolling = false;
			}
		} else {
			// At rest the window shows lines lineOffset and lineOffset + 1.
			for (int i = lineOffset; i < lineOffset + 2; i++) {
				if (i <= totalLines - 1) {
					g.drawString((String) lines.elementAt(i),
							cx + 50, cy + 320 - 56 + (i - lineOffset) * 20, 0x14);
				}
			}
		}
	}

	public void drawIconAt(Graphics g, int x, int y, int id) {
	}

	/**
	 * Ends the dialog by returning to the game world; setScreen also zeroes animTick.
	 */
	public void endDialog() {
		setScreen(SCREEN_GAME_WORLD);
		isDialogDone = false;
	}

	/**
	 * Screen 15 transition: grows a grid of squares row by row until the view is covered, then
	 * picks the next screen from the player's health, the level and the scene's exit.
	 */
	private void drawBubbles(Graphics g) {
		if (this.cellRadii[0] < this.bubbleLimit) {
			for (int cellRow = 0; cellRow < this.cellCount; cellRow++) {
				for (int cellCol = 0; cellCol < this.tileSize; cellCol++) {
					// Each square's side is twice its row's radius, capped at cellSize, and it is
					// centred in its 30-pixel cell. A radius of 10 gives a 20-pixel square, 5
					// pixels in from the cell's edge.
					Renderer.addCulledFlagEntry((byte) 1, TileMap.cameraX 
							+ this.cellSize / 2 + cellCol * this.cellSize 
							- (this.cellRadii[cellRow] > this.cellSize / 2 
							? this.cellSize / 2 : this.cellRadii[cellRow])
							, TileMap.cameraY + this.cellSize / 2 
							+ cellRow * this.cellSize 
							- (this.cellRadii[cellRow] > this.cellSize / 2 
							? this.cellSize / 2 : this.cellRadii[cellRow])
							, this.cellRadii[cellRow] * 2 > this.cellSize ? this.cellSize
							: this.cellRadii[cellRow] * 2
							, this.cellRadii[cellRow] * 2 > this.cellSize ? this.cellSize
							: this.cellRadii[cellRow] * 2, true, 20, 0, 500);
				}
			}
		} else {
			// Radii are reset before leaving, so the next transition starts from zero.
			for (int cellRow = 0; cellRow < this.cellCount; cellRow++) {
				this.cellRadii[cellRow] = 0;
			}

			TileMap.setCamera(0, 0);

			// The next screen goes by priority: no health leads to the game-end screen, level 99
			// to the closing story text, exitIndex -1 to the map picker, and any other exit loads
			// that level.
			if (GameScene.player.hp <= 0) {
				GameResources.clearAllImages();
				setScreen(SCREEN_GAME_END);
			} else if (GameScene.level == 99) {
				setScreen(SCREEN_STORY_TEXT);
				// Set after setScreen, so drawStoryText picks the closing passage on the next
				// frame.
				this.isStoryFinished = true;
			} else if (scene.exitIndex == -1) {
				GameResources.clearAllImages();
				setScreen(SCREEN_MAP_PICK);

				// The player is placed at the map's marker offset by (40, 47). Depending on
				// initialized, it then faces right in state 1 or left in state 9.
				GameScene.player.posX = (this.heroPositions[this.mapIndex][0] + 5 + 35);
				GameScene.player.posY = (this.heroPositions[this.mapIndex][1] - 15 + 62);

				GameScene.player.timer = 0;
				if (GameScene.player.initialized) {
					GameScene.player.facingLeft = false;
					GameScene.player.setState((byte) 1);

					GameScene.player.state = GameScene.player.nextState = (byte) 1;
				} else {
					GameScene.player.facingLeft = true;
					GameScene.player.setState((byte) 9);

					GameScene.player.state = GameScene.player.nextState = (byte) 9;
				}

			} else {
				setScreen(SCREEN_LOADING);
				GameScene.level = scene.exitIndex;
			}
		}

		// These increments still run on the frame that switched screens, so the next screen begins
		// with animTick 1 and cellRadii[0] at 1.
		animTick += 1;

		// Growth cascades within one pass: a row starts once the row above exceeds tileSpacing, so
		// row i begins i frames after row 0. On frame 3 the radii are 3, 2, 1, 0, and so on.
		this.cellRadii[0] += 1;
		for (int i = 0; i < this.cellRadii.length - 1; i++) {
			if (this.cellRadii[i] > this.tileSpacing) {
				this.cellRadii[(i + 1)] += 1;
			}
		}
	}

	/**
	 * Queues four 400x400 entries covering the view, with start i * 90 and sweep (10 - animTick) *
	 * 9, so the quarters shrink from 90 to 0 before the game world opens.
	 */
	private void drawSpinIn(Graphics g) {
		if (animTick < 10) {
			for (int i = 0; i < 4; i++) {
				int boxX = (TileMap.cameraX + (120 - 200));
				Renderer.addVisibleEntry((byte) 2, boxX, TileMap.cameraY
						+ (160 - 200), 400, 400, i * 90, (10 - animTick) * 9
						, true, 20, 0, 3000);
			}
		} else {
			setScreen(SCREEN_GAME_WORLD);
		}

		animTick += 1;
	}

	/**
	 * Screen 42 reverses drawSpinIn: the sweep grows from 0 at animTick 0 to 90 at animTick 10,
	 * and the game world opens at animTick 11.
	 */
	public void drawSpinOut(Graphics g) {
		if (animTick < 11) {
			for (int i = 0; i < 4; i++) {
				int boxX = (TileMap.cameraX + (120 - 200));
				Renderer.addVisibleEntry((byte) 2, boxX, TileMap.cameraY
						+ (160 - 200), 400, 400, i * 90, animTick * 9
						, true, 20, 0, 3000);
			}
		} else {
			setScreen(SCREEN_GAME_WORLD);
		}

		animTick += 1;
	}

	/**
	 * Pages through help or about text: headings and body are flattened into one list of lines,
	 * six lines are drawn per page, and animTick is the page number.
	 */
	private void drawTextMenu(Graphics g, int cx, int cy, String[] resolveTexts) {
		clearScreen(g, 0);
		drawFrame(cx, cy);

		// entries alternate: text, then its colour as a string
		Vector textEntries = new Vector();
		textEntries.addElement("" + resolveTexts[0]);

		textEntries.addElement(Integer.toString(this.textColors[0]));

		// The text at index 1 wraps at 8 characters and the one at index 3 at 11; entries from
		// index 5 on are taken as single lines.
		Vector aboutLines = wrapText(resolveTexts[1], 8);
		for (int i = 0; i < aboutLines.size(); i++) {
			textEntries.addElement("" + (String) aboutLines.elementAt(i));

			textEntries.addElement(Integer.toString(this.textColors[3]));
		}

		textEntries.addElement("" + resolveTexts[2]);

		textEntries.addElement(Integer.toString(this.textColors[0]));

		Vector aboutLines2 = wrapText(resolveTexts[3], 11);
		for (int i = 0; i < aboutLines2.size(); i++) {
			textEntries.addElement("" + (String) aboutLines2.elementAt(i));

			textEntries.addElement(Integer.toString(this.textColors[3]));
		}

		textEntries.addElement("" + resolveTexts[4]);

		textEntries.addElement(Integer.toString(this.textColors[0]));

		for (int i = 5; i < resolveTexts.length; i++) {
			textEntries.addElement("" + resolveTexts[i]);

			textEntries.addElement(Integer.toString(this.textColors[3]));
		}

		int linesPerPage = 6;

		// Each line takes two Vector slots, so page animTick starts at slot animTick * 12.
		int pageOffset = animTick * linesPerPage * 2;

		// Rounds up: 13 lines give (13 - 1) / 6 + 1 = 3 pages, and 12 lines give 2.
		this.pageCount = (textEntries.size() / 2 - 1) / linesPerPage + 1;

		// Stops after six lines or at the end of the list, so the last page can be shorter.
		for (int i = 0; (i / 2 < linesPerPage) && (pageOffset + i < textEntries.size()); i += 2) {
			Integer.parseInt((String) textEntries.elementAt(pageOffset + i + 1));

			Renderer.addNamedEntry((byte) 4
					, (String) textEntries.elementAt(pageOffset + i), cx + 15
					, cy + 25 * (i / 2) + 30
					, Graphics.TOP | Graphics.LEFT, 16777215, 30);
		}

		// The indicator counts pages from 1, e.g. "<2/3>" on the second of three.
		Renderer.addNamedEntry((byte) 4, "<" + (animTick + 1) + "/" + this.pageCount 
				+ ">", 88 + cx, 199 + cy, Graphics.HCENTER
				| Graphics.BOTTOM, 16777215, 111);
		drawSoftKeys("", "返回");
	}

	/**
	 * keyPressed case 21 takes the left soft key as yes and the right soft key as no.
	 */
	private void drawConfirmReturn(Graphics g) {
		clearScreen(g, 0);
		Renderer.addNamedEntry((byte) 4, "是否返回菜单?", TileMap.cameraX + 120
				, TileMap.cameraY + 160, Graphics.HCENTER
				| Graphics.BOTTOM, 16771679, 50);
		drawSoftKeys("是", "否");
	}

	private void drawSettings(Graphics g, int cx, int cy) {
		// drawFrame only queues entries, so clearing the screen right after it does not erase the
		// frame.
		drawFrame(cx, cy);
		clearScreen(g, 0);

		Renderer.addNamedEntry((byte) 4, "游戏设置", 89 + cx, 30 + cy
				, Graphics.HCENTER | Graphics.TOP, 16777215, 1);
		Renderer.addNamedEntry((byte) 4, "声音  " + (this.isSoundOn ? "开" : "关")
				, 88 + cx, 90 + cy, Graphics.HCENTER
				| Graphics.TOP, 16777215, 1);

		drawSoftKeys("", "返回");
	}

	/**
	 * Wraps an index that stepped one past either end: with length 5, -1 gives 4, 5 gives 0 and 2
	 * stays 2. The value is cast to byte first, so in-range indexes must fit in a byte.
	 */
	public int wrapIndex(int index, int length) {
		int result = (byte) index;
		if (index < 0) {
			result = length - 1;
		}

		if (index > length - 1) {
			result = 0;
		}

		return result;
	}

	public void applySound() {
		if (!this.isSoundOn) {
			return;
		}
	}

	/**
	 * Each key first goes to scene.onSceneChanged and is stored in lastKey, then the current
	 * screen handles it; screens without a case here ignore keys.
	 */
	public void keyPressed(int key) {
		scene.onSceneChanged(key);

		this.lastKey = key;

		switch (currentScreen) {
		// Splash screens advance on any key; drawSplash also calls this once its timer runs out.
		case -3:
			setScreen(SCREEN_SPLASH_2);
			break;
		case -2:
			GameResources.clearImage(53);
			setScreen(SCREEN_SPLASH_3);
			break;
		case -1:
			setScreen(SCREEN_LOADING_BAR);
			break;
		case 0:
			setScreen(SCREEN_MAIN_MENU);
			break;
		// Main menu: confirm keys only set actionPending, which drawMainMenu acts on during the
		// next paint; up and down wrap over the five entries.
		case 2:
			switch (key) {
			case -6:
			case -5:
			case KEY_5:
				if (!actionPending) {
					actionPending = true;
				}

				break;
			case -2:
			case KEY_8:
				this.downPressed = true;
				if (menuIndex < this.mainMenuItems.length - 1) {
					menuIndex += 1;
				} else {
					menuIndex = 0;
				}
				break;
			case -1:
			case KEY_2:
				this.upPressed = true;
				if (menuIndex > 0) {
					menuIndex -= 1;
				} else {
					menuIndex = (this.mainMenuItems.length - 1);
				}
				break;
			}
			break;
		case 3:
			switch (key) {
			case KEY_SOFT_RIGHT:
				setScreen(SCREEN_WORLD_MENU);
				break;
			case -6:
			case -5:
			case KEY_5:
				// Entries 0 to 3 lead to the game world, help, about and the return confirmation;
				// the last first releases the menu images 26, 29 and 30.
				switch (menuIndex) {
				case 0:
					setScreen(SCREEN_GAME_WORLD);
					break;
				case 1:
					setScreen(SCREEN_HELP);
					break;
				case 2:
					setScreen(SCREEN_ABOUT);
					break;
				case 3:
					GameResources.clearImage(26);
					GameResources.clearImage(29);
					GameResources.clearImage(30);
					setScreen(SCREEN_CONFIRM_RETURN);
					break;
				}

				menuIndex = 0;

				break;
			case -2:
			case KEY_8:
				if (menuIndex < this.subMenuItems.length - 1) {
					menuIndex += 1;
				} else {
					menuIndex = 0;
				}
				break;
			case -1:
			case KEY_2:
				if (menuIndex > 0) {
					menuIndex -= 1;
				} else {
					menuIndex = (this.subMenuItems.length - 1);
				}
				break;
			}
			break;
		case 4:
			switch (key) {
			case KEY_SOFT_RIGHT:
				setScreen(returnScreen);
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_5:
				this.isSoundOn = (!this.isSoundOn);
				if (this.isSoundOn) {
					applySound();
				}
				break;
			}

			break;
		// Help and about: the soft keys go back, and right and left step the page in animTick,
		// wrapping with the pageCount left by the last drawTextMenu.
		case 5:
		case 6:
			switch (key) {
			case -7:
			case -6:
				animTick = 0;
				setScreen(returnScreen);
				break;
			case -4:
			case KEY_6:
				if (animTick < pageCount - 1) {
					animTick += 1;
				} else {
					animTick = 0;
				}
				break;
			case -3:
			case KEY_4:
				if (animTick > 0) {
					animTick -= 1;
				} else {
					animTick = (pageCount - 1);
				}
				break;
			}

			break;
		// In the game world and on screen 43, keys go straight to the player; keyReleased does the
		// same for releases.
		case 7:
		case 43:
			GameScene.player.onKeyPressed(key);
			break;
		// Screen 8 uses animTick as its selection among three entries, wrapping at both ends;
		// confirming goes to loading, the main menu or the return confirmation.
		case 8:
			switch (key) {
			case -6:
			case -5:
				switch (animTick) {
				case 0:
					setScreen(SCREEN_LOADING);
					break;
				case 1:
					setScreen(SCREEN_MAIN_MENU);
					break;
				case 2:
					setScreen(SCREEN_CONFIRM_RETURN);
				}
				break;
			case -2:
				animTick = (animTick + 1 >= 3 ? 0 : animTick + 1);
				break;
			case -1:
				animTick = (animTick - 1 <= -1 ? 2 : animTick - 1);
			}

			break;
		case 9:
			switch (key) {
			case -6:
				setScreen(SCREEN_GAME_WORLD);
			}

			break;
		case 10:
			switch (key) {
			case KEY_FIRE:
			case -2:
			case KEY_5:
			case KEY_8:
				// A press while a line is already scrolling is ignored, so repeated keys cannot
				// skip lines mid-animation.
				if (!this.isScrolling) {
					this.isScrolling = true;
					animTick = 0;
				}
				break;
			}

			break;
		case 17:
			// Keys count only after ten frames, the point at which drawPressAnyKey shows its
			// prompt; the tables and dialog data are rebuilt here before the main menu opens.
			if (animTick >= 10) {
				GameResources.clearAllImages();
				menus.initTables();
				loadDialog();
				setScreen(SCREEN_MAIN_MENU);
				if (this.isSoundOn) {
				}
			}
			break;
		// The right soft key returns to returnScreen; the left soft key drops all images and opens
		// the main menu.
		case 21:
			switch (key) {
			case -7:
				setScreen(returnScreen);
				break;
			case -6:
				GameResources.clearAllImages();
				setScreen(SCREEN_MAIN_MENU);
			}

			break;
		case 22:
			switch (key) {
			case -6:
			case -5:
			case KEY_5:
				// Accepted only after 30 frames, matching the skip label: the closing passage
				// leads to the credits, the opening one to the loading screen.
				if (animTick > 30) {
					if (this.isStoryFinished) {
						setScreen(SCREEN_CREDITS_ROLL);
						this.pendingText = null;
					} else {
						this.pendingText = null;
						setScreen(SCREEN_LOADING);
					}
				}
				break;
			}

			break;
		case 23:
			menus.handleWorldMenuKey(key);
			break;
		case 24:
			menus.handleBackKey(key);
			break;
		case 25:
			menus.handleEquipPanelKey(key);
			break;
		case 26:
			menus.handleInventoryKey(key);
			break;
		case 27:
			menus.handleInventoryKey(key);
			break;
		case 28:
			switch (key) {
			case -7:
				setScreen(returnScreen);
			}

			break;
		case 29:
			menus.handleItemActionKey(key);
			break;
		case 31:
		case 30:
			menus.handleStorageKey(key);
			break;
		case 32:
			// While the locked-map animation runs, every key is ignored. drawMapPicker clears the
			// flag after 25 ticks.
			if (actionPending) {
				return;
			}

			switch (key) {
			case -7:
				setScreen(SCREEN_CONFIRM_RETURN);
				break;
			case -6:
			case -5:
			case KEY_5:
				// A map opens only when findFirstActiveTask reaches that map's mapUnlockTasks
				// entry. Otherwise actionPending starts the "locked" animation.
				if (GameScene.quests.findFirstActiveTask() >= mapUnlockTasks[this.mapIndex]) {
					setScreen(SCREEN_LOADING);
					this.isGameStarted = true;
					this.isNewGame = true;
					GameScene.level = this.mapWorldIds[this.mapIndex];
				} else {
					actionPending = true;
				}
				break;
			case -4:
			case -2:
			case KEY_6:
			case KEY_8:
				// Right/down and left/up cycle through the eight maps, wrapping at both ends.
				if (this.mapIndex < mapUnlockTasks.length - 1) {
					this.mapIndex += 1;
				} else {
					this.mapIndex = 0;
				}
				break;
			case -3:
			case -1:
			case KEY_2:
			case KEY_4:
				if (this.mapIndex > 0) {
					this.mapIndex -= 1;
				} else {
					this.mapIndex = (mapUnlockTasks.length - 1);
				}
				break;
			}

			break;
		case 33:
			switch (key) {
			case KEY_SOFT_RIGHT:
				setScreen(SCREEN_LOADING_BAR);
				this.isSoundOn = false;
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_5:
				this.isSoundOn = true;
				setScreen(SCREEN_LOADING_BAR);
				break;
			}

			break;
		case 35:
			switch (key) {
			case -7:
				setScreen(SCREEN_WORLD_MENU);
				break;
			}

			break;
		case 36:
			switch (key) {
			case -7:
				setScreen(returnScreen);
				break;
			case -4:
			case -3:
			case KEY_4:
			case KEY_6:
				// animTick toggles between 0 and 1, flipping drawTaskPages between the task
				// description and the task summary.
				animTick ^= 1;
			}

			break;
		// Screen 37 moves menuIndex over the current map's stages. Confirming runs the same unlock
		// check as screen 32 and loads mapWorldIds[mapIndex]; the right soft key goes back to the
		// map picker.
		case 37:
			switch (key) {
			case -7:
				setScreen(SCREEN_MAP_PICK);
				break;
			case -6:
			case -5:
			case KEY_5:
				if (GameScene.quests.findFirstActiveTask() >= mapUnlockTasks[this.mapIndex]) {
					GameScene.level = this.mapWorldIds[this.mapIndex];
					setScreen(SCREEN_LOADING);
					this.isGameStarted = true;
				} else {
					actionPending = true;
				}
				break;
			case -2:
			case KEY_8:
				if (menuIndex < this.stageNames[this.mapIndex].length - 1) {
					menuIndex += 1;
				} else {
					menuIndex = 0;
				}
				break;
			case -1:
			case KEY_2:
				if (menuIndex > 0) {
					menuIndex -= 1;
				} else {
					menuIndex = this.stageNames[this.mapIndex].length - 1;
				}
				break;
			}

			break;
		case 39:
			menus.handleKeySettingsKey(key);
			break;
		// Any key ends the pause by restoring savedScreen directly, not through setScreen, so
		// images, animTick and returnScreen are kept as they were.
		case SCREEN_PAUSE:
			applySound();
			currentScreen = savedScreen;
			this.wasHidden = false;
			break;
		// Intro: the right soft key moves to the outro and confirm keys return to returnScreen; on
		// the outro only the right soft key acts, quitting the application.
		case SCREEN_INTRO:
			switch (key) {
			case -7:
				setScreen(SCREEN_OUTRO);
				break;
			case -6:
			case -5:
			case KEY_5:
				setScreen(returnScreen);
				break;
			}
			break;
		case SCREEN_OUTRO:
			switch (key) {
			case -7:
				GameMIDlet.quit();
				break;
			}
			break;
		}
	}

	/**
	 * Clears lastKey so the tutorial sees a key only while it is held, passes releases to the
	 * player on screens 7 and 43, and clears the key's bit in flagBits.
	 */
	public void keyReleased(int key) {
		this.lastKey = 0;
		if ((currentScreen == 7) || (currentScreen == 43)) {
			GameScene.player.onKeyReleased(key);
		}

		clearFlag(key);
	}

	public void drawIconAt(Graphics g, int x, int y, int width, int height) {
		Renderer.addRegionEntry(3, x, y, 0, 0, 177, 47, Graphics.TOP
				| Graphics.LEFT, (byte) 0, 100);
	}

	/**
	 * Sorts the queued slots, draws them in order, then empties the queue so the next frame starts
	 * fresh.
	 */
	private void flushDrawQueue(Graphics g) {
		sortDrawQueue();
		for (int i = 0; i < GameResources.queuedSlotCount; i++) {
			GameResources.drawObject(g, GameResources.queuedSlots[i]);
		}

		GameResources.queuedSlotCount = 0;
	}

	// insertion sort of the queued objects by their draw order
	private void sortDrawQueue() {
		int objectId = 0;

		for (int i = 1; i < GameResources.queuedSlotCount; i++) {
			objectId = GameResources.queuedSlots[i];
			// Slots shift only when one is out of order, and the strict comparison keeps slots
			// with equal draw order in queue order. Example: orders 5, 2, 5, 1 become 1, 2, 5, 5.
			if (GameResources.objDrawOrder[GameResources.queuedSlots[i]] < GameResources.objDrawOrder[GameResources.queuedSlots[(i - 1)]]) {
				int j = i - 1;
				do {
					GameResources.queuedSlots[(j + 1)] = GameResources.queuedSlots[j];
					j -= 1;
				} while ((j >= 0) && (GameResources.objDrawOrder[objectId] < GameResources.objDrawOrder[GameResources.queuedSlots[j]]));

				GameResources.queuedSlots[(j + 1)] = objectId;
			}
		}
	}

	public void showNotify() {
	}

	/**
	 * Called by the platform when the canvas is hidden: remembers the screen once and switches to
	 * the pause screen, which any key leaves.
	 */
	public void hideNotify() {
		if (!this.wasHidden) {
			this.savedScreen = currentScreen;
		}

		this.wasHidden = true;

		currentScreen = SCREEN_PAUSE;
	}

	/**
	 * Queues five nested rounded rectangles for a 176x220 panel, each one pixel inside the
	 * previous one, to form a layered border; the innermost fills the interior.
	 */
	public void drawFrame(int x, int y) {
		int width = 176;
		int height = 220;

		Renderer.addVisibleEntry((byte) 0, x, y, width, height, 2, 2, true
				, 20, 14483455, 1);
		Renderer.addVisibleEntry((byte) 0, x + 1, y + 1, width - 2, height - 2, 2, 2
				, true, 20, 1524315, 1);
		Renderer.addVisibleEntry((byte) 0, x + 2, y + 2, width - 4, height - 4, 4, 4
				, true, 20, 14483455, 1);
		Renderer.addVisibleEntry((byte) 0, x + 3, y + 3, width - 6, height - 6, 6, 6
				, true, 20, 0, 1);
		Renderer.addVisibleEntry((byte) 0, x + 4, y + 4, width - 8, height - 8, 8, 8
				, true, 20, 1060943, 1);
	}

	/**
	 * Queues a button as three nested rectangles; a selected button first gets a larger outline
	 * two pixels outside it.
	 */
	public static void drawButton(int x, int y, int width, int height
			, int priority, boolean selected) {
		if (selected) {
			Renderer.addCulledFlagEntry((byte) 1, x - 2, y - 2, width + 4, height + 4, true
					, 20, 0, priority);
			Renderer.addVisibleEntry((byte) 0, x - 1, y - 1, width + 2, height + 2, 4, 4
					, true, 20, 5765631, priority);
		}

		Renderer.addVisibleEntry((byte) 0, x, y, width, height, 4, 4, true
				, 20, 10820132, priority);
		Renderer.addVisibleEntry((byte) 0, x + 1, y + 1, width - 2, height - 2, 4, 4
				, true, 20, 16772191, priority);
		Renderer.addCulledFlagEntry((byte) 1, x + 2, y + 2, width - 4, height - 4, true
				, 20, 16744448, priority);
	}

	public static void drawLabeledButton(int x, int y, int width, int height
			, int priority, boolean selected, String labelText, int textColor) {
		Renderer.addVisibleEntry((byte) 0, x, y, width, height, 4, 4, true, 20, 6881280
				, priority);
		Renderer.addVisibleEntry((byte) 0, x + 1, y + 1, width - 2, height - 2, 4, 4
				, true, 20, 268402688, priority);

		Renderer.addCulledFlagEntry((byte) 1, x + 4, y + 4, width - 8, height - 8, true, 20
				, 16768375, priority);
		Renderer.addCulledFlagEntry((byte) 1, x + 5, y + 5, width - 10, height - 10, true
				, 20, 11648235, priority);

		// Shows labelText only when selected is true, otherwise a fixed placeholder label.
		if (selected) {
			Renderer.addNamedEntry((byte) 4, labelText, x + width / 2, y + 5
					, Graphics.HCENTER | Graphics.TOP, textColor, priority);
		} else {
			Renderer.addNamedEntry((byte) 4, "未装备", x + width / 2, y + 5
					, Graphics.HCENTER | Graphics.TOP, textColor, priority);
		}
	}

	public static void drawWrappedText(int x, int y, String text, int color) {
		Vector lines = wrapText(text, 8);
		for (int i = 0; i < lines.size(); i++) {
			Renderer.addNamedEntry((byte) 4, (String) lines.elementAt(i), x, y + i
					* 20, Graphics.TOP | Graphics.LEFT, color, 20);
		}
	}

	public void drawNumberSmallHelper(int x, int y, int number, int digitCount) {
	}

	// draws "leftValue/rightValue" with the separator glyph, right-aligned at x
	public static void drawNumberRight(int leftValue, int rightValue, int x, int y
			, int digitWidth, int height, int layer, int anchor) {
		// Example with digitWidth 6 and rightValue 50: the right digits occupy x - 13 to x, the
		// separator glyph from the sprite's eleventh cell goes at x - 19, and the left value ends
		// at x - 18.
		int digitCount = drawDigits((byte) 39, rightValue, x, y, digitWidth, 1
				, anchor, layer, height, 0);

		Renderer.addRegionEntry(39, (x - digitWidth * digitCount)
				- digitWidth - 1, y, digitWidth * 10, 0, digitWidth
				, height, anchor, (byte) 0, layer);

		drawDigits((byte) 39, leftValue, x - digitWidth * (digitCount + 1)
				, y, digitWidth, 1, anchor, layer, height, 0);
	}

	/**
	 * Puts the separator glyph at x, the left value right-aligned to end at x - 1 and the right
	 * value left-aligned from x + digitWidth + 1, all from row srcY of the given sprite.
	 */
	public static void drawNumberBox(byte spriteId, int leftValue
			, int rightValue, int x, int y, int digitWidth, int height
			, int layer, int anchor, int srcY) {
		Renderer.addRegionEntry(spriteId, x, y, digitWidth * 10, srcY
				, digitWidth, height, anchor, (byte) 0, layer);

		drawDigits(spriteId, leftValue, x - 1, y, digitWidth, 1
				, anchor, layer, height, srcY);

		drawNumberSmall(spriteId, rightValue, x + digitWidth + 1, y, digitWidth
				, 1, anchor, layer, height, srcY);
	}

	/**
	 * Draws the left value from x, then the separator and the right value, all from row 121 of
	 * sprite 4. With digitWidth 6 and a two-digit left value, the separator is at x + 14 and the
	 * right value starts at x + 21.
	 */
	public static void drawNumberCentered(int leftValue, int rightValue
			, int x, int y, int digitWidth, int height
			, int layer, int anchor) {
		int digitCount = drawNumberSmall((byte) 4, leftValue, x
				, y, digitWidth, 1, anchor, layer, height, 121);

		Renderer.addRegionEntry(4, x + digitWidth * digitCount + 2
				, y, digitWidth * 10, 121, digitWidth
				, height, anchor, (byte) 0, layer);

		drawNumberSmall((byte) 4, rightValue, x + digitWidth
				* (digitCount + 1) + 3, y, digitWidth, 1, anchor, layer
				, height, 121);
	}

	// draws the digits right to left, ending at destX; returns the digit count
	public static int drawDigits(byte spriteId, int number, int destX
			, int destY, int digitWidth, int spacing, int anchor, int layer
			, int height, int srcY) {
		// Example with digitWidth 6, spacing 1 and number 305: the digits are stored ones first as
		// 5, 0, 3 and drawn at destX - 6, destX - 13 and destX - 20, each cut from source x digit
		// * digitWidth. number must not be negative; zero draws a single digit.
		int digitCount = 0;
		int dtypeW = digitWidth;
		int[] digits = new int[10];
		do {
			digits[digitCount] = (number % 10);
			number /= 10;
			digitCount++;
		} while (number > 0);

		for (int i = digitCount - 1; i >= 0; i--) {
			Renderer.addRegionEntry(spriteId, destX - (digitCount - 1 - i) 
					* (dtypeW + spacing) - dtypeW, destY
					, digits[(digitCount - 1 - i)] * digitWidth, srcY
					, dtypeW, height, 20, (byte) 0, layer);
		}

		return digitCount;
	}

	/**
	 * Frames 0 to 5 are 13-pixel rows of sprite 13 at x 52; frames from 6 on are 11-pixel rows
	 * starting at y 78, so frame 7 is read from y 89.
	 */
	public void drawStatIcon(int dstX, int dstY, int frameIndex) {
		String[] propNames = { "等级", "攻击", "防御", "暴击", "身法", "破击", "气血", "内息"
				,
				"经验" };
		if (frameIndex < 6) {
			Renderer.addRegionEntry(13, dstX, dstY, 52, 13 * frameIndex, 32
					, 13, Graphics.TOP | Graphics.LEFT, (byte) 0, 20);
		} else {
			Renderer.addRegionEntry(13, dstX, dstY, 52, 78 + 11 * (frameIndex - 6)
					, 32, 11, Graphics.TOP | Graphics.LEFT, (byte) 0, 20);
		}
	}

	public void drawFrameAt(int x, int y) {
		drawFrame(x, y);
	}

	/**
	 * Opens the message box screen, which drawMessageBox times and then leaves for targetScreen.
	 */
	public static void showText(String[] lines, byte targetScreen) {
		textReturnScreen = targetScreen;
		textLines = lines;
		setScreen(SCREEN_MESSAGE_BOX);
	}

	public void drawMessageBox(int cx, int cy) {
		drawListMenu(cx, cy, 176, 25 * textLines.length + 1, textLines, 20);

		// The box stays for 11 frames: animTick counts from 1 to 11, and the switch happens once
		// it passes 10.
		animTick += 1;
		if (animTick > 10) {
			setScreen(textReturnScreen);
		}
	}

	/**
	 * Queues three fills sized from the item count (25 pixels per item plus one), each one pixel
	 * lower and two pixels shorter than the one before, then the items centred 25 pixels apart.
	 */
	public static void drawListMenu(int cx, int cy, int width, int height
			, String[] items, int priority) {
		int totalHeight = 25 * items.length;

		Renderer.addCulledFlagEntry((byte) 1, cx, cy, width, totalHeight + 1, true
				, 20, 6881280, priority);
		Renderer.addCulledFlagEntry((byte) 1, cx, cy + 1, width, totalHeight + 1 - 2, true
				, 20, 16739328, priority);
		Renderer.addCulledFlagEntry((byte) 1, cx, cy + 2, width, totalHeight + 1 - 4, true
				, 20, 10820132, priority);

		for (int i = 0; i < items.length; i++) {
			Renderer.addNamedEntry((byte) 4, items[i], cx + width / 2, cy + 3 + 25
					* i, Graphics.HCENTER | Graphics.TOP, 16711424, priority);
		}
	}

	public static final String intToString(int value) {
		return new Integer(value).toString();
	}

	/**
	 * Queues the task text for taskId 20 pixels apart inside the menu frame; lines containing
	 * either section marker get the second colour, all others the first.
	 */
	public void drawTaskList(int cx, int cy, int taskId) {
		menus.drawFrame(cx, cy);
		menus.drawTabIcon(cx, cy, 3);

		Vector taskLines = QuestManager.buildTaskDescription(taskId, 8);

		for (int i = 0; i < taskLines.size(); i++) {
			String taskText = (String) taskLines.elementAt(i);
			boolean highlight = taskText.indexOf("任务描述") == -1
					&& taskText.indexOf("任务完成情况") == -1;

			int textColor = highlight ? 16777215 : 16711680;

			int lineSpacing = 20;
			Renderer.addNamedEntry((byte) 4, taskText, cx + 18, cy + 47 + i
					* lineSpacing, Graphics.LEFT | Graphics.TOP
					, textColor, lineSpacing);
		}
	}

	public static void drawTitledBox(int x, int y, int width, int height
			, boolean selected, String title) {
		drawButton(x, y, width, height, 20, selected);

		int titleOffsetX = width / 2;
		int titleOffsetY = 3;
		Renderer.addNamedEntry((byte) 4, title, x + titleOffsetX, y
				+ titleOffsetY, Graphics.HCENTER | Graphics.TOP, 0, 20);
	}

	/**
	 * Page 1 (animTick 0) is the task description and page 2 the summary; keyPressed case 36 flips
	 * between them. The first line, and on the summary also the third, get the highlight colour.
	 */
	public void drawTaskPages(int x, int y, int taskId) {
		drawFrame(x, y);

		Vector taskLines = animTick == 0 ? QuestManager
				.buildTaskDescription(taskId, 8)
				: QuestManager.buildTaskSummary(taskId, 8);

		for (int i = 0; i < taskLines.size(); i++) {
			int color = 0;
			if ((i == 0) || ((i == 2) && (animTick == 1))) {
				color = 10944521;
			}

			drawWrappedText(x + 10, y + 15 + i * 22,
					(String) taskLines.elementAt(i), color);
		}

		int arrowX = x + 88 - 20;
		int arrowY = y + 200 - 4;
		// Both arrows switch between two 11-pixel frames of sprite 2 every two ticks.
		int arrowFrame = tickCount / 2;
		Renderer.addRegionEntry(2, arrowX, arrowY, 0, arrowFrame % 2 == 0 ? 11 : 0
				, 7, 11, Graphics.BOTTOM | Graphics.RIGHT, (byte) 0, 20);

		Renderer.addNamedEntry((byte) 4, (animTick + 1) + "/2", 88 + x, 199 
				+ y, Graphics.HCENTER | Graphics.BOTTOM, 0, 111);

		int rightArrowX = x + 88 + 20;
		int rightArrowY = y + 200 - 4;
		Renderer.addRegionEntry(2, rightArrowX, rightArrowY, 7
				, arrowFrame % 2 == 0 ? 11 : 0, 7, 11, Graphics.BOTTOM | Graphics.LEFT, (byte) 0, 20);
	}

	/**
	 * A selected item gets edge lines along its bottom and right and its label one pixel lower; in
	 * both states the label has a black copy one pixel below as a shadow.
	 */
	public void drawOptionItem(int x, int y, int width, int height
			, int layer, boolean selected, int iconPosX, int iconPosY
			, String label, int color) {
		if (selected) {
			Renderer.addVisibleEntry((byte) 0, x, y, width, height, 4, 4, false, 20
					, 6571331, layer);
			Renderer.addCulledFlagEntry((byte) 1, x + 2, y + 2, width - 4, height - 4, true
					, 20, 10057590, layer - 1);

			Renderer.addCulledEntry((byte) 3, x + 2, y + height - 2, x + width - 2
					, y + height - 2, 20, 8220026, layer);

			Renderer.addCulledEntry((byte) 3, x + width - 2, y + 2, x + width - 2, y
					+ height - 2, 20, 8220026, layer);
		} else {
			Renderer.addVisibleEntry((byte) 0, x, y, width, height, 4, 4, true, 20
					, 12032632, layer);
		}

		Renderer.addNamedEntry((byte) 4, label, iconPosX, selected ? iconPosY 
				+ 2 : iconPosY + 1, 20,
				0, layer + 1);
		Renderer.addNamedEntry((byte) 4, label, iconPosX, selected ? iconPosY 
				+ 1 : iconPosY, 20,
				color, layer + 1);
	}

	public void drawLabel(int layer, boolean selected, int cx, int cy
			, String label, int color) {
		Renderer.addNamedEntry((byte) 4, label, cx, selected ? cy + 1 : cy, 20
				, color, layer + 1);
	}

	/**
	 * Same shadow scheme as drawOptionItem, but centred horizontally on cx.
	 */
	public void drawShadowedLabel(int layer, boolean selected, int cx, int cy
			, String label, int color) {
		Renderer.addNamedEntry((byte) 4, label, cx, selected ? cy + 2 : cy + 1
				, Graphics.HCENTER | Graphics.TOP, 0, layer + 1);
		Renderer.addNamedEntry((byte) 4, label, cx, selected ? cy + 1 : cy
				, Graphics.HCENTER | Graphics.TOP, color, layer + 1);
	}

	public void drawNothing(int param1, int param2, int param3) {
	}

	// draws the digits left to right, starting at destX; returns the digit count
	public static int drawNumberSmall(byte spriteId, int number, int destX
			, int destY, int digitWidth, int spacing, int anchor, int layer
			, int height, int srcY) {
		// Digits are collected ones first and drawn from the most significant, left to right: 42
		// draws 4 at destX and 2 at destX + digitWidth + spacing.
		int digitCount = 0;
		int dtypeW = digitWidth;
		int tempNum = number;
		int[] digits = new int[10];

		do {
			digits[digitCount] = (tempNum % 10);
			tempNum /= 10;
			digitCount++;
		} while (tempNum > 0);

		for (int i = 0; i < digitCount; i++) {
			Renderer.addRegionEntry(spriteId, destX + i * (dtypeW + spacing), destY
					, digits[(digitCount - 1 - i)] * digitWidth, srcY, dtypeW
					, height, anchor, (byte) 0, layer);
		}

		return digitCount;
	}

	/**
	 * Resets progress for a new game: level from mapWorldIds[0], task and move tables, experience,
	 * menu counters, key bindings, an empty 40x15 inventory and 5x15 equipment table, and hero
	 * level 1. applyEquipmentBonuses runs last so it sees the cleared equipment.
	 */
	public void startNewGame() {
		System.out.println("in");

		GameScene.level = this.mapWorldIds[0];
		QuestManager.initTaskTable();
		MoveController.initTable();
		GameScene.player.initialized = true;

		this.showHelp = true;
		this.mapIndex = 0;
		GameScene.player.experience = 0;
		GameMenu.frameTick = 1;
		GameMenu.bonusOffsets = new int[]{0,0};
		GameMenu.keyBindings = new byte[] { 0, 1 };

		for (int i = 0; i < GameMenu.inventory.length; i++) {
			GameMenu.inventory = new byte[40][15];
		}

		for (int i = 0; i < GameMenu.equipped.length; i++) {
			GameMenu.equipped = new byte[5][15];
		}

		GameScene.player.heroLevel = 1;

		menus.applyEquipmentBonuses();
	}

	/**
	 * Screen 37 draws the same map picker as screen 32.
	 */
	public void drawExit(int cx, int cy) {
		drawMapPicker(cx, cy);
	}

	/**
	 * Draws the world map with a two-frame hero marker at the current map's position and, while
	 * actionPending is set, the locked-map animation.
	 */
	public void drawMapPicker(int cx, int cy) {
		TileMap.setCamera(0, 0);
		Renderer.addImageEntry(27, cx, cy, 20, (byte) 0, 10);

		byte[][] frame_crop = { { 0, 0, 19, 41 }, { 19, 0, 19, 41 } };
		Renderer.addArrayEntry(44, cx + this.heroPositions[this.mapIndex][0]
				, cy + this.heroPositions[this.mapIndex][1]
				, tickCount % 2 == 0 ? frame_crop[0] : frame_crop[1], 3
				, (byte) 0, 10);

		// The locked animation runs until animTick reaches 25; from the frame where animTick is 4,
		// drawLockedMap gets ticks 0 to 20.
		if (actionPending) {
			if (animTick > 3) {
				drawLockedMap(cx, cy, animTick - 4);
			}
			animTick += 1;
			if (animTick == 25) {
				actionPending = false;
				animTick = 0;
			}
		}

		drawSoftKeys("", "退出");
	}

	/**
	 * A one-pixel line spreads from the screen centre over ticks 0 to 4, opens into a bar up to 30
	 * pixels tall over ticks 5 to 7, and from tick 8 on the full bar carries the message. At tick
	 * 2 the line is 121 wide, starting 60 left of centre; at tick 6 the bar is 15 tall, starting 7
	 * above centre.
	 */
	public void drawLockedMap(int cx, int cy, int ticks) {
		int barHeight = 30;
		int centerX = 120;
		int centerY = 160;

		if (ticks <= 4) {
			Renderer.addCulledFlagEntry((byte) 1, cx + centerX - 240 * ticks / 8
					, cy + centerY, 1 + 240 * ticks / 4, 1, true, 20, 7208960
					, 100);
		} else if (ticks < 8) {
			Renderer.addCulledFlagEntry((byte) 1, cx, cy + centerY - (ticks - 4)
					* barHeight / 8, 240, (ticks - 4) * barHeight / 4, true, 20
					, 7208960, 100);
		} else {
			Renderer.addCulledFlagEntry((byte) 1, cx, cy + centerY - barHeight / 2, 240
					, barHeight, true, 20, 7208960, 100);

			Renderer.addNamedEntry((byte) 4, "本地图未开通", cx + centerX
					, cy + centerY - barHeight / 2 + 3, Graphics.HCENTER
					| Graphics.TOP, 16771679, 100);
		}
	}

	/**
	 * Startup loading, screen 34: the same bar as drawLoading, without scene loading. On frame 10
	 * it moves to the press-any-key screen, then builds the menu tables and dialog data.
	 */
	public void drawLoadingBar(Graphics g) {
		clearScreen(g, 0);

		int screenOffset = 60;
		Renderer.addImageEntry(24, TileMap.cameraX + 20, TileMap.cameraY + 160 + 20 
				+ screenOffset, Graphics.TOP | Graphics.LEFT, (byte) 0, 20);
		Renderer.addRegionEntry(25, TileMap.cameraX + 20, TileMap.cameraY + 160 + 20 
				+ screenOffset, 0, 0, animTick * 201 / 9, 72, Graphics.TOP
				| Graphics.LEFT, (byte) 0, 20);

		Renderer.addNamedEntry((byte) 4, "加载中", TileMap.cameraX + 120
				, TileMap.cameraY + 160 - 10, Graphics.HCENTER
				| Graphics.TOP, 16771679, 10);

		animTick += 1;
		switch (animTick) {
		case 5:
			GameResources.getImage(41);
			break;
		case 10:
			GameResources.clearImage(25);
			setScreen(SCREEN_PRESS_ANY_KEY);

			menus.initTables();
			loadDialog();
		}
	}

	/**
	 * Shows image 41 over the whole screen and adds the prompt from the tenth frame, the same
	 * count after which keyPressed accepts a key.
	 */
	public void drawPressAnyKey(Graphics g) {
		clearScreen(g, 0);

		Renderer.addImageEntry(41, 0, 0, Graphics.TOP | Graphics.LEFT, (byte) 0, 19);
		animTick += 1;
		if (animTick >= 10) {
			Renderer.addNamedEntry((byte) 4, "按任意键进入", 120, 310
					, Graphics.HCENTER | Graphics.BOTTOM, 16777215, 21);
		}
	}

	/**
	 * Returns sin(degrees) in 16.16 fixed point for any int angle: negatives are raised by 360
	 * until non-negative, then the table is mirrored by quadrant. Example: 210 returns
	 * -ANGLE_TABLE[30], about -32767, and -30 becomes 330 and returns the same.
	 */
	public static int sinLookup(int degrees) {
		while (degrees < 0) {
			degrees += 360;
		}

		degrees %= 360;

		if (degrees <= 90) {
			return ANGLE_TABLE[degrees];
		}
		if (degrees <= 180) {
			return ANGLE_TABLE[(180 - degrees)];
		}
		if (degrees <= 270) {
			return -ANGLE_TABLE[(degrees - 180)];
		}

		return -ANGLE_TABLE[(360 - degrees)];
	}

	/**
	 * Returns whole degrees measured from the +y direction toward +x: 0 for (y>0, x=0), 90 for
	 * (y=0, x>0), 180 for (y<0, x=0), and 270 when y is 0 and x is not positive. The angle's sine,
	 * x / r, is looked up in ANGLE_TABLE and then placed in the quadrant of (x, y).
	 */
	public static final int atan2Deg(int y, int x) {
		if (y == 0) {
			return x > 0 ? 90 : 270;
		}

		int squaredSum = y * y + x * x;
		int magnitude = isqrt(squaredSum);
		int opposStep = 65536;
		// Example (y 3, x 4): r = isqrt(25) = 5 and ratio = 4 * 65536 / 5 = 52428, which lies
		// between ANGLE_TABLE[53] and [54], so the result is 53. With y -3 the same ratio gives
		// 180 - 53 = 127.
		int ratio = x * opposStep / magnitude;
		int absRatio = Math.abs(ratio);

		atanAngle = findArcIndex(absRatio, 0);

		if ((y > 0) && (x >= 0)) {
			return atanAngle;
		}
		if ((y > 0) && (x < 0)) {
			return 360 - atanAngle;
		}
		if ((y < 0) && (x >= 0)) {
			return 180 - atanAngle;
		}

		return 180 + atanAngle;
	}

	// integer square root by Newton's method, with two decimal places of precision
	public static final int isqrt(int value) {
		// value * 10000 must fit in an int, so value may be at most 214748. For 25 the guesses run
		// 2500, 1300, 746, 540, 501, 500, 500, and 500 / 100 gives 5; for 2 the result is 1.
		if (value <= 0) {
			return 0;
		}

		int result = value * 10000;
		int guess = value * 100;
		int lastGuess;

		// The loop stops as soon as a guess no longer decreases, and the previous guess is then
		// the floor of the root. That needs a first guess at or above the root: value * 100 is,
		// as the root is 100 times the square root of value.
		do {
			lastGuess = guess;
			guess = (result / guess + guess) >> 1;
		} while (guess < lastGuess);

		return lastGuess / 100;
	}

	/**
	 * Recursive linear search for the index i with ANGLE_TABLE[i] <= ratio < ANGLE_TABLE[i + 1]. A
	 * ratio of 65536 or more matches no interval and falls through to 90, after up to 90 nested
	 * calls.
	 */
	public static int findArcIndex(int ratio, int startIdx) {
		if (startIdx + 1 > 90) {
			return 90;
		}

		if ((ratio >= ANGLE_TABLE[startIdx]) && (ratio < ANGLE_TABLE[(startIdx + 1)])) {
			return startIdx;
		}

		return findArcIndex(ratio, startIdx + 1);
	}

	/**
	 * Computes cos(d) as sin(d + 90): angles up to 270 are shifted forward, larger ones by -270 to
	 * stay below 360, so 0 gives sinLookup(90) = 65536 and 300 gives sinLookup(30). Adding 3600
	 * first keeps angles down to -3600 non-negative before the modulo.
	 */
	public static int cosLookup(int degrees) {
		degrees = (degrees + 3600) % 360;

		if (degrees <= 270) {
			return sinLookup(degrees + 90);
		}

		return sinLookup(degrees - 270);
	}

	/**
	 * Blinks, showing only on ticks where tickCount / 2 is odd. digit is a digit value, not a
	 * key code. Unlisted values fall back to frame 0.
	 */
	public void drawDirectionArrow(int cx, int cy, int digit) {
		if (tickCount / 2 % 2 == 0) {
			return;
		}

		byte[] numKeys = { 2
				, 4, 6, 8, 5,
				7, 9 };

		// The frame index is digit's position in numKeys, each frame 18 pixels wide: digit 8 uses
		// frame 3, read from x 54, drawn with anchor 36 (BOTTOM | LEFT).
		int arrowIndex = 0;
		for (int i = 0; i < numKeys.length; i++) {
			if (numKeys[i] == digit) {
				arrowIndex = i;
				break;
			}
		}

		Renderer.addRegionEntry(19, cx, cy, arrowIndex * 18, 0, 18, 18, 36
				, (byte) 0, 50);
	}

	/**
	 * Gives each navigation and digit key its own bit: arrows 1 to 8, the soft keys 16 and 32,
	 * fire 64, and the digit keys 0 to 9 from 128 up to 65536. Any other key gives 0, so setFlag
	 * and clearFlag leave flagBits unchanged and hasFlag returns false.
	 */
	public static int keyToBit(int keyCode) {
		switch (keyCode) {
		case -1:
			return 1;
		case -2:
			return 2;
		case -3:
			return 4;
		case -4:
			return 8;
		case -5:
			return 64;
		case -6:
			return 16;
		case -7:
			return 32;
		case 48:
			return 128;
		case 49:
			return 256;
		case 50:
			return 512;
		case 51:
			return 1024;
		case 52:
			return 2048;
		case 53:
			return 4096;
		case 54:
			return 8192;
		case 55:
			return 16384;
		case 56:
			return 32768;
		case 57:
			return 65536;
		}

		return 0;
	}

	public static boolean hasFlag(int keyCode) {
		return (flagBits & keyToBit(keyCode)) != 0;
	}

	public static void setFlag(int keyCode) {
		flagBits |= keyToBit(keyCode);
	}

	public static void clearFlag(int keyCode) {
		// XOR with 0xFFFFFFFF inverts the key's mask, so the AND clears only that bit.
		flagBits &= (keyToBit(keyCode) ^ 0xFFFFFFFF);
	}

	/**
	 * Blacks out everything around the rectangle (cx, cy, width, height) with four fills above,
	 * below, left and right of it, offset by the camera. With the camera at 0 and a 176x204 panel
	 * at (32, 50), the top fill is 50 high, the bottom fill starts at y 254 and is 66 high, and
	 * each side is 32 wide.
	 */
	public void drawFrameBorder(int cx, int cy, int width, int height) {
		Renderer.addCulledFlagEntry((byte) 1, TileMap.cameraX, TileMap.cameraY
				, 240, cy - TileMap.cameraY, true, 20, 0, 100);

		Renderer.addCulledFlagEntry((byte) 1, TileMap.cameraX, cy + height
				, 240, 320 - (cy - TileMap.cameraY + height)
				, true, 20, 0, 100);

		Renderer.addCulledFlagEntry((byte) 1, TileMap.cameraX, TileMap.cameraY, cx
				- TileMap.cameraX, 320, true, 20, 0, 100);

		Renderer.addCulledFlagEntry((byte) 1, cx + width, TileMap.cameraY, 240 
				- (cx - TileMap.cameraX + width)
				, 320, true, 20, 0, 100);
	}

	/**
	 * Walks the player through the controls one key at a time: each step shows an instruction and
	 * a blinking highlight on the keypad image, and advances when lastKey is that digit's
	 * character or its arrow or fire code.
	 */
	private void drawTutorial(boolean showingTutorial) {
		if (!showingTutorial) {
			return;
		}
		
		int cx = TileMap.cameraX + 120;
		int cy = TileMap.cameraY + 160;

		String[] steps = new String[1];
		int curStep = 0;
		
		int[] p1 = {70, 28, 9, 13};
		int[] p2 = {57, 0, 7, 13};
		int[] p3 = {57, 55, 9, 13};
		int[] p4 = {70, 42, 9, 13};
		int[] p5 = {57, 14, 10, 13};
		int[] p6 = {70, 0, 9, 13};
		int[] p7 = {70, 56, 9, 13};
		int[] p8 = {57, 28, 9, 13};
		int[] p9 = {70, 14, 9, 13};
		int[] p10 = {57, 69, 9, 13};
		int[] p11 = {57, 42, 12, 12};
		int[] p12 = {70, 70, 12, 12};
		
		// curStep holds the requested digit and is also the index into picFrame: step 0 asks for 6
		// and blinks picFrame[6].
		int[][] picFrame = {p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12};
		int offX = 0, offY = 0;
		
		switch (this.tutorialStep) {
		case 0:
			steps[0] = "按数字6键右移动";
			offX = 15;
			offY = -8;
			curStep = 6;
			if ((this.lastKey == '6') || (this.lastKey == -4)) {
				this.tutorialStep += 1;
			}
			break;
		case 1:
			steps[0] = "按数字4键左移动";
			offX = -26;
			offY = -8;
			curStep = 4;
			if ((this.lastKey == '4') || (this.lastKey == -3)) {
				this.tutorialStep += 1;
			}
			break;
		case 2:
			steps[0] = "按数字2键上移动";
			offX = -4;
			offY = -25;
			curStep = 2;
			if ((this.lastKey == '2') || (this.lastKey == -1)) {
				this.tutorialStep += 1;
			}
			break;
		case 3:
			steps[0] = "按数字8键下移动";
			offX = -4;
			offY = 9;
			curStep = 8;
			if ((this.lastKey == '8') || (this.lastKey == -2)) {
				this.tutorialStep += 1;
			}
			break;
		case 4:
			steps[0] = "按数字5键攻击";
			offX = -4;
			offY = -8;
			curStep = 5;
			if ((this.lastKey == '5') || (this.lastKey == -5)) {
				this.tutorialStep += 1;
			}
			break;
		case 5:
			steps[0] = "按数字7键释放技能1";
			offX = -25;
			offY = 9;
			curStep = 7;
			if (this.lastKey == '7') {
				this.tutorialStep += 1;
			}
			break;
		case 6:
			steps[0] = "按数字9键释放技能2";
			offX = 15;
			offY = 9;
			curStep = 9;
			if (this.lastKey == '9') {
				this.tutorialStep += 1;
			}
			break;
		case 7:
			// The last step moves the keypad image and highlight off-screen to -1000, and any key
			// ends the tutorial by clearing showHelp.
			steps[0] = "在屏幕最右边脱离战斗";
			cx = -1000;
			cy = -1000;
			offX = -1000;
			offY = -1000;
			curStep = 9;
			if (this.lastKey != 0) {
				this.showHelp = false;
			}
			break;
		}

		Renderer.addRegionEntry(1, cx, cy, 0, 0, 56, 90, 3, (byte) 0, 90000);
		
		// The highlight is queued only on even ticks, so it blinks.
		if (tickCount % 2 == 0) {
			Renderer.addIntArrayEntry(1, cx + offX, cy + offY
					, picFrame[curStep], 20, (byte) 0, 90000);
		}

		drawListMenu(TileMap.cameraX, TileMap.cameraY + 50, SCREEN_WIDTH, 26
				, steps, 20000);
	}

	/**
	 * Covers the view with a black fill at layer 0, draws the tutorial while showHelp is set, and
	 * lays the tiled strip of sprite 58 by level (the dx argument): at ny for levels 7, 8 and 31,
	 * at ny + 153 for the other listed levels, and not at all for levels not listed.
	 */
	public void drawGameScene(int nx, int ny, int dx, int dy, int level
			, int render) {
		Renderer.addCulledFlagEntry((byte) 1, TileMap.cameraX, TileMap.cameraY
				, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0, 0);
		
		drawTutorial(this.showHelp);

		switch (dx) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			TileMap.drawTiledStrip((byte) 58, ny + 153, 0, 0, true);
			break;
		case 7:
		case 31:
			TileMap.drawTiledStrip((byte) 58, ny, 0, 0, true);
			break;
		case 8:
			TileMap.drawTiledStrip((byte) 58, ny, 0, 0, true);
			break;
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
			TileMap.drawTiledStrip((byte) 58, ny + 153, 0, 0, true);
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
			TileMap.drawTiledStrip((byte) 58, ny + 153, 0, 0, true);
			break;
		}
	}
}
