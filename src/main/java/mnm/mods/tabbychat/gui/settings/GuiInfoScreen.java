/*
 * Fills a settings panel with read-only info rows: credits, details about the mod, and a regex
 * reference with examples for filter patterns. buildWidgets creates rows in display order, placing
 * each at nextRowY() and adding it with addRow, with section headers between the groups.
 * addRegexRow turns a short key into the label key tabbychat.info.regex.<key>.label and shows the
 * pattern itself as the untranslated value.
 */
package mnm.mods.tabbychat.gui.settings;

import mnm.mods.util.gui.config.SettingPanel;

import net.minecraft.network.chat.Component;

public class GuiInfoScreen extends SettingPanel<Void> {

    public GuiInfoScreen() {
        // Null is the only value a Void reference can hold; this panel edits no settings object.
        super(null);
    }

    @Override
    protected void buildWidgets() {
        // One row height is shared by every row, including those built by addRegexRow.
        int rowH = 22;

        section(Component.translatable("tabbychat.info.section.credits"));
        // Each row takes its y from nextRowY() at construction, so the order of construction sets
        // the order on screen.
        TcInfoRow remaster = new TcInfoRow(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.info.credits.remaster.label"),
                Component.translatable("tabbychat.info.credits.remaster.value"));
        remaster.setDescription(Component.translatable("tabbychat.info.credits.remaster.desc"));
        addRow(remaster);

        TcInfoRow tc2 = new TcInfoRow(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.info.credits.tc2.label"),
                Component.translatable("tabbychat.info.credits.tc2.value"));
        tc2.setDescription(Component.translatable("tabbychat.info.credits.tc2.desc"));
        addRow(tc2);

        TcInfoRow tc1 = new TcInfoRow(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.info.credits.tc1.label"),
                Component.translatable("tabbychat.info.credits.tc1.value"));
        tc1.setDescription(Component.translatable("tabbychat.info.credits.tc1.desc"));
        addRow(tc1);

        section(Component.translatable("tabbychat.info.section.about"));
        TcInfoRow modId = new TcInfoRow(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.info.about.modid"),
                Component.literal("tabbychat"));
        addRow(modId);

        TcInfoRow version = new TcInfoRow(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.info.about.version"),
                Component.literal("1.0.1"));
        addRow(version);

        TcInfoRow license = new TcInfoRow(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.info.about.license"),
                Component.literal("Apache-2.0"));
        license.setDescription(Component.translatable("tabbychat.info.about.license.desc"));
        addRow(license);

        TcInfoRow desc = new TcInfoRow(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.info.about.description.label"),
                Component.translatable("tabbychat.info.about.description.value"));
        addRow(desc);

        // Regex reference for filter patterns.
        section(Component.translatable("tabbychat.info.section.regex"));

        // Lead-in description on an empty-value row.
        TcInfoRow intro = new TcInfoRow(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.info.regex.intro.label"),
                Component.literal(""));
        intro.setDescription(Component.translatable("tabbychat.info.regex.intro.desc"));
        addRow(intro);

        // Patterns are Java string literals, so "\\d" displays as \d and matches one digit.
        addRegexRow(rowH, "literal",     "hello",          "tabbychat.info.regex.literal.desc");
        addRegexRow(rowH, "dot",         ".",              "tabbychat.info.regex.dot.desc");
        addRegexRow(rowH, "dotstar",     ".*",             "tabbychat.info.regex.dotstar.desc");
        addRegexRow(rowH, "plus",        ".+",             "tabbychat.info.regex.plus.desc");
        addRegexRow(rowH, "caret",       "^",              "tabbychat.info.regex.caret.desc");
        addRegexRow(rowH, "dollar",      "$",              "tabbychat.info.regex.dollar.desc");
        addRegexRow(rowH, "charclass",   "[abc]",          "tabbychat.info.regex.charclass.desc");
        addRegexRow(rowH, "range",       "[a-z]",          "tabbychat.info.regex.range.desc");
        addRegexRow(rowH, "digit",       "\\d",            "tabbychat.info.regex.digit.desc");
        addRegexRow(rowH, "word",        "\\w",            "tabbychat.info.regex.word.desc");
        addRegexRow(rowH, "alternation", "foo|bar",        "tabbychat.info.regex.alternation.desc");
        addRegexRow(rowH, "group",       "(foo|bar)",      "tabbychat.info.regex.group.desc");
        // Displays \[INFO\]; the escaped brackets match literal bracket characters instead of
        // forming a character class.
        addRegexRow(rowH, "escape",      "\\[INFO\\]",     "tabbychat.info.regex.escape.desc");
        // The inline (?i) flag makes the rest of the pattern match without regard to case.
        addRegexRow(rowH, "ignorecase",  "(?i)hello",      "tabbychat.info.regex.ignorecase.desc");

        section(Component.translatable("tabbychat.info.section.regex.examples"));
        addRegexRow(rowH, "ex.player",   "^<Steve>",       "tabbychat.info.regex.ex.player.desc");
        addRegexRow(rowH, "ex.death",    ".*(died|fell)",  "tabbychat.info.regex.ex.death.desc");
        // The inline flag placed after the anchor still applies to the text that follows it.
        addRegexRow(rowH, "ex.whisper",  "^(?i)from ",     "tabbychat.info.regex.ex.whisper.desc");
        addRegexRow(rowH, "ex.server",   "^\\[SERVER\\]",  "tabbychat.info.regex.ex.server.desc");
    }

    /**
     * Takes the description key whole, while the label key is built from key. Both keys and the
     * pattern come straight from buildWidgets.
     */
    private void addRegexRow(int rowH, String key, String pattern, String descKey) {
        TcInfoRow row = new TcInfoRow(x, nextRowY(), width, rowH,
                Component.translatable("tabbychat.info.regex." + key + ".label"),
                Component.literal(pattern));
        row.setDescription(Component.translatable(descKey));
        addRow(row);
    }
}
