import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DialogueTest extends GameTest {
    @Test
    public void textGoesOnTwoLinesAScreen() {
        press(FIRE);
        waitScreen("showPagedText");
        // The 25-character opening text is three 10-character lines: two screens.
        press(DOWN);
        waitScreen("showPagedText");
        press(LEFT_SOFT);
        waitScreen("playRound");
        press(FIRE); // button 0: a 12-character text, one screen, then the clue's message
        waitScreen("showPagedText");
        press(FIRE);
        waitUntil("the clue", () -> BJGame.engine.clues.size() == 1);
        waitScreen("showPagedText");
    }

    @Test
    public void theLastOfFifteenLinesGetsAScreen() throws Exception {
        readText();
        press(LEFT_SOFT, DOWN, DOWN, FIRE); // help, which takes neither fire nor left soft
        waitScreen("showHelp");
        StringBuilder text = new StringBuilder();
        while (text.length() < 145) text.append(text.length() % 10);
        boolean[] done = {false};
        // 145 characters are 15 lines: seven screens of two, and the last line alone.
        Thread t = new Thread(() -> { BJGame.engine.showPagedText(0, text.toString()); done[0] = true; });
        t.start();
        for (int screen = 1; screen <= 8; screen++) {
            waitUntil("screen " + screen, () -> "showPagedText".equals(screen(t)) || !t.isAlive());
            assertTrue("screen " + screen, t.isAlive());
            host().keyPressed(FIRE);
            host().keyReleased(FIRE);
            onEventThread(() -> { });
            waitUntil("fire taken", () -> !GameEngine.fireKey);
        }
        t.join(5000);
        assertTrue(done[0]);
        press(RIGHT_SOFT);
        waitScreen("runSaveMenu");
    }
}
