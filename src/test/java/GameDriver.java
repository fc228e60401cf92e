import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real GameMIDlet on MicroEmulator's headless device and drives its GameCanvas on the
 * emulator's event thread: a frame is one paint, a key is one press and release. The MIDlet's own
 * repaint clock is slowed so that only the test paints frames. Each test class runs in a JVM of
 * its own (see pom.xml), so each starts the MIDlet once.
 */
abstract class GameDriver {
    static GameCanvas canvas;
    static Display display;
    static Graphics g;

    static synchronized void startMidlet() {
        if (canvas != null) {
            return;
        }
        GameMIDlet.frameDelay = Short.MAX_VALUE;
        Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
        display = Display.getDisplay(GameMIDlet.instance);
        canvas = GameMIDlet.instance.canvas;
        g = Image.createImage(240, 320).getGraphics();
    }

    /** Runs r on the emulator's event thread, where paints and keys land, and rethrows its failure. */
    static void onEventThread(final Runnable r) {
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        display.callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } catch (Throwable t) {
                    failure[0] = t;
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (failure[0] instanceof RuntimeException) {
            throw (RuntimeException) failure[0];
        }
        if (failure[0] != null) {
            throw new RuntimeException(failure[0]);
        }
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            onEventThread(new Runnable() {
                public void run() {
                    canvas.paint(g);
                }
            });
        }
    }

    /** Presses and releases key, then paints one frame. */
    static void press(final int key) {
        onEventThread(new Runnable() {
            public void run() {
                canvas.keyPressed(key);
                canvas.keyReleased(key);
            }
        });
        frames(1);
    }

    static void key(final int key, final boolean down) {
        onEventThread(new Runnable() {
            public void run() {
                if (down) {
                    canvas.keyPressed(key);
                } else {
                    canvas.keyReleased(key);
                }
            }
        });
    }

    /** Holds key down for n frames, then releases it and paints one more frame. */
    static void hold(int key, int n) {
        key(key, true);
        frames(n);
        key(key, false);
        frames(1);
    }

    /** Walks the hero along x, then along y, to within a step of (x, y). */
    static void walkTo(int x, int y) {
        Player p = GameScene.player;
        for (int i = 0; i < 300 && Math.abs(p.posX - x) > 3; i++) {
            hold(p.posX > x ? GameCanvas.KEY_LEFT : GameCanvas.KEY_RIGHT, 1);
        }
        for (int i = 0; i < 300 && Math.abs(p.posY - y) > 3; i++) {
            hold(p.posY > y ? GameCanvas.KEY_UP : GameCanvas.KEY_DOWN, 1);
        }
    }

    /** Pages through the open dialogue with 5 until the world shows again. */
    static void talkThrough() {
        for (int i = 0; i < 40 && GameCanvas.currentScreen == 10; i++) {
            press(GameCanvas.KEY_5);
            frames(4);
        }
    }

    /** Plays a new game's scripted walk-ins and their dialogue until the hero is free on task 2. */
    static void playIntro() {
        for (int i = 0; i < 800 && (GameCanvas.currentScreen != 7 || MoveController.running
                || GameScene.quests.findFirstActiveTask() < 2); i++) {
            if (GameCanvas.currentScreen == 10) {
                press(GameCanvas.KEY_5);
            } else {
                frames(1);
            }
        }
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Paints frames until the canvas shows screen, failing after max frames. */
    static void untilScreen(int screen, int max) {
        for (int i = 0; i < max && GameCanvas.currentScreen != screen; i++) {
            frames(1);
        }
        if (GameCanvas.currentScreen != screen) {
            throw new AssertionError("screen " + GameCanvas.currentScreen + " instead of " + screen);
        }
    }

    /** Boots through the splashes, loading bar and title to the main menu. */
    static void toMainMenu() {
        startMidlet();
        untilScreen(17, 200);
        frames(10);
        press(GameCanvas.KEY_5);
        untilScreen(2, 5);
    }

    static void pauseMidlet() {
        MIDletBridge.getMIDletAccess(GameMIDlet.instance).pauseApp();
    }
}
