/*
 * Holds a list of sort options with a selected index and direction, and each SortOption sorts a
 * caller's list in place with its comparator, reversed for descending order. The setters only
 * store values; the SelectionListener is kept for callers to fetch and is not invoked by this
 * class.
 */
package com.rensatec.netcashar.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortableList<T> {

    public static class SortOption<T> {

        private int key = -1;
        private String label;
        private Comparator<T> comparator;

        public SortOption(int key, Comparator<T> comparator) {
            this.key = key;
            this.comparator = comparator;
        }

        public int getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public void sortItems(boolean ascending, List<T> items) {
            if (items == null) {
                return;
            }
            Comparator<T> comparator = this.comparator;
            // Collections.reverseOrder flips the comparator, and with a null comparator both paths
            // fall back to the elements' natural ordering.
            if (!ascending) {
                comparator = Collections.reverseOrder(comparator);
            }
            Collections.sort(items, comparator);
        }
    }

    public interface SelectionListener<T> {

        void onSelectionChanged(boolean orderChanged, boolean ascending, SortOption<T> selectedOption, SortOption<T> previousSelected);

    }

    private List<SortOption<T>> items;
    private int selectedIndex;
    private boolean ascending;
    private SelectionListener<T> listener;

    public SortableList(List<SortOption<T>> items) {
        this.items = items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns null for a null or empty list; selectedIndex starts at 0 and is not range-checked,
     * so an index past the end makes List.get throw.
     */
    public SortOption<T> getSelectedItem() {
        SortOption<T> result = null;
        if (items != null && items.size() > 0) {
            result = items.get(selectedIndex);
        }
        return result;
    }

    public SelectionListener<T> getListener() {
        return listener;
    }

    public List<SortOption<T>> getItems() {
        return items;
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setListener(SelectionListener<T> listener) {
        this.listener = listener;
    }
}
