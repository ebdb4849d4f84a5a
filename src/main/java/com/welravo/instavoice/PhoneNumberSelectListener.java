/*
 * Callback that receives the chosen phone number item together with its position in the list.
 */
package com.welravo.instavoice;

import com.welravo.instavoice.settings.model.PhoneNumberItem;

interface PhoneNumberSelectListener {
    void onPhoneNumberSelected(PhoneNumberItem phoneNumberItem, int position);
}
