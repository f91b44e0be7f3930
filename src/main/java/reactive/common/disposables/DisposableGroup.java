package reactive.common.disposables;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The subscriptions a presenter holds. dispose() ends every subscription added so far; the group
 * stays usable, so a presenter attached again can add new ones.
 */
public class DisposableGroup {

    private final CompositeDisposable disposables = new CompositeDisposable();

    public boolean add(Disposable disposable) {
        return disposables.add(disposable);
    }

    public void dispose() {
        disposables.clear();
    }
}
