package event.model;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class Event<T> {
    /** Create an event with very low priority. */
    public static <T> Event<T> ofVeryLow(T packet) {
        // Factory events carry a null code, and a null packet throws NullPointerException.
        return new PayloadEvent<T>(null, packet, Priority.VERY_LOW);
    }

    /** Create an event with highest priority. */
    public static <T> Event<T> ofHighest(T packet) {
        return new PayloadEvent<T>(null, packet, Priority.HIGHEST);
    }

    public abstract Integer code();
    public abstract T payload();
    public abstract Priority priority();
}
