/*
 * Stand-in for the PayTPV card payment gateway SDK (com.paytpv.androidsdk), which no registry
 * serves: it checks a card the way the gateway does and registers it as a user in memory.
 */
package com.paytpv.androidsdk.Model.PTPVRequests.User;

/** A card registered with the gateway, named by a user id and token. */
public class PTPVUser {
    private final String userId;
    private final String userToken;

    public PTPVUser(String userId, String userToken) {
        this.userId = userId;
        this.userToken = userToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserToken() {
        return userToken;
    }
}
