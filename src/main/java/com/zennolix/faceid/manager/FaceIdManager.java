/*
 * Writes the face as PNG into one fixed file in the given Context's private storage, replacing any
 * earlier face; clearing deletes that same file.
 */
package com.zennolix.faceid.manager;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/** Keeps the registered face picture in the app's private storage. */
public class FaceIdManager {

    public static final String FACE_FILE = "registered_face.png";

    public void registerFace(Context context, Bitmap face) throws IOException {
        // try-with-resources closes the stream on every path; PNG is lossless, so the quality
        // value 100 has no effect.
        try (OutputStream out = context.openFileOutput(FACE_FILE, Context.MODE_PRIVATE)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public void clearRegisteredFace(Context context) {
        context.deleteFile(FACE_FILE);
    }
}
