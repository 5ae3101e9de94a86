/*
 * A stand-in for IBM's com.ibm.mqtt.MqttPersistenceException, written from the app's calls
 * (util/MqttClientUtil): a direct subclass of MqttException for a persistence failure.
 */
package com.ibm.mqtt;

public class MqttPersistenceException extends MqttException {

	public MqttPersistenceException(String message) {
		super(message);
	}
}
