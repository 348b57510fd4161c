/*
 * Supplies ViewPager pages that each show one drawable resource from the images array, creating a
 * full-size image view per page and removing it when the pager discards that page.
 */
package ezy.ui.widget.welcome

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.PagerAdapter

class ImagePagerAdapter constructor(private val images: Array<Int>) : PagerAdapter() {

    override fun getCount(): Int {
        return images.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = AppCompatImageView(container.context)
        view.scaleType = ImageView.ScaleType.FIT_START
        view.isClickable = false
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.setImageResource(images[position])
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getItemPosition(obj: Any): Int {
        // Reporting every page as gone makes the pager rebuild all pages on notifyDataSetChanged,
        // so changed contents of images are shown.
        return PagerAdapter.POSITION_NONE
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
}
