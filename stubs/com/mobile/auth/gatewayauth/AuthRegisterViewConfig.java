// Stand-in for the Aliyun one-tap phone login SDK (com.mobile.auth.gatewayauth.AuthRegisterViewConfig):
// a view added to the auth page (there is no auth page here).
package com.mobile.auth.gatewayauth;

import android.view.View;

public class AuthRegisterViewConfig {

    /**
     * These setters ignore their arguments and keep nothing.
     */
    public static class Builder {
        public Builder setView(View view) {
            return this;
        }

        public Builder setRootViewId(int id) {
            return this;
        }

        public Builder setCustomInterface(CustomInterface customInterface) {
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig();
        }
    }
}
