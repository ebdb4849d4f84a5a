/*
 * Lists invite providers from two parallel arrays, a label and an icon resource per position; the
 * item count comes from labels, so iconIds needs at least as many entries.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.viewholder.InviteViewHolder;

public class InviteFriendAdapter extends RecyclerView.Adapter<InviteViewHolder> {

  private String labels[];
  private int iconIds[];
  private Context context;

  public InviteFriendAdapter(Context context, String[] inviteProviderLabels,
      int[] inviteProviderIconIds) {
    this.context = context;
    labels = inviteProviderLabels;
    iconIds = inviteProviderIconIds;
  }

  @Override
  public void onBindViewHolder(InviteViewHolder holder, int position) {

    holder.inviteTitle.setText(labels[position]);
    // The icon bitmap is decoded from resources again on every bind, not cached.
    holder.inviteIcon.setImageBitmap(
        BitmapFactory.decodeResource(context.getResources(), iconIds[position]));

  }

  @Override
  public int getItemCount() {
    return labels.length;
  }

  @Override
  public InviteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflated without a parent, so the row root's layout params from XML are not applied.
    InviteViewHolder vh = new InviteViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_invite_friend, null));
    return vh;
  }
}
