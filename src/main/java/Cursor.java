import javax.microedition.lcdui.Graphics;

/**
 * An animated object: a Sprite, a position, and one of the sprite's animations played a number of times.
 * draw() paints into GameCanvas.currentGraphics, the Graphics that the game is drawing into.
 */
public class Cursor {

    /** set by pauseAll(): no animation advances until reset() */
    private static boolean paused;

    public Sprite sprite;
    public int x;
    public int y;

    private int animation;
    private int frame;
    private int time;
    /** plays left; -1 forever; 0 finished */
    private int loops;
    private int delay;

    public Cursor(Sprite s, int x, int y) {
        sprite = s;
        this.x = x;
        this.y = y;
    }

    public static void pauseAll() {
        paused = true;
    }

    public static void reset() {
        paused = false;
    }

    public void setSprite(Sprite s) {
        sprite = s;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setAnimation(int anim, int loops) {
        animation = anim;
        this.loops = loops;
        frame = 0;
        time = 0;
    }

    public int getAnimation() {
        return animation;
    }

    public int getFrame() {
        return frame;
    }

    public boolean isFinished() {
        return loops == 0;
    }

    public void setDelay(int ms) {
        delay = ms;
    }

    public void update() {
        update(delay);
    }

    /** Advances the animation by ms: each animation frame lasts its duration; at the end, the next play or the end. */
    public void update(int ms) {
        if (paused || loops == 0) {
            return;
        }
        int first = sprite.animStart[animation];
        int count = sprite.animStart[animation + 1] - first;
        time += ms;
        while (loops != 0 && time >= sprite.getDuration(first + frame)) {
            time -= sprite.getDuration(first + frame);
            if (frame + 1 < count) {
                frame++;
            } else if (loops > 0 && --loops == 0) {
                time = 0;
            } else {
                frame = 0;
            }
        }
    }

    public void draw() {
        int af = sprite.animStart[animation] + frame;
        Graphics g = GameCanvas.currentGraphics;
        sprite.drawFrame(g, sprite.getAnimFrame(af), x + sprite.getOffsetX(af), y + sprite.getOffsetY(af), 0);
    }
}
