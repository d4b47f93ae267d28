// Stand-in for Anko commons' startActivityForResult (org.jetbrains.anko:anko-commons is not served here).
package org.jetbrains.anko

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

/** Starts activity [T] for a result, with [params] as its intent extras. */
inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(Intent(this, T::class.java).fillExtras(params), requestCode)

@PublishedApi
internal fun Intent.fillExtras(params: Array<out Pair<String, Any?>>): Intent {
    for ((key, value) in params) {
        // Unlike Anko, a CharSequence that is not Serializable, such as SpannableString, throws
        // here.
        when (value) {
            is Parcelable -> putExtra(key, value)
            is Serializable? -> putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value!!.javaClass.name}")
        }
    }
    return this
}
