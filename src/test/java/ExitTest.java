import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest extends GameTest {
    @Test
    public void exitFadesToWhiteAndEndsTheGame() {
        press(UP, FIRE);
        waitUntil("the game thread's end", () -> gameThread() == null);
        assertEquals((short) 0xFFF, field("fadeColor"));
        assertFalse(GameEngine.sceneScript.loaded);
    }
}
