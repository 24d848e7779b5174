/*
 * Single-method function mapping a value of type T to a value of type U.
 */
package event.model;

public interface Transformer<T,U> {
   U apply(T transform);
}
