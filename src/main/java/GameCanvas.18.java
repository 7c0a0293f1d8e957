import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    public static boolean isActive;
    public static int frameCount3;
    public static int frameCount4;
    static boolean paused2;
    public static boolean musicOn;
    public static int drawCount2;
    public static int offsetX;
    public static int offsetY;
    public static byte[] saveData2;
    public static short[] frameSteps;
    static boolean fireHeld;
    public static int moveCount2;
    public static int offsetX2;
    public static int offsetY2;
    public static int cursorY2;
    public static int animFrame;
    public static int bonus;
    public static int screenState;
    public static boolean gameOver;
    static final short[] SCORE_TABLE;
    public static int bonusCount;
    public static int bonusPoints;
    public static int comboCount;
    public static int comboBonus;
    public static int frameCount2;
    public static int animCount;
    public static int cardDeckIndex;
    static int deckSize;
    public static Sprite[] sprites;
    public static byte[] deck;
    public static int deckSize2;
    public static int screenId;
    static int animX;
    static int animY;
    static int animTargetX;
    static int animTargetY;
    public static int moveState;
    public static String titleText;
    public static String hintText;
    public static int mapWidth;
    public static int heroIndex;
    static byte[] dealtCards;
    static String[] cardNames;
    static byte[] cardSuits2;
    static int lastCardIndex;
    static boolean inMenu;
    boolean isRunning;
    static int lastPointer;
    public static boolean mapLoaded;
    public static int cursorTimer;
    static byte[][] tableau;
    static int cursorCol;
    static int cursorRow;
    static int wasteCount;
    static int selectedRow;
    static int selectedColumn;
    static int drawnCardCount;
    public static Cursor cursor;
    public static boolean actionReady;
    public static int cursorScreenX;
    public static int cursorScreenY;
    public static int actionType;
    static int gameMode2;
    public static boolean gameOver3;
    public static int hintFromCol;
    public static int hintType;
    public static int dragSrcCol;
    public static int bottomBound;
    public static int ballX;
    public static int ballY;
    public static boolean dragging2;
    public static int bestRun;
    public static boolean dirty;
    static int drawRow;
    static int drawColumn;
    public static int state;
    static long keyPressStart;
    public static byte[] stockPile;
    public static int wasteSize;
    public static int selectMode;
    public static boolean confirmPending;
    public static boolean boardDirty;
    static byte[] candidates;
    static int candCount;
    public static int firstPick;
    public static int secondPick;
    public static byte[] dropIntervals;
    public static int flagCount;
    public static int slotCount;
    public static int slotThreshold;
    public static boolean dropActive;
    static int groundY;
    static int ceilingY;
    static int platformX;
    static int platformY;
    static int platformWidth;
    static int platformHeight;
    static int platformGap;
    static int platformCount;
    public static int checkpointX;
    public static int checkpointY;
    public static int respawnX;
    public static int respawnY;
    public static Cursor swapAnimator;
    public static boolean respawnReady;
    public static int invincibleTicks;
    public static int blinkTicks;
    public static boolean blinkOn;
    public static int keyCount;
    public static int cursorIndex;
    public static int enemyKills;
    public static int enemyTarget;
    public static boolean painted;
    public static boolean canSaveState;
    static int betLevelIndex;
    public static byte[] options;
    public static byte[] dataBlock2;
    static boolean branchActive;
    static int alpha;
    static int anchor;
    static String[] dayLabels;
    public static Graphics currentGraphics = null;

    private static void paintPlayfield(Graphics g)
    {
        paintBackgroundImage(g);
        painted = true;
        if(!dirty)
            return;
        if(wasteCount > 0)
        {
            boolean highlight = false;
            
            if(dragging2 && (hintFromCol == 2 || hintType == 2) || musicOn) {
            	highlight = true;
            }
            drawCard(g, deck[(deckSize2 - wasteCount)], 26, 37, highlight, true);
        }
        else if(countStacked(stockPile) > 0)
            if(screenState < 2) {
                drawCursor(g, 26, 37);
            }
            else {
                sprites[18].drawFrame(g, 6, 26, 37, 0);
            }
            if(wasteSize > 0 && actionType != 9) {
                
                boolean highlight = false;
                if(dragging2 && (hintFromCol == 3 || hintType == 3) || selectedRow == -2) {
                	highlight = true;
                }
                drawCard(g, stockPile[wasteSize - 1], 66, 37, highlight, true);
            }
            if(state == 221)
                return;
            int px = 150;
            int py = 40;
            for(int col = 0; col < 7; col++)
            {
                drawColumn = col;
                for(int row = 0; row < tableau[col].length; row++)
                {
                    drawRow = row;
                    if(tableau[col][row] != 0)
                    {
                        boolean highlight = col == drawCount2 || col == selectedColumn && row == selectedRow || dragging2 && (dragSrcCol == row && bottomBound == col || ballX == row && ballY == col);
                        
                        drawCard(g, tableau[col][row], px, py, highlight, true);
                    }
                    if(row != tableau[col].length - 1)
                        px += 25;
                    else
                        px = 150 - ((tableau[col].length) * 25) / 2;
                }

                py += 10;
            }

            dirty = false;
    }

    private static void checkGameOver()
    {
        if(wasteCount <= 0 && (wasteSize <= 0 || screenState >= 2) && !findMove())
            gameOver3 = true;
    }

    private static boolean findMove()
    {
        hintFromCol = hintType = dragSrcCol = bottomBound = ballX = ballY = -1;
        // Moves are numbered in search order; only one numbered past bestRun is reported,
        // so repeated calls step through the hints and wrap around.
        int moveNumber = 0;
        collectCandidates(true);
        if(candCount == 0)
            return false;
        if(wasteCount > 0)
        {
            int stockTop = deck[deckSize2 - wasteCount];
            int stockSuit = (stockTop & 127) >> 3;
            if(++moveNumber > bestRun && stockSuit == 11)
            {
                hintFromCol = 2;
                bestRun = 1;
                return true;
            }
            if(1 > bestRun && wasteSize > 0)
            {
                int t = cardRank(stockTop) + cardRank(stockPile[wasteSize - 1]);
                if(t == 13)
                {
                    hintFromCol = 2;
                    hintType = 3;
                    bestRun = 1;
                    return true;
                }
            }
            for(int i = 0; i <= candCount - 1; i += 2)
            {
                if(++moveNumber > bestRun && cardRank(stockTop) + cardRank(tableau[candidates[i + 1]][candidates[i]]) == 13)
                {
                    hintFromCol = 2;
                    hintType = 0;
                    ballX = candidates[i];
                    ballY = candidates[i + 1];
                    bestRun = moveNumber;
                    return true;
                }
            }

        }
        if(wasteSize > 0)
        {
            int wasteTop = stockPile[wasteSize - 1];
            int wasteSuit = (wasteTop & 127) >> 3;
            if(++moveNumber > bestRun && wasteSuit == 11)
            {
                hintFromCol = 3;
                bestRun = moveNumber;
                return true;
            }
            for(int i = 0; i <= candCount - 1; i += 2)
            {
                if(++moveNumber > bestRun && cardRank(wasteTop) + cardRank(tableau[candidates[i + 1]][candidates[i]]) == 13)
                {
                    hintFromCol = 3;
                    hintType = 0;
                    ballX = candidates[i];
                    ballY = candidates[i + 1];
                    bestRun = moveNumber;
                    return true;
                }
            }

        }
        for(int i = 0; i <= candCount - 1; i += 2)
        {
            int c = tableau[candidates[i + 1]][candidates[i]];
            int suit = (c & 127) >> 3;
            if(++moveNumber > bestRun && suit == 11)
            {
                hintFromCol = 0;
                dragSrcCol = candidates[i];
                bottomBound = candidates[i + 1];
                bestRun = moveNumber;
                return true;
            }
        }

        for(int i = 0; i <= candCount - 3; i += 2)
        {
            for(int j = i + 2; j <= candCount - 1; j += 2)
            {
                int a = tableau[candidates[i + 1]][candidates[i]];
                int b = tableau[candidates[j + 1]][candidates[j]];
                if(++moveNumber > bestRun && cardRank(a) + cardRank(b) == 13)
                {
                    hintFromCol = 0;
                    hintType = 0;
                    dragSrcCol = candidates[i];
                    bottomBound = candidates[i + 1];
                    ballX = candidates[j];
                    ballY = candidates[j + 1];
                    bestRun = moveNumber;
                    return true;
                }
            }

        }

        if(bestRun > 0)
        {
            bestRun = 0;
            return findMove();
        } else
        {
            return false;
        }
    }

    private static void setBoardBounds()
    {
        animX = 16;
        animY = 40;
        animTargetX = 210;
        animTargetY = 160 + 7;
        moveState = 2;
    }

    private static void countFreeSlots()
    {
        flagCount = 0;
        for(int i1 = 0; i1 < 6; i1++)
            for(int j1 = 0; j1 < 8; j1++)
                if(j1 != 3 && j1 != 5 && !isFlagUnset(i1, j1))
                    flagCount++;

        slotCount = countSlots(2);
        slotThreshold = dropIntervals[flagCount - 3];
    }

    private static void startNewDeal()
    {
        screenId = 33;
        resetAnimCount();
        firstPick = secondPick = drawnCardCount = 0;
        cursorCol = cursorRow = 0;
        tableau = new byte[3][2];
        deckSize2 = wasteCount = 52;
        fillPixelBuffer(13, 4);
        shuffleBuffer();
        selectMode = 2;
        cursorScreenX = 160 - 10;
        cursorScreenY = 37;
        cursor.setPosition(cursorScreenX, cursorScreenY);
        swapAnimator = new Cursor(sprites[12], 0, 0);
        swapAnimator.setSprite(sprites[12]);
        checkpointX = checkpointY = 0;
        boardDirty = false;
        platformGap = platformCount = 0;
        state = 206;
        setDelay(5);
        if(!dropActive)
        {
            if(slotCount < slotThreshold)
            {
                respawnReady = true;
                showMessage(getString2(287), 33, false, false);
            } else
            {
                respawnReady = false;
                startScene(2);
            }
            dropActive = true;
        } else
        {
            openMenu(33);
        }
        updateFrame();
    }

    private static void updateDealState()
    {
        if(keyHit(19))
        {
            changeScreen(105, false, true);
            return;
        }
        switch(state)
        {
        default:
            break;

        case 206:
            moveState = 1;
            boardDirty = true;
            if(actionReady)
            {
                setDelay(-1);
                if(selectMode == 2)
                {
                    boardDirty = false;
                    state = 216;
                    playTrack(26);
                    startAnimation(160 - 10, 37, 61, 82);
                    break;
                }
                tableau[cursorCol][cursorRow] = withHighBit(tableau[cursorCol][cursorRow], true);
                if(firstPick == 0)
                {
                    firstPick = tableau[cursorCol][cursorRow];
                    state = 204;
                    break;
                }
                secondPick = tableau[cursorCol][cursorRow];
                changeScreen(122, true, true);
                return;
            }
            break;

        case 204:
            cursorScreenY = 82 + cursorRow * 37;
            cursorScreenX = 61 + cursorCol * 80;
            state = 205;
            break;

        case 205:
        	animateToCenter();
            boardDirty = true;
            break;

        case 202:
            switch(checkpointX)
            {
            case 0:
            	checkpointY++;
                swapAnimator.setPosition(61, 82);
                      {
                	int pick = randomRange(0, 4);
                      if(checkpointY == 2)
                          pick = pick % 2 == 0 ? 1 : 3;
                      switch(pick)
                      {
                      case 0:
                          respawnX = tableau[0][0];
                          tableau[0][0] = 0;
                          respawnY = tableau[1][0];
                          tableau[1][0] = 0;
                          break;
                      case 1:
                          respawnX = tableau[0][0];
                          tableau[0][0] = 0;
                          respawnY = tableau[0][1];
                          tableau[0][1] = 0;
                          break;
                      case 2:
                          respawnX = tableau[0][0];
                          tableau[0][0] = 0;
                          respawnY = tableau[1][1];
                          tableau[1][1] = 0;
                          break;
                      case 3:
                          respawnX = tableau[0][1];
                          tableau[0][1] = 0;
                          respawnY = tableau[1][0];
                          tableau[1][0] = 0;
                          break;
                      default:
                    	  break;
                      }
                      swapAnimator.playAnimation(10 + pick, 1);
                      checkpointX++;
                      break;
                      }

            case 1:
                if(!swapAnimator.isFinished())
                {
                    swapAnimator.advance(60);
                    if(swapAnimator.isFinished())
                        switch(swapAnimator.getAnimation() - 10)
                        {
                        case 0:
                            tableau[0][0] = (byte)respawnY;
                            tableau[1][0] = (byte)respawnX;
                            break;
                        case 1:
                            tableau[0][0] = (byte)respawnY;
                            tableau[0][1] = (byte)respawnX;
                            break;
                        case 2:
                            tableau[0][0] = (byte)respawnY;
                            tableau[1][1] = (byte)respawnX;
                            break;
                        case 3:
                            tableau[0][1] = (byte)respawnY;
                            tableau[1][0] = (byte)respawnX;
                            break;
                        default:
                        	break;
                        }
                } else
                {
                    checkpointX++;
                }
                break;

            case 2:
                swapAnimator.setPosition(141, 82);
                       {
                	int k1 = randomRange(0, 4);
                       if(checkpointY == 3)
                           k1 = 2;
                       switch(k1)
                       {
                       case 0:
                           respawnX = tableau[1][0];
                           tableau[1][0] = 0;
                           respawnY = tableau[2][0];
                           tableau[2][0] = 0;
                           break;
                       case 1:
                           respawnX = tableau[1][0];
                           tableau[1][0] = 0;
                           respawnY = tableau[1][1];
                           tableau[1][1] = 0;
                           break;
                       case 2:
                           respawnX = tableau[1][0];
                           tableau[1][0] = 0;
                           respawnY = tableau[2][1];
                           tableau[2][1] = 0;
                           break;
                       case 3:
                           respawnX = tableau[1][1];
                           tableau[1][1] = 0;
                           respawnY = tableau[2][0];
                           tableau[2][0] = 0;
                           break;
                       default:
                    	   break;
                       }
                       swapAnimator.playAnimation(10 + k1, 1);
                       checkpointX++;
                       break;
                       }
            case 3:
                if(!swapAnimator.isFinished())
                {
                    swapAnimator.advance(60);
                    if(swapAnimator.isFinished())
                        switch(swapAnimator.getAnimation() - 10)
                        {
                        case 0:
                            tableau[1][0] = (byte)respawnY;
                            tableau[2][0] = (byte)respawnX;
                            break;
                        case 1:
                            tableau[1][0] = (byte)respawnY;
                            tableau[1][1] = (byte)respawnX;
                            break;
                        case 2:
                            tableau[1][0] = (byte)respawnY;
                            tableau[2][1] = (byte)respawnX;
                            break;
                        case 3:
                            tableau[1][1] = (byte)respawnY;
                            tableau[2][0] = (byte)respawnX;
                            break;
                        default:
                        	break;
                        }
                } else
                {
                    checkpointX++;
                }
                break;

            default:
                if(checkpointY < 4)
                {
                    checkpointX = 0;
                } else
                {
                    state = 204;
                    selectMode = 0;
                    setDelay(-1);
                    setTargetScreens(-1, 7);
                }
                break;
            }
            break;

        case 216:
            if(groundY != platformX)
            {
                groundY += platformWidth;
                if(platformWidth > 0 && groundY + platformWidth >= platformX)
                    groundY = platformX;
                else
                if(platformWidth < 0 && groundY + platformWidth <= platformX)
                    groundY = platformX;
            }

            if(ceilingY != platformY)
            {
                ceilingY += platformHeight;
                if(platformHeight > 0)
                {
                    if(ceilingY + platformHeight >= platformY)
                        ceilingY = platformY;
                } else
                if(platformHeight < 0 && ceilingY + platformHeight <= platformY)
                    ceilingY = platformY;
            }
            if(groundY == platformX && ceilingY == platformY)
            {
                state = 200;
                tableau[platformGap][platformCount] = deck[wasteCount - 1];
                wasteCount--;
                for(int j1 = 0; j1 < tableau.length; j1++)
                    if(tableau[j1][0] == 0)
                    {
                        platformGap = j1;
                        platformCount = 0;
                        startAnimation(160 - 10, 37, 61 + j1 * 80, 82);
                        state = 216;
                        playTrack(26);
                        setDelay(-1);
                        return;
                    }
                    else
                    if(tableau[1][1] == 0)
                    {
                        platformGap = 1;
                        platformCount = 1;
                        startAnimation(160 - 10, 37, 61 + 80, 82 + 37);
                        state = 216;
                        setDelay(-1);
                        playTrack(26);
                        return;
                    }

                state = 217;
            }
            break;

        case 217:
            if(timerElapsed())
            {
                if(tableau[0][1] == 0)
                {
                    addTimeBonus(1000L);
                    tableau[0][1] = (byte)encodePixel(14, 0);
                    tableau[0][1] = withHighBit(tableau[0][1], true);
                    playTrack(28);
                    break;
                }
                if(tableau[2][1] == 0)
                {
                    addTimeBonus(2000L);
                    tableau[2][1] = (byte)encodePixel(14, 3);
                    tableau[2][1] = withHighBit(tableau[2][1], true);
                    playTrack(28);
                    break;
                }
                if(isHighBitSet(tableau[0][1]))
                {
                    addTimeBonus(1000L);
                    tableau[0][1] = withHighBit(tableau[0][1], false);
                    break;
                }
                if(isHighBitSet(tableau[2][1]))
                {
                    addTimeBonus(1000L);
                    tableau[2][1] = withHighBit(tableau[2][1], false);
                    break;
                }
                state = 202;
            }
            break;

        case 200:
            if(keyHit(5))
            {
                if(firstPick != 0 && (secondPick != 0 || tableau[cursorCol][cursorRow] == firstPick))
                    break;
                state = 206;
                setDelay(5);
                break;
            }
            if(keyTapped(4))
            {
                if(selectMode == 0)
                {
                    moveCursor2(3);
                    state = 204;
                }
                break;
            }
            if(keyTapped(3))
            {
                if(selectMode == 0)
                {
                    moveCursor2(2);
                    state = 204;
                }
                break;
            }
            if(keyTapped(1))
            {
                if(selectMode == 0)
                {
                    moveCursor2(0);
                    state = 204;
                }
                break;
            }
            if(keyTapped(2))
            {
                if(selectMode == 0)
                {
                    moveCursor2(1);
                    state = 204;
                }
                break;
            }
            if(keyTapped(13))
            {
                if(selectMode == 0)
                {
                    moveCursor2(6);
                    state = 204;
                }
                break;
            }
            if(keyTapped(15))
            {
                if(selectMode == 0)
                {
                    moveCursor2(7);
                    state = 204;
                }
                break;
            }
            if(keyTapped(7))
            {
                if(selectMode == 0)
                {
                    moveCursor2(4);
                    state = 204;
                }
                break;
            }
            if(keyTapped(9) && selectMode == 0)
            {
                moveCursor2(5);
                state = 204;
            }
            break;
        }
        requestRedraw();
    }

    private static void paintTableau(Graphics g)
    {
        paintBackgroundImage(g);
        int px = 61;
        int py = 82;
        drawSlot(g, 160 - 10, 37, 0);
        for(int col = 0; col < 3; col++)
        {
            for(int row = 0; row < 2; row++)
            {
                if(isOddByte(tableau[col][row]))
                    if(isHighBitSet(tableau[col][row]))
                        drawCard(g, tableau[col][row], px, py, false, true);
                    else
                        drawBack(g, px, py, true);
                py += 37;
            }

            px += 80;
            py = 82;
        }

        drawnCardCount = 0;
        if(state == 216)
            drawSlot(g, groundY, ceilingY, 0);
        if(firstPick != 0)
            drawCard(g, (byte)firstPick, 160 + 6, 150 + 37, false, true);
        else
            sprites[18].drawFrame(g, 5, 160 + 6, 150 + 37, 0);
        if(secondPick != 0)
            drawCard(g, (byte)secondPick, 160 + 41, 150 + 37, false, true);
        else
            sprites[18].drawFrame(g, 5, 160 + 41, 150 + 37, 0);
        drawnCardCount = 0;

        currentGraphics = g;
        if(!swapAnimator.isFinished())
            swapAnimator.draw();
    }

    private static void startAnimation(int startX, int startY, int targetX, int targetY)
    {
        groundY = startX;
        ceilingY = startY;
        platformX = targetX;
        platformY = targetY;
        if(startX < targetX)
            platformWidth = 4;
        else
        if(startX > targetX)
            platformWidth = -4;
        else
            platformWidth = 0;
        if(startY < targetY)
            platformHeight = 5;
        else
        if(startY > targetY)
            platformHeight = -5;
        else
            platformHeight = 0;
    }

    private static void finishMove()
    {
        boardDirty = false;
        int i2 = ((firstPick & 127) >> 3);
        int j2 = ((secondPick & 127) >> 3);
        if(i2 == 14 && j2 == 14)
            startScene(5);
        else
        if(i2 == 14 || j2 == 14)
            startScene(4);
        else
        {
            if(respawnReady)
            {
                state = 1;
                showMessage(getString2(284), -1, false, false);
            } else
            {
                state = 3;
            }
            setBit(betLevelIndex);
        }
        moveState = 1;
        requestRedraw();
    }

    private static void updateResult()
    {
        if(state == 1)
        {
            int i1 = randomRange(0, countSlots(1));
            dataBlock2[0] = (byte)findSlot(i1);
            writeSaveData();
            showMessage((new StringBuffer()).append(getString2(285)).append("\n").append(getString2(291 + dataBlock2[0])).toString(), -1, false, false);
            state++;
        } else
        if(state == 2)
        {
            screenId = 122;
            startScene(3);
            state++;
        } else
        if(state == 3)
        {
            int i1 = firstPick;
            if(randomRange(0, 2) == 1)
                i1 = secondPick;
            dropActive = false;
            showMessage(getString2(365 + ((i1 & 127) >> 3) + ((i1 & 6) >> 1) * 4), 6, true, true);
            screenId = -1;
        }
        requestRedraw();
    }

    private static void paintTableauScreen(Graphics g)
    {
        paintTableau(g);
    }

    private static void openOptionMenu()
    {
        painted = true;
        if(isActive || gameMode2 == 3)
        {
            blinkTicks = 46;
            invincibleTicks = 6;
        } else
        {
            switch(gameMode2)
            {
            case 0:
                blinkTicks = 45;
                invincibleTicks = 7;
                break;

            case 1:
                blinkTicks = 15;
                invincibleTicks = 7;
                break;
                
            default:
            	break;
            }
        }
        openMenu(105);
        blinkOn = boardDirty;
        boardDirty = false;
        keyCount = 0;
        playTrack(31);
        stopTrack();
        drawMenuItems();
    }

    private static void drawMenuItems()
    {
        for(int i1 = 0; i1 < invincibleTicks; i1++)
        {
            runScript(blinkTicks, i1 + 1);
            alpha = i1 == keyCount ? 0 : 1;
            scanOpcodes(blinkTicks, i1 + 1);
            runScript(blinkTicks, i1 + 10);
            branchActive = i1 == keyCount;
            scanOpcodes(blinkTicks, i1 + 10);
        }

        requestRedraw();
    }

    private static void handleMenuInput()
    {
        if(keyTapped(1))
        {
            keyCount--;
            if(keyCount < 0)
                keyCount = (invincibleTicks - 1);
            drawMenuItems();
        } else
        if(keyTapped(2))
        {
            keyCount++;
            if(keyCount > (invincibleTicks - 1))
                keyCount = 0;
            drawMenuItems();
        } else
        if(keyHit(5) || keyHit(18))
        {
            switch(keyCount)
            {
            case 0:
                changeScreen(screenId, true, false);
                break;

            case 1:
                if(screenId == 33)
                {
                    startScene(10);
                    break;
                }
                if(!isActive && gameMode2 != 3)
                {
                    if(gameMode2 == 1)
                    {
                        startScene(7);
                        break;
                    }
                    if(gameMode2 == 0)
                        startScene(0);
                    break;
                }
                startScene(11);
                break;

            case 2:
                changeScreen(110, false, true);
                break;

            case 3:
                cursorIndex = 0;
                changeScreen(12, false, true);
                break;

            case 6:
                startScene(8);
                break;

            case 5:
                if(!isActive && gameMode2 == 1)
                    startScene(9);
                else
                if(!isActive && gameMode2 != 3)
                    startScene(9);
                else
                    startScene(8);
                break;
            case 4:
                if(!isActive && gameMode2 == 1)
                {
                    startScene(18);
                    break;
                }
                if(!isActive && gameMode2 != 3)
                {
                    startScene(12);
                    break;
                }
                startScene(9);
                break;
            default:
                break;
            }
            playTrack(34);
        } else
        if(keyHit(19))
        {
            changeScreen(screenId, true, false);
            playTrack(34);
        }
    }

    private static void resumeGame()
    {
        openMenu(screenId);
        boardDirty = blinkOn;
        moveState = 1;
        if(state == 200)
            state = 204;
        requestRedraw();
    }

    private static void paintMenuScreen(Graphics g)
    {
        g.setClip(0, 0, 320, 240);
        drawCommands(g, blinkTicks, 0, 0);
    }

    private static void refreshOptionItems()
    {
        runScript(enemyKills, 1);
        dayLabels[0] = (new StringBuffer()).append(getString2(606)).append(": ").append(canSaveState ? getString2(607) : getString2(608)).toString();
        anchor = 0;
        scanOpcodes(enemyKills, 1);
        runScript(enemyKills, 2);
        dayLabels[1] = (new StringBuffer()).append(getString2(609)).append(": ").append(options[6] != 0 ? getString2(607) : getString2(608)).toString();
        anchor = 1;
        scanOpcodes(enemyKills, 2);
        runScript(enemyKills, 3);
        dayLabels[2] = (new StringBuffer()).append(getString2(610)).append(": ").append(options[7] != 0 ? getString2(607) : getString2(608)).toString();
        anchor = 2;
        scanOpcodes(enemyKills, 3);
        for(int i1 = 0; i1 < enemyTarget; i1++)
        {
            runScript(enemyKills, i1 + 1);
            alpha = i1 == cursorIndex ? 0 : 1;
            scanOpcodes(enemyKills, i1 + 1);
            runScript(enemyKills, i1 + 10);
            branchActive = i1 == cursorIndex;
            scanOpcodes(enemyKills, i1 + 10);
        }

        requestRedraw();
    }
}
