/*
 * Shows picture thumbnails in a RecyclerView, each item with a Glide-loaded image, a sample badge
 * and an enlarge button. The picture list is driven from outside one entry at a time through
 * clearPictures, setPictureAt and truncatePictures, each sending the matching notification.
 * Holders are added to boundHolders on bind and removed on recycle, which lets findPictureView
 * find the on-screen image view for a picture id. Image and enlarge clicks pass through
 * dispatchClick to the PictureActionListener with the holder's picture, image view and adapter
 * position, and selection state comes from the shared SelectionHolder at bind time.
 */
package com.dorvira.picnic.ui.gallery.thumbnail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.dorvira.camera_common.util.Logger;
import com.dorvira.picnic.arch.inference.model.ImageContent;
import com.dorvira.picnic.util.bitmap.BitmapDecoder;
import com.dorvira.picnic.glide.ThumbnailDecoder;
import com.dorvira.picnic.glide.ThumbnailEncoder;
import com.dorvira.picnic.ui.gallery.selection.SelectionHolder;
import com.dorvira.picnic.ui.photo.SampleImageCache;
import com.tianmei.xj.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 갤러리의 사진 섬네일 목록({@link ImageContent})을 표현하는 {@link RecyclerView.Adapter}입니다.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter implements PictureListUpdater {

    private static final String TAG = "ThumbnailAdapter";

    private final RequestManager requestManager;
    /**
     * Passed to every ThumbnailDecoder the holders create.
     */
    private final Context context;
    private List<ImageContent> pictures;

    /**
     * Holders bound and not yet recycled; being a set, a holder bound twice remains a single
     * entry.
     */
    private final Set<PictureHolder> boundHolders;
    private PictureActionListener listener;

    /**
     * dispatchClick turns this into the listener's enlarge flag, which is true only for Enlarge.
     */
    private enum PictureClickTarget {
        Container,
        Image,
        Enlarge
    }

    /**
     * position is the adapter position read at click time; RecyclerView reports NO_POSITION (-1)
     * while the holder's item is being removed.
     */
    interface PictureActionListener {
        void onPictureAction(ImageContent imageContent, View thumbnail, int position, boolean enlarge);
    }


    public ThumbnailAdapter(RequestManager requestManager, Context context, final PictureActionListener listener) {
        this.requestManager = requestManager;
        this.context = context;
        this.listener = listener;
        this.pictures = new ArrayList<>();
        this.boundHolders = new HashSet<>();
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PictureHolder) holder, position); }

    @Override public void onViewRecycled(RecyclerView.ViewHolder holder) {
        unbindHolder((PictureHolder) holder); }


    public PictureHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.gallery_thumbnail_item, parent, false);

        return new PictureHolder(view);
    }

    public void bindHolder(PictureHolder holder, int position) {
        holder.bindPicture(this.pictures.get(position));
        this.boundHolders.add(holder);
        // The view shows whether its picture is selected; binding leaves the selection as it is.
        holder.itemView.setSelected(SelectionHolder.INSTANCE.getSelectedPaths().contains(holder.picture.getId()));
    }

    public void unbindHolder(PictureHolder holder) {
        // Calls the base method directly, since calling this class's onViewRecycled would loop
        // back into unbindHolder.
        super.onViewRecycled(holder);
        this.boundHolders.remove(holder);
    }

    @Override
    public int getItemCount() { return this.pictures.size(); }

    @Override
    public void clearPictures() {
        // A fresh list replaces the old one, and a single full-data notification redraws every
        // item.
        this.pictures = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public void setPictureAt(ImageContent picture, int index) {
        if (this.pictures == null) {
            this.pictures = new ArrayList<>();
        }

        // An index at or past the end counts as a missing item.
        ImageContent oldItem = this.pictures.size() <= index
                ? null
                : this.pictures.get(index);

        if (oldItem == null) {
            // Appends at the end rather than at index: with 3 pictures, setPictureAt(p, 5) puts p
            // at position 3 and reports an insertion at 3.
            this.pictures.add(picture);
            notifyItemInserted(this.pictures.size() - 1);
        } else if (!oldItem.equals(picture)) {
            this.pictures.set(index, picture);
            notifyItemChanged(index);
        }
    }

    @Override
    public void truncatePictures(int size) {
        int originalDataCnt = this.pictures.size();
        // Only shrinks; a size at or above the count leaves the list untouched. Example: 10
        // pictures truncated to 4 keep positions 0 to 3 and report 6 removed from position 4.
        if (this.pictures.size() > size) {
            // The list becomes a view over its first size entries; later setPictureAt writes and
            // appends pass through to the list beneath it.
            this.pictures = pictures.subList(0, size);
            notifyItemRangeRemoved(size, originalDataCnt - size);
        }
    }

    /**
     * previewImage의 이름으로 그려지고 있는 {@link com.dorvira.picnic.arch.inference.model.ImageContent},
     * {@link PictureHolder#pictureImage}를 가져옵니다. 만일 Holder가 사라진 경우, null값을 가져옵니다.
     *
     * @param previewImageName previewImage의 이름입니다.
     * @return Holder가 존재하면 대응하는 {@link PictureHolder#pictureImage}, 아니면 null
     */
    public View findPictureView(String previewImageName) {
        // Matches on the picture id, the same value set as the image's transition name in
        // bindPicture.
        for (PictureHolder holder : this.boundHolders) {
            if (holder.picture.getId().equals(previewImageName)) {
                return holder.pictureImage;
            }
        }

        return null;
    }
    


    /**
     * Holds one thumbnail item; the constructor wires click and touch handling once per holder,
     * and bindPicture reloads the image each time the holder is rebound.
     */
    class PictureHolder extends RecyclerView.ViewHolder implements RequestListener<String, Bitmap> {
        private ImageContent picture;

        @BindView(R.id.gallery_thumbnail_container)
        public View container;

        @BindView(R.id.gallery_thumbnail_image)
        public ImageView pictureImage;

        @BindView(R.id.sample_badge)
        public ImageView sampleBadge;

        @BindView(R.id.gallery_enlarge_btn)
        public ImageView enlargeBtn;

        @BindColor(R.color.background_no_image)
        public int errorBackGroundColor;

        @BindDrawable(R.drawable.ic_thumb_no_img)
        public Drawable errorDrawable;

        private Unbinder unbinder;

        @SuppressLint("ClickableViewAccessibility")
        public PictureHolder(View itemView) {
            super(itemView);
            // Must run before the listener setup below, which uses pictureImage and enlargeBtn.
            this.unbinder = ButterKnife.bind(this, itemView);

            // The listeners capture the holder, not a picture, so a click reports whatever picture
            // is bound at that moment.
            pictureImage.setOnClickListener(v ->
                    dispatchClick(this, PictureClickTarget.Image));
            enlargeBtn.setOnClickListener(v ->
                    dispatchClick(this, PictureClickTarget.Enlarge));
            // The touch handler only tints and returns false, so the click listeners above still
            // receive the gesture.
            pictureImage.setOnTouchListener((v, e) -> onTouch(v, e));
            enlargeBtn.setOnTouchListener((v, e) -> onTouch(v, e));

        }

        /**
         * {@link ImageContent}를 이 holder에 적재합니다. 해당 항목의 Id가 샘플 이미지의 Id인지 검사하고,
         * {@link PictureHolder#sampleBadge}를 사용할지 결정합니다.
         */
        public void bindPicture(ImageContent picture) {
            this.picture = picture;

            boolean sample = SampleImageCache.INSTANCE.containsId(this.picture.getId());
            sampleBadge.setVisibility(sample ? View.VISIBLE : View.INVISIBLE);
            // Clears an error background that a failed load may have left on this recycled view.
            pictureImage.setBackgroundColor(Color.TRANSPARENT);

            // The picture id as transition name lets a shared-element transition match this view
            // to its picture.
            pictureImage.setTransitionName(this.picture.getId());
            // Paths the decoder does not support skip loading and go straight to the error state.
            if (BitmapDecoder.isSupported(this.picture.getPath())) {
                String easyPath = this.picture.getPath();

                // Decodes through ThumbnailDecoder into RGB_565 bitmaps, stores the transformed
                // result on disk with ThumbnailEncoder and reads cached files back through a
                // second ThumbnailDecoder. The signature built from the modified date and
                // orientation changes the cache key whenever either changes, so an edited or
                // rotated picture is decoded again.
                requestManager.load(easyPath)
                        .asBitmap()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .imageDecoder(
                            new ThumbnailDecoder(context,
                            2,
                            ThumbnailDecoder.SizeMode.BIGGER_BOTH)
                        )
                        .encoder(new ThumbnailEncoder())
                        .cacheDecoder(new FileToStreamDecoder<>(new ThumbnailDecoder(context, 2)))
                        .signature(new MediaStoreSignature("", picture.getModifiedDate(), picture.getOrientation()))
                        .animate(R.anim.alpha_fade_in_default)
                        .centerCrop()
                        .listener(this)
                        .into(pictureImage);
            } else {
                Logger.log(TAG, "updatePicture: " + picture.getPath());
                // Nulls are passed because onException reads none of its arguments.
                onException(null, null, null, true);
            }
        }

        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            // CENTER keeps the error drawable at its own size; returning true tells Glide the
            // failure is handled, so it sets no error image of its own.
            pictureImage.setScaleType(ImageView.ScaleType.CENTER);
            pictureImage.setImageDrawable(errorDrawable);
            pictureImage.setBackgroundColor(errorBackGroundColor);
            return true;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // Restores center-crop after an earlier failure on this recycled view; returning false
            // lets Glide put the bitmap into the view.
            pictureImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return false;
        }


        /**
         * Darkens the pressed image by multiplying it with light gray and clears the filter on
         * release or cancel; it returns false in every case, so the click still fires.
         */
        private boolean onTouch(View v, MotionEvent event) {
            if (!(v instanceof ImageView)){
                return false;
            }

            ImageView iv = (ImageView) v;
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    iv.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    iv.setColorFilter(null);
                    break;
                }
            }

            return false;
        }
    }

    private void dispatchClick(PictureHolder holder, PictureClickTarget target) {
        // The adapter position is read at click time rather than bind time, so it follows any
        // moves made since the holder was bound.
        this.listener.onPictureAction(holder.picture, holder.pictureImage, holder.getAdapterPosition(),
                target == PictureClickTarget.Enlarge);
    }
}
