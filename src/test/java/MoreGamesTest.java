/*
 * Starts the game headless with the descriptor, then swaps the emulator the game calls for a proxy
 * that logs platformRequest and notifyDestroyed calls into a shared buffer before forwarding every
 * call to the real host. The test answers menu 2 with fire, reads the version from the About
 * page's registers, goes back, and selects More games. It then checks that the game asked for the
 * URL and then closed, in that order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import javax.microedition.rms.RecordStore;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

// The game with its own descriptor: More games by wap with a URL, version 2.3.4. The host's
// platformRequest and notifyDestroyed calls are recorded on their way to the emulator.
public class MoreGamesTest {
    @Test
    public void versionPageAndMoreGames() throws Exception {
        Headless.main(new String[] {"--resizableDevice", "176", "208", "--appclassloader", "system",
            "FIFA2007", "--propertiesjad", "src/test/resources/moregames.jad"});
        // Captured before the swap so the proxy has a real emulator to forward to.
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        final StringBuffer calls = new StringBuffer();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
            new Class[] {MicroEmulator.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getName().equals("platformRequest")) {
                        calls.append("platformRequest " + args[0] + ";");
                    } else if (method.getName().equals("notifyDestroyed")) {
                        calls.append("notifyDestroyed;");
                    }
                    // Every call, logged or not, still reaches the host, so the emulator's
                    // behaviour and return values stay the same.
                    return method.invoke(host, args);
                }
            }));
        assertTrue(Game.waitFor("GameCanvas", "scene", 4, 20000));
        Game.press(-5);
        Game.press(-5);
        assertTrue(Game.waitFor("MenuScreen", "menuId", 1, 20000) && Game.waitFor("GameCanvas", "scene", 4, 20000));
        // Page 2 is the main menu with More games; About there is the version page 5.
        assertTrue(Game.waitFor("MenuScreen", "currentPage", 2, 2000));
        Game.sleep(500);
        for (int i = 0; i < 5; i++) {
            Game.press(-2);
        }
        Game.press(-5);
        assertEquals(5, Game.get("MenuScreen", "currentPage"));
        int[] regs = (int[]) Game.get("MenuScreen", "regs");
        // Registers 200 to 202 hold the version's parts, so 2, 3 and 4 give "2.3.4".
        assertEquals("2.3.4", regs[200] + "." + regs[201] + "." + regs[202]);
        Game.press(-5);
        assertEquals(2, Game.get("MenuScreen", "currentPage"));
        for (int i = 0; i < 6; i++) {
            Game.press(-2);
        }
        Game.press(-5);
        assertEquals("platformRequest http://localhost/more;notifyDestroyed;", calls.toString());
        // With create set to false this throws unless the game saved its "menu1" store.
        RecordStore.openRecordStore("menu1", false).closeRecordStore();
    }
}
