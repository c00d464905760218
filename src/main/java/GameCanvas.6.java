import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

final class GameCanvas extends FullCanvas implements Runnable {
    private static int[][][] players;
    private static int timeScale;
    private static int matchStartTime;
    private static int clockMinutes;
    private static int clockSeconds;
    private static boolean canEndHalf = true;
    public static int selection;
    private static int shotTargetX;
    private static int shotTargetY;
    private static int shotTargetZ;
    private static int curveHeight1;
    private static int curveHeight2;
    private static int shotPower;
    private static int[] pausedFocus;
    private static int[] curveX;
    private static int[] curveY;
    private static int[] curveZ;
    public static int[][] teams;
    private static int[] ball;
    private static int[] cameraTarget;
    private static int passCounter;
    private static int ballControlTicks;
    private static int activeTeam;
    private static int nextPhase;
    public static int gameMode;
    private static int modeTimer;
    private static int phaseTimer;
    public static int matchLength;
    private static int stateFlags;
    private static int lastKicker = 0;
    private static int[] sineTable;
    private static int[] followedPlayer;
    private static int[] receiver;
    private static int[] secondReceiver;
    private static int[] setPiecePlayer;
    private static int[] scratch;
    private static int[] aimCursor;
    private static int[] curvePoint;
    private static int inputDelay;
    private static int pendingRestart;
    private static int restartDelay;
    private static boolean ballContested;
    private static boolean ballDeflected;
    private static boolean ballReceived;
    private static boolean ballAttached;
    private static boolean kickoffConfirmed;
    private static boolean keyUp;
    private static boolean keyDown;
    private static boolean keyLeft;
    private static boolean keyRight;
    private static boolean cursorOnGround;
    private static int[][] formations;
    private static int aimX;
    private static int aimY;
    private static byte[] rawData = {};
    private static int phase;
    public static int resultScreen;
    public static byte[] levelOptions = {2, 3, 4};
    private static int[][] tables = {};
    public static int gameSetting;
    public static int selectedItem = -1;
    private static byte[] buffer;
    private static char[] charMap = {};
    private static int[][] spriteData;
    private static Image atlas;
    private static byte[] resourceData;
    private static boolean showMessage;
    private static boolean needsRedraw;

    // Starts a shot from the ball towards the shot target along a cubic curve.
    private static final void startShot(int[] shooter, int flags) {
        int sideOffset = 0;
        lastKicker = shooter[13] << 1 | activeTeam;
        teams[activeTeam][10]++;
        int direction = ball[0] - shotTargetX < 0 ? -1 : 1;
        int dx = shotTargetX - ball[0] >> 8;
        int dy = shotTargetY - ball[1] >> 8;
        int distance = MathUtil.isqrt(dx * dx + dy * dy >> 16);
        int angle = MathUtil.angleIndex(dx, dy);
        int sin = sineTable[angle];
        int cos = sineTable[angle + 64 & 0xff];
        if ((flags & 1) != 0) {
            sideOffset = (distance >> 4 << 6) * direction;
        } else if ((flags & 2) != 0) {
            sideOffset = (distance >> 3 << 6) * direction;
        }
        if ((flags & 8) != 0) {
            sideOffset = aimX - 50 << 2;
            shotTargetX -= (aimX - 50 << 8) * shotPower >> 2;
            shotTargetZ += (aimY - 50) * shotPower >> 2;
        }
        ball[10] = 64;
        ball[3] = 0;
        ball[4] = 12;
        if (distance < 4) {
            distance = 4;
        }
        curveX[0] = ball[0] >> 10;
        curveY[0] = ball[1] >> 10;
        curveZ[0] = ball[2] >> 10;
        curveX[1] = (ball[0] + sin * (distance / 4) >> 10) + sideOffset;
        curveY[1] = ball[1] + cos * (distance / 4) >> 10;
        curveZ[1] = curveHeight1;
        curveX[2] = (ball[0] + sin * (distance * 3 / 4) >> 10) + sideOffset;
        curveY[2] = ball[1] + cos * (distance * 3 / 4) >> 10;
        curveZ[2] = curveHeight2;
        curveX[3] = shotTargetX >> 10;
        curveY[3] = shotTargetY >> 10;
        curveZ[3] = shotTargetZ >> 2;
        int divisor;
        int step;
        if ((divisor = distance / (shotPower < 50 ? 3 : 4)) != 0) {
            step = 256 / divisor;
        } else {
            step = 4;
        }
        ball[4] = step;
        if (flags == 4) {
            ball[10] = 0;
        }
        ballAttached = false;
        ballControlTicks = 0;
    }

    // Kicks the ball straight ahead in the player's facing direction.
    private static final void kickForward(int[] player, int flags) {
        int extraX = 0;
        ball[10] = 0;
        int extraY = 0;
        ball[3] = sineTable[player[17]] * 2;
        ball[4] = sineTable[player[17] + 64 & 0xff] * 2;
        ball[5] = 131072;
        ballAttached = false;
        ballControlTicks = 0;
    }

    // Sends the ball from one position to a target, either lofted (flag 1) or along a curve.
    private static final void kickBallTo(int[] from, int[] target, int flags) {
        int baseHeight = 0;
        int heightStep = 0;
        curvePoint[6] = 0;
        if ((flags & 2) != 0) {
            baseHeight = 313344;
            heightStep = 18092;
        } else if ((flags & 4) != 0) {
            baseHeight = 384000;
            heightStep = 18092;
        }
        ball[3] = 0;
        ball[4] = 12;
        ball[10] &= ~0x80;
        ball[10] |= 0x20;
        int dx = target[0] - from[0] >> 8;
        int dy = target[1] - from[1] >> 8;
        int distance = MathUtil.isqrt(dx * dx + dy * dy >> 16);
        int angle = MathUtil.angleIndex(dx, dy);
        int sin = sineTable[angle];
        int cos = sineTable[angle + 64 & 0xff];
        if ((flags & 1) != 0) {
            ball[10] |= 0x400;
            int speed = distance * 24576;
            int total;
            int frames = (total = (distance << 16) + (((speed >> 8) * (speed >> 8) >> 8) * 232 >> 1)) / speed;
            int deltaX = target[0] - from[0];
            int deltaY = target[1] - from[1];
            if (distance < 8) {
                deltaX <<= 1;
                deltaY <<= 1;
            }
            int velocityX = deltaX / (frames + 5);
            int velocityY = deltaY / (frames + 5);
            int scale = 260 + (40 - distance);
            ball[3] = velocityX * scale >> 8;
            ball[4] = velocityY * scale >> 8;
            ball[5] = distance * 503807 >> 7;
        } else {
            ball[10] &= ~0x400;
            curveX[0] = from[0] >> 10;
            curveY[0] = from[1] >> 10;
            curveZ[0] = from[2] >> 10;
            if (distance > 10) {
                curveX[1] = from[0] + sin * (distance / 4) >> 10;
                curveY[1] = from[1] + cos * (distance / 4) >> 10;
                curveX[2] = from[0] + sin * (distance * 3 / 4) >> 10;
                curveY[2] = from[1] + cos * (distance * 3 / 4) >> 10;
            } else {
                curveX[1] = from[0] + sin * (distance / 2) >> 10;
                curveY[1] = from[1] + cos * (distance / 2) >> 10;
                curveX[2] = curveX[1];
                curveY[2] = curveY[1];
            }
            curveZ[1] = baseHeight + distance * heightStep >> 10;
            curveZ[2] = baseHeight + distance * heightStep >> 10;
            curveX[3] = target[0] >> 10;
            curveY[3] = target[1] >> 10;
            curveZ[3] = baseHeight + 0 >> 10;
            int divisor;
            int step;
            if ((divisor = distance / 2) != 0) {
                step = 256 / divisor;
            } else {
                step = 4;
            }
            ball[4] = step;
        }
        passCounter = 0;
        ballContested = false;
        ballDeflected = false;
        receiver = null;
        secondReceiver = null;
        ballReceived = false;
    }

    // Evaluates the cubic Bezier curve at point[3] (0..256) and stores the position in point[0..2].
    private static final void evaluateCurve(int[] point, int[] xs, int[] ys, int[] zs) {
        int t = point[3];
        int inverse = 256 - t;
        int inverseCopy = inverse;
        int s = inverse;
        int weight0 = inverse * s * s >> 12;
        int weight1 = 3 * (s * s) * t >> 12;
        int weight2 = 3 * s * (t * t) >> 12;
        int tCopy = t;
        int weight3 = t * tCopy * tCopy >> 12;
        point[0] = xs[0] * weight0 + xs[1] * weight1 + xs[2] * weight2 + xs[3] * weight3 + 0 >> 2;
        point[1] = ys[0] * weight0 + ys[1] * weight1 + ys[2] * weight2 + ys[3] * weight3 + 0 >> 2;
        point[2] = zs[0] * weight0 + zs[1] * weight1 + zs[2] * weight2 + zs[3] * weight3 + 0 >> 2;
    }

    // Advances the match by one frame according to the current phase.
    private static final void updateGame() {
        if (gameMode == 5) {
            updateSpecialMode();
            return;
        }
        int clockRunning = 0;
        preUpdate();
        if (phase != 16384) {
            cameraTarget = ball;
        } else {
            cameraTarget = pausedFocus;
        }
        for (int team = 0; team < 2; team++) {
            if (teams[team][5] != activeTeam && ++teams[team][3] > teams[team][4]) {
                teams[team][5] = activeTeam;
            }
        }
        if (phase == 1) {
            if (teams[0][0] == 1) {
                cameraTarget = players[0][0];
                followedPlayer = players[0][0];
            } else {
                cameraTarget = players[1][0];
                followedPlayer = players[1][0];
            }
            if (--phaseTimer <= 0) {
                setPhase(2, 0);
            }
            lastKicker = -1;
        } else if (phase == 2) {
            int team = 0;
            moveToFormation();
            if (teams[0][0] == 0) {
                team = 1;
            }
            if (phaseTimer == 220) {
                lastKicker = 0;
            }
            // presents the players one after another
            if (phaseTimer < 220 && lastKicker >= 0) {
                if (phaseTimer < 220 - (lastKicker + 1) * 20) {
                    lastKicker++;
                }
                if (lastKicker >= 0 && lastKicker < 11) {
                    cameraTarget = players[team][lastKicker];
                    followedPlayer = players[team][lastKicker];
                    needsRedraw = true;
                } else {
                    cameraTarget = ball;
                }
                if (lastKicker >= 11) {
                    lastKicker = -1;
                }
            }
            if (--phaseTimer <= 0) {
                setPhase(8, 0);
            }
        } else if (phase == 8) {
            moveToFormation();
            if (--phaseTimer <= 0) {
                resetPlayers();
                placeTeams();
                int kicker = 0;
                int index = 10;
                while (index > 0) {
                    if (players[activeTeam][index][51] >= 2 || (players[activeTeam][index][10] & 0x1000000) != 0) {
                        index--;
                        continue;
                    }
                    setPlayerAction(players[activeTeam][index], activeTeam, 3080192, 5242880, 5);
                    kicker = index;
                    players[activeTeam][index][0] = 3080192;
                    players[activeTeam][index][1] = 5242880;
                    break;
                }
                for (int other = 10; other > 0; other--) {
                    if (players[activeTeam][other][51] < 2 && other != kicker && (players[activeTeam][other][10] & 0x1000000) == 0) {
                        setPlayerAction(players[activeTeam][other], activeTeam, 3473408, 5242880, 6);
                        players[activeTeam][other][0] = 3473408;
                        players[activeTeam][other][1] = 5242880;
                        break;
                    }
                }
                setPhase(16, 0);
                needsRedraw = true;
            }
        } else if (phase == 16) {
            moveToFormation();
            if (teams[activeTeam][0] == 0 && --phaseTimer <= 0 || teams[activeTeam][0] == 1 && --phaseTimer <= 0 && kickoffConfirmed) {
                Sound.play(0, false);
                setPhase(64, 0);
                int kicker = 0;
                for (int index = 10; index > 0; index--) {
                    if (players[activeTeam][index][51] < 2 && (players[activeTeam][index][10] & 0x1000000) == 0) {
                        setPlayerAction(players[activeTeam][index], activeTeam, 0, 0, 0);
                        kicker = index;
                        break;
                    }
                }
                int index = 10;
                while (index > 0) {
                    if (players[activeTeam][index][51] >= 2 || index == kicker || (players[activeTeam][index][10] & 0x1000000) != 0) {
                        index--;
                        continue;
                    }
                    kickBallTo(ball, players[activeTeam][index], 1);
                    setPlayerAction(players[activeTeam][index], activeTeam, 0, 0, 10);
                    if (teams[activeTeam][0] == 1) {
                        followedPlayer = players[activeTeam][index];
                    }
                    break;
                }
                kickoffConfirmed = false;
            }
        } else if (phase == 64) {
            clockRunning = 1;
            if ((ball[10] & 0x100) != 0) {
                int lastTouch = ball[18];
                if (gameMode != 3 && (ball[1] < 5242880 && teams[lastTouch & 1][6] == 0 || ball[1] > 5242880 && teams[lastTouch & 1][6] == 1)) {
                    setPhase(8388608, 0);
                } else {
                    setPhase(32, 0);
                }
                followedPlayer = null;
                receiver = null;
                secondReceiver = null;
            } else {
                teams[activeTeam][9]++;
                if (restartDelay > 0 && --restartDelay == 0) {
                    if (pendingRestart == 2 || pendingRestart == 4) {
                        resumePlay();
                    }
                    if (pendingRestart == 3) {
                        setPhase(2097152, 4);
                    }
                }
                updatePlay();
                if (gameMode != 3) {
                    updateAi();
                }
                updateMatch();
            }
            // ball in flight along a curve: move the curve point forward
            if ((ball[10] & 0x20) != 0 && (ball[10] & 0x400) == 0) {
                curvePoint[3] = ball[3] + ball[4] * (curvePoint[6] / 2);
                if (curvePoint[3] > 256) {
                    curvePoint[3] = 256;
                }
                curvePoint[4] = ball[4];
                curvePoint[6]++;
                if (curvePoint[6] > 10) {
                    curvePoint[6] = 10;
                }
                evaluateCurve(curvePoint, curveX, curveY, curveZ);
                cameraTarget = curvePoint;
            }
        } else if (phase != 32 && phase != 8388608) {
            if (phase == 16384) {
                phaseTimer--;
                if (phaseTimer < 20) {
                    showMessage = false;
                }
                if (phaseTimer <= 0) {
                    if (nextPhase != 1024 && nextPhase != 8192) {
                        setPhase(nextPhase, 0);
                    } else if (gameMode != 2) {
                        setPhase(2097152, nextPhase);
                    } else {
                        setPhase(nextPhase, 0);
                    }
                }
            } else if (phase == 256) {
                if (receiver != null && receiver[25] != 36 && receiver[25] != 1) {
                    setPlayerAction(receiver, -1, 0, 0, 36);
                }
                if (secondReceiver != null && secondReceiver[25] != 36 && secondReceiver[25] != 1) {
                    setPlayerAction(secondReceiver, -1, 0, 0, 36);
                }
                if (playersInPlace()) {
                    setPhase(128, 0);
                }
            } else if (phase == 128) {
                if (ball[0] > 0 && ball[0] < 6225920) {
                    setPhase(64, 0);
                }
            } else if (phase == 1024) {
                if (setPiecePlayer != null && setPiecePlayer[25] == 12) {
                    setPhase(2048, 0);
                }
            } else if (phase == 131072) {
                if (setPiecePlayer != null && setPiecePlayer[25] == 12) {
                    setPhase(65536, 0);
                }
            } else if (phase == 2048) {
                updateAi();
                if (teams[activeTeam][0] == 1) {
                    cameraTarget = aimCursor;
                } else {
                    curvePoint[0] = 3145728;
                    curvePoint[1] = ball[1];
                    cameraTarget = curvePoint;
                }
                if (keyUp) {
                    aimCursor[0] -= 131072;
                    aimCursor[1] += 131072;
                    keyUp = false;
                }
                if (keyDown) {
                    aimCursor[0] += 131072;
                    aimCursor[1] -= 131072;
                    keyDown = false;
                }
                if (keyLeft) {
                    aimCursor[0] -= 131072;
                    aimCursor[1] -= 131072;
                    keyLeft = false;
                }
                if (keyRight) {
                    aimCursor[0] += 131072;
                    aimCursor[1] += 131072;
                    keyRight = false;
                }
                if (ball[1] < 5242880) {
                    if (aimCursor[1] > 2621440) {
                        aimCursor[1] = 2621440;
                    }
                    if (aimCursor[1] < 100) {
                        aimCursor[1] = 100;
                    }
                } else {
                    if (aimCursor[1] > 10485660) {
                        aimCursor[1] = 10485660;
                    }
                    if (aimCursor[1] < 7864320) {
                        aimCursor[1] = 7864320;
                    }
                }
                if (aimCursor[0] < 1310720) {
                    aimCursor[0] = 1310720;
                }
                if (aimCursor[0] > 4980736) {
                    aimCursor[0] = 4980736;
                }
            } else if (phase == 512) {
                if (--phaseTimer == 0) {
                    setPhase(64, 0);
                }
            } else if ((phase & 0x83000) != 0) {
                updateAi();
            } else if (phase == 65536) {
                updateAi();
                cursorOnGround = true;
                if (teams[activeTeam][0] == 1) {
                    cameraTarget = aimCursor;
                } else {
                    curvePoint[0] = ball[0];
                    curvePoint[1] = ball[1];
                    cameraTarget = curvePoint;
                }
                if (keyUp) {
                    if (teams[activeTeam][6] == 0) {
                        if (aimCursor[1] >= 10485660) {
                            aimCursor[2] += 65536;
                        } else {
                            aimCursor[1] += 131072;
                        }
                    } else if (aimCursor[1] <= 100) {
                        aimCursor[2] -= 65536;
                        if (aimCursor[2] < 0) {
                            aimCursor[1] = 101;
                        }
                    } else {
                        aimCursor[1] += 131072;
                    }
                    keyUp = false;
                }
                if (keyDown) {
                    if (teams[activeTeam][6] == 0) {
                        if (aimCursor[1] >= 10485660) {
                            aimCursor[2] -= 65536;
                            if (aimCursor[2] < 0) {
                                aimCursor[1] = 10485659;
                            }
                        } else {
                            aimCursor[1] -= 131072;
                        }
                    } else if (aimCursor[1] <= 100) {
                        aimCursor[2] += 65536;
                    } else {
                        aimCursor[1] -= 131072;
                    }
                    keyDown = false;
                }
                if (keyLeft) {
                    aimCursor[0] -= 131072;
                    keyLeft = false;
                }
                if (keyRight) {
                    aimCursor[0] += 131072;
                    keyRight = false;
                }
                if (teams[activeTeam][6] == 1) {
                    if (aimCursor[1] > ball[1] + 3276800) {
                        aimCursor[1] = ball[1] + 3276800;
                    }
                    if (aimCursor[1] > 10485760) {
                        aimCursor[1] = 10485760;
                    }
                    if (aimCursor[1] < ball[1] - 3276800) {
                        aimCursor[1] = ball[1] - 3276800;
                    }
                    if (aimCursor[1] < 100) {
                        aimCursor[1] = 100;
                    }
                } else {
                    if (aimCursor[1] > ball[1] + 3276800) {
                        aimCursor[1] = ball[1] + 3276800;
                    }
                    if (aimCursor[1] < ball[1] - 3276800) {
                        aimCursor[1] = ball[1] - 3276800;
                    }
                    if (aimCursor[1] < 0) {
                        aimCursor[1] = 0;
                    }
                    if (aimCursor[1] > 10485660) {
                        aimCursor[1] = 10485660;
                    }
                }
                if (aimCursor[2] > 0) {
                    if (aimCursor[0] < 2654208) {
                        aimCursor[0] = 2654208;
                    }
                    if (aimCursor[0] > 3637248) {
                        aimCursor[0] = 3637248;
                    }
                } else {
                    if (aimCursor[0] < 0) {
                        aimCursor[0] = 0;
                    }
                    if (aimCursor[0] > 6291456) {
                        aimCursor[0] = 6291456;
                    }
                }
                if (aimCursor[2] < 0) {
                    aimCursor[2] = 0;
                }
                if (aimCursor[2] > 655360) {
                    aimCursor[2] = 655360;
                }
                if (aimCursor[2] > 0) {
                    cursorOnGround = false;
                }
            } else if (phase == 33554432) {
                clockRunning = 0;
                if (gameMode != 3) {
                    updateAi();
                }
                if (teams[activeTeam][0] == 1) {
                    cameraTarget = aimCursor;
                } else {
                    curvePoint[0] = 3145728;
                    curvePoint[1] = ball[1];
                    cameraTarget = curvePoint;
                }
                if (keyUp) {
                    if (teams[activeTeam][6] == 0) {
                        aimCursor[2] += 65536;
                    } else {
                        aimCursor[2] -= 65536;
                    }
                    keyUp = false;
                }
                if (keyDown) {
                    if (teams[activeTeam][6] == 0) {
                        aimCursor[2] -= 65536;
                    } else {
                        aimCursor[2] += 65536;
                    }
                    keyDown = false;
                }
                if (keyLeft) {
                    aimCursor[0] -= 131072;
                    keyLeft = false;
                }
                if (keyRight) {
                    aimCursor[0] += 131072;
                    keyRight = false;
                }
                if (ball[1] < 5242880) {
                    aimCursor[1] = 100;
                } else {
                    aimCursor[1] = 10485660;
                }
                if (aimCursor[2] >= 0) {
                    if (aimCursor[0] < 2654208) {
                        aimCursor[0] = 2654208;
                    }
                    if (aimCursor[0] > 3637248) {
                        aimCursor[0] = 3637248;
                    }
                }
                if (aimCursor[2] < 0) {
                    aimCursor[2] = 0;
                }
                if (aimCursor[2] > 655360) {
                    aimCursor[2] = 655360;
                }
            } else if (phase != 32768) {
                if (phase == 1048576) {
                    cameraTarget = curvePoint;
                    if (--phaseTimer <= 0) {
                        if (gameMode == 3) {
                            resultScreen = 4;
                            selectedItem = -1;
                            setScreen(3);
                        } else {
                            setScreen(14);
                        }
                    }
                } else {
                    if (phase == 2097152) {
                        return;
                    }
                    if (phase == 4194304) {
                        return;
                    }
                    if (phase == 16777216) {
                        if (setPiecePlayer != null && setPiecePlayer[25] == 12) {
                            setPhase(33554432, 0);
                        }
                    } else if (phase == 134217728) {
                        // adjusts the aim values in steps of 5 within 0..100
                        if (keyUp) {
                            keyUp = false;
                            aimY -= 5;
                            if (aimY < 0) {
                                aimY = 0;
                            }
                        } else if (keyDown) {
                            keyDown = false;
                            aimY += 5;
                            if (aimY > 100) {
                                aimY = 100;
                            }
                        } else if (keyLeft) {
                            keyLeft = false;
                            aimX -= 5;
                            if (aimX < 0) {
                                aimX = 0;
                            }
                        } else if (keyRight) {
                            keyRight = false;
                            aimX += 5;
                            if (aimX > 100) {
                                aimX = 100;
                            }
                        }
                    } else if (phase == 4 && --phaseTimer <= 0) {
                        resumePlay();
                    }
                }
            }
        } else {
            phaseTimer--;
            if (phaseTimer < 70) {
                showMessage = false;
                int playerIndex = ball[18] >> 1;
                int team = ball[18] & 1;
                if (playerIndex == 0) {
                    team = lastKicker & 1;
                    playerIndex = lastKicker >> 1;
                }
                cameraTarget = players[team][playerIndex];
            }
            if (phaseTimer == 50) {
                int lastTouch = ball[18];
                int[] toucher = players[lastTouch & 1][lastTouch >> 1];
                int defendingTeam;
                if (ball[1] < 5242880) {
                    defendingTeam = teams[0][6] == 0 ? 0 : 1;
                } else {
                    defendingTeam = teams[0][6] == 1 ? 0 : 1;
                }
                if ((lastTouch & 1) != defendingTeam) {
                    setPlayerAction(toucher, lastTouch & 1, 0, 0, 87);
                }
            }
            if (phaseTimer <= 0) {
                if (gameMode == 1) {
                    activeTeam = ball[1] < 3145728 ? 0 : 1;
                } else if (gameMode == 2) {
                    activeTeam = 0;
                }
                ball[0] = 3145728;
                ball[1] = 5242880;
                resetTeamState(0, 1);
                resetTeamState(1, 1);
                if (gameMode != 2) {
                    setPhase(2097152, 8);
                } else {
                    setPhase(8, 0);
                }
            }
        }
        if (gameMode == 4 && modeTimer > 0 && --modeTimer == 0) {
            onModeFourTimer();
        }
        if (gameMode == 3 && modeTimer > 0 && --modeTimer == 0) {
            onModeThreeTimer();
        }
        if (gameMode == 4 || gameMode == 2 || gameMode == 3) {
            clockRunning = 0;
        }
        if (clockRunning != 0) {
            int elapsed;
            clockMinutes = (elapsed = (int) System.currentTimeMillis() - matchStartTime) / timeScale / 60;
            clockSeconds = elapsed / timeScale % 60;
            // the half only ends while the ball is in play away from the goal being attacked
            canEndHalf = (ball[10] & 0x40) == 0 && (activeTeam != 0 || (ball[1] >> 16) - 120 <= 0) && (activeTeam != 1 || (ball[1] >> 16) - 40 >= 0);
            if (canEndHalf && (clockMinutes >= 45 && matchLength == 1 || clockMinutes >= 90 && matchLength == 2 || clockMinutes >= 15 && matchLength == 3 || clockMinutes >= 30 && matchLength == 4)) {
                setPhase(1048576, 0);
            }
        }
        updateAnimations();
        updateSprites();
        updateCamera();
        updateEffects();
        if (inputDelay > 0) {
            inputDelay--;
        }
        // a ball lying still for too long is fetched by the nearest computer player
        if (phase == 64 && ball[3] == 0 && ball[4] == 0) {
            if (++ball[20] > 15) {
                for (int team = 0; team < 2; team++) {
                    int[] nearest;
                    if (teams[team][0] == 0 && (nearest = nearestPlayer(ball, activeTeam, 1))[25] != 34) {
                        setPlayerAction(nearest, team, 0, 0, 34);
                    }
                }
            }
        } else {
            ball[20] = 0;
        }
    }
}
