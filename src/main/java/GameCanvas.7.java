import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static boolean paused;
    public static int scriptIndex;
    public static int opcode;
    public static short[] cellCodes;
    public static int frameCount3;
    public static int frameCount;
    static boolean paused2;
    public static byte[] saveData;
    public static int drawCount2;
    public static int frameCount2;
    public static int frameCount4;
    public static byte[] saveData2;
    public static short[] frameSteps;
    static boolean fireHeld;
    public static int frameCount5;
    public static int drawX;
    public static int drawY;
    public static int activeCard;
    public static int frameTime;
    public static int flags;
    static final short[] offsetTable;
    static final byte[] byteTable;
    static final byte[][] byteTables;
    static final short[] valueTable;
    public static int highScore;
    public static boolean bonusActive;
    public static int bonusPoints;
    public static int bestTime2;
    public static int alphaLevel;
    public static int animCurrentX;
    public static int bonusRate;
    public static int animCurrentY;
    public static int bufferX;
    public static int cameraX;
    public static int cameraY;
    public static int bonusAward;
    public static int baseAward;
    public static boolean updateRunning;
    public static int bonusLimit;
    public static int comboCount;
    public static byte[] cardData;
    public static boolean[] slotFlags;
    public static byte[] tileData;
    public static int frameSpeed;
    static int animState;
    public static Graphics backBuffer;
    public static int gameMode;
    public static int screenState2;
    public static long frameTicks;
    public static long animTicks;
    public static Sprite[] sprites;
    static int enemyCount;
    static int enemyIndex;
    public static int cursorY;
    public static int screenId;
    public static boolean gameOver2;
    static int animX;
    static int animY;
    static int animTargetX;
    static int animTargetY;
    public static int moveState;
    public static int cursorRow2;
    public static Image backgroundImage;
    public static Graphics bufferGraphics;
    static byte[][] tableau;
    static int cellX;
    static int cursorCol;
    static int cursorRow;
    static int wasteCount;
    static int blockSize;
    static int bestStreak;
    static int menuTop;
    static int itemSpacing;
    static int ammo;
    static int columnCount;
    static int shakeOffset;
    public static int screenId2;
    public static Cursor cursor;
    public static boolean actionReady;
    public static boolean cheatEnabled;
    public static int cursorScreenX;
    public static int cursorScreenY;
    public static int elapsedMs2;
    public static int moveCount;
    public static boolean locked;
    public static int actionType;
    public static boolean overflowFlag;
    public static byte cursorByte;
    public static int lastSelectMode;
    static int phase;
    static int gameMode2;
    static boolean timed;
    static short[] pitchTable;
    static int itemCount;
    public static Background menuPanel;
    public static Background infoPanel;
    public static boolean gameOver3;
    public static boolean gameWon;
    public static int dragSrcCol;
    public static int bottomBound;
    public static int transitionType;
    public static boolean dragging2;
    public static int bestRun;
    public static boolean dirty;
    static int animCount;
    public static int state;
    static long tickCount;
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
    public static boolean screenPending;
    public static int[] actionQueue;
    public static int hintIndex;
    static int drawCount;
    static int keyRepeat;
    static int bonusCount;
    public static byte[] freeCells;
    public static int cacheSize;
    public static boolean boardDirty;
    public static int cursorIndex;
    public static byte[] fieldBytes;
    static int bufferPos;
    static int betLevelIndex;
    public static int menuItemCount;
    public static int[][] highScores;
    public static byte[] messageBytes;
    public static boolean audioPlaying;
    static int cursorX;
    static int branchLimit;
    static boolean branchActive;
    static int alpha;
    public static Graphics currentGraphics = null;

    private static void returnHeldCards(boolean replay) {
        try {
            dirty = true;
            pushUndo(2, true);
            if (selectMode == 0) {
                if (dragFrom == cursorCol) {
                    locked = true;
                }

                while (heldCount > 0) {
                    buildDiarySummary(replay, false);
                }

                locked = false;
            } else if (selectMode == 3) {
                stockPile[wasteSize++] = undoBuffer[--heldCount];
                locked = dragFrom <= -2;
                handleAction(1, -1, -1);
                locked = false;
            } else if (selectMode == 1) {
                selectOption(1);

                while (heldCount > 0) {
                    ++moveCount;
                    --heldCount;
                    foundations[activeStack][countStacked(foundations[activeStack])] = undoBuffer[heldCount];
                    undoBuffer[heldCount] = 0;
                    locked = dragFrom <= -2;
                    handleAction(1, foundations[activeStack][countStacked(foundations[activeStack]) - 1], activeStack);
                    locked = false;
                }
            } else if (selectMode == 4) {
                heldCount--;
                freeCells[cacheSize] = undoBuffer[heldCount];
                undoBuffer[heldCount] = 0;
                locked = dragFrom <= -2;
                handleAction(1, -1, cacheSize);
                locked = false;
            }

            dragFrom = -1;
        } catch (Throwable e) {
        }

    }

    // A card byte holds its rank in bits 3-6 and its suit in bits 1-2.
    private static boolean canStackOnTop(int card, int base) {
        if (isOddByte(base) && !isHighBitSet(base)) {
            return false;
        }

        if ((card & 127) >> 3 == 11 && !isOddByte(base)) {
            return true;
        }

        if ((base & 6) >> 1 == (card & 6) >> 1) {
            return false;
        }

        int suitSum = ((base & 6) >> 1) + ((card & 6) >> 1);
        if (screenId == 27) {
            if ((card & 127) >> 3 == 12 && (base & 127) >> 3 == 0 && suitSum != 1 && suitSum != 5) {
                return true;
            }
        } else if ((base & 127) >> 3 == 12) {
            return false;
        }

        if (((base & 127) >> 3) - ((card & 127) >> 3) == 1 && suitSum != 1 && suitSum != 5) {
            return true;
        }

        return false;
    }

    private static boolean canStackBelow(int card, int base) {
        if (isOddByte(card) && !isOddByte(base)) {
            return true;
        } else if ((base & 127) >> 3 == 12) {
            return false;
        } else if (((base & 127) >> 3) - ((card & 127) >> 3) == 1) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean canDropHeld() {
        if (!isOddByte(tableau[cursorCol][0])) {
            return true;
        } else {
            byte target = tableau[cursorCol][cursorRow];
            byte held = undoBuffer[heldCount - 1];
            if ((target & 6) >> 1 == (held & 6) >> 1) {
                return false;
            } else {
                int suitSum = ((target & 6) >> 1) + ((held & 6) >> 1);
                if (((target & 127) >> 3) - ((held & 127) >> 3) == 1) {
                    if (suitSum == 1 || suitSum == 5) {
                        return false;
                    }

                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    private static boolean isAdjacentSuit(int card) {
        byte target = tableau[cursorCol][cursorRow];
        int targetRank = (target & 127) >> 3;
        int cardRank = (card & 127) >> 3;
        if (absValue(targetRank - cardRank) != 1 && (targetRank != 12 || cardRank != 0) && (cardRank != 12 || targetRank != 0)) {
            return false;
        } else {
            return true;
        }
    }

    private static boolean canPlaceOn(int card, int target, boolean sameSuit) {
        if (target == 0) {
            return true;
        } else if (!isHighBitSet(target)) {
            return false;
        } else if ((target & 127) >> 3 == 12 && (card & 127) >> 3 == 11) {
            return false;
        } else if (((target & 127) >> 3) - ((card & 127) >> 3) == 1) {
            if (sameSuit && (target & 6) >> 1 != (card & 6) >> 1) {
                return false;
            } else {
                return true;
            }
        } else if ((target & 127) >> 3 == 0 && (card & 127) >> 3 == 12) {
            if (sameSuit && (target & 6) >> 1 != (card & 6) >> 1) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private static int countEmptySlots() {
        int slots = 1;
        int emptyColumns = 0;

        for (int i = 0; i < 4; ++i) {
            if (freeCells[i] == 0) {
                ++slots;
            }
        }

        for (int i = 0; i < 8; ++i) {
            if (tableau[i][0] == 0) {
                ++emptyColumns;
            }
        }

        if (emptyColumns > 1) {
            slots += emptyColumns - 1;
        }

        return slots;
    }

    private static void drawHeldCard(Graphics graphics) {
        currentGraphics = graphics;
        if (!cursor.isFinished()) {
            cursor.advance(autoPlay2 ? 60 : 20);
        }

        if (!actionReady && actionType != -1 && cursor.isFinished()) {
            actionReady = true;
            if (!replaying && actionType == 5 && (screenId == 25 || screenId == 22 || screenId == 32 || screenId == 23 || screenId == 26)) {
                setCurrentMenu(-1);
            }
        }

        if (undoBuffer != null && heldCount >= 1) {
            int offsetX = 2;
            int offsetY = 12;
            if (shakeOffset == 1) {
                offsetX = 7;
                offsetY = 11;
            }

            int cardX = cursor.x + offsetX;
            int cardY = cursor.y + offsetY;
            if (gameMode == 26 && actionType == 8) {
                cardX += cursor.font.measureText(cursor.font.mapBytes[cursor.getTextIndex()] + cursor.getTextSuffix()) - cursor.font.measureText(cursor.font.mapBytes[cursor.getTextIndex()]);
                cardY = cursor.y + 5;
            }

            if (heldCount > 1) {
                sprites[11].draw(graphics, 2 + shakeOffset, cardX, cardY, 0);
            }

            int cardIndex = heldCount - 1;
            if (screenId == 28) {
                cardIndex = 0;
            }

            drawCard(graphics, undoBuffer[cardIndex], cardX, cardY, false, true);
        }

        cursor.render();
    }

    private static void layoutHand(int baseX, int baseY, int columnWidth, int rowHeight, int maxFaceUp) {
        cursorScreenX = baseX + cursorCol * columnWidth;
        cursorScreenY = baseY;

        int row = 0;
        int faceUp = 0;
        for (; row < tableau[cursorCol].length && isOddByte(tableau[cursorCol][row]); ++row) {
            if (!isHighBitSet(tableau[cursorCol][row])) {
                cursorScreenY += rowHeight / 3;
            } else {
                ++faceUp;
                if (faceUp <= maxFaceUp) {
                    cursorScreenY += rowHeight;
                } else {
                    overflowFlag = true;
                    dirty = true;
                }
            }
        }

        if (row > 0) {
            int marked = countMarked(tableau[cursorCol]);
            if (marked <= maxFaceUp) {
                cursorScreenY -= rowHeight;
            } else {
                cursorScreenY -= rowHeight >> 1;
            }
        }

    }

    private static void setCurrentMenu(int menu) {
        int frameId;
        if (actionType != menu) {
            actionType = menu;
            switch (menu) {
            case -1:
                cursor.setAnimation(0, -1);
                if (gameMode == 24 || gameMode == 26 || gameMode == 27 || gameMode == 20 || gameMode == 21 && selectMode == 2) {
                    animX = cursor.x - 15;
                    animY = cursor.y - 30;
                    animTargetX = 80;
                    animTargetY = 70;
                    moveState = 2;
                }

                actionReady = true;
                return;
            case 1:
                playTrack(32);
                pushUndo(4, false);
                frameId = 5;
                if ((cursorByte & 6) >> 1 == 2 || (cursorByte & 6) >> 1 == 3) {
                    frameId = 17;
                }

                cursor.setAnimation(frameId, 1);
                animX = cursor.x - 15;
                animY = cursor.y - 20;
                animTargetX = 80;
                animTargetY = 70;
                moveState = 4;
                handleAction(7, -1, -1);
                break;
            case 2:
                playTrack(27);
                cursor.setAnimation(4, 1);
                animX = cursor.x - 15;
                animY = cursor.y - 20;
                animTargetX = 80;
                animTargetY = 70;
                moveState = 4;
                break;
            case 3:
                playTrack(32);
                cursor.setAnimation(1, 1);
                lastSelectMode = selectMode;
                break;
            case 4:
                if (selectMode == 1) {
                    playTrack(16);
                } else {
                    playTrack(28);
                }
                cursor.setAnimation(2, 1);
                updateViewport();
                moveState = 4;
                break;
            case 5:
            case 6:
                playTrack(29);
                cursor.setAnimation(3, 1);
                if (gameMode == 24 || gameMode == 26 || gameMode == 20 || gameMode == 27) {
                    animX = cursor.x - 45;
                    animY = cursor.y - 20;
                    animTargetX = 80;
                    animTargetY = 70;
                    moveState = 2;
                }
                break;
            case 7:
            case 9:
                playTrack(35);
                frameId = 6;
                if (wasteSize > 0 && ((stockPile[wasteSize - 1] & 6) >> 1 == 2 || (stockPile[wasteSize - 1] & 6) >> 1 == 3)) {
                    frameId = 18;
                }

                cursor.setAnimation(frameId, 1);
                animX = cursor.x - 15;
                animY = cursor.y - 20;
                animTargetX = 80;
                animTargetY = 70;
                moveState = 4;
                break;
            case 8:
                playTrack(32);
                cursor.setAnimation(7, 1);
                animX = cursor.x - 15;
                animY = cursor.y - 20;
                animTargetX = 80;
                animTargetY = 70;
                moveState = 4;
                break;
            default:
                break;
            }

            actionReady = false;
        }

    }

    private static void initTitle() {
        if (Device.hasOptionalItem()) {
            itemCount = 11;
        } else {
            itemCount = 53;
        }

        setTargetScreens(1, -1);
        playTrack(0);
        sprites[1].draw(bufferGraphics, 0, 0, 0, 0);
        scanOpcodes(itemCount, 9);
        if (Device.getVariant() == 1) {
            branchLimit = 677;
        } else if (Device.getVariant() == 2) {
            branchLimit = 678;
        } else {
            branchLimit = 40;
        }

        runScript(itemCount, 9);
        scanOpcodes(itemCount, 2);
        animateMenuItems();
        requestRedraw();
    }

    private static void handleMenuInput() {
        boolean moved = false;
        if (keyTapped(1)) {
            --phase;
            if (phase == 3 && !Device.hasOptionalItem()) {
                --phase;
            }

            if (phase < 0) {
                phase = 7;
            }

            moved = true;
        } else if (keyTapped(2)) {
            ++phase;
            if (phase == 3 && !Device.hasOptionalItem()) {
                ++phase;
            }

            if (phase > 7) {
                phase = 0;
            }

            moved = true;
        }

        if (moved) {
            animateMenuItems();
        }

        if (keyHit(5) || keyHit(18)) {
            int nextScene = 7;
            paused = false;
            playTrack(34);
            switch (phase) {
            case 0:
                bufferPos = 3;
                gameMode2 = 1;
                break;
            case 1:
                gameMode2 = 0;
                betLevelIndex = 0;
                nextScene = 1;
                break;
            case 2:
                gameMode2 = 0;
                goToScene(100);
                return;
            case 3:
                if (Device.hasOptionalItem()) {
                    stopTrack();
                    nextScene = 14;
                }
                break;
            case 4:
                switchScene(110, false, true);
                return;
            case 5:
                gameMode2 = 2;
                nextScene = 12;
                cursorIndex = 0;
                break;
            case 6:
                nextScene = 19;
                break;
            case 7:
                startScene(17);
                return;
            default:
                break;
            }

            switchScene(nextScene, true, true);
        }

    }

    private static void animateMenuItems() {
        int speed = absValue(enemyIndex);
        enemyCount = 0;
        if (speed > 600) {
            enemyCount = 20;
        } else if (speed > 400) {
            enemyCount = 8;
        } else if (speed > 200) {
            enemyCount = 6;
        }

        enemyCount *= enemyIndex > 0 ? -1 : 1;

        for (int item = 0; item < 8; ++item) {
            scanOpcodes(itemCount, item + 6);
            if (item == 3 && Device.hasOptionalItem()) {
                alpha = item == phase ? 3 : 2;
            } else {
                alpha = item == phase ? 0 : 1;
            }

            int halfWidth = loadFontId() >> 1;
            if (item != phase) {
                cursorX += enemyCount;
            } else {
                // the selected item slides back to the screen centre
                if (absValue(cursorX - 160) < 5) {
                    cursorX = 160;
                } else if (cursorX < 160) {
                    cursorX += 8;
                } else if (cursorX > 160) {
                    cursorX -= 8;
                }
            }

            if (cursorX < halfWidth) {
                cursorX = halfWidth;
            }

            if (cursorX > 320 - halfWidth) {
                cursorX = 320 - halfWidth;
            }

            runScript(itemCount, item + 6);
            scanOpcodes(itemCount, item + 15);
            branchActive = item == phase;
            runScript(itemCount, item + 15);
        }

    }

    private static void drawMenuBackground(Graphics graphics) {
        backBuffer.setClip(0, 0, 320, 240);
        backBuffer.drawImage(backgroundImage, 0, 0, 0);
        drawCommands(graphics, itemCount, 0, 0);
    }

    private static void selectMenuItem() {
        int sceneId = 0;
        if (isKeyPressed(1)) {
            sceneId = 21;
        } else if (isKeyPressed(2)) {
            sceneId = 32;
        } else if (isKeyPressed(3)) {
            sceneId = 23;
        } else if (isKeyPressed(4)) {
            sceneId = 24;
        } else if (isKeyPressed(19)) {
            sceneId = 26;
        } else if (isKeyPressed(18) || isKeyPressed(5)) {
            sceneId = 25;
        }

        if (Device.handleSelection(sceneId)) {
            playTrack(0);
            switchScene(3, false, true);
        }

        requestRedraw();
    }

    private static void resetToMenu() {
        playTrack(0);
        setTargetScreens(-1, -1);
        drawMenuScreen();
    }

    private static void handleKeyPress() {
        if (firstPressedKey() >= 1 && firstPressedKey() <= 19) {
            switchScene(3, true, true);
        }

        drawMenuScreen();
    }

    private static void releaseMenuPanels() {
        menuPanel.dispose();
        menuPanel = null;
        infoPanel.dispose();
        infoPanel = null;
    }

    private static void drawMenuScreen() {
        if (screenState2 == 0) {
            bufferGraphics.setClip(0, 0, 320, 240);
            menuPanel.draw(bufferGraphics, 0, 0, 0, 0);
            infoPanel.draw(bufferGraphics, 0, 160, 200, 0);
            backBuffer.setClip(0, 0, 320, 240);
            backBuffer.drawImage(backgroundImage, 0, 0, 0);
        } else {
            backBuffer.drawImage(backgroundImage, 0, 0, 0);
            if ((animTicks >> 3 & 2L) == 0L) {
                drawCommands(backBuffer, 55, 0, 0);
            }
        }

    }

    private static void loadLevelData() {
        if (!audioPlaying && screenId != 33) {
            drawCount = 0;
            state = 221;
        }

        if (gameMode2 == 1) {
            frameSteps = null;
            int level = screenId - 20 + 0;
            byte[] stored;
            if ((stored = readRecordStore(new StringBuffer().append("bnr").append(level).toString())) != null) {
                setReadSource(stored, 0);
                frameSteps = readShortArray();
            } else {
                openPack("/4");
                byte[] entry;
                frameSteps = new short[(entry = readEntryBytes(28 + level)).length >> 1];
                setReadSource(entry, 0);

                for (int i = 0; i < frameSteps.length; ++i) {
                    frameSteps[i] = readShort();
                }

                closeStream();
            }
        }

    }

    private static void resumeLevelState() {
        if (cursorY == screenId) {
            applyScene(screenId);
        }

        if (audioPlaying) {
            loadSoundData();
            audioPlaying = false;
        }

        if (screenId == 22) {
            flags = computeTypeMask();
        }

    }

    private static void startLevel() {
        activeStack = 0;
        fireHeld = false;
        bonusPoints = 0;
        frameTicks = 0L;
        initUndo();
        resetGame();
        paused2 = false;
        drawCount2 = -1;
        replaying = false;
        boardDirty = true;
        cellX = 0;
        moveState = 1;
        shakeOffset = 0;
        gameOver3 = false;
        gameWon = false;
        undoBuffer = null;
        blockSize = -1;
        bestStreak = -1;
        heldCount = 0;
        wasteSize = 0;
        state = 200;
        selectMode = 0;
        gameOver2 = true;
        frameCount3 = -1;
        dragFrom = -1;
        hintIndex = 0;
        bestRun = 0;
        dragging2 = false;
        frameTicks = 0L;
        resetTimer();
        setCurrentMenu(-1);
        cursor.setAnimation(0, -1);
        menuTop = -1;
        itemSpacing = -1;
        ammo = -1;
        columnCount = -1;
        frameSteps = null;
        int level = screenId - 20 + 0;
        if (screenId == 33) {
            return;
        }

        if (gameMode2 == 1 && screenId != 32 && messageBytes[0] != -1) {
            int messageId = 290;
            int slot = slotIndex(cursorRow2, betLevelIndex);
            if (messageBytes[0] != slot && messageBytes[0] - 1 != slot) {
                bonusRate = 0;
            } else {
                messageId = 289;
                setSlotDone(messageBytes[0]);
                bonusRate = 2000;
            }

            openScreen(getString2(messageId), screenId, false, true);
            messageBytes[0] = -1;
            writeSaveData();
            boardDirty = false;
            return;
        }

        loadTutorialData();
        scriptIndex = 0;
        if (!paused && gameMode2 != 3 && fieldBytes[level] == 0) {
            startScene(1);
        } else if (!paused && gameMode2 != 3) {
            recordDiaryGame(screenId, false);
            loadLevelData();
            if (!audioPlaying && gameMode2 == 1 && screenId != 32) {
                switchScene(9, false, true);
            } else {
                playTrack(8 + cursorRow2);
            }

            highScores[screenId - 20][1]++;
        } else {
            resetState();
            openPack("/4");
            byte[] entry;
            cellCodes = new short[(entry = readEntryBytes(14 + level)).length >> 1];
            setReadSource(entry, 0);

            for (int i = 0; i < cellCodes.length; ++i) {
                cellCodes[i] = readShort();
            }

            saveData = readEntryBytes(0 + level);
            scriptIndex = 0;
            opcode = cellCodes[scriptIndex];
            frameCount3 = -1;
            closeStream();
        }

        requestRedraw();
    }

    private static void endLevel() {
        if (screenId != -1) {
            if (timed && gameMode2 == 0) {
                elapsedMs2 = 1000 * (pitchTable[screenId - 20] - elapsedMs2 / 1000);
            } else if (screenId == 32) {
                elapsedMs2 = 1000 * (95 - cursorRow2 * 10 - elapsedMs2 / 1000);
            }

            if (!paused && gameMode2 != 3) {
                menuItemCount += elapsedMs2 / 1000;
            }

            if (gameMode2 == 1 && bonusActive) {
                setBit(betLevelIndex);
            }

            screenId = -1;
            saveActivity();
        }

    }

    // Walks the occupied columns after the last one found, wrapping to the first once none is left.
    private static boolean findMovableCard() {
        int occupied = 0;

        for (int column = 0; column < 7; ++column) {
            if (isOddByte(tableau[column][0]) && ++occupied > bestRun) {
                int row = countStacked(tableau[column]) - 1;
                int distance = absValue(((cellX & 127) >> 3) - ((tableau[column][row] & 127) >> 3));
                if (distance == 1 || distance == 12) {
                    dragSrcCol = column;
                    bottomBound = row;
                    bestRun = occupied;
                    return true;
                }
            }
        }

        if (bestRun > 0) {
            bestRun = 0;
            return findMovableCard();
        } else {
            return false;
        }
    }

    private static void autoSolve() {
        if (!dragging2 && !findMovableCard()) {
            if (wasteCount > 0) {
                hintIndex = 0;
                replaying = true;
                actionQueue = new int[1];
                actionQueue[0] = 10;
            }
        } else {
            dragging2 = false;
            hintIndex = 0;
            replaying = true;
            actionQueue = new int[4];
            actionQueue[0] = 2;
            actionQueue[1] = dragSrcCol;
            actionQueue[2] = bottomBound;
            actionQueue[3] = 7;
        }

    }

    private static void autoSolveIfStuck() {
        if (dragging2 || findLegalMove()) {
            dragging2 = false;
            hintIndex = 0;
            replaying = true;
            actionQueue = new int[4];
            actionQueue[0] = 2;
            actionQueue[1] = dragSrcCol;
            actionQueue[2] = bottomBound;
            actionQueue[3] = 7;
        }

    }

    private static void checkBoardCleared() {
        for (int column = 0; column < 7; ++column) {
            if (isOddByte(tableau[column][0])) {
                return;
            }
        }

        gameWon = true;
    }
}
