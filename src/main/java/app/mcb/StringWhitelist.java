/*
 * Exact-match membership test over a Vector of allowed strings; a null vector counts as empty, so
 * contains then returns false.
 */
package app.mcb;

import java.util.Vector;

public class StringWhitelist {
    private Vector items;

    public StringWhitelist(Vector items) {
        this.items = items == null ? new Vector() : items;
    }

    public boolean contains(String item) {
        boolean found = false;
        if (item != null) {
            // Stops at the first element equal to item; a null item is never found.
            for (int i = 0; i < this.items.size() && !found; i++) {
                found = item.equals(this.items.elementAt(i));
            }
        }
        return found;
    }
}
