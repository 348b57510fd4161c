/*
 * Footer indicator that shows a hint text for each pull state, and shows the progress bar only
 * while loading. Its child views come from the inflated layout under the platform ids text1 and
 * progress. So onState needs onFinishInflate to have run first.
 */
package ezy.ui.pullrefresh

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 正常 -> 上拉加载更多  松开加载
 * 加载中 -> 加载中  小菊花
 * 加载完毕 -> 已经到底啦~别扯了
 */
class PullFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : PullFooterBase(context, attrs, defStyleAttr) {

    init {
        init(context, attrs)
    }

    private var vHint: TextView? = null
    private var vProgress: ProgressBar? = null

    private val mPullState = PullState.NORMAL

    override fun onState(pullState: PullState) {
        // Both views are reset on every call, so a progress bar shown by an earlier LOADING call
        // is hidden again; a state not matched below keeps the last hint text.
        vProgress!!.visibility = View.GONE
        vHint!!.visibility = View.VISIBLE

        when (pullState) {
            PullState.NORMAL, PullState.PULLING -> {
                vHint!!.text = "上拉加载更多"
            }
            PullState.READY -> {
                vHint!!.text = "松开加载更多"
            }
            PullState.LOADING -> {
                vProgress!!.visibility = View.VISIBLE
                vHint!!.text = "正在加载中..."
            }
            PullState.FINISHED -> {
                vHint!!.text = "已经到底啦~别扯了"
            }
            else -> {
            }
        }
    }

    private fun init(context: Context, attrs: AttributeSet?) {

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        vHint = findViewById(android.R.id.text1)
        vProgress = findViewById(android.R.id.progress)
    }
}
