/*
 * Singleton fallback for unrecognised home content entries, whose audience is always ALL.
 */
package video.reface.apA.reface.entity

object UnknownContent : IHomeContent {
    override val audience: AudienceType = AudienceType.ALL
}
