// Stand-in for the game's click event: the kinds a chat message can carry here.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {

    public enum Action { OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND }

    public Action getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }
}
