/*
 * Lets the user type a top and a bottom caption over a swapped image, which is loaded from the
 * bitmap cache and sized to that image's aspect ratio. Each caption pairs an AutoFitEditText used
 * for typing with a StrokedTextView used for display. Focus decides which of the pair is visible,
 * and text watchers copy the text across and keep the isTopEditorEmpty and isBottomEditorEmpty
 * flags current. Those flags control whether the clear button shows, whether back asks for
 * confirmation, and the text position sent to analytics. onCreate throws unless the intent extras
 * and the cached original bitmap are present, and drawTextToBitmap renders a caption onto a
 * bitmap.
 */
package video.reface.apA.meme

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.doOnLayout
import androidx.core.view.doOnPreDraw
import androidx.core.widget.TextViewCompat
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

import app.reface.video.widgets.AutoFitEditText
import app.reface.video.widgets.StrokedTextView

import com.google.android.material.imageview.ShapeableImageView

import unnamed.MemeClickListener

import video.reface.apA.BaseActivity
import video.reface.apA.R
import video.reface.apA.hideSoftKeyboard
import video.reface.apA.analytics.data.ImageEventData
import video.reface.apA.util.bitmap.BitmapCache
import video.reface.apA.util.waitForTransition

class ImageMemActivity : BaseActivity() {

    lateinit var swappedImage: SwappedImage
    var memeTexts: MemeTexts? = null
    /**
     * Both flags start true and change only in the afterTextChanged watchers set up in onCreate,
     * so any setText on an editor updates them.
     */
    @JvmField var isTopEditorEmpty = true
    @JvmField var isBottomEditorEmpty = true
    /**
     * True only when the intent carried meme texts, and ClearTextButtonClickListener then reports
     * mode "edit_text" instead of "add_text".
     */
    @JvmField var isEditMeme: Boolean = false
    lateinit var originalBitmap: Bitmap
    lateinit var eventData: ImageEventData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_mem)

        swappedImage = intent.getParcelableExtra("meme_image_key")
            ?: throw RuntimeException("Parameter SWAPPED_IMAGE_KEY not set")

        memeTexts = intent.getParcelableExtra("meme_texts_key")

        eventData = intent.getParcelableExtra("IMAGE_EVENT_DATA")
            ?: throw RuntimeException("Parameter IMAGE_EVENT_DATA not set")

        // error throws IllegalStateException when the cache holds no bitmap under this key, so a
        // caller must put it there before starting the activity.
        originalBitmap = BitmapCache.memoryCache.get("ORIGINAL_CACHED_IMAGE_KEY")
            ?: error("For correct work set original bitmap")

        isEditMeme = memeTexts != null

        findViewById<ImageView>(R.id.closeButton).setOnClickListener(MemeClickListener(0, this))

        findViewById<Button>(R.id.clearTextButton).setOnClickListener(MemeClickListener(1, this))

        val constraintLayout: ConstraintLayout = findViewById(R.id.memeContainer)
        // Every event is consumed because the listener returns true. A press outside the captions
        // hides the keyboard and commits both editors, and ACTION_UP still calls performClick.
        constraintLayout.setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    view.hideSoftKeyboard(this@ImageMemActivity)
                    findViewById<AutoFitEditText>(R.id.topEditView).apply {
                        clearFocusAndTrim()
                    }
                    findViewById<AutoFitEditText>(R.id.bottomEditView).apply {
                        clearFocusAndTrim()
                    }
                }
                MotionEvent.ACTION_UP -> view.performClick()
            }
            true
        }

        findViewById<Button>(R.id.applyButton).setOnClickListener(MemeClickListener(2, this))

        findViewById<ShapeableImageView>(R.id.imageMeme).apply {
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                // For example, a 1080x1350 image gives "1080:1350", so the view keeps the swapped
                // image's proportions at any screen width.
                dimensionRatio = "${swappedImage.width}:${swappedImage.height}"
            }

            visibility = View.VISIBLE

            //transition
            this@ImageMemActivity.waitForTransition(this)
        }.also {
            it.setImageBitmap(originalBitmap)
        }

        val topEditText: AutoFitEditText = findViewById(R.id.topEditView)
        findViewById<StrokedTextView>(R.id.topTextView)
            .apply {
                // Tapping the stroked view hides it, focuses the editor, and shows the keyboard
                // only if focus was granted. It then forwards the same touch event to the editor
                // before making the editor visible.
                setOnTouchListener { _, event ->
                    visibility = View.GONE

                    topEditText.apply {
                        if (requestFocus()) {
                            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                                .showSoftInput(topEditText, InputMethodManager.SHOW_IMPLICIT)
                        }
                        dispatchTouchEvent(event)
                    }.also { it.visibility = View.VISIBLE }
                    true
                }
            }.also {
                prepareEditor(topEditText, it)
            }

        val bottomEditText: AutoFitEditText = findViewById(R.id.bottomEditView)
        findViewById<StrokedTextView>(R.id.bottomTextView)
            .apply {
                setOnTouchListener { _, event ->
                    visibility = View.GONE

                    bottomEditText.apply {
                        if (requestFocus()) {
                            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                                .showSoftInput(bottomEditText, InputMethodManager.SHOW_IMPLICIT)
                        }
                        dispatchTouchEvent(event)
                    }.also { it.visibility = View.VISIBLE }

                    true
                }
            }.also {
                prepareEditor(bottomEditText, it)
            }

        // The clear button is hidden only when both flags are true, so this watcher and the bottom
        // one each recheck both flags.
        topEditText.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    isTopEditorEmpty = editable.isNullOrEmpty()
                    findViewById<Button>(R.id.clearTextButton).visibility = if (isTopEditorEmpty && isBottomEditorEmpty) View.INVISIBLE else View.VISIBLE
                }

                override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
                    // Empty
                }

                override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                    // Empty
                }
            }
        )

        bottomEditText.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    isBottomEditorEmpty = editable.isNullOrEmpty()
                    findViewById<Button>(R.id.clearTextButton).visibility = if (isTopEditorEmpty && isBottomEditorEmpty) View.INVISIBLE else View.VISIBLE
                }

                override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
                    // Empty
                }

                override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                    // Empty
                }
            }
        )

        // Expects at least two entries, with index 0 as the top caption and index 1 as the bottom
        // one. setText fires the watchers, and alpha 0 hides the stroked views until the pre-draw
        // fade below.
        if (memeTexts != null && memeTexts?.texts?.isNotEmpty() == true) {
            topEditText.setText(memeTexts?.texts?.get(0))
            findViewById<StrokedTextView>(R.id.topTextView).alpha = 0f

            bottomEditText.setText(memeTexts?.texts?.get(1))
            findViewById<StrokedTextView>(R.id.bottomTextView).alpha = 0f
        }

        // Before the first frame, each stroked view fades from 0 to 0.6 if its caption is empty or
        // to 1 if it has text. The fade starts after 200 ms and lasts 250 ms.
        findViewById<ShapeableImageView>(R.id.imageMeme).doOnPreDraw {
            listOf(
                findViewById<StrokedTextView>(R.id.topTextView) to isTopEditorEmpty,
                findViewById<StrokedTextView>(R.id.bottomTextView) to isBottomEditorEmpty
            )
                .forEach { (view, isEmpty) ->
                    val newAlpha = if (isEmpty) .6f else 1f
                    view.setAlpha(0f)
                    view.animate()
                        .alpha(newAlpha)
                        .setStartDelay(200)
                        .setDuration(250)
                        .setInterpolator(LinearOutSlowInInterpolator())
                        .start()
                }
        }
    }

    /**
     * Ties one editor to its stroked view so that text, size, dimming and visibility stay
     * consistent between the pair.
     */
    fun prepareEditor(editView: AutoFitEditText, textView: StrokedTextView) {
        // Only the Done action is consumed. It hides the keyboard and commits the trimmed text,
        // and other actions return false for default handling.
        editView.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_DONE) {
                editView.hideSoftKeyboard(this@ImageMemActivity)
                editView.clearFocusAndTrim()
                true
            } else false
        }

        editView.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    textView.text = editable.toString()
                    // An empty caption turns off autosize on the stroked view and, once it is laid
                    // out, shows the placeholder at 36sp and 0.6 alpha. The editor is also set to
                    // 36sp, dimmed and unfocused, so deleting all the text ends editing.
                    if (textView.text.isEmpty()) {
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, 0)
                        textView.doOnLayout {
                            textView.apply {
                                setTextSize(TypedValue.COMPLEX_UNIT_SP, 36f)
                                setText(R.string.meme_tap_placeholder)
                                alpha = .6f
                            }
                        }

                        editView.apply {
                            applyTextSize(TypedValue.COMPLEX_UNIT_SP, 36f)
                            alpha = .6f
                            clearFocus()
                        }
                    } else {
                        editView.alpha = 1f
                        textView.alpha = 1f
                    }
                }

                override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
                    // Empty
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Empty
                }
            }
        )

        // Gaining focus shows the editor, hides the stroked view and fixes the stroked view at
        // 36sp with autosize off (type 0). Losing focus hides the keyboard and turns uniform
        // autosize (type 1) back on. Empty text is dimmed to 0.6 alpha.
        editView.setOnFocusChangeListener { _, hasFocus ->
            val isTextEmpty = editView.text.isNullOrEmpty()
            if (hasFocus) {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, 0)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36f)
                if (isTextEmpty) {
                    editView.alpha = .6f
                } else {
                    editView.alpha = 1f
                }
            } else {
                editView.hideSoftKeyboard(this@ImageMemActivity)
                TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, 1)
                if (isTextEmpty) {
                    textView.alpha = .6f
                } else {
                    textView.alpha = 1f
                }
            }

            editView.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
            textView.visibility = if (hasFocus) View.INVISIBLE else View.VISIBLE
        }
    }

    /**
     * Builds a confirmation dialog whose discard label is colored orange across its whole length.
     * Cancel only dismisses the dialog, and Discard ends the activity with finishAfterTransition.
     */
    fun closeButton() {
        val discardLabel = SpannableStringBuilder()
        val discardText = getString(R.string.dialog_discard)

        var color = ContextCompat.getColor(this, R.color.colorOrange)
        var span = ForegroundColorSpan(color)
        var start = discardLabel.length
        discardLabel.append(discardText)
        discardLabel.setSpan(span, start, discardLabel.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val discardButtonText = SpannedString(discardLabel)

        AlertDialog.Builder(this)
            .setTitle(R.string.meme_close_dialog_title)
            .setMessage(R.string.meme_close_dialog_message)
            .setNegativeButton(R.string.dialog_cancel) { _, _ ->
                // Empty
            }
            .setPositiveButton(discardButtonText) { _, _ ->
                finishAfterTransition()
            }
            .create()
            .show()
    }

    /**
     * Leaves at once only when both captions are empty, and otherwise asks before discarding.
     */
    override fun onBackPressed() {
        if (isTopEditorEmpty && isBottomEditorEmpty) super.onBackPressed()
        else closeButton()
    }


    /**
     * Because trimming goes through setText, the watchers run, so text made only of spaces becomes
     * empty and switches the caption to its placeholder state.
     */
    fun AutoFitEditText.clearFocusAndTrim() {
        setText(text.toString().trim())
        clearFocus()
    }

    /**
     * Draws the text centered horizontally across the bitmap, with sizes multiplied by scale. The
     * method returns without drawing if the font cannot be loaded. Canvas(bitmap) throws if the
     * bitmap is immutable.
     */
    fun drawTextToBitmap(
        bitmap: Bitmap,
        text: String,
        textSize: Float,
        strokeWidth: Float,
        textAreaRatio: Float,
        scale: Float
    ) {
        val typeface = ResourcesCompat.getFont(this, R.font.oswald_bold) ?: return

        val canvas = Canvas(bitmap)

        fun getPaint(): TextPaint {
            val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
                this.textSize = textSize * scale
                setShadowLayer(10f, 0f, 0f, 0)
                style = Paint.Style.FILL
                setTypeface(typeface)
            }

            return paint
        }

        fun getStrokePaint(): TextPaint {
            val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                setTypeface(typeface)
                color = Color.BLACK
                this.textSize = textSize * scale
                this.strokeWidth = strokeWidth * scale
                style = Paint.Style.STROKE
                strokeJoin = Paint.Join.MITER
                setShadowLayer(2f, 0f, 0f, Color.BLACK)
            }

            return paint
        }

        // The text is inset by 4*scale on each side. For example, a 1000 px wide canvas at scale 2
        // leaves a layout width of 1000 - 8*2 = 984.
        val horizontalOffset = 4 * scale
        val adapterWidth = canvas.width - horizontalOffset.toInt() * 2
        val staticLayoutWhite = StaticLayout(text, getPaint(), adapterWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false)
        val staticLayoutStroke = StaticLayout(text, getStrokePaint(), adapterWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false)
        val bitmapHeight = staticLayoutWhite.height
        val x = (bitmap.width - adapterWidth) / 2
        var y = ((bitmap.height - bitmapHeight) / 2).toFloat()

        canvas.save()

        // A negative ratio is measured from the bottom edge
        if (textAreaRatio < 0) {
            // For example, with bitmap height 1000, layout height 200 and a ratio of -20, y = 800
            // - 20 = 780, so the text ends 20 px above the bottom edge. A non-negative ratio is
            // used directly as the top offset in pixels.
            y = (bitmap.height - bitmapHeight) + textAreaRatio
        } else {
            y = textAreaRatio
        }

        // The translate is undone by restore, so any later drawing on this canvas starts from the
        // origin again.
        canvas.translate(horizontalOffset, y)

        // The stroke is drawn first so that the white fill paints over the inner half of the black
        // outline.
        staticLayoutStroke.draw(canvas)
        staticLayoutWhite.draw(canvas)

        canvas.restore()
    }

    /**
     * Returns null when both captions are empty, and ClearTextButtonClickListener then leaves
     * text_position out of the event.
     */
    fun toTextsPositions(): String? = when {
        !isTopEditorEmpty && isBottomEditorEmpty -> "up"
        isTopEditorEmpty && !isBottomEditorEmpty -> "down"
        !isTopEditorEmpty && !isBottomEditorEmpty -> "up_and_down"
        else -> null
    }
}
