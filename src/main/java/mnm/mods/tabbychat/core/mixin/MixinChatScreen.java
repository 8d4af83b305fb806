/*
 * Replaces the vanilla chat screen's input and event handling with TabbyChat's chat box, mixed
 * into ChatScreen. The constructor hook caches the chat GUI and manager and may pre-fill the
 * active channel's prefix. init then swaps in the manager's edit box and rebuilds command
 * suggestions around it. Mouse, scroll and key hooks go first to the chat box's tray, area and
 * scrollbar, and Enter sends input in 256-character pieces. Every hook runs only once the
 * constructor has stored the two cached references, and removed clears the shared input and the
 * selections.
 */
package mnm.mods.tabbychat.core.mixin;

import java.util.ArrayList;
import java.util.List;

import mnm.mods.tabbychat.ChatManager;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.TabbyKeybinds;
import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.api.events.ChatScreenEvents;
import mnm.mods.tabbychat.core.ChatComponentTC;
import mnm.mods.tabbychat.gui.ChatArea;
import mnm.mods.tabbychat.gui.ChatBox;
import mnm.mods.tabbychat.gui.ChatTray;
import mnm.mods.tabbychat.gui.TextBox;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChatScreen.class)
public abstract class MixinChatScreen extends Screen {

    @Shadow
    protected EditBox input;

    @Shadow
    private String initial;

    @Shadow
    private CommandSuggestions commandSuggestions;

    /**
     * Set only in onConstruct; stays null when TabbyChat or its chat GUI is missing, and then
     * every hook does nothing and leaves vanilla behaviour in place.
     */
    private ChatComponentTC tc_chatGui;

    private ChatManager tc_chat;

    @Shadow
    public abstract void handleChatInput(String message, boolean addToHistory);

    protected MixinChatScreen(Component title) {
        super(title);
    }

    /**
     * Runs after the vanilla constructor has stored the initial text. When the screen opens empty
     * and the active channel shows a non-empty prefix, that prefix and a space are pre-filled, so
     * a prefix "/g" gives "/g ".
     */
    @Inject(method = "<init>(Ljava/lang/String;)V", at = @At(value = "RETURN"))
    private void onConstruct(String initialText, CallbackInfo ci) {
        TabbyChat tc = TabbyChat.getInstance();
        if ((tc == null) || (tc.getChatGui() == null)) {
            return;
        }
        this.tc_chatGui = tc.getChatGui();
        this.tc_chat = tc_chatGui.getChatManager();
        final var chan = this.tc_chat.getActiveChannel();
        if (this.initial.isEmpty() && !chan.isPrefixHidden() && !chan.getPrefix().isEmpty()) {
            this.initial = chan.getPrefix() + " ";
        }
    }

    /**
     * A Redirect with no ordinal matches every GuiGraphics.fill call inside render, so any fill
     * drawn there is dropped, not just the input background.
     */
    @Redirect(method = "render(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;fill(IIIII)V"))
    private void tc$suppressInputBg(GuiGraphics graphics,
            int x1, int y1, int x2, int y2, int color) {
        // no-op: suppresses the vanilla input background
    }

    @Inject(method = "init()V", at = @At(value = "RETURN"))
    private void onInit(CallbackInfo ci) {
        if (this.tc_chatGui == null)
            return;

        // The edit box belongs to the chat manager and is reused by each ChatScreen, so init can
        // run on it more than once (for example on resize); it is laid out each time as a 12-pixel
        // strip along the bottom.
        final EditBox tcInput = this.tc_chat.getChatBox().getChatInput().getEditBox();

        tcInput.setX(4);
        tcInput.setY(this.height - 12);
        tcInput.setWidth(this.width - 4);
        tcInput.setHeight(12);

        // Preserve current text before switching instances.
        String transferValue = "";
        // When init runs again, input is already the TabbyChat box and nothing is moved. Otherwise
        // the vanilla box's text is carried over, but only into an empty TabbyChat box, and the
        // vanilla widget is removed.
        if (this.input != null && this.input != tcInput) {
            transferValue = this.input.getValue();
            this.removeWidget(this.input);
        }

        this.input = tcInput;
        // The responder is cleared so that the setValue below fires no callback before the new
        // suggestions object exists.
        tcInput.setResponder(null);

        if (!transferValue.isEmpty()) {
            if (tcInput.getValue().isEmpty()) {
                tcInput.setValue(transferValue);
            }
        }

        // Registering the box as a widget and giving it screen focus is what lets it receive typed
        // characters and get drawn.
        this.addRenderableWidget(tcInput);
        tcInput.setFocused(true);
        this.setFocused(tcInput);

        // Re-create command suggestions to bind to our input instance.
        this.commandSuggestions = new CommandSuggestions(this.minecraft,
                (ChatScreen)(Object)this,
                this.input,
                this.font,
                false,
                false,
                1,
                10,
                true,
                0xD0000000
        );
        // The responder is attached only after the suggestions object exists, so each edit
        // refreshes suggestions; the immediate update covers text already in the box.
        this.commandSuggestions.setAllowSuggestions(true);

        this.input.setResponder(s -> this.commandSuggestions.updateCommandInfo());
        this.commandSuggestions.updateCommandInfo();

        // Posted last, so listeners see the final input and suggestions.
        this.tc_chatGui.getBus().post(new ChatScreenEvents.ChatInitEvent((ChatScreen)(Object)this));
    }

    /**
     * Mouse coordinates become chat-box-local by dividing by the chat scale and then subtracting
     * the bounds origin. With scale 0.5, mouseX 100 and bounds x 10, this gives mx 190. Clicks
     * outside the bounds go on to vanilla, and every click inside them is consumed.
     */
    @Inject(method = "mouseClicked(DDI)Z", at = @At("HEAD"), cancellable = true)
    private void onMouseClicked(double mouseX, double mouseY, int button,
            CallbackInfoReturnable<Boolean> cir) {
        if (this.tc_chat == null)
            return;
        ChatBox box = this.tc_chat.getChatBox();
        double scale = this.minecraft.options.chatScale().get();
        int mx = (int) (mouseX / scale - box.getBounds().x);
        int my = (int) (mouseY / scale - box.getBounds().y);

        if (mx >= 0 && my >= 0 && mx < box.getBounds().width && my < box.getBounds().height) {
            boolean altHeld = Screen.hasAltDown();
            if (button == 0 && altHeld) {
                box.getChatArea().toggleMessageSelectionAt(mouseX, mouseY);
                cir.setReturnValue(true);
                return;
            }
            // The tray is the top strip of the box. A left click starts a possible tab drag before
            // handleClick, even when handleClick then declines the click.
            if (my < ChatTray.getTrayHeight()) {
                if (button == 0) {
                    box.getTray().startTabDrag(mx, my);
                }
                boolean consumed = box.getTray().handleClick(mx, my, button);
                if (consumed) {
                    cir.setReturnValue(true);
                    return;
                }
            }
            if (button == 0) {
                boolean ctrlHeld = Screen.hasControlDown();
                if (ctrlHeld) {
                    box.getChatArea().beginSelection(mouseX, mouseY);
                    cir.setReturnValue(true);
                    return;
                }
                // A plain left click drops both kinds of selection before looking for clickable
                // text under the cursor.
                box.getChatArea().clearSelection();
                box.getChatArea().clearMessageSelection();
                var clicked = box.getChatArea().getChatComponent(mouseX, mouseY);
                if (clicked != null) {
                    float chatScale = (float) this.minecraft.options.chatScale().get().doubleValue();
                    // The x position is measured from the left edge of the text, which is what
                    // componentStyleAtWidth expects. With scale 1.0, mouseX 50, bounds x 4 and a
                    // margin m, the position is 46 - m.
                    int clickXInChat = (int)(mouseX / chatScale) - box.getBounds().x - ChatArea.getTextLeftMargin();
                    var style = this.minecraft.font.getSplitter()
                            .componentStyleAtWidth(clicked, clickXInChat);
                    if (style != null && handleComponentClicked(style)) {
                        cir.setReturnValue(true);
                        return;
                    }
                }
            }
            // The scrollbar is tried only after text clicks, and the box itself gets whatever
            // remains.
            if (box.getScrollbar().tryStartDrag(mx, my)) {
                cir.setReturnValue(true);
                return;
            }
            box.onMouseClick(mx, my, button);
            cir.setReturnValue(true);
        }
    }

    /**
     * Uses the same local-coordinate test as clicks. Inside the box, tray tabs take the scroll
     * first and otherwise the chat area scrolls; scrolls outside the box go to vanilla.
     */
    @Inject(method = "mouseScrolled(DDDD)Z", at = @At("HEAD"), cancellable = true)
    private void onMouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY,
            CallbackInfoReturnable<Boolean> cir) {
        if (this.tc_chat == null)
            return;
        ChatBox box = this.tc_chat.getChatBox();
        double scale = this.minecraft.options.chatScale().get();
        int mx = (int) (mouseX / scale - box.getBounds().x);
        int my = (int) (mouseY / scale - box.getBounds().y);
        if (mx >= 0 && my >= 0 && mx < box.getBounds().width && my < box.getBounds().height) {
            if (box.getTray().handleTabScroll(mx, my, scrollY)) {
                cir.setReturnValue(true);
                return;
            }
            box.getChatArea().handleScroll(scrollY);
            cir.setReturnValue(true);
        }
    }

    /**
     * The checks run in this order: Ctrl+C copy, modifier hotkeys, Enter, then Tab. Any key not
     * consumed falls through to the vanilla keyPressed.
     */
    @Inject(method = "keyPressed(III)Z", at = @At("HEAD"), cancellable = true)
    private void onKeyPressedHead(int key, int scanCode, int modifiers,
            CallbackInfoReturnable<Boolean> cir) {
        // Ctrl+C copies the selected chat text, if any
        if (key == GLFW.GLFW_KEY_C && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0
                && this.tc_chat != null) {
            ChatArea area = this.tc_chat.getChatBox().getChatArea();
            // A message selection wins over a text selection. If neither yields text, Ctrl+C goes
            // on to the hotkey checks and to vanilla.
            if (area.hasMessageSelection()) {
                String sel = area.getSelectedMessagesText();
                if (!sel.isEmpty()) {
                    this.minecraft.keyboardHandler.setClipboard(sel);
                    cir.setReturnValue(true);
                    return;
                }
            }
            // Otherwise copy the text selection
            String sel = area.getSelectedText();
            if (!sel.isEmpty()) {
                this.minecraft.keyboardHandler.setClipboard(sel);
                cir.setReturnValue(true);
                return;
            }
        }

        // User-configured navigation + channel-bind hotkeys.
        if (this.tc_chat != null && modifiers != 0) {
            // Runs only while some modifier is held. Navigation is tried before channel binds, so
            // a combination bound to both triggers navigation.
            if (TabbyKeybinds.dispatchNavigation(key, modifiers)) {
                cir.setReturnValue(true);
                return;
            }
            if (TabbyKeybinds.dispatchChannelBind(key, modifiers)) {
                cir.setReturnValue(true);
                return;
            }
        }

        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            if (this.tc_chat == null) {
                return;
            }
            TextBox txt = this.tc_chat.getChatBox().getChatInput();
            // With empty input, or without TabbyChat, Enter is left to vanilla.
            if (txt == null || txt.getValue().isEmpty()) {
                return;
            }

            final Channel active = this.tc_chat.getActiveChannel();
            final String raw = txt.getValue();
            final String trimmed = raw.trim();
            final boolean isCommand = trimmed.startsWith("/");

            // Hidden prefixes are added at send time but never to commands; visible prefixes were
            // already typed in by onConstruct.
            final boolean shouldPrepend = active != null
                    && active.isPrefixHidden()
                    && !active.getPrefix().isEmpty()
                    && !isCommand;

            if (shouldPrepend) {
                String toSend = active.getPrefix() + " " + raw;
                // The input's own split is called but its result is ignored. The prefixed text is
                // instead cut into 256-character pieces, so a 300-character string is sent as 256
                // and 44.
                txt.consumeSplitMessages();
                for (int i = 0; i < toSend.length(); i += 256) {
                    String chunk = toSend.substring(i, Math.min(toSend.length(), i + 256));
                    handleChatInput(chunk, true);
                }
                this.handleKeepOpenOrClose();
                cir.setReturnValue(true);
                return;
            }

            List<String> chunks = txt.consumeSplitMessages();
            if (chunks.isEmpty()) {
                return;
            }

            // Only a multi-chunk message whose first chunk starts with "/" is re-split. Joining
            // with "" assumes the chunks concatenate back to the full text.
            if (chunks.size() > 1 && chunks.get(0).startsWith("/")) {
                // Overflow command detected. Re-split the full text with per-chunk
                // command repetition: each chunk gets the command prefix + as much
                // overflow text as fits within 256 chars.
                String fullValue = String.join("", chunks);
                chunks = tc_repeatCommandAcrossChunks(fullValue);
            }

            for (String chunk : chunks) {
                handleChatInput(chunk, true);
            }

            this.handleKeepOpenOrClose();
            cir.setReturnValue(true);
            return;
        }

        // Tab is always consumed, so Screen's Tab focus navigation never moves focus off the
        // input; suggestions get the key and focus is then reasserted.
        if (key == GLFW.GLFW_KEY_TAB) {
            if (this.commandSuggestions != null) {
                this.commandSuggestions.keyPressed(key, scanCode, modifiers);
            }
            if (this.input != null) {
                this.input.setFocused(true);
                this.setFocused(this.input);
            }
            cir.setReturnValue(true);
        }
    }

    // Splits an overlong command so that every chunk repeats the command word
    // (e.g. "/msg") followed by as much of the remaining text as fits in 256 chars.
    private static List<String> tc_repeatCommandAcrossChunks(String fullValue) {
        final int CHUNK_SIZE = 256;

        // Command "/name" + single space, then the remaining payload.
        int firstSpace = 0;
        // The command runs up to the first whitespace, and only one whitespace character after it
        // is skipped, so extra spaces stay in the payload. For "/msg Bob hi", the command is
        // "/msg", the prefix is "/msg " and each chunk holds up to 251 payload characters. A
        // 600-character payload therefore becomes chunks of 251, 251 and 98.
        while (firstSpace < fullValue.length() && !Character.isWhitespace(fullValue.charAt(firstSpace))) {
            firstSpace++;
        }
        String command = fullValue.substring(0, firstSpace);
        int payloadStart = firstSpace;
        if (payloadStart < fullValue.length() && Character.isWhitespace(fullValue.charAt(payloadStart))) {
            payloadStart++;
        }
        String payload = fullValue.substring(payloadStart);

        String prefix = command + " ";
        int perChunkPayload = CHUNK_SIZE - prefix.length();
        if (perChunkPayload <= 0) {
            // Pathological: command itself is >= CHUNK_SIZE. Fall back to naive
            // chunking so we never throw at runtime.
            List<String> fallback = new ArrayList<>();
            for (int i = 0; i < fullValue.length(); i += CHUNK_SIZE) {
                fallback.add(fullValue.substring(i, Math.min(fullValue.length(), i + CHUNK_SIZE)));
            }
            return fallback;
        }

        List<String> out = new ArrayList<>();
        // A bare command is returned alone, with no trailing space.
        if (payload.isEmpty()) {
            out.add(command);
            return out;
        }

        // First chunk takes whatever room the command + space leave.
        int firstPayload = Math.min(payload.length(), CHUNK_SIZE - prefix.length());
        out.add(prefix + payload.substring(0, firstPayload));
        // Subsequent chunks: re-add the command prefix + up to perChunkPayload chars.
        for (int i = firstPayload; i < payload.length(); i += perChunkPayload) {
            out.add(prefix + payload.substring(i, Math.min(payload.length(), i + perChunkPayload)));
        }
        return out;
    }

    @Inject(method = "removed()V", at = @At("HEAD"))
    private void onRemoved(CallbackInfo ci) {
        // The edit box is owned by the chat manager and reused by the next ChatScreen, so it is
        // emptied here so that onInit's transfer and the prefix pre-fill start from a blank box.
        if (this.input != null) {
            this.input.setValue("");
        }
        if (this.tc_chatGui != null) {
            this.tc_chatGui.resetChatScroll();
        }
        if (this.tc_chat != null) {
            ChatBox box = this.tc_chat.getChatBox();
            if (box != null && box.getChatArea() != null) {
                box.getChatArea().clearSelection();
                box.getChatArea().clearMessageSelection();
            }
        }
    }

    /**
     * Any exception while reading the keepChatOpen setting leaves keepOpen false, so the screen
     * closes. When it is true, the input is cleared, refocused and its suggestions refreshed;
     * otherwise setScreen(null) closes the chat.
     */
    private void handleKeepOpenOrClose() {
        boolean keepOpen = false;
        try {
            keepOpen = TabbyChat.getInstance().settings.advanced.keepChatOpen.get();
        } catch (Throwable ignored) {
        }

        if (keepOpen) {
            if (this.input != null) {
                this.input.setValue("");
                this.input.setFocused(true);
                this.setFocused(this.input);
            }
            if (this.commandSuggestions != null) {
                this.commandSuggestions.updateCommandInfo();
            }
        } else {
            this.minecraft.setScreen(null);
        }
    }

}
