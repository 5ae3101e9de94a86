/*
 * A stand-in for IBM's com.ibm.mqtt.MqttException, written from the app's calls
 * (util/MqttClientUtil). The facade in MqttClient throws it for Paho failures it does not map to
 * a subclass.
 */
package com.ibm.mqtt;

public class MqttException extends Exception {

	public MqttException() {
		super();
	}

	public MqttException(String message) {
		super(message);
	}
}
