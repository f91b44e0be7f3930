/*
 * Screen that shows the app version and offers two actions: going back and opening the open-source
 * licence screen. The version text is written during onCreate, after super.onCreate, into the
 * bound version field. Clicks reach the two action methods through the binding class.
 */
package com.dorvira.picnic.ui.info;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorvira.picnic.App;
import com.dorvira.picnic.permission.NavigationTarget;
import com.dorvira.picnic.permission.Navigator;
import com.dorvira.picnic.ui.base.BaseActivity;
import com.tianmei.xj.R;

public class InfoActivity extends BaseActivity {

    private static final String TAG = InfoActivity.class.getSimpleName();

    @BindView(value = R.id.program_info_version) public TextView version;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSingletons();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, finish is called again through the back-click handler.
        super.onBackPressed();
        onMoveBackClick();
    }

    private void initSingletons() {
        // Prefixes the version name, so a name of 1.2.3 is shown as v.1.2.3.
        StringBuilder stringBuilder = new StringBuilder(App.getVersionName(false));
        version.setText(stringBuilder.insert(0, "v."));
    }

    @OnClick
    public void onMoveBackClick() {
        this.finish();
    }

    @OnClick
    public void onOpenSourceLicence() {
        // Navigation goes through the shared Navigator singleton with the licence target.
        Navigator.INSTANCE.navigate(this, NavigationTarget.OpenSourceLicence.INSTANCE);
    }

}
