import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

final class GameCanvas extends FullCanvas implements Runnable {
    private static int[][] animTable;
    /**
     * Indexed [team][index]; the same pair is packed as index << 1 | team in ballPos[18] and
     * car[28].
     */
    private static int[][][] players;
    private static int[][][] defenderStates;
    public static int difficulty;
    private static int[] camera;
    private static int currentTeam;
    private static int[] anchorX;
    private static int[] anchorY;
    private static int[] pathZ;
    public static int[][] teamState;
    private static int[] ballPos;
    private static int[] activeBall;
    private static int bonusCountA;
    private static int bonusCountB;
    private static int activeSide;
    private static int deferredEvent;
    public static int gameMode;
    private static int delay;
    private static int phase;
    private static int[] sinTable;
    private static int[] activeAnims;
    private static int tickCounter;
    private static int[] focusA;
    private static int[] altTarget;
    private static int[] ballPath;
    private static int[] leftTarget;
    private static int[] linesmanX;
    private static int[] ballGoal;
    private static int ballX;
    private static int ballY;
    private static int[] crashCar;
    private static int attackSide;
    private static int[] diveTarget;
    private static int crowdMood;
    private static int shakeTime;
    private static int[] savedMinX;
    private static int driveDirection;
    private static boolean fireAPressed;
    private static boolean busy;
    private static boolean cancelled;
    private static boolean ballFlag;
    private static boolean isCorner;
    private static boolean alarm;
    private static boolean abortFlag;
    private static int cameraZoom;
    private static int randomDelayB;
    private static int[] actionEffects;
    private static int distanceMetric;
    private static byte[] animIndexTable = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 12, 9, 10, 0, 0, 0, 18, 19, 16, 17, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 39, 40, 37, 38, 43, 44, 41, 42};
    private static int eventFlags;
    public static int clockTicks;
    public static int detailLevel;
    private static Image image;
    private static int[][] gridCells;
    private static byte[] collisionMap;
    private static boolean running;

    // Advances the action state machine of one player by a tick.
    private static final boolean updateCarState(int[] car, int slot) {
        int headroom = 0;
        int kickAngle = 0;
        int action = car[25];
        int dy = slot;
        boolean playing = false;
        int ballSlot = car[13];
        // Actions 39 to 59, except 47 and 48, read a seven-int record in actionEffects at (action
        // - 39) * 7; action 41 reads entries 14 to 20. Offset 3 is the push along driveDirection,
        // 4 is taken from car[2], 5 is the next action and 6 holds flag bits.
        if (action >= 39 && action <= 59 && action != 47 && action != 48) {
            int[] ball = defenderStates[dy][0];
            int acbase;
            acbase = (car[25] - 39) * 7;
            playing = true;
            driveDirection = 1;
            car[10] |= 1;
            // Flag 256 in offset 6 turns driveDirection to -1, which reverses both the push and
            // the ball offset below.
            if ((actionEffects[acbase + 6] & 256) != 0) {
                driveDirection = -1;
            }

            if ((ball[10] & 8388608) != 0) {
                defenderStates[dy][0][10] |= 1;
                if (stepInterpolation(defenderStates[dy][0])) {
                    copyRange(defenderStates[dy][0], car, 3, 3);
                }

                copyRange(defenderStates[dy][0], car, 0, 3);
                if ((actionEffects[acbase + 6] & 4) != 0) {
                    copyRange(defenderStates[dy][0], ballPos, 0, 3);
                }

                car[0] += driveDirection * actionEffects[acbase + 3];
                car[2] -= actionEffects[acbase + 4];
            } else if (car[2] <= 0 && car[27] <= 0) {
                // 132 is flags 128 and 4; either one sends the car to action 29, entering phase
                // 262144 first in game modes 1 and 2.
                if ((actionEffects[acbase + 6] & 132) != 0) {
                    if (gameMode == 1 || gameMode == 2) {
                        enterPhase(262144, -1);
                    }

                    applyAction(car, dy, 0, 0, 29);
                } else if ((ballPos[10] & 64) == 0 && car[2] <= 0 && ballPos[2] <= 0) {
                    applyAction(car, dy, 0, 0, 26);
                }
            }

            updateGridCells(defenderStates[dy][0], 62 | dy);
            if ((actionEffects[acbase + 6] & 2) != 0) {
                // Shifts bind looser than minus, so this is ((anchorX[0] << 10) - ballPos[0]) >>
                // 8: the anchor is scaled up by 10 before the difference is reduced for
                // MathUtil.angle.
                headroom = (anchorX[0] << 10) - ballPos[0] >> 8;
                kickAngle = (anchorY[0] << 10) - ballPos[1] >> 8;
                car[17] = MathUtil.angle(headroom, kickAngle);
            } else if ((actionEffects[acbase + 6] & 8) != 0) {
                if (gameMode == 3) {
                    car[17] = 128;
                } else {
                    car[17] = car[20];
                }
            }

            if ((defenderStates[dy][0][10] & 1024) != 0 || (car[10] & 1024) != 0 || (defenderStates[dy][1][10] & 1024) != 0) {
                if ((actionEffects[acbase + 6] & 16) == 0) {
                    switchPlayer(car, dy);
                    updateActionState(car, dy);
                }
            }

            // car[27] is the action's countdown; the follow-on action in offset 5 starts only when
            // it reaches exactly 0 with car[2] also 0, so a countdown already below zero never
            // triggers it.
            --car[27];
            if (car[27] == 0 && car[2] == 0) {
                if ((actionEffects[acbase + 6] & 32) != 0 && gameMode == 1) {
                    resetPlayback();
                }

                // In game mode 4, flag 64 holds the car here and arms delay at 20 instead of
                // chaining, leaving a running delay untouched.
                if (gameMode == 4 && (actionEffects[acbase + 6] & 64) != 0) {
                    if (delay <= 0) {
                        delay = 20;
                    }
                } else {
                    applyAction(car, dy, 0, 0, actionEffects[acbase + 5]);
                }
            }

            // Flag 128 pins the ball to the car each tick: 24 * 1024 behind it along
            // driveDirection and 16384 above, or exactly at the car for animation 6.
            if ((actionEffects[acbase + 6] & 128) != 0) {
                clearVelocity(ballPos);
                if (car[23] != 6) {
                    ballPos[0] = car[0] - driveDirection * 24 * 1024;
                    ballPos[1] = car[1];
                    ballPos[2] = car[2] + 16384;
                } else {
                    copyRange(car, ballPos, 0, 3);
                }
            }
        }

        // Several cases have no break and run into the next: 14, 72 and 77 set playing and then
        // run 83's countdown, 61 runs 26 after its own countdown, and 48 runs 47's countdown after
        // its damping.
        switch (car[25]) {
            case 0: {
                if (ballSlot == 0) {
                    applyAction(car, dy, 0, 0, 26);
                    playing = true;
                } else {
                    car[17] = car[29];
                    if (car[27] == 0) {
                        if ((eventFlags & 528400) != 0) {
                            car[21] = 0;
                        }

                        // car[21] counts idle ticks, and the limit grows by one per 256 of
                        // car[30]: car[41] 10 with car[30] 511 gives 12. Any event bit in 528400
                        // restarts the count.
                        if (++car[21] > car[41] + (car[30] + 1) / 256) {
                            car[21] = 0;
                            headroom = car[0] - car[18] >> 8;
                            kickAngle = car[1] - car[19] >> 8;
                            // Squared distance avoids a root; after >> 8 the cutoff 160000 is 400
                            // squared, so the car walks back to car[18], car[19] only when more
                            // than 400 << 8 away.
                            if (headroom * headroom + kickAngle * kickAngle > 160000) {
                                applyAction(car, dy, car[18], car[19], 1);
                            } else {
                                car[16] = car[29];
                            }
                        }
                    } else {
                        --car[27];
                    }
                }
                break;
            }
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 17:
            case 20:
            case 78: {
                if (inRange(2, car)) {
                    applyAction(car, dy, 0, 0, car[26]);
                }
                break;
            }
            case 9: {
                int handled = 0;
                activeBall = car;
                ++car[48];
                chooseTargets(car);
                scanOpponents(car);
                // A teamState 0 side runs the AI except in game mode 5; any other side makes this
                // car activeAnims.
                if (teamState[dy][0] == 0) {
                    if (gameMode != 5) {
                        updateAi(car);
                    }
                } else {
                    activeAnims = car;
                }

                if ((car[10] & 1024) != 0) {
                    playing = true;
                    int speed = car[42];
                    int dir;
                    if ((dir = ballPos[19] & 255) != (car[16] & 255)) {
                        // Headings are bytes, 256 per turn. A turn smaller than car[36] starts
                        // ballPos[5] at 16383 if it was 0; a larger one costs 12 of car[6],
                        // floored at 128, and cuts speed to 220/256, so 256 becomes 220.
                        headroom = dir - car[16];
                        boolean facingTarget = false;
                        int awayThreshold = car[36];
                        if (headroom < 0) {
                            kickAngle = -headroom;
                        } else if (headroom > 128) {
                            kickAngle = 255 - headroom;
                        } else {
                            kickAngle = headroom;
                        }

                        if (kickAngle < awayThreshold) {
                            if (ballPos[5] == 0) {
                                ballPos[5] = 16383;
                            }
                        } else {
                            car[6] -= 12;
                            if (car[6] < 128) {
                                car[6] = 128;
                            }

                            speed = speed * 220 >> 8;
                        }

                        car[16] = ballPos[19];
                        car[17] = ballPos[19];
                    }

                    // Each branch that acts clears the button flag it used and sets handled, which
                    // keeps the fallback inRange(84) from running in the same tick.
                    if (!fireAPressed && !busy) {
                        if (cancelled) {
                            startRace(car, players[car[28] & 1][car[28] >> 1], 4, -1);
                            cancelled = false;
                            handled = 1;
                        } else if (ballFlag) {
                            int awayThreshold = car[17];
                            headroom = 1;
                            // Side 0 may only release toward headings 192..255 or 0..63, side 1
                            // only 64..191; otherwise the heading is forced to 0 or 128 and the
                            // release waits for a later tick.
                            if (teamState[dy][6] == 0) {
                                if (awayThreshold < 0 || awayThreshold >= 64) {
                                    if (awayThreshold < 192 || awayThreshold >= 256) {
                                        headroom = 0;
                                        ballPos[19] = 0;
                                    }
                                }
                            } else if (awayThreshold < 64 || awayThreshold >= 192) {
                                headroom = 0;
                                ballPos[19] = 128;
                            }

                            if (headroom != 0) {
                                resetCars(car);
                                ballFlag = false;
                                handled = 1;
                            }
                        } else {
                            int force = speed * 100 >> 8;
                            // Rounds the heading to the nearest of eight directions as (h + 16) &
                            // 224; 47 gives 32 and 250 wraps to 0.
                            kickAngle = (ballPos[19] + 16 & 224) >> 5 << 5;
                            copyRange(car, ballPos, 0, 2);
                            // sinTable is indexed by byte angle; the second lookup is a quarter
                            // turn on (64 of 256), masked back into 0..255. Force is 100/256 of
                            // speed.
                            ballPos[3] = force * sinTable[kickAngle] >> 8;
                            ballPos[4] = force * sinTable[kickAngle + 64 & 255] >> 8;
                            ballPos[0] += ballPos[3] >> 1;
                            ballPos[1] += ballPos[4] >> 1;
                        }
                    } else {
                        // A busy press uses power 4, a fire press power 1.
                        int power = busy ? 4 : 1;
                        startRace(car, players[car[28] & 1][car[28] >> 1], power, -1);
                        fireAPressed = false;
                        busy = false;
                        handled = 1;
                    }
                }

                if (handled == 0) {
                    inRange(84, car);
                }

                // A teamState 1 side whose car has left action 9 for anything but 37 raises alarm.
                if (teamState[dy][0] == 1 && car[25] != 9 && car[25] != 37) {
                    alarm = true;
                }
                break;
            }
            case 10: {
                if (teamState[dy][0] == 1) {
                    activeAnims = car;
                }

                if ((car[10] & 1024) == 0) {
                    chooseTargets(car);
                    scanOpponents(car);
                    if ((ballPos[10] & 32) != 0) {
                        if (car[27] <= 0 && (ballPos[10] & 1024) != 0) {
                            if (teamState[dy][0] == 1 && ballSlot != 0) {
                                applyAction(car, dy, 0, 0, 13);
                                activeAnims = car;
                            }
                        } else {
                            --car[27];
                            clearVelocity(car);
                            car[10] |= 1;
                            if ((ballPos[10] & 1024) != 0 || pathZ[3] < 306 || car[30] >= 5 || bonusCountA == 0 && bonusCountB == 0) {
                                if (car[30] < 5) {
                                    if (ballPos[2] >= 313344) {
                                        if (bonusCountB == 0) {
                                            setAction(car, 2);
                                        } else {
                                            setAction(car, 23);
                                            car[17] = car[29];
                                        }
                                    } else if (bonusCountB > 0) {
                                        setAction(car, 31);
                                    } else {
                                        setAction(car, 3);
                                    }
                                }
                            } else {
                                if (teamState[dy][0] == 1 && bonusCountA > 0 || car[23] != 2 && teamState[dy][0] == 0 && (MathUtil.random() & 31) > 25) {
                                    applyAction(car, dy, 0, 0, 69);
                                }

                                // Whole field units are << 16: 10485760 is 160 << 16, 1638400 is
                                // 25 << 16, and the x bounds 2424832 and 3866624 are 37 and 59 <<
                                // 16, 11 either side of the centre 48 << 16. The distance is
                                // measured from the other end when car[20] is 128.
                                headroom = 10485760 - car[1];
                                if (car[20] == 128) {
                                    headroom = 10485760 - headroom;
                                }

                                // Falls through to the actions below only for a teamState 1 side
                                // with bonusCountB above 0, or for a teamState 0 car with car[23]
                                // not 2, car[43] equal to 3, x strictly between the two bounds,
                                // and a roll of random & 31 above 20 (11 chances in 32); otherwise
                                // the switch ends here.
                                if ((teamState[dy][0] != 1 || bonusCountB <= 0) &&
                                        (car[23] == 2 || teamState[dy][0] != 0 || car[43] != 3 || car[0] <= 2424832 || car[0] >= 3866624 || (MathUtil.random() & 31) <= 20)) {
                                    break;
                                }

                                // Within 25 << 16 of the end: action 70 while bonusCountB is under
                                // 50, otherwise action 35 followed by 82; farther away: action 71.
                                if (headroom < 1638400) {
                                    if (bonusCountB < 50) {
                                        applyAction(car, dy, 0, 0, 70);
                                    } else {
                                        setAction(car, 35);
                                        car[17] = car[29];
                                        applyAction(car, dy, 0, 0, 82);
                                    }
                                } else {
                                    applyAction(car, dy, 0, 0, 71);
                                }
                            }
                        }
                    } else {
                        applyAction(car, dy, 0, 0, 0);
                    }
                }
                break;
            }
            case 11: {
                ballPath = car;
                playing = true;
                if (inRange(42, car)) {
                    if ((eventFlags & 384) != 0) {
                        if (car[0] < 3145728) {
                            car[17] = 64;
                            car[16] = 64;
                        } else {
                            car[17] = 192;
                            car[16] = 192;
                        }
                    }

                    applyAction(car, dy, 0, 0, car[26]);
                }

                if (abortFlag) {
                    abortFlag = false;
                    updateTargets();
                }

                if ((eventFlags & 50331648) != 0) {
                    activeBall = car;
                }
                break;
            }
            case 12: {
                ballPath = car;
                playing = true;
                if ((eventFlags & 33622016) == 0) {
                    activeBall = car;
                }

                if (abortFlag) {
                    abortFlag = false;
                    updateTargets();
                }

                if ((eventFlags & 384) != 0) {
                    int kickDelay = car[22];
                    // Places the ball kickDelay - 1 steps ahead along car[17], each step being the
                    // table value * 275 >> 9, at height 332800.
                    ballPos[0] = car[0] + (kickDelay - 1) * (sinTable[car[17]] * 275 >> 9);
                    ballPos[1] = car[1] + (kickDelay - 1) * (sinTable[car[17] + 64 & 255] * 275 >> 9);
                    ballPos[2] = 332800;
                    ballPos[19] = car[17];
                    ballPos[5] = 0;
                    setAction(car, 36);
                    chooseTargets(car);
                    scanOpponents(car);
                    // Without a fire or busy press the car stays in action 36 and the kick and
                    // phase 128 wait for a later tick.
                    if (!fireAPressed && !busy) {
                        break;
                    }

                    applyAction(car, dy, ballPos[0], ballPos[1], 23);
                    enterPhase(128, 0);
                    break;
                }

                if ((eventFlags & 12288) != 0) {
                    setAction(car, 29);
                    car[17] = car[29];
                    if (!fireAPressed && !busy) {
                        break;
                    }

                    applyAction(car, dy, ballPos[0], ballPos[1], 15);
                    enterPhase(4096, 0);
                    break;
                }

                if ((eventFlags & 786432) != 0) {
                    setAction(car, 46);
                    car[17] = car[20];
                    ballPos[0] = car[0];
                    ballPos[1] = car[1];
                    ballPos[2] = 170666;
                    ballPos[5] = 0;
                    if (!fireAPressed && !busy) {
                        break;
                    }

                    applyAction(car, dy, ballPos[0], ballPos[1], 30);
                    enterPhase(4096, 0);
                    break;
                }

                if ((eventFlags & 3584) != 0) {
                    car[17] = car[29];
                    if (fireAPressed || busy) {
                        applyAction(car, dy, ballPos[0], ballPos[1], 18);
                        enterPhase(512, 0);
                    }
                } else {
                    if ((eventFlags & 229376) != 0) {
                        car[17] = car[29];
                        if (fireAPressed || busy || ballFlag) {
                            applyAction(car, dy, ballPos[0], ballPos[1], 22);
                            enterPhase(32768, 0);
                        }
                        break;
                    }

                    if ((eventFlags & 117440512) != 0) {
                        car[17] = car[29];
                        if (ballFlag) {
                            applyAction(car, dy, ballPos[0], ballPos[1], 68);
                            enterPhase(67108864, 0);
                        }
                        break;
                    }

                    // An exact comparison: this branch runs only when 268435456 is the sole event
                    // bit, replaying car[26] and deferredEvent once ballFlag is set.
                    if (eventFlags == 268435456) {
                        car[17] = car[29];
                        if (ballFlag) {
                            applyAction(car, dy, ballPos[0], ballPos[1], car[26]);
                            enterPhase(deferredEvent, 0);
                        }
                        break;
                    }

                    car[17] = car[29];
                }
                break;
            }
            case 13: {
                // Action 13 is kept only by the activeAnims car on a teamState 1 side while
                // eventFlags is exactly 64; any other case returns to action 0 and clears
                // activeAnims.
                if (car != activeAnims || teamState[dy][0] != 1 || eventFlags != 64) {
                    applyAction(car, dy, 0, 0, 0);
                    activeAnims = null;
                    break;
                }

                if (car[30] > getSpeed(car)) {
                    car[16] = car[29];
                }

                inRange(320, car);
                if ((ballPos[10] & 128) == 0 && car[30] < 6 && (headroom = angleDiff(car[29], car[17])) < 16 && car[30] < 7) {
                    car[16] = car[29];
                }
                break;
            }
            case 14:
            case 72:
            case 77: {
                playing = true;
            }
            case 83: {
                --car[27];
                if (car[27] <= 0) {
                    applyAction(car, dy, 0, 0, car[26]);
                }
                break;
            }
            case 15: {
                playing = true;
                inRange(10, car);
                if ((car[10] & 1024) != 0 || (defenderStates[dy][1][10] & 1024) != 0) {
                    ballPos[18] = car[13] << 1 | dy;
                    if (fireAPressed) {
                        if (leftTarget != null) {
                            startRace(car, leftTarget, 1, 64);
                        }

                        fireAPressed = false;
                    } else if (busy) {
                        if (linesmanX != null) {
                            startRace(car, linesmanX, 4, 64);
                        }

                        busy = false;
                    }

                    leftTarget = null;
                }
                break;
            }
            case 16: {
                if ((eventFlags & 532480) == 0 && (ballPos[10] & 32) != 0) {
                    applyAction(car, dy, 0, 0, 0);
                }
                break;
            }
            case 18: {
                phase = 10;
                playing = true;
                inRange(76, car);
                if ((car[10] & 1024) != 0) {
                    ballPos[18] = car[13] << 1 | dy;
                    findNearestUnit(ballGoal, activeSide, 0);
                    // The first call is made for its update of distanceMetric. Within 4 << 16
                    // (262144) the pass goes to the activeSide unit nearest ballGoal, otherwise to
                    // ballGoal itself.
                    if (distanceMetric < 262144) {
                        focusA = findNearestUnit(ballGoal, activeSide, 0);
                        startRace(car, focusA, 4, -1);
                    } else {
                        startRace(car, ballGoal, 4, -1);
                    }
                }
                break;
            }
            case 21: {
                if ((eventFlags & 402898944) == 0) {
                    --car[27];
                    if (car[27] <= 0) {
                        applyAction(car, dy, 0, 0, 0);
                    }
                } else if (inRange(130, car)) {
                    car[17] = car[29];
                    clearVelocity(car);
                }
                break;
            }
            case 22: {
                playing = true;
                inRange(2, car);
                if ((car[10] & 1024) != 0) {
                    ballPos[18] = car[13] << 1 | dy;
                    if (ballFlag) {
                        resetCars(car);
                        ballFlag = false;
                        isCorner = true;
                    } else if (fireAPressed || busy) {
                        findNearestUnit(ballGoal, activeSide, 0);
                        if (distanceMetric < 262144) {
                            focusA = findNearestUnit(ballGoal, activeSide, 0);
                            startRace(car, focusA, distanceMetric > 393216 ? 4 : 1, 64);
                        } else {
                            // Out of passing range: cameraZoom and randomDelayB are set to 50, the
                            // ball is reset and both pending presses are dropped.
                            cameraZoom = randomDelayB = 50;
                            resetCars(car);
                            ballFlag = false;
                            isCorner = true;
                            fireAPressed = false;
                            busy = false;
                        }
                    }

                    enterPhase(64, -1);
                }
                break;
            }
            case 23: {
                phase = 5;
                --car[27];
                if (car[27] == 0) {
                    applyAction(car, dy, 0, 0, car[26]);
                }

                // animTable[car[23]][2] is the countdown value at which the ball is released;
                // equality is tested, so it fires once as car[27] counts down through it.
                if (car[27] == animTable[car[23]][2]) {
                    int[] player = players[car[28] & 1][car[28] >> 1];
                    updateCameraTarget(ballPos, player, 4);
                    applyAction(player, car[28] & 1, 0, 0, 10);
                    fireAPressed = false;
                    busy = false;
                }

                // Until that value the ball rides kickDelay - 2 steps ahead and 25600 higher per
                // kickDelay above 332800; kickDelay 3 gives height 409600.
                if (car[27] > animTable[car[23]][2]) {
                    int kickDelay = car[22];
                    ballPos[0] = car[0] + (kickDelay - 2) * (sinTable[car[17]] * 275 >> 9);
                    ballPos[1] = car[1] + (kickDelay - 2) * (sinTable[car[17] + 64 & 255] * 275 >> 9);
                    ballPos[2] = 332800 + kickDelay * 25600;
                    ballPos[5] = 0;
                }
                break;
            }
            case 24:
            case 25: {
                car[17] = car[29];
                break;
            }
            case 61: {
                --car[27];
                if (car[27] <= 0) {
                    applyAction(car, dy, 0, 0, 26);
                }
            }
            case 26: {
                if (gameMode != 3) {
                    if (inRange(9, car) || (ballPos[10] & 256) != 0 || eventFlags != 64) {
                        clearVelocity(car);
                        setAction(car, 8);
                    } else {
                        setAction(car, 28);
                    }
                } else {
                    clearVelocity(car);
                    setAction(car, 8);
                }

                car[17] = car[29];
                car[16] = car[29];
                computeTarget(dy, car);
                updateCamera(dy, car);
                break;
            }
            case 27: {
                boolean ballInDefense = false;
                // The defence box is within 29 << 16 (1900544) of the centre x and within 27 << 16
                // of either end: 1769472 is 27 << 16 and 8716288 is 133 << 16.
                int bx = ballPos[0] - 3145728;
                int by = ballPos[1];
                if (bx > -1900544 && bx < 1900544 && (by > 0 && by < 1769472 || by > 8716288 && by < 10485760)) {
                    ballInDefense = true;
                }

                if (activeSide == dy || (eventFlags & 64) == 0 || !ballInDefense) {
                    applyAction(car, dy, 0, 0, 26);
                } else if (car[30] < 3) {
                    applyAction(car, dy, 0, 0, 28);
                }

                steerUnit(dy, car, ballPos);
                // Once car[50] runs out it is left at 1, so from then on car[49] halves every
                // tick: 40, 20, 10, 5.
                if (car[50] > 0 && --car[50] == 0) {
                    car[49] >>= 1;
                    car[50] = 1;
                }

                if (inRange(9, car)) {
                    clearVelocity(car);
                }

                car[17] = car[29];
                car[16] = car[29];
                break;
            }
            case 28: {
                playing = true;
                clearVelocity(car);
                --car[27];
                if (car[27] <= 0) {
                    applyAction(car, dy, 0, 0, car[26]);
                }

                if (((car[10] & 1024) != 0 || (defenderStates[dy][1][10] & 1024) != 0) && car[26] == 26) {
                    switchPlayer(car, dy);
                    clearVelocity(ballPos);
                    if (gameMode != 3 && gameMode != 4) {
                        enterPhase(262144, -1);
                    }
                }
                break;
            }
            case 29: {
                ballPath = car;
                if (abortFlag) {
                    abortFlag = false;
                    updateTargets();
                }

                --car[27];
                if (car[27] <= 0 && eventFlags == 262144 && inRange(10, car)) {
                    enterPhase(524288, 0);
                }

                // Same eight-way rounding as in case 9; the ball is held car[11] along it at
                // height 256000.
                int snapped = (car[17] + 16 & 224) >> 5 << 5;
                ballPos[0] = car[0] + (sinTable[snapped] * car[11] >> 8);
                ballPos[1] = car[1] + (sinTable[snapped + 64 & 255] * car[11] >> 8);
                ballPos[2] = 256000;
                ballPos[5] = 0;
                break;
            }
            case 30: {
                if (fireAPressed) {
                    if (leftTarget != null) {
                        headroom = leftTarget[0] - car[0] >> 8;
                        kickAngle = leftTarget[1] - car[1] >> 8;
                    }
                } else if (busy && linesmanX != null) {
                    headroom = linesmanX[0] - car[0] >> 8;
                    kickAngle = linesmanX[1] - car[1] >> 8;
                }

                // With no matching target both deltas stay 0 from the start of the method.
                car[17] = MathUtil.angle(headroom, kickAngle) & 255;
                --car[27];
                if (car[27] == 0) {
                    applyAction(car, dy, 0, 0, car[26]);
                }

                if (car[27] == animTable[car[23]][2]) {
                    ballPos[18] = car[13] << 1 | dy;
                    if (fireAPressed) {
                        if (leftTarget != null) {
                            updateCameraTarget(ballPos, leftTarget, 1);
                            applyAction(leftTarget, dy, 0, 0, 10);
                        }

                        fireAPressed = false;
                    } else if (busy) {
                        if (linesmanX != null) {
                            updateCameraTarget(ballPos, linesmanX, 4);
                            applyAction(linesmanX, -1, 0, 0, 10);
                        }

                        busy = false;
                    }

                    enterPhase(64, 0);
                    fireAPressed = false;
                    busy = false;
                    leftTarget = null;
                }
                break;
            }
            case 31: {
                int limit = 10;
                // The +1 keeps the divisor nonzero when ballPos[4] is 0. ballPos[3] 56 with
                // ballPos[4] 19 gives 200 / 20 = 10, which meets the default limit.
                int threshold = (256 - ballPos[3]) / (ballPos[4] + 1);
                if (car[26] == 55) {
                    // Follow action 55 uses the span between fields 2 and 3 of animation 15
                    // instead of 10.
                    limit = animTable[15][3] - animTable[15][2];
                }

                if (threshold <= limit) {
                    applyAction(car, dy, 0, 0, car[26]);
                }

                // Tested after the threshold, so action 26 is requested last when both conditions
                // hold.
                if ((ballPos[10] & 64) == 0) {
                    applyAction(car, dy, 0, 0, 26);
                }
                break;
            }
            case 32: {
                activeBall = car;
                ballPos[10] |= 512;
                --car[27];
                if (car[27] <= 0) {
                    applyAction(car, dy, 0, 0, 9);
                }
                break;
            }
            case 34: {
                inRange(12, car);
                if ((ballPos[10] & 128) != 0 || eventFlags != 64) {
                    applyAction(car, dy, 0, 0, car[26]);
                }
                break;
            }
            case 36: {
                if (car != focusA && car != altTarget) {
                    applyAction(car, dy, car[18], car[19], 1);
                }

                if (car == focusA || car == altTarget) {
                    // Keeps a focused car's car[30] within 9..13: above 13 it is moved 5 table
                    // steps along car[29] and runs, below 9 it is moved back and stands.
                    headroom = car[30];
                    kickAngle = car[29];
                    if (headroom > 13) {
                        setPosition(car, car[0] + 5 * sinTable[kickAngle & 255], car[1] + 5 * sinTable[kickAngle + 64 & 255]);
                        setAction(car, 28);
                    }

                    if (headroom < 9) {
                        setPosition(car, car[0] - 5 * sinTable[kickAngle & 255], car[1] - 5 * sinTable[kickAngle + 64 & 255]);
                        setAction(car, 0);
                    }

                    car[50] = 20;
                }

                if (inRange(10, car)) {
                    clearVelocity(car);
                    setAction(car, 31);
                }
                break;
            }
            case 37: {
                playing = true;
                --car[27];
                if (car[27] == animTable[car[23]][2]) {
                    updateCameraTarget(ballPos, camera, currentTeam);
                    if (camera != ballGoal) {
                        applyAction(camera, -1, 0, 0, 10);
                    }
                }

                if (car[27] == 0) {
                    applyAction(car, -1, 0, 0, car[26]);
                    if (teamState[activeSide][0] == 1 && camera != ballGoal) {
                        activeAnims = camera;
                    }

                    if (deferredEvent != -1) {
                        enterPhase(deferredEvent, 0);
                    }
                }
                break;
            }
            case 38: {
                playing = true;
                --car[27];
                if (car[27] == animTable[car[23]][2]) {
                    if (isCorner) {
                        followTarget(car, planPass(car, dy));
                        isCorner = false;
                    } else {
                        followTarget(car, planKick(car, dy));
                    }
                }

                if (car[27] == 0) {
                    applyAction(car, dy, 0, 0, car[26]);
                    if (teamState[activeSide][0] == 1) {
                        activeAnims = null;
                    }
                }
                break;
            }
            case 48: {
                int chaser = ballPos[18];
                crowdMood = 1;
                shakeTime = 10;
                // ballPos[18] packs the holder as index << 1 | team, so chaser & 1 is the team and
                // chaser >> 1 the index into players[team]; index 3 on team 1 is stored as 7.
                if ((car[10] & 33554432) != 0 && (chaser & 1) != dy) {
                    int lookDir = MathUtil.angle(car[0] - players[chaser & 1][chaser >> 1][0], car[1] - players[chaser & 1][chaser >> 1][1]);
                    int turnAmount;
                    // Fires only when the chaser's heading differs from the direction toward this
                    // car by 80 to 176 of 256, and then 25 times in 64; of those, 20 in 64 set
                    // crowdMood 3 and the rest 2.
                    if ((turnAmount = angleDiff(players[chaser & 1][chaser >> 1][17], lookDir)) > 80 && turnAmount < 176
                            && (MathUtil.random() & 63) < 25) {
                        if ((MathUtil.random() & 63) < 20) {
                            crowdMood = 3;
                        } else {
                            crowdMood = 2;
                        }

                        ballX = car[0];
                        ballY = car[1];
                        attackSide = dy ^ 1;
                        crashCar = car;
                    }
                }

                if ((car[10] & 1024) != 0 || (car[10] & 33554432) != 0) {
                    if ((chaser & 1) != dy && players[chaser & 1][chaser >> 1][25] == 9) {
                        // A chaser with car[30] of 3 or more loses its action and this player
                        // takes action 9; the break skips the damping and the fall-through into
                        // case 47.
                        if (players[chaser & 1][chaser >> 1][30] >= 3) {
                            applyAction(players[chaser & 1][chaser >> 1], dy ^ 1, 0, 0, 0);
                            switchPlayer(car, dy);
                            applyAction(car, dy, 0, 0, 9);
                            break;
                        } else {
                            // Only one diveTarget at a time, and only a chaser whose car[51] is 0.
                            if (crowdMood == 3 && diveTarget == null && players[chaser & 1][chaser >> 1][51] == 0) {
                                diveTarget = players[chaser & 1][chaser >> 1];
                                applyAction(players[chaser & 1][chaser >> 1], dy ^ 1, 0, 0, 86);
                            } else {
                                applyAction(players[chaser & 1][chaser >> 1], dy ^ 1, 0, 0, 77);
                            }

                            switchPlayer(car, dy);
                            applyAction(car, dy, 0, 0, 9);
                        }
                    } else {
                        applyAction(players[chaser & 1][chaser >> 1], dy ^ 1, 0, 0, 9);
                    }
                }

                // Damps velocity to 230/256 per tick, 1000 to 898, and faces the car along it
                // before running into case 47.
                car[3] = car[3] * 230 >> 8;
                car[4] = car[4] * 230 >> 8;
                car[17] = MathUtil.angle(car[3], car[4]);
            }
            case 47: {
                playing = true;
                --car[27];
                if (car[27] == 0) {
                    applyAction(car, dy, 0, 0, car[26]);
                } else if (car[27] < animTable[car[23]][2]) {
                    clearVelocity(car);
                }
                break;
            }
            case 62: {
                boolean actionChanged = false;
                // car[28] is compared with the packed holder code in ballPos[18].
                if (activeSide != dy && (eventFlags & 64) != 0 && car[28] == ballPos[18]) {
                    if (car[30] < 5 && car[50] > 30) {
                        applyAction(car, dy, 0, 0, 63);
                        actionChanged = true;
                    } else if (ballPos[10] == 0) {
                        applyAction(car, dy, 0, 0, 34);
                    }
                } else {
                    applyAction(car, dy, 0, 0, 0);
                }

                int chaser = ballPos[18];
                markUnit(dy, car, ballPos);
                if (car[49] > 5) {
                    if (car[50] > 0 && --car[50] == 0) {
                        car[49] -= 4;
                        if (car[49] < 0) {
                            car[49] = 0;
                        }

                        // Re-arms the timer from difficulty and car[39]: difficulty 2 with car[39]
                        // 128 gives 5 + 25 = 30.
                        car[50] = 5 + (25 * difficulty * (256 - car[39]) >> 8);
                        setAction(car, 28);
                    }
                } else {
                    int[] attacker = players[(chaser & 1)][(chaser >> 1)];
                    // Post-increment: the count rises every tick even when the rest of the test
                    // fails, and fires on the tick the old value passes 15.
                    if (car[50]++ > 15 && attacker != null && attacker[30] < 3 && car[30] < 3) {
                        applyAction(car, dy, 0, 0, 48);
                        actionChanged = true;
                    }
                }

                if (!actionChanged) {
                    if (inRange(9, car)) {
                        clearVelocity(car);
                    }

                    car[16] = car[29];
                    car[17] = car[29];
                }
                break;
            }
            case 63: {
                if (activeSide != dy && car[30] <= 10) {
                    --car[27];
                    if (car[27] == 0) {
                        int angleDelta = 0;
                        break;
                    }

                    int[] attacker = players[activeSide][ballPos[18] >> 1];
                    // dodgeFlip picks which side of the attacker's heading to aim at, with its
                    // sign flipped when the difference wraps past half a turn; the aim point is 2
                    // table steps out at 16 of 256 off that heading.
                    int dodgeFlip = car[29] - attacker[17] > 0 ? 1 : -1;
                    headroom = car[29] - attacker[17];
                    if (headroom < -128 || headroom > 128) {
                        dodgeFlip *= -1;
                    }

                    if (dodgeFlip == -1) {
                        headroom = MathUtil.angle(
                                attacker[0] + 2 * sinTable[attacker[17] + 16 & 255] - car[0] >> 8,
                                attacker[1] + 2 * sinTable[attacker[17] + 16 + 64 & 255] - car[1] >> 8);
                    } else {
                        headroom = MathUtil.angle(
                                attacker[0] + 2 * sinTable[attacker[17] - 16 & 255] - car[0] >> 8,
                                attacker[1] + 2 * sinTable[attacker[17] - 16 + 64 & 255] - car[1] >> 8);
                    }

                    car[16] = headroom;
                    inRange(320, car);
                } else {
                    applyAction(car, dy, 0, 0, 0);
                }
                break;
            }
            case 68: {
                playing = true;
                inRange(10, car);
                if ((car[10] & 1024) != 0) {
                    ballPos[18] = car[13] << 1 | dy;
                    resetCars(car);
                    ballFlag = false;
                    isCorner = true;
                    enterPhase(64, -1);
                }
                break;
            }
            case 69: {
                playing = true;
                clearVelocity(car);
                car[10] |= 1;
                focusA = findNearestUnit(car, dy, 0);
                car[28] = focusA[13] << 1 | dy;
                applyAction(focusA, dy, 0, 0, 10);
                updateCameraTarget(ballPos, focusA, 1);
                applyAction(car, dy, 0, 0, 72);
                if (teamState[dy][0] == 1) {
                    activeAnims = focusA;
                }

                if ((car[10] & 1024) != 0) {
                    switchPlayer(car, dy);
                    if (focusA != null) {
                        car[28] = focusA[13] << 1 | dy;
                        applyAction(focusA, dy, 0, 0, 10);
                        updateCameraTarget(ballPos, focusA, 1);
                        applyAction(car, dy, 0, 0, 72);
                        if (teamState[dy][0] == 1) {
                            activeAnims = focusA;
                        }
                    }
                }
                break;
            }
            case 70: {
                playing = true;
                clearVelocity(car);
                car[10] |= 1;
                if (teamState[dy][0] == 1) {
                    activeAnims = null;
                }

                if ((car[10] & 1024) != 0) {
                    switchPlayer(car, dy);
                    followTarget(car, planKick(car, dy));
                    applyAction(car, dy, 0, 0, 72);
                }
                break;
            }
            case 71: {
                playing = true;
                clearVelocity(car);
                car[10] |= 1;
                if (teamState[dy][0] == 1) {
                    activeAnims = null;
                }

                if ((car[10] & 1024) != 0) {
                    switchPlayer(car, dy);
                    resetCamera(car, dy);
                    applyAction(car, dy, 0, 0, 72);
                }
                break;
            }
            case 73: {
                car[18] = car[14];
                car[19] = car[15];
                if (gameMode != 2) {
                    if (teamState[dy][6] == 0) {
                        // The shift binds after the subtraction, so the limit is (160 -
                        // savedMinX[dy ^ 1] - 3) << 16; savedMinX 40 gives 117 << 16. Side 0 is
                        // capped below it, side 1 is kept at least 3 past savedMinX, and game mode
                        // 2 skips both.
                        if (car[19] > 160 - savedMinX[dy ^ 1] - 3 << 16) {
                            car[19] = 160 - savedMinX[dy ^ 1] - 3 << 16;
                        }
                    } else if (car[19] < savedMinX[dy ^ 1] + 3 << 16) {
                        car[19] = savedMinX[dy ^ 1] + 3 << 16;
                    }
                }

                if (inRange(1, car)) {
                    clearVelocity(car);
                    setAction(car, 31);
                    car[16] = car[29];
                } else {
                    setAction(car, 28);
                }

                // Counts down only while eventFlags is exactly 64.
                if (eventFlags == 64 && --car[27] <= 0) {
                    applyAction(car, dy, 0, 0, 0);
                }
                break;
            }
            case 74: {
                car[18] = car[14];
                car[19] = car[15];
                if (gameMode != 2) {
                    if (teamState[dy][6] == 0) {
                        if (car[19] > 160 - savedMinX[dy ^ 1] - 3 << 16) {
                            car[19] = 160 - savedMinX[dy ^ 1] - 3 << 16;
                        }
                    } else if (car[19] < savedMinX[dy ^ 1] + 3 << 16) {
                        car[19] = savedMinX[dy ^ 1] + 3 << 16;
                    }
                }

                if (inRange(1, car)) {
                    clearVelocity(car);
                    setAction(car, 31);
                } else {
                    setAction(car, 28);
                }

                if ((eventFlags & 402653248) != 0) {
                    if (eventFlags == 64 && --car[27] <= 0) {
                        applyAction(car, dy, 0, 0, 0);
                    }
                } else {
                    applyAction(car, dy, 0, 0, 0);
                }
                break;
            }
            case 75: {
                playing = true;
                car[17] = car[29];
                --car[27];
                if (car[27] == 0) {
                    int holder;
                    // Returns to action 9 only when the packed holder matches this car's team and
                    // index.
                    if (((holder = ballPos[18]) & 1) != dy || holder >> 1 != car[13]) {
                        applyAction(car, dy, 0, 0, 0);
                    } else {
                        applyAction(car, dy, 0, 0, 9);
                    }
                }
                break;
            }
            case 76: {
                if (inRange(2, car)) {
                    applyAction(car, dy, 0, 0, car[26]);
                } else {
                    headroom = car[18] - car[14] >> 8;
                    kickAngle = car[19] - car[15] >> 8;
                    // The target is refreshed only after drifting more than 512 in >> 8 units (512
                    // squared is 262144), which is 2 << 16.
                    if (headroom * headroom + kickAngle * kickAngle > 262144) {
                        car[14] = car[18];
                        car[15] = car[19];
                    }
                }
                break;
            }
            case 80: {
                if (inRange(34, car)) {
                    applyAction(car, dy, 0, 0, car[26]);
                }
                break;
            }
            case 81: {
                if (eventFlags != 4) {
                    applyAction(car, dy, 0, 0, car[26]);
                }
                break;
            }
            case 82: {
                playing = true;
                clearVelocity(car);
                car[10] |= 1;
                car[17] = car[29];
                if (teamState[dy][0] == 1) {
                    activeAnims = null;
                }

                if ((car[10] & 1024) != 0) {
                    switchPlayer(car, dy);
                    followTarget(car, planKick(car, dy));
                    applyAction(car, dy, 0, 0, 83);
                }
                break;
            }
            case 84: {
                boolean stopLoop = false;
                // headroom becomes the ball's absolute x distance from the centre 48 << 16.
                if ((headroom = ballPos[0] - 3145728) < 0) {
                    headroom = -headroom;
                }

                // Called for its update of distanceMetric.
                findNearestUnit(ballPos, dy ^ 1, 0);
                if (car[30] < 2) {
                    if (headroom <= 1900544 && (teamState[dy][6] != 1 || car[1] >= 8716288) && (teamState[dy][6] != 0 || car[1] <= 1769472)) {
                        applyAction(car, dy, 0, 0, car[26]);
                        stopLoop = true;
                    } else if ((car[10] & 1024) != 0) {
                        switchPlayer(car, dy);
                        startRace(car, findNearestUnit(car, dy, 0), 1, -1);
                        stopLoop = true;
                    } else {
                        inRange(76, car);
                    }
                } else if (distanceMetric < car[30] - 2 << 16 || ballPos[10] != 0 || headroom > 1900544 || eventFlags != 64) {
                    applyAction(car, dy, 0, 0, 26);
                    stopLoop = true;
                }

                if (!stopLoop) {
                    // Projects the ball 10 velocity steps ahead and intersects that path, in whole
                    // units, with the horizontal line at the car's y from x 0 to 96; the car runs
                    // to the crossing x.
                    headroom = ballPos[0] + ballPos[3] * 10;
                    kickAngle = ballPos[1] + ballPos[4] * 10;
                    int[][] line = new int[4][2];
                    int[] intersect = new int[2];
                    line[0][0] = ballPos[0] >> 16;
                    line[0][1] = ballPos[1] >> 16;
                    line[1][0] = headroom >> 16;
                    line[1][1] = kickAngle >> 16;
                    line[2][0] = 0;
                    line[2][1] = car[1] >> 16;
                    line[3][0] = 96;
                    line[3][1] = line[2][1];
                    MathUtil.lineIntersection(line, intersect);
                    car[14] = intersect[0] << 16;
                    car[15] = car[1] - ballPos[4];
                    car[6] = 300;
                    inRange(76, car);
                }
                break;
            }
            case 85: {
                if (--car[27] <= 0) {
                    applyAction(car, dy, 0, 0, car[26]);
                }

                // Velocity decays to 220/256 per tick.
                car[3] = car[3] * 220 >> 8;
                car[4] = car[4] * 220 >> 8;
                if (((car[10] & 1024) != 0 || (defenderStates[dy][1][10] & 1024) != 0) && car[26] == 26) {
                    switchPlayer(car, dy);
                    clearVelocity(ballPos);
                    if (gameMode != 3 && gameMode != 4) {
                        enterPhase(262144, -1);
                    }
                }

                playing = true;
                break;
            }
            case 86: {
                playing = true;
                car[10] |= 16777216;
                --car[27];
                if (car[27] <= 0) {
                    applyAction(car, dy, 0, 0, car[26]);
                    // Leaving the dive scales car[42], car[32] and car[31] to 190/256 each time,
                    // 256 to 190.
                    car[42] = car[42] * 190 >> 8;
                    car[32] = car[32] * 190 >> 8;
                    car[31] = car[31] * 190 >> 8;
                }
                break;
            }
            case 87: {
                playing = true;
                --car[27];
                // During the last animTable[1][2] ticks the car shows animation 1, frame 1 in the
                // final half, sliding with velocity damped to 220/256; before that it shows
                // animation 28.
                if (car[27] < animTable[1][2]) {
                    car[23] = 1;
                    if (car[27] <= animTable[1][2] >> 1) {
                        car[22] = 1;
                    } else {
                        car[22] = 0;
                    }

                    car[3] = car[3] * 220 >> 8;
                    car[4] = car[4] * 220 >> 8;
                } else {
                    car[23] = 28;
                }

                if (car[27] <= 0) {
                    applyAction(car, dy, 0, 0, 0);
                }
            }
        }

        return playing;
    }

}
