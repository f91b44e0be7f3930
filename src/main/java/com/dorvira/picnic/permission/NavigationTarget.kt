/*
 * Names each destination Navigator can open as a singleton carrying a request code, so a when over
 * the sealed interface must cover every target. The objects use codes 101 to 121, and
 * ScreenId.HOME uses 100. onActivityResult matches on these codes for the targets Navigator starts
 * for a result.
 */
package com.dorvira.picnic.permission

/**
 * Every screen and outside page the app opens through [Navigator]. A target started for a result
 * comes back to onActivityResult with its [requestCode].
 */
sealed interface NavigationTarget {

    /**
     * Navigator passes it to startActivityForResult only for targets in its resultTargets set, or
     * through navigateToActivityForResult.
     */
    val requestCode: Int

    /**
     * The same as [requestCode].
     */
    val id: Int
        get() = requestCode

    /** The camera screen (HomeActivity). */
    object Camera : NavigationTarget {
        /**
         * In Navigator's result set, so navigate starts it for a result with 101.
         */
        override val requestCode = 101
    }

    /** The gallery (GalleryActivity), with a [GalleryActivityExtra]. */
    object Gallery : NavigationTarget {
        override val requestCode = 102
    }

    /** The settings screen (SettingActivity). */
    object Setting : NavigationTarget {
        override val requestCode = 103
    }

    /** The photo screen (PhotoMainActivity), with a [PhotoActivityExtra]. */
    object Photo : NavigationTarget {
        /**
         * Not in Navigator's result set, so navigate starts it without a request code.
         */
        override val requestCode = 104
    }

    /** The system share sheet for a picture, with a [PhotoShareExtra]. */
    object PHOTO_SHARE : NavigationTarget {
        /**
         * Navigator hard-casts the extra to PhotoShareExtra, so a missing or different extra
         * throws.
         */
        override val requestCode = 105
    }

    /** The thanks screen (ThanksActivity). */
    object SpecialThanks : NavigationTarget {
        override val requestCode = 106
    }

    /** The open-source licence page. */
    object OpenSourceLicense : NavigationTarget {
        override val requestCode = 107
    }

    /** The same page as [OpenSourceLicense]. */
    object OpenSourceLicence : NavigationTarget {
        /**
         * Navigator opens this one in a browser from a string resource, while OpenSourceLicense
         * opens InfoActivity.
         */
        override val requestCode = 107
    }

    /** The notice page. */
    object Notice : NavigationTarget {
        override val requestCode = 108
    }

    /** The page that asks for help with translations. */
    object HelpTranslate : NavigationTarget {
        override val requestCode = 109
    }

    /** The terms of service page. */
    object TermsOfService : NavigationTarget {
        override val requestCode = 110
    }

    /** The app's listing in the Play Store, from the settings screen. */
    object Review : NavigationTarget {
        /**
         * Review and StoreReview share one Navigator branch and build the same store intent.
         */
        override val requestCode = 111
    }

    /** The app's listing in the Play Store, from the review request dialog. */
    object StoreReview : NavigationTarget {
        override val requestCode = 112
    }

    /** A mail to the makers, with a [ContractExtra]. */
    object PicnicContact : NavigationTarget {
        override val requestCode = 113
    }

    /** The makers' website in a browser, with a [BrowserExtra]. */
    object EstWebsite : NavigationTarget {
        override val requestCode = 114
    }

    /** The app's page in the system settings, to allow the location permission. */
    object GpsPermission : NavigationTarget {
        override val requestCode = 115
    }

    /** The system location settings, to turn the location service on. */
    object LocationService : NavigationTarget {
        override val requestCode = 116
    }

    /** The system notification settings of the "general" channel. */
    object PicnicNews : NavigationTarget {
        override val requestCode = 117
    }

    /** The app's page in the system settings, to allow the storage permission. */
    object AppSettings : NavigationTarget {
        override val requestCode = 118

        /**
         * Java sees this as requestCode() next to the property getter getRequestCode(); both give
         * 118.
         */
        fun requestCode() = requestCode
    }

    /** The app's page in the system settings, to allow the essential permissions. */
    object HM_ENABLE_ESSENTIAL_PERMISSION : NavigationTarget {
        /**
         * Handled by the same Navigator branch as GpsPermission and AppSettings, which opens the
         * app details page.
         */
        override val requestCode = 119
    }

    /** After a language change: the app starts again at the front screen. */
    object Language : NavigationTarget {
        override val requestCode = 120
    }

    /** After a language change on the camera screen: the app starts again at the front screen. */
    object START_TUTORIAL : NavigationTarget {
        /**
         * Navigator builds the same intent as for Language, clearing the task and starting
         * FrontActivity.
         */
        override val requestCode = 121
    }

    /**
     * An enum rather than an object, so Navigator matches it with is, and every constant gets the
     * same FrontActivity intent.
     */
    enum class ScreenId(override val requestCode: Int) : NavigationTarget {
        /** The front screen, the one the app starts with. */
        HOME(100)
    }
}
