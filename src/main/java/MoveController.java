/**
 * Plays a short scripted walk from a fixed table of steps. Each moveToward call turns the player
 * toward a target point. When the player touches a trigger carrying the event id named by the
 * current row, that row's pose is applied, an event may be started, and the row index advances.
 * All state is static (the game reference, table, running flag and row index), so every instance
 * shares one script. initTable builds the table and resets the flag and row, and must have run
 * before moveToward is called with running set.
 */
public class MoveController {
    public static final byte MODE_END = 6;
    public static final byte MODE_EVENT = 5;
    public static final byte MODE_HOLD = 0;
    public static final byte MODE_JUMP = 4;
    public static final byte MODE_RUN = 8;
    public static final byte MODE_SPAWN = 7;
    public static final byte MODE_STOP = 9;
    public static final byte MODE_TURN = 2;
    public static final byte MODE_WAIT = 3;
    public static final byte MODE_WALK = 1;
    public static GameScene game;
    /**
     * In each row, column 2 is the action passed to setState, 3 the trigger event id to wait for,
     * 5 the event to start (-1 for none), 6 the direction, 7 a facing flag (1 means right), and 8
     * the next row (-1 ends the script). For example, row 0 waits for event 11, starts event 2 and
     * moves on to row 1.
     */
    static int[][] stepTable;
    static boolean running = false;
    static int step = 0;

    /**
     * This overwrites the static game, so the most recently built controller decides the scene for
     * every instance.
     */
    public MoveController(GameScene instance) {
        MoveController.game = instance;
    }

    public static void initTable() {
        stepTable = new int[][]{new int[]{385, 121, 45, 11, 0, 1, 2, 1, 1, 7}, new int[]{286, 316, 46, 5, 1, 2, 2, 1, 2, 7}, new int[]{286, 316, 46, 5, 7, 8, 2, 0, -1, 7}};
        running = false;
        step = 0;
    }

    public void moveToward(int targetX, int targetY) {
        if (running) {
            // X is snapped to the target when it is within 6 units. With posX 100 and target 104
            // the gap is 4, so posX becomes 104 and the vertical branches below take over.
            if (Math.abs(game.player.posX - targetX) < 6) {
                game.player.posX = targetX;
            }
            // X is settled before Y: only once posX equals targetX does the player turn up or
            // down. setState is called only when the action changes, so the state is not restarted
            // on every call.
            if (game.player.posX < targetX) {
                game.player.direction = (byte) 1;
                game.player.facingLeft = false;
                if (game.player.action != 0) {
                    game.player.setState((byte) 0);
                }
            } else if (game.player.posX > targetX) {
                game.player.direction = (byte) 0;
                game.player.facingLeft = true;
                if (game.player.action != 0) {
                    game.player.setState((byte) 0);
                }
            } else if (game.player.posY < targetY) {
                game.player.direction = (byte) 3;
                if (game.player.action != 3) {
                    game.player.setState((byte) 3);
                }
            } else if (game.player.posY > targetY) {
                game.player.direction = (byte) 2;
                if (game.player.action != 2) {
                    game.player.setState((byte) 2);
                }
            }
            // The trigger check runs on every call, whether or not the target point was reached,
            // and a hit ends the run by clearing running.
            if (hitsEvent(stepTable[step][3])) {
                game.player.direction = (byte) stepTable[step][6];
                if (stepTable[step][7] == 1) {
                    game.player.facingLeft = false;
                } else {
                    game.player.facingLeft = true;
                }
                game.player.setState((byte) stepTable[step][2]);
                if (stepTable[step][5] != -1) {
                    game.startEvent(stepTable[step][5]);
                }
                // Row 2 has -1 as its next row, so step stays at 2 and a later run waits on that
                // same row again.
                if (!isEndMarker(stepTable[step][8])) {
                    step = stepTable[step][8];
                }
                running = false;
            }
        }
    }

    public boolean isEndMarker(int nextRow) {
        if (nextRow == -1) {
            return true;
        }
        return false;
    }

    /**
     * Returns true for the first trigger whose box overlaps the player and whose eventId matches;
     * a null triggerSpawns gives false. The box widens the trigger by 1 on each side and is 15
     * tall, starting 5 below posY. A trigger at (40, 20) with width 10 gives x 39, y 25, width 12,
     * height 15. The loop bound comes from triggerSpawns while entries come from triggers, so
     * triggers must be at least as long.
     */
    public static boolean hitsEvent(int eventId) {
        if (game.triggerSpawns == null) {
            return false;
        }
        int i = 0;
        while (i < game.triggerSpawns.length) {
            if (GameResources.collidesRect(game.player, game.triggers[i].posX - 1, game.triggers[i].posY + 5, game.triggers[i].width + 2, 15) && eventId == game.triggers[i].eventId) {
                return true;
            }
            i++;
        }
        return false;
    }
}
