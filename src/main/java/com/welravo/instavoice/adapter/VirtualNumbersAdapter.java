/*
 * Lists virtual numbers in a RecyclerView and keeps a single selected number. Each bind stamps the
 * sub plan ID on the bean, shows its formatted number and styles the row from the bean's selected
 * flag. A click unflags the previously selected bean, flags the clicked one and reports it with
 * its position to the NumberSelectionListener. The selected bean and position are static, so they
 * are shared by all instances and outlive any one adapter.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.beans.VirtualNumberBean;

import java.util.ArrayList;

public class VirtualNumbersAdapter extends RecyclerView.Adapter<VirtualNumbersAdapter.VirtualNumberViewHolder> {

    private ArrayList<VirtualNumberBean> numbers=null;
    private int subPlanId = -1;
    private static VirtualNumberBean selectedNumber;
    /**
     * Changed only through setSelectedPosition; row clicks report their position to the listener
     * instead of storing it here.
     */
    private static int selectedPosition = -1;
    private final NumberSelectionListener listener;
    /**
     * The context parameter is not kept; colors are resolved with the application context.
     */
    public VirtualNumbersAdapter(Context context, int subPlanId, ArrayList<VirtualNumberBean> numbers, NumberSelectionListener listener) {
        this.subPlanId = subPlanId;
        this.numbers = numbers;
        this.listener = listener;
    }

    public static int getSelectedPosition() {
        return selectedPosition;
    }



    @Override
    public int getItemCount() {
        if (numbers != null) {
            return numbers.size();
        }
        return 0;
    }

    public static void setSelectedPosition(int selectedPosition) {
        VirtualNumbersAdapter.selectedPosition = selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull VirtualNumberViewHolder holder, int position) {
        holder.bind(position,subPlanId, numbers.get(position), listener);
    }

    @NonNull
    @Override
    public VirtualNumberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater= LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.virtual_numbers_item, parent,false);
        return new VirtualNumberViewHolder(v);
    }

    public static void clearSelection() {
        // Only the bean's flag is cleared, and the reference is kept; the row's appearance follows
        // when it is bound again.
        if(selectedNumber!=null )
            selectedNumber.setSelected(false);
    }

    public static class VirtualNumberViewHolder extends RecyclerView.ViewHolder
    {
        View rowView;
        AppCompatTextView phoneNumberText;
        AppCompatImageView selectImage;


        public VirtualNumberViewHolder(final View rowView)
        {
            super(rowView);
            this.rowView = rowView;
            phoneNumberText = rowView.findViewById(R.id.phone_num_tv);
            selectImage = rowView.findViewById(R.id.select_img);

        }

        public void bind(final int position, int subPlanId, final VirtualNumberBean number, NumberSelectionListener listener){
            // Runs on every bind, so each bean carries this adapter's sub plan ID before it can be
            // picked.
            number.setVn_sub_plan_id(subPlanId);
            phoneNumberText.setText(number.getFormattedNumber());
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VirtualNumbersAdapter.clearSelection();
                    number.setSelected(true);
                    selectedNumber = number;
                    // Clearing before setting unflags the number chosen last, so among the numbers
                    // picked here only the new one stays flagged; the views themselves are not
                    // rebound in this handler.
                    listener.onNumberSelected(position,number);
                }
            });

            // Selected rows get the primary color and a visible check image; all other rows hide
            // the image and use the contact name color.
            if(number.isSelected()){
                phoneNumberText.setTextColor(ContextCompat.getColor(WelravoApp.getAppContext(), R.color.PrimaryColor));
                selectImage.setVisibility(View.VISIBLE);
            }else {
                selectImage.setVisibility(View.GONE);
                phoneNumberText.setTextColor(ContextCompat.getColor(WelravoApp.getAppContext(), R.color.contacts_name_color));
            }
        }

    }
}
