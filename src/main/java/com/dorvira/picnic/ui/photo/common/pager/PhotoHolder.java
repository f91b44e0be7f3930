package com.dorvira.picnic.ui.photo.common.pager;

import android.view.View;

import com.dorvira.picnic.arch.inference.model.ImageContent;

/**
 * One page of the photo pager, as the adapter sees it.
 */
public interface PhotoHolder {
    void loadImage(String path);

    View getImageView();

    void setPageListener(PhotoHolderFragment.PageStateListener listener);

    void setLoadListener(PhotoHolderFragment.LoadListener loadListener);

    void setSharedElement(boolean sharedElement);

    ImageContent getContent();

    int getPosition();

    void setPosition(int position);

    boolean isLoadSuccess();

    void startProgress();

    void hideProgress();
}
