/*
 * Bridges the Flutter method channel "flutter_bugly" to the CrashReport crash-reporting API.
 * onAttachedToEngine must run first, because it creates the channel, registers this object as its
 * handler and stores the application context that every CrashReport call needs. onMethodCall
 * dispatches each incoming call by method name and casts its arguments to the type that name
 * expects. Once CrashReport returns, it answers with success(null), and unknown names get
 * notImplemented.
 */
package app.bugly

import android.content.Context

import com.tencent.bugly.crashreport.CrashReport

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class BuglyPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Both fields are lateinit, so reading either before onAttachedToEngine has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var channel: MethodChannel
    lateinit var context: Context

    // 生命周期函数，Flutter 代码开始执行时会调用
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // 创建 channel 并设置回调
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_bugly")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    // 生命周期函数，Flutter 代码停止执行时会调用
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; channel and context keep their values.
        channel.setMethodCallHandler(null)
    }

    // 处理具体方法调用逻辑
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "init" -> {
                initCrashReport(call, result)
            }
            "setUserId" -> {
                // The argument itself must be a String, not a map, or the cast throws.
                CrashReport.setUserId(context, call.arguments as String)
                result.success(null)
            }
            "setUserTag" -> {
                // Expects a bare Int argument, passed straight through as the scene tag.
                CrashReport.setUserSceneTag(context, call.arguments as Int)
                result.success(null)
            }
            "putUserData" -> {
                // Expects a map with "key" and "value" entries; a missing entry is passed on as
                // null.
                val map = call.arguments as Map<String, String>
                CrashReport.putUserData(context, map["key"], map["value"])
                result.success(null)
            }
            "postException" -> reportException(call, result)
            else -> result.notImplemented()
        }
    }

    private fun initCrashReport(call: MethodCall, result: MethodChannel.Result) {
        // Both "appId" and "debug" are required: an absent entry reads as null and the non-null
        // cast throws.
        val arguments = call.arguments as Map<String, Any>
        val appId = arguments["appId"] as String
        val isDebug = arguments["debug"] as Boolean
        CrashReport.initCrashReport(
            context,
            appId,
            isDebug
        )
        result.success(null)
    }


    // 上报 Flutter 异常
    private fun reportException(call: MethodCall, result: MethodChannel.Result) {
        // Every entry is optional. For example, {"message": "x"} posts message "x" with empty
        // details and an empty data map.
        val arguments = call.arguments as Map<String, Any>
        //异常描述
        val message = if (arguments.containsKey("message"))
            arguments["message"] as String else ""
        //异常堆栈
        val details = if (arguments.containsKey("details"))
            arguments["details"] as String else ""
        //异常数据
        val data = if (arguments.containsKey("data"))
            // An absent key gives a fresh empty map, but a key that is present with a null value
            // fails the cast; the same holds for message and details.
            arguments["data"] as HashMap<String, String> else HashMap()
        CrashReport.postException(
            8,
            "Flutter Exception",
            message,
            details,
            data
        )
        result.success(null)
    }
}
