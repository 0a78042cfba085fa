// Stand-in for Crashlytics (com.crashlytics.android), written for this project.
// A kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
