/*
 * Lists ad formats; the registry keeps tables for three of them.
 */
package app.model;

public enum AdType {
    Banner,
    OfferWall,
    Interstitial,
    OfferWallCredits,
    RewardedVideo;
}
