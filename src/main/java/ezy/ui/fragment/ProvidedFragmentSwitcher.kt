/*
 * Shows one named fragment at a time in an activity container and creates fragments on demand. For
 * a name, show first reuses the cached fragment, then one the fragment manager already holds under
 * that tag, and only then asks the Provider. The chosen fragment is cached, and in one transaction
 * the current fragment is hidden and the target is added or shown.
 */
package ezy.ui.fragment

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

import com.elvishew.xlog.XLog

class ProvidedFragmentSwitcher {

    private val activity: FragmentActivity
    @IdRes
    private val containerId: Int
    private val provider: Provider
    private val mFragments = LinkedHashMap<String, Fragment>()
    private var mCurrent: Fragment? = null

    constructor(activity: FragmentActivity, @IdRes containerId: Int, provider: Provider) {
        this.activity = activity
        this.containerId = containerId
        this.provider = provider
    }

    /**
     * The current name is the manager tag of the shown fragment, which is the name it was added or
     * found under.
     */
    fun getCurrentName(): String? {
        return if (mCurrent != null) mCurrent!!.tag else null
    }

    fun show(name: String) {
        if (getCurrentName() == name) return

        val fm = activity.supportFragmentManager

        // The tag lookup reuses a fragment the manager already holds under this name instead of
        // adding a second one.
        val target = mFragments[name] ?: fm.findFragmentByTag(name) ?: provider.provide(name)
        mFragments[name] = target

        XLog.e("=====> $this, $name, ${fm.findFragmentByTag(name)}, $target")

        if (target === mCurrent) return
        val tx: FragmentTransaction = activity.supportFragmentManager.beginTransaction()
        mCurrent?.also {
            it.setMenuVisibility(false)
            it.userVisibleHint = false
            tx.hide(it)
        }
        mCurrent = target
        if (!target.isAdded) {
            tx.add(containerId, target, name)
        } else {
            tx.show(target)
        }
        target.setMenuVisibility(true)
        target.userVisibleHint = true
        tx.commitAllowingStateLoss()
    }

    interface Provider {
        fun provide(name: String): Fragment
    }
}
