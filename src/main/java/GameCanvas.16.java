import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    public static boolean paused;
    public static int value;
    public static int amount;
    static boolean flag;
    public static int index;
    public static byte[] buffer;
    public static int count;
    public static int offset;
    public static int posX;
    public static int posY;
    public static int size;
    public static int limit;
    public static int step;
    public static int delay;
    public static boolean enabled;
    static final short[] shortTable;
    static final byte[][] byteTables;
    static final short[] valueTable;
    public static int level;
    public static int mode;
    public static int stage;
    public static boolean[] flags;
    public static int[] values;
    public static int[] positions;
    public static int total;
    public static short[] shortValues;
    static int timer;
    static int ticks;
    static int phase;
    public static Sprite[] sprites;
    public static byte[] deck;
    public static int deckSize2;
    public static int screenId;
    static int width;
    static int height;
    public static int selection;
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
    public static int moveCount;
    public static int actionType;
    static int gameMode2;
    public static boolean gameOver3;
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
    public static boolean confirmPending;
    public static int autoIndex;
    public static int[] actionQueue;
    public static int hintIndex;
    public static byte[][] faceDown;
    static int lastIndex;
    static int maxIndex;
    public static boolean autoMoveEnabled;
    public static byte[] freeCells;
    public static int cacheSize;
    public static boolean boardDirty;
    public static boolean repaintNeeded;
    public static byte[] optionsSettings;

    // A card byte holds its rank in (card & 127) >> 3 and its suit in (card & 6) >> 1.
    private static void updateState2() {
        if (keyHit(19)) {
            queueAction(105, false, true);
            return;
        }
        switch (state) {
            case 200:
                if (replaying) {
                    state = 214;
                    return;
                }
                if (keyHit(5)) {
                    if (checkAutoMove()) {
                        pushUndo(16, false);
                        return;
                    }
                    if ((paused || gameMode2 == 3) && heldCount == 0 && cursorCol != 7) {
                        return;
                    }
                    if (selectMode == 0) {
                        if (heldCount == 0) {
                            dragFrom = cursorCol;
                            state = 204;
                            pushUndo(16, false);
                            takeCard();
                            setActionType(3);
                        } else if (heldCount > 0 && (dragFrom == cursorCol || isMoveValid())) {
                            setActionType(4);
                            state = 206;
                        } else {
                            selectOption(2);
                            if (dragFrom <= -2) {
                                cacheSize = -dragFrom - 2;
                                selectMode = 4;
                            } else if (dragFrom >= 0) {
                                cursorCol = dragFrom;
                                selectMode = 0;
                            } else {
                                selectMode = 1;
                            }

                            state = 204;
                        }
                    } else if (selectMode == 1) {
                        if (heldCount > 0 && (foundations[activeStack][0] == 0 && (undoBuffer[0] & 127) >> 3 == 12
                                || isOddByte(foundations[activeStack][0])
                                && (foundations[activeStack][countStacked(foundations[activeStack]) - 1] & 127) >> 3 == 12
                                && (undoBuffer[0] & 127) >> 3 == 0
                                || isOddByte(foundations[activeStack][0])
                                && foundations[activeStack][countStacked(foundations[activeStack]) - 1] != 0
                                && ((undoBuffer[0] & 127) >> 3)
                                - ((foundations[activeStack][countStacked(foundations[activeStack]) - 1] & 127) >> 3) == 1)) {
                            setActionType(4);
                            state = 206;
                        } else {
                            selectOption(2);
                            if (dragFrom <= -2) {
                                cacheSize = -dragFrom - 2;
                                selectMode = 4;
                            } else if (dragFrom >= 0) {
                                cursorCol = dragFrom;
                                selectMode = 0;
                            } else {
                                selectMode = 1;
                            }

                            state = 204;
                        }
                    } else if (selectMode == 4) {
                        if (heldCount == 0) {
                            dragFrom = -2 - cacheSize;
                            state = 204;
                            pushUndo(16, false);
                            takeCard();
                            setActionType(3);
                        } else if (freeCells[cacheSize] == 0) {
                            setActionType(4);
                            state = 206;
                        } else {
                            selectOption(2);
                        }
                    }
                } else if (keyTapped(4)) {
                    if (selectMode == 0) {
                        if (heldCount == 0) {
                            shiftColumn(3, false);
                        } else {
                            shiftColumn(3, true);
                        }
                    } else if (selectMode == 1) {
                        if (heldCount == 0) {
                            int i;
                            for (i = activeStack + 1; i < foundations.length && countStacked(foundations[i]) == 0; ++i) {
                            }

                            if (i >= foundations.length) {
                                for (i = 0; i < freeCells.length; ++i) {
                                    if (isOddByte(freeCells[i])) {
                                        cacheSize = i;
                                        selectMode = 4;
                                        break;
                                    }
                                }
                            } else {
                                activeStack = i;
                            }

                            state = 204;
                        } else if (heldCount == 1) {
                            for (int i = 0; i < freeCells.length; ++i) {
                                if (!isOddByte(freeCells[i])) {
                                    selectMode = 4;
                                    cacheSize = i;
                                    state = 204;
                                    break;
                                }
                            }
                        }
                    } else if (selectMode == 4) {
                        int i;
                        if (heldCount == 0) {
                            i = 0;

                            do {
                                ++cacheSize;
                                if (cacheSize > 3) {
                                    cacheSize = 0;
                                }

                                ++i;
                                if (i >= 4) {
                                    break;
                                }
                            } while (!isOddByte(freeCells[cacheSize]));

                            state = 204;
                        } else if (heldCount == 1) {
                            for (i = cacheSize + 1; i < freeCells.length && isOddByte(freeCells[i]); ++i) {
                            }

                            if (i >= freeCells.length) {
                                activeStack = (undoBuffer[0] & 6) >> 1;
                                selectMode = 1;
                            } else {
                                cacheSize = i;
                            }

                            state = 204;
                        }
                    }
                } else if (keyTapped(3)) {
                    int i;
                    if (selectMode == 0) {
                        if (heldCount == 0) {
                            shiftColumn(2, false);
                        } else {
                            shiftColumn(2, true);
                        }
                    } else if (selectMode == 1) {
                        if (heldCount == 0) {
                            for (i = activeStack - 1; i >= 0 && countStacked(foundations[i]) == 0; --i) {
                            }

                            if (i < 0) {
                                for (i = freeCells.length - 1; i >= 0; --i) {
                                    if (isOddByte(freeCells[i])) {
                                        cacheSize = i;
                                        selectMode = 4;
                                        break;
                                    }
                                }
                            } else {
                                activeStack = i;
                            }

                            state = 204;
                        } else if (heldCount == 1) {
                            for (i = freeCells.length - 1; i >= 0; --i) {
                                if (!isOddByte(freeCells[i])) {
                                    selectMode = 4;
                                    cacheSize = i;
                                    state = 204;
                                    break;
                                }
                            }
                        }
                    } else if (selectMode == 4) {
                        if (heldCount == 0) {
                            int tries = 0;

                            do {
                                --cacheSize;
                                if (cacheSize < 0) {
                                    cacheSize = 3;
                                }

                                ++tries;
                                if (tries >= 4) {
                                    break;
                                }
                            } while (!isOddByte(freeCells[cacheSize]));

                            state = 204;
                        } else if (heldCount == 1) {
                            for (i = cacheSize - 1; i >= 0 && isOddByte(freeCells[i]); --i) {
                            }

                            if (i < 0) {
                                activeStack = (undoBuffer[0] & 6) >> 1;
                                selectMode = 1;
                            } else {
                                cacheSize = i;
                            }

                            state = 204;
                        }
                    }
                } else if (keyHit(1)) {
                    if (selectMode == 0) {
                        if (heldCount == 1) {
                            selectMode = 1;

                            for (int i = 0; i < 4; ++i) {
                                if (freeCells[i] == 0) {
                                    selectMode = 4;
                                    cacheSize = i;
                                    break;
                                }
                            }

                            state = 204;
                        } else if (heldCount == 0) {
                            for (int i = 0; i < freeCells.length; ++i) {
                                if (isOddByte(freeCells[i])) {
                                    cacheSize = i;
                                    selectMode = 4;
                                    state = 204;
                                    break;
                                }
                            }
                        } else if (dragFrom == cursorCol) {
                            putCard(false, true);
                        } else if (canStackOnTop(undoBuffer[heldCount - 1], tableau[cursorCol][cursorRow])) {
                            state = 206;
                            setActionType(4);
                        }
                    }
                } else if (!keyTapped(2) && (!keyRepeat(5) || selectMode != 0)) {
                    if (keyHit(7)) {
                        if (selectMode == 0 || selectMode == 4 || selectMode == 1) {
                            if (heldCount == 1) {
                                for (int i = 0; i < 4; ++i) {
                                    if (freeCells[i] == 0) {
                                        cacheSize = i;
                                        selectMode = 4;
                                        state = 204;
                                        break;
                                    }
                                }
                            } else if (heldCount == 0) {
                                for (int i = 0; i < 4; ++i) {
                                    if (freeCells[i] != 0) {
                                        cacheSize = i;
                                        selectMode = 4;
                                        state = 204;
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (keyHit(9)) {
                        if (selectMode == 0 || selectMode == 4 || selectMode == 1) {
                            if (heldCount == 1) {
                                selectMode = 1;
                                state = 204;
                            }
                        }
                    } else if (keyHit(13)) {
                        cursorCol = -1;
                        if (heldCount == 0) {
                            shiftColumn(3, false);
                        } else {
                            shiftColumn(3, true);
                        }

                        selectMode = 0;
                        state = 204;
                    } else if (keyHit(15)) {
                        cursorCol = 8;
                        if (heldCount == 0) {
                            shiftColumn(2, false);
                        } else {
                            shiftColumn(2, true);
                        }

                        selectMode = 0;
                        state = 204;
                    } else if (!keyHit(18)) {
                        if (keyHit(17)) {
                            undo();
                        } else {
                            if (keyHit(6) && !replaying) {
                                if (heldCount != 0) {
                                    selectOption(2);
                                    return;
                                }
                                confirmPending = true;
                                autoIndex = 0;
                                checkMoveStart();
                                return;
                            }
                            if (keyHit(16)) {
                                if (heldCount == 0 && findDeepMove()) {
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
                                } else {
                                    selectOption(2);
                                }
                            }
                        }
                    }
                } else if (selectMode == 0) {
                    if (dragFrom == cursorCol && cursorRow >= 0) {
                        int capacity = stackCapacity();
                        if (heldCount < capacity) {
                            if (heldCount > 0) {
                                byte card = tableau[cursorCol][cursorRow];
                                byte held = undoBuffer[heldCount - 1];
                                int suitSum = ((card & 6) >> 1) + ((held & 6) >> 1);
                                if (((card & 127) >> 3) - ((held & 127) >> 3) != 1) {
                                    return;
                                }

                                if ((card & 6) >> 1 == (held & 6) >> 1) {
                                    return;
                                }

                                if (((card & 127) >> 3) - ((held & 127) >> 3) == 1 && (suitSum == 1 || suitSum == 5)) {
                                    return;
                                }
                            }

                            pushUndo(16, false);
                            takeCard();
                            setActionType(3);
                            state = 204;
                        }
                    }
                } else if (selectMode == 1 || selectMode == 4) {
                    if (selectMode == 4) {
                        cursorCol = cacheSize;
                    } else {
                        cursorCol = activeStack + 4;
                    }

                    cursorCol = -1;
                    shiftColumn(3, false);
                    selectMode = 0;
                    state = 204;
                }

                if (dragging2 && (isDragBlocked() || firstPressedKey() > -1)) {
                    dragging2 = false;
                    dirty = true;
                    if (hintFromCol != 0 && hintType != 0) {
                        resetAnimation();
                    } else {
                        setHighlight(4, dragSrcCol, bottomBound, ballX, ballY);
                    }
                }
                break;
            case 204:
                switch (selectMode) {
                    case 0:
                        int colour = 7;
                        if (cursorCol >= 3 || optionsSettings[6] == 0) {
                            colour = 18;
                        }

                        if (cursorCol == 7 && optionsSettings[7] != 0) {
                            colour = 12;
                        }

                        shiftColumn(1, false);
                        drawHighlight(89, 57, 20, 9, colour);
                        break;
                    case 1:
                        cursorScreenY = 24;
                        if (heldCount > 0) {
                            activeStack = (undoBuffer[0] & 6) >> 1;
                        }

                        cursorScreenX = 169 + activeStack * 20;
                        break;
                    case 4:
                        cursorScreenY = 24;
                        cursorScreenX = 15 + cacheSize * 20;
                        break;
                    default:
                        break;
                }

                if (heldCount > 0) {
                    cursorScreenX -= 4;
                }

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
                            refreshBoard(false);
                            if (selectMode == 1) {
                                checkWin();
                            }

                            if (autoMoveEnabled) {
                                autoIndex = 1;
                                checkMoveStart();
                            }

                            if (!gameWon) {
                                checkLoseSecond();
                            }

                            setActionType(-1);
                            break;
                        case 5:
                            byte card;
                            int suit;
                            if (selectMode == 0) {
                                card = tableau[cursorCol][cursorRow];
                                suit = (card & 6) >> 1;
                                foundations[suit][countStacked(foundations[suit])] = tableau[cursorCol][cursorRow];
                                ++moveCount;
                                drawSlot(5, tableau[cursorCol][cursorRow], suit);
                                tableau[cursorCol][cursorRow] = 0;
                                shiftColumn(1, false);
                            } else if (selectMode == 4) {
                                card = freeCells[cacheSize];
                                suit = (card & 6) >> 1;
                                foundations[suit][countStacked(foundations[suit])] = freeCells[cacheSize];
                                ++moveCount;
                                drawSlot(5, freeCells[cacheSize], suit);
                                freeCells[cacheSize] = 0;
                            }

                            selectOption(1);
                            setActionType(-1);
                            updateSelection();
                            break;
                        default:
                            break;
                    }

                    state = 204;
                }
                break;
            case 214:
                if (hintIndex >= actionQueue.length) {
                    hintIndex = 0;
                    replaying = false;
                    state = 204;
                    updateSelection();
                    return;
                }

                dirty = true;
                int found = 0;
                switch (actionQueue[hintIndex]) {
                    case 0:
                        takeCard();
                        setActionType(3);
                        state = 204;
                        break;
                    case 1:
                        setActionType(4);
                        state = 206;
                        break;
                    case 2: {
                        int savedCol = cursorCol;
                        int savedRow = cursorRow;
                        int savedMode = selectMode;

                        // Look for a card that can go onto a foundation
                        for (int suit = 0; suit < 4 && found == 0; ++suit) {
                            byte foundationTop = -1;
                            int foundationRank = -1;
                            int cardSuit = -1;
                            int cardRank = -1;
                            if (isOddByte(foundations[suit][0])) {
                                foundationTop = foundations[suit][countStacked(foundations[suit]) - 1];
                                foundationRank = (foundationTop & 127) >> 3;
                            }

                            for (int cell = 0; cell < 4 && found == 0; ++cell) {
                                if (isOddByte(freeCells[cell]) && (cardSuit = (freeCells[cell] & 6) >> 1) == suit) {
                                    cardRank = (freeCells[cell] & 127) >> 3;
                                    if (foundationTop == -1 && cardRank == 12
                                            || foundationTop != -1 && cardRank - foundationRank == 1
                                            || foundationRank == 12 && cardRank == 0) {
                                        selectMode = 4;
                                        cacheSize = cell;
                                        state = 204;
                                        found = 1;
                                    }
                                }
                            }

                            for (int column = 0; column < 8 && found == 0; ++column) {
                                if (isOddByte(tableau[column][0])) {
                                    byte card = tableau[column][countStacked(tableau[column]) - 1];
                                    if ((cardSuit = (card & 6) >> 1) == suit) {
                                        cardRank = (card & 127) >> 3;
                                        if (foundationTop == -1 && cardRank == 12
                                                || foundationTop != -1 && cardRank - foundationRank == 1
                                                || foundationRank == 12 && cardRank == 0) {
                                            selectMode = 0;
                                            cursorCol = column;
                                            shiftColumn(1, false);
                                            state = 204;
                                            found = 1;
                                        }
                                    }
                                }
                            }

                            // An automatic move waits until the foundations of the other two suits are high enough
                            if (!confirmPending && found != 0 && cardRank > 0 && cardRank != 12) {
                                if (cardSuit != 0 && cardSuit != 1) {
                                    if (!isOddByte(foundations[1][0]) || !isOddByte(foundations[0][0])
                                            || (foundations[1][countStacked(foundations[1]) - 1] & 127) >> 3 == 12
                                            || (foundations[0][countStacked(foundations[0]) - 1] & 127) >> 3 == 12
                                            || (foundations[1][countStacked(foundations[1]) - 1] & 127) >> 3 < cardRank - 1
                                            || (foundations[0][countStacked(foundations[0]) - 1] & 127) >> 3 < cardRank - 1) {
                                        found = 0;
                                    }
                                } else {
                                    if (!isOddByte(foundations[2][0]) || !isOddByte(foundations[3][0])
                                            || (foundations[2][countStacked(foundations[2]) - 1] & 127) >> 3 == 12
                                            || (foundations[3][countStacked(foundations[3]) - 1] & 127) >> 3 == 12
                                            || (foundations[2][countStacked(foundations[2]) - 1] & 127) >> 3 < cardRank - 1
                                            || (foundations[3][countStacked(foundations[3]) - 1] & 127) >> 3 < cardRank - 1) {
                                        found = 0;
                                    }
                                }
                            }
                        }

                        confirmPending = false;
                        if (found == 0) {
                            cursorCol = savedCol;
                            cursorRow = savedRow;
                            selectMode = savedMode;
                            replaying = false;
                            state = 204;
                            checkWin();
                            if (!gameWon) {
                                checkLoseSecond();
                            } else {
                                boardDirty = false;
                            }

                            if (cursorCol != -1 && !gameWon && !gameOver3 && selectMode == 0 && countSelected(tableau[cursorCol]) == 0) {
                                shiftColumn(2, false);
                            }

                            if (!gameWon && !gameOver3 && selectMode == 4 && cacheSize != -1 && freeCells[cacheSize] == 0) {
                                int tries = 0;

                                do {
                                    --cacheSize;
                                    if (cacheSize < 0) {
                                        cacheSize = 3;
                                    }

                                    ++tries;
                                    if (isOddByte(freeCells[cacheSize])) {
                                        return;
                                    }
                                } while (tries < 4);

                                selectMode = 0;
                                searchCursor();
                            }

                            if (autoIndex == 0) {
                                selectOption(2);
                            }

                            return;
                        }

                        ++autoIndex;
                        break;
                    }
                    case 3:
                        activeStack = (undoBuffer[0] & 6) >> 1;
                        selectMode = 1;
                        state = 204;
                        break;
                    case 7:
                        setActionType(5);
                        state = 206;
                        break;
                    default:
                        break;
                }

                if (actionQueue[hintIndex] == 7 && actionQueue[0] == 2) {
                    centerLock = true;
                    hintIndex = 0;
                } else {
                    ++hintIndex;
                }
                break;
            default:
                break;
        }

        requestRedraw();
    }

    private static void paintGame2(Graphics graphics) {
        paintBackgroundImage(graphics);
        repaintNeeded = true;
        if (dirty) {
            paintStack(graphics, 15, 24, 20);
            paintColumns(graphics, 169, 24, 20, false);
            if (state == 221) {
                return;
            }

            int colour = optionsSettings[6] != 0 ? 7 : 18;

            for (int column = 0; column < 8; ++column) {
                int unselected = 1;
                if (column == cursorCol) {
                    unselected = 0;
                }

                if (column == 3) {
                    colour = 18;
                }

                if (column == 7 && optionsSettings[7] != 0) {
                    colour = 12;
                }

                int hintRow = -1;
                if (dragging2) {
                    if (hintFromCol == 0 && dragSrcCol == column) {
                        hintRow = bottomBound;
                    } else if (hintType == 0 && ballX == column) {
                        hintRow = ballY;
                    }

                    if (hintType == 0 && ballX == column && tableau[ballX][0] == 0) {
                        sprites[18].draw(graphics, 5 + 7 * shakeOffset, 89 + column * 20, 57, 0);
                    }
                }

                drawColumn = column;
                drawHand(graphics, tableau[column], 89 + column * 20, 57, 9, colour, unselected, hintRow);
            }

            dirty = false;
        }
    }

    private static void startNewGame2() {
        screenId = 25;
        resetScore();
        foundations = (byte[][])null;
        undoBuffer = null;
        cursorCol = 0;
        cursorRow = 0;
        tableau = new byte[4][13];
        faceDown = new byte[4][13];
        deckSize2 = 52;
        fillPixelBuffer(13, 4);
        shuffleBuffer();
        setHighBitAll(true);
        int next = 0;

        for (int column = 0; column < 4; ++column) {
            tableau[column][0] = deck[next++];
            faceDown[column][0] = 0;
        }

        wasteCount = deckSize2 - 4;
        drawHighlight(86, 62, 46, 10, 13);
        resetTimer();
        cursor.moveTo(cursorScreenX, cursorScreenY);
    }
}
