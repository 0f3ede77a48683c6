// The deck, read from /cards.txt: a line of category labels, a line of their units, then a line a
// card with its name, one value a category and its description, all separated by ';' (ASCII).
public final class CardData {
    // each card's picture as PNG bytes, the same pictures as the sprites 39+card
    public static byte[][] imageData;
    private static String[] labels;
    private static String[] units;
    private static String[][] cards;

    public static void load() {
        // The trim drops a trailing newline, so the last line read is a card. split trims each
        // piece, which also drops any '\r'.
        String[] lines = Resources.split(new String(Resources.read("/cards.txt")).trim(), '\n');
        labels = Resources.split(lines[0], ';');
        units = Resources.split(lines[1], ';');
        // The file needs at least the two header lines. Every line after them is one card.
        cards = new String[lines.length - 2][];
        imageData = new byte[cards.length][];

        for(int card = 0; card < cards.length; ++card) {
            cards[card] = Resources.split(lines[card + 2], ';');
            // Each card needs its picture file; a missing one fails the whole load.
            imageData[card] = Resources.read("/" + (39 + card) + ".png");
        }

    }

    public static int rowCount() {
        return labels.length;
    }

    public static int cardCount() {
        return cards.length;
    }

    public static String rowLabel(int row) {
        return labels[row];
    }

    public static int valueOf(int card, int row) {
        // Column 0 is the name, and row r sits at column 1 + r. A value that is not a number
        // throws.
        return Integer.parseInt(cards[card][1 + row]);
    }

    public static String valueString(int card, int row) {
        // For example "110 km/h" for card 1, row 2.
        return new StringBuffer().append(valueOf(card, row)).append(" ").append(units[row]).toString();
    }

    public static String nameOf(int card) {
        return cards[card][0];
    }

    public static String description(int card) {
        // The description follows the last value: with 6 rows, column 7.
        return cards[card][1 + labels.length];
    }
}
