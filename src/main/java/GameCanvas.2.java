import com.nokia.mid.ui.FullCanvas;

final class GameCanvas extends FullCanvas implements Runnable {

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
            setAction(r, actionTable[base + 0]);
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
            setPosition(r, i, j);
        } else if ((n & 8) != 0) {
            setPosition(r, r[18], r[19]);
        }
        if ((n & 0x10) != 0) {
            r[18] = i;
            r[19] = j;
        }
        if ((n & 0x20) != 0) {
            ballPath = r;
        }
        if (k == 9) {
            r[10] |= 1;
            if (k2 != 32) {
                r[48] = 0;
            } else {
                // -513 clears only bit 0x200.
                ballPos[10] &= -513;
            }
            GameCanvas.curveData = r;
            if (teamState[p][0] == 1) {
                GameCanvas.counter = -1;
            }
        } else if (k == 48) {
            if (r[30] < 10) {
                // Aim at the ball's position r[30] steps ahead; >> 8 drops the fraction bits.
                i = MathUtil.atan2(GameCanvas.ballPos[0] + GameCanvas.ballPos[3] * r[30] - r[0] >> 8,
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
                setAction(r, 2);
            } else {
                setAction(r, 3);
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
            GameCanvas.cooldown2 = 0;
            GameCanvas.lastAngle = r[17];
        } else if (k == 13) {
            r[17] = r[16] = r[29];
            GameCanvas.counter = -1;
        } else if (k == 26) {
            defenderStates[p][0][10] = 0;
        } else if (k == 27) {
            r[49] = (r[30] >> 1);
            r[50] = 4;
        } else if (k == 30) {
            if (fireAPressed) {
                if ((MathUtil.nextRandom() & 127) < 64) {
                    setAction(r, 20);
                } else {
                    setAction(r, 21);
                }
            } else {
                setAction(r, 13);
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
                setAction(r, r[20] == 0 ? actionEffects[j + 0] : actionEffects[j + 1]);
            }
            if (actionEffects[j + 2] >= 0) {
                startRace(r, defenderStates[p][0], defenderStates[p][1], actionEffects[j + 2]);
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
            i = MathUtil.atan2(GameCanvas.ballPos[0] + GameCanvas.ballPos[3] * r[30] - r[0] >> 8, GameCanvas.ballPos[1] + GameCanvas.ballPos[4] * r[30] - r[1] >> 8);
            r[3] = sinTable[i & 255] * 3 >> 1;
            r[4] = sinTable[i + 64 & 255] * 3 >> 1;
            r[17] = i;
        }
        // This runs last, so it overrides r[27] values set by the branches above.
        if ((n & 64) != 0) {
            r[27] = animTable[r[23]][3];
        }
    }

    public static int difficulty;
    public static int[][] teamState;

    private static int[][] animTable;
    private static byte[] actionTable;
    private static int[][][] defenderStates;
    private static int[] ballPos;

    private static int counter;
    private static int[] sinTable;
    private static int[] curveData;
    private static int[] ballPath;
    private static int cooldown2;
    private static int lastAngle;
    private static boolean fireAPressed;
    private static int[] actionEffects;
    private static int eventFlags;
    public static int detailLevel;
    private static boolean running;
}
