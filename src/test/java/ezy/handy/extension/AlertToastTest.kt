package ezy.handy.extension

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import ezy.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AlertToastTest {
    private val activity = activity()
    private val latest get() = ShadowToast.getTextOfLatestToast() to ShadowToast.getLatestToast().gravity

    @Test
    fun toastIsCentredFromContextViewAndFragment() {
        activity.toast("a")
        assertEquals("a" to Gravity.CENTER, latest)
        View(activity).toast("b", gravity = Gravity.TOP)
        assertEquals("b" to Gravity.TOP, latest)
        val fragment = Fragment()
        fragment.toast("detached")
        assertEquals("b", latest.first)
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        fragment.toast("c")
        assertEquals("c" to Gravity.CENTER, latest)
    }

    @Test
    fun alertConfirmAndTipShowDialogsThatCallBack() {
        var ok = 0
        var cancel = 0
        val confirm = activity.confirm("m", "t", onOk = { ok++ }, onCancel = { cancel++ })
        confirm.getButton(BUTTON_NEGATIVE).performClick()
        val alert = activity.alert("m") { ok++ }
        alert.getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf(1, 1, false), listOf(ok, cancel, confirm.isShowing))
        assertEquals("确定" to View.GONE, alert.getButton(BUTTON_POSITIVE).text to alert.getButton(BUTTON_NEGATIVE).visibility)
        val tip = activity.tip("m").centerMessage()
        assertEquals(Gravity.CENTER to View.GONE, tip.findViewById<TextView>(android.R.id.message)!!.gravity to tip.getButton(BUTTON_POSITIVE).visibility)
    }
}
