import java.io.InputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas implements Runnable {



    public static boolean gameStarted;
    public static int stateTimer;
    public static int stateCounter;
    public static short[] stateTable;
    public static int selectedIndex;
    public static int selectedItem;
    static boolean dealStarted;
    static boolean isRunning2;
    static int keyCode;
    public static byte[][] levelData;
    public static boolean inMenu;
    public static int levelNumber;
    public static boolean levelDone;
    public static int levelCount;
    public static int pendingAction;
    public static int pendingParam;
    public static byte[] mapData;
    public static short[] lzmaProbs;
    static boolean mapDirty;
    static int popupLeftSoftKey;
    static int mapHeight;
    public static int targetX;
    public static int targetY;
    public static int targetIndex;
    public static int targetType;
    public static int sourceX;
    public static int sourceY;
    public static int sourceIndex;
    public static int cardsCleared;
    public static boolean moveAllowed;
    public static boolean moveDone;
    public static boolean undoAllowed;
    public static boolean hintShown;
    public static byte[] heldPile;
    public static byte[] redoBuffer;
    public static int undoCount;
    public static boolean soundOn;
    static boolean vibrationOn;
    static boolean musicEnabled;
    public static int volumeLevel;

    static int scoreX;
    static int scoreY;
    static final byte[][] cardTargets;
    static final short[] baseStakes;
    static final byte[] payoutFactors;
    static final byte[][] bonusBadges;
    static final short[] winBonuses;
    public static int totalScore;
    public static boolean newRecord;
    public static int recordScore;
    public static int recordLevel;
    public static int bonusScore;
    public static int freeCellsUsedMask;
    public static int comboTimer;
    public static int bestCombo;
    public static int moveLimit;
    public static int timeLimit;
    public static int timeLeft;
    public static int elapsedSeconds;
    public static int hintCount;
    public static boolean timerRunning;
    public static int cardCount;
    public static int deckSize;
    public static short[] deckOrder;
    public static int[] cardSuits;
    public static int[] cardOrder;
    public static int cardIndex;
    public static short[] stackCards;
    public static byte[] stackSizes;
    public static boolean[] stackOpen;
    public static int[] stackX;
    public static short[] challengeBits;
    public static byte[] cardFlags;
    public static int[] slotX;
    public static int[] slotY;
    public static int[] slotWidth;
    public static int[] slotHeight;
    public static int[] slotState;
    public static int[] slotValue;
    public static int slotCount;
    public static int activeSlot;
    public static int hoverSlot;
    public static boolean[] slotFlags;
    public static short[] pathX;
    public static short[] pathY;
    public static int pathLength;
    static int dragX;
    static int dragY;
    static int dragStartX;
    static int dragStartY;
    static int dragCard;
    static int dragSource;
    static int dragCount;
    static int dropTarget;
    static int cardsSentHome;
    static boolean initNextScreen;
    public static Graphics screenGraphics;
    public static int clipWidth;
    public static int clipHeight;
    public static long frameStartTime;
    public static long lastFrameTime;
    public static long pauseTime;
    public static long totalPlayTime;
    public static Entity[] entities;
    static int entityCount;
    static int activeEntity;
    static long entityTimer;
    public static byte[] textBuffer;
    public static int textLength;
    public static int textLine;
    public static int textScroll;
    public static boolean textVisible;
    public static boolean textDone;
    public static int screenId;
    public static boolean screenChanged;
    static int nextScreen;
    static int previousScreen;
    static int transitionTimer;
    static int transitionType;
    public static int menuIndex;
    public static int markColumnA;
    public static int menuSize;
    public static Sprite menuSprite;
    public static int menuColumns;
    public static String titleText;
    public static String subtitleText;
    public static int titleX;
    public static int titleY;
    static byte[] messageEffects;
    static String[] messageTexts;
    static byte[] messagePalettes;
    static int lastMessageIndex;
    static boolean messageShown;
    boolean skipFirstFrame;
    static int resumeTrack;
    public static boolean dialogOpen;
    public static int dialogType;
    public static Image backImage;
    public static Graphics backGraphics;
    public static Sprite cursorSprite;
    public static Sprite iconSprite;
    public static boolean backDirty;
    public static int backColor;
    public static int[] palette;
    public static int paletteSize;
    public static int fadeLevel;
    public static int fadeStep;
    public static int fadeTarget;
    public static boolean fading;
    static Sprite[] sprites;
    static byte[][] spriteData;
    static int spriteCount;
    static int cursorCol;
    static int cursorRow;
    static int cursorColMax;
    static int cursorRowMax;
    static int resumeCountdown;
    static int cursorFrame;
    static int scrollX;
    static int scrollY;
    static int scrollTargetX;
    static int scrollTargetY;
    static int scrollStep;
    public static int viewWidth;
    public static int viewHeight;
    public static boolean viewChanged;
    public static int viewX;
    public static int viewY;
    public static int viewMode;
    public static Sprite viewSprite;
    public static boolean fireworksActive;
    public static boolean effectDone;
    public static int effectX;
    public static int effectY;
    public static int effectTimer;
    public static int effectFrame;
    public static int effectType;
    public static int effectColor;
    public static boolean shaking;
    public static int cardSizeIndex;
    public static boolean flashOn;
    public static byte flashColor;
    public static int flashTimer;
    static int blinkTimer;
    static int blinkPeriod;
    static boolean savedHandCursorVisible;
    static short[] durationTable;
    static int durationIndex;
    public static Panel mainPanel;
    public static Panel sidePanel;
    public static boolean panelVisible;
    public static boolean panelDirty;
    public static int panelX;
    public static int panelY;
    public static int panelWidth;
    public static int panelHeight;
    public static int panelScroll;
    public static int panelItem;
    public static boolean popupOpen;
    public static boolean popupClosing;
    public static int popupType;
    public static boolean firstRun;
    static int popupX;
    static int popupY;
    static int popupWidth;
    static int popupHeight;
    static int popupTimer;
    static int popupResult;
    public static int screenDelay;
    static long screenStartTime;
    static long screenElapsed;
    static int screenTick;
    public static byte[] saveData;
    public static int saveSize;
    public static byte[][] saveSlots;
    public static int saveSlot;
    public static int heldCount;
    public static byte[] heldCards;
    public static int selectMode;
    public static int selectIndex;
    public static boolean selectLocked;
    public static boolean selectValid;
    public static boolean selectChanged;
    public static int selectCount;
    public static int[] selectedItems;
    public static int selectedCount;
    public static boolean autoPlayUsed;
    static int autoTimer;
    static int autoStep;
    public static boolean autoMoving;
    public static int autoTarget;
    public static boolean hintActive;
    public static byte[][] hintMoves;
    static int hintIndex;
    static short[] hintPath;
    static int hintX;
    static int hintY;
    static int flippedCardRow;
    public static boolean hintBlink;
    static short[] undoMoves;
    static int undoIndex;
    static int undoSource;
    static int undoTarget;
    static long undoTime;
    static int keyRepeatDelay;
    static int keyRepeatCode;
    static long keyPressTime;
    public static int pointerX;
    public static int pointerY;
    public static boolean pointerDown;
    public static boolean pointerDragged;
    public static byte[] optionValues;
    public static int optionIndex;
    public static boolean redrawAll;
    static byte[] historyBuffer;
    static int historyStart;
    static int historyEnd;
    static int historyMark;
    static int historyLast;
    static int historyCount;
    public static int levelIndex;
    public static int levelStage;
    public static byte[] pieceLimits;
    public static int stageX;
    public static int stageY;
    public static int stageTimer;
    public static boolean stageClear;
    static int scrollFromX;
    static int scrollFromY;
    static int scrollToX;
    static int scrollToY;
    static int scrollTime;
    static int scrollDuration;
    static int scrollDelay;
    static int scrollSpeedX;
    public static int bannerX;
    public static int bannerY;
    public static int bannerWidth;
    public static int loadingTarget;
    public static Cursor effectSprite;
    public static boolean bannerVisible;
    public static int starCount;
    public static int starTimer;
    public static boolean starsShown;
    public static int resultScore;
    public static int resultTime;
    public static int resultMoves;
    public static int resultBonus;
    public static int resultRank;
    public static int resultStep;
    public static int resultTimer;
    public static boolean resultShown;
    static int dateYear;
    static int dateMonth;
    static int dateDay;
    static int dateHour;
    static int dateMinute;
    static int dateWeekday;
    static int dateOffset;
    static int dateIndex;
    static final byte[] daysInMonth;
    static int monthDays;
    public static int calendarX;
    public static int calendarY;
    public static int calendarMonth;
    public static int calendarYear;
    public static int calendarDay;
    public static String dateText;
    public static boolean dateValid;
    static final byte[] boardCells;
    public static byte[] boardState;
    public static byte[] boardBackup;
    public static byte[] boardMarks;
    public static int boardSize;
    public static String playerName;
    public static Calendar calendar;
    public static int today;
    static int lastDay;
    static int firstDay;
    static int dayIndex;
    static int dayCount;
    public static boolean dailyDone;
    public static long dailyTime;
    public static byte[] dailyData;
    static byte[] packetData;
    static int packetLength;
    static byte[] packetBuffer;
    static int packetOffset;
    static short packetId;
    public static int packetState;
    static StreamConnection fileConnection;
    static Enumeration fileEnumerator;
    static String[] fileNames;
    static int fileCount;
    static int fileIndex;

    static boolean hasBackImage;
    static int previewX;
    static int previewY;
    public static byte[] fileFlags;
    static int loadIndex;
    static int loadStep;
    static int loadProgress;
    static boolean loading;
    static int loadTimer;
    static int loadTarget;
    static int loadSource;
    public static boolean loadFailed;
    public static int[] loadQueue;
    static int loadQueueSize;
    static byte[] tileData;
    static int tileWidth;
    static int tileHeight;
    static int tileCols;

    static int tileX;
    static int tileY;
    static int tileIndex;
    public static boolean tilesReady;
    static int tileFrame;
    static byte[] tileFlags;
    static byte[] tileTypes;
    static final byte[][] levelGames;
    static final byte[][] gameDescriptionIds;
    public static int gridX;
    public static int gridY;
    public static int gridWidth;
    public static int gridHeight;
    public static int gridScale;
    static byte[] gridCells;
    static int gridCursor;
    static int gridMark;
    static int gridFrame;
    public static int gridCount;
    static int[] gridValues;
    static int gridValueCount;
    public static boolean gridDirty;
    static boolean gridLocked;
    public static boolean gridFull;
    public static boolean gridSolved;
    static int solveStep;
    public static int solveX;
    public static int solveY;
    public static int solveIndex;
    public static short[] solvePath;
    static int solveLength;
    static int solveTimer;
    static boolean solving;
    static int solveResult;
    public static boolean rankingShown;
    public static byte[] rankNames;
    public static byte[] rankScores;
    public static byte[] rankLevels;
    public static byte[] rankTimes;
    public static Sprite rankSprite;
    public static int rankX;
    public static int rankY;
    public static int rankScore;
    public static int[][] rankTable;
    public static byte[] rankFlags;
    public static int rankCount;
    public static boolean rankNew;
    public static boolean rankSaved;
    public static Sprite[] digitSprites;
    public static boolean clockShown;
    public static long clockTime;
    public static int clockX;
    public static int clockY;
    public static int clockMinutes;
    public static int clockSeconds;
    public static int clockTicks;
    public static boolean clockPaused;
    public static boolean clockVisible;
    public static int clockColor;
    static short[] soundQueue;
    static int soundHead;
    static int soundTail;
    static int soundCount;
    static int soundId;
    static int soundTimer;
    static int soundVolume;
    static int soundLoop;
    static int soundNext;
    public static int soundDelay;
    static int soundPending;
    static int currentTrack;
    static long trackStartTime;
    static final int[] trackDurations;
    static byte[][] soundData;
    static InputStream audioStream;
    static Player player;
    static byte[] savedGameBytes;
    public static boolean soundPlaying;
    public static boolean soundMuted;
    public static int keyX;
    public static int keyY;
    public static int keyWidth;
    public static int keyHeight;
    public static boolean keyboardShown;
    public static int inputX;
    public static int inputY;
    public static int inputWidth;
    public static int inputHeight;
    public static int inputCursor;
    public static int inputLength;
    public static int inputMax;
    public static int inputChar;
    public static int inputTimer;
    public static StringBuffer inputText;
    public static StringBuffer inputHistory;
    public static int layoutX;
    public static int layoutY;
    public static int layoutWidth;
    public static int layoutHeight;
    public static int layoutGap;
    public static int layoutColumns;
    public static int layoutRows;
    public static int layoutItem;
    public static int layoutFirst;
    public static int layoutLast;
    public static int layoutScroll;
    public static int layoutMax;
    public static int layoutMode;
    public static boolean layoutDirty;
    public static Panel[] panels;
    public static Sprite[] icons;
    public static byte[][] iconData;
    static byte[] stringData;
    static int stringOffset;
    static int stringCount;
    static int stringIndex;
    static int stringLength;
    static int stringStart;
    static int lineCount;
    static int lineIndex;
    static int lineWidth;
    static int lineHeight;
    static int lineX;
    static int lineY;
    static boolean wrapText;
    static int textX;
    static int textY;
    static int textWidth;
    static int textHeight;
    static int textColor;
    static int textAnchor;
    static int textStart;
    static int textEnd;
    static boolean textBold;
    static int fontHeight;
    static int fontBaseline;
    static boolean fontLoaded;
    static int fontId;
    static String[] elementTexts;
    static int textLineCount;
    static int textLineIndex;
    public static Graphics currentGraphics = null;
    private static Graphics cachedGraphics = null;
    static boolean appSuspended;
    static int runState;
    static long frameStartMs;
    static long lastPaintTime;
    static boolean justResumed;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    static Display display;
    private static boolean paintBlocked;
    static MIDlet midlet;
    private static int frameDelayMs = 1000 / GameConfig.fps;
    private long lastTickTime;
    private Image offscreenImage = null;
    private Graphics offscreenGraphics = null;
    static int frameDelta;
    private static long startTime;
    static int accumulatedTime;
    static int chunkLen;
    static byte[] frameKeyCounters;
    static byte[] liveKeyCounters;
    static int keyDownMask;
    static int keyUpMask;
    static int keyHeldMask;
    static int keyState;
    static int keyPressedBits;
    static int keyReleasedBits;
    static int lastKeyCode = -9999;
    private static Hashtable keyCodeMap;
    private static Hashtable keyActionMap;
    static final int fixedOne = 1 << GameConfig.fixedShift;
    static Random random;
    private static int[] sineTable;
    static final int angleSteps = 1 << GameConfig.angleBits;
    static final int angle90 = degreesToIndex(90);
    static final int angle180 = degreesToIndex(180);
    static final int angle270 = degreesToIndex(270);
    static final int angle360 = degreesToIndex(360);
    // Pi in fixed point with GameConfig.fixedShift fraction bits
    static final int fixedPi = 1686629713 >> 29 - GameConfig.fixedShift;
    private static String packName;
    private static InputStream packStream;
    private static int packPosition;
    private static short packEntryCount;
    private static int[] entryOffsets;
    private static short chunkCount;
    private static short[] chunkStarts;
    private static int chunkIndexCur;
    static int currentByte;
    private static boolean compressedFlag;
    private static byte[] skipBuffer;
    static byte[][] resourceChunks;
    private static byte[][] cachedEntries;
    private static Hashtable entryIndexMap;
    private static Hashtable entrySizeMap;
    static byte[] decoderInput;
    static int decoderInputSize;
    static long decoderRange;
    static long decoderCode;
    static byte[] decodedBytes;
    static int decoderInputPos;

    private static int bytesRead = 0;
    static int stringTableSize;
    // Charset for decoding
    static String charsetName = "UTF-8";
    private static byte[] stringBytes;
    private static int[] stringBounds;
    private static String[] cachedStrings;
    private static RecordStore recordStore;
    private static byte[] recordBytes;
    private static String vendorName;
    private static String suiteName;

    static {
        stringOffset = 0;
        lineCount = 0;
        lineIndex = 0;
        lineWidth = 0;
        elementTexts = new String[10];
        selectedIndex = -1;
        pendingAction = -1;
        pendingParam = 0;
        targetX = -1;
        targetY = -1;
        targetIndex = -1;
        targetType = -1;
        sourceX = -1;
        sourceY = -1;
        sourceIndex = -1;
        cardTargets = new byte[][]{{4, 8, 12, 16, 20, 24, 28, 32, 36}, {4, 8, 12, 16, 20, 24, 28, 32, 35},
                {2, 4, 6, 8, 10, 11, 12, 13, 14}, {4, 8, 12, 16, 20, 24, 28, 32, 36},
                {4, 8, 12, 16, 20, 24, 28, 32, 36}, {4, 8, 12, 16, 20, 24, 28, 32, 36},
                {4, 8, 12, 16, 20, 24, 28, 32, 36}, {4, 8, 12, 16, 20, 24, 28, 32, 36},
                {4, 8, 12, 16, 20, 24, 28, 32, 36}, {4, 8, 12, 16, 20, 24, 28, 32, 36},
                {-1, 13, 26, 39, 52, 65, 78, 91, 104}, {4, 8, 12, 16, 20, 24, 28, 32, 36},
                {4, 8, 12, 16, 20, 24, 28, 32, 36}, {0}};
        baseStakes = new short[]{100, 200, 300, 400, 500, 600};
        payoutFactors = new byte[]{10, 20, 30, 40, 50, 60};
        bonusBadges = new byte[][]{{2, 2, 1, 1, 1, 1, 1, 1}, {2, 1, 2, 1, 1, 1, 1, 1}, {1, 2, 2, 1, 1, 1, 1, 1},
                {2, 1, 1, 1, 1, 1, 1, 2}, {2, 1, 1, 1, 1, 1, 2, 1}, {1, 1, 2, 1, 1, 1, 2, 1}};
        winBonuses = new short[]{1000, 2500, 4000, 5500, 7000, 8500};
        menuColumns = 2;
        lastMessageIndex = -1;
        resumeTrack = -1;
        flashOn = false;
        durationTable = new short[]{480, 220, 280, 330, 600, 150, 270, 480, 960, 660, 1200, 360};
        firstRun = true;
        hintIndex = 0;
        redrawAll = true;
        historyBuffer = new byte[60];
        historyStart = -1;
        historyEnd = -1;
        historyMark = -1;
        historyLast = -1;
        historyCount = 0;
        pieceLimits = new byte[]{0, 3, 3, 3, 9, 9, 9, 15, 15, 15, 21, 21, 21, 29, 29, 29, 35, 35, 35, 41, 41, 41, 47, 47, 47, 53,
                53, 53, 59, 59, 59, 65, 65, 72};
        resultShown = false;
        daysInMonth = new byte[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        boardCells = new byte[]{21, 13, 44, -22, -51, -66, 23, 1, 24, 53, 2, -20, 9, 18, 19, -11, 26, 71, 28, 7, 29, 17, 31, 61,
                -57, 42, 68, 4, 5, 69, 3, 8, -16, 70, 32, 6, 50, 46, 15, 36, -45, 60, 41, 63, 34, 40, 39, 58, 47, -30,
                10, 48, 67, 55, 49, 59, 27, 12, 52, 54, 43, 56, 38, 14, 33, 64, 25, -35, 0, 62, 37, 65};
        lastDay = 31;
        firstDay = 0;
        dayIndex = 0;
        fileNames = new String[50];
        fileFlags = new byte[50];
        loadIndex = -1;
        loadStep = 4;
        loadTarget = -1;
        loadSource = -1;
        tileFrame = 0;
        levelGames = new byte[][]{{20, 26, 23, 33, 24, 32, 21, 30}, {31, 22, 25, 33, 29, 32, 27, 28},
                {22, 21, 28, 33, 20, 32, 31, 24}, {27, 23, 29, 33, 25, 32, 26, 30}, {23, 31, 28, 33, 26, 32, 22, 30},
                {25, 27, 24, 33, 21, 32, 29, 20}};
        gameDescriptionIds = new byte[][]{{31, 33}, {30, 31}, {31, 34}, {30, 31}, {32, 33}, {30, 34}, {31, 31}, {31, 33}, {32, 33},
                {32, 31}, {32, 31}, {30, 34}, {31, 34}, {35, 34}};
        gridScale = 1;
        gridCursor = 0;
        gridMark = 0;
        currentTrack = -1;
        trackStartTime = -1L;
        trackDurations = new int[]{33000, 7000, 9000, 6000};
        soundData = new byte[36][];
    }

    private static void startRound() {
        inMenu = false;
        pendingAction = -1;
        setSoftKeyLabels(5, 7);
        resetTutorial();
        redrawAll = true;
        gameStarted = true;
        screenDelay = 210;
        startTransition(23);
    }

    // Maps the current key input to an action code for the active screen, or -1 for none.
    private static int pollAction() {
        int ret = -1;
        if (keyTapped(4)) {
            if (screenId == 20) {
                if (selectMode == 0) {
                    ret = 3;
                }
            } else if (screenId == 23) {
                if (cursorCol < 4) {
                    ret = 3;
                }
            } else {
                ret = 3;
            }
        } else if (keyTapped(3)) {
            if (screenId == 20) {
                if (selectMode == 0) {
                    ret = 2;
                }
            } else if (screenId == 23) {
                if (cursorCol > 0) {
                    ret = 2;
                }
            } else {
                ret = 2;
            }
        } else if (keyTapped(1) && screenId != 25 && screenId != 30 && screenId != 26 && screenId != 21) {
            if (screenId == 20) {
                if (heldCount != 0) {
                    ret = 0;
                }
            } else if (screenId == 28) {
                if (heldCount != 0) {
                    ret = 0;
                }
            } else if (screenId == 22) {
                if (cursorCol >= 5) {
                    ret = 0;
                }
            } else if (screenId == 31) {
                if (cursorCol > 6) {
                    ret = 0;
                }
            } else if (screenId == 23) {
                if (cursorRow != 0) {
                    ret = 0;
                }
            } else {
                ret = 0;
            }
        } else if (keyTapped(2)) {
            if (screenId == 22) {
                if (cursorCol < 10) {
                    ret = 1;
                }
            } else if (screenId == 23) {
                if (cursorRow < 3) {
                    ret = 1;
                }
            } else if (screenId == 31) {
                if (cursorCol <= 6) {
                    ret = 1;
                }
            } else {
                ret = 1;
            }
        } else if (isKeyPressed(13) && screenId != 31) {
            ret = 6;
        } else if (isKeyPressed(15) && screenId != 31) {
            ret = 7;
        } else if (isKeyPressed(7) && screenId != 25 && screenId != 30 && screenId != 26 && screenId != 21 && screenId != 31) {
            if (screenId == 20) {
                if (heldCount != 0) {
                    ret = 4;
                }
            } else if (screenId == 28) {
                if (heldCount != 0) {
                    ret = 4;
                }
            } else {
                ret = 4;
            }
        } else if (isKeyPressed(9) && screenId != 25 && screenId != 30 && screenId != 26 && screenId != 21 && screenId != 31) {
            if (screenId == 20) {
                if (heldCount != 0) {
                    ret = 5;
                }
            } else if (screenId == 28) {
                if (heldCount != 0) {
                    ret = 5;
                }
            } else {
                ret = 5;
            }
        } else if (isKeyPressed(5)) {
            if (screenId == 24) {
                if (heldCount == 0) {
                    if (cursorCol == 7) {
                        ret = 5;
                        dealStarted = true;
                        keyCode = 5;
                    }
                } else {
                    ret = 5;
                    dealStarted = true;
                    keyCode = 5;
                }
            } else {
                dealStarted = true;
                keyCode = 5;
                ret = 5;
            }
        } else if (isKeyHeld(5) && screenId == 30) {
            ret = 5;
            isRunning2 = true;
            keyCode = 5;
        }
        return ret;
    }


    public static int promptFrames;
    public static int frameCount4;

    public static int currentPage;
    public static boolean musicOn;
    public static int drawCount2;

    public static int tutorialOffsetY;
    public static byte[] saveData2;
    public static short[] challengeRules;
    static boolean optionFlag;

    static int homeStreak;
    public static int lastHomeSource;
    public static int lastMoveEvent;
    public static int screenState;
    public static int lastHomeCard;
    public static int lastFrom;
    public static int lastTo;
    public static int bonus;
    public static int stockEmptiedCount;
    public static boolean gameOver;
    public static boolean stockUsed;
    public static boolean onlyHomeMoves;

    public static byte[] firstHomeCards;

    public static boolean suitCleared;
    static boolean rowCleared;
    static boolean hasRoyal;

    static int typedCheatCode;
    static int cheatCodeModulus;
    public static int stake;
    public static int cardTarget;
    public static int betLevel;
    public static int badgeBonus;
    public static int challengeAward;
    public static int pieceBonus;
    public static int winBonus;
    public static int cardPayout;
    public static int roundEarnings;
    public static int topTierChallenges;
    public static int midTierChallenges;
    public static int lowTierChallenges;
    public static int[] counters;
    public static boolean[] enabledFlags;
    public static byte[] buffer;

    public static int currentScreen;

    public static int currentLevel;

    static Item[] items;
    static byte[][] tableau;

    static int stockLeft;
    public static boolean dataLoaded;
    public static int roundTimeMs;
    public static int wasteRecycles;

    static int playMode;
    public static boolean gameLost;
    public static boolean gameWon;
    static int frameTick;
    public static int state;
    static long lastDealStepMs;
    public static int wasteSize;
    public static byte[][] foundations;

    static int readOffset;
    public static byte[] freeCells;

    static int gameSlot;
    public static byte[] levelLocks;
    public static byte[] pieceStates;
    public static int gold;
    public static int[][] levelStats;
    public static byte[] pendingPiece;
    public static boolean allCompleted;
    static int elementFrame;
    static boolean elementVisible;
    static int elementTextSlot;


    private static void evaluateRules() {
        if (playMode != 1 || challengeRules == null || 17 == currentScreen || state == 221 || currentScreen == 109) return;
        short challengeFlag = 0;
        String message = "";
        for (int i = 0; i < challengeRules.length; ++i) {
            final short ruleOp = challengeRules[i];
            // 258 and 357 mark rules that have already fired
            if (ruleOp == 258 || ruleOp == 357) continue;
            if (ruleOp == 259) {
                // skip the arguments of a fired rule
                i += challengeRules[i + 1];
            } else {
                if (ruleOp < 257) {
                    challengeFlag = ruleOp;
                } else {
                    int firedArgCount = -1;
                    switch (ruleOp) {
                        case 260: {
                            final short maxMinutes = challengeRules[++i];
                            if (gameWon && (maxMinutes == -1 || roundTimeMs <= maxMinutes * 1000 * 60)) {
                                message = ((maxMinutes != -1) ? replaceText(getText(242), "%s", maxMinutes + "") : getText(193));
                                firedArgCount = 1;
                                break;
                            }
                            break;
                        }
                        case 261: {
                            final short homeTarget;
                            if ((homeTarget = challengeRules[++i]) == -3) {
                                if (screenId == 29 || screenId == 24) {
                                    if (cardsSentHome > 1 && autoPlayUsed) {
                                        message = getText(254);
                                        firedArgCount = 1;
                                        break;
                                    }
                                } else if (cardsSentHome == 1 && onlyHomeMoves) {
                                    message = getText(200);
                                    firedArgCount = 1;
                                    break;
                                }
                            } else if (cardsSentHome == homeTarget) {
                                message = replaceText(getText(196), "%s", homeTarget + "");
                                firedArgCount = 1;
                            }
                            break;
                        }
                        case 262: {
                            if (wasteRecycles == 4) {
                                message = getText(194);
                                firedArgCount = 0;
                                break;
                            }
                            break;
                        }
                        case 263: {
                            final short streak = challengeRules[++i];
                            if (streak == -1 && heldCount == 0) {
                                for (int j = 0; j < tableau.length; ++j) {
                                    if (hasKingToAceRun(tableau[j])) {
                                        message = replaceText(getText(253), "%s", streak + "");
                                        firedArgCount = 1;
                                        break;
                                    }
                                }
                                break;
                            }
                            if (homeStreak == streak) {
                                message = replaceText(getText(243), "%s", streak + "");
                                firedArgCount = 1;
                            }
                            break;
                        }
                        case 264: {
                            if (freeCells != null && freeCells[0] == 0 && heldCount == 0) {
                                message = getText(197);
                                firedArgCount = 0;
                                break;
                            }
                            break;
                        }
                        case 265:
                        case 266:
                        case 267: {
                            int targetCount = challengeRules[++i] * ((ruleOp == 267) ? 13 : 1);
                            int homeCount = 0;
                            int fullSuits = 0;
                            if (screenId == 28) {
                                homeCount = cardsCleared;
                            } else if (foundations != null) {
                                for (int j = 0; j < 4; ++j) {
                                    final int pileCount;
                                    homeCount += (pileCount = countStacked(foundations[j]));
                                    if (pileCount == 13) {
                                        ++fullSuits;
                                    }
                                }
                            }
                            if (homeCount == targetCount) {
                                if (ruleOp == 265) {
                                    message = replaceText(getText(208), "%s", homeCount + "");
                                    firedArgCount = 1;
                                } else if (ruleOp == 267) {
                                    message = ((homeCount / 13 == 1) ? getText(212) : replaceText(getText(213), "%s", homeCount / 13 + ""));
                                    firedArgCount = 1;
                                }
                                break;
                            }
                            if (ruleOp == 266 && fullSuits == targetCount) {
                                message = getText((screenId == 29) ? 211 : 210);
                                firedArgCount = 1;
                                break;
                            }
                            if (targetCount != -1 || cardsCleared != 1 || !onlyHomeMoves) {
                                break;
                            }
                            message = getText(200);
                            firedArgCount = 1;
                            break;
                        }
                        case 268: {
                            final short faceDownTarget = challengeRules[++i];
                            final short textId = challengeRules[++i];
                            int faceDownCount = 0;
                            for (int k = 0; k < tableau.length; ++k) {
                                for (int l = 0; l < tableau[k].length; ++l) {
                                    final byte b;
                                    if (isCard(b = tableau[k][l]) && !isFaceUp(b)) {
                                        ++faceDownCount;
                                    }
                                }
                            }
                            if (faceDownTarget == faceDownCount) {
                                message = getText(textId);
                                firedArgCount = 2;
                                break;
                            }
                            break;
                        }
                        case 269: {
                            final short firstCardsPattern = challengeRules[++i];
                            final short textId = challengeRules[++i];
                            switch (firstCardsPattern) {
                                case -5: {
                                    if (cardsSentHome == 4 && ((firstHomeCards[0] & 0x7F) >> 3 == (firstHomeCards[2] & 0x7F) >> 3 || (firstHomeCards[0] & 0x7F) >> 3 == (firstHomeCards[3] & 0x7F) >> 3)) {
                                        message = getText(textId);
                                        firedArgCount = 2;
                                        break;
                                    }
                                    break;
                                }
                                case -4: {
                                    if (cardsSentHome > 0 && onlyHomeMoves) {
                                        message = getText(textId);
                                        firedArgCount = 2;
                                        break;
                                    }
                                    break;
                                }
                                case -3: {
                                    if (cardsSentHome == 3 && (firstHomeCards[0] & 0x7F) >> 3 == 11) {
                                        message = getText(textId);
                                        firedArgCount = 2;
                                        break;
                                    }
                                    break;
                                }
                                case -2: {
                                    if (cardsSentHome == 2 && isFaceUp(firstHomeCards[1]) && (firstHomeCards[0] & 0x7F) >> 3 == 11 && (firstHomeCards[1] & 0x7F) >> 3 == 11) {
                                        message = getText(textId);
                                        firedArgCount = 2;
                                        break;
                                    }
                                    break;
                                }
                                case -1: {
                                    if (cardsSentHome == 3 && isFaceUp(firstHomeCards[2]) && (firstHomeCards[0] & 0x7F) >> 3 == 11 && (firstHomeCards[1] & 0x7F) >> 3 == 11 && (firstHomeCards[2] & 0x7F) >> 3 == 11) {
                                        message = getText(textId);
                                        firedArgCount = 2;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case 270: {
                            if (onlyHomeMoves && wasteRecycles == 1) {
                                message = getText(223);
                                firedArgCount = 0;
                                break;
                            }
                            break;
                        }
                        case 271: {
                            final short minEmptyColumns = challengeRules[++i];
                            final short textId = challengeRules[++i];
                            int emptyColumns = 0;
                            for (int col = 0; col < tableau.length; ++col) {
                                if ((screenId != 31 || (col != 3 && col != 9 && col != 10 && col != 11)) && tableau[col][0] == 0) {
                                    ++emptyColumns;
                                }
                            }
                            if (heldCount != 0 || (minEmptyColumns > emptyColumns || screenId == 25) && (screenId != 25 || emptyColumns <= 0 || !stockUsed || state == 202)) {
                                break;
                            }
                            message = getText(textId);
                            firedArgCount = 2;
                            break;
                        }
                        case 272: {
                            final short freeCellsUsed = challengeRules[++i];
                            final short textId = challengeRules[++i];
                            if (gameWon && freeCellsUsed == countBits(freeCellsUsedMask)) {
                                message = getText(textId);
                                firedArgCount = 2;
                                break;
                            }
                            break;
                        }
                        case 273: {
                            if (tableau[6] != null && countStacked(tableau[6]) == 8 && heldCount == 0) {
                                message = getText(207);
                                firedArgCount = 0;
                                break;
                            }
                            break;
                        }
                        case 274: {
                            if (gameWon && stockEmptiedCount == 1) {
                                message = getText(224);
                                firedArgCount = 0;
                                break;
                            }
                            break;
                        }
                        case 275: {
                            if (lastFrom == 2 && lastTo == 3 && heldCount == 0 && stockLeft == 33 && lastMoveEvent != 3) {
                                message = getText(225);
                                firedArgCount = 0;
                                break;
                            }
                            break;
                        }
                        case 276: {
                            final short homeTarget = challengeRules[++i];
                            final short textId = challengeRules[++i];
                            if (!stockUsed && homeTarget == cardsSentHome) {
                                message = getText(textId);
                                firedArgCount = 2;
                                break;
                            }
                            break;
                        }
                        case 277: {
                            final short tableauTarget = challengeRules[++i];
                            final short textId = challengeRules[++i];
                            if (screenId == 23 && state == 202) {
                                break;
                            }
                            int cardsOnTableau = 0;
                            for (int col = 0; col < tableau.length; ++col) {
                                for (int row = 0; row < tableau[col].length; ++row) {
                                    if (isCard(tableau[col][row])) {
                                        ++cardsOnTableau;
                                    }
                                }
                            }
                            if (tableauTarget == cardsOnTableau && ruleOp == 277) {
                                message = getText(textId);
                                firedArgCount = 2;
                                break;
                            }
                            break;
                        }
                        case 278: {
                            final short tableauTarget = challengeRules[++i];
                            final short textId = challengeRules[++i];
                            int tableauCards = 0;
                            for (int col = 0; col < tableau.length; ++col) {
                                for (int row = 0; row < tableau[col].length; ++row) {
                                    if (isCard(tableau[col][row])) {
                                        ++tableauCards;
                                    }
                                }
                            }
                            if (stockUsed && tableauCards == tableauTarget) {
                                message = getText(textId);
                                firedArgCount = 2;
                                break;
                            }
                            break;
                        }
                        case 279: {
                            final short textId = challengeRules[++i];
                            if (!stockUsed && lastHomeSource == 3 && countFaceUp(tableau[6]) == 0) {
                                message = getText(textId);
                                firedArgCount = 1;
                                break;
                            }
                            break;
                        }
                        case 281: {
                            final short homeTarget = challengeRules[++i];
                            int sameSuitCount = 1;
                            if (cardsSentHome == homeTarget && isFaceUp(firstHomeCards[0])) {
                                final int firstSuit = (firstHomeCards[0] & 0x6) >> 1;
                                for (int k = 1; k < 4 && isFaceUp(firstHomeCards[k]); ++k) {
                                    if ((firstHomeCards[k] & 0x6) >> 1 == firstSuit) {
                                        ++sameSuitCount;
                                    }
                                }
                                if (sameSuitCount >= homeTarget) {
                                    message = replaceText(getText((homeTarget == 4) ? 251 : 250), "%s", homeTarget + "");
                                    firedArgCount = 1;
                                    break;
                                }
                                break;
                            } else {
                                break;
                            }
                        }
                        case 282: {
                            if (isFaceUp(firstHomeCards[1]) && (firstHomeCards[0] & 0x6) >> 1 == (firstHomeCards[1] & 0x6) >> 1 && absValue(((firstHomeCards[0] & 0x7F) >> 3) - ((firstHomeCards[1] & 0x7F) >> 3)) == 1) {
                                message = getText(247);
                                firedArgCount = 0;
                                break;
                            }
                            break;
                        }
                        case 283: {
                            final short sameRankTarget = challengeRules[++i];
                            int sameRankCount = 1;
                            if (!isFaceUp(firstHomeCards[0])) {
                                break;
                            }
                            for (int k = 1; k < sameRankTarget && isFaceUp(firstHomeCards[k]); ++k) {
                                if ((firstHomeCards[0] & 0x7F) >> 3 != (firstHomeCards[k] & 0x7F) >> 3) {
                                    break;
                                }
                                ++sameRankCount;
                            }
                            if (sameRankCount == sameRankTarget) {
                                message = getText((sameRankTarget == 2) ? 257 : 244);
                                firedArgCount = 1;
                                break;
                            }
                            break;
                        }
                        case 284: {
                            if (suitCleared) {
                                message = getText(258);
                                firedArgCount = 0;
                                break;
                            }
                            break;
                        }
                        case 285: {
                            if (rowCleared) {
                                message = getText(241);
                                firedArgCount = 0;
                                break;
                            }
                            break;
                        }
                        case 286: {
                            final short homeTarget;
                            if (cardsSentHome == (homeTarget = challengeRules[++i])) {
                                message = replaceText(getText(252), "%s", homeTarget + "");
                                firedArgCount = 1;
                                break;
                            }
                            break;
                        }
                        case 287: {
                            if (hasRoyal) {
                                message = getText(245);
                                firedArgCount = 0;
                                break;
                            }
                            break;
                        }
                        case 288: {
                            if (homeStreak == 4 && (firstHomeCards[0] & 0x6) >> 1 == (firstHomeCards[1] & 0x6) >> 1 && (firstHomeCards[0] & 0x6) >> 1 == (firstHomeCards[2] & 0x6) >> 1 && (firstHomeCards[0] & 0x6) >> 1 == (firstHomeCards[3] & 0x6) >> 1) {
                                message = getText(259);
                                firedArgCount = 0;
                                break;
                            }
                            break;
                        }
                        case 289: {
                            if (hintCount == 4) {
                                message = getText(260);
                                firedArgCount = 0;
                                break;
                            }
                            break;
                        }
                    }
                    if (firedArgCount >= 0) {
                        int tierPalette = 0;
                        if (challengeFlag == 1 || challengeFlag == 2 || challengeFlag == 4) {
                            tierPalette = 2;
                            ++topTierChallenges;
                        } else if (challengeFlag == 8 || challengeFlag == 16 || challengeFlag == 32) {
                            tierPalette = 0;
                            ++midTierChallenges;
                        } else if (challengeFlag == 64 || challengeFlag == 128 || challengeFlag == 256) {
                            tierPalette = 1;
                            ++lowTierChallenges;
                        }
                        // mark the rule as fired so it is skipped from now on
                        if (firedArgCount == 0) {
                            challengeRules[i - 1] = 357;
                            challengeRules[i] = 258;
                        } else {
                            challengeRules[i - firedArgCount - 1] = 357;
                            challengeRules[i - firedArgCount] = 259;
                            challengeRules[i - firedArgCount + 1] = (short)firedArgCount;
                        }
                        markChallengeDone (challengeFlag);
                        addMessage(message, 4, tierPalette);
                        setNextScreen(107, false, true);
                    }
                }
            }
        }
    }

    private static String replaceText(String text, String target, String replacement) {
        int index;
        if ((index = text.indexOf(target)) < 0) {
            return text;
        }
        final StringBuffer sb;
        (sb = new StringBuffer(text)).delete(index, index + target.length());
        sb.insert(index, replacement);
        return sb.toString();
    }

    private static void resetCheatDigits() {
        typedCheatCode = 0;
        cheatCodeModulus = 1;
        // keep the last four digits typed
        for (int i = 1; i < 4; ++i) {
            cheatCodeModulus *= 10;
        }
    }

    private static void appendDigit(int digit) {
        typedCheatCode %= cheatCodeModulus;
        typedCheatCode = typedCheatCode * 10 + digit;
    }

    private static void runCheatCode() {
        switch (typedCheatCode) {
            case 1111: {
                gameWon = true;
                wasteSize = 0;
                stockLeft = 0;
                cursorRow = 0;
                for (int i = 0; i < tableau.length; ++i) {
                    for (int j = 0; j < tableau[i].length; ++j) {
                        tableau[i][j] = 0;
                    }
                }
                if (foundations != null) {
                    for (int k = 0; k < foundations.length; ++k) {
                        foundations[k][0] = (byte)encodeCard(12, k % 4);
                        for (int l = 1; l < foundations[k].length; ++l) {
                            foundations[k][l] = (byte)encodeCard(l - 1, k % 4);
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
                allCompleted = true;
                startTransition(222);
                break;
            }
            case 1379: {
                if (cardsCleared < cardTarget) {
                    cardsCleared = cardTarget;
                }
                if (playMode == 1) {
                    completeMode(gameSlot);
                }
                break;
            }
            case 1937: {
                levelLocks = new byte[6];
                for (int i = 0; i < levelLocks.length; ++i) {
                    levelLocks[i] = -1;
                }
                gold = 9001120;
                saveActivity();
                for (int i = 0; i < 72; ++i) {
                    pieceStates[i] = 1;
                }
                writeSaveData();
                break;
            }
            case 2222: {
                break;
            }
            case 3311: {
                final int gameIndex = screenId - 20;
                openPack("/4");
                final byte[] entryBytes = readEntryBytes(28 + gameIndex);
                challengeRules = new short[entryBytes.length >> 1];
                setReadSource(entryBytes, 0);
                for (int j = 0; j < challengeRules.length; ++j) {
                    challengeRules[j] = readShort();
                }
                closeStream();
                break;
            }
            case 7799: {
                if (pendingPiece[0] == -1 && currentScreen == 6) {
                    final int slotCount;
                    if ((slotCount = countSlots(1)) == 0) {
                        showMessage(getText(288), -1, false, false);
                        return;
                    }
                    final int targetSlot = randomRange(0, slotCount);
                    pendingPiece[0] = (byte)findSlot(targetSlot);
                    writeSaveData();
                    showMessage(getText(285 ) + "\n" + getText(291 + pendingPiece[0]), -1, false, false);
                    break;
                }
                break;
            }
            case 9731: {
                gameLost = true;
                break;
            }
            case 9977: {
                dateText = "";
                for (int i = 481; i <= 511; ++i) {
                    dateText = dateText + getText(i) + "\n\n";
                }
                layoutText();
                requestRedraw();
                break;
            }
        }
    }

    private static void checkDigitKeys() {
        if (cheatCodeModulus == 0) {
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
            typedCheatCode = 0;
        }
    }

    private static int stakeForLevel(int level) {
        return baseStakes[currentLevel] + (level * baseStakes[currentLevel] >> 1);
    }

    private static void refreshBetScreen() {
        loadLayoutElement(13, 1);
        elementTextSlot = 0;
        elementTexts[0] = formatScore (stakeForLevel(betLevel));
        storeLayoutElement(13, 1);
        loadLayoutElement(13, 2);
        elementTextSlot = 1;
        cardTarget = cardTargets[screenId - 20][betLevel];
        elementTexts[1] = cardTarget + "";
        storeLayoutElement(13, 2);
        loadLayoutElement(13, 3);
        elementTextSlot = 2;
        elementTexts[2] = formatScore (gold);
        storeLayoutElement(13, 3);
        loadLayoutElement(13, 10);
        elementFrame = betLevel;
        storeLayoutElement(13, 10);
        loadLayoutElement(13, 4);
        elementVisible = (betLevel > 0 && cardTargets[screenId - 20][betLevel - 1] >= 0);
        storeLayoutElement(13, 4);
        loadLayoutElement(13, 16);
        elementVisible = (betLevel < cardTargets[screenId - 20].length - 1 && gold >= stakeForLevel(betLevel + 1));
        storeLayoutElement(13, 16);
        stake = stakeForLevel(betLevel);
        playSound(19);
        requestRedraw();
    }

    private static void resetGame() {
        loadChallengeMasks();
        challengeAward = 0;
        badgeBonus = 0;
        winBonus = 0;
        cardPayout = 0;
        roundEarnings = 0;
        topTierChallenges = 0;
        midTierChallenges = 0;
        lowTierChallenges = 0;
        stake = 0;
        cardsSentHome = 0;
        homeStreak = 0;
        stockEmptiedCount = 0;
        stockUsed = false;
        onlyHomeMoves = true;
        autoPlayUsed = false;
        gameOver = false;
        hintCount = 0;
        wasteRecycles = 0;
        freeCellsUsedMask = 0;
        lastHomeSource = -1;
        lastMoveEvent = -1;
        screenState = -1;
        lastHomeCard = -1;
        lastFrom = -1;
        lastTo = -1;
        bonus = -1;
        lastMessageIndex = -1;
        messageEffects = new byte[5];
        messageTexts = new String[5];
        messagePalettes = new byte[5];
        final int n;
        cardFlags = new byte[n = ((screenId == 21) ? 35 : 4)];
        firstHomeCards = new byte[n];
        suitCleared = false;
        rowCleared = false;
        hasRoyal = false;
    }

    private static void computeRoundScore() {
        if (screenId != 32) {
            if (cardsCleared < cardTarget) {
                stake = -stake;
            } else {
                cardPayout = payoutFactors[currentLevel] * (betLevel + 1) * cardsCleared;
                if (winBonus > 0 && bonusBadges[currentLevel][gameSlot] == 2) {
                    badgeBonus = winBonus;
                }
            }
            challengeAward = 9000 * topTierChallenges + 6000 * midTierChallenges + 3000 * lowTierChallenges;
        } else if (winBonus > 0) {
            completeMode(gameSlot);
        }
        roundEarnings = stake + challengeAward + badgeBonus + pieceBonus + winBonus + cardPayout;
        gold += roundEarnings;
        if (gold > 9999999) {
            gold = 9999999;
        }
        if (roundEarnings > 0 && levelStats[screenId - 20][0] < roundEarnings) {
            levelStats[screenId - 20][0] = roundEarnings;
        }
        saveActivity();
    }

    // A move event: type 1 cards put down on the pile selectMode points at (pile: that foundation or
    // free cell), 2 cards taken up (from selectMode's pile), 3 a card removed, 4 a card dealt, 5 a card
    // sent to its foundation, 6 the waste turned back (or a card taken from the stock), 7 a card drawn;
    // card is the card byte, -1 when not given. Cards going back where they came from (returningCards) are no
    // move. Keeps the counters that evaluateRules tests.
    private static void recordMoveEvent(int type, int card, int pile) {
        if (returningCards) {
            return;
        }
        lastMoveEvent = type;
        switch (type) {
            case 2:
                lastFrom = selectMode;
                return;
            case 1:
                if (selectMode != 1) {
                    lastTo = selectMode;
                    onlyHomeMoves = false;
                    if (selectMode == 4 && pile >= 0) {
                        freeCellsUsedMask |= 1 << pile;
                    }
                    return;
                }
                lastHomeSource = lastFrom;
                break;
            case 3:
            case 5:
                lastHomeSource = selectMode;
                lastFrom = selectMode;
                break;
            default:
                // the stock is used: a run of cards sent home ends here
                homeStreak = 0;
                lastFrom = (type == 6) ? 3 : 2;
                lastTo = (type == 6) ? 2 : ((type == 4) ? 0 : 3);
                if (type == 6) {
                    ++wasteRecycles;
                    return;
                }
                stockUsed = true;
                // callers take the card off the stock after this call
                if (stockLeft == 1) {
                    ++stockEmptiedCount;
                }
                return;
        }
        // a card sent home or removed
        lastTo = 1;
        if (replaying) {
            autoPlayUsed = true;
        }
        if (card != -1) {
            if (cardsSentHome < firstHomeCards.length) {
                firstHomeCards[cardsSentHome] = withFaceUp(card, true);
                cardFlags[cardsSentHome] = (byte)lastHomeSource;
            }
            final int rank = (card & 0x7F) >> 3;
            final int lastRank = (lastHomeCard & 0x7F) >> 3;
            if (lastHomeCard != -1 && (card & 0x6) == (lastHomeCard & 0x6) && (rank == 11 && lastRank == 10 || rank == 10 && lastRank == 11)) {
                hasRoyal = true;
            }
            lastHomeCard = card;
        }
        ++cardsSentHome;
        ++homeStreak;
    }

    // Marks a challenge of the current game as done (flag: its bit in the game's mask) and saves the game's
    // rule list with its fired rules ("bnr" + game, which loadLevelData reads back at the next deal)
    private static void markChallengeDone(short flag) {
        final int game = screenId - 20;
        challengeBits[game] |= flag;
        final byte[] data = new byte[2 + challengeRules.length * 2];
        setWriteTarget(data, 0);
        writeShortArray(challengeRules);
        writeRecordStore(new StringBuffer().append("bnr").append(game).toString(), data, 0, data.length);
    }

    private static int countBits(int bits) {
        int count = 0;
        for (; bits != 0; bits &= bits - 1) {
            ++count;
        }
        return count;
    }

    // A column holding a whole run from the King down to the Ace, face up
    private static boolean hasKingToAceRun(byte[] column) {
        for (int i = 0; i + 12 < column.length; ++i) {
            if (isFaceUp(column[i]) && (column[i] & 0x7F) >> 3 == 11) {
                int j = 1;
                while (j < 13 && isFaceUp(column[i + j]) && (column[i + j] & 0x7F) >> 3 == ((j == 12) ? 12 : 11 - j)) {
                    ++j;
                }
                if (j == 13) {
                    return true;
                }
            }
        }
        return false;
    }

    // One bit (1 << suit) for each suit that has a card on the tableau
    private static int computeSuitMask() {
        int mask = 0;
        for (int i = 0; i < tableau.length; ++i) {
            for (int j = 0; j < tableau[i].length; ++j) {
                if (isCard(tableau[i][j])) {
                    mask |= 1 << ((tableau[i][j] & 0x6) >> 1);
                }
            }
        }
        return mask;
    }



    public static boolean tutorialRunning;


    public static boolean cinematicShown;

    static boolean roundStarted;


    public static int moveCount2;

    public static int offsetX2;

    public static int cursorY2;
    public static int maxScore;



    public static boolean bailoutDue;
    public static int bailoutPaid;
    public static int cinematicCount;
    public static short[] cinematicTimesArr;
    public static byte[] cinematicTrackCounts;
    public static int[] cinematicFlags;
    public static int totalTracks;
    public static short[] trackStartArr;
    public static byte[] trackData;
    public static boolean[] trackEnabledArr;
    public static int[] trackTimeArr;
    public static byte[] trackTypeArr;
    public static byte[] trackSubtypeArr;
    public static int[] trackPrevTimeArr;
    public static int[] trackCursorArr;
    public static int[] trackEndArr;
    public static int[] trackStartXArr;
    public static int[] trackStartYArr;
    public static int[] trackObjectIdArr;
    public static int activeCinematic;

    public static int currentTrackCount;

    public static int currentFirstTrack;

    public static byte[] objectData;

    public static short[] objectOffsets;
    public static short[] objectIds;
    public static int objectCount;
    static int objPosX;
    static int objPosY;
    static int objectPalette;

    static int objectFrame;
    static int objectAnim;
    static boolean objectVisible;

    static long nextEventMs;
    public static int requestedScreen;
    public static int lastScreen;


    static boolean unlockPending;

    public static Cursor cursor;


    public static int hintTargetType;

    static int drawColumn;

    static int animBaseY;
    public static boolean animActive;
    static int dealStepMs;
    public static boolean handCursorVisible;

    public static int bankAtStart;
    public static boolean effectPlaying;

    public static boolean restartPending;


    
    private static void initResultsScreen() {
        effectPlaying = false;
        if (unlockPending) {
            showMessage(getText(276) + " \n\\2" + getText(535 + currentLevel + 1), 10, false, true);
            unlockPending = false;
            return;
        }
        resetSave(true);
        bailoutPaid = 0;
        loadLayoutElement(14, 5);
        elementTextSlot = 4;
        elementTexts[4] = formatScore(bankAtStart);
        storeLayoutElement(14, 5);
        loadLayoutElement(14, 6);
        elementTextSlot = 5;
        String plusPrefix = "";
        if (stake > 0)
            plusPrefix += "\\0+";
        elementTexts[5] = plusPrefix + formatScore(stake);
        storeLayoutElement(14, 6);
        loadLayoutElement(14, 1);
        elementTextSlot = 0;
        plusPrefix = "";
        if (challengeAward > 0)
            plusPrefix = "\\0+";
        elementTexts[0] = plusPrefix + formatScore(challengeAward);
        storeLayoutElement(14, 1);
        loadLayoutElement(14, 2);
        elementTextSlot = 1;
        String s = "";
        if (badgeBonus > 0)
            s = "\\0+";
        elementTexts[1] = s + formatScore(badgeBonus);
        storeLayoutElement(14, 2);
        loadLayoutElement(14, 3);
        elementTextSlot = 2;
        s = "";
        if (pieceBonus > 0)
            s = "\\0+";
        elementTexts[2] = s + formatScore(pieceBonus);
        storeLayoutElement(14, 3);
        loadLayoutElement(14, 4);
        elementTextSlot = 3;
        s = "";
        if (winBonus > 0)
            s = "\\0+";
        elementTexts[3] = s + formatScore(winBonus);
        storeLayoutElement(14, 4);
        loadLayoutElement(14, 7);
        elementTextSlot = 6;
        s = "";
        if (cardPayout > 0)
            s = "\\0+";
        elementTexts[6] = s + formatScore(cardPayout);
        storeLayoutElement(14, 7);
        loadLayoutElement(14, 8);
        elementTextSlot = 7;
        int totalSeconds = roundTimeMs / 1000;
        String minutesText = totalSeconds / 60 + "";
        int seconds = totalSeconds % 60;
        String secondsText;
        if (seconds < 10)
            secondsText = "0" + seconds;
        else
            secondsText = seconds + "";
        elementTexts[7] = minutesText + ":" + secondsText;
        storeLayoutElement(14, 8);
        loadLayoutElement(14, 9);
        elementTextSlot = 8;
        elementTexts[8] = formatScore(roundEarnings);
        storeLayoutElement(14, 9);
        loadLayoutElement(14, 10);
        elementTextSlot = 9;
        elementTexts[9] = formatScore(gold);
        storeLayoutElement(14, 10);
        if (gold < baseStakes[0]) {
            bailoutDue = true;
        } else {
            bailoutDue = false;
        }
        setSoftKeyLabels(4, -1);
        playSound(25);
        requestRedraw();
    }

    private static void updateResultsScreen() {
        if (isKeyPressed(18) || isKeyPressed(5)) {
            if (bailoutDue && bailoutPaid != 1) {
                gold += 500;
                bailoutPaid = 1;
                titleText = getText(604);
                requestRedraw();
            } else if (lastScreen == 8 && dialogType == 15) {
                startTransition(3);
            } else if (lastScreen == 8 && dialogType == 18) {
                startTransition(7);
            } else {
                if (restartPending) {
                    restartPending = false;
                    if (allCompleted){
                        startTransition(222);
                    }else{
                    	releaseSpriteSlot(19);
                        releaseSpriteSlot(14);
                        setNextScreen(7,false,true);
                        
                    }
                } else if (allCompleted) {
                    setNextScreen(222, false, true);
                } else {
                    startTransition(6);
                }
            }
            pieceBonus = 0;
        }
    }

    private static void drawResultsScreen(Graphics g) {
        if (requestedScreen == 109)
            return;
        try {
            sprites[14].drawFrame(g, 0, 0, 0, 0);
            if (bailoutPaid == 0) {
                drawCommands(g, 14, 0, 0);
                return;
            }
            drawTextBox(titleText, g, 160, 120, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void initBetScreen() {
        handCursorVisible = false;
        bankAtStart = gold;
        betLevel = 0;
        while (cardTargets[screenId - 20][betLevel] < 0)
            betLevel++;
        if (stakeForLevel(betLevel) > gold) {
            showMessage(getText(592), 6, true, true);
            return;
        } else {
            setSoftKeyLabels(1, 0);
            refreshBetScreen();
            return;
        }
    }

    private static void setScreenSoftKeys(int screen) {
        switch (screen) {
        case 33:
            setSoftKeyLabels(-1, 7);
            return;
        case 3:
            setSoftKeyLabels(1, -1);
            return;
        case 105:
        case 6:
            setSoftKeyLabels(1, 0);
            return;
        case 10:
            setSoftKeyLabels(4, -1);
            return;
        case 21:
        case 25:
        case 26:
        case 30:
            if (state == 221)
                break;
            setSoftKeyLabels(5, 7);
            return;
        default:
            if (screen >= 20 && screen < 34) {
                if (tutorialRunning) {
                    setSoftKeyLabels(5, 7);
                    return;
                }
                break;
            }
            return;
        case 23:
            if (tutorialRunning) {
                setSoftKeyLabels(5, 7);
                return;
            } else {
                setSoftKeyLabels(-1, 7);
                if (tableau != null) {
                    for (int i = 0; i < tableau.length; i++) {
                        for (int j = 0; j < tableau[0].length; j++)
                            if (tableau[i][j] == 0) {
                                setSoftKeyLabels(5, 7);
                                break;
                            }

                    }

                }
                return;
            }
        }
        setSoftKeyLabels(-1, 7);
    }

    private static void updateBetScreen() {
        if (keyTapped(3)) {
            if (betLevel > 0 && cardTargets[screenId - 20][betLevel - 1] >= 0) {
                betLevel--;
                refreshBetScreen();
            }
        } else if (keyTapped(4)) {
            if (betLevel < cardTargets[screenId - 20].length - 1
                    && gold >= stakeForLevel(betLevel + 1)) {
                betLevel++;
                refreshBetScreen();
            }
        } else if (isKeyPressed(5) || isKeyPressed(18)) {
            resetTimer();
            handCursorVisible = true;
            playSound(8 + currentLevel);
            saveActivity();
            setScreenSoftKeys(screenId);
            showNotice(698 + (betLevel << 1) + randomRange(0, 2), screenId, false,
                    false);
        } else if (isKeyPressed(19))
            openConfirmDialog(10);
    }

    private static void drawBetScreen(Graphics g) {
        drawCommands(g, 13, 0, 0);
    }

    private static int writeShortLE(byte buf[], int p, short h) {
        buf[p++] = (byte) (h & 0xFF);
        buf[p++] = (byte) (h >>> 8 & 0xFF);
        return p;
    }

    private static int readIntLE(byte buf[], int p) {
        return (buf[p++] & 0xFF | (buf[p++] & 0xFF) << 8 | (buf[p++] & 0xFF) << 16 | (buf[p++] & 0xFF) << 24);
    }

    private static short readShortLE(byte buf[], int p) {
        return (short) (buf[p++] & 0xFF | (buf[p] & 0xFF) << 8);
    }

    private static byte readByteAt(byte buf[], int p) {
        return buf[p];
    }

    private static void loadCinematics(int idx) {
        openPack("/2");
        byte trackBytes[] = readEntryBytes(idx + 1);
        byte objectBytes[] = readEntryBytes(idx);
        closeStream();
        totalTracks = 0;
        short p = 0;
        cinematicCount = trackBytes[p++];
        cinematicTimesArr = new short[cinematicCount];
        cinematicTrackCounts = new byte[cinematicCount];
        cinematicFlags = new int[cinematicCount];
        (new StringBuffer()).append("_nCinematicsCount=").append(cinematicCount)
                .toString();
        for (int i = 0; i < cinematicCount; i++) {
            cinematicTimesArr[i] = readShortLE(trackBytes, p);
            p += 2;
            cinematicTrackCounts[i] = trackBytes[p++];
            totalTracks += cinematicTrackCounts[i];
            cinematicFlags[i] = 0;
        }

        (new StringBuffer()).append("total tracks: ").append(totalTracks)
                .toString();
        trackStartArr = new short[totalTracks + 1];
        trackEnabledArr = new boolean[totalTracks];
        trackTimeArr = new int[totalTracks];
        trackTypeArr = new byte[totalTracks];
        trackSubtypeArr = new byte[totalTracks];
        trackPrevTimeArr = new int[totalTracks];
        trackCursorArr = new int[totalTracks];
        trackEndArr = new int[totalTracks];
        trackStartXArr = new int[totalTracks];
        trackStartYArr = new int[totalTracks];
        trackObjectIdArr = new int[totalTracks];
        for (int i = 0; i < totalTracks; i++)
            trackObjectIdArr[i] = -1;

        trackData = trackBytes;
        int j = 0;
        for (int i = 0; i < cinematicCount; i++) {
            for (int k = 0; k < cinematicTrackCounts[i]; k++) {
                (new StringBuffer()).append("Track #").append(j).append(" start=")
                        .append(p).toString();
                trackStartArr[j] = p;
                byte type = trackData[p++];
                trackTypeArr[j] = type;
                if (type == 2) {
                    trackSubtypeArr[j] = trackData[p++];
                    p += 2;
                }
                short ntimes = readShortLE(trackData, p);
                p += 2;
                (new StringBuffer()).append("Track keyframes = ").append(ntimes)
                        .toString();
                for (int l = 0; l < ntimes; l++) {
                    p += 2;
                    byte ncommands = trackData[p++];
                    (new StringBuffer()).append("\t\tncommands=").append(ncommands)
                            .toString();
                    for (int c = 0; c < ncommands; c++) {
                        byte cmdtype = trackData[p++];
                        (new StringBuffer()).append("\t\tcmdtype=").append(cmdtype)
                                .toString();
                        switch (cmdtype) {
                        case 21:
                            p += 4;
                            break;

                        case 22:
                            p++;
                            break;

                        case 23:
                            p += 4;
                            break;

                        case 24:
                            p += 4;
                            break;

                        case 100:
                            p++;
                            break;
                        }
                    }

                }

                j++;
            }

        }

        trackStartArr[totalTracks] = p;
        objectData = objectBytes;
        objectOffsets = new short[50];
        objectIds = new short[50];
        objectCount = 0;
        for (int l = 0; l < objectData.length;) {
            objectOffsets[objectCount] = (short) l;
            int k = objectData[l++] & 0xff;
            l += 2;
            objectIds[objectCount] = readShortLE(objectData, l);
            l += 2;
            l += 4;
            l += 2 * (k - 4);
            l += 2;
            objectCount++;
        }

    }

    private static void initTrack(int i) {
        disableTrack(i);
        trackEnabledArr[i] = true;
        trackTimeArr[i] = -1;
        trackPrevTimeArr[i] = -1;
        trackEndArr[i] = trackStartArr[i + 1];
        trackStartXArr[i] = 0;
        trackStartYArr[i] = 0;
        int p = trackStartArr[i] + 2;
        switch (trackTypeArr[i]) {
        case 2:
            short objectIdOffset = readShortLE(trackData, p);
            p += 2;
            trackObjectIdArr[i] = objectIdOffset;
            break;
        }
        p += 2;
        trackCursorArr[i] = p;
    }

    private static void disableTrack(int i) {
        trackEnabledArr[i] = false;
        trackObjectIdArr[i] = -1;
    }

    private static void startTrackGroup(int i, boolean loop) {
        activeCinematic = i;
        int firstTrack = 0;
        for (int m = 0; m < i; m++)
            firstTrack += cinematicTrackCounts[m];

        currentFirstTrack = firstTrack;
        currentTrackCount = cinematicTrackCounts[i];
        for (int j = 0; j < currentTrackCount; j++)
            initTrack(currentFirstTrack + j);

        if (loop)
            cinematicFlags[i] |= 1;
    }

    private static void stopTrackGroup() {
        activeCinematic = -1;
        for (int i = 0; i < currentTrackCount; i++)
            disableTrack(currentFirstTrack + i);

    }

    private static boolean advanceTrack(int i) {
        if (i >= trackCursorArr.length)
            return true;
        if (trackCursorArr[i] == -1)
            return true;
        trackTimeArr[i]++;
        short time = readShortLE(trackData, trackCursorArr[i]);
        if (trackTimeArr[i] == time) {
            (new StringBuffer("Track #")).append(i).append(": reached time ")
                    .append(time).toString();
            int commandstart = trackCursorArr[i] + 2;
            int commandCount = trackData[commandstart++] & 0xff;
            for (int k = 0; k < commandCount; k++) {
                switch (trackData[commandstart++] & 0xff) {
                case 21:
                    short objX = readShortLE(trackData, commandstart);
                    commandstart += 2;
                    short objY = readShortLE(trackData, commandstart);
                    commandstart += 2;
                    (new StringBuffer("Object SetPos ")).append(objX).append(", ").append(
                            objY).toString();
                    writeObjectPos(findObjectIndex(trackObjectIdArr[i]), objX, objY);
                    break;

                case 22:
                    int anim = trackData[commandstart++] & 0xff;
                    (new StringBuffer("Object SetAnim ")).append(anim).toString();
                    int q = findObjectIndex(trackObjectIdArr[i]);
                    readObjectState(q);
                    objectAnim = anim;
                    writeObjectState(q);
                    break;

                case 23:
                    int addFlags = readIntLE(trackData, commandstart);
                    commandstart += 4;
                    (new StringBuffer("Object AddFlags ")).append(addFlags).toString();
                    int q1 = findObjectIndex(trackObjectIdArr[i]);
                    readObjectState(q1);
                    objectVisible = (addFlags & 0x800000) == 0;
                    writeObjectState(q1);
                    break;

                case 24:
                    int removeFlags = readIntLE(trackData, commandstart);
                    commandstart += 4;
                    (new StringBuffer("Object RemoveFlags ")).append(removeFlags).toString();
                    int q2 = findObjectIndex(trackObjectIdArr[i]);
                    readObjectState(q2);
                    objectVisible = (removeFlags & 0x800000) != 0;
                    writeObjectState(q2);
                    break;

                case 100:
                    byte palette = readByteAt(trackData, commandstart++);
                    (new StringBuffer("Object SetPalette ")).append(palette).toString();
                    int q3 = findObjectIndex(trackObjectIdArr[i]);
                    readObjectState(q3);
                    objectPalette = palette;
                    writeObjectState(q3);
                    break;
                }
            }

            trackStartXArr[i] = 0;
            trackStartYArr[i] = 0;
            trackPrevTimeArr[i] = trackCursorArr[i];
            if (commandstart >= trackEndArr[i]) {
                trackCursorArr[i] = -1;
            } else {
                trackCursorArr[i] = commandstart;
                switch (trackTypeArr[i]) {
                case 2:
                    if (trackData[commandstart + 3] == 21) {
                        readObjectPos(findObjectIndex(trackObjectIdArr[i]));
                        trackStartXArr[i] = objPosX;
                        trackStartYArr[i] = objPosY;
                    }
                    break;
                default:
                case 1:
                    break;
                }
            }
        } else if ((trackSubtypeArr[i] & 1) != 0) {
            switch (trackTypeArr[i]) {
            case 2:
                int t = trackTimeArr[i];
                short startTime = readShortLE(trackData, trackPrevTimeArr[i]);
                short endTime = readShortLE(trackData, trackCursorArr[i]);
                short endX = readShortLE(trackData, trackCursorArr[i] + 4);
                short endY = readShortLE(trackData, trackCursorArr[i] + 6);
                int x = trackStartXArr[i]
                        + ((endX - trackStartXArr[i]) * (t - startTime)) / (endTime - startTime);
                int y = trackStartYArr[i]
                        + ((endY - trackStartYArr[i]) * (t - startTime)) / (endTime - startTime);
                writeObjectPos(findObjectIndex(trackObjectIdArr[i]), x, y);
                break;

            case 1:
            default:
                break;
            }
        }
        return false;
    }

    private static boolean advanceAllTracks() {
        boolean done = true;
        for (int i = 0; i < currentTrackCount; i++) {
            done &= advanceTrack(currentFirstTrack + i);
        }

        return done;
    }

    private static void updateCinematic() {
        if (cinematicFlags == null)
            return;
        if (isKeyPressed(6)) {
            while (!advanceAllTracks())
                ;
            stopTrackGroup();
            return;
        }
        if (activeCinematic >= 0 && advanceAllTracks())
            if ((cinematicFlags[activeCinematic] & 1) != 0) {
                startTrackGroup(activeCinematic, true);
                return;
            } else {
                stopTrackGroup();
                return;
            }
    }

    private static void drawAllObjects(int ofx, int ofy) {
        for (int i = 0; i < objectCount; i++)
            drawObject(i, ofx, ofy);

    }

    private static void drawObject(int i, int ofx, int ofy) {
        int p = objectOffsets[i];
        int objectflags[] = new int[14];
        // record: size byte, type, id, x, y, then size - 4 parameters
        int objectsize = objectData[p++] & 0xff;
        short cinetype = readShortLE(objectData, p);
        p += 2;
        p += 2;
        short posx = readShortLE(objectData, p);
        p += 2;
        short posy = readShortLE(objectData, p);
        p += 2;
        
        int x = posx + ofx;
        int y = posy + ofy;
		for (int j = 0; j < objectsize - 4; j++) {
		    objectflags[j] = readShortLE(objectData, p);
		    p += 2;
		}
		switch (cinetype) {
			case 1:
				if (objectflags[2] == 0)
					return;
				
				sprites[11].setPalette(objectflags[0]);
				sprites[11].drawFrame(currentGraphics, 1, x, y, 0);
				sprites[10].setPalette(objectflags[0]);
				sprites[10]
						.drawFrame(currentGraphics, 52 + objectflags[1], x, y, 0, 0, 0);
				break;
			case 2:
				if (objectflags[1] == 0)
					return;
				cursor.setAnimation(objectflags[0], 1);
				cursor.setPosition(x, y);
				cursor.update(20);
				cursor.draw();
				break;
			case 3:
				if (objectflags[2] == 0)
					return;
				sprites[18].drawFrame(currentGraphics, objectflags[1], x, y, 0, 0, 0);
				break;
			default:
				return;
		}
    }

    private static void readObjectPos(int id) {
        int q = objectOffsets[id];
        // the position starts at byte 5 of the object record
        q += 5;
        objPosX = readShortLE(objectData, q);
        q += 2;
        objPosY = readShortLE(objectData, q);
    }

    private static void writeObjectPos(int id, int x, int y) {
        int q = objectOffsets[id];
        // the position starts at byte 5 of the object record
        q += 5;
        q = writeShortLE(objectData, q, (short) x);
        q = writeShortLE(objectData, q, (short) y);
    }

    private static void readObjectState(int id) {
        int q = objectOffsets[id];
        int recordSize = objectData[q++] & 0xff;
        short cinetype = readShortLE(objectData, q);
        q += 2;
        q += 6;
        short objectparams[] = new short[recordSize - 4];
        for (int i = 0; i < recordSize - 4; i++) {
            objectparams[i] = readShortLE(objectData, q);
            q += 2;
        }

        switch (cinetype) {
        case 2:
            objectVisible = objectparams[1] == 1;
            objectAnim = objectparams[0];
            break;

        case 1:
        case 3:
            objectVisible = objectparams[2] == 1;
            objectPalette = objectparams[0];
            objectFrame = objectparams[1];
            break;
        }
    }

    private static void writeObjectState(int id) {
        int q = objectOffsets[id];
        int recordSize = objectData[q++] & 0xff;
        short cinetype = readShortLE(objectData, q);
        q += 2;
        q += 6;
        short objectparams[] = new short[recordSize - 4];
        switch (cinetype) {
        case 2:
            objectparams[1] = (short) (objectVisible ? 1 : 0);
            objectparams[0] = (short) objectAnim;
            break;

        case 1:
        case 3:
            objectparams[2] = (short) (objectVisible ? 1 : 0);
            objectparams[0] = (short) objectPalette;
            objectparams[1] = (short) objectFrame;
            break;
        }
        for (int i = 0; i < recordSize - 4; i++) {
            writeShortLE(objectData, q, objectparams[i]);
            q += 2;
        }

    }

    private static int findObjectIndex(int id) {
        for (int i = 0; i < objectCount; i++)
            if (objectIds[i] == id)
                return i;

        return -1;
    }

    GameCanvas(Object midletObj, Object displayObj) {
        super();
        runState = -1;
        paintBlocked = true;
        midlet = (MIDlet) midletObj;
        display = (Display) displayObj;
        initGraphics();
        initState();
        startTime = System.currentTimeMillis();
        lastTickTime = startTime;
        skipFirstFrame = true;
        currentScreen = 0;
    }

    public final void startGame() {
        logStorageInfo();
        if (runState >= 0) {
            return;
        }
        // Initialize the device capabilities
        screenWidth = GameConfig.screenWidth;
        screenHeight = GameConfig.screenHeight;
        if (GameConfig.useKeyCounters) {
            frameKeyCounters = new byte[20];
            liveKeyCounters = new byte[20];
        }
        if (GameConfig.doubleBuffer) {
            offscreenImage = Image.createImage(getWidth(),
                    getHeight());
            offscreenGraphics = offscreenImage.getGraphics();
        }
        seedRandom(System.currentTimeMillis());
        runState = 0;
        new Thread(this).start();
    }

    private static void setDeadline(long ms) {
        nextEventMs = System.currentTimeMillis() + ms;
    }

    private static boolean isDeadlinePassed() {
        return nextEventMs < System.currentTimeMillis() ? true : false;
    }

    private static Sprite createSprite(int id, boolean cacheAllFrames) {
        Sprite spr = new Sprite();
        spr.load(readEntryBytes(id), 0);
        if (id == 8 || id == 9 || id == 10 || id == 11 || id == 12 || id == 13
                || id == 29 || id == 33 || id == 36 || id == 40 || id == 35) {
            cacheAllFrames = false;
        } else if (id == 24 || id == 51 || id == 49 || id == 46) {
            // these sprites keep the caller's setting
        } else {
            cacheAllFrames = true;
        }
        if (cacheAllFrames) {
            for (int i = 0; i < spr.paletteCount; i++) {
                spr.buildCache(i, 0, -1, -1);
            }
            spr.freeCacheData();
        }
        return spr;
    }

    private static Sprite createSpriteWithData(int spriteId, int dataId, boolean prebuildCache) {
        Sprite spr = new Sprite();
        spr.load(readEntryBytes(spriteId), 0);
        spr.setPalettes((short[])readObject(dataId));
        if (prebuildCache) {
            for (int i = 0; i < spr.paletteCount; i++) {
                spr.buildCache(i, 0, -1, -1);
            }
            spr.freeCacheData();
        }
        return spr;
    }


    public static int animFrame;

    public static int initialSuitMask;



    public static int comboBonus;
    public static int activeCard;
    static int cinematicOffsetX;
    static int cinematicOffsetY;
    public static Graphics frameGraphics;

    public static int screenPhase;
    public static long idleFrames;

    public static byte[] deck;
    public static int deckLength;

    public static boolean redrawRequested;
    static int repaintX;
    static int repaintY;
    static int repaintWidth;
    static int repaintHeight;
    public static int repaintMode;
    public static int leftSoftKeyLabel;
    public static int rightSoftKeyLabel;
    public static Cursor helperSprite;

    public static String hintText;

    public static Image backgroundImage;
    public static Graphics backgroundGraphics;

    static Cursor[] tutorialHands;
    public static boolean cardZoomVisible;

    public static boolean dirty;

    public static boolean autoPlayRequested;
    static int dealAnimPhase;
    static int animBaseX;

    public static boolean statusBarDirty;
    public static boolean audioEnabled;

    static int curX;
    static int curY;
    public static int arrowX;
    public static int arrowY;
    public static int bounceOffset;
    public static byte[] configData;

    public static int introPhase;
    public static int logoX;
    public static int logoY;
    public static int firstTextX;
    public static int firstTextY;
    public static int secondTextX;
    public static int secondTextY;
    public static int thirdTextX;
    public static int thirdTextY;
    public static Sprite[] layoutSprites;
    static int elementX;
    static int elementY;
    static int elementHeight;

    static int elementLinkId;


    private static void buildDeck(int rankCount, int mode) {
        deck = new byte[deckLength];

        int index = 0;
        int x = 0;
        int y = 0;

        // Mode 2 steps two rows at a time over four rows
        final int suitStep = (mode == 2) ? 2 : 1;
        mode = (mode == 2) ? 4 : mode;

        while (index < deckLength) {
            deck[index++] = (byte) encodeCard(x, y);

            if (++x >= rankCount) {
                x = 0;
                y += suitStep;
                if (y >= mode) {
                    y = 0;
                }
            }
        }
    }

    /** Bit 0 is always set, the row starts at bit 1 and the column at bit 3. */
    private static int encodeCard(int x, int y) {
        return (1 | y << 1) | x << 3;
    }

    private static boolean isCard(int value) {
        return (value & 1) == 1;
    }

    private static boolean isFaceUp(int value) {
        return ((value & 255) >> 7) == 1;
    }

    private static byte withFaceUp(int value, boolean faceUp) {
        return (byte) (faceUp ? (value | 0x80) : (value & 0x7f));
    }

    private static void shuffleDeck() {
        int mode = 0;

        for (int i = 0; i < deckLength; i++) {
            final int swapIndex = randomRange(0, deckLength);
            final byte temp = deck[i];
            deck[i] = deck[swapIndex];
            deck[swapIndex] = temp;
        }

        if (tutorialRunning) {
            int src = 0;
            int dst = 0;

            // Overwrite with the saved cells while keeping each high bit
            while (src < saveData.length) {
                final boolean highBit = isFaceUp(deck[dst]);
                deck[dst] = (byte) encodeCard(saveData[src++], saveData[src++]);
                deck[dst] = withFaceUp(deck[dst], highBit);
                dst++;
            }
        }
    }

    private static void setAllFaceUp(boolean flag) {
        for (int i = 0; i < deck.length; i++) {
            deck[i] = withFaceUp(deck[i], flag);
        }
    }

    private static void requestRedraw() {
        redrawRequested = true;
    }

    private static void renderFrame() {
        if (!redrawRequested) {
            return;
        }
        if ((state == 221 && dealAnimPhase == 1)) {
            repaintMode = 0;
        } else {
            repaintMode = 1;
        }
        switch (repaintMode) {
        case 1:
            backgroundGraphics.setClip(0, 0, 320, 240);
            repaintMode = 0;
            break;

        case 2:
            backgroundGraphics.setClip(repaintX, repaintY, repaintWidth, repaintHeight);
            repaintMode = 0;
            break;

        case 3:
            repaintMode = 0;
            break;

        case 4:
            backgroundGraphics.setClip(repaintX, repaintY, repaintWidth, repaintHeight);
            if (cursor.getAnimation() != 0) {
                repaintMode = 0;
            }
            break;

        default:
            if ((helperSprite != null) && helperSprite.getAnimation() == 3) {
                backgroundGraphics.setClip(0, 205, 105, 115);
            }
            break;
        }
        switch (currentScreen) {
        case 20:
            paintKlondike(backgroundGraphics);
            break;
        case 21:
            paintGolf(backgroundGraphics);
            break;
        case 22:
            paintGridMatch(backgroundGraphics);
            break;
        case 23:
            paintPairGrid(backgroundGraphics);
            break;
        case 24:
            paintFreeCell(backgroundGraphics);
            break;
        case 25:
            paintFourPiles(backgroundGraphics);
            break;
        case 26:
            paintPyramid(backgroundGraphics);
            break;
        case 27:
            paintYukon(backgroundGraphics);
            break;
        case 28:
            paintGame28(backgroundGraphics);
            break;
        case 29:
            paintGame29(backgroundGraphics);
            break;
        case 30:
            paintSpider(backgroundGraphics);
            break;
        case 31:
            paintBlackHole(backgroundGraphics);
            break;
        case 32:
            paintMemoryGame(backgroundGraphics);
            break;
        case 33:
            paintJokerBonus(backgroundGraphics);
            break;
        default:
            break;
        }

        switch (currentScreen) {
        case 14:
            Device.paint(backgroundGraphics);
            break;

        case 1:
            backgroundGraphics.setClip(0, 0, 320, 240);
            drawModeSelect(backgroundGraphics);
            drawSoftKeys(backgroundGraphics);
            break;

        case 3:
            backgroundGraphics.setClip(0, 0, 320, 240);
            sprites[1].drawFrame(backgroundGraphics, 0, 0, 0, 0);
            drawSoftKeys(backgroundGraphics);
            break;

        case 7:
            backgroundGraphics.setClip(0, 0, 320, 240);
            drawGameSelectBackground(backgroundGraphics);
            break;

        case 18:
            drawGameSetup(backgroundGraphics);
            drawSoftKeys(backgroundGraphics);
            break;

        case 19:
            if (screenPhase != 0) {
                break;
            }
            backgroundGraphics.setClip(0, 0, 320, 240);
            drawBackdrop(backgroundGraphics);
            drawCommands(backgroundGraphics, 18, 0, 0);
            break;

        case 100:
            backgroundGraphics.setClip(0, 0, 320, 240);
            paintRecordsMenu(backgroundGraphics);
            break;

        case 102:
            backgroundGraphics.setClip(0, 0, 320, 240);
            paintGameRecords(backgroundGraphics);
            break;

        case 103:
            backgroundGraphics.setClip(0, 0, 320, 240);
            paintScroll(backgroundGraphics);
            break;

        case 105:
            if (statusBarDirty) {
                drawStatusBar(backgroundGraphics, true, true);
                statusBarDirty = false;
            }
            break;

        case 122:
            paintBonusResult(backgroundGraphics);
            break;

        case 124:
            backgroundGraphics.setClip(0, 0, 320, 240);
            drawFileScreen(backgroundGraphics);
            break;

        case 15:
            drawTitledScreen(backgroundGraphics);
            break;

        case 16:
            drawLevelIntro(backgroundGraphics);
            break;

        case 219:
            backgroundGraphics.setClip(0, 0, 320, 240);
            paintCalendar(backgroundGraphics);
            break;

        case 222:
            backgroundGraphics.setClip(0, 0, 320, 240);
            drawCommands(backgroundGraphics, 52, 0, 0);
            break;

        default:
            break;
        }

        if (currentScreen != 2) {
            frameGraphics.drawImage(backgroundImage, 0, 0, 0);
        }

        if (statusBarDirty) {
            drawStatusBar(frameGraphics, true, true);
            statusBarDirty = false;
        }

        if (handCursorVisible && (cursor != null) && 221 != state && currentScreen != 17
                && currentScreen != 107) {
            drawHeldCard(frameGraphics);
        }

        if ((state == 221) && currentScreen >= 20 && currentScreen < 34) {
            drawDealAnimation(frameGraphics);
        }

        if (currentScreen == 109) {
            drawTextBox(titleText, frameGraphics, 160, 120, false);
        } else if (currentScreen == 9) {
            drawBetScreen(frameGraphics);
        } else if (currentScreen == 10) {
            drawResultsScreen(frameGraphics);
        } else if (currentScreen == 105) {
            paintPauseMenu(frameGraphics);
        } else if (currentScreen == 110) {
            paintOptions(frameGraphics);
        } else if (currentScreen == 11) {
            drawTextPage(frameGraphics);
        } else if (currentScreen == 220) {
            backgroundGraphics.setClip(0, 0, 320, 240);
            paintPictureBoard(backgroundGraphics);
        } else if (currentScreen == 17) {
            drawNotice(frameGraphics);
        } else if (currentScreen == 19) {
            drawCredits(frameGraphics);
        } else if (currentScreen == 12) {
            paintHelpMenu(frameGraphics);
        } else if (currentScreen == 6) {
            drawModeSelect(frameGraphics);
        }

        if (currentScreen == 140 || currentScreen == 141) {
            drawTextBox(titleText, frameGraphics, 160, 120, false);
        }

        if (!tutorialRunning && ((currentScreen >= 20) && (currentScreen < 34
                || currentScreen == 109)) && configData[6] != 0
                && (currentScreen != 31) && (playMode != 3) && (requestedScreen != 8)
                && (requestedScreen != 9)) {
            drawPopup(frameGraphics, 0, 240);
        }

        if (cardZoomVisible) {
            drawCardZoom(frameGraphics);
        }

        if (tutorialRunning && (currentScreen >= 20) && (currentScreen < 34)) {
            frameGraphics.setClip(0, 0, 320, 240);

            if (tutorialOverlay != -1) {
                drawCommands(frameGraphics, tutorialOverlay, 0, tutorialOffsetY);

                // Actors draw through currentGraphics, so point it at the back buffer for now
                final Graphics savedGraphics = currentGraphics;
                currentGraphics = frameGraphics;

                for (int i = 0; i < tutorialHands.length; i++) {
                    loadLayoutElement(tutorialOverlay, i + 1);
                    if (elementLinkId != -1) {
                        if (tutorialHands[i].getAnimation() != elementLinkId) {
                            tutorialHands[i].setAnimation(elementLinkId, -1);
                        }
                        tutorialHands[i].setPosition(elementX, elementY);
                        tutorialHands[i].update(5);
                        tutorialHands[i].draw();
                    }
                }

                currentGraphics = savedGraphics;
                elementFrame = freeCellsUsedMask;
            }

            if (promptFrames != -1) {
                drawCommands(frameGraphics, 20, 0, tutorialOffsetY);
            }

            if (cinematicShown) {
                drawCommands(frameGraphics, currentPage, 0, tutorialOffsetY);
                updateCinematic();
                drawAllObjects(cinematicOffsetX, cinematicOffsetY);
            }
        }

        if (currentScreen == 107 && requestedScreen == 107) {
            if (handCursorVisible) {
                drawHeldCard(frameGraphics);
            }
            frameGraphics.setClip(0, 0, 320, 240);
            drawCommands(frameGraphics, 9, 0, 0);
            drawPopup(frameGraphics, 0, 240);
            dirty = true;
        }

        if (fireworksActive && (effectSprite != null)) {
            drawEffects(frameGraphics);
        }

        drawSoftKeys(frameGraphics);

        if (effectPlaying) {
            updateEffect(frameGraphics);
        }

        redrawRequested = false;
    }

    private static void renderAnimatedScreens() {
        switch (currentScreen) {
        case 1:
        case 18:
            if (screenPhase == 1) {
                drawBackgroundArrows(frameGraphics);
            }
            drawSoftKeys(frameGraphics);
            break;

        case 3:
            frameGraphics.setClip(0, 0, 320, 240);
            frameGraphics.drawImage(backgroundImage, 0, 0, 0);
            drawMainMenu(frameGraphics);
            if (Device.isVisible()) {
                loadLayoutElement(11, 9);
                elementX -= (elementTextWidth() >> 1)
                        + (sprites[61].getFrameWidth(0) >> 1) + 1;
                elementY += (sprites[22].getLineHeight() - sprites[61]
                        .getFrameHeight(0)) >> 1;
                Device.drawIcon(frameGraphics, sprites[61].frames[0][0], elementX,
                        elementY, 3);
            }
            break;

        case 7:
            if (currentScreen == requestedScreen) {
                frameGraphics.setClip(0, 0, 320, 240);
                drawBackgroundArrows(frameGraphics);
                // Cross-hair lines leading out from the current position
                drawFadingLine(frameGraphics, 14309456, curX + 9, curY, 320, curY);
                drawFadingLine(frameGraphics, 14309456, curX - 9, curY, 0, curY);
                drawFadingLine(frameGraphics, 14309456, curX, curY - 9, curX, 16);
                drawFadingLine(frameGraphics, 14309456, curX, curY + 9, curX,
                        138);
                layoutSprites[11].drawFrame(frameGraphics, 6, curX, curY, 0);
                drawSoftKeys(frameGraphics);
            }
            break;

        case 222:
            if (screenPhase == 1) {
                sprites[22].setPalette(4);
                frameGraphics.setClip(0, 0, 320, 240);
                frameGraphics.drawImage(backgroundImage, 0, 0, 0);
                sprites[55].drawFrame(frameGraphics, 0, logoX, logoY,
                        0);
                if (introPhase == 0) {
                    sprites[22].drawString(frameGraphics,
                            getText(759), firstTextX,
                            firstTextY, 3);
                }
                if (introPhase == 1) {
                    sprites[22].drawString(frameGraphics,
                            getText(760), secondTextX,
                            secondTextY, 3);
                }
                if (introPhase == 2) {
                    sprites[22].drawString(frameGraphics,
                            getText(761), thirdTextX,
                            thirdTextY, 3);
                }
                if (fireworksActive && (effectSprite != null)) {
                    drawEffects(frameGraphics);
                }
                if (effectPlaying) {
                    updateEffect(frameGraphics);
                }
                drawSoftKeys(frameGraphics);
            }
            break;

        case 223:
            drawWinAnimation(backgroundGraphics);
            frameGraphics.setClip(0, 0, 320, 240);
            frameGraphics.drawImage(backgroundImage, 0, 0, 0);
            drawSoftKeys(frameGraphics);
            break;

        default:
            return;
        }
    }

    private static void drawBackgroundArrows(final Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.drawImage(backgroundImage, 0, 0, 0);
        sprites[45].drawFrame(graphics, 16, arrowX + bounceOffset, arrowY, 0);
        sprites[45].drawFrame(graphics, 17, 320 - arrowX - bounceOffset, arrowY, 0);
    }

    /** Sets the left and right soft key labels; -2 keeps the current one, -1 hides it. */
    private static void setSoftKeyLabels(final int leftLabel, final int rightLabel) {
        if (leftLabel != -2) {
            leftSoftKeyLabel = leftLabel;
        }
        if (rightLabel != -2) {
            rightSoftKeyLabel = rightLabel;
        }
        repaintMode = 1;
    }

    private static void drawSoftKeys(final Graphics graphics) {
        graphics.setClip(0, 240 - sprites[22].getLineHeight() - 2, 320,
                sprites[22].getLineHeight() + 3);
        sprites[22].setPalette(1);
        if (leftSoftKeyLabel != -1) {
            sprites[22].drawString(graphics, getText(leftSoftKeyLabel), 2, 238, 36);
        }
        if (rightSoftKeyLabel != -1) {
            sprites[22].drawString(graphics, getText(rightSoftKeyLabel), 318, 238, 40);
        }
    }

    private static void setPopupAnimation(final int animation) {
        helperSprite.setAnimation(animation, 1);
        if (animation == 2) {
            playSound(18);
        }
    }

    private static void drawPopup(final Graphics graphics, final int x,
            final int y) {
        if (helperSprite == null) {
            return;
        }
        helperSprite.setPosition(x, y);
        graphics.setClip(x, y - 120, 115, 120);
        if (!helperSprite.isFinished()) {
            helperSprite.update(10);
        } else {
            helperSprite.setAnimation(0, -1);
        }
        if ((idleFrames > 180L) && (helperSprite.getAnimation() != 3)) {
            helperSprite.setAnimation(3, -1);
        } else if ((idleFrames <= 1L) && (helperSprite.getAnimation() == 3)) {
            helperSprite.setAnimation(0, -1);
        }
        helperSprite.draw();
    }

    private static void addMessage(final String text, final int animation,
            final int palette) {
        lastMessageIndex++;
        messageEffects[lastMessageIndex] = (byte) animation;
        messageTexts[lastMessageIndex] = text;
        messagePalettes[lastMessageIndex] = (byte) palette;
    }

    /** Draws wrapped text in a translucent band vertically centred on y, optionally under a title line. */
    private static void drawTextBox(String string, final Graphics g,
            final int x, int y, final boolean drawHintText) {
        final int textBoxWidth = (currentScreen == 17) ? 160 : 168;
        sprites[22].setLineSpacing(0);
        final short[] lines = sprites[22].wrapText(string, textBoxWidth);
        final int headerHeight = drawHintText ? sprites[22].getLineHeight() : 0;
        final int textHeight = lines[0] * sprites[22].getLineHeight() + (0 * lines[0]);
        final int padding = 5 * (drawHintText ? 4 : 2);
        y -= ((headerHeight + textHeight) >> 1) + padding;
        g.setClip(0, y, 320, 3 + headerHeight + textHeight + padding);
        fillColorRect(g, -1073741824, 0, y, 320, headerHeight + textHeight + padding);
        sprites[22].setPalette(0);
        if (drawHintText) {
            sprites[33].drawFrame(g, 0, 0, y, 0);
            y += 5;
            sprites[22].drawString(g, hintText, x, y, 17);
            y += sprites[22].getLineHeight() + 5;
        }
        sprites[33].drawFrame(g, 0, 0, y, 0);
        y += 5;
        sprites[22].drawWrappedText(g, string, lines, x, y, 0, -1, 17);
        y += textHeight + 5;
        sprites[33].drawFrame(g, 0, 0, y, 0);
        g.setClip(0, 0, 320, 240);
    }

    /**
     * Reads a region of the image into the buffer and moves its rows apart to the given row width,
     * clearing the pixels left behind.
     */
    static void shiftPixels(final Image srcImg, final int[] buffer,
            final int destX, final int width, final int srcX, final int srcY,
            final int offsetX, final int offsetY) {
        srcImg.getRGB(buffer, 0, offsetX, srcX, srcY, offsetX, offsetY);
        final int rowGap = width - offsetX;
        int shift = (rowGap * offsetY) + destX;
        if (shift == 0) {
            return;
        }
        for (int row = offsetY - 1; row >= 0; row--) {
            shift -= rowGap;
            final int rowOffset = offsetX * row;
            for (int col = 0; col < offsetX; col++) {
                final int destIdx = rowOffset + shift + col;
                final int srcIdx = rowOffset + col;
                buffer[destIdx] = buffer[srcIdx];
                buffer[srcIdx] = 0;
            }
        }
    }

    private static void prepareMessage() {
        final byte flag = messagePalettes[lastMessageIndex];
        layoutSprites[18].setPalette(flag);
        layoutSprites[19].setPalette(flag);
        loadLayoutElement(9, 1);
        final int firstY = elementY;
        loadLayoutElement(9, 2);
        final int secondY = elementY;
        elementTexts[0] = messageTexts[lastMessageIndex];
        elementTextSlot = 0;
        storeLayoutElement(9, 2);
        final int lineCount = countWrappedLines(elementTexts[0], 9, 2);
        final int textHeight = (lineCount * sprites[22].getLineHeight())
                + ((lineCount + 2) * sprites[22].getLineSpacing()) + 5;
        loadLayoutElement(9, 3);
        final int bottomY = elementY = secondY + textHeight;
        storeLayoutElement(9, 3);
        loadLayoutElement(9, 5);
        elementHeight = bottomY - firstY;
        storeLayoutElement(9, 5);
        loadLayoutElement(9, 9);
        elementFrame = screenId - 20;
        storeLayoutElement(9, 9);
        playSound(14);
    }

    public final void hideNotify() {
        try {
            if (currentTrack != -1 && audioEnabled && resumeTrack == -1) {
                resumeTrack = currentTrack;
            }
        } catch (Throwable ignored) {
        }
        suspend();
        stopSound();
    }

    public final void showNotify() {
        resume();
    }



    static boolean pendingFlag;





    public static boolean targetMet;


    public static short[] itemPrices;

    public static byte[] cardData;

    public static byte[] ampTable;


    public static byte[] mapBytes;
    public static int[] columnHeights;

    static int viewerCinematic;

    static int viewerTrackGroup;
    static int spawnCount;

    public static long animTicks;


    public static long lastFrameTimeMs;
    public static long frameTimeMs;


    public static boolean releaseBeforeSwitch;

    public static int rightLabelBeforeMessage;

    public static boolean soundResumePending;

    public static Cursor splashSprite;

    public static boolean storageLow;

    public static int[] loadList;
    public static int loadPhase;
    public static int loadStepTotal;
    public static int loadStepsDone;
    public static boolean loadingShowsTip;

    static int secondMarkColumn;
    public static int columnBottomY;

    public static int actionType;

    static boolean timedMode;

    public static Sprite menuPanel;
    public static Sprite infoPanel;

    public static int hintSourceType;
    public static int lastHintNumber;

    static int brickCount;
    static int brickWidth;

    public static byte[] wasteCards;

    public static int activeStack;

    public static int dragFrom;
    public static boolean autoFinishing;
    public static boolean replaying;

    public static boolean autoMoveReady;

    static int undoColumn;
    public static int dragSuit;
    public static boolean animating;
    static int dealIndex;
    static int dealStepCount;

    public static boolean deckReset;
    public static boolean ready;

    public static byte[] tutorialSeen;

    public static int scrollSpeed;
    public static boolean inDialog;

    public static boolean redrawAfterSwitch;

    public static int messageNextScreen;

    public static boolean messageReinit;
    public static boolean messageUsesTransition;

    static int buttonFocus;
    public static StringBuffer scoreBuffer;
    public static StringBuffer timeTextBuffer;

    public static Cursor[] layoutActors;


    private void runFrame() throws Exception {
        if (skipFirstFrame) {
            skipFirstFrame = false;
            frameGraphics = currentGraphics;
            return;
        }
        checkTimeout();
        try {
            if (justResumed) {
                if (screenId != -1 && rightSoftKeyLabel == 7) {
                    setNextScreen(105, false, true);
                }
                resumeCountdown = 14;
                soundResumePending = true;
                if (currentScreen != 0 && currentScreen != 2) {
                    requestRedraw();
                }
            }
            if (soundResumePending) {
                if (--resumeCountdown <= 0) {
                    soundResumePending = false;
                    if (resumeTrack != -1 && currentScreen == 3) {
                        resumeTrack = 0;
                        buttonFocus = 1;
                    }
                    if (resumeTrack != -1) {
                        if (audioEnabled && currentScreen != 105) {
                            playSound(resumeTrack);
                        }
                        resumeTrack = -1;
                    }
                }
                if (currentScreen != 0 && currentScreen != 2) {
                    requestRedraw();
                }
            }
            checkDigitKeys();
            frameGraphics = currentGraphics;
            animTicks = animTicks + 1L;
            frameTimeMs = System.currentTimeMillis();
            // Timed modes count the clock down, the others count it up
            if (state != 210 && !tutorialRunning && currentScreen >= 20 && currentScreen < 34 && state != 221 && !justResumed) {
                if (timedMode && playMode == 0 || screenId == 32) {
                    if (roundTimeMs > 0) {
                        roundTimeMs = (int) (roundTimeMs - (frameTimeMs - lastFrameTimeMs));
                        if (roundTimeMs < 0) roundTimeMs = 0;
                        if (roundTimeMs == 0 && !gameWon) gameLost = true;
                    }
                } else {
                    roundTimeMs = (int) (roundTimeMs + (frameTimeMs - lastFrameTimeMs));
                }
            }
            lastFrameTimeMs = frameTimeMs;
            // Count idle frames while no key is pressed on a stable play screen
            if (firstPressedKey() > -1 || state != 200 || currentScreen == 141 || currentScreen == 140 || currentScreen != requestedScreen) {
                idleFrames = 0L;
            } else {
                idleFrames = idleFrames + 1L;
            }
            if (state != 206 && inDialog) inDialog = false;
            if (state == 221 && currentScreen >= 20 && currentScreen < 34) {
                statusBarDirty = true;
                animateDeal();
            }
            updateCardZoom();
            if (tutorialRunning && currentScreen >= 20 && currentScreen < 34) {
                if (state == 210) {
                    if (stepTutorial()) {
                        if (playMode == 3) {
                            tutorialRunning = false;
                            endLevel();
                            startTransition(1);
                        } else {
                            dirty = true;
                            int levelIndex = screenId - 20;
                            tutorialSeen[levelIndex] = 1;
                            saveTutorialData();
                            tutorialRunning = false;
                            screenPhase = 0;
                        }
                    }
                } else if (state == 200 && !replaying) {
                    state = 210;
                }
            } else {
                if (roundStarted) {
                    evaluateRules();
                }
            }
            if (currentScreen != 222 && (fireworksActive || effectPlaying)) {
                requestRedraw();
            }
            if (redrawAfterSwitch) {
                requestRedraw();
                redrawAfterSwitch = false;
            }
            switch (currentScreen) {
                case 0:
                    switch (screenPhase) {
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
                    updateModeSelect();
                    break;
                case 2:
                    switch (screenPhase) {
                        case 0:
                            initLoadingScreen();
                            break;
                        case 1:
                            loadStep();
                            break;
                        case 2:
                            releaseLoadingScreen();
                            break;
                    }
                    break;
                case 3:
                    switch (screenPhase) {
                        case 0:
                            initMainMenu();
                            break;
                        case 1:
                            updateMainMenu();
                            break;
                    }
                    break;
                case 5:
                    switch (screenPhase) {
                        case 0:
                            initTitleScreen();
                            break;
                        case 1:
                            updateTitleScreen();
                            break;
                        case 2:
                            releaseMenuPanels();
                            break;
                    }
                    break;
                case 7:
                    updateGameSelect();
                    break;
                case 8:
                    switch (screenPhase) {
                        case 0:
                            if (dialogType == 17 || dialogType == 14) {
                                sprites[1].drawFrame(backgroundGraphics, 0, 0, 0, 0);
                                updateConfirmDialog();
                            } else {
                                updateConfirmDialog();
                            }
                            break;
                        case 1:
                            updateConfirmDialog();
                            break;
                    }
                    redrawRequested = false;
                    break;
                case 9:
                    switch (screenPhase) {
                        case 0:
                            initBetScreen();
                            break;
                        case 1:
                            updateBetScreen();
                            break;
                    }
                    break;
                case 10:
                    switch (screenPhase) {
                        case 0:
                            initResultsScreen();
                            break;
                        case 1:
                            updateResultsScreen();
                            break;
                    }
                    break;
                case 11:
                    switch (screenPhase) {
                        case 0:
                            requestRedraw();
                            break;
                        case 1:
                            updatePageScroll();
                            break;
                    }
                    break;
                case 12:
                    switch (screenPhase) {
                        case 0:
                            initHelpMenu();
                            break;
                        case 1:
                            updateHelpMenu();
                            break;
                    }
                    break;
                case 13:
                    switch (screenPhase) {
                        case 0:
                            viewerTrackGroup = 0;
                            viewerCinematic = 57;
                            loadCinematics(viewerCinematic);
                            startTrackGroup(0, true);
                            break;
                        case 1:
                            setDrawColor(0);
                            fillRectangle(0, 0, getViewWidth(), getViewHeight());
                            updateCinematic();
                            drawAllObjects(cinematicOffsetX, cinematicOffsetY);
                            sprites[22].drawString(currentGraphics, new StringBuffer().append("Tutorial: ").append(1 + (viewerCinematic - 57) / 2).append(".").append(viewerTrackGroup).toString(), 0, 5, 0);
                            if (isKeyPressed(5)) {
                                loadCinematics(viewerCinematic);
                                startTrackGroup(viewerTrackGroup, true);
                            } else if (isKeyPressed(6)) {
                                if (viewerTrackGroup >= cinematicFlags.length - 1) viewerTrackGroup = 0;
                                else viewerTrackGroup++;
                                loadCinematics(viewerCinematic);
                                startTrackGroup(viewerTrackGroup, true);
                            } else if (isKeyPressed(3)) {
                                if (viewerCinematic > 57) {
                                    viewerTrackGroup = 0;
                                    viewerCinematic -= 2;
                                    loadCinematics(viewerCinematic);
                                    startTrackGroup(viewerTrackGroup, true);
                                }
                            } else if (isKeyPressed(4) && viewerCinematic < 96) {
                                viewerTrackGroup = 0;
                                viewerCinematic += 2;
                                loadCinematics(viewerCinematic);
                                startTrackGroup(viewerTrackGroup, true);
                            }
                            break;
                    }
                    break;
                case 14:
                    switch (screenPhase) {
                        case 0:
                            Device.setText(getText(13), 0);
                            setSoftKeyLabels(-1, -1);
                            break;
                        case 1:
                            updateMoreGames();
                            break;
                    }
                    break;
                case 15:
                    switch (screenPhase) {
                        case 0:
                            requestRedraw();
                            break;
                        case 1:
                            handleConfirm();
                            break;
                    }
                    break;
                case 16:
                    switch (screenPhase) {
                        case 0:
                            requestRedraw();
                            break;
                        case 1:
                            advanceLevelIntro();
                            break;
                    }
                    break;
                case 17:
                    switch (screenPhase) {
                        case 0:
                            requestRedraw();
                            break;
                        case 1:
                            updateNotice();
                            break;
                    }
                    break;
                case 18:
                    switch (screenPhase) {
                        case 0:
                            currentLevel = 0;
                            scrollSpeed = 0;
                            refreshGameSetup();
                            break;
                        case 1:
                            updateGameSetup();
                            break;
                    }
                    break;
                case 19:
                    updateCredits();
                    break;
                case 20:
                    switch (screenPhase) {
                        case 0:
                            dealKlondike();
                            break;
                        case 1:
                            updateKlondike();
                            break;
                    }
                    break;
                case 21:
                    switch (screenPhase) {
                        case 0:
                            dealGolf();
                            break;
                        case 1:
                            updateGolf();
                            break;
                    }
                    break;
                case 22:
                    switch (screenPhase) {
                        case 0:
                            dealGridMatch();
                            break;
                        case 1:
                            updateGridMatch();
                            break;
                    }
                    break;
                case 23:
                    switch (screenPhase) {
                        case 0:
                            dealPairGrid();
                            break;
                        case 1:
                            updatePairGrid();
                            break;
                    }
                    break;
                case 24:
                    switch (screenPhase) {
                        case 0:
                            dealFreeCell();
                            break;
                        case 1:
                            updateFreeCell();
                            break;
                    }
                    break;
                case 25:
                    switch (screenPhase) {
                        case 0:
                            dealFourPiles();
                            break;
                        case 1:
                            updateFourPiles();
                            break;
                    }
                    break;
                case 26:
                    switch (screenPhase) {
                        case 0:
                            dealPyramid();
                            break;
                        case 1:
                            updatePyramid();
                            break;
                    }
                    break;
                case 27:
                    switch (screenPhase) {
                        case 0:
                            dealYukon();
                            break;
                        case 1:
                            updateYukon();
                            break;
                    }
                    break;
                case 28:
                    switch (screenPhase) {
                        case 0:
                            dealGame28();
                            break;
                        case 1:
                            updateGame28();
                            break;
                    }
                    break;
                case 29:
                    switch (screenPhase) {
                        case 0:
                            dealGame29();
                            break;
                        case 1:
                            updateGame29();
                            break;
                    }
                    break;
                case 30:
                    switch (screenPhase) {
                        case 0:
                            dealSpider();
                            break;
                        case 1:
                            updateSpider();
                            break;
                    }
                    break;
                case 31:
                    switch (screenPhase) {
                        case 0:
                            dealBlackHole();
                            break;
                        case 1:
                            updateBlackHole();
                            break;
                    }
                    break;
                case 32:
                    switch (screenPhase) {
                        case 0:
                            initMemoryGame();
                            break;
                        case 1:
                            updateMemoryGame();
                            break;
                    }
                    break;
                case 33:
                    switch (screenPhase) {
                        case 0:
                            initJokerBonus();
                            break;
                        case 1:
                            updateJokerBonus();
                            break;
                    }
                    break;
                case 100:
                    switch (screenPhase) {
                        case 0:
                            if (lastScreen == 2) playSound(4);
                            if (!showFirstVisitTip()) {
                                setSoftKeyLabels(1, 0);
                                drawRecordsMenu();
                                requestRedraw();
                            }
                            break;
                        case 1:
                            setSoftKeyLabels(1, 0);
                            updateRecordsMenu();
                            break;
                    }
                    break;
                case 102:
                    switch (screenPhase) {
                        case 0:
                            setSoftKeyLabels(1, 0);
                            drawGameRecords();
                            requestRedraw();
                            break;
                        case 1:
                            updateGameRecords();
                            break;
                    }
                    break;
                case 103:
                    switch (screenPhase) {
                        case 0:
                            initRecordPage();
                            break;
                        case 1:
                            updateScroll();
                            break;
                    }
                    break;
                case 104:
                    switch (screenPhase) {
                        case 0:
                            endLevel();
                            stop();
                            break;
                    }
                    break;
                case 105:
                    switch (screenPhase) {
                        case 0:
                            openPauseMenu();
                            break;
                        case 1:
                            handlePauseMenuInput();
                            break;
                        case 2:
                            resumeGame();
                            break;
                    }
                    break;
                case 107:
                    switch (screenPhase) {
                        case 0:
                            popupLeftSoftKey = leftSoftKeyLabel;
                            rightLabelBeforeMessage = rightSoftKeyLabel;
                            setSoftKeyLabels(4, -1);
                            repaintMode = 1;
                            playEffect(messageEffects[lastMessageIndex], 160, 120);
                            titleText = messageTexts[lastMessageIndex];
                            prepareMessage();
                            requestRedraw();
                            break;
                        case 1:
                            if (isKeyPressed(18) || isKeyPressed(5)) {
                                lastMessageIndex--;
                                if (lastMessageIndex < 0) {
                                    lastMessageIndex = -1;
                                    currentScreen = lastScreen;
                                    requestedScreen = lastScreen;
                                    setSoftKeyLabels(popupLeftSoftKey, rightLabelBeforeMessage);
                                    repaintMode = 1;
                                    requestRedraw();
                                } else {
                                    playEffect(messageEffects[lastMessageIndex], 160, 120);
                                    prepareMessage();
                                }
                            }
                            if (fireworksActive) {
                                requestRedraw();
                            }
                            break;
                    }
                    break;
                case 109:
                    switch (screenPhase) {
                        case 0:
                            setSoftKeyLabels(4, -1);
                            requestRedraw();
                            break;
                        case 1:
                            if (isKeyPressed(18) || isKeyPressed(5)) {
                                if (messageUsesTransition) {
                                    startTransition(messageNextScreen);
                                } else {
                                    setScreenSoftKeys(messageNextScreen);
                                    setNextScreen(messageNextScreen, false, messageReinit);
                                    redrawAfterSwitch = true;
                                    clearKeys();
                                }
                            }
                            break;
                    }
                    break;
                case 110:
                    switch (screenPhase) {
                        case 0:
                            initOptions();
                            break;
                        case 1:
                            updateOptions();
                            break;
                    }
                    break;
                case 122:
                    switch (screenPhase) {
                        case 0:
                            initBonusResult();
                            break;
                        case 1:
                            updateBonusResult();
                            break;
                    }
                    break;
                case 124:
                    updatePhotoPicker();
                    break;
                case 140:
                case 141:
                    switch (screenPhase) {
                        case 0:
                            setPopupAnimation(currentScreen == 141 ? 1 : 0);
                            if (currentScreen == 141) {
                                levelStats[screenId - 20][2]++;
                                if (screenId != 32) {
                                    winBonus = winBonuses[currentLevel];
                                } else {
                                    winBonus = 2000 + (currentLevel * 2000);
                                }
                                titleText = getText(272);
                                startEffect(5000);
                                playSound(17);
                            } else {
                                if ((timedMode && playMode == 0) || screenId == 32)
                                    titleText = getText(274);
                                else titleText = getText(273);
                                if (playMode != 1) playSound(6);
                            }
                            if (playMode == 1 && screenId != 33) {
                                computeRoundScore();
                            }
                            repaintMode = 1;
                            setSoftKeyLabels(4, -1);
                            // the start of the round (startLevel) counted it as played; 33 has no such start
                            if (currentScreen == 141 || screenId == 33) recordDiaryGame(screenId, currentScreen == 141);
                            handCursorVisible = false;
                            roundStarted = false;
                            requestRedraw();
                            break;
                        case 1:
                            if (isKeyPressed(18) || isKeyPressed(5)) {
                                effectPlaying = false;
                                fireworksActive = false;
                                if (playMode == 1) {
                                    int offset = randomRange(0, 6);
                                    int target;
                                    if (screenId != 32) {
                                        target = offset + (targetMet ? 716 : 722);
                                    } else {
                                        target = offset + (currentScreen == 141 ? 716 : 722);
                                    }
                                    if (targetMet) {
                                        startEffect(5000);
                                        playSound(7);
                                    } else {
                                        playSound(6);
                                    }
                                    endLevel();
                                    showNotice(target, 10, false, true);
                                } else {
                                    openConfirmDialog(13);
                                }
                                setPopupAnimation(currentScreen == 141 ? 1 : 0);
                            }
                            break;
                    }
                    break;
                case 218:
                    switch (screenPhase) {
                        case 0:
                            audioEnabled = false;
                            backgroundGraphics.setColor(-12906150);
                            backgroundGraphics.fillRect(0, 0, 320, 160);
                            fillRectColor(backgroundGraphics, -12906150, 0, 160, 320, 240);
                            openConfirmDialog(6);
                            break;
                    }
                    break;
                case 219:
                    switch (screenPhase) {
                        case 0:
                            initCalendar();
                            break;
                        case 1:
                            handleCalendarKeys();
                            break;
                    }
                    break;
                case 220:
                    switch (screenPhase) {
                        case 0:
                            initPictureBoard();
                            break;
                        case 1:
                            handleGridKeys();
                            break;
                    }
                    break;
                case 222:
                    switch (screenPhase) {
                        case 0:
                            initIntro();
                            break;
                        case 1:
                            updateIntro();
                            break;
                        case 2:
                            hideIntroTexts();
                            break;
                    }
                    break;
                case 223:
                    switch (screenPhase) {
                        case 0:
                            initWinAnimation();
                            break;
                        case 1:
                            updateWinAnimation();
                            break;
                    }
                    break;
            }
            if (currentScreen >= 20 && currentScreen < 34 && state == 200 && lastMessageIndex == -1) {
                if (!targetMet && stake > 0 && cardTarget > 0 && cardsCleared >= cardTarget) {
                    targetMet = true;
                    startEffect(500);
                    showMessage(getText(591), -1, false, false);
                    playSound(20);
                } else {
                    if (gameWon || gameLost) {
                        setNextScreen(gameWon ? 223 : gameWon ? 141 : 140, false, true);
                        gameWon = false;
                        gameLost = false;
                    }
                }
            }
            if (currentScreen != 222 && (fireworksActive || effectPlaying)) requestRedraw();
            renderFrame();
            renderAnimatedScreens();
            syncScreen();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private static void syncScreen() {
        if (requestedScreen != currentScreen) {
            if (screenPhase == 2) {
                currentScreen = requestedScreen;
                if (initNextScreen) {
                    screenPhase = 0;
                } else {
                    screenPhase = 1;
                }
            } else if (releaseBeforeSwitch) {
                screenPhase = 2;
            } else {
                currentScreen = requestedScreen;
                if (initNextScreen) {
                    screenPhase = 0;
                } else {
                    screenPhase = 1;
                }
            }
            repaintMode = 1;
        } else if (screenPhase == 0) {
            screenPhase = 1;
        }
    }

    private static void setNextScreen(int screen, boolean interrupt, boolean runInit) {
        dirty = true;
        lastScreen = currentScreen;
        requestedScreen = screen;
        if (interrupt) {
            releaseBeforeSwitch = true;
        } else {
            releaseBeforeSwitch = false;
        }
        if (runInit) {
            initNextScreen = true;
        } else {
            initNextScreen = false;
        }
    }

    private static void startTransition(int targetScreen) {
        lastScreen = currentScreen;
        loadingTarget = targetScreen;
        releaseBeforeSwitch = true;
        initNextScreen = true;
        requestedScreen = 2;
        stopSound();
    }

    private static void loadResources() {
        scoreBuffer = new StringBuffer();
        timeTextBuffer = new StringBuffer();
        loadConfig();
        loadSaveData();
        resetCheatDigits();
        loadSpriteSlot(24);
        openPack("/1");
        menuPanel = createSprite(0, false);
        infoPanel = createSprite(57, false);
        loadSpriteSlot(22);
        loadSpriteSlot(51);
        closeStream();
        loadStringTable("/EN", 0);
        loadActivity();
        updateToday();
        loadDiaryData();
        loadSounds();
        Device.init(midlet, GloftPSO2.canvas, getViewWidth(), getViewHeight());
        // Probe whether the record store can hold a 20000-byte record
        byte[] tmpBuf = new byte[20000];
        writeRecordStore("tmp", tmpBuf, 0, tmpBuf.length);
        if (readRecordStore("tmp") == null) {
            storageLow = true;
        } else {
            storageLow = false;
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
        layoutSprites = new Sprite[28];
        layoutActors = new Cursor[2];
        backgroundImage = Image.createImage(320, 240);
        backgroundGraphics = backgroundImage.getGraphics();
        openPack("/1");
        loadSpriteSlot(0);
        closeStream();
        splashSprite = new Cursor(sprites[0], 160, 120);
        splashSprite.setSprite(sprites[0]);
        splashSprite.setAnimation(0, 1);
        updateSplash();
    }

    private static void updateSplash() {
        if (!splashSprite.isFinished()) {
            splashSprite.update(15);
            if (splashSprite.isFinished()) {
                setDeadline(3000L);
                loadResources();
            }
        } else if (isDeadlinePassed()) {
            startTransition(218);
        }
        frameGraphics.setColor(16777215);
        frameGraphics.fillRect(0, 0, 320, 240);
        currentGraphics = frameGraphics;
        splashSprite.draw();
    }

    private static void releaseSplash() {
        splashSprite = null;
    }


    public static byte[] animData;
    public static boolean isLooping;


    public static byte[] scoreData;





    public static int loadListIndex;

    static int firstMarkRow;

    static int secondMarkRow;

    public static int columnScroll;


    public static int actionFlag;

    public static int inputLock;

    public static int pageCount;


    public static boolean hintShowing;

    static int drawRow;

    public static int freeCellIndex;

    public static boolean autoMove;


    public static Cursor unlockSprite;

    public static Cursor[] effectActors;


    public static byte[][] layoutScripts;
    private static void initLoadingScreen() {
        setSoftKeyLabels(-1, -1);
        loadStepTotal = 0;
        loadStepsDone = 0;
        loadPhase = 1;
        loadListIndex = 0;

        loadingShowsTip = ((lastScreen == 7) && (loadingTarget == 6)) || (((lastScreen == 6) || (lastScreen == 18)) && loadingTarget >= 20 && loadingTarget < 34);

        switch (loadingTarget) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 19:
            case 218:
                loadList = new int[]{-2, 1, 53, 33, 1, 22, 52, 31, 40, 45, 51, 28, 29, 38, 61, -1};
                break;
            case 6:
                loadList = new int[]{-2, 1, 33, 22, 19, 14, 28, 29, 38, 39, 40, 45, 51, 54, 53, 47, -1};
                break;
            case 13:
                loadList = new int[]{-2, 1, 22, 10, 11, 18, 12, -1};
                break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 222:
                loadList = new int[]{-2, 1, 33, 19, 22, 10, 11, 18, 12, 33, 35, 34, 14, 40, 41, 42, 43, 44, 45, 49, 51, 55,
                        58, -1};
                break;
            case 33:
                loadList = new int[]{-2, 1, 45, 33, 27, 19, 22, 10, 11, 18, 12, 34, 14, 40, 49, 51, -1};
                break;
            case 100:
            case 124:
                loadList = new int[]{-2, 1, 29, 33, 48, 22, 45, 3, 47, 28, 51, 56, 42, 43, -1};
                break;
            default:
                break;
        }

        // Count the loading steps: pack opens/closes, missing sprites and sprites to release.
        for (int i = 0; i < loadList.length; ++i) {
            if (loadList[i] == -2) {
                ++loadStepTotal;
                ++i;
            } else if (loadList[i] == -1) {
                ++loadStepTotal;
            } else if (sprites[loadList[i]] == null) {
                ++loadStepTotal;
            }
        }
        for (int i = 0; i < sprites.length; ++i) {
            if (!isInLoadList(i) && sprites[i] != null) {
                ++loadStepTotal;
            }
        }

        drawLoading();
    }
    private static void loadStep() {
        drawLoading();

        // Phase 1 releases unneeded sprites, phase 2 loads the listed resources, phase 3 waits for a key.
        switch (loadPhase) {
            case 1: {
                if (loadListIndex < sprites.length) {
                    if (sprites[loadListIndex] != null) {
                        if (!isInLoadList(loadListIndex)) {
                            releaseSpriteSlot(loadListIndex);
                            ++loadListIndex;
                            ++loadStepsDone;
                            break;
                        }
                    }
                    ++loadListIndex;
                    break;
                }
                loadListIndex = 0;
                loadPhase = 2;
            }
            break;
            case 2: {
                while (loadListIndex < loadList.length) {
                    if (loadList[loadListIndex] == -2) {
                        openPack("/" + loadList[loadListIndex + 1]);
                        loadListIndex += 2;
                        ++loadStepsDone;
                        return;
                    } else if (loadList[loadListIndex] == -1) {
                        closeStream();
                        ++loadListIndex;
                        ++loadStepsDone;
                        return;
                    } else if (sprites[loadList[loadListIndex]] == null) {
                        loadSpriteSlot(loadList[loadListIndex]);
                        ++loadListIndex;
                        ++loadStepsDone;
                        return;
                    }
                    ++loadListIndex;
                }
                if (loadingShowsTip) {
                    loadPhase = 3;
                } else {
                    setNextScreen(loadingTarget, true, true);
                }
            }
            break;
            case 3: {
                if ((firstPressedKey() >= 1) && (firstPressedKey() <= 19)) {
                    setNextScreen(loadingTarget, true, true);
                }
            }
            break;
        }
    }
    private static void drawLoading() {
        if (screenPhase == 0) {
            backgroundGraphics.setClip(0, 0, 320, 240);
            int color = -12906150;
            int opa = 0x00000000;
            if (loadingShowsTip || lastScreen == 8 || lastScreen == 10 || lastScreen == 6) {
                switch (currentLevel) {
                    case 0:
                        color = -11499370;
                        break;
                    case 1:
                        color = -15763;
                        break;
                    case 2:
                        color = -11194012;
                        break;
                    case 3:
                        color = -14538895;
                        break;
                    case 4:
                        color = -15309201;
                        break;
                    case 5:
                        color = -8648955;
                        break;
                }
            }
            backgroundGraphics.setColor(color);
            backgroundGraphics.fillRect(0, 0, 320, 160);

            GameCanvas.fillRectColor(backgroundGraphics, color, 0, 160, 320, 240);
            if (loadingShowsTip) {
                if (screenPhase == 0) {
                    hintText = getText(729);
                    titleText = getText(730 + randomRange(0, playMode == 1 ? 19 : 6));
                }

                GameCanvas.drawTextBox(titleText, backgroundGraphics, 160, 120, true);
            }
            frameGraphics.setClip(0, 0, 320, 240);
        }

        frameGraphics.drawImage(backgroundImage, 0, 0, 0);
        if (loadPhase != 3) {
            int percent = ((loadStepsDone * 100) / loadStepTotal);
            sprites[51].drawFrame(frameGraphics, ((percent / 10) % 13) + 1, 160, 192, 0);

            sprites[22].setPalette(1);
            sprites[22].drawString(frameGraphics, "" + percent + "%", 160, 214, Graphics.TOP | Graphics.HCENTER);
        } else if (animTicks % 30L > 10L) {
            drawCommands(frameGraphics, 55, 0, 0);
        }
    }

    private static void releaseLoadingScreen() {
        loadList = null;
        System.gc();
    }
    private static boolean isInLoadList(int id) {
        for (int i = 0; i < loadList.length; ++i) {
            if (loadList[i] == id) {
                return true;
            }
        }
        return false;
    }
    private static void loadSpriteSlot(int id) {
        Sprite childSprite = null;
        switch (id) {
            case 0:
                sprites[0] = createSprite(20, true);
                break;
            case 1:
                layoutSprites[20] = sprites[1] = createSprite(1, false);
                break;
            case 3:
                layoutSprites[0] = sprites[3] = createSpriteWithData(47, 21, true);
                break;
            case 10:
                sprites[10] = createSprite(22, false);
                sprites[10].buildCache(0, 0, -1, -1);
                break;
            case 11:
                sprites[11] = createSprite(23, true);
                break;
            case 12:
                sprites[12] = createSprite(24, false);
                sprites[12].buildCache(currentLevel, 0, -1, -1);
                sprites[12].freeCacheData();
                sprites[12].setPalette(currentLevel);
                GameCanvas.cursor = new Cursor(sprites[12], 0, 0);
                GameCanvas.cursor.setSprite(sprites[12]);
                GameCanvas.cursor.setAnimation(0, -1);
                break;
            case 14:
                layoutSprites[3] = sprites[14] = createSprite(14 + currentLevel, true);
                break;
            case 18:
                sprites[18] = createSprite(25, true);
                break;
            case 19:
                if (!(tutorialRunning && (sprites[19] != null))) {
                    sprites[19] = createSprite(2 + currentLevel, true);
                    childSprite = createSprite(8 + currentLevel, false);
                    sprites[19].setChild(0, childSprite);
                    GameCanvas.helperSprite = new Cursor(sprites[19], 0, 0);
                    GameCanvas.helperSprite.setSprite(sprites[19]);
                    GameCanvas.helperSprite.setAnimation(0, -1);
                }
                break;
            case 22:
                sprites[22] = createSpriteWithData(26, 21, false);
                sprites[22].buildCache(0, 0, -1, -1);
                sprites[22].buildCache(1, 0, -1, -1);
                sprites[22].buildCache(2, 0, -1, -1);
                sprites[22].buildCache(3, 0, -1, -1);
                layoutSprites[14] = sprites[22];
                break;
            case 24:
                openPack("/2");
                layoutScripts = new byte[97 + 1][];
                for (int i = 0; i < layoutScripts.length; ++i) {
                    layoutScripts[i] = readEntryBytes(i);
                }
                closeStream();
                break;
            case 28:
                sprites[28] = createSprite(30, true);
                layoutSprites[8] = sprites[28];
                unlockSprite = new Cursor(layoutSprites[8], 0, 0);
                unlockSprite.setSprite(layoutSprites[8]);
                unlockSprite.setAnimation(0, 1);
                break;
            case 29:
                layoutSprites[9] = sprites[29] = createSprite(31, true);
                break;
            case 31:
                childSprite = createSprite(33, false);
                sprites[31] = createSprite(32, true);
                sprites[31].setChild(0, childSprite);
                layoutSprites[11] = sprites[31];
                break;
            case 33:
                layoutSprites[16] = sprites[33] = createSprite(27, true);
                break;
            case 34:
                sprites[34] = createSprite(28, true);
                childSprite = createSprite(29, false);
                sprites[34].setChild(0, childSprite);
                break;
            case 35:
                sprites[35] = createSprite(34, true);
                childSprite = createSprite(35, false);
                sprites[35].setChild(0, childSprite);
                effectSprite = new Cursor(sprites[35], 0, 0);
                effectSprite.setSprite(sprites[35]);
                break;
            case 38:
                sprites[38] = createSprite(37, true);
                break;
            case 39:
                sprites[39] = createSprite(38, true);
                break;
            case 40:
                sprites[40] = createSprite(39, true);
                childSprite = createSprite(40, false);
                sprites[40].setChild(0, childSprite);
                layoutSprites[17] = sprites[40];
                break;
            case 41: {
                sprites[41] = createSprite(41, true);
                int unused = 0;
                effectActors = new Cursor[3];
                for (int i = 0; i < 3; ++i) {
                    effectActors[i] = new Cursor(sprites[41], 0, 0);
                    effectActors[i].setSprite(sprites[41]);
                    effectActors[i].sprite.setPalette(i);
                    effectActors[i].setAnimation(0, 1);
                }
                break;
            }
            case 42:
                layoutSprites[19] = sprites[42] = createSprite(42, true);
                break;
            case 43:
                layoutSprites[18] = sprites[43] = createSprite(43, true);
                break;
            case 44:
                layoutSprites[21] = sprites[44] = createSprite(44, false);
                break;
            case 45:
                sprites[45] = createSprite(45, true);
                layoutSprites[22] = sprites[45];
                GameCanvas.layoutActors[0] = new Cursor(sprites[45], 0, 0);
                GameCanvas.layoutActors[0].setAnimation(0, -1);
                GameCanvas.tutorialHands = new Cursor[4];
                for (int i = 0; i < GameCanvas.tutorialHands.length; ++i) {
                    GameCanvas.tutorialHands[i] = new Cursor(sprites[45], 0, 0);
                    GameCanvas.tutorialHands[i].setAnimation(0, -1);
                }
                break;
            case 47:
                layoutSprites[23] = sprites[47] = createSprite(46, true);
                break;
            case 48:
                sprites[48] = createSprite(48, false);
                break;
            case 49:
                sprites[49] = createSprite(49, false);
                sprites[49].buildCache(currentLevel, 0, -1, -1);
                sprites[49].setPalette(currentLevel);
                break;
            case 51:
                sprites[51] = createSprite(50, false);
                break;
            case 52:
                layoutSprites[24] = sprites[52] = createSprite(56, false);
                break;
            case 53:
                layoutSprites[25] = sprites[53] = createSprite(54, true);
                break;
            case 54:
                layoutSprites[26] = sprites[54] = createSprite(51, true);
                break;
            case 55:
                sprites[55] = createSprite(52, false);
                break;
            case 56:
                layoutSprites[27] = sprites[56] = createSprite(53, true);
                break;
            case 58:
                sprites[58] = createSprite(55, false);
                break;
            case 61:
                sprites[61] = createSprite(58, true);
                break;
            default:
            break;
        }

        if (childSprite != null) {
            childSprite.release();
        }
    }
    private static void releaseSpriteSlot(int id) {
        sprites[id].release();
        sprites[id] = null;
        switch (id) {
            case 12:
                cursor = null;
                break;
            case 14:
                layoutSprites[3] = null;
                break;
            case 19:
                helperSprite = null;
                break;
            case 35:
                fireworksActive = false;
                effectSprite = null;
                break;
            default:
            break;
        }
    }
    private static void drawCard(Graphics graphics, byte card, int x, int y, boolean cursorOnCard, boolean lastCardInStack) {
        int frame = 0;
        if (cursorOnCard || (tutorialRunning && !hintShowing && ((drawColumn == markColumnA && drawRow == firstMarkRow) || (drawColumn == secondMarkColumn && drawRow == secondMarkRow)))) {
            frame = 1;
        }

        sprites[11].setPalette(frame);
        sprites[10].setPalette(frame);
        saveClip(graphics);

        int height = sprites[11].getFrameHeight(cardSizeIndex);
        if (!lastCardInStack) {
            height = (cardSizeIndex == 0) ? 11 : 10;
        }

        graphics.setClip(x, y, sprites[11].getFrameWidth(cardSizeIndex), height);
        sprites[11].drawFrame(graphics, cardSizeIndex, x, y, 0);

        // Rank sits in bits 3-6 and suit in bits 1-2; rank 14 uses the two joker frames.
        int spriteFrame;
        if (((card & 0x7f) >> 3) != 14) {
            spriteFrame = ((card & 0x7f) >> 3) + (((card & 6) >> 1) * 13) + (cardSizeIndex * 52);
        } else {
            spriteFrame = (((card & 6) >> 1) < 2) ? 104 : 105;
        }

        sprites[10].drawFrame(graphics, spriteFrame, x, y, 0);

        restoreClip(graphics);
    }
    private static void drawCardColumn(Graphics graphics, byte[] hand, int x, int y, int faceUpStep, int maxVisible, int collapseMode, int highlightIndex) {
        if (!isCard(hand[0])) {
            return;
        }

        int cardCount = 0;
        int nbrFaceUpCards = 0;

        for (int i = 0; (i < hand.length) && (hand[i] != 0); ++i) {
            ++cardCount;
            if (isFaceUp(hand[i])) {
                ++nbrFaceUpCards;
            }
        }

        if (highlightIndex != -1) {
            if (highlightIndex < (nbrFaceUpCards >> 1)) {
                if (collapseMode == 0) {
                    collapseMode = 1;
                }
            } else if (collapseMode == 1) {
                collapseMode = 0;
            }
        }

        if (nbrFaceUpCards <= maxVisible) {
            for (int i = 0; i < cardCount; ++i) {
                drawRow = i;
                boolean lastCard = false;
                if (i == (cardCount - 1)) {
                    lastCard = true;
                }

                if (isFaceUp(hand[i])) {
                    boolean cursorOnCard = false;
                    if (i == highlightIndex) {
                        cursorOnCard = true;
                    }
                    drawCard(graphics, hand[i], x, y, cursorOnCard, lastCard);

                    y += faceUpStep;
                } else {
                    drawBack(graphics, x, y, lastCard);
                    y += faceUpStep / 3;
                }
            }
        } else if (nbrFaceUpCards > maxVisible) {
            int firstFaceUpIndex = 0;
            int endWidth = 19;
            if (cardSizeIndex == 1) {
                endWidth = 16;
            }

            for (; !isFaceUp(hand[firstFaceUpIndex]); ++firstFaceUpIndex) {
                drawBack(graphics, x, y, false);
                y += faceUpStep / 3;
            }

            // Too many face-up cards: collapse part of the run behind a separator line.
            if (collapseMode == 2) {
                int count = 0;
                for (int i = firstFaceUpIndex; i < cardCount; ++i) {
                    drawColumn = i;

                    if ((i == (firstFaceUpIndex + 1)) && (i < (cardCount - 1)) && ((maxVisible + columnScroll) < nbrFaceUpCards)) {
                        sprites[11].drawFrame(graphics, cardSizeIndex, x, y, 0);
                        graphics.setColor(8882055);
                        graphics.drawLine(x + 1, y + 3, x + endWidth, y + 3);

                        y += faceUpStep >> 1;
                        i = cardCount - maxVisible - columnScroll;

                        if (heldCount == 0) {
                            drawUpArrow(GameCanvas.frameGraphics);
                        }
                    } else if ((count >= (maxVisible - 1)) && (i != (cardCount - 1)) && (columnScroll > 0)) {
                        sprites[11].drawFrame(graphics, cardSizeIndex, x, y, 0);
                        graphics.setColor(8882055);
                        graphics.drawLine(x + 1, y + 3, x + endWidth, y + 3);

                        y += faceUpStep >> 1;
                        i = cardCount - 2;
                    } else {
                        boolean cursorOnCard = false;
                        if (i == highlightIndex) {
                            cursorOnCard = true;
                        }

                        boolean lastCardInStack = false;
                        if (i == (cardCount - 1)) {
                            lastCardInStack = true;
                        }

                        drawCard(graphics, hand[i], x, y, cursorOnCard, lastCardInStack);

                        y += faceUpStep;
                        ++count;

                        if ((i == (cardCount - 1)) && (heldCount == 0)) {
                            GameCanvas.columnBottomY = y + 34 - faceUpStep;
                            GameCanvas.drawDownArrow(frameGraphics);
                        }
                    }
                }
            } else {
                for (int i = firstFaceUpIndex; i < cardCount; ++i) {
                    if ((collapseMode == 0) && (i == (firstFaceUpIndex + 1)) && (i < (cardCount - 1))) {
                        sprites[11].drawFrame(graphics, cardSizeIndex, x, y, 0);
                        graphics.setColor(8882055);
                        graphics.drawLine(x + 1, y + 3, x + endWidth, y + 3);

                        y += faceUpStep >> 1;
                        i = cardCount - maxVisible;

                        if ((currentScreen == 27) && (nbrFaceUpCards >= ((maxVisible << 1) - 2)) && (heldCount == 0)) {
                            drawUpArrow(GameCanvas.frameGraphics);
                        }
                    } else if ((collapseMode == 1) && (i == ((firstFaceUpIndex + maxVisible) - 1)) && (i != (cardCount - 1))) {
                        sprites[11].drawFrame(graphics, cardSizeIndex, x, y, 0);
                        graphics.setColor(8882055);
                        graphics.drawLine(x + 1, y + 3, x + endWidth, y + 3);

                        y += faceUpStep >> 1;

                        i = cardCount - 2;
                    } else {
                        boolean cursorOnCard = false;
                        if (i == highlightIndex) {
                            cursorOnCard = true;
                        }
                        drawCard(graphics, hand[i], x, y, cursorOnCard, true);

                        y += faceUpStep;
                    }
                }
            }
        }
    }
    private static void drawBack(Graphics graphics, int x, int y, boolean lastCard) {
        int spriteFrame;
        int frame = 0;
        if (cardSizeIndex == 0) {
            spriteFrame = (lastCard) ? 11 : 12;
        } else {
            spriteFrame = (lastCard) ? 13 : 15;
        }
        sprites[12].drawFrame(graphics, spriteFrame, x, y, 0);

        if (tutorialRunning && !hintShowing && ((drawColumn == markColumnA && drawRow == firstMarkRow) || (drawColumn == secondMarkColumn && drawRow == secondMarkRow))) {
            frame = 5 + (cardSizeIndex * -7);
            sprites[18].drawFrame(graphics, frame, x, y, 0);
        }
    }
    private static void showCardZoom() {
        byte card = -1;

        switch (selectMode) {
            case 0:
                if (screenId == 26) {
                    card = tableau[cursorRow][cursorCol];
                } else {
                    card = tableau[cursorCol][cursorRow];
                }
                break;
            case 1:
                if (countStacked(foundations[activeStack]) > 0) {
                    card = foundations[activeStack][countStacked(foundations[activeStack]) - 1];
                }
                break;
            case 2:
                if ((stockLeft > 0) && (screenId == 26)) {
                    card = deck[deckLength - stockLeft];
                } else {
                    return;
                }
                break;
            case 3:
                if (wasteSize > 0) {
                    card = wasteCards[wasteSize - 1];
                }
                break;
            case 4:
                card = freeCells[freeCellIndex];
                break;
            case 5:
                card = tableau[cursorCol][cursorRow];
                break;
            default:
                return;
        }

        if (card != -1) {
            if (isFaceUp(card)) {
                if (((card & 0x7f) >> 3) == 14) {
                    pageCount = (((card & 6) >> 1) < 2) ? 53 : 52;
                } else {
                    pageCount = (((card & 6) >> 1) * 13) + ((card & 0x7f) >> 3);
                }

                cardZoomVisible = true;
                actionFlag = 340;
                inputLock = -5;
            }
        }
    }
    private static void hideCardZoom(boolean immediately) {
        if (immediately) {
            cardZoomVisible = false;
        } else {
            inputLock = 5;
        }
    }
    private static void updateCardZoom() {
        if (!cardZoomVisible) {
            if ((GameCanvas.playMode != 3) && (!tutorialRunning) && (GameCanvas.idleFrames >= 60)) {
                if ((currentScreen >= 20) && (currentScreen < 34)) {
                    if ((GameCanvas.state == 200) && (configData[7] != 0)) {
                        showCardZoom();
                        return;
                    }
                }
            }
        }

        if (cardZoomVisible) {
            if ((currentScreen >= 20) && (currentScreen <= 34)) {
                if ((GameCanvas.idleFrames < 60) && (inputLock == 0)) {
                    hideCardZoom(false);
                }
            } else {
                hideCardZoom(true);
            }

            actionFlag += inputLock;

            if (actionFlag <= 295) {
                inputLock = 0;
            } else if (actionFlag > 340) {
                cardZoomVisible = false;
            }
        }
    }
    private static void drawCardZoom(Graphics graphics) {
        graphics.setClip(GameCanvas.actionFlag - 20, 180 - 7, 50, 216);

        sprites[49].drawFrame(graphics, 54, GameCanvas.actionFlag, 220 - 24, 0);
        sprites[49].drawFrame(graphics, GameCanvas.pageCount, GameCanvas.actionFlag, 220 - 24, 0);
    }
    private static void drawStockPile(Graphics graphics, int x, int y, int countPosition) {
        int frame = 11 + (2 * cardSizeIndex);
        if (countPosition != -1) {
            int align = 0;
            int ox = 0;
            int oy = 0;

            switch (countPosition) {
                case 1:
                    ox = -2;
                    oy = (sprites[12].getFrameHeight(frame) >> 1);
                    align = Graphics.RIGHT | Graphics.VCENTER;
                    break;
            }

            sprites[22].drawString(graphics, "" + stockLeft, x + ox, y + oy, align);
        }

        sprites[12].drawFrame(graphics, frame, x, y, 0);
    }
    private static void drawRecycleIcon(Graphics graphics, int x, int y) {
        sprites[18].drawFrame(graphics, 4, x, y, 0);
    }
    private static void takeCard() {
        dirty = true;
        try {
            byte value = -1;

            saveUndo(1, true);

            if (selectMode == 0) {
                value = heldPile[heldCount] = tableau[cursorCol][cursorRow];
                tableau[cursorCol][cursorRow] = 0;

                if (cursorRow > 0) {
                    --cursorRow;
                }
                ++heldCount;
            } else if (selectMode == 3) {
                value = heldPile[heldCount] = wasteCards[wasteSize - 1];
                ++heldCount;
                wasteCards[wasteSize - 1] = 0;
                --wasteSize;
            } else if (selectMode == 4) {
                value = heldPile[heldCount] = freeCells[freeCellIndex];
                ++heldCount;
                freeCells[freeCellIndex] = 0;
            } else if (selectMode == 1) {
                value = heldPile[heldCount] = foundations[activeStack][countStacked(foundations[activeStack]) - 1];
                ++heldCount;
                foundations[activeStack][countStacked(foundations[activeStack]) - 1] = 0;
                if (!autoMove) {
                    --GameCanvas.cardsCleared;
                }
            }

            recordMoveEvent(2, value, -1);
        } catch (Throwable e) {
        }
    }
    private static void resetTimer() {
        if (timedMode && (playMode == 0)) {
            roundTimeMs = 1000 * durationTable[screenId - 20];
        } else {
            roundTimeMs = 0;
        }

        cardsCleared = 0;
        targetMet = false;
    }
    private static void putCard(boolean fromFront, boolean recordUndo) {
        dirty = true;

        if (recordUndo) {
            saveUndo(2, true);
        }
        byte value = 0;
        if (heldCount > 0) {
            if (isCard(tableau[cursorCol][cursorRow])) {
                ++cursorRow;
            }

            --heldCount;
            if (heldCount == 0) {
                dragFrom = -1;
                setCursorAction(-1);
            }

            if (!fromFront) {
                value = tableau[cursorCol][cursorRow] = heldPile[heldCount];
            } else {
                value = tableau[cursorCol][cursorRow] = heldPile[0];
                for (int i = 0; i < heldCount; ++i) {
                    heldPile[i] = heldPile[i + 1];
                }
            }

            heldPile[heldCount] = 0;
            shiftColumn(1, false);
        }

        recordMoveEvent(1, value, -1);
    }


    public static int scriptIndex;
    public static int opcode;
    public static short[] tutorialScript;

    public static int frameCount;

    public static int frameCount5;
    public static int drawX;
    public static int drawY;

    public static int frameTime;


    public static int animCurrentX;

    public static int animCurrentY;
    public static int bufferX;

    public static int cameraY;

    public static boolean updateRunning;

    public static int frameSpeed;
    static int animState;

    static int menuSlideStep;
    static int menuScrollSpeed;

    static int baseCard;

    static int pickedCol;
    static int pickedRow;

    public static int screenId2;

    public static boolean actionReady;
    public static boolean cheatEnabled;
    public static int cursorScreenX;
    public static int cursorScreenY;

    public static boolean returningCards;

    public static boolean overflowFlag;
    public static byte turnedCard;
    public static int lastSelectMode;
    static int mainMenuItem;

    static int mainMenuLayout;

    public static int hintSourcePile;
    public static int hintSourceRow;

    static long tickCount;

    public static boolean screenPending;
    public static int[] actionQueue;

    static int keyRepeat;

    public static int cursorIndex;

    static int bufferPos;

    public static int totalTimeSec;

    public static boolean resumePending;

    static int elementTextId;

    static int elementPalette;


    private static void returnHeldCards(boolean replay) {
        try {
            dirty = true;
            saveUndo(2, true);
            if (selectMode == 0) {
                if (dragFrom == cursorCol) {
                    returningCards = true;
                }

                while (heldCount > 0) {
                    putCard(replay, false);
                }

                returningCards = false;
            } else if (selectMode == 3) {
                wasteCards[wasteSize++] = heldPile[--heldCount];
                returningCards = dragFrom <= -2;
                recordMoveEvent(1, -1, -1);
                returningCards = false;
            } else if (selectMode == 1) {
                setPopupAnimation(1);

                while (heldCount > 0) {
                    ++cardsCleared;
                    --heldCount;
                    foundations[activeStack][countStacked(foundations[activeStack])] = heldPile[heldCount];
                    heldPile[heldCount] = 0;
                    returningCards = dragFrom <= -2;
                    recordMoveEvent(1, foundations[activeStack][countStacked(foundations[activeStack]) - 1], activeStack);
                    returningCards = false;
                }
            } else if (selectMode == 4) {
                heldCount--;
                freeCells[freeCellIndex] = heldPile[heldCount];
                heldPile[heldCount] = 0;
                returningCards = dragFrom <= -2;
                recordMoveEvent(1, -1, freeCellIndex);
                returningCards = false;
            }

            dragFrom = -1;
        } catch (Throwable e) {
        }

    }

    // A card byte holds its rank in bits 3-6 and its suit in bits 1-2.
    private static boolean canStackOnTop(int card, int base) {
        if (isCard(base) && !isFaceUp(base)) {
            return false;
        }

        if ((card & 127) >> 3 == 11 && !isCard(base)) {
            return true;
        }

        if ((base & 6) >> 1 == (card & 6) >> 1) {
            return false;
        }

        int suitSum = ((base & 6) >> 1) + ((card & 6) >> 1);
        if (screenId == 27) {
            if (isCard(base) && (card & 127) >> 3 == 12 && (base & 127) >> 3 == 0 && suitSum != 1 && suitSum != 5) {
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
        if (isCard(card) && !isCard(base)) {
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
        if (!isCard(tableau[cursorCol][0])) {
            return true;
        } else {
            byte target = tableau[cursorCol][cursorRow];
            byte held = heldPile[heldCount - 1];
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

    private static boolean isAdjacentRank(int card) {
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
        } else if (!isFaceUp(target)) {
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

    private static int maxMovableCards() {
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
            cursor.update(autoFinishing ? 60 : 20);
        }

        if (!actionReady && actionType != -1 && cursor.isFinished()) {
            actionReady = true;
            if (!replaying && actionType == 5 && (screenId == 25 || screenId == 22 || screenId == 32 || screenId == 23 || screenId == 26)) {
                setCursorAction(-1);
            }
        }

        if (heldPile != null && heldCount >= 1) {
            int offsetX = 2;
            int offsetY = 12;
            if (cardSizeIndex == 1) {
                offsetX = 7;
                offsetY = 11;
            }

            int cardX = cursor.x + offsetX;
            int cardY = cursor.y + offsetY;
            if (currentScreen == 26 && actionType == 8) {
                cardX += cursor.sprite.getOffsetX(cursor.sprite.animStart[cursor.getAnimation()] + cursor.getFrame()) - cursor.sprite.getOffsetX(cursor.sprite.animStart[cursor.getAnimation()]);
                cardY = cursor.y + 5;
            }

            if (heldCount > 1) {
                sprites[11].drawFrame(graphics, 2 + cardSizeIndex, cardX, cardY, 0);
            }

            int cardIndex = heldCount - 1;
            if (screenId == 28) {
                cardIndex = 0;
            }

            drawCard(graphics, heldPile[cardIndex], cardX, cardY, false, true);
        }

        cursor.draw();
    }

    private static void placeCursorInColumn(int baseX, int baseY, int columnWidth, int rowHeight, int maxFaceUp) {
        cursorScreenX = baseX + cursorCol * columnWidth;
        cursorScreenY = baseY;

        int row = 0;
        int faceUp = 0;
        for (; row < tableau[cursorCol].length && isCard(tableau[cursorCol][row]); ++row) {
            if (!isFaceUp(tableau[cursorCol][row])) {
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
            int marked = countFaceUp(tableau[cursorCol]);
            if (marked <= maxFaceUp) {
                cursorScreenY -= rowHeight;
            } else {
                cursorScreenY -= rowHeight >> 1;
            }
        }

    }

    private static void setCursorAction(int action) {
        int frameId;
        if (actionType != action) {
            actionType = action;
            switch (action) {
            case -1:
                cursor.setAnimation(0, -1);
                if (currentScreen == 24 || currentScreen == 26 || currentScreen == 27 || currentScreen == 20 || currentScreen == 21 && selectMode == 2) {
                    repaintX = cursor.x - 15;
                    repaintY = cursor.y - 30;
                    repaintWidth = 80;
                    repaintHeight = 70;
                    repaintMode = 2;
                }

                actionReady = true;
                return;
            case 1:
                playSound(32);
                saveUndo(4, false);
                frameId = 5;
                if ((turnedCard & 6) >> 1 == 2 || (turnedCard & 6) >> 1 == 3) {
                    frameId = 17;
                }

                cursor.setAnimation(frameId, 1);
                repaintX = cursor.x - 15;
                repaintY = cursor.y - 20;
                repaintWidth = 80;
                repaintHeight = 70;
                repaintMode = 4;
                recordMoveEvent(7, -1, -1);
                break;
            case 2:
                playSound(27);
                cursor.setAnimation(4, 1);
                repaintX = cursor.x - 15;
                repaintY = cursor.y - 20;
                repaintWidth = 80;
                repaintHeight = 70;
                repaintMode = 4;
                break;
            case 3:
                playSound(32);
                cursor.setAnimation(1, 1);
                lastSelectMode = selectMode;
                break;
            case 4:
                if (selectMode == 1) {
                    playSound(16);
                } else {
                    playSound(28);
                }
                cursor.setAnimation(2, 1);
                updateRepaintArea();
                repaintMode = 4;
                break;
            case 5:
            case 6:
                playSound(29);
                cursor.setAnimation(3, 1);
                if (currentScreen == 24 || currentScreen == 26 || currentScreen == 20 || currentScreen == 27) {
                    repaintX = cursor.x - 45;
                    repaintY = cursor.y - 20;
                    repaintWidth = 80;
                    repaintHeight = 70;
                    repaintMode = 2;
                }
                break;
            case 7:
            case 9:
                playSound(35);
                frameId = 6;
                if (wasteSize > 0 && ((wasteCards[wasteSize - 1] & 6) >> 1 == 2 || (wasteCards[wasteSize - 1] & 6) >> 1 == 3)) {
                    frameId = 18;
                }

                cursor.setAnimation(frameId, 1);
                repaintX = cursor.x - 15;
                repaintY = cursor.y - 20;
                repaintWidth = 80;
                repaintHeight = 70;
                repaintMode = 4;
                break;
            case 8:
                playSound(32);
                cursor.setAnimation(7, 1);
                repaintX = cursor.x - 15;
                repaintY = cursor.y - 20;
                repaintWidth = 80;
                repaintHeight = 70;
                repaintMode = 4;
                break;
            default:
                break;
            }

            actionReady = false;
        }

    }

    private static void initMainMenu() {
        if (Device.hasOptionalItem()) {
            mainMenuLayout = 11;
        } else {
            mainMenuLayout = 53;
        }

        setSoftKeyLabels(1, -1);
        playSound(0);
        sprites[1].drawFrame(backgroundGraphics, 0, 0, 0, 0);
        loadLayoutElement(mainMenuLayout, 9);
        if (Device.getVariant() == 1) {
            elementTextId = 677;
        } else if (Device.getVariant() == 2) {
            elementTextId = 678;
        } else {
            elementTextId = 40;
        }

        storeLayoutElement(mainMenuLayout, 9);
        loadLayoutElement(mainMenuLayout, 2);
        animateMenuItems();
        requestRedraw();
    }

    private static void updateMainMenu() {
        boolean moved = false;
        if (keyTapped(1)) {
            --mainMenuItem;
            if (mainMenuItem == 3 && !Device.hasOptionalItem()) {
                --mainMenuItem;
            }

            if (mainMenuItem < 0) {
                mainMenuItem = 7;
            }

            moved = true;
        } else if (keyTapped(2)) {
            ++mainMenuItem;
            if (mainMenuItem == 3 && !Device.hasOptionalItem()) {
                ++mainMenuItem;
            }

            if (mainMenuItem > 7) {
                mainMenuItem = 0;
            }

            moved = true;
        }

        if (moved) {
            animateMenuItems();
        }

        if (isKeyPressed(5) || isKeyPressed(18)) {
            int nextScene = 7;
            tutorialRunning = false;
            playSound(34);
            switch (mainMenuItem) {
            case 0:
                bufferPos = 3;
                playMode = 1;
                break;
            case 1:
                playMode = 0;
                gameSlot = 0;
                nextScene = 1;
                break;
            case 2:
                playMode = 0;
                startTransition(100);
                return;
            case 3:
                if (Device.hasOptionalItem()) {
                    stopSound();
                    nextScene = 14;
                }
                break;
            case 4:
                setNextScreen(110, false, true);
                return;
            case 5:
                playMode = 2;
                nextScene = 12;
                cursorIndex = 0;
                break;
            case 6:
                nextScene = 19;
                break;
            case 7:
                openConfirmDialog(17);
                return;
            default:
                break;
            }

            setNextScreen(nextScene, true, true);
        }

    }

    private static void animateMenuItems() {
        int speed = absValue(menuScrollSpeed);
        menuSlideStep = 0;
        if (speed > 600) {
            menuSlideStep = 20;
        } else if (speed > 400) {
            menuSlideStep = 8;
        } else if (speed > 200) {
            menuSlideStep = 6;
        }

        menuSlideStep *= menuScrollSpeed > 0 ? -1 : 1;

        for (int item = 0; item < 8; ++item) {
            loadLayoutElement(mainMenuLayout, item + 6);
            if (item == 3 && Device.hasOptionalItem()) {
                elementPalette = item == mainMenuItem ? 3 : 2;
            } else {
                elementPalette = item == mainMenuItem ? 0 : 1;
            }

            int halfWidth = elementTextWidth() >> 1;
            if (item != mainMenuItem) {
                elementX += menuSlideStep;
            } else {
                // the selected item slides back to the screen centre
                if (absValue(elementX - 160) < 5) {
                    elementX = 160;
                } else if (elementX < 160) {
                    elementX += 8;
                } else if (elementX > 160) {
                    elementX -= 8;
                }
            }

            if (elementX < halfWidth) {
                elementX = halfWidth;
            }

            if (elementX > 320 - halfWidth) {
                elementX = 320 - halfWidth;
            }

            storeLayoutElement(mainMenuLayout, item + 6);
            loadLayoutElement(mainMenuLayout, item + 15);
            elementVisible = item == mainMenuItem;
            storeLayoutElement(mainMenuLayout, item + 15);
        }

    }

    private static void drawMainMenu(Graphics graphics) {
        frameGraphics.setClip(0, 0, 320, 240);
        frameGraphics.drawImage(backgroundImage, 0, 0, 0);
        drawCommands(graphics, mainMenuLayout, 0, 0);
    }

    private static void updateMoreGames() {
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
            playSound(0);
            setNextScreen(3, false, true);
        }

        requestRedraw();
    }

    private static void initTitleScreen() {
        playSound(0);
        setSoftKeyLabels(-1, -1);
        drawTitleScreen();
    }

    private static void updateTitleScreen() {
        if (firstPressedKey() >= 1 && firstPressedKey() <= 19) {
            setNextScreen(3, true, true);
        }

        drawTitleScreen();
    }

    private static void releaseMenuPanels() {
        menuPanel.release();
        menuPanel = null;
        infoPanel.release();
        infoPanel = null;
    }

    private static void drawTitleScreen() {
        if (screenPhase == 0) {
            backgroundGraphics.setClip(0, 0, 320, 240);
            menuPanel.drawFrame(backgroundGraphics, 0, 0, 0, 0);
            infoPanel.drawFrame(backgroundGraphics, 0, 160, 200, 0);
            frameGraphics.setClip(0, 0, 320, 240);
            frameGraphics.drawImage(backgroundImage, 0, 0, 0);
        } else {
            frameGraphics.drawImage(backgroundImage, 0, 0, 0);
            if ((animTicks >> 3 & 2L) == 0L) {
                drawCommands(frameGraphics, 55, 0, 0);
            }
        }

    }

    private static void loadLevelData() {
        if (!resumePending && screenId != 33) {
            dealAnimPhase = 0;
            state = 221;
        }

        if (playMode == 1) {
            challengeRules = null;
            int level = screenId - 20;
            byte[] stored;
            if ((stored = readRecordStore(new StringBuffer().append("bnr").append(level).toString())) != null) {
                setReadSource(stored, 0);
                challengeRules = readShortArray();
            } else {
                openPack("/4");
                byte[] entry;
                challengeRules = new short[(entry = readEntryBytes(28 + level)).length >> 1];
                setReadSource(entry, 0);

                for (int i = 0; i < challengeRules.length; ++i) {
                    challengeRules[i] = readShort();
                }

                closeStream();
            }
        }

    }

    private static void resumeLevelState() {
        if (requestedScreen == screenId) {
            setScreenSoftKeys(screenId);
        }

        if (resumePending) {
            loadGame();
            resumePending = false;
        }

        if (screenId == 22) {
            initialSuitMask = computeSuitMask();
        }

    }

    private static void startLevel() {
        activeStack = 0;
        roundStarted = false;
        cardTarget = 0;
        idleFrames = 0L;
        initUndo();
        resetGame();
        dealStarted = false;
        drawCount2 = -1;
        replaying = false;
        handCursorVisible = true;
        baseCard = 0;
        repaintMode = 1;
        cardSizeIndex = 0;
        gameLost = false;
        gameWon = false;
        heldPile = null;
        pickedCol = -1;
        pickedRow = -1;
        heldCount = 0;
        wasteSize = 0;
        state = 200;
        selectMode = 0;
        redrawRequested = true;
        promptFrames = -1;
        dragFrom = -1;
        hintIndex = 0;
        lastHintNumber = 0;
        hintShowing = false;
        idleFrames = 0L;
        resetTimer();
        setCursorAction(-1);
        cursor.setAnimation(0, -1);
        markColumnA = -1;
        firstMarkRow = -1;
        secondMarkColumn = -1;
        secondMarkRow = -1;
        challengeRules = null;
        int level = screenId - 20;
        if (screenId == 33) {
            return;
        }

        if (playMode == 1 && screenId != 32 && pendingPiece[0] != -1) {
            int messageId = 290;
            int slot = slotIndex(currentLevel, gameSlot);
            if (pendingPiece[0] != slot && pendingPiece[0] - 1 != slot) {
                pieceBonus = 0;
            } else {
                messageId = 289;
                setSlotDone(pendingPiece[0]);
                pieceBonus = 2000;
            }

            showMessage(getText(messageId), screenId, false, true);
            pendingPiece[0] = -1;
            writeSaveData();
            handCursorVisible = false;
            return;
        }

        loadTutorialData();
        scriptIndex = 0;
        if (!tutorialRunning && playMode != 3 && tutorialSeen[level] == 0) {
            openConfirmDialog(1);
        } else if (!tutorialRunning && playMode != 3) {
            recordDiaryGame(screenId, false);
            loadLevelData();
            if (!resumePending && playMode == 1 && screenId != 32) {
                setNextScreen(9, false, true);
            } else {
                playSound(8 + currentLevel);
            }

            levelStats[screenId - 20][1]++;
        } else {
            resetTutorial();
            openPack("/4");
            byte[] entry;
            tutorialScript = new short[(entry = readEntryBytes(14 + level)).length >> 1];
            setReadSource(entry, 0);

            for (int i = 0; i < tutorialScript.length; ++i) {
                tutorialScript[i] = readShort();
            }

            saveData = readEntryBytes(0 + level);
            scriptIndex = 0;
            opcode = tutorialScript[scriptIndex];
            promptFrames = -1;
            closeStream();
        }

        requestRedraw();
    }

    private static void endLevel() {
        if (screenId != -1) {
            if (timedMode && playMode == 0) {
                roundTimeMs = 1000 * (durationTable[screenId - 20] - roundTimeMs / 1000);
            } else if (screenId == 32) {
                roundTimeMs = 1000 * (95 - currentLevel * 10 - roundTimeMs / 1000);
            }

            if (!tutorialRunning && playMode != 3) {
                totalTimeSec += roundTimeMs / 1000;
            }

            if (playMode == 1 && targetMet) {
                completeMode(gameSlot);
            }

            screenId = -1;
            saveActivity();
        }

    }

    // Walks the occupied columns after the last one found, wrapping to the first once none is left.
    private static boolean findGolfMove() {
        int occupied = 0;

        for (int column = 0; column < 7; ++column) {
            if (isCard(tableau[column][0]) && ++occupied > lastHintNumber) {
                int row = countStacked(tableau[column]) - 1;
                int distance = absValue(((baseCard & 127) >> 3) - ((tableau[column][row] & 127) >> 3));
                if (distance == 1 || distance == 12) {
                    hintSourcePile = column;
                    hintSourceRow = row;
                    lastHintNumber = occupied;
                    return true;
                }
            }
        }

        if (lastHintNumber > 0) {
            lastHintNumber = 0;
            return findGolfMove();
        } else {
            return false;
        }
    }

    private static void autoMoveGolf() {
        if (!hintShowing && !findGolfMove()) {
            if (stockLeft > 0) {
                hintIndex = 0;
                replaying = true;
                actionQueue = new int[1];
                actionQueue[0] = 10;
            }
        } else {
            hintShowing = false;
            hintIndex = 0;
            replaying = true;
            actionQueue = new int[4];
            actionQueue[0] = 2;
            actionQueue[1] = hintSourcePile;
            actionQueue[2] = hintSourceRow;
            actionQueue[3] = 7;
        }

    }

    private static void autoMoveBlackHole() {
        if (hintShowing || findLegalMove()) {
            hintShowing = false;
            hintIndex = 0;
            replaying = true;
            actionQueue = new int[4];
            actionQueue[0] = 2;
            actionQueue[1] = hintSourcePile;
            actionQueue[2] = hintSourceRow;
            actionQueue[3] = 7;
        }

    }

    private static void checkBoardCleared() {
        for (int column = 0; column < 7; ++column) {
            if (isCard(tableau[column][0])) {
                return;
            }
        }

        gameWon = true;
    }


    public static int frameDelay;
    static boolean running;
    public static int lastKey;
    public static int keyStates;
    public static int keyReleases;
    public static byte[] recordData;

    public static int menuCount;

    public static boolean[] optionFlags;
    public static int[] highScores;

    public static byte[] textBytes;
    public static int[] particleX;
    public static int[] particleY;
    public static int[] particleDx;
    public static int[] particleDy;
    public static int[] particleLife;
    public static int[] particleType;
    public static int particleCount;
    public static int particleFrame;
    public static int particleIndex;

    public static short[] stringOffsets;
    public static short[] stringLengths;
    public static int languageId;

    public static int hintTargetPile;

    public static int foundationIndex;

    public static boolean collectFromTableau;
    public static byte[][] dealtFlags;


    // Steps in the given direction, wrapping around the board, until a card is found.
    private static void moveGridCursor(int direction) {
        int dx = 0;
        int dy = 0;
        int steps = 0;
        switch (direction) {
            case 0:
                dy = -1;
                steps = tableau[0].length;
                break;
            case 1:
                dy = 1;
                steps = tableau[0].length;
                break;
            case 2:
                steps = tableau.length;
                dx = -1;
                break;
            case 3:
                steps = tableau.length;
                dx = 1;
                break;
            case 4:
                dx = -1;
                dy = -1;
                if (tableau.length < tableau[0].length) {
                    steps = tableau.length;
                } else {
                    steps = tableau[0].length;
                }
                break;
            case 5:
                dx = 1;
                dy = -1;
                if (tableau.length < tableau[0].length) {
                    steps = tableau.length;
                } else {
                    steps = tableau[0].length;
                }
                break;
            case 6:
                dx = -1;
                dy = 1;
                if (tableau.length < tableau[0].length) {
                    steps = tableau.length;
                } else {
                    steps = tableau[0].length;
                }
                break;
            case 7:
                dx = 1;
                dy = 1;
                if (tableau.length < tableau[0].length) {
                    steps = tableau.length;
                } else {
                    steps = tableau[0].length;
                }
                break;
        }
        int nextCol = cursorCol;
        int nextRow = cursorRow;
        for (int step = 0; step < steps - 1; step++) {
            nextCol += dx;
            nextRow += dy;
            if (nextCol < 0) {
                nextCol = tableau.length - 1;
            } else if (nextCol > tableau.length - 1) {
                nextCol = 0;
            }
            if (nextRow < 0) {
                nextRow = tableau[0].length - 1;
            } else if (nextRow > tableau[0].length - 1) {
                nextRow = 0;
            }
            if (isCard(tableau[nextCol][nextRow])) {
                cursorCol = nextCol;
                cursorRow = nextRow;
                return;
            }
        }
        if (dy == 0) {
            cursorCol += dx;
            if (cursorCol < 0) {
                cursorCol = tableau.length - 1;
            } else if (cursorCol > tableau.length - 1) {
                cursorCol = 0;
            }
            moveGridCursor(0);
            return;
        }
        if (dx == 0) {
            cursorRow += dy;
            if (cursorRow < 0) {
                cursorRow = tableau[0].length - 1;
            } else if (cursorRow > tableau[0].length - 1) {
                cursorRow = 0;
            }
            moveGridCursor(2);
        }
    }

    private static void updateSelection() {
        if (gameWon || gameLost || replaying) {
            return;
        }
        switch (selectMode) {
            case 0:
                if (isCard(tableau[cursorCol][cursorRow])) {
                    return;
                }
                shiftColumn(cursorCol < tableau.length >> 1 ? 3 : 2, false);
                if (isCard(tableau[cursorCol][cursorRow])) {
                    return;
                }
                if (screenId == 28) {
                    if (freeCells[0] != 0) {
                        selectMode = 4;
                        return;
                    }
                } else if (freeCells != null) {
                    for (int i = 0; i < freeCells.length; i++) {
                        if (isCard(freeCells[i])) {
                            selectMode = 4;
                            freeCellIndex = i;
                            return;
                        }
                    }
                }
                if (wasteCards != null && wasteSize > 0) {
                    selectMode = 3;
                    return;
                } else if (deck != null && stockLeft > 0) {
                    selectMode = 2;
                    return;
                } else {
                    return;
                }
            default:
                return;
            case 3:
                if (wasteSize > 0) {
                    return;
                }
                if (stockLeft > 0) {
                    selectMode = 2;
                    return;
                } else {
                    if (!isCard(tableau[cursorCol][cursorRow])) {
                        shiftColumn(cursorCol < tableau.length >> 1 ? 3 : 2, false);
                    }
                    if (isCard(tableau[cursorCol][cursorRow])) {
                        selectMode = 0;
                        return;
                    } else if (screenId == 28 && freeCells[0] != 0) {
                        selectMode = 4;
                        return;
                    } else {
                        return;
                    }
                }
            case 4:
                if (screenId == 28) {
                    if (freeCells[0] != 0) {
                        return;
                    }
                } else if (freeCells[freeCellIndex] != 0) {
                    return;
                } else {
                    if (screenId != 28) {
                        for (int i = 0; i < freeCells.length; i++) {
                            if (isCard(freeCells[i])) {
                                selectMode = 4;
                                freeCellIndex = i;
                                return;
                            }
                        }
                    }
                }
                if (!isCard(tableau[cursorCol][cursorRow])) {
                    shiftColumn(cursorCol < tableau.length >> 1 ? 3 : 2, false);
                }
                if (isCard(tableau[cursorCol][cursorRow])) {
                    selectMode = 0;
                    return;
                }
                if (wasteCards != null && wasteSize > 0) {
                    selectMode = 3;
                    return;
                } else if (deck != null && stockLeft > 0) {
                    selectMode = 2;
                    return;
                } else {
                    return;
                }
        }
    }

    private static void shiftColumn(int direction, boolean stopOnEmpty) {
        state = 204;
        if (overflowFlag) {
            overflowFlag = false;
            dirty = true;
        }
        switch (direction) {
            case 2:
                cursorCol--;
                if (cursorCol < 0) {
                    cursorCol = tableau.length - 1;
                }
                if (!stopOnEmpty) {
                    int count = 0;
                    while (!isCard(tableau[cursorCol][0]) && count < tableau.length) {
                        count++;
                        cursorCol--;
                        if (cursorCol < 0) {
                            cursorCol = tableau.length - 1;
                        }
                    }
                    break;
                }
                break;
            case 3:
                cursorCol++;
                if (cursorCol > tableau.length - 1) {
                    cursorCol = 0;
                }
                if (!stopOnEmpty) {
                    int count = 0;
                    while (!isCard(tableau[cursorCol][0]) && count < tableau.length) {
                        count++;
                        cursorCol++;
                        if (cursorCol == tableau.length) {
                            cursorCol = 0;
                        }
                    }
                    break;
                }
                break;
        }
        cursorRow = 0;
        for (int i = 1; i < tableau[0].length; i++) {
            if (isCard(tableau[cursorCol][i])) {
                cursorRow = i;
            }
        }
    }

    private static void searchCursor() {
        for (int dir = 0; dir <= 7; dir++) {
            moveGridCursor(dir);
            if (isCard(tableau[cursorCol][cursorRow])) {
                return;
            }
        }
    }

    private static void initMemoryGame() {
        screenId = 32;
        startLevel();
        bankAtStart = gold;
        roundTimeMs = (95 - currentLevel * 10) * 1000;
        cursorCol = 0;
        cursorRow = 0;
        foundations = null;
        heldPile = null;
        tableau = new byte[4][4];
        dealtFlags = new byte[4][4];
        deckLength = 52;
        buildDeck(13, 4);
        shuffleDeck();
        deckLength = 16;
        // the second half of the deal repeats the first half, so every card has a twin
        for (int i = 0; i < deckLength / 2; i++) {
            deck[i + deckLength / 2] = deck[i];
        }
        shuffleDeck();
        int idx = 0;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                tableau[row][col] = deck[idx++];
                dealtFlags[row][col] = 0;
            }
        }
        placeCursorInGrid();
        resumeLevelState();
        cursor.setPosition(cursorScreenX, cursorScreenY);
        repaintMode = 1;
    }

    private static void updateMemoryGame() {
        if (isKeyPressed(19)) {
            setNextScreen(105, false, true);
            return;
        }
        switch (state) {
            case 200:
                if (keyTapped(4)) {
                    moveGridCursor(3);
                } else if (keyTapped(3)) {
                    moveGridCursor(2);
                } else if (keyTapped(1)) {
                    moveGridCursor(0);
                } else if (keyTapped(2)) {
                    moveGridCursor(1);
                } else if (keyTapped(13)) {
                    moveGridCursor(6);
                } else if (keyTapped(15)) {
                    moveGridCursor(7);
                } else if (keyTapped(7)) {
                    moveGridCursor(4);
                } else if (keyTapped(9)) {
                    moveGridCursor(5);
                } else if (isKeyPressed(5)) {
                    if (tableau[cursorCol][cursorRow] != 0) {
                        setCursorAction(5);
                        state = 206;
                        break;
                    } else {
                        setPopupAnimation(2);
                        break;
                    }
                }
                break;
            case 201:
                updateRepaintArea();
                repaintMode = 2;
                if (pickedCol == -1 || pickedRow == -1 || (pickedCol == cursorCol && pickedRow == cursorRow)) {
                    pickedCol = cursorCol;
                    pickedRow = cursorRow;
                    tableau[pickedCol][pickedRow] = withFaceUp(tableau[pickedCol][pickedRow], true);
                    state = 200;
                    break;
                } else {
                    tableau[cursorCol][cursorRow] = withFaceUp(tableau[cursorCol][cursorRow], true);
                    state = 203;
                    setDeadline(1000L);
                    requestRedraw();
                    return;
                }
            case 203:
                if (isDeadlinePassed()) {
                    // the two turned cards are a pair when both bit fields agree
                    if ((tableau[cursorCol][cursorRow] & 127) >> 3 == (tableau[pickedCol][pickedRow] & 127) >> 3 && (tableau[cursorCol][cursorRow] & 6) >> 1 == (tableau[pickedCol][pickedRow] & 6) >> 1) {
                        tableau[cursorCol][cursorRow] = 0;
                        tableau[pickedCol][pickedRow] = 0;
                        cardsCleared += 2;
                        playEffect(0, cursor.x, cursor.y);
                        setPopupAnimation(1);
                        if (cardsCleared == deckLength) {
                            gameWon = true;
                        }
                        playSound(16);
                    }
                    tableau[cursorCol][cursorRow] = withFaceUp(tableau[cursorCol][cursorRow], false);
                    tableau[pickedCol][pickedRow] = withFaceUp(tableau[pickedCol][pickedRow], false);
                    pickedCol = -1;
                    pickedRow = -1;
                    repaintX = 87;
                    repaintY = 42;
                    repaintWidth = 125;
                    repaintHeight = 182;
                    repaintMode = 2;
                    state = 200;
                }
                break;
            case 204:
                state = 200;
                break;
            case 206:
                switch (actionType) {
                    case 5:
                        state = 201;
                        requestRedraw();
                        return;
                }
                break;
        }
        requestRedraw();
    }

    private static void paintMemoryGame(Graphics graphics) {
        paintBackgroundImage(graphics);
        statusBarDirty = true;
        int drawX = 120;
        int drawY = 39;
        if (state == 221) {
            return;
        }
        for (int col = 0; col < 4; col++) {
            drawColumn = col;
            for (int row = 0; row < 4; row++) {
                drawRow = row;
                if (cursorCol == col && cursorRow == row) {
                    cursorScreenX = drawX;
                    cursorScreenY = drawY;
                    cursor.setPosition(cursorScreenX, cursorScreenY);
                }
                if (isCard(tableau[col][row])) {
                    if (isFaceUp(tableau[col][row])) {
                        drawCard(graphics, tableau[col][row], drawX, drawY, false, true);
                    } else {
                        drawBack(graphics, drawX, drawY, true);
                    }
                }
                drawY += 35;
            }
            drawX += 25;
            drawY = 39;
        }
    }

    private static int countStacked(byte[] pile) {
        int count = 0;
        for (int i = 0; i < pile.length && isCard(pile[i]); i++) {
            count++;
        }
        return count;
    }

    private static int countFaceUp(byte[] pile) {
        int count = 0;
        for (int i = 0; i < pile.length && isCard(pile[i]); i++) {
            if (isFaceUp(pile[i])) {
                count++;
            }
        }
        return count;
    }

    private static void paintFoundations(Graphics graphics, int x0, int y0, int step, boolean compact) {
        drawColumn = -5;
        drawRow = -5;
        for (int col = 0; col < foundations.length; col++) {
            boolean highlighted = false;
            if (hintShowing && ((hintSourceType == 1 && hintSourcePile == col) || (hintTargetType == 1 && hintTargetPile == col))) {
                highlighted = true;
            }
            if (isCard(foundations[col][0])) {
                drawCard(graphics, foundations[col][countStacked(foundations[col]) - 1], x0 + col * step, y0, highlighted, true);
            } else {
                int x = x0 + col * step;
                int spriteCol = col < 4 ? col : col - 4;
                if (!compact) {
                    sprites[18].drawFrame(graphics, 0 + 7 * cardSizeIndex + spriteCol, x, y0, 0);
                } else {
                    sprites[18].drawFrame(graphics, 5 + 7 * cardSizeIndex, x, y0, 0);
                }
                if (highlighted) {
                    sprites[18].drawFrame(graphics, 5 + 7 * cardSizeIndex, x, y0, 0);
                }
            }
        }
    }

    private static void paintFreeCells(Graphics graphics, int x0, int y0, int step) {
        for (int i = 0; i < freeCells.length; i++) {
            boolean highlighted = false;
            if (hintShowing && ((hintSourceType == 4 && hintSourcePile == i) || (hintTargetType == 4 && hintTargetPile == i))) {
                highlighted = true;
            }
            if (isCard(freeCells[i])) {
                drawCard(graphics, freeCells[i], x0 + i * step, y0, highlighted, true);
            } else {
                sprites[18].drawFrame(graphics, 5 + 7 * cardSizeIndex, x0 + i * step, y0, 0);
                if (highlighted) {
                    sprites[18].drawFrame(graphics, 5 + 7 * cardSizeIndex, x0 + i * step, y0, 0);
                }
            }
        }
    }

    private static void queueFoundationMove() {
        if (heldCount == 0) {
            hintIndex = 0;
            replaying = true;
            actionQueue = new int[2];
            actionQueue[0] = 2;
            actionQueue[1] = 7;
            return;
        }
        if (heldCount == 1) {
            byte topCard = -1;
            byte heldCard = 0;
            if (selectMode == 0) {
                heldCard = heldPile[heldCount - 1];
            } else if (selectMode == 3) {
                heldCard = heldPile[heldCount - 1];
            } else if (selectMode == 4) {
                heldCard = heldPile[heldCount - 1];
            }
            int suit = (heldCard & 6) >> 1;
            if (countStacked(foundations[suit]) > 0) {
                topCard = foundations[suit][countStacked(foundations[suit]) - 1];
            }
            if ((topCard == -1 && (heldCard & 127) >> 3 == 12) || ((topCard & 127) >> 3 == 12 && (heldCard & 127) >> 3 == 0) || ((heldCard & 127) >> 3) - ((topCard & 127) >> 3) == 1) {
                hintIndex = 0;
                replaying = true;
                actionQueue = new int[2];
                actionQueue[0] = 3;
                actionQueue[1] = 1;
            }
        }
    }

    private static boolean turnUpTopCard() {
        dirty = true;
        for (int column = 0; column < tableau.length; column++) {
            if (tableau[column][0] != 0) {
                int topIndex = countStacked(tableau[column]) - 1;
                if (!isFaceUp(tableau[column][topIndex])) {
                    flippedCardRow = topIndex;
                    undoColumn = column;
                    saveUndo(3, false);
                    tableau[column][topIndex] = withFaceUp(tableau[column][topIndex], true);
                    int marked = countFaceUp(tableau[column]);
                    int depth = topIndex - marked;
                    int x = 0;
                    int y = 0;
                    if (screenId == 20) {
                        y = 72 + 10 * marked + depth * 10 / 2 + 17;
                        x = 21 + column * 40 + 10;
                    } else if (screenId == 30) {
                        y = 65 + 9 * marked + depth * 9 / 2 + 14;
                        x = 63 + column * 17 + 9;
                    } else if (screenId == 27) {
                        y = 72 + 10 * marked + depth * 10 / 2 + 14;
                        x = 20 + column * 40 + 9;
                    }
                    playEffect(0, x, y);
                    playSound(27);
                    return true;
                }
            }
        }
        return false;
    }

    private static void checkNoMoves() {
        if (stockLeft > 0) {
            return;
        }
        if (!findNextReserveHint(false)) {
            gameLost = true;
        }
    }

    private static void queueHintMove() {
        replaying = true;
        actionQueue = new int[4];
        actionQueue[0] = 2;
        actionQueue[1] = 7;
        actionQueue[2] = 6;
        actionQueue[3] = selectMode;
        selectMode = hintSourceType;
        if (hintSourceType == 0) {
            cursorCol = hintSourcePile;
            cursorRow = hintSourceRow;
        }
    }

    private static void queueAutoMoves(boolean checkTableau) {
        hintIndex = 0;
        if (wasteSize > 0) {
            byte wasteTop = wasteCards[wasteSize - 1];
            if ((wasteTop & 127) >> 3 == baseCard) {
                replaying = true;
                actionQueue = new int[4];
                actionQueue[0] = 4;
                actionQueue[1] = 7;
                actionQueue[2] = 6;
                actionQueue[3] = selectMode;
                return;
            }
        }
        int stockTop = countStacked(freeCells);
        if (stockTop > 0) {
            byte topCard = freeCells[stockTop - 1];
            if ((topCard & 127) >> 3 == baseCard) {
                replaying = true;
                actionQueue = new int[4];
                actionQueue[0] = 5;
                actionQueue[1] = 7;
                actionQueue[2] = 6;
                actionQueue[3] = selectMode;
                return;
            }
            for (int column = 0; column < tableau.length; column++) {
                if (tableau[column][0] == 0) {
                    replaying = true;
                    actionQueue = new int[4];
                    actionQueue[0] = 5;
                    actionQueue[1] = 8;
                    actionQueue[2] = 6;
                    actionQueue[3] = selectMode;
                    return;
                }
            }
        }
        if (checkTableau) {
            for (int column = 0; column < tableau.length; column++) {
                if (column == tableau.length - 1) {
                    collectFromTableau = false;
                }
                byte topCard = tableau[column][0];
                if ((topCard & 127) >> 3 == baseCard) {
                    replaying = true;
                    actionQueue = new int[2];
                    cursorCol = column;
                    actionQueue[0] = 2;
                    actionQueue[1] = 7;
                    return;
                }
            }
        }
    }

    private static boolean allColumnsFaceUp() {
        for (int column = 0; column < tableau.length; column++) {
            if (tableau[column][0] != 0 && !isFaceUp(tableau[column][0])) {
                return false;
            }
        }
        return true;
    }

    private static void redealWaste() {
        saveUndo(11, false);
        int start = deckLength - wasteSize;
        int i = 0;
        while (i < wasteSize) {
            deck[start + i] = wasteCards[i];
            wasteCards[i] = 0;
            i++;
            stockLeft++;
        }
        recordMoveEvent(6, -1, -1);
        wasteSize = 0;
        playSound(35);
    }

    private static void undoDeal() {
        int start = deckLength - stockLeft;
        int i = 0;
        while (i < stockLeft) {
            wasteCards[i] = deck[i + start];
            deck[start + i] = 0;
            i++;
            wasteSize++;
        }
        stockLeft = 0;
        playSound(35);
    }

    private static void redealWasteCounted() {
        recordMoveEvent(6, -1, -1);
        for (int i = 0; i < wasteSize; i++) {
            deck[deckLength - wasteSize + stockLeft++] = wasteCards[i];
            wasteCards[i] = 0;
        }
        wasteSize = 0;
        playSound(35);
        screenState++;
    }

    private static void checkWin() {
        for (int i = 0; i < 4; i++) {
            if (countStacked(foundations[foundationIndex]) == 0) {
                return;
            }
            byte topCard = foundations[i][countStacked(foundations[foundationIndex]) - 1];
            if ((topCard & 127) >> 3 != 11) {
                return;
            }
        }
        gameWon = true;
    }

    private static void checkNoHintLoss() {
        if (!findNextHint()) {
            gameLost = true;
        }
    }

    private static void checkFreeCellLoss() {
        if (!findNextCellHint()) {
            for (int i = 0; i < freeCells.length; i++) {
                if (freeCells[i] == 0) {
                    return;
                }
            }
            gameLost = true;
        }
    }

    private static void checkEmptyWin() {
        if (stockLeft == 0 && wasteSize == 0 && freeCells[0] == 0) {
            for (int i = 0; i < tableau.length; i++) {
                if (tableau[i][0] != 0) {
                    return;
                }
            }
            gameWon = true;
        }
    }

    // Cursor target over the card at cursorCol, cursorRow of the 4x4 grid (where paintMemoryGame draws it)
    private static void placeCursorInGrid() {
        cursorScreenX = 120 + cursorCol * 25;
        cursorScreenY = 39 + cursorRow * 35;
    }


    public static int pressedKey;
    public static int releasedKey;

    public static int elapsedTime;

    public static int menuItemCount;
    public static byte[] options;
    public static int score;
    static int cardWidth;
    static int cardHeight;
    static int columnSpacing;
    static int rowSpacing;
    static int tableauX;
    static int tableauY;
    static int foundationX;
    static int foundationY;

    public static boolean skipHalfwayStep;

    public static int hintTargetRow;
    // Number of the hint last shown, so that the next search starts after it
    public static int hintCounter;

    public static int dropDelay;

    public static boolean dropPending;
    public static boolean cursorHalfway;


    // Looks for the next possible move after the hint last shown;
    // starts over from the first move when no later one exists.
    private static boolean findNextHint() {
        hintSourceType = -1;
        hintTargetType = -1;
        int moveIndex = 1;
        if (wasteSize > 0) {
            byte card = wasteCards[wasteSize - 1];
            int rank = (card & 0x7f) >> 3;
            int suit = (card & 6) >> 1;
            if (1 > hintCounter && rank == 12 && foundations[suit][0] == 0) {
                hintSourceType = 3;
                hintTargetType = 1;
                hintTargetPile = suit;
                hintCounter = 1;
                return true;
            }
            if (1 > hintCounter && foundations[suit][0] != 0) {
                byte foundationTop = foundations[suit][countStacked(foundations[suit]) - 1];
                int foundationRank = (foundationTop & 0x7f) >> 3;
                if (rank == 0 && foundationRank == 12 || rank - foundationRank == 1) {
                    hintSourceType = 3;
                    hintTargetType = 1;
                    hintTargetPile = suit;
                    hintCounter = 1;
                    return true;
                }
            }
            for (int column = 0; column < tableau.length; column++) {
                moveIndex++;
                if (moveIndex > hintCounter) {
                    if (tableau[column][0] == 0) {
                        if (rank == 11) {
                            hintSourceType = 3;
                            hintTargetType = 0;
                            hintTargetPile = column;
                            hintTargetRow = 0;
                            hintCounter = moveIndex;
                            return true;
                        }
                    } else {
                        byte columnTop;
                        if (isFaceUp(columnTop = tableau[column][countStacked(tableau[column]) - 1]) && canStackOnTop(card, columnTop)) {
                            hintSourceType = 3;
                            hintTargetType = 0;
                            hintTargetPile = column;
                            hintTargetRow = countStacked(tableau[column]) - 1;
                            hintCounter = moveIndex;
                            return true;
                        }
                    }
                }
            }
        }
        for (int column = 0; column < tableau.length; column++) {
            byte columnTop;
            if (tableau[column][0] != 0 && isFaceUp(columnTop = tableau[column][countStacked(tableau[column]) - 1])) {
                moveIndex++;
                if (moveIndex > hintCounter) {
                    int suit = (columnTop & 6) >> 1;
                    int rank = (columnTop & 0x7f) >> 3;
                    if (countStacked(foundations[suit]) > 0) {
                        byte foundationTop = foundations[suit][countStacked(foundations[suit]) - 1];
                        int foundationRank = (foundationTop & 0x7f) >> 3;
                        if (rank == 0 && foundationRank == 12 || rank - foundationRank == 1) {
                            hintSourceType = 0;
                            hintSourcePile = column;
                            hintSourceRow = countStacked(tableau[column]) - 1;
                            hintTargetType = 1;
                            hintTargetPile = suit;
                            hintCounter = moveIndex;
                            return true;
                        }
                    } else if (rank == 12) {
                        hintSourceType = 0;
                        hintSourcePile = column;
                        hintSourceRow = countStacked(tableau[column]) - 1;
                        hintTargetType = 1;
                        hintTargetPile = suit;
                        hintCounter = moveIndex;
                        return true;
                    }
                }
            }
        }
        for (int target = 0; target < tableau.length; target++) {
            byte targetTop = 0;
            if (countStacked(tableau[target]) > 0) {
                targetTop = tableau[target][countStacked(tableau[target]) - 1];
            }
            for (int source = 0; source < tableau.length; source++) {
                if (tableau[source][0] != 0 && source != target) {
                    int sourceCount;
                    byte card;
                    for (int position = sourceCount = countStacked(tableau[source]); position > 0 && isFaceUp(card = tableau[source][position - 1])
                            && (screenId != 20 || position == sourceCount || canStackOnTop(tableau[source][position], tableau[source][position - 1])); position--) {
                        moveIndex++;
                        if (moveIndex > hintCounter) {
                            if (targetTop == 0) {
                                if ((card & 0x7f) >> 3 == 11 && position - 1 > 0) {
                                    hintSourceType = 0;
                                    hintTargetType = 0;
                                    hintSourcePile = source;
                                    hintSourceRow = position - 1;
                                    hintTargetPile = target;
                                    hintTargetRow = 0;
                                    hintCounter = moveIndex;
                                    return true;
                                }
                            }
                            if (isFaceUp(targetTop) && canStackOnTop(card, targetTop)) {
                                hintSourceType = 0;
                                hintTargetType = 0;
                                hintSourcePile = target;
                                hintSourceRow = countStacked(tableau[target]) - 1;
                                hintTargetPile = source;
                                hintTargetRow = position - 1;
                                hintCounter = moveIndex;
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

    // Hint search for the game with four free cells
    private static boolean findNextCellHint() {
        int moveIndex = 0;
        hintSourceType = -1;
        hintTargetType = -1;
        for (int cell = 0; cell < 4; cell++) {
            if (freeCells[cell] != 0) {
                byte card = freeCells[cell];
                int rank = (card & 0x7f) >> 3;
                int suit = (card & 6) >> 1;
                moveIndex++;
                if (moveIndex > hintCounter && rank == 12 && foundations[suit][0] == 0) {
                    hintSourceType = 4;
                    hintSourcePile = cell;
                    hintTargetType = 1;
                    hintTargetPile = suit;
                    hintCounter = moveIndex;
                    return true;
                }
                if (moveIndex > hintCounter && foundations[suit][0] != 0) {
                    byte foundationTop = foundations[suit][countStacked(foundations[suit]) - 1];
                    int foundationRank = (foundationTop & 0x7f) >> 3;
                    if (rank == 0 && foundationRank == 12 || rank - foundationRank == 1) {
                        hintSourceType = 4;
                        hintSourcePile = cell;
                        hintTargetType = 1;
                        hintTargetPile = suit;
                        hintCounter = moveIndex;
                        return true;
                    }
                }
                for (int column = 0; column < tableau.length; column++) {
                    moveIndex++;
                    if (moveIndex > hintCounter) {
                        if (tableau[column][0] == 0) {
                            hintSourceType = 4;
                            hintSourcePile = cell;
                            hintTargetType = 0;
                            hintTargetPile = column;
                            hintTargetRow = 0;
                            hintCounter = moveIndex;
                            return true;
                        } else {
                            byte columnTop;
                            if (isFaceUp(columnTop = tableau[column][countStacked(tableau[column]) - 1]) && canStackOnTop(card, columnTop)) {
                                hintSourceType = 4;
                                hintSourcePile = cell;
                                hintTargetType = 0;
                                hintTargetPile = column;
                                hintTargetRow = countStacked(tableau[column]) - 1;
                                hintCounter = moveIndex;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        for (int column = 0; column < tableau.length; column++) {
            byte columnTop;
            if (tableau[column][0] != 0 && isFaceUp(columnTop = tableau[column][countStacked(tableau[column]) - 1])) {
                moveIndex++;
                if (moveIndex > hintCounter) {
                    int suit = (columnTop & 6) >> 1;
                    int rank = (columnTop & 0x7f) >> 3;
                    if (countStacked(foundations[suit]) > 0) {
                        byte foundationTop = foundations[suit][countStacked(foundations[suit]) - 1];
                        int foundationRank = (foundationTop & 0x7f) >> 3;
                        if (rank == 0 && foundationRank == 12 || rank - foundationRank == 1) {
                            hintSourceType = 0;
                            hintSourcePile = column;
                            hintSourceRow = countStacked(tableau[column]) - 1;
                            hintTargetType = 1;
                            hintTargetPile = suit;
                            hintCounter = moveIndex;
                            return true;
                        }
                    } else if (rank == 12) {
                        hintSourceType = 0;
                        hintSourcePile = column;
                        hintSourceRow = countStacked(tableau[column]) - 1;
                        hintTargetType = 1;
                        hintTargetPile = suit;
                        hintCounter = moveIndex;
                        return true;
                    }
                }
            }
        }
        for (int target = 0; target < tableau.length; target++) {
            byte targetTop = 0;
            if (countStacked(tableau[target]) > 0) {
                targetTop = tableau[target][countStacked(tableau[target]) - 1];
            }
            for (int source = 0; source < tableau.length; source++) {
                if (tableau[source][0] != 0 && source != target) {
                    int sourceCount = countStacked(tableau[source]);
                    int maxMove = maxMovableCards();
                    for (int position = sourceCount; position > 0 && sourceCount - position < maxMove; position--) {
                        byte card = tableau[source][position - 1];
                        if (position != sourceCount && !canStackOnTop(tableau[source][position], tableau[source][position - 1])) {
                            break;
                        }
                        moveIndex++;
                        if (moveIndex > hintCounter) {
                            if (targetTop == 0 && position - 1 > 0) {
                                hintSourceType = 0;
                                hintTargetType = 0;
                                hintSourcePile = source;
                                hintSourceRow = position - 1;
                                hintTargetPile = target;
                                hintTargetRow = 0;
                                hintCounter = moveIndex;
                                return true;
                            }
                            if (isFaceUp(targetTop) && canStackOnTop(card, targetTop)) {
                                hintSourceType = 0;
                                hintTargetType = 0;
                                hintSourcePile = target;
                                hintSourceRow = countStacked(tableau[target]) - 1;
                                hintTargetPile = source;
                                hintTargetRow = position - 1;
                                hintCounter = moveIndex;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        if (hintCounter > 0) {
            hintCounter = 0;
            return findNextCellHint();
        }
        return false;
    }

    // Starts the automatic removal of a column ending in a full thirteen-card run
    private static void checkCompletedRun() {
        nextColumn:
        for (int column = 0; column < tableau.length; column++) {
            int top;
            if ((top = countStacked(tableau[column]) - 1) >= 12 && (tableau[column][top] & 0x7f) >> 3 == 12) {
                for (int offset = 0; offset < 12; offset++) {
                    if (!canPlaceOn(tableau[column][top - offset], tableau[column][top - 1 - offset], true)) {
                        continue nextColumn;
                    }
                }
                hintIndex = 0;
                replaying = true;
                actionQueue = new int[5];
                actionQueue[0] = 2;
                actionQueue[1] = column;
                actionQueue[2] = 0;
                actionQueue[3] = 3;
                actionQueue[4] = 1;
                return;
            }
        }
    }

    private static boolean findNextSequenceHint() {
        int moveIndex = 0;
        hintSourceType = -1;
        hintTargetType = -1;
        int firstEmpty = -1;
        for (int target = 0; target < tableau.length; target++) {
            byte targetTop = 0;
            if (countStacked(tableau[target]) > 0) {
                targetTop = tableau[target][countStacked(tableau[target]) - 1];
            } else {
                // only the first empty column counts as a target
                if (firstEmpty <= target && firstEmpty != -1) {
                    continue;
                }
                firstEmpty = target;
            }
            for (int source = 0; source < tableau.length; source++) {
                if (tableau[source][0] != 0 && source != target) {
                    int sourceCount;
                    for (int position = sourceCount = countStacked(tableau[source]); position > 0; position--) {
                        byte card = tableau[source][position - 1];
                        if (position != sourceCount && !canPlaceOn(tableau[source][position], tableau[source][position - 1], true)) {
                            break;
                        }
                        moveIndex++;
                        if (moveIndex > hintCounter) {
                            if (targetTop == 0 && position - 1 > 0) {
                                hintSourceType = 0;
                                hintTargetType = 0;
                                hintSourcePile = source;
                                hintSourceRow = position - 1;
                                hintTargetPile = target;
                                hintTargetRow = 0;
                                hintCounter = moveIndex;
                                return true;
                            }
                            if (targetTop != 0 && isFaceUp(targetTop) && canPlaceOn(card, targetTop, false)) {
                                hintSourceType = 0;
                                hintTargetType = 0;
                                hintSourcePile = target;
                                hintSourceRow = countStacked(tableau[target]) - 1;
                                hintTargetPile = source;
                                hintTargetRow = position - 1;
                                hintCounter = moveIndex;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        if (hintCounter > 0) {
            hintCounter = 0;
            return findNextSequenceHint();
        }
        return false;
    }

    // Hint search for the game with a reserve pile; with foundationOnly set
    // only moves onto the foundations are offered.
    private static boolean findNextReserveHint(boolean foundationOnly) {
        hintSourceType = -1;
        hintTargetType = -1;
        int reserveCount = countStacked(freeCells);
        int reserveRank = 0;
        int moveIndex = 1;
        if (reserveCount > 0) {
            reserveRank = (freeCells[reserveCount - 1] & 0x7f) >> 3;
            if (1 > hintCounter) {
                int suit = (freeCells[reserveCount - 1] & 6) >> 1;
                int foundationCount;
                if ((foundationCount = countStacked(foundations[suit])) > 0 && (reserveRank - ((foundations[suit][foundationCount - 1] & 0x7f) >> 3) == 1
                        || reserveRank == 0 && (foundations[suit][foundationCount - 1] & 0x7f) >> 3 == 12)) {
                    hintSourceType = 4;
                    hintTargetType = 1;
                    hintTargetPile = suit;
                    hintCounter = 1;
                    return true;
                }
            }
        }
        moveIndex++;
        if (wasteSize > 0) {
            byte card = wasteCards[wasteSize - 1];
            int rank = (card & 0x7f) >> 3;
            int suit = (card & 6) >> 1;
            if (2 > hintCounter && rank == baseCard && foundations[suit][0] == 0) {
                hintSourceType = 3;
                hintTargetType = 1;
                hintTargetPile = suit;
                hintCounter = 2;
                return true;
            }
            if (2 > hintCounter && foundations[suit][0] != 0) {
                byte foundationTop = foundations[suit][countStacked(foundations[suit]) - 1];
                int foundationRank = (foundationTop & 0x7f) >> 3;
                if (rank == 0 && foundationRank == 12 || rank - foundationRank == 1) {
                    hintSourceType = 3;
                    hintTargetType = 1;
                    hintTargetPile = suit;
                    hintCounter = 2;
                    return true;
                }
            }
            if (!foundationOnly) {
                for (int column = 0; column < tableau.length; column++) {
                    moveIndex++;
                    if (moveIndex > hintCounter && tableau[column][0] != 0) {
                        byte columnTop = tableau[column][countStacked(tableau[column]) - 1];
                        int columnRank;
                        if (absValue((columnRank = (columnTop & 0x7f) >> 3) - rank) == 1 || columnRank == 12 && rank == 0 || columnRank == 0 && rank == 12) {
                            hintSourceType = 3;
                            hintTargetType = 0;
                            hintTargetPile = column;
                            hintTargetRow = countStacked(tableau[column]) - 1;
                            hintCounter = moveIndex;
                            return true;
                        }
                    }
                }
            }
        }
        for (int column = 0; column < tableau.length; column++) {
            if (tableau[column][0] != 0) {
                int columnCount = countStacked(tableau[column]);
                byte columnTop = tableau[column][columnCount - 1];
                int rank = (columnTop & 0x7f) >> 3;
                moveIndex++;
                if (moveIndex > hintCounter) {
                    if (!foundationOnly && reserveCount > 0 && (absValue(reserveRank - rank) == 1 || reserveRank == 12 && rank == 0 || reserveRank == 0 && rank == 12)) {
                        hintSourceType = 0;
                        hintSourcePile = column;
                        hintSourceRow = columnCount - 1;
                        hintTargetType = 4;
                        hintCounter = moveIndex;
                        return true;
                    }
                    int suit = (columnTop & 6) >> 1;
                    if (countStacked(foundations[suit]) > 0) {
                        byte foundationTop = foundations[suit][countStacked(foundations[suit]) - 1];
                        int foundationRank = (foundationTop & 0x7f) >> 3;
                        if (rank == 0 && foundationRank == 12 || rank - foundationRank == 1) {
                            hintSourceType = 0;
                            hintSourcePile = column;
                            hintSourceRow = countStacked(tableau[column]) - 1;
                            hintTargetType = 1;
                            hintTargetPile = suit;
                            hintCounter = moveIndex;
                            return true;
                        }
                    } else if (rank == baseCard) {
                        hintSourceType = 0;
                        hintSourcePile = column;
                        hintSourceRow = countStacked(tableau[column]) - 1;
                        hintTargetType = 1;
                        hintTargetPile = suit;
                        hintCounter = moveIndex;
                        return true;
                    }
                }
            }
        }
        if (!foundationOnly) {
            for (int column = 0; column < tableau.length; column++) {
                if (tableau[column][0] != 0) {
                    int columnCount = countStacked(tableau[column]);
                    byte columnTop = tableau[column][columnCount - 1];
                    int rank = (columnTop & 0x7f) >> 3;
                    for (int other = column + 1; other < tableau.length; other++) {
                        if (tableau[other][0] != 0) {
                            int otherCount = countStacked(tableau[other]);
                            byte otherTop = tableau[other][otherCount - 1];
                            int otherRank = (otherTop & 0x7f) >> 3;
                            moveIndex++;
                            if (moveIndex > hintCounter && (absValue(rank - otherRank) == 1 || rank == 12 && otherRank == 0 || rank == 0 && otherRank == 12)) {
                                hintSourceType = 0;
                                hintTargetType = 0;
                                hintSourcePile = column;
                                hintSourceRow = columnCount - 1;
                                hintTargetPile = other;
                                hintTargetRow = otherCount - 1;
                                hintCounter = moveIndex;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        if (hintCounter > 0) {
            hintCounter = 0;
            return findNextReserveHint(foundationOnly);
        }
        return false;
    }

    private static void updateRepaintArea() {
        int cursorLeft = cursor.x - 30;
        int cursorTop = cursor.y - 30;
        if (cursorLeft < cursorScreenX) {
            repaintX = cursorLeft;
            repaintWidth = cursorScreenX;
        } else {
            repaintX = cursorScreenX;
            repaintWidth = cursorLeft;
        }
        if (cursorTop < cursorScreenY) {
            repaintY = cursorTop;
            repaintHeight = cursorScreenY;
        } else {
            repaintY = cursorScreenY;
            repaintHeight = cursorTop;
        }
        repaintWidth -= repaintX;
        repaintHeight -= repaintY;
        repaintWidth += 60;
        repaintHeight += 120;
    }

    // Moves the cursor halfway first, then onto its target
    private static void stepCursor() {
        if (!cursorHalfway && !skipHalfwayStep) {
            cursor.setPosition(cursor.x + cursorScreenX >> 1, cursor.y + cursorScreenY >> 1);
            cursorHalfway = true;
        } else {
            cursor.setPosition(cursorScreenX, cursorScreenY);
        }
        updateRepaintArea();
        if (cursor.x == cursorScreenX && cursor.y == cursorScreenY) {
            state = 200;
            cursorHalfway = false;
        }
    }

    private static void dealKlondike() {
        screenId = 20;
        startLevel();
        ready = false;
        foundations = new byte[4][13];
        heldPile = new byte[14];
        cursorCol = 0;
        cursorRow = 0;
        tableau = new byte[7][18];
        dealtFlags = new byte[7][18];
        deckLength = 52;
        buildDeck(13, 4);
        shuffleDeck();
        int dealt = 0;
        for (int column = 6; column >= 0; column--) {
            for (int row = 0; row <= column; row++) {
                tableau[column][row] = deck[dealt++];
                dealtFlags[column][row] = 0;
                if (row == column) {
                    tableau[column][row] = withFaceUp(tableau[column][row], true);
                }
            }
        }
        stockLeft = deckLength - dealt;
        wasteCards = new byte[stockLeft];
        placeCursorInColumn(21, 72, 40, 10, 7);
        resumeLevelState();
        cursor.setPosition(cursorScreenX, cursorScreenY);
    }

    private static boolean tryPendingDrop() {
        if (dropPending && dropDelay == 0) {
            dropOnFoundation();
            return true;
        }
        return false;
    }

    // Puts the selected card onto its suit's foundation if the rules allow it
    private static void dropOnFoundation() {
        int accepted = 0;
        byte card = -1;
        byte foundationTop = -1;
        switch (selectMode) {
            case 0:
            case 5:
                card = tableau[cursorCol][cursorRow];
                break;
            case 3:
                card = wasteCards[wasteSize - 1];
                break;
            case 4:
                card = freeCells[freeCellIndex];
                break;
            default:
                break;
        }
        int suit = (card & 6) >> 1;
        if (countStacked(foundations[suit]) > 0) {
            foundationTop = foundations[suit][countStacked(foundations[suit]) - 1];
        }
        if (card != -1) {
            switch (screenId) {
                case 20:
                case 24:
                case 27:
                case 29:
                    acceptsCard: {
                        if (foundationTop == -1 && (card & 0x7f) >> 3 == 12) {
                            break acceptsCard;
                        }
                        if ((foundationTop & 0x7f) >> 3 == 12 && (card & 0x7f) >> 3 == 0) {
                            break acceptsCard;
                        }
                        if (((card & 0x7f) >> 3) - ((foundationTop & 0x7f) >> 3) != 1) {
                            break;
                        }
                    }
                    accepted = 1;
                    break;
                case 28:
                    acceptsCard: {
                        if (foundations[suit][0] == 0 && (card & 0x7f) >> 3 == baseCard) {
                            break acceptsCard;
                        }
                        if (isCard(foundations[suit][0]) && (foundations[suit][countStacked(foundations[suit]) - 1] & 0x7f) >> 3 == 12
                                && (card & 0x7f) >> 3 == 0) {
                            break acceptsCard;
                        }
                        if (!isCard(foundations[suit][0]) || foundations[suit][countStacked(foundations[suit]) - 1] == 0) {
                            break;
                        }
                        if (((card & 0x7f) >> 3) - ((foundations[suit][countStacked(foundations[suit]) - 1] & 0x7f) >> 3) != 1) {
                            break;
                        }
                    }
                    accepted = 1;
                    break;
                default:
                    break;
            }
        }
        if (accepted != 0) {
            dropPending = false;
            setCursorAction(5);
            state = 206;
            return;
        }
        playSound(2);
    }

    // Redraws on the next frame only the tableau area from the card at column c1, row r1 to the one at
    // column c2, row r2; kind is how many rows below the lower card its face reaches (2 to 5)
    private static void clipRedrawToCells(int kind, int c1, int r1, int c2, int r2) {
        int baseX = 21;
        int columnWidth = 40;
        int baseY = 72;
        int rowHeight = 10;
        switch (screenId) {
            case 24:
                baseX = 89;
                columnWidth = 20;
                baseY = 57;
                rowHeight = 9;
                break;
            case 25:
                baseX = 86;
                columnWidth = 46;
                baseY = 62;
                break;
            case 27:
                baseX = 20;
                break;
            case 28:
                baseX = 133;
                baseY = 68;
                break;
            case 30:
                baseX = 63;
                columnWidth = 17;
                baseY = 65;
                rowHeight = 9;
                break;
            default:
                break;
        }
        repaintX = baseX + (c1 < c2 ? c1 : c2) * columnWidth;
        repaintY = baseY + (r1 < r2 ? r1 : r2) * rowHeight;
        repaintWidth = (absValue(c2 - c1) + 1) * columnWidth;
        repaintHeight = (absValue(r2 - r1) + kind) * rowHeight;
        repaintMode = 2;
    }


    public static int keyAction;

    public static int canvasWidth;
    public static int canvasHeight;

    public static int keyRepeatTime;
    public static int keysDown;
    public static int keysPressed;

    public static int soundState;

    public static byte[] resourceData;

    public static int[] rowOffsets;
    public static int[] paletteColors;
    public static int languageIndex;

    static int menuScroll;
    static boolean menuOpen;
    public static Graphics graphics;

    public static int autoMoveCount;

    public static byte[][] imageData;

    static short[] dealPath;
    static int dealPathPos;

    static short[] flyingCards;
    static int flyingCardsTail;

    static int dealRevealDelay;
    static long dealStartMs;

    static byte[] scriptBytes;
    static int scriptPos;


    private static void updateKlondike() {
        if (isKeyPressed(19) && playMode != 3 && !tutorialRunning) {
            setNextScreen(105, false, true);
            return;
        }
        switch (state) {
            case 200:
                if (replaying) {
                    state = 214;
                    return;
                }

                // card bytes: (card & 127) >> 3 is the rank, (card & 6) >> 1 the suit
                if (GameCanvas.isKeyPressed(5))
                {
                    if (tryPendingDrop()) {
                        return;
                    }
                    if (selectMode == 0) {

                        if (heldCount == 0 && !isCard(tableau[cursorCol][cursorRow])) {
                            setPopupAnimation(2);
                        } else if (heldCount == 0 && !isFaceUp(tableau[cursorCol][cursorRow])) {
                            state = 206;
                            turnedCard = tableau[cursorCol][cursorRow];
                            tableau[cursorCol][cursorRow] = 0;
                            clipRedrawToCells(5, cursorCol, cursorRow, cursorCol, cursorRow);
                            setCursorAction(2);
                            setPopupAnimation(1);
                        } else if (heldCount == 0) {
                            dragFrom = cursorCol;
                            state = 204;
                            takeCard();
                            setCursorAction(3);
                        } else if (dragFrom != cursorCol && !canStackOnTop(heldPile[heldCount - 1], tableau[cursorCol][cursorRow])) {
                            setPopupAnimation(2);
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
                            setCursorAction(4);
                            state = 206;
                        }
                    } else if (selectMode == 1) {
                        if (heldCount == 1 && (foundations[activeStack][0] == 0 && (heldPile[0] & 127) >> 3 == 12
                                || isCard(foundations[activeStack][0])
                                && (foundations[activeStack][countStacked(foundations[activeStack]) - 1] & 127) >> 3 == 12
                                && (heldPile[0] & 127) >> 3 == 0
                                || isCard(foundations[activeStack][0])
                                && foundations[activeStack][countStacked(foundations[activeStack]) - 1] != 0
                                && ((heldPile[0] & 127) >> 3) - ((foundations[activeStack][countStacked(foundations[activeStack]) - 1] & 127) >> 3) == 1)) {
                            setCursorAction(4);
                            state = 206;
                        } else if (heldCount == 0 && isCard(foundations[activeStack][0])) {
                            dragFrom = -3;
                            state = 204;
                            takeCard();
                            setCursorAction(3);
                        } else {
                            setPopupAnimation(2);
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

                        if (stockLeft > 0) {
                            turnedCard = deck[deckLength - stockLeft];
                            setCursorAction(1);
                            state = 206;
                            stockLeft--;
                            if (stockLeft == 0) {
                                dirty = true;
                            }
                        } else {
                            setCursorAction(7);
                            state = 206;
                            dirty = true;
                        }
                    } else if (selectMode == 3) {

                        if (wasteSize > 0 && heldCount == 0) {
                            dragFrom = -2;
                            takeCard();
                            setCursorAction(3);
                            state = 204;
                        } else if (heldCount > 0 && dragFrom == -2) {
                            setCursorAction(4);
                            state = 206;
                        }
                   }
                } else if (GameCanvas.keyTapped(4)) {

                    if (selectMode == 0) {
                        boolean cardsHeld = true;
                        if (heldCount == 0) {
                            cardsHeld = false;
                        }
                        shiftColumn(3, cardsHeld);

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
                            activeStack = (heldPile[0] & 6) >> 1;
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
                                if (stockLeft > 0) {
                                    selectMode = 2;
                                } else if (isCard(wasteCards[0])) {
                                    selectMode = 3;
                                }

                            }
                        }
                        state = 204;
                    }

                } else if (GameCanvas.keyTapped(3)) {

                    if (selectMode == 0) {
                        boolean cardsHeld = true;
                        if (heldCount == 0) {
                            cardsHeld = false;
                        }

                        shiftColumn(2, cardsHeld);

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
                                } else if (stockLeft > 0) {
                                    selectMode = 2;
                                }
                            }
                        } else if (dragFrom == -2) {
                            selectMode = 3;
                        }
                        state = 204;
                    }

                } else if (GameCanvas.isKeyPressed(1)) {

                    if (selectMode == 0) {

                        if (heldCount == 1) {
                            activeStack = (heldPile[0] & 6) >> 1;
                            selectMode = 1;
                            state = 204;

                        } else if (heldCount > 1) {
                            if (dragFrom == cursorCol) {
                                putCard(false, true);

                            } else if (canStackOnTop(heldPile[heldCount - 1], tableau[cursorCol][cursorRow])) {
                                state = 206;
                                setCursorAction(4);
                            }

                        } else if (stockLeft > 0) {
                            selectMode = 2;
                            state = 204;

                        } else if (countStacked(wasteCards) > 0) {
                            selectMode = 3;
                            state = 204;

                        } else if (heldCount == 0) {
                            selectMode = 1;
                            state = 204;
                        }

                    } else if (selectMode == 1 && heldCount == 0) {

                        if (stockLeft > 0) {
                            selectMode = 2;
                            state = 204;
                        } else if (countStacked(wasteCards) > 0) {
                            selectMode = 3;
                            state = 204;
                        }
                   }

                } else if (GameCanvas.keyTapped(2) || GameCanvas.isKeyHeld(5) && selectMode == 0) {
                    repaintX = cursor.x - 15;
                    repaintY = cursor.y - 20;
                    repaintWidth = 80;
                    repaintHeight = 70;
                    repaintMode = 2;

                    if (selectMode == 1) {
                        cursorCol = activeStack + 3;
                        selectMode = 0;
                        state = 204;
                        shiftColumn(1, true);
                        if (heldCount == 0 && !isCard(tableau[cursorCol][0])) {
                            if (cursorCol < tableau.length / 2) {
                                shiftColumn(3, false);
                            } else {
                                shiftColumn(2, false);
                            }
                        }
                    } else if (selectMode == 0) {

                        if (dragFrom == cursorCol && cursorRow >= 0 && isFaceUp(tableau[cursorCol][cursorRow])) {
                            takeCard();
                            setCursorAction(3);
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

                } else if (GameCanvas.isKeyPressed(7)) {

                    if (selectMode == 0) {

                        if (heldCount == 0) {
                            if (stockLeft > 0) {
                                selectMode = 2;
                                state = 204;

                            } else if (countStacked(wasteCards) > 0) {
                                selectMode = 3;
                                state = 204;

                            } else {
                                selectMode = 1;
                                state = 204;
                            }

                        } else if (dragFrom == -2) {
                            selectMode = 3;

                        } else {
                            activeStack = (heldPile[0] & 6) >> 1;
                            selectMode = 1;
                        }
                        state = 204;

                    } else if (selectMode == 3 && stockLeft > 0) {
                        selectMode = 2;
                        state = 204;

                    } else if (selectMode == 1 && heldCount == 0 && stockLeft > 0) {
                        selectMode = 2;
                        state = 204;
                     }

                } else if (GameCanvas.isKeyPressed(9)) {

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

                } else if (GameCanvas.isKeyPressed(13)) {

                    cursorCol = -1;
                    if (heldCount == 0) shiftColumn(3, false);
                    else shiftColumn(3, true);
                    selectMode = 0;
                    state = 204;

               } else if (GameCanvas.isKeyPressed(15)) {

                    cursorCol = 7;
                    if (heldCount == 0) shiftColumn(2, false);
                    else shiftColumn(2, true);
                    selectMode = 0;
                    state = 204;

               } else if (GameCanvas.isKeyPressed(18)) {
                    // key 18 is ignored while playing
                } else {
                    if (GameCanvas.isKeyPressed(17)) {
                        undo();
                    } else if (GameCanvas.isKeyPressed(6) && !replaying) {
                        if (heldCount != 0) {
                            setPopupAnimation(2);
                            return;
                        }
                        if (!ready) {
                            autoMoveCount = 0;
                            autoFinishing = false;
                            queueFoundationMove();
                        }
                        return;

                    } else if (GameCanvas.isKeyPressed(16)) {
                        if (heldCount == 0 && findNextHint()) {
                            hintShowing = true;
                            dirty = true;
                            repaintMode = 1;
                            GameCanvas.setDeadline(1000L);
                            GameCanvas.clearKeys();
                            GameCanvas.playSound(24);
                        } else {
                            setPopupAnimation(2);
                        }
                    }
                }

                if (hintShowing && (isDeadlinePassed() || firstPressedKey() > -1)) {
                    hintShowing = false;
                    dirty = true;
                    repaintMode = 1;
                }
                break;
            case 204:
                switch (selectMode) {
                    case 0:
                        int faceUpLimit = 7;
                        if (cursorCol >= 2 || configData[6] == 0) {
                            faceUpLimit = 18;
                        }
                        if (cursorCol == 6 && configData[7] != 0) {
                            faceUpLimit = 10;
                        }
                        placeCursorInColumn(21, 72, 40, 10, faceUpLimit);
                        break;
                    case 1:
                        cursorScreenY = 27;
                        if (heldCount > 0) {
                            activeStack = (heldPile[0] & 6) >> 1;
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
                stepCursor();
                break;

            case 206:
                if (actionReady) {
                    dirty = true;
                    switch (actionType) {
                        case 1:
                            wasteCards[wasteSize] = turnedCard;
                            wasteCards[wasteSize] = withFaceUp(wasteCards[wasteSize], true);
                            ++wasteSize;
                            setCursorAction(-1);
                            break;
                        case 2:
                            tableau[cursorCol][cursorRow] = turnedCard;
                            tableau[cursorCol][cursorRow] = withFaceUp(tableau[cursorCol][cursorRow], true);
                            clipRedrawToCells(5, cursorCol, cursorRow, cursorCol, cursorRow);
                            setCursorAction(-1);
                            playEffect(0, cursor.x, cursor.y);
                            break;
                        case 4:
                            int heldBefore = heldCount;
                            returnHeldCards(false);
                            setCursorAction(-1);
                            if (heldBefore > 1) {
                                clipRedrawToCells(5, cursorCol, 0, cursorCol, cursorRow + heldBefore);
                            }
                            if (selectMode == 1) {
                                checkWin();
                            }
                            if (selectMode == 1) {
                                playEffect(0, cursor.x, cursor.y);
                            }
                            turnUpTopCard();
                            break;
                        case 7:
                            redealWaste();
                            setCursorAction(-1);
                            selectMode = 2;
                            break;

                        case 5:
                            setPopupAnimation(1);
                            if (selectMode == 0) {
                                dragSuit = (tableau[cursorCol][cursorRow] & 6) >> 1;
                            } else {
                                dragSuit = (wasteCards[wasteSize - 1] & 6) >> 1;
                            }
                            saveUndo(5, false);
                            int suit;
                            if (selectMode == 0) {
                                suit = (tableau[cursorCol][cursorRow] & 6) >> 1;
                                foundations[suit][countStacked(foundations[suit])] = tableau[cursorCol][cursorRow];
                                recordMoveEvent(5, tableau[cursorCol][cursorRow], -1);
                                tableau[cursorCol][cursorRow] = 0;
                                while (turnUpTopCard()) {
                                    turnUpTopCard();
                                }
                                shiftColumn(1, false);
                            } else {
                                suit = (wasteCards[wasteSize - 1] & 6) >> 1;
                                foundations[suit][countStacked(foundations[suit])] = wasteCards[wasteSize - 1];
                                recordMoveEvent(1, wasteCards[wasteSize - 1], -1);
                                wasteCards[wasteSize - 1] = 0;
                                --wasteSize;
                            }
                            ++cardsCleared;
                            activeStack = suit;
                            checkWin();
                            if (!autoFinishing) {
                                playEffect(0, 134 + suit * 40 + 10, 44);
                            }
                            updateSelection();
                            setCursorAction(-1);
                    }
                    state = 204;
                }
                break;

            case 214:
                if (hintIndex >= actionQueue.length) {
                    hintIndex = 0;
                    replaying = false;
                    autoFinishing = false;
                    state = 204;
                    turnUpTopCard();
                    updateSelection();
                    return;
                }
                int stepFound = 0;
                dirty = true;
                switch (actionQueue[hintIndex]) {
                    case 0:
                        takeCard();
                        setCursorAction(3);
                        state = 204;
                        break;
                     case 1:
                        setCursorAction(4);
                        state = 206;
                        break;
                    case 2:
                        int iSaveCursorCol = cursorCol;
                        int iSaveCursorRow = cursorRow;
                        int iSaveSelectMode = selectMode;
                        for (int _foundation_ = 0; _foundation_ < 4 && stepFound == 0; ++_foundation_) {
                            byte foundationTop = -1;
                            int foundationRank = -1;
                            if (isCard(foundations[_foundation_][0])) {
                                foundationTop = foundations[_foundation_][countStacked(foundations[_foundation_]) - 1];
                                foundationRank = (foundationTop & 127) >> 3;
                            }
                            if (wasteSize > 0) {
                                int stockSuit = (wasteCards[wasteSize - 1] & 6) >> 1;
                                int stockRank = (wasteCards[wasteSize - 1] & 127) >> 3;
                                if (stockSuit == _foundation_ && (foundationTop == -1 && stockRank == 12 || foundationTop != -1 && stockRank - foundationRank == 1 || foundationRank == 12 && stockRank == 0)) {
                                    selectMode = 3;
                                    state = 204;
                                    stepFound = 1;
                                }
                            }
                            for (int _pile_ = 0; _pile_ < 7 && stepFound == 0; ++_pile_) {
                                if (isCard(tableau[_pile_][0])) {
                                    int topRow = countStacked(tableau[_pile_]) - 1;
                                    byte pileTop = tableau[_pile_][topRow];
                                    int cardSuit = (pileTop & 6) >> 1;
                                    if (cardSuit == _foundation_) {
                                        int cardRank = (pileTop & 127) >> 3;
                                        if (foundationTop == -1 && cardRank == 12 || foundationRank != -1 && cardRank - foundationRank == 1 || foundationRank == 12 && cardRank == 0) {
                                            selectMode = 0;
                                            cursorCol = _pile_;
                                            cursorRow = topRow;
                                            state = 204;
                                            stepFound = 1;
                                        }
                                    }
                                }
                            }
                        }
                        if (stepFound == 0) {
                            if (stockLeft > 0) {
                                selectMode = 2;
                                stepFound = 1;
                                actionQueue[hintIndex + 1] = 10;
                                state = 204;
                            } else if (wasteSize > 0) {
                                selectMode = 2;
                                stepFound = 1;
                                actionQueue[hintIndex + 1] = 11;
                                state = 204;
                            }
                        }
                        if (stepFound == 0) {
                            cursorCol = iSaveCursorCol;
                            cursorRow = iSaveCursorRow;
                            selectMode = iSaveSelectMode;
                            replaying = false;
                            state = 200;
                            if (autoMoveCount == 0) {
                                setPopupAnimation(2);
                            }
                            return;
                        }
                        hintShowing = false;
                        ++autoMoveCount;
                        break;
                   case 3:
                        activeStack = (heldPile[0] & 6) >> 1;
                        selectMode = 1;
                        state = 204;
                        break;
                    case 6:
                        selectMode = actionQueue[++hintIndex];
                        cursorCol = actionQueue[++hintIndex];
                        cursorRow = actionQueue[++hintIndex];
                        state = 204;
                        setCursorAction(-1);
                        break;
                    case 7:
                        setCursorAction(5);
                        state = 206;
                        break;
                    case 9:
                        turnedCard = tableau[cursorCol][cursorRow];
                        tableau[cursorCol][cursorRow] = 0;
                        setCursorAction(2);
                        setPopupAnimation(1);
                        state = 206;
                        break;
                    case 10:
                        turnedCard = deck[deckLength - stockLeft];
                        setCursorAction(1);
                        state = 206;
                        --stockLeft;
                        break;
                    case 11:
                        setCursorAction(7);
                        state = 206;
                }

                if (!(actionQueue[hintIndex] == 7 && allColumnsFaceUp())) {
                    ++hintIndex;
                } else {
                    autoFinishing = true;
                    hintIndex = 0;
                }
                break;
            default:
                break;
        }
        repaintMode = 1;
        requestRedraw();
    }

    private static void loadDealPath() {
        if (dealPath == null) {
            dealPath = new short[200];
        }
        for (int i = 0; i < dealPath.length; ++i) {
            dealPath[i] = -1;
        }
        openPack("/2");
        scriptBytes = readEntryBytes(85 + (screenId - 20));
        closeStream();
        int dataLen = scriptBytes.length;
        scriptPos = 0;
        readElementFields(0);
        readScriptShort();
        dealRevealDelay = readScriptShort();
        dealStepCount = readScriptShort();
        dealStepMs = readScriptShort();
        skipScriptBytes(2);
        readElementFields(0);
        animBaseX = elementX;
        animBaseY = elementY;
        skipScriptBytes(2);
        dealPathPos = 0;
        // each entry: start time, x, y, signed offsets relative to the base point
        while (scriptPos < dataLen) {
            readElementFields(0);
            dealPath[dealPathPos + 1] = (short) elementX;
            dealPath[dealPathPos + 2] = (short) elementY;
            readScriptShort();
            dealPath[dealPathPos + 0] = (short) readScriptShort();
            int offsetX = readScriptShort();
            int offsetY = readScriptShort();
            dealPath[dealPathPos + 3] = elementX < animBaseX ? (short) -offsetX : (short) offsetX;
            dealPath[dealPathPos + 4] = elementY < animBaseY ? (short) -offsetY : (short) offsetY;
            dealPathPos += 5;
            skipScriptBytes(2);
        }
    }

    private static void animateDeal() {
        long timestamp = frameTimeMs;
        switch (dealAnimPhase) {
            case 0:
                dealStarted = false;
                flyingCards = new short[50];
                for (int i = 0; i < flyingCards.length; ++i) {
                    flyingCards[i] = -1;
                }
                dealIndex = -1;
                flyingCardsTail = 0;
                loadDealPath();
                dealPathPos = 0;
                dealStartMs = timestamp;
                dealAnimPhase = 1;
                break;
            case 1:
                if (dealIndex < dealStepCount) {
                    if (timestamp - dealStartMs > (long) dealRevealDelay) {
                        dealStarted = true;
                    }
                    if (dealStarted && timestamp - lastDealStepMs > dealStepMs) {
                        lastDealStepMs = timestamp;
                        ++dealIndex;
                    }
                    for (int i = 0; i < dealPath.length; i += 5) {
                        short launchMs;
                        if ((launchMs = dealPath[i + 0]) == -1 || timestamp - dealStartMs < launchMs) continue;
                        launchDealCard();
                    }
                } else {
                    dealAnimPhase = 2;
                }
                break;
            case 2:
                state = 200;
                setScreenSoftKeys(screenId);
                if (timedMode && playMode == 0 || screenId == 32) {
                    int seconds = roundTimeMs / 1000;
                    int minutes = 0;
                    if (seconds >= 60) {
                        minutes = seconds / 60;
                        seconds %= 60;
                    }
                    String string = "" + seconds;
                    if (seconds < 10) {
                        string = "0" + string;
                    }
                    string = string + " " + getText(755);
                    if (minutes > 0) {
                        string = minutes + " " + getText(754) + " " + string;
                    }
                    string = getText(753) + " " + string;
                    showMessage(string, -1, false, false);
                }
        }
    }

    private static void launchDealCard() {
        dealPath[dealPathPos + 0] = -1;
        flyingCards[flyingCardsTail + 2] = (short) animBaseX;
        flyingCards[flyingCardsTail + 3] = (short) animBaseY;
        flyingCards[flyingCardsTail + 0] = dealPath[dealPathPos + 1];
        flyingCards[flyingCardsTail + 1] = dealPath[dealPathPos + 2];
        short pathStepX = dealPath[dealPathPos + 3];
        short pathStepY = dealPath[dealPathPos + 4];
        flyingCards[flyingCardsTail + 4] = (short) ((pathStepX & 255) << 8 | pathStepY & 255);
        flyingCardsTail += 5;
        dealPathPos += 5;
        if (flyingCardsTail >= flyingCards.length) {
            flyingCardsTail = 0;
        }
    }


   public static boolean isMuted;
   public static int activeRow;

   public static int scoreBonus;

   public static int bestScore;
   public static boolean[] sfxEnabled;
   public static int pauseState;


   private static void drawDealAnimation(final Graphics g) {
      if (dealAnimPhase == 0) {
         return;
      }
      int baseX = 0;
      int step = 0;
      int dealOrder = 0;
      int baseY = 0;
      int dx = 0;
      int dy = 0;
      int numColumns = 0;
      // layout of the columns for each board type
      if (screenId == 20) {
         baseX = 21;
         dx = 40;
         baseY = 72;
         dy = 10;
         numColumns = 7;
      } else if (screenId == 21) {
         baseX = 30;
         dx = 40;
         baseY = 87;
         dy = 10;
         numColumns = 7;
      } else if (screenId == 22) {
         baseX = 66;
         dx = 40;
         baseY = 45;
         dy = 35;
         numColumns = 15;
      } else if (screenId == 23) {
         baseX = 102;
         dx = 40;
         baseY = 22;
         dy = 34;
         numColumns = 5;
      } else if (screenId == 24) {
         baseX = 89;
         dx = 20;
         baseY = 57;
         dy = 9;
         numColumns = 8;
      } else if (screenId == 25) {
         baseX = 86;
         dx = 46;
         baseY = 62;
         dy = 10;
         numColumns = 4;
      } else if (screenId == 26) {
         baseX = 150;
         dx = 25;
         baseY = 40;
         dy = 10;
         numColumns = 7;
      } else if (screenId == 27) {
         baseX = 20;
         dx = 40;
         baseY = 72;
         dy = 10;
         numColumns = 7;
      } else if (screenId == 28) {
         baseX = 133;
         dx = 40;
         baseY = 68;
         dy = 10;
         numColumns = 4;
      } else if (screenId == 29) {
         baseX = 21;
         dx = 40;
         baseY = 72;
         dy = 10;
         numColumns = 6;
      } else if (screenId == 30) {
         baseX = 63;
         dx = 17;
         baseY = 65;
         dy = 9;
         numColumns = 10;
      } else if (screenId == 31) {
         baseX = 63;
         dx = 17;
         baseY = 65;
         dy = 9;
         numColumns = 10;
      } else if (screenId == 32) {
         baseX = 120;
         dx = 25;
         baseY = 39;
         dy = 35;
         numColumns = 4;
      }
      if (screenId == 28) {
         int lineLen = 19;
         if (cardSizeIndex == 1) {
            lineLen = 16;
         }
         int reserveY = 65;
         step = 10;
         dealOrder = 0;

         // rendering reserve cards; slot 5 is a separator, after which the list jumps to the last card
         for (int i = 0; i < 13; i++, dealOrder++) {
            if (dealOrder <= dealIndex) {
               if (i == 5 && i != 12) {
                  sprites[11].drawFrame(g, cardSizeIndex, 33, reserveY, 0);
                  g.setColor(0x878787);
                  g.drawLine(34, reserveY + 3, 33 + lineLen, reserveY + 3);
                  reserveY += 5;
                  i = 11;
               } else {
                  drawCard(g, freeCells[i], 33, reserveY, false, true);
                  reserveY += 10;
               }
            }
         }
         if (dealIndex > 13) {
            dealOrder = 13;
            for (int col = 0, x = 133; col < numColumns; col++, x += dx) {
               int y = baseY;
               step = dy;
               for (int row = 0; row < tableau[col].length; row++, dealOrder++) {
                  if (dealOrder < dealIndex) {
                     dealtFlags[col][row] = 1;
                  }
                  if (tableau[col][row] == 0) {
                     break;
                  }
                  if (dealtFlags[col][row] != 0) {
                     if (isFaceUp(tableau[col][row])) {
                        drawCard(g, tableau[col][row], x, y, false, true);
                        y += step;
                     } else {
                        boolean fullBack = true;
                        if ((row != 0) && (dealtFlags[col][(row - 1)] == 0)) {
                           fullBack = false;
                        }
                        drawBack(g, x, y, fullBack);
                        if (screenId == 20 || screenId == 27 || screenId == 30) {
                           y += (step / 3);
                        } else {
                           y += step;
                        }
                     }
                  }
               }
            }
         }
      } else if (screenId == 31) {
         int x = 18;
         int top = 27;
         for (int col = 0; col < tableau.length; col++) {
            if ((col == 7) || (col == 14)) {
               x = 18;
               top += 60;
            }
            step = 10;
            int y = top;
            for (int row = 0; row < tableau[col].length; row++, dealOrder++) {
               if (dealOrder == dealIndex) {
                  dealtFlags[col][row] = 1;
               }
               if (tableau[col][row] == 0) {
                  break;
               }
               if (dealtFlags[col][row] != 0 && isFaceUp(tableau[col][row])) {
                  drawCard(g, tableau[col][row], x, y, false, true);
                  y += 10;
               }
            }
            x += 41;
         }
      } else if (screenId == 26) {
         int x = 150;
         int y = 40;
         for (int col = 0; col < 7; col++) {
            for (int row = 0; row < tableau[col].length; row++, dealOrder++) {
               if (dealOrder < dealIndex) {
                  dealtFlags[col][row] = 1;
               }
               if (tableau[col][row] == 0) {
                  break;
               }
               if (dealtFlags[col][row] != 0) {
                  if (tableau[col][row] != 0) {
                     drawCard(g, tableau[col][row], x, y, false, true);
                  }
                  if (row != tableau[col].length - 1) {
                     x += 25;
                  } else {
                     x = 150 - (tableau[col].length * (25) / 2);
                  }
               }
            }
            y += 10;
         }
      } else if (screenId == 22) {
         int x = 66, y = 45;
         for (int col = 0; col < tableau.length; col++, dealOrder++) {
            if (dealOrder < dealIndex) {
               dealtFlags[col][0] = 1;
            }
            if (tableau[col][0] == 0) {
               break;
            }
            if (dealtFlags[col][0] != 0) {
               if (col == 5 || col == 10) {
                  x = 66;
                  y += 35;
               }
               if (tableau[col][0] != 0) {
                  drawCard(g, tableau[col][0], x, y, false, true);
               } else {
                  sprites[18].drawFrame(g, (5), x, y, 0);
               }
               x += 40;
            }
         }
      } else {
         for (int col = 0; col < numColumns; col++, baseX += dx) {
            int y = baseY;
            step = dy;
            for (int row = 0; row < tableau[col].length; row++, dealOrder++) {
               if (dealOrder < dealIndex) {
                  dealtFlags[col][row] = 1;
               }
               if (tableau[col][row] == 0) {
                  break;
               }
               if (dealtFlags[col][row] != 0) {
                  if (isFaceUp(tableau[col][row])) {
                     drawCard(g, tableau[col][row], baseX, y, false, true);
                     y += step;
                  } else {
                     boolean fullBack = true;
                     if ((row != 0) && (dealtFlags[col][(row - 1)] == 0)) {
                        fullBack = false;
                     }
                     drawBack(g, baseX, y, fullBack);
                     if (screenId == 20 || screenId == 27 || screenId == 30) {
                        y += (step / 3);
                     } else {
                        y += step;
                     }
                  }
               }
            }
         }
      }
      if (screenId == 29 && dealIndex > 36) {
         int y = 27;
         for (int row = 0; row < tableau[6].length; row++, dealOrder++) {
            if (dealOrder < dealIndex) {
               dealtFlags[6][row] = 1;
            }
            if (tableau[6][row] == 0) {
               break;
            }
            if (dealtFlags[6][row] != 0 && isFaceUp(tableau[6][row])) {
               drawCard(g, tableau[6][row], 264, y, false, true);
               y += step;
            }
         }
      }

      // each animation entry: target x, target y, current x, current y, packed per-frame step (x high byte, y low byte)
      for (int i = 0; i < 50; i += 5) {
         short targetX;
         if ((targetX = flyingCards[i + 0]) != -1) {
            short targetY = flyingCards[i + 1];
            short currentX = flyingCards[i + 2];
            short currentY = flyingCards[i + 3];
            short packed;
            byte stepX = (byte) ((packed = flyingCards[i + 4]) >> 8);
            byte stepY = (byte) (packed & 0xFF);
            int x;
            if (absValue(currentX - targetX) > absValue(stepX)) {
               x = currentX + stepX;
            } else {
               x = targetX;
            }
            int y;
            if (absValue(currentY - targetY) > absValue(stepY)) {
               y = currentY + stepY;
            } else {
               y = targetY;
            }
            drawBack(g, x, y, true);
            if (targetX == x && targetY == y) {
               flyingCards[i + 0] = -1;
            }
            flyingCards[i + 2] = (short) x;
            flyingCards[i + 3] = (short) y;
         }
      }
   }

   private static void paintKlondike(final Graphics g) {
      paintBackgroundImage(g);
      statusBarDirty = true;
      if (!dirty) {
         return;
      }
      drawColumn = -1;
      if (stockLeft > 0) {
         drawStockPile(g, 26, 27, -1);
      } else {
         if (countStacked(wasteCards) > 0) {
            drawRecycleIcon(g, 26, 27);
         }
      }
      if ((wasteSize) > 0 && actionType != 7) {
         boolean wasteHinted = false;
         if (hintShowing && ((hintSourceType == 3) || (hintTargetType == 3))) {
            wasteHinted = true;
         }
         drawCard(g, wasteCards[(wasteSize) - 1], 66, 27, wasteHinted, true);
      }
      paintFoundations(g, 134, 27, (40), false);

      if (state == 0xDD) {
         return;
      }
      int len = configData[6] != 0 ? 7 : 18;

      for (int col = 0; col < 7; col++) {
         drawColumn = col;
         int limit = 1;
         if ((selectMode == 0) && (col == cursorCol)) {
            limit = 0;
         }
         if (col == 2) {
            len = 18;
         }
         if (col == 6 && configData[7] != 0) {
            len = 10;
         }

         int seqIdx = -1;
         if (hintShowing) {
            if ((hintSourceType == 0) && (hintSourcePile == col)) {
               seqIdx = hintSourceRow;
            } else if ((hintTargetType == 0) && (hintTargetPile == col)) {
               seqIdx = hintTargetRow;
            }
            if ((hintTargetType == 0) && (hintTargetPile == col) && tableau[hintTargetPile][hintTargetRow] == 0) {
               sprites[18].drawFrame(g, (5 + (-7) * cardSizeIndex), 21 + col * 40, 72, 0);
            }
         }

         drawCardColumn(g, tableau[col], 21 + (40 * col), 72, 10, len, limit, seqIdx);
      }
      dirty = false;
   }

   private static void dealYukon() {
      screenId = 27;
      startLevel();
      ready = false;
      foundations = new byte[4][13];
      heldPile = new byte[52];
      cursorCol = 0;
      cursorRow = 0;
      tableau = new byte[7][52];
      dealtFlags = new byte[7][52];
      deckLength = 52;
      buildDeck(13, 4);
      shuffleDeck();
      int byteIdx = 0;

      // first column holds a single face-up card; column n holds 5 + n cards, the first n of them face down
      tableau[0][0] = deck[byteIdx++];
      tableau[0][0] = withFaceUp(tableau[0][0], true);
      for (int col = 1; col < 7; col++) {
         for (int i = 0; i < 5 + col; i++) {
            tableau[col][i] = deck[byteIdx++];
            if (i >= col) {
               tableau[col][i] = withFaceUp(tableau[col][i], true);
            }
            dealtFlags[col][i] = 0;
         }
      }
      stockLeft = 0;

      placeCursorInColumn(20, 72, 40, 10, 5);

      resumeLevelState();
      cursor.setPosition(cursorScreenX, cursorScreenY);
   }


    public static int animStep;
    static boolean isHintMove;


    public static int lastScore;

    public static boolean[] flags2;
    public static int[] cardIds;

    public static int[] columnSizes;

    public static byte[] cardBuffer;

    static int animCycles;
    public static int visibleLimit;


    // Card byte: (b & 127) >> 3 is the rank, (b & 6) >> 1 the suit
    private static void updateYukon() {
        if (isKeyPressed(19)) {
            setNextScreen(105, false, true);
            return;
        }
        switch (state) {
            case 200:
                if (replaying) {
                    state = 214;
                    return;
                }
                if (firstPressedKey() > 0) {
                    visibleLimit = cursorCol >= 2 || configData[6] == 0 ? 9 : 5;
                    if (cursorCol == 6 && configData[7] != 0) {
                        visibleLimit = 10;
                    }
                    cardCount = countFaceUp(tableau[cursorCol]);
                }
                if (isKeyPressed(5)) {
                    if (tryPendingDrop()) {
                        return;
                    }
                    if (selectMode == 0) {
                        if (heldCount == 0) {
                            columnScroll = 0;
                            dragFrom = cursorCol;
                            state = 204;
                            takeCard();
                            setCursorAction(3);
                        } else if (dragFrom == cursorCol || canStackOnTop(heldPile[heldCount - 1], tableau[cursorCol][cursorRow])) {
                            setCursorAction(4);
                            state = 206;
                        } else {
                            setPopupAnimation(2);
                            if (dragFrom == -2) {
                                selectMode = 3;
                            } else if (dragFrom >= 0) {
                                cursorCol = dragFrom;
                                selectMode = 0;
                                shiftColumn(1, false);
                            }
                            state = 204;
                        }
                    } else if (selectMode == 1) {
                        if (heldCount == 1 && (foundations[activeStack][0] == 0 && ((heldPile[0] & 127) >> 3) == 12
                                || isCard(foundations[activeStack][0]) && ((foundations[activeStack][countStacked(foundations[activeStack]) - 1] & 127) >> 3) == 12 && ((heldPile[0] & 127) >> 3) == 0
                                || isCard(foundations[activeStack][0]) && foundations[activeStack][countStacked(foundations[activeStack]) - 1] != 0 && ((heldPile[0] & 127) >> 3) - ((foundations[activeStack][countStacked(foundations[activeStack]) - 1] & 127) >> 3) == 1)) {
                            setCursorAction(4);
                            state = 206;
                        } else if (heldCount == 0 && isCard(foundations[activeStack][0])) {
                            state = 204;
                            takeCard();
                            setCursorAction(3);
                        } else {
                            setPopupAnimation(2);
                            if (dragFrom == -2) {
                                selectMode = 3;
                            } else if (dragFrom >= 0) {
                                cursorCol = dragFrom;
                                selectMode = 0;
                                shiftColumn(1, false);
                            }
                            state = 204;
                        }
                    }
                } else if (keyTapped(4)) {
                    if (selectMode == 0) {
                        columnScroll = 0;
                        shiftColumn(3, heldCount != 0);
                    } else if (selectMode == 1 && heldCount == 0) {
                        for (int i = 0, stack = activeStack + 1; i < 4; i++, stack++) {
                            if (stack > 3) {
                                stack = 0;
                            }
                            if (foundations[stack][0] != 0) {
                                activeStack = stack;
                                state = 204;
                                break;
                            }
                        }
                    }
                } else if (keyTapped(3)) {
                    if (selectMode == 0) {
                        columnScroll = 0;
                        shiftColumn(2, heldCount != 0);
                    } else if (selectMode == 1 && heldCount == 0) {
                        for (int i = 0, stack = activeStack - 1; i < 4; i++, stack--) {
                            if (stack < 0) {
                                stack = 3;
                            }
                            if (foundations[stack][0] != 0) {
                                activeStack = stack;
                                state = 204;
                                break;
                            }
                        }
                    }
                } else if (isKeyPressed(1)) {
                    if (selectMode == 0) {
                        if (heldCount == 1) {
                            activeStack = (heldPile[0] & 6) >> 1;
                            selectMode = 1;
                            state = 204;
                        } else if (heldCount > 1) {
                            if (dragFrom == cursorCol) {
                                putCard(false, true);
                            } else if (canStackOnTop(heldPile[heldCount - 1], tableau[cursorCol][cursorRow])) {
                                state = 206;
                                setCursorAction(4);
                            }
                        } else if (heldCount == 0) {
                            if (cardCount >= (visibleLimit << 1) - 2) {
                                if (cardCount - visibleLimit > columnScroll) {
                                    columnScroll++;
                                }
                            } else {
                                if (cursorCol <= 2 || foundations[cursorCol - 3][0] == 0) {
                                    for (int i = 0; i < 4; i++) {
                                        if (foundations[i][0] != 0) {
                                            activeStack = i;
                                            selectMode = 1;
                                            state = 204;
                                            break;
                                        }
                                    }
                                } else {
                                    activeStack = cursorCol - 3;
                                    selectMode = 1;
                                    state = 204;
                                }
                            }
                        }
                    }
                } else if (keyTapped(2) || isKeyHeld(5) && selectMode == 0) {
                    repaintX = cursor.x - 15;
                    repaintY = cursor.y - 20;
                    repaintWidth = 80;
                    repaintHeight = 70;
                    repaintMode = 2;
                    if (selectMode == 1) {
                        cursorCol = activeStack + 3;
                        selectMode = 0;
                        state = 204;
                        shiftColumn(1, true);
                        if (heldCount == 0 && !isCard(tableau[cursorCol][0])) {
                            // left or right half of the table
                            if (cursorCol < tableau.length / 2) {
                                shiftColumn(3, false);
                            } else {
                                shiftColumn(2, false);
                            }
                        }
                    } else if (selectMode == 0) {
                        if (heldCount == 0 && cardCount >= (visibleLimit << 1) - 2) {
                            if (columnScroll > 0) {
                                columnScroll--;
                            }
                        } else {
                            if (dragFrom == cursorCol && cursorRow >= 0 && isFaceUp(tableau[cursorCol][cursorRow])) {
                                takeCard();
                                setCursorAction(3);
                                state = 204;
                            }
                        }
                    }
                } else if (isKeyPressed(7)) {
                    if (selectMode == 0) {
                        if (heldCount == 0) {
                            for (int i = 0; i < 4; i++) {
                                if (foundations[i][0] != 0) {
                                    activeStack = i;
                                    selectMode = 1;
                                    state = 204;
                                    break;
                                }
                            }
                        } else {
                            activeStack = (heldPile[0] & 6) >> 1;
                            selectMode = 1;
                            state = 204;
                        }
                    }
                } else if (isKeyPressed(9)) {
                    if (selectMode == 0) {
                        if (heldCount == 1) {
                            selectMode = 1;
                            state = 204;
                        } else if (heldCount == 0) {
                            for (int i = 3; i >= 0; i--) {
                                if (foundations[i][0] != 0) {
                                    activeStack = i;
                                    selectMode = 1;
                                    state = 204;
                                    break;
                                }
                            }
                        }
                    } else if (selectMode == 1 && heldCount == 0) {
                        activeStack = 3;
                        for (; countStacked(foundations[activeStack]) == 0 && activeStack > 0; ) {
                            activeStack--;
                        }
                        state = 204;
                    }
                } else if (isKeyPressed(13)) {
                    cursorCol = -1;
                    if (heldCount == 0) {
                        shiftColumn(3, false);
                    } else {
                        shiftColumn(3, true);
                    }
                    selectMode = 0;
                    state = 204;
                } else if (isKeyPressed(15)) {
                    cursorCol = 7;
                    if (heldCount == 0) {
                        shiftColumn(2, false);
                    } else {
                        shiftColumn(2, true);
                    }
                    selectMode = 0;
                    state = 204;
                } else if (isKeyPressed(17)) {
                    undo();
                } else if (isKeyPressed(6) && !replaying) {
                    if (heldCount != 0) {
                        setPopupAnimation(2);
                        return;
                    }
                    if (!ready) {
                        autoMoveCount = 0;
                        queueFoundationMove();
                    }
                    return;
                }
                if (isKeyPressed(16)) {
                    if (heldCount == 0 && findNextHint()) {
                        hintShowing = true;
                        dirty = true;
                        repaintMode = 1;
                        setDeadline(1000L);
                        clearKeys();
                        playSound(24);
                    } else {
                        setPopupAnimation(2);
                    }
                }
                if (hintShowing && (isDeadlinePassed() || firstPressedKey() > -1)) {
                    hintShowing = false;
                    dirty = true;
                    repaintMode = 1;
                }
                break;
            case 204:
                switch (selectMode) {
                    case 0: {
                        int maxCount = 5;
                        if (cursorCol >= 2 || configData[6] == 0) {
                            maxCount = 9;
                        }
                        if (cursorCol == 6 && configData[7] != 0) {
                            maxCount = 10;
                        }
                        placeCursorInColumn(20, 72, 40, 10, maxCount);
                        break;
                    }
                    case 1:
                        cursorScreenY = 27;
                        if (heldCount > 0) {
                            activeStack = (heldPile[0] & 6) >> 1;
                        }
                        cursorScreenX = 140 + activeStack * 40;
                        break;
                    case 2:
                        cursorScreenY = 27;
                        cursorScreenX = 33;
                        break;
                    case 3:
                        cursorScreenY = 27;
                        cursorScreenX = 73;
                        break;
                    default:
                        break;
                }
                state = 205;
                break;
            case 205:
                stepCursor();
                break;
            case 206:
                if (actionReady) {
                    dirty = true;
                    switch (actionType) {
                        case 4: {
                            int droppedCount = heldCount;
                            returnHeldCards(false);
                            setCursorAction(-1);
                            if (droppedCount > 1) {
                                clipRedrawToCells(5, cursorCol, 0, cursorCol, cursorRow + droppedCount);
                            }
                            while (turnUpTopCard()) {
                                turnUpTopCard();
                            }
                            checkWin();
                            if (!gameWon) {
                                checkNoHintLoss();
                            }
                            break;
                        }
                        case 5:
                            if (selectMode == 0) {
                                dragSuit = (tableau[cursorCol][cursorRow] & 6) >> 1;
                                saveUndo(5, false);
                                foundations[dragSuit][countStacked(foundations[dragSuit])] = tableau[cursorCol][cursorRow];
                                recordMoveEvent(5, tableau[cursorCol][cursorRow], -1);
                                tableau[cursorCol][cursorRow] = 0;
                                cardsCleared++;
                                while (turnUpTopCard()) {
                                    turnUpTopCard();
                                }
                                checkWin();
                                if (!gameWon) {
                                    checkNoHintLoss();
                                }
                                shiftColumn(1, false);
                                playEffect(0, 140 + dragSuit * 40 + 10, 44);
                                setPopupAnimation(1);
                            }
                            updateSelection();
                            setCursorAction(-1);
                            break;
                        default:
                            break;
                    }
                    state = 204;
                }
                break;
            case 214: {
                if (hintIndex >= actionQueue.length) {
                    hintIndex = 0;
                    replaying = false;
                    state = 204;
                    updateSelection();
                    return;
                }
                dirty = true;
                boolean moveFound = false;
                switch (actionQueue[hintIndex]) {
                    case 0:
                        takeCard();
                        setCursorAction(3);
                        state = 204;
                        break;
                    case 1:
                        setCursorAction(4);
                        state = 206;
                        break;
                    case 2: {
                        int savedCol = cursorCol;
                        int savedRow = cursorRow;
                        int savedMode = selectMode;

                        for (int i = 0; i < 4; i++) {
                            byte prev = -1;
                            int prevRank = -1;

                            // if this suit has started a foundation, remember its top card
                            if (isCard(foundations[i][0])) {
                                prev = foundations[i][countStacked(foundations[i]) - 1];
                                prevRank = (prev & 127) >> 3;
                            }

                            for (int j = 0; j < 7 && !moveFound; j++) {
                                if (isCard(tableau[j][0])) {
                                    byte columnTop = tableau[j][countStacked(tableau[j]) - 1];
                                    int stack = (columnTop & 6) >> 1;
                                    if (stack == i) {
                                        int rank = (columnTop & 127) >> 3;
                                        if ((prev == -1 && rank == 12) || prevRank != -1 && rank - prevRank == 1 || prevRank == 12 && rank == 0) {
                                            selectMode = 0;
                                            cursorCol = j;
                                            shiftColumn(1, false);
                                            state = 204;
                                            moveFound = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (moveFound) {
                                break;
                            }
                        }
                        if (!moveFound) {
                            cursorCol = savedCol;
                            cursorRow = savedRow;
                            selectMode = savedMode;
                            replaying = false;
                            state = 200;
                            if (autoMoveCount == 0) {
                                setPopupAnimation(2);
                            }
                            return;
                        }
                        autoMoveCount++;
                        break;
                    }
                    case 3:
                        activeStack = (heldPile[0] & 6) >> 1;
                        selectMode = 1;
                        state = 204;
                        break;
                    case 7:
                        setCursorAction(5);
                        state = 206;
                        break;
                    default:
                        break;
                }

                if (actionQueue[hintIndex] == 7 && allColumnsFaceUp()) {
                    autoFinishing = true;
                    hintIndex = 0;
                    break;
                }
                hintIndex++;
                break;
            }
            default:
                break;
        }
        repaintMode = 1;
        requestRedraw();
    }

    private static void dealGame28() {
        screenId = 28;
        startLevel();
        foundations = new byte[4][13];
        cursorCol = 0;
        cursorRow = 0;
        tableau = new byte[4][52];
        dealtFlags = new byte[4][52];
        deckLength = 52;
        heldPile = new byte[deckLength];
        freeCells = new byte[13];
        buildDeck(13, 4);
        shuffleDeck();
        setAllFaceUp(true);
        int index = 0;

        for (int col = 0; col < freeCells.length; col++) {
            freeCells[col] = deck[index++];
        }

        for (int col = 0; col < tableau.length; col++) {
            tableau[col][0] = deck[index++];
            dealtFlags[col][0] = 0;
        }

        foundations[(deck[index] & 6) >> 1][0] = deck[index];
        baseCard = (deck[index] & 127) >> 3;
        cardsCleared = 0;
        index++;
        stockLeft = deckLength - index;
        wasteCards = new byte[stockLeft];

        placeCursorInColumn(133, 68, 40, 10, 9);
        resumeLevelState();
        cursor.setPosition(cursorScreenX, cursorScreenY);
        collectFromTableau = true;
        queueAutoMoves(true);
    }

    // Drawing

    private static void paintYukon(Graphics graphics) {
        paintBackgroundImage(graphics);
        statusBarDirty = true;
        if (!dirty) {
            return;
        }
        paintFoundations(graphics, 140, 27, 40, false);
        if (state == 221) {
            return;
        }

        // Draw the 7 columns of cards
        int maxCount = 9;

        if (configData[6] != 0) {
            maxCount = 5;
        }

        for (int col = 0; col < 7; col++) {
            drawColumn = col;
            if (col == 2) {
                maxCount = 9;
            }
            if (col == 6 && configData[7] != 0) {
                maxCount = 10;
            }
            int overlap = 1;
            if (selectMode == 0 && col == cursorCol) {
                if (cardCount >= (maxCount << 1) - 2 && columnScroll > 0) {
                    overlap = 2;
                } else {
                    overlap = 0;
                }
            }

            int selected = -1;

            if (hintShowing) {
                if (hintSourceType == 0 && hintSourcePile == col) {
                    selected = hintSourceRow;
                } else if (hintTargetType == 0 && hintTargetPile == col) {
                    selected = hintTargetRow;
                }
                if (hintTargetType == 0 && hintTargetPile == col && tableau[hintTargetPile][hintTargetRow] == 0) {
                    sprites[18].drawFrame(graphics, 5 + -7 * cardSizeIndex, 20 + col * 40, 72, 0);
                }
            }
            drawCardColumn(graphics, tableau[col], 20 + col * 40, 72, 10, maxCount, overlap, selected);
        }

        dirty = false;
    }

    private static void drawDownArrow(Graphics graphics) {
        int x = 20 + cursorCol * 40 + 5; // cursor
        int y = columnBottomY + 3;
        setGraphicsColor(graphics, -1876949772);
        int dy = (int) ((animTicks >> 2) % 4L);
        graphics.fillTriangle(x, y + dy, x + 5, y + 7 + dy, x + 11, y + dy);
    }

    private static void drawUpArrow(Graphics graphics) {
        int x = 20 + cursorCol * 40 + 5; // the selected column
        setGraphicsColor(graphics, -1876949772);
        int dy = (int) ((animTicks >> 2) % 4L);
        graphics.fillTriangle(x, 68 - dy, x + 5, 61 - dy, x + 11, 68 - dy);
    }


    public static final int PAUSE_MENU = 105;
    static final int STATE_DEALING = 221;

    public static boolean simulated;

    public static int[] columnEnd;
    public static int[] columnStep;
    public static short[] animSteps;

    public static long startTimeMs;

    static int inputCode;
    static int inputDelay;


    private static void updateGame28() {
        if (isKeyPressed(19)) {
            setNextScreen(PAUSE_MENU, false, true);
            return;
        }
        switch (state) {
            case STATE_IDLE:
                if (replaying) {
                    state = 214;
                    return;
                }
                if (isKeyPressed(5)) {
                    deckReset = false;
                    if (tryPendingDrop()) {
                        deckReset = true;
                        return;
                    }
                    if (selectMode == 0) {
                        if (heldCount == 1 && dragFrom == -3 && tableau[cursorCol][0] == 0) {
                            setCursorAction(4);
                            state = 206;
                        } else
                        if (heldCount == 0) {
                            dragFrom = cursorCol;
                            state = 204;
                            takeCard();
                            setCursorAction(3);
                        } else
                        if (dragFrom == cursorCol || tableau[cursorCol][0] != 0 && isAdjacentRank(heldPile[0])) {
                            setCursorAction(4);
                            state = 206;
                        } else {
                            setPopupAnimation(2);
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
                        if (heldCount == 1 && (foundations[activeStack][0] == 0 && ((heldPile[0] & 0x7f) >> 3) == baseCard || isCard(foundations[activeStack][0]) && ((foundations[activeStack][countStacked(foundations[activeStack]) - 1] & 0x7f) >> 3) == 12 && ((heldPile[0] & 0x7f) >> 3) == 0 || isCard(foundations[activeStack][0]) && foundations[activeStack][countStacked(foundations[activeStack]) - 1] != 0 && ((heldPile[0] & 0x7f) >> 3) - ((foundations[activeStack][countStacked(foundations[activeStack]) - 1] & 0x7f) >> 3) == 1)) {
                            setCursorAction(4);
                            state = 206;
                        } else {
                            setPopupAnimation(2);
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
                            setCursorAction(3);
                        } else
                        if (heldCount == 1 && dragFrom == -3) {
                            freeCellIndex++;
                            state = 206;
                            setCursorAction(4);
                        }
                    } else
                    if (selectMode == 2) {
                        if (stockLeft > 0) {
                            turnedCard = deck[deckLength - stockLeft];
                            setCursorAction(1);
                            state = 206;
                            stockLeft--;
                        }
                    } else
                    if (selectMode == 3) {
                        if (wasteSize > 0 && heldCount == 0) {
                            dragFrom = -2;
                            takeCard();
                            setCursorAction(3);
                            state = 204;
                        } else
                        if (heldCount > 0 && dragFrom == -2) {
                            setCursorAction(4);
                            state = 206;
                        }
                    }
                } else
                if (keyTapped(4)) {
                    if (selectMode == 0) {
                        boolean cardsHeld = true;
                        if (heldCount == 0) {
                            cardsHeld = false;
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
                        if (!cardsHeld) {
                            int l = 0;
                            while (!isCard(tableau[cursorCol][0]) && l < tableau.length) {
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
                        shiftColumn(1, cardsHeld);
                    } else
                    if (selectMode == 1) {
                        if (heldCount == 0) {
                            if (stockLeft > 0) {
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
                        boolean holdingCards = true;
                        if (heldCount == 0) {
                            holdingCards = false;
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
                        if (!holdingCards) {
                            int i1 = 0;
                            while (!isCard(tableau[cursorCol][0]) && i1 < tableau.length) {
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
                        shiftColumn(1, holdingCards);
                    } else
                    if (selectMode == 1) {
                        if (heldCount == 0) {
                            if (wasteSize > 0) {
                                selectMode = 3;
                                state = 204;
                            } else
                            if (stockLeft > 0) {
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
                        if (heldCount == 0 && stockLeft > 0) {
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
                if (isKeyPressed(1)) {
                    if (selectMode == 0 || selectMode == 4) {
                        if (heldCount == 1) {
                            selectMode = 1;
                            state = 204;
                        } else
                        if (heldCount == 0) {
                            if (stockLeft > 0) {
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
                if (keyTapped(2) || isKeyHeld(5) && selectMode == 0) {
                    repaintX = cursor.x - 15;
                    repaintY = cursor.y - 20;
                    repaintWidth = 80;
                    repaintHeight = 70;
                    repaintMode = 2;
                    if (selectMode == 0) {
                        if (dragFrom == cursorCol && isCard(tableau[cursorCol][cursorRow])) {
                            takeCard();
                            setCursorAction(3);
                            state = 204;
                        }
                    } else
                    if (selectMode == 1) {
                        cursorCol = activeStack + 0;
                        selectMode = 0;
                        state = 204;
                        shiftColumn(1, true);
                        if (heldCount == 0 && !isCard(tableau[cursorCol][0])) {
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
                if (isKeyPressed(7)) {
                    if (selectMode == 0 || selectMode == 1) {
                        if (heldCount == 0) {
                            if (stockLeft > 0) {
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
                if (isKeyPressed(9)) {
                    if (selectMode == 0 || selectMode == 4 || selectMode == 3) {
                        if (heldCount == 1) {
                            selectMode = 1;
                            state = 204;
                        } else
                        if (wasteSize > 0) {
                            selectMode = 3;
                            state = 204;
                        } else
                        if (stockLeft > 0) {
                            selectMode = 2;
                            state = 204;
                        }
                    }
                } else
                if (isKeyPressed(13)) {
                    if (freeCells[0] != 0) {
                        selectMode = 4;
                        state = 204;
                    }
                } else
                if (isKeyPressed(15)) {
                    cursorCol = 4;
                    if (heldCount == 0) {
                        shiftColumn(2, false);
                    } else {
                        shiftColumn(2, true);
                    }
                    selectMode = 0;
                    state = 204;
                } else
                if (!isKeyPressed(18)) {
                    if (isKeyPressed(17)) {
                        undo();
                    } else
                    if (isKeyPressed(6) && !replaying) {
                        if (heldCount == 0 && findNextReserveHint(true)) {
                            deckReset = true;
                            queueHintMove();
                        } else {
                            setPopupAnimation(2);
                        }
                    }
                }
                if (isKeyPressed(16)) {
                    if (heldCount == 0 && findNextReserveHint(false)) {
                        hintShowing = true;
                        dirty = true;
                        repaintMode = 1;
                        setDeadline(1000L);
                        clearKeys();
                        playSound(24);
                    } else {
                        setPopupAnimation(2);
                    }
                }
                if (hintShowing && (isDeadlinePassed() || firstPressedKey() > -1)) {
                    hintShowing = false;
                    dirty = true;
                    repaintMode = 1;
                }
                break;
            case 204:
                switch (selectMode) {
                case 0:
                    shiftColumn(1, false);
                    int k = 9;
                    if (cursorCol == 3 && configData[7] != 0) {
                        k = 10;
                    }
                    placeCursorInColumn(133, 68, 40, 10, k);
                    break;

                case 1:
                    cursorScreenY = 27;
                    if (heldCount > 0) {
                        activeStack = (heldPile[0] & 6) >> 1;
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
                    if (configData[6] == 0) {
                        i1 = 13;
                    }
                    freeCellIndex = countStacked(freeCells) - 1;
                    if (freeCellIndex < i1) {
                        i1 = freeCellIndex;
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
                stepCursor();
                break;
            case STATE_CARD_ACTION:
                if (actionReady) {
                    dirty = true;
                    switch (actionType) {
                    case 1:
                        wasteCards[wasteSize] = turnedCard;
                        wasteCards[wasteSize] = withFaceUp(wasteCards[wasteSize], true);
                        wasteSize++;
                        queueAutoMoves(false);
                        if (!replaying) {
                            checkNoMoves();
                        }
                        break;

                    case 4:
                        int i1 = heldCount;
                        returnHeldCards(dragFrom != cursorCol);
                        if (i1 > 1) {
                            clipRedrawToCells(5, cursorCol, 0, cursorCol, cursorRow + i1);
                        }
                        if (selectMode == 1) {
                            checkEmptyWin();
                            playEffect(0, 133 + activeStack * 40 + 10, 44);
                        }
                        if (!gameWon) {
                            queueAutoMoves(false);
                            if (!replaying) {
                                checkNoMoves();
                            }
                        }
                        break;

                    case 5:
                        saveUndo(6, false);
                        int targetSuit = 0;
                        if (selectMode == 3) {
                            targetSuit = (wasteCards[wasteSize - 1] & 6) >> 1;
                            foundations[targetSuit][countStacked(foundations[targetSuit])] = wasteCards[wasteSize - 1];
                            selectMode = 1;
                            recordMoveEvent(5, wasteCards[wasteSize - 1], targetSuit);
                            selectMode = 3;
                            wasteCards[wasteSize - 1] = 0;
                            wasteSize--;
                            cardsCleared++;
                        } else
                        if (selectMode == 4) {
                            int k1 = countStacked(freeCells);
                            targetSuit = (freeCells[k1 - 1] & 6) >> 1;
                            foundations[targetSuit][countStacked(foundations[targetSuit])] = freeCells[k1 - 1];
                            cardsCleared++;
                            selectMode = 1;
                            recordMoveEvent(5, freeCells[k1 - 1], targetSuit);
                            selectMode = 4;
                            freeCells[k1 - 1] = 0;
                        } else
                        if (selectMode == 0) {
                            targetSuit = (tableau[cursorCol][cursorRow] & 6) >> 1;
                            foundations[targetSuit][countStacked(foundations[targetSuit])] = tableau[cursorCol][cursorRow];
                            cardsCleared++;
                            selectMode = 1;
                            recordMoveEvent(5, tableau[cursorCol][cursorRow], targetSuit);
                            selectMode = 0;
                            tableau[cursorCol][cursorRow] = 0;
                        }
                        playEffect(0, 133 + targetSuit * 40 + 10, 44);
                        setPopupAnimation(1);
                        updateSelection();
                        break;

                    case 6:
                        if (selectMode == 4) {
                            int l1 = countStacked(freeCells);
                            for (int i2 = 0; i2 < tableau.length; i2++) {
                                if (tableau[i2][0] == 0) {
                                    undoColumn = i2;
                                    saveUndo(7, false);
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
                    setCursorAction(-1);
                    state = 204;
                }
                break;
            case STATE_REPLAY:
                // Plays back the recorded action queue, one step per call
                if (hintIndex >= actionQueue.length) {
                    hintIndex = 0;
                    replaying = false;
                    queueAutoMoves(collectFromTableau);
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
                switch (actionQueue[hintIndex]) {
                    case 6:
                        selectMode = actionQueue[hintIndex + 1];
                        hintIndex++;
                        state = 204;
                        setCursorAction(-1);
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
                        activeStack = (heldPile[0] & 6) >> 1;
                        selectMode = 1;
                        state = 204;
                        break;

                    case 9:
                        turnedCard = tableau[cursorCol][cursorRow];
                        tableau[cursorCol][cursorRow] = 0;
                        setCursorAction(2);
                        setPopupAnimation(1);
                        state = 206;
                        break;
                    case 10:
                        turnedCard = deck[deckLength - stockLeft];
                        setCursorAction(1);
                        state = 206;
                        stockLeft--;
                        break;
                    case 11:
                        setCursorAction(7);
                        state = STATE_CARD_ACTION;
                        break;
                    case 7:
                        setCursorAction(5);
                        state = 206;
                        break;

                    case 1:
                        setCursorAction(4);
                        state = 206;
                        break;

                    case 0:
                        takeCard();
                        setCursorAction(3);
                        state = 204;
                        break;

                    case 8:
                        setCursorAction(6);
                        state = STATE_CARD_ACTION;
                        break;

                    default: break;
                }
                hintIndex++;
                break;
            default:
                break;
        }
        repaintMode = 1;
        requestRedraw();
    }

    private static void paintGame28(Graphics g) {
        paintBackgroundImage(g);
        statusBarDirty = true;
        if (!dirty) {
            return;
        }
        if (stockLeft > 0) {
            drawStockPile(g, 33, 27, -1);
        } else {
            sprites[18].drawFrame(g, 6, 33, 27, 0);
        }
        if (wasteSize > 0) {
            boolean highlightWaste = false;
            if (hintShowing && (hintSourceType == 3 || hintTargetType == 3)) {
                highlightWaste = true;
            }
            drawCard(g, wasteCards[wasteSize - 1], 73, 27, highlightWaste, true);
        }
        paintFoundations(g, 133, 27, 40, false);
        if (state == STATE_DEALING) {
            return;
        }
        int i = 1;
        if (selectMode == 4) {
            i = 0;
        }
        int reserveHintRow = -1;
        if (hintShowing && (hintSourceType == 4 || hintTargetType == 4)) {
            reserveHintRow = countStacked(freeCells) - 1;
        }
        drawColumn = -2;
        drawCardColumn(g, freeCells, 33, 65, 10, configData[6] != 0 ? 6 : 13, i, reserveHintRow);
        int k = 0;
        do {
            if (k >= 4) {
                break;
            }
            drawColumn = k;
            int columnHintRow = -1;
            if (hintShowing) {
                if (hintSourceType == 0 && hintSourcePile == k) {
                    columnHintRow = hintSourceRow;
                } else if (hintTargetType == 0 && hintTargetPile == k) {
                    columnHintRow = hintTargetRow;
                }
                if (hintTargetType == 0 && hintTargetPile == k && tableau[hintTargetPile][hintTargetRow] == 0) {
                    sprites[18].drawFrame(g, 5 + -7 * cardSizeIndex, 133 + k * 40, 68, 0);
                }
            }
            int i1 = 1;
            if (selectMode == 0 && k == cursorCol) {
                i1 = 0;
            }
            int maxVisibleCards = 9;
            if (k == 3 && configData[7] != 0) {
                maxVisibleCards = 10;
            }
            drawCardColumn(g, tableau[k], 133 + k * 40, 68, 10, maxVisibleCards, i1, columnHintRow);
            k++;
        } while (true);
        dirty = false;
    }

    private static void dealBlackHole() {
        screenId = 31;
        startLevel();
        cardSizeIndex = 0;
        ready = false;
        heldPile = new byte[1];
        cursorCol = 0;
        cursorRow = 0;
        tableau = new byte[21][3];
        dealtFlags = new byte[21][3];
        for (int i = 0; i < dealtFlags.length; i++) {
            for (int k = 0; k < dealtFlags[i].length; k++) {
                dealtFlags[i][k] = 0;
            }
        }
        deckLength = 52;
        buildDeck(13, 4);
        setAllFaceUp(true);
        baseCard = encodeCard(12, 3);
        do {
            shuffleDeck();
            int deckPos = 0;
            for (int j = 0; j < tableau.length; j++) {
                if (j == 3 || j == 9 || j == 10 || j == 11) {
                    continue;
                }
                for (int row = 0; row < 3; row++) {
                    if (((deck[deckPos] & 0x7f) >> 3) == 12 && ((deck[deckPos] & 6) >> 1) == 3) {
                        deckPos++;
                    }
                    tableau[j][row] = deck[deckPos++];
                }
                dealtFlags[j][2] = 0;
            }
        } while (!findLegalMove());
        cursorCol = 0;
        cursorRow = 2;
        deckLength--;
        cardsCleared = 0;
        placeCursorInColumn(18, 27, 41, 10, 3);
        resumeLevelState();
        cursor.setPosition(cursorScreenX, cursorScreenY);
    }


	static int tick;
	public static byte[] numbers;
	public static int level;

	static boolean active;
	static int delay;
	public static int speed;

	public static int areaWidth;
	public static int areaHeight;
	public static int areaLeft;
	public static int areaTop;


	public static int comboLevel;
	public static boolean[] unlocked;
	static int roundTimer;
	static int waitCounter;

	static long lastTime;

	public static boolean vibrateOn;

	static int timer;
	static int timerStep;



	private static void updateBlackHole(){
		if(isKeyPressed(19)){
			setNextScreen(105, false, true);
			return;
		}
		switch(state) {
			case 200:
				if(replaying){
					state = 214;
					return;
				}
				if(keyTapped(5)){
					if(selectMode == 0 && tableau[cursorCol][cursorRow]!=0 && isAdjacentRank(baseCard)) {
						state = 206;
						setCursorAction(5);
					}
				} else if(keyTapped(4)) {
					if(selectMode == 0) {
						switch(cursorCol) {
							case 2:
								cursorCol = 4;
								break;
							case 6:
							case 13:
							case 20:
								cursorCol -= 6;
								break;
							case 8:
								cursorCol = 12;
								break;
							default:
								cursorCol++;
								break;
						}
						if(tableau[cursorCol][0]!=0)
							shiftColumn(1, false);
						state = 204;
					}
				} else if(keyTapped(3)) {
					if(selectMode == 0) {
						switch(cursorCol) {
							case 0:
							case 7:
							case 14:
								cursorCol += 6;
								break;
							case 4:
								cursorCol = 2;
								break;
							case 12:
								cursorCol = 8;
								break;
							default:
								cursorCol--;
								break;
						}
						if(tableau[cursorCol][0]!=0)
							shiftColumn(1, false);
						state = 204;
					}
				} else if(keyTapped(1)) {
					if(selectMode == 0) {
						switch(cursorCol) {
							case 16:
							case 17:
								cursorCol = 8;
								break;
							case 18:
								cursorCol = 12;
								break;
							default:
								if(cursorCol>6)
									cursorCol-=7;
								else
									cursorCol+=14;
								break;
						}
						if(tableau[cursorCol][0]!=0)
							shiftColumn(1, false);
						state = 204;
					}
				} else if(keyTapped(2)){
					if(selectMode == 0) {
						switch(cursorCol) {
							case 2:
								cursorCol = 8;
								break;
							case 4:
								cursorCol = 12;
								break;
							default:
								if(cursorCol<14)
									cursorCol+=7;
								else
									cursorCol -= 14;
								break;
						}
						if(tableau[cursorCol][0]!=0)
							shiftColumn(1, false);
						state = 204;
					}
				} else if(isKeyPressed(7)){
					cursorCol = -1;
					shiftColumn(3, false);
					state = 204;
				} else if(isKeyPressed(9)){
					cursorCol = 7;
					shiftColumn(2, false);
					state = 204;
				} else if(isKeyPressed(13)){
					cursorCol = 13;
					shiftColumn(3, false);
					state = 204;
				} else if(isKeyPressed(15)){
					cursorCol = 21;
					shiftColumn(2, false);
					state = 204;
				} else if(!isKeyPressed(18)){
					if(isKeyPressed(17)){
						undo();
					} else if(isKeyPressed(6) && !replaying) {
						if(heldCount!=0) {
							setPopupAnimation(2);
							return;
						}
						if(!ready) {
							autoMoveCount = 0;
							autoMoveBlackHole();
							if(!replaying)
								setPopupAnimation(2);
						}
						return;
					}
				}
				if(isKeyPressed(16)){
					// show a hint if a legal move exists
					if(findLegalMove()){
						hintShowing=true;
						dirty=true;
						repaintMode=1;
						setDeadline(1000L);
						clearKeys();
						playSound(24);
					} else {
						setPopupAnimation(2);
					}
				}
				if(hintShowing&&(isDeadlinePassed()||firstPressedKey()>-1)){
					hintShowing=false;
					dirty=true;
					repaintMode=1;
				}
			break;

			case 204:
				switch(selectMode) {
					case 0:
						updateCursorPosition();
					break;
					default:
					break;
				}
				state = 205;
			break;

			case 205:
				stepCursor();
			break;

			case 206:
				if(actionReady) {
					dirty = true;
					saveUndo(8, false);
					recordMoveEvent(5, tableau[cursorCol][cursorRow], -1);

					baseCard = tableau[cursorCol][cursorRow];
					tableau[cursorCol][cursorRow] = 0;
					cardsCleared++;

					if(tableau[cursorCol][0]!=0)
						shiftColumn(1, false);
					else
						shiftColumn(3, false);

					if(cardsCleared>=51)
						gameWon=true;
					else
						if(!findLegalMove())
							gameLost=true;
					setCursorAction(-1);
					state = 204;
				}
			break;

			case 214:
				// replay the queued actions one step per call
				if(hintIndex>=actionQueue.length){
					hintIndex=0;
					replaying=false;
					if(!isCard(tableau[cursorCol][cursorRow]))
						shiftColumn(3, false);
					state=204;
					return;
				}
				dirty=true;
				switch(actionQueue[hintIndex]){
					case 2:
						cursorCol=actionQueue[++hintIndex];
						cursorRow=actionQueue[++hintIndex];
						selectMode=0;
						state = 204;
					break;
					case 7:
						saveUndo(8, false);
						setCursorAction(5);
						state = 206;
					break;
					default:
					break;
				}
				hintIndex++;
			break;

			default:
			break;
		}
		requestRedraw();
	}

	private static void paintBlackHole(Graphics g){
		paintBackgroundImage(g);
		statusBarDirty=true;

		if(!dirty)
			return;

		drawCard(g, (byte)baseCard, 150, 113, false, true);

		if(state==221)
			return;

		int posX=18;
		int posY=27;
		// draw the tableau piles, seven per row
		for(int i=0;i<tableau.length;i++){
			drawColumn=i;
			if(i==7||i==14 ){
				posX=18;
				posY+=60;
			}
			int hintRow=-1;
			if(hintShowing&&hintSourcePile==i)
				hintRow=hintSourceRow;
			drawCardColumn(g, tableau[i], posX, posY, 10, 3, 0, hintRow);
			posX+=41;
		}
		dirty=false;
	}

	private static void updateCursorPosition() {
		cursorScreenY = 27;
		int pileSize = countStacked(tableau[cursorCol]);

		if(pileSize>1)
			cursorScreenY += (pileSize-1) * 10;

		if(cursorCol<7){
			cursorScreenX = 18 + cursorCol*41;
		} else if(cursorCol<14){
			cursorScreenX = 18 + (cursorCol-7)*41;
			cursorScreenY += 60;
		} else {
			cursorScreenX = 18 + (cursorCol-14)*41;
			cursorScreenY += 120;
		}
	}

	/**
	 * Finds the next pile whose top card is one rank away from the current card
	 * (king and ace wrap); repeated calls cycle through the matches.
	 */
	private static boolean findLegalMove(){
		hintSourceType=-1;
		hintTargetType=-1;
		int moveNumber=0;
		int rank = (baseCard & 0x7f) >> 3;
		for(int col=0;col<tableau.length;col++) {
			moveNumber++;
			if(tableau[col][0]!=0 && moveNumber>lastHintNumber) {
				int pileLength = countStacked(tableau[col]);
				int topRank = (tableau[col][pileLength-1] & 0x7f) >> 3;
				if(absValue(rank-topRank)==1||rank==12&&topRank==0||rank==0&&topRank==12 ) {
					hintSourceType=0;
					hintSourcePile = col;
					hintSourceRow = pileLength - 1;
					lastHintNumber=moveNumber;
					return true;
				}
			}
		}
		if(lastHintNumber>0) {
			lastHintNumber=0;
			return findLegalMove();
		}
		return false;
	}

	private static void dealGridMatch() {
		screenId=22;
		startLevel();

		cardSizeIndex=0;

		heldPile=new byte[1];
		wasteCards =new byte[1];

		cursorCol=0;
		cursorRow=0;
		tableau =new byte[15][1];
		deckLength =52;
		dealtFlags=new byte[15][1];

		buildDeck(13,4);

		setAllFaceUp(true);
		shuffleDeck();
		// deal one card to each tableau pile
		int nextCard=0;
		for(int i=0;i<tableau.length;i++){
			tableau[i][0]=deck[nextCard++];
			dealtFlags[i][0]=0;
		}
		deckLength =17;
		stockLeft =3;

		cursorCol=0;
		cursorRow=0;
		cursorScreenX = 66;
		cursorScreenY = 45;

		resumeLevelState();
		cursor.setPosition(cursorScreenX, cursorScreenY);
	}


	private static void updateGridMatch(){
		if(isKeyPressed(19)){
			setNextScreen(105, false, true);
			return;
		}

		switch(state) {
			case 200:
				if(replaying){
					state = 214;
					return;
				}
				if(isKeyPressed(5)){
					if(heldPile[0]!=0) {
						// drop the held card on an empty pile
						if(selectMode==0 && tableau[cursorCol][0]==0) {
							state = 206;
							setCursorAction(4);
						} else {
							setPopupAnimation(2);
						}
					} else	if(selectMode==0) {
						if(tableau[cursorCol][0]!=0) {
							state=206;
							setCursorAction(5);
						}
					} else if(selectMode==2) {
						turnedCard=deck[deckLength+1-stockLeft];
						setCursorAction(1);
						state=206;
						stockLeft --;
					}
				} else if(keyTapped(4)) {
					if(selectMode==0)
					{
						if(cursorCol==4)
							cursorCol=-1;
						else if(cursorCol==9)
							cursorCol=4;
						else if(cursorCol==14)
							cursorCol=9;
						shiftColumn(3, true);
					}
				} else if(keyTapped(3)) {
					if(selectMode==0)
					{
						if(cursorCol==0)
							cursorCol=5;
						else if(cursorCol==5)
							cursorCol=10;
						else if(cursorCol==10)
							cursorCol=15;
						shiftColumn(2, true);
					}
				} else if(keyTapped(1)) {
					if(selectMode==0) {
						if(cursorCol>=5)
							cursorCol-=5;
						else if(heldCount<=0&&cardsCleared+stockLeft>3&&stockLeft!=0) {
							if(cardsCleared>0&&wasteCards[0]!=0)
								selectMode=3;
							else if(cardsCleared>0&&stockLeft>0)
								selectMode=2;
						} else
							cursorCol+=10;
					} else if(selectMode==2||selectMode==3) {
						selectMode=0;
						cursorCol=12;
					}
					state = 204;
				} else if(keyTapped(2)){
					if(selectMode==0) {
						if(cursorCol<10)
							cursorCol+=5;
						else if(heldCount<=0&&cardsCleared+stockLeft>3&&stockLeft!=0) {
							if(cardsCleared>0&&wasteCards[0]!=0)
								selectMode=3;
							else if(cardsCleared>0&&stockLeft>0)
								selectMode=2;
						} else
							cursorCol-=10;
					} else
						if(selectMode==2||selectMode==3){
							selectMode=0;
							cursorCol=2;
					}
					state = 204;
				} else if(isKeyPressed(7)){
					if(selectMode==0) {
						switch (cursorCol) {
							case 0:
							case 1:
							case 2:
								cursorCol+=12;
								break;
							case 3:
								cursorCol=9;
								break;
							case 4:
							case 10:
								break;
							case 5:
								cursorCol=11;
								break;
							default:
								cursorCol-=6;
								break;
						}
						state = 204;
					}
				} else if(isKeyPressed(9)){
					if(selectMode==0) {
						switch(cursorCol) {
							case 0:
							case 14:
								break;
							case 1:
								cursorCol=5;
								break;
							case 2:
							case 3:
							case 4:
								cursorCol+=8;
								break;
							case 9:
								cursorCol=13;
								break;
							default:
								cursorCol-=4;
								break;
						}
						state = 204;
					}
				} else if(isKeyPressed(13)) {
					if(selectMode==0) {
						switch(cursorCol) {
							case 0:
							case 14:
								break;
							case 5:
								cursorCol=1;
								break;
							case 10:
							case 11:
							case 12:
								cursorCol-=8;
								break;
							case 13:
								cursorCol=9;
								break;
							default:
								cursorCol+=4;
								break;
						}
						state = 204;
					}
				} else if(isKeyPressed(15)) {
					if(selectMode==0) {
						switch(cursorCol){
							case 4:
							case 10:
								break;
							case 9:
								cursorCol=3;
								break;
							case 11:
								cursorCol=5;
								break;
							case 12:
							case 13:
							case 14:
								cursorCol-=12;
								break;
							default:
								cursorCol+=6;
								break;
						}
						state = 204;
					}
				} else if(!isKeyPressed(18)){
					if(isKeyPressed(17)){
						undo();
					} else {
						if(isKeyPressed(6) && !replaying) {
							setPopupAnimation(2);
							return;
						}
						if(isKeyPressed(16)){
							// show a hint if a legal move exists
							if(heldCount==0&&findAnyMove()) {
								pickedCol=-1;
								hintShowing=true;
								dirty=true;
								repaintMode=1;
								setDeadline(1000L);
								clearKeys();
								playSound(24);
							} else {
								setPopupAnimation(2);
							}
						}
					}
				}
				if(hintShowing&&(isDeadlinePassed()||firstPressedKey()>-1)){
					hintShowing=false;
					dirty=true;
					repaintMode=1;
				}
			break;
			case 203:        // moving the card to the selected column
				if(canMoveBetween(cursorCol, pickedCol)){
					dirty=true;
					saveUndo(9, false);
					recordMoveEvent(5,tableau[cursorCol][0], -1);
					tableau[cursorCol][0]=tableau[pickedCol][pickedRow];
					tableau[pickedCol][pickedRow]=0;
					if(!suitCleared) {
						int mask=~computeSuitMask();
						suitCleared = (mask & initialSuitMask & 1)!=0
								|| (mask & initialSuitMask & 2)!=0
								|| (mask & initialSuitMask & 4)!=0
								|| (mask & initialSuitMask & 8)!=0;
					}
					for(int j=0;j<3&&!rowCleared;j++) {
						for(int i=0;i<5&&!isCard(tableau[5*j+i][0]);i++) {
							if(i==4)
								rowCleared=true;
						}
					}
					setPopupAnimation(1);
					int gridRow=0;
					if(cursorCol>9)
						gridRow=2;
					else if(cursorCol>4)
						gridRow=1;
					playEffect(0, 66+40*(cursorCol-5*gridRow)+10, 45+35*(gridRow+1)-34);
					cardsCleared++;
					if(stockLeft ==0&&wasteSize==0) {
						if(cardsCleared>=17)
							gameWon=true;
						else
							if(!findAnyMove())
								gameLost =true;
					}
					playSound(16);
				} else {
					dirty=true;
					setPopupAnimation(2);
				}
				pickedCol=-1;
				pickedRow = -1;
				state = 204;
			break;
			case 204:
				switch(selectMode) {
					case 0:
						updateCursorPixel();
					break;
					case 2:
						cursorScreenX = 160;
						cursorScreenY = 162;
					break;
					case 3:
						cursorScreenX = 213;
						cursorScreenY = 150;
					break;
					default:
					break;
				}
				state=205;
			break;
			case 205:
				stepCursor();
				if(selectMode==3&&!cursorHalfway) {
					takeCard();
					setCursorAction(3);
				}
			break;
			case 206:
				if(actionType==5) {
					// first press picks a column, pressing it again drops the pick
					dirty=true;
					if(pickedCol==-1) {
						state=200;
						pickedCol=cursorCol;
						pickedRow=0;
					} else if(pickedCol==cursorCol) {
						pickedCol=-1;
						state=200;
					} else {
						state=203;
					}
				} else if(actionReady) {
					dirty=true;
					switch(actionType) {
						case 1:
							recordMoveEvent(6,-1, -1);
							saveUndo(1, false);
							wasteCards[0]=turnedCard;
							wasteSize = 1;
							selectMode=3;
							state = 204;
						return;
						case 4:
							saveUndo(10, false);
							if(selectMode==0) {
								tableau[cursorCol][0]=heldPile[0];
								heldPile[0]=0;
								heldCount=0;
								if(stockLeft ==0&&wasteSize==0&&!findAnyMove())
									gameLost =true;
							}
						break;
						default:
						break;
					}
					state = 200;
					setCursorAction(-1);
				}
			break;
			default:
			break;
		}
		requestRedraw();
	}

	private static void paintGridMatch(Graphics g){
		paintBackgroundImage(g);
		statusBarDirty=true;

		if(!dirty)
			return;

		drawColumn=-1;
		drawRow=0;
		if(stockLeft>0)
			drawStockPile(g, 160, 162, 0);
		if(wasteCards[0]!=0)
			drawCard(g, wasteCards[0], 213, 150, false, true);

		if(state==221)
			return;

		int posX=66;
		int posY=45;
		// draw the tableau piles, five per row
		for(int i=0;i<tableau.length;i++){
			drawColumn=i;
			if(i==5||i==10 ){
				posX=66;
				posY+=35;
			}
			boolean selected=false;
			if(hintShowing&&(hintSourcePile==i||hintTargetPile==i)||pickedCol==i)
				selected=true;
			if(tableau[i][0]!=0)
				drawCard(g, tableau[i][0], posX, posY, selected, true);
			else
				sprites[18].drawFrame(g, 5, posX, posY, 0);
			posX+=40;
		}
		dirty=false;
	}

	private static void updateCursorPixel() {
		if(cursorCol<5) {
			cursorScreenX = 66 + cursorCol * 40;
			cursorScreenY = 45;
		} else
			if(cursorCol<10) {
				cursorScreenX = 66 + (cursorCol - 5) * 40;
				cursorScreenY = 80;
			} else {
				cursorScreenX = 66 + (cursorCol - 10) * 40;
				cursorScreenY = 115;
			}
	}


	// two top cards pair up when they share rank or suit
	private static boolean isSameRankOrSuit(int col1, int col2){
		if(((tableau[col1][0] & 0x7f) >> 3)!=((tableau[col2][0] & 0x7f) >> 3) &&
				((tableau[col1][0] & 6) >> 1)!=((tableau[col2][0] & 6) >> 1) )
			return false;
		return true;
	}

	/**
	 * check if <i>from</i> column can be moved on top of <i>to</i> column.
	 * @param from from column index
	 * @param to to column index
	 * @return boolean true on okay
	 */
	private static boolean canMoveBetween(int from, int to) {
		int col1 = from;
		int col2 = to;
		if(tableau[col1][0] == 0 || tableau[col2][0] == 0) {
			return false;
		}

		if(col1 >= col2) {
			col1 = to;
			col2 = from;
		}

		if(col1 < 5) {
			if(col2 < 5) {
				if(absValue(col1-col2) == 1) {
					if(isSameRankOrSuit(col1, col2)) {
						return true;
					}
				} else {
					for(int i = col1+1; i < col2; ++i) {
						if(tableau[i][0] != 0) {
							break;
						}
						if(i == col2-1) {
							if(isSameRankOrSuit(col1, col2)) {
								return true;
							}
						}
					}
				}
			} else if(col2 < 10) {
				if(absValue((col2-5)-col1) <= 1) {
					if(isSameRankOrSuit(col1, col2)) {
						return true;
					}
				}
			} else if(col2-10 == col1 && tableau[col2-5][0] == 0) {
				if(isSameRankOrSuit(col1, col2)) {
					return true;
				}
			}
		} else if(col1 < 10) {
			if(col2 < 10) {
				if(absValue(col1-col2) == 1) {
					if(isSameRankOrSuit(col1, col2)) {
						return true;
					}
				} else {
					for(int i = col1+1; i < col2; ++i) {
						if(tableau[i][0] != 0) {
							break;
						}
						if(i == col2-1) {
							if(isSameRankOrSuit(col1, col2)) {
								return true;
							}
						}
					}
				}
			} else {
				if(absValue((col2-5)-col1) <= 1) {
					if(isSameRankOrSuit(col1, col2)) {
						return true;
					}
				}
			}
		} else {
			if(absValue(col1-col2) == 1) {
				if(isSameRankOrSuit(col1, col2)) {
					return true;
				}
			} else {
				for(int i = col1+1; i < col2; ++i) {
					if(tableau[i][0] != 0) {
						break;
					}
					if(i == col2-1) {
						if(isSameRankOrSuit(col1, col2)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * check if it is possible to move pair matching tiles; repeated calls cycle through the moves.
	 * @return boolean true if a move was found
	 */
	private static boolean findAnyMove() {
		int moveNumber=1;
		hintSourceType=-1;
		hintTargetType=-1;
		for(int i=0;i<tableau.length-1;i++){
			for(int j=i+1;j<tableau.length;j++){
				moveNumber++;
				if(moveNumber>lastHintNumber && canMoveBetween(i, j)) {
					hintSourcePile = i;
					hintTargetPile=j;
					lastHintNumber=moveNumber;
					return true;
				}
			}
		}
		if(lastHintNumber>0) {
			lastHintNumber=0;
			return findAnyMove();
		}
		return false;
	}

	private static void checkSpiderWin() {
		for(int j = 0; j < foundations.length; ++j) {
			if(foundations[j][12]==0) {
				return; // this foundation is not complete yet
			}
		}
		gameWon = true;
	}

	private static void checkStuck() {
		if(!gameWon && stockLeft == 0 && !findNextSequenceHint()) {
			// no moves left for this position
			gameLost = true;
		}
	}

	private static void dealSpider() {
		screenId=30;
		startLevel();
		cardSizeIndex=1;
		ready=true;
		foundations= new byte[8][13];
		heldPile=new byte[13];

		cursorCol=0;
		cursorRow=5;
		tableau = new byte[10][104];
		dealtFlags=new byte[10][104];
		deckLength =104;
		buildDeck(13,2);
		// copy the first half of the deck into the second half
		for(int i=0;i<(deckLength>>1);i++){
			deck[deckLength-1-i]=deck[i];
		}
		shuffleDeck();

		// deal cards to the tableau piles
		int nextCard=0;
		for(int i=0;i<10;i++){
			int dealCount=i<4?6:5;
			for(int j=0;j<dealCount;j++) {
				tableau[i][j]=deck[nextCard++];
				if(j==dealCount-1)
					tableau[i][j]=withFaceUp(tableau[i][j], true);
				dealtFlags[i][j]=0;
			}
		}
		stockLeft=deckLength-nextCard;

		placeCursorInColumn(63, 65, 17, 9, 8);
		resumeLevelState();
		cursor.setPosition(cursorScreenX, cursorScreenY);
	}



    public static int elapsed;


    public static int totalMoves;

    public static int bonusTimer;


    public static int stockIndex;


    static int swapPhase;


    public static boolean ready2;


    static int lastMoveType;


    public static int dealStep;


    private static void updateSpider() {
        if (isKeyPressed(19)) {
            setNextScreen(105, false, true);
            return;
        }
        int cardCount;
        int limit;
        switch (state) {
            case 200:
                if (replaying) {
                    state = 214;
                    return;
                } else {
                    if (isKeyPressed(5)) {
                        if (selectMode == 0) {
                            if (heldCount == 0) {
                                dragFrom = cursorCol;
                                state = 204;
                                takeCard();
                                setCursorAction(3);
                            } else {
                                if (dragFrom != cursorCol && !canPlaceOn(heldPile[heldCount - 1], tableau[cursorCol][cursorRow], false)) {
                                    setPopupAnimation(2);
                                    if (dragFrom >= 0) {
                                        cursorCol = dragFrom;
                                        selectMode = 0;
                                        shiftColumn(1, false);
                                    }
                                    state = 204;
                                } else {
                                    if (dragFrom != cursorCol) {
                                        setPopupAnimation(1);
                                        playEffect(0, cursor.x, cursor.y);
                                    }
                                    setCursorAction(4);
                                    state = 206;
                                }
                            }
                        } else if (selectMode == 1) {
                            setPopupAnimation(1);
                            setCursorAction(4);
                            state = 206;
                        } else if (selectMode == 2) {
                            tryDealFromStock();
                        }
                    } else if (keyTapped(4)) {
                        if (selectMode == 0) {
                            shiftColumn(3, (heldCount != 0));
                        }
                    } else if (keyTapped(3)) {
                        if (selectMode == 0) {
                            shiftColumn(2, (heldCount != 0));
                        }
                    } else if (isKeyPressed(1) || isKeyPressed(7)) {
                        if (selectMode == 0) {
                            if (heldCount == 0) {
                                if (stockLeft > 0) {
                                    selectMode = 2;
                                    state = 204;
                                }
                            } else if (heldCount == 13) {
                                selectMode = 1;
                                state = 204;
                            } else if (isKeyPressed(1)) {
                                if (dragFrom == cursorCol) {
                                    putCard(false, true);
                                } else if (canPlaceOn(heldPile[heldCount - 1], tableau[cursorCol][cursorRow], false)) {
                                    state = 206;
                                    setCursorAction(4);
                                }
                            }
                        }
                    } else if (keyTapped(2) || (isKeyHeld(5) && selectMode == 0)) {
                        repaintX = cursor.x - 15;
                        repaintY = cursor.y - 20;
                        repaintWidth = 80;
                        repaintHeight = 70;
                        repaintMode = 2;
                        if (selectMode == 1) {
                            selectMode = 0;
                            state = 204;
                        } else if (selectMode == 0) {
                            if (cursorRow >= 0 &&
                                    isFaceUp(tableau[cursorCol][cursorRow])) {
                                if (dragFrom == cursorCol) {
                                    if (canPlaceOn(heldPile[heldCount - 1], tableau[cursorCol][cursorRow], true)) {
                                        takeCard();
                                        setCursorAction(3);
                                        state = 204;
                                    }
                                } else if (keyTapped(2) &&
                                        tableau[cursorCol][cursorRow] != 0) {
                                    if (heldCount != 0 && canPlaceOn(heldPile[heldCount - 1], tableau[cursorCol][cursorRow], true)) {
                                        takeCard();
                                        dragFrom = cursorCol;
                                        setCursorAction(3);
                                    }
                                    state = 204;
                                }
                            }
                        } else if (selectMode == 2) {
                            cursorCol = -1;
                            shiftColumn(3, false);
                            selectMode = 0;
                            state = 204;
                        }
                    } else if (isKeyPressed(13)) {
                        cursorCol = -1;
                        shiftColumn(3, (heldCount != 0));
                        selectMode = 0;
                        state = 204;
                    } else if (isKeyPressed(15)) {
                        cursorCol = 10;
                        shiftColumn(2, (heldCount != 0));
                        selectMode = 0;
                        state = 204;
                    } else if (isKeyPressed(18)) {
                        tryDealFromStock();
                    } else if (isKeyPressed(17)) {
                        undo();
                    } else if (isKeyPressed(6) && !replaying) {
                        if (heldCount != 0) {
                            setPopupAnimation(2);
                            return;
                        } else if (!ready) {
                            checkCompletedRun();
                            if (!replaying) {
                                setPopupAnimation(2);
                            }
                        }
                    } else if (isKeyPressed(16)) {
                        if (heldCount != 0 || !findNextSequenceHint()) {
                            setPopupAnimation(2);
                        } else {
                            hintShowing = true;
                            dirty = true;
                            if (hintSourceType != 0 && hintTargetType != 0) {
                                clipWholeScreen();
                            } else {
                                clipRedrawToCells(4, hintSourcePile, hintSourceRow, hintTargetPile, hintTargetRow);
                            }
                            setDeadline(1000L);
                            clearKeys();
                            playSound(24);
                        }
                    }
                }
                if (hintShowing &&
                        (isDeadlinePassed() || firstPressedKey() > -1)) {
                    hintShowing = false;
                    dirty = true;
                    repaintMode = 1;
                }
                break;
            case 202:
                // deal one waste card onto the next column per step
                if (isDeadlinePassed()) {
                    dirty = true;
                    repaintMode = 1;
                    recordMoveEvent(4, -1, -1);
                    for (cardCount = 0; tableau[dealStep][cardCount] != 0; ) cardCount++;
                    tableau[dealStep][cardCount] = deck[deckLength - stockLeft];
                    tableau[dealStep][cardCount] = withFaceUp(tableau[dealStep][cardCount], true);
                    stockLeft--;
                    if (dealStep < 9) {
                        dealStep++;
                        setDeadline(100L);
                        break;
                    }
                    if (selectMode == 0) {
                        shiftColumn(1, false);
                    } else if (stockLeft == 0) {
                        cursorCol = -1;
                        shiftColumn(3, false);
                        selectMode = 0;
                    }
                    state = 204;
                    if (stockLeft == 0)
                        setSoftKeyLabels(-1, -2);
                    if (ready && !replaying)
                        checkCompletedRun();
                    checkStuck();
                    return;
                }
                break;
            case 204:
                switch (selectMode) {
                    case 0:
                        limit = 8;
                        if (cursorCol >= 3 || configData[6] == 0)
                            limit = 10;
                        if (cursorCol >= 8 && configData[7] != 0)
                            limit = 12;
                        placeCursorInColumn(63, 65, 17, 9, limit);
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
                stepCursor();
                break;
            case 206:
                if (actionReady) {
                    dirty = true;
                    switch (actionType) {
                        case 4:
                            cardCount = heldCount;
                            returnHeldCards(false);
                            for (; turnUpTopCard(); )
                                turnUpTopCard();
                            if (selectMode == 1) {
                                cursorCol = -1;
                                shiftColumn(3, false);
                                selectMode = 0;
                                checkSpiderWin();
                            }
                            if (!gameWon) {
                                if (ready)
                                    checkCompletedRun();
                                checkStuck();
                            }
                            setCursorAction(-1);
                            if (cardCount > 1)
                                clipRedrawToCells(5, cursorCol, 0, cursorCol, cursorRow + cardCount);
                            break;
                        case 5:
                            setCursorAction(-1);
                            dealStep = 0;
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
                    if (!isCard(tableau[cursorCol][cursorRow]))
                        shiftColumn(3, false);
                    state = 204;
                    turnUpTopCard();
                    checkSpiderWin();
                    checkStuck();
                    return;
                } else {
                    dirty = true;
                    switch (actionQueue[hintIndex]) {
                        case 0:
                            takeCard();
                            setCursorAction(3);
                            limit = 8;
                            if (cursorCol >= 3)
                                limit += 2;
                            placeCursorInColumn(63, 65, 17, 9, limit);
                            stepCursor();
                            if (heldCount < 13) {
                                skipHalfwayStep = true;
                                requestRedraw();
                                return;
                            }
                            state = 204;
                            skipHalfwayStep = false;
                            break;
                        case 1:
                            setCursorAction(4);
                            state = 206;
                            break;
                        case 2:
                            cursorCol = actionQueue[++hintIndex];
                            shiftColumn(1, false);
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

    private static void tryDealFromStock() {
        for (int col = 0; col < tableau.length; col++) {
            if (tableau[col][0] == 0) {
                setPopupAnimation(2);
                return;
            }
        }
        if (stockLeft > 0 && heldCount == 0) {
            saveUndo(14, false);
            setCursorAction(5);
            state = 206;
        } else {
            setPopupAnimation(2);
        }
    }

    private static void paintSpider(Graphics graphics) {
        paintBackgroundImage(graphics);
        statusBarDirty = true;
        if (!dirty)
            return;
        drawColumn = -1;
        if (stockLeft > 0)
            drawStockPile(graphics, 10, 27, -1);
        paintFoundations(graphics, 85, 27, 17, true);
        if (state == 221)
            return;
        int limit = configData[6] != 0 ? 8 : 10;
        for (int col = 0; col < 10; col++) {
            drawColumn = col;
            int inactive = 1;
            if (selectMode == 0 && col == cursorCol)
                inactive = 0;
            if (col == 3)
                limit = 10;
            if (col >= 8 && configData[7] != 0)
                limit = 12;
            int markRow = -1;
            if (hintShowing) {
                if (hintSourceType == 0 && hintSourcePile == col) {
                    markRow = hintSourceRow;
                } else if (hintTargetType == 0 && hintTargetPile == col) {
                    markRow = hintTargetRow;
                }
                if (hintTargetType == 0 && hintTargetPile == col && tableau[hintTargetPile][hintTargetRow] == 0) {
                    sprites[18].drawFrame(graphics, 5 + 7 * cardSizeIndex, 63 + col * 17, 65, 0);
                }
            }
            drawCardColumn(graphics, tableau[col], 63 + col * 17, 65, 9, limit, inactive, markRow);
        }
        dirty = false;
    }

    private static void dealFreeCell() {
        screenId = 24;
        startLevel();
        cardSizeIndex = 1;
        foundations = new byte[4][13];
        freeCells = new byte[4];
        heldPile = new byte[17];
        cursorCol = 0;
        cursorRow = 6;
        cursorScreenY = 57 + cursorRow * 9;
        cursorScreenX = 89 + cursorCol * 20;
        cursor.setPosition(cursorScreenX, cursorScreenY);
        tableau = new byte[8][18];
        dealtFlags = new byte[8][18];
        deckLength = 52;
        buildDeck(13, 4);
        shuffleDeck();
        int col = 0;
        int row = 0;
        for (int i = 0; i < deckLength; i++) {
            if (col >= 8) {
                col = 0;
                row++;
            }
            tableau[col][row] = deck[i];
            tableau[col][row] = withFaceUp(tableau[col][row], true);
            dealtFlags[col][row] = 0;
            col++;
        }
        placeCursorInColumn(89, 57, 20, 9, 7);
        resumeLevelState();
        cursor.setPosition(cursorScreenX, cursorScreenY);
        if (tutorialRunning) {
            ready = false;
        } else {
            ready = true;
        }
        if (ready && requestedScreen != 8) {
            autoMoveCount = 1;
            queueFoundationMove();
        }
    }


    public static int value;
    public static int amount;
    static boolean flag;
    public static int index;

    public static int count;
    public static int offset;
    public static int posX;
    public static int posY;
    public static int size;
    public static int limit;
    public static int step;

    public static boolean enabled;

    public static int stage;

    public static int[] values;
    public static int[] positions;
    public static int total;
    public static short[] shortValues;

    static int ticks;

    static int width;
    static int height;
    public static int selection;

    static int lastIndex;
    static int maxIndex;


    // A card byte holds its rank in (card & 127) >> 3 and its suit in (card & 6) >> 1.
    private static void updateFreeCell() {
        if (isKeyPressed(19)) {
            setNextScreen(105, false, true);
            return;
        }
        switch (state) {
            case 200:
                if (replaying) {
                    state = 214;
                    return;
                }
                if (isKeyPressed(5)) {
                    if (tryPendingDrop()) {
                        saveUndo(16, false);
                        return;
                    }
                    if ((tutorialRunning || playMode == 3) && heldCount == 0 && cursorCol != 7) {
                        return;
                    }
                    if (selectMode == 0) {
                        if (heldCount == 0) {
                            dragFrom = cursorCol;
                            state = 204;
                            saveUndo(16, false);
                            takeCard();
                            setCursorAction(3);
                        } else if (heldCount > 0 && (dragFrom == cursorCol || canDropHeld())) {
                            setCursorAction(4);
                            state = 206;
                        } else {
                            setPopupAnimation(2);
                            if (dragFrom <= -2) {
                                freeCellIndex = -dragFrom - 2;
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
                        if (heldCount > 0 && (foundations[activeStack][0] == 0 && (heldPile[0] & 127) >> 3 == 12
                                || isCard(foundations[activeStack][0])
                                && (foundations[activeStack][countStacked(foundations[activeStack]) - 1] & 127) >> 3 == 12
                                && (heldPile[0] & 127) >> 3 == 0
                                || isCard(foundations[activeStack][0])
                                && foundations[activeStack][countStacked(foundations[activeStack]) - 1] != 0
                                && ((heldPile[0] & 127) >> 3)
                                - ((foundations[activeStack][countStacked(foundations[activeStack]) - 1] & 127) >> 3) == 1)) {
                            setCursorAction(4);
                            state = 206;
                        } else {
                            setPopupAnimation(2);
                            if (dragFrom <= -2) {
                                freeCellIndex = -dragFrom - 2;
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
                            dragFrom = -2 - freeCellIndex;
                            state = 204;
                            saveUndo(16, false);
                            takeCard();
                            setCursorAction(3);
                        } else if (freeCells[freeCellIndex] == 0) {
                            setCursorAction(4);
                            state = 206;
                        } else {
                            setPopupAnimation(2);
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
                                    if (isCard(freeCells[i])) {
                                        freeCellIndex = i;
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
                                if (!isCard(freeCells[i])) {
                                    selectMode = 4;
                                    freeCellIndex = i;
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
                                ++freeCellIndex;
                                if (freeCellIndex > 3) {
                                    freeCellIndex = 0;
                                }

                                ++i;
                                if (i >= 4) {
                                    break;
                                }
                            } while (!isCard(freeCells[freeCellIndex]));

                            state = 204;
                        } else if (heldCount == 1) {
                            for (i = freeCellIndex + 1; i < freeCells.length && isCard(freeCells[i]); ++i) {
                            }

                            if (i >= freeCells.length) {
                                activeStack = (heldPile[0] & 6) >> 1;
                                selectMode = 1;
                            } else {
                                freeCellIndex = i;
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
                                    if (isCard(freeCells[i])) {
                                        freeCellIndex = i;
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
                                if (!isCard(freeCells[i])) {
                                    selectMode = 4;
                                    freeCellIndex = i;
                                    state = 204;
                                    break;
                                }
                            }
                        }
                    } else if (selectMode == 4) {
                        if (heldCount == 0) {
                            int tries = 0;

                            do {
                                --freeCellIndex;
                                if (freeCellIndex < 0) {
                                    freeCellIndex = 3;
                                }

                                ++tries;
                                if (tries >= 4) {
                                    break;
                                }
                            } while (!isCard(freeCells[freeCellIndex]));

                            state = 204;
                        } else if (heldCount == 1) {
                            for (i = freeCellIndex - 1; i >= 0 && isCard(freeCells[i]); --i) {
                            }

                            if (i < 0) {
                                activeStack = (heldPile[0] & 6) >> 1;
                                selectMode = 1;
                            } else {
                                freeCellIndex = i;
                            }

                            state = 204;
                        }
                    }
                } else if (isKeyPressed(1)) {
                    if (selectMode == 0) {
                        if (heldCount == 1) {
                            selectMode = 1;

                            for (int i = 0; i < 4; ++i) {
                                if (freeCells[i] == 0) {
                                    selectMode = 4;
                                    freeCellIndex = i;
                                    break;
                                }
                            }

                            state = 204;
                        } else if (heldCount == 0) {
                            for (int i = 0; i < freeCells.length; ++i) {
                                if (isCard(freeCells[i])) {
                                    freeCellIndex = i;
                                    selectMode = 4;
                                    state = 204;
                                    break;
                                }
                            }
                        } else if (dragFrom == cursorCol) {
                            putCard(false, true);
                        } else if (canStackOnTop(heldPile[heldCount - 1], tableau[cursorCol][cursorRow])) {
                            state = 206;
                            setCursorAction(4);
                        }
                    }
                } else if (!keyTapped(2) && (!isKeyHeld(5) || selectMode != 0)) {
                    if (isKeyPressed(7)) {
                        if (selectMode == 0 || selectMode == 4 || selectMode == 1) {
                            if (heldCount == 1) {
                                for (int i = 0; i < 4; ++i) {
                                    if (freeCells[i] == 0) {
                                        freeCellIndex = i;
                                        selectMode = 4;
                                        state = 204;
                                        break;
                                    }
                                }
                            } else if (heldCount == 0) {
                                for (int i = 0; i < 4; ++i) {
                                    if (freeCells[i] != 0) {
                                        freeCellIndex = i;
                                        selectMode = 4;
                                        state = 204;
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (isKeyPressed(9)) {
                        if (selectMode == 0 || selectMode == 4 || selectMode == 1) {
                            if (heldCount == 1) {
                                selectMode = 1;
                                state = 204;
                            }
                        }
                    } else if (isKeyPressed(13)) {
                        cursorCol = -1;
                        if (heldCount == 0) {
                            shiftColumn(3, false);
                        } else {
                            shiftColumn(3, true);
                        }

                        selectMode = 0;
                        state = 204;
                    } else if (isKeyPressed(15)) {
                        cursorCol = 8;
                        if (heldCount == 0) {
                            shiftColumn(2, false);
                        } else {
                            shiftColumn(2, true);
                        }

                        selectMode = 0;
                        state = 204;
                    } else if (!isKeyPressed(18)) {
                        if (isKeyPressed(17)) {
                            undo();
                        } else {
                            if (isKeyPressed(6) && !replaying) {
                                if (heldCount != 0) {
                                    setPopupAnimation(2);
                                    return;
                                }
                                autoPlayRequested = true;
                                autoMoveCount = 0;
                                queueFoundationMove();
                                return;
                            }
                            if (isKeyPressed(16)) {
                                if (heldCount == 0 && findNextCellHint()) {
                                    hintShowing = true;
                                    dirty = true;
                                    if (hintSourceType != 0 && hintTargetType != 0) {
                                        clipWholeScreen();
                                    } else {
                                        clipRedrawToCells(4, hintSourcePile, hintSourceRow, hintTargetPile, hintTargetRow);
                                    }

                                    setDeadline(1000L);
                                    clearKeys();
                                    playSound(24);
                                } else {
                                    setPopupAnimation(2);
                                }
                            }
                        }
                    }
                } else if (selectMode == 0) {
                    if (dragFrom == cursorCol && cursorRow >= 0) {
                        int capacity = maxMovableCards();
                        if (heldCount < capacity) {
                            if (heldCount > 0) {
                                byte card = tableau[cursorCol][cursorRow];
                                byte held = heldPile[heldCount - 1];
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

                            saveUndo(16, false);
                            takeCard();
                            setCursorAction(3);
                            state = 204;
                        }
                    }
                } else if (selectMode == 1 || selectMode == 4) {
                    if (selectMode == 4) {
                        cursorCol = freeCellIndex;
                    } else {
                        cursorCol = activeStack + 4;
                    }

                    cursorCol = -1;
                    shiftColumn(3, false);
                    selectMode = 0;
                    state = 204;
                }

                if (hintShowing && (isDeadlinePassed() || firstPressedKey() > -1)) {
                    hintShowing = false;
                    dirty = true;
                    if (hintSourceType != 0 && hintTargetType != 0) {
                        clipWholeScreen();
                    } else {
                        clipRedrawToCells(4, hintSourcePile, hintSourceRow, hintTargetPile, hintTargetRow);
                    }
                }
                break;
            case 204:
                switch (selectMode) {
                    case 0:
                        int maxVisible = 7;
                        if (cursorCol >= 3 || configData[6] == 0) {
                            maxVisible = 18;
                        }

                        if (cursorCol == 7 && configData[7] != 0) {
                            maxVisible = 12;
                        }

                        shiftColumn(1, false);
                        placeCursorInColumn(89, 57, 20, 9, maxVisible);
                        break;
                    case 1:
                        cursorScreenY = 24;
                        if (heldCount > 0) {
                            activeStack = (heldPile[0] & 6) >> 1;
                        }

                        cursorScreenX = 169 + activeStack * 20;
                        break;
                    case 4:
                        cursorScreenY = 24;
                        cursorScreenX = 15 + freeCellIndex * 20;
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
                stepCursor();
                break;
            case 206:
                if (actionReady) {
                    dirty = true;
                    switch (actionType) {
                        case 4:
                            returnHeldCards(false);
                            if (selectMode == 1) {
                                checkWin();
                            }

                            if (ready) {
                                autoMoveCount = 1;
                                queueFoundationMove();
                            }

                            if (!gameWon) {
                                checkFreeCellLoss();
                            }

                            setCursorAction(-1);
                            break;
                        case 5:
                            byte card;
                            int suit;
                            if (selectMode == 0) {
                                card = tableau[cursorCol][cursorRow];
                                suit = (card & 6) >> 1;
                                foundations[suit][countStacked(foundations[suit])] = tableau[cursorCol][cursorRow];
                                ++cardsCleared;
                                recordMoveEvent(5, tableau[cursorCol][cursorRow], suit);
                                tableau[cursorCol][cursorRow] = 0;
                                shiftColumn(1, false);
                            } else if (selectMode == 4) {
                                card = freeCells[freeCellIndex];
                                suit = (card & 6) >> 1;
                                foundations[suit][countStacked(foundations[suit])] = freeCells[freeCellIndex];
                                ++cardsCleared;
                                recordMoveEvent(5, freeCells[freeCellIndex], suit);
                                freeCells[freeCellIndex] = 0;
                            }

                            setPopupAnimation(1);
                            setCursorAction(-1);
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
                        setCursorAction(3);
                        state = 204;
                        break;
                    case 1:
                        setCursorAction(4);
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
                            if (isCard(foundations[suit][0])) {
                                foundationTop = foundations[suit][countStacked(foundations[suit]) - 1];
                                foundationRank = (foundationTop & 127) >> 3;
                            }

                            for (int cell = 0; cell < 4 && found == 0; ++cell) {
                                if (isCard(freeCells[cell]) && (cardSuit = (freeCells[cell] & 6) >> 1) == suit) {
                                    cardRank = (freeCells[cell] & 127) >> 3;
                                    if (foundationTop == -1 && cardRank == 12
                                            || foundationTop != -1 && cardRank - foundationRank == 1
                                            || foundationRank == 12 && cardRank == 0) {
                                        selectMode = 4;
                                        freeCellIndex = cell;
                                        state = 204;
                                        found = 1;
                                    }
                                }
                            }

                            for (int column = 0; column < 8 && found == 0; ++column) {
                                if (isCard(tableau[column][0])) {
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
                            if (!autoPlayRequested && found != 0 && cardRank > 0 && cardRank != 12) {
                                if (cardSuit != 0 && cardSuit != 1) {
                                    if (!isCard(foundations[1][0]) || !isCard(foundations[0][0])
                                            || (foundations[1][countStacked(foundations[1]) - 1] & 127) >> 3 == 12
                                            || (foundations[0][countStacked(foundations[0]) - 1] & 127) >> 3 == 12
                                            || (foundations[1][countStacked(foundations[1]) - 1] & 127) >> 3 < cardRank - 1
                                            || (foundations[0][countStacked(foundations[0]) - 1] & 127) >> 3 < cardRank - 1) {
                                        found = 0;
                                    }
                                } else {
                                    if (!isCard(foundations[2][0]) || !isCard(foundations[3][0])
                                            || (foundations[2][countStacked(foundations[2]) - 1] & 127) >> 3 == 12
                                            || (foundations[3][countStacked(foundations[3]) - 1] & 127) >> 3 == 12
                                            || (foundations[2][countStacked(foundations[2]) - 1] & 127) >> 3 < cardRank - 1
                                            || (foundations[3][countStacked(foundations[3]) - 1] & 127) >> 3 < cardRank - 1) {
                                        found = 0;
                                    }
                                }
                            }
                        }

                        autoPlayRequested = false;
                        if (found == 0) {
                            cursorCol = savedCol;
                            cursorRow = savedRow;
                            selectMode = savedMode;
                            replaying = false;
                            state = 204;
                            checkWin();
                            if (!gameWon) {
                                checkFreeCellLoss();
                            } else {
                                handCursorVisible = false;
                            }

                            if (cursorCol != -1 && !gameWon && !gameLost && selectMode == 0 && countStacked(tableau[cursorCol]) == 0) {
                                shiftColumn(2, false);
                            }

                            if (!gameWon && !gameLost && selectMode == 4 && freeCellIndex != -1 && freeCells[freeCellIndex] == 0) {
                                int tries = 0;

                                do {
                                    --freeCellIndex;
                                    if (freeCellIndex < 0) {
                                        freeCellIndex = 3;
                                    }

                                    ++tries;
                                    if (isCard(freeCells[freeCellIndex])) {
                                        return;
                                    }
                                } while (tries < 4);

                                selectMode = 0;
                                searchCursor();
                            }

                            if (autoMoveCount == 0) {
                                setPopupAnimation(2);
                            }

                            return;
                        }

                        ++autoMoveCount;
                        break;
                    }
                    case 3:
                        activeStack = (heldPile[0] & 6) >> 1;
                        selectMode = 1;
                        state = 204;
                        break;
                    case 7:
                        setCursorAction(5);
                        state = 206;
                        break;
                    default:
                        break;
                }

                if (actionQueue[hintIndex] == 7 && actionQueue[0] == 2) {
                    skipHalfwayStep = true;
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

    private static void paintFreeCell(Graphics graphics) {
        paintBackgroundImage(graphics);
        statusBarDirty = true;
        if (dirty) {
            paintFreeCells(graphics, 15, 24, 20);
            paintFoundations(graphics, 169, 24, 20, false);
            if (state == 221) {
                return;
            }

            int maxVisible = configData[6] != 0 ? 7 : 18;

            for (int column = 0; column < 8; ++column) {
                int unselected = 1;
                if (column == cursorCol) {
                    unselected = 0;
                }

                if (column == 3) {
                    maxVisible = 18;
                }

                if (column == 7 && configData[7] != 0) {
                    maxVisible = 12;
                }

                int hintRow = -1;
                if (hintShowing) {
                    if (hintSourceType == 0 && hintSourcePile == column) {
                        hintRow = hintSourceRow;
                    } else if (hintTargetType == 0 && hintTargetPile == column) {
                        hintRow = hintTargetRow;
                    }

                    if (hintTargetType == 0 && hintTargetPile == column && tableau[hintTargetPile][0] == 0) {
                        sprites[18].drawFrame(graphics, 5 + 7 * cardSizeIndex, 89 + column * 20, 57, 0);
                    }
                }

                drawColumn = column;
                drawCardColumn(graphics, tableau[column], 89 + column * 20, 57, 9, maxVisible, unselected, hintRow);
            }

            dirty = false;
        }
    }

    private static void dealFourPiles() {
        screenId = 25;
        startLevel();
        foundations = null;
        heldPile = null;
        cursorCol = 0;
        cursorRow = 0;
        tableau = new byte[4][13];
        dealtFlags = new byte[4][13];
        deckLength = 52;
        buildDeck(13, 4);
        shuffleDeck();
        setAllFaceUp(true);
        int next = 0;

        for (int column = 0; column < 4; ++column) {
            tableau[column][0] = deck[next++];
            dealtFlags[column][0] = 0;
        }

        stockLeft = deckLength - 4;
        placeCursorInColumn(86, 62, 46, 10, 13);
        resumeLevelState();
        cursor.setPosition(cursorScreenX, cursorScreenY);
    }

    // A hint that does not go from column to column (free cell, foundation, stock) is not a card range:
    // the whole screen is repainted, as when a hint ends.
    private static void clipWholeScreen() {
        repaintMode = 1;
    }


    private static final int STATE_IDLE = 200;
    private static final int STATE_CARD_ACTION = 206;
    private static final int STATE_REPLAY = 214;
    private static final int STATE_TRY_PAIR = 203;

    public static int gameLevel;

    public static int resourceOffset;

    public static int scrollOffset;
    public static int originX;
    public static int originY;

    public static int menuResult;

    public static int messageType;
    public static int messageArg;

    public static int scoreValue;

    public static int textIndex;

    static int dealSlot;

    static int pendingKey;

    static byte[] candidates = new byte[56];
    static int prevCandIdx;
    static int nextCandIdx;
    static int minCandIdx;
    static int maxCandIdx;
    static int candCount;


    private static void updateFourPiles() {
        if (isKeyPressed(19)) {
            setNextScreen(105, false, true);

            return;
        }

        switch (state) {
        case STATE_IDLE:
            if (isKeyPressed(5)) {
                if (selectMode == 0) {
                    if (isCard(tableau[cursorCol][cursorRow])) {
                        setCursorAction(5);

                        state = STATE_CARD_ACTION;
                    }
                } else if (selectMode == 2) {
                    setCursorAction(5);

                    state = STATE_CARD_ACTION;
                }
            } else if (keyTapped(4)) {
                shiftColumn(3, false);
            } else if (keyTapped(3)) {
                shiftColumn(2, false);
            } else if (!isKeyPressed(1) && !isKeyPressed(7) && !isKeyPressed(9)) {
                if (isKeyPressed(2)) {
                    if (selectMode == 2) {
                        selectMode = 0;
                        state = 204;
                        cursorCol = 0;
                        shiftColumn(3, false);
                    }
                } else if (isKeyPressed(13)) {
                    cursorCol = -1;
                    shiftColumn(3, false);
                    selectMode = 0;
                    state = 204;
                }
            } else if (selectMode == 0 && stockLeft > 0) {
                selectMode = 2;

                state = 204;
            }

            if (isKeyPressed(15)) {
                cursorCol = 4;
                shiftColumn(2, false);
                selectMode = 0;
                state = 204;
            } else if (isKeyPressed(17)) {
                undo();
            } else if (isKeyPressed(18)) {
                if (stockLeft > 0) {
                    saveUndo(15, false);

                    pickedCol = -1;
                    pickedRow = -1;
                    state = 202;
                    dealSlot = 0;
                }
            } else if (isKeyPressed(16)) {
                if (findSuitPair()) {
                    pickedCol = -1;
                    pickedRow = -1;
                    hintShowing = true;
                    dirty = true;

                    clipRedrawToCells(2, hintSourcePile, hintSourceRow, hintTargetPile, hintTargetRow);
                    setDeadline(1000L);
                    clearKeys();
                    playSound(24);
                } else {
                    setPopupAnimation(2);
                }
            }

            if (hintShowing && (isDeadlinePassed() || firstPressedKey() > -1)) {
                hintShowing = false;
                dirty = true;
                repaintMode = 1;
            }

            break;

        case 202:
            if (isDeadlinePassed()) {
                recordMoveEvent(4, -1, -1);

                dirty = true;

                int dealRow = countStacked(tableau[dealSlot]);

                tableau[dealSlot][dealRow] = deck[deckLength - stockLeft];

                clipRedrawToCells(2, dealSlot, dealRow, dealSlot, dealRow);

                stockLeft--;

                dealSlot++;

                if (dealSlot >= 4) {
                    stockUsed = true;

                    shiftColumn(1, true);

                    if (stockLeft == 0) {
                        setSoftKeyLabels(-1, -2);

                        selectMode = 0;
                        state = 204;
                        cursorCol = -1;

                        shiftColumn(3, false);

                        checkFourPilesWin();

                        if (!gameWon && !findSuitPair()) {
                            gameLost = true;
                        }
                    }

                    return;
                }

                setDeadline(100L);
            }
            break;

        case STATE_TRY_PAIR: {
            repaintMode = 1;
            dirty = true;

            // the two top cards match when their bits 1-2 are equal
            if (pickedCol != -1 && pickedRow != -1 && (tableau[cursorCol][cursorRow] & 2 + 4) >> 1 == (tableau[pickedCol][pickedRow] & 2 + 4) >> 1) {
                saveUndo(9, false);

                recordMoveEvent(5, tableau[cursorCol][cursorRow], -1);
                recordMoveEvent(5, tableau[pickedCol][pickedRow], -1);

                baseCard = tableau[cursorCol][cursorRow];

                tableau[cursorCol][cursorRow] = 0;
                tableau[pickedCol][pickedRow] = 0;

                cardsCleared = cardsCleared + 2;

                pickedCol = -1;
                pickedRow = -1;

                state = 204;

                shiftColumn(1, true);
                setPopupAnimation(1);

                if (stockLeft == 0) {
                    checkFourPilesWin();

                    if (gameWon) {
                        return;
                    }

                    if (!gameWon && !findSuitPair()) {
                        gameLost = true;

                        return;
                    }
                }

                if (!isCard(tableau[cursorCol][0])) {
                    if (isCard(tableau[0][0]) || isCard(tableau[1][0]) || isCard(tableau[2][0]) || isCard(tableau[3][0])) {
                        if (cursorCol < 2) {
                            shiftColumn(3, false);
                        } else {
                            shiftColumn(2, false);
                        }
                    } else {
                        selectMode = 2;
                    }
                }

                playSound(16);

                return;
            }

            pickedCol = cursorCol;
            pickedRow = cursorRow;
            state = STATE_IDLE;
            break;
        }

        case 204:
            switch (selectMode) {
            default:
                break;

            case 0:
                placeCursorInColumn(86, 62, 46, 10, 13);
                break;

            case 2:
                cursorScreenX = 164;
                cursorScreenY = 25;
                break;
            }

            state = 205;
            break;

        case 205:
            stepCursor();
            break;

        case STATE_CARD_ACTION:
            dirty = true;

            if (selectMode == 0) {
                if (selectMode == 0 && pickedCol == cursorCol && pickedRow == cursorRow) {
                    pickedCol = -1;
                    pickedRow = -1;
                    state = STATE_IDLE;

                    break;
                }
            } else {
                saveUndo(12, false);

                pickedCol = -1;
                pickedRow = -1;
                state = 202;
                dealSlot = 0;

                break;
            }

            state = STATE_TRY_PAIR;
        }

        requestRedraw();
    }

    private static void paintFourPiles(Graphics g) {
        paintBackgroundImage(g);
        statusBarDirty = true;

        if (!dirty) {
            return;
        }

        drawColumn = -1;

        if (stockLeft > 0) {
            drawStockPile(g, 164, 25, 1);
        }

        if (baseCard != 0) {
            drawCard(g, (byte) baseCard, 210, 25, false, true);
        }

        if (state == 221) {
            return;
        }

        for (int i = 0; i < 4; i++) {
            int unselected = 1;

            if (i == cursorCol) {
                unselected = 0;
            }

            int markRow = -1;

            int topRow = countStacked(tableau[i]) - 1;

            if (hintShowing && (i == hintSourcePile && topRow == hintSourceRow || i == hintTargetPile && topRow == hintTargetRow)) {
                markRow = topRow;
            }

            if (i == pickedCol && topRow == pickedRow) {
                markRow = topRow;
            }

            drawColumn = i;

            drawCardColumn(g, tableau[i], 86 + i * 46, 62, 10, 13, unselected, markRow);
        }

        dirty = false;
    }

    private static void resetBoardBounds() {
        repaintX = 0;
        repaintY = 0;
        repaintWidth = 100;
        repaintHeight = 100;
        repaintMode = 2;
    }

    private static boolean findSuitPair() {
        int pairNumber = 0;

        for (int i = 0; i < 3; i++) {
            if (isCard(tableau[i][0])) {
                for (int j = i + 1; j < 4; j++) {
                    if (isCard(tableau[j][0])) {
                        pairNumber++;

                        if (pairNumber > lastHintNumber
                        && (tableau[i][countStacked(tableau[i]) - 1] & 2 + 4) >> 1 == (tableau[j][countStacked(tableau[j]) - 1] & 2 + 4) >> 1) {
                            hintSourcePile = i;
                            hintSourceRow = countStacked(tableau[i]) - 1;
                            hintTargetPile = j;
                            hintTargetRow = countStacked(tableau[j]) - 1;
                            lastHintNumber = pairNumber;

                            return true;
                        }
                    }
                }
            }
        }

        // nothing after the last found pair: search again from the start
        if (lastHintNumber > 0) {
            lastHintNumber = 0;

            return findSuitPair();
        }

        return false;
    }

    private static void checkFourPilesWin() {
        if (cardsCleared == 48) {
            gameWon = true;
        }
    }

    private static boolean isExposed(int c, int r) {
        if (tableau[r][c] == 0) {
            return false;
        }

        if (r == tableau.length - 1) {
            return tableau[r][c] != 0;
        }

        int left = c;
        int right = c + 1;
        int nextRow = r + 1;

        if (nextRow >= tableau.length) {
            return false;
        }

        int cnt = tableau[nextRow].length;

        if (left < 0 || cnt <= left) {
            return tableau[nextRow][right] == 0;
        }

        if (right < 0 || cnt <= right) {
            return tableau[nextRow][left] == 0;
        }

        return tableau[nextRow][left] == 0 && tableau[nextRow][right] == 0;
    }

    private static void collectCandidates(boolean includeCursor) {
        candCount = 0;

        prevCandIdx = -1;
        nextCandIdx = -1;
        minCandIdx = -1;
        maxCandIdx = -1;

        int nearestLeftCol = -10;
        int nearestRightCol = 100;
        int leftmostCol = 100;
        int rightmost = -1;

        for (int row = 0; row < tableau.length; row++) {
            for (int col = 0; col < tableau[row].length; col++) {
                if (!includeCursor && cursorCol == col && cursorRow == row) {
                    continue;
                }

                if (!isExposed(col, row)) {
                    continue;
                }

                if (nearestLeftCol < col && col <= cursorCol) {
                    prevCandIdx = candCount;
                    nearestLeftCol = col;
                }

                if (nearestRightCol > col && col >= cursorCol) {
                    nextCandIdx = candCount;
                    nearestRightCol = col;
                }

                if (rightmost <= col) {
                    rightmost = col;
                    maxCandIdx = candCount;
                }

                if (leftmostCol >= col) {
                    leftmostCol = col;
                    minCandIdx = candCount;
                }

                candidates[candCount + 0] = (byte) col;
                candidates[candCount + 1] = (byte) row;

                candCount += 2;
            }
        }
    }

    private static boolean selectCandidate(int dir) {
        boolean moved = false;

        collectCandidates(false);

        if (dir != 3 && dir != 8) {
            if (dir == 2 || dir == 8) {
                if (prevCandIdx != -1) {
                    cursorCol = candidates[prevCandIdx + 0];
                    cursorRow = candidates[prevCandIdx + 1];

                    moved = true;
                } else {
                    dir = 10;
                }
            }
        } else if (nextCandIdx != -1) {
            cursorCol = candidates[nextCandIdx + 0];
            cursorRow = candidates[nextCandIdx + 1];

            moved = true;
        } else {
            dir = 9;
        }

        if (dir == 9 && minCandIdx != -1) {
            cursorCol = candidates[minCandIdx + 0];
            cursorRow = candidates[minCandIdx + 1];

            moved = true;
        }

        if (dir == 10 && maxCandIdx != -1) {
            cursorCol = candidates[maxCandIdx + 0];
            cursorRow = candidates[maxCandIdx + 1];

            moved = true;
        }

        return moved;
    }

    private static int pyramidValue(int c) {
        int value = 0;
        int rank = ((c & 127) >> 3);

        switch (rank) {
        case 0:
            value = 2;
            break;
        case 1:
            value = 3;
            break;
        case 2:
            value = 4;
            break;
        case 3:
            value = 5;
            break;
        case 4:
            value = 6;
            break;
        case 5:
            value = 7;
            break;
        case 6:
            value = 8;
            break;
        case 7:
            value = 9;
            break;
        case 8:
            value = 10;
            break;
        case 9:
            value = 11;
            break;
        case 10:
            value = 12;
            break;
        case 11:
            value = 13;
            break;
        case 12:
            value = 1;
            break;
        }

        return value;
    }

    private static void dealPyramid() {
        screenId = 26;

        startLevel();

        heldPile = new byte[1];

        cursorCol = 0;
        cursorRow = 6;
        deckLength = 52;

        tableau = new byte[7][];
        dealtFlags = new byte[7][];

        buildDeck(13, 4);

        setAllFaceUp(true);
        shuffleDeck();

        int deckPos = 0;

        for (int row = 0; row < 7; row++) {
            tableau[row] = new byte[row + 1];
            dealtFlags[row] = new byte[row + 1];

            for (int col = 0; col < tableau[row].length; col++) {
                tableau[row][col] = deck[deckPos++];
                dealtFlags[row][col] = 0;
            }
        }

        cursorScreenY = 40 + cursorRow * 10;
        cursorScreenX = 150 - 12 * (tableau[cursorRow].length - 1) + cursorCol * 25;

        stockLeft = deckLength - 28;

        wasteCards = new byte[stockLeft];

        resumeLevelState();

        cursor.setPosition(cursorScreenX, cursorScreenY);
    }

    private static void updatePyramid() {
        if (isKeyPressed(19)) {
            setNextScreen(105, false, true);

            return;
        }

        switch (state) {
        case STATE_IDLE:
            if (replaying) {
                state = STATE_REPLAY;

                return;
            }

            if (isKeyPressed(5)) {
                if (selectMode == 0 && tableau[cursorRow][cursorCol] == 0) {
                    setPopupAnimation(2);
                } else if (selectMode == 0) {
                    setCursorAction(5);

                    state = STATE_CARD_ACTION;
                } else if (selectMode == 2) {
                    if (stockLeft > 0) {
                        if (pickedCol == -2 || (pickedCol != -1 && pickedRow != -1)) {
                            setCursorAction(5);
                        } else {
                            // a king (rank index 11) is removed on its own
                            if ((deck[deckLength - stockLeft] & 127) >> 3 == 11) {
                                setCursorAction(5);
                                playEffect(0, cursor.x, cursor.y);
                            } else {
                                saveUndo(4, false);
                                setCursorAction(8);

                                heldPile[0] = deck[deckLength - stockLeft];
                                heldCount = 1;
                                stockLeft--;
                                dirty = true;
                            }

                            pickedCol = -1;
                            pickedRow = -1;
                            repaintMode = 2;
                        }

                        state = STATE_CARD_ACTION;
                    } else if (wasteSize > 0) {
                        if (screenState < 2) {
                            setCursorAction(9);
                            state = STATE_CARD_ACTION;
                            pickedCol = -1;
                            pickedRow = -1;
                            repaintMode = 2;
                            dirty = true;
                        }
                    }
                } else if (selectMode == 3) {
                    if (wasteSize > 0) {
                        setCursorAction(5);
                        state = STATE_CARD_ACTION;
                    }
                }
            } else if (isKeyPressed(13)) {
                selectCandidate(9);

                selectMode = 0;
                state = 204;
            } else if (isKeyPressed(15)) {
                selectCandidate(10);

                selectMode = 0;
                state = 204;
            } else if (keyTapped(4)) {
                if (selectMode == 0) {
                    selectCandidate(3);
                } else if (selectMode == 2 && wasteSize > 0) {
                    selectMode = 3;
                } else if (selectMode == 3) {
                    selectMode = 2;
                }

                state = 204;
            } else if (keyTapped(3)) {
                if (selectMode == 0) {
                    selectCandidate(2);
                } else if (selectMode == 2 && wasteSize > 0) {
                    selectMode = 3;
                } else if (selectMode == 3) {
                    selectMode = 2;
                }

                state = 204;
            } else if (isKeyPressed(1) || isKeyPressed(7)) {
                if (selectMode == 0) {
                    if (stockLeft > 0) {
                        selectMode = 2;

                        state = 204;
                    } else if (countStacked(wasteCards) > 0) {
                        selectMode = 3;

                        state = 204;
                    }
                }
            } else if (isKeyPressed(9)) {
                if (wasteSize > 0) {
                    selectMode = 3;

                    state = 204;
                } else if (stockLeft > 0) {
                    selectMode = 2;

                    state = 204;
                }
            } else if (isKeyPressed(2)) {
                if (selectMode == 2 || selectMode == 3) {
                    selectMode = 0;

                    state = 204;

                    if (tableau[cursorRow][cursorCol] == 0) {
                        selectCandidate(8);
                    }
                }
            } else if (isKeyPressed(18) && !replaying) {
                if (stockLeft > 0) {
                    saveUndo(4, false);

                    hintIndex = 0;

                    replaying = true;
                    actionQueue = new int[1];
                    actionQueue[0] = 10;
                } else if (wasteSize > 0) {
                    if (screenState < 2) {
                        hintIndex = 0;

                        replaying = true;
                        actionQueue = new int[1];
                        actionQueue[0] = 11;
                    }
                }
            } else if (isKeyPressed(6) && !replaying) {
                setPopupAnimation(2);

                return;
            } else if (isKeyPressed(17)) {
                undo();
            } else if (isKeyPressed(16)) {
                if (findMove()) {
                    pickedRow = -1;
                    pickedCol = -1;
                    repaintMode = 2;
                    hintShowing = true;
                    dirty = true;

                    setBoardBounds();
                    setDeadline(1500L);
                    clearKeys();
                    playSound(24);
                } else {
                    setPopupAnimation(2);
                }
            }

            if (hintShowing && (isDeadlinePassed() || firstPressedKey() > -1)) {
                hintShowing = false;
                dirty = true;

                setBoardBounds();
            }

            break;

        case STATE_TRY_PAIR: {
            dirty = true;

            if (selectMode == 0 && (tableau[cursorRow][cursorCol] & 127) >> 3 == 11) {
                saveUndo(12, false);
                recordMoveEvent(3, tableau[cursorRow][cursorCol], -1);

                tableau[cursorRow][cursorCol] = 0;

                playEffect(0, cursor.x, cursor.y);
                setPopupAnimation(1);
                setBoardBounds();

                cardsCleared++;
                pickedCol = -1;
                pickedRow = -1;

                selectCandidate(8);
                playSound(16);
            } else if (selectMode == 2) {
                if (stockLeft > 0 && (deck[deckLength - stockLeft] & 127) >> 3 == 11) {
                    recordMoveEvent(3, deck[deckLength - stockLeft], -1);
                    saveUndo(12, false);

                    stockLeft--;
                    cardsCleared++;
                    pickedCol = -1;
                    pickedRow = -1;

                    setBoardBounds();

                    if (stockLeft == 0) {
                        if (wasteSize > 0) {
                            selectMode = 3;
                        } else {
                            selectMode = 0;

                            if (tableau[cursorRow][cursorCol] == 0) {
                                selectCandidate(8);
                            }
                        }
                    }

                    playSound(16);
                    setPopupAnimation(1);
                } else if (pickedCol == -2 && wasteSize > 0 && pyramidValue(deck[deckLength - stockLeft]) + pyramidValue(wasteCards[wasteSize - 1]) == 13) {
                    // two cards whose ranks add up to 13 are removed together
                    saveUndo(12, false);
                    recordMoveEvent(3, deck[deckLength - stockLeft], -1);
                    recordMoveEvent(3, wasteCards[wasteSize - 1], -1);
                    playEffect(0, cursor.x, cursor.y);

                    wasteSize--;
                    stockLeft--;
                    cardsCleared += 2;
                    pickedCol = -1;
                    pickedRow = -1;

                    setBoardBounds();

                    if (stockLeft == 0) {
                        if (wasteSize > 0) {
                            selectMode = 3;
                        } else {
                            selectMode = 0;

                            if (tableau[cursorRow][cursorCol] == 0) {
                                selectCandidate(8);
                            }
                        }
                    }

                    playSound(16);
                    setPopupAnimation(1);
                } else if (pickedCol != -2 && pickedCol != -1 && pyramidValue(deck[deckLength - stockLeft]) + pyramidValue(tableau[pickedRow][pickedCol]) == 13) {
                    saveUndo(12, false);
                    recordMoveEvent(3, tableau[pickedRow][pickedCol], -1);
                    recordMoveEvent(3, deck[deckLength - stockLeft], -1);

                    tableau[pickedRow][pickedCol] = 0;

                    playEffect(0, cursor.x, cursor.y);
                    setBoardBounds();

                    stockLeft--;
                    cardsCleared += 2;
                    pickedCol = -1;
                    pickedRow = -1;

                    setBoardBounds();

                    if (stockLeft == 0) {
                        if (wasteSize > 0) {
                            selectMode = 3;
                        } else {
                            selectMode = 0;

                            if (tableau[cursorRow][cursorCol] == 0) {
                                selectCandidate(8);
                            }
                        }
                    }

                    playSound(16);
                    setPopupAnimation(1);
                } else {
                    pickedCol = -1;
                    pickedRow = -1;

                    setBoardBounds();
                }
            } else if (pickedCol == -2 && selectMode == 0 && wasteSize > 0 && pyramidValue(tableau[cursorRow][cursorCol]) + pyramidValue(wasteCards[wasteSize - 1]) == 13
            || pickedCol >= 0 && pickedRow >= 0 && selectMode == 3 && pyramidValue(tableau[pickedRow][pickedCol]) + pyramidValue(wasteCards[wasteSize - 1]) == 13) {
                saveUndo(12, false);
                if (selectMode == 3) {
                    cursorRow = pickedRow;
                    cursorCol = pickedCol;
                }
                recordMoveEvent(3, tableau[cursorRow][cursorCol], -1);
                recordMoveEvent(3, wasteCards[wasteSize - 1], -1);

                tableau[cursorRow][cursorCol] = 0;

                playEffect(0, cursor.x, cursor.y);

                wasteSize--;
                cardsCleared += 2;

                pickedCol = -1;
                pickedRow = -1;

                setBoardBounds();
                setPopupAnimation(1);

                if (selectMode == 3 && wasteSize == 0 && stockLeft > 0) {
                    selectMode = 2;
                } else {
                    selectMode = 0;

                    if (tableau[cursorRow][cursorCol] == 0) {
                        selectCandidate(8);
                    }
                }

                playSound(16);
            } else if (selectMode == 0 && pickedCol != -2 && pickedCol != -1 && pickedRow != -1 && (pickedCol != cursorCol || pickedRow != cursorRow)
            && pyramidValue(tableau[cursorRow][cursorCol]) + pyramidValue(tableau[pickedRow][pickedCol]) == 13) {
                saveUndo(12, false);
                recordMoveEvent(3, tableau[cursorRow][cursorCol], -1);

                tableau[cursorRow][cursorCol] = 0;

                recordMoveEvent(3, tableau[pickedRow][pickedCol], -1);

                tableau[pickedRow][pickedCol] = 0;

                playEffect(0, cursor.x, cursor.y);

                cardsCleared += 2;
                pickedCol = -1;
                pickedRow = -1;

                setBoardBounds();
                setPopupAnimation(1);
                selectCandidate(8);
                playSound(16);
            } else {
                if (selectMode == 3) {
                    pickedCol = -2;
                } else if (selectMode == 0) {
                    pickedCol = cursorCol;
                    pickedRow = cursorRow;

                    setBoardBounds();
                }
            }

            if (cardsCleared >= deckLength) {
                gameWon = true;
            } else {
                checkGameOver();
            }

            state = 204;
            break;
        }

        case 204:
            switch (selectMode) {
            case 0:
                cursorScreenY = 40 + cursorRow * 10;
                cursorScreenX = 150 - 12 * (tableau[cursorRow].length - 1) + cursorCol * 25;
                break;

            case 2:
                cursorScreenY = 37;
                cursorScreenX = 26;
                break;

            case 3:
                cursorScreenY = 37;
                cursorScreenX = 66;
                break;
            }

            state = 205;
            break;

        case 205:
            stepCursor();
            break;

        case STATE_CARD_ACTION:
            if (actionType == 5) {
                dirty = true;

                if (selectMode == 0 && pickedCol == cursorCol && pickedRow == cursorRow || pickedCol == -2 && selectMode == 3) {
                    pickedCol = -1;
                    pickedRow = -1;
                    state = STATE_IDLE;

                    break;
                }

                state = STATE_TRY_PAIR;
            } else if (actionReady) {
                dirty = true;

                switch (actionType) {
                case 8:
                    recordMoveEvent(4, -1, -1);

                    wasteCards[wasteSize] = heldPile[0];

                    heldCount = 0;
                    wasteSize++;

                    checkGameOver();
                    setCursorAction(-1);

                    if (stockLeft == 0) {
                        if (screenState >= 2 || wasteSize == 0) {
                            setSoftKeyLabels(-1, -2);
                        }
                    }

                    break;

                case 9:
                    saveUndo(11, false);
                    redealWasteCounted();
                    setCursorAction(-1);
                    break;
                }

                state = 204;
            }

            break;

        case STATE_REPLAY:
            if (actionQueue.length <= hintIndex) {
                hintIndex = 0;
                replaying = false;
                state = 204;

                return;
            }

            dirty = true;

            switch (actionQueue[hintIndex]) {
            case 10: {
                if (selectMode != 2) {
                    selectMode = 2;

                    state = 204;

                    return;
                }

                if ((deck[deckLength - stockLeft] & 127) >> 3 == 11) {
                    state = STATE_CARD_ACTION;
                    setCursorAction(5);
                } else {
                    setCursorAction(8);
                    state = STATE_CARD_ACTION;
                    heldPile[0] = deck[deckLength - stockLeft];
                    heldCount = 1;
                    stockLeft--;
                }

                break;
            }

            case 11:
                if (selectMode != 2) {
                    selectMode = 2;

                    state = 204;

                    return;
                }

                setCursorAction(9);

                state = STATE_CARD_ACTION;

                pickedCol = -1;
                pickedRow = -1;

                break;
            }

            hintIndex++;
            break;
        }

        repaintMode = 1;

        requestRedraw();
    }


    public static int cardDeckIndex;

    static int drawnCardCount;

    static long keyPressStart;

    public static int firstPick;
    public static int secondPick;
    public static int unlockedGameCount;

    public static int pieceLimit;
    public static boolean bonusStarted;
    static int slideX;
    static int slideY;
    static int slideTargetX;
    static int slideTargetY;
    static int slideStepX;
    static int slideStepY;
    static int slideCol;
    static int slideRow;

    public static int swapCardA;
    public static int swapCardB;
    public static Cursor swapAnimator;
    public static boolean pieceAvailable;
    public static int pauseItemCount;
    public static int pauseScriptId;

    public static int pauseMenuIndex;

    public static int listScriptId;
    public static int listItemCount;


    private static void paintPyramid(Graphics g)
    {
        paintBackgroundImage(g);
        statusBarDirty = true;
        if(!dirty)
            return;
        if(stockLeft > 0)
        {
            boolean highlight = false;
            
            if(hintShowing && (hintSourceType == 2 || hintTargetType == 2) || musicOn) {
            	highlight = true;
            }
            drawCard(g, deck[(deckLength - stockLeft)], 26, 37, highlight, true);
        }
        else if(countStacked(wasteCards) > 0)
            if(screenState < 2) {
                drawRecycleIcon(g, 26, 37);
            }
            else {
                sprites[18].drawFrame(g, 6, 26, 37, 0);
            }
            if(wasteSize > 0 && actionType != 9) {
                
                boolean highlight = false;
                if(hintShowing && (hintSourceType == 3 || hintTargetType == 3) || pickedCol == -2) {
                	highlight = true;
                }
                drawCard(g, wasteCards[wasteSize - 1], 66, 37, highlight, true);
            }
            if(state == 221)
                return;
            int px = 150;
            int py = 40;
            for(int pyramidRow = 0; pyramidRow < 7; pyramidRow++)
            {
                drawColumn = pyramidRow;
                for(int pyramidCol = 0; pyramidCol < tableau[pyramidRow].length; pyramidCol++)
                {
                    drawRow = pyramidCol;
                    if(tableau[pyramidRow][pyramidCol] != 0)
                    {
                        boolean highlight = pyramidRow == drawCount2 || pyramidRow == pickedRow && pyramidCol == pickedCol || hintShowing && (hintSourcePile == pyramidCol && hintSourceRow == pyramidRow || hintTargetPile == pyramidCol && hintTargetRow == pyramidRow);
                        
                        drawCard(g, tableau[pyramidRow][pyramidCol], px, py, highlight, true);
                    }
                    if(pyramidCol != tableau[pyramidRow].length - 1)
                        px += 25;
                    else
                        px = 150 - ((tableau[pyramidRow].length) * 25) / 2;
                }

                py += 10;
            }

            dirty = false;
    }

    private static void checkGameOver()
    {
        if(stockLeft <= 0 && (wasteSize <= 0 || screenState >= 2) && !findMove())
            gameLost = true;
    }

    private static boolean findMove()
    {
        hintSourceType = hintTargetType = hintSourcePile = hintSourceRow = hintTargetPile = hintTargetRow = -1;
        // Moves are numbered in search order; only one numbered past lastHintNumber is reported,
        // so repeated calls step through the hints and wrap around.
        int moveNumber = 0;
        collectCandidates(true);
        if(candCount == 0)
            return false;
        if(stockLeft > 0)
        {
            int stockTop = deck[deckLength - stockLeft];
            int stockRankIndex = (stockTop & 127) >> 3;
            if(++moveNumber > lastHintNumber && stockRankIndex == 11)
            {
                hintSourceType = 2;
                lastHintNumber = 1;
                return true;
            }
            if(1 > lastHintNumber && wasteSize > 0)
            {
                int t = pyramidValue(stockTop) + pyramidValue(wasteCards[wasteSize - 1]);
                if(t == 13)
                {
                    hintSourceType = 2;
                    hintTargetType = 3;
                    lastHintNumber = 1;
                    return true;
                }
            }
            for(int i = 0; i <= candCount - 1; i += 2)
            {
                if(++moveNumber > lastHintNumber && pyramidValue(stockTop) + pyramidValue(tableau[candidates[i + 1]][candidates[i]]) == 13)
                {
                    hintSourceType = 2;
                    hintTargetType = 0;
                    hintTargetPile = candidates[i];
                    hintTargetRow = candidates[i + 1];
                    lastHintNumber = moveNumber;
                    return true;
                }
            }

        }
        if(wasteSize > 0)
        {
            int wasteTop = wasteCards[wasteSize - 1];
            int wasteRankIndex = (wasteTop & 127) >> 3;
            if(++moveNumber > lastHintNumber && wasteRankIndex == 11)
            {
                hintSourceType = 3;
                lastHintNumber = moveNumber;
                return true;
            }
            for(int i = 0; i <= candCount - 1; i += 2)
            {
                if(++moveNumber > lastHintNumber && pyramidValue(wasteTop) + pyramidValue(tableau[candidates[i + 1]][candidates[i]]) == 13)
                {
                    hintSourceType = 3;
                    hintTargetType = 0;
                    hintTargetPile = candidates[i];
                    hintTargetRow = candidates[i + 1];
                    lastHintNumber = moveNumber;
                    return true;
                }
            }

        }
        for(int i = 0; i <= candCount - 1; i += 2)
        {
            int c = tableau[candidates[i + 1]][candidates[i]];
            int rankIndex = (c & 127) >> 3;
            if(++moveNumber > lastHintNumber && rankIndex == 11)
            {
                hintSourceType = 0;
                hintSourcePile = candidates[i];
                hintSourceRow = candidates[i + 1];
                lastHintNumber = moveNumber;
                return true;
            }
        }

        for(int i = 0; i <= candCount - 3; i += 2)
        {
            for(int j = i + 2; j <= candCount - 1; j += 2)
            {
                int a = tableau[candidates[i + 1]][candidates[i]];
                int b = tableau[candidates[j + 1]][candidates[j]];
                if(++moveNumber > lastHintNumber && pyramidValue(a) + pyramidValue(b) == 13)
                {
                    hintSourceType = 0;
                    hintTargetType = 0;
                    hintSourcePile = candidates[i];
                    hintSourceRow = candidates[i + 1];
                    hintTargetPile = candidates[j];
                    hintTargetRow = candidates[j + 1];
                    lastHintNumber = moveNumber;
                    return true;
                }
            }

        }

        if(lastHintNumber > 0)
        {
            lastHintNumber = 0;
            return findMove();
        } else
        {
            return false;
        }
    }

    private static void setBoardBounds()
    {
        repaintX = 16;
        repaintY = 40;
        repaintWidth = 210;
        repaintHeight = 160 + 7;
        repaintMode = 2;
    }

    private static void updatePieceLimit()
    {
        unlockedGameCount = 0;
        for(int location = 0; location < 6; location++)
            for(int gameSlot = 0; gameSlot < 8; gameSlot++)
                if(gameSlot != 3 && gameSlot != 5 && !isModeLocked(location, gameSlot))
                    unlockedGameCount++;

        slotCount = countSlots(2);
        pieceLimit = pieceLimits[unlockedGameCount - 3];
    }

    private static void initJokerBonus()
    {
        screenId = 33;
        startLevel();
        firstPick = secondPick = drawnCardCount = 0;
        cursorCol = cursorRow = 0;
        tableau = new byte[3][2];
        deckLength = stockLeft = 52;
        buildDeck(13, 4);
        shuffleDeck();
        selectMode = 2;
        cursorScreenX = 160 - 10;
        cursorScreenY = 37;
        cursor.setPosition(cursorScreenX, cursorScreenY);
        swapAnimator = new Cursor(sprites[12], 0, 0);
        swapAnimator.setSprite(sprites[12]);
        swapPhase = dealStep = 0;
        handCursorVisible = false;
        slideCol = slideRow = 0;
        state = 206;
        setCursorAction(5);
        if(!bonusStarted)
        {
            if(slotCount < pieceLimit)
            {
                pieceAvailable = true;
                showMessage(getText(287), 33, false, false);
            } else
            {
                pieceAvailable = false;
                openConfirmDialog(2);
            }
            bonusStarted = true;
        } else
        {
            setScreenSoftKeys(33);
        }
        resumeLevelState();
    }

    private static void updateJokerBonus()
    {
        if(isKeyPressed(19))
        {
            setNextScreen(105, false, true);
            return;
        }
        switch(state)
        {
        default:
            break;

        case 206:
            repaintMode = 1;
            handCursorVisible = true;
            if(actionReady)
            {
                setCursorAction(-1);
                if(selectMode == 2)
                {
                    handCursorVisible = false;
                    state = 216;
                    playSound(26);
                    startCardSlide(160 - 10, 37, 61, 82);
                    break;
                }
                tableau[cursorCol][cursorRow] = withFaceUp(tableau[cursorCol][cursorRow], true);
                if(firstPick == 0)
                {
                    firstPick = tableau[cursorCol][cursorRow];
                    state = 204;
                    break;
                }
                secondPick = tableau[cursorCol][cursorRow];
                setNextScreen(122, true, true);
                return;
            }
            break;

        case 204:
            cursorScreenY = 82 + cursorRow * 37;
            cursorScreenX = 61 + cursorCol * 80;
            state = 205;
            break;

        case 205:
        	stepCursor();
            handCursorVisible = true;
            break;

        case 202:
            switch(swapPhase)
            {
            case 0:
            	dealStep++;
                swapAnimator.setPosition(61, 82);
                      {
                	int pick = randomRange(0, 4);
                      if(dealStep == 2)
                          pick = pick % 2 == 0 ? 1 : 3;
                      switch(pick)
                      {
                      case 0:
                          swapCardA = tableau[0][0];
                          tableau[0][0] = 0;
                          swapCardB = tableau[1][0];
                          tableau[1][0] = 0;
                          break;
                      case 1:
                          swapCardA = tableau[0][0];
                          tableau[0][0] = 0;
                          swapCardB = tableau[0][1];
                          tableau[0][1] = 0;
                          break;
                      case 2:
                          swapCardA = tableau[0][0];
                          tableau[0][0] = 0;
                          swapCardB = tableau[1][1];
                          tableau[1][1] = 0;
                          break;
                      case 3:
                          swapCardA = tableau[0][1];
                          tableau[0][1] = 0;
                          swapCardB = tableau[1][0];
                          tableau[1][0] = 0;
                          break;
                      default:
                    	  break;
                      }
                      swapAnimator.setAnimation(10 + pick, 1);
                      swapPhase++;
                      break;
                      }

            case 1:
                if(!swapAnimator.isFinished())
                {
                    swapAnimator.update(60);
                    if(swapAnimator.isFinished())
                        switch(swapAnimator.getAnimation() - 10)
                        {
                        case 0:
                            tableau[0][0] = (byte)swapCardB;
                            tableau[1][0] = (byte)swapCardA;
                            break;
                        case 1:
                            tableau[0][0] = (byte)swapCardB;
                            tableau[0][1] = (byte)swapCardA;
                            break;
                        case 2:
                            tableau[0][0] = (byte)swapCardB;
                            tableau[1][1] = (byte)swapCardA;
                            break;
                        case 3:
                            tableau[0][1] = (byte)swapCardB;
                            tableau[1][0] = (byte)swapCardA;
                            break;
                        default:
                        	break;
                        }
                } else
                {
                    swapPhase++;
                }
                break;

            case 2:
                swapAnimator.setPosition(141, 82);
                       {
                	int swapPick = randomRange(0, 4);
                       if(dealStep == 3)
                           swapPick = 2;
                       switch(swapPick)
                       {
                       case 0:
                           swapCardA = tableau[1][0];
                           tableau[1][0] = 0;
                           swapCardB = tableau[2][0];
                           tableau[2][0] = 0;
                           break;
                       case 1:
                           swapCardA = tableau[1][0];
                           tableau[1][0] = 0;
                           swapCardB = tableau[1][1];
                           tableau[1][1] = 0;
                           break;
                       case 2:
                           swapCardA = tableau[1][0];
                           tableau[1][0] = 0;
                           swapCardB = tableau[2][1];
                           tableau[2][1] = 0;
                           break;
                       case 3:
                           swapCardA = tableau[1][1];
                           tableau[1][1] = 0;
                           swapCardB = tableau[2][0];
                           tableau[2][0] = 0;
                           break;
                       default:
                    	   break;
                       }
                       swapAnimator.setAnimation(10 + swapPick, 1);
                       swapPhase++;
                       break;
                       }
            case 3:
                if(!swapAnimator.isFinished())
                {
                    swapAnimator.update(60);
                    if(swapAnimator.isFinished())
                        switch(swapAnimator.getAnimation() - 10)
                        {
                        case 0:
                            tableau[1][0] = (byte)swapCardB;
                            tableau[2][0] = (byte)swapCardA;
                            break;
                        case 1:
                            tableau[1][0] = (byte)swapCardB;
                            tableau[1][1] = (byte)swapCardA;
                            break;
                        case 2:
                            tableau[1][0] = (byte)swapCardB;
                            tableau[2][1] = (byte)swapCardA;
                            break;
                        case 3:
                            tableau[1][1] = (byte)swapCardB;
                            tableau[2][0] = (byte)swapCardA;
                            break;
                        default:
                        	break;
                        }
                } else
                {
                    swapPhase++;
                }
                break;

            default:
                if(dealStep < 4)
                {
                    swapPhase = 0;
                } else
                {
                    state = 204;
                    selectMode = 0;
                    setCursorAction(-1);
                    setSoftKeyLabels(-1, 7);
                }
                break;
            }
            break;

        case 216:
            if(slideX != slideTargetX)
            {
                slideX += slideStepX;
                if(slideStepX > 0 && slideX + slideStepX >= slideTargetX)
                    slideX = slideTargetX;
                else
                if(slideStepX < 0 && slideX + slideStepX <= slideTargetX)
                    slideX = slideTargetX;
            }

            if(slideY != slideTargetY)
            {
                slideY += slideStepY;
                if(slideStepY > 0)
                {
                    if(slideY + slideStepY >= slideTargetY)
                        slideY = slideTargetY;
                } else
                if(slideStepY < 0 && slideY + slideStepY <= slideTargetY)
                    slideY = slideTargetY;
            }
            if(slideX == slideTargetX && slideY == slideTargetY)
            {
                state = 200;
                tableau[slideCol][slideRow] = deck[stockLeft - 1];
                stockLeft--;
                for(int col = 0; col < tableau.length; col++)
                    if(tableau[col][0] == 0)
                    {
                        slideCol = col;
                        slideRow = 0;
                        startCardSlide(160 - 10, 37, 61 + col * 80, 82);
                        state = 216;
                        playSound(26);
                        setCursorAction(-1);
                        return;
                    }
                    else
                    if(tableau[1][1] == 0)
                    {
                        slideCol = 1;
                        slideRow = 1;
                        startCardSlide(160 - 10, 37, 61 + 80, 82 + 37);
                        state = 216;
                        setCursorAction(-1);
                        playSound(26);
                        return;
                    }

                state = 217;
            }
            break;

        case 217:
            if(isDeadlinePassed())
            {
                if(tableau[0][1] == 0)
                {
                    setDeadline(1000L);
                    tableau[0][1] = (byte)encodeCard(14, 0);
                    tableau[0][1] = withFaceUp(tableau[0][1], true);
                    playSound(28);
                    break;
                }
                if(tableau[2][1] == 0)
                {
                    setDeadline(2000L);
                    tableau[2][1] = (byte)encodeCard(14, 3);
                    tableau[2][1] = withFaceUp(tableau[2][1], true);
                    playSound(28);
                    break;
                }
                if(isFaceUp(tableau[0][1]))
                {
                    setDeadline(1000L);
                    tableau[0][1] = withFaceUp(tableau[0][1], false);
                    break;
                }
                if(isFaceUp(tableau[2][1]))
                {
                    setDeadline(1000L);
                    tableau[2][1] = withFaceUp(tableau[2][1], false);
                    break;
                }
                state = 202;
            }
            break;

        case 200:
            if(isKeyPressed(5))
            {
                if(firstPick != 0 && (secondPick != 0 || tableau[cursorCol][cursorRow] == firstPick))
                    break;
                state = 206;
                setCursorAction(5);
                break;
            }
            if(keyTapped(4))
            {
                if(selectMode == 0)
                {
                    moveGridCursor(3);
                    state = 204;
                }
                break;
            }
            if(keyTapped(3))
            {
                if(selectMode == 0)
                {
                    moveGridCursor(2);
                    state = 204;
                }
                break;
            }
            if(keyTapped(1))
            {
                if(selectMode == 0)
                {
                    moveGridCursor(0);
                    state = 204;
                }
                break;
            }
            if(keyTapped(2))
            {
                if(selectMode == 0)
                {
                    moveGridCursor(1);
                    state = 204;
                }
                break;
            }
            if(keyTapped(13))
            {
                if(selectMode == 0)
                {
                    moveGridCursor(6);
                    state = 204;
                }
                break;
            }
            if(keyTapped(15))
            {
                if(selectMode == 0)
                {
                    moveGridCursor(7);
                    state = 204;
                }
                break;
            }
            if(keyTapped(7))
            {
                if(selectMode == 0)
                {
                    moveGridCursor(4);
                    state = 204;
                }
                break;
            }
            if(keyTapped(9) && selectMode == 0)
            {
                moveGridCursor(5);
                state = 204;
            }
            break;
        }
        requestRedraw();
    }

    private static void paintJokerBonus(Graphics g)
    {
        paintBackgroundImage(g);
        int px = 61;
        int py = 82;
        drawStockPile(g, 160 - 10, 37, 0);
        for(int col = 0; col < 3; col++)
        {
            for(int row = 0; row < 2; row++)
            {
                if(isCard(tableau[col][row]))
                    if(isFaceUp(tableau[col][row]))
                        drawCard(g, tableau[col][row], px, py, false, true);
                    else
                        drawBack(g, px, py, true);
                py += 37;
            }

            px += 80;
            py = 82;
        }

        drawnCardCount = 0;
        if(state == 216)
            drawStockPile(g, slideX, slideY, 0);
        if(firstPick != 0)
            drawCard(g, (byte)firstPick, 160 + 6, 150 + 37, false, true);
        else
            sprites[18].drawFrame(g, 5, 160 + 6, 150 + 37, 0);
        if(secondPick != 0)
            drawCard(g, (byte)secondPick, 160 + 41, 150 + 37, false, true);
        else
            sprites[18].drawFrame(g, 5, 160 + 41, 150 + 37, 0);
        drawnCardCount = 0;

        currentGraphics = g;
        if(!swapAnimator.isFinished())
            swapAnimator.draw();
    }

    private static void startCardSlide(int startX, int startY, int targetX, int targetY)
    {
        slideX = startX;
        slideY = startY;
        slideTargetX = targetX;
        slideTargetY = targetY;
        if(startX < targetX)
            slideStepX = 4;
        else
        if(startX > targetX)
            slideStepX = -4;
        else
            slideStepX = 0;
        if(startY < targetY)
            slideStepY = 5;
        else
        if(startY > targetY)
            slideStepY = -5;
        else
            slideStepY = 0;
    }

    private static void initBonusResult()
    {
        handCursorVisible = false;
        int firstRankIndex = ((firstPick & 127) >> 3);
        int secondRankIndex = ((secondPick & 127) >> 3);
        if(firstRankIndex == 14 && secondRankIndex == 14)
            openConfirmDialog(5);
        else
        if(firstRankIndex == 14 || secondRankIndex == 14)
            openConfirmDialog(4);
        else
        {
            if(pieceAvailable)
            {
                state = 1;
                showMessage(getText(284), -1, false, false);
            } else
            {
                state = 3;
            }
            completeMode(gameSlot);
        }
        repaintMode = 1;
        requestRedraw();
    }

    private static void updateBonusResult()
    {
        if(state == 1)
        {
            int i1 = randomRange(0, countSlots(1));
            pendingPiece[0] = (byte)findSlot(i1);
            writeSaveData();
            showMessage((new StringBuffer()).append(getText(285)).append("\n").append(getText(291 + pendingPiece[0])).toString(), -1, false, false);
            state++;
        } else
        if(state == 2)
        {
            screenId = 122;
            openConfirmDialog(3);
            state++;
        } else
        if(state == 3)
        {
            int i1 = firstPick;
            if(randomRange(0, 2) == 1)
                i1 = secondPick;
            bonusStarted = false;
            showMessage(getText(365 + ((i1 & 127) >> 3) + ((i1 & 6) >> 1) * 4), 6, true, true);
            screenId = -1;
        }
        requestRedraw();
    }

    private static void paintBonusResult(Graphics g)
    {
        paintJokerBonus(g);
    }

    private static void openPauseMenu()
    {
        statusBarDirty = true;
        if(tutorialRunning || playMode == 3)
        {
            pauseScriptId = 46;
            pauseItemCount = 6;
        } else
        {
            switch(playMode)
            {
            case 0:
                pauseScriptId = 45;
                pauseItemCount = 7;
                break;

            case 1:
                pauseScriptId = 15;
                pauseItemCount = 7;
                break;
                
            default:
            	break;
            }
        }
        setScreenSoftKeys(105);
        savedHandCursorVisible = handCursorVisible;
        handCursorVisible = false;
        pauseMenuIndex = 0;
        playSound(31);
        stopSound();
        drawPauseMenuItems();
    }

    private static void drawPauseMenuItems()
    {
        for(int pauseItem = 0; pauseItem < pauseItemCount; pauseItem++)
        {
            loadLayoutElement(pauseScriptId, pauseItem + 1);
            elementPalette = pauseItem == pauseMenuIndex ? 0 : 1;
            storeLayoutElement(pauseScriptId, pauseItem + 1);
            loadLayoutElement(pauseScriptId, pauseItem + 10);
            elementVisible = pauseItem == pauseMenuIndex;
            storeLayoutElement(pauseScriptId, pauseItem + 10);
        }

        requestRedraw();
    }

    private static void handlePauseMenuInput()
    {
        if(keyTapped(1))
        {
            pauseMenuIndex--;
            if(pauseMenuIndex < 0)
                pauseMenuIndex = (pauseItemCount - 1);
            drawPauseMenuItems();
        } else
        if(keyTapped(2))
        {
            pauseMenuIndex++;
            if(pauseMenuIndex > (pauseItemCount - 1))
                pauseMenuIndex = 0;
            drawPauseMenuItems();
        } else
        if(isKeyPressed(5) || isKeyPressed(18))
        {
            switch(pauseMenuIndex)
            {
            case 0:
                setNextScreen(screenId, true, false);
                break;

            case 1:
                if(screenId == 33)
                {
                    openConfirmDialog(10);
                    break;
                }
                if(!tutorialRunning && playMode != 3)
                {
                    if(playMode == 1)
                    {
                        openConfirmDialog(7);
                        break;
                    }
                    if(playMode == 0)
                        openConfirmDialog(0);
                    break;
                }
                openConfirmDialog(11);
                break;

            case 2:
                setNextScreen(110, false, true);
                break;

            case 3:
                cursorIndex = 0;
                setNextScreen(12, false, true);
                break;

            case 6:
                openConfirmDialog(8);
                break;

            case 5:
                if(!tutorialRunning && playMode == 1)
                    openConfirmDialog(9);
                else
                if(!tutorialRunning && playMode != 3)
                    openConfirmDialog(9);
                else
                    openConfirmDialog(8);
                break;
            case 4:
                if(!tutorialRunning && playMode == 1)
                {
                    openConfirmDialog(18);
                    break;
                }
                if(!tutorialRunning && playMode != 3)
                {
                    openConfirmDialog(12);
                    break;
                }
                openConfirmDialog(9);
                break;
            default:
                break;
            }
            playSound(34);
        } else
        if(isKeyPressed(19))
        {
            setNextScreen(screenId, true, false);
            playSound(34);
        }
    }

    private static void resumeGame()
    {
        setScreenSoftKeys(screenId);
        handCursorVisible = savedHandCursorVisible;
        repaintMode = 1;
        if(state == 200)
            state = 204;
        requestRedraw();
    }

    private static void paintPauseMenu(Graphics g)
    {
        g.setClip(0, 0, 320, 240);
        drawCommands(g, pauseScriptId, 0, 0);
    }

    private static void refreshOptionItems()
    {
        loadLayoutElement(listScriptId, 1);
        elementTexts[0] = (new StringBuffer()).append(getText(606)).append(": ").append(audioEnabled ? getText(607) : getText(608)).toString();
        elementTextSlot = 0;
        storeLayoutElement(listScriptId, 1);
        loadLayoutElement(listScriptId, 2);
        elementTexts[1] = (new StringBuffer()).append(getText(609)).append(": ").append(configData[6] != 0 ? getText(607) : getText(608)).toString();
        elementTextSlot = 1;
        storeLayoutElement(listScriptId, 2);
        loadLayoutElement(listScriptId, 3);
        elementTexts[2] = (new StringBuffer()).append(getText(610)).append(": ").append(configData[7] != 0 ? getText(607) : getText(608)).toString();
        elementTextSlot = 2;
        storeLayoutElement(listScriptId, 3);
        for(int optionItem = 0; optionItem < listItemCount; optionItem++)
        {
            loadLayoutElement(listScriptId, optionItem + 1);
            elementPalette = optionItem == cursorIndex ? 0 : 1;
            storeLayoutElement(listScriptId, optionItem + 1);
            loadLayoutElement(listScriptId, optionItem + 10);
            elementVisible = optionItem == cursorIndex;
            storeLayoutElement(listScriptId, optionItem + 10);
        }

        requestRedraw();
    }


    public static byte[] bitmapData;

    public static boolean fadeLevelUnused;

    public static int scoreLow;
    public static int healthBonus;

    public static int cellHeight;

    public static Image titleImage;
    public static Graphics frameBuffer;

    static int brickRows;

    public static int listReturnScreen;
    static int shownYear;
    static int shownMonth;
    static int shownDay;
    static int shownDate;
    static int todayDate;
    static int currentYear;
    static int currentMonth;
    static int currentDay;

    static int monthStartWeekday;
    public static int recordsMenuIndex;
    public static int pageScroll;
    public static int maxPageScroll;
    public static int contentHeight;
    public static int pageThumbHeight;

    public static boolean pageNeedsRedraw;

    public static int cardCount2;
    static int shownMonthDays;
    static int firstDayColumn;
    static int dayColumn;


    static int elementWidth;

    static int elementOpcode;

    static short[][] ruleLists;

    private static void initOptions() {
        if (mainMenuItem == 4) {
            listReturnScreen = 3;
            listItemCount = 4;
            if (configData[2] > 0 || configData[3] > 0 || configData[4] > 0) {
                listScriptId = 50;
            } else {
                listScriptId = 56;
                listItemCount--;
            }
        } else {
            if (tutorialRunning || playMode == 3) {
                listReturnScreen = 105;
                listScriptId = 47;
                listItemCount = 1;
            } else {
                listReturnScreen = 105;
                listScriptId = 17;
                listItemCount = 3;
            }
        }
        cursorIndex = 0;
        refreshOptionItems();
        setSoftKeyLabels(1, 0);
    }

    private static void updateOptions() {
        if (keyTapped(1)) {
            if (--cursorIndex < 0) {
                cursorIndex = listItemCount - 1;
            }
            refreshOptionItems();
        } else if (keyTapped(2)) {
            if (++cursorIndex > listItemCount - 1) {
                cursorIndex = 0;
            }
            refreshOptionItems();
        } else if (isKeyPressed(5) || isKeyPressed(18)) {
            switch (cursorIndex) {
                case 0:
                    audioEnabled = !audioEnabled;
                    if (!audioEnabled) {
                        stopSound();
                    } else if (lastScreen == 3) {
                        playSound(0);
                    }
                    break;
                case 1:
                    configData[6] = (byte)(1 - configData[6]);
                    break;
                case 2:
                    configData[7] = (byte)(1 - configData[7]);
                    if (configData[7] != 0) {
                        cardZoomVisible = false;
                    }
                    break;
                case 3:
                    openConfirmDialog(14);
                    break;
                default:
                    break;
            }
            refreshOptionItems();
            playSound(34);
        } else if (isKeyPressed(19)) {
            saveConfig();
            setNextScreen(listReturnScreen, false, false);
            setScreenSoftKeys(listReturnScreen);
            redrawAfterSwitch = true;
            playSound(34);
        }
    }

    private static void paintOptions(Graphics g) {
        g.setClip(0, 0, 320, 240);
        drawCommands(g, listScriptId, 0, 0);
    }

    private static void drawHelpMenuItems() {
        for (int i = 0; i < listItemCount; i++) {
            loadLayoutElement(listScriptId, i + 1);
            elementPalette = i == cursorIndex ? 0 : 1;
            storeLayoutElement(listScriptId, i + 1);
            loadLayoutElement(listScriptId, i + 10);
            elementVisible = i == cursorIndex;
            storeLayoutElement(listScriptId, i + 10);
        }
        requestRedraw();
    }

    private static void initHelpMenu() {
        if (playMode == 2) {
            listReturnScreen = 3;
            listScriptId = 19;
            listItemCount = 8;
        } else {
            if (!tutorialRunning && playMode != 3 && playMode != 0) {
                listReturnScreen = 105;
                listScriptId = 48;
                listItemCount = 7;
            } else {
                listReturnScreen = 105;
                listScriptId = 49;
                listItemCount = 2;
            }
        }
        drawHelpMenuItems();
        setSoftKeyLabels(1, 0);
    }

    private static void updateHelpMenu() {
        if (keyTapped(1)) {
            if (--cursorIndex < 0) {
                cursorIndex = listItemCount - 1;
            }
            drawHelpMenuItems();
        } else if (keyTapped(2)) {
            if (++cursorIndex > listItemCount - 1) {
                cursorIndex = 0;
            }
            drawHelpMenuItems();
        } else if (isKeyPressed(5) || isKeyPressed(18)) {
            // menus other than 19 have no entry for case 1, so later items shift by one
            int i = (listScriptId == 19 || cursorIndex <= 0) ? cursorIndex : (cursorIndex + 1);
            switch (i) {
                case 0:
                    if (playMode == 2) {
                        gameSlot = 0;
                        setNextScreen(1, false, true);
                    } else {
                        int j = playMode != 1 ? gameSlot : levelGames[currentLevel][gameSlot] - 20;
                        showTextPage(getText(622 + j), getText(636 + j));
                    }
                    break;
                case 1:
                    gameSlot = 0;
                    playMode = 3;
                    setNextScreen(1, true, true);
                    break;
                case 2:
                    showTextPage(getText(614), getText(650));
                    break;
                case 3:
                    showTextPage(getText(616), getText(652));
                    break;
                case 4:
                    showTextPage(getText(617), getText(653));
                    break;
                case 5:
                    showTextPage(getText(620), getText(654));
                    break;
                case 6:
                    showTextPage(getText(618), getText(655));
                    break;
                case 7:
                    showTextPage(getText(619), getText(656));
                    break;
            }
            playSound(34);
        } else if (isKeyPressed(19)) {
            setNextScreen(listReturnScreen, false, false);
            setScreenSoftKeys(listReturnScreen);
            redrawAfterSwitch = true;
            playSound(34);
        }
    }

    private static void paintHelpMenu(Graphics g) {
        g.setClip(0, 0, 320, 240);
        drawCommands(g, listScriptId, 0, 0);
    }

    private static void drawStatusBar(Graphics g, boolean showTime, boolean showMoves) {
        if (showMoves && playMode != 3 && !tutorialRunning) {
            sprites[34].drawFrame(g, 2, 0, 0, 0);
            if (playMode == 1 && screenId != 32) {
                if (cardsCleared < cardTarget) {
                    sprites[22].setPalette(1);
                } else if (cardsCleared == cardTarget) {
                    sprites[22].setPalette(0);
                } else {
                    sprites[22].setPalette(2);
                }
            } else {
                sprites[22].setPalette(0);
            }
            int maxScore = deckLength;
            if (screenId == 21) {
                maxScore = 35;
            } else if (screenId == 25) {
                maxScore = 48;
            }
            sprites[22].drawString(g, "" + cardsCleared + "\\0/" + (playMode == 1 && screenId != 32 ? cardTarget : maxScore), 40, 2, 20);
        }
        if (showTime && playMode != 3 && !tutorialRunning) {
            sprites[22].setPalette(0);
            sprites[34].drawFrame(g, 3, 0, 0, 0);
            sprites[22].drawString(g, formatTime(roundTimeMs / 1000), 280, 2, 24);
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

    private static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    private static void setMonth(int monthIndex) {
        calendar.set(1, shownYear);
        calendar.set(2, monthIndex);
        shownMonthDays = daysInMonth[monthIndex];
        if (isLeapYear(shownYear) && monthIndex == 1) {
            shownMonthDays++;
        }
        if (shownDay < 1) {
            shownDay += shownMonthDays;
        }
        calendar.set(5, 1);
        // weekday of the first day of the month, 0 = Sunday
        monthStartWeekday = calendar.get(7) - 1;
        firstDayColumn = dayColumn = monthStartWeekday;
    }

    private static void drawRecordsMenu() {
        for (int i = 0; i < 4; i++) {
            loadLayoutElement(35, i + 1);
            elementPalette = recordsMenuIndex == i ? 2 : 0;
            storeLayoutElement(35, i + 1);
            loadLayoutElement(35, i + 10);
            elementPalette = recordsMenuIndex == i ? 0 : 1;
            storeLayoutElement(35, i + 10);
            loadLayoutElement(35, i + 24);
            elementPalette = recordsMenuIndex == i ? 1 : 0;
            storeLayoutElement(35, i + 24);
        }
    }

    private static void updateRecordsMenu() {
        if (keyTapped(1)) {
            if (--recordsMenuIndex < 0) {
                recordsMenuIndex = 3;
            }
            drawRecordsMenu();
            requestRedraw();
        } else if (keyTapped(2)) {
            if (++recordsMenuIndex >= 4) {
                recordsMenuIndex = 0;
            }
            drawRecordsMenu();
            requestRedraw();
        } else if (isKeyPressed(5) || isKeyPressed(18)) {
            playSound(34);
            switch (recordsMenuIndex) {
                default: break;
                case 0:
                    loadDiaryHistory();
                    shownMonth = currentMonth;
                    shownDay = currentDay;
                    shownYear = currentYear;
                case 3:
                    setNextScreen(103, true, true);
                    break;
                case 1:
                    setNextScreen(220, true, true);
                    break;
                case 2:
                    loadChallengeMasks();
                    setNextScreen(102, false, true);
                    break;
            }
        } else if (isKeyPressed(19)) {
            startTransition(3);
        }
    }

    private static void paintRecordsMenu(Graphics g) {
        drawCommands(g, 35, 0, 0);
    }

    private static void drawGameRecords() {
        for (int i = 0; i < 12; i++) {
            loadLayoutElement(38, i + 1);
            elementPalette = gameSlot == i ? 2 : 0;
            storeLayoutElement(38, i + 1);
            loadLayoutElement(38, i + 20);
            elementPalette = gameSlot == i ? 2 : 0;
            storeLayoutElement(38, i + 20);
        }
        loadLayoutElement(38, 40);
        elementTextSlot = 0;
        elementTexts[0] = getText(elementTextId) + " " + getText(16 + gameSlot);
        storeLayoutElement(38, 40);
        short challengeMask = challengeBits[gameSlot];
        loadLayoutElement(38, 41);
        elementTextSlot = 1;
        elementTexts[1] = getText(elementTextId) + " " + countBits(challengeMask & 7) + "/3";
        storeLayoutElement(38, 41);
        loadLayoutElement(38, 42);
        elementTextSlot = 2;
        elementTexts[2] = getText(elementTextId) + " " + countBits(challengeMask >> 3 & 7) + "/3";
        storeLayoutElement(38, 42);
        loadLayoutElement(38, 43);
        elementTextSlot = 3;
        elementTexts[3] = getText(elementTextId) + " " + countBits(challengeMask >> 6 & 7) + "/3";
        storeLayoutElement(38, 43);
    }

    private static void updateGameRecords() {
        if (moveGameCursor()) {
            drawGameRecords();
        } else if (isKeyPressed(19)) {
            setNextScreen(100, true, true);
        } else if (isKeyPressed(5) || isKeyPressed(18)) {
            setNextScreen(103, true, true);
        }
        requestRedraw();
    }

    private static void paintGameRecords(Graphics g) {
        drawCommands(g, 38, 0, 0);
    }

    private static void initCalendar() {
        setSoftKeyLabels(1, 0);
        loadLayoutElement(40, 19);
        elementTextId = 523;
        storeLayoutElement(40, 19);
        for (int i = 20; i < 26; i++) {
            loadLayoutElement(40, i);
            elementTextId = 524 + i - 20;
            storeLayoutElement(40, i);
        }
        updateDiaryStats();
        requestRedraw();
    }

    private static void moveCalendar(int n) {
        shownDay += n;
        if (shownDay < 1) {
            if (--shownMonth < 0) {
                shownMonth = 11;
                calendar.set(1, --shownYear);
            }
        } else if (shownDay > shownMonthDays) {
            shownDay -= shownMonthDays;
            if (++shownMonth > 11) {
                shownMonth = 0;
                calendar.set(1, ++shownYear);
            }
        }
        setMonth(shownMonth);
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
            setNextScreen(3, true, true);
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

    private static void handleCalendarKeys() {
        if (isKeyPressed(18) || isKeyPressed(5)) {
            setNextScreen(lastScreen, false, true);
        } else if (isKeyPressed(19)) {
            setNextScreen(lastScreen, false, true);
            shownYear = currentYear;
            shownMonth = currentMonth;
            shownDay = currentDay;
            shownDate = todayDate;
        } else {
            updateCalendar();
        }
    }

    private static void paintCalendar(Graphics g) {
        drawCommands(g, 40, 0, 0);
        int px, py, row = 0;
        for (int i = 1; i <= shownMonthDays; i++) {
            px = 97 + dayColumn * 22;
            py = 94 + row * 20;
            if (i == shownDay) {
                g.setColor(0xFFFFFF);
                g.drawRect(87 + dayColumn * 22, 84 + row * 20, 19, 17);
            }
            dayColumn++;
            sprites[22].setPalette(dayColumn == 1 ? 1 : 0);
            sprites[22].drawString(g, "" + i, px, py, 3);
            if (dayColumn == 7) {
                row++;
                dayColumn = 0;
            }
        }
        dayColumn = firstDayColumn;
    }

    private static void layoutText() {
        pageScroll = 0;
        sprites[3].setLineSpacing(1);
        loadLayoutElement(41, 4);
        int visibleHeight, textAreaHeight, n = elementHeight;
        if (recordsMenuIndex == 2) {
            loadLayoutElement(54, 20);
            contentHeight = elementHeight;
        } else {
            sprites[3].wrapText(dateText, elementWidth);
            short[] ss = null;
            ss = sprites[3].wrapText(dateText, elementWidth);
            contentHeight = ss[0] * (sprites[3].getLineHeight() + sprites[3].getLineSpacing());
        }
        maxPageScroll = contentHeight - n;
        loadLayoutElement(39, 1);
        visibleHeight = elementHeight;
        loadLayoutElement(41, 4);
        textAreaHeight = elementHeight;
        n = elementY;
        loadLayoutElement(41, 3);
        // scroll thumb height in proportion to the visible part of the content
        pageThumbHeight = elementHeight = visibleHeight >= contentHeight ? textAreaHeight : visibleHeight * textAreaHeight / contentHeight;
        elementY = n;
        storeLayoutElement(41, 3);
    }

    private static void initRecordPage() {
        pageNeedsRedraw = true;
        maxPageScroll = 100;
        int cursorCell, pieceId;
        setSoftKeyLabels(-1, 0);
        switch (recordsMenuIndex) {
            default:
                break;
            case 0:
                setSoftKeyLabels(9, 0);
                loadLayoutElement(39, 2);
                elementTextId = 513;
                storeLayoutElement(39, 2);
                loadLayoutElement(39, 10);
                elementFrame = 0;
                storeLayoutElement(39, 10);
                setMonth(shownMonth);
                updateDiaryStats();
                break;
            case 1:
                loadLayoutElement(39, 2);
                elementTextId = 514;
                storeLayoutElement(39, 2);
                loadLayoutElement(39, 3);
                cursorCell = cursorRow * 9 + cursorCol;
                elementTexts[0] = new StringBuffer().append(getText(665)).append(" ").append(cursorCell + 1).toString();
                elementTextSlot = 0;
                elementOpcode = 0;
                storeLayoutElement(39, 3);
                loadLayoutElement(39, 10);
                elementFrame = 1;
                storeLayoutElement(39, 10);
                pieceId = absValue(boardCells[cursorCell]);
                dateText = "\\1" + getText(665) + "\n\\0" + getText(291 + pieceId);
                int row = rowOf(pieceId), col;
                if ((col = colOf(pieceId)) >= 4) {
                    col += 2;
                } else if (col >= 3) {
                    col++;
                }
                int item = levelGames[row][col] - 20;
                if (pieceStates[pieceId] == 2) {
                    dateText += "\n\n\\1" + getText(666) + "\n\\0" + getText(675) + " " + getText(535 + row) + "\n" + getText(564) + " " + getText(16 + item);
                }
                layoutText();
                break;
            case 2:
                dateText = "";
                loadLayoutElement(39, 2);
                elementTextId = 515;
                storeLayoutElement(39, 2);
                loadLayoutElement(39, 3);
                elementTexts[9] = getText(16 + gameSlot);
                elementTextSlot = 9;
                elementOpcode = 0;
                storeLayoutElement(39, 3);
                loadLayoutElement(39, 10);
                elementFrame = 2;
                storeLayoutElement(39, 10);
                loadLayoutElement(41, 4);
                layoutText();
                for (int k = 1; k < 10; k++) {
                    boolean challengeOpen = (challengeBits[gameSlot] & 1 << k - 1) == 0;
                    loadLayoutElement(54, k);
                    elementTexts[k - 1] = getChallengeText(gameSlot, k - 1);
                    if (countWrappedLines(elementTexts[k - 1], 54, k) == 1) {
                        elementTexts[k - 1] = "\n" + elementTexts[k - 1];
                    }
                    elementTextSlot = k - 1;
                    storeLayoutElement(54, k);
                    loadLayoutElement(54, k + 10);
                    elementVisible = !challengeOpen;
                    storeLayoutElement(54, k + 10);
                    loadLayoutElement(54, k + 20);
                    elementVisible = !challengeOpen;
                    elementFrame = gameSlot;
                    storeLayoutElement(54, k + 20);
                    loadLayoutElement(54, k + 30);
                    elementVisible = challengeOpen;
                    storeLayoutElement(54, k + 30);
                }
                break;
            case 3:
                initStats();
                break;
        }
        loadLayoutElement(39, 20);
        elementVisible = recordsMenuIndex == 0 || recordsMenuIndex == 3;
        storeLayoutElement(39, 20);
        loadLayoutElement(39, 21);
        elementVisible = recordsMenuIndex == 0 || recordsMenuIndex == 3;
        storeLayoutElement(39, 21);
        requestRedraw();
    }

    private static void initStats() {
        loadLayoutElement(39, 2);
        elementTextId = 516;
        storeLayoutElement(39, 2);
        loadLayoutElement(39, 3);
        elementTextId = 16 + gameSlot;
        elementTextSlot = -1;
        storeLayoutElement(39, 3);
        loadLayoutElement(39, 10);
        elementFrame = 3;
        storeLayoutElement(39, 10);
        loadLayoutElement(51, 1);
        elementTexts[0] = formatScore(levelStats[gameSlot][0]);
        elementTextSlot = 0;
        storeLayoutElement(51, 1);
        loadLayoutElement(51, 2);
        elementTexts[1] = "" + levelStats[gameSlot][1];
        elementTextSlot = 1;
        storeLayoutElement(51, 2);
        loadLayoutElement(51, 3);
        elementTexts[2] = "" + levelStats[gameSlot][2];
        elementTextSlot = 2;
        storeLayoutElement(51, 3);
        int percent = levelStats[gameSlot][1] == 0 ? 0 : levelStats[gameSlot][2] * 100 / levelStats[gameSlot][1];
        loadLayoutElement(51, 4);
        elementTexts[3] = percent + "%";
        elementTextSlot = 3;
        storeLayoutElement(51, 4);
        loadLayoutElement(51, 5);
        elementTexts[4] = formatTime(totalTimeSec);
        elementTextSlot = 4;
        storeLayoutElement(51, 5);
        loadLayoutElement(51, 6);
        elementTexts[5] = formatScore(gold);
        elementTextSlot = 5;
        storeLayoutElement(51, 6);
        dateText = "";
        layoutText();
    }

    private static void updateScroll() {
        int n = 0;
        boolean update = false;
        if (isKeyPressed(5) || isKeyPressed(18)) {
            switch (recordsMenuIndex) {
                case 0:
                    setNextScreen(219, true, true);
                    break;
            }
        } else if (isKeyPressed(3)) {
            n = -1;
        } else if (isKeyPressed(4)) {
            n = 1;
        } else if (isKeyHeld(1)) {
            if (pageScroll > 0) {
                pageScroll -= 6;
            }
            update = true;
        } else if (isKeyHeld(2)) {
            if (pageScroll < maxPageScroll) {
                pageScroll += 6;
            }
            update = true;
        } else if (isKeyPressed(19)) {
            setNextScreen(recordsMenuIndex == 0 ? 100 : lastScreen, true, true);
        }
        if (n != 0) {
            if (recordsMenuIndex == 0) {
                moveCalendar(n);
                layoutText();
            } else if (recordsMenuIndex == 3) {
                gameSlot += n;
                if (gameSlot < 0) {
                    gameSlot = 11;
                } else if (gameSlot > 11) {
                    gameSlot = 0;
                }
                initStats();
            }
            update = true;
            pageNeedsRedraw = true;
        }
        if (update) {
            requestRedraw();
        }
    }

    private static void paintScroll(Graphics g) {
        if (pageNeedsRedraw) {
            g.setClip(0, 0, 320, 240);
            drawCommands(g, 39, 0, 0);
            pageNeedsRedraw = false;
        }
        loadLayoutElement(39, 1);
        int cx = elementX;
        int cy = elementY;
        int viewportHeight = elementHeight;
        g.setClip(elementX, elementY, elementWidth, elementHeight);
        loadLayoutElement(41, 4);
        int pageTextHeight = elementHeight, pageTextTop = elementY, pageTextWidth = elementWidth, pageTextLeft = elementX;
        loadLayoutElement(41, 3);
        // move the scroll thumb along with the scroll offset
        elementY = viewportHeight >= contentHeight ? pageTextTop : pageTextTop + pageScroll * (pageTextHeight - pageThumbHeight) / (contentHeight - pageTextHeight);
        storeLayoutElement(41, 3);
        drawCommands(g, 41, cx, cy);
        int px = cx + pageTextLeft, py = cy + pageTextTop, ty = py - pageScroll % 16 - 4;
        // ruled lines that scroll together with the text
        for (int i = 1; i <= pageTextHeight + 16; i += 16) {
            g.setColor(10721210);
            g.drawLine(px, ty + i, px + pageTextWidth, ty + i);
        }
        if (recordsMenuIndex == 2) {
            drawCommands(g, 54, 0, -4 - pageScroll);
        } else if (recordsMenuIndex == 3) {
            drawCommands(g, 51, 0, 0);
        } else {
            short[] pageLines = sprites[3].wrapText(dateText, elementWidth);
            sprites[3].setPalette(0);
            sprites[3].drawWrappedText(g, dateText, pageLines, px, py - pageScroll, 0, -1, 20);
        }
    }

    private static void initPictureBoard() {
        if (lastScreen != 103) {
            cursorCol = 0;
            cursorRow = 0;
        }
        loadSaveData();
        refreshGridCell();
    }

    private static void refreshGridCell() {
        if (pieceStates[absValue(boardCells[cursorRow * 9 + cursorCol])] == 2 || absValue(boardCells[cursorRow * 9 + cursorCol]) == pendingPiece[0]) {
            setSoftKeyLabels(1, 0);
        } else {
            setSoftKeyLabels(-1, 0);
        }
        requestRedraw();
    }

    private static void handleGridKeys() {
        if (isKeyPressed(18) || isKeyPressed(5)) {
            if (leftSoftKeyLabel == 1) {
                setNextScreen(103, true, true);
            }
        } else if (isKeyPressed(19)) {
            setNextScreen(100, true, true);
        } else if (keyTapped(3)) {
            if (--cursorCol < 0) {
                cursorCol = 8;
            }
            refreshGridCell();
        } else if (keyTapped(4)) {
            if (++cursorCol >= 9) {
                cursorCol = 0;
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

    // Challenge masks of the 14 games: bit f of challengeBits[g] is set once the rule headed by flag f in
    // the game's rule list ("/4" entry 28 + g) has fired. markChallengeDone keeps the list in RMS
    // "bnr" + g with each fired flag overwritten by 357; ruleLists keeps the shipped lists for getChallengeText.
    private static void loadChallengeMasks() {
        if (ruleLists == null) {
            ruleLists = new short[14][];
            openPack("/4");
            for (int g = 0; g < 14; g++) {
                byte[] entry = readEntryBytes(28 + g);
                ruleLists[g] = new short[entry.length >> 1];
                setReadSource(entry, 0);
                for (int i = 0; i < ruleLists[g].length; i++) {
                    ruleLists[g][i] = readShort();
                }
            }
            closeStream();
        }
        challengeBits = new short[14];
        for (int g = 0; g < 14; g++) {
            byte[] stored = readRecordStore(new StringBuffer().append("bnr").append(g).toString());
            if (stored != null) {
                setReadSource(stored, 0);
                short[] rules = readShortArray();
                for (int i = 0; i < rules.length; i++) {
                    if (rules[i] == 357) {
                        challengeBits[g] |= ruleLists[g][i];
                    }
                }
            }
        }
    }

    // Text of challenge k of game g: the rule headed by flag 1 << k, worded as evaluateRules words it.
    private static String getChallengeText(int g, int k) {
        short[] rules = ruleLists[g];
        int flag = 0;
        for (int i = 0; i < rules.length; i++) {
            int n = rules[i];
            if (n < 257) {
                flag = n;
                continue;
            }
            int a = -1, b = -1;
            if (n == 260 || n == 261 || n == 263 || (n >= 265 && n <= 267) || n == 279 || n == 281 || n == 283 || n == 286) {
                a = rules[++i];
            } else if ((n >= 268 && n <= 272 && n != 270) || (n >= 276 && n <= 278)) {
                a = rules[++i];
                b = rules[++i];
            }
            if (flag != 1 << k) {
                continue;
            }
            switch (n) {
                case 260:
                    return a != -1 ? replaceText(getText(242), "%s", a + "") : getText(193);
                case 261:
                    if (a == -3) {
                        return getText(g == 9 || g == 4 ? 254 : 200);
                    }
                    return replaceText(getText(196), "%s", a + "");
                case 262:
                    return getText(194);
                case 263:
                    return replaceText(getText(a == -1 ? 253 : 243), "%s", a + "");
                case 264:
                    return getText(197);
                case 265:
                    return a == -1 ? getText(200) : replaceText(getText(208), "%s", a + "");
                case 266:
                    return getText(a == -1 ? 200 : g == 9 ? 211 : 210);
                case 267:
                    return a == 1 ? getText(212) : replaceText(getText(213), "%s", a + "");
                case 268:
                case 269:
                case 271:
                case 272:
                case 276:
                case 277:
                case 278:
                    return getText(b);
                case 270:
                    return getText(223);
                case 273:
                    return getText(207);
                case 274:
                    return getText(224);
                case 275:
                    return getText(225);
                case 279:
                    return getText(a);
                case 281:
                    return replaceText(getText(a == 4 ? 251 : 250), "%s", a + "");
                case 282:
                    return getText(247);
                case 283:
                    return getText(a == 2 ? 257 : 244);
                case 284:
                    return getText(258);
                case 285:
                    return getText(241);
                case 286:
                    return replaceText(getText(252), "%s", a + "");
                case 287:
                    return getText(245);
                case 288:
                    return getText(259);
                case 289:
                    return getText(260);
            }
        }
        return "";
    }



    private static void paintPictureBoard(Graphics graphics) {
        if (screenPhase == 0) {
            drawCommands(graphics, 42, 0, 0);
            loadLayoutElement(42, 1);
            if (countSlots(2) == 72) {
                sprites[48].drawFrame(graphics, 0, elementX, elementY, 0);
            } else {
                for (int row = 0; row < 8; row++) {
                    for (int col = 0; col < 9; col++) {
                        byte cellType = pieceStates[absValue(boardCells[row * 9 + col])];
                        int cellX = elementX + col * elementWidth + col;
                        int cellY = elementY + row * elementHeight + row;
                        graphics.setClip(cellX, cellY, elementWidth, elementHeight);
                        if (cellType == 2) {
                            sprites[48].drawFrame(graphics, 0, elementX, elementY, 0);
                        } else {
                            if (absValue(boardCells[row * 9 + col]) == pendingPiece[0]) {
                                graphics.setColor(10428448);
                            } else if (cellType == 0 || cellType == 1) {
                                if (boardCells[row * 9 + col] >= 0) {
                                    graphics.setColor(11170494);
                                } else {
                                    graphics.setColor(11706762);
                                }
                            }
                            graphics.fillRect(cellX, cellY, elementWidth, elementHeight);
                        }
                    }
                }
            }
        }
        frameGraphics.setClip(0, 0, 320, 240);
        frameGraphics.drawImage(backgroundImage, 0, 0, 0);
        frameGraphics.setColor(0xFFFFFF);
        frameGraphics.drawRect(elementX + cursorCol * elementWidth + cursorCol - 1,
                elementY + cursorRow * elementHeight + cursorRow - 1, elementWidth + 1, elementHeight + 1);
    }

    private static int pickDiaryCommentId(int kind, int value) {
        int code;
        switch (kind) {
        case 0:
            code = -1;
            break;
        case 1:
            code = 481;
            break;
        case 2:
            code = -1;
            if (value == 0) {
                code = 486;
            } else if (value > 0 && value <= 35) {
                code = 491;
            } else if (value > 35 && value <= 60) {
                code = 496;
            } else if (value > 60 && value <= 99) {
                code = 501;
            } else if (value == 100) {
                code = 506;
            }
            break;
        default:
            code = -1;
        }
        return code + randomRange(0, 5);
    }

    private static void saveDiaryData() {
        writeRecordStore("drtd", diaryBuffer, 0, diaryBuffer.length);
    }

    private static void loadPlayerData() {
        playerData = readRecordStore("drpc");
        if (playerData == null) {
            playerData = new byte[64];
            setWriteTarget(playerData, 0);
            writeShort(0);
        }
    }

    private static void savePlayerData() {
        writeRecordStore("drpc", playerData, 0, playerData.length);
    }

    private static void resetDiaryData() {
        deleteRecordStore("drtd");
        loadDiaryData();
    }

    // Loads today's diary entry; an entry from another day is appended to the
    // "dr" history and a fresh entry is started for today.
    private static void loadDiaryData() {
        boolean startNewEntry = false;
        diaryBuffer = readRecordStore("drtd");
        if (diaryBuffer != null) {
            setReadSource(diaryBuffer, 0);
            byte size = readByte();
            int date = readInt();
            if (todayDate != date) {
                startNewEntry = true;
                loadDiaryHistory();
                setReadSource(diaryHistory, 0);
                short historySize = readShort();
                int historyEntries = +readShort();
                if (historySize + 3 + size > diaryHistory.length) {
                    byte[] grown = new byte[historySize + 3 + size + 1000];
                    System.arraycopy(diaryHistory, 0, grown, 0, historySize + 2);
                    diaryHistory = grown;
                }
                System.arraycopy(diaryBuffer, 0, diaryHistory, historySize + 2, size + 1);
                setWriteTarget(diaryHistory, 0);
                writeShort(historySize + (size + 1));
                writeShort(++historyEntries);
                saveDiaryHistory();
            }
        } else {
            startNewEntry = true;
            loadDiaryHistory();
            saveDiaryHistory();
        }
        if (startNewEntry) {
            diaryBuffer = new byte[100];
            setWriteTarget(diaryBuffer, 0);
            writeByte(7);
            writeInt(todayDate);
            writeShort(pickDiaryCommentId(1, 0));
            writeByte(0);
            saveDiaryData();
        }
    }

    private static void deleteDiaryHistory() {
        deleteRecordStore("dr");
    }

    private static void saveDiaryHistory() {
        writeRecordStore("dr", diaryHistory, 0, diaryHistory.length);
        savePlayerData();
    }

    // "dr" layout: data size (short), entry count (short), then the entries;
    // each entry is its size (byte), packed date (int), text id (short) and
    // the number of game results that follow (byte).
    private static void loadDiaryHistory() {
        diaryHistory = readRecordStore("dr");
        if (diaryHistory == null) {
            diaryHistory = new byte[1000];
            setWriteTarget(diaryHistory, 0);
            skipWriteBytes(2); // size
            writeShort(1);
            writeByte(7);
            writeInt(currentDay - 1 << 16 | currentMonth << 8
                    | currentYear & 255);
            writeShort(511);
            writeByte(0);
            int size = writePos - 2;
            setWriteTarget(diaryHistory, 0);
            writeShort(size);
        }
        loadPlayerData();
    }

    private static int packDate(int day, int month, int year) {
        return day << 16 | month << 8 | year & 255;
    }

    private static void updateToday() {
        calendar = Calendar.getInstance();
        currentDay = calendar.get(5);
        currentMonth = calendar.get(2);
        currentYear = calendar.get(1);
        todayDate = packDate(currentDay, currentMonth, currentYear);
    }

    private static boolean findDiaryEntry(int target) {
        setReadSource(diaryHistory, 0);
        skipBytes(2);
        short count = readShort();
        for (int i = 0; i < count; i++) {
            int startPos = readPos;
            byte size = readByte();
            int key;
            if ((key = readInt()) == target) {
                recordOffset = startPos;
                return true;
            }
            skipBytes(size - 4);
        }
        return false;
    }

    private static void buildDiarySummary(boolean useDiary, boolean showText) {
        byte[] source = useDiary ? diaryBuffer : diaryHistory;
        int offset = useDiary ? 0 : recordOffset;
        int pct = 0;
        int totalWins = 0;
        int totalPlays = 0;
        int spare1 = 0;
        int spare2 = 0;
        setReadSource(source, offset);
        skipBytes(5);
        int commentId = readShort();
        byte entries = readByte();
        StringBuffer text = new StringBuffer();

        for (int i = 0; i < entries; i++) {
            int labelIndex = readByte() - 0x14;
            byte gameWins = readByte();
            byte gamePlays = readByte();
            totalWins += gameWins;
            totalPlays += gamePlays;
            if (showText) {
                if (gamePlays != 0) {
                    pct = 100 * gameWins / gamePlays;
                }
                text.append("\n");
                text.append(getText(16 + labelIndex));
                text.append(":\n");
                text.append(getText(261) + gamePlays + ""
                        + "\n");
                text.append(getText(262) + pct + "%"
                        + "\n");
            }
        }
        int winPercent = 0;
        if (totalPlays != 0) {
            winPercent = 100 * totalWins / totalPlays;
        }
        if (showText) {
            diaryReport = text.toString();
        } else {
            commentId = pickDiaryCommentId(2, winPercent);
            setWriteTarget(diaryBuffer, 0);
            skipWriteBytes(5);
            writeShort(commentId);
            saveDiaryData();
        }
        diaryRemarkTextId = commentId;
        new StringBuffer().append("").append(winPercent).toString();
    }

    private static void updateDiaryStats() {
        shownDate = shownDay << 16 | shownMonth << 8 | shownYear & 255;
        boolean sameDay = todayDate == shownDate;
        boolean found = false;

        if (!sameDay) {
            found = findDiaryEntry(shownDate);
            if (!found) {
                diaryRemarkTextId = -1;
                diaryReport = "";
            }
        }
        if (found || sameDay) {
            buildDiarySummary(sameDay, true);
        }
        loadLayoutElement(39, 3);
        elementTexts[0] = formatCalendarDate();
        elementOpcode = 0;
        elementTextSlot = 0;
        storeLayoutElement(39, 3);
        loadLayoutElement(40, 26);
        elementOpcode = 0;
        elementTextSlot = 0;
        storeLayoutElement(40, 26);
        int weekday = (monthStartWeekday + shownDay - 1) % 7;
        new StringBuffer().append("day of week: ").append(weekday).toString();
        new StringBuffer().append("day of week1: ").append(weekday).toString();
        loadLayoutElement(40, 6);
        elementTextId = 658 + weekday;
        storeLayoutElement(40, 6);
        if (diaryRemarkTextId != -1) {
            diaryReport = new StringBuffer().append(getText(diaryRemarkTextId))
                    .append(diaryReport).toString();
        }
        dateText = diaryReport;
        layoutText();
    }

    private static void recordDiaryGame(int gameScreen, boolean isWin) {
        new StringBuffer().append("setDiaryGameInfo(").append(gameScreen)
                .append(", ").append(isWin).append(") ")
                .append(getText(16 + (gameScreen - 0x14))).toString();
        setReadSource(diaryBuffer, 0);
        byte size = readByte();
        skipBytes(6);
        int resultCount = readByte();

        for (int i = 0; i < resultCount; i++) {
            if (readByte() == gameScreen) {
                setWriteTarget(diaryBuffer, readPos);
                int winCount = readByte();
                if (isWin) {
                    winCount++;
                    writeByte(winCount);
                } else {
                    int playCount = readByte();
                    playCount++;
                    skipWriteBytes(1);
                    writeByte(playCount);
                }
                buildDiarySummary(true, false);
                return;
            }
            skipBytes(2);
        }
        setWriteTarget(diaryBuffer, size + 1);
        writeByte(gameScreen);
        writeByte(isWin ? 1 : 0);
        writeByte(isWin ? 0 : 1);
        resultCount++;
        int entrySize = writePos - 1;
        setWriteTarget(diaryBuffer, 0);
        writeByte(entrySize);
        skipWriteBytes(6);
        writeByte(resultCount);
        buildDiarySummary(true, false);
    }

    private static boolean moveGameCursor() {
        int dir;
        byte step;
        dir = 0;
        step = 0;

        if (keyTapped(3)) {
            dir = -1;
        } else if (keyTapped(4)) {
            dir = 1;
        } else if (keyTapped(2)) {
            if ((gameSlot < 4 && playMode == 1)
                    || (gameSlot < 8 && playMode != 1)) {
                step += 4;
            }
            dir = step;
        } else if (keyTapped(1)) {
            if (gameSlot >= 4) {
                step -= 4;
            }
            dir = step;
        }

        if (dir != 0) {
            gameSlot += dir;
            if (gameSlot < 0) {
                if (playMode == 1) {
                    gameSlot = 7;
                } else {
                    gameSlot = 11;
                }
            } else if ((gameSlot > 7 && playMode == 1)
                    || gameSlot > 11) {
                gameSlot = 0;
            }
            requestRedraw();
            return true;
        }
        return false;
    }

    private static void initTutorialData() {
        tutorialSeen = new byte[15];
    }

    private static void loadTutorialData() {
        if (tutorialSeen == null) {
            tutorialSeen = readRecordStore("tut");
        }
        if (tutorialSeen == null) {
            tutorialSeen = new byte[15];
        }
    }

    private static void saveTutorialData() {
        writeRecordStore("tut", tutorialSeen, 0, tutorialSeen.length);
    }

    // An offset of -1 keeps the current read position.
    private static void setReadSource(byte[] data, int offset) {
        readData = data;
        if (offset != -1) {
            readPos = offset;
        }
    }

    private static void skipBytes(int n) {
        readPos += n;
    }

    private static int readInt() {
        int val = (0xFF & readData[readPos++]) << 24;
        val |= (0xFF & readData[readPos++]) << 16;
        val |= (0xFF & readData[readPos++]) << 8;
        val |= 0xFF & readData[readPos++];
        return val;
    }

    private static short readShort() {
        int val = (0xFF & readData[readPos++]) << 8;
        val |= 0xFF & readData[readPos++];
        return (short) val;
    }

    private static byte readByte() {
        return readData[readPos++];
    }

    private static void readBytes(byte[] target, int offset, int length) {
        System.arraycopy(readData, readPos, target, offset,
                length);
        readPos += length;
    }

    private static byte[] readByteArray() {
        byte[] data = null;
        short length;
        if ((length = readShort()) != 0) {
            readBytes(data = new byte[length], 0, length);
        }
        return data;
    }

    private static short[] readShortArray() {
        short[] values = null;
        short length;
        if ((length = readShort()) != 0) {
            values = new short[length];
            for (int i = 0; i < length; i++) {
                values[i] = readShort();
            }
        }
        return values;
    }

    // An offset of -1 keeps the current write position.
    private static void setWriteTarget(byte[] target, int offset) {
        writeData = target;
        if (offset != -1) {
            writePos = offset;
        }
        bytesWritten = 0;
    }

    private static void skipWriteBytes(int n) {
        writePos += n;
    }

    private static void writeInt(int value) {
        writeData[writePos++] = (byte) (value >>> 24 & 0xff);
        writeData[writePos++] = (byte) (value >>> 16 & 0xff);
        writeData[writePos++] = (byte) (value >>> 8 & 0xff);
        writeData[writePos++] = (byte) (value & 0xff);
        bytesWritten += 4;
    }

    private static void writeShort(int value) {
        writeData[writePos++] = (byte) (value >>> 8 & 0xff);
        writeData[writePos++] = (byte) (value & 0xff);
        bytesWritten += 2;
    }

    private static void writeByte(int value) {
        writeData[writePos++] = (byte) value;
        bytesWritten++;
    }

    private static void writeBytes(byte[] source, int offset, int length) {
        System.arraycopy(source, offset, writeData, writePos, length);
        writePos += length;
    }

    private static void writeByteArray(byte[] data) {
        if (data == null) {
            writeShort(0);
        } else {
            writeShort(data.length);
            writeBytes(data, 0, data.length);
        }
    }

    private static void writeShortArray(short[] values) {
        if (values == null) {
            writeShort(0);
        } else {
            int length;
            writeShort(length = values.length);
            for (int i = 0; i < length; i++) {
                writeShort(values[i]);
            }
        }
    }

    private static void deleteRecordStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Throwable throwable) {
        }
    }

    private static byte[] readRecordStore(String name) {
        byte[] data = null;
        try {
            RecordStore store;
            data = (store = RecordStore.openRecordStore(name,
                    false)).enumerateRecords(null, null, false).nextRecord();
            store.closeRecordStore();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return data;
    }

    // Overwrites the first record of the store, or adds one if it is empty.
    private static void writeRecordStore(String name, byte[] data, int offset,
            int length) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                store.setRecord(store.enumerateRecords(null, null, false)
                        .nextRecordId(), data, offset, length);
            } catch (Throwable t) {
                store.addRecord(data, offset, length);
            }
            store.closeRecordStore();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private static void updatePhotoPicker() {
        if (screenPhase == 0) {
            fileCount = -1;
            fileScreenStep = 5;
            requestRedraw();
            return;
        }

        if (screenPhase == 2) {
            if (fileConnection != null) {
                try {
                    fileConnection.close();
                } catch (Throwable t) {
                }
                fileConnection = null;
            }
            return;
        }
        switch (fileScreenStep) {
        case 5:
            setSoftKeyLabels(4, 0);
            if (isKeyPressed(19)) {
                fileScreenStep = 3;
                requestRedraw();
                return;
            }
            if (isKeyPressed(18)) {
                fileCount = -1;
            }
            if (fileCount == -1) {
                boolean ok = handleFileAction(1) && fileConnection != null;
                if (ok) {
                    handleFileAction(3);
                    fileScreenStep = 4;
                } else {
                    fileCount = 0;
                }
                requestRedraw();
                return;
            }
            return;
        case 1:
            setSoftKeyLabels(4, 0);

            int dir = 0;
            if (isKeyPressed(3)) {
                dir = -1;
            } else if (isKeyPressed(4)) {
                dir = 1;
            } else if (isKeyPressed(5) || isKeyPressed(18)) {
                hasBackImage = true;
                setNextScreen(3, true, true);
                requestRedraw();
                return;
            } else if (isKeyPressed(19)) {
                fileScreenStep = 4;
                requestRedraw();
            }
            if (dir != 0) {
                fileIndex += dir;
                if (fileIndex < 0) {
                    fileIndex = fileCount - 1;
                }
                if (fileIndex >= fileCount) {
                    fileIndex = 0;
                }
                fileScreenStep = 2;
            } else {
                return;
            }
            break;
        case 4:
            dir = 0;
            if (isKeyPressed(2)) {
                dir = 1;
            } else if (isKeyPressed(1)) {
                dir = -1;
            } else if (isKeyPressed(5) || isKeyPressed(18)) {
                fileScreenStep = 2;
                requestRedraw();
                return;
            } else if (isKeyPressed(19)) {
                hasBackImage = false;
                setNextScreen(3, true, true);
                return;
            }
            if (dir != 0) {
                fileIndex += dir;
                if (fileIndex < 0) {
                    fileIndex = fileCount - 1;
                }
                if (fileIndex >= fileCount) {
                    fileIndex = 0;
                }
            } else {
                return;
            }
            break;
        case 2:
            setSoftKeyLabels(-1, -1);
            if (!handleFileAction(2)) {
                setNextScreen(3, true, true);
                requestRedraw();
                return;
            }
            fileScreenStep = 1;
            break;
        default:
            return;
        }
        requestRedraw();
    }

    // 1: open the camera folder and list it, 2: load the selected image,
    // 3: collect the listed file names.
    private static boolean handleFileAction(int action) {
        boolean ok = true;
        Connection c = null;
        try {
            switch (action) {
            case 1:
                String path = "file:///c:/camera/100MSDCF/";
                FileConnection connection;
                fileConnection = connection = (FileConnection) Connector.open(
                        path, 1);
                new StringBuffer().append("isDirectory ")
                        .append(connection.isDirectory()).toString();
                new StringBuffer().append("availableSize() ")
                        .append(connection.availableSize()).toString();
                new StringBuffer().append("directorySize(false) ")
                        .append(connection.directorySize(false)).toString();
                new StringBuffer().append("getName() ")
                        .append(connection.getName()).toString();

                fileEnumerator = connection.list();
                connection.close();
                break;
            case 2:
                new StringBuffer()
                        .append("create name: file:///c:/pictures/")
                        .append(fileNames[fileIndex]).toString();
                FileConnection connection2 = (FileConnection) Connector.open(
                        "file:///c:/camera/100MSDCF/" + fileNames[fileIndex], 1);
                c = connection2;
                fileConnection = connection2;
                InputStream stream;
                (stream = fileConnection.openInputStream())
                        .available();
                backImage = Image.createImage(stream);
                stream.close();
                c.close();
                break;
            case 3:
                fileCount = 0;
                fileIndex = 0;
                try {
                    new StringBuffer().append("m_enum.hasMoreElements()")
                            .append(fileEnumerator.hasMoreElements())
                            .toString();
                    while (fileEnumerator.hasMoreElements()) {
                        Object name;
                        if ((name = fileEnumerator.nextElement()) != null) {
                            fileNames[fileCount] = name.toString();
                            new StringBuffer().append("name ")
                                    .append(fileNames[fileCount]).toString();
                            fileCount++;
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                new StringBuffer().append("m_nFilesCount: ").append(fileCount)
                        .toString();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            new StringBuffer().append("msg: ").append(t.getMessage())
                    .toString();
            new StringBuffer().append("ts: ").append(t.toString()).toString();
            ok = false;
        }
        return ok;
    }

    private static void drawFileScreen(Graphics graphics) {
        switch (fileScreenStep) {
        case 5:
            graphics.setColor(0);
            graphics.setClip(0, 0, 320, 240);
            graphics.fillRect(0, 0, 320, 240);
            sprites[22].drawString(graphics, "Gather info",
                    160, 0, 17);
            if (fileCount == 0) {
                sprites[22].drawString(graphics, "files not found",
                        160, 120, 3);
            }
            break;
        case 4:
            setSoftKeyLabels(4, 530);
            graphics.setColor(0);
            graphics.setClip(0, 0, 320, 240);
            graphics.fillRect(0, 0, 320, 240);
            sprites[22].drawString(graphics, "Select image",
                    160, 0, 17);
            for (int i = 0; i < fileCount; i++) {
                sprites[22].drawString(graphics, fileNames[i], 20,
                        20 + i * 20, 6);
            }
            break;
        case 1:
            setSoftKeyLabels(4, 0);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            graphics.setColor(16777215);
            if (backImage != null) {
                graphics.setClip(0, 0, 320,
                        240);
                graphics.drawImage(backImage, 160,
                        120, 3);
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320,
                    2 * sprites[22].getLineHeight() + 5);
            sprites[22].drawString(graphics, fileNames[fileIndex],
                    160, 0, 17);
            sprites[22].drawString(graphics, new StringBuffer().append("< ")
                    .append(fileIndex).append("/").append(fileCount)
                    .append(" >").toString(), 160,
                    2 + sprites[22].getLineHeight(), 17);
            break;
        case 2:
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            sprites[22].drawString(graphics, "create image...",
                    160, 120, 3);
        }
    }

    public static short[] levelOffsets;
    static boolean keyLocked;

    public static int activeScreen;
    public static byte[] stateBytes;
    public static byte[] optionBytes;

    static boolean needsRepaint;

    public static int keyPressed;
    public static boolean[] keyFlags;

    public static boolean targetReached;
    public static int moveDx;
    public static int moveDy;
    public static int moveSteps;
    public static Entity selectedEntity;

    public static boolean selecting;
    public static int selectionLeft;
    public static int selectionTop;
    public static int selectionRight;
    public static int selectionBottom;

    public static byte[] playerData;
    public static byte[] diaryHistory;
    public static byte[] diaryBuffer;
    public static int recordOffset;
    public static String diaryReport;

    static int diaryRemarkTextId;

    // serialization read buffer and position
    static byte[] readData;
    static int readPos;
    // serialization write buffer, position and bytes written
    static byte[] writeData;
    static int writePos;
    static short bytesWritten;
    public static int fileScreenStep;


    public static int menuOption;

    public static byte[] deckBuffer;

    public static boolean angled;
    static boolean debugFlag;


    public static int zoomScale;

    static int scrollDelta;

    static int movesUsed;

    public static int stockCount;

    public static boolean started;

    static int bouquetCount;
    static int bouquetCursor;
    public static byte[] columnInfo;
    static int occupiedFoundationLeft;
    static int occupiedFoundationRight;
    static int topCardRow;
    static boolean columnHasRun;
    static int runStartRow;
    static int sourceCol;
    static int sourceRow;


    private static void dealGame29() {
        int k;
        screenId = 29;
        startLevel();
        // Card pile for each foundation
        foundations = new byte[4][13];
        heldPile = new byte[12];
        columnInfo = new byte[48];
        cursorCol = 0;
        cursorRow = 0;
        tableau = new byte[7][17];
        dealtFlags = new byte[7][17];
        deckLength = 52;
        buildDeck(13, 4);
        shuffleDeck();
        k = 0;
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 6; j++) {
                tableau[i][j] = deck[k++];
                tableau[i][j] = withFaceUp(tableau[i][j], true);
                dealtFlags[i][j] = 0;
            }
        }
        bouquetCount = 16;
        for (int i = 0; i < bouquetCount; i++) {
            tableau[6][i] = deck[k++];
            tableau[6][i] = withFaceUp(tableau[6][i], true);
        }
        stockLeft = (deckLength - k);
        wasteCards = new byte[stockLeft];
        cursorCol = 0;
        cursorRow = 5;
        positionCursor(cursorCol, cursorRow);
        cursor.setAnimation(0, 1);
        cursor.setPosition(cursorScreenX, cursorScreenY);
        selectMode = 0;
        started = true;
        writeColumnSummary();
        resumeLevelState();
        cursor.setPosition(cursorScreenX, cursorScreenY);
    }

    private static void checkAllCardsHome() {
        if (cardsCleared >= 52) {
            gameWon = true;
        }
    }

    private static boolean columnsInOrder() {
        int j;
        byte prevCard;
        byte nextCard;
        for (j = 0; j < 6; j++) {
            if (tableau[j][0] != 0) {
                for (int k = 1; k < tableau[j].length && tableau[j][k] != 0; k++) {
                    prevCard = tableau[j][k - 1];
                    nextCard = tableau[j][k];
                    // The rank of a card sits in bits 3 to 6
                    if (((byte) (prevCard & 0x7f) >> 3) - ((byte) (nextCard & 0x7f) >> 3) != 1) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static void updateGame29() {
        if (isKeyPressed(19)) {
            setNextScreen(105, false, true);
            return;
        }
        if (selectMode != 5) {
            bouquetCursor = -1;
        }
        switch (state) {
            case 200:
                if (replaying) {
                    state = 214;
                    return;
                } else {
                    int action = -1;
                    if (isKeyPressed(17)) {
                        undo();
                    } else if (keyTapped(7)) {
                        action = 3;
                    } else if (keyTapped(9)) {
                        action = 7;
                    } else if (keyTapped(13)) {
                        action = 8;
                    } else if (keyTapped(15)) {
                        action = 9;
                    } else if (isKeyPressed(6) && !replaying) {
                        if (heldCount != 0) {
                            setPopupAnimation(2);
                        } else {
                            autoMoveCount = 0;
                            autoFinishing = false;
                            queueFoundationMoves();
                            if (!replaying) {
                                setPopupAnimation(2);
                            }
                        }
                        return;
                    } else if (keyTapped(3)) {
                        action = 1;
                    } else if (keyTapped(4)) {
                        action = 2;
                    } else if (keyTapped(1)) {
                        action = 3;
                    } else if (keyTapped(2)) {
                        action = 4;
                    } else if (isKeyPressed(5)) {
                        if (tryPendingDrop()) {
                            return;
                        }
                        action = 5;
                        repaintMode = 1;
                    } else if (isKeyHeld(5)) {
                        action = 10;
                        repaintMode = 1;
                    } else if (isKeyPressed(16)) {
                        if (heldCount == 0 && findNextHint29()) {
                            hintShowing = true;
                            dirty = true;
                            repaintMode = 1;
                            setDeadline(1000L);
                            clearKeys();
                            playSound(24);
                        } else {
                            if (!hintShowing) {
                                setPopupAnimation(2);
                            }
                        }
                    }
                    if (hintShowing && (isDeadlinePassed() || firstPressedKey() > -1)) {
                        hintShowing = false;
                        dirty = true;
                        repaintMode = 1;
                    }
                    if (action != -1) {
                        handleGame29Action(action);
                    }
                }
                break;
            case 203:
                dirty = true;
                writeColumnSummary();
                state = 200;
                break;
            case 205:
                stepCursor();
                writeColumnSummary();
                break;
            case 204:
                positionCursor(cursorCol, cursorRow);
                state = 205;
                break;
            case 206:
                if (actionReady) {
                    dirty = true;
                    switch (actionType) {
                        case 5:
                            int suit = (tableau[cursorCol][cursorRow] & 6) >> 1;
                            dragSuit = suit;
                            saveUndo(5, false);
                            foundations[suit][countStacked(foundations[suit])] = tableau[cursorCol][cursorRow];
                            recordMoveEvent(5, tableau[cursorCol][cursorRow], -1);
                            tableau[cursorCol][cursorRow] = 0;
                            if (selectMode == 0) {
                                shiftColumn(1, false);
                                playEffect(0, 66 + suit * 40 + 10, 44);
                            } else {
                                compactWaste();
                                shiftColumn(1, false);
                            }
                            setPopupAnimation(1);
                            cardsCleared++;
                            setCursorAction(-1);
                            break;
                        case 4:
                            int origHeld = heldCount;
                            if (cursorRow < 0) cursorRow = 0;
                            returnHeldCards(false);
                            setCursorAction(-1);
                            if (origHeld > 1) {
                                clipRedrawToCells(5, cursorCol, 0, cursorCol, cursorRow + origHeld);
                            }
                            writeColumnSummary();
                            loadColumnInfo(cursorCol);
                            cursorRow = topCardRow;
                            repaintMode = 1;
                            break;
                        case 7:
                            redealWaste();
                            setCursorAction(-1);
                            selectMode = 2;
                            break;
                        default:
                            break;
                    }
                    state = 204;
                    checkAllCardsHome();
                    if (!gameWon) {
                        if (!findNextHint29()) {
                            gameLost = true;
                        }
                    } else {
                        state = 204;
                    }
                    checkAutoMoveAll();
                }
                break;
            case 214:
                if (hintIndex >= actionQueue.length) {
                    replaying = false;
                    checkAllCardsHome();
                    if (!gameWon) {
                        if (!findNextHint29()) {
                            gameLost = true;
                        }
                        if (!gameLost && columnsInOrder()) {
                            autoFinishing = true;
                            queueFoundationMoves();
                            if (replaying) checkAutoMoveAll();
                        }
                        if (cursorCol != -1 && !gameLost && selectMode == 0 && countStacked(tableau[cursorCol]) == 0) {
                            shiftColumn(3, false);
                        }
                    }
                    hintIndex = 0;
                    state = 204;
                    return;
                }
                dirty = true;
                switch (actionQueue[hintIndex]) {
                    // moveCursor
                    case 2:
                        selectMode = actionQueue[++hintIndex];
                        cursorCol = actionQueue[++hintIndex];
                        cursorRow = actionQueue[++hintIndex];
                        state = 204;
                        break;
                    // selectAction
                    case 7:
                        saveUndo(8, false);
                        setCursorAction(5);
                        state = 206;
                        break;
                    default:
                        break;
                }
                hintIndex++;
                break;
            default:
                break;
        }
        requestRedraw();
    }

    private static void paintGame29(Graphics g) {
        paintBackgroundImage(g);
        statusBarDirty = true;
        if (!dirty) return;

        if (stockCount > 0 && actionType != 7) {
            boolean hinted = false;
            if (hintShowing && (hintSourceType == 3 || hintTargetType == 3)) {
                hinted = true;
            }
            drawCard(g, wasteCards[stockCount - 1], 66, 27, hinted, true);
        }
        paintFoundations(g, 66, 27, 40, false);

        if (state == 221) {
            return;
        }
        int gap = configData[6] != 0 ? 8 : 14;
        // Draw the tableau columns
        for (int i = 0; i < 6; i++) {
            drawColumn = i;
            int colSelectDarken = 1;
            if (selectMode == 0 && i == cursorCol) {
                colSelectDarken = 0;
            }
            if (i == 2) gap = 14;
            int markRow = -1;
            if (hintShowing) {
                if (hintSourceType == 0 && hintSourcePile == i) markRow = hintSourceRow;
                else if (hintTargetType == 0 && hintTargetPile == i) markRow = hintTargetRow;
                if (hintTargetType == 0 && hintTargetPile == i && tableau[hintTargetPile][hintTargetRow] == 0) {
                    sprites[18].drawFrame(g, 5 + -7 * cardSizeIndex, 21 + i * 40, 72, 0);
                }
            }
            drawCardColumn(g, tableau[i], 21 + i * 40, 72, 10, gap, colSelectDarken, markRow);
        }
        drawColumn = 6;
        drawPile(g, 6, tableau[6], 264, 27, bouquetCursor, -1, false);
        dirty = false;
    }

    private static void queueFoundationMoves() {
        if (heldCount > 0) return;
        int rank;
        int card;
        int suit;

        for (int i = 0; i < 6; i++) {
            loadColumnInfo(i);
            if (topCardRow == -1) continue;
            if (!isCard(tableau[i][topCardRow])) break;
            card = tableau[i][topCardRow];
            rank = (byte) (card & 0x7f) >> 3;
            card = tableau[i][topCardRow];
            suit = (byte) (card & 6) >> 1;
            if ((rank == 12 || foundations[suit][0] != 0 && ((rank == 0 && (byte) (foundations[suit][countStacked(foundations[suit]) - 1] & 0x7f) >> 3 == 12) || rank - ((byte) (foundations[suit][countStacked(foundations[suit]) - 1] & 0x7f) >> 3) == 1))
                    && (!replaying || rank == 12 || (byte) (tableau[actionQueue[2]][actionQueue[3]] & 0x7f) >> 3 >= rank)) {
                hintIndex = 0;
                replaying = true;
                actionQueue = new int[5];
                actionQueue[0] = 2;
                actionQueue[1] = 0;
                actionQueue[2] = i;
                actionQueue[3] = topCardRow;
                actionQueue[4] = 7;
                if (rank == 12) return;
            }
        }
        for (int i = 0; i < bouquetCount; i++) {
            card = tableau[6][i];
            rank = (byte) (card & 0x7f) >> 3;
            card = tableau[6][i];
            suit = (byte) (card & 6) >> 1;
            if (!isCard(tableau[6][i])) return;
            if ((rank == 12 || foundations[suit][0] != 0 && ((rank == 0 && (byte) (foundations[suit][countStacked(foundations[suit]) - 1] & 0x7f) >> 3 == 12) || rank - ((byte) (foundations[suit][countStacked(foundations[suit]) - 1] & 0x7f) >> 3) == 1))
                    && (!replaying || rank == 12 || (byte) (tableau[actionQueue[2]][actionQueue[3]] & 0x7f) >> 3 >= rank)) {
                hintIndex = 0;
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
                if (cursorCol < 2 && configData[6] != 0) gap = 8;
                placeCursorInColumn(21, 72, 40, 10, gap);
            }
        }
    }

    private static void writeColumnSummary() {
        setWriteTarget(columnInfo, 0);
        // Reserved for the field count
        skipWriteBytes(2);
        // Reserved for the nearest occupied columns
        skipWriteBytes(2);
        int rowCopy = -1;
        int prevOccupiedCol = -1;
        int nextOccupiedCol = 7;
        int runFirstRow;
        int topRow;
        int startRank;
        int endRank;
        for (int i = 0; i < 6; i++) {
            startRank = -1;
            endRank = -1;
            topRow = -1;
            runFirstRow = -1;
            for (int j = tableau[i].length - 1; j >= 0; j--) {
                if (isCard(tableau[i][j])) {
                    if (topRow == -1) topRow = j;
                    int byteCI = tableau[i][j];
                    int rank = (byte) (byteCI & 0x7f) >> 3;
                    if (startRank == -1) {
                        // Top card of the column
                        startRank = rank;
                        endRank = rank;
                    } else if (endRank == rank - 1) {
                        endRank = rank;
                        runFirstRow = j;
                    } else break;
                }
            }
            if (topRow != -1 && i > prevOccupiedCol && i < cursorCol) {
                prevOccupiedCol = i;
            }
            if (topRow != -1 && i > cursorCol && nextOccupiedCol > i) {
                nextOccupiedCol = i;
            }
            writeByte(100);
            writeByte(i);
            writeByte(topRow);
            writeByte(runFirstRow != -1 ? 1 : 0);
            rowCopy = topRow;
            writeByte(rowCopy);
            writeByte(startRank);
            writeByte(endRank);
        }
        for (int i = 0; i < foundations.length; i++) {
            if (countStacked(foundations[i]) > 0) {
                if (i > occupiedFoundationLeft && i < activeStack) occupiedFoundationLeft = i;
                if (i < occupiedFoundationRight && i > activeStack) occupiedFoundationRight = i;
            }
        }
        writeByte(occupiedFoundationLeft);
        writeByte(occupiedFoundationRight);

        int savedFieldCount = writePos;
        setWriteTarget(columnInfo, 0);
        writeShort(savedFieldCount);
        writeByte(prevOccupiedCol);
        int nextTargetCol = nextOccupiedCol == 7 ? -1 : nextOccupiedCol;
        if (nextTargetCol == -1 && bouquetCount > 0) nextTargetCol = 6;
        writeByte(nextTargetCol == 7 ? -1 : nextTargetCol);
    }

    private static void loadColumnInfo(int col) {
        setReadSource(columnInfo, 4 + col * 7 + 2);
        topCardRow = readByte();
        columnHasRun = readByte() == 1;
        runStartRow = readByte();
        readByte();
        readByte();
    }

    private static void dropDragCards(int col) {

        dirty = true;
        sourceCol = -1;
        sourceRow = -1;
        int len = countStacked(tableau[cursorCol]);
        for (int i = 0; i < heldCount; i++) {
            tableau[cursorCol][len++] = heldPile[i];
            heldPile[i] = 0;
        }
        if (cursorRow == -1) cursorRow = 0;
        heldCount = 0;
    }

    private static void pickUpCards(int col) {
        sourceCol = cursorCol;
        int len = 0;
        if (col == -1) {
            loadColumnInfo(cursorCol);
            if (columnHasRun) {
                for (int i = cursorRow; i <= topCardRow; i++) {
                    heldPile[len++] = tableau[cursorCol][i];
                    tableau[cursorCol][i] = 0;
                }
                sourceRow = cursorRow - 1;
            } else {
                heldPile[len++] = tableau[cursorCol][cursorRow];
                tableau[cursorCol][cursorRow] = 0;
                sourceRow = cursorRow - 1;
            }
        } else {
            heldPile[len++] = tableau[cursorCol][cursorRow];
            tableau[cursorCol][cursorRow] = 0;
            sourceRow = cursorRow - 1;
        }
        heldCount = len;
    }

    private static void compactWaste() {
        byte[] scratch = new byte[20];
        int k = 0;
        for (int i = 0; i < tableau[6].length; i++) {
            if (isCard(tableau[6][i])) scratch[k++] = tableau[6][i];
            tableau[6][i] = 0;
        }
        System.arraycopy(scratch, 0, tableau[6], 0, k);
        bouquetCount = k;
    }

    private static void restoreSource() {
        cursorCol = sourceCol;
        cursorRow = sourceRow;
        selectMode = cursorCol == 6 ? 5 : 0;
    }

    private static void handleGame29Action(int action) {
        int feedback = -1;
        switch (selectMode) {
            case 5:
                // Waste mode
                if (heldCount == 0 && (action == 3 || action == 4)) {
                    int seek = action == 3 ? -1 : 1;
                    bouquetCursor += seek;
                    // Checking cursor out of bound
                    if (bouquetCursor < 0) bouquetCursor = 0;
                    if (bouquetCursor >= bouquetCount) bouquetCursor = bouquetCount - 1;
                    cursorRow += bouquetCursor - cursorRow;
                    break;
                } else if (heldCount > 0 && (action == 6 ||
                        action == 7 || action == 3)) {
                    if(heldCount == 1) {
                        prepareSingleCardMove();
                    }
                    break;
                } else if (action == 5) {
                    // Fire action
                    if (heldCount > 0) {
                        if (sourceCol == cursorCol) {
                            dropDragCards(bouquetCount++);
                            setCursorAction(4);
                        } else {
                            feedback = 2;
                            restoreSource();
                        }
                    } else {
                        // OK button (pick 1 card)
                        pickUpCards(1);
                        compactWaste();
                        if (cursorRow != -1) {
                            sourceCol = cursorCol;
                            sourceRow = cursorRow;
                            dragFrom = cursorCol;
                            takeCard();
                            setCursorAction(3);
                        } else {
                            setCursorAction(-1);
                        }
                    }
                    break;
                }
            case 0:
                // Field mode
                if (action == 8) {
                    loadColumnInfo(0);
                    cursorRow = topCardRow;
                    cursorCol = 0;
                    selectMode = 0;
                    shiftColumn(1, false);
                } else if (action == 9) {
                    if (heldCount == 0) {
                        cursorCol = 7;
                        shiftColumn(2, false);
                    } else {
                        if (lastSelectMode != 0 && heldCount <= 1) cursorCol = 7;
                        else cursorCol = 6;
                        shiftColumn(2, true);
                    }
                    if (cursorCol == 6) {
                        selectMode = 5;
                    }
                } else if (action == 6) {
                    if(heldCount == 1) {
                        prepareSingleCardMove();
                    }
                } else if (action == 7) {
                    if (heldCount == 0 && bouquetCount > 0) {
                        cursorCol = 6;
                        cursorRow = 0;
                        bouquetCursor = 0;
                        // Transfer to waste mode
                        selectMode = 5;
                    } else if(heldCount == 1) {
                        prepareSingleCardMove();
                    }
                } else if (action == 5) {
                    if (heldCount > 0) {
                        loadColumnInfo(cursorCol);
                        if (topCardRow == -1) {
                            setCursorAction(4);
                            state = 206;
                            return;
                        } else if (sourceCol == cursorCol || canStackBelow(heldPile[countStacked(heldPile) - 1], tableau[cursorCol][cursorRow])) {
                            setCursorAction(4);
                            state = 206;
                            selectMode = 0;
                            return;
                        } else {
                            setPopupAnimation(2);
                            restoreSource();
                            break;
                        }
                    } else if (cursorRow != -1) {
                        sourceCol = cursorCol;
                        sourceRow = cursorRow;
                        dragFrom = cursorCol;
                        takeCard();
                        setCursorAction(3);
                        state = 204;
                        return;
                    } else {
                        setCursorAction(-1);
                    }
                    state = 200;
                    return;
                } else if (action == 4 || action == 3 || action == 10) {
                    if (action == 3 && heldCount == 1) {
                        prepareSingleCardMove();
                    } else if (heldCount > 0) {
                        if (action == 3) {
                            if (tableau[cursorCol][cursorRow] != 0 && cursorCol != dragFrom) {
                                setPopupAnimation(2);
                                restoreSource();
                            } else {
                                putCard(false, true);
                                sourceCol = cursorCol;
                                sourceRow = cursorRow;
                                dragFrom = cursorCol;
                            }
                        } else if (isCard(tableau[cursorCol][cursorRow]) && canStackBelow(heldPile[heldCount - 1], tableau[cursorCol][cursorRow])) {
                            sourceCol = cursorCol;
                            sourceRow = cursorRow;
                            dragFrom = cursorCol;
                            takeCard();
                            setCursorAction(3);
                            state = 204;
                        } else if (dragFrom != cursorCol) {
                            setPopupAnimation(2);
                            restoreSource();
                        }
                    }
                } else if (action == 1 || action == 2) {
                    if (heldCount > 0) {
                        if (action == 1) {
                            if (cursorCol == 0 && lastSelectMode == 0) cursorCol = 6;
                            shiftColumn(2, true);
                        } else if (action == 2) {
                            if (cursorCol == 5 && lastSelectMode == 0) cursorCol++;
                            shiftColumn(3, true);
                        }
                        // Retrieving top cards
                        if (cursorCol < 6) {
                            loadColumnInfo(cursorCol);
                            cursorRow = topCardRow == -1 ? 0 : topCardRow;
                        } else {
                            cursorRow = bouquetCount >> 1;
                            bouquetCursor = cursorRow;
                        }
                        selectMode = cursorCol == 6 ? 5 : 0;
                    } else {
                        if (action == 1) {
                            shiftColumn(2, false);
                        } else if (action == 2) {
                            shiftColumn(3, false);
                        }
                        if (cursorCol == 6) {
                            cursorRow = bouquetCount >> 1;
                            bouquetCursor = cursorRow;
                        } else {
                            loadColumnInfo(cursorCol);
                            cursorRow = columnHasRun ? runStartRow : topCardRow;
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
                    cursorRow = topCardRow;
                    cursorCol = 0;
                    selectMode = 0;
                } else if (action == 9) {
                    if (heldCount == 0) {
                        cursorCol = 7;
                        shiftColumn(2, false);
                    } else if (lastSelectMode == 0 || heldCount > 1) {
                        cursorCol = 6;
                        shiftColumn(2, true);
                    } else {
                        restoreSource();
                    }
                    selectMode = cursorCol == 6 ? 5 : 0;
                } else if (action == 5) {
                    if (heldCount != 0) {
                        if (heldCount > 1) {
                            feedback = 2;
                            restoreSource();
                            break;
                        }
                        int heldCard = heldPile[0];
                        int rank = (byte) (heldCard & 0x7f) >> 3;
                        heldCard = heldPile[0];
                        int suit = (byte) (heldCard & 6) >> 1;
                        int count = countStacked(foundations[activeStack]);
                        if (count == 0) {
                            if (rank == 12 && suit == activeStack) {
                                cellAvailable = 1;
                            } else {
                                feedback = 2;
                                restoreSource();
                            }
                        } else {
                            int top = (byte) (foundations[activeStack][count - 1] & 0x7f) >> 3;
                            if ((top == 12 && rank == 0) || rank - top == 1) {
                                cellAvailable = 1;
                            } else {
                                feedback = 2;
                                restoreSource();
                            }
                        }
                    }
                    if (cellAvailable != 0) {
                        setCursorAction(-1);
                        returnHeldCards(false);
                        feedback = 1;
                        checkAllCardsHome();
                        if (gameWon) state = 204;
                    }
                } else if (action == 2) {
                    if (heldCount == 0 && isCard(tableau[6][0])) {
                        cursorCol = 6;
                        cursorRow = 0;
                        selectMode = 5;
                    } else if (lastSelectMode == 5) {
                        restoreSource();
                    }
                } else if (action == 4) {
                    setReadSource(columnInfo, 0);
                    skipBytes(2);
                    byte prevCol = readByte();
                    byte nextCol = readByte();
                    cellAvailable = 0;
                    if (prevCol != -1) {
                        cursorCol = prevCol;
                        cellAvailable = 1;
                    } else if (nextCol != -1) {
                        cursorCol = nextCol;
                        cellAvailable = 1;
                    }
                    if (cellAvailable != 0) {
                        loadColumnInfo(cursorCol);
                        cursorRow = columnHasRun ? runStartRow : topCardRow;
                        selectMode = cursorCol == 6 ? 5 : 0;
                    }
                }
                break;
            default:
                break;
        }
        if (feedback != -1) setPopupAnimation(feedback);
        state = 204;
    }

    // After each move: once every column is in order the game finishes itself; the lowest card that can
    // go home is queued (state 214 plays it, then queues the next one while autoFinishing is set).
    private static void checkAutoMoveAll() {
        if (gameWon || gameLost) {
            autoFinishing = false;
        } else if (!replaying && heldCount == 0 && columnsInOrder()) {
            autoFinishing = true;
            queueFoundationMoves();
        }
    }

    // Undo of a pick from the bouquet (row 6): the card in hand goes back to slot n of the row.
    private static void returnDealtCard(int n) {
        heldCount--;
        tableau[6][n] = heldPile[heldCount];
        heldPile[heldCount] = 0;
    }


    public static boolean soundEnabled;
    public static boolean vibrationEnabled;

    public static short[] cardOffsets;

    public static int pointerAction;
    public static int repaintFlags;
    static boolean fullRepaint;


    public static short[] textOffsets;

    public static int transitionState;

    public static int drawMode;
    static int menuOrigin;

    static int undoRingIndex;

    public static Sprite menuBackground;
    public static Sprite gameBackground;

    public static boolean modeChosen;
    public static int returnMenuType;

    static int lastSuit;

    public static int[] effectPositions;
    static int selectedSlot;
    static byte[] slotElements;
    static int carouselState;

    static int stepX;
    static int stepY;
    public static boolean backgroundDirty;

    static byte[] modeElements;
    static byte[] modeScreens;
    public static int optionRow;

    public static int bounceStep;
    public static boolean settingsChanged;


    // Cards are bytes: bits 1-2 hold the suit, bits 3-6 the rank (12 is the ace).
    private static boolean prepareSingleCardMove() {
        if (heldCount != 1) {
            return false;
        }
        activeStack = heldCount > 0 ? (heldPile[heldCount - 1] & 6) >> 1 : lastSuit == -1 ? 0 : lastSuit;
        cursorCol = -1;
        cursorRow = -1;
        selectMode = 1;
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
        saveClip(graphics);
        for (int i = 0; i < cards.length; i++) {
            drawRow = i;
            if (isFaceUp(cards[i])) {
                boolean highlighted = hintShowing && (hintSourceType == 0 && hintSourceRow == i && hintSourcePile == pileIndex || hintTargetType == 0 && hintTargetRow == i && hintTargetPile == pileIndex);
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
        restoreClip(graphics);
    }

    private static void playEffect(int animation, int x, int y) {
        if (effectPlaying && (currentScreen == 107 || requestedScreen == 107)) {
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
        effectSprite.setAnimation(animation, 1);
        effectPlaying = true;
    }

    private static void updateEffect(Graphics graphics) {
        currentGraphics = graphics;
        if (!effectSprite.isFinished()) {
            effectSprite.update(20);
            if (!effectSprite.isFinished()) {
                graphics.setClip(0, 0, 320, 240);
                effectSprite.draw();
                return;
            }
        } else {
            if (effectPositions[2] != 0 && effectPositions[3] != 0) {
                effectSprite.setAnimation(effectSprite.getAnimation(), 1);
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
    private static boolean findNextHint29() {
        hintSourceType = -1;
        hintTargetType = -1;
        int candidate = 0;
        for (int i = 0; i < bouquetCount; i++) {
            candidate++;
            if (candidate > hintCounter) {
                byte card = tableau[6][i];
                int rank = (card & 0x7f) >> 3;
                if (rank == 12) {
                    hintSourceType = 0;
                    hintSourcePile = 6;
                    hintSourceRow = i;
                    hintTargetType = 1;
                    hintTargetPile = (tableau[6][i] & 6) >> 1;
                    hintCounter = candidate;
                    return true;
                }
                for (int f = 0; f < foundations.length; f++) {
                    if (isCard(foundations[f][0])) {
                        int top = countStacked(foundations[f]) - 1;
                        if ((card & 6) >> 1 == (foundations[f][top] & 6) >> 1) {
                            int topRank = (foundations[f][top] & 0x7f) >> 3;
                            if (rank == 0 && topRank == 12 || rank - topRank == 1) {
                                hintSourceType = 0;
                                hintSourcePile = 6;
                                hintSourceRow = i;
                                hintTargetType = 1;
                                hintTargetPile = f;
                                hintCounter = candidate;
                                return true;
                            }
                        }
                    }
                }
            }
        }
        for (int i = 0; i < bouquetCount; i++) {
            for (int column = 0; column < 6; column++) {
                candidate++;
                if (candidate > hintCounter) {
                    int top = countStacked(tableau[column]) - 1;
                    if (top < 0 || canStackBelow(tableau[6][i], tableau[column][top])) {
                        hintSourceType = 0;
                        hintTargetType = 0;
                        hintSourcePile = column;
                        hintSourceRow = top;
                        hintTargetPile = 6;
                        hintTargetRow = i;
                        hintCounter = candidate;
                        return true;
                    }
                }
            }
        }
        for (int column = 0; column < 6; column++) {
            if (tableau[column][0] != 0) {
                byte card = tableau[column][countStacked(tableau[column]) - 1];
                candidate++;
                if (candidate > hintCounter) {
                    int suit = (card & 6) >> 1;
                    int rank = (card & 0x7f) >> 3;
                    if (countStacked(foundations[suit]) > 0) {
                        byte topCard = foundations[suit][countStacked(foundations[suit]) - 1];
                        int topRank = (topCard & 0x7f) >> 3;
                        if (rank == 0 && topRank == 12 || rank - topRank == 1) {
                            hintSourceType = 0;
                            hintSourcePile = column;
                            hintSourceRow = countStacked(tableau[column]) - 1;
                            hintTargetType = 1;
                            hintTargetPile = suit;
                            hintCounter = candidate;
                            return true;
                        }
                    } else if (rank == 12) {
                        hintSourceType = 0;
                        hintSourcePile = column;
                        hintSourceRow = countStacked(tableau[column]) - 1;
                        hintTargetType = 1;
                        hintTargetPile = suit;
                        hintCounter = candidate;
                        return true;
                    }
                }
            }
        }
        for (int target = 0; target < 6; target++) {
            byte targetTop = 0;
            if (countStacked(tableau[target]) > 0) {
                targetTop = tableau[target][countStacked(tableau[target]) - 1];
            }
            for (int source = 0; source < 6; source++) {
                if (tableau[source][0] != 0 && source != target) {
                    int length;
                    for (int i = length = countStacked(tableau[source]); i > 0; i--) {
                        byte card = tableau[source][i - 1];
                        if (i != length && !canStackBelow(tableau[source][i], tableau[source][i - 1])) {
                            break;
                        }
                        candidate++;
                        if (candidate > hintCounter) {
                            if (targetTop == 0 && i - 1 > 0) {
                                hintSourceType = 0;
                                hintTargetType = 0;
                                hintSourcePile = source;
                                hintSourceRow = i - 1;
                                hintTargetPile = target;
                                hintTargetRow = 0;
                                hintCounter = candidate;
                                return true;
                            }
                            if (isFaceUp(targetTop) && canStackBelow(card, targetTop)) {
                                hintSourceType = 0;
                                hintTargetType = 0;
                                hintSourcePile = target;
                                hintSourceRow = countStacked(tableau[target]) - 1;
                                hintTargetPile = source;
                                hintTargetRow = i - 1;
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
            return findNextHint29();
        }
        return false;
    }

    private static void updateGameSelect() {
        if (screenPhase == 0) {
            if (showFirstVisitTip()) {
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
            if (playMode == 1 && isLocked(0)) {
                unlockLevel(0);
            }
            for (int i = 0; i < 6; i++) {
                loadLayoutElement(43, lockElements[i]);
                elementVisible = !isLocked(gameAtSlot(i));
                storeLayoutElement(43, lockElements[i]);
            }
            refreshGameSelect();
            loadLayoutElement(43, slotElements[selectedSlot]);
            curX = elementX;
            curY = elementY;
            loadLayoutElement(43, 30);
            arrowX = elementX;
            arrowY = elementY;
            requestRedraw();
            if (loadSaveHeader()) {
                openConfirmDialog(16);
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
                        setNextScreen(3, true, true);
                        playSound(34);
                        return;
                    }
                    if (!isKeyHeld(3) && !isActionPressed(10) && !isActionPressed(14) && !isKeyPressed(2)) {
                        if (!isKeyHeld(4) && !isActionPressed(12) && !isActionPressed(8) && !isKeyPressed(1)) {
                            if ((isKeyPressed(18) || isKeyPressed(5)) && !isLocked(gameAtSlot(selectedSlot))) {
                                currentLevel = gameAtSlot(selectedSlot);
                                gameSlot = 0;
                                startTransition(6);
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
                        loadLayoutElement(43, slotElements[selectedSlot]);
                        targetX = elementX;
                        targetY = elementY;
                        stepX = 0;
                        stepY = 0;
                        if (curX != targetX) {
                            stepX = targetX > curX ? 15 : -15;
                        }
                        if (curY != targetY) {
                            stepY = targetY > curY ? 15 : -15;
                        }
                        carouselState = 1;
                    }
                    break;
                }
            case 1:
                // slide the cursor towards the selected slot
                if (curX != targetX) {
                    if (absValue(curX - targetX) < 15) {
                        curX = targetX;
                    } else {
                        curX += stepX;
                    }
                }
                if (curY != targetY) {
                    if (absValue(curY - targetY) < 15) {
                        curY = targetY;
                    } else {
                        curY += stepY;
                    }
                }
                if (curX == targetX && curY == targetY) {
                    carouselState = 0;
                }
                requestRedraw();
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
        if (!isLocked(gameAtSlot(selectedSlot)) || !isLocked(currentLevel)) {
            backgroundDirty = true;
        }
        currentLevel = gameAtSlot(selectedSlot);
        String info;
        if (!isLocked(currentLevel)) {
            if (currentLevel == 3) {
                title = getText(749);
            } else {
                title = getText(535 + currentLevel);
            }
            info = new StringBuffer().append(scoreLabel).append("\\2").append(formatScore(baseStakes[currentLevel])).toString();
            setSoftKeyLabels(1, 7);
        } else {
            info = new StringBuffer().append(scoreLabel).append("\\0").append(lockedText).toString();
            setSoftKeyLabels(-1, 7);
        }
        loadLayoutElement(43, 25);
        if (isLocked(currentLevel)) {
            elementFrame = 6;
        } else {
            elementFrame = currentLevel;
        }
        storeLayoutElement(43, 25);
        loadLayoutElement(43, 24);
        elementTextSlot = 3;
        elementTexts[3] = title;
        storeLayoutElement(43, 24);
        loadLayoutElement(43, 9);
        elementTextSlot = 1;
        elementTexts[1] = info;
        storeLayoutElement(43, 9);
    }

    private static void drawGameSelectBackground(Graphics graphics) {
        if (backgroundDirty) {
            if (screenPhase == 0) {
                graphics.setClip(0, 0, 320, 240);
            } else {
                graphics.setClip(0, 120, 320, 240);
            }
            drawCommands(graphics, 43, 0, 0);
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
        if (animTicks % 1L == 0L) {
            if (absValue(bounceOffset) > 5) {
                bounceStep = -bounceStep;
            }
            bounceOffset += bounceStep;
        }
    }

    private static void refreshGameSetup() {
        loadLayoutElement(44, 1);
        elementTextId = 16 + gameSlot;
        storeLayoutElement(44, 1);
        loadLayoutElement(44, 2);
        elementTextId = 535 + currentLevel;
        storeLayoutElement(44, 2);
        loadLayoutElement(44, 3);
        if (isLocked(currentLevel)) {
            elementFrame = 6;
            setSoftKeyLabels(-1, -2);
        } else {
            setSoftKeyLabels(1, -2);
            elementFrame = currentLevel;
        }
        storeLayoutElement(44, 3);
        loadLayoutElement(44, 10);
        elementFrame = gameSlot;
        storeLayoutElement(44, 10);
        loadLayoutElement(44, 20);
        elementTextId = timedMode ? 751 : 752;
        storeLayoutElement(44, 20);
        loadLayoutElement(44, 15);
        elementTextId = 756 + optionRow;
        storeLayoutElement(44, 15);
        if (optionRow == 0) {
            loadLayoutElement(44, 30);
            arrowX = elementX;
            arrowY = elementY;
        } else {
            loadLayoutElement(44, 40);
            arrowX = elementX;
            arrowY = elementY;
        }
        requestRedraw();
    }

    private static void updateGameSetup() {
        if (keyTapped(4)) {
            if (optionRow == 1) {
                currentLevel++;
                if (currentLevel > 5) {
                    currentLevel = 0;
                }
                playSound(33);
            } else {
                timedMode = !timedMode;
            }
            refreshGameSetup();
        } else if (keyTapped(3)) {
            if (optionRow == 1) {
                currentLevel--;
                if (currentLevel < 0) {
                    currentLevel = 5;
                }
                playSound(33);
            } else {
                timedMode = !timedMode;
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
            setNextScreen(1, true, true);
            settingsChanged = true;
            setSoftKeyLabels(1, 0);
            playSound(34);
        } else if ((isKeyPressed(18) || isKeyPressed(5)) && !isLocked(currentLevel)) {
            startTransition(20 + gameSlot);
            playSound(34);
        }
        updateBounce();
    }

    private static void drawGameSetup(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        drawBackdrop(graphics);
        drawCommands(graphics, 44, 0, 0);
    }

    private static void refreshModeInfo() {
        if (playMode == 1) {
            loadLayoutElement(5, 6);
            elementFrame = modeScreens[gameSlot] - 20;
            elementVisible = !isModeLocked(currentLevel, gameSlot);
            storeLayoutElement(5, 6);
            loadLayoutElement(5, 7);
            elementVisible = isModeLocked(currentLevel, gameSlot);
            storeLayoutElement(5, 7);
        }
        if (playMode == 1 && gameSlot == 3 && !isModeLocked(currentLevel, gameSlot)) {
            if (pendingPiece[0] != -1) {
                loadLayoutElement(8, 1);
                elementTextSlot = 0;
                elementTexts[0] = getText(291 + pendingPiece[0]);
                storeLayoutElement(8, 1);
                setSoftKeyLabels(-1, 0);
                return;
            }
            loadLayoutElement(7, 11);
            elementTextSlot = 0;
            elementTexts[0] = new StringBuffer().append(slotCount).append(" ").append(getText(280)).toString();
            storeLayoutElement(7, 11);
            loadLayoutElement(7, 1);
            elementTextSlot = 1;
            elementTexts[1] = new StringBuffer().append(pieceLimit - slotCount).append(" ").append(getText(280)).toString();
            storeLayoutElement(7, 1);
            loadLayoutElement(7, 6);
            elementTextSlot = 2;
            elementTexts[2] = "";
            storeLayoutElement(7, 6);
        } else {
            if (playMode == 1 && isModeLocked(currentLevel, gameSlot)) {
                for (int i = 1; i < 4; i++) {
                    loadLayoutElement(6, i);
                    elementTextSlot = i;
                    elementTexts[i] = getText(562);
                    storeLayoutElement(6, i);
                }
                setSoftKeyLabels(-1, 0);
                return;
            }
            int mode = gameSlot;
            int layout = 12;
            if (playMode == 1) {
                mode = modeScreens[gameSlot] - 20;
                layout = 6;
            }
            loadLayoutElement(layout, 1);
            if (playMode == 1 && bonusBadges[currentLevel][gameSlot] == 2) {
                elementTexts[5] = " ";
            } else {
                elementTexts[5] = "";
            }
            if (playMode == 1) {
                elementTexts[5] = new StringBuffer().append(elementTexts[5]).append(getText(16 + mode)).toString();
            } else {
                elementTexts[5] = new StringBuffer().append(elementTexts[5]).append(getText(16 + mode).toUpperCase()).toString();
            }
            elementTextSlot = 5;
            storeLayoutElement(layout, 1);
            for (int line = 1; line < 3; line++) {
                loadLayoutElement(layout, line + 1);
                elementTexts[5 + line] = getText(gameDescriptionIds[mode][line - 1]);
                elementTextSlot = 5 + line;
                storeLayoutElement(layout, line + 1);
            }
        }
        setSoftKeyLabels(1, 0);
    }

    private static void updateModeSelect() {
        if (screenPhase == 0) {
            if (lastScreen != 16 && (playMode == 1 && showLevelIntro() || playMode == 0 && showFirstVisitTip())) {
                return;
            }
            if (menuOrigin == 0 && lastScreen != 16) {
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
            modeScreens = levelGames[currentLevel];
            requestRedraw();
            if (playMode == 1) {
                updatePieceLimit();
            }
            loadLayoutElement(12, 1);
            elementTextId = playMode == 3 ? 60 : 563;
            storeLayoutElement(12, 1);
            refreshModeInfo();
            if (playMode == 0 && loadSaveHeader()) {
                openConfirmDialog(16);
            }
            if (playMode != 1) {
                loadLayoutElement(12, 30);
                arrowX = elementX;
                arrowY = elementY;
            }
            modeChosen = false;
            return;
        }
        if (screenPhase == 2) {
            return;
        }
        if (moveGameCursor()) {
            refreshModeInfo();
        } else {
            if (isKeyPressed(19)) {
                if (playMode == 1) {
                    startTransition(7);
                    return;
                }
                if (playMode == 0) {
                    setNextScreen(3, false, true);
                    return;
                }
                if (playMode == 3) {
                    returnMenuType = 1;
                } else {
                    returnMenuType = 0;
                }
                playMode = 2;
                setNextScreen(12, false, true);
                return;
            }
            if (isKeyPressed(5) || isKeyPressed(18)) {
                if (playMode == 1) {
                    if ((gameSlot == 3 && pendingPiece[0] == -1 || gameSlot != 3) && !isModeLocked(currentLevel, gameSlot)) {
                        if (stakeForLevel(0) > gold) {
                            if (currentLevel != 0) {
                                showMessage(getText(592), -1, false, false);
                                return;
                            }
                            gold = 50;
                        }
                        startTransition(modeScreens[gameSlot]);
                    }
                } else if (playMode == 0) {
                    setNextScreen(18, false, true);
                } else if (playMode == 3) {
                    currentLevel = 0;
                    startTransition(20 + gameSlot);
                } else {
                    showTextPage(getText(622 + gameSlot), getText(636 + gameSlot));
                }
                if (transitionState == 1) {
                    playSound(34);
                }
            }
        }
        if (playMode == 1 && configData[0] == currentLevel) {
            if (!unlockSprite.isFinished()) {
                unlockSprite.update(30);
            } else {
                levelLocks[currentLevel] |= 1 << configData[1];
                configData[0] = -1;
                configData[1] = -1;
                writeSaveData();
                saveConfig();
            }
            requestRedraw();
        }
        if (playMode != 1) {
            updateBounce();
        }
    }

    // Location shown by carousel slot i of S7: the six slots hold the six locations in order.
    private static int gameAtSlot(int slot) {
        return slot;
    }


    public static int gameState;

    public static int gameSubState;

    static boolean suspended;


    public static int frameCounter;


    public static short[] resourceOffsets;


    static boolean initDone;

    static boolean resumeRequested;


    static int selectionIndex;


    public static int delayTicks;

    public static int screenAction;


    public static boolean storageReady;


    public static int viewLeft;

    public static int viewTop;


    public static int viewStep;

    public static boolean viewDirty;

    public static boolean viewLocked;

    public static boolean undoUsed;


    public static int selectionInfo;


    public static boolean cardRevealed;


    public static int savedLeftSoftKey;

    public static int savedRightSoftKey;


    static int dealtTotal;


    static byte[] m_pUndoInfo;

    static int m_nUndoOffset;

    static int m_nRedoOffset;


    public static int frameIndex;

    static int[] m_nUndoHistoryIndex;


    public static boolean undoBlocked;

    static boolean undoSuppressed;

    public static boolean m_bReplayingUndo;

    public static boolean m_bDropCards;

    static int undoStepsReplayed;

    public static int optionCount;


    public static int dialogTextId;

    public static short[] dialogButtonTexts;

    static int dialogTextHeight;

    static int dialogOptionsHeight;

    static boolean dialogFramed;

    static int dialogSelection;


    private static void drawModeSelect(final Graphics currentGraphics) {
        if (GameCanvas.playMode != 1) {
            drawBackdrop(currentGraphics);
        }
        else {
            GameCanvas.sprites[14].drawFrame(currentGraphics, 0, 0, 0, 0);
        }
        if (GameCanvas.playMode == 1) {
            drawCommands(currentGraphics, 5, 0, 0);
        }
        else {
            drawCommands(currentGraphics, 12, 0, 0);
        }
        if (GameCanvas.playMode == 1 && GameCanvas.gameSlot == 3 && !isModeLocked(GameCanvas.currentLevel, GameCanvas.gameSlot)) {
            if (GameCanvas.pendingPiece[0] == -1) {
                drawCommands(currentGraphics, 7, 0, 0);
            }
            else {
                drawCommands(currentGraphics, 8, 0, 0);
            }
        }
        else if (GameCanvas.playMode == 1) {
            drawCommands(currentGraphics, 6, 0, 0);
        }
        for (int tileCount = (GameCanvas.playMode == 1) ? 8 : 12, i = 0; i < tileCount; ++i) {
            if (GameCanvas.playMode == 1) {
                loadLayoutElement(5, GameCanvas.modeElements[i]);
            }
            else {
                loadLayoutElement(12, GameCanvas.modeElements[i]);
            }
            int palette = (GameCanvas.gameSlot == i) ? 2 : 0;
            if (GameCanvas.playMode == 1 && isModeLocked(GameCanvas.currentLevel, i)) {
                palette = 1;
            }
            if (GameCanvas.playMode == 1 && GameCanvas.configData[0] == GameCanvas.currentLevel && GameCanvas.configData[1] == i) {
                if (GameCanvas.unlockSprite.getFrame() < 2) {
                    GameCanvas.layoutSprites[8].setPalette(1);
                }
                else {
                    GameCanvas.layoutSprites[8].setPalette(0);
                }
                GameCanvas.unlockSprite.setPosition(GameCanvas.elementX, GameCanvas.elementY);
                GameCanvas.currentGraphics = currentGraphics;
                GameCanvas.unlockSprite.draw();
            }
            else {
                GameCanvas.layoutSprites[8].setPalette(palette);
                GameCanvas.layoutSprites[9].setPalette(palette);
                GameCanvas.layoutSprites[8].drawFrame(currentGraphics, 0, GameCanvas.elementX, GameCanvas.elementY, 0);
                if (GameCanvas.playMode == 1) {
                    GameCanvas.layoutSprites[9].drawFrame(currentGraphics, GameCanvas.modeScreens[i] - 20, GameCanvas.elementX + 0, GameCanvas.elementY + 0, 0);
                }
                else {
                    GameCanvas.layoutSprites[9].drawFrame(currentGraphics, 0 + i, GameCanvas.elementX + 0, GameCanvas.elementY + 0, 0);
                }
            }
            boolean unselected = true;
            if (GameCanvas.gameSlot == i) {
                unselected = false;
                GameCanvas.sprites[38].drawFrame(currentGraphics, 0, GameCanvas.elementX, GameCanvas.elementY, 0);
            }
            if (GameCanvas.playMode == 1 && isModeCompleted(i, GameCanvas.currentLevel)) {
                GameCanvas.sprites[39].setPalette(unselected ? 1 : 0);
                GameCanvas.sprites[39].drawFrame(currentGraphics, 0, GameCanvas.elementX, GameCanvas.elementY, 0);
            }
        }
        if (GameCanvas.playMode == 1) {
            GameCanvas.sprites[19].drawFrame(currentGraphics, 0, 0, 240, 0);
        }
    }

    private static void logStorageInfo() {
        String[] names = { "mem card: ",
                "dir.memorycard", "photos: ", "fileconn.dir.photos",
                "pict: ", "fileconn.dir.pictures", "jp: ", "com.sonyericsson.java.platform",
                "platform: ", "microedition.platform", "mem_name: ",
                "fileconn.dir.memorycard.name", "f ver: ", "microedition.io.file.FileConnection.version" };
        for (int i = 0; i < names.length; i += 2) {
            new StringBuffer().append(names[i]).append(System.getProperty(names[i + 1])).toString();
        }
    }

    private static void writeUndoCounters() {
        writeShort(GameCanvas.cardsSentHome);
        writeShort(GameCanvas.homeStreak);
        writeShort(GameCanvas.lastHomeSource);
        writeShort(GameCanvas.lastMoveEvent);
        writeShort(GameCanvas.screenState);
        writeShort(GameCanvas.clockTicks);
        writeShort(GameCanvas.lastTo);
        writeShort(GameCanvas.stockEmptiedCount);
        writeShort(GameCanvas.maxScore);
        writeShort(GameCanvas.scoreBonus);
        writeShort(GameCanvas.cardTarget);
        writeByte(GameCanvas.stockUsed ? 1 : 0);
        writeByte(GameCanvas.onlyHomeMoves ? 1 : 0);
        writeByte(GameCanvas.gameOver ? 1 : 0);
        writeByte(GameCanvas.autoPlayUsed ? 1 : 0);
        writeByte(GameCanvas.targetMet ? 1 : 0);
        writeByte(GameCanvas.cardsCleared);
    }

    private static void readUndoCounters() {
        GameCanvas.cardsSentHome = readShort();
        GameCanvas.homeStreak = readShort();
        GameCanvas.lastHomeSource = readShort();
        GameCanvas.lastMoveEvent = readShort();
        GameCanvas.screenState = readShort();
        GameCanvas.clockTicks = readShort();
        GameCanvas.lastTo = readShort();
        GameCanvas.stockEmptiedCount = readShort();
        GameCanvas.maxScore = readShort();
        GameCanvas.scoreBonus = readShort();
        GameCanvas.cardTarget = readShort();
        GameCanvas.stockUsed = (readByte() == 1);
        GameCanvas.onlyHomeMoves = (readByte() == 1);
        GameCanvas.gameOver = (readByte() == 1);
        GameCanvas.autoPlayUsed = (readByte() == 1);
        GameCanvas.targetMet = (readByte() == 1);
        GameCanvas.frameIndex = readByte();
    }

    private static void saveUndo(final int undoType, final boolean merge) {
        if (!GameCanvas.m_bReplayingUndo && !GameCanvas.m_bDropCards) {
            if (GameCanvas.undoSuppressed) {
                GameCanvas.undoSuppressed = false;
                GameCanvas.undoCount = -1;
                GameCanvas.m_nUndoOffset = 0;
                return;
            }
            if (GameCanvas.undoBlocked) {
                GameCanvas.undoBlocked = false;
                GameCanvas.undoCount = -1;
                GameCanvas.m_nUndoOffset = 0;
                return;
            }
            if (merge) {
                if (GameCanvas.screenId == 22 && GameCanvas.selectMode == 3) {
                    GameCanvas.undoBlocked = true;
                    return;
                }
                if (undoType != 1 && GameCanvas.selectMode == 0 && GameCanvas.dragFrom == GameCanvas.cursorCol) {
                    // step back over the history entries of the cards held in hand
                    GameCanvas.undoRingIndex -= GameCanvas.heldCount;
                    if (GameCanvas.undoRingIndex < 0) {
                        GameCanvas.undoRingIndex = 100 + GameCanvas.undoRingIndex;
                    }
                    GameCanvas.undoCount -= GameCanvas.heldCount;
                    GameCanvas.m_nUndoOffset = GameCanvas.m_nUndoHistoryIndex[GameCanvas.undoRingIndex];
                    new StringBuffer().append("m_nUndoOffset: ").append(GameCanvas.m_nUndoOffset).toString();
                    return;
                }
            }
            if (GameCanvas.screenId == 24 && undoType != 16) {
                return;
            }
            new StringBuffer().append("undoHistory: ").append(undoType).toString();
            new StringBuffer().append("m_nUndoOffset: ").append(GameCanvas.m_nUndoOffset).toString();
            new StringBuffer().append("nCardsInHandStack: ").append(GameCanvas.heldCount).toString();
            try {
                if (undoType != 3) {
                    GameCanvas.frameIndex = GameCanvas.cardsCleared;
                }
                GameCanvas.undoCount++;
                if (GameCanvas.m_nUndoOffset > 4400) {
                    GameCanvas.m_nUndoOffset = 0;
                }
                GameCanvas.m_nUndoHistoryIndex[GameCanvas.undoRingIndex] = GameCanvas.m_nUndoOffset;
                GameCanvas.undoRingIndex++;
                if (GameCanvas.undoRingIndex >= 100) {
                    GameCanvas.undoRingIndex = 0;
                }
                setWriteTarget(GameCanvas.m_pUndoInfo, GameCanvas.m_nUndoOffset);
                writeByte(undoType);
                writeUndoCounters();
                switch (undoType) {
                    case 1:
                        writeByte(GameCanvas.selectMode);
                        writeByte(GameCanvas.cursorCol);
                        writeByte(GameCanvas.cursorRow);
                        writeByte(GameCanvas.heldCount);
                        writeByte(GameCanvas.wasteSize);
                        writeShort(GameCanvas.cursor.x);
                        writeShort(GameCanvas.cursor.y);
                        writeShort(GameCanvas.freeCellIndex);
                        break;
                    case 2: {
                        writeByte(GameCanvas.selectMode);
                        writeByte(GameCanvas.cursorCol);
                        writeByte(GameCanvas.cursorRow);
                        writeByte(GameCanvas.heldCount);
                        writeByte(GameCanvas.wasteSize);
                        writeShort(GameCanvas.cursor.x);
                        writeShort(GameCanvas.cursor.y);
                        writeShort(GameCanvas.freeCellIndex);
                        int faceUp = -1;
                        if (GameCanvas.selectMode == 0) {
                            faceUp = isFaceUp(GameCanvas.tableau[GameCanvas.cursorCol][GameCanvas.cursorRow]) ? 1 : 0;
                        }
                        writeByte(faceUp);
                        writeByte(GameCanvas.selectionInfo);
                        break;
                    }
                    case 3:
                        writeByte(GameCanvas.undoColumn);
                        writeByte(GameCanvas.flippedCardRow);
                        break;
                    case 4:
                        writeByte(GameCanvas.deck[GameCanvas.deckLength - GameCanvas.stockLeft]);
                        writeByte(GameCanvas.selectMode);
                        writeShort(GameCanvas.cursor.x);
                        writeShort(GameCanvas.cursor.y);
                        writeShort(GameCanvas.baseCard);
                        break;
                    case 5:
                        writeByte(GameCanvas.selectMode);
                        writeByte(GameCanvas.cursorCol);
                        writeByte(GameCanvas.cursorRow);
                        writeByte(GameCanvas.heldCount);
                        writeByte(GameCanvas.wasteSize);
                        writeShort(GameCanvas.cursor.x);
                        writeShort(GameCanvas.cursor.y);
                        writeByte(GameCanvas.dragSuit);
                        break;
                    case 6: {
                        writeByte(GameCanvas.selectMode);
                        writeByte(GameCanvas.cursorCol);
                        writeByte(GameCanvas.cursorRow);
                        writeShort(GameCanvas.cursor.x);
                        writeShort(GameCanvas.cursor.y);
                        // pile index taken from bits 1..2 of the card
                        int pile = -1;
                        if (GameCanvas.selectMode == 3) {
                            pile = (GameCanvas.wasteCards[GameCanvas.wasteSize - 1] & 6) >> 1;
                        }
                        else if (GameCanvas.selectMode == 4) {
                            final int end = countCards(GameCanvas.freeCells);
                            pile = (GameCanvas.freeCells[end - 1] & 6) >> 1;
                        }
                        else if (GameCanvas.selectMode == 0) {
                            pile = (GameCanvas.tableau[GameCanvas.cursorCol][GameCanvas.cursorRow] & 6) >> 1;
                        }
                        writeByte(pile);
                        writeByte(GameCanvas.cardRevealed ? 1 : 0);
                        GameCanvas.cardRevealed = false;
                        break;
                    }
                    case 7:
                        writeByte(GameCanvas.undoColumn);
                        break;
                    case 8:
                        writeByte(GameCanvas.cursorCol);
                        writeByte(GameCanvas.cursorRow);
                        writeByte(GameCanvas.baseCard);
                        break;
                    case 9:
                        writeByte(GameCanvas.cursorCol);
                        writeByte(GameCanvas.cursorRow);
                        writeShort(GameCanvas.cursor.x);
                        writeShort(GameCanvas.cursor.y);
                        writeByte(GameCanvas.tableau[GameCanvas.cursorCol][GameCanvas.cursorRow]);
                        writeByte(GameCanvas.pickedCol);
                        writeByte(GameCanvas.pickedRow);
                        writeByte(GameCanvas.tableau[GameCanvas.pickedCol][GameCanvas.pickedRow]);
                        writeByte(GameCanvas.baseCard);
                        break;
                    case 10:
                        writeByte(GameCanvas.cursorCol);
                        writeByte(GameCanvas.cursorRow);
                        writeByte(GameCanvas.heldPile[0]);
                        writeShort(GameCanvas.cursor.x);
                        writeShort(GameCanvas.cursor.y);
                        break;
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        if (undoType == 16) {
                            writeByte(GameCanvas.cardsCleared);
                        }
                        writeByte(GameCanvas.heldCount);
                        writeByte(GameCanvas.selectMode);
                        writeShort(GameCanvas.cursor.x);
                        writeShort(GameCanvas.cursor.y);
                        writeByte(GameCanvas.pickedCol);
                        writeByte(GameCanvas.pickedRow);
                        writeByte(GameCanvas.stockLeft);
                        writeByte(GameCanvas.wasteSize);
                        writeByte(GameCanvas.cursorCol);
                        writeByte(GameCanvas.cursorRow);
                        for (int i = 0; i < GameCanvas.tableau.length; i++) {
                            for (int j = 0; j < GameCanvas.tableau[i].length; j++) {
                                writeByte(GameCanvas.tableau[i][j]);
                            }
                        }
                        if (GameCanvas.screenId == 24) {
                            for (int i = 0; i < GameCanvas.freeCells.length; i++) {
                                writeByte(GameCanvas.freeCells[i]);
                            }
                            for (int i = 0; i < GameCanvas.foundations.length; i++) {
                                for (int j = 0; j < GameCanvas.foundations[i].length; j++) {
                                    writeByte(GameCanvas.foundations[i][j]);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                GameCanvas.m_nUndoOffset = GameCanvas.writePos;
                GameCanvas.m_nRedoOffset = GameCanvas.writePos;
                System.arraycopy(GameCanvas.firstHomeCards, 0, GameCanvas.cardFlags, 0, GameCanvas.firstHomeCards.length);
                return;
            }
            catch (Throwable t) {
                t.printStackTrace();
                new StringBuffer().append("saveIndo operation ").append(undoType).toString();
                new StringBuffer().append("m_nUndoOffset ").append(GameCanvas.m_nUndoOffset).toString();
                new StringBuffer().append("m_nUndoSize ").append(GameCanvas.m_nRedoOffset).toString();
                return;
            }
        }
        else if (!GameCanvas.m_bReplayingUndo) {
            GameCanvas.m_bDropCards = false; // the drop that undo replays is left out once, then moves count again
        }
    }

    private static void initUndo() {
        GameCanvas.undoCount = -1;
        GameCanvas.m_nUndoOffset = 0;
        GameCanvas.m_nRedoOffset = 0;
        GameCanvas.m_pUndoInfo = new byte[5500];
        GameCanvas.m_nUndoHistoryIndex = new int[100];
        for (int i = 0; i < 100; ++i) {
            GameCanvas.m_nUndoHistoryIndex[i] = -1;
        }
        GameCanvas.m_bReplayingUndo = false;
        GameCanvas.m_bDropCards = false;
        GameCanvas.frameIndex = 0;
        GameCanvas.undoRingIndex = 0;
    }

    private static void undo() {
        if (GameCanvas.undoCount == 0) {
            setReadSource(GameCanvas.m_pUndoInfo, GameCanvas.m_nUndoHistoryIndex[0]);
            if (readByte() == 3) {
                GameCanvas.undoCount = -1;
                GameCanvas.m_nUndoOffset = 0;
            }
        }
        if (GameCanvas.heldCount == 0 && GameCanvas.undoCount >= 0) {
            GameCanvas.undoUsed = true;
            GameCanvas.m_bReplayingUndo = true;
            final boolean replayUndo = replayUndo();
            GameCanvas.dirty = true;
            GameCanvas.m_nUndoOffset = 0;
            GameCanvas.m_bReplayingUndo = false;
            if (replayUndo) {
                setPopupAnimation(2);
            }
            else {
                playSound(30);
            }
            System.arraycopy(GameCanvas.cardFlags, 0, GameCanvas.firstHomeCards, 0, GameCanvas.cardFlags.length);
            GameCanvas.undoCount = -1;
            return;
        }
        setPopupAnimation(2);
    }

    private static boolean replayUndo() {
        int index = GameCanvas.undoRingIndex - 1;
        boolean continueUndo = true;
        GameCanvas.undoStepsReplayed = 0;
        while (continueUndo) {
            GameCanvas.undoStepsReplayed++;
            if (index < 0) {
                index = 99;
            }
            final int offset = GameCanvas.m_nUndoHistoryIndex[index--];
            if (offset < 0) {
                return true;
            }
            setReadSource(GameCanvas.m_pUndoInfo, offset);
            final byte type = readByte();
            readUndoCounters();
            switch (type) {
                case 1: {
                    final byte source = readByte();
                    final byte column = readByte();
                    final byte row = readByte();
                    readByte();
                    readByte();
                    final short x = readShort();
                    final short y = readShort();
                    final short cellIndex = readShort();
                    boolean restoreCursor = true;
                    switch (source) {
                        case 0:
                            GameCanvas.cursorRow = row;
                            GameCanvas.cursorCol = column;
                            // falls through
                        case 4:
                            GameCanvas.freeCellIndex = cellIndex;
                            break;
                        case 1:
                        case 3:
                            GameCanvas.freeCellIndex = cellIndex;
                            break;
                        case 2:
                            GameCanvas.tableau[column][row] = 0;
                            GameCanvas.actionType = 4;
                            restoreCursor = false;
                            break;
                        case 5:
                            GameCanvas.cursorCol = 6;
                            returnDealtCard(GameCanvas.bouquetCount++);
                            if (GameCanvas.bouquetCount > GameCanvas.tableau[6].length) {
                                GameCanvas.bouquetCount = GameCanvas.tableau[6].length;
                            }
                            GameCanvas.cursorRow = countStacked(GameCanvas.tableau[GameCanvas.cursorCol]) - 1;
                            setCursorAction(-1);
                            GameCanvas.selectMode = 5;
                            positionCursor(GameCanvas.cursorCol, GameCanvas.cursorRow);
                            GameCanvas.cursor.setPosition(GameCanvas.cursorScreenX, GameCanvas.cursorScreenY);
                            restoreCursor = false;
                            break;
                        default:
                            break;
                    }
                    if (restoreCursor) {
                        GameCanvas.cursor.setPosition(x, y);
                        GameCanvas.actionType = 4;
                        GameCanvas.state = 206;
                        GameCanvas.selectMode = source;
                    }
                    GameCanvas.m_bDropCards = true;
                    continueUndo = false;
                    break;
                }
                case 2: {
                    final byte source = readByte();
                    final byte column = readByte();
                    final byte row = readByte();
                    final byte held = readByte();
                    readByte();
                    final short x = readShort();
                    final short y = readShort();
                    readShort();
                    if (readByte() == 0) {
                        GameCanvas.cursorRow = row + held - 1;
                    }
                    else {
                        GameCanvas.cursorRow = row + held;
                    }
                    GameCanvas.cursorCol = column;
                    GameCanvas.cursor.setPosition(x, y);
                    final byte selection = readByte();
                    GameCanvas.selectMode = source;
                    if (source == 1) {
                        GameCanvas.cardsCleared--;
                        GameCanvas.selectionInfo = selection;
                    }
                    try {
                        for (int i = 0; i < held; i++) {
                            takeCard();
                        }
                        if (held > 1) {
                            GameCanvas.undoStepsReplayed += held - 1;
                        }
                        if (GameCanvas.cardsCleared < 0) {
                            GameCanvas.cardsCleared = 0;
                        }
                    }
                    catch (Throwable t) {
                    }
                    if (GameCanvas.selectMode == 4) {
                        GameCanvas.freeCellIndex--;
                    }
                    setCursorAction(3);
                    break;
                }
                case 3: {
                    final byte column = readByte();
                    final byte row = readByte();
                    GameCanvas.tableau[column][row] = withFaceUp(GameCanvas.tableau[column][row], false);
                    break;
                }
                case 4: {
                    readByte();
                    GameCanvas.selectMode = readByte();
                    final short x = readShort();
                    final short y = readShort();
                    final short card = readShort();
                    if (GameCanvas.screenId == 31 || GameCanvas.screenId == 21 || GameCanvas.screenId == 25) {
                        GameCanvas.baseCard = card;
                    }
                    GameCanvas.cursor.setPosition(x, y);
                    GameCanvas.stockLeft++;
                    GameCanvas.wasteSize--;
                    continueUndo = false;
                    break;
                }
                case 5: {
                    final byte source = readByte();
                    final byte column = readByte();
                    final byte row = readByte();
                    readByte();
                    readByte();
                    final short x = readShort();
                    final short y = readShort();
                    final byte pile = readByte();
                    GameCanvas.cursorRow = row;
                    GameCanvas.cursorCol = column;
                    GameCanvas.cursor.setPosition(x, y);
                    GameCanvas.selectMode = source;
                    final int top = countCards(GameCanvas.foundations[pile]) - 1;
                    GameCanvas.cardsCleared--;
                    if (GameCanvas.selectMode == 0) {
                        GameCanvas.tableau[GameCanvas.cursorCol][GameCanvas.cursorRow] = GameCanvas.foundations[pile][top];
                    }
                    else if (GameCanvas.selectMode == 3) {
                        GameCanvas.wasteSize++;
                        GameCanvas.wasteCards[GameCanvas.wasteSize - 1] = GameCanvas.foundations[pile][top];
                    }
                    else if (GameCanvas.selectMode == 4) {
                        GameCanvas.freeCells[GameCanvas.freeCellIndex] = GameCanvas.foundations[pile][top];
                    }
                    else if (GameCanvas.selectMode == 5) {
                        GameCanvas.cursorRow = countStacked(GameCanvas.tableau[6]);
                        GameCanvas.tableau[6][GameCanvas.cursorRow] = GameCanvas.foundations[pile][top];
                        GameCanvas.dealtTotal++;
                        GameCanvas.bouquetCount++;
                        if (GameCanvas.bouquetCount > GameCanvas.tableau[6].length) {
                            GameCanvas.bouquetCount = GameCanvas.tableau[6].length;
                        }
                    }
                    GameCanvas.foundations[pile][top] = 0;
                    if (GameCanvas.screenId != 24) {
                        continueUndo = false;
                    }
                    break;
                }
                case 6: {
                    GameCanvas.selectMode = readByte();
                    GameCanvas.cursorCol = readByte();
                    GameCanvas.cursorRow = readByte();
                    GameCanvas.cursor.x = readShort();
                    GameCanvas.cursor.y = readShort();
                    final byte pile = readByte();
                    final boolean revealed = readByte() == 1;
                    if (GameCanvas.selectMode == 3) {
                        GameCanvas.wasteSize++;
                        GameCanvas.cardsCleared--;
                        GameCanvas.wasteCards[GameCanvas.wasteSize - 1] = GameCanvas.foundations[pile][countCards(GameCanvas.foundations[pile]) - 1];
                        GameCanvas.foundations[pile][countCards(GameCanvas.foundations[pile]) - 1] = 0;
                    }
                    else if (GameCanvas.selectMode == 4) {
                        final int end = countCards(GameCanvas.freeCells);
                        GameCanvas.freeCells[end] = GameCanvas.foundations[pile][countCards(GameCanvas.foundations[pile]) - 1];
                        GameCanvas.foundations[pile][countCards(GameCanvas.foundations[pile]) - 1] = 0;
                        GameCanvas.cardsCleared--;
                        GameCanvas.freeCellIndex = countStacked(GameCanvas.freeCells) - 1;
                    }
                    else if (GameCanvas.selectMode == 0) {
                        if (GameCanvas.foundations != null) {
                            GameCanvas.tableau[GameCanvas.cursorCol][GameCanvas.cursorRow] = GameCanvas.foundations[pile][countCards(GameCanvas.foundations[pile]) - 1];
                            GameCanvas.foundations[pile][countCards(GameCanvas.foundations[pile]) - 1] = 0;
                        }
                        else {
                            GameCanvas.tableau[GameCanvas.cursorCol][GameCanvas.cursorRow] = GameCanvas.wasteCards[GameCanvas.wasteSize - 1];
                            GameCanvas.wasteSize--;
                        }
                        GameCanvas.cardsCleared--;
                    }
                    if (revealed) {
                        continueUndo = false;
                    }
                    break;
                }
                case 7: {
                    final byte column = readByte();
                    final int end = countCards(GameCanvas.freeCells);
                    GameCanvas.freeCells[end] = GameCanvas.tableau[column][0];
                    GameCanvas.tableau[column][0] = 0;
                    GameCanvas.freeCellIndex = countStacked(GameCanvas.freeCells) - 1;
                    break;
                }
                case 8:
                    GameCanvas.cursorCol = readByte();
                    GameCanvas.cursorRow = readByte();
                    GameCanvas.tableau[GameCanvas.cursorCol][GameCanvas.cursorRow] = (byte) GameCanvas.baseCard;
                    GameCanvas.baseCard = readByte();
                    GameCanvas.state = 204;
                    continueUndo = false;
                    break;
                case 9:
                    GameCanvas.cursorCol = readByte();
                    GameCanvas.cursorRow = readByte();
                    skipBytes(2);
                    skipBytes(2);
                    GameCanvas.tableau[GameCanvas.cursorCol][GameCanvas.cursorRow] = readByte();
                    GameCanvas.pickedCol = readByte();
                    GameCanvas.pickedRow = readByte();
                    GameCanvas.tableau[GameCanvas.pickedCol][GameCanvas.pickedRow] = readByte();
                    GameCanvas.baseCard = readByte();
                    GameCanvas.selectMode = 0;
                    GameCanvas.state = 204;
                    continueUndo = false;
                    break;
                case 10:
                    GameCanvas.cursorCol = readByte();
                    GameCanvas.cursorRow = readByte();
                    GameCanvas.heldPile[0] = readByte();
                    GameCanvas.cursor.x = readShort();
                    GameCanvas.cursor.y = readShort();
                    GameCanvas.tableau[readByte()][readByte()] = 0;
                    GameCanvas.stockLeft++;
                    GameCanvas.selectMode = 2;
                    GameCanvas.state = 204;
                    continueUndo = false;
                    break;
                case 11:
                    undoDeal();
                    GameCanvas.selectMode = 2;
                    GameCanvas.state = 204;
                    continueUndo = false;
                    break;
                case 12:
                case 13:
                case 14:
                case 15:
                case 16: {
                    if (type == 16) {
                        GameCanvas.cardsCleared = readByte();
                    }
                    final byte held = readByte();
                    GameCanvas.selectMode = readByte();
                    skipBytes(2);
                    skipBytes(2);
                    GameCanvas.pickedCol = readByte();
                    GameCanvas.pickedRow = readByte();
                    GameCanvas.stockLeft = readByte();
                    GameCanvas.wasteSize = readByte();
                    GameCanvas.cursorCol = readByte();
                    GameCanvas.cursorRow = readByte();
                    GameCanvas.state = 204;
                    for (int i = 0; i < GameCanvas.tableau.length; i++) {
                        for (int j = 0; j < GameCanvas.tableau[i].length; j++) {
                            GameCanvas.tableau[i][j] = readByte();
                        }
                    }
                    if (GameCanvas.screenId == 24) {
                        for (int i = 0; i < GameCanvas.freeCells.length; i++) {
                            GameCanvas.freeCells[i] = readByte();
                        }
                        for (int i = 0; i < GameCanvas.foundations.length; i++) {
                            for (int j = 0; j < GameCanvas.foundations[i].length; j++) {
                                GameCanvas.foundations[i][j] = readByte();
                            }
                        }
                    }
                    continueUndo = held != 0;
                    break;
                }
                default:
                    break;
            }
            if (type != 16 && GameCanvas.state != 206 && type != 3 && type != 6 && type != 5 && type != 4) {
                GameCanvas.cardsCleared = GameCanvas.frameIndex;
            }
        }
        GameCanvas.m_nUndoOffset = 0;
        return false;
    }

    private static void updateButtons() {
        loadLayoutElement(10, 2);
        GameCanvas.elementVisible = GameCanvas.dialogSelection == 0;
        storeLayoutElement(10, 2);
        loadLayoutElement(10, 4);
        GameCanvas.elementPalette = (GameCanvas.dialogSelection == 0) ? 0 : 1;
        storeLayoutElement(10, 4);
        loadLayoutElement(10, 6);
        GameCanvas.elementVisible = GameCanvas.dialogSelection == 1;
        storeLayoutElement(10, 6);
        loadLayoutElement(10, 5);
        GameCanvas.elementPalette = (GameCanvas.dialogSelection == 1) ? 0 : 1;
        storeLayoutElement(10, 5);
    }

    private static void openConfirmDialog(final int dialogType) {
        GameCanvas.dialogFramed = true;
        GameCanvas.handCursorVisible = false;
        GameCanvas.dialogType = dialogType;
        GameCanvas.optionCount = 2;
        GameCanvas.dialogSelection = 0;
        GameCanvas.dialogButtonTexts = new short[GameCanvas.optionCount];
        GameCanvas.dialogButtonTexts[0] = 15;
        GameCanvas.dialogButtonTexts[1] = 14;
        GameCanvas.savedLeftSoftKey = GameCanvas.leftSoftKeyLabel;
        GameCanvas.savedRightSoftKey = GameCanvas.rightSoftKeyLabel;
        switch (dialogType) {
            case 0: {
                GameCanvas.dialogSelection = 1;
                GameCanvas.dialogTextId = 569;
                break;
            }
            case 1: {
                GameCanvas.dialogTextId = 54;
                break;
            }
            case 2: {
                GameCanvas.dialogTextId = 288;
                break;
            }
            case 3: {
                GameCanvas.dialogTextId = 286;
                break;
            }
            case 4: {
                GameCanvas.dialogTextId = 363;
                break;
            }
            case 5: {
                GameCanvas.dialogTextId = 364;
                break;
            }
            case 6: {
                GameCanvas.dialogSelection = 1;
                GameCanvas.dialogTextId = 573;
                break;
            }
            case 7: {
                GameCanvas.dialogSelection = 1;
                GameCanvas.dialogTextId = 574;
                break;
            }
            case 8:
            case 17: {
                GameCanvas.dialogSelection = 1;
                GameCanvas.dialogTextId = 576;
                break;
            }
            case 9: {
                GameCanvas.dialogSelection = 1;
                GameCanvas.dialogTextId = 578;
                break;
            }
            case 10: {
                GameCanvas.dialogSelection = 1;
                GameCanvas.dialogTextId = 577;
                break;
            }
            case 11: {
                GameCanvas.dialogSelection = 1;
                GameCanvas.dialogTextId = 579;
                break;
            }
            case 12: {
                GameCanvas.dialogSelection = 1;
                GameCanvas.dialogTextId = 580;
                break;
            }
            case 13: {
                GameCanvas.dialogTextId = 570;
                break;
            }
            case 14: {
                GameCanvas.dialogSelection = 1;
                GameCanvas.dialogTextId = 581;
                break;
            }
            case 15: {
                GameCanvas.dialogTextId = 582;
                break;
            }
            case 16: {
                GameCanvas.dialogButtonTexts[0] = 583;
                GameCanvas.dialogButtonTexts[1] = 584;
                GameCanvas.dialogTextId = 585;
                break;
            }
            case 18: {
                GameCanvas.dialogSelection = 1;
                GameCanvas.dialogTextId = 587;
                break;
            }
            default: {
                break;
            }
        }
        GameCanvas.sprites[22].setLineSpacing(0);
        GameCanvas.sprites[22].setPalette(0);
        final short[] lineBreaks = GameCanvas.sprites[22].wrapText(getText(GameCanvas.dialogTextId), 168);
        GameCanvas.dialogTextHeight = lineBreaks[0] * GameCanvas.sprites[22].getLineHeight() + lineBreaks[0] * GameCanvas.sprites[22].getLineSpacing();
        loadLayoutElement(10, 7);
        GameCanvas.dialogOptionsHeight = GameCanvas.elementHeight;
        loadLayoutElement(10, 4);
        GameCanvas.elementTextId = GameCanvas.dialogButtonTexts[0];
        storeLayoutElement(10, 4);
        loadLayoutElement(10, 5);
        GameCanvas.elementTextId = GameCanvas.dialogButtonTexts[1];
        storeLayoutElement(10, 5);
        setSoftKeyLabels(1, -1);
        playSound(15);
        setNextScreen(8, false, true);
        updateButtons();
    }

    // Dialogs, saved configuration, activity and progress data, message and notice screens, and the credits.

	public static boolean keysLocked;
	public static boolean soundLoaded;

	public static int keyReleased;
	public static byte[] packData;
	public static short[] packOffsets;

	public static int repaintCount;

	static int loadTotal;


	public static int pendingState;

	static int shadowColor;

	public static Cursor activeActor;
	public static boolean resourcesLoaded;

	public static boolean menuChanged;

	static int menuItemHeight;

	static int frameSkip;
	public static byte[] readBuffer;

	public static byte[][] packEntries;
	public static int packIndex;
	public static int packSize;
	public static byte[] writeBuffer;
	public static int writeOffset;
	public static int writeLength;
	public static boolean packOpen;

	public static int soundIndex;

	public static byte[] levelCompletion;

	public static long effectEndTime;

	public static int visibleLineCount;
	public static int scrollLine;
	public static int introPage;
	public static int noticeTarget;
	public static boolean noticeJump;
	public static boolean noticeReinit;
	public static int noticeTextId;
	static short[] creditLineOffsets;
	static int firstVisibleLine;
	static int creditLineCount;
	static int creditScrollY;
	static int creditVisibleLines;
	static int creditClipX;
	static int creditClipY;
	static int creditClipWidth;
	static int creditClipHeight;


	public static int pendingScreen;
	public static int pendingLevel;

	static int elementSpriteId;

	static int verticalAnchor;

	static int firstShownLine;
	static int shownLineCount;
	static boolean dialogNeedsInit;

	private static void updateConfirmDialog() {
		if(dialogNeedsInit) {
			switch(dialogType) {
			case 0:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 14:
			case 17:
			case 18:
				dialogSelection = 1;
				break;
			default:
				dialogSelection = 0;
				break;
			}
			updateButtons();
		}

		frameGraphics.drawImage(backgroundImage, 0, 0, 0);
		if(isKeyPressed(1)) {
			++dialogSelection;
			if(dialogSelection >= optionCount) {
				dialogSelection = 0;
			}

			updateButtons();
		} else if(isKeyPressed(2)) {
			--dialogSelection;
			if(dialogSelection < 0) {
				dialogSelection = optionCount - 1;
			}

			updateButtons();
		} else if(isKeyPressed(18) || isKeyPressed(5)) {
			if(dialogSelection == 0) {
				switch(dialogType) {
				case 0:
				case 13:
					resetSave(true);
					setNextScreen(screenId, false, true);
					break;
				case 1:
					tutorialRunning = true;
					setNextScreen(screenId, false, true);
					break;
				case 2:
					showMessage(getText(287), 33, false, false);
					break;
				case 3:
					setNextScreen(screenId, false, false);
					break;
				case 4:
				case 5:
					setNextScreen(screenId, false, true);
					break;
				case 6:
					audioEnabled = true;
					if(storageLow) {
						showMessage(getText(764), 5, false, true);
						break;
					}
					setNextScreen(5, false, true);
					break;
				case 7:
					resetSave(true);
					roundStarted = false;
					if(screenId == 33) {
						firstRun = false;
						startTransition(6);
					} else {
						computeRoundScore();
						int messageId = randomRange(0, 6) + (targetMet ? 716 : 722);
						showNotice(messageId, 10, false, true);
						if(targetMet) {
							startEffect(5000);
							playSound(7);
						} else {
							playSound(6);
						}
					}

					endLevel();
					break;
				case 8:
					if(!tutorialRunning && playMode != 3 && screenId != 33) {
						saveGame();
					}
					// falls through
				case 17:
					setNextScreen(104, false, true);
					break;
				case 9:
					if(!tutorialRunning && (playMode == 1 || playMode == 0) && screenId != 33) {
						openConfirmDialog(15);
						break;
					}
					endLevel();
					startTransition(3);
					break;
				case 10:
					firstRun = false;
					state = 200;
					endLevel();
					startTransition(6);
					break;
				case 11:
					if(playMode == 3) {
						endLevel();
						startTransition(1);
						tutorialRunning = false;
						break;
					}
					tutorialRunning = false;
					dealAnimPhase = 0;
					state = 221;
					tutorialSeen[screenId - 20] = 1;
					saveTutorialData();
					setNextScreen(screenId, false, true);
					break;
				case 12:
					resetSave(true);
					endLevel();
					startTransition(1);
					break;
				case 14:
					resetAll();
					showMessage(getText(586), 110, false, true);
					break;
				case 15:
					saveGame();
					endLevel();
					startTransition(3);
					break;
				case 16:
					resumePending = true;
					currentLevel = pendingLevel;
					startTransition(pendingScreen);
					break;
				case 18:
					computeRoundScore();
					endLevel();
					startTransition(7);
					break;
				default:
					break;
				}
			} else if(dialogSelection == 1) {
				switch(dialogType) {
				case 0:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 14:
				case 17:
				case 18:
					setNextScreen(lastScreen, false, false);
					redrawAfterSwitch = true;
					setSoftKeyLabels(savedLeftSoftKey, savedRightSoftKey);
					break;
				case 1:
					tutorialSeen[screenId - 20] = 1;
					saveTutorialData();
					tutorialRunning = false;
					setNextScreen(screenId, false, true);
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 13:
					resetSave(true);
					endLevel();
					if(playMode == 1) {
						startTransition(6);
						break;
					}
					startTransition(1);
					break;
				case 6:
					audioEnabled = false;
					if(storageLow) {
						showMessage(getText(764), 5, false, true);
						break;
					}
					setNextScreen(5, false, true);
					break;
				case 15:
					resetSave(true);
					if(playMode == 1 && screenId != 33) {
						computeRoundScore();
						setNextScreen(10, false, true);
					} else {
						startTransition(3);
					}

					endLevel();
					break;
				case 16:
					if(playMode == 1 && pendingScreen != 33) {
						loadGame();
						restartPending = true;
						loadSpriteSlot(19);
						loadSpriteSlot(14);
						computeRoundScore();
						endLevel();
						setNextScreen(10, false, true);
						return;
					}

					resetSave(true);
					setNextScreen(lastScreen, false, false);
					redrawAfterSwitch = true;
					setSoftKeyLabels(savedLeftSoftKey, savedRightSoftKey);
					break;
				default:
					break;
				}
			}

			if(dialogType != 6) {
				playSound(34);
			}

			dialogButtonTexts = null;
		}

		int boxY = 120 - (dialogTextHeight + dialogOptionsHeight >> 1);
		fillColorRect(frameGraphics, -1073741824, 0, boxY, 320, dialogTextHeight + dialogOptionsHeight + 5);
		drawCommands(frameGraphics, 10, 160, boxY + dialogTextHeight + 5);
		sprites[22].setPalette(1);
		short[] lineBreaks = sprites[22].wrapText(getText(dialogTextId), 168);
		sprites[22].drawWrappedText(frameGraphics, getText(dialogTextId), lineBreaks, 160, boxY + 5, 0, -1, 17);
		if(dialogFramed) {
			sprites[33].drawFrame(frameGraphics, 0, 0, boxY, 0);
			sprites[33].drawFrame(frameGraphics, 0, 0, boxY + dialogTextHeight + dialogOptionsHeight + 5, 0);
		}

		drawSoftKeys(frameGraphics);
	}

	private static boolean isLocked(int level) {
		return levelLocks[level] == 0;
	}

	private static void unlockLevel(int level) {
		levelLocks[level] = (byte)(levelLocks[level] | 7);

		for(int part = 0; part < 3; ++part) {
			markSlot(level, part);
		}

		writeSaveData();
		unlockPending = true;
	}

	private static boolean isModeLocked(int level, int bit) {
		return ((levelLocks[level] >> bit & 1) == 1) ? false : true;
	}

	private static boolean isModeCompleted(int bit, int level) {
		return ((levelCompletion[level] >> bit & 1) == 1);
	}

	private static void queueModeUnlock(int part) {
		configData[0] = (byte)currentLevel;
		configData[1] = (byte)part;
		saveConfig();
		if(part != 3 && part != 5) {
			markSlot(currentLevel, part);
		}

		writeSaveData();
	}

	private static void completeMode(int bit) {
		if(isModeCompleted(bit, currentLevel)) {
			return;
		}

		levelCompletion[currentLevel] = (byte)(levelCompletion[currentLevel] | (1 << bit));
		if(bit > 2 && bit < 8) {
			if(isModeLocked(currentLevel, bit + 1)) {
				queueModeUnlock(bit + 1);
			}
		} else if(isModeCompleted(0, currentLevel) && isModeCompleted(1, currentLevel) && isModeCompleted(2, currentLevel)) {
			if(isModeLocked(currentLevel, 3)) {
				queueModeUnlock(3);
			}

			if(currentLevel < 5 && isLocked(currentLevel + 1)) {
				unlockLevel(currentLevel + 1);
			}
		}

		allCompleted = true;

		for(int level = 0; level < 6 && allCompleted; ++level) {
			for(int flag = 0; flag < 8; ++flag) {
				if(!isModeCompleted(flag, level)) {
					allCompleted = false;
					break;
				}
			}
		}

		writeSaveData();
	}

	private static void initConfig() {
		configData = new byte[10];

		for(int i = 0; i < 4; ++i) {
			configData[i] = -1;
		}

		configData[5] = 0;
		configData[6] = 1;
		configData[7] = 1;
		configData[9] = 1;
		configData[8] = 0;
		timedMode = false;
	}

	private static void loadConfig() {
		initConfig();
		byte[] data;
		if((data = readRecordStore("cfg")) != null) {
			configData = data;
		}

		if(configData[8] != 0) {
			timedMode = true;
		} else {
			timedMode = false;
		}
	}

	private static void saveConfig() {
		if(timedMode) {
			configData[8] = 1;
		} else {
			configData[8] = 0;
		}

		writeRecordStore("cfg", configData, 0, configData.length);
	}

	private static void initActivity() {
		levelStats = new int[14][3];
		gold = 2000;
		totalTimeSec = 0;
	}

	private static void loadActivity() {
		initActivity();
		byte[] data;
		if((data = readRecordStore("act")) != null) {
			setReadSource(data, 0);
			gold = readInt();
			totalTimeSec = readInt();

			for(int row = 0; row < 14; ++row) {
				for(int col = 0; col < 3; ++col) {
					levelStats[row][col] = readInt();
				}
			}
		}
	}

	private static void saveActivity() {
		byte[] data;
		setWriteTarget(data = new byte[176], 0);
		writeInt(gold);
		writeInt(totalTimeSec);

		for(int row = 0; row < 14; ++row) {
			for(int col = 0; col < 3; ++col) {
				writeInt(levelStats[row][col]);
			}
		}

		writeRecordStore("act", data, 0, data.length);
	}

	private static void initSaveData() {
		levelLocks = new byte[6];
		levelLocks[0] = 7;
		pieceStates = new byte[72];

		for(byte part = 0; part < 3; ++part) {
			markSlot(0, part);
		}

		pendingPiece = new byte[1];
		pendingPiece[0] = -1;
		levelCompletion = new byte[6];
	}

	private static void loadSaveData() {
		levelLocks = readRecordStore("glk");
		levelCompletion = readRecordStore("gcm");
		pieceStates = readRecordStore("rdn");
		pendingPiece = readRecordStore("rdi");
		if(levelLocks == null || levelCompletion == null || pieceStates == null || pendingPiece == null) {
			initSaveData();
		}
	}

	private static void writeSaveData() {
		writeRecordStore("glk", levelLocks, 0, levelLocks.length);
		writeRecordStore("gcm", levelCompletion, 0, levelCompletion.length);
		writeRecordStore("rdn", pieceStates, 0, pieceStates.length);
		writeRecordStore("rdi", pendingPiece, 0, pendingPiece.length);
	}

	private static void markSlot(int level, int part) {
		int index;
		if((index = slotIndex(level, part)) < pieceStates.length - 1) {
			pieceStates[index] = 1;
			pieceStates[index + 1] = 1;
		}
	}

	private static void setSlotDone(int index) {
		pieceStates[index] = 2;
	}

	private static int countSlots(int state) {
		if(pieceStates == null) {
			return 0;
		} else {
			int count = 0;

			for(int i = 0; i < pieceStates.length; ++i) {
				if(pieceStates[i] == state) {
					++count;
				}
			}

			return count;
		}
	}

	private static int findSlot(int nth) {
		int fallback = 0;
		int seen = 0;

		for(int i = 0; i < pieceStates.length; ++i) {
			if(pieceStates[i] == 1) {
				if(seen == nth) {
					return i;
				}

				++seen;
			}
		}

		return fallback;
	}

	// Parts 3 and 5 have no slot of their own, so later parts are shifted down; each slot takes two bytes.
	private static int slotIndex(int level, int part) {
		int index;
		if(part >= 5) {
			index = level * 6 + part - 2;
		} else if(part >= 3) {
			index = level * 6 + part - 1;
		} else {
			index = level * 6 + part;
		}

		return index * 2;
	}

	private static int rowOf(int index) {
		return index / 12;
	}

	private static int colOf(int index) {
		return index % 12 / 2;
	}

	private static int mapTypeCode(int type) {
		int code = 0;
		switch(type) {
		case 0:
			code = 3;
			break;
		case 1:
			code = 1;
			break;
		case 2:
			code = 5;
			break;
		case 4:
			code = 2;
			break;
		case 5:
			code = 4;
			break;
		default:
			break;
		}

		return code;
	}

	private static void resetAll() {
		initActivity();
		initConfig();
		initSaveData();
		initTutorialData();
		saveActivity();
		saveConfig();
		writeSaveData();
		saveTutorialData();
		resetSave(false);
		deleteChallengeRules();
		resetDiaryData();
		deleteDiaryHistory();
	}

	private static void showMessage(String text, int nextScreen, boolean direct, boolean reinit) {
		titleText = text;
		messageUsesTransition = direct;
		messageReinit = reinit;
		if(nextScreen == -1) {
			messageNextScreen = currentScreen;
		} else {
			messageNextScreen = nextScreen;
		}

		setNextScreen(109, false, true);
	}

	private static void startEffect(int durationMs) {
		effectEndTime = System.currentTimeMillis() + durationMs;

		for(int i = 0; i < effectActors.length; ++i) {
			effectActors[i].setAnimation(0, 1);
			effectActors[i].setPosition(randomRange(50, 270), randomRange(50, 190));
		}

		fireworksActive = true;
	}

	private static void drawEffects(Graphics graphics) {
		graphics.setClip(0, 0, 320, 240);
		setGraphics(graphics);
		boolean allDone = true;

		for(int i = 0; i < effectActors.length; ++i) {
			if(!effectActors[i].isFinished()) {
				allDone = false;
				effectActors[i].setDelay(40 + i * 5);
				if(!effectActors[i].isFinished()) {
					effectActors[i].sprite.setPalette(i);
					effectActors[i].update();
					effectActors[i].draw();
				}
			} else if(System.currentTimeMillis() < effectEndTime) {
				effectActors[i].setAnimation(0, 1);
				effectActors[i].setPosition(randomRange(50, 270), randomRange(80, 160));
			}
		}

		if(allDone) {
			fireworksActive = false;
		}
	}

	private static void showTextPage(String title, String body) {
		sprites[22].setLineSpacing(0);
		loadLayoutElement(18, 1);
		elementTextSlot = 0;
		elementTexts[0] = title;
		storeLayoutElement(18, 1);
		loadLayoutElement(18, 2);
		elementTextSlot = 1;
		elementTexts[1] = body;
		textLineCount = layoutSprites[elementSpriteId].wrapText(body, elementWidth)[0];
		visibleLineCount = elementHeight / (layoutSprites[elementSpriteId].getLineHeight() + layoutSprites[elementSpriteId].getLineSpacing());
		shownLineCount = visibleLineCount;
		verticalAnchor = textLineCount <= visibleLineCount ? 2 : 16;
		storeLayoutElement(18, 2);
		savedLeftSoftKey = leftSoftKeyLabel;
		savedRightSoftKey = rightSoftKeyLabel;
		scrollLine = 0;
		setSoftKeyLabels(-1, 0);
		refreshPage();
		setNextScreen(11, false, true);
	}

	private static void refreshPage() {
		loadLayoutElement(18, 2);
		firstShownLine = scrollLine;
		storeLayoutElement(18, 2);
		loadLayoutElement(18, 3);
		elementVisible = scrollLine != 0;
		storeLayoutElement(18, 3);
		loadLayoutElement(18, 11);
		elementVisible = scrollLine < textLineCount - visibleLineCount;
		storeLayoutElement(18, 11);
		requestRedraw();
	}

	private static void updatePageScroll() {
		if(isKeyPressed(19)) {
			resetPageControls();
			setNextScreen(lastScreen, false, false);
			setSoftKeyLabels(savedLeftSoftKey, savedRightSoftKey);
			redrawAfterSwitch = true;
			return;
		}

		if(keyTapped(1)) {
			if(scrollLine > 0) {
				--scrollLine;
				refreshPage();
				return;
			}
		} else if(keyTapped(2) && scrollLine < textLineCount - visibleLineCount) {
			++scrollLine;
			refreshPage();
		}

	}

	private static void resetPageControls() {
		loadLayoutElement(18, 2);
		elementTextSlot = 1;
		elementTexts[1] = "";
		storeLayoutElement(18, 2);
		loadLayoutElement(18, 3);
		elementVisible = true;
		storeLayoutElement(18, 3);
		loadLayoutElement(18, 11);
		elementVisible = true;
		storeLayoutElement(18, 11);
	}

	private static void drawTextPage(Graphics graphics) {
		drawBackdrop(graphics);
		drawCommands(graphics, 18, 0, 0);
	}

	private static boolean showFirstVisitTip() {
		switch(currentScreen) {
		case 1:
			if(configData[3] > 0) {
				return false;
			}

			configData[3] = 1;
			hintText = getText(679);
			titleText = getText(684);
			break;
		case 7:
			if(playMode == 1) {
				if(configData[2] > 0) {
					return false;
				}

				configData[2] = 1;
				hintText = getText(680);
				titleText = getText(683);
			}
			break;
		case 100:
			if(configData[4] > 0) {
				return false;
			}

			configData[4] = 1;
			hintText = getText(681);
			titleText = getText(685);
			break;
		default:
			break;
		}

		playSound(15);
		saveConfig();
		setSoftKeyLabels(5, -1);
		setNextScreen(15, false, true);
		return true;
	}

	private static void handleConfirm() {
		if(isKeyPressed(18) || isKeyPressed(5)) {
			setNextScreen(lastScreen, false, true);
		}

	}

	private static void drawBackdrop(Graphics graphics) {
		graphics.setClip(0, 0, 320, 240);
		graphics.setColor(-12906150);
		graphics.fillRect(0, 0, 320, 120);
		fillRectColor(graphics, -12906150, 0, 120, 320, 120);
	}

	private static void drawTitledScreen(Graphics graphics) {
		drawBackdrop(graphics);
		drawTextBox(titleText, graphics, 160, 120, true);
	}

	private static boolean showLevelIntro() {
		if((configData[5] >> currentLevel & 1) == 1) {
			return false;
		}

		configData[5] = (byte)(configData[5] | 1 << currentLevel);
		saveConfig();
		setSoftKeyLabels(5, -1);
		introPage = 0;
		titleText = getText(686 + 2 * currentLevel);
		playSound(1);
		setNextScreen(16, false, true);
		return true;
	}

	private static void advanceLevelIntro() {
		if(isKeyPressed(18) || isKeyPressed(5)) {
			if(introPage < 1) {
				++introPage;
				titleText = getText(686 + 2 * currentLevel + 1);
				requestRedraw();
				return;
			}

			setNextScreen(lastScreen, false, true);
		}

	}

	private static void drawLevelIntro(Graphics graphics) {
		graphics.setClip(0, 0, 320, 240);
		sprites[14].drawFrame(graphics, 0, 0, 0, 0);
		sprites[19].drawFrame(graphics, 0, 0, 240, 0);
		drawTextBox(titleText, graphics, 160, 120, false);
	}

	private static void showNotice(int textId, int target, boolean jump, boolean reinit) {
		setSoftKeyLabels(4, -1);
		noticeTextId = textId;
		noticeJump = jump;
		noticeTarget = target;
		noticeReinit = reinit;
		setNextScreen(17, false, true);
	}

	private static void updateNotice() {
		if(isKeyPressed(18) || isKeyPressed(5)) {
			if(!noticeJump) {
				if(noticeTarget == screenId) {
					stopSound();
					roundStarted = true;
				}

				setScreenSoftKeys(noticeTarget);
				setNextScreen(noticeTarget, false, noticeReinit);
				redrawAfterSwitch = true;
				return;
			}

			startTransition(noticeTarget);
		}

	}

	private static void drawNotice(Graphics graphics) {
		drawTextBox(getText(noticeTextId), graphics, 224, 192, false);
		graphics.setClip(0, 120, 160, 120);
		sprites[19].drawFrame(graphics, 0, 0, 240, 0);
	}

	private static void drawCredits(Graphics graphics) {
		try {
			if(screenPhase == 1) {
				graphics.setClip(creditClipX, creditClipY, creditClipWidth, creditClipHeight);

				for(int line = firstVisibleLine; line <= firstVisibleLine + creditVisibleLines; ++line) {
					if(line >= creditLineCount) {
						return;
					}

					String text;
					if((text = getText(765 + line)) != null) {
						// The third credits line carries the application version.
						if(line == 2) {
							text = (new StringBuffer()).append(getText(765 + line)).append(" ").append(((MIDlet)GloftPSO2.midlet).getAppProperty("MIDlet-Version")).toString();
						}

						sprites[22].setPalette(0);
						sprites[22].drawString(graphics, text, 160, creditScrollY + creditLineOffsets[line], 17);
					}
				}
			}
		} catch (Throwable ignored) {
		}
	}

	private static void updateCredits() {
		if(screenPhase == 1) {
			firstVisibleLine = (creditClipY - creditScrollY) / (sprites[22].getLineHeight() + sprites[22].getLineSpacing());
			if(firstVisibleLine < 0) {
				firstVisibleLine = 0;
			}

			if(creditScrollY > creditClipY + creditClipHeight) {
				creditScrollY = creditScrollY - creditClipHeight - creditLineCount * (sprites[22].getLineHeight() + sprites[22].getLineSpacing());
			}

			if(firstVisibleLine >= creditLineCount) {
				creditScrollY = creditClipY + creditClipHeight;
				firstVisibleLine = (creditClipY - creditScrollY) / (sprites[22].getLineHeight() + sprites[22].getLineSpacing());
				if(firstVisibleLine < 0) {
					firstVisibleLine = 0;
				}
			}

			if(!allCompleted && isKeyPressed(19) || allCompleted && (isKeyPressed(18) || isKeyPressed(5))) {
				if(allCompleted && Device.isTouchScreen()) {
					backgroundGraphics.setClip(0, 0, 320, 240);
					sprites[1].drawFrame(backgroundGraphics, 0, 0, 0, 0);
					showMessage(getText(763), 14, false, true);
				} else {
					setNextScreen(3, false, true);
				}

				allCompleted = false;
				creditLineOffsets = null;
				Cursor.reset();
				playSound(34);
				return;
			}

			if(isKeyPressed(2)) {
				if(scrollSpeed > 0) {
					scrollSpeed = 0;
				} else if(scrollSpeed > -2) {
					--scrollSpeed;
				}
			} else if(isKeyPressed(1)) {
				if(scrollSpeed < 0) {
					scrollSpeed = 0;
				} else if(scrollSpeed < 2) {
					++scrollSpeed;
				}
			}

			creditScrollY += scrollSpeed;
		} else if(screenPhase == 0) {
			scrollSpeed = -1;
			loadLayoutElement(18, 2);
			creditClipX = elementX;
			creditClipY = elementY;
			creditClipWidth = elementWidth;
			creditClipHeight = elementHeight;
			loadLayoutElement(18, 1);
			elementTextSlot = 0;
			elementTexts[0] = getText(43);
			storeLayoutElement(18, 1);
			loadLayoutElement(18, 2);
			elementTextSlot = 1;
			elementTexts[1] = "";
			storeLayoutElement(18, 2);
			creditLineCount = 161;
			creditLineOffsets = new short[creditLineCount];
			int lineHeight = sprites[22].getLineHeight() + sprites[22].getLineSpacing();
			creditVisibleLines = (creditClipHeight + creditClipY) / lineHeight;
			int offset = 0;

			for(int line = 0; line < creditLineCount; ++line) {
				creditLineOffsets[line] = -1;
				if(getText(765 + line) == null) {
					offset += lineHeight;
				} else {
					creditLineOffsets[line] = (short)offset;
					offset += lineHeight;
				}
			}

			creditScrollY = creditClipY + creditClipHeight;
			playSound(5);
			if(!allCompleted) {
				setSoftKeyLabels(-1, 0);
			} else {
				setSoftKeyLabels(4, -1);
			}
		}

		requestRedraw();
	}

	private static void checkTimeout() {
		if(audioEnabled && currentTrack != -1 && currentTrack < 4 && System.currentTimeMillis() - trackStartTime > trackDurations[currentTrack]) {
			stopSound();
		}

	}

	// Erase-all path: drops every game's stored challenge rules ("bnr" + game, read by loadLevelData), so they load fresh from "/4" entry 28 + game.
	private static void deleteChallengeRules() {
		for(int game = 0; game < 14; ++game) {
			deleteRecordStore((new StringBuffer()).append("bnr").append(game).toString());
		}
	}


    public static byte[] cardValues;
    public static short[] cardPositions;

    public static int roundCount;

    static boolean keyRepeated;

    public static boolean careerOpen;
    public static int careerBest;
    public static int careerRank;

    public static int careerDeposit;

    public static int careerWins;
    public static int careerLosses;
    public static int careerGames;

    public static short[] coordinates;

    public static boolean[] slotUsed;

    static boolean bonusUnlocked;

    static int stackCount;

    static int bonusRow;
    static int bonusColumn;

    public static boolean autoComplete;

    public static int bonusValue;
    public static byte[] discardPile;

    public static int dealCount;

    public static boolean dropAllowed;

    public static int[] dragOffsets;
    public static int dragTarget;
    public static boolean dragValid;

    public static boolean moveMade;
    public static int moveSource;
    public static boolean undoAvailable;
    public static byte[][] undoStacks;
    static int undoDepth;

    static int streamOffset;
    public static byte[] wastePile;

    static int passCount;
    static boolean deckLoaded;

    public static int careerTotal;
    public static boolean introRunning;

    public static boolean saveFlag;

    public static int introSpeed;
    public static boolean careerFinished;

    public static int bobDirection;

    public static int spinAngle;
    public static int spinRadius;
    public static int sceneX;
    public static int sceneY;

    public static int cardFrame;
    public static int sceneType;
    public static int sceneRow;
    public static int rowFrame;
    public static int frameStep;
    public static int sceneSpacing;
    public static int sceneBaseX;
    public static int sceneBaseY;
    public static boolean sceneDirty;

    static int labelExtra;

    static int elementId;
    static int horizontalAnchor;

    static int elementLineSpacing;
    static int elementFillColor;
    static int gradientColor;
    static boolean filled;
    static int gradientSteps;

    static boolean useAltPalette;
    static int altPalette;


    private static void loadSounds() {
        openPack("/3");
        for (int i = 0; i < 36; i++) {
            soundData[i] = readEntryBytes(i);
        }
        closeStream();
    }

    private static void playSound(int trackId) {
        if (trackId == 33) {
            return;
        }
        if (currentTrack != -1 && currentTrack == 0) {
            return;
        }
        stopSound();
        try {
            audioStream = new ByteArrayInputStream(soundData[trackId]);
            if (trackId >= 26) {
                player = Manager.createPlayer(audioStream, "audio/x-wav");
            } else {
                player = Manager.createPlayer(audioStream, "audio/midi");
            }
            player.realize();
            player.prefetch();
            if (audioEnabled) {
                player.start();
                currentTrack = trackId;
                trackStartTime = System.currentTimeMillis();
            }
        } catch (Exception ignored) {
        }
    }

    private static void stopSound() {
        if (player != null) {
            try {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
                audioStream.close();
                audioStream = null;
                currentTrack = -1;
                trackStartTime = -1L;
            } catch (Exception ignored) {
            }
        }
    }

    private static void resetSave(boolean currentModeOnly) {
        saveFlag = false;
        savedGameBytes = new byte[5];
        setWriteTarget(savedGameBytes, 0);
        writeByte(0);
        writeShort(-1);
        writeByte(-1);
        if (currentModeOnly) {
            writeRecordStore(playMode == 0 ? "sc_ins" : "sc_car", savedGameBytes, 0, savedGameBytes.length);
        } else {
            writeRecordStore("sc_ins", savedGameBytes, 0, savedGameBytes.length);
            writeRecordStore("sc_car", savedGameBytes, 0, savedGameBytes.length);
        }
    }

    private static void saveGame() {
        savedGameBytes = new byte[2000];
        setWriteTarget(savedGameBytes, 0);
        writeByte(1);
        writeShort(screenId);
        writeByte(currentLevel);
        if (roundTimeMs < 0) {
            roundTimeMs = 0 - roundTimeMs;
        }
        writeInt(roundTimeMs);
        writeShort(cursorScreenX);
        writeShort(cursorScreenY);
        writeShort(cursorCol);
        writeShort(cursorRow);
        writeShort(deckLength);
        writeShort(stockLeft);
        writeShort(baseCard);
        writeShort(wasteSize);
        writeShort(cardsCleared);
        writeShort(screenState);
        writeByteArray(deck);
        writeByte(tableau.length);
        for (int i = 0; i < tableau.length; i++) {
            writeByteArray(tableau[i]);
        }
        writeByte(heldCount);
        if (heldCount != 0) {
            writeBytes(heldPile, 0, heldCount);
        }
        writeByte(selectMode);
        writeByteArray(wasteCards);
        writeByteArray(freeCells);
        if (foundations != null) {
            writeByte(foundations.length);
            for (int i = 0; i < foundations.length; i++) {
                writeByteArray(foundations[i]);
            }
        } else {
            writeByte(0);
        }
        writeByte(activeStack);
        writeByte(timedMode ? 1 : 0);
        writeByte(freeCellIndex);
        if (playMode == 1) {
            writeByte(targetMet ? 1 : 0);
            writeByte(unlockPending ? 1 : 0);
            writeInt(topTierChallenges);
            writeInt(midTierChallenges);
            writeInt(lowTierChallenges);
            writeInt(stake);
            writeByte(betLevel);
            writeInt(cardTarget);
            writeInt(gold);
            writeInt(pieceBonus);
            writeInt(winBonus);
            writeByte(allCompleted ? 1 : 0);
            writeInt(totalTimeSec);
            writeByte(gameSlot);
            writeByte(roundStarted ? 1 : 0);
        }
        if (screenId == 32) {
            writeShort(state);
            writeByte(pickedCol);
            writeByte(pickedRow);
        }
        writeRecordStore(playMode == 0 ? "sc_ins" : "sc_car", savedGameBytes, 0, writePos);
    }

    private static boolean loadSaveHeader() {
        saveFlag = false;
        savedGameBytes = readRecordStore(playMode == 0 ? "sc_ins" : "sc_car");
        boolean hasGame = false;
        if (savedGameBytes != null) {
            setReadSource(savedGameBytes, 0);
            hasGame = readByte() == 1;
            pendingScreen = readShort();
            pendingLevel = readByte();
        }
        return hasGame;
    }

    private static void loadGame() {
        savedGameBytes = readRecordStore(playMode == 0 ? "sc_ins" : "sc_car");
        if (savedGameBytes != null) {
            setReadSource(savedGameBytes, 0);
            readByte();
            screenId = readShort();
            currentLevel = readByte();
            roundTimeMs = readInt() & ~0;
            cursorScreenX = readShort();
            cursorScreenY = readShort();
            cursorCol = readShort();
            cursorRow = readShort();
            deckLength = readShort();
            stockLeft = readShort();
            baseCard = readShort();
            wasteSize = readShort();
            cardsCleared = readShort();
            screenState = readShort();
            deck = readByteArray();
            tableau = new byte[readByte()][];
            for (int i = 0; i < tableau.length; i++) {
                tableau[i] = readByteArray();
            }
            heldCount = readByte();
            if (heldCount != 0) {
                undoSuppressed = true;
                if (heldPile == null) {
                    heldPile = new byte[heldCount];
                }
                readBytes(heldPile, 0, heldCount);
                if (cursor != null) {
                    setCursorAction(3);
                }
            }
            selectMode = readByte();
            wasteCards = readByteArray();
            freeCells = readByteArray();
            byte foundationCount;
            if ((foundationCount = readByte()) != 0) {
                foundations = new byte[foundationCount][];
                for (int i = 0; i < foundations.length; i++) {
                    foundations[i] = readByteArray();
                }
            }
            activeStack = readByte();
            timedMode = readByte() == 1;
            freeCellIndex = readByte();
            if (playMode == 1) {
                targetMet = readByte() == 1;
                unlockPending = readByte() == 1;
                topTierChallenges = readInt();
                midTierChallenges = readInt();
                lowTierChallenges = readInt();
                stake = readInt();
                betLevel = readByte();
                cardTarget = readInt();
                gold = readInt();
                pieceBonus = readInt();
                winBonus = readInt();
                allCompleted = readByte() == 1;
                totalTimeSec = readInt();
                gameSlot = readByte();
                roundStarted = readByte() == 1;
            }
            if (screenId == 32) {
                state = readShort();
                pickedCol = readByte();
                pickedRow = readByte();
            }
        }
    }

    private static void initIntro() {
        sprites[55].buildCache(0, 0, -1, -1);
        sprites[22].buildCache(4, 0, -1, -1);
        bobDirection = 1;
        introPhase = 0;
        introSpeed = 10;
        loadLayoutElement(52, 1);
        firstTextX = -160;
        firstTextY = elementY;
        loadLayoutElement(52, 2);
        secondTextX = 480;
        secondTextY = elementY;
        loadLayoutElement(52, 3);
        thirdTextX = -160;
        thirdTextY = elementY;
        logoX = 160;
        logoY = -80;
        setSoftKeyLabels(-1, -1);
        playSound(7);
        requestRedraw();
    }

    private static void updateIntro() {
        switch (introPhase) {
            case 0:
                if ((firstTextX += introSpeed) > 160) {
                    firstTextX = 160;
                    introPhase++;
                    loadLayoutElement(52, 1);
                    elementVisible = true;
                    storeLayoutElement(52, 1);
                    requestRedraw();
                    return;
                }
                break;

            case 1:
                if ((secondTextX -= introSpeed) < 160) {
                    secondTextX = 160;
                    introPhase++;
                    loadLayoutElement(52, 2);
                    elementVisible = true;
                    storeLayoutElement(52, 2);
                    requestRedraw();
                    return;
                }
                break;

            case 2:
                if ((thirdTextX += introSpeed) > 160) {
                    thirdTextX = 160;
                    introPhase++;
                    loadLayoutElement(52, 3);
                    elementVisible = true;
                    storeLayoutElement(52, 3);
                    requestRedraw();
                    return;
                }
                break;

            case 3:
                if ((logoY += introSpeed) > 120) {
                    playEffect(6, 160, 80);
                    logoY = 120;
                    introPhase++;
                    requestRedraw();
                    setSoftKeyLabels(4, -1);
                    return;
                }
                break;

            case 4:
                if (!fireworksActive) {
                    startEffect(5000);
                    introPhase++;
                    return;
                }
                break;

            case 5:
                // the logo bobs up and down around y = 120
                logoY += bobDirection;
                if (absValue(120 - logoY) == 4) {
                    bobDirection = -bobDirection;
                }
                if (!isKeyPressed(18) && !isKeyPressed(5)) {
                    break;
                }
                introRunning = false;
                startTransition(19);
                break;
        }
    }

    private static void hideIntroTexts() {
        loadLayoutElement(52, 1);
        elementVisible = false;
        storeLayoutElement(52, 1);
        loadLayoutElement(52, 2);
        elementVisible = false;
        storeLayoutElement(52, 2);
        loadLayoutElement(52, 3);
        elementVisible = false;
        storeLayoutElement(52, 3);
    }

    public static void addBonus() {
        if (!gameWon && !gameLost && screenId >= 20 && screenId < 33 && (playMode == 1 || playMode == 0) && !tutorialRunning) {
            if (playMode == 1 && stake == 0) {
                if (pieceBonus > 0) {
                    gold += pieceBonus;
                    if (gold > 9999999) {
                        gold = 9999999;
                    }
                    saveActivity();
                }
            } else {
                saveGame();
            }
        }
    }

    private static String formatTime(int totalSeconds) {
        timeTextBuffer.setLength(0);
        int minutes = 0;
        int hours = 0;
        int seconds = totalSeconds;

        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds %= 60;
        }
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes %= 60;
            timeTextBuffer.append(hours).append(":");
        }
        if (minutes < 10 && hours > 0) {
            timeTextBuffer.append("0");
        }
        timeTextBuffer.append(minutes).append(":");
        if (seconds < 10) {
            timeTextBuffer.append("0");
        }
        timeTextBuffer.append(seconds);
        return timeTextBuffer.toString();
    }

    private static String formatScore(int score) {
        scoreBuffer.setLength(0);

        final String currencySymbol = "\\0$\\2";
        final String thousandsSeparator = ",";
        final String currencySuffix = "";

        if (score < 0) {
            score = absValue(score);
            scoreBuffer.append(currencySymbol.substring(0, 2)).append("-").append(currencySymbol);
        } else {
            scoreBuffer.append(currencySymbol);
        }

        String text = "" + score;

        if (text.length() > 3) {
            int pos = 0;
            if (text.length() > 6) {
                pos = text.length() - 6;
                scoreBuffer.append(text.substring(0, pos)).append(thousandsSeparator);
            }
            if (text.length() > 3) {
                scoreBuffer.append(text.substring(pos, text.length() - 3));
                pos = text.length() - 3;
            }
            if (pos < text.length()) {
                scoreBuffer.append(thousandsSeparator).append(text.substring(pos, text.length()));
            }
        } else {
            scoreBuffer.append(score);
        }

        scoreBuffer.append(currencySuffix);
        return scoreBuffer.toString();
    }

    private static String formatCalendarDate() {
        return getText(469 + shownMonth) + " " + shownDay + ", " + shownYear;
    }

    private static void initWinAnimation() {
        frameIndex = 0;
        cardFrame = 0;
        frameStep = 1;
        switch (screenId) {
            case 20:
                sceneType = 0;
                sceneBaseX = 134;
                sceneBaseY = 27;
                sceneSpacing = 40;
                break;

            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
            case 32:
                sceneType = 1;
                sceneX = 150;
                sceneY = 103;
                break;

            case 24:
                sceneType = 0;
                sceneBaseX = 169;
                sceneBaseY = 24;
                sceneSpacing = 20;
                break;

            case 27:
                sceneType = 0;
                sceneBaseX = 140;
                sceneBaseY = 27;
                sceneSpacing = 40;
                break;

            case 28:
                sceneType = 0;
                sceneBaseX = 133;
                sceneBaseY = 27;
                sceneSpacing = 40;
                break;

            case 29:
                sceneType = 0;
                sceneBaseX = 66;
                sceneBaseY = 27;
                sceneSpacing = 40;
                break;

            case 30:
                sceneType = 0;
                sceneBaseX = 85;
                sceneBaseY = 27;
                sceneSpacing = 17;
                break;

            case 31:
                sceneType = 1;
                sceneX = 150;
                sceneY = 113;
                break;

            default:
                sceneType = -1;
                setNextScreen(141, false, true);
                return;
        }

        if (sceneType == 0) {
            sceneType = 0;
            rowFrame = 0;
            sceneRow = 0;
        } else if (sceneType == 1) {
            spinRadius = 1;
            spinAngle = 0;
            try {
                loadPack("/4", 42, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setSoftKeyLabels(4, -1);
        updateWinAnimation();
    }

    private static void updateWinAnimation() {
        if (!isKeyPressed(18) && !isKeyPressed(5)) {
            if (isDeadlinePassed()) {
                sceneDirty = true;
                setDeadline(50L);
                if (sceneType == 1) {
                    // a card spirals outwards while its frame swings back and forth
                    spinRadius += 8;
                    spinAngle += 100;
                    cardFrame += frameStep;
                    if (cardFrame < 0) {
                        frameStep = -frameStep;
                        cardFrame = 1;
                    } else if (cardFrame == deckLength) {
                        frameStep = -frameStep;
                        cardFrame = deckLength - 1;
                    }
                    if (frameIndex >= 104) {
                        setNextScreen(141, false, true);
                        return;
                    }
                } else if (sceneType == 0) {
                    // cards follow the path of sprite 58, one row of foundations after another
                    if (frameIndex == sprites[58].getCount()) {
                        if (sceneRow >= foundations.length - 1) {
                            frameIndex = sprites[58].getCount() - 1;
                            setNextScreen(141, false, true);
                            return;
                        }
                        sceneRow++;
                        frameIndex = 0;
                        rowFrame = 0;
                        frameStep = -1;
                    }
                    sceneDirty = true;
                    sceneX = sceneBaseX + sprites[58].getOffsetX(frameIndex) + sceneRow * sceneSpacing;
                    sceneY = sceneBaseY + sprites[58].getOffsetY(frameIndex);
                }
                frameIndex++;
            }
            return;
        }
        setNextScreen(141, false, true);
    }

    private static void drawWinAnimation(Graphics g) {
        if (sceneDirty) {
            if (sceneType == 1) {
                drawCard(g, deck[cardFrame], sceneX + ((spinRadius * sinLookup(spinAngle)) >> 11) / 10, sceneY + ((spinRadius * cosLookup(spinAngle)) >> 11) / 10, false, true);
            } else if (sceneType == 0) {
                drawCard(g, foundations[sceneRow][(foundations[sceneRow].length - 1) - rowFrame], sceneX, sceneY, false, true);
                if ((rowFrame += frameStep) < 0) {
                    frameStep = -frameStep;
                    rowFrame = 1;
                } else if (rowFrame > foundations[sceneRow].length - 1) {
                    frameStep = -frameStep;
                    rowFrame = foundations[sceneRow].length - 2;
                }
            }
            sceneDirty = false;
        }
    }

    // Reads a little-endian signed 16-bit value from the script data.
    private static int readScriptShort() {
        return (short) ((scriptBytes[scriptPos++] & 255) | ((scriptBytes[scriptPos++] & 255) << 8));
    }

    private static void writeScriptShort(int value) {
        scriptBytes[scriptPos++] = (byte) (value & 255);
        scriptBytes[scriptPos++] = (byte) ((value >> 8) & 255);
    }

    private static void skipScriptBytes(int count) {
        scriptPos += count;
    }

    // Writes the current object fields back into the entry of script scriptId whose id is targetId.
    private static void storeLayoutElement(int scriptId, int targetId) {
        scriptPos = 0;
        scriptBytes = layoutScripts[scriptId];
        int length = scriptBytes.length;
        while (scriptPos < length) {
            skipScriptBytes(1);
            elementOpcode = readScriptShort();
            elementId = readScriptShort();
            skipScriptBytes(4);
            switch (elementOpcode) {
                case 0:
                    if (targetId == elementId) {
                        skipScriptBytes(-4);
                        writeElementFields(0);
                        skipScriptBytes(-2);
                        writeElementFields(1);
                        return;
                    }
                    skipScriptBytes(10);
                    break;

                case 1:
                    skipScriptBytes(6);
                    break;

                case 2:
                    readElementFields(3);
                    break;

                case 3:
                    if (targetId == elementId) {
                        skipScriptBytes(-4);
                        writeElementFields(0);
                        skipScriptBytes(-2);
                        writeElementFields(4);
                    } else {
                        skipScriptBytes(20);
                    }
                    break;

                case 4:
                    if (targetId == elementId) {
                        writeElementFields(5);
                    } else {
                        skipScriptBytes(30);
                    }
                    break;

                case 5:
                    if (targetId == elementId) {
                        skipScriptBytes(-4);
                        writeElementFields(0);
                        skipScriptBytes(-2);
                        writeElementFields(6);
                    } else {
                        skipScriptBytes(18);
                    }
                    break;

                case 6:
                    if (targetId == elementId) {
                        skipScriptBytes(-4);
                        writeElementFields(0);
                        skipScriptBytes(-2);
                        writeElementFields(7);
                        return;
                    }
                    skipScriptBytes(12);
                    break;

                case 7:
                    if (targetId == elementId) {
                        writeElementFields(8);
                    } else {
                        skipScriptBytes(28);
                    }
                    break;

                case 8:
                    if (targetId == elementId) {
                        skipScriptBytes(-4);
                        writeElementFields(0);
                        skipScriptBytes(-2);
                        writeElementFields(9);
                    } else {
                        skipScriptBytes(6);
                    }
                    break;

            }
            if (elementId == targetId) {
                return;
            }
        }
    }

    // Reads entries of script scriptId into the object fields until the one with id targetId.
    private static void loadLayoutElement(int scriptId, int targetId) {
        scriptPos = 0;
        scriptBytes = layoutScripts[scriptId];
        int length = scriptBytes.length;
        while (scriptPos < length) {
            readElementFields(0);
            switch (elementOpcode) {
                case 0:
                    readElementFields(1);
                    break;

                case 1:
                    readElementFields(2);
                    break;

                case 2:
                    readElementFields(3);
                    break;

                case 3:
                    readElementFields(4);
                    break;

                case 4:
                    readElementFields(5);
                    break;

                case 5:
                    readElementFields(6);
                    break;

                case 6:
                    readElementFields(7);
                    break;

                case 7:
                    readElementFields(8);
                    break;

                case 8:
                    readElementFields(9);
                    break;

            }
            if (elementId == targetId) {
                return;
            }
        }
    }

    private static void writeElementFields(int type) {
        switch (type) {
            case 0:
                writeScriptShort(elementX);
                writeScriptShort(elementY);
                break;

            case 1:
                writeScriptShort(elementSpriteId);
                writeScriptShort(elementFrame);
                writeScriptShort(elementVisible ? 1 : 0);
                writeScriptShort(elementTextSlot);
                break;

            case 2:
                skipScriptBytes(2);
                break;

            case 4:
                writeScriptShort(elementSpriteId);
                writeScriptShort(elementTextId);
                writeScriptShort(elementVisible ? 1 : 0);
                writeScriptShort(useAltPalette ? 1 : 0);
                writeScriptShort(horizontalAnchor);
                writeScriptShort(verticalAnchor);
                writeScriptShort(elementTextSlot);
                writeScriptShort(elementPalette);
                writeScriptShort(altPalette);
                break;

            case 5:
                writeScriptShort(elementWidth);
                writeScriptShort(elementHeight);
                writeScriptShort(elementLineSpacing);
                writeScriptShort(elementSpriteId);
                writeScriptShort(elementTextId);
                writeScriptShort(elementVisible ? 1 : 0);
                writeScriptShort(useAltPalette ? 1 : 0);
                writeScriptShort(horizontalAnchor);
                writeScriptShort(verticalAnchor);
                writeScriptShort(elementTextSlot);
                writeScriptShort(elementPalette);
                writeScriptShort(altPalette);
                writeScriptShort(firstShownLine);
                writeScriptShort(shownLineCount);
                break;

            case 6:
                writeScriptShort(elementVisible ? 1 : 0);
                writeScriptShort(elementWidth);
                writeScriptShort(elementHeight);
                skipScriptBytes(8);
                break;

            case 7:
                writeScriptShort(elementSpriteId);
                writeScriptShort(elementFrame);
                writeScriptShort(elementVisible ? 1 : 0);
                writeScriptShort(elementPalette);
                writeScriptShort(labelExtra);
                break;

            case 8:
                writeScriptShort(elementVisible ? 1 : 0);
                writeScriptShort(elementWidth);
                writeScriptShort(elementHeight);
                skipScriptBytes(20);
                break;

            case 9:
                writeScriptShort(elementVisible ? 1 : 0);
                writeScriptShort(elementLinkId);
                break;
        }
        skipScriptBytes(2);
    }

    private static void readElementFields(int type) {
        switch (type) {
            case 0:
                skipScriptBytes(1);
                elementOpcode = readScriptShort();
                elementId = readScriptShort();
                elementX = readScriptShort();
                elementY = readScriptShort();
                return;

            case 1:
                elementSpriteId = readScriptShort();
                elementFrame = readScriptShort();
                elementVisible = readScriptShort() == 1;
                elementPalette = elementTextSlot = readScriptShort();
                break;

            case 2:
                elementWidth = readScriptShort();
                elementHeight = readScriptShort();
                break;

            case 4:
                elementSpriteId = readScriptShort();
                elementTextId = readScriptShort();
                elementVisible = readScriptShort() == 1;
                useAltPalette = readScriptShort() == 1;
                horizontalAnchor = readScriptShort();
                verticalAnchor = readScriptShort();
                elementTextSlot = readScriptShort();
                elementPalette = readScriptShort();
                altPalette = readScriptShort();
                break;

            case 5:
                elementWidth = readScriptShort();
                elementHeight = readScriptShort();
                elementLineSpacing = readScriptShort();
                elementSpriteId = readScriptShort();
                elementTextId = readScriptShort();
                elementVisible = readScriptShort() == 1;
                useAltPalette = readScriptShort() == 1;
                horizontalAnchor = readScriptShort();
                verticalAnchor = readScriptShort();
                elementTextSlot = readScriptShort();
                elementPalette = readScriptShort();
                altPalette = readScriptShort();
                firstShownLine = readScriptShort();
                shownLineCount = readScriptShort();
                break;

            case 6:
                elementVisible = readScriptShort() == 1;
                elementWidth = readScriptShort();
                elementHeight = readScriptShort();
                elementFillColor = readScriptShort() << 24 | readScriptShort() << 16 | readScriptShort() << 8 | readScriptShort();
                filled = readScriptShort() == 1;
                break;

            case 7:
                elementSpriteId = readScriptShort();
                elementFrame = readScriptShort();
                elementVisible = readScriptShort() == 1;
                elementPalette = readScriptShort();
                labelExtra = readScriptShort();
                break;

            case 8:
                elementVisible = readScriptShort() == 1;
                elementWidth = readScriptShort();
                elementHeight = readScriptShort();
                elementFillColor = readScriptShort() << 24 | readScriptShort() << 16 | readScriptShort() << 8 | readScriptShort();
                gradientColor = readScriptShort() << 24 | readScriptShort() << 16 | readScriptShort() << 8 | readScriptShort();
                gradientSteps = readScriptShort();
                readScriptShort();
                break;

            case 9:
                elementVisible = readScriptShort() == 1;
                elementLinkId = readScriptShort();
                break;
        }
        skipScriptBytes(2);
    }

    private static int elementTextWidth() {
        layoutSprites[elementSpriteId].measureString(getText(elementTextId));
        return Sprite.stringWidth;
    }

    private static int measureText() {
        short count = layoutSprites[elementSpriteId].wrapText(getText(elementTextId), elementWidth)[0];
        return count * layoutSprites[elementSpriteId].getLineHeight() + (count - 1) * layoutSprites[elementSpriteId].getLineSpacing();
    }

    private static int countWrappedLines(String text, int scriptId, int targetId) {
        loadLayoutElement(scriptId, targetId);
        short[] result = layoutSprites[elementSpriteId].wrapText(text, elementWidth);
        return result != null ? result[0] : -1;
    }

    private static void fillColorRect(Graphics g, int color, int x, int y, int width, int height) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    private static void setGraphicsColor(Graphics g, int color) {
        g.setColor(color);
    }

    private static void fillRectColor(Graphics g, int color, int x, int y, int width, int height) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }



  //==============================
  // Variables
  //==============================
  public static int stageId;

  public static boolean beamActive;
  public static int spawnQueue;

  public static short[] shortData;
  public static byte[] byteData;
  public static int[] intData;
  public static int dispFrameCount;
  public static short[] shortBuffer;
  public static byte[] byteBuffer;

  public static byte[] byteValues;

  public static int[] intValues;
  public static int cursorIdx;
  static int depositIdx;
  static int depositAnchorX;
  static int depositAnchorY;
  public static boolean depositActive;
  static short[] supplyQueue;
  static int supplyCount;
  static int extractIdx;
  static int bankSlotCount;
  static long lastPointerMs;
  static int lastPointerX;
  static int lastPointerY;
  static long lastInputTick;
  public static int pointerStartX;
  public static int pointerStartY;


  private static void drawCommands(Graphics graphics, int scriptId, int x, int y) {
    scriptBytes = layoutScripts[scriptId];
    int n = scriptBytes.length;
    scriptPos = 0;
    while (scriptPos < n) {
      readElementFields(0);
      int xx = x + elementX;
      int yy = y + elementY;
      switch (elementOpcode) {
        case 0:
          readElementFields(1);
          if (elementVisible) {
            if (elementPalette != -1) {
              layoutSprites[elementSpriteId].setPalette(elementPalette);
            }
            layoutSprites[elementSpriteId].drawFrame(graphics, elementFrame, xx, yy, 0);
          }
          break;
        case 1:
          readElementFields(2);
          break;
        case 2:
          readElementFields(3);
          break;
        case 3: // draw a string
          readElementFields(4);
          if (elementVisible && (elementTextSlot != -1 ? elementTexts[elementTextSlot] != null : elementTextId != -1)) {
            layoutSprites[elementSpriteId].setPalette(useAltPalette ? altPalette : elementPalette);
            layoutSprites[elementSpriteId].drawString(
                graphics,
                elementTextSlot != -1 ? elementTexts[elementTextSlot] : getText(elementTextId),
                xx,
                yy,
                horizontalAnchor | verticalAnchor
            );

            if (elementTextSlot != -1) {
              if (elementTexts[elementTextSlot].charAt(0) == ' ') {
                layoutSprites[elementSpriteId].setPalette(4);
                layoutSprites[elementSpriteId].drawString(
                    currentGraphics,
                    getText(567),
                    xx,
                    yy - 11,
                    horizontalAnchor | verticalAnchor
                );
              }
            } else {
              if (getText(elementTextId).charAt(0) == ' ') {
                layoutSprites[elementSpriteId].setPalette(4);
                layoutSprites[elementSpriteId].drawString(
                    currentGraphics,
                    getText(567),
                    xx,
                    yy - 11,
                    horizontalAnchor | verticalAnchor
                );
              }
            }
          }
          break;
        case 4: // draw a string, wrapped
          readElementFields(5);
          if (elementVisible && (elementTextSlot != -1 ? elementTexts[elementTextSlot] != null : elementTextId != -1)) {
            if (elementLineSpacing > -1) {
              layoutSprites[elementSpriteId].setLineSpacing(elementLineSpacing);
            }
            layoutSprites[elementSpriteId].setPalette(useAltPalette ? altPalette : elementPalette);
            String s = elementTextSlot != -1 ? elementTexts[elementTextSlot] : getText(elementTextId);
            short[] lines = layoutSprites[elementSpriteId].wrapText(s, elementWidth);
            if ((horizontalAnchor & Graphics.RIGHT) != 0) {
              xx += elementWidth; //  RIGHT
            } else if ((horizontalAnchor & Graphics.HCENTER) != 0) {
              xx += elementWidth >> 1;  // HCENTER
            }
            if ((verticalAnchor & Graphics.BOTTOM) != 0) {
              yy += elementHeight; //  BOTTOM
            } else if ((verticalAnchor & Graphics.VCENTER) != 0) {
              yy += elementHeight >> 1;  // VCENTER
            }
            layoutSprites[elementSpriteId].drawWrappedText(
                graphics,
                s,
                lines,
                xx,
                yy,
                firstShownLine,
                shownLineCount,
                horizontalAnchor | verticalAnchor
            );
          }
          break;
        case 5: // draw a rectangle
          readElementFields(6);
          if (elementVisible) {
            fillColorRect(graphics, elementFillColor, xx, yy, elementWidth, elementHeight);
          }
          break;
        case 6: // draw a character
          readElementFields(7);
          elementVisible = false;
          if (elementVisible && elementSpriteId != -1) {
            Graphics g = currentGraphics;
            setGraphics(graphics);
            layoutActors[elementSpriteId].setPosition(xx, yy);
            layoutActors[elementSpriteId].update(10);
            layoutActors[elementSpriteId].draw();
            setGraphics(g);
          }
          break;
        case 7: // fill the screen with a rectangle
          readElementFields(8);
          if (elementVisible) {
            fillRectColor(graphics, elementFillColor, xx, yy, elementWidth, elementHeight);
          }
          break;
        case 8: // draw commands
          readElementFields(9);
          if (elementVisible && elementLinkId != -1) {
            int savedPos = scriptPos;
            byte[] savedScript = layoutScripts[scriptId];
            drawCommands(graphics, elementLinkId, elementX, elementY);
            scriptPos = savedPos;
            scriptBytes = savedScript;
          }
          break;
      }
    }
  }

  private void freeResources() {
    if (GameConfig.useKeyCounters) {
      frameKeyCounters = null;
      liveKeyCounters = null;
    }

    if (GameConfig.doubleBuffer) {
      offscreenImage = null;
      offscreenGraphics = null;
    }

    resourceChunks = null;

    collectGarbage();
  }

  private static void suspend() {
    if (GameConfig.pauseOnSuspend) {
      try {
        Cursor.pauseAll();
      } catch (Exception ex) {
      }
    }

    appSuspended = true;
  }

  protected final void resume() {
    if (appSuspended) {
      startTime = lastTickTime = (frameStartMs = System.currentTimeMillis());
      appSuspended = false;
      setupDisplay();
      justResumed = true;
      repaint();
      clearKeys();
    }
  }

  public final void sizeChanged(int w, int h) {
    screenWidth = w;
    screenHeight = h;
  }

  private void setupDisplay() {
    if (display.getCurrent() != this) {
      display.setCurrent(this);
    }

    setFullScreenMode(true);
  }

  private static void initKeyTables() {
    createKeyTables();

    keyCodeMap.put(new Integer(KEY_NUM0), new Integer(6));
    keyCodeMap.put(new Integer(KEY_NUM1), new Integer(7));
    keyCodeMap.put(new Integer(KEY_NUM2), new Integer(1));
    keyCodeMap.put(new Integer(KEY_NUM3), new Integer(9));
    keyCodeMap.put(new Integer(KEY_NUM4), new Integer(3));
    keyCodeMap.put(new Integer(KEY_NUM5), new Integer(5));
    keyCodeMap.put(new Integer(KEY_NUM6), new Integer(4));
    keyCodeMap.put(new Integer(KEY_NUM7), new Integer(13));
    keyCodeMap.put(new Integer(KEY_NUM8), new Integer(2));
    keyCodeMap.put(new Integer(KEY_NUM9), new Integer(15));
    keyCodeMap.put(new Integer(KEY_POUND), new Integer(17));
    keyCodeMap.put(new Integer(KEY_STAR), new Integer(16));
    if (GameConfig.swapSoftKeys) {
      keyCodeMap.put(new Integer(GameConfig.leftSoftKey), new Integer(18));
      keyCodeMap.put(new Integer(GameConfig.rightSoftKey), new Integer(19));
    } else {
      keyCodeMap.put(new Integer(GameConfig.leftSoftKey), new Integer(19));
      keyCodeMap.put(new Integer(GameConfig.rightSoftKey), new Integer(18));
    }

    keyActionMap.put(new Integer(GameConfig.keyFire), new Integer(5));
    keyActionMap.put(new Integer(GameConfig.keyUp), new Integer(1));
    keyActionMap.put(new Integer(GameConfig.keyDown), new Integer(2));
    keyActionMap.put(new Integer(GameConfig.keyLeft), new Integer(3));
    keyActionMap.put(new Integer(GameConfig.keyRight), new Integer(4));
  }

  protected static void stop() {
    runState = -1;
  }

  public final void run() {

    stopLoop:
    {
      try {
        setupDisplay();

        paintBlocked = false;
        do {
          if (runState < 0) {
            break stopLoop;
          }

          if (appSuspended) {
            lastTickTime = Math.min(lastTickTime, System.currentTimeMillis());
            Thread.yield();
          } else {
            repaint();
            if (GameConfig.serviceRepaintsEnabled) {
              this.serviceRepaints();
            }

            long now = System.currentTimeMillis();
            lastTickTime = Math.min(lastTickTime, now);
            if (GameConfig.useSleep) {
              try {
                Thread.sleep(Math.max(1, (frameDelayMs - (now - lastTickTime))));
              } catch (Exception ex) {
              }
            } else {
              while ((now - lastTickTime) < frameDelayMs) {
                Thread.yield();
                now = System.currentTimeMillis();
                lastTickTime = Math.min(lastTickTime, now);
              }
            }
            lastTickTime = System.currentTimeMillis();
          }
        } while (!GameConfig.useCallSerially);
        display.callSerially(this);
        return;
      } catch (Exception ex) {
        runState = -1;
      }
    }
    freeResources();

    if (!GameConfig.skipNotifyDestroyed) {
      midlet.notifyDestroyed();
    }
  }

  public final void paint(Graphics graphics) {
    renderFrame(graphics);
  }

  private void renderFrame(Graphics graphics) {
    if (GameConfig.detectSuspend) {
      long elapsed = System.currentTimeMillis() - lastPaintTime;
      lastPaintTime = System.currentTimeMillis();
      if (elapsed > GameConfig.suspendThresholdMs && lastPaintTime != 0L) {
        suspend();
        resume();
      }
    }

    if (appSuspended || paintBlocked) {
      return;
    }
    paintBlocked = true;

    updateKeys();

    {
      frameStartMs = System.currentTimeMillis();
      if (GameConfig.measureFrameTime) {
        frameDelta = (int) (frameStartMs - startTime);
        if (frameDelta < 0) {
          frameDelta = 0;
        }
        if (frameDelta > 1000) {
          frameDelta = 1000;
        }
        startTime = frameStartMs;
        accumulatedTime += frameDelta;
      }
    }
    ++chunkLen;

    try {
      if (GameConfig.doubleBuffer) {
        currentGraphics = (cachedGraphics = offscreenGraphics);
        runFrame();
        graphics.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      } else {
        cachedGraphics = graphics;
        currentGraphics = graphics;
        runFrame();
      }
    } catch (Exception ex) {
      runState = -1;
    }

    if (GameConfig.minFreeMemory > 0 && Runtime.getRuntime().freeMemory() < GameConfig.minFreeMemory) {
      System.gc();
    }

    justResumed = false;
    paintBlocked = false;
  }

  protected final void keyPressed(int keyCode) {
    if (GameConfig.useKeyCounters) {
      byte pressedKeyId = keyIndex(keyCode);
      if (liveKeyCounters[pressedKeyId] > 0) {
        return;
      } else if (liveKeyCounters[pressedKeyId] < 0) {
        liveKeyCounters[pressedKeyId] = 0;
      }
      if (liveKeyCounters[pressedKeyId] < 126) {
        ++liveKeyCounters[pressedKeyId];
      }
    } else {
      if (GameConfig.singleKeyMode) {
        if ((lastKeyCode != keyCode) && (lastKeyCode != -9999)) {
          keyReleased(lastKeyCode);
        }
        lastKeyCode = keyCode;
      }
      int pressedBit = 1 << keyIndex(keyCode);
      keyPressedBits |= pressedBit;
      keyState |= pressedBit;
    }
  }

  protected final void keyReleased(int keyCode) {
    if (GameConfig.useKeyCounters) {
      byte releasedKeyId = keyIndex(keyCode);
      if (liveKeyCounters[releasedKeyId] > 0) {
        liveKeyCounters[releasedKeyId] *= -1;
      }
    } else {
      if (GameConfig.singleKeyMode) {
        if (keyCode == lastKeyCode) {
          lastKeyCode = -9999;
        }
      }
      int releasedBit = 1 << keyIndex(keyCode);
      keyReleasedBits |= releasedBit;
      keyState &= ~releasedBit;
    }
  }

  private static void updateKeys() {
    if (GameConfig.useKeyCounters) {
      for (int b = 0; b < 20; ++b) {
        frameKeyCounters[b] = liveKeyCounters[b];
        if (liveKeyCounters[b] != 0) {
          if (liveKeyCounters[b] < 0) {
            liveKeyCounters[b] = 0;
          } else if (liveKeyCounters[b] < 126) {
            ++liveKeyCounters[b];
            if (b >= 18) {
              liveKeyCounters[b] *= -1;
            }
          }
        }
      }
    } else {
      keyDownMask = keyPressedBits;
      keyUpMask = keyReleasedBits;
      keyHeldMask = keyState;

      keyPressedBits = 0;
      keyReleasedBits = 0;
    }
  }

  private static void createKeyTables() {
    keyActionMap = new Hashtable();
    keyCodeMap = new Hashtable();
  }

  private static byte keyIndex(int keyCode) {
    if (GameConfig.absKeyCodes && (keyCode < 0)) {
      keyCode *= -1;
    }
    Integer boxedKeyCode = new Integer(keyCode);
    Integer mappedKeyId;
    if ((mappedKeyId = ((Integer) keyCodeMap.get(boxedKeyCode))) != null) {
      return (byte) mappedKeyId.intValue();
    }

    if ((mappedKeyId = ((Integer) keyActionMap.get(boxedKeyCode))) != null) {
      return (byte) mappedKeyId.intValue();
    }

    return 0;
  }

  private static void clearKeys() {
    if (GameConfig.useKeyCounters) {
      if ((frameKeyCounters == null) || (liveKeyCounters == null)) {
        return;
      }
      for (int i = 0; i < 20; ++i) {
        frameKeyCounters[i] = 0;
        liveKeyCounters[i] = 0;
      }
    } else {
      keyDownMask = 0;
      keyUpMask = 0;
      keyHeldMask = 0;
      keyState = 0;

      keyPressedBits = 0;
      keyReleasedBits = 0;
    }
  }

  private static boolean isKeyHeld(int keyBit) {
    if (GameConfig.useKeyCounters) {
      if (frameKeyCounters[keyBit] > 0) {
        return true;
      }
    } else {
      if ((keyHeldMask & (1 << keyBit)) != 0) {
        return true;
      }
    }
    return false;
  }

  private static int firstPressedKey() {
    if (GameConfig.useKeyCounters) {
      for (int i = 0; i < 20; ++i) {
        if (frameKeyCounters[i] > 0) {
          return i;
        }
      }
      return -1;
    }
    if (keyDownMask == 0) {
      return -1;
    }
    for (int i = 0; i < 20; ++i) {
      if ((keyDownMask & (1 << i)) != 0) {
        return i;
      }
    }
    return -1;
  }

  private static boolean isKeyPressed(int keyBit) {
    if (GameConfig.useKeyCounters) {
      if (frameKeyCounters[keyBit] == 1) {
        return true;
      }
    } else if ((keyDownMask & (1 << keyBit)) != 0) {
      return true;
    }
    return false;
  }

  private static boolean isKeyReleased(int keyBit) {
    if (GameConfig.useKeyCounters) {
      if (frameKeyCounters[keyBit] < 0) {
        return true;
      }
    } else {
      if ((keyUpMask & (1 << keyBit)) != 0) {
        return true;
      }
    }
    return false;
  }

  private static void loadPack(
      String packFile, int sineTableEntry, int discardedEntry
  ) throws Exception {
    openPack(packFile);

    if (sineTableEntry >= 0) {
      sineTable = ((int[]) readObject(sineTableEntry));
    } else {
      sineTable = null;
    }

    if (discardedEntry >= 0) {
      readObject(discardedEntry);
    }

    closeStream();
  }

  private static void seedRandom(long seed) {
    if (random == null) {
      random = new Random(seed);
    } else {
      random.setSeed(seed);
    }
  }

  private static int randomRange(int min, int max) {
    if (max == min) {
      return max;
    }
    int i = random.nextInt();
    if (i < 0) {
      i *= -1;
    }
    return min + (i % (max - min));
  }

  private static int degreesToIndex(int degrees) {
    return (degrees * angleSteps) / 360;
  }

  private static int cosLookup(int angle) {
    return sinLookup(angle90 - angle);
  }

  private static int sinLookup(int angle) {
    if (angle < 0) {
      angle *= -1;
    }
    int i = angle & (angle360 - 1);
    if (i <= angle90) {
      return sineTable[i];
    }
    if (i < angle180) {
      i = angle180 - i;
      return -sineTable[i];
    }
    if (i <= angle270) {
      i = i - angle180;
      return -sineTable[i];
    }
    i = angle360 - i;
    return sineTable[i];
  }

  private static int absValue(int value) {
    return Math.abs(value);
  }

  private static void openPack(String pack) {
    if ((packName != null) && (pack.compareTo(packName) == 0)) {
      return;
    }

    closeStream();

    packName = pack;
    packStream = openStream(packName);

    packEntryCount = (short) readPackShort();

    chunkCount = (short) readPackShort();
    chunkStarts = new short[chunkCount];
    for (int i = 0; i < chunkCount; ++i) {
      chunkStarts[i] = (short) readPackShort();
    }

    chunkIndexCur = 0;
    loadChunk();
  }

  private static InputStream openStream(String name) {
    InputStream is;
    if (GameConfig.useRecordStore && !name.startsWith("/")) {
      is = openRecordStream(name);
    } else if (GameConfig.usePackedResources) {
      if (entryIndexMap == null) {
        entryIndexMap = new Hashtable();
        entrySizeMap = new Hashtable();
        try {
          packStream = "".getClass()
              .getResourceAsStream(new StringBuffer().append("/").append(999).toString());
          int cnt = readPackInt();
          cachedEntries = new byte[cnt][];
          for (int i = 0; i < cnt; ++i) {
            int len = readPackInt();
            byte[] nameBytes = new byte[len];
            packStream.read(nameBytes);
            String fileName = new String(nameBytes);
            int fileSize = readPackInt();
            entryIndexMap.put(new StringBuffer().append("/").append(fileName).toString(), new Integer(i));
            entrySizeMap
                .put(new StringBuffer().append("/").append(fileName).toString(), new Integer(fileSize));
          }
          closeStream();
        } catch (Exception ex) {
        }
      }
      int entryIndex = ((Integer) entryIndexMap.get(name)).intValue();
      if (cachedEntries[entryIndex] == null) {
        int entrySize = ((Integer) entrySizeMap.get(name)).intValue();
        cachedEntries[entryIndex] = new byte[entrySize];
        try {
          packStream = name.getClass().getResourceAsStream(name);
          packStream.read(cachedEntries[entryIndex]);
          packStream.close();
          packStream = null;
        } catch (Exception ex) {
          new StringBuffer().append("   Exception while reading file to cache : ").append(name)
              .toString();
        }
      }
      is = new ByteArrayInputStream(cachedEntries[entryIndex]);
    } else {
      is = name.getClass().getResourceAsStream(name);
    }

    return is;
  }

  private static void loadChunk() {
    int entryCount;
    if (chunkIndexCur == chunkCount - 1) {
      entryCount = (packEntryCount - chunkStarts[chunkIndexCur]);
    } else {
      entryCount = (chunkStarts[chunkIndexCur + 1] - chunkStarts[chunkIndexCur]);
    }

    entryOffsets = new int[entryCount + 1];
    for (int i = 0; i < (entryCount + 1); ++i) {
      entryOffsets[i] = readPackInt();
    }
  }

  private static void closeStream() {
    if (packStream != null) {
      try {
        packStream.close();
      } catch (Exception ex) {
      }
      packStream = null;
    }
    packPosition = 0;

    if (GameConfig.useRecordStore) {
      recordBytes = null;
    }

    collectGarbage();
  }

  private static int openEntry(int entryIndex) {
    int targetChunk = (chunkCount - 1);
    while ((targetChunk >= 0) && (chunkStarts[targetChunk] > entryIndex)) {
      --targetChunk;
    }

    if (chunkIndexCur != targetChunk) {
      chunkIndexCur = targetChunk;

      closeStream();
      if (chunkIndexCur == 0) {
        String pack = packName;

        packName = null;
        openPack(pack);
      } else {
        packStream = openStream(
            new StringBuffer().append(packName).append(".").append(chunkIndexCur).toString()
        );
        loadChunk();
      }
    } else if (packStream == null) {
      if (chunkIndexCur == 0) {
        String pack = packName;

        packName = null;
        openPack(pack);
      } else {
        packStream = openStream(
            new StringBuffer().append(packName).append(".").append(chunkIndexCur).toString()
        );
      }
    }

    int indexOffset = entryIndex - chunkStarts[chunkIndexCur];
    int dataOffset = entryOffsets[indexOffset];
    int length = entryOffsets[(indexOffset + 1)] - entryOffsets[indexOffset];

    seekTo(dataOffset);

    compressedFlag = false;
    if (length > 0) {
      currentByte = (readPackByte() & 255);
      if (GameConfig.useCompression && (currentByte >= 127)) {
        currentByte -= 127;
        compressedFlag = true;
      }
      --length;
    }
    return length;
  }

  private static byte[] readEntryBytes(int entryIndex) {
    int size = openEntry(entryIndex);
    byte[] b = null;
    if (GameConfig.useCompression && compressedFlag) {
      try {
        loadCompressedResource(packStream, size);
        packPosition += size;
        b = decodedBytes;
        decodedBytes = null;
      } catch (Exception ex) {
      }
    } else {
      b = new byte[size];
      readFully(b, 0, b.length);
    }
    return b;
  }

  private static void seekTo(int targetPosition) {
    if (packPosition == targetPosition) {
      return;
    } else if (packPosition > targetPosition) {
      closeStream();
      if (chunkIndexCur == 0) {
        packStream = openStream(packName);
      } else {
        packStream = openStream(
            new StringBuffer().append(packName).append(".").append(chunkIndexCur).toString()
        );
      }
    } else {
      targetPosition -= packPosition;
    }
    skipPackBytes(targetPosition);
  }

  private static void skipPackBytes(int bytes) {
    if (bytes == 0) {
      return;
    }
    if (GameConfig.skipBufferSize == 0) {
      packPosition += bytes;
      try {
        while (bytes > 0) {
          bytes -= ((int) packStream.skip(bytes));
        }
      } catch (Exception ex) {
      }
    } else {
      if (skipBuffer == null) {
        skipBuffer = new byte[GameConfig.skipBufferSize];
      }
      while (bytes > GameConfig.skipBufferSize) {
        readFully(skipBuffer, 0, GameConfig.skipBufferSize);
        bytes -= GameConfig.skipBufferSize;
      }
      if (bytes > 0) {
        readFully(skipBuffer, 0, bytes);
      }
    }
  }

  private static int readPackByte() {
    int i = 0;
    try {
      i = (packStream.read());
    } catch (Exception ex) {
    }
    ++packPosition;
    return i;
  }

  private static int readPackShort() {
    return ((readPackByte() & 255) | ((readPackByte() & 255) << 8));
  }

  private static int readPackInt() {
    return ((readPackByte() & 255)
        | ((readPackByte() & 255) << 8)
        | ((readPackByte() & 255) << 16)
        | ((readPackByte() & 255) << 24)
    );
  }

  private static int readFully(byte[] data, int offset, int length) {
    int off = offset;
    int len = length;
    int read = 0;
    try {
      while (len > 0) {
        read = packStream.read(data, off, len);
        len -= read;
        off += read;
      }
    } catch (Exception ex) {
    }
    packPosition += length;
    return length;
  }

  private static Object readObject(int entryIndex) {
    openEntry(entryIndex);
    bytesRead = 0;
    if (GameConfig.useCompression && compressedFlag) {
      byte[] b = (readEntryBytes(entryIndex));
      return readObject(new ByteArrayInputStream(b));
    } else {
      Object o = readObject(packStream);
      packPosition += bytesRead;
      return o;
    }
  }

  //***************************************************************************
  // String resources
  //***************************************************************************

  static String getString(int index) {
    if (index >= resourceChunks.length) {
      return "";
    }

    try {
      return new String(resourceChunks[index], "UTF-8");
    } catch (Exception ex) {
    }
    return "";
  }

  //*****************************************************************************
  // LZMA decoding (range decoder)
  //*****************************************************************************

  private static int nextDecoderByte() {
    if (decoderInputPos == decoderInputSize) {
      return 0xFF;
    }
    return decoderInput[decoderInputPos++] & 0xFF;
  }

  private static void initDecoder(byte[] data, int offset) {
    decoderInput = data;
    decoderInputSize = offset;
    decoderInputPos = 0;
    decoderCode = 0;
    decoderRange = 0xffffffffL;
    for (int i = 0; i < 5; ++i) {
      decoderCode = (decoderCode << 8) | nextDecoderByte();
    }
  }

  // Decodes one bit with the probability lzmaProbs[subscript]
  private static int decodeBit(int subscript) {
    long bound = (decoderRange >> 11) * lzmaProbs[subscript];
    if (decoderCode < bound) {
      decoderRange = bound;
      lzmaProbs[subscript] += (2048 - lzmaProbs[subscript]) >> 5;
      if (decoderRange < 0x1000000) {
        decoderCode = (decoderCode << 8) | nextDecoderByte();
        decoderRange <<= 8;
      }
      return 0;
    } else {
      decoderRange -= bound;
      decoderCode -= bound;
      lzmaProbs[subscript] -= (lzmaProbs[subscript]) >> 5;
      if (decoderRange < 0x1000000) {
        decoderCode = (decoderCode << 8) | nextDecoderByte();
        decoderRange <<= 8;
      }
      return 1;
    }
  }

  // True in the frame a key is first pressed, then at the auto-repeat interval while it is held (cursor moves)
  private static boolean keyTapped(int keyBit) {
    if (isKeyPressed(keyBit)) {
      keyRepeatCode = keyBit;
      keyPressTime = frameStartMs;
      keyRepeatDelay = 300;
      return true;
    }
    if (keyRepeatCode == keyBit && isKeyHeld(keyBit) && frameStartMs - keyPressTime >= keyRepeatDelay) {
      keyPressTime = frameStartMs;
      keyRepeatDelay = 100;
      return true;
    }
    return false;
  }

  // Asks for a digit key by its key id 6 + digit (8 = '2', 10 = '4', 12 = '6', 14 = '8');
  // initKeyTables() gives those digits the direction keys' ids, so the id found in the table decides
  private static boolean isActionPressed(int digitBit) {
    return isKeyPressed(((Integer) keyCodeMap.get(new Integer(42 + digitBit))).intValue());
  }

  // Full-screen mode and the canvas size (sizeChanged() keeps it up to date)
  private void initGraphics() {
    setFullScreenMode(true);
    screenWidth = getWidth();
    screenHeight = getHeight();
  }

  // Builds the tables from key codes to key ids and clears the key states
  private static void initState() {
    initKeyTables();
    clearKeys();
  }


  private static int[]    clipStack      = new int[16];
  private static int      clipDepth      = 0;

  // Decodes a literal byte while following the bits of the byte at the match distance.
  private static int decodeMatchedLiteral(int base, byte value)
  {
    int symbol = 1;
    do
    {
      int matchBit = value >> 7 & 1;
      value = (byte)(value << 1);
      int bit = decodeBit(base + (1 + matchBit << 8) + symbol);
      symbol = symbol << 1 | bit;
      if(matchBit != bit)
      {
        for(; symbol < 256; symbol = symbol << 1 | decodeBit(base + symbol)){}
        return symbol;
      }
    } while(symbol < 256);
    return symbol;
  }

  private static int decodeLiteralTree(int base)
  {
    int symbol = 1;
    while((symbol = symbol << 1 | decodeBit(base + symbol)) < 256){}
    return symbol;
  }

  private static int decodeBitTree(int base, int numBits)
  {
    int index = 1;
    int bitsLeft = numBits;
    for(; bitsLeft > 0; bitsLeft--)
    {
      index = (index << 1) + decodeBit(base + index);
    }
    return index - (1 << numBits);
  }

  // Match length: 0-7, 8-15 or 16-271, chosen by two choice bits.
  private static int decodeLength(int base, int posState)
  {
    if(decodeBit(base + 0) == 0)
    {
      return decodeBitTree(base + 2 + (posState << 3), 3);
    }
    if(decodeBit(base + 1) == 0)
    {
      return 8 + decodeBitTree(base + 130 + (posState << 3), 3);
    }
    return 16 + decodeBitTree(base + 258, 8);
  }

  private static int decodeReverseBits(int base, int numBits)
  {
    int index = 1;
    int result = 0;
    for(int i = 0; i < numBits; i++)
    {
      int bit = decodeBit(base + index);
      index = (index << 1) + bit;
      result |= (bit << i);
    }
    return result;
  }

  // Reads bits with a fixed probability of one half straight from the range coder.
  private static int decodeDirectBits(int numBits)
  {
    long range = decoderRange;
    long code = decoderCode;
    int result = 0;
    for(int i = numBits; i > 0; i--)
    {
      range >>= 1;
      result <<= 1;
      if(code >= range)
      {
        code -= range;
        result |= 1;
      }
      if(range < 0x1000000L)
      {
        range <<= 8;
        code = (code << 8) | nextDecoderByte();
      }
    }
    decoderRange = range;
    decoderCode = code;
    return result;
  }

  // LZMA decoder writing outSize bytes into decodedBytes.
  private static void decodeLzmaBlock(int probBytes, int lc, int lp, int pb, byte[] input, int outSize)
  {
    int inputLength = input.length;
    int numProbs = 1846 + (768 << (lc + lp));
    short[] probs = lzmaProbs;
    int state = 0;
    int wasMatch = 0;
    int prevByte = 0;
    int rep0 = 1;
    int rep1 = 1;
    int rep2 = 1;
    int rep3 = 1;
    int outPos = 0;
    int posMask = (1 << pb) - 1;
    int lpMask = (1 << lp) - 1;
    if(probBytes < numProbs << 1)
    {
      return;
    }
    for(int k = 0; k < numProbs; k++)
    {
      probs[k] = 1024;
    }
    initDecoder(input, inputLength);
    while(outPos < outSize)
    {
      int posState = outPos & posMask;
      if(decodeBit(0 + (state << 4) + posState) == 0)
      {
        int probBase = 1846 + 768 * (((outPos & lpMask) << lc) + ((prevByte & 0xFF) >> 8 - lc));
        if(state < 4)
        {
          state = 0;
        }
        else if(state < 10)
        {
          state -= 3;
        }
        else
        {
          state -= 6;
        }
        if(wasMatch != 0)
        {
          prevByte = decodeMatchedLiteral(probBase, decodedBytes[outPos - rep0]) & 0xFF;
          wasMatch = 0;
        }
        else
        {
          prevByte = decodeLiteralTree(probBase) & 0xFF;
        }
        decodedBytes[outPos++] = (byte)prevByte;
      }
      else
      {
        wasMatch = 1;
        int len;
        if(decodeBit(192 + state) == 1)
        {
          if(decodeBit(204 + state) == 0)
          {
            if(decodeBit(240 + (state << 4) + posState) == 0)
            {
              // Short rep: a single byte from the last distance.
              state = state < 7 ? 9 : 11;
              prevByte = decodedBytes[outPos - rep0] & 0xFF;
              decodedBytes[outPos++] = (byte)prevByte;
              continue;
            }
          }
          else
          {
            int repTmp;
            if(decodeBit(216 + state) == 0)
            {
              repTmp = rep1;
            }
            else
            {
              if(decodeBit(228 + state) == 0)
              {
                repTmp = rep2;
              }
              else
              {
                repTmp = rep3;
                rep3 = rep2;
              }
              rep2 = rep1;
            }
            rep1 = rep0;
            rep0 = repTmp;
          }
          len = decodeLength(1332, posState);
          state = state < 7 ? 8 : 11;
        }
        else
        {
          rep3 = rep2;
          rep2 = rep1;
          rep1 = rep0;
          state = state < 7 ? 7 : 10;
          len = decodeLength(818, posState);
          int posSlotBase = 432 + ((len < 4 ? len : 3) << 6);
          int posSlot = decodeBitTree(posSlotBase, 6);
          if(posSlot >= 4)
          {
            int numDirectBits = (posSlot >> 1) - 1;
            int dist = (2 | (posSlot & 1)) << numDirectBits;
            if(posSlot < 14)
            {
              rep0 = dist + decodeReverseBits(688 + dist - posSlot - 1, numDirectBits);
            }
            else
            {
              int high = dist + (decodeDirectBits(numDirectBits - 4) << 4);
              rep0 = high + decodeReverseBits(802, 4);
            }
          }
          else
          {
            rep0 = posSlot;
          }
          rep0++;
        }
        len += 2;
        do
        {
          prevByte = decodedBytes[outPos - rep0] & 0xFF;
          decodedBytes[outPos++] = (byte)prevByte;
        } while(--len > 0 && outPos < outSize);
      }
    }
  }

  // Reads a 13-byte LZMA header (properties and output size) followed by the packed data.
  private static void loadCompressedResource(InputStream stream, int length) throws Exception
  {
    if(GameConfig.useCompression)
    {
      int[] props;
      byte[] header = new byte[13];
      byte[] data = new byte[length - 13];
      readFully(stream, header, 0, 13);
      readFully(stream, data, 0, length - 13);
      props = new int[5];
      for(int k = 0; k < 5; k++)
      {
        props[k] = header[k] & 0xFF;
      }
      int outSize = 0;
      for(int k = 0; k < 4; k++)
      {
        outSize += (header[k + 5] & 0xFF) << (k << 3);
      }
      int propByte;
      int pb = (propByte = props[0]) / 45;
      int rem;
      int lp = (rem = propByte % 45) / 9;
      int lc = rem % 9;
      int numProbs = 1846 + (768 << (lc + lp));
      decodedBytes = new byte[outSize];
      lzmaProbs = new short[numProbs];
      decodeLzmaBlock(numProbs * 2, lc, lp, pb, data, outSize);
      lzmaProbs = null;
      decoderInput = null;
      collectGarbage();
    }
  }

  private static void setGraphics(Graphics graphics)
  {
    if(graphics == null)
    {
      currentGraphics = cachedGraphics;
    }
    else
    {
      currentGraphics = graphics;
    }
  }

  private static int getViewWidth()
  {
    return screenWidth;
  }

  private static int getViewHeight()
  {
    return screenHeight;
  }

  static final void collectGarbage()
  {
    if(GameConfig.explicitGc)
    {
      System.gc();
    }
  }

  private static void setDrawColor(int color)
  {
    currentGraphics.setColor(color);
  }

  private static void fillRectangle(int x, int y, int width, int height)
  {
    if(GameConfig.fillViaImage)
    {
      Image image;
      Graphics graphics;
      (graphics = (image = Image.createImage(width, height)).getGraphics()).setColor(currentGraphics.getColor());
      graphics.fillRect(0, 0, width, height);
      currentGraphics.drawImage(image, x, y, 0);
    }
    else
    {
      currentGraphics.fillRect(x, y, width, height);
    }
  }

  public static final void drawPixels(Graphics graphics, int[] pixels, int scanlength, int offset, int rowIndex, int x, int y, int width, int height, boolean processAlpha)
  {
    drawPixelsClipped(graphics, getViewWidth(), getViewHeight(), pixels, scanlength, offset, rowIndex, x, y, width, height, processAlpha);
  }

  private static void drawPixelsClipped(Graphics graphics, int clipWidth, int clipHeight, int[] pixels, int scanlength, int offset, int rowIndex, int x, int y, int width, int height, boolean processAlpha)
  {
    if(x >= clipWidth || x + width <= 0 || y >= clipHeight || y + height <= 0)
    {
      return;
    }
    int start = offset + rowIndex * scanlength;
    if(x <= 0)
    {
      start -= x;
      width += x;
      x = 0;
    }
    if(x + width >= clipWidth)
    {
      width = clipWidth - x;
    }
    if(y + height >= clipHeight)
    {
      height = clipHeight - y;
    }
    if(y <= 0)
    {
      start -= y * scanlength;
      height += y;
      y = 0;
    }
    try
    {
      graphics.drawRGB(pixels, start, scanlength, x, y, width, height, processAlpha);
    }
    catch(Exception ex)
    {
      return;
    }
  }

  // Tag byte: high nibble is the element width, low three bits the array type, bit 3 a 16-bit count.
  private static Object readObject(InputStream stream)
  {
    Object result = null;
    try
    {
      int tag;
      int kind = (tag = readByte(stream)) >> 4;
      int type = tag & 7;
      int count;
      if((tag & 8) != 0)
      {
        count = readShort(stream);
      }
      else
      {
        count = readByte(stream);
      }
      switch(type)
      {
      case 0:
        {
          byte[] bytes = new byte[count];
          for(int k = 0; k < count; k++)
          {
            bytes[k] = (byte)readByte(stream);
          }
          result = bytes;
          break;
        }
      case 1:
        {
          short[] shorts = new short[count];
          if(kind == 0)
          {
            for(int k = 0; k < count; k++)
            {
              shorts[k] = (byte)readByte(stream);
            }
          }
          else
          {
            for(int k = 0; k < count; k++)
            {
              shorts[k] = (short)readShort(stream);
            }
          }
          result = shorts;
          break;
        }
      case 2:
        {
          int[] ints = new int[count];
          if(kind == 0)
          {
            for(int k = 0; k < count; k++)
            {
              ints[k] = (byte)readByte(stream);
            }
          }
          else if(kind == 1)
          {
            for(int k = 0; k < count; k++)
            {
              ints[k] = (short)readShort(stream);
            }
          }
          else
          {
            for(int k = 0; k < count; k++)
            {
              ints[k] = readInt(stream);
            }
          }
          result = ints;
          break;
        }
      default:
        {
          Object[] objects;
          switch(type & 3)
          {
          case 0:
            {
              if(kind == 2)
              {
                objects = new byte[count][];
              }
              else
              {
                objects = new byte[count][][];
              }
              break;
            }
          case 1:
            {
              if(kind == 2)
              {
                objects = new short[count][];
              }
              else
              {
                objects = new short[count][][];
              }
              break;
            }
          default:
            {
              if(kind == 2)
              {
                objects = new int[count][];
              }
              else
              {
                objects = new int[count][][];
              }
              break;
            }
          }
          for(int k = 0; k < count; k++)
          {
            objects[k] = readObject(stream);
          }
          result = objects;
          break;
        }
      }
    }
    catch(Exception ex)
    {
    }
    return result;
  }

  private static int readByte(InputStream stream) throws Exception
  {
    int read;
    if((read = stream.read()) >= 0)
    {
      bytesRead++;
    }
    return read;
  }

  private static int readShort(InputStream stream) throws Exception
  {
    return readByte(stream) & 0xFF | (readByte(stream) & 0xFF) << 8;
  }

  private static int readInt(InputStream stream) throws Exception
  {
    return readByte(stream) & 0xFF | (readByte(stream) & 0xFF) << 8 | ((readByte(stream) & 0xFF) << 16 | (readByte(stream) & 0xFF) << 24);
  }

  private static int readFully(InputStream stream, byte[] bytes, int offset, int length)
  {
    int pos = offset;
    int remaining = length;
    try
    {
      while(remaining > 0)
      {
        int read = stream.read(bytes, pos, remaining);
        remaining -= read;
        pos += read;
      }
    }
    catch(Exception ex)
    {
    }
    bytesRead += length;
    return length;
  }

  // Reads a string count, the end offsets of each string and the packed string bytes.
  private static int readStringPool(InputStream stream)
  {
    try
    {
      stringTableSize = readInt(stream);
      stringBounds = new int[stringTableSize + 1];
      for(int k = 1; k < stringTableSize + 1; k++)
      {
        stringBounds[k] = readInt(stream);
      }
      stringBytes = new byte[stringBounds[stringTableSize]];
      readFully(stream, stringBytes, 0, stringBytes.length);
    }
    catch(Exception ex)
    {
    }
    return stringBytes.length + (stringTableSize + 1 << 2);
  }

  private static void loadStringTable(String name, int index)
  {
    clearStringCache();
    openPack(name);
    openEntry(index);
    if(GameConfig.useCompression && compressedFlag)
    {
      byte[] bytes = readEntryBytes(index);
      readStringPool(new ByteArrayInputStream(bytes));
    }
    else
    {
      readStringPool(packStream);
    }
    closeStream();
    if(GameConfig.cacheStrings)
    {
      buildStringCache();
    }
  }

  private static String decodeUtf8(byte[] bytes, int start, int length)
  {
    char[] chars = new char[length];
    int out = 0;
    int pos = start;
    while(pos < start + length)
    {
      if((bytes[pos] & 0x80) == 0)
      {
        chars[out++] = (char)bytes[pos++];
      }
      else if((bytes[pos] & 0xC0) == 192 && pos + 1 < start + length && (bytes[pos + 1] & 0xC0) == 128)
      {
        chars[out++] = (char)(((bytes[pos] & 0x1F) << 6) | (bytes[pos + 1] & 0x3F));
        pos += 2;
      }
      else if((bytes[pos] & 0xE0) == 224 && pos + 2 < start + length && (bytes[pos + 1] & 0xC0) == 128 && (bytes[pos + 2] & 0xC0) == 128)
      {
        chars[out++] = (char)(((bytes[pos] & 0xF) << 12) | ((bytes[pos + 1] & 0x3F) << 6) | (bytes[pos + 2] & 0x3F));
        pos += 3;
      }
      else
      {
        return "";
      }
    }
    return new String(chars, 0, out);
  }

  private static String getText(int index)
  {
    if(GameConfig.cacheStrings && cachedStrings != null)
    {
      return cachedStrings[index];
    }
    try
    {
      int len;
      if((len = stringBounds[index + 1] - stringBounds[index]) == 0)
      {
        return null;
      }
      if(GameConfig.manualUtf8)
      {
        if(!charsetName.equals("UTF-8"))
        {
          return new String(stringBytes, stringBounds[index], len, charsetName);
        }
        return decodeUtf8(stringBytes, stringBounds[index], len);
      }
      return new String(stringBytes, stringBounds[index], len, charsetName);
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  private static void buildStringCache()
  {
    String[] strings = new String[stringTableSize];
    for(int i = 0; i < stringTableSize; i++)
    {
      strings[i] = getText(i);
    }
    cachedStrings = strings;
    stringBounds = null;
    stringBytes = null;
    collectGarbage();
  }

  private static void clearStringCache()
  {
    if(cachedStrings != null)
    {
      for(int i = 0; i < stringTableSize; i++)
      {
        cachedStrings[i] = null;
      }
      cachedStrings = null;
    }
    stringBounds = null;
    stringBytes = null;
    stringTableSize = 0;
  }

  private static void closeRecordStore()
  {
    if(recordStore == null)
    {
      return;
    }
    try
    {
      recordStore.closeRecordStore();
    }
    catch(RecordStoreException ex)
    {
    }
    recordStore = null;
  }

  private static void openRecordStore(String name) throws RecordStoreException
  {
    if(GameConfig.sharedRecordStore && vendorName != null && suiteName != null)
    {
      recordStore = RecordStore.openRecordStore(name, vendorName, suiteName);
    }
    else
    {
      recordStore = RecordStore.openRecordStore(name, true);
    }
  }

  private static byte[] readRecord(String name)
  {
    byte[] bytes = null;
    try
    {
      openRecordStore(name);
      if(recordStore.getNumRecords() > 0)
      {
        bytes = recordStore.getRecord(1);
      }
    }
    catch(RecordStoreException ex)
    {
      bytes = null;
    }
    closeRecordStore();
    return bytes;
  }

  private static InputStream openRecordStream(String name)
  {
    recordBytes = null;
    try
    {
      recordBytes = readRecord(name);
    }
    catch(Exception ex)
    {
    }
    if(recordBytes != null)
    {
      return new ByteArrayInputStream(recordBytes);
    }
    return null;
  }

  // Keeps the clip rectangle of graphics on a stack; restoreClip puts it back (calls nest).
  private static void saveClip(Graphics graphics)
  {
    clipStack[clipDepth++] = graphics.getClipX();
    clipStack[clipDepth++] = graphics.getClipY();
    clipStack[clipDepth++] = graphics.getClipWidth();
    clipStack[clipDepth++] = graphics.getClipHeight();
  }

  private static void restoreClip(Graphics graphics)
  {
    clipDepth -= 4;
    graphics.setClip(clipStack[clipDepth], clipStack[clipDepth + 1], clipStack[clipDepth + 2], clipStack[clipDepth + 3]);
  }

  // MIDP colours have no alpha channel: the colour is blended over black by its alpha (0xAARRGGBB).
  private static void setArgbColor(Graphics graphics, int argb)
  {
    int alpha = argb >>> 24;
    graphics.setColor((argb >> 16 & 0xFF) * alpha / 255, (argb >> 8 & 0xFF) * alpha / 255, (argb & 0xFF) * alpha / 255);
  }



    // Golf (21): 7 columns of 5 face-up cards, the next card turned onto the waste; the stock is the rest of deck
    private static void dealGolf() {
        screenId = 21;
        startLevel();
        cardSizeIndex = 0;
        heldPile = new byte[1];
        cursorCol = 0;
        cursorRow = 4;
        tableau = new byte[7][5];
        dealtFlags = new byte[7][5];
        deckLength = 52;
        buildDeck(13, 4);
        setAllFaceUp(true);
        shuffleDeck();
        int next = 0;

        for (int column = 0; column < 7; ++column) {
            for (int row = 0; row < 5; ++row) {
                tableau[column][row] = deck[next++];
                dealtFlags[column][row] = 0;
            }
        }

        // baseCard is the top of the waste, wasteCards[0..wasteSize-1] the cards turned from the stock
        baseCard = deck[next++];
        stockLeft = deckLength - next;
        wasteCards = new byte[stockLeft + 1];
        wasteCards[0] = (byte) baseCard;
        wasteSize = 1;
        placeCursorInColumn(30, 87, 40, 10, 5);
        resumeLevelState();
        cursor.setPosition(cursorScreenX, cursorScreenY);
    }

    private static void updateGolf() {
        if (isKeyPressed(19)) {
            setNextScreen(105, false, true);
            return;
        }

        switch (state) {
            case 200:
                if (replaying) {
                    state = 214;
                    return;
                }

                if (isKeyPressed(5)) {
                    if (selectMode == 0) {
                        // a column's top card goes onto the waste when it is one rank away (K-A-2 wrap)
                        if (isCard(tableau[cursorCol][cursorRow]) && isAdjacentRank(baseCard)) {
                            setCursorAction(5);
                            state = 206;
                        } else {
                            setPopupAnimation(2);
                        }
                    } else if (selectMode == 2) {
                        if (stockLeft > 0) {
                            turnedCard = deck[deckLength - stockLeft];
                            setCursorAction(1);
                            state = 206;
                            stockLeft--;
                        } else {
                            setPopupAnimation(2);
                        }
                    }
                } else if (keyTapped(4)) {
                    if (selectMode == 0) {
                        shiftColumn(3, false);
                    }
                } else if (keyTapped(3)) {
                    if (selectMode == 0) {
                        shiftColumn(2, false);
                    }
                } else if (isKeyPressed(1)) {
                    if (selectMode == 0 && stockLeft > 0) {
                        selectMode = 2;
                        state = 204;
                    }
                } else if (isKeyPressed(2)) {
                    if (selectMode == 2) {
                        selectMode = 0;
                        cursorCol--;
                        shiftColumn(3, false);
                    }
                } else if (isKeyPressed(13)) {
                    selectMode = 0;
                    cursorCol = -1;
                    shiftColumn(3, false);
                } else if (isKeyPressed(15)) {
                    selectMode = 0;
                    cursorCol = 7;
                    shiftColumn(2, false);
                } else if (isKeyPressed(18)) {
                    if (stockLeft > 0) {
                        hintIndex = 0;
                        replaying = true;
                        actionQueue = new int[1];
                        actionQueue[0] = 10;
                    } else {
                        setPopupAnimation(2);
                    }
                } else if (isKeyPressed(17)) {
                    undo();
                } else if (isKeyPressed(6) && !replaying) {
                    autoMoveGolf();
                    if (!replaying) {
                        setPopupAnimation(2);
                    }
                    return;
                }

                if (isKeyPressed(16)) {
                    if (findGolfMove()) {
                        hintShowing = true;
                        dirty = true;
                        repaintMode = 1;
                        setDeadline(1000L);
                        clearKeys();
                        playSound(24);
                    } else {
                        setPopupAnimation(2);
                    }
                }

                if (hintShowing && (isDeadlinePassed() || firstPressedKey() > -1)) {
                    hintShowing = false;
                    dirty = true;
                    repaintMode = 1;
                }
                break;

            case 204:
                switch (selectMode) {
                    case 0:
                        placeCursorInColumn(30, 87, 40, 10, 5);
                        break;
                    case 2:
                        cursorScreenX = 130;
                        cursorScreenY = 27;
                        break;
                    default:
                        break;
                }
                state = 205;
                break;

            case 205:
                stepCursor();
                break;

            case 206:
                if (actionReady) {
                    dirty = true;
                    switch (actionType) {
                        case 1:
                            wasteCards[wasteSize] = turnedCard;
                            wasteSize++;
                            baseCard = turnedCard;
                            if (stockLeft == 0) {
                                setSoftKeyLabels(-1, -2);
                                selectMode = 0;
                                cursorCol = -1;
                                shiftColumn(3, false);
                            }
                            break;
                        case 5:
                            saveUndo(8, false);
                            recordMoveEvent(5, tableau[cursorCol][cursorRow], -1);
                            baseCard = tableau[cursorCol][cursorRow];
                            tableau[cursorCol][cursorRow] = 0;
                            cardsCleared++;
                            setPopupAnimation(1);
                            playEffect(0, 170 + 10, 27 + 17);
                            if (isCard(tableau[cursorCol][0])) {
                                shiftColumn(1, false);
                            } else {
                                shiftColumn(3, false);
                            }
                            checkBoardCleared();
                            break;
                        default:
                            break;
                    }
                    if (!gameWon && stockLeft == 0 && !findGolfMove()) {
                        gameLost = true;
                    }
                    setCursorAction(-1);
                    state = 204;
                }
                break;

            case 214:
                // the queue of autoMoveGolf (key 0) and of the deal key: 2 col row = go to a card, 7 = move it, 10 = deal
                if (hintIndex >= actionQueue.length) {
                    hintIndex = 0;
                    replaying = false;
                    state = 204;
                    return;
                }
                dirty = true;
                switch (actionQueue[hintIndex]) {
                    case 2:
                        cursorCol = actionQueue[++hintIndex];
                        cursorRow = actionQueue[++hintIndex];
                        selectMode = 0;
                        state = 204;
                        break;
                    case 7:
                        setCursorAction(5);
                        state = 206;
                        break;
                    case 10:
                        if (selectMode != 2) {
                            selectMode = 2;
                            state = 204;
                            return;
                        }
                        turnedCard = deck[deckLength - stockLeft];
                        setCursorAction(1);
                        state = 206;
                        stockLeft--;
                        break;
                    default:
                        break;
                }
                hintIndex++;
                break;

            default:
                break;
        }
        requestRedraw();
    }

    private static void paintGolf(Graphics g) {
        paintBackgroundImage(g);
        statusBarDirty = true;

        if (!dirty) {
            return;
        }

        drawColumn = -1;
        if (stockLeft > 0) {
            drawStockPile(g, 130, 27, 1);
        }
        if (isCard(baseCard)) {
            drawCard(g, (byte) baseCard, 170, 27, false, true);
        }

        if (state == 221) {
            return;
        }

        for (int column = 0; column < 7; column++) {
            drawColumn = column;
            int light = -1;
            if (hintShowing && hintSourcePile == column) {
                light = hintSourceRow;
            }
            drawCardColumn(g, tableau[column], 30 + column * 40, 87, 10, 5, 0, light);
        }
        dirty = false;
    }

    // 5x4 grid (23): tableau[column][row], 20 cards; the deal key closes the gaps up and fills the grid from the stock (the rest of deck)
    private static void dealPairGrid() {
        screenId = 23;
        startLevel();
        cardSizeIndex = 0;
        heldPile = new byte[1];
        cursorCol = 0;
        cursorRow = 0;
        tableau = new byte[5][4];
        dealtFlags = new byte[5][4];
        deckLength = 52;
        buildDeck(13, 4);
        setAllFaceUp(true);
        int next;

        // dealt again until a first pair exists
        do {
            shuffleDeck();
            next = 0;
            for (int column = 0; column < 5; ++column) {
                for (int row = 0; row < 4; ++row) {
                    tableau[column][row] = deck[next++];
                    dealtFlags[column][row] = 0;
                }
            }
        } while (!findGridPair());

        stockLeft = deckLength - next;
        cursorScreenX = 102;
        cursorScreenY = 22;
        resumeLevelState();
        cursor.setPosition(cursorScreenX, cursorScreenY);
    }

    private static void updatePairGrid() {
        if (isKeyPressed(19)) {
            setNextScreen(105, false, true);
            return;
        }

        switch (state) {
            case 200:
                if (isKeyPressed(5)) {
                    if (isCard(tableau[cursorCol][cursorRow])) {
                        setCursorAction(5);
                        state = 206;
                    } else {
                        setPopupAnimation(2);
                    }
                } else if (keyTapped(4)) {
                    if (cursorCol < 4) {
                        cursorCol++;
                        state = 204;
                    }
                } else if (keyTapped(3)) {
                    if (cursorCol > 0) {
                        cursorCol--;
                        state = 204;
                    }
                } else if (keyTapped(1)) {
                    if (cursorRow > 0) {
                        cursorRow--;
                        state = 204;
                    }
                } else if (keyTapped(2)) {
                    if (cursorRow < 3) {
                        cursorRow++;
                        state = 204;
                    }
                } else if (isKeyPressed(7)) {
                    if (cursorCol > 0 && cursorRow > 0) {
                        cursorCol--;
                        cursorRow--;
                        state = 204;
                    }
                } else if (isKeyPressed(9)) {
                    if (cursorCol < 4 && cursorRow > 0) {
                        cursorCol++;
                        cursorRow--;
                        state = 204;
                    }
                } else if (isKeyPressed(13)) {
                    if (cursorCol > 0 && cursorRow < 3) {
                        cursorCol--;
                        cursorRow++;
                        state = 204;
                    }
                } else if (isKeyPressed(15)) {
                    if (cursorCol < 4 && cursorRow < 3) {
                        cursorCol++;
                        cursorRow++;
                        state = 204;
                    }
                } else if (isKeyPressed(18)) {
                    int cards = 0;
                    for (int i = 0; i < 20; i++) {
                        if (isCard(tableau[i % 5][i / 5])) {
                            cards++;
                        }
                    }
                    if (cards < 20 && stockLeft > 0) {
                        saveUndo(15, false);
                        // the cards close up in reading order; the stock then fills the cells left at the end
                        dealSlot = 0;
                        for (int i = 0; i < 20; i++) {
                            byte card = tableau[i % 5][i / 5];
                            tableau[i % 5][i / 5] = 0;
                            if (isCard(card)) {
                                tableau[dealSlot % 5][dealSlot / 5] = card;
                                dealSlot++;
                            }
                        }
                        pickedCol = -1;
                        pickedRow = -1;
                        dirty = true;
                        state = 202;
                    } else {
                        setPopupAnimation(2);
                    }
                } else if (isKeyPressed(17)) {
                    undo();
                    if (stockLeft > 0) {
                        setScreenSoftKeys(screenId);
                    }
                } else if (isKeyPressed(6)) {
                    setPopupAnimation(2);
                    return;
                } else if (isKeyPressed(16)) {
                    if (findGridPair()) {
                        pickedCol = -1;
                        pickedRow = -1;
                        hintShowing = true;
                        dirty = true;
                        repaintMode = 1;
                        setDeadline(1000L);
                        clearKeys();
                        playSound(24);
                    } else {
                        setPopupAnimation(2);
                    }
                }

                if (hintShowing && (isDeadlinePassed() || firstPressedKey() > -1)) {
                    hintShowing = false;
                    dirty = true;
                    repaintMode = 1;
                }
                break;

            case 202:
                // the empty cells are filled in reading order, one card every 100 ms
                if (isDeadlinePassed()) {
                    dirty = true;
                    while (dealSlot < 20 && isCard(tableau[dealSlot % 5][dealSlot / 5])) {
                        dealSlot++;
                    }
                    if (dealSlot < 20 && stockLeft > 0) {
                        recordMoveEvent(4, -1, -1);
                        tableau[dealSlot % 5][dealSlot / 5] = deck[deckLength - stockLeft];
                        stockLeft--;
                        dealSlot++;
                        setDeadline(100L);
                        break;
                    }
                    if (stockLeft == 0) {
                        setSoftKeyLabels(-1, -2);
                    } else {
                        setScreenSoftKeys(screenId);
                    }
                    state = 204;
                    if (!findGridPair()) {
                        gameLost = true;
                    }
                }
                break;

            case 203:
                dirty = true;
                if (canPairCells(cursorCol, cursorRow, pickedCol, pickedRow)) {
                    saveUndo(9, false);
                    recordMoveEvent(5, tableau[cursorCol][cursorRow], -1);
                    recordMoveEvent(5, tableau[pickedCol][pickedRow], -1);
                    tableau[cursorCol][cursorRow] = 0;
                    tableau[pickedCol][pickedRow] = 0;
                    cardsCleared += 2;
                    playEffect(0, 102 + 40 * cursorCol + 10, 22 + 34 * cursorRow + 17);
                    playEffect(0, 102 + 40 * pickedCol + 10, 22 + 34 * pickedRow + 17);
                    setPopupAnimation(1);
                    playSound(16);
                    if (stockLeft > 0) {
                        setScreenSoftKeys(screenId);
                    }
                    if (cardsCleared >= deckLength) {
                        gameWon = true;
                    } else if (stockLeft == 0 && !findGridPair()) {
                        gameLost = true;
                    }
                } else {
                    setPopupAnimation(2);
                }
                pickedCol = -1;
                pickedRow = -1;
                state = 204;
                break;

            case 204:
                cursorScreenX = 102 + 40 * cursorCol;
                cursorScreenY = 22 + 34 * cursorRow;
                state = 205;
                break;

            case 205:
                stepCursor();
                break;

            case 206:
                // first press picks a card, pressing it again drops the pick, another card tries the pair
                dirty = true;
                if (pickedCol == -1) {
                    pickedCol = cursorCol;
                    pickedRow = cursorRow;
                    state = 200;
                } else if (pickedCol == cursorCol && pickedRow == cursorRow) {
                    pickedCol = -1;
                    pickedRow = -1;
                    state = 200;
                } else {
                    state = 203;
                }
                break;

            default:
                break;
        }
        requestRedraw();
    }

    private static void paintPairGrid(Graphics g) {
        paintBackgroundImage(g);
        statusBarDirty = true;

        if (!dirty) {
            return;
        }

        drawColumn = -1;
        if (stockLeft > 0) {
            drawStockPile(g, 26, 27, 1);
        }

        if (state == 221) {
            return;
        }

        for (int column = 0; column < 5; column++) {
            drawColumn = column;
            for (int row = 0; row < 4; row++) {
                drawRow = row;
                if (isCard(tableau[column][row])) {
                    boolean selected = pickedCol == column && pickedRow == row
                            || hintShowing && (hintSourcePile == column && hintSourceRow == row || hintTargetPile == column && hintTargetRow == row);
                    drawCard(g, tableau[column][row], 102 + column * 40, 22 + row * 34, selected, true);
                } else {
                    sprites[18].drawFrame(g, 5, 102 + column * 40, 22 + row * 34, 0);
                }
            }
        }
        dirty = false;
    }

    // Two cards of the same rank touching across, up, down or diagonally
    private static boolean canPairCells(int column1, int row1, int column2, int row2) {
        if (!isCard(tableau[column1][row1]) || !isCard(tableau[column2][row2])) {
            return false;
        }
        if (column1 == column2 && row1 == row2 || absValue(column1 - column2) > 1 || absValue(row1 - row2) > 1) {
            return false;
        }
        return (tableau[column1][row1] & 127) >> 3 == (tableau[column2][row2] & 127) >> 3;
    }

    // Finds the next pair after the last one found (lastHintNumber), wrapping to the first once none is left.
    private static boolean findGridPair() {
        int found = 0;

        for (int i = 0; i < 19; i++) {
            for (int j = i + 1; j < 20; j++) {
                if (canPairCells(i % 5, i / 5, j % 5, j / 5) && ++found > lastHintNumber) {
                    hintSourcePile = i % 5;
                    hintSourceRow = i / 5;
                    hintTargetPile = j % 5;
                    hintTargetRow = j / 5;
                    lastHintNumber = found;
                    return true;
                }
            }
        }

        if (lastHintNumber > 0) {
            lastHintNumber = 0;
            return findGridPair();
        }
        return false;
    }


    // Tutorial overlay script drawn by renderFrame while the demo runs; -1 = none (0 would be layout 0, the game table).
    public static int tutorialOverlay = -1;

    // Clears the tutorial overlay: hands of the last overlay script hidden, no prompt, no cinematic, no marked
    // card; the demo flag is set (startLevel calls this for a demo from dialog 1 or from the help list).
    private static void resetTutorial() {
        if (tutorialOverlay != -1) {
            for (int i = 1; i <= tutorialHands.length; ++i) {
                loadLayoutElement(tutorialOverlay, i);
                elementLinkId = -1;
                storeLayoutElement(tutorialOverlay, i);
            }
        }
        tutorialOverlay = -1;
        tutorialOffsetY = 0;
        promptFrames = -1;
        cinematicShown = false;
        markColumnA = -1;
        firstMarkRow = -1;
        secondMarkColumn = -1;
        secondMarkRow = -1;
        tutorialRunning = true;
    }

    // Tutorial interpreter, called by runFrame in state 210 (the game idle) once a frame; true when the script has ended.
    // tutorialScript = "/4" entry 14 + game (big-endian shorts), scriptIndex the position, opcode = tutorialScript[scriptIndex].
    //   0                    end
    //   1 text y frames      prompt (layout 20, text element 2 = string text) drawn y lower; waits for OK or fire,
    //                        or frames frames if frames > 0 (promptFrames counts them), then hides it
    //   2 col row col2 row2  marks two cards (drawCard/drawBack: drawColumn, drawRow); -1 = none
    //   3 mode col row       cursor to selectMode mode, column col, row row (mode 4: free cell col = freeCellIndex);
    //                        the game slides it there (states 204, 205)
    //   4                    takes the card under the cursor (takeCard, state 204)
    //   5 action             the game's action under the cursor (setCursorAction(action), state 206: 4 drop, 5 play)
    //   6 n a1 .. an         the game's replay codes a1..an into actionQueue (state 214)
    //   7 hand anim x y      hand hand (0..3) of the game's overlay (layout 21 + game - 20) plays anim at x,y;
    //                        anim -1 hides it
    // Opcodes 3 to 6 hand the frame to the game; the script goes on when the game is idle again (state 200 -> 210).
    private static boolean stepTutorial() {
        requestRedraw();
        switch (opcode) {
            case 0:
                return true;
            case 1:
                if (promptFrames == -1) {
                    loadLayoutElement(20, 2);
                    elementTextId = tutorialScript[scriptIndex + 1];
                    storeLayoutElement(20, 2);
                    tutorialOffsetY = tutorialScript[scriptIndex + 2];
                    promptFrames = 0;
                    return false;
                }
                ++promptFrames;
                if (!isKeyPressed(5) && !isKeyPressed(18) && (tutorialScript[scriptIndex + 3] <= 0 || promptFrames < tutorialScript[scriptIndex + 3])) {
                    return false;
                }
                promptFrames = -1;
                scriptIndex += 4;
                break;
            case 2:
                markColumnA = tutorialScript[scriptIndex + 1];
                firstMarkRow = tutorialScript[scriptIndex + 2];
                secondMarkColumn = tutorialScript[scriptIndex + 3];
                secondMarkRow = tutorialScript[scriptIndex + 4];
                dirty = true;
                handCursorVisible = true;
                scriptIndex += 5;
                break;
            case 3:
                selectMode = tutorialScript[scriptIndex + 1];
                if (selectMode == 4) {
                    freeCellIndex = tutorialScript[scriptIndex + 2];
                } else {
                    cursorCol = tutorialScript[scriptIndex + 2];
                    cursorRow = tutorialScript[scriptIndex + 3];
                }
                state = 204;
                scriptIndex += 4;
                break;
            case 4:
                takeCard();
                setCursorAction(3);
                state = 204;
                ++scriptIndex;
                break;
            case 5:
                setCursorAction(tutorialScript[scriptIndex + 1]);
                state = 206;
                scriptIndex += 2;
                break;
            case 6:
                actionQueue = new int[tutorialScript[scriptIndex + 1]];
                for (int i = 0; i < actionQueue.length; ++i) {
                    actionQueue[i] = tutorialScript[scriptIndex + 2 + i];
                }
                hintIndex = 0;
                replaying = true;
                state = 214;
                scriptIndex += 2 + actionQueue.length;
                break;
            case 7:
                tutorialOverlay = screenId + 1;
                loadLayoutElement(tutorialOverlay, tutorialScript[scriptIndex + 1] + 1);
                elementLinkId = tutorialScript[scriptIndex + 2];
                elementX = tutorialScript[scriptIndex + 3];
                elementY = tutorialScript[scriptIndex + 4];
                storeLayoutElement(tutorialOverlay, tutorialScript[scriptIndex + 1] + 1);
                scriptIndex += 5;
                break;
        }
        opcode = tutorialScript[scriptIndex];
        return false;
    }

}
