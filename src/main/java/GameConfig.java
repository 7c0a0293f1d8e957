/**
 * Build settings of the game, read by GameCanvas: one value each, chosen for MicroEmulator 2.0.4
 * on a 320x240 device (see src/main/resources/device/device.xml).
 */
public final class GameConfig {

    // screen and loop
    public static final int screenWidth = 320;
    public static final int screenHeight = 240;
    /**
     * At 20 frames a second each frame has 1000 / 20 = 50 ms.
     */
    public static final int fps = 20;
    /** cosine table of pack "/4" entry 42: (1 << angleBits) / 4 + 1 values of cos * 2048 */
    public static final int angleBits = 10;
    /** fraction bits of fixed-point values: the cosine table holds cos * (1 << 11) */
    public static final int fixedShift = 11;
    public static final boolean serviceRepaintsEnabled = true;
    public static final boolean useSleep = true;
    /** not a constant: run() has code after its loop for the callSerially mode */
    public static boolean useCallSerially = false;
    public static final boolean skipNotifyDestroyed = false;
    /** draw into the Graphics of paint(); the game keeps its own 320x240 back buffer */
    public static final boolean doubleBuffer = false;
    public static final boolean detectSuspend = false;
    /**
     * 3000 ms is 60 frames at the 20 fps above.
     */
    public static final long suspendThresholdMs = 3000;
    public static final boolean pauseOnSuspend = false;
    public static final boolean measureFrameTime = true;
    public static final long minFreeMemory = 0;
    public static final boolean explicitGc = false;
    public static final boolean fillViaImage = false;

    // keys: MicroEmulator's codes; the left soft key (OK) is key 18, the right soft key (back) is 19
    public static final boolean useKeyCounters = true;
    public static final boolean singleKeyMode = false;
    public static final boolean absKeyCodes = false;
    public static final boolean swapSoftKeys = true;
    public static final int leftSoftKey = -6;
    public static final int rightSoftKey = -7;
    public static final int keyUp = -1;
    public static final int keyDown = -2;
    public static final int keyLeft = -3;
    public static final int keyRight = -4;
    public static final int keyFire = -5;

    // resources: plain packs in the jar
    public static final boolean useRecordStore = false;
    public static final boolean sharedRecordStore = false;
    public static final boolean usePackedResources = false;
    public static final boolean useCompression = false;
    public static final int skipBufferSize = 0;

    // strings
    public static final boolean cacheStrings = false;
    public static final boolean manualUtf8 = false;
}
