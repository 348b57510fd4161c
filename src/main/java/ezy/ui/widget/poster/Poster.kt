/*
 * Builds a poster image from a background loaded through a shared ImageLoader, with remote images,
 * in-memory bitmaps and wrapped text drawn over it. Callers describe the content with Builder and
 * pass the resulting PosterData to load. load clears earlier state, starts the asynchronous loads
 * and fills a list of elements, then calls onReady once the background and every remote image have
 * called back. asBitmap or draw paints the background first, then the elements in the order they
 * were added (images, then bitmaps, then texts), all under one scale. init must run before load,
 * because the default loader never calls back, so onReady would never fire.
 */
package ezy.ui.widget.poster

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Build.VERSION_CODES.M
import android.text.BoringLayout
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import androidx.annotation.Keep

import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.min

private typealias OnReady = (Drawable) -> Unit

class Poster {

    fun interface ImageLoader {
        fun load(src: String, onReady: OnReady)
    }

    companion object {
        /**
         * Shared by every Poster instance. The default body never invokes onReady, so nothing
         * loads until init replaces it.
         */
        private var loader: ImageLoader = object : ImageLoader {
            override fun load(src: String, onReady: OnReady) {
                // must init
            }
        }

        fun init(imageLoader: ImageLoader) {
            loader = imageLoader
        }
    }

    @Keep
    data class PosterData(
            val poster: String,
            val images: List<ImageData>,
            val bitmaps: List<BitmapData>,
            val texts: List<TextData>
    )

    @Keep
    data class ImageData(var source: String, val x: Float, val y: Float, val width: Int, val height: Int, val isCircle: Boolean = false)

    @Keep
    data class BitmapData(var bitmap: Bitmap, val x: Float, val y: Float,
                          val width: Int, val height: Int,
                          val isCircle: Boolean = false)

    @Keep
    data class TextData(var text: String, val x: Float, val y: Float, val width: Int,
                        val color: Int, val size: Float,
                        val bold: Boolean = false)

    /**
     * build passes these same lists into PosterData.
     */
    class Builder(private val artwork: String) {
        private val images = mutableListOf<ImageData>()
        private val bitmaps = mutableListOf<BitmapData>()
        private val texts = mutableListOf<TextData>()

        fun bitmap(bitmap: Bitmap, x: Float, y: Float, width: Int, height: Int, isCircle: Boolean = false): Builder {
            bitmaps.add(BitmapData(bitmap, x, y, width, height, isCircle))
            return this
        }

        fun image(source: String, x: Float, y: Float, width: Int, height: Int,  isCircle: Boolean = false): Builder {
            images.add(ImageData(source, x, y, width, height, isCircle))
            return this
        }

        fun text(text: String, x: Float, y: Float, width: Int, color: Int, size: Float, bold: Boolean = false): Builder {
            texts.add(TextData(text, x, y, width, color, size, bold))
            return this
        }

        fun build(): PosterData = PosterData(artwork, images, bitmaps, texts)
    }

    private interface Element {
        fun draw(canvas: Canvas)
    }

    private class ImageElement(
            val x: Float,
            val y: Float,
            val width: Int,
            val height: Int,
            val isCircle: Boolean
    ): Element {
        /**
         * Used both for the offscreen layer and for the DST_OUT cut, so its xfermode is cleared on
         * every draw before the layer is saved.
         */
        private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        private val colorPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).also { it.color = Color.RED }
        /**
         * Set by the loader callback for remote images, or directly for bitmaps. While it is null
         * the element draws nothing.
         */
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.let {
                canvas.save()
                canvas.translate(x, y)

                it.setBounds(0, 0, width, height)

                // Layer bounds are one pixel larger on each side of the image. For example, a
                // 100x80 image gets a layer from (-1,-1) to (101,81).
                val paddingRect = RectF(it.bounds)
                paddingRect.inset(-1f, -1f)

                paint.xfermode = null
                // Drawing into an offscreen layer means DST_OUT erases only this image's pixels,
                // not the poster beneath it.
                canvas.saveLayer(paddingRect, paint)
                it.draw(canvas)
                if (isCircle) {
                    val bePath = Path().apply {
                        // For 100x80 the circle is centred at (50,40) with radius 40.
                        addCircle(width / 2f, height / 2f, min(width, height) / 2f, Path.Direction.CW)

                    }
                    // The layer rectangle minus the circle, which is every pixel outside the
                    // circle. Clearing these with DST_OUT leaves a round image.
                    val invertPath = Path().apply {
                        addRect(paddingRect, Path.Direction.CW)
                        op(bePath, Path.Op.DIFFERENCE)
                    }
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                    canvas.drawPath(invertPath, paint)
                }
                // The first restore composites and pops the layer, and the second undoes the save
                // made before the translate.
                canvas.restore()
                canvas.restore()
            }
        }
    }

    private class TextElement(
            val layout: Layout?,
            val x: Float,
            val y: Float
    ): Element {
        override fun draw(canvas: Canvas) {
            layout?.let {
                canvas.save()
                canvas.translate(x, y)
                it.draw(canvas)
                canvas.restore()
            }
        }
    }

    private var poster: Drawable? = null
    private val elements: MutableList<Element> = mutableListOf()

    fun load(data: PosterData, onReady: (Poster) -> Unit = {}) {
        reset()
        // For example, with two images the count starts at 4. The background and the two image
        // callbacks bring it to 1, and the final decrement below reaches 0 even if the loader
        // calls back synchronously.
        val count = AtomicInteger(data.images.size + 2) // the last one is counted down once all elements are added
        loader.load(data.poster) {
            // asBitmap sizes its output from this same intrinsic size.
            it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
            poster = it
            if (count.decrementAndGet() == 0) onReady(this)
        }
        // Any exception while building elements is printed and swallowed. The final decrement
        // still runs, so the elements added so far are kept.
        try {
            for (i in data.images) {
                val element = ImageElement(i.x, i.y, i.width, i.height, i.isCircle)
                loader.load(i.source) {
                    element.drawable = it
                    if (count.decrementAndGet() == 0) onReady(this)
                }
                // The element is added before its image arrives and stays blank until the callback
                // sets its drawable.
                elements.add(element)
            }

            for (i in data.bitmaps) {
                val element = ImageElement(i.x, i.y, i.width, i.height, i.isCircle)
                element.drawable = BitmapDrawable(null, i.bitmap)
                elements.add(element)
            }

            for (i in data.texts) {
                val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).also {
                    it.color = i.color
                    it.textSize = i.size
                    it.isFakeBoldText = i.bold
                }
                // Blank text yields a null layout, which TextElement skips when drawing.
                elements.add(TextElement(obtainLayout(i.text, paint, i.width), i.x, i.y))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Drops the extra count reserved in the initial value.
        if (count.decrementAndGet() == 0) onReady(this)
    }

    /**
     * Returns null until the background has loaded. The output has the background's intrinsic
     * size, and coordinates are scaled by intrinsicWidth / width. For example, a 2160-wide
     * background with width 1080 gives scale 2.
     */
    fun asBitmap(width: Float = 1080f): Bitmap? {
        poster?.let {
            val result = Bitmap.createBitmap(it.intrinsicWidth, it.intrinsicHeight,
                    Bitmap.Config.ARGB_4444)
            val canvas = Canvas(result)
            // Forces anti-aliasing and bitmap filtering on every paint drawn to this canvas.
            canvas.drawFilter = PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            draw(canvas, it.intrinsicWidth / width)
            return result
        }
        return null
    }

    /**
     * Returns null for null or blank text. Otherwise it returns a single-line BoringLayout when
     * the text fits and is boring, or a StaticLayout wrapped at width with spacing multiplier 1,
     * extra spacing 0 and no include-padding.
     */
    private fun obtainLayout(source: CharSequence?, paint: TextPaint, width: Int): Layout? {
        source ?.run {
            if (isBlank()) return null
            val measureWidth = paint.measureText(source, 0, length).toInt()
            val align = Layout.Alignment.ALIGN_NORMAL
            // With width 300, text measuring 250 is checked for boring metrics, while text
            // measuring 350 goes straight to a wrapping StaticLayout.
            val metrics = if (measureWidth < width) BoringLayout.isBoring(source, paint) else null

            @Suppress("WhenWithOnlyElse")
            val layout = when {
                metrics != null -> {
                    BoringLayout.make(source, paint, width, align, 1f, 0f, metrics, false)
                }
                Build.VERSION.SDK_INT >= M -> {
                    // On API 23 and later the builder replaces the older constructor used in the
                    // else branch.
                    StaticLayout.Builder.obtain(source, 0, source.length, paint, width)
                            .setAlignment(align)
                            .setIncludePad(false)
                            .build()
                }
                else -> {
                    StaticLayout(source, paint, width, align, 1f, 0f, false)
                }
            }
            return layout
        }
        return null
    }

    /**
     * Called at the start of load so a reused Poster does not keep elements from earlier data.
     */
    internal fun reset() {
        poster = null
        elements.clear()
    }

    /**
     * Draws nothing until the background has loaded. restoreToCount returns the canvas to its
     * state before the scale, whatever the elements leave behind.
     */
    internal fun draw(canvas: Canvas, scale: Float) {
        poster?.let {
            val count = canvas.save()
            canvas.scale(scale, scale)
            it.draw(canvas)
            elements.forEach { e ->
                e.draw(canvas)
            }
            canvas.restoreToCount(count)
        }
    }
}
