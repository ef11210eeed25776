/*
 * Connects Flutter to Instagram's "add to story" share by handling calls on a method channel that
 * is registered when the engine is configured. Each call is routed by method name to one of two
 * share routines. Each routine decodes image files named relative to the app's cache directory and
 * inserts them into the device media store. It then launches an ADD_TO_STORY intent that points at
 * the resulting content URIs. Dart receives true or false for whether an activity was started, an
 * error when a known method lacks arguments, or notImplemented for any other method.
 */
package com.lanlara.senditig

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.ByteArrayOutputStream

class MainActivity: FlutterActivity() {
    /**
     * The Dart side must open a MethodChannel with this exact name, or its calls never reach this
     * handler.
     */
    private val channel = "com.lanlara.senditig/instagram"

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Setup Method Call Handler
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, channel).setMethodCallHandler {
            // Runs once per incoming call and passes this activity in, so the share routines run
            // on the same instance.
            call, result -> handleMethodCall(this,call, result)
        }
    }

    private fun handleMethodCall(mainActivity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
        System.out.print("=================================== RECEIVED MESSAGE ===================================");
        // Both known branches return after replying, so control falls out of this when only when a
        // required argument key is absent.
        when (call.method) {
            "shareStoryBkg" -> { // Background Only
                if (call.hasArgument("backgroundAsset")) {
                    // Only read after hasArgument confirms the key, so a missing key leads to the
                    // error reply instead of this line.
                    val backgroundAssetName = call.argument<String>("backgroundAsset")!!
                    val started = mainActivity.shareBackgroundImage(backgroundAsset = backgroundAssetName)
                    result.success(started)
                    return
                }
            }
            "shareStoryBkgSticker" -> { // Background & Foreground
                if (call.hasArgument("stickerAsset") && call.hasArgument("backgroundAsset")) {
                    val backgroundAssetName = call.argument<String>("backgroundAsset")!!
                    val stickerAssetName = call.argument<String>("stickerAsset")!!
                    val started = mainActivity.shareBackgroundAndSticker(backgroundAsset = backgroundAssetName, stickerAsset = stickerAssetName)
                    result.success(started)
                    return
                }
            }
            else -> {
                // Invalid Method
                result.notImplemented()
                return
            }
        }
        // Sends exactly one reply for a recognized method whose arguments were incomplete.
        result.error("INVALID_ARGUMENTS", "Missing necessary arguments", null)
    }

    private fun shareBackgroundImage(backgroundAsset: String): Boolean {
        // The asset name is treated as a file name inside the cache directory, so "bg.png" becomes
        // "<cacheDir>/bg.png".
        val filePath = getContext().getCacheDir().toString() + "/" + backgroundAsset
        // Background Asset
        val backImage: Bitmap = BitmapFactory.decodeFile(filePath)
        val bitmapStream = ByteArrayOutputStream()
        backImage.compress(Bitmap.CompressFormat.JPEG, 100, bitmapStream)
        // insertImage adds a new entry to the shared media store on every call and returns its
        // content URI as a string, which is parsed into the Uri given to Instagram.
        val backImagePath = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), backImage, "Title", null)
        val backImageUri: Uri = Uri.parse(backImagePath)

        val activity = getActivity()

        val intent = Intent("com.instagram.share.ADD_TO_STORY")
        intent.putExtra("source_application", "com.lanlara.senditig")

        intent.setDataAndType(backImageUri, "image/png")
        // Grants the receiving app read access to the media-store URI it is handed.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        // When no installed app handles the action, nothing starts and the caller is sent false.
        if (activity.packageManager.resolveActivity(intent, 0) != null) {
            activity.startActivityForResult(intent, 0)
            return true
        }
        return false
    }

    private fun shareBackgroundAndSticker(backgroundAsset: String, stickerAsset: String): Boolean {
        val filePath = getContext().getCacheDir().toString() + "/" + backgroundAsset

        // Background Asset
        val backImage: Bitmap = BitmapFactory.decodeFile(filePath)
        val bitmapStream = ByteArrayOutputStream()
        backImage.compress(Bitmap.CompressFormat.JPEG, 100, bitmapStream)
        val backImagePath = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), backImage, "ig_story_background", null)
        val backImageUri: Uri = Uri.parse(backImagePath)

        // Sticker Asset
        val options = BitmapFactory.Options()
        // ARGB_8888 keeps an alpha channel, so transparent areas of the sticker survive decoding.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        val stickerImage: Bitmap = BitmapFactory.decodeFile(getContext().getCacheDir().toString() + "/" + stickerAsset, options)
        val stickerImageStream = ByteArrayOutputStream()
        stickerImage.compress(Bitmap.CompressFormat.PNG, 100, stickerImageStream)
        // The sticker is stored as its own media-store entry, separate from the background.
        val stickerImagePath = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), stickerImage, "ig_story_sticker", null)
        val stickerImageUri: Uri = Uri.parse(stickerImagePath)

        val activity = getActivity()

        val intent = Intent("com.instagram.share.ADD_TO_STORY")
        intent.putExtra("source_application", "com.lanlara.senditig")

        intent.setDataAndType(backImageUri, "image/png")
        // The background goes in as the intent data, and this extra carries the sticker URI to lay
        // over it.
        intent.putExtra("interactive_asset_uri", stickerImageUri)
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

        // If nothing resolves the intent, no activity starts and false goes back to Dart, as in
        // the background-only path.
        if (activity.packageManager.resolveActivity(intent, 0) != null) {
            activity.startActivityForResult(intent, 0)
            return true
        }
        return false
    }
}
