// Stand-in for kyleduo's SwitchButton (com.kyleduo.switchbutton.SwitchButton), which is not served
// here: a plain platform switch, a compound button that keeps and reports its checked state.
package com.kyleduo.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * Draws as a platform Switch, not as kyleduo's self-drawn button.
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
