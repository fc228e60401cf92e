/*
 * Boots the MIDlet and records each distinct screen on the way to the title (17). It then checks
 * that fire is held back for ten frames before it opens the main menu with its dialogue table
 * loaded. A second test pins atan2Deg on long vectors.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BootTest extends GameDriver {

    @Test
    public void bootsThroughSplashesLoadingAndTitleToMainMenu() {
        startMidlet();
        List<Integer> seen = new ArrayList<Integer>();
        seen.add((int) GameCanvas.currentScreen);
        // Adds a screen only when it differs from the last one recorded, so the list holds
        // transitions, not frames; the wait is capped at 200 frames.
        for (int i = 0; i < 200 && GameCanvas.currentScreen != 17; i++) {
            frames(1);
            if (seen.get(seen.size() - 1) != GameCanvas.currentScreen) {
                seen.add((int) GameCanvas.currentScreen);
            }
        }
        assertEquals("[-3, -2, -1, 34, 17]", seen.toString());
        press(GameCanvas.KEY_5);
        assertEquals("keys wait for the prompt", 17, GameCanvas.currentScreen);
        frames(10);
        press(GameCanvas.KEY_5);
        assertEquals(2, GameCanvas.currentScreen);
        assertTrue(canvas.dialogTexts.length >= 43);
    }

    @Test
    public void anglesComeOutRightForVectorsLongerThan100() {
        // (30, 40) gives 53, (100, 100) gives 45 and (-200, 200) gives 135.
        assertEquals(53, GameCanvas.atan2Deg(30, 40));
        assertEquals(45, GameCanvas.atan2Deg(100, 100));
        assertEquals(135, GameCanvas.atan2Deg(-200, 200));
    }
}
