/*
 * Holds the general chat options with their defaults for logging, timestamps and unread markers,
 * read and written through TabbySettings as part of tabbychat.json.
 */
package mnm.mods.tabbychat.settings;

import mnm.mods.tabbychat.util.TimeStamps;
import mnm.mods.util.config.Value;

public class GeneralSettings {

    public final Value<Boolean> logChat = new Value<>(false);
    public final Value<Boolean> splitLog = new Value<>(false);
    public final Value<Boolean> timestampChat = new Value<>(false);
    public final Value<TimeStamps> timestampStyle = new Value<>(TimeStamps.MILITARY);
    /**
     * Null by default; because TabbySettings' Gson calls serializeNulls, the file still gets this
     * entry, with a null value.
     */
    public final Value<Integer> timestampColor = new Value<>(null);
    public final Value<Boolean> unreadFlashing = new Value<>(true);
    public final Value<Boolean> unreadCounter = new Value<>(true);
}
