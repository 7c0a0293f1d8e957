import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    public static int screenState;
    public static int animStep;
    static boolean isHintMove;
    public static int dealIndex;
    public static int animCount;
    public static byte[] handBytes;
    public static int frameCount;
    public static int frameCount2;
    public static int frameCount3;
    public static int frameCount4;
    public static int alphaLevel;
    public static int deckSize;
    public static int crashTicks;
    public static boolean gameOver;
    static final short[] scoreTable;
    public static int moveCount2;
    public static int lastScore;
    public static int offsetX;
    public static boolean[] flags2;
    public static int[] cardIds;
    public static int[] cardSuits;
    public static int[] columnSizes;
    public static int offsetY;
    public static byte[] cardBuffer;
    public static int offsetY2;
    static int offsetX2;
    static int bottomBound;
    public static long frameTicks;
    public static long animTicks;
    public static Sprite[] sprites;
    public static byte[] deck;
    public static int deckSize2;
    public static int screenId;
    static int animX;
    static int animY;
    static int animTargetX;
    static int animTargetY;
    public static int moveState;
    static byte[][] tableau;// 内容,每组
    static int cellX;
    static int cursorCol;
    static int cursorRow;
    static int wasteCount;
    static int shakeOffset;
    public static int cursorSlot;
    public static int buttonState;
    public static Cursor cursor;
    public static boolean actionReady;
    public static int cursorScreenX;
    public static int cursorScreenY;
    public static int moveCount;
    public static int actionType;
    public static boolean gameWon;
    public static int hintFromCol;
    public static int hintType;
    public static int dragSrcCol;
    public static int hintFromRow;
    public static int ballX;
    public static int ballY;
    public static boolean dragging2;
    public static boolean dirty;
    static int drawColumn;
    public static int state;
    public static byte[] stockPile;
    public static byte[][] foundations;
    public static int activeStack;
    public static int heldCount;
    public static byte[] undoBuffer;
    public static int selectMode;
    public static int dragFrom;
    public static boolean isAutoPlaying;
    public static boolean isReplaying;
    public static int autoMoveIndex;
    public static int[] hintQueue;
    public static int hintIndex;
    public static boolean extraDeal;
    public static int dragSuit;
    public static byte[][] faceDown;// 正反面
    static int animFrame;
    static int animCycles;
    public static int bonus;
    public static int cardCount;
    public static boolean autoSolve;
    public static byte[] freeCells;
    public static boolean painted;
    public static byte[] settingsBytes;

    // 牌的字节: (b & 127) >> 3 为点数, (b & 6) >> 1 为花色
    private static void updateBottomButtons() {
        if (isKeyPressed(19)) {
            openMenu(105, false, true);
            return;
        }
        switch (state) {
            case 200:
                if (isReplaying) {
                    state = 214;
                    return;
                }
                if (cursorX() > 0) {
                    bonus = cursorCol < 2 ? 5 : 9;
                    cardCount = countChain(tableau[cursorCol]);
                }
                if (isKeyPressed(5)) {
                    if (checkFreeCell()) {
                        return;
                    }
                    if (selectMode == 0) {
                        if (heldCount == 0) {
                            cursorSlot = 0;
                            dragFrom = cursorCol;
                            state = 204;
                            selectCards();
                            setAction(3);
                        } else if (dragFrom == cursorCol || canPlaceOn(undoBuffer[heldCount - 1], tableau[cursorCol][cursorRow])) {
                            setAction(4);
                            state = 206;
                        } else {
                            selectColumn(2);
                            if (dragFrom == -2) {
                                selectMode = 3;
                            } else if (dragFrom >= 0) {
                                cursorCol = dragFrom;
                                selectMode = 0;
                                shiftColumn(1, false);
                            }
                            state = 204;
                        }
                    } else if (selectMode == 1) {
                        if (heldCount == 1 && (foundations[activeStack][0] == 0 && ((undoBuffer[0] & 127) >> 3) == 12
                                || isOddByte(foundations[activeStack][0]) && ((foundations[activeStack][countStacked(foundations[activeStack]) - 1] & 127) >> 3) == 12 && ((undoBuffer[0] & 127) >> 3) == 0
                                || isOddByte(foundations[activeStack][0]) && foundations[activeStack][countStacked(foundations[activeStack]) - 1] != 0 && ((undoBuffer[0] & 127) >> 3) - ((foundations[activeStack][countStacked(foundations[activeStack]) - 1] & 127) >> 3) == 1)) {
                            setAction(4);
                            state = 206;
                        } else if (heldCount == 0 && isOddByte(foundations[activeStack][0])) {
                            state = 204;
                            selectCards();
                            setAction(3);
                        } else {
                            selectColumn(2);
                            if (dragFrom == -2) {
                                selectMode = 3;
                            } else if (dragFrom >= 0) {
                                cursorCol = dragFrom;
                                selectMode = 0;
                                shiftColumn(1, false);
                            }
                            state = 204;
                        }
                    }
                } else if (isKeyRepeated(4)) {
                    if (selectMode == 0) {
                        cursorSlot = 0;
                        shiftColumn(3, heldCount != 0);
                    } else if (selectMode == 1 && heldCount == 0) {
                        for (int i = 0, stack = activeStack + 1; i < 4; i++, stack++) {
                            if (stack > 3) {
                                stack = 0;
                            }
                            if (foundations[stack][0] != 0) {
                                activeStack = stack;
                                state = 204;
                                break;
                            }
                        }
                    }
                } else if (isKeyRepeated(3)) {
                    if (selectMode == 0) {
                        cursorSlot = 0;
                        shiftColumn(2, heldCount != 0);
                    } else if (selectMode == 1 && heldCount == 0) {
                        for (int i = 0, stack = activeStack - 1; i < 4; i++, stack--) {
                            if (stack < 0) {
                                stack = 3;
                            }
                            if (foundations[stack][0] != 0) {
                                activeStack = stack;
                                state = 204;
                                break;
                            }
                        }
                    }
                } else if (isKeyPressed(1)) {
                    if (selectMode == 0) {
                        if (heldCount == 1) {
                            activeStack = (undoBuffer[0] & 6) >> 1;
                            selectMode = 1;
                            state = 204;
                        } else if (heldCount > 1) {
                            if (dragFrom == cursorCol) {
                                putCard(false, true);
                            } else if (canPlaceOn(undoBuffer[heldCount - 1], tableau[cursorCol][cursorRow])) {
                                state = 206;
                                setAction(4);
                            }
                        } else if (heldCount == 0) {
                            if (cardCount >= (bonus << 1) - 2) {
                                if (cardCount - bonus > cursorSlot) {
                                    cursorSlot++;
                                }
                            } else {
                                if (cursorCol <= 2 || foundations[cursorCol - 3][0] == 0) {
                                    for (int i = 0; i < 4; i++) {
                                        if (foundations[i][0] != 0) {
                                            activeStack = i;
                                            selectMode = 1;
                                            state = 204;
                                            break;
                                        }
                                    }
                                } else {
                                    activeStack = cursorCol - 3;
                                    selectMode = 1;
                                    state = 204;
                                }
                            }
                        }
                    }
                } else if (isKeyRepeated(2) || isKeyHeld(5) && selectMode == 0) {
                    animX = cursor.cursorX - 15;
                    animY = cursor.cursorY - 20;
                    animTargetX = 80;
                    animTargetY = 70;
                    moveState = 2;
                    if (selectMode == 1) {
                        cursorCol = activeStack + 3;
                        selectMode = 0;
                        state = 204;
                        shiftColumn(1, true);
                        if (heldCount == 0 && !isOddByte(tableau[cursorCol][0])) {
                            //分左右两边
                            if (cursorCol < tableau.length / 2) {
                                shiftColumn(3, false);
                            } else {
                                shiftColumn(2, false);
                            }
                        }
                    } else if (selectMode == 0) {
                        if (heldCount == 0 && cardCount >= (bonus << 1) - 2) {
                            if (cursorSlot > 0) {
                                cursorSlot--;
                            }
                        } else {
                            if (dragFrom == cursorCol && cursorRow >= 0 && isHighBitSet(tableau[cursorCol][cursorRow])) {
                                selectCards();
                                setAction(3);
                                state = 204;
                            }
                        }
                    }
                } else if (isKeyPressed(7)) {
                    if (selectMode == 0) {
                        if (heldCount == 0) {
                            for (int i = 0; i < 4; i++) {
                                if (foundations[i][0] != 0) {
                                    activeStack = i;
                                    selectMode = 1;
                                    state = 204;
                                    break;
                                }
                            }
                        } else {
                            activeStack = (undoBuffer[0] & 6) >> 1;
                            selectMode = 1;
                            state = 204;
                        }
                    }
                } else if (isKeyPressed(9)) {
                    if (selectMode == 0) {
                        if (heldCount == 1) {
                            selectMode = 1;
                            state = 204;
                        } else if (heldCount == 0) {
                            for (int i = 3; i >= 0; i--) {
                                if (foundations[i][0] != 0) {
                                    activeStack = i;
                                    selectMode = 1;
                                    state = 204;
                                    break;
                                }
                            }
                        }
                    } else if (selectMode == 1 && heldCount == 0) {
                        activeStack = 3;
                        for (; countStacked(foundations[activeStack]) == 0 && activeStack > 0; ) {
                            activeStack--;
                        }
                        state = 204;
                    }
                } else if (isKeyPressed(13)) {
                    cursorCol = -1;
                    if (heldCount == 0) {
                        shiftColumn(3, false);
                    } else {
                        shiftColumn(3, true);
                    }
                    selectMode = 0;
                    state = 204;
                } else if (isKeyPressed(15)) {
                    cursorCol = 7;
                    if (heldCount == 0) {
                        shiftColumn(2, false);
                    } else {
                        shiftColumn(2, true);
                    }
                    selectMode = 0;
                    state = 204;
                } else if (isKeyPressed(17)) {
                    checkAutoSolve();
                } else if (isKeyPressed(6) && !isReplaying) {
                    if (heldCount != 0) {
                        selectColumn(2);
                        return;
                    }
                    if (!autoSolve) {
                        autoMoveIndex = 0;
                        checkMoveStart();
                    }
                    return;
                }
                if (isKeyPressed(16)) {
                    if (heldCount == 0 && hasHint()) {
                        dragging2 = true;
                        dirty = true;
                        moveState = 1;
                        waitMillis(1000L);
                        showHint();
                        playEffect(24);
                    } else {
                        selectColumn(2);
                    }
                }
                if (dragging2 && (anyKeyPressed() || cursorX() > -1)) {
                    dragging2 = false;
                    dirty = true;
                    moveState = 1;
                }
                break;
            case 204:
                switch (selectMode) {
                    case 0: {
                        int maxCount = 5;
                        if (cursorCol >= 2 || settingsBytes[6] == 0) {
                            maxCount = 9;
                        }
                        if (cursorCol == 6 && settingsBytes[7] != 0) {
                            maxCount = 10;
                        }
                        drawMarker(20, 72, 40, 10, maxCount);
                        break;
                    }
                    case 1:
                        cursorScreenY = 27;
                        if (heldCount > 0) {
                            activeStack = (undoBuffer[0] & 6) >> 1;
                        }
                        cursorScreenX = 140 + activeStack * 40;
                        break;
                    case 2:
                        cursorScreenY = 27;
                        cursorScreenX = 33;
                        break;
                    case 3:
                        cursorScreenY = 27;
                        cursorScreenX = 73;
                        break;
                    default:
                        break;
                }
                state = 205;
                break;
            case 205:
                animateCursor();
                break;
            case 206:
                if (actionReady) {
                    dirty = true;
                    switch (actionType) {
                        case 4: {
                            int refreshCount = heldCount;
                            clearSelection(false);
                            setAction(-1);
                            if (refreshCount > 1) {
                                setHighlight(5, cursorCol, 0, cursorCol, cursorRow + refreshCount);
                            }
                            while (checkAutoCollect()) {
                                checkAutoCollect();
                            }
                            checkWin();
                            if (!gameWon) {
                                checkDeadEnd();
                            }
                            break;
                        }
                        case 5:
                            if (selectMode == 0) {
                                dragSuit = (tableau[cursorCol][cursorRow] & 6) >> 1;
                                pushUndo(5, false);
                                foundations[dragSuit][countStacked(foundations[dragSuit])] = tableau[cursorCol][cursorRow];
                                handleAction(5, tableau[cursorCol][cursorRow], -1);
                                tableau[cursorCol][cursorRow] = 0;
                                moveCount++;
                                while (checkAutoCollect()) {
                                    checkAutoCollect();
                                }
                                checkWin();
                                if (!gameWon) {
                                    checkDeadEnd();
                                }
                                shiftColumn(1, false);
                                addTouchPoint(0, 140 + dragSuit * 40 + 10, 44);
                                selectColumn(1);
                            }
                            updateSelection();
                            setAction(-1);
                            break;
                        default:
                            break;
                    }
                    state = 204;
                }
                break;
            case 214: {
                if (hintIndex >= hintQueue.length) {
                    hintIndex = 0;
                    isReplaying = false;
                    state = 204;
                    updateSelection();
                    return;
                }
                dirty = true;
                boolean reset = false;
                switch (hintQueue[hintIndex]) {
                    case 0:
                        selectCards();
                        setAction(3);
                        state = 204;
                        break;
                    case 1:
                        setAction(4);
                        state = 206;
                        break;
                    case 2: {
                        int tpX = cursorCol;
                        int tpY = cursorRow;
                        int m = selectMode;

                        for (int i = 0; i < 4; i++) {
                            byte prev = -1;
                            int prevRank = -1;

                            //  如果该花色在前面的阵脚上，记录该张牌
                            if (isOddByte(foundations[i][0])) {
                                prev = foundations[i][countStacked(foundations[i]) - 1];
                                prevRank = (prev & 127) >> 3;
                            }

                            for (int j = 0; j < 7 && !reset; j++) {
                                if (isOddByte(tableau[j][0])) {
                                    byte r = tableau[j][countStacked(tableau[j]) - 1];
                                    int stack = (r & 6) >> 1;
                                    if (stack == i) {
                                        int rank = (r & 127) >> 3;
                                        if ((prev == -1 && rank == 12) || prevRank != -1 && rank - prevRank == 1 || prevRank == 12 && rank == 0) {
                                            selectMode = 0;
                                            cursorCol = j;
                                            shiftColumn(1, false);
                                            state = 204;
                                            reset = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (reset) {
                                break;
                            }
                        }
                        if (!reset) {
                            cursorCol = tpX;
                            cursorRow = tpY;
                            selectMode = m;
                            isReplaying = false;
                            state = 200;
                            if (autoMoveIndex == 0) {
                                selectColumn(2);
                            }
                            return;
                        }
                        autoMoveIndex++;
                        break;
                    }
                    case 3:
                        activeStack = (undoBuffer[0] & 6) >> 1;
                        selectMode = 1;
                        state = 204;
                        break;
                    case 7:
                        setAction(5);
                        state = 206;
                        break;
                    default:
                        break;
                }

                if (hintQueue[hintIndex] == 7 && isAutoPlayDone()) {
                    isAutoPlaying = true;
                    hintIndex = 0;
                    break;
                }
                hintIndex++;
                break;
            }
            default:
                break;
        }
        moveState = 1;
        requestRedraw();
    }

    private static void newGame() {
        screenId = 28;
        initAnim();
        foundations = new byte[4][13];
        cursorCol = 0;
        cursorRow = 0;
        tableau = new byte[4][52];
        faceDown = new byte[4][52];
        deckSize2 = 52;
        undoBuffer = new byte[deckSize2];
        freeCells = new byte[13];
        fillPixelBuffer(13, 4);
        shuffleBuffer();
        setHighBitAll(true);
        int index = 0;

        for (int col = 0; col < freeCells.length; col++) {
            freeCells[col] = deck[index++];
        }

        for (int col = 0; col < tableau.length; col++) {
            tableau[col][0] = deck[index++];
            faceDown[col][0] = 0;
        }

        foundations[(deck[index] & 6) >> 1][0] = deck[index];
        cellX = (deck[index] & 127) >> 3;
        moveCount = 0;
        index++;
        wasteCount = deckSize2 - index;
        stockPile = new byte[wasteCount];

        drawMarker(133, 68, 40, 10, 9);
        resetTimer();
        cursor.moveTo(cursorScreenX, cursorScreenY);
        extraDeal = true;
        collectAvailableMoves(true);
    }

    // 绘图

    private static void drawTableau(Graphics graphics) {
        paintBackgroundImage(graphics);
        painted = true;
        if (!dirty) {
            return;
        }
        paintColumns(graphics, 140, 27, 40, false);
        if (state == 221) {
            return;
        }

        // 绘制7组卡牌
        int maxCount = 9;

        if (settingsBytes[6] != 0) {
            maxCount = 5;
        }

        for (int col = 0; col < 7; col++) {
            drawColumn = col;
            if (col == 2) {
                maxCount = 9;
            }
            if (col == 6 && settingsBytes[7] != 0) {
                maxCount = 10;
            }
            int overlap = 1;
            if (selectMode == 0 && col == cursorCol) {
                if (cardCount >= (maxCount << 1) - 2 && cursorSlot > 0) {
                    overlap = 2;
                } else {
                    overlap = 0;
                }
            }

            int selected = -1;

            if (dragging2) {
                if (hintFromCol == 0 && dragSrcCol == col) {
                    selected = hintFromRow;
                } else if (hintType == 0 && ballX == col) {
                    selected = ballY;
                }
                if (hintType == 0 && ballX == col && tableau[ballX][ballY] == 0) {
                    sprites[18].draw(graphics, 5 + -7 * shakeOffset, 20 + col * 40, 72, 0);
                }
            }
            drawHand(graphics, tableau[col], 20 + col * 40, 72, 10, maxCount, overlap, selected);
        }

        dirty = false;
    }

    private static void drawHighlight(Graphics graphics) {
        int x = 20 + cursorCol * 40 + 5;// 游标
        int y = buttonState + 3;
        setGraphicsColor(graphics, -1876949772);
        int dy = (int) ((animTicks >> 2) % 4L);
        graphics.fillTriangle(x, y + dy, x + 5, y + 7 + dy, x + 11, y + dy);
    }

    private static void drawCursor(Graphics graphics) {
        int x = 20 + cursorCol * 40 + 5;// 当前选择的栏的位置
        setGraphicsColor(graphics, -1876949772);
        int dy = (int) ((animTicks >> 2) % 4L);
        graphics.fillTriangle(x, 68 - dy, x + 5, 61 - dy, x + 11, 68 - dy);
    }
}
