import java.util.Hashtable;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The start: loads the texts, the deck and the art, then shows the match screen on the canvas.
public final class App extends MIDlet {
    // the pointer's y at its last press, drag or release
    public static int pointerPos;
    // keys pressed since the last clear, by game action
    static boolean[] keys = new boolean[16];
    private static Hashtable texts;
    private MainCanvas canvas;

    protected void startApp() {
        // startApp runs again after each pause, so only the first start loads and starts the tick
        // thread. Unfreezing on return is left to showNotify.
        if (this.canvas == null) {
            loadTexts();
            // The deck loads before the art, because Resources sizes its sprite table by the card
            // count.
            CardData.load();
            Resources.load();
            GameScreen.setLayoutVariant(2);
            this.canvas = new MainCanvas(new GameScreen());
            // This asks the canvas, so the canvas must exist first.
            Settings.touchEnabled = this.canvas.hasPointerEvents();
            Display.getDisplay(this).setCurrent(this.canvas);
            new Thread(this.canvas).start();
        }

    }

    protected void pauseApp() {
        MainCanvas.frozen = true;
    }

    protected void destroyApp(boolean unconditional) {
    }

    // /texts.txt holds one text a line, its id first
    static void loadTexts() {
        texts = new Hashtable();
        String[] lines = Resources.split(new String(Resources.read("/texts.txt")), '\n');

        for(int i = 0; i < lines.length; ++i) {
            int space = lines[i].indexOf(' ');
            // A line with no space, or one that starts with a space, is skipped. For example "5
            // Hello" maps 5 to "Hello". An id that is not a number throws.
            if (space > 0) {
                texts.put(new Integer(Integer.parseInt(lines[i].substring(0, space))), lines[i].substring(space + 1));
            }
        }

    }

    public static String getText(int id) {
        // An id missing from the file gives null.
        return (String)texts.get(new Integer(id));
    }

    public static boolean isKeyPressed(int gameAction) {
        // gameAction must be 0 to 15.
        return keys[gameAction];
    }

    public static void clearKeys() {
        for(int i = 0; i < keys.length; ++i) {
            keys[i] = false;
        }

    }
}
