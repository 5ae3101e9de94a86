/*
 * A stand-in for IBM's com.ibm.mqtt.MqttNotConnectedException, written from the app's calls
 * (util/MqttClientUtil): a direct subclass of MqttException for a call made without a connection (Paho reason codes 32104 and 32109).
 */
package com.ibm.mqtt;

public class MqttNotConnectedException extends MqttException {

	public MqttNotConnectedException(String message) {
		super(message);
	}
}
