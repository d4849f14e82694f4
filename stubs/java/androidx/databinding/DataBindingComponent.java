// Stand-in for the DataBindingComponent interface that the data binding compiler generates for
// an app (androidx.databinding, generated, so no package serves it). The app declares no binding
// adapters that need an instance, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
