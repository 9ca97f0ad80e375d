package com.brarovik.sgy.activity

import android.view.LayoutInflater

import com.brarovik.sgy.databinding.HaxActivityMainBinding

// 绑定方法引用调用
internal object HaxMainActivityInflater : (LayoutInflater) -> HaxActivityMainBinding by (HaxActivityMainBinding::inflate)
