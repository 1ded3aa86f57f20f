/*
 * Carries one descriptor number for a Tauri command; it reads -1 until set, and setFd stores any
 * int unchecked.
 */
package dev.valvovan.vpn;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class ArgomentiProteggi {
    private int fd = -1;

    public final int getFd() {
        return this.fd;
    }

    public final void setFd(int fd) {
        this.fd = fd;
    }
}
