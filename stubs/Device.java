import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * STAND-IN for the "more games" promotion service, which lives outside this program (the phone publisher's
 * in-game catalogue of other games). It is not rebuilt here: it offers the menu item, shows a plain page
 * saying that more games are not available, and leaves that page on any key.
 */
public class Device {

    private static int width = 320;
    private static int height = 240;
    private static String title = "";

    public static void init(MIDlet m, Object c, int w, int h) {
        width = w;
        height = h;
    }

    /** The main menu shows its "More games" item. */
    public static boolean hasOptionalItem() {
        return true;
    }

    /** Which label the item has: 0 the plain "More games". */
    public static int getVariant() {
        return 0;
    }

    /** Whether the service's icon is shown next to the item: the stand-in has none. */
    public static boolean isVisible() {
        return false;
    }

    /** The game is played with keys: no touch-screen pages (the end of the credits goes back to the menu). */
    public static boolean isTouchScreen() {
        return false;
    }

    public static void setText(String s, int id) {
        title = s == null ? "" : s;
    }

    public static void paint(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0x203040);
        g.fillRect(0, 0, width, height);
        g.setColor(0xFFFFFF);
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        g.setFont(f);
        // the title (string 13, a sentence) word-wrapped to the screen, its lines above the notice
        Vector lines = new Vector();
        String rest = title.trim();
        while (rest.length() > 0) {
            int cut = rest.length();
            while (f.stringWidth(rest.substring(0, cut)) > width - 16 && rest.lastIndexOf(' ', cut - 1) > 0) {
                cut = rest.lastIndexOf(' ', cut - 1);
            }
            lines.addElement(rest.substring(0, cut));
            rest = rest.substring(cut).trim();
        }
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), width / 2, height / 2 - (lines.size() - i) * f.getHeight(),
                    Graphics.TOP | Graphics.HCENTER);
        }
        g.setFont(Font.getDefaultFont());
        g.drawString("More games are not available here.", width / 2, height / 2 + 4, Graphics.TOP | Graphics.HCENTER);
    }

    public static void drawIcon(Graphics g, Image img, int x, int y, int anchor) {
        if (img != null) {
            g.drawImage(img, x, y, anchor);
        }
    }

    /** A key on the page (0 = none this frame): true leaves the page. */
    public static boolean handleSelection(int key) {
        return key != 0;
    }
}
