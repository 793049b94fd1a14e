package com.android.internal.policy;

import android.content.Context;
import android.view.Window;

/**
 * Stand-in for the host's PolicyManager, which newer Android releases no longer have. It makes the
 * same PhoneWindow that the host's activities get.
 */
public class PolicyManager {

    public static Window makeNewWindow(Context context) {
        return new PhoneWindow(context);
    }
}
