/*
 * Registers itself for accelerometer readings at game rate and turns each reading into total
 * acceleration in g. It fires the callback when that exceeds the threshold, and mLastShakeTime
 * spaces out repeats.
 */
package com.torlerix.owner.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Shake detector on the accelerometer. Between start() and stop(), a reading above
 * SHAKE_THRESHOLD_GRAVITY g calls OnShakeListener.onShake(), at most once per SHAKE_INTERVAL_MS.
 */
public class ShakeListener implements SensorEventListener {

	private static final float SHAKE_THRESHOLD_GRAVITY = 2.0f;
	private static final long SHAKE_INTERVAL_MS = 1000;

	private SensorManager mSensorManager;
	private OnShakeListener mOnShakeListener;
	/**
	 * Starts at 0, so the first shake always passes the interval check.
	 */
	private long mLastShakeTime;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mOnShakeListener = listener;
	}

	public void start() {
		if (mSensorManager == null) {
			return;
		}
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		// At rest the device reads about 1 g. Example: values (0, 9.81, 19.62) give (0, 1, 2) g
		// and sqrt(5) ≈ 2.24, above 2.0, so the reading counts.
		double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
		if (gForce > SHAKE_THRESHOLD_GRAVITY) {
			long now = System.currentTimeMillis();
			// Shakes within a second of the last accepted one are dropped and do not move
			// mLastShakeTime.
			if (now - mLastShakeTime >= SHAKE_INTERVAL_MS) {
				mLastShakeTime = now;
				if (mOnShakeListener != null) {
					mOnShakeListener.onShake();
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
