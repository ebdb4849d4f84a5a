/*
 * Adds no fields to RequestBean; setGetCarriers ignores its argument and changes nothing.
 */
package com.welravo.instavoice.reqbean;

public class ListCountries extends RequestBean{

	public void setGetCarriers(Boolean fetch_voicemails_info){
		
	}
}
