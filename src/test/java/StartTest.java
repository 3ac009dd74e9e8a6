import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void bootScriptRunsAndTheMainMenuShows() {
        // The boot entry set the mask key and the clue table; the event and main-loop blocks loaded.
        assertEquals(90, GameEngine.variables[100]);
        assertEquals("酒杯", BJGame.engine.clueTable[0][0]);
        assertEquals("药瓶", BJGame.engine.clueTable[1][0]);
        assertTrue(GameEngine.eventScript.loaded && GameEngine.mainLoopScript.loaded);
        assertEquals("runMainMenu", screen());
    }
}
