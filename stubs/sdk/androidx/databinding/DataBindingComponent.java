// Stands in for the androidx data-binding runtime (androidx.databinding:databinding-runtime), which no registry serves:
// only the members the binding classes of this app and their callers use.
package androidx.databinding;

/** Supplies binding-adapter instances; this app's adapters are all static, so it has no members. */
public interface DataBindingComponent {
}
