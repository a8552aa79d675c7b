package com.teltario.rog.librogfirebase;

public final class R {
  private R() {
  }

  public static final class string {
    public static final int com_crashlytics_android_build_id = 2131951761;

    private string() {
    }
  }
}
