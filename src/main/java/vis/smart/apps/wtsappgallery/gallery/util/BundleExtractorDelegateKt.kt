package vis.smart.apps.wtsappgallery.gallery.util

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty

/**
 * The argument is read from the fragment on first access, not when the delegate is created. The
 * property has the argument's non-null type: a fragment reads this way only arguments it is always
 * created with.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Any> argument(
    key: String, defaultValue: T? = null
): ReadWriteProperty<Fragment, T> = BundleExtractorDelegate<Fragment, T> { thisRef ->
    thisRef.arguments.extractFromBundle(
        key,
        defaultValue
    )
} as ReadWriteProperty<Fragment, T>

inline fun <reified T : Any> Bundle?.extractFromBundle(
    key: String,
    defaultValue: T? = null
): T? {
    // A key holding null falls back to defaultValue, the same as a missing key.
    val o = this?.get(key) ?: defaultValue
    // Reified T allows this runtime check, so a wrong-typed value throws here rather than later.
    if ((o != null) && o !is T) {
        throw ClassCastException("Property $key has different class type.")
    } else {
        return o as T?
    }
}
