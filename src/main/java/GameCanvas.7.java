import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

/**
 * All match state is static, so one match exists at a time. Positions are 16.16 fixed point: x 0
 * to 0x600000 (96), y 0 to 0xA00000 (160), centre (0x300000, 0x500000). Angles index the 256-step
 * sinTable, and adding 64 gives the cosine.
 */
final class GameCanvas extends FullCanvas implements Runnable {
    public static int spawnCount;
    private static int[][][] players;
    private static int msPerUnit;
    private static int halfLength;
    private static int startTime;
    private static int ballCol;
    private static int ballRow;
    private static int crowdMood;
    private static int[] altCamera;
    public static int[][] teamState;
    private static int[] ballPos;
    private static int[] activeBall;
    private static int bonusCountB;
    private static int bonusCountA;
    private static int activeSide;
    private static int deferredEvent;
    public static int gameMode;
    public static int cupFlag;
    private static int delay;
    private static int phase;
    public static int mode;
    public static int fieldState;
    private static int[] sinTable;
    private static int[] activeAnims;
    private static int[] focusA;
    private static int[] altTarget;
    private static int[] kickTaker;
    private static int[] leftTarget;
    private static int[] auxState;
    private static int[] linesmanX;
    private static int[] ballGoal;
    private static int[] blendedState;
    private static int ballX;
    private static int ballY;
    private static int[] crashCar;
    private static int attackSide;
    private static int[] specialCar;
    private static int outType;
    private static int kickTimer;
    private static boolean fireAPressed;
    private static boolean busy;
    private static boolean cancelled;
    private static boolean ballFlag;
    private static boolean aiFlag;
    private static int ballAnim;
    private static boolean cornerReady;
    private static boolean demoMode;
    private static boolean freeKickReady;
    private static boolean isKickoff;
    private static int[] handCards;
    private static int cameraZoom;
    private static int randomDelayB;
    private static int distanceMetric;
    private static int rethinkCounter = 0;
    private static byte[] animIndexTable = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 12, 9, 10, 0, 0, 0, 18, 19, 16, 17, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 39, 40, 37, 38, 43, 44, 41, 42 };
    private static boolean hasLogo;
    private static int eventFlags;
    public static int clockTicks;
    public static int nextScreen;
    public static boolean mirrored = false;
    public static byte[][][] animData;
    public static byte[][] animFrameTable = { { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }, { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 } };
    public static byte[] kickFrames = { 2, 3, 4 };
    public static int detailLevel;
    public static int ballAnimIdx = -1;
    private static Image ballImage2;
    private static Image arrowImage;
    private static int[][] boxLines = { { 131, 339 }, { 814, 510 }, { 1963, 223 }, { 1279, 52 } };
    private static boolean flagPaused;
    private static boolean running;

    /**
     * Stores flag in eventFlags and arg0 in deferredEvent, then prepares the restart that flag
     * names. Unlisted flags change only those two fields.
     */
    private static final void enterPhase(int flag, int arg0) {
        int[] probe = new int[13];
        // prevFlag must be read before eventFlags is replaced. The 16384 case uses it to tell
        // whether the previous flag was 64.
        int prevFlag = eventFlags;
        eventFlags = flag;
        deferredEvent = arg0;
        switch (flag) {
            case 1:
                setPieceMode(0, 4);
                setPieceMode(1, 4);
                phase = 70;
                break;
            case 64:
                kickTimer = 0;
                flagPaused = true;
                // Back-dates startTime by ballCol * msPerUnit + ballRow * halfLength, so elapsed
                // time measured from it resumes at those counts. The int cast drops the clock's
                // high bits. Differences against another value cast the same way still come out
                // right under int wrap-around.
                startTime = (int)System.currentTimeMillis() - ballCol * msPerUnit - ballRow * halfLength;
                ballPos[10] &= ~0x100;
                for (int i = 0; i < 2; i++) {
                    if (players[i][0][25] != 68 && players[i][0][25] != 38) {
                        applyAction(players[i][0], 0, 0, 0, 26);
                    }
                }
                break;
            case 524288:
                kickTaker = null;
                activeAnims = null;
                leftTarget = null;
                auxState = null;
                linesmanX = null;
                phase = 40;
                applyAction(players[activeSide][0], activeSide, 0, 0, 12);
                layoutPieces();
                boolean kickerSet = false;
                for (int team = 0; team < 2; team++) {
                    for (int idx = 1; idx < 11; idx++) {
                        int[] p = players[team][idx];
                        if (p[51] < 2 && (p[10] & 0x1000000) == 0) {
                            // Only the first eligible player on the active side becomes kicker.
                            // That is index 1 when the ball is in the x <= 0x300000 half,
                            // otherwise the index formations lists for that team's setup. Everyone
                            // else on both teams returns to [18],[19] with action 76. Players with
                            // [51] >= 2 or flag 0x1000000 are skipped.
                            boolean isKicker =
                                (activeSide == team && !kickerSet)
                                && ((idx == 1 && ballPos[0] <= 0x300000)
                                    || (idx == formations[teamState[team][1]][1] && ballPos[0] > 0x300000));
                            if (isKicker) {
                                leftTarget = p;
                                applyAction(p, -1, p[18], p[19] - sinTable[(p[20] + 64) & 0xFF] * 20, 17);
                                kickerSet = true;
                            } else {
                                applyAction(p, team, p[18], p[19], 76);
                            }
                        }
                    }
                }
                probe[0] = ballPos[0];
                // % binds before <<, so this is (random() % 10) whole units past halfway; a result
                // of 7 gives y 0x570000. A negative random() would put the probe up to 9 units
                // short of halfway.
                probe[1] = 0x500000 + (MathUtil.random() % 10 << 16);
                int[] nearA = findNearestUnit(probe, activeSide, 0);
                int[] nearB = findNearestUnit(probe, activeSide ^ 1, 0);
                // findNearestUnit reports distance only through the static distanceMetric, which
                // every call overwrites. Both lookups are repeated so each distance is read right
                // after its own call. Without the repeat, disA would hold the other team's
                // distance.
                findNearestUnit(probe, activeSide, 0);
                int disA = distanceMetric;
                findNearestUnit(probe, activeSide ^ 1, 0);
                int disB = distanceMetric;
                if (disA > disB) {
                    linesmanX = nearB;
                } else {
                    linesmanX = nearA;
                }
                // In gameMode 2 the distance comparison is overridden: side 1 always gets nearB,
                // side 0 nearA.
                if (gameMode == 2) {
                    if (activeSide == 1) {
                        linesmanX = nearB;
                    } else {
                        linesmanX = nearA;
                    }
                }
                break;
            case 8388608:
                blendedState[0] = 0x300000;
                blendedState[1] = 0x500000;
                blendedState[6] = -5;
                SoundManager.play(0, false);
                phase = 80;
                if (gameMode != 4 && gameMode != 3) {
                    int scor = 0;
                    // The team credited is scor ^ 1. Worked case: ball at y < 0x500000 with
                    // teamState[0][6] == 1 gives scor 1, so team 0's [8] rises; updateAi steers a
                    // side with [6] == 1 toward y 0. Only team 0's [6] is read, so the two teams'
                    // values are taken to differ.
                    if (ballPos[1] < 0x500000) {
                        scor = (teamState[0][6] == 0 ? 0 : 1);
                    } else {
                        scor = (teamState[0][6] == 1 ? 0 : 1);
                    }
                    teamState[scor ^ 1][8]++;
                }
                break;
            case 256:
                activeAnims = null;
                focusA = null;
                altTarget = null;
                // altCamera is written only in the 16384 case, so that case must have run first or
                // the ball returns to a stale spot.
                ballPos[0] = altCamera[0];
                ballPos[1] = altCamera[1];
                ballPos[2] = altCamera[2];
                clearVelocity(ballPos);
                for (int i = 1; i < 11; i++) {
                    int[] p = players[activeSide][i];
                    if ((i == 10 || p[0] < 0x300000 && altCamera[0] < 0x300000 || p[0] > 0x300000 && altCamera[0] > 0x300000) && p[51] < 2 && (p[10] & 0x1000000) == 0) {
                        applyAction(p, -1, altCamera[0] + (altCamera[0] < 0x300000 ? -0x30000 : 0x30000), altCamera[1], 11);
                        break;
                    }
                }
                break;
            case 1024:
                activeAnims = null;
                // Corner spot nearest the snapshot: x 1 or 95 (0x5F0000), y 1 or 159 (0x9F0000).
                ballPos[0] = altCamera[0] < 0x300000 ? 1 : 6225920;
                ballPos[1] = altCamera[1] < 0x500000 ? 1 : 10420224;
                ballPos[2] = 0;
                clearVelocity(ballPos);
                int[] cornerTaker = findFreePlayer(0, activeSide);
                kickTaker = cornerTaker;
                layoutPieces();
                // The taker stands 4 units (0x40000) beyond the ball, outside the side line.
                applyAction(cornerTaker, -1, ballPos[0] + (ballPos[0] < 0x300000 ? -0x40000 : 0x40000), ballPos[1], 11);
                scatterItems();
                ballGoal[0] = 0x300000;
                // 1376256 is 0x150000, 21 units from the y-0 end; it is mirrored below to 139
                // (0x8B0000) when the ball is in the far half.
                ballGoal[1] = 1376256;
                ballGoal[2] = 0;
                if (ballPos[1] > 0x500000) {
                    ballGoal[1] = 0xA00000 - ballGoal[1];
                }
                break;
            case 65536:
                ballGoal[0] = 0x300000;
                ballGoal[1] = 1376256;
                ballGoal[2] = 0;
                if (ballPos[1] > 0x500000) {
                    ballGoal[1] = 0xA00000 - ballGoal[1];
                }
                cornerReady = false;
                demoMode = false;
                freeKickReady = false;
                isKickoff = false;
                break;
            case 33554432:
                ballGoal[0] = 0x300000;
                ballGoal[1] = 1376256;
                ballGoal[2] = 0;
                if (ballPos[1] > 0x500000) {
                    ballGoal[1] = 0xA00000 - ballGoal[1];
                }
                cornerReady = false;
                demoMode = false;
                freeKickReady = false;
                isKickoff = false;
                phase = 20;
                break;
            case 131072:
                spawnCount = 0;
                kickTaker = null;
                activeAnims = null;
                for (int i = 0; i < 5; i++) {
                    ballPos[i] = 0;
                }
                ballPos[0] = ballX;
                ballPos[1] = ballY;
                layoutPieces();
                positionCars();
                // targetX is 5.5 units (0x58000) from centre on the ball's own side. targetY is
                // the y-0 end for a side whose [6] is 1, else the far end. The player is placed 10
                // sinTable steps behind the ball, opposite that direction.
                int sign = ballPos[0] < 0x300000 ? 1 : -1;
                int targetX = 0x300000 + sign * 0x58000;
                int targetY = (activeSide == 0 && teamState[0][6] == 1) || (activeSide == 1 && teamState[1][6] == 1) ? 0 : 0xA00000;
                int angle = MathUtil.atan2((targetX - ballPos[0]) >> 8, (targetY - ballPos[1]) >> 8);
                int[] carObj = findFreePlayer(1, activeSide);
                applyAction(carObj, activeSide,
                    ballPos[0] - sinTable[angle & 0xFF] * 10,
                    ballPos[1] - sinTable[(angle + 64) & 0xFF] * 10,
                    11);
                if (gameMode == 4) {
                    // In gameMode 4 the player is snapped to [14],[15] instead of the computed
                    // spot.
                    carObj[0] = carObj[14];
                    carObj[1] = carObj[15];
                }
                scatterItems();
                break;
            case 262144:
                kickTaker = null;
                if (ballPos[0] < 0x300000) {
                    // Keeper's [14],[15] are set by the ball's quarter: x 32 or 64, y 20 or 140.
                    players[activeSide][0][14] = 0x200000;
                } else {
                    players[activeSide][0][14] = 0x400000;
                }
                if (ballPos[1] < 0x500000) {
                    players[activeSide][0][15] = 0x140000;
                } else {
                    players[activeSide][0][15] = 0x8C0000;
                }
                layoutPieces();
                // kickerSet, probe, nearA, nearB, disA and disB are declared in the 524288 case.
                // Switch cases share one scope, so each later case must reassign them before
                // reading them.
                kickerSet = false;
                for (int team = 0; team < 2; team++) {
                    for (int idx = 1; idx < 11; idx++) {
                        int[] p = players[team][idx];
                        if (p[51] < 2 && (p[10] & 0x1000000) == 0) {
                            boolean isKicker =
                                (activeSide == team && !kickerSet)
                                && ((idx == 1 && ballPos[0] <= 0x300000)
                                    || (idx == formations[teamState[team][1]][1] && ballPos[0] > 0x300000));
                            if (isKicker) {
                                leftTarget = p;
                                applyAction(p, -1, p[18], p[19] - sinTable[(p[20] + 64) & 0xFF] * 20, 17);
                                kickerSet = true;
                            } else {
                                applyAction(p, team, p[18], p[19], 76);
                            }
                        }
                    }
                }
                break;
            case 16384:
                SoundManager.play(0, false);
                altCamera[0] = ballPos[0];
                altCamera[1] = ballPos[1];
                altCamera[2] = ballPos[2];
                phase = 25;
                int prevD = ballPos[18];
                // ballPos[18] packs (index << 1) | side; 7 decodes to side 1, index 3. The
                // previous holder is released only while still in action 9.
                if (players[prevD & 1][prevD >> 1][25] == 9) {
                    applyAction(players[prevD & 1][prevD >> 1], prevD & 1, 0, 0, 0);
                }
                if (gameMode == 1) {
                    // In gameMode 1 possession alternates and both teams' [5] mirror it; other
                    // modes always hand it to side 0.
                    activeSide ^= 1;
                    teamState[0][5] = activeSide;
                    teamState[1][5] = activeSide;
                } else {
                    activeSide = 0;
                }
                if (gameMode == 4 && prevFlag == 64) {
                    delay = 20;
                }
                ballPos[10] = 0;
                break;
            case 8192:
                kickTaker = null;
                activeAnims = null;
                leftTarget = null;
                auxState = null;
                linesmanX = null;
                phase = 40;
                // 917504 is 0xE0000, so the ball sits 14 units either side of centre at y 9 or
                // 151. The keeper goes to y 2 or 158, 7 units behind it.
                ballPos[0] = 0x300000 + (altCamera[0] < 0x300000 ? -917504 : 917504);
                ballPos[1] = (altCamera[1] < 0x500000) ? 589824 : 9895936;
                ballPos[2] = 0;
                clearVelocity(ballPos);
                layoutPieces();
                int moveX = 0x300000 + (altCamera[0] < 0x300000 ? -917504 : 917504);
                int moveY = (altCamera[1] < 0x500000) ? 131072 : 10354688;
                applyAction(players[activeSide][0], activeSide, moveX, moveY, 11);
                kickerSet = false;
                for (int team = 0; team < 2; team++) {
                    for (int idx = 1; idx < 11; idx++) {
                        int[] p = players[team][idx];
                        if (p[51] < 2 && (p[10] & 0x1000000) == 0) {
                            boolean isKicker =
                                (activeSide == team && !kickerSet)
                                && ((idx == 1 && ballPos[0] <= 0x300000)
                                    || (idx == formations[teamState[team][1]][1] && ballPos[0] > 0x300000));
                            if (isKicker) {
                                leftTarget = p;
                                applyAction(p, -1, p[18], p[19] - sinTable[(p[20] + 64) & 0xFF] * 20, 17);
                                kickerSet = true;
                            } else {
                                applyAction(p, team, p[18], p[19], 76);
                            }
                        }
                    }
                }
                probe[0] = ballPos[0];
                probe[1] = 0x500000 + (MathUtil.random() % 10 << 16);
                nearA = findNearestUnit(probe, activeSide, 1);
                nearB = findNearestUnit(probe, activeSide ^ 1, 1);
                // Lookups are repeated for the same reason as in the 524288 case: each call
                // overwrites distanceMetric.
                findNearestUnit(probe, activeSide, 1);
                disA = distanceMetric;
                findNearestUnit(probe, activeSide ^ 1, 1);
                disB = distanceMetric;
                if (disA > disB) {
                    linesmanX = nearB;
                } else {
                    linesmanX = nearA;
                }
                if (gameMode == 2) {
                    if (activeSide == 1) {
                        linesmanX = nearB;
                    } else {
                        linesmanX = nearA;
                    }
                }
                break;
            case 2097152:
                resetPlayback();
                eventFlags = 0x200000;
                break;
            case 1048576:
                blendedState[0] = 0x300000;
                blendedState[1] = 0x500000;
                blendedState[6] = -5;
                activeBall = blendedState;
                SoundManager.play(1, false);
                // mode 1 or equal [8] counts give both sides piece mode 6. Otherwise the side with
                // more gets 6 and the other 7.
                if (mode == 1 || teamState[0][8] == teamState[1][8]) {
                    setPieceMode(0, 6);
                    setPieceMode(1, 6);
                } else if (teamState[0][8] > teamState[1][8]) {
                    setPieceMode(0, 6);
                    setPieceMode(1, 7);
                } else {
                    setPieceMode(0, 7);
                    setPieceMode(1, 6);
                }
                phase = 100;
                break;
            case 16777216:
                activeAnims = null;
                ballPos[0] = 0x300000;
                // 1114112 is 0x110000 (y 17) and 9371648 is 0x8F0000 (y 143). The taker stands 6
                // units (0x60000) on the halfway side.
                ballPos[1] = (ballPos[1] < 0x500000) ? 1114112 : 9371648;
                ballPos[10] = 0;
                ballPos[2] = 0;
                clearVelocity(ballPos);
                int[] chosen;
                if (gameMode == 3) {
                    // In gameMode 3 the taker is the index handCards holds for that side, not a
                    // free player.
                    chosen = players[activeSide][handCards[activeSide]];
                } else {
                    chosen = findFreePlayer(2, activeSide);
                }
                kickTaker = chosen;
                applyAction(chosen, -1, ballPos[0], ballPos[1] + (ballPos[1] < 0x500000 ? 393216 : -393216), 11);
                ballGoal[0] = 0x300000;
                ballGoal[1] = 1376256;
                ballGoal[2] = 0;
                if (ballPos[1] > 0x500000) {
                    ballGoal[1] = 0xA00000 - ballGoal[1];
                }
                break;
            case 32:
                blendedState[0] = 0x300000;
                blendedState[1] = 0x500000;
                blendedState[6] = -5;
                SoundManager.play(0, false);
                phase = 80;
                if (gameMode != 4 && gameMode != 3) {
                    // Same credit rule as the 8388608 case; the two must stay in step.
                    int who = 0;
                    if (ballPos[1] < 0x500000) {
                        who = (teamState[0][6] == 0 ? 0 : 1);
                    } else {
                        who = (teamState[0][6] == 1 ? 0 : 1);
                    }
                    teamState[who ^ 1][8]++;
                }
                break;
            case 128:
                phase = 5;
                break;
            case 512:
                phase = 5;
                break;
            case 4194304:
                break;
            case 16:
                ballPos[0] = 0x300000;
                ballPos[1] = 0x500000;
                ballPos[2] = 0;
                clearVelocity(ballPos);
                ballPos[10] = 0;
                activeBall = ballPos;
                running = true;
                phase = 20;
                break;
            case 8:
                phase = 50;
                int firstIdx = 0;
                // Scans from index 10 down: the first eligible player goes to x 47 (0x2F0000), the
                // next different one to x 53 (0x350000). If none is found, firstIdx stays 0, which
                // the second scan never visits.
                for (int i = 10; i > 0; i--) {
                    if (players[activeSide][i][51] < 2 && (players[activeSide][i][10] & 0x1000000) == 0) {
                        applyAction(players[activeSide][i], activeSide, 0x2F0000, 0x500000, 5);
                        firstIdx = i;
                        break;
                    }
                }
                for (int i = 10; i > 0; i--) {
                    if (players[activeSide][i][51] < 2 && i != firstIdx && (players[activeSide][i][10] & 0x1000000) == 0) {
                        applyAction(players[activeSide][i], activeSide, 0x350000, 0x500000, 6);
                        break;
                    }
                }
                break;
            case 2:
                layoutGrid();
                phase = 250;
                break;
            case 4:
                setPieceMode(0, 0);
                setPieceMode(1, 0);
                phase = 50;
                // animFrameTable row 1 is row 0 shifted by one, so the two teams map index to
                // different slots; crashCar[13] must be 0 to 10.
                int charId = animFrameTable[1 ^ attackSide][crashCar[13]];
                // Reaching exactly 2 takes the second branch; elsewhere players with [51] >= 2 are
                // left out of play.
                crashCar[51]++;
                if (crashCar[51] != 2) {
                    teamState[1 ^ attackSide][14]++;
                    applyAction(crashCar, attackSide, 0, 0, 81);
                    if (specialCar != null && specialCar[25] == 86) {
                        specialCar[0] = -0x40000;
                    }
                } else {
                    teamState[1 ^ attackSide][13]++;
                    applyAction(crashCar, attackSide, 0, 0x500000, 80);
                }
                // Stored per team at slot charId * 3 + 2, and copied to MenuScreen.playerFlags
                // only for a team whose [0] is 1.
                animData[1 ^ attackSide][charId * 3 + 2][0] = (byte)crashCar[51];
                if (teamState[1 ^ attackSide][0] == 1) {
                    MenuScreen.playerFlags[charId] = animData[1 ^ attackSide][charId * 3 + 2][0];
                }
                break;
            case 2048:
                cornerReady = false;
                demoMode = false;
                freeKickReady = false;
                isKickoff = false;
                ballGoal[0] = 0x300000;
                ballGoal[1] = 1376256;
                ballGoal[2] = 0;
                if (ballPos[1] > 0x500000) {
                    ballGoal[1] = 0xA00000 - ballGoal[1];
                }
                break;
            case 4096:
                phase = 10;
                break;
            case 134217728:
                cornerReady = false;
                demoMode = false;
                freeKickReady = false;
                isKickoff = false;
                cameraZoom = 50;
                randomDelayB = 50;
                running = true;
                break;
            case 268435456:
                break;
            default:
                break;
        }
    }

    /**
     * Increments mode first. Periods 1, 2 and 4 restart play, 3 ends the match unless drawn extra
     * play applies, and 5 enters gameMode 3.
     */
    private static final void advancePeriod() {
        mode++;
        ballRow = 0;
        specialCar = null;
        switch (mode) {
            case 1:
                ballCol = 0;
                // Precedence makes this (mode + 1) & 1: modes 1 and 3 give side 0, modes 2 and 4
                // give side 1, before mirrored flips it.
                activeSide = (mode + 1 & 1);
                if (mirrored) {
                    activeSide = 1 - activeSide;
                }
                enterPhase(1, 0);
                break;
            case 2:
            case 4:
                if (mode == 2) {
                    // ballCol feeds the startTime back-dating in the 64 case: 45 for mode 2, 15
                    // for mode 4.
                    ballCol = 45;
                } else {
                    ballCol = 15;
                }
                activeSide = (mode + 1 & 1);
                if (mirrored) {
                    activeSide = 1 - activeSide;
                }
                ballPos[0] = 0x300000;
                ballPos[1] = 0x500000;
                // -97 is ~0x60, so this clears only the 0x20 and 0x40 flags of the ball.
                ballPos[10] &= -97;
                setPieceMode(0, 1);
                setPieceMode(1, 1);
                enterPhase(8, 0);
                // Overrides the phase 50 that enterPhase(8) just set.
                phase = -1;
                break;
            case 3:
                // Extra play only on equal [8] counts with nonzero fieldState. A fieldState of 1
                // or 3 restarts from the centre, 2 goes to gameMode 3 with the ball at y 158
                // (0x9E0000), and any other value does nothing.
                if (teamState[0][8] == teamState[1][8] && fieldState != 0) {
                    switch (fieldState) {
                        case 1:
                        case 3:
                            ballCol = 0;
                            activeSide = (mode + 1 & 1);
                            if (mirrored) {
                                activeSide = 1 - activeSide;
                            }
                            ballPos[0] = 0x300000;
                            ballPos[1] = 0x500000;
                            ballPos[10] &= -97;
                            setPieceMode(0, 1);
                            setPieceMode(1, 1);
                            enterPhase(8, 0);
                            phase = -1;
                            break;
                        case 2:
                            ballPos[0] = 0x300000;
                            ballPos[1] = 0x9E0000;
                            gameMode = 3;
                            setScene(6);
                            break;
                    }
                    // This break leaves the outer switch; the inner ones only leave the inner
                    // switch. A draw with nonzero fieldState therefore never reaches the screen
                    // change below, even for an unlisted fieldState.
                    break;
                }
                nextScreen = 4;
                ballAnimIdx = -1;
                if (cupFlag == 1) {
                    ballAnimIdx = 23;
                }
                setScene(3);
                break;
            case 5:
                ballPos[0] = 0x300000;
                ballPos[1] = 0x9E0000;
                gameMode = 3;
                setScene(6);
                break;
        }
    }

    private static final void restartPlay() {
        int offsetX = ballX - 0x300000;
        int y = ballY;
        // y is mirrored for a team with [6] == 0 so the goal-area test always measures from the
        // same end.
        if (teamState[attackSide][6] == 0) {
            y = 0xA00000 - y;
        }
        activeSide = 1 ^ attackSide;
        if (outType == 4) {
            // outType 4 counts in [15], any other in [12], for the side that did not attack.
            teamState[attackSide ^ 1][15]++;
        } else {
            teamState[attackSide ^ 1][12]++;
        }
        // ball left the field close to the goal: restart from the goal area
        if (y <= 1769472 && offsetX >= -1900544 && offsetX <= 1900544) {
            // 1769472 is 27 units (0x1B0000); 1900544 is 29 units (0x1D0000) either side of
            // centre. The follow-up flag travels as arg0 into deferredEvent.
            enterPhase(16384, 16777216);
        } else {
            enterPhase(16384, 131072);
        }
        if (activeAnims != null) {
            applyAction(activeAnims, -1, 0, 0, 0);
            activeAnims = null;
        }
    }

    private static final void switchPlayer(int[] car, int side) {
        int switchedTeam = (activeSide != side ? 1 : 0);
        teamState[0][3] = 0;
        teamState[1][3] = 0;
        int ballSpecial = ballPos[18];
        // An old holder in action 9, 38 or 37 gets action 0 when possession stays with its team,
        // 14 when it changes.
        int ballTid = players[ballSpecial & 1][ballSpecial >> 1][25];
        if (ballTid == 9 || ballTid == 38 || ballTid == 37) {
            if (side == activeSide) {
                applyAction(players[ballSpecial & 1][ballSpecial >> 1], -1, 0, 0, 0);
            } else {
                applyAction(players[ballSpecial & 1][ballSpecial >> 1], -1, 0, 0, 14);
                if (teamState[ballSpecial & 1][0] == 1 && players[ballSpecial & 1][ballSpecial >> 1] == activeAnims) {
                    activeAnims = null;
                }
            }
        }
        // While any 0x460 flag is set, the bonus counters and button latches survive only if the
        // old holder's [28] names this same player.
        if ((ballPos[10] & 0x460) != 0) {
            int carSpecial = players[ballSpecial & 1][ballSpecial >> 1][28];
            if (side == (carSpecial & 1) && car[13] == carSpecial >> 1) {
                // same special type, do not reset
            } else {
                bonusCountA = 0;
                bonusCountB = 0;
                cancelled = false;
                ballFlag = false;
                fireAPressed = false;
            }
        } else {
            bonusCountA = 0;
            bonusCountB = 0;
            cancelled = false;
            ballFlag = false;
            fireAPressed = false;
        }
        copyRange(car, ballPos, 3, 2);
        ballPos[0] = car[0] + (sinTable[car[17] & 0xFF] * 200 >> 8);
        ballPos[1] = car[1] + (sinTable[(car[17] + 64) & 0xFF] * 200 >> 8);
        ballPos[6] = 0;
        ballPos[10] = 0;
        ballPos[10] |= 128;
        activeSide = side;
        // Written only after the old holder has been read from ballPos[18] above.
        ballPos[18] = (car[13] << 1) | side;
        // Index 0 gets only [26] = 29, no action, and never becomes activeAnims.
        if (car[13] == 0) {
            car[26] = 29;
        } else if (ballPos[2] >= 313344) {
            applyAction(car, side, 0, 0, 75);
            if (teamState[side][0] == 1) {
                activeAnims = car;
            }
        } else {
            applyAction(car, side, 0, 0, 9);
            if (teamState[side][0] == 1) {
                activeAnims = car;
            }
        }
        if (switchedTeam != 0) {
            focusA = null;
            altTarget = null;
        }
        if (gameMode == 4 && switchedTeam != 0) {
            delay = 20;
        } else if (gameMode == 3) {
            markKick(false);
        }
    }

    private static final void updateAi(int[] car) {
        // Shifted down 8 bits before squaring; 0x1900000 is 5120 squared, that is 20 units from
        // home [18],[19].
        int dx = (car[0] - car[18]) >> 8;
        int dy = (car[1] - car[19]) >> 8;
        int urgentToBall = 0;
        if (dx * dx + dy * dy > 0x1900000 && (dy < 0 && teamState[activeSide][6] == 1 || dy > 0 && teamState[activeSide][6] == 0 || car[48] > 100) && car[48] > 15) {
            urgentToBall = 1;
        }
        int nearGoal = 0;
        if (aiFlag && (ballAnim == 0 || ballAnim == 1)) {
            nearGoal = 1;
        }
        int inKickZone = 0;
        // Kick zone means the ball is beyond y 133 or below 26 toward the side's attacking end,
        // and within 40 units (0x280000) of centre x.
        if ((teamState[activeSide][6] == 0 && ballPos[1] > 0x850000) || (teamState[activeSide][6] == 1 && ballPos[1] < 0x1A0000)) {
            int bx = ballPos[0] - 0x300000;
            if (bx > -0x280000 && bx < 0x280000) {
                inKickZone = 1;
            }
        }
        boolean avoidObstacle = false;
        int curAngle = car[17];
        int stepAngle = curAngle + 64 & 0xFF;
        int probeX = car[0] + sinTable[curAngle] * 10;
        int probeY = car[1] + sinTable[stepAngle] * 10;
        // Crossing a side line turns 32 steps and blocks the goal-heading override. Crossing an
        // end line turns but leaves avoidObstacle false, so the override below may replace that
        // turn.
        if (probeX < 0 || probeX > 0x600000) {
            if (car[20] == 0 && probeX < 0 || car[20] == 128 && probeX > 0x600000) {
                ballPos[19] = curAngle + 32 & 0xFF;
            } else {
                ballPos[19] = curAngle - 32 & 0xFF;
            }
            avoidObstacle = true;
        } else if (probeY < 0 || probeY > 0xA00000) {
            if (car[20] == 0 && probeX < 0x300000 || car[20] == 128 && probeX > 0x300000) {
                ballPos[19] = curAngle + 32 & 0xFF;
            } else {
                ballPos[19] = curAngle - 32 & 0xFF;
            }
        } else {
            // For each opponent with [30] < 15, the angle difference is folded the short way
            // round. A turn away needs diff <= 16 and an expired rethinkCounter, which then waits
            // 15 decrements. The counter is static and falls once per such opponent per call.
            for (int i = 0; i < 11; i++) {
                if (players[1 - activeSide][i][30] < 15) {
                    int obsAngle = players[1 - activeSide][i][29] + 128 & 0xFF;
                    int steer = obsAngle - curAngle > 0 ? 1 : -1;
                    if (obsAngle - curAngle < -128 || obsAngle - curAngle > 128) {
                        steer *= -1;
                    }
                    int diff = obsAngle - curAngle;
                    if (diff < 0) {
                        diff = -diff;
                    }
                    if (diff > 128) {
                        diff = 255 - diff;
                    }
                    rethinkCounter--;
                    if (rethinkCounter <= 0 && diff <= 16) {
                        avoidObstacle = true;
                        ballPos[19] = curAngle + 32 * (steer * -1) & 0xFF;
                        rethinkCounter = 15;
                    }
                }
            }
        }
        // Called only for distanceMetric; 0xF0000 is 15 units.
        findNearestUnit(car, activeSide ^ 1, 0);
        if (!avoidObstacle && (car[48] < 5 || distanceMetric > 0xF0000)) {
            int goalX = car[18] - car[0] >> 8;
            int goalY = ((teamState[activeSide][6] != 1) ? 0xA00000 : 0) - car[1] >> 8;
            ballPos[19] = MathUtil.atan2(goalX, goalY);
        }
        // The kick zone takes precedence over the pass requests below.
        if (inKickZone != 0) {
            ballFlag = true;
        } else if (nearGoal != 0 || urgentToBall != 0) {
            if (focusA != null && focusA[13] > 0) {
                // Same (index << 1) | side packing as ballPos[18]. focusA wins over altTarget, and
                // index 0 is never picked.
                car[28] = (focusA[13] << 1) | activeSide;
                fireAPressed = true;
            } else if (altTarget != null && altTarget[13] > 0) {
                car[28] = (altTarget[13] << 1) | activeSide;
                busy = true;
            }
        }
    }
}
