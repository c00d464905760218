import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// A friendly from the menus to full time, one job after the other in the same game: the jobs
// run in name order and each starts where the last one left the match.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
    static Object gc(String name) throws Exception {
        return Game.get("GameCanvas", name);
    }

    static int num(String name) throws Exception {
        return ((Integer) gc(name)).intValue();
    }

    static boolean until(String name, int value, long ms) throws Exception {
        return Game.waitFor("GameCanvas", name, Integer.valueOf(value), ms);
    }

    static int[] ball() throws Exception {
        return (int[]) gc("ballPos");
    }

    static int[] player(int team, int index) throws Exception {
        return ((int[][][]) gc("players"))[team][index];
    }

    static int[] selected() throws Exception {
        return (int[]) gc("controlledPlayer");
    }

    // The game loop idles while hidden: fields set in between are taken together.
    static void freeze(boolean on) throws Exception {
        Game.set("GameCanvas", "hidden", Boolean.valueOf(on));
        Game.sleep(on ? 250 : 100);
    }

    static void hold(int key, long ms) {
        Game.display().keyPressed(key);
        Game.sleep(ms);
        Game.display().keyReleased(key);
        Game.sleep(150);
    }

    // The outfield players stop and forget their last touch, so the test can place the ball.
    static void releaseBall() throws Exception {
        for (int i = 2; i < 22; i++) {
            player(i & 1, i >> 1)[25] = 0;
            player(i & 1, i >> 1)[10] = 0;
        }
        Game.set("GameCanvas", "controlledPlayer", null);
    }

    // Back to open play: fire takes a kick-off or a restart that waits for the human side, B a
    // free kick or a penalty; the pauses after a stoppage or a card are cut short.
    static void toPlay() throws Exception {
        for (int i = 0; i < 40 && num("eventFlags") != 64; i++) {
            int flags = num("eventFlags");
            if (flags == 16384 || flags == 4) {
                Game.set("GameCanvas", "phaseTimer", Integer.valueOf(1));
            } else if (flags == 268435456) {
                hold(-6, 500);
            } else {
                Game.press((flags & 0xA010000) != 0 ? -6 : -5);
            }
            Game.sleep(400);
        }
        assertEquals(64, num("eventFlags"));
    }

    // Whether p takes the action within ms.
    static boolean seen(int[] p, int action, long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Game.sleep(20)) {
            if (p[25] == action) {
                return true;
            }
        }
        return false;
    }

    // Stops the game in open play.
    static void freezeInPlay() throws Exception {
        do {
            freeze(false);
            toPlay();
            freeze(true);
        } while (num("eventFlags") != 64);
    }

    static int pixelsUnlike(int rgb, int x, int y, int w, int h) {
        int[] px = new int[w * h];
        Image frame = Game.frame();
        frame.getRGB(px, 0, w, x, y, w, h);
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            n += (px[i] & 0xFFFFFF) != rgb ? 1 : 0;
        }
        return n;
    }

    @Test
    public void job1LoadingBarFillsThenTheMatchAppears() throws Exception {
        Game.startFriendly();
        assertTrue("loading", until("scene", 5, 5000));
        assertTrue("match", until("scene", 6, 10000));
        // One pass through load stages 0..20, no restart.
        assertEquals(-20, num("loadStep"));
        assertEquals(0, num("errorFlag"));
    }

    @Test
    public void job2IntroLineUpWalkAndKickOff() throws Exception {
        assertTrue("team names", until("eventFlags", 1, 3000));
        byte[][] names = (byte[][]) gc("teamNames");
        assertTrue(names[0][0] != 0 && names[1][0] != 0);
        Game.set("GameCanvas", "phaseTimer", Integer.valueOf(1));
        assertTrue("line-up", until("eventFlags", 2, 2000));
        assertTrue(until("lastCardIndex", 1, 8000));
        freeze(true);
        // The camera and the caption present the human side's players in turn.
        assertSame(player(0, num("lastCardIndex")), selected());
        Game.set("GameCanvas", "phaseTimer", Integer.valueOf(1));
        freeze(false);
        assertTrue("walk to kick-off", until("eventFlags", 8, 2000));
        int kicker = 10;
        while (player(0, kicker)[25] != 5) {
            kicker--;
        }
        int before = Math.abs(player(0, kicker)[0] - 3080192) + Math.abs(player(0, kicker)[1] - 5242880);
        Game.sleep(700);
        int after = Math.abs(player(0, kicker)[0] - 3080192) + Math.abs(player(0, kicker)[1] - 5242880);
        assertTrue("the kicker walks up", after < before);
        assertTrue("kick-off", until("eventFlags", 16, 6000));
        Game.sleep(2000);
        assertEquals("the human side kicks off on a key", 16, num("eventFlags"));
        Game.press(-5);
        assertTrue(until("eventFlags", 64, 2000));
        Game.sleep(1500);
        assertEquals("the partner took the kick-off pass", 9, selected()[25]);
    }

    @Test
    public void job3HudNamesScoreClockBarCaption() throws Exception {
        int green = ((int[]) gc("backgroundColors"))[num("colorScheme")];
        assertTrue("names, score and clock", pixelsUnlike(green, 0, 0, 176, 26) > 100);
        assertTrue("caption", pixelsUnlike(green, 0, 172, 100, 36) > 300);
        assertTrue("soft-key box", pixelsUnlike(green, 120, 193, 56, 15) > 700);
        // 90 game minutes take matchMinutes real minutes.
        int seconds = num("clockMinutes") * 60 + num("clockSeconds");
        long t = System.currentTimeMillis();
        Game.display().keyPressed(-5);
        boolean bar = false;
        for (int i = 0; i < 10 && !bar; i++) {
            Game.sleep(30);
            bar = ((int[][]) gc("hudLayout"))[9][2] > 0;
        }
        Game.display().keyReleased(-5);
        assertTrue("power bar", bar);
        Game.sleep(700);
        int perSecond = (num("clockMinutes") * 60 + num("clockSeconds") - seconds) * 1000 / (int) (System.currentTimeMillis() - t);
        int expected = 90 / num("matchMinutes");
        assertTrue("game seconds per real second " + perSecond, perSecond > expected * 3 / 4 && perSecond < expected * 5 / 4);
    }

    @Test
    public void job4OpenPlayKeys() throws Exception {
        freeze(true);
        releaseBall();
        int[] b = ball();
        int[] holder = player(0, 8);
        b[0] = holder[0];
        b[1] = holder[1] + 40000;
        b[3] = b[4] = b[10] = 0;
        freeze(false);
        Game.sleep(500);
        assertSame(holder, selected());
        assertEquals(9, holder[25]);
        // Steering: right and up are octants 1 and 7; '3' (up and right) octant 0.
        int[][] steps = { { -4, 32 }, { 51, 0 }, { -1, 224 }, { -3, 160 } };
        for (int i = 0; i < steps.length; i++) {
            hold(steps[i][0], 500);
            assertEquals(steps[i][1], ball()[19]);
        }
        // A turn of more than 110 steps is the drag-back (32), then the dribble goes on.
        Game.display().keyPressed(-4);
        assertTrue("drag-back", seen(holder, 32, 400));
        Game.display().keyReleased(-4);
        Game.sleep(800);
        // Face the team-mates behind (down and left, '7'), then a tap of fire passes to one.
        hold(55, 600);
        Game.display().keyPressed(-5);
        Game.sleep(100);
        Game.display().keyReleased(-5);
        assertTrue("short pass", seen(holder, 37, 500));
        Game.sleep(1500);
        int[] receiver = selected();
        assertNotSame(holder, receiver);
        // B held and let go: a shot.
        assertTrue(until("eventFlags", 64, 1000));
        hold(-4, 300);
        int shots = ((int[][]) gc("teamState"))[0][10];
        hold(-6, 600);
        Game.sleep(700);
        assertEquals("one shot", shots + 1, ((int[][]) gc("teamState"))[0][10]);
    }

    @Test
    public void job5SwitchTackleAndCpuPlay() throws Exception {
        freezeInPlay();
        releaseBall();
        int[] carrier = player(1, 9);
        int[] b = ball();
        b[0] = carrier[0];
        b[1] = carrier[1] - 40000;
        b[2] = b[3] = b[4] = b[10] = 0;
        freeze(false);
        // The CPU side takes the ball and carries it; its nearest player would press a human
        // holder, and the human side gets a player to control.
        assertTrue(until("activeSide", 1, 3000));
        Game.sleep(500);
        assertEquals(9, carrier[25]);
        int[] first = selected();
        Game.display().keyPressed(-5);
        boolean switched = false;
        for (int i = 0; i < 15 && !switched; i++) {
            Game.sleep(20);
            switched = selected() != first;
        }
        Game.display().keyReleased(-5);
        assertTrue("fire switches player", switched);
        Game.sleep(200);
        int[] tackler = selected();
        Game.display().keyPressed(-6);
        assertTrue("B slides in", seen(tackler, 48, 500));
        Game.display().keyReleased(-6);
    }

    @Test
    public void job6GoalCountsCelebrationAndKickOff() throws Exception {
        freezeInPlay();
        releaseBall();
        int[] b = ball();
        b[0] = 3145728;
        b[1] = 157 << 16;
        b[2] = b[3] = b[10] = 0;
        b[4] = 3 << 16;
        b[18] = 9 << 1;
        player(1, 0)[0] = 20 << 16;
        int goals = ((int[][]) gc("teamState"))[0][8];
        freeze(false);
        assertTrue("goal", until("eventFlags", 32, 2000));
        Game.sleep(100);
        assertEquals(goals + 1, ((int[][]) gc("teamState"))[0][8]);
        assertTrue(until("phaseTimer", 49, 4000));
        assertEquals("the scorer celebrates", 87, player(0, 9)[25]);
        Game.set("GameCanvas", "phaseTimer", Integer.valueOf(1));
        assertTrue(until("eventFlags", 8, 8000));
        Game.set("GameCanvas", "phaseTimer", Integer.valueOf(1));
        assertTrue("kick-off", until("eventFlags", 16, 2000));
        assertEquals("the conceding side kicks off", 1, num("activeSide"));
        assertTrue(until("eventFlags", 64, 4000));
    }

    @Test
    public void job7RestartsWithTheirKeys() throws Exception {
        // A foul from behind, 35 units from the CPU's goal: a free kick against a wall.
        freezeInPlay();
        releaseBall();
        Game.set("GameCanvas", "fouledSide", Integer.valueOf(0));
        Game.set("GameCanvas", "foulX", Integer.valueOf(40 << 16));
        Game.set("GameCanvas", "foulY", Integer.valueOf(125 << 16));
        Game.set("GameCanvas", "fouler", player(1, 5));
        Game.set("GameCanvas", "foulSeverity", Integer.valueOf(2));
        Game.set("GameCanvas", "foulTimer", Integer.valueOf(1));
        freeze(false);
        assertTrue("free kick", until("eventFlags", 131072, 3000));
        Game.sleep(200);
        int wall = 0;
        for (int i = 1; i < 11; i++) {
            wall += player(1, i)[25] == 20 || player(1, i)[25] == 21 ? 1 : 0;
        }
        assertTrue("wall", wall >= 2);
        // Fire skips the taker's walk.
        Game.press(-5);
        assertTrue("aim", until("eventFlags", 65536, 3000));
        Game.press(-6);
        assertTrue("strike point", until("eventFlags", 134217728, 1000));
        Game.press(-4);
        Game.press(-1);
        assertTrue("curl", num("strikeX") > 50);
        assertTrue("lift", num("strikeY") < 50);
        Game.press(-6);
        assertTrue("charge", until("eventFlags", 268435456, 1000));
        hold(-6, 500);
        assertTrue("kicked", until("eventFlags", 64, 3000));
        // A second booking shows the red card; the player walks off (80).
        freezeInPlay();
        releaseBall();
        int[] culprit = player(1, 6);
        culprit[51] = 1;
        Game.set("GameCanvas", "fouler", culprit);
        Game.set("GameCanvas", "foulSeverity", Integer.valueOf(3));
        Game.set("GameCanvas", "foulTimer", Integer.valueOf(1));
        freeze(false);
        assertTrue("card", until("eventFlags", 4, 8000));
        assertEquals(2, culprit[51]);
        assertEquals(80, culprit[25]);
        // A corner: the aim cursor moves with the keys, fire crosses.
        MatchRulesTest.roll(20 << 16, 157 << 16, 0, 0, 3 << 16, 5 << 1 | 1, 1);
        assertTrue(until("eventFlags", 1024, 10000));
        Game.press(-5);
        assertTrue("corner", until("eventFlags", 2048, 3000));
        int x = ((int[]) gc("aimCursor"))[0];
        Game.press(-3);
        assertTrue("cursor", ((int[]) gc("aimCursor"))[0] < x);
        Game.press(-5);
        assertTrue("crossed", until("eventFlags", 512, 4000));
    }

    @Test
    public void job8FullTimeWhistleAndResult() throws Exception {
        freezeInPlay();
        Game.set("GameCanvas", "period", Integer.valueOf(2));
        releaseBall();
        int[] b = ball();
        b[0] = 3145728;
        b[1] = 5242880;
        b[10] = 0;
        long start = System.currentTimeMillis() - 90L * 60 * num("msPerGameSecond") + 500;
        Game.set("GameCanvas", "startTime", Integer.valueOf((int) start));
        freeze(false);
        assertTrue("full time", until("eventFlags", 1048576, 3000));
        assertEquals(90, num("clockMinutes"));
        // Fire cuts the wait short.
        Game.press(-5);
        assertTrue("statistics", until("scene", 14, 3000));
        Game.press(-5);
        assertTrue("back to the menus", until("scene", 4, 10000));
        assertEquals(1, ((Integer) Game.get("MenuScreen", "menuId")).intValue());
    }
}
