package com.torreno.iaplib;

public final class R {

    public static final class string {
    }
}
