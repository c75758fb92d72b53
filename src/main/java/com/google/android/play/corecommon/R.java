package com.google.android.play.corecommon;

public final class R {
  private R() {}

  public static final class style {
    public static int Theme_PlayCore_Transparent = 0x7f1102c0;

    private style() {}
  }
}
