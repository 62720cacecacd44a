/*
 * Callback through which a note dialog hands back the note text.
 */
package es.torsator.pidetaxi.screens.main.dialog

interface NoteDialogListener {
    fun onNoteAdded(note: String)
}
