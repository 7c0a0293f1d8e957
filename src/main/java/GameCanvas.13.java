import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    public static final int MENU = 105;
    public static final int MAIN_MENU = 200;
    public static final int MOVECARD = 206;
    static final int ACTION_REPLAY = 214;
    static final int NOMOVES = 221;

    public static int frameCount;
    public static int screenState;
    static boolean paused;
    public static int frameCount2;
    public static byte[] stockPile;
    public static short[] frameSteps;
    public static int frameCount3;
    public static int alphaLevel;
    public static int frameCount4;
    public static int offsetX;
    public static int animFrame;
    public static int bonus;
    public static int animX;
    public static int animY;
    public static boolean simulated;
    static final short[] table;
    public static int animTargetX;
    public static int animTargetY;
    public static int elapsedMs;
    public static boolean[] flags;
    public static int[] columnEnd;
    public static int[] columnStep;
    public static short[] animSteps;
    static int animCount;
    static int chainCount;
    public static long frameTimeMs;
    public static long startTimeMs;
    public static Sprite[] sprites;
    static int tickCount;
    public static byte[] deck;
    public static int deckSize2;
    public static int screenId;
    static int cursorX2;
    static int cursorY2;
    static int offsetX2;
    static int offsetY2;
    public static int moveState;
    static byte[][] tableau;
    static int cellX;
    static int cursorCol;
    static int cursorRow;
    static int cacheSize;
    static int shakeOffset;
    public static Cursor cursor;
    public static boolean actionReady;
    public static int cursorScreenX;
    public static int cursorScreenY;
    public static int moveCount;
    public static int actionType;
    public static byte cursorByte;
    public static boolean gameWon;
    public static int hintFromCol;
    public static int hintType;
    public static int hintSrcCol;
    public static int hintIndex;
    public static int ballX;
    public static int ballY;
    public static boolean dragging2;
    public static boolean dirty;
    static int drawColumn;
    public static int state;
    public static byte[] saveData2;
    public static int wasteSize;
    public static byte[][] foundations;
    public static int activeStack;
    public static int heldCount;
    public static byte[] undoBuffer;
    public static int selectMode;
    public static int dragFrom;
    public static boolean replaying;
    public static int[] actionQueue;
    public static int replayIndex;
    static int hintStep;
    public static boolean extraDeal;
    public static byte[][] faceDown;
    static int inputCode;
    static int inputDelay;
    public static boolean deckReset;
    public static boolean ready;
    public static byte[] freeCells;
    public static int freeCellTop;
    public static boolean painted;
    public static byte[] options;

    private static void handleInput() {
        if (keyHit(19)) {
            openScreen(MENU, false, true);
            return;
        }
        switch (state) {
            case MAIN_MENU:
                if (replaying) {
                    state = 214;
                    return;
                }
                if (keyHit(5)) {
                    deckReset = false;
                    if (checkAutoMove()) {
                        deckReset = true;
                        return;
                    }
                    if (selectMode == 0) {
                        if (heldCount == 1 && dragFrom == -3 && tableau[cursorCol][0] == 0) {
                            setAction(4);
                            state = 206;
                        } else
                        if (heldCount == 0) {
                            dragFrom = cursorCol;
                            state = 204;
                            takeCard();
                            setAction(3);
                        } else
                        if (dragFrom == cursorCol || isAdjacentSuit(undoBuffer[0])) {
                            setAction(4);
                            state = 206;
                        } else {
                            selectOption(2);
                            if (dragFrom == -2) {
                                selectMode = 3;
                            } else
                            if (dragFrom == -3) {
                                selectMode = 4;
                            } else
                            if (dragFrom >= 0) {
                                cursorCol = dragFrom;
                                selectMode = 0;
                            }
                            state = 204;
                        }
                    } else
                    if (selectMode == 1) {
                        if (heldCount == 1 && (foundations[activeStack][0] == 0 && ((undoBuffer[0] & 0x7f) >> 3) == cellX || isOddByte(foundations[activeStack][0]) && ((foundations[activeStack][countStacked(foundations[activeStack]) - 1] & 0x7f) >> 3) == 12 && ((undoBuffer[0] & 0x7f) >> 3) == 0 || isOddByte(foundations[activeStack][0]) && foundations[activeStack][countStacked(foundations[activeStack]) - 1] != 0 && ((undoBuffer[0] & 0x7f) >> 3) - ((foundations[activeStack][countStacked(foundations[activeStack]) - 1] & 0x7f) >> 3) == 1)) {
                            setAction(4);
                            state = 206;
                        } else {
                            selectOption(2);
                            if (dragFrom == -2) {
                                selectMode = 3;
                            } else
                            if (dragFrom == -3) {
                                selectMode = 4;
                            } else
                            if (dragFrom >= 0) {
                                cursorCol = dragFrom;
                                selectMode = 0;
                            }
                            state = 204;
                        }
                    } else
                    if (selectMode == 4) {
                        if (heldCount == 0) {
                            dragFrom = -3;
                            state = 204;
                            takeCard();
                            setAction(3);
                        } else
                        if (heldCount == 1 && dragFrom == -3) {
                            freeCellTop++;
                            state = 206;
                            setAction(4);
                        }
                    } else
                    if (selectMode == 2) {
                        if (cacheSize > 0) {
                            cursorByte = deck[deckSize2 - cacheSize];
                            setAction(1);
                            state = 206;
                            cacheSize--;
                        }
                    } else
                    if (selectMode == 3) {
                        if (wasteSize > 0 && heldCount == 0) {
                            dragFrom = -2;
                            takeCard();
                            setAction(3);
                            state = 204;
                        } else
                        if (heldCount > 0 && dragFrom == -2) {
                            setAction(4);
                            state = 206;
                        }
                    }
                } else
                if (keyTapped(4)) {
                    if (selectMode == 0) {
                        boolean flag = true;
                        if (heldCount == 0) {
                            flag = false;
                        }
                        cursorCol++;
                        if (cursorCol > tableau.length - 1) {
                            if (freeCells[0] != 0) {
                                selectMode = 4;
                                state = 204;
                                dirty = true;
                                return;
                            }
                            cursorCol = 0;
                        }
                        if (!flag) {
                            int l = 0;
                            while (!isOddByte(tableau[cursorCol][0]) && l < tableau.length) {
                                l++;
                                cursorCol++;
                                if (cursorCol == tableau.length) {
                                    if (freeCells[0] != 0) {
                                        selectMode = 4;
                                        state = 204;
                                        dirty = true;
                                        return;
                                    }
                                    cursorCol = 0;
                                }
                            }
                        }
                        shiftColumn(1, flag);
                    } else
                    if (selectMode == 1) {
                        if (heldCount == 0) {
                            if (cacheSize > 0) {
                                selectMode = 2;
                                state = 204;
                            } else
                            if (wasteSize > 0) {
                                selectMode = 3;
                                state = 204;
                            }
                        }
                    } else
                    if (selectMode == 4) {
                        cursorCol = 0;
                        if (heldCount == 0) {
                            for (int i = 0; i < tableau.length;) {
                                if (tableau[cursorCol][0] != 0) {
                                    break;
                                }
                                i++;
                                cursorCol++;
                            }

                        }
                        selectMode = 0;
                        state = 204;
                        dirty = true;
                    } else
                    if (selectMode == 2) {
                        if (wasteSize > 0) {
                            selectMode = 3;
                            state = 204;
                        }
                    } else
                    if (selectMode == 3 && heldCount == 1) {
                        selectMode = 1;
                        state = 204;
                    }
                } else
                if (keyTapped(3)) {
                    if (selectMode == 0) {
                        boolean flag1 = true;
                        if (heldCount == 0) {
                            flag1 = false;
                        }
                        cursorCol--;
                        if (cursorCol < 0) {
                            if (freeCells[0] != 0) {
                                selectMode = 4;
                                state = 204;
                                dirty = true;
                                return;
                            }
                            cursorCol = tableau.length - 1;
                        }
                        if (!flag1) {
                            int i1 = 0;
                            while (!isOddByte(tableau[cursorCol][0]) && i1 >= 0) {
                                i1++;
                                cursorCol--;
                                if (cursorCol < 0) {
                                    if (freeCells[0] != 0) {
                                        selectMode = 4;
                                        state = 204;
                                        dirty = true;
                                        return;
                                    }
                                    cursorCol = tableau.length - 1;
                                }
                            }
                        }
                        shiftColumn(1, flag1);
                    } else
                    if (selectMode == 1) {
                        if (heldCount == 0) {
                            if (wasteSize > 0) {
                                selectMode = 3;
                                state = 204;
                            } else
                            if (cacheSize > 0) {
                                selectMode = 2;
                                state = 204;
                            }
                        } else
                        if (dragFrom == -2) {
                            selectMode = 3;
                            state = 204;
                        }
                    } else
                    if (selectMode == 3) {
                        if (heldCount == 0 && cacheSize > 0) {
                            selectMode = 2;
                            state = 204;
                        }
                    } else
                    if (selectMode == 4) {
                        cursorCol = tableau.length - 1;
                        if (heldCount == 0) {
                            for (int j = cursorCol; j > 0;) {
                                if (tableau[cursorCol][0] != 0) {
                                    break;
                                }
                                cursorCol--;
                                j--;
                            }

                        }
                        selectMode = 0;
                        state = 204;
                        dirty = true;
                    }
                } else
                if (keyHit(1)) {
                    if (selectMode == 0 || selectMode == 4) {
                        if (heldCount == 1) {
                            selectMode = 1;
                            state = 204;
                        } else
                        if (heldCount == 0) {
                            if (cacheSize > 0) {
                                selectMode = 2;
                                state = 204;
                            } else
                            if (wasteSize > 0) {
                                selectMode = 3;
                                state = 204;
                            }
                        } else
                        if (dragFrom == cursorCol) {
                            putCard(false, true);
                        }
                    }
                } else
                if (keyTapped(2) || keyRepeat(5) && selectMode == 0) {
                    cursorX2 = cursor.x - 15;
                    cursorY2 = cursor.y - 20;
                    offsetX2 = 80;
                    offsetY2 = 70;
                    moveState = 2;
                    if (selectMode == 0) {
                        if (dragFrom == cursorCol && isOddByte(tableau[cursorCol][cursorRow])) {
                            takeCard();
                            setAction(3);
                            state = 204;
                        }
                    } else
                    if (selectMode == 1) {
                        cursorCol = activeStack + 0;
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
                    } else
                    if (selectMode == 2) {
                        if (countStacked(freeCells) <= 0) {
                            for (int k1 = 0; k1 < tableau.length; k1++) {
                                if (tableau[k1][0] == 0) {
                                    continue;
                                }
                                cursorCol = k1;
                                selectMode = 0;
                                shiftColumn(1, false);
                                break;
                            }

                        } else {
                            selectMode = 4;
                            state = 204;
                        }
                    } else
                    if (selectMode == 3) {
                        for (int l1 = 0; l1 < tableau.length; l1++) {
                            if (tableau[l1][0] == 0) {
                                continue;
                            }
                            cursorCol = l1;
                            selectMode = 0;
                            shiftColumn(1, false);
                            break;
                        }

                    }
                } else
                if (keyHit(7)) {
                    if (selectMode == 0 || selectMode == 1) {
                        if (heldCount == 0) {
                            if (cacheSize > 0) {
                                selectMode = 2;
                                state = 204;
                            } else
                            if (wasteSize > 0) {
                                selectMode = 3;
                                state = 204;
                            }
                        } else
                        if (dragFrom == -2) {
                            selectMode = 3;
                            state = 204;
                        }
                    }
                } else
                if (keyHit(9)) {
                    if (selectMode == 0 || selectMode == 4 || selectMode == 3) {
                        if (heldCount == 1) {
                            selectMode = 1;
                            state = 204;
                        } else
                        if (wasteSize > 0) {
                            selectMode = 3;
                            state = 204;
                        } else
                        if (cacheSize > 0) {
                            selectMode = 2;
                            state = 204;
                        }
                    }
                } else
                if (keyHit(13)) {
                    if (freeCells[0] != 0) {
                        selectMode = 4;
                        state = 204;
                    }
                } else
                if (keyHit(15)) {
                    cursorCol = 4;
                    if (heldCount == 0) {
                        shiftColumn(2, false);
                    } else {
                        shiftColumn(2, true);
                    }
                    selectMode = 0;
                    state = 204;
                } else
                if (!keyHit(18)) {
                    if (keyHit(17)) {
                        undo();
                    } else
                    if (keyHit(6) && !replaying) {
                        if (heldCount == 0 && findMoveOnWaste(true)) {
                            deckReset = true;
                            saveMove();
                        } else {
                            selectOption(2);
                        }
                    }
                }
                if (keyHit(16)) {
                    if (heldCount == 0 && findMoveOnWaste(false)) {
                        dragging2 = true;
                        dirty = true;
                        moveState = 1;
                        waitMillis(1000L);
                        clearKeys();
                        playTrack(24);
                    } else {
                        selectOption(2);
                    }
                }
                if (dragging2 && (checkEmptyWinFlag() || firstPressedKey() > -1)) {
                    dragging2 = false;
                    dirty = true;
                    moveState = 1;
                }
                break;
            case 204:
                switch (selectMode) {
                case 0:
                    shiftColumn(1, false);
                    int k = 9;
                    if (cursorCol == 3 && options[7] != 0) {
                        k = 10;
                    }
                    setHighlight(133, 68, 40, 10, k);
                    break;

                case 1:
                    cursorScreenY = 27;
                    if (heldCount > 0) {
                        activeStack = (undoBuffer[0] & 6) >> 1;
                    }
                    cursorScreenX = 133 + activeStack * 40;
                    break;

                case 2:
                    cursorScreenY = 27;
                    cursorScreenX = 33;
                    break;

                case 3:
                    cursorScreenY = 27;
                    cursorScreenX = 73;
                    break;

                case 4:
                    int i1 = 6;
                    if (options[6] == 0) {
                        i1 = 13;
                    }
                    freeCellTop = countStacked(freeCells) - 1;
                    if (freeCellTop < i1) {
                        i1 = freeCellTop;
                    }
                    cursorScreenY = 65 + i1 * 10;
                    cursorScreenX = 33;
                    break;

                default:
                    break;
                }
                state = 205;
                break;
            case 205:
                animateCursor();
                break;
            case MOVECARD:
                if (actionReady) {
                    dirty = true;
                    switch (actionType) {
                    case 1:
                        saveData2[wasteSize] = cursorByte;
                        saveData2[wasteSize] = encodeCard(saveData2[wasteSize], true);
                        wasteSize++;
                        refreshHand(false);
                        if (!replaying) {
                            checkNoMoves();
                        }
                        break;

                    case 4:
                        int i1 = heldCount;
                        recordMove(dragFrom != cursorCol);
                        if (i1 > 1) {
                            recordMoveRange(5, cursorCol, 0, cursorCol, cursorRow + i1);
                        }
                        if (selectMode == 1) {
                            checkEmptyWin();
                            drawMarker(0, 133 + activeStack * 40 + 10, 44);
                        }
                        if (!gameWon) {
                            refreshHand(false);
                            if (!replaying) {
                                checkNoMoves();
                            }
                        }
                        break;

                    case 5:
                        pushUndo(6, false);
                        int j1 = 0;
                        if (selectMode == 3) {
                            j1 = (saveData2[wasteSize - 1] & 6) >> 1;
                            foundations[j1][countStacked(foundations[j1])] = saveData2[wasteSize - 1];
                            selectMode = 1;
                            moveCard(5, saveData2[wasteSize - 1], j1);
                            selectMode = 3;
                            saveData2[wasteSize - 1] = 0;
                            wasteSize--;
                            moveCount++;
                        } else
                        if (selectMode == 4) {
                            int k1 = countStacked(freeCells);
                            j1 = (freeCells[k1 - 1] & 6) >> 1;
                            foundations[j1][countStacked(foundations[j1])] = freeCells[k1 - 1];
                            moveCount++;
                            selectMode = 1;
                            moveCard(5, freeCells[k1 - 1], j1);
                            selectMode = 4;
                            freeCells[k1 - 1] = 0;
                        } else
                        if (selectMode == 0) {
                            j1 = (tableau[cursorCol][cursorRow] & 6) >> 1;
                            foundations[j1][countStacked(foundations[j1])] = tableau[cursorCol][cursorRow];
                            moveCount++;
                            selectMode = 1;
                            moveCard(5, tableau[cursorCol][cursorRow], j1);
                            selectMode = 0;
                            tableau[cursorCol][cursorRow] = 0;
                        }
                        drawMarker(0, 133 + j1 * 40 + 10, 44);
                        selectOption(1);
                        updateSelection();
                        break;

                    case 6:
                        if (selectMode == 4) {
                            int l1 = countStacked(freeCells);
                            for (int i2 = 0; i2 < tableau.length; i2++) {
                                if (tableau[i2][0] == 0) {
                                    hintStep = i2;
                                    pushUndo(7, false);
                                    tableau[i2][0] = freeCells[l1 - 1];
                                    freeCells[l1 - 1] = 0;
                                    break;
                                }
                            }

                        }
                        break;

                    default:
                        break;
                    }
                    setAction(-1);
                    state = 204;
                }
                break;
            case ACTION_REPLAY:
                // Plays back the recorded action queue, one step per call
                if (replayIndex >= actionQueue.length) {
                    replaying = false;
                    refreshHand(extraDeal);
                    if (!replaying) {
                        state = 204;
                        checkEmptyWin();
                        if (!gameWon) {
                            checkNoMoves();
                        }
                        updateSelection();
                    }
                    return;
                }
                dirty = true;
                switch (actionQueue[replayIndex]) {
                    case 6:
                        selectMode = actionQueue[replayIndex + 1];
                        replayIndex++;
                        state = 204;
                        setAction(-1);
                        break;

                    case 5:
                        selectMode = 4;
                        state = 204;
                        break;

                    case 2:
                        state = 204;
                        break;

                    case 4:
                        selectMode = 3;
                        state = 204;
                        break;

                    case 3:
                        activeStack = (undoBuffer[0] & 6) >> 1;
                        selectMode = 1;
                        state = 204;
                        break;

                    case 9:
                        cursorByte = tableau[cursorCol][cursorRow];
                        tableau[cursorCol][cursorRow] = 0;
                        setAction(2);
                        selectOption(1);
                        state = 206;
                        break;
                    case 10:
                        cursorByte = deck[deckSize2 - cacheSize];
                        setAction(1);
                        state = 206;
                        cacheSize--;
                        break;
                    case 11:
                        setAction(7);
                        state = MOVECARD;
                        break;
                    case 7:
                        setAction(5);
                        state = 206;
                        break;

                    case 1:
                        setAction(4);
                        state = 206;
                        break;

                    case 0:
                        takeCard();
                        setAction(3);
                        state = 204;
                        break;

                    case 8:
                        setAction(6);
                        state = MOVECARD;
                        break;

                    default: break;
                }
                replayIndex++;
                break;
            default:
                break;
        }
        moveState = 1;
        requestRedraw();
    }

    private static void paintCards(Graphics g) {
        paintBackgroundImage(g);
        painted = true;
        if (!dirty) {
            return;
        }
        if (cacheSize > 0) {
            drawSlot(g, 33, 27, -1);
        } else {
            sprites[18].draw(g, 6, 33, 27, 0);
        }
        if (wasteSize > 0) {
            boolean flag = false;
            if (dragging2 && (hintFromCol == 3 || hintType == 3)) {
                flag = true;
            }
            drawCard(g, saveData2[wasteSize - 1], 73, 27, flag, true);
        }
        paintColumns(g, 133, 27, 40, false);
        if (state == NOMOVES) {
            return;
        }
        int i = 1;
        if (selectMode == 4) {
            i = 0;
        }
        int j = -1;
        if (dragging2 && (hintFromCol == 4 || hintType == 4)) {
            j = countStacked(freeCells) - 1;
        }
        drawColumn = -2;
        drawHand(g, freeCells, 33, 65, 10, options[6] != 0 ? 6 : 13, i, j);
        int k = 0;
        do {
            if (k >= 4) {
                break;
            }
            drawColumn = k;
            int l = -1;
            if (dragging2) {
                if (hintFromCol == 0 && hintSrcCol == k) {
                    l = hintIndex;
                } else if (hintType == 0 && ballX == k) {
                    l = ballY;
                }
                if (hintType == 0 && ballX == k && tableau[ballX][ballY] == 0) {
                    sprites[18].draw(g, 5 + -7 * shakeOffset, 133 + k * 40, 68, 0);
                }
            }
            int i1 = 1;
            if (selectMode == 0 && k == cursorCol) {
                i1 = 0;
            }
            int j1 = 9;
            if (k == 3 && options[7] != 0) {
                j1 = 10;
            }
            drawHand(g, tableau[k], 133 + k * 40, 68, 10, j1, i1, l);
            k++;
        } while (true);
        dirty = false;
    }

    private static void initGame() {
        screenId = 31;
        resetCursor();
        shakeOffset = 0;
        ready = false;
        undoBuffer = new byte[1];
        cursorCol = 0;
        cursorRow = 0;
        tableau = new byte[21][3];
        faceDown = new byte[21][3];
        for (int i = 0; i < faceDown.length; i++) {
            for (int k = 0; k < faceDown[i].length; k++) {
                faceDown[i][k] = 0;
            }
        }
        deckSize2 = 52;
        dealTo(13, 4);
        setHighBitAll(true);
        cellX = randomColumn(12, 3);
        do {
            dealCards();
            int l = 0;
            for (int j = 0; j < tableau.length; j++) {
                if (j == 3 || j == 9 || j == 10 || j == 11) {
                    continue;
                }
                for (int i1 = 0; i1 < 3; i1++) {
                    if (((deck[l] & 0x7f) >> 3) == 12 && ((deck[l] & 6) >> 1) == 3) {
                        l++;
                    }
                    tableau[j][i1] = deck[l++];
                }
                faceDown[j][2] = 0;
            }
        } while (!findLegalMove());
        cursorCol = 0;
        cursorRow = 2;
        deckSize2--;
        moveCount = 0;
        setHighlight(18, 27, 41, 10, 3);
        resetView();
        cursor.setPosition(cursorScreenX, cursorScreenY);
    }
}
