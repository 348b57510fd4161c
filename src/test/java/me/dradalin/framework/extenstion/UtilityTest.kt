/*
 * Covers the small extension helpers one by one: the code-resend countdown, clipboard, context
 * unwrapping, tab index lookup, the ViewModel delegate, exiting the app and share titles. The
 * countdown check advances the main looper in virtual time, so it needs no real waiting.
 */
package me.dradalin.framework.extenstion

import android.app.ActivityManager
import android.graphics.Color
import android.os.Looper
import android.view.ContextThemeWrapper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import me.dradalin.framework.data.CommonShareItem
import me.dradalin.framework.data.NewShareInfo
import me.dradalin.framework.data.UserInfo
import me.dradalin.framework.data.title
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UtilityTest {
    class Vm : ViewModel()

    private val app get() = RuntimeEnvironment.getApplication()
    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun countdownForCodeCountsSixtySecondsThenReenables() {
        val resend = activity().let { a -> TextView(a).also { a.countdownForCode(it) } }
        assertFalse(resend.isEnabled)
        /**
         * The countdown shows 60 seconds and disables the view right away, before any time passes.
         */
        assertEquals("60秒 后可重新获取", resend.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        /**
         * 59 s later it reads 1 second. One more second re-enables the view and restores the text
         * and the #FF8A00 colour.
         */
        assertEquals("1秒 后可重新获取", resend.text.toString())
        assertFalse(resend.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("重新获取验证码", resend.text.toString())
        assertTrue(resend.isEnabled)
        assertEquals(Color.parseColor("#FF8A00"), resend.currentTextColor)
    }

    @Test
    fun smallHelpers() {
        app.setPrimaryClip("邀请码 42")
        assertEquals("邀请码 42", app.getPrimaryClip())

        val activity = activity()
        // The helper unwraps a ContextThemeWrapper to the activity inside it, and returns null for
        // the application context.
        assertSame(activity, ContextThemeWrapper(activity, 0).asAppCompatActivity())
        assertNull(app.asAppCompatActivity())

        assertEquals(1, arrayOf("a", "b").indexTab("b"))
        // A name that is not in the array falls back to the given default, here 3.
        assertEquals(3, arrayOf("a", "b").indexTab("z", 3))

        val vm by activity.vm<Vm>()
        // The delegate returns the same instance that ViewModelProvider gives for this activity.
        assertSame(ViewModelProvider(activity).get(Vm::class.java), vm)

        val task = ShadowAppTask.newInstance()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
        app.exitApp()
        // exitApp is expected to finish and remove the app task registered with ActivityManager.
        assertTrue(shadowOf(task).isFinishedAndRemoved)

        val item = CommonShareItem(0, NewShareInfo("", "", "", "", emptyList()))
        assertEquals("Hi,我是", item.title())
        item.user = UserInfo("1", "一二三四五六七", "", null, false, null)
        // With no user the title is just the prefix. A seven-character nickname is cut to its
        // first six characters plus "...".
        assertEquals("Hi,我是一二三四五六...", item.title())
    }
}
