import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/** Test helper: runs a MIDlet in MicroEmulator without a window, sends keys, waits for frames, reads state. */
public class Phone {

    /**
     * Negative key codes, as the device sends them to the game.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    static DisplayAccess display;
    /**
     * Written by the repaint thread and read by the test thread. There is only one writer, so ++
     * loses no counts.
     */
    static volatile int frames;
    static volatile BufferedImage screen;
    static Common common;

    /** Starts the MIDlet class with an in-memory record store, on the 320x240 device (once a JVM). */
    public static void start(String midlet) throws Exception {
        // Later calls return at once, so all tests share one emulator and one Common.
        if (display != null) {
            return;
        }
        final DisplayComponent component = new NoUiDisplayComponent();
        EmulatorContext context = new EmulatorContext() {
            InputMethod input = new J2SEInputMethod();
            DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            // Platform requests are always refused.
            public boolean platformRequest(String url) {
                return false;
            }
        };
        component.addDisplayRepaintListener(new DisplayRepaintListener() {
            public void repaintInvoked(MutableImage image) {
                screen = (BufferedImage) ((J2SEMutableImage) image).getImage();
                frames++;
            }
        });
        common = new Common(context);
        // With --rms memory the record stores live only as long as this JVM.
        List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory",
                "--propertiesjad", "GloftPSO2.jad", "-d", "device/device.xml", midlet));
        common.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        common.initMIDlet(true);
        // Waits up to 20 s for a first Displayable. A timeout is not asserted here and shows up in
        // later calls.
        long end = System.currentTimeMillis() + 20000;
        while ((MIDletBridge.getMIDletAccess() == null || MIDletBridge.getMIDletAccess().getDisplayAccess() == null
                || MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** After the MIDlet has ended itself (notifyDestroyed), starts it again with the same record stores: a restart. */
    public static void restart() throws Exception {
        // The old instance is kept so the loop can tell when a new MIDlet has replaced it.
        Object old = MIDletBridge.getCurrentMIDlet();
        common.initMIDlet(true);
        long end = System.currentTimeMillis() + 20000;
        while ((MIDletBridge.getCurrentMIDlet() == old || MIDletBridge.getMIDletAccess() == null
                || MIDletBridge.getMIDletAccess().getDisplayAccess() == null
                || MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** From the start: answers the sound question (yes or no), passes the title (fire held through the question
     *  may leave it too) and waits for the main menu to take keys. */
    public static void toMainMenu(boolean sound) throws Exception {
        org.junit.Assert.assertTrue("sound question", waitFor("currentScreen", 8, 3000));
        waitFor("screenPhase", 1, 50);
        if (sound) {
            press(UP);
        }
        press(FIRE);
        // Up to 3000 frames. FIRE is pressed only on screen 5 in phase 1, where the title takes
        // keys.
        for (int i = 0; i < 3000 && !Integer.valueOf(3).equals(get("currentScreen")); i++) {
            if (Integer.valueOf(5).equals(get("currentScreen")) && Integer.valueOf(1).equals(get("screenPhase"))) {
                press(FIRE);
            }
            frames(1);
        }
        org.junit.Assert.assertEquals("main menu", 3, get("currentScreen"));
        waitFor("screenPhase", 1, 50);
    }

    /** Waits until the game has drawn n more frames. */
    public static void frames(int n) throws Exception {
        // The target is relative to the current count. The time limit is 10 s plus 200 ms a frame,
        // so 5 frames give 11 s. A timeout returns without an error.
        int target = frames + n;
        long end = System.currentTimeMillis() + 10000 + 200L * n;
        while (frames < target && System.currentTimeMillis() < end) {
            Thread.sleep(2);
        }
    }

    /** Presses and releases a key, each seen by at least two frames. */
    public static void press(int code) throws Exception {
        // Earlier queued key events are handled first, so presses keep their order.
        sync();
        display.keyPressed(code);
        // Two frames between press and release let the game see the key held down.
        frames(2);
        display.keyReleased(code);
        frames(2);
    }

    /** Waits for the key events queued so far to be handled. */
    static void sync() throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);
        display.getDisplay().callSerially(new Runnable() {
            public void run() {
                latch.countDown();
            }
        });
        // The await result is ignored, so after 10 s the key is sent anyway.
        latch.await(10, TimeUnit.SECONDS);
    }

    /** Waits, drawing frames, until a static field of the game holds the value (or times out). */
    public static boolean waitFor(String field, Object value, int maxFrames) throws Exception {
        for (int i = 0; i < maxFrames; i++) {
            // equals compares boxed types, so an Integer value never matches a byte or short
            // field.
            if (value.equals(get(field))) {
                return true;
            }
            frames(1);
        }
        return value.equals(get(field));
    }

    /** Reads a static field of GameCanvas. */
    public static Object get(String field) throws Exception {
        Field f = game().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Sets a static field of GameCanvas. */
    public static void set(String field, Object value) throws Exception {
        Field f = game().getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The game's class, as the MIDlet's class loader loaded it. */
    static Class<?> game() throws Exception {
        // Loaded through the running MIDlet's class loader. A class from another loader would have
        // its own static fields.
        return Class.forName("GameCanvas", true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    /** The last frame drawn. */
    public static BufferedImage screen() {
        return screen;
    }
}
