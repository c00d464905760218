import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    // Logos, then menu 2: fire answers each of its pages (the sound question among them) until
    // the loading bar takes over; then menu 1's main page.
    @Test
    public void reachesMainMenuAfterSoundQuestion() throws Exception {
        Game.start();
        assertTrue("menu 2 after the logos", Game.waitFor("GameCanvas", "scene", 4, 20000));
        assertTrue(Game.waitFor("MenuScreen", "menuId", 2, 1000));
        for (int i = 0; i < 5 && Game.get("GameCanvas", "scene").equals(4); i++) {
            Game.press(-5);
        }
        assertTrue("menus after loading", Game.waitFor("GameCanvas", "scene", 4, 20000));
        assertTrue(Game.waitFor("MenuScreen", "menuId", 1, 1000));
        assertTrue("main page", Game.waitFor("MenuScreen", "currentPage", 1, 1000));
    }
}
