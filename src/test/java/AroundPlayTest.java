/*
 * A JUnit suite that drives one running friendly through host key presses and reflective reads and
 * writes of the game's static fields. The tests run in name order and share that single match:
 * each leaves the game where the next one starts. For example, a6 stops on the period-end page
 * with extra time next, and a7 opens with choose(2); b1 starts a new friendly once a8 has reached
 * the main menu. keys, choose, pause, clockAt and toPeriodEnd wrap the presses and the waits on
 * scene, eventFlags and MenuScreen fields that the tests treat as the visible state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Around the play of one friendly, in order: the pause menu, tactics, replays, hiding, half time,
// the score sequences, extra time and the shoot-out, full time; then the rules of the period
// ends, the shoot-out and the substitutions, and the quit from the pause menu.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AroundPlayTest {
    /**
     * Negative host codes, the same values Game's press helper sends.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    /**
     * Runs once for the class, so every test below works in this one match and depends on the ones
     * before it.
     */
    @BeforeClass
    public static void kickOff() throws Exception {
        Game.startFriendly();
        assertTrue(MatchTest.until("scene", 6, 20000));
        MatchTest.toPlay();
    }

    /**
     * Waits 100 ms after each press and after each release, so a key costs about 200 ms; ten DOWN
     * presses take about two seconds.
     */
    static void keys(int... codes) {
        for (int code : codes) {
            Game.display().keyPressed(code);
            Game.sleep(100);
            Game.display().keyReleased(code);
            Game.sleep(100);
        }
    }

    static int num(String name) throws Exception {
        return MatchTest.num(name);
    }

    /**
     * Row 0 is the player's side and row 1 the CPU's; the tests read column 8 as goals and columns
     * 9 to 12 as the counts the statistics page shows.
     */
    static int[][] teams() throws Exception {
        return (int[][]) Game.get("GameCanvas", "teamState");
    }

    /**
     * Unboxes an Integer static of MenuScreen, so it only suits fields of that type.
     */
    static int menu(String name) throws Exception {
        return ((Integer) Game.get("MenuScreen", name)).intValue();
    }

    /**
     * Game time in seconds, e.g. 12:30 gives 750; the tests compare two readings with some slack
     * rather than exact values.
     */
    static int clock() throws Exception {
        return num("clockMinutes") * 60 + num("clockSeconds");
    }

    /**
     * Matches on the name alone, invokes with a null receiver so only static methods work, and
     * setAccessible reaches private ones. The args must fit the first method of that name that
     * getDeclaredMethods returns.
     */
    static Object call(String name, Object... args) throws Exception {
        for (Method m : GameCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    // Item n of the pause or period-end page (0 sound, 1 music, 2 continue, 3 team, 4 tactics,
    // 5 quit), by the keys.
    static void choose(int n) throws Exception {
        // Counts from the top item, so choose(2) is DOWN, DOWN, FIRE; the assert makes sure the
        // focus is on the menu's first page.
        assertEquals(0, menu("currentPage"));
        for (int i = 0; i < n; i++) {
            keys(DOWN);
        }
        keys(FIRE);
    }

    static void pause() throws Exception {
        // SOFT2 opens the pause menu; scene 7 with menuId 3 is what the tests take as that menu
        // shown.
        keys(SOFT2);
        assertTrue("pause menu", MatchTest.until("scene", 7, 2000));
        assertEquals(3, menu("menuId"));
    }

    // The clock of the running period set to minute m, the ball at the centre spot, where the
    // period may end.
    static void clockAt(int minute) throws Exception {
        // 3145728 and 5242880 are 48 << 16 and 80 << 16, the middle of the 96 by 160 pitch that
        // MatchRulesTest uses, so no attack near a goal holds the whistle back.
        MatchTest.freezeInPlay();
        MatchTest.releaseBall();
        int[] b = MatchTest.ball();
        b[0] = 3145728;
        b[1] = 5242880;
        b[10] = 0;
        // Back-dates the start so that minute m of game time has passed less 300 ms; the period's
        // minute is then reached about 300 ms of real time after the unfreeze. With m = 45 the
        // elapsed time is 2700 game seconds times msPerGameSecond, minus 300.
        long start = System.currentTimeMillis() - (long) minute * 60 * num("msPerGameSecond") + 300;
        // Narrowed to int to match the field: Field.set unboxes an Integer into an int field but
        // rejects a Long.
        Game.set("GameCanvas", "startTime", Integer.valueOf((int) start));
        MatchTest.freeze(false);
        // eventFlags 1048576 (1 << 20) is the whistle for a period's end in these tests.
        assertTrue("period end", MatchTest.until("eventFlags", 1048576, 3000));
    }

    // From the whistle: fire to the statistics, fire to the period-end page.
    static void toPeriodEnd() throws Exception {
        keys(FIRE);
        assertTrue("statistics", MatchTest.until("scene", 14, 3000));
        keys(FIRE);
        assertTrue("period-end page", MatchTest.until("scene", 13, 2000));
    }

    static void newFriendly() throws Exception {
        // A finished match lands on page 1 of the main menu, where three FIREs pick Friendly,
        // Continue and Play, as in Game.startFriendly.
        assertTrue(Game.waitFor("MenuScreen", "currentPage", Integer.valueOf(1), 5000));
        for (int i = 0; i < 3; i++) {
            Game.sleep(300);
            keys(FIRE);
        }
        assertTrue(MatchTest.until("scene", 6, 20000));
        MatchTest.toPlay();
    }

    @Test
    public void a1PauseStopsTheClockSoundSwitchesResumeGoesOn() throws Exception {
        pause();
        int stopped = clock();
        Game.sleep(1000);
        assertEquals("the clock waits", stopped, clock());
        boolean sound = SoundManager.isEnabled();
        // FIRE on item 0 toggles sound, and a second FIRE restores it, so later tests run with the
        // setting they started with.
        keys(FIRE);
        assertEquals(!sound, SoundManager.isEnabled());
        keys(FIRE);
        assertEquals(sound, SoundManager.isEnabled());
        choose(2);
        assertTrue(MatchTest.until("scene", 6, 2000));
        Game.sleep(300);
        int now = clock();
        // Fifteen game seconds of slack allow for the menu transition and the 300 ms sleep.
        assertTrue("resumed where it stopped: " + stopped + " then " + now, now >= stopped && now < stopped + 15);
    }

    @Test
    public void a2SubstitutionFromThePauseMenuThenTheSameMatch() throws Exception {
        // Total goals, kept to show that the same match resumes and not a fresh one.
        int goals = teams()[0][8] + teams()[1][8];
        pause();
        int stopped = clock();
        choose(3);
        assertTrue(Game.waitFor("MenuScreen", "menuId", Integer.valueOf(1), 10000));
        assertTrue("team page", Game.waitFor("MenuScreen", "currentPage", Integer.valueOf(4), 5000)
            && MatchTest.until("scene", 4, 5000));
        assertTrue(MenuScreen.editingPausedMatch);
        Game.sleep(300);
        keys(FIRE);
        assertEquals("lineup", 0, menu("currentPage"));
        int[] vars = (int[]) Game.get("MenuScreen", "vars");
        // The lineup sits at vars[210 + slot], so these are slots 10 and 11: the last starter and
        // the first substitute.
        int starter = vars[220];
        int sub = vars[221];
        for (int i = 0; i < 10; i++) {
            keys(DOWN);
        }
        // Ten DOWNs reach slot 10; FIRE picks it, DOWN moves to slot 11 and FIRE swaps the two.
        keys(FIRE, DOWN, FIRE);
        assertEquals(sub, vars[220]);
        assertEquals(starter, vars[221]);
        keys(SOFT2);
        assertEquals(4, menu("currentPage"));
        // SOFT2 leaves the lineup for the team page, and DOWN then FIRE returns to the paused
        // match.
        keys(DOWN, FIRE);
        assertTrue("back in the match", MatchTest.until("scene", 6, 10000));
        int now = clock();
        assertTrue("the clock goes on: " + stopped + " then " + now, now >= stopped && now < stopped + 15);
        assertEquals(1, num("gameMode"));
        assertEquals(goals, teams()[0][8] + teams()[1][8]);
        assertEquals("the substitute plays", sub, ((byte[][]) Game.get("GameCanvas", "lineups"))[0][10]);
        MatchTest.toPlay();
    }

    @Test
    public void a3ReplaysAfterACornerAndAGoal() throws Exception {
        // A ball over the CPU's goal line, last touched by it: a corner, shown again first.
        MatchRulesTest.roll(20 << 16, 157 << 16, 0, 0, 3 << 16, 5 << 1 | 1, 1);
        assertTrue("replay", MatchTest.until("eventFlags", 0x200000, 4000));
        // The corner (1024) waits in deferredEvent while the replay runs.
        assertEquals(1024, num("deferredEvent"));
        int frame = num("playPos");
        Game.sleep(300);
        assertTrue("frames play", num("playPos") != frame);
        int[] icon = new int[1];
        // One pixel at (8, 8), where the replay icon is expected.
        Game.frame().getRGB(icon, 0, 1, 8, 8, 1, 1);
        assertEquals("replay icon", 0xD02020, icon[0] & 0xFFFFFF);
        keys(FIRE);
        assertTrue("fire skips to the corner", MatchTest.until("eventFlags", 1024, 1000));
        // A goal: after the celebration the replay runs to its end, then the kick-off.
        MatchTest.freezeInPlay();
        MatchTest.releaseBall();
        int[] b = MatchTest.ball();
        // Ball at (48, 157) heading into the goal at 3 units per tick, last touched by team 0's
        // player 9, with team 1's keeper moved to x 20 out of its path.
        b[0] = 3145728;
        b[1] = 157 << 16;
        b[2] = b[3] = b[10] = 0;
        b[4] = 3 << 16;
        b[18] = 9 << 1;
        MatchTest.player(1, 0)[0] = 20 << 16;
        MatchTest.freeze(false);
        assertTrue("goal", MatchTest.until("eventFlags", 32, 2000));
        // Cuts the celebration short so the replay starts within the wait.
        Game.set("GameCanvas", "phaseTimer", Integer.valueOf(1));
        assertTrue("replay", MatchTest.until("eventFlags", 0x200000, 2000));
        long t = System.currentTimeMillis();
        assertTrue("kick-off", MatchTest.until("eventFlags", 8, 8000));
        // More than 500 ms between replay and kick-off shows that the replay ran rather than being
        // skipped.
        assertTrue("played for a while", System.currentTimeMillis() - t > 500);
        MatchTest.toPlay();
    }

    @Test
    public void a4HiddenTheMatchWaitsFireOpensThePauseMenu() throws Exception {
        // Called directly, as the platform would call it when the canvas is hidden.
        FIFA2007.instance.hideNotify();
        assertTrue((Boolean) Game.get("GameCanvas", "hidden"));
        int stopped = clock();
        Game.sleep(500);
        assertEquals(stopped, clock());
        assertTrue("the bar", MatchTest.pixelsUnlike(0, 0, 100, 176, 20) > 50);
        assertEquals(0, MatchTest.pixelsUnlike(0, 0, 100, 4, 20));
        // SOFT1 leaves the game hidden; only FIRE brings it back, and it opens the pause menu.
        keys(SOFT1);
        assertTrue((Boolean) Game.get("GameCanvas", "hidden"));
        keys(FIRE);
        assertFalse((Boolean) Game.get("GameCanvas", "hidden"));
        assertTrue("pause menu", MatchTest.until("scene", 7, 2000));
        choose(2);
        assertTrue(MatchTest.until("scene", 6, 2000));
        MatchTest.toPlay();
    }

    @Test
    public void a5HalfTimeStatisticsThenTheSecondHalf() throws Exception {
        // Period 1 makes minute 45 the end of the first half.
        Game.set("GameCanvas", "period", Integer.valueOf(1));
        clockAt(45);
        keys(FIRE);
        assertTrue("statistics", MatchTest.until("scene", 14, 3000));
        assertEquals(4, menu("currentPage"));
        Game.sleep(200);
        int[] regs = (int[]) Game.get("MenuScreen", "regs");
        int[][] t = teams();
        assertEquals(100, regs[100] + regs[101]);
        // Side 0's possession share uses integer division, e.g. 30 and 20 give 60; it is 0 when
        // side 0 has none, and the two shares must sum to 100.
        assertEquals(t[0][9] > 0 ? t[0][9] * 100 / (t[0][9] + t[1][9]) : 0, regs[100]);
        int[] pairs = { regs[102], regs[103], regs[104], regs[105], regs[106], regs[107], regs[108], regs[109] };
        int[] counts = { t[0][8], t[1][8], t[0][10], t[1][10], t[0][11], t[1][11], t[0][12], t[1][12] };
        for (int i = 0; i < 8; i++) {
            assertEquals(counts[i], pairs[i]);
        }
        keys(FIRE);
        assertTrue("period-end page", MatchTest.until("scene", 13, 2000));
        assertEquals("half time", 1, ((int[]) Game.get("MenuScreen", "vars"))[1]);
        choose(2);
        assertTrue(MatchTest.until("scene", 6, 2000));
        assertEquals(2, num("period"));
        assertEquals(45, num("clockMinutes"));
        assertEquals("the other side kicks off", 1, num("activeSide"));
        MatchTest.toPlay();
    }

    // Unlocked on the main menu (MenuTest): on the pause menu left, left, up, down, up, down
    // gives the player two goals more at minute 91; on the statistics right, right, up, down, up,
    // down makes it 1-1.
    @Test
    public void a6ScoreSequencesOnThePauseAndStatisticsPages() throws Exception {
        // Set directly rather than by the unlock sequence on the main menu; tieBreak 3 sends a
        // draw to extra time, as b1's table shows.
        Game.set("GameCanvas", "cheatsEnabled", Boolean.TRUE);
        GameCanvas.tieBreak = 3;
        pause();
        keys(LEFT, LEFT, UP, DOWN, UP, DOWN);
        assertEquals(teams()[1][8] + 2, teams()[0][8]);
        assertEquals(91, num("clockMinutes"));
        assertEquals(2, num("period"));
        // The ball goes back to the centre so the whistle at minute 91 is not held back by play
        // near a goal.
        MatchTest.releaseBall();
        MatchTest.ball()[0] = 3145728;
        MatchTest.ball()[1] = 5242880;
        MatchTest.ball()[10] = 0;
        choose(2);
        assertTrue("full time", MatchTest.until("eventFlags", 1048576, 3000));
        keys(FIRE);
        assertTrue("statistics", MatchTest.until("scene", 14, 3000));
        keys(RIGHT, RIGHT, UP, DOWN, UP, DOWN);
        assertEquals(1, teams()[0][8]);
        assertEquals(1, teams()[1][8]);
        keys(FIRE);
        assertTrue(MatchTest.until("scene", 13, 2000));
        assertEquals("extra time next", 2, ((int[]) Game.get("MenuScreen", "vars"))[1]);
    }

    @Test
    public void a7ExtraTimeThenAShootOutWithItsMarkers() throws Exception {
        // Continues from a6's period-end page, where extra time comes next.
        choose(2);
        assertTrue(MatchTest.until("scene", 6, 2000));
        assertEquals(3, num("period"));
        assertEquals(0, num("clockMinutes"));
        MatchTest.toPlay();
        clockAt(15);
        toPeriodEnd();
        assertEquals("extra time break", 3, ((int[]) Game.get("MenuScreen", "vars"))[1]);
        choose(2);
        assertTrue(MatchTest.until("scene", 6, 2000));
        assertEquals(4, num("period"));
        assertEquals(15, num("clockMinutes"));
        MatchTest.toPlay();
        clockAt(30);
        toPeriodEnd();
        assertEquals("penalties next", 4, ((int[]) Game.get("MenuScreen", "vars"))[1]);
        choose(2);
        assertTrue(MatchTest.until("eventFlags", 33554432, 3000));
        assertEquals(3, num("gameMode"));
        assertEquals(0, num("shootoutKick"));
        int green = ((int[]) Game.get("GameCanvas", "backgroundColors"))[num("colorScheme")];
        // The kick markers are drawn over the background colour in the top 12 rows.
        assertTrue("kick markers", MatchTest.pixelsUnlike(green, 0, 0, 176, 12) > 20);
    }

    @Test
    public void a8TheShootOutEndsThenTheMainMenu() throws Exception {
        MatchTest.freeze(true);
        // Three kicks each, the player's side three goals up: the CPU cannot catch up.
        Game.set("GameCanvas", "shootoutKick", Integer.valueOf(5));
        teams()[0][8] = teams()[1][8] + 3;
        // Shortens the wait before that turn.
        Game.set("GameCanvas", "delay", Integer.valueOf(1));
        MatchTest.freeze(false);
        assertTrue("whistle", MatchTest.until("eventFlags", 1048576, 2000));
        keys(FIRE);
        assertTrue("main menu", Game.waitFor("MenuScreen", "menuId", Integer.valueOf(1), 10000)
            && MatchTest.until("scene", 4, 10000));
    }

    // advancePeriod after the whistle: halves and extra-time halves restart with the other side
    // and the clock at 45 / 15; after 90 minutes a draw goes to extra time (tie-break 1, 3), to
    // penalties (2) or ends (0); after extra time penalties.
    @Test
    public void b1PeriodDecisions() throws Exception {
        newFriendly();
        MatchTest.freeze(true);
        int[][] t = teams();
        assertEquals("a new match starts at 0-0", 0, t[0][8] + t[1][8]);
        // A -1 means that value is not checked; e.g. {2, 1, 1, 2}, a 1-1 draw after the second
        // half with tieBreak 2, goes straight to penalties (33554432) in gameMode 3.
        int[][] cases = {
            // period before, goals, tieBreak -> period, clockMinutes, activeSide, eventFlags, gameMode, scene
            { 1, 0, 0, 0, 2, 45, 1, 8, 1, 6 },
            { 3, 1, 1, 3, 4, 15, 1, 8, 1, 6 },
            { 2, 1, 1, 1, 3, 0, 0, 8, 1, 6 },
            { 2, 1, 1, 3, 3, 0, 0, 8, 1, 6 },
            { 2, 1, 1, 2, 3, -1, 0, 33554432, 3, 6 },
            { 4, 2, 2, 3, 5, -1, 0, 33554432, 3, 6 },
            { 2, 2, 1, 3, 3, -1, -1, -1, 1, 3 },
            { 2, 1, 1, 0, 3, -1, -1, -1, 1, 3 } };
        for (int[] c : cases) {
            // advancePeriod changes gameMode and scene, so both are reset before each row.
            Game.set("GameCanvas", "gameMode", Integer.valueOf(1));
            Game.set("GameCanvas", "scene", Integer.valueOf(6));
            Game.set("GameCanvas", "period", Integer.valueOf(c[0]));
            t[0][8] = c[1];
            t[1][8] = c[2];
            GameCanvas.tieBreak = c[3];
            call("advancePeriod");
            assertEquals(c[4], num("period"));
            assertEquals(c[8], num("gameMode"));
            assertEquals(c[9], num("scene"));
            if (c[5] >= 0) {
                assertEquals(c[5], num("clockMinutes"));
            }
            if (c[6] >= 0) {
                assertEquals(c[6], num("activeSide"));
                assertEquals(c[7], num("eventFlags"));
            }
        }
        // The period-end page names what comes next, or the match is over.
        int[][] pages = { { 1, 0, 0, 0, 1 }, { 2, 1, 1, 1, 2 }, { 2, 1, 1, 2, 4 }, { 3, 1, 1, 3, 3 }, { 4, 1, 1, 3, 4 },
            { 2, 1, 1, 0, -1 }, { 4, 1, 1, 1, -1 }, { 4, 2, 1, 3, -1 } };
        for (int[] c : pages) {
            Game.set("GameCanvas", "period", Integer.valueOf(c[0]));
            t[0][8] = c[1];
            t[1][8] = c[2];
            GameCanvas.tieBreak = c[3];
            // setScene(13) either shows the period-end page, with vars[1] naming the next period,
            // or ends the match (scene 3, then screen 4).
            GameCanvas.setScene(13);
            if (c[4] < 0) {
                assertEquals("match over", 3, num("scene"));
                assertEquals(4, num("nextScreen"));
            } else {
                assertEquals(13, num("scene"));
                assertEquals(c[4], ((int[]) Game.get("MenuScreen", "vars"))[1]);
            }
        }
        // Leaves the shoot-out mode set for b2.
        Game.set("GameCanvas", "gameMode", Integer.valueOf(3));
        Game.set("GameCanvas", "scene", Integer.valueOf(6));
    }

    // Five kicks each, then pairs until one side leads; it ends early once a side cannot be
    // caught. The side that scored more is shown as the winner.
    @Test
    public void b2ShootOutSuddenDeathAndWinner() throws Exception {
        call("resetTurn");
        int[][] t = teams();
        // kicks taken (after this one), goals 0, goals 1 -> over
        int[][] cases = { { 6, 3, 0, 1 }, { 6, 2, 0, 0 }, { 7, 1, 4, 1 }, { 7, 3, 4, 0 }, { 10, 4, 4, 0 },
            { 11, 5, 4, 0 }, { 12, 5, 4, 1 }, { 12, 5, 5, 0 }, { 14, 6, 7, 1 } };
        for (int[] c : cases) {
            // One short, so advanceTurn brings the count to c[0]. For example {7, 1, 4, 1}: side 0
            // has taken four kicks and side 1 three; at 1-4, side 0's one kick left can't catch
            // up, so it is over.
            Game.set("GameCanvas", "shootoutKick", Integer.valueOf(c[0] - 1));
            t[0][8] = c[1];
            t[1][8] = c[2];
            call("advanceTurn");
            assertEquals(c[0] + " kicks " + c[1] + "-" + c[2], c[3] == 1, num("eventFlags") == 1048576);
            if (c[3] == 0) {
                // The next kicker's side follows the parity of the kicks taken.
                assertEquals("next kicker's side", c[0] & 1, num("activeSide"));
            }
        }
        // A goal is marked on its round and side and counted.
        Game.set("GameCanvas", "shootoutKick", Integer.valueOf(13));
        call("markKick", Boolean.TRUE);
        assertTrue(((boolean[][]) Game.get("GameCanvas", "shootoutScored"))[1][6]);
        assertEquals(8, t[1][8]);
        assertEquals(20, num("delay"));
        // Back to open play of the friendly, in the second half.
        Game.set("GameCanvas", "gameMode", Integer.valueOf(1));
        Game.set("GameCanvas", "period", Integer.valueOf(2));
        Game.set("GameCanvas", "eventFlags", Integer.valueOf(64));
        t[0][8] = t[1][8] = 0;
        // Back-dated 50 game minutes, so the clock reads inside the second half.
        Game.set("GameCanvas", "startTime", Integer.valueOf((int) System.currentTimeMillis() - 50 * 60 * num("msPerGameSecond")));
        MatchTest.releaseBall();
        MatchTest.freeze(false);
        MatchTest.toPlay();
    }

    // In a paused match: a sent-off starter stays on, a player taken off cannot come back on,
    // and three substitutions at most.
    @Test
    public void b3SubstitutionLimits() throws Exception {
        pause();
        choose(3);
        assertTrue(Game.waitFor("MenuScreen", "currentPage", Integer.valueOf(4), 10000) && MatchTest.until("scene", 4, 5000)
            && MenuScreen.editingPausedMatch);
        Game.sleep(300);
        keys(FIRE);
        assertEquals(0, menu("currentPage"));
        int[] vars = (int[]) Game.get("MenuScreen", "vars");
        // Marks the starter in slot 3 as sent off.
        MenuScreen.playerFlags[3] = 2;
        // slot, slot -> swapped
        int[][] cases = { { 3, 12, 0 }, { 10, 11, 1 }, { 9, 11, 0 }, { 9, 12, 1 }, { 8, 13, 1 }, { 7, 14, 0 }, { 1, 2, 1 } };
        int focus = 0;
        for (int[] c : cases) {
            int a = vars[210 + c[0]];
            int b = vars[210 + c[1]];
            for (int slot : new int[] { c[0], c[1] }) {
                // Moves the focus the shorter way round the 20 slots, wrapping. From slot 0 to 12,
                // down is 12, so it makes eight UP presses.
                int down = (slot - focus + 20) % 20;
                for (int i = 0; i < Math.min(down, 20 - down); i++) {
                    keys(down <= 10 ? DOWN : UP);
                }
                focus = slot;
                keys(FIRE);
            }
            assertEquals(c[0] + " for " + c[1], c[2] == 1 ? b : a, vars[210 + c[0]]);
            assertEquals(c[2] == 1 ? a : b, vars[210 + c[1]]);
        }
        keys(SOFT2);
        keys(DOWN, FIRE);
        assertTrue("back in the match", MatchTest.until("scene", 6, 10000));
        MatchTest.toPlay();
    }

    @Test
    public void c1QuitFromThePauseMenu() throws Exception {
        pause();
        // Item 5 quits to page 1 of the main menu.
        choose(5);
        assertTrue(Game.waitFor("MenuScreen", "menuId", Integer.valueOf(1), 10000));
        assertTrue(MatchTest.until("scene", 4, 10000));
        assertEquals(1, menu("currentPage"));
    }
}
