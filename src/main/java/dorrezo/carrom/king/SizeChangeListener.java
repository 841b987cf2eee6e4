/*
 * Callback that receives a new width and height as integers.
 */
package dorrezo.carrom.king;

public interface SizeChangeListener {
    void onSizeChanged(int w, int h);
}
