/*
 * Holds one server's settings: default-tab options, user filters and the ordered channel list.
 * load reads the file for an address, or builds the defaults when there is no file, and then keeps
 * that address so that a later save writes back to the same file.
 */
package mnm.mods.tabbychat.settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.extra.filters.UserFilter;
import mnm.mods.util.config.Value;

/**
 * One server's settings, filters and channels, kept in servers/&lt;address&gt;.json in the data folder.
 */
public class ServerSettings {

    public static class General {
        public final Value<Boolean> useDefaultTab = new Value<>(true);
        public final Value<List<String>> ignoredChannels = new Value<>(new ArrayList<>());
    }

    /**
     * Transient, so Gson neither writes it nor reads it. load sets it after reading, and save
     * depends on that.
     */
    private transient String address;
    public final General general = new General();
    public final Value<List<UserFilter>> filters = new Value<>(new ArrayList<>());
    /** The tabs in order, with every setting a channel holds. */
    public final Value<List<ChatChannel>> channels = new Value<>(new ArrayList<>());

    private static File file(File dataFolder, String address) {
        // Every character that is not a word character, dot or hyphen becomes an underscore, so an
        // address such as host:25565 gives servers/host_25565.json.
        return new File(dataFolder, "servers/" + address.replaceAll("[^\\w.-]", "_") + ".json");
    }

    public static ServerSettings load(File dataFolder, String address) {
        ServerSettings s = TabbySettings.read(file(dataFolder, address), ServerSettings.class);
        s.address = address;
        return s;
    }

    public void save(File dataFolder) {
        TabbySettings.write(file(dataFolder, address), this);
    }
}
