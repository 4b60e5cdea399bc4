package com.wellaza.sdk.core.proguardkeep;

/** Marker for classes whose names must survive obfuscation. */
public interface Proguard {
}
