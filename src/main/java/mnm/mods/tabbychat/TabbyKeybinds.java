/*
 * Turns a raw GLFW key press into chat actions: selecting a channel bound to that key, or stepping
 * to the next or previous channel. Both dispatch methods check the key code, then the TabbyChat
 * instance and chat manager, and return false if any is missing. Modifier bits are masked to the
 * same four flags on both sides before an exact comparison. A true result means the press was
 * handled.
 */
package mnm.mods.tabbychat;

import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.settings.KeybindSettings;

import org.lwjgl.glfw.GLFW;

public final class TabbyKeybinds {

    /**
     * Lock-state bits that GLFW can report, such as Caps Lock or Num Lock, fall outside this mask,
     * so they never stop a binding from matching.
     */
    public static final int MOD_MASK = GLFW.GLFW_MOD_SHIFT | GLFW.GLFW_MOD_CONTROL
            | GLFW.GLFW_MOD_ALT | GLFW.GLFW_MOD_SUPER;

    private TabbyKeybinds() {}

    /**
     * Channels are tried in getChannels order, and the first ChatChannel whose key and masked
     * modifiers both match becomes active. The match is exact: a binding with null mods needs 0,
     * so pressing the same key with Shift (effectiveMods 1) skips it.
     */
    public static boolean dispatchChannelBind(int keyCode, int mods) {
        if (keyCode < 0) {
            return false;
        }
        int effectiveMods = mods & MOD_MASK;
        TabbyChat tc = TabbyChat.getInstance();
        if (tc == null) {
            return false;
        }
        ChatManager cm = tc.getChat();
        if (cm == null) {
            return false;
        }
        for (Channel ch : cm.getChannels()) {
            // Only ChatChannel carries a keybind, so other Channel types are passed over.
            if (!(ch instanceof ChatChannel cc)) {
                continue;
            }
            Integer bound = cc.getKeyBind();
            if (bound == null || bound != keyCode) {
                continue;
            }
            Integer boundMods = cc.getKeyBindMods();
            int needed = boundMods == null ? 0 : (boundMods & MOD_MASK);
            if (needed != effectiveMods) {
                continue;
            }
            cm.setActiveChannel(ch);
            return true;
        }
        return false;
    }

    /**
     * The next-channel binding is checked first, so if next and previous share the same key and
     * modifiers, only the next binding fires.
     */
    public static boolean dispatchNavigation(int keyCode, int mods) {
        if (keyCode < 0) {
            return false;
        }
        TabbyChat tc = TabbyChat.getInstance();
        if (tc == null || tc.settings == null) {
            return false;
        }
        ChatManager cm = tc.getChat();
        if (cm == null) {
            return false;
        }
        KeybindSettings kb = tc.settings.keybinds;
        int effectiveMods = mods & MOD_MASK;
        if (matches(kb.nextChannelKey.get(), kb.nextChannelMods.get(), keyCode, effectiveMods)) {
            cm.cycleActiveChannel(1);
            return true;
        }
        if (matches(kb.prevChannelKey.get(), kb.prevChannelMods.get(), keyCode, effectiveMods)) {
            cm.cycleActiveChannel(-1);
            return true;
        }
        return false;
    }

    /**
     * A null or negative wanted key means unbound and never matches; null wanted mods count as no
     * modifiers. gotMods must already be masked by the caller.
     */
    private static boolean matches(Integer wantKey, Integer wantMods, int gotKey, int gotMods) {
        if (wantKey == null || wantKey < 0) {
            return false;
        }
        int wm = wantMods == null ? 0 : wantMods & MOD_MASK;
        return wantKey == gotKey && wm == gotMods;
    }
}
