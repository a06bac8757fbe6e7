/*
 * A Dispatcher tied to one fragment. It reports being on-thread only while the fragment is added
 * and its own active flag is set, and posts work to the activity's UI thread. The flag starts
 * true. enable and resume both set it, and disable and pause both clear it.
 */
package com.bradarex.mobile.v3.fragments;

import android.app.Activity;
import android.app.Fragment;

import com.pelvaro.binding.observable.Dispatcher;

public class FragmentActiveGuard extends Dispatcher {

  private final Fragment fragment;
  private boolean active = true;

  public FragmentActiveGuard(Fragment fragment) {
    if (fragment == null) {
      throw new RuntimeException("NULL Fragment (this should not happen).");
    }
    this.fragment = fragment;
  }

  public boolean isActive() {
    return fragment.isAdded() && active;
  }

  public void enable() {
    active = true;
  }

  public void disable() {
    active = false;
  }

  @Override
  public boolean isOnThread() {
    return isActive();
  }

  @Override
  public void post(Runnable action) {
    // Unlike runIfActive, post ignores the active flag; it drops the action only when the fragment
    // has no activity.
    if (fragment.getActivity() != null) {
      fragment.getActivity().runOnUiThread(action);
    }
  }

  public void runIfActive(Runnable action) {
    Activity activity = fragment.getActivity();
    // Requires an activity and an active state at call time; otherwise the action is silently
    // dropped.
    if (activity != null && isActive()) {
      // we're active so make sure we run our action on the UI thread
      activity.runOnUiThread(action);
    }
  }

  public void resume() {
    active = true;
  }

  public void pause() {
    active = false;
  }

}
