import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class NewGameTest extends GameTest {
    @Test
    public void clearsVariablesRunsBootEntryOneAndLoadsTheFirstScene() {
        GameEngine.variables[50] = 7;
        press(FIRE);
        waitScreen("showPagedText");
        assertEquals(0, GameEngine.variables[50]);
        assertEquals(10, GameEngine.variables[8]);
        assertEquals(1, GameEngine.variables[6]);
        assertEquals(3, GameEngine.variables[7]);
        assertEquals(1, GameEngine.sceneNumber);
        assertEquals(1, GameEngine.variables[9]);
        assertArrayEquals(new String[] {"询问", "出示", "移动"}, Arrays.copyOfRange(GameEngine.labels, 1, 4));
        assertEquals("欲望酒吧", GameEngine.labels[9]);
        readText();
        waitScreen("playRound");
        assertTrue(GameEngine.stateScript.loaded);
        assertEquals("调查", GameEngine.labels[0]);
    }
}
