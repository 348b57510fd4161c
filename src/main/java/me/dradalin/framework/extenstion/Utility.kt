/*
 * Extends Android contexts, activities and a paging adapter. The clipboard helpers read or write
 * plain text through the system clipboard service. If that service is missing, they return an
 * empty string or do nothing. The activity lookup walks the wrapper chain, so code holding a
 * wrapped context can still reach its activity. The setDataPage variants share one flow: clear the
 * items on refresh, append the page, pick the empty, ended or has-more state, then redraw.
 */
package me.dradalin.framework.extenstion

import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.elvishew.xlog.XLog
import ezy.ui.recycleview.adapter.endless.EndlessAdapter
import me.dradalin.framework.R
import me.dradalin.framework.data.DataPage
import me.dradalin.framework.data.InviteFriendDataPage
import me.dradalin.framework.data.PpxBalanceLog
import me.dradalin.framework.data.XbMyWordBookInfo

/**
 * Only the first clip item is read. A missing service, no clip, zero items or an item without text
 * all give "".
 */
fun Context.getPrimaryClip(): String {
    ContextCompat.getSystemService(this, ClipboardManager::class.java)?.run {
        return primaryClip?.run {
            (if (itemCount > 0) getItemAt(0).text?.toString() else null)
        } ?: ""
    }
    return ""
}

fun Context.setPrimaryClip(content: String) {
    ContextCompat.getSystemService(this, ClipboardManager::class.java)?.run {
        setPrimaryClip(ClipData.newPlainText(null, content))
    }
}

/**
 * Finishes and removes each task from appTasks, not just the calling activity.
 */
fun Context.exitApp() {
    ContextCompat.getSystemService(this, ActivityManager::class.java)?.appTasks?.forEach { task ->
        task.finishAndRemoveTask()
    }
}

/**
 * Peels wrapper layers: a theme wrapper around an activity returns that activity. A context that
 * is neither a wrapper nor an activity ends the loop and gives null.
 */
fun Context.asAppCompatActivity(): AppCompatActivity? {
    var c: Context = this
    while (c is ContextWrapper && c !is AppCompatActivity) {
        c = c.baseContext
    }
    return if (c is AppCompatActivity) {
        c
    } else {
        null
    }
}

/**
 * Disables the button and greys its text, then calls countdown with 60 and two callbacks. The
 * first restores the label, accent color and enabled state. The second writes the value it
 * receives into the label.
 */
fun AppCompatActivity.countdownForCode(resend: TextView) {
    resend.isEnabled = false
    resend.setTextColor(ResourcesCompat.getColor(resources, R.color.textTertiary, theme))
    lifecycleScope.countdown(60, {
        resend.text = "重新获取验证码"
        resend.setTextColor(ResourcesCompat.getColor(resources, R.color.colorAccent, theme))
        resend.isEnabled = true
    }, {
        resend.text = "${it}秒 后可重新获取"
    })
}

/**
 * Gives def when tab is absent: arrayOf("a","b").indexTab("c", 1) returns 1.
 */
fun Array<String>.indexTab(tab:String,def:Int = 0):Int{
    val index = this.indexOf(tab)
    if(index==-1)
        return  def
    else
        return index
}

/**
 * 分页数据
 */
inline fun EndlessAdapter.setDataPage(ds: DataPage<*>, isRefresh : Boolean){
    if(isRefresh)
        items.clear()
    items.addAll(ds.items as List<Any>)
    // Emptiness is judged on the accumulated list. So an empty page added to earlier items falls
    // through to the hasMore check instead of showing empty.
    if(items.isEmpty()){
        XLog.e("=====> empty")
        showEmpty()
    } else if(ds.hasMore.not()){
        XLog.e("=====> ended")
        showEnded()
    }else{
        setHasMore()
        XLog.e("=====> has more")
    }
    // Called after the state is chosen, so the redraw reflects both the new items and the footer.
    notifyDataSetChanged()
}

/**
 * 自定义的分页数据
 */
inline fun EndlessAdapter.setDataPage1(ds: PpxBalanceLog,isRefresh: Boolean){
    if(isRefresh)
        items.clear()
    items.addAll(ds.items)
    if(items.isEmpty()){
        XLog.e("=====> empty")
        showEmpty()
    } else if(ds.hasMore.not()){
        XLog.e("=====> ended")
        showEnded()
    }else{
        setHasMore()
        XLog.e("=====> has more")
    }
    notifyDataSetChanged()
}

/**
 * 自定义的分页数据
 */
inline fun EndlessAdapter.setDataPageInvite(ds: InviteFriendDataPage<*>,isRefresh: Boolean){
    if(isRefresh)
        items.clear()
    items.addAll(ds.items as List<Any>)
    if(items.isEmpty()){
        XLog.e("=====> empty")
        showEmpty()
    } else if(ds.hasMore.not()){
        XLog.e("=====> ended")
        showEnded()
    }else{
        setHasMore()
        XLog.e("=====> has more")
    }
    notifyDataSetChanged()
}

/**
 * Same flow as setDataPage, reading items and hasMore from the word-book result.
 */
inline fun EndlessAdapter.setDataPage2(ds: XbMyWordBookInfo,isRefresh: Boolean){
    if(isRefresh)
        items.clear()
    items.addAll(ds.items)
    if(items.isEmpty()){
        XLog.e("=====> empty")
        showEmpty()
    } else if(ds.hasMore.not()){
        XLog.e("=====> ended")
        showEnded()
    }else{
        setHasMore()
        XLog.e("=====> has more")
    }
    notifyDataSetChanged()
}
