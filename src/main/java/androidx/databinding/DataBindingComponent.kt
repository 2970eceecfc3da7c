package androidx.databinding

/**
 * What the data binding compiler would generate: the runtime names this interface but does not
 * ship it. The app's layouts use no binding adapters, so it has no members.
 */
interface DataBindingComponent
