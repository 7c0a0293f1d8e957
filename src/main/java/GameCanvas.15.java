import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    public static boolean paused;

    public static int colStart;

    public static int dealIndex;

    static boolean busy;

    public static int animFrame;

    public static int frameCount2;

    public static byte[] saveData;

    static int columnLimit;

    public static int frameCount3;

    public static int alphaLevel;

    public static int elapsed;

    public static int bonus;

    public static int frameCount4;

    public static int totalMoves;

    public static int bonusTimer;

    public static boolean gameOver;

    static final short[] SCORE_TABLE;

    public static int moveCount;

    public static int stockIndex;

    public static int offsetX;

    public static int[] cardIds;

    public static int[] cardSuits;

    static int offsetY;

    static int dropStep;

    static int checkpointX;

    public static Sprite[] sprites;

    public static byte[] deck;

    public static int deckSize2;

    public static int cursorY;

    public static int chainCount;

    public static boolean ready2;

    public static int screenId;

    public static boolean dragging;

    static int animX;
    static int animY;
    static int animTargetX;
    static int animTargetY;

    public static int moveState;

    static byte[][] tableau;

    static int cursorCol;

    static int cursorRow;

    static int wasteCount;

    static int shakeOffset;

    public static Cursor cursor;

    public static boolean actionReady;

    public static boolean centerLock;

    public static int cursorScreenX;

    public static int cursorScreenY;

    public static int actionType;

    public static boolean gameWon;

    public static int hintFromCol;

    public static int hintType;

    public static int dragSrcCol;

    public static int bottomBound;

    public static int ballX;

    public static int ballY;

    public static boolean dragging2;

    public static boolean dirty;

    static int drawColumn;

    public static int state;

    public static byte[][] foundations;

    public static int activeStack;

    public static int heldCount;

    public static byte[] undoBuffer;

    public static int selectMode;

    public static int dragFrom;

    public static boolean replaying;

    public static int autoIndex;

    public static int[] actionQueue;

    public static int hintIndex;

    public static byte[][] faceDown;

    static int animCount;

    static int lastMoveType;

    public static boolean ready;

    public static byte[] freeCells;

    public static int checkpointY;

    public static boolean painted;

    public static byte[] options;

    private static void tick() {
        if (keyHit(19)) {
            changeScreen(105, false, true);
            return;
        }
        int keyDown;
        int limit;
        switch (state) {
            case 200:
                if (replaying) {
                    state = 214;
                    return;
                } else {
                    if (keyHit(5)) {
                        if (selectMode == 0) {
                            if (heldCount == 0) {
                                dragFrom = cursorCol;
                                state = 204;
                                takeCard();
                                setAction(3);
                            } else {
                                if (dragFrom != cursorCol && !canStack(undoBuffer[heldCount - 1], tableau[cursorCol][cursorRow], false)) {
                                    playCue(2);
                                    if (dragFrom >= 0) {
                                        cursorCol = dragFrom;
                                        selectMode = 0;
                                        selectSlot(1, false);
                                    }
                                    state = 204;
                                } else {
                                    if (dragFrom != cursorCol) {
                                        playCue(1);
                                        addTouchPoint(0, cursor.posX, cursor.posY);
                                    }
                                    setAction(4);
                                    state = 206;
                                }
                            }
                        } else if (selectMode == 1) {
                            playCue(1);
                            setAction(4);
                            state = 206;
                        } else if (selectMode == 2) {
                            tryDrop();
                        }
                    } else if (keyTapped(4)) {
                        if (selectMode == 0) {
                            selectSlot(3, (heldCount != 0));
                        }
                    } else if (keyTapped(3)) {
                        if (selectMode == 0) {
                            selectSlot(2, (heldCount != 0));
                        }
                    } else if (keyHit(1) || keyHit(7)) {
                        if (selectMode == 0) {
                            if (heldCount == 0) {
                                if (wasteCount > 0) {
                                    selectMode = 2;
                                    state = 204;
                                }
                            } else if (heldCount == 13) {
                                selectMode = 1;
                                state = 204;
                            } else if (keyHit(1)) {
                                if (dragFrom == cursorCol) {
                                    putCard(false, true);
                                } else if (canStack(undoBuffer[heldCount - 1], tableau[cursorCol][cursorRow], false)) {
                                    state = 206;
                                    setAction(4);
                                }
                            }
                        }
                    } else if (keyTapped(2) || (keyRepeat(5) && selectMode == 0)) {
                        animX = cursor.posX - 15;
                        animY = cursor.posY - 20;
                        animTargetX = 80;
                        animTargetY = 70;
                        moveState = 2;
                        if (selectMode == 1) {
                            selectMode = 0;
                            state = 204;
                        } else if (selectMode == 0) {
                            if (cursorRow >= 0 &&
                                    isHighBitSet(tableau[cursorCol][cursorRow])) {
                                if (dragFrom == cursorCol) {
                                    if (canStack(undoBuffer[heldCount - 1], tableau[cursorCol][cursorRow], true)) {
                                        takeCard();
                                        setAction(3);
                                        state = 204;
                                    }
                                } else if (keyTapped(2) &&
                                        tableau[cursorCol][cursorRow] != 0) {
                                    if (heldCount != 0 && canStack(undoBuffer[heldCount - 1], tableau[cursorCol][cursorRow], true)) {
                                        takeCard();
                                        dragFrom = cursorCol;
                                        setAction(3);
                                    }
                                    state = 204;
                                }
                            }
                        } else if (selectMode == 2) {
                            cursorCol = -1;
                            selectSlot(3, false);
                            selectMode = 0;
                            state = 204;
                        }
                    } else if (keyHit(13)) {
                        cursorCol = -1;
                        selectSlot(3, (heldCount != 0));
                        selectMode = 0;
                        state = 204;
                    } else if (keyHit(15)) {
                        cursorCol = 10;
                        selectSlot(2, (heldCount != 0));
                        selectMode = 0;
                        state = 204;
                    } else if (keyHit(18)) {
                        tryDrop();
                    } else if (keyHit(17)) {
                        undo();
                    } else if (keyHit(6) && !replaying) {
                        if (heldCount != 0) {
                            playCue(2);
                            return;
                        } else if (!ready) {
                            checkWinSequence();
                            if (!replaying) {
                                playCue(2);
                            }
                        }
                    } else if (keyHit(16)) {
                        if (heldCount != 0 || !findMoveAcrossColumns()) {
                            playCue(2);
                        } else {
                            dragging2 = true;
                            dirty = true;
                            if (hintFromCol != 0 && hintType != 0) {
                                resetAnimation();
                            } else {
                                setHighlight(4, dragSrcCol, bottomBound, ballX, ballY);
                            }
                            waitMillis(1000L);
                            clearKeys();
                            playTrack(24);
                        }
                    }
                }
                if (dragging2 &&
                        (isAnimating() || firstPressedKey() > -1)) {
                    dragging2 = false;
                    dirty = true;
                    moveState = 1;
                }
                break;
            case 202:
                // deal one waste card onto the next column per step
                if (isAnimating()) {
                    dirty = true;
                    moveState = 1;
                    handleAction(4, -1, -1);
                    for (keyDown = 0; tableau[checkpointY][keyDown] != 0; ) keyDown++;
                    tableau[checkpointY][keyDown] = deck[deckSize2 - wasteCount];
                    tableau[checkpointY][keyDown] = withHighBit(tableau[checkpointY][keyDown], true);
                    wasteCount--;
                    if (checkpointY < 9) {
                        checkpointY++;
                        waitMillis(100L);
                        break;
                    }
                    if (selectMode == 0) {
                        selectSlot(1, false);
                    } else if (wasteCount == 0) {
                        cursorCol = -1;
                        selectSlot(3, false);
                        selectMode = 0;
                    }
                    state = 204;
                    if (wasteCount == 0)
                        setTargetScreens(-1, -2);
                    if (ready && !replaying)
                        checkWinSequence();
                    checkStuck();
                    return;
                }
                break;
            case 204:
                switch (selectMode) {
                    case 0:
                        limit = 8;
                        if (cursorCol >= 3 || options[6] == 0)
                            limit = 10;
                        if (cursorCol >= 8 && options[7] != 0)
                            limit = 12;
                        markRegion(63, 65, 17, 9, limit);
                        break;
                    case 1:
                        cursorScreenY = 27;
                        for (activeStack = 0; foundations[activeStack][0] != 0; activeStack++) ;
                        cursorScreenX = 85 + activeStack * 17;
                        break;
                    case 2:
                        cursorScreenY = 27;
                        cursorScreenX = 10;
                        break;
                }
                if (heldCount > 0)
                    cursorScreenX -= 4;
                state = 205;
                break;
            case 205:
                animateToCenter();
                break;
            case 206:
                if (actionReady) {
                    dirty = true;
                    switch (actionType) {
                        case 4:
                            keyDown = heldCount;
                            moveStack(false);
                            for (; findMovableCard(); )
                                findMovableCard();
                            if (selectMode == 1) {
                                cursorCol = -1;
                                selectSlot(3, false);
                                selectMode = 0;
                                checkWin2();
                            }
                            if (!gameWon) {
                                if (ready)
                                    checkWinSequence();
                                checkStuck();
                            }
                            setAction(-1);
                            if (keyDown > 1)
                                setHighlight(5, cursorCol, 0, cursorCol, cursorRow + keyDown);
                            break;
                        case 5:
                            setAction(-1);
                            checkpointY = 0;
                            state = 202;
                            return;
                    }
                    state = 204;
                }
                break;
            case 214:
                if (hintIndex >= actionQueue.length) {
                    hintIndex = 0;
                    replaying = false;
                    if (!isOddByte(tableau[cursorCol][cursorRow]))
                        selectSlot(3, false);
                    state = 204;
                    findMovableCard();
                    checkWin2();
                    checkStuck();
                    return;
                } else {
                    dirty = true;
                    switch (actionQueue[hintIndex]) {
                        case 0:
                            takeCard();
                            setAction(3);
                            limit = 8;
                            if (cursorCol >= 3)
                                limit += 2;
                            markRegion(63, 65, 17, 9, limit);
                            animateToCenter();
                            if (heldCount < 13) {
                                centerLock = true;
                                requestRedraw();
                                return;
                            }
                            state = 204;
                            centerLock = false;
                            break;
                        case 1:
                            setAction(4);
                            state = 206;
                            break;
                        case 2:
                            cursorCol = actionQueue[++hintIndex];
                            selectSlot(1, false);
                            break;
                        case 3:
                            for (activeStack = 0; foundations[activeStack][0] != 0; activeStack++) ;
                            selectMode = 1;
                            state = 204;
                            break;
                    }
                    hintIndex++;
                }
                break;
        }
        requestRedraw();
    }

    private static void tryDrop() {
        for (int col = 0; col < tableau.length; col++) {
            if (tableau[col][0] == 0) {
                playCue(2);
                return;
            }
        }
        if (wasteCount > 0 && heldCount == 0) {
            dealCard(14, false);
            setAction(5);
            state = 206;
        } else {
            playCue(2);
        }
    }

    private static void drawBoard4(Graphics graphics) {
        paintBackgroundImage(graphics);
        painted = true;
        if (!dirty)
            return;
        drawColumn = -1;
        if (wasteCount > 0)
            drawSlot(graphics, 10, 27, -1);
        paintColumns(graphics, 85, 27, 17, true);
        if (state == 221)
            return;
        int limit = options[6] != 0 ? 8 : 10;
        for (int col = 0; col < 10; col++) {
            drawColumn = col;
            int inactive = 1;
            if (selectMode == 0 && col == cursorCol)
                inactive = 0;
            if (col == 3)
                limit = 10;
            if (col >= 8 && options[7] != 0)
                limit = 12;
            int markRow = -1;
            if (dragging2) {
                if (hintFromCol == 0 && dragSrcCol == col) {
                    markRow = bottomBound;
                } else if (hintType == 0 && ballX == col) {
                    markRow = ballY;
                }
                if (hintType == 0 && ballX == col && tableau[ballX][ballY] == 0) {
                    sprites[18].draw(graphics, 5 + 7 * shakeOffset, 63 + col * 17, 65, 0);
                }
            }
            drawHand(graphics, tableau[col], 63 + col * 17, 65, 9, limit, inactive, markRow);
        }
        dirty = false;
    }

    private static void initBoard2() {
        screenId = 24;
        initSession();
        shakeOffset = 1;
        foundations = new byte[4][13];
        freeCells = new byte[4];
        undoBuffer = new byte[17];
        cursorCol = 0;
        cursorRow = 6;
        cursorScreenY = 57 + cursorRow * 9;
        cursorScreenX = 89 + cursorCol * 20;
        cursor.setPosition(cursorScreenX, cursorScreenY);
        tableau = new byte[8][18];
        faceDown = new byte[8][18];
        deckSize2 = 52;
        dealDeck(13, 4);
        shuffleBuffer();
        int col = 0;
        int row = 0;
        for (int i = 0; i < deckSize2; i++) {
            if (col >= 8) {
                col = 0;
                row++;
            }
            tableau[col][row] = deck[i];
            tableau[col][row] = withHighBit(tableau[col][row], true);
            faceDown[col][row] = 0;
            col++;
        }
        markRegion(89, 57, 20, 9, 7);
        refreshView();
        cursor.setPosition(cursorScreenX, cursorScreenY);
        if (paused) {
            ready = false;
        } else {
            ready = true;
        }
        if (ready && cursorY != 8) {
            autoIndex = 1;
            checkMoveStart();
        }
    }
}
