package androidx.databinding;

/**
 * The data-binding processor generates this interface for the app (one getter per class holding
 * instance binding adapters). The build runs no data-binding processor and the tree declares no
 * instance binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
