// Stand-in for Fabric (io.fabric.sdk.android), written for this project.
// Only remembers the kits it is given; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	private static Fabric singleton;

	private final Kit[] kits;

	private Fabric(Kit[] kits) {
		this.kits = kits;
	}

	/** The first call wins; later calls return the same instance. */
	public static synchronized Fabric with(Context context, Kit... kits) {
		if (singleton == null) {
			singleton = new Fabric(kits);
		}
		return singleton;
	}
}
