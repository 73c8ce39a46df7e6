/*
 * Carries a published version's description text and download address, as the version check
 * answers them; getters only.
 */
package com.zenvolio.core.network.restful.api.request.update;

/**
 * A published version of the app.
 */
public class AppVersion {

    private String description;
    private String download;

    public String getDescription() {
        return description;
    }

    public String getDownload() {
        return download;
    }
}
