import com.nokia.mid.ui.FullCanvas;

/**
 * All fields are static, so every instance of this canvas shares one match state. Positions in
 * ballPos and players use 16.16 fixed point, where >> 16 gives whole units.
 */
final class GameCanvas extends FullCanvas implements Runnable {

    public static int select;
    public static boolean mirrored = false;
    private static int[][][] players;
    private static boolean inPlayArea = true;

    private static int shotStrength;
    public static int[][] teamState;
    private static int respawnTimer = 0;
    private static int[] ballPos;
    private static int bonusCountA;
    private static int bonusCountB;
    private static int activeSide;

    private static int[] inputHistory;
    private static int[] angleTableA;
    private static int[] angleTableB;
    private static int goalOffset;
    private static int historyTail;

    private static int cooldown;
    private static int cooldown2;
    private static int counter;

    private static int eventFlags;
    public static int clockTicks;
    private static int deferredEvent;
    public static int gameMode;
    private static int phase;

    public static int mode;

    private static int[] sinTable;
    private static int[] activeAnims;
    private static int[] curveData;
    private static int[] focusA, altTarget;
    private static int[] ballPath;
    private static int[] passTarget;
    private static int[] linesmanX;
    private static int[] ballGoal;

    private static boolean fireAPressed;
    private static boolean busy;
    private static boolean cancelled;

    private static boolean ballFlag;
    private static boolean isCorner;
    private static boolean ready;
    private static boolean aiFlag;
    private static boolean alarm;
    private static int ballAnim;

    private static boolean isReplay;
    private static boolean finished;
    private static boolean cornerReady;

    private static boolean demoMode;
    private static boolean freeKickReady;
    private static boolean isKickoff;

    private static boolean abortFlag;
    private static boolean shotChargeEnabled;

    private static int[][] zoneBounds;
    private static int cameraZoom;
    private static int randomDelayB;

    public static int status;
    private static int[][] palettes = {{16777215, 16711680, 16711680, 16711680, 16711680},
            {16777215, 2236962, 2236962, 2236962, 2236962}};
    public static boolean[] buttonStates = {false, false, false, false, false, false};
    private static int[][] arcBoxes;

    /**
     * This does nothing while teamState[activeSide][0] is nonzero. The key-driven branches of
     * handleInput mostly need it to be 1, so the two paths split control of the active side.
     */
    private static final void updateSpawns() {
        if (teamState[activeSide][0] != 0) {
            return;
        }

        // Each event block below also requires ballPath in state 12.
        if (eventFlags == 256 && ballPath != null && ballPath[25] == 12) {
            if (focusA != null) {
                finished = true;
                fireAPressed = true;
                ballPath[28] = focusA[13] << 1 | activeSide;
            } else if (altTarget != null) {
                isReplay = true;
                busy = true;
                ballPath[28] = altTarget[13] << 1 | activeSide;
            } else {
                ballPath[16] += MathUtil.nextRandom() % 55;
                // This keeps the angle on the 0..255 circle after adding up to 54.
                ballPath[16] &= 0xFF;
            }
        }

        if (eventFlags == 33554432 && ballPath != null && ballPath[25] == 12) {
            if (--phase <= 0) {
                // The sign of the random offset is kept and its magnitude forced into
                // 327680..655360 (5.0 to 10.0 in 16.16 fixed point). A zero result takes the else
                // branch and becomes -327680. The target x ends 5 to 10 units either side of
                // 3145728 (48.0).
                int offset = MathUtil.nextRandom() % 655360;
                if (offset > 0) {
                    if (offset < 327680) {
                        offset = 327680;
                    }
                } else if (offset > -327680) {
                    offset = -327680;
                }
                cameraZoom = 50 + MathUtil.nextRandom() % 50;
                randomDelayB = 50 + MathUtil.nextRandom() % 50;
                ballGoal[0] = 3145728 + offset;
                ballGoal[2] = 204800 + MathUtil.nextRandom() % 196608;
                ballFlag = true;
                isCorner = true;
            }
        }

        if (eventFlags == 65536 && ballPath != null && ballPath[25] == 12) {
            if (--phase <= 0) {
                // 10485760 is 160.0 in 16.16, the full length that isInPlayArea and findTouchZone
                // flip against. The distance is measured from the far end and is mirrored when
                // teamState[activeSide][6] is 1. The corner path needs less than 40.0 (2621440)
                // and a random byte above 64, which holds for 191 of 256 values.
                int dist = 10485760 - ballPos[1];
                if (teamState[activeSide][6] == 1) {
                    dist = 10485760 - dist;
                }
                if ((MathUtil.nextRandom() & 255) > 64 && dist < 2621440) {
                    int offset = MathUtil.nextRandom() % 655360;
                    if (offset > 0) {
                        if (offset < 327680) {
                            offset = 327680;
                        }
                    } else if (offset > -327680) {
                        offset = -327680;
                    }
                    cameraZoom = 50 + MathUtil.nextRandom() % 50;
                    randomDelayB = 50 + MathUtil.nextRandom() % 50;
                    isCorner = true;
                    ballGoal[0] = 3145728 + offset;
                    // 10485660 is 10485760 minus 100, so both choices sit the same distance inside
                    // opposite ends.
                    ballGoal[1] = teamState[activeSide][6] == 1 ? 100 : 10485660;
                    ballGoal[2] = 204800 + MathUtil.nextRandom() % 196608;
                    ballFlag = true;
                } else {
                    int maxStat = 0;
                    int[] bestPlayer = null;
                    for (int j = 0; j < 11; j++) {
                        int[] p = players[activeSide][j];
                        // A candidate must be in state 0 or 76, must not be the index in
                        // ballPath[13], and must have p[30] between the current best and 50, both
                        // exclusive. The largest such p[30] wins. It must also lie on the side of
                        // the ball given by ballPath[20]. If there is no candidate, the code falls
                        // back to the nearest unit.
                        if ((p[25] == 0 || p[25] == 76) && j != ballPath[13] && p[30] < 50 && p[30] > maxStat) {
                            if (ballPath[20] == 0) {
                                if (p[0] < ballPath[0]) {
                                    maxStat = p[30];
                                    bestPlayer = p;
                                }
                            } else if (p[0] > ballPath[0]) {
                                maxStat = p[30];
                                bestPlayer = p;
                            }
                        }
                    }
                    if (bestPlayer == null) {
                        focusA = findNearestUnit(ballPath, activeSide, 0);
                    } else {
                        focusA = bestPlayer;
                    }
                    finished = true;
                    fireAPressed = true;
                    // The << binds before the |, so the target packs as player index times two
                    // plus the side. For example, index 7 on side 1 gives 15. This only decodes if
                    // activeSide is 0 or 1.
                    ballPath[28] = focusA[13] << 1 | activeSide;
                    ballGoal[0] = focusA[0];
                    ballGoal[1] = focusA[1];
                    ballGoal[2] = 0;
                }
            }
        }

        // Because of short-circuit evaluation, phase is counted down only while one of these flag
        // bits is set.
        if ((eventFlags & 532480) != 0 && --phase <= 0) {
            if (gameMode == 1) {
                if ((MathUtil.nextRandom() & 15) > 10) {
                    if (passTarget != null) {
                        fireAPressed = true;
                    }
                } else if (linesmanX != null) {
                    busy = true;
                }
            } else if (gameMode == 2 && linesmanX != null) {
                busy = true;
            }
        }

        if ((eventFlags & 3072) != 0 && ballPath != null && ballPath[25] == 12) {
            // The % binds before the <<, so a whole number below 20 in magnitude is added to 48.0.
            // The result is then clamped to 1310720..4980736, which is 20.0 to 76.0.
            ballGoal[0] = (MathUtil.nextRandom() % 20 << 16) + 3145728;
            if (ballGoal[0] < 1310720) {
                ballGoal[0] = 1310720;
            }
            if (ballGoal[0] > 4980736) {
                ballGoal[0] = 4980736;
            }

            // 5242880 is 80.0, half of 160.0, so the target y is placed near whichever end the
            // ball is closer to. Near end: 17.0 plus the random offset, clamped to 2.0..40.0. Far
            // end: 143.0 plus the random offset, clamped to 120.0..158.0.
            if (ballPos[1] < 5242880) {
                ballGoal[1] = (MathUtil.nextRandom() % 10 << 16) + 1114112;
                if (ballGoal[1] > 2621440) {
                    ballGoal[1] = 2621440;
                }
                if (ballGoal[1] < 131072) {
                    ballGoal[1] = 131072;
                }
            } else {
                ballGoal[1] = (MathUtil.nextRandom() % 10 << 16) + 9371648;
                if (ballGoal[1] > 10354688) {
                    ballGoal[1] = 10354688;
                }
                if (ballGoal[1] < 7864320) {
                    ballGoal[1] = 7864320;
                }
            }
            focusA = findNearestUnit(ballGoal, activeSide, 0);
            if (focusA != null) {
                finished = true;
                fireAPressed = true;
                ballPath[28] = focusA[13] << 1 | activeSide;
            }
        }
    }

    /**
     * finished and isReplay are cleared first, so they hold only for a call in which their
     * condition was seen again.
     */
    private static final void handleInput() {
        finished = false;
        isReplay = false;

        int gridDx = 0, gridDy = 0;
        int paramA = 0, paramB = 0;

        if (select != 0) {
            // key presses are queued in a 64-entry ring buffer
            inputHistory[goalOffset] = select;
            // The + binds before the &, so the index wraps from 63 back to 0.
            goalOffset = goalOffset + 1 & 63;
            if (historyTail != goalOffset) {
                int slot = historyTail;
                if ((eventFlags & 19) == 0 && teamState[activeSide][0] == 1 && (ballPos[10] & 1120) != 0) {
                    switch (inputHistory[slot]) {
                        case 4, 8, 6, 10, 2, 5, 9, 1 -> {
                            if (activeAnims != null && activeAnims[25] == 10) {
                                // The test is true exactly when "mode is 2 or 4" matches mirrored,
                                // and it then selects angleTableA. Otherwise angleTableB is used.
                                // The same rule appears in steerTowards.
                                int angle = (mode != 2 && mode != 4 || mirrored) && (mode == 2 || mode == 4 || !mirrored)
                                        ? angleTableA[inputHistory[slot]]
                                        : angleTableB[inputHistory[slot]];
                                // Each table entry is an octant 0..7, and << 5 scales it to the
                                // 256-step circle. For example, 3 gives 96.
                                ballPos[19] = activeAnims[16] = angle << 5 & 255;
                            }
                            historyTail = goalOffset;
                        }
                        case 16 -> {
                            if (activeAnims != null && activeAnims[25] == 10) {
                                if (bonusCountB != 0) {
                                    bonusCountB = 0;
                                }
                                bonusCountA += 20;
                                if (bonusCountA > 100) {
                                    bonusCountA = 100;
                                }
                            }
                        }
                        case 32 -> {
                            if (activeAnims != null && activeAnims[25] == 10) {
                                if (bonusCountA != 0) {
                                    bonusCountA = 0;
                                }
                                bonusCountB += 20;
                                if (bonusCountB > 100) {
                                    bonusCountB = 100;
                                }
                                activeAnims[16] = activeAnims[20];
                            }
                        }
                    }
                }
                // The tail jumps straight to the head. Only the entry at the old tail is acted on,
                // and any others queued since are skipped.
                historyTail = goalOffset;
            }
        }

        // This runs on every call, so the timer keeps falling below zero while idle. The check is
        // only for less than zero.
        respawnTimer--;

        if (focusA != null && bonusCountA > 0) {
            finished = true;
        }
        if (altTarget != null && bonusCountA > 0) {
            isReplay = true;
        }

        if ((eventFlags & 11) != 0) {
            if ((select & 48) != 0) {
                resetPlayers();
            }
        } else if (eventFlags == 16) {
            if (select != 0) {
                ready = true;
            }
        } else if ((eventFlags & 64) != 0) {
            if (activeAnims != null) {
                steerTowards(activeAnims, select & 15);
            }
            if (activeAnims != null && activeAnims[25] == 9) {
                if ((select & 16) != 0 && bonusCountA > 50) {
                    // -17 is ~16. Clearing the fire bit once the charge passes 50 forces the
                    // release path below on this call.
                    select &= -17;
                }
                if ((select & 16) == 0 || bonusCountA == 100 || fireAPressed || cancelled || busy) {
                    if (bonusCountA != 0) {
                        releaseAttack();
                        bonusCountA = 0;
                    }
                } else {
                    if (focusA != null) {
                        finished = true;
                    }
                    if (altTarget != null) {
                        isReplay = true;
                    }
                    bonusCountA += 20;
                    if (bonusCountA > 100) {
                        bonusCountA = 100;
                    }
                }

                if ((select & 32) != 0 && bonusCountB != 100 && !ballFlag) {
                    bonusCountB += 20;
                    if (bonusCountA > 100) {
                        bonusCountA = 100;
                    }
                } else if (bonusCountB != 0) {
                    // Letting go of the key hands the built-up charge to shotStrength. ballFlag
                    // then blocks further charging until it is cleared.
                    ballFlag = true;
                    shotStrength = bonusCountB;
                    bonusCountB = 0;
                }
            } else if (activeAnims != null && activeAnims[25] == 13) {
                if ((select & 16) != 0) {
                    // respawnTimer is decremented on every call. After it is set to 3, the alarm
                    // can fire again only on the fourth call, once it has passed 2, 1, 0 and gone
                    // negative.
                    if (respawnTimer < 0) {
                        alarm = true;
                        respawnTimer = 3;
                    }
                    select = 0;
                }
                if ((select & 32) != 0) {
                    select = 0;
                    applyAction(activeAnims, -1, 0, 0, 48);
                }
            } else if (activeSide != 0) {
                if (respawnTimer < 0) {
                    alarm = true;
                    respawnTimer = 3;
                }
                select = 0;
            }
        } else if (eventFlags == 256 && teamState[activeSide][0] == 1) {
            if (ballPath != null && ballPath[25] == 12) {
                if (ballPath[0] < 3145728) {
                    // -2 and -3 clear bit 1 and bit 2, blocking the one direction that points
                    // further from the 48.0 line.
                    select &= -2;
                } else {
                    select &= -3;
                }
                steerTowards(ballPath, select & 15);

                if ((select & 16) != 0 && bonusCountA > 50) {
                    select &= -17;
                }
                if ((select & 16) == 0 || bonusCountA == 100 || fireAPressed || cancelled || busy) {
                    if (bonusCountA != 0) {
                        if (bonusCountA < 50 && focusA != null) {
                            finished = true;
                            fireAPressed = true;
                            ballPath[28] = focusA[13] << 1 | activeSide;
                        } else if (bonusCountA >= 50 && altTarget != null) {
                            isReplay = true;
                            busy = true;
                            ballPath[28] = altTarget[13] << 1 | activeSide;
                        }
                    }
                    bonusCountA = 0;
                } else {
                    if (focusA != null) {
                        finished = true;
                    }
                    if (altTarget != null) {
                        isReplay = true;
                    }
                    bonusCountA += 20;
                    if (bonusCountA > 100) {
                        bonusCountA = 100;
                    }
                }
            }
        } else if ((eventFlags & 532480) != 0 && teamState[activeSide][0] == 1) {
            if (ballPath != null && ballPath[25] == 12) {
                if ((select & 16) != 0 && bonusCountA > 50) {
                    select &= -17;
                }
                if ((select & 16) == 0 || bonusCountA == 100 || fireAPressed || cancelled || busy) {
                    if (bonusCountA != 0) {
                        if (bonusCountA < 50) {
                            if (passTarget != null) {
                                fireAPressed = true;
                            }
                        } else if (bonusCountA >= 50 && linesmanX != null) {
                            busy = true;
                        }
                    }
                    bonusCountA = 0;
                } else {
                    if (focusA != null) {
                        finished = true;
                    }
                    if (altTarget != null) {
                        isReplay = true;
                    }
                    bonusCountA += 20;
                    if (bonusCountA > 100) {
                        bonusCountA = 100;
                    }
                }
            }
        } else if (eventFlags == 2048 && teamState[activeSide][0] == 1) {
            if ((select & 4) != 0) {
                // This test is the opposite of the table choice in steerTowards: it is true when
                // "mode is 2 or 4" differs from mirrored, so the left and right (and up and down)
                // flags swap. The same test repeats in the 65536 and 134217728 branches and must
                // stay in step with it.
                if ((mode == 2 || mode == 4) && !mirrored || (mode != 2 && mode != 4) && mirrored) {
                    demoMode = true;
                } else {
                    cornerReady = true;
                }
            }
            if ((select & 8) != 0) {
                if ((mode == 2 || mode == 4) && !mirrored || (mode != 2 && mode != 4) && mirrored) {
                    cornerReady = true;
                } else {
                    demoMode = true;
                }
            }
            if ((select & 1) != 0) {
                if ((mode == 2 || mode == 4) && !mirrored || (mode != 2 && mode != 4) && mirrored) {
                    isKickoff = true;
                } else {
                    freeKickReady = true;
                }
            }
            if ((select & 2) != 0) {
                if ((mode == 2 || mode == 4) && !mirrored || (mode != 2 && mode != 4) && mirrored) {
                    freeKickReady = true;
                } else {
                    isKickoff = true;
                }
            }

            if (ballPath != null && ballPath[25] == 12) {
                if ((select & 16) != 0 && bonusCountA > 50) {
                    select &= -17;
                }
                if ((select & 16) == 0 || bonusCountA == 100 || fireAPressed || cancelled || busy) {
                    if (bonusCountA != 0) {
                        if (bonusCountA < 50) {
                            fireAPressed = true;
                        } else if (bonusCountA >= 50) {
                            busy = true;
                        }
                    }
                    bonusCountA = 0;
                } else {
                    bonusCountA += 20;
                    if (bonusCountA > 100) {
                        bonusCountA = 100;
                    }
                }
            }
        } else if (eventFlags == 65536) {
            if ((select & 4) != 0) {
                if ((mode == 2 || mode == 4) && !mirrored || (mode != 2 && mode != 4) && mirrored) {
                    demoMode = true;
                } else {
                    cornerReady = true;
                }
            }
            if ((select & 8) != 0) {
                if ((mode == 2 || mode == 4) && !mirrored || (mode != 2 && mode != 4) && mirrored) {
                    cornerReady = true;
                } else {
                    demoMode = true;
                }
            }
            if ((select & 1) != 0) {
                if ((mode == 2 || mode == 4) && !mirrored || (mode != 2 && mode != 4) && mirrored) {
                    isKickoff = true;
                } else {
                    freeKickReady = true;
                }
            }
            if ((select & 2) != 0) {
                if ((mode == 2 || mode == 4) && !mirrored || (mode != 2 && mode != 4) && mirrored) {
                    freeKickReady = true;
                } else {
                    isKickoff = true;
                }
            }

            if (ballPath != null && ballPath[25] == 12) {
                if (shotChargeEnabled) {
                    if ((select & 16) != 0 && bonusCountA > 50) {
                        select &= -17;
                    }
                    if ((select & 16) == 0 || bonusCountA == 100 || fireAPressed || cancelled || busy) {
                        if (bonusCountA != 0) {
                            if (bonusCountA < 50) {
                                fireAPressed = true;
                            } else if (bonusCountA >= 50) {
                                busy = true;
                            }
                        }
                        bonusCountA = 0;
                    } else {
                        bonusCountA += 20;
                        if (bonusCountA > 100) {
                            bonusCountA = 100;
                        }
                    }
                } else if ((select & 32) != 0) {
                    select = 0;
                    ballPath[26] = 22;
                    enterPhase(134217728, 32768);
                }
            }
        } else if (eventFlags == 33554432 && teamState[activeSide][0] == 1) {
            if ((select & 4) != 0) {
                cornerReady = true;
            }
            if ((select & 8) != 0) {
                demoMode = true;
            }
            if ((select & 1) != 0) {
                freeKickReady = true;
            }
            if ((select & 2) != 0) {
                isKickoff = true;
            }
            if (ballPath != null && ballPath[25] == 12 && (select & 32) != 0) {
                select = 0;
                ballPath[26] = 68;
                enterPhase(134217728, 67108864);
            }
        } else if (eventFlags == 134217728) {
            if ((select & 4) != 0) {
                if ((mode == 2 || mode == 4) && !mirrored || (mode != 2 && mode != 4) && mirrored) {
                    demoMode = true;
                } else {
                    cornerReady = true;
                }
            }
            if ((select & 8) != 0) {
                if ((mode == 2 || mode == 4) && !mirrored || (mode != 2 && mode != 4) && mirrored) {
                    cornerReady = true;
                } else {
                    demoMode = true;
                }
            }
            if ((select & 1) != 0) {
                if ((mode == 2 || mode == 4) && !mirrored || (mode != 2 && mode != 4) && mirrored) {
                    isKickoff = true;
                } else {
                    freeKickReady = true;
                }
            }
            if ((select & 2) != 0) {
                if ((mode == 2 || mode == 4) && !mirrored || (mode != 2 && mode != 4) && mirrored) {
                    freeKickReady = true;
                } else {
                    isKickoff = true;
                }
            }

            if ((select & 32) != 0) {
                select = 0;
                enterPhase(268435456, deferredEvent);
            }
        } else if (eventFlags == 268435456) {
            if (ballPath != null && ballPath[25] == 12) {
                if ((select & 32) != 0 && bonusCountB != 100 && !ballFlag) {
                    bonusCountB += 20;
                    if (bonusCountA > 100) {
                        bonusCountA = 100;
                    }
                } else if (bonusCountB != 0) {
                    ballFlag = true;
                    shotStrength = bonusCountB;
                    bonusCountB = 0;
                }
            }
        } else if (eventFlags == 4194304 && (select & 48) != 0) {
            select = 0;
        }

        if ((eventFlags & 994560) != 0
                && ballPath != null
                && (ballPath[25] == 11 || ballPath[25] == 29 || ballPath[13] == 0 && ballPath[25] == 12)) {
            if (gameMode != 3 && (select & 16) != 0) {
                abortFlag = true;
            }
        }
    }

    private static final boolean findTouchZone() {
        int px = ballPos[0] >> 16;
        int py = ballPos[1] >> 16;

        // py is flipped as 160 - py when the other side has state[6] set, so zone and half tests
        // always measure from the same end.
        if (activeSide == 1 && teamState[0][6] == 1 || activeSide == 0 && teamState[1][6] == 1) {
            py = 160 - py;
        }

        // Bounds are inclusive, in the order x0, y0, x1, y1. The first matching zone wins, so the
        // order matters if zones overlap.
        for (int k = 0; k < 3; k++) {
            if (px >= zoneBounds[k][0] && px <= zoneBounds[k][2]
                    && py >= zoneBounds[k][1] && py <= zoneBounds[k][3]) {
                ballAnim = k;
                return true;
            }
        }
        return false;
    }

    private static final boolean isInPlayArea() {
        int defHalf = 0;
        int py = ballPos[1] >> 16;

        if (activeSide == 1 && teamState[0][6] == 1 || activeSide == 0 && teamState[1][6] == 1) {
            py = 160 - py;
        }

        // The range 0..53 is about the first third of the 160-unit length, after the flip above.
        if (py >= 0 && py <= 53) {
            defHalf = 1;
        }

        return defHalf != 0;
    }

    /**
     * Below 50 only focusA is tried. From 50 on, altTarget is preferred and focusA is the
     * fallback. A target whose index [13] is 0 is never chosen. activeAnims must be non-null here,
     * as the caller checks before calling.
     */
    private static final void releaseAttack() {
        int kind = 0;

        if (bonusCountA < 50) {
            if (focusA != null && focusA[13] != 0) {
                kind = 1;
            }
        } else if (altTarget != null && altTarget[13] != 0) {
            kind = 2;
        } else if (focusA != null && focusA[13] != 0) {
            kind = 1;
        }

        switch (kind) {
            case 0 -> bonusCountA = 0;
            case 1 -> {
                fireAPressed = true;
                finished = true;
                activeAnims[28] = focusA[13] << 1 | activeSide;
            }
            case 2 -> {
                busy = true;
                isReplay = true;
                activeAnims[28] = altTarget[13] << 1 | activeSide;
            }
        }

        // This check runs after the switch, so it cancels a release just chosen above when
        // ballAnim is 0 or 1.
        if (aiFlag && (ballAnim == 0 || ballAnim == 1)) {
            cancelled = true;
            fireAPressed = false;
            busy = false;
        }
    }

    /**
     * cooldown is decremented before input handling, so steerTowards sees the reduced value on the
     * same call.
     */
    private static final void tick() {
        cooldown--;
        handleInput();
    }

    private static final void steerTowards(int[] unit, int dir) {
        if (dir == 0) {
            return;
        }
        // The same direction repeated within the cooldown is ignored. A different direction is
        // accepted at once, since counter will not match.
        if (cooldown > 0 && counter == dir) {
            return;
        }

        int target;
        if ((mode != 2 && mode != 4 || mirrored) && (mode == 2 || mode == 4 || !mirrored)) {
            target = angleTableA[dir];
        } else {
            target = angleTableB[dir];
        }

        // A 0..255 angle >> 5 gives the octant 0..7.
        int facing = unit[16] >> 5;
        int diff = target - facing;

        // The listed target and facing pairs are treated as two-step turns in a fixed direction,
        // overriding the plain difference. For example, target 1 from facing 7 crosses 0 and
        // counts as +2.
        if (target == 1 && facing == 7 || target == 0 && facing == 6 || target == 6 && facing == 3
                || target == 0 && facing == 5 || target == 2 && facing == 7 || target == 4 && facing == 1) {
            diff = 2;
        }
        if (target == 7 && facing == 1 || target == 6 && facing == 0 || target == 0 && facing == 3
                || target == 2 && facing == 5 || target == 4 && facing == 7 || target == 6 && facing == 1) {
            diff = -2;
        }

        int absDiff = diff;
        if (diff < 0) {
            absDiff = -absDiff;
        }

        // a sharp turn only rotates one step per input
        if (absDiff == 2) {
            // This steps a single octant, and & 7 wraps 8 to 0 and -1 to 7. The shorter cooldown2
            // of 3 follows a partial turn, and 5 follows a full one.
            target = diff > 0 ? facing + 1 : facing - 1;
            target &= 7;
            cooldown2 = 3;
        } else {
            cooldown2 = 5;
        }

        cooldown = 3;
        counter = dir;

        int slot = target << 5;
        if (unit[25] == 9) {
            int delta = ballPos[19] - slot;
            if (delta < 0) {
                delta = -delta;
            }
            // This folds the gap onto the short way round the 256-step circle, 0..128. A gap above
            // 110 (about 155 degrees) triggers action 32.
            if (delta > 128) {
                delta = 256 - delta;
            }
            if (delta > 110 && unit[25] != 32) {
                applyAction(unit, activeSide, 0, 0, 32);
            }
            ballPos[19] = slot;
        } else if (unit[25] == 13) {
            // ballPos[18] holds a packed target, index times two plus side. >> 1 drops the side
            // bit to recover the player index.
            int[] closePlayer = players[activeSide][ballPos[18] >> 1];
            int delta = unit[29] - slot;
            int side = 0;
            if (delta < 0) {
                delta = -delta;
            }
            if (delta > 128) {
                delta = 255 - delta;
            }
            if (delta < 16 && unit[30] < 7) {
                if ((ballPos[10] & 128) != 0 && closePlayer[25] == 9 && closePlayer[30] < unit[30]) {
                    int rel = unit[29] - closePlayer[17];
                    side = rel > 0 ? 1 : -1;
                    if (rel < -128 || rel > 128) {
                        side *= -1;
                    }
                    if (side == -1) {
                        // In the 256-entry table, index + 64 is a quarter turn later, which gives
                        // the second component. The aim point is offset 16 steps (22.5 degrees) to
                        // one side of closePlayer[17]. The >> 8 reduces precision before
                        // MathUtil.angle.
                        slot = MathUtil.angle(
                                closePlayer[0] + sinTable[closePlayer[17] + 16 & 255] * 2 - unit[0] >> 8,
                                closePlayer[1] + sinTable[closePlayer[17] + 16 + 64 & 255] * 2 - unit[1] >> 8);
                    } else {
                        slot = MathUtil.angle(
                                closePlayer[0] + sinTable[closePlayer[17] - 16 & 255] * 2 - unit[0] >> 8,
                                closePlayer[1] + sinTable[closePlayer[17] - 16 + 64 & 255] * 2 - unit[1] >> 8);
                    }
                } else {
                    // When the turn is within 16 steps and unit[30] is below 7 without the
                    // close-player case, the unit keeps heading along unit[29].
                    slot = unit[29];
                }
            }
            unit[16] = slot;
        } else if (unit[25] == 12) {
            unit[16] = slot;
        }
    }

    /**
     * A null activeAnims always allows a spawn. The side whose teamState[0] is nonzero is picked
     * first, and its active unit must be in state 0.
     */
    private static final boolean isSafeToSpawn() {
        int defHalf = 0;
        int side = 0;
        if (teamState[0][0] == 0) {
            side = 1;
        }

        if (activeAnims == null) {
            return true;
        }

        int kind = activeAnims[25];
        if (activeSide == side && kind != 0) {
            return false;
        }

        if (!alarm && (activeAnims[27] <= 0 || activeAnims[25] == 32)) {
            int targetAngle = MathUtil.angle(ballPos[3], ballPos[4]);
            int distance = activeAnims[30];
            // Adding 128 turns the facing by half a circle before it is compared with the ball
            // direction.
            int facingRaw = activeAnims[29] + 128 & 255;
            int facingDiff = facingRaw - targetAngle;
            if (facingDiff < 0) {
                facingDiff = -facingDiff;
            }
            if (facingDiff > 128) {
                facingDiff = 256 - facingDiff;
            }

            // A unit closer than 25 and within 64 steps (90 degrees) of that direction blocks the
            // spawn.
            if (distance < 25 && facingDiff < 64) {
                return false;
            }

            if (curveData != null) {
                int facing = activeAnims[29] & 255;
                // curveData[20] of 128 or 0 picks which half of the facings needs a distance of
                // 50. All other facings need only 30.
                if (curveData[20] == 128 && (facing > 192 || facing < 64)
                        || curveData[20] == 0 && facing <= 192 && facing >= 64) {
                    if (distance < 50) {
                        return false;
                    }
                } else if (distance < 30) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }
}
