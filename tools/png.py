# Writes 8-bit indexed PNG files for the generated art (Python 3, standard library only).
# PLTE comes right after IHDR, as GameCanvas.createTintedImage expects; tRNS follows it.
import struct
import zlib


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def write_png(path, rows, palette, alpha=b''):
    # rows: lists of palette indices; palette: 0xRRGGBB ints; alpha: tRNS bytes for the first entries.
    raw = b''.join(b'\0' + bytes(row) for row in rows)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', len(rows[0]), len(rows), 8, 3, 0, 0, 0))
    data += chunk(b'PLTE', b''.join(struct.pack('>I', c)[1:] for c in palette))
    if alpha:
        data += chunk(b'tRNS', alpha)
    data += chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')
    with open(path, 'wb') as f:
        f.write(data)
