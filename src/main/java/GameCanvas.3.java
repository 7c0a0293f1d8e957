import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {

    public static boolean isActive;
    public static int frameCount3;
    public static int frameCount4;
    static boolean paused2;
    static boolean isRunning2;
    static int keyCode;

    public static byte[] saveData;

    public static boolean paused3;

    public static int currentPage;
    
    public static boolean musicOn;
    public static int drawCount2;
    
    public static byte[] saveData2;
    public static short[] frameSteps;
    static boolean fireHeld;
    static int dropTimer;
    static int dropStep;
    public static int cursorX2;

    public static int moveCount2;

    public static int offsetX2;
    public static int offsetY2;
    public static int cursorY2;
    public static int maxScore;
    public static int screenState;
    static final byte[][] unlockTable;

    static final short[] SCORE_TABLE;
    static final byte[] flagTable;
    
    public static int bonusCount;
    public static int comboCount;
    public static int bonusAward;
    public static int baseAward;
    public static int bonusRate;
    public static int bonusLimit;
    public static int alphaLevel;
    public static int frameCount2;
    public static int animCount;
    public static boolean soundEnabled;
    public static int cameraX;
    public static int cinematicTimes;
    public static short[] cinematicTimesArr;
    public static byte[] ambientSfxArr;
    public static int[] colorTable;
    public static int totalTracks;
    public static short[] trackStartArr;
    public static byte[] ambientSfx;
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
    public static int activeGroup;

    public static int currentTrackCount;

    public static int currentFirstTrack;

    public static byte[] handBytes;

    public static short[] objectOffsets;
    public static short[] objectIds;
    public static int objectCount;
    static int objPosX;
    static int objPosY;
    static int crashTicks;

    static int jumpHeight;
    static int bestTime;
    static boolean jumping;

    public static int gameMode;
    public static Sprite[] sprites;
    static long nextEventMs;
    public static int cursorY;
    public static int mode;

    public static int screenId;
    public static int cursorRow2;

    public static String titleText;

    static boolean inMenu;

    boolean isRunning;

    static byte[][] tableau;
    public static Cursor cursor;

    public static int elapsedMs2;

    public static int hintType;

    static int drawColumn;
    public static int state;
    static int animBaseY;
    public static boolean animActive;
    static int chunkSize;
    public static boolean boardDirty;
    public static int musicVolume;
    public static int baseTime;
    public static int bonusTotal;
    public static boolean menuReady;

    public static boolean audioLooping;
    public static boolean audioMuted;
    
    static int anchor;
    static String[] dayLabels;

    public static Graphics currentGraphics = null;

    static int cachedSlot;

    private static int screenWidth = 0;
    private static int screenHeight = 0;

    static Display display;
    private static boolean initialized;
    static MIDlet midlet;
    private long lastTickTime;
    private Image offscreenImage = null;
    private Graphics offscreenGraphics = null;
    private static long startTime;
    static byte[] keyHeld;
    static byte[] keyCounters;

    
    private static void resetScreen() {
        menuReady = false;
        if (inMenu) {
            showMessage(getString2(276) + " \n\\2" + getString2(535 + cursorRow2 + 1), 10, false, true);
            inMenu = false;
            return;
        }
        initSaveData(true);
        cameraX = 0;
        scanOpcodes(14, 5);
        anchor = 4;
        dayLabels[4] = formatScore(bonusTotal);
        runScript(14, 5);
        scanOpcodes(14, 6);
        anchor = 5;
        String s9 = "";
        if (bonusCount > 0)
            s9 += "\\0+";
        dayLabels[5] = s9 + formatScore(bonusCount);
        runScript(14, 6);
        scanOpcodes(14, 1);
        anchor = 0;
        s9 = "";
        if (baseAward > 0)
            s9 = "\\0+";
        dayLabels[0] = s9 + formatScore(baseAward);
        runScript(14, 1);
        scanOpcodes(14, 2);
        anchor = 1;
        String s = "";
        if (bonusAward > 0)
            s = "\\0+";
        dayLabels[1] = s + formatScore(bonusAward);
        runScript(14, 2);
        scanOpcodes(14, 3);
        anchor = 2;
        s = "";
        if (bonusRate > 0)
            s = "\\0+";
        dayLabels[2] = s + formatScore(bonusRate);
        runScript(14, 3);
        scanOpcodes(14, 4);
        anchor = 3;
        s = "";
        if (bonusLimit > 0)
            s = "\\0+";
        dayLabels[3] = s + formatScore(bonusLimit);
        runScript(14, 4);
        scanOpcodes(14, 7);
        anchor = 6;
        s = "";
        if (alphaLevel > 0)
            s = "\\0+";
        dayLabels[6] = s + formatScore(alphaLevel);
        runScript(14, 7);
        scanOpcodes(14, 8);
        anchor = 7;
        int i1 = elapsedMs2 / 1000;
        String s1 = i1 / 60 + "";
        int l = i1 % 60;
        String s2;
        if (l < 10)
            s2 = "0" + l;
        else
            s2 = l + "";
        dayLabels[7] = s1 + ":" + s2;
        runScript(14, 8);
        scanOpcodes(14, 9);
        anchor = 8;
        dayLabels[8] = formatScore(frameCount2);
        runScript(14, 9);
        scanOpcodes(14, 10);
        anchor = 9;
        dayLabels[9] = formatScore(baseTime);
        runScript(14, 10);
        if (baseTime < SCORE_TABLE[0]) {
            soundEnabled = true;
        } else {
            soundEnabled = false;
        }
        setTargetScreens(4, -1);
        playTrack(25);
        requestRedraw();
    }

    private static void processConfirm() {
        if (keyHit(18) || keyHit(5)) {
            if (soundEnabled && cameraX != 1) {
                baseTime += 500;
                cameraX = 1;
                titleText = getString2(604);
                requestRedraw();
            } else if (mode == 8 && musicVolume == 15) {
                selectScreen(3);
            } else if (mode == 8 && musicVolume == 18) {
                selectScreen(7);
            } else {
                if (audioLooping) {
                    audioLooping = false;
                    if (audioMuted){
                        selectScreen(222);
                    }else{
                    	destroyWidget(19);
                        destroyWidget(14);
                        showScreen(7,false,true);
                        
                    }
                } else if (audioMuted) {
                    showScreen(222, false, true);
                } else {
                    selectScreen(6);
                }
            }
            bonusRate = 0;
        }
    }

    private static void drawOverlay(Graphics g) {
        if (cursorY == 109)
            return;
        try {
            sprites[14].paintFrame(g, 0, 0, 0, 0);
            if (cameraX == 0) {
                drawCommands(g, 14, 0, 0);
                return;
            }
            drawTextBox(titleText, g, 160, 120, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void enterLevel() {
        boardDirty = false;
        bonusTotal = baseTime;
        if (scaledSpeed(0) > baseTime) {
            showMessage(getString2(592), 6, true, true);
            return;
        } else {
            comboCount = 0;
            while (unlockTable[screenId - 20][comboCount] < 0)
                comboCount++;
            setTargetScreens(1, 0);
            buildInfoScreen();
            return;
        }
    }

    private static void onLevelKey(int k) {
        switch (k) {
        case 33:
            setTargetScreens(-1, 7);
            return;
        case 3:
            setTargetScreens(1, -1);
            return;
        case 105:
        case 6:
            setTargetScreens(1, 0);
            return;
        case 10:
            setTargetScreens(4, -1);
            return;
        case 21:
        case 25:
        case 26:
        case 30:
            if (state == 221)
                break;
            setTargetScreens(5, 7);
            return;
        default:
            if (k >= 20 && k < 34) {
                if (isActive) {
                    setTargetScreens(5, 7);
                    return;
                }
                break;
            }
            return;
        case 23:
            if (isActive) {
                setTargetScreens(5, 7);
                return;
            } else {
                setTargetScreens(-1, 7);
                if (tableau != null) {
                    for (int i = 0; i < tableau.length; i++) {
                        for (int j = 0; j < tableau[0].length; j++)
                            if (tableau[i][j] == 0) {
                                setTargetScreens(5, 7);
                                break;
                            }

                    }

                }
                return;
            }
        }
        setTargetScreens(-1, 7);
    }

    private static void handleMenuNav() {
        if (keyTapped(3)) {
            if (comboCount > 0 && unlockTable[screenId - 20][comboCount - 1] >= 0) {
                comboCount--;
                buildInfoScreen();
            }
        } else if (keyTapped(4)) {
            if (comboCount < unlockTable[screenId - 20].length - 1
                    && baseTime >= scaledSpeed(comboCount + 1)) {
                comboCount++;
                buildInfoScreen();
            }
        } else if (keyHit(5) || keyHit(18)) {
            resetTimer();
            boardDirty = true;
            playTrack(8 + cursorRow2);
            saveActivity();
            onLevelKey(screenId);
            openScreen(698 + (comboCount << 1) + randomRange(0, 2), screenId, false,
                    false);
        } else if (keyHit(19))
            startScene(10);
    }

    private static void drawBackground(Graphics g) {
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
        getString("/2");
        byte ival[] = readEntryBytes(idx + 1);
        byte oval[] = readEntryBytes(idx);
        prepareCinematicLoad();
        totalTracks = 0;
        short p = 0;
        cinematicTimes = ival[p++];
        cinematicTimesArr = new short[cinematicTimes];
        ambientSfxArr = new byte[cinematicTimes];
        colorTable = new int[cinematicTimes];
        (new StringBuffer()).append("_nCinematicsCount=").append(cinematicTimes)
                .toString();
        for (int i = 0; i < cinematicTimes; i++) {
            cinematicTimesArr[i] = readShortLE(ival, p);
            p += 2;
            ambientSfxArr[i] = ival[p++];
            totalTracks += ambientSfxArr[i];
            colorTable[i] = 0;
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

        ambientSfx = ival;
        int j = 0;
        for (int i = 0; i < cinematicTimes; i++) {
            for (int k = 0; k < ambientSfxArr[i]; k++) {
                (new StringBuffer()).append("Track #").append(j).append(" start=")
                        .append(p).toString();
                trackStartArr[j] = p;
                byte type = ambientSfx[p++];
                trackTypeArr[j] = type;
                if (type == 2) {
                    trackSubtypeArr[j] = ambientSfx[p++];
                    p += 2;
                }
                short ntimes = readShortLE(ambientSfx, p);
                p += 2;
                (new StringBuffer()).append("Track keyframes = ").append(ntimes)
                        .toString();
                for (int l = 0; l < ntimes; l++) {
                    p += 2;
                    byte ncommands = ambientSfx[p++];
                    (new StringBuffer()).append("\t\tncommands=").append(ncommands)
                            .toString();
                    for (int c = 0; c < ncommands; c++) {
                        byte cmdtype = ambientSfx[p++];
                        (new StringBuffer()).append("\t\tcmdtype=").append(cmdtype)
                                .toString();
                        switch (cmdtype) {
                        case 21: // '\025'
                            p += 4;
                            break;

                        case 22: // '\026'
                            p++;
                            break;

                        case 23: // '\027'
                            p += 4;
                            break;

                        case 24: // '\030'
                            p += 4;
                            break;

                        case 100: // 'd'
                            p++;
                            break;
                        }
                    }

                }

                j++;
            }

        }

        trackStartArr[totalTracks] = p;
        handBytes = oval;
        objectOffsets = new short[50];
        objectIds = new short[50];
        objectCount = 0;
        for (int l = 0; l < handBytes.length;) {
            objectOffsets[objectCount] = (short) l;
            int k = handBytes[l++] & 0xff;
            l += 2;
            objectIds[objectCount] = readShortLE(handBytes, l);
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
        case 2: // '\002'
            short objectIdOffset = readShortLE(ambientSfx, p);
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

    private static void startTrackGroup(int i, boolean setflag) {
        activeGroup = i;
        int n = 0;
        for (int m = 0; m < i; m++)
            n += ambientSfxArr[m];

        currentFirstTrack = n;
        currentTrackCount = ambientSfxArr[i];
        for (int j = 0; j < currentTrackCount; j++)
            initTrack(currentFirstTrack + j);

        if (setflag)
            colorTable[i] |= 1;
    }

    private static void stopTrackGroup() {
        activeGroup = -1;
        for (int i = 0; i < currentTrackCount; i++)
            disableTrack(currentFirstTrack + i);

    }

    private static boolean advanceTrack(int i) {
        if (i >= trackCursorArr.length)
            return true;
        if (trackCursorArr[i] == -1)
            return true;
        trackTimeArr[i]++;
        short time = readShortLE(ambientSfx, trackCursorArr[i]);
        if (trackTimeArr[i] == time) {
            (new StringBuffer("Track #")).append(i).append(": reached time ")
                    .append(time).toString();
            int commandstart = trackCursorArr[i] + 2;
            int n = ambientSfx[commandstart++] & 0xff;
            for (int k = 0; k < n; k++) {
                switch (ambientSfx[commandstart++] & 0xff) {
                case 21: // '\025'
                    short objX = readShortLE(ambientSfx, commandstart);
                    commandstart += 2;
                    short objY = readShortLE(ambientSfx, commandstart);
                    commandstart += 2;
                    (new StringBuffer("Object SetPos ")).append(objX).append(", ").append(
                            objY).toString();
                    writeObjectPos(findObjectIndex(trackObjectIdArr[i]), objX, objY);
                    break;

                case 22: // '\026'
                    int anim = ambientSfx[commandstart++] & 0xff;
                    (new StringBuffer("Object SetAnim ")).append(anim).toString();
                    int q = findObjectIndex(trackObjectIdArr[i]);
                    readObjectState(q);
                    bestTime = anim;
                    writeObjectState(q);
                    break;

                case 23: // '\027'
                    int addFlags = readIntLE(ambientSfx, commandstart);
                    commandstart += 4;
                    (new StringBuffer("Object AddFlags ")).append(addFlags).toString();
                    int q1 = findObjectIndex(trackObjectIdArr[i]);
                    readObjectState(q1);
                    jumping = (addFlags & 0x800000) == 0;
                    writeObjectState(q1);
                    break;

                case 24: // '\030'
                    int removeFlags = readIntLE(ambientSfx, commandstart);
                    commandstart += 4;
                    (new StringBuffer("Object RemoveFlags ")).append(removeFlags).toString();
                    int q2 = findObjectIndex(trackObjectIdArr[i]);
                    readObjectState(q2);
                    jumping = (removeFlags & 0x800000) != 0;
                    writeObjectState(q2);
                    break;

                case 100: // 'd'
                    byte palette = readByteAt(ambientSfx, commandstart++);
                    (new StringBuffer("Object SetPalette ")).append(palette).toString();
                    int q3 = findObjectIndex(trackObjectIdArr[i]);
                    readObjectState(q3);
                    crashTicks = palette;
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
                case 2: // '\002'
                    if (ambientSfx[commandstart + 3] == 21) {
                        readObjectPos(findObjectIndex(trackObjectIdArr[i]));
                        trackStartXArr[i] = objPosX;
                        trackStartYArr[i] = objPosY;
                    }
                    break;
                default:
                case 1: // '\001'
                    break;
                }
            }
        } else if ((trackSubtypeArr[i] & 1) != 0) {
            switch (trackTypeArr[i]) {
            case 2: // '\002'
                int t = trackTimeArr[i];
                short startTime = readShortLE(ambientSfx, trackPrevTimeArr[i]);
                short endTime = readShortLE(ambientSfx, trackCursorArr[i]);
                short endX = readShortLE(ambientSfx, trackCursorArr[i] + 4);
                short endY = readShortLE(ambientSfx, trackCursorArr[i] + 6);
                int x = trackStartXArr[i]
                        + ((endX - trackStartXArr[i]) * (t - startTime)) / (endTime - startTime);
                int y = trackStartYArr[i]
                        + ((endY - trackStartYArr[i]) * (t - startTime)) / (endTime - startTime);
                writeObjectPos(findObjectIndex(trackObjectIdArr[i]), x, y);
                break;

            case 1: // '\001'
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
        if (colorTable == null)
            return;
        if (keyHit(6)) {
            while (!advanceAllTracks())
                ;
            stopTrackGroup();
            return;
        }
        if (activeGroup >= 0 && advanceAllTracks())
            if ((colorTable[activeGroup] & 1) != 0) {
                startTrackGroup(activeGroup, true);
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
        int objectsize = handBytes[p++] & 0xff;
        short cinetype = readShortLE(handBytes, p);
        p += 2;
        p += 2;
        short posx = readShortLE(handBytes, p);
        p += 2;
        short posy = readShortLE(handBytes, p);
        p += 2;
        
        int x = posx + ofx;
        int y = posy + ofy;
		for (int j = 0; j < objectsize - 4; j++) {
		    objectflags[j] = readShortLE(handBytes, p);
		    p += 2;
		}
		switch (cinetype) {
			case 1:
				if (objectflags[2] == 0)
					return;
				
				sprites[11].setPalette(objectflags[0]);
				sprites[11].paintFrame(currentGraphics, 1, x, y, 0);
				sprites[10].setPalette(objectflags[0]);
				sprites[10]
						.paintAnimFrame(currentGraphics, 52 + objectflags[1], x, y, 0, 0, 0);
				break;
			case 2:
				if (objectflags[1] == 0)
					return;
				cursor.setAnim(objectflags[0], 1);
				cursor.setPosition(x, y);
				cursor.update(20);
				cursor.draw();
				break;
			case 3:
				if (objectflags[2] == 0)
					return;
				sprites[18].paintAnimFrame(currentGraphics, objectflags[1], x, y, 0, 0, 0);
				break;
			default:
				return;
		}
    }

    private static void readObjectPos(int id) {
        int q = objectOffsets[id];
        // the position starts at byte 5 of the object record
        q += 5;
        objPosX = readShortLE(handBytes, q);
        q += 2;
        objPosY = readShortLE(handBytes, q);
    }

    private static void writeObjectPos(int id, int x, int y) {
        int q = objectOffsets[id];
        // the position starts at byte 5 of the object record
        q += 5;
        q = writeShortLE(handBytes, q, (short) x);
        q = writeShortLE(handBytes, q, (short) y);
    }

    private static void readObjectState(int id) {
        int q = objectOffsets[id];
        int n = handBytes[q++] & 0xff;
        short cinetype = readShortLE(handBytes, q);
        q += 2;
        q += 6;
        short objectparams[] = new short[n - 4];
        for (int i = 0; i < n - 4; i++) {
            objectparams[i] = readShortLE(handBytes, q);
            q += 2;
        }

        switch (cinetype) {
        case 2: // '\002'
            jumping = objectparams[1] == 1;
            bestTime = objectparams[0];
            break;

        case 1: // '\001'
        case 3: // '\003'
            jumping = objectparams[2] == 1;
            crashTicks = objectparams[0];
            jumpHeight = objectparams[1];
            break;
        }
    }

    private static void writeObjectState(int id) {
        int q = objectOffsets[id];
        int n = handBytes[q++] & 0xff;
        short cinetype = readShortLE(handBytes, q);
        q += 2;
        q += 6;
        short objectparams[] = new short[n - 4];
        switch (cinetype) {
        case 2: // '\002'
            objectparams[1] = (short) (jumping ? 1 : 0);
            objectparams[0] = (short) bestTime;
            break;

        case 1: // '\001'
        case 3: // '\003'
            objectparams[2] = (short) (jumping ? 1 : 0);
            objectparams[0] = (short) crashTicks;
            objectparams[1] = (short) jumpHeight;
            break;
        }
        for (int i = 0; i < n - 4; i++) {
            writeShortLE(handBytes, q, objectparams[i]);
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
        cachedSlot = -1;
        initialized = true;
        midlet = (MIDlet) midletObj;
        display = (Display) displayObj;
        initGraphics();
        initState();
        startTime = System.currentTimeMillis();
        lastTickTime = startTime;
        isRunning = true;
        gameMode = 0;
    }

    public final void startGame() {
        logStorageInfo();
        GameCanvas lg = this;
        if (cachedSlot >= 0) {
            return;
        }
        // Inicializar capacidades del dispositivo
        screenWidth = GameConfig.screenWidth;
        screenHeight = GameConfig.screenHeight;
        if (GameConfig.keyTracking) {
            keyHeld = new byte[20];
            keyCounters = new byte[20];
        }
        if (GameConfig.doubleBuffered) {
            lg.offscreenImage = Image.createImage(((Displayable) (lg)).getWidth(),
                    ((Displayable) (lg)).getHeight());
            lg.offscreenGraphics = lg.offscreenImage.getGraphics();
        }
        seedRandom(System.currentTimeMillis());
        cachedSlot = 0;
        new Thread(lg).start();
    }

    private static void setDeadline(long ms) {
        nextEventMs = System.currentTimeMillis() + ms;
    }

    private static boolean isDeadlinePassed() {
        return nextEventMs < System.currentTimeMillis() ? true : false;
    }

    private static Sprite createSprite(int id, boolean canvasfull) {
        Sprite spr = new Sprite();
        spr.load(readEntryBytes(id), 0);
        if (id == 8 || id == 9 || id == 10 || id == 11 || id == 12 || id == 13
                || id == 29 || id == 33 || id == 36 || id == 40 || id == 35) {
            canvasfull = false;
        } else if (id == 24 || id == 51 || id == 49 || id == 46) {
            // these sprites keep the caller's setting
        } else {
            canvasfull = true;
        }
        if (canvasfull) {
            for (int i = 0; i < spr.paletteCount; i++) {
                spr.buildCache(i, 0, -1, -1);
            }
            spr.freeCacheData();
        }
        return spr;
    }

    private static Sprite createSpriteWithData(int spriteId, int dataId, boolean transform) {
        Sprite spr = new Sprite();
        spr.load(readEntryBytes(spriteId), 0);
        spr.setPalettes((short[])readObject(dataId));
        if (transform) {
            for (int i = 0; i < spr.paletteCount; i++) {
                spr.buildCache(i, 0, -1, -1);
            }
            spr.freeCacheData();
        }
        return spr;
    }
}
