/*
 * Stand-in for the PayTPV card payment gateway SDK (com.paytpv.androidsdk), which no registry
 * serves: it checks a card the way the gateway does and registers it as a user in memory.
 */
package com.paytpv.androidsdk.Model.Basic;

/** A gateway error; getError() is its numeric code as text. */
public class PTPVError {
    private final String error;

    public PTPVError(int code) {
        this.error = String.valueOf(code);
    }

    public String getError() {
        return error;
    }
}
