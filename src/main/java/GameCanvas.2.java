import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {
    public static int frameCount3;
    public static int frameCount4;
    static boolean paused2;
    public static int currentPage;
    public static boolean musicOn;
    public static int drawCount2;
    public static int offsetX;
    public static int offsetY;
    public static byte[] saveData2;
    public static short[] stageRules;
    static boolean optionFlag;
    static int dropTimer;
    static int dropStep;
    public static int cursorX2;
    public static int moveTally;
    public static int offsetX2;
    public static int offsetY2;
    public static int cursorY;
    public static int cursorX;
    public static int bonus;
    public static int cursorCount;
    public static boolean gameOver;
    public static boolean dealt;
    public static boolean canRaise;
    public static boolean autoPlay;
    public static byte[] bonusData;
    public static byte[] cardFlags;
    public static boolean won;
    static boolean loaded;
    static boolean hasRoyal;
    public static int comboCount;
    static int carryOver;
    static int carryOverAlt;
    static final byte[][] targetTable;
    static final short[] SCORE_TABLE;
    static final byte[] levelMultipliers;
    static final byte[][] bonusTable;
    public static int bonusCount;
    public static int bonusPoints;
    public static int selectedLevel;
    public static int bonusAward;
    public static int baseAward;
    public static int bonusRate;
    public static int bonusLimit;
    public static int alphaLevel;
    public static int frameCount2;
    public static int animCount;
    public static int highScore;
    public static int bestTime2;
    public static int[] counters;
    public static boolean[] enabledFlags;
    public static byte[] buffer;
    public static int selectedIndex;
    public static int gameMode;
    public static int currentLevel;
    public static int difficulty;
    static byte[] dealtCards;
    static String[] labelStrings;
    static byte[] cardSuits2;
    static int cardIndex;
    static Item[] items;
    static byte[][] tableau;
    static int lastCardIndex;
    static int wasteCount;
    public static boolean dataLoaded;
    public static int elapsedMs2;
    public static int bonusTime;
    public static int hintCount;
    public static int moveCount;
    static int gameMode2;
    public static boolean gameOver3;
    public static boolean gameWon;
    static int frameTick;
    public static int state;
    static long lastTick;
    public static int wasteSize;
    public static byte[][] foundations;
    public static int heldCount;
    static int readOffset;
    public static byte[] freeCells;
    public static String dateText;
    static int betLevelIndex;
    public static byte[] patchData;
    public static byte[] animFrames;
    public static int baseTime;
    public static int[][] highScores;
    public static byte[] dataBlock2;
    public static boolean audioMuted;
    static int branchDepth;
    static boolean branchActive;
    static int anchor;
    static String[] dayLabels;

    private static void evaluateRules() {
        if (gameMode2 != 1 || stageRules == null || 17 == gameMode || state == 221 || gameMode == 109) return;
        short s = 0;
        String s2 = "";
        for (int i = 0; i < stageRules.length; ++i) {
            final short n = stageRules[i];
            // 258 and 357 mark rules that have already fired
            if (n == 258 || n == 357) continue;
            if (n == 259) {
                // skip the arguments of a fired rule
                i += stageRules[i + 1];
            } else {
                if (n < 257) {
                    s = n;
                } else {
                    int n2 = -1;
                    switch (n) {
                        case 260: {
                            final short n3 = stageRules[++i];
                            if (gameWon && (n3 == -1 || elapsedMs2 <= n3 * 1000 * 60)) {
                                s2 = ((n3 != -1) ? replaceText(getString2(242), "%s", n3 + "") : getString2(193));
                                n2 = 1;
                                break;
                            }
                            break;
                        }
                        case 261: {
                            final short s3;
                            if ((s3 = stageRules[++i]) == -3) {
                                if (currentLevel == 29 || currentLevel == 24) {
                                    if (dropTimer > 1 && autoPlay) {
                                        s2 = getString2(254);
                                        n2 = 1;
                                        break;
                                    }
                                } else if (dropTimer == 1 && canRaise) {
                                    s2 = getString2(200);
                                    n2 = 1;
                                    break;
                                }
                            } else if (dropTimer == s3) {
                                s2 = replaceText(getString2(196), "%s", s3 + "");
                                n2 = 1;
                            }
                            break;
                        }
                        case 262: {
                            if (bonusTime == 4) {
                                s2 = getString2(194);
                                n2 = 0;
                                break;
                            }
                            break;
                        }
                        case 263: {
                            final short n3 = stageRules[++i];
                            if (n3 == -1 && heldCount == 0) {
                                for (int j = 0; j < tableau.length; ++j) {
                                    if (checkColumn(tableau[j])) {
                                        s2 = replaceText(getString2(253), "%s", n3 + "");
                                        n2 = 1;
                                        break;
                                    }
                                }
                                break;
                            }
                            if (dropStep == n3) {
                                s2 = replaceText(getString2(243), "%s", n3 + "");
                                n2 = 1;
                            }
                            break;
                        }
                        case 264: {
                            if (freeCells != null && freeCells[0] == 0 && heldCount == 0) {
                                s2 = getString2(197);
                                n2 = 0;
                                break;
                            }
                            break;
                        }
                        case 265:
                        case 266:
                        case 267: {
                            int n4 = stageRules[++i] * ((n == 267) ? 13 : 1);
                            int n5 = 0;
                            int n6 = 0;
                            if (currentLevel == 28) {
                                n5 = moveCount;
                            } else if (foundations != null) {
                                for (int j = 0; j < 4; ++j) {
                                    final int selected33;
                                    n5 += (selected33 = countSelected(foundations[j]));
                                    if (selected33 == 13) {
                                        ++n6;
                                    }
                                }
                            }
                            if (n5 == n4) {
                                if (n == 265) {
                                    s2 = replaceText(getString2(208), "%s", n5 + "");
                                    n2 = 1;
                                } else if (n == 267) {
                                    s2 = ((n5 / 13 == 1) ? getString2(212) : replaceText(getString2(213), "%s", n5 / 13 + ""));
                                    n2 = 1;
                                }
                                break;
                            }
                            if (n == 266 && n6 == n4) {
                                s2 = getString2((currentLevel == 29) ? 211 : 210);
                                n2 = 1;
                                break;
                            }
                            if (n4 != -1 || moveCount != 1 || !canRaise) {
                                break;
                            }
                            s2 = getString2(200);
                            n2 = 1;
                            break;
                        }
                        case 268: {
                            final short n7 = stageRules[++i];
                            final short n8 = stageRules[++i];
                            int n9 = 0;
                            for (int k = 0; k < tableau.length; ++k) {
                                for (int l = 0; l < tableau[k].length; ++l) {
                                    final byte b;
                                    if (isOddByte(b = tableau[k][l]) && !isHighBitSet(b)) {
                                        ++n9;
                                    }
                                }
                            }
                            if (n7 == n9) {
                                s2 = getString2(n8);
                                n2 = 2;
                                break;
                            }
                            break;
                        }
                        case 269: {
                            final short n10 = stageRules[++i];
                            final short n11 = stageRules[++i];
                            switch (n10) {
                                case -5: {
                                    byte b2;
                                    byte b3;
                                    byte b4;
                                    byte b5;
                                    if (dropTimer == 4 && (((b2 = bonusData[0]) & 0x7F) >> 3 == ((b3 = bonusData[2]) & 0x7F) >> 3 || ((b4 = bonusData[0]) & 0x7F) >> 3 == ((b5 = bonusData[3]) & 0x7F) >> 3)) {
                                        s2 = getString2(n11);
                                        n2 = 2;
                                        break;
                                    }
                                    break;
                                }
                                case -4: {
                                    if (dropTimer > 0 && canRaise) {
                                        s2 = getString2(n11);
                                        n2 = 2;
                                        break;
                                    }
                                    break;
                                }
                                case -3: {
                                    byte b6;
                                    if (dropTimer == 3 && ((b6 = bonusData[0]) & 0x7F) >> 3 == 11) {
                                        s2 = getString2(n11);
                                        n2 = 2;
                                        break;
                                    }
                                    break;
                                }
                                case -2: {
                                    byte b7;
                                    byte b8;
                                    if (dropTimer == 2 && isHighBitSet(bonusData[1]) && ((b7 = bonusData[0]) & 0x7F) >> 3 == 11 && ((b8 = bonusData[1]) & 0x7F) >> 3 == 11) {
                                        s2 = getString2(n11);
                                        n2 = 2;
                                        break;
                                    }
                                    break;
                                }
                                case -1: {
                                    byte b9;
                                    byte b10;
                                    byte b11;
                                    if (dropTimer == 3 && isHighBitSet(bonusData[2]) && ((b9 = bonusData[0]) & 0x7F) >> 3 == 11 && ((b10 = bonusData[1]) & 0x7F) >> 3 == 11 && ((b11 = bonusData[2]) & 0x7F) >> 3 == 11) {
                                        s2 = getString2(n11);
                                        n2 = 2;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case 270: {
                            if (canRaise && bonusTime == 1) {
                                s2 = getString2(223);
                                n2 = 0;
                                break;
                            }
                            break;
                        }
                        case 271: {
                            final short n12 = stageRules[++i];
                            final short n13 = stageRules[++i];
                            int n14 = 0;
                            for (int n15 = 0; n15 < tableau.length; ++n15) {
                                if ((currentLevel != 31 || (n15 != 3 && n15 != 9 && n15 != 10 && n15 != 11)) && tableau[n15][0] == 0) {
                                    ++n14;
                                }
                            }
                            if (heldCount != 0 || (n12 > n14 || currentLevel == 25) && (currentLevel != 25 || n14 <= 0 || !dealt || state == 202)) {
                                break;
                            }
                            s2 = getString2(n13);
                            n2 = 2;
                            break;
                        }
                        case 272: {
                            final short n16 = stageRules[++i];
                            final short n17 = stageRules[++i];
                            if (gameWon && n16 == countBits(comboCount)) {
                                s2 = getString2(n17);
                                n2 = 2;
                                break;
                            }
                            break;
                        }
                        case 273: {
                            if (tableau[6] != null && countSelected(tableau[6]) == 8 && heldCount == 0) {
                                s2 = getString2(207);
                                n2 = 0;
                                break;
                            }
                            break;
                        }
                        case 274: {
                            if (gameWon && cursorCount == 1) {
                                s2 = getString2(224);
                                n2 = 0;
                                break;
                            }
                            break;
                        }
                        case 275: {
                            if (cursorY == 2 && cursorX == 3 && heldCount == 0 && wasteCount == 33 && moveTally != 3) {
                                s2 = getString2(225);
                                n2 = 0;
                                break;
                            }
                            break;
                        }
                        case 276: {
                            final short n18 = stageRules[++i];
                            final short n19 = stageRules[++i];
                            if (!dealt && n18 == dropTimer) {
                                s2 = getString2(n19);
                                n2 = 2;
                                break;
                            }
                            break;
                        }
                        case 277: {
                            final short n20 = stageRules[++i];
                            final short n21 = stageRules[++i];
                            if (currentLevel == 23 && state == 202) {
                                break;
                            }
                            int n22 = 0;
                            for (int n23 = 0; n23 < tableau.length; ++n23) {
                                for (int n24 = 0; n24 < tableau[n23].length; ++n24) {
                                    if (isOddByte(tableau[n23][n24])) {
                                        ++n22;
                                    }
                                }
                            }
                            if (n20 == n22 && n == 277) {
                                s2 = getString2(n21);
                                n2 = 2;
                                break;
                            }
                            break;
                        }
                        case 278: {
                            final short n25 = stageRules[++i];
                            final short n26 = stageRules[++i];
                            int n27 = 0;
                            for (int n28 = 0; n28 < tableau.length; ++n28) {
                                for (int n29 = 0; n29 < tableau[n28].length; ++n29) {
                                    if (isOddByte(tableau[n28][n29])) {
                                        ++n27;
                                    }
                                }
                            }
                            if (dealt && n27 == n25) {
                                s2 = getString2(n26);
                                n2 = 2;
                                break;
                            }
                            break;
                        }
                        case 279: {
                            final short n30 = stageRules[++i];
                            if (!dealt && cursorX2 == 3 && countMarked2(tableau[6]) == 0) {
                                s2 = getString2(n30);
                                n2 = 1;
                                break;
                            }
                            break;
                        }
                        case 281: {
                            final short n31 = stageRules[++i];
                            int n32 = 1;
                            if (dropTimer == n31 && isHighBitSet(bonusData[0])) {
                                final byte b12;
                                final int n33 = ((b12 = bonusData[0]) & 0x6) >> 1;
                                for (int n34 = 1; n34 < 4 && isHighBitSet(bonusData[n34]); ++n34) {
                                    final byte b13;
                                    if (((b13 = bonusData[n34]) & 0x6) >> 1 == n33) {
                                        ++n32;
                                    }
                                }
                                if (n32 >= n31) {
                                    s2 = replaceText(getString2((n31 == 4) ? 251 : 250), "%s", n31 + "");
                                    n2 = 1;
                                    break;
                                }
                                break;
                            } else {
                                break;
                            }
                        }
                        case 282: {
                            byte b14;
                            byte b15;
                            byte b16;
                            byte b17;
                            if (isHighBitSet(bonusData[1]) && ((b14 = bonusData[0]) & 0x6) >> 1 == ((b15 = bonusData[1]) & 0x6) >> 1 && absValue((((b16 = bonusData[0]) & 0x7F) >> 3) - (((b17 = bonusData[1]) & 0x7F) >> 3)) == 1) {
                                s2 = getString2(247);
                                n2 = 0;
                                break;
                            }
                            break;
                        }
                        case 283: {
                            final short n35 = stageRules[++i];
                            int n36 = 1;
                            if (!isHighBitSet(bonusData[0])) {
                                break;
                            }
                            for (int n37 = 1; n37 < n35 && isHighBitSet(bonusData[n37]); ++n37) {
                                byte b18;
                                byte b19;
                                if (((b18 = bonusData[0]) & 0x7F) >> 3 != ((b19 = bonusData[n37]) & 0x7F) >> 3) {
                                    break;
                                }
                                ++n36;
                            }
                            if (n36 == n35) {
                                s2 = getString2((n35 == 2) ? 257 : 244);
                                n2 = 1;
                                break;
                            }
                            break;
                        }
                        case 284: {
                            if (won) {
                                s2 = getString2(258);
                                n2 = 0;
                                break;
                            }
                            break;
                        }
                        case 285: {
                            if (loaded) {
                                s2 = getString2(241);
                                n2 = 0;
                                break;
                            }
                            break;
                        }
                        case 286: {
                            final short s4;
                            if (dropTimer == (s4 = stageRules[++i])) {
                                s2 = replaceText(getString2(252), "%s", s4 + "");
                                n2 = 1;
                                break;
                            }
                            break;
                        }
                        case 287: {
                            if (hasRoyal) {
                                s2 = getString2(245);
                                n2 = 0;
                                break;
                            }
                            break;
                        }
                        case 288: {
                            byte b20;
                            byte b21;
                            byte b22;
                            byte b23;
                            byte b24;
                            byte b25;
                            if (dropStep == 4 && ((b20 = bonusData[0]) & 0x6) >> 1 == ((b21 = bonusData[1]) & 0x6) >> 1 && ((b22 = bonusData[0]) & 0x6) >> 1 == ((b23 = bonusData[2]) & 0x6) >> 1 && ((b24 = bonusData[0]) & 0x6) >> 1 == ((b25 = bonusData[3]) & 0x6) >> 1) {
                                s2 = getString2(259);
                                n2 = 0;
                                break;
                            }
                            break;
                        }
                        case 289: {
                            if (hintCount == 4) {
                                s2 = getString2(260);
                                n2 = 0;
                                break;
                            }
                            break;
                        }
                    }
                    if (n2 >= 0) {
                        int currentLevel2 = 0;
                        if (s == 1 || s == 2 || s == 4) {
                            currentLevel2 = 2;
                            ++animCount;
                        } else if (s == 8 || s == 16 || s == 32) {
                            currentLevel2 = 0;
                            ++highScore;
                        } else if (s == 64 || s == 128 || s == 256) {
                            currentLevel2 = 1;
                            ++bestTime2;
                        }
                        // mark the rule as fired so it is skipped from now on
                        if (n2 == 0) {
                            stageRules[i - 1] = 357;
                            stageRules[i] = 258;
                        } else {
                            stageRules[i - n2 - 1] = 357;
                            stageRules[i - n2] = 259;
                            stageRules[i - n2 + 1] = (short)(byte)n2;
                        }
                        saveRecordsWithFlag (s);
                        addMessage(s2, 4, currentLevel2);
                        switchScreen (107, false, true);
                    }
                }
            }
        }
    }

    private static String replaceText(String s, String s2, String s3) {
        int n;
        if ((n = s.indexOf(s2)) < 0) {
            return s;
        }
        final StringBuffer sb;
        (sb = new StringBuffer(s)).delete(n, n + s2.length());
        sb.insert(n, s3);
        return sb.toString();
    }

    private static void resetInput() {
        carryOver = 0;
        carryOverAlt = 1;
        // keep the last four digits typed
        for (int i = 1; i < 4; ++i) {
            carryOverAlt *= 10;
        }
    }

    private static void appendDigit(int n) {
        carryOver %= carryOverAlt;
        carryOver = carryOver * 10 + n;
    }

    private static void runCheatCode() {
        switch (carryOver) {
            case 1111: {
                gameWon = true;
                wasteSize = 0;
                wasteCount = 0;
                lastCardIndex = 0;
                for (int i = 0; i < tableau.length; ++i) {
                    for (int j = 0; j < tableau[i].length; ++j) {
                        tableau[i][j] = 0;
                    }
                }
                if (foundations != null) {
                    for (int k = 0; k < foundations.length; ++k) {
                        foundations[k][0] = (byte)packDate(12, k % 4);
                        for (int l = 1; l < foundations[k].length; ++l) {
                            foundations[k][l] = (byte)packDate(l - 1, k % 4);
                        }
                    }
                }
                if (freeCells != null) {
                    for (int n = 0; n < freeCells.length; ++n) {
                        freeCells[n] = 0;
                    }
                    return;
                }
                break;
            }
            case 1133: {
                audioMuted = true;
                showDialog(222);
                break;
            }
            case 1379: {
                if (moveCount < bonusPoints) {
                    moveCount = bonusPoints;
                }
                if (gameMode2 == 1) {
                    setBit(betLevelIndex);
                }
                break;
            }
            case 1937: {
                patchData = new byte[6];
                for (int i = 0; i < patchData.length; ++i) {
                    patchData[i] = -1;
                }
                baseTime = 9001120;
                saveActivity();
                for (int i = 0; i < 72; ++i) {
                    animFrames[i] = 1;
                }
                writeSaveData();
                break;
            }
            case 2222: {
                break;
            }
            case 3311: {
                final int n2 = currentLevel - 20 + 0;
                openPack("/4");
                final byte[] entryBytes = readEntryBytes(28 + n2);
                stageRules = new short[entryBytes.length >> 1];
                setReadSource(entryBytes, 0);
                for (int j = 0; j < stageRules.length; ++j) {
                    stageRules[j] = readShort();
                }
                closeStream();
                break;
            }
            case 7799: {
                if (dataBlock2[0] == -1 && gameMode == 6) {
                    final int slotCount;
                    if ((slotCount = countSlots(1)) == 0) {
                        showMessage(getString2(288), -1, false, false);
                        return;
                    }
                    final int targetSlot = randomRange(0, slotCount);
                    dataBlock2[0] = (byte)findSlot(targetSlot);
                    writeSaveData();
                    showMessage(getString2(285 ) + "\n" + getString2(291 + dataBlock2[0]), -1, false, false);
                    break;
                }
                break;
            }
            case 9731: {
                gameOver3 = true;
                break;
            }
            case 9977: {
                dateText = "";
                for (int i = 481; i <= 511; ++i) {
                    dateText = dateText + getString2(i) + "\n\n";
                }
                layoutText();
                requestRedraw();
                break;
            }
        }
    }

    private static void checkDigitKeys() {
        if (carryOverAlt == 0) {
            return;
        }
        if (isKeyReleased(6)) {
            appendDigit(0);
        } else if (isKeyReleased(7)) {
            appendDigit(1);
        } else if (isKeyReleased(8)) {
            appendDigit(2);
        } else if (isKeyReleased(9)) {
            appendDigit(3);
        } else if (isKeyReleased(10)) {
            appendDigit(4);
        } else if (isKeyReleased(11)) {
            appendDigit(5);
        } else if (isKeyReleased(12)) {
            appendDigit(6);
        } else if (isKeyReleased(13)) {
            appendDigit(7);
        } else if (isKeyReleased(14)) {
            appendDigit(8);
        } else if (isKeyReleased(15)) {
            appendDigit(9);
        } else if (isKeyReleased(17)) {
            runCheatCode();
            carryOver = 0;
        }
    }

    private static int scaledSpeed(int n) {
        return SCORE_TABLE[difficulty] + (n * SCORE_TABLE[difficulty] >> 1);
    }

    private static void buildInfoScreen() {
        scanOpcodes(13, 1);
        anchor = 0;
        dayLabels[0] = formatScore (scaledSpeed(selectedLevel));
        runScript(13, 1);
        scanOpcodes(13, 2);
        anchor = 1;
        bonusPoints = targetTable[currentLevel - 20][selectedLevel];
        dayLabels[1] = bonusPoints + "";
        runScript(13, 2);
        scanOpcodes(13, 3);
        anchor = 2;
        dayLabels[2] = formatScore (baseTime);
        runScript(13, 3);
        scanOpcodes(13, 10);
        branchDepth = selectedLevel;
        runScript(13, 10);
        scanOpcodes(13, 4);
        branchActive = (selectedLevel > 0 && targetTable[currentLevel - 20][selectedLevel - 1] >= 0);
        runScript(13, 4);
        scanOpcodes(13, 16);
        branchActive = (selectedLevel < targetTable[currentLevel - 20].length - 1 && baseTime >= scaledSpeed(selectedLevel + 1));
        runScript(13, 16);
        bonusCount = scaledSpeed(selectedLevel);
        playTrack(19);
        requestRedraw();
    }

    private static void resetGame() {
        loadRecords2();
        baseAward = 0;
        bonusAward = 0;
        bonusLimit = 0;
        alphaLevel = 0;
        frameCount2 = 0;
        animCount = 0;
        highScore = 0;
        bestTime2 = 0;
        bonusCount = 0;
        dropTimer = 0;
        dropStep = 0;
        cursorCount = 0;
        dealt = false;
        canRaise = true;
        autoPlay = false;
        gameOver = false;
        hintCount = 0;
        bonusTime = 0;
        comboCount = 0;
        cursorX2 = -1;
        moveTally = -1;
        offsetX2 = -1;
        offsetY2 = -1;
        cursorY = -1;
        cursorX = -1;
        bonus = -1;
        cardIndex = -1;
        dealtCards = new byte[5];
        labelStrings = new String[5];
        cardSuits2 = new byte[5];
        final int n;
        cardFlags = new byte[n = ((currentLevel == 21) ? 35 : 4)];
        bonusData = new byte[n];
        won = false;
        loaded = false;
        hasRoyal = false;
    }

    private static void computeRoundScore() {
        if (currentLevel != 32) {
            if (moveCount < bonusPoints) {
                bonusCount = -bonusCount;
            } else {
                alphaLevel = levelMultipliers[difficulty] * (selectedLevel + 1) * moveCount;
                if (bonusLimit > 0 && bonusTable[difficulty][betLevelIndex] == 2) {
                    bonusAward = bonusLimit;
                }
            }
            baseAward = 9000 * animCount + 6000 * highScore + 3000 * bestTime2;
        } else if (bonusLimit > 0) {
            setBit(betLevelIndex);
        }
        frameCount2 = bonusCount + baseAward + bonusAward + bonusRate + bonusLimit + alphaLevel;
        baseTime += frameCount2;
        if (baseTime > 9999999) {
            baseTime = 9999999;
        }
        if (frameCount2 > 0 && highScores[currentLevel - 20][0] < frameCount2) {
            highScores[currentLevel - 20][0] = frameCount2;
        }
        saveActivity();
    }
}
