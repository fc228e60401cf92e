/*
 * Loads animation tables from "/dat/<name>.dat" resources into static arrays and keeps
 * hand-written action tables beside them. loadAllResources calls a loader for each table, mostly
 * pairing a clip table (rows of four values) with a frame table whose rows hold five values per
 * drawn part, the layout Renderer's frame loops walk in steps of five. Every loader reads
 * big-endian values through DataInputStream, catches any exception and returns whatever array it
 * had built by then, so a caller may receive null or a partly filled table. All fields are static
 * and shared, and the loaded ones stay null until loadAllResources runs.
 */
import java.io.DataInputStream;

public class AnimationData extends Actor {

    public void initLayer() {
    }

    /**
     * Each assignment stands on its own, so a failed read leaves only that field null or partly
     * filled. roleFrame and e5Frame go through loadFrameShorts and hold 16-bit parts, while the
     * other frame tables use loadFrameTable with byte parts; a caller must match each with the
     * Renderer loop that takes short[] or byte[] frames.
     */
    public static void loadAllResources() {
        roleClip = loadQuadBytes("roleclip");
        roleFrame = loadFrameShorts("roleframe");
        roleMapClip = loadQuadBytes("rolemapclip");
        roleMapFrame = loadFrameTable("rolemapframe");
        wuyaowangClip = loadQuadBytes("clip_wuyaowang");
        wuyaowangFrame = loadFrameTable("frame_wuyaowang");
        heifengweibingClip = loadQuadBytes("clip_heifengweibing");
        heifengweibingFrame = loadFrameTable("frame_heifengweibing");
        skill1Clip = loadQuadBytes("clip_skill1");
        skill1Frame = loadFrameTable("frame_skill1");
        skill3Clip = loadQuadBytes("clip_skill3");
        skill3Frame = loadFrameTable("frame_skill3");
        // Built in code rather than read from a resource; each row has four values in the same
        // layout as a clip table row.
        roleRects = new byte[][]{{0, 0, 21, 18}, {21, 0, 16, 20}, {37, 0, 15, 18}, {52, 0, 11, 15}, {63, 0, 18, 16},
                {0, 20, 28, 27}, {28, 20, 13, 11}, {42, 20, 15, 10}, {39, 32, 11, 13}, {57, 16, 23, 28},
                {28, 31, 10, 19}};
        aluosiFrame = loadFrameTable("frame_aluosi");
        leinuoClip = loadQuadBytes("clip_leinuo");
        leinuoFrame = loadFrameTable("frame_leinuo");
        lianmengClip = loadQuadBytes("clip_lianmeng");
        lianmengFrame = loadFrameTable("frame_lianmeng");
        tiliClip = loadQuadBytes("clip_tili");
        tiliFrame = loadFrameTable("frame_tili");
        limingClip = loadQuadBytes("clip_liming");
        limingFrame = loadFrameTable("frame_liming");
        zhenchayuanClip = loadQuadBytes("clip_zhenchayuan");
        zhenchayuanFrame = loadFrameTable("frame_zhenchayuan");
        e5Clip = loadQuadBytes("e5c");
        e5Frame = loadFrameShorts("e5f");
        e7Clip = loadQuadBytes("e7c");
        e7Frame = loadFrameTable("e7f");
        e8Clip = loadQuadBytes("e8c");
        e8Frame = loadFrameTable("e8f");
        e6Clip = loadQuadBytes("e6c");
        e6Frame = loadFrameTable("e6f");
        // Four rows in the same four-value layout: the first value steps 0, 24, 48, 72 while the
        // rest stay 0, 24 and 44.
        smallRects = new byte[][]{{0, 0, 24, 44}, {24, 0, 24, 44}, {48, 0, 24, 44}, {72, 0, 24, 44}};
    }

    /**
     * Reads a signed 16-bit row count, then four signed bytes per row, so a count of 2 consumes 2
     * + 8 = 10 bytes. On any failure, including a missing resource whose null stream fails at the
     * first read, the stack trace and file name are printed; the result is null if the count was
     * never read, otherwise a table whose unread rows stay zero. A negative count throws at
     * allocation and also yields null.
     */
    public static byte[][] loadQuadBytes(final String fileName) {
        final DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/dat/" + fileName + ".dat"));
        byte[][] result = null;
        try {
            result = new byte[dis.readShort()][4];
            for (int i = 0; i < result.length; ++i) {
                result[i][0] = dis.readByte();
                result[i][1] = dis.readByte();
                result[i][2] = dis.readByte();
                result[i][3] = dis.readByte();
            }
            dis.close();
        } catch (final Exception ex) {
            ex.printStackTrace();
            System.out.println("name:" + fileName);
        }
        return result;
    }

    /**
     * Row count and each row length are single signed bytes, so each is limited to 0 to 127; a
     * stored byte of 128 or more reads negative, the allocation throws and, if it was the row
     * count, null is returned. Rows keep raw signed bytes with no fixed width.
     */
    public static byte[][] loadVarBytes(final String n) {
        final DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/dat/" + n + ".dat"));
        byte[][] animFrame = null;
        try {
            animFrame = new byte[dis.readByte()][];
            for (int row = 0; row < animFrame.length; ++row) {
                animFrame[row] = new byte[dis.readByte()];
                for (int col = 0; col < animFrame[row].length; ++col) {
                    animFrame[row][col] = dis.readByte();
                }
            }
            dis.close();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return animFrame;
    }

    /**
     * Same layout as loadQuadBytes with every value a signed 16-bit short, so a count of 2
     * consumes 2 + 16 = 18 bytes. The catch block is empty, so a failed read returns null or a
     * partial table without printing anything.
     */
    public static short[][] loadQuadShorts(final String n) {
        final DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/dat/" + n + ".dat"));
        short[][] animFrame = null;
        try {
            animFrame = new short[dis.readShort()][4];
            for (int row = 0; row < animFrame.length; ++row) {
                animFrame[row][0] = dis.readShort();
                animFrame[row][1] = dis.readShort();
                animFrame[row][2] = dis.readShort();
                animFrame[row][3] = dis.readShort();
            }
            dis.close();
        } catch (final Exception ex) {
        }
        return animFrame;
    }

    /**
     * Unlike loadVarBytes, each row length passes through Renderer.toUnsigned, so a length byte of
     * -56 becomes 200 and rows up to 255 bytes long can be read; the row count is still a signed
     * byte. This is the only loader that needs an instance to be called.
     */
    public byte[][] loadFrameBytesUnsigned(final String n) {
        final DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/dat/" + n + ".dat"));
        byte[][] animFrame = null;
        try {
            animFrame = new byte[dis.readByte()][];
            for (int row = 0; row < animFrame.length; ++row) {
                animFrame[row] = new byte[Renderer.toUnsigned(dis.readByte())];
                for (int col = 0; col < animFrame[row].length; ++col) {
                    animFrame[row][col] = dis.readByte();
                }
            }
            dis.close();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return animFrame;
    }

    /**
     * Each row opens with a byte giving its number of parts, and the row is allocated five times
     * that size to hold the five values Renderer reads per part; a part count of 3 reads 15 bytes
     * into the row. Failures are swallowed silently.
     */
    public static byte[][] loadFrameTable(final String n) {
        final DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/dat/" + n + ".dat"));
        byte[][] animFrame = null;
        try {
            animFrame = new byte[dis.readByte()][];
            for (int row = 0; row < animFrame.length; ++row) {
                animFrame[row] = new byte[5 * dis.readByte()];
                for (int col = 0; col < animFrame[row].length; ++col) {
                    animFrame[row][col] = dis.readByte();
                }
            }
            dis.close();
        } catch (final Exception ex) {
        }
        return animFrame;
    }

    /**
     * A 16-bit row count, then per row a 16-bit part count multiplied by five, then that many
     * shorts; a part count of 4 reads 20 shorts, 40 bytes. Failures print a stack trace.
     */
    public static short[][] loadFrameShorts(final String n) {
        final DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/dat/" + n + ".dat"));
        short[][] animFrame = null;
        try {
            animFrame = new short[dis.readShort()][];
            for (int row = 0; row < animFrame.length; ++row) {
                animFrame[row] = new short[5 * dis.readShort()];
                for (int col = 0; col < animFrame[row].length; ++col) {
                    animFrame[row][col] = dis.readShort();
                }
            }
            dis.close();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return animFrame;
    }

    /**
     * The action tables are fixed in code; each row opens with two values followed by a varying
     * number of entries, so anything reading a row must go by that row's own length.
     */
    static byte[][] actions3 = {
        {9, 21, 0, 0},
        {21, 21, 1, 2, 3, 4},
        {24, 10, 5, 5, 5, 5, 5},
        {10, 21, 5, 6, 7},
        {17, 9, 8, 9},
        {42, 42, 0, 0},
        {8, 19, 10, 10, 11}
    };

    static byte[][] actions4 = {
        {9, 21, 0, 1, 2, 3},
        {21, 21, 0, 1, 2, 3},
        {42, 42, 0, 1, 2, 3}
    };

    static byte[][] actions11 = {
        {9, 21, 5, 6},
        {21, 21, 0, 1, 2, 3, 4},
        {24, 10, 7, 7, 7, 7, 7, 7, 7},
        {10, 21, 8, 10, 9},
        {17, 9, 11, 11},
        {42, 42, 5, 6},
        {8, 19, 12, 13, 14, 15}
    };

    static byte[][] actions13 = {
        {9, 21, 5, 6},
        {21, 21, 0, 1, 2, 3, 4},
        {24, 10, 7, 8, 8, 8, 8, 8},
        {10, 21, 9, 10, 11},
        {17, 9, 12, 12},
        {42, 42, 5, 6},
        {8, 19, 13, 14, 15, 16, 17, 18}
    };

    static byte[][] actions2 = {
        {9, 21, 0, 0},
        {21, 21, 1, 1, 2, 2, 3, 3, 4, 4},
        {24, 10, 5, 6, 7, 6, 7},
        {10, 21, 8, 9, 10, 11, 12, 13, 14, 15, 16},
        {17, 9, 17, 18},
        {42, 42, 0, 0},
        {8, 19, 19, 20}
    };

    /**
     * Set only by loadAllResources; null before it runs, or if its resource fails before the count
     * is read.
     */
    static short[][] roleFrame;
    static byte[][] roleClip;
    static byte[][] roleMapFrame;
    static byte[][] roleMapClip;
    static byte[][] e6Clip;
    static byte[][] e6Frame;
    static byte[][] smallRects;
    static byte[][] e7Clip;
    static byte[][] e7Frame;
    static byte[][] e8Clip;
    static byte[][] e8Frame;
    static byte[][] e5Clip;
    static short[][] e5Frame;
    static byte[][] skill1Clip;
    static byte[][] skill1Frame;
    static byte[][] skill3Clip;
    static byte[][] skill3Frame;
    static byte[][] roleRects;
    static byte[][] aluosiFrame;
    static byte[][] leinuoClip;
    static byte[][] leinuoFrame;
    static byte[][] lianmengClip;
    static byte[][] lianmengFrame;
    static byte[][] tiliClip;
    static byte[][] tiliFrame;
    static byte[][] limingClip;
    static byte[][] limingFrame;
    static byte[][] zhenchayuanClip;
    static byte[][] zhenchayuanFrame;
    static byte[][] wuyaowangClip;
    static byte[][] wuyaowangFrame;
    static byte[][] heifengweibingClip;
    static byte[][] heifengweibingFrame;

    /**
     * Nineteen rows of varying length, each opening with two values like the rows of the other
     * action tables.
     */
    static byte[][] heroActions = {
        {9, 9, 0, 1, 2, 1},
        {21, 31, 3, 4, 5, 6, 7, 8},
        {10, 9, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30},
        {31, 31, 3, 4, 5, 6, 7, 8},
        {32, 9, 15, 16, 17},
        {18, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
        {8, 19, 31, 32, 33, 34},
        {17, 9, 31, 31},
        {0, 0, 19, 20, 20, 21, 19, 22, 22, 23},
        {3, 3, 3, 4, 4, 5, 3, 6, 6, 7},
        {2, 2, 11, 12, 12, 13, 11, 14, 14, 15},
        {1, 1, 16, 17, 18, 17},
        {45, 45, 8, 9, 10, 9},
        {46, 46, 0, 1, 2, 1},
        {12, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9},
        {13, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 17, 17, 17, 17, 17},
        {11, 9, 9, 9, 9, 9, 9, 9, 17, 17},
        {20, 9, 9, 9, 9, 9, 9, 9, 17, 17},
        {14, 9, 13, 14, 14, 17, 17, 17, 17, 17, 17}
    };
}
