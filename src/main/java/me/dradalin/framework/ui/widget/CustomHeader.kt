/*
 * Draws a pull-to-refresh header for SmartRefreshLayout: a vertical column whose stretchable top
 * space pushes an animated GIF and a status line to the bottom edge. The refresh layout drives it
 * through the RefreshHeader callbacks. onStateChanged swaps the prompt text as the pull moves
 * between states, and onFinish writes the result text and tells the layout how long to keep it.
 * The drag and animation callbacks do nothing, so the GIF plays on its own regardless of pull
 * distance.
 */
package me.dradalin.framework.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.bumptech.glide.Glide
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.scwang.smart.refresh.layout.util.SmartUtil
import me.dradalin.framework.R

class CustomHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr), RefreshHeader {
    private val vImage: ImageView
    private val vText: TextView

    init {
        // Reads android:textColor from the CustomHeader styleable, falling back to the given
        // default, and recycles the typed array before run returns the color.
        val color = context.obtainStyledAttributes(attrs, R.styleable.CustomHeader).run {
            val textColor = getColor(R.styleable.CustomHeader_android_textColor, 0xff999999.toInt())
            recycle()
            textColor
        }

        gravity = Gravity.CENTER
        orientation = VERTICAL
        vImage = AppCompatImageView(context)
        vImage.adjustViewBounds = true
        vText = AppCompatTextView(context)
        vText.setTextColor(color)
        vText.textSize = 12f

        // The weighted zero-height space takes all leftover height, so as the header is scaled
        // taller the image and text stay pinned to its bottom.
        addView(Space(context), LayoutParams(1, 0, 1f))
        addView(vImage, SmartUtil.dp2px(50f), SmartUtil.dp2px(50f))
        addView(vText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        minimumHeight = SmartUtil.dp2px(120f)
        // Glide ties the request to the image view's lifecycle and decodes the asset as an
        // animated GIF.
        Glide.with(vImage).asGif().load("file:///android_asset/refresh_pig.gif").into(vImage)
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Scale;
    }

    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        if (success) {
            vText.text = "刷新完成"
        } else {
            vText.text = "刷新失败"
        }
        // The returned 500 is the time in milliseconds the layout holds the finish text before
        // closing the header.
        return 500
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // Other states, such as the finish state, leave the text untouched so the result written
        // by onFinish stays visible.
        when (newState) {
            RefreshState.None, RefreshState.PullDownToRefresh -> vText.text = "下拉开始刷新"
            RefreshState.Refreshing -> vText.text = "正在刷新"
            RefreshState.ReleaseToRefresh -> vText.text = "释放立即刷新"
            else -> {
            }
        }
    }

    override fun getView(): CustomHeader {
        return this
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) = Unit
    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) = Unit
    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) = Unit
    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) = Unit
    override fun onStartAnimator(layout: RefreshLayout, headHeight: Int, maxDragHeight: Int) = Unit
    override fun setPrimaryColors(@ColorInt vararg colors: Int) = Unit
    override fun isSupportHorizontalDrag(): Boolean = false
}
