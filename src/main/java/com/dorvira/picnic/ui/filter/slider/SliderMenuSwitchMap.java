/*
 * Lookup array from filter type ordinal to switch case number: SKY gives 1, TINT gives 2.
 */
package com.dorvira.picnic.ui.filter.slider;

import com.dorvira.picnic.ui.filter.view.slider.FilterSliderMenuView;

/**
 * {@link FilterSliderMenuView.FilterType}의 switch 분기용 순서표.
 */
public final class SliderMenuSwitchMap {

    /**
     * Sized to every constant; any type not set below stays 0.
     */
    public static final int[] SWITCH_MAP_SLIDER_MENU = new int[FilterSliderMenuView.FilterType.values().length];

    static {
        SWITCH_MAP_SLIDER_MENU[FilterSliderMenuView.FilterType.SKY.ordinal()] = 1;
        SWITCH_MAP_SLIDER_MENU[FilterSliderMenuView.FilterType.TINT.ordinal()] = 2;
    }
}
