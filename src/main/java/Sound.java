import javax.microedition.media.Manager;

// Short tones for the game's sound ids.
public final class Sound {
    public static void play(int id) {
        try {
            // one note a sound id, 100 ms
            Manager.playTone(60 + id * 2, 100, 80);
        } catch (Exception e) {
            // a phone without tones plays nothing
        }
    }
}
