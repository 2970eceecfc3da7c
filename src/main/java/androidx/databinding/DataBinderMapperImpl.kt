/*
 * Registers the app's layout-to-binding mapper with the merged mapper that the data binding
 * runtime consults.
 */
package androidx.databinding

/**
 * What the data binding compiler would generate: DataBindingUtil creates this class by name and
 * asks it for the binding of each inflated layout.
 */
class DataBinderMapperImpl : MergedDataBinderMapper() {
    init {
        addMapper(vis.smart.apps.wtsappgallery.DataBinderMapperImpl())
    }
}
