/*
 * A stand-in for IBM's com.ibm.mqtt.IMqttClient, written from the app's calls
 * (util/MqttClientUtil). MqttClient implements it on top of Eclipse Paho.
 */
package com.ibm.mqtt;

/**
 * Only the calls the app makes are declared; IBM's interface has more, such as unsubscribe.
 */
public interface IMqttClient {

	void connect(String clientId, boolean cleanStart, short keepAliveSecs) throws MqttException;

	void registerSimpleHandler(MqttSimpleCallback callback);

	boolean isConnected();

	int subscribe(String[] topics, int[] qos) throws MqttException;

	int publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException;

	void disconnect() throws MqttPersistenceException;
}
