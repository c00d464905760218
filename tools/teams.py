# Writes src/main/resources/teamdata.bin (invented leagues, teams and players, in the layout
# MenuScreen reads) and mshirt.png (the shirt that MenuScreen tints per team).
# Run: python3 tools/teams.py
import os
import random
import struct
from png import write_png

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
rng = random.Random(2007)

# Colour table: (RGB, clash class). Kits whose shirt colours share a class clash.
COLOURS = [
    (0xFFFFFF, 0), (0xF0E6C8, 0), (0x101010, 1), (0x404040, 1), (0xD01010, 2), (0x801020, 2),
    (0xF08020, 3), (0xF0D020, 4), (0xC8A040, 4), (0x20A040, 5), (0x106030, 5), (0x60B0F0, 6),
    (0x2040D0, 7), (0x102060, 7), (0x702090, 8), (0xA0A0A0, 9), (0xF090B0, 10), (0x209090, 11),
]
SHIRTS = [0, 0, 2, 4, 4, 4, 5, 6, 7, 9, 10, 11, 12, 12, 13, 14, 15, 16, 17]

# Per league: team count (even, at most 22, at least 12), rating base, name parts.
LEAGUES = [
    (20, 78, ['Wend', 'Brook', 'Cold', 'Dun', 'Elm', 'Fen', 'Hale', 'Kel', 'Marsh', 'Oak'],
     ['ford', 'ley', 'mouth', 'wick', 'stead', 'bury'], ['{} FC', '{} Town', '{} Rovers', '{} City']),
    (16, 74, ['Bel', 'Cha', 'Mont', 'Ros', 'Val', 'Ver', 'Lan', 'Sau'],
     ['court', 'fort', 'lieu', 'ville', 'nac'], ['AS {}', 'FC {}', 'Stade {}', 'US {}']),
    (12, 70, ['Lind', 'Rott', 'Eich', 'Wald', 'Hirsch', 'Bach'],
     ['hausen', 'berg', 'feld', 'dorf'], ['SV {}', 'FC {}', 'TSV {}', 'VfR {}']),
    (20, 72, ['Cal', 'Tor', 'Ser', 'Mon', 'Vel', 'Prat', 'Luc', 'Ost'],
     ['vena', 'rella', 'ano', 'ezia', 'ino'], ['AC {}', 'US {}', '{} Calcio', 'SS {}']),
    (14, 66, ['Mont', 'Alb', 'Ter', 'Cas', 'Rib', 'Val'],
     ['aral', 'oza', 'edo', 'ejo'], ['CD {}', 'UD {}', 'CF {}', 'Atl. {}']),
]
SYLLABLES = ['ka', 'lo', 'mer', 'vin', 'dor', 'sa', 'ti', 'ren', 'bal', 'ko', 'ne', 'ru', 'zan',
             'pe', 'li', 'gor', 'ta', 'mi', 'vo', 'sel', 'an', 'bro', 'del', 'fu']
# Position codes of formation 0..9 (MenuScreen.formationPositions); the bench adds a keeper and cover.
FORMATIONS = [
    [0, 1, 2, 4, 5, 6, 7, 9, 10, 14, 16], [0, 1, 2, 4, 5, 6, 7, 8, 9, 10, 15],
    [0, 1, 2, 3, 4, 5, 6, 7, 9, 10, 15], [0, 2, 3, 4, 6, 7, 9, 10, 14, 15, 16],
    [0, 2, 3, 4, 6, 7, 8, 9, 10, 14, 16], [0, 1, 2, 4, 5, 7, 8, 9, 14, 15, 16],
    [0, 1, 2, 4, 5, 7, 9, 11, 12, 13, 15], [0, 1, 2, 4, 5, 7, 8, 9, 11, 13, 15],
    [0, 1, 2, 4, 5, 7, 8, 9, 12, 14, 16], [0, 1, 2, 3, 4, 5, 7, 9, 12, 14, 16],
]
BENCH = [0, 2, 4, 6, 9, 11, 13, 15, 16]
STAT_BITS = [4, 3, 2, 2, 1, 6, 3, 3, 3, 3]


def kit(home=None):
    # An away shirt avoids the home shirt's colour classes; one in six takes another colour of
    # the home class, so that chooseKits has clashes to resolve.
    shirts = SHIRTS
    if home:
        cls = COLOURS[home[1] & 63][1]
        near = [c for c in SHIRTS if COLOURS[c][1] == cls and c != home[1] & 63]
        far = [c for c in SHIRTS if COLOURS[c][1] not in (cls, COLOURS[home[2]][1])]
        shirts = near if near and rng.random() < 0.17 else far
    shirt = rng.choice(shirts)
    second = rng.choice([c for c in range(len(COLOURS)) if COLOURS[c][1] != COLOURS[shirt][1]])
    shorts = rng.choice([0, 2, shirt, second])
    socks = rng.choice([shorts, shirt, second])
    pattern = rng.choice([0, 0, 0, 1, 1, 2])
    return [shorts, pattern << 6 | shirt, second, socks]


def player(code, number, quality):
    name = rng.choice('ABCDEFGHJKLMNOPRSTV') + '. '
    name += ''.join(rng.choice(SYLLABLES) for i in range(rng.choice([2, 2, 3]))).capitalize()
    bits = 0
    shift = 0
    for width in STAT_BITS:
        top = (1 << width) - 1
        bits |= max(0, min(top, round(quality * top + rng.uniform(-0.3, 0.3) * top))) << shift
        shift += width
    variant = rng.randrange(8)
    bits |= variant >> 1 << 30
    return (bytes([len(name) + 1, code]) + name.encode('ascii') + struct.pack('<I', bits)
            + bytes([(variant & 1) << 7 | number]))


def team(name, rating):
    formation = rng.randrange(10)
    home = kit()
    data = name.encode('ascii').ljust(19, b'\0') + bytes(home + kit(home))
    data += bytes([formation << 4 | rng.choice([8, 9]), rng.randrange(5, 10) << 4 | rng.randrange(5, 9), rating])
    numbers = [1] + list(range(2, 12)) + sorted(rng.sample(range(12, 40), 9))
    quality = (rating - 50) / 45.0
    for i, code in enumerate(FORMATIONS[formation] + BENCH):
        data += player(code, numbers[i], quality - (0.1 if i > 10 else 0))
    return data


colours = b''.join(struct.pack('<I', c[1] << 24 | c[0]) for c in COLOURS)
leagues = []
used = set()
for count, base, starts, ends, forms in LEAGUES:
    teams = []
    while len(teams) < count:
        town = rng.choice(starts) + rng.choice(ends)
        name = rng.choice(forms).format(town)
        if town not in used and len(name) <= 18:
            used.add(town)
            teams.append(team(name, max(61, min(90, base + rng.randint(-12, 10)))))
    leagues.append(teams)

pos = 1 + 2 * len(leagues) + len(colours)
header = bytes([len(leagues)])
tables = b''
body = b''
team_start = pos + sum(1 + 2 * len(t) for t in leagues)
for teams in leagues:
    header += struct.pack('<H', pos + len(tables))
    tables += bytes([len(teams)])
    for t in teams:
        tables += struct.pack('<H', team_start + len(body))
        body += t
data = header + colours + tables + body
assert len(data) < 65536
with open(os.path.join(OUT, 'teamdata.bin'), 'wb') as f:
    f.write(data)

# mshirt.png, 24x24. Palette groups as createTintedImage tints them: 1-3 colour 0 (stripes),
# 4-6 colour 1 (sleeves), 7-9 colour 2, 10-12 colour 3 (body), 13-15 colour 4, each in three
# shades; 16-30 are the other groups (black in the menu); 0 is transparent, 31 the outline.
# Left half of each row; the right half mirrors it.
SHIRT = [
    '....oocccc..', '..oolllbbcc.', '.olllllbbbcc', 'ollllllbssbb', 'ollllllbssbb',
    'ollllllbssbb', 'ollllllbssbb', 'oLLLLLLbssbb', 'ooooooobssbb',
] + ['......obssbb'] * 12 + ['......oBSSBB', '......oooooo', '............']
INDEX = {'.': 0, 's': 1, 'S': 2, 'l': 4, 'L': 5, 'b': 10, 'B': 11, 'c': 12, 'o': 31}
rows = [[INDEX[ch] for ch in half + half[::-1]] for half in SHIRT]
palette = [0] + [0x808080] * 30 + [0x202020]
write_png(os.path.join(OUT, 'mshirt.png'), rows, palette, b'\0')
