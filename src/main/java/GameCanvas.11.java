import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
   static boolean paused2;
   public static boolean isMuted;
   public static int activeRow;
   public static int pendingAction;
   public static int scoreBonus;
   public static boolean isRunning;
   public static int flashTimer;
   public static int bestScore;
   public static boolean[] sfxEnabled;
   public static int pauseState;
   public static Sprite[] cardSlots;
   public static byte[] tileBytes;
   public static int tileIndex;
   public static int currentLevel;
   static byte[][] board;
   static int boardRowCursor;
   static int boardColCursor;
   static int freeCellCount;
   static int dragOffset;
   public static Cursor cursorView;
   public static int cardDrawX;
   public static int cardDrawY;
   public static int currentMenu;
   public static int matchKindA;
   public static int cameraX;
   public static int hintCol;
   public static int hintIndex;
   public static int matchRowB;
   public static int matchColB;
   public static boolean forceHint;
   public static boolean dirtyBoard;
   static int cameraY;
   public static int dropDelay;
   public static byte[] handBytes;
   public static int handIndex;
   public static byte[][] stackTable;
   public static byte[] stackBuf;
   public static int holdState;
   public static byte[][] faceDown;
   static int bgOffset;
   static short[] animQueue;
   static int dealIndex;
   public static boolean ready;
   public static byte[] reserveCards;
   public static boolean repaintNeeded;
   public static byte[] columnFlags;

   private static void drawBoard3(final Graphics g) {
      if (bgOffset == 0) {
         return;
      }
      int baseX = 0;
      int step = 0;
      int rowIdx = 0;
      int baseY = 0;
      int dx = 0;
      int dy = 0;
      int tmpColsLen = 0;
      // layout of the columns for each board type
      if (currentLevel == 20) {
         baseX = 21;
         dx = 40;
         baseY = 72;
         dy = 10;
         tmpColsLen = 7;
      } else if (currentLevel == 21) {
         baseX = 30;
         dx = 40;
         baseY = 87;
         dy = 10;
         tmpColsLen = 7;
      } else if (currentLevel == 22) {
         baseX = 66;
         dx = 40;
         baseY = 45;
         dy = 35;
         tmpColsLen = 15;
      } else if (currentLevel == 23) {
         baseX = 102;
         dx = 40;
         baseY = 22;
         dy = 34;
         tmpColsLen = 5;
      } else if (currentLevel == 24) {
         baseX = 89;
         dx = 20;
         baseY = 57;
         dy = 9;
         tmpColsLen = 8;
      } else if (currentLevel == 25) {
         baseX = 86;
         dx = 46;
         baseY = 62;
         dy = 10;
         tmpColsLen = 4;
      } else if (currentLevel == 26) {
         baseX = 150;
         dx = 25;
         baseY = 40;
         dy = 10;
         tmpColsLen = 7;
      } else if (currentLevel == 27) {
         baseX = 20;
         dx = 40;
         baseY = 72;
         dy = 10;
         tmpColsLen = 7;
      } else if (currentLevel == 28) {
         baseX = 133;
         dx = 40;
         baseY = 68;
         dy = 10;
         tmpColsLen = 4;
      } else if (currentLevel == 29) {
         baseX = 21;
         dx = 40;
         baseY = 72;
         dy = 10;
         tmpColsLen = 6;
      } else if (currentLevel == 30) {
         baseX = 63;
         dx = 17;
         baseY = 65;
         dy = 9;
         tmpColsLen = 10;
      } else if (currentLevel == 31) {
         baseX = 63;
         dx = 17;
         baseY = 65;
         dy = 9;
         tmpColsLen = 10;
      } else if (currentLevel == 32) {
         baseX = 120;
         dx = 25;
         baseY = 39;
         dy = 35;
         tmpColsLen = 4;
      }
      if (currentLevel == 28) {
         int lineLen = 19;
         if (dragOffset == 1) {
            lineLen = 16;
         }
         int labelY = 65;
         step = 10;
         rowIdx = 0;

         // rendering reserve cards; slot 5 is a separator, after which the list jumps to the last card
         for (int i = 0; i < 13; i++, rowIdx++) {
            if (rowIdx <= dealIndex) {
               if (i == 5 && i != 12) {
                  cardSlots[11].paint(g, dragOffset, 33, labelY, 0);
                  g.setColor(0x878787);
                  g.drawLine(34, labelY + 3, 33 + lineLen, labelY + 3);
                  labelY += 5;
                  i = 11;
               } else {
                  drawCard(g, reserveCards[i], 33, labelY, false, true);
                  labelY += 10;
               }
            }
         }
         if (dealIndex > 13) {
            rowIdx = 13;
            for (int col = 0, x = 133; col < tmpColsLen; col++, x += dx) {
               int y = baseY;
               step = dy;
               for (int row = 0; row < board[col].length; row++, rowIdx++) {
                  if (rowIdx < dealIndex) {
                     faceDown[col][row] = 1;
                  }
                  if (board[col][row] == 0) {
                     break;
                  }
                  if (faceDown[col][row] != 0) {
                     if (isHighBitSet(board[col][row])) {
                        drawCard(g, board[col][row], x, y, false, true);
                        y += step;
                     } else {
                        boolean gfxPicValue = true;
                        if ((row != 0) && (faceDown[col][(row - 1)] == 0)) {
                           gfxPicValue = false;
                        }
                        drawBack(g, x, y, gfxPicValue);
                        if (currentLevel == 20 || currentLevel == 27 || currentLevel == 30) {
                           y += (step / 3);
                        } else {
                           y += step;
                        }
                     }
                  }
               }
            }
         }
      } else if (currentLevel == 31) {
         int x = 18;
         int top = 27;
         for (int col = 0; col < board.length; col++) {
            if ((col == 7) || (col == 14)) {
               x = 18;
               top += 60;
            }
            step = 10;
            int y = top;
            for (int row = 0; row < board[col].length; row++, rowIdx++) {
               if (rowIdx == dealIndex) {
                  faceDown[col][row] = 1;
               }
               if (board[col][row] == 0) {
                  break;
               }
               if (faceDown[col][row] != 0 && isHighBitSet(board[col][row])) {
                  drawCard(g, board[col][row], x, y, false, true);
                  y += 10;
               }
            }
            x += 41;
         }
      } else if (currentLevel == 26) {
         int x = 150;
         int y = 40;
         for (int col = 0; col < 7; col++) {
            for (int row = 0; row < board[col].length; row++, rowIdx++) {
               if (rowIdx < dealIndex) {
                  faceDown[col][row] = 1;
               }
               if (board[col][row] == 0) {
                  break;
               }
               if (faceDown[col][row] != 0) {
                  if (board[col][row] != 0) {
                     drawCard(g, board[col][row], x, y, false, true);
                  }
                  if (row != board[col].length - 1) {
                     x += 25;
                  } else {
                     x = 150 - (board[col].length * (25) / 2);
                  }
               }
            }
            y += 10;
         }
      } else if (currentLevel == 22) {
         int x = 66, y = 45;
         for (int col = 0; col < board.length; col++, rowIdx++) {
            if (rowIdx < dealIndex) {
               faceDown[col][0] = 1;
            }
            if (board[col][0] == 0) {
               break;
            }
            if (faceDown[col][0] != 0) {
               if (col == 5 || col == 10) {
                  x = 66;
                  y += 35;
               }
               if (board[col][0] != 0) {
                  drawCard(g, board[col][0], x, y, false, true);
               } else {
                  cardSlots[18].paint(g, (5), x, y, 0);
               }
               x += 40;
            }
         }
      } else {
         for (int col = 0; col < tmpColsLen; col++, baseX += dx) {
            int y = baseY;
            step = dy;
            for (int row = 0; row < board[col].length; row++, rowIdx++) {
               if (rowIdx < dealIndex) {
                  faceDown[col][row] = 1;
               }
               if (board[col][row] == 0) {
                  break;
               }
               if (faceDown[col][row] != 0) {
                  if (isHighBitSet(board[col][row])) {
                     drawCard(g, board[col][row], baseX, y, false, true);
                     y += step;
                  } else {
                     boolean gfxPicValue = true;
                     if ((row != 0) && (faceDown[col][(row - 1)] == 0)) {
                        gfxPicValue = false;
                     }
                     drawBack(g, baseX, y, gfxPicValue);
                     if (currentLevel == 20 || currentLevel == 27 || currentLevel == 30) {
                        y += (step / 3);
                     } else {
                        y += step;
                     }
                  }
               }
            }
         }
      }
      if (currentLevel == 29 && dealIndex > 36) {
         int y = 27;
         for (int row = 0; row < board[6].length; row++, rowIdx++) {
            if (rowIdx < dealIndex) {
               faceDown[6][row] = 1;
            }
            if (board[6][row] == 0) {
               break;
            }
            if (faceDown[6][row] != 0 && isHighBitSet(board[6][row])) {
               drawCard(g, board[6][row], 264, y, false, true);
               y += step;
            }
         }
      }

      // each animation entry: target x, target y, current x, current y, packed per-frame step (x high byte, y low byte)
      for (int i = 0; i < 50; i += 5) {
         short ax;
         if ((ax = animQueue[i + 0]) != -1) {
            short ay = animQueue[i + 1];
            short bx = animQueue[i + 2];
            short by = animQueue[i + 3];
            short packed;
            byte dx1 = (byte) ((packed = animQueue[i + 4]) >> 8);
            byte dy1 = (byte) (packed & 0xFF);
            int x;
            if (absValue(bx - ax) > absValue(dx1)) {
               x = bx + dx1;
            } else {
               x = ax;
            }
            int y;
            if (absValue(by - ay) > absValue(dy1)) {
               y = by + dy1;
            } else {
               y = ay;
            }
            drawBack(g, x, y, true);
            if (ax == x && ay == y) {
               animQueue[i + 0] = -1;
            }
            animQueue[i + 2] = (short) x;
            animQueue[i + 3] = (short) y;
         }
      }
   }

   private static void drawTable(final Graphics g) {
      paintBackgroundImage(g);
      repaintNeeded = true;
      if (!dirtyBoard) {
         return;
      }
      cameraY = -1;
      if (freeCellCount > 0) {
         drawSlot(g, 26, 27, -1);
      } else {
         if (countStacked(handBytes) > 0) {
            drawCursor(g, 26, 27);
         }
      }
      if ((handIndex) > 0 && currentMenu != 7) {
         boolean gfxPicValue = false;
         if (forceHint && ((matchKindA == 3) || (cameraX == 3))) {
            gfxPicValue = true;
         }
         drawCard(g, handBytes[(handIndex) - 1], 66, 27, gfxPicValue, true);
      }
      paintColumns(g, 134, 27, (40), false);

      if (dropDelay == 0xDD) {
         return;
      }
      int len = columnFlags[6] != 0 ? 7 : 18;

      for (int col = 0; col < 7; col++) {
         cameraY = col;
         int limit = 1;
         if ((holdState == 0) && (col == boardRowCursor)) {
            limit = 0;
         }
         if (col == 2) {
            len = 18;
         }
         if (col == 6 && columnFlags[7] != 0) {
            len = 10;
         }

         int seqIdx = -1;
         if (forceHint) {
            if ((matchKindA == 0) && (hintCol == col)) {
               seqIdx = hintIndex;
            } else if ((cameraX == 0) && (matchRowB == col)) {
               seqIdx = matchColB;
            }
            if ((cameraX == 0) && (matchRowB == col) && board[matchRowB][matchColB] == 0) {
               cardSlots[18].paint(g, (5 + (-7) * dragOffset), 21 + col * 40, 72, 0);
            }
         }

         drawHand(g, board[col], 21 + (40 * col), 72, 10, len, limit, seqIdx);
      }
      dirtyBoard = false;
   }

   private static void dealNewGame() {
      currentLevel = 27;
      shuffleBuffer();
      ready = false;
      stackTable = new byte[4][13];
      stackBuf = new byte[52];
      boardRowCursor = 0;
      boardColCursor = 0;
      board = new byte[7][52];
      faceDown = new byte[7][52];
      tileIndex = 52;
      pickDeal(13, 4);
      prepareDeck();
      int byteIdx = 0;

      // first column holds a single face-up card; column n holds 5 + n cards, the first n of them face down
      board[0][0] = tileBytes[byteIdx++];
      board[0][0] = withHighBit(board[0][0], true);
      for (int col = 1; col < 7; col++) {
         for (int i = 0; i < 5 + col; i++) {
            board[col][i] = tileBytes[byteIdx++];
            if (i >= col) {
               board[col][i] = withHighBit(board[col][i], true);
            }
            faceDown[col][i] = 0;
         }
      }
      freeCellCount = 0;

      setupLayout(20, 72, 40, 10, 5);

      beginPlay();
      cursorView.setPosition(cardDrawX, cardDrawY);
   }
}
