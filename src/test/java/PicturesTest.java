import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PicturesTest extends GameTest {
    static boolean inScriptPause() {
        Thread t = gameThread();
        if (t == null) return false;
        StackTraceElement[] trace = t.getStackTrace();
        for (int i = 0; i + 1 < trace.length; i++)
            if (trace[i].getMethodName().equals("sleepUntilActive")) return trace[i + 1].getClassName().equals("ScriptRunner");
        return false;
    }

    @Test
    public void backgroundsPortraitAndScriptDrawnImages() {
        press(FIRE);
        waitScreen("showPagedText");
        assertEquals("background", 0x3C1E32, pixel(10, 30));
        assertEquals("portrait slid in to x 89", 0xAA8C78, pixel(92, 30));
        readText();
        press(LEFT, LEFT, LEFT, FIRE); // button 3: move
        waitScreen("showPagedText");
        assertEquals("new background", 0x1E3228, pixel(10, 30));
        readText();
        press(LEFT_SOFT, UP, FIRE); // quit: the main loop draws the title and logo again
        waitUntil("the title's pause", PicturesTest::inScriptPause);
        assertEquals("title", 0x78141E, pixel(10, 20));
        assertEquals("logo", 0xE6C850, pixel(40, 100));
    }
}
