import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

/** Yes to the sound question plays the music; every main-menu item opens its screen and back returns; Exit ends. */
public class MenusTest {

    /** Moves the main-menu cursor to the item and selects it with fire. */
    static void select(int item) throws Exception {
        // No press limit, so the item must exist on the menu.
        while (((Integer) Phone.get("mainMenuItem")).intValue() != item) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    static void expect(String what, int screen) throws Exception {
        assertTrue(what + " (at " + Phone.get("currentScreen") + ")", Phone.waitFor("currentScreen", screen, 400));
        Phone.waitFor("screenPhase", 1, 50);
    }

    @Test
    public void everyItemOpensAndReturnsThenExitEnds() throws Exception {
        Phone.start("GloftPSO2");
        Phone.toMainMenu(true);
        assertEquals("sound on", Boolean.TRUE, Phone.get("audioEnabled"));
        assertEquals(0, Phone.get("currentTrack"));
        assertEquals("title music playing", Player.STARTED, ((Player) Phone.get("player")).getState());

        // Each row is the item, the screen it opens and, optionally, the screen SOFT1 reaches from
        // there. SOFT2 from the last screen must return to the main menu, screen 3.
        int[][] walks = {
            {0, 15, 7},    // Career: first-visit notice, OK -> location select
            {1, 15, 1},    // Quick play: notice -> game list
            {2, 15, 100},  // Records: notice -> records hub
            {3, 14},       // More games
            {4, 110},      // Options
            {5, 12},       // Help
            {6, 19},       // Credits
        };
        for (int[] w : walks) {
            select(w[0]);
            expect("item " + w[0] + " opens " + w[1], w[1]);
            if (w.length > 2) {
                Phone.press(Phone.SOFT1);
                expect("item " + w[0] + " reaches " + w[2], w[2]);
            }
            Phone.press(Phone.SOFT2);
            expect("item " + w[0] + " returns", 3);
        }

        select(7);
        expect("exit dialog", 8);
        assertEquals(17, Phone.get("dialogType"));
        // Fire alone takes the preselected answer, which keeps the game running.
        Phone.press(Phone.FIRE);
        expect("no returns", 3);
        select(7);
        expect("exit dialog", 8);
        // Up switches to yes.
        Phone.press(Phone.UP);
        // The static field is non-null while the MIDlet's loop runs, so its becoming null shows
        // the MIDlet ended.
        Field keys = Phone.game().getDeclaredField("frameKeyCounters");
        keys.setAccessible(true);
        assertNotNull(keys.get(null));
        Phone.display.keyPressed(Phone.FIRE);
        // Polls at most 100 times 50 ms, that is 5 seconds.
        for (int i = 0; i < 100 && keys.get(null) != null; i++) {
            Thread.sleep(50);
        }
        assertNull("yes ends the MIDlet (its loop stops and frees its key buffers)", keys.get(null));
    }
}
