package mnm.mods.tabbychat.extra.filters;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;

/**
 * Sends messages whose text matches its pattern to its channels ("#name", or "@name" for a PM).
 */
public class UserFilter {

    public static class Settings {
        private boolean regex;
        private boolean raw;
        private final Set<String> channels = new LinkedHashSet<>();

        public void setRegex(boolean regex) {
            this.regex = regex;
        }

        public void setRaw(boolean raw) {
            this.raw = raw;
        }

        public Set<String> getChannels() {
            return channels;
        }
    }

    private String name;
    private String pattern;
    private final Settings settings = new Settings();
    /**
     * Not saved; matches compiles it from pattern when missing.
     */
    private transient Pattern compiled;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Throws PatternSyntaxException when the filter is a regex and the pattern is not valid. */
    public void setPattern(String pattern) {
        // The regex flag is read only here, so set it before the pattern. Compiling first keeps
        // the old pattern when this throws; plain patterns are quoted and match literally.
        this.compiled = Pattern.compile(settings.regex ? pattern : Pattern.quote(pattern));
        this.pattern = pattern;
    }

    public Settings getSettings() {
        return settings;
    }

    /** Raw filters match the text as received; others match it with formatting codes removed. */
    public boolean matches(Component text) {
        if (compiled == null) {
            setPattern(pattern);
        }
        String s = text.getString();
        // A section sign and the character after it form one formatting code and are dropped; find
        // matches anywhere in the text.
        return compiled.matcher(settings.raw ? s : s.replaceAll("\u00a7.", "")).find();
    }
}
