/*
 * Three priority levels; the Event factories use VERY_LOW and HIGHEST.
 */
package event.model;

public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST;
}
