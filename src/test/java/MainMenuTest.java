/*
 * Runs three main-menu checks in name order. Each starts on screen 2, as atMainMenu asserts, and
 * boots only when no canvas exists yet. Every test undoes its cursor moves, and the exit test must
 * run last because it ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest extends GameDriver {

    @Before
    public void atMainMenu() {
        if (canvas == null) {
            toMainMenu();
        }
        assertEquals(2, GameCanvas.currentScreen);
    }

    @Test
    public void a_helpAndAboutPageThroughAndReturn() {
        // From the first entry, two steps down open the help pages (5), and two steps up from
        // there open the about pages (6).
        press(GameCanvas.KEY_DOWN, 2);
        press(GameCanvas.KEY_FIRE);
        assertEquals(5, GameCanvas.currentScreen);
        frames(1);
        press(GameCanvas.KEY_RIGHT);
        // animTick serves as the page counter, so right moves it to 1 and going left past the
        // first page wraps to the last.
        assertEquals(1, GameCanvas.animTick);
        press(GameCanvas.KEY_LEFT, 2);
        assertTrue("left wraps to the last page", GameCanvas.animTick > 1);
        press(GameCanvas.KEY_SOFT_RIGHT);
        assertEquals(2, GameCanvas.currentScreen);

        press(GameCanvas.KEY_UP, 2);
        press(GameCanvas.KEY_5);
        assertEquals(6, GameCanvas.currentScreen);
        frames(1);
        press(GameCanvas.KEY_6);
        assertEquals(1, GameCanvas.animTick);
        press(GameCanvas.KEY_SOFT_LEFT);
        assertEquals(2, GameCanvas.currentScreen);
    }

    @Test
    public void b_pausingTheMidletShowsThePauseScreenAndAKeyResumes() {
        press(GameCanvas.KEY_DOWN);
        // Pauses through MIDletBridge's pauseApp; one frame then shows screen 50, and any key,
        // here 0, returns to the menu with the cursor still on 1.
        pauseMidlet();
        frames(1);
        assertEquals(50, GameCanvas.currentScreen);
        press(GameCanvas.KEY_0);
        assertEquals(2, GameCanvas.currentScreen);
        assertEquals(1, GameCanvas.menuIndex);
        press(GameCanvas.KEY_UP);
    }

    @Test
    public void c_exitEndsTheMidlet() {
        // Moving up from the first entry wraps to index 4, and pressing 5 there ends the MIDlet.
        press(GameCanvas.KEY_UP);
        assertEquals(4, GameCanvas.menuIndex);
        press(GameCanvas.KEY_5);
        assertNull(GameMIDlet.instance);
    }
}
