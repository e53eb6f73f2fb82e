/*
 * Click listener bound to one row of FolderDataRecycleAdapter; on a click it reports that row's
 * file name, path and size to the adapter's listener, if one is set.
 */
package app.mirror.upload.adapter;

import android.view.View;

import com.brinetix.tvmirrorclient.httpfiles.adapter.FolderDataRecycleAdapter;

public class FolderClickListener implements View.OnClickListener {
    public final FolderDataRecycleAdapter adapter;
    /**
     * The index is fixed at construction, and the click reads the files entry found at that index
     * when the click happens.
     */
    public final int position;

    public FolderClickListener(FolderDataRecycleAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick (View view) {

        if (this.adapter.listener != null) {
            this.adapter.listener.onFileSelected(this.adapter.files.get(position).getName(),this.adapter.files.get(position).getPath(),this.adapter.files.get(position).getSize());
        }
    }
}
