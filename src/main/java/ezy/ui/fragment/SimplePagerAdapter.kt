/*
 * Feeds a ViewPager from fragments that a position-based provider creates lazily, with one page
 * per title. Pages are never removed: destroyItem only hides a fragment, and instantiateItem adds
 * it on first use and shows it again later. Each batch of these steps goes into one transaction,
 * which finishUpdate commits. setPrimaryItem moves menu visibility and the user-visible hint to
 * the selected page, and the adapter saves no state.
 */
package ezy.ui.fragment

import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter

class SimplePagerAdapter(
        private val fm: FragmentManager,
        private val titles: Array<String>,
        private val provider: (Int) -> Fragment) : PagerAdapter() {

    companion object {
        var DEBUG = false
        private var TAG = "ezy"
    }

    /**
     * Cache indexed by position and sized to the titles; once an entry is created it stays filled.
     */
    private val mFragments = arrayOfNulls<Fragment>(titles.size)
    private var mCurrentTransaction: FragmentTransaction? = null
    private var mCurrentPrimaryItem: Fragment? = null

    operator fun get(position: Int): Fragment? = mFragments[position]

    override fun startUpdate(container: ViewGroup) {}

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        if (mCurrentTransaction == null) mCurrentTransaction = fm.beginTransaction()

        val id = position.toLong()
        // The tag is built from the container id and the position, so container 7 at position 2
        // gives ezy:tabs:7:2 and the page can be found again by tag.
        val name = nameIt(container.id, id)
        // Do we already have this fragment?
        val f = mFragments[position]
                ?: fm.findFragmentByTag(name)
                ?: provider(position)
        mFragments[position] = f

        mCurrentTransaction?.also {
            if (!f.isAdded) {
                it.add(container.id, f, name)
                log("Adding item #" + id + ": f=" + f)
            }
            it.show(f)
        }

        // Pages other than the primary one start with the menu and the user-visible hint turned
        // off; setPrimaryItem turns them on for the selected page.
        if (f !== mCurrentPrimaryItem) {
            f.setMenuVisibility(false)
            f.userVisibleHint = false
        }

        return f
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (mCurrentTransaction == null) mCurrentTransaction = fm.beginTransaction()

        val name = obj.toString()
        val f = obj as Fragment
        log("hide item #" + position + ": f=" + name + " v=" + f.view)

        // Hiding instead of removing keeps the fragment and its view in the manager, so
        // instantiateItem can just show it again.
        mCurrentTransaction!!.hide(f)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        val fragment = obj as Fragment
        if (fragment !== mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem!!.setMenuVisibility(false)
                mCurrentPrimaryItem!!.userVisibleHint = false
            }
            fragment.setMenuVisibility(true)
            fragment.userVisibleHint = true
            mCurrentPrimaryItem = fragment
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        mCurrentTransaction?.also {
            // Commits the batch built since the first instantiate or destroy call, and clears it
            // so the next update begins a fresh transaction.
            it.commitAllowingStateLoss()
            mCurrentTransaction = null
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return (obj as Fragment).view === view
    }

    override fun saveState(): Parcelable? {
        return null
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

    private fun log(content: String) {
        if (DEBUG) Log.v(TAG, content)
    }

    private fun nameIt(viewId: Int, id: Long): String {
        return "ezy:tabs:$viewId:$id"
    }

}
