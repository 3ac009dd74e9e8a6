import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChoiceListTest extends GameTest {
    @Test
    public void pickAPersonOrCancel() {
        newGame();
        press(RIGHT, FIRE); // button 1
        waitScreen("select");
        press(RIGHT_SOFT);
        waitScreen("playRound");
        assertEquals(255, GameEngine.variables[0]);
        press(FIRE);
        waitScreen("select");
        press(DOWN, FIRE); // the waitress
        readText();
        assertEquals(1, GameEngine.variables[0]);
        assertTrue(BJGame.engine.clues.isEmpty());
        press(FIRE);
        waitScreen("select");
        press(FIRE); // the barman gives the second clue
        readText();
        assertEquals(0, GameEngine.variables[0]);
        assertEquals(Integer.valueOf(1), BJGame.engine.clues.elementAt(0));
    }
}
