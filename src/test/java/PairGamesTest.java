import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The pairing and removal games from the main menu (Quick play -> game list -> setup -> game), walked by
 * keys: the deal, a legal pair or move taken, a refused one, undo, the game's draws, and the end (win -> 223 -> 141,
 * loss -> 140 -> play-again question) with the statistics. Known cards are put in place through the game's fields.
 */
public class PairGamesTest {

    /**
     * The character codes of '#' and '*'.
     */
    static final int HASH = 35, STAR = 42;

    /** A face-up card: rank 0 = 2 ... 11 = K, 12 = A. */
    static byte card(int rank, int suit) {
        // Bits: 7 and 0 always set, suit in bits 1-2, rank in bits 3-6. For example, card(3, 0) is
        // 0x81 | 0x18 = 0x99, a 5. The tests read bit 0 as dealt face-up and compare cards masked
        // with 0x7f.
        return (byte) (0x81 | suit << 1 | rank << 3);
    }

    /**
     * Number, so byte, short and int fields read alike.
     */
    static int i(String field) throws Exception {
        return ((Number) Phone.get(field)).intValue();
    }

    static void keys(int... codes) throws Exception {
        for (int c : codes) {
            Phone.press(c);
        }
    }

    /** In a game: each key, then until the game is idle again (keys are read only in state 200). */
    static void play(int... codes) throws Exception {
        for (int c : codes) {
            Phone.press(c);
            idle();
        }
    }

    /** Waits until the game screen is idle again (state 200) and its moves are drawn. */
    static void idle() throws Exception {
        Phone.frames(3);
        assertTrue("idle", Phone.waitFor("state", 200, 200));
        Phone.frames(2);
    }

    /**
     * Read right after a refused press, before idle(), while the error cue (animation 2) is still
     * showing.
     */
    static int popup() throws Exception {
        Object sprite = Phone.get("helperSprite");
        return ((Integer) sprite.getClass().getMethod("getAnimation").invoke(sprite)).intValue();
    }

    static int[] stats(int game) throws Exception {
        // Row game - 20, so stats(22) is row 2. It is a copy, so a snapshot taken before play is
        // not changed by the game.
        return ((int[][]) Phone.get("levelStats"))[game - 20].clone();
    }

    /** Presses the key (again after a while if a screen was not ready for it) until currentScreen is the screen. */
    static void go(int key, int screen) throws Exception {
        // At most 5 tries, each waiting 10 frames before the press and then up to 100 for the
        // screen.
        for (int n = 0; n < 5 && i("currentScreen") != screen; n++) {
            Phone.frames(10);
            Phone.press(key);
            Phone.waitFor("currentScreen", screen, 100);
        }
        assertEquals("screen", screen, i("currentScreen"));
    }

    /** Starts the MIDlet if needed and walks to the quick-play game list (screen 1). */
    static void toGameList() throws Exception {
        Phone.start("GloftPSO2");
        if (i("currentScreen") >= 20 && i("currentScreen") < 34) { // left by a failed test
            // "9731" ends the running game as a loss, so finish can return it to the game list.
            code("9731");
            finish(false);
        }
        if (i("currentScreen") == 1) {
            return;
        }
        if (i("currentScreen") != 3) {
            Phone.toMainMenu(false);
        }
        Phone.frames(10);
        while (i("mainMenuItem") != 1) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals("quick play", 0, i("playMode"));
        // The notice appears only on some visits, so it is dismissed only when it shows.
        if (Phone.waitFor("currentScreen", 15, 100)) {
            go(Phone.SOFT1, 1);
        }
        assertTrue("game list", Phone.waitFor("currentScreen", 1, 300));
    }

    /** From the game list: the game at index, its setup screen, the loading tip, "No" to the tutorial, the deal. */
    static void openGame(int index) throws Exception {
        toGameList();
        while (i("gameSlot") != index) {
            Phone.press(i("gameSlot") < index ? Phone.RIGHT : Phone.LEFT);
        }
        go(Phone.FIRE, 18);
        Phone.frames(10);
        Phone.press(Phone.SOFT1);
        // Waits until the game screen is current, requested and idle. Dialog 1 is answered with up
        // and fire ("No"), and the loading screen 2 needs fire. At most 100 rounds of 5 frames.
        for (int n = 0; n < 100 && !(i("currentScreen") == 20 + index && i("requestedScreen") == 20 + index && i("state") == 200); n++) {
            if (i("currentScreen") == 8 && i("dialogType") == 1) {
                keys(Phone.UP, Phone.FIRE);
            } else if (i("currentScreen") == 2) {
                Phone.press(Phone.FIRE);
            }
            Phone.frames(5);
        }
        assertEquals("game screen", 20 + index, i("currentScreen"));
        assertEquals(20 + index, i("screenId"));
        idle();
    }

    /** Types a digit code ended by '#'. */
    static void code(String digits) throws Exception {
        for (char c : digits.toCharArray()) {
            // Digits are pressed by their character codes.
            Phone.press(c);
        }
        Phone.press(HASH);
    }

    /** The end screen (141 after the win animation 223, or 140), OK, "No" to playing again: back to the game list. */
    static void finish(boolean won) throws Exception {
        if (won) {
            assertTrue("win animation", Phone.waitFor("currentScreen", 223, 100));
        }
        assertTrue("end screen", Phone.waitFor("currentScreen", won ? 141 : 140, 400));
        // SOFT1 on the end screen opens dialog 13, play again; up and fire answer no.
        go(Phone.SOFT1, 8);
        assertEquals("play again?", 13, i("dialogType"));
        keys(Phone.UP, Phone.FIRE);
        assertTrue("game list", Phone.waitFor("currentScreen", 1, 300));
    }

    /** 15-card grid: same rank or suit and adjacent; the moved card takes the target's place; 3 extra cards. */
    @Test
    public void gridMatch22() throws Exception {
        openGame(2);
        byte[][] t = (byte[][]) Phone.get("tableau");
        for (int c = 0; c < 15; c++) {
            // Bit 0 set: each of the 15 cells holds a face-up card.
            assertTrue("dealt", (t[c][0] & 1) == 1);
        }
        assertEquals("extra cards", 3, i("stockLeft"));
        int[] before = stats(22);
        byte five = card(3, 0), nine = card(7, 0), two = card(0, 2);
        t[0][0] = five;
        t[1][0] = nine;
        t[2][0] = two;
        Phone.set("dirty", Boolean.TRUE);

        // Picks the 5 in cell 0 and puts the cursor on the 2 in cell 2.
        play(Phone.FIRE, Phone.RIGHT, Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals("error cue", 2, popup());
        idle();
        assertEquals("refused: not adjacent, other rank and suit", two, t[2][0]);
        assertEquals(five, t[0][0]);
        assertEquals(0, i("cardsCleared"));

        play(Phone.LEFT, Phone.LEFT, Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        idle();
        assertEquals("same suit, side by side", five, t[1][0]);
        assertEquals(0, t[0][0]);
        assertEquals(1, i("cardsCleared"));

        Phone.press(HASH);
        idle();
        assertEquals("undo", five, t[0][0]);
        assertEquals(nine, t[1][0]);
        assertEquals(0, i("cardsCleared"));

        Phone.press(Phone.FIRE); // undo left the pick on the first card: the move again
        idle();
        assertEquals(five, t[1][0]);
        // The first card after the 15 dealt is the next extra card.
        byte extra = ((byte[]) Phone.get("deck"))[15];
        play(Phone.UP);
        Phone.press(Phone.FIRE);
        assertTrue("extra card in hand", Phone.waitFor("heldCount", 1, 100));
        idle();
        play(Phone.DOWN, Phone.LEFT, Phone.LEFT, Phone.FIRE);
        idle();
        assertEquals("extra card on the empty cell", extra, t[0][0]);
        assertEquals(2, i("stockLeft"));
        assertEquals(0, i("heldCount"));

        code("1111");
        finish(true);
        int[] after = stats(22);
        // The snapshot was taken after the deal, so a win leaves played unchanged and only adds to
        // won.
        assertEquals("played", before[1], after[1]);
        assertEquals("won", before[2] + 1, after[2]);

        // Statistics (main menu -> Records -> Statistics) shows the game last chosen in the list
        go(Phone.SOFT2, 3);
        while (i("mainMenuItem") != 2) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        if (Phone.waitFor("currentScreen", 15, 100)) {
            go(Phone.SOFT1, 100);
        }
        assertTrue("records", Phone.waitFor("currentScreen", 100, 300));
        Phone.frames(10);
        // The fourth records item is Statistics; labels 1 and 2 are played and won.
        keys(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        go(Phone.FIRE, 103);
        Phone.frames(5);
        String[] labels = (String[]) Phone.get("elementTexts");
        assertEquals("" + after[1], labels[1]);
        assertEquals("" + after[2], labels[2]);
        go(Phone.SOFT2, 100);
        go(Phone.SOFT2, 3);
        // Leaves the game list open so the next test's toGameList returns at once.
        toGameList();
    }

    /** 4-pile game: two top cards of one suit go; a pick of another suit becomes the pick; deal 4; win at 48. */
    @Test
    public void fourPiles25() throws Exception {
        openGame(5);
        byte[][] t = (byte[][]) Phone.get("tableau");
        for (int c = 0; c < 4; c++) {
            // One card per pile and slot 1 empty.
            assertTrue("dealt", (t[c][0] & 1) == 1 && t[c][1] == 0);
        }
        // 52 - 4 dealt = 48.
        assertEquals("stock", 48, i("stockLeft"));
        int[] before = stats(25);
        byte five = card(3, 0), ten = card(8, 2), seven = card(5, 0), two = card(0, 2);
        t[0][0] = five;
        t[1][0] = ten;
        t[2][0] = seven;
        t[3][0] = two;
        Phone.set("dirty", Boolean.TRUE);

        play(Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        assertEquals("refused: other suit", ten, t[1][0]);
        assertEquals(five, t[0][0]);
        assertEquals("the second card is now the pick", 1, i("pickedCol"));
        // The 10 and the 2 are both suit 2.
        play(Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        assertEquals("same suit: both go", 0, t[1][0]);
        assertEquals(0, t[3][0]);
        assertEquals(2, i("cardsCleared"));
        // The byte cast matches the sign: card(0, 2) is 0x85, which is -123 as a byte.
        assertEquals("last removed card shown", two, (byte) i("baseCard"));

        Phone.press(HASH);
        idle();
        assertEquals("undo", ten, t[1][0]);
        assertEquals(two, t[3][0]);
        assertEquals(0, i("cardsCleared"));

        Phone.press(Phone.SOFT1);
        Phone.frames(20);
        idle();
        // 48 - 4 = 44, one card on each pile.
        assertEquals("deal 4", 44, i("stockLeft"));
        for (int c = 0; c < 4; c++) {
            assertTrue("one more on each pile", (t[c][1] & 1) == 1);
        }

        // last pair of a finished stock: 48 removed wins
        for (int c = 0; c < 4; c++) {
            java.util.Arrays.fill(t[c], (byte) 0);
        }
        // Only the 5 and the 7 on piles 0 and 1 share a suit (0); their removal makes 46 + 2 = 48
        // with the stock empty.
        t[0][0] = card(12, 0);
        t[0][1] = five;
        t[1][0] = card(11, 1);
        t[1][1] = seven;
        t[2][0] = two;
        t[3][0] = card(1, 3);
        Phone.set("stockLeft", 0);
        Phone.set("cardsCleared", 46);
        Phone.set("dirty", Boolean.TRUE);
        play(Phone.RIGHT);
        while (i("cursorCol") != 0) {
            play(Phone.LEFT);
        }
        // The top card of pile 0 is at row 1.
        assertEquals(1, i("cursorRow"));
        play(Phone.FIRE, Phone.RIGHT);
        Phone.press(Phone.FIRE);
        finish(true);
        assertEquals("won", before[2] + 1, stats(25)[2]);
    }

    /** Pyramid: exposed cards summing to 13, kings alone; stock to waste; the redeals; loss code. */
    @Test
    public void pyramid26() throws Exception {
        openGame(6);
        byte[][] t = (byte[][]) Phone.get("tableau");
        for (int r = 0; r < 7; r++) {
            assertEquals("row length", r + 1, t[r].length);
        }
        // 52 - 28 dealt in the pyramid = 24.
        assertEquals("stock", 24, i("stockLeft"));
        assertEquals(0, i("wasteSize"));
        int[] before = stats(26);
        byte seven = card(5, 0), nine = card(7, 2), six = card(4, 3), king = card(11, 1);
        // The bottom row becomes 7, 9, 6, K, 5, 5, K.
        t[6] = new byte[] {seven, nine, six, king, card(3, 1), card(3, 2), card(11, 2)};
        Phone.set("dirty", Boolean.TRUE);

        play(Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        assertEquals("refused: 7 + 9", seven, t[6][0]);
        assertEquals(nine, t[6][1]);
        play(Phone.LEFT, Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        assertEquals("7 + 6 = 13", 0, t[6][0]);
        assertEquals(0, t[6][2]);
        assertEquals(2, i("cardsCleared"));
        Phone.press(HASH);
        idle();
        assertEquals("undo", seven, t[6][0]);
        assertEquals(six, t[6][2]);
        assertEquals(0, i("cardsCleared"));

        while (i("cursorCol") != 3) {
            play(Phone.RIGHT);
        }
        play(Phone.FIRE);
        assertEquals("a king alone", 0, t[6][3]);
        assertEquals(1, i("cardsCleared"));

        byte[] deck = (byte[]) Phone.get("deck");
        // The index of the next stock card; for example, 52 - 24 = 28.
        int top = i("deckLength") - i("stockLeft");
        deck[top] = card(3, 0);
        play(Phone.UP, Phone.FIRE);
        assertEquals("stock to waste", 1, i("wasteSize"));
        assertEquals(23, i("stockLeft"));
        assertEquals(card(3, 0), ((byte[]) Phone.get("wasteCards"))[0]);
        play(Phone.RIGHT, Phone.FIRE, HASH);                      // waste picked, the draw undone: waste empty
        Phone.press(Phone.FIRE);                                  // fire on the stock: the stale pick is dropped
        assertTrue("no freeze on the stock", Phone.waitFor("state", 200, 100));
        play(Phone.FIRE);
        assertEquals("drawn again", 1, i("wasteSize"));

        deck[top + 1] = card(6, 1);                               // waste 5 picked, fire on a stock 8: a pair
        int removed = i("cardsSentHome");
        play(Phone.RIGHT, Phone.FIRE, Phone.LEFT, Phone.FIRE);
        assertEquals("8 + 5 = 13", 0, i("wasteSize"));
        assertEquals(22, i("stockLeft"));
        assertEquals("both counted for the challenges", removed + 2, i("cardsSentHome"));
        play(HASH);
        assertEquals("undo", 1, i("wasteSize"));

        // a pyramid card picked, the cursor moved to another, then fire on the waste 5
        byte eight = card(6, 0), eight2 = card(6, 2);
        t[6][4] = eight;
        t[6][5] = eight2;
        play(Phone.DOWN);
        while (i("cursorCol") != 0) {
            play(Phone.LEFT);
        }
        play(Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.UP, Phone.RIGHT, Phone.FIRE);   // 7 picked, cursor on 6
        assertEquals("7 + 6 not paired by fire on the waste", seven, t[6][0]);
        assertEquals(six, t[6][2]);
        play(Phone.FIRE, Phone.DOWN, Phone.RIGHT, Phone.FIRE, Phone.RIGHT, Phone.UP, Phone.RIGHT, Phone.FIRE);
        assertEquals("the picked 8 pairs with the waste", 0, t[6][4]);
        assertEquals("not the 8 under the cursor", eight2, t[6][5]);
        play(HASH);
        assertEquals("undo", eight, t[6][4]);

        play(Phone.DOWN, Phone.LEFT, Phone.FIRE);                 // the 8's pick (back with the undo) dropped
        t[6][4] = 0;                                              // an empty spot under the cursor, as after the
        Phone.set("dirty", Boolean.TRUE);                         // last pyramid card: fire on it is refused
        Phone.press(Phone.FIRE);
        assertEquals("error cue", 2, popup());
        idle();
        deck[top + 1] = card(9, 0);
        int moves = i("cardsCleared");
        play(Phone.UP, Phone.FIRE);
        assertEquals("the Jack is drawn, not paired with nothing", card(9, 0), ((byte[]) Phone.get("wasteCards"))[1]);
        assertEquals(moves, i("cardsCleared"));
        play(HASH);

        // the last stock card, then the last redeal the game allows
        Phone.set("stockLeft", 1);
        // 1 means one redeal already used, so the redeal below is the last one allowed.
        Phone.set("screenState", 1);
        deck[i("deckLength") - 1] = card(3, 3);
        Phone.press(Phone.SOFT1);
        Phone.frames(20);
        idle();
        assertEquals(0, i("stockLeft"));
        assertEquals(2, i("wasteSize"));
        Phone.press(Phone.SOFT1);
        Phone.frames(20);
        idle();
        assertEquals("redeal", 2, i("stockLeft"));
        assertEquals(0, i("wasteSize"));
        assertEquals(2, i("screenState"));
        // The first waste card, the 5, goes back in the second-to-last deck slot.
        assertEquals("the waste comes back in order", card(3, 0), deck[i("deckLength") - 2]);
        play(HASH);                                               // undo of the redeal: one redeal used again
        assertEquals("undo of the redeal", 1, i("screenState"));
        assertEquals(2, i("wasteSize"));
        Phone.press(Phone.SOFT1);
        Phone.frames(20);
        idle();
        assertEquals("redeal again", 2, i("screenState"));
        keys(Phone.SOFT1);
        Phone.frames(20);
        keys(Phone.SOFT1);
        Phone.frames(20);
        idle();
        assertEquals(0, i("stockLeft"));
        keys(Phone.SOFT1);
        Phone.frames(20);
        idle();
        assertEquals("no third redeal", 0, i("stockLeft"));
        assertEquals(2, i("wasteSize"));

        code("9731");
        finish(false);
        int[] after = stats(26);
        assertEquals("played", before[1], after[1]);
        assertEquals("not won", before[2], after[2]);
    }

    /** Black Hole: a fan's top card one rank from the hole card (K/A wrap) goes in; hint, auto move, undo; stuck = loss. */
    @Test
    public void blackHole31() throws Exception {
        openGame(11);
        byte[][] t = (byte[][]) Phone.get("tableau");
        boolean[] seen = new boolean[256];
        seen[i("baseCard") & 0x7f] = true;
        // The masked card: (0x81 | 6 | 0x60) & 0x7f = 0x67.
        assertEquals("the hole holds the ace of suit 3", card(12, 3) & 0x7f, i("baseCard") & 0x7f);
        for (int c = 0; c < 21; c++) {
            // 17 filled fans of 3 cards plus the hole card make 52.
            boolean empty = c == 3 || c == 9 || c == 10 || c == 11;
            for (int r = 0; r < 3; r++) {
                assertEquals("fan " + c, empty, t[c][r] == 0);
                if (!empty) {
                    assertTrue("each card once", !seen[t[c][r] & 0x7f]);
                    seen[t[c][r] & 0x7f] = true;
                }
            }
        }
        int[] before = stats(31);
        for (int c = 0; c < 21; c++) {
            for (int r = 0; r < 3; r++) {
                if (t[c][r] != 0) {
                    // A 5 is never one rank from A, K or Q, so the only legal moves are the
                    // planted cards.
                    t[c][r] = card(3, 1);
                }
            }
        }
        byte seven = card(5, 2), king = card(11, 0), queen = card(10, 3);
        t[0][2] = seven;
        t[1][2] = king;
        t[2][2] = queen;
        Phone.set("dirty", Boolean.TRUE);

        Phone.press(Phone.FIRE);
        idle();
        assertEquals("refused: 7 on an ace", seven, t[0][2]);
        assertEquals(0, i("cardsCleared"));
        play(Phone.RIGHT, Phone.FIRE);
        assertEquals("king on the ace", king, (byte) i("baseCard"));
        assertEquals(0, t[1][2]);
        assertEquals(1, i("cardsCleared"));
        Phone.press(HASH);
        idle();
        assertEquals("undo", king, t[1][2]);
        assertEquals(card(12, 3) & 0x7f, i("baseCard") & 0x7f);
        assertEquals(0, i("cardsCleared"));

        Phone.press(STAR);
        // The hint points at fan 1, the king.
        assertEquals("hint", 1, i("hintSourcePile"));
        Phone.frames(30);
        // '0' plays the hinted move.
        Phone.press('0');
        Phone.frames(30);
        idle();
        assertEquals("auto move", king, (byte) i("baseCard"));
        assertEquals(1, i("cardsCleared"));

        while (i("cursorCol") != 2) {
            play(Phone.RIGHT);
        }
        // The queen goes on the king; after it nothing can move, so the game is lost.
        Phone.press(Phone.FIRE);
        finish(false);
        int[] after = stats(31);
        assertEquals("queen went in before the end", queen, (byte) i("baseCard"));
        assertEquals("not won", before[2], after[2]);
    }

    /** Golf: a column's top card one rank from the waste card (any suit, K-A-2 wrap) goes on the waste; draws; win. */
    @Test
    public void golf21() throws Exception {
        openGame(1);
        byte[][] t = (byte[][]) Phone.get("tableau");
        for (int c = 0; c < 7; c++) {
            for (int r = 0; r < 5; r++) {
                assertTrue("dealt", (t[c][r] & 1) == 1);
            }
        }
        // 52 - 35 on the table - 1 on the waste = 16.
        assertEquals("stock", 16, i("stockLeft"));
        assertEquals("waste", 1, i("wasteSize"));
        int[] before = stats(21);
        byte three = card(1, 0), eight = card(6, 1), two = card(0, 2);
        // An int from the byte, so it is negative: card(1, 0) is 0x89, or -119.
        Phone.set("baseCard", (int) three);
        t[0][4] = eight;
        t[1][4] = two;
        Phone.set("dirty", Boolean.TRUE);

        Phone.press(Phone.FIRE);
        assertEquals("error cue", 2, popup());
        idle();
        assertEquals("refused: 8 on a 3", eight, t[0][4]);
        play(Phone.RIGHT, Phone.FIRE);
        assertEquals("2 on a 3", two, (byte) i("baseCard"));
        assertEquals(0, t[1][4]);
        assertEquals(1, i("cardsCleared"));
        Phone.press(HASH);
        idle();
        assertEquals("undo", two, t[1][4]);
        assertEquals(three, (byte) i("baseCard"));
        assertEquals(0, i("cardsCleared"));

        // 35 on the table plus 1 on the waste, so deck[36] is drawn next.
        byte drawn = ((byte[]) Phone.get("deck"))[36];
        play(Phone.UP, Phone.FIRE);
        assertEquals("stock to waste", drawn, (byte) i("baseCard"));
        assertEquals(15, i("stockLeft"));
        assertEquals(2, i("wasteSize"));

        // the last card of the table: 35 cleared wins
        for (int c = 0; c < 7; c++) {
            java.util.Arrays.fill(t[c], (byte) 0);
        }
        // One rank below the drawn card, with a 2 wrapping to the ace. Playing this last card
        // makes 34 + 1 = 35 cleared.
        t[1][0] = card(((drawn & 0x7f) >> 3) == 0 ? 12 : ((drawn & 0x7f) >> 3) - 1, 3);
        Phone.set("cardsCleared", 34);
        Phone.set("dirty", Boolean.TRUE);
        play(Phone.DOWN);
        assertEquals(1, i("cursorCol"));
        assertEquals(0, i("cursorRow"));
        Phone.press(Phone.FIRE);
        assertTrue("win spiral", Phone.waitFor("currentScreen", 223, 100) && Phone.waitFor("screenPhase", 1, 20));
        String[] circle = {"2048,0", "0,2048", "-2048,0", "0,-2048"};
        // A quarter turn is 256 steps with amplitude 2048, so the steps 0, 256, 512 and 768 give
        // the expected pairs.
        for (int a = 0; a < 4; a++) {                             // its (sin, cos) table goes round the circle
            assertEquals(circle[a], BuildingGamesTest.call("sinLookup", a * 256) + "," + BuildingGamesTest.call("cosLookup", a * 256));
        }
        finish(true);
        assertEquals("won", before[2] + 1, stats(21)[2]);
    }

    /** 5x4 grid: two touching cards of one rank go; the deal closes the gaps and fills from the stock; stuck = loss. */
    @Test
    public void gridPairs23() throws Exception {
        openGame(3);
        byte[][] t = (byte[][]) Phone.get("tableau");
        for (int c = 0; c < 5; c++) {
            for (int r = 0; r < 4; r++) {
                assertTrue("dealt", (t[c][r] & 1) == 1);
            }
        }
        // 52 - 20 dealt = 32.
        assertEquals("stock", 32, i("stockLeft"));
        int[] before = stats(23);
        byte fiveS = card(3, 0), fiveH = card(3, 2), fiveD = card(3, 3);
        t[0][0] = fiveS;
        t[1][0] = fiveH;
        // The 5 of suit 3 is two columns from the 5 in cell (0, 0), so the two do not touch.
        t[2][1] = fiveD;
        Phone.set("dirty", Boolean.TRUE);

        play(Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("error cue", 2, popup());
        idle();
        assertEquals("refused: not touching", fiveD, t[2][1]);
        assertEquals(fiveS, t[0][0]);
        play(Phone.LEFT, Phone.LEFT, Phone.UP, Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        assertEquals("a touching pair", 0, t[0][0]);
        assertEquals(0, t[1][0]);
        assertEquals(2, i("cardsCleared"));
        Phone.press(HASH);
        idle();
        assertEquals("undo", fiveS, t[0][0]);
        assertEquals(fiveH, t[1][0]);
        assertEquals(0, i("cardsCleared"));

        play(Phone.FIRE); // undo left the pick on the first card: the pair again
        assertEquals(0, t[1][0]);
        byte second = t[2][0];
        byte[] deck = (byte[]) Phone.get("deck");
        // deck[20] and deck[21] are the next stock cards after the 20 dealt.
        deck[20] = card(7, 0); // the next two stock cards fill the last two cells: a pair, so the game goes on
        deck[21] = card(7, 1);
        Phone.press(Phone.SOFT1);
        Phone.frames(20);
        idle();
        // The table is [column][row], and reading order runs across a row. With (0, 0) and (1, 0)
        // gone, the card at (2, 0) moves to (0, 0).
        assertEquals("gaps closed in reading order", second, t[0][0]);
        // 32 - 2 = 30.
        assertEquals("2 from the stock", 30, i("stockLeft"));
        for (int c = 0; c < 5; c++) {
            for (int r = 0; r < 4; r++) {
                assertTrue("full again", (t[c][r] & 1) == 1);
            }
        }

        // the last pair with the stock empty and nothing left to pair: loss
        for (int c = 0; c < 5; c++) {
            java.util.Arrays.fill(t[c], (byte) 0);
        }
        t[0][0] = fiveS;
        t[1][0] = fiveH;
        // Two kings of one rank that do not touch: once the 5s go with the stock empty, no pair is
        // left.
        t[4][3] = card(11, 1);
        t[2][3] = card(11, 2);
        Phone.set("stockLeft", 0);
        Phone.set("dirty", Boolean.TRUE);
        while (i("cursorCol") > 0) {
            play(Phone.LEFT);
        }
        while (i("cursorRow") > 0) {
            play(Phone.UP);
        }
        play(Phone.FIRE, Phone.RIGHT);
        Phone.press(Phone.FIRE);
        finish(false);
        assertEquals("not won", before[2], stats(23)[2]);
    }
}
