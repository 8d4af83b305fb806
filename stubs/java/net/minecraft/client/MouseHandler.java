// Stand-in for the game's mouse handler: reads the pointer from GLFW and hands presses,
// releases and wheel turns to the open screen in gui coordinates, as the game does.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class MouseHandler {

    private final Minecraft mc;

    MouseHandler(Minecraft mc) {
        this.mc = mc;
        long handle = mc.getWindow().getWindow();
        GLFW.glfwSetMouseButtonCallback(handle, (w, button, action, mods) -> {
            if (mc.screen == null) {
                return;
            }
            if (action == GLFW.GLFW_PRESS) {
                mc.screen.mouseClicked(guiX(), guiY(), button);
            } else if (action == GLFW.GLFW_RELEASE) {
                mc.screen.mouseReleased(guiX(), guiY(), button);
            }
        });
        GLFW.glfwSetScrollCallback(handle, (w, dx, dy) -> {
            if (mc.screen != null) {
                // Passes raw wheel offsets; the game first scales them by the wheel sensitivity
                // option.
                mc.screen.mouseScrolled(guiX(), guiY(), dx, dy);
            }
        });
    }

    public double xpos() {
        double[] x = new double[1], y = new double[1];
        GLFW.glfwGetCursorPos(mc.getWindow().getWindow(), x, y);
        return x[0];
    }

    public double ypos() {
        double[] x = new double[1], y = new double[1];
        GLFW.glfwGetCursorPos(mc.getWindow().getWindow(), x, y);
        return y[0];
    }

    double guiX() {
        return xpos() / mc.getWindow().getGuiScale();
    }

    double guiY() {
        return ypos() / mc.getWindow().getGuiScale();
    }
}
