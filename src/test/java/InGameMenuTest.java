import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class InGameMenuTest extends GameTest {
    @Test
    public void saveLoadHelpAndQuit() throws Exception {
        newGame();
        press(FIRE); // button 0: clue 0
        readText();
        press(LEFT_SOFT);
        waitScreen("runSaveMenu");
        press(FIRE); // save
        waitScreen("runSaveMenu"); // the menu waits again once the save is done
        RecordStore store = RecordStore.openRecordStore("game", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // The scene, one byte a clue, then the 120 variables, 16-bit little-endian.
        assertEquals(1 + 1 + 240, record.length);
        assertEquals(1, record[0]);
        assertEquals(0, record[1]);
        assertEquals(10, record[2 + 2 * 8]);
        assertEquals(1, record[2 + 2 * 20]);
        press(RIGHT_SOFT, LEFT, FIRE); // back; button 5, the hint, costs a coin
        readText();
        assertEquals(9, GameEngine.variables[8]);
        press(LEFT_SOFT, DOWN, FIRE); // load
        readText();
        assertEquals(10, GameEngine.variables[8]);
        assertEquals(Integer.valueOf(0), BJGame.engine.clues.elementAt(0));
        press(LEFT_SOFT, DOWN, DOWN, FIRE); // help, then back to this menu
        waitScreen("showHelp");
        press(RIGHT_SOFT);
        waitScreen("runSaveMenu");
        press(DOWN, FIRE); // quit
        waitScreen("runMainMenu");
    }
}
