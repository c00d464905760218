import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

/**
 * Positions are 16.16 fixed point (65536 per whole unit), and angles run 0..255 per turn.
 */
final class GameCanvas extends FullCanvas implements Runnable {
    private static int targetX, targetY, power, bodyHeight, cameraY2, aggression;

    private static int[] moveTable;
    private static int[][][] players;
    private static int[] anchorX;
    private static int[] anchorY;
    private static int[] ballPos;
    private static int[] activeAnims;
    private static int[] curveData;
    private static int[] focusA, altTarget;
    private static int[] ballGoal;
    private static int bonusCountB, ballAnim;
    private static int ballX, ballY;
    private static int cooldown2, lastAngle;

    private static boolean fireAPressed, busy, finished, aiFlag, alarm;

    private static int activeSide;
    private static boolean isReplay;
    public static int gameMode;

    public static int[][] teamState;

    private static byte[] animIndexTable = {0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 12, 9, 10, 0, 0, 0, 18, 19, 16, 17, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 39, 40, 37, 38, 43, 44, 41, 42};

    private static int formationType = 1, eventFlags = 0;
    public static int clockTicks = 0, detailLevel = 0;

    private static byte[] resourceBytes;
    private static Image cachedImage;
    private static byte[] extraBytes;

    // Picks the player of the controlled team that should take over, preferring ones facing the ball.
    private static final void selectClosestPlayer() {
        // Returning here leaves alarm set; it is cleared only after a full scan.
        if (!isSafeToSpawn()) {
            return;
        }
        int[] nearest = new int[]{1000, -1};
        int[] best2 = new int[]{1000, -1};
        int[] best3 = new int[]{1000, -1};
        int[] best4 = new int[]{1000, -1};
        int[] ballState = ballPos;
        int ballAngle = MathUtil.angle(ballState[3], ballState[4]);
        int team = 0;
        if (teamState[0][0] == 0) {
            team = 1;
        }
        // Slot 0 is never a candidate, which is why the picks below test for an index above 0.
        for (int i = 1, len = 11; i < len; i++) {
            int[] p = players[team][i];
            // The players skipped are those with p[27] above zero unless p[25] is 74, those with
            // p[25] of 37 or 38, and, while alarm is set, the current selection. && binds before
            // ||, so the 74 exception applies only to the p[27] test.
            if (p[27] > 0 && p[25] != 74 || p[25] == 38 || p[25] == 37 || alarm && activeAnims != null && i == activeAnims[13]) {
                continue;
            }
            int dist, ang;
            // When bit 32 of ballState[10] is clear, the stored distance and facing are used, with
            // the facing turned half a circle (+128, wrapped by & 0xFF). Otherwise both are
            // measured to anchor point 3, whose whole-unit coordinates are shifted into 16.16
            // before the subtraction.
            if ((ballState[10] & 32) == 0) {
                dist = p[30];
                ang = p[29] + 128;
                ang = ang & 0xFF;
            } else {
                int dx = (anchorX[3] << 16) - p[0] >> 16;
                int dy = (anchorY[3] << 16) - p[1] >> 16;
                dist = MathUtil.sqrt(dx * dx + dy * dy);
                ang = MathUtil.angle(dx, dy);
            }
            int diff;
            if ((diff = ang - ballAngle) < 0) {
                diff = -diff;
            }
            if (diff > 128) {
                diff = 256 - diff;
            }
            // A player who wins this tier is not considered for the two curve tiers. Every player
            // still feeds the plain nearest-distance tier below.
            if (dist < nearest[0] && dist < 25 && diff < 64) {
                nearest[0] = dist;
                nearest[1] = i;
            } else if (curveData != null) {
                int ang2 = p[29] & 0xFF;
                // A curveData[20] of 128 favours players facing within a quarter turn of angle 0,
                // and 0 favours the opposite half. Matching players count up to distance 50, the
                // others only up to 30.
                if (curveData[20] == 128 && (ang2 > 192 || ang2 < 64) || curveData[20] == 0 && ang2 <= 192 && ang2 >= 64) {
                    if (dist < 50 && dist < best2[0]) {
                        best2[0] = dist;
                        best2[1] = i;
                    }
                } else if (dist < 30 && dist < best3[0]) {
                    best3[0] = dist;
                    best3[1] = i;
                }
            }
            if (dist < best4[0]) {
                best4[0] = dist;
                best4[1] = i;
            }
        }
        // The tiers are tried in order. If none found a player, or this team's state[0] is not 1,
        // the current selection stays unchanged.
        if (teamState[team][0] == 1) {
            if (nearest[1] > 0) {
                activeAnims = players[team][nearest[1]];
            } else if (best2[1] > 0) {
                activeAnims = players[team][best2[1]];
            } else if (best3[1] > 0) {
                activeAnims = players[team][best3[1]];
            } else if (best4[1] > 0) {
                activeAnims = players[team][best4[1]];
            }
        }
        alarm = false;
    }

    // Absolute difference of two angles on the 0..255 circle.
    private static final int angleDiff(int a, int b) {
        // For 10 and 250 the raw difference is 240, folded to 255 - 240 = 15.
        int d;
        if ((d = a - b) < 0) {
            d = -d;
        }
        if (d > 128) {
            d = 255 - d;
        }
        return d;
    }

    // Chooses the teammates to pass to, in short range and along the attack direction.
    private static final void chooseTargets(int[] p) {
        // While the cooldown runs and the ball direction has turned less than 32 steps since the
        // last pick, the previous targets are kept so the choice does not flicker.
        if (cooldown2 > 0 && angleDiff(lastAngle, ballPos[19]) < 32) {
            return;
        }
        int[] prevFocus = focusA, prevAlt = altTarget;
        int bestA = 0, bestB = 0, minA = 1073741824;
        int ii, jj;
        int[] tmp;
        int dblA, dblB;
        if ((eventFlags & 256) != 0) {
            dblA = 55;
            dblB = 65;
        } else {
            dblA = 45;
            dblB = 90;
        }
        // While finished is set, focusA is neither cleared nor re-picked, so it stays as it was.
        // isReplay does the same for altTarget.
        if (!finished) {
            focusA = null;
        }
        if (!isReplay) {
            altTarget = null;
        }
        for (int i = 1, len = 11; i < len; i++) {
            tmp = players[activeSide][i];
            if (p[13] != i && tmp[51] < 2 && (tmp[10] & 16777216) == 0) {
                int ballD = ballPos[19];
                // With aiFlag set on these ball animations, the direction toward (48, 15) or (48,
                // 145) in whole units replaces the ball's own direction. teamState[side][6] picks
                // which of the two points is used.
                if (aiFlag && (ballAnim == 0 || ballAnim == 1)) {
                    int dx = 3145728 - p[0];
                    int dy;
                    if (activeSide == 0 && teamState[0][6] == 1 || activeSide == 1 && teamState[1][6] == 1) {
                        dy = 983040 - p[1];
                    } else {
                        dy = 9502720 - p[1];
                    }
                    ballD = MathUtil.angle(dx, dy);
                }
                int diff = angleDiff(tmp[29] + 128 & 255, ballD);
                ii = tmp[30];
                if (ii < dblA) {
                    if (!finished) {
                        // The lower score wins. Each unit of distance costs 640 and each angle
                        // step costs 426, so distance 20 at angle 30 scores 12800 + 12780 = 25580.
                        // Only teammates closer than dblA and within 64 steps (a quarter turn) of
                        // the ball direction compete.
                        jj = 640 * ii + 426 * diff;
                        if (diff < 64 && jj < minA) {
                            minA = jj;
                            focusA = tmp;
                        }
                    }
                    // Players inside dblA can only become focusA, never altTarget.
                    continue;
                }
                // altTarget is the last qualifying player in slot order, not the closest. It needs
                // the teammate almost on the ball line, under 10 steps off.
                if (!isReplay && diff < 10 && ii < dblB) {
                    altTarget = tmp;
                }
            }
        }
        // A change of either target restarts the cooldown and records the direction it was chosen
        // for.
        if (prevFocus != focusA || prevAlt != altTarget) {
            cooldown2 = 5;
            lastAngle = ballPos[19];
        }
    }

    private static final void scanOpponents(int[] p) {
        int bestA = 0, bestB = 0, bestC = 0, bestD = 0, bestE = 0, bestF = 0, nearG = 0;
        for (int side = activeSide ^ 1, i = 1, len = 11; i < len; i++) {
            int[] tmp = players[side][i];
            if (tmp[51] == 2 || (tmp[10] & 16777216) != 0) {
                continue;
            }
            int offensePressure = 0;
            if (aiFlag && (ballAnim == 0 || ballAnim == 1)) {
                int dx = 3145728 - p[0];
                int dy;
                if (activeSide == 0 && teamState[0][6] == 1 || activeSide == 1 && teamState[1][6] == 1) {
                    dy = 983040 - p[1];
                } else {
                    dy = 9502720 - p[1];
                }
                MathUtil.angle(dx, dy);
            }
            int ballDist = 0;
        }
    }

    /**
     * A team whose state[0] is 0 kicks on fire or busy. Any other team also needs one of the bits
     * of 532736 set in eventFlags.
     */
    private static final boolean isKickReady() {
        if (teamState[activeSide][0] == 0) {
            if (fireAPressed || busy) {
                return true;
            }
        } else {
            if ((eventFlags & 532736) == 0) {
                return false;
            }
            if (fireAPressed || busy) {
                return true;
            }
        }
        return false;
    }

    // Decides how the goalkeeper reacts to a shot heading for the goal line.
    private static final int chooseStrategy(int[] p, int side, int diffY, int power) {
        // Segments 0 and 1 run from the ball to the goal point, and 2 and 3 along the end line,
        // all in whole units.
        int[][] segments = new int[4][2];
        int[] hit = {0, 0};
        int spareX = 0;
        int spareY = 0;
        int goalX = ballGoal[0];
        int goalHeight = ballGoal[2] >> 8;
        int[] keeper = players[side ^ 1][0];
        segments[0][0] = ballPos[0] >> 16;
        segments[0][1] = ballPos[1] >> 16;
        segments[1][0] = goalX >> 16;
        segments[1][1] = ballGoal[1] >> 16;
        segments[2][0] = 0;
        segments[2][1] = teamState[side][6] == 0 ? 160 : 0;
        segments[3][0] = 96;
        segments[3][1] = segments[2][1];
        MathUtil.intersect(segments, hit);
        int onTarget;
        // The ball-to-goal line is intersected with the end line at y 160 or 0, running from x 0
        // to 96. Because hit is in whole units, any crossing from x 42 to 54 counts as on target.
        if (hit[0] << 16 > 2719744 && hit[0] << 16 < 3571712) {
            onTarget = 1;
        } else {
            onTarget = 0;
        }
        int gap;
        if ((gap = goalX - keeper[0]) < 0) {
            gap = -gap;
        }
        int spare = 0;
        if (onTarget != 0) {
            // When the keeper is within 3 units of the goal x, the shot height and bonusCountB
            // pick the reaction. Otherwise the pick is random, and 7 comes up twice as often as 1
            // or 3.
            if (gap < 196608) {
                if (goalHeight << 8 < 409600 && bonusCountB <= 50) {
                    if (goalHeight << 8 < 313344 && bonusCountB <= 25) {
                        return 6;
                    }
                    if (goalHeight << 8 >= 409600) {
                        return 10;
                    }
                    return 4;
                }
                if (bonusCountB > 50) {
                    return 2;
                }
                return 5;
            }
            // & 0xff keeps the value non-negative, so the remainder always matches a case.
            switch ((MathUtil.random() & 0xff) % 4) {
                case 0:
                    return 7;
                case 1:
                    return 1;
                case 2:
                    return 3;
                case 3:
                    return 7;
                default:
                    return 1;
            }
        }
        return 10;
    }

    // Picks the goalkeeper's move for a given shot, partly at random.
    private static final int chooseKickType(int[] p, int side, int diffY, int power) {
        int[] keeper = players[side ^ 1][0];
        int keeperAngle = MathUtil.angle(p[0] - keeper[0] >> 16, p[1] - keeper[1] >> 16);
        int spare = 0;
        int postOffset;
        // This is the offset from post x 42.5 for a shooter left of it, or from 53.5 otherwise.
        if (p[0] < 2785280) {
            postOffset = p[0] - 2785280;
        } else {
            postOffset = p[0] - 3506176;
        }
        int keeperDepth;
        // p[20] selects the end: 0 measures from the line at y 160, and any other value measures
        // from y 0. keeperDepth is the keeper's whole-unit distance from that line.
        if (p[20] == 0) {
            int shotAngle = MathUtil.angle(postOffset >> 16, p[1] - 10485760 >> 16);
            keeperDepth = 10485760 - keeper[1] >> 16;
            // Shots in the angle bands 64..96 or 160..192 end here with an even random pick
            // between two moves. bonusCountB above 50 decides which pair is used.
            if (shotAngle > 160 && shotAngle < 192 || shotAngle > 64 && shotAngle < 96) {
                if (bonusCountB > 50) {
                    switch ((MathUtil.random() & 0x7f) % 2) {
                        case 0:
                            return 10;
                        case 1:
                            return 4;
                        default:
                            break;
                    }
                } else {
                    switch ((MathUtil.random() & 0xff) % 2) {
                        case 0:
                            return 11;
                        case 1:
                            return 6;
                        default:
                            break;
                    }
                }
            }
        } else {
            int shotAngle = MathUtil.angle(postOffset >> 16, p[1] >> 16);
            keeperDepth = keeper[1] >> 16;
            if (shotAngle > 160 && shotAngle < 192 || shotAngle > 64 && shotAngle < 96) {
                if (bonusCountB > 50) {
                    switch ((MathUtil.random() & 0x7f) % 2) {
                        case 0:
                            return 10;
                        case 1:
                            return 4;
                        default:
                            break;
                    }
                } else {
                    switch ((MathUtil.random() & 0xff) % 2) {
                        case 0:
                            return 11;
                        case 1:
                            return 6;
                        default:
                            break;
                    }
                }
            }
        }
        int absDy = diffY;
        if (diffY < 0) {
            absDy = -absDy;
        }
        // The limits grow with the shooter's values: a p[31] of 80 raises the first limit from 25
        // to 35.
        if (absDy > 25 + (p[31] >> 3)) {
            if (absDy < 60) {
                return 10;
            }
            return 12;
        }
        if (absDy > 25 + (p[32] >> 3)) {
            return 11;
        }
        // Every switch below covers all remainders, so one of them always returns.
        if (power < 50) {
            if (keeperDepth < 10) {
                switch ((MathUtil.random() & 0xff) % 3) {
                    case 0:
                        return 1;
                    case 1:
                        return 8;
                    case 2:
                        return 3;
                    default:
                        break;
                }
            } else if (p[20] == 0) {
                if (keeperAngle > 104 && keeperAngle < 152) {
                    switch ((MathUtil.random() & 0xff) % 6) {
                        case 0:
                            return 6;
                        case 1:
                            return 6;
                        case 2:
                            return 4;
                        case 3:
                            return 1;
                        case 4:
                            return 8;
                        case 5:
                            return 8;
                        default:
                            break;
                    }
                } else {
                    switch ((MathUtil.random() & 0xff) % 3) {
                        case 0:
                            return 1;
                        case 1:
                            return 8;
                        case 2:
                            return 8;
                        default:
                            break;
                    }
                }
            } else if (keeperAngle > 232 && keeperAngle <= 256 || keeperAngle < 24 && keeperAngle >= 0) {
                switch ((MathUtil.random() & 0xff) % 6) {
                    case 0:
                        return 6;
                    case 1:
                        return 6;
                    case 2:
                        return 4;
                    case 3:
                        return 1;
                    case 4:
                        return 8;
                    case 5:
                        return 8;
                    default:
                        break;
                }
            } else {
                switch ((MathUtil.random() & 0xff) % 3) {
                    case 0:
                        return 1;
                    case 1:
                        return 8;
                    case 2:
                        return 8;
                    default:
                        break;
                }
            }
        } else if (keeperDepth < 10) {
            if (p[20] == 0) {
                if (keeperAngle > 104 && keeperAngle < 152) {
                    switch ((MathUtil.random() & 0xff) % 5) {
                        case 0:
                            return 2;
                        case 1:
                            return 4;
                        case 2:
                            return 7;
                        case 3:
                            return 7;
                        case 4:
                            return 11;
                        default:
                            break;
                    }
                } else {
                    switch ((MathUtil.random() & 0xff) % 5) {
                        case 0:
                            return 3;
                        case 1:
                            return 4;
                        case 2:
                            return 7;
                        case 3:
                            return 7;
                        case 4:
                            return 11;
                        default:
                            break;
                    }
                }
            } else if (keeperAngle > 232 && keeperAngle <= 256 || keeperAngle < 24 && keeperAngle >= 0) {
                switch ((MathUtil.random() & 0xff) % 5) {
                    case 0:
                        return 2;
                    case 1:
                        return 4;
                    case 2:
                        return 7;
                    case 3:
                        return 7;
                    case 4:
                        return 11;
                    default:
                        break;
                }
            } else {
                switch ((MathUtil.random() & 0xff) % 5) {
                    case 0:
                        return 3;
                    case 1:
                        return 4;
                    case 2:
                        return 7;
                    case 3:
                        return 7;
                    case 4:
                        return 11;
                    default:
                        break;
                }
            }
        } else {
            switch ((MathUtil.random() & 0xff) % 6) {
                case 0:
                    return 1;
                case 1:
                    return 4;
                case 2:
                    return 6;
                case 3:
                    return 7;
                case 4:
                    return 10;
                case 5:
                    return 11;
                default:
                    break;
            }
        }
        return 3;
    }

    // Sets up the goalkeeper's reaction to a pass and its target position.
    private static final int planPass(int[] p, int side) {
        int reserved = 0;
        int kt = -1;
        int[] keeper;
        // A keeper already in state 28 returns 4 at once; otherwise planPass always returns 8.
        if ((keeper = players[activeSide ^ 1][0])[25] == 28) {
            return 4;
        }
        targetY = ballGoal[1];
        int dy = p[1] - targetY >> 16;
        if (teamState[activeSide][0] == 0) {
            aggression = 50 + MathUtil.random() & 63;
            if (aggression > 100) {
                aggression = 100;
            }
        }
        int strategy = chooseStrategy(p, side, dy, aggression);
        int[] target = players[activeSide ^ 1][0];
        int reserved2 = 0;
        power = ballGoal[2] >> 8;
        switch (strategy) {
            case 1: {
                targetX = ballGoal[0];
                // In this branch targetX is kept 3 to 8 units left of the keeper.
                if (targetX < target[0]) {
                    if (targetX > target[0] - 196608) {
                        targetX = target[0] - 196608;
                    }
                    if (targetX < target[0] - 524288) {
                        targetX = target[0] - 524288;
                    }
                    targetY = target[1];
                    kt = 39;
                } else {
                    if (targetX > target[0] + 196608) {
                        targetX = target[0] + 196608;
                    }
                    if (targetX < target[0] + 524288) {
                        targetX = target[0] + 524288;
                    }
                    targetY = target[1];
                    kt = 41;
                }
                // Strategies 5, 6 and 10 do not add to teamState[side][11].
                teamState[activeSide][11]++;
                break;
            }
            case 2: {
                targetX = ballGoal[0];
                targetY = target[1];
                dy = target[30];
                // 409600 >> 8 gives a power of 1600.
                power = 409600;
                power >>= 8;
                kt = 49;
                teamState[activeSide][11]++;
                break;
            }
            case 3: {
                targetX = ballGoal[0];
                if (targetX < target[0]) {
                    targetX = ballGoal[0];
                    if (targetX > target[0] - 196608) {
                        targetX = target[0] - 196608;
                    }
                    if (targetX < target[0] - 524288) {
                        targetX = target[0] - 524288;
                    }
                    targetY = target[1];
                    kt = 50;
                } else {
                    targetX = ballGoal[0];
                    if (targetX > target[0] + 196608) {
                        targetX = target[0] + 196608;
                    }
                    if (targetX < target[0] + 524288) {
                        targetX = target[0] + 524288;
                    }
                    targetY = target[1];
                    kt = 51;
                }
                teamState[activeSide][11]++;
                if (targetY > 10420224) {
                    targetY = 10420224;
                }
                if (targetY < 65536) {
                    targetY = 65536;
                }
                break;
            }
            case 4: {
                targetX = target[0];
                targetY = target[1];
                dy = target[30];
                power = target[2] + (target[12] << 7);
                power >>= 8;
                kt = 54;
                teamState[activeSide][11]++;
                break;
            }
            case 5: {
                targetX = target[0];
                targetY = target[1];
                dy = target[30];
                power = target[2] + (target[12] << 8) + 196608;
                power >>= 8;
                kt = 52;
                break;
            }
            case 6: {
                targetX = target[0];
                targetY = target[1];
                dy = target[30];
                power = 0;
                power >>= 8;
                kt = 55;
                break;
            }
            case 7: {
                targetX = ballGoal[0];
                if (targetX < target[0]) {
                    kt = 58;
                } else {
                    kt = 59;
                }
                teamState[activeSide][11]++;
                break;
            }
            case 8: {
                targetX = ballGoal[0];
                if (targetX < target[0]) {
                    kt = 56;
                } else {
                    kt = 57;
                }
                dy = 5;
                teamState[activeSide][11]++;
                break;
            }
            case 10: {
                targetX = ballGoal[0];
                targetY = ballGoal[1];
                dy = target[30];
                kt = 61;
                break;
            }
            // Any other code leaves kt at -1, which is written to target[26], and targetX keeps
            // its value from the previous call.
            default:
                break;
        }
        // The clamp keeps targetY at 100 to 10485660 raw, just inside 0 and 160 units.
        if (targetY > 10485660) {
            targetY = 10485660;
        }
        if (targetY < 100) {
            targetY = 100;
        }
        if (dy < 0) {
            dy = -dy;
        }
        // Both heights are power plus a distance term scaled by (150 - aggression) / 100, and the
        // whole sum is shifted right by 2 because >> binds loosest. For example, power 100, dy 20
        // and aggression 50 give cameraY2 = (75 + 960) >> 2 = 258 and bodyHeight = (25 + 1280) >>
        // 2 = 326.
        cameraY2 = (power * 3 >> 2) + 48 * dy * (150 - aggression) / 100 >> 2;
        bodyHeight = (power >> 2) + 64 * dy * (150 - aggression) / 100 >> 2;
        applyAction(target, activeSide ^ 1, 0, 0, 31);
        target[26] = kt;
        return 8;
    }

    // Sets up the goalkeeper's reaction to a shot, using the move table for the chosen kick type.
    private static final int planKick(int[] p, int side) {
        int reserved = 0;
        int reserved2 = 0;
        int[] keeper;
        // A keeper already in state 28 with p[30] at most 1 is left alone, and 4 is returned.
        if ((keeper = players[activeSide ^ 1][0])[25] == 28 && keeper[30] <= 1) {
            return 4;
        }
        int leftGap = 2785280 - keeper[0];
        int rightGap = 3506176 - keeper[0];
        int rightPref, leftPref;
        // A keeper left of both posts (both gaps positive) prefers the right, and one right of
        // both prefers the left. Between the posts, the side with the larger gap wins.
        if (leftGap > 0 && rightGap > 0) {
            rightPref = 10;
            leftPref = 1;
        } else if (leftGap < 0 && rightGap < 0) {
            leftPref = 10;
            rightPref = 1;
        } else {
            if (leftGap < 0) {
                leftGap = -leftGap;
            }
            if (rightGap < 0) {
                rightGap = -rightGap;
            }
            if (leftGap > rightGap) {
                leftPref = 10;
                rightPref = 1;
            } else {
                rightPref = 10;
                leftPref = 1;
            }
        }
        targetY = 100;
        // targetY starts at the y 0 end. It moves to the far end when the other team's
        // teamState[6] is 1, or in gameMode 3.
        if (activeSide == 1 && teamState[0][6] == 1 || activeSide == 0 && teamState[1][6] == 1 || gameMode == 3) {
            targetY = 10485660;
        }
        int dy = p[1] - targetY >> 16;
        if (teamState[activeSide][0] == 0) {
            aggression = 50 + MathUtil.random() & 63;
            if (aggression > 100) {
                aggression = 100;
            }
        }
        int kickType;
        // gameMode 5 skips the random choice: formationType 3 and 6 get kick type 8, and all
        // others get 7.
        if (gameMode == 5) {
            if (formationType != 6 && formationType != 3) {
                kickType = 7;
            } else {
                kickType = 8;
            }
        } else {
            kickType = chooseKickType(p, side, dy, aggression);
        }
        int[] target = players[activeSide ^ 1][0];
        int reserved3 = 0;
        targetX = target[0];
        power = 0;
        int flags;
        // moveTable holds three entries per kick type: flags, the animation for a left preference,
        // and the animation otherwise. Flag 1 centres the target on x 48 units.
        if (((flags = moveTable[kickType * 3 + 0]) & 1) != 0) {
            targetX = 3145728;
        } else if ((flags & 2) != 0) {
            int offset = 4;
            if ((flags & 256) != 0) {
                offset = 517;
            }
            if (leftPref > rightPref) {
                targetX = 48 - offset << 16;
                // The target is kept 3 to 8 units left of the keeper. With the keeper at 45 units,
                // 44 is pulled down to 42.
                if (targetX > target[0] - 196608) {
                    targetX = target[0] - 196608;
                }
                if (targetX < target[0] - 524288) {
                    targetX = target[0] - 524288;
                }
            } else {
                targetX = 48 + offset << 16;
                if (targetX > target[0] + 196608) {
                    targetX = target[0] + 196608;
                }
                if (targetX < target[0] + 524288) {
                    targetX = target[0] + 524288;
                }
            }
        }
        if ((flags & 64) != 0) {
            targetY = target[1];
            dy = target[30];
        }
        int anim;
        if ((flags & 2) != 0) {
            if (leftPref > rightPref) {
                anim = moveTable[kickType * 3 + 1];
            } else {
                anim = moveTable[kickType * 3 + 2];
            }
        } else {
            anim = moveTable[kickType * 3 + 1];
        }
        // Flag 32 acts only by turning into flag 8 or 16 according to aggression.
        if ((flags & 32) != 0) {
            if (aggression > 50) {
                flags |= 8;
            } else {
                flags |= 16;
            }
        }
        // Only the first of flags 4, 8, 16 and 128 that is set decides power. Flag 4 gives 0 to
        // 1792 in steps of 256. Flag 8 gives 400 - 3 * p[31], floored at 0, so p[31] of 100 gives
        // 100. Flag 16 gives 800 + 3 * p[31], and flag 128 gives 1600.
        if ((flags & 4) != 0) {
            power = (MathUtil.random() & 7) << 8;
        } else if ((flags & 8) != 0) {
            power = 400 + 3 * p[31] * -1;
            if (power < 0) {
                power = 0;
            }
        } else if ((flags & 16) != 0) {
            power = 800 + 3 * p[31];
        } else if ((flags & 128) != 0) {
            power = 1600;
        }
        // Kick types 10, 11 and 12 are not counted in teamState[side][11]. They aim outside the
        // nearer post by half the shooter's distance to it.
        if (kickType != 11 && kickType != 10 && kickType != 12) {
            teamState[activeSide][11]++;
        } else {
            if (p[0] < 3145728) {
                int postX = 2785280;
                // A shooter at 40 units gives (42.5 - 40) / 2 = 1.25, so targetX ends at 41.25
                // units.
                targetX = 2785280 - p[0] >> 1;
                if (targetX < 0) {
                    targetX = -targetX;
                }
                targetX = postX - targetX;
                if (kickType == 11) {
                    anim = 56;
                }
            } else {
                int postX = 3506176;
                targetX = 3506176 - p[0] >> 1;
                if (targetX < 0) {
                    targetX = -targetX;
                }
                targetX = postX + targetX;
                if (kickType == 11) {
                    anim = 57;
                }
            }
            if (kickType == 12) {
                // 2621440 is 40 units, in the direction p[20] gives. aggression is static, so it
                // stays 30 after this call.
                targetY = p[20] == 0 ? p[1] + 2621440 : p[1] - 2621440;
                dy = 50;
                aggression = 30;
            }
        }
        // The clamp keeps targetY at 100 to 10485660 raw, just inside 0 and 160 units.
        if (targetY > 10485660) {
            targetY = 10485660;
        }
        if (targetY < 100) {
            targetY = 100;
        }
        if (dy < 0) {
            dy = -dy;
        }
        if (power < 0) {
            power = -power;
        }
        // This is the same formula as in planPass. dy and power were made non-negative just above,
        // so neither can make the sum negative.
        cameraY2 = (power * 3 >> 2) + 48 * dy * (150 - aggression) / 100 >> 2;
        bodyHeight = (power >> 2) + 64 * dy * (150 - aggression) / 100 >> 2;
        applyAction(target, activeSide ^ 1, 0, 0, 31);
        target[26] = anim;
        return 0;
    }

    // Places the ball at a random kickoff spot and resets both teams.
    private static final void resetKickoff() {
        activeAnims = null;
        activeSide = 0;
        // The random offsets are whole units shifted into 16.16: x is 48 plus random % 38, and y
        // is 121 plus random % 10.
        ballX = 3145728 + (MathUtil.random() % 38 << 16);
        ballY = 7929856 + (MathUtil.random() % 10 << 16);
        activeAnims = null;
        ballPos[0] = ballX;
        ballPos[1] = ballY;
        clearVelocity(ballPos);
        teamState[0][5] = activeSide;
        teamState[1][5] = activeSide;
        enterPhase(131072, 0);
        enterPhase(65536, 0);
        layoutGrid();
        layoutPieces();
        setPieceMode(0, 5);
        setPieceMode(1, 5);
        enterPhase(131072, 0);
        enterPhase(65536, 0);
        // Players in state 73 snap to the position stored in slots 14 and 15.
        for (int team = 0; team < 2; team++) {
            for (int slot = 0; slot < 11; slot++) {
                int[] player;
                if ((player = players[team][slot])[25] == 73) {
                    player[0] = player[14];
                    player[1] = player[15];
                }
            }
        }
    }

}
