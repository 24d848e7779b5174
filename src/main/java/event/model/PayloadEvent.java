/*
 * Concrete immutable Event holding a nullable code and a required payload and priority. The
 * constructor throws NullPointerException when either of the required values is missing. Equality
 * and hashing use all three fields.
 */
package event.model;

final class PayloadEvent<T> extends Event<T> {
    private final Integer code;
    private final T payload;
    private final Priority priority;

    PayloadEvent(Integer code, T payload, Priority priority) {
      this.code = code;
      if (payload == null) {
        throw new NullPointerException("Null payload");
      }
      this.payload = payload;
      if (priority == null) {
        throw new NullPointerException("Null priority");
      }
      this.priority = priority;
    }

    @Override
    public Integer code() {
      return code;
    }

    @Override
    public T payload() {
      return payload;
    }

    @Override
    public Priority priority() {
      return priority;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      // Accepts any Event, not only another PayloadEvent, and reads the other side through its
      // accessors.
      if (o instanceof Event) {
        Event<?> that = (Event<?>) o;
        // Codes are compared null-safely, so two events that both have a null code can be equal.
        return ((this.code == null) ? (that.code() == null) : this.code.equals(that.code()))
             && (this.payload.equals(that.payload()))
             && (this.priority.equals(that.priority()));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Each field is mixed in order by multiplying by 1000003 and then XOR-ing in its hash. A
      // null code adds 0.
      int h = 1;
      h *= 1000003;
      h ^= (code == null) ? 0 : code.hashCode();
      h *= 1000003;
      h ^= payload.hashCode();
      h *= 1000003;
      h ^= priority.hashCode();
      return h;
    }

    @Override
    public String toString() {
      return "Event{"
           + "code=" + code + ", "
           + "payload=" + payload + ", "
           + "priority=" + priority
          + "}";
    }
}
