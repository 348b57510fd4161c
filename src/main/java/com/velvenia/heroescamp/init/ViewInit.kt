/*
 * Sets app-wide UI defaults at startup. The loading manager gets images and texts for its loading,
 * empty and failed states, and every SmartRefreshLayout gets CustomHeader as its default refresh
 * header. Poster gets an image loader built on Glide. That loader hands the loaded drawable to
 * onReady, or a transparent drawable if the load fails.
 */
package com.velvenia.heroescamp.init

import android.app.Application
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.velvenia.heroescamp.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import ezy.arch.initiator.Initializer
import ezy.ui.widget.loading.DefaultStatusAdapter
import ezy.ui.widget.loading.LoadingManager
import ezy.ui.widget.poster.Poster
import me.dradalin.framework.ui.widget.CustomHeader

class ViewInit : Initializer {

    override fun init(app: Application) {
        LoadingManager.init(DefaultStatusAdapter().apply {
            imageLoading = R.mipmap.loading_loading
            imageEmpty = R.mipmap.loading_empty
            imageFailed = R.mipmap.loading_failed
            textLoading = "加载中..."
            textFailed = "加载失败"
            textEmpty = "暂无数据"
        })

        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> CustomHeader(context) }

        Poster.init { src, onReady ->
            Glide.with(app).asDrawable().load(src).into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    onReady(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // fall back to a transparent drawable so the poster still renders
                    onReady(ColorDrawable(Color.TRANSPARENT))
                }
            })
        }
    }
}
