/*
 * A stand-in for IBM's com.ibm.mqtt.MqttSimpleCallback, written from the app's calls
 * (util/MqttClientUtil). MqttClient calls it from Paho's callback thread.
 */
package com.ibm.mqtt;

public interface MqttSimpleCallback {

	void publishArrived(String topicName, byte[] payload, int qos, boolean retained) throws Exception;

	void connectionLost() throws Exception;
}
