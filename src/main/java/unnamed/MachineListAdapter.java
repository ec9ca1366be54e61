/*
 * Feeds MachineBean rows to a ListView and fades each newly inflated row in, one after another.
 * The caller sets pendingAnimations to the number of fades it expects. Each fade that ends counts
 * that number down, and at zero or below the fading stops and the ListView is enabled again.
 * release cancels every fade and drops the ListView, after which getView no longer animates.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.networkmaster.R;

import java.util.ArrayList;

public class MachineListAdapter extends BaseAdapter {

    private final String TAG = "RubNetworkAdapter";

    /**
     * The list given to the constructor is stored by reference, so the caller's later changes to
     * it appear on the next getView.
     */
    private ArrayList<MachineBean> machines;
    /**
     * Holds every fade started so far. It feeds the start delay of the next row and is cancelled
     * in release, which leaves it null.
     */
    private ArrayList<ObjectAnimator> animators = new ArrayList<>();
    private ListView listView;
    /**
     * Counted down by each finished fade. If it was never set, it is 0, so the first fade to end
     * already ends the animation phase.
     */
    private int pendingAnimations;

    private boolean animationsDone = false;

    public MachineListAdapter(ListView listView) {
        this.listView = listView;
        machines = new ArrayList<>();
    }

    public MachineListAdapter(ListView listView, ArrayList<MachineBean> machines) {
        this.listView = listView;
        this.machines = machines;
    }

    @Override
    public int getCount() {
        return this.machines.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        Context context = parent.getContext();

        ViewHolder viewHolder;
        // Only freshly inflated rows fade in. Recycled views already carry their holder in the tag
        // and appear without animation.
        if (rowView == null && context != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.item_rubnetwork_machine, null, false);
            viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);

            if (!animationsDone) {
                animateItemIn(rowView);
            }
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // The position indexes machines directly, the same list whose size getCount reports.
        MachineBean machine = machines.get(position);
        viewHolder.nameView.setText(machine.getName());
        viewHolder.ipView.setText(machine.getIp());

        // A recycled row keeps the icon and bold paint of the row it last showed, so every branch
        // sets both.
        if (machine.isOwnDevice()) {
            viewHolder.icon.setImageResource(R.drawable.machine_myequipment);
            viewHolder.nameView.getPaint().setFakeBoldText(true);
            viewHolder.ipView.getPaint().setFakeBoldText(true);
        } else {
            switch (machine.getMachineType()) {
                // No own icon for these types: they show the unknown one.
                case ROUTE:
                case SWITCH:
                case PHONE:
                    viewHolder.icon.setImageResource(R.drawable.machine_unknow);
                    viewHolder.nameView.getPaint().setFakeBoldText(false);
                    viewHolder.ipView.getPaint().setFakeBoldText(false);
                    break;
                case COMPUTER:
                    viewHolder.icon.setImageResource(R.drawable.machine_pc);
                    viewHolder.nameView.getPaint().setFakeBoldText(false);
                    viewHolder.ipView.getPaint().setFakeBoldText(false);
                    break;
                case PRINTER:
                case UNKOWN:
                    viewHolder.icon.setImageResource(R.drawable.machine_unknow);
                    viewHolder.nameView.getPaint().setFakeBoldText(false);
                    viewHolder.ipView.getPaint().setFakeBoldText(false);
                    break;
            }
        }

        return rowView;
    }

    public ArrayList<MachineBean> getMachines() {
        return machines;
    }

    class ViewHolder {
        public ImageView icon;
        public TextView nameView;
        public TextView ipView;

        ViewHolder(View itemView) {
            this.icon = (ImageView) itemView.findViewById(R.id.item_rubnetwork_machine_img);
            this.nameView = (TextView) itemView.findViewById(R.id.item_rubnetwork_machine_name);
            this.ipView = (TextView) itemView.findViewById(R.id.item_rubnetwork_machine_ip);
        }

    }

    /**
     * Fades one row from transparent to opaque over 500 ms, delayed until the earlier fades have
     * run. For example, with one fade 200 ms in (300 ms left) and one not yet started (play time
     * 0, so 500 ms left), this fade waits 800 ms.
     */
    void animateItemIn(View target) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
        anim.setDuration(500);

        // Start after the remaining time of all earlier row animations, so rows fade in one by one
        long startDelay = 0;
        for (ObjectAnimator earlier : animators) {
            long remainingTime = earlier.getDuration() - earlier.getCurrentPlayTime();
            // A play time past the duration gives a negative remainder. In that case the full 500
            // ms is counted instead.
            startDelay += remainingTime >= 0 ? remainingTime : earlier.getDuration();
        }
        animators.add(anim);

        anim.setStartDelay(startDelay);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                pendingAnimations--;

                // Using <= rather than == also covers a count that was never set or that drops
                // below zero.
                if (pendingAnimations <= 0) {
                    animationsDone = true;
                    if (listView != null) {
                        listView.setEnabled(true);
                    }
                }
            }
        });

        // Hides the row during its start delay, because the animator only applies the 0 alpha once
        // the fade begins.
        target.setAlpha(0f);
    }

    public void setPendingAnimations(int pendingAnimations) {
        this.pendingAnimations = pendingAnimations;
    }

    /**
     * A second call returns at once, since the first one sets animators to null. Setting
     * animationsDone keeps later getView calls from reaching animateItemIn and its now-null list.
     */
    public void release(){
        if (animators == null) {
            return;
        }
        for (ObjectAnimator animator : animators){
            animator.cancel();
        }
        animators.clear();
        animators = null;
        listView = null;
        animationsDone = true;
    }
}
