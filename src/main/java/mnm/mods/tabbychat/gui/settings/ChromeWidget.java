package mnm.mods.tabbychat.gui.settings;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * A widget that only draws, over the whole screen: the modal frame behind a screen's widgets.
 * It takes no clicks.
 */
public class ChromeWidget extends AbstractWidget {

    public interface Drawer {
        void draw(GuiGraphics g, int mouseX, int mouseY, float partialTick);
    }

    private final Drawer drawer;

    public ChromeWidget(int width, int height, Drawer drawer) {
        // The widget sits at the origin with no message, sized to cover the whole screen.
        super(0, 0, width, height, Component.empty());
        this.drawer = drawer;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Returning false never consumes a click, so it goes on to the widgets added after this
        // one.
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        drawer.draw(g, mouseX, mouseY, partialTick);
    }
}
