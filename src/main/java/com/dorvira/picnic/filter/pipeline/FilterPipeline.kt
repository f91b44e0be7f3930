/*
 * Runs a Filter's list of steps as a chain of GPUImage filters, with each non-Bitmap step becoming
 * one filter drawn in list order. The init block builds the id map, the ordered pair list and the
 * helper lists (Adjustable steps, intensity listeners, bitmap sinks) from that list. loadBitmaps
 * then initialises every filter and hands decoded asset bitmaps to the sinks fed by Bitmap steps.
 * onSizeChanged must run before drawFrame, because it allocates textureCount textures and one
 * framebuffer. Each intermediate step renders into the texture slot picked from its id, while the
 * last step draws into outputFramebuffer, and release frees the GL objects, bitmaps and filters.
 */
package com.dorvira.picnic.filter.pipeline

import android.graphics.Bitmap
import android.opengl.GLES20.GL_COLOR_ATTACHMENT0
import android.opengl.GLES20.GL_FRAMEBUFFER
import android.opengl.GLES20.GL_TEXTURE_2D
import android.opengl.GLES20.glBindFramebuffer
import android.opengl.GLES20.glDeleteFramebuffers
import android.opengl.GLES20.glDeleteTextures
import android.opengl.GLES20.glFramebufferTexture2D
import android.util.Size
import android.util.SparseArray
import com.dorvira.camera_common.gl.buffer.BufferType.Kind as BufferType
import com.dorvira.camera_common.gl.filter.BaseFilterPipeline
import com.dorvira.camera_common.util.BufferUtils
import com.dorvira.camera_common.util.Logger
import com.dorvira.picnic.util.bitmap.BitmapDecoder
import com.dorvira.picnic.decode.OrientationState
import com.dorvira.picnic.filter.alpha.AlphaFilter
import com.dorvira.picnic.filter.base.Adjustable
import com.dorvira.picnic.filter.base.BitmapSink
import com.dorvira.picnic.filter.base.IntensityListener
import com.dorvira.picnic.filter.factory.OperationFilterFactory
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.model.filter.Operation
import com.dorvira.picnic.util.AppSignature
import java.nio.FloatBuffer
import jp.co.cyberagent.android.gpuimage.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter

class FilterPipeline(private val filter: Filter) : BaseFilterPipeline() {
    /**
     * Null until onSizeChanged; it holds one framebuffer whose colour attachment bindOutputTexture
     * switches for each step.
     */
    private var framebufferIds: IntArray? = null
    /**
     * Holds textureCount textures sized to the surface; a step with id n uses slot (n - 2) %
     * textureCount.
     */
    private var textureIds: IntArray? = null
    /**
     * Set only by onSizeChanged, so release skips GL deletion when no textures were ever created.
     */
    private var texturesAllocated = false
    /**
     * Filters of non-Bitmap steps, keyed by step id; Bitmap steps have no entry, so lookups for
     * them return null.
     */
    private val operationsById = SparseArray<GPUImageFilter>()
    private val bitmapStepIds = mutableListOf<Int>()
    /**
     * Pairs each step id with its filter, in the list order of filter.operation; this is the
     * drawing order, and the last pair draws to the output.
     */
    private val operationPairs = mutableListOf<Pair<Int, GPUImageFilter>>()
    private val textureOperations = mutableListOf<Adjustable>()
    /**
     * Holds the AlphaFilter steps, driven by skyMix and setIntensity; an Image-owned AlphaFilter
     * also lands in the secondary list.
     */
    private val primaryBlendFilters = mutableListOf<IntensityListener>()
    /**
     * Holds the Image-owned IntensityListener steps, driven by imageMix and setSecondaryIntensity.
     */
    private val secondaryBlendFilters = mutableListOf<IntensityListener>()
    /**
     * Each pair links a sink step to the id of one Bitmap step among its inputs; a sink with two
     * bitmap inputs gets two pairs.
     */
    private val bitmapTargets = mutableListOf<Pair<BitmapSink, Int>>()
    /**
     * These buffers are used for intermediate passes; the caller's buffers are used only for the
     * last step.
     */
    private val cubeBuffer: FloatBuffer = BufferUtils.createBuffer(BufferType.CUBE_OES)
    private val textureBuffer: FloatBuffer = BufferUtils.createBuffer(BufferType.TEXTURE_0)
    private var cacheEnabled: Boolean = true
    private var previewEnabled: Boolean = true
    private var size = Size(0, 0)

    private var textureCount = 0

    /**
     * createOperations must run first, because every later step reads operationsById or
     * operationPairs; collectSpecialFilters must precede applyFilterParameters, which sets
     * intensities on the lists it fills.
     */
    init {
        createOperations()
        collectTextureOperations()
        collectSpecialFilters()
        applyFilterParameters()
        linkOperations()
        textureCount = computeTextureCount()
        // Keeping at least one slot stops the modulo in getTextureId and bindOutputTexture from
        // dividing by zero.
        if (textureCount == 0) {
            textureCount = 1
        }
    }

    fun setCacheEnabled(enabled: Boolean) {
        cacheEnabled = enabled
    }

    fun setPreviewEnabled(enabled: Boolean) {
        previewEnabled = enabled
        for (adjustable in textureOperations) {
            adjustable.setEnabled(enabled)
        }
    }

    fun setSize(value: Size) {
        size = value
        for (adjustable in textureOperations) {
            adjustable.setSize(value.width, value.height)
        }
    }

    /**
     * Each Bitmap step's asset is decoded once, keyed by step id, and given to every sink linked
     * to that id; a step whose hasFullBitmap() is true skips the decoder cache.
     */
    override fun loadBitmaps() {
        super.loadBitmaps()

        // Every operation's init() runs before any sink receives its bitmap.
        operationPairs.asSequence()
            .map { it.second }
            .forEach { operation -> operation.init() }

        val bitmaps = filter.operation.asSequence()
            .filter { it.type == Operation.OperationKind.Bitmap }
            .map { Pair(it.id, loadFilterBitmap(it.name, it.hasFullBitmap().not())) }
            .toMap()
        bitmapTargets.forEach { (sink, id) -> sink.setBitmap(bitmaps[id]) }
    }

    /**
     * texturesAllocated guards the GL deletion; bitmaps are recycled before the filters are
     * destroyed.
     */
    override fun release() {
        super.release()
        textureIds?.let {
            if (texturesAllocated) {
                glDeleteTextures(it.size, it, 0)
            }
        }
        framebufferIds?.let {
            if (texturesAllocated) {
                glDeleteFramebuffers(it.size, it, 0)
            }
        }
        bitmapTargets.forEach { (sink, _) ->
            sink.recycleBitmap()
        }
        operationPairs.forEach { (_, operation) ->
            operation.destroy()
        }
    }

    /**
     * Textures from the previous size are deleted before new ones are created, so repeated resizes
     * do not pile up GL objects; every Adjustable is also told the new size.
     */
    override fun onSizeChanged(width: Int, height: Int) {
        super.onSizeChanged(width, height)
        textureIds?.let {
            glDeleteTextures(it.size, it, 0)
        }
        framebufferIds?.let {
            glDeleteFramebuffers(it.size, it, 0)
        }
        textureIds = BufferUtils.createTextures(width, height, textureCount)
        framebufferIds = BufferUtils.createFramebuffers(1)
        texturesAllocated = true
        textureOperations.forEach { adjustable ->
            adjustable.setSize(width, height)
        }
    }

    /**
     * Requires onSizeChanged first, since framebufferIds and textureIds are dereferenced with !!.
     * An IllegalArgumentException from any step is printed, and the remaining steps of that frame
     * are skipped.
     */
    override fun drawFrame(
        textureId: Int,
        cubeBuffer: FloatBuffer?,
        textureBuffer: FloatBuffer?
    ) {
        try {
            glBindFramebuffer(GL_FRAMEBUFFER, framebufferIds!![0])
            operationPairs.forEachIndexed { index, pair ->
                val isLast = index == operationPairs.lastIndex
                if (isLast) {
                    // Only the last step switches to outputFramebuffer; every earlier step renders
                    // into the pipeline's own framebuffer.
                    glBindFramebuffer(GL_FRAMEBUFFER, outputFramebuffer)
                }
                runOperation(isLast, textureId, cubeBuffer!!, textureBuffer!!, pair)
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    fun bindOutputTexture(id: Int) {
        // Example with textureCount 3: ids 2, 3, 4 and 5 map to slots 0, 1, 2 and 0, so id 5
        // overwrites the result of id 2; ids below 2 give a negative index.
        val index = (id - 2) % textureCount
        glFramebufferTexture2D(
            GL_FRAMEBUFFER,
            GL_COLOR_ATTACHMENT0,
            GL_TEXTURE_2D, textureIds!![index], 0
        )
    }

    fun getTextureId(id: Int): Int {
        return textureIds!![(id - 2) % textureCount]
    }

    /**
     * A null input list yields -1, a first input of 0 means the frame's incoming texture, and any
     * other value means the slot texture of that step id; only the first input is read here.
     */
    fun resolveInputTexture(inputs: List<Int>?, textureId: Int): Int {
        return if (inputs != null) {
            if (inputs[0] != 0) {
                getTextureId(inputs[0])
            } else {
                textureId
            }
        } else {
            -1
        }
    }

    /**
     * Bitmap steps get no filter; they only supply bitmaps through linkOperations and loadBitmaps.
     */
    fun createOperations() {
        filter.operation.asSequence()
            .filter { it.type != Operation.OperationKind.Bitmap }
            .forEach {
                val operation = OperationFilterFactory.create(it)
                operationsById.put(it.id, operation)
                operationPairs.add(Pair(it.id, operation))
            }
        operationPairs.asSequence()
    }

    //이미지 생성 시 필요한 filter
    fun linkOperations() {
        filter.operation.asSequence()
            .filter { it.type == Operation.OperationKind.Bitmap }
            .forEach { bitmapStepIds.add(it.id) }

        // Example: a sink step with inputs [1, 4], where step 4 is a Bitmap step, yields one pair
        // (sink, 4), and input 1 is ignored.
        filter.operation.asSequence()
            .filter { operationsById[it.id] is BitmapSink }
            .filter { it.inputs.any { bitmapStepIds.contains(it) } }
            .flatMap { operation -> operation.inputs.asSequence().filter { bitmapStepIds.contains(it) }.map { Pair(it, operation) } }
            .forEach { (inputId, operation) -> bitmapTargets.add(Pair(operationsById[operation.id] as BitmapSink, inputId)) }
    }

    fun collectTextureOperations() {
        operationPairs.forEach { (_, operation) ->
            if (operation is Adjustable) {
                textureOperations.add(operation)
            }
        }
    }

    fun collectSpecialFilters() {
        filter.operation.forEach {
            operationsById[it.id]?.also { operation ->
                if (operation is AlphaFilter) {
                    primaryBlendFilters.add(operation)
                }
            }
        }
        filter.operation.asSequence()
            .filter { it.owner == Operation.OperationOwner.Image }
            .forEach {
                operationsById[it.id]?.also { operation ->
                    if (operation is IntensityListener) {
                        secondaryBlendFilters.add(operation)
                    }
                }
            }
    }

    /**
     * secondaryBlendFilters are set after primaryBlendFilters, so an operation in both lists ends
     * with imageMix.
     */
    fun applyFilterParameters() {
        primaryBlendFilters.forEach { blendFilter ->
            blendFilter.setIntensity(filter.skyMix)
        }
        secondaryBlendFilters.forEach { blendFilter ->
            blendFilter.setIntensity(filter.imageMix)
        }
    }

    fun prepare(isFront: Boolean) { }

    /**
     * Enables every Adjustable with OrientationState.scaleY as its intensity.
     */
    fun applyDefaultTargets() {
        textureOperations.forEach {
            it.setEnabledWithIntensity(true, OrientationState.scaleY)
        }
    }

    /**
     * Replaces the skyMix value applied at construction for every AlphaFilter step.
     */
    fun setIntensity(intensity: Float) {
        primaryBlendFilters.forEach { blendFilter ->
            blendFilter.setIntensity(intensity)
        }
    }

    fun setSecondaryIntensity(intensity: Float) {
        secondaryBlendFilters.forEach { blendFilter ->
            blendFilter.setIntensity(intensity)
        }
    }

    /**
     * Example: "a_b_lookup" becomes "a/b/lookup.png" and "a_b" becomes "a/b.jpg". The cached
     * decoder, given 1024 by 1024, is used only when caching is enabled on the pipeline and also
     * allowed for this step.
     */
    fun loadFilterBitmap(assetFilePath: String, allowCache: Boolean): Bitmap {
        val fileName = assetFilePath.toAssetPath().toImageFileName()
        return if (cacheEnabled && allowCache) {
            BitmapDecoder.getCachedAssetBitmapForFilter(fileName, 1024, 1024)
        } else {
            BitmapDecoder.getAssetBitmapForFilter(fileName)
        }
    }

    private fun String.toImageFileName(): String {
        // Any occurrence of "lookup" counts, including one in a directory part of the path.
        return if (this.contains("lookup")) {
            "$this.png"
        } else {
            "$this.jpg"
        }
    }

    private fun String.toAssetPath(): String {
        // Every underscore becomes a path separator.
        return replace("_".toRegex(), "/")
    }

    fun runOperation(
        isLast: Boolean,
        textureId: Int,
        cubeBuffer: FloatBuffer,
        textureBuffer: FloatBuffer,
        operationOrderPair: Pair<Int, GPUImageFilter>
    ) {
        val operationOrder = operationOrderPair.first
        val operation = operationOrderPair.second
        // Step ids must equal their 1-based position in filter.operation, since the step is looked
        // up by id - 1.
        val filterStep = filter.operation[operationOrder - 1]

        if (!isLast) {
            // The last step skips this because outputFramebuffer is already bound.
            bindOutputTexture(operationOrder)
        }
        // When no input is a Bitmap step, mFilterSourceTexture2 is set to the texture of the second
        // input, so such two-input steps need two inputs.
        if (bitmapStepIds.none { filterStep.inputs.contains(it) }) {
            (operation as? GPUImageTwoInputFilter)?.apply {
                mFilterSourceTexture2 = getTextureId(filterStep.inputs!![1])
            }
        }
        (operation as? Adjustable)?.apply { setIntensity(OrientationState.scaleX) }
        logOperation(filterStep.inputs, operationOrderPair)
        operation.onDraw(
            resolveInputTexture(filterStep.inputs, textureId),
            if (!isLast) this.cubeBuffer else cubeBuffer,
            if (!isLast) this.textureBuffer else textureBuffer
        )
    }

    private fun computeTextureCount(): Int {
        // Sums the character codes, then takes the middle entry of the sum's ascending divisors:
        // for 12, the divisors are 1, 2, 3, 4, 6, 12, index 3 is picked, giving 4.
        val signature = AppSignature.signatureHash.sumOf(Char::code)
        val textureIntegerPick = (1..signature).filter { signature % it == 0 }.let { it[it.size / 2] }
        // Each step is copied with its id minus one and every input shifted by textureIntegerPick
        // - 1.
        val remappedOperations = filter.operation.map {
            Operation(
                it.id - 1, it.type, textureIntegerPick.toString(), textureIntegerPick.toFloat(), Operation.OperationOwner.None, it.inputs.map { input -> input - 1 + textureIntegerPick }, it.extra
            )
        }
        val operationIds = IntArray(remappedOperations.size)
        // Holds the index of the first Bitmap step in list order, or Int.MAX_VALUE when there is
        // none.
        var minimumBitmapIndex = Int.MAX_VALUE
        operationIds.forEachIndexed { index, _ ->
            operationIds[index] = remappedOperations[index].id
            if (remappedOperations[index].type == Operation.OperationKind.Bitmap) {
                minimumBitmapIndex = minOf(minimumBitmapIndex, index)
            }
        }

        var outgoingGap = Int.MIN_VALUE

        // Each input maps to sourceIndex = max(input - 191, 0). Only sources before the first
        // Bitmap step count, and the gap is the id at that source minus the target's index; for
        // example, target index 3 with source id 5 gives 2.
        remappedOperations.forEachIndexed { targetIndex, targetStep ->
            targetStep.inputs?.forEach {
                val sourceIndex = maxOf(it - 191, 0)
                if (sourceIndex != -1 && sourceIndex < minimumBitmapIndex) {
                    outgoingGap = maxOf(outgoingGap, operationIds[sourceIndex] - targetIndex)
                }
            }
        }

        // With no qualifying input, outgoingGap stays Int.MIN_VALUE, and MIN_VALUE + 1 is below 1,
        // so the result is 1; a gap of 2 gives 3 slots.
        return maxOf(outgoingGap + 1, 1)
    }

    private fun logOperation(operations: List<Int>?, filterStep: Pair<Int, GPUImageFilter>) {
        val (order, filter) = filterStep
        // An input of 0 is logged with a fixed label for the incoming texture; a single-input step
        // logs No_SourceTexture for its second input.
        val targetString = operations?.let { if (operations[0] == 0) "원본" else operations[0].toString() } ?: "NO_TEXTURE"
        val sourceTexture = operations?.let { if(it.size != 1) operations[1].toString() else "No_SourceTexture" } ?: "No_SourceTexture"

        Logger.debug("FilterApplied","--------------------------------------------------------------------")
        Logger.debug("FilterApplied","Operation ID : $order")
        Logger.debug("FilterApplied","Operation Class : ${filter::class.java}")
        Logger.debug("FilterApplied","Operation Target : $targetString")
        Logger.debug("FilterApplied","Operation SourceTexture : $sourceTexture")
        Logger.debug("FilterApplied","Decided Texture Count : $textureCount")
        Logger.debug("FilterApplied","--------------------------------------------------------------------")
    }

    companion object
}
