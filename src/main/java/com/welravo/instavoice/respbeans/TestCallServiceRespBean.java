/*
 * A ResponseBean subclass that adds no fields; its constructor only calls super().
 */
package com.welravo.instavoice.respbeans;

public class TestCallServiceRespBean extends ResponseBean {

    public TestCallServiceRespBean() {
        super();
    }


}
