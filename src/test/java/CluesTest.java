import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CluesTest extends GameTest {
    @Test
    public void collectedWithAMessageListedInTheNotebookAndPresented() {
        newGame();
        press(FIRE); // button 0
        waitScreen("showPagedText");
        press(FIRE);
        waitScreen("showPagedText"); // the clue's message
        assertEquals(Integer.valueOf(0), BJGame.engine.clues.elementAt(0));
        assertEquals(1, GameEngine.variables[20]);
        readText();
        press(LEFT, LEFT, FIRE); // button 4: the notebook, view only
        waitScreen("runClueMenu");
        press(FIRE);
        waitScreen("runClueMenu");
        press(RIGHT_SOFT);
        waitScreen("playRound");
        press(LEFT, LEFT, FIRE); // button 2: present a clue
        waitScreen("runClueMenu");
        press(RIGHT_SOFT);
        waitScreen("playRound");
        assertEquals(255, GameEngine.variables[1]);
        assertEquals(3, GameEngine.variables[7]);
    }
}
