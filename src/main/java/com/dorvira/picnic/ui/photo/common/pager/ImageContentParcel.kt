/*
 * Carries an ImageContent's seven fields through a Parcel so it can travel in bundles and intents.
 * fromImageContent copies a model in and toImageContent builds one back out. writeToParcel and the
 * Parcel constructor must use the same order: five strings, then a long, then an int.
 */
package com.dorvira.picnic.ui.photo.common.pager

import android.os.Parcel
import android.os.Parcelable
import com.dorvira.picnic.arch.inference.model.ImageContent

class ImageContentParcel(
        private val tag: String,
        private val id: String,
        private val bucketId: String,
        private val path: String,
        private val parentPath: String,
        private val modifiedDate: Long,
        private val orientation: Int
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving one read or write shifts
     * every later field into the wrong property.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readLong(),
            parcel.readInt()
    )

    fun toImageContent() = ImageContent(tag, id, bucketId, path, parentPath, modifiedDate, orientation)

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(tag)
        writeString(id)
        writeString(bucketId)
        writeString(path)
        writeString(parentPath)
        writeLong(modifiedDate)
        writeInt(orientation)
    }

    /**
     * Zero because no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    /**
     * Compares all seven fields, the same ones hashCode combines, so equal parcels always hash
     * alike.
     */
    override fun equals(that: Any?): Boolean = when {
        this === that -> true
        that is ImageContentParcel -> {
            (this.tag == that.tag)
                    && (this.id == that.id)
                    && (this.bucketId == that.bucketId)
                    && (this.path == that.path)
                    && (this.parentPath == that.parentPath)
                    && (this.modifiedDate == that.modifiedDate)
                    && (this.orientation == that.orientation)
        }
        else -> false
    }


    override fun hashCode(): Int {
        // Combines the fields with the usual 31 multiplier; Int overflow simply wraps around.
        var result = tag.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + bucketId.hashCode()
        result = 31 * result + path.hashCode()
        result = 31 * result + parentPath.hashCode()
        // Folds the 64-bit date into an Int by XOR-ing its high half into its low half. For
        // example, 0x100000002 gives 1 xor 0x100000002, whose low 32 bits are 3.
        result = 31 * result + (modifiedDate xor (modifiedDate ushr 32)).toInt()
        result = 31 * result + orientation
        return result
    }



    override fun toString(): String {
        return "ImageContentParcel(tag=$tag, id=$id, bucketId=$bucketId, path=$path, parentPath=$parentPath, modifiedDate=$modifiedDate, orientation=$orientation)"
    }


    /**
     * The Android Parcelable runtime looks this object up under the name CREATOR when it
     * unmarshals.
     */
    companion object CREATOR : Parcelable.Creator<ImageContentParcel> {

        override fun createFromParcel(parcel: Parcel): ImageContentParcel =
                ImageContentParcel(parcel)

        /**
         * Slots start as null, and the framework fills them through createFromParcel.
         */
        override fun newArray(size: Int): Array<out ImageContentParcel?> =
                arrayOfNulls<ImageContentParcel?>(size)

        /**
         * Inverse of toImageContent, so a round trip through both returns the same field values.
         */
        fun fromImageContent(imageContent: ImageContent) =
                ImageContentParcel(
                        imageContent.tag,
                        imageContent.id,
                        imageContent.bucketId,
                        imageContent.path,
                        imageContent.parentPath,
                        imageContent.modifiedDate,
                        imageContent.orientation
                )

    }



}
