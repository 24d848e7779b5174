/*
 * Holds two strings that cannot change after construction and returns them through getFirst and
 * getSecond.
 */
package com.rensatec.netcashar.modules.operations.recipients;

public class StringPair {
    private final String first;
    private final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
