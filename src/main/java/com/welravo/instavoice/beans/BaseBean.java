/*
 * Base bean whose compareTo treats every pair of instances as equal.
 */
package com.welravo.instavoice.beans;

public class BaseBean implements Comparable<BaseBean> {
    public int priority=1;

    @Override
    public int compareTo(BaseBean compareTime) {
        return 0;
    }
}
