/*
 * One tab page holding a vertical RecyclerView of files. onCreateView inflates the layout and
 * finds the RecyclerView. onActivityCreated then reads the "file_data" list and the "is_image"
 * flag from the arguments and attaches a FolderDataRecycleAdapter, so the arguments must be set
 * before the fragment is attached. Each selection from the adapter is passed on to this fragment's
 * own listener.
 */
package com.brinetix.tvmirrorclient.httpfiles.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinetix.tvmirrorclient.httpfiles.adapter.FolderDataRecycleAdapter;
import com.brinetix.tvmirrorclient.httpfiles.model.FileInfo;

import app.mirror.ui.R;

import java.util.ArrayList;

public class FolderDataFragment extends Fragment
          implements FolderDataRecycleAdapter.FileSelectListener {

  public RecyclerView recyclerView;

  /**
   * May be null, in which case selections are dropped silently.
   */
  public FileSelectListener listener;

  /**
   * This needs getArguments() to be non-null and recyclerView to be set already, which
   * onCreateView does first.
   */
  private void initRecyclerView() {
    Bundle args = getArguments();
    ArrayList<FileInfo> files = args.getParcelableArrayList("file_data");
    boolean isImage = args.getBoolean("is_image");

    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    FolderDataRecycleAdapter adapter = new FolderDataRecycleAdapter(
        getActivity(), files, isImage);
    adapter.setListener(this);
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void onFileSelected(String name, String path, long size) {
    if (listener != null) {
      listener.onFileSelected(name, path, size);
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initRecyclerView();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
      Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.tvc_fragment_doc, container, false);
    recyclerView = (RecyclerView) v.findViewById(R.id.rv_doc);

    return v;
  }

  public void setListener(FileSelectListener listener) {
    this.listener = listener;
  }

  public interface FileSelectListener {
    void onFileSelected(String name, String path, long size);
  }
}
