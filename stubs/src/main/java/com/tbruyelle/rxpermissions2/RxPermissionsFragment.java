// Part of the small replacement for RxPermissions (not served by the registry): the headless Fragment
// that asks for permissions and receives the answers.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.subjects.PublishSubject;

public class RxPermissionsFragment extends Fragment {

    private static final int REQUEST_CODE = 42;

    private final Map<String, PublishSubject<Permission>> subjects = new HashMap<>();

    public RxPermissionsFragment() {
        setRetainInstance(true);
    }

    PublishSubject<Permission> subjectFor(String name) {
        return subjects.get(name);
    }

    void putSubject(String name, PublishSubject<Permission> subject) {
        subjects.put(name, subject);
    }

    void ask(String[] permissions) {
        Log.i(RxPermissions.TAG, "requesting " + String.join(", ", permissions));
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) return;
        for (int i = 0; i < permissions.length; i++) {
            PublishSubject<Permission> subject = subjects.remove(permissions[i]);
            // A permission without a waiting subject is skipped here and the rest still answered;
            // RxPermissionsFragment logs an error and returns at that point.
            if (subject == null) continue;
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            Permission result = new Permission(permissions[i], granted, shouldShowRequestPermissionRationale(permissions[i]));
            Log.i(RxPermissions.TAG, result.toString());
            subject.onNext(result);
            subject.onComplete();
        }
    }
}
