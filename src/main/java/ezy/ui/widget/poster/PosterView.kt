/*
 * Draws a Poster at the 1080 by 1920 design aspect ratio: onMeasure derives the width from the
 * height, onDraw scales the drawing by real width over design width, and load asks for a redraw
 * once the poster reports back.
 */
package ezy.ui.widget.poster

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

class PosterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

    private val designWidth = 1080f
    private val designHeight = 1920f
    private var poster: Poster

    init {
        elevation = 0f
        poster = Poster()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Width follows height: a measured height of 1000 gives (1000 * 0.5625).toInt() = 562.
        val ratio = designWidth / designHeight
        val width = measuredHeight
        val height = measuredHeight
        setMeasuredDimension((width * ratio).toInt(), height)
    }

    override fun onDraw(canvas: Canvas) {
        poster.draw(canvas, measuredWidth / designWidth)
    }

    fun asBitmap(width: Float = designWidth): Bitmap? {
        return poster.asBitmap(width)
    }

    fun load(data: Poster.PosterData) {
        this.poster.load(data) { postInvalidate() }
    }

}
