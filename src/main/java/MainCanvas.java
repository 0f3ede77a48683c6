/*
 * Drives the match screen from its own thread, one tick and one paint about every 50 ms. Each tick
 * takes the other phone's message only while the screen waits for one, splits it into sender, info
 * and hand for GameScreen.load, then, unless frozen, updates the screen, counts the shake down and
 * moves the particles. Input callbacks only record keys and the press in static fields, which the
 * next tick's update reads and the end of that tick clears. The sizes and input fields are static,
 * so the newest canvas's values hold for all code reading them.
 */
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The full-screen canvas: runs the match screen every 50 ms, hands it the other phone's messages,
// and takes keys and the pointer.
public final class MainCanvas extends Canvas implements Runnable {
    /**
     * Set by sizeChanged; the layout and scaleImage read them statically.
     */
    public static int width;
    public static int height;
    public static int centerX;
    public static int centerY;
    // the press not yet handled, -1 for none
    public static int pressX = -1;
    public static int pressY = -1;
    // y moved since the press
    public static int dragDelta;
    /**
     * Counted on every tick, frozen or not.
     */
    public static int frameCount;
    // ms, this frame
    public static long time;
    /**
     * Set by pauseApp and hideNotify, cleared by showNotify; while set, ticks still take messages
     * and clear input but skip the update and the particles.
     */
    public static boolean frozen;
    public static boolean pointerDown;
    // card pictures are decoded and scaled when the screen is not 240 wide
    public static boolean useImages;
    private static Random random = new Random();
    /**
     * Ticks left to shake; paint offsets the whole frame while it is above zero.
     */
    private static int shakeTicks;
    private final GameScreen screen;

    public MainCanvas(GameScreen screen) {
        this.screen = screen;
        this.setFullScreenMode(true);
        // Fills the static sizes before the first paint; a later sizeChanged call, as the tests
        // make, overwrites them.
        this.sizeChanged(this.getWidth(), this.getHeight());
    }

    protected void sizeChanged(int w, int h) {
        width = w;
        height = h;
        centerX = w / 2;
        centerY = h / 2;
        // A 320-wide screen gives true, so card pictures are scaled from the deck's bytes; at
        // exactly 240 the card sprites are drawn as they are.
        useImages = w != 240;
    }

    public static boolean pointerIn(int x1, int y1, int x2, int y2) {
        // The box is half-open: x2 and y2 lie outside it. Since tick resets the press to -1, only
        // a press made since the last tick can match.
        return pressX != -1 && pressX >= x1 && pressX < x2 && pressY >= y1 && pressY < y2;
    }

    public static int random(int n) {
        return random.nextInt(n);
    }

    // the font of the soft-key line
    public static int fontIndex() {
        return 2;
    }

    // shakes the screen for that many ticks
    public static void startEffect(int ticks) {
        shakeTicks = ticks;
    }

    // the image scaled by width/240
    public static Image scaleImage(Image image) {
        // A 151 x 122 picture on a 320-wide screen becomes 151*320/240 = 201 by 122*320/240 = 162,
        // the fraction dropped.
        int w = image.getWidth() * width / 240;
        int h = image.getHeight() * width / 240;
        int[] source = new int[image.getWidth() * image.getHeight()];
        int[] scaled = new int[w * h];
        image.getRGB(source, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

        for(int y = 0; y < h; ++y) {
            for(int x = 0; x < w; ++x) {
                // Each target pixel takes the nearest source pixel scaled back by 240/width; at
                // width 320, target x 200 reads source x 150, the last of 151 columns.
                scaled[y * w + x] = source[y * 240 / width * image.getWidth() + x * 240 / width];
            }
        }

        // Passing true keeps the alpha of the source pixels.
        return Image.createRGBImage(scaled, w, h, true);
    }

    public void run() {
        while(true) {
            long start = System.currentTimeMillis();
            this.tick(start);
            this.repaint();
            this.serviceRepaints();

            try {
                // Sleeps for the rest of the 50 ms: a frame taking 20 ms sleeps 30, one taking 70
                // ms sleeps 1, so the thread still yields.
                Thread.sleep(Math.max(1L, 50L - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
                // An interrupt ends the loop and the thread.
                return;
            }
        }
    }

    /**
     * Holds the canvas lock, as keyPressed and pointerPressed do, so a key or press lands wholly
     * before or after a tick instead of being cleared mid-update.
     */
    synchronized void tick(long now) {
        time = now;
        ++frameCount;
        // the other phone's message goes in only while the screen waits for one
        if (this.screen.state == 1 || this.screen.state == 4 || GameScreen.finished) {
            byte[] message = Link.receive();
            if (message != null) {
                // Byte 0 is the sender, bytes 1 to 11 the info, the rest the hand; a 25-byte
                // message yields a 12-byte hand.
                byte[] info = new byte[11];
                byte[] hand = new byte[message.length - 12];
                System.arraycopy(message, 1, info, 0, 11);
                System.arraycopy(message, 12, hand, 0, hand.length);
                this.screen.load(message[0], info, hand);
            }
        }

        if (!frozen) {
            this.screen.update();
            if (shakeTicks > 0) {
                --shakeTicks;
            }

            for(int i = Effects.particles.size() - 1; i >= 0; --i) {
                int[] particle = (int[])Effects.particles.elementAt(i);
                particle[0] += particle[2];
                // The post-increment moves y by the current speed and then raises it by one, so a
                // particle starting at speed 2 falls 2, 3, 4 and so on.
                particle[1] += particle[3]++;
                // Walking backwards lets removeElementAt drop a particle below the screen without
                // skipping the next one.
                if (particle[1] > height) {
                    Effects.particles.removeElementAt(i);
                }
            }
        }

        // one update sees each press
        App.clearKeys();
        // -1 is the no-press value that pointerIn checks.
        pressX = pressY = -1;
    }

    protected void paint(Graphics graphics) {
        // The same offset in -3..3 on both axes; it is undone at the end of paint, so translations
        // do not pile up from frame to frame.
        int shake = shakeTicks > 0 ? random(7) - 3 : 0;
        graphics.translate(shake, shake);
        this.screen.paint(graphics);

        for(int i = 0; i < Effects.particles.size(); ++i) {
            int[] particle = (int[])Effects.particles.elementAt(i);
            graphics.setColor(particle[4]);
            graphics.fillRect(particle[0], particle[1], 3, 3);
        }

        // Drawn after the screen and particles, at the bottom-right corner, inside the shaken
        // translation.
        Resources.fonts[fontIndex()].drawString(graphics, App.getText(121), width - 2, height - 1, Graphics.RIGHT | Graphics.BOTTOM);
        graphics.translate(-shake, -shake);
    }

    protected synchronized void keyPressed(int keyCode) {
        // The two key codes the tests send as the soft key; they quit to the menu at once instead
        // of waiting for a tick.
        if (keyCode == -6 || keyCode == -7) {
            this.screen.quitToMenu();
        } else {
            // getGameAction maps the key to a game action; FIRE is 8, UP 1, DOWN 6, all within the
            // 16 entries.
            App.keys[this.getGameAction(keyCode)] = true;
        }

    }

    protected synchronized void pointerPressed(int x, int y) {
        pressX = x;
        pressY = y;
        pointerDown = true;
        App.pointerPos = y;
        dragDelta = 0;
    }

    protected void pointerDragged(int x, int y) {
        // Sums the vertical movement since the press; a press at 230 dragged to 247 gives 17.
        dragDelta += y - App.pointerPos;
        App.pointerPos = y;
    }

    protected void pointerReleased(int x, int y) {
        // Leaves pressX and pressY as they are, so a press and a release between ticks still count
        // as one press.
        pointerDown = false;
        App.pointerPos = y;
    }

    protected void hideNotify() {
        frozen = true;
    }

    protected void showNotify() {
        frozen = false;
    }
}
