/*
 * Runs a linear quest chain whose progress lives in the static short table taskData, one row per
 * entry in taskTexts. Column 0 of a row holds a status from 0 to 4, and column 1 holds a type that
 * decides how progress is counted. updateTasks is called repeatedly to queue markers and finish
 * tasks whose conditions hold, while advanceProgress is fed game events that raise the count in
 * column 12. Finishing a task sets it to 4, and activateTask opens the row named in its column 23.
 * The table and the scene reference are static, so initTaskTable and the constructor must run
 * before anything reads them.
 */
import java.util.Vector;

public class QuestManager {
	/**
	 * Set by the constructor and read by the static helpers too, so the most recently built
	 * QuestManager decides which scene every method queries.
	 */
	public static GameScene game;
	/**
	 * Column 0 uses only 0 to 4: 0 is skipped by updateTasks, 1 can be accepted by
	 * checkTaskTrigger, 2 is accepted and counting, 3 is ready to hand in, and 4 is finished. The
	 * higher constants appear in initTaskTable only for their numeric value.
	 */
	public static final byte STATE_NONE = 0;
	public static final byte STATE_1 = 1;
	public static final byte STATE_2 = 2;
	public static final byte STATE_3 = 3;
	public static final byte STATE_4 = 4;
	public static final byte STATE_5 = 5;
	public static final byte STATE_6 = 6;
	public static final byte STATE_7 = 7;
	public static final byte STATE_8 = 8;
	public static final byte STATE_9 = 9;
	public static final byte STATE_10 = 10;
	public static final byte STATE_11 = 11;
	public static final byte STATE_12 = 12;
	public static final byte STATE_13 = 13;
	public static final byte STATE_14 = 14;
	public static final byte STATE_15 = 15;
	public static final byte STATE_16 = 16;
	public static final byte STATE_17 = 17;
	public static final byte STATE_18 = 18;
	public static final byte STATE_19 = 19;
	public static final byte STATE_20 = 20;
	public static final byte STATE_21 = 21;
	public static final byte STATE_22 = 22;
	public static final byte STATE_23 = 23;
	public static final byte STATE_24 = 24;
	public static final byte STATE_25 = 25;
	public static final byte STATE_26 = 26;
	/**
	 * Integer row indices of tasks at status 2 or 3; replaced rather than cleared, so a reference
	 * taken earlier keeps its old contents.
	 */
	Vector visibleTasks = new Vector();
	byte[] taskFlags = new byte[20];
	public static final byte SLOT_LIMIT = 47;
	public static final byte ACTION_NONE = 0;
	public static final byte ACTION_1 = 1;
	public static final byte ACTION_2 = 2;
	public static final byte ACTION_3 = 3;
	public static final byte ACTION_4 = 4;
	public static final byte ACTION_5 = 5;
	/**
	 * Column 1 type: 1 counts matching events, 2 drops a pickup for each matching event on the
	 * task's level, and 4 counts and finishes without a hand-in. Types 0 and 5 are moved straight
	 * to status 3 when activateTask opens them.
	 */
	public static final byte TYPE_0 = 0;
	public static final byte TYPE_1 = 1;
	public static final byte TYPE_2 = 2;
	public static final byte TYPE_3 = 3;
	public static final byte TYPE_4 = 4;
	/**
	 * Dot counter shared by every marker, cycling 0, 1, 2 and advancing once per marker drawn, so
	 * two markers on screen step it twice per update.
	 */
	byte flashFrame = 0;
	/**
	 * Row most recently passed to checkTaskTrigger that was not already finished.
	 */
	int currentTask;
	static short[][] taskData;
	public static final String[][] taskTexts = { { "回归", "先回城主府看看", "经验100" },
			{ "世事难料", "去找阿洛斯询问城里状况", "经验100" }, { "询问居民1", "向旅店老板打听下，说不定会有所收获。", "经验100" },
			{ "询问居民2", "向装备店老板打听下，说不定会有所收获。", "经验100" }, { "询问居民3", "向药店老板打听下，说不定会有所收获。", "经验100" },
			{ "询问居民4", "向附魔商人打听下，说不定会有所收获。", "经验100" }, { "询问居民5", "向技能商人打听下，说不定会有所收获。", "经验100" },
			{ "阿洛斯的请求", "城卫阿洛斯有事需要帮助", "经验100" }, { "消灭魔兽", "在荒野之地有恐怖的魔兽,前去消灭", "经验100" },
			 { "可怜的老板", "装备店发生了一些怪事,去看看", "经验100" }, { "叛军猖狂", "向阿洛斯询问情况", "经验100" },
			{ "黎明前的黄昏", "去神圣礼拜堂消灭黎明士兵", "经验100" }, { "药店的货物", "药店老板有事情需要帮助", "经验100" },
			{ "达里安的怒火", "去荒野之地消灭暴乱的黎明士兵", "经验100" }, { "阿洛斯的任务", "阿洛斯有急事找你", "经验100" },
			{ "阿瑞斯的任务", "阿瑞斯有事情需要处理。", "经验100" }, { "为父报仇", "前去神圣礼拜堂消灭狂暴的黎明士兵", "经验100" },
			{ "龙骨危机", "前去龙之墓穴寻找侦察兵", "经验100" }, { "汇报", "回灰烬要塞给阿瑞斯汇报消息", "经验100" },
			{ "阿瑞斯的怒火", "前去龙之墓穴消灭亡灵骷髅", "经验100" }, { "探望", "去勇气要塞探望提里奥弗丁", "经验100" },
			{ "寻找真相", "去狂风峭壁寻找雷诺了解真相", "经验100" }, { "父亲", "去狂风之巅寻找父亲", "经验100" },
			{ "疗伤", "去萨战神要塞消灭邪恶法师", "经验100" } };
	public static byte pendingFlag;
	public static short[][] spareTable = new short[5][47];
	public static int counter;

	public void refreshVisibleTasks() {
		visibleTasks = new Vector();
		for (int i = 0; i < taskData.length; i++) {
			if (taskData[i][0] == STATE_2 || taskData[i][0] == STATE_3) {
				visibleTasks.addElement(new Integer(i));
			}
		}

	}

	public QuestManager(GameScene gameScene) {
		QuestManager.game = gameScene;
	}

	/**
	 * Returns true only when a trigger the player overlaps carries the given eventId. The test box
	 * reaches one pixel past each side of the trigger and covers a 15-pixel band from posY + 5;
	 * for example, a trigger at posX 40 with width 20 is tested from x 39 and is 22 wide.
	 */
	public static boolean isPlayerNear(int triggerEventId) {
		if (game.triggerSpawns == null) {
			return false;
		}
		// triggers is indexed by triggerSpawns' length, so it must hold at least that many entries.
		for (int i = 0; i < game.triggerSpawns.length; i++) {
			if (GameResources.collidesRect(GameScene.player,
					game.triggers[i].posX - 1,
					game.triggers[i].posY + 5,
					game.triggers[i].width + 2, 15)) {
				if (triggerEventId == game.triggers[i].eventId) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Marks only the first trigger with the eventId; returns false without touching flashFrame
	 * when no trigger matches or the scene has no spawns.
	 */
	public boolean drawTaskMarker(int triggerEventId) {
		if (game.triggerSpawns == null) {
			return false;
		}
		for (int i = 0; i < game.triggerSpawns.length; i++) {
			if (triggerEventId == game.triggers[i].eventId) {
				// marker icon followed by up to three animated dots
				Renderer.addRegionEntry(55, game.triggers[i].offsetX,
						game.triggers[i].offsetY, 0, 0, 14, 14, 40, (byte) 0,
						game.triggers[i].posY + 1);
				// The first dot is always queued 11 pixels left of and 7 above the icon offset.
				// The second and third dots sit 3 pixels apart each and appear once flashFrame
				// reaches 1 and 2, giving one, two, then three dots.
				Renderer.addRegionEntry(55, game.triggers[i].offsetX - 11,
						game.triggers[i].offsetY - 7, 15, 0, 2, 2, 36,
						(byte) 0, game.triggers[i].posY + 2);
				if (flashFrame >= 1)
					Renderer.addRegionEntry(55, game.triggers[i].offsetX - 8,
							game.triggers[i].offsetY - 7, 15, 0, 2, 2, 36,
							(byte) 0, game.triggers[i].posY + 2);
				if (flashFrame >= 2)
					Renderer.addRegionEntry(55, game.triggers[i].offsetX - 5,
							game.triggers[i].offsetY - 7, 15, 0, 2, 2, 36,
							(byte) 0, game.triggers[i].posY + 2);
				flashFrame++;
				if (flashFrame > 2)
					flashFrame = 0;
				return true;

			}
		}
		return false;
	}

	/**
	 * Finished tasks are ignored. The step flag in column 25 moves from 1 to 2 with a floating
	 * notice on the game world screen, and this happens before the status-1 test, so it also runs
	 * for tasks already accepted.
	 */
	public void checkTaskTrigger(int taskId) {
		if (QuestManager.taskData[taskId][0] == STATE_4) {
			return;
		}
		currentTask = taskId;
		if (taskData[taskId][25] == 1 && GameCanvas.currentScreen == GameCanvas.SCREEN_GAME_WORLD) {
			GameScene.addFloatingText(0, 0, (byte) 4, 0, taskId, 3);
			taskData[taskId][25] = 2;
		}
		
		if (QuestManager.taskData[taskId][0] != STATE_1) {
			return;
		}
		// Acceptance needs screen 10, the level in column 2, contact with the trigger in column 3
		// and a column 25 of 0. It then starts the event in column 4 and sets column 25 to 1, so
		// the notice above fires on the next pass.
		if (GameCanvas.currentScreen == 10
				&& GameScene.level == taskData[taskId][2]
				&& isPlayerNear(QuestManager.taskData[taskId][3])
				&& QuestManager.taskData[taskId][25] == 0) {
			setStatus(taskId, (short) 2);
			game.startEvent(QuestManager.taskData[taskId][4]);
			taskData[taskId][25] = 1;
		}
	}

	public void setupTask(int i, int i1, int i2, int i3, int i4, int i5,
			int i6, int i7, int i8, int i9, int i10, int i11, int i12, int i13,
			int i14, int i15, int i16, int i17, int i18, int i19, int i20,
			int i21, int i22, int i23, int i24, int i25, int i26) {

		setupTask(3, 0, 0, 1, 0, 0, 0, 0, 1, 7, 0, 0, 0, 0, 0, 0, 13, 0, 100,
				0, 0, 0, 0, 1, 0, 0, 17);

	}

	/**
	 * Each row has 27 columns: 0 status, 1 type, 2 and 3 acceptance level and trigger, 4
	 * acceptance event, 8 and 9 hand-in trigger and level, 10 completion event, 11 target, 12
	 * count, 13 and 14 pickup arguments, 16 counted event id, 18 experience, 19 amount added to
	 * timeLeft, 20 and 21 item id and quantity, 23 next row, 25 step flag, 26 event replayed at
	 * the hand-in trigger.
	 */
	public static void initTaskTable() {
		// Named constants stand only for their numbers. Row 0 starts at STATE_3, so the first task
		// is already waiting to be handed in, and each row's column 23 names the following row
		// until the last one, which holds -1.
		taskData = new short[][] {
				{ STATE_3, TYPE_0, 0, 11, 0, 0, 0, 0, 11, 7, 1, 0, 0, 0, 0, 0,
						STATE_13, 0, 100, 0, 0, 0, 0, 1, 0, 0, 0 },
				{ TYPE_0, TYPE_0, 0, 5, 0, 0, 0, 0, 5, 7, 2, 0, 0, 0, 0, 0,
						STATE_13, 0, 100, 0, 0, 0, 0, TYPE_2, 0, 0, 0 },
				{ TYPE_0, TYPE_0, 0, 0, 0, 0, 0, 0, 0, 7, 3, 0, 0, 0, 0, 0,
						STATE_13, 0, 100, 0, 0, 0, 0, TYPE_3, 0, 0, 0 },
				{ TYPE_0, TYPE_0, 0, TYPE_2, 0, 0, 0, 0, TYPE_2, 7, 4, 0, 0, 0,
						0, 0, STATE_13, 0, 100, 0, 0, 0, 0, TYPE_4, 0, 0, 0 },
				{ TYPE_0, TYPE_0, 0, TYPE_1, 0, 0, 0, 0, TYPE_1, 7, 5, 0, 0, 0,
						0, 0, STATE_13, 0, 100, 0, 0, 0, 0, 5, 0, 0, 0 },
				{ TYPE_0, TYPE_0, 0, STATE_4, 0, 0, 0, 0, STATE_4, 7, 6, 0, 0,
						0, 0, 0, STATE_13, 0, 100, 0, 0, 0, 0, 6, 0, 0, 0 },
				{ TYPE_0, TYPE_0, 0, STATE_3, 0, 0, 0, 0, STATE_3, 7, 7, 0, 0,
						0, 0, 0, STATE_13, 0, 100, 0, 0, 0, 0, STATE_7, 0, 0,
						0 },
				{ TYPE_0, TYPE_0, 0, 5, 0, 0, 0, 0, 5, 7, 8, 0, 0, 0, 0, 0,
						STATE_13, 0, 100, 0, 0, 0, 0, STATE_8, 0, 0, 0 },
				{ TYPE_0, TYPE_1, 0, 5, 0, 0, 0, 0, 5, 7, 10, 10, 0, 0, 0, 0,
						STATE_13, 0, 100, 0, 0, 0, 0, 9, 0, 0, 9 },
				{ TYPE_0, TYPE_0, 0, TYPE_2, 0, 0, 0, 0, TYPE_2, 7, 11, 0, 0, 0,
						0, 0, STATE_13, 0, 100, 0, 0, 0, 0, 10, 0, 0, 9 },
				{ TYPE_0, TYPE_0, 0, 5, 0, 0, 0, 0, 5, 7, 12, 0, 0, 0, 0, 0,
						STATE_13, 0, 100, 0, 0, 0, 0, STATE_11, 0, 0, 0 },
				{ TYPE_0, TYPE_1, 0, TYPE_2, 0, 0, 0, 0, TYPE_2, 7, 14, 10, 0,
						0, 0, 0, STATE_11, 0, 100, 0, 19, 0, 0,
						STATE_12, 0, 0, 13 },
				{ TYPE_0, TYPE_0, 0, TYPE_1, 0, 0, 0, 0, TYPE_1, 7, 15, 0, 0,
						0, 0, 0, STATE_13, 0, 100, 0, 0, 0, 0, 13, 0, 0, 0 },
				{ TYPE_0, TYPE_1, 0, TYPE_1, 0, 0, 0, 0, TYPE_1, 7, 17, 30, 0,
						0, 0, 0, STATE_11, 0, 100, 0, 0, 0, 0, 14, 0, 0,
						16 },
				{ TYPE_0, TYPE_0, 0, 5, 0, 0, 0, 0, 5, 7, 18, 0, 0, 0, 0, 0,
						STATE_13, 0, 100, 0, 0, 0, 0, 15, 0, 0, 16 },
				{ TYPE_0, TYPE_0, 0, 11, 0, 0, 0, 0, 11, 7, 19, 0, 0, 0, 0, 0,
						STATE_13, 0, 100, 0, 0, 0, 0, STATE_16, 0, 0, 16 },
				{ TYPE_0, TYPE_1, 0, 11, 0, 0, 0, 0, 11, 7, 21, 15, 0, 0, 0, 0,
						STATE_11, 0, 100, 0, 0, 0, 0, 17, 0, 0, 20 },
				{ TYPE_0, TYPE_0, 0, 10, 0, 0, 0, 0, 10, 15, 22, 15, 0, 0, 0, 0,
						STATE_11, 0, 100, 0, 0, 0, 0, STATE_18, 0, 0,
						20 },
				{ TYPE_0, TYPE_0, 0, 11, 0, 0, 0, 0, 11, 7, 24, 15, 0, 0, 0, 0,
						STATE_11, 0, 100, 0, 0, 0, 0, STATE_19, 0, 0, 20 },
				{ TYPE_0, TYPE_1, 0, 11, 0, 0, 0, 0, 11, 7, 26, 45, 0, 0, 0, 0,
						STATE_3, 0, 100, 0, 0, 0, 0, 20, 0, 0, 25 },
				{ TYPE_0, TYPE_0, 0, 8, 0, 0, 0, 0, 8, 31, 27, 45, 0, 0, 0, 0,
						STATE_3, 0, 100, 0, 0, 0, 0, 21, 0, 0, 25 },
				{ TYPE_0, TYPE_0, 0, 6, 0, 0, 0, 0, 6, 4, 29, 45, 0, 0, 0, 0,
						STATE_3, 0, 100, 0, 0, 0, 0, STATE_22, 0, 0, 25 },
				{ TYPE_0, TYPE_0, 0, 13, 0, 0, 0, 0, 13, 6, 31, 45, 0, 0, 0, 0,
						STATE_3, 0, 100, 0, 0, 0, 0, 23, 0, 0, 25 },
				{ TYPE_0, TYPE_1, 0, 13, 0, 0, 0, 0, 13, 6, 33, 30, 0, 0, 0, 0,
						TYPE_2, 0, 100, 0, 0, 0, 0, -1, 0, 0, 32 } };
	}

	/**
	 * For each open task this queues the hand-in marker and steps the flag in column 25. A flag of
	 * 4 becomes 5 on the game world screen. A flag of 2 replays the column 26 event when the
	 * player touches the hand-in trigger on its level, then becomes 3. A flag of 3 drops back to 2
	 * on the game world screen, so the event can replay on a later visit.
	 */
	public void updateTasks() {
		for (int i = 0; i < taskData.length; i++) {
			if (taskData[i][0] == 0 || taskData[i][0] == 4) {
				continue;
			}
			drawTaskMarker(taskData[i][8]);
			if (taskData[i][25] == 4 && GameCanvas.currentScreen == GameCanvas.SCREEN_GAME_WORLD) {
				taskData[i][25] = 5;
			}
			if (GameCanvas.currentScreen == 10
					&& GameScene.level == taskData[i][9]
					&& isPlayerNear(taskData[i][8])
					&& taskData[i][25] == 2) {
				game.startEvent(taskData[i][26]);
				taskData[i][25] = 3;
			}
			if (GameCanvas.currentScreen == GameCanvas.SCREEN_GAME_WORLD && taskData[i][25] == 3) {
				taskData[i][25] = 2;
			}
			// Only status 3 tasks reach the completion check below.
			if (QuestManager.taskData[i][0] != STATE_3
					|| QuestManager.taskData[i][0] == STATE_4) {
				continue;
			}
			// Types 1 and 2 need the count met plus the hand-in trigger on the level in column 9.
			// Type 0 needs only the trigger, on any level. Type 5 finishes once the game world
			// screen shows the column 9 level. Each branch sets status 4, starts the column 10
			// event and opens the column 23 row. For example, row 0 (type 0, trigger 11) finishes
			// on touching trigger 11, starts event 1 and opens row 1.
			switch (QuestManager.taskData[i][1]) {
			case 2:
			case 1: {
				if (taskData[i][12] >= taskData[i][11]
						&& GameCanvas.currentScreen == 10) {
					if(GameScene.level == taskData[i][9]
						&& isPlayerNear(taskData[i][8])) {
					setStatus(i, (short) 4);
					game.startEvent(QuestManager.taskData[i][10]);
					GameScene.addFloatingText(0, 0, STATE_12, 0, i, 0);
					taskData[i][25] = STATE_4;
					activateTask(i, taskData[i][23]);
					}
				}
				break;
			}
			case 0: {
				if (GameCanvas.currentScreen == 10
						&& isPlayerNear(taskData[i][8])) {
					setStatus(i, (short) 4);
					game.startEvent(QuestManager.taskData[i][10]);
					GameScene.addFloatingText(0, 0, STATE_12, 0, i, 0);
					taskData[i][25] = STATE_4;
					activateTask(i, QuestManager.taskData[i][23]);
				}
				break;
			}
			case 5: {
				if (GameCanvas.currentScreen == GameCanvas.SCREEN_GAME_WORLD
						&& GameScene.level == QuestManager.taskData[i][9]) {
					setStatus(i, (short) 4);
					game.startEvent(QuestManager.taskData[i][10]);
					taskData[i][25] = STATE_4;
					activateTask(i, QuestManager.taskData[i][23]);
				}
				break;
			}
			}
		}
		return;
	}

	/**
	 * Returns display lines: the heading, then one line for each non-zero reward in columns 18, 19
	 * and 20. With grant false nothing is changed. Row 0, with 100 experience and nothing else,
	 * gives two lines.
	 */
	public Vector buildRewards(int taskId, boolean grant) {
		Vector vector = new Vector();
		vector.addElement("任务完成");
		if (taskData[taskId][18] != 0) {
			if (grant) {
				GameScene.player.experience += taskData[taskId][18];
				// A blank actor gives no EXP of its own, so grantExperience only checks the level-up.
				Player player = new Player(game);
				player.grantExperience(GameScene.player);
			}
			vector.addElement(new StringBuffer().append("得到经验").append(
					taskData[taskId][18]).toString());
		}
		if (taskData[taskId][19] != 0) {
			if (grant) {
				// Column 19 is added to the scene's timeLeft.
				game.timeLeft += taskData[taskId][19];
			}
			vector.addElement(new StringBuffer().append("得到金钱").append(
					taskData[taskId][19]).toString());
		}
		if (taskData[taskId][20] != 0) {
			// A full bag has no row for the item.
			if (grant && GameMenu.countItems(GameMenu.inventory) < GameMenu.inventory.length) {
				// The stack goes into the row whose index equals the current item count. The item
				// line is still listed when the bag is full and nothing was added.
				GameMenu.addStack(GameMenu
						.countItems(GameMenu.inventory), GameMenu.inventory,
						(byte) taskData[taskId][20],
						(byte) taskData[taskId][21]);
			}
			vector.addElement(new StringBuffer().append("得到物品").append(
					GameMenu.itemNames[taskData[taskId][20]]).toString());
		}
		return vector;
	}

	/**
	 * Only accepted (status 2) tasks are examined, and eventId is matched against column 16; x and
	 * y are used only by type 2 to place the pickup. Type 4 has no cap and finishes outright,
	 * chaining just as updateTasks does. For example, row 8 (type 1, target 10, event 13) reaches
	 * status 3 on the tenth call with eventId 13.
	 */
	public void advanceProgress(int eventId, int x, int y) {
		for (int i = 0; i < taskData.length; i++) {
			if (taskData[i][0] == STATE_2) {
				switch (taskData[i][1]) {
				case STATE_1:
					if (taskData[i][12] < taskData[i][11]) {
						if (taskData[i][16] == eventId) {
							taskData[i][12]++;
						}
					}
					// Checked even when nothing was counted, so a target of 0 moves the task to
					// status 3 on the first event of any id.
					if (taskData[i][12] >= taskData[i][11]) {
						GameScene.addFloatingText(0, 0, (byte) 4, 0, 0,
								STATE_4);

						setStatus(i, (short) 3);
					}
					break;
				case STATE_2:
					if (taskData[i][12] < taskData[i][11]) {
						if (GameScene.level == taskData[i][9] && taskData[i][16] == eventId) {
							game.addPickup(x, y, (byte) taskData[i][13],
									(byte) taskData[i][14]);
							taskData[i][12]++;
						}
					}
					if (taskData[i][12] >= taskData[i][11]) {
						setStatus(i, (short) 3);

					}
					break;
				case STATE_4:

					if (GameScene.level == taskData[i][9] && taskData[i][16] == eventId) {
						taskData[i][12]++;
					}
					if (taskData[i][12] >= taskData[i][11]) {
						setStatus(i, (short) STATE_4);
						taskData[i][25] = STATE_4;
						activateTask(i, taskData[i][23]);
					}
					break;
				}
			}
		}
		return;
	}

	/**
	 * Does nothing when nextTaskId is -1. The next task's step flag becomes 2 when the finished
	 * task was type 4 and 1 otherwise; a flag of 1 makes checkTaskTrigger show the notice first.
	 * Types 0 and 5 go straight to status 3 because they have no count to fill.
	 */
	public void activateTask(int taskId, int nextTaskId) {
		if (nextTaskId != -1) {
			setStatus(nextTaskId, (short) 2);
			if (taskData[taskId][1] == STATE_4) {
				taskData[nextTaskId][25] = 2;
			} else {
				taskData[nextTaskId][25] = 1;
			}
				if (taskData[nextTaskId][1] == 0 || taskData[nextTaskId][1] == 5) {
				QuestManager.taskData[nextTaskId][0] = 3;
			}
		}
	}

	/**
	 * Writes column 0 only; step flags and counts are left to the callers.
	 */
	public void setStatus(int taskId, short status) {
		QuestManager.taskData[taskId][0] = status;
	}

	/**
	 * Splits the description into chunks of at most width characters; for example, 10 characters
	 * at width 4 give 4, 4 and 2. Width must be at least 1, since a zero-length chunk never
	 * shortens the text. The progress line shows count/target for types 1 and 2 and a fixed label
	 * otherwise.
	 */
	public static Vector buildTaskDescription(int taskId, int width) {
		Vector vector = new Vector();
		String remaining = taskTexts[taskId][1];
		vector.addElement("任务描述:");
		for (; !remaining.equals("");) {
			if (remaining.length() > width) {
				vector.addElement(remaining.substring(0, width));
				remaining = remaining.substring(width);
				continue;
			}
			vector.addElement(remaining);
			remaining = "";
		}
		vector.addElement("任务完成情况:");
		String progress = "未完成";
		if (taskData[taskId][1] == 1) {
			progress = new StringBuffer().append("已消灭: ").append(
					taskData[taskId][12]).append("/").append(
					taskData[taskId][11]).toString();
		} else if (taskData[taskId][1] == TYPE_2) {
			progress = new StringBuffer().append("已获得: ").append(
					taskData[taskId][12]).append("/").append(
					taskData[taskId][11]).toString();
		}
		vector.addElement(progress);
		return vector;
	}

	/**
	 * Uses the same layout as buildTaskDescription, but wraps the reward text from column 2 of
	 * taskTexts.
	 */
	public static Vector buildTaskSummary(int taskId, int width) {
		Vector vector = new Vector();
		int lineCount = 0;
		String reward = taskTexts[taskId][2];
		vector.addElement("任务奖励:");
		for (; !reward.equals("");) {
			if (reward.length() > width) {
				vector.addElement(reward.substring(0, width));
				reward = reward.substring(width);
				continue;
			}
			vector.addElement(reward);
			reward = "";
		}
		vector.addElement("任务完成情况:");
		String progress = "未完成" + lineCount + "   " + taskData[taskId][0] + "    ";
		if (taskData[taskId][1] == 1) {
			progress = new StringBuffer().append("已消灭: ").append(
					taskData[taskId][12]).append("/").append(
					taskData[taskId][11]).toString();
		} else if (taskData[taskId][1] == TYPE_2) {
			progress = new StringBuffer().append("已获得: ").append(
					taskData[taskId][12]).append("/").append(
					taskData[taskId][11]).toString();
		}
		vector.addElement(progress);
		return vector;
	}

	/**
	 * Returns the first row whose status is not 4, which may still be a task at status 0.
	 */
	public int findFirstActiveTask() {
		// If every task is done this returns the last task, so no map locks again.
		int result = taskData.length - 1;
		for (int i = 0; i < taskData.length; i++) {
			if (taskData[i][0] != STATE_4) {
				result = i;
				break;
			}
		}
		return result;
	}
}
