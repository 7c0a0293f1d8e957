/*
 * Opens the More games and Credits items of the main menu by key presses and checks them through a
 * screen pixel, the game's credit fields and the MIDlet-Version application property.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** More games shows the Device page and any key returns; the credits scroll with blank lines for the
 *  empty strings and the MIDlet-Version after string 767; back returns. */
public class MoreGamesCreditsTest {

    static void expect(String what, int screen) throws Exception {
        assertTrue(what + " (at " + Phone.get("currentScreen") + ")", Phone.waitFor("currentScreen", screen, 400));
        Phone.waitFor("screenPhase", 1, 50);
    }

    static void select(int item) throws Exception {
        while (((Integer) Phone.get("mainMenuItem")).intValue() != item) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void moreGamesAndCredits() throws Exception {
        Phone.start("GloftPSO2");
        Phone.toMainMenu(false);

        select(3);
        expect("more games", 14);
        Phone.frames(3);
        // The top byte of getRGB is masked off so only the color is compared.
        assertEquals("the Device page is drawn", 0x203040, Phone.screen().getRGB(4, 4) & 0xFFFFFF);
        Phone.press(Phone.RIGHT);
        expect("any key returns", 3);

        select(6);
        expect("credits", 19);
        int y0 = ((Integer) Phone.get("creditScrollY")).intValue();
        Phone.frames(20);
        assertTrue("the credits scroll up", ((Integer) Phone.get("creditScrollY")).intValue() < y0);
        short[] offsets = (short[]) Phone.get("creditLineOffsets");
        // One offset per credit string, with -1 for an empty one.
        assertEquals("161 lines: strings 765..925", 161, offsets.length);
        assertEquals("string 766 is empty: a blank line", -1, offsets[1]);
        // String 770 is five lines down, so dividing its offset by 5 gives the line height, e.g.
        // 50 / 5 = 10.
        int lineHeight = offsets[5] / 5;              // string 770, the first after two blank lines
        assertTrue(lineHeight > 0);
        // String 767 sits two lines down although 766 is empty, so a blank line still takes its
        // height.
        assertEquals("the version line keeps its place below the blank", 2 * lineHeight, offsets[2]);
        assertEquals("the version the credits append", "1.0.0",
                MIDletBridge.getCurrentMIDlet().getAppProperty("MIDlet-Version"));
        Phone.press(Phone.SOFT2);
        expect("back returns", 3);
    }
}
