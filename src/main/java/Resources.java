/*
 * Holds the three fonts and the sprite table, and reads whole resources for App and CardData. load
 * builds the fonts, sizes the table from the deck and loads the 39 interface sprites; card sprites
 * at 39 plus card are filled by loadSprite and dropped by unloadSprite as the screen needs them.
 * CardData.load must run first, because the table's size comes from the card count.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// The fonts and sprites, and reading of the program's resources.
public final class Resources {
    // 0 small: rows, values, headers, description; 1 card name and card-box detail; 2 message boxes and HUD
    public static TextUtil[] fonts;
    /**
     * An entry is null where no art was found or the sprite is not loaded.
     */
    public static Sprite[] sprites;
    // the empty margin around each sprite's art
    public static int[] spriteMargins;

    public static void load() {
        fonts = new TextUtil[]{
            new TextUtil(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0x000000),
            new TextUtil(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 0x101010),
            new TextUtil(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0xFFFFFF)};
        // With 12 cards the table has 51 entries, the last 12 for card pictures.
        sprites = new Sprite[39 + CardData.cardCount()];
        spriteMargins = new int[sprites.length];

        for(int id = 0; id < 39; ++id) {
            loadSprite(id);
        }

        // The arrow size is half of frame 0 of sprite 2, a 4 x 2 grid, so sprite 2 must have
        // loaded.
        ScrollArrows.halfWidth = sprites[2].frameWidth(0) / 2;
        ScrollArrows.halfHeight = sprites[2].frameHeight(0) / 2;
    }

    public static void loadSprite(int id) {
        int columns = 1;
        int rows = 1;
        // Only these ids are grids; every other sprite is one frame.
        switch(id) {
            case 2:
                columns = 4;
                rows = 2;
                break;
            case 5:
                columns = 3;
                break;
            case 10:
                rows = 4;
                break;
            case 36:
                columns = 4;
                break;
            case 37:
                columns = 12;
                break;
            default:
                break;
        }

        try {
            // The file name is the id, so id 41 reads /41.png.
            sprites[id] = new Sprite(Image.createImage("/" + id + ".png"), columns, rows);
        } catch (IOException e) {
            // ids without art stay empty
            sprites[id] = null;
        }
    }

    public static void unloadSprite(int id) {
        sprites[id] = null;
    }

    // the whole resource
    static byte[] read(String name) {
        try {
            InputStream in = Resources.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // read returns -1 at the end of the stream, which stops the loop.
            while((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }

            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            // The failure is rethrown unchecked with the resource name as its message.
            throw new RuntimeException(name);
        }
    }

    // the pieces of a text between separators, each trimmed
    static String[] split(String text, char separator) {
        Vector pieces = new Vector();
        int start = 0;
        int end;
        // Each separator closes a piece, so n separators give n + 1 pieces: "a;;b" gives "a", ""
        // and "b", and a trailing separator adds an empty last piece, which CardData avoids by
        // trimming the text first.
        while((end = text.indexOf(separator, start)) >= 0) {
            pieces.addElement(text.substring(start, end).trim());
            start = end + 1;
        }

        pieces.addElement(text.substring(start).trim());
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }
}
