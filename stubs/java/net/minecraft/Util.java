// Stand-in for the game's platform helpers: opening a file or link is recorded, not done.
package net.minecraft;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Util {

    public static final class OS {
        public final List<String> opened = new ArrayList<>();

        public void openFile(File file) {
            opened.add(file.getAbsolutePath());
        }

        public void openUri(String uri) {
            opened.add(uri);
        }
    }

    private static final OS PLATFORM = new OS();

    public static OS getPlatform() {
        return PLATFORM;
    }
}
