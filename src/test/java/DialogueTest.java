import org.junit.Test;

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
}
