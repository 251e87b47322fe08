/*
 * Marker type for values that doSwap accepts; it declares no members.
 */
package video.reface.apA.swap

interface ObjectToSwap
