/*
 * Base for gui parts that store a location relative to their parent and resolve it to screen
 * coordinates by walking up the parent chain. The draw, update and close hooks do nothing until a
 * subclass overrides them, and each subclass must report its minimum size.
 */
package mnm.mods.util.gui;

import java.awt.Dimension;
import java.awt.Rectangle;

import mnm.mods.util.ILocation;
import mnm.mods.util.Location;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * A part of a gui with a location relative to its parent.
 */
public abstract class GuiComponent {

    protected final Minecraft mc = Minecraft.getInstance();
    /**
     * Starts as an empty rectangle at the origin, so a component has a location before setLocation
     * is called.
     */
    private ILocation location = new Location(0, 0, 0, 0);
    private GuiComponent parent;

    public ILocation getLocation() {
        return location;
    }

    public void setLocation(ILocation location) {
        this.location = location;
    }

    public void setParent(GuiComponent parent) {
        this.parent = parent;
    }

    /** The location on screen: this location moved by every parent's. */
    public ILocation getActualLocation() {
        ILocation loc = getLocation();
        if (parent == null) {
            return loc;
        }
        ILocation p = parent.getActualLocation();
        // Copies before moving so that the stored relative location stays unchanged. For example,
        // a child at 5,5 under a parent at 100,20 reports 105,25.
        return loc.copy().move(p.getXPos(), p.getYPos());
    }

    public Rectangle getBounds() {
        // Built from the relative location, not the on-screen one.
        return getLocation().asRectangle();
    }

    public boolean isVisible() {
        return true;
    }

    public void drawComponent(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    public void updateComponent() {
    }

    public void onClosed() {
    }

    public abstract Dimension getMinimumSize();
}
