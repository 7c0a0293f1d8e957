import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The building games of quick play (Klondike 20, FreeCell 24, Yukon 27, game 28, game 29, Spider 30),
 * each entered by keys from the main menu (quick play, game list, setup), dealt, played by keys (a legal move,
 * a refused one that returns the card with the error cue, undo), won through the game's own finish and lost
 * (no move left, the clock, or the 9731 code), with played/won counted and saved in "act".
 * Positions are set through fields only where a finish needs them; the moves and checks run in the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuildingGamesTest {

    /**
     * Character codes of '*' (hint) and '#' (undo, and the end of a digit code); digits are passed
     * as chars the same way.
     */
    static final int STAR = 42, HASH = 35;

    @Test
    public void game20Klondike() throws Exception {
        play(20, true);
        int clock = (Integer) Phone.get("roundTimeMs");
        Phone.frames(10);
        assertTrue("timed play: the clock counts down", (Integer) Phone.get("roundTimeMs") < clock);
        movesRefusedAndUndone();
        // The cursor goes to column 0 first, so the fire below acts on the emptied column.
        keysTo(0, Phone.LEFT);
        clear();                                                  // all seven columns empty, the stock full
        keys(Phone.FIRE);
        assertEquals("fire on an empty column: nothing to turn over", 0, column(0).length);
        columns(card(12, 1), (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, card(7, 0));   // Ac, 9s on 6
        onFrame(new Runnable() {                                  // 8h on the waste
            public void run() {
                ((byte[]) get("wasteCards"))[0] = card(6, 2);
                set("wasteSize", 1);
            }
        });
        keys(STAR);
        int first = (Integer) Phone.get("hintSourceType");        // 3: the 8h onto the 9s, 0: the Ac home
        keys(STAR);
        // Source types 3 and 0 sum to 3, so 3 - first is the type of the other move.
        assertEquals("the next hint is the other move", 3 - first, Phone.get("hintSourceType"));
        onFrame(new Runnable() {                                  // As home by hand, Ah on column 0
            public void run() {
                ((byte[][]) get("foundations"))[0][0] = card(0, 0);
            }
        });
        columns(card(0, 2));
        int count = (Integer) Phone.get("cardsCleared");
        keys('0', HASH);                                          // auto-move the Ah home, then undo it
        assertEquals("undo of an auto-move: the Ah is back", card(0, 2), column(0)[0]);
        // Foundations follow the suit: the Ah went to pile 2, and the As stays on pile 0.
        assertEquals(card(0, 0), ((byte[][]) Phone.get("foundations"))[0][0]);
        assertEquals(0, ((byte[][]) Phone.get("foundations"))[2][0]);
        // Undo also takes back the count of cleared cards.
        assertEquals(count, Phone.get("cardsCleared"));
        nearWin(7);
        Phone.press('0');                                         // auto-move: every King goes home
        assertTrue(Phone.waitFor("currentScreen", 223, 600));
        // The 48 set by nearWin plus the four Kings.
        assertEquals("status bar count", 52, Phone.get("cardsCleared"));
        won(20);
        // won() has dealt a new timed round; 1500 ms left lets the countdown end it.
        Phone.set("roundTimeMs", 1500);                           // the clock runs out
        lost(20);
        // Statistics are checked only here, because after lost() the main menu is shown, where
        // records() starts.
        records(20);
    }

    @Test
    public void game24FreeCell() throws Exception {
        play(24, false);
        movesRefusedAndUndone();
        nearWin(8);
        keysTo(3, Phone.RIGHT);
        keys(Phone.FIRE, Phone.RIGHT, Phone.FIRE);                // a King to the empty column: the safe
        won(24);                                                  // auto-collect sends all four home
        clear();
        onFrame(new Runnable() {                                  // 2d 7h 9s in the free cells, no foundation
            public void run() {
                // The fourth cell stays 0, empty, for the 5c below.
                System.arraycopy(new byte[] {card(0, 3), card(5, 2), card(7, 0), 0}, 0, get("freeCells"), 0, 4);
                for (byte[] f : (byte[][]) get("foundations")) {
                    Arrays.fill(f, (byte) 0);
                }
            }
        });
        columns(card(3, 1), card(11, 3));                         // 5c | Kd
        // With all four cells then full and no foundation begun, the empty column 0 still takes a
        // free-cell card, so the screen must stay 24.
        keys(Phone.FIRE, Phone.UP, Phone.FIRE);                   // the 5c to the last free cell
        Phone.frames(30);
        assertEquals("a free-cell card can go to an empty column: no loss", 24, Phone.get("currentScreen"));
        onFrame(new Runnable() {
            public void run() {
                ((byte[]) get("freeCells"))[0] = card(12, 0);      // As in a free cell
            }
        });
        keys(STAR);
        int first = (Integer) Phone.get("hintTargetType");        // 1: to a foundation, 0: to a column
        keys(STAR);
        // Target types are 1 for a foundation and 0 for a column; a sum below 2 means the two
        // hints are not both the As home.
        assertTrue("the next hint moves on, not the As home again", first + (Integer) Phone.get("hintTargetType") < 2);
        keys('9', '7', '3', '1', HASH);                           // the loss code
        lost(24);
    }

    @Test
    public void game27Yukon() throws Exception {
        play(27, false);
        movesRefusedAndUndone();
        keysTo(0, Phone.LEFT);
        clear();
        columns(card(12, 2));                                     // Ah, the other columns empty
        keys(Phone.FIRE, Phone.RIGHT, Phone.FIRE);                // the Ah to the empty column: refused
        // Refused: the held card returns, and the cursor is back on column 0.
        assertEquals("a red Ace on an empty column is refused", 0, Phone.get("cursorCol"));
        // Fire drops the held Ah back on its own column.
        keys(Phone.FIRE);
        assertEquals(0, column(1).length);
        final byte[] config = (byte[]) Phone.get("configData");
        // The player's Helper setting, put back at once after the foundation check.
        final byte helper = config[6];
        onFrame(new Runnable() {                                  // Helper off, As home, 8 face-up cards on column 0
            public void run() {
                config[6] = 0;
                ((byte[][]) get("foundations"))[0][0] = card(12, 0);
                for (int k = 0; k < 8; k++) {
                    ((byte[][]) get("tableau"))[0][k] = card(11 - k, k % 2 * 2);
                }
            }
        });
        keys(Phone.UP);
        assertEquals("Up from the top card goes to the foundations", 1, Phone.get("selectMode"));
        keys(Phone.DOWN);
        config[6] = helper;
        nearWin(7);
        Phone.press('0');
        won(27);
        clear();
        columns(card(5, 1), card(6, 2));                          // 7c onto 8h, then nothing can move
        keys(Phone.RIGHT, Phone.LEFT, Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        lost(27);
    }

    @Test
    public void game28() throws Exception {
        play(28, false);
        final int base = (Integer) Phone.get("baseCard");        // foundation base rank: keep it out of the way
        // The default cards have ranks 7, 11, 6 and 9. A base equal to one of those could send
        // that card home, so ranks 3, 0, 2 and 8 are used instead.
        if (base == 6 || base == 7 || base == 9 || base == 11) {
            movesRefusedAndUndone(card(3, 0), card(0, 3), card(2, 2), card(8, 1));   // 5s | 2d 4h | Tc
        } else {
            movesRefusedAndUndone();
        }
        keys(Phone.UP, Phone.FIRE);                               // the stock deals one card to the waste
        assertEquals(33, Phone.get("stockLeft"));
        keys(HASH);
        assertEquals("undo of the draw", 34, Phone.get("stockLeft"));
        onFrame(new Runnable() {                                  // every foundation one card short
            public void run() {
                byte[][] f = (byte[][]) get("foundations");
                for (int s = 0; s < 4; s++) {
                    for (int k = 0; k < 13; k++) {
                        // Piles run up from the base and wrap past 12 to 0. With base 10 the 12
                        // cards are 10, 11, 12, 0 .. 8, and the missing one is (10 + 12) % 13 = 9.
                        f[s][k] = k < 12 ? card((base + k) % 13, s) : 0;
                    }
                }
                Arrays.fill((byte[]) get("freeCells"), (byte) 0);
                set("stockLeft", 0);
                set("wasteSize", 0);
            }
        });
        // The four missing cards, one per column and one per suit.
        columns(card((base + 12) % 13, 0), card((base + 12) % 13, 1), card((base + 12) % 13, 2),
                card((base + 12) % 13, 3));
        for (int i = 0; i < 4; i++) {
            keys('0');                                            // auto-move: one card home per press
        }
        won(28);
        // Base 10: piles go 10, 11, 12 and then wrap to 0, so the rank-0 card follows the Ace.
        Phone.set("baseCard", 10);
        onFrame(new Runnable() {                                  // the Ace of spades home, its 2 on the reserve
            public void run() {
                byte[][] f = (byte[][]) get("foundations");
                for (byte[] p : f) {
                    Arrays.fill(p, (byte) 0);
                }
                f[0][0] = card(12, 0);
                Arrays.fill((byte[]) get("freeCells"), (byte) 0);
                ((byte[]) get("freeCells"))[0] = card(0, 0);
            }
        });
        // Ranks 3 and 7 do not follow the Ace, so only the reserve card can go home.
        columns(card(3, 0), card(3, 2), card(7, 0), card(7, 2));
        keys('0');                                                // auto-move: the 2 wraps onto the Ace
        assertEquals("reserve 2 onto the Ace", card(0, 0), ((byte[][]) Phone.get("foundations"))[0][1]);
        columns(card(1, 1), (byte) 0, card(7, 0), card(7, 2));   // no reserve: an empty pile takes no card
        keysTo(0, Phone.LEFT);
        keys(Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        assertEquals("a 3 refused on the empty pile", 0, column(1).length);
        keys(Phone.FIRE);
        assertEquals(card(1, 1), column(0)[0]);
        clear();                                                  // no pile, no reserve: Left finds no pile
        long start = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.LEFT);                              // was 2^31 turns of the search loop, seconds
        }
        assertTrue("Left on an empty table: no stall", System.currentTimeMillis() - start < 2500);
        onFrame(new Runnable() {                                  // the last stock card fits nowhere
            public void run() {
                byte[][] f = (byte[][]) get("foundations");
                for (byte[] p : f) {
                    Arrays.fill(p, (byte) 0);
                }
                f[0][0] = card(10, 0);
                Arrays.fill((byte[]) get("freeCells"), (byte) 0);
                ((byte[]) get("deck"))[51] = card(5, 1);
                set("stockLeft", 1);
                set("wasteSize", 0);
            }
        });
        columns(card(3, 0), card(3, 2), card(7, 0), card(7, 2));
        // Drawing the last stock card with no move left ends in a loss.
        keys(Phone.UP, Phone.FIRE);
        lost(28);
    }

    @Test
    public void game29() throws Exception {
        play(29, false);
        movesRefusedAndUndone();
        onFrame(new Runnable() {                                  // six dealt ending in a King, then Q..3: 16 cards
            public void run() {
                byte[][] t = (byte[][]) get("tableau");
                for (int k = 0; k < 16; k++) {
                    // k = 5 gives rank 11, the King, and k = 15 gives rank 1, so a rank-0 card
                    // fits next; k & 3 cycles the suits.
                    t[0][k] = k < 5 ? card(2 * k, 3) : card(16 - k, k & 3);
                }
                Arrays.fill(t[1], (byte) 0);
                t[1][0] = card(0, 1);                             // a 2 on column 1
            }
        });
        keysTo(1, Phone.RIGHT);
        keys(Phone.FIRE, Phone.LEFT, Phone.FIRE);                 // the 2 makes the 17th card
        assertEquals("the 2 lands: a 17-card column", 17, column(0).length);
        nearWin(7);
        Phone.set("bouquetCount", 0);                             // the bouquet is empty
        keysTo(3, Phone.RIGHT);
        keys(Phone.FIRE, Phone.RIGHT, Phone.FIRE);                // every column in order: the game finishes
        won(29);
        clear();
        Phone.set("bouquetCount", 0);
        columns(card(4, 2), card(11, 0), card(6, 0), card(9, 2), card(1, 0));   // nothing fits, column 5 empty
        keys('3', Phone.FIRE);                                    // '3' with the bouquet empty: fire takes the 6h
        assertEquals("empty bouquet not entered", card(4, 2), ((byte[]) Phone.get("heldPile"))[0]);
        onFrame(new Runnable() {
            public void run() {
                ((byte[][]) get("tableau"))[6][0] = card(7, 3);    // a 9 in the bouquet fits only the empty column
                set("bouquetCount", 1);
            }
        });
        keys(Phone.FIRE);                                         // the 6h back: not lost, the 9 can move
        keys(STAR);
        assertEquals("hint: the bouquet 9 to the empty column", true, Phone.get("hintShowing"));
        clear();
        Phone.set("bouquetCount", 0);
        columns(card(4, 2), card(11, 0), card(6, 0), card(9, 2), card(1, 0), card(1, 2));
        onFrame(new Runnable() {
            public void run() {
                ((byte[][]) get("tableau"))[1][1] = card(3, 1);    // 5c on the King: it goes onto the 6h
            }
        });
        keys(Phone.RIGHT, Phone.FIRE, Phone.LEFT, Phone.FIRE);
        lost(29);
    }

    @Test
    public void game30Spider() throws Exception {
        play(30, false);
        movesRefusedAndUndone();
        keys(Phone.SOFT1);                                        // deal a row from the stock
        assertEquals(40, Phone.get("stockLeft"));
        clear();
        onFrame(new Runnable() {                                  // column 0: K..2 and an Ace of another suit
            public void run() {                                   // column 1: K..2 of spades, the Ace on column 2
                byte[][] t = (byte[][]) get("tableau");
                for (int k = 0; k < 12; k++) {
                    // Both columns hold spades K..2 (ranks 11 to 0). The spade Ace completes
                    // column 1 only, since column 0 ends in the Ace of clubs.
                    t[0][k] = t[1][k] = card(11 - k, 0);
                }
                t[0][12] = card(12, 1);
                t[2][0] = card(12, 0);
            }
        });
        keysTo(2, Phone.RIGHT);
        keys(Phone.FIRE, Phone.LEFT, Phone.FIRE);
        assertEquals("the finished run leaves column 1", 0, column(1).length);
        onFrame(new Runnable() {                                  // seven suits home, the eighth run short of its Ace
            public void run() {
                byte[][] f = (byte[][]) get("foundations");
                for (int s = 0; s < 8; s++) {
                    for (int k = 0; k < 13; k++) {
                        // For k = 12, 11 - k is negative, so rank 12, the Ace, ends each pile.
                        // That makes seven full runs of 13, hence 7 * 13 = 91 cleared.
                        f[s][k] = s < 7 ? card(11 - k < 0 ? 12 : 11 - k, 0) : 0;
                    }
                }
                set("cardsCleared", 91);
            }
        });
        clear();
        byte[] run = new byte[12];
        for (int k = 0; k < 12; k++) {
            run[k] = card(11 - k, 0);
        }
        onFrame(new Runnable() {
            public void run() {
                byte[][] t = (byte[][]) get("tableau");
                System.arraycopy(run, 0, t[0], 0, 12);
                t[1][0] = card(12, 0);
            }
        });
        keysTo(1, Phone.RIGHT);
        keys(Phone.FIRE, Phone.LEFT, Phone.FIRE);                 // the Ace completes K..A: the run leaves
        won(30);
        clear();
        Phone.set("stockLeft", 0);
        columns(card(4, 2), card(11, 0), card(6, 0), card(6, 0), card(6, 2), card(9, 2), card(9, 0), card(9, 2),
                card(1, 0), card(1, 2));
        onFrame(new Runnable() {
            public void run() {
                ((byte[][]) get("tableau"))[1][1] = card(3, 2);
            }
        });
        keysTo(1, Phone.RIGHT);
        keys(Phone.FIRE, Phone.LEFT, Phone.FIRE);                 // 5h onto 6h; the stock is empty: stuck
        lost(30);
    }

    // ---- the path through the menus

    /** Main menu -> Quick play -> the game list -> setup (timed on/off) -> the deal (221) -> play (200). */
    static void play(int game, boolean timed) throws Exception {
        Phone.start("GloftPSO2");
        // Screen 3 is the main menu; from any other screen the MIDlet is led back to it first.
        if (!Phone.waitFor("currentScreen", 3, 1)) {
            Phone.toMainMenu(false);
        }
        pressUntil("mainMenuItem", 1, Phone.DOWN);
        Phone.press(Phone.FIRE);
        screen(1);
        // Slot = game - 20: game 30 is slot 10, within the 12 presses.
        pressUntil("gameSlot", game - 20, Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertTrue("setup", Phone.waitFor("currentScreen", 18, 200));
        // Up reaches the timed row; Right toggles it only when it differs from what the test
        // wants.
        Phone.press(Phone.UP);
        if (!Boolean.valueOf(timed).equals(Phone.get("timedMode"))) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        assertTrue("loading", Phone.waitFor("loadPhase", 3, 600));
        Phone.press(Phone.FIRE);
        // Up to 300 frames, answering the first-time tutorial question on the way.
        for (int i = 0; i < 300 && !Integer.valueOf(game).equals(Phone.get("currentScreen")); i++) {
            if (Integer.valueOf(8).equals(Phone.get("currentScreen")) && Integer.valueOf(1).equals(Phone.get("dialogType"))) {
                Phone.press(Phone.DOWN);                          // first time: no tutorial
                Phone.press(Phone.FIRE);
            }
            Phone.frames(1);
        }
        dealt(game, timed);
    }

    static void dealt(int game, boolean timed) throws Exception {
        assertTrue("deal animation", Phone.waitFor("state", 221, 300));
        assertEquals(game, Phone.get("currentScreen"));
        if (timed) {
            assertTrue("time limit shown", Phone.waitFor("currentScreen", 109, 600));
            Phone.frames(3);
            Phone.press(Phone.FIRE);
        }
        assertTrue("play", Phone.waitFor("currentScreen", game, 300));
        idle();
        // Every deal leaves the cursor on column 0, where the tests' relative key moves start.
        keysTo(0, Phone.LEFT);
    }

    /** Win animation 223, win screen 141, "play again?" yes: a new deal. */
    static void won(int game) throws Exception {
        // Waits for either screen, since the game may already be past the animation.
        for (int i = 0; i < 600 && !Integer.valueOf(223).equals(Phone.get("currentScreen"))
                && !Integer.valueOf(141).equals(Phone.get("currentScreen")); i++) {
            Phone.frames(1);
        }
        if (Integer.valueOf(223).equals(Phone.get("currentScreen"))) {
            Phone.frames(3);
            Phone.press(Phone.FIRE);                              // skips the rest of the animation
        }
        assertTrue("win screen", Phone.waitFor("currentScreen", 141, 200));
        assertEquals("through the win animation", 223, Phone.get("lastScreen"));
        Phone.frames(3);                                          // the win is counted in the screen's first frame
        // Row game - 20 of levelStats: index 1 counts games played, index 2 games won.
        assertEquals(1, ((int[][]) Phone.get("levelStats"))[game - 20][2]);
        Phone.press(Phone.FIRE);
        assertTrue("play again?", Phone.waitFor("dialogType", 13, 200));
        Phone.frames(3);
        Phone.press(Phone.FIRE);
        // The new deal keeps the timed setting chosen in setup.
        dealt(game, Boolean.TRUE.equals(Phone.get("timedMode")));
    }

    /** Loss screen 140, "play again?" no: back to the game list, then the main menu; 2 played, 1 won, saved. */
    static void lost(int game) throws Exception {
        assertTrue("loss screen", Phone.waitFor("currentScreen", 140, 600));
        Phone.frames(3);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor("dialogType", 13, 200));
        Phone.frames(3);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue("game list", Phone.waitFor("currentScreen", 1, 600));
        Phone.frames(3);
        Phone.press(Phone.SOFT2);
        assertTrue(Phone.waitFor("currentScreen", 3, 300));
        // 2 played and 1 won hold because each test reaches lost() after exactly one won().
        int[] stats = ((int[][]) Phone.get("levelStats"))[game - 20];
        assertEquals("played", 2, stats[1]);
        assertEquals("won", 1, stats[2]);
        // A one-slot array lets the Runnable hand the record back.
        final byte[][] act = new byte[1][];
        onFrame(new Runnable() {
            public void run() {
                act[0] = (byte[]) call("readRecordStore", "act");
            }
        });
        // Each game has 12 bytes after the first 8. Game 24 starts at 8 + 4 * 12 = 56, with played
        // at 63 and won at 67.
        int at = 8 + (game - 20) * 12;
        assertEquals("played saved", 2, act[0][at + 7]);
        assertEquals("won saved", 1, act[0][at + 11]);
    }

    /** Records -> Statistics shows the game's played and won counts. */
    static void records(int game) throws Exception {
        pressUntil("mainMenuItem", 2, Phone.DOWN);
        Phone.press(Phone.FIRE);
        screen(100);
        pressUntil("recordsMenuIndex", 3, Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue("statistics", Phone.waitFor("currentScreen", 103, 300));
        // Statistics open on the game just played.
        assertEquals(game - 20, Phone.get("gameSlot"));
        String[] labels = (String[]) Phone.get("elementTexts");
        assertEquals("2", labels[1]);
        assertEquals("1", labels[2]);
        // 1 won out of 2 played.
        assertEquals("50%", labels[3]);
        Phone.press(Phone.SOFT2);
        assertTrue(Phone.waitFor("currentScreen", 100, 300));
        Phone.press(Phone.SOFT2);
        assertTrue(Phone.waitFor("currentScreen", 3, 600));
    }

    // ---- moves

    static void movesRefusedAndUndone() throws Exception {
        // The 8h goes onto the 9s; the Jc is refused on the Kd.
        movesRefusedAndUndone(card(7, 0), card(11, 3), card(6, 2), card(9, 1));   // 9s | Kd 8h | Jc
    }

    /** Columns 0..2 = [target], [other, card], [wrong]: card goes onto target, wrong is refused, undo. */
    static void movesRefusedAndUndone(byte target, final byte other, final byte moved, byte wrong)
            throws Exception {
        columns(target, other, wrong);
        onFrame(new Runnable() {
            public void run() {
                ((byte[][]) get("tableau"))[1][1] = moved;
            }
        });
        keys(STAR);
        assertEquals("hint shown", true, Phone.get("hintShowing"));  // the next key puts it away
        // Right to column 1, take its top card, Left, and drop it on column 0.
        keys(Phone.RIGHT, Phone.FIRE, Phone.LEFT, Phone.FIRE);
        assertEquals("legal move", moved, column(0)[1]);
        assertEquals(other, column(1)[column(1).length - 1]);
        // From column 0, two Rights reach wrong on column 2; Left tries it on column 1, on other.
        keys(Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.LEFT);
        Phone.press(Phone.FIRE);
        boolean cue = false;
        // Waits up to 20 frames for the helper sprite's animation 2, the error cue, read by
        // reflection.
        for (int i = 0; i < 20 && !cue; i++) {
            Object popup = Phone.get("helperSprite");
            cue = Integer.valueOf(2).equals(popup.getClass().getMethod("getAnimation").invoke(popup));
            Phone.frames(1);
        }
        assertTrue("error cue", cue);
        idle();
        assertEquals("refused: the card returns", 2, Phone.get("cursorCol"));
        assertEquals(1, Phone.get("heldCount"));
        // Fire drops the returned card back on column 2.
        keys(Phone.FIRE);
        assertEquals(1, column(2).length);
        // Undo takes back the legal move.
        keys(HASH);
        assertEquals("undo", 1, column(0).length);
        assertEquals(moved, column(1)[1]);
    }

    // ---- positions set through fields

    static byte card(int rank, int suit) {
        // Suit sits in bits 1-2 and rank in bits 3-6. Bit 0 keeps every card non-zero, since 0
        // marks an empty slot, and 0x80 makes the byte negative. For example, card(12, 0) = 1 | 96
        // | 128 = 225, stored as -31.
        return (byte) (1 | suit << 1 | rank << 3 | 0x80);
    }

    /** Foundations A..Q of each suit, the four Kings on columns 0..3, nothing else; count 48. */
    static void nearWin(final int columns) throws Exception {
        clear();
        onFrame(new Runnable() {
            public void run() {
                byte[][] f = (byte[][]) get("foundations");
                for (int s = 0; s < 4; s++) {
                    f[s][0] = card(12, s);
                    // Pile s gets the Ace first, then ranks 0 to 10 in slots 1 to 11; slot 12
                    // stays empty for the King. That puts 4 * 12 = 48 cards home.
                    for (int r = 0; r < 11; r++) {
                        f[s][r + 1] = card(r, s);
                    }
                    f[s][12] = 0;
                }
                set("cardsCleared", 48);
                set("stockLeft", 0);
                set("wasteSize", 0);
            }
        });
        columns(card(11, 0), card(11, 1), card(11, 2), card(11, 3));
    }

    static void clear() throws Exception {
        onFrame(new Runnable() {
            public void run() {
                for (byte[] column : (byte[][]) get("tableau")) {
                    Arrays.fill(column, (byte) 0);
                }
            }
        });
    }

    /** Column i (from 0) holds the one card given; the board is repainted. */
    static void columns(final byte... cards) throws Exception {
        onFrame(new Runnable() {
            public void run() {
                byte[][] t = (byte[][]) get("tableau");
                for (int i = 0; i < cards.length; i++) {
                    // Columns past the list keep their cards; callers run clear() first when those
                    // must be empty.
                    Arrays.fill(t[i], (byte) 0);
                    t[i][0] = cards[i];
                }

            }
        });
    }

    static byte[] column(int i) throws Exception {
        byte[] c = ((byte[][]) Phone.get("tableau"))[i];
        int n = 0;
        // Stops at the first 0; the result is a copy, unaffected by later moves.
        while (n < c.length && c[n] != 0) {
            n++;
        }
        return Arrays.copyOf(c, n);
    }

    /** Keys, each after the game is idle again (keys pressed during a cursor slide are not read). */
    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            // Idle before the press so the key is read, and after it so the move has finished.
            idle();
            Phone.press(code);
            idle();
        }
    }

    static void keysTo(int col, int key) throws Exception {
        // At most 12 presses; the assertion fails if the column is not reached.
        for (int i = 0; i < 12 && !Integer.valueOf(col).equals(Phone.get("cursorCol")); i++) {
            keys(key);
        }
        assertEquals("cursor column", col, Phone.get("cursorCol"));
    }

    /** Waits until the screen is shown and stays, closing the first-visit notes (screen 15) on the way. */
    static void screen(int id) throws Exception {
        int stable = 0;
        // The screen must be shown for 10 frames in a row, within 600 frames.
        for (int i = 0; i < 600 && stable < 10; i++) {
            Object mode = Phone.get("currentScreen");
            stable = Integer.valueOf(id).equals(mode) ? stable + 1 : 0;
            // Screen 15 takes SOFT1 only once its phase is 1.
            if (Integer.valueOf(15).equals(mode) && Integer.valueOf(1).equals(Phone.get("screenPhase"))) {
                Phone.press(Phone.SOFT1);
            }
            Phone.frames(1);
        }
        assertEquals("screen", id, Phone.get("currentScreen"));
    }

    static void pressUntil(String field, int value, int key) throws Exception {
        for (int i = 0; i < 12 && !Integer.valueOf(value).equals(Phone.get(field)); i++) {
            Phone.press(key);
        }
        assertEquals(field, value, Phone.get(field));
    }

    /** Waits until the game has been idle (state 200, no queued moves) for two frames. */
    static void idle() throws Exception {
        // Gives up without an error after 300 frames; the caller's next assertion then shows the
        // state.
        for (int i = 0, still = 0; i < 300 && still < 2; i++) {
            boolean idle = Integer.valueOf(200).equals(Phone.get("state")) && Boolean.FALSE.equals(Phone.get("replaying"));
            still = idle ? still + 1 : 0;
            Phone.frames(1);
        }
    }

    /** Runs r on the display's serial queue, between two frames of the game. */
    static void onFrame(final Runnable r) throws Exception {
        final Throwable[] failure = new Throwable[1];
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        Phone.display.getDisplay().callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                    Object game = get("screenId");
                    // Acts only on the game's own screen in selectMode 0 (selectMode 1 is the
                    // foundations). The cursor then follows the new top card, and the board is
                    // redrawn.
                    if (game.equals(get("currentScreen")) && Integer.valueOf(0).equals(get("selectMode"))) {
                        byte[] column = ((byte[][]) get("tableau"))[(Integer) get("cursorCol")];
                        int top = 0;                              // the cursor on the top card, as a key move puts it
                        // Index 0 is the default, so an empty column leaves the cursor on row 0.
                        for (int i = 1; i < column.length; i++) {
                            top = column[i] != 0 ? i : top;
                        }
                        set("cursorRow", top);
                        set("dirty", true);
                        if (Integer.valueOf(29).equals(game)) {
                            call("writeColumnSummary");           // game 29's column summary
                        }
                    }
                } catch (Throwable t) {
                    // Kept and rethrown on the test thread as an AssertionError, so JUnit reports
                    // it as a failure.
                    failure[0] = t;
                }
                done.countDown();
            }
        });
        // If the queue has not run r within 10 seconds, the wait ends and the test goes on.
        done.await(10, java.util.concurrent.TimeUnit.SECONDS);
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    static Object get(String field) {
        try {
            return Phone.get(field);
        } catch (Exception e) {
            // Unchecked, so the Runnables above can call it.
            throw new RuntimeException(e);
        }
    }

    static void set(String field, Object value) {
        try {
            Phone.set(field, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(String method, Object... args) {
        try {
            // Matched by name and argument count only, and invoked with no target, so only static
            // methods of the game class can be called.
            for (Method m : Phone.game().getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(method);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
