// Stand-in for linphone-sdk (org.linphone.core), which no registry here serves: a plain SIP-engine stand-in, see Core.
package org.linphone.core;

/** Credentials for one SIP account; the core answers a registration challenge with them. */
public class AuthInfo {
    final String username;
    final String userid;
    final String passwd;
    final String ha1;
    final String realm;
    final String domain;

    AuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        this.username = username;
        this.userid = userid;
        this.passwd = passwd;
        this.ha1 = ha1;
        this.realm = realm;
        this.domain = domain;
    }

    boolean matches(Address identity) {
        return identity != null && username != null && username.equals(identity.getUsername())
                && (domain == null || domain.equals(identity.getDomain()))
                && (passwd != null || ha1 != null);
    }
}
