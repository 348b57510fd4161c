package com.velvenia.heroescamp

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.velvenia.heroescamp.api.AuthService
import com.velvenia.heroescamp.login.LoginByPhoneActivity
import devserver.GameServer
import me.dradalin.framework.Config
import me.dradalin.framework.Env
import me.dradalin.framework.UserData
import me.dradalin.framework.network.API
import me.dradalin.framework.network.Session
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

const val TEST_PHONE = "13800000000"
const val TEST_PASSWORD = "123456"

/**
 * `@get:Rule val app = AppRule()`: before each test the server stand-in runs on 18080 (started once per JVM) with
 * the test user and its test-facing state reset; the app singletons that outlive a Robolectric application (Session
 * state and its observers, UserData, Config, server time) are put back after each test, and before it as far as
 * tests without the rule left them.
 */
class AppRule : ExternalResource() {
    override fun before() {
        GameServer.start(18080)
        GameServer.addUser(TEST_PHONE, TEST_PASSWORD)
        GameServer.reset()
        settle()
        resetSessionState(keepNewest = true)
    }

    override fun after() {
        API.client.dispatcher().cancelAll()
        settle()
        resetSessionState()
        UserData.reset()
        UserData.isAgreedPrivacyPolicy.value = false
        GameServer.reset()
        Config += GameServer.config
        Env.syncServerTime(System.currentTimeMillis())
    }

    /** Runs what is posted, then frees the LiveData whose postValue was lost with an earlier test's main looper. */
    private fun settle() {
        shadowOf(Looper.getMainLooper()).idle()
        val pending = LiveData::class.java.getDeclaredField("mPendingData").apply { isAccessible = true }
        val notSet = LiveData::class.java.getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null)
        listOf(Session.state, Session.uid, UserData, UserData.uid, UserData.isAgreedPrivacyPolicy).forEach { pending.set(it, notSet) }
    }
}

/**
 * Puts Session.state back to its initial value and drops its observers (as in a new process, before SessionInit),
 * keeping the newest (this start's SessionInit) if asked.
 */
fun resetSessionState(keepNewest: Boolean = false) {
    Session.state.set(Session.State(false, true))
    val field = LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    val observers = (field.get(Session.state) as Iterable<Map.Entry<Observer<in Session.State>, *>>).map { it.key }
    observers.dropLast(if (keepNewest) 1 else 0).forEach { Session.state.removeObserver(it) }
}

/** Starts the app as the launcher does; returns the splash screen. */
fun launchApp(): SplashActivity {
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    return Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
}

/** Runs the main looper until [condition] holds; fails after [timeoutMs]. */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out after $timeoutMs ms")
        Thread.sleep(10)
    }
}

/** The next activity the app starts, waiting up to [timeoutMs] for it. */
fun nextActivity(timeoutMs: Long = 10_000): Intent {
    var next: Intent? = null
    idleUntil(timeoutMs) { next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next != null }
    return next!!
}

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

/** Signs the test user in as the phone login does and waits until UserData holds it. */
fun signIn() {
    Session.login(API.get<AuthService>().loginByPhone(TEST_PHONE, TEST_PASSWORD).execute().body()!!.data)
    idleUntil { UserData.value.uid.isNotEmpty() }
}

/** Opens the phone login screen, fills it in for the test user and taps the login button. */
fun phoneLogin(password: String = TEST_PASSWORD): LoginByPhoneActivity {
    val activity = Robolectric.buildActivity(LoginByPhoneActivity::class.java).setup().get()
    activity.findViewById<EditText>(R.id.edt_phone).setText(TEST_PHONE)
    activity.findViewById<EditText>(R.id.edt_pwd).setText(password)
    activity.findViewById<View>(R.id.btn_login_other).performClick()
    return activity
}
