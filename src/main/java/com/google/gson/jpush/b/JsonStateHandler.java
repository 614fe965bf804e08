/*
 * Fills a four-entry message table once at class load, then uses it in a single JSON reader hook
 * that accepts only three peeked states and rewrites each to a matching follow-up state. An h
 * reader is handed to its own o() method instead. Any other reader has its cached peek value i
 * read, or computed through a.access$7600 when it is 0, before the mapping. The table supplies
 * only the fixed pieces of the IllegalStateException text for rejected states.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.u_2;

final class JsonStateHandler extends u_2 {
    /**
     * Filled in slot order 0, 1, 2, 3 by the static initializer and read only when building the
     * error message in a.
     */
    private static final String[] messages;

    // Decodes the message table with a rotating XOR key.
    static {
        String[] strDataSources = new String[4];
        String encoded = "";
        // stage starts at -1 so the first decoded string takes the default branch; stages then run
        // 0, 1, 2, and stage 2 publishes the array and leaves the outer loop.
        int stage = -1;
        int slot = 0;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int mode;
            // mode 0 runs an XOR step over chars; mode 1 checks whether pos has reached length
            // and, if so, stores the finished string for the current stage.
            if (length <= 1) {
                pos = 0;
                mode = 0;
            } else {
                pos = 0;
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    int index = pos;
                    char[] buffer = chars;
                    while (true) {
                        char c = buffer[pos];
                        int key;
                        // The key depends only on position modulo 5, so positions 0 and 5 share a
                        // key, as do 1 and 6, and so on.
                        switch (index % 5) {
                            case 0:
                                key = 27;
                                break;
                            case 1:
                                key = 32;
                                break;
                            case 2:
                                key = 76;
                                break;
                            case 3:
                                key = 35;
                                break;
                            default:
                                key = 44;
                                break;
                        }
                        buffer[pos] = (char) (key ^ c);
                        pos = index + 1;
                        // With a non-empty array each pass XORs one character and then returns to
                        // the end check in mode 1, so decoding advances one position per round
                        // trip.
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        index = pos;
                        pos = length;
                    }
                    mode = 1;
                    continue;
                }
                if (length <= pos) {
                    // Interning makes equal decoded texts share one String instance.
                    String name = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            strDataSources[slot] = name;
                            encoded = "";
                            slot = 2;
                            stage = 1;
                            continue outer;
                        case 1:
                            strDataSources[slot] = name;
                            slot = 3;
                            encoded = "";
                            stage = 2;
                            continue outer;
                        case 2:
                            strDataSources[slot] = name;
                            messages = strDataSources;
                            break outer;
                        default:
                            strDataSources[slot] = name;
                            encoded = "";
                            slot = 1;
                            stage = 0;
                            continue outer;
                    }
                }
                mode = 0;
            }
        }
    }

    JsonStateHandler() {
    }

    @Override
    public final void a(a jsonReader) {
        // An h reader performs the step itself, so the peek mapping below is skipped entirely.
        if (jsonReader instanceof h) {
            ((h) jsonReader).o();
            return;
        }
        // i caches the last peeked state; 0 means nothing is cached, so a fresh state is computed
        // instead.
        int p = jsonReader.i == 0 ?  a.access$7600(jsonReader) : jsonReader.i;
        if (p == 13) {
            jsonReader.i = 9;
        } else if (p == 12) {
            jsonReader.i = 8;
        } else if (p == 14) {
            jsonReader.i = 10;
        } else {
            // Any other state is rejected; the message interleaves the four table entries with
            // values from the reader's f(), a.access$7700, u() and q().
            throw new IllegalStateException(new StringBuilder(messages[2]).append(jsonReader.f()).append(messages[0]).append(a.access$7700(jsonReader)).append(messages[1]).append(jsonReader.u()).append(messages[3]).append(jsonReader.q()).toString());
        }
    }
}
