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
    // Formation f (0..9, MenuScreen.formationZones row f + 1): lines, then defenders, midfielders,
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
        for (int entry = 0; entry < 10; entry++) {
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    formationDepths[entry][row][col] = table[index++] & 0xFF;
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

    private static final void setupPlayerState(int[] state, int team, int role) {
        state[43] = role;
        state[11] = 200;
        state[12] = 1600;
        state[20] = team * 128;
        state[6] = 32;
        if (role == 0) {
            for (int part = 0; part < 2; part++) {
                for (int slot = 0; slot < 13; slot++) {
                    keeperParts[team][part][slot] = 0;
                }
            }
            keeperParts[team][0][11] = 300;
            keeperParts[team][0][12] = 800;
            keeperParts[team][1][11] = 300;
            keeperParts[team][1][12] = 400;
        }
    }

    private static final void setDestination(int[] state, int x, int y) {
        // Destinations off the pitch are only taken while one of the event flags in 3968 is set
        if ((x < 0 || x > 6291456 || y < 0 || y > 10485760) && (eventFlags & 3968) == 0) {
            return;
        }
        state[14] = x;
        state[15] = y;
    }

    private static final void applyAction(int[] player, int p, int i, int j, int action) {
        int flags = 0;
        // actionTable holds four bytes per action: animation, flag bits, player[27] value, player[26]
        // value; a negative byte leaves that field alone. For example, action 9 reads entries 36 to 39.
        int base = action << 2;
        if (player == null) {
            return;
        }
        // Keep the previous action before overwriting it; the action 9 branch checks whether it was
        // 32.
        int prevAction = player[25];
        player[25] = action;
        player[10] = 0;
        if (actionTable[base + 0] >= 0) {
            setAnim(player, actionTable[base + 0]);
        }
        if (actionTable[base + 2] >= 0) {
            player[27] = actionTable[base + 2];
        }
        if (actionTable[base + 3] >= 0) {
            player[26] = actionTable[base + 3];
        }
        // Flags: 1 clears velocity, 2 sets player[6], 4 or 8 sets the destination to (i, j) or to the
        // stored point [18],[19], 0x10 stores (i, j) there, 0x20 makes player the setPieceTaker, and
        // 64 copies player[27] from animTable. 8 uses the point stored before 0x10 updates it.
        if (((flags = actionTable[base + 1]) & 1) != 0) {
            clearVelocity(player);
        }
        if ((flags & 2) != 0) {
            player[6] = 32;
        }
        if ((flags & 4) != 0) {
            setDestination(player, i, j);
        } else if ((flags & 8) != 0) {
            setDestination(player, player[18], player[19]);
        }
        if ((flags & 0x10) != 0) {
            player[18] = i;
            player[19] = j;
        }
        if ((flags & 0x20) != 0) {
            setPieceTaker = player;
        }
        if (action == 9) {
            player[10] |= 1;
            if (prevAction != 32) {
                player[48] = 0;
            } else {
                // -513 clears only bit 0x200.
                ballPos[10] &= -513;
            }
            GameCanvas.lastDribbler = player;
            if (teamState[p][0] == 1) {
                GameCanvas.lastSteerKey = -1;
            }
        } else if (action == 48) {
            if (player[30] < 10) {
                // Aim at the ball's position player[30] steps ahead; >> 8 drops the fraction bits.
                i = MathUtil.angle(GameCanvas.ballPos[0] + GameCanvas.ballPos[3] * player[30] - player[0] >> 8,
                        GameCanvas.ballPos[1] + GameCanvas.ballPos[4] * player[30] - player[1] >> 8);
                player[3] = sinTable[i & 255];
                // Adding 64 is a quarter turn of the 256-step table, so this gives the cosine.
                player[4] = sinTable[i + 64 & 255];
                player[17] = i;
            }
            // This scales by 1.5, so 100 becomes 150.
            player[3] = player[3] * 3 >> 1;
            player[4] = player[4] * 3 >> 1;
        } else if (action == 62) {
            j = 5;
            if (difficulty == 3) {
                j = 10;
            }
            player[49] = player[30];
            // Clamp to [(j-2)*difficulty, j*difficulty], so difficulty 2 gives 6..10.
            if (player[49] > j * difficulty) {
                player[49] = j * difficulty;
            }
            if (player[49] < (j - 2) * difficulty) {
                player[49] = (j - 2) * difficulty;
            }
            // For example, difficulty 2 and player[39]=128 give 1 + (50*128 >> 8) = 26.
            player[50] = 1 + (25 * difficulty * (256 - player[39]) >> 8);
            player[28] = ballPos[18];
        } else if (action == 75) {
            if (ballPos[2] >= 313344) {
                setAnim(player, 2);
            } else {
                setAnim(player, 3);
            }
        } else if (action == 79) {
            if (eventFlags == 32 || eventFlags == 8388608) {
                player[17] = (player[13] & 1) * 6 * 32;
            } else {
                player[17] = (player[13] % 6) * 32;
            }
            player[16] = player[17];
        } else if (action == 81) {
            player[17] = (player[13] & 1) * 6 * 32;
            player[16] = player[17];
        } else if (action == 77 || action == 14) {
            player[10] |= 2048;
        } else if (action == 86) {
            player[27] = 200;
            player[26] = 47;
        } else if (action == 10) {
            player[27] = 10 + (42 * player[30] >> 8);
            ballPos[19] = player[16] = player[20];
            player[17] = player[29];
            GameCanvas.targetCooldown = 0;
            GameCanvas.lastAngle = player[17];
        } else if (action == 13) {
            player[17] = player[16] = player[29];
            GameCanvas.lastSteerKey = -1;
        } else if (action == 26) {
            keeperParts[p][0][10] = 0;
        } else if (action == 27) {
            player[49] = (player[30] >> 1);
            player[50] = 4;
        } else if (action == 30) {
            if (shortPassPending) {
                if ((MathUtil.random() & 127) < 64) {
                    setAnim(player, 20);
                } else {
                    setAnim(player, 21);
                }
            } else {
                setAnim(player, 13);
            }
        } else if (action == 32) {
            player[22] = 1;
            clearVelocity(GameCanvas.ballPos);
        } else if (action == 36) {
            player[50] = 0;
        } else if (action == 37 || action == 38) {
            player[3] >>= 1;
            player[4] >>= 1;
        } else if (action >= 39 && action <= 59) {
            // Seven actionEffects entries per action from 39 to 59, so k=41 starts at 14.
            j = (action - 39) * 7;
            if (actionEffects[j + 0] >= 0) {
                setAnim(player, player[20] == 0 ? actionEffects[j + 0] : actionEffects[j + 1]);
            }
            if (actionEffects[j + 2] >= 0) {
                setupInterpolation(player, keeperParts[p][0], keeperParts[p][1], actionEffects[j + 2]);
            }
            if (action == 40 || action == 42 || action == 44 || action == 46) {
                GameCanvas.ballPos[10] = 0;
            }
        }
        if (action == 87) {
            // p is reused as the angle from here on.
            p = 0;
            if (player[0] < 3145728) {
                player[17] = (p = 190);
                player[16] = 190;
            } else {
                player[17] = (p = 64);
                player[16] = 64;
            }
            player[3] = sinTable[p & 255] * 300 >> 8;
            player[4] = sinTable[p + 64 & 255] * 300 >> 8;
            player[27] = 15;
            player[6] = 255;
            player[23] = 28;
        } else if (action == 85) {
            i = MathUtil.angle(GameCanvas.ballPos[0] + GameCanvas.ballPos[3] * player[30] - player[0] >> 8, GameCanvas.ballPos[1] + GameCanvas.ballPos[4] * player[30] - player[1] >> 8);
            player[3] = sinTable[i & 255] * 3 >> 1;
            player[4] = sinTable[i + 64 & 255] * 3 >> 1;
            player[17] = i;
        }
        // This runs last, so it overrides player[27] values set by the branches above.
        if ((flags & 64) != 0) {
            player[27] = animTable[player[23]][3];
        }
    }

    // Advances the action state machine of one player by a tick.
    private static final boolean updatePlayerAction(int[] player, int side) {
        int dx = 0;
        int dy = 0;
        int action = player[25];
        boolean handlesTouch = false;
        int index = player[13];
        // Actions 39 to 59, except 47 and 48, read a seven-int record in actionEffects at (action
        // - 39) * 7; action 41 reads entries 14 to 20. Offset 3 is the push along driveDirection,
        // 4 is taken from player[2], 5 is the next action and 6 holds flag bits.
        if (action >= 39 && action <= 59 && action != 47 && action != 48) {
            int effectBase;
            effectBase = (player[25] - 39) * 7;
            handlesTouch = true;
            driveDirection = 1;
            player[10] |= 1;
            // Flag 256 in offset 6 turns driveDirection to -1, which reverses both the push and
            // the ball offset below.
            if ((actionEffects[effectBase + 6] & 256) != 0) {
                driveDirection = -1;
            }

            if ((keeperParts[side][0][10] & 8388608) != 0) {
                keeperParts[side][0][10] |= 1;
                if (stepInterpolation(keeperParts[side][0])) {
                    copyRange(keeperParts[side][0], player, 3, 3);
                }

                copyRange(keeperParts[side][0], player, 0, 3);
                if ((actionEffects[effectBase + 6] & 4) != 0) {
                    copyRange(keeperParts[side][0], ballPos, 0, 3);
                }

                player[0] += driveDirection * actionEffects[effectBase + 3];
                player[2] -= actionEffects[effectBase + 4];
            } else if (player[2] <= 0 && player[27] <= 0) {
                // 132 is flags 128 and 4; either one sends the player to action 29, entering phase
                // 262144 first in game modes 1 and 2.
                if ((actionEffects[effectBase + 6] & 132) != 0) {
                    if (gameMode == 1 || gameMode == 2) {
                        enterPhase(262144, -1);
                    }

                    applyAction(player, side, 0, 0, 29);
                } else if ((ballPos[10] & 64) == 0 && player[2] <= 0 && ballPos[2] <= 0) {
                    applyAction(player, side, 0, 0, 26);
                }
            }

            updateGridCells(keeperParts[side][0], 62 | side);
            if ((actionEffects[effectBase + 6] & 2) != 0) {
                // Shifts bind looser than minus, so this is ((ballCurveX[0] << 10) - ballPos[0]) >>
                // 8: the anchor is scaled up by 10 before the difference is reduced for
                // MathUtil.angle.
                dx = (ballCurveX[0] << 10) - ballPos[0] >> 8;
                dy = (ballCurveY[0] << 10) - ballPos[1] >> 8;
                player[17] = MathUtil.angle(dx, dy);
            } else if ((actionEffects[effectBase + 6] & 8) != 0) {
                if (gameMode == 3) {
                    player[17] = 128;
                } else {
                    player[17] = player[20];
                }
            }

            if ((keeperParts[side][0][10] & 1024) != 0 || (player[10] & 1024) != 0 || (keeperParts[side][1][10] & 1024) != 0) {
                if ((actionEffects[effectBase + 6] & 16) == 0) {
                    takePossession(player, side);
                    resolveSave(player, side);
                }
            }

            // player[27] is the action's countdown; the follow-on action in offset 5 starts only when
            // it reaches exactly 0 with player[2] also 0, so a countdown already below zero never
            // triggers it.
            --player[27];
            if (player[27] == 0 && player[2] == 0) {
                // Flag 32 shows a match's save again, then play or the keeper's hold goes on; a
                // ball already out or in the net has the stoppage's own replay.
                if ((actionEffects[effectBase + 6] & 32) != 0 && gameMode == 1 && (eventFlags == 64 || eventFlags == 262144)) {
                    enterPhase(2097152, eventFlags);
                }

                // In game mode 4, flag 64 holds the player here and arms delay at 20 instead of
                // chaining, leaving a running delay untouched.
                if (gameMode == 4 && (actionEffects[effectBase + 6] & 64) != 0) {
                    if (delay <= 0) {
                        delay = 20;
                    }
                } else {
                    applyAction(player, side, 0, 0, actionEffects[effectBase + 5]);
                }
            }

            // Flag 128 pins the ball to the player each tick: 24 * 1024 behind it along
            // driveDirection and 16384 above, or exactly at the player for animation 6.
            if ((actionEffects[effectBase + 6] & 128) != 0) {
                clearVelocity(ballPos);
                if (player[23] != 6) {
                    ballPos[0] = player[0] - driveDirection * 24 * 1024;
                    ballPos[1] = player[1];
                    ballPos[2] = player[2] + 16384;
                } else {
                    copyRange(player, ballPos, 0, 3);
                }
            }
        }

        // Several cases have no break and run into the next: 14, 72 and 77 set handlesTouch and then
        // run 83's countdown, 61 runs 26 after its own countdown, and 48 runs 47's countdown after
        // its damping.
        switch (player[25]) {
            case 0: {
                if (index == 0) {
                    applyAction(player, side, 0, 0, 26);
                    handlesTouch = true;
                } else {
                    player[17] = player[29];
                    if (player[27] == 0) {
                        if ((eventFlags & 528400) != 0) {
                            player[21] = 0;
                        }

                        // player[21] counts idle ticks, and the limit grows by one per 256 of
                        // player[30]: player[41] 10 with player[30] 511 gives 12. Any event bit in 528400
                        // restarts the count.
                        if (++player[21] > player[41] + (player[30] + 1) / 256) {
                            player[21] = 0;
                            dx = player[0] - player[18] >> 8;
                            dy = player[1] - player[19] >> 8;
                            // Squared distance avoids a root; after >> 8 the cutoff 160000 is 400
                            // squared, so the player walks back to player[18], player[19] only when more
                            // than 400 << 8 away.
                            if (dx * dx + dy * dy > 160000) {
                                applyAction(player, side, player[18], player[19], 1);
                            } else {
                                player[16] = player[29];
                            }
                        }
                    } else {
                        --player[27];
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
                if (moveTowards(2, player)) {
                    applyAction(player, side, 0, 0, player[26]);
                }
                break;
            }
            case 9: {
                int handled = 0;
                cameraTarget = player;
                ++player[48];
                chooseTargets(player);
                scanOpponents(player);
                // A teamState 0 side runs the AI except in game mode 5; any other side makes this
                // player the controlledPlayer.
                if (teamState[side][0] == 0) {
                    if (gameMode != 5) {
                        updateCarrierAi(player);
                    }
                } else {
                    controlledPlayer = player;
                }

                if ((player[10] & 1024) != 0) {
                    handlesTouch = true;
                    int speed = player[42];
                    int dir;
                    if ((dir = ballPos[19] & 255) != (player[16] & 255)) {
                        // Headings are bytes, 256 per turn. A turn smaller than player[36] starts
                        // ballPos[5] at 16383 if it was 0; a larger one costs 12 of player[6],
                        // floored at 128, and cuts speed to 220/256, so 256 becomes 220.
                        dx = dir - player[16];
                        if (dx < 0) {
                            dx = -dx;
                        }
                        if (dx > 128) {
                            dy = 256 - dx;
                        } else {
                            dy = dx;
                        }

                        if (dy < player[36]) {
                            if (ballPos[5] == 0) {
                                ballPos[5] = 16383;
                            }
                        } else {
                            player[6] -= 12;
                            if (player[6] < 128) {
                                player[6] = 128;
                            }

                            speed = speed * 220 >> 8;
                        }

                        player[16] = ballPos[19];
                        player[17] = ballPos[19];
                    }

                    // Each branch that acts clears the button flag it used and sets handled, which
                    // keeps the fallback moveTowards(84) from running in the same tick.
                    if (!shortPassPending && !longPassPending) {
                        if (crossPending) {
                            startPass(player, players[player[28] & 1][player[28] >> 1], 4, -1);
                            crossPending = false;
                            handled = 1;
                        } else if (shotPending) {
                            int facing = player[17];
                            dx = 1;
                            // Side 0 may only release toward headings 192..255 or 0..63, side 1
                            // only 64..191; otherwise the heading is forced to 0 or 128 and the
                            // release waits for a later tick.
                            if (teamState[side][6] == 0) {
                                if (facing < 0 || facing >= 64) {
                                    if (facing < 192 || facing >= 256) {
                                        dx = 0;
                                        ballPos[19] = 0;
                                    }
                                }
                            } else if (facing < 64 || facing >= 192) {
                                dx = 0;
                                ballPos[19] = 128;
                            }

                            if (dx != 0) {
                                takeShot(player);
                                shotPending = false;
                                handled = 1;
                            }
                        } else {
                            int force = speed * 100 >> 8;
                            // Rounds the heading to the nearest of eight directions as (h + 16) &
                            // 224; 47 gives 32 and 250 wraps to 0.
                            dy = (ballPos[19] + 16 & 224) >> 5 << 5;
                            copyRange(player, ballPos, 0, 2);
                            // sinTable is indexed by byte angle; the second lookup is a quarter
                            // turn on (64 of 256), masked back into 0..255. Force is 100/256 of
                            // speed.
                            ballPos[3] = force * sinTable[dy] >> 8;
                            ballPos[4] = force * sinTable[dy + 64 & 255] >> 8;
                            ballPos[0] += ballPos[3] >> 1;
                            ballPos[1] += ballPos[4] >> 1;
                        }
                    } else {
                        // A long pass goes with flags 4 (lofted), a short one with flags 1.
                        startPass(player, players[player[28] & 1][player[28] >> 1], longPassPending ? 4 : 1, -1);
                        shortPassPending = false;
                        longPassPending = false;
                        handled = 1;
                    }
                }

                if (handled == 0) {
                    moveTowards(84, player);
                }

                // A teamState 1 side whose player has left action 9 for anything but 37 raises switchRequested.
                if (teamState[side][0] == 1 && player[25] != 9 && player[25] != 37) {
                    switchRequested = true;
                }
                break;
            }
            case 10: {
                if (teamState[side][0] == 1) {
                    controlledPlayer = player;
                }

                if ((player[10] & 1024) == 0) {
                    chooseTargets(player);
                    scanOpponents(player);
                    if ((ballPos[10] & 32) != 0) {
                        if (player[27] <= 0 && (ballPos[10] & 1024) != 0) {
                            if (teamState[side][0] == 1 && index != 0) {
                                applyAction(player, side, 0, 0, 13);
                                controlledPlayer = player;
                            }
                        } else {
                            --player[27];
                            clearVelocity(player);
                            player[10] |= 1;
                            if ((ballPos[10] & 1024) != 0 || ballCurveZ[3] < 306 || player[30] >= 5 || passCharge == 0 && shotCharge == 0) {
                                if (player[30] < 5) {
                                    if (ballPos[2] >= 313344) {
                                        if (shotCharge == 0) {
                                            setAnim(player, 2);
                                        } else {
                                            setAnim(player, 23);
                                            player[17] = player[29];
                                        }
                                    } else if (shotCharge > 0) {
                                        setAnim(player, 31);
                                    } else {
                                        setAnim(player, 3);
                                    }
                                }
                            } else {
                                if (teamState[side][0] == 1 && passCharge > 0 || player[23] != 2 && teamState[side][0] == 0 && (MathUtil.random() & 31) > 25) {
                                    applyAction(player, side, 0, 0, 69);
                                }

                                // Whole field units are << 16: 10485760 is 160 << 16, 1638400 is
                                // 25 << 16, and the x bounds 2424832 and 3866624 are 37 and 59 <<
                                // 16, 11 either side of the centre 48 << 16. The distance is
                                // measured from the other end when player[20] is 128.
                                dx = 10485760 - player[1];
                                if (player[20] == 128) {
                                    dx = 10485760 - dx;
                                }

                                // Falls through to the actions below only for a teamState 1 side
                                // with shotCharge above 0, or for a teamState 0 player with player[23]
                                // not 2, player[43] equal to 3, x strictly between the two bounds,
                                // and a roll of random & 31 above 20 (11 chances in 32); otherwise
                                // the switch ends here.
                                if ((teamState[side][0] != 1 || shotCharge <= 0) &&
                                        (player[23] == 2 || teamState[side][0] != 0 || player[43] != 3 || player[0] <= 2424832 || player[0] >= 3866624 || (MathUtil.random() & 31) <= 20)) {
                                    break;
                                }

                                // Within 25 << 16 of the end: action 70 while shotCharge is under
                                // 50, otherwise animation 35 and action 82; farther away: action 71.
                                if (dx < 1638400) {
                                    if (shotCharge < 50) {
                                        applyAction(player, side, 0, 0, 70);
                                    } else {
                                        setAnim(player, 35);
                                        player[17] = player[29];
                                        applyAction(player, side, 0, 0, 82);
                                    }
                                } else {
                                    applyAction(player, side, 0, 0, 71);
                                }
                            }
                        }
                    } else {
                        applyAction(player, side, 0, 0, 0);
                    }
                }
                break;
            }
            case 11: {
                setPieceTaker = player;
                handlesTouch = true;
                if (moveTowards(42, player)) {
                    if ((eventFlags & 384) != 0) {
                        if (player[0] < 3145728) {
                            player[17] = 64;
                            player[16] = 64;
                        } else {
                            player[17] = 192;
                            player[16] = 192;
                        }
                    }

                    applyAction(player, side, 0, 0, player[26]);
                }

                if (skipWalk) {
                    skipWalk = false;
                    snapToTargets();
                }

                if ((eventFlags & 50331648) != 0) {
                    cameraTarget = player;
                }
                break;
            }
            case 12: {
                setPieceTaker = player;
                handlesTouch = true;
                if ((eventFlags & 33622016) == 0) {
                    cameraTarget = player;
                }

                if (skipWalk) {
                    skipWalk = false;
                    snapToTargets();
                }

                if ((eventFlags & 384) != 0) {
                    int animTick = player[22];
                    // Places the ball animTick - 1 steps ahead along player[17], each step being the
                    // table value * 275 >> 9, at height 332800.
                    ballPos[0] = player[0] + (animTick - 1) * (sinTable[player[17]] * 275 >> 9);
                    ballPos[1] = player[1] + (animTick - 1) * (sinTable[player[17] + 64 & 255] * 275 >> 9);
                    ballPos[2] = 332800;
                    ballPos[19] = player[17];
                    ballPos[5] = 0;
                    setAnim(player, 36);
                    chooseTargets(player);
                    scanOpponents(player);
                    // Without a pass press the player stays in action 12 with animation 36, and
                    // the kick and phase 128 wait for a later tick.
                    if (!shortPassPending && !longPassPending) {
                        break;
                    }

                    applyAction(player, side, ballPos[0], ballPos[1], 23);
                    enterPhase(128, 0);
                    break;
                }

                if ((eventFlags & 12288) != 0) {
                    setAnim(player, 29);
                    player[17] = player[29];
                    if (!shortPassPending && !longPassPending) {
                        break;
                    }

                    applyAction(player, side, ballPos[0], ballPos[1], 15);
                    enterPhase(4096, 0);
                    break;
                }

                if ((eventFlags & 786432) != 0) {
                    setAnim(player, 46);
                    player[17] = player[20];
                    ballPos[0] = player[0];
                    ballPos[1] = player[1];
                    ballPos[2] = 170666;
                    ballPos[5] = 0;
                    if (!shortPassPending && !longPassPending) {
                        break;
                    }

                    applyAction(player, side, ballPos[0], ballPos[1], 30);
                    enterPhase(4096, 0);
                    break;
                }

                if ((eventFlags & 3584) != 0) {
                    player[17] = player[29];
                    if (shortPassPending || longPassPending) {
                        applyAction(player, side, ballPos[0], ballPos[1], 18);
                        enterPhase(512, 0);
                    }
                } else {
                    if ((eventFlags & 229376) != 0) {
                        player[17] = player[29];
                        if (shortPassPending || longPassPending || shotPending) {
                            applyAction(player, side, ballPos[0], ballPos[1], 22);
                            enterPhase(32768, 0);
                        }
                        break;
                    }

                    if ((eventFlags & 117440512) != 0) {
                        player[17] = player[29];
                        if (shotPending) {
                            applyAction(player, side, ballPos[0], ballPos[1], 68);
                            enterPhase(67108864, 0);
                        }
                        break;
                    }

                    // An exact comparison: this branch runs only when 268435456 is the sole event
                    // bit, replaying player[26] and deferredEvent once shotPending is set.
                    if (eventFlags == 268435456) {
                        player[17] = player[29];
                        if (shotPending) {
                            applyAction(player, side, ballPos[0], ballPos[1], player[26]);
                            enterPhase(deferredEvent, 0);
                        }
                        break;
                    }

                    player[17] = player[29];
                }
                break;
            }
            case 13: {
                // Action 13 is kept only by the controlledPlayer on a teamState 1 side while
                // eventFlags is exactly 64; any other case returns to action 0 and clears
                // controlledPlayer.
                if (player != controlledPlayer || teamState[side][0] != 1 || eventFlags != 64) {
                    applyAction(player, side, 0, 0, 0);
                    controlledPlayer = null;
                    break;
                }

                if (player[30] > autoChaseDistance(player)) {
                    player[16] = player[29];
                }

                moveTowards(320, player);
                if ((ballPos[10] & 128) == 0 && player[30] < 6 && angleDiff(player[29], player[17]) < 16 && player[30] < 7) {
                    player[16] = player[29];
                }
                break;
            }
            case 14:
            case 72:
            case 77: {
                handlesTouch = true;
            }
            case 83: {
                --player[27];
                if (player[27] <= 0) {
                    applyAction(player, side, 0, 0, player[26]);
                }
                break;
            }
            case 15: {
                handlesTouch = true;
                moveTowards(10, player);
                if ((player[10] & 1024) != 0 || (keeperParts[side][1][10] & 1024) != 0) {
                    ballPos[18] = player[13] << 1 | side;
                    if (shortPassPending) {
                        if (keeperShortTarget != null) {
                            startPass(player, keeperShortTarget, 1, 64);
                        }

                        shortPassPending = false;
                    } else if (longPassPending) {
                        if (keeperLongTarget != null) {
                            startPass(player, keeperLongTarget, 4, 64);
                        }

                        longPassPending = false;
                    }

                    keeperShortTarget = null;
                }
                break;
            }
            case 16: {
                if ((eventFlags & 532480) == 0 && (ballPos[10] & 32) != 0) {
                    applyAction(player, side, 0, 0, 0);
                }
                break;
            }
            case 18: {
                phaseTimer = 10;
                handlesTouch = true;
                moveTowards(76, player);
                if ((player[10] & 1024) != 0) {
                    ballPos[18] = player[13] << 1 | side;
                    findNearestUnit(aimCursor, activeSide, 0);
                    // The first call is made for its update of distanceMetric. Within 2 units
                    // (262144, squared) the pass goes to the activeSide unit nearest aimCursor, otherwise to
                    // aimCursor itself.
                    if (distanceMetric < 262144) {
                        shortPassTarget = findNearestUnit(aimCursor, activeSide, 0);
                        startPass(player, shortPassTarget, 4, -1);
                    } else {
                        startPass(player, aimCursor, 4, -1);
                    }
                }
                break;
            }
            case 21: {
                if ((eventFlags & 402898944) == 0) {
                    --player[27];
                    if (player[27] <= 0) {
                        applyAction(player, side, 0, 0, 0);
                    }
                } else if (moveTowards(130, player)) {
                    player[17] = player[29];
                    clearVelocity(player);
                }
                break;
            }
            case 22: {
                handlesTouch = true;
                moveTowards(2, player);
                if ((player[10] & 1024) != 0) {
                    ballPos[18] = player[13] << 1 | side;
                    if (shotPending) {
                        takeShot(player);
                        shotPending = false;
                        aimedShot = true;
                    } else if (shortPassPending || longPassPending) {
                        findNearestUnit(aimCursor, activeSide, 0);
                        if (distanceMetric < 262144) {
                            shortPassTarget = findNearestUnit(aimCursor, activeSide, 0);
                            startPass(player, shortPassTarget, distanceMetric > 393216 ? 4 : 1, 64);
                        } else {
                            // Out of passing range: strikeX and strikeY are set to 50, takeShot
                            // starts a shot and both pending presses are dropped.
                            strikeX = strikeY = 50;
                            takeShot(player);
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
                --player[27];
                if (player[27] == 0) {
                    applyAction(player, side, 0, 0, player[26]);
                }

                // animTable[player[23]][2] is the countdown value at which the ball is released;
                // equality is tested, so it fires once as player[27] counts down through it.
                if (player[27] == animTable[player[23]][2]) {
                    int[] receiver = players[player[28] & 1][player[28] >> 1];
                    kickBallTo(ballPos, receiver, 4);
                    applyAction(receiver, player[28] & 1, 0, 0, 10);
                    shortPassPending = false;
                    longPassPending = false;
                }

                // Until that value the ball rides animTick - 2 steps ahead and 25600 higher per
                // animTick above 332800; animTick 3 gives height 409600.
                if (player[27] > animTable[player[23]][2]) {
                    int animTick = player[22];
                    ballPos[0] = player[0] + (animTick - 2) * (sinTable[player[17]] * 275 >> 9);
                    ballPos[1] = player[1] + (animTick - 2) * (sinTable[player[17] + 64 & 255] * 275 >> 9);
                    ballPos[2] = 332800 + animTick * 25600;
                    ballPos[5] = 0;
                }
                break;
            }
            case 24:
            case 25: {
                player[17] = player[29];
                break;
            }
            case 61: {
                --player[27];
                if (player[27] <= 0) {
                    applyAction(player, side, 0, 0, 26);
                }
            }
            case 26: {
                if (gameMode != 3) {
                    if (moveTowards(9, player) || (ballPos[10] & 256) != 0 || eventFlags != 64) {
                        clearVelocity(player);
                        setAnim(player, 8);
                    } else {
                        setAnim(player, 28);
                    }
                } else {
                    clearVelocity(player);
                    setAnim(player, 8);
                }

                player[17] = player[29];
                player[16] = player[29];
                computeTarget(side, player);
                decideKeeperMove(side, player);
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

                if (activeSide == side || (eventFlags & 64) == 0 || !ballInDefense) {
                    applyAction(player, side, 0, 0, 26);
                } else if (player[30] < 3) {
                    applyAction(player, side, 0, 0, 28);
                }

                steerUnit(side, player, ballPos);
                // Once player[50] runs out it is left at 1, so from then on player[49] halves every
                // tick: 40, 20, 10, 5.
                if (player[50] > 0 && --player[50] == 0) {
                    player[49] >>= 1;
                    player[50] = 1;
                }

                if (moveTowards(9, player)) {
                    clearVelocity(player);
                }

                player[17] = player[29];
                player[16] = player[29];
                break;
            }
            case 28: {
                handlesTouch = true;
                clearVelocity(player);
                --player[27];
                if (player[27] <= 0) {
                    applyAction(player, side, 0, 0, player[26]);
                }

                if (((player[10] & 1024) != 0 || (keeperParts[side][1][10] & 1024) != 0) && player[26] == 26) {
                    takePossession(player, side);
                    clearVelocity(ballPos);
                    if (gameMode != 3 && gameMode != 4) {
                        enterPhase(262144, -1);
                    }
                }
                break;
            }
            case 29: {
                setPieceTaker = player;
                if (skipWalk) {
                    skipWalk = false;
                    snapToTargets();
                }

                --player[27];
                if (player[27] <= 0 && eventFlags == 262144 && moveTowards(10, player)) {
                    enterPhase(524288, 0);
                }

                // Same eight-way rounding as in case 9; the ball is held player[11] along it at
                // height 256000.
                int snapped = (player[17] + 16 & 224) >> 5 << 5;
                ballPos[0] = player[0] + (sinTable[snapped] * player[11] >> 8);
                ballPos[1] = player[1] + (sinTable[snapped + 64 & 255] * player[11] >> 8);
                ballPos[2] = 256000;
                ballPos[5] = 0;
                break;
            }
            case 30: {
                if (shortPassPending) {
                    if (keeperShortTarget != null) {
                        dx = keeperShortTarget[0] - player[0] >> 8;
                        dy = keeperShortTarget[1] - player[1] >> 8;
                    }
                } else if (longPassPending && keeperLongTarget != null) {
                    dx = keeperLongTarget[0] - player[0] >> 8;
                    dy = keeperLongTarget[1] - player[1] >> 8;
                }

                // With no matching target both deltas stay 0 from the start of the method.
                player[17] = MathUtil.angle(dx, dy) & 255;
                --player[27];
                if (player[27] == 0) {
                    applyAction(player, side, 0, 0, player[26]);
                }

                if (player[27] == animTable[player[23]][2]) {
                    ballPos[18] = player[13] << 1 | side;
                    if (shortPassPending) {
                        if (keeperShortTarget != null) {
                            kickBallTo(ballPos, keeperShortTarget, 1);
                            applyAction(keeperShortTarget, side, 0, 0, 10);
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
                int stepsLeft = (256 - ballPos[3]) / (ballPos[4] + 1);
                if (player[26] == 55) {
                    // Follow action 55 uses the span between fields 2 and 3 of animation 15
                    // instead of 10.
                    limit = animTable[15][3] - animTable[15][2];
                }

                if (stepsLeft <= limit) {
                    applyAction(player, side, 0, 0, player[26]);
                }

                // Tested after the threshold, so action 26 is requested last when both conditions
                // hold.
                if ((ballPos[10] & 64) == 0) {
                    applyAction(player, side, 0, 0, 26);
                }
                break;
            }
            case 32: {
                cameraTarget = player;
                ballPos[10] |= 512;
                --player[27];
                if (player[27] <= 0) {
                    applyAction(player, side, 0, 0, 9);
                }
                break;
            }
            case 34: {
                moveTowards(12, player);
                if ((ballPos[10] & 128) != 0 || eventFlags != 64) {
                    applyAction(player, side, 0, 0, player[26]);
                }
                break;
            }
            case 36: {
                if (player != shortPassTarget && player != longPassTarget) {
                    applyAction(player, side, player[18], player[19], 1);
                }

                if (player == shortPassTarget || player == longPassTarget) {
                    // Keeps a focused player's player[30] within 9..13: above 13 its destination is
                    // set 5 table steps along player[29] with animation 28, below 9 as far back with
                    // animation 0.
                    if (player[30] > 13) {
                        setDestination(player, player[0] + 5 * sinTable[player[29] & 255], player[1] + 5 * sinTable[player[29] + 64 & 255]);
                        setAnim(player, 28);
                    }

                    if (player[30] < 9) {
                        setDestination(player, player[0] - 5 * sinTable[player[29] & 255], player[1] - 5 * sinTable[player[29] + 64 & 255]);

                        setAnim(player, 0);
                    }

                    player[50] = 20;
                }

                if (moveTowards(10, player)) {
                    clearVelocity(player);
                    setAnim(player, 31);
                }
                break;
            }
            case 37: {
                handlesTouch = true;
                --player[27];
                if (player[27] == animTable[player[23]][2]) {
                    kickBallTo(ballPos, passTarget, passFlags);
                    if (passTarget != aimCursor) {
                        applyAction(passTarget, -1, 0, 0, 10);
                    }
                }

                if (player[27] == 0) {
                    applyAction(player, -1, 0, 0, player[26]);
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
                handlesTouch = true;
                --player[27];
                if (player[27] == animTable[player[23]][2]) {
                    if (aimedShot) {
                        startShot(player, planAimedShot(player, side));
                        aimedShot = false;
                    } else {
                        startShot(player, planKick(player, side));
                    }
                }

                if (player[27] == 0) {
                    applyAction(player, side, 0, 0, player[26]);
                    if (teamState[activeSide][0] == 1) {
                        controlledPlayer = null;
                    }
                }
                break;
            }
            case 48: {
                int holder = ballPos[18];
                foulSeverity = 1;
                foulTimer = 10;
                // ballPos[18] packs the holder as index << 1 | team, so holder & 1 is the team and
                // holder >> 1 the index into players[team]; index 3 on team 1 is stored as 7.
                if ((player[10] & 33554432) != 0 && (holder & 1) != side) {
                    int lookDir = MathUtil.angle(player[0] - players[holder & 1][holder >> 1][0], player[1] - players[holder & 1][holder >> 1][1]);
                    int turnAmount;
                    // Fires only when the holder's heading differs from the direction toward this
                    // player by 80 to 176 of 256, and then 25 times in 64; of those, 20 in 64 set
                    // foulSeverity 3 and the rest 2.
                    if ((turnAmount = angleDiff(players[holder & 1][holder >> 1][17], lookDir)) > 80 && turnAmount < 176
                            && (MathUtil.random() & 63) < 25) {
                        if ((MathUtil.random() & 63) < 20) {
                            foulSeverity = 3;
                        } else {
                            foulSeverity = 2;
                        }

                        foulX = player[0];
                        foulY = player[1];
                        fouledSide = side ^ 1;
                        fouler = player;
                    }
                }

                if ((player[10] & 1024) != 0 || (player[10] & 33554432) != 0) {
                    if ((holder & 1) != side && players[holder & 1][holder >> 1][25] == 9) {
                        // A holder with [30] of 3 or more loses its action and this player
                        // takes action 9; the break skips the damping and the fall-through into
                        // case 47.
                        if (players[holder & 1][holder >> 1][30] >= 3) {
                            applyAction(players[holder & 1][holder >> 1], side ^ 1, 0, 0, 0);
                            takePossession(player, side);
                            applyAction(player, side, 0, 0, 9);
                            break;
                        } else {
                            // Only one injuredPlayer at a time, and only a holder whose [51] is 0.
                            if (foulSeverity == 3 && injuredPlayer == null && players[holder & 1][holder >> 1][51] == 0) {
                                injuredPlayer = players[holder & 1][holder >> 1];
                                applyAction(players[holder & 1][holder >> 1], side ^ 1, 0, 0, 86);
                            } else {
                                applyAction(players[holder & 1][holder >> 1], side ^ 1, 0, 0, 77);
                            }

                            takePossession(player, side);
                            applyAction(player, side, 0, 0, 9);
                        }
                    } else {
                        applyAction(players[holder & 1][holder >> 1], side ^ 1, 0, 0, 9);
                    }
                }

                // Damps velocity to 230/256 per tick, 1000 to 898, and faces the player along it
                // before running into case 47.
                player[3] = player[3] * 230 >> 8;
                player[4] = player[4] * 230 >> 8;
                player[17] = MathUtil.angle(player[3], player[4]);
            }
            case 47: {
                handlesTouch = true;
                --player[27];
                if (player[27] == 0) {
                    applyAction(player, side, 0, 0, player[26]);
                } else if (player[27] < animTable[player[23]][2]) {
                    clearVelocity(player);
                }
                break;
            }
            case 62: {
                boolean actionChanged = false;
                // player[28] is compared with the packed holder code in ballPos[18].
                if (activeSide != side && (eventFlags & 64) != 0 && player[28] == ballPos[18]) {
                    if (player[30] < 5 && player[50] > 30) {
                        applyAction(player, side, 0, 0, 63);
                        actionChanged = true;
                    } else if (ballPos[10] == 0) {
                        applyAction(player, side, 0, 0, 34);
                    }
                } else {
                    applyAction(player, side, 0, 0, 0);
                }

                int holder = ballPos[18];
                aimUnit(side, player, ballPos);
                if (player[49] > 5) {
                    if (player[50] > 0 && --player[50] == 0) {
                        player[49] -= 4;
                        if (player[49] < 0) {
                            player[49] = 0;
                        }

                        // Re-arms the timer from difficulty and player[39]: difficulty 2 with player[39]
                        // 128 gives 5 + 25 = 30.
                        player[50] = 5 + (25 * difficulty * (256 - player[39]) >> 8);
                        setAnim(player, 28);
                    }
                } else {
                    int[] attacker = players[(holder & 1)][(holder >> 1)];
                    // Post-increment: the count rises every tick even when the rest of the test
                    // fails, and fires on the tick the old value passes 15.
                    if (player[50]++ > 15 && attacker != null && attacker[30] < 3 && player[30] < 3) {
                        applyAction(player, side, 0, 0, 48);
                        actionChanged = true;
                    }
                }

                if (!actionChanged) {
                    if (moveTowards(9, player)) {
                        clearVelocity(player);
                    }

                    player[16] = player[29];
                    player[17] = player[29];
                }
                break;
            }
            case 63: {
                if (activeSide != side && player[30] <= 10) {
                    --player[27];
                    // the shadowing ends in a slide at the ball (applyAction aims it)
                    if (player[27] == 0) {
                        applyAction(player, side, 0, 0, 48);
                        break;
                    }

                    int[] attacker = players[activeSide][ballPos[18] >> 1];
                    // dodgeFlip picks which side of the attacker's heading to aim at, with its
                    // sign flipped when the difference wraps past half a turn; the aim point is 2
                    // table steps out at 16 of 256 off that heading.
                    int dodgeFlip = player[29] - attacker[17] > 0 ? 1 : -1;
                    dx = player[29] - attacker[17];
                    if (dx < -128 || dx > 128) {
                        dodgeFlip *= -1;
                    }

                    if (dodgeFlip == -1) {
                        dx = MathUtil.angle(
                                attacker[0] + 2 * sinTable[attacker[17] + 16 & 255] - player[0] >> 8,
                                attacker[1] + 2 * sinTable[attacker[17] + 16 + 64 & 255] - player[1] >> 8);
                    } else {
                        dx = MathUtil.angle(
                                attacker[0] + 2 * sinTable[attacker[17] - 16 & 255] - player[0] >> 8,
                                attacker[1] + 2 * sinTable[attacker[17] - 16 + 64 & 255] - player[1] >> 8);
                    }

                    player[16] = dx;
                    moveTowards(320, player);
                } else {
                    applyAction(player, side, 0, 0, 0);
                }
                break;
            }
            case 68: {
                handlesTouch = true;
                moveTowards(10, player);
                if ((player[10] & 1024) != 0) {
                    ballPos[18] = player[13] << 1 | side;
                    takeShot(player);
                    shotPending = false;
                    aimedShot = true;
                    enterPhase(64, -1);
                }
                break;
            }
            case 69: {
                handlesTouch = true;
                clearVelocity(player);
                player[10] |= 1;
                shortPassTarget = findNearestUnit(player, side, 0);
                if ((player[10] & 1024) != 0) {
                    takePossession(player, side);
                    if (shortPassTarget != null) {
                        player[28] = shortPassTarget[13] << 1 | side;
                        applyAction(shortPassTarget, side, 0, 0, 10);
                        kickBallTo(ballPos, shortPassTarget, 1);
                        applyAction(player, side, 0, 0, 72);
                        if (teamState[side][0] == 1) {
                            controlledPlayer = shortPassTarget;
                        }
                    }
                }
                break;
            }
            case 70: {
                handlesTouch = true;
                clearVelocity(player);
                player[10] |= 1;
                if (teamState[side][0] == 1) {
                    controlledPlayer = null;
                }

                if ((player[10] & 1024) != 0) {
                    takePossession(player, side);
                    startShot(player, planKick(player, side));
                    applyAction(player, side, 0, 0, 72);
                }
                break;
            }
            case 71: {
                handlesTouch = true;
                clearVelocity(player);
                player[10] |= 1;
                if (teamState[side][0] == 1) {
                    controlledPlayer = null;
                }

                if ((player[10] & 1024) != 0) {
                    takePossession(player, side);
                    kickForward(player, side);
                    applyAction(player, side, 0, 0, 72);
                }
                break;
            }
            case 73: {
                player[18] = player[14];
                player[19] = player[15];
                if (gameMode != 2) {
                    if (teamState[side][6] == 0) {
                        // The shift binds after the subtraction, so the limit is (160 -
                        // defenceLine[side ^ 1] - 3) << 16; defenceLine 40 gives 117 << 16. Side 0 is
                        // capped below it, side 1 is kept at least 3 past defenceLine, and game mode
                        // 2 skips both.
                        if (player[19] > 160 - defenceLine[side ^ 1] - 3 << 16) {
                            player[19] = 160 - defenceLine[side ^ 1] - 3 << 16;
                        }
                    } else if (player[19] < defenceLine[side ^ 1] + 3 << 16) {
                        player[19] = defenceLine[side ^ 1] + 3 << 16;
                    }
                }

                if (moveTowards(1, player)) {
                    clearVelocity(player);
                    setAnim(player, 31);
                    player[16] = player[29];
                } else {
                    setAnim(player, 28);
                }

                // Counts down only while eventFlags is exactly 64.
                if (eventFlags == 64 && --player[27] <= 0) {
                    applyAction(player, side, 0, 0, 0);
                }
                break;
            }
            case 74: {
                player[18] = player[14];
                player[19] = player[15];
                if (gameMode != 2) {
                    if (teamState[side][6] == 0) {
                        if (player[19] > 160 - defenceLine[side ^ 1] - 3 << 16) {
                            player[19] = 160 - defenceLine[side ^ 1] - 3 << 16;
                        }
                    } else if (player[19] < defenceLine[side ^ 1] + 3 << 16) {
                        player[19] = defenceLine[side ^ 1] + 3 << 16;
                    }
                }

                if (moveTowards(1, player)) {
                    clearVelocity(player);
                    setAnim(player, 31);
                } else {
                    setAnim(player, 28);
                }

                if ((eventFlags & 402653248) != 0) {
                    if (eventFlags == 64 && --player[27] <= 0) {
                        applyAction(player, side, 0, 0, 0);
                    }
                } else {
                    applyAction(player, side, 0, 0, 0);
                }
                break;
            }
            case 75: {
                handlesTouch = true;
                player[17] = player[29];
                --player[27];
                if (player[27] == 0) {
                    int holder;
                    // Returns to action 9 only when the packed holder matches this player's team and
                    // index.
                    if (((holder = ballPos[18]) & 1) != side || holder >> 1 != player[13]) {
                        applyAction(player, side, 0, 0, 0);
                    } else {
                        applyAction(player, side, 0, 0, 9);
                    }
                }
                break;
            }
            case 76: {
                if (moveTowards(2, player)) {
                    applyAction(player, side, 0, 0, player[26]);
                } else {
                    dx = player[18] - player[14] >> 8;
                    dy = player[19] - player[15] >> 8;
                    // The target is refreshed only after drifting more than 512 in >> 8 units (512
                    // squared is 262144), which is 2 << 16.
                    if (dx * dx + dy * dy > 262144) {
                        player[14] = player[18];
                        player[15] = player[19];
                    }
                }
                break;
            }
            case 80: {
                if (moveTowards(34, player)) {
                    applyAction(player, side, 0, 0, player[26]);
                }
                break;
            }
            case 81: {
                if (eventFlags != 4) {
                    applyAction(player, side, 0, 0, player[26]);
                }
                break;
            }
            case 82: {
                handlesTouch = true;
                clearVelocity(player);
                player[10] |= 1;
                player[17] = player[29];
                if (teamState[side][0] == 1) {
                    controlledPlayer = null;
                }

                if ((player[10] & 1024) != 0) {
                    takePossession(player, side);
                    startShot(player, planKick(player, side));
                    applyAction(player, side, 0, 0, 83);
                }
                break;
            }
            case 84: {
                boolean actionChanged = false;
                // dx becomes the ball's absolute x distance from the centre 48 << 16.
                if ((dx = ballPos[0] - 3145728) < 0) {
                    dx = -dx;
                }

                // Called for its update of distanceMetric.
                findNearestUnit(ballPos, side ^ 1, 0);
                if (player[30] < 2) {
                    if (dx <= 1900544 && (teamState[side][6] != 1 || player[1] >= 8716288) && (teamState[side][6] != 0 || player[1] <= 1769472)) {
                        applyAction(player, side, 0, 0, player[26]);
                        actionChanged = true;
                    } else if ((player[10] & 1024) != 0) {
                        takePossession(player, side);
                        startPass(player, findNearestUnit(player, side, 0), 1, -1);
                        actionChanged = true;
                    } else {
                        moveTowards(76, player);
                    }
                } else if (distanceMetric < (player[30] - 2) * (player[30] - 2) << 16 || ballPos[10] != 0 || dx > 1900544 || eventFlags != 64) {
                    applyAction(player, side, 0, 0, 26);
                    actionChanged = true;
                }

                if (!actionChanged) {
                    // Projects the ball 10 velocity steps ahead and intersects that path, in whole
                    // units, with the horizontal line at the player's y from x 0 to 96; the player runs
                    // to the crossing x.
                    dx = ballPos[0] + ballPos[3] * 10;
                    dy = ballPos[1] + ballPos[4] * 10;
                    int[][] line = new int[4][2];
                    int[] intersect = new int[2];
                    line[0][0] = ballPos[0] >> 16;
                    line[0][1] = ballPos[1] >> 16;
                    line[1][0] = dx >> 16;
                    line[1][1] = dy >> 16;
                    line[2][0] = 0;
                    line[2][1] = player[1] >> 16;
                    line[3][0] = 96;
                    line[3][1] = line[2][1];
                    MathUtil.intersect(line, intersect);
                    player[14] = intersect[0] << 16;
                    player[15] = player[1] - ballPos[4];
                    player[6] = 300;
                    moveTowards(76, player);
                }
                break;
            }
            case 85: {
                if (--player[27] <= 0) {
                    applyAction(player, side, 0, 0, player[26]);
                }

                // Velocity decays to 220/256 per tick.
                player[3] = player[3] * 220 >> 8;
                player[4] = player[4] * 220 >> 8;
                if (((player[10] & 1024) != 0 || (keeperParts[side][1][10] & 1024) != 0) && player[26] == 26) {
                    takePossession(player, side);
                    clearVelocity(ballPos);
                    if (gameMode != 3 && gameMode != 4) {
                        enterPhase(262144, -1);
                    }
                }

                handlesTouch = true;
                break;
            }
            case 86: {
                handlesTouch = true;
                player[10] |= 16777216;
                --player[27];
                if (player[27] <= 0) {
                    applyAction(player, side, 0, 0, player[26]);
                    // Leaving the injury scales player[42], player[32] and player[31] to 190/256 each time,
                    // 256 to 190.
                    player[42] = player[42] * 190 >> 8;
                    player[32] = player[32] * 190 >> 8;
                    player[31] = player[31] * 190 >> 8;
                }
                break;
            }
            case 87: {
                handlesTouch = true;
                --player[27];
                // During the last animTable[1][2] ticks the player shows animation 1, frame 1 in the
                // final half, sliding with velocity damped to 220/256; before that it shows
                // animation 28.
                if (player[27] < animTable[1][2]) {
                    player[23] = 1;
                    if (player[27] <= animTable[1][2] >> 1) {
                        player[22] = 1;
                    } else {
                        player[22] = 0;
                    }

                    player[3] = player[3] * 220 >> 8;
                    player[4] = player[4] * 220 >> 8;
                } else {
                    player[23] = 28;
                }

                if (player[27] <= 0) {
                    applyAction(player, side, 0, 0, 0);
                }
            }
        }

        return handlesTouch;
    }

    private static final void resolveSave(int[] unit, int team) {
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

                applyAction(unit, team, 0, 0, sfl);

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

                // Aims at y 160 << 16 or 0 by teamState[team][6]; the ball is placed twice defender
                // state 0's unit[11] along that direction.
                sfl = MathUtil.angle(sfl >> 8, (((teamState[team][6] == 1 ? 160 : 0) << 16) - ballPos[1]) >> 8);

                ballPos[3] = sinTable[sfl & 0xFF];
                ballPos[4] = sinTable[(sfl + 64) & 0xFF];
                ballPos[0] = keeperParts[team][0][0] + (sinTable[sfl & 0xFF] * (keeperParts[team][0][11] << 1) >> 8);
                ballPos[1] = keeperParts[team][0][1] + (sinTable[(sfl + 64) & 0xFF] * (keeperParts[team][0][11] << 1) >> 8);
                break;

            case 52:
                applyAction(unit, team, 0, 0, 53);
                break;

            case 54:
                enterPhase(262144, -1);

                applyAction(unit, team, 0, 0, 29);
                break;

            case 55:
                enterPhase(262144, -1);

                applyAction(unit, team, 0, 0, 29);
                break;
        }
    }

    private static final void moveUnit(int[] unit, int team) {
        int slot = unit[13];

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

        if (slot == 0) {
            // While defender state 0 is curve-driven the unit itself does not move either.
            if ((keeperParts[team][0][10] & 0x800000) == 0) {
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
                final int[] unitdef = keeperParts[team][dif];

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
     * With animTable[a][3] positive it is the length in ticks; otherwise ticks are divided by
     * animTable[a][4], which must then be nonzero, and the animation ends after frame
     * animTable[a][1]. Either way it continues with animTable[a][7]. Animation 46 holds while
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

        for (int team = 0; team <= 1; team++) {
            // Reset to the field length, then lowered to the smallest distance of any updated
            // player other than index 0 from y 0 for side 0, or from y 160 for side 1.
            teamState[team][7] = 160;

            for (int slot = 0; slot < 11; slot++) {
                final int[] unit = players[team][slot];

                // In gameMode 2 only index 0 of team 1 is updated.
                if ((gameMode == 2) && (team == 1) && (slot > 0)) {
                    continue;
                }

                if ((unit[51] == 2) && (unit[25] != 80)) {
                    continue;
                }

                if (slot != 0) {
                    if ((teamState[team][6] == 0) && (unit[1] >> 16 < teamState[team][7])) {
                        teamState[team][7] = unit[1] >> 16;
                    } else if ((teamState[team][6] == 1) && (160 - (unit[1] >> 16) < teamState[team][7])) {
                        teamState[team][7] = 160 - (unit[1] >> 16);
                    }
                }

                boolean held = false;

                // Runs only on frames where eventFlags has bits 0, 1, 3 and 4 clear.
                if (((eventFlags & ((1 << 4) | (1 << 3) | (1 << 1) | (1 << 0))) == 0) && (unit == controlledPlayer) && (teamState[team][0] == 1) && ((team != activeSide) || ((ballPos[10] & 160) == 0))) {
                    tmx = unit[25];

                    if ((tmx != 13) && (tmx != 14) && (tmx != 69) && (tmx != 71) && (tmx != 70) && (tmx != 77) && (tmx != 82) && (tmx != 83) && (tmx != 86) && (tmx != 10)) {
                        applyAction(unit, team, 0, 0, 13);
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

                moveUnit(unit, team);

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
                        // ballPos[18] is decoded the same way.
                        updateGridCells(unit, (((slot << 1)) | team));
                    }

                    if ((slot == 0) && (unit[25] != 39) && (unit[25] != 40) && (unit[25] != 41) && (unit[25] != 42) && (unit[25] != 43) && (unit[25] != 44) && (unit[25] != 45) && (unit[25] != 46) && (unit[25] != 56) && (unit[25] != 57) && (unit[25] != 58) && (unit[25] != 59) && (unit[25] != 29) && (unit[25] != 30)) {
                        copyRange(unit, keeperParts[team][0], 0, 3);

                        keeperParts[team][0][2] += (unit[12] << 8);

                        copyRange(unit, keeperParts[team][1], 0, 3);

                        // 0x3e | team tags defender state 0 as index 31, above any player index.
                        updateGridCells(keeperParts[team][0], 0x3e | team);
                    }
                }

                if (updatePlayerAction(unit, team)) {
                    held = true;
                } else {
                    held = false;
                }

                if (((unit[10] & 0x400) != 0) && (!held) && (slot != 0)) {
                    takePossession(unit, team);
                }

                // 0x400 is cleared every frame after use, so it must be set again for takePossession
                // to run on a later frame.
                unit[10] &= ~0x400;
                keeperParts[team][0][10] &= ~0x400;
                keeperParts[team][1][10] &= ~0x400;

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
        // Number of steps for the flight; a non-positive ballPos[4] divides by 1 instead.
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
    private static final void aimUnit(int team, int[] marker, int[] unit) {
        // tmp is marker[49] capped at marker[30], then raised to at least 1 (marker[30] is 0 within a
        // unit of the ball); the target lies tmp units from the position towards the goal, so the
        // marker closes in as marker[49] falls.
        int spotX = (96 / 2) << 16;
        int spotY = ((teamState[team][6] == 0) ? 0 : 160 << 16);

        int tmx = unit[0] - spotX;
        int tmy = unit[1] - spotY;
        int tmp = marker[49];

        if (tmp > marker[30]) {
            tmp = marker[30];
        }
        if (tmp < 1) {
            tmp = 1;
        }

        int len = MathUtil.sqrt((tmx >> 16) * (tmx >> 16) + (tmy >> 16) * (tmy >> 16)) + 1;
        spotX = unit[0] - tmx / len * tmp;
        spotY = unit[1] - tmy / len * tmp;

        marker[18] = spotX;
        marker[19] = spotY;
    }

    // target relative to the given unit, covering the own goal
    private static final void steerUnit(int team, int[] keeper, int[] unit) {
        int spotX = ((96 / 2) << 16) + ((keeper[0] - ((96 / 2) << 16)) >> 1);
        int spotY = ((teamState[team][6] == 0) ? 0 : 160 << 16);

        int tmy = keeper[1] - unit[1];

        // After the flip, tmy > 0 means keeper is nearer its own goal line than unit.
        if (teamState[team][6] == 0) {
            tmy = -tmy;
        }

        int tgAngle;
        int tmp;

        if (angleDiff(MathUtil.angle(keeper[3], keeper[4]), keeper[17]) > 64) {
            setAnim(keeper, 0);
        } else {
            setAnim(keeper, 28);
        }

        if (tmy > 0) {
            keeper[6] = 200;

            // >> binds looser than -, so the whole difference is shifted; unit is predicted 5
            // frames ahead, and keeper[49] can only shrink here.
            int dx = spotX - (unit[0] + unit[3] * 5) >> 8;
            int dy = spotY - (unit[1] + unit[4] * 5) >> 8;
            int distance = MathUtil.sqrt((dx * dx + dy * dy) >> 16);
            tgAngle = MathUtil.angle(dx, dy);

            if (keeper[49] > distance) {
                keeper[49] = distance;
            }

            tmp = keeper[49];

            if (tmp < 1) {
                tmp = 1;
            }
        } else {
            keeper[6] = 290;

            tmp = keeper[49];
            keeper[50] = 10;

            if (tmp < 1) {
                tmp = 1;
            }

            int dx;

            if (unit[0] < (96 / 2) << 16) {
                dx = spotX - (unit[0] + (tmp << 15)) >> 8;
            } else {
                dx = spotX - (unit[0] - (tmp << 15)) >> 8;
            }

            tgAngle = MathUtil.angle(dx, unit[1] >> 8);
        }

        spotX = unit[0] + sinTable[tgAngle & 255] * tmp;
        spotY = unit[1] + sinTable[(tgAngle + 64) & 255] * tmp;

        keeper[18] = spotX;
        keeper[19] = spotY;
    }

    /**
     * Scans indexes 1..10 of the team, skipping unit itself, [51] >= 2 and flag 0x1000000; bit 0
     * of flags measures to the target [18..19] instead of the position. Returns null when
     * none qualifies, leaving distanceMetric at 1 << 30; distances are squared 1/256 units.
     */
    private static final int[] findNearestUnit(int[] unit, int team, int flags) {
        int bestDist = 1 << 30;
        int[] nearest = null;

        for (int i = 1; i < 11; i++) {
            if (players[team][i] == unit) {
                continue;
            }
            if (players[team][i][51] >= 2) {
                continue;
            }
            if ((players[team][i][10] & 0x1000000) != 0) {
                continue;
            }

            int bx;
            int by;

            if ((flags & 1) == 0) {
                bx = unit[0] - players[team][i][0] >> 8;
                by = unit[1] - players[team][i][1] >> 8;
            } else {
                bx = unit[0] - players[team][i][18] >> 8;
                by = unit[1] - players[team][i][19] >> 8;
            }

            if (bx * bx + by * by < bestDist) {
                bestDist = bx * bx + by * by;
                nearest = players[team][i];
            }
        }

        distanceMetric = bestDist;
        return nearest;
    }

    private static final void computeTarget(int team, int[] unit) {
        // Follows the ball's x at 29/256 around 42.5 units (2785280 = 42.5 << 16): ball x 0 gives
        // 42.5, 96 about 53.4.
        int spotX = (ballPos[0] >> 8) * 29 + 2785280;
        int spotY = teamState[team][6] == 0 ? 0 : 160 << 16;
        int tmx;
        int tmy;
        int tmp;
        int angle;

        if ((gameMode == 3) && (((eventFlags & 0x7000000) != 0) || (((eventFlags & 0x18000000) != 0) && (deferredEvent == 0x04000000)))) {
            // When the low bit of shootoutKick equals team ^ 1 the target is y 160, otherwise halfway at
            // 80; x is the centre and no offset is added.
            if ((shootoutKick & 1) == (team ^ 1)) {
                spotY = 160 << 16;
            } else {
                spotY = (160 / 2) << 16;
            }

            spotX = (96 / 2) << 16;

            angle = 0;
            tmp = 0;
        } else {
            tmx = ballPos[0] - spotX;
            tmy = ballPos[1] - spotY;

            angle = MathUtil.angle(tmx >> 8, tmy >> 8);

            tmp = (tmy >> 8) * 35;
            if (tmp < 0) {
                tmp = -tmp;
            }
        }

        unit[18] = spotX + (((sinTable[angle & 255] >> 8) * tmp) >> 8);
        unit[19] = spotY + (((sinTable[(angle + 64) & 255] >> 8) * tmp) >> 8);
    }

    // keeper decisions: come out for the ball or take it
    private static final void decideKeeperMove(int team, int[] unit) {
        int tmx;
        int tmy;

        if ((unit[25] == 26) && ((eventFlags & 0x7000000) == 0)) {
            int ballBehindDefence = 1;

            // ballBehindDefence stays 1 only if no checked player is nearer this side's own end than the ball
            // while ball x lies within -29..116 units.
            for (int slot = 1; slot < layoutTable[teamState[team][1]][1]; slot++) {
                tmx = ballPos[0] - ((96 / 2) << 16);

                if ((tmx > -1900544) && (tmx < 7602176)) {
                    tmy = ballPos[1] - players[team][slot][1];

                    if (teamState[team][6] == 1) {
                        tmy = -tmy;
                    }

                    if (tmy > 0) {
                        ballBehindDefence = 0;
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

            // ballPos[18] holds (index << 1) | team, matching the grid tags.
            if ((ballBehindDefence != 0) && (inBox != 0) && (unit[30] < 27) && (players[ballPos[18] & 1][(ballPos[18] >> 1)][25] == 9) && (eventFlags == 64)) {
                applyAction(unit, team, 0, 0, 27);
            }
        }

        // leaves the squared distance of the nearest opponent in distanceMetric
        findNearestUnit(ballPos, team ^ 1, 0);

        if ((unit[25] == 26) && (distanceMetric > (unit[30] * unit[30] << 16)) && (ballPos[2] < 313344) && (eventFlags == 64) && (gameMode != 3)) {
            if (ballPos[10] == 0) {
                applyAction(unit, team, ballPos[0], ballPos[1], 84);
            }
        }
    }

    /**
     * Registers the unit's tag in the 8×8 cells of a 12×20 grid over the 96×160 field. Positions
     * are 16.16 fixed point, so >> 19 gives the cell; a y of 40 << 16 lands in row 5. unit[11] <<
     * 8 is the extent on each side, and every cell index is clamped to the grid.
     */
    private static final void updateGridCells(int[] unit, int tag) {
        int cellCapacity = 9;

        // Only the low 8 bits of the tag are kept; (index << 1) | team tags fit well inside that.
        tag = (byte) tag;

        int maxCellY;

        maxCellY = (unit[1] + (unit[11] << 8)) >> (16 + 3);

        if (maxCellY < 0) {
            maxCellY = 0;
        }
        if (maxCellY > (160 >> 3) - 1) {
            maxCellY = (160 >> 3) - 1;
        }

        int minCellY;

        minCellY = (unit[1] - (unit[11] << 8)) >> (16 + 3);

        if (minCellY < 0) {
            minCellY = 0;
        }
        if (minCellY > (160 >> 3) - 1) {
            minCellY = (160 >> 3) - 1;
        }

        int minCellX;

        minCellX = (unit[0] - (unit[11] << 8)) >> (16 + 3);

        if (minCellX < 0) {
            minCellX = 0;
        }
        if (minCellX > (96 >> 3) - 1) {
            minCellX = (96 >> 3) - 1;
        }

        int maxCellX;

        maxCellX = (unit[0] + (unit[11] << 8)) >> (16 + 3);

        if (maxCellX < 0) {
            maxCellX = 0;
        }
        if (maxCellX > (96 >> 3) - 1) {
            maxCellX = (96 >> 3) - 1;
        }

        int cellX;

        cellX = unit[0] >> (16 + 3);

        if (cellX < 0) {
            cellX = 0;
        }
        if (cellX > (96 >> 3) - 1) {
            cellX = (96 >> 3) - 1;
        }

        int cellY;

        cellY = unit[1] >> (16 + 3);

        if (cellY < 0) {
            cellY = 0;
        }
        if (cellY > (160 >> 3) - 1) {
            cellY = (160 >> 3) - 1;
        }

        // register the unit in every neighbouring cell it overlaps
        if ((cellY != maxCellY) && (cellGrid[cellX][maxCellY][0] < cellCapacity)) {
            cellGrid[cellX][maxCellY][++cellGrid[cellX][maxCellY][0]] = (byte) tag;
        }
        if ((cellY != minCellY) && (cellGrid[cellX][minCellY][0] < cellCapacity)) {
            cellGrid[cellX][minCellY][++cellGrid[cellX][minCellY][0]] = (byte) tag;
        }
        if ((cellX != minCellX) && (cellGrid[minCellX][cellY][0] < cellCapacity)) {
            cellGrid[minCellX][cellY][++cellGrid[minCellX][cellY][0]] = (byte) tag;
        }
        if ((cellX != maxCellX) && (cellGrid[maxCellX][cellY][0] < cellCapacity)) {
            cellGrid[maxCellX][cellY][++cellGrid[maxCellX][cellY][0]] = (byte) tag;
        }

        if ((cellY != maxCellY) && (cellX != minCellX) && (cellGrid[minCellX][maxCellY][0] < cellCapacity)) {
            cellGrid[minCellX][maxCellY][++cellGrid[minCellX][maxCellY][0]] = (byte) tag;
        }
        if ((cellY != minCellY) && (cellX != minCellX) && (cellGrid[minCellX][minCellY][0] < cellCapacity)) {
            cellGrid[minCellX][minCellY][++cellGrid[minCellX][minCellY][0]] = (byte) tag;
        }
        if ((cellY != maxCellY) && (cellX != maxCellX) && (cellGrid[maxCellX][maxCellY][0] < cellCapacity)) {
            cellGrid[maxCellX][maxCellY][++cellGrid[maxCellX][maxCellY][0]] = (byte) tag;
        }
        if ((cellY != minCellY) && (cellX != maxCellX) && (cellGrid[maxCellX][minCellY][0] < cellCapacity)) {
            cellGrid[maxCellX][minCellY][++cellGrid[maxCellX][minCellY][0]] = (byte) tag;
        }

        // The unit's own cell is filled last under the same cap, so a crowded cell can miss it
        // too.
        if (cellGrid[cellX][cellY][0] < cellCapacity) {
            cellGrid[cellX][cellY][++cellGrid[cellX][cellY][0]] = (byte) tag;
        }
    }

    private static final void placeWall() {
        int wallTeam = activeSide ^ 1;
        int[] pos2 = new int[13];
        int[] pos = new int[13];
        pos[0] = ballPos[0];
        pos[1] = ballPos[1];
        int sign = ballPos[0] < 3145728 ? -1 : 1;
        int bx = 3145728 + sign * 360448;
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
        int wallSize = wallSizes[findZone(pos)];
        if ((activeSide == 0 && teamState[0][6] == 1) || (activeSide == 1 && teamState[1][6] == 1)) {
            ang2 = (ang + 64) & 0xff;
        } else {
            ang2 = (ang - 64) & 0xff;
        }
        pos2[0] = pos[0] + sign * (sinTable[ang2] * (3 * (wallSize - 1) - 1) >> 1);
        pos2[1] = pos[1] + sign * (sinTable[(ang2 + 64) & 0xff] * (3 * (wallSize - 1) - 1) >> 1);
        wallSize += wallSizes[findZone(pos2)];
        for (int z = 0, n = wallSize >> 1; z < n; z++) {

            if (gameMode == 4) {
                players[wallTeam][wallOrder[wallTeam][z]][14] = players[wallTeam][wallOrder[wallTeam][z]][0] = pos[0] + sign * (sinTable[ang2] * (3 * z - 2) >> 1);
                players[wallTeam][wallOrder[wallTeam][z]][15] = players[wallTeam][wallOrder[wallTeam][z]][1] = pos[1] + sign * (sinTable[(ang2 + 64) & 0xff] * (3 * z - 2) >> 1);
                players[wallTeam][wallOrder[wallTeam][z]][3] = 0;
                players[wallTeam][wallOrder[wallTeam][z]][4] = 0;
                players[wallTeam][wallOrder[wallTeam][z]][25] = 21;

            } else {
                applyAction(players[wallTeam][wallOrder[wallTeam][z]], wallTeam, pos[0] + sign * (sinTable[ang2] * (3 * z - 2) >> 1), pos[1] + sign * (sinTable[(ang2 + 64) & 0xff] * (3 * z - 2) >> 1), 20);
            }
        }
    }

    /**
     * Builds each team's player order from its formation entry in the layout table.
     */
    private static final void fillOrder() {
        for (int T = 0; T < 2; T++) {
            int count = 0;
            int defenders = layoutTable[teamState[T][1]][1];
            int midfielders = layoutTable[teamState[T][1]][2];
            wallOrder[T][count++] = 1;
            wallOrder[T][count++] = defenders;
            wallOrder[T][count++] = defenders + 1;
            wallOrder[T][count++] = defenders + midfielders;
            for (int z = defenders + 2; z < defenders + midfielders; z++) {
                wallOrder[T][count++] = z;
            }
            for (int z = 2; z < defenders; z++) {
                wallOrder[T][count++] = z;
            }
            for (int z = defenders + midfielders + 1; z < 11; z++) {
                wallOrder[T][count++] = z;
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
                boolean found = false;
                do {
                    int action = players[T][z][25];
                    if (action == 73) {
                        found = true;
                    } else if (action != 12 && action != 11 && action != 18 && action != 22 && action != 73 && action != 21 && action != 20) {
                        found = true;
                        scatteredMap[pos] = (byte) ((z << 1) | T);
                    } else {
                        z--;
                    }
                } while (!found && z > 0);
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

        int[] lineDepths = {0x28, 0x3C, 0x46};
        for (int T = 0; T < 2; T++) {

            int xc;
            int yc;
            int z = 1;
            int lineCount = layoutTable[teamState[T][1]][0];
            // one pass per formation line
            for (int lin = 1; lin < lineCount + 1; lin++) {
                int lineSize = layoutTable[teamState[T][1]][lin];
                for (int idx = 0; idx < lineSize; idx++) {
                    int[] sprite = players[T][z];
                    xc = idx * (96 / lineSize) + 96 / (lineSize << 1);
                    if (T != teamState[T][5]) {
                        xc -= 48;
                        xc = (xc * 3) >> 2;
                        xc += 48;
                    }

                    if (lin == 4) {
                        yc = lineDepths[2];
                    } else {
                        yc = lineDepths[lin - 1];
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
        boolean checkPosts = false;
        boolean inNet = false;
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
        int crossedLine = 0;
        if ((ballPos[10] & 0x100) == 0) {
            checkPosts = true;
            // oy is held inside the pitch, so a ball beyond a line crosses it again every tick; a
            // shoot-out reads the lines only until the kick is marked, or a miss over the bar
            // could drop into the net.
            if (eventFlags == 64 && (gameMode != 3 || delay <= 0)) {
                if (ox >= 0 && x < 0) {
                    crossedLine = 1;
                }
                if (oy >= 0 && y < 0) {

                    int offset = ((0 - oy) >> 8) * ((y - oy) >> 8 > 0 ? ((x - ox) / ((y - oy) >> 8)) : 0);
                    if ((offset + ox > 2785280 && offset + ox < 2801920) || (offset + ox > 3489536 && offset + ox < 3506176 && z < 409600)) {
                        ballPos[1] = 0;
                        ballPos[0] = offset + ox;
                        ballPos[4] = -ballPos[4];
                        if (gameMode == 3) {
                            crossedLine = 4;
                        }
                    } else if (offset + ox > 2785280 && offset + ox < 3506176 && z < 409600) {
                        if (ballPos[0] > 3506176) {
                            ballPos[0] = 3506176;
                        }
                        if (ballPos[0] < 2785280) {
                            ballPos[0] = 2785280;
                        }
                        x = ballPos[0];
                        crossedLine = 32;
                        inNet = true;
                        checkPosts = false;
                        ballPos[10] |= 0x100;
                    } else {
                        crossedLine = 8;
                        checkPosts = true;
                    }
                }
                if (ox < 6291456 && x >= 6291456) {
                    crossedLine = 2;
                }
                if (oy < 10485760 && y >= 10485760) {

                    int offset = ((10485760 - oy) >> 8) * ((y - oy) >> 8 > 0 ? ((x - ox) / ((y - oy) >> 8)) : 0);
                    if ((offset + ox > 2785280 && offset + ox < 2801920) || (offset + ox > 3489536 && offset + ox < 3506176 && z < 409600)) {
                        ballPos[1] = 10485759;
                        ballPos[0] = offset + ox;
                        ballPos[4] = -ballPos[4];
                        if (gameMode == 3) {
                            crossedLine = 4;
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
                        inNet = true;
                        checkPosts = false;
                        crossedLine = 16;
                        if (gameMode == 4) {
                            delay = 20;
                        }
                    } else {
                        crossedLine = 4;
                        checkPosts = true;
                    }
                }
            } else if ((y <= 0 && y > -153600) || (y > 10485760 && y <= 10639360 && z <= 409600)) {
                checkPosts = true;
            }
        } else {
            inNet = true;
        }

        // ball inside the net
        if (inNet) {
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
        if (checkPosts) {
            if ((ox <= 2785280 && x > 2785280 && ((y <= 16384 && y > -153600) || (y >= 10469376 && y <= 10639360 && ballPos[2] <= 409600)))) {
                if (((ballPos[10] & 0x60) != 0) && ((ballPos[10] & 0x400) == 0)) {
                    ballPos[3] = curveVelX;
                    ballPos[4] = curveVelY;
                    ballPos[5] = curveVelZ;
                    ballPos[10] = 0;
                }
                crossedLine = 0;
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
                crossedLine = 0;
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
                crossedLine = 0;
                ballPos[10] &= ~0x100;
                ballPos[2] = 409600;
                if (ballPos[5] < 0) {
                    ballPos[5] = -(ballPos[5] * 200) >> 8;
                }
            }
        }
        // ball left the field or went in during play
        if (eventFlags == 64 && crossedLine != 0) {
            if (gameMode == 4) {
                delay = 20;
            } else if (gameMode == 3 && delay <= 0) {
                markKick(crossedLine == 16);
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
                if ((crossedLine & 3) != 0) {
                    if (lastDribbler != null) {
                        applyAction(lastDribbler, -1, lastDribbler[18], lastDribbler[19], 1);
                        lastDribbler = null;
                    }
                    enterPhase(16384, 256);
                }
                if ((crossedLine & 12) != 0) {
                    if (lastDribbler != null) {
                        applyAction(lastDribbler, -1, lastDribbler[18], lastDribbler[19], 1);
                        lastDribbler = null;
                    }

                    if (gameMode == 1 || gameMode == 4) {
                        if ((teamState[activeSide][6] == 0 && crossedLine == 8) || (teamState[activeSide][6] == 1 && crossedLine == 4)) {
                            enterPhase(16384, 1024);
                        } else {
                            enterPhase(16384, 8192);
                        }
                    } else if (gameMode == 2) {
                        if (crossedLine == 8) {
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
     * Starts a pass to target: action 37 kicks the ball there through kickBallTo with kickFlags at
     * its kick frame, then enters the deferred event (-1 none).
     */
    public static final void startPass(int[] sprite, int[] target, int kickFlags, int deferred) {
        passTarget = target;
        passFlags = kickFlags;
        deferredEvent = deferred;
        if ((kickFlags & 6) != 0) {
            setAnim(sprite, 27);
        } else {
            setAnim(sprite, 26);
        }

        applyAction(sprite, -1, 0, 0, 37);
    }

    /**
     * Starts a shot: animation 30 and action 38, which kicks through startShot at its kick frame.
     */
    public static final void takeShot(int[] sprite) {
        setAnim(sprite, 30);

        applyAction(sprite, -1, 0, 0, 38);
        if (teamState[activeSide][0] == 1) {
            controlledPlayer = null;
        }
    }

    /**
     * Sets the sprite's velocity towards the point chosen by the flag bits
     * (1: target, 2: stored position, 4: ball).
     *
     * @param flags bit flags choosing the point and how the direction is kept
     * @param sprite the sprite to move
     * @return true if the sprite is already close enough to the point
     */
    public static final boolean moveTowards(int flags, int[] sprite) {
        int dx = 0;
        int dy = 0;
        int speed = 255;
        if (gameMode == 5) {
            speed = sprite[42];
        }
        if ((flags & 1) != 0) {
            dx = sprite[18] - sprite[0] >> 8;
            dy = sprite[19] - sprite[1] >> 8;
        } else if ((flags & 2) != 0) {
            dx = sprite[14] - sprite[0] >> 8;
            dy = sprite[15] - sprite[1] >> 8;
        } else if ((flags & 4) != 0) {
            dx = ballPos[0] - sprite[0] >> 8;
            dy = ballPos[1] - sprite[1] >> 8;
        }
        if ((flags & 0x20) != 0) {
            speed = (sprite[30] << 8) / 35 + 265;
        }

        if (dx * dx + dy * dy <= 128 * 1024 && (flags & 0x40) == 0 && ((flags & 0x80) == 0 || dx * dx + dy * dy <= 32 * 1024)) {
            return true;
        }

        int ang = MathUtil.angle(dx, dy);
        if ((flags & 0x8) != 0) {
            sprite[17] = ang;
            sprite[16] = ang;
        } else if ((flags & 0x100) != 0) {
            ang = sprite[16] & 0xff;
        } else if ((flags & 0x10) != 0) {
            sprite[17] = ang;
            sprite[16] = ang & 0xff;
        } else {
            sprite[16] = ang & 0xff;
            ang = sprite[17] & 0xff;
        }

        if (ang >= 80 && ang < 112 || ang >= 208 && ang < 240) {
            speed = speed * 320 >> 8;
        } else if (ang >= 16 && ang < 48 || ang >= 144 && ang < 176) {
            speed = speed * 190 >> 8;
        }
        sprite[3] = sinTable[ang] * speed >> 8;
        sprite[4] = sinTable[(ang + 64) & 0xff] * speed >> 8;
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
     * Stores flag in eventFlags and nextFlag in deferredEvent, then prepares the restart that flag
     * names. Unlisted flags change only those two fields.
     */
    private static final void enterPhase(int flag, int nextFlag) {
        int[] probe = new int[13];
        // prevFlag must be read before eventFlags is replaced. The 16384 case uses it to tell
        // whether the previous flag was 64.
        int prevFlag = eventFlags;
        eventFlags = flag;
        deferredEvent = nextFlag;
        switch (flag) {
            case 1:
                resetSide(0, 4);
                resetSide(1, 4);
                phaseTimer = 70;
                break;
            case 64:
                kickTimer = 0;
                recording = true;
                // Back-dates startTime by clockMinutes * msPerGameMinute + clockSeconds *
                // msPerGameSecond, so elapsed time measured from it resumes at those counts. The
                // int cast drops the clock's high bits. Differences against another value cast the
                // same way still come out right under int wrap-around.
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
                boolean shortTargetSet = false;
                for (int team = 0; team < 2; team++) {
                    for (int idx = 1; idx < 11; idx++) {
                        int[] p = players[team][idx];
                        if (p[51] < 2 && (p[10] & 0x1000000) == 0) {
                            // Only the first eligible player on the active side becomes the
                            // short target. That is index 1 when the ball is in the x <= 0x300000
                            // half, otherwise the last defender, layoutTable[formation][1]. Everyone
                            // else on both teams returns to [18],[19] with action 76. Players with
                            // [51] >= 2 or flag 0x1000000 are skipped.
                            boolean isShortTarget =
                                (activeSide == team && !shortTargetSet)
                                && ((idx == 1 && ballPos[0] <= 0x300000)
                                    || (idx == layoutTable[teamState[team][1]][1] && ballPos[0] > 0x300000));
                            if (isShortTarget) {
                                keeperShortTarget = p;
                                applyAction(p, -1, p[18], p[19] - sinTable[(p[20] + 64) & 0xFF] * 20, 17);
                                shortTargetSet = true;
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
                // Play stopped: recording for the replay ends here.
                recording = false;
                cameraPoint[0] = 0x300000;
                cameraPoint[1] = 0x500000;
                cameraPoint[6] = -5;
                SoundManager.play(0, false);
                phaseTimer = 80;
                if (gameMode != 4 && gameMode != 3) {
                    int defendingTeam = 0;
                    // The team credited is defendingTeam ^ 1. Worked case: ball at y < 0x500000
                    // with teamState[0][6] == 1 gives defendingTeam 1, so team 0's [8] rises;
                    // updateCarrierAi steers a side with [6] == 1 toward y 0. Only team 0's [6] is
                    // read, so the two teams' values are taken to differ.
                    if (ballPos[1] < 0x500000) {
                        defendingTeam = (teamState[0][6] == 0 ? 0 : 1);
                    } else {
                        defendingTeam = (teamState[0][6] == 1 ? 0 : 1);
                    }
                    teamState[defendingTeam ^ 1][8]++;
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
                int farPostX = 0x300000 + sign * 0x58000;
                int goalLineY = (activeSide == 0 && teamState[0][6] == 1) || (activeSide == 1 && teamState[1][6] == 1) ? 0 : 0xA00000;
                int angle = MathUtil.angle((farPostX - ballPos[0]) >> 8, (goalLineY - ballPos[1]) >> 8);
                int[] freeKickTaker = findFreePlayer(1, activeSide);
                applyAction(freeKickTaker, activeSide,
                    ballPos[0] - sinTable[angle & 0xFF] * 10,
                    ballPos[1] - sinTable[(angle + 64) & 0xFF] * 10,
                    11);
                if (gameMode == 4) {
                    // In gameMode 4 the player is snapped to [14],[15] instead of the computed
                    // spot.
                    freeKickTaker[0] = freeKickTaker[14];
                    freeKickTaker[1] = freeKickTaker[15];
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
                // shortTargetSet, probe, nearA, nearB, disA and disB are declared in the 524288 case.
                // Switch cases share one scope, so each later case must reassign them before
                // reading them.
                shortTargetSet = false;
                for (int team = 0; team < 2; team++) {
                    for (int idx = 1; idx < 11; idx++) {
                        int[] p = players[team][idx];
                        if (p[51] < 2 && (p[10] & 0x1000000) == 0) {
                            boolean isShortTarget =
                                (activeSide == team && !shortTargetSet)
                                && ((idx == 1 && ballPos[0] <= 0x300000)
                                    || (idx == layoutTable[teamState[team][1]][1] && ballPos[0] > 0x300000));
                            if (isShortTarget) {
                                keeperShortTarget = p;
                                applyAction(p, -1, p[18], p[19] - sinTable[(p[20] + 64) & 0xFF] * 20, 17);
                                shortTargetSet = true;
                            } else {
                                applyAction(p, team, p[18], p[19], 76);
                            }
                        }
                    }
                }
                break;
            case 16384:
                // Play stopped: recording for the replay ends here.
                recording = false;
                SoundManager.play(0, false);
                deadBallSpot[0] = ballPos[0];
                deadBallSpot[1] = ballPos[1];
                deadBallSpot[2] = ballPos[2];
                phaseTimer = 25;
                int lastTouch = ballPos[18];
                // ballPos[18] packs (index << 1) | side; 7 decodes to side 1, index 3. The
                // previous holder is released only while still in action 9.
                if (players[lastTouch & 1][lastTouch >> 1][25] == 9) {
                    applyAction(players[lastTouch & 1][lastTouch >> 1], lastTouch & 1, 0, 0, 0);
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
                int keeperX = 0x300000 + (deadBallSpot[0] < 0x300000 ? -917504 : 917504);
                int keeperY = (deadBallSpot[1] < 0x500000) ? 131072 : 10354688;
                applyAction(players[activeSide][0], activeSide, keeperX, keeperY, 11);
                shortTargetSet = false;
                for (int team = 0; team < 2; team++) {
                    for (int idx = 1; idx < 11; idx++) {
                        int[] p = players[team][idx];
                        if (p[51] < 2 && (p[10] & 0x1000000) == 0) {
                            boolean isShortTarget =
                                (activeSide == team && !shortTargetSet)
                                && ((idx == 1 && ballPos[0] <= 0x300000)
                                    || (idx == layoutTable[teamState[team][1]][1] && ballPos[0] > 0x300000));
                            if (isShortTarget) {
                                keeperShortTarget = p;
                                applyAction(p, -1, p[18], p[19] - sinTable[(p[20] + 64) & 0xFF] * 20, 17);
                                shortTargetSet = true;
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
                // period 1 or equal [8] counts give both sides resetSide mode 6. Otherwise the side with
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
                int[] penaltyTaker;
                if (gameMode == 3) {
                    // In gameMode 3 the taker is the index shootoutTakers holds for that side, not a
                    // free player.
                    penaltyTaker = players[activeSide][shootoutTakers[activeSide]];
                } else {
                    penaltyTaker = findFreePlayer(2, activeSide);
                }
                setPieceTaker = penaltyTaker;
                applyAction(penaltyTaker, -1, ballPos[0], ballPos[1] + (ballPos[1] < 0x500000 ? 393216 : -393216), 11);
                aimCursor[0] = 0x300000;
                aimCursor[1] = 1376256;
                aimCursor[2] = 0;
                if (ballPos[1] > 0x500000) {
                    aimCursor[1] = 0xA00000 - aimCursor[1];
                }
                break;
            case 32:
                // Play stopped: recording for the replay ends here.
                recording = false;
                cameraPoint[0] = 0x300000;
                cameraPoint[1] = 0x500000;
                cameraPoint[6] = -5;
                SoundManager.play(0, false);
                phaseTimer = 80;
                if (gameMode != 4 && gameMode != 3) {
                    // Same credit rule as the 8388608 case; the two must stay in step.
                    int defendingTeam = 0;
                    if (ballPos[1] < 0x500000) {
                        defendingTeam = (teamState[0][6] == 0 ? 0 : 1);
                    } else {
                        defendingTeam = (teamState[0][6] == 1 ? 0 : 1);
                    }
                    teamState[defendingTeam ^ 1][8]++;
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
        // y is mirrored for a team with [6] == 0 so the penalty-area test always measures from the
        // same end.
        if (teamState[fouledSide][6] == 0) {
            y = 0xA00000 - y;
        }
        activeSide = 1 ^ fouledSide;
        if (foulSeverity == 4) {
            // foulSeverity 4 counts in [15], any other in [12], for the side that fouled.
            teamState[fouledSide ^ 1][15]++;
        } else {
            teamState[fouledSide ^ 1][12]++;
        }
        // A foul inside the penalty area gives a penalty (16777216), any other a free kick.
        if (y <= 1769472 && offsetX >= -1900544 && offsetX <= 1900544) {
            // 1769472 is 27 units (0x1B0000); 1900544 is 29 units (0x1D0000) either side of
            // centre. The follow-up flag travels as nextFlag into deferredEvent.
            enterPhase(16384, 16777216);
        } else {
            enterPhase(16384, 131072);
        }
        if (controlledPlayer != null) {
            applyAction(controlledPlayer, -1, 0, 0, 0);
            controlledPlayer = null;
        }
    }

    private static final void takePossession(int[] player, int side) {
        int switchedTeam = (activeSide != side ? 1 : 0);
        teamState[0][3] = 0;
        teamState[1][3] = 0;
        int lastTouch = ballPos[18];
        // An old holder in action 9, 38 or 37 gets action 0 when possession stays with its team,
        // 14 when it changes.
        int holderAction = players[lastTouch & 1][lastTouch >> 1][25];
        if (holderAction == 9 || holderAction == 38 || holderAction == 37) {
            if (side == activeSide) {
                applyAction(players[lastTouch & 1][lastTouch >> 1], -1, 0, 0, 0);
            } else {
                applyAction(players[lastTouch & 1][lastTouch >> 1], -1, 0, 0, 14);
                if (teamState[lastTouch & 1][0] == 1 && players[lastTouch & 1][lastTouch >> 1] == controlledPlayer) {
                    controlledPlayer = null;
                }
            }
        }
        // While any 0x460 flag is set, the bonus counters and button latches survive only if the
        // old holder's [28] names this same player.
        if ((ballPos[10] & 0x460) != 0) {
            int targetCode = players[lastTouch & 1][lastTouch >> 1][28];
            if (side == (targetCode & 1) && player[13] == targetCode >> 1) {
                // the old holder's pass was aimed at this player: keep the charges and latches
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
        copyRange(player, ballPos, 3, 2);
        ballPos[0] = player[0] + (sinTable[player[17] & 0xFF] * 200 >> 8);
        ballPos[1] = player[1] + (sinTable[(player[17] + 64) & 0xFF] * 200 >> 8);
        ballPos[6] = 0;
        ballPos[10] = 0;
        ballPos[10] |= 128;
        activeSide = side;
        // Written only after the old holder has been read from ballPos[18] above.
        ballPos[18] = (player[13] << 1) | side;
        // Index 0 gets only [26] = 29, no action, and never becomes controlledPlayer.
        if (player[13] == 0) {
            player[26] = 29;
        } else if (ballPos[2] >= 313344) {
            applyAction(player, side, 0, 0, 75);
            if (teamState[side][0] == 1) {
                controlledPlayer = player;
            }
        } else {
            applyAction(player, side, 0, 0, 9);
            if (teamState[side][0] == 1) {
                controlledPlayer = player;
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

    private static final void updateCarrierAi(int[] player) {
        // Shifted down 8 bits before squaring; 0x1900000 is 5120 squared, that is 20 units from
        // home [18],[19].
        int dx = (player[0] - player[18]) >> 8;
        int dy = (player[1] - player[19]) >> 8;
        int farFromHome = 0;
        if (dx * dx + dy * dy > 0x1900000 && (dy < 0 && teamState[activeSide][6] == 1 || dy > 0 && teamState[activeSide][6] == 0 || player[48] > 100) && player[48] > 15) {
            farFromHome = 1;
        }
        int inCrossZone = 0;
        if (inAttackZone && (ballZone == 0 || ballZone == 1)) {
            inCrossZone = 1;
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
        int curAngle = player[17];
        int probeX = player[0] + sinTable[curAngle] * 10;
        int probeY = player[1] + sinTable[curAngle + 64 & 0xFF] * 10;
        // Crossing a side line turns 32 steps and blocks the goal-heading override. Crossing an
        // end line turns but leaves avoidObstacle false, so the override below may replace that
        // turn.
        if (probeX < 0 || probeX > 0x600000) {
            if (player[20] == 0 && probeX < 0 || player[20] == 128 && probeX > 0x600000) {
                ballPos[19] = curAngle + 32 & 0xFF;
            } else {
                ballPos[19] = curAngle - 32 & 0xFF;
            }
            avoidObstacle = true;
        } else if (probeY < 0 || probeY > 0xA00000) {
            if (player[20] == 0 && probeX < 0x300000 || player[20] == 128 && probeX > 0x300000) {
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
        findNearestUnit(player, activeSide ^ 1, 0);
        if (!avoidObstacle && (player[48] < 5 || distanceMetric > 0xF0000)) {
            int goalX = player[18] - player[0] >> 8;
            int goalY = ((teamState[activeSide][6] != 1) ? 0xA00000 : 0) - player[1] >> 8;
            ballPos[19] = MathUtil.angle(goalX, goalY);
        }
        // The kick zone takes precedence over the pass requests below.
        if (inKickZone != 0) {
            shotPending = true;
        } else if (inCrossZone != 0 || farFromHome != 0) {
            if (shortPassTarget != null && shortPassTarget[13] > 0) {
                // Same (index << 1) | side packing as ballPos[18]. shortPassTarget wins over
                // longPassTarget, and index 0 is never picked.
                player[28] = (shortPassTarget[13] << 1) | activeSide;
                shortPassPending = true;
            } else if (longPassTarget != null && longPassTarget[13] > 0) {
                player[28] = (longPassTarget[13] << 1) | activeSide;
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

        // Each event block below but the 532480 one also requires setPieceTaker in action 12.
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
                    int maxDist = 0;
                    int[] bestPlayer = null;
                    for (int j = 0; j < 11; j++) {
                        int[] p = players[activeSide][j];
                        // A candidate must be in state 0 or 76, must not be the index in
                        // setPieceTaker[13], and must have p[30] between the current best and 50, both
                        // exclusive. The largest such p[30] wins. It must also lie on the side of
                        // the ball given by setPieceTaker[20]. If there is no candidate, the code falls
                        // back to the nearest unit.
                        if ((p[25] == 0 || p[25] == 76) && j != setPieceTaker[13] && p[30] < 50 && p[30] > maxDist) {
                            if (setPieceTaker[20] == 0) {
                                if (p[0] < setPieceTaker[0]) {
                                    maxDist = p[30];
                                    bestPlayer = p;
                                }
                            } else if (p[0] > setPieceTaker[0]) {
                                maxDist = p[30];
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

        // Because of short-circuit evaluation, phaseTimer is counted down only while one of these
        // flag bits is set.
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
     * Below 50 only shortPassTarget is tried. From 50 on, longPassTarget is preferred and
     * shortPassTarget is the fallback. A target whose index [13] is 0 is never chosen.
     * controlledPlayer must be non-null here, as the caller checks before calling.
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

        int heading = target << 5;
        if (unit[25] == 9) {
            int delta = ballPos[19] - heading;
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
            ballPos[19] = heading;
        } else if (unit[25] == 13) {
            // ballPos[18] holds the holder, index times two plus side. >> 1 drops the side
            // bit to recover the player index.
            int[] holder = players[activeSide][ballPos[18] >> 1];
            int delta = unit[29] - heading;
            int side = 0;
            if (delta < 0) {
                delta = -delta;
            }
            if (delta > 128) {
                delta = 256 - delta;
            }
            if (delta < 16 && unit[30] < 7) {
                if ((ballPos[10] & 128) != 0 && holder[25] == 9 && holder[30] < unit[30]) {
                    int rel = unit[29] - holder[17];
                    side = rel > 0 ? 1 : -1;
                    if (rel < -128 || rel > 128) {
                        side *= -1;
                    }
                    if (side == -1) {
                        // In the 256-entry table, index + 64 is a quarter turn later, which gives
                        // the second component. The aim point is offset 16 steps (22.5 degrees) to
                        // one side of holder[17]. The >> 8 reduces precision before
                        // MathUtil.angle.
                        heading = MathUtil.angle(
                                holder[0] + sinTable[holder[17] + 16 & 255] * 2 - unit[0] >> 8,
                                holder[1] + sinTable[holder[17] + 16 + 64 & 255] * 2 - unit[1] >> 8);
                    } else {
                        heading = MathUtil.angle(
                                holder[0] + sinTable[holder[17] - 16 & 255] * 2 - unit[0] >> 8,
                                holder[1] + sinTable[holder[17] - 16 + 64 & 255] * 2 - unit[1] >> 8);
                    }
                } else {
                    // When the turn is within 16 steps and unit[30] is below 7 without the
                    // close-player case, the unit keeps heading along unit[29].
                    heading = unit[29];
                }
            }
            unit[16] = heading;
        } else if (unit[25] == 12) {
            unit[16] = heading;
        }
    }

    /**
     * A null controlledPlayer always allows a switch. The side whose teamState[0] is nonzero is picked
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
            int ballAngle = MathUtil.angle(ballPos[3], ballPos[4]);
            int distance = controlledPlayer[30];
            // Adding 128 turns the angle to the ball ([29]) into the angle from it, which is
            // compared with the ball's direction.
            int fromBall = controlledPlayer[29] + 128 & 255;
            int diff = fromBall - ballAngle;
            if (diff < 0) {
                diff = -diff;
            }
            if (diff > 128) {
                diff = 256 - diff;
            }

            // A unit closer than 25 and within 64 steps (90 degrees) of that direction blocks the
            // switch.
            if (distance < 25 && diff < 64) {
                return false;
            }

            if (lastDribbler != null) {
                int toBall = controlledPlayer[29] & 255;
                // lastDribbler[20] of 128 or 0 picks which half of the angles to the ball needs a
                // distance of 50. All other angles need only 30.
                if (lastDribbler[20] == 128 && (toBall > 192 || toBall < 64)
                        || lastDribbler[20] == 0 && toBall <= 192 && toBall >= 64) {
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

    // Picks the player of the controlled team that should take over, preferring ones in the ball's path.
    private static final void selectClosestPlayer() {
        // Returning here leaves switchRequested set; it is cleared only after a full scan.
        if (!canSwitchPlayer()) {
            return;
        }
        int[] inPath = new int[]{1000, -1};
        int[] favoured = new int[]{1000, -1};
        int[] others = new int[]{1000, -1};
        int[] nearest = new int[]{1000, -1};
        int ballAngle = MathUtil.angle(ballPos[3], ballPos[4]);
        int team = 0;
        if (teamState[0][0] == 0) {
            team = 1;
        }
        // Slot 0 is never a candidate, which is why the picks below test for an index above 0.
        for (int i = 1, len = 11; i < len; i++) {
            int[] p = players[team][i];
            // The players skipped are those with p[27] above zero unless p[25] is 74, those with
            // p[25] of 37 or 38, and, while switchRequested is set, the current selection. &&
            // binds before ||, so the 74 exception applies only to the p[27] test.
            if (p[27] > 0 && p[25] != 74 || p[25] == 38 || p[25] == 37 || switchRequested && controlledPlayer != null && i == controlledPlayer[13]) {
                continue;
            }
            int dist, ang;
            // When bit 32 of ballPos[10] is clear, the stored distance and angle to the ball are
            // used, the angle turned half a circle (+128, wrapped by & 0xFF). Otherwise both are
            // measured to ballCurve point 3, whose coordinates (kept >> 10) are shifted back into 16.16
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
            if (dist < inPath[0] && dist < 25 && diff < 64) {
                inPath[0] = dist;
                inPath[1] = i;
            } else if (lastDribbler != null) {
                int toBall = p[29] & 0xFF;
                // A lastDribbler[20] of 128 favours players whose angle to the ball is within a
                // quarter turn of 0, and 0 favours the opposite half. Matching players count up to
                // distance 50, the others only up to 30.
                if (lastDribbler[20] == 128 && (toBall > 192 || toBall < 64) || lastDribbler[20] == 0 && toBall <= 192 && toBall >= 64) {
                    if (dist < 50 && dist < favoured[0]) {
                        favoured[0] = dist;
                        favoured[1] = i;
                    }
                } else if (dist < 30 && dist < others[0]) {
                    others[0] = dist;
                    others[1] = i;
                }
            }
            if (dist < nearest[0]) {
                nearest[0] = dist;
                nearest[1] = i;
            }
        }
        // The tiers are tried in order. If none found a player, or this team's state[0] is not 1,
        // the current selection stays unchanged.
        if (teamState[team][0] == 1) {
            if (inPath[1] > 0) {
                controlledPlayer = players[team][inPath[1]];
            } else if (favoured[1] > 0) {
                controlledPlayer = players[team][favoured[1]];
            } else if (others[1] > 0) {
                controlledPlayer = players[team][others[1]];
            } else if (nearest[1] > 0) {
                controlledPlayer = players[team][nearest[1]];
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
        int minScore = 1073741824;
        int dist, score;
        int[] mate;
        int shortRange, longRange;
        if ((eventFlags & 256) != 0) {
            shortRange = 55;
            longRange = 65;
        } else {
            shortRange = 45;
            longRange = 90;
        }
        // While shortTargetHeld is set, shortPassTarget is neither cleared nor re-picked, so it
        // stays as it was. longTargetHeld does the same for longPassTarget.
        if (!shortTargetHeld) {
            shortPassTarget = null;
        }
        if (!longTargetHeld) {
            longPassTarget = null;
        }
        for (int i = 1, len = 11; i < len; i++) {
            mate = players[activeSide][i];
            if (p[13] != i && mate[51] < 2 && (mate[10] & 16777216) == 0) {
                int ballD = ballPos[19];
                // While the ball is in attack zone 0 or 1 (inAttackZone, ballZone), the direction
                // toward (48, 15) or (48, 145) in whole units replaces the ball's own direction.
                // teamState[side][6] picks which of the two points is used.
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
                int diff = angleDiff(mate[29] + 128 & 255, ballD);
                dist = mate[30];
                if (dist < shortRange) {
                    if (!shortTargetHeld) {
                        // The lower score wins. Each unit of distance costs 640 and each angle
                        // step costs 426, so distance 20 at angle 30 scores 12800 + 12780 = 25580.
                        // Only teammates closer than shortRange and within 64 steps (a quarter turn) of
                        // the ball direction compete.
                        score = 640 * dist + 426 * diff;
                        if (diff < 64 && score < minScore) {
                            minScore = score;
                            shortPassTarget = mate;
                        }
                    }
                    // Players inside shortRange can only become shortPassTarget, never longPassTarget.
                    continue;
                }
                // longPassTarget is the last qualifying player in slot order, not the closest. It needs
                // the teammate almost on the ball line, under 10 steps off.
                if (!longTargetHeld && diff < 10 && dist < longRange) {
                    longPassTarget = mate;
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
    private static final int chooseStrategy(int[] p, int side, int diffY, int strength) {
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
    private static final int chooseKickType(int[] p, int side, int diffY, int strength) {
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
        if (strength < 50) {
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

    // Sets up an aimed shot at aimCursor and the goalkeeper's reaction to it.
    private static final int planAimedShot(int[] p, int side) {
        int keeperAction = -1;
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
                    keeperAction = 39;
                } else {
                    if (targetX < keeper[0] + 196608) {
                        targetX = keeper[0] + 196608;
                    }
                    if (targetX > keeper[0] + 524288) {
                        targetX = keeper[0] + 524288;
                    }
                    targetY = keeper[1];
                    keeperAction = 41;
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
                keeperAction = 49;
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
                    keeperAction = 50;
                } else {
                    targetX = aimCursor[0];
                    if (targetX < keeper[0] + 196608) {
                        targetX = keeper[0] + 196608;
                    }
                    if (targetX > keeper[0] + 524288) {
                        targetX = keeper[0] + 524288;
                    }
                    targetY = keeper[1];
                    keeperAction = 51;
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
                keeperAction = 54;
                teamState[activeSide][11]++;
                break;
            }
            case 5: {
                targetX = keeper[0];
                targetY = keeper[1];
                dy = keeper[30];
                targetZ = keeper[2] + (keeper[12] << 8) + 196608;
                targetZ >>= 8;
                keeperAction = 52;
                break;
            }
            case 6: {
                targetX = keeper[0];
                targetY = keeper[1];
                dy = keeper[30];
                targetZ = 0;
                targetZ >>= 8;
                keeperAction = 55;
                break;
            }
            case 7: {
                targetX = aimCursor[0];
                if (targetX < keeper[0]) {
                    keeperAction = 58;
                } else {
                    keeperAction = 59;
                }
                teamState[activeSide][11]++;
                break;
            }
            case 8: {
                targetX = aimCursor[0];
                if (targetX < keeper[0]) {
                    keeperAction = 56;
                } else {
                    keeperAction = 57;
                }
                dy = 5;
                teamState[activeSide][11]++;
                break;
            }
            case 10: {
                targetX = aimCursor[0];
                targetY = aimCursor[1];
                dy = keeper[30];
                keeperAction = 61;
                break;
            }
            // Any other code leaves keeperAction at -1, which is written to keeper[26], and targetX keeps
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
        keeper[26] = keeperAction;
        return 8;
    }

    // Sets up the goalkeeper's reaction to a shot, using shotTable for the chosen kick type.
    private static final int planKick(int[] p, int side) {
        int[] keeper;
        // A keeper already in state 28 with keeper[30] at most 1 is left alone, and 4 is returned.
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
        // shotTable holds three entries per kick type: flags, the keeper's action for a left
        // preference, and his action otherwise. Flag 1 centres the target on x 48 units.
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
        int keeperAction;
        if ((flags & 2) != 0) {
            if (leftPref > rightPref) {
                keeperAction = shotTable[kickType * 3 + 1];
            } else {
                keeperAction = shotTable[kickType * 3 + 2];
            }
        } else {
            keeperAction = shotTable[kickType * 3 + 1];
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
                    keeperAction = 56;
                }
            } else {
                int postX = 3506176;
                targetX = postX - p[0] >> 1;
                if (targetX < 0) {
                    targetX = -targetX;
                }
                targetX = postX + targetX;
                if (kickType == 11) {
                    keeperAction = 57;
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
        keeper[26] = keeperAction;
        return 0;
    }

    // The free-kick drill (gameMode 4): a new free kick from a random spot, both teams reset.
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

    private static final void markKick(boolean scored) {
        shootoutScored[shootoutKick & 1][shootoutKick >> 1 & 7] = scored;
        if (scored)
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

    private static final void setAnim(int[] player, int anim) {
        player[23] = anim;
        if (anim != 28 && anim != 0)
            player[22] = 0;
    }

    private static final int computeFrame(int[] player) {
        int offset = 0;
        int savedAnim = player[23];
        byte mapped;
        if ((period == 2 || period == 4) && !mirrored || period != 2 && period != 4
                && mirrored)
            if (savedAnim >= 0 && savedAnim <= 44
                    && (mapped = animIndexTable[savedAnim]) != 0)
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
        player[23] = savedAnim;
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
            keyMap[KEY_NUM2] = 4;
            keyMap[KEY_NUM8] = 8;
            keyMap[KEY_NUM4] = 1;
            keyMap[KEY_NUM6] = 2;
            keyMap[KEY_NUM1] = 5;
            keyMap[KEY_NUM3] = 6;
            keyMap[KEY_NUM7] = 9;
            keyMap[KEY_NUM9] = 10;
            keyMap[KEY_NUM5] = 16;
            keyMap[KEY_NUM0] = 16;
            keyMap[KEY_STAR] = -128;
            keyMap[KEY_POUND] = -128;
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

    public final void keyRepeated(int keyCode) {
    }

    public final void keyReleased(int keyCode) {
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
        if (MenuScreen.aboutShown) {
            switch (keyCode) {
            case -1:
            case KEY_NUM2:
                if (aboutScroll > 0) {
                    aboutScroll--;
                }
                break;
            case -2:
            case KEY_NUM8:
                // Keeps aboutScroll + aboutLines within aboutTexts.length so paint's
                // aboutTexts[aboutScroll + i] stays in range.
                if (aboutScroll + aboutLines < MenuScreen.aboutTexts.length) {
                    aboutScroll++;
                }
                break;
            case -7:
                MenuScreen.aboutShown = false;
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
            if (MenuScreen.aboutShown) {
                graphics.setClip(0, 0, 176, 208);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 208);
                graphics.setColor(0xffffff);
                graphics.drawString("关于", 88, 5, 17);
                for (int i = 0; i < aboutLines; i++) {
                    graphics.drawString(MenuScreen.aboutTexts[aboutScroll + i], 88, 25 + i * 20, 17);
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
        int previousScene = scene;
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
            // The loading scenes count loadStep down 4 frames, free assets at 0, then use
            // -loadStep as the load stage number.
            loadStep = 4;
            return;

        case 4:
            collectGarbage();
            return;

        case 6:
            collectGarbage();
            if ((gameMode == 5 && tutorialStep == 2) || (tutorialStep == 3 && opcode == 7)) {
                MenuScreen.vars[2] = 21;
                MenuScreen.vars[3] = lesson;
                MenuScreen.changePage(2);
            }
            if (previousScene == 7 || MenuScreen.editingPausedMatch) {
                MenuScreen.editingPausedMatch = false;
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
                MenuScreen.editingPausedMatch = false;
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

    private static final void drawLoading(Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, 176, 208);
        graphics.fillRect(0, 0, 176, 208);
        drawProgressBar(graphics, -loadStep);
    }

    public static final void drawProgressBar(Graphics graphics, int progress) {
        graphics.setClip(0, 0, 176, 208);
        int fillWidth = 0;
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
            fillWidth = 88 * (progress + loadProgress) / (16 + loadTotal);
            graphics.setColor(188, 37, 44);
            graphics.fillRect(44, 108, fillWidth, 2);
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
            loadAssets(-loadStep, !MenuScreen.editingPausedMatch);
            // On failure assets are freed and the countdown restarts at 5. errorFlag stays set, so
            // the free at loadStep 0 is forced, and the load restarts at stage 0.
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
            prepareLoad(!MenuScreen.editingPausedMatch);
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

    public static final void saveState(int[] scenario) {
        // scenario needs at least 10 entries; slot 9 also sets colorScheme.
        for (int i = 0; i < 10; i++) {
            savedState[i] = scenario[i];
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
            // In period 3 or 4 the clock runs on from 90, so clockMinutes 5 with clockSeconds 7
            // shows "95:07". From 100 minutes the text is six characters, as in "105:07".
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
            entry = MenuScreen.formationPositions[teamState[0][1]][controlledPlayer[13]];
            playerName = playerTexts[0][lineups[0][controlledPlayer[13]] * 3 + 0];
        }
        else if (eventFlags != 8192 && eventFlags != 524288 || gameMode == 3) {
            if (gameMode == 3) {
                // This drawing pass also sets activeSide from the low bit of shootoutKick.
                activeSide = shootoutKick & 1;
                entry = MenuScreen.formationPositions[teamState[activeSide][1]][shootoutTakers[activeSide]];
                playerName = playerTexts[activeSide][lineups[activeSide][shootoutTakers[activeSide]] * 3 + 0];
            }
            else {
                playerName = null;
                entry = -1;
            }
        }
        else {
            entry = MenuScreen.formationPositions[teamState[0][1]][0];
            playerName = playerTexts[activeSide][lineups[activeSide][0] * 3 + 0];
        }

        if (playerName != null) {
            g.setClip(0, 0, 176, 208);
            MenuScreen.drawTextBytes(g, hudLayout[3][0] + 1, hudLayout[3][1] - 1, 1, playerName, 0, playerName.length, 0, 255, 4);
            // entry is -1 only together with a null name, so decodeText never receives -1.
            int textLength = MenuScreen.decodeText(MenuScreen.textScratch, 0, 16, entry);
            // The second line sits below slot 3 by the height of tile type 0, the type slot 3 uses.
            MenuScreen.drawTextBytes(g, hudLayout[3][0] + 1, hudLayout[3][1] + hudData[1] - 2 + 16, 1, MenuScreen.textScratch, 0, textLength, 0, 255, 36);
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
            int textLength = MenuScreen.decodeText(MenuScreen.textScratch, 0, 24, lesson);
            hintText = null;
            // textScratch is scratch space that later decodeText calls overwrite. The decoded text is
            // therefore copied into a buffer of exactly its length.
            hintText = new byte[textLength];
            System.arraycopy(MenuScreen.textScratch, 0, hintText, 0, textLength);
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
        int textLength = MenuScreen.decodeText(MenuScreen.textScratch, 0, 14, 0);
        g.setClip(0, 0, 176, 208);
        MenuScreen.drawTextBytes(g, 147, 193, 1, MenuScreen.textScratch, 0, textLength, 0, 255, 17);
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
        int lineHeight = MenuScreen.font.getHeight();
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

            // Each letter keeps x, y, home x, home y in letterPositions and its animation state in
            // letterStates.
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
                        // letter stays put. With the 5 letters of GOAL!, letter 0 moves 6 pixels a frame.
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
            int scorerSlot = ballPos[18] >> 1;
            int side = ballPos[18] & 1;
            byte squadIndex;
            if (scorerSlot != 0) {
                squadIndex = lineups[ballPos[18] & 1][ballPos[18] >> 1];
            }
            else {
                side = lastCardIndex & 1;
                squadIndex = lineups[lastCardIndex & 1][lastCardIndex >> 1];
            }

            byte[] name = playerTexts[side][squadIndex * 3 + 0];
            int nameLength;

            // The name ends at its first zero byte or at the end of the array.
            for (nameLength = 0; nameLength < name.length && name[nameLength] != 0; ++nameLength) {
                ;
            }

            // Outlined text: four offset passes in the outline color, then the text itself.
            g.setClip(0, 0, 176, 208);
            MenuScreen.drawTextBytes(g, 89, 104 + (lineHeight << 1) + 1, 0, name, 0, nameLength, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 89, 104 + (lineHeight << 1) - 1, 0, name, 0, nameLength, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 87, 104 + (lineHeight << 1) + 1, 0, name, 0, nameLength, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 87, 104 + (lineHeight << 1) - 1, 0, name, 0, nameLength, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 88, 104 + (lineHeight << 1), 0, name, 0, nameLength, 1, 255, 1);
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
                MenuScreen.drawTextBytes(g, 89, 104 - lineHeight + 1, 0, name, 0, nameLength, 3, 255, 1);
                MenuScreen.drawTextBytes(g, 89, 104 - lineHeight - 1, 0, name, 0, nameLength, 3, 255, 1);
                MenuScreen.drawTextBytes(g, 87, 104 - lineHeight + 1, 0, name, 0, nameLength, 3, 255, 1);
                MenuScreen.drawTextBytes(g, 87, 104 - lineHeight - 1, 0, name, 0, nameLength, 3, 255, 1);
                MenuScreen.drawTextBytes(g, 88, 104 - lineHeight, 0, name, 0, nameLength, 1, 255, 1);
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
            MenuScreen.drawTextBytes(g, 89 + offsetLeft, 104 - lineHeight + 1, 0, firstName, 0, firstName.length, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 89 + offsetLeft, 104 - lineHeight - 1, 0, firstName, 0, firstName.length, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 87 + offsetLeft, 104 - lineHeight + 1, 0, firstName, 0, firstName.length, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 87 + offsetLeft, 104 - lineHeight - 1, 0, firstName, 0, firstName.length, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 88 + offsetLeft, 104 - lineHeight, 0, firstName, 0, firstName.length, 1, 255, 1);

            int secondLength;
            for (secondLength = 0; teamNames[1 - first][secondLength] != 0; ++secondLength) {
                ;
            }

            byte[] secondName = new byte[secondLength];

            for (int index = 0; index < secondLength; ++index) {
                secondName[index] = teamNames[1 - first][index];
            }

            g.setClip(0, 0, 176, 208);
            MenuScreen.drawTextBytes(g, 89 + offsetRight, 104 + lineHeight + 1, 0, secondName, 0, secondName.length, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 89 + offsetRight, 104 + lineHeight - 1, 0, secondName, 0, secondName.length, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 87 + offsetRight, 104 + lineHeight + 1, 0, secondName, 0, secondName.length, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 87 + offsetRight, 104 + lineHeight - 1, 0, secondName, 0, secondName.length, 3, 255, 1);
            MenuScreen.drawTextBytes(g, 88 + offsetRight, 104 + lineHeight, 0, secondName, 0, secondName.length, 1, 255, 1);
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
            MenuScreen.decodeText(message = MenuScreen.textScratch, 0, 13, messageIndex);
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

        // strikeX and strikeY are scaled to 90 percent of the window, plus a 10 percent margin.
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
        int i, side, round, x, state;
        x = 2;
        for (i = 0; i < 5; i++) {
            if (shootoutKick < 10) {
                round = i;
            } else {
                round = ((shootoutKick >> 1) - 4 & 7) + i & 7;
            }
            for (side = 0; side < 2; side++) {
                if (i * 2 + side < shootoutKick && (shootoutKick < 10 || i != 4 || (shootoutKick & 1) != 0 && side != 1)) {
                    if (shootoutScored[side][round]) {
                        state = 2;
                    } else {
                        state = 1;
                    }
                } else {
                    state = 0;
                }
                s.setClip(x + side * penaltiesData[0] * 5, penaltyY, penaltiesData[0], penaltiesData[1]);
                s.drawImage(penaltiesImage, x + side * penaltiesData[0] * 5 - penaltiesData[state * 4 + 2], penaltyY - penaltiesData[state * 4 + 3], 0);
            }
            x += penaltiesData[0] - 1;
        }
    }

    private static final void loadStage(int stage) {
        try {
            switch (stage) {
            case 0:
                hudData = MathUtil.loadResource("/hud.bin", 44);
                byte[] png = MathUtil.loadResource("/hud.png", 191);
                hudImage = Image.createImage(png, 0, 191);
                png = MathUtil.loadResource("/goal.png", 1506);
                goalImage = Image.createImage(png, 0, 1506);
                goalData = MathUtil.loadResource("/goal.bin", 66);
                penaltiesData = MathUtil.loadResource("/penalties.bin", 12);
                png = MathUtil.loadResource("/penalties.png", 177);
                penaltiesImage = Image.createImage(png, 0, 177);
                MenuScreen.decodeText(MenuScreen.textScratch, 0, 13, 16);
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
                short x = 88;
                for (int c = 0; c < letterStates.length; c++) {
                    x -= goalData[letterIndices[c] * 6] / 2;
                }
                for (int c = 0; c < letterStates.length; c++) {
                    letterPositions[1 + c * 4] = (short) (104 - (goalData[1] << 1));
                    letterPositions[3 + c * 4] = (short) (104 - (goalData[1] << 1));
                    letterPositions[0 + c * 4] = x;
                    letterPositions[2 + c * 4] = x;
                    x += goalData[0 + letterIndices[c] * 6];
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

    private static final void drawScene(final Graphics g) {
        // record the frame into the event log
        if (recording && scene != 7) {
            replayLog[0 + replayWritePos] = (short) 0x8000;
            replayLog[1 + replayWritePos] = (short) cameraX;
            replayLog[2 + replayWritePos] = (short) cameraY;
            replayLog[3 + replayWritePos] = (short) (clockMinutes << 8 | clockSeconds & 0xFF);
            replayWritePos = (replayWritePos + 4) % 1800;
        }
        drawPitch(g);
        int[] p = new int[2];
        g.setClip(0, 0, 176, 208);
        if ((eventFlags == 2048 || eventFlags == 65536 || eventFlags == 33554432) && teamState[activeSide][0] == 1) {
            p = toScreenPoint(aimCursor[0], aimCursor[1], aimCursor[2]);
            p[0] -= cameraX;
            p[1] -= cameraY;
            if (aimCursor[2] > 0) {
                g.setClip(p[0] - freeKickData[18] / 2, p[1] - freeKickData[19] / 2, freeKickData[18], freeKickData[19]);
                g.drawImage(freeKickImage, p[0] - freeKickData[18] / 2 - freeKickData[20], p[1] - freeKickData[19] / 2 - freeKickData[21], 20);
            } else {
                g.setClip(p[0] - freeKickData[12] / 2, p[1] - freeKickData[13] / 2, freeKickData[12], freeKickData[13]);
                g.drawImage(freeKickImage, p[0] - freeKickData[12] / 2 - freeKickData[14], p[1] - freeKickData[13] / 2 - freeKickData[15], 20);
            }
        }
        for (int i = 0; i < depthSlots.length; i++) {
            byte entry;
            if ((entry = depthSlots[i]) >= 0) {
                p = screenPoints[drawList[entry][3]];
                if (drawList[entry][0] == 100) {
                    final int[] player = players[drawList[entry][1]][drawList[entry][2]];
                    g.setClip(0, 0, 176, 208);
                    final int playerFrame = computeFrame(player);
                    final int shadow = player[23] != 28 && player[23] != 0 ? 1 : playerFrame - animTable[28][0];
                    final int shadowY = p[1] + ((player[2] >> 8 >> 4) * (axisVectors[2][1] >> 4) >> 16);
                    g.setClip(p[0] - shadowData[shadow * 6] / 2, shadowY - shadowData[1 + shadow * 6] / 2, shadowData[shadow * 6], shadowData[1 + shadow * 6]);
                    g.drawImage(shadowImage, p[0] - shadowData[2 + shadow * 6] - shadowData[shadow * 6] / 2, shadowY - shadowData[3 + shadow * 6] - shadowData[1 + shadow * 6] / 2, 20);
                    if (recording && scene != 7 && drawList[entry][2] == 0) {
                        replayLog[0 + replayWritePos] = (short) (0x6F00 | shadow & 0xFF);
                        replayLog[1 + replayWritePos] = (short) p[0];
                        replayLog[2 + replayWritePos] = (short) shadowY;
                        replayLog[3 + replayWritePos] = (short) playerFrame;
                        replayWritePos = (replayWritePos + 4) % 1800;
                    }
                    int spriteFlags = 0 | (drawList[entry][1] & 1) << 4 | (player[47] & 1) << 2 | (player[47] >> 1 & 3);
                    if (colorScheme == 4 || colorScheme == 3 || colorScheme == 0) {
                        spriteFlags |= 8;
                    }
                    drawPlayer(g, p[0], p[1], playerFrame, spriteFlags);
                    if (recording && scene != 7) {
                        if (drawList[entry][2] == 0) {
                            replayLog[0 + replayWritePos] = (short) (0x6E00 | spriteFlags & 0xFF);
                        } else {
                            replayLog[0 + replayWritePos] = (short) (0x6400 | spriteFlags & 0xFF);
                        }
                        replayLog[1 + replayWritePos] = (short) p[0];
                        replayLog[2 + replayWritePos] = (short) p[1];
                        replayLog[3 + replayWritePos] = (short) playerFrame;
                        replayWritePos = (replayWritePos + 4) % 1800;
                    }
                } else if (drawList[entry][0] == 101) {
                    g.setClip(0, 0, 176, 208);
                    if (recording && scene != 7) {
                        replayLog[0 + replayWritePos] = (short) (drawList[entry][0] << 8 | 0);
                        replayLog[1 + replayWritePos] = (short) p[0];
                        replayLog[2 + replayWritePos] = (short) p[1];
                        replayLog[3 + replayWritePos] = (short) (lineups[ballPos[18] & 1][ballPos[18] >> 1] << 1 | ballPos[18] & 1);
                        replayWritePos = (replayWritePos + 4) % 1800;
                    }
                    g.setClip(p[0] - 2 - shadowData[384] / 2, p[1] + 1, shadowData[384], shadowData[385]);
                    g.drawImage(shadowImage, p[0] - 2 - shadowData[386] - shadowData[384] / 2, p[1] + 1 - shadowData[387], 0);
                    p = toScreenPoint(ballPos[0], ballPos[1], ballPos[2]);
                    p[0] -= cameraX;
                    p[1] -= cameraY;
                    p[0] -= 2;
                    p[1] -= 2;
                    g.setClip(p[0], p[1], 5, 5);
                    final int ballFrame = (ballPos[17] >> 2 & 3) + 4 * shotIndex;
                    if (recording && scene != 7) {
                        replayLog[0 + replayWritePos] = (short) (drawList[entry][0] << 8 | 0);
                        replayLog[1 + replayWritePos] = (short) p[0];
                        replayLog[2 + replayWritePos] = (short) p[1];
                        replayLog[3 + replayWritePos] = (short) ballFrame;
                        replayWritePos = (replayWritePos + 4) % 1800;
                    }
                    p[0] -= ballFrame * 5 > 80 ? 5 : 0;
                    p[1] -= ballFrame * 5 > 80 ? ballFrame * 5 - 80 : ballFrame * 5;
                    g.drawImage(ballSprite, p[0], p[1], 20);
                } else if (drawList[entry][0] != 103 && drawList[entry][0] != 104 && drawList[entry][0] != 105) {
                    if (drawList[entry][0] >= 106 && drawList[entry][0] <= 109) {
                        drawGoalPost(g, drawList[entry][0] - 106);
                        if (recording && scene != 7) {
                            replayLog[0 + replayWritePos] = (short) (drawList[entry][0] << 8 | 0);
                            replayLog[1 + replayWritePos] = 0;
                            replayLog[2 + replayWritePos] = 0;
                            replayLog[3 + replayWritePos] = 0;
                            replayWritePos = (replayWritePos + 4) % 1800;
                        }
                    }
                } else {
                    pointerPositions[(drawList[entry][0] - 103) * 2 + 0] = (short) p[0];
                    pointerPositions[(drawList[entry][0] - 103) * 2 + 1] = (short) p[1];
                }
            }
        }

        if ((eventFlags == 2048 || eventFlags == 65536 || eventFlags == 33554432) && teamState[activeSide][0] == 1 && aimCursor[2] > 0 && aimCursor[1] > 5242880) {
            p = toScreenPoint(aimCursor[0], aimCursor[1], aimCursor[2]);
            p[0] -= cameraX;
            p[1] -= cameraY;
            g.setClip(p[0] - freeKickData[18] / 2, p[1] - freeKickData[19] / 2, freeKickData[18], freeKickData[19]);
            g.drawImage(freeKickImage, p[0] - freeKickData[18] / 2 - freeKickData[20], p[1] - freeKickData[19] / 2 - freeKickData[21], 20);
        }
        g.setClip(0, 0, 176, 208);
        drawCorners(g);
        drawHud(g);
        for (int k = 0; k < 3; k++) {
            p[0] = pointerPositions[k * 2 + 0];
            p[1] = pointerPositions[k * 2 + 1];
            if (p[0] == -999 && p[1] == -999) {
                continue;
            }
            drawPointer(g, k, p);
        }

        if (scene != 7) {
            drawRoundMessage(g);
        }

        if (scene != 7 && gameMode == 5) {
            drawTutorialPanel(g);
        }
        if (scene != 7 && scene != 13 && scene != 14) {
            drawSoftKeyLabel(g);
        }
    }

    private static final void drawPlayer(final Graphics g, int x, int y, final int playerFrame, final int spriteFlags) {
        final int header = 4 + playerFrame * 3;
        x -= 16;
        y -= 40;
        int part = 0;
        int partOffset;
        for (partOffset = (playerFrames[0][header + 1 + 1] & 0xFF) << 8 | playerFrames[0][header + 1 + 0] & 0xFF; part < playerFrames[0][header + 0]; part++) {
            final int team = spriteFlags >> 4;
            final int partX = x + (playerFrames[0][partOffset + 5] & 0xFF);
            final int partY = y + (playerFrames[0][partOffset + 6] & 0xFF);
            final int width = playerFrames[0][partOffset + 3] & 0xFF;
            final int height = playerFrames[0][partOffset + 4] & 0xFF;
            g.setClip(0, 0, 176, 208);
            final int srcX = playerFrames[0][partOffset + 1] & 0xFF;
            final int srcY = playerFrames[0][partOffset + 2] & 0xFF;
            drawImageClipped(g, playerImages[team][0][playerFrames[0][partOffset + 0]], srcX, srcY, width, height, 0, partX, partY, 0);
            partOffset += 7;
        }
    }

    // rewrite palette entries in the image data, then its chunk CRC
    public static final Image createTintedImage(final byte[] png, final int length, final int[] colors) {
        int offset = 3;
        final int paletteLength = (png[34] & 0xFF) << 16 | (png[33] & 0xFF) << 24 | (png[35] & 0xFF) << 8 | (png[36] & 0xFF) << 0;
        for (int i = 0; i < 10; i++) {
            int shades;
            if (i == 6) {
                shades = 6;
            } else if (i == 8) {
                shades = 2;
            } else if (i == 7) {
                shades = 1;
            } else {
                shades = 3;
            }
            for (int j = 0; j < shades; j++) {
                if (i != 7 && i != 8) {
                    for (int k = 0; k < 3; k++) {
                        int level = colors[i] >> (2 - k) * 8 & 0xFF;
                        if (shades == 6) {
                            if (level > 80) {
                                level -= 25 * j;
                            } else {
                                level -= 15 * j;
                            }
                        } else {
                            level -= (50 - 10 * j) * j;
                        }
                        if (level < 0) {
                            level = 0;
                        }
                        if (offset < paletteLength) {
                            png[41 + offset + k] = (byte) (level & 0xFF);
                        }
                    }
                    offset += 3;
                } else {
                    offset += 3;
                }
            }
        }
        final int crc = crc32(png, 41, 41 + paletteLength);
        png[41 + paletteLength + 0] = (byte) (crc >> 24 & 0xFF);
        png[41 + paletteLength + 1] = (byte) (crc >> 16 & 0xFF);
        png[41 + paletteLength + 2] = (byte) (crc >> 8 & 0xFF);
        png[41 + paletteLength + 3] = (byte) (crc >> 0 & 0xFF);
        try {
            return Image.createImage(png, 0, length);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static final int crc32(final byte[] data, int start, final int end) {
        start -= 4;
        final int count = end - start;
        int crc = -1;
        for (int i = 0; i < count; i++) {
            int c = (crc ^ data[i + start]) & 0xFF;
            for (int j = 0; j < 8; j++) {
                if ((c & 0x1) != 0) {
                    c = 0xEDB88320 ^ c >>> 1;
                } else {
                    c >>>= 1;
                }
            }
            crc = c ^ crc >>> 8;
        }
        return ~crc;
    }

    public static final Image createShadedImage(final byte[] png, final int length, final int color) {
        int entry = 3;
        final int paletteLength = (png[34] & 0xFF) << 16 | (png[33] & 0xFF) << 24 | (png[35] & 0xFF) << 8 | (png[36] & 0xFF) << 0;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                int level = (color >> (2 - j) * 8 & 0xFF) - (50 - 10 * i) * i;
                if (level < 0) {
                    level = 0;
                }
                png[41 + entry * 3 + j] = (byte) (level & 0xFF);
            }
            entry++;
        }
        final int crc = crc32(png, 41, 41 + paletteLength);
        png[41 + paletteLength + 0] = (byte) (crc >> 24 & 0xFF);
        png[41 + paletteLength + 1] = (byte) (crc >> 16 & 0xFF);
        png[41 + paletteLength + 2] = (byte) (crc >> 8 & 0xFF);
        png[41 + paletteLength + 3] = (byte) (crc >> 0 & 0xFF);
        try {
            return Image.createImage(png, 0, length);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    // Loads one group of match assets; a failure sets errorFlag.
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
                        // replayLog is only allocated when asked for. freeMatchAssets must get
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
        // each frame and set only for a team whose teamState[team][0] is 1.
        screenPoints[24][0] = -999;
        screenPoints[24][1] = -999;
        screenPoints[25][0] = -999;
        screenPoints[25][1] = -999;
        screenPoints[26][0] = -999;
        screenPoints[26][1] = -999;
        int[] depths = new int[screenPoints.length];
        for (int team = 0; team < 2; team++) {
            for (int index = 0; index < 11; index++) {
                // In gameMode 2, team 1 is placed using only its index-0 player.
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
            // The layout is normal when (period is 2 or 4) equals mirrored. Otherwise the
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
            MenuScreen.moreGamesMode = -1;
            return;
        }
        if (mode.equals("static")) {
            MenuScreen.moreGamesMode = 0;
            return;
        }
        MenuScreen.moreGamesMode = 1;
        MenuScreen.moreGamesUrl = url;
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
    // MenuScreen.formationZones[formation + 1] spread as layoutGrid spreads them. Style 1 holds the
    // lines back and style 2 pushes them up, as scatterInBox reads them.
    public static final void computeFormation(int style, int formation, int[][] out) {
        int shift = style == 1 ? -10 : style == 2 ? 10 : 0;
        out[0][0] = 3145728;
        out[0][1] = 131072;
        int k = 1;
        for (int line = 1; line < 4; line++) {
            int count = MenuScreen.formationZones[formation + 1][line];
            for (int idx = 0; idx < count; idx++) {
                out[k][0] = idx * (96 / count) + 96 / (count << 1) << 16;
                out[k][1] = line * 40 + shift << 16;
                k++;
            }
        }
    }

    // Back at the main menu: no match is paused or waiting for its scenario any more.
    public static final void resetSession() {
        MenuScreen.editingPausedMatch = false;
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
        for (int team = 0; team < 2; team++) {
            int third = (teamState[team][6] == 0 ? ballPos[1] : 10485760 - ballPos[1]) / 3495254;
            int[][] depths = teamState[team][5] == team ? depthsOnBall[team] : depthsOffBall[team];
            int slot = 1;
            for (int line = 1; line <= layoutTable[teamState[team][1]][0]; line++) {
                int count = layoutTable[teamState[team][1]][line];
                int y = depths[line - 1][third < 0 ? 0 : third > 2 ? 2 : third];
                for (int idx = 0; idx < count; idx++, slot++) {
                    players[team][slot][18] = (idx * (96 / count) + 96 / (count << 1) << 16) + (ballPos[0] - 3145728 >> 3);
                    players[team][slot][19] = (teamState[team][6] == 0 ? y : 160 - y) << 16;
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
    private static final void drawPitch(final Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.setColor(backgroundColors[colorScheme]);

        g.fillRect(0, 0, 176, 208);
        g.setClip(0, 0, 176, 208);
        g.setColor(lineColors[colorScheme][1]);
        drawPolyline(g, leftTouchLine, cameraX, cameraY);
        drawPolyline(g, halfwayLeft, cameraX, cameraY);
        g.setColor(lineColors[colorScheme][1]);
        drawPolyline(g, rightTouchLine, cameraX, cameraY);
        drawPolyline(g, nearBox, cameraX, cameraY);
        drawPolyline(g, farBox, cameraX, cameraY);
        drawPolyline(g, halfwayRight, cameraX, cameraY);
        g.drawArc(pitchArcs[0][0] + arcBounds[0] - cameraX, pitchArcs[0][1] + arcBounds[1] - cameraY, arcBounds[2], arcBounds[3], pitchArcs[0][2], pitchArcs[0][3]);
        g.drawArc(pitchArcs[1][0] + arcBounds[0] - cameraX, pitchArcs[1][1] + arcBounds[1] - cameraY, arcBounds[2], arcBounds[3], pitchArcs[1][2], pitchArcs[1][3]);
        g.drawArc(pitchArcs[2][0] + arcBounds[0] - cameraX, pitchArcs[2][1] + arcBounds[1] - cameraY, arcBounds[2], arcBounds[3], pitchArcs[2][2], pitchArcs[2][3]);
        int[] p = toScreenPoint(3145728, 5242880, 0);
        g.fillArc(p[0] - spotSize[0] - cameraX, p[1] - spotSize[1] - cameraY, spotSize[2], spotSize[3], spotArcs[2][2], spotArcs[2][3]);
        p = toScreenPoint(3145728, 1114112, 0);
        g.fillArc(p[0] - spotSize[0] - cameraX, p[1] - spotSize[1] - cameraY, spotSize[2], spotSize[3], spotArcs[2][2], spotArcs[2][3]);
        p = toScreenPoint(3145728, 9371648, 0);
        g.fillArc(p[0] - spotSize[0] - cameraX, p[1] - spotSize[1] - cameraY, spotSize[2], spotSize[3], spotArcs[2][2], spotArcs[2][3]);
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

    // Indicator kind (0 selected player, 1 receiver, 2 marked) at view point p: pointers.bin record kind.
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
