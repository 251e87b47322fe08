/*
 * Singleton () -> Unit callback whose invoke does nothing.
 */
package video.reface.apA.newimage

internal object ShowFaceErrorsNoOp : () -> Unit {

    override fun invoke() {} // no op
}
