package com.dorvira.picnic.decode

class OrientationState {
    companion object accessor {
        /**
         * Kept in a companion object, so this state is shared by every caller.
         */
        var orientation = 0
        var displayRotation = 0
        var scaleX = 0f
        var scaleY = 0f

        // Wraps a negative angle into the 0..360 range
        fun normalizeOrientation(next: Int) {
            orientation = if (next < 0) 360 + next else next
        }

        /**
         * Stores the opposite rotation. For example, 90 is negated to -90 and then stored as 270.
         */
        fun setInvertedRotation(next: Int) {
            val normalizedValue = next * -1
            normalizeOrientation(normalizedValue)
        }

        fun syncDisplayState() {
            displayRotation = orientation
            scaleY = scaleX
        }

        /**
         * The tracker's UI rotation; stored inverted as the device orientation, which the capture
         * and the filter pipeline read through syncDisplayState.
         */
        fun setRotation(next: Int) {
            setInvertedRotation(next)
            syncDisplayState()
        }

        // 0 = portrait, 1 = landscape
        fun screenMode(): Int = if (orientation % 180 == 0) 0 else 1
    }
}
