# Writes the blank placeholder art the program loads: the splash logos, the About image and the
# match art with its tables. Every image is a few flat rectangles in plain colours (no drawn art,
# no text), and every file stays within the size its loader declares (the loader zero-pads a
# shorter file; the PNG decoder ignores the zeros after IEND). Run: python3 tools/art.py
import os
import struct
import zlib
from png import write_png

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def path(name):
    return os.path.join(OUT, name)


def image(w, h, blocks):
    # A w x h image of palette index 0, with blocks (x, y, w, h, index) filled in turn.
    rows = [[0] * w for y in range(h)]
    for x, y, bw, bh, index in blocks:
        for r in rows[y:y + bh]:
            r[x:x + bw] = [index] * bw
    return rows


def png(name, size, rows, palette):
    # Entry 0 is transparent, so sprites do not cover the pitch around their shapes.
    write_png(path(name), rows, palette, b'\0')
    assert os.path.getsize(path(name)) <= size, name


def table(name, size, records):
    # Records of signed bytes, zero-padded to the size the loader reads.
    data = bytes(v & 255 for r in records for v in r)
    assert len(data) <= size, name
    with open(path(name), 'wb') as f:
        f.write(data + bytes(size - len(data)))


def palettes(name, size, variants):
    # MathUtil.applyPalette's layout: an 8-byte header with the block size at bytes 4..5 (low
    # byte first), then per variant the whole PLTE data and its CRC-32 (high byte first).
    plte = [b''.join(struct.pack('>I', c)[1:] for c in v) for v in variants]
    data = struct.pack('<4xH2x', len(plte[0]) + 4)
    data += b''.join(p + struct.pack('>I', zlib.crc32(b'PLTE' + p)) for p in plte)
    assert len(data) == size, name
    with open(path(name), 'wb') as f:
        f.write(data)


for name in ('logo0.png', 'logo1.png', 'logo2.png', 'aa.png'):
    write_png(path(name), [[0] * 16] * 16, [0], b'\0')

# HUD: the kick-power bar. hudLayout draws frame tiles 6, 7, 8 (left end, middle, right end;
# 7 high at y 185), background tiles 3 and 4 (the two halves) and the fill, tile 5 (5 high at
# y 186). Tile 0 is only read for its height (the caption's second line); 1, 2, 9, 10 are not
# drawn and point at the transparent column. Every width is at least 1 (tiles are repeated).
png('hud.png', 191, image(7, 7, [(0, 0, 3, 7, 1), (3, 0, 1, 7, 2), (4, 0, 1, 7, 3), (5, 0, 1, 7, 4)]),
    [0, 0x202020, 0x606060, 0x808080, 0xF0D020])
table('hud.bin', 44, [[1, 19, 6, 0], [1, 1, 6, 0], [1, 1, 6, 0], [1, 5, 3, 0], [1, 5, 4, 0], [1, 5, 5, 0],
                      [3, 7, 0, 0], [3, 7, 0, 0], [1, 7, 0, 0], [1, 1, 6, 0], [1, 1, 6, 0]])

# GOAL letters: 11 glyphs {w, h, sx, sy, 0, 0}, all the same plain block with a dark edge and a
# 2-pixel gap to the next letter.
png('goal.png', 1506, image(16, 20, [(0, 0, 14, 20, 2), (1, 1, 12, 18, 1)]), [0, 0xF8D830, 0x302000])
table('goal.bin', 66, [[16, 20, 0, 0, 0, 0]] * 11)

# Shoot-out markers: bytes 0-1 the marker size; state s (0 pending, 1 missed, 2 scored) is drawn
# from bytes 4s+2, 4s+3. Each marker is a 5x5 block inside a transparent edge.
png('penalties.png', 177, image(21, 7, [(7 * s + 1, 1, 5, 5, s + 1) for s in range(3)]),
    [0, 0x808080, 0xD02020, 0x20C040])
table('penalties.bin', 12, [[7, 7, 0, 0], [7, 7, 7, 0], [7, 7, 14, 0]])

# Player pages 0..3, all alike: one 8x22 figure in the palette groups createTintedImage tints:
# entry 28 skin (colour 9), 10 shirt (colour 3), 7 shorts (colour 2), 13 socks (colour 4);
# entry 26 (boots) is left as it is. 31 entries, PLTE right after IHDR.
figure = image(8, 22, [(2, 0, 4, 4, 28), (0, 4, 8, 8, 10), (0, 12, 8, 4, 7), (1, 16, 2, 5, 13), (5, 16, 2, 5, 13),
                       (1, 21, 2, 1, 26), (5, 21, 2, 1, 26)])
for page, size in enumerate((4823, 5144, 5267, 3495)):
    png('fifa_pg00_%d.png' % page, size, figure, [0] + [0x808080] * 25 + [0x181818] + [0x808080] * 4)

# Player frame table: bytes 0-3 unused, frame f at 4+3f = {part count, part offset (u16, low byte
# first)}; a part is {page, sx, sy, w, h, dx, dy}, drawn at (x-16+dx, y-40+dy). Every frame the
# file has room for shows the one figure, standing on (x, y).
frames = (13629 - 4 - 7) // 3
part = 4 + 3 * frames
table('fifa_pg00_mb.mbn', part + 7, [[0, 0, 0, 0]] + [[1, part & 255, part >> 8]] * frames + [[0, 0, 0, 8, 22, 12, 18]])

# Shadows: 65 records {w, h, sx, sy, 0, 0}, centred on the feet; 0..63 the player shadow (record
# 1, or frame - animTable[28][0] in animations 28 and 0), 64 the ball shadow. Three colours per
# pitch variant (colorScheme 0..4).
png('shadows.png', 756, image(15, 4, [(1, 0, 8, 4, 1), (0, 1, 10, 2, 1), (10, 0, 5, 2, 1)]),
    [0, 0x183018, 0x304830])
table('shadows.bin', 390, [[10, 4, 0, 0, 0, 0]] * 64 + [[5, 2, 10, 0, 0, 0]])
palettes('shadowspal.bin', 73, [[0, 0x183018, 0x304830]] * 5)

# Ball: 5x5 frames at (0, 5n) for n <= 16, else (5, 5(n-16)), all alike. Palette 0 white, palette
# 1 (used in colorScheme 3) orange; six colours each.
frame = [(1, 0, 3, 5, 2), (0, 1, 5, 3, 2), (1, 1, 3, 3, 1)]
png('ball.png', 348, image(10, 85, [(x + bx, y + by, w, h, i) for y in range(0, 85, 5) for x in (0, 5)
                                    for bx, by, w, h, i in frame]), [0, 0xF8F8F8, 0x606060, 0, 0, 0])
palettes('ballpal.bin', 52, [[0, 0xF8F8F8, 0x606060, 0, 0, 0], [0, 0xF08020, 0x603010, 0, 0, 0]])

# Set-piece aim: {w, h, sx, sy, 0, 0} for 0 the aim box, 1 its cursor, 2 the ground marker,
# 3 the aerial marker.
png('freekick.png', 721, image(41, 32, [(0, 0, 32, 32, 1), (1, 1, 30, 30, 2), (32, 0, 5, 5, 3), (33, 5, 7, 5, 4),
                                       (32, 6, 9, 3, 4), (32, 10, 7, 7, 3), (34, 12, 3, 3, 0)]),
    [0, 0xF0F0F0, 0x303030, 0xF0D020, 0xE0E0E0])
table('freekick.bin', 24, [[32, 32, 0, 0, 0, 0], [5, 5, 32, 0, 0, 0], [9, 5, 32, 5, 0, 0], [7, 7, 32, 10, 0, 0]])

# cornerflag.bin, read by drawCorners: 2 flag frames (cornerFrame 0, 1) {w, h, sx, sy, dx, dy},
# signed; the frame's top-left goes at the corner's view point + (dx, dy), so the pole stands on
# the corner. Bytes 12-15 unused. createShadedImage colours entries 3-5 (the cloth) in the home
# side's colour 1.
png('cornerflag.png', 209, image(6, 12, [(0, 0, 1, 12, 1), (1, 0, 5, 4, 3)]),
    [0, 0xF0F0F0, 0x909090, 0x808080, 0x808080, 0x808080])
table('cornerflag.bin', 16, [[6, 12, 0, 0, 0, -12]] * 2)

# nets.bin, read by drawGoalPost(g, n): fixed object n (draw codes 106-109) as record n {w, h, sx,
# sy, dx, dy}, signed; the frame's top-left goes at the object's view point screenPoints[27+n] +
# (dx, dy). Bytes 24-55 unused. The placeholder object is an upright goal post standing on its
# point (6.25 units high). Eight colours per pitch variant (colorScheme 0..4).
png('nets.png', 1134, image(2, 29, [(0, 0, 2, 29, 1)]), [0, 0xF0F0F0] + [0x909090] * 6)
table('nets.bin', 56, [[2, 29, 0, 0, -1, -29]] * 4)
palettes('netspal.bin', 148, [[0, 0xF0F0F0] + [0x909090] * 6] * 5)

# pointers.bin, read by drawPointer(g, k, p): indicator k (0 selected player, 1 pass receiver,
# 2 marked player) as record k {w, h, sx, sy, dx, dy}, signed; the frame's top-left goes at the
# player's view point p + (dx, dy), above the head. Bytes 18-71 unused.
png('pointers.png', 405, image(15, 3, [(5 * k, 0, 5, 3, k + 1) for k in range(3)]),
    [0, 0xF0D020, 0x40C0F0, 0xD02020])
table('pointers.bin', 72, [[5, 3, 5 * k, 0, -2, -28] for k in range(3)])

# replay_icons.bin, read by paintFrame: the replay icon {w, h, sx, sy, dx, dy}, signed, drawn
# with its top-left at screen point (dx, dy) while a replay shows. Bytes 6-7 unused.
png('replay_icons.png', 203, image(8, 8, [(0, 0, 8, 8, 1)]), [0, 0xD02020])
table('replay_icons.bin', 8, [[8, 8, 0, 0, 4, 4]])

# replay.bin, read by paintFrame(g, m): record m (m = 0, 1) {w, h, sx, sy, dx, dy}, signed: the
# replay bar drawn from replayImages[m] (palette variant m) with its top-left at screen point
# (dx, dy). Bytes 12-15 unused. Ten colours per variant; variants 2 and 3 are never built.
png('replay.png', 255, image(16, 6, [(0, 0, 16, 6, 1)]), [0, 0xE0E0E0] + [0] * 8)
table('replay.bin', 16, [[16, 6, 0, 0, 14, 5]] * 2)
palettes('replaypal.bin', 144, [[0, c] + [0] * 8 for c in (0xE0E0E0, 0xF0D020, 0xE0E0E0, 0xF0D020)])
