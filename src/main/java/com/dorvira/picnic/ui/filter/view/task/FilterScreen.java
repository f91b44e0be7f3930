package com.dorvira.picnic.ui.filter.view.task;

/**
 * 현재 Filter를 적용하는 화면 구분(Home & Photo)
 *
 */
public enum FilterScreen {
    HOME, PHOTO
}
