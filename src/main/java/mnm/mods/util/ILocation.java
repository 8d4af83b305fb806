/*
 * Describes a rectangle by its position and size, with defaults that copy it into a mutable
 * Location or an AWT Rectangle.
 */
package mnm.mods.util;

import java.awt.Rectangle;

public interface ILocation {

    int getXPos();

    int getYPos();

    int getWidth();

    int getHeight();

    default Location copy() {
        return new Location(getXPos(), getYPos(), getWidth(), getHeight());
    }

    default Rectangle asRectangle() {
        return new Rectangle(getXPos(), getYPos(), getWidth(), getHeight());
    }
}
