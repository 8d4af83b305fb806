package stubs;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;

import org.lwjgl.glfw.GLFW;

/** Test helpers: a game with an empty data folder, drawn text lookup and real mouse input. */
public final class TestGame {

    private static Robot robot;

    private TestGame() {}

    /** Starts the game and the mod on an empty game folder, with no screen open and no key held. */
    public static Minecraft fresh() {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            mc.setScreen(null);
            for (int key : new int[] {GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_LEFT_ALT}) {
                mc.keyboardHandler.keyPress(mc.getWindow().getWindow(), key, 0, GLFW.GLFW_RELEASE, 0);
            }
        }
        // Reverse order deletes files before their folders. A missing folder is fine, and failed
        // deletes are ignored.
        try (Stream<java.nio.file.Path> files = Files.walk(new File(System.getProperty("game.dir")).toPath())) {
            files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        } catch (java.nio.file.NoSuchFileException e) {
            // nothing to clear
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Host.start();
    }

    /** The last text drawn this frame that starts with the given text. */
    public static Font.Drawn drawn(Minecraft mc, String start) {
        // reduce keeps the last match, so the latest draw of repeated text wins. The error lists
        // all drawn text.
        return mc.font.drawn.stream().filter(d -> d.text().startsWith(start)).reduce((a, b) -> b)
                .orElseThrow(() -> new AssertionError("not drawn: " + start + " in " + mc.font.drawn));
    }

    /** Moves the real pointer to gui coordinates over the game window, then runs a few frames. */
    public static void mouseTo(Minecraft mc, double guiX, double guiY) {
        int[] wx = new int[1], wy = new int[1];
        GLFW.glfwGetWindowPos(mc.getWindow().getWindow(), wx, wy);
        double scale = mc.getWindow().getGuiScale();
        // Gui to screen pixels: gui x 50 at scale 2 in a window at x 100 is 200.
        robot().mouseMove(wx[0] + (int) (guiX * scale), wy[0] + (int) (guiY * scale));
        frames(mc, 3);
    }

    /** A real left-button drag between two gui points. */
    public static void drag(Minecraft mc, double x1, double y1, double x2, double y2) {
        mouseTo(mc, x1, y1);
        robot().mousePress(InputEvent.BUTTON1_DOWN_MASK);
        frames(mc, 3);
        // Passes the midpoint so the game sees motion between press and release.
        mouseTo(mc, (x1 + x2) / 2, (y1 + y2) / 2);
        mouseTo(mc, x2, y2);
        robot().mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        frames(mc, 3);
    }

    public static void frames(Minecraft mc, int n) {
        for (int i = 0; i < n; i++) {
            // 30 ms lets the OS deliver the robot's events before the tick.
            robot().delay(30);
            mc.runTick();
        }
    }

    private static Robot robot() {
        try {
            // One Robot, made on first use. It throws when there is no display.
            return robot != null ? robot : (robot = new Robot());
        } catch (java.awt.AWTException e) {
            throw new IllegalStateException(e);
        }
    }
}
