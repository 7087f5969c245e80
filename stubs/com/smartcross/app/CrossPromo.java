// Stand-in for the cross-promotion ad service, which is not rebuilt: init does nothing.
package com.smartcross.app;

import android.content.Context;

public class CrossPromo {
    public static void init(Context context) {
    }
}
