/*
 * Builds an Analysis from a list of version configurations. When the list is non-null and the app
 * version string parses, it takes the first entry and marks no update as needed.
 */
package com.rensatec.netcashar.model.utils;

import com.rensatec.netcashar.AppConfig;
import com.rensatec.netcashar.model.Version;
import com.rensatec.netcashar.model.VersionConfiguration;

import java.util.ArrayList;

public class VersionConfigurationAnalyzer {
    /**
     * The fields default to false and null, which is what callers get when the list is null or
     * empty or the app version can't be parsed.
     */
    public static class Analysis {
        public boolean mandatoryUpdate;
        public boolean optionalUpdate;
        public VersionConfiguration versionConfiguration;
    }

    /**
     * Toma la primera configuracion de version de la lista, sin actualizaciones pendientes.
     * @param arrayList
     * @return el resultado del analisis
     */
    public static Analysis analyze(ArrayList<VersionConfiguration> arrayList) {
        Analysis analysis =  new Analysis();
        if (arrayList != null) {
            // Version Actual
            Version actual = Version.parse(AppConfig.APP_VERSION);
            if (actual != null) {
                boolean keepChecking = true;
                // keepChecking turns false in the first pass, so only index 0 is ever examined.
                for (int i = 0; i < arrayList.size() && keepChecking; i++) {
                    VersionConfiguration versionConfiguration = arrayList.get(i);
                    versionConfiguration.getVersion();
                    analysis.versionConfiguration = versionConfiguration;
                    keepChecking = false;
                    analysis.mandatoryUpdate = false;
                    analysis.optionalUpdate = false;
                }
            }
        }
        return analysis;
    }
}
