/*
 * Stand-in for the PayTPV card payment gateway SDK (com.paytpv.androidsdk), which no registry
 * serves: it checks a card the way the gateway does and registers it as a user in memory.
 */
package com.paytpv.androidsdk.Interfaces;

import com.paytpv.androidsdk.Model.Basic.PTPVError;
import com.paytpv.androidsdk.Model.PTPVRequests.User.PTPVAddUser;
import com.paytpv.androidsdk.Model.PTPVRequests.User.PTPVInfoUser;

public final class PTPVCallbacks {
    private PTPVCallbacks() {
    }

    public interface AddUserResponse {
        void returnAddUserResponse(PTPVAddUser addUserResponse);

        void returnAddUserError(PTPVError error);
    }

    public interface InfoUserResponse {
        void returnInfoUserResponse(PTPVInfoUser infoUserResponse);

        void returnInfoUserError(PTPVError error);
    }
}
