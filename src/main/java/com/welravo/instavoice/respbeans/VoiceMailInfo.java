package com.welravo.instavoice.respbeans;

/**
 * The voicemail_info object of the sign-in style answers. Callers pass it on without reading a
 * field; the voicemail state itself is read from the user settings.
 */
public class VoiceMailInfo {
}
