package com.brarovik.sgy.activity

// 普通 lambda 在这里无捕获，生成成单例对象
private object HaxMainActivityCoroutineLambda1 : () -> Unit by {}
