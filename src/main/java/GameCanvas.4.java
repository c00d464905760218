import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

/**
 * Match state and per-frame unit updates. Positions are 16.16 fixed point on a 96×160 field;
 * angles run 0..255, and sinus at angle + 64 gives the second component.
 */
final class GameCanvas extends FullCanvas implements Runnable {

    private static Image sprites;

    private static int[][] animInfo;

    private static int[][][] players;        // [teamId][playerIndex][attribute]
    private static int[][][] defenderStates; // [teamId][index][attribute]
    private static int[] anchorX;
    private static int[] anchorY;
    private static int[] pathZ;
    private static int[] projX;
    private static int[] projY;
    private static int[] projHeight;

    // team status
    public static int[][] teamState;

    private static int[] ball;
    private static int activeTeam;
    private static int setDeadTime;

    public static int gamestate;

    private static int frame;

    private static int[] sinus;

    private static int[] savePartnerCoordReal;
    private static int[] savePartnerCoord;

    // the HashTable
    private static byte[][][] hashtable;

    private static int period;
    private static int shortdist;
    private static int loops;

    public static int nextState;
    public static int state;

    private static int[][] partnerTeams;

    private static boolean running;

    private static final void updateActionState(int[] unit, int dir) {
        int sfl = 0;

        // 39, 41, 43 and 45 move on to 40, 42, 44 and 46 respectively.
        switch (unit[25]) {
            case 39:
            case 41:
            case 43:
            case 45:
                if (unit[25] == 43 || unit[25] == 39) {
                    sfl = -1;
                } else {
                    sfl = 1;
                }
                if (unit[25] == 39 || unit[25] == 41) {
                    if (sfl < 0) {
                        sfl = 40;
                    } else {
                        sfl = 42;
                    }
                } else if (sfl < 0) {
                    sfl = 44;
                } else {
                    sfl = 46;
                }

                applyAction(unit, dir, 0, 0, sfl);

                enterPhase(262144, -1);
                break;

            case 49:
                setAction(unit, 45);

                // Angle from the ball to anchor 0 (<< 10 brings it to the ball's scale) plus a
                // half turn and up to 31 random steps, so the ball leaves away from that point.
                sfl = GameMath.angle((anchorX[0] << 10) - ball[0] >> 8, (anchorY[0] << 10) - ball[1] >> 8) + (128 + (GameMath.random() & 31));

                ball[2] = unit[2] + (unit[12] << 8) + 65536;
                ball[3] = sinus[sfl & 0xFF];
                ball[4] = sinus[(sfl + 64) & 0xFF];
                ball[5] = 204800;
                break;

            case 50:
            case 51:
                if (unit[25] == 50) {
                    sfl = 2424832 - ball[0];
                } else {
                    sfl = 3866624 - ball[0];
                }

                // Aims at y 160 << 16 or 0 by teamState[dir][6]; the ball is placed twice defender
                // state 0's unit[11] along that direction.
                sfl = GameMath.angle(sfl >> 8, (((teamState[dir][6] == 1 ? 160 : 0) << 16) - ball[1]) >> 8);

                ball[3] = sinus[sfl & 0xFF];
                ball[4] = sinus[(sfl + 64) & 0xFF];
                ball[0] = defenderStates[dir][0][0] + (sinus[sfl & 0xFF] * (defenderStates[dir][0][11] << 1) >> 8);
                ball[1] = defenderStates[dir][0][1] + (sinus[(sfl + 64) & 0xFF] * (defenderStates[dir][0][11] << 1) >> 8);
                break;

            case 52:
                applyAction(unit, dir, 0, 0, 53);
                break;

            case 54:
                enterPhase(262144, -1);

                applyAction(unit, dir, 0, 0, 29);
                break;

            case 55:
                enterPhase(262144, -1);

                applyAction(unit, dir, 0, 0, 29);
                break;
        }
    }

    private static final void moveUnit(int[] unit, int dir) {
        int animspd = unit[13];

        int tmx;
        int tmy;

        // normal dx/dy.
        if (loops == 64) {
            // unit[6] ramps by unit[37] per frame while below 255 and may overshoot it; with
            // unit[42] it scales the direction in unit[3..4].
            if (unit[6] < 255) {
                unit[6] += unit[37];
            }

            int runx = ((unit[3] * ((unit[6] * unit[42]) >> 8)) >> 8);
            int runy = ((unit[4] * ((unit[6] * unit[42]) >> 8)) >> 8);

            if (unit[25] == 9) {
                tmx = (runx * 200) >> 8;
                tmy = (runy * 200) >> 8;
            } else {
                // speed falls off with the distance to the ball
                int tmp = (unit[30] * 11) >> 4;
                if (tmp > 128) {
                    tmp = 128;
                }
                // tmp is capped at 128, so rest runs 192..64 and factor 288..32: distance 0 gives
                // 288, 100 gives 120, 187 or more gives 32.
                int rest = 320 - (tmp + 128);
                int factor = (rest * rest) >> 7;

                tmx = (runx * factor) >> 8;
                tmy = (runy * factor) >> 8;
            }
        } else if ((loops & 0x82000) != 0) {
            tmx = (unit[3] * 200) >> 8;
            tmy = (unit[4] * 200) >> 8;
        } else {
            tmx = (unit[3] * 128) >> 8;
            tmy = (unit[4] * 128) >> 8;
        }

        if (animspd == 0) {
            // While defender state 0 is curve-driven the unit itself does not move either.
            if ((defenderStates[dir][0][10] & 0x800000) == 0) {
                unit[0] += tmx;
                unit[1] += tmy;

                // unit[2] is height; gravity acts only while it is above 0, and dropping below 0
                // clears velocity and sets height to 0.
                unit[2] += unit[5];

                if (unit[2] > 0) {
                    unit[2] -= 751431;
                }

                if (unit[2] < 0) {
                    clearVelocity(unit);
                    unit[2] = 0;
                }
            }

            for (int dif = 0; dif < 2; dif++) {
                final int[] unitdef = defenderStates[dir][dif];

                if ((unitdef[10] & 0x800000) == 0) {
                    unitdef[0] += unitdef[3];
                    unitdef[1] += unitdef[4];
                    unitdef[2] += unitdef[5];

                    if (unitdef[2] > 0) {
                        unitdef[2] -= 30536;
                    }

                    if (unitdef[2] < 0) {
                        clearVelocity(unitdef);
                        unitdef[2] = 0;
                    }
                }
            }
        } else {
            unit[0] += tmx;
            unit[1] += tmy;
            // This path applies gravity every frame, and on landing zeroes only vertical speed.
            unit[2] += unit[5] - 96071;

            if (unit[2] < 0) {
                unit[5] = 0;
                unit[2] = 0;
            }
        }
    }

    /**
     * With animInfo[a][3] positive it is the length in ticks; otherwise ticks are divided by
     * animInfo[a][4], which must then be nonzero, and the animation ends after frame
     * animInfo[a][1]. Either way it continues with animInfo[a][7]. Animation 46 holds while
     * standing still and animation 1 never advances.
     */
    private static final void advanceAnimation(int[] unit) {
        if ((unit[23] == 46) && (unit[3] == 0) && (unit[4] == 0)) {
            return;
        }

        if (unit[23] == 1) {
            return;
        }

        unit[22]++;

        if (animInfo[unit[23]][3] > 0) {
            if (unit[22] >= animInfo[unit[23]][3]) {
                unit[22] = 0;
                unit[23] = animInfo[unit[23]][7];
            }
        } else {
            int animFrame = unit[22] / animInfo[unit[23]][4];

            if (animFrame > animInfo[unit[23]][1]) {
                unit[22] = 0;
                unit[23] = animInfo[unit[23]][7];
            }
        }
    }

    private static final void updateUnits() {
        int tmp;
        int tmx;
        int tmy;

        // Keeps last frame's values before they are recomputed below.
        savePartnerCoord[0] = teamState[0][7];
        savePartnerCoord[1] = teamState[1][7];

        for (int dir = 0; dir <= 1; dir++) {
            // Reset to the field length, then lowered to the smallest distance of any updated
            // player other than index 0 from y 0 for side 0, or from y 160 for side 1.
            teamState[dir][7] = 160;

            for (int dif = 0; dif < 11; dif++) {
                final int[] unit = players[dir][dif];

                // In gamestate 2 only index 0 of team 1 is updated.
                if ((gamestate == 2) && (dir == 1) && (dif > 0)) {
                    continue;
                }

                if ((unit[51] == 2) && (unit[25] != 80)) {
                    continue;
                }

                if (dif != 0) {
                    if ((teamState[dir][6] == 0) && (unit[1] >> 16 < teamState[dir][7])) {
                        teamState[dir][7] = unit[1] >> 16;
                    } else if ((teamState[dir][6] == 1) && (160 - (unit[1] >> 16) < teamState[dir][7])) {
                        teamState[dir][7] = 160 - (unit[1] >> 16);
                    }
                }

                boolean changedirections = false;

                // Runs only on frames where loops has bits 0, 1, 3 and 4 clear.
                if (((loops & ((1 << 4) | (1 << 3) | (1 << 1) | (1 << 0))) == 0) && (unit == savePartnerCoordReal) && (teamState[dir][0] == 1) && ((dir != activeTeam) || ((ball[10] & 160) == 0))) {
                    tmx = unit[25];

                    if ((tmx != 13) && (tmx != 14) && (tmx != 69) && (tmx != 71) && (tmx != 70) && (tmx != 77) && (tmx != 82) && (tmx != 83) && (tmx != 86) && (tmx != 10)) {
                        applyAction(unit, dir, 0, 0, 13);
                    }
                }

                tmx = (ball[0] - unit[0]) >> 8;
                tmy = (ball[1] - unit[1]) >> 8;

                unit[29] = GameMath.angle(tmx, tmy) & 255;

                tmx *= tmx;
                tmy *= tmy;

                // Squared 1/256-unit offsets >> 16 give squared whole units, so unit[30] is the
                // distance in field units: 10 units away gives 2560² >> 16 = 100 and a root of 10.
                unit[30] = GameMath.sqrt((tmx + tmy) >> 16);

                // change player direction.
                if (((unit[16] & 255) != (unit[17] & 255)) && (unit[25] != 9) && (unit[25] != 10)) {
                    // Turns unit[17] toward unit[16], both 0..255; a difference beyond ±128 turns
                    // the other way round, so from 250 to 10 it turns up through 255. The rate
                    // unit[45], plus 32 when slow, is cut to the remaining gap so it never
                    // overshoots; gaps over 50 also cost 12 speed, not below 64.
                    tmx = ((unit[16] - unit[17]) > 0) ? 1 : -1;

                    if ((unit[16] - unit[17] < -128) || (unit[16] - unit[17] > 128)) {
                        tmx *= -1;
                    }

                    tmp = unit[45];

                    if (unit[6] < 128) {
                        tmp += 32;
                    }

                    tmy = (unit[16] - unit[17] < 0) ? -(unit[16] - unit[17]) : unit[16] - unit[17];

                    if (tmy > 128) {
                        tmy = 255 - tmy;
                    }

                    if (tmy < tmp) {
                        tmp = tmy;
                    } else if (tmy > 50) {
                        unit[6] -= 12;

                        if (unit[6] < 64) {
                            unit[6] = 64;
                        }
                    }

                    unit[17] += tmx * tmp;
                    unit[17] &= 255;
                }

                moveUnit(unit, dir);

                if ((unit[25] == 3) || (unit[25] == 11) || (unit[25] == 12) || (unit[25] == 86) || (unit[25] == 23) || (unit[25] == 29) || (unit[25] == 30)) {
                } else {
                    if ((unit[25] != 23) && (unit[25] != 18)) {
                        if (unit[0] < 0) {
                            unit[0] = 0;
                        }
                        if (unit[0] > 96 << 16) {
                            unit[0] = 96 << 16;
                        }

                        if (unit[1] < 0) {
                            unit[1] = 0;
                        }
                        if (unit[1] > 160 << 16) {
                            unit[1] = 160 << 16;
                        }
                    }

                    if ((unit[10] & 2048) == 0) {
                        // The grid tag is (index << 1) | team, e.g. index 3 of team 1 gives 7;
                        // ball[18] is decoded the same way.
                        updateGridCells(unit, (((dif << 1)) | dir));
                    }

                    if ((dif == 0) && (unit[25] != 39) && (unit[25] != 40) && (unit[25] != 41) && (unit[25] != 42) && (unit[25] != 43) && (unit[25] != 44) && (unit[25] != 45) && (unit[25] != 46) && (unit[25] != 56) && (unit[25] != 57) && (unit[25] != 58) && (unit[25] != 59) && (unit[25] != 29) && (unit[25] != 30)) {
                        copyRange(unit, defenderStates[dir][0], 0, 3);

                        defenderStates[dir][0][2] += (unit[12] << 8);

                        copyRange(unit, defenderStates[dir][1], 0, 3);

                        // 0x3e | dir tags defender state 0 as index 31, above any player index.
                        updateGridCells(defenderStates[dir][0], 0x3e | dir);
                    }
                }

                if (checkPartner(unit, dir)) {
                    changedirections = true;
                } else {
                    changedirections = false;
                }

                if (((unit[10] & 0x400) != 0) && (!changedirections) && (dif != 0)) {
                    switchPlayer(unit, dir);
                }

                // 0x400 is cleared every frame after use, so it must be set again for switchPlayer
                // to run on a later frame.
                unit[10] &= ~0x400;
                defenderStates[dir][0][10] &= ~0x400;
                defenderStates[dir][1][10] &= ~0x400;

                advanceAnimation(unit);
            }
        }
    }

    /**
     * Builds a four-point curve in projX/projY/projHeight (coordinates >> 10) from the unit's
     * position to anchor point 3, with both middle points at the halfway position. Types 1 and 3
     * lift the middle by 25600 (25 << 10); any other type value changes nothing.
     */
    private static final void setupInterpolation(int[] unit, int[] unit1, int[] unit2, int type) {
        int distx;
        int disty;
        int distz;

        int xstride;
        int ystride;

        final int flightPath = 256 - (ball[3] + ball[4]);
        // Number of steps for the flight; a non-positive ball[4] divides by 1 instead.
        int slength = (flightPath) / ((ball[4] > 0) ? ball[4] : 1);
        int step;

        if (type == 1) {
            // process the single control points...
            distx = anchorX[3] << 10;
            disty = anchorY[3] << 10;
            distz = pathZ[3] << 10;

            projX[0] = unit[0] >> 10;
            projY[0] = unit[1] >> 10;
            projHeight[0] = (0) >> 10;

            projX[1] = (unit[0] + ((distx - unit[0]) >> 1)) >> 10;
            projY[1] = (unit[1] + ((disty - unit[1]) >> 1)) >> 10;
            projHeight[1] = (distz + 25600) >> 10;

            projX[2] = projX[1];
            projY[2] = projY[1];
            projHeight[2] = projHeight[1];

            projX[3] = distx >> 10;
            projY[3] = disty >> 10;
            projHeight[3] = distz >> 10;

            unit[3] = 0;
            unit1[3] = 0;
            unit2[3] = 0;

            if (slength < 1) {
                slength = 1;
            }

            step = 256 / slength;

            // Starts the parameter past 0 so the last step reaches 256: slength 3 gives step 85
            // and start 2, then 87, 172 and the final step.
            if (step * slength < 256) {
                unit1[3] = 257 - step * slength;
            }

            unit1[4] = step;
            // Marks unit1 as curve-driven; moveUnit skips normal movement for defender states
            // carrying this bit.
            unit1[10] |= 0x800000;
        }

        if (type == 2) {
            // process the single control points...
            distx = anchorX[3] << 10;
            disty = anchorY[3] << 10;
            distz = pathZ[3] << 10;

            projX[0] = unit[0] >> 10;
            projY[0] = unit[1] >> 10;
            projHeight[0] = (0) >> 10;

            projX[1] = (unit[0] + ((distx - unit[0]) >> 1)) >> 10;
            projY[1] = (unit[1] + ((disty - unit[1]) >> 1)) >> 10;
            projHeight[1] = distz >> 10;

            projX[2] = projX[1];
            projY[2] = projY[1];
            projHeight[2] = projHeight[1];

            projX[3] = distx >> 10;
            projY[3] = disty >> 10;
            projHeight[3] = distz >> 10;

            unit[3] = 0;
            unit1[3] = 0;
            unit2[3] = 0;

            if (slength < 1) {
                slength = 1;
            }

            step = 256 / slength;

            if (step * slength < 256) {
                unit1[3] = 257 - step * slength;
            }

            unit1[4] = step;
            unit1[10] |= 0x800000;
        }

        if (type == 3) {
            distx = anchorX[3] << 10;
            disty = anchorY[3] << 10;

            xstride = (distx - unit[0]) >> 8;
            ystride = (disty - unit[1]) >> 8;

            // limit the flight to a short distance
            if ((xstride * xstride + ystride * ystride) > 4 << 20) {
                xstride = GameMath.angle(xstride, ystride);

                distx = unit[0] + sinus[(xstride) & 255] * 8;
                disty = unit[1] + sinus[(xstride + 64) & 255] * 8;
            }

            distz = pathZ[3] << 10;

            if (distz > 200 << 10) {
                distz = 200 << 10;
            }

            projX[0] = unit[0] >> 10;
            projY[0] = unit[1] >> 10;
            projHeight[0] = (0) >> 10;

            projX[1] = (unit[0] + ((distx - unit[0]) >> 1)) >> 10;
            projY[1] = (unit[1] + ((disty - unit[1]) >> 1)) >> 10;
            projHeight[1] = (distz + 25600) >> 10;

            projX[2] = projX[1];
            projY[2] = projY[1];
            projHeight[2] = projHeight[1];

            projX[3] = distx >> 10;
            projY[3] = disty >> 10;
            projHeight[3] = distz >> 10;

            unit[3] = 0;
            unit1[3] = 0;
            unit2[3] = 0;

            if (slength < 1) {
                slength = 1;
            }

            // Five extra steps make this short flight slower than types 1 and 2.
            slength += 5;

            step = 256 / slength;

            if (step * slength < 256) {
                unit1[3] = 257 - step * slength;
            }

            unit1[4] = step;
            unit1[10] |= 0x800000;
        }
    }

    /**
     * Advances the curve parameter unit[3] (0..256) by unit[4] and places the unit on the curve.
     * On the last step it evaluates the curve at 256 - step and at 256 and stores the difference
     * as velocity in unit[3..5], so the unit leaves the curve moving as it was. It then clears
     * 0x800000 and returns true; every other call returns false.
     */
    private static final boolean stepInterpolation(int[] unit) {
        if (unit[3] + unit[4] >= 256) {
            unit[3] = 256 - unit[4];

            blendCurve(unit, projX, projY, projHeight);

            final int t1 = unit[0];
            final int t2 = unit[1];
            final int t3 = unit[2];

            unit[3] = 256;

            blendCurve(unit, projX, projY, projHeight);

            unit[3] = unit[0] - t1;
            unit[4] = unit[1] - t2;
            unit[5] = unit[2] - t3;

            unit[10] &= ~0x800000;

            return true;
        } else {
            unit[3] += unit[4];
            blendCurve(unit, projX, projY, projHeight);

            return false;
        }
    }

    // target a point on the line from the goal centre towards the given position
    private static final void aimUnit(int dir, int[] unit1, int[] unit) {
        // tmp is unit1[49] raised to at least 1, then capped at unit1[30]; the target lies 1/tmp
        // of the way out, so a unit 40 units away with tmp 4 gives 10 units.
        int tgx3 = (96 / 2) << 16;
        int tgy = ((teamState[dir][6] == 0) ? 0 : 160 << 16);

        int tmx = unit[0] - tgx3;
        int tmy = unit[1] - tgy;
        int tmp = unit1[49];
        int tmpp = 1;

        if (tmp < tmpp) {
            tmp = tmpp;
        }
        if (tmp > unit1[30]) {
            tmp = unit1[30];
        }

        tgx3 += tmx / tmp;
        tgy += tmy / tmp;

        unit1[18] = tgx3;
        unit1[19] = tgy;
    }

    // target relative to the given unit, covering the own goal
    private static final void steerUnit(int dir, int[] unit1, int[] unit) {
        int tgx3 = ((96 / 2) << 16) + ((unit1[0] - ((96 / 2) << 16)) >> 1);
        int tgy = ((teamState[dir][6] == 0) ? 0 : 160 << 16);

        int tmy = unit1[1] - unit[1];

        // After the flip, tmy > 0 means unit1 is nearer its own goal line than unit.
        if (teamState[dir][6] == 0) {
            tmy = -tmy;
        }

        int tgAngle;
        int tmp;

        if (angleDiff(GameMath.angle(unit1[3], unit1[4]), unit1[17]) > 64) {
            setAction(unit1, 0);
        } else {
            setAction(unit1, 28);
        }

        if (tmy > 0) {
            unit1[6] = 200;

            // >> binds looser than -, so the whole difference is shifted; unit is predicted 5
            // frames ahead, and unit1[49] can only shrink here.
            int tgx1 = tgx3 - (unit[0] + unit[3] * 5) >> 8;
            int tgx2 = tgy - (unit[1] + unit[4] * 5) >> 8;
            int getdistance = GameMath.sqrt((tgx1 * tgx1 + tgx2 * tgx2) >> 16);
            tgAngle = GameMath.angle(tgx1, tgx2);

            if (unit1[49] > getdistance) {
                unit1[49] = getdistance;
            }

            tmp = unit1[49];

            if (tmp < 1) {
                tmp = 1;
            }
        } else {
            unit1[6] = 290;

            tmp = unit1[49];
            unit1[50] = 10;

            if (tmp < 1) {
                tmp = 1;
            }

            int tgx2;

            if (unit[0] < (96 / 2) << 16) {
                tgx2 = tgx3 - (unit[0] + (tmp << 15)) >> 8;
            } else {
                tgx2 = tgx3 - (unit[0] - (tmp << 15)) >> 8;
            }

            tgAngle = GameMath.angle(tgx2, unit[1] >> 8);
        }

        tgx3 = unit[0] + sinus[tgAngle & 255] * tmp;
        tgy = unit[1] + sinus[(tgAngle + 64) & 255] * tmp;

        unit1[18] = tgx3;
        unit1[19] = tgy;
    }

    /**
     * Scans indexes 1..10 of team loc, skipping unit itself, [51] >= 2 and flag 0x1000000; bit 0
     * of freePlayer measures to the target [18..19] instead of the position. Returns null when
     * none qualifies, leaving shortdist at 1 << 30; distances are squared 1/256 units.
     */
    private static final int[] findNearestUnit(int[] unit, int loc, int freePlayer) {
        int cycles = 1 << 30;
        int[] lPlayer = null;

        for (int i = 1; i < 11; i++) {
            if (players[loc][i] == unit) {
                continue;
            }
            if (players[loc][i][51] >= 2) {
                continue;
            }
            if ((players[loc][i][10] & 0x1000000) != 0) {
                continue;
            }

            int bx;
            int by;

            if ((freePlayer & 1) == 0) {
                bx = unit[0] - players[loc][i][0] >> 8;
                by = unit[1] - players[loc][i][1] >> 8;
            } else {
                bx = unit[0] - players[loc][i][18] >> 8;
                by = unit[1] - players[loc][i][19] >> 8;
            }

            if (bx * bx + by * by < cycles) {
                cycles = bx * bx + by * by;
                lPlayer = players[loc][i];
            }
        }

        shortdist = cycles;
        return lPlayer;
    }

    private static final void computeTarget(int dir, int[] unit) {
        // Follows the ball's x at 29/256 around 42.5 units (2785280 = 42.5 << 16): ball x 0 gives
        // 42.5, 96 about 53.4.
        int tgx3 = (ball[0] >> 8) * 29 + 2785280;
        int tgy = teamState[dir][6] == 0 ? 0 : 160 << 16;
        int tmx;
        int tmy;
        int tmp;
        int tmpp;

        if ((gamestate == 3) && (((loops & 0x7000000) != 0) || (((loops & 0x18000000) != 0) && (setDeadTime == 0x04000000)))) {
            // When the low bit of period equals dir ^ 1 the target is y 160, otherwise halfway at
            // 80; x is the centre and no offset is added.
            if ((period & 1) == (dir ^ 1)) {
                tgy = 160 << 16;
            } else {
                tgy = (160 / 2) << 16;
            }

            tgx3 = (96 / 2) << 16;

            tmpp = 0;
            tmp = 0;
        } else {
            tmx = ball[0] - tgx3;
            tmy = ball[1] - tgy;

            tmpp = GameMath.angle(tmx >> 8, tmy >> 8);

            tmp = (tmy >> 8) * 35;
            if (tmp < 0) {
                tmp = -tmp;
            }
        }

        unit[18] = tgx3 + (((sinus[tmpp & 255] >> 8) * tmp) >> 8);
        unit[19] = tgy + (((sinus[(tmpp + 64) & 255] >> 8) * tmp) >> 8);
    }

    // keeper decisions: come out for the ball or take it
    private static final void updateCamera(int dir, int[] unit) {
        int tmx;
        int tmy;

        if ((unit[25] == 26) && ((loops & 0x7000000) == 0)) {
            int wtg = 1;

            // wtg stays 1 only if no checked player is nearer this side's own end than the ball
            // while ball x lies within -29..116 units.
            for (int twd = 1; twd < layoutTable[teamState[dir][1]][1]; twd++) {
                tmx = ball[0] - ((96 / 2) << 16);

                if ((tmx > -1900544) && (tmx < 7602176)) {
                    tmy = ball[1] - players[dir][twd][1];

                    if (teamState[dir][6] == 1) {
                        tmy = -tmy;
                    }

                    if (tmy > 0) {
                        wtg = 0;
                    }
                }
            }

            int inBox = 0;

            tmx = ball[0] - ((96 / 2) << 16);
            tmy = ball[1];

            // ball near the middle, close to either goal line
            if ((tmx > -1900544) && (tmx < 1900544) && (((tmy > 0) && (tmy < 1769472)) || ((tmy > 8716288) && (tmy < 10485760)))) {
                inBox = 1;
            }

            // ball[18] holds (index << 1) | team, matching the grid tags.
            if ((wtg != 0) && (inBox != 0) && (unit[30] < 27) && (players[ball[18] & 1][(ball[18] >> 1)][25] == 9) && (loops == 64)) {
                applyAction(unit, dir, 0, 0, 27);
            }
        }

        // leaves the squared distance of the nearest opponent in shortdist
        findNearestUnit(ball, dir ^ 1, 0);

        if ((unit[25] == 26) && (shortdist > (unit[30] << 16)) && (ball[2] < 313344) && (loops == 64) && (gamestate != 3)) {
            if (ball[10] == 0) {
                applyAction(unit, dir, ball[0], ball[1], 84);
            }
        }
    }

    /**
     * Registers the unit's tag in the 8×8 cells of a 12×20 grid over the 96×160 field. Positions
     * are 16.16 fixed point, so >> 19 gives the cell; a y of 40 << 16 lands in row 5. unit[11] <<
     * 8 is the extent on each side, and every cell index is clamped to the grid.
     */
    private static final void updateGridCells(int[] unit, int type) {
        int hashIndex = 9;

        // Only the low 8 bits of the tag are kept; (index << 1) | team tags fit well inside that.
        type = (byte) type;

        int ctg;

        ctg = (unit[1] + (unit[11] << 8)) >> (16 + 3);

        if (ctg < 0) {
            ctg = 0;
        }
        if (ctg > (160 >> 3) - 1) {
            ctg = (160 >> 3) - 1;
        }

        int ctg3;

        ctg3 = (unit[1] - (unit[11] << 8)) >> (16 + 3);

        if (ctg3 < 0) {
            ctg3 = 0;
        }
        if (ctg3 > (160 >> 3) - 1) {
            ctg3 = (160 >> 3) - 1;
        }

        int ctg4;

        ctg4 = (unit[0] - (unit[11] << 8)) >> (16 + 3);

        if (ctg4 < 0) {
            ctg4 = 0;
        }
        if (ctg4 > (96 >> 3) - 1) {
            ctg4 = (96 >> 3) - 1;
        }

        int ctg5;

        ctg5 = (unit[0] + (unit[11] << 8)) >> (16 + 3);

        if (ctg5 < 0) {
            ctg5 = 0;
        }
        if (ctg5 > (96 >> 3) - 1) {
            ctg5 = (96 >> 3) - 1;
        }

        int ctg6;

        ctg6 = unit[0] >> (16 + 3);

        if (ctg6 < 0) {
            ctg6 = 0;
        }
        if (ctg6 > (96 >> 3) - 1) {
            ctg6 = (96 >> 3) - 1;
        }

        int ctg7;

        ctg7 = unit[1] >> (16 + 3);

        if (ctg7 < 0) {
            ctg7 = 0;
        }
        if (ctg7 > (160 >> 3) - 1) {
            ctg7 = (160 >> 3) - 1;
        }

        // register the unit in every neighbouring cell it overlaps
        if ((ctg7 != ctg) && (hashtable[ctg6][ctg][0] < hashIndex)) {
            hashtable[ctg6][ctg][++hashtable[ctg6][ctg][0]] = (byte) type;
        }
        if ((ctg7 != ctg3) && (hashtable[ctg6][ctg3][0] < hashIndex)) {
            hashtable[ctg6][ctg3][++hashtable[ctg6][ctg3][0]] = (byte) type;
        }
        if ((ctg6 != ctg4) && (hashtable[ctg4][ctg7][0] < hashIndex)) {
            hashtable[ctg4][ctg7][++hashtable[ctg4][ctg7][0]] = (byte) type;
        }
        if ((ctg6 != ctg5) && (hashtable[ctg5][ctg7][0] < hashIndex)) {
            hashtable[ctg5][ctg7][++hashtable[ctg5][ctg7][0]] = (byte) type;
        }

        if ((ctg7 != ctg) && (ctg6 != ctg4) && (hashtable[ctg4][ctg][0] < hashIndex)) {
            hashtable[ctg4][ctg][++hashtable[ctg4][ctg][0]] = (byte) type;
        }
        if ((ctg7 != ctg3) && (ctg6 != ctg4) && (hashtable[ctg4][ctg3][0] < hashIndex)) {
            hashtable[ctg4][ctg3][++hashtable[ctg4][ctg3][0]] = (byte) type;
        }
        if ((ctg7 != ctg) && (ctg6 != ctg5) && (hashtable[ctg5][ctg][0] < hashIndex)) {
            hashtable[ctg5][ctg][++hashtable[ctg5][ctg][0]] = (byte) type;
        }
        if ((ctg7 != ctg3) && (ctg6 != ctg5) && (hashtable[ctg5][ctg3][0] < hashIndex)) {
            hashtable[ctg5][ctg3][++hashtable[ctg5][ctg3][0]] = (byte) type;
        }

        // The unit's own cell is filled last under the same cap, so a crowded cell can miss it
        // too.
        if (hashtable[ctg6][ctg7][0] < hashIndex) {
            hashtable[ctg6][ctg7][++hashtable[ctg6][ctg7][0]] = (byte) type;
        }
    }
}
