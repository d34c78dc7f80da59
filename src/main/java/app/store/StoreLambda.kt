/*
 * Each StoreLambda pairs a captured receiver with a kind number, and invoke casts the receiver to
 * the type that kind expects, runs one action and returns its result as Any?. The actions include
 * setting external OES texture parameters, passing SQL to a database object, building an
 * SQLiteOpenHelper, checking DataStore files, and fetching view-model extras or stores. A receiver
 * of the wrong type for its kind fails with ClassCastException at the cast. Kind 3 shares state
 * across all instances: a set of file paths guarded by a lock.
 */
package app.store

import M2.t_2
import O8.r_2
import R2.c_2
import R2.g_2
import Y0.F_2
import android.database.sqlite.SQLiteOpenHelper
import android.opengl.GLES11Ext
import android.opengl.GLES20
import androidx.fragment.app.w_2
import androidx.lifecycle.U_2
import androidx.lifecycle.f0_2
import app.activitylist.FragmentStoreProvider
import app.social.feed.FragmentViewModelSupplier
import serialization.descriptors.e_2
import ec.O_2
import gl.egl.GlTextureParams
import gl.util.GlErrors
import storage.StoreWrapper
import tb.C_2
import values.FlowValue
import z2.P
import z2.T_2
import z2.V_2
import z2.Y_2
import java.io.File

/** Shared lambda body: [kind] selects the action that runs on the captured [receiver]. */
class StoreLambda(val receiver: Any, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                // Filtering and wrapping for an external OES texture.
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GlTextureParams.textureMinFilter, GlTextureParams.minFilterMode)
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GlTextureParams.textureMagFilter, GlTextureParams.magFilterMode)
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GlTextureParams.textureWrapS, GlTextureParams.wrapMode)
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GlTextureParams.textureWrapT, GlTextureParams.wrapMode)
                GlErrors.checkGlError("glTexParameter")
                Unit
            }
            1 -> {
                val statement = this.receiver as Ba.h_2
                val sql = statement.b()
                val database = statement.b as t_2
                database.a()
                database.b()
                database.g().T().c(sql)
            }
            2 -> {
                val config = this.receiver as R2.h_2
                // With no name in config.c, or when config.f is false, config.c goes to g_2 as
                // given; otherwise it becomes an absolute path under noBackupFilesDir, so name db
                // gives noBackupFilesDir/db.
                val helper: SQLiteOpenHelper = if (config.c == null || !config.f)
                    g_2(
                        config.b,
                        config.c,
                        c_2(),
                        config.d,
                        config.g
                    )
                else
                    g_2(config.b, File(config.b.noBackupFilesDir, config.c).absolutePath, c_2(), config.d, config.g)

                // Write-ahead logging follows config.i and is set before the helper is returned.
                helper.setWriteAheadLoggingEnabled(config.i)
                helper
            }
            3 -> {
                val file = (this.receiver as F_2).a.invoke() as File
                val absolutePath = file.absolutePath
                // The lock on F_2.j keeps two threads from both adding the same path; add returns
                // false when the path is already in F_2.i, which raises the error, and nothing
                // here removes it.
                synchronized(F_2.j) {
                    val set = F_2.i
                    if (!set.add(absolutePath)) {
                        throw IllegalStateException(
                            "There are multiple DataStores active for the same file: " + file + "." +
                                " You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled)."
                        )
                    }
                }
                file
            }
            4 -> {
                val extras = ((this.receiver as w_2).defaultViewModelCreationExtras)
                extras
            }
            5 -> {
                val result = U_2.f(this.receiver as f0_2)
                result
            }
            6 -> {
                val file = (this.receiver as a1.b).invoke() as File

                // Only the text after the last dot counts: settings.preferences_pb passes, while
                // settings.pb or a name with no dot throws.
                if (file.extension != "preferences_pb") {
                    throw IllegalStateException(
                        "File extension for file: " + file + " does not match required extension for Preferences file: preferences_pb"
                    )
                }
                file
            }
            7 -> {
                val descriptor = this.receiver as e_2
                O_2.f(descriptor, descriptor.k)
            }
            8 -> {
                (this.receiver as FragmentStoreProvider).invoke() as f0_2
            }
            9 -> {
                (this.receiver as FragmentViewModelSupplier).invoke() as f0_2
            }
            10 -> {
                val flows = (this.receiver as Array<Sb.h_2>)
                // The result is an all-null array as long as flows, so three flows give three null
                // slots.
                arrayOfNulls<FlowValue>(flows.size)
            }
            11 -> {
                // A null result, or any value other than a V_2 whose a is P.REFRESH, yields null.
                val types = C_2.y((((this.receiver as T_2).b.c as E0.d_2).d as r_2).b()) as Y_2?
                if (types is V_2 && types.a == P.REFRESH) types else null
            }
            12 -> {
                (this.receiver as z2.e_2).l.q(Unit)
                Unit
            }
            else -> {
                // Any kind outside 0 to 12, negative ones included, ends up here.
                StoreWrapper(this.receiver as Y0.h_2)
            }
        }
    }
}
