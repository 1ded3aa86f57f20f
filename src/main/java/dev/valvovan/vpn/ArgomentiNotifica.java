/*
 * Carries a display name, a profile id and a paused flag for a notification command, filled
 * through Tauri's InvokeArg annotation.
 */
package dev.valvovan.vpn;

import kotlin.jvm.internal.Intrinsics;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class ArgomentiNotifica {
    /**
     * Neither string has a default: its getter throws UninitializedPropertyAccessException while
     * the field is null, and its setter rejects null.
     */
    public String nome;
    public String profileId;
    /**
     * Defaults to false, so an omitted flag reads as not paused.
     */
    private boolean pausata;

    public final String getNome() {
        String nome = this.nome;
        if (nome != null) {
            return nome;
        }
        Intrinsics.throwUninitializedPropertyAccessException("nome");
        throw null;
    }

    public final boolean getPausata() {
        return this.pausata;
    }

    public final String getProfileId() {
        String profileId = this.profileId;
        if (profileId != null) {
            return profileId;
        }
        Intrinsics.throwUninitializedPropertyAccessException("profileId");
        throw null;
    }

    public final void setNome(String nome) {
        Intrinsics.checkNotNullParameter(nome, "<set-?>");
        this.nome = nome;
    }

    public final void setPausata(boolean pausata) {
        this.pausata = pausata;
    }

    public final void setProfileId(String profileId) {
        Intrinsics.checkNotNullParameter(profileId, "<set-?>");
        this.profileId = profileId;
    }
}
