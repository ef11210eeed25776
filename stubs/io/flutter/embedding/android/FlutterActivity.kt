// Stand-in for Flutter's embedding, which Maven Central does not serve: hosts no Dart code.
package io.flutter.embedding.android

import android.app.Activity
import android.content.Context
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    lateinit var flutterEngine: FlutterEngine

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine()
        configureFlutterEngine(flutterEngine)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    fun getContext(): Context = this

    fun getActivity(): Activity = this
}
