/**
 * Holds the shared state of a game character: a set of byte action codes, plus public fields for
 * stats, position, facing, drawing and battle scoring. Other code reads and writes these fields
 * directly, and nothing here checks their values. The only behaviour is the constructor, which
 * presets heroLevel. Subclasses must supply everything else, because the class is abstract.
 */
public abstract class Actor {
    /**
     * The 39 action codes are all distinct and lie between 0 and 46. Eight values in that range
     * (16, 26, 27, 33, 34, 41, 43 and 44) have no constant, so a table indexed by action code
     * needs 47 slots, not 39.
     */
    public static final byte ACTION_ATTACK = 2;
    public static final byte ACTION_BLOCK = 17;
    public static final byte ACTION_BOOST = 29;
    public static final byte ACTION_CAST = 5;
    public static final byte ACTION_CHARGE = 7;
    public static final byte ACTION_DIE = 8;
    public static final byte ACTION_DODGE = 42;
    public static final byte ACTION_ESCAPE = 39;
    public static final byte ACTION_FLASH = 23;
    public static final byte ACTION_FLEE = 10;
    public static final byte ACTION_GUARD = 6;
    public static final byte ACTION_HEAL = 28;
    public static final byte ACTION_HIDE = 35;
    public static final byte ACTION_HURT = 3;
    public static final byte ACTION_IDLE = 0;
    public static final byte ACTION_ITEM = 12;
    public static final byte ACTION_JUMP = 4;
    public static final byte ACTION_LAND = 45;
    public static final byte ACTION_PATROL = 38;
    public static final byte ACTION_PULL = 19;
    public static final byte ACTION_PUSH = 18;
    public static final byte ACTION_REST = 36;
    public static final byte ACTION_RISE = 20;
    public static final byte ACTION_RUSH = 15;
    public static final byte ACTION_SCAN = 32;
    public static final byte ACTION_SEEK = 37;
    public static final byte ACTION_SHAKE = 22;
    public static final byte ACTION_SINK = 21;
    public static final byte ACTION_SKILL = 13;
    public static final byte ACTION_SLEEP = 30;
    public static final byte ACTION_SPIN = 9;
    public static final byte ACTION_STEP = 46;
    public static final byte ACTION_SUMMON = 14;
    public static final byte ACTION_SWAP = 25;
    public static final byte ACTION_TALK = 11;
    public static final byte ACTION_TURN = 40;
    public static final byte ACTION_WAIT = 24;
    public static final byte ACTION_WAKE = 31;
    public static final byte ACTION_WALK = 1;
    /**
     * The current action code is stored as a byte; every ACTION_ value fits, since the largest is
     * 46.
     */
    public byte action;
    public int crit;
    public int intelligence;
    public int atkPower;
    public int boxBack;
    public int battleTile;
    public int bestMoveX;
    public int bestMoveY;
    /**
     * As a short, the score is limited to the range -32768 to 32767, unlike the int fields around
     * it.
     */
    public short bestScore;
    public byte direction;
    public int drawMode;
    public short eventId;
    public boolean facingLeft;
    public int frame;
    public int maxHp;
    public int height;
    public int experience;
    public int drawY;
    public byte index;
    public int agility;
    public int level;
    public int luck;
    public int maxMoves;
    public int mode;
    public int heroLevel;
    public int moving;
    public int orient;
    public int posX;
    public int posY;
    public byte scriptId;
    /**
     * As a short, this is capped at 32767, even though experience is an int and can grow far past
     * it.
     */
    public short levelUpExp;
    public int skipTurn;
    public int state;
    public int targetX;
    public int targetY;
    public int team;
    public int timer;
    public int weapon;
    public int width;
    public int drawX;
    public int hp;
    public int mp;

    /**
     * Every actor starts at heroLevel 6; startNewGame sets the hero's to 1 and loadRecord to the
     * saved level.
     */
    public Actor() {
        this.heroLevel = 6;
    }
}
