/*
 * Base fragment that inflates a ViewBinding through the factory passed to its constructor. It then
 * calls initView, initEvent and initData in that order once the view exists. Messages go to the
 * host activity only when it is a BaseActivity, and are silently dropped otherwise.
 */
package com.brarovik.sgy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.brarovik.sgy.activity.base.BaseActivity

open class BaseFragment<VB : ViewBinding>(
    private val layoutInflater: (inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) -> VB
) : Fragment() {

    private var viewBinding: VB? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    protected val vb get() = viewBinding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passes false because the fragment manager attaches the returned root itself.
        viewBinding = layoutInflater(inflater, container, false)
        return vb.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()
        initData()
    }

    protected open fun initView() {}

    protected open fun initEvent() {}

    protected open fun initData() {}

    override fun onDestroyView() {
        // Cleared so the binding does not keep the destroyed view tree alive while the fragment
        // instance lives on.
        viewBinding = null
        super.onDestroyView()
    }

    fun showWaring(msg: String) {
        (activity as? BaseActivity<*>)?.showWaring(msg)
    }

    protected fun showSuccess(msg: String) {
        (activity as? BaseActivity<*>)?.showSuccess(msg)
    }
}
