import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The MIDlet starts, shows the logo, the sound question and the title, and reaches the main menu. */
public class StartTest {

    @Test
    public void startsToTheMainMenu() throws Exception {
        Phone.start("GloftPSO2");
        Phone.toMainMenu(false);
        // The false passed to toMainMenu must show up here as sound switched off.
        assertEquals(Boolean.FALSE, Phone.get("audioEnabled"));
    }
}
