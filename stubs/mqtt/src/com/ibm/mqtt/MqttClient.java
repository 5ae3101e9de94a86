/*
 * A stand-in for IBM's com.ibm.mqtt.MqttClient, written from the app's calls
 * (util/MqttClientUtil): a thin facade over Eclipse Paho (org.eclipse.paho.client.mqttv3).
 * The IBM address form tcp://host@port becomes Paho's tcp://host:port.
 */
package com.ibm.mqtt;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient implements IMqttClient {
	private static final String TAG = "MqttClient";
	/**
	 * How long a call waits for the broker. Paho's connect can wait for ever when the broker drops
	 * the connection while it starts; with this bound it fails instead, as a lost connect would.
	 */
	private static final long WAIT_MILLIS = 10000;
	/**
	 * How long connect() waits after the CONNACK. The stand-in broker (Moquette 0.17) marks a
	 * connection live only when its CONNACK write has been seen through, and drops the connection
	 * when a SUBSCRIBE comes in before that.
	 */
	private static final long SETTLE_MILLIS = 100;
	private final String mServerUri;
	/** Made in connect(), because Paho wants the client id in its constructor. */
	private org.eclipse.paho.client.mqttv3.MqttClient mClient;
	private volatile MqttSimpleCallback mCallback;

	private MqttClient(String serverUri) {
		mServerUri = serverUri;
	}

	/**
	 * Makes no network contact; the connection is opened by connect().
	 * 
	 * @param connection tcp://host@port
	 * @param persistence not used: messages are kept in memory
	 */
	public static IMqttClient createMqttClient(String connection, MqttPersistence persistence) throws MqttException {
		int at = connection.lastIndexOf('@');
		String uri = at < 0 ? connection : connection.substring(0, at) + ":" + connection.substring(at + 1);
		return new MqttClient(uri);
	}

	/**
	 * Blocks until connected. On failure the Paho client is closed and a mapped exception thrown.
	 */
	@Override
	public synchronized void connect(String clientId, boolean cleanStart, short keepAliveSecs) throws MqttException {
		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession(cleanStart);
		options.setKeepAliveInterval(keepAliveSecs);
		options.setAutomaticReconnect(false);
		try {
			mClient = new org.eclipse.paho.client.mqttv3.MqttClient(mServerUri, clientId, new MemoryPersistence());
			mClient.setCallback(new PahoCallback());
			mClient.setTimeToWait(WAIT_MILLIS);
			mClient.connect(options);
			Thread.sleep(SETTLE_MILLIS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			if (mClient != null) {
				try {
					mClient.close();
				} catch (org.eclipse.paho.client.mqttv3.MqttException closeError) {
					Log.w(TAG, "close after failed connect", closeError);
				}
				mClient = null;
			}
			throw map(e);
		}
	}

	@Override
	public void registerSimpleHandler(MqttSimpleCallback callback) {
		mCallback = callback;
	}

	@Override
	public synchronized boolean isConnected() {
		return mClient != null && mClient.isConnected();
	}

	/**
	 * Blocks until the broker acknowledges.
	 * 
	 * @return always 0
	 */
	@Override
	public synchronized int subscribe(String[] topics, int[] qos) throws MqttException {
		if (!isConnected()) {
			throw new MqttNotConnectedException("not connected");
		}
		try {
			mClient.subscribe(topics, qos);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw map(e);
		}
		// IBM's subscribe and publish return the message id of what they send; here no id is
		// passed on.
		return 0;
	}

	/**
	 * A topic that Paho does not accept throws IllegalArgumentException.
	 * 
	 * @return always 0
	 */
	@Override
	public synchronized int publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
		if (!isConnected()) {
			throw new MqttNotConnectedException("not connected");
		}
		try {
			mClient.publish(topic, payload, qos, retained);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			throw map(e);
		}
		return 0;
	}

	/**
	 * Disconnects and closes the Paho client. Only a persistence failure is thrown; the others
	 * (e.g. "already disconnected") are logged.
	 */
	@Override
	public synchronized void disconnect() throws MqttPersistenceException {
		if (mClient == null) {
			return;
		}
		org.eclipse.paho.client.mqttv3.MqttClient client = mClient;
		mClient = null;
		MqttPersistenceException persistenceError = null;
		try {
			client.disconnect();
		} catch (org.eclipse.paho.client.mqttv3.MqttPersistenceException e) {
			persistenceError = (MqttPersistenceException) map(e);
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			Log.w(TAG, "disconnect", e);
		}
		try {
			client.close();
		} catch (org.eclipse.paho.client.mqttv3.MqttException e) {
			Log.w(TAG, "close", e);
		}
		if (persistenceError != null) {
			throw persistenceError;
		}
	}

	/**
	 * Maps a Paho failure to the IBM exception the app catches, keeping the message and cause.
	 */
	private static MqttException map(org.eclipse.paho.client.mqttv3.MqttException e) {
		MqttException mapped;
		int code = e.getReasonCode();
		if (e instanceof org.eclipse.paho.client.mqttv3.MqttPersistenceException) {
			mapped = new MqttPersistenceException(e.getMessage());
		} else if (code == org.eclipse.paho.client.mqttv3.MqttException.REASON_CODE_BROKER_UNAVAILABLE
				|| code == org.eclipse.paho.client.mqttv3.MqttException.REASON_CODE_SERVER_CONNECT_ERROR) {
			mapped = new MqttBrokerUnavailableException(e.getMessage());
		} else if (code == org.eclipse.paho.client.mqttv3.MqttException.REASON_CODE_CLIENT_NOT_CONNECTED
				|| code == org.eclipse.paho.client.mqttv3.MqttException.REASON_CODE_CONNECTION_LOST) {
			mapped = new MqttNotConnectedException(e.getMessage());
		} else {
			mapped = new MqttException(e.getMessage());
		}
		mapped.initCause(e);
		return mapped;
	}

	/**
	 * Hands Paho's callbacks on to the registered MqttSimpleCallback. What the app's callback
	 * throws is logged here, because Paho drops the connection when messageArrived throws.
	 */
	private class PahoCallback implements MqttCallback {

		@Override
		public void connectionLost(Throwable cause) {
			MqttSimpleCallback callback = mCallback;
			if (callback != null) {
				try {
					callback.connectionLost();
				} catch (Exception e) {
					Log.e(TAG, "connectionLost callback", e);
				}
			}
		}

		@Override
		public void messageArrived(String topic, MqttMessage message) {
			MqttSimpleCallback callback = mCallback;
			if (callback != null) {
				try {
					callback.publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
				} catch (Exception e) {
					Log.e(TAG, "publishArrived callback", e);
				}
			}
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
		}
	}
}
