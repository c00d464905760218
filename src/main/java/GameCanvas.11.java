import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends FullCanvas implements Runnable {

	public static FIFA2007 midlet;
	private static boolean gamePaused;
	public static Thread gameThread;
	private static byte[] animBuffer;
	public static int keyState;
	private static int[][][] players;
	public static int difficulty3 = 3;
	private static int msPerUnit;
	private static int halfLength;
	private static int startTime;
	private static int ballCol;
	private static int ballRow;
	private static boolean inPlayArea = true;
	public static int difficulty;
	private static int currentTeam;
	private static int[] altCamera;
	public static int[][] teamState;
	private static int[] ballPos;
	private static int activeSide;
	private static int counter;
	public static int gameMode;
	public static int cupFlag;
	private static int delay;
	private static int phase;
	public static int mode;
	public static int fieldState;
	private static int[] ballGoal;
	private static int[] ballRef;
	private static boolean busy;
	private static boolean ready;
	private static boolean aiEnabled;
	private static boolean finished;
	private static boolean cornerReady;
	private static boolean demoMode;
	private static int[][] ballStats;
	private static byte[] frameTable = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 12, 9, 10, 0, 0, 0, 18, 19, 16, 17, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 39, 40, 37, 38, 43, 44, 41, 42 };
	private static int formationType = 1;
	private static int playerSlot;
	private static int opcode;
	private static int matchType = 0;
	private static boolean hasMusic = true;
	private static boolean hasLogo;
	private static Image logoImage;
	public static boolean debugMode;
	private static int eventFlags;
	public static int kitColorA, penaltyY;
	public static int clockTicks;
	public static int nextScreen;
	public static boolean quitPending = false;
	private static int[][] colorTable = { { 16777215, 0xff0000, 0xff0000, 0xff0000, 0xff0000 },
			{ 16777215, 2236962, 2236962, 2236962, 2236962 }, };
	private static int[] savedState;
	private static boolean hasSavedState = false;
	public static boolean hidden = false;
	public int aboutScroll = 0;
	public Image aboutImage = null;
	public int aboutLines = 8;
	public static int loadTotal, detailLevel;
	private static String[] loadingTexts = { "加载中" };
	private static int errorFlag;
	public static int ballAnimIdx = -1;
	// key sequences matched against keyState, each ends with -1
	public static byte[][] keySequences = { { 1, 1, 4, 8, 4, 8, -1 },
			{ 2, 2, 4, 8, 4, 8, -1 },
			{ 2, 2, 2, 1, 1, 1, 4, 4, 8, 8, 2, -1 }, };
	public static byte[] sequenceIndex = { 0, 0, 0 };
	public static boolean[] buttonStates = { false, false, false, false, false, false };
	public static boolean buttonsEnabled = false;
	private static byte[] bufferData;
	private static byte[] decodeBuf;
	private static int stepCount = 1;
	private static Image ballImage2;
	private static Image arrowImage;
	private static int[][] cornerLines = { { 707, 196 }, { 1387, 366 } };
	private static int[][] gridCells;
	public static int colorScheme;
	private static int[] cameraOffset;
	private static Image[][][] spriteImages;
	private static byte[] drawIndex;
	private static int cpuLevel;
	private static boolean running;

	@Override
	public final void keyPressed(int keyCode) {
		// While hidden every key is swallowed; only FIRE resumes.
		if (hidden) {
			if (getGameAction(keyCode) == FIRE) {
				hidden = false;
				resumeGame();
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
		if (animBuffer != null) {
			// Only the low byte of the key code indexes the table, so negative codes wrap: -7 &
			// 0xFF reads entry 249.
			keyState = animBuffer[keyCode & 0xFF] & 0xFF;
		}
		// Bit 0x80 becomes 0x20 in scene 6 and 0x40 elsewhere, then is cleared (-129 is ~0x80), so
		// handlers never see 0x80.
		if ((keyState & 0x80) != 0) {
			if (clockTicks == 6) {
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
			long currentTime = 0L, sleepTime = 0L;
			switch (clockTicks) {
			case 0: // '\0'
				initialize();
				break;

			case 1: // '\001'
				handleMenuInput();
				break;

			case 2: // '\002'
				updateSplash();
				break;

			case 3: // '\003'
			case 15: // '\017'
			case 17: // '\021'
				// The jump to scene 3 still falls into updateLoading in the same frame.
				if (debugMode) {
					debugMode = false;
					MenuScreen.release(false);
					setScene(3);
				}
				updateLoading();
				break;

			// No break: scene 14 falls into scene 7's sequence matching, then the third-sequence
			// check, then menu input, which hands keyState to the menu and clears it.
			case 14: // '\016'
				if ((keyState & 0x30) != 0) {
					setScene(13);
				}

			case 7: // '\007'
				debugMode = false;
				int keyIndex = 0;
				if (keyState != 0) {
					// Only the first two sequences are matched here; the third is matched below
					// and only while in scene 4 on menu 1, page 1.
					for (int seq = 0; seq < 2; seq++)
						if (keyState == keySequences[seq][sequenceIndex[seq]]) {
							sequenceIndex[seq]++;
							// A sequence is complete when its next entry is the -1 terminator. If
							// buttonsEnabled is false the index rests on the terminator, and the
							// next key, which is never -1, resets it to 0.
							if (keySequences[seq][sequenceIndex[seq]] < 0 && buttonsEnabled) {
								SoundManager.stop();
								SoundManager.play(1, false);
								sequenceIndex[seq] = 0;
								buttonStates[seq] = !buttonStates[seq];
								// Both flags are cleared right after use, so each completed
								// sequence acts once rather than staying toggled.
								if (buttonStates[0]) {
									ballCol = 91;
									mode = 2;
									teamState[0][8] = teamState[1][8] + 2;
									buttonStates[0] = false;
								}
								if (buttonStates[1]) {
									if (mode <= 2) {
										ballCol = 91;
										mode = 2;
									} else {
										ballCol = 130;
										mode = 4;
									}
									teamState[1][8] = teamState[0][8] = 1;
									buttonStates[1] = false;
								}
							}
						} else {
							sequenceIndex[seq] = 0;
						}

				}

			case 13: // '\r'
			case 4: // '\004'
				if (keyState != 0 && clockTicks == 4 && MenuScreen.menuId == 1 && MenuScreen.currentPage == 1)
					if (keyState == keySequences[2][sequenceIndex[2]]) {
						sequenceIndex[2]++;
						// Sequence 2 has no reset on completion; its index stays on the terminator
						// until a non-matching key sets it back to 0.
						if (keySequences[2][sequenceIndex[2]] < 0) {
							buttonsEnabled = true;
						}
					} else {
						sequenceIndex[2] = 0;
					}

			case 16: // '\020'
			case 18: // '\022'
				MenuScreen.handleInput(keyState);
				keyState = 0;
				break;

			case 5: // '\005'
				updateTransition();
				break;

			case 6: // '\006'
				if (FIFA2007.instance == null) {
					break;
				}
				if (debugMode) {
					debugMode = false;
					setScene(7);
					break;
				}
				try {
					if ((gameMode == 5 && matchType == 2) || (matchType == 3 && opcode == 7)) {
						MenuScreen.handleInput(keyState);
					}
					// These two flags take handleKey in place of update, matching paint's
					// paintFrame branches.
					if (eventFlags == 0x200000 || eventFlags == 0x400000) {
						try {
							handleKey(eventFlags);
						} catch (Exception err) {
							err.printStackTrace();
						}
						break;
					}
					update();
					if (eventFlags == 0x100000 && (keyState & 0x10) != 0) {
						phase = 0;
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
			// currentTime stays 0, so the difference is always far below 20 and the loop sleeps
			// the 20 ms floor every frame.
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
			if (clockTicks == 9 && quitPending) {
				midlet.exitGame();
			}
		}
	}

	public final void paint(Graphics graphics) {
		graphics.setFont(MenuScreen.font);
		int sdfsdf = 0;
		if (gamePaused) {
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
			switch (clockTicks) {
			case 0: // '\0'
				graphics.setClip(0, 0, 176, 208);
				graphics.setColor(0);
				graphics.fillRect(0, 0, 176, 208);
				break;

			case 1: // '\001'
				clearScreen(graphics);
				break;

			case 2: // '\002'
				drawSplash(graphics);
				break;

			case 3: // '\003'
				drawLoading(graphics);
				break;

			case 4: // '\004'
			case 16: // '\020'
			case 18: // '\022'
				MenuScreen.paint(graphics);
				break;

			case 5: // '\005'
				drawLoading(graphics);
				break;

			case 6: // '\006'
				try {
					if (!debugMode) {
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

			case 7: // '\007'
			case 13: // '\r'
				drawScene(graphics);
				MenuScreen.animTicks = 1;
				MenuScreen.paint(graphics);
				break;

			case 9: // '\t'
				graphics.setClip(0, 0, 176, 208);
				graphics.setColor(0);
				graphics.fillRect(0, 0, 176, 208);
				// The black frame is painted first; run exits the midlet after this frame when it
				// sees quitPending in scene 9.
				quitPending = true;
				break;

			case 14: // '\016'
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
		int m = clockTicks;
		clockTicks = nextScene;
		switch (nextScene) {
		case 1: // '\001'
			MenuScreen.release(false);
			return;

		case 2: // '\002'
			MenuScreen.release(false);
			logoImage = MathUtil.loadImage("/logo0.png", -1);
			kitColorA = (int) System.currentTimeMillis();
			eventFlags = 0;
			return;

		case 3: // '\003'
		case 5: // '\005'
			loadTotal = 0;
			detailLevel = 0;
			// The loading scenes count penaltyY down 4 frames, free assets at 0, then use
			// -penaltyY as the load stage number.
			penaltyY = 4;
			return;

		case 4: // '\004'
			collectGarbage2();
			return;

		case 6: // '\006'
			collectGarbage2();
			if ((gameMode == 5 && matchType == 2) || (matchType == 3 && opcode == 7)) {
				MenuScreen.vars[2] = 21;
				MenuScreen.vars[3] = formationType;
				MenuScreen.changePage(2);
			}
			if (m == 7 || MenuScreen.careerMode) {
				MenuScreen.careerMode = false;
				// Resuming from scene 7 backdates startTime so elapsed time picks up where it
				// stopped: ballCol 10, msPerUnit 1000, ballRow 0 gives now - 10000.
				startTime = (int) System.currentTimeMillis() - ballCol * msPerUnit - ballRow * halfLength;
			} else if (gameMode == 1) {
				advancePeriod();
			} else if (gameMode == 4) {
				delay = 1;
			} else if (gameMode == 3) {
				resetTurn();
			} else if (gameMode == 2) {
				enterPhase(1, 0);
			} else if (gameMode == 5) {
				formationType = 0;
				playerSlot = 0;
				opcode = 0;
				matchType = 0;
				hasMusic = true;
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

		case 7: // '\007'
			MenuScreen.vars[1] = 0;
			if (gameMode == 1 || gameMode == 2) {
				MenuScreen.changePage(0);
			} else {
				MenuScreen.changePage(5);
			}
			return;

		case 8: // '\b'
		case 11: // '\013'
			return;
			
		case 12: { // '\f'
			kitColorA = 5;
			break;
		}

		case 13: // '\r'
			if (mode == 2 && (cupFlag == 1 || fieldState == 0 || teamState[0][8] != teamState[1][8])
					|| mode == 4 && (fieldState == 1 || teamState[0][8] != teamState[1][8])) {
				MenuScreen.careerMode = false;
				nextScreen = 4;
				ballAnimIdx = -1;
				if (cupFlag == 1) {
					ballAnimIdx = 23;
				}
				// Recursive switch to the loading scene; nextScreen 4 is where it goes once
				// loading finishes.
				setScene(3);
				return;
			}
			if (mode == 2 && (fieldState == 1 || fieldState == 3)) {
				MenuScreen.vars[1] = 2;
			} else if (mode == 2 && fieldState == 2 || mode == 4) {
				MenuScreen.vars[1] = 4;
			} else if (mode == 3) {
				MenuScreen.vars[1] = 3;
			} else {
				MenuScreen.vars[1] = mode;
			}
			MenuScreen.changePage(0);
			return;

		case 14: // '\016'
			MenuScreen.changePage(4);
			return;

		case 15: // '\017'
			nextScreen = 16;
			MenuScreen.release(false);
			penaltyY = 5;
			return;

		case 16: // '\020'
		case 18: // '\022'
			nextScreen = 3;
			return;

		case 17: // '\021'
			nextScreen = 18;
			MenuScreen.release(false);
			penaltyY = 5;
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
		drawProgressBar(graphics, -penaltyY);
	}

	public static final void drawProgressBar(Graphics graphics, int progress) {
		graphics.setClip(0, 0, 176, 208);
		int j = 0;
		graphics.setColor(255, 255, 255);
		graphics.drawRect(42, 106, 91, 5);
		// During the countdown progress is negative, so the bar fills only if loadTotal and
		// detailLevel are both positive.
		if (progress > 0 || loadTotal > 0 && detailLevel > 0) {
			// Overshoot is clamped to exactly full: 16 of 16 gives 88 px, the inner width of the
			// 91-px outline.
			if (progress + detailLevel > 16 + loadTotal) {
				progress = 16;
				detailLevel = 0;
				loadTotal = 0;
			}
			// 88 * (8 + 0) / (16 + 0) = 44 px, half full.
			j = 88 * (progress + detailLevel) / (16 + loadTotal);
			graphics.setColor(188, 37, 44);
			graphics.fillRect(44, 108, j, 2);
		}
		if (clockTicks != 15 && clockTicks != 17) {
			graphics.setClip(0, 0, 176, 208);
			graphics.setColor(0xff0000);
			graphics.drawString(loadingTexts[0], 88, 104, 33);
		}
	}

	private static final void updateTransition() {
		penaltyY--;
		if (penaltyY == 0) {
			if (errorFlag != 0) {
				prepareLoad(true);
				errorFlag = 0;
			} else {
				prepareLoad(false);
			}
		}
		if (penaltyY <= 0) {
			// Stages run 0..20, one per frame; stage 20 ends the transition.
			loadAssets(-penaltyY, !MenuScreen.careerMode);
			// On failure assets are freed and the countdown restarts at 5. errorFlag stays set, so
			// the free at penaltyY 0 is forced, and the load restarts at stage 0.
			if (errorFlag != 0) {
				prepareLoad(true);
				penaltyY = 5;
				return;
			}
			if (-penaltyY == 20) {
				collectGarbage();
				setScene(nextScreen);
			}
		}
	}

	private static final void updateLoading() {
		penaltyY--;
		if (penaltyY == 0) {
			prepareLoad(!MenuScreen.careerMode);
			MenuScreen.release(false);
			errorFlag = 0;
		}
		if (penaltyY <= 0) {
			System.gc();
			if (clockTicks == 3) {
				MenuScreen.setup(1, -penaltyY, ballAnimIdx);
			} else {
				MenuScreen.setup(2, -penaltyY, ballAnimIdx);
			}
			System.gc();
			if (errorFlag != 0) {
				MenuScreen.release(false);
				penaltyY = 5;
				return;
			}
			// This scene needs 20 + MenuScreen.imageCount stages, one per frame.
			if (-penaltyY == 20 + MenuScreen.imageCount) {
				if (clockTicks == 3) {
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
						difficulty3 = 10;
					}
					if (reset) {
						resetMatch();
						cpuLevel = 0;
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
		freeAssets(force);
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
		mode = savedState[2];
		ballCol = savedState[3];
		// Unlike the resume in setScene, only ballCol is counted here, without ballRow.
		startTime = (int) System.currentTimeMillis() - ballCol * msPerUnit;
		activeSide = savedState[5];
		ballPos[0] = savedState[6];
		ballPos[1] = savedState[7];
		// Values 3 and above 4 restore the fields above but start no set piece.
		switch (savedState[8]) {
		case 0: // '\0'
			startMatch(0x400);
			break;

		case 1: // '\001'
			startMatch(0x2000);
			break;

		case 2: // '\002'
			startMatch(256);
			break;

		case 3: // '\003'
			return;

		case 4: // '\004'
			ballPos[0] = 0x300000;
			ballPos[1] = 0x500000;
			resetPlayers();
			break;

		default:
			return;
		}
	}

	private static final void startMatch(int flags) {
		altCamera[0] = ballPos[0];
		altCamera[1] = ballPos[1];
		teamState[0][5] = activeSide;
		teamState[1][5] = activeSide;
		layoutGrid();
		eventFlags = flags;
		layoutPieces();
		setPieceMode(0, 5);
		setPieceMode(1, 5);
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
				// colorTable has two rows, so team must be 0 or 1.
				colorTable[team][i] = data[idx++];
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

}
