// Stand-in for play-services-wearable (com.google.android.gms.wearable), which no registry here serves:
// nodes are the wearables reached through the Wear OS link, and the stand-in has no such link.
package com.google.android.gms.wearable;

/** A connected wearable device. */
public interface Node {
}
