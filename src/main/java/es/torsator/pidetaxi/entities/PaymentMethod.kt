/*
 * Holds a payment method's name, its company, application and client support flags, whether an
 * agreed price is allowed, and its agreed price types; every property stays mutable.
 */
package es.torsator.pidetaxi.entities

import java.util.ArrayList

class PaymentMethod (
    var name: String,
    var isSupportedByCompany: Boolean,
    var isSupportedByApplication: Boolean,
    var isSupportedByClient: Boolean,
    var allowAgreedPrice: Boolean,
    var agreedPriceTypes: ArrayList<AgreedPriceType>)
{

    /**
     * Builds one line from every property; the list prints through ArrayList's own toString, so
     * its elements appear inside brackets.
     */
    override fun toString(): String {
        return "PaymentMethod[ " +
                "name:" + name +
                ", isSupportedByCompany:" + isSupportedByCompany +
                ", isSupportedByApplication:" + isSupportedByApplication +
                ", isSupportedByClient:" + isSupportedByClient +
                ", allowAgreedPrice:" + allowAgreedPrice +
                ", agreedPriceTypes:" + agreedPriceTypes +
                "]"
    }
}
