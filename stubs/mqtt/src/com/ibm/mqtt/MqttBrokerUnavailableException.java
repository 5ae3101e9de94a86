/*
 * A stand-in for IBM's com.ibm.mqtt.MqttBrokerUnavailableException, written from the app's calls
 * (util/MqttClientUtil): a direct subclass of MqttException for a broker that cannot be reached (Paho reason codes 3 and 32103).
 */
package com.ibm.mqtt;

public class MqttBrokerUnavailableException extends MqttException {

	public MqttBrokerUnavailableException(String message) {
		super(message);
	}
}
