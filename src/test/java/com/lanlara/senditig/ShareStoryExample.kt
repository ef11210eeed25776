/*
 * Shares files through MainActivity's channel inside Robolectric, either as a helper for
 * MainActivityTest or as a run started by hand. The run reads its method and file paths from
 * system properties and prints what comes back. share launches the activity, can register a fake
 * Instagram story activity, copies each file into the cache and sends one call. It returns
 * whichever Result callback fired, together with the next intent that was started.
 */
package com.lanlara.senditig

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// Starts the app as the launcher does and plays its Dart side for one call (see README).
@RunWith(RobolectricTestRunner::class)
class ShareStoryExample {
    @Test
    fun run() {
        // A property that is not set drops its key, so -Dbackground=a.png alone sends only
        // backgroundAsset.
        val files = mapOf("backgroundAsset" to "background", "stickerAsset" to "sticker")
            .mapNotNull { (key, property) -> System.getProperty(property)?.let { key to File(it) } }.toMap()
        // The method property must be set, since a null platform value fails share's non-null
        // parameter check.
        val (answer, intent) = share(System.getProperty("method"), files)
        println("\nanswer: $answer\nstarted: " + (intent?.run { "$action data=$data type=$type flags=$flags $extras" } ?: "nothing"))
    }

    companion object {
        // Sends the files' names, copied into the cache directory; gives back the answer and the intent started.
        fun share(method: String, files: Map<String, File>, instagram: Boolean = true): Pair<Any?, Intent?> {
            val launch = RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.lanlara.senditig")
            // setup() runs onCreate, where the stub activity builds the engine and calls
            // configureFlutterEngine, so the channel handler exists before send.
            val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
            val story = ComponentName("com.instagram.android", "com.instagram.android.StoryActivity")
            // These shadow entries let the package manager resolve an ADD_TO_STORY intent for
            // image/png, and without them nothing resolves.
            if (instagram) shadowOf(activity.packageManager).run {
                addActivityIfNotPresent(story)
                addIntentFilterForActivity(story, IntentFilter("com.instagram.share.ADD_TO_STORY").apply { addDataType("image/png") })
            }
            var answer: Any? = null
            // Each file is copied into cacheDir with overwrite allowed, and only the bare name is
            // sent, so the handler has to resolve names against the cache.
            activity.flutterEngine.dartExecutor.binaryMessenger.send("com.lanlara.senditig/instagram",
                MethodCall(method, files.mapValues { it.value.copyTo(File(activity.cacheDir, it.value.name), true).name }),
                object : MethodChannel.Result {
                    override fun success(result: Any?) { answer = result }
                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error $errorCode: $errorMessage" }
                    override fun notImplemented() { answer = "notImplemented" }
                })
            // answer stays null if no callback ran before send returned, and the intent is null
            // when no started activity was recorded.
            return answer to shadowOf(activity).nextStartedActivityForResult?.intent
        }
    }
}
