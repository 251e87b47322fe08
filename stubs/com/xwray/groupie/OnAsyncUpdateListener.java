// Stand-in for Groupie's OnAsyncUpdateListener (not on Maven Central): told when GroupAdapter.updateAsync has applied.
package com.xwray.groupie;

public interface OnAsyncUpdateListener {
    void onUpdateComplete();
}
