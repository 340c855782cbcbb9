/* Stand-in for the AdColony ad SDK's app options (see AdColony): holds the user id. */
package com.adcolony.sdk;

public class AdColonyAppOptions {
    private String userId;

    public AdColonyAppOptions setUserID(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserID() {
        return userId;
    }
}
