/*
 * Common contract for collection items, each exposing an integer width and height.
 */
package video.reface.apA.reface.entity

interface ICollectionItem {
    val width: Int
    val height: Int
}
