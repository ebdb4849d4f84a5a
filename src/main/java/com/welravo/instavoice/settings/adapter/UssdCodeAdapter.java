/*
 * Lists an array of code strings, one row each, showing the code with share and copy controls.
 * Both controls pass that row's exact string to the UssdActionListener. The array is held as
 * given, and its length is the row count.
 */
package com.welravo.instavoice.settings.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.R;

public class UssdCodeAdapter extends RecyclerView.Adapter<UssdCodeAdapter.UssdViewHolder> {

    /**
     * Position i in the list shows codes[i], so the order of the array is the display order.
     */
    private String[] codes;
    private UssdActionListener listener;

    public UssdCodeAdapter(String[] codes, UssdActionListener listener) {
        this.codes = codes;
        this.listener = listener;
    }

    public interface UssdActionListener {
        public void onShareClicked(String message);
        public void onCopyClicked(String message);
    }

    protected class UssdViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView codeText;
        LinearLayout shareLayout, copyLayout;
        public UssdViewHolder(View itemView) {
            super(itemView);
            codeText = itemView.findViewById(R.id.dial_code_tv);
            shareLayout = itemView.findViewById(R.id.share_code);
            copyLayout = itemView.findViewById(R.id.copy_clipboard);
        }

        /**
         * The click listeners are replaced on every bind. A reused holder therefore reports the
         * string of its current position, not the one it first displayed.
         */
        public void bind(final String message,final UssdActionListener listener) {
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onShareClicked(message);
                }
            });

            copyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCopyClicked(message);
                }
            });
        }
    }


    @Override
    public void onBindViewHolder(UssdViewHolder holder, int position) {
        // The same string is both displayed and handed to bind, so what the user sees is exactly
        // what gets shared or copied.
        holder.codeText.setText(codes[position]);
        holder.bind(codes[position],listener);
    }

    @Override
    public int getItemCount() {
        return codes.length;
    }

    @Override
    public UssdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.ussd_item_holder, parent, false);
        UssdViewHolder holder = new UssdViewHolder(itemview);
        return holder;
    }
}
