/*
 * Stand-in for the PayTPV card payment gateway SDK (com.paytpv.androidsdk), which no registry
 * serves: it checks a card the way the gateway does and registers it as a user in memory.
 */
package com.paytpv.androidsdk.Model.Basic;

/** A card: number, expiry as MMYY, and CVV. */
public class PTPVCard {
    private final String number;
    private final String expiryDate;
    private final String cvv;

    public PTPVCard(String number, String expiryDate, String cvv) {
        this.number = number;
        this.expiryDate = expiryDate;
        this.cvv = cvv;
    }

    public String getNumber() {
        return number;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getCvv() {
        return cvv;
    }
}
