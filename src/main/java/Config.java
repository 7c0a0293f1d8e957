/** The settings that GameCanvas.java reads under other names: the same values as GameConfig's. */
public final class Config {
    public static final int frameRate = GameConfig.fps;
    public static final int angleShift = GameConfig.angleBits;
    /** fraction bits of fixed-point values: the cosine table holds cos * (1 << 11) */
    public static final int fixedShift = 11;
}
