/*
 * Data-binding adapters that fill ImageViews from URL strings, drawable ids, placeholders and
 * corner settings, either through Glide directly or through the avatar and load extensions.
 */
package me.dradalin.framework.ui.databinding.adapters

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
import me.dradalin.framework.extenstion.avatar
import me.dradalin.framework.extenstion.load

object ImageViewAdapter {

    @JvmStatic
    @BindingAdapter("avatar")
    fun adaptAvatar(view: ImageView, value: String?) {
        view.avatar(value)
    }

    @JvmStatic
    @BindingAdapter("src")
    fun adaptSrc(view: ImageView, value: String?) {
        view.load(value)
    }

    /**
     * Shares the src attribute with the String overload; data binding picks this one when the
     * bound expression is an Int.
     */
    @JvmStatic
    @BindingAdapter("src")
    fun adaptSrc(view: ImageView, @DrawableRes resId: Int) {
        view.setImageResource(resId)
    }

    /**
     * Chosen when both src and placeholder are bound; the placeholder shows during loading and
     * again if the load fails, and DATA caches the fetched source data on disk.
     */
    @JvmStatic
    @BindingAdapter("src", "placeholder")
    fun adapt(view: ImageView, src: String?, placeholder: Int) {
        val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(placeholder)
                .error(placeholder)
        Glide.with(view.context)
                .load(src)
                .apply(options)
                .into(view)
    }

    @JvmStatic
    @BindingAdapter("avatar", "placeholder")
    fun adaptAvatarP(view: ImageView, avatar: String?, placeholder: Int?) {
        // The placeholder is shown first, then: a null avatar keeps it, an empty string shows
        // img_avatar_empty, and any other value goes to the avatar extension.
        if (placeholder != null) view.setImageResource(placeholder)
        if (avatar != null) {
            if (avatar.isEmpty()) {
                view.setImageResource(R.mipmap.img_avatar_empty)
            } else {
                view.avatar(avatar)
            }
        } else if (placeholder != null) {
            view.setImageResource(placeholder)
        }
    }

    @JvmStatic
    @BindingAdapter(
            "android:src",
            "cornerRadius",
            "cornerType",
            "scaleType", requireAll = false)
    /**
     * With requireAll false, any unset attribute arrives as its default, so src, cornerType and
     * scaleType may be null and cornerRadius may be 0.
     */
    fun adaptRound(view: ImageView, src: Int?, cornerRadius: Int, cornerType: RoundedCornersTransformation.CornerType?, scaleType: Int?) {
        val context = view.context

        // scaleType 1 fits the image with CenterInside; null or any other value crops with
        // CenterCrop.
        val crop = when (scaleType) {
            1 -> CenterInside()
            else -> CenterCrop()
        }
        // The crop runs before the rounding, the radius goes through view.dp first, a null
        // cornerType rounds all corners, and dontAnimate turns off the fade-in.
        val options = RequestOptions()
                .dontAnimate()
                .transforms(crop, RoundedCornersTransformation(view.dp(cornerRadius), 0, cornerType
                        ?: RoundedCornersTransformation.CornerType.ALL))
                .diskCacheStrategy(DiskCacheStrategy.DATA)
        Glide.with(context)
                .load(src)
                .apply(options)
                .into(view)
    }

}
