/*
 * Plays three Klondike rounds once per JVM, then checks the game's records pages by pressing keys
 * through Phone and reading or writing GameCanvas static fields by reflection. The tests share the
 * emulator, the record stores and the static challengesDone, so they run in name order and each
 * expects to begin and end on the main menu (screen 3). Helper navigation methods all end in
 * reach, which polls frames until a screen has settled and then asserts it. Game methods are run
 * through call on the display thread, so they never interleave with a frame the game is drawing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Records (100) after Klondike is won in quick play and in career (1111) and lost in quick play (9731):
 *  diary (103) and calendar (219), picture album (220), challenges (102/103), statistics (103), then a restart. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordsTest {

    /**
     * Index into boardCells whose absolute value is used as a piece number by the album test.
     */
    static final int PIECE_CELL = 0;
    /**
     * Challenge bits seen on the first challenges visit; zero until then, and later visits,
     * including the one after the restart, must read the same bits.
     */
    static int challengesDone;

    @BeforeClass
    public static void playKlondike() throws Exception {
        // start returns at once if the emulator is already running, so this shares one MIDlet with
        // any other test class in the same JVM.
        Phone.start("GloftPSO2");
        Phone.toMainMenu(false);
        menu(1);                                  // quick play, Klondike: a win, then a loss
        play("1111");
        leave(1);
        Phone.press(Phone.SOFT2);
        menu(1);
        play("9731");
        leave(1);
        Phone.press(Phone.SOFT2);
        menu(0);                                  // career, location 0, first game (Klondike): a win with challenges
        play("1111");
        leave(6);
        Phone.press(Phone.SOFT2);
        // Each reach asserts the screen, so a round that does not end as expected fails the whole
        // class here.
        reach(7);
        Phone.press(Phone.SOFT2);
        reach(3);
    }

    @Before
    public void fromTheMainMenu() throws Exception {
        // Up to six Back presses, each followed by 30 frames, to recover from a test that failed
        // away from the main menu.
        for (int i = 0; i < 6 && !is("currentScreen", 3); i++) {
            Phone.press(Phone.SOFT2);                              // after a failure elsewhere
            Phone.frames(30);
        }
        reach(3);
    }

    @Test
    public void a_diaryListsTodaysGames() throws Exception {
        records(0, 103);
        // Three games were played today: two won and one lost, so 2/3 is shown truncated as 66%.
        String day = (String) Phone.get("dateText");
        assertTrue(day, day.contains(text(16)) && day.contains(text(261) + "3") && day.contains(text(262) + "66%"));
        int headline = (Integer) Phone.get("diaryRemarkTextId");              // 2 of 3 won: a "great day" line
        assertTrue("headline " + headline, headline >= 501 && headline <= 505);
        // LEFT moves the diary back one day; yesterday's page must not contain today's marker
        // text.
        Phone.press(Phone.LEFT);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        assertDate(c);
        assertFalse(((String) Phone.get("dateText")).contains(text(16)));
        Phone.press(Phone.RIGHT);
        assertTrue(((String) Phone.get("dateText")).contains(text(16)));
        back();
    }

    @Test
    public void b_calendarMovesByDayAndWeekAcrossYears() throws Exception {
        records(0, 103);
        Phone.press(Phone.SOFT1);
        reach(219);
        Calendar c = Calendar.getInstance();
        // Each DOWN moves one week, so four presses move 28 days.
        c.add(Calendar.DATE, 28);
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        assertDate(c);
        Phone.press(Phone.SOFT1);                                  // OK keeps the chosen date on the diary page
        reach(103);
        assertDate(c);
        Phone.press(Phone.SOFT1);
        reach(219);
        // The shown date and month length are written directly so that year and month edges can be
        // reached without pressing through them.
        setDate(31, 11, 2027, 31);
        Phone.press(Phone.RIGHT);
        c.set(2028, 0, 1);
        assertDate(c);
        // UP moves back a week: from 1 January 2028, seven days earlier is 25 December 2027.
        Phone.press(Phone.UP);
        c.set(2027, 11, 25);
        assertDate(c);
        setDate(28, 1, 2028, 29);
        Phone.press(Phone.RIGHT);
        c.set(2028, 1, 29);                                        // leap year
        assertDate(c);
        Phone.press(Phone.RIGHT);
        c.set(2028, 2, 1);
        assertDate(c);
        c = Calendar.getInstance();                                // a year from today: a page of its own
        c.add(Calendar.YEAR, 1);
        setDate(c.get(Calendar.DATE), c.get(Calendar.MONTH), c.get(Calendar.YEAR), c.getActualMaximum(Calendar.DATE));
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT);
        assertDate(c);
        // No games are recorded on that day, so its page text is empty.
        assertEquals("", Phone.get("dateText"));
        Phone.press(Phone.SOFT2);                                  // back: today again
        reach(103);
        assertDate(Calendar.getInstance());
        assertTrue(((String) Phone.get("dateText")).contains(text(16)));
        Phone.set("currentDay", 31);                               // today a 31 March: back a day to February,
        Phone.set("currentMonth", 2);                              // then Back shows 31 March (not 3 March)
        Phone.set("currentYear", 2027);
        Phone.press(Phone.SOFT1);
        reach(219);
        setDate(1, 2, 2027, 31);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SOFT2);
        reach(103);
        c.set(2027, 2, 31);
        assertDate(c);
        // Puts the game's own today fields back after they were overwritten above.
        call("updateToday");
        back();
    }

    @Test
    public void c_pictureAlbumOpensCollectedPiecesOnly() throws Exception {
        // Board cells may be stored negated, hence Math.abs before the value is used as an index
        // into pieceStates.
        int piece = Math.abs(((byte[]) Phone.get("boardCells"))[PIECE_CELL]);
        ((byte[]) Phone.get("pieceStates"))[piece] = 2;            // a collected piece, saved as the game saves it
        call("writeSaveData");
        records(1, 220);
        Phone.press(Phone.FIRE);
        reach(103);
        String page = (String) Phone.get("dateText");
        assertTrue(page, page.contains(text(665)) && page.contains(text(291 + piece)) && page.contains(text(666)));
        Phone.press(Phone.SOFT2);
        reach(220);
        // The piece to the right is assumed not to be collected, so FIRE must leave the album on
        // screen 220.
        Phone.press(Phone.RIGHT);                                  // a piece not collected: no detail page
        Phone.press(Phone.FIRE);
        Phone.frames(10);
        assertEquals(220, Phone.get("currentScreen"));
        back();
    }

    @Test
    public void d_challengesShowTheTiersAndTheList() throws Exception {
        challenges();
        back();
    }

    @Test
    public void e_statisticsPerGame() throws Exception {
        statistics();
        back();
    }

    @Test
    public void f_restartKeepsTheRecordsAndANewDayKeepsTheDiaryHistory() throws Exception {
        byte[] today = (byte[]) Phone.get("diaryBuffer");          // today's page, dated two days back
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -2);
        // Packs day, zero-based month and the low byte of the year into one int; for 5 March 2027,
        // 5<<16 | 2<<8 | 235 gives 328427.
        int date = c.get(Calendar.DATE) << 16 | c.get(Calendar.MONTH) << 8 | c.get(Calendar.YEAR) & 255;
        for (int i = 0; i < 4; i++) {
            // Shifts 24, 16, 8 and 0 write bytes 1 to 4 big-endian, so the example above stores 0,
            // 5, 2, -21.
            today[1 + i] = (byte) (date >> 24 - 8 * i);
        }
        call("saveDiaryData");
        call("loadDiaryHistory");                                       // the "dr" history nearly full (8-byte days)
        byte[] dr = (byte[]) Phone.get("diaryHistory");
        // The history starts with two big-endian 16-bit counts: the bytes used after the header,
        // then the number of days.
        int size = (dr[0] & 255) << 8 | dr[1] & 255, days = (dr[2] & 255) << 8 | dr[3] & 255;
        // Appends 8-byte filler days at offset size+2 while a whole entry still fits; the third
        // and fourth bytes vary with the count so that no two filler days are equal.
        for (; size + 10 <= dr.length; size += 8, days++) {
            System.arraycopy(new byte[] {7, 0, (byte) (1 + days % 28), (byte) (days / 28), 0, 1, -1, 0}, 0, dr, size + 2, 8);
        }
        // The header is rewritten with the day count in its fourth byte only, so this holds only
        // while the count stays below 256.
        System.arraycopy(new byte[] {(byte) (size >> 8), (byte) size, 0, (byte) days}, 0, dr, 0, 4);
        call("saveDiaryHistory");
        menu(7);                                                   // Exit, yes
        Phone.frames(10);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        // The exit takes effect through notifyDestroyed, so frames must pass before restart sees
        // that the old MIDlet has ended.
        Phone.frames(60);
        Phone.restart();
        Phone.toMainMenu(false);
        call("loadDiaryHistory");
        dr = (byte[]) Phone.get("diaryHistory");
        assertEquals("the start adds the day to the full history", days + 1, (dr[2] & 255) << 8 | dr[3] & 255);
        statistics();
        back();
        challenges();
        back();
        records(1, 220);
        Phone.press(Phone.FIRE);
        reach(103);
        back();
        records(0, 103);
        // The diary page was dated two days back above, so today shows no games and two LEFT
        // presses find them.
        assertFalse(((String) Phone.get("dateText")).contains(text(16)));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        String day = (String) Phone.get("dateText");
        assertTrue(day, day.contains(text(16)) && day.contains(text(261) + "3"));
        back();
    }

    static void challenges() throws Exception {
        records(2, 102);
        int fired = ((short[]) Phone.get("challengeBits"))[0];    // Klondike's rules the career win fired
        // First visit: any nonzero bits pass; after the restart they must equal the saved value.
        assertTrue(fired != 0 && (challengesDone == 0 || fired == challengesDone));      // ... and the same after the restart
        challengesDone = fired;
        String[] shown = (String[]) Phone.get("elementTexts");
        assertTrue(shown[0], shown[0].endsWith(text(16)));
        for (int tier = 0; tier < 3; tier++) {
            // Nine bits in three tiers of three: for fired = 43 (binary 000101011), tier 0 reads
            // 011 and tier 1 reads 101, giving 2/3 each, and tier 2 gives 0/3.
            assertTrue(shown[1 + tier], shown[1 + tier].endsWith(" " + Integer.bitCount(fired >> 3 * tier & 7) + "/3"));
        }
        Phone.press(Phone.FIRE);
        reach(103);
        shown = (String[]) Phone.get("elementTexts");
        int done = 0;
        for (int k = 1; k < 10; k++) {
            // Each listed line must match getChallengeText for game 0 and index k-1 once trimmed.
            assertTrue(shown[k - 1].trim().equals(call("getChallengeText", 0, k - 1)) && shown[k - 1].length() > 0);
            call("loadLayoutElement", 54, k + 10);
            // Layout element k+10 of layout 54 is visible only for a done challenge; its flag
            // becomes bit k-1, so done must rebuild fired exactly.
            done += (Boolean) Phone.get("elementVisible") ? 1 << k - 1 : 0;
        }
        assertEquals(fired, done);
        Phone.press(Phone.SOFT2);
        reach(102);
    }

    static void statistics() throws Exception {
        records(3, 103);
        assertEquals(0, Phone.get("gameSlot"));
        String[] shown = (String[]) Phone.get("elementTexts");
        // levelStats[0][0] is read as the best score of slot 0 and must be positive after the two
        // wins.
        int best = ((int[][]) Phone.get("levelStats"))[0][0];
        assertTrue("best " + best, best > 0);
        assertEquals(call("formatScore", best), shown[0]);
        // Played 3, won 2, and 2/3 truncated to 66%, as in the diary.
        assertEquals("3", shown[1]);
        assertEquals("2", shown[2]);
        assertEquals("66%", shown[3]);
        assertEquals(call("formatTime", Phone.get("totalTimeSec")), shown[4]);
        assertEquals(call("formatScore", Phone.get("gold")), shown[5]);
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.get("gameSlot"));
        // Slot 1 had no games played.
        assertEquals("0", ((String[]) Phone.get("elementTexts"))[1]);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        // From slot 1, LEFT twice goes 1 to 0 to 11, so slots wrap in a ring of twelve; the last
        // RIGHT returns to 0.
        assertEquals(11, Phone.get("gameSlot"));
        Phone.press(Phone.RIGHT);
    }

    static void assertDate(Calendar c) throws Exception {
        String when = c.getTime().toString();
        // Months are compared zero-based, in the same convention as Calendar.
        assertEquals(when, c.get(Calendar.DATE), Phone.get("shownDay"));
        assertEquals(when, c.get(Calendar.MONTH), Phone.get("shownMonth"));
        assertEquals(when, c.get(Calendar.YEAR), Phone.get("shownYear"));
        call("loadLayoutElement", 40, 6);
        // The weekday name comes from layout element 40,6 and must equal the English day name of
        // the date.
        assertEquals(when, new SimpleDateFormat("EEEE", Locale.ENGLISH).format(c.getTime()),
                call("getText", Phone.get("elementTextId")));
        Calendar first = (Calendar) c.clone();
        first.set(Calendar.DATE, 1);
        // DAY_OF_WEEK minus one puts Sunday at 0, which is the value expected in
        // monthStartWeekday.
        assertEquals(when, first.get(Calendar.DAY_OF_WEEK) - 1, Phone.get("monthStartWeekday"));
    }

    static void setDate(int day, int month, int year, int monthLength) throws Exception {
        Phone.set("shownDay", day);
        Phone.set("shownMonth", month);
        Phone.set("shownYear", year);
        // The month length is set with the date because the calendar moves within its stored
        // length; for example, 28 February with 29 days steps to the 29th.
        Phone.set("shownMonthDays", monthLength);
    }

    /** From the main menu to a records page (hub item 0-3). */
    static void records(int item, int screen) throws Exception {
        menu(2);
        for (int i = 0; i < 60 && !is("currentScreen", 100); i++) {
            // Screen 15 in phase 1 is confirmed with FIRE on the way into the records hub.
            if (is("currentScreen", 15) && is("screenPhase", 1)) {
                Phone.press(Phone.FIRE);                           // the first visit's notice
            }
            Phone.frames(5);
        }
        reach(100);
        // DOWN is pressed with no limit until the hub index equals item, so item must be one the
        // hub can reach.
        while ((Integer) Phone.get("recordsMenuIndex") != item) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        reach(screen);
    }

    /** Back to the records hub, then to the main menu. */
    static void back() throws Exception {
        // At most four Back presses to get up to the hub, whatever depth the page is at.
        for (int i = 0; i < 4 && !is("currentScreen", 100); i++) {
            Phone.press(Phone.SOFT2);
            Phone.frames(10);
        }
        reach(100);
        Phone.press(Phone.SOFT2);
        reach(3);
    }

    /** Main menu item 0-7, chosen by keys. */
    static void menu(int item) throws Exception {
        reach(3);
        // As in records, there is no press limit: item must exist in the menu.
        while (!is("mainMenuItem", item)) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    /** Through the notices, setup and bet screens into the game (no tutorial), then the digit code and '#'. */
    static void play(String code) throws Exception {
        // Stops once the game state is 200 on a settled screen from 20 to 33 (a requested screen
        // equal to the current one); at most 200 rounds of ten frames.
        for (int i = 0; i < 200 && !(is("state", 200) && (Integer) Phone.get("currentScreen") >= 20
                && (Integer) Phone.get("currentScreen") < 34 && is("requestedScreen", (Integer) Phone.get("currentScreen"))); i++) {
            // FIRE confirms every settled screen and every finished load on screen 2, so the
            // notices, setup and bet screens are passed with their defaults.
            if (is("screenPhase", 1) || is("loadPhase", 3) && is("currentScreen", 2)) {
                if (is("currentScreen", 8)) {
                    Phone.press(Phone.DOWN);                       // tutorial? no
                }
                Phone.press(Phone.FIRE);
            }
            Phone.frames(10);
        }
        for (char k : code.toCharArray()) {
            // Each char widens to its character code as the key, so '1' is pressed as 49 and '#'
            // as 35.
            Phone.press(k);
        }
        Phone.press('#');
    }

    /** Through the end of the round (challenge popups, win animation, results) to screen 'to'. */
    static void leave(int to) throws Exception {
        for (int i = 0; i < 300 && !is("currentScreen", to); i++) {
            // Screen 223 gets no FIRE even when settled; other settled screens and finished loads
            // are confirmed.
            if (is("screenPhase", 1) && !is("currentScreen", 223) || is("loadPhase", 3) && is("currentScreen", 2)) {
                if (is("currentScreen", 8) && is("dialogType", 13)) {
                    Phone.press(Phone.DOWN);                       // play again? no
                }
                Phone.press(Phone.FIRE);
            }
            Phone.frames(10);
        }
        reach(to);
    }

    static void reach(int screen) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // Settled means current and requested screens equal and phase 1; after 60 seconds the loop
        // stops and the assertion below reports the screen actually shown.
        while (!(is("currentScreen", screen) && is("requestedScreen", screen) && is("screenPhase", 1)) && System.currentTimeMillis() < end) {
            if (is("currentScreen", 2) && is("loadPhase", 3) && is("screenPhase", 1)) {
                Phone.press(Phone.FIRE);                           // loading done: "press any key"
            }
            Phone.frames(1);
        }
        assertEquals(screen, Phone.get("currentScreen"));
    }

    static boolean is(String field, int value) throws Exception {
        // Only a boxed Integer can match, so the check is false for fields of any other type.
        return Integer.valueOf(value).equals(Phone.get(field));
    }

    static String text(int id) throws Exception {
        return (String) call("getText", id);
    }

    /** Runs a method of the game on the display's thread, between two frames. */
    static Object call(String name, final Object... args) throws Exception {
        for (final Method m : Phone.game().getDeclaredMethods()) {
            // The first declared method with this name and argument count is taken; among
            // overloads with equal counts the choice follows getDeclaredMethods order.
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                final MethodHandle h = MethodHandles.lookup().unreflect(m);  // Method.invoke would soon spin an
                final Object[] out = new Object[2];                           // accessor the MIDlet loader refuses
                final CountDownLatch done = new CountDownLatch(1);
                // callSerially runs the call between frames on the display thread, and the latch
                // makes the test wait for it.
                Phone.display.getDisplay().callSerially(new Runnable() {
                    public void run() {
                        try {
                            out[0] = h.invokeWithArguments(args);
                        } catch (Throwable e) {
                            out[1] = e;
                        }
                        done.countDown();
                    }
                });
                // If ten seconds pass without the call finishing, out[0] is still null and null is
                // returned.
                done.await(10, TimeUnit.SECONDS);
                if (out[1] != null) {
                    // A failure inside the game method is rethrown as an AssertionError wrapping
                    // the original throwable.
                    throw new AssertionError(out[1]);
                }
                return out[0];
            }
        }
        throw new NoSuchMethodException(name);
    }
}
