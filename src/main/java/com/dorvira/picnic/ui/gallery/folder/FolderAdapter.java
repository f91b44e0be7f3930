/*
 * Shows image folders in a RecyclerView, one item per folder with a name, a content count and a
 * Glide-loaded thumbnail of the folder's first image. The adapter owns the items list; setFolders
 * rewrites it in place and sends per-position notifications, and bindHolder hands the item at a
 * position to a FolderHolder. Each holder acts as the Glide listener for its own load, so a
 * failure swaps in an error drawable and background and a success restores center-crop scaling. A
 * click on a holder's container reports the bound folder's bucket id to the FolderClickListener
 * given at construction.
 */
package com.dorvira.picnic.ui.gallery.folder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorvira.camera_common.gallery.model.FolderTag;
import com.dorvira.picnic.App;
import com.dorvira.picnic.arch.inference.model.ImageFolder;
import com.dorvira.picnic.ui.common.CharacterWrapTextView;
import com.dorvira.picnic.util.UIStringUtil;
import com.tianmei.xj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ImageFolder} 목록을 표시하는 {@link RecyclerView.Adapter}입니다.
 *
 * <p>
 * {@link ImageFolder}에 대한 {@link Bitmap}을 Glide를 통해 로딩할 때, 로딩에 실패하면 {@link FolderHolder}에서 오류 이미지를 표시합니다.
 * </p>
 */
public class FolderAdapter extends RecyclerView.Adapter implements FolderListUpdater {
    private static final String TAG = "FolderAdapter";
    /**
     * Called without a null check when a container is clicked, so it must be set before any click
     * arrives.
     */
    private FolderClickListener listener;
    private final RequestManager requestManager;
    /**
     * Backs getItemCount and binding; setFolders may replace it with a subList view of itself.
     */
    private List<ImageFolder> items;

    interface FolderClickListener { void onFolderClick(String bucketId); }


    public FolderAdapter(RequestManager requestManager, FolderClickListener listener) {
        this.requestManager = requestManager;
        this.listener = listener;
        this.items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FolderHolder) holder, position);
    }

    public FolderHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the view itself; parent is passed only
        // so the layout params resolve.
        View view = inflater.inflate(R.layout.gallery_folder_item, parent, false);

        return new FolderHolder(view);
    }

    public void bindHolder(FolderHolder holder, int position) {
        holder.bindFolder(this.items.get(position));
        // The lambda reads holder.folder at click time, so after the holder is rebound it reports
        // the newly bound folder rather than this position's.
        holder.setClickListener(v -> this.listener.onFolderClick(holder.folder.getBucketId()));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Updates the list in place with per-item notifications; folders must not be null. Example: 5
     * old items and 3 new ones cut the list to 3 and report 2 removed from position 3. Then
     * positions 0 to 2 are replaced and reported only where equals says they differ. With 3 old
     * items and 5 new ones, positions 3 and 4 are appended and reported as inserted.
     */
    @Override
    public void setFolders(List<ImageFolder> folders) {
        // Restores an empty list if items was ever nulled; the constructor starts it empty.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        int oldItemsSize = this.items.size();
        if (this.items.size() > folders.size()) {
            // The list becomes a view over its first folders.size() entries; the later set and add
            // calls write through to the list beneath it.
            this.items = this.items.subList(0, folders.size());
            notifyItemRangeRemoved(folders.size(), oldItemsSize - folders.size());
        }
        for (int i = 0; i < folders.size(); i++) {
            // After the trim, oldItem is null only for indexes past the old end, which decides
            // insert versus change below.
            ImageFolder oldItem = this.items.size() > i ? this.items.get(i) : null;
            ImageFolder newItem = folders.size() > i ? folders.get(i) : null;

            if (replaceItemIfChanged(i, oldItem, newItem)) {
                if (oldItem == null) notifyItemInserted(i); else notifyItemChanged(i);
            }
        }
    }

    /** @return true if item changed */
    private boolean replaceItemIfChanged(final int index, final ImageFolder oldItem, final ImageFolder newItem) {
        // Equality decides sameness, so an unchanged folder keeps its slot and gets no
        // notification or rebind.
        if (oldItem != null && oldItem.equals(newItem)) {
            return false;
        }

        if (this.items.size() > index) {
            this.items.set(index, newItem);
        } else {
            // Reached only when index equals the current size, because setFolders fills positions
            // in rising order, so add here appends.
            this.items.add(index, newItem);
        }

        return true;
    }


    /**
     * Holds one folder item's views and receives Glide's result callbacks for the thumbnail it
     * loads into them.
     */
    protected class FolderHolder extends RecyclerView.ViewHolder
            implements RequestListener<String, Bitmap> {
        private ImageFolder folder;
        private String imagePath;

        @BindView(R.id.gallery_holder_container) public View container;
        @BindView(R.id.gallery_folder_image) public ImageView folderImage;
        @BindView(R.id.gallery_folder_name) public CharacterWrapTextView folderName;
        @BindView(R.id.gallery_folder_number) public TextView folderNumber;

        /**
         * Injected by ButterKnife.bind in the constructor and applied only when a thumbnail load
         * fails.
         */
        @BindColor(R.color.background_no_image) public int errorBackGroundColor;
        @BindDrawable(R.drawable.ic_thumb_no_img) public Drawable errorDrawable;

        private Unbinder unbinder;

        FolderHolder(View itemView) {
            super(itemView);
            // Fills the annotated view and resource fields; this must happen before bindFolder
            // touches them.
            this.unbinder = ButterKnife.bind(this, itemView);
        }

        private void bindFolder(ImageFolder imageFolder) {
            this.folder = imageFolder;
            final String tag = this.folder.getTag();

            // A folder carrying the all-folders total tag shows the localized all-pictures string
            // instead of its own name; getTag must not be null because equals is called on it.
            String folderNameStr = tag.equals(FolderTag.ALL_FOLDER.TOTAL.toString())
                    ? App.getResString(R.string.all_picture)
                    : this.folder.getFolderName();

            this.folderName.setText(UIStringUtil.toDisplayText(folderNameStr));
            this.folderNumber.setText(String.valueOf(imageFolder.getContentCount()));

            this.imagePath = imageFolder.getFirstContentImagePath();
            // Clears the error background that a failed load may have left on this recycled view.
            folderImage.setBackgroundColor(Color.TRANSPARENT);
            loadThumbnail();
        }

        private void setClickListener(View.OnClickListener listener) {
            container.setOnClickListener(listener);
        }

        private void loadThumbnail() {
            // The same ImageView is reused across binds, and Glide's into replaces any request
            // still pending on it, so a late result for an older folder does not land here.
            requestManager.load(this.imagePath)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .centerCrop()
                    .listener(this)
                    .into(folderImage);
        }

        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            // CENTER keeps the error drawable at its own size instead of cropping it; returning
            // true tells Glide the failure is handled, so it sets no error image of its own.
            folderImage.setScaleType(ImageView.ScaleType.CENTER);
            folderImage.setImageDrawable(errorDrawable);
            folderImage.setBackgroundColor(errorBackGroundColor);
            return true;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // Restores center-crop, which an earlier failure on this recycled view may have
            // switched to CENTER; returning false lets Glide put the bitmap into the view.
            folderImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return false;
        }
    }
}
