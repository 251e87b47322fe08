/*
 * Handles two kinds of taps on the GIF prepare screen, picking the action by id and casting target
 * and extra to match it. With id 0 it records the tapped person in the activity's chosenFace, then
 * opens a face chooser dialog whose arguments hold the person's current face, the person count,
 * the GIF face version and the event data. With id 1 it either shows a blocker dialog or starts a
 * swap screen, passing the GIF, the event data, the source and a filtered copy of the activity's
 * swapMap. Both paths read and write state owned by UserGifPrepareActivity rather than keeping
 * their own.
 */
package video.reface.apA.addgif

import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import video.reface.apA.refaceApp
import video.reface.apA.showSwapAds
import video.reface.apA.facechooser.FaceChooserDialog
import video.reface.apA.swap.BlockerDialog

/**
 * id 0: opens the face chooser for a person (target = person id, extra = activity).
 * id 1: starts the swap (target = activity, extra = source).
 */
class ClickHandler(val id: Int, val target: Any, val extra: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        // The casts of target and extra depend on id, so pairing an id with the wrong argument
        // types throws ClassCastException at click time.
        when (id) {
            0 -> {
                (extra as UserGifPrepareActivity).chosenFace = target as String
                // The highlight is the last face id stored for this person. It stays null while the
                // person has no face stored.
                var faces = extra.swapMap.get(target)
                var highlightFaceId: String? = null
                faces?.also { highlightFaceId = it.lastOrNull() }
                val personsCount = extra.gif.persons.size
                val targetVersion = extra.refaceApp().config.faceVersions.gifs
                // Kotlin's map plus returns a new map, and an existing "source" key is replaced by
                // "gif".
                val eventData = extra.gifEventData.toMap() + Pair("source", "gif")
                var chooseDialog = FaceChooserDialog().apply {
                    arguments = bundleOf(
                        "highlight_face_id" to highlightFaceId,
                        "persons_count" to personsCount,
                        "target_version" to targetVersion,
                        "event_data" to eventData,
                    )
                }
                // chosenFace, set above, is what UserGifPrepareActivity.onFaceChosen uses to find
                // the face slot to update, so it has to be assigned before the dialog can return a
                // choice.
                chooseDialog.show(extra.supportFragmentManager, null)
            }
            1 -> {
                val swapsCount = (target as UserGifPrepareActivity).refaceApp().prefs.promoAndGifSwapsCount
                val blockerDialogShown = target.refaceApp().prefs.blockerDialogShown
                val adsFreeRefacesCount = target.refaceApp().config.adsFreeRefacesCount.toInt()
                val showPreAdPopup = target.refaceApp().config.showPreAdPopup
                val showAds = target.refaceApp().showSwapAds()
                var swap = Intent(target, UserGifSwapActivity::class.java)
                // Equality, not a threshold, picks the case: with an allowance of 3 the popup
                // appears only when the stored count is exactly 3. It also needs ads to apply, the
                // popup to be enabled and no earlier showing. In that case no swap screen starts.
                if (target.refaceApp().showSwapAds() && !blockerDialogShown && swapsCount == adsFreeRefacesCount && showPreAdPopup) {
                    val blockerDialog = BlockerDialog().apply {
                        arguments = bundleOf("previous_screen" to "ads")
                    }
                    blockerDialog.show((target.supportFragmentManager), BlockerDialog.TAG)
                } else {
                    // Tenor sources switch to a different activity that also receives the ads
                    // flag; every other source, including an empty one, keeps UserGifSwapActivity.
                    if ((extra as String) == "tenor") {
                        swap = Intent(target, TenorGifSwapActivity::class.java).apply {
                            putExtra("SHOW_ADS", showAds)
                        }
                    }
                    // The session counter rises only here, when a swap screen actually starts. The
                    // filtered copy keeps only persons whose first id is a real face, dropping
                    // empty and Original entries, and LinkedHashMap keeps the person order.
                    target.refaceApp().swapsInSession++
                    val userGifSwapMap = target.swapMap.filterTo(LinkedHashMap()) {
                        (it.value.isNotEmpty()) && (it.value[0] != "Original")
                    }

                    target.analyticsDelegate.defaults.logEvent(
                        "gif_reface",
                        target.gifEventData
                    )
                    swap.putExtra("USER_GIF", target.gif)
                    swap.putExtra("GIF_EVENT_DATA", target.gifEventData)
                    swap.putExtra("source", extra)
                    // A LinkedHashMap is Serializable, so this is stored as a Serializable extra.
                    swap.putExtra("user_gif_swapmap", userGifSwapMap)
                    target.startActivity(swap)
                }
            }
        }
    }
}
