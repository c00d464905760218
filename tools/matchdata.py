# Writes the match's logic data into src/main/resources, in the layouts GameCanvas.loadGameData
# and loadFormations read: /statetable, /anims.bin, /goalies.bin, /shots.bin, /seq.bin and
# /allformationsexport.bin. The values are invented, worked out from how applyAction, setAnim,
# updatePlayerAction, resolveSave, advanceAnimation, computeFrame and planKick use them.
# Run: python3 tools/matchdata.py
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def ints(values):
    return b''.join(struct.pack('<i', v) for v in values)


# Animations, anims.bin: 48 rows of 8 ints {base frame, frames per facing, release tick, length,
# ticks per frame, frame rule, facings code, next animation}. A row below gives all but the base:
#   facings code: 255 eight facings, 34 two (toward y 160 / toward y 0), 0 one.
#   frame rule: -1 loop, -2 play once and hold the last frame, -8 keeper dive frame chosen by the
#     hands' curve, 0..2 a row of SEQ below.
#   length: ticks until the next animation starts; 0 means after the last frame.
#   release: the countdown value at which a kick lets the ball go (cases 23, 30, 37, 38), or the
#     ticks at the end during which the tackle/get-up stands still (case 47), see the comments.
# Rows 9/11, 10/12, 16/18, 17/19, 37/39, 38/40, 41/43, 42/44 swap when the pitch is drawn
# mirrored (animIndexTable), so each pair differs only in its frames.
ANIMS = [
    (1, 255, -1, 4, 0, 0, 0),    # 0 stand
    (2, 255, -2, 1, 0, 8, 1),    # 1 knee slide; case 87 shows it for the last 8 ticks (release)
    (2, 255, -2, 3, 8, 0, 0),    # 2 control a high ball (chest); 8 ticks is action 75's countdown
    (2, 255, -2, 3, 8, 0, 0),    # 3 control a low ball
    (1, 0, -1, 4, 0, 0, 4),      # 4 spare, not started by the code
    (3, 255, -2, 3, 0, 0, 24),   # 5 fall, then lie down
    (1, 34, -1, 4, 0, 0, 6),     # 6 keeper lies on the ball (a pinned ball sits at the keeper)
    (2, 255, -2, 3, 16, 0, 8),   # 7 keeper smothers at the feet
    (1, 255, -1, 4, 0, 1, 8),    # 8 keeper stance; release 1, see 28
    (3, 34, -8, 4, 30, 0, 24),   # 9 keeper high dive
    (2, 34, -2, 4, 0, 0, 6),     # 10 keeper high dive, ball caught
    (3, 34, -8, 4, 30, 0, 24),   # 11 keeper high dive, other side (pair of 9)
    (2, 34, -2, 4, 0, 0, 6),     # 12 keeper high dive caught, other side (pair of 10)
    (4, 255, 0, 2, 12, 5, 8),    # 13 keeper kicks the ball out of the hands; releases at 5
    (3, 255, -2, 3, 10, 10, 0),  # 14 get up; stands still while action 47's countdown is below 10
    (2, 34, -2, 3, 12, 4, 8),    # 15 keeper gathers a low ball (55 starts at 12 - 4 = 8 steps)
    (3, 34, -8, 4, 30, 0, 24),   # 16 keeper low dive
    (2, 34, -2, 4, 0, 0, 6),     # 17 keeper low dive, ball caught
    (3, 34, -8, 4, 30, 0, 24),   # 18 keeper low dive, other side (pair of 16)
    (2, 34, -2, 4, 0, 0, 6),     # 19 keeper low dive caught, other side (pair of 17)
    (3, 255, 1, 2, 12, 5, 8),    # 20 keeper throws overarm; releases at 5
    (3, 255, 1, 2, 12, 5, 8),    # 21 keeper rolls the ball; releases at 5
    (2, 255, 2, 2, 10, 0, 0),    # 22 header
    (3, 255, 1, 2, 8, 4, 28),    # 23 throw-in; releases at 4
    (1, 255, -1, 4, 0, 0, 24),   # 24 lying down
    (2, 255, -2, 4, 20, 8, 14),  # 25 slide tackle; still for the last 8 ticks
    # 26/27: over within 9 ticks, before a corner's countdown (case 18 holds it at 10) ends in play.
    # 26, 27 and 30 go on in themselves: cases 37 and 38 still compare the countdown with this
    # row's release when it reaches 0 together with the length, and a next row releasing at 0
    # would kick the ball a second time.
    (4, 255, 0, 2, 8, 3, 26),    # 26 pass along the ground; releases at 3
    (4, 255, 0, 2, 8, 3, 27),    # 27 lofted pass; releases at 3
    # 28: release 1 (not 0): after case 23 moves on to action 3 its countdown is 0, which must
    # stay below this row's release so the thrown ball is neither thrown again nor held.
    (4, 255, -1, 2, 0, 1, 28),   # 28 run
    (1, 255, -1, 4, 0, 0, 29),   # 29 keeper waits behind the ball at a goal kick
    (4, 255, 0, 2, 12, 5, 30),   # 30 shot; releases at 5
    (1, 255, -1, 4, 0, 0, 31),   # 31 ready stance
    (3, 255, -2, 3, 9, 0, 28),   # 32 drag-back
    (3, 34, -8, 4, 30, 0, 8),    # 33 keeper jumps up
    (1, 34, -1, 4, 0, 0, 34),    # 34 keeper holds a ball caught in the jump
    (3, 255, -2, 3, 0, 0, 24),   # 35 overhead kick, then lie down
    (1, 255, -1, 4, 0, 0, 36),   # 36 throw-in: ball held above the head
    (3, 34, -8, 4, 30, 0, 24),   # 37 keeper parries
    (3, 34, -8, 4, 30, 0, 24),   # 38 keeper dives and is beaten
    (3, 34, -8, 4, 30, 0, 24),   # 39 keeper parries, other side (pair of 37)
    (3, 34, -8, 4, 30, 0, 24),   # 40 keeper beaten, other side (pair of 38)
    (1, 0, -1, 1, 0, 0, 0),      # 41 spare (pair of 43)
    (1, 0, -1, 1, 0, 0, 0),      # 42 spare (pair of 44)
    (1, 0, -1, 1, 0, 0, 0),      # 43 spare
    (1, 0, -1, 1, 0, 0, 0),      # 44 spare
    (2, 34, -2, 4, 0, 0, 8),     # 45 keeper tips the ball over the bar
    (4, 255, -1, 3, 0, 0, 46),   # 46 keeper walks with the ball (holds while still)
    (2, 34, -2, 3, 16, 0, 8),    # 47 keeper catches at the chest
]
FACINGS = {255: 8, 34: 2, 0: 1}
# Frames are laid out row after row, 28 and 0 first: drawScene takes the shadow of these two
# from record frame - animTable[28][0], which must stay within records 0..63.
ORDER = [28, 0] + [a for a in range(48) if a not in (28, 0)]
base = {}
frames = 0
for a in ORDER:
    base[a] = frames
    frames += ANIMS[a][0] * FACINGS[ANIMS[a][1]]
anims = b''
for a, (per, facings, rule, tick, length, release, after) in enumerate(ANIMS):
    anims += ints([base[a], per, release, length, tick, rule, facings, after])

# seq.bin: three rows of six frame offsets, indexed by tick / ticks per frame.
SEQ = [
    [0, 1, 2, 3, 3, 3],  # 0 kick: wind up, strike at offset 3
    [0, 1, 2, 2, 2, 2],  # 1 throw: arms back, let go at offset 2
    [0, 1, 1, 0, 0, 0],  # 2 header
]

# Actions, statetable: 89 rows of 4 signed bytes {animation, flags, countdown r[27], follow-on
# r[26]}; -1 leaves the field as it is. 12, 17, 20 and 76 read no countdown; theirs is 1 so that
# selectClosestPlayer, which the set-piece phases run, passes over these players. Flags as
# applyAction applies them:
STOP, SLOW, GO, HOME, SET_HOME, TAKER, ANIM_TIME = 1, 2, 4, 8, 0x10, 0x20, 0x40
# STOP clears velocity; SLOW sets speed r[6] to 32; GO sets the destination to applyAction's point,
# else HOME sets it to the home point r[18],r[19]; SET_HOME stores the point as home; TAKER makes the
# player setPieceTaker (the set-piece taker); ANIM_TIME sets the countdown to the animation's length.
UNUSED = (-1, 0, -1, -1)
KEEPER_DIVE = (-1, STOP, 24, -1)  # animation, curve and next action come from GOALIES
KEEPER_CATCH = (-1, 0, 12, -1)   # ends in 29 when the countdown reaches 0 on the ground
ACTIONS = [
    (0, STOP, 0, -1),              # 0 stand facing the ball; a keeper goes to 26
    (28, SLOW | HOME, 0, 0),       # 1 walk home
    UNUSED,                        # 2 (no case, no caller)
    (28, HOME, 0, 0),              # 3 walk home, not held on the pitch: the thrower after a throw-in
    (28, HOME, 0, 0),              # 4 walk home (no caller)
    (28, GO, 0, 0),                # 5 walk to the kick-off spot, kicker
    (28, GO, 0, 0),                # 6 walk to the kick-off spot, partner
    (28, HOME, 0, 0),              # 7 walk home (no caller)
    UNUSED,                        # 8 (no case, no caller)
    (28, 0, 0, -1),                # 9 dribble
    (31, STOP, -1, -1),            # 10 wait for a pass (applyAction sets the countdown)
    (28, GO | TAKER, 0, 12),       # 11 set-piece taker walks to the ball, then waits (12)
    (31, STOP, 1, -1),             # 12 taker waits for the key or the CPU
    (28, 0, 0, -1),                # 13 human player without the ball
    (5, STOP, 12, 47),             # 14 lost the ball in a tackle: down, then get up
    (28, GO, 0, -1),               # 15 keeper runs up to a goal kick
    (31, STOP, 0, -1),             # 16 wait until a pass is played (no caller)
    (28, GO, 1, 0),                # 17 short-pass target walks upfield at a keeper restart
    (28, GO, 0, -1),               # 18 corner taker runs up to the ball
    UNUSED,                        # 19 (no case, no caller)
    (28, GO, 1, 21),               # 20 walk to a place in the wall
    (31, STOP, 10, -1),            # 21 stand in the wall; 10 ticks after the kick, stand (0)
    (28, GO, 0, -1),               # 22 free-kick taker runs up to the ball
    (23, STOP | ANIM_TIME, -1, 3),  # 23 throw the ball in, then walk back on (3)
    (0, STOP, 0, -1),              # 24 face the ball (no caller)
    (0, STOP, 0, -1),              # 25 face the ball (no caller)
    (8, STOP, 0, -1),              # 26 keeper guards the goal
    (28, 0, 0, -1),                # 27 keeper rushes out
    (7, STOP, 12, 26),             # 28 keeper smothers the ball at the feet
    (46, STOP, 20, -1),            # 29 keeper holds the ball 20 ticks, then walks to the box edge
    (-1, STOP | ANIM_TIME, -1, 26),  # 30 keeper kicks or throws (applyAction picks 13, 20 or 21)
    (8, STOP, 0, -1),              # 31 keeper waits for the shot (the planner sets the follow-on)
    (32, ANIM_TIME, -1, -1),       # 32 drag-back, then dribble (9)
    UNUSED,                        # 33 (no case, no caller)
    (28, 0, 0, 0),                 # 34 run for a loose ball
    UNUSED,                        # 35 (no case, no caller; animation 35 comes with action 82)
    (28, 0, 0, -1),                # 36 get free for a throw-in
    (-1, ANIM_TIME, -1, 0),        # 37 pass (startPass sets animation 26 or 27), then stand
    (-1, ANIM_TIME, -1, 0),        # 38 shoot (takeShot sets animation 30), then stand
    KEEPER_DIVE,                   # 39 keeper dives high toward x 0
    KEEPER_CATCH,                  # 40 ... and catches it
    KEEPER_DIVE,                   # 41 keeper dives high toward x 96
    KEEPER_CATCH,                  # 42 ... and catches it
    KEEPER_DIVE,                   # 43 keeper dives low toward x 0
    KEEPER_CATCH,                  # 44 ... and catches it
    KEEPER_DIVE,                   # 45 keeper dives low toward x 96
    KEEPER_CATCH,                  # 46 ... and catches it
    (14, STOP, 10, 0),             # 47 get up, then stand
    (25, ANIM_TIME, -1, 47),       # 48 slide tackle, then get up
    KEEPER_DIVE,                   # 49 keeper jumps to tip the ball over the bar
    KEEPER_DIVE,                   # 50 keeper parries toward x 0
    KEEPER_DIVE,                   # 51 keeper parries toward x 96
    KEEPER_DIVE,                   # 52 keeper jumps for a ball over him
    (-1, 0, 0, -1),                # 53 ... and catches it: 29 on landing
    (-1, STOP, 16, -1),            # 54 keeper catches at the chest
    (-1, STOP, 16, -1),            # 55 keeper gathers a low ball
    KEEPER_DIVE,                   # 56 keeper dives at a ball going wide, toward x 0
    KEEPER_DIVE,                   # 57 ... toward x 96
    KEEPER_DIVE,                   # 58 keeper dives and is beaten, toward x 0
    KEEPER_DIVE,                   # 59 ... toward x 96
    UNUSED,                        # 60 (no case, no caller)
    (8, STOP, 16, 26),             # 61 keeper stays set 16 ticks, then guards
    (28, 0, 0, -1),                # 62 mark the ball holder
    (28, 0, 20, -1),               # 63 shadow the ball holder
    UNUSED,                        # 64 (no case, no caller)
    UNUSED,                        # 65 (no case, no caller)
    UNUSED,                        # 66 (no case, no caller)
    UNUSED,                        # 67 (no case, no caller)
    (28, GO, 0, -1),               # 68 penalty taker runs up to the ball
    (22, STOP, -1, -1),            # 69 header pass to the nearest team-mate
    (22, STOP, -1, -1),            # 70 header or volley at goal
    (22, STOP, -1, -1),            # 71 headed clearance
    (-1, 0, 10, 0),                # 72 after a header: 10 ticks, then stand
    (28, GO, 10, 0),               # 73 take a place in the box at a corner; stand 10 ticks into play
    (28, GO, 10, 0),               # 74 as 73 (no caller)
    (-1, STOP | ANIM_TIME, -1, -1),  # 75 control a high ball (applyAction picks 2 or 3), then dribble
    (28, GO, 1, 0),                # 76 walk home at a restart
    (5, STOP, 30, 47),             # 77 fouled: down 30 ticks, then get up
    (28, HOME, 0, 0),              # 78 walk home (no caller)
    UNUSED,                        # 79 (no case, no caller)
    (28, GO, 0, 0),                # 80 sent off: walk to the touch line
    (0, STOP, 0, 0),               # 81 booked: stand until the card is shown
    (-1, STOP, -1, -1),            # 82 overhead kick (animation 35 set before), then 83
    (-1, 0, 12, 0),                # 83 after the overhead kick: 12 ticks, then stand
    (28, GO, 0, 85),               # 84 keeper runs to cut out the ball, then lunges (85)
    (7, 0, 12, 26),                # 85 keeper lunges at the ball
    (24, STOP, -1, -1),            # 86 injured: applyAction sets 200 ticks and then 47
    (-1, 0, -1, -1),               # 87 celebrate: applyAction sets run, 15 ticks, then 0
    UNUSED,                        # 88 (no case, no caller)
]

# Keeper actions 39..59, goalies.bin: 7 ints {animation when r[20] is 0, animation otherwise,
# hand curve (1 arched, 2 flat, 3 short, -1 none), body x offset from the hands (times the side),
# body height below the hands, next action, flags}. Flags as updatePlayerAction reads them:
FACE_SHOT, BALL_IN_HANDS, FACE_OUT, NO_CATCH, REPLAY, DRILL_HOLD, HOLD_BALL, MIRROR = (
    2, 4, 8, 16, 32, 64, 128, 256)
# FACE_SHOT faces where the shot came from; BALL_IN_HANDS moves the ball with the hands; FACE_OUT
# faces out of the goal; NO_CATCH ignores touches; DRILL_HOLD waits for the next try in the
# free-kick drill; HOLD_BALL pins the ball to the keeper (with BALL_IN_HANDS: 29 on landing);
# MIRROR turns the x offset and the pinned ball to the other side; REPLAY shows a match's save
# again when the action's countdown ends (53 has none: it ends on landing, not replayed).
CATCH = FACE_SHOT | BALL_IN_HANDS | HOLD_BALL | DRILL_HOLD | REPLAY
DIVE = FACE_SHOT | DRILL_HOLD
STRAIGHT = FACE_OUT | DRILL_HOLD
MISS = FACE_SHOT | NO_CATCH | DRILL_HOLD
GOALIES = [
    (9, 11, 1, 65536, 131072, 26, DIVE),             # 39 high dive toward x 0
    (10, 12, -1, 65536, 131072, 29, CATCH),          # 40 caught
    (11, 9, 1, 65536, 131072, 26, DIVE | MIRROR),    # 41 high dive toward x 96
    (12, 10, -1, 65536, 131072, 29, CATCH | MIRROR),  # 42 caught
    (16, 18, 2, 65536, 0, 26, DIVE),                 # 43 low dive toward x 0
    (17, 19, -1, 65536, 0, 29, CATCH),               # 44 caught
    (18, 16, 2, 65536, 0, 26, DIVE | MIRROR),        # 45 low dive toward x 96
    (19, 17, -1, 65536, 0, 29, CATCH | MIRROR),      # 46 caught
    (-1, -1, -1, 0, 0, -1, 0),                       # 47 get up: not a keeper row, no curve
    (-1, -1, -1, 0, 0, -1, 0),                       # 48 slide tackle: never read
    (33, 33, 1, 0, 307200, 26, STRAIGHT | REPLAY),   # 49 jump to tip over (then animation 45)
    (37, 39, 2, 65536, 0, 26, DIVE | REPLAY),        # 50 parry toward x 0
    (39, 37, 2, 65536, 0, 26, DIVE | REPLAY | MIRROR),  # 51 parry toward x 96
    (33, 33, 2, 0, 307200, 26, STRAIGHT),            # 52 jump for a ball over the keeper
    (34, 34, -1, 0, 307200, 29,
     FACE_OUT | BALL_IN_HANDS | HOLD_BALL | DRILL_HOLD | REPLAY),  # 53 caught in the jump
    (47, 47, 2, 0, 204800, 26, STRAIGHT),            # 54 catch at the chest
    (15, 15, 2, 0, 0, 26, STRAIGHT),                 # 55 gather a low ball
    (38, 40, 3, 65536, 0, 26, MISS),                 # 56 dive at a ball going wide, toward x 0
    (40, 38, 3, 65536, 0, 26, MISS | MIRROR),        # 57 ... toward x 96
    (38, 40, 3, 65536, 0, 26, MISS),                 # 58 beaten, toward x 0
    (40, 38, 3, 65536, 0, 26, MISS | MIRROR),        # 59 ... toward x 96
]

# Kick types 0..12 of planKick/chooseKickType, shots.bin: {flags, keeper action when the keeper
# leaves more room on his x-0 side, keeper action otherwise}, then 12 spare bytes. Flags:
CENTRE, BESIDE, POWER_ANY, POWER_LOW, POWER_HIGH, POWER_BY_AGGRESSION, AT_KEEPER, POWER_BAR, FAR = (
    1, 2, 4, 8, 16, 32, 64, 128, 256)
# CENTRE aims at x 48; BESIDE 3..8 units beside the keeper; AT_KEEPER at the keeper's y; the
# POWER flags set the end height; FAR aims as far from the keeper as BESIDE allows (not used).
SHOTS = [
    (AT_KEEPER | POWER_LOW, 55, 55),     # 0 (not chosen) low at the keeper: gathered
    (AT_KEEPER | POWER_LOW, 55, 55),     # 1 soft shot at the keeper: gathered
    (BESIDE | POWER_HIGH, 39, 41),       # 2 high beside the keeper: dive and catch
    (BESIDE | POWER_LOW, 43, 45),        # 3 low beside the keeper: low dive and catch
    (AT_KEEPER | POWER_BY_AGGRESSION, 54, 54),  # 4 at the keeper: caught at the chest
    (CENTRE | POWER_BAR, 49, 49),        # 5 (not chosen) under the bar: tipped over
    (BESIDE | POWER_ANY, 50, 51),        # 6 beside the keeper: parried wide
    (BESIDE | POWER_HIGH, 58, 59),       # 7 into the corner: the keeper is beaten
    (CENTRE | POWER_BAR, 49, 49),        # 8 under the bar: tipped over
    (AT_KEEPER | POWER_HIGH, 52, 52),    # 9 (not chosen) over the keeper: caught in a jump
    (POWER_HIGH, 61, 61),                # 10 wide of the near post: the keeper watches
    (POWER_HIGH, 56, 57),                # 11 wide of the near post: a dive in vain (planKick sets 56/57)
    (POWER_LOW, 61, 61),                 # 12 long-range miss: the keeper watches
]

# formationDepths[10][3][3], read by copyBaseZones(team, 0): entry 0 with the ball, entry 1 without it;
# rows the defence, midfield and attack lines, columns the third of the pitch the ball is in (own,
# middle, far), each value the line's distance in units from the side's own goal line.
# goalieTable[5][6]: read by nothing, zeros.
# The lines reach far enough up that a throw-in anywhere along a touch line has a teammate within
# chooseTargets' 55 units, even with the forwards sent off.
ZONES = bytes([20, 40, 65, 45, 70, 110, 70, 95, 125,
               15, 30, 55, 30, 55, 110, 50, 80, 125]) + bytes(72 + 30)

assert len(ANIMS) == 48 and len(ACTIONS) == 89 and len(GOALIES) == 21 and len(SHOTS) == 13
FILES = {
    'statetable': b''.join(struct.pack('4b', *row) for row in ACTIONS),
    'anims.bin': anims,
    'goalies.bin': b''.join(ints(row) for row in GOALIES),
    'shots.bin': b''.join(ints(row) for row in SHOTS) + bytes(12),
    'seq.bin': b''.join(ints(row) for row in SEQ),
    'allformationsexport.bin': ZONES,
}
SIZES = {'statetable': 356, 'anims.bin': 1536, 'goalies.bin': 588, 'shots.bin': 168, 'seq.bin': 72,
         'allformationsexport.bin': 120}
for name, data in FILES.items():
    assert len(data) == SIZES[name], name
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)
