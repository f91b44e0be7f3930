/*
 * Collects the enums behind the toggles and cycles of the camera and photo screens, with no
 * instances of its own. Two-state enums flip with toggle, and the multi-step ones advance with
 * next and wrap to the first value. FlashMode and LensFacing carry the platform camera constants
 * to hand straight to the Camera API.
 */
package com.dorvira.picnic.model;

import android.hardware.Camera;

/**
 * The small state values the camera and photo screens switch on. Java enums, so Kotlin callers may
 * read the boolean getters both as calls (isOpen()) and as properties (isOpen).
 */
public final class CameraOptions {

    /**
     * Private, so only the nested enums are used.
     */
    private CameraOptions() {
    }

    /** Grid overlay on the camera preview. */
    public enum GridMode {
        ON, OFF;

        public boolean isOn() {
            return this == ON;
        }

        public GridMode toggle() {
            return this == ON ? OFF : ON;
        }
    }

    /** The more menu (grid / flash / timer row) opened or closed. */
    public enum MoreMenuState {
        OPEN, CLOSE;

        public boolean isOpen() {
            return this == OPEN;
        }

        public MoreMenuState toggle() {
            return this == OPEN ? CLOSE : OPEN;
        }
    }

    /** Self timer before a capture, in seconds. */
    public enum TimerDelay {
        ZERO(0), THREE(3), SEVEN(7), TEN(10);

        private final int value;

        TimerDelay(int value) {
            this.value = value;
        }

        /**
         * The delay in whole seconds, 0 for ZERO.
         */
        public int getValue() {
            return value;
        }

        public TimerDelay next() {
            // Cycles 0, 3, 7, 10 and back again; from TEN, (3 + 1) % 4 = 0 gives ZERO.
            return values()[(ordinal() + 1) % values().length];
        }

        public boolean isDisabled() {
            return this == ZERO;
        }

        /**
         * Always the opposite of isDisabled.
         */
        public boolean isActive() {
            return this != ZERO;
        }
    }

    public enum FlashMode {
        ON(Camera.Parameters.FLASH_MODE_ON), OFF(Camera.Parameters.FLASH_MODE_OFF);

        private final String value;

        FlashMode(String value) {
            this.value = value;
        }

        /** The Camera.Parameters flash mode. */
        public String getValue() {
            return value;
        }

        public boolean isOn() {
            return this == ON;
        }

        public FlashMode toggle() {
            return this == ON ? OFF : ON;
        }
    }

    public enum LensFacing {
        BACK(Camera.CameraInfo.CAMERA_FACING_BACK), FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT);

        private final int value;

        LensFacing(int value) {
            this.value = value;
        }

        /** The Camera.CameraInfo facing. */
        public int getValue() {
            return value;
        }

        public LensFacing toggle() {
            return this == BACK ? FRONT : BACK;
        }
    }

    /**
     * Preview ratio. Stored by ordinal, so the order must stay. The button cycles 1:1, 3:4, full.
     * In 1:1 the top menu sits on the mask (dark icons); in 3:4 and full it sits on the preview.
     * The bottom menu sits on the preview only in full.
     */
    public enum AspectRatio {
        /**
         * A constant added at the end joins next()'s cycle after RATIO_FULL and leaves the stored
         * ordinals valid.
         */
        RATIO_1_1, RATIO_3_4, RATIO_FULL;

        public AspectRatio next() {
            // From RATIO_FULL, (2 + 1) % 3 = 0 returns RATIO_1_1.
            return values()[(ordinal() + 1) % values().length];
        }

        public boolean isWhiteIcon() {
            return this != RATIO_1_1;
        }

        public boolean useDarkIcon() {
            // True for RATIO_1_1 and RATIO_3_4, so RATIO_3_4 answers true both here and in
            // isWhiteIcon.
            return this != RATIO_FULL;
        }

        public boolean isSquare() {
            return this == RATIO_1_1;
        }

        public boolean isFullScreen() {
            return this == RATIO_FULL;
        }

        /** True when the camera keeps its preview size on switching to this ratio. */
        public boolean isEnabled() {
            // Tied to isWhiteIcon, so it is true for RATIO_3_4 and RATIO_FULL, and a change to one
            // changes the other.
            return isWhiteIcon();
        }
    }

    /** The filter list opened or closed. */
    public enum FilterListState {
        OPEN, CLOSE;

        public boolean isOpen() {
            return this == OPEN;
        }

        public FilterListState toggle() {
            return this == OPEN ? CLOSE : OPEN;
        }
    }

    /** Focus: centre (auto) or a touched point. */
    public enum FocusMode {
        CENTER, NON_CENTER
    }

    /** Photo screen mode. */
    public enum ViewMode {
        FILTER_ON, SELECT, FULL
    }
}
