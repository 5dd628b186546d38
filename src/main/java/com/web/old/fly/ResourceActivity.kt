/*
 * Shows a loading screen while ResourceManager checks for and unpacks the HTML resource package,
 * then opens MainActivity. Two sources report the outcome: FlushZipCallback's unzip events and the
 * htmlResourceSuccess LiveData. Either one success path calls gotoMain, which records htmlCanUse
 * as true and replaces this screen. Failures show a message and reveal an exit button that shuts
 * down ResourceManager.
 */
package com.web.old.fly

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.web.old.R
import com.web.old.fly.manager.ResourceManager
import com.web.old.fly.utils.SpUtils
import com.web.old.fly.utils.ZipUtils

import java.lang.ref.WeakReference

class ResourceActivity : BaseActivity() {

    lateinit var tvMessage: TextView
    lateinit var tvExit: TextView

    /**
     * initView must run before the other two calls, because the observer and the unzip callbacks
     * write to the lateinit text views through runError.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_flush)
        initView()
        initObserve()
        checkHtmlResource()
    }

    /**
     * 检测html资源更新包是否使用
     */
    private fun checkHtmlResource() {
        ResourceManager.getInstance().checkResourceUpdate(
            FlushZipCallback(this),//下载解压过程回调
            InitHolder.getInstance().token,
            InitHolder.getInstance().serverVersion,
            InitHolder.getInstance().appUnique,
            InitHolder.getInstance().appProduct,
            InitHolder.getInstance().appVersion
        )
    }

    /**
     * 回调解压当前状态 回调接口
     */
    class FlushZipCallback(act: ResourceActivity) : ZipUtils.UnzipListener {
        //页面activity弱引用, 以免请求回来时activity已经销毁
        private val weakReference: WeakReference<ResourceActivity> = WeakReference(act)

        /**
         * Unzip start and progress events change nothing on screen.
         */
        override fun unzipStart() {

        }

        override fun unzipPing() {

        }

        /**
         * If the activity has already been collected, the event is dropped. Otherwise the flag is
         * written and the screen moves on, on the UI thread.
         */
        override fun unzipFinish() {
            weakReference.get()?.run {
                runOnUiThread {
                    //文件解压完成, 后续操作
                    SpUtils.getResourceSp(applicationContext).edit().putBoolean("htmlCanUse", true).apply()
                    gotoMain()
                }
            }
        }

        /**
         * Records htmlCanUse as false and shows the error message together with the exit button.
         */
        override fun unzipError(msg: String) {
            weakReference.get()?.run {
                runOnUiThread {
                    //文件解压过程失败, 后续操作
                    SpUtils.getResourceSp(applicationContext).edit().putBoolean("htmlCanUse", false).apply()
                    Log.e("000000------", "initView：---:---unzipError")
                    runError(true, msg)
                }
            }
        }
    }

    /**
     * Finishing after startActivity removes this screen, so MainActivity cannot navigate back to
     * it.
     */
    private fun gotoMain() {
        SpUtils.getResourceSp(applicationContext).edit().putBoolean("htmlCanUse", true).apply()
        val intent = Intent(this@ResourceActivity, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun initObserve() {
        //监听资源下载的结果,判断是否成功,成功后进行后续操作
        ResourceManager.getInstance().htmlResourceSuccess.observe(
            this
        ) { success: Boolean ->
            if (success) {
                //成功后,跳转到前端页面
                gotoMain()
            } else {
                //失败,提示用户退出重进
                Log.e("000000------", "initView：---:---htmlResourceSuccess" + tvMessage.text)
                runError(true, "加载出错\n请退出重试")
            }
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_message)!!.apply {
            tvMessage = this
        }
        findViewById<TextView>(R.id.tv_exit)!!.apply {
            tvExit = this
            // Starting state: the loading text shows and the exit button is hidden.
            runError(false, "内容获取中…")
            setOnClickListener {
                // Shuts down ResourceManager before closing the screen.
                ResourceManager.getInstance().onDestroy()
                finish()
            }
        }
    }

    /**
     * true reveals the exit button and false hides it. The message is replaced in both cases.
     */
    private fun runError(boolean: Boolean, message: String) {
        tvMessage.text = message
        tvExit.visibility = if (boolean) View.VISIBLE else View.GONE
    }

    /**
     * The back key is consumed, so this screen can only be left through the exit button or
     * gotoMain.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        //沉浸式-全屏模式-黑色的状态栏字体
        mImmersionBar.statusBarView(R.id.top_bar).statusBarDarkFont(true, 0.5f).init()
    }
}
