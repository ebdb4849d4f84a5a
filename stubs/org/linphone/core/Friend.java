// Stand-in for linphone-sdk (org.linphone.core), which no registry here serves: a plain SIP-engine stand-in, see Core.
package org.linphone.core;

/** A presence buddy; the stand-in has no presence, so none is ever created. */
public interface Friend {
}
