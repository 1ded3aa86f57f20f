/*
 * Carries a single uri string for a Tauri command; getUri throws
 * UninitializedPropertyAccessException until it is set, and setUri rejects null.
 */
package dev.valvovan.vpn;

import kotlin.jvm.internal.Intrinsics;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class ArgomentiLeggi {
    public String uri;

    public final String getUri() {
        String uri = this.uri;
        if (uri != null) {
            return uri;
        }
        Intrinsics.throwUninitializedPropertyAccessException("uri");
        throw null;
    }

    public final void setUri(String uri) {
        Intrinsics.checkNotNullParameter(uri, "<set-?>");
        this.uri = uri;
    }
}
