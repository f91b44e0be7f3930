/*
 * Connects a FolderAdapter.FolderHolder to the views and resources of its inflated item layout,
 * and later releases the view references. The constructor looks up each required view in the
 * source view by id and stores it on the holder's public fields. It then reads the error color and
 * drawable through the source view's context. The unbind method works once per binding: it clears
 * the stored target first, so a second call throws, and then nulls the four view fields.
 */
package com.dorvira.picnic.ui.gallery.folder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorvira.picnic.ui.common.CharacterWrapTextView;
import com.tianmei.xj.R;

public class FolderAdapter$FolderHolder_ViewBinding implements Unbinder {
    private FolderAdapter.FolderHolder target;

    public FolderAdapter$FolderHolder_ViewBinding(FolderAdapter.FolderHolder target, View source) {
        this.target = target;

        // Each lookup fails if the id is absent from source; the string names the field in that
        // failure message.
        target.container = Utils.findRequiredView(source, R.id.gallery_holder_container, "field 'container'");
        target.folderImage = Utils.findRequiredViewAsType(source, R.id.gallery_folder_image, "field 'folderImage'", ImageView.class);
        target.folderName = Utils.findRequiredViewAsType(source, R.id.gallery_folder_name, "field 'folderName'", CharacterWrapTextView.class);
        target.folderNumber = Utils.findRequiredViewAsType(source, R.id.gallery_folder_number, "field 'folderNumber'", TextView.class);

        Context context = source.getContext();
        target.errorBackGroundColor = ContextCompat.getColor(context, R.color.background_no_image);
        target.errorDrawable = ContextCompat.getDrawable(context, R.drawable.ic_thumb_no_img);
    }

    @Override
    public void unbind() {
        FolderAdapter.FolderHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.container = null;
        target.folderImage = null;
        target.folderName = null;
        target.folderNumber = null;
    }
}
