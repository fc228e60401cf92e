/*
 * Holds one level's tile grid and uses it to move the camera, answer tile collision queries, move
 * platforms, draw parallax strips and run particles. loadLevel reads the grid and a per-tile
 * attribute table from one entry of c.pak, loads the tile images and places the camera from the
 * player's position. Each frame, followTarget or updateCameraDrift moves the static
 * cameraX/cameraY. renderView then passes them to drawTiled, which keeps a wrapping back buffer
 * and redraws only the tile rows and columns that have just come into view. The query methods turn
 * pixel positions into column-major grid cells and test bits of tileAttrs for the tile's low 6-bit
 * index. Camera, map size, tile size and view size are static, so they are shared by every
 * instance and by the static drawing helpers.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    /**
     * These values serve as bit positions passed to GameResources.testBit on a tile's attribute
     * short; the query methods below test kinds 2, 3, 11, 12, 13, 14 and 15.
     */
    public static final byte TILE_KIND_0 = 0, TILE_KIND_1 = 1, TILE_KIND_2 = 2, TILE_KIND_3 = 3, TILE_KIND_4 = 4, TILE_KIND_5 = 5, TILE_KIND_6 = 6, TILE_KIND_7 = 7,
            TILE_KIND_8 = 8, TILE_KIND_9 = 9, TILE_KIND_10 = 10, TILE_KIND_11 = 11, TILE_KIND_12 = 12, TILE_KIND_13 = 13, TILE_KIND_14 = 14, TILE_KIND_15 = 15,
            TILE_KIND_16 = 16, TILE_KIND_17 = 17, TILE_KIND_18 = 18, TILE_KIND_19 = 19, TILE_KIND_20 = 20, TILE_KIND_21 = 21, TILE_KIND_22 = 22, TILE_KIND_23 = 23,
            TILE_KIND_24 = 24, TILE_KIND_25 = 25, TILE_KIND_26 = 26, TILE_KIND_27 = 27, TILE_KIND_28 = 28, TILE_KIND_29 = 29, TILE_KIND_30 = 30, TILE_KIND_31 = 31;
    static final int ORIGIN = 0;
    /**
     * mapSize[0] is the number of columns and mapSize[1] the number of rows; both are read as
     * unsigned bytes, so each lies in 0..255.
     */
    static int[] mapSize = new int[2];
    /**
     * Pixel position of the view's top-left corner in map coordinates; static so the static strip
     * and background helpers can offset by it.
     */
    static int cameraX, cameraY;
    boolean active = true;
    public static byte particleCount = 4;
    /**
     * Allocated by initParticles with particleCount rows; updateParticles indexes them without a
     * null check, so initParticles must run first.
     */
    public static int[][] particlePos, particleVel;
    /**
     * Horizontal distance from the view's left edge at which the camera holds its target;
     * followTarget also uses viewWidth minus this as the anchor when facing left.
     */
    int cameraOffsetX = 120;
    int cameraOffsetY = 160;
    byte currentLevel;
    byte mode;

    static int viewWidth, viewHeight;
    /**
     * Set to 24 by initBuffer before any level exists, then overwritten from each level file in
     * loadLevelData.
     */
    static byte tileWidth, tileHeight;
    short[][] objectLayer;
    static int savedCameraX, savedCameraY;
    short[][] sprites;
    /**
     * Per-frame displacement of the platform at platformIndex, written by updatePlatforms and
     * reset to zero by hitTestPlatform on a miss.
     */
    int platformDx = 0;
    int platformDy = 0;
    byte platformIndex = 0;
    static byte cameraShakeTimer = 0; // 大于 0 时相机上下抖动
    /**
     * Horizontal offset of drawScrollingBackground; it wraps by one image width, so with a speed
     * below the image width it stays in (-imageWidth, 0].
     */
    static int scrollOffset = 0;

    short[][] boxes;
    /**
     * One row per platform: [0],[1] position, [2] step counter, [3] phase (0 forward, 1 back),
     * [4],[5] per-step dx and dy, [6] steps per leg.
     */
    short[][] platforms;
    /**
     * One attribute short per tile image, indexed by getTileIndex of a grid byte and tested bit by
     * bit with the TILE_KIND values.
     */
    short[] tileAttrs;
    String[] tileNames;
    /**
     * Column-major grid: cell (column, row) sits at column * mapSize[1] + row; the byte -1 marks
     * an empty cell.
     */
    byte[] tileData;

    GameScene main;
    int particleSize[], particleType[];
    short[][] tableA, tableB, tableC;

    public static final byte OBJECT_KIND_0 = 0, OBJECT_KIND_1 = 1, OBJECT_KIND_2 = 2, OBJECT_KIND_3 = 3, OBJECT_KIND_4 = 4, OBJECT_KIND_5 = 5;

    /**
     * Used both as the maximum camera step per frame in pixels and as the distance within which
     * the camera snaps straight to its anchor.
     */
    public static final byte DEFAULT_LIMIT = 14;
    int width;
    /**
     * Horizontal camera limits that apply while boundsLimited is set; followTarget keeps cameraX
     * between minX and maxX - 240.
     */
    int minX, maxX;
    int scrollLimit;
    int hitY;
    /**
     * Output of collideSprites and collideRect: the corrected position after a push-out; hitY is
     * also written by hitTestPlatform.
     */
    short hitX, hitWidth, hitHeight;
    boolean boundsLimited;
    boolean reachedEnd;

    /**
     * Drops the previous level's arrays so they can be collected before the next level is read;
     * tileAttrs and tileNames are replaced inside loadLevelData instead.
     */
    public void clearTables() {
        tableA = objectLayer = null;
        tileData = null;
        sprites = tableC = platforms = null;
        System.gc();
    }

    /**
     * Sets the camera directly, with no clamping to the map.
     */
    public static void setCamera(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    public void scanEntries(short[][] tiles) {
        if (tiles != null) {
            for (int i = 0; i < tiles.length; i++) {
            }
        }
    }

    public TileMap(int vWidth, int vHeight, GameScene mainCanvas) {
        viewWidth = vWidth;
        viewHeight = vHeight;
        // initBuffer sizes the back buffer from viewWidth and viewHeight, so the two assignments
        // above must come first.
        initBuffer();
        setCamera(0, 0);

        main = mainCanvas;

    }

    /**
     * Order matters: tables are cleared, then the grid and attributes are read, then the tile
     * images are loaded by name, and only then can the camera be clamped against the new mapSize
     * and tile size.
     */
    public void loadLevel(int level) {
        currentLevel = (byte) level;
        // The back buffer still holds the previous level's tiles, so drawTiled must do a full
        // redraw on its next call.
        bufferDirty = true;
        clearTables();
        boundsLimited = reachedEnd = false;
        // 加载地图数据文件
        loadLevelData(levelNames[level]);
        // 加载地图对应的资源文件
        GameResources.loadMapTiles(tileNames, 1);

        // 获取人物实际坐标，根据坐标设定相机位置
        cameraX = main.player.posX - cameraOffsetX;
        // Clamped to [0, mapWidth - viewWidth]; the min is applied last, so a map narrower than
        // the view gives a negative camera. Example: 100 columns of 24 pixels in a 240 view gives
        // a maximum of 2400 - 240 = 2160.
        cameraX = (short) Math.max(cameraX, 0);
        cameraX = (short) Math.min(cameraX, mapSize[0] * tileWidth - viewWidth);
        // Level 0 puts the view's bottom on the map's bottom using the literals 24 and 320; e.g.
        // 20 rows gives 480 - 320 = 160.
        if (currentLevel == 0) {
            cameraY = mapSize[1] * 24 - 320;
        } else {
            centerCamera(main.player.posX, main.player.posY, main.player.facingLeft);
        }

    }

    /**
     * Places the target at (cameraOffsetX, cameraOffsetY) inside the view, then clamps each axis
     * so the view stays on the map; e.g. player at (500, 400) with offsets 120 and 160 gives
     * camera (380, 240) before clamping.
     */
    public void centerCamera(int x, int y, boolean dir) {
        cameraX = (short) (x - cameraOffsetX);
        cameraX = (short) Math.max(cameraX, 0);
        cameraX = (short) Math.min(cameraX, mapSize[0] * tileWidth - viewWidth);
        cameraY = (short) (y - cameraOffsetY);
        cameraY = (short) Math.max(cameraY, 0);
        cameraY = (short) Math.min(cameraY, mapSize[1] * tileHeight - viewHeight);
    }

    public void scanTriggers(short[][] layer) {
        if (layer == null) {
            return;
        }
        int[][] eventRects = {
                { 0, 0, 15, 4 },
                { 0, 5, 15, 18 },
                { 0, 24, 15, 28 },
                { 15, 0, 14, 5 },
                { 15, 9, 14, 15 },
                { 15, 31, 15, 21 },
                { 30, 0, 18, 5 },
                { 30, 5, 18, 20 },
                { 30, 25, 18, 33 },
        };
        for (int i = 0; i < layer.length; i++) {
            switch (layer[i][2]) {
            }
        }
    }

    /**
     * Runs a four-state loop per row with [3] as state, [4] as tick counter and [5] as output
     * frame: frame 0 for 30 ticks, 1 for 2, 2 for 10, 1 for 2, then back to 0, a 44-tick cycle.
     */
    public void animateSprites(short[][] layer) {
        if (layer == null) {
            return;
        }
        for (int i = 0; i < layer.length; i++) {
            switch (layer[i][3]) {
                case 0:
                    layer[i][5] = 0;
                    layer[i][4]++;
                    if (layer[i][4] >= 30) {
                        layer[i][4] = 0;
                        layer[i][3] = 1;
                    }
                    break;
                case 1:
                    layer[i][5] = 1;
                    layer[i][4]++;
                    if (layer[i][4] >= 2) {
                        layer[i][4] = 0;
                        layer[i][3] = 2;
                    }
                    break;
                case 2:
                    layer[i][5] = 2;
                    layer[i][4]++;
                    if (layer[i][4] >= 10) {
                        layer[i][4] = 0;
                        layer[i][3] = 3;
                    }
                    break;
                case 3:
                    layer[i][5] = 1;
                    layer[i][4]++;
                    if (layer[i][4] >= 2) {
                        layer[i][4] = 0;
                        layer[i][3] = 0;
                    }
                    break;
            }
        }
    }

    public void tickSprites(short[][] layer) {
    }

    public void checkSprites(short[][] layer) {
        if (layer == null) {
            return;
        }
    }

    /**
     * Moves each platform back and forth: [6] steps forward by ([4], [5]), then [6] steps back.
     * Example: [4] = 2 and [6] = 30 moves 60 pixels right over 30 calls, then returns. The phase
     * flips only when the counter equals [6] exactly, so [6] must be positive.
     */
    public void updatePlatforms() {
        if (platforms == null) {
            return;
        }
        for (int i = 0; i < platforms.length; i++) {
            switch (platforms[i][3]) {
                case 0:
                    platforms[i][0] += platforms[i][4];
                    platforms[i][1] += platforms[i][5];
                    // The delta of the platform the player stands on is recorded so the caller can
                    // carry the player along with it.
                    if (platformIndex == i) {
                        platformDx = platforms[i][4];
                        platformDy = platforms[i][5];
                    }
                    platforms[i][2]++;
                    if (platforms[i][2] == platforms[i][6]) {
                        platforms[i][2] = 0;
                        platforms[i][3] = 1;
                    }
                    break;
                case 1:
                    platforms[i][0] -= platforms[i][4];
                    platforms[i][1] -= platforms[i][5];
                    platforms[i][2]++;
                    if (platforms[i][2] == platforms[i][6]) {
                        platforms[i][2] = 0;
                        platforms[i][3] = 0;
                    }
                    if (platformIndex == i) {
                        platformDx = -platforms[i][4];
                        platformDy = -platforms[i][5];
                    }
                    break;
            }
        }
    }

    /**
     * Tests the top half of the player's box at (x, y) against a 48x20 box starting 4 pixels above
     * each platform's y, and stops at the first hit in array order.
     */
    public boolean hitTestPlatform(int x, int y) {
        if (platforms == null) {
            return false;
        }
        for (byte i = 0; i < platforms.length; i++) {
            if (GameResources.rectsOverlap(
                    x,
                    y,
                    main.player.width,
                    main.player.height / 2,
                    platforms[i][0],
                    platforms[i][1] - 4,
                    48,
                    20)) {
                // The standing height is set 20 pixels above the platform's y, and the platform
                // index is stored so updatePlatforms reports that platform's movement.
                hitY = (short) (platforms[i][1] - 20);
                platformIndex = i;
                Player.screenOffset = 5;
                return true;
            }
        }
        Player.screenOffset = 10;
        // On a miss the carried movement is cleared, so the player no longer drifts with a
        // platform it has left.
        platformDx = platformDy = 0;
        return false;
    }

    /**
     * Moves scrollOffset left by backSpeed on every call and draws five copies side by side from
     * cameraX + scrollOffset. Because scrollOffset is static, every call in a frame advances the
     * same offset. The anchor 36 equals Graphics.BOTTOM | Graphics.LEFT in MIDP, and the value is
     * passed through to Renderer.
     */
    public static void drawScrollingBackground(byte imageId, int y, int backSpeed, int transformType) {
        Image image = GameResources.getImage(imageId);
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        scrollOffset -= backSpeed;
        if (scrollOffset <= -imageWidth) {
            scrollOffset += imageWidth;
        }
        for (int i = 0; i < 5; i++) {
            Renderer.addImageEntry(imageId, scrollOffset + imageWidth * i + cameraX, y, 36, (byte) 0, transformType);
        }
    }

    /**
     * Queues every visible cell with Renderer instead of drawing it; tile images are numbered from
     * 200 plus the 6-bit tile index, and empty (-1) cells are skipped.
     */
    public void drawTiles() {
        // 地图数据按列优先存储
        int cam_tile_x = cameraX / tileWidth;
        int cam_tile_y = cameraY / tileHeight;
        // Index of the top-left visible cell in the column-major grid; each outer step below adds
        // mapSize[1] to move one column right.
        int index = cam_tile_x * mapSize[1] + cam_tile_y;
        // pad tiles to avoid popping at edges
        int xt = (viewWidth / tileWidth) + 2;
        // With a 240x320 view and 24-pixel tiles this covers 12 columns by 15 rows.
        int yt = (viewHeight / tileHeight) + 2;

        for (int i = 0; i < xt; i++) {
            int tstart = index + i * mapSize[1];
            for (int j = tstart; j < tstart + yt; j++) {
                // Cells outside the array are skipped, so views near the map's ends do not read
                // out of range.
                if (j < tileData.length && j >= 0) {
                    if (tileData[j] != -1) {
                        int tileIndex = getTileIndex(tileData[j]);
                        int dx = (j / mapSize[1]) * tileHeight;
                        int dy = (j % mapSize[1]) * tileWidth;
                        int t = 0;
                        // getTileRotation only returns 0 to 3, so the value passes through
                        // unchanged as the transform.
                        switch (getTileRotation(tileData[j])) {
                            default:
                                break;
                            case 0:
                                t = 0;
                                break;
                            case 1:
                                t = 1;
                                break;
                            case 2:
                                t = 2;
                                break;
                            case 3:
                                t = 3;
                                break;
                        }
                        Renderer.addRegionEntry(200 + tileIndex, dx, dy, 0, 0, tileWidth, tileHeight, 20, (byte) t, 10);
                    }
                }
            }
        }
    }

    public void renderView(Graphics g, boolean drawEntries, boolean drawBackground) {
        // Tiles are drawn only after the player has been initialized.
        if (main.player.initialized) {
            drawTiled(g, cameraX, cameraY);
        }
    }

    public void renderOverlay(Graphics g) {
    }

    public void scanLayer(short[][] layer) {
        if (layer == null) {
            return;
        }
        for (int i = 0; i < layer.length; i++) {
        }
    }

    /**
     * While the shake timer runs, the camera moves 2 pixels down on even frames and 2 up on odd
     * ones, so a timer of 6 gives six frames of shake. The vertical clamp runs every call, shake
     * or not.
     */
    public void updateCameraDrift() {
        if (cameraShakeTimer > 0) {
            cameraShakeTimer--;
            // 按帧交替上下移动相机
            cameraY = (short) (main.frameCount % 2 == 0 ? cameraY + 2 : cameraY - 2);
        }
        cameraY = (short) Math.max(cameraY, 0);
        cameraY = (short) Math.min(cameraY, mapSize[1] * tileHeight - viewHeight);
    }

    public void resetCameraY() {
        // Same placement as level 0 in loadLevel: the view's bottom on the map's bottom.
        cameraY = mapSize[1] * 24 - 320;
    }

    /**
     * maxX is an exclusive right edge for the view; followTarget clamps cameraX to at most maxX -
     * 240, so a width below 240 lets that upper limit override minX.
     */
    public void setBounds(int x, int width) {
        minX = x;
        this.width = width;
        maxX = minX + width;
        boundsLimited = true;
    }

    /**
     * Runs once per level, since reachedEnd is reset only in loadLevel. Once the camera passes
     * mapWidth - 300 (using 24-pixel tiles), the camera is locked inside the last 300 pixels.
     * Example: 100 columns gives 2400; this triggers above 2100 and then limits cameraX to
     * 2100..2160.
     */
    public void checkEndReached() {
        if (!reachedEnd
                && cameraX > mapSize[0] * 24 - 300) {
            setBounds(mapSize[0] * 24 - 300, 300);
            reachedEnd = true;
            scrollLimit = mapSize[0] * 24 - 300;
        }
    }

    /**
     * Does nothing unless Player.moveSucceeded is set. Facing left (dir true), the target is held
     * viewWidth - cameraOffsetX from the left edge; otherwise cameraOffsetX. Within 14 pixels of
     * the anchor the camera snaps; farther away it steps 14 pixels toward it. Example: camera 300,
     * anchor offset 120, target 500: the gap of 80 gives 314, 328 and so on, until it is within 14
     * and snaps to 380.
     */
    public void followTarget(int x, int y, boolean dir) {
        if (!Player.moveSucceeded) {
            return;
        }
        if (dir) {
            if (Math.abs(x - (cameraX + viewWidth - cameraOffsetX)) <= DEFAULT_LIMIT) {
                cameraX = x - (viewWidth - cameraOffsetX);
            } else {
                if (x - cameraX < (viewWidth - cameraOffsetX)) {
                    cameraX -= DEFAULT_LIMIT;
                }
                if (x - cameraX > (viewWidth - cameraOffsetX)) {
                    cameraX += DEFAULT_LIMIT;
                }
            }
        } else {
            if (Math.abs(x - (cameraX + cameraOffsetX)) <= DEFAULT_LIMIT) {
                cameraX = x - cameraOffsetX;
            } else {
                if (x - cameraX > cameraOffsetX) {
                    cameraX += DEFAULT_LIMIT;
                }
                if (x - cameraX < cameraOffsetX) {
                    cameraX -= DEFAULT_LIMIT;
                }
            }
        }
        // The horizontal clamps run in this order; the final map clamp always wins, even over
        // minX.
        if (boundsLimited) {
            cameraX = (short) Math.max(cameraX, minX);
            cameraX = (short) Math.min(cameraX, maxX - 240);
        } else {
            cameraX = (short) Math.max(cameraX, 0);
        }
        cameraX = (short) Math.min(cameraX, mapSize[0] * tileWidth - viewWidth);

        // Vertical tracking depends on main.level: levels 0, 20 and 22 keep cameraY unchanged,
        // level 3 pins it at 64, and all others use the same snap-or-step rule as the horizontal
        // one around cameraOffsetY.
        switch (main.level) {
            case 0:
            case 20:
            case 22:
                break;
            case 3:
                cameraY = 64;
                break;
            default:
                if (Math.abs(y - cameraY - cameraOffsetY) <= DEFAULT_LIMIT) {
                    cameraY = (short) (y - cameraOffsetY);
                } else if (y - cameraY - cameraOffsetY >= DEFAULT_LIMIT) {
                    cameraY += DEFAULT_LIMIT;
                } else {
                    cameraY -= DEFAULT_LIMIT;
                }
                break;
        }

        // The vertical clamp also applies to the pinned and unchanged cases, so level 3's value 64
        // is lowered on maps shorter than 64 plus viewHeight.
        cameraY = (short) Math.max(cameraY, 0);
        cameraY = (short) Math.min(cameraY, mapSize[1] * tileHeight - viewHeight);
    }

    // 逻辑和 followTarget 的水平部分一样，返回相机是否已对准目标
    public boolean moveCameraToward(int objX, int objY, boolean facingLeft) {
        // finishedX becomes true only on the call that snaps. If the clamps keep the camera from
        // reaching the anchor, every call returns false.
        boolean finishedX = false;
        if (facingLeft) {
            if (Math.abs(objX - (cameraX + viewWidth - cameraOffsetX)) <= DEFAULT_LIMIT) {
                cameraX = objX - (viewWidth - cameraOffsetX);
                finishedX = true;
            } else {
                if (objX - cameraX < (viewWidth - cameraOffsetX)) {
                    cameraX -= DEFAULT_LIMIT;
                }
                if (objX - cameraX > (viewWidth - cameraOffsetX)) {
                    cameraX += DEFAULT_LIMIT;
                }
            }
        } else if (Math.abs(objX - (cameraX + cameraOffsetX)) <= DEFAULT_LIMIT) {
            cameraX = objX - cameraOffsetX;
            finishedX = true;
        } else {
            if (objX - cameraX > cameraOffsetX) {
                cameraX += DEFAULT_LIMIT;
            }
            if (objX - cameraX < cameraOffsetX) {
                cameraX -= DEFAULT_LIMIT;
            }
        }

        if (boundsLimited) {
            cameraX = (short) Math.max(cameraX, minX);
            cameraX = (short) Math.min(cameraX, maxX - 240);
        } else {
            cameraX = (short) Math.max(cameraX, 0);
        }
        cameraX = (short) Math.min(cameraX, mapSize[0] * tileWidth - viewWidth);
        return finishedX;
    }

    /**
     * True only for a present tile whose attributes have bit 12 set and whose rotation is 0;
     * isRightSlopeAt below is the same test with rotation 1. A null grid or an empty cell gives
     * false.
     */
    public boolean isLeftSlopeAt(int ex, int ey) {
        if (tileData != null && tileAt(ex, ey) != -1) {
            if (!GameResources.testBit(tileAttrs[getTileIndex(tileAt(ex, ey))], TILE_KIND_12)
                    || getTileRotation(tileAt(ex, ey)) != 0) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public boolean isRightSlopeAt(int x, int y) {
        if (tileData != null && tileAt(x, y) != -1) {
            if (!GameResources.testBit(tileAttrs[getTileIndex(tileAt(x, y))], TILE_KIND_12)
                    || getTileRotation(tileAt(x, y)) != 1) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Water is bit 11 of the tile's attributes; an empty or off-map cell is never water.
     */
    public final boolean isWaterAt(int x, int y) {
        if (tileData == null) {
            return false;
        }
        byte tile = tileAt(x, y);
        if (tile == -1) {
            return false;
        } else if (GameResources.testBit(tileAttrs[getTileIndex(tile)], TILE_KIND_11)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for empty or off-map cells and for tiles with bit 13 set; false only for a present tile
     * lacking bit 13.
     */
    public boolean isPassableAt(int x, int y) {
        if (tileAt(x, y) != -1
                && !GameResources.testBit(tileAttrs[getTileIndex(tileAt(x, y))], TILE_KIND_13)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * For tiles with bit 2 set, the result depends on the pixel's column inside a 24-pixel cell:
     * rotation 0 needs an offset above 12 and rotation 1 one below 12. Offset exactly 12 is never
     * a slope. Example: x = 50 gives 50 - 48 = 2, which is true only for rotation 1.
     */
    public final boolean isSlopeAt(int x, int y) {
        if (tileAt(x, y) == -1) {
            return false;
        }
        if (GameResources.testBit(
                tileAttrs[getTileIndex(tileAt(x, y))], TILE_KIND_2)) {
            if ((x - (x / 24) * 24) > 12
                    && getTileRotation(tileAt(x, y)) == 0) {
                return true;
            }
            if ((x - (x / 24) * 24) < 12
                    && getTileRotation(tileAt(x, y)) == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Free means no grid loaded, an empty or off-map cell, or a tile with bit 14 set.
     */
    public final boolean isFreeAt(int x, int y) {
        if (tileData == null) {
            return true;
        } else if (tileAt(x, y) != -1
                && !GameResources.testBit(
                tileAttrs[getTileIndex(tileAt(x, y))],
                TILE_KIND_14)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Spikes are bit 3; a missing grid or an empty cell gives false.
     */
    public final boolean isSpikeAt(int x, int y) {
        if (tileData == null) {
            return false;
        }
        if (tileAt(x, y) == -1) {
            return false;
        } else {
            if (GameResources.testBit(tileAttrs[getTileIndex(tileAt(x, y))], TILE_KIND_3)) {
                return true;
            } else {
                return false;
            }
        }
    }

    // 地图碰撞，判断是否为砖块
    public boolean isBlockedAt(int x, int y) {
        // True before the player is initialized, with no grid, for empty or off-map cells, and for
        // tiles with bit 15 set; false only for a present tile whose attributes lack bit 15.
        if (!main.player.initialized) {
            return true;
        } else if (tileData == null) {
            return true;
        } else if (tileAt(x, y) != -1
                && !GameResources.testBit(
                tileAttrs[getTileIndex(tileAt(x, y))],
                TILE_KIND_15)) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Converts pixels to a cell by integer division; out-of-map cells return -1, the same as an
     * empty cell. Java division truncates toward zero, so x from -23 to -1 maps to column 0.
     * Example with 24-pixel tiles: (50, 30) is column 2, row 1, at index 2 * rows + 1.
     */
    public byte tileAt(int x, int y) {
        int mx = x / tileWidth;
        int my = y / tileHeight;
        if (mx >= 0 && mx < mapSize[0] && my >= 0 && my < mapSize[1]) {
            int i = mx * mapSize[1] + my;
            return tileData[i];
        }

        return -1;
    }

    // 用于解释地图数据：低 6 位为图块索引，高 2 位为旋转
    public static int getTileRotation(int p) {
        // The byte arrives sign-extended, but the mask keeps only bits 6 and 7. Example: byte -63
        // (bits 1100 0001) has rotation 3 and index 1. The empty marker -1 would decode as index
        // 63, rotation 3, so callers test for -1 before using the index.
        return (p >> 6) & (0x003);
    }

    /**
     * Shifting left by one and then right by seven moves bit 6 to bit 0, so this returns bit 6 of
     * p, the low bit of the rotation field.
     */
    public static int getTileFlag(int p) {
        p = (p << 1);
        return (p >> 7) & (0x001);
    }

    public static int getTileIndex(int p) {
        return p & (0x03F);
    }

    /**
     * Maps -128..-1 to 128..255 and leaves others unchanged, e.g. -56 becomes 200; this gives the
     * same result as p & 0xFF.
     */
    static int unsignedByte(byte p) {
        int pp = p;
        if (p < 0) {
            pp += 0x100;
        }
        return pp;
    }

    /**
     * 按相机位置平铺绘制视差背景条。
     *
     * @param index 图片编号
     * @param py y 坐标
     * @param backSpeed 背景移动速度
     * @param trans 变换类型
     * @param gapX 为 true 时以 0 作为绘制模式，否则为 1
     */
    public static void drawTiledStrip(byte index, int py, int backSpeed, int trans, boolean gapX) {
        Image img = GameResources.getImage(index);
        int imageWidth = img.getWidth();
        // The strip scrolls at backSpeed/80 of the camera's speed. Example: image width 100,
        // cameraX 800, backSpeed 4: dx starts at 40, and the loop raises it to 740, the first
        // value less than one width left of cameraX. Then 240/100 + 2 = 4 copies cover 740..1140,
        // past the view's right edge at 1040.
        int dx = cameraX * backSpeed * 10 / 800;
        int j = viewWidth / imageWidth + 2;
        while (cameraX - dx >= imageWidth)
            dx += imageWidth;
        for (int m = 0; m < j; m++)
            Renderer.addImageEntry(index, dx + m * imageWidth, py, 20, gapX ? (byte) 0 : (byte) 1, trans);

    }

    public void onTap(int x, int y) {
    }

    /**
     * Reads a big-endian record: column and row counts as unsigned bytes, then tile width and
     * height, then columns*rows grid bytes in column-major order, then a short tile count, and for
     * each tile a length-prefixed name and an attribute short. A name not found in levelNames
     * leaves fileIndex at 0, so the first entry is read. An IOException is only printed, which
     * leaves the fields as far as they were filled.
     */
    public void loadLevelData(String levelName) {
        tileData = null;
        tileAttrs = null;
        int fileIndex = 0;
        for (int i = 0; i < levelNames.length; i++) {
            if (levelNames[i].equals(levelName)) {
                fileIndex = i;
                break;
            }
        }
        // The whole pack is read on every load, and its entries are indexed in the same order as
        // levelNames.
        byte[][] pakEntries = GameResources.readByteArrays("c.pak");
        DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(pakEntries[fileIndex]));
        try {
            mapSize[0] = unsignedByte(inputStream.readByte());
            mapSize[1] = unsignedByte(inputStream.readByte());
            tileWidth = inputStream.readByte();
            tileHeight = inputStream.readByte();
            tileData = new byte[mapSize[0] * mapSize[1]];
            inputStream.read(tileData);
            short tileCount;
            tileCount = inputStream.readShort();
            tileNames = new String[tileCount];
            tileAttrs = new short[tileCount];
            for (int i = 0; i < tileCount; i++) {
                byte[] nameBytes = new byte[inputStream.readByte()];
                inputStream.read(nameBytes);
                tileNames[i] = new String(nameBytes);
                tileAttrs[i] = inputStream.readShort();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Particles start at x = randomIndex(240) + 240 without adding cameraX, which places them
     * right of a 240-wide view whose camera is at 0. Each particle gets a horizontal speed from
     * randomRange(10, 30), no vertical speed, and a size of 15 or 50.
     */
    public void initParticles() {
        particlePos = new int[particleCount][2];
        particleVel = new int[particleCount][2];
        particleSize = new int[particleCount];
        particleType = new int[particleCount];
        for (int i = 0; i < particleCount; i++) {
            particlePos[i][0] = main.randomIndex(240) + 240;
            particlePos[i][1] = main.randomIndex(320);
            particleVel[i][0] = main.randomRange(10, 30);
            particleVel[i][1] = 0;
            particleType[i] = main.randomIndex(2);
            particleSize[i] = (main.randomIndex(2) == 0) ? 15 : 50;
        }
    }

    /**
     * Moves each particle left by its own speed each call; respawns draw speed from
     * randomRange(20, 50), a wider range than the initial one.
     */
    public void updateParticles() {
        for (int i = 0; i < particleCount; i++) {
            particlePos[i][0] -= particleVel[i][0];
            // Positions are absolute. A particle respawns once it is 200 pixels left of cameraX,
            // at cameraX plus 240 plus randomIndex(240), just off the right edge.
            if (particlePos[i][0] < cameraX - 200) {
                particlePos[i][0] = cameraX + main.randomIndex(240) + 240;
                particleVel[i][0] = main.randomRange(20, 50);
                particleType[i] = main.randomIndex(2);
                particleSize[i] = (main.randomIndex(2) == 0) ? 15 : 50;
                particlePos[i][1] = main.randomIndex(320);
            }
        }
    }

    public void scanEvents(short[][] layer) {
        if (layer == null) {
            return;
        }
        for (int i = 0; i < layer.length; i++) {
            switch (layer[i][2]) {
            }
        }
    }

    // 沿直径为 d 的圆移动，直到与给定点的距离不小于 dist，返回圆上的该点
    public short[] findCirclePoint(int x1, int y1, int d, int x2, int y2, boolean dir, int dist) {
        // Works relative to the circle's center at (x1 + d/2, y1 + d/2), with (x1, y1) as the
        // top-left of its bounding square. If the point lies within 0.35d of the center's height,
        // y steps by one pixel and x is recomputed on the point's side; otherwise x steps and y is
        // recomputed. Reaching the circle's top or bottom (left or right) edge flips the side, so
        // the walk goes round the circle, with dir setting its direction. It stops once the
        // squared distance from the start reaches dist squared, and converts back to absolute
        // coordinates.
        short[] p = new short[] { -1, -1 };
        int dx = x2 - x1 - d / 2;
        int dy = y2 - y1 - d / 2;
        int y = dy;
        int x = dx;
        int n;
        if (y > -d * 7 / 20 && y < d * 7 / 20) {
            // ex. 点在圆左右方，沿 y 方向移动
            boolean neg = x < 0;
            // Example: d = 100 and a point at center + (50, 0): y = 0 lies inside ±35, and n =
            // isqrt(2500 - 0) = 50, so the walk begins at (50, 0).
            n = isqrt(d * d / 4 - y * y);
            for (x = neg ? -n : n; (y - dy) * (y - dy) + (x - dx) * (x - dx) < dist * dist; x = neg ? -n : n) {
                if (y >= d / 2) {
                    neg = true;
                    y = d / 2;
                }
                if (y <= -d / 2) {
                    neg = false;
                }
                y += (neg == dir) ? -1 : 1;
                n = isqrt(d * d / 4 - y * y);
            }
        } else {
            // ex. 点在圆上下方，沿 x 方向移动
            boolean neg = y > 0;
            if (x >= d / 2) {
                neg = true;
                x = d / 2;
            }
            if (x <= -d / 2) {
                neg = false;
            }
            n = isqrt(d * d / 4 - x * x);
            for (y = neg ? n : -n; (x - dx) * (x - dx) + (y - dy) * (y - dy) < dist * dist; y = neg ? n : -n) {
                if (x >= d / 2) {
                    neg = true;
                    x = d / 2;
                }
                if (x <= -d / 2) {
                    neg = false;
                }
                x += (neg == dir) ? -1 : 1;
                n = isqrt(d * d / 4 - x * x);
            }
        }
        p[0] = (short) (x + x1 + d / 2);
        p[1] = (short) (y + y1 + d / 2);
        return p;
    }

    // 整数平方根（牛顿迭代）
    public static final int isqrt(final int n) {
        // Scales n by 10000 so the Newton estimate carries two extra decimal digits, then divides
        // by 100 to truncate. It starts at 10000 and stops once an estimate no longer falls, which
        // gives the right result for n from 1 to 10000. Example: 2500 goes 6250, 5125, 5001, 5000,
        // then returns 50. In findCirclePoint the argument is at most d*d/4, so this range covers
        // diameters up to 200.
        if (n > 0) {
            int r1;
            int r2 = n * 10000;
            int r0 = 10000;
            do {
                r1 = r0;
                r0 = (r2 / r0 + r0) >> 1;
            } while (r0 < r1);
            return r1 / 100;
        } else {
            return 0;
        }
    }

    public void checkDecor(short[][] layer) {
        if (layer == null) {
            return;
        }
        byte[][] t = {
                { 0, 0, 15, 13 },
                { 16, 0, 9, 9 },
                { 0, 14, 35, 35 },
        };
    }

    /**
     * Each row is an emitter: [0],[1] position, [2] kind 0 to 8, [3] frame counter. Kinds come in
     * three groups of three; the values vary by group, but each group has a vertical variant (dy
     * 10), a leftward one (dx -10) and a rightward one (dx 10, transform 1). On every 50th call
     * for a row, main.addEffect is called at the row's position plus the kind's offset.
     */
    public void updateEmitters(short[][] layer) {
        if (layer == null) {
            return;
        }
        // These are declared outside the loop, so a row with an unknown kind reuses the previous
        // row's values, or zeros if it is the first row.
        int a = 0, x = 0, y = 0, id = 0, trans = 0, dx = 0, dy = 0, dw = 0, dh = 0;
        for (int i = 0; i < layer.length; i++) {
            switch (layer[i][2]) {
                case 0:
                    a = 5;
                    x = 4;
                    y = 42;
                    id = 54;
                    trans = 0;
                    dx = 0;
                    dy = 10;
                    dw = 8;
                    dh = 44;
                    break;
                case 1:
                    a = 4;
                    x = -42;
                    y = -3;
                    id = 55;
                    trans = 0;
                    dx = -10;
                    dy = 0;
                    dw = 44;
                    dh = 8;
                    break;
                case 2:
                    a = 4;
                    x = 2;
                    y = -3;
                    id = 55;
                    trans = 1;
                    dx = 10;
                    dy = 0;
                    dw = 44;
                    dh = 8;
                    break;
                case 3:
                    a = 11;
                    x = 3;
                    y = 42;
                    id = 56;
                    trans = 0;
                    dx = 0;
                    dy = 10;
                    dw = 8;
                    dh = 44;
                    break;
                case 4:
                    a = 10;
                    x = -42;
                    y = -3;
                    id = 57;
                    trans = 0;
                    dx = -10;
                    dy = 0;
                    dw = 44;
                    dh = 8;
                    break;
                case 5:
                    a = 10;
                    x = 2;
                    y = -3;
                    id = 57;
                    trans = 1;
                    dx = 10;
                    dy = 0;
                    dw = 44;
                    dh = 8;
                    break;
                case 6:
                    a = 17;
                    x = 3;
                    y = 42;
                    id = 58;
                    trans = 0;
                    dx = 0;
                    dy = 10;
                    dw = 8;
                    dh = 44;
                    break;
                case 7:
                    a = 16;
                    x = -42;
                    y = -3;
                    id = 59;
                    trans = 0;
                    dx = -10;
                    dy = 0;
                    dw = 44;
                    dh = 8;
                    break;
                case 8:
                    a = 16;
                    x = 2;
                    y = -3;
                    id = 59;
                    trans = 1;
                    dx = 10;
                    dy = 0;
                    dw = 44;
                    dh = 8;
                    break;
                default:
                    break;
            }
            // 每 50 帧发射一次效果
            layer[i][3]++;
            if (layer[i][3] == 50) {
                main.addEffect(layer[i][0] + x, layer[i][1] + y, id, false, dx, dy, dw, dh, 0, main.effects);
                layer[i][3] = 0;
            }
            drawEmpty(layer[i][0], layer[i][1], a, 22, 36, (byte) trans);
        }
    }

    public static void drawEmpty(int x, int y, int w, int h, int dh, byte transform) {
    }

    /**
     * Array position equals the level number passed to loadLevel and the entry's position in
     * c.pak; loadLevelData maps the name back to that position.
     */
    String[] levelNames = {
            "fengbaoqiaobi1",
            "fengbaoqiaobi2",
            "fengbaoqiaobi3",
            "fengbaoqiaobi4",
            "fengbaoqiaobi5",
            "hanbing1",
            "hanbing2",
            "heifeng",
            "jiaotang",
            "longgu1",
            "longgu2",
            "longgu3",
            "longgu4",
            "longgu5",
            "longgu6",
            "longgu7",
            "sakelama1",
            "sakelama10",
            "sakelama2",
            "sakelama3",
            "sakelama4",
            "sakelama5",
            "sakelama6",
            "sakelama7",
            "sakelama8",
            "sakelama9",
            "wenyi1",
            "wenyi2",
            "wenyi3",
            "wenyi4",
            "wenyi5",
            "yaosai",
    };

    /**
     * Wrapping cache of the tiles around the view: world pixel p is stored at p modulo the buffer
     * size, so a tile always occupies the same buffer slot while the camera moves.
     */
    Image backBuffer;
    int bufferWidth, bufferHeight;

    // used to determine which boxes to redraw
    boolean bufferDirty;
    /**
     * Inclusive tile column and row range currently drawn into backBuffer.
     */
    int bufferLeft, bufferTop, bufferRight, bufferBottom;

    /**
     * Created only once. The size is the view rounded down to whole tiles plus two tiles per axis:
     * 240 gives 240 + 48 = 288, and 320 gives 320 - 8 + 48 = 360. Tile size is forced to 24 here
     * because no level has been read yet.
     */
    void initBuffer() {
        if (backBuffer == null) {
            // force a redraw
            bufferDirty = true;
            tileWidth = tileHeight = 24;
            bufferWidth = viewWidth - (viewWidth % tileWidth) + (tileWidth * 2);
            bufferHeight = viewHeight - (viewHeight % tileHeight) + (tileHeight * 2);
            backBuffer = Image.createImage(bufferWidth, bufferHeight);
        }
    }

    /**
     * Copies a bw by bh block starting at buffer point (bx, by) to screen point (sx, sy) by
     * clipping and offsetting the whole image, then restores a full-view clip.
     */
    void drawBufferRegion(Graphics g, int bx, int by, int bw, int bh, int sx, int sy) {
        g.setClip(sx, sy, bw, bh);
        g.drawImage(backBuffer, sx - bx, sy - by, 20);
        g.setClip(0, 0, viewWidth, viewHeight);
    }

    // 环形缓冲：只重绘新进入视野的行列，再分块贴到屏幕
    void drawTiled(Graphics g, int x, int y) {
        Graphics bufferGfx = backBuffer.getGraphics();
        int startBoxX, endBoxX, startBoxY, endBoxY;
        startBoxX = x / tileWidth;
        endBoxX = startBoxX + viewWidth / tileWidth + 1;
        startBoxY = y / tileHeight;
        endBoxY = startBoxY + viewHeight / tileHeight + 1;
        if (bufferDirty) {
            bufferDirty = false;
            redrawTiles(bufferGfx, startBoxX, startBoxY, endBoxX, endBoxY);
            bufferLeft = startBoxX;
            bufferTop = startBoxY;
            bufferRight = endBoxX;
            bufferBottom = endBoxY;
        } else {
            int start, end;
            if (bufferLeft != startBoxX) {
                if (bufferLeft < startBoxX) {
                    start = bufferRight + 1;
                    end = endBoxX;
                } else {
                    start = startBoxX;
                    end = bufferLeft - 1;
                }
                redrawTiles(bufferGfx, start, startBoxY, end, endBoxY);
                bufferLeft = startBoxX;
                bufferRight = endBoxX;
            }
            if (bufferTop != startBoxY) {
                if (bufferTop < startBoxY) {
                    start = bufferBottom + 1;
                    end = endBoxY;
                } else {
                    start = startBoxY;
                    end = bufferTop - 1;
                }
                redrawTiles(bufferGfx, startBoxX, start, endBoxX, end);
                bufferTop = startBoxY;
                bufferBottom = endBoxY;
            }
        } // end bufferDirty

        // s, t are the buffer position of the view's top-left corner and u, v that of its
        // bottom-right. u <= s means the view wraps horizontally, and v <= t that it wraps
        // vertically, so the copy splits into two or four blocks. Example: buffer 288, x = 200
        // gives s = 200 and u = 152, so 88 pixels come from buffer 200 and 152 pixels from buffer
        // 0, drawn at screen x 88.
        int s = x % bufferWidth;
        int t = y % bufferHeight;
        int u = (x + viewWidth) % bufferWidth;
        int v = (y + viewHeight) % bufferHeight;
        if (u > s) {
            if (v > t) {
                drawBufferRegion(g, s, t, viewWidth, viewHeight, 0, 0);
            } else {
                drawBufferRegion(g, s, t, viewWidth, viewHeight - v, 0, 0);
                drawBufferRegion(g, s, 0, viewWidth, v, 0, viewHeight - v);
            }
        } else {
            if (v > t) {
                drawBufferRegion(g, s, t, viewWidth - u, viewHeight, 0, 0);
                drawBufferRegion(g, 0, t, u, viewHeight, viewWidth - u, 0);
            } else {
                drawBufferRegion(g, s, t, viewWidth - u, viewHeight - v, 0, 0);
                drawBufferRegion(g, s, 0, viewWidth - u, v, 0, viewHeight - v);
                drawBufferRegion(g, 0, t, u, viewHeight - v, viewWidth - u, 0);
                drawBufferRegion(g, 0, 0, u, v, viewWidth - u, viewHeight - v);
            }
        }
    }

    /**
     * Draws the inclusive tile range into the buffer. Buffer coordinates start at the pixel
     * position modulo the buffer size and wrap by subtracting the size, so columns past the
     * buffer's right edge land at its left.
     */
    void redrawTiles(Graphics bufferGfx, int startTileX, int startTileY, int endTileX, int endTileY) {
        int x, y;
        int startX = (startTileX * tileWidth) % bufferWidth;
        int startY = (startTileY * tileHeight) % bufferHeight;
        byte tileValue;
        int rotation;
        y = startY;
        for (int tileY = startTileY;
                tileY <= endTileY;
                tileY++,
                y += tileHeight,
                y = (y >= bufferHeight) ? y - bufferHeight : y) {
            x = startX;
            for (int tileX = startTileX;
                    tileX <= endTileX;
                    tileX++,
                    x += tileWidth,
                    x = (x >= bufferWidth) ? x - bufferWidth : x) {
                // tileAt takes pixel coordinates, so the tile numbers are scaled back up; off-map
                // cells come back as -1 and are filled black below.
                tileValue = tileAt(tileX * tileWidth, tileY * tileHeight);
                rotation = getTileRotation(tileValue);
                if (tileValue != -1) {
                    // The clip limits each rotated region to its own cell so it cannot draw over
                    // its neighbours.
                    bufferGfx.setClip(x, y, tileWidth, tileHeight);

                    Renderer.drawImageRegion(
                            bufferGfx,
                            200 + getTileIndex(tileValue),
                            x,
                            y,
                            0,
                            0,
                            tileWidth,
                            tileHeight,
                            20,
                            rotation);

                    bufferGfx.setClip(cameraX, cameraY, 240, 320);
                } else {
                    bufferGfx.setClip(
                            x, y, tileWidth, tileHeight);
                    bufferGfx.setColor(0);
                    bufferGfx.fillRect(
                            x, y, tileWidth, tileHeight);

                    bufferGfx.setClip(cameraX, cameraY, 240, 320);
                }
            }
        }
    }

    /**
     * Each row is [0],[1] position and [2] an index into main.stageBuilder.objectSizes for width
     * and height. The first overlapping object decides the result, and an overlapping object of
     * width 0 ends the search with false. The push-out for rightward movement uses
     * main.player.width, not the width argument. Example: moving right into an object at x 300
     * with player width 20 gives hitX 279; moving down onto an object at y 200 of height 30 gives
     * hitY 169.
     */
    public boolean collideSprites(int x, int y, int width, int height, short[][] layer, int dx, int dy) {
        hitX = (short) x;
        hitY = (short) y;
        if (layer != null) {
            for (int i = 0; i < layer.length; i++) {
                short objectX = layer[i][0];
                short objectY = layer[i][1];

                // 主角碰撞箱与物件碰撞箱判定，碰撞时按移动方向修正坐标
                if (GameResources.rectsOverlap(
                        x,
                        y,
                        width,
                        height,
                        objectX,
                        objectY,
                        main.stageBuilder.objectSizes[layer[i][2]][0],
                        main.stageBuilder.objectSizes[layer[i][2]][1])) {
                    if (main.stageBuilder.objectSizes[layer[i][2]][0] == 0) {
                        return false;
                    }
                    // Horizontal movement takes priority, and the x push-out is used whenever dx
                    // is non-zero. With neither dx nor dy set, hitX and hitY stay at the input
                    // position.
                    if (dx != 0) {
                        if (dx > 0) {
                            hitX = (short) (layer[i][0] - main.player.width - 1);
                        } else {
                            hitX = (short) (layer[i][0] + main.stageBuilder.objectSizes[layer[i][2]][0] + 1);
                        }
                    } else {
                        if (dy > 0) {
                            hitY = (short) (layer[i][1] - main.stageBuilder.objectSizes[layer[i][2]][1] - 1);
                        } else if (dy < 0) {
                            hitY = (short) (layer[i][1] + height + 1);
                        }
                    }
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Applies the same push-out rules as collideSprites to a single rectangle. It returns false
     * whenever main.triggerSpawns is null, even if the rectangles overlap. Example: moving left
     * into a box at x 100 of width 40 gives hitX 141; moving up gives hitY = y2 + h1 + 1.
     */
    public boolean collideRect(
            int x1,
            int y1,
            int w1,
            int h1,
            int x2,
            int y2,
            int w2,
            int h2,
            int dx,
            int dy) {
        hitX = (short) x1;
        hitY = (short) y1;
        if (main.triggerSpawns == null) {
            return false;
        } else if (GameResources.rectsOverlap(x1, y1, w1, h1, x2, y2, w2, h2)) {
            if (dx != 0) {
                if (dx > 0) {
                    hitX = (short) (x2 - main.player.width - 1);
                } else {
                    hitX = (short) (x2 + w2 + 1);
                }
            } else {
                if (dy > 0) {
                    hitY = (short) (y2 - h2 - 1);
                } else if (dy < 0) {
                    hitY = (short) (y2 + h1 + 1);
                }
            }
            return true;
        } else {
            return false;
        }
    }

}
