/*
 * Appends a TV mirror entry to the activity's item list and notifies the adapter. The entry holds
 * an image resource under img and a title string under text.
 */
package eshow.sender.listeners;

import com.brinetix.sender.EshowActivity;
import com.example.MR.R;

import java.util.HashMap;
import java.util.Map;

public class EshowMirrorItemTask implements Runnable {
    public final EshowActivity.TvDetectedCallback holder;

    public EshowMirrorItemTask(EshowActivity.TvDetectedCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Each run builds a new map and appends it, so every run adds one more entry to the list.
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("img", R.drawable.btn_tv_mirror_selector);
        item.put("text", holder.outer.getResources().getString(R.string.btn_tvmirror_text_title));
        EshowActivity.getItemList(holder.outer).add(item);
        EshowActivity.getAdapter(holder.outer).notifyDataSetChanged();
    }
}
