/*
 * Dialog base whose framework onCreate sets the subclass layout, anchors the window to the bottom
 * at full width with no title, and then calls the no-argument onCreate hook.
 */
package es.torsator.pidetaxi.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager

abstract class BaseDialog(context: Context): Dialog(context) {

    abstract fun onCreate()

    abstract fun getLayout(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(this.getLayout())
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        // Runs after the content view is set, so the hook can find its views.
        onCreate()
    }

}
