package com.teltario.rog.libroglogger;

public final class R {
  private R() {
  }
}
