import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the game in-process in MicroEmulator's Headless runner at 176x208, with the descriptor's
// properties. MIDletBridge is static, so one game per JVM: Surefire forks one per test class.
final class Game {
    static void start() {
        Headless.main(new String[] {"--resizableDevice", "176", "208", "--appclassloader", "system",
            "FIFA2007", "--propertiesjad", "football.jad"});
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    // Key codes as the host sends them: -1..-4 arrows, -5 fire, -6/-7 soft keys, 42 *, 35 #.
    static void press(int keyCode) {
        display().keyPressed(keyCode);
        sleep(150);
        display().keyReleased(keyCode);
        sleep(150);
    }

    static Image frame() {
        Image image = Image.createImage(176, 208);
        display().paint(image.getGraphics());
        return image;
    }

    // Writes the current frame to target/<name>.png.
    static void save(String name) throws Exception {
        int[] rgb = new int[176 * 208];
        frame().getRGB(rgb, 0, 176, 0, 0, 176, 208);
        BufferedImage out = new BufferedImage(176, 208, BufferedImage.TYPE_INT_RGB);
        out.setRGB(0, 0, 176, 208, rgb, 0, 176);
        ImageIO.write(out, "png", new File("target", name + ".png"));
    }

    // Static fields of the game's classes, private ones too.
    static Object get(String className, String name) throws Exception {
        return field(className, name).get(null);
    }

    static void set(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }

    private static Field field(String className, String name) throws Exception {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    // Polls every 50 ms until the field equals value; false once ms have passed.
    static boolean waitFor(String className, String name, Object value, long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; sleep(50)) {
            if (value.equals(get(className, name))) {
                return true;
            }
        }
        return false;
    }

    // From the start to the match scene: fire answers menu 2's pages, then picks Friendly,
    // Continue (the first teams) and Play on menu 1.
    static void startFriendly() throws Exception {
        start();
        waitFor("GameCanvas", "scene", 4, 20000);
        for (int i = 0; i < 5 && get("GameCanvas", "scene").equals(4); i++) {
            press(-5);
        }
        waitFor("GameCanvas", "scene", 4, 20000);
        waitFor("MenuScreen", "menuId", 1, 2000);
        for (int i = 0; i < 3; i++) {
            sleep(300);
            press(-5);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
