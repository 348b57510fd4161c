/*
 * Checks LiveBus delivery rules. Plain observers see only values sent after they subscribe, while
 * sticky observers also receive the held sticky value at once. `activity` builds a fresh, set-up
 * activity on every read, so each observe call gets its own lifecycle owner. `idle` drains the
 * main looper so that posted values are delivered.
 */
package me.dradalin.framework

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import me.dradalin.framework.event.UserInfoStaleEvent
import me.dradalin.framework.event.UserLoginEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveBusTest {
    private data class Sticky(val n: Int)

    private val activity get() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun subscribersGetOnlyEventsSentAfterThem() {
        LiveBus.set(UserLoginEvent())
        LiveBus.post(UserInfoStaleEvent())
        idle()
        val got = mutableListOf<Any>()
        LiveBus.observe<UserLoginEvent>(activity) { got += it }
        LiveBus.observeForever<UserInfoStaleEvent> { got += it }
        idle()
        /**
         * Events that were set or posted before anyone subscribed are not replayed to the later
         * observers.
         */
        assertEquals(emptyList<Any>(), got)

        val login = UserLoginEvent()
        val stale = UserInfoStaleEvent()
        LiveBus.post(login)
        LiveBus.set(stale)
        idle()
        /**
         * The expected order is stale before login: the value passed to set arrives ahead of the
         * one posted earlier, which is only delivered when the looper drains.
         */
        assertEquals(listOf(stale, login), got)
    }

    @Test
    fun stickyObserversAlsoGetTheStickyValue() {
        val bus = LiveBus.with<Sticky>()
        bus.setStickyValue(Sticky(1))
        val plain = mutableListOf<Sticky>()
        val sticky = mutableListOf<Sticky>()
        bus.observeForever { plain += it }
        bus.observeSticky(activity) { sticky += it }
        bus.observeStickyForever { sticky += it }
        assertEquals(emptyList<Sticky>(), plain)
        // Both sticky observers receive Sticky(1) as soon as they subscribe, while the plain
        // observer receives nothing.
        assertEquals(listOf(Sticky(1), Sticky(1)), sticky)

        bus.postStickyValue(Sticky(2))
        idle()
        assertEquals(listOf(Sticky(2)), plain)
        // postStickyValue reaches all three observers once the looper drains, so each sticky
        // observer now holds two entries.
        assertEquals(listOf(Sticky(1), Sticky(1), Sticky(2), Sticky(2)), sticky)

        bus.clearStickyValue()
        val late = mutableListOf<Sticky>()
        bus.observeStickyForever { late += it }
        // After clearStickyValue, a new sticky observer gets nothing on subscribe.
        assertEquals(emptyList<Sticky>(), late)

        val removed = listOf(Observer<Sticky> { late += it }, Observer<Sticky> { late += it })
        bus.observeForever(removed[0])
        bus.observeStickyForever(removed[1])
        removed.forEach(bus::removeObserver)
        bus.setValue(Sticky(3))
        // Both removed observers stay silent, so the single Sticky(3) comes from the sticky
        // observer added just above.
        assertEquals(listOf(Sticky(3)), late)
    }
}
