package com.dorvira.picnic.ui.gallery.thumbnail;

import com.dorvira.picnic.arch.inference.model.ImageContent;

/**
 * Supplies the picture list one {@link ImageContent} at a time.
 */
public interface PictureListUpdater {

    /** Clear the pictures list. */
    void clearPictures();

    /** Reset the {@link com.dorvira.picnic.arch.inference.model.ImageContent} of the index. */
    void setPictureAt(ImageContent picture, int index);

    /** Truncate the supplied {@link com.dorvira.picnic.arch.inference.model.ImageContent} list. */
    void truncatePictures(int size);

}
