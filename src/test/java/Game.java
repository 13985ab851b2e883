import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in the emulator, headless, once a test JVM, and plays it as a phone
 * would: key presses, and the loop's ticks one at a time while the loop itself is paused.
 */
public class Game {
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;

    // what the game printed since the test JVM started
    public static final StringBuffer output = new StringBuffer();
    public static KingoKongo midlet;

    public static synchronized KingoKongo start() throws Exception {
        if (midlet == null) {
            final PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                public void write(int b) {
                    output.append((char) b);
                    out.write(b);
                }
            }, true));
            Headless.main(new String[] {"--appclassloader", "system", "KingoKongo"});
            for (int i = 0; i < 100 && shown() == null; i++) {
                Thread.sleep(50);
            }
            midlet = (KingoKongo) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /**
     * Starts the game as after a restart of the phone's MIDlet (fresh screens from the stored
     * settings), then pauses its loop so that the test ticks it.
     */
    public static void restart() throws Exception {
        start();
        set(midlet, "display", null);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        pause();
        sync();
    }

    public static void pause() throws Exception {
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        Thread.sleep(150);
    }

    public static Displayable shown() {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    public static GameScreen game() throws Exception {
        return (GameScreen) get(midlet, "gameScreen");
    }

    public static GameMenuScreen menu() throws Exception {
        return (GameMenuScreen) get(midlet, "menuScreen");
    }

    public static Player hero() throws Exception {
        return (Player) get(game(), "hero");
    }

    public static void press(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        sync();
    }

    public static void release(int key) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        sync();
    }

    // waits until the emulator's event thread has handled what came before: keys, screen changes
    public static void sync() throws Exception {
        final boolean[] done = {false};
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            if (!done[0]) {
                done.wait(5000);
            }
        }
    }

    public static void tap(int key) throws Exception {
        press(key);
        release(key);
    }

    // one tick of the loop on the screen shown
    public static void tick(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            if (shown() == game()) {
                game().update();
            } else {
                menu().update();
            }
        }
    }

    public static int state() throws Exception {
        return getInt(game(), "state");
    }

    /**
     * New game from a fresh menu, then fire on the level screen: level is the one that loads.
     */
    public static void startLevel(int level) throws Exception {
        tap(FIRE);
        Level.levelIndex = level - 1;
        tap(FIRE);
        tick(1);
    }

    // leaves the hero alone in the level, and its time so far a minute
    public static void clearEnemies() throws Exception {
        Level.objects.reset();
        Level.spawnLeft = false;
        Level.spawnRight = false;
        set(game(), "startTime", new Long(System.currentTimeMillis() - 60000L));
    }

    /**
     * Plays a line of moves tick by tick, one key at a time as the emulator takes them: each word
     * holds its key for its ticks, L R U D the arrows and W none, and F taps fire at its start
     * ("U30" holds up for 30 ticks). Stops when the game leaves play.
     */
    public static void play(String moves) throws Exception {
        String[] words = moves.split(" ");
        for (int w = 0; w < words.length && state() == 1; w++) {
            String keys = words[w].replaceAll("[0-9]", "");
            int ticks = Integer.parseInt(words[w].replaceAll("[^0-9]", ""));
            int[] arrows = {LEFT, RIGHT, UP, DOWN};
            for (int i = 0; i < 4; i++) {
                if (keys.indexOf("LRUD".charAt(i)) >= 0) {
                    press(arrows[i]);
                }
            }
            if (keys.indexOf('F') >= 0) {
                tap(FIRE);
            }
            for (int i = 0; i < ticks && state() == 1; i++) {
                tick(1);
            }
            for (int i = 0; i < 4; i++) {
                if (keys.indexOf("LRUD".charAt(i)) >= 0) {
                    release(arrows[i]);
                }
            }
        }
    }

    // paints the screen shown, as the phone would, into an image of the screen's size
    public static void draw() {
        Displayable screen = shown();
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(screen.getWidth(), screen.getHeight());
        if (screen instanceof GameScreen) {
            ((GameScreen) screen).paint(image.getGraphics());
        } else {
            ((GameMenuScreen) screen).paint(image.getGraphics());
        }
    }

    public static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    public static int getInt(Object owner, String name) throws Exception {
        return field(owner, name).getInt(owner);
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
