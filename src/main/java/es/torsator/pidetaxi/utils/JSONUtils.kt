/*
 * Reads a raw resource into a UTF-8 string and converts between JSON and objects, creating a new
 * Gson instance on each call.
 */
package es.torsator.pidetaxi.utils

import android.content.Context
import com.google.gson.Gson
import java.io.IOException
import java.nio.charset.Charset

object JSONUtils {

    fun loadJSONFromAsset(context: Context, resourse: Int): String? {
        var json: String? = null
        try {
            val `is` = context.resources.openRawResource(resourse)
            // The buffer is sized from available() and filled by a single read, so the resource is
            // taken in one chunk; an IOException is printed and makes the method return null.
            val size = `is`.available()
            val buffer = ByteArray(size)
            `is`.read(buffer)
            `is`.close()
            json = String(buffer, Charset.forName("UTF-8"))
        } catch (ex: IOException) {
            ex.printStackTrace()
            return null
        }

        return json
    }

    inline fun <reified T> fromJson(jsonString: String, c:Class<T>):T{
        val gson = Gson()
        return  gson.fromJson(jsonString, T::class.java)
    }

    inline fun <reified T> toJson(any:Any, c:Class<T>):String{
        val gson = Gson()
        return gson.toJson(any, T::class.java)
    }


}
