// Stand-in for Flutter's embedding, which Maven Central does not serve: no codec, no Dart.
package io.flutter.plugin.common

class MethodCall(val method: String, private val arguments: Map<String, Any?>) {
    fun hasArgument(key: String): Boolean = arguments.containsKey(key)

    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = arguments[key] as T?
}

class BinaryMessenger {
    private val handlers = HashMap<String, (MethodCall, MethodChannel.Result) -> Unit>()

    fun setMessageHandler(channel: String, handler: (MethodCall, MethodChannel.Result) -> Unit) {
        handlers[channel] = handler
    }

    // The Dart side's way in.
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        // Unlike Flutter, where send passes an encoded message on to Dart, this stub calls the
        // handler registered on this side for the channel, directly and synchronously. getValue
        // throws if no handler is registered.
        handlers.getValue(channel)(call, result)
    }
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: (MethodCall, Result) -> Unit) = messenger.setMessageHandler(name, handler)
}
