/*
 * Renders AppCacheInfo rows in a result list and forwards taps on a row's select area to the
 * presenter by position. The adapter keeps the list object that presenter.getItems returned at
 * construction and reads from and removes from it directly. The presenter decides selection, while
 * getView only draws each item's selected flag and a background chosen by position and list size.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkmaster.R;

import java.util.List;

public class OptimizationResultAdapter extends BaseAdapter {
    private List<AppCacheInfo> items;
    private OptimizationResultContract.ResultPresenter presenter;
    private Context context;
    /**
     * Both check icons are loaded once and shared by every row.
     */
    private Drawable selectedIcon;
    private Drawable unselectedIcon;

    public OptimizationResultAdapter(Context context, OptimizationResultContract.ResultPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        this.items = this.presenter.getItems();
        Resources resources = context.getResources();
        this.selectedIcon = resources.getDrawable(R.drawable.selected);
        this.unselectedIcon = resources.getDrawable(R.drawable.unselect);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes after any removal above it.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. A new row is inflated and its child views are cached in a ViewHolder
        // tag; a recycled row reuses that tag instead of looking the views up again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_optimization_result, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            holder.containerView = (RelativeLayout) convertView.findViewById(R.id.rl_item_container);
            holder.selectedView = (ImageView) convertView.findViewById(R.id.iv_selected);
            holder.valueView = (TextView) convertView.findViewById(R.id.tv_value);
            holder.describeView = (TextView) convertView.findViewById(R.id.tv_describe);
            holder.selectContainer = (FrameLayout) convertView.findViewById(R.id.fl_select_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A single item gets the one-item background, the first and last rows get their own, and
        // the rows between the middle one.
        if (this.items.size() == 1) {
            holder.containerView.setBackgroundResource(R.drawable.optimization_result_syscache_item_bg);
        } else if (position == 0) {
            holder.containerView.setBackgroundResource(R.drawable.optimization_result_item_first_bg);
        } else if (position == this.items.size() - 1) {
            holder.containerView.setBackgroundResource(R.drawable.optimization_result_item_last_bg);
        } else {
            holder.containerView.setBackgroundResource(R.drawable.optimization_result_item_middle_bg);
        }

        AppCacheInfo item = this.items.get(position);
        holder.icon.setImageDrawable(item.icon);
        holder.describeView.setText(item.appName);
        // Shows cacheSize, which AppCacheManager fills with traffic for the apps in its traffic
        // list.
        String value = SpeedFormatter.format(item.cacheSize);
        holder.valueView.setText(value);
        // Both branches set an icon because a recycled row still shows the state of the item it
        // last displayed.
        if (item.selected) {
            holder.selectedView.setImageDrawable(this.selectedIcon);
        } else {
            holder.selectedView.setImageDrawable(this.unselectedIcon);
        }

        // A fresh listener on each bind captures this bind's position, so a recycled row never
        // reports the position it held before.
        holder.selectContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onItemSelected(position);
            }
        });
        return convertView;
    }

    /**
     * position must be in range, or List.remove throws. notifyDataSetChanged rebinds the rows, so
     * positions, listeners and first/last backgrounds follow the shorter list.
     */
    public void removeItem(int position) {
        this.items.remove(position);
        notifyDataSetChanged();
    }

    class ViewHolder {
        public TextView describeView;
        public ImageView icon;
        public RelativeLayout containerView;
        public ImageView selectedView;
        public TextView valueView;
        public FrameLayout selectContainer;
    }
}
