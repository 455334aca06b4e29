package androidx.databinding;

/**
 * Written by hand in place of the interface the data-binding compiler generates; the runtime
 * (databinding-runtime 9.0.0) refers to it but does not ship it. The app declares no binding
 * adapters, so it has no members.
 */
public interface DataBindingComponent {
}
