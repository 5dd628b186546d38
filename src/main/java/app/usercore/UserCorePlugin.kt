/*
 * Answers the "user_core" method channel with the Android release version. onAttachedToEngine
 * registers this object as the channel's handler and onDetachedFromEngine removes it. In between,
 * onMethodCall replies to "getPlatformVersion" with text such as "Android 13".
 */
package app.usercore

import android.os.Build

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class UserCorePlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel

    // 生命周期函数，Flutter 代码开始执行时会调用
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // 创建 channel 并设置回调
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "user_core")
        channel.setMethodCallHandler(this)
    }

    // 生命周期函数，Flutter 代码停止执行时会调用
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // 这里的方法名为 "getPlatformVersion" ，要和 Flutter 代码中保持一致
        if (call.method == "getPlatformVersion") {
            // 返回数据给 Flutter 代码
            result.success("Android ${Build.VERSION.RELEASE}")
        } else {
            // Any other method name is rejected, so callers see it as not implemented.
            result.notImplemented()
        }
    }
}
