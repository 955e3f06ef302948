// Stand-in for the push SDK's client: registers with no push service and receives no push.
package com.ll.pushsdk;

import android.content.Context;

public class PushClient {

    public static void init(Context context) {
    }
}
