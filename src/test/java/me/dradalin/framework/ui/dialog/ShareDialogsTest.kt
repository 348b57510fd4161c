/*
 * Exercises the share and notice dialogs in Robolectric against the main looper, the ShareSDK
 * share recorder and the development GameServer. Each test opens a dialog, waits for posted work
 * with idleFor or idleUntil, presses buttons through click, and reads back the recorded share with
 * shared. shared checks the platform, the JPEG marker and the size cap. It returns the image size,
 * so a test can compare it with the on-screen card it came from. qrText decodes the QR bitmap a
 * dialog shows, so the test can check what the code encodes.
 */
package me.dradalin.framework.ui.dialog

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ContentValues
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Looper
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.velvenia.heroescamp.AppRule
import com.velvenia.heroescamp.idleUntil
import com.velvenia.heroescamp.latestToast
import devserver.GameServer
import ezy.sdk3rd.social.ShareSDK
import ezy.ui.recycleview.adapter.ItemAdapter
import ezy.ui.widget.poster.Poster
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor
import me.dradalin.framework.R
import me.dradalin.framework.data.CommonShareItem
import me.dradalin.framework.data.NewShareInfo
import me.dradalin.framework.data.ShareInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The text of the QR code this view shows, light or dark modules, on a quiet zone added here. */
fun ImageView.qrText(): String {
    // The view's drawable must be a BitmapDrawable, or this cast throws. The decoder reads a
    // buffer that is 16 pixels wider and taller than the bitmap, which puts an 8-pixel white
    // margin on every side.
    val b = (drawable as BitmapDrawable).bitmap
    val w = b.width + 16
    val h = b.height + 16
    // The first pass treats light pixels as the dark modules, for a code drawn inverted. The
    // second pass treats dark pixels as modules. firstNotNullOf throws if neither pass decodes.
    return listOf(true, false).firstNotNullOf { light ->
        val lum = ByteArray(w * h) { i ->
            val x = i % w - 8
            // Index i maps to a pixel 8 columns and 8 rows up-left of the bitmap. In a 100×100
            // bitmap the buffer is 116 wide, so i = 0 gives (-8, -8), which is in the margin and
            // becomes white.
            val y = i / w - 8
            // A module is 0, which is black luminance. Everything else is -1, which is 0xFF and
            // reads as white. The red channel alone decides whether a pixel is light.
            if (x in 0 until b.width && y in 0 until b.height && (Color.red(b.getPixel(x, y)) > 127) == light) 0 else -1
        }
        // A failed decode is turned into null by runCatching, so firstNotNullOf moves on to the
        // next polarity.
        runCatching { QRCodeReader().decode(BinaryBitmap(HybridBinarizer(PlanarYUVLuminanceSource(lum, w, h, 0, 0, w, h, false)))).text }.getOrNull()
    }
}

@RunWith(RobolectricTestRunner::class)
class ShareDialogsTest {
    @get:Rule val app = AppRule()
    /**
     * JUnit builds a new test instance per test, so each test gets a fresh, resumed activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Before
    fun setUp() = ShareSDK.shares.clear()

    /**
     * Advances the main looper's clock by ms and runs every task that comes due within that time.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The 600 ms after the click lets the dialog's posted work and animations finish before the
     * test asserts.
     */
    private fun View.click(id: Int) = findViewById<View>(id).performClick().also { idleFor(600) }

    private val View.size get() = width to height

    /**
     * Decodes the whole image and keeps only its width and height.
     */
    private fun ByteArray.imageSize() = BitmapFactory.decodeByteArray(this, 0, size).let { it.width to it.height }

    /** The size of the one share since the last call, a JPEG of at most 300 KB for [platform]. */
    private fun shared(platform: String): Pair<Int, Int> {
        // Sharing finishes asynchronously, so this polls until the recorder holds an entry.
        idleUntil { ShareSDK.shares.isNotEmpty() }
        // single() fails if the action shared more than once. Clearing the recorder makes the next
        // call see only new shares.
        val s = ShareSDK.shares.single().also { ShareSDK.shares.clear() }
        assertEquals(platform, s.platform)
        // The cap is 300 × 1024 = 307200 bytes. 0xFF 0xD8 is the JPEG start-of-image marker.
        assertTrue(s.jpeg.size <= 300 * 1024 && s.jpeg[0] == 0xFF.toByte() && s.jpeg[1] == 0xD8.toByte())
        return s.jpeg.imageSize()
    }

    @Test
    fun commonShareSkipsPostersWithoutArtSelectsTheFirstAndSharesThePageInViewOnceAllowed() {
        var actions = 0
        // Of the three poster ids, only "1" and "3" have art (share_1 and share_3), so "9" must be
        // dropped. The callback counts how many times the action runs.
        val dialog = CommonShareDialog(activity, NewShareInfo("", "t", "d", "http://127.0.0.1/s", listOf("9", "1", "3"))) { actions++ }
        dialog.show()
        val list = dialog.findViewById<RecyclerView>(R.id.list)
        @Suppress("UNCHECKED_CAST") val items = (list.adapter as ItemAdapter<CommonShareItem, *>).items
        // The items fill in asynchronously. The first remaining item starts out selected.
        idleUntil { items.size == 2 }
        assertEquals(listOf(R.mipmap.share_1, R.mipmap.share_3), items.map { it.resId })
        assertEquals(listOf(true, false), items.map { it.isSelected })

        // With the rationale flag set, tapping share shows the app's own explanation dialog
        // instead of the system permission prompt.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
        dialog.window!!.decorView.click(R.id.iv_wx)
        val rationale = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("继续" to "取消", rationale.getButton(DialogInterface.BUTTON_POSITIVE).text to rationale.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        // Declining the rationale must not share anything, which the check below confirms.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleFor(1000)
        // the refusal checks the permissions again in an AsyncTask: it must be done before they are granted below
        idleUntil { (AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor).run { activeCount == 0 && queue.isEmpty() } }
        idleFor(0) // and the check's result, posted back to the main thread
        assertTrue(ShareSDK.shares.isEmpty())

        // With the permissions granted, the same tap goes on to share.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        dialog.show()
        // Scrolling to the second poster moves the selection to it, so the share uses the page in
        // view.
        list.smoothScrollToPosition(1)
        idleFor(1000)
        assertEquals(listOf(false, true), items.map { it.isSelected })
        // The first child of the item view is the poster card that gets rendered into the shared
        // image.
        val card = (list.layoutManager!!.findViewByPosition(1) as ViewGroup).getChildAt(0)
        var drawn = 0
        // This foreground counts draws without painting anything. The shared JPEG must come from
        // drawing this card once, at the card's own size.
        card.foreground = object : ColorDrawable() { override fun draw(canvas: Canvas) { drawn++ } }
        dialog.window!!.decorView.click(R.id.iv_wx_circle)
        assertEquals(card.size to 1, shared("towxtimeline") to drawn)
        // A success shows a toast and runs the action once.
        assertEquals("分享成功" to 1, latestToast() to actions)
        // Calling the failure callback directly shows the failure toast and does not run the
        // action, so actions stays at 1.
        dialog.shareCallback.onFailed(activity, -1, null)
        assertEquals("分享失败" to 1, latestToast() to actions)

        dialog.show()
        dialog.window!!.decorView.click(R.id.iv_close)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun shareWeixinDialogShowsTheCardSharesAndSavesIt() {
        // The fifth argument is the text the QR image must encode, as the check below shows.
        val info = ShareInfo("", "邀请你", "填邀请码", "领礼包", "http://127.0.0.1/qr", "http://127.0.0.1/u")
        val actions = mutableListOf<Int>()
        val dialog = ShareWeixinDialog(activity)
        val root = dialog.window!!.decorView
        val card = root.findViewById<View>(R.id.fl_item)
        // Each pass reopens the dialog and shares through one of the two buttons, so both the
        // friend and timeline platforms are checked.
        for ((id, platform) in listOf(R.id.btn_friend to "wxsession", R.id.btn_timeline to "wxtimeline")) {
            dialog.show(activity, info) { actions += it }
            idleFor(300)
            assertEquals(listOf("邀请你", "填邀请码", "领礼包"), listOf(R.id.tv_title, R.id.tv_desc, R.id.tv_desc2).map { root.findViewById<TextView>(it).text.toString() })
            // The QR image has to decode back to info.qrCode.
            assertEquals(info.qrCode, root.findViewById<ImageView>(R.id.iv_qr_code).qrText())
            root.click(id)
            // The shared JPEG must be the card's exact pixel size.
            assertEquals(card.size, shared(platform))
        }
        val resolver = shadowOf(activity.contentResolver)
        val saved = ByteArrayOutputStream()
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // Inserting a throwaway row reveals the last id the resolver handed out. This assumes ids
        // count up by one: if the probe gets 5, the dialog's save lands on 6, so that URI is given
        // a stream to capture the saved bytes.
        val next = activity.contentResolver.insert(images, ContentValues())!!.lastPathSegment!!.toInt() + 1
        resolver.registerOutputStream(Uri.withAppendedPath(images, "$next"), saved)
        dialog.show(activity, info) { actions += it }
        root.click(R.id.iv_save_img)
        // The save is filed with the JPEG MIME type, and the bytes written are the card at its own
        // size.
        assertEquals("image/jpeg", resolver.insertStatements.last().contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))
        assertEquals(card.size, saved.toByteArray().imageSize())
        for (id in listOf(R.id.btn_close, R.id.tv_save_close)) {
            dialog.show(activity, info) { actions += it }
            root.click(id)
            assertFalse(dialog.isShowing)
        }
        // Five shows in all: two shares, one save and two closes. The callback receives 2 for each
        // share or save and 1 for each close.
        assertEquals(listOf(2, 2, 2, 1, 1), actions)
    }

    @Test
    fun posterDialogRendersThePosterAndSharesItThenRunsTheAction() {
        var actions = 0
        // The poster is loaded from a bundled asset, so the expected size can be read from the
        // same file.
        val dialog = SharePosterToWeixinDialog(activity)
            .load(Poster.Builder("file:///android_asset/posters/default.png").build())
        dialog.showWithAction { actions++ }
        // The asset's own width and height are the size both the drawn bitmap and the shared image
        // must have.
        val art = activity.assets.open("posters/default.png").readBytes().imageSize()
        var drawn: Any? = null
        idleUntil {
            // This Canvas records the size of whatever bitmap the poster view draws. The test
            // polls until that size matches the asset, which means rendering has finished.
            dialog.findViewById<View>(R.id.poster).draw(object : Canvas() { override fun drawBitmap(b: Bitmap, x: Float, y: Float, p: Paint?) { drawn = b.width to b.height } })
            drawn == art
        }
        dialog.window!!.decorView.click(R.id.btn_friend)
        // The image shared to the friend platform has the poster art's size.
        assertEquals(art, shared("wxsession"))
        assertEquals(1, actions)
    }

    @Test
    fun knownDialogShowsTitleHtmlWithRemoteImagesAndItsButton() {
        // Points the development server at the cache directory, so the rule.png written next is
        // served under files/.
        GameServer.filesDir = activity.cacheDir
        // A 60×900 image is tall enough that the message has to grow once the image arrives.
        File(activity.cacheDir, "rule.png").outputStream().use { Bitmap.createBitmap(60, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        var known = 0
        Glide.with(activity).pauseRequests() // the image arrives after the message is laid out
        val dialog = KnownDialog(activity, "<b>规则</b><img src=\"${GameServer.baseUrl()}files/rule.png\">", "说明", knownText = "好的") { known++ }
        dialog.show()
        val root = dialog.window!!.decorView
        val messageView = root.findViewById<TextView>(android.R.id.message)
        val message = messageView.text as Spanned
        assertEquals("说明", root.findViewById<TextView>(android.R.id.title).text)
        assertTrue(message.startsWith("规则"))
        // The ImageSpan's drawable exists before any load completes. Its bounds stay empty until
        // Glide delivers the image.
        val image = message.getSpans(0, message.length, ImageSpan::class.java).single().drawable
        idleFor(100)
        Glide.with(activity).resumeRequests()
        // Waits until the image has a size and the TextView has been laid out again at least as
        // tall as the image.
        idleUntil { idleFor(50); !image.bounds.isEmpty && messageView.layout.height >= image.bounds.height() }
        assertEquals("好的", root.findViewById<TextView>(R.id.btn_known).text)
        root.click(R.id.btn_known)
        assertEquals(1, known)
        assertFalse(dialog.isShowing)
    }
}
