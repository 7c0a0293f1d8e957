import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 6: the MIDlet starts, shows the logo, the sound question and the title, and reaches the main menu. */
public class StartTest {

    @Test
    public void startsToTheMainMenu() throws Exception {
        Phone.start("GloftPSO2");
        assertTrue("sound question", Phone.waitFor("gameMode", 8, 600));
        Phone.waitFor("screenState2", 1, 50);
        Phone.press(Phone.FIRE);
        if (!Phone.get("gameMode").equals(3)) {   // fire still held when the title opens also leaves it
            assertTrue("title", Phone.waitFor("gameMode", 5, 300));
            Phone.waitFor("screenState2", 1, 50);
            Phone.press(Phone.FIRE);
        }
        assertTrue("main menu", Phone.waitFor("gameMode", 3, 300));
        assertEquals(Boolean.FALSE, Phone.get("canSaveState"));
    }
}
