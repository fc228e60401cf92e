/*
 * Turns sprite frame data into queued draw entries and carries out one such entry when painting.
 * The draw*Frames loops walk a frame array five values at a time, look up each part's source
 * rectangle in a clip table by the part's first value and pass it to addRegionEntry with anchor
 * 36, which in MIDP Graphics is BOTTOM|LEFT. The Culled, Visible, Image, Region and three Array
 * add methods first ask isOnScreen, so a rejected entry writes nothing and leaves nextSlot where
 * it was. drawImageRegion takes a sprite id, source rectangle and flip code, clamps the rectangle
 * to the image and draws it through Graphics.drawRegion.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers that queue draw entries into the parallel arrays of GameResources at slot nextSlot
 * and then call queueSlot. Two methods instead draw straight to a Graphics. Culling uses a 240
 * by 320 view offset by the TileMap camera.
 */
public final class Renderer {

    /**
     * Each part is five values: clip index, x offset, y offset, x offset used when flipped, and a
     * flip flag. Here the flag is normalised: unflipped, 0 stays 0 and any other value becomes 1;
     * flipped, 0 becomes 1 and any other value becomes 0. Clip values pass through toUnsigned, so
     * a stored -56 becomes 200. The parameter order puts frame before clips, unlike the sibling
     * loops.
     */
    public static void drawShortFrames(int spriteId, int x, int y, boolean flip, short[] frame, byte[][] clips, int style) {
        for(int i = 0; i < frame.length; i += 5) {
            addRegionEntry(spriteId, x + frame[i + (flip ? 3 : 1)], y + frame[i + 2], toUnsigned(clips[frame[i]][0]), toUnsigned(clips[frame[i]][1]), toUnsigned(clips[frame[i]][2]), toUnsigned(clips[frame[i]][3]), 36, flip ? (frame[i + 4] == 0 ? (byte) 1 : (byte) 0) : (frame[i + 4] == 0 ? (byte) 0 : (byte) 1), style);
        }

    }

    /**
     * Clips are shorts used as they are, and the clip index is a byte read unsigned, so indices 0
     * to 255 work and a stored -1 selects row 255. The flag is toggled with XOR 1, so when flipped
     * 0 becomes 1 and 1 becomes 0, while a value of 2 would become 3.
     */
    public static void drawShortFramesAlt(int spriteId, int x, int y, boolean flip, short[][] clips, byte[] frame, int style) {
        for(int i = 0; i < frame.length; i += 5) {
            addRegionEntry(spriteId, x + frame[i + (flip ? 3 : 1)], y + frame[i + 2], clips[toUnsigned(frame[i])][0], clips[toUnsigned(frame[i])][1], clips[toUnsigned(frame[i])][2], clips[toUnsigned(frame[i])][3], 36, flip ? (byte)(frame[i + 4] ^ 1) : frame[i + 4], style);
        }

    }

    /**
     * Same body as drawMixedFrames: byte clips read unsigned, short frame values, the short index
     * used directly and the flag cast to a byte after the XOR toggle.
     */
    public static void drawByteFramesShort(int spriteId, int x, int y, boolean flip, byte[][] clips, short[] frame, int style) {
        for(int i = 0; i < frame.length; i += 5) {
            addRegionEntry(spriteId, x + frame[i + (flip ? 3 : 1)], y + frame[i + 2], toUnsigned(clips[frame[i]][0]), toUnsigned(clips[frame[i]][1]), toUnsigned(clips[frame[i]][2]), toUnsigned(clips[frame[i]][3]), 36, flip ? (byte)(frame[i + 4] ^ 1) : (byte)frame[i + 4], style);
        }

    }

    /**
     * The clip index is the signed byte itself, so only rows 0 to 127 are reachable; a stored byte
     * of 128 or more gives a negative index and an ArrayIndexOutOfBoundsException.
     * drawByteFramesIndirect is the variant that reads the index unsigned.
     */
    public static void drawByteFrames(int spriteId, int x, int y, boolean flip, byte[][] clips, byte[] frame, int style) {
        for(int i = 0; i < frame.length; i += 5) {
            addRegionEntry(spriteId, x + frame[i + (flip ? 3 : 1)], y + frame[i + 2], toUnsigned(clips[frame[i]][0]), toUnsigned(clips[frame[i]][1]), toUnsigned(clips[frame[i]][2]), toUnsigned(clips[frame[i]][3]), 36, flip ? (byte)(frame[i + 4] ^ 1) : frame[i + 4], style);
        }

    }

    /**
     * Differs from drawByteFrames only in passing the clip index through toUnsigned, reaching rows
     * 0 to 255.
     */
    public static void drawByteFramesIndirect(int spriteId, int x, int y, boolean flip, byte[][] clips, byte[] frame, int style) {
        for(int i = 0; i < frame.length; i += 5) {
            addRegionEntry(spriteId, x + frame[i + (flip ? 3 : 1)], y + frame[i + 2], toUnsigned(clips[toUnsigned(frame[i])][0]), toUnsigned(clips[toUnsigned(frame[i])][1]), toUnsigned(clips[toUnsigned(frame[i])][2]), toUnsigned(clips[toUnsigned(frame[i])][3]), 36, flip ? (byte)(frame[i + 4] ^ 1) : frame[i + 4], style);
        }

    }

    /**
     * Fits tables loaded as byte clips with short frames, such as roleClip with a row of
     * roleFrame.
     */
    public static void drawMixedFrames(int spriteId, int x, int y, boolean flip, byte[][] clips, short[] frame, int style) {
        for(int i = 0; i < frame.length; i += 5) {
            addRegionEntry(spriteId, x + frame[i + (flip ? 3 : 1)], y + frame[i + 2], toUnsigned(clips[frame[i]][0]), toUnsigned(clips[frame[i]][1]), toUnsigned(clips[frame[i]][2]), toUnsigned(clips[frame[i]][3]), 36, flip ? (byte)(frame[i + 4] ^ 1) : (byte)frame[i + 4], style);
        }

    }

    /**
     * Reads a byte as 0 to 255: non-negative values pass through and negatives add 256, so -1
     * gives 255 and -128 gives 128.
     */
    public static int toUnsigned(byte value) {
        return value >= 0 ? value : 256 + value;
    }

    /**
     * Fills slot nextSlot with the text and its drawing fields, then queueSlot moves nextSlot on.
     * Coordinates and style are cast to short, so values outside -32768 to 32767 wrap. There is no
     * culling, so the entry is always queued.
     */
    public static void addNamedEntry(byte type, String text, int x, int y, int anchor, int color, int style) {
        GameResources.objText[GameResources.nextSlot] = text;
        GameResources.objType[GameResources.nextSlot] = (short)type;
        GameResources.posX[GameResources.nextSlot] = (short)x;
        GameResources.posY[GameResources.nextSlot] = (short)y;
        GameResources.objAnchor[GameResources.nextSlot] = anchor;
        GameResources.objColor[GameResources.nextSlot] = color;
        GameResources.objDrawOrder[GameResources.nextSlot] = (short)style;
        GameResources.queueSlot();
    }

    /**
     * Like addNamedEntry but also stores a clip rectangle, each value cast to short; there is no
     * culling, so the entry is always queued.
     */
    public static void addNamedEntryFull(byte type, String text, int x, int y, int clipX, int clipY, int clipW, int clipH, int anchor, int color, int style) {
        GameResources.objText[GameResources.nextSlot] = text;
        GameResources.objType[GameResources.nextSlot] = (short)type;
        GameResources.posX[GameResources.nextSlot] = (short)x;
        GameResources.posY[GameResources.nextSlot] = (short)y;
        GameResources.objAnchor[GameResources.nextSlot] = anchor;
        GameResources.objColor[GameResources.nextSlot] = color;
        GameResources.objDrawOrder[GameResources.nextSlot] = (short)style;
        GameResources.clipX[GameResources.nextSlot] = (short)clipX;
        GameResources.clipY[GameResources.nextSlot] = (short)clipY;
        GameResources.clipW[GameResources.nextSlot] = (short)clipW;
        GameResources.clipH[GameResources.nextSlot] = (short)clipH;
        GameResources.queueSlot();
    }

    /**
     * Sets only clipX of the clip fields and skips culling, so the entry is always queued; the
     * caller supplies the type instead of it being typeImage.
     */
    public static void addByteEntry(byte type, byte spriteId, int x, int y, int clipX, int anchor, byte frame, int style) {
        GameResources.objSprite[GameResources.nextSlot] = (short)spriteId;
        GameResources.posX[GameResources.nextSlot] = (short)x;
        GameResources.posY[GameResources.nextSlot] = (short)y;
        GameResources.clipX[GameResources.nextSlot] = (short)clipX;
        GameResources.objAnchor[GameResources.nextSlot] = anchor;
        GameResources.objFrame[GameResources.nextSlot] = frame;
        GameResources.objDrawOrder[GameResources.nextSlot] = (short)style;
        GameResources.objType[GameResources.nextSlot] = (short)type;
        GameResources.queueSlot();
    }

    /**
     * Entry with a size but no sprite: isOnScreen decides from width and height, and an entry
     * outside the view writes nothing.
     */
    public static void addCulledEntry(byte type, int x, int y, int width, int height, int anchor, int color, int style) {
        if (isOnScreen(x, y, width, height, anchor)) {
            GameResources.objType[GameResources.nextSlot] = (short)type;
            GameResources.posX[GameResources.nextSlot] = (short)x;
            GameResources.posY[GameResources.nextSlot] = (short)y;
            GameResources.objWidth[GameResources.nextSlot] = (short)width;
            GameResources.objHeight[GameResources.nextSlot] = (short)height;
            GameResources.objAnchor[GameResources.nextSlot] = anchor;
            GameResources.objColor[GameResources.nextSlot] = color;
            GameResources.objDrawOrder[GameResources.nextSlot] = (short)style;
            GameResources.queueSlot();
        }

    }

    /**
     * Same as addCulledEntry plus the filled flag.
     */
    public static void addCulledFlagEntry(byte type, int x, int y, int width, int height, boolean filled, int anchor, int color, int style) {
        if (isOnScreen(x, y, width, height, anchor)) {
            GameResources.objType[GameResources.nextSlot] = (short)type;
            GameResources.posX[GameResources.nextSlot] = (short)x;
            GameResources.posY[GameResources.nextSlot] = (short)y;
            GameResources.objWidth[GameResources.nextSlot] = (short)width;
            GameResources.objHeight[GameResources.nextSlot] = (short)height;
            GameResources.objAnchor[GameResources.nextSlot] = anchor;
            GameResources.objColor[GameResources.nextSlot] = color;
            GameResources.objFilled[GameResources.nextSlot] = filled;
            GameResources.objDrawOrder[GameResources.nextSlot] = (short)style;
            GameResources.queueSlot();
        }

    }

    /**
     * Adds the arc start and sweep plus the filled flag to a culled size entry; culling uses only
     * the bounding width and height, never the arc values.
     */
    public static void addVisibleEntry(byte type, int x, int y, int width, int height, int arcStart, int arcSweep, boolean filled, int anchor, int color, int style) {
        if (isOnScreen(x, y, width, height, anchor)) {
            GameResources.objType[GameResources.nextSlot] = (short)type;
            GameResources.posX[GameResources.nextSlot] = (short)x;
            GameResources.posY[GameResources.nextSlot] = (short)y;
            GameResources.objWidth[GameResources.nextSlot] = (short)width;
            GameResources.objHeight[GameResources.nextSlot] = (short)height;
            GameResources.arcStart[GameResources.nextSlot] = (short)arcStart;
            GameResources.arcSweep[GameResources.nextSlot] = (short)arcSweep;
            GameResources.objFilled[GameResources.nextSlot] = filled;
            GameResources.objAnchor[GameResources.nextSlot] = anchor;
            GameResources.objColor[GameResources.nextSlot] = color;
            GameResources.objDrawOrder[GameResources.nextSlot] = (short)style;
            GameResources.queueSlot();
        }

    }

    /**
     * The whole image is the source: its width and height serve both for culling and as the clip
     * size, with clipX and clipY set to 0. The type is forced to typeImage.
     */
    public static void addImageEntry(int spriteId, int x, int y, int anchor, byte frame, int style) {
        if (isOnScreen(x, y, GameResources.getImage(spriteId).getWidth(), GameResources.getImage(spriteId).getHeight(), anchor)) {
            GameResources.objSprite[GameResources.nextSlot] = (short)spriteId;
            GameResources.posX[GameResources.nextSlot] = (short)x;
            GameResources.posY[GameResources.nextSlot] = (short)y;
            GameResources.clipX[GameResources.nextSlot] = 0;
            GameResources.clipY[GameResources.nextSlot] = 0;
            GameResources.clipW[GameResources.nextSlot] = (short)GameResources.getImage(spriteId).getWidth();
            GameResources.clipH[GameResources.nextSlot] = (short)GameResources.getImage(spriteId).getHeight();
            GameResources.objAnchor[GameResources.nextSlot] = anchor;
            GameResources.objFrame[GameResources.nextSlot] = frame;
            GameResources.objDrawOrder[GameResources.nextSlot] = (short)style;
            GameResources.objType[GameResources.nextSlot] = GameResources.typeImage;
            GameResources.queueSlot();
        }

    }

    /**
     * Culls with the clip width and height, the size the region covers on screen, then stores the
     * region; every frame loop above sends each part through here.
     */
    public static void addRegionEntry(int spriteId, int x, int y, int clipX, int clipY, int clipW, int clipH, int anchor, byte frame, int style) {
        if (isOnScreen(x, y, clipW, clipH, anchor)) {
            GameResources.objSprite[GameResources.nextSlot] = (short)spriteId;
            GameResources.posX[GameResources.nextSlot] = (short)x;
            GameResources.posY[GameResources.nextSlot] = (short)y;
            GameResources.clipX[GameResources.nextSlot] = (short)clipX;
            GameResources.clipY[GameResources.nextSlot] = (short)clipY;
            GameResources.clipW[GameResources.nextSlot] = (short)clipW;
            GameResources.clipH[GameResources.nextSlot] = (short)clipH;
            GameResources.objAnchor[GameResources.nextSlot] = anchor;
            GameResources.objFrame[GameResources.nextSlot] = frame;
            GameResources.objDrawOrder[GameResources.nextSlot] = (short)style;
            GameResources.objType[GameResources.nextSlot] = GameResources.typeImage;
            GameResources.queueSlot();
        }

    }

    /**
     * Clip values are signed bytes cast to short, so only 0 to 127 keep their value; a byte
     * written from 200 arrives as -56. Unlike the frame loops, no toUnsigned is applied.
     */
    public static void addArrayEntry(int spriteId, int x, int y, byte[] clip, int anchor, byte frame, int style) {
        if (isOnScreen(x, y, clip[2], clip[3], anchor)) {
            GameResources.objSprite[GameResources.nextSlot] = (short)spriteId;
            GameResources.posX[GameResources.nextSlot] = (short)x;
            GameResources.posY[GameResources.nextSlot] = (short)y;
            GameResources.clipX[GameResources.nextSlot] = (short)clip[0];
            GameResources.clipY[GameResources.nextSlot] = (short)clip[1];
            GameResources.clipW[GameResources.nextSlot] = (short)clip[2];
            GameResources.clipH[GameResources.nextSlot] = (short)clip[3];
            GameResources.objAnchor[GameResources.nextSlot] = anchor;
            GameResources.objFrame[GameResources.nextSlot] = frame;
            GameResources.objDrawOrder[GameResources.nextSlot] = (short)style;
            GameResources.objType[GameResources.nextSlot] = GameResources.typeImage;
            GameResources.queueSlot();
        }

    }

    /**
     * Short clip values are copied without a cast, so they cover -32768 to 32767.
     */
    public static void addShortArrayEntry(int spriteId, int x, int y, short[] clip, int anchor, byte frame, int style) {
        if (isOnScreen(x, y, clip[2], clip[3], anchor)) {
            GameResources.objSprite[GameResources.nextSlot] = (short)spriteId;
            GameResources.posX[GameResources.nextSlot] = (short)x;
            GameResources.posY[GameResources.nextSlot] = (short)y;
            GameResources.clipX[GameResources.nextSlot] = clip[0];
            GameResources.clipY[GameResources.nextSlot] = clip[1];
            GameResources.clipW[GameResources.nextSlot] = clip[2];
            GameResources.clipH[GameResources.nextSlot] = clip[3];
            GameResources.objAnchor[GameResources.nextSlot] = anchor;
            GameResources.objFrame[GameResources.nextSlot] = frame;
            GameResources.objDrawOrder[GameResources.nextSlot] = (short)style;
            GameResources.objType[GameResources.nextSlot] = GameResources.typeImage;
            GameResources.queueSlot();
        }

    }

    /**
     * Int clip values are cast to short, so anything outside -32768 to 32767 wraps; 40000 becomes
     * -25536.
     */
    public static void addIntArrayEntry(int spriteId, int x, int y, int[] clip, int anchor, byte frame, int style) {
        if (isOnScreen(x, y, clip[2], clip[3], anchor)) {
            GameResources.objSprite[GameResources.nextSlot] = (short)spriteId;
            GameResources.posX[GameResources.nextSlot] = (short)x;
            GameResources.posY[GameResources.nextSlot] = (short)y;
            GameResources.clipX[GameResources.nextSlot] = (short)clip[0];
            GameResources.clipY[GameResources.nextSlot] = (short)clip[1];
            GameResources.clipW[GameResources.nextSlot] = (short)clip[2];
            GameResources.clipH[GameResources.nextSlot] = (short)clip[3];
            GameResources.objAnchor[GameResources.nextSlot] = anchor;
            GameResources.objFrame[GameResources.nextSlot] = frame;
            GameResources.objDrawOrder[GameResources.nextSlot] = (short)style;
            GameResources.objType[GameResources.nextSlot] = GameResources.typeImage;
            GameResources.queueSlot();
        }

    }

    /**
     * Ids 200 and above are looked up as tiles through getTile, lower ids as images through
     * getImage.
     */
    public static void drawImageRegion(Graphics g, int imageId, int x, int y, int srcX, int srcY, int width, int height, int anchor, int flipCode) {
        Image image = imageId >= 200 ? GameResources.getTile(imageId) : GameResources.getImage(imageId);
        // Maps the flip code to a drawRegion transform.
        int transform = 0;
        // In MIDP Sprite terms 2 is TRANS_MIRROR, 1 is TRANS_MIRROR_ROT180 (a vertical flip) and 3
        // is TRANS_ROT180; code 0 and any other value keep 0, TRANS_NONE.
        switch(flipCode) {
            case 1:
                transform = 2;
                break;
            case 2:
                transform = 1;
                break;
            case 3:
                transform = 3;
        }

        // Clamps the region to the image because drawRegion throws when the source extends past
        // it; for a 64-pixel-wide image with srcX 50 and width 20, width becomes 14. A region
        // starting at or beyond the edge gets width 0 or less and is skipped below.
        if (srcX + width >= image.getWidth()) {
            width = image.getWidth() - srcX;
        }

        if (srcY + height >= image.getHeight()) {
            height = image.getHeight() - srcY;
        }

        // Negative source positions are skipped rather than clamped, so an entry with srcX -3
        // draws nothing.
        if (width > 0 && height > 0 && srcX >= 0 && srcY >= 0) {
            g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
        }

    }

    /**
     * Treats the camera as a 240 by 320 window. For anchor 20 (TOP|LEFT) y is the top edge, so an
     * entry counts when it overlaps the window; for anchor 36 (BOTTOM|LEFT) y is the bottom edge,
     * which must lie below the window top and less than 320 + height under it. With cameraX 100, x
     * 90 and width 20, x - cameraX is -10, above -20, so the left-edge test passes. Any other
     * anchor skips culling and returns true.
     */
    public static final boolean isOnScreen(int x, int y, int width, int height, int anchor) {
        switch(anchor) {
            case 20:
                if (x - TileMap.cameraX > -width && x - TileMap.cameraX < 240 && y - TileMap.cameraY > -height && y - TileMap.cameraY < 320) {
                    return true;
                }
                break;
            case 36:
                if (x - TileMap.cameraX > -width && x - TileMap.cameraX < 240 && y - TileMap.cameraY > 0 && y - TileMap.cameraY < 320 + height) {
                    return true;
                }
                break;
            default:
                return true;
        }

        return false;
    }

    /**
     * Leaves the color set on g after the call, so later drawing on the same Graphics inherits it.
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
