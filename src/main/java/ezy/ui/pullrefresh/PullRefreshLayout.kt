/*
 * Lets the user drag a header down or a footer up to ask for a refresh or more data, moving the
 * indicator views and passing the offset to the wrapped content. dispatchTouchEvent picks the
 * direction and feeds drag distance to onPulling, which clamps the offset and steps mState through
 * onState; lifting the finger calls onPulled. onState tells the active indicator and, on LOADING,
 * the listener, while finish or failure from the host ends loading. onReset animates the offset
 * with the Scroller, which computeScroll advances frame by frame. mIsHeader chooses which
 * indicator every step acts on.
 */
package ezy.ui.pullrefresh

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.Scroller
import kotlin.math.abs
import kotlin.math.min

class PullRefreshLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    private var mIsAutoLoadMore = false
    private var mHasMoreData = false
    /**
     * Shared by touch handling and the public calls: while LOADING, touches pass straight through
     * and refresh and loadMore return early.
     */
    private var mState = PullState.NORMAL
    internal var mStartX: Float = 0f
    /**
     * Set to -1 on up or cancel so that the next event records a new start point if a pull could
     * begin then.
     */
    private var mStartY = 0f
    // function field
    private var mTouchSlop: Int = 0
    private var mRefreshListener: OnRefreshListener? = null
    private var mIsLoadMoreEnabled = false
    private var mIsRefreshEnabled = true
    private var mIsPulling: Boolean = false
    /**
     * Selects header or footer for pullTo, onPulling, onState and onReset; refresh sets it true
     * and loadMore sets it false.
     */
    private var mIsHeader = true
    private var mScroller: Scroller? = null
    /**
     * Positive for the header, negative for the footer; zero means at rest, and onReset then does
     * nothing.
     */
    private var mOffsetY = 0f

    // pull info
    private var mPage = 1

    protected var vPull: View? = null

    protected var vHeader: PullHeaderBase? = null

    protected var vFooter: PullFooterBase? = null

    /**
     * A header pull can start only when refresh is enabled, nothing is loading, a header and
     * wrapped content exist, and the content reports header readiness.
     */
    private val isHeaderReady: Boolean
        get() = mIsRefreshEnabled && mState != PullState.LOADING && vHeader != null && mPull != null &&
                mPull!!.isHeaderReady()

    private val isFooterReady: Boolean
        get() = mIsLoadMoreEnabled && mState != PullState.LOADING && vFooter != null && mPull != null &&
                mPull!!.isFooterReady()

    fun setIsAutoLoadMore(value: Boolean) {
        this.mIsAutoLoadMore = value
    }

    fun setHasMoreData(value: Boolean) {
        this.mHasMoreData = value
    }

    init {
        init(context)
    }

    private fun init(context: Context) {
        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop
        mScroller = Scroller(context, AccelerateDecelerateInterpolator())
    }

    override fun computeScroll() {
        // Each frame moves the views to the scroller's current Y and asks for another frame until
        // the animation ends.
        if (!mScroller!!.isFinished && mScroller!!.computeScrollOffset()) {
            pullTo(mScroller!!.currY.toFloat())
            postInvalidateOnAnimation()
        }

        super.computeScroll()
    }

    private fun autoLoadMore() {
        Log.w("ezy", "autoLoadMore, mIsAutoLoadMore = $mIsAutoLoadMore, isFooterReady = $isFooterReady")
        // Only when auto load is on and a footer pull could start now; loadMore still returns
        // early when mHasMoreData is false.
        if (mIsAutoLoadMore && isFooterReady)
            loadMore()
    }

    // 添加子 View 时找出 pull、header 和 footer
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        // 如果已注册，不再注册
        // pull
        if (mPull == null) {
            // The first child that PullWrapper can wrap becomes the pulled content; later children
            // are not tried for this.
            mPull = PullWrapper.wrap(child)
            if (mPull != null) vPull = child
        }
        // header and footer
        if (vHeader == null && child is PullHeaderBase) { // header
            vHeader = child

        } else if (vFooter == null && child is PullFooterBase) { // footer
            vFooter = child
        }
        super.addView(child, index, params)
    }

    fun setIsLoadMoreEnabled(mIsLoadMoreEnabled: Boolean) {
        this.mIsLoadMoreEnabled = mIsLoadMoreEnabled
    }

    fun setIsRefreshEnabled(mIsRefreshEnabled: Boolean) {
        this.mIsRefreshEnabled = mIsRefreshEnabled
    }

    private fun startScrollTo(endY: Float) {
        //Setup the scroller for scrolling the list back to the resting position
        val duration = endY - mOffsetY

        val distance = abs(duration).toInt()
        val animationDuration = Math.max(300, Math.min(600, distance))
        mScroller!!.startScroll(
            0, mOffsetY.toInt(), 0, duration.toInt(),
            animationDuration
        )
        // The invalidate leads to computeScroll, which drives the animation.
        postInvalidate()
    }

    private fun pullTo(y: Float) {
        mOffsetY = y
        if (mIsHeader) {
            // The sign checks keep the header from moving above its resting place and the footer
            // below its own, while the content still receives every value.
            if (vHeader != null && mOffsetY >= 0) {
                vHeader!!.translationY = mOffsetY
            }
        } else {
            if (vFooter != null && mOffsetY <= 0) {
                vFooter!!.translationY = mOffsetY
            }
        }
        mPull?.pullTo(mIsHeader, mOffsetY)
    }

    private fun onPulling(delta: Float) {
        Log.w("ezy", "isPulling = true, isHeader = $mIsHeader, delta = $delta, state = $mState")
        // The indicator is dereferenced without a check; the touch path reaches here only after
        // isHeaderReady or isFooterReady found it present.
        val indicator = if (mIsHeader) vHeader!! else vFooter!!
        val sign = if (mIsHeader) 1f else -1f
        val maxDelta = abs(delta)
        // With a header whose max height is 200, a 350 px drag gives an offset of 200.
        val offset = min(maxDelta, indicator.getMaxHeight().toFloat())
        pullTo(offset * sign)

        // Progress is offset over content height: 60 px on an 80 px header gives 0.75, and it
        // exceeds 1 past the threshold.
        indicator.onPulling(abs(mOffsetY / indicator.getContentHeight()))
        if (mState != PullState.LOADING) {
            // With content height 80, an offset of 80 or more means READY and less means PULLING;
            // during loading the state is left as is.
            onState(if (sign * mOffsetY >= indicator.getContentHeight()) PullState.READY else PullState.PULLING)
        }
    }

    // 手指抬起时
    private fun onPulled() {
        Log.w("ezy", "onPulled, isHeader = $mIsHeader, state = $mState")
        if (mState == PullState.READY) {
            // Releasing a ready footer with no more data goes back to NORMAL instead of loading.
            if (!mIsHeader && !mHasMoreData) {
                onState(PullState.NORMAL)
            } else {
                onState(PullState.LOADING)
            }

        } else if (mState == PullState.LOADING) {
            // Releasing during loading scrolls the indicator to its content height so it stays in
            // view.
            onReset()   // 将要结束时回滚

        } else {
            onState(PullState.NORMAL)
        }
    }

    // 状态传递到 Indicator
    private fun onState(state: PullState) {
        val oldState = mState
        // Repeated states are ignored, so the indicator and listener hear of each change once.
        if (oldState == state) {
            return
        }
        mState = state
        val indicator: IPullIndicator = if (mIsHeader) vHeader!! else vFooter!!
        indicator.onState(state)
        when (state) {
            // After loading, the indicator shows the new state for one second before scrolling
            // away.
            PullState.NORMAL -> if (PullState.LOADING == oldState) {
                postDelayed({ onReset() }, 1000)
            } else {
                onReset()
            }
            // Without a listener the state still becomes LOADING and stays so until finish or
            // failure.
            PullState.LOADING -> if (mRefreshListener == null) {

            } else if (mIsHeader) {
                mPage = 1
                mRefreshListener!!.onRefresh()

            } else {
                ++mPage
                mRefreshListener!!.onLoadMore(mPage)
            }
            PullState.FAILURE -> if (PullState.LOADING == oldState) {
                postDelayed({ onReset() }, 1000)
            } else{
                onReset()
            }
            else -> {
            }
        }
    }

    private fun onReset() {
        if (mOffsetY == 0f) return
        if (mState == PullState.LOADING) {
            // host updating
            val offset = if (mIsHeader) vHeader!!.getContentHeight() else -1 * vFooter!!.getContentHeight()
            startScrollTo(offset.toFloat())
        } else {
            startScrollTo(0f)
        }

    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // if disabled, just dispatch event
        if (mPull == null || !isEnabled || mState == PullState.LOADING) {
            return super.dispatchTouchEvent(ev)
        }
        // if started y == -1, reset it
        if (mStartY == -1f || ev.action == MotionEvent.ACTION_DOWN) {
            // The start point is taken only if a pull could begin; otherwise the previous one
            // stays.
            if (isHeaderReady || isFooterReady) {
                mStartX = ev.rawX
                mStartY = ev.rawY
            }

        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> mIsPulling = false
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mStartY = -1f
                if (mIsPulling) {
                    mIsPulling = false
                    onPulled()
                    return true
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = (ev.rawX - mStartX).toInt()
                val dy = (ev.rawY - mStartY).toInt()
                // Only mostly vertical moves pull; a mostly sideways move is still consumed if a
                // pull is under way.
                if (abs(dx) <= abs(dy)) {
                    if (dy > 0 && isHeaderReady) {
                        // Runs while mIsHeader still selects the footer, so it acts on the
                        // footer's offset before the header takes over.
                        if (!mIsHeader) onReset()
                        mIsPulling = true
                        mIsHeader = true
                        onPulling(dy * OFFSET_RADIO * 1)
                        return true
                    }
                    if (dy < 0 && isFooterReady) {
                        if (mIsHeader) onReset()
                        mIsPulling = true
                        mIsHeader = false
                        onPulling(dy * OFFSET_RADIO * 1)
                        return true
                    }
                    // A move toward a side that cannot pull ends the pull and reaches the
                    // children.
                    mIsPulling = false
                    return super.dispatchTouchEvent(ev)
                } else {
                    return if (mIsPulling) true else super.dispatchTouchEvent(ev)
                }
            }
            else -> Log.w("ezy", "default $ev")
        }

        return if (mIsPulling) true else super.dispatchTouchEvent(ev)
    }

    protected var mPull: IPull? = null

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Claiming ACTION_DOWN keeps the rest of the gesture coming to this layout.
        return if (isEnabled && mPull != null && event.action == MotionEvent.ACTION_DOWN) {
            true
        } else mIsPulling || super.onTouchEvent(event)
    }

    fun setOnRefreshListener(listener: OnRefreshListener) {
        this.mRefreshListener = listener
    }

    /**
     * refresh data.
     * @attention [setIsRefreshEnabled] false if you don't set header
     */
    fun refresh() {
        if (!mIsRefreshEnabled || mState == PullState.LOADING) {
            return
        }
        this.mIsHeader = true
        // Goes to LOADING directly; no offset animation is started here.
        onState(PullState.LOADING)
    }

    /**
     * load more data.
     * @attention [setIsLoadMoreEnabled] false if you don't set footer
     */
    fun loadMore() {
        if (!mIsLoadMoreEnabled || mState == PullState.LOADING || !mHasMoreData) {
            return
        }
        this.mIsHeader = false
        onState(PullState.LOADING)
    }

    fun finish() {
        // Only acts while loading; the NORMAL state then scrolls back after a one second delay.
        if (mState === PullState.LOADING) {
            onState(PullState.NORMAL)
        }
    }
    
    fun failure() {
        // Like finish, but the indicator shows FAILURE for one second before scrolling back.
        if (mState === PullState.LOADING) {
            onState(PullState.FAILURE)
        }
    }

    /**
     * Called from onLayout when this view should
     * assign a size and position to each of its children.
     * Derived classes with children should override
     * this method and call layout on each of
     * their children.
     *
     * @param changed This is a new size or position for this view
     * @param l       Left position, relative to parent
     * @param t       Top position, relative to parent
     * @param r       Right position, relative to parent
     * @param b       Bottom position, relative to parent
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val height = height

        val header = vHeader
        if (header != null) {
            val left = header.left
            // The header is placed just above the top edge and the footer just below the bottom,
            // out of view until translated.
            val top = -header.getMeasuredHeight()
            header.layout(left, top, header.right, 0)
        }
        val footer = vFooter
        if (footer != null) {
            val left = footer.left
            val top = height
            footer.layout(left, top, footer.right, top + footer.getMeasuredHeight())
        }

    }


    interface OnRefreshListener {
        fun onRefresh()

        /**
         * Receives the page number from mPage.
         */
        fun onLoadMore(index: Int)
    }

    companion object {
        /**
         * Scales finger travel into pull offset; at 1.0 the offset equals the drag distance.
         */
        private var OFFSET_RADIO = 1.0f
    }
}
