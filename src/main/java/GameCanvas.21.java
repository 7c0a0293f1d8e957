import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    public static int gameMode;
    public static int menuOption;
    static boolean loaded;
    public static int frameCount;
    public static int scrollX;
    public static int scrollY;
    public static byte[] saveData;
    public static int hintCount;
    public static int hintIndex;
    public static int moveCount;
    public static int currentPage;
    public static int offsetX;
    public static int offsetY;
    public static int alpha;
    public static boolean locked;
    public static byte[] deckBuffer;
    public static int bonus;
    public static boolean angled;
    static boolean debugFlag;
    static boolean paused;
    public static short[] cardRanks;
    static int phase;
    static int chainCount;
    static final byte[][] cardArt;
    static final short[] SCORE_TABLE;
    public static int screenId;
    public static int dealIndex;
    public static int zoomScale;
    public static boolean[] flags;
    public static int[] positions;
    static int dragCount;
    static int scrollDelta;
    public static Sprite[] sprites;
    public static byte[] deck;
    public static int deckSize2;
    public static int screenState;
    public static int moveState;
    static byte[][] tableau;
    static int cursorCol;
    static int cursorRow;
    static int wasteCount;
    static int shakeOffset;
    public static Cursor cursor;
    public static boolean actionReady;
    public static int cursorScreenX;
    public static int cursorScreenY;
    public static int animFrame;
    public static int moveTally;
    public static boolean dragging;
    public static int actionType;
    public static boolean autoPlay;
    public static byte cursorByte;
    public static int cheatEnabled;
    static int movesUsed;
    static int alphaLevel;
    static boolean won;
    public static boolean timed;
    public static boolean gameWon;
    public static int hintFromCol;
    public static int hintType;
    public static int dragSrcCol;
    public static int bottomBound;
    public static int ballX;
    public static int ballY;
    public static boolean forceHint;
    public static boolean boardDirty;
    static int drawColumn;
    public static int state;
    public static byte[] stockPile;
    public static int stockCount;
    public static byte[][] foundations;
    public static int activeStack;
    public static int heldCount;
    public static byte[] held;
    public static int selectMode;
    public static int dragFrom;
    public static boolean autoPlay2;
    public static boolean replaying;
    public static int autoIndex;
    public static int[] actionQueue;
    public static int actionIndex;
    public static int dragSuit;
    public static byte[][] faceDown;
    static int hintX;
    static int hintY;
    public static boolean started;
    public static boolean painted;
    static int fieldCount;
    static int cellCount;
    static int logoStep;
    public static byte[] cardFlags;
    static int frameCountFd;
    static int frameCountFe;
    static int bufferStart;
    static boolean bufferFull;
    static int bottomRow;
    static int bufferHead;
    static int bufferTail;
    public static byte[] options;

    private static void startGame() {
        int k;
        screenState = 29;
        initBoardState();
        // Card pile for each foundation
        foundations = new byte[4][13];
        held = new byte[12];
        cursorCol = 0;
        cursorRow = 0;
        tableau = new byte[7][16];
        faceDown = new byte[7][16];
        deckSize2 = 52;
        fillPixelBuffer(13, 4);
        shuffleBuffer();
        k = 0;
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 6; j++) {
                tableau[i][j] = deck[k++];
                tableau[i][j] = withHighBit(tableau[i][j], true);
                faceDown[i][j] = 0;
            }
        }
        cellCount = 16;
        for (int i = 0; i < cellCount; i++) {
            tableau[6][i] = deck[k++];
            tableau[6][i] = withHighBit(tableau[6][i], true);
        }
        wasteCount = (deckSize2 - k);
        stockPile = new byte[wasteCount];
        cursorCol = 0;
        cursorRow = 5;
        positionCursor(cursorCol, cursorRow);
        cursor.select(0, 1);
        cursor.moveTo(cursorScreenX, cursorScreenY);
        selectMode = 0;
        started = true;
        writeSnapshot();
        refreshView();
        cursor.moveTo(cursorScreenX, cursorScreenY);
    }

    private static void checkWin4() {
        if (moveTally >= 52) {
            gameWon = true;
        }
    }

    private static boolean columnsInOrder() {
        int j;
        byte CI1;
        byte CI2;
        for (j = 0; j < 6; j++) {
            if (tableau[j][0] != 0) {
                for (int k = 1; k < tableau[j].length && tableau[j][k] != 0; k++) {
                    CI1 = tableau[j][k - 1];
                    CI2 = tableau[j][k];
                    // The rank of a card sits in bits 3 to 6
                    if (((byte) (CI1 & 0x7f) >> 3) - ((byte) (CI2 & 0x7f) >> 3) != 1) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static void updateState3() {
        if (keyHit(19)) {
            startSequence(105, false, true);
            return;
        }
        if (selectMode != 5) {
            logoStep = -1;
        }
        switch (state) {
            case 200:
                if (replaying) {
                    state = 214;
                    return;
                } else {
                    int lastKey = -1;
                    if (keyHit(17)) {
                        undo();
                    } else if (keyTapped(7)) {
                        lastKey = 3;
                    } else if (keyTapped(9)) {
                        lastKey = 7;
                    } else if (keyTapped(13)) {
                        lastKey = 8;
                    } else if (keyTapped(15)) {
                        lastKey = 9;
                    } else if (keyHit(6) && !replaying) {
                        if (heldCount != 0) {
                            selectOption(2);
                        } else {
                            autoIndex = 0;
                            autoPlay2 = false;
                            queueFoundationMoves();
                            if (!replaying) {
                                selectOption(2);
                            }
                        }
                        return;
                    } else if (keyTapped(3)) {
                        lastKey = 1;
                    } else if (keyTapped(4)) {
                        lastKey = 2;
                    } else if (keyTapped(1)) {
                        lastKey = 3;
                    } else if (keyTapped(2)) {
                        lastKey = 4;
                    } else if (keyHit(5)) {
                        if (checkAutoMove()) {
                            return;
                        }
                        lastKey = 5;
                        moveState = 1;
                    } else if (keyRepeat(5)) {
                        lastKey = 10;
                        moveState = 1;
                    } else if (keyHit(16)) {
                        if (heldCount == 0 && findMove()) {
                            forceHint = true;
                            boardDirty = true;
                            moveState = 1;
                            pauseFor(1000L);
                            clearKeys();
                            playTrack(24);
                        } else {
                            if (!forceHint) {
                                selectOption(2);
                            }
                        }
                    }
                    if (forceHint && (isAnimating() || firstPressedKey() > -1)) {
                        forceHint = false;
                        boardDirty = true;
                        moveState = 1;
                    }
                    if (lastKey != -1) {
                        handleInput(lastKey);
                    }
                }
                break;
            case 203:
                boardDirty = true;
                writeSnapshot();
                state = 200;
                break;
            case 205:
                animateToCenter();
                writeSnapshot();
                break;
            case 204:
                positionCursor(cursorCol, cursorRow);
                state = 205;
                break;
            case 206:
                if (actionReady) {
                    boardDirty = true;
                    switch (actionType) {
                        case 5:
                            int suit = (tableau[cursorCol][cursorRow] & 6) >> 1;
                            dragSuit = suit;
                            pushUndo(5, false);
                            foundations[suit][countStacked(foundations[suit])] = tableau[cursorCol][cursorRow];
                            handleAction(5, tableau[cursorCol][cursorRow], -1);
                            tableau[cursorCol][cursorRow] = 0;
                            if (selectMode == 0) {
                                shiftColumn(1, false);
                                addTouchPoint(0, 66 + suit * 40 + 10, 44);
                            } else {
                                compactWaste();
                                shiftColumn(1, false);
                            }
                            selectOption(1);
                            moveTally++;
                            setMoveState(-1);
                            break;
                        case 4:
                            int origHeld = heldCount;
                            if (cursorRow < 0) cursorRow = 0;
                            clearDrag(false);
                            setMoveState(-1);
                            if (origHeld > 1) {
                                setHighlight(5, cursorCol, 0, cursorCol, cursorRow + origHeld);
                            }
                            writeSnapshot();
                            loadColumnInfo(cursorCol);
                            cursorRow = bufferStart;
                            moveState = 1;
                            break;
                        case 7:
                            dealHand();
                            setMoveState(-1);
                            selectMode = 2;
                            break;
                        default:
                            break;
                    }
                    state = 204;
                    checkWin4();
                    if (!gameWon) {
                        if (!findMove()) {
                            timed = true;
                        }
                    } else {
                        state = 204;
                    }
                    checkAutoMoveAll();
                }
                break;
            case 214:
                if (actionIndex >= actionQueue.length) {
                    replaying = false;
                    checkWin4();
                    if (!gameWon) {
                        if (!findMove()) {
                            timed = true;
                        }
                        if (!timed && columnsInOrder()) {
                            autoPlay2 = true;
                            queueFoundationMoves();
                            if (replaying) checkAutoMoveAll();
                        }
                        if (cursorCol != -1 && !timed && selectMode == 0 && countSelected(tableau[cursorCol]) == 0) {
                            shiftColumn(3, false);
                        }
                    }
                    actionIndex = 0;
                    state = 204;
                    return;
                }
                boardDirty = true;
                switch (actionQueue[actionIndex]) {
                    // moveCursor
                    case 2:
                        selectMode = actionQueue[++actionIndex];
                        cursorCol = actionQueue[++actionIndex];
                        cursorRow = actionQueue[++actionIndex];
                        state = 204;
                        break;
                    // selectAction
                    case 7:
                        pushUndo(8, false);
                        setMoveState(5);
                        state = 206;
                        break;
                    default:
                        break;
                }
                actionIndex++;
                break;
            default:
                break;
        }
        tick();
    }

    private static void paintGame(Graphics g) {
        paintBackgroundImage(g);
        painted = true;
        if (!boardDirty) return;

        if (stockCount > 0 && actionType != 7) {
            boolean selYOnly = false;
            if (forceHint && (hintFromCol == 3 || hintType == 3)) {
                selYOnly = true;
            }
            drawCard(g, stockPile[stockCount - 1], 66, 27, selYOnly, true);
        }
        drawFoundations(g, 66, 27, 40, false);

        if (state == 221) {
            return;
        }
        int gap = options[6] != 0 ? 8 : 14;
        // Draw the tableau columns
        for (int i = 0; i < 6; i++) {
            drawColumn = i;
            int colSelectDarken = 1;
            if (selectMode == 0 && i == cursorCol) {
                colSelectDarken = 0;
            }
            if (i == 2) gap = 14;
            int markRow = -1;
            if (forceHint) {
                if (hintFromCol == 0 && dragSrcCol == i) markRow = bottomBound;
                else if (hintType == 0 && ballX == i) markRow = ballY;
                if (hintType == 0 && ballX == i && tableau[ballX][ballY] == 0) {
                    sprites[18].draw(g, 5 + -7 * shakeOffset, 21 + i * 40, 72, 0);
                }
            }
            drawHand(g, tableau[i], 21 + i * 40, 72, 10, gap, colSelectDarken, markRow);
        }
        drawColumn = 6;
        drawList(g, 6, tableau[6], 264, 27, logoStep, -1, false);
        boardDirty = false;
    }

    private static void queueFoundationMoves() {
        if (heldCount > 0) return;
        int rank;
        int byteCI;
        int suit;

        for (int i = 0; i < 6; i++) {
            loadColumnInfo(i);
            if (bufferStart == -1) continue;
            if (!isCardPresent(tableau[i][bufferStart])) break;
            byteCI = tableau[i][bufferStart];
            rank = (byte) (byteCI & 0x7f) >> 3;
            byteCI = tableau[i][bufferStart];
            suit = (byte) (byteCI & 6) >> 1;
            if ((rank == 12 || foundations[suit][0] != 0 && ((rank == 0 && (byte) (foundations[suit][countStacked(foundations[suit]) - 1] & 0x7f) >> 3 == 12) || rank - ((byte) (foundations[suit][countStacked(foundations[suit]) - 1] & 0x7f) >> 3) == 1))
                    && (!replaying || rank == 12 || (byte) (tableau[actionQueue[2]][actionQueue[3]] & 0x7f) >> 3 >= rank)) {
                actionIndex = 0;
                replaying = true;
                actionQueue = new int[5];
                actionQueue[0] = 2;
                actionQueue[1] = 0;
                actionQueue[2] = i;
                actionQueue[3] = bufferStart;
                actionQueue[4] = 7;
                if (rank == 12) return;
            }
        }
        for (int i = 0; i < cellCount; i++) {
            byteCI = tableau[6][i];
            rank = (byte) (byteCI & 0x7f) >> 3;
            byteCI = tableau[6][i];
            suit = (byte) (byteCI & 6) >> 1;
            if (!isCardPresent(tableau[6][i])) return;
            if ((rank == 12 || foundations[suit][0] != 0 && ((rank == 0 && (byte) (foundations[suit][countStacked(foundations[suit]) - 1] & 0x7f) >> 3 == 12) || rank - ((byte) (foundations[suit][countStacked(foundations[suit]) - 1] & 0x7f) >> 3) == 1))
                    && (!replaying || rank == 12 || (byte) (tableau[actionQueue[2]][actionQueue[3]] & 0x7f) >> 3 >= rank)) {
                actionIndex = 0;
                replaying = true;
                actionQueue = new int[5];
                actionQueue[0] = 2;
                actionQueue[1] = 5;
                actionQueue[2] = 6;
                actionQueue[3] = i;
                actionQueue[4] = 7;
                if (rank == 12) return;
            }
        }
    }

    private static void positionCursor(int col, int row) {
        if (selectMode == 1) {
            cursorScreenX = 66 + activeStack * 40;
            cursorScreenY = 27;
        } else {
            if (6 == col) {
                cursorScreenX = 277;
                cursorScreenY = 27 + row * 10 - 15;
            } else {
                int gap = 14;
                if (cursorCol < 2 && options[6] != 0) gap = 8;
                setSlot(21, 72, 40, 10, gap);
            }
        }
    }

    private static void writeSnapshot() {
        setWriteTarget(cardFlags, 0);
        // Reserved for the field count
        skipWriteBytes(2);
        // Reserved for the nearest occupied columns
        skipWriteBytes(2);
        int rowCopy = -1;
        int lastActiveLOT = -1;
        int nextActiveLOT = 7;
        int savedTopRanks;
        int theCount;
        int startRank;
        int endRank;
        for (int i = 0; i < 6; i++) {
            startRank = -1;
            endRank = -1;
            theCount = -1;
            savedTopRanks = -1;
            for (int j = tableau[i].length - 1; j >= 0; j--) {
                if (isCardPresent(tableau[i][j])) {
                    if (theCount == -1) theCount = j;
                    int byteCI = tableau[i][j];
                    int rank = (byte) (byteCI & 0x7f) >> 3;
                    if (startRank == -1) {
                        // Top card of the column
                        startRank = rank;
                        endRank = rank;
                    } else if (endRank == rank - 1) {
                        endRank = rank;
                        savedTopRanks = j;
                    } else break;
                }
            }
            if (theCount != -1 && i > lastActiveLOT && i < cursorCol) {
                lastActiveLOT = i;
            }
            if (theCount != -1 && i > cursorCol && nextActiveLOT > i) {
                nextActiveLOT = i;
            }
            writeByte(100);
            writeByte(i);
            writeByte(theCount);
            writeByte(savedTopRanks != -1 ? 1 : 0);
            rowCopy = theCount;
            writeByte(rowCopy);
            writeByte(startRank);
            writeByte(endRank);
        }
        for (int i = 0; i < foundations.length; i++) {
            if (countStacked(foundations[i]) > 0) {
                if (i > frameCountFd && i < activeStack) frameCountFd = i;
                if (i < frameCountFe && i > activeStack) frameCountFe = i;
            }
        }
        writeByte(frameCountFd);
        writeByte(frameCountFe);

        int savedFieldCount = fieldCount;
        setWriteTarget(cardFlags, 0);
        writeShort(savedFieldCount);
        writeByte(lastActiveLOT);
        int rankCopy = nextActiveLOT == 7 ? -1 : nextActiveLOT;
        if (rankCopy == -1 && cellCount > 0) rankCopy = 6;
        writeByte(rankCopy == 7 ? -1 : rankCopy);
    }

    private static void loadColumnInfo(int col) {
        setReadSource(cardFlags, 4 + col * 7 + 2);
        bufferStart = readByte();
        bufferFull = readByte() == 1;
        bottomRow = readByte();
        readByte();
        readByte();
    }

    private static void dropDragCards(int col) {

        boardDirty = true;
        bufferHead = -1;
        bufferTail = -1;
        int len = countSelected(tableau[cursorCol]);
        for (int i = 0; i < heldCount; i++) {
            tableau[cursorCol][len++] = held[i];
            held[i] = 0;
        }
        if (cursorRow == -1) cursorRow = 0;
        heldCount = 0;
    }

    private static void pickUpCards(int col) {
        bufferHead = cursorCol;
        int len = 0;
        if (col == -1) {
            loadColumnInfo(cursorCol);
            if (bufferFull) {
                for (int i = cursorRow; i <= bufferStart; i++) {
                    held[len++] = tableau[cursorCol][i];
                    tableau[cursorCol][i] = 0;
                }
                bufferTail = cursorRow - 1;
            } else {
                held[len++] = tableau[cursorCol][cursorRow];
                tableau[cursorCol][cursorRow] = 0;
                bufferTail = cursorRow - 1;
            }
        } else {
            held[len++] = tableau[cursorCol][cursorRow];
            tableau[cursorCol][cursorRow] = 0;
            bufferTail = cursorRow - 1;
        }
        heldCount = len;
    }

    private static void compactWaste() {
        byte[] scratch = new byte[20];
        int k = 0;
        for (int i = 0; i < tableau[6].length; i++) {
            if (isCardPresent(tableau[6][i])) scratch[k++] = tableau[6][i];
            tableau[6][i] = 0;
        }
        System.arraycopy(scratch, 0, tableau[6], 0, k);
        cellCount = k;
    }

    private static void restoreSource() {
        cursorCol = bufferHead;
        cursorRow = bufferTail;
        selectMode = cursorCol == 6 ? 5 : 0;
    }

    private static void handleInput(int action) {
        int signal = -1;
        switch (selectMode) {
            case 5:
                // Waste mode
                if (heldCount == 0 && (action == 3 || action == 4)) {
                    int seek = action == 3 ? -1 : 1;
                    logoStep += seek;
                    // Checking cursor out of bound
                    if (logoStep < 0) logoStep = 0;
                    if (logoStep >= cellCount) logoStep = cellCount - 1;
                    cursorRow += logoStep - cursorRow;
                    break;
                } else if (heldCount > 0 && (action == 6 ||
                        action == 7 || action == 3)) {
                    if(heldCount == 1) {
                        prepareTileStep();
                    }
                    break;
                } else if (action == 5) {
                    // Fire action
                    if (heldCount > 0) {
                        if (bufferHead == cursorCol) {
                            dropDragCards(cellCount++);
                            setMoveState(4);
                        } else {
                            signal = 2;
                            restoreSource();
                        }
                    } else {
                        // OK button (pick 1 card)
                        pickUpCards(1);
                        compactWaste();
                        if (cursorRow != -1) {
                            bufferHead = cursorCol;
                            bufferTail = cursorRow;
                            dragFrom = cursorCol;
                            takeCard();
                            setMoveState(3);
                        } else {
                            setMoveState(-1);
                        }
                    }
                    break;
                }
            case 0:
                // Field mode
                if (action == 8) {
                    loadColumnInfo(0);
                    cursorRow = bufferStart;
                    cursorCol = 0;
                    selectMode = 0;
                    shiftColumn(1, false);
                } else if (action == 9) {
                    if (heldCount == 0) {
                        cursorCol = 7;
                        shiftColumn(2, false);
                    } else {
                        if (cheatEnabled != 0 && heldCount <= 1) cursorCol = 7;
                        else cursorCol = 6;
                        shiftColumn(2, true);
                    }
                    if (cursorCol == 6) {
                        selectMode = 5;
                    }
                } else if (action == 6) {
                    if(heldCount == 1) {
                        prepareTileStep();
                    }
                } else if (action == 7) {
                    if (heldCount == 0) {
                        cursorCol = 6;
                        cursorRow = 0;
                        logoStep = 0;
                        // Transfer to waste mode
                        selectMode = 5;
                    } else if(heldCount == 1) {
                        prepareTileStep();
                    }
                } else if (action == 5) {
                    if (heldCount > 0) {
                        loadColumnInfo(cursorCol);
                        if (bufferStart == -1) {
                            setMoveState(4);
                            state = 206;
                            return;
                        } else if (bufferHead == cursorCol || canStackOn(held[countSelected(held) - 1], tableau[cursorCol][cursorRow])) {
                            setMoveState(4);
                            state = 206;
                            selectMode = 0;
                            return;
                        } else {
                            selectOption(2);
                            restoreSource();
                            break;
                        }
                    } else if (cursorRow != -1) {
                        bufferHead = cursorCol;
                        bufferTail = cursorRow;
                        dragFrom = cursorCol;
                        takeCard();
                        setMoveState(3);
                        state = 204;
                        return;
                    } else {
                        setMoveState(-1);
                    }
                    state = 200;
                    return;
                } else if (action == 4 || action == 3 || action == 10) {
                    if (action == 3 && heldCount == 1) {
                        prepareTileStep();
                    } else if (heldCount > 0) {
                        if (action == 3) {
                            if (tableau[cursorCol][cursorRow] != 0 && cursorCol != dragFrom) {
                                selectOption(2);
                                restoreSource();
                            } else {
                                putCard(false, true);
                                bufferHead = cursorCol;
                                bufferTail = cursorRow;
                                dragFrom = cursorCol;
                            }
                        } else if (isOddByte(tableau[cursorCol][cursorRow]) && canStackOn(held[heldCount - 1], tableau[cursorCol][cursorRow])) {
                            bufferHead = cursorCol;
                            bufferTail = cursorRow;
                            dragFrom = cursorCol;
                            takeCard();
                            setMoveState(3);
                            state = 204;
                        } else if (dragFrom != cursorCol) {
                            selectOption(2);
                            restoreSource();
                        }
                    }
                } else if (action == 1 || action == 2) {
                    if (heldCount > 0) {
                        if (action == 1) {
                            if (cursorCol == 0 && cheatEnabled == 0) cursorCol = 6;
                            shiftColumn(2, true);
                        } else if (action == 2) {
                            if (cursorCol == 5 && cheatEnabled == 0) cursorCol++;
                            shiftColumn(3, true);
                        }
                        // Retrieving top cards
                        if (cursorCol < 6) {
                            loadColumnInfo(cursorCol);
                            cursorRow = bufferStart == -1 ? 0 : bufferStart;
                        } else {
                            cursorRow = cellCount >> 1;
                            logoStep = cursorRow;
                        }
                        selectMode = cursorCol == 6 ? 5 : 0;
                    } else {
                        if (action == 1) {
                            shiftColumn(2, false);
                        } else if (action == 2) {
                            shiftColumn(3, false);
                        }
                        if (cursorCol == 6) {
                            cursorRow = cellCount >> 1;
                            logoStep = cursorRow;
                        } else {
                            loadColumnInfo(cursorCol);
                            cursorRow = bufferFull ? bottomRow : bufferStart;
                            shiftColumn(1, false);
                        }
                        if (cursorCol == 6) {
                            // Waste mode
                            selectMode = 5;
                        } else {
                            // Field mode
                            selectMode = 0;
                        }
                    }
                }
                break;
            case 1:
                // Foundation mode
                int cellAvailable = 0;
                if (action == 8) {
                    loadColumnInfo(0);
                    cursorRow = bufferStart;
                    cursorCol = 0;
                    selectMode = 0;
                } else if (action == 9) {
                    if (heldCount == 0) {
                        cursorCol = 7;
                        shiftColumn(2, false);
                    } else if (cheatEnabled == 0 || heldCount > 1) {
                        cursorCol = 6;
                        shiftColumn(2, true);
                    } else {
                        restoreSource();
                    }
                    selectMode = cursorCol == 6 ? 5 : 0;
                } else if (action == 5) {
                    if (heldCount != 0) {
                        if (heldCount > 1) {
                            signal = 2;
                            restoreSource();
                            break;
                        }
                        int aotByteCI = held[0];
                        int rank = (byte) (aotByteCI & 0x7f) >> 3;
                        aotByteCI = held[0];
                        int suit = (byte) (aotByteCI & 6) >> 1;
                        int count = countStacked(foundations[activeStack]);
                        if (count == 0) {
                            if (rank == 12 && suit == activeStack) {
                                cellAvailable = 1;
                            } else {
                                signal = 2;
                                restoreSource();
                            }
                        } else {
                            int top = (byte) (foundations[activeStack][count - 1] & 0x7f) >> 3;
                            if ((top == 12 && rank == 0) || rank - top == 1) {
                                cellAvailable = 1;
                            } else {
                                signal = 2;
                                restoreSource();
                            }
                        }
                    }
                    if (cellAvailable != 0) {
                        setMoveState(-1);
                        clearDrag(false);
                        signal = 1;
                        checkWin4();
                        if (gameWon) state = 204;
                    }
                } else if (action == 2) {
                    if (heldCount == 0 && isOddByte(tableau[6][0])) {
                        cursorCol = 6;
                        cursorRow = 0;
                        selectMode = 5;
                    } else if (cheatEnabled == 5) {
                        restoreSource();
                    }
                } else if (action == 4) {
                    setReadSource(cardFlags, 0);
                    skipBytes(2);
                    byte aL1 = readByte();
                    byte aL2 = readByte();
                    cellAvailable = 0;
                    if (aL1 != -1) {
                        cursorCol = aL1;
                        cellAvailable = 1;
                    } else if (aL2 != -1) {
                        cursorCol = aL2;
                        cellAvailable = 1;
                    }
                    if (cellAvailable != 0) {
                        loadColumnInfo(cursorCol);
                        cursorRow = bufferFull ? bottomRow : bufferStart;
                        selectMode = cursorCol == 6 ? 5 : 0;
                    }
                }
                break;
            default:
                break;
        }
        if (signal != -1) selectOption(signal);
        state = 204;
    }
}
