import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * In a game, the pause menu (S105 from the right soft key), the phone's interruption (pauseApp, startApp),
 * saving the game in progress and resuming it, exit. The tests run in name order on one MIDlet, Klondike in quick
 * play; the last one exits from the pause menu, which ends the MIDlet, and starts it again on the same record stores.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseSaveTest {

    /**
     * Every field read this way is boxed as a Number, so byte, short and int fields all come back
     * as int.
     */
    static int get(String field) throws Exception {
        return ((Number) Phone.get(field)).intValue();
    }

    /** Waits for the screen, closing first-visit notes (S15) and passing the loading screen (S2) on the way. */
    static void screen(int id) throws Exception {
        // At most 100 rounds of 5 frames. FIRE is pressed on screens 15, 2 and 5 only, so any
        // other screen is left to change by itself.
        for (int i = 0; i < 100 && get("currentScreen") != id; i++) {
            Phone.frames(5);
            int mode = get("currentScreen");
            if (mode == 15 || mode == 2 || mode == 5) {
                Phone.press(Phone.FIRE);
            }
        }
        // Checked after the loop so that a timeout fails with the screen actually reached.
        assertEquals("screen", id, get("currentScreen"));
        // Ten more frames let the new screen settle before keys are sent.
        Phone.frames(10);
    }

    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            Phone.press(code);
            Phone.frames(3);
        }
    }

    /** From the main menu to quick play's game list (S1). */
    static void quickPlay() throws Exception {
        screen(3);
        // At most 8 DOWN presses. If item 1 is never reached, FIRE still selects whichever item is
        // current.
        for (int i = 0; i < 8 && get("mainMenuItem") != 1; i++) {
            keys(Phone.DOWN);
        }
        keys(Phone.FIRE);
    }

    /** Starts Klondike from the main menu, without the tutorial, and waits until it can be played. */
    static void klondike() throws Exception {
        quickPlay();
        screen(1);
        keys(Phone.FIRE);
        screen(18);
        keys(Phone.FIRE);
        // Screen 8 with dialog type 1 appears only on a first visit. DOWN moves to no before FIRE,
        // and FIRE is pressed on every other screen until screen 20.
        for (int i = 0; i < 100 && get("currentScreen") != 20; i++) {
            Phone.frames(5);
            if (get("currentScreen") == 8 && get("dialogType") == 1) {
                keys(Phone.DOWN);                                 // first time: no tutorial
            }
            if (get("currentScreen") != 20) {
                keys(Phone.FIRE);
            }
        }
        // State 200 means the cards can be played, and the deal may take up to 600 frames.
        assertTrue("play", Phone.waitFor("state", 200, 600));
    }

    /** The cards of the piles, as text. */
    static String cards(String... piles) throws Exception {
        StringBuilder s = new StringBuilder();
        for (String pile : piles) {
            // Wrapping the pile in a one-element array lets deepToString print byte[] and byte[][]
            // fields alike, element by element.
            s.append(pile).append(java.util.Arrays.deepToString(new Object[] {Phone.get(pile)})).append('\n');
        }
        return s.toString();
    }

    /** Opens the pause menu (when not open) and moves to item n (0 resume .. 6 exit). */
    static void pauseMenu(int item) throws Exception {
        // SOFT2 is pressed only from outside the menu, so a second call keeps the open menu and
        // its current item.
        if (get("currentScreen") != 105) {
            keys(Phone.SOFT2);
        }
        screen(105);
        // Seven DOWN presses cover items 0 to 6. In a shorter menu the loop still stops after
        // seven presses.
        for (int i = 0; i < 7 && get("pauseMenuIndex") != item; i++) {
            keys(Phone.DOWN);
        }
    }

    /** Waits for the MIDlet to end itself (exit: yes). */
    static void ended() throws Exception {
        // This polls wall time for up to 5 s instead of counting frames, since an ended MIDlet
        // cannot be counted on to draw.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GloftPSO2"); i++) {
            Thread.sleep(50);
        }
        assertNotEquals("the MIDlet ended", "GloftPSO2", MIDletBridge.getCurrentMIDlet().getClass().getName());
    }

    @Test
    public void a_interruptionStopsTheMusicAndReturnsThroughThePauseMenu() throws Exception {
        // start runs once per JVM, so every later test continues from the state the one before
        // left.
        Phone.start("GloftPSO2");
        Phone.toMainMenu(true);
        assertEquals("the title music plays", 0, get("currentTrack"));
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals("music stopped", -1, get("currentTrack"));
        MIDletBridge.getMIDletAccess().startApp();
        assertTrue("and back", Phone.waitFor("currentTrack", 0, 100));
        klondike();
        MIDletBridge.getMIDletAccess().pauseApp();
        // 300 ms of real time pass while paused, and the round clock must not count them.
        Thread.sleep(300);
        MIDletBridge.getMIDletAccess().startApp();
        assertTrue("back through the pause menu", Phone.waitFor("currentScreen", 105, 100));
        int clock = get("roundTimeMs");
        Phone.frames(20);
        assertEquals("no clock in the pause menu", clock, get("roundTimeMs"));
        keys(Phone.FIRE);                                         // resume
        screen(20);
        assertTrue("the clock runs again", get("roundTimeMs") > clock);
    }

    @Test
    public void b_pauseMenuItemsComeBackAndAskFirst() throws Exception {
        pauseMenu(2);
        keys(Phone.FIRE);
        screen(110);                                              // options
        keys(Phone.SOFT2);
        screen(105);
        pauseMenu(3);
        keys(Phone.FIRE);
        screen(12);                                               // help
        keys(Phone.SOFT2);
        screen(105);
        // Each question opens with screen 8, and FIRE with no move answers no. Yes needs UP first.
        for (int item : new int[] {1, 6, 5}) {                    // restart, exit, main menu: asked, answered no
            pauseMenu(item);
            keys(Phone.FIRE);
            assertEquals("asked", 8, get("currentScreen"));
            keys(Phone.FIRE);
            screen(105);
        }
        // The deal is kept before the restart so the new tableau can be compared with it. State
        // 221 comes first, then 200.
        byte[][] table = (byte[][]) Phone.get("tableau");
        pauseMenu(1);
        keys(Phone.FIRE, Phone.UP, Phone.FIRE);                   // restart: yes
        assertTrue("a new deal", Phone.waitFor("state", 221, 100));
        assertTrue(Phone.waitFor("state", 200, 600));
        assertFalse("other cards", java.util.Arrays.deepEquals(table, (byte[][]) Phone.get("tableau")));
    }

    @Test
    public void c_mainMenuWithoutSavingLeavesNothingToResume() throws Exception {
        pauseMenu(5);
        keys(Phone.FIRE, Phone.UP, Phone.FIRE);                   // main menu: yes
        assertEquals("save it?", 15, get("dialogType"));
        keys(Phone.DOWN, Phone.FIRE);                             // no
        quickPlay();
        screen(1);
        assertNotEquals("no offer to resume", 8, get("currentScreen"));
        // SOFT2 leaves the list, so the next test starts on the main menu.
        keys(Phone.SOFT2);
    }

    @Test
    public void d_tutorialHasTheShorterMenu() throws Exception {
        screen(3);
        for (int i = 0; i < 8 && get("mainMenuItem") != 5; i++) {
            keys(Phone.DOWN);
        }
        keys(Phone.FIRE);
        screen(12);
        keys(Phone.DOWN, Phone.FIRE);                             // help: tutorials
        screen(1);
        for (int i = 0; i < 12 && get("gameSlot") != 4; i++) {
            keys(Phone.RIGHT);
        }
        keys(Phone.FIRE);                                         // FreeCell's tutorial
        screen(24);
        pauseMenu(4);
        // The tutorial drops one item, which is why main menu is item 4 here and 5 in a game.
        assertEquals("six items", 6, get("pauseItemCount"));
        keys(Phone.FIRE, Phone.UP, Phone.FIRE);                   // main menu: yes, nothing to save
        screen(3);
    }

    @Test
    public void e_exitSavesAndTheGameResumesAfterARestart() throws Exception {
        klondike();
        keys(Phone.SOFT1, Phone.SOFT1);                           // two draws from the stock
        assertTrue(Phone.waitFor("state", 200, 300));
        keys(Phone.FIRE);                                         // a card picked up, held in hand
        assertTrue(Phone.waitFor("state", 200, 300));
        Phone.frames(20);
        byte held = ((byte[]) Phone.get("heldPile"))[0];
        assertEquals("held", 1, get("heldCount"));
        String[] piles = {"tableau", "foundations", "deck", "wasteCards"};
        String before = cards(piles);
        int[] counts = {get("wasteSize"), get("stockLeft"), get("cardsCleared")};
        pauseMenu(6);
        // Read in the pause menu, where the clock stands still, so after resuming it can only be
        // equal or larger.
        int clock = get("roundTimeMs");
        keys(Phone.FIRE, Phone.UP, Phone.FIRE);                   // exit: yes
        ended();

        // The record stores are in memory and belong to the same Common, so the save written on
        // exit is still there.
        Phone.restart();
        Phone.toMainMenu(false);
        quickPlay();
        screen(8);
        assertEquals("offer to resume", 16, get("dialogType"));
        keys(Phone.FIRE);
        screen(20);
        assertEquals("the same cards in the same piles", before, cards(piles));
        assertArrayEquals("counts", counts, new int[] {get("wasteSize"), get("stockLeft"), get("cardsCleared")});
        assertTrue("the clock goes on", get("roundTimeMs") >= clock);
        // The saved held card must be the top of the held pile, at index heldCount - 1.
        assertEquals("still in hand", held, ((byte[]) Phone.get("heldPile"))[get("heldCount") - 1]);
    }

    @Test
    public void f_careerRoundResumesInItsSlotWithItsChallenges() throws Exception {
        pauseMenu(5);
        // After yes to the main menu, DOWN and FIRE answer no to the save question.
        keys(Phone.FIRE, Phone.UP, Phone.FIRE, Phone.DOWN, Phone.FIRE); // main menu, not saved
        screen(3);
        keys(Phone.UP, Phone.FIRE);                               // Career
        screen(7);
        CareerTest.fire();
        CareerTest.throughLoading();
        CareerTest.fireTo(6);
        Phone.set("levelLocks", new byte[] {-1, 7, 0, 0, 0, 0});
        CareerTest.openSlot(2);
        CareerTest.toBet();
        keys(Phone.FIRE, Phone.FIRE);                             // bet, notice
        assertTrue(Phone.waitFor("state", 200, 400));
        pauseMenu(6);
        keys(Phone.FIRE, Phone.UP, Phone.FIRE);                   // exit saves it
        ended();
        Phone.restart();
        Phone.toMainMenu(false);
        screen(3);
        keys(Phone.FIRE);                                         // Career
        screen(8);
        assertEquals("offer to resume", 16, get("dialogType"));
        keys(Phone.FIRE);
        screen(23);
        assertTrue("a challenge paid", CareerTest.winToResults() > 0);
        // Value 4, which is 1 << 2, in the first byte is the slot 2 flag this test expects.
        assertEquals("slot 2 done", 4, ((byte[]) Phone.get("levelCompletion"))[0] & 4);
    }
}
