/*
 * Covers the small shared utilities in Robolectric: CountdownManager's ticking and its release of
 * views, the CommonUtil helpers, the adapter update diff, ChangedLiveData's filtering of equal
 * values and the tab text-appearance listener. The countdown tests depend on CountdownManager
 * ticking only attached views and calling done once per view. They also depend on it dropping
 * views that nothing else holds and clearing its job field when nothing is left.
 */
package me.dradalin.framework.util

import android.content.ClipboardManager
import android.graphics.Paint
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.velvenia.heroescamp.idleUntil
import ezy.ui.recycleview.adapter.ItemAdapter
import ezy.ui.recycleview.itemtype.ItemHolder
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UtilTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun countdownManagerTicksAttachedViewsUntilTheEndThenCallsDoneOnce() {
        val shown = TextView(activity).also { activity.setContentView(it) }
        val detached = TextView(activity)
        val ticks = mutableListOf<Long>()
        var done = 0
        var detachedCalls = 0
        // Ticks receive the remaining milliseconds, from 1 to 1200, in descending order. done runs
        // once the deadline passes.
        CountdownManager.add(shown, System.currentTimeMillis() + 1200, { ticks += it }, { done++ })
        // This view is already past its deadline but detached. It gets no tick and no done until
        // it is attached below.
        CountdownManager.add(detached, System.currentTimeMillis() - 1, { detachedCalls += 10 }, { detachedCalls++ })
        idleUntil { done == 1 }
        // Waiting another 600 ms confirms done is not called a second time.
        Thread.sleep(600)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1, 0), listOf(done, detachedCalls))
        assertTrue(ticks.size >= 2 && ticks.all { it in 1..1200 } && ticks == ticks.sortedDescending())
        // Attaching it triggers done once. It gets no tick, which would have added 10.
        activity.setContentView(detached)
        idleUntil { detachedCalls == 1 }
    }

    @Test
    fun countdownManagerLetsGoOfAViewNoOneElseHoldsAndStops() {
        // made in a function of its own, so that no stack slot of this one keeps the view
        fun counted() = WeakReference(TextView(activity).also { CountdownManager.add(it, System.currentTimeMillis() + 60_000, {}, {}) })
        val gone = counted()
        // Tries up to 20 rounds of GC with a 50 ms pause, stopping as soon as the view is
        // collected.
        repeat(20) { if (gone.get() != null) { System.gc(); Thread.sleep(50) } }
        assertNull(gone.get())
        val job = CountdownManager::class.java.getDeclaredField("job").apply { isAccessible = true }
        // With its only view gone, the manager clears its private job field.
        idleUntil { job.get(CountdownManager) == null }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun commonUtil() {
        CommonUtil.copyData(app, "复制")
        assertEquals("复制", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        CommonUtil.showToast(app, "一")
        CommonUtil.showToast(app, "二")
        assertEquals("二", ShadowToast.getTextOfLatestToast())

        val text = TextView(app)
        val lines = Paint.STRIKE_THRU_TEXT_FLAG or Paint.UNDERLINE_TEXT_FLAG
        CommonUtil.setTextFlag(text, true)
        // true sets strike-through with no underline. false sets underline with no strike-through.
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, text.paint.flags and lines)
        CommonUtil.setTextFlag(text, false)
        assertEquals(Paint.UNDERLINE_TEXT_FLAG, text.paint.flags and lines)

        assertEquals(21, CommonUtil.dp2px(app, 10.3f))
        // Trailing zeros and a bare decimal point are stripped.
        assertEquals(listOf("1.5", "100"), listOf("1.50", "100.00").map(CommonUtil::getPrettyNumber))
        assertEquals(2f, Mipmap(3f, 6f).getScaleFactor(9, 9, 1, 1))
    }

    @Test
    fun updateDiffsListsOfEqualSizeAndReplacesOthers() {
        val adapter = object : ItemAdapter<String, ItemHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemHolder(parent)
            override fun onBindViewHolder(holder: ItemHolder, position: Int) = Unit
        }
        val events = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { events += "all" }
            override fun onItemRangeChanged(start: Int, count: Int) { events += "changed $start" }
            override fun onItemRangeInserted(start: Int, count: Int) { events += "inserted $start" }
            override fun onItemRangeRemoved(start: Int, count: Int) { events += "removed $start" }
        })
        // Filling the empty adapter with two items is a full change. b1 to b2 matches on its first
        // character, so it is a change at 1. b2 to c1 does not match, so it is removed and
        // inserted at 1.
        listOf(listOf("a1", "b1"), listOf("a1", "b2"), listOf("a1", "c1")).forEach { adapter.update(it) { a, b -> a[0] == b[0] } }
        assertEquals(listOf("all", "changed 1", "removed 1", "inserted 1"), events)
        assertEquals(listOf("a1", "c1"), adapter.items)
    }

    @Test
    fun changedLiveDataSkipsEqualValues() {
        val data = ChangedLiveData(1)
        val seen = mutableListOf<Int>()
        data.observeForever { seen += it }
        // The starting 1 reaches the observer on registration. Setting 1 again, and posting 2
        // after 2, are skipped, which leaves 1, 2, 3.
        data.setValue(1)
        data.setValue(2)
        data.postValue(2)
        shadowOf(Looper.getMainLooper()).idle()
        data.postValue(3)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1, 2, 3), seen)
    }

    @Test
    fun tabListenerStylesSelectedAndUnselectedTabs() {
        val tabs = TabLayout(activity).also { activity.setContentView(it) }
        listOf("a", "b").forEach { tabs.addTab(tabs.newTab().setText(it)) }
        tabs.addTab(tabs.newTab().setCustomView(TextView(activity).apply { id = android.R.id.text1 }))
        // The selected tab gets the large appearance and the tab left behind gets the small one. A
        // custom view with the text1 id is styled like a standard tab.
        tabs.addOnTabSelectedListener(TextAppearanceOnTabSelectedListener(android.R.style.TextAppearance_Small, android.R.style.TextAppearance_Large))
        fun size(i: Int) = tabs.getTabAt(i)!!.let { tab ->
            tab.customView ?: (0 until tab.view.childCount).map(tab.view::getChildAt).filterIsInstance<TextView>().single()
        }.let { (it as TextView).textSize }
        tabs.getTabAt(1)!!.select()
        // At the default density the small appearance measures 14 px and the large 22 px.
        assertEquals(listOf(14f, 22f), listOf(size(0), size(1)))
        tabs.getTabAt(2)!!.select()
        assertEquals(listOf(14f, 22f), listOf(size(1), size(2)))
    }
}
