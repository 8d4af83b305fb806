// Stand-in for the game's options: the chat options the mod reads.
package net.minecraft.client;

import net.minecraft.world.entity.player.ChatVisiblity;

/**
 * Keeps the three chat options at fixed starting values and never loads or saves them, unlike the
 * game's options.
 */
public class Options {

    private final OptionInstance<Double> chatScale = new OptionInstance<>(1.0);
    private final OptionInstance<Double> chatOpacity = new OptionInstance<>(1.0);
    private final OptionInstance<ChatVisiblity> chatVisibility = new OptionInstance<>(ChatVisiblity.FULL);

    public OptionInstance<Double> chatScale() {
        return chatScale;
    }

    public OptionInstance<Double> chatOpacity() {
        return chatOpacity;
    }

    public OptionInstance<ChatVisiblity> chatVisibility() {
        return chatVisibility;
    }
}
