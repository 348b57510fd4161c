/*
 * Calls the data-binding adapter functions directly on fresh views in a set-up activity and reads
 * back text, drawables, visibility, margins and image results. `field` reads a private field by
 * reflection. `resId` gives the resource a drawable was built from. `poster` is an asset file URL
 * for an image that loads without blocking, so the image checks wait with idleUntil.
 */
package me.dradalin.framework.ui.databinding.adapters

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.velvenia.heroescamp.idleUntil
import com.velvenia.heroescamp.login.LoginActivity
import ezy.ui.background.ShadowedDrawable
import ezy.ui.background.ShadowedTextView
import ezy.ui.widget.ThreeTextView
import me.dradalin.framework.R
import me.dradalin.framework.binding.ImageAdapter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AdaptersTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val poster = "file:///android_asset/posters/default.png"

    private fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    private fun resId(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun textAdapters() {
        val text = TextView(activity)
        TextViewAdapter.adaptHtml(text, "<b>粗</b>")
        assertEquals("粗", text.text.toString())
        // The escaped backslash-n in the input becomes a real line break in the text.
        TextViewAdapter.adaptText(text, "一\\n二")
        assertEquals("一\n二", text.text.toString())
        // Null HTML leaves the view with empty text.
        TextViewAdapter.adaptHtml(text, null)
        assertEquals("", text.text.toString())
        TextViewAdapter.setDrawableLeft(text, R.mipmap.ic_launcher)
        TextViewAdapter.setDrawableTop(text, R.mipmap.img_avatar_empty)
        // compoundDrawables is ordered left, top, right, bottom, so only the first two entries are
        // set.
        assertEquals(listOf(true, true, false, false), text.compoundDrawables.map { it != null })

        val three = ThreeTextView(activity)
        ThreeTextViewAdapter.adaptTitle(three, "<b>标题</b>")
        ThreeTextViewAdapter.adaptDesc(three, "说明")
        ThreeTextViewAdapter.adaptDrawableRight(three, R.mipmap.ic_launcher)
        ThreeTextViewAdapter.adaptIcon(three, poster)
        assertEquals("标题", three.field("mTitleText").toString())
        assertEquals("说明", three.field("mDescText"))
        // The icon from the poster URL loads without blocking into the left drawable slot, while
        // the right one is set at once from the resource.
        idleUntil { three.compoundDrawables[0] != null }
        assertNotNull(three.compoundDrawables[2])

        val shadowed = ShadowedTextView(activity, Robolectric.buildAttributeSet().build())
        // The comma-separated colour string becomes the two gradient colours of the background,
        // and the Int colour becomes its shadow colour.
        ShadowedTextViewAdapter.adaptTitle(shadowed, "#ff0000, #00ff00")
        ShadowedTextViewAdapter.adaptDesc(shadowed, Color.BLUE)
        val background = shadowed.background as ShadowedDrawable
        assertArrayEquals(intArrayOf(Color.RED, Color.GREEN), background.drawable.colors)
        assertEquals(Color.BLUE, background.field("mShadowColor"))
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun viewAdapters() {
        val view = TextView(activity).apply { layoutParams = ViewGroup.MarginLayoutParams(1, 1) }
        activity.setContentView(FrameLayout(activity).apply { addView(view) })

        ViewAdapter.adapt_route(view, "login")
        view.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // A null route removes the click listener that the "login" route had set.
        ViewAdapter.adapt_route(view, null)
        assertFalse(view.hasOnClickListeners())

        ViewAdapter.fontFace(view, "dw")
        assertNotSame(Typeface.DEFAULT, view.typeface)

        val states = mutableListOf<Int>()
        fun record(set: () -> Unit) = set().also { states += view.visibility }
        record { ViewAdapter.goneString(view, "") }
        record { ViewAdapter.goneString(view, "x") }
        record { ViewAdapter.gone(view, null) }
        record { ViewAdapter.invisible(view, null) }
        record { ViewAdapter.invisible(view, 1) }
        record { ViewAdapter.adapt_visible(view, false) }
        // Trace of the visibility calls in order: "" gives GONE, "x" gives VISIBLE, null with gone
        // gives GONE, null with invisible gives INVISIBLE, 1 gives VISIBLE, and false gives GONE.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE, View.INVISIBLE, View.VISIBLE, View.GONE), states)

        ViewAdapter.adaptMarginStart(view, 10f)
        ViewAdapter.adaptMarginEnd(view, 3f)
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(listOf(20, 6), listOf(params.marginStart, params.marginEnd))

        ViewAdapter.adaptSelected(view, true)
        // A null value leaves the earlier selected state of true in place.
        ViewAdapter.adaptSelected(view, null)
        assertTrue(view.isSelected)
    }

    @Test
    fun imageAdaptersShowPlaceholdersThenLoad() {
        fun image() = ImageView(activity).apply { layoutParams = ViewGroup.LayoutParams(40, 40) }
        // Counts as loaded only when the drawable is a bitmap scaled to the 40x40 layout size.
        fun loaded(view: ImageView) = (view.drawable as? BitmapDrawable)?.bitmap?.let { it.width == 40 && it.height == 40 } == true

        val round = image()
        ImageAdapter.adaptRound(round, poster, 8, null, null, R.mipmap.img_avatar_empty)
        // The placeholder resource shows at once, and then the poster replaces it.
        assertEquals(R.mipmap.img_avatar_empty, resId(round))
        idleUntil { loaded(round) }

        val loads = listOf<(ImageView) -> Unit>(
            { ImageAdapter.adaptRound(it, R.mipmap.ic_launcher, 8, null, 1) },
            { ImageViewAdapter.adaptRound(it, R.mipmap.ic_launcher, 8, null, null) },
            { ImageViewAdapter.adaptSrc(it, poster) },
            { ImageViewAdapter.adapt(it, poster, R.mipmap.ic_launcher) },
            { ImageViewAdapter.adaptAvatar(it, poster) },
            { ImageViewAdapter.adaptAvatarP(it, poster, R.mipmap.ic_launcher) }
        ).map { load -> image().also(load) }
        // Waits until each view shows a drawable that is not built straight from ic_launcher,
        // meaning its load has finished.
        idleUntil { loads.all { it.drawable != null && resId(it) != R.mipmap.ic_launcher } }
        // Loading from a resource still yields a 40x40 bitmap rather than the raw resource.
        assertTrue(loaded(loads[1]))

        val shown = listOf<(ImageView) -> Unit>(
            { ImageViewAdapter.adaptAvatarP(it, "", R.mipmap.ic_launcher) },
            { ImageViewAdapter.adaptAvatarP(it, null, R.mipmap.img_avatar_empty) },
            { ImageViewAdapter.adaptSrc(it, R.mipmap.ic_launcher) },
            { ImageAdapter.adapterLocalSrc(it, R.mipmap.ic_launcher); ImageAdapter.adapterLocalSrc(it, -1) }
        ).map { set -> resId(image().also(set)) }
        // Both the empty URL and the null URL show img_avatar_empty, even when ic_launcher is
        // passed in. After a valid id, adapterLocalSrc(-1) keeps ic_launcher.
        assertEquals(listOf(R.mipmap.img_avatar_empty, R.mipmap.img_avatar_empty, R.mipmap.ic_launcher, R.mipmap.ic_launcher), shown)
    }
}
