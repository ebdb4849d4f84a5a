/*
 * Shows one row per ActivationStatusBean in a RecyclerView: onCreateViewHolder inflates the row
 * layout and the holder looks up its views once, then onBindViewHolder fills them from the bean at
 * that position. Each row shows the name, number, carrier and country flag, a primary label, and
 * either home and international status icons or a remove button, depending on whether the number
 * is virtual. Holders are recycled, so every bind sets each visibility and color it may change,
 * and no row keeps state from a previous one.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.beans.ActivationStatusBean;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ActivationStatusAdapter extends RecyclerView.Adapter<ActivationStatusAdapter.ActivationStatusViewHolder> {
  /**
   * The caller's list is kept as is, not copied, so changes to it show only after the adapter is
   * notified.
   */
  List<ActivationStatusBean> statuses = null;
  Context context = null;
  public ActivationStatusAdapter(Context context, List<ActivationStatusBean> numbers) {
    statuses = numbers;
    this.context = context;
  }
  @Override
  public void onBindViewHolder(@NonNull ActivationStatusViewHolder activationStatusViewHolder, int i) {
    ActivationStatusBean activationStatusBean = statuses.get(i);
    activationStatusViewHolder.nameText.setText(activationStatusBean.getName());
    activationStatusViewHolder.phoneText.setText(activationStatusBean.getPhoneNumber());
    activationStatusViewHolder.carrierText.setText(activationStatusBean.getCarrierName());
    activationStatusViewHolder.profileImage.setImageResource(activationStatusBean.getCountryFlag());
    activationStatusViewHolder.homeIcon.setImageResource(R.drawable.ic_home_onboarding);
    activationStatusViewHolder.intlIcon.setImageResource(R.drawable.ic_international);
    activationStatusViewHolder.voicemailIcon.setImageResource(R.drawable.ic_outgoing);
    activationStatusViewHolder.primaryText.setVisibility(activationStatusBean.isPrimary() ? View.VISIBLE : View.GONE);
    if (activationStatusBean.isIntlActivated()) {
      // Reads back the carrier name set just above, wraps it in the roaming string, then colors it
      // with the app's primary color.
      activationStatusViewHolder.carrierText.setText(context.getString(R.string.roaming_with_carrier,activationStatusViewHolder.carrierText.getText().toString()));
      activationStatusViewHolder.carrierText.setTextColor(androidx.core.content.ContextCompat.getColor(context,R.color.PrimaryColor));
    } else {
      // Restores the layout's own colors so a row recycled from a roaming entry does not stay
      // recolored.
      activationStatusViewHolder.carrierText.setTextColor(activationStatusViewHolder.carrierDefaultColors);
    }
    // The voicemail icon always gets this active filter; both filters use SRC_OUT with a fixed
    // opaque color.
    PorterDuffColorFilter active = new PorterDuffColorFilter(0xff36DA7A,PorterDuff.Mode.SRC_OUT);
    activationStatusViewHolder.voicemailIcon.setColorFilter(active);
    // Non-virtual numbers show home and international icons, tinted active or inactive by their
    // flags, and hide the remove button; virtual numbers show only the remove button.
    if (!activationStatusBean.isVirtual()) {
      PorterDuffColorFilter normal = new PorterDuffColorFilter(0xffA9A9A9, PorterDuff.Mode.SRC_OUT);
      activationStatusViewHolder.homeIcon.setColorFilter(activationStatusBean.isHomeActivated() ? active : normal);
      activationStatusViewHolder.intlIcon.setColorFilter(activationStatusBean.isIntlActivated() ? active : normal);
      activationStatusViewHolder.homeIcon.setVisibility(View.VISIBLE);
      activationStatusViewHolder.intlIcon.setVisibility(View.VISIBLE);
      activationStatusViewHolder.removeButton.setVisibility(View.GONE);
    }else {
      activationStatusViewHolder.homeIcon.setVisibility(View.GONE);
      activationStatusViewHolder.intlIcon.setVisibility(View.GONE);
      activationStatusViewHolder.removeButton.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public int getItemCount() {
    return statuses.size();
  }
  @NonNull
  @Override
  public ActivationStatusViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // Passing the parent with attachToRoot false gives the row layout params from the RecyclerView
    // without adding it to the parent here.
    View view = inflater.inflate(R.layout.activation_status_row, viewGroup, false);
    return new ActivationStatusViewHolder(view);
  }

  public class ActivationStatusViewHolder extends RecyclerView.ViewHolder {
    AppCompatTextView nameText, phoneText, carrierText,primaryText;
    AppCompatImageView profileImage,removeButton;
    CircleImageView homeIcon, intlIcon, voicemailIcon;
    ColorStateList carrierDefaultColors;
    public ActivationStatusViewHolder(@NonNull View itemView) {
      super(itemView);
      nameText = itemView.findViewById(R.id.activation_user_name);
      phoneText = itemView.findViewById(R.id.activation_user_phonenumber);
      carrierText = itemView.findViewById(R.id.activation_user_carrier);
      // Captured in the constructor, before any bind recolors the text, so it holds the layout's
      // default colors for binds to restore.
      carrierDefaultColors = carrierText.getTextColors();
      homeIcon = itemView.findViewById(R.id.activation_user_home);
      intlIcon = itemView.findViewById(R.id.activation_user_intl);
      voicemailIcon = itemView.findViewById(R.id.activation_user_voicemail);
      profileImage = itemView.findViewById(R.id.activation_user_profile);
      primaryText = itemView.findViewById(R.id.tv_num_primary);
      removeButton = itemView.findViewById(R.id.activation_rm);


    }
  }
}
