/*
 * Adapter that renders one numbered cell per Boolean in a selection list and highlights the cells
 * whose flag is true. The list passed to the constructor is kept by reference. updateSelected
 * refills that same list object, so the caller's list changes too, and then asks the grid to
 * redraw.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jb.networkmaster.R;

import java.util.List;

public class FlowGridAdapter extends BaseAdapter {

    private List<Boolean> selected;


    public FlowGridAdapter(List<Boolean> status) {
        this.selected = status;
    }

    public void updateSelected(List<Boolean> list) {
        selected.clear();
        selected.addAll(list);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return selected.size();
    }

    public Boolean isSelected(int position) {
        return selected.get(position);
    }

    @Override
    public Object getItem(int position) {
        return isSelected(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(parent.getContext(),R.layout.item_flow_grid_view_renew, null);
            viewHolder.number = (TextView) convertView.findViewById(R.id.item_grid_tv_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
         // Cells are labelled from 1, so position 0 shows "1".
         viewHolder.number.setText( String.valueOf( ( position + 1) ));
        
        // Selected cells get white text on the gridview_bg drawable. Other cells get gray text and
        // a background colour of 0, which is fully transparent and replaces any drawable a
        // recycled view may still carry.
        if ( isSelected(position)) {
        	viewHolder.number.setTextColor(Color.WHITE);
        	viewHolder.number.setBackgroundResource(R.drawable.gridview_bg);
		}else {
			viewHolder.number.setTextColor(Color.parseColor("#6f6f6f"));
			viewHolder.number.setBackgroundColor(0);
		}
        return convertView;
    }

    private class ViewHolder {
        TextView number;
    }
}
