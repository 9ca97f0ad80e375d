// Stand-in for XPopup (com.lxj.xpopup), not served by any registry: only the members this app calls, written from its callers.
package com.lxj.xpopup.impl

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.interfaces.OnSelectListener
import com.lxj.xpopup.widget.LoadingView

/** A white rounded card, built in code, as the middle of a popup. */
private fun CenterPopupView.card(title: CharSequence?): LinearLayout {
    val pad = (20 * resources.displayMetrics.density).toInt()
    val box = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(pad, pad, pad, pad / 2)
        background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = pad / 2f }
    }
    if (!title.isNullOrEmpty()) box.addView(TextView(context).apply {
        text = title
        textSize = 18f
        setTextColor(Color.BLACK)
        setTypeface(typeface, Typeface.BOLD)
    })
    addView(box, FrameLayout.LayoutParams(pad * 14, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    return box
}

/** A message with a confirm and (unless hidden) a cancel button. */
class ConfirmPopupView(context: Context) : CenterPopupView(context) {
    internal var title: CharSequence? = null
    internal var content: CharSequence? = null
    internal var cancelText: CharSequence? = null
    internal var confirmText: CharSequence? = null
    internal var confirmListener: OnConfirmListener? = null
    internal var cancelListener: OnCancelListener? = null
    internal var isHideCancel = false

    /**
     * The confirm popup in XPopup is inflated from the library's own layout with text-view
     * buttons. This stub builds a rounded card in code with platform Buttons, so the popup looks
     * different.
     */
    override fun initPopupContent() {
        val box = card(title)
        box.addView(TextView(context).apply { text = content; setTextColor(Color.DKGRAY) })
        val buttons = LinearLayout(context).apply { gravity = Gravity.END }
        if (!isHideCancel) buttons.addView(Button(context).apply {
            text = cancelText ?: context.getString(android.R.string.cancel)
            setOnClickListener { cancelListener?.onCancel(); if (popupInfo.autoDismiss) dismiss() }
        })
        buttons.addView(Button(context).apply {
            text = confirmText ?: context.getString(android.R.string.ok)
            setOnClickListener { confirmListener?.onConfirm(); if (popupInfo.autoDismiss) dismiss() }
        })
        box.addView(buttons)
        popupImplView = box
    }
}

/** A list of choices under a title; a tap hands on its position and text. */
class CenterListPopupView(context: Context) : CenterPopupView(context) {
    internal var title: CharSequence? = null
    internal var data: Array<String> = emptyArray()
    internal var iconIds: IntArray? = null
    internal var selectListener: OnSelectListener? = null

    /**
     * XPopup shows the center list in a RecyclerView with its own row layout. This stub builds one
     * TextView per entry inside a ScrollView, so every row exists at once.
     */
    override fun initPopupContent() {
        val box = card(title)
        val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        data.forEachIndexed { i, item ->
            rows.addView(TextView(context).apply {
                text = item
                setTextColor(Color.BLACK)
                setPadding(0, 24, 0, 24)
                iconIds?.getOrNull(i)?.let { setCompoundDrawablesWithIntrinsicBounds(it, 0, 0, 0) }
                setOnClickListener { selectListener?.onSelect(i, item); if (popupInfo.autoDismiss) dismiss() }
            })
        }
        box.addView(ScrollView(context).apply { addView(rows) })
        popupImplView = box
    }
}

/**
 * A loading popup in the given layout: its first TextView shows the title (hidden when empty),
 * and the style picks which wheel shows: a LoadingView (Spinner) or another ProgressBar.
 */
class LoadingPopupView(context: Context, private val layoutId: Int) : CenterPopupView(context) {
    enum class Style { Spinner, ProgressBar }

    internal var style = Style.Spinner
    private var title: CharSequence? = null
    private var titleView: TextView? = null

    override fun getImplLayoutId() = layoutId

    override fun onCreate() {
        super.onCreate()
        visit(popupImplView)
        setTitle(title)
    }

    private fun visit(v: View) {
        when {
            v is LoadingView -> v.visibility = if (style == Style.Spinner) VISIBLE else GONE
            v is ProgressBar -> v.visibility = if (style == Style.ProgressBar) VISIBLE else GONE
            v is TextView && titleView == null -> titleView = v
            v is ViewGroup -> for (i in 0 until v.childCount) visit(v.getChildAt(i))
        }
    }

    fun setTitle(title: CharSequence?) {
        this.title = title
        titleView?.text = title
        titleView?.visibility = if (title.isNullOrEmpty()) GONE else VISIBLE
    }
}
