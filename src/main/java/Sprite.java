/*
 * Sprite decodes one binary sprite description with load, then draws it as coloured boxes with
 * optional text labels, and also draws plain and wrapped text in the device font. load fills the
 * palette colours through setPalettes, then the per-frame box table, then the animation table,
 * which takes two passes. buildCache turns frames into images for one palette. drawFrame uses
 * those images when they exist and otherwise paints the boxes directly from the colour indices,
 * then draws any child sprites at the same frame. Cursor steps through animations using animStart
 * and the per-animation-frame getters. wrapText produces line-end tables that drawWrappedText
 * passes line by line to drawLine, which handles "\N" palette switches.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite of pack "/1": frames (plain boxes of a given size, colour and label: the art is a placeholder),
 * animations made of frames with durations and motion offsets, palettes; and text, drawn with the device's font.
 * Entry format (little-endian): as read by load.
 */
public class Sprite {

    /** width of the last string given to measureString */
    public static int stringWidth;

    /**
     * Number of whole palettes in colors, set by setPalettes; it is 0 when colorsPerPalette is 0.
     */
    public int paletteCount;
    /** frame images built by buildCache, [palette][frame] */
    public Image[][] frames;
    /** index of the first animation frame of each animation */
    public short[] animStart;

    private Font font;
    private int colorsPerPalette;
    private short[] colors;
    /**
     * Palette used by drawFrame and the text methods; color() makes an index at or beyond
     * paletteCount draw as transparent.
     */
    private int palette;
    private int lineSpacing;

    /**
     * Box size and the box's offset from the draw point; drawFrame adds the offset to x,y, or
     * mirrors it when a flip flag is set.
     */
    private short[] frameW, frameH, frameX, frameY;
    /**
     * Colour indices into the current palette; 255 or an index beyond colorsPerPalette means no
     * colour.
     */
    private byte[] frameFill, frameLine, frameInk;
    private String[] frameLabel;

    private short[] animFrame, animTime, animDx, animDy;
    /**
     * Children are drawn after this sprite with the same frame index and position; the array
     * starts with one empty slot.
     */
    private Sprite[] children = new Sprite[1];

    /**
     * Layout: u8 font style, u8 font size, u8 colorsPerPalette, u8 palette count, le16 colours,
     * le16 frame count; per frame four le16, three colour bytes, u8 label length and the label; u8
     * animation count; per animation u8 k and k 8-byte records.
     */
    public void load(byte[] data, int offset) {
        // A one-element array, so u8 and le16 can advance a read position shared with this method.
        int[] p = { offset };
        int style = u8(data, p);
        font = Font.getFont(Font.FACE_SYSTEM, style, u8(data, p));
        colorsPerPalette = u8(data, p);
        int palettes = u8(data, p);
        short[] c = new short[colorsPerPalette * palettes];
        for (int i = 0; i < c.length; i++) {
            c[i] = (short) le16(data, p);
        }
        // This also resets the palette to 0 and drops any previously built images.
        setPalettes(c);
        int n = le16(data, p);
        frameW = new short[n];
        frameH = new short[n];
        frameX = new short[n];
        frameY = new short[n];
        frameFill = new byte[n];
        frameLine = new byte[n];
        frameInk = new byte[n];
        frameLabel = new String[n];
        for (int i = 0; i < n; i++) {
            frameW[i] = (short) le16(data, p);
            frameH[i] = (short) le16(data, p);
            frameX[i] = (short) le16(data, p);
            frameY[i] = (short) le16(data, p);
            frameFill[i] = data[p[0]++];
            frameLine[i] = data[p[0]++];
            frameInk[i] = data[p[0]++];
            int len = u8(data, p);
            if (len > 0) {
                try {
                    frameLabel[i] = new String(data, p[0], len, "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    frameLabel[i] = new String(data, p[0], len);
                }
            }
            // Skips the label bytes whether or not they were decoded; with length 0 the position
            // is unchanged.
            p[0] += len;
        }
        int anims = u8(data, p);
        animStart = new short[anims + 1];
        // The first pass only counts each animation's records, skipping 8 bytes per record, so the
        // arrays can be sized. Counts 3 and 2 give animStart {0,3,5}, and start marks where the
        // second pass re-reads.
        int start = p[0];
        int total = 0;
        for (int a = 0; a < anims; a++) {
            int k = u8(data, p);
            animStart[a] = (short) total;
            total += k;
            p[0] += 8 * k;
        }
        animStart[anims] = (short) total;
        animFrame = new short[total];
        animTime = new short[total];
        animDx = new short[total];
        animDy = new short[total];
        // The second pass rewinds and fills the records in one running index j across all
        // animations, matching the animStart offsets.
        p[0] = start;
        for (int a = 0, j = 0; a < anims; a++) {
            for (int k = u8(data, p); k > 0; k--, j++) {
                animFrame[j] = (short) le16(data, p);
                animTime[j] = (short) le16(data, p);
                animDx[j] = (short) le16(data, p);
                animDy[j] = (short) le16(data, p);
            }
        }
    }

    private static int u8(byte[] d, int[] p) {
        return d[p[0]++] & 0xFF;
    }

    private static int le16(byte[] d, int[] p) {
        int v = (d[p[0]] & 0xFF) | (d[p[0] + 1] << 8);
        p[0] += 2;
        // The short cast makes values sign-extended 16-bit numbers: bytes 0xFE 0xFF give -2.
        return (short) v;
    }

    /** Colours of all palettes, colorsPerPalette each, 0x0RGB (negative: none). */
    public void setPalettes(short[] c) {
        colors = c;
        // Integer division ignores a trailing partial palette.
        paletteCount = colorsPerPalette == 0 ? 0 : c.length / colorsPerPalette;
        frames = new Image[paletteCount][];
        palette = 0;
    }

    public void setPalette(int p) {
        palette = p;
    }

    /** ARGB of colour index i of palette pal; 0 (transparent) for none. */
    private int color(int pal, int i) {
        // Frame colour bytes are signed, so the mask maps -1 to 255, which means none.
        i &= 0xFF;
        if (i == 255 || i >= colorsPerPalette || pal >= paletteCount) {
            return 0;
        }
        int c = colors[pal * colorsPerPalette + i];
        if (c < 0) {
            return 0;
        }
        // Each 4-bit channel is repeated into 8 bits: 0x0F80 becomes 0xFFFF8800.
        return 0xFF000000 | ((c & 0xF00) * 0x1100) | ((c & 0xF0) * 0x110) | ((c & 0xF) * 0x11);
    }

    /** Builds the images of frames first..last (-1: all) in palette pal. */
    public void buildCache(int pal, int unused, int first, int last) {
        if (frameFill == null) {
            return; // freeCacheData ran after every palette was built (createSprite): the images are there
        }
        if (first < 0) {
            first = 0;
        }
        if (last < 0) {
            last = frameW.length - 1;
        }
        // A palette's image row is allocated on its first build and reused when another range is
        // built later.
        if (frames[pal] == null) {
            frames[pal] = new Image[frameW.length];
        }
        for (int f = first; f <= last; f++) {
            int w = frameW[f];
            int h = frameH[f];
            // Zero-sized frames get no image; drawFrame then draws only their label and children.
            if (w <= 0 || h <= 0) {
                continue;
            }
            int fill = color(pal, frameFill[f]);
            int line = color(pal, frameLine[f]);
            int[] argb = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    boolean edge = x == 0 || y == 0 || x == w - 1 || y == h - 1;
                    // Draws a one-pixel border in the line colour if there is one, otherwise fill;
                    // a fill of 0 is fully transparent because the image is created with alpha.
                    argb[y * w + x] = edge && line != 0 ? line : fill;
                }
            }
            frames[pal][f] = Image.createRGBImage(argb, w, h, true);
        }
    }

    /** Drops what only building the cache needs: the frame colours (images and labels stay). */
    public void freeCacheData() {
        frameFill = null;
        frameLine = null;
    }

    public void setChild(int slot, Sprite child) {
        // Grows the array to slot + 1, keeping the existing children.
        if (slot >= children.length) {
            Sprite[] c = new Sprite[slot + 1];
            System.arraycopy(children, 0, c, 0, children.length);
            children = c;
        }
        children[slot] = child;
    }

    /**
     * After release, frames and paletteCount are cleared, so drawFrame finds no image and color()
     * returns 0; no boxes or labels are drawn, only the geometry remains.
     */
    public void release() {
        frames = null;
        colors = null;
        paletteCount = 0;
        frameFill = null;
        frameLine = null;
        for (int i = 0; i < children.length; i++) {
            children[i] = null;
        }
    }

    public void drawFrame(Graphics g, int frame, int x, int y, int flags) {
        int w = frameW[frame];
        int h = frameH[frame];
        // Bit 1 mirrors horizontally: with x=50, frameX=4 and w=10, left is 54 normally and 36
        // flipped. Bit 2 does the same vertically.
        int left = (flags & 1) != 0 ? x - frameX[frame] - w : x + frameX[frame];
        int top = (flags & 2) != 0 ? y - frameY[frame] - h : y + frameY[frame];
        // Uses the cached image for the current palette if one was built; otherwise paints from
        // the colour indices while they are still held.
        Image img = frames != null && palette < frames.length && frames[palette] != null ? frames[palette][frame] : null;
        if (img != null) {
            g.drawImage(img, left, top, Graphics.TOP | Graphics.LEFT);
        } else if (frameFill != null && w > 0 && h > 0) {
            int fill = color(palette, frameFill[frame]);
            int line = color(palette, frameLine[frame]);
            if (fill != 0) {
                g.setColor(fill);
                g.fillRect(left, top, w, h);
            }
            if (line != 0) {
                g.setColor(line);
                g.drawRect(left, top, w - 1, h - 1);
            }
        }
        if (frameLabel[frame] != null && color(palette, frameInk[frame]) != 0) {
            g.setFont(font);
            g.setColor(color(palette, frameInk[frame]));
            g.drawString(frameLabel[frame], left + 2, top + 1, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < children.length; i++) {
            // A child is drawn only if it has a frame with this index.
            if (children[i] != null && frame < children[i].frameW.length) {
                children[i].drawFrame(g, frame, x, y, flags);
            }
        }
    }

    public void drawFrame(Graphics g, int frame, int x, int y, int flags, int dx, int dy) {
        // The extra offset is only added to the draw point; flipping still mirrors around the
        // shifted point.
        drawFrame(g, frame, x + dx, y + dy, flags);
    }

    public int getFrameWidth(int frame) {
        return frameW[frame];
    }

    public int getFrameHeight(int frame) {
        return frameH[frame];
    }

    /** Number of animation frames, all animations in order. */
    public int getCount() {
        return animFrame.length;
    }

    int getAnimFrame(int animFrameIndex) {
        return animFrame[animFrameIndex];
    }

    int getDuration(int animFrameIndex) {
        return animTime[animFrameIndex];
    }

    public int getOffsetX(int animFrameIndex) {
        return animDx[animFrameIndex];
    }

    public int getOffsetY(int animFrameIndex) {
        return animDy[animFrameIndex];
    }

    // ---- text, with the device's font in colour 0 of the current palette

    public int getLineHeight() {
        return font.getHeight();
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int gap) {
        lineSpacing = gap;
    }

    public void measureString(String s) {
        // A static shared by all sprites: callers read it after calling this, and the next
        // measurement overwrites it.
        stringWidth = s == null ? 0 : textWidth(s, 0, s.length());
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        drawLine(g, s, 0, s.length(), x, y, anchor);
    }

    /** One line s[from..to) at x,y; MIDP anchor, VCENTER allowed, 0 = TOP|LEFT. */
    private void drawLine(Graphics g, String s, int from, int to, int x, int y, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            // VCENTER and BOTTOM move y by half or all of the font height, because drawing always
            // uses TOP|LEFT.
            y -= font.getHeight() >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= font.getHeight();
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= textWidth(s, from, to) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= textWidth(s, from, to);
        }
        g.setFont(font);
        // "\N" (backslash, digit) in the text switches to palette N for the rest of the line (formatScore, status bar)
        int pal = palette;
        // Runs to i == to so the final segment is drawn. Each "\N" draws the text before it, skips
        // the two characters and continues in the new palette: "AB\2CD" draws AB in the current
        // palette's colour 0 and then CD in palette 2's colour 0.
        for (int i = from, start = from; i <= to; i++) {
            if (i == to || s.charAt(i) == '\\' && i + 1 < to && Character.isDigit(s.charAt(i + 1))) {
                g.setColor(color(pal, 0));
                g.drawSubstring(s, start, i - start, x, y, Graphics.TOP | Graphics.LEFT);
                x += font.substringWidth(s, start, i - start);
                if (i < to) {
                    // A digit at or beyond paletteCount falls back to the sprite's own palette.
                    pal = s.charAt(++i) - '0' < paletteCount ? s.charAt(i) - '0' : palette;
                    start = i + 1;
                }
            }
        }
    }

    /** Width of s[from..to) without its "\N" palette switches. */
    private int textWidth(String s, int from, int to) {
        int w = font.substringWidth(s, from, to - from);
        // Subtracts the width of each backslash-digit pair, since drawLine does not draw them.
        for (int i = from; i + 1 < to; i++) {
            if (s.charAt(i) == '\\' && Character.isDigit(s.charAt(i + 1))) {
                w -= font.substringWidth(s, i, 2);
            }
        }
        return w;
    }

    /** Breaks s into lines no wider than width: [0] = line count, [1 + i] = end index of line i. */
    public short[] wrapText(String s, int width) {
        // Sized for the worst case of one character per line, plus the count slot.
        short[] ends = new short[s.length() + 2];
        int n = 0;
        int start = 0;
        while (start < s.length()) {
            int end = start;
            int lastSpace = -1;
            while (end < s.length() && s.charAt(end) != '\n') {
                if (s.charAt(end) == ' ') {
                    lastSpace = end;
                }
                // Requiring end > start keeps at least one character per line, so a width smaller
                // than one character cannot stall the loop. The break falls at the last space if
                // there is one, otherwise mid-word.
                if (font.substringWidth(s, start, end + 1 - start) > width && end > start) {
                    if (lastSpace > start) {
                        end = lastSpace;
                    }
                    break;
                }
                end++;
            }
            ends[++n] = (short) end;
            // Skips the space or newline that ended the line. For "hello world", if "hello w" is
            // too wide, the line ends at 5 and the next starts at 6.
            start = end < s.length() && (s.charAt(end) == ' ' || s.charAt(end) == '\n') ? end + 1 : end;
        }
        ends[0] = (short) n;
        return ends;
    }

    /** Draws lines first..first+count-1 (count -1: to the last) of wrapText's result; the anchor places the block. */
    public void drawWrappedText(Graphics g, String s, short[] lines, int x, int y, int first, int count, int anchor) {
        // A negative or overlong count is clamped to the lines that remain after first.
        if (count < 0 || first + count > lines[0]) {
            count = lines[0] - first;
        }
        int step = font.getHeight() + lineSpacing;
        // The block height leaves out the gap after the last line.
        int height = count * step - lineSpacing;
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        // Vertical anchoring is already applied to the whole block, so each line receives only the
        // horizontal bits.
        int lineAnchor = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
        for (int i = first; i < first + count; i++) {
            // lines[i] is the end of line i-1 because slot 0 holds the count; the separator after
            // it is skipped, as in wrapText.
            int from = i == 0 ? 0 : lines[i];
            if (i > 0 && from < s.length() && (s.charAt(from) == ' ' || s.charAt(from) == '\n')) {
                from++;
            }
            drawLine(g, s, from, lines[i + 1], x, y, lineAnchor);
            y += step;
        }
    }
}
