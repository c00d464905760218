import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen drawn at a fixed 176x208. All state is static, so every instance shares it.
 */
final class GameCanvas extends FullCanvas implements Runnable {
  private static int ballCol;
  private static int ballRow;
  public static int[][] teamState;
  private static int[] ballPos;
  private static int bonusCountA;
  private static int bonusCountB;
  private static int activeSide;
  private static int deferredEvent;
  public static int gameMode;
  public static int cupFlag;
  private static int phase;
  public static int mode;
  public static int fieldState;
  private static int tickCounter;
  private static int lastCardIndex = 0;
  private static int[] activeAnims;
  private static int[] crashCar;
  private static int crowdMood;
  private static boolean finished;
  private static int[] handCards;
  private static int controlIndex;
  private static int cameraZoom;
  private static int randomDelayB;
  private static byte[] animIndexTable = new byte[]{
      0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 12, 9, 10, 0, 0, 0, 18, 19, 16, 17,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 39, 40, 37, 38, 43, 44, 41, 42
  };
  private static int formationType = 1;
  private static int opcode;
  private static int matchType = 0;
  private static byte[] bannerBuf;
  private static int eventFlags;
  public static int clockTicks;
  public static boolean mirrored = false;
  public static byte[][] bannerData;
  public static byte[][][] animData;
  /**
   * One row per side; entry n is the animData frame for card n, whose name sits at index frame *
   * 3.
   */
  public static byte[][] animFrameTable = new byte[][]{
      {
          0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
          10
      },
      {
          1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
          11
      }
  };
  public static int detailLevel;
  private static Image bgImage;
  private static byte[] bufferData;
  private static short[] letterX;
  private static byte[] fontBuf;
  private static int offsetLeft;
  private static int offsetRight;
  private static byte[] letterIndices;
  private static Image bannerImage;
  private static byte[] decodeBuf;
  /**
   * Each row is x, y, width and tile type. Row 3 anchors the player-name text, and drawHud
   * rewrites row 9 as the bar each frame.
   */
  private static int[][] buttonLayout = new int[][]{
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
  private static int pitchHeight = 66;
  private static Image ballImage2;
  private static byte[] badgeSize;
  private static int[][] gridCells;

  private static final void drawHud(Graphics g) {
    int barValue = 0;
    if (bonusCountA != 0) {
      barValue = bonusCountA;
    }
    else if (bonusCountB != 0) {
      barValue = bonusCountB;
    }

    // Slot 9 becomes the bar, and bonusCountA takes precedence over bonusCountB. The value is
    // scaled by pitchHeight, so 50 gives 50 * 66 / 100 = 33 pixels of width.
    buttonLayout[9][3] = 5;
    buttonLayout[9][2] = barValue * pitchHeight / 100;

    for (int slot = 0; slot < buttonLayout.length; ++slot) {
      int x = buttonLayout[slot][0];
      int y = buttonLayout[slot][1];
      // decodeBuf holds four bytes per tile type: width, height, source x, source y. A zero width
      // would keep the tiling loop from ending.
      int tile = buttonLayout[slot][3] * 4;
      // Slots of tile type 0, 1 or 2 are never tiled here, whatever gameMode is.
      if ((gameMode != 2 && gameMode != 3 && gameMode != 4 && gameMode != 5 || buttonLayout[slot][3] != 1 &&
          buttonLayout[slot][3] != 2) && buttonLayout[slot][3] != 1 && buttonLayout[slot][3] != 2 && buttonLayout[slot][3] != 0) {
        // Repeat the tile across the slot width, then draw the clipped remainder.
        for (; x + decodeBuf[tile + 0] <= buttonLayout[slot][0] + buttonLayout[slot][2]; x += decodeBuf[tile + 0]) {
          g.setClip(0, 0, 176, 208);
          drawImageClipped(g, bannerImage, decodeBuf[tile + 2], decodeBuf[tile + 3], decodeBuf[tile + 0], decodeBuf[tile + 1], 0, x, y, 0);
        }

        if (x < buttonLayout[slot][0] + buttonLayout[slot][2]) {
          g.setClip(0, 0, 176, 208);
          drawImageClipped(g, bannerImage, decodeBuf[tile + 2], decodeBuf[tile + 3], buttonLayout[slot][0] + buttonLayout[slot][2] - x, decodeBuf[tile + 1], 0, x, y, 0);
        }
      }
    }

    g.setClip(0, 0, 176, 208);
    if (gameMode != 2 && gameMode != 3 && gameMode != 4 && gameMode != 5) {
      Object unusedText = null;
      byte[] homeLine = new byte[19];

      for (int index = 0; index < homeLine.length; ++index) {
        homeLine[index] = bannerData[0][index];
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
      MenuScreen.drawTextBytes(g, 44, 1, 1, bannerData[0], 0, 19, 1, 255, 1);
      MenuScreen.drawTextBytes(g, 100, 1, 1, homeLine, 3, 2, 1, 255, 8);
      byte[] awayLine = new byte[19];

      for (int index = 0; index < awayLine.length; ++index) {
        awayLine[index] = bannerData[1][index];
      }

      if (teamState[1][8] < 10) {
        awayLine[3] = 32;
      }
      else {
        awayLine[3] = (new StringBuffer()).append("").append(teamState[1][8] / 10).toString().getBytes()[0];
      }

      awayLine[4] = (new StringBuffer()).append("").append(teamState[1][8] % 10).toString().getBytes()[0];
      g.setClip(0, 0, 176, 208);
      MenuScreen.drawTextBytes(g, 44, 1 + MenuScreen.font.getHeight(), 1, bannerData[1], 0, 19, 1, 255, 1);
      MenuScreen.drawTextBytes(g, 100, 1 + MenuScreen.font.getHeight(), 1, awayLine, 3, 2, 1, 255, 8);
      // In mode 3 or 4 the clock runs on from 90, so ballCol 5 with ballRow 7 shows "95:07". From
      // 100 minutes the text is six characters, as in "105:07".
      int minutes = ballCol;
      if (mode == 3 || mode == 4) {
        minutes += 90;
      }

      String clockText;
      byte[] clockBytes = (clockText = (new StringBuffer()).append("").append(minutes > 9 ? (new StringBuffer()).append("").append(minutes).toString() : (new StringBuffer()).append("0").append(minutes).toString()).append(":").append(ballRow > 9 ? (new StringBuffer()).append("").append(ballRow).toString() : (new StringBuffer()).append("0").append(ballRow).toString()).toString()).getBytes();
      int clockLength = 5;
      int clockOffset = 0;
      if (minutes >= 100) {
        clockLength = 6;
      }

      g.setClip(0, 0, 176, 208);
      MenuScreen.drawTextBytes(g, 173, 1, 1, clockBytes, clockOffset, clockLength, 0, 255, 8);
    }

    byte entry;
    byte[] playerName;
    if (activeAnims != null && gameMode != 3) {
      entry = MenuScreen.tableData[teamState[0][1]][activeAnims[13]];
      playerName = animData[0][animFrameTable[0][activeAnims[13]] * 3 + 0];
    }
    else if (eventFlags != 8192 && eventFlags != 524288 || gameMode == 3) {
      if (gameMode == 3) {
        // This drawing pass also sets activeSide from the low bit of controlIndex.
        activeSide = controlIndex & 1;
        entry = MenuScreen.tableData[teamState[activeSide][1]][handCards[activeSide]];
        playerName = animData[activeSide][animFrameTable[activeSide][handCards[activeSide]] * 3 + 0];
      }
      else {
        playerName = null;
        entry = -1;
      }
    }
    else {
      entry = MenuScreen.tableData[teamState[0][1]][0];
      playerName = animData[activeSide][animFrameTable[activeSide][0] * 3 + 0];
    }

    if (playerName != null) {
      g.setClip(0, 0, 176, 208);
      MenuScreen.drawTextBytes(g, buttonLayout[3][0] + 1, buttonLayout[3][1] - 1, 1, playerName, 0, playerName.length, 0, 255, 4);
      // entry is -1 only together with a null name, so decodeText never receives -1.
      int textLength = MenuScreen.decodeText(MenuScreen.imageBuffer, 0, 16, entry);
      // The second line sits below slot 3 by the height of tile type 0, the type slot 3 uses.
      MenuScreen.drawTextBytes(g, buttonLayout[3][0] + 1, buttonLayout[3][1] + decodeBuf[1] - 2 + 16, 1, MenuScreen.imageBuffer, 0, textLength, 0, 255, 36);
    }

    if (eventFlags == 134217728) {
      drawBadge(g);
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

  private static final void updateSaveSlot(Graphics g) {
    int textLength = 0;
    if (matchType == 1) {
      MenuScreen.vars[200] = formationType;
      MenuScreen.changePage(3);
      MenuScreen.regs[200] = formationType + 1;
      MenuScreen.animTicks = 1;
      MenuScreen.paint(g);
      bannerBuf = null;
    }
    else if (matchType == 2 || matchType == 3 && opcode == 7) {
      MenuScreen.animTicks = 1;
      MenuScreen.paint(g);
      textLength = MenuScreen.decodeText(MenuScreen.imageBuffer, 0, 24, formationType);
      bannerBuf = null;
      // imageBuffer is scratch space that later decodeText calls overwrite. The decoded text is
      // therefore copied into a buffer of exactly its length.
      bannerBuf = new byte[textLength];
      System.arraycopy(MenuScreen.imageBuffer, 0, bannerBuf, 0, textLength);
    }
    else if (matchType == 4) {
      MenuScreen.vars[2] = 20;
      MenuScreen.vars[3] = 0;
      MenuScreen.changePage(2);
      MenuScreen.animTicks = 1;
      MenuScreen.paint(g);
      bannerBuf = null;
    }
  }

  private static final void drawTimerBox(Graphics g) {
    int textLength = 0;
    g.setClip(119, 192, 59, 16);
    g.setColor(161, 154, 145);
    // The black fill is shifted one pixel left and down, so only the top row and the right-hand
    // columns keep the light colour inside the clip.
    g.fillRect(119, 192, 59, 16);
    g.setColor(0);
    g.fillRect(118, 193, 57, 16);
    textLength = MenuScreen.decodeText(MenuScreen.imageBuffer, 0, 14, 0);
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
    int bounce = MenuScreen.readPtrU8(0);
    Object unusedText = null;
    int messageIndex = -1;
    g.setClip(0, 0, 176, 208);
    if (eventFlags != 32) {
      int letterState;
      // Two of the four random values give state 0, one gives 5 and the last leaves it at 3. So
      // letters bounce half the time, spread a quarter and slide in a quarter. The pick is redrawn
      // every frame until eventFlags becomes 32, and the last pick then plays out.
      switch (letterState = MathUtil.nextRandom() & 3) {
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

      for (int letter = 0; letter < fontBuf.length; ++letter) {
        fontBuf[letter] = (byte) letterState;
      }
    }

    if (eventFlags == 32) {
      if (phase > 50) {
        return;
      }

      // Each letter keeps x, y, home x, home y in letterX and its animation state in fontBuf.
      for (int letter = 0; letter < fontBuf.length; ++letter) {
        if (fontBuf[letter] == 0) {
          letterX[letter * 4 + 0] = letterX[letter * 4 + 2];
          letterX[letter * 4 + 1] = letterX[letter * 4 + 3];
          if (letter == 0) {
            fontBuf[letter] = 1;
          }
        }
        else if (fontBuf[letter] == 1) {
          letterX[letter * 4 + 1] -= 3;
          // Once a letter is 6 pixels above home it starts the next one, so the bounce travels
          // along the word as a wave. The modulo wraps the last letter back to the first.
          if (letterX[letter * 4 + 1] < letterX[letter * 4 + 3] - 6 && fontBuf[(letter + 1) % fontBuf.length] == 0) {
            fontBuf[(letter + 1) % fontBuf.length] = 1;
          }

          if (letterX[letter * 4 + 1] < letterX[letter * 4 + 3] - 15) {
            fontBuf[letter] = 2;
          }
        }
        else if (fontBuf[letter] == 2) {
          letterX[letter * 4 + 1] += 3;
          if (letterX[letter * 4 + 1] >= letterX[letter * 4 + 3]) {
            fontBuf[letter] = 1;
          }
        }
        else if (fontBuf[letter] == 3) {
          letterX[letter * 4 + 0] = (short) (letterX[letter * 4 + 2] + 176);
          letterX[letter * 4 + 1] = letterX[letter * 4 + 3];
          if (letter == 0) {
            fontBuf[letter] = 4;
          }
        }
        else if (fontBuf[letter] == 4) {
          // This halves the distance to home each frame: 176 becomes 88, 44, 22, 11, 5, 2, 1. The
          // letter then snaps to home and sets the next letter sliding.
          letterX[letter * 4 + 0] = (short) ((letterX[letter * 4 + 0] - letterX[letter * 4 + 2]) * 2 / 4 + letterX[letter * 4 + 2]);
          if (letterX[letter * 4 + 0] <= letterX[letter * 4 + 2] + 1) {
            letterX[letter * 4 + 0] = letterX[letter * 4 + 2];
            fontBuf[(letter + 1) % fontBuf.length] = 4;
          }
        }
        else if (fontBuf[letter] == 5) {
          letterX[letter * 4 + 0] = letterX[letter * 4 + 2];
          letterX[letter * 4 + 1] = letterX[letter * 4 + 3];
          fontBuf[letter] = 6;
        }
        else if (fontBuf[letter] == 6) {
          if (letter <= fontBuf.length / 2) {
            // Letters left of the middle move left, those right of it move right, and the middle
            // letter stays put. With 8 letters, letter 0 moves 12 pixels a frame.
            letterX[letter * 4 + 0] -= (fontBuf.length / 2 - letter) * 3;
          }
          else {
            letterX[letter * 4 + 0] -= (fontBuf.length / 2 - letter) * 3;
          }

          // Letter 0 moves furthest, so it alone decides when the whole word turns back. State 5
          // later puts every letter exactly at home again.
          if (letter == 0 && letterX[letter * 4 + 0] <= 0) {
            for (int other = 0; other < fontBuf.length; ++other) {
              fontBuf[other] = 7;
            }
          }
        }
        else if (fontBuf[letter] == 7) {
          if (letter <= fontBuf.length / 2) {
            letterX[letter * 4 + 0] += (fontBuf.length / 2 - letter) * 3;
          }
          else {
            letterX[letter * 4 + 0] += (fontBuf.length / 2 - letter) * 3;
          }

          if (letter == 0 && letterX[letter * 4 + 0] >= letterX[letter * 4 + 2]) {
            for (int other = 0; other < fontBuf.length; ++other) {
              fontBuf[other] = 5;
            }
          }
        }

        // bufferData holds six bytes per glyph: width and height, then source x and y read
        // unsigned. The +20 moves both clip and image down together.
        g.setClip(letterX[letter * 4 + 0], letterX[letter * 4 + 1] + 20, bufferData[letterIndices[letter] * 6 + 0], bufferData[letterIndices[letter] * 6 + 1]);
        g.drawImage(bgImage, letterX[letter * 4 + 0] - (bufferData[letterIndices[letter] * 6 + 2] & 255), letterX[letter * 4 + 1] - (bufferData[letterIndices[letter] * 6 + 3] & 255) + 20, 0);
      }

      // From phase 41 to 50 only the letters are drawn; above 50 nothing is.
      if (phase > 40) {
        return;
      }

      // ballPos[18] packs slot * 2 + side, so 7 is slot 3 of side 1. Slot 0 falls back to
      // lastCardIndex, which uses the same packing.
      int cardSlot = ballPos[18] >> 1;
      int side = ballPos[18] & 1;
      byte frame;
      if (cardSlot != 0) {
        frame = animFrameTable[ballPos[18] & 1][ballPos[18] >> 1];
      }
      else {
        side = lastCardIndex & 1;
        frame = animFrameTable[lastCardIndex & 1][lastCardIndex >> 1];
      }

      byte[] name = animData[side][frame * 3 + 0];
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
      switch (mode) {
        case 1:
          if (ballCol < 1) {
            messageIndex = 4;
          }
          break;
        case 2:
          if (ballCol < 46) {
            messageIndex = 5;
          }
          break;
        case 3:
        case 4:
          // The 16-minute limit applies only in mode 4.
          if (ballCol < 1 || ballCol < 16 && mode == 4) {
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

        byte[] name = animData[side][animFrameTable[0][lastCardIndex] * 3 + 0];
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
      // This scan has no length bound, so each bannerData row must contain a zero byte.
      for (firstLength = 0; bannerData[first][firstLength] != 0; ++firstLength) {
        ;
      }

      byte[] firstName = new byte[firstLength];

      for (int index = 0; index < firstLength; ++index) {
        firstName[index] = bannerData[first][index];
      }

      g.setClip(0, 0, 176, 208);
      MenuScreen.drawTextBytes(g, 89 + offsetLeft, 104 - bounce + 1, 0, firstName, 0, firstName.length, 3, 255, 1);
      MenuScreen.drawTextBytes(g, 89 + offsetLeft, 104 - bounce - 1, 0, firstName, 0, firstName.length, 3, 255, 1);
      MenuScreen.drawTextBytes(g, 87 + offsetLeft, 104 - bounce + 1, 0, firstName, 0, firstName.length, 3, 255, 1);
      MenuScreen.drawTextBytes(g, 87 + offsetLeft, 104 - bounce - 1, 0, firstName, 0, firstName.length, 3, 255, 1);
      MenuScreen.drawTextBytes(g, 88 + offsetLeft, 104 - bounce, 0, firstName, 0, firstName.length, 1, 255, 1);

      int secondLength;
      for (secondLength = 0; bannerData[1 - first][secondLength] != 0; ++secondLength) {
        ;
      }

      byte[] secondName = new byte[secondLength];

      for (int index = 0; index < secondLength; ++index) {
        secondName[index] = bannerData[1 - first][index];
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
      else if (mode == 1) {
        messageIndex = 8;
      }
      else {
        switch (mode) {
          case 2:
            if (teamState[0][8] > teamState[1][8]) {
              messageIndex = 9;
            }
            else if (teamState[0][8] == teamState[1][8]) {
              if (fieldState == 0 || cupFlag == 1) {
                messageIndex = 10;
              }
              else if (fieldState != 1 && fieldState != 3) {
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
            else if (fieldState == 3) {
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
    else if (eventFlags == 4 && crowdMood == 3) {
      int spareX = 0;
      int spareY = 0;
      int boxColor = 16776960;
      messageIndex = 12;
      g.setColor(0);
      g.fillRoundRect(58, 31, 61, 73, 5, 5);
      // A black frame one pixel larger on each side is drawn under a yellow fill. The fill turns
      // red, with message 13, when crashCar[51] is 2.
      if (crashCar[51] == 2) {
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

  private static final void drawBadge(Graphics g) {
    int spareX = 0;
    int spareY = 0;
    // cameraZoom and randomDelayB are scaled to 90 percent of the badge, plus a 10 percent margin.
    // With width 40 and cameraZoom 50 the marker centre lands at 18 + 4 = 22.
    int scaledX = badgeSize[0] * cameraZoom * 9 / 1000;
    int scaledY = badgeSize[1] * randomDelayB * 9 / 1000;
    int markerX = scaledX + badgeSize[0] / 10;
    int markerY = scaledY + badgeSize[1] / 10;
    g.setClip(0, 0, 176, 208);
    g.setClip(88, 104, badgeSize[0], badgeSize[1]);
    g.drawImage(ballImage2, 88 - badgeSize[2], 104 - badgeSize[3], 0);
    g.setClip(88 + markerX - badgeSize[6] / 2, 104 + markerY - badgeSize[7] / 2, badgeSize[6], badgeSize[7]);
    g.drawImage(ballImage2, 88 + markerX - badgeSize[6] / 2 - badgeSize[8], 104 + markerY - badgeSize[7] / 2 - badgeSize[9], 0);
  }

}
