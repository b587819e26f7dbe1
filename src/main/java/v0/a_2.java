package v0;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.loader.app.LoaderManager;

import java.io.PrintWriter;

/**
 * Abstract base whose only factory, b, gives the LoaderManager that pairs an owner with the store
 * its own getViewModelStore() returns.
 */
public abstract class a_2 {

   /**
    * Returns the LoaderManager bound to the given owner and the store it returns from
    * {@code getViewModelStore()}.
    */
   public static <T extends LifecycleOwner & ViewModelStoreOwner> LoaderManager b(final T owner) {
      // owner must implement both LifecycleOwner and ViewModelStoreOwner.
      return LoaderManager.getInstance(owner);
   }

   /**
    * Prints the state into the given writer.
    * @param prefix Text to print at the front of each line.
    * @param writer The writer to print to.
    */
   @Deprecated
   public abstract void a(String prefix, PrintWriter writer);
}
