/*
 * Opens the phone dialer for a number, and shows or hides a call button depending on whether a
 * number exists.
 */
package es.torsator.pidetaxi.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import es.torsator.pidetaxi.utils.extensions.gone
import es.torsator.pidetaxi.utils.extensions.visible

object CallUtils {

    fun initateCallingSequence(phone: String?, context: Context){
        phone?.let {
            val intent = Intent()

            // ACTION_DIAL only fills in the dialer and leaves placing the call to the user; a null
            // phone skips all of this.
            intent.action = Intent.ACTION_DIAL
            intent.data = Uri.parse("tel: $it")

            context.startActivity(intent)
        }

    }

    fun changeVisibilityOfCallImageViewBasedOnPhone(view: View, phone: String?){
        if (phone != null) {
            view.visible()
        }else{
            view.gone()
        }
    }

}
