package me.dradalin.framework.extenstion.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.appcompat.widget.Toolbar
import ezy.arch.router.Router

/** The navigation button goes back as the system back key does. */
fun Toolbar.navigationAsBackButton(activity: Activity) {
    if (navigationIcon == null) setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
    setNavigationOnClickListener { activity.onBackPressed() }
}

/** A click opens [url] through the router; a null or blank url removes the click. */
fun View.route(url: String?) {
    if (url.isNullOrBlank()) {
        setOnClickListener(null)
    } else {
        setOnClickListener { Router.of(url).go(it.context) }
    }
}

/** The view drawn into a bitmap of its size, or null while it has no size. */
fun View.screenshot(): Bitmap? {
    if (width <= 0 || height <= 0) return null
    return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
}
