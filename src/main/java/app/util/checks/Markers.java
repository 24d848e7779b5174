/*
 * Declares an empty, final class with no fields or methods.
 */
package app.util.checks;

public final class Markers {
}
