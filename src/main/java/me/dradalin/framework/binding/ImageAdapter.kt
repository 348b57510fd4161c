/*
 * Loads images into an ImageView through Glide, first scaling by crop mode and then rounding the
 * corners. The two adaptRound overloads bind the same attribute names and differ only in the type
 * of src. Data binding picks the overload whose src type matches the bound expression: a string
 * source gets a placeholder, and a resource-id source gets none. localSrc sets a drawable resource
 * directly and does not go through Glide.
 */
package me.dradalin.framework.binding

import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.request.RequestOptions
import ezy.handy.extension.dp
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import me.dradalin.framework.R

object ImageAdapter {

    /**
     * Because requireAll is false, any subset of these attributes can be bound, and an unbound
     * cornerRadius arrives as 0, which gives square corners.
     */
    @BindingAdapter(
        value = ["android:src", "cornerRadius", "cornerType", "scaleType", "placeholder"],
        requireAll = false
    )
    @JvmStatic
    fun adaptRound(
        view: ImageView,
        src: String?,
        cornerRadius: Int,
        cornerType: RoundedCornersTransformation.CornerType?,
        scaleType: Int?,
        placeholder: Int?
    ) {
        val context = view.context
        // DiskCacheStrategy.DATA keeps the fetched source data on disk rather than the transformed
        // result.
        val option = RequestOptions()
            .dontAnimate()
            .transforms(
                when (scaleType) {
                    // A scaleType of 1 selects CenterInside, and null or any other value, such as
                    // 0 or 3, falls back to CenterCrop. Scaling runs before rounding, so the
                    // corners are cut from the scaled image.
                    1 -> CenterInside()
                    else -> CenterCrop()
                },
                RoundedCornersTransformation(view.dp(cornerRadius), 0, cornerType ?: RoundedCornersTransformation.CornerType.ALL)
            )
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .placeholder(placeholder ?: R.mipmap.ic_launcher)

        Glide.with(context)
            .load(src)
            .apply(option)
            .into(view)
    }

    @BindingAdapter(
        value = ["android:src", "cornerRadius", "cornerType", "scaleType"],
        requireAll = false
    )
    @JvmStatic
    fun adaptRound(
        view: ImageView,
        src: Int?,
        cornerRadius: Int,
        cornerType: RoundedCornersTransformation.CornerType?,
        scaleType: Int?
    ) {
        val context = view.context
        // Same pipeline as the string overload, except that no placeholder is set here.
        val option = RequestOptions()
            .dontAnimate()
            .transforms(
                when (scaleType) {
                    1 -> CenterInside()
                    else -> CenterCrop()
                },
                RoundedCornersTransformation(view.dp(cornerRadius), 0, cornerType ?: RoundedCornersTransformation.CornerType.ALL)
            )
            .diskCacheStrategy(DiskCacheStrategy.DATA)

        Glide.with(context)
            .load(src)
            .apply(option)
            .into(view)
    }

    @BindingAdapter("localSrc")
    @JvmStatic
    fun adapterLocalSrc(view: ImageView, @DrawableRes src: Int?) {
        // A null or -1 means no image, so whatever the view already shows is left in place.
        if (src == null || src == -1) return

        view.setImageResource(src)
    }
}
