package mnm.mods.tabbychat.gui.settings;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A read-only row: the label at the left, its value at the right. It takes no clicks.
 */
public class TcInfoRow extends TcWidget {

    private final Component value;

    public TcInfoRow(int x, int y, int w, int h, Component label, Component value) {
        super(x, y, w, h, label);
        this.value = value;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click is never consumed and never focuses this row.
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        drawRow(g);
        drawLabel(g);
        drawRight(g, value, TcTheme.MUTED);
    }
}
