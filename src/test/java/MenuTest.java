import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The jobs of menu 1 in one game, in order, by key presses from the start; then the rules they
// rest on, called on the loaded team data.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;

    // A store "menu30" as an earlier run leaves it, with Italian (3) as the language.
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        byte[] data = new byte[1024];
        data[11] = 3;
        RecordStore.openRecordStore("menu30", true).addRecord(data, 0, 1024);
        assertTrue("menu 2 after the logos", waitMenu(2, 1));
    }

    // The language page of menu 2 starts on the saved language, in its texts; left picks German,
    // which is saved and loads menu 1 in German.
    @Test
    public void a_languageAtStartIsKeptAndChosen() throws Exception {
        assertEquals("the saved language comes first", 3, regs()[0]);
        assertArrayEquals((byte[]) call("readResource", "/menu02_it.txb"), (byte[]) Game.get("MenuScreen", "textData"));
        keys(LEFT, FIRE);
        assertEquals(2, Game.get("MenuScreen", "language"));
        assertEquals(2, store("menu30")[2]);
        keys(FIRE);
        assertTrue("main menu after the sound question", waitMenu(1, 1));
        assertArrayEquals((byte[]) call("readResource", "/menu01_de.txb"), (byte[]) Game.get("MenuScreen", "textData"));
    }

    // Each entry opens its page and back returns; About opens the About screen (scrolling texts,
    // the image) that the right soft key closes. League comes last: moving over it sets no mode,
    // selecting it sets league mode.
    @Test
    public void b_mainMenuEntriesAndAbout() throws Exception {
        int[][] entries = {{0, 12}, {2, 21}, {3, 10}, {4, 6}, {1, 11}};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(0, vars()[172]);
            for (int k = 0; k < entries[i][0]; k++) {
                keys(DOWN);
            }
            keys(FIRE);
            assertEquals(entries[i][1], page());
            keys(BACK);
            assertEquals(1, page());
        }
        assertEquals(2, vars()[172]);
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(true, Game.get("MenuScreen", "aboutShown"));
        Game.frame();
        assertTrue(FIFA2007.instance.aboutImage != null);
        keys(DOWN, DOWN);
        assertEquals(2, FIFA2007.instance.aboutScroll);
        keys(BACK);
        assertEquals(false, Game.get("MenuScreen", "aboutShown"));
        assertEquals(1, page());
    }

    // Right x3, left x3, up x2, down x2, right on the main menu enables the in-match sequences.
    @Test
    public void c_unlockSequenceOnTheMainMenu() throws Exception {
        assertEquals(false, Game.get("GameCanvas", "cheatsEnabled"));
        keys(RIGHT, RIGHT, RIGHT, LEFT, LEFT, LEFT, UP, UP, DOWN, DOWN, RIGHT);
        assertEquals(true, Game.get("GameCanvas", "cheatsEnabled"));
    }

    // The cursor is still on About. Sound and the music option switch at once, the language
    // reloads the texts; they and the match rules are in "menu1" and "menu30", which the next
    // load of menu 1 reads back.
    @Test
    public void d_settingsAreSavedAndReadBack() throws Exception {
        keys(UP, FIRE);
        assertEquals(6, page());
        keys(LEFT);
        assertFalse(SoundManager.isEnabled());
        keys(RIGHT);
        assertTrue(SoundManager.isEnabled());
        keys(DOWN, LEFT);
        assertEquals(0, GameCanvas.musicOption);
        keys(DOWN, RIGHT, RIGHT, RIGHT, DOWN, FIRE);
        assertEquals(18, page());
        assertEquals(0, Game.get("MenuScreen", "language"));
        assertEquals(0, store("menu30")[2]);
        keys(RIGHT, DOWN, RIGHT, DOWN, RIGHT, RIGHT, DOWN, LEFT, BACK);
        assertEquals(6, page());
        int[] saved = store("menu1");
        int[][] expected = {{0, 1}, {1, 0}, {2, 0}, {3, 2}, {4, 1}, {8, 2}, {9, 3}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("vars[" + expected[i][0] + "]", expected[i][1], saved[expected[i][0]]);
        }
        keys(BACK);
        Game.set("MenuScreen", "language", -1);
        GameCanvas.musicOption = 1;
        call("onItemAction", 1, 3);
        assertTrue(waitMenu(1, 1));
        assertEquals(0, Game.get("MenuScreen", "language"));
        for (int i = 0; i < expected.length; i++) {
            assertEquals("vars[" + expected[i][0] + "]", expected[i][1], vars()[expected[i][0]]);
        }
        assertEquals(0, GameCanvas.musicOption);
    }

    // Own league 0 team 5 against league 0: the opponent's team row steps past the own team,
    // both ways; shirts and ratings follow.
    @Test
    public void e_friendlyTeams() throws Exception {
        keys(FIRE);
        assertEquals(12, page());
        keys(DOWN, DOWN, DOWN);
        int[] regs = regs();
        regs[0] = regs[2] = 0;
        regs[1] = 5;
        regs[3] = 4;
        Object shirt = ((Object[][]) Game.get("MenuScreen", "images"))[0][1];
        keys(RIGHT);
        assertEquals(6, regs[3]);
        assertTrue(shirt != ((Object[][]) Game.get("MenuScreen", "images"))[0][1]);
        assertEquals(call("teamRating", 0, 6), regs[11]);
        keys(LEFT);
        assertEquals(4, regs[3]);
        keys(DOWN, FIRE);
        assertEquals(3, page());
        int[] vars = vars();
        assertEquals(1, vars[172]);
        assertEquals(5, vars[200]);
        assertEquals(4, vars[201]);
    }

    // On page 3: swap lineup slots 0 and 3, next formation, next style, next corner taker.
    @Test
    public void f_teamManagement() throws Exception {
        int[] vars = vars();
        int formation = vars[202];
        int corners = vars[5];
        keys(DOWN, FIRE);
        assertEquals(0, page());
        keys(FIRE, DOWN, DOWN, DOWN, FIRE);
        assertEquals(3, vars[210]);
        assertEquals(0, vars[213]);
        keys(BACK, DOWN, DOWN, FIRE);
        assertEquals(15, page());
        keys(RIGHT, FIRE);
        assertEquals((formation + 1) % 10, vars[202]);
        keys(DOWN, DOWN, DOWN, FIRE);
        assertEquals(16, page());
        keys(RIGHT);
        assertEquals(2, regs()[30]);
        keys(FIRE);
        assertEquals(4, vars[203]);
        keys(DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(17, page());
        keys(RIGHT, FIRE);
        assertEquals((corners + 1) % 10, vars[5]);
        assertEquals(3, page());
    }

    // Play: the settings, lineup and takers reach the match, which loads; quit from the pause.
    @Test
    public void g_friendlyMatchStarts() throws Exception {
        int corners = vars()[5];
        keys(FIRE);
        assertTrue("match loaded", Game.waitFor("GameCanvas", "scene", 6, 20000));
        assertEquals(2, GameCanvas.matchKind);
        assertEquals(7, GameCanvas.matchMinutes);
        assertEquals(2, GameCanvas.difficulty);
        assertEquals(2, GameCanvas.colorScheme);
        assertEquals(3, GameCanvas.tieBreak);
        assertEquals(3, GameCanvas.lineups[0][0]);
        assertEquals(corners + 1, GameCanvas.designatedTakers[0]);
        assertEquals(4, ((int[][][]) Game.get("GameCanvas", "players"))[0][0][46]);
        quitMatch();
    }

    // A new season in league 0, its fixtures, then its last round played (the in-match sequence
    // that c unlocked wins it 2-0) with the own team 30 points up: the round results, the table
    // and the season end come from the match's result, saved and read back through "menu1".
    @Test
    public void h_leagueSeason() throws Exception {
        keys(DOWN, FIRE);
        assertEquals(11, page());
        keys(FIRE);
        assertEquals(14, page());
        int[] vars = vars();
        int teams = vars[171];
        assertEquals(20, teams);
        assertEquals(1, vars[162]);
        boolean[][] met = new boolean[teams][teams];
        for (int round = 0; round < teams - 1; round++) {
            call("buildFixtures", round, teams);
            byte[][] pairs = (byte[][]) Game.get("MenuScreen", "fixtures");
            boolean[] playing = new boolean[teams];
            for (int i = 0; i < teams / 2; i++) {
                int home = pairs[i][0];
                int away = pairs[i][1];
                assertFalse(playing[home] || playing[away] || met[home][away]);
                playing[home] = playing[away] = met[home][away] = met[away][home] = true;
            }
        }
        keys(FIRE);
        assertEquals(28, page());
        int own = vars[170];
        vars[163] = teams - 2;
        vars[30 + own * 5] = 30;
        keys(FIRE);
        assertTrue("match loaded", Game.waitFor("GameCanvas", "scene", 6, 20000));
        assertEquals(1, GameCanvas.matchKind);
        keys(FIRE, BACK, LEFT, LEFT, UP, DOWN, UP, DOWN, DOWN, DOWN, FIRE);
        for (int i = 0; i < 40 && !Game.get("GameCanvas", "scene").equals(14); i++) {
            keys(FIRE);
        }
        assertEquals("period stats", 14, Game.get("GameCanvas", "scene"));
        keys(FIRE);
        assertTrue("round results", waitMenu(1, 23));
        vars = vars();
        int[] regs = regs();
        for (int i = 0; i < teams / 2; i++) {
            int home = regs[10 + 4 * i];
            int away = regs[11 + 4 * i];
            int diff = regs[12 + 4 * i] - regs[13 + 4 * i];
            if (home == own || away == own) {
                assertEquals(home == own ? 2 : -2, diff);
            }
            for (int side = 0; side < 2; side++) {
                int team = side == 0 ? home : away;
                int gd = side == 0 ? diff : -diff;
                int base = 30 + team * 5;
                assertEquals((team == own ? 30 : 0) + (gd > 0 ? 3 : gd == 0 ? 1 : 0), vars[base]);
                assertEquals(1, vars[base + 1] + vars[base + 2] + vars[base + 3]);
                assertEquals(gd, vars[base + 4]);
            }
        }
        assertEquals("last round", 1, regs[0]);
        keys(FIRE);
        assertEquals(29, page());
        assertEquals("champions", 1, regs()[0]);
        assertEquals(0, vars()[162]);
        keys(FIRE);
        assertEquals(1, page());
    }

    // Standings: points first, then goal difference; equal teams keep their order.
    @Test
    public void i_standingsSort() throws Exception {
        int[] vars = vars();
        vars[171] = 4;
        int[][] table = {{3, 1, 0, 0, 1}, {4, 1, 1, 0, 2}, {4, 1, 1, 0, 5}, {3, 1, 0, 0, 1}};
        for (int t = 0; t < 4; t++) {
            System.arraycopy(table[t], 0, vars, 30 + t * 5, 5);
        }
        call("sortStandings");
        int[] order = {2, 1, 0, 3};
        for (int i = 0; i < 4; i++) {
            assertEquals(order[i], regs()[10 + i * 6]);
            assertEquals(table[order[i]][4], regs()[15 + i * 6]);
        }
    }

    // Kits: the opponent plays in its away shirt; if that clashes it takes its home shirt; if
    // that clashes too the own side changes to its away shirt. Searched in league 0.
    @Test
    public void j_kitClashChoice() throws Exception {
        byte[] data = (byte[]) Game.get("MenuScreen", "teamData");
        int count = data[(int) call("teamU16", 1)];
        int[] found = new int[3];
        for (int a = 0; a < count; a++) {
            for (int b = 0; b < count; b++) {
                int home = shirt(a, 0) >>> 24;
                int kind = home != shirt(b, 4) >>> 24 ? 0 : home != shirt(b, 0) >>> 24 ? 1
                    : shirt(a, 4) >>> 24 != shirt(b, 0) >>> 24 ? 2 : -1;
                if (a == b || kind < 0 || found[kind] > 0) {
                    continue;
                }
                found[kind] = 1;
                call("chooseKits", 0, a, 0, b, true);
                int[][] colors = (int[][]) Game.get("MenuScreen", "teamColors");
                assertEquals(shirt(a, kind == 2 ? 4 : 0) & 0xFFFFFF, colors[0][3]);
                assertEquals(shirt(b, kind == 0 ? 4 : 0) & 0xFFFFFF, colors[1][3]);
            }
        }
        assertArrayEquals(new int[] {1, 1, 1}, found);
    }

    // Stats: ten fields of 4,3,2,2,1,6,3,3,3,3 bits, each scaled from its minimum percentage to
    // its maximum; bits 30-31 and bit 7 of the number byte give the sprite variant. The CPU side
    // follows its own lineup (slot 0 = player 2 here), not the player's.
    @Test
    public void k_playerStatDecoding() throws Exception {
        byte[] team = new byte[160];
        int[] bits = {0, -1, 5 | 3 << 4 | 1 << 7 | 2 << 9 | 1 << 11 | 33 << 12 | 4 << 18 | 2 << 21 | 6 << 24 | 1 << 27 | 2 << 30};
        for (int i = 0; i < 20; i++) {
            team[i * 8] = 2;
            team[i * 8 + 2] = (byte) ('A' + i);
            for (int k = 0; k < 4; k++) {
                team[i * 8 + 3 + k] = (byte) (bits[i % 3] >> 8 * k);
            }
            team[i * 8 + 7] = (byte) (i + 1 | (i == 0 ? 128 : 0));
        }
        Object saved = Game.get("MenuScreen", "teamData");
        Game.set("MenuScreen", "teamData", team);
        GameCanvas.difficulty = 1;
        GameCanvas.lineups[1] = new byte[] {2, 0, 1, 3, 4, 5, 6, 7, 8, 9, 10};
        call("loadPlayers", 1, 0, new int[12]);
        Game.set("MenuScreen", "teamData", saved);
        int[] slots = {31, 32, 33, 35, 36, 42, 37, 38, 39, 40, 47, 46};
        int[][] expected = {{168, 181, 168, 33, 50, 167, 31, 163, 234, 57, 4, 3},
            {127, 127, 127, 20, 25, 125, 20, 127, 127, 50, 1, 1},
            {255, 255, 255, 40, 50, 209, 40, 255, 255, 100, 6, 2}};
        int[][] players = ((int[][][]) Game.get("GameCanvas", "players"))[1];
        for (int slot = 0; slot < 3; slot++) {
            for (int s = 0; s < slots.length; s++) {
                assertEquals("slot " + slot + " stat " + s, expected[slot][s], players[slot][slots[s]]);
            }
        }
    }

    // Texts are read from their offset up to the first 0 byte.
    @Test
    public void k_readUtfFromAnOffset() throws Exception {
        assertEquals("Ab", call("readUtf", new byte[] {0, 0, 0, 'A', 'b', 0, 'c'}, 3, 4));
    }

    // Scenario 2 of 8: its teams, minute and score on the page, then in the match.
    @Test
    public void l_scenario() throws Exception {
        keys(DOWN, DOWN, FIRE);
        assertEquals(21, page());
        keys(DOWN);
        assertEquals(2, regs()[4]);
        assertEquals("22", text(2));
        assertEquals("0 - 1", text(3));
        assertEquals("Dunbury FC", text(1));
        String home = text(0);
        keys(RIGHT, FIRE, FIRE);
        assertEquals(3, vars()[172]);
        assertEquals(1, vars()[231]);
        assertTrue("match loaded", Game.waitFor("GameCanvas", "scene", 6, 20000));
        assertTrue("scenario restored", Game.waitFor("GameCanvas", "hasSavedState", false, 2000));
        Game.sleep(100);
        assertEquals(home, new String(GameCanvas.teamNames[0], 0, home.length(), "UTF-8"));
        assertEquals(0, GameCanvas.teamState[0][8]);
        assertEquals(1, GameCanvas.teamState[1][8]);
        assertEquals(1, GameCanvas.period);
        quitMatch();
    }

    // Exit saves the settings and ends the MIDlet, after the black frame of scene 9.
    @Test
    public void m_exit() throws Exception {
        RecordStore.deleteRecordStore("menu1");
        keys(UP);
        // The MIDlet may end before a release could reach it.
        Game.display().keyPressed(FIRE);
        assertTrue(Game.waitFor("GameCanvas", "scene", 9, 2000));
        Game.sleep(500);
        assertEquals(2, store("menu1")[3]);
        java.lang.reflect.Field destroyed = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertEquals(true, destroyed.get(GameCanvas.midlet));
    }

    // An item script's actions 7, 8 and 9 carry a vars index byte, read whether or not their key
    // is pressed, so the action after one is read from its own bytes.
    @Test
    public void n_scriptActionsSevenToNineCarryTheirIndex() throws Exception {
        // No item (255); 5 bytes: action 7 on key 1 (vars[40] = 5), then action 4 on key 0 (regs[35]++).
        byte[] script = {0, 0, 0, 0, (byte) 255, 5, 0x17, 5, 40, 0x04, 35, 0};
        Game.set("MenuScreen", "packData", script);
        Game.set("MenuScreen", "regs", new int[256]);
        byte[] flags = new byte[256];
        flags[35] = 10;
        Game.set("MenuScreen", "regFlags", flags);
        Game.set("MenuScreen", "vars", new int[256]);
        Game.set("MenuScreen", "tracks", new int[10]);
        Game.set("MenuScreen", "hasCursor", Integer.valueOf(0));
        Game.set("MenuScreen", "scriptStart", Integer.valueOf(1));
        call("runScript", 1);
        assertEquals(1, regs()[35]);
        assertEquals(0, vars()[40]);
        call("runScript", 2);
        assertEquals(5, vars()[40]);
        assertEquals(1, regs()[35]);
    }

    private static void quitMatch() throws Exception {
        keys(BACK);
        assertTrue(Game.waitFor("GameCanvas", "scene", 7, 2000) && Game.waitFor("MenuScreen", "menuId", 3, 1000));
        keys(UP, FIRE);
        assertTrue(waitMenu(1, 1));
    }

    private static boolean waitMenu(int menu, int page) throws Exception {
        return Game.waitFor("GameCanvas", "scene", 4, 20000) && Game.waitFor("MenuScreen", "menuId", menu, 20000)
            && Game.waitFor("MenuScreen", "currentPage", page, 5000);
    }

    // Each key is held for about two frames of the game loop.
    private static void keys(int... codes) {
        for (int code : codes) {
            Game.display().keyPressed(code);
            Game.sleep(100);
            Game.display().keyReleased(code);
            Game.sleep(50);
        }
    }

    private static int page() throws Exception {
        return (Integer) Game.get("MenuScreen", "currentPage");
    }

    private static int[] vars() throws Exception {
        return (int[]) Game.get("MenuScreen", "vars");
    }

    private static int[] regs() throws Exception {
        return (int[]) Game.get("MenuScreen", "regs");
    }

    // Entry n of text table 255, as the page shows it.
    private static String text(int n) throws Exception {
        byte[] out = new byte[64];
        return new String(out, 0, MenuScreen.decodeText(out, 0, 255, n), "UTF-8");
    }

    // The shirt colour entry of team t of league 0, kit 0 (home) or 4 (away): RGB, and the clash
    // class in the top byte.
    private static int shirt(int t, int kit) throws Exception {
        byte[] data = (byte[]) Game.get("MenuScreen", "teamData");
        int team = (Integer) call("teamU16", (Integer) call("teamU16", 1) + 1 + t * 2);
        return (Integer) call("teamU32", data[0] * 2 + 1 + (data[team + 20 + kit] & 63) * 4);
    }

    private static int[] store(String name) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(rs.getNextRecordID() - 1)));
        rs.closeRecordStore();
        int[] vars = new int[256];
        for (int i = 0; i < 256; i++) {
            vars[i] = in.readInt();
        }
        return vars;
    }

    private static Object call(String name, Object... args) throws Exception {
        for (Method m : MenuScreen.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
