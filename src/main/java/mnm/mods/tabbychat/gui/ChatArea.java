package mnm.mods.tabbychat.gui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import mnm.mods.tabbychat.ChatChannel;
import mnm.mods.tabbychat.ChatMessage;
import mnm.mods.tabbychat.TabbyChat;
import mnm.mods.tabbychat.api.Channel;
import mnm.mods.tabbychat.api.Message;
import mnm.mods.tabbychat.api.gui.ReceivedChat;
import mnm.mods.tabbychat.core.ChatComponentTC;
import mnm.mods.tabbychat.core.mixin.AccessorGuiGraphics;
import mnm.mods.tabbychat.util.ChatTextUtils;
import mnm.mods.tabbychat.util.ChatVisibility;
import mnm.mods.util.ILocation;
import mnm.mods.util.Location;
import mnm.mods.util.TexturedModal;
import mnm.mods.util.gui.GuiComponent;
import mnm.mods.util.gui.GuiUtils;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.ChatVisiblity;

import org.joml.Matrix4f;

public class ChatArea extends GuiComponent implements ReceivedChat {

    private static final TexturedModal MODAL =
            new TexturedModal(ChatBox.GUI_LOCATION, 0, 14, 254, 205);

    /**
     * Left text inset from the chat area's edge.
     */
    private static final int TEXT_LEFT_MARGIN = 3;

    /**
     * Right-of-text inset.
     */
    private static final int TEXT_RIGHT_MARGIN = 6;

    /**
     * Horizontal padding subtracted from the chat width before wrapping text.
     */
    private static final int TEXT_H_PADDING = 9;

    public static int getTextLeftMargin() {
        return TEXT_LEFT_MARGIN;
    }

    private ChatChannel channel;

    private List<Message> messages = new ArrayList<>();
    private boolean dirty = true;
    private int scrollPos = 0;

    /**
     * Cache of getVisibleChat() output, keyed by (gui tick, scroll pos, chat-open) and only
     * used while the chat isn't dirty. {@link #markDirty} and {@link #setScrollPos} reset
     * {@code visibleCacheTick} so the next call rebuilds.
     */
    private transient int visibleCacheTick = Integer.MIN_VALUE;

    private transient int visibleCacheScroll = -1;
    private transient boolean visibleCacheOpen;
    /** reused buffer for visible chat lines */
    private transient List<Message> visibleCache;

    {
        // The initial size matches getMinimumSize().
        setLocation(new Location(0, 0, 300, 160));
    }

    private Channel activeChannel() {
        // A null channel falls back to the default channel.
        return this.channel != null ? this.channel : ChatChannel.DEFAULT_CHANNEL;
    }

    private void invalidateVisibleCache() {
        // The stored tick is reset so it differs from the current tick and the next
        // getVisibleChat() rebuilds.
        this.visibleCacheTick = Integer.MIN_VALUE;
    }

    @Override
    public ILocation getLocation() {
        boolean open = TabbyChat.getInstance().isChatOpen();
        ChatVisibility vis = TabbyChat.getInstance().settings.advanced.visibility.get();
        if (open || vis == ChatVisibility.ALWAYS) {
            return super.getLocation();
        } else {
            List<Message> visible = this.getVisibleChat();
            int size = visible.size();
            int height = size * this.mc.font.lineHeight;
            // When the chat is closed, the bounds shrink to the visible lines plus 2 px, kept
            // bottom-aligned. With 3 lines of 9 px in 160: y = 133, so the area moves down 131 and
            // is 29 high. With no visible lines, the full area is returned.
            if (height != 0) {
                int y = super.getLocation().getHeight() - height;
                return super.getLocation().copy().move(0, y - 2).setHeight(height + 2);
            } else {
                return super.getLocation();
            }
        }
    }

    @Override
    public boolean isVisible() {
        // The game's HIDDEN chat option hides the area even while the chat is open.
        boolean hidden = this.mc.options.chatVisibility().get() == ChatVisiblity.HIDDEN;
        if (hidden) {
            return false;
        } else if (TabbyChat.getInstance().isChatOpen()) {
            return true;
        } else {
            ChatVisibility vis = TabbyChat.getInstance().settings.advanced.visibility.get();
            if (vis == ChatVisibility.ALWAYS) {
                return true;
            } else {
                // When closed and not ALWAYS, the area is visible only while at least one line is
                // still above the fade cutoff.
                return !this.getVisibleChat().isEmpty();
            }
        }
    }

    @Override
    public void drawComponent(GuiGraphics graphics, int mouseX, int mouseY) {
        // Refresh the shared timestamp key once per frame.
        ChatMessage.refreshSharedKey();
        float opac = this.mc.options.chatOpacity().get().floatValue();
        // Masking keeps the value to one byte; opacity 1.0 gives 255.
        int alpha = (int) (opac * 255) & 255;
        float bgMul = TabbyChat.getInstance().settings.advanced.bgOpacity.get().floatValue();
        // With opacity and bgOpacity both 1.0 this gives 178. The colour is black with this alpha
        // in the top byte.
        int bgAlpha = (int) ((opac * 0.7F) * bgMul * 255) & 255;
        int bgColor = (bgAlpha << 24);

        ILocation loc = this.getLocation();
        int w = loc.getWidth();
        int h = loc.getHeight();
        List<Message> visible = this.getVisibleChat();

        boolean open = TabbyChat.getInstance().isChatOpen();
        if (bgAlpha > 0) {
            // Rounded backdrop + drop-shadow:
            // shadow first so it sits beneath the fill.
            if (open) {
                GuiUtils.dropShadow(graphics, 0, 0, w, h, 90);
            }
            GuiUtils.fillRounded(graphics, 0, 0, w, h, bgColor);
        }

        // Soft accent line at the top of the chat while
        // open. Skipped when closed.
        if (open) {
            // The accent line is white at half the text alpha, inset 1 px on each side.
            graphics.fill(1, 0, w - 1, 1, ((alpha / 2) << 24) | 0xFFFFFF);
        }

        if (!visible.isEmpty()) {
            // Text is batched into the GuiGraphics buffer source
            // and flushed once after all lines are drawn.
            MultiBufferSource.BufferSource bufferSource =
                    ((AccessorGuiGraphics) graphics).tc$bufferSource();
            final Font font = this.mc.font;
            Matrix4f matrix = graphics.pose().last().pose();
            int lineH = font.lineHeight;
            int yPos = h;
            int x = TEXT_LEFT_MARGIN;

            for (Message line : visible) {
                // yPos is lowered before drawing, so the first visible line sits at the bottom and
                // later ones stack upward.
                yPos -= lineH;
                // While the chat is open every line uses the chat opacity, and fading only applies
                // when it is closed.
                int opacForLine = open ? alpha : getLineOpacity(line);

                if (opacForLine <= 3) {
                    continue; // skip this line
                }

                int color = (opacForLine << 24) | 0xFFFFFF;
                // drawn with drop-shadow, no background
                font.drawInBatch(
                        line.getVisualOrderText(),
                        x,
                        yPos,
                        color,
                        true,
                        matrix,
                        bufferSource,
                        Font.DisplayMode.NORMAL,
                        0,
                        LightTexture.FULL_BRIGHT);
            }
            // The batched text is flushed here, before drawSelectionOverlay issues its fills.
            bufferSource.endBatch();
        }
        drawSelectionOverlay(graphics, h);
    }

    public void setChannel(ChatChannel channel) {
        this.channel = channel;
        // Marking dirty re-wraps the new channel's messages. Both selections are cleared because
        // they hold the old channel's messages and lines.
        this.markDirty();
        clearMessageSelection();
        clearSelection();
    }

    public void markDirty() {
        this.dirty = true;
        invalidateVisibleCache();
    }

    public List<Message> getChat() {
        Channel ch = this.activeChannel();
        if (ch == null) {
            return Collections.emptyList();
        }
        if (!this.dirty) {
            return this.messages;
        }
        this.dirty = false;
        // This uses super.getLocation() because getLocation() calls getVisibleChat() when the chat
        // is closed, and that would recurse. Text is wrapped to the width minus padding, e.g. 300
        // - 9 = 291 px.
        this.messages = ChatTextUtils.split(ch.getMessages(), super.getLocation().getWidth() - TEXT_H_PADDING);
        return this.messages;
    }

    private List<Message> getVisibleChat() {
        boolean open = TabbyChat.getInstance().isChatOpen();

        // Reuse the cached list when nothing it depends on has changed.
        int tick = this.mc.gui.getGuiTicks();
        if (visibleCache != null
                && visibleCacheTick == tick
                && visibleCacheScroll == scrollPos
                && visibleCacheOpen == open
                && !dirty) {
            // This is the same list instance every time, and it is cleared and refilled on
            // rebuild. Callers must not keep it across calls.
            return visibleCache;
        }

        List<Message> lines = this.getChat();
        if (visibleCache == null) {
            visibleCache = new ArrayList<>(32);
        } else {
            visibleCache.clear();
        }

        int pos = this.getScrollPos();
        float unfoc = TabbyChat.getInstance().settings.advanced.unfocHeight.get().floatValue();
        float div = open ? 1.0F : unfoc;
        // This also reads super.getLocation() to avoid recursing through getLocation(). Closed
        // height is scaled by unfocHeight: 160 * 0.5 - 10 = 70 px, which with 9 px lines admits 8
        // lines.
        int maxHeight = (int) (super.getLocation().getHeight() * div - 10.0F);
        int length = 0;

        while (pos < lines.size() && length < maxHeight) {
            Message line = lines.get(pos);
            if (open) {
                visibleCache.add(line);
            } else {
                if (getLineOpacity(line) <= 3) {
                    // A faded line stops the walk instead of being skipped, so nothing past it in
                    // the list is shown while the chat is closed. The threshold of 3 matches the
                    // skip in drawComponent.
                    break;
                }
                visibleCache.add(line);
            }
            ++pos;
            length += this.mc.font.lineHeight;
        }
        // populate cache for the next call
        visibleCacheTick = tick;
        visibleCacheScroll = scrollPos;
        visibleCacheOpen = open;
        return visibleCache;
    }

    private int getLineOpacity(Message line) {
        ChatVisibility vis = TabbyChat.getInstance().settings.advanced.visibility.get();
        if (vis == ChatVisibility.ALWAYS) {
            return 255;
        }
        // The HIDDEN setting only hides lines while the chat is closed.
        if (vis == ChatVisibility.HIDDEN && !TabbyChat.getInstance().isChatOpen()) {
            return 0;
        }
        // Base alpha from the chat opacity option; while closed, fade by the
        // line's age in gui ticks:
        // `o = opacity*255 * clamp((1-age/fade)*10, 0..1)^2`.
        int opacity = (int) (this.mc.options.chatOpacity().get() * 255);
        if (!TabbyChat.getInstance().isChatOpen()) {
            double age = this.mc.gui.getGuiTicks() - line.getCounter();
            double fade = TabbyChat.getInstance().settings.advanced.fadeTime.get().intValue();
            // Lines stay fully opaque until the last tenth of fadeTime. With fade 200 and age 190:
            // (1 - 0.95) * 10 = 0.5, squared 0.25, so 255 gives 63. If fadeTime is 0, p clamps or
            // casts to 0 and every line is hidden while closed.
            double p = Math.max(0.0, Math.min(1.0, (1.0 - age / fade) * 10));
            opacity = (int) (opacity * p * p);
        }
        return opacity;
    }

    @Override
    public void scroll(int scr) {
        this.setScrollPos(this.getScrollPos() + scr);
    }

    @Override
    public void setScrollPos(int scroll) {
        int lineCount = ChatComponentTC.getInstance() != null
                ? ChatComponentTC.getInstance().getLinesPerPage()
                : 10;
        // The scroll position is clamped to [0, lines - linesPerPage]: 50 lines at 10 per page
        // gives at most 40. A chat shorter than one page makes the upper bound negative, and max()
        // then pins the position to 0.
        int next = Math.max(
                0, Math.min(scroll, this.getChat().size() - lineCount));
        // The visible cache is dropped only when the position actually changes.
        if (next != this.scrollPos) {
            this.scrollPos = next;
            invalidateVisibleCache();
        }
    }

    @Override
    public int getScrollPos() {
        return this.scrollPos;
    }

    @Override
    public void resetScroll() {
        this.setScrollPos(0);
    }

    @Override
    public Component getChatComponent(double clickX, double clickY) {
        if (!TabbyChat.getInstance().isChatOpen()) {
            return null;
        } else {
            ILocation actual = this.getActualLocation();
            float chatScale = this.mc.options.chatScale().get().floatValue();
            double mx = clickX / chatScale;
            double my = clickY / chatScale;
            if (!(mx < actual.getXPos() || my < actual.getYPos() || mx >= actual.getXPos() + actual.getWidth()
                    || my >= actual.getYPos() + actual.getHeight())) {
                float size = this.mc.font.lineHeight;
                float bottom = actual.getYPos() + actual.getHeight();
                int linePos = Mth.floor((my - bottom) / -size) + this.scrollPos;
                List<Message> list = this.getChat();
                return linePos >= 0 && linePos < list.size() ? list.get(linePos).getMessageWithOptionalTimestamp() : null;
            } else {
                return null;
            }
        }
    }

    public void handleScroll(double amount) {
        // signum makes every wheel event move one line whatever its magnitude, or 7 with shift
        // held.
        int delta = (int) Math.signum(amount);
        if (Screen.hasShiftDown()) {
            delta *= 7;
        }
        this.scroll(delta);
    }

    // ~ text selection ~ //

    /**
     * Text selection encoded as (absoluteChatLineIndex, charIndex) pairs. The absolute line index is the
     * index into {@link #getChat()}; the screen position ({@code absLine - scrollPos}) is derived at
     * render time, so the selection stays anchored while the viewport scrolls.
     */
    private int selAnchorLine = -1;
    private int selAnchorChar;
    private int selCursorLine = -1;
    private int selCursorChar;

    /**
     * @return {@code true} iff there is an active selection with a non-empty range.
     */
    public boolean hasSelection() {
        // An anchor equal to the cursor is a caret, not a selection.
        return selAnchorLine >= 0 && selCursorLine >= 0
                && (selAnchorLine != selCursorLine || selAnchorChar != selCursorChar);
    }

    /**
     * @return the absolute chat-line index of the selection anchor (grab point), or
     *     {@code -1} if no selection is active.
     */
    public int getSelectionAnchorLine() {
        return selAnchorLine;
    }

    public void clearSelection() {
        selAnchorLine = selCursorLine = -1;
    }

    /**
     * Seed a new selection at the given pixel coords. Subsequent {@link #updateSelection} calls
     * extend it.
     */
    public void beginSelection(double clickX, double clickY) {
        long pos = clickToLineChar(clickX, clickY);
        // A click that resolves to no line, because the chat is closed or empty, drops the text
        // selection.
        if (pos < 0) {
            clearSelection();
            return;
        }
        selAnchorLine = selCursorLine = (int) (pos >> 32);
        // Casting to int keeps only the low 32 bits, which hold the char index.
        selAnchorChar = selCursorChar = (int) pos;
        // Starting a text drag also drops any prior message-level selection — one active highlight
        // at a time so the copy behavior is predictable.
        clearMessageSelection();
    }

    /**
     * Extend the active selection to follow the mouse. Positions outside the viewport are
     * clamped to the nearest chat line.
     */
    public void updateSelection(double clickX, double clickY) {
        if (selAnchorLine < 0) {
            return;
        }
        long pos = clickToLineChar(clickX, clickY);
        // When the position can't be resolved, the cursor keeps its last value.
        if (pos < 0) {
            return;
        }
        selCursorLine = (int) (pos >> 32);
        selCursorChar = (int) pos;
    }

    /**
     * Convert a (clickX, clickY) to a packed (lineIndex, charIndex) long (line in upper 32 bits,
     * char in lower). Returns -1 if the chat isn't open or there are no chat lines.
     */
    private long clickToLineChar(double clickX, double clickY) {
        if (!TabbyChat.getInstance().isChatOpen()) {
            return -1;
        }
        ILocation actual = this.getActualLocation();
        float chatScale = this.mc.options.chatScale().get().floatValue();
        double mx = clickX / chatScale;
        double my = clickY / chatScale;
        // Clamp pointer into chat bounds so the mouse drifting past edges still
        // resolves a line. Clamp BEFORE deriving both line AND char so the char
        // matches the resolved line. The bottom is inset by one pixel so a cursor
        // pinned there maps to the bottom-most line.
        double left = actual.getXPos();
        double top = actual.getYPos();
        double right = left + actual.getWidth() - 1;
        double bottom = top + actual.getHeight() - 1;
        if (mx < left) mx = left;
        if (mx > right) mx = right;
        if (my < top) my = top;
        if (my > bottom) my = bottom;
        float lineH = this.mc.font.lineHeight;
        float chatBottom = actual.getYPos() + actual.getHeight();
        // Row 0 is the bottom line: dividing the distance above the chat bottom by lineH and
        // flooring gives the row, and scrollPos turns it into a getChat() index. With lineH 9,
        // bottom 160 and my 150: (150 - 160) / -9 = 1.11, so row 1.
        int lineIdx = Mth.floor((my - chatBottom) / -lineH) + this.scrollPos;
        List<Message> list = this.getChat();
        // This check comes after the pointer clamp, so only an empty chat yields -1 once the chat
        // is open.
        if (list.isEmpty()) {
            return -1;
        }
        if (lineIdx < 0) {
            lineIdx = 0;
        }
        if (lineIdx >= list.size()) {
            lineIdx = list.size() - 1;
        }
        Component comp = list.get(lineIdx).getMessageWithOptionalTimestamp();
        String text = comp.getString();
        // A point left of the text gives xPx of 0 or less, which maps to char 0.
        int xInLine = (int) (mx - actual.getXPos() - TEXT_LEFT_MARGIN);
        int charIdx = charIndexAtX(comp, text, xInLine);
        // The char index is masked to its low 32 bits so it can't sign-extend into the line bits.
        // lineIdx is clamped to 0 or more here, so a packed result is never negative and -1 stays
        // a free "no position" value.
        return ((long) lineIdx << 32) | ((long) charIdx & 0xFFFFFFFFL);
    }

    /**
     * Binary-search the char index of the component whose pixel advance best matches the click,
     * using styled widths so style boundaries are accounted for.
     */
    private int charIndexAtX(Component comp, String text, int xPx) {
        if (xPx <= 0) {
            return 0;
        }
        int lo = 0;
        int hi = text.length();
        while (lo < hi) {
            // mid rounds up, so lo = mid always moves forward. Rounding down would loop forever
            // once hi == lo + 1.
            int mid = (lo + hi + 1) >>> 1;
            if (styledPrefixWidth(comp, mid) <= xPx) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        // Round-to-nearest against the next char boundary for centered hits.
        if (lo < text.length()) {
            int leftEdge = styledPrefixWidth(comp, lo);
            int rightEdge = styledPrefixWidth(comp, lo + 1);
            int midpoint = (leftEdge + rightEdge) / 2;
            if (xPx >= midpoint) {
                lo = lo + 1;
            }
        }
        return lo;
    }

    /**
     * Slice the active selection out of the chat by {@link #getChat()}-space line indices and char
     * indices. Works regardless of whether the selection is fully visible on screen.
     */
    public String getSelectedText() {
        if (!hasSelection()) {
            return "";
        }
        int startLine;
        int startChar;
        int endLine;
        int endChar;
        if (compareReadingOrder(selAnchorLine, selAnchorChar, selCursorLine, selCursorChar) <= 0) {
            startLine = selAnchorLine;
            startChar = selAnchorChar;
            endLine = selCursorLine;
            endChar = selCursorChar;
        } else {
            startLine = selCursorLine;
            startChar = selCursorChar;
            endLine = selAnchorLine;
            endChar = selAnchorChar;
        }
        List<Message> list = this.getChat();
        if (list.isEmpty()) {
            return "";
        }
        // Both ends are clamped into the current list in case it shrank since the selection was
        // made.
        startLine = Math.min(startLine, list.size() - 1);
        endLine = Math.max(endLine, 0);
        StringBuilder sb = new StringBuilder();
        // reading order: list index descending. Our startLine has a LARGER list index (it's the older/upper line), so walk DESCENDING from startLine down to endLine.
        for (int i = startLine; i >= endLine; i--) {
            String text = list.get(i).getMessageWithOptionalTimestamp().getString();
            int from = (i == startLine) ? Math.min(startChar, text.length()) : 0;
            int to = (i == endLine) ? Math.min(endChar, text.length()) : text.length();
            // The swap keeps substring bounds ordered if clamping leaves the start after the end
            // on one line.
            if (from > to) {
                int t = from;
                from = to;
                to = t;
            }
            sb.append(text, from, to);
            // Lines are joined with '\n', with no trailing newline.
            if (i != endLine) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Compares two (line, char) points in display-order. Under the bottom-anchored render, higher
     * list-idx = higher on screen = earlier in display. Ties fall back to char index.
     *
     * @return negative if (l1,c1) reads before (l2,c2), 0 if equal, positive if after.
     */
    private static int compareReadingOrder(int l1, int c1, int l2, int c2) {
        if (l1 != l2) {
            // Higher list idx = earlier on screen → it sorts first.
            return Integer.compare(l2, l1);
        }
        return Integer.compare(c1, c2);
    }

    /**
     * Sum of per-style widths for the first {@code charCount} chars of {@code comp}, walked via
     * {@link Component#visit} with accumulated style.
     */
    private int styledPrefixWidth(Component comp, int charCount) {
        if (charCount <= 0) {
            return 0;
        }
        // Single-element arrays let the lambda update values it can't reassign.
        int[] remaining = {charCount};
        float[] width = {0f};
        comp.visit((style, text) -> {
            int take = Math.min(text.length(), remaining[0]);
            if (take > 0) {
                width[0] += mc.font.width(FormattedText.of(text.substring(0, take), style));
                remaining[0] -= take;
            }
            // Returning a value stops the visit once charCount chars have been measured. Later
            // segments are never measured.
            return remaining[0] <= 0 ? Optional.of(Boolean.TRUE) : Optional.empty();
        }, Style.EMPTY);
        return Math.round(width[0]);
    }

    // ~ end text selection ~ //

    /**
     * Draws the highlights over the chat area: a full-width band for every visible line of a
     * selected message, then a rect over the selected character range of each visible line inside
     * the current text selection.
     */
    private void drawSelectionOverlay(GuiGraphics graphics, int h) {
        // Message-level highlights are drawn first so the text selection sits on top if overlapping.
        if (!selectedMessages.isEmpty()) {
            List<Message> visible = this.getVisibleChat();
            int lineH = this.mc.font.lineHeight;
            int w = this.getLocation().getWidth();
            for (int screenLine = 0; screenLine < visible.size(); screenLine++) {
                Message line = visible.get(screenLine);
                // Map the wrapped line back to its source message for the selectedMessages lookup.
                Message src = line instanceof ChatMessage cm ? cm.getSourceMessage() : line;
                if (selectedMessages.contains(src)) {
                    // Screen row n spans h - (n + 1) * lineH to h - n * lineH, counting up from
                    // the bottom.
                    int yBottom = h - screenLine * lineH;
                    int yTop = yBottom - lineH;
                    graphics.fill(0, yTop, w, yBottom, 0x6600AAFF);
                }
            }
        }

        if (!hasSelection()) {
            return;
        }
        int startLine;
        int startChar;
        int endLine;
        int endChar;
        if (compareReadingOrder(selAnchorLine, selAnchorChar, selCursorLine, selCursorChar) <= 0) {
            startLine = selAnchorLine;
            startChar = selAnchorChar;
            endLine = selCursorLine;
            endChar = selCursorChar;
        } else {
            startLine = selCursorLine;
            startChar = selCursorChar;
            endLine = selAnchorLine;
            endChar = selAnchorChar;
        }
        List<Message> visible = this.getVisibleChat();
        int lineH = this.mc.font.lineHeight;
        // Walk all absolute lines from startLine down to endLine, skipping those outside the viewport.
        for (int li = startLine; li >= endLine; li--) {
            // Selection lines are absolute. The visible list starts at scrollPos, so subtracting
            // it gives the row and index into visible.
            int screenLine = li - this.scrollPos;
            if (screenLine < 0 || screenLine >= visible.size()) {
                continue; // off-viewport
            }
            int yBottom = h - screenLine * lineH;
            int yTop = yBottom - lineH;
            Component comp = visible.get(screenLine).getMessageWithOptionalTimestamp();
            String text = comp.getString();
            int from = (li == startLine) ? Math.min(startChar, text.length()) : 0;
            int to = (li == endLine) ? Math.min(endChar, text.length()) : text.length();
            if (from > to) {
                int t = from;
                from = to;
                to = t;
            }
            int x1 = TEXT_LEFT_MARGIN + styledPrefixWidth(comp, from);
            int x2 = TEXT_LEFT_MARGIN + styledPrefixWidth(comp, to);
            graphics.fill(x1, yTop, x2, yBottom, 0x800066AA);
        }
    }

    // ~ message selection ~ //

    /**
     * Message-level selection: source messages the user picked. Maintained by
     * {@link #toggleMessageSelectionAt} and read by {@link #hasMessageSelection} +
     * {@link #getSelectedMessagesText}.
     * <p>Identity-based set keyed on the source Message, so lookup is pointer equality.
     */
    private final Set<Message> selectedMessages =
            Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * @return {@code true} iff there's at least one selected message.
     */
    public boolean hasMessageSelection() {
        return !selectedMessages.isEmpty();
    }

    /**
     * Clear all selected messages.
     */
    public void clearMessageSelection() {
        selectedMessages.clear();
    }

    /**
     * Returns the source message under the click at
     * {@code (clickX,clickY)}, or {@code null} for empty space / outside chat.
     */
    public @Nullable
    Message getMessageAt(double clickX, double clickY) {
        if (!TabbyChat.getInstance().isChatOpen()) {
            return null;
        }
        ILocation actual = this.getActualLocation();
        float chatScale = this.mc.options.chatScale().get().floatValue();
        double mx = clickX / chatScale;
        double my = clickY / chatScale;
        if (mx < actual.getXPos() || my < actual.getYPos()
                || mx >= actual.getXPos() + actual.getWidth()
                || my >= actual.getYPos() + actual.getHeight()) {
            return null;
        }
        float lineH = this.mc.font.lineHeight;
        float chatBottom = actual.getYPos() + actual.getHeight();
        int lineIdx = Mth.floor((my - chatBottom) / -lineH) + this.scrollPos;
        List<Message> list = this.getChat();
        if (lineIdx < 0 || lineIdx >= list.size()) {
            return null;
        }
        Message line = list.get(lineIdx);
        return (line instanceof ChatMessage cm) ? cm.getSourceMessage() : line;
    }

    /**
     * Toggle-select the message under the click and clear any active text selection.
     *
     * @return {@code true} iff a message was toggled.
     */
    public boolean toggleMessageSelectionAt(double clickX, double clickY) {
        Message src = getMessageAt(clickX, clickY);
        if (src == null) {
            return false;
        }
        // remove() returning false means the message was absent, so it is added, which toggles it.
        if (!selectedMessages.remove(src)) {
            selectedMessages.add(src);
        }
        // Only one kind of highlight is active at a time, mirroring beginSelection.
        clearSelection();
        return true;
    }

    /**
     * Concatenates the plain-text of all selected messages, walking the channel's message list
     * from the highest index down.
     */
    public String getSelectedMessagesText() {
        if (selectedMessages.isEmpty()) {
            return "";
        }
        Channel ch = this.activeChannel();
        if (ch == null) {
            return "";
        }
        List<Message> msgs = ch.getMessages();
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // The walk runs over the channel's unwrapped messages from the highest index down, in
        // reading order. A selected message that is no longer in the channel is left out.
        for (int i = msgs.size() - 1; i >= 0; i--) {
            Message m = msgs.get(i);
            if (selectedMessages.contains(m)) {
                if (!first) {
                    sb.append('\n');
                }
                first = false;
                sb.append(m.getMessageWithOptionalTimestamp().getString());
            }
        }
        return sb.toString();
    }

    // ~ end message selection ~ //

    @Nonnull
    @Override
    public Dimension getMinimumSize() {
        return new Dimension(300, 160);
    }

    @Override
    public Rectangle getBounds() {
        return this.getLocation().asRectangle();
    }

}
