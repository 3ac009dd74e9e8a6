import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrustTest extends GameTest {
    @Test
    public void wrongCluesLowerTheHeartsAndAtZeroTheRoundEnds() {
        newGame();
        press(FIRE); // button 0: clue 0
        readText();
        press(RIGHT, RIGHT);
        for (int hearts = 2; hearts >= 0; hearts--) {
            press(FIRE); // button 2: present clue 0, the wrong one
            waitScreen("runClueMenu");
            press(FIRE);
            waitScreen("showPagedText");
            assertEquals(hearts, GameEngine.variables[7]);
            readText();
        }
        readText(); // the polled state entry's game-over text
        waitScreen("runMainMenu");
        assertTrue(BJGame.engine.clues.isEmpty());
    }
}
