/*
 * Adapts a list of discovered MirrorServerInfo entries to a list view, showing each server's name
 * and address in a tvc_device_item row. Rows are recycled through the ViewHolder pattern: a row is
 * inflated and its child views cached in the view's tag only when no convertView is supplied, and
 * every call then just rebinds the two text fields. The items list is held by reference, not
 * copied.
 */
package app.mirror.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.protocol.MirrorServerInfo;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public Context context;
    public List<MirrorServerInfo> items;

    public DeviceAdapter(Context context, List<MirrorServerInfo> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public final class ItemLabelHolder {
        public TextView label;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int item) {
        // Out-of-range positions give null instead of throwing; getView casts and dereferences
        // this result, so it must only be called with positions below getCount.
        return item < items.size() ? items.get(item) : null;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tvc_device_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_string_id);
            holder.ipView = (TextView) convertView.findViewById(R.id.ip_string_id);

            holder.iconView = (ImageView)convertView.findViewById(R.id.icon_id);

            // The logo is looked up once per inflated row; 0 means no id was registered under
            // LOGO_KEY, and the layout's own image stays.
            int logoId = RemoteConstants.getResult(RemoteConstants.LOGO_KEY);
            if(logoId != 0){
                holder.iconView.setImageResource(logoId);
            }

            // save
            convertView.setTag(holder);
        }else
        {
            holder = (ViewHolder)convertView.getTag();//get the view
        }

        holder.nameView.setText(((MirrorServerInfo)getItem(position)).name);
        holder.ipView.setText(((MirrorServerInfo)getItem(position)).address);

        return convertView;
    }

    private class ViewHolder{
        public TextView nameView;
        public TextView ipView;
        public ImageView iconView;
    }
}
