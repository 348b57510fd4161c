/*
 * Switches which of several tagged fragments is visible in one container of an activity. Fragments
 * are registered with set and shown by tag. The previous fragment is hidden rather than removed,
 * and the target is added on first use or shown again after that.
 */
package ezy.ui.fragment

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

class FragmentSwitcher {

    private val mFragments = LinkedHashMap<String, Fragment>()
    private var mCurrent: Fragment? = null
    private val mFragmentManager: FragmentManager

    @IdRes
    private val containerId: Int

    constructor(activity: FragmentActivity, @IdRes containerId: Int) {
        mFragmentManager = activity.supportFragmentManager
        this.containerId = containerId
    }

    fun <T : Fragment> set(tag: String, fragment: T) {
        mFragments[tag] = fragment
    }

    private fun <T : Fragment> get(tag: String): T {
        return mFragments[tag] as T
    }

    fun show(tag: String) {
        // Tags that were never registered are ignored.
        val target: Fragment = mFragments[tag] ?: return
        if (target === mCurrent) return

        val tx: FragmentTransaction = mFragmentManager.beginTransaction()
        mCurrent?.also {
            it.setMenuVisibility(false)
            it.userVisibleHint = false
            tx.hide(it)
        }
        mCurrent = target
        // Only the first show adds the fragment, so later switches keep its view and state.
        if (!target.isAdded) {
            tx.add(containerId, target, tag)
        } else {
            tx.show(target)
        }
        target.setMenuVisibility(true)
        target.userVisibleHint = true
        tx.commitAllowingStateLoss()
        // Executes the commit at once, so the switch has been applied by the time show returns.
        mFragmentManager.executePendingTransactions()
    }

}
