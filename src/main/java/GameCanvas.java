import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen drawn at a fixed 176x208, with the match state and the per-frame unit updates. All
 * state is static, so every instance shares it. Positions are 16.16 fixed point on a 96×160
 * field; angles run 0..255, and sinTable at angle + 64 gives the second component.
 */
final class GameCanvas extends FullCanvas implements Runnable {
    public static FIFA2007 midlet;
    public static MathUtil loader;
    public static MenuScreen screens;
    public static SoundManager engine;
    private static boolean readyToPaint;
    public static Thread gameThread;
    private static byte[] keyMap;
    public static int keyState;
    private static int[][] animTable;
    private static int[][] frameSequences;
    private static byte[] actionTable;
    private static int[] shotTable;
    private static int[][][] players;
    private static int[][][] keeperParts;
    public static int matchMinutes = 3;
    private static int msPerGameMinute;
    private static int msPerGameSecond;
    private static int startTime;
    private static int clockMinutes;
    private static int clockSeconds;
    private static boolean inPlayArea = true;
    public static int difficulty;
    private static int[] passTarget;
    private static int passFlags;
    private static int targetX;
    private static int targetY;
    private static int targetZ;
    private static int curveHeight2;
    private static int curveHeight1;
    private static int shotStrength;
    private static int[] deadBallSpot;
    private static int[] ballCurveX;
    private static int[] ballCurveY;
    private static int[] ballCurveZ;
    private static int[] diveCurveX;
    private static int[] diveCurveY;
    private static int[] diveCurveZ;
    public static int[][] teamState;
    private static int[] ballPos;
    private static int[] cameraTarget;
    private static int passCharge;
    private static int shotCharge;
    private static int activeSide;
    private static int[] inputHistory;
    // Formation f (0..9, MenuScreen.tableColors row f + 1): lines, then defenders, midfielders,
    // forwards.
    private static int[][] layoutTable = { { 3, 4, 4, 2 }, { 3, 4, 5, 1 }, { 3, 5, 4, 1 }, { 3, 3, 4, 3 }, { 3, 3, 5, 2 },
    { 3, 4, 3, 3 }, { 3, 4, 5, 1 }, { 3, 4, 5, 1 }, { 3, 4, 4, 2 }, { 3, 5, 3, 2 } };
    private static int[] angleTableA;
    private static int[] angleTableB;
    private static int historyHead;
    private static int historyTail;
    private static int cooldown;
    private static int lastSteerKey;
    private static int deferredEvent;
    public static int gameMode;
    public static int matchKind;
    public static int sideLine;
    private static int delay;
    private static int phaseTimer;
    public static int period;
    public static int tieBreak;
    private static int curveVelX;
    private static int curveVelY;
    private static int curveVelZ;
    private static int lastCardIndex = 0;
    private static int[] sinTable;
    private static int[] controlledPlayer;
    private static int[] lastDribbler;
    private static int[] shortPassTarget;
    private static int[] longPassTarget;
    private static int[] setPieceTaker;
    private static int[] keeperShortTarget;
    private static int[] auxState;
    private static int[] keeperLongTarget;
    private static int[] aimCursor;
    private static int[] cameraPoint;
    private static int[][] pitchZones;
    private static int[][] wallOrder;
    private static int[] wallSizes;
    private static int foulX;
    private static int foulY;
    private static int[] fouler;
    private static int fouledSide;
    private static int[] ballRef;
    private static int targetCooldown;
    private static int lastAngle;
    private static int foulSeverity;
    private static int rowLimit;
    private static int[] defenceLine;
    private static int driveDirection;
    private static byte[][][] cellGrid;
    private static boolean shortPassPending;
    private static boolean longPassPending;
    private static boolean crossPending;
    private static boolean shotPending;
    private static boolean aimedShot;
    private static boolean kickoffConfirmed;
    private static boolean inAttackZone;
    private static boolean inAttackingThird;
    private static boolean switchRequested;
    private static int ballZone;
    private static boolean longTargetHeld;
    private static boolean shortTargetHeld;
    private static boolean aimUp;
    private static boolean aimDown;
    private static boolean aimLeft;
    private static boolean aimRight;
    private static boolean skipWalk;
    private static boolean airborne;
    private static boolean[][] sideFlags = {{false, false, false}, {false, false, false}};
    private static int[][] sideCounts = {{0, 0, 0}, {0, 0, 0}};
    private static int[][][] depthsOnBall;
    private static int[][][] formationDepths;
    private static int[][][] depthsOffBall;
    private static int[][] ballStats;
    private static int[][] goalieTable;
    private static int[][] zoneBounds;
    private static int[] shootoutTakers;
    private static boolean[][] shootoutScored;
    private static int shootoutKick;
    private static int strikeX;
    private static int strikeY;
    private static int[] actionEffects;
    private static int distanceMetric;
    private static int rethinkCounter = 0;
    private static int switchCooldown = 0;
    private static byte[] animIndexTable = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 12, 9, 10, 0, 0, 0, 18, 19, 16, 17, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 39, 40, 37, 38, 43, 44, 41, 42};
    private static byte[] tutorialScript;
    private static int lesson = 1;
    private static int scriptWait;
    private static int tutorialPos;
    private static int opcode;
    private static int argA;
    private static int argB;
    private static int argC;
    private static int argShift;
    private static int scriptTeam;
    private static int tutorialStep = 0;
    private static int tutorialTimer = 0;
    private static byte[] hintText;
    private static boolean playersMoving = true;
    private static boolean awaitingKey = false;
    private static boolean hintShown;
    private static Image logoImage;
    public static boolean pauseRequested;
    private static int eventFlags = 0;
    public static int sceneTimer;
    public static int loadStep;
    public static int scene = 0;
    public static int nextScreen;
    public static boolean quitPending = false;
    private static String[] soundNames = new String[]{"whistle1", "whistle2"};
    private static String[] musicNames = new String[]{"music"};
    public static boolean mirrored = false;
    public static byte[][] teamNames;
    public static byte[][][] playerTexts;
    public static byte[][] lineups = new byte[][]{{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}};
    public static byte[] savedLineup = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
    public static byte[] designatedTakers = new byte[]{2, 3, 4};
    private static int[][] kitColors = { { 16777215, 0xff0000, 0xff0000, 0xff0000, 0xff0000 },
    { 16777215, 2236962, 2236962, 2236962, 2236962 }, };
    private static int[] savedState;
    private static boolean hasSavedState = false;
    public static boolean hidden = false;
    static long hideTime;
    public int aboutScroll = 0;
    public Image aboutImage = null;
    public int aboutLines = 8;
    public static int loadTotal;
    public static int loadProgress = 0;
    private static String[] loadingTexts = { "加载中" };
    private static int errorFlag;
    public static int menuStartPage = -1;
    // key sequences matched against keyState, each ends with -1
    public static byte[][] keySequences = { { 1, 1, 4, 8, 4, 8, -1 },
    { 2, 2, 4, 8, 4, 8, -1 },
    { 2, 2, 2, 1, 1, 1, 4, 4, 8, 8, 2, -1 }, };
    public static byte[] sequenceIndex = {0, 0, 0};
    public static boolean[] cheatToggles = {false, false, false, false, false, false};
    public static boolean cheatsEnabled = false;
    private static Image goalImage;
    private static byte[] goalData;
    private static short[] shortTable;
    private static byte[] letterStates;
    private static int offsetLeft;
    private static int offsetRight;
    private static Image penaltiesImage;
    private static byte[] penaltiesData;
    private static char[] glyphMap = { 'G', 0, 'O', 1, 'A', 2, 'L', 3, '!', 4 };
    private static byte[] letterIndices;
    private static Image hudImage;
    private static byte[] scratchBytes;
    /**
    * Each row is x, y, width and tile type. Row 3 anchors the player-name text, and drawHud
    * rewrites row 9 as the bar each frame.
    */
    private static int[][] hudLayout = new int[][]{
    {
    46, 10, 37, 2
    },
    {
    10, 10, 37, 1
    },
    {
    82, 10, 37, 1
    },
    {
    1, 174, 100, 0
    },
    {
    27, 185, 3, 6
    },
    {
    30, 185, 66, 7
    },
    {
    96, 185, 1, 8
    },
    {
    29, 186, 33, 3
    },
    {
    63, 186, 33, 4
    },
    {
    29, 186, 69, 5
    }
    };
    private static int penaltyY = 1;
    private static int barMaxWidth = 66;
    private static Image freeKickImage;
    private static byte[] freeKickData;
    private static Image arrowImage;
    private static byte[] cornerClips;
    private static byte cornerFrame = 0;
    private static int cameraX = 0;
    private static int cameraY = 0;
    private static final int[] backgroundColors = { 0x3C8D2F, 0x35802A, 0x44963A, 0x3A7F3A, 0x2F7A34 };
    private static final int[] origin = new int[]{0x30, 0x13f};
    private static final int[] ballBounds = new int[]{0x4ad, 0x20};
    private static final int[] goalBounds = new int[]{814, 510};
    private static int[][] axisVectors;
    // Pitch lines in world pixels (toScreenPoint of the units), drawn as open polylines: the touch
    // line at x 0 with the ends of the goal lines up to rightTouchLine, the halfway line up to
    // halfwayRight, and the boxes (x 19..77, 27 deep) with their goal areas (x 34..62, 9 deep).
    private static int[][] leftTouchLine = { { 131, 339 }, { 48, 319 }, { 1197, 32 }, { 1279, 52 } };
    private static int[][] halfwayLeft = { { 622, 175 }, { 707, 196 } };
    private static int[][] rightTouchLine = { { 131, 339 }, { 814, 510 }, { 1963, 223 }, { 1279, 52 } };
    private static int[][] nearBox = { { 200, 357 }, { 394, 309 }, { 856, 424 }, { 662, 472 }, { 543, 442 }, { 608, 426 },
    { 384, 371 }, { 319, 387 } };
    private static int[][] farBox = { { 1349, 70 }, { 1155, 118 }, { 1617, 233 }, { 1811, 185 }, { 1692, 155 },
    { 1627, 171 }, { 1403, 116 }, { 1468, 100 } };
    private static int[][] halfwayRight = { { 707, 196 }, { 1387, 366 } };
    // A circle of 13 units as the projection draws it, {dx, dy, w, h}; pitchArcs {x, y, start, arc}:
    // the centre circle and the arcs of the two boxes, around (48, 80), (48, 17) and (48, 143).
    private static int[] arcBounds = { -140, -35, 280, 70 };
    private static int[][] pitchArcs = { { 1005, 270, 0, 360 }, { 553, 384, 2, 86 }, { 1458, 157, 182, 86 } };
    private static int[][] gridCells = {};
    private static int[][] spotArcs = { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 360 } };
    private static int[] spotSize = { 1, 1, 3, 3 };
    public static int colorScheme;
    private static int[][] lineColors = { { 0xFFFFFF, 0xFFFFFF }, { 0xFFFFFF, 0xFFFFFF }, { 0xFFFFFF, 0xFFFFFF },
    { 0xFFFFFF, 0xFFFFFF }, { 0xFFFFFF, 0xFFFFFF } };
    private static Image netsImage;
    private static byte[] netsData;
    private static int[] cameraOffset = {};
    private static final int[][] fixedA = {};
    private static final int[][] fixedB = {};
    private static Image[][][] playerImages;
    private static byte[][] playerFrames;
    private static Image shadowImage;
    private static byte[] shadowData;
    private static int[][] screenPoints;
    private static int[][] drawList;
    private static int drawCount;
    private static byte[] rawBytes;
    private static Image frameImage;
    private static byte[] collisionMap;
    private static short[] shortBuf;
    private static int gameSpeed = 25;
    private static Image ballSprite;
    private static int buttonIndexCur;
    private static int kickType;
    private static int shotIndex;
    private static short[] replayLog;
    private static int replayWritePos;
    private static int difficulty2;
    private static int playerCount;
    private static Image ballImage;
    private static byte[] ballBuf;
    public static byte spinMode;
    private static Image[] digitImages;
    private static byte[] byteTable;
    private static boolean flagEnabled;
    private static int lastScore = -1;
    private static int lastIndex = -1;
    private static boolean recording = false;
    private static int smoothCameraX = 0;
    private static int menuDepth = 0;
    private static int rowIndex = 0;
    private static int colIndex = 0;
    private static int frameCounter = 0;
    private static boolean running;
    private static int[] injuredPlayer;
    private static int foulTimer;
    private static Image image;
    private static Image sprites;
    private static int frame;
    public static int nextState;
    public static int state;
    private static int[][] partnerTeams;
    private static int clockDivider;
    private static boolean sleepFlag;
    private static boolean canEndHalf = true;
    public static int selection;
    private static int passCounter;
    private static int ballControlTicks;
    private static int stateFlags;
    private static int[] scratch;
    private static boolean ballContested;
    private static boolean ballDeflected;
    private static boolean ballReceived;
    private static boolean ballAttached;
    private static boolean cursorOnGround;
    private static byte[] rawData = {};
    public static byte[] levelOptions = {2, 3, 4};
    private static int[][] tables = {};
    public static int gameSetting;
    private static byte[] buffer;
    private static char[] charMap = {};
    private static int[][] spriteData;
    private static Image atlas;
    private static byte[] resourceData;
    private static boolean showMessage;
    private static boolean needsRedraw;
    public static int spawnCount;
    private static int kickTimer;
    private static boolean shotChargeEnabled;
    public static int status;
    private static int[][] palettes = {{16777215, 16711680, 16711680, 16711680, 16711680},
    {16777215, 2236962, 2236962, 2236962, 2236962}};
    private static byte[] resourceBytes;
    private static Image cachedImage;
    private static byte[] extraBytes;
    private static int frameCount;
    private static byte[] depthSlots;
    private static byte[] hudData;
    private static int stepCount = 1;
    private static short[] letterPositions;
    private static short[] pointerPositions;
    private static boolean active;
    public static int option;
    private static Image cornerFlagImage;
    private static byte[] cornerFlagData;
    private static int scrollX = 0;
    private static int scrollY = 0;
    private static final int[] pitchOrigin = {48, 319};
    private static final int[] pitchLengthPoint = {1197, 32};
    private static final int[] pitchWidthPoint = {814, 510};
    // The four goal posts, x 42.5 and 53.5 on both goal lines (nets.bin draws each).
    private static final int[][] goalPosts = { { 2785280, 0 }, { 3506176, 0 }, { 2785280, 10485760 }, { 3506176, 10485760 } };
    private static Image pointerImage;
    private static byte[] pointerData;
    private static int lastBallX;
    private static int lastBallY;
    private static Image replayIconImage;
    private static byte[] replayIconData;
    private static Image[] replayImages;
    private static byte[] replayData;
    private static int focusX;
    private static int focusY;
    private static int cameraLead;
    private static boolean snapCamera;

    private static final void loadFormations() {
        byte[] table = MathUtil.loadResource("/allformationsexport.bin", 120);
        int index = 0;
        for (int side = 0; side < 10; side++) {
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    formationDepths[side][row][col] = table[index++] & 0xFF;
                }
            }
        }
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 6; col++) {
                goalieTable[row][col] = table[index++] & 0xFF;
            }
        }
    }

    private static final void loadGameData() {
        actionTable = null;
        animTable = null;
        frameSequences = null;
        System.gc();

        actionTable = MathUtil.loadResource("/statetable", 356);

        // The data files hold little-endian 32-bit values
        animTable = new int[48][8];
        byte[] anims;
        if ((anims = MathUtil.loadResource("/anims.bin", 1536)) != null) {
            int index = 0;
            for (int row = 0; row < 48; row++) {
                for (int col = 0; col < 8; col++) {
                    int b0 = anims[index++] & 0xFF;
                    int b1 = anims[index++] & 0xFF;
                    int b2 = anims[index++] & 0xFF;
                    int b3 = anims[index++] & 0xFF;
                    animTable[row][col] = (b3 << 24) | (b2 << 16) | (b1 << 8) | (b0 << 0);
                }
            }
        }

        actionEffects = new int[147];
        byte[] goalies;
        if ((goalies = MathUtil.loadResource("/goalies.bin", 588)) != null) {
            int index = 0;
            for (int i = 0; i < 147; i++) {
                int b0 = goalies[index++] & 0xFF;
                int b1 = goalies[index++] & 0xFF;
                int b2 = goalies[index++] & 0xFF;
                int b3 = goalies[index++] & 0xFF;
                actionEffects[i] = (b3 << 24) | (b2 << 16) | (b1 << 8) | (b0 << 0);
            }
        }

        shotTable = new int[39];
        byte[] shots;
        if ((shots = MathUtil.loadResource("/shots.bin", 168)) != null) {
            int index = 0;
            for (int i = 0; i < 39; i++) {
                int b0 = shots[index++] & 0xFF;
                int b1 = shots[index++] & 0xFF;
                int b2 = shots[index++] & 0xFF;
                int b3 = shots[index++] & 0xFF;
                shotTable[i] = (b3 << 24) | (b2 << 16) | (b1 << 8) | (b0 << 0);
            }
        }

        System.gc();

        frameSequences = new int[3][6];
        byte[] seq;
        if ((seq = MathUtil.loadResource("/seq.bin", 72)) != null) {
            int index = 0;
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 6; col++) {
                    int b0 = seq[index++] & 0xFF;
                    int b1 = seq[index++] & 0xFF;
                    int b2 = seq[index++] & 0xFF;
                    int b3 = seq[index++] & 0xFF;
                    frameSequences[row][col] = (b3 << 24) | (b2 << 16) | (b1 << 8) | (b0 << 0);
                }
            }
        }

        difficulty = 3;
        teamState = new int[2][16];
        players = new int[2][11][52];
        keeperParts = new int[2][2][13];
        sinTable = null;
        passCharge = 0;
        shotCharge = 0;

        sinTable = MathUtil.buildSinTable();

        MathUtil.initTables();
        MathUtil.initBuffers();

        ballStats = new int[3][3];

        goalieTable = null;

        goalieTable = new int[5][6];

        formationDepths = null;

        formationDepths = new int[10][3][3];

        loadFormations();
    }

    private static final void collectGarbage() {
        System.gc();
    }

    private static final void resetMatch() {
        shortPassTarget = null;
        longPassTarget = null;
        angleTableA = null;
        angleTableB = null;
        // Key bits (1 left, 2 right, 4 up, 8 down on screen) to the octant that runs that way on
        // the pitch drawn by toScreenPoint; B is the view turned round.
        angleTableA = new int[] { 0, 5, 1, 0, 7, 6, 0, 0, 3, 4, 2, 0, 0, 0, 0, 0 };
        angleTableB = new int[] { 0, 1, 5, 0, 3, 2, 4, 0, 7, 0, 6, 0, 0, 0, 0, 0 };
        deadBallSpot = null;
        deadBallSpot = new int[13];
        defenceLine = new int[2];
        ballPos = null;
        ballPos = new int[21];
        inputHistory = null;
        inputHistory = new int[64];
        cellGrid = null;
        cellGrid = new byte[13][21][10];
        shootoutTakers = new int[2];
        shootoutScored = new boolean[2][8];
        shootoutKick = 0;
        passCharge = 0;
        shotCharge = 0;
        activeSide = 0;
        ballCurveX = null;
        ballCurveY = null;
        ballCurveZ = null;
        ballCurveX = new int[4];
        ballCurveY = new int[4];
        ballCurveZ = new int[4];
        diveCurveX = null;
        diveCurveY = null;
        diveCurveZ = null;
        diveCurveX = new int[4];
        diveCurveY = new int[4];
        diveCurveZ = new int[4];
        cameraTarget = ballPos;
        wallSizes = null;
        wallSizes = new int[9];
        depthsOnBall = null;
        depthsOnBall = new int[2][3][3];
        depthsOffBall = null;
        depthsOffBall = new int[2][3][3];
        zoneBounds = null;
        zoneBounds = new int[3][5];
        aimCursor = null;
        aimCursor = new int[13];
        cameraPoint = null;
        cameraPoint = new int[13];
        pitchZones = null;
        pitchZones = new int[9][4];
        wallOrder = null;
        wallOrder = new int[2][10];
        if (teamState[0][0] == 1) {
            controlledPlayer = players[0][1];
        } else {
            controlledPlayer = players[1][1];
        }
        lastDribbler = null;
        activeSide = 0;
        historyHead = 0;
        ballZone = 0;
        cooldown = 0;
        shortPassPending = false;
        longPassPending = false;
        crossPending = false;
        shotPending = false;
        kickoffConfirmed = false;
        inAttackZone = false;
        switchRequested = false;
        aimedShot = false;
        skipWalk = false;
        switchRequested = false;
        period = 0;
        eventFlags = 0;
        // A new match starts with no goals, possession, shots or fouls of the last one.
        for (int k = 8; k < 16; k++) {
            teamState[0][k] = teamState[1][k] = 0;
        }

        copyBaseZones(0, 0);
        copyBaseZones(1, 0);
        initZones();
        computeWallSizes();
        updateHomeSpots();
        ballPos[0] = 0;
        ballPos[1] = 0;
        ballPos[11] = 75;
        ballPos[12] = 75;
        for (int row = 0; row < 13; row++) {
            for (int col = 0; col < 21; col++) {
                cellGrid[row][col][0] = 0;
            }
        }
        zoneBounds[0][0] = 0;
        zoneBounds[0][2] = 24;
        zoneBounds[0][1] = 0;
        zoneBounds[0][3] = 26;
        zoneBounds[1][0] = 72;
        zoneBounds[1][2] = 96;
        zoneBounds[1][1] = 0;
        zoneBounds[1][3] = 26;
        zoneBounds[2][0] = 24;
        zoneBounds[2][2] = 72;
        zoneBounds[2][1] = 0;
        zoneBounds[2][3] = 26;
        foulX = 6266880;
        foulY = 1572880;

        fillOrder();
        targetCooldown = 0;
        lastAngle = 0;
        msPerGameMinute = matchMinutes * 60 * 256 / 90 * 1000 >> 8;
        msPerGameSecond = matchMinutes * 256 * 1000 / 90 >> 8;
        if (teamState[0][0] == 1) {
            controlledPlayer = players[0][1];
        } else {
            controlledPlayer = players[1][1];
        }
        ballPos[0] = 3145728;
        ballPos[1] = 5242880;
        running = true;
        delay = 0;
    }

    private static final void setupPlayerState(int[] state, int player, int mode) {
        state[43] = mode;
        state[11] = 200;
        state[12] = 1600;
        state[20] = player * 128;
        state[6] = 32;
        if (mode == 0) {
            for (int side = 0; side < 2; side++) {
                for (int slot = 0; slot < 13; slot++) {
                    keeperParts[player][side][slot] = 0;
                }
            }
            keeperParts[player][0][11] = 300;
            keeperParts[player][0][12] = 800;
            keeperParts[player][1][11] = 300;
            keeperParts[player][1][12] = 400;
        }
    }

    private static final void setDestination(int[] state, int x, int y) {
        // Positions off the pitch are only taken while one of the event flags is set
        if ((x < 0 || x > 6291456 || y < 0 || y > 10485760) && (eventFlags & 3968) == 0) {
            return;
        }
        state[14] = x;
        state[15] = y;
    }

    private static final void applyAction(int[] r, int p, int i, int j, int k) {
        int n = 0;
        // actionTable holds four bytes per action: chained action, flag bits, r[27] value, r[26]
        // value; a negative byte leaves that field alone. For example, k=9 reads entries 36 to 39.
        int base = k << 2;
        if (r == null) {
            return;
        }
        // Keep the previous action before overwriting it; the k == 9 branch checks whether it was
        // 32.
        int k2 = r[25];
        r[25] = k;
        r[10] = 0;
        if (actionTable[base + 0] >= 0) {
            setAnim(r, actionTable[base + 0]);
        }
        if (actionTable[base + 2] >= 0) {
            r[27] = actionTable[base + 2];
        }
        if (actionTable[base + 3] >= 0) {
            r[26] = actionTable[base + 3];
        }
        // Flags: 1 clears velocity, 2 sets r[6], 4 or 8 moves to (i, j) or the stored point, 0x10
        // stores (i, j), 0x20 records the path, and 64 copies r[27] from animTable. 8 moves to the
        // point stored before 0x10 updates it.
        if (((n = actionTable[base + 1]) & 1) != 0) {
            clearVelocity(r);
        }
        if ((n & 2) != 0) {
            r[6] = 32;
        }
        if ((n & 4) != 0) {
            setDestination(r, i, j);
        } else if ((n & 8) != 0) {
            setDestination(r, r[18], r[19]);
        }
        if ((n & 0x10) != 0) {
            r[18] = i;
            r[19] = j;
        }
        if ((n & 0x20) != 0) {
            setPieceTaker = r;
        }
        if (k == 9) {
            r[10] |= 1;
            if (k2 != 32) {
                r[48] = 0;
            } else {
                // -513 clears only bit 0x200.
                ballPos[10] &= -513;
            }
            GameCanvas.lastDribbler = r;
            if (teamState[p][0] == 1) {
                GameCanvas.lastSteerKey = -1;
            }
        } else if (k == 48) {
            if (r[30] < 10) {
                // Aim at the ball's position r[30] steps ahead; >> 8 drops the fraction bits.
                i = MathUtil.angle(GameCanvas.ballPos[0] + GameCanvas.ballPos[3] * r[30] - r[0] >> 8,
                        GameCanvas.ballPos[1] + GameCanvas.ballPos[4] * r[30] - r[1] >> 8);
                r[3] = sinTable[i & 255];
                // Adding 64 is a quarter turn of the 256-step table, so this gives the cosine.
                r[4] = sinTable[i + 64 & 255];
                r[17] = i;
            }
            // This scales by 1.5, so 100 becomes 150.
            r[3] = r[3] * 3 >> 1;
            r[4] = r[4] * 3 >> 1;
        } else if (k == 62) {
            j = 5;
            if (difficulty == 3) {
                j = 10;
            }
            r[49] = r[30];
            // Clamp to [(j-2)*difficulty, j*difficulty], so difficulty 2 gives 6..10.
            if (r[49] > j * difficulty) {
                r[49] = j * difficulty;
            }
            if (r[49] < (j - 2) * difficulty) {
                r[49] = (j - 2) * difficulty;
            }
            // For example, difficulty 2 and r[39]=128 give 1 + (50*128 >> 8) = 26.
            r[50] = 1 + (25 * difficulty * (256 - r[39]) >> 8);
            r[28] = ballPos[18];
        } else if (k == 75) {
            if (ballPos[2] >= 313344) {
                setAnim(r, 2);
            } else {
                setAnim(r, 3);
            }
        } else if (k == 79) {
            if (eventFlags == 32 || eventFlags == 8388608) {
                r[17] = (r[13] & 1) * 6 * 32;
            } else {
                r[17] = (r[13] % 6) * 32;
            }
            r[16] = r[17];
        } else if (k == 81) {
            r[17] = (r[13] & 1) * 6 * 32;
            r[16] = r[17];
        } else if (k == 77 || k == 14) {
            r[10] |= 2048;
        } else if (k == 86) {
            r[27] = 200;
            r[26] = 47;
        } else if (k == 10) {
            r[27] = 10 + (42 * r[30] >> 8);
            ballPos[19] = r[16] = r[20];
            r[17] = r[29];
            GameCanvas.targetCooldown = 0;
            GameCanvas.lastAngle = r[17];
        } else if (k == 13) {
            r[17] = r[16] = r[29];
            GameCanvas.lastSteerKey = -1;
        } else if (k == 26) {
            keeperParts[p][0][10] = 0;
        } else if (k == 27) {
            r[49] = (r[30] >> 1);
            r[50] = 4;
        } else if (k == 30) {
            if (shortPassPending) {
                if ((MathUtil.random() & 127) < 64) {
                    setAnim(r, 20);
                } else {
                    setAnim(r, 21);
                }
            } else {
                setAnim(r, 13);
            }
        } else if (k == 32) {
            r[22] = 1;
            clearVelocity(GameCanvas.ballPos);
        } else if (k == 36) {
            r[50] = 0;
        } else if (k == 37 || k == 38) {
            r[3] >>= 1;
            r[4] >>= 1;
        } else if (k >= 39 && k <= 59) {
            // Seven actionEffects entries per action from 39 to 59, so k=41 starts at 14.
            j = (k - 39) * 7;
            if (actionEffects[j + 0] >= 0) {
                setAnim(r, r[20] == 0 ? actionEffects[j + 0] : actionEffects[j + 1]);
            }
            if (actionEffects[j + 2] >= 0) {
                setupInterpolation(r, keeperParts[p][0], keeperParts[p][1], actionEffects[j + 2]);
            }
            if (k == 40 || k == 42 || k == 44 || k == 46) {
                GameCanvas.ballPos[10] = 0;
            }
        }
        if (k == 87) {
            // p is reused as the angle from here on.
            p = 0;
            if (r[0] < 3145728) {
                r[17] = (p = 190);
                r[16] = 190;
            } else {
                r[17] = (p = 64);
                r[16] = 64;
            }
            r[3] = sinTable[p & 255] * 300 >> 8;
            r[4] = sinTable[p + 64 & 255] * 300 >> 8;
            r[27] = 15;
            r[6] = 255;
            r[23] = 28;
        } else if (k == 85) {
            i = MathUtil.angle(GameCanvas.ballPos[0] + GameCanvas.ballPos[3] * r[30] - r[0] >> 8, GameCanvas.ballPos[1] + GameCanvas.ballPos[4] * r[30] - r[1] >> 8);
            r[3] = sinTable[i & 255] * 3 >> 1;
            r[4] = sinTable[i + 64 & 255] * 3 >> 1;
            r[17] = i;
        }
        // This runs last, so it overrides r[27] values set by the branches above.
        if ((n & 64) != 0) {
            r[27] = animTable[r[23]][3];
        }
    }

    // Advances the action state machine of one player by a tick.
    private static final boolean updatePlayerAction(int[] car, int dy) {
        int headroom = 0;
        int kickAngle = 0;
        int action = car[25];
        boolean playing = false;
        int ballSlot = car[13];
        // Actions 39 to 59, except 47 and 48, read a seven-int record in actionEffects at (action
        // - 39) * 7; action 41 reads entries 14 to 20. Offset 3 is the push along driveDirection,
        // 4 is taken from car[2], 5 is the next action and 6 holds flag bits.
        if (action >= 39 && action <= 59 && action != 47 && action != 48) {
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

            if ((keeperParts[dy][0][10] & 8388608) != 0) {
                keeperParts[dy][0][10] |= 1;
                if (stepInterpolation(keeperParts[dy][0])) {
                    copyRange(keeperParts[dy][0], car, 3, 3);
                }

                copyRange(keeperParts[dy][0], car, 0, 3);
                if ((actionEffects[acbase + 6] & 4) != 0) {
                    copyRange(keeperParts[dy][0], ballPos, 0, 3);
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

            updateGridCells(keeperParts[dy][0], 62 | dy);
            if ((actionEffects[acbase + 6] & 2) != 0) {
                // Shifts bind looser than minus, so this is ((ballCurveX[0] << 10) - ballPos[0]) >>
                // 8: the anchor is scaled up by 10 before the difference is reduced for
                // MathUtil.angle.
                headroom = (ballCurveX[0] << 10) - ballPos[0] >> 8;
                kickAngle = (ballCurveY[0] << 10) - ballPos[1] >> 8;
                car[17] = MathUtil.angle(headroom, kickAngle);
            } else if ((actionEffects[acbase + 6] & 8) != 0) {
                if (gameMode == 3) {
                    car[17] = 128;
                } else {
                    car[17] = car[20];
                }
            }

            if ((keeperParts[dy][0][10] & 1024) != 0 || (car[10] & 1024) != 0 || (keeperParts[dy][1][10] & 1024) != 0) {
                if ((actionEffects[acbase + 6] & 16) == 0) {
                    takePossession(car, dy);
                    resolveSave(car, dy);
                }
            }

            // car[27] is the action's countdown; the follow-on action in offset 5 starts only when
            // it reaches exactly 0 with car[2] also 0, so a countdown already below zero never
            // triggers it.
            --car[27];
            if (car[27] == 0 && car[2] == 0) {
                // Flag 32 shows a match's save again, then play or the keeper's hold goes on; a
                // ball already out or in the net has the stoppage's own replay.
                if ((actionEffects[acbase + 6] & 32) != 0 && gameMode == 1 && (eventFlags == 64 || eventFlags == 262144)) {
                    enterPhase(2097152, eventFlags);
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
                if (moveTowards(2, car)) {
                    applyAction(car, dy, 0, 0, car[26]);
                }
                break;
            }
            case 9: {
                int handled = 0;
                cameraTarget = car;
                ++car[48];
                chooseTargets(car);
                scanOpponents(car);
                // A teamState 0 side runs the AI except in game mode 5; any other side makes this
                // car controlledPlayer.
                if (teamState[dy][0] == 0) {
                    if (gameMode != 5) {
                        updateCarrierAi(car);
                    }
                } else {
                    controlledPlayer = car;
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
                        if (headroom < 0) {
                            headroom = -headroom;
                        }
                        if (headroom > 128) {
                            kickAngle = 256 - headroom;
                        } else {
                            kickAngle = headroom;
                        }

                        if (kickAngle < car[36]) {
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
                    // keeps the fallback moveTowards(84) from running in the same tick.
                    if (!shortPassPending && !longPassPending) {
                        if (crossPending) {
                            startPass(car, players[car[28] & 1][car[28] >> 1], 4, -1);
                            crossPending = false;
                            handled = 1;
                        } else if (shotPending) {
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
                                takeShot(car);
                                shotPending = false;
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
                        // A long pass goes with flags 4 (lofted), a short one with flags 1.
                        startPass(car, players[car[28] & 1][car[28] >> 1], longPassPending ? 4 : 1, -1);
                        shortPassPending = false;
                        longPassPending = false;
                        handled = 1;
                    }
                }

                if (handled == 0) {
                    moveTowards(84, car);
                }

                // A teamState 1 side whose car has left action 9 for anything but 37 raises switchRequested.
                if (teamState[dy][0] == 1 && car[25] != 9 && car[25] != 37) {
                    switchRequested = true;
                }
                break;
            }
            case 10: {
                if (teamState[dy][0] == 1) {
                    controlledPlayer = car;
                }

                if ((car[10] & 1024) == 0) {
                    chooseTargets(car);
                    scanOpponents(car);
                    if ((ballPos[10] & 32) != 0) {
                        if (car[27] <= 0 && (ballPos[10] & 1024) != 0) {
                            if (teamState[dy][0] == 1 && ballSlot != 0) {
                                applyAction(car, dy, 0, 0, 13);
                                controlledPlayer = car;
                            }
                        } else {
                            --car[27];
                            clearVelocity(car);
                            car[10] |= 1;
                            if ((ballPos[10] & 1024) != 0 || ballCurveZ[3] < 306 || car[30] >= 5 || passCharge == 0 && shotCharge == 0) {
                                if (car[30] < 5) {
                                    if (ballPos[2] >= 313344) {
                                        if (shotCharge == 0) {
                                            setAnim(car, 2);
                                        } else {
                                            setAnim(car, 23);
                                            car[17] = car[29];
                                        }
                                    } else if (shotCharge > 0) {
                                        setAnim(car, 31);
                                    } else {
                                        setAnim(car, 3);
                                    }
                                }
                            } else {
                                if (teamState[dy][0] == 1 && passCharge > 0 || car[23] != 2 && teamState[dy][0] == 0 && (MathUtil.random() & 31) > 25) {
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
                                // with shotCharge above 0, or for a teamState 0 car with car[23]
                                // not 2, car[43] equal to 3, x strictly between the two bounds,
                                // and a roll of random & 31 above 20 (11 chances in 32); otherwise
                                // the switch ends here.
                                if ((teamState[dy][0] != 1 || shotCharge <= 0) &&
                                        (car[23] == 2 || teamState[dy][0] != 0 || car[43] != 3 || car[0] <= 2424832 || car[0] >= 3866624 || (MathUtil.random() & 31) <= 20)) {
                                    break;
                                }

                                // Within 25 << 16 of the end: action 70 while shotCharge is under
                                // 50, otherwise action 35 followed by 82; farther away: action 71.
                                if (headroom < 1638400) {
                                    if (shotCharge < 50) {
                                        applyAction(car, dy, 0, 0, 70);
                                    } else {
                                        setAnim(car, 35);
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
                setPieceTaker = car;
                playing = true;
                if (moveTowards(42, car)) {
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

                if (skipWalk) {
                    skipWalk = false;
                    snapToTargets();
                }

                if ((eventFlags & 50331648) != 0) {
                    cameraTarget = car;
                }
                break;
            }
            case 12: {
                setPieceTaker = car;
                playing = true;
                if ((eventFlags & 33622016) == 0) {
                    cameraTarget = car;
                }

                if (skipWalk) {
                    skipWalk = false;
                    snapToTargets();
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
                    setAnim(car, 36);
                    chooseTargets(car);
                    scanOpponents(car);
                    // Without a pass press the car stays in action 36 and the kick and
                    // phase 128 wait for a later tick.
                    if (!shortPassPending && !longPassPending) {
                        break;
                    }

                    applyAction(car, dy, ballPos[0], ballPos[1], 23);
                    enterPhase(128, 0);
                    break;
                }

                if ((eventFlags & 12288) != 0) {
                    setAnim(car, 29);
                    car[17] = car[29];
                    if (!shortPassPending && !longPassPending) {
                        break;
                    }

                    applyAction(car, dy, ballPos[0], ballPos[1], 15);
                    enterPhase(4096, 0);
                    break;
                }

                if ((eventFlags & 786432) != 0) {
                    setAnim(car, 46);
                    car[17] = car[20];
                    ballPos[0] = car[0];
                    ballPos[1] = car[1];
                    ballPos[2] = 170666;
                    ballPos[5] = 0;
                    if (!shortPassPending && !longPassPending) {
                        break;
                    }

                    applyAction(car, dy, ballPos[0], ballPos[1], 30);
                    enterPhase(4096, 0);
                    break;
                }

                if ((eventFlags & 3584) != 0) {
                    car[17] = car[29];
                    if (shortPassPending || longPassPending) {
                        applyAction(car, dy, ballPos[0], ballPos[1], 18);
                        enterPhase(512, 0);
                    }
                } else {
                    if ((eventFlags & 229376) != 0) {
                        car[17] = car[29];
                        if (shortPassPending || longPassPending || shotPending) {
                            applyAction(car, dy, ballPos[0], ballPos[1], 22);
                            enterPhase(32768, 0);
                        }
                        break;
                    }

                    if ((eventFlags & 117440512) != 0) {
                        car[17] = car[29];
                        if (shotPending) {
                            applyAction(car, dy, ballPos[0], ballPos[1], 68);
                            enterPhase(67108864, 0);
                        }
                        break;
                    }

                    // An exact comparison: this branch runs only when 268435456 is the sole event
                    // bit, replaying car[26] and deferredEvent once shotPending is set.
                    if (eventFlags == 268435456) {
                        car[17] = car[29];
                        if (shotPending) {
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
                // Action 13 is kept only by the controlledPlayer car on a teamState 1 side while
                // eventFlags is exactly 64; any other case returns to action 0 and clears
                // controlledPlayer.
                if (car != controlledPlayer || teamState[dy][0] != 1 || eventFlags != 64) {
                    applyAction(car, dy, 0, 0, 0);
                    controlledPlayer = null;
                    break;
                }

                if (car[30] > autoChaseDistance(car)) {
                    car[16] = car[29];
                }

                moveTowards(320, car);
                if ((ballPos[10] & 128) == 0 && car[30] < 6 && angleDiff(car[29], car[17]) < 16 && car[30] < 7) {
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
                moveTowards(10, car);
                if ((car[10] & 1024) != 0 || (keeperParts[dy][1][10] & 1024) != 0) {
                    ballPos[18] = car[13] << 1 | dy;
                    if (shortPassPending) {
                        if (keeperShortTarget != null) {
                            startPass(car, keeperShortTarget, 1, 64);
                        }

                        shortPassPending = false;
                    } else if (longPassPending) {
                        if (keeperLongTarget != null) {
                            startPass(car, keeperLongTarget, 4, 64);
                        }

                        longPassPending = false;
                    }

                    keeperShortTarget = null;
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
                phaseTimer = 10;
                playing = true;
                moveTowards(76, car);
                if ((car[10] & 1024) != 0) {
                    ballPos[18] = car[13] << 1 | dy;
                    findNearestUnit(aimCursor, activeSide, 0);
                    // The first call is made for its update of distanceMetric. Within 4 << 16
                    // (262144) the pass goes to the activeSide unit nearest aimCursor, otherwise to
                    // aimCursor itself.
                    if (distanceMetric < 262144) {
                        shortPassTarget = findNearestUnit(aimCursor, activeSide, 0);
                        startPass(car, shortPassTarget, 4, -1);
                    } else {
                        startPass(car, aimCursor, 4, -1);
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
                } else if (moveTowards(130, car)) {
                    car[17] = car[29];
                    clearVelocity(car);
                }
                break;
            }
            case 22: {
                playing = true;
                moveTowards(2, car);
                if ((car[10] & 1024) != 0) {
                    ballPos[18] = car[13] << 1 | dy;
                    if (shotPending) {
                        takeShot(car);
                        shotPending = false;
                        aimedShot = true;
                    } else if (shortPassPending || longPassPending) {
                        findNearestUnit(aimCursor, activeSide, 0);
                        if (distanceMetric < 262144) {
                            shortPassTarget = findNearestUnit(aimCursor, activeSide, 0);
                            startPass(car, shortPassTarget, distanceMetric > 393216 ? 4 : 1, 64);
                        } else {
                            // Out of passing range: strikeX and strikeY are set to 50, the
                            // ball is reset and both pending presses are dropped.
                            strikeX = strikeY = 50;
                            takeShot(car);
                            shotPending = false;
                            aimedShot = true;
                            shortPassPending = false;
                            longPassPending = false;
                        }
                    }

                    enterPhase(64, -1);
                }
                break;
            }
            case 23: {
                phaseTimer = 5;
                --car[27];
                if (car[27] == 0) {
                    applyAction(car, dy, 0, 0, car[26]);
                }

                // animTable[car[23]][2] is the countdown value at which the ball is released;
                // equality is tested, so it fires once as car[27] counts down through it.
                if (car[27] == animTable[car[23]][2]) {
                    int[] player = players[car[28] & 1][car[28] >> 1];
                    kickBallTo(ballPos, player, 4);
                    applyAction(player, car[28] & 1, 0, 0, 10);
                    shortPassPending = false;
                    longPassPending = false;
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
                    if (moveTowards(9, car) || (ballPos[10] & 256) != 0 || eventFlags != 64) {
                        clearVelocity(car);
                        setAnim(car, 8);
                    } else {
                        setAnim(car, 28);
                    }
                } else {
                    clearVelocity(car);
                    setAnim(car, 8);
                }

                car[17] = car[29];
                car[16] = car[29];
                computeTarget(dy, car);
                decideKeeperMove(dy, car);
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

                if (moveTowards(9, car)) {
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

                if (((car[10] & 1024) != 0 || (keeperParts[dy][1][10] & 1024) != 0) && car[26] == 26) {
                    takePossession(car, dy);
                    clearVelocity(ballPos);
                    if (gameMode != 3 && gameMode != 4) {
                        enterPhase(262144, -1);
                    }
                }
                break;
            }
            case 29: {
                setPieceTaker = car;
                if (skipWalk) {
                    skipWalk = false;
                    snapToTargets();
                }

                --car[27];
                if (car[27] <= 0 && eventFlags == 262144 && moveTowards(10, car)) {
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
                if (shortPassPending) {
                    if (keeperShortTarget != null) {
                        headroom = keeperShortTarget[0] - car[0] >> 8;
                        kickAngle = keeperShortTarget[1] - car[1] >> 8;
                    }
                } else if (longPassPending && keeperLongTarget != null) {
                    headroom = keeperLongTarget[0] - car[0] >> 8;
                    kickAngle = keeperLongTarget[1] - car[1] >> 8;
                }

                // With no matching target both deltas stay 0 from the start of the method.
                car[17] = MathUtil.angle(headroom, kickAngle) & 255;
                --car[27];
                if (car[27] == 0) {
                    applyAction(car, dy, 0, 0, car[26]);
                }

                if (car[27] == animTable[car[23]][2]) {
                    ballPos[18] = car[13] << 1 | dy;
                    if (shortPassPending) {
                        if (keeperShortTarget != null) {
                            kickBallTo(ballPos, keeperShortTarget, 1);
                            applyAction(keeperShortTarget, dy, 0, 0, 10);
                        }

                        shortPassPending = false;
                    } else if (longPassPending) {
                        if (keeperLongTarget != null) {
                            kickBallTo(ballPos, keeperLongTarget, 4);
                            applyAction(keeperLongTarget, -1, 0, 0, 10);
                        }

                        longPassPending = false;
                    }

                    enterPhase(64, 0);
                    shortPassPending = false;
                    longPassPending = false;
                    keeperShortTarget = null;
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
                cameraTarget = car;
                ballPos[10] |= 512;
                --car[27];
                if (car[27] <= 0) {
                    applyAction(car, dy, 0, 0, 9);
                }
                break;
            }
            case 34: {
                moveTowards(12, car);
                if ((ballPos[10] & 128) != 0 || eventFlags != 64) {
                    applyAction(car, dy, 0, 0, car[26]);
                }
                break;
            }
            case 36: {
                if (car != shortPassTarget && car != longPassTarget) {
                    applyAction(car, dy, car[18], car[19], 1);
                }

                if (car == shortPassTarget || car == longPassTarget) {
                    // Keeps a focused car's car[30] within 9..13: above 13 it is moved 5 table
                    // steps along car[29] and runs, below 9 it is moved back and stands.
                    if (car[30] > 13) {
                        setDestination(car, car[0] + 5 * sinTable[car[29] & 255], car[1] + 5 * sinTable[car[29] + 64 & 255]);
                        setAnim(car, 28);
                    }

                    if (car[30] < 9) {
                        setDestination(car, car[0] - 5 * sinTable[car[29] & 255], car[1] - 5 * sinTable[car[29] + 64 & 255]);

                        setAnim(car, 0);
                    }

                    car[50] = 20;
                }

                if (moveTowards(10, car)) {
                    clearVelocity(car);
                    setAnim(car, 31);
                }
                break;
            }
            case 37: {
                playing = true;
                --car[27];
                if (car[27] == animTable[car[23]][2]) {
                    kickBallTo(ballPos, passTarget, passFlags);
                    if (passTarget != aimCursor) {
                        applyAction(passTarget, -1, 0, 0, 10);
                    }
                }

                if (car[27] == 0) {
                    applyAction(car, -1, 0, 0, car[26]);
                    if (teamState[activeSide][0] == 1 && passTarget != aimCursor) {
                        controlledPlayer = passTarget;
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
                    if (aimedShot) {
                        startShot(car, planAimedShot(car, dy));
                        aimedShot = false;
                    } else {
                        startShot(car, planKick(car, dy));
                    }
                }

                if (car[27] == 0) {
                    applyAction(car, dy, 0, 0, car[26]);
                    if (teamState[activeSide][0] == 1) {
                        controlledPlayer = null;
                    }
                }
                break;
            }
            case 48: {
                int chaser = ballPos[18];
                foulSeverity = 1;
                foulTimer = 10;
                // ballPos[18] packs the holder as index << 1 | team, so chaser & 1 is the team and
                // chaser >> 1 the index into players[team]; index 3 on team 1 is stored as 7.
                if ((car[10] & 33554432) != 0 && (chaser & 1) != dy) {
                    int lookDir = MathUtil.angle(car[0] - players[chaser & 1][chaser >> 1][0], car[1] - players[chaser & 1][chaser >> 1][1]);
                    int turnAmount;
                    // Fires only when the chaser's heading differs from the direction toward this
                    // car by 80 to 176 of 256, and then 25 times in 64; of those, 20 in 64 set
                    // foulSeverity 3 and the rest 2.
                    if ((turnAmount = angleDiff(players[chaser & 1][chaser >> 1][17], lookDir)) > 80 && turnAmount < 176
                            && (MathUtil.random() & 63) < 25) {
                        if ((MathUtil.random() & 63) < 20) {
                            foulSeverity = 3;
                        } else {
                            foulSeverity = 2;
                        }

                        foulX = car[0];
                        foulY = car[1];
                        fouledSide = dy ^ 1;
                        fouler = car;
                    }
                }

                if ((car[10] & 1024) != 0 || (car[10] & 33554432) != 0) {
                    if ((chaser & 1) != dy && players[chaser & 1][chaser >> 1][25] == 9) {
                        // A chaser with car[30] of 3 or more loses its action and this player
                        // takes action 9; the break skips the damping and the fall-through into
                        // case 47.
                        if (players[chaser & 1][chaser >> 1][30] >= 3) {
                            applyAction(players[chaser & 1][chaser >> 1], dy ^ 1, 0, 0, 0);
                            takePossession(car, dy);
                            applyAction(car, dy, 0, 0, 9);
                            break;
                        } else {
                            // Only one diveTarget at a time, and only a chaser whose car[51] is 0.
                            if (foulSeverity == 3 && injuredPlayer == null && players[chaser & 1][chaser >> 1][51] == 0) {
                                injuredPlayer = players[chaser & 1][chaser >> 1];
                                applyAction(players[chaser & 1][chaser >> 1], dy ^ 1, 0, 0, 86);
                            } else {
                                applyAction(players[chaser & 1][chaser >> 1], dy ^ 1, 0, 0, 77);
                            }

                            takePossession(car, dy);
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
                aimUnit(dy, car, ballPos);
                if (car[49] > 5) {
                    if (car[50] > 0 && --car[50] == 0) {
                        car[49] -= 4;
                        if (car[49] < 0) {
                            car[49] = 0;
                        }

                        // Re-arms the timer from difficulty and car[39]: difficulty 2 with car[39]
                        // 128 gives 5 + 25 = 30.
                        car[50] = 5 + (25 * difficulty * (256 - car[39]) >> 8);
                        setAnim(car, 28);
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
                    if (moveTowards(9, car)) {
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
                    // the shadowing ends in a slide at the ball (applyAction aims it)
                    if (car[27] == 0) {
                        applyAction(car, dy, 0, 0, 48);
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
                    moveTowards(320, car);
                } else {
                    applyAction(car, dy, 0, 0, 0);
                }
                break;
            }
            case 68: {
                playing = true;
                moveTowards(10, car);
                if ((car[10] & 1024) != 0) {
                    ballPos[18] = car[13] << 1 | dy;
                    takeShot(car);
                    shotPending = false;
                    aimedShot = true;
                    enterPhase(64, -1);
                }
                break;
            }
            case 69: {
                playing = true;
                clearVelocity(car);
                car[10] |= 1;
                shortPassTarget = findNearestUnit(car, dy, 0);
                if ((car[10] & 1024) != 0) {
                    takePossession(car, dy);
                    if (shortPassTarget != null) {
                        car[28] = shortPassTarget[13] << 1 | dy;
                        applyAction(shortPassTarget, dy, 0, 0, 10);
                        kickBallTo(ballPos, shortPassTarget, 1);
                        applyAction(car, dy, 0, 0, 72);
                        if (teamState[dy][0] == 1) {
                            controlledPlayer = shortPassTarget;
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
                    controlledPlayer = null;
                }

                if ((car[10] & 1024) != 0) {
                    takePossession(car, dy);
                    startShot(car, planKick(car, dy));
                    applyAction(car, dy, 0, 0, 72);
                }
                break;
            }
            case 71: {
                playing = true;
                clearVelocity(car);
                car[10] |= 1;
                if (teamState[dy][0] == 1) {
                    controlledPlayer = null;
                }

                if ((car[10] & 1024) != 0) {
                    takePossession(car, dy);
                    kickForward(car, dy);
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
                        // defenceLine[dy ^ 1] - 3) << 16; defenceLine 40 gives 117 << 16. Side 0 is
                        // capped below it, side 1 is kept at least 3 past defenceLine, and game mode
                        // 2 skips both.
                        if (car[19] > 160 - defenceLine[dy ^ 1] - 3 << 16) {
                            car[19] = 160 - defenceLine[dy ^ 1] - 3 << 16;
                        }
                    } else if (car[19] < defenceLine[dy ^ 1] + 3 << 16) {
                        car[19] = defenceLine[dy ^ 1] + 3 << 16;
                    }
                }

                if (moveTowards(1, car)) {
                    clearVelocity(car);
                    setAnim(car, 31);
                    car[16] = car[29];
                } else {
                    setAnim(car, 28);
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
                        if (car[19] > 160 - defenceLine[dy ^ 1] - 3 << 16) {
                            car[19] = 160 - defenceLine[dy ^ 1] - 3 << 16;
                        }
                    } else if (car[19] < defenceLine[dy ^ 1] + 3 << 16) {
                        car[19] = defenceLine[dy ^ 1] + 3 << 16;
                    }
                }

                if (moveTowards(1, car)) {
                    clearVelocity(car);
                    setAnim(car, 31);
                } else {
                    setAnim(car, 28);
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
                if (moveTowards(2, car)) {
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
                if (moveTowards(34, car)) {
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
                    controlledPlayer = null;
                }

                if ((car[10] & 1024) != 0) {
                    takePossession(car, dy);
                    startShot(car, planKick(car, dy));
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
                        takePossession(car, dy);
                        startPass(car, findNearestUnit(car, dy, 0), 1, -1);
                        stopLoop = true;
                    } else {
                        moveTowards(76, car);
                    }
                } else if (distanceMetric < (car[30] - 2) * (car[30] - 2) << 16 || ballPos[10] != 0 || headroom > 1900544 || eventFlags != 64) {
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
                    MathUtil.intersect(line, intersect);
                    car[14] = intersect[0] << 16;
                    car[15] = car[1] - ballPos[4];
                    car[6] = 300;
                    moveTowards(76, car);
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
                if (((car[10] & 1024) != 0 || (keeperParts[dy][1][10] & 1024) != 0) && car[26] == 26) {
                    takePossession(car, dy);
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

    private static final void resolveSave(int[] unit, int dir) {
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
                setAnim(unit, 45);

                // Angle from the ball to anchor 0 (<< 10 brings it to the ball's scale) plus a
                // half turn and up to 31 random steps, so the ball leaves away from that point.
                sfl = MathUtil.angle((ballCurveX[0] << 10) - ballPos[0] >> 8, (ballCurveY[0] << 10) - ballPos[1] >> 8) + (128 + (MathUtil.random() & 31));

                ballPos[2] = unit[2] + (unit[12] << 8) + 65536;
                ballPos[3] = sinTable[sfl & 0xFF];
                ballPos[4] = sinTable[(sfl + 64) & 0xFF];
                ballPos[5] = 204800;
                break;

            case 50:
            case 51:
                if (unit[25] == 50) {
                    sfl = 2424832 - ballPos[0];
                } else {
                    sfl = 3866624 - ballPos[0];
                }

                // Aims at y 160 << 16 or 0 by teamState[dir][6]; the ball is placed twice defender
                // state 0's unit[11] along that direction.
                sfl = MathUtil.angle(sfl >> 8, (((teamState[dir][6] == 1 ? 160 : 0) << 16) - ballPos[1]) >> 8);

                ballPos[3] = sinTable[sfl & 0xFF];
                ballPos[4] = sinTable[(sfl + 64) & 0xFF];
                ballPos[0] = keeperParts[dir][0][0] + (sinTable[sfl & 0xFF] * (keeperParts[dir][0][11] << 1) >> 8);
                ballPos[1] = keeperParts[dir][0][1] + (sinTable[(sfl + 64) & 0xFF] * (keeperParts[dir][0][11] << 1) >> 8);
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
        if (eventFlags == 64) {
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
        } else if ((eventFlags & 0x82000) != 0) {
            tmx = (unit[3] * 200) >> 8;
            tmy = (unit[4] * 200) >> 8;
        } else {
            tmx = (unit[3] * 128) >> 8;
            tmy = (unit[4] * 128) >> 8;
        }

        if (animspd == 0) {
            // While defender state 0 is curve-driven the unit itself does not move either.
            if ((keeperParts[dir][0][10] & 0x800000) == 0) {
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
                final int[] unitdef = keeperParts[dir][dif];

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

        if (animTable[unit[23]][3] > 0) {
            if (unit[22] >= animTable[unit[23]][3]) {
                unit[22] = 0;
                unit[23] = animTable[unit[23]][7];
            }
        } else {
            int animFrame = unit[22] / animTable[unit[23]][4];

            if (animFrame > animTable[unit[23]][1]) {
                unit[22] = 0;
                unit[23] = animTable[unit[23]][7];
            }
        }
    }

    private static final void updateUnits() {
        int tmp;
        int tmx;
        int tmy;

        // Keeps last frame's values before they are recomputed below.
        defenceLine[0] = teamState[0][7];
        defenceLine[1] = teamState[1][7];

        for (int dir = 0; dir <= 1; dir++) {
            // Reset to the field length, then lowered to the smallest distance of any updated
            // player other than index 0 from y 0 for side 0, or from y 160 for side 1.
            teamState[dir][7] = 160;

            for (int dif = 0; dif < 11; dif++) {
                final int[] unit = players[dir][dif];

                // In gamestate 2 only index 0 of team 1 is updated.
                if ((gameMode == 2) && (dir == 1) && (dif > 0)) {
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
                if (((eventFlags & ((1 << 4) | (1 << 3) | (1 << 1) | (1 << 0))) == 0) && (unit == controlledPlayer) && (teamState[dir][0] == 1) && ((dir != activeSide) || ((ballPos[10] & 160) == 0))) {
                    tmx = unit[25];

                    if ((tmx != 13) && (tmx != 14) && (tmx != 69) && (tmx != 71) && (tmx != 70) && (tmx != 77) && (tmx != 82) && (tmx != 83) && (tmx != 86) && (tmx != 10)) {
                        applyAction(unit, dir, 0, 0, 13);
                    }
                }

                tmx = (ballPos[0] - unit[0]) >> 8;
                tmy = (ballPos[1] - unit[1]) >> 8;

                unit[29] = MathUtil.angle(tmx, tmy) & 255;

                tmx *= tmx;
                tmy *= tmy;

                // Squared 1/256-unit offsets >> 16 give squared whole units, so unit[30] is the
                // distance in field units: 10 units away gives 2560² >> 16 = 100 and a root of 10.
                unit[30] = MathUtil.sqrt((tmx + tmy) >> 16);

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
                        tmy = 256 - tmy;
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
                        copyRange(unit, keeperParts[dir][0], 0, 3);

                        keeperParts[dir][0][2] += (unit[12] << 8);

                        copyRange(unit, keeperParts[dir][1], 0, 3);

                        // 0x3e | dir tags defender state 0 as index 31, above any player index.
                        updateGridCells(keeperParts[dir][0], 0x3e | dir);
                    }
                }

                if (updatePlayerAction(unit, dir)) {
                    changedirections = true;
                } else {
                    changedirections = false;
                }

                if (((unit[10] & 0x400) != 0) && (!changedirections) && (dif != 0)) {
                    takePossession(unit, dir);
                }

                // 0x400 is cleared every frame after use, so it must be set again for takePossession
                // to run on a later frame.
                unit[10] &= ~0x400;
                keeperParts[dir][0][10] &= ~0x400;
                keeperParts[dir][1][10] &= ~0x400;

                advanceAnimation(unit);
            }
        }
    }

    /**
     * Builds a four-point curve in diveCurveX/diveCurveY/diveCurveZ (coordinates >> 10) from the unit's
     * position to anchor point 3, with both middle points at the halfway position. Types 1 and 3
     * lift the middle by 25600 (25 << 10); any other type value changes nothing.
     */
    private static final void setupInterpolation(int[] unit, int[] unit1, int[] unit2, int type) {
        int distx;
        int disty;
        int distz;

        int xstride;
        int ystride;

        final int flightPath = 256 - (ballPos[3] + ballPos[4]);
        // Number of steps for the flight; a non-positive ball[4] divides by 1 instead.
        int slength = (flightPath) / ((ballPos[4] > 0) ? ballPos[4] : 1);
        int step;

        if (type == 1) {
            // process the single control points...
            distx = ballCurveX[3] << 10;
            disty = ballCurveY[3] << 10;
            distz = ballCurveZ[3] << 10;

            diveCurveX[0] = unit[0] >> 10;
            diveCurveY[0] = unit[1] >> 10;
            diveCurveZ[0] = 0;

            diveCurveX[1] = (unit[0] + ((distx - unit[0]) >> 1)) >> 10;
            diveCurveY[1] = (unit[1] + ((disty - unit[1]) >> 1)) >> 10;
            diveCurveZ[1] = (distz + 25600) >> 10;

            diveCurveX[2] = diveCurveX[1];
            diveCurveY[2] = diveCurveY[1];
            diveCurveZ[2] = diveCurveZ[1];

            diveCurveX[3] = distx >> 10;
            diveCurveY[3] = disty >> 10;
            diveCurveZ[3] = distz >> 10;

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
            distx = ballCurveX[3] << 10;
            disty = ballCurveY[3] << 10;
            distz = ballCurveZ[3] << 10;

            diveCurveX[0] = unit[0] >> 10;
            diveCurveY[0] = unit[1] >> 10;
            diveCurveZ[0] = 0;

            diveCurveX[1] = (unit[0] + ((distx - unit[0]) >> 1)) >> 10;
            diveCurveY[1] = (unit[1] + ((disty - unit[1]) >> 1)) >> 10;
            diveCurveZ[1] = distz >> 10;

            diveCurveX[2] = diveCurveX[1];
            diveCurveY[2] = diveCurveY[1];
            diveCurveZ[2] = diveCurveZ[1];

            diveCurveX[3] = distx >> 10;
            diveCurveY[3] = disty >> 10;
            diveCurveZ[3] = distz >> 10;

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
            distx = ballCurveX[3] << 10;
            disty = ballCurveY[3] << 10;

            xstride = (distx - unit[0]) >> 8;
            ystride = (disty - unit[1]) >> 8;

            // limit the flight to a short distance
            if ((xstride * xstride + ystride * ystride) > 4 << 20) {
                xstride = MathUtil.angle(xstride, ystride);

                distx = unit[0] + sinTable[(xstride) & 255] * 8;
                disty = unit[1] + sinTable[(xstride + 64) & 255] * 8;
            }

            distz = ballCurveZ[3] << 10;

            if (distz > 200 << 10) {
                distz = 200 << 10;
            }

            diveCurveX[0] = unit[0] >> 10;
            diveCurveY[0] = unit[1] >> 10;
            diveCurveZ[0] = 0;

            diveCurveX[1] = (unit[0] + ((distx - unit[0]) >> 1)) >> 10;
            diveCurveY[1] = (unit[1] + ((disty - unit[1]) >> 1)) >> 10;
            diveCurveZ[1] = (distz + 25600) >> 10;

            diveCurveX[2] = diveCurveX[1];
            diveCurveY[2] = diveCurveY[1];
            diveCurveZ[2] = diveCurveZ[1];

            diveCurveX[3] = distx >> 10;
            diveCurveY[3] = disty >> 10;
            diveCurveZ[3] = distz >> 10;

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

            evaluateCurve(unit, diveCurveX, diveCurveY, diveCurveZ);

            final int t1 = unit[0];
            final int t2 = unit[1];
            final int t3 = unit[2];

            unit[3] = 256;

            evaluateCurve(unit, diveCurveX, diveCurveY, diveCurveZ);

            unit[3] = unit[0] - t1;
            unit[4] = unit[1] - t2;
            unit[5] = unit[2] - t3;

            unit[10] &= ~0x800000;

            return true;
        } else {
            unit[3] += unit[4];
            evaluateCurve(unit, diveCurveX, diveCurveY, diveCurveZ);

            return false;
        }
    }

    // target a point on the line from the goal centre towards the given position
    private static final void aimUnit(int dir, int[] unit1, int[] unit) {
        // tmp is unit1[49] capped at unit1[30], then raised to at least 1 (unit1[30] is 0 within a
        // unit of the ball); the target lies tmp units from the position towards the goal, so the
        // marker closes in as unit1[49] falls.
        int tgx3 = (96 / 2) << 16;
        int tgy = ((teamState[dir][6] == 0) ? 0 : 160 << 16);

        int tmx = unit[0] - tgx3;
        int tmy = unit[1] - tgy;
        int tmp = unit1[49];

        if (tmp > unit1[30]) {
            tmp = unit1[30];
        }
        if (tmp < 1) {
            tmp = 1;
        }

        int len = MathUtil.sqrt((tmx >> 16) * (tmx >> 16) + (tmy >> 16) * (tmy >> 16)) + 1;
        tgx3 = unit[0] - tmx / len * tmp;
        tgy = unit[1] - tmy / len * tmp;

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

        if (angleDiff(MathUtil.angle(unit1[3], unit1[4]), unit1[17]) > 64) {
            setAnim(unit1, 0);
        } else {
            setAnim(unit1, 28);
        }

        if (tmy > 0) {
            unit1[6] = 200;

            // >> binds looser than -, so the whole difference is shifted; unit is predicted 5
            // frames ahead, and unit1[49] can only shrink here.
            int tgx1 = tgx3 - (unit[0] + unit[3] * 5) >> 8;
            int tgx2 = tgy - (unit[1] + unit[4] * 5) >> 8;
            int getdistance = MathUtil.sqrt((tgx1 * tgx1 + tgx2 * tgx2) >> 16);
            tgAngle = MathUtil.angle(tgx1, tgx2);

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

            tgAngle = MathUtil.angle(tgx2, unit[1] >> 8);
        }

        tgx3 = unit[0] + sinTable[tgAngle & 255] * tmp;
        tgy = unit[1] + sinTable[(tgAngle + 64) & 255] * tmp;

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

        distanceMetric = cycles;
        return lPlayer;
    }

    private static final void computeTarget(int dir, int[] unit) {
        // Follows the ball's x at 29/256 around 42.5 units (2785280 = 42.5 << 16): ball x 0 gives
        // 42.5, 96 about 53.4.
        int tgx3 = (ballPos[0] >> 8) * 29 + 2785280;
        int tgy = teamState[dir][6] == 0 ? 0 : 160 << 16;
        int tmx;
        int tmy;
        int tmp;
        int tmpp;

        if ((gameMode == 3) && (((eventFlags & 0x7000000) != 0) || (((eventFlags & 0x18000000) != 0) && (deferredEvent == 0x04000000)))) {
            // When the low bit of period equals dir ^ 1 the target is y 160, otherwise halfway at
            // 80; x is the centre and no offset is added.
            if ((shootoutKick & 1) == (dir ^ 1)) {
                tgy = 160 << 16;
            } else {
                tgy = (160 / 2) << 16;
            }

            tgx3 = (96 / 2) << 16;

            tmpp = 0;
            tmp = 0;
        } else {
            tmx = ballPos[0] - tgx3;
            tmy = ballPos[1] - tgy;

            tmpp = MathUtil.angle(tmx >> 8, tmy >> 8);

            tmp = (tmy >> 8) * 35;
            if (tmp < 0) {
                tmp = -tmp;
            }
        }

        unit[18] = tgx3 + (((sinTable[tmpp & 255] >> 8) * tmp) >> 8);
        unit[19] = tgy + (((sinTable[(tmpp + 64) & 255] >> 8) * tmp) >> 8);
    }

    // keeper decisions: come out for the ball or take it
    private static final void decideKeeperMove(int dir, int[] unit) {
        int tmx;
        int tmy;

        if ((unit[25] == 26) && ((eventFlags & 0x7000000) == 0)) {
            int wtg = 1;

            // wtg stays 1 only if no checked player is nearer this side's own end than the ball
            // while ball x lies within -29..116 units.
            for (int twd = 1; twd < layoutTable[teamState[dir][1]][1]; twd++) {
                tmx = ballPos[0] - ((96 / 2) << 16);

                if ((tmx > -1900544) && (tmx < 7602176)) {
                    tmy = ballPos[1] - players[dir][twd][1];

                    if (teamState[dir][6] == 1) {
                        tmy = -tmy;
                    }

                    if (tmy > 0) {
                        wtg = 0;
                    }
                }
            }

            int inBox = 0;

            tmx = ballPos[0] - ((96 / 2) << 16);
            tmy = ballPos[1];

            // ball near the middle, close to either goal line
            if ((tmx > -1900544) && (tmx < 1900544) && (((tmy > 0) && (tmy < 1769472)) || ((tmy > 8716288) && (tmy < 10485760)))) {
                inBox = 1;
            }

            // ball[18] holds (index << 1) | team, matching the grid tags.
            if ((wtg != 0) && (inBox != 0) && (unit[30] < 27) && (players[ballPos[18] & 1][(ballPos[18] >> 1)][25] == 9) && (eventFlags == 64)) {
                applyAction(unit, dir, 0, 0, 27);
            }
        }

        // leaves the squared distance of the nearest opponent in shortdist
        findNearestUnit(ballPos, dir ^ 1, 0);

        if ((unit[25] == 26) && (distanceMetric > (unit[30] * unit[30] << 16)) && (ballPos[2] < 313344) && (eventFlags == 64) && (gameMode != 3)) {
            if (ballPos[10] == 0) {
                applyAction(unit, dir, ballPos[0], ballPos[1], 84);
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
        if ((ctg7 != ctg) && (cellGrid[ctg6][ctg][0] < hashIndex)) {
            cellGrid[ctg6][ctg][++cellGrid[ctg6][ctg][0]] = (byte) type;
        }
        if ((ctg7 != ctg3) && (cellGrid[ctg6][ctg3][0] < hashIndex)) {
            cellGrid[ctg6][ctg3][++cellGrid[ctg6][ctg3][0]] = (byte) type;
        }
        if ((ctg6 != ctg4) && (cellGrid[ctg4][ctg7][0] < hashIndex)) {
            cellGrid[ctg4][ctg7][++cellGrid[ctg4][ctg7][0]] = (byte) type;
        }
        if ((ctg6 != ctg5) && (cellGrid[ctg5][ctg7][0] < hashIndex)) {
            cellGrid[ctg5][ctg7][++cellGrid[ctg5][ctg7][0]] = (byte) type;
        }

        if ((ctg7 != ctg) && (ctg6 != ctg4) && (cellGrid[ctg4][ctg][0] < hashIndex)) {
            cellGrid[ctg4][ctg][++cellGrid[ctg4][ctg][0]] = (byte) type;
        }
        if ((ctg7 != ctg3) && (ctg6 != ctg4) && (cellGrid[ctg4][ctg3][0] < hashIndex)) {
            cellGrid[ctg4][ctg3][++cellGrid[ctg4][ctg3][0]] = (byte) type;
        }
        if ((ctg7 != ctg) && (ctg6 != ctg5) && (cellGrid[ctg5][ctg][0] < hashIndex)) {
            cellGrid[ctg5][ctg][++cellGrid[ctg5][ctg][0]] = (byte) type;
        }
        if ((ctg7 != ctg3) && (ctg6 != ctg5) && (cellGrid[ctg5][ctg3][0] < hashIndex)) {
            cellGrid[ctg5][ctg3][++cellGrid[ctg5][ctg3][0]] = (byte) type;
        }

        // The unit's own cell is filled last under the same cap, so a crowded cell can miss it
        // too.
        if (cellGrid[ctg6][ctg7][0] < hashIndex) {
            cellGrid[ctg6][ctg7][++cellGrid[ctg6][ctg7][0]] = (byte) type;
        }
    }

    private static final void placeWall() {
        int b = activeSide ^ 1;
        int[] pos2 = new int[13];
        int[] pos = new int[13];
        pos[0] = ballPos[0];
        pos[1] = ballPos[1];
        int dir = ballPos[0] < 3145728 ? -1 : 1;
        int bx = 3145728 + dir * 360448;
        int by;
        if ((activeSide == 0 && teamState[0][6] == 1) || (activeSide == 1 && teamState[1][6] == 1)) {
            by = 0;
        } else {
            by = 10485760;
        }

        int ang = MathUtil.angle((bx - ballPos[0]) >> 8, (by - ballPos[1]) >> 8);
        pos[0] += sinTable[ang & 0xff] * 15;
        pos[1] += sinTable[(ang + 64) & 0xff] * 15;
        int ang2;
        int nd = wallSizes[findZone(pos)];
        if ((activeSide == 0 && teamState[0][6] == 1) || (activeSide == 1 && teamState[1][6] == 1)) {
            ang2 = (ang + 64) & 0xff;
        } else {
            ang2 = (ang - 64) & 0xff;
        }
        pos2[0] = pos[0] + dir * (sinTable[ang2] * (3 * (nd - 1) - 1) >> 1);
        pos2[1] = pos[1] + dir * (sinTable[(ang2 + 64) & 0xff] * (3 * (nd - 1) - 1) >> 1);
        nd += wallSizes[findZone(pos2)];
        for (int z = 0, n = nd >> 1; z < n; z++) {

            if (gameMode == 4) {
                players[b][wallOrder[b][z]][14] = players[b][wallOrder[b][z]][0] = pos[0] + dir * (sinTable[ang2] * (3 * z - 2) >> 1);
                players[b][wallOrder[b][z]][15] = players[b][wallOrder[b][z]][1] = pos[1] + dir * (sinTable[(ang2 + 64) & 0xff] * (3 * z - 2) >> 1);
                players[b][wallOrder[b][z]][3] = 0;
                players[b][wallOrder[b][z]][4] = 0;
                players[b][wallOrder[b][z]][25] = 21;

            } else {
                applyAction(players[b][wallOrder[b][z]], b, pos[0] + dir * (sinTable[ang2] * (3 * z - 2) >> 1), pos[1] + dir * (sinTable[(ang2 + 64) & 0xff] * (3 * z - 2) >> 1), 20);
            }
        }
    }

    /**
     * Builds each team's player order from its formation entry in the layout table.
     */
    private static final void fillOrder() {
        for (int T = 0; T < 2; T++) {
            int arr = 0;
            int org = layoutTable[teamState[T][1]][1];
            int and = layoutTable[teamState[T][1]][2];
            wallOrder[T][arr++] = 1;
            wallOrder[T][arr++] = org;
            wallOrder[T][arr++] = org + 1;
            wallOrder[T][arr++] = org + and;
            for (int z = org + 2; z < org + and; z++) {
                wallOrder[T][arr++] = z;
            }
            for (int z = 2; z < org; z++) {
                wallOrder[T][arr++] = z;
            }
            for (int z = org + and + 1; z < 11; z++) {
                wallOrder[T][arr++] = z;
            }
        }
    }

    /**
     * Clamps the players' target Y depending on the ball's half, and pushes
     * their targets out of the circle around the centre spot or the ball.
     */
    private static final void applyLimits() {

        if ((eventFlags & 0x7000000) != 0) {
            for (int T = 0; T < 2; T++) {
                for (int z = 0; z < 11; z++) {
                    int[] sprite = players[T][z];
                    if (ballPos[1] < 5242880) {
                        if (sprite[19] < 1900544) {
                            sprite[19] = 1900544;
                        }

                    } else if (sprite[19] > 8585216) {
                        sprite[19] = 8585216;
                    }
                }
            }
        }

        if ((eventFlags & 0x1b) != 0) {
            repelSprites(3145728, 5242880, 15);
        }

        if ((eventFlags & 0x38000) != 0) {
            repelSprites(ballPos[0], ballPos[1], 15);
        }
    }

    /**
     * Moves every player target lying inside the given circle onto its edge.
     *
     * @param x Forbidden zone centre
     * @param y Forbidden zone centre
     * @param radius Forbidden zone radius
     */
    private static final void repelSprites(int x, int y, int radius) {
        for (int T = 0; T < 2; T++) {
            for (int z = 0; z < 11; z++) {
                int[] sprite = players[T][z];
                final int xg = x - sprite[18] >> 8;
                final int yg = y - sprite[19] >> 8;
                if (xg * xg + yg * yg < (radius * radius << 16)) {
                    int ang = MathUtil.angle(xg, yg);
                    sprite[18] = x + sinTable[(ang + 0x80) & 0xff] * radius;
                    sprite[19] = y + sinTable[(ang + 0x80 + 64) & 0xff] * radius;
                }
            }
        }
    }

    /**
     * Picks players of both teams and sends them to random free cells of a 7x7 grid.
     */
    private static final void scatterInBox() {
        final int[] teamScatter = {0, 0};
        for (int T = 0; T < 2; T++) {

            teamScatter[T] = layoutTable[teamState[T][1]][1];
            if (teamState[T][2] == 1) {
                teamScatter[T]--;
            } else if (teamState[T][2] == 2) {
                teamScatter[T]++;
            }
        }
        byte[] scatteredMap = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                  -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                  -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                  -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                  -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        for (int T = 0; T < 2; T++) {
            for (int z = 10, r = 0; r < teamScatter[T]; r++) {
                int pos;
                do {
                    pos = (MathUtil.random() & 7) * (MathUtil.random() & 7);
                } while (scatteredMap[pos] != -1);
                boolean f = false;
                do {
                    int sid = players[T][z][25];
                    if (sid == 73) {
                        f = true;
                    } else if (sid != 12 && sid != 11 && sid != 18 && sid != 22 && sid != 73 && sid != 21 && sid != 20) {
                        f = true;
                        scatteredMap[pos] = (byte) ((z << 1) | T);
                    } else {
                        z--;
                    }
                } while (!f && z > 0);
                z--;
            }
        }
        int SPACING_X = 1459;
        int SPACING_Y = 658;

        for (int T = 0; T <= 36 + 13; T++) {
            if (scatteredMap[T] != -1) {
                int[] player = players[scatteredMap[T] & 1][scatteredMap[T] >> 1];
                int px = 1835008;
                px += (T % 7 * SPACING_X) << 8;
                int py = 262144;
                py += (T / 7 * SPACING_Y) << 8;
                if (ballPos[1] > 5242880) {
                    py = 10485760 - py;
                }
                applyAction(player, scatteredMap[T] & 1, px, py, 73);
            }
        }
    }

    /**
     * Puts every outfield player back on its stored position.
     */
    private static final void copyPositions() {
        for (int T = 0; T < 2; T++) {
            for (int z = 1; z < 11; z++) {
                int[] sprite;
                sprite = players[T][z];
                sprite[0] = sprite[14];
                sprite[1] = sprite[15];

                sprite[27] = (4 - sprite[43]) * 8;
            }
        }
    }

    private static final void layoutGrid() {

        int[] formations = {0x28, 0x3C, 0x46};
        for (int T = 0; T < 2; T++) {

            int xc;
            int yc;
            int z = 1;
            int partners = layoutTable[teamState[T][1]][0];
            // one pass per formation line
            for (int lin = 1; lin < partners + 1; lin++) {
                int forces = layoutTable[teamState[T][1]][lin];
                for (int idx = 0; idx < forces; idx++) {
                    int[] sprite = players[T][z];
                    xc = idx * (96 / forces) + 96 / (forces << 1);
                    if (T != teamState[T][5]) {
                        xc -= 48;
                        xc = (xc * 3) >> 2;
                        xc += 48;
                    }

                    if (lin == 4) {
                        yc = formations[2];
                    } else {
                        yc = formations[lin - 1];
                    }
                    if (teamState[T][6] == 1) {
                        yc = 160 - yc;
                    }
                    if (yc < 0) {
                        yc = 0;
                    }
                    if (yc > 159) {
                        yc = 159;
                    }
                    sprite[18] = xc << 16;
                    sprite[19] = yc << 16;
                    z++;
                }
            }
            players[T][0][18] = 3145728;
            if (gameMode != 3) {
                players[T][0][19] = 131072;
                if (teamState[T][6] == 1) {
                    players[T][0][19] = 10485760 - players[T][0][19];
                }
            } else {
                players[T][0][19] = 5242880;
                if (T == (activeSide ^ 1)) {
                    players[T][0][19] = 10354688;
                }
            }
        }
        applyLimits();
    }

    /**
     * Sets each player's current position from its target or stored position,
     * depending on its state.
     */
    private static final void snapToTargets() {
        phaseTimer = 2;
        for (int T = 0; T < 2; T++) {
            for (int z = 0; z < 11; z++) {
                int[] sprite = players[T][z];
                int id = sprite[25];
                if (id == 0 || id == 76 || id == 26) {
                    sprite[0] = sprite[18];
                    sprite[1] = sprite[19];
                } else if (id == 86) {
                    // moved off the side of the field
                    if (sprite[0] < 3145728) {
                        sprite[0] = -262144;
                    } else {
                        sprite[0] = 6553600;
                    }
                } else {
                    sprite[0] = sprite[14];
                    sprite[1] = sprite[15];
                }
            }
        }
    }

    private static final void updateBall() {
        boolean touchedLine = false;
        boolean colWall1 = false;
        int x = ballPos[0];
        int y = ballPos[1];
        int z = ballPos[2];

        int ox = x;
        int oy = y;
        int oz = z;
        if (ox < 0) {
            ox = 0;
        }
        if (oy < 0) {
            oy = 0;
        }
        if (oz < 0) {
            oz = 0;
        }
        if (ox > 6291455) {
            ox = 6291455;
        }
        if (oy > 10485759) {
            oy = 10485759;
        }

        if (((ballPos[10] & 0x20) != 0 && (ballPos[10] & 0x400) == 0) || (ballPos[10] & 0x40) != 0) {

            if (ballPos[3] + ballPos[4] >= 256) {
                ballPos[3] = 256;
                evaluateCurve(ballPos, ballCurveX, ballCurveY, ballCurveZ);
                ballPos[3] = curveVelX;
                ballPos[4] = curveVelY;
                ballPos[5] = curveVelZ;
                ballPos[10] &= ~(0x20 | 0x40);
                if (ballPos[2] < 0) {
                    ballPos[2] = 0;
                    ballPos[5] = -ballPos[5];
                    ballPos[3] = (ballPos[3] * 180) >> 8;
                    ballPos[4] = (ballPos[4] * 180) >> 8;
                    ballPos[5] = (ballPos[5] * 180) >> 8;
                }
            } else {
                ballPos[3] += ballPos[4];
                evaluateCurve(ballPos, ballCurveX, ballCurveY, ballCurveZ);
                curveVelX = ballPos[0] - ox;
                curveVelY = ballPos[1] - oy;
                curveVelZ = ballPos[2] - oz;
            }
        } else {

            int fx = ballPos[3];
            int fy = ballPos[4];

            // gravity while airborne
            if (ballPos[2] > 0) {
                ballPos[5] -= 30536;
            }
            int fz = ballPos[5];

            ballPos[0] += fx;
            ballPos[1] += fy;
            ballPos[2] += fz;

            if (ballPos[2] < 0) {
                ballPos[2] = 0;
                if (fz > -91608 && fz < 91608) {
                    ballPos[5] = 0;
                } else {
                    ballPos[5] = -ballPos[5];
                    ballPos[3] = (ballPos[3] * 180) >> 8;
                    ballPos[4] = (ballPos[4] * 180) >> 8;
                    ballPos[5] = (ballPos[5] * 180) >> 8;
                }
            }

            // ground friction
            if (ballPos[2] == 0) {
                ballPos[3] = (ballPos[3] * 57) >> 6;
                ballPos[4] = (ballPos[4] * 57) >> 6;
            }
        }
        x = ballPos[0];
        y = ballPos[1];
        z = ballPos[2];
        inAttackZone = findAttackZone();
        inAttackingThird = isInAttackingThird();
        int colWall = 0;
        if ((ballPos[10] & 0x100) == 0) {
            touchedLine = true;
            // oy is held inside the pitch, so a ball beyond a line crosses it again every tick; a
            // shoot-out reads the lines only until the kick is marked, or a miss over the bar
            // could drop into the net.
            if (eventFlags == 64 && (gameMode != 3 || delay <= 0)) {
                if (ox >= 0 && x < 0) {
                    colWall = 1;
                }
                if (oy >= 0 && y < 0) {

                    int offset = ((0 - oy) >> 8) * ((y - oy) >> 8 > 0 ? ((x - ox) / ((y - oy) >> 8)) : 0);
                    if ((offset + ox > 2785280 && offset + ox < 2801920) || (offset + ox > 3489536 && offset + ox < 3506176 && z < 409600)) {
                        ballPos[1] = 0;
                        ballPos[0] = offset + ox;
                        ballPos[4] = -ballPos[4];
                        if (gameMode == 3) {
                            colWall = 4;
                        }
                    } else if (offset + ox > 2785280 && offset + ox < 3506176 && z < 409600) {
                        if (ballPos[0] > 3506176) {
                            ballPos[0] = 3506176;
                        }
                        if (ballPos[0] < 2785280) {
                            ballPos[0] = 2785280;
                        }
                        x = ballPos[0];
                        colWall = 32;
                        colWall1 = true;
                        touchedLine = false;
                        ballPos[10] |= 0x100;
                    } else {
                        colWall = 8;
                        touchedLine = true;
                    }
                }
                if (ox < 6291456 && x >= 6291456) {
                    colWall = 2;
                }
                if (oy < 10485760 && y >= 10485760) {

                    int offset = ((10485760 - oy) >> 8) * ((y - oy) >> 8 > 0 ? ((x - ox) / ((y - oy) >> 8)) : 0);
                    if ((offset + ox > 2785280 && offset + ox < 2801920) || (offset + ox > 3489536 && offset + ox < 3506176 && z < 409600)) {
                        ballPos[1] = 10485759;
                        ballPos[0] = offset + ox;
                        ballPos[4] = -ballPos[4];
                        if (gameMode == 3) {
                            colWall = 4;
                        }
                    } else if (offset + ox > 2785280 && offset + ox < 3506176 && z < 409600) {
                        if (ballPos[0] > 3506176) {
                            ballPos[0] = 3506176;
                        }
                        if (ballPos[0] < 2785280) {
                            ballPos[0] = 2785280;
                        }
                        x = ballPos[0];
                        ballPos[10] |= 0x100;
                        colWall1 = true;
                        touchedLine = false;
                        colWall = 16;
                        if (gameMode == 4) {
                            delay = 20;
                        }
                    } else {
                        colWall = 4;
                        touchedLine = true;
                    }
                }
            } else if ((y <= 0 && y > -153600) || (y > 10485760 && y <= 10639360 && z <= 409600)) {
                touchedLine = true;
            }
        } else {
            colWall1 = true;
        }

        // ball inside the net
        if (colWall1) {
            ballPos[3] = (ballPos[3] * 200) >> 8;
            ballPos[4] = (ballPos[4] * 200) >> 8;
            ballPos[5] = (ballPos[5] * 200) >> 8;
            if (!(y > 0 && y < 10485760)) {
                if (oy <= 10639360 && y > 10639360) {
                    ballPos[1] = 10639360;
                    ballPos[3] = ballPos[3] >> 1;
                    ballPos[4] = -ballPos[4] >> 1;
                }
                if (oy >= -153600 && y < -153600) {
                    ballPos[1] = -153600;
                    ballPos[3] = ballPos[3] >> 1;
                    ballPos[4] = -ballPos[4] >> 1;
                }

                int ix = ox - 3145728;
                int _x = x - 3145728;
                if (ix >= -360448 && _x < -360448) {
                    ballPos[0] = 2785280;
                    ballPos[3] = -ballPos[3] >> 1;
                    ballPos[4] = ballPos[4] >> 1;
                }
                if (ix <= 360448 && _x > 360448) {
                    ballPos[0] = 3506176;
                    ballPos[3] = -ballPos[3] >> 1;
                    ballPos[4] = ballPos[4] >> 1;
                }
                if (oz <= 409600 && z > 409600) {
                    ballPos[2] = 409600;
                }

            }
        }

        // bounces off the goal posts and crossbar
        if (touchedLine) {
            if ((ox <= 2785280 && x > 2785280 && ((y <= 16384 && y > -153600) || (y >= 10469376 && y <= 10639360 && ballPos[2] <= 409600)))) {
                if (((ballPos[10] & 0x60) != 0) && ((ballPos[10] & 0x400) == 0)) {
                    ballPos[3] = curveVelX;
                    ballPos[4] = curveVelY;
                    ballPos[5] = curveVelZ;
                    ballPos[10] = 0;
                }
                colWall = 0;
                ballPos[10] &= ~0x100;
                ballPos[0] = 2785280;
                ballPos[3] = -ballPos[3] >> 1;
                ballPos[4] = ballPos[4] >> 1;
            }
            if ((ox >= 3506176 && x < 3506176 && ((y <= 16384 && y > -153600) || (y >= 10469376 && y <= 10639360 && ballPos[2] <= 409600)))) {
                if (((ballPos[10] & 0x60) != 0) && ((ballPos[10] & 0x400) == 0)) {
                    ballPos[3] = curveVelX;
                    ballPos[4] = curveVelY;
                    ballPos[5] = curveVelZ;
                    ballPos[10] = 0;
                }
                colWall = 0;
                ballPos[10] &= ~0x100;
                ballPos[0] = 3506176;
                ballPos[3] = -ballPos[3] >> 1;
                ballPos[4] = ballPos[4] >> 1;
            }
            if (oz >= 409600 && z < 409600 && x > 2785280 && x < 3506176 && ((y <= 16384 && y >= -153600) || (y >= 10469376 && y <= 10639360))) {
                if ((ballPos[10] & 0x60) != 0 && (ballPos[10] & 0x400) == 0) {
                    ballPos[3] = curveVelX;
                    ballPos[4] = curveVelY;
                    ballPos[5] = curveVelZ;
                    ballPos[10] = 0;
                }
                colWall = 0;
                ballPos[10] &= ~0x100;
                ballPos[2] = 409600;
                if (ballPos[5] < 0) {
                    ballPos[5] = -(ballPos[5] * 200) >> 8;
                }
            }
        }
        // ball left the field or went in during play
        if (eventFlags == 64 && colWall != 0) {
            if (gameMode == 4) {
                delay = 20;
            } else if (gameMode == 3 && delay <= 0) {
                markKick(colWall == 16);
            }
            int idx = ballPos[18];
            if (players[idx & 1][idx >> 1][25] == 9) {
                applyAction(players[idx & 1][idx >> 1], idx & 1, 0, 0, 0);
            }

            if ((ballPos[10] & 0x60) != 0) {
                ballPos[10] &= ~0x20;
                ballPos[3] = ballPos[0] - ox;
                ballPos[4] = ballPos[1] - oy;
                ballPos[5] = ballPos[2] - oz;
            }

            {
                if ((colWall & 3) != 0) {
                    if (lastDribbler != null) {
                        applyAction(lastDribbler, -1, lastDribbler[18], lastDribbler[19], 1);
                        lastDribbler = null;
                    }
                    enterPhase(16384, 256);
                }
                if ((colWall & 12) != 0) {
                    if (lastDribbler != null) {
                        applyAction(lastDribbler, -1, lastDribbler[18], lastDribbler[19], 1);
                        lastDribbler = null;
                    }

                    if (gameMode == 1 || gameMode == 4) {
                        if ((teamState[activeSide][6] == 0 && colWall == 8) || (teamState[activeSide][6] == 1 && colWall == 4)) {
                            enterPhase(16384, 1024);
                        } else {
                            enterPhase(16384, 8192);
                        }
                    } else if (gameMode == 2) {
                        if (colWall == 8) {
                            enterPhase(16384, 8192);
                        } else {
                            enterPhase(16384, 1024);
                        }
                    }
                }
            }
        }

        if ((ballPos[10] & 0x200) == 0 && (eventFlags & 0x400b640) != 0) {
            updateGridCells(ballPos, 30);
        }
    }

    /**
     * Stores the given state and starts the matching action on the sprite.
     */
    public static final void startPass(int[] sprite, int[] flag, int side, int deferred) {
        passTarget = flag;
        passFlags = side;
        deferredEvent = deferred;
        if ((side & 6) != 0) {
            setAnim(sprite, 27);
        } else {
            setAnim(sprite, 26);
        }

        applyAction(sprite, -1, 0, 0, 37);
    }

    /**
     * Puts the sprite into action 38.
     */
    public static final void takeShot(int[] sprite) {
        setAnim(sprite, 30);

        applyAction(sprite, -1, 0, 0, 38);
        if (teamState[activeSide][0] == 1) {
            controlledPlayer = null;
        }
    }

    /**
     * Sets the sprite's velocity towards the point chosen by the mode bits
     * (1: target, 2: stored position, 4: ball).
     *
     * @param mode bit flags choosing the point and how the direction is kept
     * @param sprite the sprite to move
     * @return true if the sprite is already close enough to the point
     */
    public static final boolean moveTowards(int mode, int[] sprite) {
        int dx = 0;
        int dy = 0;
        int ref = 255;
        if (gameMode == 5) {
            ref = sprite[42];
        }
        if ((mode & 1) != 0) {
            dx = sprite[18] - sprite[0] >> 8;
            dy = sprite[19] - sprite[1] >> 8;
        } else if ((mode & 2) != 0) {
            dx = sprite[14] - sprite[0] >> 8;
            dy = sprite[15] - sprite[1] >> 8;
        } else if ((mode & 4) != 0) {
            dx = ballPos[0] - sprite[0] >> 8;
            dy = ballPos[1] - sprite[1] >> 8;
        }
        if ((mode & 0x20) != 0) {
            ref = (sprite[30] << 8) / 35 + 265;
        }

        if (dx * dx + dy * dy <= 128 * 1024 && (mode & 0x40) == 0 && ((mode & 0x80) == 0 || dx * dx + dy * dy <= 32 * 1024)) {
            return true;
        }

        int ang = MathUtil.angle(dx, dy);
        if ((mode & 0x8) != 0) {
            sprite[17] = ang;
            sprite[16] = ang;
        } else if ((mode & 0x100) != 0) {
            ang = sprite[16] & 0xff;
        } else if ((mode & 0x10) != 0) {
            sprite[17] = ang;
            sprite[16] = ang & 0xff;
        } else {
            sprite[16] = ang & 0xff;
            ang = sprite[17] & 0xff;
        }

        if (ang >= 80 && ang < 112 || ang >= 208 && ang < 240) {
            ref = ref * 320 >> 8;
        } else if (ang >= 16 && ang < 48 || ang >= 144 && ang < 176) {
            ref = ref * 190 >> 8;
        }
        sprite[3] = sinTable[ang] * ref >> 8;
        sprite[4] = sinTable[(ang + 64) & 0xff] * ref >> 8;
        return false;
    }

    // Starts a shot from the ball towards the shot target along a cubic curve.
    private static final void startShot(int[] shooter, int flags) {
        int sideOffset = 0;
        lastCardIndex = shooter[13] << 1 | activeSide;
        teamState[activeSide][10]++;
        int direction = ballPos[0] - targetX < 0 ? -1 : 1;
        int dx = targetX - ballPos[0] >> 8;
        int dy = targetY - ballPos[1] >> 8;
        int distance = MathUtil.sqrt(dx * dx + dy * dy >> 16);
        int angle = MathUtil.angle(dx, dy);
        int sin = sinTable[angle];
        int cos = sinTable[angle + 64 & 0xff];
        if ((flags & 1) != 0) {
            sideOffset = (distance >> 4 << 6) * direction;
        } else if ((flags & 2) != 0) {
            sideOffset = (distance >> 3 << 6) * direction;
        }
        if ((flags & 8) != 0) {
            sideOffset = strikeX - 50 << 2;
            targetX -= (strikeX - 50 << 8) * shotStrength >> 2;
            targetZ += (strikeY - 50) * shotStrength >> 2;
        }
        ballPos[10] = 64;
        ballPos[3] = 0;
        ballPos[4] = 12;
        if (distance < 4) {
            distance = 4;
        }
        ballCurveX[0] = ballPos[0] >> 10;
        ballCurveY[0] = ballPos[1] >> 10;
        ballCurveZ[0] = ballPos[2] >> 10;
        ballCurveX[1] = (ballPos[0] + sin * (distance / 4) >> 10) + sideOffset;
        ballCurveY[1] = ballPos[1] + cos * (distance / 4) >> 10;
        ballCurveZ[1] = curveHeight1;
        ballCurveX[2] = (ballPos[0] + sin * (distance * 3 / 4) >> 10) + sideOffset;
        ballCurveY[2] = ballPos[1] + cos * (distance * 3 / 4) >> 10;
        ballCurveZ[2] = curveHeight2;
        ballCurveX[3] = targetX >> 10;
        ballCurveY[3] = targetY >> 10;
        ballCurveZ[3] = targetZ >> 2;
        int divisor;
        int step;
        if ((divisor = distance / (shotStrength < 50 ? 3 : 4)) != 0) {
            step = 256 / divisor;
        } else {
            step = 4;
        }
        ballPos[4] = step;
        if (flags == 4) {
            ballPos[10] = 0;
        }
        ballAttached = false;
        ballControlTicks = 0;
    }

    // Kicks the ball straight ahead in the player's facing direction.
    private static final void kickForward(int[] player, int flags) {
        ballPos[10] = 0;
        ballPos[3] = sinTable[player[17]] * 2;
        ballPos[4] = sinTable[player[17] + 64 & 0xff] * 2;
        ballPos[5] = 131072;
        ballAttached = false;
        ballControlTicks = 0;
    }

    // Sends the ball from one position to a target, either lofted (flag 1) or along a curve.
    private static final void kickBallTo(int[] from, int[] target, int flags) {
        int baseHeight = 0;
        int heightStep = 0;
        cameraPoint[6] = 0;
        if ((flags & 2) != 0) {
            baseHeight = 313344;
            heightStep = 18092;
        } else if ((flags & 4) != 0) {
            baseHeight = 384000;
            heightStep = 18092;
        }
        ballPos[3] = 0;
        ballPos[4] = 12;
        ballPos[10] &= ~0x80;
        ballPos[10] |= 0x20;
        int dx = target[0] - from[0] >> 8;
        int dy = target[1] - from[1] >> 8;
        int distance = MathUtil.sqrt(dx * dx + dy * dy >> 16);
        int angle = MathUtil.angle(dx, dy);
        int sin = sinTable[angle];
        int cos = sinTable[angle + 64 & 0xff];
        if ((flags & 1) != 0) {
            ballPos[10] |= 0x400;
            int speed = distance * 24576;
            // A receiver under a unit from the ball (distance 0) takes it in no frames.
            int frames = speed == 0 ? 0 : ((distance << 16) + (((speed >> 8) * (speed >> 8) >> 8) * 232 >> 1)) / speed;
            int deltaX = target[0] - from[0];
            int deltaY = target[1] - from[1];
            if (distance < 8) {
                deltaX <<= 1;
                deltaY <<= 1;
            }
            int velocityX = deltaX / (frames + 5);
            int velocityY = deltaY / (frames + 5);
            int scale = 260 + (40 - distance);
            ballPos[3] = velocityX * scale >> 8;
            ballPos[4] = velocityY * scale >> 8;
            ballPos[5] = distance * 503807 >> 7;
        } else {
            ballPos[10] &= ~0x400;
            ballCurveX[0] = from[0] >> 10;
            ballCurveY[0] = from[1] >> 10;
            ballCurveZ[0] = from[2] >> 10;
            if (distance > 10) {
                ballCurveX[1] = from[0] + sin * (distance / 4) >> 10;
                ballCurveY[1] = from[1] + cos * (distance / 4) >> 10;
                ballCurveX[2] = from[0] + sin * (distance * 3 / 4) >> 10;
                ballCurveY[2] = from[1] + cos * (distance * 3 / 4) >> 10;
            } else {
                ballCurveX[1] = from[0] + sin * (distance / 2) >> 10;
                ballCurveY[1] = from[1] + cos * (distance / 2) >> 10;
                ballCurveX[2] = ballCurveX[1];
                ballCurveY[2] = ballCurveY[1];
            }
            ballCurveZ[1] = baseHeight + distance * heightStep >> 10;
            ballCurveZ[2] = baseHeight + distance * heightStep >> 10;
            ballCurveX[3] = target[0] >> 10;
            ballCurveY[3] = target[1] >> 10;
            ballCurveZ[3] = baseHeight >> 10;
            int divisor;
            int step;
            if ((divisor = distance / 2) != 0) {
                step = 256 / divisor;
            } else {
                step = 4;
            }
            ballPos[4] = step;
        }
        passCounter = 0;
        ballContested = false;
        ballDeflected = false;
        shortPassTarget = null;
        longPassTarget = null;
        ballReceived = false;
    }

    // Evaluates the cubic Bezier curve at point[3] (0..256) and stores the position in point[0..2].
    private static final void evaluateCurve(int[] point, int[] xs, int[] ys, int[] zs) {
        int t = point[3];
        int inverse = 256 - t;
        int weight0 = inverse * inverse * inverse >> 12;
        int weight1 = 3 * (inverse * inverse) * t >> 12;
        int weight2 = 3 * inverse * (t * t) >> 12;
        int weight3 = t * t * t >> 12;
        point[0] = xs[0] * weight0 + xs[1] * weight1 + xs[2] * weight2 + xs[3] * weight3 >> 2;
        point[1] = ys[0] * weight0 + ys[1] * weight1 + ys[2] * weight2 + ys[3] * weight3 >> 2;
        point[2] = zs[0] * weight0 + zs[1] * weight1 + zs[2] * weight2 + zs[3] * weight3 >> 2;

    }

    // Advances the match by one frame according to the current phase.
    private static final void updateGame() {
        if (gameMode == 5) {
            updateTutorial();
            return;
        }
        int clockRunning = 0;
        preUpdate();
        if (eventFlags != 16384) {
            cameraTarget = ballPos;
        } else {
            cameraTarget = deadBallSpot;
        }
        for (int team = 0; team < 2; team++) {
            if (teamState[team][5] != activeSide && ++teamState[team][3] > teamState[team][4]) {
                teamState[team][5] = activeSide;
            }
        }
        if (eventFlags == 1) {
            if (teamState[0][0] == 1) {
                cameraTarget = players[0][0];
                controlledPlayer = players[0][0];
            } else {
                cameraTarget = players[1][0];
                controlledPlayer = players[1][0];
            }
            if (--phaseTimer <= 0) {
                enterPhase(2, 0);
            }
            lastCardIndex = -1;
        } else if (eventFlags == 2) {
            int team = 0;
            holdFormation();
            if (teamState[0][0] == 0) {
                team = 1;
            }
            if (phaseTimer == 220) {
                lastCardIndex = 0;
            }
            // presents the players one after another
            if (phaseTimer < 220 && lastCardIndex >= 0) {
                if (phaseTimer < 220 - (lastCardIndex + 1) * 20) {
                    lastCardIndex++;
                }
                if (lastCardIndex >= 0 && lastCardIndex < 11) {
                    cameraTarget = players[team][lastCardIndex];
                    controlledPlayer = players[team][lastCardIndex];
                    needsRedraw = true;
                } else {
                    cameraTarget = ballPos;
                }
                if (lastCardIndex >= 11) {
                    lastCardIndex = -1;
                }
            }
            if (--phaseTimer <= 0) {
                enterPhase(8, 0);
            }
        } else if (eventFlags == 8) {
            holdFormation();
            if (--phaseTimer <= 0) {
                resetPlayers();
                placeTeams();
                int kicker = 0;
                int index = 10;
                while (index > 0) {
                    if (players[activeSide][index][51] >= 2 || (players[activeSide][index][10] & 0x1000000) != 0) {
                        index--;
                        continue;
                    }
                    applyAction(players[activeSide][index], activeSide, 3080192, 5242880, 5);
                    kicker = index;
                    players[activeSide][index][0] = 3080192;
                    players[activeSide][index][1] = 5242880;
                    break;
                }
                for (int other = 10; other > 0; other--) {
                    if (players[activeSide][other][51] < 2 && other != kicker && (players[activeSide][other][10] & 0x1000000) == 0) {
                        applyAction(players[activeSide][other], activeSide, 3473408, 5242880, 6);
                        players[activeSide][other][0] = 3473408;
                        players[activeSide][other][1] = 5242880;
                        break;
                    }
                }
                enterPhase(16, 0);
                needsRedraw = true;
            }
        } else if (eventFlags == 16) {
            holdFormation();
            if (teamState[activeSide][0] == 0 && --phaseTimer <= 0 || teamState[activeSide][0] == 1 && --phaseTimer <= 0 && kickoffConfirmed) {
                SoundManager.play(0, false);
                enterPhase(64, 0);
                int kicker = 0;
                for (int index = 10; index > 0; index--) {
                    if (players[activeSide][index][51] < 2 && (players[activeSide][index][10] & 0x1000000) == 0) {
                        applyAction(players[activeSide][index], activeSide, 0, 0, 0);
                        kicker = index;
                        break;
                    }
                }
                int index = 10;
                while (index > 0) {
                    if (players[activeSide][index][51] >= 2 || index == kicker || (players[activeSide][index][10] & 0x1000000) != 0) {
                        index--;
                        continue;
                    }
                    kickBallTo(ballPos, players[activeSide][index], 1);
                    applyAction(players[activeSide][index], activeSide, 0, 0, 10);
                    if (teamState[activeSide][0] == 1) {
                        controlledPlayer = players[activeSide][index];
                    }
                    break;
                }
                kickoffConfirmed = false;
            }
        } else if (eventFlags == 64) {
            clockRunning = 1;
            if ((ballPos[10] & 0x100) != 0) {
                int lastTouch = ballPos[18];
                if (gameMode != 3 && (ballPos[1] < 5242880 && teamState[lastTouch & 1][6] == 0 || ballPos[1] > 5242880 && teamState[lastTouch & 1][6] == 1)) {
                    enterPhase(8388608, 0);
                } else {
                    enterPhase(32, 0);
                }
                controlledPlayer = null;
                shortPassTarget = null;
                longPassTarget = null;
            } else {
                teamState[activeSide][9]++;
                if (foulTimer > 0 && --foulTimer == 0) {
                    if (foulSeverity == 2 || foulSeverity == 4) {
                        restartPlay();
                    }
                    if (foulSeverity == 3) {
                        enterPhase(2097152, 4);
                    }
                }
                updatePlay();
                if (gameMode != 3) {
                    updatePlayerSwitch();
                }
                pressBallHolder();
            }
            // ball in flight along a curve: move the curve point forward
            if ((ballPos[10] & 0x20) != 0 && (ballPos[10] & 0x400) == 0) {
                cameraPoint[3] = ballPos[3] + ballPos[4] * (cameraPoint[6] / 2);
                if (cameraPoint[3] > 256) {
                    cameraPoint[3] = 256;
                }
                cameraPoint[4] = ballPos[4];
                cameraPoint[6]++;
                if (cameraPoint[6] > 10) {
                    cameraPoint[6] = 10;
                }
                evaluateCurve(cameraPoint, ballCurveX, ballCurveY, ballCurveZ);
                cameraTarget = cameraPoint;
            }
        } else if (eventFlags != 32 && eventFlags != 8388608) {
            if (eventFlags == 16384) {
                phaseTimer--;
                if (phaseTimer < 20) {
                    showMessage = false;
                }
                if (phaseTimer <= 0) {
                    if (deferredEvent != 1024 && deferredEvent != 8192) {
                        enterPhase(deferredEvent, 0);
                    } else if (gameMode != 2) {
                        enterPhase(2097152, deferredEvent);
                    } else {
                        enterPhase(deferredEvent, 0);
                    }
                }
            } else if (eventFlags == 256) {
                if (shortPassTarget != null && shortPassTarget[25] != 36 && shortPassTarget[25] != 1) {
                    applyAction(shortPassTarget, -1, 0, 0, 36);
                }
                if (longPassTarget != null && longPassTarget[25] != 36 && longPassTarget[25] != 1) {
                    applyAction(longPassTarget, -1, 0, 0, 36);
                }
                if (playersInPlace()) {
                    enterPhase(128, 0);
                }
            } else if (eventFlags == 128) {
                if (ballPos[0] > 0 && ballPos[0] < 6225920) {
                    enterPhase(64, 0);
                }
            } else if (eventFlags == 1024) {
                if (setPieceTaker != null && setPieceTaker[25] == 12) {
                    enterPhase(2048, 0);
                }
            } else if (eventFlags == 131072) {
                if (setPieceTaker != null && setPieceTaker[25] == 12) {
                    enterPhase(65536, 0);
                }
            } else if (eventFlags == 2048) {
                updatePlayerSwitch();
                if (teamState[activeSide][0] == 1) {
                    cameraTarget = aimCursor;
                } else {
                    cameraPoint[0] = 3145728;
                    cameraPoint[1] = ballPos[1];
                    cameraTarget = cameraPoint;
                }
                if (aimUp) {
                    aimCursor[0] -= 131072;
                    aimCursor[1] += 131072;
                    aimUp = false;
                }
                if (aimDown) {
                    aimCursor[0] += 131072;
                    aimCursor[1] -= 131072;
                    aimDown = false;
                }
                if (aimLeft) {
                    aimCursor[0] -= 131072;
                    aimCursor[1] -= 131072;
                    aimLeft = false;
                }
                if (aimRight) {
                    aimCursor[0] += 131072;
                    aimCursor[1] += 131072;
                    aimRight = false;
                }
                if (ballPos[1] < 5242880) {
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
            } else if (eventFlags == 512) {
                if (--phaseTimer == 0) {
                    enterPhase(64, 0);
                }
            } else if ((eventFlags & 0x83000) != 0) {
                updatePlayerSwitch();
            } else if (eventFlags == 65536) {
                updatePlayerSwitch();
                cursorOnGround = true;
                if (teamState[activeSide][0] == 1) {
                    cameraTarget = aimCursor;
                } else {
                    cameraPoint[0] = ballPos[0];
                    cameraPoint[1] = ballPos[1];
                    cameraTarget = cameraPoint;
                }
                if (aimUp) {
                    if (teamState[activeSide][6] == 0) {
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
                    aimUp = false;
                }
                if (aimDown) {
                    if (teamState[activeSide][6] == 0) {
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
                    aimDown = false;
                }
                if (aimLeft) {
                    aimCursor[0] -= 131072;
                    aimLeft = false;
                }
                if (aimRight) {
                    aimCursor[0] += 131072;
                    aimRight = false;
                }
                if (teamState[activeSide][6] == 1) {
                    if (aimCursor[1] > ballPos[1] + 3276800) {
                        aimCursor[1] = ballPos[1] + 3276800;
                    }
                    if (aimCursor[1] > 10485760) {
                        aimCursor[1] = 10485760;
                    }
                    if (aimCursor[1] < ballPos[1] - 3276800) {
                        aimCursor[1] = ballPos[1] - 3276800;
                    }
                    if (aimCursor[1] < 100) {
                        aimCursor[1] = 100;
                    }
                } else {
                    if (aimCursor[1] > ballPos[1] + 3276800) {
                        aimCursor[1] = ballPos[1] + 3276800;
                    }
                    if (aimCursor[1] < ballPos[1] - 3276800) {
                        aimCursor[1] = ballPos[1] - 3276800;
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
            } else if (eventFlags == 33554432) {
                clockRunning = 0;
                if (gameMode != 3) {
                    updatePlayerSwitch();
                }
                if (teamState[activeSide][0] == 1) {
                    cameraTarget = aimCursor;
                } else {
                    cameraPoint[0] = 3145728;
                    cameraPoint[1] = ballPos[1];
                    cameraTarget = cameraPoint;
                }
                if (aimUp) {
                    if (teamState[activeSide][6] == 0) {
                        aimCursor[2] += 65536;
                    } else {
                        aimCursor[2] -= 65536;
                    }
                    aimUp = false;
                }
                if (aimDown) {
                    if (teamState[activeSide][6] == 0) {
                        aimCursor[2] -= 65536;
                    } else {
                        aimCursor[2] += 65536;
                    }
                    aimDown = false;
                }
                if (aimLeft) {
                    aimCursor[0] -= 131072;
                    aimLeft = false;
                }
                if (aimRight) {
                    aimCursor[0] += 131072;
                    aimRight = false;
                }
                if (ballPos[1] < 5242880) {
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
            } else if (eventFlags != 32768) {
                if (eventFlags == 1048576) {
                    cameraTarget = cameraPoint;
                    if (--phaseTimer <= 0) {
                        if (gameMode == 3) {
                            nextScreen = 4;
                            menuStartPage = -1;
                            setScene(3);
                        } else {
                            setScene(14);
                        }
                    }
                } else {
                    if (eventFlags == 2097152) {
                        return;
                    }
                    if (eventFlags == 4194304) {
                        return;
                    }
                    if (eventFlags == 16777216) {
                        if (setPieceTaker != null && setPieceTaker[25] == 12) {
                            enterPhase(33554432, 0);
                        }
                    } else if (eventFlags == 134217728) {
                        // adjusts the aim values in steps of 5 within 0..100
                        if (aimUp) {
                            aimUp = false;
                            strikeY -= 5;
                            if (strikeY < 0) {
                                strikeY = 0;
                            }
                        } else if (aimDown) {
                            aimDown = false;
                            strikeY += 5;
                            if (strikeY > 100) {
                                strikeY = 100;
                            }
                        } else if (aimLeft) {
                            aimLeft = false;
                            strikeX -= 5;
                            if (strikeX < 0) {
                                strikeX = 0;
                            }
                        } else if (aimRight) {
                            aimRight = false;
                            strikeX += 5;
                            if (strikeX > 100) {
                                strikeX = 100;
                            }
                        }
                    } else if (eventFlags == 4 && --phaseTimer <= 0) {
                        restartPlay();
                    }
                }
            }
        } else {
            phaseTimer--;
            if (phaseTimer < 70) {
                showMessage = false;
                int playerIndex = ballPos[18] >> 1;
                int team = ballPos[18] & 1;
                if (playerIndex == 0) {
                    team = lastCardIndex & 1;
                    playerIndex = lastCardIndex >> 1;
                }
                cameraTarget = players[team][playerIndex];
            }
            if (phaseTimer == 50) {
                int lastTouch = ballPos[18];
                int[] toucher = players[lastTouch & 1][lastTouch >> 1];
                int defendingTeam;
                if (ballPos[1] < 5242880) {
                    defendingTeam = teamState[0][6] == 0 ? 0 : 1;
                } else {
                    defendingTeam = teamState[0][6] == 1 ? 0 : 1;
                }
                if ((lastTouch & 1) != defendingTeam) {
                    applyAction(toucher, lastTouch & 1, 0, 0, 87);
                }
            }
            if (phaseTimer <= 0) {
                if (gameMode == 1) {
                    activeSide = ballPos[1] < 3145728 ? 0 : 1;
                } else if (gameMode == 2) {
                    activeSide = 0;
                }
                ballPos[0] = 3145728;
                ballPos[1] = 5242880;
                resetSide(0, 1);
                resetSide(1, 1);
                if (gameMode != 2) {
                    enterPhase(2097152, 8);
                } else {
                    enterPhase(8, 0);
                }
            }
        }
        if (gameMode == 4 && delay > 0 && --delay == 0) {
            startDrillFreeKick();
        }
        if (gameMode == 3 && delay > 0 && --delay == 0) {
            advanceTurn();
        }
        if (gameMode == 4 || gameMode == 2 || gameMode == 3) {
            clockRunning = 0;
        }
        if (clockRunning != 0) {
            int elapsed;
            clockMinutes = (elapsed = (int) System.currentTimeMillis() - startTime) / msPerGameSecond / 60;
            clockSeconds = elapsed / msPerGameSecond % 60;
            // the half only ends while the ball is in play away from the goal being attacked
            canEndHalf = (ballPos[10] & 0x40) == 0 && (activeSide != 0 || (ballPos[1] >> 16) - 120 <= 0) && (activeSide != 1 || (ballPos[1] >> 16) - 40 >= 0);
            if (canEndHalf && (clockMinutes >= 45 && period == 1 || clockMinutes >= 90 && period == 2 || clockMinutes >= 15 && period == 3 || clockMinutes >= 30 && period == 4)) {
                enterPhase(1048576, 0);
            }
        }
        updateAnimations();
        updateBallFlight();
        updateEffects();
        if (targetCooldown > 0) {
            targetCooldown--;
        }
        // a ball lying still for too long is fetched by the nearest computer player
        if (eventFlags == 64 && ballPos[3] == 0 && ballPos[4] == 0) {
            if (++ballPos[20] > 15) {
                for (int team = 0; team < 2; team++) {
                    int[] nearest;
                    if (teamState[team][0] == 0 && (nearest = findNearestUnit(ballPos, team, 1)) != null && nearest[25] != 34) {
                        applyAction(nearest, team, 0, 0, 34);
                    }
                }
            }
        } else {
            ballPos[20] = 0;
        }
    }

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
                resetSide(0, 4);
                resetSide(1, 4);
                phaseTimer = 70;
                break;
            case 64:
                kickTimer = 0;
                recording = true;
                // Back-dates startTime by clockMinutes * msPerGameMinute + clockSeconds * msPerGameSecond, so elapsed
                // time measured from it resumes at those counts. The int cast drops the clock's
                // high bits. Differences against another value cast the same way still come out
                // right under int wrap-around.
                startTime = (int)System.currentTimeMillis() - clockMinutes * msPerGameMinute - clockSeconds * msPerGameSecond;
                ballPos[10] &= ~0x100;
                for (int i = 0; i < 2; i++) {
                    if (players[i][0][25] != 68 && players[i][0][25] != 38) {
                        applyAction(players[i][0], i, 0, 0, 26);
                    }
                }
                break;
            case 524288:
                setPieceTaker = null;
                controlledPlayer = null;
                keeperShortTarget = null;
                auxState = null;
                keeperLongTarget = null;
                phaseTimer = 40;
                applyAction(players[activeSide][0], activeSide, 0, 0, 12);
                updateHomeSpots();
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
                                    || (idx == layoutTable[teamState[team][1]][1] && ballPos[0] > 0x300000));
                            if (isKicker) {
                                keeperShortTarget = p;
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
                    keeperLongTarget = nearB;
                } else {
                    keeperLongTarget = nearA;
                }
                // In gameMode 2 the distance comparison is overridden: side 1 always gets nearB,
                // side 0 nearA.
                if (gameMode == 2) {
                    if (activeSide == 1) {
                        keeperLongTarget = nearB;
                    } else {
                        keeperLongTarget = nearA;
                    }
                }
                break;
            case 8388608:
                // Play stopped: the replay ends here.
                recording = false;
                cameraPoint[0] = 0x300000;
                cameraPoint[1] = 0x500000;
                cameraPoint[6] = -5;
                SoundManager.play(0, false);
                phaseTimer = 80;
                if (gameMode != 4 && gameMode != 3) {
                    int scor = 0;
                    // The team credited is scor ^ 1. Worked case: ball at y < 0x500000 with
                    // teamState[0][6] == 1 gives scor 1, so team 0's [8] rises; updateCarrierAi steers a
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
                controlledPlayer = null;
                shortPassTarget = null;
                longPassTarget = null;
                // deadBallSpot is written only in the 16384 case, so that case must have run first or
                // the ball returns to a stale spot.
                ballPos[0] = deadBallSpot[0];
                ballPos[1] = deadBallSpot[1];
                ballPos[2] = deadBallSpot[2];
                clearVelocity(ballPos);
                for (int i = 1; i < 11; i++) {
                    int[] p = players[activeSide][i];
                    if ((i == 10 || p[0] < 0x300000 && deadBallSpot[0] < 0x300000 || p[0] > 0x300000 && deadBallSpot[0] > 0x300000) && p[51] < 2 && (p[10] & 0x1000000) == 0) {
                        applyAction(p, -1, deadBallSpot[0] + (deadBallSpot[0] < 0x300000 ? -0x30000 : 0x30000), deadBallSpot[1], 11);
                        break;
                    }
                }
                break;
            case 1024:
                controlledPlayer = null;
                // Corner spot nearest the snapshot: x 1 or 95 (0x5F0000), y 1 or 159 (0x9F0000).
                ballPos[0] = deadBallSpot[0] < 0x300000 ? 1 : 6225920;
                ballPos[1] = deadBallSpot[1] < 0x500000 ? 1 : 10420224;
                ballPos[2] = 0;
                clearVelocity(ballPos);
                int[] cornerTaker = findFreePlayer(0, activeSide);
                setPieceTaker = cornerTaker;
                updateHomeSpots();
                // The taker stands 4 units (0x40000) beyond the ball, outside the side line.
                applyAction(cornerTaker, -1, ballPos[0] + (ballPos[0] < 0x300000 ? -0x40000 : 0x40000), ballPos[1], 11);
                scatterInBox();
                aimCursor[0] = 0x300000;
                // 1376256 is 0x150000, 21 units from the y-0 end; it is mirrored below to 139
                // (0x8B0000) when the ball is in the far half.
                aimCursor[1] = 1376256;
                aimCursor[2] = 0;
                if (ballPos[1] > 0x500000) {
                    aimCursor[1] = 0xA00000 - aimCursor[1];
                }
                break;
            case 65536:
                aimCursor[0] = 0x300000;
                aimCursor[1] = 1376256;
                aimCursor[2] = 0;
                if (ballPos[1] > 0x500000) {
                    aimCursor[1] = 0xA00000 - aimCursor[1];
                }
                aimUp = false;
                aimDown = false;
                aimLeft = false;
                aimRight = false;
                break;
            case 33554432:
                aimCursor[0] = 0x300000;
                aimCursor[1] = 1376256;
                aimCursor[2] = 0;
                if (ballPos[1] > 0x500000) {
                    aimCursor[1] = 0xA00000 - aimCursor[1];
                }
                aimUp = false;
                aimDown = false;
                aimLeft = false;
                aimRight = false;
                phaseTimer = 20;
                break;
            case 131072:
                spawnCount = 0;
                setPieceTaker = null;
                controlledPlayer = null;
                for (int i = 0; i < 5; i++) {
                    ballPos[i] = 0;
                }
                ballPos[0] = foulX;
                ballPos[1] = foulY;
                updateHomeSpots();
                placeWall();
                // targetX is 5.5 units (0x58000) from centre on the ball's own side. targetY is
                // the y-0 end for a side whose [6] is 1, else the far end. The player is placed 10
                // sinTable steps behind the ball, opposite that direction.
                int sign = ballPos[0] < 0x300000 ? 1 : -1;
                int targetX = 0x300000 + sign * 0x58000;
                int targetY = (activeSide == 0 && teamState[0][6] == 1) || (activeSide == 1 && teamState[1][6] == 1) ? 0 : 0xA00000;
                int angle = MathUtil.angle((targetX - ballPos[0]) >> 8, (targetY - ballPos[1]) >> 8);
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
                scatterInBox();
                break;
            case 262144:
                setPieceTaker = null;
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
                updateHomeSpots();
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
                                    || (idx == layoutTable[teamState[team][1]][1] && ballPos[0] > 0x300000));
                            if (isKicker) {
                                keeperShortTarget = p;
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
                // Play stopped: the replay ends here.
                recording = false;
                SoundManager.play(0, false);
                deadBallSpot[0] = ballPos[0];
                deadBallSpot[1] = ballPos[1];
                deadBallSpot[2] = ballPos[2];
                phaseTimer = 25;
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
                setPieceTaker = null;
                controlledPlayer = null;
                keeperShortTarget = null;
                auxState = null;
                keeperLongTarget = null;
                phaseTimer = 40;
                // 917504 is 0xE0000, so the ball sits 14 units either side of centre at y 9 or
                // 151. The keeper goes to y 2 or 158, 7 units behind it.
                ballPos[0] = 0x300000 + (deadBallSpot[0] < 0x300000 ? -917504 : 917504);
                ballPos[1] = (deadBallSpot[1] < 0x500000) ? 589824 : 9895936;
                ballPos[2] = 0;
                clearVelocity(ballPos);
                updateHomeSpots();
                int moveX = 0x300000 + (deadBallSpot[0] < 0x300000 ? -917504 : 917504);
                int moveY = (deadBallSpot[1] < 0x500000) ? 131072 : 10354688;
                applyAction(players[activeSide][0], activeSide, moveX, moveY, 11);
                kickerSet = false;
                for (int team = 0; team < 2; team++) {
                    for (int idx = 1; idx < 11; idx++) {
                        int[] p = players[team][idx];
                        if (p[51] < 2 && (p[10] & 0x1000000) == 0) {
                            boolean isKicker =
                                (activeSide == team && !kickerSet)
                                && ((idx == 1 && ballPos[0] <= 0x300000)
                                    || (idx == layoutTable[teamState[team][1]][1] && ballPos[0] > 0x300000));
                            if (isKicker) {
                                keeperShortTarget = p;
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
                    keeperLongTarget = nearB;
                } else {
                    keeperLongTarget = nearA;
                }
                if (gameMode == 2) {
                    if (activeSide == 1) {
                        keeperLongTarget = nearB;
                    } else {
                        keeperLongTarget = nearA;
                    }
                }
                break;
            case 2097152:
                resetPlayback();
                eventFlags = 0x200000;
                break;
            case 1048576:
                cameraPoint[0] = 0x300000;
                cameraPoint[1] = 0x500000;
                cameraPoint[6] = -5;
                cameraTarget = cameraPoint;
                SoundManager.play(1, false);
                // period 1 or equal [8] counts give both sides piece mode 6. Otherwise the side with
                // more gets 6 and the other 7.
                if (period == 1 || teamState[0][8] == teamState[1][8]) {
                    resetSide(0, 6);
                    resetSide(1, 6);
                } else if (teamState[0][8] > teamState[1][8]) {
                    resetSide(0, 6);
                    resetSide(1, 7);
                } else {
                    resetSide(0, 7);
                    resetSide(1, 6);
                }
                phaseTimer = 100;
                break;
            case 16777216:
                controlledPlayer = null;
                ballPos[0] = 0x300000;
                // 1114112 is 0x110000 (y 17) and 9371648 is 0x8F0000 (y 143). The taker stands 6
                // units (0x60000) on the halfway side.
                ballPos[1] = (ballPos[1] < 0x500000) ? 1114112 : 9371648;
                ballPos[10] = 0;
                ballPos[2] = 0;
                clearVelocity(ballPos);
                int[] chosen;
                if (gameMode == 3) {
                    // In gameMode 3 the taker is the index shootoutTakers holds for that side, not a
                    // free player.
                    chosen = players[activeSide][shootoutTakers[activeSide]];
                } else {
                    chosen = findFreePlayer(2, activeSide);
                }
                setPieceTaker = chosen;
                applyAction(chosen, -1, ballPos[0], ballPos[1] + (ballPos[1] < 0x500000 ? 393216 : -393216), 11);
                aimCursor[0] = 0x300000;
                aimCursor[1] = 1376256;
                aimCursor[2] = 0;
                if (ballPos[1] > 0x500000) {
                    aimCursor[1] = 0xA00000 - aimCursor[1];
                }
                break;
            case 32:
                // Play stopped: the replay ends here.
                recording = false;
                cameraPoint[0] = 0x300000;
                cameraPoint[1] = 0x500000;
                cameraPoint[6] = -5;
                SoundManager.play(0, false);
                phaseTimer = 80;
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
                phaseTimer = 5;
                break;
            case 512:
                phaseTimer = 5;
                break;
            case 4194304:
                break;
            case 16:
                ballPos[0] = 0x300000;
                ballPos[1] = 0x500000;
                ballPos[2] = 0;
                clearVelocity(ballPos);
                ballPos[10] = 0;
                cameraTarget = ballPos;
                running = true;
                phaseTimer = 20;
                break;
            case 8:
                phaseTimer = 50;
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
                phaseTimer = 250;
                break;
            case 4:
                resetSide(0, 0);
                resetSide(1, 0);
                phaseTimer = 50;
                // lineups row 1 is row 0 shifted by one, so the two teams map index to
                // different slots; fouler[13] must be 0 to 10.
                int charId = lineups[1 ^ fouledSide][fouler[13]];
                // Reaching exactly 2 takes the second branch; elsewhere players with [51] >= 2 are
                // left out of play.
                fouler[51]++;
                if (fouler[51] != 2) {
                    teamState[1 ^ fouledSide][14]++;
                    applyAction(fouler, fouledSide, 0, 0, 81);
                    if (injuredPlayer != null && injuredPlayer[25] == 86) {
                        injuredPlayer[0] = -0x40000;
                    }
                } else {
                    teamState[1 ^ fouledSide][13]++;
                    applyAction(fouler, fouledSide, 0, 0x500000, 80);
                }
                // Stored per team at slot charId * 3 + 2, and copied to MenuScreen.playerFlags
                // only for a team whose [0] is 1.
                playerTexts[1 ^ fouledSide][charId * 3 + 2][0] = (byte)fouler[51];
                if (teamState[1 ^ fouledSide][0] == 1) {
                    MenuScreen.playerFlags[charId] = playerTexts[1 ^ fouledSide][charId * 3 + 2][0];
                }
                break;
            case 2048:
                aimUp = false;
                aimDown = false;
                aimLeft = false;
                aimRight = false;
                aimCursor[0] = 0x300000;
                aimCursor[1] = 1376256;
                aimCursor[2] = 0;
                if (ballPos[1] > 0x500000) {
                    aimCursor[1] = 0xA00000 - aimCursor[1];
                }
                break;
            case 4096:
                phaseTimer = 10;
                break;
            case 134217728:
                aimUp = false;
                aimDown = false;
                aimLeft = false;
                aimRight = false;
                strikeX = 50;
                strikeY = 50;
                running = true;
                break;
            case 268435456:
                break;
            default:
                break;
        }
    }

    /**
     * Increments period first. Periods 1, 2 and 4 restart play, 3 ends the match unless drawn extra
     * play applies, and 5 enters gameMode 3.
     */
    private static final void advancePeriod() {
        period++;
        clockSeconds = 0;
        injuredPlayer = null;
        switch (period) {
            case 1:
                clockMinutes = 0;
                // Precedence makes this (period + 1) & 1: periods 1 and 3 give side 0, periods 2 and 4
                // give side 1, before mirrored flips it.
                activeSide = (period + 1 & 1);
                if (mirrored) {
                    activeSide = 1 - activeSide;
                }
                enterPhase(1, 0);
                break;
            case 2:
            case 4:
                if (period == 2) {
                    // clockMinutes feeds the startTime back-dating in the 64 case: 45 for period 2, 15
                    // for period 4.
                    clockMinutes = 45;
                } else {
                    clockMinutes = 15;
                }
                activeSide = (period + 1 & 1);
                if (mirrored) {
                    activeSide = 1 - activeSide;
                }
                ballPos[0] = 0x300000;
                ballPos[1] = 0x500000;
                // -97 is ~0x60, so this clears only the 0x20 and 0x40 flags of the ball.
                ballPos[10] &= -97;
                resetSide(0, 1);
                resetSide(1, 1);
                enterPhase(8, 0);
                // Overrides the phaseTimer 50 that enterPhase(8) just set.
                phaseTimer = -1;
                break;
            case 3:
                // Extra play only on equal [8] counts with nonzero tieBreak. A tieBreak of 1
                // or 3 restarts from the centre, 2 goes to gameMode 3 with the ball at y 158
                // (0x9E0000), and any other value does nothing.
                if (teamState[0][8] == teamState[1][8] && tieBreak != 0) {
                    switch (tieBreak) {
                        case 1:
                        case 3:
                            clockMinutes = 0;
                            activeSide = (period + 1 & 1);
                            if (mirrored) {
                                activeSide = 1 - activeSide;
                            }
                            ballPos[0] = 0x300000;
                            ballPos[1] = 0x500000;
                            ballPos[10] &= -97;
                            resetSide(0, 1);
                            resetSide(1, 1);
                            enterPhase(8, 0);
                            phaseTimer = -1;
                            break;
                        case 2:
                            ballPos[0] = 0x300000;
                            ballPos[1] = 0x9E0000;
                            gameMode = 3;
                            setScene(6);
                            break;
                    }
                    // This break leaves the outer switch; the inner ones only leave the inner
                    // switch. A draw with nonzero tieBreak therefore never reaches the screen
                    // change below, even for an unlisted tieBreak.
                    break;
                }
                nextScreen = 4;
                menuStartPage = -1;
                if (matchKind == 1) {
                    menuStartPage = 23;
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
        int offsetX = foulX - 0x300000;
        int y = foulY;
        // y is mirrored for a team with [6] == 0 so the goal-area test always measures from the
        // same end.
        if (teamState[fouledSide][6] == 0) {
            y = 0xA00000 - y;
        }
        activeSide = 1 ^ fouledSide;
        if (foulSeverity == 4) {
            // outType 4 counts in [15], any other in [12], for the side that did not attack.
            teamState[fouledSide ^ 1][15]++;
        } else {
            teamState[fouledSide ^ 1][12]++;
        }
        // ball left the field close to the goal: restart from the goal area
        if (y <= 1769472 && offsetX >= -1900544 && offsetX <= 1900544) {
            // 1769472 is 27 units (0x1B0000); 1900544 is 29 units (0x1D0000) either side of
            // centre. The follow-up flag travels as arg0 into deferredEvent.
            enterPhase(16384, 16777216);
        } else {
            enterPhase(16384, 131072);
        }
        if (controlledPlayer != null) {
            applyAction(controlledPlayer, -1, 0, 0, 0);
            controlledPlayer = null;
        }
    }

    private static final void takePossession(int[] car, int side) {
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
                if (teamState[ballSpecial & 1][0] == 1 && players[ballSpecial & 1][ballSpecial >> 1] == controlledPlayer) {
                    controlledPlayer = null;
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
                passCharge = 0;
                shotCharge = 0;
                crossPending = false;
                shotPending = false;
                shortPassPending = false;
            }
        } else {
            passCharge = 0;
            shotCharge = 0;
            crossPending = false;
            shotPending = false;
            shortPassPending = false;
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
        // Index 0 gets only [26] = 29, no action, and never becomes controlledPlayer.
        if (car[13] == 0) {
            car[26] = 29;
        } else if (ballPos[2] >= 313344) {
            applyAction(car, side, 0, 0, 75);
            if (teamState[side][0] == 1) {
                controlledPlayer = car;
            }
        } else {
            applyAction(car, side, 0, 0, 9);
            if (teamState[side][0] == 1) {
                controlledPlayer = car;
            }
        }
        if (switchedTeam != 0) {
            shortPassTarget = null;
            longPassTarget = null;
        }
        if (gameMode == 4 && switchedTeam != 0) {
            delay = 20;
        } else if (gameMode == 3) {
            markKick(false);
        }
    }

    private static final void updateCarrierAi(int[] car) {
        // Shifted down 8 bits before squaring; 0x1900000 is 5120 squared, that is 20 units from
        // home [18],[19].
        int dx = (car[0] - car[18]) >> 8;
        int dy = (car[1] - car[19]) >> 8;
        int urgentToBall = 0;
        if (dx * dx + dy * dy > 0x1900000 && (dy < 0 && teamState[activeSide][6] == 1 || dy > 0 && teamState[activeSide][6] == 0 || car[48] > 100) && car[48] > 15) {
            urgentToBall = 1;
        }
        int nearGoal = 0;
        if (inAttackZone && (ballZone == 0 || ballZone == 1)) {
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
        int probeX = car[0] + sinTable[curAngle] * 10;
        int probeY = car[1] + sinTable[curAngle + 64 & 0xFF] * 10;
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
                        diff = 256 - diff;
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
            ballPos[19] = MathUtil.angle(goalX, goalY);
        }
        // The kick zone takes precedence over the pass requests below.
        if (inKickZone != 0) {
            shotPending = true;
        } else if (nearGoal != 0 || urgentToBall != 0) {
            if (shortPassTarget != null && shortPassTarget[13] > 0) {
                // Same (index << 1) | side packing as ballPos[18]. shortPassTarget wins over longPassTarget, and
                // index 0 is never picked.
                car[28] = (shortPassTarget[13] << 1) | activeSide;
                shortPassPending = true;
            } else if (longPassTarget != null && longPassTarget[13] > 0) {
                car[28] = (longPassTarget[13] << 1) | activeSide;
                longPassPending = true;
            }
        }
    }

    /**
     * This does nothing while teamState[activeSide][0] is nonzero. The key-driven branches of
     * handleInput mostly need it to be 1, so the two paths split control of the active side.
     */
    private static final void updateCpuSetPieces() {
        if (teamState[activeSide][0] != 0) {
            return;
        }

        // Each event block below also requires setPieceTaker in state 12.
        if (eventFlags == 256 && setPieceTaker != null && setPieceTaker[25] == 12) {
            if (shortPassTarget != null) {
                shortTargetHeld = true;
                shortPassPending = true;
                setPieceTaker[28] = shortPassTarget[13] << 1 | activeSide;
            } else if (longPassTarget != null) {
                longTargetHeld = true;
                longPassPending = true;
                setPieceTaker[28] = longPassTarget[13] << 1 | activeSide;
            } else {
                setPieceTaker[16] += MathUtil.random() % 55;
                // This keeps the angle on the 0..255 circle after adding up to 54.
                setPieceTaker[16] &= 0xFF;
            }
        }

        if (eventFlags == 33554432 && setPieceTaker != null && setPieceTaker[25] == 12) {
            if (--phaseTimer <= 0) {
                // The sign of the random offset is kept and its magnitude forced into
                // 327680..655360 (5.0 to 10.0 in 16.16 fixed point). A zero result takes the else
                // branch and becomes -327680. The target x ends 5 to 10 units either side of
                // 3145728 (48.0).
                int offset = MathUtil.random() % 655360;
                if (offset > 0) {
                    if (offset < 327680) {
                        offset = 327680;
                    }
                } else if (offset > -327680) {
                    offset = -327680;
                }
                strikeX = 50 + MathUtil.random() % 50;
                strikeY = 50 + MathUtil.random() % 50;
                aimCursor[0] = 3145728 + offset;
                aimCursor[2] = 204800 + MathUtil.random() % 196608;
                shotPending = true;
                aimedShot = true;
            }
        }

        if (eventFlags == 65536 && setPieceTaker != null && setPieceTaker[25] == 12) {
            if (--phaseTimer <= 0) {
                // 10485760 is 160.0 in 16.16, the full length that isInAttackingThird and findAttackZone
                // flip against. The distance is measured from the far end and is mirrored when
                // teamState[activeSide][6] is 1. The corner path needs less than 40.0 (2621440)
                // and a random byte above 64, which holds for 191 of 256 values.
                int dist = 10485760 - ballPos[1];
                if (teamState[activeSide][6] == 1) {
                    dist = 10485760 - dist;
                }
                if ((MathUtil.random() & 255) > 64 && dist < 2621440) {
                    int offset = MathUtil.random() % 655360;
                    if (offset > 0) {
                        if (offset < 327680) {
                            offset = 327680;
                        }
                    } else if (offset > -327680) {
                        offset = -327680;
                    }
                    strikeX = 50 + MathUtil.random() % 50;
                    strikeY = 50 + MathUtil.random() % 50;
                    aimedShot = true;
                    aimCursor[0] = 3145728 + offset;
                    // 10485660 is 10485760 minus 100, so both choices sit the same distance inside
                    // opposite ends.
                    aimCursor[1] = teamState[activeSide][6] == 1 ? 100 : 10485660;
                    aimCursor[2] = 204800 + MathUtil.random() % 196608;
                    shotPending = true;
                } else {
                    int maxStat = 0;
                    int[] bestPlayer = null;
                    for (int j = 0; j < 11; j++) {
                        int[] p = players[activeSide][j];
                        // A candidate must be in state 0 or 76, must not be the index in
                        // setPieceTaker[13], and must have p[30] between the current best and 50, both
                        // exclusive. The largest such p[30] wins. It must also lie on the side of
                        // the ball given by setPieceTaker[20]. If there is no candidate, the code falls
                        // back to the nearest unit.
                        if ((p[25] == 0 || p[25] == 76) && j != setPieceTaker[13] && p[30] < 50 && p[30] > maxStat) {
                            if (setPieceTaker[20] == 0) {
                                if (p[0] < setPieceTaker[0]) {
                                    maxStat = p[30];
                                    bestPlayer = p;
                                }
                            } else if (p[0] > setPieceTaker[0]) {
                                maxStat = p[30];
                                bestPlayer = p;
                            }
                        }
                    }
                    if (bestPlayer == null) {
                        shortPassTarget = findNearestUnit(setPieceTaker, activeSide, 0);
                    } else {
                        shortPassTarget = bestPlayer;
                    }
                    shortTargetHeld = true;
                    shortPassPending = true;
                    // The << binds before the |, so the target packs as player index times two
                    // plus the side. For example, index 7 on side 1 gives 15. This only decodes if
                    // activeSide is 0 or 1.
                    setPieceTaker[28] = shortPassTarget[13] << 1 | activeSide;
                    aimCursor[0] = shortPassTarget[0];
                    aimCursor[1] = shortPassTarget[1];
                    aimCursor[2] = 0;
                }
            }
        }

        // Because of short-circuit evaluation, phaseTimer is counted down only while one of these flag
        // bits is set.
        if ((eventFlags & 532480) != 0 && --phaseTimer <= 0) {
            if (gameMode == 1) {
                if ((MathUtil.random() & 15) > 10) {
                    if (keeperShortTarget != null) {
                        shortPassPending = true;
                    }
                } else if (keeperLongTarget != null) {
                    longPassPending = true;
                }
            } else if (gameMode == 2 && keeperLongTarget != null) {
                longPassPending = true;
            }
        }

        if ((eventFlags & 3072) != 0 && setPieceTaker != null && setPieceTaker[25] == 12) {
            // The % binds before the <<, so a whole number below 20 in magnitude is added to 48.0.
            // The result is then clamped to 1310720..4980736, which is 20.0 to 76.0.
            aimCursor[0] = (MathUtil.random() % 20 << 16) + 3145728;
            if (aimCursor[0] < 1310720) {
                aimCursor[0] = 1310720;
            }
            if (aimCursor[0] > 4980736) {
                aimCursor[0] = 4980736;
            }

            // 5242880 is 80.0, half of 160.0, so the target y is placed near whichever end the
            // ball is closer to. Near end: 17.0 plus the random offset, clamped to 2.0..40.0. Far
            // end: 143.0 plus the random offset, clamped to 120.0..158.0.
            if (ballPos[1] < 5242880) {
                aimCursor[1] = (MathUtil.random() % 10 << 16) + 1114112;
                if (aimCursor[1] > 2621440) {
                    aimCursor[1] = 2621440;
                }
                if (aimCursor[1] < 131072) {
                    aimCursor[1] = 131072;
                }
            } else {
                aimCursor[1] = (MathUtil.random() % 10 << 16) + 9371648;
                if (aimCursor[1] > 10354688) {
                    aimCursor[1] = 10354688;
                }
                if (aimCursor[1] < 7864320) {
                    aimCursor[1] = 7864320;
                }
            }
            shortPassTarget = findNearestUnit(aimCursor, activeSide, 0);
            if (shortPassTarget != null) {
                shortTargetHeld = true;
                shortPassPending = true;
                setPieceTaker[28] = shortPassTarget[13] << 1 | activeSide;
            }
        }
    }

    /**
     * shortTargetHeld and longTargetHeld are cleared first, so they hold only for a call in which their
     * condition was seen again.
     */
    private static final void handleInput() {
        shortTargetHeld = false;
        longTargetHeld = false;

        if (keyState != 0) {
            // key presses are queued in a 64-entry ring buffer
            inputHistory[historyHead] = keyState;
            // The + binds before the &, so the index wraps from 63 back to 0.
            historyHead = historyHead + 1 & 63;
            if (historyTail != historyHead) {
                int slot = historyTail;
                if ((eventFlags & 19) == 0 && teamState[activeSide][0] == 1 && (ballPos[10] & 1120) != 0) {
                    switch (inputHistory[slot]) {
                        case 4: case 8: case 6: case 10: case 2: case 5: case 9: case 1: {
                            if (controlledPlayer != null && controlledPlayer[25] == 10) {
                                // The test is true exactly when "period is 2 or 4" matches mirrored,
                                // and it then selects angleTableA. Otherwise angleTableB is used.
                                // The same rule appears in steerTowards.
                                int angle = (period != 2 && period != 4 || mirrored) && (period == 2 || period == 4 || !mirrored)
                                        ? angleTableA[inputHistory[slot]]
                                        : angleTableB[inputHistory[slot]];
                                // Each table entry is an octant 0..7, and << 5 scales it to the
                                // 256-step circle. For example, 3 gives 96.
                                ballPos[19] = controlledPlayer[16] = angle << 5 & 255;
                            }
                            historyTail = historyHead;
                            break;
                        }
                        case 16: {
                            if (controlledPlayer != null && controlledPlayer[25] == 10) {
                                if (shotCharge != 0) {
                                    shotCharge = 0;
                                }
                                passCharge += 20;
                                if (passCharge > 100) {
                                    passCharge = 100;
                                }
                            }
                            break;
                        }
                        case 32: {
                            if (controlledPlayer != null && controlledPlayer[25] == 10) {
                                if (passCharge != 0) {
                                    passCharge = 0;
                                }
                                shotCharge += 20;
                                if (shotCharge > 100) {
                                    shotCharge = 100;
                                }
                                controlledPlayer[16] = controlledPlayer[20];
                            }
                            break;
                        }
                    }
                }
                // The tail jumps straight to the head. Only the entry at the old tail is acted on,
                // and any others queued since are skipped.
                historyTail = historyHead;
            }
        }

        // This runs on every call, so the timer keeps falling below zero while idle. The check is
        // only for less than zero.
        switchCooldown--;

        if (shortPassTarget != null && passCharge > 0) {
            shortTargetHeld = true;
        }
        if (longPassTarget != null && passCharge > 0) {
            longTargetHeld = true;
        }

        if ((eventFlags & 11) != 0) {
            if ((keyState & 48) != 0) {
                resetPlayers();
            }
        } else if (eventFlags == 16) {
            if (keyState != 0) {
                kickoffConfirmed = true;
            }
        } else if ((eventFlags & 64) != 0) {
            if (controlledPlayer != null) {
                steerTowards(controlledPlayer, keyState & 15);
            }
            if (controlledPlayer != null && controlledPlayer[25] == 9) {
                if ((keyState & 16) != 0 && passCharge > 50) {
                    // -17 is ~16. Clearing the fire bit once the charge passes 50 forces the
                    // release path below on this call.
                    keyState &= -17;
                }
                if ((keyState & 16) == 0 || passCharge == 100 || shortPassPending || crossPending || longPassPending) {
                    if (passCharge != 0) {
                        releasePass();
                        passCharge = 0;
                    }
                } else {
                    if (shortPassTarget != null) {
                        shortTargetHeld = true;
                    }
                    if (longPassTarget != null) {
                        longTargetHeld = true;
                    }
                    passCharge += 20;
                    if (passCharge > 100) {
                        passCharge = 100;
                    }
                }

                if ((keyState & 32) != 0 && shotCharge != 100 && !shotPending) {
                    shotCharge += 20;
                    if (passCharge > 100) {
                        passCharge = 100;
                    }
                } else if (shotCharge != 0) {
                    // Letting go of the key hands the built-up charge to shotStrength. shotPending
                    // then blocks further charging until it is cleared.
                    shotPending = true;
                    shotStrength = shotCharge;
                    shotCharge = 0;
                }
            } else if (controlledPlayer != null && controlledPlayer[25] == 13) {
                if ((keyState & 16) != 0) {
                    // switchCooldown is decremented on every call. After it is set to 3, the request
                    // can fire again only on the fourth call, once it has passed 2, 1, 0 and gone
                    // negative.
                    if (switchCooldown < 0) {
                        switchRequested = true;
                        switchCooldown = 3;
                    }
                    keyState = 0;
                }
                if ((keyState & 32) != 0) {
                    keyState = 0;
                    applyAction(controlledPlayer, -1, 0, 0, 48);
                }
            } else if (activeSide != 0) {
                if (switchCooldown < 0) {
                    switchRequested = true;
                    switchCooldown = 3;
                }
                keyState = 0;
            }
        } else if (eventFlags == 256 && teamState[activeSide][0] == 1) {
            if (setPieceTaker != null && setPieceTaker[25] == 12) {
                if (setPieceTaker[0] < 3145728) {
                    // -2 and -3 clear bit 1 and bit 2, blocking the one direction that points
                    // further from the 48.0 line.
                    keyState &= -2;
                } else {
                    keyState &= -3;
                }
                steerTowards(setPieceTaker, keyState & 15);

                if ((keyState & 16) != 0 && passCharge > 50) {
                    keyState &= -17;
                }
                if ((keyState & 16) == 0 || passCharge == 100 || shortPassPending || crossPending || longPassPending) {
                    if (passCharge != 0) {
                        if (passCharge < 50 && shortPassTarget != null) {
                            shortTargetHeld = true;
                            shortPassPending = true;
                            setPieceTaker[28] = shortPassTarget[13] << 1 | activeSide;
                        } else if (passCharge >= 50 && longPassTarget != null) {
                            longTargetHeld = true;
                            longPassPending = true;
                            setPieceTaker[28] = longPassTarget[13] << 1 | activeSide;
                        }
                    }
                    passCharge = 0;
                } else {
                    if (shortPassTarget != null) {
                        shortTargetHeld = true;
                    }
                    if (longPassTarget != null) {
                        longTargetHeld = true;
                    }
                    passCharge += 20;
                    if (passCharge > 100) {
                        passCharge = 100;
                    }
                }
            }
        } else if ((eventFlags & 532480) != 0 && teamState[activeSide][0] == 1) {
            if (setPieceTaker != null && setPieceTaker[25] == 12) {
                if ((keyState & 16) != 0 && passCharge > 50) {
                    keyState &= -17;
                }
                if ((keyState & 16) == 0 || passCharge == 100 || shortPassPending || crossPending || longPassPending) {
                    if (passCharge != 0) {
                        if (passCharge < 50) {
                            if (keeperShortTarget != null) {
                                shortPassPending = true;
                            }
                        } else if (passCharge >= 50 && keeperLongTarget != null) {
                            longPassPending = true;
                        }
                    }
                    passCharge = 0;
                } else {
                    if (shortPassTarget != null) {
                        shortTargetHeld = true;
                    }
                    if (longPassTarget != null) {
                        longTargetHeld = true;
                    }
                    passCharge += 20;
                    if (passCharge > 100) {
                        passCharge = 100;
                    }
                }
            }
        } else if (eventFlags == 2048 && teamState[activeSide][0] == 1) {
            if ((keyState & 4) != 0) {
                // This test is the opposite of the table choice in steerTowards: it is true when
                // "period is 2 or 4" differs from mirrored, so the left and right (and up and down)
                // flags swap. The same test repeats in the 65536 and 134217728 branches and must
                // stay in step with it.
                if ((period == 2 || period == 4) && !mirrored || (period != 2 && period != 4) && mirrored) {
                    aimDown = true;
                } else {
                    aimUp = true;
                }
            }
            if ((keyState & 8) != 0) {
                if ((period == 2 || period == 4) && !mirrored || (period != 2 && period != 4) && mirrored) {
                    aimUp = true;
                } else {
                    aimDown = true;
                }
            }
            if ((keyState & 1) != 0) {
                if ((period == 2 || period == 4) && !mirrored || (period != 2 && period != 4) && mirrored) {
                    aimRight = true;
                } else {
                    aimLeft = true;
                }
            }
            if ((keyState & 2) != 0) {
                if ((period == 2 || period == 4) && !mirrored || (period != 2 && period != 4) && mirrored) {
                    aimLeft = true;
                } else {
                    aimRight = true;
                }
            }

            if (setPieceTaker != null && setPieceTaker[25] == 12) {
                if ((keyState & 16) != 0 && passCharge > 50) {
                    keyState &= -17;
                }
                if ((keyState & 16) == 0 || passCharge == 100 || shortPassPending || crossPending || longPassPending) {
                    if (passCharge != 0) {
                        if (passCharge < 50) {
                            shortPassPending = true;
                        } else if (passCharge >= 50) {
                            longPassPending = true;
                        }
                    }
                    passCharge = 0;
                } else {
                    passCharge += 20;
                    if (passCharge > 100) {
                        passCharge = 100;
                    }
                }
            }
        } else if (eventFlags == 65536) {
            if ((keyState & 4) != 0) {
                if ((period == 2 || period == 4) && !mirrored || (period != 2 && period != 4) && mirrored) {
                    aimDown = true;
                } else {
                    aimUp = true;
                }
            }
            if ((keyState & 8) != 0) {
                if ((period == 2 || period == 4) && !mirrored || (period != 2 && period != 4) && mirrored) {
                    aimUp = true;
                } else {
                    aimDown = true;
                }
            }
            if ((keyState & 1) != 0) {
                if ((period == 2 || period == 4) && !mirrored || (period != 2 && period != 4) && mirrored) {
                    aimRight = true;
                } else {
                    aimLeft = true;
                }
            }
            if ((keyState & 2) != 0) {
                if ((period == 2 || period == 4) && !mirrored || (period != 2 && period != 4) && mirrored) {
                    aimLeft = true;
                } else {
                    aimRight = true;
                }
            }

            if (setPieceTaker != null && setPieceTaker[25] == 12) {
                if (shotChargeEnabled) {
                    if ((keyState & 16) != 0 && passCharge > 50) {
                        keyState &= -17;
                    }
                    if ((keyState & 16) == 0 || passCharge == 100 || shortPassPending || crossPending || longPassPending) {
                        if (passCharge != 0) {
                            if (passCharge < 50) {
                                shortPassPending = true;
                            } else if (passCharge >= 50) {
                                longPassPending = true;
                            }
                        }
                        passCharge = 0;
                    } else {
                        passCharge += 20;
                        if (passCharge > 100) {
                            passCharge = 100;
                        }
                    }
                } else if ((keyState & 32) != 0) {
                    keyState = 0;
                    setPieceTaker[26] = 22;
                    enterPhase(134217728, 32768);
                }
            }
        } else if (eventFlags == 33554432 && teamState[activeSide][0] == 1) {
            if ((keyState & 4) != 0) {
                aimUp = true;
            }
            if ((keyState & 8) != 0) {
                aimDown = true;
            }
            if ((keyState & 1) != 0) {
                aimLeft = true;
            }
            if ((keyState & 2) != 0) {
                aimRight = true;
            }
            if (setPieceTaker != null && setPieceTaker[25] == 12 && (keyState & 32) != 0) {
                keyState = 0;
                setPieceTaker[26] = 68;
                enterPhase(134217728, 67108864);
            }
        } else if (eventFlags == 134217728) {
            if ((keyState & 4) != 0) {
                if ((period == 2 || period == 4) && !mirrored || (period != 2 && period != 4) && mirrored) {
                    aimDown = true;
                } else {
                    aimUp = true;
                }
            }
            if ((keyState & 8) != 0) {
                if ((period == 2 || period == 4) && !mirrored || (period != 2 && period != 4) && mirrored) {
                    aimUp = true;
                } else {
                    aimDown = true;
                }
            }
            if ((keyState & 1) != 0) {
                if ((period == 2 || period == 4) && !mirrored || (period != 2 && period != 4) && mirrored) {
                    aimRight = true;
                } else {
                    aimLeft = true;
                }
            }
            if ((keyState & 2) != 0) {
                if ((period == 2 || period == 4) && !mirrored || (period != 2 && period != 4) && mirrored) {
                    aimLeft = true;
                } else {
                    aimRight = true;
                }
            }

            if ((keyState & 32) != 0) {
                keyState = 0;
                enterPhase(268435456, deferredEvent);
            }
        } else if (eventFlags == 268435456) {
            if (setPieceTaker != null && setPieceTaker[25] == 12) {
                if ((keyState & 32) != 0 && shotCharge != 100 && !shotPending) {
                    shotCharge += 20;
                    if (passCharge > 100) {
                        passCharge = 100;
                    }
                } else if (shotCharge != 0) {
                    shotPending = true;
                    shotStrength = shotCharge;
                    shotCharge = 0;
                }
            }
        } else if (eventFlags == 4194304 && (keyState & 48) != 0) {
            keyState = 0;
        }

        if ((eventFlags & 994560) != 0
                && setPieceTaker != null
                && (setPieceTaker[25] == 11 || setPieceTaker[25] == 29 || setPieceTaker[13] == 0 && setPieceTaker[25] == 12)) {
            if (gameMode != 3 && (keyState & 16) != 0) {
                skipWalk = true;
            }
        }
    }

    private static final boolean findAttackZone() {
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
                ballZone = k;
                return true;
            }
        }
        return false;
    }

    private static final boolean isInAttackingThird() {
        int py = ballPos[1] >> 16;

        if (activeSide == 1 && teamState[0][6] == 1 || activeSide == 0 && teamState[1][6] == 1) {
            py = 160 - py;
        }

        // The range 0..53 is about the first third of the 160-unit length, after the flip above.
        return py >= 0 && py <= 53;
    }

    /**
     * Below 50 only shortPassTarget is tried. From 50 on, longPassTarget is preferred and shortPassTarget is the
     * fallback. A target whose index [13] is 0 is never chosen. controlledPlayer must be non-null here,
     * as the caller checks before calling.
     */
    private static final void releasePass() {
        int kind = 0;

        if (passCharge < 50) {
            if (shortPassTarget != null && shortPassTarget[13] != 0) {
                kind = 1;
            }
        } else if (longPassTarget != null && longPassTarget[13] != 0) {
            kind = 2;
        } else if (shortPassTarget != null && shortPassTarget[13] != 0) {
            kind = 1;
        }

        switch (kind) {
            case 0:
                passCharge = 0;
                break;
            case 1: {
                shortPassPending = true;
                shortTargetHeld = true;
                controlledPlayer[28] = shortPassTarget[13] << 1 | activeSide;
                break;
            }
            case 2: {
                longPassPending = true;
                longTargetHeld = true;
                controlledPlayer[28] = longPassTarget[13] << 1 | activeSide;
                break;
            }
        }

        // This check runs after the switch, so it cancels a release just chosen above when
        // ballZone is 0 or 1.
        if (inAttackZone && (ballZone == 0 || ballZone == 1)) {
            crossPending = true;
            shortPassPending = false;
            longPassPending = false;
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
        // accepted at once, since lastSteerKey will not match.
        if (cooldown > 0 && lastSteerKey == dir) {
            return;
        }

        int target;
        if ((period != 2 && period != 4 || mirrored) && (period == 2 || period == 4 || !mirrored)) {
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
            // This steps a single octant, and & 7 wraps 8 to 0 and -1 to 7. The shorter targetCooldown
            // of 3 follows a partial turn, and 5 follows a full one.
            target = diff > 0 ? facing + 1 : facing - 1;
            target &= 7;
            targetCooldown = 3;
        } else {
            targetCooldown = 5;
        }

        cooldown = 3;
        lastSteerKey = dir;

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
                delta = 256 - delta;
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
     * A null controlledPlayer always allows a spawn. The side whose teamState[0] is nonzero is picked
     * first, and its active unit must be in state 0.
     */
    private static final boolean canSwitchPlayer() {
        int side = 0;
        if (teamState[0][0] == 0) {
            side = 1;
        }

        if (controlledPlayer == null) {
            return true;
        }

        int kind = controlledPlayer[25];
        if (activeSide == side && kind != 0) {
            return false;
        }

        if (!switchRequested && (controlledPlayer[27] <= 0 || controlledPlayer[25] == 32)) {
            int targetAngle = MathUtil.angle(ballPos[3], ballPos[4]);
            int distance = controlledPlayer[30];
            // Adding 128 turns the facing by half a circle before it is compared with the ball
            // direction.
            int facingRaw = controlledPlayer[29] + 128 & 255;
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

            if (lastDribbler != null) {
                int facing = controlledPlayer[29] & 255;
                // lastDribbler[20] of 128 or 0 picks which half of the facings needs a distance of
                // 50. All other facings need only 30.
                if (lastDribbler[20] == 128 && (facing > 192 || facing < 64)
                        || lastDribbler[20] == 0 && facing <= 192 && facing >= 64) {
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

    // Picks the player of the controlled team that should take over, preferring ones facing the ball.
    private static final void selectClosestPlayer() {
        // Returning here leaves switchRequested set; it is cleared only after a full scan.
        if (!canSwitchPlayer()) {
            return;
        }
        int[] nearest = new int[]{1000, -1};
        int[] best2 = new int[]{1000, -1};
        int[] best3 = new int[]{1000, -1};
        int[] best4 = new int[]{1000, -1};
        int ballAngle = MathUtil.angle(ballPos[3], ballPos[4]);
        int team = 0;
        if (teamState[0][0] == 0) {
            team = 1;
        }
        // Slot 0 is never a candidate, which is why the picks below test for an index above 0.
        for (int i = 1, len = 11; i < len; i++) {
            int[] p = players[team][i];
            // The players skipped are those with p[27] above zero unless p[25] is 74, those with
            // p[25] of 37 or 38, and, while switchRequested is set, the current selection. && binds before
            // ||, so the 74 exception applies only to the p[27] test.
            if (p[27] > 0 && p[25] != 74 || p[25] == 38 || p[25] == 37 || switchRequested && controlledPlayer != null && i == controlledPlayer[13]) {
                continue;
            }
            int dist, ang;
            // When bit 32 of ballPos[10] is clear, the stored distance and facing are used, with
            // the facing turned half a circle (+128, wrapped by & 0xFF). Otherwise both are
            // measured to anchor point 3, whose coordinates (kept >> 10) are shifted back into 16.16
            // before the subtraction.
            if ((ballPos[10] & 32) == 0) {
                dist = p[30];
                ang = p[29] + 128;
                ang = ang & 0xFF;
            } else {
                int dx = (ballCurveX[3] << 10) - p[0] >> 16;
                int dy = (ballCurveY[3] << 10) - p[1] >> 16;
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
            } else if (lastDribbler != null) {
                int ang2 = p[29] & 0xFF;
                // A lastDribbler[20] of 128 favours players facing within a quarter turn of angle 0,
                // and 0 favours the opposite half. Matching players count up to distance 50, the
                // others only up to 30.
                if (lastDribbler[20] == 128 && (ang2 > 192 || ang2 < 64) || lastDribbler[20] == 0 && ang2 <= 192 && ang2 >= 64) {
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
                controlledPlayer = players[team][nearest[1]];
            } else if (best2[1] > 0) {
                controlledPlayer = players[team][best2[1]];
            } else if (best3[1] > 0) {
                controlledPlayer = players[team][best3[1]];
            } else if (best4[1] > 0) {
                controlledPlayer = players[team][best4[1]];
            }
        }
        switchRequested = false;
    }

    // Absolute difference of two angles on the 0..255 circle.
    private static final int angleDiff(int a, int b) {
        // For 10 and 250 the raw difference is 240, folded to 256 - 240 = 16.
        int d;
        if ((d = a - b) < 0) {
            d = -d;
        }
        if (d > 128) {
            d = 256 - d;
        }
        return d;
    }

    // Chooses the teammates to pass to, in short range and along the attack direction.
    private static final void chooseTargets(int[] p) {
        // While the cooldown runs and the ball direction has turned less than 32 steps since the
        // last pick, the previous targets are kept so the choice does not flicker.
        if (targetCooldown > 0 && angleDiff(lastAngle, ballPos[19]) < 32) {
            return;
        }
        int[] prevFocus = shortPassTarget, prevAlt = longPassTarget;
        int minA = 1073741824;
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
        // While shortTargetHeld is set, shortPassTarget is neither cleared nor re-picked, so it stays as it was.
        // longTargetHeld does the same for longPassTarget.
        if (!shortTargetHeld) {
            shortPassTarget = null;
        }
        if (!longTargetHeld) {
            longPassTarget = null;
        }
        for (int i = 1, len = 11; i < len; i++) {
            tmp = players[activeSide][i];
            if (p[13] != i && tmp[51] < 2 && (tmp[10] & 16777216) == 0) {
                int ballD = ballPos[19];
                // With aiFlag set on these ball animations, the direction toward (48, 15) or (48,
                // 145) in whole units replaces the ball's own direction. teamState[side][6] picks
                // which of the two points is used.
                if (inAttackZone && (ballZone == 0 || ballZone == 1)) {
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
                    if (!shortTargetHeld) {
                        // The lower score wins. Each unit of distance costs 640 and each angle
                        // step costs 426, so distance 20 at angle 30 scores 12800 + 12780 = 25580.
                        // Only teammates closer than dblA and within 64 steps (a quarter turn) of
                        // the ball direction compete.
                        jj = 640 * ii + 426 * diff;
                        if (diff < 64 && jj < minA) {
                            minA = jj;
                            shortPassTarget = tmp;
                        }
                    }
                    // Players inside dblA can only become shortPassTarget, never longPassTarget.
                    continue;
                }
                // longPassTarget is the last qualifying player in slot order, not the closest. It needs
                // the teammate almost on the ball line, under 10 steps off.
                if (!longTargetHeld && diff < 10 && ii < dblB) {
                    longPassTarget = tmp;
                }
            }
        }
        // A change of either target restarts the cooldown and records the direction it was chosen
        // for.
        if (prevFocus != shortPassTarget || prevAlt != longPassTarget) {
            targetCooldown = 5;
            lastAngle = ballPos[19];
        }
    }

    private static final void scanOpponents(int[] p) {
        for (int side = activeSide ^ 1, i = 1, len = 11; i < len; i++) {
            int[] tmp = players[side][i];
            if (tmp[51] == 2 || (tmp[10] & 16777216) != 0) {
                continue;
            }
            if (inAttackZone && (ballZone == 0 || ballZone == 1)) {
                int dx = 3145728 - p[0];
                int dy;
                if (activeSide == 0 && teamState[0][6] == 1 || activeSide == 1 && teamState[1][6] == 1) {
                    dy = 983040 - p[1];
                } else {
                    dy = 9502720 - p[1];
                }
                MathUtil.angle(dx, dy);
            }
        }
    }

    /**
     * A team whose state[0] is 0 kicks on a short or long pass press. Any other team also needs one of the bits
     * of 532736 set in eventFlags.
     */
    private static final boolean isKickReady() {
        if (teamState[activeSide][0] == 0) {
            if (shortPassPending || longPassPending) {
                return true;
            }
        } else {
            if ((eventFlags & 532736) == 0) {
                return false;
            }
            if (shortPassPending || longPassPending) {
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
        int goalX = aimCursor[0];
        int goalHeight = aimCursor[2] >> 8;
        int[] keeper = players[side ^ 1][0];
        segments[0][0] = ballPos[0] >> 16;
        segments[0][1] = ballPos[1] >> 16;
        segments[1][0] = goalX >> 16;
        segments[1][1] = aimCursor[1] >> 16;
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
        if (onTarget != 0) {
            // When the keeper is within 3 units of the goal x, the shot height and shotCharge
            // pick the reaction. Otherwise the pick is random, and 7 comes up twice as often as 1
            // or 3.
            if (gap < 196608) {
                if (goalHeight << 8 < 409600 && shotCharge <= 50) {
                    if (goalHeight << 8 < 313344 && shotCharge <= 25) {
                        return 6;
                    }
                    if (goalHeight << 8 >= 409600) {
                        return 10;
                    }
                    return 4;
                }
                if (shotCharge > 50) {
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
            // between two moves. shotCharge above 50 decides which pair is used.
            if (shotAngle > 160 && shotAngle < 192 || shotAngle > 64 && shotAngle < 96) {
                if (shotCharge > 50) {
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
                if (shotCharge > 50) {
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
    private static final int planAimedShot(int[] p, int side) {
        int kt = -1;
        int[] keeper;
        // A keeper already in state 28 returns 4 at once; otherwise planAimedShot always returns 8.
        if ((keeper = players[activeSide ^ 1][0])[25] == 28) {
            return 4;
        }
        targetY = aimCursor[1];
        int dy = p[1] - targetY >> 16;
        if (teamState[activeSide][0] == 0) {
            shotStrength = 50 + (MathUtil.random() & 63);
            if (shotStrength > 100) {
                shotStrength = 100;
            }
        }
        int strategy = chooseStrategy(p, side, dy, shotStrength);
        targetZ = aimCursor[2] >> 8;
        switch (strategy) {
            case 1: {
                targetX = aimCursor[0];
                // targetX is kept 3 to 8 units left of the keeper, or right of him below.
                if (targetX < keeper[0]) {
                    if (targetX > keeper[0] - 196608) {
                        targetX = keeper[0] - 196608;
                    }
                    if (targetX < keeper[0] - 524288) {
                        targetX = keeper[0] - 524288;
                    }
                    targetY = keeper[1];
                    kt = 39;
                } else {
                    if (targetX < keeper[0] + 196608) {
                        targetX = keeper[0] + 196608;
                    }
                    if (targetX > keeper[0] + 524288) {
                        targetX = keeper[0] + 524288;
                    }
                    targetY = keeper[1];
                    kt = 41;
                }
                // Strategies 5, 6 and 10 do not add to teamState[side][11].
                teamState[activeSide][11]++;
                break;
            }
            case 2: {
                targetX = aimCursor[0];
                targetY = keeper[1];
                dy = keeper[30];
                // 409600 >> 8 gives a targetZ of 1600.
                targetZ = 409600;
                targetZ >>= 8;
                kt = 49;
                teamState[activeSide][11]++;
                break;
            }
            case 3: {
                targetX = aimCursor[0];
                if (targetX < keeper[0]) {
                    targetX = aimCursor[0];
                    if (targetX > keeper[0] - 196608) {
                        targetX = keeper[0] - 196608;
                    }
                    if (targetX < keeper[0] - 524288) {
                        targetX = keeper[0] - 524288;
                    }
                    targetY = keeper[1];
                    kt = 50;
                } else {
                    targetX = aimCursor[0];
                    if (targetX < keeper[0] + 196608) {
                        targetX = keeper[0] + 196608;
                    }
                    if (targetX > keeper[0] + 524288) {
                        targetX = keeper[0] + 524288;
                    }
                    targetY = keeper[1];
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
                targetX = keeper[0];
                targetY = keeper[1];
                dy = keeper[30];
                targetZ = keeper[2] + (keeper[12] << 7);
                targetZ >>= 8;
                kt = 54;
                teamState[activeSide][11]++;
                break;
            }
            case 5: {
                targetX = keeper[0];
                targetY = keeper[1];
                dy = keeper[30];
                targetZ = keeper[2] + (keeper[12] << 8) + 196608;
                targetZ >>= 8;
                kt = 52;
                break;
            }
            case 6: {
                targetX = keeper[0];
                targetY = keeper[1];
                dy = keeper[30];
                targetZ = 0;
                targetZ >>= 8;
                kt = 55;
                break;
            }
            case 7: {
                targetX = aimCursor[0];
                if (targetX < keeper[0]) {
                    kt = 58;
                } else {
                    kt = 59;
                }
                teamState[activeSide][11]++;
                break;
            }
            case 8: {
                targetX = aimCursor[0];
                if (targetX < keeper[0]) {
                    kt = 56;
                } else {
                    kt = 57;
                }
                dy = 5;
                teamState[activeSide][11]++;
                break;
            }
            case 10: {
                targetX = aimCursor[0];
                targetY = aimCursor[1];
                dy = keeper[30];
                kt = 61;
                break;
            }
            // Any other code leaves kt at -1, which is written to keeper[26], and targetX keeps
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
        // Both heights are targetZ plus a distance term scaled by (150 - shotStrength) / 100, and the
        // whole sum is shifted right by 2 because >> binds loosest. For example, targetZ 100, dy 20
        // and shotStrength 50 give curveHeight1 = (75 + 960) >> 2 = 258 and curveHeight2 = (25 + 1280) >>
        // 2 = 326.
        curveHeight1 = (targetZ * 3 >> 2) + 48 * dy * (150 - shotStrength) / 100 >> 2;
        curveHeight2 = (targetZ >> 2) + 64 * dy * (150 - shotStrength) / 100 >> 2;
        applyAction(keeper, activeSide ^ 1, 0, 0, 31);
        keeper[26] = kt;
        return 8;
    }

    // Sets up the goalkeeper's reaction to a shot, using the move table for the chosen kick type.
    private static final int planKick(int[] p, int side) {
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
            shotStrength = 50 + (MathUtil.random() & 63);
            if (shotStrength > 100) {
                shotStrength = 100;
            }
        }
        int kickType;
        // gameMode 5 skips the random choice: lesson 3 and 6 get kick type 8, and all
        // others get 7.
        if (gameMode == 5) {
            if (lesson != 6 && lesson != 3) {
                kickType = 7;
            } else {
                kickType = 8;
            }
        } else {
            kickType = chooseKickType(p, side, dy, shotStrength);
        }
        targetX = keeper[0];
        targetZ = 0;
        int flags;
        // shotTable holds three entries per kick type: flags, the animation for a left preference,
        // and the animation otherwise. Flag 1 centres the target on x 48 units.
        if (((flags = shotTable[kickType * 3 + 0]) & 1) != 0) {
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
                if (targetX > keeper[0] - 196608) {
                    targetX = keeper[0] - 196608;
                }
                if (targetX < keeper[0] - 524288) {
                    targetX = keeper[0] - 524288;
                }
            } else {
                targetX = 48 + offset << 16;
                if (targetX < keeper[0] + 196608) {
                    targetX = keeper[0] + 196608;
                }
                if (targetX > keeper[0] + 524288) {
                    targetX = keeper[0] + 524288;
                }
            }
        }
        if ((flags & 64) != 0) {
            targetY = keeper[1];
            dy = keeper[30];
        }
        int anim;
        if ((flags & 2) != 0) {
            if (leftPref > rightPref) {
                anim = shotTable[kickType * 3 + 1];
            } else {
                anim = shotTable[kickType * 3 + 2];
            }
        } else {
            anim = shotTable[kickType * 3 + 1];
        }
        // Flag 32 acts only by turning into flag 8 or 16 according to shotStrength.
        if ((flags & 32) != 0) {
            if (shotStrength > 50) {
                flags |= 8;
            } else {
                flags |= 16;
            }
        }
        // Only the first of flags 4, 8, 16 and 128 that is set decides targetZ. Flag 4 gives 0 to
        // 1792 in steps of 256. Flag 8 gives 400 - 3 * p[31], floored at 0, so p[31] of 100 gives
        // 100. Flag 16 gives 800 + 3 * p[31], and flag 128 gives 1600.
        if ((flags & 4) != 0) {
            targetZ = (MathUtil.random() & 7) << 8;
        } else if ((flags & 8) != 0) {
            targetZ = 400 + 3 * p[31] * -1;
            if (targetZ < 0) {
                targetZ = 0;
            }
        } else if ((flags & 16) != 0) {
            targetZ = 800 + 3 * p[31];
        } else if ((flags & 128) != 0) {
            targetZ = 1600;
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
                targetX = postX - p[0] >> 1;
                if (targetX < 0) {
                    targetX = -targetX;
                }
                targetX = postX - targetX;
                if (kickType == 11) {
                    anim = 56;
                }
            } else {
                int postX = 3506176;
                targetX = postX - p[0] >> 1;
                if (targetX < 0) {
                    targetX = -targetX;
                }
                targetX = postX + targetX;
                if (kickType == 11) {
                    anim = 57;
                }
            }
            if (kickType == 12) {
                // 2621440 is 40 units, in the direction p[20] gives. shotStrength is static, so it
                // stays 30 after this call.
                targetY = p[20] == 0 ? p[1] + 2621440 : p[1] - 2621440;
                dy = 50;
                shotStrength = 30;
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
        if (targetZ < 0) {
            targetZ = -targetZ;
        }
        // This is the same formula as in planAimedShot. dy and targetZ were made non-negative just above,
        // so neither can make the sum negative.
        curveHeight1 = (targetZ * 3 >> 2) + 48 * dy * (150 - shotStrength) / 100 >> 2;
        curveHeight2 = (targetZ >> 2) + 64 * dy * (150 - shotStrength) / 100 >> 2;
        applyAction(keeper, activeSide ^ 1, 0, 0, 31);
        keeper[26] = anim;
        return 0;
    }

    // Places the ball at a random kickoff spot and resets both teams.
    private static final void startDrillFreeKick() {
        controlledPlayer = null;
        activeSide = 0;
        // The random offsets are whole units shifted into 16.16: x is 48 plus random % 38, and y
        // is 121 plus random % 10.
        foulX = 3145728 + (MathUtil.random() % 38 << 16);
        foulY = 7929856 + (MathUtil.random() % 10 << 16);
        controlledPlayer = null;
        ballPos[0] = foulX;
        ballPos[1] = foulY;
        clearVelocity(ballPos);
        ballPos[10] = 0;
        teamState[0][5] = activeSide;
        teamState[1][5] = activeSide;
        enterPhase(131072, 0);
        enterPhase(65536, 0);
        layoutGrid();
        updateHomeSpots();
        resetSide(0, 5);
        resetSide(1, 5);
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

    private static final void resetTurn() {
        shootoutTakers[0] = 11;
        shootoutTakers[1] = 11;
        shootoutKick = 0;
        for (int side = 0; side < 2; side++)
            for (int slot = 0; slot < 8; slot++)
                shootoutScored[side][slot] = false;
        startTurn();
    }

    private static final void startTurn() {
        activeSide = shootoutKick & 1;
        do {
            shootoutTakers[activeSide]--;
            if (shootoutTakers[activeSide] < 0)
                shootoutTakers[activeSide] = 10;
        } while (players[activeSide][shootoutTakers[activeSide]][51] == 2);

        applyAction(players[0][0], 0, 0, 0, 0);
        applyAction(players[1][0], 1, 0, 0, 0);
        keeperParts[activeSide][0][10] = 0;
        keeperParts[activeSide ^ 1][0][10] = 0;
        enterPhase(16777216, 0);
        enterPhase(33554432, 0);
        initPositions();
        computeTarget(activeSide ^ 1, players[activeSide ^ 1][0]);
        resetSide(0, 5);
        resetSide(1, 5);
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
        shootoutScored[shootoutKick & 1][shootoutKick >> 1 & 7] = marked;
        if (marked)
            teamState[shootoutKick & 1][8]++;
        delay = 20;
    }

    private static final void advanceTurn() {
        shootoutKick++;
        if (shootoutKick >= 10 && (shootoutKick & 1) == 0
                && teamState[0][8] != teamState[1][8]
                || shootoutKick < 10
                && (teamState[0][8] > teamState[1][8] + (5 - shootoutKick / 2)
                || teamState[1][8] > teamState[0][8]
                + (5 - (shootoutKick + 1) / 2))) {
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
        if ((player = players[side][designatedTakers[slot]])[51] < 2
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
        phaseTimer = 2;
        keyState = 0;
    }

    private static final void setAnim(int[] player, int action) {
        player[23] = action;
        if (action != 28 && action != 0)
            player[22] = 0;
    }

    private static final int computeFrame(int[] player) {
        int offset = 0;
        int actionType = player[23];
        byte mapped;
        if ((period == 2 || period == 4) && !mirrored || period != 2 && period != 4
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
            offset = frameSequences[rule][player[22] / animTable[player[23]][4]];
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
                    if (keeperParts[side][0][3] < 64)
                        offset = 0;
                    else if (keeperParts[side][0][3] < 192)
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
                    offset = animTable[player[23]][1] - 1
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
                && ((period == 2 || period == 4) && !mirrored || period != 2
                && period != 4 && mirrored))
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
        return baseFrame + variant * animTable[player[23]][1];

    }

    private static final int autoChaseDistance(int[] player) {
        return 10;
    }

    private static final void loadScript(int scriptIndex) {
        period = 1;
        if (tutorialScript == null) {
            tutorialScript = MathUtil.loadResource("tutorial", 1121);
        }

        // Skip the lengths of the preceding scripts to find where this one starts.
        tutorialPos = 0;
        while (--scriptIndex >= 0) {
            int length = (tutorialScript[(scriptIndex << 2) + 0] & 255) << 0
                    | (tutorialScript[(scriptIndex << 2) + 1] & 255) << 8
                    | (tutorialScript[(scriptIndex << 2) + 2] & 255) << 16
                    | (tutorialScript[(scriptIndex << 2) + 3] & 255) << 24;
            tutorialPos += length;
        }

        tutorialPos += 36;
    }

    private static final void updateTutorial() {
        switch(tutorialStep) {
            case 0:
                tutorialScript = null;
                System.gc();
                hintShown = false;
                loadScript(lesson);
                tutorialStep = 1;
                tutorialTimer = 30;
                return;
            case 1:
                if (--tutorialTimer < 0) {
                    tutorialStep = 3;
                    tutorialTimer = 0;
                    return;
                }
                break;
            case 2:
                if (keyState != 0) {
                    tutorialStep = 3;
                    tutorialTimer = 0;
                    return;
                }
                break;
            case 3: {
                awaitingKey = false;
                eventFlags = 64;
                readScript();
                cameraTarget = ballPos;

                if (playersMoving) {
                    for (int side = 0; side < 2; ++side) {
                        for (int slot = 0; slot < 11; ++slot) {
                            int[] player = players[side][slot];
                            int dx = ballPos[0] - player[0] >> 8;
                            int dy = ballPos[1] - player[1] >> 8;
                            player[29] = MathUtil.angle(dx, dy) & 255;
                            player[30] = MathUtil.sqrt(dx * dx + dy * dy >> 16);
                            moveUnit(player, side);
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
                            boolean held = updatePlayerAction(player, side);
                            if ((player[10] & 1024) != 0 && !held && slot != 0) {
                                takePossession(player, side);
                            }

                            player[10] &= ~1024;
                            keeperParts[side][0][10] &= ~1024;
                            keeperParts[side][1][10] &= ~1024;
                            if (!awaitingKey) {
                                if (player[23] == 28 && player[42] == 0) {
                                    player[23] = 31;
                                }

                                advanceAnimation(player);
                            }
                        }
                    }

                    updateBall();
                    resolveContacts();
                    return;
                }
                break;
            }
            case 4:
                if (--tutorialTimer < 0) {
                    nextScreen = 4;
                    menuStartPage = -1;
                    setScene(3);
                    return;
                }
                break;
            case 5:
                tutorialPos = 0;
                ++lesson;
                if (lesson > 8) {
                    tutorialStep = 4;
                    tutorialTimer = 30;
                    return;
                }
                tutorialStep = 0;
                tutorialTimer = 0;
        }

    }

    private static final void readScript() {
        if (--scriptWait <= 0) {
            while (true) {
                opcode = tutorialScript[tutorialPos++];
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

                        shortPassPending = false;
                        longPassPending = false;
                        break;
                    case 1:
                        argA = tutorialScript[tutorialPos++] & 255;
                        argB = tutorialScript[tutorialPos++] & 255;
                        argC = tutorialScript[tutorialPos++] & 255;
                        argShift = tutorialScript[tutorialPos++] & 255;
                        players[scriptTeam][argA][argB] = argC << argShift;
                        break;
                    case 2:
                        argA = tutorialScript[tutorialPos++];
                        argB = tutorialScript[tutorialPos++];
                        argC = tutorialScript[tutorialPos++];
                        ballPos[argA] = argB << argC;
                        break;
                    case 3:
                        scriptTeam = tutorialScript[tutorialPos++];
                        break;
                    case 4:
                        awaitingKey = true;
                        argA = tutorialScript[tutorialPos++];
                        if (!hintShown) {
                            hintShown = true;
                            tutorialStep = 2;
                            tutorialTimer = 50;
                            MenuScreen.vars[2] = 21;
                            MenuScreen.vars[3] = lesson;
                            MenuScreen.changePage(2);
                        }

                        if (keyState != argA
                                && ((argA & 255) != 255 || keyState
                                == 0)) {
                            tutorialPos -= 2;
                            return;
                        }
                        break;
                    case 5:
                        argA = tutorialScript[tutorialPos++];
                        takePossession(players[scriptTeam][argA],
                                scriptTeam);
                        break;
                    case 6: {
                        argA = tutorialScript[tutorialPos++];
                        argB = tutorialScript[tutorialPos++];
                        int carrier = ballPos[18];
                        players[carrier & 1][carrier >> 1][28] = argA << 1 | scriptTeam;
                        copyRange(players[carrier & 1][carrier >> 1], ballPos, 0, 2);
                        if (argB == 0) {
                            shortPassPending = true;
                            break;
                        }

                        if (argB == 1) {
                            longPassPending = true;
                        }
                        break;
                    }
                    case 7:
                        awaitingKey = true;
                        argA = tutorialScript[tutorialPos++];
                        boolean passed = false;
                        if (argA == 0 || argA == 1) {
                            if ((keyState & 16) != 0 && passCharge > 50) {
                                keyState &= -17;
                            }

                            if ((keyState & 16) == 0
                                    || passCharge == 100) {
                                if (passCharge != 0) {
                                    if (argA == 0) {
                                        if (passCharge < 50) {
                                            passed = true;
                                        } else {
                                            passCharge = 0;
                                        }
                                    } else if (argA == 1) {
                                        if (passCharge >= 50) {
                                            passed = true;
                                        } else {
                                            passCharge = 0;
                                        }
                                    }
                                }
                            } else {
                                passCharge += 20;
                                if (passCharge > 100) {
                                    passCharge = 100;
                                }
                            }
                        }

                        if (argA == 2 || argA == 3) {
                            if ((keyState & 32) != 0 && shotCharge > 50) {
                                keyState &= -33;
                            }

                            if ((keyState & 32) == 0
                                    || shotCharge == 100) {
                                if (shotCharge != 0) {
                                    if (argA == 2) {
                                        if (shotCharge < 50) {
                                            passed = true;
                                        } else {
                                            shotCharge = 0;
                                        }
                                    } else if (argA == 3) {
                                        if (shotCharge >= 50) {
                                            passed = true;
                                        } else {
                                            shotCharge = 0;
                                        }
                                    }
                                }
                            } else {
                                shotCharge += 20;
                                if (shotCharge > 100) {
                                    shotCharge = 100;
                                }
                            }
                        }

                        if (argA == 4 && (keyState & 32) != 0) {
                            passed = true;
                        }

                        if (!passed) {
                            tutorialPos -= 2;
                            if (!hintShown) {
                                hintShown = true;
                                tutorialStep = 2;
                                tutorialTimer = 50;
                                MenuScreen.vars[2] = 21;
                                MenuScreen.vars[3] = lesson;
                                MenuScreen.changePage(2);
                            }
                            return;
                        }
                        break;
                    case 8: {
                        argA = tutorialScript[tutorialPos++];
                        argB = tutorialScript[tutorialPos++];
                        int carrier = ballPos[18];
                        players[carrier & 1][carrier >> 1][28] = argA << 1 | scriptTeam;
                        copyRange(players[carrier & 1][carrier >> 1], ballPos, 0, 2);
                        shotPending = true;
                        shotStrength = shotCharge;
                        break;
                    }
                    case 9:
                        argA = tutorialScript[tutorialPos++];
                        if (argA == 1) {
                            playersMoving = true;
                            break;
                        }

                        playersMoving = false;
                        tutorialStep = 2;
                        tutorialTimer = 50;
                        MenuScreen.vars[2] = 21;
                        MenuScreen.vars[3] = lesson;
                        MenuScreen.changePage(2);
                        break;
                    case 10:
                        argA = tutorialScript[tutorialPos++];
                        applyAction(players[scriptTeam][argA], scriptTeam, 0, 0, 48);
                        break;
                    case 11:
                        argA = tutorialScript[tutorialPos++];
                        argB = tutorialScript[tutorialPos++];
                        if (argB == 0)
                            shortPassTarget = players[scriptTeam][argA];
                        else if (argB == 1)
                            longPassTarget = players[scriptTeam][argA];
                        break;
                    case 15:
                        argA = tutorialScript[tutorialPos++];
                        argB = tutorialScript[tutorialPos++];
                        scriptWait = argA << argB;
                        break;
                    case 16:
                        tutorialStep = 5;
                        return;
                }

                if (scriptWait > 0) {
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
            graphics.drawImage(logoImage, 88, 104, 3);
        }

    }

    private static final void updateSplash() {
        if ((int)System.currentTimeMillis() - sceneTimer
            - (int)hideTime > 2000) {
            sceneTimer = (int)System.currentTimeMillis();
            ++eventFlags;
            hideTime = 0L;
            if (eventFlags >= 3) {
                if (logoImage != null) {
                    logoImage = null;
                    System.gc();
                }

                for (int i = 0; i < 17; ++i) {
                    MenuScreen.setup(2, i, menuStartPage);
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
        readyToPaint = true;
        setScene(0);
    }

    public static final void initialize() {
        if (--sceneTimer < 0) {
            loadGameData();
            playerTexts = new byte[2][60][];
            teamNames = new byte[2][19];

            for (int k = 0; k < 20; ++k) {
                playerTexts[0][k * 3 + 0] = new byte[30];
                playerTexts[0][k * 3 + 1] = new byte[3];
                playerTexts[0][k * 3 + 2] = new byte[1];
                playerTexts[1][k * 3 + 0] = new byte[30];
                playerTexts[1][k * 3 + 1] = new byte[3];
                playerTexts[1][k * 3 + 2] = new byte[1];
            }

            savedState = new int[10];
            keyMap = new byte[256];
            SoundManager.init(soundNames, 2, musicNames, 1);
            screens = new MenuScreen(FIFA2007.instance);
            MathUtil.initTables();

            for (int k = 0; k < 256; ++k) {
                keyMap[k] = 0;
            }

            // Key-state bits indexed by the low byte of the key code.
            keyMap[50] = 4;
            keyMap[56] = 8;
            keyMap[52] = 1;
            keyMap[54] = 2;
            keyMap[49] = 5;
            keyMap[51] = 6;
            keyMap[55] = 9;
            keyMap[57] = 10;
            keyMap[53] = 16;
            keyMap[48] = 16;
            keyMap[42] = -128;
            keyMap[35] = -128;
            keyMap[253] = 1;
            keyMap[252] = 2;
            keyMap[255] = 4;
            keyMap[254] = 8;
            keyMap[251] = 16;
            keyMap[249] = 64;
            keyMap[250] = 32;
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
            pauseRequested = true;
        }

        loadStep = 0;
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
        if (SoundManager.isEnabled() && scene == 4) {
            SoundManager.play(0, true);
        }

        MenuScreen.animTicks = 10;
    }

    public final void keyRepeated(int i) {
    }

    public final void keyReleased(int i) {
        if (scene != 4 && scene != 7 && scene != 14) {
            keyState = 0;
        }

    }

    @Override
    public final void keyPressed(int keyCode) {
        // While hidden every key is swallowed; only FIRE resumes.
        if (hidden) {
            if (getGameAction(keyCode) == FIRE) {
                hidden = false;
                resume();
            }
            return;
        }
        if (MenuScreen.exitFlag) {
            switch (keyCode) {
            case -1:
            case 50:
                if (aboutScroll > 0) {
                    aboutScroll--;
                }
                break;
            case -2:
            case 56:
                // Keeps aboutScroll + aboutLines within strings.length so paint's
                // strings[aboutScroll + i] stays in range.
                if (aboutScroll + aboutLines < MenuScreen.strings.length) {
                    aboutScroll++;
                }
                break;
            case -7:
                MenuScreen.exitFlag = false;
                break;
            default:
                break;
            }
            return;
        }
        // translate the raw key code into game key bits
        if (keyMap != null) {
            // Only the low byte of the key code indexes the table, so negative codes wrap: -7 &
            // 0xFF reads entry 249.
            keyState = keyMap[keyCode & 0xFF] & 0xFF;
        }
        // Bit 0x80 becomes 0x20 in scene 6 and 0x40 elsewhere, then is cleared (-129 is ~0x80), so
        // handlers never see 0x80.
        if ((keyState & 0x80) != 0) {
            if (scene == 6) {
                keyState |= 0x20;
            } else {
                keyState |= 0x40;
            }
            keyState &= -129;
        }

    }

    @Override
    public final void run() {
        while (gameThread != null) {
            // While hidden, the loop neither updates nor repaints; it just polls every 100 ms.
            if (hidden) {
                try {
                    Thread.sleep(100);
                } catch (Exception err) {
                    err.printStackTrace();
                }
                continue;
            }
            long currentTime = System.currentTimeMillis(), sleepTime = 0L;
            switch (scene) {
            case 0:
                initialize();
                break;

            case 1:
                handleMenuInput();
                break;

            case 2:
                updateSplash();
                break;

            case 3:
            case 15:
            case 17:
                // The jump to scene 3 still falls into updateLoading in the same frame.
                if (pauseRequested) {
                    pauseRequested = false;
                    MenuScreen.release(false);
                    setScene(3);
                }
                updateLoading();
                break;

            // No break: scene 14 falls into scene 7's sequence matching, then the third-sequence
            // check, then menu input, which hands keyState to the menu and clears it.
            case 14:
                if ((keyState & 0x30) != 0) {
                    setScene(13);
                }

            case 7:
                pauseRequested = false;
                if (keyState != 0) {
                    // Only the first two sequences are matched here; the third is matched below
                    // and only while in scene 4 on menu 1, page 1.
                    for (int seq = 0; seq < 2; seq++)
                        if (keyState == keySequences[seq][sequenceIndex[seq]]) {
                            sequenceIndex[seq]++;
                            // A sequence is complete when its next entry is the -1 terminator. If
                            // cheatsEnabled is false the index rests on the terminator, and the
                            // next key, which is never -1, resets it to 0.
                            if (keySequences[seq][sequenceIndex[seq]] < 0 && cheatsEnabled) {
                                SoundManager.stop();
                                SoundManager.play(1, false);
                                sequenceIndex[seq] = 0;
                                cheatToggles[seq] = !cheatToggles[seq];
                                // Both flags are cleared right after use, so each completed
                                // sequence acts once rather than staying toggled.
                                if (cheatToggles[0]) {
                                    clockMinutes = 91;
                                    period = 2;
                                    teamState[0][8] = teamState[1][8] + 2;
                                    cheatToggles[0] = false;
                                }
                                if (cheatToggles[1]) {
                                    if (period <= 2) {
                                        clockMinutes = 91;
                                        period = 2;
                                    } else {
                                        clockMinutes = 130;
                                        period = 4;
                                    }
                                    teamState[1][8] = teamState[0][8] = 1;
                                    cheatToggles[1] = false;
                                }
                            }
                        } else {
                            sequenceIndex[seq] = 0;
                        }

                }

            case 13:
            case 4:
                if (keyState != 0 && scene == 4 && MenuScreen.menuId == 1 && MenuScreen.currentPage == 1)
                    if (keyState == keySequences[2][sequenceIndex[2]]) {
                        sequenceIndex[2]++;
                        // Sequence 2 has no reset on completion; its index stays on the terminator
                        // until a non-matching key sets it back to 0.
                        if (keySequences[2][sequenceIndex[2]] < 0) {
                            cheatsEnabled = true;
                        }
                    } else {
                        sequenceIndex[2] = 0;
                    }

            case 16:
            case 18:
                MenuScreen.handleInput(keyState);
                keyState = 0;
                break;

            case 5:
                updateTransition();
                break;

            case 6:
                if (FIFA2007.instance == null) {
                    break;
                }
                if (pauseRequested) {
                    pauseRequested = false;
                    setScene(7);
                    break;
                }
                try {
                    if ((gameMode == 5 && tutorialStep == 2) || (tutorialStep == 3 && opcode == 7)) {
                        MenuScreen.handleInput(keyState);
                    }
                    // These two flags take stepReplay in place of update, matching paint's
                    // paintFrame branches.
                    if (eventFlags == 0x200000 || eventFlags == 0x400000) {
                        try {
                            stepReplay(eventFlags);
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                        break;
                    }
                    updateFrame();
                    if (eventFlags == 0x100000 && (keyState & 0x10) != 0) {
                        phaseTimer = 0;
                        keyState = 0;
                    }
                    break;
                } catch (Exception err) {
                    err.printStackTrace();
                }
                break;
            default:
                break;
            }
            repaint();
            serviceRepaints();
            // Each frame takes 70 ms in all, sleeping at least 20 ms.
            if ((sleepTime = 70L - (System.currentTimeMillis() - currentTime)) < 20L) {
                sleepTime = 20L;
            }
            if (sleepTime > 0L) {
                try {
                    Thread.sleep(sleepTime);
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
            if (scene == 9 && quitPending) {
                midlet.exitGame();
            }
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setFont(MenuScreen.font);
        if (readyToPaint) {
            // The about screen covers everything else; only the hidden banner below can draw over
            // it.
            if (MenuScreen.exitFlag) {
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);
                graphics.setColor(0xffffff);
                graphics.drawString("关于", 88, 5, 17);
                for (int i = 0; i < aboutLines; i++) {
                    graphics.drawString(MenuScreen.strings[aboutScroll + i], 88, 25 + i * 20, 17);
                }
                if (aboutImage == null) {
                    try {
                        aboutImage = Image.createImage("/aa.png");
                    } catch (IOException e) {
                    }
                }
                graphics.drawImage(aboutImage, 88, 208, 33);
                graphics.drawString("返回", 176, 208, 40);
                return;
            }
            switch (scene) {
            case 0:
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);
                break;

            case 1:
                clearScreen(graphics);
                break;

            case 2:
                drawSplash(graphics);
                break;

            case 3:
                drawLoading(graphics);
                break;

            case 4:
            case 16:
            case 18:
                MenuScreen.paint(graphics);
                break;

            case 5:
            case 15:
            case 17:
                drawLoading(graphics);
                break;

            case 6:
                try {
                    if (!pauseRequested) {
                        if (eventFlags == 0x200000) {
                            paintFrame(graphics, 0);
                        } else if (eventFlags == 0x400000) {
                            paintFrame(graphics, 1);
                        } else {
                            drawScene(graphics);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;

            case 7:
            case 13:
                drawScene(graphics);
                MenuScreen.animTicks = 1;
                MenuScreen.paint(graphics);
                break;

            case 9:
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);
                // The black frame is painted first; run exits the midlet after this frame when it
                // sees quitPending in scene 9.
                quitPending = true;
                break;

            case 14:
                drawScene(graphics);
                updateStatsTable();
                MenuScreen.animTicks = 1;
                MenuScreen.paint(graphics);
                break;

            default:
                break;
            }
        }
        if (hidden) {
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(0);
            graphics.fillRect(0, 100, 176, 20);
            graphics.setColor(0xffffff);
            graphics.drawString("按确认键/5继续", 88, 104, 17);
        }
    }

    public static final void setScene(int nextScene) {
        // Cleared so the key that caused the change does not act again in the new scene.
        keyState = 0;
        int m = scene;
        scene = nextScene;
        switch (nextScene) {
        case 1:
            MenuScreen.release(false);
            return;

        case 2:
            MenuScreen.release(false);
            logoImage = MathUtil.loadImage("/logo0.png", -1);
            sceneTimer = (int) System.currentTimeMillis();
            eventFlags = 0;
            return;

        case 3:
        case 5:
            loadTotal = 0;
            loadProgress = 0;
            // The loading scenes count penaltyY down 4 frames, free assets at 0, then use
            // -penaltyY as the load stage number.
            loadStep = 4;
            return;

        case 4:
            collectGarbage2();
            return;

        case 6:
            collectGarbage2();
            if ((gameMode == 5 && tutorialStep == 2) || (tutorialStep == 3 && opcode == 7)) {
                MenuScreen.vars[2] = 21;
                MenuScreen.vars[3] = lesson;
                MenuScreen.changePage(2);
            }
            if (m == 7 || MenuScreen.careerMode) {
                MenuScreen.careerMode = false;
                // Resuming from scene 7 backdates startTime so elapsed time picks up where it
                // stopped: clockMinutes 10, msPerGameMinute 1000, clockSeconds 0 gives now - 10000.
                startTime = (int) System.currentTimeMillis() - clockMinutes * msPerGameMinute - clockSeconds * msPerGameSecond;
            } else if (gameMode == 1) {
                advancePeriod();
            } else if (gameMode == 4) {
                delay = 1;
            } else if (gameMode == 3) {
                resetTurn();
            } else if (gameMode == 2) {
                enterPhase(1, 0);
            } else if (gameMode == 5) {
                lesson = 0;
                tutorialPos = 0;
                opcode = 0;
                tutorialStep = 0;
                playersMoving = true;
                // Only slots 0..5 of each of the 22 players are cleared.
                for (int i = 0; i < 2; i++) {
                    for (int k = 0; k < 11; k++) {
                        for (int l = 0; l < 6; l++) {
                            players[i][k][l] = 0;
                        }
                    }
                }
            }
            if (hasSavedState) {
                restoreState();
            }
            return;

        case 7:
            MenuScreen.vars[1] = 0;
            if (gameMode == 1 || gameMode == 2) {
                MenuScreen.changePage(0);
            } else {
                MenuScreen.changePage(5);
            }
            return;

        case 8:
        case 11:
            return;

        case 12: {
            sceneTimer = 5;
            break;
        }

        case 13:
            if (period == 2 && (matchKind == 1 || tieBreak == 0 || teamState[0][8] != teamState[1][8])
                    || period == 4 && (tieBreak == 1 || teamState[0][8] != teamState[1][8])) {
                MenuScreen.careerMode = false;
                nextScreen = 4;
                menuStartPage = -1;
                if (matchKind == 1) {
                    menuStartPage = 23;
                }
                // Recursive switch to the loading scene; nextScreen 4 is where it goes once
                // loading finishes.
                setScene(3);
                return;
            }
            if (period == 2 && (tieBreak == 1 || tieBreak == 3)) {
                MenuScreen.vars[1] = 2;
            } else if (period == 2 && tieBreak == 2 || period == 4) {
                MenuScreen.vars[1] = 4;
            } else if (period == 3) {
                MenuScreen.vars[1] = 3;
            } else {
                MenuScreen.vars[1] = period;
            }
            MenuScreen.changePage(0);
            return;

        case 14:
            MenuScreen.changePage(4);
            return;

        case 15:
            nextScreen = 16;
            MenuScreen.release(false);
            loadStep = 5;
            return;

        case 16:
        case 18:
            nextScreen = 3;
            return;

        case 17:
            nextScreen = 18;
            MenuScreen.release(false);
            loadStep = 5;
            return;

        default:
            return;
        }
    }

    public static final void collectGarbage2() {
        System.gc();
    }

    private static final void drawLoading(Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, 176, 208);
        graphics.fillRect(0, 0, 176, 208);
        drawProgressBar(graphics, -loadStep);
    }

    public static final void drawProgressBar(Graphics graphics, int progress) {
        graphics.setClip(0, 0, 176, 208);
        int j = 0;
        graphics.setColor(255, 255, 255);
        graphics.drawRect(42, 106, 91, 5);
        // During the countdown progress is negative, so the bar fills only if loadTotal and
        // loadProgress are both positive.
        if (progress > 0 || loadTotal > 0 && loadProgress > 0) {
            // Overshoot is clamped to exactly full: 16 of 16 gives 88 px, the inner width of the
            // 91-px outline.
            if (progress + loadProgress > 16 + loadTotal) {
                progress = 16;
                loadProgress = 0;
                loadTotal = 0;
            }
            // 88 * (8 + 0) / (16 + 0) = 44 px, half full.
            j = 88 * (progress + loadProgress) / (16 + loadTotal);
            graphics.setColor(188, 37, 44);
            graphics.fillRect(44, 108, j, 2);
        }
        if (scene != 15 && scene != 17) {
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(0xff0000);
            graphics.drawString(loadingTexts[0], 88, 104, 33);
        }
    }

    private static final void updateTransition() {
        loadStep--;
        if (loadStep == 0) {
            if (errorFlag != 0) {
                prepareLoad(true);
                errorFlag = 0;
            } else {
                prepareLoad(false);
            }
        }
        if (loadStep <= 0) {
            // Stages run 0..20, one per frame; stage 20 ends the transition.
            loadAssets(-loadStep, !MenuScreen.careerMode);
            // On failure assets are freed and the countdown restarts at 5. errorFlag stays set, so
            // the free at penaltyY 0 is forced, and the load restarts at stage 0.
            if (errorFlag != 0) {
                prepareLoad(true);
                loadStep = 5;
                return;
            }
            if (-loadStep == 20) {
                collectGarbage();
                setScene(nextScreen);
            }
        }
    }

    private static final void updateLoading() {
        loadStep--;
        if (loadStep == 0) {
            prepareLoad(!MenuScreen.careerMode);
            MenuScreen.release(false);
            errorFlag = 0;
        }
        if (loadStep <= 0) {
            System.gc();
            if (scene == 3) {
                MenuScreen.setup(1, -loadStep, menuStartPage);
            } else {
                MenuScreen.setup(2, -loadStep, menuStartPage);
            }
            System.gc();
            if (errorFlag != 0) {
                MenuScreen.release(false);
                loadStep = 5;
                return;
            }
            // This scene needs 20 + MenuScreen.imageCount stages, one per frame.
            if (-loadStep == 20 + MenuScreen.imageCount) {
                if (scene == 3) {
                    SoundManager.playMusic(0, true);
                }
                setScene(nextScreen);
            }
        }
    }

    private static final void clearScreen(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(0xff0000);
    }

    private static final void handleMenuInput() {
        if ((keyState & 4) != 0) {
            return;
        }
        if ((keyState & 8) != 0) {
            return;
        }
        if ((keyState & 0x50) != 0) {
            setScene(2);
        }
    }

    private static final void loadAssets(int stage, boolean reset) {
        System.gc();
        try {
            // Stage map: 1 resets the match, 2 sets up menu images, 3..6 and 7..14 are loadStage
            // and loadMatchStage offsets, 16 only collects garbage; other stages do nothing.
            if (stage < 3) {
                switch (stage) {
                case 1:
                    if (hasSavedState) {
                        matchMinutes = 10;
                    }
                    if (reset) {
                        resetMatch();
                        replayWritePos = 0;
                    }
                    break;

                case 2:
                    MenuScreen.setup(3, 0, 0);
                    for (int i = 0; i < MenuScreen.imageCount; i++) {
                        MenuScreen.setup(3, 1 + i, 0);
                    }
                    MenuScreen.setup(3, 1 + MenuScreen.imageCount, 0);
                    MenuScreen.setup(3, 2 + MenuScreen.imageCount, 0);
                    return;

                default:
                    return;
                }
                return;
            }
            if (stage < 7) {
                loadStage(stage - 3);
                return;
            }
            if (stage < 15) {
                if (stage == 7) {
                    System.gc();
                }
                loadMatchStage(stage - 7, reset);
            } else if (stage == 16) {
                System.gc();
                System.gc();
            }
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Reached only when a stage throws; the caller treats errorFlag as a request to retry the
        // whole load.
        errorFlag = 1;
    }

    private static final void prepareLoad(boolean force) {
        MenuScreen.release(true);
        freeMatchAssets(force);
        releaseAssets();
        System.gc();
    }

    public static final void saveState(int[] saveState) {
        // saveState needs at least 10 entries; slot 9 also sets colorScheme.
        for (int i = 0; i < 10; i++) {
            savedState[i] = saveState[i];
        }
        colorScheme = savedState[9];
        hasSavedState = true;
    }

    private static final void restoreState() {
        hasSavedState = false;
        teamState[0][8] = savedState[0];
        teamState[1][8] = savedState[1];
        period = savedState[2];
        clockMinutes = savedState[3];
        clockSeconds = savedState[4];
        startTime = (int) System.currentTimeMillis() - clockMinutes * msPerGameMinute - clockSeconds * msPerGameSecond;
        activeSide = savedState[5];
        ballPos[0] = savedState[6];
        ballPos[1] = savedState[7];
        // Values 3 and above 4 restore the fields above but start no set piece.
        switch (savedState[8]) {
        case 0:
            startSetPiece(0x400);
            break;

        case 1:
            startSetPiece(0x2000);
            break;

        case 2:
            startSetPiece(256);
            break;

        case 3:
            return;

        case 4:
            ballPos[0] = 0x300000;
            ballPos[1] = 0x500000;
            resetPlayers();
            break;

        default:
            return;
        }
    }

    private static final void startSetPiece(int flags) {
        deadBallSpot[0] = ballPos[0];
        deadBallSpot[1] = ballPos[1];
        teamState[0][5] = activeSide;
        teamState[1][5] = activeSide;
        layoutGrid();
        eventFlags = flags;
        updateHomeSpots();
        resetSide(0, 5);
        resetSide(1, 5);
        enterPhase(flags, 0);
    }

    public static final void setTeamData(int team, int[] data) {
        try {
            int idx = 0;
            // data needs at least 10 entries. A shorter array throws part way, leaving the team
            // partly written and initSide not called.
            teamState[team][0] = data[idx++];
            teamState[team][1] = data[idx++];
            teamState[team][2] = data[idx++];
            teamState[team][6] = data[idx++];
            teamState[team][4] = data[idx++];
            for (int i = 0; i < 5; i++) {
                // kitColors has two rows, so team must be 0 or 1.
                kitColors[team][i] = data[idx++];
            }
            initSide(team, data[1], data[2], data[4]);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    public static final void setPlayerStats(int team, int player, int[] statsData) {
        // difficulty must be nonzero. Integer division: difficulty 1 gives 255 (about 100% after
        // >>8), difficulty 5 gives 211 (about 82%).
        int scale = 200 + 55 / difficulty;
        players[team][player][31] = statsData[0];
        players[team][player][32] = statsData[1];
        players[team][player][33] = statsData[2];
        players[team][player][35] = statsData[3];
        players[team][player][36] = statsData[4];
        players[team][player][42] = (statsData[5] * scale) >> 8;
        players[team][player][37] = statsData[6];
        players[team][player][38] = statsData[7];
        players[team][player][39] = statsData[8];
        players[team][player][40] = statsData[9];
        players[team][player][47] = statsData[10];
        players[team][player][46] = statsData[11];
        // Derived from the scaled slot 42, so it must come after it: 200 gives (255 - 200) >> 2 =
        // 13.
        players[team][player][41] = (255 - players[team][player][42]) >> 2;
        players[team][player][45] = players[team][player][35];
        players[team][player][34] = players[team][player][33];
    }

    private static final void drawHud(Graphics g) {
        int barValue = 0;
        if (passCharge != 0) {
            barValue = passCharge;
        }
        else if (shotCharge != 0) {
            barValue = shotCharge;
        }

        // Slot 9 becomes the bar, and passCharge takes precedence over shotCharge. The value is
        // scaled by barMaxWidth, so 50 gives 50 * 66 / 100 = 33 pixels of width.
        hudLayout[9][3] = 5;
        hudLayout[9][2] = barValue * barMaxWidth / 100;

        for (int slot = 0; slot < hudLayout.length; ++slot) {
            int x = hudLayout[slot][0];
            int y = hudLayout[slot][1];
            // hudData holds four bytes per tile type: width, height, source x, source y. A zero width
            // would keep the tiling loop from ending.
            int tile = hudLayout[slot][3] * 4;
            // Slots of tile type 0, 1 or 2 are never tiled here, whatever gameMode is.
            if ((gameMode != 2 && gameMode != 3 && gameMode != 4 && gameMode != 5 || hudLayout[slot][3] != 1 &&
                    hudLayout[slot][3] != 2) && hudLayout[slot][3] != 1 && hudLayout[slot][3] != 2 && hudLayout[slot][3] != 0) {
                // Repeat the tile across the slot width, then draw the clipped remainder.
                for (; x + hudData[tile + 0] <= hudLayout[slot][0] + hudLayout[slot][2]; x += hudData[tile + 0]) {
                    g.setClip(0, 0, 176, 208);
                    drawImageClipped(g, hudImage, hudData[tile + 2], hudData[tile + 3], hudData[tile + 0], hudData[tile + 1], 0, x, y, 0);
                }

                if (x < hudLayout[slot][0] + hudLayout[slot][2]) {
                    g.setClip(0, 0, 176, 208);
                    drawImageClipped(g, hudImage, hudData[tile + 2], hudData[tile + 3], hudLayout[slot][0] + hudLayout[slot][2] - x, hudData[tile + 1], 0, x, y, 0);
                }
            }
        }

        g.setClip(0, 0, 176, 208);
        if (gameMode != 2 && gameMode != 3 && gameMode != 4 && gameMode != 5) {
            byte[] homeLine = new byte[19];

            for (int index = 0; index < homeLine.length; ++index) {
                homeLine[index] = teamNames[0][index];
            }

            // Only two characters are shown, and a score under 10 gets a space for its tens digit. So 7
            // shows as " 7" and 12 as "12".
            if (teamState[0][8] < 10) {
                homeLine[3] = 32;
            }
            else {
                homeLine[3] = (new StringBuffer()).append("").append(teamState[0][8] / 10).toString().getBytes()[0];
            }

            homeLine[4] = (new StringBuffer()).append("").append(teamState[0][8] % 10).toString().getBytes()[0];
            g.setClip(0, 0, 176, 208);
            MenuScreen.drawTextBytes(g, 44, 1, 1, teamNames[0], 0, 19, 1, 255, 1);
            MenuScreen.drawTextBytes(g, 100, 1, 1, homeLine, 3, 2, 1, 255, 8);
            byte[] awayLine = new byte[19];

            for (int index = 0; index < awayLine.length; ++index) {
                awayLine[index] = teamNames[1][index];
            }

            if (teamState[1][8] < 10) {
                awayLine[3] = 32;
            }
            else {
                awayLine[3] = (new StringBuffer()).append("").append(teamState[1][8] / 10).toString().getBytes()[0];
            }

            awayLine[4] = (new StringBuffer()).append("").append(teamState[1][8] % 10).toString().getBytes()[0];
            g.setClip(0, 0, 176, 208);
            MenuScreen.drawTextBytes(g, 44, 1 + MenuScreen.font.getHeight(), 1, teamNames[1], 0, 19, 1, 255, 1);
            MenuScreen.drawTextBytes(g, 100, 1 + MenuScreen.font.getHeight(), 1, awayLine, 3, 2, 1, 255, 8);
            // In period 3 or 4 the clock runs on from 90, so clockMinutes 5 with clockSeconds 7 shows "95:07". From
            // 100 minutes the text is six characters, as in "105:07".
            int minutes = clockMinutes;
            if (period == 3 || period == 4) {
                minutes += 90;
            }

            byte[] clockBytes = (new StringBuffer()).append("").append(minutes > 9 ? (new StringBuffer()).append("").append(minutes).toString() : (new StringBuffer()).append("0").append(minutes).toString()).append(":").append(clockSeconds > 9 ? (new StringBuffer()).append("").append(clockSeconds).toString() : (new StringBuffer()).append("0").append(clockSeconds).toString()).toString().getBytes();
            int clockLength = 5;
            if (minutes >= 100) {
                clockLength = 6;
            }

            g.setClip(0, 0, 176, 208);
            MenuScreen.drawTextBytes(g, 173, 1, 1, clockBytes, 0, clockLength, 0, 255, 8);
        }

        byte entry;
        byte[] playerName;
        if (controlledPlayer != null && gameMode != 3) {
            entry = MenuScreen.tableData[teamState[0][1]][controlledPlayer[13]];
            playerName = playerTexts[0][lineups[0][controlledPlayer[13]] * 3 + 0];
        }
        else if (eventFlags != 8192 && eventFlags != 524288 || gameMode == 3) {
            if (gameMode == 3) {
                // This drawing pass also sets activeSide from the low bit of shootoutKick.
                activeSide = shootoutKick & 1;
                entry = MenuScreen.tableData[teamState[activeSide][1]][shootoutTakers[activeSide]];
                playerName = playerTexts[activeSide][lineups[activeSide][shootoutTakers[activeSide]] * 3 + 0];
            }
            else {
                playerName = null;
                entry = -1;
            }
        }
        else {
            entry = MenuScreen.tableData[teamState[0][1]][0];
            playerName = playerTexts[activeSide][lineups[activeSide][0] * 3 + 0];
        }

        if (playerName != null) {
            g.setClip(0, 0, 176, 208);
            MenuScreen.drawTextBytes(g, hudLayout[3][0] + 1, hudLayout[3][1] - 1, 1, playerName, 0, playerName.length, 0, 255, 4);
            // entry is -1 only together with a null name, so decodeText never receives -1.
            int textLength = MenuScreen.decodeText(MenuScreen.imageBuffer, 0, 16, entry);
            // The second line sits below slot 3 by the height of tile type 0, the type slot 3 uses.
            MenuScreen.drawTextBytes(g, hudLayout[3][0] + 1, hudLayout[3][1] + hudData[1] - 2 + 16, 1, MenuScreen.imageBuffer, 0, textLength, 0, 255, 36);
        }

        if (eventFlags == 134217728) {
            drawStrikePoint(g);
        }

        if (gameMode == 3) {
            drawKickMarkers(g);
        }

    }

    public static final void drawImageClipped(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        // This clips to the destination rectangle and shifts the whole image so its region at srcX,
        // srcY lands at x, y. The clip stays set, which is why callers reset it to the full 176x208
        // screen before drawing anything else.
        g.setClip(x, y, width, height);
        g.drawImage(image, x - srcX, y - srcY, 0);
    }

    private static final void drawTutorialPanel(Graphics g) {
        if (tutorialStep == 1) {
            MenuScreen.vars[200] = lesson;
            MenuScreen.changePage(3);
            MenuScreen.regs[200] = lesson + 1;
            MenuScreen.animTicks = 1;
            MenuScreen.paint(g);
            hintText = null;
        }
        else if (tutorialStep == 2 || tutorialStep == 3 && opcode == 7) {
            MenuScreen.animTicks = 1;
            MenuScreen.paint(g);
            int textLength = MenuScreen.decodeText(MenuScreen.imageBuffer, 0, 24, lesson);
            hintText = null;
            // imageBuffer is scratch space that later decodeText calls overwrite. The decoded text is
            // therefore copied into a buffer of exactly its length.
            hintText = new byte[textLength];
            System.arraycopy(MenuScreen.imageBuffer, 0, hintText, 0, textLength);
        }
        else if (tutorialStep == 4) {
            MenuScreen.vars[2] = 20;
            MenuScreen.vars[3] = 0;
            MenuScreen.changePage(2);
            MenuScreen.animTicks = 1;
            MenuScreen.paint(g);
            hintText = null;
        }
    }

    private static final void drawSoftKeyLabel(Graphics g) {
        g.setClip(119, 192, 59, 16);
        g.setColor(161, 154, 145);
        // The black fill is shifted one pixel left and down, so only the top row and the right-hand
        // columns keep the light colour inside the clip.
        g.fillRect(119, 192, 59, 16);
        g.setColor(0);
        g.fillRect(118, 193, 57, 16);
        int textLength = MenuScreen.decodeText(MenuScreen.imageBuffer, 0, 14, 0);
        g.setClip(0, 0, 176, 208);
        MenuScreen.drawTextBytes(g, 147, 193, 1, MenuScreen.imageBuffer, 0, textLength, 0, 255, 17);
    }

    private static final void updateStatsTable() {
        int side = 0;
        if (mirrored) {
            side = 1;
        }

        MenuScreen.textBuffers[0][0] = 2;
        int pos = 0;
        MenuScreen.textBuffers[0][++pos] = 3;
        MenuScreen.textBuffers[0][++pos] = 0;
        MenuScreen.textBuffers[0][++pos] = -28;
        MenuScreen.textBuffers[0][++pos] = -72;
        MenuScreen.textBuffers[0][++pos] = -69;
        ++pos;
        MenuScreen.textBuffers[0][pos] = 3;
        MenuScreen.textBuffers[0][++pos] = 0;
        MenuScreen.textBuffers[0][++pos] = -27;
        MenuScreen.textBuffers[0][++pos] = -82;
        MenuScreen.textBuffers[0][++pos] = -94;
        // This side's share of the combined index-9 counts: 30 against 10 gives 75 and 25. When this
        // side has none the split is 0 and 100, which also avoids dividing by zero when both counts
        // are zero.
        if (teamState[side][9] > 0) {
            MenuScreen.regs[100] = teamState[side][9] * 100 / (teamState[side][9] + teamState[1 - side][9]);
        }
        else {
            MenuScreen.regs[100] = 0;
        }

        MenuScreen.regs[101] = 100 - MenuScreen.regs[100];
        // Registers come in pairs, with the side chosen by mirrored first and the other side second.
        MenuScreen.regs[102] = teamState[side][8];
        MenuScreen.regs[103] = teamState[1 - side][8];
        MenuScreen.regs[104] = teamState[side][10];
        MenuScreen.regs[105] = teamState[1 - side][10];
        MenuScreen.regs[106] = teamState[side][11];
        MenuScreen.regs[107] = teamState[1 - side][11];
        MenuScreen.regs[108] = teamState[side][12];
        MenuScreen.regs[109] = teamState[1 - side][12];
    }

    private static final void drawRoundMessage(Graphics g) {
        int bounce = MenuScreen.font.getHeight();
        int messageIndex = -1;
        g.setClip(0, 0, 176, 208);
        if (eventFlags != 32) {
            int letterState;
            // Two of the four random values give state 0, one gives 5 and the last leaves it at 3. So
            // letters bounce half the time, spread a quarter and slide in a quarter. The pick is redrawn
            // every frame until eventFlags becomes 32, and the last pick then plays out.
            switch (letterState = MathUtil.random() & 3) {
                case 0:
                case 1:
                    letterState = 0;
                    break;
                case 2:
                    letterState = 5;
                    break;
                default:
                    break;
            }

            for (int letter = 0; letter < letterStates.length; ++letter) {
                letterStates[letter] = (byte) letterState;
            }
        }

        if (eventFlags == 32) {
            if (phaseTimer > 50) {
                return;
            }

            // Each letter keeps x, y, home x, home y in letterPositions and its animation state in letterStates.
            for (int letter = 0; letter < letterStates.length; ++letter) {
                if (letterStates[letter] == 0) {
                    letterPositions[letter * 4 + 0] = letterPositions[letter * 4 + 2];
                    letterPositions[letter * 4 + 1] = letterPositions[letter * 4 + 3];
                    if (letter == 0) {
                        letterStates[letter] = 1;
                    }
                }
                else if (letterStates[letter] == 1) {
                    letterPositions[letter * 4 + 1] -= 3;
                    // Once a letter is 6 pixels above home it starts the next one, so the bounce travels
                    // along the word as a wave. The modulo wraps the last letter back to the first.
                    if (letterPositions[letter * 4 + 1] < letterPositions[letter * 4 + 3] - 6 && letterStates[(letter + 1) % letterStates.length] == 0) {
                        letterStates[(letter + 1) % letterStates.length] = 1;
                    }

                    if (letterPositions[letter * 4 + 1] < letterPositions[letter * 4 + 3] - 15) {
                        letterStates[letter] = 2;
                    }
                }
                else if (letterStates[letter] == 2) {
                    letterPositions[letter * 4 + 1] += 3;
                    if (letterPositions[letter * 4 + 1] >= letterPositions[letter * 4 + 3]) {
                        letterStates[letter] = 1;
                    }
                }
                else if (letterStates[letter] == 3) {
                    letterPositions[letter * 4 + 0] = (short) (letterPositions[letter * 4 + 2] + 176);
                    letterPositions[letter * 4 + 1] = letterPositions[letter * 4 + 3];
                    if (letter == 0) {
                        letterStates[letter] = 4;
                    }
                }
                else if (letterStates[letter] == 4) {
                    // This halves the distance to home each frame: 176 becomes 88, 44, 22, 11, 5, 2, 1. The
                    // letter then snaps to home and sets the next letter sliding.
                    letterPositions[letter * 4 + 0] = (short) ((letterPositions[letter * 4 + 0] - letterPositions[letter * 4 + 2]) * 2 / 4 + letterPositions[letter * 4 + 2]);
                    if (letterPositions[letter * 4 + 0] <= letterPositions[letter * 4 + 2] + 1) {
                        letterPositions[letter * 4 + 0] = letterPositions[letter * 4 + 2];
                        letterStates[(letter + 1) % letterStates.length] = 4;
                    }
                }
                else if (letterStates[letter] == 5) {
                    letterPositions[letter * 4 + 0] = letterPositions[letter * 4 + 2];
                    letterPositions[letter * 4 + 1] = letterPositions[letter * 4 + 3];
                    letterStates[letter] = 6;
                }
                else if (letterStates[letter] == 6) {
                    if (letter <= letterStates.length / 2) {
                        // Letters left of the middle move left, those right of it move right, and the middle
                        // letter stays put. With 8 letters, letter 0 moves 12 pixels a frame.
                        letterPositions[letter * 4 + 0] -= (letterStates.length / 2 - letter) * 3;
                    }
                    else {
                        letterPositions[letter * 4 + 0] -= (letterStates.length / 2 - letter) * 3;
                    }

                    // Letter 0 moves furthest, so it alone decides when the whole word turns back. State 5
                    // later puts every letter exactly at home again.
                    if (letter == 0 && letterPositions[letter * 4 + 0] <= 0) {
                        for (int other = 0; other < letterStates.length; ++other) {
                            letterStates[other] = 7;
                        }
                    }
                }
                else if (letterStates[letter] == 7) {
                    if (letter <= letterStates.length / 2) {
                        letterPositions[letter * 4 + 0] += (letterStates.length / 2 - letter) * 3;
                    }
                    else {
                        letterPositions[letter * 4 + 0] += (letterStates.length / 2 - letter) * 3;
                    }

                    if (letter == 0 && letterPositions[letter * 4 + 0] >= letterPositions[letter * 4 + 2]) {
                        for (int other = 0; other < letterStates.length; ++other) {
                            letterStates[other] = 5;
                        }
                    }
                }

                // goalData holds six bytes per glyph: width and height, then source x and y read
                // unsigned. The +20 moves both clip and image down together.
                g.setClip(letterPositions[letter * 4 + 0], letterPositions[letter * 4 + 1] + 20, goalData[letterIndices[letter] * 6 + 0], goalData[letterIndices[letter] * 6 + 1]);
                g.drawImage(goalImage, letterPositions[letter * 4 + 0] - (goalData[letterIndices[letter] * 6 + 2] & 255), letterPositions[letter * 4 + 1] - (goalData[letterIndices[letter] * 6 + 3] & 255) + 20, 0);
            }

            // From phaseTimer 41 to 50 only the letters are drawn; above 50 nothing is.
            if (phaseTimer > 40) {
                return;
            }

            // ballPos[18] packs slot * 2 + side, so 7 is slot 3 of side 1. Slot 0 falls back to
            // lastCardIndex, which uses the same packing.
            int cardSlot = ballPos[18] >> 1;
            int side = ballPos[18] & 1;
            byte frame;
            if (cardSlot != 0) {
                frame = lineups[ballPos[18] & 1][ballPos[18] >> 1];
            }
            else {
                side = lastCardIndex & 1;
                frame = lineups[lastCardIndex & 1][lastCardIndex >> 1];
            }

            byte[] name = playerTexts[side][frame * 3 + 0];
            int nameLength;

            // The name ends at its first zero byte or at the end of the array.
            for (nameLength = 0; nameLength < name.length && name[nameLength] != 0; ++nameLength) {
                ;
            }

            // Outlined text: four offset passes in the outline color, then the text itself.
            g.setClip(0, 0, 176, 208);
            MenuScreen.drawTextBytes(g, 89, 104 + (bounce << 1) + 1, 0, name, 0, nameLength, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 89, 104 + (bounce << 1) - 1, 0, name, 0, nameLength, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 87, 104 + (bounce << 1) + 1, 0, name, 0, nameLength, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 87, 104 + (bounce << 1) - 1, 0, name, 0, nameLength, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 88, 104 + (bounce << 1), 0, name, 0, nameLength, 1, 255, 1);
        }
        else if (eventFlags == 8388608) {
            messageIndex = 15;
        }
        else if (eventFlags == 16384) {
            switch (deferredEvent) {
                case 256:
                    messageIndex = 0;
                    break;
                case 1024:
                    messageIndex = 1;
                    break;
                case 8192:
                    messageIndex = 2;
                    break;
                case 131072:
                    messageIndex = 3;
                    break;
                default:
                    break;
            }

            if (gameMode == 3 || gameMode == 4) {
                messageIndex = -1;
            }
        }
        else if (eventFlags == 16777216) {
            messageIndex = 17;
        }
        else if (eventFlags == 16) {
            switch (period) {
                case 1:
                    if (clockMinutes < 1) {
                        messageIndex = 4;
                    }
                    break;
                case 2:
                    if (clockMinutes < 46) {
                        messageIndex = 5;
                    }
                    break;
                case 3:
                case 4:
                    // The 16-minute limit applies only in period 4.
                    if (clockMinutes < 1 || clockMinutes < 16 && period == 4) {
                        messageIndex = 6;
                    }
                    break;
                default:
                    break;
            }
        }
        else if (eventFlags == 2) {
            if (lastCardIndex >= 0) {
                int side = 0;
                if (teamState[0][0] != 1) {
                    side = 1;
                }

                byte[] name = playerTexts[side][lineups[0][lastCardIndex] * 3 + 0];
                int nameLength;

                for (nameLength = 0; nameLength < name.length && name[nameLength] != 0; ++nameLength) {
                    ;
                }

                g.setClip(0, 0, 176, 208);
                MenuScreen.drawTextBytes(g, 89, 104 - bounce + 1, 0, name, 0, nameLength, 3, 255, 1);
                MenuScreen.drawTextBytes(g, 89, 104 - bounce - 1, 0, name, 0, nameLength, 3, 255, 1);
                MenuScreen.drawTextBytes(g, 87, 104 - bounce + 1, 0, name, 0, nameLength, 3, 255, 1);
                MenuScreen.drawTextBytes(g, 87, 104 - bounce - 1, 0, name, 0, nameLength, 3, 255, 1);
                MenuScreen.drawTextBytes(g, 88, 104 - bounce, 0, name, 0, nameLength, 1, 255, 1);
            }
        }
        else if (eventFlags == 1 && gameMode == 1) {
            int first = 0;
            if (mirrored) {
                first = 1;
            }

            int firstLength;
            // This scan has no length bound, so each teamNames row must contain a zero byte.
            for (firstLength = 0; teamNames[first][firstLength] != 0; ++firstLength) {
                ;
            }

            byte[] firstName = new byte[firstLength];

            for (int index = 0; index < firstLength; ++index) {
                firstName[index] = teamNames[first][index];
            }

            g.setClip(0, 0, 176, 208);
            MenuScreen.drawTextBytes(g, 89 + offsetLeft, 104 - bounce + 1, 0, firstName, 0, firstName.length, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 89 + offsetLeft, 104 - bounce - 1, 0, firstName, 0, firstName.length, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 87 + offsetLeft, 104 - bounce + 1, 0, firstName, 0, firstName.length, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 87 + offsetLeft, 104 - bounce - 1, 0, firstName, 0, firstName.length, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 88 + offsetLeft, 104 - bounce, 0, firstName, 0, firstName.length, 1, 255, 1);

            int secondLength;
            for (secondLength = 0; teamNames[1 - first][secondLength] != 0; ++secondLength) {
                ;
            }

            byte[] secondName = new byte[secondLength];

            for (int index = 0; index < secondLength; ++index) {
                secondName[index] = teamNames[1 - first][index];
            }

            g.setClip(0, 0, 176, 208);
            MenuScreen.drawTextBytes(g, 89 + offsetRight, 104 + bounce + 1, 0, secondName, 0, secondName.length, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 89 + offsetRight, 104 + bounce - 1, 0, secondName, 0, secondName.length, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 87 + offsetRight, 104 + bounce + 1, 0, secondName, 0, secondName.length, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 87 + offsetRight, 104 + bounce - 1, 0, secondName, 0, secondName.length, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 88 + offsetRight, 104 + bounce, 0, secondName, 0, secondName.length, 1, 255, 1);
            messageIndex = 7;
            // Slide the two names in towards the centre.
            if (offsetLeft < -1) {
                offsetLeft = offsetLeft * 3 / 4;
            }
            else if (offsetRight > 1) {
                offsetRight = offsetRight * 3 / 4;
            }
        }
        else if (eventFlags == 1048576) {
            if (gameMode == 3) {
                // In gameMode 3 a tie gives message 11, the same as when teamState[0][8] is lower.
                if (teamState[0][8] > teamState[1][8]) {
                    messageIndex = 9;
                }
                else {
                    messageIndex = 11;
                }
            }
            else if (period == 1) {
                messageIndex = 8;
            }
            else {
                switch (period) {
                    case 2:
                        if (teamState[0][8] > teamState[1][8]) {
                            messageIndex = 9;
                        }
                        else if (teamState[0][8] == teamState[1][8]) {
                            if (tieBreak == 0 || matchKind == 1) {
                                messageIndex = 10;
                            }
                            else if (tieBreak != 1 && tieBreak != 3) {
                                messageIndex = 14;
                            }
                            else {
                                messageIndex = 6;
                            }
                        }
                        else {
                            messageIndex = 11;
                        }
                        break;
                    case 3:
                        messageIndex = 18;
                        break;
                    case 4:
                        if (teamState[0][8] > teamState[1][8]) {
                            messageIndex = 9;
                        }
                        else if (teamState[0][8] < teamState[1][8]) {
                            messageIndex = 11;
                        }
                        else if (tieBreak == 3) {
                            messageIndex = 14;
                        }
                        else {
                            messageIndex = 10;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        else if (eventFlags == 4 && foulSeverity == 3) {
            int boxColor = 16776960;
            messageIndex = 12;
            g.setColor(0);
            g.fillRoundRect(58, 31, 61, 73, 5, 5);
            // A black frame one pixel larger on each side is drawn under a yellow fill. The fill turns
            // red, with message 13, when fouler[51] is 2.
            if (fouler[51] == 2) {
                boxColor = 16711680;
                messageIndex = 13;
            }

            g.setColor(boxColor);
            g.fillRoundRect(59, 32, 59, 71, 5, 5);
        }

        // messageIndex stays -1 when no branch chose a message, and then nothing is drawn.
        if (messageIndex >= 0) {
            byte[] message;
            MenuScreen.decodeText(message = MenuScreen.imageBuffer, 0, 13, messageIndex);
            int messageLength;

            for (messageLength = 0; messageLength < message.length && message[messageLength] != 0; ++messageLength) {
                ;
            }

            g.setClip(0, 0, 176, 208);
            MenuScreen.drawTextBytes(g, 89, 105, 0, message, 0, messageLength, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 89, 103, 0, message, 0, messageLength, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 87, 105, 0, message, 0, messageLength, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 87, 103, 0, message, 0, messageLength, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 88, 104, 0, message, 0, messageLength, 1, 255, 1);
        }
    }

    private static final void drawStrikePoint(Graphics g) {

        // strikeX and strikeY are scaled to 90 percent of the badge, plus a 10 percent margin.
        // With width 40 and strikeX 50 the marker centre lands at 18 + 4 = 22.
        int scaledX = freeKickData[0] * strikeX * 9 / 1000;
        int scaledY = freeKickData[1] * strikeY * 9 / 1000;
        int markerX = scaledX + freeKickData[0] / 10;
        int markerY = scaledY + freeKickData[1] / 10;
        g.setClip(0, 0, 176, 208);
        g.setClip(88, 104, freeKickData[0], freeKickData[1]);
        g.drawImage(freeKickImage, 88 - freeKickData[2], 104 - freeKickData[3], 0);
        g.setClip(88 + markerX - freeKickData[6] / 2, 104 + markerY - freeKickData[7] / 2, freeKickData[6], freeKickData[7]);
        g.drawImage(freeKickImage, 88 + markerX - freeKickData[6] / 2 - freeKickData[8], 104 + markerY - freeKickData[7] / 2 - freeKickData[9], 0);
    }

    private static final void drawKickMarkers(Graphics s) {
        int i, j, c, k2, state;
        k2 = 2;
        for (i = 0; i < 5; i++) {
            if (shootoutKick < 10) {
                c = i;
            } else {
                c = ((shootoutKick >> 1) - 4 & 7) + i & 7;
            }
            for (j = 0; j < 2; j++) {
                if (i * 2 + j < shootoutKick && (shootoutKick < 10 || i != 4 || (shootoutKick & 1) != 0 && j != 1)) {
                    if (shootoutScored[j][c]) {
                        state = 2;
                    } else {
                        state = 1;
                    }
                } else {
                    state = 0;
                }
                s.setClip(k2 + j * penaltiesData[0] * 5, penaltyY, penaltiesData[0], penaltiesData[1]);
                s.drawImage(penaltiesImage, k2 + j * penaltiesData[0] * 5 - penaltiesData[state * 4 + 2], penaltyY - penaltiesData[state * 4 + 3], 0);
            }
            k2 += penaltiesData[0] - 1;
        }
    }

    private static final void loadStage(int aID) {
        try {
            switch (aID) {
            case 0:
                hudData = MathUtil.loadResource("/hud.bin", 44);
                byte[] p_128 = MathUtil.loadResource("/hud.png", 191);
                hudImage = Image.createImage(p_128, 0, 191);
                p_128 = MathUtil.loadResource("/goal.png", 1506);
                goalImage = Image.createImage(p_128, 0, 1506);
                goalData = MathUtil.loadResource("/goal.bin", 66);
                penaltiesData = MathUtil.loadResource("/penalties.bin", 12);
                p_128 = MathUtil.loadResource("/penalties.png", 177);
                penaltiesImage = Image.createImage(p_128, 0, 177);
                MenuScreen.decodeText(MenuScreen.imageBuffer, 0, 13, 16);
                letterIndices = new byte[5];
                final char[] text = "GOAL!".toCharArray();
                // glyphMap holds (character, glyph index) pairs
                for (int i = 0; i < 5; i++) {
                    int j = 0;
                    while (j < glyphMap.length) {
                        if (glyphMap[j] == text[i]) {
                            break;
                        }
                        j += 2;
                    }
                    if (j < glyphMap.length) {
                        letterIndices[i] = (byte) glyphMap[j + 1];
                    }
                }
                letterPositions = new short[20];
                letterStates = new byte[5];
                short n_0 = 88;
                for (int c = 0; c < letterStates.length; c++) {
                    n_0 -= goalData[letterIndices[c] * 6] / 2;
                }
                for (int c = 0; c < letterStates.length; c++) {
                    letterPositions[1 + c * 4] = (short) (104 - (goalData[1] << 1));
                    letterPositions[3 + c * 4] = (short) (104 - (goalData[1] << 1));
                    letterPositions[0 + c * 4] = n_0;
                    letterPositions[2 + c * 4] = n_0;
                    n_0 += goalData[0 + letterIndices[c] * 6];
                    letterStates[c] = 0;
                }
                letterStates[0] = 1;
                offsetLeft = -176;
                offsetRight = -offsetLeft;
                break;

            }
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorFlag = 1;
            return;
        }
    }

    private static final void releaseAssets() {
        hudData = null;
        hudImage = null;
        goalImage = null;
        goalData = null;
        penaltiesImage = null;
        penaltiesData = null;
        letterPositions = null;
        letterStates = null;
    }

    private static final void drawScene(final Graphics s) {
        // record the frame into the event log
        if (recording && scene != 7) {
            replayLog[0 + replayWritePos] = (short) 0x8000;
            replayLog[1 + replayWritePos] = (short) cameraX;
            replayLog[2 + replayWritePos] = (short) cameraY;
            replayLog[3 + replayWritePos] = (short) (clockMinutes << 8 | clockSeconds & 0xFF);
            replayWritePos = (replayWritePos + 4) % 1800;
        }
        drawPitch(s);
        int[] p = new int[2];
        s.setClip(0, 0, 176, 208);
        if ((eventFlags == 2048 || eventFlags == 65536 || eventFlags == 33554432) && teamState[activeSide][0] == 1) {
            p = toScreenPoint(aimCursor[0], aimCursor[1], aimCursor[2]);
            p[0] -= cameraX;
            p[1] -= cameraY;
            if (aimCursor[2] > 0) {
                s.setClip(p[0] - freeKickData[18] / 2, p[1] - freeKickData[19] / 2, freeKickData[18], freeKickData[19]);
                s.drawImage(freeKickImage, p[0] - freeKickData[18] / 2 - freeKickData[20], p[1] - freeKickData[19] / 2 - freeKickData[21], 20);
            } else {
                s.setClip(p[0] - freeKickData[12] / 2, p[1] - freeKickData[13] / 2, freeKickData[12], freeKickData[13]);
                s.drawImage(freeKickImage, p[0] - freeKickData[12] / 2 - freeKickData[14], p[1] - freeKickData[13] / 2 - freeKickData[15], 20);
            }
        }
        for (int i = 0; i < depthSlots.length; i++) {
            byte b1;
            if ((b1 = depthSlots[i]) >= 0) {
                p = screenPoints[drawList[b1][3]];
                if (drawList[b1][0] == 100) {
                    final int[] player = players[drawList[b1][1]][drawList[b1][2]];
                    s.setClip(0, 0, 176, 208);
                    final int n_5 = computeFrame(player);
                    final int n_6 = player[23] != 28 && player[23] != 0 ? 1 : n_5 - animTable[28][0];
                    final int p_82 = p[1] + ((player[2] >> 8 >> 4) * (axisVectors[2][1] >> 4) >> 16);
                    s.setClip(p[0] - shadowData[n_6 * 6] / 2, p_82 - shadowData[1 + n_6 * 6] / 2, shadowData[n_6 * 6], shadowData[1 + n_6 * 6]);
                    s.drawImage(shadowImage, p[0] - shadowData[2 + n_6 * 6] - shadowData[n_6 * 6] / 2, p_82 - shadowData[3 + n_6 * 6] - shadowData[1 + n_6 * 6] / 2, 20);
                    if (recording && scene != 7 && drawList[b1][2] == 0) {
                        replayLog[0 + replayWritePos] = (short) (0x6F00 | n_6 & 0xFF);
                        replayLog[1 + replayWritePos] = (short) p[0];
                        replayLog[2 + replayWritePos] = (short) p_82;
                        replayLog[3 + replayWritePos] = (short) n_5;
                        replayWritePos = (replayWritePos + 4) % 1800;
                    }
                    int n_7 = 0 | (drawList[b1][1] & 1) << 4 | (player[47] & 1) << 2 | (player[47] >> 1 & 3);
                    if (colorScheme == 4 || colorScheme == 3 || colorScheme == 0) {
                        n_7 |= 8;
                    }
                    drawPlayer(s, p[0], p[1], n_5, n_7);
                    if (recording && scene != 7) {
                        if (drawList[b1][2] == 0) {
                            replayLog[0 + replayWritePos] = (short) (0x6E00 | n_7 & 0xFF);
                        } else {
                            replayLog[0 + replayWritePos] = (short) (0x6400 | n_7 & 0xFF);
                        }
                        replayLog[1 + replayWritePos] = (short) p[0];
                        replayLog[2 + replayWritePos] = (short) p[1];
                        replayLog[3 + replayWritePos] = (short) n_5;
                        replayWritePos = (replayWritePos + 4) % 1800;
                    }
                } else if (drawList[b1][0] == 101) {
                    s.setClip(0, 0, 176, 208);
                    if (recording && scene != 7) {
                        replayLog[0 + replayWritePos] = (short) (drawList[b1][0] << 8 | 0);
                        replayLog[1 + replayWritePos] = (short) p[0];
                        replayLog[2 + replayWritePos] = (short) p[1];
                        replayLog[3 + replayWritePos] = (short) (lineups[ballPos[18] & 1][ballPos[18] >> 1] << 1 | ballPos[18] & 1);
                        replayWritePos = (replayWritePos + 4) % 1800;
                    }
                    s.setClip(p[0] - 2 - shadowData[384] / 2, p[1] + 1, shadowData[384], shadowData[385]);
                    s.drawImage(shadowImage, p[0] - 2 - shadowData[386] - shadowData[384] / 2, p[1] + 1 - shadowData[387], 0);
                    p = toScreenPoint(ballPos[0], ballPos[1], ballPos[2]);
                    p[0] -= cameraX;
                    p[1] -= cameraY;
                    p[0] -= 2;
                    p[1] -= 2;
                    s.setClip(p[0], p[1], 5, 5);
                    final int n_9 = (ballPos[17] >> 2 & 3) + 4 * shotIndex;
                    if (recording && scene != 7) {
                        replayLog[0 + replayWritePos] = (short) (drawList[b1][0] << 8 | 0);
                        replayLog[1 + replayWritePos] = (short) p[0];
                        replayLog[2 + replayWritePos] = (short) p[1];
                        replayLog[3 + replayWritePos] = (short) n_9;
                        replayWritePos = (replayWritePos + 4) % 1800;
                    }
                    p[0] -= n_9 * 5 > 80 ? 5 : 0;
                    p[1] -= n_9 * 5 > 80 ? n_9 * 5 - 80 : n_9 * 5;
                    s.drawImage(ballSprite, p[0], p[1], 20);
                } else if (drawList[b1][0] != 103 && drawList[b1][0] != 104 && drawList[b1][0] != 105) {
                    if (drawList[b1][0] >= 106 && drawList[b1][0] <= 109) {
                        drawGoalPost(s, drawList[b1][0] - 106);
                        if (recording && scene != 7) {
                            replayLog[0 + replayWritePos] = (short) (drawList[b1][0] << 8 | 0);
                            replayLog[1 + replayWritePos] = 0;
                            replayLog[2 + replayWritePos] = 0;
                            replayLog[3 + replayWritePos] = 0;
                            replayWritePos = (replayWritePos + 4) % 1800;
                        }
                    }
                } else {
                    pointerPositions[(drawList[b1][0] - 103) * 2 + 0] = (short) p[0];
                    pointerPositions[(drawList[b1][0] - 103) * 2 + 1] = (short) p[1];
                }
            }
        }

        if ((eventFlags == 2048 || eventFlags == 65536 || eventFlags == 33554432) && teamState[activeSide][0] == 1 && aimCursor[2] > 0 && aimCursor[1] > 5242880) {
            p = toScreenPoint(aimCursor[0], aimCursor[1], aimCursor[2]);
            p[0] -= cameraX;
            p[1] -= cameraY;
            s.setClip(p[0] - freeKickData[18] / 2, p[1] - freeKickData[19] / 2, freeKickData[18], freeKickData[19]);
            s.drawImage(freeKickImage, p[0] - freeKickData[18] / 2 - freeKickData[20], p[1] - freeKickData[19] / 2 - freeKickData[21], 20);
        }
        s.setClip(0, 0, 176, 208);
        drawCorners(s);
        drawHud(s);
        for (int k = 0; k < 3; k++) {
            p[0] = pointerPositions[k * 2 + 0];
            p[1] = pointerPositions[k * 2 + 1];
            if (p[0] == -999 && p[1] == -999) {
                continue;
            }
            drawPointer(s, k, p);
        }

        if (scene != 7) {
            drawRoundMessage(s);
        }

        if (scene != 7 && gameMode == 5) {
            drawTutorialPanel(s);
        }
        if (scene != 7 && scene != 13 && scene != 14) {
            drawSoftKeyLabel(s);
        }
    }

    private static final void drawPlayer(final Graphics s, int n_6, int n_7, final int n_8, final int n_9) {
        final int n_10 = 4 + n_8 * 3;
        n_6 -= 16;
        n_7 -= 40;
        int n_11 = 0;
        int n_12;
        for (n_12 = (playerFrames[0][n_10 + 1 + 1] & 0xFF) << 8 | playerFrames[0][n_10 + 1 + 0] & 0xFF; n_11 < playerFrames[0][n_10 + 0]; n_11++) {
            final int n_13 = n_9 >> 4;
            final int n_14 = n_6 + (playerFrames[0][n_12 + 5] & 0xFF);
            final int n_15 = n_7 + (playerFrames[0][n_12 + 6] & 0xFF);
            final int n_16 = playerFrames[0][n_12 + 3] & 0xFF;
            final int n_17 = playerFrames[0][n_12 + 4] & 0xFF;
            s.setClip(0, 0, 176, 208);
            final int n_18 = playerFrames[0][n_12 + 1] & 0xFF;
            final int n_19 = playerFrames[0][n_12 + 2] & 0xFF;
            drawImageClipped(s, playerImages[n_13][0][playerFrames[0][n_12 + 0]], n_18, n_19, n_16, n_17, 0, n_14, n_15, 0);
            n_12 += 7;
        }
    }

    // rewrite palette entries in the image data, then its chunk CRC
    public static final Image createTintedImage(final byte[] anArray1669, final int l_18, final int[] anArray1671) {
        int n_2 = 3;
        final int n_6 = (anArray1669[34] & 0xFF) << 16 | (anArray1669[33] & 0xFF) << 24 | (anArray1669[35] & 0xFF) << 8 | (anArray1669[36] & 0xFF) << 0;
        for (int i = 0; i < 10; i++) {
            int n_8;
            if (i == 6) {
                n_8 = 6;
            } else if (i == 8) {
                n_8 = 2;
            } else if (i == 7) {
                n_8 = 1;
            } else {
                n_8 = 3;
            }
            for (int j = 0; j < n_8; j++) {
                if (i != 7 && i != 8) {
                    for (int k = 0; k < 3; k++) {
                        int n_9 = anArray1671[i] >> (2 - k) * 8 & 0xFF;
                        if (n_8 == 6) {
                            if (n_9 > 80) {
                                n_9 -= 25 * j;
                            } else {
                                n_9 -= 15 * j;
                            }
                        } else {
                            n_9 -= (50 - 10 * j) * j;
                        }
                        if (n_9 < 0) {
                            n_9 = 0;
                        }
                        if (n_2 < n_6) {
                            anArray1669[41 + n_2 + k] = (byte) (n_9 & 0xFF);
                        }
                    }
                    n_2 += 3;
                } else {
                    n_2 += 3;
                }
            }
        }
        final int n_10 = crc32(anArray1669, 41, 41 + n_6);
        anArray1669[41 + n_6 + 0] = (byte) (n_10 >> 24 & 0xFF);
        anArray1669[41 + n_6 + 1] = (byte) (n_10 >> 16 & 0xFF);
        anArray1669[41 + n_6 + 2] = (byte) (n_10 >> 8 & 0xFF);
        anArray1669[41 + n_6 + 3] = (byte) (n_10 >> 0 & 0xFF);
        try {
            return Image.createImage(anArray1669, 0, l_18);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static final int crc32(final byte[] anArray1675, int n_33, final int n_34) {
        n_33 -= 4;
        final int n_36 = n_34 - n_33;
        int n_37 = -1;
        for (int i = 0; i < n_36; i++) {
            int n_38 = (n_37 ^ anArray1675[i + n_33]) & 0xFF;
            for (int j = 0; j < 8; j++) {
                if ((n_38 & 0x1) != 0) {
                    n_38 = 0xEDB88320 ^ n_38 >>> 1;
                } else {
                    n_38 >>>= 1;
                }
            }
            n_37 = n_38 ^ n_37 >>> 8;
        }
        return ~n_37;
    }

    public static final Image createShadedImage(final byte[] anArray1679, final int l_18, final int n_40) {
        int n_43 = 3;
        final int n_45 = (anArray1679[34] & 0xFF) << 16 | (anArray1679[33] & 0xFF) << 24 | (anArray1679[35] & 0xFF) << 8 | (anArray1679[36] & 0xFF) << 0;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                int n_47 = (n_40 >> (2 - j) * 8 & 0xFF) - (50 - 10 * i) * i;
                if (n_47 < 0) {
                    n_47 = 0;
                }
                anArray1679[41 + n_43 * 3 + j] = (byte) (n_47 & 0xFF);
            }
            n_43++;
        }
        final int n_48 = crc32(anArray1679, 41, 41 + n_45);
        anArray1679[41 + n_45 + 0] = (byte) (n_48 >> 24 & 0xFF);
        anArray1679[41 + n_45 + 1] = (byte) (n_48 >> 16 & 0xFF);
        anArray1679[41 + n_45 + 2] = (byte) (n_48 >> 8 & 0xFF);
        anArray1679[41 + n_45 + 3] = (byte) (n_48 >> 0 & 0xFF);
        try {
            return Image.createImage(anArray1679, 0, l_18);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    // Loads one group of match assets; a failure sets loadError.
    private static final void loadMatchStage(int group, boolean withRecordBuffer) {
        int[] highlightColors = {15657386, 7820353};
        int[] outlineColors = {15654246, 7820353, 2236962, 13378099};
        int[] tint = new int[10];
        try {
            switch (group) {
                case 1:
                    {
                        int[] fileSizes = {4823, 5144, 5267, 3495};
                        playerImages = new Image[4][4][6];
                        // Each source page is tinted twice, once per team, into
                        // playerImages[team][0][page]. Only those eight of the allocated slots are
                        // filled here.
                        for (int page = 0; page < 4; page++) {
                            byte[] pageData = MathUtil.loadResource(new StringBuffer().append("/fifa_pg00_").append(page).append(".png")
                                    .toString(), fileSizes[page]);
                            for (int team = 0; team < 2; team++) {
                                for (int c = 0; c < kitColors[0].length; c++) {
                                    tint[c] = kitColors[team][c];
                                }
                                // Schemes 0, 3 and 4 reuse the team's fourth colour for tint[5].
                                // Every other scheme takes the fixed highlight colour. tint[7] and
                                // tint[8] stay zero.
                                if (colorScheme != 4 && colorScheme != 3 && colorScheme != 0) {
                                    tint[5] = highlightColors[0];
                                } else {
                                    tint[5] = kitColors[team][3];
                                }
                                tint[6] = highlightColors[0];
                                tint[9] = outlineColors[1];
                                playerImages[team][0][page] = createTintedImage(pageData, fileSizes[page], tint);
                            }
                            // Collecting after each page lets the previous page's bytes be freed
                            // before the next page is loaded.
                            System.gc();
                        }
                        break;
                    }
                case 3:
                    playerFrames = new byte[4][];
                    playerFrames[0] = MathUtil.loadResource("/fifa_pg00_mb.mbn", 13629);
                    break;
                case 4:
                    {
                        // recordBuffer is only allocated when asked for. releaseAssets must get
                        // the same flag so the buffer is dropped only when it was created.
                        if (withRecordBuffer) {
                            replayLog = new short[1800];
                        }
                        shadowData = MathUtil.loadResource("/shadows.bin", 390);
                        byte[] shadowPalette = MathUtil.loadResource("/shadowspal.bin", 73);
                        byte[] shadowPng = MathUtil.loadResource("/shadows.png", 756);
                        shadowImage = MathUtil.applyPalette(shadowPng, shadowPalette, 756, colorScheme);
                        pointerData = MathUtil.loadResource("/pointers.bin", 72);
                        byte[] pointerPng = MathUtil.loadResource("/pointers.png", 405);
                        pointerImage = Image.createImage(pointerPng, 0, 405);
                        pointerPositions = new short[6];
                        byte[] ballPalette = MathUtil.loadResource("/ballpal.bin", 52);
                        byte[] ballPng = MathUtil.loadResource("/ball.png", 348);
                        ballSprite = null;
                        // Scheme 3 uses ball palette 1 and every other scheme uses palette 0. The
                        // nets and shadows use colorScheme directly.
                        if (colorScheme == 3) {
                            ballSprite = MathUtil.applyPalette(ballPng, ballPalette, 348, 1);
                        } else {
                            ballSprite = MathUtil.applyPalette(ballPng, ballPalette, 348, 0);
                        }
                        System.gc();
                        break;
                    }
                case 5:
                    {
                        byte[] freekickPng = MathUtil.loadResource("/freekick.png", 721);
                        freeKickData = MathUtil.loadResource("/freekick.bin", 24);
                        freeKickImage = Image.createImage(freekickPng, 0, 721);
                        byte[] cornerFlagPng = MathUtil.loadResource("/cornerflag.png", 209);
                        cornerFlagImage = createShadedImage(cornerFlagPng, 209, kitColors[0][1]);
                        cornerFlagData = MathUtil.loadResource("/cornerflag.bin", 16);
                        netsData = MathUtil.loadResource("/nets.bin", 56);
                        byte[] netsPalette = MathUtil.loadResource("/netspal.bin", 148);
                        byte[] netsPng = MathUtil.loadResource("/nets.png", 1134);
                        netsImage = null;
                        netsImage = MathUtil.applyPalette(netsPng, netsPalette, 1134, colorScheme);
                        System.gc();
                        break;
                    }
                case 6:
                    {
                        byte[] iconPng = MathUtil.loadResource("/replay_icons.png", 203);
                        replayIconImage = Image.createImage(iconPng, 0, 203);
                        replayIconData = MathUtil.loadResource("/replay_icons.bin", 8);
                        byte[] replayPalette = MathUtil.loadResource("/replaypal.bin", 144);
                        byte[] replayPng = MathUtil.loadResource("/replay.png", 255);
                        replayImages = new Image[4];
                        // Only palette variants 0 and 1 are built, so replayImages[2] and [3] stay
                        // null.
                        for (int p = 0; p < 2; p++) {
                            replayImages[p] = MathUtil.applyPalette(replayPng, replayPalette, 255, p);
                        }
                        replayData = MathUtil.loadResource("/replay.bin", 16);
                        System.gc();
                        break;
                    }
                case 7:
                    {
                        // 16.16 fixed-point axes of the pitch projection
                        axisVectors = null;
                        axisVectors = new int[3][2];
                        // The pitch is 96 units wide (x) and 160 units long (y), in 16.16 fixed
                        // point. The width axis is (814-48, 510-319) = (766, 191) pixels over 96
                        // units. The length axis is (1149, -287) pixels over 160 units.
                        int widthDx = pitchWidthPoint[0] - pitchOrigin[0];
                        int widthDy = pitchWidthPoint[1] - pitchOrigin[1];
                        axisVectors[0][0] = (widthDx << 16) / 96;
                        axisVectors[0][1] = (widthDy << 16) / 96;
                        int lengthDx = pitchLengthPoint[0] - pitchOrigin[0];
                        int lengthDy = pitchLengthPoint[1] - pitchOrigin[1];
                        axisVectors[1][0] = (lengthDx << 16) / 160;
                        axisVectors[1][1] = (lengthDy << 16) / 160;
                        axisVectors[2][0] = 0;
                        axisVectors[2][1] = 304087;
                        screenPoints = null;
                        screenPoints = new int[27 + goalPosts.length][2];
                        // The camera starts at the pitch centre, (48<<16, 80<<16).
                        focusX = 3145728;
                        focusY = 5242880;
                        int[] point = toScreenPoint(focusX, focusY, 0);
                        // Subtracting (88, 104) puts the focus point at the centre of a 176×208
                        // view.
                        scrollX = point[0] - 88;
                        scrollY = point[1] - 104;
                        depthSlots = null;
                        // There are 124 slots because slot = depth >> 1 for depths 0..247.
                        depthSlots = new byte[124];
                        drawList = null;
                        // drawList has one row per screen position, so every entry can be listed
                        // at once.
                        drawList = new int[screenPoints.length][4];
                        break;
                    }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorFlag = 1;
        }
    }

    private static final void freeMatchAssets(boolean withRecordBuffer) {
        if (playerImages != null) {
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    for (int k = 0; k < 3; k++) {
                        playerImages[i][j][k] = null;
                    }
                }
            }
            playerImages = null;
        }
        if (playerFrames != null) {
            for (int i = 0; i < 4; i++) {
                playerFrames[i] = null;
            }
            playerFrames = null;
        }
        shadowData = null;
        pointerData = null;
        pointerImage = null;
        pointerPositions = null;
        freeKickImage = null;
        freeKickData = null;
        cornerFlagImage = null;
        cornerFlagData = null;
        netsData = null;
        netsImage = null;
        replayIconImage = null;
        replayIconData = null;
        if (replayImages != null) {
            for (int i = 0; i < 4; i++) {
                replayImages[i] = null;
            }
            replayImages = null;
        }
        replayData = null;
        shadowImage = null;
        ballSprite = null;
        if (withRecordBuffer) {
            replayLog = null;
        }
        System.gc();
    }

    // Moves the camera towards its target and builds the depth-sorted draw list.
    private static final void updateCamera() {
        int dx = lastBallX - ballPos[0];
        int dy = lastBallY - ballPos[1];
        // This quantizes the ball's travel angle into 8 sectors of 32, with the +16 centring each
        // sector.
        int direction = (MathUtil.angle(dx >> 15, dy >> 15) + 16 & 0xe0) >> 5;
        int stepX = dx >> 12;
        int stepY = dy >> 12;
        // ball spin frame
        if (direction > 3) {
            if (stepX != 0) {
                ballPos[17] = ballPos[17] + stepX & 0xf;
            } else {
                ballPos[17] = (ballPos[17] + stepY & 0xf) + 16;
            }
        } else if (stepX != 0) {
            ballPos[17] = ballPos[17] - stepX & 0xf;
        } else {
            ballPos[17] = (ballPos[17] - stepY & 0xf) + 16;
        }
        lastBallX = ballPos[0];
        lastBallY = ballPos[1];
        int targetLead = 0;
        // The lead only applies when the camera follows a player-sized record. It eases toward the
        // target by 0.5 units per frame.
        if (cameraTarget.length == 52 && eventFlags != 32) {
            if (teamState[activeSide][0] == 0) {
                targetLead = -1 * activeSide * 196608;
            } else {
                int heading;
                // Headings near 0 and near 128 are dead zones with no lead. The other headings
                // lead by ±6 units.
                if ((heading = cameraTarget[17] + 32 & 0xff) >= 125 && heading <= 132 || heading >= 250 || heading <= 5) {
                    targetLead = 0;
                } else if (heading >= 128) {
                    targetLead = -393216;
                } else {
                    targetLead = 393216;
                }
            }
        } else {
            cameraLead = 0;
        }
        if (cameraLead < targetLead) {
            cameraLead += 32768;
        }
        if (cameraLead > targetLead) {
            cameraLead -= 32768;
        }
        focusX = cameraTarget[0];
        focusY = cameraTarget[1] + cameraLead;
        // Overshoot on one axis is moved onto the other, so the focus slides along the pitch
        // corner. For example, focusX of 85 units becomes 80, and focusY rises by 5.
        if (focusX > 5242880) {
            focusY += focusX - 5242880;
            focusX = 5242880;
        }
        // Player targets and other targets use different far and near corner limits. Both are
        // capped to y in 12..160 units.
        if (cameraTarget.length == 52) {
            if (focusY > 9830400) {
                focusX += focusY - 9830400;
                focusY = 9830400;
                if (focusX > 5636096) {
                    focusY += focusX - 5636096;
                    focusX = 5636096;
                }
            }
            if (focusY > 10485760) {
                focusY = 10485760;
            }
        } else {
            if (focusY > 10813440) {
                focusX += focusY - 10813440;
                focusY = 10813440;
                if (focusX > 5636096) {
                    focusY += focusX - 5636096;
                    focusX = 5636096;
                }
            }
            if (focusY > 10485760) {
                focusY = 10485760;
            }
        }
        if (focusX < 1048576) {
            focusY -= 1048576 - focusX;
            focusX = 1048576;
        }
        if (cameraTarget.length == 52) {
            if (focusY < 1179648) {
                focusX -= 1179648 - focusY;
                focusY = 1179648;
                if (focusX < 0) {
                    focusY += focusX;
                    focusX = 0;
                }
            }
            if (focusY < 786432) {
                focusY = 786432;
            }
        } else {
            if (focusY < 327680) {
                focusX -= 327680 - focusY;
                focusY = 327680;
                if (focusX < 0) {
                    focusY += focusX;
                    focusX = 0;
                }
            }
            if (focusY < 786432) {
                focusY = 786432;
            }
        }
        int[] point = toScreenPoint(focusX, focusY, 0);
        scrollX = point[0] - 88;
        scrollY = point[1] - 104;
        if (scrollX < 0) {
            scrollX = 0;
        }
        // These are the scroll limits in pixels for the pitch image.
        if (scrollX > 1840) {
            scrollX = 1840;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
        if (scrollY > 336) {
            scrollY = 336;
        }
        int diffX = scrollX - cameraX;
        int diffY = scrollY - cameraY;
        // The camera closes half the gap each frame. A non-positive cameraTarget[6] slows it by a
        // further right shift. The step is capped at 112 px per frame.
        if (!snapCamera) {
            int moveX = diffX >> 1;
            int moveY = diffY >> 1;
            if (cameraTarget[6] <= 0) {
                moveX >>= -cameraTarget[6];
                moveY >>= -cameraTarget[6];
            }
            if (moveX > 112) {
                moveX = 112;
            }
            if (moveY > 112) {
                moveY = 112;
            }
            if (moveX < -112) {
                moveX = -112;
            }
            if (moveY < -112) {
                moveY = -112;
            }
            cameraX = scrollX = cameraX + moveX;
            cameraY = scrollY = cameraY + moveY;
        } else {
            // A snap jumps straight to the target once and then returns to easing.
            snapCamera = false;
            cameraX = scrollX;
            cameraY = scrollY;
        }
        // Slots 24..26 hold the selected, receiver and marked indicators. They are parked at -999
        // each frame and set only for a team whose teamControl[team][0] is 1.
        screenPoints[24][0] = -999;
        screenPoints[24][1] = -999;
        screenPoints[25][0] = -999;
        screenPoints[25][1] = -999;
        screenPoints[26][0] = -999;
        screenPoints[26][1] = -999;
        int[] depths = new int[screenPoints.length];
        for (int team = 0; team < 2; team++) {
            for (int index = 0; index < 11; index++) {
                // In matchMode 2, team 1 is placed using only its index-0 player.
                if ((gameMode != 2 || team != 1 || index <= 0) && (players[team][index][51] != 2 || players[team][index][25] == 80)) {
                    screenPoints[team * 11 + index] = toScreenPoint(players[team][index][0], players[team][index][1], players[team][index][2]);
                    depths[team * 11 + index] = screenPoints[team * 11 + index][1] + ((players[team][index][2] >> 8 >> 4) * (axisVectors[2][1] >> 4) >> 16);
                    if (teamState[team][0] == 1) {
                        // The selected player, and the index-0 player in play states 8192 and
                        // 524288, take marker 24 before the receiver and marked checks.
                        if (players[team][index] != controlledPlayer && (eventFlags != 8192 && eventFlags != 524288 || index != 0)) {
                            if (players[team][index] != shortPassTarget && players[team][index] != longPassTarget) {
                                if (players[team][index] == auxState) {
                                    screenPoints[26] = toScreenPoint(players[team][index][0], players[team][index][1], players[team][index][2]);
                                    depths[26] = screenPoints[26][1];
                                }
                            } else {
                                screenPoints[25] = toScreenPoint(players[team][index][0], players[team][index][1], players[team][index][2]);
                                depths[25] = screenPoints[25][1];
                            }
                        } else {
                            screenPoints[24] = toScreenPoint(players[team][index][0], players[team][index][1], players[team][index][2]);
                            depths[24] = screenPoints[24][1];
                        }
                    }
                }
            }
        }
        // Slot 22 is the ball on the ground and slot 23 is the ball at its height.
        screenPoints[22] = toScreenPoint(ballPos[0], ballPos[1], 0);
        depths[22] = screenPoints[22][1];
        screenPoints[23] = toScreenPoint(ballPos[0], ballPos[1], ballPos[2]);
        depths[23] = screenPoints[23][1] + ((ballPos[2] >> 8 >> 4) * (axisVectors[2][1] >> 4) >> 16);
        if (eventFlags == 16384 && (ballPos[10] & 0x100) == 0) {
            depths[23] -= 10;
        }
        for (int i = 0; i < goalPosts.length; i++) {
            // The layout is normal when (matchPeriod is 2 or 4) equals sidesSwapped. Otherwise the
            // objects are mirrored through the pitch centre, (96, 160) units minus the position.
            if ((period != 2 && period != 4 || mirrored) && (period == 2 || period == 4 || !mirrored)) {
                screenPoints[27 + i] = toScreenPoint(goalPosts[i][0], goalPosts[i][1], 0);
            } else {
                screenPoints[27 + i] = toScreenPoint(6291456 - goalPosts[i][0], 10485760 - goalPosts[i][1], 0);
            }
            depths[27 + i] = screenPoints[27 + i][1];
            if (i == 2 && (ballPos[10] & 0x100) != 0) {
                depths[27 + i] -= 10;
            }
        }
        // From here on, screen positions are relative to the view.
        for (int i = 0; i < screenPoints.length; i++) {
            screenPoints[i][0] -= scrollX;
            screenPoints[i][1] -= scrollY;
        }
        drawCount = 0;
        for (int i = 0; i < screenPoints.length; i++) {
            // Slots 24 and above are always listed, and only players and the ball are culled to
            // the view plus a 10 px margin.
            if (screenPoints[i][0] > -10 && screenPoints[i][0] < 186 && screenPoints[i][1] > -10 && screenPoints[i][1] < 228 || i >= 24 && i <= screenPoints.length) {
                if (i < 22) {
                    // Codes: 100 is a player with its team and index, 101 the ball's ground
                    // position, 102 the ball, 103 to 105 the markers, and 106 onwards the fixed
                    // objects.
                    drawList[drawCount][0] = 100;
                    drawList[drawCount][1] = i / 11;
                    drawList[drawCount][2] = (i - i / 11 * 11) % 11;
                } else if (i == 22) {
                    drawList[drawCount][0] = 101;
                } else if (i == 23) {
                    drawList[drawCount][0] = 102;
                } else if (i == 24) {
                    drawList[drawCount][0] = 103;
                } else if (i == 25) {
                    drawList[drawCount][0] = 104;
                } else if (i == 26) {
                    drawList[drawCount][0] = 105;
                } else {
                    drawList[drawCount][0] = i - 27 + 106;
                }
                drawList[drawCount][3] = i;
                drawCount++;
            }
        }
        // -1 marks an empty slot. Entries are stored as bytes, so drawCount must stay below 128.
        for (int i = 0; i < depthSlots.length; i++) {
            depthSlots[i] = -1;
        }
        // place each entry into a free slot by its screen depth
        for (byte entry = 0; entry < drawCount; entry++) {
            int depth = screenPoints[drawList[entry][3]][1];
            // The markers get the deepest depths so they are drawn in front of everything, even
            // while parked at -999.
            if (drawList[entry][0] == 103) {
                depth = 247;
            } else if (drawList[entry][0] == 104) {
                depth = 246;
            } else if (drawList[entry][0] == 105) {
                depth = 245;
            }
            // Entries with a depth outside 0..247 are not drawn.
            if (depth >= 0 && depth < 248) {
                int slot;
                if ((slot = depth >> 1) < 0) {
                    slot = 0;
                }
                // On a collision, depths of 104 and above search toward lower slots and smaller
                // depths search toward higher ones.
                while (depthSlots[slot] >= 0) {
                    if (depth >= 104) {
                        slot--;
                        continue;
                    }
                    slot++;
                }
                depthSlots[slot] = entry;
            }
        }
    }

    private static final void updateFrame() {
        // The 0x40 key latches the pause request, and the keys are cleared so updateGame does not
        // act on that press.
        if ((keyState & 0x40) != 0 || pauseRequested) {
            pauseRequested = true;
            keyState = 0;
        }
        // Each step is guarded on its own so an exception in updateGame still lets the camera
        // update.
        try {
            updateGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            updateCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reads the MoreGames application properties into the menu settings.
    public static final void readMoreGamesSettings() {
        String url = null;
        String appProperty;
        String mode;
        // The mode name is case-insensitive. Values other than static, wap and wapstatic turn the
        // feature off.
        if ((appProperty = midlet.getAppProperty("MoreGames_Impl")) == null) {
            mode = "off";
        } else if (!(mode = appProperty.toLowerCase()).equals("static") && !mode.equals("wap") && !mode.equals("wapstatic")) {
            mode = "off";
        } else {
            url = midlet.getAppProperty("MoreGames_WAP_URI");
            // wap needs a non-blank URL, otherwise the feature is off. wapstatic becomes wap when
            // a URL is present and static when it is not.
            if (mode.equals("wap") && (url == null || url.trim().equals(""))) {
                mode = "off";
            }
            if (mode.equals("wapstatic")) {
                if (url != null && !url.trim().equals("")) {
                    mode = "wap";
                } else {
                    mode = "static";
                }
            }
        }
        // moreGamesMode is -1 for off, 0 for static and 1 for wap. moreGamesUrl is set only for
        // wap.
        if (mode.equals("off")) {
            MenuScreen.savedChoice = -1;
            return;
        }
        if (mode.equals("static")) {
            MenuScreen.savedChoice = 0;
            return;
        }
        MenuScreen.savedChoice = 1;
        MenuScreen.appUrl = url;
    }

    public static int musicOption = 1;

    private static final void clearVelocity(int[] a) {
        a[3] = 0;
        a[4] = 0;
        a[5] = 0;
    }

    private static final void copyRange(int[] src, int[] dst, int from, int n) {
        System.arraycopy(src, from, dst, from, n);
    }

    // Pitch units (16.16) to world pixels along the projection axes, each term rounded, so the
    // corners land on (48, 319), (814, 510), (1197, 32) and (1963, 223); a new array on each call.
    // While the view is turned round (periods 2 and 4 unless mirrored, as computeFrame and
    // steerTowards read it) the point is first taken through the pitch centre.
    private static final int[] toScreenPoint(int x, int y, int z) {
        if ((period == 2 || period == 4) != mirrored) {
            x = 6291456 - x;
            y = 10485760 - y;
        }
        int[] p = new int[2];
        p[0] = pitchOrigin[0] + ((x >> 8) * (axisVectors[0][0] >> 4) + 524288 >> 20) + ((y >> 8) * (axisVectors[1][0] >> 4) + 524288 >> 20);
        p[1] = pitchOrigin[1] + ((x >> 8) * (axisVectors[0][1] >> 4) + 524288 >> 20) + ((y >> 8) * (axisVectors[1][1] >> 4) + 524288 >> 20)
                - ((z >> 8) * (axisVectors[2][1] >> 4) + 524288 >> 20);
        return p;
    }

    // Slot k's spot {across, along} in 16.16 units for the menus: the keeper, then the lines of
    // MenuScreen.tableColors[formation + 1] spread as layoutGrid spreads them. Style 1 holds the
    // lines back and style 2 pushes them up, as scatterInBox reads them.
    public static final void computeFormation(int style, int formation, int[][] out) {
        int shift = style == 1 ? -10 : style == 2 ? 10 : 0;
        out[0][0] = 3145728;
        out[0][1] = 131072;
        int k = 1;
        for (int line = 1; line < 4; line++) {
            int count = MenuScreen.tableColors[formation + 1][line];
            for (int idx = 0; idx < count; idx++) {
                out[k][0] = idx * (96 / count) + 96 / (count << 1) << 16;
                out[k][1] = line * 40 + shift << 16;
                k++;
            }
        }
    }

    // Back at the main menu: no match is paused or waiting for its scenario any more.
    public static final void resetSession() {
        MenuScreen.careerMode = false;
        hasSavedState = false;
    }

    // Resets a side's players for what follows, by mode: 5 a set piece or a shoot-out turn (each
    // straight onto his target [18],[19]), 4 the intro (the same, in layoutGrid's kick-off
    // formation), 1 a kick-off and 6 the end of a period (they walk back to that formation), 0
    // and 7 (they stand where they are). Each then stands, a keeper in his goal through action 0.
    // Players sent off or lying injured are left alone.
    private static final void resetSide(int team, int mode) {
        if (mode == 1 || mode == 4 || mode == 6) {
            layoutGrid();
        }
        for (int i = 0; i < 11; i++) {
            int[] p = players[team][i];
            if (p[51] >= 2 || p[25] == 86) {
                continue;
            }
            if (mode == 4 || mode == 5) {
                p[0] = p[14] = p[18];
                p[1] = p[15] = p[19];
            }
            applyAction(p, team, 0, 0, mode == 1 || mode == 6 ? 1 : 0);
        }
    }

    // Every outfield player's home [18],[19] for where the ball is: the lines of the formation
    // spread across as layoutGrid spreads them and moved an eighth of the ball's way off the
    // middle, each at the depth that depthsOnBall (the side on the ball, as its [5] sees it) or
    // depthsOffBall gives its line for the third of the pitch the ball is in, counted from the side's
    // own goal line. applyLimits then keeps the set-piece distances.
    private static final void updateHomeSpots() {
        for (int T = 0; T < 2; T++) {
            int third = (teamState[T][6] == 0 ? ballPos[1] : 10485760 - ballPos[1]) / 3495254;
            int[][] depths = teamState[T][5] == T ? depthsOnBall[T] : depthsOffBall[T];
            int z = 1;
            for (int lin = 1; lin <= layoutTable[teamState[T][1]][0]; lin++) {
                int forces = layoutTable[teamState[T][1]][lin];
                int y = depths[lin - 1][third < 0 ? 0 : third > 2 ? 2 : third];
                for (int idx = 0; idx < forces; idx++, z++) {
                    players[T][z][18] = (idx * (96 / forces) + 96 / (forces << 1) << 16) + (ballPos[0] - 3145728 >> 3);
                    players[T][z][19] = (teamState[T][6] == 0 ? y : 160 - y) << 16;
                }
            }
        }
        applyLimits();
    }

    private static final void placeTeams() {
        updateHomeSpots();
    }

    // While the line-up is shown, the kickers walk up and the kick-off waits, the players standing
    // in the formation keep the staggered start resetPlayers gives them instead of wandering home
    // on their own; those walking (the kickers, or everyone after a goal) go on walking.
    private static final void holdFormation() {
        for (int team = 0; team < 2; team++) {
            for (int i = 1; i < 11; i++) {
                int[] p = players[team][i];
                if (p[25] == 0) {
                    p[27] = (4 - p[43]) * 8;
                }
            }
        }
    }

    private static final boolean playersInPlace() {
        return isKickReady();
    }

    // Each frame before the phase code: the keys (tick) for a human side, then the decisions of a
    // CPU side at restarts, throw-ins and shoot-out kicks included.
    private static final void preUpdate() {
        tick();
        updateCpuSetPieces();
    }

    // The human side's player switch: on request (switchRequested) or to the player best placed.
    private static final void updatePlayerSwitch() {
        selectClosestPlayer();
    }

    // Open play: the formations move with the ball.
    private static final void updatePlay() {
        updateHomeSpots();
    }

    // Open play: while the other side holds the ball, a CPU side presses the holder with its player
    // nearest the ball (62), one at a time.
    private static final void pressBallHolder() {
        int side = activeSide ^ 1;
        if (teamState[side][0] != 0 || (ballPos[10] & 128) == 0) {
            return;
        }
        for (int i = 1; i < 11; i++) {
            int action = players[side][i][25];
            if (action == 62 || action == 63 || action == 48) {
                return;
            }
        }
        int[] p = findNearestUnit(ballPos, side, 0);
        if (p != null && (p[25] == 0 || p[25] == 1)) {
            applyAction(p, side, 0, 0, 62);
        }
    }

    // The per-player step, in every phase: set pieces too wait for their taker to walk up.
    private static final void updateAnimations() {
        updateUnits();
    }

    // The ball's flight, lines, posts and net, in every phase.
    private static final void updateBallFlight() {
        updateBall();
    }

    // Contacts of this frame's positions, in every phase.
    private static final void updateEffects() {
        resolveContacts();
    }

    // Consumes the grid that updateGridCells filled this frame, then empties it. A unit sharing a
    // cell with the ball (tag 30) and overlapping it touches it (0x400): a player by its tag
    // index << 1 | team, a keeper's two volumes by 62 | team. Outside open play only the set-piece
    // taker (setPieceTaker) touches it. A ball flying along a curve or held (0x80, 0x200) is touched
    // only by a unit armed for it (0x1) or sliding in (48); in open play a slide that meets the
    // opponent holding the ball sets 0x2000000 on the slider.
    private static final void resolveContacts() {
        boolean held = (ballPos[10] & 0x20) != 0 && (ballPos[10] & 0x400) == 0 || (ballPos[10] & 0x2C0) != 0;
        int[] holder = players[ballPos[18] & 1][ballPos[18] >> 1];
        for (int cx = 0; cx < 13; cx++) {
            for (int cy = 0; cy < 21; cy++) {
                byte[] cell = cellGrid[cx][cy];
                boolean hasBall = false;
                for (int i = 1; i <= cell[0]; i++) {
                    hasBall |= cell[i] == 30;
                }
                for (int i = 1; i <= cell[0]; i++) {
                    int tag = cell[i];
                    if (tag == 30) {
                        continue;
                    }
                    boolean taker = eventFlags == 64 || players[tag & 1][tag >= 62 ? 0 : tag >> 1] == setPieceTaker;
                    for (int v = 0; v < (tag >= 62 ? 2 : 1); v++) {
                        int[] unit = tag >= 62 ? keeperParts[tag & 1][v] : players[tag & 1][tag >> 1];
                        boolean slide = tag < 62 && unit[25] == 48;
                        if (hasBall && taker && (!held || (unit[10] & 1) != 0 || slide) && overlaps(unit, ballPos)) {
                            unit[10] |= 0x400;
                        }
                        if (slide && eventFlags == 64 && (ballPos[18] & 1) != (tag & 1) && overlaps(unit, holder)) {
                            unit[10] |= 0x2000000;
                        }
                    }
                }
                cell[0] = 0;
            }
        }
    }

    // Whether two records overlap: extents [11] << 8 across and along, heights [2] up to [12] << 8.
    private static final boolean overlaps(int[] a, int[] b) {
        int reach = a[11] + b[11] << 8;
        return a[0] - b[0] < reach && b[0] - a[0] < reach && a[1] - b[1] < reach && b[1] - a[1] < reach
                && b[2] + (b[12] << 8) >= a[2] && b[2] <= a[2] + (a[12] << 8);
    }

    // Side team's line depths, in units from its own goal line, from allformationsexport.bin:
    // formationDepths[index] with the ball into depthsOnBall, formationDepths[index + 1] without it into
    // depthsOffBall. Rows are the defence, midfield and attack, columns the third the ball is in.
    private static final void copyBaseZones(int team, int index) {
        for (int line = 0; line < 3; line++) {
            for (int third = 0; third < 3; third++) {
                depthsOnBall[team][line][third] = formationDepths[index][line][third];
                depthsOffBall[team][line][third] = formationDepths[index + 1][line][third];
            }
        }
    }

    // The nine zones of findZone, {x0, y0, x1, y1} in whole units from the goal line attacked:
    // the wings and the middle as zoneBounds has them, by three bands (to the box edge at 26, to
    // 40, the rest).
    private static final void initZones() {
        int[] across = { 0, 24, 72, 96 };
        int[] along = { 0, 26, 40, 160 };
        for (int k = 0; k < 9; k++) {
            pitchZones[k][0] = across[k % 3];
            pitchZones[k][1] = along[k / 3];
            pitchZones[k][2] = across[k % 3 + 1];
            pitchZones[k][3] = along[k / 3 + 1];
        }
    }

    // wallSizes, the players a free-kick wall needs in each zone: more the wider the goal looks from
    // the zone's centre, 80 over its distance in units from the goal centre, 1 to 5.
    private static final void computeWallSizes() {
        for (int k = 0; k < 9; k++) {
            int dx = (pitchZones[k][0] + pitchZones[k][2] >> 1) - 48;
            int dy = pitchZones[k][1] + pitchZones[k][3] >> 1;
            int walls = 80 / MathUtil.sqrt(dx * dx + dy * dy);
            wallSizes[k] = walls < 1 ? 1 : walls > 5 ? 5 : walls;
        }
    }

    // The zone of pitchZones that holds pos, measured from the goal line the active side attacks
    // as findAttackZone measures the ball; off the pitch, the last zone.
    private static final int findZone(int[] pos) {
        int px = pos[0] >> 16;
        int py = pos[1] >> 16;
        if (activeSide == 1 && teamState[0][6] == 1 || activeSide == 0 && teamState[1][6] == 1) {
            py = 160 - py;
        }
        for (int k = 0; k < 9; k++) {
            if (px >= pitchZones[k][0] && px < pitchZones[k][2] && py >= pitchZones[k][1] && py < pitchZones[k][3]) {
                return k;
            }
        }
        return 8;
    }

    // A side from its team data: each slot's index [13], and through setupPlayerState its role [43]
    // (the keeper, then the defenders, midfielders and forwards of layoutTable[formation]).
    private static final void initSide(int team, int formation, int style, int reaction) {
        for (int i = 0, role = 0, last = 0; i < 11; i++) {
            if (i > last) {
                last += layoutTable[formation][++role];
            }
            players[team][i][13] = i;
            setupPlayerState(players[team][i], team, role);
        }
    }

    // Replay cursor in replayLog: the frame start shown now, and the write position when the replay
    // began (where it ends).
    private static int playPos;
    private static int playEnd;

    // Stops the recording drawScene makes while recording (enterPhase(64) starts it again) and
    // rewinds to the oldest whole frame of the ring: a frame starts with {0x8000, camX, camY,
    // min<<8|sec}, then one record per object drawn.
    private static final void resetPlayback() {
        recording = false;
        playPos = playEnd = replayWritePos;
        while (replayLog[playPos] != (short) 0x8000 && (playPos = (playPos + 4) % 1800) != playEnd) {
        }
    }

    // One recorded frame a tick until the newest; fire skips the rest. Then the restart the replay
    // was entered with.
    private static final void stepReplay(int flags) {
        if ((keyState & 0x10) == 0) {
            while ((playPos = (playPos + 4) % 1800) != playEnd && replayLog[playPos] != (short) 0x8000) {
            }
            if (playPos != playEnd) {
                return;
            }
        }
        keyState = 0;
        enterPhase(deferredEvent, 0);
    }

    // The grass, the lines, the arcs and the three spots, at the current camera.
    private static final void drawPitch(final Graphics s) {
        s.setClip(0, 0, 176, 208);
        s.setColor(backgroundColors[colorScheme]);

        s.fillRect(0, 0, 176, 208);
        s.setClip(0, 0, 176, 208);
        s.setColor(lineColors[colorScheme][1]);
        drawPolyline(s, leftTouchLine, cameraX, cameraY);
        drawPolyline(s, halfwayLeft, cameraX, cameraY);
        s.setColor(lineColors[colorScheme][1]);
        drawPolyline(s, rightTouchLine, cameraX, cameraY);
        drawPolyline(s, nearBox, cameraX, cameraY);
        drawPolyline(s, farBox, cameraX, cameraY);
        drawPolyline(s, halfwayRight, cameraX, cameraY);
        s.drawArc(pitchArcs[0][0] + arcBounds[0] - cameraX, pitchArcs[0][1] + arcBounds[1] - cameraY, arcBounds[2], arcBounds[3], pitchArcs[0][2], pitchArcs[0][3]);
        s.drawArc(pitchArcs[1][0] + arcBounds[0] - cameraX, pitchArcs[1][1] + arcBounds[1] - cameraY, arcBounds[2], arcBounds[3], pitchArcs[1][2], pitchArcs[1][3]);
        s.drawArc(pitchArcs[2][0] + arcBounds[0] - cameraX, pitchArcs[2][1] + arcBounds[1] - cameraY, arcBounds[2], arcBounds[3], pitchArcs[2][2], pitchArcs[2][3]);
        int[] p = toScreenPoint(3145728, 5242880, 0);
        s.fillArc(p[0] - spotSize[0] - cameraX, p[1] - spotSize[1] - cameraY, spotSize[2], spotSize[3], spotArcs[2][2], spotArcs[2][3]);
        p = toScreenPoint(3145728, 1114112, 0);
        s.fillArc(p[0] - spotSize[0] - cameraX, p[1] - spotSize[1] - cameraY, spotSize[2], spotSize[3], spotArcs[2][2], spotArcs[2][3]);
        p = toScreenPoint(3145728, 9371648, 0);
        s.fillArc(p[0] - spotSize[0] - cameraX, p[1] - spotSize[1] - cameraY, spotSize[2], spotSize[3], spotArcs[2][2], spotArcs[2][3]);
    }

    // The frame at playPos as drawScene drew it: the pitch from the recorded camera, then the
    // records in their depth order (keeper shadow 0x6F, player 0x64 with shadow 1 or keeper 0x6E,
    // ball shadow then ball 0x65, goal part 0x6A..0x6D), the corners, and the replay icon and bar
    // (replay.bin record kind, palette variant kind).
    private static final void paintFrame(Graphics g, int kind) {
        int camX = cameraX;
        int camY = cameraY;
        int pos = playPos;
        boolean ballShadow = true;
        cameraX = replayLog[pos + 1];
        cameraY = replayLog[pos + 2];
        drawPitch(g);
        while ((pos = (pos + 4) % 1800) != playEnd && replayLog[pos] != (short) 0x8000) {
            int code = replayLog[pos] >> 8 & 0xFF;
            int x = replayLog[pos + 1];
            int y = replayLog[pos + 2];
            int v = replayLog[pos + 3];
            int r = code == 0x64 ? 6 : (replayLog[pos] & 0xFF) * 6;
            if (code == 0x64 || code == 0x6F) {
                drawImageClipped(g, shadowImage, shadowData[r + 2], shadowData[r + 3], shadowData[r], shadowData[r + 1], 0, x - shadowData[r] / 2, y - shadowData[r + 1] / 2, 0);
            }
            if (code == 0x64 || code == 0x6E) {
                drawPlayer(g, x, y, v, replayLog[pos] & 0xFF);
            } else if (code == 0x65 && ballShadow) {
                drawImageClipped(g, shadowImage, shadowData[386], shadowData[387], shadowData[384], shadowData[385], 0, x - 2 - shadowData[384] / 2, y + 1, 0);
                ballShadow = false;
            } else if (code == 0x65) {
                drawImageClipped(g, ballSprite, v * 5 > 80 ? 5 : 0, v * 5 > 80 ? v * 5 - 80 : v * 5, 5, 5, 0, x, y, 0);
            } else if (code >= 0x6A && code <= 0x6D) {
                // The goal parts at the recorded camera, placed as updateCamera places them.
                boolean flip = (period == 2 || period == 4) != mirrored;
                int[] p = toScreenPoint(flip ? 6291456 - goalPosts[code - 0x6A][0] : goalPosts[code - 0x6A][0],
                        flip ? 10485760 - goalPosts[code - 0x6A][1] : goalPosts[code - 0x6A][1], 0);
                screenPoints[27 + code - 0x6A][0] = p[0] - cameraX;
                screenPoints[27 + code - 0x6A][1] = p[1] - cameraY;
                drawGoalPost(g, code - 0x6A);
            }
            g.setClip(0, 0, 176, 208);
        }
        drawCorners(g);
        drawImageClipped(g, replayIconImage, replayIconData[2], replayIconData[3], replayIconData[0], replayIconData[1], 0, replayIconData[4], replayIconData[5], 0);
        drawImageClipped(g, replayImages[kind], replayData[kind * 6 + 2], replayData[kind * 6 + 3], replayData[kind * 6], replayData[kind * 6 + 1], 0,
                replayData[kind * 6 + 4], replayData[kind * 6 + 5], 0);
        g.setClip(0, 0, 176, 208);
        cameraX = camX;
        cameraY = camY;
    }

    // An open polyline through world pixels less the camera, in the current colour.
    private static final void drawPolyline(Graphics g, int[][] points, int camX, int camY) {
        for (int i = 1; i < points.length; i++) {
            g.drawLine(points[i - 1][0] - camX, points[i - 1][1] - camY, points[i][0] - camX, points[i][1] - camY);
        }
    }

    // The flags at the four corners: cornerflag.bin record cornerFrame, {w, h, sx, sy, dx, dy}.
    private static final void drawCorners(Graphics g) {
        int r = cornerFrame * 6;
        for (int k = 0; k < 4; k++) {
            int[] p = toScreenPoint((k & 1) * 6291456, (k >> 1) * 10485760, 0);
            drawImageClipped(g, cornerFlagImage, cornerFlagData[r + 2], cornerFlagData[r + 3], cornerFlagData[r], cornerFlagData[r + 1], 0,
                    p[0] - cameraX + cornerFlagData[r + 4], p[1] - cameraY + cornerFlagData[r + 5], 0);
        }
        g.setClip(0, 0, 176, 208);
    }

    // Indicator k (0 selected player, 1 receiver, 2 marked) at view point p: pointers.bin record k.
    private static final void drawPointer(Graphics g, int kind, int[] p) {
        int r = kind * 6;
        drawImageClipped(g, pointerImage, pointerData[r + 2], pointerData[r + 3], pointerData[r], pointerData[r + 1], 0,
                p[0] + pointerData[r + 4], p[1] + pointerData[r + 5], 0);
        g.setClip(0, 0, 176, 208);
    }

    // Fixed object n (a goal post) at its view point screenPoints[27 + n]: nets.bin record n.
    private static final void drawGoalPost(Graphics g, int n) {
        int r = n * 6;
        int[] p = screenPoints[27 + n];
        drawImageClipped(g, netsImage, netsData[r + 2], netsData[r + 3], netsData[r], netsData[r + 1], 0, p[0] + netsData[r + 4],
                p[1] + netsData[r + 5], 0);
        g.setClip(0, 0, 176, 208);
    }
}
