package com.brarovik.sgy.fragment.pedal

import com.brarovik.sgy.databinding.FragmentDlsSlideChangeBinding
import com.brarovik.sgy.fragment.BaseFragment

/**
 * slide change data fragment
 */
class PedalSlideChangeFragment :
    BaseFragment<FragmentDlsSlideChangeBinding>(FragmentDlsSlideChangeBinding::inflate) {

}
