/*
 * Loads text assets bundled with the app. I/O failures become unchecked exceptions, so callers
 * need no try block.
 */
package com.peldano.mutable_shell;

import android.content.Context;

import com.peldano.util.Guard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class FileSystem {

    /**
     * Reads a whole asset file as UTF-8 text. A missing or unreadable asset throws.
     */
    public static String readAssetFile(Context context, String fileName) {
        Guard.AssertIsNotNull(context);
        Guard.AssertIsNotNull(fileName);

        try (InputStream inputStream = context.getAssets().open(fileName)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The asset is copied in 4096-byte chunks until read returns -1. A 10,000-byte asset
            // takes three reads, of 4096, 4096 and 1808 bytes.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            // All bytes are decoded in one pass, so a multi-byte character split across two chunks
            // is still decoded whole.
            return new String(bytes.toByteArray(), Charset.forName("UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException("Failed reading asset [" + fileName + "].", e);
        }
    }
}
