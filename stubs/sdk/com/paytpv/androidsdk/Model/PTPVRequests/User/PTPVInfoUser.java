/*
 * Stand-in for the PayTPV card payment gateway SDK (com.paytpv.androidsdk), which no registry
 * serves: it checks a card the way the gateway does and registers it as a user in memory.
 */
package com.paytpv.androidsdk.Model.PTPVRequests.User;

import com.paytpv.androidsdk.Model.Basic.PTPVCard;

/**
 * A registered card as the gateway reports it: masked number, expiry, brand and issuing country
 * (null here: issuer countries are not known). No CVV.
 */
public class PTPVInfoUser extends PTPVCard {
    private final String cardBrand;
    private final String cardIso;

    public PTPVInfoUser(String maskedNumber, String expiryDate, String cardBrand, String cardIso) {
        super(maskedNumber, expiryDate, null);
        this.cardBrand = cardBrand;
        this.cardIso = cardIso;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getCardIso() {
        return cardIso;
    }
}
