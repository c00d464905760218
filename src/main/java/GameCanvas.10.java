import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends FullCanvas implements Runnable {
    public static FIFA2007 midlet;
    public static MathUtil loader;
    public static MenuScreen screens;
    public static SoundManager engine;
    private static boolean paused;
    public static Thread gameThread;
    private static byte[] animBuffer;
    public static int keyState;
    private static int[][] animTable;
    private static int[][] angleTable;
    private static byte[] actionTable;
    private static int[][][] players;
    private static int[][][] defenderStates;
    private static int msPerUnit;
    private static int aggression;
    public static int[][] teamState;
    private static int[] ballPos;
    private static int[] activeBall;
    private static int bonusCountA;
    private static int bonusCountB;
    private static int activeSide;
    private static int counter;
    private static int delay;
    private static int phase;
    public static int mode;
    private static int[] sinTable;
    private static int[] focusA;
    private static int[] altTarget;
    private static int[] auxState;
    private static int frameCount;
    private static boolean fireAPressed;
    private static boolean busy;
    private static boolean ballFlag;
    private static boolean ready;
    private static int[][] ballStats;
    private static int[] handCards;
    private static boolean[][] controlFlags;
    private static int controlIndex;
    private static byte[] animIndexTable = {};
    private static byte[] paletteBuf;
    private static int formationType = 1;
    private static int pause;
    private static int playerSlot;
    private static int opcode;
    private static int argA;
    private static int argB;
    private static int argC;
    private static int argShift;
    private static int cloudSpeed;
    private static int matchType = 0;
    private static int spriteIndex = 0;
    private static boolean hasMusic = true;
    private static boolean hasSfx = false;
    private static boolean hasLogo;
    private static Image logoImage;
    public static boolean debugMode;
    private static int eventFlags;
    public static int kitColorA;
    public static int kitColorB;
    public static int clockTicks;
    public static int nextScreen;
    private static String[] soundNames = {"whistle1", "whistle2"};
    private static String[] musicNames = {"music"};
    public static boolean mirrored = false;
    public static byte[][] bannerData;
    public static byte[][][] animData;
    public static byte[] kickFrames = {
        2, 3, 4
    };
    private static int[][] colorTable = {};
    private static int[] savedState;
    public static boolean hidden = false;
    static long hideTime;
    public static int detailLevel;
    private static int errorFlag;
    public static int ballAnimIdx = -1;
    private static char[] charBuf = {};
    private static Image arrowImage;
    private static int[][] gridCells;
    private static int[] cameraOffset;
    private static Image[][][] spriteImages;
    private static int[][] drawList;
    private static byte[] drawIndex;
    private static Image arrowImage2;
    private static boolean running;

    private static final void resetTurn() {
        handCards[0] = 11;
        handCards[1] = 11;
        controlIndex = 0;
        for (int side = 0; side < 2; side++)
            for (int slot = 0; slot < 8; slot++)
                controlFlags[side][slot] = false;
        startTurn();
    }

    private static final void startTurn() {
        activeSide = controlIndex & 1;
        do {
            handCards[activeSide]--;
            if (handCards[activeSide] < 0)
                handCards[activeSide] = 10;
        } while (players[activeSide][handCards[activeSide]][51] == 2);

        applyAction(players[0][0], 0, 0, 0, 0);
        applyAction(players[1][0], 1, 0, 0, 0);
        defenderStates[activeSide][0][10] = 0;
        defenderStates[activeSide ^ 1][0][10] = 0;
        enterPhase(16777216, 0);
        enterPhase(33554432, 0);
        initPositions();
        computeTarget(activeSide ^ 1, players[activeSide ^ 1][0]);
        setPieceMode(0, 5);
        setPieceMode(1, 5);
        enterPhase(16777216, 0);
        enterPhase(33554432, 0);
    }

    private static final void initPositions() {
        int spacing = 100;
        int angle = 0;
        for (int index = 0; index < 22; index++) {
            int[] player;
            (player = players[index & 1][index >> 1])[18] = player[0] = 3145728 + (sinTable[angle & 255] * spacing >> 8);
            player[19] = player[1] = 5242880 + (sinTable[angle + 64 & 255] * spacing >> 8);
            player[21] = 0;
            spacing += 80;
            angle += 16;
        }
    }

    private static final void markKick(boolean marked) {
        controlFlags[controlIndex & 1][controlIndex >> 1 & 7] = marked;
        if (marked)
            teamState[controlIndex & 1][8]++;
        delay = 20;
    }

    private static final void advanceTurn() {
        controlIndex++;
        if (controlIndex >= 10 && (controlIndex & 1) == 0
                && teamState[0][8] != teamState[1][8]
                || controlIndex < 10
                && (teamState[0][8] > teamState[1][8] + (5 - controlIndex / 2)
                || teamState[1][8] > teamState[0][8]
                + (5 - (controlIndex + 1) / 2))) {
            enterPhase(1048576, 0);
            running = true;
            return;
        }
        ballPos[0] = 3145728;
        ballPos[1] = 10485733;
        startTurn();
    }

    private static final int[] findFreePlayer(int slot, int side) {
        int[] player;
        if ((player = players[side][kickFrames[slot]])[51] < 2
                && (player[10] & 16777216) == 0)
            return player;
        for (int k = 10; k > 0; k--) {
            int[] candidate;
            if ((candidate = players[side][k])[51] < 2
                    && (candidate[10] & 16777216) == 0)
                return candidate;
        }
        return null;
    }

    private static final void resetPlayers() {
        layoutGrid();
        for (int side = 0; side < 2; side++)
            for (int slot = 0; slot < 11; slot++) {
                int[] player;
                (player = players[side][slot])[0] = player[18];
                player[1] = player[19];
                player[14] = player[18];
                player[15] = player[19];
                player[27] = (4 - player[43]) * 8;
            }
        enterPhase(8, 0);
        phase = 2;
        keyState = 0;
    }

    private static final void setAction(int[] player, int action) {
        player[23] = action;
        if (action != 28 && action != 0)
            player[22] = 0;
    }

    private static final int computeFrame(int[] player) {
        int offset = 0;
        int spare1 = 0;
        int spare2 = 0;
        int spare3 = 0;
        int actionType = player[23];
        byte mapped;
        if ((mode == 2 || mode == 4) && !mirrored || mode != 2 && mode != 4
                && mirrored)
            if (actionType >= 0 && actionType <= 44
                    && (mapped = animIndexTable[actionType]) != 0)
                player[23] = mapped;

        int halfFrames;
        if ((animTable[player[23]][1] & 1) != 0)
            halfFrames = animTable[player[23]][1] / 2;
        else
            halfFrames = animTable[player[23]][1] / 2 - 1;
        int rule;
        if ((rule = animTable[player[23]][5]) >= 0)
            offset = angleTable[rule][player[22] / animTable[player[23]][4]];
        else
            switch (rule) {
                case -9:
                    if ((offset = 3 + player[22] / animTable[player[23]][4])
                            > animTable[player[23]][1] - 1)
                        offset = animTable[player[23]][1] - 1;
                    break;
                case -8: {
                    int side = 1;
                    if (player[20] == players[0][5][20])
                        side = 0;
                    if (defenderStates[side][0][3] < 64)
                        offset = 0;
                    else if (defenderStates[side][0][3] < 192)
                        offset = 1;
                    else
                        offset = 2;
                    if (offset > animTable[player[23]][1] - 1)
                        offset = animTable[player[23]][1] - 1;
                    break;
                }
                case -7:
                    if ((offset = player[22] / animTable[player[23]][4]) < 2)
                        offset = 2;
                    if (offset > animTable[player[23]][1] - 1)
                        offset = animTable[player[23]][1] - 1;
                    break;
                case -6:
                    if ((offset = player[22] / animTable[player[23]][4]) > 1)
                        offset = 1;
                    break;
                case -5:
                    offset = animTable[player[23]][1]
                            - player[22] / animTable[player[23]][4]
                            % animTable[player[23]][1];
                    break;
                case -4:
                    if ((offset = player[22] / animTable[player[23]][4])
                            < halfFrames)
                        offset = halfFrames;
                    if (offset > animTable[player[23]][1] - 1)
                        offset = animTable[player[23]][1] - 1;
                    break;
                case -3:
                    if ((offset = player[22] / animTable[player[23]][4])
                            > halfFrames)
                        offset = halfFrames;
                    break;
                case -2:
                    if ((offset = player[22] / animTable[player[23]][4])
                            > animTable[player[23]][1] - 1)
                        offset = animTable[player[23]][1] - 1;
                    break;
                case -1:
                    offset = player[22] / animTable[player[23]][4]
                            % animTable[player[23]][1];
                    break;
                default:
                    break;
            }

        int baseFrame = offset + animTable[player[23]][0];
        int variant = 0;
        int savedDir = player[17];
        if (player[23] != 4
                && ((mode == 2 || mode == 4) && !mirrored || mode != 2
                && mode != 4 && mirrored))
            player[17] = player[17] + 128 & 255;
        switch (animTable[player[23]][6]) {
            case 34:
                variant = (player[17] + 16 & 128) >> 7;
                break;
            case 119:
                if ((player[17] + 16 & 255) < 32) {
                    variant = 0;
                } else if ((player[17] + 16 & 255) < 128) {
                    variant = (player[17] + 16 - 32 & 224) >> 5;
                } else if ((player[17] + 16 & 255) < 160) {
                    variant = 3;
                } else {
                    variant = (player[17] + 16 - 64 & 224) >> 5;
                }
                break;
            case 136:
                variant = (player[17] + 20 + 64 & 128) >> 7;
                break;
            case 170:
                variant = (player[17] + 16 & 192) >> 6;
                break;
            case 221:
                if ((player[17] + 16 & 255) >= 0
                        && (player[17] + 16 & 255) < 16)
                    variant = 5;
                else if ((player[17] + 16 & 255) < 64)
                    variant = 0;
                else if ((player[17] + 16 & 255) < 112)
                    variant = 1;
                else if ((player[17] + 16 & 255) < 144)
                    variant = 2;
                else if ((player[17] + 16 & 255) < 192)
                    variant = 3;
                else if ((player[17] + 16 & 255) < 240)
                    variant = 4;
                else
                    variant = 5;
                break;
            case 255:
                variant = (player[17] + 16 & 224) >> 5;
                break;
            default:
                break;
        }
        player[17] = savedDir;
        player[23] = actionType;
        int result;
        return result = baseFrame + variant * animTable[player[23]][1];
    }

    private static final int getSpeed(int[] player) {
        return 10;
    }

    private static final void loadScript(int scriptIndex) {
        mode = 1;
        if (paletteBuf == null) {
            paletteBuf = MathUtil.loadResource("tutorial", 1121);
        }

        // Skip the lengths of the preceding scripts to find where this one starts.
        playerSlot = 0;
        while (--scriptIndex >= 0) {
            int length = (paletteBuf[(scriptIndex << 2) + 0] & 255) << 0
                    | (paletteBuf[(scriptIndex << 2) + 1] & 255) << 8
                    | (paletteBuf[(scriptIndex << 2) + 2] & 255) << 16
                    | (paletteBuf[(scriptIndex << 2) + 3] & 255) << 24;
            playerSlot += length;
        }

        playerSlot += 36;
    }

    private static final void updateState() {
        switch(matchType) {
            case 0:
                paletteBuf = null;
                System.gc();
                hasLogo = false;
                loadScript(formationType);
                matchType = 1;
                spriteIndex = 30;
                return;
            case 1:
                if (--spriteIndex < 0) {
                    matchType = 3;
                    spriteIndex = 0;
                    return;
                }
                break;
            case 2:
                if (keyState != 0) {
                    matchType = 3;
                    spriteIndex = 0;
                    return;
                }
                break;
            case 3: {
                int spare = 0;
                hasSfx = false;
                eventFlags = 64;
                readScript();
                activeBall = ballPos;

                if (hasMusic) {
                    for (int side = 0; side < 2; ++side) {
                        for (int slot = 0; slot < 11; ++slot) {
                            int[] player = players[side][slot];
                            int dx = ballPos[0] - player[0] >> 8;
                            int dy = ballPos[1] - player[1] >> 8;
                            player[29] = MathUtil.atan2(dx, dy) & 255;
                            player[30] = MathUtil.sqrt(dx * dx + dy * dy >> 16);
                            movePlayer(player, side);
                            if (player[0] < 0) {
                                player[0] = 0;
                            }

                            if (player[0] > 6291456) {
                                player[0] = 6291456;
                            }

                            if (player[1] < 0) {
                                player[1] = 0;
                            }

                            if (player[1] > 10485760) {
                                player[1] = 10485760;
                            }

                            updateGridCells(player, slot << 1 | side);
                            boolean held = updateCarState(player, side);
                            if ((player[10] & 1024) != 0 && !held && slot != 0) {
                                switchPlayer(player, side);
                            }

                            player[10] &= ~1024;
                            defenderStates[side][0][10] &= ~1024;
                            defenderStates[side][1][10] &= ~1024;
                            if (!hasSfx) {
                                if (player[23] == 28 && player[42] == 0) {
                                    player[23] = 31;
                                }

                                advanceAnimation(player);
                            }
                        }
                    }

                    updatePlayer();
                    resolveContacts();
                    return;
                }
                break;
            }
            case 4:
                if (--spriteIndex < 0) {
                    nextScreen = 4;
                    ballAnimIdx = -1;
                    setScene(3);
                    return;
                }
                break;
            case 5:
                playerSlot = 0;
                ++formationType;
                if (formationType > 8) {
                    matchType = 4;
                    spriteIndex = 30;
                    return;
                }
                matchType = 0;
                spriteIndex = 0;
        }

    }

    private static final void readScript() {
        if (--pause <= 0) {
            while (true) {
                opcode = paletteBuf[playerSlot++];
                switch (opcode) {
                    case 0:
                        for (int side = 0; side < 2; ++side) {
                            for (int slot = 0; slot < 11; ++slot) {
                                for (int field = 0; field < 52; ++field) {
                                    if (field != 12 && field != 11 && field != 6 && field != 13) {
                                        players[side][slot][field] = 0;
                                    }
                                }

                                players[side][slot][13] = slot;
                            }
                        }

                        for (int k = 0; k < 21; ++k) {
                            if (k != 12 && k != 11) {
                                ballPos[k] = 0;
                            }
                        }

                        fireAPressed = false;
                        busy = false;
                        break;
                    case 1:
                        argA = paletteBuf[playerSlot++] & 255;
                        argB = paletteBuf[playerSlot++] & 255;
                        argC = paletteBuf[playerSlot++] & 255;
                        argShift = paletteBuf[playerSlot++] & 255;
                        players[cloudSpeed][argA][argB] = argC << argShift;
                        break;
                    case 2:
                        argA = paletteBuf[playerSlot++];
                        argB = paletteBuf[playerSlot++];
                        argC = paletteBuf[playerSlot++];
                        ballPos[argA] = argB << argC;
                        break;
                    case 3:
                        cloudSpeed = paletteBuf[playerSlot++];
                        break;
                    case 4:
                        hasSfx = true;
                        argA = paletteBuf[playerSlot++];
                        if (keyState != argA
                                && ((argA & 255) != 255 || keyState
                                == 0))
                            playerSlot -= 2;

                        if (!hasLogo) {
                            hasLogo = true;
                            matchType = 2;
                            spriteIndex = 50;
                            MenuScreen.vars[2] = 21;
                            MenuScreen.vars[3] = formationType;
                            MenuScreen.changePage(2);
                        }
                        break;
                    case 5:
                        argA = paletteBuf[playerSlot++];
                        switchPlayer(players[cloudSpeed][argA],
                                cloudSpeed);
                        break;
                    case 6: {
                        argA = paletteBuf[playerSlot++];
                        argB = paletteBuf[playerSlot++];
                        int carrier = ballPos[18];
                        players[carrier & 1][carrier >> 1][28] = argA << 1 | cloudSpeed;
                        copyRange(players[carrier & 1][carrier >> 1], ballPos, 0, 2);
                        if (argB == 0) {
                            fireAPressed = true;
                            break;
                        }

                        if (argB == 1) {
                            busy = true;
                        }
                        break;
                    }
                    case 7:
                        hasSfx = true;
                        argA = paletteBuf[playerSlot++];
                        boolean passed = false;
                        if (argA == 0 || argA == 1) {
                            if ((keyState & 16) != 0 && bonusCountA > 50) {
                                keyState &= -17;
                            }

                            if ((keyState & 16) == 0
                                    || bonusCountA == 100) {
                                if (bonusCountA != 0) {
                                    if (argA == 0) {
                                        if (bonusCountA < 50) {
                                            passed = true;
                                        } else {
                                            bonusCountA = 0;
                                        }
                                    } else if (argA == 1) {
                                        if (bonusCountA >= 50) {
                                            passed = true;
                                        } else {
                                            bonusCountA = 0;
                                        }
                                    }
                                }
                            } else {
                                bonusCountA += 20;
                                if (bonusCountA > 100) {
                                    bonusCountA = 100;
                                }
                            }
                        }

                        if (argA == 2 || argA == 3) {
                            if ((keyState & 32) != 0 && bonusCountB > 50) {
                                keyState &= -33;
                            }

                            if ((keyState & 32) == 0
                                    || bonusCountB == 100) {
                                if (bonusCountB != 0) {
                                    if (argA == 2) {
                                        if (bonusCountB < 50) {
                                            passed = true;
                                        } else {
                                            bonusCountB = 0;
                                        }
                                    } else if (argA == 3) {
                                        if (bonusCountB >= 50) {
                                            passed = true;
                                        } else {
                                            bonusCountB = 0;
                                        }
                                    }
                                }
                            } else {
                                bonusCountB += 20;
                                if (bonusCountB > 100) {
                                    bonusCountB = 100;
                                }
                            }
                        }

                        if (argA == 4 && (keyState & 32) != 0) {
                            passed = true;
                        }

                        if (!passed) {
                            playerSlot -= 2;
                            if (!hasLogo) {
                                hasLogo = true;
                                matchType = 2;
                                spriteIndex = 50;
                                MenuScreen.vars[2] = 21;
                                MenuScreen.vars[3] = formationType;
                                MenuScreen.changePage(2);
                            }
                            return;
                        }
                        break;
                    case 8: {
                        argA = paletteBuf[playerSlot++];
                        argB = paletteBuf[playerSlot++];
                        int carrier = ballPos[18];
                        players[carrier & 1][carrier >> 1][28] = argA << 1 | cloudSpeed;
                        copyRange(players[carrier & 1][carrier >> 1], ballPos, 0, 2);
                        ballFlag = true;
                        aggression = bonusCountB;
                        break;
                    }
                    case 9:
                        argA = paletteBuf[playerSlot++];
                        if (argA == 1) {
                            hasMusic = true;
                            break;
                        }

                        hasMusic = false;
                        matchType = 2;
                        spriteIndex = 50;
                        MenuScreen.vars[2] = 21;
                        MenuScreen.vars[3] = formationType;
                        MenuScreen.changePage(2);
                        break;
                    case 10:
                        argA = paletteBuf[playerSlot++];
                        applyAction(players[cloudSpeed][argA], cloudSpeed, 0, 0, 48);
                        break;
                    case 11:
                        argA = paletteBuf[playerSlot++];
                        argB = paletteBuf[playerSlot++];
                        if (argB == 0)
                            focusA = players[cloudSpeed][argA];
                        else if (argB == 1)
                            altTarget = players[cloudSpeed][argA];
                        break;
                    case 15:
                        argA = paletteBuf[playerSlot++];
                        argB = paletteBuf[playerSlot++];
                        pause = argA << argB;
                        break;
                    case 16:
                        matchType = 5;
                        return;
                }

                if (pause > 0) {
                    return;
                }
            }
        }
    }

    private static final void drawSplash(Graphics graphics) {
        graphics.setGrayScale(255);
        if (eventFlags == 2) {
            graphics.setColor(0);
        }

        graphics.fillRect(0, 0, 176, 208);
        if (eventFlags < 3 && logoImage != null) {
            int spare = 0;
            graphics.drawImage(logoImage, 88, 104, 3);
        }

    }

    private static final void updateSplash() {
        int elapsed;
        if ((elapsed = (int)System.currentTimeMillis() - kitColorA
            - (int)hideTime) > 2000) {
            kitColorA = (int)System.currentTimeMillis();
            ++eventFlags;
            hideTime = 0L;
            if (eventFlags >= 3) {
                if (logoImage != null) {
                    logoImage = null;
                    System.gc();
                }

                for (int i = 0; i < 17; ++i) {
                    MenuScreen.setup(2, i, ballAnimIdx);
                }

                setScene(4);
                return;
            }

            logoImage = null;
            System.gc();
            logoImage = MathUtil.loadImage("/logo" + eventFlags + ".png", -1);
        } else if (logoImage == null) {
            logoImage = MathUtil.loadImage("/logo" + eventFlags + ".png", -1);
        }

    }

    public GameCanvas(FIFA2007 app) {
        midlet = app;
        engine = new SoundManager(midlet);
        loader = new MathUtil(midlet);
        paused = true;
        setScene(0);
    }

    public static final void initialize() {
        if (--kitColorA < 0) {
            loadGameData();
            animData = new byte[2][60][];
            bannerData = new byte[2][19];

            for (int k = 0; k < 20; ++k) {
                animData[0][k * 3 + 0] = new byte[30];
                animData[0][k * 3 + 1] = new byte[3];
                animData[0][k * 3 + 2] = new byte[1];
                animData[1][k * 3 + 0] = new byte[30];
                animData[1][k * 3 + 1] = new byte[3];
                animData[1][k * 3 + 2] = new byte[1];
            }

            savedState = new int[10];
            animBuffer = new byte[256];
            SoundManager.init(soundNames, 2, musicNames, 1);
            screens = new MenuScreen(FIFA2007.instance);
            initTables();

            for (int k = 0; k < 256; ++k) {
                animBuffer[k] = 0;
            }

            // Key-state bits indexed by the low byte of the key code.
            animBuffer[50] = 4;
            animBuffer[56] = 8;
            animBuffer[52] = 1;
            animBuffer[54] = 2;
            animBuffer[53] = 16;
            animBuffer[48] = 16;
            animBuffer[42] = -128;
            animBuffer[35] = -128;
            animBuffer[253] = 1;
            animBuffer[252] = 2;
            animBuffer[255] = 4;
            animBuffer[254] = 8;
            animBuffer[251] = 16;
            animBuffer[249] = 64;
            animBuffer[250] = 32;
            System.gc();
            setScene(2);
        }

    }

    public final synchronized void start() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }

    }

    public final synchronized void stop() {
        gameThread = null;
    }

    public final void hideNotify() {
        hidden = true;
        if (eventFlags != 1048576) {
            debugMode = true;
        }

        kitColorB = 0;
        hideTime = System.currentTimeMillis();
        SoundManager.setActive(false);
        SoundManager.stopAll();
    }

    public final void resume() {
        if (hideTime != 0L) {
            hideTime = System.currentTimeMillis() - hideTime;
        }

        keyState = 0;
        SoundManager.setActive(true);
        if (SoundManager.isEnabled() && clockTicks == 4) {
            SoundManager.play(0, true);
        }

        MenuScreen.animTicks = 10;
    }

    public final void keyRepeated(int i) {
    }

    public final void keyReleased(int i) {
        if (clockTicks != 4 && clockTicks != 7 && clockTicks != 14) {
            keyState = 0;
        }

    }

}
