/*
 * Returns the given currency symbol, or the currency_euro_symbol string resource when the symbol
 * is null or empty; the !! cannot fail, since both branches give a value.
 */
package es.torsator.pidetaxi.utils

import android.content.Context
import es.torsator.pidetaxi.R

object CurrencyUtils {

    fun checkAndGetCurrencySymbol(currencySymbol: String?, context: Context): String {
        var currencySymbolToReturn = currencySymbol
        if (currencySymbolToReturn.isNullOrEmpty()) {
            currencySymbolToReturn = context.getString(R.string.currency_euro_symbol)
        }

        return currencySymbolToReturn!!
    }

}
