package vis.smart.apps.wtsappgallery.gallery.util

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
