/*
 * Checks the simplest path from end to end: a system chat message from a joined server is stored
 * in the default channel and drawn on the next tick.
 */
package mnm.mods.tabbychat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import stubs.Host;
import stubs.TestGame;

class StartTest {

    @Test
    void deliveredMessageLandsInDefaultChannelAndIsDrawn() {
        Minecraft mc = TestGame.fresh();
        Host.join("localhost").handleSystemChat(Component.literal("<Alex> hello there"));
        // The tick draws the chat, and the test font records each string it draws so the assertion
        // can find it.
        mc.runTick();

        assertEquals("<Alex> hello there",
                ChatChannel.DEFAULT_CHANNEL.getMessages().get(0).getMessageWithOptionalTimestamp().getString());
        assertTrue(mc.font.drawn.stream().anyMatch(d -> d.text().equals("<Alex> hello there")));
    }
}
