import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {


    public static boolean paused;

    public static int frameCount3;

    public static int frameCount4;

    static boolean isRunning2;

    static boolean pendingFlag;

    public static boolean musicOn;

    public static int drawCount2;

    public static int offsetY;

    public static byte[] saveData2;

    public static short[] frameSteps;

    static boolean fireHeld;

    static int dropTimer;

    static int dropStep;

    public static int cursorX2;

    public static int moveCount2;

    public static int offsetX2;

    public static int cursorY2;

    public static int animFrame;
    public static int screenState;

    public static boolean gameOver;

    public static boolean dealt;

    public static boolean canRaise;
    public static boolean autoPlay;
    public static byte[] bonusData;
    public static byte[] cardFlags;

    public static int flags;

    public static boolean won;

    static boolean loaded;

    static boolean hasRoyal;
    public static int clockTicks;
    static int carryOver;
    static final byte[][] stepBytes;

    static final short[] SCORE_TABLE;

    static final short[] rankOffsets;

    public static int bonusCount;

    public static boolean bonusActive;
    public static int bonusPoints;
    public static int comboCount;
    public static int bonusAward;
    public static int baseAward;
    public static int bonusRate;
    public static int bonusLimit;

    public static int alphaLevel;

    public static int highScore;

    public static short[] itemPrices;

    public static byte[] cardData;

    public static int[] colorTable;

    public static int moveLimit;
    public static byte[] ampTable;

    public static byte[] buffer;

    public static byte[] mapBytes;
    public static int[] columnHeights;
    public static int activeCard;
    static int bestDepth;
    static int colStart;
    static int columnLimit;
    static int bounceTicks;
    static int spawnCount;
    static int bestTime;
    public static Graphics backBuffer;

    public static int gameMode;

    public static int screenState2;
    public static long frameTicks;
    public static long animTicks;


    public static long elapsedMs;
    public static long frameTimeMs;
    public static Sprite[] sprites;
    static long nextEventMs;

    public static byte[] deck;

    public static int cursorY;
    public static int mode;

    public static boolean busy;

    public static boolean dragging;

    public static int screenId;

    public static boolean gameOver2;

    static int animX;

    static int animY;
    static int animTargetX;

    static int animTargetY;
    public static int moveState;

    public static int confirmFlag;
    public static int playerDir;
    public static Cursor bottomSprite;

    public static int cursorRow2;
    public static String titleText;
    public static int mapWidth;
    public static int heroIndex;
    static byte[] dealtCards;
    static String[] cardNames;
    static byte[] cardSuits2;
    static int lastCardIndex;
    static boolean inMenu;
    boolean isRunning;
    static int lastPointer;
    public static boolean mapLoaded;
    public static int cursorTimer;
    public static Image backgroundImage;
    public static Graphics bufferGraphics;
    public static Cursor hudSprite;
    public static Cursor bannerSprite;
    public static boolean bannerShown;
    public static int bannerTimer;
    public static int[] bonusSlots;
    public static int bonusSlotA;
    public static int bonusSlotB;
    public static int bonusSlotC;
    public static boolean bonusActive2;
    static byte[][] tableau;
    static int cursorCol;
    static int cursorRow;
    static int wasteCount;
    static int ammo;
    public static int buttonState;
    public static Cursor cursor;
    public static int elapsedMs2;
    public static int bonusTime;
    public static int hintCount;
    public static int moveCount;
    public static int actionType;
    static int gameMode2;
    static boolean timed;
    static short[] pitchTable;
    public static Background menuPanel;
    public static Background infoPanel;
    public static boolean gameOver3;
    public static boolean gameWon;
    public static int hintFromCol;
    public static int bestRun;
    public static boolean dirty;
    static int brickCount;
    static int brickWidth;
    public static int state;
    public static byte[] stockPile;
    public static byte[][] foundations;
    public static int activeStack;
    public static byte[] undoBuffer;
    public static int selectMode;
    public static int dragFrom;
    public static boolean autoPlay2;
    public static boolean replaying;
    public static boolean confirmPending;
    public static boolean autoMoveReady;
    static int hintTimer;
    static int hintStep;
    public static int dragSuit;
    public static boolean animating;
    static int dealIndex;
    static int chainCount;
    static int chunkSize;
    public static boolean deckReset;
    public static boolean ready;
    public static boolean boardDirty;
    public static boolean painted;
    public static boolean canSaveState;
    public static byte[] fieldBytes;
    public static boolean bufferReady;
    public static int scrollSpeed;
    public static boolean inDialog;
    public static int musicVolume;
    public static boolean envelopeEnabled;
    public static int[][] highScores;
    public static int menuSelection;

    public static boolean menuVisible;
    public static boolean menuEnabled;
    public static boolean menuReady;
    static int buttonFocus;
    public static StringBuffer logBuffer;
    public static StringBuffer messageBuffer;

    public static Background[] buttons;
    public static Cursor[] foundations2;

    public static Graphics currentGraphics = null;

    static boolean busy2;

    static MIDlet midlet;

    private void runFrame() throws Exception {
        if (isRunning) {
            isRunning = false;
            backBuffer = currentGraphics;
            return;
        }
        checkTimeout();
        try {
            if (busy2) {
                if (screenId != -1 && playerDir == 7) {
                    setNextScreen(105, false, true);
                }
                cursorTimer = 14;
                mapLoaded = true;
                if (gameMode != 0 && gameMode != 2) {
                    requestRedraw();
                }
            }
            if (mapLoaded) {
                if (--cursorTimer <= 0) {
                    mapLoaded = false;
                    if (lastPointer != -1 && gameMode == 3) {
                        lastPointer = 0;
                        buttonFocus = 1;
                    }
                    if (lastPointer != -1) {
                        if (canSaveState && gameMode != 105) {
                            playTrack(lastPointer);
                        }
                        lastPointer = -1;
                    }
                }
                if (gameMode != 0 && gameMode != 2) {
                    requestRedraw();
                }
            }
            checkDigitKeys();
            backBuffer = currentGraphics;
            animTicks = animTicks + 1L;
            frameTimeMs = System.currentTimeMillis();
            // Timed modes count the clock down, the others count it up
            if (state != 210 && !paused && gameMode >= 20 && gameMode < 34 && state != 221 && !busy2) {
                if (timed && gameMode2 == 0 || screenId == 32) {
                    if (elapsedMs2 > 0) {
                        elapsedMs2 = (int) (elapsedMs2 - (frameTimeMs - elapsedMs));
                        if (elapsedMs2 < 0) elapsedMs2 = 0;
                        if (elapsedMs2 == 0 && !gameWon) gameOver3 = true;
                    }
                } else {
                    elapsedMs2 = (int) (elapsedMs2 + (frameTimeMs - elapsedMs));
                }
            }
            elapsedMs = frameTimeMs;
            // Count idle frames while no key is pressed on a stable play screen
            if (firstPressedKey() > -1 || state != 200 || gameMode == 141 || gameMode == 140 || gameMode != cursorY) {
                frameTicks = 0L;
            } else {
                frameTicks = frameTicks + 1L;
            }
            if (state != 206 && inDialog) inDialog = false;
            if (state == 221 && gameMode >= 20 && gameMode < 34) {
                painted = true;
                renderTransition();
            }
            updateAnimations();
            if (paused && gameMode >= 20 && gameMode < 34) {
                if (state == 210) {
                    if (runScript()) {
                        if (gameMode2 == 3) {
                            paused = false;
                            clearSelection();
                            startTransition(1);
                        } else {
                            dirty = true;
                            int levelIndex = screenId - 20 + 0;
                            fieldBytes[levelIndex] = 1;
                            saveTutorialData();
                            paused = false;
                            screenState2 = 0;
                        }
                    }
                } else if (state == 200 && !replaying) {
                    state = 210;
                }
            } else {
                if (fireHeld) {
                    evaluateRules();
                }
            }
            if (gameMode != 222 && (bufferReady || menuReady)) {
                requestRedraw();
            }
            if (envelopeEnabled) {
                requestRedraw();
                envelopeEnabled = false;
            }
            switch (gameMode) {
                case 0:
                    switch (screenState2) {
                        case 0:
                            initSplash();
                            break;
                        case 1:
                            updateSplash();
                            break;
                        case 2:
                            releaseSplash();
                            break;
                    }
                    break;
                case 1:
                case 6:
                    updateGame4();
                    break;
                case 2:
                    switch (screenState2) {
                        case 0:
                            initLevel();
                            break;
                        case 1:
                            loadStep();
                            break;
                        case 2:
                            releaseLevel();
                            break;
                    }
                    break;
                case 3:
                    switch (screenState2) {
                        case 0:
                            updateLevelSelect();
                            break;
                        case 1:
                            handleMenuInput();
                            break;
                    }
                    break;
                case 5:
                    switch (screenState2) {
                        case 0:
                            updateTitle();
                            break;
                        case 1:
                            updateSettings();
                            break;
                        case 2:
                            updateHelpScreen();
                            break;
                    }
                    break;
                case 7:
                    updateSelection2();
                    break;
                case 8:
                    switch (screenState2) {
                        case 0:
                            if (musicVolume == 17 || musicVolume == 14) {
                                sprites[1].drawFrame(bufferGraphics, 0, 0, 0, 0);
                                updateMenu();
                            } else {
                                updateMenu();
                            }
                            break;
                        case 1:
                            updateMenu();
                            break;
                    }
                    gameOver2 = false;
                    break;
                case 9:
                    switch (screenState2) {
                        case 0:
                            updateGameStart();
                            break;
                        case 1:
                            updateGameEnd();
                            break;
                    }
                    break;
                case 10:
                    switch (screenState2) {
                        case 0:
                            updateWidgets();
                            break;
                        case 1:
                            updateBoardView();
                            break;
                    }
                    break;
                case 11:
                    switch (screenState2) {
                        case 0:
                            requestRedraw();
                            break;
                        case 1:
                            updatePageScroll();
                            break;
                    }
                    break;
                case 12:
                    switch (screenState2) {
                        case 0:
                            initGameMenu();
                            break;
                        case 1:
                            updateGameMenu();
                            break;
                    }
                    break;
                case 13:
                    switch (screenState2) {
                        case 0:
                            bounceTicks = 0;
                            bestDepth = 57;
                            loadTutorialPage(bestDepth);
                            selectPage(0, true);
                            break;
                        case 1:
                            setDrawColor(0);
                            fillRectangle(0, 0, getScreenWidth(), getScreenHeight());
                            drawTutorialBg();
                            drawTutorialStep(colStart, columnLimit);
                            sprites[22].drawString(currentGraphics, new StringBuffer().append("Tutorial: ").append(1 + (bestDepth - 57) / 2).append(".").append(bounceTicks).toString(), 0, 5, 0);
                            if (keyHit(5)) {
                                loadTutorialPage(bestDepth);
                                selectPage(bounceTicks, true);
                            } else if (keyHit(6)) {
                                if (bounceTicks >= colorTable.length - 1) bounceTicks = 0;
                                else bounceTicks++;
                                loadTutorialPage(bestDepth);
                                selectPage(bounceTicks, true);
                            } else if (keyHit(3)) {
                                if (bestDepth > 57) {
                                    bounceTicks = 0;
                                    bestDepth -= 2;
                                    loadTutorialPage(bestDepth);
                                    selectPage(bounceTicks, true);
                                }
                            } else if (keyHit(4) && bestDepth < 96) {
                                bounceTicks = 0;
                                bestDepth += 2;
                                loadTutorialPage(bestDepth);
                                selectPage(bounceTicks, true);
                            }
                            break;
                    }
                    break;
                case 14:
                    switch (screenState2) {
                        case 0:
                            Device.setText(getString(13), 0);
                            setTargetScreens(-1, -1);
                            break;
                        case 1:
                            updateSlots();
                            break;
                    }
                    break;
                case 15:
                    switch (screenState2) {
                        case 0:
                            requestRedraw();
                            break;
                        case 1:
                            handleConfirm();
                            break;
                    }
                    break;
                case 16:
                    switch (screenState2) {
                        case 0:
                            requestRedraw();
                            break;
                        case 1:
                            advanceStage();
                            break;
                    }
                    break;
                case 17:
                    switch (screenState2) {
                        case 0:
                            requestRedraw();
                            break;
                        case 1:
                            handleSelect();
                            break;
                    }
                    break;
                case 18:
                    switch (screenState2) {
                        case 0:
                            cursorRow2 = 0;
                            scrollSpeed = 0;
                            refreshOptions();
                            break;
                        case 1:
                            handleOptionInput();
                            break;
                    }
                    break;
                case 19:
                    updateCredits();
                    break;
                case 20:
                    switch (screenState2) {
                        case 0:
                            startNewGame();
                            break;
                        case 1:
                            updateGame();
                            break;
                    }
                    break;
                case 21:
                    switch (screenState2) {
                        case 0:
                            loadLevel2();
                            break;
                        case 1:
                            updateGame2();
                            break;
                    }
                    break;
                case 22:
                    switch (screenState2) {
                        case 0:
                            initLevelOne();
                            break;
                        case 1:
                            handleKeys();
                            break;
                    }
                    break;
                case 23:
                    switch (screenState2) {
                        case 0:
                            loadPuzzle();
                            break;
                        case 1:
                            updateBoardInput();
                            break;
                    }
                    break;
                case 24:
                    switch (screenState2) {
                        case 0:
                            initBoard2();
                            break;
                        case 1:
                            updateState2();
                            break;
                    }
                    break;
                case 25:
                    switch (screenState2) {
                        case 0:
                            startNewGame2();
                            break;
                        case 1:
                            updateSimple();
                            break;
                    }
                    break;
                case 26:
                    switch (screenState2) {
                        case 0:
                            initGame();
                            break;
                        case 1:
                            updateGame3();
                            break;
                    }
                    break;
                case 27:
                    switch (screenState2) {
                        case 0:
                            dealNewGame();
                            break;
                        case 1:
                            updateState();
                            break;
                    }
                    break;
                case 28:
                    switch (screenState2) {
                        case 0:
                            newGame();
                            break;
                        case 1:
                            updateSession();
                            break;
                    }
                    break;
                case 29:
                    switch (screenState2) {
                        case 0:
                            startGame();
                            break;
                        case 1:
                            updateState3();
                            break;
                    }
                    break;
                case 30:
                    switch (screenState2) {
                        case 0:
                            initLevelTwo();
                            break;
                        case 1:
                            tick();
                            break;
                    }
                    break;
                case 31:
                    switch (screenState2) {
                        case 0:
                            updateTimer();
                            break;
                        case 1:
                            handleInput2();
                            break;
                    }
                    break;
                case 32:
                    switch (screenState2) {
                        case 0:
                            initBoard();
                            break;
                        case 1:
                            handleInput();
                            break;
                    }
                    break;
                case 33:
                    switch (screenState2) {
                        case 0:
                            updateHints();
                            break;
                        case 1:
                            updateHintsAlt();
                            break;
                    }
                    break;
                case 100:
                    switch (screenState2) {
                        case 0:
                            if (mode == 2) playTrack(4);
                            if (!isMenuBusy()) {
                                setTargetScreens(1, 0);
                                initMainMenu();
                                requestRedraw();
                            }
                            break;
                        case 1:
                            setTargetScreens(1, 0);
                            updateMainMenu();
                            break;
                    }
                    break;
                case 102:
                    switch (screenState2) {
                        case 0:
                            setTargetScreens(1, 0);
                            initSubMenu();
                            requestRedraw();
                            break;
                        case 1:
                            updateSubMenu();
                            break;
                    }
                    break;
                case 103:
                    switch (screenState2) {
                        case 0:
                            initListScreen();
                            break;
                        case 1:
                            updateListScreen();
                            break;
                    }
                    break;
                case 104:
                    switch (screenState2) {
                        case 0:
                            clearSelection();
                            stop();
                            break;
                    }
                    break;
                case 105:
                    switch (screenState2) {
                        case 0:
                            updateWarning();
                            break;
                        case 1:
                            updateWarning2();
                            break;
                        case 2:
                            updateWarning3();
                            break;
                    }
                    break;
                case 107:
                    switch (screenState2) {
                        case 0:
                            mapWidth = confirmFlag;
                            heroIndex = playerDir;
                            setTargetScreens(4, -1);
                            moveState = 1;
                            showTextFrame(dealtCards[lastCardIndex], 160, 120);
                            titleText = cardNames[lastCardIndex];
                            prepareMessage();
                            requestRedraw();
                            break;
                        case 1:
                            if (keyHit(18) || keyHit(5)) {
                                lastCardIndex--;
                                if (lastCardIndex <= 0) {
                                    lastCardIndex = -1;
                                    gameMode = mode;
                                    cursorY = mode;
                                    setTargetScreens(mapWidth, heroIndex);
                                    moveState = 1;
                                    requestRedraw();
                                } else {
                                    showTextFrame(dealtCards[lastCardIndex], 160, 120);
                                    prepareMessage();
                                }
                            }
                            if (bufferReady) {
                                requestRedraw();
                            }
                            break;
                    }
                    break;
                case 109:
                    switch (screenState2) {
                        case 0:
                            setTargetScreens(4, -1);
                            requestRedraw();
                            break;
                        case 1:
                            if (keyHit(18) || keyHit(5)) {
                                if (menuEnabled) {
                                    startTransition(menuSelection);
                                } else {
                                    selectLevel(menuSelection);
                                    setNextScreen(menuSelection, false, menuVisible);
                                    envelopeEnabled = true;
                                    clearKeys();
                                }
                            }
                            break;
                    }
                    break;
                case 110:
                    switch (screenState2) {
                        case 0:
                            initOptions();
                            break;
                        case 1:
                            updateOptions();
                            break;
                    }
                    break;
                case 122:
                    switch (screenState2) {
                        case 0:
                            updateScores();
                            break;
                        case 1:
                            updateScores2();
                            break;
                    }
                    break;
                case 124:
                    updateScreenState();
                    break;
                case 140:
                case 141:
                    switch (screenState2) {
                        case 0:
                            selectOption(gameMode == 141 ? 1 : 0);
                            if (gameMode == 141) {
                                highScores[screenId - 20][2]++;
                                if (screenId != 32) {
                                    bonusLimit = rankOffsets[cursorRow2];
                                } else {
                                    bonusLimit = 2000 + (cursorRow2 * 2000);
                                }
                                titleText = getString(272);
                                startEffect(5000);
                                playTrack(17);
                            } else {
                                if ((timed && gameMode2 == 0) || screenId == 32)
                                    titleText = getString(274);
                                else titleText = getString(273);
                                if (gameMode2 != 1) playTrack(6);
                            }
                            if (gameMode2 == 1 && screenId != 33) {
                                computeRoundScore();
                            }
                            moveState = 1;
                            setTargetScreens(4, -1);
                            recordDiaryGame(screenId, gameMode == 141);
                            boardDirty = false;
                            fireHeld = false;
                            requestRedraw();
                            break;
                        case 1:
                            if (keyHit(18) || keyHit(5)) {
                                menuReady = false;
                                bufferReady = false;
                                if (gameMode2 == 1) {
                                    int offset = randomRange(0, 6);
                                    int target;
                                    if (screenId != 32) {
                                        target = offset + (bonusActive ? 716 : 722);
                                    } else {
                                        target = offset + (gameMode == 141 ? 716 : 722);
                                    }
                                    if (bonusActive) {
                                        startEffect(5000);
                                        playTrack(7);
                                    } else {
                                        playTrack(6);
                                    }
                                    clearSelection();
                                    openScreen(target, 10, false, true);
                                } else {
                                    startScene(13);
                                }
                                selectOption(gameMode == 141 ? 1 : 0);
                            }
                            break;
                    }
                    break;
                case 218:
                    switch (screenState2) {
                        case 0:
                            canSaveState = false;
                            bufferGraphics.setColor(-12906150);
                            bufferGraphics.fillRect(0, 0, 320, 160);
                            fillRectColor(bufferGraphics, -12906150, 0, 160, 320, 240);
                            startScene(6);
                            break;
                    }
                    break;
                case 219:
                    switch (screenState2) {
                        case 0:
                            initInfoScreen();
                            break;
                        case 1:
                            updateInfoScreen();
                            break;
                    }
                    break;
                case 220:
                    switch (screenState2) {
                        case 0:
                            initExtraScreen();
                            break;
                        case 1:
                            updateExtraScreen();
                            break;
                    }
                    break;
                case 222:
                    switch (screenState2) {
                        case 0:
                            startIntro();
                            break;
                        case 1:
                            updateIntro();
                            break;
                        case 2:
                            resetLogo();
                            break;
                    }
                    break;
                case 223:
                    switch (screenState2) {
                        case 0:
                            initScene();
                            break;
                        case 1:
                            updateScene();
                            break;
                    }
                    break;
            }
            if (gameMode >= 20 && gameMode < 34 && state == 200 && lastCardIndex == -1) {
                if (!bonusActive && bonusCount > 0 && bonusPoints > 0 && moveCount >= bonusPoints) {
                    bonusActive = true;
                    startEffect(500);
                    showMessage(getString(591), -1, false, false);
                    playTrack(20);
                } else {
                    if (gameWon || gameOver3) {
                        setNextScreen(gameWon ? 223 : gameWon ? 141 : 140, false, true);
                        gameWon = false;
                        gameOver3 = false;
                    }
                }
            }
            if (gameMode != 222 && (bufferReady || menuReady)) requestRedraw();
            renderFrame();
            updateSlots2();
            syncScreen();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private static void syncScreen() {
        if (cursorY != gameMode) {
            if (screenState2 == 2) {
                gameMode = cursorY;
                if (dragging) {
                    screenState2 = 0;
                } else {
                    screenState2 = 1;
                }
            } else if (busy) {
                screenState2 = 2;
            } else {
                gameMode = cursorY;
                if (dragging) {
                    screenState2 = 0;
                } else {
                    screenState2 = 1;
                }
            }
            moveState = 1;
        } else if (screenState2 == 0) {
            screenState2 = 1;
        }
    }

    private static void setNextScreen(int screen, boolean interrupt, boolean instant) {
        dirty = true;
        mode = gameMode;
        cursorY = screen;
        if (interrupt) {
            busy = true;
        } else {
            busy = false;
        }
        if (instant) {
            dragging = true;
        } else {
            dragging = false;
        }
    }

    private static void startTransition(int frames) {
        mode = gameMode;
        bannerTimer = frames;
        busy = true;
        dragging = true;
        cursorY = 2;
        stopTrack();
    }

    private static void loadResources() {
        logBuffer = new StringBuffer();
        messageBuffer = new StringBuffer();
        loadConfig();
        loadSaveData();
        resetInput();
        createWidget(24);
        openPack("/1");
        menuPanel = createSprite(0, false);
        infoPanel = createSprite(57, false);
        createWidget(22);
        createWidget(51);
        closeStream();
        loadEntry("/EN", 0);
        loadActivity();
        updateToday();
        loadDiaryData();
        initSounds();
        Device.init(midlet, GloftPSO2.canvas, getScreenWidth(), getScreenHeight());
        // Probe whether the record store can hold a 20000-byte record
        byte[] tmpBuf = new byte[20000];
        writeRecordStore("tmp", tmpBuf, 0, tmpBuf.length);
        if (readRecordStore("tmp") == null) {
            bannerShown = true;
        } else {
            bannerShown = false;
        }
        try {
            RecordStore.deleteRecordStore("tmp");
        } catch (Exception ex) {
        }
    }

    private static void initSplash() {
        screenId = -1;
        seedRandom(System.currentTimeMillis());
        sprites = new Sprite[62];
        buttons = new Sprite[28];
        foundations2 = new Cursor[2];
        backgroundImage = Image.createImage(320, 240);
        bufferGraphics = backgroundImage.getGraphics();
        openPack("/1");
        createWidget(0);
        closeStream();
        hudSprite = new Cursor(sprites[0], 160, 120);
        hudSprite.setSprite(sprites[0]);
        hudSprite.setAnimation(0, 1);
        updateSplash();
    }

    private static void updateSplash() {
        if (!hudSprite.isDone()) {
            hudSprite.update(15);
            if (hudSprite.isDone()) {
                waitMs(3000L);
                loadResources();
            }
        } else if (isLoadingDone()) {
            startTransition(218);
        }
        backBuffer.setColor(16777215);
        backBuffer.fillRect(0, 0, 320, 240);
        currentGraphics = backBuffer;
        hudSprite.draw();
    }

    private static void releaseSplash() {
        hudSprite = null;
    }
}
