/*
 * Kotlin extensions that load images by URI with Glide into an ImageView, or into a TextView's
 * compound drawable slot, using shared default request options.
 */
package me.dradalin.framework.extenstion

import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import ezy.ui.extension.setCompoundDrawable
import android.widget.ImageView
import android.widget.TextView
import me.dradalin.framework.util.Mipmap

/**
 * autoClone makes any later change to these shared options apply to a copy, so callers can extend
 * them without altering the defaults. Both option sets cache source data on disk and downsample
 * with Mipmap.XXHDPI.
 */
val GLIDE_OPTIONS_DEFAULT = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.DATA)
        .downsample(Mipmap.XXHDPI)
        .autoClone()

val GLIDE_OPTIONS_AVATAR = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.DATA)
        .downsample(Mipmap.XXHDPI)
        .autoClone()

fun ImageView.avatar(uri: String?, options: RequestOptions = GLIDE_OPTIONS_AVATAR) {
    Glide.with(this).load(uri).apply(options).into(this)
}

fun ImageView.load(uri: String?, options: RequestOptions = GLIDE_OPTIONS_DEFAULT) {
    Glide.with(this).load(uri).apply(options).into(this)
}

fun TextView.load(uri: String?, index: Int = 0, options: RequestOptions = GLIDE_OPTIONS_DEFAULT) {
    // The load uses the application context, so it is not tied to the view's lifecycle. index
    // chooses the slot that setCompoundDrawable fills. A failed or cleared load leaves the
    // TextView unchanged.
    Glide.with(context.applicationContext).load(uri).apply(options).into(object : CustomTarget<Drawable>() {
        override fun onLoadCleared(placeholder: Drawable?) {}
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            setCompoundDrawable(index, resource)
        }
        override fun onLoadFailed(errorDrawable: Drawable?) {}
    })
}
