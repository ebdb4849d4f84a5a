/*
 * A settings row for one phone number, carrying its identity, routing and status flags, carrier
 * capabilities and an optional bundle pack. Instances come from PhoneNumberItemBuilder. Its
 * build() validates the required fields, calls the private constructor, and then copies the
 * carrier support flags onto the new item. The constructor derives the formatted number and
 * decides whether the row gets an activate action. Plain setters later change single fields
 * without re-running those derivations, and the item can be cloned, compared and sent through a
 * Parcel.
 */
package com.welravo.instavoice.settings.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.beans.BundlePack;
import com.welravo.instavoice.exception.BuilderInsufficientDataException;
import com.welravo.instavoice.exception.BuilderInvalidDataException;
import com.welravo.instavoice.utility.Common;

public class PhoneNumberItem extends SettingsItem implements Parcelable, Cloneable {

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * A number counts as pending when any of international, home or activated is set; the
     * constructor withholds the activate action from pending numbers.
     */
    public boolean isPending() {
        return international || home || activated;
    }

    /**
     * Built items always have a non-empty phone number and country code, because build() rejects
     * them otherwise; items read from a Parcel carry whatever was written.
     */
    private String countryCode;
    private String phoneNumber;
    /**
     * Derived once in the constructor from phoneNumber and afterwards only restored from a Parcel;
     * no setter updates it.
     */
    private String formattedNumber;
    private String countryName;
    private String networkName;
    /**
     * The subtitle this class reports: getSubtitle returns it instead of the base subtitle.
     */
    private String subtitle2;
    /**
     * Also passed to the base item as its icon resource; build() requires it to be zero or more.
     */
    private int flag;

    private boolean primary;
    private boolean virtual;
    private boolean linked;
    private boolean forwarded;
    private boolean voicemail;
    private boolean international;
    private boolean home;
    private boolean activated;
    private boolean ported;
    private boolean roaming;
    private boolean pinned;
    private boolean blocked;
    private boolean unread;
    private boolean autoRenew;
    private boolean trial;
    private boolean shared;
    private boolean needsActivation;
    private String carrier;
    private String label;
    private String verifyCode;

    /**
     * The builder never sets it; only setBundlePack or unparcelling fills it.
     */
    private BundlePack bundlePack;

    /**
     * What the number's carrier offers (from the carrier record and line settings): home and
     * international roaming, voicemail, missed-call and VoIP bundles, and whether the carrier and
     * its USSD activation codes are known. ussdActivationInfo is the carrier's activation text.
     */
    private boolean homeSupported;
    private boolean internationalSupported;
    private boolean voicemailSupported;
    private boolean missedCallSupported;
    private boolean voipSupported;
    private boolean carrierSupported;
    private boolean ussdSupported;
    private boolean hlrCallForwardEnabled;
    private String ussdActivationInfo;
    private String carrierTwitterHandle;

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setAutoRenew(boolean autoRenew) {
        this.autoRenew = autoRenew;
    }

    /**
     * Writes subtitle2 only, the value getSubtitle reports; the base subtitle set at construction
     * is left unchanged.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle2 = subtitle;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    /**
     * Equality covers the identity, display text and routing and status flags tested below. label,
     * ported, autoRenew, trial, unread, shared, needsActivation, bundlePack, the carrier support
     * fields and all base fields do not affect it.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // An argument of another class fails the cast; that exception is caught and the method
        // returns false.
        try {
            PhoneNumberItem item = (PhoneNumberItem) obj;
            if (!Common.safeEquals(countryCode, item.countryCode)) {
                return false;
            }
            if (!Common.safeEquals(phoneNumber, item.phoneNumber)) {
                return false;
            }
            if (!Common.safeEquals(formattedNumber, item.formattedNumber)) {
                return false;
            }
            if (!Common.safeEquals(countryName, item.countryName)) {
                return false;
            }
            if (!Common.safeEquals(networkName, item.networkName)) {
                return false;
            }
            if (!Common.safeEquals(subtitle2, item.subtitle2)) {
                return false;
            }
            if (flag != item.flag) {
                return false;
            }
            if (primary != item.primary) {
                return false;
            }
            if (virtual != item.virtual) {
                return false;
            }
            if (linked != item.linked) {
                return false;
            }
            if (forwarded != item.forwarded) {
                return false;
            }
            if (voicemail != item.voicemail) {
                return false;
            }
            if (international != item.international) {
                return false;
            }
            if (home != item.home) {
                return false;
            }
            if (activated != item.activated) {
                return false;
            }
            if (blocked != item.blocked) {
                return false;
            }
            if (pinned != item.pinned) {
                return false;
            }
            if (roaming != item.roaming) {
                return false;
            }
            if (!Common.safeEquals(carrier, item.carrier)) {
                return false;
            }
            if (!Common.safeEquals(verifyCode, item.verifyCode)) {
                return false;
            }
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setVoicemail(boolean voicemail) {
        this.voicemail = voicemail;
    }

    public void setHome(boolean home) {
        this.home = home;
    }

    public String getCountryName() {
        return countryName;
    }

    /**
     * Falls back to a fixed resource string when countryName is null or empty, so callers always
     * get text to show.
     */
    public String getDisplayCountryName() {
        if (!TextUtils.isEmpty(countryName))
            return countryName;
        return WelravoApp.getAppContext().getString(R.string.country_not_support);
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    public int getFlag() {
        return flag;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isVoicemail() {
        return voicemail;
    }

    public String getLabel() {
        return label;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    /**
     * Collects values through chained setters; everything except the phone number, country code
     * and flag is optional and defaults to false or null.
     */
    public static class PhoneNumberItemBuilder {
        private String title;
        private String subtitle;
        private String countryCode;
        private String phoneNumber;
        private String countryName;
        private String networkName;
        /**
         * -1 marks the flag as unset; build() rejects any negative value, so setFlag must be
         * called with 0 or more.
         */
        private int flag = -1;
        private String label;
        private String verifyCode;
        private String carrier;

        private boolean primary;
        private boolean virtual;
        private boolean linked;
        private boolean forwarded;
        private boolean voicemail;
        private boolean international;
        private boolean home;
        private boolean activated;
        private boolean ported;
        private boolean roaming;
        private boolean pinned;
        private boolean blocked;
        private boolean unread;
        private boolean autoRenew;
        private boolean trial;
        private boolean shared;
        private boolean needsActivation;
        private boolean homeSupported;
        private boolean internationalSupported;
        private boolean voicemailSupported;
        private boolean missedCallSupported;
        private boolean voipSupported;
        private boolean carrierSupported;
        private boolean ussdSupported;
        private boolean hlrCallForwardEnabled;
        private String ussdActivationInfo;

        public PhoneNumberItemBuilder() {
        }

        public PhoneNumberItemBuilder setHomeSupported(boolean supported) {
            this.homeSupported = supported;
            return this;
        }

        public PhoneNumberItemBuilder setInternationalSupported(boolean supported) {
            this.internationalSupported = supported;
            return this;
        }

        public PhoneNumberItemBuilder setVoicemailSupported(boolean supported) {
            this.voicemailSupported = supported;
            return this;
        }

        public PhoneNumberItemBuilder setMissedCallSupported(boolean supported) {
            this.missedCallSupported = supported;
            return this;
        }

        public PhoneNumberItemBuilder setVoipSupported(boolean supported) {
            this.voipSupported = supported;
            return this;
        }

        public PhoneNumberItemBuilder setCarrierSupported(boolean supported) {
            this.carrierSupported = supported;
            return this;
        }

        public PhoneNumberItemBuilder setUssdSupported(boolean supported) {
            this.ussdSupported = supported;
            return this;
        }

        public PhoneNumberItemBuilder setHlrCallForwardEnabled(boolean enabled) {
            this.hlrCallForwardEnabled = enabled;
            return this;
        }

        public PhoneNumberItemBuilder setUssdActivationInfo(String info) {
            this.ussdActivationInfo = info;
            return this;
        }

        public PhoneNumberItemBuilder setCountryName(String countryName) {
            this.countryName = countryName;
            return this;
        }

        public PhoneNumberItemBuilder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public PhoneNumberItemBuilder setNetworkName(String networkName) {
            this.networkName = networkName;
            return this;
        }

        public PhoneNumberItemBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public void setReserved(boolean ison) {
        }

        public PhoneNumberItemBuilder setRoaming(boolean ison) {
            this.roaming = ison;
            return this;
        }

        public PhoneNumberItemBuilder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public PhoneNumberItemBuilder setInternational(boolean ison) {
            this.international = ison;
            return this;
        }

        public PhoneNumberItemBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public PhoneNumberItemBuilder setLinked(boolean isLinked) {
            this.linked = isLinked;
            return this;
        }

        public PhoneNumberItemBuilder setPrimary(boolean isPrimary) {
            this.primary = isPrimary;
            return this;
        }

        public PhoneNumberItemBuilder setVirtual(boolean isVirtual) {
            this.virtual = isVirtual;
            return this;
        }

        public PhoneNumberItemBuilder setPinned(boolean isPinned) {
            this.pinned = isPinned;
            return this;
        }

        public PhoneNumberItemBuilder setUnread(boolean isUnread) {
            this.unread = isUnread;
            return this;
        }

        public PhoneNumberItemBuilder setBlocked(boolean isBlocked) {
            this.blocked = isBlocked;
            return this;
        }

        public PhoneNumberItemBuilder setAutoRenew(boolean autoRenew) {
            this.autoRenew = autoRenew;
            return this;
        }

        public PhoneNumberItemBuilder setVoicemail(boolean voicemail) {
            this.voicemail = voicemail;
            return this;
        }

        public PhoneNumberItemBuilder setFlag(int flag) {
            this.flag = flag;
            return this;
        }

        public PhoneNumberItemBuilder setTrial(boolean trial) {
            this.trial = trial;
            return this;
        }

        public PhoneNumberItemBuilder setPorted(boolean ported) {
            this.ported = ported;
            return this;
        }

        public PhoneNumberItemBuilder setHome(boolean home) {
            this.home = home;
            return this;
        }

        public PhoneNumberItemBuilder setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
            return this;
        }

        // a virtual number always counts as forwarded
        public PhoneNumberItemBuilder setForwarded(boolean forwarded) {
            // The rule reads virtual as it stands at this call, so calling setVirtual(true)
            // afterwards does not change this field; the constructor applies the same rule again,
            // so the built item is forwarded anyway. Example: virtual true and forwarded false
            // gives true; virtual false and forwarded false gives false.
            this.forwarded = !forwarded ? virtual : forwarded;
            return this;
        }

        public PhoneNumberItemBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        public PhoneNumberItemBuilder setShared(boolean shared) {
            this.shared = shared;
            return this;
        }

        public PhoneNumberItemBuilder setCarrier(String carrier) {
            this.carrier = carrier;
            return this;
        }

        public PhoneNumberItemBuilder setActivated(boolean activated) {
            this.activated = activated;
            return this;
        }

        /**
         * The checks run in order and the first problem is reported: empty phone number, then
         * empty country code, then a negative flag. Example: a number and country code with the
         * flag left at -1 throws "Flag is empty".
         */
        public PhoneNumberItem build() throws BuilderInsufficientDataException, BuilderInvalidDataException {
            if (TextUtils.isEmpty(phoneNumber)) {
                throw new BuilderInsufficientDataException("Phone number is empty");
            } else if (TextUtils.isEmpty(countryCode)) {
                throw new BuilderInsufficientDataException("Country code is empty");
            } else if (flag < 0) {
                throw new BuilderInsufficientDataException("Flag is empty");
            } else {
                // Each call constructs a new item, so one builder can produce several items from
                // its current values.
                PhoneNumberItem item = new PhoneNumberItem(title, countryCode, phoneNumber, countryName, networkName,
                        subtitle, label,  flag, primary, virtual, linked, forwarded,
                        voicemail, international, home, activated, autoRenew, trial, unread,
                        pinned, blocked, roaming, needsActivation, carrier, verifyCode, shared, ported);
                // The support flags are not constructor parameters, so they are copied onto the
                // item after construction; the activate action computed in the constructor does
                // not depend on them.
                item.homeSupported = homeSupported;
                item.internationalSupported = internationalSupported;
                item.voicemailSupported = voicemailSupported;
                item.missedCallSupported = missedCallSupported;
                item.voipSupported = voipSupported;
                item.carrierSupported = carrierSupported;
                item.ussdSupported = ussdSupported;
                item.hlrCallForwardEnabled = hlrCallForwardEnabled;
                item.ussdActivationInfo = ussdActivationInfo;
                return item;
            }
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * True when the number has any route: linked, forwarded or voicemail. Because the constructor
     * forces forwarded on for virtual numbers, a built virtual item always has a route.
     */
    public boolean hasAnyRoute() {
        return linked || forwarded || voicemail;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isUnread() {
        return unread;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isTrial() {
        return trial;
    }

    public boolean isAutoRenew() {
        return autoRenew;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public boolean isVirtual() {
        return virtual;
    }

    @Override
    public String getSubtitle() {
        return subtitle2;
    }

    public BundlePack getBundlePack() {
        return bundlePack;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public boolean isActivated() {
        return activated;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isForwarded() {
        return forwarded;
    }

    public boolean isInternational() {
        return international;
    }

    public boolean isHome() {
        return home;
    }


    public String getNetworkName() {
        return networkName;
    }

    public boolean isLinked() {
        return linked;
    }

    public boolean isRoaming() {
        return roaming;
    }

    public void setNeedsActivation(boolean needsActivation) {
        this.needsActivation = needsActivation;
    }

    public void setBundlePack(BundlePack bundlePack) {
        this.bundlePack = bundlePack;
    }

    private PhoneNumberItem(String title, String countryCode, String phoneNumber, String countryName, String networkName,
                            String subtitle, String label,  int flag,
                            boolean primary, boolean virtual, boolean linked,
                            boolean forwarded, boolean voicemail, boolean international,
                            boolean home, boolean activated, boolean autoRenew,
                            boolean trial, boolean needsActivation, boolean pinned,
                            boolean blocked, boolean roaming, boolean visible,
                            String carrier, String verifyCode, boolean shared, boolean ported) {

        // The row type follows virtual; flag is handed over as the icon resource and phoneNumber
        // fills the base summary.
        super(virtual ? ItemType.VIRTUAL : ItemType.PHONE, flag, title, subtitle, phoneNumber, null, visible);

        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.countryName = countryName;
        this.networkName = networkName;
        this.subtitle2 = subtitle;
        this.flag = flag;
        this.primary = primary;
        this.virtual = virtual;

        this.linked = linked;
        // The same rule as the builder's setForwarded, applied again here so a virtual number is
        // forwarded whatever order the builder calls came in.
        this.forwarded = !forwarded ? virtual : forwarded;
        this.voicemail = voicemail;
        this.international = international;

        this.home = home;
        this.activated = activated;
        this.roaming = roaming;
        this.pinned = pinned;
        this.blocked = blocked;
        this.label = label;
        this.carrier = carrier;
        this.verifyCode = verifyCode;
        this.shared = shared;
        this.ported = ported;
        this.autoRenew = autoRenew;
        this.trial = trial;
        this.needsActivation = needsActivation;
        // unread is not passed in and keeps its current value
        this.unread = unread;
        // Must be computed before the action below, which passes it to Common.isOttSupported.
        formattedNumber = Common.formatE164(WelravoApp.getAppContext(), phoneNumber);

        // Every field this reads is assigned above, so it has to stay last. The activate action
        // goes only to a non-virtual number that has a route, qualifies through OTT support,
        // auto-renew or trial, and is not pending. Example: linked, trial and not virtual, with
        // international, home and activated all false, gets the action; setting activated makes
        // the number pending and leaves the action null.
        super.setAction(!virtual && hasAnyRoute() &&
                (Common.isOttSupported(formattedNumber) || isAutoRenew() || trial)
                && !isPending() ? new ItemAction(WelravoApp.getAppContext().getString(R.string.settings_item_activate)) : null);
    }

    /**
     * Writes the unread field; activated is changed only through setActivated.
     */
    public void setActivatedFlag(boolean unread) {
        this.unread = unread;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public void setInternational(boolean international) {
        this.international = international;
    }

    /**
     * Unlike the builder, this setter stores the value as given, so it can turn forwarded off for
     * a virtual number.
     */
    public void setForwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    /**
     * Changing status flags after construction does not re-run the action rule; the action chosen
     * in the constructor stays as it was.
     */
    public void setActivated(boolean isActivated) {
        this.activated = isActivated;
    }

    public boolean isHomeSupported() {
        return homeSupported;
    }

    public void setHomeSupported(boolean homeSupported) {
        this.homeSupported = homeSupported;
    }

    public void setInternationalSupported(boolean internationalSupported) {
        this.internationalSupported = internationalSupported;
    }

    public void setVoicemailSupported(boolean voicemailSupported) {
        this.voicemailSupported = voicemailSupported;
    }

    /**
     * Holds only what the builder or a Parcel supplied; nothing in this class derives it from
     * other fields.
     */
    public boolean isCarrierSupported() {
        return carrierSupported;
    }

    /**
     * The carrier sells roaming bundles for the number (missed-call or VoIP bundles).
     */
    public boolean isBundleSupported() {
        return missedCallSupported || voipSupported;
    }

    public void setUssdActivationInfo(String ussdActivationInfo) {
        this.ussdActivationInfo = ussdActivationInfo;
    }

    public String getCarrierTwitterHandle() {
        return carrierTwitterHandle;
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here defines the parcel layout and must match the Parcel constructor
     * exactly. A new field has to go at the same position in both. The inherited fields come first.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first so that the Parcel constructor can hand the same stream to
        // super(in) before reading these.
        super.writeToParcel(dest, flags);
        dest.writeString(this.countryCode);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.formattedNumber);
        dest.writeString(this.countryName);
        dest.writeString(this.networkName);
        dest.writeString(this.subtitle2);
        dest.writeString(this.label);

        // Booleans take one byte each, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeInt(this.flag);
        dest.writeByte(this.primary ? (byte) 1 : (byte) 0);
        dest.writeByte(this.virtual ? (byte) 1 : (byte) 0);
        dest.writeByte(this.linked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.forwarded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.voicemail ? (byte) 1 : (byte) 0);
        dest.writeByte(this.international ? (byte) 1 : (byte) 0);
        dest.writeByte(this.home ? (byte) 1 : (byte) 0);
        dest.writeByte(this.activated ? (byte) 1 : (byte) 0);
        dest.writeByte(this.roaming ? (byte) 1 : (byte) 0);
        dest.writeByte(this.pinned ? (byte) 1 : (byte) 0);
        dest.writeByte(this.blocked ? (byte) 1 : (byte) 0);

        dest.writeString(this.carrier);
        dest.writeString(this.verifyCode);
        dest.writeByte(this.autoRenew ? (byte) 1 : (byte) 0);
        dest.writeByte(this.unread ? (byte) 1 : (byte) 0);
        dest.writeByte(this.trial ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needsActivation ? (byte) 1 : (byte) 0);
        dest.writeByte(this.ported ? (byte) 1 : (byte) 0);

        // A presence byte comes before the bundle pack so the reader can tell null apart; 0x01
        // means a parcelable follows.
        if (this.bundlePack == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            // writeParcelable records the pack's class name, which readParcelable resolves with
            // BundlePack's class loader.
            dest.writeParcelable(this.bundlePack, flags);
        }
        dest.writeByte(this.homeSupported ? (byte) 1 : (byte) 0);
        dest.writeByte(this.internationalSupported ? (byte) 1 : (byte) 0);
        dest.writeByte(this.voicemailSupported ? (byte) 1 : (byte) 0);
        dest.writeByte(this.missedCallSupported ? (byte) 1 : (byte) 0);
        dest.writeByte(this.voipSupported ? (byte) 1 : (byte) 0);
        dest.writeByte(this.carrierSupported ? (byte) 1 : (byte) 0);
        dest.writeByte(this.ussdSupported ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hlrCallForwardEnabled ? (byte) 1 : (byte) 0);
        // Either trailing string may be null; writeString and readString carry null through
        // unchanged.
        dest.writeString(this.ussdActivationInfo);
        dest.writeString(this.carrierTwitterHandle);
    }

    /**
     * Restores fields in the exact write order. formattedNumber and the action are taken from the
     * stream rather than recomputed, so the constructor's derivations do not run again.
     */
    protected PhoneNumberItem(Parcel in) {
        super(in);

        this.countryCode = in.readString();
        this.phoneNumber = in.readString();
        this.formattedNumber = in.readString();
        this.countryName = in.readString();
        this.networkName = in.readString();
        this.subtitle2 = in.readString();
        this.label = in.readString();

        this.flag = in.readInt();
        this.primary = in.readByte() != 0;
        this.virtual = in.readByte() != 0;
        this.linked = in.readByte() != 0;
        this.forwarded = in.readByte() != 0;
        this.voicemail = in.readByte() != 0;
        this.international = in.readByte() != 0;

        this.home = in.readByte() != 0;
        this.activated = in.readByte() != 0;
        this.roaming = in.readByte() != 0;
        this.pinned = in.readByte() != 0;
        this.blocked = in.readByte() != 0;

        this.carrier = in.readString();
        this.verifyCode = in.readString();
        this.autoRenew = in.readByte() != 0;
        this.unread = in.readByte() != 0;
        this.trial = in.readByte() != 0;
        this.needsActivation = in.readByte() != 0;
        this.ported = in.readByte() != 0;

        // Only 0x01 means a bundle pack follows; any other byte leaves it null.
        if (in.readByte() == 0x01) {
            this.bundlePack = in.readParcelable(BundlePack.class.getClassLoader());
        } else {
            this.bundlePack = null;
        }
        this.homeSupported = in.readByte() != 0;
        this.internationalSupported = in.readByte() != 0;
        this.voicemailSupported = in.readByte() != 0;
        this.missedCallSupported = in.readByte() != 0;
        this.voipSupported = in.readByte() != 0;
        this.carrierSupported = in.readByte() != 0;
        this.ussdSupported = in.readByte() != 0;
        this.hlrCallForwardEnabled = in.readByte() != 0;
        this.ussdActivationInfo = in.readString();
        this.carrierTwitterHandle = in.readString();
    }

    /**
     * Android looks up CREATOR on the concrete class, so unparcelling yields a PhoneNumberItem
     * rather than a plain SettingsItem.
     */
    public static final Creator<PhoneNumberItem> CREATOR = new Creator<PhoneNumberItem>() {
        @Override
        public PhoneNumberItem createFromParcel(Parcel source) {
            return new PhoneNumberItem(source);
        }

        @Override
        public PhoneNumberItem[] newArray(int size) {
            return new PhoneNumberItem[size];
        }
    };
}
