// Stand-in for androidx DataBindingComponent: the holder of binding adapters handed to generated bindings (this app declares none).
package androidx.databinding;

public interface DataBindingComponent {
}
