package app.listeners;

/**
 * The listener an ad unit (DemandSource) was registered with; BannerListener and InterstitialListener are its kinds.
 */
public interface ControllerDelegate {}
