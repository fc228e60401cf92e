/**
 * Gives each resource a byte id that is also its index in resourceNames, so resourceNames[id]
 * yields the name for an id. The names are sorted alphabetically, and each constant's value is the
 * position of its lowercased name; for example, BOX is 3 for "box" and ROLE is 45 for "role".
 * Inserting a name anywhere but the end shifts every later index, so the constants after it must
 * be renumbered to match.
 */
public final class ResourceIds {
    /**
     * Values start at 0 to match the first array slot, and as bytes they cannot exceed 127.
     */
    public static final byte ALUOSI = 0;
    public static final byte ANJIAN = 1;
    public static final byte ARRAW = 2;
    public static final byte BOX = 3;
    public static final byte CHAR = 4;
    public static final byte CP = 5;
    public static final byte ENEMY5 = 6;
    public static final byte ENEMY6 = 7;
    public static final byte ENEMY7 = 8;
    public static final byte ENEMY8 = 9;
    public static final byte EQUIP = 10;
    public static final byte FUQIN = 11;
    public static final byte GEZI = 12;
    public static final byte GOODSCHOOSE = 13;
    public static final byte GUNTIAO = 14;
    public static final byte HEIFENGWEIBING = 15;
    public static final byte INTERFACE = 16;
    public static final byte ITEM = 17;
    public static final byte JIANTOU = 18;
    public static final byte KEY = 19;
    public static final byte KUSHU = 20;
    public static final byte LEINUO = 21;
    public static final byte LIANMENGWEIBING = 22;
    public static final byte LIMING = 23;
    public static final byte LOAD1 = 24;
    public static final byte LOAD2 = 25;
    public static final byte LOGO2 = 26;
    public static final byte MAP = 27;
    public static final byte MAPENEMY = 28;
    public static final byte MENU = 29;
    public static final byte MENU2 = 30;
    public static final byte MENUBOX = 31;
    public static final byte MONTERNET = 32;
    public static final byte NPC1 = 33;
    public static final byte NPC2 = 34;
    public static final byte NPC3 = 35;
    public static final byte NPC4 = 36;
    public static final byte NPC5 = 37;
    public static final byte NUMBER2 = 38;
    public static final byte NUMBER4 = 39;
    public static final byte NUMBER6 = 40;
    public static final byte OPEN5 = 41;
    public static final byte PROPBOX = 42;
    public static final byte PROPICON = 43;
    public static final byte QIZHI = 44;
    public static final byte ROLE = 45;
    public static final byte ROLEATT = 46;
    public static final byte ROLEINT = 47;
    public static final byte ROLEMAP = 48;
    public static final byte RONGYANCHI = 49;
    public static final byte SKILL = 50;
    public static final byte SKILL1 = 51;
    public static final byte SKILL3 = 52;
    public static final byte SP = 53;
    public static final byte TILI = 54;
    public static final byte TISHI = 55;
    public static final byte UP2 = 56;
    public static final byte WUYAOWANG = 57;
    /**
     * Indices 59 and 60 ("zhandou3" and "zhandou4") have no constant, so the next constant jumps
     * from 58 to 61. Those two names can only be reached by their numeric index.
     */
    public static final byte ZHANDOU1 = 58;
    public static final byte ZHENCHAYUAN = 61;
    public static final byte ZHUANGBEIKUANG = 62;
    /**
     * The array holds 63 names, at indices 0 to 62. ZHUANGBEIKUANG at 62 is the last entry, so a
     * negative id or one above 62 throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] resourceNames = {"aluosi", "anjian", "arraw", "box", "char", "cp", "enemy5", "enemy6", "enemy7", "enemy8", "equip", "fuqin", "gezi", "goodschoose", "guntiao", "heifengweibing", "interface", "item", "jiantou", "key", "kushu", "leinuo", "lianmengweibing", "liming", "load1", "load2", "logo2", "map", "mapenemy", "menu", "menu2", "menubox", "monternet", "npc1", "npc2", "npc3", "npc4", "npc5", "number2", "number4", "number6", "open5", "propbox", "propicon", "qizhi", "role", "roleatt", "roleint", "rolemap", "rongyanchi", "skill", "skill1", "skill3", "sp", "tili", "tishi", "up2", "wuyaowang", "zhandou1", "zhandou3", "zhandou4", "zhenchayuan", "zhuangbeikuang"};
}
