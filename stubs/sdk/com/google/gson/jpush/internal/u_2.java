// Stand-in for a class of JPush's bundled Gson (obfuscated name kept): only the shape JsonStateHandler extends; nothing loads it.
package com.google.gson.jpush.internal;

import com.google.gson.jpush.b.a;

public abstract class u_2 {

    public abstract void a(a reader);
}
