/*
 * Wraps an image with the number of columns and rows it is cut into. draw shows the whole image
 * and drawCell one frame; both pass through drawRegion, which turns the anchor point into a
 * top-left corner via TextUtil.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An image cut into a grid of equal frames, counted across then down.
public final class Sprite {
    private final Image image;
    private final int columns;
    private final int rows;

    public Sprite(Image image, int columns, int rows) {
        this.image = image;
        this.columns = columns;
        this.rows = rows;
    }

    public int getWidth() {
        return this.image.getWidth();
    }

    public int getHeight() {
        return this.image.getHeight();
    }

    /**
     * Every frame has the same size, so the frame index is not used; leftover pixels of an uneven
     * division are dropped.
     */
    public int frameWidth(int frame) {
        return this.image.getWidth() / this.columns;
    }

    public int frameHeight(int frame) {
        return this.image.getHeight() / this.rows;
    }

    public void draw(Graphics graphics, int x, int y, int anchor) {
        this.drawRegion(graphics, 0, 0, this.getWidth(), this.getHeight(), x, y, anchor);
    }

    public void drawCell(Graphics graphics, int x, int y, int cell, int anchor) {
        int width = this.frameWidth(cell);
        int height = this.frameHeight(cell);
        // Frames count across then down: in sprite 2's 4-column grid, cell 6 is column 2, row 1.
        this.drawRegion(graphics, cell % this.columns * width, cell / this.columns * height, width, height, x, y, anchor);
    }

    private void drawRegion(Graphics graphics, int sourceX, int sourceY, int width, int height, int x, int y, int anchor) {
        // Transform 0 draws the region unrotated and unmirrored.
        graphics.drawRegion(this.image, sourceX, sourceY, width, height, 0, TextUtil.left(x, width, anchor), TextUtil.top(y, height, anchor), Graphics.TOP | Graphics.LEFT);
    }
}
