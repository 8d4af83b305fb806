package mnm.mods.util.config;

/**
 * A setting: a value that panels read and write.
 */
public class Value<T> {

    private T value;

    public Value(T value) {
        this.value = value;
    }

    /**
     * This returns the held object itself, so a list got here is edited in place.
     */
    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
