// Stand-in for HappyBubble (com.github.xujiaji:happy-bubble, not served here): the bubble-shaped
// dialog type; the app only declares a field of it.
package com.xujiaji.happybubble;

import android.app.Dialog;
import android.content.Context;

public class BubbleDialog extends Dialog {
    public BubbleDialog(Context context) {
        super(context);
    }
}
