/*
 * Binds one filter row: its thumbnail, name, cloud icon, unchecked badge, origin mark and
 * selection shadow. bind sets all of these for a full rebind. updateSelection redoes only the
 * name, badge and shadow, which change when the selection moves or a filter is marked checked. A
 * row counts as selected when its layoutPosition equals the selectedPosition the adapter passes
 * in. Views are found by id on each call.
 */
package com.dorvira.picnic.ui.filter.adapter

import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.tianmei.xj.R.id as ViewIds
import com.dorvira.picnic.image.filter.FilterInfo
import com.dorvira.picnic.glide.FilterThumbnailCache
import com.dorvira.picnic.model.filter.Filter
import com.dorvira.picnic.ui.filter.view.FilterSelectShadowView
import com.tianmei.xj.R

class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
        // Makes the container clip its children to its outline, so the thumbnail follows the
        // background's shape.
        itemView.findViewById<ConstraintLayout>(ViewIds.itemContainer).clipToOutline = true
    }

    fun bind(filter: Filter, selectedPosition: Int) {
        bindThumbnail(filter)
        bindName(filter, selectedPosition)

        bindCloud(filter)
        bindBadge(filter)
        bindOriginMark(filter)
        bindSelectShadow(filter, selectedPosition)

    }

    fun updateSelection(filter: Filter, selectedPosition: Int) {
        bindName(filter, selectedPosition)
        bindBadge(filter)

        bindSelectShadow(filter, selectedPosition)
    }

    private fun bindThumbnail(filter: Filter) {
        // Locked filters show a fixed icon on white, the original filter shows no image on gray,
        // and any other filter shows its cached or asset thumbnail on gray.
        if (filter.isLocked) {
            itemView.findViewById<ImageView>(ViewIds.thumbnail).setBackgroundColor(ContextCompat.getColor(itemView.context, android.R.color.white))
            itemView.findViewById<ImageView>(ViewIds.thumbnail).setImageResource(R.drawable.icon_filter_thum_vtn)
        }else if (filter.type.isOriginal()) {
            itemView.findViewById<ImageView>(ViewIds.thumbnail).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorGray))
            // Clears any bitmap left over from a recycled row.
            itemView.findViewById<ImageView>(ViewIds.thumbnail).setImageBitmap(null)
        }else {
            itemView.findViewById<ImageView>(ViewIds.thumbnail)
                    .setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorGray))
            // The cache keyed by nickname is checked first, and a hit skips Glide entirely.
            val thumbnail = FilterThumbnailCache.getThumbnail(filter.nickname)
            if(null!=thumbnail){ // for cache
                itemView.findViewById<ImageView>(ViewIds.thumbnail).setImageBitmap(thumbnail)
                return
            }else{
                Glide.with(itemView.context.applicationContext)
                        .load("file:///android_asset/" + filter.thumbnail + ".jpg")
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .dontAnimate()
                        .into(itemView.findViewById<ImageView>(ViewIds.thumbnail))
            }

        }
    }

    private fun bindName(filter: Filter, selectedPosition: Int) {
        val nameTextView = itemView.findViewById<TextView>(ViewIds.filterName)
        nameTextView.text = filter.nickname

        // Compares against layoutPosition, so the text turns white only while the row's current
        // layout position matches the adapter's selection.
        val filterNameColor =
                if (layoutPosition == selectedPosition) R.color.colorWhite
                else R.color.picnicFilterGray


        nameTextView.setTextColor(ContextCompat.getColor(nameTextView.context, filterNameColor))
    }

    private fun bindCloud(filter: Filter) {
        val isCloudFilter = filter.type.isSky()
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout stays the same
        // whether the icon shows or not.
        itemView.findViewById<ImageView>(ViewIds.cloud).visibility = if (isCloudFilter) View.VISIBLE else View.INVISIBLE
    }

    private fun bindBadge(filter: Filter) {
        // updateSelection calls this too, so a filter that select marks checked loses its badge on
        // the SELECTION rebind.
        val isUncheckedFilter = FilterInfo.getInstance().isUnchecked(filter)
        itemView.findViewById<ImageView>(ViewIds.badge).visibility = if (isUncheckedFilter) View.VISIBLE else View.INVISIBLE
    }

    private fun bindOriginMark(filter: Filter) {
        val isOriginFilter = filter.type.isOriginal()
        itemView.findViewById<ImageView>(ViewIds.originMark).visibility = if (isOriginFilter) View.VISIBLE else View.INVISIBLE
    }

    private fun bindSelectShadow(filter: Filter, selectedPosition: Int) {
        // Passes the shadow view both the selected state and whether this is the original filter.
        itemView.findViewById<FilterSelectShadowView>(ViewIds.selectShadow)
                .setSelected(layoutPosition == selectedPosition, filter.type.isOriginal())
    }
}
