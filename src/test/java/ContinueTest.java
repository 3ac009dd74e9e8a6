import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ContinueTest extends GameTest {
    @Test
    public void restoresTheSavedGameOrWithNoneStartsANewOne() throws Exception {
        press(DOWN, FIRE); // no saved game yet: a new game
        readText();
        waitScreen("playRound");
        assertEquals(3, GameEngine.variables[7]);
        press(FIRE); // button 0: clue 0
        readText();
        press(LEFT_SOFT, FIRE, RIGHT_SOFT); // save
        RecordStore store = RecordStore.openRecordStore("game", false);
        byte[] record = store.getRecord(1);
        record[record.length - 2] = record[record.length - 1] = (byte) 0xFF; // variables[119] = -1
        store.setRecord(1, record, 0, record.length);
        store.closeRecordStore();
        press(LEFT_SOFT, UP, FIRE); // quit
        waitScreen("runMainMenu");
        press(DOWN, FIRE);
        readText();
        assertEquals(Integer.valueOf(0), BJGame.engine.clues.elementAt(0));
        assertEquals(1, GameEngine.variables[20]);
        assertEquals(-1, GameEngine.variables[119]);
    }
}
