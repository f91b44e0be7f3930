/*
 * Shows one photo of a pager. It reads the content and position from its arguments, loads the
 * image with Glide as a 0.2-size thumbnail plus a full ARGB_8888 bitmap, and reports each result
 * to a PageStateListener and a LoadListener. Both listeners must be set before a load finishes,
 * because the handlers call them without null checks. In a shared element transition, a full
 * bitmap that arrives while a drawable is already shown is held back until the transition ends or
 * a 2-second timer fires. A spinner appears only if loading takes more than 500 ms.
 */
package com.dorvira.picnic.ui.photo.common.pager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.dorvira.picnic.App;
import com.dorvira.picnic.arch.inference.model.ImageContent;
import com.dorvira.picnic.util.bitmap.BitmapDecoder;
import com.dorvira.picnic.glide.PhotoImageStrategy;
import com.dorvira.picnic.permission.Permission;
import com.dorvira.picnic.ui.base.BaseFragment;
import com.dorvira.picnic.ui.photo.main.PhotoMainActivity;
import com.dorvira.picnic.util.TransitionUtils;
import com.tianmei.xj.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class PhotoHolderFragment extends BaseFragment implements PhotoHolder {
    private static final String TAG = "PhotoHolderFragment";
    @BindView(R.id.photo_photo_image)
    public PhotoImageView imageView;
    @BindView(R.id.photo_invalid_text)
    public TextView invalidText;
    @BindView(R.id.photo_holder_progress)
    public ImageView progress;
    @BindColor(R.color.background_no_image)
    public int errorBackGroundColor;
    @BindDrawable(R.drawable.ic_no_image)
    public Drawable errorDrawable;
    private ImageContent content;
    private int position;
    private PageStateListener pageListener;
    private LoadListener loadListener;
    private boolean showProgress = true;
    private boolean loadSuccess = true;
    private boolean sharedElement;
    private boolean pendingLoaded;
    private Bitmap pendingBitmap;
    private Disposable delayDisposable;
    private String imagePath;

    public static PhotoHolderFragment newInstance(ImageContent content, int position) {
        PhotoHolderFragment fragment = new PhotoHolderFragment();
        Bundle bundle = new Bundle();
        // The content is stored as an ImageContentParcel so it can travel in the Bundle; onCreate
        // converts it back.
        bundle.putParcelable("PhotoHolderFragment.content", ImageContentParcel.CREATOR.fromImageContent(content));
        bundle.putInt("PhotoHolderFragment.position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, content stays null and onViewCreated would dereference it, so the
        // fragment has to be created through newInstance.
        if (getArguments() != null) {
            this.content
                    = ((ImageContentParcel) getArguments().getParcelable("PhotoHolderFragment.content"))
                    .toImageContent();
            // Bundle.getString returns null for an absent key, and newInstance does not put this
            // one.
            this.imagePath = getArguments().getString("PhotoHolderFragment.image_path");
            this.position = getArguments().getInt("PhotoHolderFragment.position");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.photo_holder_item;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The content id is the transition name that the shared element transition matches; a load
        // failure replaces it with transition_error.
        imageView.setTransitionName(content.getId());
        invalidText.setVisibility(View.GONE);
        // Loading starts before the permission check, so it runs even when storage is denied; only
        // the transition wait below is skipped.
        loadImage(content.getPath());
        super.onViewCreated(view, savedInstanceState);
        if (Permission.STORAGE.isDenied(getActivity())) {
            return;
        }
        if (sharedElement && getActivity() instanceof PhotoMainActivity) {
            // The pending bitmap is shown when the shared element transition ends, or after 2 seconds at most.
            Transition sharedTransition = getActivity().getWindow().getSharedElementEnterTransition();
            sharedTransition.addListener(new TransitionUtils.TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    sharedTransition.removeListener(this);
                    showPendingImage();
                }
            });
            // Whichever comes first, the transition end or the 2-second timer, shows the held
            // bitmap. The later call finds pendingBitmap null and only sets pendingLoaded again,
            // and a timer error also releases it.
            delayDisposable = Observable.timer(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(value -> showPendingImage(), throwable -> showPendingImage(), () -> {
                delayDisposable = null;
            });
        } else if (sharedElement) {
            showPendingImage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the timer keeps showPendingImage from running after the fragment is destroyed.
        if (delayDisposable != null) {
            delayDisposable.dispose();
        }
    }

    public void loadImage(String path) {
        // Without content both values default to 0. The signature changes when the file's modified
        // date or orientation changes, so cached results for an edited photo are not reused.
        long dateModified = content == null ? 0 : content.getModifiedDate();
        int orientation = content == null ? 0 : content.getOrientation();

        if (BitmapDecoder.isSupported(path)) {
            // The full request skips the disk cache and decodes from the file each time. The
            // thumbnail, at 0.2 of the target size, caches its transformed result. Thumbnail
            // outcomes go to sharedListener and full-image outcomes to normalListener.
            Glide.with(this)
                    .load(path)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .thumbnail(Glide.with(this)
                            .load(path)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .sizeMultiplier(0.2f)
                            .listener(sharedListener))
                    .transform(new PhotoImageStrategy(getContext(), 1))
                    .signature(new MediaStoreSignature("", dateModified, orientation))
                    .dontAnimate()
                    .listener(normalListener)
                    .into(imageView);
        } else {
            // An unsupported path gets the error state straight away, without any Glide request.
            handleLoadError((Exception) null, false);
        }
        // The spinner is still scheduled after an immediate error, but handleLoadError has already
        // cleared showProgress, so the delayed task shows nothing.
        startProgress();
    }


    private void showPendingImage() {
        if (!isViewAvailable()) {
            return;
        }

        if (pendingBitmap != null && imageView != null) {
            imageView.setImageBitmap(pendingBitmap);
        }
        pendingBitmap = null;
        // From now on handleLoadSuccess lets Glide set each bitmap directly instead of holding it.
        pendingLoaded = true;
    }


    private RequestListener<String, Bitmap> sharedListener = new RequestListener<String, Bitmap>() {
        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            return handleLoadError(e, true);
        }

        @Override
        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            return handleLoadSuccess(resource, true);
        }
    };

    private RequestListener<String, Bitmap> normalListener = new RequestListener<String, Bitmap>() {
        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            return handleLoadError(e, false);
        }

        @Override
        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            return handleLoadSuccess(resource, false);
        }
    };

    /**
     * Returning true tells Glide the failure is handled, so Glide puts no error drawable of its
     * own on the view; the error visuals set here stay.
     */
    private boolean handleLoadError(Exception e, boolean sharedOnly) {
        // Thumbnail failures are ignored; only the full request shows the error state.
        if (sharedOnly) {
            return true;
        }
        loadSuccess = false;
        pageListener.onLoadResult(position, false);
        invalidText.setVisibility(View.VISIBLE);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setScaleEnabled(false);
        imageView.setImageDrawable(errorDrawable);
        imageView.setBackgroundColor(errorBackGroundColor);
        imageView.setTransitionName("transition_error");
        invalidText.bringToFront();
        hideProgress();
        loadListener.onLoadResult(position, false);
        return true;
    }

    /**
     * Runs for both the thumbnail and the full image, so the listeners can get two success reports
     * for one photo; the LoadListener's second argument is true only for the thumbnail.
     */
    private boolean handleLoadSuccess(Bitmap resource, boolean sharedOnly) {
        loadSuccess = true;
        pageListener.onLoadResult(position, true);
        imageView.setScaleEnabled(true);
        hideProgress();
        loadListener.onLoadResult(position, sharedOnly);
        // While the shared element transition runs, keep the bitmap and show it later.
        if (sharedElement && !pendingLoaded && imageView.getDrawable() != null) {
            pendingBitmap = resource;
            // Returning true stops Glide from setting this bitmap. For example, if the thumbnail
            // arrives first on an empty view, this returns false and Glide shows it; the full
            // bitmap then finds a drawable present and is held here until showPendingImage.
            return true;
        }
        return false;
    }

    public void startProgress() {
        // For example, a load that succeeds within 200 ms clears showProgress before this runs at
        // 500 ms, so the spinner never appears.
        App.getMainHandler().postDelayed(() -> {
            if (showProgress && progress != null) {
                progress.setVisibility(View.VISIBLE);
                progress.startAnimation(
                        AnimationUtils.loadAnimation(getContext(), R.anim.save_progress_rotate));
            }
        }, 500);
    }

    public void hideProgress() {
        // The flag is cleared first so that a delayed show does nothing, even when the progress
        // view is already null.
        showProgress = false;
        if (progress == null) return;
        progress.setVisibility(View.GONE);
        progress.clearAnimation();
    }

    public View getImageView() {
        return imageView;
    }

    public void setPageListener(PageStateListener listener) {
        this.pageListener = listener;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setSharedElement(boolean sharedElement) {
        this.sharedElement = sharedElement;
    }

    public ImageContent getContent() {
        return content;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public interface PageStateListener {
        void onLoadResult(int position, boolean result);
    }

    public interface LoadListener {
        void onLoadResult(int position, boolean isSharing);
    }
}
