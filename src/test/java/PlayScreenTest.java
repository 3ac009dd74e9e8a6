import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayScreenTest extends GameTest {
    @Test
    public void topBarButtonsAndWhatEachButtonRuns() {
        newGame();
        assertEquals("heart", 0xDC1E3C, pixel(61, 1));
        assertEquals("coin", 0xF0C800, pixel(93, 1));
        assertEquals("button strip", 0x466EA0, pixel(5, 126));
        press(LEFT, FIRE); // wraps to button 5: the state table's hint, for a coin
        readText();
        assertEquals(9, GameEngine.variables[8]);
        press(RIGHT, RIGHT, FIRE); // wraps to 0, then 1: the scene's list of people
        waitScreen("select");
        press(RIGHT_SOFT, RIGHT, FIRE); // 2: the scene's clue menu
        waitScreen("runClueMenu");
        press(RIGHT_SOFT, RIGHT, FIRE); // 3: the scene's move
        readText();
        assertEquals("酒吧后门", GameEngine.labels[9]);
        press(RIGHT, FIRE); // 4: the notebook
        waitScreen("runClueMenu");
        press(RIGHT_SOFT);
        waitScreen("playRound");
    }
}
