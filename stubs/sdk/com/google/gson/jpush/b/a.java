// Stand-in for the reader of JPush's bundled Gson (obfuscated names kept): only the shape JsonStateHandler compiles against; it reads nothing and nothing loads it.
package com.google.gson.jpush.b;

public class a {
    int i;

    String f() {
        return null;
    }

    String u() {
        return null;
    }

    int q() {
        return 0;
    }

    static int access$7600(a reader) {
        return 0;
    }

    static String access$7700(a reader) {
        return null;
    }
}
