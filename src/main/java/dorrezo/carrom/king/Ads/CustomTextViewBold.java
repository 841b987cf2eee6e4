/*
 * A TextView that applies the bundled Caviar_Dreams_Bold.ttf font in each constructor, so views
 * inflated from XML and views created in code get the same font.
 */
package dorrezo.carrom.king.Ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class CustomTextViewBold extends TextView{
    public CustomTextViewBold(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        setType(context);

    }

    public CustomTextViewBold(Context context, AttributeSet attrs) {

        super(context, attrs);

        setType(context);

    }

    public CustomTextViewBold(Context context) {

        super(context);

        setType(context);

    }

    /**
     * Loads the font from assets for each new instance; createFromAsset throws at runtime if the
     * asset is missing.
     */
    private void setType(Context context) {

        setTypeface(Typeface.createFromAsset(context.getAssets(), "Caviar_Dreams_Bold.ttf"), Typeface.NORMAL);

    }
}
