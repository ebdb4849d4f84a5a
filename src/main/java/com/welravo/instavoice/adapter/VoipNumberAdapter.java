/*
 * Lists a user's contact numbers in a RecyclerView, each row with its carrier, a status line and a
 * switch for the voip status. onBindViewHolder sets visibility, checked state and status text from
 * three bean flags, and stores the row position as the switch's tag. The switch listener reads
 * that tag back. For a number without VM enabled it unchecks the switch and requests activation;
 * otherwise it updates the bean's voip status and reports the change to the VoipToggleListener.
 * setVoipList swaps the backing list without notifying the RecyclerView, so the caller must
 * trigger a refresh.
 */
package com.welravo.instavoice.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.UserContactsNumbersVoipBean;
import com.welravo.reachme.utils.ReachMeCommonUtils;

import java.util.ArrayList;

public class VoipNumberAdapter extends RecyclerView.Adapter
{
	private static final String TAG = "t0";
    private ArrayList<UserContactsNumbersVoipBean> voipList;
    private VoipToggleListener listener;
    /**
     * Holds the item last bound; it is shared by all rows and only meaningful within one
     * onBindViewHolder call.
     */
    private UserContactsNumbersVoipBean currentItem;
    /**
     * Caches a row's views and installs the switch listener once, when the holder is created.
     */
    public class VoipViewHolder extends RecyclerView.ViewHolder
    {
    	private TextView numberText;
        private TextView carrierText;
        private TextView alwaysText;
        private TextView activeInfoText;
        private SwitchCompat toggle;

        public VoipViewHolder(View itemView)
        {
            super(itemView);
            numberText = itemView.findViewById(R.id.number);
            carrierText = itemView.findViewById(R.id.carrier);
            alwaysText = itemView.findViewById(R.id.always);
            activeInfoText = itemView.findViewById(R.id.active_info);
            toggle = itemView.findViewById(R.id.toggle);
            // The position is read from the tag when the event fires, so the listener follows the
            // holder across rebinds.
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // setChecked calls from onBindViewHolder and from this listener also fire the
                    // callback; requiring a press keeps those from being reported as user changes.
                    if (toggle.isPressed())
                    {
                        if(Engine.loggingEnabled)
                        Log.d(TAG,"onCheckedChanged : "+ isChecked +"  "+buttonView+"  "+((SwitchCompat)buttonView).getTag());
                        SwitchCompat toggle =(SwitchCompat)buttonView;
						// The tag stays null until the holder is first bound.
						if(toggle.getTag()!=null) {
							int position = (int) buttonView.getTag();

							if(Engine.loggingEnabled)
								Log.d(TAG, " refreshVoipNumberList Adpater ---------> " + voipList.get(position).getContactNumber() + "  "+voipList.get(position).is_voip_enabled()+"  "+
										voipList.get(position).isVoipStatus()+"  "+
										voipList.get(position).isCountryVMSport()+"   "+voipList.get(position).isPrimary()+"   "+voipList.get(position).isVmEnabled()+"  "+
										voipList.get(position).getCarrier());
							// Without VM enabled the switch is forced back off, and the listener
							// is asked to activate VM for that number and position.
							if (!voipList.get(position).isVmEnabled())
							{
								toggle.setChecked(false);
								listener.onVmActivationRequested(voipList.get(position).getContactNumber(), position);
							}
							else
							{
								// With no user settings loaded, the change is neither stored in
								// the bean nor reported.
								if (Engine.getInstance().getSettingsModel().getUserSettings() == null)
								{
									return;
								}
								// The bean is updated before the listener is called, so the
								// listener and later rebinds see the new status.
								voipList.get(position).setVoipStatus(isChecked);
								listener.onVoipStatusChanged(position, voipList.get(position).getContactNumber(), isChecked);
							}
						}
                    }
                }
            });
        }
    }

    public VoipNumberAdapter(ArrayList<UserContactsNumbersVoipBean> voipList, VoipToggleListener listener)
    {
        this.voipList = voipList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return voipList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Voip not enabled: the switch and always text are hidden with rm_not_supported. Voip
        // enabled but VM off: the switch is shown unchecked with rm_not_ativated. Both on: the
        // switch is checked to match isVoipStatus, with rm_active or rm_not_active. setChecked
        // runs while the switch is not pressed, so the listener ignores it.
        currentItem = voipList.get(position);
        // voip status
        if (currentItem.is_voip_enabled())
        {
            if (currentItem.isVmEnabled())
            {
                if (currentItem.isVoipStatus()) {
                    ((VoipViewHolder)holder).toggle.setVisibility(View.VISIBLE);
					((VoipViewHolder)holder).alwaysText.setVisibility(View.VISIBLE);
					((VoipViewHolder)holder).toggle.setChecked(true);
                    ((VoipViewHolder)holder).activeInfoText.setText(R.string.rm_active);
                }
                else {
                    ((VoipViewHolder)holder).toggle.setVisibility(View.VISIBLE);
					((VoipViewHolder)holder).alwaysText.setVisibility(View.VISIBLE);
					((VoipViewHolder)holder).toggle.setChecked(false);
                    ((VoipViewHolder)holder).activeInfoText.setText(R.string.rm_not_active);
                }
            }
            else
            {
                ((VoipViewHolder)holder).toggle.setVisibility(View.VISIBLE);
                ((VoipViewHolder)holder).toggle.setChecked(false);
                ((VoipViewHolder)holder).activeInfoText.setText(R.string.rm_not_ativated);
				((VoipViewHolder)holder).alwaysText.setVisibility(View.VISIBLE);

			}
        }
        else 
        {
        	((VoipViewHolder)holder).toggle.setVisibility(View.GONE);
            ((VoipViewHolder)holder).activeInfoText.setText(R.string.rm_not_supported);
			((VoipViewHolder)holder).alwaysText.setVisibility(View.GONE);
        }
        ((VoipViewHolder)holder).numberText.setText(ReachMeCommonUtils.formatPhoneNumber(currentItem.getContactNumber()));
        ((VoipViewHolder)holder).toggle.setTag(position);
        ((VoipViewHolder)holder).carrierText.setText(currentItem.getNetwork_name());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reachme_setting_number_row, parent, false);
        RecyclerView.ViewHolder viewHolder = new VoipViewHolder(view);

        return viewHolder;
    }

    /**
     * Implemented by the owner. onVoipStatusChanged runs after a bean's status has been set.
     * onVmActivationRequested runs when the user presses the switch of a number without VM
     * enabled.
     */
    public interface VoipToggleListener
    {
        void onVoipStatusChanged(int position, String contactNumber, boolean status);
        void onVmActivationRequested(String number, int position);
    }

    /**
     * The list is replaced by reference; existing holders keep their position tags until they are
     * rebound.
     */
    public void setVoipList(ArrayList<UserContactsNumbersVoipBean> voipList)
    {
        this.voipList = voipList;
    }
}
