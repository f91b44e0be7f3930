/*
 * Provides the shared setup for the app's activities. onCreate locks portrait, inflates the layout
 * that the subclass names and binds its views with ButterKnife. It then copies app-wide values
 * into CameraCommon. While resumed the activity is registered as current with
 * AppNotificationChannel, and pausing also pauses the AppDialog manager. onDestroy releases the
 * view binding.
 */
package com.dorvira.picnic.ui.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorvira.camera_common.CameraCommon;
import com.dorvira.camera_common.util.DeviceUtil;
import com.dorvira.picnic.App;
import com.dorvira.picnic.permission.AppNotificationChannel;
import com.dorvira.picnic.permission.AppDialog;
import com.dorvira.picnic.permission.NavigationTarget;
import com.dorvira.picnic.permission.Navigator;
import com.tianmei.xj.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    private List<Object> fragments = new ArrayList<>();
    private Unbinder unbinder;
    private boolean portraitLocked = true;

    private int rootViewId = R.id.root_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is requested before the layout is set; subclasses override lockOrientation
        // to choose another.
        lockOrientation();
        setContentView(getLayoutResId());
        // Binding must follow setContentView, since the views it looks up exist only after
        // inflation.
        unbinder = ButterKnife.bind(this);
        // This runs on every onCreate, so CameraCommon keeps the most recently created activity as
        // its context, along with this window's display size.
        initSingletons();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppNotificationChannel.instance.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppDialog.manager.pause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    protected abstract int getLayoutResId();

    protected void lockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void addFragment(int rootViewId, BaseFragment fragment, boolean allowStateLoss) {
        // Any fragment already in the container, whatever its class, stops the add, so a repeated
        // call never stacks a second fragment there.
        if (getSupportFragmentManager().findFragmentById(rootViewId) != null) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(rootViewId, fragment);
        // commitAllowingStateLoss goes through even after the activity saved its state, where
        // commit would throw; the cost is that the add may be missing after a restore.
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    public void navigateHome() {
        // The screen is finished before navigating, so going back does not return to it.
        finish();
        Navigator.instance.navigate(this, NavigationTarget.ScreenId.HOME);
    }

    private void initSingletons() {
        CameraCommon.setContext(this);
        CameraCommon.setAppName(App.getAppName());
        CameraCommon.setAppFolder(App.getAppFolder());
        CameraCommon.setMainHandler(App.getMainHandler());
        CameraCommon.setDisplaySize(DeviceUtil.getDisplaySize(getWindowManager()));
    }

}
