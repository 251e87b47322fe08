// Stand-in for com.bubalex88.dialog.dlg, an unknown outside class with no artifact: its one called member, doing nothing.
package com.bubalex88.dialog;

import android.content.Context;

public class dlg {
    public static void Show(Context context) {
    }
}
