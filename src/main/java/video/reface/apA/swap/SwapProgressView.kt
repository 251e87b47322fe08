/*
 * Animates an estimated swap progress on a 0..1000 bar, with status text and cycling dots.
 * InteractiveViewHelper combines attach, window visibility and view visibility into
 * onInteractivityChanged. While the view is interactive, a 100 ms ticker drives the display. The
 * first 800 units follow either realDuration or an asymptotic curve, and the last 200 crawl from
 * the moment 800 is first reached. done() completes the ticker through stopSignal, which fills the
 * bar to 1000.
 */
package video.reface.apA.swap

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import kotlinx.android.synthetic.main.swap_progress.view.*
import video.reface.apA.R
import video.reface.apA.util.InteractiveViewHelper

class SwapProgressView : ConstraintLayout, InteractiveViewHelper.Callback {
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet, 0)

    companion object {
        private val TAG = SwapProgressView::class.java.simpleName
    }

    /**
     * Set once, when the estimate first reaches 800, and kept after that so the final segment does
     * not restart.
     */
    private var downloadStartTime: Long? = null
    /**
     * Set only on the first interactive period, so pauses do not reset elapsed time.
     */
    private var startTime = 0L
    /**
     * Expected duration in seconds; 0 means unknown and selects the asymptotic curve.
     */
    var realDuration = 0
    /**
     * A BehaviorSubject replays its emission, so a ticker started after done() completes at once.
     */
    private val stopSignal = BehaviorSubject.create<Any>()
    private var disposable: Disposable? = null

    private val interactiveViewHelper = InteractiveViewHelper(this, this)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        interactiveViewHelper.isAttachedToWindow = true
        interactiveViewHelper.update(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        interactiveViewHelper.isAttachedToWindow = false
        interactiveViewHelper.update(true)
    }

    init {
        inflate(context, R.layout.swap_progress, this)
        // The 0..1000 scale makes 800 the 80% boundary used below.
        progressBar.max = 1000
    }

    private fun setProgressValue(value: Int) {
        // Lower values are ignored, so the bar never moves backwards when the formula switches
        // branches.
        if (value > progressBar.progress) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(value, true)
            } else {
                progressBar.progress = value
            }
        }
    }

    override fun onInteractivityChanged(isInteractive: Boolean) {
        if (isInteractive) {
            //start!
            if (startTime == 0L) startTime = System.currentTimeMillis()
            // Disposing on loss of interactivity keeps the bar where it is, whereas completion
            // from stopSignal runs doOnComplete and fills it.
            disposable = Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                .takeUntil(stopSignal)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    val time = System.currentTimeMillis()
                    // Phase counts tenths of a second, so 150 is 15 s and 250 is 25 s.
                    val phase = (time - startTime) / 100
                    val statusString =
                        if (phase < 150) {
                            context.getString(R.string.promo_progress_refacing_1)
                        } else if (phase < 250) {
                            context.getString(R.string.promo_progress_refacing_2)
                        } else {
                            context.getString(R.string.promo_progress_refacing_3)
                        }

                    if (progressText.text != statusString) {
                        progressText.text = statusString
                    }
                    // Dots cycle 0..3, with one step every 3 phases (300 ms).
                    val dotsCount = (phase / 3 % 4).toInt()
                    progressDots.text = ".".repeat(dotsCount)

                    val value =
                        if (realDuration == 0) {
                            // Elapsed time is divided by 80, so after 8 s w = 100 and 100/142 ≈
                            // 0.704 gives 704. The estimate stays below 800 until w = 168, about
                            // 13.4 s.
                            progressForUnknownDuration(
                                startTime = startTime,
                                denominator = 1000,
                                compressFactor = 80.0
                            )
                        } else {
                            // With realDuration 10, progress after 5 s is 0.5, giving 400, and 800
                            // is reached when elapsed time equals realDuration.
                            val progress =
                                (System.currentTimeMillis() - startTime).toDouble() / (realDuration * 1000L)
                            (if (progress < 0) 0.0 else progress) * 1000 * 0.8
                        }
                    if (value < 800) {
                        setProgressValue(value.toInt())
                    } else {
                        val downloadStartTime =
                            if (this.downloadStartTime != null) {
                                this.downloadStartTime!!
                            } else {
                                this.downloadStartTime = System.currentTimeMillis()
                                this.downloadStartTime!!
                            }
                        // The ratio is taken in raw milliseconds and raised to the 32nd power to
                        // slow it. After 1 s the ratio 1000/1042 ≈ 0.96 gives about 0.27, so the
                        // value is about 853, and it never reaches 1000.
                        val downloadValue = (progressForUnknownDuration(
                            startTime = downloadStartTime,
                            denominator = 1,
                            compressFactor = 1.0
                        ).pow(32) * ((1 - 0.8) * 1000)) + 800

                        setProgressValue(downloadValue.toInt())
                    }
                }
                .doOnComplete { setProgressValue(1000) }
                .subscribe(
                    { /*nothing*/ },
                    { /*nothing*/ }
                )
        } else {
            //stop with last position
            disposable?.dispose()
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        interactiveViewHelper.isWindowVisible = visibility == View.VISIBLE
        interactiveViewHelper.update(true)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        interactiveViewHelper.isVisible = visibility == View.VISIBLE
        interactiveViewHelper.update(true)
    }

    /** Determines progress, which never reaches max value (1) */
    fun progressForUnknownDuration(
        startTime: Long,
        denominator: Int,
        compressFactor: Double
    ): Double {
        // A larger compressFactor stretches time, which slows the curve.
        val workDuration = (System.currentTimeMillis() - startTime) / compressFactor
        //some magic formula that gives result in range [0..1]
        val result =
            workDuration / ((1 + workDuration).pow(1) + 41)
        // The result is w/(w+42), which is below 1 for any non-negative elapsed time, scaled by
        // denominator.
        return 1.0 * result * denominator
    }

    fun done() {
        // takeUntil ignores the emitted value; any emission stops the ticker.
        stopSignal.onNext(42)
    }
}
