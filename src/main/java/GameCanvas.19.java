import java.util.Calendar;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public static boolean isActive;
    public static int frameCount3;
    public static int frameCount4;
    static boolean paused2;
    public static int currentPage;
    public static byte[] bitmapData;
    public static short[] levelData;
    public static int cursorX;
    public static int bonusPoints;
    public static int cursorCount;
    public static int scoreBonus;
    public static int cursorCol;
    public static boolean isRunning;
    public static boolean fadeLevelUnused;
    public static boolean canRaise;
    public static boolean autoPlay;
    public static byte[] bonusData;
    public static short[] cardRanks;
    static final short[] SCORE_TABLE;
    public static int animateMenuItems;
    public static int scoreLow;
    public static int healthBonus;
    public static int comboBonus;
    public static int flashTimer;
    public static int bestScore;
    public static byte[] ambientSfx;
    public static boolean[] sfxEnabled;
    public static int cardDeckIndex;
    public static Sprite[] cardSlots;
    public static int tileIndex;
    public static int menuMode;
    public static int currentLevel;
    public static int leftSoftKey;
    public static int difficulty;
    public static int cellHeight;
    public static int fadeLevel;
    public static Image titleImage;
    public static Graphics frameBuffer;
    public static Cursor hudSprite;
    public static Cursor bannerSprite;
    public static boolean bannerShown;
    public static int bannerTimer;
    public static int[] bonusSlots;
    public static int bonusSlotA;
    public static int bonusSlotB;
    public static int bonusSlotC;
    public static int bonusSlotD;
    public static boolean bonusActive2;
    static Cursor[] actorList;
    static byte[][] tableau;
    static int cellX;
    static int cursorColField;
    static int cursorRow;
    static int gridTemp;
    static int wasteCount;
    public static int cursorSlot;
    public static boolean dayCounterFlag;
    public static int actionFlag;
    public static int elapsedMs2;
    public static int moveCount;
    static int phase;
    static int gameMode2;
    public static boolean dirty;
    static int brickRows;
    public static boolean confirmPending;
    public static int cursorIndex;
    public static int enemyKills;
    public static int enemyTarget;
    public static int bombCount;
    static int hiScore;
    static int savedMonth;
    static int lives;
    static int fuseTicks;
    static int explodeRadius;
    static int currentYear;
    static int currentMonth;
    static int currentDay;
    static final byte[] daysInMonth;
    static int weekOffset;
    public static int selectedOption;
    public static int monthNumber;
    public static int dayNumber;
    public static int contentHeight;
    public static int minuteNumber;
    public static String dateText;
    public static boolean dateShown;
    static final byte[] boardCells;
    public static Calendar calendar;
    public static int cardCount2;
    static int fieldWidth;
    static int dayOffset;
    static int columnIndex;
    public static boolean canSaveState;
    static Image backImage;
    static boolean hasBackImage;
    static int betLevelIndex;
    static final byte[][] itemTable;
    public static boolean envelopeEnabled;
    public static byte[] options;
    public static byte[] animFrames;
    public static int baseTime;
    public static int menuItemCount;
    public static int[][] highScores;
    public static byte[] dataBlock2;
    static int layoutX;
    static int animCount2;
    static int animSpeed;
    static int branchCount;
    static int branchDepth;
    static int textId;
    static int opcode2;
    static boolean branchActive;
    static int alpha;
    static int anchor;
    static String[] itemLabels;

    private static void initOptions() {
        if (phase == 4) {
            bombCount = 3;
            enemyTarget = 4;
            if (options[2] > 0 || options[3] > 0 || options[4] > 0) {
                enemyKills = 50;
            } else {
                enemyKills = 56;
                enemyTarget--;
            }
        } else {
            if (isActive || gameMode2 == 3) {
                bombCount = 105;
                enemyKills = 47;
                enemyTarget = 1;
            } else {
                bombCount = 105;
                enemyKills = 17;
                enemyTarget = 3;
            }
        }
        cursorIndex = 0;
        refreshMenu();
        setTargetScreens(1, 0);
    }

    private static void updateOptions() {
        if (keyTapped(1)) {
            if (--cursorIndex < 0) {
                cursorIndex = enemyTarget - 1;
            }
            refreshMenu();
        } else if (keyTapped(2)) {
            if (++cursorIndex > enemyTarget - 1) {
                cursorIndex = 0;
            }
            refreshMenu();
        } else if (keyHit(5) || keyHit(18)) {
            switch (cursorIndex) {
                case 0:
                    canSaveState = !canSaveState;
                    if (!canSaveState) {
                        stopTrack();
                    } else if (menuMode == 3) {
                        playTrack(0);
                    }
                    break;
                case 1:
                    options[6] = (byte)(1 - options[6]);
                    break;
                case 2:
                    options[7] = (byte)(1 - options[7]);
                    if (options[7] != 0) {
                        dayCounterFlag = false;
                    }
                    break;
                case 3:
                    startScene(14);
                    break;
                default:
                    break;
            }
            refreshMenu();
            playTrack(34);
        } else if (keyHit(19)) {
            saveConfig();
            showScreen(bombCount, false, false);
            prepareScreen(bombCount);
            envelopeEnabled = true;
            playTrack(34);
        }
    }

    private static void paintOptions(Graphics g) {
        g.setClip(0, 0, 320, 240);
        drawCommands(g, enemyKills, 0, 0);
    }

    private static void drawOptionItems() {
        for (int i = 0; i < enemyTarget; i++) {
            scanOpcodes(enemyKills, i + 1);
            alpha = i == cursorIndex ? 0 : 1;
            runScript(enemyKills, i + 1);
            scanOpcodes(enemyKills, i + 10);
            branchActive = i == cursorIndex;
            runScript(enemyKills, i + 10);
        }
        requestRedraw();
    }

    private static void initGameMenu() {
        if (gameMode2 == 2) {
            bombCount = 3;
            enemyKills = 19;
            enemyTarget = 8;
        } else {
            if (!isActive && gameMode2 != 3 && gameMode2 != 0) {
                bombCount = 105;
                enemyKills = 48;
                enemyTarget = 7;
            } else {
                bombCount = 105;
                enemyKills = 49;
                enemyTarget = 2;
            }
        }
        drawOptionItems();
        setTargetScreens(1, 0);
    }

    private static void updateGameMenu() {
        if (keyTapped(1)) {
            if (--cursorIndex < 0) {
                cursorIndex = enemyTarget - 1;
            }
            drawOptionItems();
        } else if (keyTapped(2)) {
            if (++cursorIndex > enemyTarget - 1) {
                cursorIndex = 0;
            }
            drawOptionItems();
        } else if (keyHit(5) || keyHit(18)) {
            // menus other than 19 have no entry for case 1, so later items shift by one
            int i = (enemyKills == 19 || cursorIndex <= 0) ? cursorIndex : (cursorIndex + 1);
            switch (i) {
                case 0:
                    if (gameMode2 == 2) {
                        betLevelIndex = 0;
                        showScreen(1, false, true);
                    } else {
                        int j = gameMode2 != 1 ? betLevelIndex : itemTable[difficulty][betLevelIndex] - 20;
                        showTextPage(getString2(622 + j), getString2(636 + j));
                    }
                    break;
                case 1:
                    betLevelIndex = 0;
                    gameMode2 = 3;
                    showScreen(1, true, true);
                    break;
                case 2:
                    showTextPage(getString2(614), getString2(650));
                    break;
                case 3:
                    showTextPage(getString2(616), getString2(652));
                    break;
                case 4:
                    showTextPage(getString2(617), getString2(653));
                    break;
                case 5:
                    showTextPage(getString2(620), getString2(654));
                    break;
                case 6:
                    showTextPage(getString2(618), getString2(655));
                    break;
                case 7:
                    showTextPage(getString2(619), getString2(656));
                    break;
            }
            playTrack(34);
        } else if (keyHit(19)) {
            showScreen(bombCount, false, false);
            prepareScreen(bombCount);
            envelopeEnabled = true;
            playTrack(34);
        }
    }

    private static void paintGameMenu(Graphics g) {
        g.setClip(0, 0, 320, 240);
        drawCommands(g, enemyKills, 0, 0);
    }

    private static void drawStatusBar(Graphics g, boolean from1000Up, boolean from2000Up) {
        if (from2000Up && gameMode2 != 3 && !isActive) {
            cardSlots[34].draw(g, 2, 0, 0, 0);
            if (gameMode2 == 1 && currentLevel != 32) {
                if (moveCount < animateMenuItems) {
                    cardSlots[22].setFrame(1);
                } else if (moveCount == animateMenuItems) {
                    cardSlots[22].setFrame(0);
                } else {
                    cardSlots[22].setFrame(2);
                }
            } else {
                cardSlots[22].setFrame(0);
            }
            int maxScore = tileIndex;
            if (currentLevel == 21) {
                maxScore = 35;
            } else if (currentLevel == 25) {
                maxScore = 48;
            }
            cardSlots[22].drawText(g, "" + moveCount + "\\0/" + (gameMode2 == 1 && currentLevel != 32 ? animateMenuItems : maxScore), 40, 2, 20);
        }
        if (from1000Up && gameMode2 != 3 && !isActive) {
            cardSlots[22].setFrame(0);
            cardSlots[34].draw(g, 3, 0, 0, 0);
            cardSlots[22].drawText(g, formatTime(elapsedMs2 / 1000), 280, 2, 24);
        }
    }

    private static void paintBackgroundImage(Graphics g) {
        if (dirty) {
            if (hasBackImage && backImage != null) {
                g.drawImage(backImage, 0, 0, 0);
            } else {
                drawCommands(g, 0, 0, 0);
            }
        }
    }

    private static boolean isLeapYear(int i) {
        return (i % 4 == 0 && i % 100 != 0) || i % 400 == 0;
    }

    private static void setMonth(int i) {
        if (lives > fieldWidth) {
            lives -= fieldWidth;
        }
        calendar.set(2, i);
        fieldWidth = daysInMonth[i];
        if (isLeapYear(hiScore) && i == 1) {
            fieldWidth++;
        }
        if (lives < 1) {
            lives += fieldWidth;
        }
        calendar.set(5, 1);
        // weekday of the first day of the month, 0 = Sunday
        weekOffset = calendar.get(7) - 1;
        dayOffset = columnIndex = weekOffset;
    }

    private static void drawPlayerSlots() {
        for (int i = 0; i < 4; i++) {
            scanOpcodes(35, i + 1);
            alpha = selectedOption == i ? 2 : 0;
            runScript(35, i + 1);
            scanOpcodes(35, i + 10);
            alpha = selectedOption == i ? 0 : 1;
            runScript(35, i + 10);
            scanOpcodes(35, i + 24);
            alpha = selectedOption == i ? 1 : 0;
            runScript(35, i + 24);
        }
    }

    private static void updatePlayerSlots() {
        if (keyTapped(1)) {
            if (--selectedOption < 0) {
                selectedOption = 3;
            }
            drawPlayerSlots();
            requestRedraw();
        } else if (keyTapped(2)) {
            if (++selectedOption >= 4) {
                selectedOption = 0;
            }
            drawPlayerSlots();
            requestRedraw();
        } else if (keyHit(5) || keyHit(18)) {
            playTrack(34);
            switch (selectedOption) {
                default: break;
                case 0:
                    loadRecords();
                    savedMonth = currentMonth;
                    lives = currentDay;
                    hiScore = currentYear;
                case 3:
                    showScreen(103, true, true);
                    break;
                case 1:
                    showScreen(220, true, true);
                    break;
                case 2:
                    loadRecords2();
                    showScreen(102, false, true);
                    break;
            }
        } else if (keyHit(19)) {
            openPanel(3);
        }
    }

    private static void paintSlots(Graphics g) {
        drawCommands(g, 35, 0, 0);
    }

    private static void drawItemDetails() {
        for (int i = 0; i < 12; i++) {
            scanOpcodes(38, i + 1);
            alpha = betLevelIndex == i ? 2 : 0;
            runScript(38, i + 1);
            scanOpcodes(38, i + 20);
            alpha = betLevelIndex == i ? 2 : 0;
            runScript(38, i + 20);
        }
        scanOpcodes(38, 40);
        anchor = 0;
        itemLabels[0] = getString2(textId) + " " + getString2(16 + betLevelIndex);
        runScript(38, 40);
        short s = cardRanks[betLevelIndex];
        scanOpcodes(38, 41);
        anchor = 1;
        itemLabels[1] = getString2(textId) + " " + countBits(s & 7) + "/3";
        runScript(38, 41);
        scanOpcodes(38, 42);
        anchor = 2;
        itemLabels[2] = getString2(textId) + " " + countBits(s >> 3 & 7) + "/3";
        runScript(38, 42);
        scanOpcodes(38, 43);
        anchor = 3;
        itemLabels[3] = getString2(textId) + " " + countBits(s >> 6 & 7) + "/3";
        runScript(38, 43);
    }

    private static void updateItemDetails() {
        if (handleMenuInput()) {
            drawItemDetails();
        } else if (keyHit(19)) {
            showScreen(100, true, true);
        } else if (keyHit(5) || keyHit(18)) {
            showScreen(103, true, true);
        }
        requestRedraw();
    }

    private static void paintItemDetails(Graphics g) {
        drawCommands(g, 38, 0, 0);
    }

    private static void initCalendar() {
        setTargetScreens(1, 0);
        scanOpcodes(40, 19);
        textId = 523;
        runScript(40, 19);
        for (int i = 20; i < 26; i++) {
            scanOpcodes(40, i);
            textId = 524 + i - 20;
            runScript(40, i);
        }
        updateDiaryStats();
        requestRedraw();
    }

    private static void moveCalendar(int n) {
        lives += n;
        if (lives < 1) {
            if (--savedMonth < 0) {
                savedMonth = 11;
                calendar.set(1, --hiScore);
            }
        } else if (lives > fieldWidth) {
            if (++savedMonth > 11) {
                savedMonth = 0;
                calendar.set(1, ++hiScore);
            }
        }
        setMonth(savedMonth);
        updateDiaryStats();
    }

    private static boolean updateCalendar() {
        int n = 0;
        boolean update = false;
        if (keyTapped(3)) {
            n = -1;
        } else if (keyTapped(4)) {
            n = 1;
        } else if (keyTapped(1)) {
            n = -7;
        } else if (keyTapped(2)) {
            n = 7;
        } else if (isKeyPressed(5) && cardCount2 > 1) {
            update = true;
        } else if (isKeyPressed(19)) {
            showScreen(3, true, true);
        }
        if (n != 0) {
            moveCalendar(n);
            update = true;
        }
        if (update) {
            requestRedraw();
        }
        return update;
    }

    private static void exitCalendar() {
        if (keyHit(18) || keyHit(5)) {
            showScreen(menuMode, false, true);
        } else if (keyHit(19)) {
            showScreen(menuMode, false, true);
            hiScore = currentYear;
            savedMonth = currentMonth;
            lives = currentDay;
            fuseTicks = explodeRadius;
        } else {
            updateCalendar();
        }
    }

    private static void paintCalendar(Graphics g) {
        drawCommands(g, 40, 0, 0);
        int px, py, row = 0;
        for (int i = 1; i <= fieldWidth; i++) {
            px = 97 + columnIndex * 22;
            py = 94 + row * 20;
            if (i == lives) {
                g.setColor(0xFFFFFF);
                g.drawRect(87 + columnIndex * 22, 84 + row * 20, 19, 17);
            }
            columnIndex++;
            cardSlots[22].setFrame(columnIndex == 0 ? 1 : 0);
            cardSlots[22].drawText(g, "" + i, px, py, 3);
            if (columnIndex == 7) {
                row++;
                columnIndex = 0;
            }
        }
        columnIndex = dayOffset;
    }

    private static void layoutText() {
        monthNumber = 0;
        cardSlots[3].setMode(1);
        scanOpcodes(41, 4);
        int k, m, n = branchCount;
        if (selectedOption == 2) {
            scanOpcodes(54, 20);
            contentHeight = branchCount;
        } else {
            cardSlots[3].measure(dateText, animSpeed);
            short[] ss = null;
            ss = cardSlots[3].measure(dateText, animSpeed);
            contentHeight = ss[0] * (cardSlots[3].getHeight() + cardSlots[3].getWidth());
        }
        dayNumber = contentHeight - n;
        scanOpcodes(39, 1);
        k = branchCount;
        scanOpcodes(41, 4);
        m = branchCount;
        n = animCount2;
        scanOpcodes(41, 3);
        // scroll thumb height in proportion to the visible part of the content
        minuteNumber = branchCount = k >= contentHeight ? m : k * m / contentHeight;
        animCount2 = n;
        runScript(41, 3);
    }

    private static void initGridScreen() {
        dateShown = true;
        dayNumber = 100;
        int i, j;
        setTargetScreens(-1, 0);
        switch (selectedOption) {
            default:
                break;
            case 0:
                setTargetScreens(9, 0);
                scanOpcodes(39, 2);
                textId = 513;
                runScript(39, 2);
                scanOpcodes(39, 10);
                branchDepth = 0;
                runScript(39, 10);
                setMonth(savedMonth);
                updateDiaryStats();
                break;
            case 1:
                scanOpcodes(39, 2);
                textId = 514;
                runScript(39, 2);
                scanOpcodes(39, 3);
                i = cursorRow * 9 + cursorColField;
                itemLabels[0] = new StringBuffer().append(getString2(665)).append(" ").append(i + 1).toString();
                anchor = 0;
                opcode2 = 0;
                runScript(39, 3);
                scanOpcodes(39, 10);
                branchDepth = 1;
                runScript(39, 10);
                j = absValue(boardCells[i]);
                dateText = "\\1" + getString2(665) + "\n\\0" + getString2(291 + j);
                int row = rowOf(j), col;
                if ((col = colOf(j)) >= 4) {
                    col += 2;
                } else if (col >= 3) {
                    col++;
                }
                int item = itemTable[row][col] - 20;
                if (animFrames[j] == 2) {
                    dateText += "\n\n\\1" + getString2(666) + "\n\\0" + getString2(675) + " " + getString2(535 + row) + "\n" + getString2(564) + " " + getString2(16 + item);
                }
                layoutText();
                break;
            case 2:
                dateText = "";
                scanOpcodes(39, 2);
                textId = 515;
                runScript(39, 2);
                scanOpcodes(39, 3);
                itemLabels[9] = getString2(16 + betLevelIndex);
                anchor = 9;
                opcode2 = 0;
                runScript(39, 3);
                scanOpcodes(39, 10);
                branchDepth = 2;
                runScript(39, 10);
                scanOpcodes(41, 4);
                layoutText();
                for (int k = 1; k < 10; k++) {
                    boolean flag = (cardRanks[betLevelIndex] & 1 << k - 1) == 0;
                    scanOpcodes(54, k);
                    itemLabels[k - 1] = getLabel(betLevelIndex, k - 1);
                    if (findSheet(itemLabels[k - 1], 54, k) == 1) {
                        itemLabels[k - 1] = "\n" + itemLabels[k - 1];
                    }
                    anchor = k - 1;
                    runScript(54, k);
                    scanOpcodes(54, k + 10);
                    branchActive = !flag;
                    runScript(54, k + 10);
                    scanOpcodes(54, k + 20);
                    branchActive = !flag;
                    branchDepth = betLevelIndex;
                    runScript(54, k + 20);
                    scanOpcodes(54, k + 30);
                    branchActive = flag;
                    runScript(54, k + 30);
                }
                break;
            case 3:
                initStats();
                break;
        }
        scanOpcodes(39, 20);
        branchActive = selectedOption == 0 || selectedOption == 3;
        runScript(39, 20);
        scanOpcodes(39, 21);
        branchActive = selectedOption == 0 || selectedOption == 3;
        runScript(39, 21);
        requestRedraw();
    }

    private static void initStats() {
        scanOpcodes(39, 2);
        textId = 516;
        runScript(39, 2);
        scanOpcodes(39, 3);
        textId = 16 + betLevelIndex;
        anchor = -1;
        runScript(39, 3);
        scanOpcodes(39, 10);
        branchDepth = 3;
        runScript(39, 10);
        scanOpcodes(51, 1);
        itemLabels[0] = formatScore(highScores[betLevelIndex][0]);
        anchor = 0;
        runScript(51, 1);
        scanOpcodes(51, 2);
        itemLabels[1] = "" + highScores[betLevelIndex][1];
        anchor = 1;
        runScript(51, 2);
        scanOpcodes(51, 3);
        itemLabels[2] = "" + highScores[betLevelIndex][2];
        anchor = 2;
        runScript(51, 3);
        int percent = highScores[betLevelIndex][1] == 0 ? 0 : highScores[betLevelIndex][2] * 100 / highScores[betLevelIndex][1];
        scanOpcodes(51, 4);
        itemLabels[3] = percent + "%";
        anchor = 3;
        runScript(51, 4);
        scanOpcodes(51, 5);
        itemLabels[4] = formatTime(menuItemCount);
        anchor = 4;
        runScript(51, 5);
        scanOpcodes(51, 6);
        itemLabels[5] = formatScore(baseTime);
        anchor = 5;
        runScript(51, 6);
        dateText = "";
        layoutText();
    }

    private static void updateScroll() {
        int n = 0;
        boolean update = false;
        if (keyHit(5) || keyHit(18)) {
            switch (selectedOption) {
                case 0:
                    showScreen(219, true, true);
                    break;
            }
        } else if (keyHit(3)) {
            n = -1;
        } else if (keyHit(4)) {
            n = 1;
        } else if (keyRepeat(1)) {
            if (monthNumber > 0) {
                monthNumber -= 6;
            }
            update = true;
        } else if (keyRepeat(2)) {
            if (monthNumber < dayNumber) {
                monthNumber += 6;
            }
            update = true;
        } else if (keyHit(19)) {
            showScreen(selectedOption == 0 ? 100 : menuMode, true, true);
        }
        if (n != 0) {
            if (selectedOption == 0) {
                moveCalendar(n);
                layoutText();
            } else if (selectedOption == 3) {
                betLevelIndex += n;
                if (betLevelIndex < 0) {
                    betLevelIndex = 11;
                } else if (betLevelIndex > 11) {
                    betLevelIndex = 0;
                }
                initStats();
            }
            update = true;
            dateShown = true;
        }
        if (update) {
            requestRedraw();
        }
    }

    private static void paintScroll(Graphics g) {
        if (dateShown) {
            g.setClip(0, 0, 320, 240);
            drawCommands(g, 39, 0, 0);
            dateShown = false;
        }
        scanOpcodes(39, 1);
        int cx = layoutX;
        int cy = animCount2;
        int ch = branchCount;
        g.setClip(layoutX, animCount2, animSpeed, branchCount);
        scanOpcodes(41, 4);
        int k = branchCount, m = animCount2, rw = animSpeed, rx = layoutX;
        scanOpcodes(41, 3);
        // move the scroll thumb along with the scroll offset
        animCount2 = ch >= contentHeight ? m : m + monthNumber * (k - minuteNumber) / (contentHeight - k);
        runScript(41, 3);
        drawCommands(g, 41, cx, cy);
        int px = cx + rx, py = cy + m, ty = py - monthNumber % 16 - 4;
        // ruled lines that scroll together with the text
        for (int i = 1; i <= k + 16; i += 16) {
            g.setColor(10721210);
            g.drawLine(px, ty + i, px + rw, ty + i);
        }
        if (selectedOption == 2) {
            drawCommands(g, 54, 0, -4 - monthNumber);
        } else if (selectedOption == 3) {
            drawCommands(g, 51, 0, 0);
        } else {
            short[] ss = cardSlots[3].measure(dateText, animSpeed);
            cardSlots[3].setFrame(0);
            cardSlots[3].drawLines(g, dateText, ss, px, py - monthNumber, 0, -1, 20);
        }
    }

    private static void updateGrid() {
        if (menuMode != 103) {
            cursorColField = 0;
            cursorRow = 0;
        }
        resetGrid();
        refreshGridCell();
    }

    private static void refreshGridCell() {
        if (animFrames[absValue(boardCells[cursorRow * 9 + cursorColField])] == 2 || absValue(boardCells[cursorRow * 9 + cursorColField]) == dataBlock2[0]) {
            setTargetScreens(1, 0);
        } else {
            setTargetScreens(-1, 0);
        }
        requestRedraw();
    }

    private static void handleGridKeys() {
        if (keyHit(18) || keyHit(5)) {
            if (leftSoftKey == 1) {
                showScreen(103, true, true);
            }
        } else if (keyHit(19)) {
            showScreen(100, true, true);
        } else if (keyTapped(3)) {
            if (--cursorColField < 0) {
                cursorColField = 8;
            }
            refreshGridCell();
        } else if (keyTapped(4)) {
            if (++cursorColField >= 9) {
                cursorColField = 0;
            }
            refreshGridCell();
        } else if (keyTapped(1)) {
            if (--cursorRow < 0) {
                cursorRow = 7;
            }
            refreshGridCell();
        } else if (keyTapped(2)) {
            if (++cursorRow >= 8) {
                cursorRow = 0;
            }
            refreshGridCell();
        }
    }
}
