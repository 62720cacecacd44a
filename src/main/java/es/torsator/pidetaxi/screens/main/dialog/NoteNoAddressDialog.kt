/*
 * Dialog that collects a free-text note. Done passes the note to the NoteDialogListener given at
 * construction, with surrounding whitespace trimmed, and then closes. Discard closes without
 * calling the listener.
 */
package es.torsator.pidetaxi.screens.main.dialog

import android.content.Context
import android.widget.EditText
import android.widget.TextView

import es.torsator.pidetaxi.R
import es.torsator.pidetaxi.base.BaseDialog

class NoteNoAddressDialog(
        context: Context,
        private var noteDialogListener: NoteDialogListener
) : BaseDialog(context) {

    override fun getLayout(): Int {
        return R.layout.dialog_not_complete_address_note
    }

    override fun onCreate() {
        findViewById<TextView>(R.id.tvDone).setOnClickListener {
            // A blank field still reaches the listener, as an empty string after trim.
            noteDialogListener.onNoteAdded(findViewById<EditText>(R.id.etNote).text.toString().trim())
            dismiss()
        }
        findViewById<TextView>(R.id.tvDiscard).setOnClickListener { dismiss() }
    }
}
