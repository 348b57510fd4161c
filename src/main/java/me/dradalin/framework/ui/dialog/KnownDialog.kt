/*
 * Shows a dialog with an optional title, an HTML message and one button that runs a callback and
 * then dismisses the dialog. Each image in the message is loaded by Glide into a RemoteDrawable;
 * when an image arrives, the message text is assigned again so the TextView lays out with the
 * image's size.
 */
package me.dradalin.framework.ui.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import ezy.ui.background.ShadowedTextView
import ezy.ui.dialog.CustomDialog
import me.dradalin.framework.R
import me.dradalin.framework.util.Mipmap

class KnownDialog(context: Context,
                  message: String,
                  title: CharSequence? = null,
                  centered: Boolean = false,
                  knownText: String = "我知道了",
                  onKnown: () -> Unit = {}) : CustomDialog(context, 0) {
    init {
        // The layout is set first because every lookup below reads its views from vRoot.
        setView(R.layout.dialog_known)

        vRoot.findViewById<TextView>(android.R.id.title).text = title
        vRoot.findViewById<TextView>(android.R.id.message).apply {
            textAlignment = if (centered) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_START
            // Each image tag gets an empty RemoteDrawable at once; assigning the text to itself
            // after a load makes the view measure and draw again.
            text = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT, { source ->
                RemoteDrawable(context, source) { text = text }
            }, null)
        }

        vRoot.findViewById<ShadowedTextView>(R.id.btn_known).also {
            it.text = knownText
            it.setOnClickListener {
                onKnown()
                dismiss()
            }
        }
    }


    /** [onLoaded] runs once the image is in, so that its holder can lay the text out again with the image's size. */
    class RemoteDrawable(context: Context, source: String, onLoaded: () -> Unit = {}): StateListDrawable() {
        init {
            Glide.with(context).asDrawable()
                    .load(source)
                    .apply(RequestOptions.downsampleOf(Mipmap.XXHDPI))
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            // An empty state set matches every state, so the loaded image becomes
                            // what this drawable draws.
                            addState(intArrayOf(), resource)
                            invalidateDrawable(resource)
                            invalidateSelf()

                            // Bounds already set are kept; otherwise the image's own size is used,
                            // so the text makes room for it.
                            if (bounds.isEmpty) {
                                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                            }
                            onLoaded()
                        }
                        // A cleared or failed load leaves the drawable empty, so the image takes
                        // no space.
                        override fun onLoadCleared(placeholder: Drawable?) {}
                        override fun onLoadFailed(errorDrawable: Drawable?) {}
                    })
        }
    }
}
