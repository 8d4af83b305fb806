// Stand-in for the game's window: a real GLFW window without a rendering context.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class Window {

    private final long handle;
    private double guiScale = 2.0;

    public Window(int width, int height) {
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start (is there an X display?)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        handle = GLFW.glfwCreateWindow(width, height, "Minecraft", 0L, 0L);
        if (handle == 0L) {
            throw new IllegalStateException("GLFW could not open a window");
        }
        GLFW.glfwShowWindow(handle);
    }

    public long getWindow() {
        return handle;
    }

    public int getScreenWidth() {
        int[] w = new int[1], h = new int[1];
        GLFW.glfwGetWindowSize(handle, w, h);
        return w[0];
    }

    public int getScreenHeight() {
        int[] w = new int[1], h = new int[1];
        GLFW.glfwGetWindowSize(handle, w, h);
        return h[0];
    }

    public double getGuiScale() {
        return guiScale;
    }

    public void setGuiScale(double guiScale) {
        this.guiScale = guiScale;
    }

    /**
     * The size is computed from the live GLFW window on every call. The game's Window instead
     * stores the scaled size when setGuiScale runs.
     */
    public int getGuiScaledWidth() {
        return (int) Math.ceil(getScreenWidth() / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(getScreenHeight() / guiScale);
    }
}
