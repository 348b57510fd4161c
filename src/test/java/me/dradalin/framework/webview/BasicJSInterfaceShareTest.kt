/*
 * Tests how the web page's bridge shares content. shareImage must turn a downloaded picture into a
 * JPEG of at most 300 KB. sharePoster must draw a 1080x1920 poster with the background, the
 * avatar, two texts and a QR code of the link. Pictures are served from a temporary folder by the
 * dev server. Each share is read back from ShareSDK.shares, which setUp empties, and sharedJpeg
 * waits for the expected count.
 */
package me.dradalin.framework.webview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.velvenia.heroescamp.AppRule
import com.velvenia.heroescamp.idleUntil
import com.velvenia.heroescamp.openWeb
import com.velvenia.heroescamp.signIn
import devserver.GameServer
import ezy.sdk3rd.social.ShareSDK
import ezy.ui.widget.poster.Poster
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.random.Random
import me.dradalin.framework.UserData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Legacy graphics: only bitmaps reach a poster's pixels (untranslated); its texts stay in its Canvas's history. */
@RunWith(RobolectricTestRunner::class)
class BasicJSInterfaceShareTest {
    @get:Rule val app = AppRule()
    /**
     * Becomes the dev server's files directory in setUp, so a file written by png() is served
     * under baseUrl + "files/".
     */
    @get:Rule val dir = TemporaryFolder()

    /**
     * Each read opens a fresh WebActivity on the test page, so tests read it once into a local.
     */
    private val god get() = openWeb(GameServer.baseUrl() + "files/page.html").get().bridge

    @Before
    fun setUp() {
        GameServer.filesDir = dir.root
        // Share counts in sharedJpeg are absolute, so each test must start from an empty list.
        ShareSDK.shares.clear()
    }

    /**
     * Creates missing parent folders, as "avatar/<uid>.png" needs, and writes a PNG that the dev
     * server then serves.
     */
    private fun png(name: String, bitmap: Bitmap) =
        File(dir.root, name).apply { parentFile!!.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

    /**
     * Waits up to 20 s for exactly [count] shares, then checks the newest: at most 307200 bytes
     * and starting with the JPEG start-of-image bytes. "%02x" prints a negative Byte such as -1 as
     * "ff".
     */
    private fun sharedJpeg(count: Int): BufferedImage {
        idleUntil(20_000) { ShareSDK.shares.size == count }
        val jpeg = ShareSDK.shares.last().jpeg
        assertTrue(jpeg.size <= 300 * 1024)
        assertEquals("ffd8", "%02x%02x".format(jpeg[0], jpeg[1]))
        return ImageIO.read(jpeg.inputStream())
    }

    @Test
    fun shareImageSharesTheImageAsAJpegUnder300KB() {
        // A fixed seed keeps the noise the same on every run; random pixels barely compress, so
        // the shared JPEG must come out smaller than the source to pass the 300 KB check.
        val random = Random(5)
        // "or Color.BLACK" sets the alpha byte to 0xFF, so every pixel is opaque.
        png("big.png", Bitmap.createBitmap(IntArray(1000 * 750) { random.nextInt() or Color.BLACK }, 1000, 750, Bitmap.Config.ARGB_8888))
        // The page is opened before the crash handler is swapped, so only the share calls are
        // watched.
        val god = god
        // an image that fails to load is not shared, and does not bring the app down
        val main = Thread.currentThread()
        val handler = main.uncaughtExceptionHandler
        val crashes = mutableListOf<Throwable>()
        // Collects whatever reaches the main thread's uncaught handler; the finally block puts the
        // old handler back even if the wait fails.
        main.setUncaughtExceptionHandler { _, e -> crashes += e }
        val image = try {
            js { god.shareImage("weixin", GameServer.baseUrl() + "files/missing.png") }
            js { god.shareImage("weixin_timeline", GameServer.baseUrl() + "files/big.png") }
            // Waiting for exactly one share also proves the missing image added none.
            sharedJpeg(1)
        } finally {
            main.uncaughtExceptionHandler = handler
        }
        assertEquals(listOf<Throwable>(), crashes)
        assertEquals(listOf("weixin_timeline"), ShareSDK.shares.map { it.platform })
        // The source is 1000x750, a ratio of 1.333, so a scaled copy must keep that ratio within
        // 0.02.
        assertEquals(4f / 3, image.width / image.height.toFloat(), 0.02f)
    }

    @Test
    fun sharedPosterHoldsBackgroundAvatarQrCodeAndTextsEveryTime() {
        // Signing in gives UserData a uid, which names the avatar file and the avatar URL checked
        // below.
        signIn()
        png("avatar/${UserData.value.uid}.png", Bitmap.createBitmap(165, 165, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) })
        val drawn = mutableListOf<Pair<String, Canvas>>()
        val loaded = mutableMapOf<String, Drawable>()
        // Keeps the app's own loader, read by reflection before init replaces it, so the wrapper
        // can delegate to it.
        val glide = Poster::class.java.getDeclaredField("loader").apply { isAccessible = true }.get(null) as Poster.ImageLoader
        Poster.init { src, onReady ->
            // the app's images, wrapped to catch the poster's Canvas; loaded ones come back at once, as from a memory cache
            loaded[src]?.let(onReady) ?: glide.load(src) { image ->
                onReady(object : DrawableWrapper(image) {
                    // Records the canvas only when a bitmap is drawn, pairing it with its source
                    // URL.
                    override fun draw(c: Canvas) = super.draw(c.also { if (image is BitmapDrawable) drawn += src to it })
                }.also { loaded[src] = it })
            }
        }
        val god = god
        val link = GameServer.baseUrl() + "share/ABC"
        // The second round gets every image back at once from `loaded`, so the poster must come
        // out complete on a cache hit too.
        for (n in 1..2) {
            js { god.sharePoster("weixin", "default", link, "Team up", "Join me") }
            val poster = sharedJpeg(n)
            assertEquals(1080 to 1920, poster.width to poster.height)
            val canvas = drawn.last().second
            // Only draws onto the last poster's canvas count: first the background asset, then the
            // avatar.
            assertEquals(listOf("file:///android_asset/posters/default.png", UserData.value.avatar), drawn.filter { it.second === canvas }.map { it.first })
            // Robolectric's canvas shadow keeps drawn texts in order; they are not in the pixels.
            assertEquals(listOf("Team up", "Join me"), shadowOf(canvas).run { (0 until textHistoryCount).map { getDrawnTextEvent(it).text } })
            // Decodes the whole poster, so the QR code may sit anywhere on it.
            val qr = RGBLuminanceSource(1080, 1920, poster.getRGB(0, 0, 1080, 1920, null, 0, 1080))
            assertEquals(link, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(qr))).text)
        }
    }
}
