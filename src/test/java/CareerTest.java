/*
 * Drives Career mode of the GloftPSO2 MIDlet with simulated key presses and checks stakes,
 * payouts, unlocks and screens by reading the game's static fields. The helpers share one pattern:
 * press a key, let frames run, then poll currentScreen until the expected screen shows. Every loop
 * is bounded, so a stuck game fails an assertion instead of hanging. Only test a starts the
 * MIDlet. Game state such as gold, levelLocks and levelCompletion is written directly with
 * Phone.set so a case can be reached without playing up to it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Career mode walked by keys from the main menu. The tests run in name order on one MIDlet; b to f start
 * on the 8-game grid (S6) of location 0 where the one before left it. Wins and losses are forced with the game's own
 * digit codes (1379# reach the target, 1111# win, 9731# lose).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CareerTest {

    /**
     * Casting to Number and taking intValue lets byte, short and Integer fields all compare
     * against plain int values.
     */
    static int get(String field) throws Exception {
        return ((Number) Phone.get(field)).intValue();
    }

    /**
     * The S-numbers in these comments are values of this field.
     */
    static int mode() throws Exception {
        return get("currentScreen");
    }

    /**
     * The three frames give the game time to handle the key before the next field read.
     */
    static void fire() throws Exception {
        Phone.press(Phone.FIRE);
        Phone.frames(3);
    }

    /** Fire until the screen shows (the loading screen S2 waits for a key once loaded). */
    static void fireTo(int screen) throws Exception {
        // At most 60 rounds, each waiting five frames and pressing fire only if the screen still
        // differs, so a screen reached during the wait is not skipped by one extra key.
        for (int i = 0; i < 60 && mode() != screen; i++) {
            Phone.frames(5);
            if (mode() != screen) {
                fire();
            }
        }
        // Fails here after the 60 rounds rather than hanging.
        assertEquals(screen, mode());
    }

    /** Through the loading screen S2 (it waits for a key once loaded). */
    static void throughLoading() throws Exception {
        // First requires the loading screen 2 to appear, then fires every five frames while it
        // stays up, because once loaded it waits for a key; the loop gives up after 60 rounds.
        assertTrue("loading", Phone.waitFor("currentScreen", 2, 50));
        for (int i = 0; i < 60 && mode() == 2; i++) {
            Phone.frames(5);
            fire();
        }
    }

    /** Types a digit code ended by '#'. */
    static void code(String digits) throws Exception {
        // Each character is handed to Phone.press as a key, so the string should hold only keypad
        // characters.
        for (char c : digits.toCharArray()) {
            Phone.press(c);
        }
        Phone.press('#');
    }

    static byte[] bytes(String field) throws Exception {
        return (byte[]) Phone.get(field);
    }

    /** From the grid S6: moves to slot (0-3 top row, 4-7 bottom row), opens it, answers "watch the tutorial?" No. */
    static void openSlot(int slot) throws Exception {
        // The target row is slot / 4: for slot 5 it is row 1, so DOWN is pressed until gameSlot /
        // 4 equals 1, at most twice.
        for (int i = 0; i < 2 && get("gameSlot") / 4 != slot / 4; i++) {
            Phone.press(slot / 4 == 1 ? Phone.DOWN : Phone.UP);
        }
        // Then steps along the row; from gameSlot 4 to slot 7 that is three RIGHT presses, with
        // four as the bound.
        for (int i = 0; i < 4 && get("gameSlot") != slot; i++) {
            Phone.press(get("gameSlot") < slot ? Phone.RIGHT : Phone.LEFT);
        }
        fire();
        throughLoading();
        // Dialog 1 is the tutorial offer; any other screen is left for the caller to handle.
        if (mode() == 8 && get("dialogType") == 1) {
            Phone.press(Phone.UP); // No
            fire();
        }
    }

    /** After openSlot: through a picture-piece message to the bet screen S9. */
    static void toBet() throws Exception {
        // Each round answers a tutorial dialog with No if one shows, fires through the current
        // message and waits ten frames; ten rounds bound it.
        for (int i = 0; i < 10 && mode() != 9; i++) {
            if (mode() == 8 && get("dialogType") == 1) {
                Phone.press(Phone.UP);
            }
            fire();
            Phone.frames(10);
        }
        assertEquals("bet screen", 9, mode());
    }

    /** Plays a game to its win (1379# target reached, 1111# win), through the popups, to the results S10;
     *  returns the number of challenge popups (S107) shown. */
    static int winToResults() throws Exception {
        // State 200 is what these tests wait for before typing codes into a dealt game.
        assertTrue("dealt", Phone.waitFor("state", 200, 400));
        code("1379");
        code("1111");
        int popups = 0;
        // Runs until screen 223 or 141 appears, counting each pass that finds popup 107; the count
        // matches the number of popups because fire closes each one within its pass.
        for (int i = 0; i < 40 && mode() != 223 && mode() != 141; i++) {
            if (mode() == 107) {
                popups++;
            }
            // Screens 107 and 109 need fire to close; other screens are left to advance by
            // themselves.
            if (mode() == 107 || mode() == 109) {
                fire();
            }
            Phone.frames(5);
        }
        // Screen 141 must appear even when the loop stopped on 223 or at its bound.
        assertTrue("win screen", Phone.waitFor("currentScreen", 141, 400));
        fireTo(17);
        fireTo(10);
        return popups;
    }

    /** The value the results layout (/2 entry 14) shows in the row of a caption element. */
    static String shownBeside(final int caption) throws Exception {
        // A one-element array lets the anonymous Runnable hand its result back to this method.
        final String[] shown = new String[1];
        BuildingGamesTest.onFrame(new Runnable() {
            public void run() {
                // Loading the caption element first records the y of its row.
                BuildingGamesTest.call("loadLayoutElement", 14, caption);
                Object row = BuildingGamesTest.get("elementY");
                // Scans element ids 1 to 10 and keeps the text of the first one on the caption's
                // row; the callers pass caption ids 42 and 44, which lie outside that range, so
                // the caption is never matched itself, and null comes back if no element shares
                // the row.
                for (int id = 1; id <= 10 && shown[0] == null; id++) {
                    BuildingGamesTest.call("loadLayoutElement", 14, id);
                    if (row.equals(BuildingGamesTest.get("elementY"))) {
                        // elementTextSlot indexes elementTexts to pick the string the loaded
                        // element shows.
                        shown[0] = ((String[]) BuildingGamesTest.get("elementTexts"))[(Integer) BuildingGamesTest.get("elementTextSlot")];
                    }
                }
            }
        });
        return shown[0];
    }

    /**
     * The twenty frames let the grid settle so the next test starts from it.
     */
    static void backToGrid() throws Exception {
        fireTo(6);
        Phone.frames(20);
    }

    @Test
    public void a_mainMenuToCarouselAndGrid() throws Exception {
        // The tests after this one reuse this MIDlet.
        Phone.start("GloftPSO2");
        Phone.toMainMenu(false);
        Phone.frames(20);
        fire(); // Career
        // Career shows notice 15 on a first visit, before the carousel.
        assertTrue("first-visit notice", Phone.waitFor("currentScreen", 15, 20));
        fire();
        assertEquals("carousel", 7, mode());
        // Each levelLocks byte acts as a bit set of open slots in one location: 7 opens slots 0 to
        // 2, which is why slot 3 is refused below, and 0 opens none.
        assertEquals("location 0 open", 7, bytes("levelLocks")[0]);
        assertEquals("location 1 locked", 0, bytes("levelLocks")[1]);
        Phone.press(Phone.RIGHT);
        Phone.frames(10);
        fire();
        assertEquals("a locked location does not open", 7, mode());
        Phone.press(Phone.LEFT);
        Phone.frames(10);
        fire();
        throughLoading();
        assertEquals("location intro", 16, mode());
        fire();
        fireTo(6);
        assertEquals(0, get("currentLevel"));
        // Three RIGHT presses move from slot 0 to slot 3, whose bit is clear in 7.
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.RIGHT);
        }
        fire();
        assertEquals("slot 3 locked", 6, mode());
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.LEFT);
        }
        // SOFT2 leaves the grid for the carousel; reopening location 0 must now skip intro 16.
        Phone.press(Phone.SOFT2);
        fireTo(7);
        fire();
        throughLoading();
        assertEquals("the intro shows once", 6, mode());
    }

    @Test
    public void b_wonRoundPaysChallengesAndUnlocks() throws Exception {
        Phone.set("levelCompletion", new byte[] {6, 0, 0, 0, 0, 0}); // slots 1 and 2 of location 0 already won
        openSlot(0);
        toBet();
        // The base stake of 100 pairs with target 4; one RIGHT raises them to 150 and 8, and LEFT
        // restores them, so the bet is placed at 100.
        assertEquals("stake", 100, get("stake"));
        assertEquals("target", 4, get("cardTarget"));
        Phone.press(Phone.RIGHT);
        assertEquals(150, get("stake"));
        assertEquals(8, get("cardTarget"));
        Phone.press(Phone.LEFT);
        assertEquals(100, get("stake"));
        fire();
        // Fire confirms the bet to notice 17, and the next fire reaches screen 20, where play
        // starts.
        assertEquals("notice", 17, mode());
        fire();
        assertEquals(20, mode());
        // The bank before the game, kept to check that the payout is added exactly.
        int bank = get("gold");
        int popups = winToResults();
        assertTrue("payout", get("roundEarnings") > 100);
        assertEquals(bank + get("roundEarnings"), get("gold"));
        assertEquals("best score", get("roundEarnings"), ((int[][]) Phone.get("levelStats"))[0][0]);
        short fired = ((short[]) Phone.get("challengeBits"))[0];
        assertTrue("challenges saved", fired != 0);
        // Each set bit of challengeBits[0] must match one popup 107 counted during the win.
        assertEquals("one popup per challenge", Integer.bitCount(fired), popups);
        assertEquals("location 1 unlocked", 7, bytes("levelLocks")[1]);
        backToGrid();
        // Waits, at most 100 times five frames, for configData[0] to read -1 before checking the
        // bonus slot's lock bit.
        for (int i = 0; i < 100 && bytes("configData")[0] != -1; i++) {
            Phone.frames(5);
        }
        // 15 adds bit 3 to the earlier 7, opening slot 3 for test d.
        assertEquals("bonus game slot unlocked", 15, bytes("levelLocks")[0]);
    }

    @Test
    public void c_lostRoundTakesStakeAndBailsOut() throws Exception {
        Phone.set("gold", 150);
        openSlot(0);
        toBet();
        // With 150 in the bank the first RIGHT reaches 150 and the second leaves it there, since
        // the next level is above the bank.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals("only the levels the bank covers", 150, get("stake"));
        fire();
        fire();
        assertTrue(Phone.waitFor("state", 200, 400));
        // 9731 forces the loss, so the whole 150 stake leaves the bank empty.
        code("9731");
        assertTrue("loss", Phone.waitFor("currentScreen", 140, 100));
        fireTo(17);
        fireTo(10);
        assertEquals("stake lost", 0, get("gold"));
        // Leaving results with 0 gold brings the bank to 500.
        fire();
        assertEquals("bailout", 500, get("gold"));
        backToGrid();
    }

    @Test
    public void d_bonusGamePicksTwoCards() throws Exception {
        // Slot 3 opens straight to the rules message 33, with no bet screen.
        openSlot(3);
        fireTo(33); // the rules message
        // selectMode 0 marks the end of the swap animation.
        assertTrue("swap animation", Phone.waitFor("selectMode", 0, 900));
        assertTrue(Phone.waitFor("state", 200, 100));
        byte[][] t = (byte[][]) Phone.get("tableau");
        int picked = 0;
        for (int col = 0; col < 3 && picked < 2; col++) {
            for (int row = 0; row < 2 && picked < 2; row++) {
                // Masking off the top bit and shifting right by three gives the field read as 14
                // for a joker: for 0x70, (0x70 & 0x7f) >> 3 = 14.
                if ((t[col][row] & 0x7f) >> 3 != 14) { // not a joker
                    // Moves the cursor with RIGHT and DOWN only, at most three and two presses,
                    // waiting for state 200 after each key.
                    for (int i = 0; i < 3 && get("cursorCol") != col; i++) {
                        Phone.press(Phone.RIGHT);
                        Phone.waitFor("state", 200, 50);
                    }
                    for (int i = 0; i < 2 && get("cursorRow") != row; i++) {
                        Phone.press(Phone.DOWN);
                        Phone.waitFor("state", 200, 50);
                    }
                    fire();
                    picked++;
                    Phone.waitFor("state", 200, 50);
                }
            }
        }
        assertTrue("result screen", Phone.waitFor("lastScreen", 122, 100));
        // A picture piece is offered only when pieceAvailable is true; then message 109 is closed
        // and pendingPiece must hold a piece.
        if ((Boolean) Phone.get("pieceAvailable")) {
            fireTo(109);
            fire();
            assertTrue("picture piece", bytes("pendingPiece")[0] != -1);
        }
        // Bit 3 (value 8) of levelCompletion[0] records slot 3 as done.
        assertEquals("slot 3 done", 8, bytes("levelCompletion")[0] & 8);
        fireTo(8);
        fire();
        backToGrid();
    }

    @Test
    public void e_memoryCountsDownAndPays() throws Exception {
        Phone.set("levelLocks", new byte[] {63, 7, 0, 0, 0, 0}); // Memory's slot open
        // Slot 5 needs bit 5 (32) of the lock byte, which 63 sets; this game opens without a bet
        // screen.
        openSlot(5);
        assertTrue("dealt", Phone.waitFor("state", 200, 400));
        fireTo(32); // after the time-limit message
        int left = get("roundTimeMs");
        Phone.frames(30);
        // roundTimeMs must drop over thirty frames on screen 32.
        assertTrue("countdown", get("roundTimeMs") < left);
        fire();
        // A turned card reads negative, with its top bit set.
        assertTrue("a card turned", ((byte[][]) Phone.get("tableau"))[0][0] < 0);
        int bank = get("gold");
        code("1111");
        assertTrue(Phone.waitFor("currentScreen", 141, 400));
        fireTo(17);
        fireTo(10);
        assertEquals("Memory pays 2000 on location 0", bank + 2000, get("gold"));
        // shownBeside reads the text on the same row as the given caption element in the results
        // layout.
        assertEquals("win bonus (595) row", "\\0+\\0$\\22,000", shownBeside(42));
        assertEquals("table bonus (597) row", "\\0$\\20", shownBeside(44));
        // 32 is bit 5, the bit for slot 5.
        assertEquals("slot 5 done", 32, bytes("levelCompletion")[0] & 32);
        backToGrid();
    }

    @Test
    public void f_lastWinShowsTheEndingThenCredits() throws Exception {
        // -2 clears only bit 0 of location 0, while every other location has all bits set.
        Phone.set("levelCompletion", new byte[] {-2, -1, -1, -1, -1, -1}); // all done but Klondike here
        // Any payout of at least 999 on top of 9999000 passes 9999999, so the bank must stop
        // there.
        Phone.set("gold", 9999000);
        openSlot(0);
        toBet();
        // Two fires accept the default stake and the notice, as in b.
        fire();
        fire();
        winToResults();
        assertEquals("bank capped", 9999999, get("gold"));
        assertTrue((Boolean) Phone.get("allCompleted"));
        // With everything complete, results lead to screen 222; once introPhase reaches 5, fire
        // reaches the credits 19.
        fireTo(222);
        assertTrue("ending played", Phone.waitFor("introPhase", 5, 600));
        fireTo(19);
    }

    @Test
    public void g_shortBankAndDigitCodes() throws Exception {
        // Starts from the credits where f left the game.
        fireTo(3); // credits -> main menu
        Phone.frames(20);
        fire();
        fireTo(7);
        Phone.set("gold", 120); // location 0's Spider (slot 7) starts at level 1: stake 150, not 100
        // Writes into the array the game holds, opening every slot of location 0, slot 7 included.
        bytes("levelLocks")[0] = -1;
        // pendingPiece[0] of -1 means no piece is waiting; later checks read any other value as a
        // piece.
        Phone.set("pendingPiece", new byte[] {-1});
        fire();
        throughLoading();
        fireTo(6);
        openSlot(7);
        // The refusal is screen 109 with title text 592, and no money is taken.
        Phone.waitFor("currentScreen", 109, 200);
        assertEquals("not enough money for Spider", 109, mode());
        assertEquals(BuildingGamesTest.call("getText", 592), Phone.get("titleText"));
        assertEquals("bank unchanged", 120, get("gold"));
        fireTo(6);
        Phone.press(Phone.SOFT2);
        fireTo(7);
        Phone.press(Phone.RIGHT); // location 1, unlocked by b
        Phone.frames(10);
        fire();
        throughLoading();
        fireTo(6);
        // At 100 gold, fire on the grid's selected slot is refused the same way.
        Phone.set("gold", 100);
        fire();
        assertEquals("not enough money (592)", 109, mode());
        fireTo(6);
        // Cleared again so 7799 can be seen setting it.
        Phone.set("pendingPiece", new byte[] {-1});
        code("7799");
        assertTrue("7799 hides a picture piece in a slot", bytes("pendingPiece")[0] != -1);
        code("1937");
        assertEquals("1937 fills the bank", 9001120, get("gold"));
        // levelLocks[5] of -1 has every bit set, so all slots of the last location are open.
        assertEquals("1937 unlocks everything", -1, bytes("levelLocks")[5]);
        // 1133 jumps to ending screen 222.
        code("1133");
        assertTrue("1133 shows the ending", Phone.waitFor("currentScreen", 222, 300));
    }
}
