/*
 * Builds a template MediaContent from a tag and maps it to ImageContent through a companion-object
 * function.
 */
package com.dorvira.picnic.arch.data.media

import com.dorvira.camera_common.media.model.MediaContent
import com.dorvira.camera_common.media.model.MediaTemplate

class MediaMapper {
    companion object {
        fun toMediaModelFromTag(tag: MediaTemplate.Tag) = MediaContent.template(tag).toMediaModel()
    }
}
