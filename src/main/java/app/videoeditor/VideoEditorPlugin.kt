/*
 * Combines a video with a mixed audio track for Flutter callers on the "video_editor" channel. A
 * "composeVideo" call first has ComposeUtil mix the listed audio fragments and a background track
 * into an audio file beside the output. ComposeCallback then hands that audio and the source video
 * to EkwMp4Muxer. MuxerCallback finally answers the call with a map holding isSuccess plus outPath
 * or errorMsg. Both callbacks share one MethodChannel.Result and reply through the plugin's
 * main-looper handler, so results are sent on the main thread whatever thread the library calls
 * back on.
 */
package app.videoeditor

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.syvinix.audiocompose.decoder.AudioFragment
import com.syvinix.audiocompose.muxer.EkwMp4Muxer
import com.syvinix.audiocompose.muxer.EkwMp4MuxerRunnable
import com.syvinix.audiocompose.utils.ComposeListener
import com.syvinix.audiocompose.utils.ComposeUtil

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class VideoEditorPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * Bound to the main looper in onAttachedToEngine; the callback classes reach it through their
     * plugin reference.
     */
    private lateinit var handler: Handler

    // 生命周期函数，Flutter 代码开始执行时会调用
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // 创建 channel 并设置回调
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "video_editor")
        channel.setMethodCallHandler(this)
        // 记录上下文
        context = flutterPluginBinding.applicationContext
        handler = Handler(Looper.getMainLooper())
    }

    // 生命周期函数，Flutter 代码停止执行时会调用
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }


    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        if (call.method == "composeVideo") {
            val videoPath = call.argument<String>("videoPath")
            val audioList = call.argument<List<Map<String, Any>>>("audioList")
            val backgroundPath = call.argument<String>("backgroundPath")
            val outPath = call.argument<String>("outPath")
            //构建音频数据
            val audioPath = outPath!!.replace(".mp4", ".mp3")
            val fragmentList = buildAudioFragments(audioList)
            // Returns without answering result; the reply comes later from ComposeCallback or
            // MuxerCallback.
            ComposeUtil.getInstance().ComposeAudio(
                false,
                fragmentList,
                backgroundPath,
                audioPath,
                ComposeCallback(videoPath, outPath, this, result)
            )
        } else {
            result.notImplemented()
        }
    }

    /**
     * Converts each channel map into an AudioFragment, keeping list order. A null list yields an
     * empty list. Each map needs audioPath as a String and startTime and duration as Ints, or the
     * cast throws.
     */
    fun buildAudioFragments(data: List<Map<String, Any>>?): MutableList<AudioFragment> {
        val audioList = mutableListOf<AudioFragment>()
        data?.let {
            for (map in data) {
                val audioPath = map["audioPath"] as String
                val startTime = map["startTime"] as Int
                val duration = map["duration"] as Int
                val audioFragment = AudioFragment(audioPath, startTime, duration)
                audioList.add(audioFragment)
            }
        }
        return audioList
    }

    // 合成信息回调
    private class ComposeCallback(
        val videoPath: String?, val outPath: String,
        val plugin: VideoEditorPlugin, val result: MethodChannel.Result
    ) : ComposeListener {

        /**
         * Mixing failed, so the muxer never runs and the Flutter call is answered here with
         * isSuccess false.
         */
        override fun composeFailure() {
            plugin.handler.post {
                val failureResult = mapOf("isSuccess" to false, "errorMsg" to "--")
                result.success(failureResult)
            }
        }

        /**
         * Mixing succeeded. The muxer combines videoPath with the audio path reported here, not
         * the one computed in onMethodCall, and writes the result to outPath.
         */
        override fun composeFinish(this_audio_path: String?) {
            EkwMp4Muxer.startMux(
                videoPath, this_audio_path, outPath,
                MuxerCallback(plugin, result, outPath)
            )
        }
    }

    // 合并信息回调
    private class MuxerCallback(
        val plugin: VideoEditorPlugin,
        val result: MethodChannel.Result,
        val outPath: String
    ) : EkwMp4MuxerRunnable.MuxerListener {
        /**
         * The failure code is not forwarded; Flutter only sees isSuccess false.
         */
        override fun onFailed(code: Int) {
            plugin.handler.post {
                val failureResult = mapOf("isSuccess" to false, "errorMsg" to "--")
                result.success(failureResult)
            }
        }

        /**
         * Replies with the outPath passed into the call, not with the path the muxer reports.
         */
        override fun onFinished(ouputpath: String?) {
            plugin.handler.post {
                val successResult = mapOf("isSuccess" to true, "outPath" to outPath)
                result.success(successResult)
            }
        }
    }

}
