package unnamed;

import androidx.lifecycle.ViewModel;

/** Stands in for androidx.loader.app.LoaderManagerImpl.LoaderViewModel (package-private). */
public class LoaderViewModel extends ViewModel {
}
