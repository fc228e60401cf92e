/*
 * Loads game images and packed binary resources from the application's classpath, and keeps a
 * fixed pool of draw records. Single images are loaded on first use into a cache. Tile pages are
 * filled either from the map pack by loadMapTiles or by cutting one cached image with splitImage,
 * and are read back through getTile. The pack readers share a layout of a header short, an entry
 * count, an offset table, then data reached by skipping forward. Draw records are parallel arrays
 * indexed by slot: queueSlot appends the current slot to the draw order, and drawObject renders
 * one slot relative to the TileMap camera.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameResources {
	public static final int cellWidth = 20;
	public static final int cellHeight = 10;
	public static final int pageSize = 200;
	public static final int spriteSize = 20;
	public static final int maxSpriteHeight = 36;

	/**
	 * Indexed by resource id, so an id must be below 112; a null entry means not yet loaded or
	 * cleared.
	 */
	private static Image[] imageCache = new Image[112];
	/**
	 * Two tile pages; getTile picks the page from the tile index.
	 */
	private static Image[][] pageImages = new Image[2][];

	/**
	 * Looks up the PNG under /images/ and returns null if it cannot be created, after printing the
	 * stack trace.
	 */
	public static Image loadImage(String name) {
		try {
			return Image.createImage("/images/" + name + ".png");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Loads lazily. A failed load leaves the slot null, so the next call tries the file again.
	 */
	public static Image getImage(int id) {
		Image img = imageCache[id];
		if (img == null) {
			imageCache[id] = loadImage(ResourceIds.resourceNames[id]);
			img = imageCache[id];
		}
		return img;
	}

	public static final byte modeStatic = 0;
	public static final byte modeLoop = 1;
	public static final byte modeBounce = 2;
	public static final byte modeOnce = 3;

	/**
	 * Reads a short count, then for each array an unsigned short length and that many bytes. On an
	 * IOException the partly filled result is returned, with later entries still null, or null if
	 * the count was never read.
	 */
	public static final byte[][] readByteArrays(String resourcePath) {
		DataInputStream dis = null;
		byte[][] result = null;
		try {
			dis = new DataInputStream("".getClass().getResourceAsStream("/" + resourcePath));
			int arrayCount = dis.readShort();
			result = new byte[arrayCount][];
			// every stored byte is shifted up by twice the array count plus one
			int decryptKey = (arrayCount << 1) + 1;
			for (int i = 0; i < arrayCount; i++) {
				int length = toUnsigned(dis.readShort());
				result[i] = new byte[length];
				dis.readFully(result[i]);
				for (int j = length - 1; j >= 0; j--)
					result[i][j] -= decryptKey;
			}
			dis.close();
		} catch (IOException e) {

		}
		return result;
	}

	/**
	 * Maps a signed short onto 0..65535, for example -1 becomes 65535 and -32768 becomes 32768.
	 */
	public static int toUnsigned(short value) {
		if (value < 0)
			return 65536 + value;
		return value;
	}

	public static Image mirrorImage(Image img) {
		return Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR);
	}

	/**
	 * Mirroring and then rotating by 180 degrees gives an upside-down copy with left and right
	 * unchanged.
	 */
	public static Image flipVertical(Image img) {
		return Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR_ROT180);
	}

	public static Image rotate180(Image img) {
		return Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_ROT180);
	}

	/**
	 * Example: index 205 is page 1, tile 5; indices of 400 or more fall outside the two pages.
	 */
	public static Image getTile(int index) {
		int page = index / pageSize;
		int tile = index % pageSize;
		return pageImages[page][tile];
	}

	/**
	 * Reads the map pack header, which must be the character 'A', and the list of tile names. It
	 * then finds each requested name's position in that list and reads each needed image once, in
	 * increasing file order. A requested name with no match keeps position 0 and so gets the first
	 * entry's image.
	 */
	public static void loadMapTiles(String[] tileNames, int pageIndex) {
		InputStream is = "".getClass().getResourceAsStream("/m.pak");
		String[] tileList = null;
		byte[] rawData = null;
		short tileCount = 0;
		try {
			if ((char) readShortBE(is) != 65) {
				System.out.println("map file format error");
				return;
			}
			tileCount = readShortBE(is);
			tileList = new String[tileCount];
			for (int i = 0; i < tileList.length; i++) {
				int len = is.read();
				byte[] nameBytes = new byte[len];
				is.read(nameBytes);
				tileList[i] = new String(nameBytes, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("aaaa");
		}
		// The page is replaced even if the header could not be read.
		pageImages[pageIndex] = null;
		pageImages[pageIndex] = new Image[tileNames.length];
		int[] sortedIndices = new int[tileNames.length];
		int[] sequentialIndices = new int[tileNames.length];
		// If a name appears twice in the pack list, the later match wins.
		for (int i = 0; i < tileNames.length; i++)
			for (int j = 0; j < tileList.length; j++)
				if (tileNames[i].equals(tileList[j])) {
					sequentialIndices[i] = j;
					sortedIndices[i] = j;
				}
		// sort so the stream only has to be read forward
		for (int i = 0; i < sortedIndices.length; i++)
			for (int j = i + 1; j < sortedIndices.length; j++)
				if (sortedIndices[i] > sortedIndices[j]) {
					sortedIndices[i] ^= sortedIndices[j];
					sortedIndices[j] ^= sortedIndices[i];
					sortedIndices[i] ^= sortedIndices[j];
				}
		try {
			// Two unsigned shorts per entry, start then end, so an entry's length is the next
			// value minus its start.
			int[] tileOffsets = new int[tileCount << 1];
			for (int i = 0; i < tileOffsets.length; i++)
				tileOffsets[i] = toUnsigned(readShortBE(is));
			// Offsets are counted from the end of the offset table, where the stream sits once it
			// has been read.
			int currentPos = 0;
			for (int t = 0; t < sortedIndices.length; t++) {
				// A repeated entry was already given to every slot that names it.
				if (t > 0 && sortedIndices[t] == sortedIndices[t - 1])
					continue;
				rawData = null;
				int dataStart = tileOffsets[sortedIndices[t] * 2];
				int dataLen = tileOffsets[sortedIndices[t] * 2 + 1] - dataStart;
				int skipBytes = dataStart - currentPos;
				rawData = new byte[dataLen];
				is.skip(skipBytes);
				is.read(rawData, 0, dataLen);
				// Continuing the example, entry 0 goes to slot 1 and entry 4 to slots 0 and 2,
				// each slot getting its own decoded Image.
				for (int i = 0; i < sequentialIndices.length; i++)
					if (sequentialIndices[i] == sortedIndices[t]) {
						pageImages[pageIndex][i] = Image.createImage(rawData, 0, rawData.length);
					}
				currentPos = dataStart + dataLen;
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Image createBlankImage(int width, int height) {
		return Image.createImage(width, height);
	}

	/**
	 * Each rect is x, y, width and height as bytes, so coordinates are limited to -128..127. The
	 * source image is dropped from the cache afterwards, so it is loaded again on next use.
	 */
	public static void splitImage(int sourceId, byte[][] rects, int pageIndex) {
		pageImages[pageIndex] = new Image[rects.length];
		for (int i = 0; i < rects.length; i++)
			pageImages[pageIndex][i] = Image.createImage(getImage(sourceId), rects[i][0], rects[i][1], rects[i][2], rects[i][3], 0);
		clearImage(sourceId);
	}

	public static void clearImage(int id) {
		imageCache[id] = null;
	}

	public static void clearAllImages() {
		for (int i = 0; i < imageCache.length; i++)
			clearImage(i);
	}

	/**
	 * Edges are inclusive, so boxes that only touch count as overlapping: x1=0, w1=10 and x2=10
	 * overlap.
	 */
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// y is given as the bottom edge; move it to the top edge
		y1 -= h1;
		y2 -= h2;
		return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 <= y2 + h2 && y2 <= y1 + h1;
	}

	/**
	 * Uses each Actor's posY as the bottom edge, as rectsOverlap expects.
	 */
	public static boolean collides(Actor a, Actor b) {
		if (rectsOverlap(a.posX, a.posY, a.width, a.height, b.posX, b.posY, b.width, b.height))
			return true;
		return false;
	}

	public static boolean collidesRect(Actor a, int x, int y, int w, int h) {
		if (rectsOverlap(a.posX, a.posY, a.width, a.height, x, y, w, h))
			return true;
		return false;
	}

	public static final byte typeRoundRect = 0;
	public static final byte typeRect = 1;
	public static final byte typeArc = 2;
	public static final byte typeSpare = 3;
	public static final byte typeText = 4;
	public static final byte typeImage = 5;
	public static final byte typeReserved = 6;
	public static final byte typeClipText = 7;
	/**
	 * Every per-object array below holds MAX_OBJECTS entries and is indexed by the same slot
	 * number.
	 */
	static int[] pendingIndices = null;
	static int[][] slotRows = new int[10][];
	static int[] slotOwners = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	public static final int MAX_OBJECTS = 600;
	static int nextSlot = 0;
	/**
	 * Holds slots in the order they were queued; queuedSlotCount is how many are valid.
	 */
	public static int[] queuedSlots = new int[600];
	public static short queuedSlotCount = 0;
	static short[] clipX = new short[600];
	static short[] clipY = new short[600];
	static short[] clipW = new short[600];
	static short[] clipH = new short[600];
	static short[] posX = new short[600];
	static short[] posY = new short[600];
	static short[] objWidth = new short[600];
	static short[] objHeight = new short[600];
	static short[] arcStart = new short[600];
	static short[] arcSweep = new short[600];
	static short[] objDrawOrder = new short[600];
	static short[] objSprite = new short[600];
	static int[] objAnchor = new int[600];
	static byte[] objFrame = new byte[600];
	static boolean[] objFilled = new boolean[600];
	static int[] objColor = new int[600];
	static String[] objText = new String[600];
	static short[] objType = new short[600];

	public static void queueSlot() {
		// Records the slot in draw order. nextSlot wraps to 0 at 600, so slot 0 is reused after
		// slot 599.
		queuedSlots[queuedSlotCount++] = nextSlot;
		if (++nextSlot == 600)
			nextSlot = 0;
	}

	/**
	 * Screen position is the world position minus the camera. The shape cases treat any anchor
	 * other than TOP|LEFT as bottom-left by moving y up by the height.
	 */
	public static void drawObject(Graphics g, int id) {
		int drawX = posX[id] - TileMap.cameraX;
		int drawY = posY[id] - TileMap.cameraY;
		switch (objType[id]) {
			case typeImage:
				Renderer.drawImageRegion(g, objSprite[id], drawX, drawY, clipX[id], clipY[id], clipW[id], clipH[id], objAnchor[id], objFrame[id]);
				break;
			case typeText:
				Renderer.drawText(g, objText[id], drawX, drawY, objAnchor[id], objColor[id]);
				// Clearing the text after drawing means a slot's text is drawn once and must be
				// set again before it is drawn again.
				objText[id] = null;
				break;
			case typeArc:
				int arcDrawY = drawY;
				if (objAnchor[id] != (Graphics.TOP | Graphics.LEFT))
					arcDrawY = drawY - objHeight[id];
				g.setColor(objColor[id]);
				if (objFilled[id])
					g.fillArc(drawX, arcDrawY, objWidth[id], objHeight[id], arcStart[id], arcSweep[id]);
				else
					g.drawArc(drawX, arcDrawY, objWidth[id], objHeight[id], arcStart[id], arcSweep[id]);
				break;
			case typeRect:
				int rectDrawY = drawY;
				if (objAnchor[id] != (Graphics.TOP | Graphics.LEFT))
					rectDrawY = drawY - objHeight[id];
				g.setColor(objColor[id]);
				if (objFilled[id])
					g.fillRect(drawX, rectDrawY, objWidth[id], objHeight[id]);
				else
					g.drawRect(drawX, rectDrawY, objWidth[id], objHeight[id]);
				break;
			case typeRoundRect:
				int roundDrawY = drawY;
				if (objAnchor[id] != (Graphics.TOP | Graphics.LEFT))
					roundDrawY = drawY - objHeight[id];
				g.setColor(objColor[id]);
				// For this type, arcStart and arcSweep hold the corner arc width and height, not
				// angles.
				if (objFilled[id])
					g.fillRoundRect(drawX, roundDrawY, objWidth[id], objHeight[id], arcStart[id], arcSweep[id]);
				else
					g.drawRoundRect(drawX, roundDrawY, objWidth[id], objHeight[id], arcStart[id], arcSweep[id]);
				break;
			case typeClipText:
				// The clip rectangle is kept in world coordinates and is shifted by the camera
				// like the position.
				g.setClip(clipX[id] - TileMap.cameraX, clipY[id] - TileMap.cameraY, clipW[id], clipH[id]);
				g.setColor(objColor[id]);
				g.drawString(objText[id], drawX, drawY, objAnchor[id]);
				objText[id] = null;
				break;
		}
	}

	public static final byte keyCode15 = 15;
	public static final byte keyCode14 = 14;
	public static final byte keyCode13 = 13;
	public static final byte keyCode12 = 12;
	public static final byte keyCode11 = 11;
	public static final byte keyCode10 = 10;
	public static final byte keyCode9 = 9;
	public static final byte keyCode8 = 8;
	public static final byte keyCode7 = 7;
	public static final byte keyCode6 = 6;
	public static final byte keyCode5 = 5;
	public static final byte keyCode4 = 4;
	public static final byte keyCode3 = 3;
	public static final byte keyCode2 = 2;
	public static final byte keyCode1 = 1;
	public static final byte keyCode0 = 0;

	/**
	 * Example: value 6 (binary 110) with bitIndex 1 gives true, and with bitIndex 0 gives false.
	 */
	public static boolean testBit(short value, byte bitIndex) {
		return (value >> bitIndex & 1) == 1;
	}

	public static final short readShortBE(InputStream is) throws Exception {
		// The high byte is read first, so bytes 0x01 and 0x02 give 258.
		return (short) (is.read() << 8 | is.read());
	}

	/**
	 * Maps a name to its position in this list and reads that entry from /all.pak. An unknown name
	 * falls back to entry 0, and for a name listed twice the first position is used.
	 */
	public static byte[] loadNamedPakEntry(String entryName) {
		String[] pakNames = { "baclip", "baframe", "bird", "birdclip", "birdframe", "boss1c", "boss1f", "clip_heifengweibing", "clip_leinuo", "clip_lianmeng", "clip_liming", "clip_open12", "clip_skill1", "clip_skill3", "clip_skill4", "clip_skill5", "clip_tili", "clip_wuyaowang", "clip_zhenchayuan", "dialog", "dogclip", "dogframe", "e1c", "e2c", "e3c", "e4c", "e4f", "e5c", "e5f", "e6c", "e6c", "e6f", "e7c", "e7f", "e8c", "e8f", "enemy2clip", "enemy2frame", "enemy3clip", "enemy3frame", "enemy8clip", "enemy8frame", "frame_aluosi", "frame_heifengweibing", "frame_leinuo", "frame_lianmeng", "frame_liming", "frame_open12", "frame_skill1", "frame_skill3", "frame_skill4", "frame_skill5", "frame_tili", "frame_wuyaowang", "frame_zhenchayuan", "gasc", "gasf", "item", "n1c", "n1f", "rm", "roleclip", "roleclip2", "roleframe", "rolemapclip", "rolemapframe", "s3c", "shaclip", "shaframe", "skill1clip", "skill1frame", "tangclip", "tangframe", "zs_heifeng", "zs_jiaotang", "zs_longgu1", "zs_longgu2", "zs_longgu3", "zs_longgu4", "zs_longgu5", "zs_longgu6", "zs_longgu7", "zs_sakelama1", "zs_sakelama10", "zs_sakelama2", "zs_sakelama3", "zs_sakelama6", "zs_sakelama7", "zs_sakelama8", "zs_sakelama9", "zs_wenyi1", "zs_wenyi2", "zs_wenyi3", "zs_wenyi4", "zs_wenyi5", "zs_yaosai" };
		int entryIndex = 0;
		for (int i = 0; i < pakNames.length; i++) {
			if (entryName.equals(pakNames[i])) {
				entryIndex = i;
				break;
			}
		}
		return loadPakEntry("/all.pak", entryIndex);
	}

	/**
	 * The header must be the character 'B'. Each table entry stores a start and an end, and the
	 * end is turned into a length on reading. Returns null on a bad header or any exception.
	 */
	public static byte[] loadPakEntry(String pakPath, int index) {
		InputStream is = "".getClass().getResourceAsStream(pakPath);
		int prevEnd = 0;
		short[] pakOffsets = null;
		try {
			if ((char) readShortBE(is) != 'B') {
				System.out.println("map file format error");
				return null;
			}
			int count = readShortBE(is);
			// pairs of (start offset, length)
			pakOffsets = new short[count * 2];
			for (int i = 0; i < count; i++) {
				pakOffsets[i * 2] = readShortBE(is);
				pakOffsets[i * 2 + 1] = (short) (readShortBE(is) - pakOffsets[i * 2]);
			}
			int start = toUnsigned(pakOffsets[index * 2]);
			int size = toUnsigned(pakOffsets[index * 2 + 1]);
			// prevEnd stays 0, so the skip is the entry's start offset counted from the end of the
			// table.
			int skip = start - prevEnd;
			byte[] result = new byte[size];
			is.skip(skip);
			is.read(result, 0, size);
			is.close();
			return result;
		} catch (Exception ex) {

		}
		return null;
	}

	/**
	 * Reads entry index of /i.pak and decodes it as an image; an index above 127 cannot be passed
	 * as a byte.
	 */
	public static Image loadPakImage(byte index) {
		byte[] imageData = loadIndexedEntry("/i.pak", index);
		return Image.createImage(imageData, 0, imageData.length);
	}

	/**
	 * Skips a header short, reads the count, then int start and end offsets for each entry. It
	 * skips to the start, counted from the end of the table, and reads end minus start bytes.
	 * Returns null if reading fails before the buffer is made.
	 */
	public static byte[] loadIndexedEntry(String pakPath, byte index) {
		InputStream is = "".getClass().getResourceAsStream(pakPath);
		DataInputStream dis = null;
		byte[] result = null;
		int[] offsets = null;
		dis = new DataInputStream(is);
		int start = 0;
		int length = 0;
		try {
			dis.readShort();
			int count = dis.readShort();
			offsets = new int[count * 2];
			for (int i = 0; i < offsets.length; i++) {
				offsets[i] = dis.readInt();
			}
			start = offsets[index * 2];
			length = offsets[index * 2 + 1] - start;
			result = new byte[length];
			dis.skip(start);
			dis.read(result, 0, length);
			is.close();
			dis.close();
			return result;
		} catch (Exception e) {

		}
		return result;
	}

}
