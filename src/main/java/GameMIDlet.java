import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {

	GameCanvas canvas = new GameCanvas();
	
	Thread thread;

	static short frameDelay = 100;
	static Display display;
	static GameMIDlet instance;

    static int frameCount = 0;

	public GameMIDlet() {
		instance = this;
		// The repaint loop starts at construction, before startApp, and pauseApp does not stop it;
		// destroyApp does.
		thread = new Thread(this);
		thread.start();
	}

	public void startApp() {

		// display is null only on the first start; a resume after pauseApp calls showNotify
		// instead.
		if (display == null) {
			display = Display.getDisplay(this);
			display.setCurrent(canvas);
		} else {
			canvas.showNotify();
		}
	}

	public void pauseApp() {
		canvas.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
		// Ends the repaint loop in run.
		thread = null;
	}

    // opens the web page through the platform browser
    public static void openWebPage(int index) {
        String[] urls = {"http://portal.example/wap/jump.do?s=YOUR_APP_ID&c=1000&t=02"};
        try {
            instance.platformRequest(urls[0]);
        } catch (Exception e) {
        }
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

	public void run() {
		while (thread != null) {
			try {
                frameCount++;
                // At the default 100 ms delay this requests about ten repaints a second.
                Thread.sleep(frameDelay);
                canvas.repaint();
            } catch (Exception e) {
            }
		}
	}
}
