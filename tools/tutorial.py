# Writes the tutorial script resource src/main/resources/tutorial, the nine lessons that
# GameCanvas.loadScript loads and readScript plays (gameMode 5). The lessons are invented, worked
# out from the opcodes readScript interprets and the menu-3 texts they show.
# Run: python3 tools/tutorial.py
#
# Layout (loadScript): nine u32 little-endian lengths, then scripts 0..8, read as signed bytes;
# loadScript reads at most 1121 bytes. updateTutorial shows lesson n's number and title (menu 3
# page 3, table 24 entry n) for 30 frames, then plays script n; its first wait for a key shows
# its text (page 2, table 21 entry n) and freezes play until any key; after lesson 8 it shows
# table 20 entry 0 for 30 frames and returns to the menus. Opcode 4 shows the text once, then
# returns until its key is down, as opcode 7 does.
# Pitch units are << 16: x 0..96 across, y 0..160 along; side 0 (the player's) attacks toward
# y 160, whose goal side 1's keeper (index 0) keeps. Headings: 0 toward y 160, 64 toward x 96.
import os

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'tutorial')

# Player fields (players[side][index][field]) and ball fields (ballPos[field]) the lessons set.
X, Y, FACING, ACTION, ACCEL, IDLE_PATIENCE, TOP_SPEED = 0, 1, 17, 25, 37, 41, 42
FLAGS, HEADING = 10, 19           # ballPos[10] (0: loose), ballPos[19] (the heading a dribbler pushes it along)
# Key bits of the key table (opcode 4 waits for exactly one of them, or ANY key).
LEFT, RIGHT, UP, DOWN, FIRE, ANY = 1, 2, 4, 8, 0x10, 0xFF
# The heading each arrow key means on screen (steerTowards, angleTableA << 5).
HEADING_OF = {LEFT: 160, RIGHT: 32, UP: 224, DOWN: 96}
# Opcode 7's keys: tap or hold fire, tap or hold B (left soft key, * or #), press B.
FIRE_TAP, FIRE_HOLD, B_TAP, B_HOLD, B_PRESS = 0, 1, 2, 3, 4


def value(v):
    # v as (c, s) with c << s == v and c a byte: whole or half units of a field, or a plain number.
    if v < 256:
        return v, 0
    s = 16
    while v % (1 << s):
        s -= 1
    assert v >> s < 256
    return v >> s, s


def reset():                     # opcode 0: zero every player and the ball (stats too)
    return [0]


def put(index, field, v):        # opcode 1: players[side][index][field] = c << s
    return [1, index, field] + list(value(v))


def at(index, x, y):             # a player's place, in units (halves allowed)
    return put(index, X, int(x * 65536)) + put(index, Y, int(y * 65536))


def runner(index, x, y):         # a player who will run: place, top speed, acceleration, patience
    return at(index, x, y) + put(index, TOP_SPEED, 200) + put(index, ACCEL, 32) + put(index, IDLE_PATIENCE, 255)


def ball(field, v):              # opcode 2: ballPos[field] = b << c, b a signed byte
    c = 0
    while not -128 <= v >> c < 128 or (v >> c << c) != v:
        c += 1
    return [2, field, v >> c & 255, c]


def side(s):                     # opcode 3: the side the next opcodes 1, 5, 6, 8, 10, 11 act on
    return [3, s]


def wait_key(key):               # opcode 4: shows the text once, waits for the key
    return [4, key]


def control(index):              # opcode 5: the player takes the ball and is controlled
    return [5, index]


def pass_to(index, long):        # opcode 6: the holder passes, short along the ground or long and high
    return [6, index, long]


def wait_power(kind):            # opcode 7: shows the text once, waits for a tap or hold of the kind
    return [7, kind]


def shoot():                     # opcode 8: the holder shoots at the goal
    return [8, 0, 0]


def play(on):                    # opcode 9: 1 play on, 0 freeze and show the text
    return [9, on]


def tackle(index):               # opcode 10: the player slides in for the ball (action 48)
    return [10, index]


def mark(index, long):           # opcode 11: the pass target (shortPassTarget, or longPassTarget if long)
    return [11, index, long]


def wait(frames):                # opcode 15: let play run for a << b frames
    return [15] + list(value(frames))


def end():                       # opcode 16: the lesson is over
    return [16]


def keeper():                    # side 1's keeper on his goal line, then back to side 0
    return side(1) + at(0, 48, 158) + side(0)


LESSONS = [
    # 0 Running: up, left, right and down, in the order of 2, 4, 6 and 8; each turns the dribble.
    reset() + side(0)
    + runner(9, 48, 80)                          # a forward on the centre spot
    + control(9)                                 # has the ball and is yours
    + sum((play(0)                               # freeze, show the text
           + wait_key(key)                       # wait for this arrow
           + ball(HEADING, HEADING_OF[key])      # dribble that way
           + play(1) + wait(32)                  # for 32 frames
           for key in (UP, LEFT, RIGHT, DOWN)), [])
    + end(),

    # 1 Passing: tap fire, a short pass along the ground.
    reset() + side(0)
    + at(8, 52, 92)                              # the passer
    + runner(10, 42, 104)                        # the receiver, who runs on with the ball
    + control(8)
    + ball(HEADING, 0)                           # the receiver goes toward the goal
    + mark(10, 0)                                # the short-pass target
    + play(0) + wait_power(FIRE_TAP)
    + play(1) + pass_to(10, 0)
    + wait(48) + end(),

    # 2 Shooting: hold B and let go, a hard shot.
    reset() + keeper()
    + at(9, 48, 126)                             # a forward 34 units out
    + control(9)
    + ball(HEADING, 0)
    + play(0) + wait_power(B_HOLD)
    + play(1) + shoot()                          # planKick: kick type 7, past the keeper
    + wait(48) + end(),

    # 3 Lob: tap B, a soft high shot (low power loops the ball; planKick: kick type 8).
    reset() + side(1)
    + at(0, 48, 148)                             # the keeper off his line
    + side(0)
    + at(9, 48, 122)
    + control(9)
    + ball(HEADING, 0)
    + play(0) + wait_power(B_TAP)
    + play(1) + shoot()
    + wait(48) + end(),

    # 4 Long ball: hold fire and let go, a long high pass.
    reset() + side(0)
    + at(3, 60, 56)                              # a defender
    + runner(10, 34, 100)                        # a forward 51 units away
    + control(3)
    + ball(HEADING, 0)
    + mark(10, 1)                                # the long-pass target
    + play(0) + wait_power(FIRE_HOLD)
    + play(1)
    + control(3)                                 # empties the power bar, so the receiver controls the ball
    + pass_to(10, 1)
    + wait(48) + end(),

    # 5 Tackling: without the ball, press B; the defender slides in.
    reset() + side(1)
    + runner(9, 48, 72) + put(9, FACING, 128)    # their forward, running at the goal behind you
    + control(9)
    + ball(HEADING, 128)
    + side(0)
    + runner(4, 49, 64)                          # your defender in his way
    + play(0) + wait_power(B_PRESS)
    + play(1) + tackle(4)
    + wait(24)
    + ball(HEADING, 0)                           # with the ball won, he turns upfield
    + wait(48) + end(),

    # 6 Switching: without the ball, press fire to take the player nearest to it.
    reset() + side(0)
    + at(4, 42, 88)                              # your player, far from the ball
    + runner(8, 56, 78)                          # a team-mate near it
    + control(4)
    + put(4, ACTION, 0)                          # stands (action 0) ...
    + ball(FLAGS, 0) + ball(X, 54 << 16) + ball(Y, 76 << 16)   # ... and the ball lies loose
    + play(0) + wait_key(FIRE)
    + control(8)                                 # the team-mate takes it
    + ball(HEADING, 0)
    + play(1) + wait(48) + end(),

    # 7 Free kicks: aim with the arrow keys, then hold B and let go.
    reset() + side(1)
    + at(0, 48, 158)
    + at(4, 44, 137) + at(5, 46, 137) + at(6, 48, 137)   # the wall
    + side(0)
    + at(7, 52, 118)                             # the taker, 42 units out
    + control(7)
    + ball(HEADING, 0)
    + play(0) + wait_key(ANY)                    # aim
    + wait_power(B_HOLD)                         # power
    + play(1) + shoot()
    + wait(48) + end(),

    # 8 Penalties: pick a corner with the arrow keys, then hold B and let go. Then the menus.
    reset() + keeper()
    + at(9, 48, 142)                             # the taker behind the spot (48, 143)
    + control(9)
    + ball(HEADING, 0)
    + play(0) + wait_key(ANY)
    + wait_power(B_HOLD)
    + play(1) + shoot()
    + wait(48) + end(),
]

data = b''.join(len(s).to_bytes(4, 'little') for s in LESSONS) + bytes(sum(LESSONS, []))
assert len(data) <= 1121, len(data)
with open(OUT, 'wb') as f:
    f.write(data)
