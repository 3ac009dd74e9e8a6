/*
 * Tests ScriptRunner by assembling bytecode blocks by hand: sh encodes a 16-bit argument, op
 * frames an opcode with its argument bytes, and run prefixes an entry table before loading and
 * running one entry. Results come back as run's return value or in GameEngine's static variables,
 * labels and scene number. That state is shared with the game GameTest keeps running, so a test
 * that changes the scene number puts it back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** The interpreter's rules, on small hand-made blocks, beside the running game at its menu. */
public class ScriptRunnerTest extends GameTest {
    /**
     * Tag byte 35, then the value low byte first, so sh(260) gives 35, 4, 1.
     */
    static byte[] sh(int v) {
        return new byte[] {35, (byte) v, (byte) (v >> 8)};
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    /**
     * The length byte counts only the argument bytes, so op(23, sh(1)) takes five bytes and op(13)
     * takes two.
     */
    static byte[] op(int code, byte[]... args) {
        byte[] a = cat(args);
        return cat(new byte[] {(byte) code, (byte) a.length}, a);
    }

    /** Op 3 or 6: to target when variables[var] op value does not hold. */
    static byte[] jump(int code, int target, int var, char op, int value) {
        // Two header bytes plus eleven argument bytes make the 13 the test below counts on.
        return op(code, new byte[] {(byte) target, 0, 0, 0}, sh(var), new byte[] {(byte) op}, sh(value));
    }

    /** Runs one entry of a block made of the given entries' code. */
    static int run(int entry, byte[]... entries) {
        // The header holds the entry count, then each entry's start as two bytes, low first,
        // counted from the first byte after the header.
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        header.write(entries.length);
        int offset = 0;
        for (byte[] e : entries) {
            header.write(offset);
            header.write(offset >> 8);
            offset += e.length;
        }
        byte[] block = cat(header.toByteArray(), cat(entries));
        return new ScriptRunner(0, 0x1000).loadAndRun(block, 0, block.length, entry);
    }

    @Test
    public void arithmeticWithSubtractionClampedAtZero() {
        // If 16, 17, 19, 20 and 18 are set, add, multiply, divide and subtract, variable 110 goes
        // 7, 12, 36, 9, 8, while variable 111 goes from 2 down to 0, not -3.
        run(0, cat(op(16, sh(110), sh(7)), op(17, sh(110), sh(5)), op(19, sh(110), sh(3)),
                op(20, sh(110), sh(4)), op(18, sh(110), sh(1)), op(16, sh(111), sh(2)), op(18, sh(111), sh(5))));
        assertEquals(8, GameEngine.variables[110]);
        assertEquals(0, GameEngine.variables[111]);
    }

    @Test
    public void conditionalJumpsGoWhenTheComparisonFails() {
        GameEngine.variables[110] = 5;
        // Each row is variable, comparison, value and the op 23 result expected; variable 110 is
        // 5, so '!' 5 fails and jumps to 18, returning 2, and an unknown '?' also jumps.
        Object[][] cases = {{110, '=', 5, 1}, {110, '!', 5, 2}, {110, '>', 4, 1}, {110, '<', 4, 2},
            {110, '?', 5, 2}, {120, '!', 5, 1}};
        for (int code : new int[] {3, 6})
            for (Object[] c : cases) // jump, 13 bytes; op 23 #1 at 13; op 23 #2 at 18
                assertEquals(code + " " + c[1] + " " + c[0], c[3], run(0, cat(jump(code, 18, (Integer) c[0],
                        (Character) c[1], (Integer) c[2]), op(23, sh(1)), op(23, sh(2)))));
    }

    @Test
    public void callsByEntryReturnAndEntryJumps() {
        // The entry jump leaves entry 0, so its op 23 with 9 never runs; op 2 at the end of entry
        // 3 hands control back to entry 2, which returns 4.
        int result = run(0,
                cat(op(12, sh(1)), op(17, sh(110), sh(1)), op(34, sh(2)), op(23, sh(9))),
                cat(op(16, sh(110), sh(5)), op(13)),
                cat(op(34, sh(7)), op(12, sh(3)), op(23, sh(4))), // entry 7 is out of range: ignored
                cat(op(17, sh(110), sh(10)), op(2)));
        assertEquals(4, result);
        assertEquals(16, GameEngine.variables[110]);
    }

    @Test
    public void runResults() {
        assertEquals("entry out of range", -2, run(1, op(23, sh(1))));
        assertEquals("op 2 ends the run", 0, run(0, cat(op(2), op(23, sh(1)))));
        assertEquals(7, run(0, cat(op(23, sh(7)), op(23, sh(1)))));
        // Op 22 changes the shared scene number, so it is saved here and restored below.
        byte scene = GameEngine.sceneNumber;
        assertEquals(5, run(0, cat(op(22, sh(2)), op(23, sh(1)))));
        assertEquals(2, GameEngine.sceneNumber);
        GameEngine.sceneNumber = scene;
    }

    @Test
    public void stringsOfMoreThan250BytesAreNotRead() {
        byte[] text = new byte[251];
        text[0] = (byte) 250;
        for (int i = 1; i < text.length; i += 2) text[i] = 'A';
        GameEngine.labels[7] = "kept";
        // The first string has length byte 250 and 250 bytes; the second claims 251 and is
        // skipped, leaving labels[7] as it was.
        run(0, cat(op(37, sh(8), text), op(37, sh(7), new byte[] {(byte) 251})));
        assertEquals(125, GameEngine.labels[8].length());
        assertEquals("kept", GameEngine.labels[7]);
    }

    @Test
    public void timerAndRandom() {
        // After op 51 with 60, op 38 stores at least 60 in variable 110, and op 21 puts a value in
        // [0, 3) in variable 111.
        run(0, cat(op(38, sh(0)), op(51, sh(60)), op(38, sh(110)), op(21, sh(111), sh(3))));
        assertTrue(GameEngine.variables[110] >= 60);
        assertTrue(GameEngine.variables[111] >= 0 && GameEngine.variables[111] < 3);
    }
}
