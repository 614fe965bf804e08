/*
 * Converts between streams and byte arrays in memory; reading copies 4 KB at a time into a growing
 * buffer until the stream reports its end.
 */
package com.obrinor.app.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 输入流与字节数组互转
 */
public class InputStreamUtils {

    /**
     * Reads the stream to its end; the caller closes it.
     */
    public static byte[] InputStreamTOByte(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * The stream reads the given array itself, so later changes to that array show through.
     */
    public static InputStream byteTOInputStream(byte[] in) {
        return new ByteArrayInputStream(in);
    }
}
