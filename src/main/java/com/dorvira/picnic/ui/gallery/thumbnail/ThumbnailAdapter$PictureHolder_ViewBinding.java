/*
 * Connects a ThumbnailAdapter.PictureHolder to the views and resources of its inflated thumbnail
 * layout, and later releases the view references. The constructor finds the container, image,
 * sample badge and enlarge button by id in the source view, then reads the error color and
 * drawable through the source view's context. The unbind method clears the stored target before
 * nulling the four view fields, so calling it a second time throws.
 */
package com.dorvira.picnic.ui.gallery.thumbnail;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tianmei.xj.R;

public class ThumbnailAdapter$PictureHolder_ViewBinding implements Unbinder {
    private ThumbnailAdapter.PictureHolder target;

    public ThumbnailAdapter$PictureHolder_ViewBinding(ThumbnailAdapter.PictureHolder target, View source) {
        this.target = target;

        target.container = Utils.findRequiredView(source, R.id.gallery_thumbnail_container, "field 'container'");
        // Typed lookups fail if the view is missing or not an ImageView; the string names the
        // field in that failure message.
        target.pictureImage = Utils.findRequiredViewAsType(source, R.id.gallery_thumbnail_image, "field 'pictureImage'", ImageView.class);
        target.sampleBadge = Utils.findRequiredViewAsType(source, R.id.sample_badge, "field 'sampleBadge'", ImageView.class);
        target.enlargeBtn = Utils.findRequiredViewAsType(source, R.id.gallery_enlarge_btn, "field 'enlargeBtn'", ImageView.class);

        Context context = source.getContext();
        target.errorBackGroundColor = ContextCompat.getColor(context, R.color.background_no_image);
        target.errorDrawable = ContextCompat.getDrawable(context, R.drawable.ic_thumb_no_img);
    }

    @Override
    public void unbind() {
        ThumbnailAdapter.PictureHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.container = null;
        target.pictureImage = null;
        target.sampleBadge = null;
        target.enlargeBtn = null;
    }
}
