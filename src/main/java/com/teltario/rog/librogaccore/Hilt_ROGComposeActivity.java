/*
 * Gives ROGComposeActivity its injected dependencies once the activity has a context. The
 * constructor registers a context-available listener, and that listener calls inject. inject gets
 * this activity's component, casts it to the activity's injector and runs it on this instance.
 */
package com.teltario.rog.librogaccore;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.teltario.rog.libroguicore.ROGBaseComposeActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ROGComposeActivity extends ROGBaseComposeActivity {
  private boolean injected = false;

  Hilt_ROGComposeActivity() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(
        new OnContextAvailableListener() {
          @Override
          public void onContextAvailable(Context context) {
            inject();
          }
        });
  }

  @Override
  protected void inject() {
    // The flag turns repeat calls into no-ops, so each instance is injected at most once.
    if (!injected) {
      injected = true;
      ((ROGComposeActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.<Object>unsafeCast(this)).generatedComponent())
        .injectROGComposeActivity(UnsafeCasts.<ROGComposeActivity>unsafeCast(this));
    }
  }
}
