/*
 * Hosts a WebView page and answers its local events: it saves submitted judge data to a local JSON
 * file, fetches and unpacks exam resource zips, and takes part in the recording and audio events
 * of the base class. Every reply is a JSON object with a status of 1 or 0, sent through
 * mWebView.send under a callback name read from the incoming JSON. loadExamData chooses between
 * downloadExamDataZip and unZipExamDataZip. It makes that choice by checking whether the zip
 * exists, comparing its MD5, and reading a SharedPreferences flag that unZipExamDataZip sets once
 * unpacking succeeds. A later request for the same package then succeeds straight away, without
 * unpacking again.
 */
package com.web.old.fly

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.WindowManager

import androidx.annotation.RequiresApi

import com.syvinix.dataparser.json.CommonJsonBuilder
import com.syvinix.http.common.imp.BaseProgressCallBack
import com.web.old.fly.bean.LoadExamBean
import com.web.old.fly.bean.StartRecordBean
import com.web.old.fly.manager.ResourceManager
import com.web.old.fly.utils.CFileUtils
import com.web.old.fly.utils.CLogger
import com.web.old.fly.utils.FileIOUtils
import com.web.old.fly.utils.GlobalPath
import com.web.old.fly.utils.MD5Util
import com.web.old.fly.utils.SpUtils
import com.web.old.fly.utils.ZipUtils
import com.web.old.fly.view.CommonDialog

import java.io.File

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CommonWebViewAct : BaseWebViewAct() {
    val COMMOM_WEV_TAG = "CommonWebViewAct"
    /**
     * Set to null in onDestroy.
     */
    private var mPlayOperation: AudioPlayService.AudioPlayOperation? = null

    private var globalStopCb = ""
    private var globalEndCb = ""
    private var globalErrCb = ""
    private var globalPlayingCb = ""
    private var globalPlayIsLoop: Boolean = false
    private var globalPlaySeek: Int = 0

    /**
     * False while resumed and true after onStop.
     */
    private var isHide: Boolean = false
    private var mIsRecording = false
    /**
     * Holds the cancelRecordCb value from the most recent cancelRecord call.
     */
    private var mCancelRecordName = ""

    companion object {
        // 拍照后广播的过滤器
        val EXERCISE_PHOTO_BROADCAST_FILTER = "photoReturnResult"
    }

    /**
     * Sets a seamless rotation animation on the decor view's layout params. It then pushes those
     * params back through WindowManager.updateViewLayout, because editing the params object alone
     * does not re-lay out the window.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private fun cancelHorizontalRotation() {
        val params: WindowManager.LayoutParams =
          window.decorView.layoutParams as WindowManager.LayoutParams
        params.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_SEAMLESS
        (getSystemService(Context.WINDOW_SERVICE) as WindowManager).updateViewLayout(
          window.decorView,
          params
        )
    }

    /**
     * Returns true for the event types handled here and passes every other type to the base class.
     */
    @Throws(JSONException::class)
    override fun customizedLocalEvent(type: String, json: String): Boolean {
        Log.e("000000------", "customizedLocalEvent：---type:$type---json：$json")
        CLogger.i("CommonWebViewAct", "localEvent: ====> type=$type json=$json")
        when (type) {
            "showClipIntroduce" -> {
                try {
                    val jb = JSONObject(json)
                    val cb = jb.optString("callback")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
            "startToClip" -> {
                try {
                    val jb = JSONObject(json)
                    val cb = jb.optString("callback")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
            "ek_privacy_back" -> { // 隐私条款提示
                return true
            }
            "needNativeToSubmit" -> {
                // 前端请求原生保存 json 数据
                CLogger.e(COMMOM_WEV_TAG, "type===$type====json===$json")
                // This parse is outside any try, so malformed JSON throws JSONException to the
                // caller. The callback key here is "callBack", unlike "callback" in the other
                // branches.
                val jb = JSONObject(json)
                val cb = jb.optString("callBack")
                // The reply is sent after saveJudgeAgainJson finishes: status 1 once the data is
                // written, status 0 if saving fails.
                val saved = try {
                    // saveJudgeAgainJson rethrows its failures, so saved ends up false whenever
                    // reading, parsing or writing fails.
                    saveJudgeAgainJson(json)
                    true
                } catch (e: Exception) {
                    false
                }
                // The WebView is touched only on the UI thread, so the reply is posted there.
                runOnUiThread {
                    mWebView.send(cb, if (saved) "{ \"status\": 1, \"msg\": \"成功\" }" else "{ \"status\": 0, \"msg\": \"失败\" }")
                }
                return true
            }
        }
        return super.customizedLocalEvent(type, json)
    }

    /**
     * 测评原始数据保存以便于重新再次提交
     */
    private fun saveJudgeAgainJson(json: String) {
        // Appends the submitted object to a JSON array stored in judge.json and rewrites the whole
        // file. For example, a file holding [{"a":1}] plus the input {"b":2} becomes
        // [{"a":1},{"b":2}].
        try {
            // The file name is appended directly, so the file lands inside JUDGE_LOCAL_AGAIN only
            // if that prefix ends with a separator.
            val path = GlobalPath.JUDGE_LOCAL_AGAIN + "judge.json"
            if (!CFileUtils.isFileExists(path)) {
                //不存在文件,就创建
                File(path).createNewFile()
            }
            //JSONArray的解析与创建
            val content = FileIOUtils.readFile2String(path)
            // A newly created or blank file starts a fresh array. Content that is not a JSON array
            // throws and is rethrown below.
            val array = if (content.isNullOrEmpty()) {
                JSONArray()
            } else {
                JSONArray(content)
            }
            //将传入的json数据添加到数组中
            val third = JSONObject(json)
            array.put(third)
            //转换成JSON字符串并保存为文件
            if (!FileIOUtils.writeFileFromString(path, array.toString())) {
                throw java.io.IOException("judge.json 写入失败")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    private fun initEvent() {

    }

    /**
     * Runs from setupData after super.setupData(). The value is null if the intent carries no
     * "url" extra.
     */
    private fun initData() {
        // 接收到的链接url
        mMainUrl = intent.getStringExtra("url")

    }

    // 记录一些错误, 通过 recordErrorCb 发给前端
    private fun recordError(errorCode: String, msg: String) {
        // Always replies under the fixed name "recordErrorCb". Any exception while building or
        // sending the reply is only printed.
        try {
            val json = JSONObject()
            json.put("msg", msg)
            json.put("error_code", errorCode)
            mWebView.send("recordErrorCb", json.toString())
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mIsAppDo = false
    }

    override fun setupData() {
        super.setupData()
        // 加载处理数据
        initData()
        // 加载处理事件监听
        initEvent()
    }

    override fun onResume() {
        super.onResume()
        // 页面显示的标识
        isHide = false
    }

    override fun onStop() {
        super.onStop()
        // 页面隐藏的标识
        isHide = true
    }

    /**
     * Overrides without calling super, so the base implementation does not run for this event.
     */
    override fun globalPlayerSetLoop(json: String) {
    }

    override fun onDestroy() {
        super.onDestroy()
        mPlayOperation = null

    }

    /**
     * Unzips the package in place, with dir as both source folder and target, and passes
     * examBean.key to ResourceManager. showOperationWindow receives 0 on start, 1 on success and 2
     * on failure.
     */
    internal fun unZipExamDataZip(dir: String, file: String, examBean: LoadExamBean) {
        ResourceManager.getInstance().unzipFile(dir, file, dir, examBean.key, object : ZipUtils.UnzipListener{
            override fun unzipError(msg: String?) {
                mDownloadDialog.showOperationWindow(2, "试卷资源解压")
                mDownloadDialog.dismissDownloadWindow()

                // The reply to the front end is posted to the UI thread.
                runOnUiThread {
                    val data = JSONObject()
                    data.put("status", 0)
                    data.put("data", "解压失败")
                    // The error key is spelled "errcode" here but "errCode" in loadExamData and
                    // downloadExamDataZip.
                    data.put("errcode", "")
                    mWebView.send(examBean.errorCb, data.toString())
                    CLogger.e(COMMOM_WEV_TAG, "发送了事件${examBean.errorCb}给前端,====>${data}")
                }
            }

            override fun unzipFinish() {
                mDownloadDialog.showOperationWindow(1, "试卷资源解压")
                mDownloadDialog.dismissDownloadWindow()

                runOnUiThread {
                    val data = JSONObject()
                    data.put("status", 1)
                    data.put("data", "成功")
                    data.put("errcode", "")
                    mWebView.send(examBean.callback, data.toString())
                    val currSp = SpUtils.getResourceSp(applicationContext)
                    // The flag is keyed by pack_url_md5, which is the value loadExamData compares
                    // against the file's MD5 before it reads this flag.
                    currSp.edit().putBoolean(examBean.pack_url_md5, true).apply()
                    CLogger.e(COMMOM_WEV_TAG, "发送了事件${examBean.callback}给前端,====>${data}")
                }
            }

            override fun unzipPing() {
            }

            override fun unzipStart() {
                mDownloadDialog.showOperationWindow(0, "试卷资源解压")
            }

        })
    }

    /**
     * Example decisions: a missing zip is downloaded. A zip whose MD5 matches and whose flag is
     * true is answered at once with "已存在该资源包". A matching zip with a false flag is unzipped. A zip
     * whose MD5 does not match is downloaded again.
     */
    override fun loadExamData(json: String) {
        val examBean = CommonJsonBuilder.toObject(json, LoadExamBean::class.java)
        val url = examBean.url;
        // The name taken from the URL serves both as the local zip name and as the name checked
        // for existence.
        val file = CFileUtils.getFileNameFromUrl(url)
        val path = GlobalPath.EXAM_QUES_PATH

        if (!CFileUtils.isFileExists(path + file) ) { // 需要从网络下载压缩包的情况
            downloadExamDataZip(examBean, path, file)
        } else { // 文件存在, 用zip文件的md5和服务端给的md5匹配, 匹配成功代表这个文件是可用的
            val aFile = File(path + file)
            val md5 = MD5Util.getFileMD5(aFile)
            // 如果md5相同,进行下一步,不相同因为有可能该文件不是最新的, 需要重新网络下载
            if (md5 == examBean.pack_url_md5) {
                // 从sp读取该压缩包是否已经解压过的标识
                val currSp = SpUtils.getResourceSp(applicationContext)
                // The key is the computed MD5, which at this point equals pack_url_md5.
                val boolean = currSp.getBoolean(md5, false)
                if (!boolean) { // 需要解压内容的情况
                    unZipExamDataZip(path, file, examBean)
                } else {  // 可以直接返回成功event回去的情况, 本地已经在sp里面有这个标识了,这个标识已经说明文件可以正常使用了.
                    runOnUiThread {
                        val data = JSONObject()
                        data.put("status", 1)
                        data.put("data", "已存在该资源包")
                        data.put("errCode", "")
                        mWebView.send(examBean.callback, data.toString())
                        CLogger.e(COMMOM_WEV_TAG, "发送了事件${examBean.callback}给前端====> ${data}")
                    }
                }
            } else { // 需要重新下载
                downloadExamDataZip(examBean, path, file);
            }

        }
    }

    /**
     * The download starts only after the user confirms the non-Wi-Fi prompt. onCancel does
     * nothing, so no callback reaches the front end in that case.
     */
    private fun downloadExamDataZip(examBean: LoadExamBean, path: String, file: String) {
        // 需要网络获取 压缩包的
        mDownloadDialog.showNetDialog(object : CommonDialog.DialogClickCallback {
            override fun onCancel() {
            }

            override fun onConfirmDownload() {
                ResourceManager.getInstance()
                    .downloadResource(examBean.url, path, object : BaseProgressCallBack() {
                        override fun onError(errnum: Int, throwable: Throwable) {
                            runOnUiThread {
                                mDownloadDialog.showDownloadFailed("试卷资源包下载失败")
                                val data = JSONObject()
                                data.put("status", 0)
                                data.put("data", throwable.toString())
                                data.put("errCode", errnum.toString())
                                mWebView.send(examBean.errorCb, data.toString())
                                CLogger.e(COMMOM_WEV_TAG, "发送了事件${examBean.errorCb}给前端====> ${data}")
                            }
                        }

                        override fun onProgress(progress: Float, read: Long, total: Long) {
                            // The value is scaled for the dialog, treating progress as a fraction.
                            // For example, 0.42 becomes 42.
                            mDownloadDialog.setPopProgress(progress * 100)
                        }

                        override fun onStart() {
                            mDownloadDialog.resetDownloadWindowLocation()
                            mDownloadDialog.showDownLoadStartWindow()
                        }

                        override fun onSuccess(filePath: String) { // 以下为文件下载完成后的进一步处理
                            mDownloadDialog.showDownloadFinish("试卷资源包下载完成")
                            unZipExamDataZip(path, file, examBean)
                        }

                        override fun onFinish() {
                            super.onFinish()
                            // The download window is dismissed after the base onFinish runs.
                            mDownloadDialog.dismissDownloadWindow()
                        }
                    })
            }
        }, "当前处于非WIFI网络环境下, 继续可能会产生流量, 是否继续")
    }

    /**
     * The back key is always consumed, so it never closes this screen. All other keys go to the
     * base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // 拦截返回键
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    /**
     * The base handler runs first. This method then reads data.name and data.isDingPlay. A parse
     * failure is logged and not rethrown.
     */
    override fun startRecord(json: String) {
        super.startRecord(json)
        CLogger.e(COMMOM_WEV_TAG, "接收到前端启动录音的事件")
        try {
            val bean = CommonJsonBuilder.toObject(json, StartRecordBean::class.java)
            val recordJSONObject = JSONObject(json).optJSONObject("data")

            recordJSONObject?.let {
                val filepath = recordJSONObject.optString("name")
                val isDing = recordJSONObject.optBoolean("isDingPlay")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CLogger.e(COMMOM_WEV_TAG, "录音出错，startRecord=====> ${e.message}")
        }
    }
    private fun recordCancel(isError: Boolean, errorMsg: String) {

    }

    private fun recordStart(name: String) {

    }

    /**
     * The callback name is stored only if parsing succeeds. On failure, the previous value stays.
     */
    override fun cancelRecord(json: String) {
        super.cancelRecord(json)
        try {
            val recordCancelCb = JSONObject(json).optString("cancelRecordCb")  // 取消录音的回调
            mCancelRecordName = recordCancelCb
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The base handler runs first, and then the "id" field is read.
     */
    override fun endRecord(json: String) {
        super.endRecord(json)
        try {
            val recordJSONObject = JSONObject(json).optString("id")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun globalPlayAudio(json: String) {
        super.globalPlayAudio(json)
    }

    override fun globalStopAudio(json: String) {

    }

}
