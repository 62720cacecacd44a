/*
 * Open ViewHolder that adds nothing, so adapters can use or extend it.
 */
package es.torsator.pidetaxi.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)
