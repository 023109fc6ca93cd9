// Stand-in for the Umeng update agent (com.umeng.update), which no registry serves: there is no update server, so it does nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
