/*
 * Reads a raw resource line by line and returns its text with every line ended by '\n', the last
 * line included, or null when reading fails.
 */
package dorrezo.carrom.king;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a raw resource, such as a shader, as text.
 */
class RawResourceReader {
    static String readTextFileFromRawResource(Context context, int resourceId) {
        StringBuilder body = new StringBuilder();
        // try-with-resources closes both the reader and the raw stream, also when a read throws.
        try (InputStream in = context.getResources().openRawResource(resourceId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
        } catch (IOException e) {
            return null;
        }
        return body.toString();
    }
}
