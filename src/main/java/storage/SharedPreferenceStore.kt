/*
 * Reads and writes single boolean and string values in named private SharedPreferences files,
 * opening the file by name from context on every call. Writes use apply, which updates the
 * in-memory values at once and saves to disk in the background. Reads return the given default, or
 * null for getString, when the key is absent.
 */
package storage

import android.content.Context

class SharedPreferenceStore(val context: Context): JsonUtil{

    fun putBoolean(file: String,keyEntry: String , value: Boolean){
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(keyEntry, value).apply()
    }

    fun getBoolean(file: String,keyEntry: String , defaultValue: Boolean) : Boolean{
       return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(keyEntry, defaultValue)
    }

    fun putString(file: String,keyEntry: String , value: String?){
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(keyEntry, value).apply()
    }

    fun getString(file: String,keyEntry: String) : String? {
       return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(keyEntry, null)
    }
    fun getStringOrDefault(file: String,keyEntry: String , defaultValue:String) : String{
        // The elvis operator yields an empty string only if getString returns null despite the
        // non-null default.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(keyEntry, defaultValue)?:""
    }
}
