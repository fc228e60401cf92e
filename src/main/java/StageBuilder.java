/**
 * Holds fixed type codes and a table of value pairs, and buildStage preloads the images a given
 * level needs right after emptying the image cache. update and applyTable have empty bodies, so
 * apart from the constructor, buildStage is the only method here with an effect.
 */
public class StageBuilder {
    GameScene owner;
    final byte typeZero;
    final byte typeOne;
    final byte typeTwo;
    final byte typeFour;
    final byte typeFive;
    final byte typeSix;
    final byte typeSeven;
    final byte typeEight;
    final byte typeNine;
    final byte typeTen;
    final byte typeEleven;
    final byte typeTwelve;
    final byte typeFifteen;
    final byte typeSixteen;
    final byte typeSeventeen;
    final byte typeEighteen;
    /**
     * Twenty-eight pairs indexed by position, with {0, 0} at several indices; an index of 28 or
     * more, or a negative one, throws ArrayIndexOutOfBoundsException.
     */
    final int[][] objectSizes;

    public StageBuilder(GameScene gameScene) {
        // Each constant equals the number in its name; there is no constant for 3, 13 or 14.
        this.typeZero = 0;
        this.typeOne = 1;
        this.typeTwo = 2;
        this.typeFour = 4;
        this.typeFive = 5;
        this.typeSix = 6;
        this.typeSeven = 7;
        this.typeEight = 8;
        this.typeNine = 9;
        this.typeTen = 10;
        this.typeEleven = 11;
        this.typeTwelve = 12;
        this.typeFifteen = 15;
        this.typeSixteen = 16;
        this.typeSeventeen = 17;
        this.typeEighteen = 18;
        this.objectSizes = new int[][]{{22, 13}, {28, 13}, {0, 0}, {0, 0}, {0, 0}, {37, 12}, {0, 0}, {31, 7}, {0, 0}, {23, 7}, {24, 8}, {48, 11}, {24, 13}, {33, 11}, {55, 12}, {13, 7}, {38, 7}, {0, 0}, {48, 24}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {48, 24}, {48, 24}, {0, 0}};
    }

    // Does nothing for any code.
    public void update(int spawnOp) {
        switch (spawnOp) {
        }
    }

    /**
     * Clears the cached images and preloads the ones used by the given map.
     */
    public void buildStage(int level) {
        // Runs before the loads below, so those images are requested after the clear rather than
        // wiped by it.
        GameResources.clearAllImages();
        // Image 48 is loaded for every level. Level 8, and any level not listed, gets only this
        // one.
        GameResources.getImage(48);
        switch (level) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                GameResources.getImage(45);
                GameResources.getImage(7);
                break;
            }
            case 7:
            // Levels 7 and 31 share the same set of nine images.
            case 31: {
                GameResources.getImage(33);
                GameResources.getImage(34);
                GameResources.getImage(35);
                GameResources.getImage(36);
                GameResources.getImage(37);
                GameResources.getImage(0);
                GameResources.getImage(57);
                GameResources.getImage(15);
                GameResources.getImage(3);
                break;
            }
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
            case 30: {
                // These levels load the set used by levels 0 to 6, images 45 and 7, plus 8 and 9.
                GameResources.getImage(7);
                GameResources.getImage(8);
                GameResources.getImage(9);
                GameResources.getImage(45);
                break;
            }
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25: {
                // Same as the set for levels 0 to 6 except that image 6 takes the place of image
                // 7.
                GameResources.getImage(45);
                GameResources.getImage(6);
                break;
            }
        }
    }

    public void applyTable(short[][] table) {
    }
}
