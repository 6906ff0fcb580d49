/*
 * Detects shakes from accelerometer samples. The constructor registers at once through start(),
 * and each sample arriving at least the interval after the last accepted one is compared with the
 * previous reading. The change in acceleration over the elapsed time gives a speed, and the
 * listener set by setOnShakeListener is called when that speed reaches the threshold. stop()
 * unregisters, and start() can register again later.
 */
package com.fm1031.app.activity.discover.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测: 监听加速度传感器, 两次采样间的速度超过阈值时回调 onShake
 */
public class ShakeListener implements SensorEventListener {

	/** 速度阈值, 超过即视为摇晃 */
	private static final int SPEED_SHRESHOLD = 3000;
	/** 两次检测的时间间隔(毫秒) */
	private static final int UPTATE_INTERVAL_TIME = 70;

	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	private Context mContext;

	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastUpdateTime;

	public ShakeListener(Context c) {
		mContext = c;
		start();
	}

	/**
	 * 开始检测
	 */
	public void start() {
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (sensor != null) {
			// Zero marks the next sample as the first, so after a restart the listener never
			// compares against a reading taken before stop().
			lastUpdateTime = 0;
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * 停止检测
	 */
	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	/**
	 * Null is allowed: samples are still processed, but no callback fires.
	 */
	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// Samples closer than 70 ms to the last accepted one are dropped without changing any
		// state. The very first sample always passes, because lastUpdateTime is 0.
		if (timeInterval < UPTATE_INTERVAL_TIME) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// On the first sample the reading is only stored; there is no earlier reading to compare
		// it with.
		boolean first = lastUpdateTime == 0;
		lastUpdateTime = currentUpdateTime;

		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		if (first) {
			return;
		}

		// The distance between readings is divided by the elapsed ms and scaled by 10000. For
		// example, a change of (12, 16, 9) has length 21; over 70 ms that gives 21/70*10000 =
		// 3000, which fires, while over 100 ms it gives 2100, which does not.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		if (speed >= SPEED_SHRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 摇晃回调
	 */
	public interface OnShakeListener {
		void onShake();
	}
}
