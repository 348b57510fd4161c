/*
 * Covers the game's share dialog, push notifications and BindingFragment. The share test calls
 * GameJSInterface.shareWithFriends and waits for the CommonShareDialog to hold three poster items.
 * It then scrolls through them, checking each page's QR code, title and selection, shares to
 * wxsession and checks the JPEG handed to ShareSDK. The push tests deliver a JSON payload through
 * PushManager and take the newest notification. They follow its content intent through
 * PushRouteActivity to the screen its routePath names, which is AppActivity when the path is main
 * or missing.
 */
package com.velvenia.heroescamp

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.igexin.sdk.PushManager
import com.velvenia.heroescamp.databinding.ActivityPushRouteBinding
import devserver.GameServer
import ezy.sdk3rd.social.ShareSDK
import ezy.ui.recycleview.adapter.ItemAdapter
import java.time.Duration
import me.dradalin.framework.UserData
import me.dradalin.framework.data.CommonShareItem
import me.dradalin.framework.ui.databinding.BindingFragment
import me.dradalin.framework.ui.dialog.CommonShareDialog
import me.dradalin.framework.ui.dialog.qrText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import me.dradalin.framework.R as FR

@RunWith(RobolectricTestRunner::class)
class SharePushTest {
    @get:Rule val app = AppRule()
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun gameShareShowsTheServersPostersAndSharesThePageInView() {
        signIn()
        shadowOf(context).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        Robolectric.buildActivity(AppActivity::class.java).setup()
        // Cleared so that single() below sees only this test's share.
        ShareSDK.shares.clear()
        GameJSInterface.shareWithFriends("1", "r1")
        idleUntil { (ShadowDialog.getLatestDialog() as? CommonShareDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as CommonShareDialog
        val list = dialog.findViewById<RecyclerView>(FR.id.list)
        @Suppress("UNCHECKED_CAST") val items = (list.adapter as ItemAdapter<CommonShareItem, *>).items
        // The items can arrive after the dialog shows, so the test waits until the adapter holds
        // three.
        idleUntil { items.size == 3 }
        // The shared URL carries the two shareWithFriends arguments as the type and role_id query
        // values.
        assertTrue(dialog.shareInfo.url.endsWith("?type=1&role_id=r1"))
        for (i in 0..2) {
            list.smoothScrollToPosition(i)
            // Idling the main looper for a second lets the smooth scroll finish, so
            // findViewByPosition returns the page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val page = list.layoutManager!!.findViewByPosition(i)!!
            idleUntil { page.findViewById<ImageView>(FR.id.iv_qr_code).drawable != null }
            // qrText reads back the text encoded in the QR image, which must equal the share URL
            // on every page.
            assertEquals(dialog.shareInfo.url, page.findViewById<ImageView>(FR.id.iv_qr_code).qrText())
            assertEquals("Hi,我是" + UserData.value.nickname, page.findViewById<TextView>(FR.id.tv_title).text.toString())
            // Exactly one item, the one at i, is selected; for i = 1 the expected list is false,
            // true, false.
            assertEquals(List(3) { it == i }, items.map { it.isSelected })
        }
        dialog.findViewById<ImageView>(FR.id.iv_wx).performClick()
        idleUntil { ShareSDK.shares.isNotEmpty() }
        val shared = ShareSDK.shares.single()
        assertEquals("wxsession", shared.platform)
        // The image must be at most 300 KiB (307200 bytes) and start with FF D8, the JPEG
        // start-of-image marker.
        assertTrue(shared.jpeg.size <= 300 * 1024 && shared.jpeg[0] == 0xFF.toByte() && shared.jpeg[1] == 0xD8.toByte())
        assertEquals("分享成功", latestToast())
    }

    private fun push(json: String): Notification {
        PushManager.deliver(context, json.toByteArray())
        // last() takes the newest notification, so notifications posted earlier in the test do not
        // matter.
        return shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.last()
    }

    /** Fires [n]'s content intent, runs the PushRouteActivity it starts and returns the intent of the next screen. */
    private fun open(n: Notification): Intent {
        // Sending the content intent starts PushRouteActivity; the test then builds that activity
        // itself so its routing runs and starts the next screen.
        n.contentIntent.send()
        val route = nextActivity()
        assertEquals(PushRouteActivity::class.java.name, route.component?.className)
        Robolectric.buildActivity(PushRouteActivity::class.java, route).setup()
        return nextActivity()
    }

    @Test
    fun pushMessageNotifiesAndOpensItsRoute() {
        UserData.isAgreedPrivacyPolicy.value = true
        signIn()
        // Signing in must send the push client id as the gtcid header of the phone login request.
        assertEquals(PushManager.getInstance().getClientid(context)!!, GameServer.last("v3/auth/login/phone").headers["gtcid"])
        val n = push("""{"title":"客服回复","content":"点我查看","routePath":"online/custom"}""")
        assertEquals("客服回复" to "点我查看", n.extras.getString(Notification.EXTRA_TITLE) to n.extras.getString(Notification.EXTRA_TEXT))
        val consult = open(n)
        assertEquals(XbConsultActivity::class.java.name, consult.component?.className)
        Robolectric.buildActivity(XbConsultActivity::class.java, consult).setup()
    }

    @Test
    fun pushToMainOrWithoutRouteOpensTheGame() {
        // One payload has routePath main and the other has no routePath; both must open
        // AppActivity.
        for (route in listOf(""","routePath":"main"""", "")) {
            assertEquals(AppActivity::class.java.name, open(push("""{"title":"a","content":"b"$route}""")).component?.className)
        }
    }

    /**
     * Stores its binding in onSetupUI so the test can check that the binding is already set by
     * then and that its root is the fragment's view.
     */
    class RouteFragment : BindingFragment<ActivityPushRouteBinding>(R.layout.activity_push_route) {
        var bound: Any? = null
        override fun onSetupUI() {
            bound = binding
        }
    }

    @Test
    fun bindingFragmentHasItsBindingWhenItsUiIsSetUp() {
        val fragment = RouteFragment()
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertSame(fragment.view, (fragment.bound as ActivityPushRouteBinding).root)
    }
}
