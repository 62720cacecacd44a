/*
 * Wraps Picasso to load an image from a URL, a drawable resource or a file into an ImageView, and
 * all three overloads handle the placeholder the same way.
 */
package es.torsator.pidetaxi.utils

import android.widget.ImageView
import com.squareup.picasso.Picasso
import java.io.File

object ImageLoader {

    /**
     * Passing this as placeHolder skips the placeholder call; zero is never a valid resource id.
     */
    const val NO_HOLDER = 0

    /*** URL ***/
    fun load(imageURL: String, placeHolder: Int, holder: ImageView) {
        Picasso.get()
            .load(imageURL)
            .apply { if (placeHolder != NO_HOLDER) placeholder(placeHolder) }
            .into(holder)
    }

    /*** Resource Id ***/
    fun load(drawable: Int, placeHolder: Int, holder: ImageView) {
        Picasso.get()
            .load(drawable)
            .apply { if (placeHolder != NO_HOLDER) placeholder(placeHolder) }
            .into(holder)
    }

    /*** Path ***/
    fun load(file: File, placeHolder: Int, holder: ImageView) {
        Picasso.get()
            .load(file)
            .apply { if (placeHolder != NO_HOLDER) placeholder(placeHolder) }
            .into(holder)
    }


}
