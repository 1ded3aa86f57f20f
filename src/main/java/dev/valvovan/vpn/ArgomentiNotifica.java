package dev.valvovan.vpn;

import runtime.Checks;

import app.tauri.annotation.InvokeArg;

/**
 * Arguments for repainting the notification. The name and profile are required; the paused flag is
 * optional.
 */
@InvokeArg
public final class ArgomentiNotifica {
    public String nome;
    public String profileId;
    /**
     * When the caller omits it, the flag defaults to false, which draws the running state.
     */
    private boolean pausata;

    /**
     * Reading this field before it is set throws instead of returning null.
     */
    public final String getNome() {
        String nome = this.nome;
        if (nome != null) {
            return nome;
        }
        Checks.throwUninitialized("nome");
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
        Checks.throwUninitialized("profileId");
        throw null;
    }

    public final void setNome(String nome) {
        Checks.checkParameter("<set-?>", nome);
        this.nome = nome;
    }

    public final void setPausata(boolean pausata) {
        this.pausata = pausata;
    }

    public final void setProfileId(String profileId) {
        Checks.checkParameter("<set-?>", profileId);
        this.profileId = profileId;
    }
}
