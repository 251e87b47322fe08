/*
 * Wraps the swap activity's finish() as a no-argument function for dialog buttons.
 */
package video.reface.apA.swap

class FinishActivityAction(private val activity: BaseSwapActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
