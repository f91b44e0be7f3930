package com.dorvira.picnic.ui.base;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import reactive.common.disposables.DisposableGroup;
import retrofit2.Call;

import com.dorvira.picnic.util.Callback;

/**
 * Base presenter that keeps a reference to its view, set in attachView() and
 * released in detachView(), which also cancels pending work.
 */
public class BasePresenter<T extends BaseView> {

    private static AtomicInteger idCounter = new AtomicInteger();
    private int presenterId;

    private T view;
    private List<Call> calls;
    protected DisposableGroup disposables;
    protected List<Callback> cancelables;

    public BasePresenter() {
        disposables = new DisposableGroup();
        cancelables = new ArrayList<>();
        presenterId = idCounter.incrementAndGet();
    }

    public T getView() {
        return view;
    }

    /**
     * The attached view, the same as getView(); null while detached.
     */
    public T getMvpView() {
        return view;
    }

    /**
     * Registers a callback that runs on every detachView.
     */
    public boolean registerComponent(Callback callback) {
        return cancelables.add(callback);
    }

    /**
     * Each attach starts an empty call list; detachView needs this list to exist.
     */
    public void attachView(T view) {
        this.view = view;
        calls = new ArrayList<>();
    }

    public void detachView() {
        // Order matters: pending calls are cancelled first, then cancel callbacks run, then
        // subscriptions are disposed, and only then is the view cleared.
        cancelCalls();
        // cancelables is not cleared, so each callback runs again on every later detach.
        for (Callback callback : cancelables) {
            callback.execute();
        }

        disposables.dispose();
        // getView() returns null from here until the next attachView.
        view = null;
    }

    private void cancelCalls() {
        for (Call call : calls) {
            call.cancel();
        }
    }

    public void onStart() {

    }

    public void onStop() {

    }

}
