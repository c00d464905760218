import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends FullCanvas implements Runnable {

	public static int gameMode;
	public static int colorScheme;
	private static boolean flagPaused;
	public static int[][] teamState;

	private static int activeSide;
	private static int eventFlags;

	public static int clockTicks;
	private static int tickCounter;
	public static byte[][] animFrameTable = {{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}};
	private static byte[] animIndexTable = {};
	private static int[][][] players;
	private static int[][] animTable;
	private static int shotIndex;
	private static int ballRow;
	private static int ballCol;
	private static int[] ballPos;
	private static int[] ballGoal;
	private static boolean busy;
	private static boolean cornerReady;
	public static int detailLevel;
	private static int errorFlag;
	private static Image bgImage;
	private static byte[] bufferData;
	private static short[] letterX;
	private static byte[] fontBuf;
	private static int offsetLeft, offsetRight;
	private static Image penaltiesImage;
	private static byte[] mapBuf;
	private static char[] charBuf = {};
	private static byte[] letterIndices;
	private static Image bannerImage;
	private static byte[] decodeBuf;
	private static int penaltyY = 1;
	private static Image ballImage2;
	private static byte[] badgeSize;
	private static int cameraX = 0;
	private static int cameraY = 0;
	private static final int[] backgroundColors = {};
	private static int[][] axisVectors;
	private static int[][] fieldRects = {};
	private static int[][] accentRects = {};
	private static int[][] boxLines = {};
	private static int[][] cellTable = {};
	private static int[][] boundaryPoints = {};
	private static int[][] cornerLines = {};
	private static int[] arcBounds = {};
	private static int[][] arcBoxes;
	private static int[][] gridCells;
	private static int[][] ballArcs;
	private static int[] ballSize;
	private static int[][] clipTable;
	private static Image[][][] spriteImages;
	private static byte[][] byteGrid;
	private static Image markerImage;
	private static byte[] markerClips;
	private static int[][] indexGrid;
	private static int[][] drawList;
	private static byte[] drawIndex;
	private static short[] hotspotPositions;
	private static Image arrowImage2;
	private static short[] eventLog;
	private static int cpuLevel;
	private static int controlIndex;
	private static boolean[][] controlFlags;

	private static final void drawKickMarkers(Graphics s) {
		int i, j, c, k2, state;
		k2 = 2;
		for (i = 0; i < 5; i++) {
			if (controlIndex < 10) {
				c = i;
			} else {
				c = ((controlIndex >> 1) - 4 & 7) + i & 7;
			}
			for (j = 0; j < 2; j++) {
				if (i * 2 + j < controlIndex && (controlIndex < 10 || i != 4 || (controlIndex & 1) != 0 && j != 1)) {
					if (controlFlags[j][c]) {
						state = 2;
					} else {
						state = 1;
					}
				} else {
					state = 0;
				}
				s.setClip(k2 + j * mapBuf[0] * 5, penaltyY, mapBuf[0], mapBuf[1]);
				s.drawImage(penaltiesImage, k2 + j * mapBuf[0] * 5 - mapBuf[state * 4 + 2], penaltyY - mapBuf[state * 4 + 3], 0);
			}
			k2 += mapBuf[0] - 1;
		}
	}

	private static final void loadStage(int aID) {
		try {
			switch (aID) {
			case 0:
				decodeBuf = MathUtil.loadResource("", 44);
				byte[] p_128 = MathUtil.loadResource("", 191);
				bannerImage = Image.createImage(p_128, 0, 191);
				p_128 = MathUtil.loadResource("/goal.png", 1506);
				bgImage = Image.createImage(p_128, 0, 1506);
				bufferData = MathUtil.loadResource("/goal.bin", 66);
				mapBuf = MathUtil.loadResource("/penalties.bin", 12);
				p_128 = MathUtil.loadResource("/penalties.png", 177);
				penaltiesImage = Image.createImage(p_128, 0, 177);
				MenuScreen.initFont(MenuScreen.imageBuffer, 0, 13, 16);
				letterIndices = new byte[5];
				final char[] text = "GOAL!".toCharArray();
				// charBuf holds (character, glyph index) pairs
				for (int i = 0; i < 5; i++) {
					int j = 0;
					while (j < charBuf.length) {
						if (charBuf[j] == text[i]) {
							break;
						}
						j += 2;
					}
					if (j < charBuf.length) {
						letterIndices[i] = (byte) charBuf[j + 1];
					}
				}
				letterX = new short[20];
				fontBuf = new byte[5];
				short n_0 = 88;
				for (int c = 0; c < fontBuf.length; c++) {
					final byte[] n_1 = bufferData;
					final byte b_6 = 0;
					final byte b_7 = letterIndices[c];
					n_0 -= (short) (n_1[b_6 + b_7 * 6] / 2);
				}
				for (int c = 0; c < fontBuf.length; c++) {
					letterX[1 + c * 4] = (short) (104 - (bufferData[1] << 1));
					letterX[3 + c * 4] = (short) (104 - (bufferData[1] << 1));
					letterX[0 + c * 4] = n_0;
					letterX[2 + c * 4] = n_0;
					n_0 += bufferData[0 + letterIndices[c] * 6];
					fontBuf[c] = 0;
				}
				fontBuf[0] = 1;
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
		decodeBuf = null;
		bannerImage = null;
		bgImage = null;
		bufferData = null;
		penaltiesImage = null;
		mapBuf = null;
		letterX = null;
		fontBuf = null;
	}

	private static final void drawScene(final Graphics s) {
		// record the frame into the event log
		if (flagPaused && clockTicks != 7) {
			eventLog[0 + cpuLevel] = (short) 0x8000;
			eventLog[1 + cpuLevel] = (short) cameraX;
			eventLog[2 + cpuLevel] = (short) cameraY;
			eventLog[3 + cpuLevel] = (short) (ballCol << 8 | ballRow & 0xFF);
			cpuLevel = (cpuLevel + 4) % 1800;
		}
		s.setClip(0, 0, 176, 208);
		final int[] p_68 = backgroundColors;
		s.setColor(p_68[colorScheme]);
		s.fillRect(0, 0, 176, 208);
		s.setClip(0, 0, 176, 208);
		s.setColor(clipTable[colorScheme][1]);
		drawPolyline(s, fieldRects, cameraX, cameraY);
		drawPolyline(s, accentRects, cameraX, cameraY);
		s.setColor(clipTable[colorScheme][1]);
		drawPolyline(s, boxLines, cameraX, cameraY);
		drawPolyline(s, cellTable, cameraX, cameraY);
		drawPolyline(s, boundaryPoints, cameraX, cameraY);
		drawPolyline(s, cornerLines, cameraX, cameraY);
		s.drawArc(arcBoxes[0][0] + arcBounds[0] - cameraX, arcBoxes[0][1] + arcBounds[1] - cameraY, arcBounds[2], arcBounds[3], arcBoxes[0][2], arcBoxes[0][3]);
		s.drawArc(arcBoxes[1][0] + arcBounds[0] - cameraX, arcBoxes[1][1] + arcBounds[1] - cameraY, arcBounds[2], arcBounds[3], arcBoxes[1][2], arcBoxes[1][3]);
		s.drawArc(arcBoxes[2][0] + arcBounds[0] - cameraX, arcBoxes[2][1] + arcBounds[1] - cameraY, arcBounds[2], arcBounds[3], arcBoxes[2][2], arcBoxes[2][3]);
		int[] p = toScreenPoint(3145728, 5242880, 0);
		s.fillArc(p[0] - ballSize[0] - cameraX, p[1] - ballSize[1] - cameraY, ballSize[2], ballSize[3], ballArcs[2][2], ballArcs[2][3]);
		p = toScreenPoint(3145728, 1114112, 0);
		s.fillArc(p[0] - ballSize[0] - cameraX, p[1] - ballSize[1] - cameraY, ballSize[2], ballSize[3], ballArcs[2][2], ballArcs[2][3]);
		p = toScreenPoint(3145728, 9371648, 0);
		s.fillArc(p[0] - ballSize[0] - cameraX, p[1] - ballSize[1] - cameraY, ballSize[2], ballSize[3], ballArcs[2][2], ballArcs[2][3]);
		s.setClip(0, 0, 176, 208);
		if ((eventFlags == 2048 || eventFlags == 65536 || eventFlags == 33554432) && teamState[activeSide][0] == 1) {
			p = toScreenPoint(ballGoal[0], ballGoal[1], ballGoal[2]);
			p[0] -= cameraX;
			p[1] -= cameraY;
			if (ballGoal[2] > 0) {
				s.setClip(p[0] - badgeSize[18] / 2, p[1] - badgeSize[19] / 2, badgeSize[18], badgeSize[19]);
				s.drawImage(ballImage2, p[0] - badgeSize[18] / 2 - badgeSize[20], p[1] - badgeSize[19] / 2 - badgeSize[21], 20);
			} else {
				s.setClip(p[0] - badgeSize[12] / 2, p[1] - badgeSize[13] / 2, badgeSize[12], badgeSize[13]);
				s.drawImage(ballImage2, p[0] - badgeSize[12] / 2 - badgeSize[14], p[1] - badgeSize[13] / 2 - badgeSize[15], 20);
			}
		}
		for (int i = 0; i < drawIndex.length; i++) {
			byte b1;
			if ((b1 = drawIndex[i]) >= 0) {
				p = indexGrid[drawList[b1][3]];
				if (drawList[b1][0] == 100) {
					final int[] player = players[drawList[b1][1]][drawList[b1][2]];
					s.setClip(0, 0, 176, 208);
					final int n_5 = computeFrame(player);
					final int n_6 = player[23] != 28 && player[23] != 0 ? 1 : n_5 - animTable[28][0];
					final int p_82 = p[1] + ((player[2] >> 8 >> 4) * (axisVectors[2][1] >> 4) >> 16);
					s.setClip(p[0] - markerClips[n_6 * 6] / 2, p_82 - markerClips[1 + n_6 * 6] / 2, markerClips[n_6 * 6], markerClips[1 + n_6 * 6]);
					s.drawImage(markerImage, p[0] - markerClips[2 + n_6 * 6] - markerClips[n_6 * 6] / 2, p_82 - markerClips[3 + n_6 * 6] - markerClips[1 + n_6 * 6] / 2, 20);
					if (flagPaused && clockTicks != 7 && drawList[b1][2] == 0) {
						eventLog[0 + cpuLevel] = (short) (0x6F00 | n_6 & 0xFF);
						eventLog[1 + cpuLevel] = (short) p[0];
						eventLog[2 + cpuLevel] = (short) p_82;
						eventLog[3 + cpuLevel] = (short) n_5;
						cpuLevel = (cpuLevel + 4) % 1800;
					}
					int n_7 = 0 | (drawList[b1][1] & 1) << 4 | (player[47] & 1) << 2 | (player[47] >> 1 & 3);
					if (colorScheme == 4 || colorScheme == 3 || colorScheme == 0) {
						n_7 |= 8;
					}
					drawPlayer(s, p[0], p[1], n_5, n_7);
					if (flagPaused && clockTicks != 7) {
						if (drawList[b1][2] == 0) {
							eventLog[0 + cpuLevel] = (short) (0x6E00 | n_7 & 0xFF);
						} else {
							eventLog[0 + cpuLevel] = (short) (0x6400 | n_7 & 0xFF);
						}
						eventLog[1 + cpuLevel] = (short) p[0];
						eventLog[2 + cpuLevel] = (short) p[1];
						eventLog[3 + cpuLevel] = (short) n_5;
						cpuLevel = (cpuLevel + 4) % 1800;
					}
				} else if (drawList[b1][0] == 101) {
					s.setClip(0, 0, 176, 208);
					if (flagPaused && clockTicks != 7) {
						eventLog[0 + cpuLevel] = (short) (drawList[b1][0] << 8 | 0);
						eventLog[1 + cpuLevel] = (short) p[0];
						eventLog[2 + cpuLevel] = (short) p[1];
						final int n_8 = animFrameTable[ballPos[18] & 1][ballPos[18] >> 1] << 1 | ballPos[18] & 1;
						eventLog[3 + cpuLevel] = (short) n_8;
						cpuLevel = (cpuLevel + 4) % 1800;
					}
					s.setClip(p[0] - 2 - markerClips[384] / 2, p[1] + 1, markerClips[384], markerClips[385]);
					s.drawImage(markerImage, p[0] - 2 - markerClips[386] - markerClips[384] / 2, p[1] + 1 - markerClips[387], 0);
					p = toScreenPoint(ballPos[0], ballPos[1], ballPos[2]);
					p[0] -= cameraX;
					p[1] -= cameraY;
					p[0] -= 2;
					p[1] -= 2;
					s.setClip(p[0], p[1], 5, 5);
					final int n_9 = (ballPos[17] >> 2 & 3) + 4 * shotIndex;
					if (flagPaused && clockTicks != 7) {
						eventLog[0 + cpuLevel] = (short) (drawList[b1][0] << 8 | 0);
						eventLog[1 + cpuLevel] = (short) p[0];
						eventLog[2 + cpuLevel] = (short) p[1];
						eventLog[3 + cpuLevel] = (short) n_9;
						cpuLevel = (cpuLevel + 4) % 1800;
					}
					p[0] -= n_9 * 5 > 80 ? 5 : 0;
					p[1] -= n_9 * 5 > 80 ? n_9 * 5 - 80 : n_9 * 5;
					s.drawImage(arrowImage2, p[0], p[1], 20);
				} else if (drawList[b1][0] != 103 && drawList[b1][0] != 104 && drawList[b1][0] != 105) {
					if (drawList[b1][0] >= 106 && drawList[b1][0] <= 109) {
						drawSprites(s, drawList[b1][0] - 106);
						if (flagPaused && clockTicks != 7) {
							eventLog[0 + cpuLevel] = (short) (drawList[b1][0] << 8 | 0);
							eventLog[1 + cpuLevel] = 0;
							eventLog[2 + cpuLevel] = 0;
							eventLog[3 + cpuLevel] = 0;
							cpuLevel = (cpuLevel + 4) % 1800;
						}
					}
				} else {
					hotspotPositions[(drawList[b1][0] - 103) * 2 + 0] = (short) p[0];
					hotspotPositions[(drawList[b1][0] - 103) * 2 + 1] = (short) p[1];
				}
			}
		}

		if ((eventFlags == 2048 || eventFlags == 65536 || eventFlags == 33554432) && teamState[activeSide][0] == 1 && ballGoal[2] > 0 && ballGoal[1] > 5242880) {
			p = toScreenPoint(ballGoal[0], ballGoal[1], ballGoal[2]);
			p[0] -= cameraX;
			p[1] -= cameraY;
			s.setClip(p[0] - badgeSize[18] / 2, p[1] - badgeSize[19] / 2, badgeSize[18], badgeSize[19]);
			s.drawImage(ballImage2, p[0] - badgeSize[18] / 2 - badgeSize[20], p[1] - badgeSize[19] / 2 - badgeSize[21], 20);
		}
		s.setClip(0, 0, 176, 208);
		drawCorners(s);
		drawHud(s);
		for (int k = 0; k < 3; k++) {
			p[0] = hotspotPositions[k * 2 + 0];
			p[1] = hotspotPositions[k * 2 + 1];
			if (p[0] == -999 && p[1] == -999) {
				continue;
			}
			drawSlot(s, k, p);
		}

		if (clockTicks != 7) {
			drawRoundMessage(s);
		}

		if (clockTicks != 7 && gameMode == 5) {
			updateSaveSlot(s);
		}
		if (clockTicks != 7 && clockTicks != 13 && clockTicks != 14) {
			drawTimerBox(s);
		}
	}

	private static final void drawPlayer(final Graphics s, int n_6, int n_7, final int n_8, final int n_9) {
		final int n_10 = 4 + n_8 * 3;
		n_6 -= 16;
		n_7 -= 40;
		int n_11 = 0;
		final byte[] array = byteGrid[0];
		int n_12;
		for (n_12 = (array[n_10 + 1 + 1] & 0xFF) << 8 | array[n_10 + 1 + 0] & 0xFF; n_11 < byteGrid[0][n_10 + 0]; n_11++) {
			final int n_13 = n_9 >> 4;
			final int n_14 = n_6 + (byteGrid[0][n_12 + 5] & 0xFF);
			final int n_15 = n_7 + (byteGrid[0][n_12 + 6] & 0xFF);
			final int n_16 = byteGrid[0][n_12 + 3] & 0xFF;
			final int n_17 = byteGrid[0][n_12 + 4] & 0xFF;
			s.setClip(0, 0, 176, 208);
			final int n_18 = byteGrid[0][n_12 + 1] & 0xFF;
			final int n_19 = byteGrid[0][n_12 + 2] & 0xFF;
			final Image a1 = spriteImages[n_13][0][byteGrid[0][n_12 + 0]];
			drawImageClipped(s, a1, n_18, n_19, n_16, n_17, 0, n_14, n_15, 0);
			n_12 += 7;
		}
	}
	
	// rewrite palette entries in the image data, then its chunk CRC
	public static final Image createTintedImage(final byte[] anArray1669, final int l_18, final int[] anArray1671) {
		final byte[] array = anArray1669;
		int n_2 = 3;
		final int n_3 = 33;
		final byte[] array2 = array;
		final int n_4 = n_3;
		final int n_5 = 36;
		final int n_6 = (array2[34] & 0xFF) << 16 | (array2[n_4] & 0xFF) << 24 | (array2[35] & 0xFF) << 8 | (array2[n_5] & 0xFF) << 0;
		int n_7 = 0;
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
						int n_9 = anArray1671[n_7] >> (2 - k) * 8 & 0xFF;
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
			n_7++;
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
			int n_38 = (n_37 ^ (byte) (anArray1675[i + n_33] & 0xFF)) & 0xFF;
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
		final int n_41 = 33;
		final byte[] array = anArray1679;
		int n_43 = 3;
		final int n_45 = (array[n_41 + 1] & 0xFF) << 16 | (array[n_41 + 0] & 0xFF) << 24 | (array[n_41 + 2] & 0xFF) << 8 | (array[n_41 + 3] & 0xFF) << 0;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				final int n_46 = n_40 >> (2 - j) * 8 & 0xFF;
				int n_47 = n_46 - (50 - 10 * i) * i;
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

}
