import java.io.InputStream;
import java.util.Calendar;
import java.util.Enumeration;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

    private static void drawBoard(Graphics graphics) {
        if (screenState2 == 0) {
            drawCommands(graphics, 42, 0, 0);
            scanOpcodes(42, 1);
            if (countSlots(2) == 72) {
                sprites[48].draw(graphics, 0, cursorX, animCount2, 0);
            } else {
                for (int row = 0; row < 8; row++) {
                    for (int col = 0; col < 9; col++) {
                        byte cellType = animFrames[absValue(boardCells[row * 9 + col])];
                        int cellX = cursorX + col * animSpeed + col;
                        int cellY = animCount2 + row * branchCount + row;
                        graphics.setClip(cellX, cellY, animSpeed, branchCount);
                        if (cellType == 2) {
                            sprites[48].draw(graphics, 0, cursorX, animCount2, 0);
                        } else {
                            if (absValue(boardCells[row * 9 + col]) == dataBlock2[0]) {
                                graphics.setColor(10428448);
                            } else if (cellType == 0 || cellType == 1) {
                                if (boardCells[row * 9 + col] >= 0) {
                                    graphics.setColor(11170494);
                                } else {
                                    graphics.setColor(11706762);
                                }
                            }
                            graphics.fillRect(cellX, cellY, animSpeed, branchCount);
                        }
                    }
                }
            }
        }
        backBuffer.setClip(0, 0, 320, 240);
        backBuffer.drawImage(backgroundImage, 0, 0, 0);
        backBuffer.setColor(0xFFFFFF);
        backBuffer.drawRect(cursorX + cursorCol * animSpeed + cursorCol - 1,
                animCount2 + cursorRow * branchCount + cursorRow - 1, animSpeed + 1, branchCount + 1);
    }

    private static int getLevelCode(int kind, int value) {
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
                code = 496;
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
        boolean mg = false;
        diaryBuffer = readRecordStore("drtd");
        if (diaryBuffer != null) {
            setReadSource(diaryBuffer, 0);
            byte size = readByte();
            int date = readInt();
            if (explodeRadius != date) {
                mg = true;
                loadRecords();
                setReadSource(recordBuffer, 0);
                short sz = readShort();
                int cnt = +readShort();
                System.arraycopy(diaryBuffer, 0, recordBuffer, sz + 2, size + 1);
                setWriteTarget(recordBuffer, 0);
                writeShort(sz + (size + 1));
                writeShort(++cnt);
                saveRecords();
            }
        } else {
            mg = true;
            loadRecords();
            saveRecords();
        }
        if (mg) {
            diaryBuffer = new byte[100];
            setWriteTarget(diaryBuffer, 0);
            writeByte(7);
            writeInt(explodeRadius);
            writeShort(getLevelCode(1, 0));
            writeByte(0);
            saveDiaryData();
        }
    }

    private static void resetRecords() {
        deleteRecordStore("dr");
    }

    private static void saveRecords() {
        writeRecordStore("dr", recordBuffer, 0, recordBuffer.length);
        savePlayerData();
    }

    // "dr" layout: data size (short), entry count (short), then the entries;
    // each entry is its size (byte), packed date (int), text id (short) and
    // the number of game results that follow (byte).
    private static void loadRecords() {
        recordBuffer = readRecordStore("dr");
        if (recordBuffer == null) {
            recordBuffer = new byte[1000];
            setWriteTarget(recordBuffer, 0);
            skipWriteBytes(2); // size
            writeShort(1);
            writeByte(7);
            writeInt(currentDay - 1 << 16 | currentMonth << 8
                    | currentYear & 255);
            writeShort(511);
            writeByte(0);
            int size = fieldCount - 2;
            setWriteTarget(recordBuffer, 0);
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
        explodeRadius = packDate(currentDay, currentMonth, currentYear);
    }

    private static boolean findDiaryEntry(int target) {
        setReadSource(recordBuffer, 0);
        skipBytes(2);
        short count = readShort();
        for (int i = 0; i < count; i++) {
            int startPos = fieldIndex;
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
        byte[] source = useDiary ? diaryBuffer : recordBuffer;
        int offset = useDiary ? 0 : recordOffset;
        int pct = 0;
        int sumA = 0;
        int sumB = 0;
        int spare1 = 0;
        int spare2 = 0;
        setReadSource(source, offset);
        skipBytes(5);
        int count = readShort();
        byte entries = readByte();
        StringBuffer text = new StringBuffer();

        for (int i = 0; i < entries; i++) {
            int labelIndex = readByte() - 0x14;
            byte valueA = readByte();
            byte valueB = readByte();
            sumA += valueA;
            sumB += valueB;
            if (showText) {
                if (valueB != 0) {
                    pct = 100 * valueA / valueB;
                }
                text.append("\n");
                text.append(getString2(16 + labelIndex));
                text.append(":\n");
                text.append(getString2(261) + valueB + ""
                        + "\n");
                text.append(getString2(262) + pct + "%"
                        + "\n");
            }
        }
        int total = 0;
        if (sumB != 0) {
            total = 100 * sumA / sumB;
        }
        if (showText) {
            diaryReport = text.toString();
        } else {
            count = getLevelCode(2, total);
            setWriteTarget(diaryBuffer, 0);
            skipWriteBytes(5);
            writeShort(count);
            saveDiaryData();
        }
        fieldY = count;
        new StringBuffer().append("").append(total).toString();
    }

    private static void updateDiaryStats() {
        fuseTicks = lives << 16 | savedMonth << 8 | currentYear & 255;
        boolean sameDay = explodeRadius == fuseTicks;
        boolean found = false;

        if (!sameDay) {
            found = findDiaryEntry(fuseTicks);
            if (!found) {
                fieldY = -1;
                diaryReport = "";
            }
        }
        if (found || sameDay) {
            buildDiarySummary(sameDay, true);
        }
        scanOpcodes(39, 3);
        dayLabels[0] = describeLevel();
        opcode2 = 0;
        itemIndex = 0;
        runScript(39, 3);
        scanOpcodes(40, 26);
        opcode2 = 0;
        itemIndex = 0;
        runScript(40, 26);
        int weekday = (weekOffset + lives) % 7;
        new StringBuffer().append("day of week: ").append(weekday).toString();
        new StringBuffer().append("day of week1: ").append(weekday).toString();
        scanOpcodes(40, 6);
        branchLimit = 658 + weekday;
        runScript(40, 6);
        if (fieldY != -1) {
            diaryReport = new StringBuffer().append(getString2(fieldY))
                    .append(diaryReport).toString();
        }
        dateText = diaryReport;
        layoutText();
    }

    private static void recordDiaryGame(int day, boolean increment) {
        new StringBuffer().append("setDiaryGameInfo(").append(day)
                .append(", ").append(increment).append(") ")
                .append(getString2(16 + (day - 0x14))).toString();
        setReadSource(diaryBuffer, 0);
        byte size = readByte();
        skipBytes(6);
        int total = readByte();

        for (int i = 0; i < total; i++) {
            if (readByte() == day) {
                setWriteTarget(diaryBuffer, fieldIndex);
                int count = readByte();
                if (increment) {
                    count++;
                    writeByte(count);
                } else {
                    int count2 = readByte();
                    count2++;
                    skipWriteBytes(1);
                    writeByte(count2);
                }
                buildDiarySummary(true, false);
                return;
            }
            skipBytes(2);
        }
        setWriteTarget(diaryBuffer, size + 1);
        writeByte(day);
        writeByte(increment ? 1 : 0);
        writeByte(increment ? 0 : 1);
        total++;
        int countOfFields = fieldCount - 1;
        setWriteTarget(diaryBuffer, 0);
        writeByte(countOfFields);
        skipWriteBytes(6);
        writeByte(total);
        buildDiarySummary(true, false);
    }

    private static boolean handleMenuInput() {
        int dir;
        byte step;
        dir = 0;
        step = 0;

        if (keyTapped(3)) {
            dir = -1;
        } else if (keyTapped(4)) {
            dir = 1;
        } else if (keyTapped(2)) {
            if ((betLevelIndex < 4 && gameMode2 == 1)
                    || (betLevelIndex < 8 && gameMode2 != 1)) {
                step += 4;
            }
            dir = step;
        } else if (keyTapped(1)) {
            if (betLevelIndex >= 4) {
                step -= 4;
            }
            dir = step;
        }

        if (dir != 0) {
            betLevelIndex += dir;
            if (betLevelIndex < 0) {
                if (gameMode2 == 1) {
                    betLevelIndex = 7;
                } else {
                    betLevelIndex = 11;
                }
            } else if ((betLevelIndex > 7 && gameMode2 == 1)
                    || betLevelIndex > 11) {
                betLevelIndex = 0;
            }
            requestRedraw();
            return true;
        }
        return false;
    }

    private static void initTutorialData() {
        fieldBytes = new byte[15];
    }

    private static void loadTutorialData() {
        if (fieldBytes == null) {
            fieldBytes = readRecordStore("tut");
        }
        if (fieldBytes == null) {
            fieldBytes = new byte[15];
        }
    }

    private static void saveTutorialData() {
        writeRecordStore("tut", fieldBytes, 0, fieldBytes.length);
    }

    // An offset of -1 keeps the current read position.
    private static void setReadSource(byte[] data, int offset) {
        fieldData = data;
        if (offset != -1) {
            fieldIndex = offset;
        }
    }

    private static void skipBytes(int n) {
        fieldIndex += n;
    }

    private static int readInt() {
        int val = (0xFF & fieldData[fieldIndex++]) << 24;
        val |= (0xFF & fieldData[fieldIndex++]) << 16;
        val |= (0xFF & fieldData[fieldIndex++]) << 8;
        val |= 0xFF & fieldData[fieldIndex++];
        return val;
    }

    private static short readShort() {
        int val = (0xFF & fieldData[fieldIndex++]) << 8;
        val |= 0xFF & fieldData[fieldIndex++];
        return (short) val;
    }

    private static byte readByte() {
        return fieldData[fieldIndex++];
    }

    private static void readBytes(byte[] target, int offset, int length) {
        System.arraycopy(fieldData, fieldIndex, target, offset,
                length);
        fieldIndex += length;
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
        fieldCodes = target;
        if (offset != -1) {
            fieldCount = offset;
        }
        fieldSeed = 0;
    }

    private static void skipWriteBytes(int n) {
        fieldCount += n;
    }

    private static void writeInt(int value) {
        fieldCodes[fieldCount++] = (byte) (value >>> 24 & 0xff);
        fieldCodes[fieldCount++] = (byte) (value >>> 16 & 0xff);
        fieldCodes[fieldCount++] = (byte) (value >>> 8 & 0xff);
        fieldCodes[fieldCount++] = (byte) (value & 0xff);
        fieldSeed += 4;
    }

    private static void writeShort(int value) {
        fieldCodes[fieldCount++] = (byte) (value >>> 8 & 0xff);
        fieldCodes[fieldCount++] = (byte) (value & 0xff);
        fieldSeed += 2;
    }

    private static void writeByte(int value) {
        fieldCodes[fieldCount++] = (byte) value;
        fieldSeed++;
    }

    private static void writeBytes(byte[] source, int offset, int length) {
        System.arraycopy(source, offset, fieldCodes, fieldCount, length);
        fieldCount += length;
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
            RecordEnumeration enumeration;
            data = (enumeration = (store = RecordStore.openRecordStore(name,
                    false)).enumerateRecords(null, null, false)).nextRecord();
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

    private static void updateScreenState() {
        if (screenState2 == 0) {
            fileCount = -1;
            fieldScale = 5;
            requestRedraw();
            return;
        }

        if (screenState2 == 2) {
            if (fileConnection != null) {
                try {
                    fileConnection.close();
                } catch (Throwable t) {
                }
                fileConnection = null;
            }
            return;
        }
        switch (fieldScale) {
        case 5:
            setTargetScreens(4, 0);
            if (keyHit(19)) {
                fieldScale = 3;
                requestRedraw();
                return;
            }
            if (keyHit(18)) {
                fileCount = -1;
            }
            if (fileCount == -1) {
                boolean ok = handleFileAction(1) && fileConnection != null;
                if (ok) {
                    handleFileAction(3);
                    fieldScale = 4;
                } else {
                    fileCount = 0;
                }
                requestRedraw();
                return;
            }
            return;
        case 1:
            setTargetScreens(4, 0);

            int dir = 0;
            if (keyHit(3)) {
                dir = -1;
            } else if (keyHit(4)) {
                dir = 1;
            } else if (keyHit(5) || keyHit(18)) {
                hasBackImage = true;
                showScreen(3, true, true);
                requestRedraw();
                return;
            } else if (keyHit(19)) {
                fieldScale = 4;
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
                fieldScale = 2;
            } else {
                return;
            }
            break;
        case 4:
            dir = 0;
            if (keyHit(2)) {
                dir = 1;
            } else if (keyHit(1)) {
                dir = -1;
            } else if (keyHit(5) || keyHit(18)) {
                fieldScale = 2;
                requestRedraw();
                return;
            } else if (keyHit(19)) {
                hasBackImage = false;
                showScreen(3, true, true);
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
            setTargetScreens(-1, -1);
            if (!handleFileAction(2)) {
                showScreen(3, true, true);
                requestRedraw();
                return;
            }
            fieldScale = 1;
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
                (stream = ((InputConnection) fileConnection).openInputStream())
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
        switch (fieldScale) {
        case 5:
            graphics.setColor(0);
            graphics.setClip(0, 0, 320, 240);
            graphics.fillRect(0, 0, 320, 240);
            sprites[22].drawText(graphics, "Gather info",
                    160, 0, 17);
            if (fileCount == 0) {
                sprites[22].drawText(graphics, "files not found",
                        160, 120, 3);
            }
            break;
        case 4:
            setTargetScreens(4, 530);
            graphics.setColor(0);
            graphics.setClip(0, 0, 320, 240);
            graphics.fillRect(0, 0, 320, 240);
            sprites[22].drawText(graphics, "Select image",
                    160, 0, 17);
            for (int i2 = 0; i2 < fileCount; i2++) {
                sprites[22].drawText(graphics, fileNames[i2], 20,
                        20 + i2 * 20, 6);
            }
            break;
        case 1:
            setTargetScreens(4, 0);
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
                    2 * sprites[22].getHeight() + 5);
            sprites[22].drawText(graphics, fileNames[fileIndex],
                    160, 0, 17);
            sprites[22].drawText(graphics, new StringBuffer().append("< ")
                    .append(fileIndex).append("/").append(fileCount)
                    .append(" >").toString(), 160,
                    2 + sprites[22].getHeight(), 17);
            break;
        case 2:
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            sprites[22].drawText(graphics, "create image...",
                    160, 120, 3);
        }
    }

    // ----------------------------------------------------------------------
    // static fields
    // ----------------------------------------------------------------------

    public static int frameTick;
    static boolean initialized;
    public static boolean soundOn;
    public static byte[] levelData;
    public static short[] levelOffsets;
    static boolean keyLocked;
    public static int pointerX;
    public static int pointerY;
    public static int activeScreen;
    public static byte[] stateBytes;
    public static byte[] optionBytes;
    public static int menuSelection;
    public static boolean menuVisible;
    static boolean needsRepaint;
    static boolean running;
    public static int keyState;
    public static int keyPressed;
    public static boolean[] keyFlags;
    public static int screenId;
    public static Graphics backBuffer;
    public static int screenState2;
    public static GameSprite[] sprites;
    public static Image backgroundImage;
    static Entity[] entities;
    static int cursorCol;
    static int cursorRow;
    static int viewX;
    static int viewY;
    static int viewWidth;
    static int viewHeight;
    static int scrollX;
    static int scrollY;
    static int scrollStep;
    public static int targetX;
    public static int targetY;
    public static boolean targetReached;
    public static int moveDx;
    public static int moveDy;
    public static int moveSteps;
    public static Entity selectedEntity;
    public static boolean dragging;
    public static boolean selecting;
    public static int selectionLeft;
    public static int selectionTop;
    public static int selectionRight;
    public static int selectionBottom;
    static int gameMode2;
    public static boolean dialogOpen;
    static int savedMonth;
    static int lives;
    static int fuseTicks;
    static int explodeRadius;
    static int currentYear;
    static int currentMonth;
    static int currentDay;
    static int weekOffset;
    public static String dateText;
    static final byte[] boardCells;
    public static byte[] playerData;
    public static byte[] recordBuffer;
    public static byte[] diaryBuffer;
    public static int recordOffset;
    public static String diaryReport;
    public static Calendar calendar;
    static int fieldY;
    public static byte[] fieldBytes;
    // serialization read buffer and position
    static byte[] fieldData;
    static int fieldIndex;
    // serialization write buffer, position and bytes written
    static byte[] fieldCodes;
    static int fieldCount;
    static short fieldSeed;
    public static int fieldScale;
    static StreamConnection fileConnection;
    static Enumeration fileEnumerator;
    static String[] fileNames;
    static int fileCount;
    static int fileIndex;
    static Image backImage;
    static boolean hasBackImage;
    static int betLevelIndex;
    public static byte[] animFrames;
    public static byte[] dataBlock2;
    static int cursorX;
    static int animCount2;
    static int animSpeed;
    static int branchCount;
    static int branchLimit;
    static int opcode2;
    static int itemIndex;
    static String[] dayLabels;
}
