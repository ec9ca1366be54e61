/*
 * List adapter that shows each string of the given list as one row of the error-item layout. A
 * view holder is stored in each row's tag, so recycled rows skip the widget lookup. The list is
 * kept by reference, and its size and contents are read at each call.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jb.networkmaster.R;

import java.util.List;

public class ScanErrorAdapter extends BaseAdapter {
    private List<String> items;

    public ScanErrorAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ErrorViewHolder viewHolder;
        // A null convertView means no recycled row is offered, so a new row is inflated and gets a
        // holder; otherwise the holder set earlier is read back from the tag.
        if (convertView == null) {
            viewHolder = new ErrorViewHolder();
            convertView = View.inflate(viewGroup.getContext(), R.layout.item_wifi_scan_error, null);
            viewHolder.errorText = (TextView) convertView.findViewById(R.id.tv_item_errorInfo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ErrorViewHolder) convertView.getTag();
        }

        viewHolder.errorText.setText(items.get(i));

        return convertView;
    }

    static class ErrorViewHolder {
        TextView errorText;
    }
}
