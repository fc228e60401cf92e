import javax.microedition.lcdui.Graphics;

/**
 * Screens 70 and 71, painted straight to g before the queue flush. GameCanvas.keyPressed handles
 * their keys: on 70 the left soft key, fire or 5 goes back and the right one opens 71; on 71 the
 * right soft key quits.
 */
final class IntroScreen {

    static void drawIntro(Graphics g) {
        GameCanvas.clearScreen(g, 0);
        GameCanvas.instance.drawSoftKeys("返回", "更多");
    }

    static void drawOutro(Graphics g) {
        GameCanvas.clearScreen(g, 0);
        GameCanvas.instance.drawSoftKeys("", "退出");
    }
}
