import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrustTest extends GameTest {
    @Test
    public void wrongCluesLowerTheHeartsAndAtZeroTheRoundEnds() {
        newGame();
        press(RIGHT, FIRE); // button 1: the barman gives clue 1
        waitScreen("select");
        press(FIRE);
        readText();
        press(LEFT, FIRE); // button 0: clue 0, second in the notebook
        readText();
        press(RIGHT, RIGHT);
        for (int hearts = 2; hearts >= 0; hearts--) {
            press(FIRE); // button 2: present clue 0, the wrong one
            waitScreen("runClueMenu");
            press(DOWN, FIRE);
            waitScreen("showPagedText");
            assertEquals(hearts, GameEngine.variables[7]);
            readText();
        }
        readText(); // the polled state entry's game-over text
        waitScreen("runMainMenu");
        assertTrue(BJGame.engine.clues.isEmpty());

        // A new game starts its clue list with the cursor on the first line again.
        newGame();
        presentTheBarmansClue(); // the only clue, on the first line
        assertEquals("the card slid in", 0xC8BE96, pixel(60, 30));
        press(FIRE);
        waitUntil("scene 2", () -> GameEngine.sceneNumber == 2);
        readText();
        waitScreen("runMainMenu");
    }
}
