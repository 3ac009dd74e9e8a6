import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts BJGame in MicroEmulator's headless host, in this JVM (a fresh one per test class, as the
 * engine's state is static), and plays it with the default device's key codes through the host's
 * event queue, the same queue that paints.
 */
public abstract class GameTest {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    /** The engine's loops that wait for keys. */
    static final List<String> SCREENS = Arrays.asList("runMainMenu", "showHelp", "playRound",
            "showPagedText", "select", "runClueMenu", "runSaveMenu");

    @BeforeClass
    public static void startGame() {
        System.setProperty("java.awt.headless", "true");
        new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "BJGame"})).start();
        waitUntil("the engine", () -> BJGame.engine != null);
        waitScreen("runMainMenu");
    }

    static Thread gameThread() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            for (StackTraceElement e : t.getStackTrace())
                if (e.getClassName().equals("GameEngine") && e.getMethodName().equals("run")) return t;
        return null;
    }

    /** The loop the game thread is waiting a frame in, or null. */
    static String screen() {
        return screen(gameThread());
    }

    /** The loop the thread t is waiting a frame in, or null. */
    static String screen(Thread t) {
        if (t == null) return null;
        StackTraceElement[] trace = t.getStackTrace();
        for (int i = 0; i + 1 < trace.length; i++) {
            if (trace[i].getMethodName().equals("waitFrame") && SCREENS.contains(trace[i + 1].getMethodName())) {
                String s = trace[i + 1].getMethodName();
                // playRound waits a frame while it loads too; its loop has run once when phase is 2.
                return s.equals("playRound") && (Integer) field("phase") != 2 ? null : s;
            }
        }
        return null;
    }

    static void waitScreen(String name) {
        waitUntil(name, () -> name.equals(screen()));
    }

    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + ", screen " + screen(), System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    static DisplayAccess host() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    /** Runs on the host's event thread, after the events already queued. */
    static void onEventThread(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        display().callSerially(() -> { r.run(); done.countDown(); });
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Hides the game behind another screen, and waits until its loop has stopped. */
    static void hide() {
        onEventThread(() -> display().setCurrent(new Form("")));
        waitUntil("paused", () -> !(Boolean) field("running"));
        sleep(300); // the frame under way ends first
    }

    static void show() {
        onEventThread(() -> display().setCurrent(BJGame.engine));
    }

    static Display display() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    }

    /** Presses and releases each key on the screen the game waits in, until the game has taken it. */
    static void press(int... codes) {
        for (int code : codes) {
            waitUntil("a screen", () -> screen() != null);
            String at = screen();
            host().keyPressed(code);
            host().keyReleased(code);
            onEventThread(() -> { }); // after the key events
            if (!"showHelp".equals(at)) waitUntil("key " + code + " taken", () -> !held(code) || gameThread() == null);
        }
    }

    static boolean held(int code) {
        switch (code) {
            case LEFT_SOFT: return GameEngine.leftSoftKey;
            case RIGHT_SOFT: return GameEngine.rightSoftKey;
            case FIRE: return GameEngine.fireKey;
            case UP: return GameEngine.keyUp;
            case DOWN: return GameEngine.keyDown;
            case LEFT: return GameEngine.keyLeft;
            default: return GameEngine.keyRight;
        }
    }

    /** Goes on through a text until the game leaves it. */
    static void readText() {
        waitScreen("showPagedText");
        while ("showPagedText".equals(screen())) {
            press(FIRE);
            waitUntil("the next screen", () -> screen() != null);
        }
    }

    /** From the main menu: a new game, through its opening text, to the play screen. */
    static void newGame() {
        press(FIRE);
        readText();
        waitScreen("playRound");
    }

    /** From the play screen on button 0: ask the barman for the second clue, present it, up to its text. */
    static void presentTheBarmansClue() {
        press(RIGHT, FIRE); // button 1: ask the barman for the second clue
        waitScreen("select");
        press(FIRE);
        readText();
        press(RIGHT, FIRE); // button 2: present it
        waitScreen("runClueMenu");
        press(FIRE);
        waitScreen("showPagedText");
    }

    static Object field(String name) {
        try {
            Field f = GameEngine.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(BJGame.engine);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The colour at x, y of the engine's back buffer, as 0xRRGGBB. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        ((Image) field("backBuffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
