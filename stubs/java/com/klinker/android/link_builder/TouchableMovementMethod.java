// Stand-in for klinker's link_builder TouchableMovementMethod (the library is not served): a
// LinkMovementMethod, which selects the pressed link and calls its ClickableSpan on a tap.
package com.klinker.android.link_builder;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

public class TouchableMovementMethod extends LinkMovementMethod {
    private static TouchableMovementMethod instance;

    public static MovementMethod getInstance() {
        if (instance == null)
            instance = new TouchableMovementMethod();
        return instance;
    }
}
