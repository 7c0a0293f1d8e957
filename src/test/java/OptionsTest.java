import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Options: no to the sound question keeps it off; Options turns the music on and off, toggles the
 *  helper popup and the card zoom, saves them in "cfg" (read back as a restart reads them), and resets all data. */
public class OptionsTest {

    static void expect(String what, int screen) throws Exception {
        assertTrue(what + " (at " + Phone.get("currentScreen") + ")", Phone.waitFor("currentScreen", screen, 400));
        Phone.waitFor("screenPhase", 1, 50);
    }

    static void openOptions() throws Exception {
        while (((Integer) Phone.get("mainMenuItem")).intValue() != 4) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        expect("options", 110);
    }

    /**
     * With false, a missing "cfg" store throws instead of being created, so the test proves
     * Options wrote it.
     */
    static byte[] cfg() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("cfg", false);
        byte[] b = rs.getRecord(1);
        rs.closeRecordStore();
        return b;
    }

    static int track() throws Exception {
        return ((Integer) Phone.get("currentTrack")).intValue();
    }

    @Test
    public void soundTogglesSavedAndReset() throws Exception {
        Phone.start("GloftPSO2");
        Phone.toMainMenu(false);                       // "No" is preselected
        assertEquals(Boolean.FALSE, Phone.get("audioEnabled"));
        assertEquals("no music after no", -1, track());
        ((byte[]) Phone.get("configData"))[2] = 1;     // career visited once: the reset item is offered
        openOptions();
        // Three items without reset, as asserted at the end.
        assertEquals("four items with reset", 4, Phone.get("listItemCount"));

        Phone.press(Phone.FIRE);                       // sound on: the menu music plays
        assertEquals(Boolean.TRUE, Phone.get("audioEnabled"));
        assertEquals(0, track());
        assertEquals(Player.STARTED, ((Player) Phone.get("player")).getState());
        Phone.frames(30);                              // still playing later (a music shorter than its time is closed)
        Phone.press(Phone.FIRE);                       // sound off: stopped
        assertEquals(Boolean.FALSE, Phone.get("audioEnabled"));
        assertEquals(-1, track());
        assertTrue(((Player) Phone.get("player")).getState() != Player.STARTED);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);                       // helper popup off
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);                       // card zoom off
        Phone.press(Phone.SOFT2);
        expect("back to the menu", 3);
        byte[] saved = cfg();
        // Bytes 6 and 7 hold the helper popup and the card zoom; 0 is off, and a reset sets them
        // back to 1.
        assertEquals(0, saved[6]);
        assertEquals(0, saved[7]);
        Method load = Phone.game().getDeclaredMethod("loadConfig");
        load.setAccessible(true);
        load.invoke(null);                             // what a restart runs: defaults, then "cfg"
        assertEquals(0, ((byte[]) Phone.get("configData"))[6]);
        assertEquals(0, ((byte[]) Phone.get("configData"))[7]);

        // Any value other than 2000 shows that the reset restored the starting gold.
        Phone.set("gold", 5);
        openOptions();
        Phone.press(Phone.UP);                         // wraps to "reset all data"
        Phone.press(Phone.FIRE);
        expect("reset dialog", 8);
        assertEquals(14, Phone.get("dialogType"));
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);                       // yes
        expect("erased notice", 109);
        assertEquals(2000, Phone.get("gold"));
        saved = cfg();
        assertEquals(1, saved[6]);
        assertEquals(1, saved[7]);
        // -1 marks career as not visited, which is why the reset item disappears below.
        assertEquals(-1, saved[2]);
        Phone.press(Phone.SOFT1);
        expect("back to options", 110);
        assertEquals("a new player has no reset item", 3, Phone.get("listItemCount"));
    }
}
