/*
 * Hosts a web page in an activity and answers its custom bridge events: reading files under the
 * HTML folder, runtime permission requests, cache clearing and audio download paths, with each
 * reply sent to the page as a JSON string through mWebView.send. Permission requests are stored in
 * jsRequestPermissionJson, shown through a rationale dialog, launched through
 * requestJsCustomerPermission and finished by permissionResultCallback, which replies and counts
 * denials. File requests pass through getLocalFile, which checks the path against HTML_PATH, and
 * then readLocalFile, which reads on an IO coroutine and hands the text back on the main thread.
 * The IProgressBar methods delegate to one ProgressDialog that is created in initViews, so they
 * must not be called before it.
 */
package com.web.old.fly

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.syvinix.http.okgoclient.utils.Base64Utils
import com.syvinix.webplugins.EkwWebBaseAct
import com.syvinix.webplugins.jsbridge.EkwJsBridge
import com.web.old.R
import com.web.old.fly.httpPlus.SingleDialogHelper
import com.web.old.fly.httpPlus.interfaces.IProgressBar
import com.web.old.fly.utils.CDisplayUtils
import com.web.old.fly.utils.CFileUtils
import com.web.old.fly.utils.CLogger
import com.web.old.fly.utils.CToastUtils
import com.web.old.fly.utils.FileIOUtils
import com.web.old.fly.utils.GlobalPath
import com.web.old.fly.view.CommonDialog
import com.web.old.fly.view.OralDownLoadDialog
import com.web.old.fly.view.ProgressDialog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Subclasses extend this activity; the recording, audio and exam hooks below do nothing here and
 * only take effect when overridden.
 */
open class BaseWebViewAct : EkwWebBaseAct(), IProgressBar<ProgressDialog> {

    /**
     * Assigned in initDialog; because it is lateinit, show() or dismiss() called before initViews
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mDialogHelper: SingleDialogHelper<ProgressDialog>

    lateinit var mProgressDialog: ProgressDialog

    lateinit var mImmersionBar: ImmersionBar

    /**
     * Created in initDialog and released in onDestroy.
     */
    lateinit var mDownloadDialog: OralDownLoadDialog

    /**
     * Any exception is caught and printed, which leaves the lateinit dialog fields that were not
     * yet assigned unset.
     */
    private fun initDialog() {
        try {
            mDownloadDialog = OralDownLoadDialog(this)
            mProgressDialog = ProgressDialog(this@BaseWebViewAct)
            mProgressDialog.setText("载入中...")
            // The helper hands back the same ProgressDialog instance that this activity's own
            // getDialog returns, so both paths control one dialog.
            mDialogHelper = object : SingleDialogHelper<ProgressDialog>() {
                override fun getDialog(): ProgressDialog {
                    return mProgressDialog
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dispatches on the event type; handled types return true, and unknown types plus the
     * playAudio path fall through to the base bridge.
     */
    override fun customizedLocalEvent(type: String, json: String): Boolean {
        when (type) {
            "loadQuesData" -> {
                // Passing true makes getLocalFile parse the file as a JSON object and put that
                // object into the reply's data field.
                getLocalFile(json, true)
                return true
            }
            "requestPermission" -> {
                // The handler runs on the UI thread because it shows dialogs and calls
                // mWebView.send; parse errors are only printed, so a malformed request gets no
                // reply.
                runOnUiThread {
                    try {
                        val data = JSONObject(json)
                        // Stored so that permissionResultCallback, which runs later from a dialog
                        // or from the launcher result, knows the permission name and callback; a
                        // new request made before the first one finishes overwrites it.
                        jsRequestPermissionJson = data
                        val name = data.optString("permissionName")
                        // A missing key also gives an empty name from optString, so both cases get
                        // a status 0 reply.
                        if (name.isEmpty()) {
                            val result = JSONObject()
                            result.put("status", 0)
                            result.put("isGrand", false)
                            result.put("permissionName", data.optString("permissionName"))
                            result.put("msg", "权限名不能为空")
                            mWebView.send(data.optString("callback"), result.toString())
                            return@runOnUiThread
                        }
                        when (name) {
                            "push" -> {//通知权限
                                val notify = NotificationManagerCompat.from(this@BaseWebViewAct)
                                val isNotify = notify.areNotificationsEnabled()
                                // Type defaults to 1, which shows the rationale dialog and, on
                                // confirm, opens the notification settings; on this branch no
                                // reply is sent to the page. Any other type reports the current
                                // notification state at once.
                                if (data.optInt("type", 1) == 1) {
                                    showPermissionDialog(
                                        "通知",
                                        this@BaseWebViewAct.resources.getString(R.string.perm_hint_notify),
                                        object : CommonDialog.DialogClickCallback {
                                            override fun onConfirmDownload() {
                                                showNotificationPermission()
                                            }

                                            override fun onCancel() {
                                            }
                                        })
                                    return@runOnUiThread
                                } else {
                                    val result = JSONObject()
                                    result.put("status", 1)
                                    result.put("isGrand", isNotify)
                                    result.put("permissionName", "push")
                                    result.put("msg", if (isNotify) "授权成功" else "授权失败")
                                    runOnUiThread {
                                        mWebView.send(jsRequestPermissionJson.optString("callback"), result.toString())
                                    }
                                    return@runOnUiThread
                                }
                            }
                            "record" -> {//录音权限
                                val permission = Manifest.permission.RECORD_AUDIO
                                // When the permission is already granted, the request skips the
                                // dialog and is answered as granted, which also resets its denial
                                // count.
                                if (ContextCompat.checkSelfPermission(this@BaseWebViewAct, permission) != PackageManager.PERMISSION_GRANTED) {
                                    // 请求权限
                                    showPermissionDialog(
                                        "麦克风",
                                        this.resources.getString(R.string.perm_hint_record),
                                        object : CommonDialog.DialogClickCallback {
                                            override fun onCancel() {
                                                // Declining the rationale dialog counts as a denial,
                                                // the same as a refusal in the system prompt.
                                                permissionResultCallback(false)
                                            }

                                            override fun onConfirmDownload() {
                                                // The system prompt's result comes back through
                                                // requestJsCustomerPermission.
                                                requestJsCustomerPermission.launch(permission)
                                            }
                                        })

                                    return@runOnUiThread
                                }
                                permissionResultCallback(true)
                                return@runOnUiThread
                            }
                            "camera" -> {//相机权限
                                val permission = Manifest.permission.CAMERA
                                if (ContextCompat.checkSelfPermission(this@BaseWebViewAct, permission) != PackageManager.PERMISSION_GRANTED) {
                                    // 请求权限
                                    showPermissionDialog("相机",
                                        resources.getString(R.string.perm_hint_camera),
                                        object : CommonDialog.DialogClickCallback {
                                            override fun onCancel() {
                                                permissionResultCallback(false)
                                            }

                                            override fun onConfirmDownload() {
                                                requestJsCustomerPermission.launch(permission)
                                            }
                                        })
                                    return@runOnUiThread
                                }
                                permissionResultCallback(true)
                                return@runOnUiThread
                            }
                            else -> {
                                // Names other than push, record and camera get a status 0 reply.
                                val result = JSONObject()
                                result.put("status", 0)
                                result.put("isGrand", false)
                                result.put("permissionName", data.optString("permissionName"))
                                result.put("msg", "权限名错误")
                                mWebView.send(data.optString("callback"), result.toString())
                                return@runOnUiThread
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Returns at once; the reply to the page is sent later from the posted block or
                // from a permission result.
                return true
            }
            "getLocalFile" -> {
                // Passing false makes readLocalFile Base64-encode the raw bytes, so binary files
                // can be sent to the page as text.
                getLocalFile(json, false)
                return true
            }
            "cleanNativeCache" -> {//清除缓存   type   exam,  record
                // For "exam" and "record" the folder is deleted and status 0 means deleted, status
                // 1 means deleteFile returned false; any other type gets no reply.
                try {
                    val data = JSONObject(json)
                    val type = data.optString("type")
                    val callback = data.optString("callback")
                    if (type == "exam") {
                        runOnUiThread {
                            val delete = CFileUtils.deleteFile(GlobalPath.EXAM_QUES_PATH)
                            val result = JSONObject()
                            if (delete) {
                                result.put("status", 0)
                                result.put("msg", "缓存清理成功")
                            } else {
                                result.put("status", 1)
                                result.put("msg", "没有缓存")
                            }
                            mWebView.send(callback, result.toString())
                        }
                    } else if (type == "record") {
                        runOnUiThread {
                            val delete = CFileUtils.deleteFile(GlobalPath.RECORD_PATH)
                            val result = JSONObject()
                            if (delete) {
                                result.put("status", 0)
                                result.put("msg", "缓存清理成功")
                            } else {
                                result.put("status", 1)
                                result.put("msg", "没有缓存")
                            }
                            mWebView.send(callback, result.toString())
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
            //加载下载试题数据
            "loadExamData" -> {
                loadExamData(json)
                return true
            }
            "playAudio" -> {
                try {
                    val data = JSONObject(json)
                    // A local play with a relative src points downloads at the src's folder under
                    // HTML_PATH: for example, if getFileNameFromUrl returns "a.mp3" for
                    // "audio/a.mp3", downloadPath becomes HTML_PATH + "audio/". replace removes
                    // every occurrence of the name, and a local play without src keeps the
                    // previous downloadPath.
                    if (data.has("playLocalFile") && data.optBoolean("playLocalFile")) {
                        if (data.has("src")) {
                            val src = data.optString("src")
                            if (!src.startsWith("http")) {
                                val fileName = CFileUtils.getFileNameFromUrl(src)
                                mJsCommonData.downloadPath = GlobalPath.HTML_PATH + src.replace(fileName, "")
                            } else {
                                mJsCommonData.downloadPath = GlobalPath.HTML_DOWNLOAD
                            }
                        }
                    } else {
                        mJsCommonData.downloadPath = GlobalPath.HTML_DOWNLOAD
                    }
                    // The updated common data is pushed to the bridge before the base class
                    // handles the same playAudio event.
                    EkwJsBridge.setCommData(mJsCommonData)
                    return super.customizedLocalEvent(type, json)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // On a parse error the event is reported as handled, so the base class is not
                    // called.
                    return true
                }
            }
            else -> return super.customizedLocalEvent(type, json)
        }
    }

    open fun loadExamData(json: String) {
    }

    /**
     * Empty hook; the requestRecord result calls startRecord with recordJson once the microphone
     * is granted.
     */
    open fun globalPlayerSetLoop(json: String) {

    }

    open fun startRecord(json: String) {

    }

    open fun endRecord(json: String) {
    }

    open fun cancelRecord(json: String) {

    }

    open fun globalStopAudio(json: String) {
    }

    open fun globalPlayAudio(json: String) {
    }

    /**
     * Reads src, callBack and errorCb from the request and resolves src against HTML_PATH. Success
     * replies carry status 1 and either a parsed JSON object or Base64 text; failures carry status
     * 0 and a message in data, sent to errorCb.
     */
    open fun getLocalFile(json: String, sendDataWithJson: Boolean) {
        // Declared outside the try so that sendFailure works from the outer catch and from the
        // asynchronous read callbacks.
        var errCallBack = ""
        fun sendFailure(data: String) {
            val failedJson = JSONObject()
            failedJson.put("status", 0)
            failedJson.put("data", data)
            sendEvent(errCallBack, failedJson.toString())
        }
        try {
            val localPrefix = GlobalPath.HTML_PATH
            val data = JSONObject(json)
            val src = data.optString("src")
            val successCallBack = data.optString("callBack")
            errCallBack = data.optString("errorCb")
            val filePath = localPrefix + src
            // Rejects paths that leave the HTML folder: for example, src "../x" canonicalizes to a
            // sibling of HTML_PATH and gets a "文件不存在" failure instead of being read.
            if (!isInsideFolder(localPrefix, filePath)) {
                sendFailure("文件不存在")
                return
            }

            // Needs Base64 exactly when the caller did not ask for JSON data.
            readLocalFile(
                filePath,
                !sendDataWithJson,
                onSuccess = { fileString ->
                    val successJson = JSONObject()
                    successJson.put("status", 1)
                    if (sendDataWithJson) {
                        // Runs on the main thread after the read; if the file is not valid JSON
                        // the error callback is sent instead.
                        val fileObj = try {
                            JSONObject(fileString)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            sendFailure("文件读取错误-" + e.message)
                            return@readLocalFile
                        }
                        successJson.put("data", fileObj)
                    } else {
                        successJson.put("data", fileString)
                    }
                    sendEvent(successCallBack, successJson.toString())
                },
                onError = { failedMsg -> sendFailure(failedMsg) }
            )
        } catch (e: Exception) {
            e.printStackTrace()
            sendFailure("文件读取错误-" + e.message)
        }
    }

    private fun isInsideFolder(basePath: String, filePath: String): Boolean {
        // A separator is appended to the base so that a sibling such as "/a/html2/x" does not
        // match base "/a/html"; canonicalFile resolves "." and ".." segments before the prefix
        // check.
        val base = File(basePath).canonicalFile.path.trimEnd(File.separatorChar) + File.separator
        val target = File(filePath).canonicalFile.path
        return target.startsWith(base)
    }

    /**
     * Set by the requestRecord result; recordJson is the request handed to startRecord after a
     * grant.
     */
    var hasRecordPermission = false

    var recordJson: String = ""


    /**
     * Activity result launchers are registered as property initializers because
     * registerForActivityResult must be called before the activity reaches STARTED.
     */
    private val requestRecord = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        hasRecordPermission = isGranted
        if (!isGranted) {
            CToastUtils.show("请开启录音权限", true)
        } else {
            startRecord(recordJson)
        }
    }

    /**
     * Reuses one CommonDialog, and each call replaces its text, title and callback, so only the
     * most recent request's callback stays attached.
     */
    private fun showPermissionDialog(title: String, content: String, callback: CommonDialog.DialogClickCallback) {
        if (permissionDialog == null) permissionDialog = CommonDialog(this@BaseWebViewAct)
        permissionDialog?.apply {
            setDialogContent(content, resources.getString(R.string.perm_disagree), resources.getString(R.string.perm_agree))
            setDialogTitle("获取[${title}]权限")
            setDownloadWarningCallback(callback)
            show()
        }
    }


    override fun onDestroy() {
        // The lateinit download dialog is released first, then the permission dialog is dismissed,
        // before super.onDestroy tears down the activity.
        mDownloadDialog.releaseDownloadWindow()
        permissionDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * From Android O the app is named by the android.provider.extra.APP_PACKAGE extra; from
     * Lollipop to N the app_package and app_uid extras are used; below Lollipop no intent is built
     * and the general app details screen opens instead.
     */
    internal fun showNotificationPermission() {
        var intent: Intent? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = Intent().apply {
                action = "android.settings.APP_NOTIFICATION_SETTINGS"
                putExtra("android.provider.extra.APP_PACKAGE", packageName)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = Intent().apply {
                action = "android.settings.APP_NOTIFICATION_SETTINGS"
                putExtra("app_package", packageName)
                putExtra("app_uid", applicationInfo.uid)
            }
        }
        if (intent != null) {
            startActivity(intent)
        } else {
            // 通用
            val goAppDetailIntent = Intent()
            goAppDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            goAppDetailIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            goAppDetailIntent.data = Uri.fromParts("package", packageName, null)
            startActivity(goAppDetailIntent)
        }
    }

    /**
     * Counts denials per permission name, held in memory only for this activity instance.
     */
    private val permissionDeniedCountMap = HashMap<String, Int>()

    private var permissionDialog: CommonDialog? = null
    private var jsRequestPermissionJson: JSONObject = JSONObject()

    /**
     * A grant resets the name's count to 0 and a denial increments it. For example, a first denial
     * gives count 1 and only a reply, and a second gives count 2, a reply and the settings dialog.
     * Replies always carry status 1 with isGrand set to the result.
     */
    fun permissionResultCallback(isGranted: Boolean) {
        // The name comes from the stored request, not from the permission that was launched, so
        // results are attributed to the latest request.
        val name = jsRequestPermissionJson.optString("permissionName")
        var deniedCount = if (permissionDeniedCountMap.containsKey(name)) permissionDeniedCountMap[name]!! else 0
        if (isGranted) {
            permissionDeniedCountMap[name] = 0
        } else {
            permissionDeniedCountMap[name] = ++deniedCount
        }
        val result = JSONObject()
        result.put("status", 1)
        result.put("isGrand", isGranted)
        result.put("permissionName", name)
        result.put("msg", when (isGranted) {
            true -> "授权成功"
            false -> "授权失败"
        })
        runOnUiThread {
            mWebView.send(jsRequestPermissionJson.optString("callback"), result.toString())
        }
        // Only denials counted since the last grant trigger this; from the second one on, each
        // further denial shows the dialog again.
        if (!isGranted && deniedCount >= 2) {//拒绝两次才跳转
            when (name) {
                "push" -> {
                    showPermissionReason("我们需要您授权\"通知权限\"，用于获取消息提醒，请前往设置", "获取通知权限")
                }
                "record" -> {
                    showPermissionReason("我们需要您授权\"录音权限\"，用于口语题型录音，请前往设置", "获取录音权限")
                }
                "camera" -> {
                    showPermissionReason("我们需要您授权\"相机权限\"，用于拍拍练，请前往设置", "获取拍照权限")
                }
            }
        }
    }

    private val requestJsCustomerPermission = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        // Each system permission result, granted or not, goes through permissionResultCallback.
        permissionResultCallback(it)
    }

    /**
     * Builds a new dialog on every call; confirming opens this app's details page in system
     * settings, and cancelling only closes it.
     */
    private fun showPermissionReason(reason: String, title: String) {
        val permissionReasonDialog = CommonDialog(this@BaseWebViewAct)
        permissionReasonDialog.setDialogContent(reason, "取消", "去设置")
        permissionReasonDialog.setDownloadWarningCallback(object : CommonDialog.DialogClickCallback {
            override fun onConfirmDownload() {
                val goAppDetailIntent = Intent()
                goAppDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                goAppDetailIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                goAppDetailIntent.data = Uri.fromParts("package", packageName, null)
                startActivity(goAppDetailIntent)
            }

            override fun onCancel() {

            }

        })
        permissionReasonDialog.setDialogTitle(title)
        permissionReasonDialog.show()
    }

    /**
     * The existence check runs on the caller's thread, so a missing file calls onError
     * synchronously. The read runs on Dispatchers.IO in lifecycleScope, so it is cancelled with
     * the activity, and in that case onSuccess is never called.
     */
    fun readLocalFile(
        filePath: String,
        needBase64: Boolean = false,
        onSuccess: ((String) -> Unit)?,
        onError: ((String) -> Unit)?
    ) {
        if (CFileUtils.isFileExists(filePath)) {
            // The try covers launching the coroutine.
            try {
                lifecycleScope.launch(Dispatchers.IO) {
                    val file =
                        async {
                            // With needBase64 the file's bytes are Base64-encoded; otherwise the
                            // file is read as a string.
                            if (needBase64) Base64Utils.encode(
                                FileIOUtils.readFile2BytesByStream(File(filePath))
                            ) else FileIOUtils.readFile2String(filePath)
                        }
                    // Switches back to the main thread so that onSuccess can call into the
                    // WebView.
                    withContext(Dispatchers.Main) {
                        onSuccess?.invoke(file.await())
                    }
                }
            } catch (e: Exception) {
                onError?.invoke("文件读取错误")
            }
        } else {
            onError?.invoke("文件不存在")
        }
    }

    private fun setCommonData() {
        // Fills the common bridge data only when none exists yet, so values already set are not
        // overwritten.
        if (null == mJsCommonData) {
            mJsCommonData = EkwJsBridge.CommonData().apply {
                uid = InitHolder.getInstance().getUid()
                token = InitHolder.getInstance().getToken()
                // Plain HTTP is selected, and downloads default to HTML_DOWNLOAD until a playAudio
                // event changes the path.
                useHttps = false
                httpParams.putAll(InitHolder.getInstance().httpParams)
                httpHeaders = InitHolder.getInstance().httpHeaders
                downloadPath = GlobalPath.HTML_DOWNLOAD
            }
        }
    }

    override fun setupData() {
        // The base setup runs first, then the common data is filled if it is still null.
        super.setupData()
        setCommonData()
    }

    override fun onNetProxySuccess(url: String?, reqData: String?, result: String?, duration: Long) {
        try {
            // The response's code is parsed and then discarded; a result that is not JSON only
            // prints a stack trace, and the log line below is written either way.
            JSONObject(result).optInt("code")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        CLogger.e("BaseWebViewAct", "url=====>$url   reqData=====> $reqData  result=====>$result")
    }

    override fun onNetProxyFailed(url: String?, reqData: String?, errCode: Int, errMsg: String?, duration: Long) {
        CLogger.e("BaseWebViewAct", "url=====>$url   reqData=====> $reqData  errCode=====>$errCode  errMsg=====>$errMsg")
    }

    /**
     * Posts the send and the log to the UI thread when called off the main looper, and sends
     * directly when already on it, so callers on any thread can reply to the page.
     */
    fun sendEvent(event: String, msg: String) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            runOnUiThread {
                mWebView.send(event, msg)
                CLogger.e("sendEvent", "发送了事件${event}给前端,====>$msg")
            }
        } else {
            mWebView.send(event, msg)
            CLogger.e("sendEvent", "发送了事件${event}给前端,====>$msg")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to the window; on older versions
        // the title bar is removed instead, which must also happen before any content is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.setTheme(R.style.AppThemeBase)
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        super.onCreate(savedInstanceState)
    }

    open fun initImmersionBar() {
        try {
            // Failures are caught and printed, which leaves mImmersionBar unassigned.
            mImmersionBar = ImmersionBar.with(this)
            mImmersionBar.navigationBarEnable(false)
                .statusBarDarkFont(true, 0.5f)
                .init()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initViews() {
        // The base views are created first, then the immersion bar and the dialogs, so the
        // IProgressBar methods work only after this call.
        super.initViews()
        initImmersionBar()
        initDialog()
        mAgainLoadingView.let {
            // Restyles the retry view; its child at index 2 must be a TextView and the view itself
            // a LinearLayout, or the casts throw.
            it.findViewById<ImageView>(R.id.loadin_icon_iv)!!.setImageResource(R.mipmap.again_loading)
            (it as LinearLayout)[2].let { childView ->
                (childView as TextView).setTextColor(Color.parseColor("#0D2236"))
                childView.typeface = Typeface.DEFAULT_BOLD
            }
            mAgainLoadTv.setTextColor(Color.parseColor("#0D2236"))
            mAgainLoadTv.typeface = Typeface.DEFAULT_BOLD
        }
    }

    override fun getDialog(): ProgressDialog {
        return mProgressDialog
    }

    override fun show() {
        mDialogHelper.show()
    }

    /**
     * Shows the dialog with the single character as its text.
     */
    override fun show(character: Char) {
        mProgressDialog.setText(character.toString())
        mDialogHelper.show()
    }

    override fun show(character: Int) {
        // The Int is passed straight to ProgressDialog.setText before the dialog is shown.
        mProgressDialog.setText(character)
        mDialogHelper.show()
    }

    override fun dismiss() {
        mDialogHelper.dismiss()
    }

    /**
     * Sizes the loading image to 88 dp square and sets its animation drawable; the cast requires
     * that mLoadIv sits in a LinearLayout, and nothing happens when mLoadIv is null.
     */
    override fun startLoadAnim() {
        mLoadIv?.apply {
            val layoutParams = this.layoutParams as LinearLayout.LayoutParams
            layoutParams.width = CDisplayUtils.dp2px(88f)
            layoutParams.height = CDisplayUtils.dp2px(88f)
            this.layoutParams = layoutParams
            setBackgroundResource(R.drawable.loading_bg)
            setImageResource(R.drawable.page_loading_anim)
        }
    }
}
