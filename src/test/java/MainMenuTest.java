import org.junit.Test;

public class MainMenuTest extends GameTest {
    @Test
    public void arrowsMoveWithWraparoundAndFireOrLeftSoftChooses() {
        press(RIGHT, DOWN, FIRE); // 0 -> 1 -> 2: help
        waitScreen("showHelp");
        press(RIGHT_SOFT);
        waitScreen("runMainMenu");
        press(DOWN, RIGHT, UP, LEFT, LEFT_SOFT); // 2 -> 3 -> 0 -> 3 -> 2: help again
        waitScreen("showHelp");
    }
}
