/*
 * Holds the string names and keys used for analytics events and user profile properties, grouped
 * by the event they belong to. It also has three enums that each pair a constant with the label
 * text to record. Callers read the static fields directly and pass them as event names or map
 * keys, and read each enum's text only through getLabel(). Nothing here is computed, so the only
 * behavior is the exact text of each value, and changing a value changes the name under which data
 * is recorded.
 */
package com.welravo.instavoice.analytics;

/**
 * The class is final and has only static members, but the fields are not final, so any
 * reassignment at run time changes the text every later reader sees.
 */
public final class AnalyticsConstant {

  //======================ENGAGED USER EVENTS=============================//

  //  event list
  public static String eventList = "Event list";

  //  activation attributes
  public static String activatedFromHome = "ActivatedFromHome";
  /**
   * Written without spaces, unlike most keys here; the recorded key is the exact spelling and case
   * of the string.
   */
  public static String activationPopupTime = "ActivationPopupTime";
  public static String deactivationPopupTime = "DeactivationPopupTime";

  //Home screen
  public static String bundlePurchaseAction = "Bundle Purchase Action";
  /**
   * Attribute keys for the bundle purchase action named just above, which AnalyticsManager sends
   * as category 14 of pushCategoryEvent.
   */
  public static String bundleName = "Bundle Name";
  public static String currentCountry = "Current country";
  /**
   * Same text as credits further down, so both fields write one property key.
   */
  public static String creditBalance = "Credits";
  public static String secondaryPhones = "Secondary phones";


  //Call events
  public static String callType = "CallType";
  public static String callDuration = "Call duration";

  //push notification
  public static String cmd = "Cmd";
  public static String clientIp = "Client Ip";



  //=======================ACQUIRED USER EVENTS===========================//

  //events
  //1.
  public static String reachMeLogin = "ReachMe Login";
  /**
   * Attribute keys of the login event above, which pushCallStatusEvent sends when called with
   * status 1.
   */
  public static String pageName = "Page name";
  public static String loggedInCountry = "LoggedIn country";
  public static String carrierName = "Carrier name";
  public static String email = "Email";
  public static String name = "Name";
  /**
   * phone and userPhone share the text "Phone", so the login and call push attributes land on one
   * key.
   */
  public static String phone = "Phone";
  public static String dob = "DOB";
  public static String photo = "Photo";
  public static String language = "Language";
  /**
   * Its text equals inviteCode further down, so the two fields name one key.
   */
  public static String referralCode = "Invite code";
  public static String gender = "Gender";
  public static String otpAutoFetch = "OTP auto fetch";
  public static String firstTimeLogin = "First time login";
  public static String successLogin = "Success login";
  public static String errorReason = "Error reason";

  //2.
  public static String reachMeActivation = "ReachMe Activation";
  /**
   * Keys for the activation event above, sent by pushCallStatusEvent with status 2; the calls
   * event that follows is status 3.
   */
  public static String status = "Status";
  public static String mccMnc = "MccMnc";
  public static String accessibilityStatus = "Accessibility status";
  public static String ussdResponse = "Ussd response";

  //3.
  public static String reachMeCalls = "ReachMe Calls";

  //4.
  public static String newCarrier = "New Carrier";
  /**
   * Keys of the new-carrier event above, which is category 4 of pushCategoryEvent; the numbered
   * groups that follow map in order to categories 5 through 10.
   */
  public static String carrierSupported = "Carrier supported";
  public static String recipientPhone = "Recipient phone";
  public static String roaming = "Roaming";
  public static String callerPhone = "Caller phone";
  public static String callerName = "Caller name";
  public static String deviceId = "Device id";
  public static String callId = "Call id";
  public static String forwardingNumber = "Forwarding number";
  public static String networkType = "NetworkType";
  public static String codec = "Codec";
  public static String protocol = "Protocol";
  public static String ip = "IP";
  public static String ringDuration = "Ring duration";
  public static String callTimestamp = "Call timestamp";
  public static String reason = "Reason";


  //5.
  public static String reachMeInvitation = "ReachMe Invitation";
  public static String actionResult = "Action result";
  public static String ipAddress = "Ip Address";

  //6.
  public static String permissionDenied = "Permission Denied";
  public static String permission = "Permission";
  public static String neverAskAgain = "Never ask again";

  //7
  public static String reachMeNavigationFlow = "ReachMe Navigation Flow";
  public static String userCountryCode = "UserCountryCode";
  public static String bundleSupported = "BundleSupported";

  //8
  public static String reachMePushNotification = "ReachMe Push Notification";
  /**
   * The field names carry an FCM suffix, but the keys sent are just "Type" and "Click Action".
   */
  public static String typeFCM = "Type";
  public static String clickActionFCM = "Click Action";

  //9
  public static String reachMeCallPushNotification = "ReachMe Call Push Notification";
  public static String identity = "Identity";
  public static String userPhone = "Phone";

  //10
  public static String reachMeCallRegistration = "ReachMe Call Registration";

  //new events
  public static String permissionAllowed = "Permission Allowed";
  /**
   * permissionAllowed above and the two names here are pushed as categories 11, 12 and 13 of
   * pushCategoryEvent; the remaining three fields are attribute keys.
   */
  public static String userAction = "User Action";
  public static String userRoaming = "User Roaming";
  public static String error = "Error";
  public static String action = "Action";
  public static String callMode = "Call mode";



  //======================MESSAGES=========================================//

  public static String msgPush = "MSG-push";
  public static String msgSms = "MSG-sms";
  public static String msgEmail = "MSG-email";
  public static String previousStatus = "Previous status";
  public static String currentStatus = "Current status";

  //=======================OTHER EVENTS====================================//
  public static String autoTimeZoneOn = "AutoTimeZoneOn";
  public static String simMcc ="SimMcc";
  public static String phoneType = "Phone type";
  public static String userRating = "User rating";
  public static String systemRating = "System rating";
  public static String systemAverageRating = "System average rating";
  public static String itemName = "Item name";
  public static String ivUserId = "Iv user id";
  public static String ivDeviceId = "Iv device id";
  /**
   * Same text as action in the new-events group, so both fields write one key.
   */
  public static String actionKey = "Action";
  public static String credits = "Credits";

  //===============================SOM TEL EVENTS===========================//

  public static String obdRetryCount = "OBD retry count";
  /**
   * inviteCode here repeats the text of referralCode, so both groups record one key.
   */
  public static String otpRetryCount = "OTP retry count";
  public static String inviteCode = "Invite code";
  public static String price = "Price";
  public static String currency = "Currency";
  public static String chargedId = "Charged ID";
  public static String ussdUsed = "Ussd used";

  //==============================IP ATTRIBUTES=========================//
  public static String ipZipCode = "Ip ZipCode";
  public static String ipTimeZone = "Ip TimeZone";
  public static String ipCountryName = "Ip CountryName";
  public static String ipCountryCode = "Ip CountryCode";
  public static String deviceTimeZone = "DeviceTimeZone";
  public static String deviceTimeZoneCountry = "DeviceTimeZoneCountry";
  public static String deviceGmtOffset = "DeviceGmtOffset";


  //========================SIM ATTRIBUTES===========================//
  public static String simSlotIndex = "SimSlotIndex";
  public static String simRoaming = "SimRoaming";
  public static String operatorMcc = "OperatorMcc";

  public static String hlrEnabled = "HlrEnabled";
  public static String irSupported = "IrSupported";
  public static String irActivated = "IrActivated";


  //================USER_PROFILE-CHARGED ECOMMERCE========================//
  public static String productCategory = "Product Category";
  /**
   * Product keys for the charged ecommerce data of the user profile;
   * AnalyticsManager.pushChargedEvent sends a property map under the fixed event name "Charged".
   */
  public static String productId = "Product ID";
  public static String productName = "Product Name";

  //================EVENT PROPERTIES (AnalyticsEvents)====================//
  public static String LOGIN_ID = "Login id";
  /**
   * Upper-case names, but the same mutable String fields as the rest; only the quoted text is
   * recorded, never the field name.
   */
  public static String RESULT_TEXT = "Result text";
  public static String LIST_ITEMS = "List items";
  public static String IS_ENABLED = "Enabled";
  public static String IS_SUPPORTED = "Supported";
  public static String MESSAGE = "Message";
  public static String ERROR_MESSAGE = "Error message";
  public static String USER_NAME = "User name";
  public static String USE_SERVER_LOGIC = "UseServerLogic";
  public static String IS_BUNDLE_INSTALLED = "BundleInstalled";
  public static String IS_IR_ENABLED = "IrEnabled";
  public static String DEVICE_MCC = "DeviceMcc";
  public static String SIM_COUNTRY_CODE = "SimCountryCode";
  public static String DEVICE_COUNTRY_CODE = "DeviceCountryCode";
  public static String IR_ENABLED_BY_SIM = "IrEnabledBySim";
  public static String EVENT_KEY = "Event key";
  public static String EVENT_VALUE = "Event value";




  // event action type for item returned
  public enum ItemActionType {
    /**
     * Each constant carries the label that is recorded; AnalyticsManager passes OPEN when
     * reporting that the introduction screen opened.
     */
    CLICK("Click"),
    TOUCH("Touch"),
    OPEN("Open"),
    CLOSE("Close");

    /**
     * Set once by the constructor and read through getLabel(); name() would give the upper-case
     * constant name instead of this text.
     */
    private String label;

    private ItemActionType(String label) {
      this.label = label;
    }

    public String getLabel() {
      return label;
    }
  }

  // Push notification type
  public enum PushNotificationType {
    /**
     * Labels for push notification types, read through getLabel() rather than name().
     */
    CALL("Call"),
    MQTT("Mqtt"),
    EVENT("Event"),
    OTHERS("Others");

    private String label;

    private PushNotificationType(String label) {
      this.label = label;
    }

    public String getLabel() {
      return label;
    }
  }



  // Enum of purchase category
  public enum PurchaseCategory {
    /**
     * The constant names keep their mixed case with an underscore, but getLabel() returns the
     * longer text; for example Number_Subscription gives "Number Subscription".
     */
    Credit("Credit Purchase"),
    Number_Subscription("Number Subscription");

    private String label;

    private PurchaseCategory(String label) {
      this.label = label;
    }

    public String getLabel() {
      return label;
    }
  }



}
