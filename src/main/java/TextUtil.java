import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A font with its colour. Texts are kept as bytes; wrap keeps the lines of the last text it broke.
public final class TextUtil {
    private final Font font;
    private final int color;
    private Vector lines = new Vector();

    public TextUtil(Font font, int color) {
        this.font = font;
        this.color = color;
    }

    // the x of a box's left edge from an anchor point; no horizontal anchor is LEFT
    static int left(int x, int width, int anchor) {
        // HCENTER is checked first, so HCENTER | RIGHT centres. Half a width rounds down: width 7
        // at x 10 gives 7.
        if ((anchor & Graphics.HCENTER) != 0) {
            return x - width / 2;
        } else {
            return (anchor & Graphics.RIGHT) != 0 ? x - width : x;
        }
    }

    // the y of a box's top edge from an anchor point; no vertical anchor is TOP
    static int top(int y, int height, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return y - height / 2;
        } else {
            // Any other vertical anchor, BASELINE included, is taken as TOP.
            return (anchor & Graphics.BOTTOM) != 0 ? y - height : y;
        }
    }

    public byte[] encode(String text) {
        // Bytes use the platform's default encoding, and width and drawEncoded decode them the
        // same way.
        return text.getBytes();
    }

    public int width(byte[] text) {
        return this.font.stringWidth(new String(text));
    }

    public int stringWidth(String text) {
        return this.font.stringWidth(text);
    }

    public int lineHeight() {
        return this.font.getHeight();
    }

    public void drawString(Graphics graphics, String text, int x, int y, int anchor) {
        graphics.setFont(this.font);
        graphics.setColor(this.color);
        graphics.drawString(text, left(x, this.font.stringWidth(text), anchor), top(y, this.font.getHeight(), anchor), Graphics.TOP | Graphics.LEFT);
    }

    public void drawEncoded(Graphics graphics, byte[] text, int x, int y, int anchor, boolean flag) {
        this.drawString(graphics, new String(text), x, y, anchor);
    }

    public int wrap(byte[] text, int width) {
        // Each call replaces the kept lines, which drawWrapped then draws. An empty text gives 0
        // lines.
        this.lines.removeAllElements();
        String rest = new String(text);

        while(rest.length() > 0) {
            // the longest run of whole words that fits; a word wider than the line stands alone
            int end = nextSpace(rest, 0);
            int next;
            // If even the first word is wider than the width, this loop does not run and the word
            // makes its own line.
            while(end < rest.length() && this.font.stringWidth(rest.substring(0, next = nextSpace(rest, end + 1))) <= width) {
                end = next;
            }

            this.lines.addElement(rest.substring(0, end));
            // This skips the one space that ended the line.
            rest = rest.substring(Math.min(end + 1, rest.length()));
        }

        return this.lines.size();
    }

    private static int nextSpace(String text, int from) {
        int space = text.indexOf(' ', from);
        // With no space left, the word ends at the end of the text.
        return space < 0 ? text.length() : space;
    }

    /**
     * Draws the lines kept by the last wrap, one lineHeight apart and shifted up by scrollY,
     * clipped to boxHeight from y.
     */
    public void drawWrapped(Graphics graphics, byte[] text, int x, int y, int anchor, int boxHeight, int scrollY, int n) {
        graphics.clipRect(graphics.getClipX(), y, graphics.getClipWidth(), boxHeight);

        for(int i = 0; i < this.lines.size(); ++i) {
            this.drawString(graphics, (String)this.lines.elementAt(i), x, y - scrollY + i * this.lineHeight(), anchor);
        }

    }
}
