package com.gg.user.provider;

public final class ProviderInfo {
  public final String className;
  public final String jarName;

  public ProviderInfo(String className, String jarName) {
    this.className = className;
    this.jarName = jarName;
  }
}
