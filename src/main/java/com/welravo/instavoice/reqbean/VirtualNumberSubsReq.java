/*
 * Adds no fields or methods of its own to RequestBean.
 */
package com.welravo.instavoice.reqbean;

public class VirtualNumberSubsReq extends RequestBean{
}
