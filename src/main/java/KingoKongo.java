/*
 * Runs the game as a MIDlet. On the first start it builds both screens and a thread whose run loop
 * updates and repaints whichever screen is shown, once every 50 ms tick. pauseApp and destroyApp
 * stop that loop by clearing loop. startGame, showMenu, resumeGame and endGame switch the display
 * between the screens, and endGame also stores the score.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the menu and the game screen in turn, and runs the loop that updates and
 * repaints whichever is shown.
 */
public class KingoKongo extends MIDlet implements Runnable {
    // milliseconds a tick
    private static final int TICK = 50;

    private Display display;
    private GameScreen gameScreen;
    private GameMenuScreen menuScreen;
    private Thread loop;

    public static void log(String message) {
        System.out.println(message);
    }

    protected void startApp() {
        // Only a start with display still null builds the screens; a start after a pause keeps
        // them and only begins a new loop thread.
        if (display == null) {
            display = Display.getDisplay(this);
            // the menu reads the game screen's images and tile size, so the game screen comes first
            gameScreen = new GameScreen(this);
            menuScreen = new GameMenuScreen(this);
            SoundManager.soundEnabled = ScoreStore.getSoundSetting() == 1;
            display.setCurrent(menuScreen);
        }
        loop = new Thread(this);
        loop.start();
    }

    protected void pauseApp() {
        loop = null;
    }

    protected void destroyApp(boolean unconditional) {
        loop = null;
    }

    public void run() {
        // The loop lasts only while this thread is the one in loop, so clearing loop or starting
        // another thread makes the old one stop at its next check.
        while (loop == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            if (display.getCurrent() == gameScreen) {
                gameScreen.update();
                gameScreen.repaint();
            } else {
                menuScreen.update();
                menuScreen.repaint();
            }
            // Sleeps off what is left of the tick: a tick that took 60 ms gives rest -10, so the
            // thread still sleeps 1 ms.
            long rest = TICK - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException error) {
                return;
            }
        }
    }

    public void startGame(int level) {
        gameScreen.startGame(level);
        display.setCurrent(gameScreen);
    }

    public void showMenu() {
        menuScreen.setResumeVisible(true);
        display.setCurrent(menuScreen);
    }

    public void resumeGame() {
        gameScreen.onShow();
        display.setCurrent(gameScreen);
    }

    public void endGame(int score) {
        ScoreStore.addScore(score);
        menuScreen.setResumeVisible(false);
        display.setCurrent(menuScreen);
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
