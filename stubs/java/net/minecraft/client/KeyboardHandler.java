// Stand-in for the game's keyboard handler: GLFW key and char events go to the open screen, T
// opens the chat, held keys are tracked for the modifier queries, and it keeps the clipboard.
package net.minecraft.client;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {

    private final Minecraft mc;
    private final Set<Integer> held = new HashSet<>();
    private String clipboard = "";

    KeyboardHandler(Minecraft mc) {
        this.mc = mc;
        GLFW.glfwSetKeyCallback(mc.getWindow().getWindow(), this::keyPress);
        GLFW.glfwSetCharModsCallback(mc.getWindow().getWindow(), this::charTyped);
    }

    public void keyPress(long window, int key, int scanCode, int action, int mods) {
        if (action == GLFW.GLFW_RELEASE) {
            held.remove(key);
            return;
        }
        held.add(key);
        if (mc.screen != null) {
            mc.screen.keyPressed(key, scanCode, mods);
        } else if (key == GLFW.GLFW_KEY_T && action == GLFW.GLFW_PRESS) {
            mc.openChatScreen("");
        }
    }

    public void charTyped(long window, int codePoint, int mods) {
        if (mc.screen != null) {
            mc.screen.charTyped((char) codePoint, mods);
        }
    }

    public boolean isKeyDown(int key) {
        return held.contains(key);
    }

    public void setClipboard(String text) {
        // Kept in this object only; the game sets the system clipboard.
        clipboard = text;
    }

    public String getClipboard() {
        return clipboard;
    }
}
