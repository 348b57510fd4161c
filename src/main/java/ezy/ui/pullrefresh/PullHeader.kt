/*
 * Header indicator that reads its text colour from the view's attributes at construction. In
 * onFinishInflate it finds its icon, hint and indicator frame, and builds a full rotation of 150
 * ms that repeats without end. onState sets the hint for each state, clears the icon animation and
 * records the state, so that a return from READY to PULLING can be detected. Its content height
 * comes from the indicator frame, not the whole view.
 */
package ezy.ui.pullrefresh

import android.content.Context
import android.graphics.Color
import android.media.SoundPool
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

class PullHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : PullHeaderBase(context, attrs, defStyleAttr) {

    init {
        init(context, attrs)
    }

    private var vHint: TextView? = null
    private var vIcon: ImageView? = null
    private var vIndicator: View? = null

    private var mAnim: Animation? = null

    private var mSound: SoundPool? = null
    private var mColor: Int = 0

    override fun getContentHeight(): Int {
        // Measured height of the widget_frame child, so it is zero until layout has measured it;
        // this requires onFinishInflate to have run.
        return vIndicator!!.measuredHeight
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.textColor))
        // Falls back to gray when no textColor attribute is given; recycle releases the typed
        // array once it has been read.
        mColor = array.getColor(0, Color.GRAY)
        array.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        vIcon = findViewById<View>(android.R.id.icon) as ImageView
        vHint = findViewById(android.R.id.text1)
        vIndicator = findViewById(android.R.id.widget_frame)
        vHint!!.setTextColor(mColor)

        mAnim = RotateAnimation(0f, 360f).also {
            it.duration = 150
            it.repeatCount = Animation.INFINITE
        }
    }

    private var mState = PullState.NORMAL

    override fun onState(pullState: PullState) {
        when (pullState) {
            PullState.NORMAL -> vIcon!!.clearAnimation()
            PullState.PULLING -> {
                // mState still holds the previous state here, so the icon is cleared only when
                // moving back from READY.
                if (PullState.READY == mState) {
                    vIcon!!.clearAnimation()
                }
                vHint!!.text = "下拉刷新"
            }
            PullState.READY -> {
                vIcon!!.clearAnimation()
                vHint!!.text = "松开刷新"
            }
            PullState.LOADING -> {
                vIcon!!.clearAnimation()
                vHint!!.text = "正在刷新"
            }
            PullState.FAILURE -> {
                vIcon!!.clearAnimation()
                vHint!!.text = "刷新失败"
            }
            else -> {
            }
        }
        // Recorded after the switch so the next call can compare against it; NORMAL and unmatched
        // states update it too.
        mState = pullState
    }
}
