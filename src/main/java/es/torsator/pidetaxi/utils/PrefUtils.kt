/*
 * Wraps two SharedPreferences stores behind static helpers: the app's default preferences, which
 * clearAllData wipes, and a private file for values that must survive that wipe. initInstance must
 * run first with a Context, because it loads both stores into companion fields that every helper
 * dereferences with !!. Calling any helper earlier throws a NullPointerException. Writes use
 * apply, which queues the disk write in the background.
 */
package es.torsator.pidetaxi.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class PrefUtils {

    companion object {
        private var instance: PrefUtils? = null
        var preferences: SharedPreferences? = null
        var nonRemovablePreferences: SharedPreferences? = null

        fun initInstance(context: Context): PrefUtils {
            // Once instance is set, later calls return it without reloading the stores; the inner
            // null check stops two threads that both saw null from creating two instances.
            return instance ?: synchronized(this) {
                preferences = PreferenceManager.getDefaultSharedPreferences(context)
                nonRemovablePreferences = context.getSharedPreferences("Non-Removable SP", Context.MODE_PRIVATE)
                instance ?: PrefUtils().also { instance = it }
            }
        }

        /**
         * A missing key returns the empty-string default, so callers cannot tell an absent value
         * from a saved empty one.
         */
        fun getSavedString(key: String): String = preferences!!.getString(key, "")!!

        fun saveString(key: String, text: String) {
            preferences!!.edit().putString(key, text).apply()
        }

        fun getNonRemovableSavedString(key: String): String {
            return nonRemovablePreferences!!.getString(key, "")!!
        }

        fun saveNonRemovableString(key: String, text: String) {

            nonRemovablePreferences!!.edit().putString(key, text).apply()
        }

        fun getSavedInt(key: String): Int {
            return preferences!!.getInt(key, 0)
        }

        fun saveInt(key: String, value: Int) {
            preferences!!.edit().putInt(key, value).apply()
        }

        fun getSavedBoolean(key: String): Boolean {
            return preferences!!.getBoolean(key, false)
        }

        fun saveBoolean(key: String, flag: Boolean) {
            preferences!!.edit().putBoolean(key, flag).apply()
        }

        fun saveLong(key: String, value: Long) {
            preferences!!.edit().putLong(key, value).apply()
        }

        fun saveArrayList(key: String, value: String) {
            preferences!!.edit().putString(key, value).apply()
        }

        /**
         * Unlike getSavedString, a missing key yields null here.
         */
        fun getSavedArrayList(key: String): String? {
            return preferences!!.getString(key, null)
        }

        fun getSavedLong(key: String): Long {
            return preferences!!.getLong(key, 0)
        }


        fun clearAllData()
        {
            // Only the default store is cleared; nonRemovablePreferences keeps its entries.
            if (preferences != null) {
                val editor = preferences?.edit()
                editor?.clear()?.commit()
            }
            if (preferences != null) {
                val editorApply = preferences?.edit()
                editorApply?.clear()?.apply()
            }
        }
    }
}
