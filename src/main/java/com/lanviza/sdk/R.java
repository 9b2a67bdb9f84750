package com.lanviza.sdk;

public final class R {

  public static final class style {

    public static final int LanviZaDialog = 2131820855;

    private style() {}
  }

  private R() {}
}
