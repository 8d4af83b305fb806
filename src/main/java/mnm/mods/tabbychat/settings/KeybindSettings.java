package mnm.mods.tabbychat.settings;

import mnm.mods.util.config.Value;

import org.lwjgl.glfw.GLFW;

/**
 * Channel navigation keys; the chat screen only dispatches keys pressed with a modifier.
 */
public class KeybindSettings {

    /**
     * Keys are GLFW key codes and mods are GLFW modifier bit masks; the defaults pair Alt with the
     * right and left arrows.
     */
    public final Value<Integer> nextChannelKey = new Value<>(GLFW.GLFW_KEY_RIGHT);
    public final Value<Integer> nextChannelMods = new Value<>(GLFW.GLFW_MOD_ALT);
    public final Value<Integer> prevChannelKey = new Value<>(GLFW.GLFW_KEY_LEFT);
    public final Value<Integer> prevChannelMods = new Value<>(GLFW.GLFW_MOD_ALT);
}
