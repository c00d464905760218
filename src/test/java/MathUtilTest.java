/*
 * Checks MathUtil's integer helpers on fixed cases: headings on a 256-step circle, a 256-entry
 * sine table scaled to 65536, a square root that rounds down and gives 0 for negatives, and line
 * crossings in whole units.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilTest {
    @Test
    public void headingsFollowTheSineTable() {
        MathUtil.initTables();
        // Each row is dx, dy, expected heading: +dy is 0 and +dx is 64, so {7, -7} lands at 96.
        int[][] cases = {{0, 5, 0}, {5, 0, 64}, {0, -5, 128}, {-5, 0, 192},
            {7, 7, 32}, {7, -7, 96}, {-7, -7, 160}, {-7, 7, 224}, {0, 0, 0},
            {1 << 18, -(1 << 18), 96}, {-1, 1 << 18, 0}, {Integer.MAX_VALUE, 1, 64}};
        for (int i = 0; i < cases.length; i++) {
            assertEquals(cases[i][2], MathUtil.angle(cases[i][0], cases[i][1]));
        }
        // sin[a] runs along dx and sin[a + 64] along dy.
        int[] sin = MathUtil.buildSinTable();
        for (int a = 0; a < 256; a++) {
            assertEquals(a, MathUtil.angle(sin[a] >> 4, sin[a + 64 & 255] >> 4));
        }
    }

    @Test
    public void sineTableHasAmplitude65536() {
        int[] sin = MathUtil.buildSinTable();
        assertEquals(256, sin.length);
        // sin[32] is 65536 times sin 45°, about 46341.
        assertArrayEquals(new int[] {0, 46341, 65536, 0, -65536},
            new int[] {sin[0], sin[32], sin[64], sin[128], sin[192]});
        for (int a = 1; a < 128; a++) {
            assertEquals(sin[a], -sin[256 - a]);
        }
    }

    @Test
    public void squareRootRoundsDownAndTakesNegatives() {
        // Each row is input, expected result; 46341 squared exceeds Integer.MAX_VALUE, hence
        // 46340.
        int[][] cases = {{-5, 0}, {Integer.MIN_VALUE, 0}, {0, 0}, {1, 1}, {143, 11}, {144, 12},
            {145, 12}, {Integer.MAX_VALUE, 46340}};
        for (int i = 0; i < cases.length; i++) {
            assertEquals(cases[i][1], MathUtil.sqrt(cases[i][0]));
        }
    }

    @Test
    public void linesCrossInWholeUnits() {
        int[] hit = {-1, -1};
        // The first two points fix one line and the last two the other; x gains 10 per 20 of y
        // from (48, 80), so y 160 gives x 88.
        MathUtil.intersect(new int[][] {{48, 80}, {58, 100}, {0, 160}, {96, 160}}, hit);
        assertArrayEquals(new int[] {88, 160}, hit);
        // Lines, not segments: the ball moving away from y 80 still crosses it behind.
        MathUtil.intersect(new int[][] {{50, 100}, {40, 120}, {0, 80}, {96, 80}}, hit);
        assertArrayEquals(new int[] {60, 80}, hit);
        // Parallel lines leave the result alone.
        MathUtil.intersect(new int[][] {{0, 5}, {9, 5}, {0, 160}, {96, 160}}, hit);
        assertArrayEquals(new int[] {60, 80}, hit);
    }
}
