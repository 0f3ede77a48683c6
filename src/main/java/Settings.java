// Settings of this phone.
public final class Settings {
    // true when the screen takes pointer presses
    public static boolean touchEnabled;
}
