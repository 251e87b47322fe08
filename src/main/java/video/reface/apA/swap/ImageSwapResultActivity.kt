/*
 * Shows the result of an image swap and lets the user save it, share it, report it or open a meme
 * editor to add text. The intent carries the swapped image, optional meme texts and analytics
 * data, while the original and meme bitmaps are read from the shared BitmapCache by
 * prepareMemeArguments, both at start and again when the editor returns under request code 333.
 * Every save and share path sends getBitmap(), so the meme version is used only while some text is
 * visible. Each share callback logs the destination along with whether text was added and where it
 * sits.
 */
package video.reface.apA.swap

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone

import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView

import unnamed.ImageSwapResultClickListener

import video.reface.apA.BaseActivity
import video.reface.apA.Config
import video.reface.apA.MemeParams
import video.reface.apA.R
import video.reface.apA.breadcrumb
import video.reface.apA.refaceApp
import video.reface.apA.toYesNo
import video.reface.apA.analytics.data.ImageEventData
import video.reface.apA.meme.ImageMemActivity
import video.reface.apA.meme.MemeTexts
import video.reface.apA.meme.SwappedImage
import video.reface.apA.share.ShareDialog
import video.reface.apA.share.Sharer
import video.reface.apA.ugc.UgcReportDialog
import video.reface.apA.util.NotificationPanel
import video.reface.apA.util.bitmap.BitmapCache

class ImageSwapResultActivity : BaseActivity(),
    ShareDialog.Listener,
    UgcReportDialog.Listener {

    /**
     * Null means no meme texts were passed. setButtonText picks its label from null versus
     * non-null, while isMemeShowed counts only texts that are not blank.
     */
    var memeTexts: MemeTexts? = null

    lateinit var swappedImage: SwappedImage
    lateinit var originalBitmap: Bitmap
    /**
     * Loaded from the cache only when memeTexts is non-null.
     */
    var memeBitmap: Bitmap? = null

    lateinit var memeParams: MemeParams
    lateinit var eventData: ImageEventData
    lateinit var sharer: Sharer

    /**
     * True only if at least one text is non-blank after trimming. For example, ["  ", ""] gives
     * false.
     */
    fun isMemeShowed() = memeTexts?.texts?.any { it.trim().isNotEmpty() } ?: false

    /**
     * Falls back to originalBitmap when no text is visible or the cache held no meme bitmap.
     */
    fun getBitmap(): Bitmap {
        val bitmap = if (isMemeShowed()) memeBitmap else null
        return bitmap ?: originalBitmap
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_swap_image_result)

        // Both extras are required, and a missing one throws before any view is set up.
        swappedImage = intent.getParcelableExtra("meme_image_key")
            ?: throw IllegalArgumentException("Param IMAGE_EXTRA was not set")
        eventData = intent.getParcelableExtra<Parcelable>("IMAGE_EVENT_DATA") as? ImageEventData
            ?: throw IllegalArgumentException("Param IMAGE_EVENT_DATA not set")

        // Must run before setImageBitmap below reads the lateinit originalBitmap. It throws
        // IllegalStateException if the cache lacks the original.
        prepareMemeArguments(intent)

        breadcrumb(javaClass.simpleName, "starting image ${swappedImage.imageId}")

        sharer = Sharer(this)

        val config = refaceApp().config
        val memeParamsJson = config.remoteConfig.getString(
            "android_create_meme_feature"
        )
        // A parse failure is reported through cannotParseError, and the screen continues with
        // Config.defaultMemeParams.
        memeParams = try {
            Config.gson.fromJson(memeParamsJson, MemeParams::class.java)
        } catch (t: Throwable) {
            config.cannotParseError(t, "android_create_meme_feature")
            Config.defaultMemeParams
        }

        findViewById<View>(R.id.buttonBack).setOnClickListener(ImageSwapResultClickListener(0, this))

        findViewById<ImageView>(R.id.threeDotsIcon).setOnClickListener(ImageSwapResultClickListener(1, this))

        findViewById<MaterialButton>(R.id.buttonSave).setOnClickListener(ImageSwapResultClickListener(2, this))
        // With the meme feature off, Share bypasses listener code 3 and shares the current bitmap
        // directly.
        findViewById<MaterialButton>(R.id.buttonShare).setOnClickListener {
            if (memeParams.enabled) {
                ImageSwapResultClickListener(3, this).onClick(it)
            } else {
                sharer.sharePhoto(getBitmap())
            }
        }
        findViewById<Button>(R.id.memeButton).setOnClickListener(ImageSwapResultClickListener(4, this))

        findViewById<ShapeableImageView>(R.id.preview).setOnClickListener(ImageSwapResultClickListener(5, this))

        // Sets the ratio as "width:height", for example 1080 by 1350 gives "1080:1350", so the
        // preview keeps the image's proportions. The params are assigned back so the change is
        // applied.
        val imageView = findViewById<ShapeableImageView>(R.id.preview)
        (imageView.layoutParams as ConstraintLayout.LayoutParams).also {
            it.dimensionRatio = "${swappedImage.width}:${swappedImage.height}"
            imageView.layoutParams = it
        }

        setButtonText()
        // The meme button is hidden whenever the remote flag disables the feature.
        findViewById<Button>(R.id.memeButton).isGone = !memeParams.enabled

        findViewById<TextView>(R.id.usernameText).text =
            getString(R.string.author_placeholder, swappedImage.author?.username ?: "")

        // Uses memeBitmap whenever one was loaded, without the isMemeShowed check that getBitmap
        // applies.
        findViewById<ShapeableImageView>(R.id.preview).setImageBitmap(memeBitmap ?: originalBitmap)
    }

    fun onSave() {
        sharer.saveImage(getBitmap()) {
            findViewById<NotificationPanel>(R.id.notificationBar)
                .show(getString(R.string.swap_saved))
        }
    }

    fun showMemeActivity() {
        val preview = findViewById<ShapeableImageView>(R.id.preview)
        // The preview is the shared element of the transition into the meme editor
        val options = ActivityOptions.makeSceneTransitionAnimation(this, preview, preview.transitionName)
        val intent = Intent(this, ImageMemActivity::class.java).apply {
            putExtra("meme_image_key", swappedImage)
            putExtra("meme_texts_key", memeTexts)
            putExtra("IMAGE_EVENT_DATA", eventData)
        }
        // The request code 333 must match the check in onActivityResult.
        startActivityForResult(intent, 333, options.toBundle())
        // Once the editor starts, the preview shows the original. A cancelled result puts
        // memeBitmap back.
        preview.setImageBitmap(originalBitmap)
    }

    override fun onDestroy() {
        sharer.destroy()
        // Clears the shared cache that prepareMemeArguments reads once the screen is left, so a
        // new swap caches its original again; an instance made anew (turned) still finds it.
        if (isFinishing) BitmapCache.memoryCache.evictAll()
        super.onDestroy()
    }

    fun prepareMemeArguments(intent: Intent) {
        memeTexts = intent.getParcelableExtra("meme_texts_key")
        val cache = BitmapCache.memoryCache
        // error() throws IllegalStateException, so the caller must have cached the original under
        // this key first.
        originalBitmap = cache.get("ORIGINAL_CACHED_IMAGE_KEY")
            ?: error("For correct work set original bitmap")

        // When the texts are null, memeBitmap keeps whatever value it had before.
        if (memeTexts != null) memeBitmap = cache.get("MEME_CACHED_IMAGE_KEY")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the meme editor's result is handled here. Other codes go to the superclass.
        if (requestCode == 333) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    error("Intent must be set on RESULT_OK")
                }
                // Visibility is compared before and after reloading to choose the event:
                // "edit_text_success" when text was visible both times, "add_text_success" when it
                // appears only after. Removing all text logs nothing.
                val wasMemeShowed = isMemeShowed()
                prepareMemeArguments(data)
                findViewById<ShapeableImageView>(R.id.preview).setImageBitmap(getBitmap())
                setButtonText()
                val isMemeShowed = isMemeShowed()

                if (wasMemeShowed && isMemeShowed) {
                    eventOnResult("edit_text_success")
                } else if (!wasMemeShowed && isMemeShowed) {
                    eventOnResult("add_text_success")
                }
            } else {
                // On cancel, restores the meme preview that showMemeActivity replaced with the
                // original, if a meme bitmap exists.
                memeBitmap?.let {
                    findViewById<ShapeableImageView>(R.id.preview).setImageBitmap(it)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onShowThanksDialog() {
        supportFragmentManager.findFragmentByTag(FreeSwapsLimitDialog.TAG)
            ?.let { it as? FreeSwapsLimitDialog }
            ?.dismissAllowingStateLoss()
    }

    /**
     * Relaunches this screen with its own intent and extras, adding SHOW_ADS=false.
     */
    override fun onDismissThanksDialog() {
        breadcrumb(this.javaClass.simpleName, "do swap again")
        finish()
        intent.putExtra("SHOW_ADS", false)
        startActivity(intent)
    }

    override fun onInstagram() {
        sharer.shareImageInstagram(getBitmap())

        val addedText = getAddedText()
        // "text_added" holds the toYesNo form of isMemeShowed. The same map shape is built for
        // each destination.
        val addInfo = (eventData.toMap() + ("share_destination" to "instagram") + ("text_added" to addedText)).toMutableMap()
        addTextPosition(addInfo)
        getAnalyticsDelegate().defaults.logEvent("image_reface_share_destination_tap", addInfo)
    }

    override fun onWhatsApp() {
        sharer.shareImageWhatsApp(getBitmap())

        val addedText = getAddedText()
        val addInfo = eventData.toMap().toMutableMap()
        addInfo.putAll(mapOf("share_destination" to "whatsapp", "text_added" to addedText))
        addTextPosition(addInfo)
        getAnalyticsDelegate().defaults.logEvent(
            "image_reface_share_destination_tap",
            addInfo
        )
    }

    override fun onMessenger() {
        sharer.shareImageFBMessenger(getBitmap())

        val addedText = getAddedText()
        val addInfo = eventData.toMap().toMutableMap()
        addInfo.putAll(mapOf("share_destination" to "messenger", "text_added" to addedText))
        addTextPosition(addInfo)
        getAnalyticsDelegate().defaults.logEvent(
            "image_reface_share_destination_tap",
            addInfo
        )
    }

    override fun onMessage() {
        sharer.shareImageMessage(getBitmap())

        val addedText = getAddedText()
        val addInfo = eventData.toMap().toMutableMap()
        addInfo.putAll(mapOf("share_destination" to "message", "text_added" to addedText))
        addTextPosition(addInfo)
        getAnalyticsDelegate().defaults.logEvent(
            "image_reface_share_destination_tap",
            addInfo
        )
    }

    override fun onShareMore() {
        sharer.shareImageMore(getBitmap())

        val addedText = getAddedText()
        val addInfo = (eventData.toMap() + ("share_destination" to "more") + ("text_added" to addedText)).toMutableMap()
        addTextPosition(addInfo)
        getAnalyticsDelegate().defaults.logEvent(
            "image_reface_share_destination_tap",
            addInfo)
    }

    override fun onReportSent() {
        val notificationPanel = findViewById<NotificationPanel>(R.id.notificationBar)
        notificationPanel.show(getString(R.string.ugc_reported_text))
    }

    /**
     * Reports whether visible text exists, converted through toYesNo.
     */
    fun getAddedText(): String = isMemeShowed().toYesNo()

    /**
     * Chooses the label from whether memeTexts is null, not from whether any text is visible.
     */
    fun setButtonText() {
        val params = memeParams
        findViewById<Button>(R.id.memeButton).text = when (memeTexts) {
            null -> params.addText
            else -> params.editText
        }
    }

    /**
     * Reads index 0 as the top text and index 1 as the bottom text, so texts must hold at least
     * two entries. It uses isNotEmpty without trimming, so whitespace counts as text. For example,
     * ["Hi", ""] gives "up", and two empty texts leave the key unset.
     */
    fun addTextPosition(map: MutableMap<String, Any?>) {
        var textPosition: String? = null
        memeTexts?.texts?.let {
            val topTextShow = it[0].isNotEmpty()
            val bottomTextShow = it[1].isNotEmpty()

            if (topTextShow && !bottomTextShow) {
                textPosition = "up"
            } else if (!topTextShow && bottomTextShow) {
                textPosition = "down"
            } else if (topTextShow && bottomTextShow) {
                textPosition = "up_and_down"
            }
        }

        textPosition?.let {
            map["text_position"] = it
        }
    }

    fun eventOnResult(eventName: String) {
        // Result events carry source "image_reface" on top of the event data, plus the text
        // position when one applies.
        val addInfo = (eventData.toMap() + ("source" to "image_reface")).toMutableMap()
        addTextPosition(addInfo)
        getAnalyticsDelegate().defaults.logEvent(
            eventName,
            addInfo
        )
    }

    companion object {
        @JvmField
        val TAG: String = ImageSwapResultActivity::class.java.simpleName

        /** The result screen for a swapped image; the original bitmap must be in BitmapCache. */
        fun newInstance(
            context: Context,
            swappedImage: SwappedImage,
            memeTexts: MemeTexts?,
            eventData: ImageEventData
        ): Intent = Intent(context, ImageSwapResultActivity::class.java).apply {
            putExtra("meme_image_key", swappedImage)
            putExtra("meme_texts_key", memeTexts)
            putExtra("IMAGE_EVENT_DATA", eventData)
        }
    }
}
