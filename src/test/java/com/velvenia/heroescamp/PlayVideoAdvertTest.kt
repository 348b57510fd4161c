/*
 * Drives the game's reward-video bridge call under Robolectric on two ad platforms, then checks
 * the script sent back to the game and what GameServer logged for the ad. Each play call picks a
 * platform on GameServer and calls GameJSInterface.playVideoAdvert. It then idles until the bridge
 * has a script and the one new ad log has the expected number of events. The SDK start state is
 * read when the test instance is built and put back after every test, so clearing it in the error
 * test does not carry over.
 */
package com.velvenia.heroescamp

import com.bytedance.sdk.openadsdk.TTAdSdk
import com.qq.e.comm.managers.GDTADManager
import devserver.GameServer
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlayVideoAdvertTest {
    @get:Rule
    val rule = AppRule()

    private val scripts = Cocos2dxJavascriptJavaBridge.scripts
    /**
     * Reflective handle on TTAdSdk's static config field; the error test sets it to null, and the
     * test then expects the 'sdk not started' failure.
     */
    private val pangle = TTAdSdk::class.java.getDeclaredField("config").apply { isAccessible = true }
    private val gdt = GDTADManager.getInstance()
    private val started = pangle.get(null) to gdt.appId

    @After
    fun startSdks() {
        pangle.set(null, started.first)
        gdt.initWith(RuntimeEnvironment.getApplication(), started.second)
    }

    /** Plays the game's reward video on [platform]; returns the scripts the game got and the ad's log. */
    private fun play(platform: Int, events: Int): Pair<List<String>, GameServer.AdLog> {
        GameServer.adPlatform = platform
        scripts.clear()
        val before = GameServer.adLogs.keys.toSet()
        // Only logs whose keys were absent before this call count, so a log from an earlier play
        // in the same test is ignored; singleOrNull gives null until exactly one new log exists.
        val log = { GameServer.adLogs.filterKeys { it !in before }.values.singleOrNull() }
        GameJSInterface.playVideoAdvert("""{"scene":1}""", "x")
        // Waits for both conditions, since a script alone does not mean the log already holds all
        // its events (3 for platform 1, 2 for platform 2).
        idleUntil { scripts.isNotEmpty() && log()?.events?.size == events }
        return scripts.toList() to log()!!
    }

    @Test
    fun gameRewardVideoReportsEventsAndFinishesAdOnClose() {
        signIn()
        Robolectric.buildActivity(AppActivity::class.java).setup()
        val (pangleScripts, pangleLog) = play(1, 3)
        assertEquals(listOf("finishAd('${pangleLog.id}')"), pangleScripts)
        // Events are sorted because only their set is asserted, not their arrival order.
        assertEquals(listOf("1", "5", "6"), pangleLog.events.sorted())
        val (gdtScripts, gdtLog) = play(2, 2)
        assertEquals(listOf("finishAd('${gdtLog.id}')"), gdtScripts)
        assertEquals(listOf("5", "6"), gdtLog.events.sorted())
    }

    @Test
    fun gameRewardVideoErrorIsReportedAndFailsAd() {
        signIn()
        Robolectric.buildActivity(AppActivity::class.java).setup()
        pangle.set(null, null)
        gdt.initWith(RuntimeEnvironment.getApplication(), null)
        for ((platform, code) in listOf(1 to 40002, 2 to 4003)) {
            val (scripts, log) = play(platform, 1)
            assertEquals(listOf("failAd('sdk not started')"), scripts)
            // For platform 1 this expects error:901000|40002|sdk not started; for platform 2,
            // error:902000|4003|sdk not started.
            assertEquals("error:90${platform}000|$code|sdk not started", log.events.single())
        }
    }
}
