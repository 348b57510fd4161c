package ezy.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import androidx.annotation.LayoutRes

/**
 * A dialog around a custom view. Theme 0 uses NaiveDialog: floating, untitled, transparent, dimmed behind.
 */
open class CustomDialog @JvmOverloads constructor(context: Context, themeResId: Int = 0)
    : Dialog(context, if (themeResId != 0) themeResId else R.style.NaiveDialog) {

    /** The container of the content view; the enter and exit animations run on it. */
    val vRoot: FrameLayout = FrameLayout(getContext())

    private var mEnter: Animation? = null
    private var mExit: Animation? = null
    private var mIsDismissing = false

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(vRoot)
    }

    /** Replaces the content with [view]. */
    fun setView(view: View): CustomDialog {
        vRoot.removeAllViews()
        vRoot.addView(view)
        return this
    }

    /** Replaces the content with the inflated [layoutId]. */
    fun setView(@LayoutRes layoutId: Int): CustomDialog {
        return setView(layoutInflater.inflate(layoutId, vRoot, false))
    }

    /** Animations run when the dialog shows and before it goes; one without a duration gets [DURATION]. */
    fun setAnimation(enter: Animation?, exit: Animation?): CustomDialog {
        enter?.let { if (it.duration == 0L) it.duration = DURATION }
        exit?.let {
            if (it.duration == 0L) it.duration = DURATION
            it.fillAfter = true
        }
        mEnter = enter
        mExit = exit
        return this
    }

    fun setDimAmount(amount: Float): CustomDialog {
        window?.setDimAmount(amount)
        return this
    }

    /** A vertical move by [from] to [to] times the content's own height. */
    fun translate(from: Float, to: Float): Animation = TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to
    ).apply { duration = DURATION }

    override fun show() {
        super.show()
        vRoot.clearAnimation()
        mEnter?.let { vRoot.startAnimation(it) }
    }

    /** With an exit animation, the dialog goes once it has run. */
    override fun dismiss() {
        val exit = mExit
        if (exit == null || !isShowing) {
            super.dismiss()
            return
        }
        if (mIsDismissing) return
        mIsDismissing = true
        vRoot.startAnimation(exit)
        vRoot.postDelayed({
            mIsDismissing = false
            super.dismiss()
        }, exit.duration)
    }

    companion object {
        const val DURATION = 250L
    }
}
