/*
 * Holds the advanced chat options with their defaults, such as keeping chat open, background
 * opacity, fade time and history length; each is a Value, so Gson stores it as an object with a
 * value field.
 */
package mnm.mods.tabbychat.settings;

import mnm.mods.tabbychat.util.ChatVisibility;
import mnm.mods.util.config.Value;

public class AdvancedSettings {

    public final Value<Boolean> keepChatOpen = new Value<>(false);
    public final Value<Boolean> hideTag = new Value<>(false);
    public final Value<ChatVisibility> visibility = new Value<>(ChatVisibility.NORMAL);
    public final Value<Double> bgOpacity = new Value<>(1.0);
    public final Value<Double> unfocHeight = new Value<>(0.5);
    public final Value<Integer> fadeTime = new Value<>(200);
    public final Value<Integer> historyLen = new Value<>(100);
}
