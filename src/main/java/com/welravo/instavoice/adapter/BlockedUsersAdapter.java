/*
 * Shows blocked chats as RecyclerView rows, each with a name and a circular avatar. The name is
 * either the display name or the formatted number. The avatar comes from a local picture file when
 * one can be loaded, otherwise from a default icon. One View.OnClickListener is shared by every
 * row, and each row's position is stored as a tag on the row layout so that the listener can tell
 * which entry was tapped.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.R;
import com.welravo.instavoice.beans.BlockedChatsBean;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.DrawableUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class BlockedUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<BlockedChatsBean> blockedChats;
    private Context context;
    private View.OnClickListener clickListener;

    public BlockedUsersAdapter(Context context, ArrayList<BlockedChatsBean> blockedChats, View.OnClickListener clickListener) {
        this.blockedChats = blockedChats;
        this.context = context;
        this.clickListener=clickListener;
    }

    @Override
    public int getItemCount() {
        // Reads the list size directly, so the list passed to the constructor must not be null.
        return blockedChats.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates BlockedUserViewHolder
        // instances.
        final BlockedUserViewHolder blockedUserViewHolder = (BlockedUserViewHolder) holder;
        BlockedChatsBean blockedChatsBean = blockedChats.get(position);
        // When Common.isMatchingPattern accepts the display name, the formatted number is shown in
        // its place.
        if (Common.isMatchingPattern(blockedChatsBean.getDisplay_name())) {
            blockedUserViewHolder.nameText.setText(blockedChatsBean.getFormatted_number());
        } else {
            blockedUserViewHolder.nameText.setText(blockedChatsBean.getDisplay_name());
        }

        boolean showDefaultAvatar = true;
        Bitmap bitmap = null;
        // The avatar is tried in this order: the decoded bitmap, then a 100x100 scaled drawable
        // when decoding gave null or ran out of memory. The default icon is used when neither gives
        // an image, there is no path or the file does not exist.
        if (!TextUtils.isEmpty(blockedChatsBean.getPic_local_path())) {
            final String avatarPicPath = blockedChatsBean.getPic_local_path();
            // The full file path is the directory returned by Common.getMessageFile for this name,
            // followed by the stored file name. The existence check below uses this full path.
            String path = Common.getMessageFile(avatarPicPath)
                    + File.separator + avatarPicPath;
            File imgFile = new File(path);
            if (imgFile.exists()) {
                try {
                    // An OutOfMemoryError while decoding is caught here, which leaves bitmap null
                    // so that the scaled-drawable fallback below is tried instead.
                    bitmap = DrawableUtils.getBitmap(blockedChatsBean.getPic_local_path());

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                if (bitmap != null) {

                    blockedUserViewHolder.avatarImage.setImageBitmap(bitmap);
                    showDefaultAvatar = false;
                } else {
                    Drawable d = DrawableUtils.getScaledDrawable(path, 100, 100);
                    if (d != null) {
                        blockedUserViewHolder.avatarImage.setImageDrawable(d);
                        showDefaultAvatar = false;
                    }
                }
            }

        }
        // The default icon is always set when no picture was loaded. Because holders are recycled,
        // skipping this would leave the previous row's avatar in place.
        if (showDefaultAvatar) {
            blockedUserViewHolder.avatarImage.setImageDrawable(DrawableUtils.getDrawableFromResource(R.drawable.individual_icon ,this.context));
        }
        // The position is set again on every bind because recycled layouts move between rows. The
        // shared listener reads this tag back to find which entry was clicked.
        blockedUserViewHolder.itemLayout.setTag(position);
        blockedUserViewHolder.itemLayout.setOnClickListener(clickListener);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.list_blocked_users, viewGroup, false);

        return new BlockedUserViewHolder(itemView);
    }

    public class BlockedUserViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarImage;
        TextView nameText;
        RelativeLayout itemLayout;
        /**
         * Looks up the avatar, name and clickable layout views once per inflated row, so binding
         * does not have to search for them again.
         */
        public BlockedUserViewHolder(View v) {
            super(v);
            avatarImage = v.findViewById(R.id.contact_image);
            nameText = v.findViewById(R.id.blocked_userName);
            itemLayout = v.findViewById(R.id.rv_blocked_list);
        }
    }
}
