/*
 * Binds the fragment's three views and two resources from the inflated layout, matching the
 * annotations on PhotoHolderFragment, and clears the view fields again on unbind.
 */
package com.dorvira.picnic.ui.photo.common.pager;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.dorvira.picnic.ui.base.BaseFragment_ViewBinding;
import com.tianmei.xj.R;

public class PhotoHolderFragment_ViewBinding extends BaseFragment_ViewBinding {
    private PhotoHolderFragment target;

    public PhotoHolderFragment_ViewBinding(PhotoHolderFragment target, View source) {
        super(target, source.getContext());

        this.target = target;

        // findRequiredViewAsType throws if the id is absent from the layout or the view has
        // another type; the quoted field name appears in that error.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.photo_photo_image, "field 'imageView'",
                PhotoImageView.class);
        target.invalidText =
                Utils.findRequiredViewAsType(source, R.id.photo_invalid_text, "field 'invalidText'", TextView.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.photo_holder_progress, "field 'progress'",
                ImageView.class);


        // The resources are resolved once at bind time, and unbind leaves them set.
        Context context = source.getContext();
        target.errorBackGroundColor = ContextCompat.getColor(context, R.color.background_no_image);
        target.errorDrawable = ContextCompat.getDrawable(context, R.drawable.ic_no_image);
    }

    @Override
    public void unbind() {
        PhotoHolderFragment target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
        target.invalidText = null;
        target.progress = null;

        super.unbind();
    }
}
