import com.nokia.mid.ui.FullCanvas;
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
    private static int[] moveTable;
    private static int[][][] players;
    private static int[][][] defenderStates;
    public static int difficulty3 = 3;
    private static int msPerUnit;
    private static int halfLength;
    private static int startTime;

    private static int ballCol;
    private static int ballRow;
    private static boolean inPlayArea = true;
    public static int difficulty;
    private static int[] camera;
    private static int currentTeam;
    private static int targetX;
    private static int targetY;
    private static int power;
    private static int bodyHeight;
    private static int cameraY2;
    private static int aggression;
    private static int[] altCamera;
    private static int[] anchorX;
    private static int[] anchorY;
    private static int[] pathZ;
    private static int[] projX;
    private static int[] projY;
    private static int[] projHeight;
    public static int[][] teamFlags;
    private static int[] ballPos;
    private static int[] activeBall;
    private static int bonusCountA;
    private static int bonusCountB;
    private static int activeSide;
    private static int[] inputHistory;
    private static int[][] layoutTable = {};
    private static int[] angleTableA;
    private static int[] angleTableB;

    private static int goalOffset;
    private static int historyTail;
    private static int cooldown;
    private static int counter;
    private static int deferredEvent;
    public static int gameMode;
    public static int cupFlag;
    public static int sideLine;
    private static int delay;
    private static int phase;
    public static int mode;
    public static int fieldState;
    private static int savedX;
    private static int tickCounter;
    private static int posture;
    private static int lastCardIndex = 0;
    private static int[] sinTable;
    private static int[] activeAnims;
    private static int[] curveData;

    private static int[] focusA;
    private static int[] altTarget;
    private static int[] ballPath;
    private static int[] leftTarget;
    private static int[] auxState;
    private static int[] linesmanX;
    private static int[] ballGoal;
    private static int[] blendedState;
    private static int[][] teamTactics;
    private static int[][] order;

    private static int[] cardList;
    private static int ballX;

    private static int ballY;
    private static int[] crashCar;
    private static int attackSide;
    private static int[] ballRef;
    private static int cooldown2;
    private static int lastAngle;
    private static int crowdMood;
    private static int rowLimit;
    private static int[] savedMinX;
    private static int driveDirection;
    private static byte[][][] cellGrid;
    private static boolean fireAPressed;
    private static boolean busy;
    private static boolean cancelled;

    private static boolean ballFlag;
    private static boolean isCorner;
    private static boolean ready;
    private static boolean aiFlag;
    private static boolean aiEnabled;
    private static boolean alarm;
    private static int ballAnim;
    private static boolean isReplay;

    private static boolean finished;
    private static boolean cornerReady;
    private static boolean demoMode;
    private static boolean freeKickReady;

    private static boolean isKickoff;
    private static boolean abortFlag;
    private static boolean airborne;
    private static boolean[][] sideFlags = {{false, false, false}, {false, false, false}};
    private static int[][] sideCounts = {{0, 0, 0}, {0, 0, 0}};
    private static int[][][] playerTeamA;
    private static int[][][] baseZones;
    private static int[][][] playerTeamB;
    private static int[][] ballStats;
    private static int[][] goalieTable;
    private static int[][] zoneBounds;
    private static int[] handCards;
    private static boolean[][] controlFlags;
    private static int controlIndex;
    private static int cameraZoom;

    private static int randomDelayB;
    private static int[] goalieBits;
    private static int distanceMetric;
    private static int rethinkCounter = 0;
    private static int respawnTimer = 0;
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
    private static byte[] bannerBuf;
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
    public static boolean quitPending;
    private static String[] soundNames = new String[]{"whistle1", "whistle2"};
    private static String[] musicNames = new String[]{"music"};
    public static boolean mirrored;
    public static byte[][] bannerData;
    public static byte[][][] animData;
    public static byte[][] animFrameTable = new byte[][]{{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}};
    public static byte[] ballFrames = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
    public static byte[] kickFrames = new byte[]{2, 3, 4};
    private static int[][] colorTable = {};
    private static int[] savedState;
    private static boolean hasSavedState = false;
    public static boolean hidden;
    static long lastFrameTime;

    public int aboutScroll;
    public Image aboutImage;
    public int aboutLines = 8;

    public static int loadTotal;
    public static int detailLevel;
    private static String[] loadingTexts = {""};
    private static int errorFlag;

    public static int buttonIndex = -1;
    public static byte[][] keySequences = {};
    public static byte[] sequenceIndex = {0, 0, 0};
    public static boolean[] buttonStates = {false, false, false, false, false, false};
    public static boolean buttonsEnabled;
    private static Image bgImage;
    private static byte[] bufferData;
    private static short[] shortTable;
    private static byte[] fontBuf;
    private static int offsetLeft;
    private static int offsetRight;
    private static Image penaltiesImage;
    private static byte[] mapBuf;
    private static char[] charBuf = {};
    private static byte[] letterIndices;
    private static Image bannerImage;
    private static byte[] scratchBytes;
    private static int[][] buttonLayout = {};
    private static int penaltyY = 1;
    private static int pitchHeight = 66;
    private static Image ballImage2;
    private static byte[] badgeSize;
    private static Image arrowImage;
    private static byte[] cornerClips;
    private static byte cornerFrame = 0;
    private static int cameraX = 0;
    private static int cameraY = 0;
    private static final int[] backgroundColors = new int[0];
    private static final int[] origin = new int[]{0x30, 0x13f};
    private static final int[] ballBounds = new int[]{0x4ad, 0x20};
    private static final int[] goalBounds = new int[]{814, 510};
    private static int[][] axisVectors;
    private static int[][] fieldRects = {};
    private static int[][] accentRects = {};
    private static int[][] boxLines = {};
    private static int[][] cellTable = {};
    private static int[][] boundaryPoints = {};
    private static int[][] cornerLines = {};
    private static int[] arcBounds = new int[0];
    private static int[][] arcBoxes = {};
    private static int[][] gridCells = {};
    private static int[][] ballArcs = {};
    private static int[] ballSize = {};
    public static int colorScheme;
    private static int[][] clipTable = {};
    private static Image netsImage;
    private static byte[] netsData;
    private static int[] cameraOffset = {};
    private static final int[][] fixedA = {};
    private static final int[][] fixedB = {};
    private static Image[][][] spriteImages;
    private static byte[][] byteGrid;
    private static Image markerImage;
    private static byte[] markerClips;
    private static int[][] indexGrid;
    private static int[][] drawList;
    private static int drawCount;
    private static byte[] rawBytes;
    private static Image frameImage;

    private static byte[] collisionMap;
    private static short[] shortBuf;
    private static int gameSpeed = 25;

    private static Image arrowImage2;
    private static int buttonIndexCur;
    private static int kickType;
    private static int shotIndex;
    private static short[] eventLog;
    private static int cpuLevel;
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
    private static boolean flagPaused = false;
    private static int smoothCameraX = 0;
    private static int menuDepth = 0;
    private static int rowIndex = 0;
    private static int colIndex = 0;
    private static int frameCounter = 0;
    private static boolean running;

    private static final void loadFormations() {
        byte[] table = MathUtil.readResource("/allformationsexport.bin", 120);
        int index = 0;
        for (int side = 0; side < 10; side++) {
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    baseZones[side][row][col] = table[index++] & 0xFF;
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
        animTable = (int[][]) null;
        angleTable = (int[][]) null;
        System.gc();

        actionTable = MathUtil.readResource("/statetable", 356);

        // The data files hold little-endian 32-bit values
        animTable = new int[48][8];
        byte[] anims;
        if ((anims = MathUtil.readResource("/anims.bin", 1536)) != null) {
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

        goalieBits = new int[147];
        byte[] goalies;
        if ((goalies = MathUtil.readResource("/goalies.bin", 588)) != null) {
            int index = 0;
            for (int i = 0; i < 147; i++) {
                int b0 = goalies[index++] & 0xFF;
                int b1 = goalies[index++] & 0xFF;
                int b2 = goalies[index++] & 0xFF;
                int b3 = goalies[index++] & 0xFF;
                goalieBits[i] = (b3 << 24) | (b2 << 16) | (b1 << 8) | (b0 << 0);
            }
        }

        moveTable = new int[39];
        byte[] shots;
        if ((shots = MathUtil.readResource("/shots.bin", 168)) != null) {
            int index = 0;
            for (int i = 0; i < 39; i++) {
                int b0 = shots[index++] & 0xFF;
                int b1 = shots[index++] & 0xFF;
                int b2 = shots[index++] & 0xFF;
                int b3 = shots[index++] & 0xFF;
                moveTable[i] = (b3 << 24) | (b2 << 16) | (b1 << 8) | (b0 << 0);
            }
        }

        System.gc();

        angleTable = new int[3][6];
        byte[] seq;
        if ((seq = MathUtil.readResource("/seq.bin", 72)) != null) {
            int index = 0;
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 6; col++) {
                    int b0 = seq[index++] & 0xFF;
                    int b1 = seq[index++] & 0xFF;
                    int b2 = seq[index++] & 0xFF;
                    int b3 = seq[index++] & 0xFF;
                    angleTable[row][col] = (b3 << 24) | (b2 << 16) | (b1 << 8) | (b0 << 0);
                }
            }
        }

        difficulty = 3;
        teamFlags = new int[2][16];
        players = new int[2][11][52];
        defenderStates = new int[2][2][13];
        sinTable = null;
        bonusCountA = 0;
        bonusCountB = 0;

        sinTable = MathUtil.buildSinTable();

        MathUtil.initTables();
        MathUtil.initBuffers();

        ballStats = new int[3][3];

        goalieTable = (int[][]) null;

        goalieTable = new int[5][6];

        baseZones = (int[][][]) null;

        baseZones = new int[10][3][3];

        loadFormations();
    }

    private static final void collectGarbage() {
        System.gc();
    }

    private static final void resetMatch() {
        focusA = null;
        altTarget = null;
        angleTableA = null;
        angleTableB = null;
        angleTableA = new int[0];
        angleTableB = new int[0];
        altCamera = null;
        altCamera = new int[13];
        savedMinX = new int[2];
        ballPos = null;
        ballPos = new int[21];
        inputHistory = null;
        inputHistory = new int[64];
        cellGrid = (byte[][][]) null;
        cellGrid = new byte[13][21][10];
        handCards = new int[2];
        controlFlags = new boolean[2][8];
        controlIndex = 0;
        bonusCountA = 0;
        bonusCountB = 0;
        activeSide = 0;
        anchorX = null;
        anchorY = null;
        pathZ = null;
        anchorX = new int[4];
        anchorY = new int[4];
        pathZ = new int[4];
        projX = null;
        projY = null;
        projHeight = null;
        projX = new int[4];
        projY = new int[4];
        projHeight = new int[4];
        activeBall = ballPos;
        cardList = null;
        cardList = new int[0];
        playerTeamA = (int[][][]) null;
        playerTeamA = new int[2][3][3];
        playerTeamB = (int[][][]) null;
        playerTeamB = new int[2][3][3];
        zoneBounds = (int[][]) null;
        zoneBounds = new int[3][5];
        ballGoal = null;
        ballGoal = new int[13];
        blendedState = null;
        blendedState = new int[13];
        teamTactics = (int[][]) null;
        teamTactics = new int[9][4];
        order = (int[][]) null;
        order = new int[2][10];
        if (teamFlags[0][0] == 1) {
            activeAnims = players[0][1];
        } else {
            activeAnims = players[1][1];
        }
        curveData = null;
        activeSide = 0;
        goalOffset = 0;
        ballAnim = 0;
        cooldown = 0;
        fireAPressed = false;
        busy = false;
        cancelled = false;
        ballFlag = false;
        ready = false;
        aiFlag = false;
        alarm = false;
        isCorner = false;
        abortFlag = false;
        alarm = false;
        mode = 0;
        eventFlags = 0;

        copyBaseZones(0, 0);
        copyBaseZones(1, 0);
        initZones();
        computeZoneScreen();
        layoutPieces();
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
        ballX = 6266880;
        ballY = 1572880;

        fillOrder();
        cooldown2 = 0;
        lastAngle = 0;
        msPerUnit = difficulty3 * 60 * 256 / 90 * 1000 >> 8;
        halfLength = difficulty3 * 256 * 1000 / 90 >> 8;
        if (teamFlags[0][0] == 1) {
            activeAnims = players[0][1];
        } else {
            activeAnims = players[1][1];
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
                    defenderStates[player][side][slot] = 0;
                }
            }
            defenderStates[player][0][11] = 300;
            defenderStates[player][0][12] = 800;
            defenderStates[player][1][11] = 300;
            defenderStates[player][1][12] = 400;
        }
    }

    private static final void setPosition(int[] state, int x, int y) {
        // Positions off the pitch are only taken while one of the event flags is set
        if ((x < 0 || x > 6291456 || y < 0 || y > 10485760) && (eventFlags & 3968) == 0) {
            return;
        }
        state[14] = x;
        state[15] = y;
    }

}
