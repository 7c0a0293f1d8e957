import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    public static boolean paused;
    public static int frameCount;
    public static int tickCount;
    static boolean running;
    public static int keyCode;
    public static int keyAction;
    public static byte[] saveData;
    public static int canvasWidth;
    public static int canvasHeight;
    public static int keyRepeatDelay;
    public static int keyRepeatTime;
    public static int keysDown;
    public static int keysPressed;
    static final short[] keyCodeTable;
    public static int currentTrack;
    public static int soundVolume;
    public static int soundState;
    public static boolean[] optionFlags;
    public static byte[] resourceData;
    public static int[] scoreTable;
    public static int[] columnHeights;
    public static int[] rowOffsets;
    public static int[] paletteColors;
    public static int languageIndex;
    public static int loadProgress;
    public static int loadStep;
    static int menuIndex;
    static int menuCount;
    static int menuScroll;
    static boolean menuOpen;
    public static Graphics graphics;
    public static int textColor;
    public static byte[] buffer;
    public static int deckSize2;
    public static int screenId;
    static int animX;
    static int animY;
    static int animTargetX;
    static int animTargetY;
    public static int repaintMode;
    static byte[][] tableau;
    static int cursorCol;
    static int cursorRow;
    static int wasteCount;
    public static Cursor cursor;
    public static boolean actionReady;
    public static int cursorScreenX;
    public static int cursorScreenY;
    public static int elapsedMs2;
    public static int moveCount;
    public static int actionType;
    public static byte cursorByte;
    static int gameMode2;
    static boolean timed;
    public static int score;
    public static boolean dragging2;
    public static boolean dirty;
    public static int state;
    public static byte[] stockPile;
    public static int wasteSize;
    public static byte[][] foundations;
    public static int activeStack;
    public static int heldCount;
    public static byte[] undoBuffer;
    public static int selectMode;
    public static int dragFrom;
    public static boolean autoPlay2;
    public static boolean replaying;
    public static int autoIndex;
    public static int[] actionQueue;
    public static int hintIndex;
    public static int dragSuit;
    public static byte[][] imageData;
    static int drawCount;
    static short[] animSrc;
    static int animIndex;
    static int animBaseX;
    static int animBaseY;
    public static boolean paused2;
    static short[] animQueue;
    static int animQueueTail;
    static int dealIndex;
    static int chainCount;
    static long lastTick;
    static int chunkSize;
    static int animDelay;
    static long lastScoreMs;
    public static boolean ready;
    public static byte[] options;
    static byte[] animBytes;
    static int animTimer;
    static int cursorX;
    static int animCount2;
    static int timeMs;

    private static void updateGame() {
        if (keyHit(19) && gameMode2 != 3 && !paused) {
            showPrompt(105, false, true);
            return;
        }
        switch (state) {
            case 200:
                if (replaying) {
                    state = 214;
                    return;
                }

                // card bytes: (card & 127) >> 3 is the rank, (card & 6) >> 1 the suit
                if (GameCanvas.keyHit(5))
                {
                    if (checkAutoMove()) {
                        return;
                    }
                    if (selectMode == 0) {

                        if (heldCount == 0 && !isHighBitSet(tableau[cursorCol][cursorRow])) {
                            state = 206;
                            cursorByte = tableau[cursorCol][cursorRow];
                            tableau[cursorCol][cursorRow] = 0;
                            setHighlight(5, cursorCol, cursorRow, cursorCol, cursorRow);
                            pushAction(2);
                            selectOption(1);
                        } else if (heldCount == 0) {
                            dragFrom = cursorCol;
                            state = 204;
                            takeCard();
                            pushAction(3);
                        } else if (dragFrom != cursorCol && !canStackOnTop(undoBuffer[heldCount - 1], tableau[cursorCol][cursorRow])) {
                            selectOption(2);
                            if (dragFrom == -3) {
                                selectMode = 1;
                            } else if (dragFrom == -2) {
                                selectMode = 3;
                            } else if (dragFrom >= 0) {
                                cursorCol = dragFrom;
                                selectMode = 0;
                                shiftColumn(1, false);
                            }
                            state = 204;
                        } else {
                            pushAction(4);
                            state = 206;
                        }
                    } else if (selectMode == 1) {
                        if (heldCount == 1 && (foundations[activeStack][0] == 0 && (undoBuffer[0] & 127) >> 3 == 12
                                || isOddByte(foundations[activeStack][0])
                                && (foundations[activeStack][countStacked(foundations[activeStack]) - 1] & 127) >> 3 == 12
                                && (undoBuffer[0] & 127) >> 3 == 0
                                || isOddByte(foundations[activeStack][0])
                                && foundations[activeStack][countStacked(foundations[activeStack]) - 1] != 0
                                && ((undoBuffer[0] & 127) >> 3) - ((foundations[activeStack][countStacked(foundations[activeStack]) - 1] & 127) >> 3) == 1)) {
                            pushAction(4);
                            state = 206;
                        } else if (heldCount == 0 && isOddByte(foundations[activeStack][0])) {
                            dragFrom = -3;
                            state = 204;
                            takeCard();
                            pushAction(3);
                        } else {
                            selectOption(2);
                            if (dragFrom == -2) {
                                selectMode = 3;
                            } else if (dragFrom >= 0) {
                                cursorCol = dragFrom;
                                selectMode = 0;
                                shiftColumn(1, false);
                            }
                            state = 204;
                        }
                    } else if (selectMode == 2) {

                        if (wasteCount > 0) {
                            cursorByte = buffer[deckSize2 - wasteCount];
                            pushAction(1);
                            state = 206;
                            wasteCount--;
                            if (wasteCount == 0) {
                                dirty = true;
                            }
                        } else {
                            pushAction(7);
                            state = 206;
                            dirty = true;
                        }
                    } else if (selectMode == 3) {

                        if (wasteSize > 0 && heldCount == 0) {
                            dragFrom = -2;
                            takeCard();
                            pushAction(3);
                            state = 204;
                        } else if (heldCount > 0 && dragFrom == -2) {
                            pushAction(4);
                            state = 206;
                        }
                   }
                } else if (GameCanvas.keyTapped(4)) {

                    if (selectMode == 0) {
                        boolean bl2 = true;
                        if (heldCount == 0) {
                            bl2 = false;
                        }
                        shiftColumn(3, bl2);

                    } else if (selectMode == 2) {

                        if (wasteSize <= 0 && (heldCount <= 0 || dragFrom != -1)) {
                            for (int i = 0; i < 4; ++i) {
                                if (countStacked(foundations[i]) <= 0) {
                                    continue;
                                }
                                activeStack = i;
                                selectMode = 1;
                                state = 204;
                                break;
                            }

                        } else {
                            selectMode = 3;
                            state = 204;
                        }

                   } else if (selectMode == 3) {

                        if (heldCount <= 0) {
                            for (int i = 0; i < 4; ++i) {
                                if (countStacked(foundations[i]) <= 0) {
                                    continue;
                                }
                                activeStack = i;
                                selectMode = 1;
                                state = 204;
                                break;
                            }

                        } else {
                            activeStack = (undoBuffer[0] & 6) >> 1;
                            selectMode = 1;
                            state = 204;
                        }

                    } else if (selectMode == 1) {

                        if (heldCount == 0) {
                            ++activeStack;
                            while (activeStack < 4 && countStacked(foundations[activeStack]) == 0) {
                                ++activeStack;
                            }

                            if (activeStack > 3) {
                                activeStack = 0;
                                if (wasteCount > 0) {
                                    selectMode = 2;
                                } else if (isOddByte(stockPile[0])) {
                                    selectMode = 3;
                                }

                            }
                        }
                        state = 204;
                    }

                } else if (GameCanvas.keyTapped(3)) {

                    if (selectMode == 0) {
                        boolean bl3 = true;
                        if (heldCount == 0) {
                            bl3 = false;
                        }

                        shiftColumn(2, bl3);

                    } else if (selectMode == 3 && heldCount == 0) {
                        selectMode = 2;
                        state = 204;
                    } else if (selectMode == 1) {
                        if (heldCount == 0) {
                            --activeStack;
                            while (activeStack >= 0 && countStacked(foundations[activeStack]) == 0) {
                                --activeStack;
                            }

                            if (activeStack < 0) {
                                activeStack = 0;
                                if (wasteSize > 0) {
                                    selectMode = 3;
                                } else if (wasteCount > 0) {
                                    selectMode = 2;
                                }
                            }
                        } else if (dragFrom == -2) {
                            selectMode = 3;
                        }
                        state = 204;
                    }

                } else if (GameCanvas.keyHit(1)) {

                    if (selectMode == 0) {

                        if (heldCount == 1) {
                            activeStack = (undoBuffer[0] & 6) >> 1;
                            selectMode = 1;
                            state = 204;

                        } else if (heldCount > 1) {
                            if (dragFrom == cursorCol) {
                                putCard(false, true);

                            } else if (canStackOnTop(undoBuffer[heldCount - 1], tableau[cursorCol][cursorRow])) {
                                state = 206;
                                pushAction(4);
                            }

                        } else if (wasteCount > 0) {
                            selectMode = 2;
                            state = 204;

                        } else if (countStacked(stockPile) > 0) {
                            selectMode = 3;
                            state = 204;

                        } else if (heldCount == 0) {
                            selectMode = 1;
                            state = 204;
                        }

                    } else if (selectMode == 1 && heldCount == 0) {

                        if (wasteCount > 0) {
                            selectMode = 2;
                            state = 204;
                        } else if (countStacked(stockPile) > 0) {
                            selectMode = 3;
                            state = 204;
                        }
                   }

                } else if (GameCanvas.keyTapped(2) || GameCanvas.keyRepeat(5) && selectMode == 0) {
                    animX = cursor.posX - 15;
                    animY = cursor.posY - 20;
                    animTargetX = 80;
                    animTargetY = 70;
                    repaintMode = 2;

                    if (selectMode == 1) {
                        cursorCol = activeStack + 3;
                        selectMode = 0;
                        state = 204;
                        shiftColumn(1, true);
                        if (heldCount == 0 && !isOddByte(tableau[cursorCol][0])) {
                            if (cursorCol < tableau.length / 2) {
                                shiftColumn(3, false);
                            } else {
                                shiftColumn(2, false);
                            }
                        }
                    } else if (selectMode == 0) {

                        if (dragFrom == cursorCol && cursorRow >= 0 && isHighBitSet(tableau[cursorCol][cursorRow])) {
                            takeCard();
                            pushAction(3);
                            state = 204;
                        }

                    } else if (selectMode == 2) {
                        cursorCol = -1;
                        shiftColumn(3, false);
                        selectMode = 0;
                        state = 204;

                    } else if (selectMode == 3) {
                        cursorCol = 0;
                        if (heldCount == 0) {
                            shiftColumn(3, false);
                        } else {
                            shiftColumn(3, true);
                        }
                        selectMode = 0;
                        state = 204;
                    }

                } else if (GameCanvas.keyHit(7)) {

                    if (selectMode == 0) {

                        if (heldCount == 0) {
                            if (wasteCount > 0) {
                                selectMode = 2;
                                state = 204;

                            } else if (countStacked(stockPile) > 0) {
                                selectMode = 3;
                                state = 204;

                            } else {
                                selectMode = 1;
                                state = 204;
                            }

                        } else if (dragFrom == -2) {
                            selectMode = 3;

                        } else {
                            activeStack = (undoBuffer[0] & 6) >> 1;
                            selectMode = 1;
                        }
                        state = 204;

                    } else if (selectMode == 3 && wasteCount > 0) {
                        selectMode = 2;
                        state = 204;

                    } else if (selectMode == 1 && heldCount == 0 && wasteCount > 0) {
                        selectMode = 2;
                        state = 204;
                     }

                } else if (GameCanvas.keyHit(9)) {

                    if (selectMode == 0) {

                        if (heldCount == 1) {
                            selectMode = 1;
                            state = 204;

                        } else if (heldCount == 0) {
                            for (int i = 3; i >= 0; --i) {
                                if (countStacked(foundations[i]) <= 0) {
                                    continue;
                                }
                                activeStack = i;
                                selectMode = 1;
                                state = 204;
                                break;
                            }

                        }
                    } else if (selectMode == 2 || selectMode == 3) {

                        for (int i = 3; i >= 0; --i) {
                            if (countStacked(foundations[i]) <= 0) {
                                continue;
                            }
                            activeStack = i;
                            selectMode = 1;
                            state = 204;
                            break;
                        }

                   } else if (selectMode == 1 && heldCount == 0) {

                        activeStack = 3;
                        while (countStacked(foundations[activeStack]) == 0 && activeStack > 0) {
                            --activeStack;
                        }
                        state = 204;
                    }

                } else if (GameCanvas.keyHit(13)) {

                    cursorCol = -1;
                    if (heldCount == 0) shiftColumn(3, false);
                    else shiftColumn(3, true);
                    selectMode = 0;
                    state = 204;

               } else if (GameCanvas.keyHit(15)) {

                    cursorCol = 7;
                    if (heldCount == 0) shiftColumn(2, false);
                    else shiftColumn(2, true);
                    selectMode = 0;
                    state = 204;

               } else if (GameCanvas.keyHit(18)) {
                    // key 18 is ignored while playing
                } else {
                    if (GameCanvas.keyHit(17)) {
                        undo();
                    } else if (GameCanvas.keyHit(6) && !replaying) {
                        if (heldCount != 0) {
                            selectOption(2);
                            return;
                        }
                        if (!ready) {
                            autoIndex = 0;
                            autoPlay2 = false;
                            startAutoPlay();
                        }
                        return;

                    } else if (GameCanvas.keyHit(16)) {
                        if (heldCount == 0 && findFirstMove()) {
                            dragging2 = true;
                            dirty = true;
                            repaintMode = 1;
                            GameCanvas.setDelay(1000L);
                            GameCanvas.clearKeys();
                            GameCanvas.playTrack(24);
                        } else {
                            selectOption(2);
                        }
                    }
                }

                if (dragging2 && (isAnimating() || firstPressedKey() > -1)) {
                    dragging2 = false;
                    dirty = true;
                    repaintMode = 1;
                }
                break;
            case 204:
                switch (selectMode) {
                    case 0:
                        int hintWidth = 7;
                        if (cursorCol >= 2 || options[6] == 0) {
                            hintWidth = 18;
                        }
                        if (cursorCol == 6 && options[7] != 0) {
                            hintWidth = 10;
                        }
                        drawHintBox(21, 72, 40, 10, hintWidth);
                        break;
                    case 1:
                        cursorScreenY = 27;
                        if (heldCount > 0) {
                            activeStack = (undoBuffer[0] & 6) >> 1;
                        }
                        cursorScreenX = 134 + activeStack * 40;
                        break;
                    case 2:
                        cursorScreenY = 27;
                        cursorScreenX = 26;
                        break;
                    case 3:
                        cursorScreenY = 27;
                        cursorScreenX = 66;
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
                        case 1:
                            stockPile[wasteSize] = cursorByte;
                            stockPile[wasteSize] = withHighBit(stockPile[wasteSize], true);
                            ++wasteSize;
                            pushAction(-1);
                            break;
                        case 2:
                            tableau[cursorCol][cursorRow] = cursorByte;
                            tableau[cursorCol][cursorRow] = withHighBit(tableau[cursorCol][cursorRow], true);
                            setHighlight(5, cursorCol, cursorRow, cursorCol, cursorRow);
                            pushAction(-1);
                            addTouchPoint(0, cursor.posX, cursor.posY);
                            break;
                        case 4:
                            int heldBefore = heldCount;
                            clearDrag(false);
                            pushAction(-1);
                            if (heldBefore > 1) {
                                setHighlight(5, cursorCol, 0, cursorCol, cursorRow + heldBefore);
                            }
                            if (selectMode == 1) {
                                checkWin();
                            }
                            if (selectMode == 1) {
                                addTouchPoint(0, cursor.posX, cursor.posY);
                            }
                            findMovableCard();
                            break;
                        case 7:
                            dealHand();
                            pushAction(-1);
                            selectMode = 2;
                            break;

                        case 5:
                            selectOption(1);
                            if (selectMode == 0) {
                                dragSuit = (tableau[cursorCol][cursorRow] & 6) >> 1;
                            } else {
                                dragSuit = (stockPile[wasteSize - 1] & 6) >> 1;
                            }
                            pushUndo(5, false);
                            int suit;
                            if (selectMode == 0) {
                                suit = (tableau[cursorCol][cursorRow] & 6) >> 1;
                                foundations[suit][countStacked(foundations[suit])] = tableau[cursorCol][cursorRow];
                                handleAction(5, tableau[cursorCol][cursorRow], -1);
                                tableau[cursorCol][cursorRow] = 0;
                                while (findMovableCard()) {
                                    findMovableCard();
                                }
                                shiftColumn(1, false);
                            } else {
                                suit = (stockPile[wasteSize - 1] & 6) >> 1;
                                foundations[suit][countStacked(foundations[suit])] = stockPile[wasteSize - 1];
                                handleAction(1, stockPile[wasteSize - 1], -1);
                                stockPile[wasteSize - 1] = 0;
                                --wasteSize;
                            }
                            ++moveCount;
                            activeStack = suit;
                            checkWin();
                            if (!autoPlay2) {
                                addTouchPoint(0, 134 + suit * 40 + 10, 44);
                            }
                            updateSelection();
                            pushAction(-1);
                    }
                    state = 204;
                }
                break;

            case 214:
                if (hintIndex >= actionQueue.length) {
                    hintIndex = 0;
                    replaying = false;
                    autoPlay2 = false;
                    state = 204;
                    findMovableCard();
                    updateSelection();
                    return;
                }
                int _draw = 0;
                dirty = true;
                switch (actionQueue[hintIndex]) {
                    case 0:
                        takeCard();
                        pushAction(3);
                        state = 204;
                        break;
                     case 1:
                        pushAction(4);
                        state = 206;
                        break;
                    case 2:
                        int iSaveCursorCol = cursorCol;
                        int iSaveCursorRow = cursorRow;
                        int iSaveSelectMode = selectMode;
                        for (int _foundation_ = 0; _foundation_ < 4 && _draw == 0; ++_foundation_) {
                            byte _rank_ = -1;
                            int _suit_ = -1;
                            if (isOddByte(foundations[_foundation_][0])) {
                                _rank_ = foundations[_foundation_][countStacked(foundations[_foundation_]) - 1];
                                _suit_ = (_rank_ & 127) >> 3;
                            }
                            if (wasteSize > 0) {
                                int stockSuit = (stockPile[wasteSize - 1] & 6) >> 1;
                                int stockRank = (stockPile[wasteSize - 1] & 127) >> 3;
                                if (stockSuit == _foundation_ && (_rank_ == -1 && stockRank == 12 || _rank_ != -1 && stockRank - _suit_ == 1 || _suit_ == 12 && stockRank == 0)) {
                                    selectMode = 3;
                                    state = 204;
                                    _draw = 1;
                                }
                            }
                            for (int _pile_ = 0; _pile_ < 7 && _draw == 0; ++_pile_) {
                                if (isOddByte(tableau[_pile_][0])) {
                                    int topRow = countStacked(tableau[_pile_]) - 1;
                                    byte _curRank_ = tableau[_pile_][topRow];
                                    int cardSuit = (_curRank_ & 6) >> 1;
                                    if (cardSuit == _foundation_) {
                                        int cardRank = (_curRank_ & 127) >> 3;
                                        if (_rank_ == -1 && cardRank == 12 || _suit_ != -1 && cardRank - _suit_ == 1 || _suit_ == 12 && cardRank == 0) {
                                            selectMode = 0;
                                            cursorCol = _pile_;
                                            cursorRow = topRow;
                                            state = 204;
                                            _draw = 1;
                                        }
                                    }
                                }
                            }
                        }
                        if (_draw == 0) {
                            if (wasteCount > 0) {
                                selectMode = 2;
                                _draw = 1;
                                actionQueue[hintIndex + 1] = 10;
                                state = 204;
                            } else if (wasteSize > 0) {
                                selectMode = 2;
                                _draw = 1;
                                actionQueue[hintIndex + 1] = 11;
                                state = 204;
                            }
                        }
                        if (_draw == 0) {
                            cursorCol = iSaveCursorCol;
                            cursorRow = iSaveCursorRow;
                            selectMode = iSaveSelectMode;
                            replaying = false;
                            state = 200;
                            if (autoIndex == 0) {
                                selectOption(2);
                            }
                            return;
                        }
                        dragging2 = false;
                        ++autoIndex;
                        break;
                   case 3:
                        activeStack = (undoBuffer[0] & 6) >> 1;
                        selectMode = 1;
                        state = 204;
                        break;
                    case 6:
                        selectMode = actionQueue[++hintIndex];
                        cursorCol = actionQueue[++hintIndex];
                        cursorRow = actionQueue[++hintIndex];
                        state = 204;
                        pushAction(-1);
                        break;
                    case 7:
                        pushAction(5);
                        state = 206;
                        break;
                    case 9:
                        cursorByte = tableau[cursorCol][cursorRow];
                        tableau[cursorCol][cursorRow] = 0;
                        pushAction(2);
                        selectOption(1);
                        state = 206;
                        break;
                    case 10:
                        cursorByte = buffer[deckSize2 - wasteCount];
                        pushAction(1);
                        state = 206;
                        --wasteCount;
                        break;
                    case 11:
                        pushAction(7);
                        state = 206;
                }

                if (!(actionQueue[hintIndex] == 7 && allTopRowsDone())) {
                    ++hintIndex;
                } else {
                    autoPlay2 = true;
                    hintIndex = 0;
                }
                break;
            default:
                break;
        }
        repaintMode = 1;
        requestRedraw();
    }

    private static void loadLevel() {
        if (animSrc == null) {
            animSrc = new short[200];
        }
        for (int i = 0; i < animSrc.length; ++i) {
            animSrc[i] = -1;
        }
        openPack("/2");
        byte[] rawData = readEntryBytes(85 + (screenId - 20));
        animBytes = rawData;
        closeStream();
        int dataLen = animBytes.length;
        animTimer = 0;
        readOp(0);
        readShort2();
        animDelay = readShort2();
        chainCount = readShort2();
        chunkSize = readShort2();
        skipBytes2(2);
        readOp(0);
        int velX = cursorX;
        animBaseX = velX;
        animBaseY = animCount2;
        skipBytes2(2);
        animIndex = 0;
        // each entry: start time, x, y, signed offsets relative to the base point
        while (animTimer < dataLen) {
            readOp(0);
            animSrc[animIndex + 1] = (short) cursorX;
            animSrc[animIndex + 2] = (short) animCount2;
            readShort2();
            animSrc[animIndex + 0] = (short) readShort2();
            int offsetX = readShort2();
            int offsetY = readShort2();
            animSrc[animIndex + 3] = cursorX < animBaseX ? (short) -offsetX : (short) offsetX;
            animSrc[animIndex + 4] = animCount2 < animBaseY ? (short) -offsetY : (short) offsetY;
            animIndex += 5;
            skipBytes2(2);
        }
    }

    private static void animate() {
        long timestamp = timeMs;
        switch (drawCount) {
            case 0:
                paused2 = false;
                animQueue = new short[50];
                for (int i = 0; i < animQueue.length; ++i) {
                    animQueue[i] = -1;
                }
                dealIndex = -1;
                animQueueTail = 0;
                loadLevel();
                animIndex = 0;
                lastScoreMs = timestamp;
                drawCount = 1;
                break;
            case 1:
                if (dealIndex < chainCount) {
                    if (timestamp - lastScoreMs > (long) animDelay) {
                        paused2 = true;
                    }
                    if (paused2 && timestamp - lastTick > (long) chunkSize) {
                        lastTick = timestamp;
                        ++dealIndex;
                    }
                    for (int i = 0; i < animSrc.length; i += 5) {
                        short s2;
                        if ((s2 = animSrc[i + 0]) == -1 || timestamp - lastScoreMs < (long) s2) continue;
                        queueSprite();
                    }
                } else {
                    drawCount = 2;
                }
                break;
            case 2:
                state = 200;
                setupLevel(screenId);
                if (timed && gameMode2 == 0 || screenId == 32) {
                    int n = elapsedMs2 / 1000;
                    int n2 = 0;
                    if (n >= 60) {
                        n2 = n / 60;
                        n %= 60;
                    }
                    String string = "" + n;
                    if (n < 10) {
                        string = "0" + string;
                    }
                    string = string + " " + getString2(755);
                    if (n2 > 0) {
                        string = n2 + " " + getString2(754) + " " + string;
                    }
                    string = getString2(753) + " " + string;
                    showMessage(string, -1, false, false);
                }
        }
    }

    private static void queueSprite() {
        animSrc[animIndex + 0] = -1;
        animQueue[animQueueTail + 2] = (short) animBaseX;
        animQueue[animQueueTail + 3] = (short) animBaseY;
        animQueue[animQueueTail + 0] = animSrc[animIndex + 1];
        animQueue[animQueueTail + 1] = animSrc[animIndex + 2];
        short s3 = animSrc[animIndex + 3];
        short s4 = animSrc[animIndex + 4];
        animQueue[animQueueTail + 4] = (short) ((s3 & 255) << 8 | s4 & 255);
        animQueueTail += 5;
        animIndex += 5;
        if (animQueueTail >= animQueue.length) {
            animQueueTail = 0;
        }
    }
}
