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

public final class GameCanvas extends Canvas implements Runnable {
    public static boolean gameStarted;
    public static int stateTimer;
    public static int stateCounter;
    public static short[] stateTable;
    public static int selectedIndex;
    public static int selectedItem;
    static boolean paused2;
    static boolean isRunning2;
    static int keyCode;
    public static byte[] levelData;
    public static boolean inMenu;
    public static int levelNumber;
    public static boolean levelDone;
    public static int levelCount;
    public static int pendingAction;
    public static int pendingParam;
    public static byte[] mapData;
    public static short[] mapShorts;
    static boolean mapDirty;
    static int mapWidth;
    static int mapHeight;
    public static int targetX;
    public static int targetY;
    public static int targetIndex;
    public static int targetType;
    public static int sourceX;
    public static int sourceY;
    public static int sourceIndex;
    public static int moveCount;
    public static boolean moveAllowed;
    public static boolean moveDone;
    public static boolean undoAllowed;
    public static boolean hintShown;
    public static byte[] undoBuffer;
    public static byte[] redoBuffer;
    public static int undoCount;
    public static boolean soundOn;
    static boolean vibrationOn;
    static boolean musicEnabled;
    public static int volumeLevel;
    public static short[] scoreTable;
    static int scoreX;
    static int scoreY;
    static final byte[][] stepTable;
    static final short[] levelScores;
    static final byte[] levelBonuses;
    static final byte[][] levelPatterns;
    static final short[] levelThresholds;
    public static int totalScore;
    public static boolean newRecord;
    public static int recordScore;
    public static int recordLevel;
    public static int bonusScore;
    public static int comboCount;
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
    public static byte[] cardSuits;
    public static int[] cardOrder;
    public static int cardIndex;
    public static short[] stackCards;
    public static byte[] stackSizes;
    public static boolean[] stackOpen;
    public static int[] stackX;
    public static byte[] cardRanks;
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
    public static byte[] slotFlags;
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
    static int dropTimer;
    static boolean dragging;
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
    public static int menuTop;
    public static int menuSize;
    public static Sprite menuSprite;
    public static int menuColumns;
    public static String titleText;
    public static String subtitleText;
    public static int titleX;
    public static int titleY;
    static byte[] messageData;
    static String[] messages;
    static byte[] messageFlags;
    static int messageIndex;
    static boolean messageShown;
    boolean painted;
    static int lastMessage;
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
    static int cursorTimer;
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
    public static boolean effectActive;
    public static boolean effectDone;
    public static int effectX;
    public static int effectY;
    public static int effectTimer;
    public static int effectFrame;
    public static int effectType;
    public static int effectColor;
    public static boolean shaking;
    public static int shakeOffset;
    public static boolean flashOn;
    public static byte flashColor;
    public static int flashTimer;
    static int blinkTimer;
    static int blinkPeriod;
    static boolean blinkOn;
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
    public static boolean autoPlay;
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
    static int hintTimer;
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
    public static byte[] stageOffsets;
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
    public static int bannerTimer;
    public static Sprite bannerSprite;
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
    static Enumeration fileList;
    static String[] fileNames;
    static int fileCount;
    static int fileIndex;
    static Image previewImage;
    static boolean previewLoaded;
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
    static int tileRows;
    static int tileX;
    static int tileY;
    static int tileIndex;
    public static boolean tilesReady;
    static int tileFrame;
    static byte[] tileFlags;
    static byte[] tileTypes;
    static final byte[][] cardLayouts;
    static final byte[][] cellPairs;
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
    static int currentSound;
    static long soundStartTime;
    static final int[] timingValues;
    static byte[][] resourceChunks;
    static InputStream soundStream;
    static Player audioPlayer;
    static byte[] soundData;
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
    static String[] textLines;
    static int textLineCount;
    static int textLineIndex;
    public static Graphics currentGraphics = null;
    private static Graphics cachedGraphics = null;
    static boolean paintPending;
    static int paintCount;
    static long paintStart;
    static long paintEnd;
    static boolean appPaused;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    static Display display;
    private static boolean isRunning;
    static MIDlet midlet;
    private static int frameDelayMs = 1000 / Config.frameRate;
    private long lastTickTime;
    private Image offscreenImage = null;
    private Graphics offscreenGraphics = null;
    static int frameCounter;
    private static long startTime;
    static int memoryFree;
    static int memoryTotal;
    static byte[] recordBuffer;
    static byte[] recordHeader;
    static int recordId;
    static int recordSize;
    static int recordOffset;
    static int recordCount;
    static int recordVersion;
    static int recordFlags;
    static int lastRecordId = -9999;
    private static Hashtable imageCache;
    private static Hashtable dataCache;
    static final int fixedOne = 1 << Config.fixedShift;
    static Random random;
    private static int[] mathTable;
    static final int angleSteps = 1 << Config.angleShift;
    static final int DEGREES_90 = degreesToIndex(90);
    static final int DEGREES_180 = degreesToIndex(180);
    static final int DEGREES_270 = degreesToIndex(270);
    static final int DEGREES_360 = degreesToIndex(360);
    // Pi in fixed point with Config.fixedShift fraction bits
    static final int fixedPi = 1686629713 >> 29 - Config.fixedShift;
    private static String resourceName;
    private static InputStream resourceStream;
    private static int packOffset;
    private static short packCount;
    private static int[] packOffsets;
    private static short packIndex;
    private static short[] chunkStarts;
    private static int chunkCount;
    static int chunkIndex;
    private static boolean packOpen;
    private static byte[] packHeader;
    static byte[][] packData;
    private static byte[][] packCache;
    private static Hashtable packTable;
    private static Hashtable nameTable;
    static byte[] readBuffer;
    static int readPosition;
    static long readStart;
    static long readTime;
    static byte[] writeBuffer;
    static int writePosition;
    private static short[] lengths;
    private static int lengthCount = 0;
    static int bitPosition;
    // Charset for decoding
    static String charsetName = "UTF-8";
    private static byte[] storeBuffer;
    private static int[] storeIds;
    private static String[] storeNames;
    private static RecordStore recordStore;
    private static byte[] storeData;
    private static String storeName;
    private static String storeKey;

    static {
        stringOffset = 0;
        lineCount = 0;
        lineIndex = 0;
        lineWidth = 0;
        textLines = new String[10];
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
        stepTable = new byte[][]{{4, 8, 12, 16, 20, 24, 28, 32, 36}, {4, 8, 12, 16, 20, 24, 28, 32, 35},
                {2, 4, 6, 8, 10, 11, 12, 13, 14}, {4, 8, 12, 16, 20, 24, 28, 32, 36},
                {4, 8, 12, 16, 20, 24, 28, 32, 36}, {4, 8, 12, 16, 20, 24, 28, 32, 36},
                {4, 8, 12, 16, 20, 24, 28, 32, 36}, {4, 8, 12, 16, 20, 24, 28, 32, 36},
                {4, 8, 12, 16, 20, 24, 28, 32, 36}, {4, 8, 12, 16, 20, 24, 28, 32, 36},
                {-1, 13, 26, 39, 52, 65, 78, 91, 104}, {4, 8, 12, 16, 20, 24, 28, 32, 36},
                {4, 8, 12, 16, 20, 24, 28, 32, 36}, {0}};
        levelScores = new short[]{100, 200, 300, 400, 500, 600};
        levelBonuses = new byte[]{10, 20, 30, 40, 50, 60};
        levelPatterns = new byte[][]{{2, 2, 1, 1, 1, 1, 1, 1}, {2, 1, 2, 1, 1, 1, 1, 1}, {1, 2, 2, 1, 1, 1, 1, 1},
                {2, 1, 1, 1, 1, 1, 1, 2}, {2, 1, 1, 1, 1, 1, 2, 1}, {1, 1, 2, 1, 1, 1, 2, 1}};
        levelThresholds = new short[]{1000, 2500, 4000, 5500, 7000, 8500};
        menuColumns = 2;
        messageIndex = -1;
        lastMessage = -1;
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
        stageOffsets = new byte[]{0, 3, 3, 3, 9, 9, 9, 15, 15, 15, 21, 21, 21, 29, 29, 29, 35, 35, 35, 41, 41, 41, 47, 47, 47, 53,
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
        cardLayouts = new byte[][]{{20, 26, 23, 33, 24, 32, 21, 30}, {31, 22, 25, 33, 29, 32, 27, 28},
                {22, 21, 28, 33, 20, 32, 31, 24}, {27, 23, 29, 33, 25, 32, 26, 30}, {23, 31, 28, 33, 26, 32, 22, 30},
                {25, 27, 24, 33, 21, 32, 29, 20}};
        cellPairs = new byte[][]{{31, 33}, {30, 31}, {31, 34}, {30, 31}, {32, 33}, {30, 34}, {31, 31}, {31, 33}, {32, 33},
                {32, 31}, {32, 31}, {30, 34}, {31, 34}, {35, 34}};
        gridScale = 1;
        gridCursor = 0;
        gridMark = 0;
        currentSound = -1;
        soundStartTime = -1L;
        timingValues = new int[]{33000, 7000, 9000, 6000};
        resourceChunks = new byte[36][];
    }

    private static void startGame() {
        inMenu = false;
        pendingAction = -1;
        setMode(5, 7);
        resetState();
        redrawAll = true;
        gameStarted = true;
        screenDelay = 210;
        enterState(23);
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
        } else if (keyHit(5)) {
            if (screenId == 24) {
                if (heldCount == 0) {
                    if (cursorCol == 7) {
                        ret = 5;
                        paused2 = true;
                        keyCode = 5;
                    }
                } else {
                    ret = 5;
                    paused2 = true;
                    keyCode = 5;
                }
            } else {
                paused2 = true;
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
}
