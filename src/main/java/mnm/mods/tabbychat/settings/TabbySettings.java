/*
 * Loads and saves the global settings as pretty-printed JSON, and provides the shared read and
 * write that ServerSettings also uses. Gson builds each settings object through its no-argument
 * constructor, so any key missing from the file keeps the default from its field initializer.
 */
package mnm.mods.tabbychat.settings;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The mod's settings, kept in tabbychat.json in the data folder.
 */
public class TabbySettings {

    static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().create();
    private static final String FILE = "tabbychat.json";

    public final GeneralSettings general = new GeneralSettings();
    public final AdvancedSettings advanced = new AdvancedSettings();
    public final KeybindSettings keybinds = new KeybindSettings();

    public static TabbySettings load(File dataFolder) {
        return read(new File(dataFolder, FILE), TabbySettings.class);
    }

    public void save(File dataFolder) {
        write(new File(dataFolder, FILE), this);
    }

    /** The file's settings, or the defaults when there is no file. */
    static <T> T read(File file, Class<T> type) {
        if (!file.isFile()) {
            // Parsing an empty object still goes through Gson, so every field keeps its
            // initializer default, just as a file with no keys would.
            return GSON.fromJson("{}", type);
        }
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return GSON.fromJson(in, type);
        } catch (IOException e) {
            // Read failures are rethrown unchecked, so load callers need no throws clause but
            // still see the error.
            throw new UncheckedIOException(e);
        }
    }

    static void write(File file, Object settings) {
        // Creates the missing parent folders, such as servers for a ServerSettings file, before
        // the writer opens the file.
        file.getParentFile().mkdirs();
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            GSON.toJson(settings, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
