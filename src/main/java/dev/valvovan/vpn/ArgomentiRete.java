/*
 * Describes one network entry as an address string plus an int prefix, filled through Tauri's
 * InvokeArg.
 */
package dev.valvovan.vpn;

import kotlin.jvm.internal.Intrinsics;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class ArgomentiRete {
    public String indirizzo;
    /**
     * Reads 32 when no value is given; setPrefisso stores any int without a range check.
     */
    private int prefisso = 32;

    /**
     * Throws UninitializedPropertyAccessException if no address was ever set.
     */
    public final String getIndirizzo() {
        String indirizzo = this.indirizzo;
        if (indirizzo != null) {
            return indirizzo;
        }
        Intrinsics.throwUninitializedPropertyAccessException("indirizzo");
        throw null;
    }

    public final int getPrefisso() {
        return this.prefisso;
    }

    public final void setIndirizzo(String indirizzo) {
        Intrinsics.checkNotNullParameter(indirizzo, "<set-?>");
        this.indirizzo = indirizzo;
    }

    public final void setPrefisso(int prefisso) {
        this.prefisso = prefisso;
    }
}
