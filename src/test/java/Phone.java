import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// A headless phone for the tests: the J2SE device the emulator sets at start, the program loaded as
// App loads it, and a canvas whose ticks, keys, pointer and paints the tests drive.
class Phone {
    private static boolean loaded;
    final GameScreen screen;
    final MainCanvas canvas;
    final Image image;
    final Graphics graphics;

    Phone(int width, int height) throws Exception {
        // The device and program load once for the whole run. Later phones reuse them along with
        // static state such as picks and matchInfo; only the screen and canvas are new.
        if (!loaded) {
            // A context with no window; the display component is null.
            EmulatorContext context = new EmulatorContext() {
                private final DeviceDisplay display = new J2SEDeviceDisplay(this);
                private final FontManager fonts = new J2SEFontManager();
                private final InputMethod input = new J2SEInputMethod();

                public DisplayComponent getDisplayComponent() {
                    return null;
                }

                public InputMethod getDeviceInputMethod() {
                    return this.input;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return this.display;
                }

                public FontManager getDeviceFontManager() {
                    return this.fonts;
                }

                public InputStream getResourceAsStream(String name) {
                    return Phone.class.getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            };
            ClassLoader loader = Phone.class.getClassLoader();
            // The device must be set before any use of Font or Image, which Resources.load makes.
            DeviceFactory.setDevice(DeviceImpl.create(context, loader, DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
            // the MIDlet's class finds the program's resources, as in the emulator
            new App();
            App.loadTexts();
            CardData.load();
            Resources.load();
            // The same loading order as startApp.
            GameScreen.setLayoutVariant(2);
            loaded = true;
        }

        this.screen = new GameScreen();
        this.canvas = new MainCanvas(this.screen);
        // The given size replaces the one the constructor read from the device.
        this.canvas.sizeChanged(width, height);
        // Touch is on for every phone, so the pointer tests run on any device.
        Settings.touchEnabled = true;
        // An earlier phone may have left the static flag set.
        MainCanvas.frozen = false;
        // An off-screen image, so tests can read the painted pixels.
        this.image = Image.createImage(width, height);
        this.graphics = this.image.getGraphics();
    }

    // runs n ticks of the canvas, painting after each as the loop does
    Phone tick(int n) {
        for(int i = 0; i < n; ++i) {
            // No thread runs, so each tick happens only when the test asks.
            this.canvas.tick(System.currentTimeMillis());
            this.canvas.paint(this.graphics);
        }

        return this;
    }

    // ticks until the screen is in that state, at most 2000 ticks
    Phone until(int state) {
        for(int i = 0; i < 2000 && this.screen.state != state; ++i) {
            this.tick(1);
        }

        if (this.screen.state != state) {
            throw new AssertionError("state " + this.screen.state + ", not " + state);
        }

        return this;
    }

    // a key press of a game action, then one tick
    Phone key(int gameAction) {
        // This sets the flag directly, past keyPressed, so no soft-key handling takes part.
        App.keys[gameAction] = true;
        return this.tick(1);
    }

    Phone softKey() {
        // -6 quits through keyPressed.
        this.canvas.keyPressed(-6);
        return this.tick(1);
    }

    Phone tap(int x, int y) {
        this.canvas.pointerPressed(x, y);
        // Press and release both come before the tick, which sees a press with no drag.
        this.canvas.pointerReleased(x, y);
        return this.tick(1);
    }

    // plays as a user who presses FIRE now and then, until done, at most 20000 ticks
    Phone play(BooleanSupplier done) {
        for(int i = 0; i < 20000; ++i) {
            if (done.getAsBoolean()) {
                return this;
            }

            boolean choosing = this.screen.state == 2 || this.screen.state == 11 || this.screen.state == 3 && GameScreen.subTextId == 120;
            // Presses FIRE on every seventh tick while choosing; otherwise time just passes.
            if (choosing && i % 7 == 0) {
                this.key(8);
            } else {
                this.tick(1);
            }
        }

        throw new AssertionError("not done; state " + this.screen.state + ", mode " + this.screen.mode);
    }

    // a new match of that kind: quits until the other phone opens one
    Phone match(int openingMode) {
        do {
            // Each soft key quits. The other phone then opens a new match, whose kind is checked.
            this.softKey().tick(1);
        } while(this.screen.mode != openingMode);

        return this;
    }

    int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is dropped.
        return rgb[0] & 0xFFFFFF;
    }

    // a private int or boolean of the screen, boolean as 0 or 1
    int field(String name) throws Exception {
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(this.screen);
        // A field of any other type throws.
        return value instanceof Boolean ? ((Boolean)value ? 1 : 0) : ((Integer)value).intValue();
    }
}
