/*
 * Shows a bottom-sheet dialog where the user swipes through poster images for one share payload
 * and sends the selected poster to one of two share targets. Construction inflates the layout,
 * wires the buttons, sets up the paging list, then fills the adapter in a coroutine from the
 * poster ids that resolve to mipmap resources. A scroll listener keeps each item's isSelected flag
 * in step with the first fully visible position once scrolling stops. The share buttons dismiss
 * the dialog, request storage permission and, on grant, run SelectedPosterShare with this dialog
 * and a platform key; shareCallback reports the outcome with a toast and runs action only on
 * success.
 */
package me.dradalin.framework.ui.dialog

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.elvishew.xlog.XLog
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import ezy.handy.extension.toast
import ezy.sdk3rd.social.sdk.OnCallback
import ezy.ui.dialog.BottomDialog
import ezy.ui.extension.click
import ezy.ui.recycleview.adapter.SingleTypeAdapter
import ezy.ui.recycleview.itemtype.ItemHolderProvider
import ezy.ui.recycleview.itemtype.databinding.BindingHolder
import ezy.ui.recycleview.itemtype.databinding.BindingType
import kotlinx.coroutines.launch
import me.dradalin.framework.BR
import me.dradalin.framework.R
import me.dradalin.framework.UserData
import me.dradalin.framework.adapter.DefaultRationale
import me.dradalin.framework.data.CommonShareItem
import me.dradalin.framework.data.NewShareInfo
import me.dradalin.framework.data.getQrImage
import me.dradalin.framework.databinding.DialogCommonShareBinding
import me.dradalin.framework.databinding.ItemCommonShareBinding

/**
 * activity supplies the lifecycle scope for every coroutine here and the context for the
 * permission request.
 */
class CommonShareDialog(internal val activity: AppCompatActivity, val shareInfo: NewShareInfo, val action: (() -> Unit)? = null) :
    BottomDialog(activity, R.style.AppTheme_Base) {

    internal val binding: DialogCommonShareBinding =
        DataBindingUtil.inflate(layoutInflater, R.layout.dialog_common_share, null, false)

    /**
     * Built lazily, on first access, so the callback object exists only once something asks for
     * it.
     */
    internal val shareCallback by lazy {
        object : OnCallback<String> {
            override fun onStarted(activity: Activity?) {

            }

            override fun onSucceed(activity: Activity?, result: String?) {
                context.toast("分享成功")
                action?.invoke()
            }

            override fun onFailed(activity: Activity?, code: Int, message: String?) {
                context.toast("分享失败")
            }

            override fun onCompleted(activity: Activity?) {
                // The share buttons already dismiss the dialog before sharing, so this guard
                // avoids dismissing a dialog that is no longer showing.
                if (isShowing) dismiss()
            }
        }
    }


    private val bindType: ItemHolderProvider<CommonShareItem, BindingHolder> = BindingType.of<CommonShareItem, ItemCommonShareBinding>(
        R.layout.item_common_share,
        BR.item
    ) { item: CommonShareItem ->
        posterView.setImageResource(item.resId)
        // The QR bitmap is cached on the item, so later rebinds after scrolling or
        // notifyDataSetChanged reuse it instead of generating it again.
        if(item.qrBitmap == null) {
            activity.lifecycleScope.launch {
                item.qrBitmap = getQrImage(item.shareInfo.url)
                ivQrCode.setImageBitmap(item.qrBitmap)
            }
        } else {
            ivQrCode.setImageBitmap(item.qrBitmap)
        }
    }

    private val adapter = SingleTypeAdapter(bindType)

    /**
     * The content view is set first so the bound views exist before listeners and the adapter are
     * attached; fetchInfo runs last and fills an adapter that is already on the list.
     */
    init {
        this.setView(binding.root)
        setupClick()
        setupView()
        fetchInfo(shareInfo)
    }

    private fun fetchInfo(info: NewShareInfo) {
        activity.lifecycleScope.launch {
            val user = UserData.value
            // Filtering first keeps the index equal to the position among usable posters: posterId
            // [1, 5, 7] with only 1 and 7 resolvable gives ids [1, 7], so 1 gets isStart and
            // isSelected and 7 gets isEnd. A single id gets all three flags.
            val ids = info.posterId.filter { context.resources.getIdentifier("share_$it", "mipmap", context.packageName) != 0 }
            val items = ids.mapIndexedNotNull { index, id ->
                // poster images are bundled as mipmap resources named "share_<id>"
                val tag = "share_$id"
                val resId = context.resources.getIdentifier(tag, "mipmap", context.packageName)
                if (resId != 0) {
                    CommonShareItem(resId, info).apply {
                        this.user = user
                        if(index == 0) {
                            this.isStart = true
                            this.isSelected = true
                        }
                        if(index == ids.size - 1) this.isEnd = true
                    }
                } else {
                    null
                }
            }
            // Items are appended, not replaced, so this relies on fetchInfo running once, from
            // init.
            adapter.items.addAll(items)
            adapter.notifyDataSetChanged()
        }
    }

    private fun setupView() {
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setDimAmount(0.7f)
        binding.list.adapter = adapter
        binding.list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Selection is recomputed only once scrolling settles. If no item is fully
                // visible, pos is -1 and every item is deselected.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    binding.list.layoutManager?.let {
                        // The cast requires the list's layout manager to be a LinearLayoutManager.
                        val pos = (it as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                        adapter.items.forEachIndexed { index, commonShareItem ->
                            commonShareItem.isSelected = index == pos
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        })
        val pageSnapHelper = PagerSnapHelper()
        pageSnapHelper.attachToRecyclerView(binding.list)
    }

    private fun setupClick() {
        binding.ivClose.click {
            dismiss()
        }
        binding.ivWx.click {
            // Nothing is shared while the list is empty, whether the coroutine has not finished or
            // no poster id resolved.
            if(adapter.items.isEmpty()) return@click
            dismiss()
            shareImage("wxsession")
        }
        binding.ivWxCircle.click {
            if(adapter.items.isEmpty()) return@click
            dismiss()
            shareImage("towxtimeline")
        }
    }

    private fun shareImage(platform: String) = requestPermission(SelectedPosterShare(this, platform))

    /**
     * granted runs only after the storage group is granted. On denial nothing else happens, apart
     * from a log line when the denial is permanent, and by then the dialog is already dismissed.
     */
    private fun requestPermission(granted: () -> Unit) =
        AndPermission.with(activity)
            .runtime()
            .permission(Permission.Group.STORAGE)
            .rationale(DefaultRationale())
            .onDenied {
                if (AndPermission.hasAlwaysDeniedPermission(activity, it)) {
                    XLog.d("onDenied cancel")
                }
            }
            .onGranted {
                granted()
            }
            .start()
}
