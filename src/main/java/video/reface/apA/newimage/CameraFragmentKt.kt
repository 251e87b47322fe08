/*
 * Holds the shared log tag, CameraFragment's simple class name.
 */
@file:JvmName("CameraFragmentKt")

package video.reface.apA.newimage

@JvmField
val TAG: String = CameraFragment::class.java.simpleName
