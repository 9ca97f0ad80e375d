package com.brarovik.sgy.fragment.dls

import com.brarovik.sgy.databinding.FragmentDlsSlideChangeBinding
import com.brarovik.sgy.fragment.BaseFragment

/**
 * slide change data fragment
 */
class DlsSlideChangeFragment :
    BaseFragment<FragmentDlsSlideChangeBinding>(FragmentDlsSlideChangeBinding::inflate) {

}
