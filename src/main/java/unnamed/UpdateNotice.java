/*
 * Checks for an app update when constructed and, on request, shows an update dialog after a delay.
 * showUpdateDialog replaces any visible or pending dialog, then posts a task that fills the dialog
 * from stored preferences. The task shows the dialog only if the weakly held activity still exists
 * and is not finishing. The buttons record a "later" or "cancel" choice in the preferences or open
 * the store page. Some paths finish the activity, such as closing when update_way is 1.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.jb.networkmaster.R;
import com.jb.networkmaster.TheApplication;

import java.lang.ref.WeakReference;

public class UpdateNotice {
	
	private boolean busy;
	private final Handler handler = new Handler();
	private ConfirmDialog dialog;
	private ShowUpdateTask showTask;

	/**
	 * Held weakly so the queued task and dialog do not keep the activity alive; every use reads it
	 * again and may get null.
	 */
	private WeakReference<Activity> activityRef;

	public UpdateNotice(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
		//检查版本
		this.startUpdateCheck();
	}

	private void startUpdateCheck() {
		// The network check runs only when UpdateChecker reports that one is due.
		if (UpdateChecker.isCheckNeeded()) {
			new UpdateChecker().checkUpdate();
		}
	}

	public void showUpdateDialog(){
		//判断符合弹出升级的条件
		//已有升级提示窗口则先关闭或取消，避免弹出多个升级提示窗口
		if (UpdateChecker.isNoticeNeeded()) {
			busy = true;
			// A showing dialog is dismissed. Otherwise its show task may still be queued, so the
			// callback is removed before a new one is posted.
			if (dialog != null ){
				if (dialog.isShowing()){
					dialog.dismiss();
				}else{
					handler.removeCallbacks(showTask);
				}
			}
			dialog = new ConfirmDialog( activityRef.get(), false);
			showTask = new ShowUpdateTask(dialog, activityRef.get());
			// The new dialog is shown 1000 ms later, on the thread this Handler was created on.
			handler.postDelayed(showTask, 1000);
		}
	}
	
	
	class ShowUpdateTask implements Runnable {
		
		private ConfirmDialog dialog;
		private Context context;
		private PreferenceStore prefs;
		
		public ShowUpdateTask(ConfirmDialog dialog, Context context){
			this.dialog = dialog;
			this.context = context;
			prefs = PreferenceStore.getInstance(context);
		}
		
		@Override
		public void run() {
			dialog.setTitleText(R.string.update_notice);
			// The first time, the cancel button reads "later"; once a later choice is stored, it
			// reads cancel.
			if (!prefs.getBoolean("update_version_later", false)){
				dialog.setCancelText(R.string.update_later);
			}
			else{
				dialog.setCancelText(R.string.update_cancel);
			}
			// update_way defaults to 2, and only the value 1 hides the cancel button.
			if (prefs.getInt("update_way", 2) == 1){
				dialog.hideCancelButton();
			}
			dialog.setConfirmText(R.string.update_update);
			dialog.setMessage(prefs.getString("update_version_detail", ""));
			dialog.setButtonListener(new DialogCallbacks.DialogButtonListener() {
				
				@Override
				public void onClose() {
					PreferenceStore prefs = PreferenceStore.getInstance(TheApplication.getAppContext());
					// Unless update_way is 1, closing acts like cancel: the first close stores a
					// later choice with a timestamp, and a later close marks the version
					// cancelled. With update_way 1, closing finishes the activity.
					if(prefs.getInt("update_way", 2) != 1){
						
						if (!prefs.getBoolean("update_version_later", false)){
							prefs.putBoolean("update_version_later", true);
							prefs.putLong("update_version_later_time", System.currentTimeMillis());
						}
						else{
							
							prefs.putBoolean("update_version_cancel", true );
						}
					}
					else {
						if (activityRef != null && activityRef.get() != null) {
							activityRef.get().finish();
						}
					}
					busy = false;
				}
				
				@Override
				public void onCancel() {
					PreferenceStore prefs = PreferenceStore.getInstance(TheApplication.getAppContext());
					if (!prefs.getBoolean("update_version_later", false)){
						prefs.putBoolean("update_version_later", true);
						prefs.putLong("update_version_later_time", System.currentTimeMillis());
					}
					else{
						prefs.putBoolean("update_version_cancel", true);
					}	
					busy = false;
				}
				
				@Override
				public void onConfirm() {
					PreferenceStore prefs = PreferenceStore.getInstance(TheApplication.getAppContext());
					// Unless update_way is 1, confirming also stores a later choice and timestamp,
					// so the next notice offers cancel instead of later.
					if (prefs.getInt("update_way", 2) != 1 ){
						prefs.putBoolean("update_version_later", true);
						prefs.putLong("update_version_later_time", System.currentTimeMillis());
					}
					// A built-in store link is used when no URL is stored. The intent is limited
					// to one package and started as a new task.
					Uri uri = Uri.parse(prefs.getString("update_gp_url", "market://details?id=com.jb.networkmaster"));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setPackage("com.android.vending");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try{
						context.startActivity(intent);
					}catch(ActivityNotFoundException ex){
						if (activityRef != null && activityRef.get() != null) {
							activityRef.get().finish();
						}
					}
					busy = false;
				}
			});
			// This check happens when the task runs, since the activity may have been collected or
			// started finishing during the delay.
			if (activityRef.get() != null && !activityRef.get().isFinishing()) {
				dialog.show();
			}
		}
	}
}
