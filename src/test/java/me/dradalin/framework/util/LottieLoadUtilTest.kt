/*
 * Checks LottieLoadUtil's zip download, unzip and cache handling, using a zip the development
 * GameServer serves from test resources. The first load returns false and starts a download, and a
 * later load finds the cached zip and plays it. The check that the animation plays also checks
 * that the image asset loaded at 2×3. Each test starts from an empty cache and a cleared download
 * time.
 */
package me.dradalin.framework.util

import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.velvenia.heroescamp.AppRule
import com.velvenia.heroescamp.idleUntil
import devserver.GameServer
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LottieLoadUtilTest {
    @get:Rule
    val app = AppRule()

    private val url = GameServer.baseUrl() + "files/anim.zip"
    /**
     * The cache root is two levels above the image file path the utility reports for the url. The
     * zip is kept under dwxq with the url's md5 as its name.
     */
    private val root = File(LottieLoadUtil.getFileNameByUrl(url)).parentFile!!.parentFile!!
    private val zip = File(root, "dwxq/" + MessageDigestUtil.md5(url) + ".zip")

    private fun view() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        .let { activity -> LottieAnimationView(activity).also { activity.setContentView(it) } }

    private fun assertPlaysWithItsImage(view: LottieAnimationView) {
        idleUntil { view.composition != null && view.progress > 0f }
        val image = (view.drawable as LottieDrawable).getImageAsset("image_0")!!
        assertEquals(listOf(2, 3), listOf(image.width, image.height))
    }

    @Before
    fun setUp() {
        // The server serves files from the directory holding the anim.zip test resource.
        GameServer.filesDir = File(javaClass.getResource("/lottie/anim.zip")!!.toURI()).parentFile
        LottieLoadUtil.deleteCache()
        // Resets the static lastDownloadTime through reflection, so no earlier test's download
        // time carries over.
        LottieLoadUtil::class.java.getDeclaredField("lastDownloadTime").apply { isAccessible = true }.setLong(null, 0)
    }

    @Test
    fun loadJsonFromZipUrlDownloadsThenPlaysTheAnimationWithItsImages() {
        val view = view()
        // Nothing is cached yet, so the first call returns false and starts the download. The
        // second call finds the zip.
        assertFalse(LottieLoadUtil.loadJsonFromZipUrl(url, view, "1"))
        idleUntil { zip.exists() }
        assertTrue(LottieLoadUtil.loadJsonFromZipUrl(url, view, "1"))
        assertPlaysWithItsImage(view)
        // Exactly one file is left in the zip directory.
        assertEquals(listOf(zip.name), zip.parentFile!!.list()!!.toList())
    }

    @Test
    fun preDownloadedZipIsFoundByLoadJsonFromZipUrl() {
        val first = view()
        // The predownload returns false but still plays the animation in the first view. The unzip
        // directory gets a .nomedia file.
        assertFalse(LottieLoadUtil.preDownLoadZip(url, first))
        assertPlaysWithItsImage(first)
        assertTrue(File(root, "dwxq_unzip/.nomedia").exists())

        val second = view()
        assertTrue(LottieLoadUtil.loadJsonFromZipUrl(url, second, "2"))
        assertPlaysWithItsImage(second)
    }

    @Test
    fun preLoadImageAssetsJsonAndDeleteCache() {
        val image = File(LottieLoadUtil.getFileNameByUrl(url))
        LottieLoadUtil.preLoadImage(url)
        idleUntil { image.exists() }
        // preLoadImage stores the zip's bytes at the image path at full length.
        assertEquals(File(GameServer.filesDir, "anim.zip").length(), image.length())
        assertTrue(File(root, "dwxqbossimg/.nomedia").exists())
        // getAssetsJson reads an asset as text. GIF89a is the GIF file signature.
        assertTrue(LottieLoadUtil.getAssetsJson(RuntimeEnvironment.getApplication(), "refresh_pig.gif").startsWith("GIF89a"))

        LottieLoadUtil.deleteCache()
        // deleteCache removes the whole root, not only its contents.
        assertFalse(root.exists())
    }
}
