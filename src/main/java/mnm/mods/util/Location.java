/*
 * A mutable rectangle. move and setHeight change it in place and return it, so the calls can be
 * chained.
 */
package mnm.mods.util;

public class Location implements ILocation {

    private int xPos, yPos, width, height;

    public Location(int xPos, int yPos, int width, int height) {
        this.xPos = xPos;
        this.yPos = yPos;
        this.width = width;
        this.height = height;
    }

    /**
     * Adds an offset instead of setting a position; GuiComponent uses this to add a parent's
     * position to a child's.
     */
    public Location move(int x, int y) {
        this.xPos += x;
        this.yPos += y;
        return this;
    }

    public Location setHeight(int height) {
        this.height = height;
        return this;
    }

    @Override public int getXPos() { return xPos; }
    @Override public int getYPos() { return yPos; }
    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
}
