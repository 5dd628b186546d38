/*
 * Bridges a Flutter method channel named "speech_engine" to a native recorder and a speech-scoring
 * engine. onMethodCall sends plain recording to RecordManager and scoring to SpeechEngineManager,
 * either straight to its engine or through withEngine with a callback whose onReady sets up the
 * recorder and starts evaluation. Recorder and engine events can arrive on other threads, so they
 * are posted to mainHandler before being sent to Dart as recordStart, recordFinish, recordError,
 * scoreFinish or scoreError. channel is assigned only in onAttachedToEngine, so every path that
 * invokes it needs the plugin attached first, and scoring of an existing file runs on a single
 * background thread.
 */
package app.recorder

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.annotation.NonNull

import com.syvinix.config.ConfigEntity
import com.syvinix.dataparser.json.CommonJsonBuilder
import com.syvinix.engine.JustRecordCallback
import com.syvinix.engine.RecordCallback
import com.syvinix.engine.RecordEngineFactory
import com.syvinix.engine.RecordResult
import com.syvinix.engine.StartRecordBean
import com.syvinix.utils.ContextUtils
import com.syvinix.utils.DataConversionUtils

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.util.concurrent.Executors

class SpeechEnginePlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
     /**
      * Bound to the main looper; each channel.invokeMethod triggered by an engine or recorder
      * event is posted through it, and the nested callback classes reach it through their plugin
      * reference.
      */
     val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single thread, so queued evaluateAudio requests run one at a time in the order they
     * arrive.
     */
    private val executor = Executors.newSingleThreadExecutor()// 用于执行评估任务的线程池



    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPluginBinding) {

        // Done before the handler is registered, so it is complete before any method call can
        // arrive.
        ContextUtils.init(flutterPluginBinding.applicationContext)
        // The name must equal the MethodChannel name used on the Dart side, and this is the only
        // channel the plugin opens.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "speech_engine")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
        // Clearing the handler stops calls from Dart reaching onMethodCall after detach.
        channel.setMethodCallHandler(null)
    }


    override fun onMethodCall(call: MethodCall, result: Result) {

        when (call.method) {

            "initRecorder" -> {

                // The argument map is turned into JSON and parsed back so its keys land on
                // ConfigEntity fields; the cast throws if arguments is null or not a HashMap.
                val inOrUpdate = CommonJsonBuilder.fromJson(CommonJsonBuilder.toJson(call.arguments as HashMap<*, *>), ConfigEntity::class.java)
                val initCallback = InitRecorderCallback(result, mainHandler)
                // The result for initRecorder is answered on the main thread once the engine
                // reports whether it is ready.
                SpeechEngineManager.getInstance().initOrUpdate(initCallback, inOrUpdate)
            }
            "evaluateAudio"->{
                // Moved off the platform thread; evaluateAudio posts its own replies back through
                // mainHandler.
                executor.execute { evaluateAudio(call) }
            }
            "cancelEvaluateAudio"->{
                // Only recordAudio's stop path, initRecorder and getPlatformVersion reply through result; the
                // other branches report back, if at all, by invoking channel methods such as
                // recordStart, scoreFinish or scoreError.
                cancelEvaluate()
            }

            "recordAndEvaluate" -> {
                // Runs on the platform thread; the engine is set up later, inside the callback
                // handed to withEngine.
                startRecordAndEvaluate(call)
            }

            "recordAudio" -> {
                print("recordAudio")
                startRecording(call)
            }
            "stopRecordAudio" -> {
                // Answers result at once; the recorded file's path and name reach Dart separately
                // through recordFinish when the recorder's finish callback fires.
                stopRecording(call,result)

            }
            "cancelRecordAndEvaluate" -> {
                // Uses the manager's engine directly, so unlike the withEngine paths it does not
                // wait for initialisation.
                cancelRecordAndEvaluate(call)
            }
            "cancelRecordAudio" -> {
                cancelRecording(call,result)
            }
            "stopRecordAndEvaluate" -> {
                stopRecordAndEvaluate(call)
            }
            "getPlatformVersion" -> {
                print("getPlatformVersion")
                result.success("Android " + Build.VERSION.RELEASE)
            }
            else -> {
                // Dart sees an unknown method name as a MissingPluginException.
                result.notImplemented()
            }
        }
    }

    //取消评估录音
    fun cancelEvaluate() {
        // Once withEngine supplies a ready recorder, its callback is set to null, detaching the
        // listener installed by the start paths; if the engine reports not ready, nothing happens.
        SpeechEngineManager.getInstance().withEngine(CancelEvaluateCallback())
    }
    //取消的录音
    fun cancelRecording(call: MethodCall, result: Result) {
        // Cancels the RecordManager recording started by recordAudio, not the engine recording
        // used for scoring.
        RecordManager.getInstance().cancel()
    }
    //取消的评估录音
    fun cancelRecordAndEvaluate(call: MethodCall) {
        val engine = SpeechEngineManager.getInstance().engine
        engine.cancelRecording()
    }
    //停止评估录音
    fun stopRecordAndEvaluate(call: MethodCall) {
        // Stops the engine recording begun by recordAndEvaluate; any score goes through the
        // ScoreRecordListener installed at start.
        SpeechEngineManager.getInstance().engine.stopRecording(mainHandler)
    }

    //录音类型转换为引擎类型码
    fun getRecordTypeCode(recordType: String): Int {
        // Maps the Dart record type to the engine code passed to evaluate: "word" gives 2, "alpha"
        // gives 8, and "paragraph" as well as any unknown string gives 1.
        return when (recordType) {
            "sentence" -> 0
            "word" -> 2
            "multiAnswer" -> 5
            "retellStory" -> 6
            "oralAnswerPic" -> 7
            "alpha" -> 8
            "paragraph" -> 1
            else -> 1
        }
    }

    /**
     * 停止录音
     */
    fun stopRecording(call: MethodCall, result: MethodChannel.Result) {
        RecordManager.getInstance().stopRecord()

        // Replies with an empty string right after stopRecord returns, before the recording
        // finishes.
        result.success("")

    }
    fun startRecordAndEvaluate(call: MethodCall) {
        // A missing record_bean yields scoreError carrying only errorMsg, with no errorCode, and
        // nothing is sent to the engine.
        if (call.argument<String>("record_bean") == null) {
            val arguments: MutableMap<String, String?> = HashMap()
            arguments["errorMsg"] = "record_bean=null"
            mainHandler.post {
                channel.invokeMethod("scoreError", arguments)
            }
            return
        }
        val json = call.argument<String>("record_bean")
        Log.i("speechengine", "json=====:$json")
        // The callback keeps the raw JSON; it is parsed only in onReady, once the engine is ready.
        val callback = StartRecordAndEvaluateCallback(json,this)
        SpeechEngineManager.getInstance().withEngine(callback)
    }
    //开始录音
    fun startRecording(call: MethodCall) {
        print("0000:"+ call.method);
        val ding: Boolean = call.argument<Boolean>("ding") ?: true
        // A missing name becomes an empty string, which the isNotBlank check below rejects.
        var fileName: String? =call.argument<String>("name")
        if(fileName==null){
            fileName=""
        }
        val filePath: String? = call.argument<String>("path")
        // A null path only reports recordError here; execution continues and startRecord is still
        // called with a null path if the name is not blank.
        if(filePath==null)
        {
            // Not posted through mainHandler, because onMethodCall already runs on the platform
            // thread.
            channel.invokeMethod("recordError", "path为空");
        }

        io.flutter.Log.e("aaaasda",  "0000:"+filePath+fileName);

        // With a blank or missing name no recording starts and Dart receives no event at all.
        if(fileName.isNotBlank()){
        // Recorder events may arrive off the main thread, so each forwarding callback posts to
        // mainHandler before invoking the channel.
        RecordManager.getInstance().startRecord(fileName,filePath, object : JustRecordCallback {
            override fun onStartJustRecord(desFilePath: String, fileName: String) {
                mainHandler.post {
                    channel.invokeMethod("recordStart", "")
                }
            }
            // A cancelled recording sends no event to Dart.
            override fun onCancelJustRecord(deleteFile: Boolean, fileName: String) {

            }

            override fun onErrorJustRecord(errorMsg: String) {
                val arguments: MutableMap<String, String?> = HashMap()
                arguments["errorMsg"] = errorMsg
                mainHandler.post {
                    channel.invokeMethod("recordError", arguments)
                }
            }

            // Dart receives only the path and name; the sec duration is not forwarded.
            override fun onFinishJustRecord(desFilePath: String,sec:Long,fileName:String) {
                val arguments: MutableMap<String, String?> = HashMap()
                arguments["filePath"] = desFilePath
                arguments["fileName"] = fileName
                mainHandler.post {
                    channel.invokeMethod("recordFinish", arguments)
                }
            }

        })}
    }
    /**
     * Turns engine readiness into the single initRecorder reply: ready gives success(null), not
     * ready gives error code 1000008 with the failure message.
     */
    private class InitRecorderCallback(private val result: Result, private val handler: Handler) : EngineInitCallback {
        // onReady comes once for each engine that gets ready, and a result takes one answer.
        private var answered = false
        override fun onReady(recorder: SpeechRecorder?) = answer { result.success(null) }
        override fun onNotReady(recorder: SpeechRecorder?) = answer { result.error("1000008", "引擎初始化失败", null) }
        /**
         * answered is read and set only inside the posted block, so always on the main thread; if
         * onReady and then onNotReady are posted, only success(null) is sent.
         */
        private fun answer(reply: () -> Unit) {
            handler.post {
                if (!answered) {
                    answered = true
                    reply()
                }
            }
        }
    }
    private class CancelEvaluateCallback : EngineInitCallback {
        override fun onReady(recorder: SpeechRecorder?) {
            // The !! throws if the engine reports ready with a null recorder.
            recorder!!.setCallback(null)
        }

        override fun onNotReady(recorder: SpeechRecorder?) {}
    }
    private  class StartRecordAndEvaluateCallback(
        private val json: String?,
        private val plugin: SpeechEnginePlugin
    ) : EngineInitCallback {
        override fun onReady(recorder: SpeechRecorder?) {
            // VAD is disabled before the callback is set and evaluation starts, matching the order
            // in EvaluateAudioCallback.
            recorder!!.setVadEnabled(false)
            recorder.setCallback(ScoreRecordListener(plugin))
            val bean =
                CommonJsonBuilder.toObject<StartRecordBean>(json, StartRecordBean::class.java)
            // The leading false is the one argument that differs from EvaluateAudioCallback's
            // call, which passes true; both pass the record type through getRecordTypeCode and the
            // same two 1f values.
            recorder.evaluate(
                false, bean.isMutiAnswer, bean.text, bean.keyWords,
                bean.unKeyWords, bean.path, plugin.getRecordTypeCode(bean.recordType), 1f, 1f
            )
        }
         /**
          * Forwards only onStartRecord, onResult and onError to Dart; the other engine events are
          * ignored.
          */
         class ScoreRecordListener(private val plugin: SpeechEnginePlugin) :
            RecordCallback {
            override fun onStartRecord() {
                plugin.mainHandler
                    .post(Runnable {
                        // getChannel is private in the plugin's companion, which nested classes
                        // can reach.
                        getChannel(plugin).invokeMethod(
                            "recordStart",
                            ""
                        )
                    })
            }

            /**
             * Only the RecordResult is sent on; filePath, fileName, extra and remain are dropped.
             */
            override fun onResult(
                result: RecordResult?,
                filePath: String?,
                fileName: String?,
                extra: String?,
                remain: Int
            ) {
                plugin.mainHandler
                    .post(Runnable { postScoreFinish(result, plugin) })
            }

            override fun onError(
                errorMsg: String?,
                errorCode: Int,
                type: RecordEngineFactory.RecordEngineType?,
                remain: Int
            ) {
                val arguments: MutableMap<String, String?> = HashMap()
                arguments["errorMsg"] = errorMsg
                // Built from whatever getEngineType returns for type, a hyphen and the numeric
                // code, so code 5 gives "<that text>-5".
                arguments["errorCode"] =
                    DataConversionUtils.getEngineType(type) + "-" + (errorCode)
                plugin.mainHandler
                    .post(Runnable { postScoreError(plugin, arguments) })
            }

            override fun onUploadFinished(
                result: RecordResult?,
                filePath: String?,
                fileName: String?,
                remain: Long,
                errorCode: Long
            ) {
            }

            override fun onPrepared(type: RecordEngineFactory.RecordEngineType?, remain: Long) {
            }

            override fun onWarning(errorCode: Int, msg: String?, extra: String?) {

            }

            override fun onStartEvaluate(filePath: String?, remain: Boolean) {
            }

            override fun onVolume(remain: Int) {
            }

            override fun onStatistical_Skegn(filePath: String?, result: RecordResult?) {
            }


            companion object {
                private fun postScoreFinish(
                    result: RecordResult?,
                    plugin: SpeechEnginePlugin
                ) {
                    val arguments: MutableMap<String, String> = HashMap()
                    // The result goes to Dart as a JSON string under "result", so the Dart side
                    // must decode it.
                    arguments["result"] = CommonJsonBuilder.toJson(result)
                    getChannel(plugin).invokeMethod("scoreFinish", arguments)
                }

                private fun postScoreError(
                    plugin: SpeechEnginePlugin,
                    arguments: Map<String, String?>
                ) {
                    getChannel(plugin).invokeMethod("scoreError", arguments)
                }
            }
        }


        override fun onNotReady(recorder: SpeechRecorder?) {
          // Uses the same code 1000008 and message that initRecorder reports when the engine is
          // not ready.
          val arguments = mapOf("errorMsg" to "引擎初始化失败", "errorCode" to "1000008")
           plugin.mainHandler
               .post(Runnable { postScoreError(plugin, arguments) })
           }

            /**
             * onNotReady needs its own copy, because the private helper in ScoreRecordListener's
             * companion is not visible from the enclosing class.
             */
            companion object {
                private fun postScoreError(
                    plugin: SpeechEnginePlugin,
                    arguments: Map<String, String?>
                ) {
                    getChannel(plugin).invokeMethod("scoreError", arguments)
                }
            }

    }
    //评估已有音频
    private class EvaluateAudioCallback(
        private val json: String?,
        private val plugin: SpeechEnginePlugin
    ) : EngineInitCallback {
        /**
         * Same setup as StartRecordAndEvaluateCallback, except that evaluate gets true as its
         * first argument.
         */
        override fun onReady(recorder: SpeechRecorder?) {
            recorder!!.setVadEnabled(false)
            recorder.setCallback(EvaluateResultListener(plugin))
            val bean =
                CommonJsonBuilder.toObject<StartRecordBean>(json, StartRecordBean::class.java)
            recorder.evaluate(
                true, bean.isMutiAnswer, bean.text, bean.keyWords,
                bean.unKeyWords, bean.path, plugin.getRecordTypeCode(bean.recordType), 1f, 1f
            )
        }
        /**
         * Unlike ScoreRecordListener, sends no recordStart, so Dart sees only scoreFinish or
         * scoreError for an evaluated file.
         */
        internal class EvaluateResultListener(private val plugin: SpeechEnginePlugin) :
            RecordCallback {
            override fun onStartRecord() {

            }

            override fun onStartEvaluate(filePath: String?, remain: Boolean) {

            }

            override fun onResult(
                result: RecordResult?,
                filePath: String?,
                fileName: String?,
                extra: String?,
                remain: Int
            ) {
                plugin.mainHandler
                    .post(Runnable { postScoreFinish(result, plugin) })
            }

            override fun onError(
                errorMsg: String?,
                errorCode: Int,
                type: RecordEngineFactory.RecordEngineType?,
                remain: Int
            ) {
                val arguments: MutableMap<String, String?> = HashMap()
                arguments["errorMsg"] = errorMsg
                // Same errorCode format as ScoreRecordListener: engine type text, a hyphen, then
                // the numeric code.
                arguments["errorCode"] = DataConversionUtils.getEngineType(type) + "-" + (errorCode)
                plugin.mainHandler
                    .post(Runnable { postScoreError(plugin, arguments) })
            }

            override fun onVolume(remain: Int) {

            }

            override fun onUploadFinished(
                result: RecordResult?,
                filePath: String?,
                fileName: String?,
                remain: Long,
                errorCode: Long
            ) {

            }

            override fun onPrepared(type: RecordEngineFactory.RecordEngineType?, remain: Long) {

            }

            override fun onWarning(errorCode: Int, msg: String?, extra: String?) {

            }

            override fun onStatistical_Skegn(filePath: String?, result: RecordResult?) {

            }

            companion object {
                private fun postScoreFinish(
                    result: RecordResult?,
                    plugin: SpeechEnginePlugin
                ) {
                    val arguments: MutableMap<String, String> = HashMap()
                    arguments["result"] = CommonJsonBuilder.toJson(result)
                    getChannel(plugin).invokeMethod("scoreFinish", arguments)
                }

                private fun postScoreError(
                    plugin: SpeechEnginePlugin,
                    arguments: Map<String, String?>
                ) {
                    getChannel(plugin).invokeMethod("scoreError", arguments)
                }
            }
        }
        /**
         * Reports the engine failure as scoreError with code 1000008, posted to the main thread.
         */
        override fun onNotReady(recorder: SpeechRecorder?) {
            val arguments = mapOf("errorMsg" to "引擎初始化失败", "errorCode" to "1000008")
            plugin.mainHandler
                .post(Runnable { postScoreError(plugin, arguments) })
        }

        companion object {
            private fun postScoreError(
                plugin: SpeechEnginePlugin,
                arguments: Map<String, String?>
            ) {
                getChannel(plugin).invokeMethod("scoreError", arguments)
            }
        }
    }

    /**
     * Called on the executor thread, so withEngine is also entered from that thread, not the
     * platform thread.
     */
    fun evaluateAudio(call: MethodCall) {
        if (call.argument<String>("record_bean") == null) {
            val arguments: MutableMap<String, String?> = HashMap()
            arguments["errorMsg"] = "record_bean=null"
            // The early error is posted because this method runs off the main thread.
            mainHandler.post {
                postEvaluateAudioError(this@SpeechEnginePlugin, arguments)
            }
            return
        }
        val json = call.argument<String>("record_bean")
        val callback = EvaluateAudioCallback(json,this)
        SpeechEngineManager.getInstance().withEngine(callback)
    }

    companion object {
        /**
         * channel is lateinit, so reading it before onAttachedToEngine throws
         * UninitializedPropertyAccessException.
         */
        private fun getChannel(plugin: SpeechEnginePlugin): MethodChannel {
            return plugin.channel
        }
        /**
         * Used only by evaluateAudio's missing record_bean case; the nested callbacks keep their
         * own scoreError helpers.
         */
        private fun postEvaluateAudioError(
            plugin: SpeechEnginePlugin,
            arguments: Map<String, String?>
        ) {
            getChannel(plugin).invokeMethod("scoreError", arguments)
        }
    }
}
