package gr.dorvano.alexilio.textviewplus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that the form's enthalpy value is declared as in its layout.
 */
public class TextViewPlus extends TextView {

    /**
     * This two-argument constructor is the one that layout inflation calls.
     */
    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
