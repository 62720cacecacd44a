/*
 * Stand-in for the PayTPV card payment gateway SDK (com.paytpv.androidsdk), which no registry
 * serves: it checks a card the way the gateway does and registers it as a user in memory.
 */
package com.paytpv.androidsdk.Model.PTPVRequests.User;

/** The answer to adding a card: the user it was registered as. */
public class PTPVAddUser extends PTPVUser {
    public PTPVAddUser(String userId, String userToken) {
        super(userId, userToken);
    }
}
