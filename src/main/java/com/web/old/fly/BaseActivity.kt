/*
 * Base activity that creates its ImmersionBar after each setContentView that takes a layout
 * resource.
 */
package com.web.old.fly

import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar

/**
 * 页面基类: 布局设置后初始化沉浸式状态栏, 子类可重写 initImmersionBar
 */
open class BaseActivity : AppCompatActivity() {

    lateinit var mImmersionBar: ImmersionBar

    override fun setContentView(layoutResID: Int) {
        // Only this overload does so; setting a View leaves mImmersionBar uninitialized, and
        // reading it then throws.
        super.setContentView(layoutResID)
        initImmersionBar()
    }

    open fun initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this)
    }
}
