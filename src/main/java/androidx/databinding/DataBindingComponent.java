package androidx.databinding;

/**
 * The component the bindings pass around. The app's binding adapters are all static, so it
 * declares no getters.
 */
public interface DataBindingComponent {
}
