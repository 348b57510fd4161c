/*
 * Checks the ad helpers against the development GameServer and the test versions of the two ad
 * SDKs. The reward tests sign in, fetch an ad record, play it and read the server's per-ad log of
 * events, platform and award. The AdUtil tests let the server choose the platform. When Tencent
 * fails, AdUtil has to ask again. stopSdks clears the Pangle config and GDT app id to force
 * failures, and records a restart lambda that startSdks runs after the test, so later tests see
 * the SDKs started again.
 */
package me.dradalin.framework.util

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.qq.e.comm.managers.GDTADManager
import com.velvenia.heroescamp.AppRule
import com.velvenia.heroescamp.idleUntil
import com.velvenia.heroescamp.signIn
import devserver.GameServer
import me.dradalin.framework.UserData
import me.dradalin.framework.data.AdInfo
import me.dradalin.framework.data.AdResultInfo
import me.dradalin.framework.network.API
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @get:Rule
    val rule = AppRule()

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * TTAdSdk keeps its config in a static field named config. Reading it with null or setting it
     * to null stands for the SDK being started or stopped.
     */
    private val pangle = TTAdSdk::class.java.getDeclaredField("config").apply { isAccessible = true }
    private val gdt = GDTADManager.getInstance()
    private var restart: (() -> Unit)? = null

    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Asks the server for a new video ad record, which gives the log id, code id and type to play.
     */
    private fun newAd(): AdInfo = API.get<AdUtil.Service>().ppxAdIdVideo(0).execute().body()!!

    /** Stops the ad SDKs the app started (put back after the test). */
    private fun stopSdks(pangleToo: Boolean = true) {
        val config = pangle.get(null)
        val appId = gdt.appId
        // The lambda captures the values from before the stop, so the @After hook restores exactly
        // what the app started with.
        restart = { pangle.set(null, config); gdt.initWith(app, appId) }
        if (pangleToo) pangle.set(null, null)
        gdt.initWith(app, null)
    }

    @After
    fun startSdks() {
        restart?.invoke()
    }

    @Test
    fun adSdksStartWithTheApp() {
        // The app starts both SDKs with these configured ids.
        assertEquals("YOUR_TT_APP_ID", (pangle.get(null) as TTAdConfig).appId)
        assertEquals("YOUR_GDT_APP_ID", gdt.appId)
    }

    @Test
    fun ttRewardAdSendsSignedEventsAndAnswersOkWithTheExtra() {
        signIn()
        val ad = newAd()
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = screen.get()
        var got: AdResultInfo? = null
        TTAd.showRewardAd(activity, ad.adLogId, ad.adIdVideo.toString(), ad.adType, giftId = 7) { got = it }
        // Pausing the screen matches the ad taking over. Once the event report succeeds, the
        // screen is torn down if the ad finished it, and resumed otherwise.
        screen.pause()
        idleUntil { GameServer.last("v3/ad/event")?.status == 200 }
        if (activity.isFinishing) screen.stop().destroy() else screen.resume()
        idleUntil { got != null }
        // One event, "1", is logged for this ad. The result is ok, with an extra carrying the ad
        // log id, the user id and gift 7.
        assertEquals(listOf("1"), GameServer.adLogs[ad.adLogId]!!.events)
        assertEquals("ok", got!!.result)
        val extra = JSONObject(got!!.extra)
        assertEquals(listOf(ad.adLogId, UserData.value.uid, 7), listOf(extra["adLogId"], extra["uid"], extra["giftId"]))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun ttRewardAdAnswersVerifyFailedWithReplayDialogAndErrorWithoutCodeId() {
        signIn()
        val ad = newAd()
        val activity = activity()
        val got = mutableListOf<AdResultInfo>()
        val extra = JSONObject().put("adLogId", ad.adLogId)
        val event = TTAdEventReport(activity, UserData.value.uid, ad.adLogId)
        // Drives the listener chain by hand: a bar click, a failed verify, then close. The result
        // must be verify-failed with the extra unchanged.
        RewardInteractionListener(ShowRewardAdListener(TTAd, activity, { got += it }, extra, event)).run {
            onAdVideoBarClick()
            onRewardVerify(false, 0, null, 0, null)
            onAdClose()
        }
        // The download listener's finish and install calls log the remaining events. The server
        // sorts them to 2, 3 and 4.
        TTAd.DefaultDownloadListener(event).run { onDownloadFinished(1, "a.apk", "a"); onInstalled("a.apk", "a") }
        idleUntil { got.size == 1 && GameServer.adLogs[ad.adLogId]!!.events.sorted() == listOf("2", "3", "4") }
        assertEquals(AdResultInfo("verify-failed", extra.toString()), got[0])
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // A failed verify leaves the activity open with a dialog offering replay and back.
        assertEquals(listOf("重新播放", "返回"), listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)
            .map { dialog.getButton(it).text.toString() })
        assertFalse(activity.isFinishing)

        // An empty code id can't load an ad, so the callback gets error.
        TTAd.showRewardAd(activity, ad.adLogId, "", ad.adType) { got += it }
        idleUntil { got.size == 2 }
        assertEquals("error", got[1].result)
    }

    @Test
    fun adUtilPlaysThePangleAdTheServerNamesAndPostsTheAward() {
        signIn()
        AdUtil.loadAdResult(activity(), 3, "10")
        // Finds the server log for the ad named by the last award request that succeeded.
        val log = { GameServer.last("adv/awardSubsidy")?.takeIf { it.status == 200 }?.let { GameServer.adLogs[it.fields["adLogId"]] } }
        idleUntil { log()?.events?.isNotEmpty() == true }
        // The server names platform 1, one event is logged, and the ad is marked awarded.
        assertEquals(Triple(1, listOf("1"), true), log()!!.run { Triple(platform, events, awarded) })
    }

    @Test
    fun tencentRewardAdSendsEventsAndSignedRewardThenAnswersOkOnClose() {
        // The server names platform 2, so TencentAd plays and reports its events with adPlatform
        // 2.
        GameServer.adPlatform = 2
        signIn()
        val ad = newAd()
        var got: AdResultInfo? = null
        TencentAd.showRewardAd(activity(), ad.adLogId, ad.adIdVideo.toString(), ad.adType) { got = it }
        val log = GameServer.adLogs[ad.adLogId]!!
        idleUntil { got != null && log.result != null && log.events.isNotEmpty() }
        // The result is ok. The server also recorded result "1" and a single event "1".
        assertEquals(listOf("ok", "1", "1"), listOf(got!!.result, log.result, log.events.single()))
        assertEquals("2", GameServer.last("v3/ad/event")!!.fields["adPlatform"])
        assertEquals(ad.adLogId, JSONObject(got!!.extra)["adLogId"])
    }

    @Test
    fun adUtilAwardsTencentOkAndAsksOnceMoreWithYlhFailAfterTencentError() {
        GameServer.adPlatform = 2
        signIn()
        val awarded = {
            idleUntil { GameServer.last("adv/awardSubsidy")?.status == 200 }
            GameServer.adLogs[GameServer.last("adv/awardSubsidy")!!.fields["adLogId"]]!!.platform
        }
        AdUtil.loadAdResult(activity(), 3, "10")
        assertEquals(2, awarded())

        // Only GDT is stopped, so the Tencent ad fails. AdUtil must then ask again with ylh_fail
        // set, and the server answers with platform 1.
        stopSdks(pangleToo = false)
        GameServer.received.clear()
        AdUtil.loadAdResult(activity(), 3, "10")
        assertEquals(1, awarded())
        val asked = GameServer.received.filter { it.path == "adv/advertise" }.map { it.fields["ylh_fail"] }
        // The first request carries ylh_fail 0 and the retry carries 1.
        assertEquals(listOf("0", "1"), asked)
    }

    /**
     * Follows first children down to the first TextView, which is where the test ad views put
     * their label.
     */
    private fun View.adText(): CharSequence? = (this as? TextView)?.text ?: (this as? ViewGroup)?.getChildAt(0)?.adText()

    private fun ViewGroup.showsAd() = visibility == View.VISIBLE && adText() == "AD"

    @Test
    fun splashBannerAndFeedAdsPutTheAdViewIntoTheirContainers() {
        val activity = activity()
        // Six containers, one per call below. The wait holds until every one has an ad view.
        val boxes = List(6) { FrameLayout(activity) }
        val heard = mutableListOf<String?>()
        TouTiaoAd.loadSplashAd(activity, "887", boxes[0]) { heard += "tt $it" }
        YLHAd.fetchSplashAD(activity, boxes[1], TextView(activity)) { heard += "ylh $it" }
        TouTiaoAd.showBannerExpressAd(activity, "888", boxes[2]) { heard += it }
        YLHAd.showBannerExpressAd(activity, "889", boxes[3]) { heard += it }
        TTAd.showBannerExpressAd(activity, "890", boxes[4])
        TTAd.showFeedAd(activity, "891", boxes[5])
        idleUntil { boxes.all { it.childCount > 0 } }
        boxes[0].getChildAt(0).performClick()
        boxes[1].getChildAt(0).performClick()
        assertTrue(boxes.all { it.showsAd() })
        // The list holds the exact order of callbacks. The splash callbacks add labeled entries
        // and the banner callbacks add their raw values. The two clicks add the last two entries.
        assertEquals(listOf("tt show", "ylh show", "ylh skip", "tt error", "tt clicked", "ylh clicked"), heard)
    }

    @Test
    fun adsEmptyOrHideTheirContainerOnDislikeOrError() {
        val activity = activity()
        val heard = mutableListOf<String?>()
        fun showAll(): List<FrameLayout> {
            val boxes = List(3) { FrameLayout(activity).apply { addView(View(activity)) } }
            TTAd.showBannerExpressAd(activity, "890", boxes[0])
            TTAd.showFeedAd(activity, "891", boxes[1])
            TouTiaoAd.showBannerExpressAd(activity, "888", boxes[2]) { heard += it }
            return boxes
        }
        val disliked = showAll()
        idleUntil { disliked.all { it.showsAd() } }
        // A long click on the ad view is the dislike. The TTAd banner and feed hide with GONE, the
        // TouTiao banner with INVISIBLE, and all three are emptied.
        disliked.forEach { it.getChildAt(0).performLongClick() }
        assertEquals(listOf(View.GONE, View.GONE, View.INVISIBLE), disliked.map { it.visibility })
        assertTrue(disliked.all { it.childCount == 0 })

        // a banner asks for the placement it is handed: without one there is no ad
        val unplaced = FrameLayout(activity)
        // The TouTiao banner without a placement reports nothing within the wait, and its
        // container becomes invisible.
        TouTiaoAd.showBannerExpressAd(activity, "", unplaced) { heard += it }
        YLHAd.showBannerExpressAd(activity, "", FrameLayout(activity)) { heard += "ylh $it" }
        idleUntil { heard.size == 1 }
        assertEquals(listOf("ylh error") to View.INVISIBLE, heard to unplaced.visibility)
        heard.clear()

        // With both SDKs stopped, every load fails. The TTAd banner goes GONE and the TouTiao
        // banner INVISIBLE. The feed's container stays visible but empty.
        stopSdks()
        val failed = showAll()
        TouTiaoAd.loadSplashAd(activity, "887", FrameLayout(activity)) { heard += "tt $it" }
        YLHAd.fetchSplashAD(activity, FrameLayout(activity), TextView(activity)) { heard += "ylh $it" }
        YLHAd.showBannerExpressAd(activity, "889", FrameLayout(activity)) { heard += it }
        idleUntil { heard.size == 3 }
        assertEquals(listOf("tt error", "ylh error", "error"), heard)
        assertEquals(listOf(View.GONE, View.VISIBLE, View.INVISIBLE), failed.map { it.visibility })
        assertEquals(0, failed[1].childCount)
    }
}
