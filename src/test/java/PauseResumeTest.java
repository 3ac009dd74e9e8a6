import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseResumeTest extends GameTest {
    @Test
    public void theLoopWaitsWhileHiddenAndGoesOnWhenShown() {
        hide();
        BJGame.engine.keyPressed(RIGHT);
        sleep(500);
        assertTrue("the menu took no key while hidden", GameEngine.keyRight);
        show();
        waitUntil("the menu takes the key", () -> !GameEngine.keyRight);
    }
}
