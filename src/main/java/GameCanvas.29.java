import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    public static Sprite[] sprites;
    public static byte[] deck;
    public static int deckSize2;
    public static int screenId;
    public static int moveState;
    static byte[][] tableau;
    static int cellX;
    static int cursorCol;
    static int cursorRow;
    static int gridTemp;
    static int wasteCount;
    static int blockSize;
    static int bestStreak;
    static int shakeOffset;
    public static Cursor cursor;
    public static boolean actionReady;
    public static int cursorScreenX;
    public static int cursorScreenY;
    public static int moveCount;
    public static int actionType;
    public static byte cursorByte;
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
    static int brickGap;
    public static int state;
    public static byte[] stockPile;
    public static int wasteSize;
    public static byte[] undoBuffer;
    public static int selectMode;
    public static boolean replaying;
    public static int[] actionQueue;
    public static int hintIndex;
    public static boolean dealt;
    public static byte[][] faceDown;
    public static boolean painted;

    // Golf (21): 7 columns of 5 face-up cards, the next card turned onto the waste; the stock is the rest of deck
    private static void loadLevel2() {
        screenId = 21;
        startLevel();
        shakeOffset = 0;
        undoBuffer = new byte[1];
        cursorCol = 0;
        cursorRow = 4;
        tableau = new byte[7][5];
        faceDown = new byte[7][5];
        deckSize2 = 52;
        fillPixelBuffer(13, 4);
        setHighBitAll(true);
        shuffleBuffer();
        int next = 0;

        for (int column = 0; column < 7; ++column) {
            for (int row = 0; row < 5; ++row) {
                tableau[column][row] = deck[next++];
                faceDown[column][row] = 0;
            }
        }

        // cellX is the top of the waste, stockPile[0..wasteSize-1] the cards turned from the stock
        cellX = deck[next++];
        wasteCount = deckSize2 - next;
        stockPile = new byte[wasteCount + 1];
        stockPile[0] = (byte) cellX;
        wasteSize = 1;
        layoutHand(30, 87, 40, 10, 5);
        resumeLevelState();
        cursor.setPosition(cursorScreenX, cursorScreenY);
    }

    private static void updateGame2() {
        if (isKeyPressed(19)) {
            setNextScreen(105, false, true);
            return;
        }

        switch (state) {
            case 200:
                if (replaying) {
                    state = 214;
                    return;
                }

                if (isKeyPressed(5)) {
                    if (selectMode == 0) {
                        // a column's top card goes onto the waste when it is one rank away (K-A-2 wrap)
                        if (isOddByte(tableau[cursorCol][cursorRow]) && isAdjacentSuit(cellX)) {
                            setCurrentMenu(5);
                            state = 206;
                        } else {
                            setPopupAnimation(2);
                        }
                    } else if (selectMode == 2) {
                        if (wasteCount > 0) {
                            cursorByte = deck[deckSize2 - wasteCount];
                            setCurrentMenu(1);
                            state = 206;
                            wasteCount--;
                        } else {
                            setPopupAnimation(2);
                        }
                    }
                } else if (keyTapped(4)) {
                    if (selectMode == 0) {
                        shiftColumn(3, false);
                    }
                } else if (keyTapped(3)) {
                    if (selectMode == 0) {
                        shiftColumn(2, false);
                    }
                } else if (isKeyPressed(1)) {
                    if (selectMode == 0 && wasteCount > 0) {
                        selectMode = 2;
                        state = 204;
                    }
                } else if (isKeyPressed(2)) {
                    if (selectMode == 2) {
                        selectMode = 0;
                        cursorCol--;
                        shiftColumn(3, false);
                    }
                } else if (isKeyPressed(13)) {
                    selectMode = 0;
                    cursorCol = -1;
                    shiftColumn(3, false);
                } else if (isKeyPressed(15)) {
                    selectMode = 0;
                    cursorCol = 7;
                    shiftColumn(2, false);
                } else if (isKeyPressed(18)) {
                    if (wasteCount > 0) {
                        hintIndex = 0;
                        replaying = true;
                        actionQueue = new int[1];
                        actionQueue[0] = 10;
                    } else {
                        setPopupAnimation(2);
                    }
                } else if (isKeyPressed(17)) {
                    undo();
                } else if (isKeyPressed(6) && !replaying) {
                    autoSolve();
                    if (!replaying) {
                        setPopupAnimation(2);
                    }
                    return;
                }

                if (isKeyPressed(16)) {
                    if (findGolfMove()) {
                        dragging2 = true;
                        dirty = true;
                        moveState = 1;
                        setDeadline(1000L);
                        clearKeys();
                        playSound(24);
                    } else {
                        setPopupAnimation(2);
                    }
                }

                if (dragging2 && (isDeadlinePassed() || firstPressedKey() > -1)) {
                    dragging2 = false;
                    dirty = true;
                    moveState = 1;
                }
                break;

            case 204:
                switch (selectMode) {
                    case 0:
                        layoutHand(30, 87, 40, 10, 5);
                        break;
                    case 2:
                        cursorScreenX = 130;
                        cursorScreenY = 27;
                        break;
                    default:
                        break;
                }
                state = 205;
                break;

            case 205:
                stepCursor();
                break;

            case 206:
                if (actionReady) {
                    dirty = true;
                    switch (actionType) {
                        case 1:
                            stockPile[wasteSize] = cursorByte;
                            wasteSize++;
                            cellX = cursorByte;
                            if (wasteCount == 0) {
                                setTargetScreens(-1, -2);
                                selectMode = 0;
                                cursorCol = -1;
                                shiftColumn(3, false);
                            }
                            break;
                        case 5:
                            saveUndo(8, false);
                            handleAction(5, tableau[cursorCol][cursorRow], -1);
                            cellX = tableau[cursorCol][cursorRow];
                            tableau[cursorCol][cursorRow] = 0;
                            moveCount++;
                            setPopupAnimation(1);
                            playEffect(0, 170 + 10, 27 + 17);
                            if (isOddByte(tableau[cursorCol][0])) {
                                shiftColumn(1, false);
                            } else {
                                shiftColumn(3, false);
                            }
                            checkBoardCleared();
                            break;
                        default:
                            break;
                    }
                    if (!gameWon && wasteCount == 0 && !findGolfMove()) {
                        gameOver3 = true;
                    }
                    setCurrentMenu(-1);
                    state = 204;
                }
                break;

            case 214:
                // the queue of autoSolve (key 0) and of the deal key: 2 col row = go to a card, 7 = move it, 10 = deal
                if (hintIndex >= actionQueue.length) {
                    hintIndex = 0;
                    replaying = false;
                    state = 204;
                    return;
                }
                dirty = true;
                switch (actionQueue[hintIndex]) {
                    case 2:
                        cursorCol = actionQueue[++hintIndex];
                        cursorRow = actionQueue[++hintIndex];
                        selectMode = 0;
                        state = 204;
                        break;
                    case 7:
                        setCurrentMenu(5);
                        state = 206;
                        break;
                    case 10:
                        if (selectMode != 2) {
                            selectMode = 2;
                            state = 204;
                            return;
                        }
                        cursorByte = deck[deckSize2 - wasteCount];
                        setCurrentMenu(1);
                        state = 206;
                        wasteCount--;
                        break;
                    default:
                        break;
                }
                hintIndex++;
                break;

            default:
                break;
        }
        requestRedraw();
    }

    private static void paintBoard(Graphics g) {
        paintBackgroundImage(g);
        painted = true;

        if (!dirty) {
            return;
        }

        drawColumn = -1;
        if (wasteCount > 0) {
            drawSlot(g, 130, 27, 1);
        }
        if (isOddByte(cellX)) {
            drawCard(g, (byte) cellX, 170, 27, false, true);
        }

        if (state == 221) {
            return;
        }

        for (int column = 0; column < 7; column++) {
            drawColumn = column;
            int light = -1;
            if (dragging2 && dragSrcCol == column) {
                light = bottomBound;
            }
            drawHand(g, tableau[column], 30 + column * 40, 87, 10, 5, 0, light);
        }
        dirty = false;
    }

    // 5x4 grid (23): tableau[column][row], 20 cards; the deal key closes the gaps up and fills the grid from the stock (the rest of deck)
    private static void loadPuzzle() {
        screenId = 23;
        startLevel();
        shakeOffset = 0;
        undoBuffer = new byte[1];
        cursorCol = 0;
        cursorRow = 0;
        tableau = new byte[5][4];
        faceDown = new byte[5][4];
        deckSize2 = 52;
        fillPixelBuffer(13, 4);
        setHighBitAll(true);
        int next;

        // dealt again until a first pair exists
        do {
            shuffleBuffer();
            next = 0;
            for (int column = 0; column < 5; ++column) {
                for (int row = 0; row < 4; ++row) {
                    tableau[column][row] = deck[next++];
                    faceDown[column][row] = 0;
                }
            }
        } while (!findGridPair());

        wasteCount = deckSize2 - next;
        cursorScreenX = 102;
        cursorScreenY = 22;
        resumeLevelState();
        cursor.setPosition(cursorScreenX, cursorScreenY);
    }

    private static void updateBoardInput() {
        if (isKeyPressed(19)) {
            setNextScreen(105, false, true);
            return;
        }

        switch (state) {
            case 200:
                if (isKeyPressed(5)) {
                    if (isOddByte(tableau[cursorCol][cursorRow])) {
                        setCurrentMenu(5);
                        state = 206;
                    } else {
                        setPopupAnimation(2);
                    }
                } else if (keyTapped(4)) {
                    if (cursorCol < 4) {
                        cursorCol++;
                        state = 204;
                    }
                } else if (keyTapped(3)) {
                    if (cursorCol > 0) {
                        cursorCol--;
                        state = 204;
                    }
                } else if (keyTapped(1)) {
                    if (cursorRow > 0) {
                        cursorRow--;
                        state = 204;
                    }
                } else if (keyTapped(2)) {
                    if (cursorRow < 3) {
                        cursorRow++;
                        state = 204;
                    }
                } else if (isKeyPressed(7)) {
                    if (cursorCol > 0 && cursorRow > 0) {
                        cursorCol--;
                        cursorRow--;
                        state = 204;
                    }
                } else if (isKeyPressed(9)) {
                    if (cursorCol < 4 && cursorRow > 0) {
                        cursorCol++;
                        cursorRow--;
                        state = 204;
                    }
                } else if (isKeyPressed(13)) {
                    if (cursorCol > 0 && cursorRow < 3) {
                        cursorCol--;
                        cursorRow++;
                        state = 204;
                    }
                } else if (isKeyPressed(15)) {
                    if (cursorCol < 4 && cursorRow < 3) {
                        cursorCol++;
                        cursorRow++;
                        state = 204;
                    }
                } else if (isKeyPressed(18)) {
                    int cards = 0;
                    for (int i = 0; i < 20; i++) {
                        if (isOddByte(tableau[i % 5][i / 5])) {
                            cards++;
                        }
                    }
                    if (cards < 20 && wasteCount > 0) {
                        saveUndo(15, false);
                        // the cards close up in reading order; the stock then fills the cells left at the end
                        gridTemp = 0;
                        for (int i = 0; i < 20; i++) {
                            byte card = tableau[i % 5][i / 5];
                            tableau[i % 5][i / 5] = 0;
                            if (isOddByte(card)) {
                                tableau[gridTemp % 5][gridTemp / 5] = card;
                                gridTemp++;
                            }
                        }
                        blockSize = -1;
                        bestStreak = -1;
                        dirty = true;
                        state = 202;
                    } else {
                        setPopupAnimation(2);
                    }
                } else if (isKeyPressed(17)) {
                    undo();
                    if (wasteCount > 0) {
                        onLevelKey(screenId);
                    }
                } else if (isKeyPressed(6)) {
                    setPopupAnimation(2);
                    return;
                } else if (isKeyPressed(16)) {
                    if (findGridPair()) {
                        blockSize = -1;
                        bestStreak = -1;
                        dragging2 = true;
                        dirty = true;
                        moveState = 1;
                        setDeadline(1000L);
                        clearKeys();
                        playSound(24);
                    } else {
                        setPopupAnimation(2);
                    }
                }

                if (dragging2 && (isDeadlinePassed() || firstPressedKey() > -1)) {
                    dragging2 = false;
                    dirty = true;
                    moveState = 1;
                }
                break;

            case 202:
                // the empty cells are filled in reading order, one card every 100 ms
                if (isDeadlinePassed()) {
                    dirty = true;
                    while (gridTemp < 20 && isOddByte(tableau[gridTemp % 5][gridTemp / 5])) {
                        gridTemp++;
                    }
                    if (gridTemp < 20 && wasteCount > 0) {
                        handleAction(4, -1, -1);
                        tableau[gridTemp % 5][gridTemp / 5] = deck[deckSize2 - wasteCount];
                        wasteCount--;
                        gridTemp++;
                        setDeadline(100L);
                        break;
                    }
                    if (wasteCount == 0) {
                        setTargetScreens(-1, -2);
                    } else {
                        onLevelKey(screenId);
                    }
                    state = 204;
                    if (!findGridPair()) {
                        gameOver3 = true;
                    }
                }
                break;

            case 203:
                dirty = true;
                if (canPairCells(cursorCol, cursorRow, blockSize, bestStreak)) {
                    saveUndo(9, false);
                    handleAction(5, tableau[cursorCol][cursorRow], -1);
                    handleAction(5, tableau[blockSize][bestStreak], -1);
                    tableau[cursorCol][cursorRow] = 0;
                    tableau[blockSize][bestStreak] = 0;
                    moveCount += 2;
                    playEffect(0, 102 + 40 * cursorCol + 10, 22 + 34 * cursorRow + 17);
                    playEffect(0, 102 + 40 * blockSize + 10, 22 + 34 * bestStreak + 17);
                    setPopupAnimation(1);
                    playSound(16);
                    if (wasteCount > 0) {
                        onLevelKey(screenId);
                    }
                    if (moveCount >= deckSize2) {
                        gameWon = true;
                    } else if (wasteCount == 0 && !findGridPair()) {
                        gameOver3 = true;
                    }
                } else {
                    setPopupAnimation(2);
                }
                blockSize = -1;
                bestStreak = -1;
                state = 204;
                break;

            case 204:
                cursorScreenX = 102 + 40 * cursorCol;
                cursorScreenY = 22 + 34 * cursorRow;
                state = 205;
                break;

            case 205:
                stepCursor();
                break;

            case 206:
                // first press picks a card, pressing it again drops the pick, another card tries the pair
                dirty = true;
                if (blockSize == -1) {
                    blockSize = cursorCol;
                    bestStreak = cursorRow;
                    state = 200;
                } else if (blockSize == cursorCol && bestStreak == cursorRow) {
                    blockSize = -1;
                    bestStreak = -1;
                    state = 200;
                } else {
                    state = 203;
                }
                break;

            default:
                break;
        }
        requestRedraw();
    }

    private static void paintGrid(Graphics g) {
        paintBackgroundImage(g);
        painted = true;

        if (!dirty) {
            return;
        }

        drawColumn = -1;
        if (wasteCount > 0) {
            drawSlot(g, 26, 27, 1);
        }

        if (state == 221) {
            return;
        }

        for (int column = 0; column < 5; column++) {
            drawColumn = column;
            for (int row = 0; row < 4; row++) {
                brickGap = row;
                if (isOddByte(tableau[column][row])) {
                    boolean selected = blockSize == column && bestStreak == row
                            || dragging2 && (dragSrcCol == column && bottomBound == row || ballX == column && ballY == row);
                    drawCard(g, tableau[column][row], 102 + column * 40, 22 + row * 34, selected, true);
                } else {
                    sprites[18].drawFrame(g, 5, 102 + column * 40, 22 + row * 34, 0);
                }
            }
        }
        dirty = false;
    }

    // Two cards of the same rank touching across, up, down or diagonally
    private static boolean canPairCells(int column1, int row1, int column2, int row2) {
        if (!isOddByte(tableau[column1][row1]) || !isOddByte(tableau[column2][row2])) {
            return false;
        }
        if (column1 == column2 && row1 == row2 || absValue(column1 - column2) > 1 || absValue(row1 - row2) > 1) {
            return false;
        }
        return (tableau[column1][row1] & 127) >> 3 == (tableau[column2][row2] & 127) >> 3;
    }

    // Finds the next pair after the last one found (bestRun), wrapping to the first once none is left.
    private static boolean findGridPair() {
        int found = 0;

        for (int i = 0; i < 19; i++) {
            for (int j = i + 1; j < 20; j++) {
                if (canPairCells(i % 5, i / 5, j % 5, j / 5) && ++found > bestRun) {
                    dragSrcCol = i % 5;
                    bottomBound = i / 5;
                    ballX = j % 5;
                    ballY = j / 5;
                    bestRun = found;
                    return true;
                }
            }
        }

        if (bestRun > 0) {
            bestRun = 0;
            return findGridPair();
        }
        return false;
    }
}
