package com.garvilor;

public final class R {
  private R() {}
}
