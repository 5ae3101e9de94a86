/*
 * A stand-in for IBM's com.ibm.mqtt.MqttPersistence, written from the app's calls
 * (util/MqttClientUtil): only the type of a field that is always null. The facade keeps its
 * messages in memory.
 */
package com.ibm.mqtt;

/**
 * Declares no methods, unlike IBM's MqttPersistence, which declares the operations of a message
 * store.
 */
public interface MqttPersistence {
}
