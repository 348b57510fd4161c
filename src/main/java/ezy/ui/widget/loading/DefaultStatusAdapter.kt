/*
 * Turns each status into a DefaultStatusView, reusing the given view when it already is one, and
 * fills its image and text from the fields below. The success status hides the view.
 */
package ezy.ui.widget.loading

import android.view.View

class DefaultStatusAdapter : LoadingManager.Adapter {

    var textLoading = "加载中..."
    var textFailed = "加载失败"
    var textEmpty = "暂无数据"

    var imageLoading = 0
    var imageFailed = 0
    var imageEmpty = 0

    override fun adapt(state: LoadingManager.State, convertView: View?, status: Int): View {
        // Any other view type passed as convertView is ignored, and a fresh view is built on the
        // wrapper's context.
        val view = (convertView as? DefaultStatusView) ?: DefaultStatusView(state.wrapper.context)
        when (status) {
            LoadingManager.STATUS_LOADING -> {
                view.vImage.setImageResource(imageLoading)
                view.vText.text = textLoading
            }

            LoadingManager.STATUS_LOAD_FAILED -> {
                view.vImage.setImageResource(imageFailed)
                view.vText.text = textFailed
            }

            LoadingManager.STATUS_EMPTY -> {
                view.vImage.setImageResource(imageEmpty)
                view.vText.text = textEmpty
            }

            LoadingManager.STATUS_LOAD_SUCCESS -> {
                view.vImage.setImageResource(0)
                view.vText.text = ""
            }
        }
        // A status outside the four constants leaves the image and text unchanged and keeps the
        // view visible.
        view.visibility = if (status == LoadingManager.STATUS_LOAD_SUCCESS) View.GONE else View.VISIBLE
        return view
    }
}
