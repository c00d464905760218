import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

final class GameCanvas extends FullCanvas implements Runnable {
    public static FIFA2007 midlet;
    public static int keyStates;
    private static int[][][] players;
    private static int stepCount;
    public static int[][] teamControl;
    private static int[] ball;
    private static int[] cameraTarget;
    private static int focusTeam;
    private static int phase;
    public static int matchMode;
    public static int matchPeriod;
    private static int[] selectedPlayer;
    private static int[] passReceiver;
    private static int[] markedPlayer;
    private static int[] secondReceiver;
    private static int selection;
    private static boolean active;
    public static boolean pauseRequested;
    private static int playState;
    public static boolean sidesSwapped = false;
    private static int[][] tintColors = {{16777215, 16711680, 16711680, 16711680, 16711680},
            {16777215, 2236962, 2236962, 2236962, 2236962}};
    public static int option;
    private static int loadError;
    private static Image freekickImage;
    private static byte[] freekickData;
    private static Image cornerFlagImage;
    private static byte[] cornerFlagData;
    private static int scrollX = 0;
    private static int scrollY = 0;
    private static final int[] pitchOrigin = {48, 319};
    private static final int[] pitchLengthPoint = {1197, 32};
    private static final int[] pitchWidthPoint = {814, 510};
    private static int[][] projection;
    public static int colorScheme;
    private static Image netsImage;
    private static byte[] netsData;
    private static final int[][] fixedObjects;
    private static Image[][][] playerImages;
    private static byte[][] playerFrameData;
    private static Image shadowImage;
    private static byte[] shadowData;
    private static int[][] screenPositions;
    private static int[][] drawList;
    private static int drawCount;
    private static byte[] depthSlots;
    private static Image pointerImage;
    private static byte[] pointerData;
    private static short[] pointerStates;
    private static Image ballImage;
    private static int lastBallX;
    private static int lastBallY;
    private static short[] recordBuffer;
    private static Image replayIconImage;
    private static byte[] replayIconData;
    private static Image[] replayImages;
    private static byte[] replayData;
    private static int cameraX;
    private static int cameraY;
    private static int focusX;
    private static int focusY;
    private static int cameraLead;
    private static boolean snapCamera;

    // Loads one group of match assets; a failure sets loadError.
    private static final void loadAssets(int group, boolean withRecordBuffer) {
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
                            byte[] pageData = Resources.load(new StringBuffer().append("/fifa_pg00_").append(page).append(".png")
                                    .toString(), fileSizes[page]);
                            for (int team = 0; team < 2; team++) {
                                for (int c = 0; c < tintColors[0].length; c++) {
                                    tint[c] = tintColors[team][c];
                                }
                                // Schemes 0, 3 and 4 reuse the team's fourth colour for tint[5].
                                // Every other scheme takes the fixed highlight colour. tint[7] and
                                // tint[8] stay zero.
                                if (colorScheme != 4 && colorScheme != 3 && colorScheme != 0) {
                                    tint[5] = highlightColors[0];
                                } else {
                                    tint[5] = tintColors[team][3];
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
                    playerFrameData = new byte[4][];
                    playerFrameData[0] = Resources.load("/fifa_pg00_mb.mbn", 13629);
                    break;
                case 4:
                    {
                        // recordBuffer is only allocated when asked for. releaseAssets must get
                        // the same flag so the buffer is dropped only when it was created.
                        if (withRecordBuffer) {
                            recordBuffer = new short[1800];
                        }
                        shadowData = Resources.load("/shadows.bin", 390);
                        byte[] shadowPalette = Resources.load("/shadowspal.bin", 73);
                        byte[] shadowPng = Resources.load("/shadows.png", 756);
                        shadowImage = Resources.createPaletteImage(shadowPng, shadowPalette, 756, colorScheme);
                        pointerData = Resources.load("/pointers.bin", 72);
                        byte[] pointerPng = Resources.load("/pointers.png", 405);
                        pointerImage = Image.createImage(pointerPng, 0, 405);
                        pointerStates = new short[6];
                        byte[] ballPalette = Resources.load("/ballpal.bin", 52);
                        byte[] ballPng = Resources.load("/ball.png", 348);
                        ballImage = null;
                        // Scheme 3 uses ball palette 1 and every other scheme uses palette 0. The
                        // nets and shadows use colorScheme directly.
                        if (colorScheme == 3) {
                            ballImage = Resources.createPaletteImage(ballPng, ballPalette, 348, 1);
                        } else {
                            ballImage = Resources.createPaletteImage(ballPng, ballPalette, 348, 0);
                        }
                        System.gc();
                        break;
                    }
                case 5:
                    {
                        byte[] freekickPng = Resources.load("/freekick.png", 721);
                        freekickData = Resources.load("/freekick.bin", 24);
                        freekickImage = Image.createImage(freekickPng, 0, 721);
                        byte[] cornerFlagPng = Resources.load("/cornerflag.png", 209);
                        cornerFlagImage = createShadedImage(cornerFlagPng, 209, tintColors[0][1]);
                        cornerFlagData = Resources.load("/cornerflag.bin", 16);
                        netsData = Resources.load("/nets.bin", 56);
                        byte[] netsPalette = Resources.load("/netspal.bin", 148);
                        byte[] netsPng = Resources.load("/nets.png", 1134);
                        netsImage = null;
                        netsImage = Resources.createPaletteImage(netsPng, netsPalette, 1134, colorScheme);
                        System.gc();
                        break;
                    }
                case 6:
                    {
                        byte[] iconPng = Resources.load("/replay_icons.png", 203);
                        replayIconImage = Image.createImage(iconPng, 0, 203);
                        replayIconData = Resources.load("/replay_icons.bin", 8);
                        byte[] replayPalette = Resources.load("/replaypal.bin", 144);
                        byte[] replayPng = Resources.load("/replay.png", 255);
                        replayImages = new Image[4];
                        // Only palette variants 0 and 1 are built, so replayImages[2] and [3] stay
                        // null.
                        for (int p = 0; p < 2; p++) {
                            replayImages[p] = Resources.createPaletteImage(replayPng, replayPalette, 255, p);
                        }
                        replayData = Resources.load("/replay.bin", 16);
                        System.gc();
                        break;
                    }
                case 7:
                    {
                        // 16.16 fixed-point axes of the pitch projection
                        projection = null;
                        projection = new int[3][2];
                        // The pitch is 96 units wide (x) and 160 units long (y), in 16.16 fixed
                        // point. The width axis is (814-48, 510-319) = (766, 191) pixels over 96
                        // units. The length axis is (1149, -287) pixels over 160 units.
                        int widthDx = pitchWidthPoint[0] - pitchOrigin[0];
                        int widthDy = pitchWidthPoint[1] - pitchOrigin[1];
                        projection[0][0] = (widthDx << 16) / 96;
                        projection[0][1] = (widthDy << 16) / 96;
                        int lengthDx = pitchLengthPoint[0] - pitchOrigin[0];
                        int lengthDy = pitchLengthPoint[1] - pitchOrigin[1];
                        projection[1][0] = (lengthDx << 16) / 160;
                        projection[1][1] = (lengthDy << 16) / 160;
                        projection[2][0] = 0;
                        projection[2][1] = 304087;
                        screenPositions = null;
                        screenPositions = new int[27 + fixedObjects.length][2];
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
                        drawList = new int[screenPositions.length][4];
                        break;
                    }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadError = 1;
        }
    }

    private static final void releaseAssets(boolean withRecordBuffer) {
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
        if (playerFrameData != null) {
            for (int i = 0; i < 4; i++) {
                playerFrameData[i] = null;
            }
            playerFrameData = null;
        }
        shadowData = null;
        pointerData = null;
        pointerImage = null;
        pointerStates = null;
        freekickImage = null;
        freekickData = null;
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
        ballImage = null;
        if (withRecordBuffer) {
            recordBuffer = null;
        }
        System.gc();
    }

    // Moves the camera towards its target and builds the depth-sorted draw list.
    private static final void updateCamera() {
        int dx = lastBallX - ball[0];
        int dy = lastBallY - ball[1];
        // This quantizes the ball's travel angle into 8 sectors of 32, with the +16 centring each
        // sector.
        int direction = (Resources.angle(dx >> 15, dy >> 15) + 16 & 0xe0) >> 5;
        int stepX = dx >> 12;
        int stepY = dy >> 12;
        // ball spin frame
        if (direction > 3) {
            if (stepX != 0) {
                ball[17] = ball[17] + stepX & 0xf;
            } else {
                ball[17] = (ball[17] + stepY & 0xf) + 16;
            }
        } else if (stepX != 0) {
            ball[17] = ball[17] - stepX & 0xf;
        } else {
            ball[17] = (ball[17] - stepY & 0xf) + 16;
        }
        lastBallX = ball[0];
        lastBallY = ball[1];
        int targetLead = 0;
        // The lead only applies when the camera follows a player-sized record. It eases toward the
        // target by 0.5 units per frame.
        if (cameraTarget.length == 52 && playState != 32) {
            if (teamControl[focusTeam][0] == 0) {
                targetLead = -1 * focusTeam * 196608;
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
        screenPositions[24][0] = -999;
        screenPositions[24][1] = -999;
        screenPositions[25][0] = -999;
        screenPositions[25][1] = -999;
        screenPositions[26][0] = -999;
        screenPositions[26][1] = -999;
        int[] depths = new int[screenPositions.length];
        for (int team = 0; team < 2; team++) {
            for (int index = 0; index < 11; index++) {
                // In matchMode 2, team 1 is placed using only its index-0 player.
                if ((matchMode != 2 || team != 1 || index <= 0) && (players[team][index][51] != 2 || players[team][index][25] == 80)) {
                    screenPositions[team * 11 + index] = toScreenPoint(players[team][index][0], players[team][index][1], players[team][index][2]);
                    depths[team * 11 + index] = screenPositions[team * 11 + index][1] + ((players[team][index][2] >> 8 >> 4) * (projection[2][1] >> 4) >> 16);
                    if (teamControl[team][0] == 1) {
                        // The selected player, and the index-0 player in play states 8192 and
                        // 524288, take marker 24 before the receiver and marked checks.
                        if (players[team][index] != selectedPlayer && (playState != 8192 && playState != 524288 || index != 0)) {
                            if (players[team][index] != passReceiver && players[team][index] != secondReceiver) {
                                if (players[team][index] == markedPlayer) {
                                    screenPositions[26] = toScreenPoint(players[team][index][0], players[team][index][1], players[team][index][2]);
                                    depths[26] = screenPositions[26][1];
                                }
                            } else {
                                screenPositions[25] = toScreenPoint(players[team][index][0], players[team][index][1], players[team][index][2]);
                                depths[25] = screenPositions[25][1];
                            }
                        } else {
                            screenPositions[24] = toScreenPoint(players[team][index][0], players[team][index][1], players[team][index][2]);
                            depths[24] = screenPositions[24][1];
                        }
                    }
                }
            }
        }
        // Slot 22 is the ball on the ground and slot 23 is the ball at its height.
        screenPositions[22] = toScreenPoint(ball[0], ball[1], 0);
        depths[22] = screenPositions[22][1];
        screenPositions[23] = toScreenPoint(ball[0], ball[1], ball[2]);
        depths[23] = screenPositions[23][1] + ((ball[2] >> 8 >> 4) * (projection[2][1] >> 4) >> 16);
        if (playState == 16384 && (ball[10] & 0x100) == 0) {
            depths[23] -= 10;
        }
        for (int i = 0; i < fixedObjects.length; i++) {
            // The layout is normal when (matchPeriod is 2 or 4) equals sidesSwapped. Otherwise the
            // objects are mirrored through the pitch centre, (96, 160) units minus the position.
            if ((matchPeriod != 2 && matchPeriod != 4 || sidesSwapped) && (matchPeriod == 2 || matchPeriod == 4 || !sidesSwapped)) {
                screenPositions[27 + i] = toScreenPoint(fixedObjects[i][0], fixedObjects[i][1], 0);
            } else {
                screenPositions[27 + i] = toScreenPoint(6291456 - fixedObjects[i][0], 10485760 - fixedObjects[i][1], 0);
            }
            depths[27 + i] = screenPositions[27 + i][1];
            if (i == 2 && (ball[10] & 0x100) != 0) {
                depths[27 + i] -= 10;
            }
        }
        // From here on, screen positions are relative to the view.
        for (int i = 0; i < screenPositions.length; i++) {
            screenPositions[i][0] -= scrollX;
            screenPositions[i][1] -= scrollY;
        }
        drawCount = 0;
        for (int i = 0; i < screenPositions.length; i++) {
            // Slots 24 and above are always listed, and only players and the ball are culled to
            // the view plus a 10 px margin.
            if (screenPositions[i][0] > -10 && screenPositions[i][0] < 186 && screenPositions[i][1] > -10 && screenPositions[i][1] < 228 || i >= 24 && i <= screenPositions.length) {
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
            int depth = screenPositions[drawList[entry][3]][1];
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
        if ((keyStates & 0x40) != 0 || pauseRequested) {
            pauseRequested = true;
            keyStates = 0;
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
        if ((appProperty = ((MIDlet) midlet).getAppProperty("MoreGames_Impl")) == null) {
            mode = "off";
        } else if (!(mode = appProperty.toLowerCase()).equals("static") && !mode.equals("wap") && !mode.equals("wapstatic")) {
            mode = "off";
        } else {
            url = ((MIDlet) midlet).getAppProperty("MoreGames_WAP_URI");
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
            Menu.moreGamesMode = -1;
            return;
        }
        if (mode.equals("static")) {
            Menu.moreGamesMode = 0;
            return;
        }
        Menu.moreGamesMode = 1;
        Menu.moreGamesUrl = url;
    }
}
