/*
 * Packages an ad notification for deferred execution: run passes the stored unit, request id and
 * product listener to the owner's web controller through notifyAd.
 */
package app.bridge;

import app.listeners.ProductListener;

public class AdNotifyTask implements Runnable {
  public final Controller owner;
  public final String adUnit;
  public final String requestId;
  public final ProductListener callback;

  public AdNotifyTask(Controller owner, String adUnit, String requestId, ProductListener callback) {
    this.owner = owner;
    this.adUnit = adUnit;
    this.requestId = requestId;
    this.callback = callback;
  }

  @Override
  public void run() {
    owner.webController.notifyAd(adUnit, requestId, callback);
  }
}
