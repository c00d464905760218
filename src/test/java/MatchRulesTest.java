import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The rules the match rests on, each set up in open play of one friendly (team 0, the human
// side, attacks y 160; team 1 defends it) and left to the game's own loop.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchRulesTest {
    @BeforeClass
    public static void kickOff() throws Exception {
        Game.startFriendly();
        assertTrue(MatchTest.until("scene", 6, 20000));
        MatchTest.toPlay();
    }

    // Lets a ball at (x, y, z) roll along (vx, vy) per tick, last touched by code (index << 1 |
    // team) of activeSide's side.
    static void roll(int x, int y, int z, int vx, int vy, int code, int side) throws Exception {
        MatchTest.freezeInPlay();
        MatchTest.releaseBall();
        int[] b = MatchTest.ball();
        b[0] = x;
        b[1] = y;
        b[2] = z;
        b[3] = vx;
        b[4] = vy;
        b[5] = b[10] = 0;
        b[18] = code;
        Game.set("GameCanvas", "activeSide", Integer.valueOf(side));
        MatchTest.freeze(false);
    }

    // Straight back to open play once a rule has been read: everyone stands, the ball lies at
    // the centre spot.
    static void backToPlay() throws Exception {
        ballAtCentre();
        MatchTest.player(0, 0)[25] = MatchTest.player(1, 0)[25] = 0;
        Game.set("GameCanvas", "eventFlags", Integer.valueOf(64));
        MatchTest.freeze(false);
    }

    // The game frozen, the outfield players released, the ball lying still at the centre spot.
    static int[] ballAtCentre() throws Exception {
        MatchTest.freeze(true);
        MatchTest.releaseBall();
        int[] b = MatchTest.ball();
        b[0] = 3145728;
        b[1] = 5242880;
        b[2] = b[3] = b[4] = b[5] = b[10] = 0;
        return b;
    }

    static int[] restartAfter(int x, int y, int z, int vx, int vy, int code, int side) throws Exception {
        roll(x, y, z, vx, vy, code, side);
        assertTrue(MatchTest.until("eventFlags", 16384, 1500));
        Game.sleep(100);
        int[] restart = { MatchTest.num("deferredEvent"), MatchTest.num("activeSide") };
        backToPlay();
        return restart;
    }

    @Test
    public void outOfPlayRestartsByLineAndLastTouch() throws Exception {
        // Over the side line: a throw-in for the other side.
        int[] r = restartAfter(94 << 16, 100 << 16, 0, 3 << 16, 0, 5 << 1 | 1, 1);
        assertEquals(256, r[0]);
        assertEquals(0, r[1]);
        // Over team 1's goal line, last touched by team 1: a corner for team 0.
        r = restartAfter(20 << 16, 157 << 16, 0, 0, 3 << 16, 5 << 1 | 1, 1);
        assertEquals(1024, r[0]);
        assertEquals(0, r[1]);
        // The same line, last touched by team 0: a goal kick for team 1.
        r = restartAfter(20 << 16, 157 << 16, 0, 0, 3 << 16, 5 << 1, 0);
        assertEquals(8192, r[0]);
        assertEquals(1, r[1]);
    }

    @Test
    public void onlyABallBetweenThePostsAndUnderTheBarIsAGoal() throws Exception {
        // Over the bar (6.25 units) and wide of the post at x 42.5: goal kicks.
        assertEquals(8192, restartAfter(48 << 16, 158 << 16, 600000, 0, 3 << 16, 9 << 1, 0)[0]);
        assertEquals(8192, restartAfter(41 << 16, 158 << 16, 0, 0, 3 << 16, 9 << 1, 0)[0]);
        int goals = ((int[][]) MatchTest.gc("teamState"))[0][8];
        roll(44 << 16, 158 << 16, 300000, 0, 3 << 16, 9 << 1, 0);
        assertTrue(MatchTest.until("eventFlags", 32, 1500));
        Game.sleep(100);
        assertEquals(goals + 1, ((int[][]) MatchTest.gc("teamState"))[0][8]);
        backToPlay();
    }

    // Wherever the ball goes out over a side line, a side's home spots (updateHomeSpots, on the ball
    // or not) leave a teammate within the 55 units a throw-in's receiver must be in, even with its
    // forwards sent off (a lone forward's red card once left a throw-in with no receiver).
    @Test
    public void aThrowInAnywhereHasATeammateInReach() throws Exception {
        MatchTest.freezeInPlay();
        int[][] teams = (int[][]) MatchTest.gc("teamState");
        int[][] lines = (int[][]) MatchTest.gc("layoutTable");
        int[] b = MatchTest.ball();
        for (int onBall = 0; onBall < 2; onBall++) {
            teams[0][5] = teams[1][5] = onBall;
            for (int y = 0; y <= 160; y += 8) {
                for (int x = 0; x <= 96; x += 96) {
                    b[0] = x << 16;
                    b[1] = y << 16;
                    AroundPlayTest.call("updateHomeSpots");
                    for (int t = 0; t < 2; t++) {
                        int nearest = Integer.MAX_VALUE;
                        for (int i = 1; i < 11 - lines[teams[t][1]][3]; i++) {
                            int dx = MatchTest.player(t, i)[18] - b[0] >> 16, dy = MatchTest.player(t, i)[19] - b[1] >> 16;
                            nearest = Math.min(nearest, dx * dx + dy * dy);
                        }
                        assertTrue("team " + t + " at " + x + "," + y, nearest < 55 * 55);
                    }
                }
            }
        }
        backToPlay();
    }

    // A slide (48) that meets the holder from behind is a foul 25 times in 64, never from in
    // front; the fouled side restarts, with a penalty inside 27 units of the goal it attacks.
    @Test
    public void aSlideFromBehindIsAFoulOneFromTheFrontIsNot() throws Exception {
        assertEquals(1, slide(50000, 130 << 16, 3));
        int foul = 0;
        for (int i = 0; i < 20 && foul < 2; i++) {
            foul = slide(-50000, 145 << 16, 1);
        }
        assertTrue("a foul within 20 slides", foul >= 2);
        assertEquals(0, MatchTest.num("fouledSide"));
        assertTrue(MatchTest.until("eventFlags", 16384, 12000));
        assertEquals(16777216, MatchTest.num("deferredEvent"));
        backToPlay();
    }

    // Team 1's player 5 slides into team 0's player 9, who has the ball at (48, y) facing the
    // goal at y 160, from dy; returns foulSeverity after the contact (2 or 3 for a foul) unless a
    // foul is seen within the tries.
    static int slide(int dy, int y, int tries) throws Exception {
        int mood = 0;
        for (int i = 0; i < tries && mood < 2; i++) {
            MatchTest.freezeInPlay();
            MatchTest.releaseBall();
            int[] holder = MatchTest.player(0, 9);
            int[] slider = MatchTest.player(1, 5);
            int[] b = MatchTest.ball();
            holder[0] = b[0] = 3145728;
            holder[1] = y;
            b[1] = y + 30000;
            b[3] = b[4] = b[5] = 0;
            holder[17] = holder[16] = b[19] = holder[3] = holder[4] = 0;
            b[10] = 128;
            b[18] = 9 << 1;
            Game.set("GameCanvas", "activeSide", Integer.valueOf(0));
            slider[0] = 3145728;
            slider[1] = y + dy;
            slider[3] = slider[4] = 0;
            slider[25] = 48;
            slider[27] = 20;
            slider[23] = 25;
            Game.set("GameCanvas", "foulSeverity", Integer.valueOf(0));
            MatchTest.freeze(false);
            Game.sleep(250);
            mood = MatchTest.num("foulSeverity");
        }
        return mood;
    }

    // A CPU marker (62) aims [49] units from the holder's ball towards his own goal, so he closes
    // in as [49] falls; standing on the ball, under a unit away, he slides in (48) once his count
    // passes 15; a shadowing marker (63) slides in when his 20 ticks run out.
    @Test
    public void aMarkerClosesOnTheHolderAndSlidesIn() throws Exception {
        int[] marker = mark(20 << 16, 6, 50, 62);
        Game.sleep(150);
        assertEquals(106, marker[19] + 32768 >> 16, 1);
        assertTrue(MatchTest.seen(mark(8 << 16, 6, 50, 63), 48, 2000));
        backToPlay();
        assertTrue(MatchTest.seen(mark(30000, 4, 10, 62), 48, 2000));
        backToPlay();
    }

    // Team 1's player 5 in the action given, dy goal-side of team 0's player 9, who has the ball
    // at (48, 100) facing the goal at y 160.
    static int[] mark(int dy, int to, int count, int action) throws Exception {
        MatchTest.freezeInPlay();
        MatchTest.releaseBall();
        int[] holder = MatchTest.player(0, 9);
        int[] marker = MatchTest.player(1, 5);
        int[] b = MatchTest.ball();
        holder[0] = marker[0] = b[0] = 3145728;
        holder[1] = 100 << 16;
        b[1] = holder[1] + 30000;
        marker[1] = holder[1] + dy;
        b[3] = b[4] = b[5] = marker[3] = marker[4] = 0;
        b[10] = 128;
        b[18] = marker[28] = 9 << 1;
        holder[25] = 9;
        Game.set("GameCanvas", "controlledPlayer", holder);
        marker[25] = action;
        marker[27] = 3;
        marker[49] = to;
        marker[50] = count;
        Game.set("GameCanvas", "activeSide", Integer.valueOf(0));
        MatchTest.freeze(false);
        return marker;
    }

    // A keeper diving into the ball catches it (39 to 40), the save is shown again, and he holds
    // it, then distributes it; a parrying dive (50) sends it off wide and play goes on.
    @Test
    public void theKeeperCatchesOrParries() throws Exception {
        int[] keeper = dive(39);
        assertTrue("held", MatchTest.until("eventFlags", 262144, 1000));
        assertEquals(1, MatchTest.ball()[18]);
        assertTrue("replay", MatchTest.until("eventFlags", 0x200000, 2000));
        assertTrue("distributes", MatchTest.until("eventFlags", 524288, 10000));
        assertTrue(MatchTest.until("eventFlags", 64, 10000));
        keeper = dive(50);
        Game.sleep(300);
        assertFalse(MatchTest.num("eventFlags") == 262144);
        int[] b = MatchTest.ball();
        assertTrue("parried away", Math.abs(b[0] - keeper[0]) + Math.abs(b[1] - keeper[1]) > 3 << 16);
        backToPlay();
    }

    static int[] dive(int action) throws Exception {
        MatchTest.freezeInPlay();
        MatchTest.releaseBall();
        int[] keeper = MatchTest.player(1, 0);
        int[] b = MatchTest.ball();
        keeper[0] = b[0] = 3145728;
        keeper[1] = 156 << 16;
        b[1] = keeper[1] - 20000;
        b[2] = 100000;
        b[3] = b[4] = b[5] = b[10] = 0;
        b[18] = 9 << 1;
        keeper[25] = action;
        keeper[27] = 20;
        Game.set("GameCanvas", "activeSide", Integer.valueOf(0));
        MatchTest.freeze(false);
        return keeper;
    }

    // A header pass (69), by the receiver of a team-mate's high ball, waits for the ball to touch
    // him: until then the ball flies on. On the touch it goes on to the nearest team-mate, who
    // comes for it (10), and the header ends; also to a team-mate standing at his feet.
    @Test
    public void theHeaderPassWaitsForTheTouch() throws Exception {
        int[] header = header(110);
        AroundPlayTest.call("updatePlayerAction", header, 1);
        assertEquals(69, header[25]);
        assertEquals(-1 << 16, MatchTest.ball()[4]);
        header[10] |= 1024;
        AroundPlayTest.call("updatePlayerAction", header, 1);
        assertEquals(72, header[25]);
        assertEquals(10, MatchTest.player(1, 8)[25]);
        header = header(100);
        header[10] |= 1024;
        AroundPlayTest.call("updatePlayerAction", header, 1);
        assertEquals(72, header[25]);
        backToPlay();
    }

    // Team 1's player 7 at (48, 100) in action 69, a high ball from a team-mate coming at him
    // from y 110, team-mate 8 at (48, mateY) and the rest of team 1 far off.
    static int[] header(int mateY) throws Exception {
        MatchTest.freezeInPlay();
        MatchTest.releaseBall();
        for (int i = 1; i < 11; i++) {
            MatchTest.player(1, i)[1] = 20 << 16;
        }
        int[] header = MatchTest.player(1, 7);
        int[] b = MatchTest.ball();
        header[0] = MatchTest.player(1, 8)[0] = b[0] = 3145728;
        header[1] = 100 << 16;
        MatchTest.player(1, 8)[1] = mateY << 16;
        b[1] = 110 << 16;
        b[2] = 200000;
        b[3] = 0;
        b[4] = -1 << 16;
        b[10] = 0;
        b[18] = 9 << 1 | 1;
        Game.set("GameCanvas", "activeSide", Integer.valueOf(1));
        header[25] = 69;
        return header;
    }

    // A dribbler turning a little across heading 0 (254 to 2) keeps his pace; a half turn costs
    // 12 of it.
    @Test
    public void aSmallTurnAcrossHeadingZeroKeepsTheDribblersPace() throws Exception {
        assertEquals(200, turn(254, 2));
        assertEquals(188, turn(0, 128));
        backToPlay();
    }

    // Team 0's player 9 with the ball at his feet at (48, 80), heading from, the ball sent to;
    // returns his pace [6] after one tick of his dribble.
    static int turn(int from, int to) throws Exception {
        MatchTest.freezeInPlay();
        MatchTest.releaseBall();
        int[] p = MatchTest.player(0, 9);
        int[] b = MatchTest.ball();
        p[0] = b[0] = 3145728;
        p[1] = b[1] = 80 << 16;
        p[25] = 9;
        p[10] = 1024;
        p[16] = p[17] = from;
        p[6] = 200;
        b[19] = to;
        b[5] = 0;
        b[10] = 128;
        b[18] = 9 << 1;
        for (String flag : new String[] {"shortPassPending", "longPassPending", "crossPending", "shotPending"}) {
            Game.set("GameCanvas", flag, Boolean.FALSE);
        }
        AroundPlayTest.call("updatePlayerAction", p, 0);
        return p[6];
    }

    // Team 1's keeper comes out for a loose ball (84) only while no opponent is nearer it, and
    // goes back (26) once one is 2 units nearer than he is.
    @Test
    public void theKeeperComesOutOnlyWhenNearerTheBall() throws Exception {
        int[] keeper = loose(26, 40);
        assertEquals(84, keeper[25]);
        keeper = loose(26, 6);
        assertEquals(26, keeper[25]);
        keeper = loose(84, 13);
        assertEquals(26, keeper[25]);
        backToPlay();
    }

    // The ball lies still at (48, 140), team 1's keeper in the action given 16 units from it at
    // (48, 156), team 0's player 9 the given units in front of it and the rest of team 0 far
    // off; returns the keeper after one tick of his.
    static int[] loose(int action, int opponent) throws Exception {
        MatchTest.freezeInPlay();
        MatchTest.releaseBall();
        int[] keeper = MatchTest.player(1, 0);
        int[] b = MatchTest.ball();
        for (int i = 1; i < 11; i++) {
            MatchTest.player(0, i)[1] = 20 << 16;
        }
        MatchTest.player(0, 9)[0] = keeper[0] = b[0] = 3145728;
        MatchTest.player(0, 9)[1] = 140 - opponent << 16;
        b[1] = 140 << 16;
        keeper[1] = 156 << 16;
        keeper[30] = 16;
        b[2] = b[3] = b[4] = b[10] = 0;
        keeper[25] = action;
        AroundPlayTest.call("updatePlayerAction", keeper, 1);
        return keeper;
    }

    // The period ends at its minute (45 in period 1), but not while a shot is in the air or the
    // side on the ball is within 40 units of the goal it attacks.
    @Test
    public void zThePeriodEndsOnlyWhenTheBallIsSafe() throws Exception {
        MatchTest.freezeInPlay();
        MatchTest.releaseBall();
        long start = System.currentTimeMillis() - 45L * 60 * MatchTest.num("msPerGameSecond");
        Game.set("GameCanvas", "startTime", Integer.valueOf((int) start));
        int[] b = MatchTest.ball();
        b[0] = 3145728;
        b[1] = 130 << 16;
        b[3] = b[4] = 0;
        b[10] = 128;
        Game.set("GameCanvas", "activeSide", Integer.valueOf(0));
        MatchTest.freeze(false);
        Game.sleep(500);
        assertEquals("team 0 near the goal it attacks", 64, MatchTest.num("eventFlags"));
        MatchTest.freeze(true);
        MatchTest.releaseBall();
        b[1] = 80 << 16;
        b[10] = 64;
        int[][] curve = { (int[]) MatchTest.gc("ballCurveX"), (int[]) MatchTest.gc("ballCurveY"), (int[]) MatchTest.gc("ballCurveZ") };
        for (int i = 0; i < 4; i++) {
            curve[0][i] = b[0] >> 10;
            curve[1][i] = b[1] >> 10;
            curve[2][i] = 0;
        }
        b[3] = b[4] = 0;
        MatchTest.freeze(false);
        Game.sleep(500);
        assertEquals("a shot in the air", 64, MatchTest.num("eventFlags"));
        b[10] = 0;
        assertTrue("the whistle", MatchTest.until("eventFlags", 1048576, 1000));
    }
}
