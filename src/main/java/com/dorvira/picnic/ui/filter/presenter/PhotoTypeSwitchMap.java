/*
 * Lookup array from image type ordinal to switch case number: Image gives 1, Sky gives 2.
 */
package com.dorvira.picnic.ui.filter.presenter;

import com.dorvira.picnic.ui.photo.common.PhotoFunction;

/**
 * {@link PhotoFunction.TypeListener.ImageType}의 switch 분기용 순서표.
 */
public final class PhotoTypeSwitchMap {

    /**
     * Sized to every constant; any type not set below stays 0.
     */
    public static final int[] SWITCH_MAP_PHOTO_TYPE = new int[PhotoFunction.TypeListener.ImageType.values().length];

    static {
        SWITCH_MAP_PHOTO_TYPE[PhotoFunction.TypeListener.ImageType.Image.ordinal()] = 1;
        SWITCH_MAP_PHOTO_TYPE[PhotoFunction.TypeListener.ImageType.Sky.ordinal()] = 2;
    }
}
