import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Image;

// Integer maths (headings, roots, random numbers, line crossings) and resource loading.
final class MathUtil {
    private static FIFA2007 app;
    private static final Random generator = new Random();
    // tanBounds[k] = tan((k + 0.5) steps) in 16.16, a step being 1/256 of a turn: the ratio at
    // which a heading within the first eighth of a turn goes from k to k + 1.
    private static int[] tanBounds;

    public MathUtil(FIFA2007 midlet) {
        app = midlet;
    }

    public static final void initTables() {
        tanBounds = new int[32];
        for (int k = 0; k < 32; k++) {
            tanBounds[k] = (int)(Math.tan((k + 0.5) * Math.PI / 128) * 65536);
        }
    }

    // Nothing here keeps a buffer of its own.
    public static final void initBuffers() {
    }

    // 256 steps of a turn, sin in 16.16: 65536 at step 64.
    public static final int[] buildSinTable() {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = (int)Math.floor(Math.sin(i * Math.PI / 128) * 65536 + 0.5);
        }
        return table;
    }

    // Heading 0..255 of the vector (dx, dy), with sin[a] along dx and sin[a + 64] along dy:
    // 0 is +y, 64 is +x, 128 is -y, 192 is -x. Any scale of int works; (0, 0) gives 0.
    public static final int angle(int dx, int dy) {
        int ax = dx < 0 ? -dx : dx;
        int ay = dy < 0 ? -dy : dy;
        if (ax == 0 && ay == 0) {
            return 0;
        }
        long ratio = ax <= ay ? ((long)ax << 16) / ay : ((long)ay << 16) / ax;
        int a = 0;
        while (a < 32 && ratio > tanBounds[a]) {
            a++;
        }
        if (ax > ay) {
            a = 64 - a;
        }
        if (dy < 0) {
            a = 128 - a;
        }
        return (dx < 0 ? -a : a) & 255;
    }

    // Integer square root, rounded down; 0 for a negative number.
    public static final int sqrt(int n) {
        int root = 0;
        for (int bit = 1 << 30; bit != 0; bit >>= 2) {
            if (n >= root + bit) {
                n -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
        }
        return root;
    }

    // Any int, negative ones too.
    public static final int random() {
        return generator.nextInt();
    }

    // Where the line through p[0] and p[1] crosses the line through p[2] and p[3], in out[0],
    // out[1]; whole units in and out. Parallel lines leave out as it was.
    public static final void intersect(int[][] p, int[] out) {
        long dx1 = p[1][0] - p[0][0];
        long dy1 = p[1][1] - p[0][1];
        long dx2 = p[3][0] - p[2][0];
        long dy2 = p[3][1] - p[2][1];
        long det = dx1 * dy2 - dy1 * dx2;
        if (det == 0) {
            return;
        }
        long t = (p[2][0] - p[0][0]) * dy2 - (p[2][1] - p[0][1]) * dx2;
        out[0] = (int)(p[0][0] + dx1 * t / det);
        out[1] = (int)(p[0][1] + dy1 * t / det);
    }

    // The named resource in an array of the expected size, zero-padded if the file is shorter;
    // null when it is missing.
    public static final byte[] loadResource(String name, int size) {
        try {
            InputStream in = app.getClass().getResourceAsStream(name);
            if (in == null) {
                return null;
            }
            byte[] data = new byte[size];
            int n = 0;
            int r;
            while (n < size && (r = in.read(data, n, size - n)) > 0) {
                n += r;
            }
            in.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // The named PNG as an image, or null. Callers pass -1 as the size: any size.
    public static final Image loadImage(String name, int size) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            return null;
        }
    }

    // The first len bytes of png as an image, with palette variant i of pal. png is an indexed
    // PNG whose PLTE chunk directly follows IHDR: its length at bytes 33..36, "PLTE" at 37..40,
    // the colours from 41, then the chunk's CRC-32. pal has an 8-byte header holding the block
    // size at bytes 4..5 (low byte first), then one block per variant: the whole PLTE data
    // (block size - 4 bytes, as long as the PNG's own) followed by the chunk's CRC-32 over
    // "PLTE" and that data, high byte first. Block i replaces bytes 41.. of a copy of png.
    public static final Image applyPalette(byte[] png, byte[] pal, int len, int variant) {
        int size = (pal[4] & 255) | (pal[5] & 255) << 8;
        byte[] data = new byte[len];
        System.arraycopy(png, 0, data, 0, len);
        System.arraycopy(pal, 8 + variant * size, data, 41, size);
        return Image.createImage(data, 0, len);
    }
}
