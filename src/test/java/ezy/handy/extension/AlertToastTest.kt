/*
 * Checks the toast and dialog extensions. Toasts come from an activity, a view and a fragment and
 * are centred unless a gravity is passed. The confirm, alert and tip dialogs run the given
 * callbacks from their buttons. A fragment that is not attached shows no toast, so the latest
 * toast stays the view's until the fragment is added.
 */
package ezy.handy.extension

import android.content.DialogInterface.*
import android.view.*
import android.widget.TextView
import androidx.fragment.app.Fragment
import ezy.*
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class AlertToastTest : EzyTest() {
    /**
     * Pairs the text with the gravity of the last toast Robolectric recorded.
     */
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
        var (ok, cancel) = 0 to 0
        val confirm = activity.confirm("m", "t", onOk = { ok++ }, onCancel = { cancel++ })
        confirm.getButton(BUTTON_NEGATIVE).performClick()
        val alert = activity.alert("m") { ok++ }
        alert.getButton(BUTTON_POSITIVE).performClick()
        // Runs queued main-looper work so the dismissals caused by the button clicks are processed
        // before isShowing is read.
        idle()
        // One negative click on confirm and one positive click on alert give 1 and 1, and the
        // alert built with only an OK callback hides its negative button.
        assertEquals(listOf(1, 1, false, View.GONE), listOf(ok, cancel, confirm.isShowing, alert.getButton(BUTTON_NEGATIVE).visibility))
        val tip = activity.tip("m").centerMessage()
        assertEquals(Gravity.CENTER to View.GONE, tip.findViewById<TextView>(android.R.id.message)!!.gravity to tip.getButton(BUTTON_POSITIVE).visibility)
    }
}
