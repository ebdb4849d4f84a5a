/*
 * Returns fixed strings: the client credentials and scope for a client-credentials token request,
 * and the token and speech-to-text endpoints, matching the parameters that
 * SpeechRecognitionClient's methods take.
 */
package com.welravo.instavoice.service;

public class SpeechApiConfig {

    public static String getClientId()
    {
        return "YOUR_CLIENT_ID";
    }

    public static String getScope()
    {
        return "SPEECH";
    }

    public static String getClientSecret()
    {
        return "YOUR_CLIENT_SECRET";
    }

    public static String getTokenUrl()
    {
        return "https://api.att.com/oauth/v4/token";
    }

    public static String getSpeechUrl()
    {
        return "https://api.att.com/speech/v3/speechToText";
    }
}
