package com.welravo.instavoice.mqtt.impl.paho;

import com.welravo.instavoice.mqtt.api.MqttPersistence;

import java.util.Collections;
import java.util.Enumeration;

import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttPersistable;

/**
* A no-op implementation of {@link MqttClientPersistence} that stores nothing.
*/
public class NoOpPersistence implements MqttClientPersistence
{

    /**
     * The given persistence is not kept; no call ever reaches it.
     */
    public NoOpPersistence(MqttPersistence persistence){

}

@Override
public void open(String s, String s1) {

}

@Override
public void put(String s, MqttPersistable persistable) {

}

@Override
public boolean containsKey(String s) {
	// containsKey is always false and get always returns null, so nothing is restored; keys()
	// returns an empty enumeration.
	return false;
}

@Override
public void clear() {

}

@Override
public void close() {

}

@Override
public MqttPersistable get(String s) {
	return null;
}

@Override
public Enumeration keys() {
	return Collections.emptyEnumeration();
}

@Override
public void remove(String s) {

}

}
