package mnm.mods.tabbychat.util;

/**
 * When chat lines show while the chat is closed: always, faded by age, or never.
 */
public enum ChatVisibility {
    /**
     * NORMAL is the default in AdvancedSettings.visibility.
     */
    NORMAL, ALWAYS, HIDDEN
}
