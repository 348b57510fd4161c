/*
 * Glide downsampling strategy that scales every image as if it were drawn for a fixed screen
 * density, ignoring both source and requested sizes. The companion holds one instance per Android
 * density bucket.
 */
package me.dradalin.framework.util

import android.content.res.Resources
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy

class Mipmap(private val factor: Float = 2.0F, private val density: Float = Resources.getSystem().displayMetrics.density): DownsampleStrategy() {

    /**
     * Example: on a density 3.0 screen, XHDPI (factor 2.0) gives 1.5, so a 100 px source decodes
     * to 150 px.
     */
    override fun getScaleFactor(sourceWidth: Int, sourceHeight: Int, requestedWidth: Int, requestedHeight: Int): Float {
        return density / factor
    }

    override fun getSampleSizeRounding(sourceWidth: Int, sourceHeight: Int, requestedWidth: Int, requestedHeight: Int): DownsampleStrategy.SampleSizeRounding {
        return DownsampleStrategy.SampleSizeRounding.QUALITY
    }

    companion object {
        @JvmField
        val MDPI: Mipmap = Mipmap(1.0F)
        @JvmField
        val HDPI: Mipmap = Mipmap(1.5F)
        @JvmField
        val XHDPI: Mipmap = Mipmap(2.0F)
        @JvmField
        val XXHDPI: Mipmap = Mipmap(3.0F)
        @JvmField
        val XXXHDPI: Mipmap = Mipmap(4.0F)
    }
}
