import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: starts GameCanvas, and passes pause, resume and exit on to it. */
public class GloftPSO2 extends MIDlet {

    static MIDlet midlet;
    static GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            midlet = this;
            canvas = new GameCanvas(this, Display.getDisplay(this));
            canvas.startGame();
        } else {
            canvas.showNotify();
        }
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas.addBonus();
        GameCanvas.stop();
    }
}
