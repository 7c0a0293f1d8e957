import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    public static int menuSelection;
    public static int menuScroll;
    static boolean paused;
    public static byte[] recordBuffer;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    public static int scrollX;
    public static int scrollY;
    public static byte[] deck;
    public static short[] cardOffsets;
    public static int pointerX;
    public static int pointerY;
    public static int pointerAction;
    public static int repaintFlags;
    static boolean fullRepaint;
    static boolean pointerDown;
    public static int languageIndex;
    static final byte[][] layoutTable;
    static final short[] bestScores;
    static final byte[] suitOrder;
    static final byte[][] modeFlags;
    public static int totalScore;
    public static int moveCount;
    public static int elapsedSeconds;
    public static short[] textOffsets;
    public static boolean[] keyStates;
    public static int lastKey;
    public static int currentScreen;
    public static int screenPhase;
    public static long frameCount;
    public static int nextScreen;
    public static int previousScreen;
    public static int transitionState;
    public static int currentGame;
    public static int bonusScore;
    public static AnimatedSprite effectSprite;
    static byte[][] piles;
    static int selectedColumn;
    static int selectedRow;
    public static int drawMode;
    static int menuOrigin;
    static int menuType;
    static boolean optionEnabled;
    static short[] undoHistory;
    static int undoCount;
    public static Background menuBackground;
    public static Background gameBackground;
    public static boolean autoPlay;
    public static boolean gameWon;
    public static int hintFromType;
    public static int hintToType;
    public static int hintFromPile;
    public static int hintFromIndex;
    public static int hintToPile;
    public static int hintToIndex;
    public static boolean hintVisible;
    public static int hintCounter;
    static int drawingIndex;
    static long startTime;
    public static byte[][] foundations;
    public static int heldSuit;
    public static int heldCount;
    public static byte[] heldCards;
    public static int dropMode;
    public static int[] highScores;
    public static int collectedCount;
    public static int requiredCount;
    public static boolean modeChosen;
    public static int returnMenuType;
    static int wasteCount;
    static int lastSuit;
    public static boolean effectPlaying;
    public static int[] effectPositions;
    static int selectedSlot;
    static byte[] slotElements;
    static int carouselState;
    static int cursorX;
    static int cursorY;
    static int targetX;
    static int targetY;
    static int stepX;
    static int stepY;
    public static boolean backgroundDirty;
    static int currentMode;
    static byte[] modeElements;
    static byte[] modeScreens;
    static final byte[][] gameModeScreens;
    static final byte[][] modeDescriptions;
    public static int optionRow;
    public static int arrowX;
    public static int arrowY;
    public static int bounceOffset;
    public static int bounceStep;
    public static boolean settingsChanged;
    public static byte[] pendingUnlock;
    public static byte[] unlockedModes;
    public static AnimatedSprite unlockSprite;
    public static int credits;
    public static byte[] lockReason;
    static int elementX;
    static int elementY;
    static int elementFrame;
    static int elementTextId;
    static boolean elementHidden;
    static int elementStringIndex;
    static String[] elementStrings;
    public static Graphics currentGraphics = null;

    // Cards are bytes: bits 1-2 hold the suit, bits 3-6 the rank (12 is the ace).
    private static boolean prepareSingleCardMove() {
        if (heldCount != 1) {
            return false;
        }
        heldSuit = heldCount > 0 ? (heldCards[heldCount - 1] & 6) >> 1 : lastSuit == -1 ? 0 : lastSuit;
        selectedColumn = -1;
        selectedRow = -1;
        dropMode = 1;
        return true;
    }

    private static int countVisibleCards(byte[] cards) {
        int count = 0;
        for (int i = 0; i < cards.length; i++) {
            if (isFaceUp(cards[i])) {
                count++;
            }
        }
        return count;
    }

    private static int countCards(byte[] cards) {
        int count = 0;
        for (int i = 0; i < cards.length; i++) {
            if (isCard(cards[i])) {
                count++;
            }
        }
        return count;
    }

    private static int cardSpacing(byte[] cards, int limit) {
        int spacing = 10;
        int visible = countVisibleCards(cards);
        if (limit != -1 && visible > limit) {
            spacing = 6;
        }
        return spacing;
    }

    private static void drawPile(Graphics graphics, int pileIndex, byte[] cards, int x, int y, int gapAfter, int spacingLimit, boolean compact) {
        int spacing = cardSpacing(cards, spacingLimit);
        int drawn = 0;
        int last = countVisibleCards(cards) - 1;
        pushClip(graphics);
        for (int i = 0; i < cards.length; i++) {
            drawingIndex = i;
            if (isFaceUp(cards[i])) {
                boolean highlighted = hintVisible && (hintFromType == 0 && hintFromIndex == i && hintFromPile == pileIndex || hintToType == 0 && hintToIndex == i && hintToPile == pileIndex);
                if (last == i) {
                    graphics.setClip(x, y, 30, 80);
                } else {
                    graphics.setClip(x, y, 30, 20);
                }
                drawCard(graphics, cards[i], x, y, highlighted, true);
                drawn++;
                if (compact) {
                    spacing = drawn == 1 ? 10 : 2;
                }
                y += spacing;
                if (gapAfter == i) {
                    y += 5;
                }
            }
        }
        popClip(graphics);
    }

    private static void playEffect(int animation, int x, int y) {
        if (effectPlaying && (currentScreen == 107 || nextScreen == 107)) {
            return;
        }
        if (effectPositions == null) {
            effectPositions = new int[4];
        }
        // two queued positions; a third one replaces the queue
        if (effectPositions[0] == 0 && effectPositions[1] == 0) {
            effectPositions[0] = x;
            effectPositions[1] = y;
        } else if (effectPositions[2] == 0 && effectPositions[3] == 0) {
            effectPositions[2] = x;
            effectPositions[3] = y;
        } else {
            effectPositions[0] = x;
            effectPositions[1] = y;
            effectPositions[2] = 0;
            effectPositions[3] = 0;
        }
        if (effectPositions[0] != 0 && effectPositions[1] != 0) {
            effectSprite.setPosition(effectPositions[0], effectPositions[1]);
        } else {
            effectSprite.setPosition(effectPositions[2], effectPositions[3]);
        }
        effectSprite.play(animation, 1);
        effectPlaying = true;
    }

    private static void updateEffect(Graphics graphics) {
        currentGraphics = graphics;
        if (!effectSprite.isFinished()) {
            effectSprite.update(20);
            if (!effectSprite.isFinished()) {
                graphics.setClip(0, 0, 320, 240);
                effectSprite.paint();
                return;
            }
        } else {
            if (effectPositions[2] != 0 && effectPositions[3] != 0) {
                effectSprite.play(effectSprite.getAnimation(), 1);
                effectSprite.setPosition(effectPositions[2], effectPositions[3]);
                effectPositions[2] = 0;
                effectPositions[3] = 0;
                return;
            }
            if (effectPositions[0] != 0 && effectPositions[1] != 0) {
                effectPositions[0] = 0;
                effectPositions[1] = 0;
                return;
            }
            effectPlaying = false;
        }
    }

    // Finds the move after the last hinted one, wrapping around once.
    private static boolean findNextHint() {
        hintFromType = -1;
        hintToType = -1;
        int candidate = 0;
        for (int i = 0; i < wasteCount; i++) {
            candidate++;
            if (candidate > hintCounter) {
                byte card = piles[6][i];
                int rank = (card & 0x7f) >> 3;
                if (rank == 12) {
                    hintFromType = 0;
                    hintFromPile = 6;
                    hintFromIndex = i;
                    hintToType = 1;
                    hintToPile = (piles[6][i] & 6) >> 1;
                    hintCounter = candidate;
                    return true;
                }
                for (int f = 0; f < foundations.length; f++) {
                    if (isCard(foundations[f][0])) {
                        int top = pileLength(foundations[f]) - 1;
                        if ((card & 6) >> 1 == (foundations[f][top] & 6) >> 1) {
                            int topRank = (foundations[f][top] & 0x7f) >> 3;
                            if (rank == 0 && topRank == 12 || rank - topRank == 1) {
                                hintFromType = 0;
                                hintFromPile = 6;
                                hintFromIndex = i;
                                hintToType = 1;
                                hintToPile = f;
                                hintCounter = candidate;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        for (int i = 0; i < wasteCount; i++) {
            for (int column = 0; column < 6; column++) {
                candidate++;
                if (candidate > hintCounter && piles[column][0] != 0) {
                    int top = pileLength(piles[column]) - 1;
                    if (canStackOn(piles[6][i], piles[column][top])) {
                        hintFromType = 0;
                        hintToType = 0;
                        hintFromPile = column;
                        hintFromIndex = top;
                        hintToPile = 6;
                        hintToIndex = i;
                        hintCounter = candidate;
                        return true;
                    }
                }
            }
        }
        for (int column = 0; column < 6; column++) {
            if (piles[column][0] != 0) {
                byte card = piles[column][pileLength(piles[column]) - 1];
                candidate++;
                if (candidate > hintCounter) {
                    int suit = (card & 6) >> 1;
                    int rank = (card & 0x7f) >> 3;
                    if (pileLength(foundations[suit]) > 0) {
                        byte topCard = foundations[suit][pileLength(foundations[suit]) - 1];
                        int topRank = (topCard & 0x7f) >> 3;
                        if (rank == 0 && topRank == 12 || rank - topRank == 1) {
                            hintFromType = 0;
                            hintFromPile = column;
                            hintFromIndex = pileLength(piles[column]) - 1;
                            hintToType = 1;
                            hintToPile = suit;
                            hintCounter = candidate;
                            return true;
                        }
                    } else if (rank == 12) {
                        hintFromType = 0;
                        hintFromPile = column;
                        hintFromIndex = pileLength(piles[column]) - 1;
                        hintToType = 1;
                        hintToPile = suit;
                        hintCounter = candidate;
                        return true;
                    }
                }
            }
        }
        for (int target = 0; target < 6; target++) {
            byte targetTop = 0;
            if (pileLength(piles[target]) > 0) {
                targetTop = piles[target][pileLength(piles[target]) - 1];
            }
            for (int source = 0; source < 6; source++) {
                if (piles[source][0] != 0 && source != target) {
                    int length;
                    for (int i = length = pileLength(piles[source]); i > 0; i--) {
                        byte card = piles[source][i - 1];
                        if (i != length && !canStackOn(piles[source][i], piles[source][i - 1])) {
                            break;
                        }
                        candidate++;
                        if (candidate > hintCounter) {
                            if (targetTop == 0 && i - 1 > 0) {
                                hintFromType = 0;
                                hintToType = 0;
                                hintFromPile = source;
                                hintFromIndex = i - 1;
                                hintToPile = target;
                                hintToIndex = 0;
                                hintCounter = candidate;
                                return true;
                            }
                            if (isFaceUp(targetTop) && canStackOn(card, targetTop)) {
                                hintFromType = 0;
                                hintToType = 0;
                                hintFromPile = target;
                                hintFromIndex = pileLength(piles[target]) - 1;
                                hintToPile = source;
                                hintToIndex = i - 1;
                                hintCounter = candidate;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        if (hintCounter > 0) {
            hintCounter = 0;
            return findNextHint();
        }
        return false;
    }

    private static void updateGameSelect() {
        if (screenPhase == 0) {
            if (isMenuLoading()) {
                return;
            }
            playSound(3);
            slotElements = new byte[6];
            byte[] lockElements = new byte[6];
            slotElements[0] = 11;
            slotElements[1] = 12;
            slotElements[2] = 13;
            slotElements[3] = 14;
            slotElements[4] = 15;
            slotElements[5] = 16;
            lockElements[0] = 3;
            lockElements[1] = 4;
            lockElements[2] = 18;
            lockElements[3] = 19;
            lockElements[4] = 20;
            lockElements[5] = 21;
            if (menuType == 1 && isGameLocked(0)) {
                unlockGame(0);
            }
            for (int i = 0; i < 6; i++) {
                selectElement(43, lockElements[i]);
                elementHidden = !isGameLocked(gameAtSlot(i));
                applyElement(43, lockElements[i]);
            }
            refreshGameSelect();
            selectElement(43, slotElements[selectedSlot]);
            cursorX = elementX;
            cursorY = elementY;
            selectElement(43, 30);
            arrowX = elementX;
            arrowY = elementY;
            requestRepaint();
            if (shouldShowTip()) {
                showTip(16);
            }
            return;
        }
        if (screenPhase == 2) {
            return;
        }
        switch (carouselState) {
            case 0:
                {
                    int step = 0;
                    if (isKeyPressed(19)) {
                        switchScreen(3, true, true);
                        playSound(34);
                        return;
                    }
                    if (!isKeyHeld(3) && !isActionPressed(10) && !isActionPressed(14) && !isKeyPressed(2)) {
                        if (!isKeyHeld(4) && !isActionPressed(12) && !isActionPressed(8) && !isKeyPressed(1)) {
                            if ((isKeyPressed(18) || isKeyPressed(5)) && !isGameLocked(gameAtSlot(selectedSlot))) {
                                currentGame = gameAtSlot(selectedSlot);
                                currentMode = 0;
                                enterScreen(6);
                                playSound(34);
                                return;
                            }
                        } else {
                            step = 1;
                        }
                    } else {
                        step = -1;
                    }
                    if (step != 0) {
                        selectedSlot += step;
                        if (selectedSlot < 0) {
                            selectedSlot = slotElements.length - 1;
                        }
                        if (selectedSlot >= slotElements.length) {
                            selectedSlot = 0;
                        }
                        refreshGameSelect();
                        selectElement(43, slotElements[selectedSlot]);
                        targetX = elementX;
                        targetY = elementY;
                        stepX = 0;
                        stepY = 0;
                        if (cursorX != targetX) {
                            stepX = targetX > cursorX ? 15 : -15;
                        }
                        if (cursorY != targetY) {
                            stepY = targetY > cursorY ? 15 : -15;
                        }
                        carouselState = 1;
                    }
                    break;
                }
            case 1:
                // slide the cursor towards the selected slot
                if (cursorX != targetX) {
                    if (absValue(cursorX - targetX) < 15) {
                        cursorX = targetX;
                    } else {
                        cursorX += stepX;
                    }
                }
                if (cursorY != targetY) {
                    if (absValue(cursorY - targetY) < 15) {
                        cursorY = targetY;
                    } else {
                        cursorY += stepY;
                    }
                }
                if (cursorX == targetX && cursorY == targetY) {
                    carouselState = 0;
                }
                requestRepaint();
                break;
            default:
                break;
        }
        updateBounce();
    }

    private static void refreshGameSelect() {
        String lockedText = getText(561);
        String title = getText(562);
        String scoreLabel = new StringBuffer().append(getText(532)).append(" ").toString();
        if (!isGameLocked(gameAtSlot(selectedSlot)) || !isGameLocked(currentGame)) {
            backgroundDirty = true;
        }
        currentGame = gameAtSlot(selectedSlot);
        String info;
        if (!isGameLocked(currentGame)) {
            if (currentGame == 3) {
                title = getText(749);
            } else {
                title = getText(535 + currentGame);
            }
            info = new StringBuffer().append(scoreLabel).append("\\2").append(formatScore(bestScores[currentGame])).toString();
            setSoftKeys(1, 7);
        } else {
            info = new StringBuffer().append(scoreLabel).append("\\0").append(lockedText).toString();
            setSoftKeys(-1, 7);
        }
        selectElement(43, 25);
        if (isGameLocked(currentGame)) {
            elementFrame = 6;
        } else {
            elementFrame = currentGame;
        }
        applyElement(43, 25);
        selectElement(43, 24);
        elementStringIndex = 3;
        elementStrings[3] = title;
        applyElement(43, 24);
        selectElement(43, 9);
        elementStringIndex = 1;
        elementStrings[1] = info;
        applyElement(43, 9);
    }

    private static void drawGameSelectBackground(Graphics graphics) {
        if (backgroundDirty) {
            if (screenPhase == 0) {
                graphics.setClip(0, 0, 320, 240);
            } else {
                graphics.setClip(0, 120, 320, 240);
            }
            drawLayout(graphics, 43, 0, 0);
            graphics.setClip(0, 224, 320, 17);
            graphics.setColor(0);
            graphics.fillRect(0, 224, 320, 17);
            backgroundDirty = false;
        }
    }

    // Bresenham line whose alpha drops by one per pixel.
    private static void drawFadingLine(Graphics graphics, int color, int x1, int y1, int x2, int y2) {
        int argb = color & 0xffffff | 0xff000000;
        int dirX = x2 - x1 >= 0 ? 1 : -1;
        int dirY = y2 - y1 >= 0 ? 1 : -1;
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int steps = Math.max(dx, dy);
        int alpha = 255;
        if (steps == 0) {
            setArgbColor(graphics, argb);
            graphics.drawLine(x1, y1, x1, y1);
        }
        if (dy <= dx) {
            int x = x1;
            int y = y1;
            int error = -dx;
            steps++;
            while (true) {
                int remaining = steps;
                steps = remaining - 1;
                if (remaining <= 0 || alpha <= 0) {
                    return;
                }
                setArgbColor(graphics, argb);
                graphics.drawLine(x, y, x, y);
                x += dirX;
                if ((error += 2 * dy) > 0) {
                    error -= 2 * dx;
                    y += dirY;
                }
                alpha--;
                argb = color & 0xffffff | alpha << 24;
            }
        }
        int x = x1;
        int y = y1;
        int error = -dy;
        steps++;
        while (true) {
            int remaining = steps;
            steps = remaining - 1;
            if (remaining <= 0 || alpha <= 0) {
                break;
            }
            setArgbColor(graphics, argb);
            graphics.drawLine(x, y, x, y);
            y += dirY;
            if ((error += 2 * dx) > 0) {
                error -= 2 * dy;
                x += dirX;
            }
            alpha--;
            argb = color & 0xffffff | alpha << 24;
        }
    }

    private static void updateBounce() {
        if (frameCount % 1L == 0L) {
            if (absValue(bounceOffset) > 5) {
                bounceStep = -bounceStep;
            }
            bounceOffset += bounceStep;
        }
    }

    private static void refreshGameSetup() {
        selectElement(44, 1);
        elementTextId = 16 + currentMode;
        applyElement(44, 1);
        selectElement(44, 2);
        elementTextId = 535 + currentGame;
        applyElement(44, 2);
        selectElement(44, 3);
        if (isGameLocked(currentGame)) {
            elementFrame = 6;
            setSoftKeys(-1, -2);
        } else {
            setSoftKeys(1, -2);
            elementFrame = currentGame;
        }
        applyElement(44, 3);
        selectElement(44, 10);
        elementFrame = currentMode;
        applyElement(44, 10);
        selectElement(44, 20);
        elementTextId = optionEnabled ? 751 : 752;
        applyElement(44, 20);
        selectElement(44, 15);
        elementTextId = 756 + optionRow;
        applyElement(44, 15);
        if (optionRow == 0) {
            selectElement(44, 30);
            arrowX = elementX;
            arrowY = elementY;
        } else {
            selectElement(44, 40);
            arrowX = elementX;
            arrowY = elementY;
        }
        requestRepaint();
    }

    private static void updateGameSetup() {
        if (isKeyRepeated(4)) {
            if (optionRow == 1) {
                currentGame++;
                if (currentGame > 5) {
                    currentGame = 0;
                }
                playSound(33);
            } else {
                optionEnabled = !optionEnabled;
            }
            refreshGameSetup();
        } else if (isKeyRepeated(3)) {
            if (optionRow == 1) {
                currentGame--;
                if (currentGame < 0) {
                    currentGame = 5;
                }
                playSound(33);
            } else {
                optionEnabled = !optionEnabled;
            }
            refreshGameSetup();
        } else if (isKeyPressed(1)) {
            if (optionRow == 1) {
                optionRow = 0;
                refreshGameSetup();
            }
        } else if (isKeyPressed(2)) {
            if (optionRow == 0) {
                optionRow = 1;
                refreshGameSetup();
            }
        } else if (isKeyPressed(19)) {
            switchScreen(1, true, true);
            settingsChanged = true;
            setSoftKeys(1, 0);
            playSound(34);
        } else if ((isKeyPressed(18) || isKeyPressed(5)) && !isGameLocked(currentGame)) {
            enterScreen(20 + currentMode);
            playSound(34);
        }
        updateBounce();
    }

    private static void drawGameSetup(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        drawBackground(graphics);
        drawLayout(graphics, 44, 0, 0);
    }

    private static void refreshModeInfo() {
        if (menuType == 1) {
            selectElement(5, 6);
            elementFrame = modeScreens[currentMode] - 20;
            elementHidden = !isModeUnlocked(currentGame, currentMode);
            applyElement(5, 6);
            selectElement(5, 7);
            elementHidden = isModeUnlocked(currentGame, currentMode);
            applyElement(5, 7);
        }
        if (menuType == 1 && currentMode == 3 && !isModeUnlocked(currentGame, currentMode)) {
            if (lockReason[0] != -1) {
                selectElement(8, 1);
                elementStringIndex = 0;
                elementStrings[0] = getText(291 + lockReason[0]);
                applyElement(8, 1);
                setSoftKeys(-1, 0);
                return;
            }
            selectElement(7, 11);
            elementStringIndex = 0;
            elementStrings[0] = new StringBuffer().append(collectedCount).append(" ").append(getText(280)).toString();
            applyElement(7, 11);
            selectElement(7, 1);
            elementStringIndex = 1;
            elementStrings[1] = new StringBuffer().append(requiredCount - collectedCount).append(" ").append(getText(280)).toString();
            applyElement(7, 1);
            selectElement(7, 6);
            elementStringIndex = 2;
            elementStrings[2] = "";
            applyElement(7, 6);
        } else {
            if (menuType == 1 && isModeUnlocked(currentGame, currentMode)) {
                for (int i = 1; i < 4; i++) {
                    selectElement(6, i);
                    elementStringIndex = i;
                    elementStrings[i] = getText(562);
                    applyElement(6, i);
                }
                setSoftKeys(-1, 0);
                return;
            }
            int mode = currentMode;
            int layout = 12;
            if (menuType == 1) {
                mode = modeScreens[currentMode] - 20;
                layout = 6;
            }
            selectElement(layout, 1);
            if (menuType == 1 && modeFlags[currentGame][currentMode] == 2) {
                elementStrings[5] = " ";
            } else {
                elementStrings[5] = "";
            }
            if (menuType == 1) {
                elementStrings[5] = new StringBuffer().append(elementStrings[5]).append(getText(16 + mode)).toString();
            } else {
                elementStrings[5] = new StringBuffer().append(elementStrings[5]).append(getText(16 + mode).toUpperCase()).toString();
            }
            elementStringIndex = 5;
            applyElement(layout, 1);
            for (int line = 1; line < 3; line++) {
                selectElement(layout, line + 1);
                elementStrings[5 + line] = getText(modeDescriptions[mode][line - 1]);
                elementStringIndex = 5 + line;
                applyElement(layout, line + 1);
            }
        }
        setSoftKeys(1, 0);
    }

    private static void updateModeSelect() {
        if (screenPhase == 0) {
            if (previousScreen != 16 && (menuType == 1 && isShopLoading() || menuType == 0 && isMenuLoading())) {
                return;
            }
            if (menuOrigin == 0 && previousScreen != 16) {
                playSound(1);
            } else if (menuOrigin == 1) {
                playSound(2);
            }
            modeElements = new byte[12];
            modeElements[0] = 11;
            modeElements[1] = 12;
            modeElements[2] = 13;
            modeElements[3] = 14;
            modeElements[4] = 15;
            modeElements[5] = 16;
            modeElements[6] = 17;
            modeElements[7] = 18;
            modeElements[8] = 19;
            modeElements[9] = 20;
            modeElements[10] = 21;
            modeElements[11] = 22;
            modeScreens = gameModeScreens[currentGame];
            requestRepaint();
            if (menuType == 1) {
                loadShopData();
            }
            selectElement(12, 1);
            elementTextId = menuType == 3 ? 60 : 563;
            applyElement(12, 1);
            refreshModeInfo();
            if (menuType == 0 && shouldShowTip()) {
                showTip(16);
            }
            if (menuType != 1) {
                selectElement(12, 30);
                arrowX = elementX;
                arrowY = elementY;
            }
            modeChosen = false;
            return;
        }
        if (screenPhase == 2) {
            return;
        }
        if (updateModeCursor()) {
            refreshModeInfo();
        } else {
            if (isKeyPressed(19)) {
                if (menuType == 1) {
                    enterScreen(7);
                    return;
                }
                if (menuType == 0) {
                    switchScreen(3, false, true);
                    return;
                }
                if (menuType == 3) {
                    returnMenuType = 1;
                } else {
                    returnMenuType = 0;
                }
                menuType = 2;
                switchScreen(12, false, true);
                return;
            }
            if (isKeyPressed(5) || isKeyPressed(18)) {
                if (menuType == 1) {
                    if ((currentMode == 3 && lockReason[0] == -1 || currentMode != 3) && !isModeUnlocked(currentGame, currentMode)) {
                        if (storedValue(0) > credits) {
                            if (currentGame != 0) {
                                showMessage(getText(592), -1, false, false);
                                return;
                            }
                            credits = 50;
                        }
                        enterScreen(modeScreens[currentMode]);
                    }
                } else if (menuType == 0) {
                    switchScreen(18, false, true);
                } else if (menuType == 3) {
                    currentGame = 0;
                    enterScreen(20 + currentMode);
                } else {
                    showDialog(getText(622 + currentMode), getText(636 + currentMode));
                }
                if (transitionState == 1) {
                    playSound(34);
                }
            }
        }
        if (menuType == 1 && pendingUnlock[0] == currentGame) {
            if (!unlockSprite.isFinished()) {
                unlockSprite.update(30);
            } else {
                unlockedModes[currentGame] |= 1 << pendingUnlock[1];
                pendingUnlock[0] = -1;
                pendingUnlock[1] = -1;
                saveProgress();
            }
            requestRepaint();
        }
        if (menuType != 1) {
            updateBounce();
        }
    }
}
