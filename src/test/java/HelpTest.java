/*
 * Drives the help screens of the GloftPSO2 MIDlet by key presses and checks the screen, page text
 * and tutorial state through the game's fields. The tests run in name order on one MIDlet started
 * in t1: t2 begins on the help screen t1 returns to, and t3 on the main menu t2 ends on. Page
 * checks compare layout labels with getText, called by reflection, so the expected text comes from
 * the game's own strings. t3 clears tutorialSeen so the game must read the stored answer again,
 * which checks that it was saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Help: rules pages, help topics, the tutorial from the help list, and the tutorial offered once (dialog 1, "tut"). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HelpTest {

    /**
     * The second wait is for screenPhase 1, the point at which these tests send keys; the failure
     * message includes the screen actually reached.
     */
    static void expect(String what, int screen) throws Exception {
        assertTrue(what + " (at " + Phone.get("currentScreen") + ")", Phone.waitFor("currentScreen", screen, 400));
        Phone.waitFor("screenPhase", 1, 50);
    }

    /** Presses the key until the field holds the value (a cursor on a menu). */
    static void moveTo(String field, int value, int key) throws Exception {
        // At most 20 presses; the assertion then fails if the value was never reached.
        for (int i = 0; i < 20 && ((Integer) Phone.get(field)).intValue() != value; i++) {
            Phone.press(key);
        }
        assertEquals(field, value, Phone.get(field));
    }

    static String text(int id) throws Exception {
        // Invoked with a null target, so getText must be static; setAccessible lets the test call
        // it whatever its access.
        Method m = Phone.game().getDeclaredMethod("getText", int.class);
        m.setAccessible(true);
        return (String) m.invoke(null, id);
    }

    /** The text page S11 is open with this title and body. */
    static void page(String what, int title, int body) throws Exception {
        expect(what, 11);
        // Label 0 holds the title and label 1 the body.
        String[] labels = (String[]) Phone.get("elementTexts");
        assertEquals(what + " title", text(title), labels[0]);
        assertEquals(what + " body", text(body), labels[1]);
    }

    /** Runs the scripted demo, answering each prompt, until the game hands over (tutorialRunning cleared). */
    static void runDemo(String what) throws Exception {
        // While the demo runs, a promptFrames value other than -1 means a prompt waits for fire;
        // otherwise five frames pass, for at most 400 rounds.
        for (int i = 0; i < 400 && Boolean.TRUE.equals(Phone.get("tutorialRunning")); i++) {
            if (((Integer) Phone.get("promptFrames")).intValue() != -1) {
                Phone.press(Phone.FIRE);
            } else {
                Phone.frames(5);
            }
        }
        assertEquals(what + " ends", Boolean.FALSE, Phone.get("tutorialRunning"));
    }

    @Test
    public void t1_rulesPagesAndTopicsOpenAndReturn() throws Exception {
        Phone.start("GloftPSO2");
        Phone.toMainMenu(false);
        moveTo("mainMenuItem", 5, Phone.DOWN);
        Phone.press(Phone.FIRE);
        expect("help", 12);
        Phone.press(Phone.FIRE);
        expect("game list in help mode", 1);
        // playMode 2 marks the list as opened from help, so fire shows rules; t2 sees 3 for
        // tutorials.
        assertEquals(2, Phone.get("playMode"));
        Phone.press(Phone.FIRE);
        page("Klondike rules", 622, 636);
        // Rules longer than the visible lines are needed for the scroll checks to mean anything.
        assertTrue("the rules scroll", (Integer) Phone.get("textLineCount") > (Integer) Phone.get("visibleLineCount"));
        Phone.press(Phone.DOWN);
        assertEquals("down scrolls", 1, Phone.get("scrollLine"));
        Phone.press(Phone.UP);
        assertEquals("up scrolls back", 0, Phone.get("scrollLine"));
        Phone.press(Phone.SOFT2);
        expect("back to the list", 1);
        moveTo("gameSlot", 6, Phone.RIGHT);
        Phone.press(Phone.FIRE);
        page("Pyramid rules", 628, 642);
        Phone.press(Phone.SOFT2);
        expect("back to the list", 1);
        Phone.press(Phone.SOFT2);
        expect("back to help", 12);
        // Each row is {help cursor index, title id, body id}.
        int[][] topics = {{2, 614, 650}, {7, 619, 656}};
        for (int[] t : topics) {
            moveTo("cursorIndex", t[0], Phone.DOWN);
            Phone.press(Phone.FIRE);
            page("topic " + t[0], t[1], t[2]);
            Phone.press(Phone.SOFT2);
            expect("back to help", 12);
        }
    }

    @Test
    public void t2_tutorialFromTheHelpListRunsAndReturnsToTheList() throws Exception {
        // Help item 1 opens the game list in tutorial mode.
        moveTo("cursorIndex", 1, Phone.UP);
        Phone.press(Phone.FIRE);
        expect("game list in tutorial mode", 1);
        assertEquals(3, Phone.get("playMode"));
        // Slot 1 starts the Golf demo on screen 21 instead of a game.
        moveTo("gameSlot", 1, Phone.RIGHT);
        Phone.press(Phone.FIRE);
        expect("Golf demo", 21);
        assertEquals("demo running", Boolean.TRUE, Phone.get("tutorialRunning"));
        runDemo("Golf demo");
        expect("back to the list", 1);
        assertEquals(3, Phone.get("playMode"));
        Phone.press(Phone.SOFT2);
        expect("back to help", 12);
        Phone.press(Phone.SOFT2);
        expect("main menu", 3);
    }

    @Test
    public void t3_firstStartOffersTheTutorialOnce() throws Exception {
        moveTo("mainMenuItem", 1, Phone.UP);
        Phone.press(Phone.FIRE);
        expect("quick play notice", 15);
        Phone.press(Phone.SOFT1);
        expect("game list", 1);
        Phone.press(Phone.FIRE);
        expect("game setup", 18);
        Phone.press(Phone.FIRE);
        expect("loading", 2);
        // loadPhase 3 marks loading done; the loading screen then waits for fire.
        assertTrue("loaded", Phone.waitFor("loadPhase", 3, 600));
        Phone.press(Phone.FIRE);
        expect("dialog 1 on the first start", 8);
        assertEquals(1, Phone.get("dialogType"));
        // tutorialSeen[0] is 0 before the answer and 1 after the demo, and that 1 is what stops
        // the offer at the next start.
        assertEquals(0, ((byte[]) Phone.get("tutorialSeen"))[0]);
        Phone.press(Phone.FIRE);
        expect("Klondike demo", 20);
        assertEquals("yes runs the demo", Boolean.TRUE, Phone.get("tutorialRunning"));
        // Advances only until tutorialOverlay reaches 21, stopping on the step that shows the hand
        // so its position can be read.
        for (int i = 0; i < 400 && !Integer.valueOf(21).equals(Phone.get("tutorialOverlay")); i++) {
            if (((Integer) Phone.get("promptFrames")).intValue() != -1) {
                Phone.press(Phone.FIRE);                     // through the prompts to the hand step (/4 14: 7 0 0 26 27)
            } else {
                Phone.frames(5);
            }
        }
        final int[] hand = new int[2];
        // Reads element 1 of layout 21 inside a frame callback; elementX and elementY hold its
        // position after loadLayoutElement.
        BuildingGamesTest.onFrame(new Runnable() {
            public void run() {
                BuildingGamesTest.call("loadLayoutElement", 21, 1);  // hand 0 of the overlay (layout 21)
                hand[0] = (Integer) BuildingGamesTest.get("elementX");
                hand[1] = (Integer) BuildingGamesTest.get("elementY");
            }
        });
        // Compared as "x,y" text so both coordinates appear in one failure message.
        assertEquals("hand 0 on the stock at x,y", "26,27", hand[0] + "," + hand[1]);
        runDemo("Klondike demo");
        assertEquals("answer remembered", 1, ((byte[]) Phone.get("tutorialSeen"))[0]);

        Phone.press(Phone.SOFT2);
        expect("pause menu", 105);
        // Pause item 3 opens help from a game, and fire shows the rules of the game in progress.
        moveTo("pauseMenuIndex", 3, Phone.DOWN);
        Phone.press(Phone.FIRE);
        expect("help from the game", 12);
        Phone.press(Phone.FIRE);
        page("this game's rules", 622, 636);
        Phone.press(Phone.SOFT2);
        expect("back to help", 12);
        Phone.press(Phone.SOFT2);
        expect("back to the pause menu", 105);

        Phone.set("tutorialSeen", null);   // read "tut" again from the record store, as at the next launch
        moveTo("pauseMenuIndex", 1, Phone.UP);
        Phone.press(Phone.FIRE);
        expect("restart dialog", 8);
        // Dialog 0 is the restart confirmation; UP moves to the option that restarts.
        assertEquals(0, Phone.get("dialogType"));
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        expect("second start", 20);
        Phone.frames(30);
        // requestedScreen staying 20 after thirty frames shows no dialog was requested on the
        // restart.
        assertEquals("no dialog 1 on the second start", 20, Phone.get("requestedScreen"));
        assertEquals(1, ((byte[]) Phone.get("tutorialSeen"))[0]);
    }
}
