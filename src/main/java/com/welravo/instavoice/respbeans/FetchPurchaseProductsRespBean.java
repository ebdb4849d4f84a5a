/*
 * Carries a list of InAppProductBean entries under the product_list property; the setter keeps the
 * caller's list reference, so later edits to that list show through.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.InAppProductBean;

import java.util.ArrayList;

public class FetchPurchaseProductsRespBean extends ResponseBean {
	private ArrayList<InAppProductBean> productList;


	
	public ArrayList<InAppProductBean> getProduct_list() {
		return productList;
	}
	
	public void setProduct_list(ArrayList<InAppProductBean> product_list) {
		this.productList = product_list;
	}


	

}
