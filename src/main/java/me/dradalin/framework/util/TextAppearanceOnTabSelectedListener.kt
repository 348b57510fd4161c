/*
 * Switches a tab label between two text appearance styles as the tab is selected or unselected, so
 * the chosen tab's text stands apart from the others.
 */
package me.dradalin.framework.util

import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat
import com.google.android.material.tabs.TabLayout

class TextAppearanceOnTabSelectedListener(
    @StyleRes private val normal: Int,
    @StyleRes private val selected: Int
) : TabLayout.OnTabSelectedListener {

    /**
     * A custom view's text1 TextView takes precedence; if neither lookup yields a TextView, the
     * tab is left unchanged.
     */
    private fun setTextAppearance(tab: TabLayout.Tab, @StyleRes styleResId: Int) {
        // Without a custom view, the default tab view keeps its label as the second child
        val textView = tab.customView?.findViewById<TextView>(android.R.id.text1)
            ?: (tab.view as ViewGroup).getChildAt(1) as? TextView
        if (textView != null) {
            TextViewCompat.setTextAppearance(textView, styleResId)
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        setTextAppearance(tab, selected)
    }

    /**
     * Reselecting keeps the selected style that is already applied.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        setTextAppearance(tab, normal)
    }
}
