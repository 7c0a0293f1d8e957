import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    public static int frameTick;
    public static int frameDelay;
    static boolean running;
    public static int lastKey;
    public static int keyStates;
    public static int keyReleases;
    public static byte[] recordData;
    public static int scrollX;
    public static int scrollY;
    public static int menuIndex;
    public static int menuCount;
    public static int menuTop;
    public static int frameCount3;
    public static boolean soundOn;
    public static int textX;
    public static int textY;
    public static int textLine;
    public static boolean[] optionFlags;
    public static int[] highScores;
    public static byte[] levelData;
    public static byte[] textBytes;
    public static int[] particleX;
    public static int[] particleY;
    public static int[] particleDx;
    public static int[] particleDy;
    public static int[] particleLife;
    public static int[] particleType;
    public static int particleCount;
    public static int particleFrame;
    public static int particleIndex;
    public static byte[] stringData;
    public static short[] stringOffsets;
    public static short[] stringLengths;
    public static int languageId;
    static int textWidth;
    static int textHeight;
    public static Sprite[] sprites;
    public static byte[] deck;
    public static int deckSize2;
    public static int screenId;
    static int animX;
    static int animY;
    static int animTargetX;
    static int animTargetY;
    public static int moveState;
    public static int cursorRow2;
    static byte[][] tableau;
    static int cellX;
    static int cursorCol;
    static int cursorRow;
    static int wasteCount;
    static int selectedCol;
    static int selectedRow;
    static int shakeOffset;
    public static Cursor cursor;
    public static int cursorScreenX;
    public static int cursorScreenY;
    public static int elapsedMs2;
    public static int moveCount;
    public static int actionType;
    public static boolean cheatEnabled;
    public static boolean gameOver3;
    public static boolean gameWon;
    public static int hintFromCol;
    public static int hintType;
    public static int dragSrcCol;
    public static int dragSrcRow;
    public static int ballX;
    public static boolean dragging2;
    public static boolean dirty;
    static int drawColumn;
    static int brickGap;
    public static int state;
    public static byte[] stockPile;
    public static int wasteSize;
    public static byte[][] foundations;
    public static int foundationIndex;
    public static int heldCount;
    public static byte[] undoBuffer;
    public static int selectMode;
    public static boolean replaying;
    public static int[] actionQueue;
    public static int activeStack;
    static int hintTimer;
    static int hintStep;
    public static boolean extraDeal;
    public static byte[][] faceDown;
    public static byte[] freeCells;
    public static int cacheSize;
    public static boolean painted;
    public static int baseTime;
    public static int bonusTotal;

    // Steps in the given direction, wrapping around the board, until a card is found.
    private static void moveCursor2(int direction) {
        int dx = 0;
        int dy = 0;
        int steps = 0;
        switch (direction) {
            case 0:
                dy = -1;
                steps = tableau[0].length;
                break;
            case 1:
                dy = 1;
                steps = tableau[0].length;
                break;
            case 2:
                steps = tableau.length;
                dx = -1;
                break;
            case 3:
                steps = tableau.length;
                dx = 1;
                break;
            case 4:
                dx = -1;
                dy = -1;
                if (tableau.length < tableau[0].length) {
                    steps = tableau.length;
                } else {
                    steps = tableau[0].length;
                }
                break;
            case 5:
                dx = 1;
                dy = -1;
                if (tableau.length < tableau[0].length) {
                    steps = tableau.length;
                } else {
                    steps = tableau[0].length;
                }
                break;
            case 6:
                dx = -1;
                dy = 1;
                if (tableau.length < tableau[0].length) {
                    steps = tableau.length;
                } else {
                    steps = tableau[0].length;
                }
                break;
            case 7:
                dx = 1;
                dy = 1;
                if (tableau.length < tableau[0].length) {
                    steps = tableau.length;
                } else {
                    steps = tableau[0].length;
                }
                break;
        }
        int nextCol = cursorCol;
        int nextRow = cursorRow;
        for (int step = 0; step < steps - 1; step++) {
            nextCol += dx;
            nextRow += dy;
            if (nextCol < 0) {
                nextCol = tableau.length - 1;
            } else if (nextCol > tableau.length - 1) {
                nextCol = 0;
            }
            if (nextRow < 0) {
                nextRow = tableau[0].length - 1;
            } else if (nextRow > tableau[0].length - 1) {
                nextRow = 0;
            }
            if (isOddByte(tableau[nextCol][nextRow])) {
                cursorCol = nextCol;
                cursorRow = nextRow;
                return;
            }
        }
        if (dy == 0) {
            cursorCol += dx;
            if (cursorCol < 0) {
                cursorCol = tableau.length - 1;
            } else if (cursorCol > tableau.length - 1) {
                cursorCol = 0;
            }
            moveCursor2(0);
            return;
        }
        if (dx == 0) {
            cursorRow += dy;
            if (cursorRow < 0) {
                cursorRow = tableau[0].length - 1;
            } else if (cursorRow > tableau[0].length - 1) {
                cursorRow = 0;
            }
            moveCursor2(2);
        }
    }

    private static void updateSelection() {
        if (gameWon || gameOver3 || replaying) {
            return;
        }
        switch (selectMode) {
            case 0:
                if (isOddByte(tableau[cursorCol][cursorRow])) {
                    return;
                }
                shiftColumn(cursorCol < tableau.length >> 1 ? 3 : 2, false);
                if (isOddByte(tableau[cursorCol][cursorRow])) {
                    return;
                }
                if (screenId == 28) {
                    if (freeCells[0] != 0) {
                        selectMode = 4;
                        return;
                    }
                } else if (freeCells != null) {
                    for (int i = 0; i < freeCells.length; i++) {
                        if (isOddByte(freeCells[i])) {
                            selectMode = 4;
                            cacheSize = i;
                            return;
                        }
                    }
                }
                if (stockPile != null && wasteSize > 0) {
                    selectMode = 3;
                    return;
                } else if (deck != null && wasteCount > 0) {
                    selectMode = 2;
                    return;
                } else {
                    return;
                }
            default:
                return;
            case 3:
                if (wasteSize > 0) {
                    return;
                }
                if (wasteCount > 0) {
                    selectMode = 2;
                    return;
                } else {
                    if (!isOddByte(tableau[cursorCol][cursorRow])) {
                        shiftColumn(cursorCol < tableau.length >> 1 ? 3 : 2, false);
                    }
                    if (isOddByte(tableau[cursorCol][cursorRow])) {
                        selectMode = 0;
                        return;
                    } else if (screenId == 28 && freeCells[0] != 0) {
                        selectMode = 4;
                        return;
                    } else {
                        return;
                    }
                }
            case 4:
                if (screenId == 28) {
                    if (freeCells[0] != 0) {
                        return;
                    }
                } else if (freeCells[cacheSize] != 0) {
                    return;
                } else {
                    if (screenId != 28) {
                        for (int i = 0; i < freeCells.length; i++) {
                            if (isOddByte(freeCells[i])) {
                                selectMode = 4;
                                cacheSize = i;
                                return;
                            }
                        }
                    }
                }
                if (!isOddByte(tableau[cursorCol][cursorRow])) {
                    shiftColumn(cursorCol < tableau.length >> 1 ? 3 : 2, false);
                }
                if (isOddByte(tableau[cursorCol][cursorRow])) {
                    selectMode = 0;
                    return;
                }
                if (stockPile != null && wasteSize > 0) {
                    selectMode = 3;
                    return;
                } else if (deck != null && wasteCount > 0) {
                    selectMode = 2;
                    return;
                } else {
                    return;
                }
        }
    }

    private static void shiftColumn(int direction, boolean skipEmpty) {
        state = 204;
        if (cheatEnabled) {
            cheatEnabled = false;
            dirty = true;
        }
        switch (direction) {
            case 2:
                cursorCol--;
                if (cursorCol < 0) {
                    cursorCol = tableau.length - 1;
                }
                if (!skipEmpty) {
                    int count = 0;
                    while (!isOddByte(tableau[cursorCol][0]) && count < tableau.length) {
                        count++;
                        cursorCol--;
                        if (cursorCol < 0) {
                            cursorCol = tableau.length - 1;
                        }
                    }
                    break;
                }
                break;
            case 3:
                cursorCol++;
                if (cursorCol > tableau.length - 1) {
                    cursorCol = 0;
                }
                if (!skipEmpty) {
                    int count = 0;
                    while (!isOddByte(tableau[cursorCol][0]) && count < tableau.length) {
                        count++;
                        cursorCol++;
                        if (cursorCol == tableau.length) {
                            cursorCol = 0;
                        }
                    }
                    break;
                }
                break;
        }
        cursorRow = 0;
        for (int i = 1; i < tableau[0].length; i++) {
            if (isOddByte(tableau[cursorCol][i])) {
                cursorRow = i;
            }
        }
    }

    private static void searchCursor() {
        for (int dir = 0; dir <= 7; dir++) {
            moveCursor2(dir);
            if (isOddByte(tableau[cursorCol][cursorRow])) {
                return;
            }
        }
    }

    private static void initBoard() {
        screenId = 32;
        resetRunState();
        bonusTotal = baseTime;
        elapsedMs2 = (95 - cursorRow2 * 10) * 1000;
        cursorCol = 0;
        cursorRow = 0;
        foundations = (byte[][]) null;
        undoBuffer = null;
        tableau = new byte[4][4];
        faceDown = new byte[4][4];
        deckSize2 = 52;
        fillPixelBuffer(13, 4);
        shuffleBuffer();
        deckSize2 = 16;
        // the second half of the deal repeats the first half, so every card has a twin
        for (int i = 0; i < deckSize2 / 2; i++) {
            deck[i + deckSize2 / 2] = deck[i];
        }
        shuffleBuffer();
        int idx = 0;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                tableau[row][col] = deck[idx++];
                faceDown[row][col] = 0;
            }
        }
        layoutTableau();
        cursor.setPosition(cursorScreenX, cursorScreenY);
        moveState = 1;
    }

    private static void handleInput() {
        if (keyHit(19)) {
            openNextScreen(105, false, true);
            return;
        }
        switch (state) {
            case 200:
                if (keyTapped(4)) {
                    moveCursor(3);
                } else if (keyTapped(3)) {
                    moveCursor(2);
                } else if (keyTapped(1)) {
                    moveCursor(0);
                } else if (keyTapped(2)) {
                    moveCursor(1);
                } else if (keyTapped(13)) {
                    moveCursor(6);
                } else if (keyTapped(15)) {
                    moveCursor(7);
                } else if (keyTapped(7)) {
                    moveCursor(4);
                } else if (keyTapped(9)) {
                    moveCursor(5);
                } else if (keyHit(5)) {
                    if (tableau[cursorCol][cursorRow] != 0) {
                        startAction(5);
                        state = 206;
                        break;
                    } else {
                        selectOption(2);
                        break;
                    }
                }
                break;
            case 201:
                updateViewport();
                moveState = 2;
                if (selectedCol == -1 || selectedRow == -1 || (selectedCol == cursorCol && selectedRow == cursorRow)) {
                    selectedCol = cursorCol;
                    selectedRow = cursorRow;
                    tableau[selectedCol][selectedRow] = withHighBit(tableau[selectedCol][selectedRow], true);
                    state = 200;
                    break;
                } else {
                    tableau[cursorCol][cursorRow] = withHighBit(tableau[cursorCol][cursorRow], true);
                    state = 203;
                    scheduleDelay(1000L);
                    requestRedraw();
                    return;
                }
            case 203:
                if (hasSelection()) {
                    // the two turned cards are a pair when both bit fields agree
                    if ((tableau[cursorCol][cursorRow] & 127) >> 3 == (tableau[selectedCol][selectedRow] & 127) >> 3 && (tableau[cursorCol][cursorRow] & 6) >> 1 == (tableau[selectedCol][selectedRow] & 6) >> 1) {
                        tableau[cursorCol][cursorRow] = 0;
                        tableau[selectedCol][selectedRow] = 0;
                        moveCount += 2;
                        addTouchPoint(0, cursor.x, cursor.y);
                        selectOption(1);
                        if (moveCount == deckSize2) {
                            gameWon = true;
                        }
                        playEffect(16);
                    }
                    tableau[cursorCol][cursorRow] = withHighBit(tableau[cursorCol][cursorRow], false);
                    tableau[selectedCol][selectedRow] = withHighBit(tableau[selectedCol][selectedRow], false);
                    selectedCol = -1;
                    selectedRow = -1;
                    animX = 87;
                    animY = 42;
                    animTargetX = 125;
                    animTargetY = 182;
                    moveState = 2;
                    state = 200;
                }
                break;
            case 204:
                state = 200;
                break;
            case 206:
                switch (actionType) {
                    case 5:
                        state = 201;
                        requestRedraw();
                        return;
                }
                break;
        }
        requestRedraw();
    }

    private static void paintBoard2(Graphics graphics) {
        paintBackgroundImage(graphics);
        painted = true;
        int drawX = 120;
        int drawY = 39;
        if (state == 221) {
            return;
        }
        for (int col = 0; col < 4; col++) {
            drawColumn = col;
            for (int row = 0; row < 4; row++) {
                brickGap = row;
                if (cursorCol == col && cursorRow == row) {
                    cursorScreenX = drawX;
                    cursorScreenY = drawY;
                    cursor.setPosition(cursorScreenX, cursorScreenY);
                }
                if (isOddByte(tableau[col][row])) {
                    if (isHighBitSet(tableau[col][row])) {
                        drawCard(graphics, tableau[col][row], drawX, drawY, false, true);
                    } else {
                        drawBack(graphics, drawX, drawY, true);
                    }
                }
                drawY += 35;
            }
            drawX += 25;
            drawY = 39;
        }
    }

    private static int countStacked(byte[] pile) {
        int count = 0;
        for (int i = 0; i < pile.length && isOddByte(pile[i]); i++) {
            count++;
        }
        return count;
    }

    private static int countMarked(byte[] pile) {
        int count = 0;
        for (int i = 0; i < pile.length && isOddByte(pile[i]); i++) {
            if (isHighBitSet(pile[i])) {
                count++;
            }
        }
        return count;
    }

    private static void paintColumns(Graphics graphics, int x0, int y0, int step, boolean compact) {
        drawColumn = -5;
        brickGap = -5;
        for (int col = 0; col < foundations.length; col++) {
            boolean highlighted = false;
            if (dragging2 && ((hintFromCol == 1 && dragSrcCol == col) || (hintType == 1 && ballX == col))) {
                highlighted = true;
            }
            if (isOddByte(foundations[col][0])) {
                drawCard(graphics, foundations[col][countStacked(foundations[col]) - 1], x0 + col * step, y0, highlighted, true);
            } else {
                int x = x0 + col * step;
                int spriteCol = col < 4 ? col : col - 4;
                if (!compact) {
                    sprites[18].drawFrame(graphics, 0 + 7 * shakeOffset + spriteCol, x, y0, 0);
                } else {
                    sprites[18].drawFrame(graphics, 5 + 7 * shakeOffset, x, y0, 0);
                }
                if (highlighted) {
                    sprites[18].drawFrame(graphics, 5 + 7 * shakeOffset, x, y0, 0);
                }
            }
        }
    }

    private static void paintStack(Graphics graphics, int x0, int y0, int step) {
        for (int i = 0; i < freeCells.length; i++) {
            boolean highlighted = false;
            if (dragging2 && ((hintFromCol == 4 && dragSrcCol == i) || (hintType == 4 && ballX == i))) {
                highlighted = true;
            }
            if (isOddByte(freeCells[i])) {
                drawCard(graphics, freeCells[i], x0 + i * step, y0, highlighted, true);
            } else {
                sprites[18].drawFrame(graphics, 5 + 7 * shakeOffset, x0 + i * step, y0, 0);
                if (highlighted) {
                    sprites[18].drawFrame(graphics, 5 + 7 * shakeOffset, x0 + i * step, y0, 0);
                }
            }
        }
    }

    private static void checkMoveStart() {
        if (heldCount == 0) {
            activeStack = 0;
            replaying = true;
            actionQueue = new int[2];
            actionQueue[0] = 2;
            actionQueue[1] = 7;
            return;
        }
        if (heldCount == 1) {
            byte topCard = -1;
            byte heldCard = 0;
            if (selectMode == 0) {
                heldCard = undoBuffer[heldCount - 1];
            } else if (selectMode == 3) {
                heldCard = undoBuffer[heldCount - 1];
            } else if (selectMode == 4) {
                heldCard = undoBuffer[heldCount - 1];
            }
            int column = (heldCard & 6) >> 1;
            if (countStacked(foundations[column]) > 0) {
                topCard = foundations[column][countStacked(foundations[column]) - 1];
            }
            if ((topCard == -1 && (heldCard & 127) >> 3 == 12) || ((topCard & 127) >> 3 == 12 && (heldCard & 127) >> 3 == 0) || ((heldCard & 127) >> 3) - ((topCard & 127) >> 3) == 1) {
                activeStack = 0;
                replaying = true;
                actionQueue = new int[2];
                actionQueue[0] = 3;
                actionQueue[1] = 1;
            }
        }
    }

    private static boolean findMovableCard() {
        dirty = true;
        for (int row = 0; row < tableau.length; row++) {
            if (tableau[row][0] != 0) {
                int topIndex = countStacked(tableau[row]) - 1;
                if (!isHighBitSet(tableau[row][topIndex])) {
                    hintTimer = topIndex;
                    hintStep = row;
                    pushUndo(3, false);
                    tableau[row][topIndex] = withHighBit(tableau[row][topIndex], true);
                    int marked = countMarked(tableau[row]);
                    int depth = topIndex - marked;
                    int x = 0;
                    int y = 0;
                    if (screenId == 20) {
                        y = 72 + 10 * marked + depth * 10 / 2 + 17;
                        x = 21 + row * 40 + 10;
                    } else if (screenId == 30) {
                        y = 65 + 9 * marked + depth * 9 / 2 + 14;
                        x = 63 + row * 17 + 9;
                    } else if (screenId == 27) {
                        y = 72 + 10 * marked + depth * 10 / 2 + 14;
                        x = 20 + row * 40 + 9;
                    }
                    addTouchPoint(0, x, y);
                    playEffect(27);
                    return true;
                }
            }
        }
        return false;
    }

    private static void checkNoMoves() {
        if (wasteCount > 0) {
            return;
        }
        if (!findMoveOnWaste(false)) {
            gameOver3 = true;
        }
    }

    private static void saveMove() {
        replaying = true;
        actionQueue = new int[4];
        actionQueue[0] = 2;
        actionQueue[1] = 7;
        actionQueue[2] = 6;
        actionQueue[3] = selectMode;
        selectMode = hintFromCol;
        if (hintFromCol == 0) {
            cursorCol = dragSrcCol;
            cursorRow = dragSrcRow;
        }
    }

    private static void collectMoves(boolean checkTableau) {
        activeStack = 0;
        if (wasteSize > 0) {
            byte wasteTop = stockPile[wasteSize - 1];
            if ((wasteTop & 127) >> 3 == cellX) {
                replaying = true;
                actionQueue = new int[4];
                actionQueue[0] = 4;
                actionQueue[1] = 7;
                actionQueue[2] = 6;
                actionQueue[3] = selectMode;
                return;
            }
        }
        int stockTop = countStacked(freeCells);
        if (stockTop > 0) {
            byte topCard = freeCells[stockTop - 1];
            if ((topCard & 127) >> 3 == cellX) {
                replaying = true;
                actionQueue = new int[4];
                actionQueue[0] = 5;
                actionQueue[1] = 7;
                actionQueue[2] = 6;
                actionQueue[3] = selectMode;
                return;
            }
            for (int row = 0; row < tableau.length; row++) {
                if (tableau[row][0] == 0) {
                    replaying = true;
                    actionQueue = new int[4];
                    actionQueue[0] = 5;
                    actionQueue[1] = 8;
                    actionQueue[2] = 6;
                    actionQueue[3] = selectMode;
                    return;
                }
            }
        }
        if (checkTableau) {
            for (int row = 0; row < tableau.length; row++) {
                if (row == tableau.length - 1) {
                    extraDeal = false;
                }
                byte topCard = tableau[row][0];
                if ((topCard & 127) >> 3 == cellX) {
                    replaying = true;
                    actionQueue = new int[2];
                    cursorCol = row;
                    actionQueue[0] = 2;
                    actionQueue[1] = 7;
                    return;
                }
            }
        }
    }

    private static boolean allTopRowsDone() {
        for (int row = 0; row < tableau.length; row++) {
            if (tableau[row][0] != 0 && !isHighBitSet(tableau[row][0])) {
                return false;
            }
        }
        return true;
    }

    private static void dealHand() {
        pushUndo(11, false);
        int start = deckSize2 - wasteSize;
        int i = 0;
        while (i < wasteSize) {
            deck[start + i] = stockPile[i];
            stockPile[i] = 0;
            i++;
            wasteCount++;
        }
        handleAction(6, -1, -1);
        wasteSize = 0;
        playEffect(35);
    }

    private static void undoDeal() {
        int start = deckSize2 - wasteCount;
        int i = 0;
        while (i < wasteCount) {
            stockPile[i] = deck[i + start];
            deck[start + i] = 0;
            i++;
            wasteSize++;
        }
        wasteCount = 0;
        playEffect(35);
    }

    private static void dealCards() {
        handleAction(6, -1, -1);
        for (int i = 0; i < wasteSize; i++) {
            deck[deckSize2 - wasteSize + wasteCount++] = stockPile[i];
            stockPile[i] = 0;
        }
        wasteSize = 0;
        playEffect(35);
        frameCount3++;
    }

    private static void checkWin() {
        for (int i = 0; i < 4; i++) {
            if (countStacked(foundations[foundationIndex]) == 0) {
                return;
            }
            byte topCard = foundations[i][countStacked(foundations[foundationIndex]) - 1];
            if ((topCard & 127) >> 3 != 11) {
                return;
            }
        }
        gameWon = true;
    }

    private static void checkLoseFirst() {
        if (!hasStackMove()) {
            gameOver3 = true;
        }
    }

    private static void checkLoseSecond() {
        if (!hasFreeMove()) {
            for (int i = 0; i < freeCells.length; i++) {
                if (freeCells[i] == 0) {
                    return;
                }
            }
            gameOver3 = true;
        }
    }

    private static void checkEmptyWin() {
        if (wasteCount == 0 && wasteSize == 0 && freeCells[0] == 0) {
            for (int i = 0; i < tableau.length; i++) {
                if (tableau[i][0] != 0) {
                    return;
                }
            }
            gameWon = true;
        }
    }
}
