package com.velvenia.heroescamp

import android.app.Activity
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (README): the manifest's Application and launcher activity under Robolectric, against the
 * server stand-in, on a phone with WeChat installed; prints each screen it reaches with its visible texts. Not a
 * test (the name does not end in Test): run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule val app = AppRule()

    @Test
    fun start() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        var screen: Activity = launchApp()
        show(screen)
        while (true) {
            val intent = try { nextActivity(3_000) } catch (e: AssertionError) { break }
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            screen = Robolectric.buildActivity(cls, intent).setup().get()
            show(screen)
        }
    }

    private fun show(activity: Activity) {
        idleUntil { true }
        println("== screen: ${activity.javaClass.name}")
        println("   texts: ${texts(activity.window.decorView)}")
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("== dialog over it: ${texts(it.window!!.decorView)}")
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
