/*
 * Centered XPopup confirmation dialog that takes its texts either as strings or as resource ids,
 * with the second constructor resolving the ids and delegating to the first. onCreate binds the
 * layout, fills the four texts and wires both buttons to dismiss the popup before running their
 * callback. With no cancel callback, only the confirm button shows.
 */
package com.brarovik.sgy.dialog

import android.content.Context
import android.view.View
import com.brarovik.sgy.R
import com.brarovik.sgy.databinding.DialogDefaultAlertBinding
import com.brarovik.sgy.extensions.getDp
import com.lxj.xpopup.core.CenterPopupView

class AlertDialog(
    context: Context,
    title: String? = null,
    content: String,
    private val submitAction: () -> Unit,
    private val cancelAction: (() -> Unit)? = null,
    cancelText: String? = null,
    submitText: String? = null,
) :
    CenterPopupView(context) {

    /**
     * 加载实际布局，需要重写实现
     * @return 返回实际布局
     */
    override fun getImplLayoutId() = R.layout.dialog_default_alert

    private lateinit var vb: DialogDefaultAlertBinding
    /**
     * A null title or button text falls back to a default resource; the resource-id constructor
     * always passes resolved strings, so these fallbacks only apply to the string constructor.
     */
    private val title = title ?: context.getString(R.string.hint)
    private val content = content
    private val submitText = submitText ?: context.getString(R.string.sure)
    private val cancelText = cancelText ?: context.getString(R.string.cancel)

    constructor(
        context: Context,
        title: Int = R.string.hint,
        content: Int,
        submitAction: () -> Unit,
        cancelAction: (() -> Unit)? = null,
        cancelText: Int = R.string.cancel,
        submitText: Int = R.string.sure,
    ) : this(
        context,
        context.getString(title),
        context.getString(content),
        submitAction,
        cancelAction,
        context.getString(cancelText),
        context.getString(submitText)
    )

    override fun onCreate() {
        super.onCreate()
        // The binding exists only from this point on, so vb must not be used before onCreate.
        vb = DialogDefaultAlertBinding.bind(popupImplView)
        vb.tvTitle.setText(title)
        vb.tvContent.setText(content)
        vb.tvCancel.setText(cancelText)
        vb.tvConfirm.setText(submitText)
        vb.slConfirm.setOnClickListener {
            // The callback runs once dismissal finishes, not at the moment of the click.
            dismissWith { submitAction() }
        }
        vb.slCancel.setOnClickListener {
            // Cancel still dismisses the popup even when cancelAction is null.
            dismissWith {
                cancelAction?.invoke()
            }
        }

        // Without a cancel action only the confirm button remains, so it takes the bottom corners
        if (cancelAction == null) {
            vb.slCancel.visibility = View.GONE
            vb.slConfirm.setSpecialCorner(0, 0, getDp(10), getDp(10))
        }
    }
}
