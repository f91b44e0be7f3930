/*
 * Supplies bundled sample photos as media items. Each raw resource is copied once into a
 * sample_images folder under the app's files directory, then wrapped by MediaItemFactory and kept
 * in memory, sorted by sort key. getItems rebuilds that list whenever it is incomplete, and
 * returns it only while the sample limit in SampleImageStore was not reached at first check. reset
 * and selectSource only record usage in that store.
 */
package com.dorvira.picnic.ui.photo

import com.dorvira.camera_common.media.item.MediaItem
import com.dorvira.camera_common.media.item.MediaItemFactory
import com.dorvira.picnic.App
import com.dorvira.picnic.data.preference.SampleImageStore
import com.tianmei.xj.R
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

object SampleImageCache {
    /**
     * Read once on first use and then fixed for the process, so a limit reached later does not
     * hide the samples until the process restarts.
     */
    private val sampleImageExpired by lazy { SampleImageStore.isSampleLimitReached() }
    private val tag = "a"

    /**
     * Pairs each raw resource with the file name it is copied to; refreshCache compares its item
     * count against the size of this list.
     */
    private val sampleImages = listOf(
            Pair(R.raw.sky_sample_1, "v25_sky_sample_1.jpg"),
            Pair(R.raw.sky_sample_2, "v25_sky_sample_2.jpg"),
            Pair(R.raw.sky_sample_3, "v25_sky_sample_3.jpg")
    )

    private val cachedItems = mutableListOf<MediaItem>()

    fun reset() {
        SampleImageStore.recordSessionOpen()
    }

    fun selectSource(sourceId: String) {
        // mark used sample id
        SampleImageStore.markSampleSaved(sourceId)
    }

    fun getItems(): List<MediaItem> {
        refreshCache()

        return if (isAvailable("self.bucket.total")) cachedItems else emptyList()
    }

    private fun refreshCache() {
        // Rebuilds only when the held count differs from the sample count. For example, if one of
        // three copies failed, two items remain, so the next call tries again.
        if (cachedItems.size != sampleImages.size) {
            cachedItems.clear()

            val path = getCacheDir()
            val files = path.listFiles().map { it.name }
            // Keeps samples whose file already exists or was just written; a sample whose write
            // fails is left out.
            val notFoundSources = sampleImages.filter { sample ->
                sample.second in files || writeSampleFile(sample.first, sample.second)
            }
            val foundFiles = notFoundSources.map { sample ->
                File(path, sample.second)
            }
            val list = foundFiles.map { file ->
                MediaItemFactory.getInstance().createItem(file.path, file.name)
            }
            cachedItems.addAll(list)

            if (cachedItems.size > 1) {
                cachedItems.sortWith(SampleComparator())
            }
        }
    }

    /**
     * Copies the resource in 2048-byte chunks and returns true once every byte is written; on any
     * exception it deletes the target file and returns false.
     */
    private fun writeSampleFile(resId: Int, fileName: String): Boolean {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            inputStream = App.getAppContext().resources.openRawResource(resId)
            outputStream = BufferedOutputStream(FileOutputStream(File(getCacheDir(), fileName)))

            val buffer = ByteArray(2048)
            var n = inputStream.read(buffer)
            while (n != -1) {
                outputStream.write(buffer, 0, n)
                n = inputStream.read(buffer)
            }

            return true
        } catch (e: Exception) {
            // A partial copy is not left to pass for a sample.
            File(getCacheDir(), fileName).delete()
            return false
        } finally {
            inputStream?.close()
            outputStream?.close()
        }

    }

    /**
     * Creates the folder on demand, so both the listing and the file writes find it in place.
     */
    private fun getCacheDir(): File {
        val context = App.getAppContext()
        val path = File(context.filesDir, "sample_images")
        if (!path.exists()) path.mkdir()
        return path
    }

    /**
     * Returns -1 when no cached item has the id.
     */
    fun indexOf(id: String): Int = cachedItems.indexOfFirst { it.getId() == id }

    fun containsId(identifier: String): Boolean = cachedItems.any { it.getId() == identifier }


    /**
     * True only for this one id while samples are not expired; any other id, including null, gives
     * false.
     */
    fun isAvailable(id: String?): Boolean {
        return id == "self.bucket.total" && !sampleImageExpired
    }

    private class SampleComparator: Comparator<MediaItem> {
        override fun compare(o1: MediaItem, o2: MediaItem): Int {
            return compareValues(o1.getSortKey(), o2.getSortKey())
        }
    }

}
