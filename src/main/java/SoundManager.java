import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Plays the sounds named at init from the resources /<name>.wav through the media API, one at
// a time. A sound that fails to play is skipped; the game goes on.
final class SoundManager {
    private static FIFA2007 app;
    private static String[] effects;
    private static String[] tunes;
    private static Player player;
    private static boolean enabled;
    private static boolean active = true;

    public SoundManager(FIFA2007 midlet) {
        app = midlet;
    }

    public static final void init(String[] sfx, int sfxCount, String[] music, int musicCount) {
        effects = paths(sfx, sfxCount);
        tunes = paths(music, musicCount);
    }

    private static final String[] paths(String[] names, int count) {
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            result[i] = "/" + names[i] + ".wav";
        }
        return result;
    }

    // A looping sound is a tune (the menu music), any other an effect (the whistles).
    public static final void play(int id, boolean loop) {
        start(loop ? tunes[id] : effects[id], loop);
    }

    public static final void playMusic(int id, boolean loop) {
        start(tunes[id], loop);
    }

    // Replaces the sound that plays, if sound is on and the game is shown; a tune also needs
    // the music option on (GameCanvas.musicOption, set from the menus).
    private static final void start(String path, boolean loop) {
        stop();
        if (!enabled || !active || loop && GameCanvas.musicOption == 0) {
            return;
        }
        try {
            InputStream in = app.getClass().getResourceAsStream(path);
            player = Manager.createPlayer(in, "audio/x-wav");
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }

    public static final void stop() {
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player = null;
        }
    }

    public static final void stopAll() {
        stop();
    }

    // False while the game is hidden: nothing starts then.
    public static final void setActive(boolean on) {
        active = on;
    }

    public static final boolean isEnabled() {
        return enabled;
    }

    public static final void setEnabled(boolean on) {
        enabled = on;
    }
}
