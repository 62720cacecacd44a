/*
 * Dialog offering two choices when there is no connection: discard just closes it, and connect
 * opens the system wireless settings screen through an intent and then closes. getLayout and
 * onCreate override the BaseDialog hooks.
 */
package es.torsator.pidetaxi.screens.main.dialog

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.TextView

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseDialog

class NoInternetConnectionDialog(context: Context) : BaseDialog(context) {

    override fun getLayout(): Int {
        return R.layout.dialog_no_internet_connection
    }

    override fun onCreate() {
        findViewById<TextView>(R.id.tvDiscard).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tvConnect).setOnClickListener {
            val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
            context.startActivity(intent)
            dismiss()
        }
    }
}
