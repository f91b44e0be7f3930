/*
 * Binding for BaseFragment: both constructors read the animation-duration integer resource into
 * defaultDuration. No views are bound, so unbind has nothing to release.
 */
package com.dorvira.picnic.ui.base;

import android.content.Context;
import android.view.View;

import butterknife.Unbinder;

import com.tianmei.xj.R;

public class BaseFragment_ViewBinding implements Unbinder {

    @Deprecated
    public BaseFragment_ViewBinding(BaseFragment target, View source) {
        this(target, source.getContext());
    }

    public BaseFragment_ViewBinding(BaseFragment target, Context context) {
        target.defaultDuration = context.getResources().getInteger(R.integer.base_view_anim_duration);
    }

    @Override
    public void unbind() {

    }

}
