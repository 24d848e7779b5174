/*
 * Maps a key to a resource id through parallel lists in NetcashConfig: the key's index in a key
 * list selects the entry at the same index in the matching value list.
 */
package com.rensatec.netcashar.util;

import com.rensatec.netcashar.NetcashConfig;

public class ValueLookup {

    public static int lookupPrimary(String key) {

        int idx = NetcashConfig.atmCategories.indexOf(key);
        int value = -1;
        // ATM categories are checked first, so a key present in both key lists resolves to the ATM
        // entry.
        if (idx != -1) {
            value = NetcashConfig.atmListIcons.get(idx);
        } else  {
            idx = NetcashConfig.branchKeys.indexOf(key);
            if (idx != -1) {
                value = NetcashConfig.branchListIcons.get(idx);
            }
        }

        // A stored value of -1 is treated like a missing key and replaced by the selected user
        // marker icon.
        return value == -1 ? NetcashConfig.userMarkerSelectedIcon : value;

    }

    public static int lookupSecondary(String key) {

        int idx = NetcashConfig.atmCategories.indexOf(key);
        int value = -1;
        if (idx != -1) {
            value = NetcashConfig.atmIcons.get(idx);
        } else  {
            idx = NetcashConfig.branchKeys.indexOf(key);
            if (idx != -1) {
                value = NetcashConfig.branchIcons.get(idx);
            } else {
                // Only this lookup also checks movement categories, mapping them to POI icons.
                idx = NetcashConfig.movementCategories.indexOf(key);
                if (idx != -1) {
                    value = NetcashConfig.poiIcons .get(idx);
                }
            }
        }

        return value == -1 ? NetcashConfig.userMarkerIcon : value;
    }

    public static int lookupTertiary(String key) {

        int idx = NetcashConfig.atmCategories.indexOf(key);
        int value = -1;
        if (idx != -1) {
            value = NetcashConfig.atmNameIds.get(idx);
        } else  {
            idx = NetcashConfig.branchKeys.indexOf(key);
            if (idx != -1) {
                value = NetcashConfig.branchNameIds.get(idx);
            }
        }

        // No fallback here: an unknown key returns -1.
        return value;
    }
}
