// Stand-in for the game's text style: a colour and a click event; unset parts come from the parent.
package net.minecraft.network.chat;

/**
 * No bold, italic or hover, unlike the game's style.
 */
public record Style(Integer color, ClickEvent clickEvent) {

    public static final Style EMPTY = new Style(null, null);

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public Integer getColor() {
        return color;
    }

    public Style withColor(Integer color) {
        return new Style(color, clickEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, clickEvent);
    }

    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color,
                clickEvent != null ? clickEvent : parent.clickEvent);
    }
}
