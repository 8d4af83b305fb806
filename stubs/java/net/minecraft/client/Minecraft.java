// Stand-in for the game's client: holds the window, input, options, font, gui, screen and
// connection, and runs one tick and frame at a time. It draws nothing; the font records text.
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.locale.Language;

import org.lwjgl.glfw.GLFW;

public class Minecraft {

    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    private final Window window = new Window(854, 480);
    public final MouseHandler mouseHandler;
    public final KeyboardHandler keyboardHandler;
    public final Gui gui;
    public Screen screen;
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ClientPacketListener connection;

    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        Language.getInstance().load("minecraft");
        this.mouseHandler = new MouseHandler(this);
        this.keyboardHandler = new KeyboardHandler(this);
        this.gui = new Gui(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** What the connect screen does: opens a connection to the server at that address. */
    public ClientPacketListener connect(String address) {
        connection = new ClientPacketListener(this, address);
        return connection;
    }

    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public void openChatScreen(String initial) {
        setScreen(new ChatScreen(initial));
    }

    /**
     * Always queues until the next runTick; the game runs the task at once when called on its own
     * thread outside another task.
     */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One game tick and one frame: input events, queued tasks, the gui tick, then drawing. */
    public void runTick() {
        GLFW.glfwPollEvents();
        for (Runnable r; (r = tasks.poll()) != null; ) {
            r.run();
        }
        gui.tick();
        font.drawn.clear();
        GuiGraphics graphics = new GuiGraphics(this);
        int mx = (int) mouseHandler.guiX();
        int my = (int) mouseHandler.guiY();
        gui.render(graphics, mx, my);
        if (screen != null) {
            // The partial tick is always 0 here.
            screen.render(graphics, mx, my, 0f);
        }
    }
}
