import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The training modes and the scenarios, each started from the main menu of one game: the tests
// run in name order, a job first, then the rules it rests on.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrainingTest {
    @BeforeClass
    public static void toMainMenu() throws Exception {
        Game.start();
        Game.waitFor("GameCanvas", "scene", 4, 20000);
        for (int i = 0; i < 5 && !Integer.valueOf(1).equals(Game.get("MenuScreen", "menuId")); i++) {
            Game.press(-5);
            Game.sleep(300);
        }
        assertTrue(Game.waitFor("MenuScreen", "menuId", 1, 5000));
        assertTrue(mainMenu(5000));
    }

    static int num(String name) throws Exception {
        return MatchTest.num(name);
    }

    static boolean until(String name, int value, long ms) throws Exception {
        return MatchTest.until(name, value, ms);
    }

    static int[][] teams() throws Exception {
        return (int[][]) MatchTest.gc("teamState");
    }

    static boolean mainMenu(long ms) throws Exception {
        return until("scene", 4, ms) && Game.waitFor("MenuScreen", "currentPage", 1, ms);
    }

    // Down n times, then select.
    static void pick(int n) {
        for (int i = 0; i < n; i++) {
            Game.press(-2);
        }
        Game.press(-5);
    }

    // Main menu, Training, Continue with the own team, the kind (0 practice, 1 free kicks,
    // 2 penalties, 3 tutorial), Play: the match scene of that game mode.
    static void train(int kind, int gameMode) throws Exception {
        pick(3);
        pick(2);
        pick(kind);
        assertEquals(gameMode, num("gameMode"));
        pick(0);
        assertTrue(until("scene", 6, 10000));
    }

    // The pause menu's last item, Quit match, back to the main menu.
    static void quit(int items) throws Exception {
        Game.press(-7);
        assertTrue(until("scene", 7, 2000));
        pick(items - 1);
        assertTrue(mainMenu(10000));
    }

    // Once the taker has walked up (action 12): aim, strike point, then B held, the set-piece
    // shot of a free kick or a penalty.
    static void shoot() throws Exception {
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Game.sleep(50)) {
            int[] taker = (int[]) MatchTest.gc("setPieceTaker");
            if (taker != null && taker[25] == 12) {
                break;
            }
        }
        Game.press(-6);
        Game.press(-6);
        MatchTest.hold(-6, 400);
    }

    @Test
    public void job1PracticeAgainstTheKeeperAloneThenQuit() throws Exception {
        train(0, 2);
        assertTrue(until("eventFlags", 1, 3000));
        for (int i = 0; i < 10 && num("eventFlags") != 64; i++) {
            Game.press(-5);
            Game.sleep(300);
        }
        assertEquals(64, num("eventFlags"));
        // Dribbling on toward the keeper; the clock does not run.
        Game.sleep(2000);
        assertEquals(0, num("clockMinutes"));
        assertTrue((MatchTest.ball()[1] >> 16) > 90);
        quit(6);
    }

    @Test
    public void job2FreeKickDrillFromARandomSpot() throws Exception {
        train(1, 4);
        assertTrue(until("eventFlags", 65536, 3000));
        int[] b = MatchTest.ball();
        assertTrue(Math.abs((b[0] >> 16) - 48) <= 37);
        assertTrue((b[1] >> 16) >= 112 && (b[1] >> 16) <= 130);
        shoot();
        assertTrue("the kick", until("eventFlags", 64, 3000));
        assertTrue("a new attempt", until("eventFlags", 65536, 10000));
    }

    // Out, in or lost, each 20 ticks later a new free kick; a ball still in play is not.
    @Test
    public void job2aDrillRestartsAfterTheBallGoesOutInOrIsLost() throws Exception {
        assertTrue(restarts(20 << 16, 150 << 16, -(3 << 16), 0, 9 << 1));
        assertTrue(restarts(48 << 16, 150 << 16, 0, 3 << 16, 9 << 1));
        int[] keeper = MatchTest.player(1, 0);
        assertTrue(restarts(keeper[0], keeper[1] - (6 << 16), 0, 1 << 16, 9 << 1));
        assertFalse(restarts(48 << 16, 100 << 16, 0, 1 << 15, 9 << 1));
        // Lost to a player of the other side, who has it at his feet: the next free kick is
        // taken all the same.
        MatchTest.freeze(true);
        AroundPlayTest.call("takePossession", MatchTest.player(1, 5), Integer.valueOf(1));
        MatchTest.freeze(false);
        assertTrue(until("eventFlags", 65536, 4000));
        shoot();
        assertTrue("the kick", until("eventFlags", 64, 3000));
        quit(4);
    }

    // Lets the ball roll from (x, y) along (vx, vy) in open play; whether a new free kick is set
    // within four seconds.
    static boolean restarts(int x, int y, int vx, int vy, int code) throws Exception {
        MatchTest.freeze(true);
        Game.set("GameCanvas", "eventFlags", Integer.valueOf(64));
        Game.set("GameCanvas", "delay", Integer.valueOf(0));
        MatchTest.releaseBall();
        int[] b = MatchTest.ball();
        b[0] = x;
        b[1] = y;
        b[2] = b[5] = b[10] = 0;
        b[3] = vx;
        b[4] = vy;
        b[18] = code;
        MatchTest.freeze(false);
        return until("eventFlags", 65536, 4000);
    }

    @Test
    public void job3ShootOutTakingAndSavingInTurn() throws Exception {
        train(2, 3);
        assertTrue(until("eventFlags", 33554432, 3000));
        assertEquals(0, num("activeSide"));
        assertEquals(0, num("shootoutKick"));
        shoot();
        // The human side's kick, then the other side's with the human keeper.
        assertTrue(until("shootoutKick", 1, 8000));
        assertEquals(1, num("activeSide"));
        assertTrue(until("shootoutKick", 2, 15000));
        assertEquals(0, num("activeSide"));
        boolean[][] marks = (boolean[][]) MatchTest.gc("shootoutScored");
        assertEquals(teams()[0][8], marks[0][0] ? 1 : 0);
        assertEquals(teams()[1][8], marks[1][0] ? 1 : 0);
    }

    // A kick over the bar is a miss, and stays one when the ball drops under the bar behind the
    // goal while the next kick waits.
    @Test
    public void job3TheBallOverTheBarStaysAMiss() throws Exception {
        int[] b = MatchRulesTest.ballAtCentre();
        Game.set("GameCanvas", "eventFlags", Integer.valueOf(64));
        Game.set("GameCanvas", "shootoutKick", Integer.valueOf(3));
        Game.set("GameCanvas", "delay", Integer.valueOf(0));
        int goals = teams()[1][8];
        b[1] = 158 << 16;
        b[2] = 8 << 16;
        b[4] = 5 << 16;
        b[18] = 9 << 1 | 1;
        MatchTest.freeze(false);
        for (long end = System.currentTimeMillis() + 3000; num("shootoutKick") == 3 && System.currentTimeMillis() < end; Game.sleep(10)) {
            assertTrue("no goal", num("eventFlags") != 32);
        }
        assertEquals(4, num("shootoutKick"));
        assertFalse(((boolean[][]) MatchTest.gc("shootoutScored"))[1][1]);
        assertEquals(goals, teams()[1][8]);
    }

    // After each kick the turn passes to the other side, until one side cannot be caught within
    // the five kicks each, or, in sudden death, after a pair of kicks that ends level no more.
    @Test
    public void job3aShootOutTurnOrderAndEnd() throws Exception {
        assertEquals(7, afterKick(6, 2, 0));
        assertEquals(-1, afterKick(6, 3, 0));
        assertEquals(-1, afterKick(7, 0, 2));
        assertEquals(10, afterKick(9, 4, 4));
        assertEquals(11, afterKick(10, 5, 4));
        // The last: side 0 wins the sudden death, the message, then the main menu.
        assertEquals(-1, afterKick(11, 5, 4));
        Game.sleep(500);
        assertTrue("the winner message", 176 * 20 - MatchTest.pixelsUnlike(0xFFFF00, 0, 94, 176, 20) > 20);
        assertTrue(mainMenu(15000));
    }

    // Kick number index (0-based) just taken with the score a-b: the next index, or -1 once
    // the shoot-out ends.
    static int afterKick(int index, int a, int b) throws Exception {
        MatchRulesTest.ballAtCentre();
        Game.set("GameCanvas", "eventFlags", Integer.valueOf(64));
        Game.set("GameCanvas", "shootoutKick", Integer.valueOf(index));
        teams()[0][8] = a;
        teams()[1][8] = b;
        Game.set("GameCanvas", "delay", Integer.valueOf(1));
        MatchTest.freeze(false);
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Game.sleep(20)) {
            if (num("eventFlags") == 1048576) {
                return -1;
            }
            if (num("shootoutKick") != index) {
                assertEquals(num("shootoutKick") & 1, num("activeSide"));
                return num("shootoutKick");
            }
        }
        return index;
    }

    @Test
    public void job4TutorialNineLessonsInOrderThenTheMenus() throws Exception {
        train(3, 5);
        // Per lesson: the keys its waits name, in order (0 up, left, right, down; 1 tap fire;
        // 2 hold B; 3 tap B; 4 hold fire; 5 B; 6 fire; 7 and 8 any key, then hold B).
        int[][] keys = { { -1, -3, -4, -2 }, { -5 }, { -6 }, { -6 }, { -5 }, { -6 }, { -5 }, { -1, -6 }, { -1, -6 } };
        int[] hold = { 0, 0, 700, 0, 700, 0, 0, 700, 700 };
        for (int lesson = 0; lesson < 9; lesson++) {
            // The number and title (menu 3 page 3), then the text (page 2, table 21 entry n).
            assertTrue("lesson " + lesson, until("lesson", lesson, 10000));
            assertTrue(until("tutorialStep", 1, 3000));
            Game.frame();
            assertEquals(3, num("MenuScreen", "currentPage"));
            assertEquals(lesson, ((int[]) Game.get("MenuScreen", "vars"))[200]);
            assertTrue(until("tutorialStep", 2, 5000));
            for (int k = 0; k < keys[lesson].length; k++) {
                assertTrue("lesson " + lesson + " key " + k, waitsForKeys(8000));
                assertEquals(2, num("MenuScreen", "currentPage"));
                int[] vars = (int[]) Game.get("MenuScreen", "vars");
                assertEquals(21, vars[2]);
                assertEquals(lesson, vars[3]);
                boolean last = k == keys[lesson].length - 1;
                if (last && hold[lesson] > 0) {
                    MatchTest.hold(keys[lesson][k], hold[lesson]);
                } else {
                    Game.press(keys[lesson][k]);
                }
                if (!last) {
                    Game.sleep(300);
                }
            }
        }
        // The closing text (table 20), then the main menu.
        assertTrue(until("tutorialStep", 4, 10000));
        assertTrue(mainMenu(15000));
    }

    // Play frozen with the text (tutorialStep 2), or the script at a wait for keys (opcode 4 or 7).
    static boolean waitsForKeys(long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Game.sleep(20)) {
            int type = num("tutorialStep");
            int op = num("opcode");
            if (type == 2 || type == 3 && (op == 4 || op == 7) && num("scriptWait") <= 0) {
                return true;
            }
        }
        return false;
    }

    static int num(String className, String name) throws Exception {
        return ((Integer) Game.get(className, name)).intValue();
    }

    // A script of its own as lesson 8: the ball's x set, play frozen with the text; a wait for
    // fire that other keys do not pass; then the ball's y, a wait, the end, and the menus.
    @Test
    public void job4aTutorialOpcodesOnAScriptOfItsOwn() throws Exception {
        train(3, 5);
        assertTrue(until("tutorialStep", 2, 5000));
        MatchTest.freeze(true);
        // Nine zero lengths, then: 2 ball x; 9 freeze; 4 wait for fire; 2 ball y; 15 wait 4; 16.
        byte[] ops = { 2, 0, 40, 16, 9, 0, 4, 16, 2, 1, 50, 16, 15, 4, 0, 16 };
        byte[] script = new byte[36 + ops.length];
        System.arraycopy(ops, 0, script, 36, ops.length);
        Game.set("GameCanvas", "tutorialScript", script);
        Game.set("GameCanvas", "lesson", Integer.valueOf(8));
        Game.set("GameCanvas", "tutorialPos", Integer.valueOf(36));
        Game.set("GameCanvas", "scriptWait", Integer.valueOf(0));
        Game.set("GameCanvas", "hintShown", Boolean.FALSE);
        Game.set("GameCanvas", "tutorialStep", Integer.valueOf(3));
        MatchTest.freeze(false);
        int[] b = MatchTest.ball();
        assertTrue(until("tutorialStep", 2, 2000));
        assertEquals(40 << 16, b[0]);
        assertEquals(42, num("tutorialPos"));
        // Left dismisses the text but is not fire: the wait stays.
        Game.press(-3);
        Game.sleep(500);
        assertEquals(3, num("tutorialStep"));
        assertEquals(42, num("tutorialPos"));
        Game.press(-5);
        assertTrue(until("tutorialStep", 4, 3000));
        assertEquals(50 << 16, b[1]);
        assertTrue(mainMenu(15000));
    }

    @Test
    public void job5ScenarioAtItsMinuteAndScoreToFullTime() throws Exception {
        // Scenario 3 of 8: minute 70, 0-3, the human side kicks off.
        pick(2);
        assertEquals(21, num("MenuScreen", "currentPage"));
        Game.press(-2);
        Game.press(-2);
        Game.press(-4);
        Game.press(-5);
        pick(0);
        assertTrue(until("scene", 6, 10000));
        assertEquals(1, num("gameMode"));
        assertTrue(until("clockMinutes", 70, 2000));
        assertEquals(2, num("period"));
        assertEquals(0, teams()[0][8]);
        assertEquals(3, teams()[1][8]);
        // The centre kick-off, after the walk to it.
        assertTrue(until("eventFlags", 16, 3000));
        assertEquals(3145728, MatchTest.ball()[0]);
        assertEquals(5242880, MatchTest.ball()[1]);
        Game.press(-5);
        assertTrue(until("eventFlags", 64, 3000));
        Game.sleep(1000);
        assertTrue(num("clockMinutes") >= 70);
        // On to 90:00 with the ball still at the centre spot, outside both attacking thirds (a
        // scenario's minute lasts 6.7 s, long enough for the ball to reach one): the clock ends
        // the match.
        MatchRulesTest.ballAtCentre();
        Game.set("GameCanvas", "startTime", Integer.valueOf((int) System.currentTimeMillis() - 90 * 60 * num("msPerGameSecond")));
        MatchTest.freeze(false);
        assertTrue(until("eventFlags", 1048576, 5000));
        assertTrue(num("clockMinutes") >= 90);
    }
}
