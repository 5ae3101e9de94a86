/*
 * A stand-in for AMap's com.amap.api.maps.UiSettings (old API), written from the app's calls.
 * The stand-in's map draws no controls.
 */
package com.amap.api.maps;

public class UiSettings {

	UiSettings() {
	}

	/**
	 * Empty in this stub, whereas in AMap it shows or hides the zoom buttons.
	 */
	public void setZoomControlsEnabled(boolean enabled) {
	}
}
