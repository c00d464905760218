import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

final class GameCanvas extends FullCanvas implements Runnable {

   public static boolean[] buttonStates = new boolean[6];
   public static int difficulty;
   public static int detailLevel;
   public static int[][] teamState;
   public static int clockTicks;
   public static int gameMode;
   // Status flags
   private static int eventFlags;
   // Formation
   private static int[][] order;
   private static byte[] collisionMap;
   private static int phase;
   private static int delay;
   private static boolean inTouchZone;
   private static boolean aiEnabled;
   private static int clockDivider;
   private static char[] charBuf = new char[0];
   private static int[] camera;
   private static int currentTeam;
   private static int deferredEvent;
   private static int[] anchorX;
   private static int[] anchorY;
   private static int[] pathZ;
   private static int[] ballPos;
   private static int activeSide;
   private static int[] activeAnims;
   private static int savedX;
   private static int tickCounter;
   private static int posture;
   // Trigonometric table
   private static int[] sinTable;
   private static int[] cardList;
   private static int[][][] players;
   private static boolean sleepFlag;
   private static Image ballImage2;
   private static Image arrowImage;
   private static int[][] boxLines = {};
   private static int[][] gridCells;
   private static int[] curveData;

   private static final void positionCars() {
      int b = activeSide ^ 1;
      int T = activeSide;
      int[] pos2 = new int[13];
      int[] pos = new int[13];
      pos[0] = ballPos[0];
      pos[1] = ballPos[1];
      int dir = ballPos[0] < 3145728 ? -1 : 1;
      int bx = 3145728 + dir * 360448;
      int by;
      if ((T == 0 && teamState[0][6] == 1) || (T == 1 && teamState[1][6] == 1)) {
         by = 0;
      } else {
         by = 10485760;
      }

      int ang = MathUtil.angle((bx - ballPos[0]) >> 8, (by - ballPos[1]) >> 8);
      pos[0] += sinTable[ang & 0xff] * 15;
      pos[1] += sinTable[(ang + 64) & 0xff] * 15;
      int ang2;
      int nd = cardList[findZone(pos)];
      if ((T == 0 && teamState[0][6] == 1) || (T == 1 && teamState[1][6] == 1)) {
         ang2 = (ang + 64) & 0xff;
      } else {
         ang2 = (ang - 64) & 0xff;
      }
      pos2[0] = pos[0] + dir * (sinTable[ang2] * (3 * (nd - 1) - 1) >> 1);
      pos2[1] = pos[1] + dir * (sinTable[(ang2 + 64) & 0xff] * (3 * (nd - 1) - 1) >> 1);
      nd += cardList[findZone(pos2)];
      for (int z = 0, n = nd >> 1; z < n; z++) {

         if (gameMode == 4) {
            players[b][order[b][z]][14] = players[b][order[b][z]][0] = pos[0] + dir * (sinTable[ang2] * (3 * z - 2) >> 1);
            players[b][order[b][z]][15] = players[b][order[b][z]][1] = pos[1] + dir * (sinTable[(ang2 + 64) & 0xff] * (3 * z - 2) >> 1);
            players[b][order[b][z]][3] = 0;
            players[b][order[b][z]][4] = 0;
            players[b][order[b][z]][25] = 21;

         } else {
            applyAction(players[b][order[b][z]], b, pos[0] + dir * (sinTable[ang2] * (3 * z - 2) >> 1), pos[1] + dir * (sinTable[(ang2 + 64) & 0xff] * (3 * z - 2) >> 1), 20);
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
         order[T][arr++] = 1;
         order[T][arr++] = org;
         order[T][arr++] = org + 1;
         order[T][arr++] = org + and;
         for (int z = org + 2; z < org + and; z++) {
            order[T][arr++] = z;
         }
         for (int z = 2; z < org; z++) {
            order[T][arr++] = z;
         }
         for (int z = org + and + 1; z < 11; z++) {
            order[T][arr++] = z;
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
   private static final void scatterItems() {
      final int[] teamScatter = {0, 0};
      final int[][] formations = {};
      for (int T = 0; T < 2; T++) {

         teamScatter[T] = formations[teamState[T][1]][1];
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
               pos = (MathUtil.nextRandom() & 7) * (MathUtil.nextRandom() & 7);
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
   private static final void updateTargets() {
      phase = 2;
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

   private static final void updatePlayer() {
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
            setupInterpolation(ballPos, anchorX, anchorY, pathZ);
            ballPos[3] = savedX;
            ballPos[4] = tickCounter;
            ballPos[5] = posture;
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
            setupInterpolation(ballPos, anchorX, anchorY, pathZ);
            savedX = ballPos[0] - ox;
            tickCounter = ballPos[1] - oy;
            posture = ballPos[2] - oz;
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
      inTouchZone = findTouchZone();
      aiEnabled = isInPlayArea();
      int colWall = 0;
      if ((ballPos[10] & 0x100) == 0) {
         touchedLine = true;
         if (eventFlags == 64) {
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
               ballPos[3] = savedX;
               ballPos[4] = tickCounter;
               ballPos[5] = posture;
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
               ballPos[3] = savedX;
               ballPos[4] = tickCounter;
               ballPos[5] = posture;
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
               ballPos[3] = savedX;
               ballPos[4] = tickCounter;
               ballPos[5] = posture;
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
               if (curveData != null) {
                  applyAction(curveData, -1, curveData[18], curveData[19], 1);
                  curveData = null;
               }
               enterPhase(16384, 256);
            }
            if ((colWall & 12) != 0) {
               if (curveData != null) {
                  applyAction(curveData, -1, curveData[18], curveData[19], 1);
                  curveData = null;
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
   public static final void startRace(int[] sprite, int[] flag, int side, int deferred) {
      camera = flag;
      currentTeam = side;
      deferredEvent = deferred;
      if ((side & 6) != 0) {
         setAction(sprite, 27);
      } else {
         setAction(sprite, 26);
      }

      applyAction(sprite, -1, 0, 0, 37);
   }

   /**
    * Puts the sprite into action 38.
    */
   public static final void resetCars(int[] sprite) {
      setAction(sprite, 30);

      applyAction(sprite, -1, 0, 0, 38);
      if (teamState[activeSide][0] == 1) {
         activeAnims = null;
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
   public static final boolean inRange(int mode, int[] sprite) {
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

}
