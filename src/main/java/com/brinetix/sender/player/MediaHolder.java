package com.brinetix.sender.player;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.MR.R;

/** A row of the media lists: the title and a line under it. */
public class MediaHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView info;

    public MediaHolder(View itemView) {
        super(itemView);
        // Both lists inflate media_list_item, which must contain both ids, or these fields are
        // null.
        title = (TextView) itemView.findViewById(R.id.tv_media_title);
        info = (TextView) itemView.findViewById(R.id.tv_media_info);
    }
}
