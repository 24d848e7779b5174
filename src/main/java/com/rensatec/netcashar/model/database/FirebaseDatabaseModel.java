/*
 * Holds the top-level sections of a remote configuration document: platform-specific entries,
 * server pinning data and simple entries. The getters for the two entry sections never return
 * null; pinning info can.
 */
package com.rensatec.netcashar.model.database;

import com.rensatec.netcashar.io.security.model.ServersPinningInfo;

public class FirebaseDatabaseModel {
    private PlatformEntries platform_entries;
    private ServersPinningInfo servers_pinning_info;
    private SimpleEntries simple_entries;

    public FirebaseDatabaseModel() {
    }

    public PlatformEntries getPlatform_entries() {
        // When unset, each call builds a fresh default that is not kept in the field, so changes
        // made to it are not seen by later calls.
        return platform_entries != null ? platform_entries : new PlatformEntries();
    }

    public ServersPinningInfo getServers_pinning_info() {
        return servers_pinning_info;
    }

    public SimpleEntries getSimple_entries() {
        return simple_entries != null ? simple_entries : new SimpleEntries();
    }

    public void setPlatform_entries(PlatformEntries platform_entries) {
        this.platform_entries = platform_entries;
    }

    public void setServers_pinning_info(ServersPinningInfo servers_pinning_info) {
        this.servers_pinning_info = servers_pinning_info;
    }

    public void setSimple_entries(SimpleEntries simple_entries) {
        this.simple_entries = simple_entries;
    }
}
