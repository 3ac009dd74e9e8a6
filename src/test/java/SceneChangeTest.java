import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SceneChangeTest extends GameTest {
    @Test
    public void theRightClueLoadsSceneTwoWhoseEndingReturnsToTheMenu() {
        newGame();
        presentTheBarmansClue();
        assertEquals("the card slid in", 0xC8BE96, pixel(60, 30));
        press(FIRE);
        waitUntil("scene 2", () -> GameEngine.sceneNumber == 2);
        waitScreen("showPagedText");
        assertEquals("the ending's background", 0x1E2846, pixel(10, 30));
        readText();
        waitScreen("runMainMenu");
        assertTrue(BJGame.engine.clues.isEmpty());
    }
}
