import java.io.ByteArrayInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {
    public static boolean paused;
    public static int frameCounter;
    static boolean initialized;
    public static byte[] cardValues;
    public static short[] cardPositions;
    public static int selectedOption;
    public static int lastKey;
    public static int keyState;
    public static int roundCount;
    public static boolean keyPressed;
    static boolean keyReleased;
    static boolean keyRepeated;
    public static int bonusCount;
    public static boolean careerOpen;
    public static int careerBest;
    public static int careerRank;
    public static int bonusRate;
    public static int careerDeposit;
    public static int menuIndex;
    public static int menuCount;
    public static int careerWins;
    public static int careerLosses;
    public static int careerGames;
    public static boolean menuOpen;
    public static int menuScroll;
    public static short[] coordinates;
    public static byte[] cardFlags;
    public static boolean[] slotUsed;
    public static byte[] cardOrder;
    public static int selectedItem;
    public static Sprite[] sprites;
    public static byte[] stockPile;
    public static int wasteCount;
    public static int screenState;
    public static int tabPos;
    static boolean bonusUnlocked;
    static byte[][] freeCells;
    static int stackCount;
    static int cellX;
    static int moveCount;
    static int wasteSize;
    static int bonusRow;
    static int bonusColumn;
    public static Cursor cursor;
    public static boolean hintShown;
    public static boolean autoComplete;
    public static int deckSize2;
    public static int bestStreak;
    public static int elapsedMs2;
    public static int alphaLevel;
    static int gameMode;
    static boolean hasRoyal;
    public static boolean gameOver3;
    public static boolean gameWon;
    static int repaintCount;
    public static int bonusValue;
    public static byte[] discardPile;
    public static int offsetX2;
    public static byte[][] foundations;
    public static int dealCount;
    public static int blockSize;
    public static byte[] deck;
    public static int drawMode;
    public static boolean dragging;
    public static boolean dropAllowed;
    public static int dragSource;
    public static int[] dragOffsets;
    public static int dragTarget;
    public static boolean dragValid;
    static int dragX;
    static int dragY;
    public static boolean moveMade;
    public static int moveSource;
    public static boolean undoAvailable;
    public static byte[][] undoStacks;
    static int undoDepth;
    static short[] undoMoves;
    static int streamOffset;
    public static byte[] wastePile;
    static int hiScore;
    static int savedMonth;
    static int deckSize;
    public static boolean muted;
    static int fieldCount;
    public static boolean effectActive;
    static int passCount;
    static boolean deckLoaded;
    public static int baseTime;
    public static int careerTotal;
    public static boolean introRunning;
    static int currentTrack;
    static long trackStartTime;
    static byte[][] soundData;
    static InputStream audioStream;
    static Player player;
    static byte[] newByteFrame;
    public static boolean saveFlag;
    public static int musicVolume;
    public static int musicPos;
    public static int introPhase;
    public static int introSpeed;
    public static boolean careerFinished;
    public static int logoX;
    public static int logoY;
    public static int bobDirection;
    public static int firstTextX;
    public static int firstTextY;
    public static int secondTextX;
    public static int secondTextY;
    public static int thirdTextX;
    public static int thirdTextY;
    public static StringBuffer messageBuffer;
    public static StringBuffer scoreBuffer;
    public static int spinAngle;
    public static int spinRadius;
    public static int sceneX;
    public static int sceneY;
    public static int frameIndex;
    public static int cardFrame;
    public static int sceneType;
    public static int sceneRow;
    public static int rowFrame;
    public static int frameStep;
    public static int sceneSpacing;
    public static int sceneBaseX;
    public static int sceneBaseY;
    public static boolean sceneDirty;
    public static Background[] buttons;
    public static byte[][] scripts;
    static byte[] scriptData;
    static int scriptPos;
    static int objectX;
    static int objectY;
    static int boxWidth;
    static int boxHeight;
    static int fontIndex;
    static int labelId;
    static int textId;
    static int labelStyle;
    static int labelExtra;
    static int opcode;
    static boolean objectVisible;
    static int objectId;
    static int textOffsetX;
    static int textOffsetY;
    static int anchor;
    static int textColor;
    static int boxStyle;
    static int fillColor;
    static int gradientColor;
    static boolean filled;
    static int gradientSteps;
    static int animIndex;
    static boolean textWrapped;
    static int textFlags;
    static int boxColor;
    static int borderColor;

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
            if (muted) {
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
        newByteFrame = new byte[5];
        setWriteTarget(newByteFrame, 0);
        writeByte(0);
        writeShort(-1);
        writeByte(-1);
        if (currentModeOnly) {
            writeRecordStore(gameMode == 0 ? "sc_ins" : "sc_car", newByteFrame, 0, newByteFrame.length);
        } else {
            writeRecordStore("sc_ins", newByteFrame, 0, newByteFrame.length);
            writeRecordStore("sc_car", newByteFrame, 0, newByteFrame.length);
        }
    }

    private static void saveGame() {
        newByteFrame = new byte[2000];
        setWriteTarget(newByteFrame, 0);
        writeByte(1);
        writeShort(screenState);
        writeByte(tabPos);
        if (elapsedMs2 < 0) {
            elapsedMs2 = 0 - elapsedMs2;
        }
        writeInt(elapsedMs2);
        writeShort(deckSize2);
        writeShort(bestStreak);
        writeShort(cellX);
        writeShort(moveCount);
        writeShort(wasteCount);
        writeShort(wasteSize);
        writeShort(stackCount);
        writeShort(offsetX2);
        writeShort(alphaLevel);
        writeShort(roundCount);
        writeByteArray(stockPile);
        writeByte(freeCells.length);
        for (int i = 0; i < freeCells.length; i++) {
            writeByteArray(freeCells[i]);
        }
        writeByte(blockSize);
        if (blockSize != 0) {
            writeBytes(deck, 0, blockSize);
        }
        writeByte(drawMode);
        writeByteArray(discardPile);
        writeByteArray(wastePile);
        if (foundations != null) {
            writeByte(foundations.length);
            for (int i = 0; i < foundations.length; i++) {
                writeByteArray(foundations[i]);
            }
        } else {
            writeByte(0);
        }
        writeByte(dealCount);
        writeByte(hasRoyal ? 1 : 0);
        writeByte(passCount);
        if (gameMode == 1) {
            writeByte(careerOpen ? 1 : 0);
            writeByte(bonusUnlocked ? 1 : 0);
            writeInt(careerWins);
            writeInt(careerLosses);
            writeInt(careerGames);
            writeInt(bonusCount);
            writeByte(careerRank);
            writeInt(careerBest);
            writeInt(baseTime);
            writeInt(bonusRate);
            writeInt(careerDeposit);
            writeByte(careerFinished ? 1 : 0);
            writeInt(careerTotal);
        }
        if (screenState == 32) {
            writeShort(bonusValue);
            writeByte(bonusRow);
            writeByte(bonusColumn);
        }
        writeRecordStore(gameMode == 0 ? "sc_ins" : "sc_car", newByteFrame, 0, fieldCount);
    }

    private static boolean loadSaveHeader() {
        saveFlag = false;
        newByteFrame = readRecordStore(gameMode == 0 ? "sc_ins" : "sc_car");
        boolean hasGame = false;
        if (newByteFrame != null) {
            setReadSource(newByteFrame, 0);
            hasGame = readByte() == 1;
            musicVolume = readShort();
            musicPos = readByte();
        }
        return hasGame;
    }

    private static void loadGame() {
        newByteFrame = readRecordStore(gameMode == 0 ? "sc_ins" : "sc_car");
        if (newByteFrame != null) {
            setReadSource(newByteFrame, 0);
            readByte();
            screenState = readShort();
            tabPos = readByte();
            elapsedMs2 = readInt() & ~0;
            deckSize2 = readShort();
            bestStreak = readShort();
            cellX = readShort();
            moveCount = readShort();
            wasteCount = readShort();
            wasteSize = readShort();
            stackCount = readShort();
            offsetX2 = readShort();
            alphaLevel = readShort();
            roundCount = readShort();
            stockPile = readByteArray();
            freeCells = new byte[readByte()][];
            for (int i = 0; i < freeCells.length; i++) {
                freeCells[i] = readByteArray();
            }
            blockSize = readByte();
            if (blockSize != 0) {
                deckLoaded = true;
                if (deck == null) {
                    deck = new byte[blockSize];
                }
                readBytes(deck, 0, blockSize);
                if (cursor != null) {
                    setCursorMode(3);
                }
            }
            drawMode = readByte();
            discardPile = readByteArray();
            wastePile = readByteArray();
            byte foundationCount;
            if ((foundationCount = readByte()) != 0) {
                foundations = new byte[foundationCount][];
                for (int i = 0; i < foundations.length; i++) {
                    foundations[i] = readByteArray();
                }
            }
            dealCount = readByte();
            hasRoyal = readByte() == 1;
            passCount = readByte();
            if (gameMode == 1) {
                careerOpen = readByte() == 1;
                bonusUnlocked = readByte() == 1;
                careerWins = readInt();
                careerLosses = readInt();
                careerGames = readInt();
                bonusCount = readInt();
                careerRank = readByte();
                careerBest = readInt();
                baseTime = readInt();
                bonusRate = readInt();
                careerDeposit = readInt();
                careerFinished = readByte() == 1;
                careerTotal = readInt();
            }
            if (screenState == 32) {
                bonusValue = readShort();
                bonusRow = readByte();
                bonusColumn = readByte();
            }
        }
    }

    private static void initIntro() {
        sprites[55].setFrame(0, 0, -1, -1);
        sprites[22].setFrame(4, 0, -1, -1);
        bobDirection = 1;
        introPhase = 0;
        introSpeed = 10;
        scanOpcodes(52, 1);
        firstTextX = -160;
        firstTextY = objectY;
        scanOpcodes(52, 2);
        secondTextX = 480;
        secondTextY = objectY;
        scanOpcodes(52, 3);
        thirdTextX = -160;
        thirdTextY = objectY;
        logoX = 160;
        logoY = -80;
        setTargetScreens(-1, -1);
        playSound(7);
        requestRedraw();
    }

    private static void updateIntro() {
        switch (introPhase) {
            case 0:
                if ((firstTextX += introSpeed) > 160) {
                    firstTextX = 160;
                    introPhase++;
                    scanOpcodes(52, 1);
                    objectVisible = true;
                    runScript(52, 1);
                    requestRedraw();
                    return;
                }
                break;

            case 1:
                if ((secondTextX -= introSpeed) < 160) {
                    secondTextX = 160;
                    introPhase++;
                    scanOpcodes(52, 2);
                    objectVisible = true;
                    runScript(52, 2);
                    requestRedraw();
                    return;
                }
                break;

            case 2:
                if ((thirdTextX += introSpeed) > 160) {
                    thirdTextX = 160;
                    introPhase++;
                    scanOpcodes(52, 3);
                    objectVisible = true;
                    runScript(52, 3);
                    requestRedraw();
                    return;
                }
                break;

            case 3:
                if ((logoY += introSpeed) > 120) {
                    addTouchPoint(6, 160, 80);
                    logoY = 120;
                    introPhase++;
                    requestRedraw();
                    setTargetScreens(4, -1);
                    return;
                }
                break;

            case 4:
                if (!effectActive) {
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
                if (!keyHit(18) && !keyHit(5)) {
                    break;
                }
                introRunning = false;
                handleState(19);
                break;
        }
    }

    private static void hideIntroTexts() {
        scanOpcodes(52, 1);
        objectVisible = false;
        runScript(52, 1);
        scanOpcodes(52, 2);
        objectVisible = false;
        runScript(52, 2);
        scanOpcodes(52, 3);
        objectVisible = false;
        runScript(52, 3);
    }

    public static void addBonus() {
        if (!gameWon && !gameOver3 && screenState >= 20 && screenState < 33 && (gameMode == 1 || gameMode == 0) && !paused) {
            if (gameMode == 1 && bonusCount == 0) {
                if (bonusRate > 0) {
                    baseTime += bonusRate;
                    if (baseTime > 9999999) {
                        baseTime = 9999999;
                    }
                    saveActivity();
                }
            } else {
                saveGame();
            }
        }
    }

    private static String formatTime(int totalSeconds) {
        messageBuffer.setLength(0);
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
            messageBuffer.append(hours).append(":");
        }
        if (minutes < 10 && hours > 0) {
            messageBuffer.append("0");
        }
        messageBuffer.append(minutes).append(":");
        if (seconds < 10) {
            messageBuffer.append("0");
        }
        messageBuffer.append(seconds);
        return messageBuffer.toString();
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

    private static String describeLevel() {
        return getString2(469 + savedMonth) + " " + deckSize + ", " + hiScore;
    }

    private static void initScene() {
        frameIndex = 0;
        cardFrame = 0;
        frameStep = 1;
        switch (screenState) {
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
                showScreen(141, false, true);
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
        setTargetScreens(4, -1);
        updateScene();
    }

    private static void updateScene() {
        if (!keyHit(18) && !keyHit(5)) {
            if (canProceed()) {
                sceneDirty = true;
                waitMillis(50L);
                if (sceneType == 1) {
                    // a card spirals outwards while its frame swings back and forth
                    spinRadius += 8;
                    spinAngle += 100;
                    cardFrame += frameStep;
                    if (cardFrame < 0) {
                        frameStep = -frameStep;
                        cardFrame = 1;
                    } else if (cardFrame == wasteCount) {
                        frameStep = -frameStep;
                        cardFrame = wasteCount - 1;
                    }
                    if (frameIndex >= 104) {
                        showScreen(141, false, true);
                        return;
                    }
                } else if (sceneType == 0) {
                    // cards follow the path of sprite 58, one row of foundations after another
                    if (frameIndex == sprites[58].getCount()) {
                        if (sceneRow >= foundations.length - 1) {
                            frameIndex = sprites[58].getCount() - 1;
                            showScreen(141, false, true);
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
        showScreen(141, false, true);
    }

    private static void drawScene(Graphics g) {
        if (sceneDirty) {
            if (sceneType == 1) {
                drawCard(g, stockPile[cardFrame], sceneX + ((spinRadius * sinLookup(spinAngle)) >> 11) / 10, sceneY + ((spinRadius * cosLookup(spinAngle)) >> 11) / 10, false, true);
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
    private static int readShort2() {
        return (short) ((scriptData[scriptPos++] & 255) | ((scriptData[scriptPos++] & 255) << 8));
    }

    private static void writeShort2(int value) {
        scriptData[scriptPos++] = (byte) (value & 255);
        scriptData[scriptPos++] = (byte) ((value >> 8) & 255);
    }

    private static void skipBytes2(int count) {
        scriptPos += count;
    }

    // Writes the current object fields back into the entry of script scriptId whose id is targetId.
    private static void runScript(int scriptId, int targetId) {
        scriptPos = 0;
        scriptData = scripts[scriptId];
        int length = scriptData.length;
        while (scriptPos < length) {
            skipBytes2(1);
            opcode = readShort2();
            objectId = readShort2();
            skipBytes2(4);
            switch (opcode) {
                case 0:
                    if (targetId == objectId) {
                        skipBytes2(-4);
                        emitOp(0);
                        skipBytes2(-2);
                        emitOp(1);
                        return;
                    }
                    skipBytes2(10);
                    break;

                case 1:
                    skipBytes2(6);
                    break;

                case 2:
                    readOp(3);
                    break;

                case 3:
                    if (targetId == objectId) {
                        skipBytes2(-4);
                        emitOp(0);
                        skipBytes2(-2);
                        emitOp(4);
                    } else {
                        skipBytes2(20);
                    }
                    break;

                case 4:
                    if (targetId == objectId) {
                        emitOp(5);
                    } else {
                        skipBytes2(30);
                    }
                    break;

                case 5:
                    if (targetId == objectId) {
                        skipBytes2(-4);
                        emitOp(0);
                        skipBytes2(-2);
                        emitOp(6);
                    } else {
                        skipBytes2(18);
                    }
                    break;

                case 6:
                    if (targetId == objectId) {
                        skipBytes2(-4);
                        emitOp(0);
                        skipBytes2(-2);
                        emitOp(7);
                        return;
                    }
                    skipBytes2(12);
                    break;

                case 7:
                    if (targetId == objectId) {
                        emitOp(8);
                    } else {
                        skipBytes2(28);
                    }
                    break;

                case 8:
                    if (targetId == objectId) {
                        emitOp(9);
                    } else {
                        skipBytes2(6);
                    }
                    break;

            }
            if (objectId == targetId) {
                return;
            }
        }
    }

    // Reads entries of script scriptId into the object fields until the one with id targetId.
    private static void scanOpcodes(int scriptId, int targetId) {
        scriptPos = 0;
        scriptData = scripts[scriptId];
        int length = scriptData.length;
        while (scriptPos < length) {
            readOp(0);
            switch (opcode) {
                case 0:
                    readOp(1);
                    break;

                case 1:
                    readOp(2);
                    break;

                case 2:
                    readOp(3);
                    break;

                case 3:
                    readOp(4);
                    break;

                case 4:
                    readOp(5);
                    break;

                case 5:
                    readOp(6);
                    break;

                case 6:
                    readOp(7);
                    break;

                case 7:
                    readOp(8);
                    break;

                case 8:
                    readOp(9);
                    break;

            }
            if (objectId == targetId) {
                return;
            }
        }
    }

    private static void emitOp(int type) {
        switch (type) {
            case 0:
                writeShort2(objectX);
                writeShort2(objectY);
                break;

            case 1:
                writeShort2(fontIndex);
                writeShort2(labelId);
                writeShort2(objectVisible ? 1 : 0);
                writeShort2(anchor);
                break;

            case 2:
                skipBytes2(2);
                break;

            case 4:
                writeShort2(fontIndex);
                writeShort2(textId);
                writeShort2(objectVisible ? 1 : 0);
                writeShort2(textWrapped ? 1 : 0);
                writeShort2(textOffsetX);
                writeShort2(textOffsetY);
                writeShort2(anchor);
                writeShort2(textColor);
                writeShort2(textFlags);
                break;

            case 5:
                writeShort2(boxWidth);
                writeShort2(boxHeight);
                writeShort2(boxStyle);
                writeShort2(fontIndex);
                writeShort2(textId);
                writeShort2(objectVisible ? 1 : 0);
                writeShort2(textWrapped ? 1 : 0);
                writeShort2(textOffsetX);
                writeShort2(textOffsetY);
                writeShort2(anchor);
                writeShort2(textColor);
                writeShort2(textFlags);
                writeShort2(boxColor);
                writeShort2(borderColor);
                break;

            case 6:
                writeShort2(objectVisible ? 1 : 0);
                writeShort2(boxWidth);
                writeShort2(boxHeight);
                skipBytes2(8);
                break;

            case 7:
                writeShort2(fontIndex);
                writeShort2(labelId);
                writeShort2(objectVisible ? 1 : 0);
                writeShort2(labelStyle);
                writeShort2(labelExtra);
                break;

            case 8:
                writeShort2(objectVisible ? 1 : 0);
                writeShort2(boxWidth);
                writeShort2(boxHeight);
                skipBytes2(20);
                break;

            case 9:
                writeShort2(objectVisible ? 1 : 0);
                writeShort2(animIndex);
                break;
        }
        skipBytes2(2);
    }

    private static void readOp(int type) {
        switch (type) {
            case 0:
                skipBytes2(1);
                opcode = readShort2();
                objectId = readShort2();
                objectX = readShort2();
                objectY = readShort2();
                return;

            case 1:
                fontIndex = readShort2();
                labelId = readShort2();
                objectVisible = readShort2() == 1;
                labelStyle = anchor = readShort2();
                break;

            case 2:
                boxWidth = readShort2();
                boxHeight = readShort2();
                break;

            case 4:
                fontIndex = readShort2();
                textId = readShort2();
                objectVisible = readShort2() == 1;
                textWrapped = readShort2() == 1;
                textOffsetX = readShort2();
                textOffsetY = readShort2();
                anchor = readShort2();
                textColor = readShort2();
                textFlags = readShort2();
                break;

            case 5:
                boxWidth = readShort2();
                boxHeight = readShort2();
                boxStyle = readShort2();
                fontIndex = readShort2();
                textId = readShort2();
                objectVisible = readShort2() == 1;
                textWrapped = readShort2() == 1;
                textOffsetX = readShort2();
                textOffsetY = readShort2();
                anchor = readShort2();
                textColor = readShort2();
                textFlags = readShort2();
                boxColor = readShort2();
                borderColor = readShort2();
                break;

            case 6:
                objectVisible = readShort2() == 1;
                boxWidth = readShort2();
                boxHeight = readShort2();
                fillColor = readShort2() << 24 | readShort2() << 16 | readShort2() << 8 | readShort2();
                filled = readShort2() == 1;
                break;

            case 7:
                fontIndex = readShort2();
                labelId = readShort2();
                objectVisible = readShort2() == 1;
                labelStyle = readShort2();
                labelExtra = readShort2();
                break;

            case 8:
                objectVisible = readShort2() == 1;
                boxWidth = readShort2();
                boxHeight = readShort2();
                fillColor = readShort2() << 24 | readShort2() << 16 | readShort2() << 8 | readShort2();
                gradientColor = readShort2() << 24 | readShort2() << 16 | readShort2() << 8 | readShort2();
                gradientSteps = readShort2();
                readShort2();
                break;

            case 9:
                objectVisible = readShort2() == 1;
                animIndex = readShort2();
                break;
        }
        skipBytes2(2);
    }

    private static int loadFontId() {
        buttons[fontIndex].loadFont(getString2(textId));
        return Background.fontId;
    }

    private static int measureText() {
        short count = buttons[fontIndex].loadGlyphs(getString2(textId), boxWidth)[0];
        return count * buttons[fontIndex].getCharWidth() + (count - 1) * buttons[fontIndex].getSpacing();
    }

    private static int findSheet(String glyphs, int scriptId, int targetId) {
        scanOpcodes(scriptId, targetId);
        short[] result = buttons[fontIndex].loadGlyphs(glyphs, boxWidth);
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
}
