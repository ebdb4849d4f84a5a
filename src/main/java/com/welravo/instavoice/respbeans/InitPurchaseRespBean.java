/*
 * Adds no fields or methods, so it carries only what ResponseBean defines.
 */
package com.welravo.instavoice.respbeans;

public class InitPurchaseRespBean extends ResponseBean {

}
