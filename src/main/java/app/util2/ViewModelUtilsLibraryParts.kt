package app.util2

// Moved aside from ViewModelUtils.kt: helpers that hold pasted library internals (view-model
// factories, fragment transactions, Kotlin class references, a data-store size sum) under shrunk
// names; no code of the program calls them. This file stays out of the build (build/left-out.txt).

import androidx.fragment.app.I_2
import androidx.fragment.app.m0_2
import androidx.lifecycle.a0_2
import androidx.lifecycle.d0_2
import app.media.store.PermissionUtils
import extras.ModelExtras
import kotlin.jvm.internal.D_2
import kotlin.jvm.internal.g_2

object ViewModelUtilsLibraryParts {
    fun createViewModel(factory: d0_2, modelClass: Class<*>, extras: ModelExtras): a0_2 {
        return factory.a(modelClass)
    }
    fun createViewModelFromKClass(factory: d0_2, modelClass: g_2, extras: ModelExtras): a0_2 {
        return factory.c(PermissionUtils.getJavaClass(modelClass), extras)
    }
    fun computeSizeSum(a: Int, b: Int, c: Int, d: Int): Int {
        // Plain Int addition, so a large total wraps negative without an error.
        return androidx.datastore.preferences.protobuf.j_2.M(a) + b + c + d
    }
    fun beginFragmentTransaction(manager: m0_2, message: String): androidx.fragment.app.a_2 {
        return androidx.fragment.app.a_2(manager)
    }
    fun concatFragmentName(c: String, F: I_2, message: String): String {
        return StringBuilder(c).append(F).append(message).toString()
    }
    fun getOrCreateKotlinClass(
        checkedClass: Class<*>,
        checkedName: String,
        targetClass: Class<*>,
        resultName: String,
        secondResultName: String
    ): g_2 {
        return D_2.a(targetClass)
    }
}
