package dorrezo.carrom.king;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The GL surface that the game and tutorial layouts hold; touches go to the frame around it.
 */
public class GameSurfaceView extends GLSurfaceView {
    public GameSurfaceView(Context context) {
        super(context);
    }

    /**
     * This constructor is the one used when the view is inflated from a layout file.
     */
    public GameSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
