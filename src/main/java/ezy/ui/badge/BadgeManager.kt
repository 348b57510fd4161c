/*
 * Keeps a badge count for each string id and pushes it to the views registered under that id.
 * observe tags a view with the id and a Holder, and attaches BadgeWatcher. On attach, BadgeWatcher
 * adds the view to its id's set and applies the last stored count. On detach, it removes the view.
 * notify stores the value and updates the registered views. Each Holder creates a BadgeDrawable on
 * the view's overlay when needed, and places it according to the view type once layout has given
 * the view a size.
 */
package ezy.ui.badge

import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import java.lang.ref.WeakReference

internal object BadgeManager {

    internal var sValues = HashMap<String, Int>()
    /**
     * Weak references keep the sets from holding views alive. Cleared references are pruned on
     * detach.
     */
    internal var sViews = HashMap<String, MutableSet<WeakReference<View>>>()

    fun notify(id: String, value: Int) {
        sValues[id] = value
        sViews[id]?.forEach {
            it.get()?.setNumber(value)
        }
    }

    fun observe(id: String, view: View) {
        view.setTag(R.id.tag_badge_id, id)
        // A repeated observe only changes the id tag. Removing the listener before adding it keeps
        // BadgeWatcher from being registered twice.
        if (view.getTag(R.id.tag_badge_handler) !is BadgeManager.Holder) {
            view.setTag(R.id.tag_badge_handler, Holder(view))
            view.removeOnAttachStateChangeListener(BadgeWatcher)
            view.addOnAttachStateChangeListener(BadgeWatcher)
        }
    }

    internal fun View.setNumber(number: Int) {
        val holder = getTag(R.id.tag_badge_handler) as? BadgeManager.Holder
        if (holder != null) {
            holder.setNumber(number)
            invalidate()
        }
    }

    private class Holder(val view: View) : ViewTreeObserver.OnGlobalLayoutListener {

        private var badge: BadgeDrawable? = null

        fun setNumber(number: Int) {
            // The badge is only created for a non-zero number. A global layout listener then
            // places it once the view has been measured.
            if (badge == null && number != 0) {
                val size = (view.context.resources.displayMetrics.density * 12).toInt()
                badge = BadgeDrawable(size, 0xffff4081.toInt())
                view.viewTreeObserver.addOnGlobalLayoutListener(this)
            }
            badge?.let {
                it.setNumber(number)
                if (number != 0) {
                    view.overlay.add(it)
                } else {
                    view.overlay.remove(it)
                }
                layout()
            }
        }

        private fun layout() {
            badge?.let {
                if (view is TextView) {
                    // Index 1 is the top compound drawable. Example: width 200 and icon 48 put the
                    // badge centre at x=124, the icon's right edge.
                    if (view.compoundDrawables[1] != null) {
                        it.offsetTo((view.width + view.compoundDrawables[1].intrinsicWidth) / 2,
                            view.paddingTop,
                            view.width)
                    } else {
                        // Without a top icon, the badge sits at the right end of the first text
                        // line, assuming the text is centred. A missing layout counts as width 0.
                        it.offsetTo((view.width + (view.layout?.getLineWidth(0)?.toInt() ?: 0)) / 2,
                            view.paddingTop,
                            view.width)
                    }
                } else if (view is ImageView) {
                    // ImageViews get the badge near the top-right corner, at 75% of the width and
                    // 25% of the height.
                    it.offsetTo((view.width * 0.75).toInt(), (view.height * 0.25).toInt(), view.width)
                } else {
                    it.offsetTo(view.width - view.paddingLeft, view.paddingTop, view.width)
                }
            }
        }

        override fun onGlobalLayout() {
            // The listener removes itself after the first pass with a non-zero size, so
            // positioning runs only once.
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                layout()
            }
        }
    }

    object BadgeWatcher : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            val id = v.getTag(R.id.tag_badge_id) as? String
            if (id != null) {
                if (!sViews.contains(id)) sViews[id] = mutableSetOf()
                sViews[id]!!.add(WeakReference(v))
                sValues[id]?.let { v.setNumber(it) }
            }
        }

        override fun onViewDetachedFromWindow(v: View) {
            val id = v.getTag(R.id.tag_badge_id) as? String
            if (id != null) {
                // Drops this view and any references already cleared by garbage collection.
                sViews[id]?.removeAll { it.get() == null || it.get() === v }
            }
        }
    }
}
