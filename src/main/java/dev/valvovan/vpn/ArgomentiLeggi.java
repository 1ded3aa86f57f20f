package dev.valvovan.vpn;

import runtime.Checks;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class ArgomentiLeggi {
    public String uri;

    /**
     * The URI is required. Reading it before it is set throws instead of returning null.
     */
    public final String getUri() {
        String uri = this.uri;
        if (uri != null) {
            return uri;
        }
        Checks.throwUninitialized("uri");
        throw null;
    }

    public final void setUri(String uri) {
        Checks.checkParameter("<set-?>", uri);
        this.uri = uri;
    }
}
