package com.welravo.instavoice.mqtt.api;

/**
 * To subscribe or publish to a topic on the server
 */
public  interface MqttTopic 
{
	/**
	 * Retrieves the name of topic
	 * @return name of the topic
	 */
     String getName();

     /**
      * Retrieves the qos level of the topic
      * @return qos of the topic
      */
	int getQos();
}
