package me.dradalin.framework.webview

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.lifecycle.LiveData
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.sun.net.httpserver.HttpServer
import com.velvenia.heroescamp.idleUntil
import com.velvenia.heroescamp.openWeb
import ezy.sdk3rd.social.ShareSDK
import java.io.File
import java.net.InetSocketAddress
import kotlin.random.Random
import me.dradalin.framework.UserData
import me.dradalin.framework.data.UserInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Shares rendered for real (native graphics). This graphics mode runs in a Robolectric sandbox of its own, where the
 * server stand-in's class is a second copy that cannot have 18080: the images come from a plain file server on a free port, and the signed-in
 * user is set directly.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BasicJSInterfaceShareTest {
    @get:Rule val dir = TemporaryFolder()

    private val files = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { x -> File(dir.root, x.requestURI.path).readBytes().let { x.sendResponseHeaders(200, it.size.toLong()); x.responseBody.use { o -> o.write(it) } } }
    }
    private val base get() = "http://127.0.0.1:${files.address.port}/"
    private val god get() = openWeb(base + "page.html").get().bridge

    @Before
    fun setUp() {
        files.start()
        ShareSDK.shares.clear()
    }

    @After
    fun tearDown() {
        files.stop(0)
        UserData.reset()
    }

    private fun png(name: String, bitmap: Bitmap) =
        File(dir.root, name).apply { parentFile!!.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

    private fun sharedJpeg(count: Int): ByteArray {
        idleUntil(20_000) { ShareSDK.shares.size == count }
        return ShareSDK.shares.last().jpeg.also { assertTrue(it.size <= 300 * 1024) }
    }

    @Test
    fun shareImageSharesTheImageAsAJpegUnder300KB() {
        val random = Random(5)
        png("big.png", Bitmap.createBitmap(IntArray(1000 * 750) { random.nextInt() or Color.BLACK }, 1000, 750, Bitmap.Config.ARGB_8888))
        val god = god
        js { god.shareImage("weixin_timeline", base + "big.png") }
        val jpeg = sharedJpeg(1)
        assertEquals("weixin_timeline", ShareSDK.shares.last().platform)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size, bounds)
        assertEquals("image/jpeg", bounds.outMimeType)
        assertEquals(4f / 3, bounds.outWidth.toFloat() / bounds.outHeight, 0.02f)
    }

    @Test
    fun sharedPosterHoldsAvatarQrCodeAndTextsEveryTime() {
        png("avatar/7.png", Bitmap.createBitmap(165, 165, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) })
        LiveData::class.java.getDeclaredMethod("setValue", Any::class.java).apply { isAccessible = true }
            .invoke(UserData, UserInfo("7", "Tester", base + "avatar/7.png", null, false, null))
        val god = god
        val link = base + "share/ABC"
        for (n in 1..2) {
            js { god.sharePoster("weixin", "default", link, "Heroes Camp", "Join me") }
            val poster = sharedJpeg(n).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            assertEquals(1080 to 1920, poster.width to poster.height)
            val px = IntArray(1080 * 1920).also { poster.getPixels(it, 0, 1080, 0, 0, 1080, 1920) }
            assertEquals(link, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(1080, 1920, px)))).text)
            fun darkRows(x: Int, y: Int, h: Int) = (y until y + h).count { r -> (x until x + 500).any { Color.red(px[r * 1080 + it]) < 90 } }
            assertTrue(darkRows(230, 1630, 50) > 10 && darkRows(230, 1702, 45) > 10)
            assertTrue(Color.blue(px[1687 * 1080 + 137]) > 200 && Color.red(px[1687 * 1080 + 137]) < 60)
            assertTrue(Color.red(px[1919 * 1080 + 1079]) > 200)
        }
    }
}
