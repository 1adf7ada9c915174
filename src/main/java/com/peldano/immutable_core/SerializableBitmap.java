/*
 * Wraps a Bitmap so it can pass through Java serialization. writeObject stores the image as a PNG
 * byte block prefixed with its length, and readObject reads that block back and decodes it.
 * Neither hook calls the default field serialization, so the image bytes are the only state
 * written.
 */
package com.peldano.immutable_core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableBitmap implements Serializable {
    private Bitmap currentImage;

    public SerializableBitmap(Bitmap bm) {
        currentImage = bm;
    }

    public Bitmap getBitmap() {
        return currentImage;
    }

    private void writeObject (ObjectOutputStream out) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 100 for this format.
        currentImage.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        byte bitmapData[] = byteStream.toByteArray();

        // The length prefix lets readObject allocate an array of exactly the right size before
        // reading.
        out.writeInt(bitmapData.length);
        out.write(bitmapData);
    }

    private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
        int length = in.readInt();

        byte[] bitmapData = new byte[length];
        // A single read may return fewer bytes than requested, so this loops until length bytes
        // have arrived or the stream ends with -1. Example: length 5000 might arrive as 4096 bytes
        // and then 904.
        for(int currentOffset = 0; ; ) {
            boolean done = false;

            int currentReadLength = in.read(bitmapData, currentOffset, length-currentOffset);

            if(currentReadLength == -1) {
                done = true;
            } else {
                currentOffset += currentReadLength;
            }

            if(done || (currentOffset >= length)) {
                break;
            }
        }

        // Decodes the whole buffer, which gives either a new Bitmap or null if the bytes cannot be
        // decoded.
        currentImage = BitmapFactory.decodeByteArray(bitmapData, 0, length);
    }
}
