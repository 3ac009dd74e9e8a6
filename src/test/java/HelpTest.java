import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpTest extends GameTest {
    /** A pixel of the up arrow, red once the text can scroll up. */
    static int upArrow() {
        return pixel(54, 123);
    }

    @Test
    public void storyTextScrollsAndRightSoftReturns() {
        press(DOWN, DOWN, FIRE);
        waitScreen("showHelp");
        assertEquals(0xC0C0C0, upArrow());
        press(DOWN);
        waitUntil("scrolled down", () -> upArrow() == 0xFF0000);
        press(UP);
        waitUntil("scrolled back to the top", () -> upArrow() == 0xC0C0C0);
        press(RIGHT_SOFT);
        waitScreen("runMainMenu");
    }
}
