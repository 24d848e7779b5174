/*
 * Parses version strings such as "2.10.1" into integer arrays and orders them by numeric
 * component. parse first strips the text to its leading run of digits, dots and spaces, then
 * splits it on dots. It returns null when any part is not an int. compareTo pads the shorter array
 * with zeros before comparing, while equals and hashCode compare the raw arrays.
 */
package com.rensatec.netcashar.model;

import java.util.Arrays;

public class Version implements Comparable<Version> {

    /**
     * Keeps the array it is given, not a copy, so later writes to the caller's array change this
     * Version.
     */
    private int[] versionData;

    public Version(int[] versionData) {
        this.versionData = versionData;
    }

    /**
     * Trims the text, drops inner spaces and keeps digits and dots up to the first other
     * character. For example, "2.10.1-beta" becomes "2.10.1" and "1. 2 3x" becomes "1.23". Null
     * input returns null; text that starts with a letter returns "".
     */
    private static String cleanUpVersionText(String versionText) {
        String cleanVer = null;
        if (versionText != null) {
            versionText = versionText.trim();
            StringBuilder versionTextBuilder = new StringBuilder();
            int versionTextLength = versionText.length();
            boolean endLoop = false;
            for (int i = 0; i < versionTextLength && !endLoop; i++) {
                char ch = versionText.charAt(i);
                if (ch == '.' || ch == ' ' || Character.isDigit(ch)) {
                    if (ch != ' ') {
                        versionTextBuilder.append(ch);
                    }
                } else {
                    endLoop = true;
                }
            }

            cleanVer = versionTextBuilder.toString();
        }

        return cleanVer;
    }

    public static Version parse(String versionText) {
        Version version = null;
        if (versionText != null) {
            versionText = cleanUpVersionText(versionText);
            if (versionText != null) {
                // The split drops trailing empty parts, so "1.2." parses as [1,2]. Empty text, a
                // leading dot (".5") or a double dot ("1..2") leaves an empty part that
                // Integer.parseInt rejects.
                String[] versionParts = versionText.split("\\.");
                try {
                    int[] versionData = new int[versionParts.length];
                    int versionPartsLength = versionParts.length;
                    for (int i = 0; i < versionPartsLength; i++) {
                        int versionPart = Integer.parseInt(versionParts[i]);
                        versionData[i] = versionPart;
                    }

                    version = new Version(versionData);
                } catch (NumberFormatException ex) {
                    version = null;
                }
            }
        }

        return version;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (this == o) {
            equals = true;
        } else if ((o == null) || (getClass() != o.getClass())) {
            equals = false;
        } else {
            Version other = (Version) o;
            // Compares the arrays element by element without padding, so [1,2] and [1,2,0] are not
            // equal even though compareTo returns 0 for them.
            equals = Arrays.equals(this.versionData, other.versionData);
        }
        return equals;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Derived only from the array contents, which keeps it consistent with equals.
        int hashCode = prime + Arrays.hashCode(this.versionData);
        return hashCode;
    }

    @Override
    public int compareTo(Version other) {
        // A null argument leaves this value at 1, so any version sorts after null.
        int comparison = 1;
        if (other != null) {
            int[] thisVersionData = this.versionData;
            int[] otherVersionData = other.versionData;
            int thisVersionLength = thisVersionData.length;
            int otherVersionLength = otherVersionData.length;
            // Pads the shorter side with zeros to the common length. For example, 1.2 against
            // 1.2.5 compares [1,2,0] with [1,2,5] and gives -1.
            if (thisVersionLength < otherVersionLength) {
                int[] tmp = new int[otherVersionLength];
                for (int i = 0; i < otherVersionLength; i++) {
                    if (i < thisVersionLength) {
                        tmp[i] = thisVersionData[i];
                    } else {
                        tmp[i] = 0;
                    }
                }
                thisVersionData = tmp;
                thisVersionLength = tmp.length;
            } else if (thisVersionLength > otherVersionLength) {
                int[] tmp = new int[thisVersionLength];
                for (int i = 0; i < thisVersionLength; i++) {
                    if (i < otherVersionLength) {
                        tmp[i] = otherVersionData[i];
                    } else {
                        tmp[i] = 0;
                    }
                }
                otherVersionData = tmp;
            }

            comparison = 0;
            boolean endLoop = false;
            // The first differing component decides the result. For example, 1.10 against 1.9 ties
            // at 1, then 10 > 9 gives 1. Numeric comparison keeps 10 above 9, where string order
            // would not.
            for (int i = 0; i < thisVersionLength && !endLoop; i++) {
                if (thisVersionData[i] < otherVersionData[i]) {
                    comparison = -1;
                } else if (thisVersionData[i] == otherVersionData[i]) {
                    comparison = 0;
                } else {
                    comparison = 1;
                }

                if (comparison != 0) {
                    endLoop = true;
                }
            }
        }

        return comparison;
    }
}
