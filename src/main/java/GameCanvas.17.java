import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    private static final int STATE_IDLE = 200;
    private static final int STATE_SELECTED = 206;
    private static final int STATE_AUTO_REFUILL = 214;
    private static final int STATE_DRAG = 203;

    public static int gameMode;
    public static int gameLevel;
    static boolean running;
    public static byte[] resourceData;
    public static int resourceOffset;
    public static byte[] saveData;
    public static int scrollOffset;
    public static int originX;
    public static int originY;
    public static int tickCount;
    public static int frameCount;
    public static int screenState;
    public static boolean paused;
    public static boolean dealt;
    public static int menuIndex;
    public static int menuCount;
    public static int menuTop;
    public static int menuResult;
    static int soundId;
    public static byte[] deck;
    public static int deckSize2;
    public static int screenId;
    static int animX;
    static int animY;
    static int animTargetX;
    static int animTargetY;
    public static int moveState;
    public static int messageType;
    public static int messageArg;
    public static Cursor bottomSprite;
    public static int scoreValue;
    public static String titleText;
    public static String hintText;
    public static int textIndex;
    static byte[][] tableau;
    static int cellX;
    static int cursorCol;
    static int cursorRow;
    static int gridTemp;
    static int wasteCount;
    static int blockSize;
    static int bestStreak;
    public static Cursor cursor;
    public static boolean actionReady;
    public static int cursorScreenX;
    public static int cursorScreenY;
    public static int moveCount;
    public static int actionType;
    public static boolean gameOver3;
    public static boolean gameWon;
    public static int dragSrcCol;
    public static int bottomBound;
    public static int ballX;
    public static int ballY;
    public static boolean dragging2;
    public static int bestRun;
    public static boolean dirty;
    static int drawColumn;
    public static int state;
    public static byte[] stockPile;
    public static int wasteSize;
    public static int heldCount;
    public static byte[] undoBuffer;
    public static int selectMode;
    public static boolean replaying;
    public static int[] actionQueue;
    public static int dealIndex;
    public static byte[][] faceDown;
    static int pendingKey;
    static int lastKey;
    static byte[] candidates;
    static int noteIndex;
    static int nextCandIdx;
    static int minCandIdx;
    static int maxCandIdx;
    static int candCount;
    public static boolean renderPending;

    private static void updateFirstBoard() {
        if (keyHit(19)) {
            openScreen(105, false, true);

            return;
        }

        switch (state) {
        case STATE_IDLE:
            if (keyHit(5)) {
                if (selectMode == 0) {
                    if (isOddByte(tableau[cursorCol][cursorRow])) {
                        setSelectMode(5);

                        state = STATE_SELECTED;
                    }
                } else if (selectMode == 2) {
                    setSelectMode(5);

                    state = STATE_SELECTED;
                }
            } else if (keyTapped(4)) {
                setTargetScreens(3, false);
            } else if (keyTapped(3)) {
                setTargetScreens(2, false);
            } else if (!keyHit(1) && !keyHit(7) && !keyHit(9)) {
                if (keyHit(2)) {
                    if (selectMode == 2) {
                        selectMode = 0;
                        state = 204;
                        cursorCol = 0;
                        setTargetScreens(3, false);
                    }
                } else if (keyHit(13)) {
                    cursorCol = -1;
                    setTargetScreens(3, false);
                    selectMode = 0;
                    state = 204;
                }
            } else if (selectMode == 0 && wasteCount > 0) {
                selectMode = 2;

                state = 204;
            }

            if (keyHit(15)) {
                cursorCol = 4;
                setTargetScreens(2, false);
                selectMode = 0;
                state = 204;
            } else if (keyHit(17)) {
                undo();
            } else if (keyHit(18)) {
                if (wasteCount > 0) {
                    pushUndo(15, false);

                    blockSize = -1;
                    bestStreak = -1;
                    state = 202;
                    gridTemp = 0;
                }
            } else if (keyHit(16)) {
                if (findPairOk()) {
                    blockSize = -1;
                    bestStreak = -1;
                    dragging2 = true;
                    dirty = true;

                    setHighlight(2, dragSrcCol, bottomBound, ballX, ballY);
                    delay(1000L);
                    clearKeys();
                    playTrack(24);
                } else {
                    selectOption(2);
                }
            }

            if (dragging2 && (isAnimating() || firstPressedKey() > -1)) {
                dragging2 = false;
                dirty = true;
                moveState = 1;
            }

            break;

        case 202:
            if (isAnimating()) {
                handleAction(4, -1, -1);

                dirty = true;

                int level = countMarkedRow(tableau[gridTemp]);

                tableau[gridTemp][level] = deck[deckSize2 - wasteCount];

                setHighlight(2, gridTemp, level, gridTemp, level);

                wasteCount--;

                gridTemp++;

                if (gridTemp >= 4) {
                    dealt = true;

                    setTargetScreens(1, true);

                    if (wasteCount == 0) {
                        showMessage(-1, -2);

                        selectMode = 0;
                        state = 204;
                        cursorCol = -1;

                        setTargetScreens(3, false);

                        checkWinTotal();

                        if (!gameWon && !findPairOk()) {
                            gameOver3 = true;
                        }
                    }

                    return;
                }

                delay(100L);
            }
            break;

        case STATE_DRAG: {
            moveState = 1;
            dirty = true;

            byte source;
            byte target;

            // the two top cards match when their bits 1-2 are equal
            if (blockSize != -1 && bestStreak != -1 && ((source = tableau[cursorCol][cursorRow]) & 2 + 4) >> 1 == ((target = tableau[blockSize][bestStreak]) & 2 + 4) >> 1) {
                pushUndo(9, false);

                handleAction(5, tableau[cursorCol][cursorRow], -1);
                handleAction(5, tableau[blockSize][bestStreak], -1);

                cellX = tableau[cursorCol][cursorRow];

                tableau[cursorCol][cursorRow] = 0;
                tableau[blockSize][bestStreak] = 0;

                moveCount = moveCount + 2;

                blockSize = -1;
                bestStreak = -1;

                state = 204;

                setTargetScreens(1, true);
                selectOption(1);

                if (wasteCount == 0) {
                    checkWinTotal();

                    if (gameWon) {
                        return;
                    }

                    if (!gameWon && !findPairOk()) {
                        gameOver3 = true;

                        return;
                    }
                }

                if (!isOddByte(tableau[cursorCol][0])) {
                    if (isOddByte(tableau[0][0]) || isOddByte(tableau[1][0]) || isOddByte(tableau[2][0]) || isOddByte(tableau[3][0])) {
                        if (cursorCol < 2) {
                            setTargetScreens(3, false);
                        } else {
                            setTargetScreens(2, false);
                        }
                    } else {
                        selectMode = 2;
                    }
                }

                playTrack(16);

                return;
            }

            blockSize = cursorCol;
            bestStreak = cursorRow;
            state = STATE_IDLE;
            break;
        }

        case 204:
            switch (selectMode) {
            default:
                break;

            case 0:
                positionCursor(86, 62, 46, 10, 13);
                break;

            case 2:
                cursorScreenX = 164;
                cursorScreenY = 25;
                break;
            }

            state = 205;
            break;

        case 205:
            animateToCenter();
            break;

        case STATE_SELECTED:
            dirty = true;

            if (selectMode == 0) {
                if (selectMode == 0 && blockSize == cursorCol && bestStreak == cursorRow) {
                    blockSize = -1;
                    bestStreak = -1;
                    state = STATE_IDLE;

                    break;
                }
            } else {
                pushUndo(12, false);

                blockSize = -1;
                bestStreak = -1;
                state = 202;
                gridTemp = 0;

                break;
            }

            state = STATE_DRAG;
        }

        refreshGridCell();
    }

    private static void drawTableauCards(Graphics g1) {
        paintBackgroundImage(g1);
        renderPending = true;

        if (!dirty) {
            return;
        }

        drawColumn = -1;

        if (wasteCount > 0) {
            drawSlot(g1, 164, 25, 1);
        }

        if (cellX != 0) {
            drawCard(g1, (byte) cellX, 210, 25, false, true);
        }

        if (state == 221) {
            return;
        }

        for (int i = 0; i < 4; i++) {
            int animationSet = 1;

            if (i == cursorCol) {
                animationSet = 0;
            }

            int light = -1;

            int level = countMarkedRow(tableau[i]) - 1;

            if (dragging2 && (i == dragSrcCol && level == bottomBound || i == ballX && level == ballY)) {
                light = level;
            }

            if (i == blockSize && level == bestStreak) {
                light = level;
            }

            drawColumn = i;

            drawHand(g1, tableau[i], 86 + i * 46, 62, 10, 13, animationSet, light);
        }

        dirty = false;
    }

    private static void resetBoardBounds() {
        animX = 0;
        animY = 0;
        animTargetX = 100;
        animTargetY = 100;
        moveState = 2;
    }

    private static boolean findPairOk() {
        int z = 0;

        for (int i = 0; i < 3; i++) {
            if (isOddByte(tableau[i][0])) {
                for (int j = i + 1; j < 4; j++) {
                    if (isOddByte(tableau[j][0])) {
                        z++;

                        byte source;
                        byte target;

                        if (z > bestRun
                        && ((source = tableau[i][countMarkedRow(tableau[i]) - 1]) & 2 + 4) >> 1 == ((target = tableau[j][countMarkedRow(tableau[j]) - 1]) & 2 + 4) >> 1) {
                            dragSrcCol = i;
                            bottomBound = countMarkedRow(tableau[i]) - 1;
                            ballX = j;
                            ballY = countMarkedRow(tableau[j]) - 1;
                            bestRun = z;

                            return true;
                        }
                    }
                }
            }
        }

        // nothing after the last found pair: search again from the start
        if (bestRun > 0) {
            bestRun = 0;

            return findPairOk();
        }

        return false;
    }

    private static void checkWinTotal() {
        if (moveCount == 48) {
            gameWon = true;
        }
    }

    private static boolean isExposed(int c, int r) {
        if (tableau[r][c] == 0) {
            return false;
        }

        if (r == tableau.length - 1) {
            return tableau[r][c] != 0;
        }

        int left = c;
        int right = c + 1;
        int nextRow = r + 1;

        if (nextRow >= tableau.length) {
            return false;
        }

        int cnt = tableau[nextRow].length;

        if (left < 0 || cnt <= left) {
            return tableau[nextRow][right] == 0;
        }

        if (right < 0 || cnt <= right) {
            return tableau[nextRow][left] == 0;
        }

        return tableau[nextRow][left] == 0 && tableau[nextRow][right] == 0;
    }

    private static void collectCandidates(boolean forceOn) {
        candCount = 0;

        noteIndex = -1;
        nextCandIdx = -1;
        minCandIdx = -1;
        maxCandIdx = -1;

        int leftmost = -10;
        int closest = 100;
        int topmost = 100;
        int rightmost = -1;

        for (int row = 0; row < tableau.length; row++) {
            for (int col = 0; col < tableau[row].length; col++) {
                if (!forceOn && cursorCol == col && cursorRow == row) {
                    continue;
                }

                if (!isExposed(col, row)) {
                    continue;
                }

                if (leftmost < col && col <= cursorCol) {
                    noteIndex = candCount;
                    leftmost = col;
                }

                if (closest > col && col >= cursorCol) {
                    nextCandIdx = candCount;
                    closest = col;
                }

                if (rightmost <= col) {
                    rightmost = col;
                    maxCandIdx = candCount;
                }

                if (topmost >= col) {
                    topmost = col;
                    minCandIdx = candCount;
                }

                candidates[candCount + 0] = (byte) col;
                candidates[candCount + 1] = (byte) row;

                candCount += 2;
            }
        }
    }

    private static boolean selectCandidate(int dir) {
        boolean on = false;

        collectCandidates(false);

        if (dir != 3 && dir != 8) {
            if (dir == 2 || dir == 8) {
                if (noteIndex != -1) {
                    cursorCol = candidates[noteIndex + 0];
                    cursorRow = candidates[noteIndex + 1];

                    on = true;
                } else {
                    dir = 10;
                }
            }
        } else if (nextCandIdx != -1) {
            cursorCol = candidates[nextCandIdx + 0];
            cursorRow = candidates[nextCandIdx + 1];

            on = true;
        } else {
            dir = 9;
        }

        if (dir == 9 && minCandIdx != -1) {
            cursorCol = candidates[minCandIdx + 0];
            cursorRow = candidates[minCandIdx + 1];

            on = true;
        }

        if (dir == 10 && maxCandIdx != -1) {
            cursorCol = candidates[maxCandIdx + 0];
            cursorRow = candidates[maxCandIdx + 1];

            on = true;
        }

        return on;
    }

    private static int cardRank(int c) {
        int r = 0;
        int i = c;
        int suit = ((c & 127) >> 3);

        switch (suit) {
        case 0:
            r = 2;
            break;
        case 1:
            r = 3;
            break;
        case 2:
            r = 4;
            break;
        case 3:
            r = 5;
            break;
        case 4:
            r = 6;
            break;
        case 5:
            r = 7;
            break;
        case 6:
            r = 8;
            break;
        case 7:
            r = 9;
            break;
        case 8:
            r = 10;
            break;
        case 9:
            r = 11;
            break;
        case 10:
            r = 12;
            break;
        case 11:
            r = 13;
            break;
        case 12:
            r = 1;
            break;
        }

        return r;
    }

    private static void initGridLayout() {
        screenId = 26;

        resetCounters();

        undoBuffer = new byte[1];

        cursorCol = 0;
        cursorRow = 6;
        deckSize2 = 52;

        tableau = new byte[7][];
        faceDown = new byte[7][];

        fillPixelBuffer(13, 4);

        setHighBitAll(true);
        initDeck();

        int z = 0;

        for (int row = 0; row < 7; row++) {
            tableau[row] = new byte[row + 1];
            faceDown[row] = new byte[row + 1];

            for (int col = 0; col < tableau[row].length; col++) {
                tableau[row][col] = deck[z++];
                faceDown[row][col] = 0;
            }
        }

        cursorScreenY = 40 + cursorRow * 10;
        cursorScreenX = 150 - 12 * (tableau[cursorRow].length - 1) + cursorCol * 25;

        wasteCount = deckSize2 - 28;

        stockPile = new byte[wasteCount];

        initWaste();

        cursor.setPosition(cursorScreenX, cursorScreenY);
    }

    private static void updateGameSecond() {
        if (keyHit(19)) {
            openScreen(105, false, true);

            return;
        }

        switch (state) {
        case STATE_IDLE:
            if (replaying) {
                state = STATE_AUTO_REFUILL;

                return;
            }

            if (keyHit(5)) {
                if (selectMode == 0) {
                    setSelectMode(5);

                    state = STATE_SELECTED;
                } else if (selectMode == 2) {
                    if (wasteCount > 0) {
                        if (blockSize == -2 || (blockSize != -1 && bestStreak != -1)) {
                            setSelectMode(5);
                        } else {
                            byte card;

                            // a king (rank index 11) is removed on its own
                            if (((card = deck[deckSize2 - wasteCount]) & 127) >> 3 == 11) {
                                setSelectMode(5);
                                addTouchPoint(0, cursor.x, cursor.y);
                            } else {
                                pushUndo(4, false);
                                setSelectMode(8);

                                undoBuffer[0] = deck[deckSize2 - wasteCount];
                                heldCount = 1;
                                wasteCount--;
                                dirty = true;
                            }

                            blockSize = -1;
                            bestStreak = -1;
                            moveState = 2;
                        }

                        state = STATE_SELECTED;
                    } else if (wasteSize > 0) {
                        if (screenState < 2) {
                            setSelectMode(9);
                            state = STATE_SELECTED;
                            blockSize = -1;
                            bestStreak = -1;
                            moveState = 2;
                            dirty = true;
                        }
                    }
                } else if (selectMode == 3) {
                    if (wasteSize > 0) {
                        setSelectMode(5);
                        state = STATE_SELECTED;
                    }
                }
            } else if (keyHit(13)) {
                selectCandidate(9);

                selectMode = 0;
                state = 204;
            } else if (keyHit(15)) {
                selectCandidate(10);

                selectMode = 0;
                state = 204;
            } else if (keyTapped(4)) {
                if (selectMode == 0) {
                    selectCandidate(3);
                } else if (selectMode == 2 && wasteSize > 0) {
                    selectMode = 3;
                } else if (selectMode == 3) {
                    selectMode = 2;
                }

                state = 204;
            } else if (keyTapped(3)) {
                if (selectMode == 0) {
                    selectCandidate(2);
                } else if (selectMode == 2 && wasteSize > 0) {
                    selectMode = 3;
                } else if (selectMode == 3) {
                    selectMode = 2;
                }

                state = 204;
            } else if (keyHit(1) || keyHit(7)) {
                if (selectMode == 0) {
                    if (wasteCount > 0) {
                        selectMode = 2;

                        state = 204;
                    } else if (countMarkedRow(stockPile) > 0) {
                        selectMode = 3;

                        state = 204;
                    }
                }
            } else if (keyHit(9)) {
                if (wasteSize > 0) {
                    selectMode = 3;

                    state = 204;
                } else if (wasteCount > 0) {
                    selectMode = 2;

                    state = 204;
                }
            } else if (keyHit(2)) {
                if (selectMode == 2 || selectMode == 3) {
                    selectMode = 0;

                    state = 204;

                    if (tableau[cursorRow][cursorCol] == 0) {
                        selectCandidate(8);
                    }
                }
            } else if (keyHit(18) && !replaying) {
                if (wasteCount > 0) {
                    pushUndo(4, false);

                    dealIndex = 0;

                    replaying = true;
                    actionQueue = new int[1];
                    actionQueue[0] = 10;
                } else if (wasteSize > 0) {
                    if (screenState < 2) {
                        dealIndex = 0;

                        replaying = true;
                        actionQueue = new int[1];
                        actionQueue[0] = 11;
                    }
                }
            } else if (keyHit(6) && !replaying) {
                selectOption(2);

                return;
            } else if (keyHit(17)) {
                undo();
            } else if (keyHit(16)) {
                if (hasPair()) {
                    bestStreak = -1;
                    blockSize = -1;
                    moveState = 2;
                    dragging2 = true;
                    dirty = true;

                    updateSelection();
                    delay(1500L);
                    clearKeys();
                    playTrack(24);
                } else {
                    selectOption(2);
                }
            }

            if (dragging2 && (isAnimating() || firstPressedKey() > -1)) {
                dragging2 = false;
                dirty = true;

                updateSelection();
            }

            break;

        case STATE_DRAG: {
            byte card;

            dirty = true;

            if (selectMode == 0 && ((card = tableau[cursorRow][cursorCol]) & 127) >> 3 == 11) {
                pushUndo(12, false);
                handleAction(3, tableau[cursorRow][cursorCol], -1);

                tableau[cursorRow][cursorCol] = 0;

                addTouchPoint(0, cursor.x, cursor.y);
                selectOption(1);
                updateSelection();

                moveCount++;
                blockSize = -1;
                bestStreak = -1;

                selectCandidate(8);
                playTrack(16);
            } else if (selectMode == 2) {
                byte wasteCard;

                if (wasteCount > 0 && ((wasteCard = deck[deckSize2 - wasteCount]) & 127) >> 3 == 11) {
                    handleAction(3, deck[deckSize2 - wasteCount], -1);
                    pushUndo(12, false);

                    wasteCount--;
                    moveCount++;
                    blockSize = -1;
                    bestStreak = -1;

                    updateSelection();

                    if (wasteCount == 0) {
                        if (wasteSize > 0) {
                            selectMode = 3;
                        } else {
                            selectMode = 0;

                            if (tableau[cursorRow][cursorCol] == 0) {
                                selectCandidate(8);
                            }
                        }
                    }

                    playTrack(16);
                    selectOption(1);
                } else if (blockSize == -2 && cardRank(deck[deckSize2 - wasteCount]) + cardRank(stockPile[wasteSize - 1]) == 13) {
                    // two cards whose ranks add up to 13 are removed together
                    pushUndo(12, false);
                    addTouchPoint(0, cursor.x, cursor.y);

                    wasteSize--;
                    wasteCount--;
                    moveCount += 2;
                    blockSize = -1;
                    bestStreak = -1;

                    updateSelection();

                    if (wasteCount == 0) {
                        if (wasteSize > 0) {
                            selectMode = 3;
                        } else {
                            selectMode = 0;

                            if (tableau[cursorRow][cursorCol] == 0) {
                                selectCandidate(8);
                            }
                        }
                    }

                    playTrack(16);
                    selectOption(1);
                } else if (blockSize != -2 && blockSize != -1 && cardRank(deck[deckSize2 - wasteCount]) + cardRank(tableau[bestStreak][blockSize]) == 13) {
                    pushUndo(12, false);
                    handleAction(3, tableau[bestStreak][blockSize], -1);
                    handleAction(3, deck[deckSize2 - wasteCount], -1);

                    tableau[bestStreak][blockSize] = 0;

                    addTouchPoint(0, cursor.x, cursor.y);
                    updateSelection();

                    wasteCount--;
                    moveCount += 2;
                    blockSize = -1;
                    bestStreak = -1;

                    updateSelection();

                    if (wasteCount == 0) {
                        if (wasteSize > 0) {
                            selectMode = 3;
                        } else {
                            selectMode = 0;

                            if (tableau[cursorRow][cursorCol] == 0) {
                                selectCandidate(8);
                            }
                        }
                    }

                    playTrack(16);
                    selectOption(1);
                } else {
                    blockSize = -1;
                    bestStreak = -1;

                    updateSelection();
                }
            } else if (blockSize == -2 && selectMode == 0 && cardRank(tableau[cursorRow][cursorCol]) + cardRank(stockPile[wasteSize - 1]) == 13
            || blockSize >= 0 && bestStreak >= 0 && selectMode == 3 && cardRank(tableau[cursorRow][cursorCol]) + cardRank(stockPile[wasteSize - 1]) == 13) {
                pushUndo(12, false);
                handleAction(3, tableau[cursorRow][cursorCol], -1);
                handleAction(3, stockPile[wasteSize - 1], -1);

                tableau[cursorRow][cursorCol] = 0;

                addTouchPoint(0, cursor.x, cursor.y);

                wasteSize--;
                moveCount += 2;

                blockSize = -1;
                bestStreak = -1;

                updateSelection();
                selectOption(1);

                if (selectMode == 3 && wasteSize == 0 && wasteCount > 0) {
                    selectMode = 2;
                } else {
                    selectMode = 0;

                    if (tableau[cursorRow][cursorCol] == 0) {
                        selectCandidate(8);
                    }
                }

                playTrack(16);
            } else if (blockSize != -2 && blockSize != -1 && bestStreak != -1 && (blockSize != cursorCol || bestStreak != cursorRow)
            && cardRank(tableau[cursorRow][cursorCol]) + cardRank(tableau[bestStreak][blockSize]) == 13) {
                pushUndo(12, false);
                handleAction(3, tableau[cursorRow][cursorCol], -1);

                tableau[cursorRow][cursorCol] = 0;

                handleAction(3, tableau[bestStreak][blockSize], -1);

                tableau[bestStreak][blockSize] = 0;

                addTouchPoint(0, cursor.x, cursor.y);

                moveCount += 2;
                blockSize = -1;
                bestStreak = -1;

                updateSelection();
                selectOption(1);
                selectCandidate(8);
                playTrack(16);
            } else {
                if (selectMode == 3) {
                    blockSize = -2;
                } else if (selectMode == 0) {
                    blockSize = cursorCol;
                    bestStreak = cursorRow;

                    updateSelection();
                }
            }

            if (moveCount >= deckSize2) {
                gameWon = true;
            } else {
                refreshTitle();
            }

            state = 204;
            break;
        }

        case 204:
            switch (selectMode) {
            case 0:
                cursorScreenY = 40 + cursorRow * 10;
                cursorScreenX = 150 - 12 * (tableau[cursorRow].length - 1) + cursorCol * 25;
                break;

            case 2:
                cursorScreenY = 37;
                cursorScreenX = 26;
                break;

            case 3:
                cursorScreenY = 37;
                cursorScreenX = 66;
                break;
            }

            state = 205;
            break;

        case 205:
            animateToCenter();
            break;

        case STATE_SELECTED:
            if (actionType == 5) {
                dirty = true;

                if (selectMode == 0 && blockSize == cursorCol && bestStreak == cursorRow || blockSize == -2 && selectMode == 3) {
                    blockSize = -1;
                    bestStreak = -1;
                    state = STATE_IDLE;

                    break;
                }

                state = STATE_DRAG;
            } else if (actionReady) {
                dirty = true;

                switch (actionType) {
                case 8:
                    handleAction(4, -1, -1);

                    stockPile[wasteSize] = undoBuffer[0];

                    heldCount = 0;
                    wasteSize++;

                    refreshTitle();
                    setSelectMode(-1);

                    if (wasteCount == 0) {
                        if (screenState >= 2 || wasteSize == 0) {
                            showMessage(-1, -2);
                        }
                    }

                    break;

                case 9:
                    pushUndo(11, false);
                    dealCards();
                    setSelectMode(-1);
                    break;
                }

                state = 204;
            }

            break;

        case STATE_AUTO_REFUILL:
            if (actionQueue.length <= dealIndex) {
                dealIndex = 0;
                replaying = false;
                state = 204;

                return;
            }

            dirty = true;

            switch (actionQueue[dealIndex]) {
            case 10: {
                if (selectMode != 2) {
                    selectMode = 2;

                    state = 204;

                    return;
                }

                byte card;

                if (((card = deck[deckSize2 - wasteCount]) & 127) >> 3 == 11) {
                    state = STATE_SELECTED;
                    setSelectMode(5);
                } else {
                    setSelectMode(8);
                    state = STATE_SELECTED;
                    undoBuffer[0] = deck[deckSize2 - wasteCount];
                    heldCount = 1;
                    wasteCount--;
                }

                break;
            }

            case 11:
                if (selectMode != 2) {
                    selectMode = 2;

                    state = 204;

                    return;
                }

                setSelectMode(9);

                state = STATE_SELECTED;

                blockSize = -1;
                bestStreak = -1;

                break;
            }

            dealIndex++;
            break;
        }

        moveState = 1;

        refreshGridCell();
    }

}
