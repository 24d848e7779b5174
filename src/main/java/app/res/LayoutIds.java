/*
 * Holds one layout resource id as a fixed integer constant.
 */
package app.res;

public final class LayoutIds {
    public static final int layoutId = 2130903107;
}
