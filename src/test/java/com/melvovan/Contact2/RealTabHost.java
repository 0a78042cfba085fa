/*
 * Registers empty shadows for TabHost and TabHost.TabSpec, so the framework's tab code runs in
 * place of Robolectric's own shadow behaviour for them.
 */
package com.melvovan.Contact2;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows puts tab indicators on the host instead of its TabWidget; these
 * empty shadows take their place, so the framework's TabHost runs as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
