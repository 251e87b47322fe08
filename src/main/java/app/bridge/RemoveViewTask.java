/*
 * Runnable that detaches the ad view from the parent AdView.parentOf reports, doing nothing when
 * that parent is null.
 */
package app.bridge;

import android.view.ViewGroup;

public class RemoveViewTask implements Runnable {
  public final AdView view;

  public RemoveViewTask(AdView view) {
    this.view = view;
  }

  @Override
  public void run() {
    ViewGroup parent = AdView.parentOf(view);
    if (parent != null) {
      parent.removeView(view);
    }
  }
}
