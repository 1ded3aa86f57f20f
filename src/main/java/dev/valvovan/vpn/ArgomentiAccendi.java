/*
 * Holds the settings for bringing up a tunnel and is marked as a Tauri InvokeArg so the plugin
 * layer can fill it from a command's arguments. Each of the five lists starts as Kotlin's shared
 * EmptyList, so an omitted list reads as empty rather than null, and the MTU reads 1500 unless it
 * is set.
 */
package dev.valvovan.vpn;

import kotlin.jvm.internal.Intrinsics;

import app.tauri.annotation.InvokeArg;

import java.util.List;

import kotlin.collections.EmptyList;

@InvokeArg
public final class ArgomentiAccendi {
    /**
     * Public so it can be filled directly, but getSessione throws
     * UninitializedPropertyAccessException while it is still null.
     */
    public String sessione;
    private int mtu = 1500;
    private List<ArgomentiRete> indirizzi;
    private List<ArgomentiRete> rotte;
    private List<String> dns;
    private List<String> domini;
    private List<ArgomentiRete> escluse;

    /**
     * All five fields share one immutable empty instance; setters replace the reference and never
     * add to it.
     */
    public ArgomentiAccendi() {
        EmptyList empty = EmptyList.INSTANCE;
        this.indirizzi = empty;
        this.rotte = empty;
        this.dns = empty;
        this.domini = empty;
        this.escluse = empty;
    }

    /**
     * Getters hand back the stored list itself, not a copy.
     */
    public final List<String> getDns() {
        return this.dns;
    }

    public final List<String> getDomini() {
        return this.domini;
    }

    public final List<ArgomentiRete> getEscluse() {
        return this.escluse;
    }

    public final List<ArgomentiRete> getIndirizzi() {
        return this.indirizzi;
    }

    public final int getMtu() {
        return this.mtu;
    }

    public final List<ArgomentiRete> getRotte() {
        return this.rotte;
    }

    public final String getSessione() {
        String sessione = this.sessione;
        if (sessione != null) {
            return sessione;
        }
        Intrinsics.throwUninitializedPropertyAccessException("sessione");
        throw null;
    }

    /**
     * Each list setter, like setSessione, throws on null through Kotlin's Intrinsics, so these
     * fields never become null; setMtu stores any int unchecked.
     */
    public final void setDns(List<String> dns) {
        Intrinsics.checkNotNullParameter(dns, "<set-?>");
        this.dns = dns;
    }

    public final void setDomini(List<String> domini) {
        Intrinsics.checkNotNullParameter(domini, "<set-?>");
        this.domini = domini;
    }

    public final void setEscluse(List<ArgomentiRete> escluse) {
        Intrinsics.checkNotNullParameter(escluse, "<set-?>");
        this.escluse = escluse;
    }

    public final void setIndirizzi(List<ArgomentiRete> indirizzi) {
        Intrinsics.checkNotNullParameter(indirizzi, "<set-?>");
        this.indirizzi = indirizzi;
    }

    public final void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public final void setRotte(List<ArgomentiRete> rotte) {
        Intrinsics.checkNotNullParameter(rotte, "<set-?>");
        this.rotte = rotte;
    }

    public final void setSessione(String sessione) {
        Intrinsics.checkNotNullParameter(sessione, "<set-?>");
        this.sessione = sessione;
    }
}
