/*
 * Captures the arguments of an ad load request so the call can be queued and run later as a
 * Runnable against the owner's web controller.
 */
package app.bridge;

import app.model.DemandSource;
import app.listeners.ad.AdListener;

public class AdLoadTask implements Runnable {
  public final Controller owner;
  public final String adUnit;
  public final String requestId;
  public final DemandSource source;
  public final AdListener callback;

  public AdLoadTask(Controller owner, String adUnit, String requestId, DemandSource source, AdListener callback) {
    this.owner = owner;
    this.adUnit = adUnit;
    this.requestId = requestId;
    this.source = source;
    this.callback = callback;
  }

  @Override
  public void run() {
    // The owner's web controller is read when run executes, not when the task is built.
    owner.webController.loadAd(adUnit, requestId, source, callback);
  }
}
