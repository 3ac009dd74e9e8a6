import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ErrorMessageTest extends GameTest {
    static boolean waitsForAKey(Thread t) {
        for (StackTraceElement e : t.getStackTrace())
            if (e.getMethodName().equals("waitForKey")) return true;
        return false;
    }

    @Test
    public void aFrameThatIsNoImageShowsItsIdsAndWaitsForAKey() throws Exception {
        hide(); // the menu stops drawing, so the message stays in the back buffer
        Image[] image = {Image.createImage(1, 1)};
        Thread load = null;
        // The host's image decoder (AWT's MediaTracker) misses a broken PNG about one time in five
        // and hands back an image; then the frame is loaded again.
        for (int tries = 0; load == null || !load.isAlive(); tries++) {
            assertTrue("the host decoded the broken frame " + tries + " times", tries < 20);
            Thread next = new Thread(() -> image[0] = GameEngine.resources[1].getImage(2)); // an empty frame
            next.start();
            waitUntil("the message bar at the top", () -> pixel(127, 1) == 0x00FF00 || !next.isAlive());
            load = next;
        }
        show();
        Thread shown = load;
        for (int message = 0; message < 2; message++) { // the ids, then the decoder's exception
            waitUntil("the wait for a key", () -> waitsForAKey(shown));
            sleep(200);
            assertTrue(waitsForAKey(shown));
            host().keyPressed(RIGHT_SOFT);
            onEventThread(() -> { });
        }
        load.join(5000);
        assertEquals(Thread.State.TERMINATED, load.getState());
        assertNull(image[0]);
    }
}
