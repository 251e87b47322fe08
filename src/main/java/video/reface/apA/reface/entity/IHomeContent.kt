/*
 * Common type for home content entries, each carrying an AudienceType audience.
 */
package video.reface.apA.reface.entity

interface IHomeContent {
    val audience: AudienceType
}
