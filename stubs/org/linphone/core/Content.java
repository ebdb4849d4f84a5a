// Stand-in for linphone-sdk (org.linphone.core), which no registry here serves: a plain SIP-engine stand-in, see Core.
package org.linphone.core;

/** A message body; the stand-in has no messaging, so none is ever created. */
public interface Content {
}
