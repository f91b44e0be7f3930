// Stand-in for camera_common's media change listener (absent library), written from its implementers;
// each implementer overrides only the calls it needs.
package com.dorvira.camera_common.media.listener;

public interface MediaChangeListener {

    /** The listing changed; false means the contents must be read again. */
    default void onDataChanged(boolean isRefreshRequired) {
    }

    /** The same change, as FolderPresenter names it. */
    default void rotateArrow(boolean isRefreshRequired) {
    }

    default void onMediaChanged() {
    }

    default void onLoaded() {
    }
}
