/*
 * Serves as the base for gif swap screens and manages the favourite (star) state of the gif passed
 * in the intent. onCreate reads the gif, hands it to a StarViewModel, and observes that model's
 * star LiveData to swap the button icon. A click logs an analytics event for the current state,
 * then removes the star or inserts the gif and adds a star on the io scheduler. These
 * subscriptions are tied to the view model's disposable. StarErrorConsumer logs failures and flags
 * starError on the model.
 */
package video.reface.apA.swap

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import video.reface.apA.R
import video.reface.apA.analytics.data.GifEventData
import video.reface.apA.data.Gif
import video.reface.apA.data.Star
import video.reface.apA.disposedBy
import video.reface.apA.refaceApp
import video.reface.apA.sentryError
import video.reface.apA.util.NotificationPanel

abstract class GifSwapActivity : BaseSwapActivity() {

    companion object {
        private val TAG = GifSwapActivity::class.java.simpleName
    }

    lateinit var gif: Gif
    lateinit var starModel: StarViewModel

    /**
     * Read from the intent on first access and then cached for the activity's life.
     */
    val eventParams by lazy { intent.getParcelableExtra<GifEventData>(
        "GIF_EVENT_DATA"
    ) }

    /**
     * Lets the "starred" notice appear only after a user tap, not when an already-starred state
     * first loads.
     */
    var starClicked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the gif extra is missing.
        gif = intent.getParcelableExtra("video.reface.apA.GIF")!!

        starModel = ViewModelProvider(this).get(StarViewModel::class.java)
        // Assigned before any click can happen, since the click handler reads starModel.gif.id.
        starModel.gif = gif
        starModel.star.observe(this, {
            if (it) {
                findViewById<FloatingActionButton>(R.id.buttonStar).setImageResource(R.drawable.ic_star_filled)
                if (starClicked) findViewById<NotificationPanel>(R.id.notificationBar).show(getString(R.string.swap_starred))
            } else {
                findViewById<FloatingActionButton>(R.id.buttonStar).setImageResource(R.drawable.ic_star)
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // The listener is installed again on every resume, replacing the previous one.
        findViewById<FloatingActionButton>(R.id.buttonStar).setOnClickListener {
            starClicked = true
            // Logs against the state before toggling, so a currently starred gif logs
            // favorite_remove.
            starModel.star.value?.let {
                if (it) {
                    analyticsDelegate.defaults.logEvent(
                        "favorite_remove",
                        eventParams.toMap() + ("source" to "gif")
                    )
                } else {
                    analyticsDelegate.defaults.logEvent(
                        "favorite_add",
                        eventParams.toMap() + ("source" to "gif")
                    )
                }
            }
            // A null value means the star state has not loaded yet, so the tap does nothing, and
            // the let above also logs nothing.
            if (starModel.star.value == null) return@setOnClickListener
            if (starModel.star.value!!) {
                starModel.refaceApp().db.starDao()
                    .removeStar(starModel.gif.id)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        unnamed.NoOpAction.DEFAULT, unnamed.StarErrorConsumer<Any>(
                            0, starModel
                        )
                    )
                    .disposedBy(starModel.disposable)
            } else {
                val star = Star(
                    starModel.gif.id,
                    System.currentTimeMillis()
                )
                // The gif row is written first; andThen adds the star only after that insert
                // completes.
                starModel.refaceApp().db.gifDao()
                    .insert(starModel.gif)
                    .subscribeOn(Schedulers.io())
                    .andThen(
                        starModel.refaceApp().db.starDao()
                            .addStar(star)
                            .subscribeOn(Schedulers.io())
                    ).subscribe(
                        unnamed.NoOpAction.ALTERNATE, unnamed.StarErrorConsumer<Any>(
                            1, starModel
                        )
                    ).disposedBy(starModel.disposable)
            }
        }
    }
}

/**
 * Uses postValue so the error flag can be set from the io thread the database work runs on.
 */
internal class StarErrorConsumer(private val starModel: StarViewModel) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        sentryError(GifSwapActivity::class.java.simpleName, "add/remove gif star error", throwable)
        starModel.starError.postValue(true)
    }
}
