/*
 * Fetches Lottie animation bundles packed as zip files, plays them from external storage, and
 * prefetches plain images. Each URL is turned into file names through MessageDigestUtil.md5, so
 * the zip, its unpacked folder and the image all have names derived from the URL, and a file's
 * existence is the only cache check. loadJsonFromZipUrl and preDownLoadZip share one
 * lastDownloadTime throttle. When the zip is on disk, they go through loadJsonAnim, which unpacks
 * it once and passes data.json and the images folder to showSdcardLottieEffects. Downloads run on
 * new threads through DownloadUtil, and only preDownLoadZip plays the animation after a download
 * finishes, posting back to the view.
 */
package me.dradalin.framework.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Log
import com.airbnb.lottie.ImageAssetDelegate
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieImageAsset
import com.airbnb.lottie.OnCompositionLoadedListener
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import kotlin.concurrent.thread

object LottieLoadUtil {

    /**
     * Epoch seconds of the last download started by either zip method. A zip download is skipped
     * within 60 seconds of it, whatever the URL.
     */
    private var lastDownloadTime:Long = 0
    /**
     * Root for every path built here, so deleteCache removes all of them at once.
     */
    private val FILE_ROOT_PATH = Environment.getExternalStorageDirectory().absolutePath + "/" + "com.yqkj.dwxq"

    /**
     * Returns true only when the zip is already on disk, and then plays it unless the view is
     * animating. Otherwise it may start a download and returns false. Since the success callback
     * only logs, the animation appears on a later call, once the file exists.
     */
    fun loadJsonFromZipUrl(url: String, lottieView: LottieAnimationView, version: String): Boolean {

        val dictory = FILE_ROOT_PATH + "/dwxq"
        val fileName = MessageDigestUtil.md5(url) + ".zip"
        val filePath = dictory + File.separator + fileName
        val zipDictory = FILE_ROOT_PATH + "/dwxq_unzip"
        val zipDictory_fileName = MessageDigestUtil.md5(url)
        val fileName_ZipDictory = zipDictory + File.separator + zipDictory_fileName

        if (File(filePath).exists()) {
            Log.e("dev-->", "filePath exists()")
            // Skipping while animating keeps a repeated call from cancelling and restarting the
            // running animation.
            if (!lottieView.isAnimating) {
                loadJsonAnim(filePath, fileName_ZipDictory, lottieView)
            }
            return true
        } else {
            Log.e("dev-->",fileName)
            val now = System.currentTimeMillis() / 1000
            // Example: a download started at second 1000 blocks further zip downloads until second
            // 1060, so a call at 1030 returns false without starting anything.
            if(now - lastDownloadTime < 60) {
                Log.e("dev-->",(now-lastDownloadTime).toString())
                return false
            }
            // The time is stamped before the thread starts, so the window also applies when the
            // download fails.
            lastDownloadTime = now

            thread {
                DownloadUtil.get()!!.download(url, dictory, fileName, object : DownloadUtil.OnDownloadListener {
                    override fun onDownloadSuccess(file: File) {
                        Log.e("dev-->", "onDownloadSuccess")
                    }

                    override fun onDownloading(progress: Int) {
                        Log.e("dev-->", "onDownloading--" + progress)
                    }

                    override fun onDownloadFailed(e: Exception) {
                        Log.e("dev-->", "onDownloadFailed")
                    }
                })
            }
        }

        return false

    }

    /**
     * Works like loadJsonFromZipUrl, with these differences: it marks the unzip folder with
     * .nomedia, plays even if the view is already animating, accepts a null view to only fetch the
     * zip, and plays once the download succeeds.
     */
    fun preDownLoadZip(url: String, lottieView: LottieAnimationView?): Boolean {

        Log.e("dev-->", "preDownLoadZip is "+url)
        val dictory = FILE_ROOT_PATH + "/dwxq"
        val fileName = MessageDigestUtil.md5(url) + ".zip"
        val filePath = dictory + File.separator + fileName
        val zipDictory = FILE_ROOT_PATH + "/dwxq_unzip"
        val zipDictory_fileName = MessageDigestUtil.md5(url)
        val fileName_ZipDictory = zipDictory + File.separator + zipDictory_fileName
        addIgnore(zipDictory)

        if (File(filePath).exists()) {
            Log.e("dev-->", "preDownLoadZip filePath exists()")
            if (lottieView != null) {
                loadJsonAnim(filePath, fileName_ZipDictory, lottieView)
            }
            return true
        } else {
            val now = System.currentTimeMillis() / 1000
            if(now-lastDownloadTime < 60) {
                Log.e("dev-->",(now-lastDownloadTime).toString())
                return false
            }
            lastDownloadTime = now

            thread {
                DownloadUtil.get()!!.download(url, dictory, fileName, object : DownloadUtil.OnDownloadListener {
                    override fun onDownloadSuccess(file: File) {
                        Log.e("dev-->", "preDownLoadZip onDownloadSuccess")
                        if (lottieView != null) {
                            // The listener runs off the calling thread, so loading the animation
                            // is posted to the view's thread.
                            lottieView.post { loadJsonAnim(filePath, fileName_ZipDictory, lottieView) }
                        }
                    }

                    override fun onDownloading(progress: Int) {
                        Log.e("dev-->", "preDownLoadZip onDownloading--" + progress)
                    }

                    override fun onDownloadFailed(e: Exception) {
                        Log.e("dev-->", "preDownLoadZip onDownloadFailed")
                    }
                })
            }
        }

        return false

    }

    /**
     * Unzips only when the target folder is missing, so a folder left from an earlier run is
     * reused as it is. The bundle must hold data.json at its top level and an images folder.
     * imgPath ends with a separator because asset file names are appended to it.
     */
    private fun loadJsonAnim(filePath: String, fileName_ZipDictory: String, lottieView: LottieAnimationView) {

        if (File(fileName_ZipDictory).exists()) {
            Log.e("dev-->", "unzipFile exists()")
        } else {
            ZipUtils.unZipFolder(filePath, fileName_ZipDictory)
        }

        Log.e("dev-->", "//开始加载Lottie动画")
        var imgPath = fileName_ZipDictory + File.separator + "images" + File.separator
        showSdcardLottieEffects(fileName_ZipDictory + File.separator + "data.json", imgPath,lottieView)
    }

    /**
     * 加载sdcard json lottie动画
     */
    private fun showSdcardLottieEffects(jsonFilePath: String,
                                        imgPath: String,lottieView:LottieAnimationView) {
        // Any failure while reading or parsing is printed and swallowed, which leaves the view
        // unchanged.
        try {
            val file = File(jsonFilePath)
            val reader = BufferedReader(FileReader(file))
            var line: String? = ""
            var len: String? = null
            val stringBuilder = StringBuilder()
            // Lines are joined without newlines, which JSON parsing tolerates.
            while (reader.readLine().also { len = it } != null) {
                line = len
                stringBuilder.append(line)
            }
            reader.close()
            // Parsing here makes malformed JSON throw before the view's image delegate is
            // replaced.
            val _jsonObject = JSONObject(stringBuilder.toString())
            // Images are read from files in the unpacked folder, with one stream per requested
            // asset.
            lottieView.setImageAssetDelegate(object : ImageAssetDelegate {
                override fun fetchBitmap(asset: LottieImageAsset?): Bitmap? {
                    var fis: FileInputStream? = null
                    try {
                        var imaPath = imgPath.toString() +asset!!.getFileName()
                        fis = FileInputStream(imaPath)
                        var bitmap = BitmapFactory.decodeStream(fis)
                        // A file that does not decode yields a 1x1 ALPHA_8 bitmap rather than
                        // null. The same placeholder is returned below when the file cannot be
                        // opened.
                        if (bitmap == null) {
                            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
                        }
                        try {
                            if (fis != null) {
                                fis.close()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        return bitmap
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        if (fis != null) {
                            fis.close()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
                }
            })
            // Loading is asynchronous. A null composition is ignored, and a loaded one replaces
            // whatever the view was playing.
            LottieComposition.Factory.fromJsonString(_jsonObject.toString(), object : OnCompositionLoadedListener {
                override fun onCompositionLoaded(composition: LottieComposition?) {
                    if (composition == null) {
                        return
                    }
                    lottieView.cancelAnimation()
                    lottieView.setComposition(composition)
                    lottieView.playAnimation()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Gives the local path that preLoadImage writes for the same URL, without checking that the
     * file exists.
     */
    fun getFileNameByUrl(url: String):String{

        Log.e("dev-->", "FileNameByUrl is "+url)
        var downloadLocalPath = FILE_ROOT_PATH + "/dwxqbossimg"
        var downloadLocalFileName = MessageDigestUtil.md5(url) + ".png"

        return downloadLocalPath + File.separator + downloadLocalFileName
    }

    /**
     * Downloads the image in the background only if it is missing. It is not throttled by
     * lastDownloadTime, so each call made before the file exists starts a download.
     */
    fun preLoadImage(url: String){

        Log.e("dev-->", "preLoadImage is "+url)
        var downloadLocalPath = FILE_ROOT_PATH + "/dwxqbossimg"
        var downloadLocalFileName = MessageDigestUtil.md5(url) + ".png"
        var filePath = downloadLocalPath + File.separator + downloadLocalFileName

        addIgnore(downloadLocalPath)

        if (File(filePath).exists()) {
            Log.e("dev-->", "filePath exists()")
        } else {
            thread {
                DownloadUtil.get()!!.download(url, downloadLocalPath,downloadLocalFileName, object : DownloadUtil.OnDownloadListener {
                    override fun onDownloadSuccess(file: File) {
                        Log.e("dev-->", " preLoadImage onDownloadSuccess")
                    }

                    override fun onDownloading(progress: Int) {
                    }

                    override fun onDownloadFailed(e: Exception) {
                        Log.e("dev-->", "preLoadImage onDownloadFailed")
                    }
                })
            }
        }

    }

    /**
     * Reads a file from the app assets into one string with line breaks removed. An open or read
     * error propagates to the caller.
     */
    @Throws(IOException::class)
    fun getAssetsJson( context:Context,  filePath:String):String{
        var sb:StringBuilder = StringBuilder()
        var assManager = context.assets
        var bf:BufferedReader  = BufferedReader(InputStreamReader(assManager.open(filePath)))
        var line = bf.readLine()

        while (line != null) {
            sb.append(line)
            line = bf.readLine()
        }
        bf.close()

        return sb.toString()
    }

    /**
     * Removes downloaded zips, unpacked folders and images, since all of them live under
     * FILE_ROOT_PATH.
     */
    fun deleteCache() {
        FileUtil.deleteFolder(FILE_ROOT_PATH)
    }

    /**
     * Creates the folder if needed and puts an empty .nomedia file in it, which keeps the Android
     * media scanner from listing its images. A creation failure is only printed.
     */
    fun addIgnore(filePath: String) {
        val dictory = File(filePath)
        if (!dictory.exists()) {
            dictory.mkdirs()
        }
        val fileName = File(filePath + "/.nomedia")
        if (fileName.exists() && fileName.isFile) {
            Log.e("dev-->", "addIgnore " + filePath + " exists")
        } else {
            try {
                Log.e("dev-->", "addIgnore " + filePath)
                fileName.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

}
