/*
 * Shows a list of FileInfo as rows with name, formatted size, time and a cover image. In image
 * mode the cover is the picture itself, loaded by Glide from its path. Otherwise Glide loads an
 * icon resource that FileInfoUtils picks from the path. Each row's click is handled by a
 * FolderClickListener built with this adapter and the row's position. The static getters give that
 * listener access to the list and to the selection listener.
 */
package com.brinetix.tvmirrorclient.httpfiles.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinetix.tvmirrorclient.httpfiles.model.FileInfo;

import app.mirror.ui.R;
import app.mirror.upload.adapter.FolderClickListener;
import app.mirror.ui.upload.filter.FileInfoUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class FolderDataRecycleAdapter
        extends RecyclerView.Adapter<FolderDataRecycleAdapter.ViewHolder> {
    public FileSelectListener listener;
    public boolean isImage = false;
    public Context context;
    public List<FileInfo> files;

    /**
     * The list is kept as passed, not copied, so later changes to it show up after a notify or
     * rebind.
     */
    public FolderDataRecycleAdapter(Context context, List<FileInfo> files, boolean isImage) {
        this.context = context;
        this.files = files;
        this.isImage = isImage;
    }

    /**
     * Returns whatever setListener stored, which is null until it is called.
     */
    public static FileSelectListener getListener(FolderDataRecycleAdapter adapter) {
        return adapter.listener;
    }

    public static List getFiles(FolderDataRecycleAdapter adapter) {
        return adapter.files;
    }

    @Override
    public FolderDataRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tvc_adapter_folder_data_rv_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderDataRecycleAdapter.ViewHolder holder, final int position) {
        holder.contentText.setText(files.get(position).getName());
        holder.sizeText.setText(FileInfoUtils.formatSize(files.get(position).getSize()));
        holder.timeText.setText(files.get(position).getTime());
        if (isImage) {
            Glide.with(context)
                    .load(files.get(position).getPath())
                    .into(holder.coverImage);
        } else {
            // centerInside scales the icon down to fit the cover without cropping it.
            RequestOptions options = new RequestOptions()
                    .centerInside();
            Glide.with(context)
                    .load(Integer.valueOf(FileInfoUtils.getIconResId(context, files.get(position).getPath())))
                    .apply(options)
                    .into(holder.coverImage);
        }
        // A fresh listener is attached on every bind, holding the position current at bind time.
        // Recycled views therefore report the row they now show.
        holder.itemView.setOnClickListener(new FolderClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return files.size();
    }

    public void setListener(FileSelectListener listener) {
        this.listener = listener;
    }

    public interface FileSelectListener {
        void onFileSelected(String fileName, String filePath, long fileSize);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public TextView contentText;
        public TextView sizeText;
        public TextView timeText;
        public ImageView coverImage;

        public ViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rl_main);
            contentText = (TextView) view.findViewById(R.id.tv_content);
            sizeText = (TextView) view.findViewById(R.id.tv_size);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            coverImage = (ImageView) view.findViewById(R.id.iv_cover);
        }
    }
}
