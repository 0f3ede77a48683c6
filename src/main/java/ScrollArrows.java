// Where the text view drew its scroll arrows this frame, and half the size of one arrow frame.
public final class ScrollArrows {
    // centre x, y of each arrow; {-1, -1} = not shown
    public static int[] up = new int[]{-1, -1};
    public static int[] down = new int[]{-1, -1};
    /**
     * Set by Resources.load from a frame of sprite 2.
     */
    public static int halfWidth;
    public static int halfHeight;
}
