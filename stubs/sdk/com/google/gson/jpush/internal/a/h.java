// Stand-in for the tree reader of JPush's bundled Gson (obfuscated names kept): only the shape JsonStateHandler compiles against; nothing loads it.
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.b.a;

public final class h extends a {

    public void o() {
    }
}
