import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable
{
    public static int gameState;

    public static int gameSubState;

    static boolean suspended;

    public static int levelNumber;

    public static boolean optionEnabled;

    public static int frameCounter;

    public static int pendingAction;

    public static byte[] resourceData;

    public static short[] resourceOffsets;

    static int transitionTimer;

    static int fadeStep;

    public static int cursorX2;

    public static int coinCount;

    public static int cursorX;

    public static int bonusPoints;

    public static int cursorCount;

    public static int maxScore;

    public static int scoreBonus;

    public static int screenState;

    public static boolean isRunning;

    public static boolean dealt;

    public static boolean canRaise;

    public static boolean autoPlay;

    public static byte[] cardValues;

    public static byte[] cardTypes;

    static boolean initDone;

    static boolean resumeRequested;

    public static int clockTicks;

    public static short[] textOffsets;

    static int selectionIndex;

    static final byte[][] levelData;

    static final short[] levelOffsets;

    public static boolean bonusActive;

    public static int delayTicks;

    public static int screenAction;

    public static Sprite[] sprites;

    public static byte[] stockCards;

    public static int stockSize;

    public static int gameType;

    public static int screenX;

    public static int screenY;

    public static int bonus;

    static byte[][] tableau;

    static int savedCard;

    static int selColumn;

    static int selRow;

    static int stockRemaining;

    static int targetColumn;

    static int targetRow;

    public static Actor cursor;

    public static boolean storageReady;

    public static int homeX;

    public static int homeY;

    public static int moveCount;

    public static int cursorState;

    static int gameMode2;

    public static int viewLeft;

    public static int viewTop;

    public static int viewWidth;

    public static int viewHeight;

    public static int viewStep;

    public static boolean viewDirty;

    public static boolean viewLocked;

    public static boolean undoUsed;

    public static int actionState;

    public static byte[] pileCards;

    public static int pileCount;

    public static byte[][] stockPiles;

    public static int selectionInfo;

    public static int heldCount;

    public static byte[] wasteCards;

    public static int sourceType;

    public static int handColumn;

    static int focusRow;

    static int focusColumn;

    public static int dragPile;

    public static boolean cardRevealed;

    public static byte[] freeCells;

    public static int freeCellIndex;

    public static boolean boardDirty;

    public static int coinTarget;

    public static int betLevelIndex;

    static int writePos;

    static int dealtCount;

    static int dealtTotal;

    static int fieldCount;

    static byte[] slotIds;

    static byte[] slotFrames;

    static byte[] m_pUndoInfo;

    static int m_nUndoOffset;

    static int m_nRedoOffset;

    static int bestStreak;

    public static int frameIndex;

    static int[] m_nUndoHistoryIndex;

    static int undoHistory;

    public static boolean undoBlocked;

    static boolean undoSuppressed;

    public static boolean m_bReplayingUndo;

    public static boolean m_bDropCards;

    static int undoStepsReplayed;

    public static int buttonCount;

    public static int keyCode;

    public static int musicPan;

    public static short[] envelopeTable;

    static int envelopeStep;

    static int envelopeLevel;

    static boolean envelopeDone;

    static int envelopeTimer;

    public static byte[] settingsBytes;

    public static Actor homeSprite;

    public static byte[] messageBytes;

    public static Button[] buttons;

    static int itemX;

    static int animCount2;

    static int branchCount;

    static int itemText;

    static boolean itemHighlighted;

    static int itemFrame;

    public static Graphics currentGraphics = null;

    private static void drawBoard2(final Graphics currentGraphics) {
        if (GameCanvas.gameMode2 != 1) {
            drawLayout(currentGraphics);
        }
        else {
            GameCanvas.sprites[14].paint(currentGraphics, 0, 0, 0, 0);
        }
        if (GameCanvas.gameMode2 == 1) {
            drawCommands(currentGraphics, 5, 0, 0);
        }
        else {
            drawCommands(currentGraphics, 12, 0, 0);
        }
        if (GameCanvas.gameMode2 == 1 && GameCanvas.fieldCount == 3 && !isFlagUnset(GameCanvas.bonus, GameCanvas.fieldCount)) {
            if (GameCanvas.messageBytes[0] == -1) {
                drawCommands(currentGraphics, 7, 0, 0);
            }
            else {
                drawCommands(currentGraphics, 8, 0, 0);
            }
        }
        else if (GameCanvas.gameMode2 == 1) {
            drawCommands(currentGraphics, 6, 0, 0);
        }
        for (int n = (GameCanvas.gameMode2 == 1) ? 8 : 12, i = 0; i < n; ++i) {
            if (GameCanvas.gameMode2 == 1) {
                scanOpcodes(5, GameCanvas.slotIds[i]);
            }
            else {
                scanOpcodes(12, GameCanvas.slotIds[i]);
            }
            int n2 = (GameCanvas.fieldCount == i) ? 2 : 0;
            if (GameCanvas.gameMode2 == 1 && isFlagUnset(GameCanvas.bonus, i)) {
                n2 = 1;
            }
            if (GameCanvas.gameMode2 == 1 && GameCanvas.settingsBytes[0] == GameCanvas.bonus && GameCanvas.settingsBytes[1] == i) {
                if (GameCanvas.homeSprite.getFrame() < 2) {
                    GameCanvas.buttons[8].setFrame(1);
                }
                else {
                    GameCanvas.buttons[8].setFrame(0);
                }
                GameCanvas.homeSprite.setPosition(GameCanvas.itemX, GameCanvas.animCount2);
                GameCanvas.currentGraphics = currentGraphics;
                GameCanvas.homeSprite.draw();
            }
            else {
                GameCanvas.buttons[8].setFrame(n2);
                GameCanvas.buttons[9].setFrame(n2);
                GameCanvas.buttons[8].paint(currentGraphics, 0, GameCanvas.itemX, GameCanvas.animCount2, 0);
                if (GameCanvas.gameMode2 == 1) {
                    GameCanvas.buttons[9].paint(currentGraphics, GameCanvas.slotFrames[i] - 20, GameCanvas.itemX + 0, GameCanvas.animCount2 + 0, 0);
                }
                else {
                    GameCanvas.buttons[9].paint(currentGraphics, 0 + i, GameCanvas.itemX + 0, GameCanvas.animCount2 + 0, 0);
                }
            }
            boolean b = true;
            if (GameCanvas.fieldCount == i) {
                b = false;
                GameCanvas.sprites[38].paint(currentGraphics, 0, GameCanvas.itemX, GameCanvas.animCount2, 0);
            }
            if (GameCanvas.gameMode2 == 1 && isFlagSet(i, GameCanvas.bonus)) {
                GameCanvas.sprites[39].setFrame(b ? 1 : 0);
                GameCanvas.sprites[39].paint(currentGraphics, 0, GameCanvas.itemX, GameCanvas.animCount2, 0);
            }
        }
        if (GameCanvas.gameMode2 == 1) {
            GameCanvas.sprites[19].paint(currentGraphics, 0, 0, 240, 0);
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

    private static void saveState() {
        writeShort(GameCanvas.transitionTimer);
        writeShort(GameCanvas.fadeStep);
        writeShort(GameCanvas.cursorX2);
        writeShort(GameCanvas.coinCount);
        writeShort(GameCanvas.screenState);
        writeShort(GameCanvas.clockTicks);
        writeShort(GameCanvas.cursorX);
        writeShort(GameCanvas.cursorCount);
        writeShort(GameCanvas.maxScore);
        writeShort(GameCanvas.scoreBonus);
        writeShort(GameCanvas.bonusPoints);
        writeByte(GameCanvas.dealt ? 1 : 0);
        writeByte(GameCanvas.canRaise ? 1 : 0);
        writeByte(GameCanvas.isRunning ? 1 : 0);
        writeByte(GameCanvas.autoPlay ? 1 : 0);
        writeByte(GameCanvas.bonusActive ? 1 : 0);
        writeByte(GameCanvas.moveCount);
    }

    private static void loadState() {
        GameCanvas.transitionTimer = readShort();
        GameCanvas.fadeStep = readShort();
        GameCanvas.cursorX2 = readShort();
        GameCanvas.coinCount = readShort();
        GameCanvas.screenState = readShort();
        GameCanvas.clockTicks = readShort();
        GameCanvas.cursorX = readShort();
        GameCanvas.cursorCount = readShort();
        GameCanvas.maxScore = readShort();
        GameCanvas.scoreBonus = readShort();
        GameCanvas.bonusPoints = readShort();
        GameCanvas.dealt = (readByte() == 1);
        GameCanvas.canRaise = (readByte() == 1);
        GameCanvas.isRunning = (readByte() == 1);
        GameCanvas.autoPlay = (readByte() == 1);
        GameCanvas.bonusActive = (readByte() == 1);
        GameCanvas.frameIndex = readByte();
    }

    private static void saveUndo(final int undoType, final boolean merge) {
        if (!GameCanvas.m_bReplayingUndo && !GameCanvas.m_bDropCards) {
            if (GameCanvas.undoSuppressed) {
                GameCanvas.undoSuppressed = false;
                GameCanvas.bestStreak = -1;
                GameCanvas.m_nUndoOffset = 0;
                return;
            }
            if (GameCanvas.undoBlocked) {
                GameCanvas.undoBlocked = false;
                GameCanvas.bestStreak = -1;
                GameCanvas.m_nUndoOffset = 0;
                return;
            }
            if (merge) {
                if (GameCanvas.gameType == 22 && GameCanvas.sourceType == 3) {
                    GameCanvas.undoBlocked = true;
                    return;
                }
                if (undoType != 1 && GameCanvas.sourceType == 0 && GameCanvas.handColumn == GameCanvas.selColumn) {
                    // step back over the history entries of the cards held in hand
                    GameCanvas.undoHistory -= GameCanvas.heldCount;
                    if (GameCanvas.undoHistory < 0) {
                        GameCanvas.undoHistory = 100 + GameCanvas.undoHistory;
                    }
                    GameCanvas.bestStreak -= GameCanvas.heldCount;
                    GameCanvas.m_nUndoOffset = GameCanvas.m_nUndoHistoryIndex[GameCanvas.undoHistory];
                    new StringBuffer().append("m_nUndoOffset: ").append(GameCanvas.m_nUndoOffset).toString();
                    return;
                }
            }
            if (GameCanvas.gameType == 24 && undoType != 16) {
                return;
            }
            new StringBuffer().append("undoHistory: ").append(undoType).toString();
            new StringBuffer().append("m_nUndoOffset: ").append(GameCanvas.m_nUndoOffset).toString();
            new StringBuffer().append("nCardsInHandStack: ").append(GameCanvas.heldCount).toString();
            try {
                if (undoType != 3) {
                    GameCanvas.frameIndex = GameCanvas.moveCount;
                }
                GameCanvas.bestStreak++;
                if (GameCanvas.m_nUndoOffset > 4400) {
                    GameCanvas.m_nUndoOffset = 0;
                }
                GameCanvas.m_nUndoHistoryIndex[GameCanvas.undoHistory] = GameCanvas.m_nUndoOffset;
                GameCanvas.undoHistory++;
                if (GameCanvas.undoHistory >= 100) {
                    GameCanvas.undoHistory = 0;
                }
                setWriteTarget(GameCanvas.m_pUndoInfo, GameCanvas.m_nUndoOffset);
                writeByte(undoType);
                saveState();
                switch (undoType) {
                    case 1:
                        writeByte(GameCanvas.sourceType);
                        writeByte(GameCanvas.selColumn);
                        writeByte(GameCanvas.selRow);
                        writeByte(GameCanvas.heldCount);
                        writeByte(GameCanvas.pileCount);
                        writeShort(GameCanvas.cursor.x);
                        writeShort(GameCanvas.cursor.y);
                        writeShort(GameCanvas.freeCellIndex);
                        break;
                    case 2: {
                        writeByte(GameCanvas.sourceType);
                        writeByte(GameCanvas.selColumn);
                        writeByte(GameCanvas.selRow);
                        writeByte(GameCanvas.heldCount);
                        writeByte(GameCanvas.pileCount);
                        writeShort(GameCanvas.cursor.x);
                        writeShort(GameCanvas.cursor.y);
                        writeShort(GameCanvas.freeCellIndex);
                        int faceUp = -1;
                        if (GameCanvas.sourceType == 0) {
                            faceUp = isHighBitSet(GameCanvas.tableau[GameCanvas.selColumn][GameCanvas.selRow]) ? 1 : 0;
                        }
                        writeByte(faceUp);
                        writeByte(GameCanvas.selectionInfo);
                        break;
                    }
                    case 3:
                        writeByte(GameCanvas.focusColumn);
                        writeByte(GameCanvas.focusRow);
                        break;
                    case 4:
                        writeByte(GameCanvas.stockCards[GameCanvas.stockSize - GameCanvas.stockRemaining]);
                        writeByte(GameCanvas.sourceType);
                        writeShort(GameCanvas.cursor.x);
                        writeShort(GameCanvas.cursor.y);
                        writeShort(GameCanvas.savedCard);
                        break;
                    case 5:
                        writeByte(GameCanvas.sourceType);
                        writeByte(GameCanvas.selColumn);
                        writeByte(GameCanvas.selRow);
                        writeByte(GameCanvas.heldCount);
                        writeByte(GameCanvas.pileCount);
                        writeShort(GameCanvas.cursor.x);
                        writeShort(GameCanvas.cursor.y);
                        writeByte(GameCanvas.dragPile);
                        break;
                    case 6: {
                        writeByte(GameCanvas.sourceType);
                        writeByte(GameCanvas.selColumn);
                        writeByte(GameCanvas.selRow);
                        writeShort(GameCanvas.cursor.x);
                        writeShort(GameCanvas.cursor.y);
                        // pile index taken from bits 1..2 of the card
                        int pile = -1;
                        if (GameCanvas.sourceType == 3) {
                            pile = (GameCanvas.pileCards[GameCanvas.pileCount - 1] & 6) >> 1;
                        }
                        else if (GameCanvas.sourceType == 4) {
                            final int end = countCards(GameCanvas.freeCells);
                            pile = (GameCanvas.freeCells[end - 1] & 6) >> 1;
                        }
                        else if (GameCanvas.sourceType == 0) {
                            pile = (GameCanvas.tableau[GameCanvas.selColumn][GameCanvas.selRow] & 6) >> 1;
                        }
                        writeByte(pile);
                        writeByte(GameCanvas.cardRevealed ? 1 : 0);
                        GameCanvas.cardRevealed = false;
                        break;
                    }
                    case 7:
                        writeByte(GameCanvas.focusColumn);
                        break;
                    case 8:
                        writeByte(GameCanvas.selColumn);
                        writeByte(GameCanvas.selRow);
                        writeByte(GameCanvas.savedCard);
                        break;
                    case 9:
                        writeByte(GameCanvas.selColumn);
                        writeByte(GameCanvas.selRow);
                        writeShort(GameCanvas.cursor.x);
                        writeShort(GameCanvas.cursor.y);
                        writeByte(GameCanvas.tableau[GameCanvas.selColumn][GameCanvas.selRow]);
                        writeByte(GameCanvas.targetColumn);
                        writeByte(GameCanvas.targetRow);
                        writeByte(GameCanvas.tableau[GameCanvas.targetColumn][GameCanvas.targetRow]);
                        writeByte(GameCanvas.savedCard);
                        break;
                    case 10:
                        writeByte(GameCanvas.selColumn);
                        writeByte(GameCanvas.selRow);
                        writeByte(GameCanvas.wasteCards[0]);
                        writeShort(GameCanvas.cursor.x);
                        writeShort(GameCanvas.cursor.y);
                        break;
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        if (undoType == 16) {
                            writeByte(GameCanvas.moveCount);
                        }
                        writeByte(GameCanvas.heldCount);
                        writeByte(GameCanvas.sourceType);
                        writeShort(GameCanvas.cursor.x);
                        writeShort(GameCanvas.cursor.y);
                        writeByte(GameCanvas.targetColumn);
                        writeByte(GameCanvas.targetRow);
                        writeByte(GameCanvas.stockRemaining);
                        writeByte(GameCanvas.pileCount);
                        writeByte(GameCanvas.selColumn);
                        writeByte(GameCanvas.selRow);
                        for (int i = 0; i < GameCanvas.tableau.length; i++) {
                            for (int j = 0; j < GameCanvas.tableau[i].length; j++) {
                                writeByte(GameCanvas.tableau[i][j]);
                            }
                        }
                        if (GameCanvas.gameType == 24) {
                            for (int i = 0; i < GameCanvas.freeCells.length; i++) {
                                writeByte(GameCanvas.freeCells[i]);
                            }
                            for (int i = 0; i < GameCanvas.stockPiles.length; i++) {
                                for (int j = 0; j < GameCanvas.stockPiles[i].length; j++) {
                                    writeByte(GameCanvas.stockPiles[i][j]);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                GameCanvas.m_nUndoOffset = GameCanvas.writePos;
                GameCanvas.m_nRedoOffset = GameCanvas.writePos;
                System.arraycopy(GameCanvas.cardValues, 0, GameCanvas.cardTypes, 0, GameCanvas.cardValues.length);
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
    }

    private static void initUndo() {
        GameCanvas.bestStreak = -1;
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
        GameCanvas.undoHistory = 0;
    }

    private static void undo() {
        if (GameCanvas.bestStreak == 0) {
            setReadSource(GameCanvas.m_pUndoInfo, GameCanvas.m_nUndoHistoryIndex[0]);
            if (readByte() == 3) {
                GameCanvas.bestStreak = -1;
                GameCanvas.m_nUndoOffset = 0;
            }
        }
        if (GameCanvas.heldCount == 0 && GameCanvas.bestStreak >= 0) {
            GameCanvas.undoUsed = true;
            GameCanvas.m_bReplayingUndo = true;
            final boolean replayUndo = replayUndo();
            GameCanvas.m_nUndoOffset = 0;
            GameCanvas.m_bReplayingUndo = false;
            if (replayUndo) {
                selectOption(2);
            }
            else {
                setDelay(30);
            }
            System.arraycopy(GameCanvas.cardTypes, 0, GameCanvas.cardValues, 0, GameCanvas.cardTypes.length);
            GameCanvas.bestStreak = -1;
            return;
        }
        selectOption(2);
    }

    private static boolean replayUndo() {
        int index = GameCanvas.undoHistory - 1;
        boolean replaying = true;
        GameCanvas.undoStepsReplayed = 0;
        while (replaying) {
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
            loadState();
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
                            GameCanvas.selRow = row;
                            GameCanvas.selColumn = column;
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
                            GameCanvas.cursorState = 4;
                            restoreCursor = false;
                            break;
                        case 5:
                            GameCanvas.selColumn = 6;
                            returnDealtCard(GameCanvas.dealtCount++);
                            if (GameCanvas.dealtCount > GameCanvas.tableau[6].length) {
                                GameCanvas.dealtCount = GameCanvas.tableau[6].length;
                            }
                            GameCanvas.selRow = countLeading(GameCanvas.tableau[GameCanvas.selColumn]) - 1;
                            setCursorState(-1);
                            GameCanvas.sourceType = 5;
                            selectCards(GameCanvas.selColumn, GameCanvas.selRow);
                            GameCanvas.cursor.setPosition(GameCanvas.homeX, GameCanvas.homeY);
                            restoreCursor = false;
                            break;
                        default:
                            break;
                    }
                    if (restoreCursor) {
                        GameCanvas.cursor.setPosition(x, y);
                        GameCanvas.cursorState = 4;
                        GameCanvas.actionState = 206;
                        GameCanvas.sourceType = source;
                    }
                    GameCanvas.m_bDropCards = true;
                    replaying = false;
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
                        GameCanvas.selRow = row + held - 1;
                    }
                    else {
                        GameCanvas.selRow = row + held;
                    }
                    GameCanvas.selColumn = column;
                    GameCanvas.cursor.setPosition(x, y);
                    final byte selection = readByte();
                    GameCanvas.sourceType = source;
                    if (source == 1) {
                        GameCanvas.moveCount--;
                        GameCanvas.selectionInfo = selection;
                    }
                    try {
                        for (int i = 0; i < held; i++) {
                            takeCard();
                        }
                        if (held > 1) {
                            GameCanvas.undoStepsReplayed += held - 1;
                        }
                        if (GameCanvas.moveCount < 0) {
                            GameCanvas.moveCount = 0;
                        }
                    }
                    catch (Throwable t) {
                    }
                    if (GameCanvas.sourceType == 4) {
                        GameCanvas.freeCellIndex--;
                    }
                    setCursorState(3);
                    break;
                }
                case 3: {
                    final byte column = readByte();
                    final byte row = readByte();
                    GameCanvas.tableau[column][row] = withHighBit(GameCanvas.tableau[column][row], false);
                    break;
                }
                case 4: {
                    readByte();
                    GameCanvas.sourceType = readByte();
                    final short x = readShort();
                    final short y = readShort();
                    final short card = readShort();
                    if (GameCanvas.gameType == 31 || GameCanvas.gameType == 21 || GameCanvas.gameType == 25) {
                        GameCanvas.savedCard = card;
                    }
                    GameCanvas.cursor.setPosition(x, y);
                    GameCanvas.stockRemaining++;
                    GameCanvas.pileCount--;
                    replaying = false;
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
                    GameCanvas.selRow = row;
                    GameCanvas.selColumn = column;
                    GameCanvas.cursor.setPosition(x, y);
                    GameCanvas.sourceType = source;
                    final int top = countCards(GameCanvas.stockPiles[pile]) - 1;
                    GameCanvas.moveCount--;
                    if (GameCanvas.sourceType == 0) {
                        GameCanvas.tableau[GameCanvas.selColumn][GameCanvas.selRow] = GameCanvas.stockPiles[pile][top];
                    }
                    else if (GameCanvas.sourceType == 3) {
                        GameCanvas.pileCount++;
                        GameCanvas.pileCards[GameCanvas.pileCount - 1] = GameCanvas.stockPiles[pile][top];
                    }
                    else if (GameCanvas.sourceType == 4) {
                        GameCanvas.freeCells[GameCanvas.freeCellIndex] = GameCanvas.stockPiles[pile][top];
                    }
                    else if (GameCanvas.sourceType == 5) {
                        GameCanvas.selRow = countLeading(GameCanvas.tableau[6]);
                        GameCanvas.tableau[6][GameCanvas.selRow] = GameCanvas.stockPiles[pile][top];
                        GameCanvas.dealtTotal++;
                        GameCanvas.dealtCount++;
                        if (GameCanvas.dealtCount > GameCanvas.tableau[6].length) {
                            GameCanvas.dealtCount = GameCanvas.tableau[6].length;
                        }
                    }
                    GameCanvas.stockPiles[pile][top] = 0;
                    if (GameCanvas.gameType != 24) {
                        replaying = false;
                    }
                    break;
                }
                case 6: {
                    GameCanvas.sourceType = readByte();
                    GameCanvas.selColumn = readByte();
                    GameCanvas.selRow = readByte();
                    GameCanvas.cursor.x = readShort();
                    GameCanvas.cursor.y = readShort();
                    final byte pile = readByte();
                    final boolean revealed = readByte() == 1;
                    if (GameCanvas.sourceType == 3) {
                        GameCanvas.pileCount++;
                        GameCanvas.moveCount--;
                        GameCanvas.pileCards[GameCanvas.pileCount - 1] = GameCanvas.stockPiles[pile][countCards(GameCanvas.stockPiles[pile]) - 1];
                        GameCanvas.stockPiles[pile][countCards(GameCanvas.stockPiles[pile]) - 1] = 0;
                    }
                    else if (GameCanvas.sourceType == 4) {
                        final int end = countCards(GameCanvas.freeCells);
                        GameCanvas.freeCells[end] = GameCanvas.stockPiles[pile][countCards(GameCanvas.stockPiles[pile]) - 1];
                        GameCanvas.stockPiles[pile][countCards(GameCanvas.stockPiles[pile]) - 1] = 0;
                        GameCanvas.moveCount--;
                        GameCanvas.freeCellIndex = countLeading(GameCanvas.freeCells) - 1;
                    }
                    else if (GameCanvas.sourceType == 0) {
                        if (GameCanvas.stockPiles != null) {
                            GameCanvas.tableau[GameCanvas.selColumn][GameCanvas.selRow] = GameCanvas.stockPiles[pile][countCards(GameCanvas.stockPiles[pile]) - 1];
                            GameCanvas.stockPiles[pile][countCards(GameCanvas.stockPiles[pile]) - 1] = 0;
                        }
                        else {
                            GameCanvas.tableau[GameCanvas.selColumn][GameCanvas.selRow] = GameCanvas.pileCards[GameCanvas.pileCount - 1];
                            GameCanvas.pileCount--;
                        }
                        GameCanvas.moveCount--;
                    }
                    if (revealed) {
                        replaying = false;
                    }
                    break;
                }
                case 7: {
                    final byte column = readByte();
                    final int end = countCards(GameCanvas.freeCells);
                    GameCanvas.freeCells[end] = GameCanvas.tableau[column][0];
                    GameCanvas.tableau[column][0] = 0;
                    GameCanvas.freeCellIndex = countLeading(GameCanvas.freeCells) - 1;
                    break;
                }
                case 8:
                    GameCanvas.selColumn = readByte();
                    GameCanvas.selRow = readByte();
                    GameCanvas.tableau[GameCanvas.selColumn][GameCanvas.selRow] = (byte) GameCanvas.savedCard;
                    GameCanvas.savedCard = readByte();
                    GameCanvas.actionState = 204;
                    replaying = false;
                    break;
                case 9:
                    GameCanvas.selColumn = readByte();
                    GameCanvas.selRow = readByte();
                    skipBytes(2);
                    skipBytes(2);
                    GameCanvas.tableau[GameCanvas.selColumn][GameCanvas.selRow] = readByte();
                    GameCanvas.targetColumn = readByte();
                    GameCanvas.targetRow = readByte();
                    GameCanvas.tableau[GameCanvas.targetColumn][GameCanvas.targetRow] = readByte();
                    GameCanvas.savedCard = readByte();
                    GameCanvas.sourceType = 0;
                    GameCanvas.actionState = 204;
                    replaying = false;
                    break;
                case 10:
                    GameCanvas.selColumn = readByte();
                    GameCanvas.selRow = readByte();
                    GameCanvas.wasteCards[0] = readByte();
                    GameCanvas.cursor.x = readShort();
                    GameCanvas.cursor.y = readShort();
                    GameCanvas.tableau[readByte()][readByte()] = 0;
                    GameCanvas.stockRemaining++;
                    GameCanvas.sourceType = 2;
                    GameCanvas.actionState = 204;
                    replaying = false;
                    break;
                case 11:
                    GameCanvas.screenState--;
                    undoDeal();
                    GameCanvas.sourceType = 2;
                    GameCanvas.actionState = 204;
                    replaying = false;
                    break;
                case 12:
                case 13:
                case 14:
                case 15:
                case 16: {
                    if (type == 16) {
                        GameCanvas.moveCount = readByte();
                    }
                    final byte held = readByte();
                    GameCanvas.sourceType = readByte();
                    skipBytes(2);
                    skipBytes(2);
                    GameCanvas.targetColumn = readByte();
                    GameCanvas.targetRow = readByte();
                    GameCanvas.stockRemaining = readByte();
                    GameCanvas.pileCount = readByte();
                    GameCanvas.selColumn = readByte();
                    GameCanvas.selRow = readByte();
                    GameCanvas.actionState = 204;
                    for (int i = 0; i < GameCanvas.tableau.length; i++) {
                        for (int j = 0; j < GameCanvas.tableau[i].length; j++) {
                            GameCanvas.tableau[i][j] = readByte();
                        }
                    }
                    if (GameCanvas.gameType == 24) {
                        for (int i = 0; i < GameCanvas.freeCells.length; i++) {
                            GameCanvas.freeCells[i] = readByte();
                        }
                        for (int i = 0; i < GameCanvas.stockPiles.length; i++) {
                            for (int j = 0; j < GameCanvas.stockPiles[i].length; j++) {
                                GameCanvas.stockPiles[i][j] = readByte();
                            }
                        }
                    }
                    replaying = held != 0;
                    break;
                }
                default:
                    break;
            }
            if (type != 16 && GameCanvas.actionState != 206 && type != 3 && type != 6 && type != 5 && type != 4) {
                GameCanvas.moveCount = GameCanvas.frameIndex;
            }
        }
        GameCanvas.m_nUndoOffset = 0;
        return false;
    }

    private static void updateButtons() {
        scanOpcodes(10, 2);
        GameCanvas.itemHighlighted = GameCanvas.envelopeTimer == 0;
        storeOpcodes(10, 2);
        scanOpcodes(10, 4);
        GameCanvas.itemFrame = (GameCanvas.envelopeTimer == 0) ? 0 : 1;
        storeOpcodes(10, 4);
        scanOpcodes(10, 6);
        GameCanvas.itemHighlighted = GameCanvas.envelopeTimer == 1;
        storeOpcodes(10, 6);
        scanOpcodes(10, 5);
        GameCanvas.itemFrame = (GameCanvas.envelopeTimer == 1) ? 0 : 1;
        storeOpcodes(10, 5);
    }

    private static void startScene(final int keyCode) {
        GameCanvas.envelopeDone = true;
        GameCanvas.boardDirty = false;
        GameCanvas.keyCode = keyCode;
        GameCanvas.buttonCount = 2;
        GameCanvas.envelopeTimer = 0;
        GameCanvas.envelopeTable = new short[GameCanvas.buttonCount];
        GameCanvas.envelopeTable[0] = 15;
        GameCanvas.envelopeTable[1] = 14;
        GameCanvas.coinTarget = GameCanvas.screenX;
        GameCanvas.betLevelIndex = GameCanvas.screenY;
        switch (keyCode) {
            case 0: {
                GameCanvas.envelopeTimer = 1;
                GameCanvas.musicPan = 569;
                break;
            }
            case 1: {
                GameCanvas.musicPan = 54;
                break;
            }
            case 2: {
                GameCanvas.musicPan = 288;
                break;
            }
            case 3: {
                GameCanvas.musicPan = 286;
                break;
            }
            case 4: {
                GameCanvas.musicPan = 363;
                break;
            }
            case 5: {
                GameCanvas.musicPan = 364;
                break;
            }
            case 6: {
                GameCanvas.envelopeTimer = 1;
                GameCanvas.musicPan = 573;
                break;
            }
            case 7: {
                GameCanvas.envelopeTimer = 1;
                GameCanvas.musicPan = 574;
                break;
            }
            case 8:
            case 17: {
                GameCanvas.envelopeTimer = 1;
                GameCanvas.musicPan = 576;
                break;
            }
            case 9: {
                GameCanvas.envelopeTimer = 1;
                GameCanvas.musicPan = 578;
                break;
            }
            case 10: {
                GameCanvas.envelopeTimer = 1;
                GameCanvas.musicPan = 577;
                break;
            }
            case 11: {
                GameCanvas.envelopeTimer = 1;
                GameCanvas.musicPan = 579;
                break;
            }
            case 12: {
                GameCanvas.envelopeTimer = 1;
                GameCanvas.musicPan = 580;
                break;
            }
            case 13: {
                GameCanvas.musicPan = 570;
                break;
            }
            case 14: {
                GameCanvas.envelopeTimer = 1;
                GameCanvas.musicPan = 581;
                break;
            }
            case 15: {
                GameCanvas.musicPan = 582;
                break;
            }
            case 16: {
                GameCanvas.envelopeTable[0] = 583;
                GameCanvas.envelopeTable[1] = 584;
                GameCanvas.musicPan = 585;
                break;
            }
            case 18: {
                GameCanvas.envelopeTimer = 1;
                GameCanvas.musicPan = 587;
                break;
            }
            default: {
                break;
            }
        }
        GameCanvas.sprites[22].setStyle(0);
        GameCanvas.sprites[22].setFrame(0);
        final short[] a = GameCanvas.sprites[22].wrapText(getString2(GameCanvas.musicPan), 168);
        GameCanvas.envelopeStep = a[0] * GameCanvas.sprites[22].getLineHeight() + a[0] * GameCanvas.sprites[22].getLineSpacing();
        scanOpcodes(10, 7);
        GameCanvas.envelopeLevel = GameCanvas.branchCount;
        scanOpcodes(10, 4);
        GameCanvas.itemText = GameCanvas.envelopeTable[0];
        storeOpcodes(10, 4);
        scanOpcodes(10, 5);
        GameCanvas.itemText = GameCanvas.envelopeTable[1];
        storeOpcodes(10, 5);
        setTargetScreens(1, -1);
        setDelay(15);
        enterScreen(8, false, true);
        updateButtons();
    }
}
