/*
 * Binds InfoActivity to its layout. The constructor looks up the version text view and two
 * clickable views in the source view. It assigns the text view to the activity field and wires
 * each clickable view to an activity method through a debouncing listener. unbind reverses this
 * once, clearing the target, the field and both listeners; a second call throws.
 */
package com.dorvira.picnic.ui.info;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tianmei.xj.R;

public class InfoActivity_ViewBinding implements Unbinder {
    private InfoActivity target;
    private View licenceView;
    private View moveBackView;


    public InfoActivity_ViewBinding(InfoActivity target, View source) {
        this.target = target;

        // The lookup fails if the id is absent from the layout; the description string names the
        // field in that failure.
        target.version = Utils.findRequiredViewAsType(source, R.id.program_info_version, "field 'version'", TextView.class);

        moveBackView = Utils.findRequiredView(source, R.id.program_info_move_back, "method 'onMoveBackClick'");
        // The debouncing listener filters out rapid repeated taps before calling the activity.
        moveBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMoveBackClick();
            }
        });

        licenceView = Utils.findRequiredView(source, R.id.program_info_open_source_licence, "method 'onOpenSourceLicence'");
        licenceView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOpenSourceLicence();
            }
        });
    }

    @Override
    public void unbind() {
        InfoActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing the target before anything else makes any later call fail the null check above.
        this.target = null;

        target.version = null;

        // Listeners are removed before the view references are dropped, so the views no longer
        // call back into the activity.
        moveBackView.setOnClickListener(null);
        moveBackView = null;
        licenceView.setOnClickListener(null);
        licenceView = null;
    }

}
