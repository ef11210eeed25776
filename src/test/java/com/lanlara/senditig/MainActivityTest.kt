/*
 * Robolectric tests that drive MainActivity's Instagram channel through ShareStoryExample.share
 * and check both the answer and the intent that is started. On success they expect an ADD_TO_STORY
 * intent carrying content-URI data, a PNG type, exactly the read-grant flag and the app's package
 * as source. Otherwise they expect false, an INVALID_ARGUMENTS error or notImplemented, with
 * nothing started.
 */
package com.lanlara.senditig

import android.content.Intent
import android.net.Uri
import com.lanlara.senditig.ShareStoryExample.Companion.share
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Each call writes a new 4x4 transparent PNG under a unique temp name, so the background and
     * the sticker are different files.
     */
    private fun png() = File.createTempFile("asset", ".png").also {
        ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", it)
    }

    @Test
    fun shareStoryBkgStartsInstagramWithTheBackground() {
        val (answer, intent) = share("shareStoryBkg", mapOf("backgroundAsset" to png()))
        assertEquals(true, answer)
        assertEquals("com.instagram.share.ADD_TO_STORY", intent!!.action)
        assertEquals("content", intent.data!!.scheme)
        assertEquals("image/png", intent.type)
        // Comparing the whole flags value means no flag other than the read grant may be set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.flags)
        assertEquals("com.lanlara.senditig", intent.getStringExtra("source_application"))
    }

    @Test
    fun shareStoryBkgStickerAddsTheStickerAsAnExtra() {
        val (answer, intent) = share("shareStoryBkgSticker", mapOf("backgroundAsset" to png(), "stickerAsset" to png()))
        assertEquals(true, answer)
        val sticker = intent!!.getParcelableExtra("interactive_asset_uri", Uri::class.java)!!
        assertEquals("content", sticker.scheme)
        // Because the two files from png() have different names, their cache copies differ, and
        // the sticker must get its own URI rather than reuse the background's.
        assertNotEquals(intent.data, sticker)
    }

    @Test
    fun missingKeysUnknownMethodsAndAbsentInstagram() {
        // Without the fake Instagram activity, these calls are expected to answer false and start
        // nothing.
        assertEquals(false to null, share("shareStoryBkg", mapOf("backgroundAsset" to png()), instagram = false))
        assertEquals(false to null, share("shareStoryBkgSticker", mapOf("backgroundAsset" to png(), "stickerAsset" to png()), instagram = false))
        // The text comes from share's error callback, which builds it as "error <code>:
        // <message>".
        val missing = "error INVALID_ARGUMENTS: Missing necessary arguments" to null
        assertEquals(missing, share("shareStoryBkg", mapOf()))
        assertEquals(missing, share("shareStoryBkgSticker", mapOf("backgroundAsset" to png())))
        // A method the handler does not know is expected to reach notImplemented, even when its
        // arguments are valid.
        assertEquals("notImplemented" to null, share("postToFeed", mapOf("backgroundAsset" to png())))
    }
}
