package vis.smart.apps.wtsappgallery.gallery.util

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class BundleExtractorDelegate<R, T : Any> (
    private val initializer: (thisRef: R) -> T?
) : ReadWriteProperty<R, T?> {
    /**
     * EMPTY, not null, marks "not yet computed", so a null from the initializer or setValue is
     * kept and the initializer is not run again.
     */
    private var value: Any? = EMPTY

    override fun getValue(thisRef: R, property: KProperty<*>): T? {
        if (value == EMPTY) {
            value = initializer(thisRef)
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    override fun setValue(thisRef: R, property: KProperty<*>, value: T?) {
        this.value = value
    }

    // Marks a value that has not been computed yet
    private object EMPTY
}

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
