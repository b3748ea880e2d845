// Stand-in for the TapTap TDS SDK: the settings TapBootstrap is started with.
package com.tds.common.entities;

import android.content.Context;

public class TapConfig {
    private final String clientId;
    private final String serverUrl;
    private final int regionType;

    private TapConfig(Builder builder) {
        clientId = builder.clientId;
        serverUrl = builder.serverUrl;
        regionType = builder.regionType;
    }

    @Override
    public String toString() {
        return "clientId " + clientId + " server " + serverUrl + " region " + regionType;
    }

    public static class Builder {
        private String clientId;
        private String serverUrl;
        private int regionType;

        /**
         * The context is ignored here, while the TDS builder keeps it for the SDK.
         */
        public Builder withAppContext(Context context) {
            return this;
        }

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        /**
         * The client token is dropped, unlike the TDS builder, which stores it in the config.
         */
        public Builder withClientToken(String clientToken) {
            return this;
        }

        public Builder withServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder withRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public TapConfig build() {
            return new TapConfig(this);
        }
    }
}
