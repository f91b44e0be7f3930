// Small replacement for RxPermissions (not served by the registry), written from its callers: asks the
// Activity for permissions through a headless support Fragment and emits one result per permission.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** For each upstream item, asks for the permissions and emits each result, in the given order. */
    public <T> ObservableTransformer<T, Permission> ensureEach(final String... permissions) {
        // An empty permission list gives each item an empty stream here; RxPermissions throws
        // IllegalArgumentException instead.
        return upstream -> upstream.flatMap(item -> request(permissions));
    }

    /** Must run on the main thread. Granted permissions answer at once; the others are asked for together. */
    private Observable<Permission> request(String... permissions) {
        RxPermissionsFragment fragment = null;
        List<Observable<Permission>> results = new ArrayList<>();
        List<String> ask = new ArrayList<>();
        for (String name : permissions) {
            if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                results.add(Observable.just(new Permission(name, true, false)));
            } else {
                if (fragment == null) fragment = fragment();
                PublishSubject<Permission> subject = fragment.subjectFor(name);
                if (subject == null) {
                    subject = PublishSubject.create();
                    fragment.putSubject(name, subject);
                    ask.add(name);
                }
                results.add(subject);
            }
        }
        if (!ask.isEmpty()) {
            fragment.ask(ask.toArray(new String[0]));
        }
        return Observable.concat(results);
    }

    private RxPermissionsFragment fragment() {
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }
}
