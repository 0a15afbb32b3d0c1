/*
 * Immutable pair of a Provider implementation class name and the SDK class that must be loadable
 * before that implementation is used.
 */
package com.gg.user.provider;

public final class ProviderInfo {
  public final String className;
  public final String sdkClassName;

  public ProviderInfo(String className, String sdkClassName) {
    this.className = className;
    this.sdkClassName = sdkClassName;
  }
}
