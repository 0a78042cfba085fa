// Stand-in for Fabric (io.fabric.sdk.android), written for this project.
// Takes the kits it is given and does nothing with them; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	private static Fabric singleton;

	/** The first call wins; later calls return the same instance. */
	public static synchronized Fabric with(Context context, Kit... kits) {
		if (singleton == null) {
			singleton = new Fabric();
		}
		return singleton;
	}
}
