package com.welravo.instavoice.respbeans;

/**
 * One entry of states in StatesResponse. No caller reads its fields; states are read through
 * FetchStatesResp and beans.StatesBean.
 */
public class StatesResp {
}
