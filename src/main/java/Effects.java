import java.util.Vector;

// Particle effects. MainCanvas moves and draws them each tick.
public final class Effects {
    // each particle: x, y, x speed, y speed, colour
    public static Vector particles = new Vector();

    public static void spawn(int type, int x, int y) {
        // type 1: a burst of confetti falling from (x, y)
        if (type == 1) {
            for(int i = 0; i < 12; ++i) {
                // The x speed is -6 to 6 and the y speed 0 to 3. MainCanvas adds the fall each
                // tick.
                particles.addElement(new int[]{x, y, MainCanvas.random(13) - 6, MainCanvas.random(4), MainCanvas.random(0x1000000)});
            }
        }

    }
}
