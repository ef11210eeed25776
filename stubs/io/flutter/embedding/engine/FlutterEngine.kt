// Stand-in for Flutter's embedding, which Maven Central does not serve: runs no Dart code.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine {
    val dartExecutor = DartExecutor()
}

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
