/*
 * Event value that carries only an EventType, so equality, hashing and the string form all depend
 * on that single field.
 */
package unnamed;

import java.util.Objects;

public final class EditBAEvent {

    private final EventType type;

    public EditBAEvent(EventType type) {
        this.type = type;
    }

    public final EventType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        // Two events are equal exactly when their types are equal, with two null types counting as
        // equal.
        if (this != o) {
            if (o instanceof EditBAEvent) {
                EditBAEvent other = (EditBAEvent) o;
                if (Objects.equals(type, other.type)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null type hashes to 0, which keeps the hash consistent with equals.
        return type != null ? type.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "EditBAEvent(type=" + type + ")";
    }
}
