/*
 * A tab's state: shown now, or with unseen messages; null is neither.
 */
package mnm.mods.tabbychat.api;

public enum ChannelStatus {
    ACTIVE, UNREAD
}
