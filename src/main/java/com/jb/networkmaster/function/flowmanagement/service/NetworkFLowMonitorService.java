/*
 * Runs as a background service that samples each installed app's cumulative TrafficStats byte
 * counters. It adds the growth since the last sample to today's per-app record as mobile or Wi-Fi
 * traffic, and warns when the monthly quota is nearly or fully used. A daemon Timer calls
 * updateTraffic and then checkNotification; updateTraffic ends with adjustPeriod, which picks a
 * new interval from speed, screen state and network type, and restartTimer then reschedules with
 * it. Connectivity, screen and boot broadcasts force an immediate sample. The sampling methods and
 * the timer cancel synchronize on the service instance, because these fields are shared with the
 * timer thread.
 */
package com.jb.networkmaster.function.flowmanagement.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import com.jiubang.commerce.daemon.DaemonClient;
import com.jiubang.commerce.daemon.NotificationAssistService;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppInfoUtils;
import unnamed.DateFormatter;
import unnamed.FlowNotifier;
import unnamed.Logger;
import unnamed.TrafficDao;
import unnamed.TrafficItem;

public class NetworkFLowMonitorService extends Service {
	/**
	 * Holds one record per app per day, with mobile and Wi-Fi totals plus the last raw counters
	 * seen.
	 */
	private TrafficDao trafficDao;
	private Timer timer;
	public int networkType;   //网络类型  1 无网络  2 移动网络  3 WIFI
	private ConnectivityManager connectivityManager;
	public int screenState;  // 4 亮屏  5 锁屏  6 解锁
	/**
	 * Sampling interval in milliseconds, used as both the timer's first delay and its repeat
	 * interval. A new value takes effect only when restartTimer runs.
	 */
	public long period = 5000;   //时长
	/**
	 * The larger of the download and upload speeds from the previous adjustPeriod call, in bytes
	 * per millisecond.
	 */
	public long lastSpeed = 0;  //上次的速度
	private PackageManager packageManager;
	/**
	 * Holds the two flags that stop checkNotification from repeating a warning.
	 */
	private SharedPreferences prefs;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 初始化
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.info("NetworkFLowMonitorService","NetworkFLowMonitorService");
		
		DaemonClient.getInstance().registerAssistService(this, InnerDaemonNotifService.class);
		
		prefs = getSharedPreferences("default_cfg", Context.MODE_APPEND);
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(networkReceiver, networkFilter);
		
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);   //屏幕锁屏(起定时)
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);    //屏幕点亮(起定时)
		screenFilter.addAction(Intent.ACTION_USER_PRESENT);   //屏幕解锁(重置抓取频率)
		this.registerReceiver(screenReceiver, screenFilter);
		
		IntentFilter bootFilter = new IntentFilter();
		bootFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		this.registerReceiver(bootReceiver, bootFilter); 
		
		trafficDao = new TrafficDao(this);
		packageManager = this.getPackageManager();
		
		// 初始化当前屏幕状态
		PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// 判断是否锁屏
		boolean isScreenOn = powerManager.isScreenOn();
		// A lit screen at start counts as unlocked (6), not merely on (4), so adjustPeriod applies
		// the unlocked rules.
		if (isScreenOn) {
			// 未锁屏
			screenState = 6;;
		} else {
			// 当前锁屏屏幕
			screenState = 5;
		}
		
		// 判断网络类型
		connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo  networkInfo = connectivityManager.getActiveNetworkInfo();
		initNetworkType(networkInfo);
		// The first interval is 5 s on mobile and 60 s for every other networkType value.
		period = networkType == (2) ? 5000 : 60000;
		
		restartTimer();
	}
	
	/**
	 * 初始化网络类型
	 */
	private void initNetworkType(final NetworkInfo networkInfo) {
		// A connection that is neither mobile nor Wi-Fi leaves networkType unchanged, which is 0
		// when this is called from onCreate.
		if (networkInfo == null) {
			// 判断网络类型
			networkType = (1);
			Logger.debug("NetworkFLowMonitorService","初始化网络类型 : NO_CONNECT");
		}else {
			switch (networkInfo.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				networkType = (2);
				Logger.debug("NetworkFLowMonitorService","初始化网络类型 : MOBILE_CONNECT");
				break;
			case ConnectivityManager.TYPE_WIFI:
				networkType = (3);
				Logger.debug("NetworkFLowMonitorService","初始化网络类型 : WIFI_CONNECT");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * An empty subclass whose class is registered with the daemon client in onCreate; all of its
	 * behaviour is inherited.
	 */
	public static class InnerDaemonNotifService extends NotificationAssistService{
	}
	
	
	/**
	 * 当service结束的时候，注销网络和屏幕广播
	 * The boot receiver is unregistered too, and the sampling timer is cancelled under the lock
	 * that updateTraffic and restartTimer hold.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(networkReceiver);
		this.unregisterReceiver(screenReceiver);
		this.unregisterReceiver(bootReceiver);
		synchronized (this) {
			timer.cancel();
		}
	}
	
	/**
	 * Replaces any running timer with a new daemon timer that samples and then checks the quota
	 * every period ms. updateTraffic calls this method itself whenever a network is present, so
	 * each tick cancels its own timer and schedules a fresh one with the adjusted period. The
	 * cancelled timer still finishes the task already running, including checkNotification.
	 */
	private synchronized void restartTimer() {
		
		if (timer == null) {
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					updateTraffic(false);
					checkNotification();
				}
			}, period, period);
		}else {
			timer.cancel();
			timer.purge();
			timer = null;
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					updateTraffic(false);
					checkNotification();
				}
			}, period, period);
		}
	}
	
	
	/**
	 * 网络状态广播
	 */
	BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		// A sample is taken while networkType still holds the old type, so traffic since the last
		// sample is credited to the network that carried it; only then is the new type stored.
		// When the old type was "no connection", that sample does nothing.
		@Override
		public void onReceive(Context context, Intent intent) {
			
			connectivityManager = (ConnectivityManager) NetworkFLowMonitorService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo  networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo == null) {
				if (networkType != (1)) {
					updateTraffic(true);
					networkType =(1);
				}
				
				Logger.debug("NetworkFLowMonitorService","判断网络类型 : NO_CONNECT");
			} else {
				switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					if (networkType != (2)) {
						// 如果当前的网络类型已发生改变，则需要抓取之前的流量
						updateTraffic(true);
						networkType =(2);
					}
					Logger.debug("NetworkFLowMonitorService","判断网络类型 : MOBILE_CONNECT");
					break;
				case ConnectivityManager.TYPE_WIFI:
					if (networkType != (3)) { 
						// 如果当前的网络类型已发生改变，则需要抓取之前的流量
						updateTraffic(true);
						networkType =(3);
					}
					Logger.debug("NetworkFLowMonitorService","判断网络类型 : WIFI_CONNECT");
					break;
				default:
					break;
				}
			}
		}

	};
	
	
	
	/**
	 * 屏幕广播; 监听屏幕的状态(on or unlock or off)
	 */
	BroadcastReceiver screenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.debug("NetworkFLowMonitorService","当前屏幕状态 : " + action);
			if (action != null) {
				if (Intent.ACTION_SCREEN_ON.equals(action)) {
					//手机屏幕亮的时候启用(重置抓取频率)
					screenState = 4;
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					//手机屏幕灭的时候启用(重置抓取频率)
					screenState = 5;
				} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
					screenState = 6;
				}
				Logger.debug("NetworkFLowMonitorService","当前屏幕状态 : " + action);
			}
			// Runs for every screen broadcast, even one without an action. The sample's own period
			// choice is then overridden: period becomes 20 s and the timer restarts, so the next
			// sample always comes 20 s after a screen event.
			updateTraffic(true);
			period = 20000;
			restartTimer();
		}
	};
	
	
	/**
	 * Forces a sample when boot completion is received while this receiver is registered.
	 */
	BroadcastReceiver bootReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTraffic(true);
		}
	};

	/**
	 * 抓取流量的算法(KB = 1024B; MB = 1024KB)
	 *
	 * @param isNetworkStateChange  用于标记网络状态是否改变, 为true时不论流量变化大小都立即记录
	 */
	private synchronized void updateTraffic(final boolean isNetworkStateChange) {
		// 当有网络的时候，才更新流量
		if (networkType != (1)) {
			long uidRxTraffic;
			long uidTxTraffic;
			long currentSptRx = 0;
			long currentSptTx = 0;
			boolean isNeedUpdate;
			
			long begin = System.currentTimeMillis();
			
			// Each installed package is matched by name against today's records. A package with no
			// record is inserted with zero totals and its current counters as the baseline, so
			// only later growth is counted.
			List<PackageInfo> packageInfos = AppInfoUtils.getInstalledPackages(this);
			List<TrafficItem> trafficItems = trafficDao.getItemsForDate(new Date());
			
			for (PackageInfo packageInfo : packageInfos) {
				String packageName = packageInfo.packageName;
				int uid = packageInfo.applicationInfo.uid;
				uidRxTraffic = TrafficStats.getUidRxBytes(uid);
				uidTxTraffic = TrafficStats.getUidTxBytes(uid);
				boolean isHave = false;
				for (TrafficItem item : trafficItems) { // 查询当前应用是否已记录数据库
					if (item.packageName == null) {
						continue;
					}
					if (packageName.equals(item.packageName)) {
						isHave = true;
						isNeedUpdate = false;
						
						// 更新接收的流量-------------------------------------------------------------------------------------
						if (uidRxTraffic < item.lastRx) {
							
							// A counter below the stored baseline is treated as having restarted
							// from zero, so its whole value counts as new; for example, lastRx
							// 5000 and a reading of 300 add 300 and set lastRx to 300. Only mobile
							// (2) and Wi-Fi (3) totals are credited, but the baseline moves for
							// any type.
							if (networkType == (2)) {
								item.mobileRx += uidRxTraffic;
							}else if (networkType == (3)) {
								item.wifiRx += uidRxTraffic;
							}
							
							item.lastRx = uidRxTraffic;
							if (currentSptRx < uidRxTraffic) {
								currentSptRx = uidRxTraffic;
							}
							isNeedUpdate = true;
						} else if (uidRxTraffic > item.lastRx) {
							// The largest growth of any app in this pass, whether recorded or not,
							// becomes currentSptRx for adjustPeriod.
							long offset = uidRxTraffic - item.lastRx;
							if (currentSptRx < offset) {
								currentSptRx = offset;
							}
							
							// A broadcast-triggered sample records any growth at once, whatever
							// its size.
							if (isNetworkStateChange) {  // 判断网络类型是否发生改变---如果流量大小改变，则需要更新一次
								
								if (networkType == (2)) {
									item.mobileRx += offset;
								}else if (networkType == (3)) {
									item.wifiRx += offset;
								}
								isNeedUpdate = true;
								item.lastRx = uidRxTraffic;
							}else {
								// On a regular tick, growth of 1024 bytes or less is neither added
								// nor moved into the baseline, so small amounts build up. For
								// example, lastRx 10000 then a reading of 10500 adds nothing; a
								// later reading of 11200 adds 1200 and sets lastRx to 11200.
								if (!isNetworkStateChange && offset > 1024) {
									if (networkType == (2)) {
										item.mobileRx += offset;
									}else if (networkType == (3)) {
										item.wifiRx += offset;
									}
									isNeedUpdate = true;
									item.lastRx = uidRxTraffic;
								}
							}
						}
						// 到此接收流量更新结束-------------------------------------------------------------------------------------------------------------------
						
						// 更新发送的流量-------------------------------------------------------------------------------------------------------------------
						if (uidTxTraffic < item.lastTx) {
							// Sent bytes follow the same restart, flush and 1 KB rules as received
							// bytes.
							if (networkType == (2)) {
								item.mobileTx += uidTxTraffic;
							}else if (networkType == (3)) {
								item.wifiTx += uidTxTraffic;
							}
							item.lastTx = uidTxTraffic;
							if (currentSptTx < uidTxTraffic) {
								currentSptTx = uidTxTraffic;
							}
							isNeedUpdate = true;
						} else if (uidTxTraffic > item.lastTx) {
							long offset = uidTxTraffic - item.lastTx;
							if (currentSptTx < offset) {
								currentSptTx = offset;
							}
							
							if (isNetworkStateChange) {
								if (networkType == (2)) {
									item.mobileTx += offset;
								}else if (networkType == (3)) {
									item.wifiTx += offset;
								}
								isNeedUpdate = true;
								item.lastTx = uidTxTraffic;
							}else {
								if (!isNetworkStateChange ) {
									if (offset > 1024) {
										/** 在网络状态不改变的情况下抓取的流量以"1KB为界" */
										if (uidTxTraffic < offset) {
											uidTxTraffic = offset;
										}
										if (networkType == (2)) {
											item.mobileTx += offset;
										}else if (networkType == (3)) {
											item.wifiTx += offset;
										}
										isNeedUpdate = true;
										item.lastTx = uidTxTraffic;
									}
								}
							}
						}
						// 更新发送的流量结束-------------------------------------------------------------------------------------------
						if (isNeedUpdate) {
							Logger.debug("NetworkFLowMonitorService","更新数据 : " + item.appName + "手机接收>>" + item.mobileRx + ">>" + item.appName + "手机发送>>" + item.mobileTx); 
							Logger.debug("NetworkFLowMonitorService","更新数据 : " + item.appName + "WIFI接收>>" + item.wifiRx + ">>" + item.appName + "WIFI发送>>" + item.wifiTx); 
							trafficDao.updateItem(item);
						}
					}
				}
				if (!isHave) { // 没有找到这个APP，插入进去
					TrafficItem item = new TrafficItem();
					item.packageName = packageName;
					item.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
					item.uid = (uid);
					item.date = (DateFormatter.format(new Date()));
					item.wifiRx = (0);
					item.wifiTx = (0); 
					item.mobileRx = (0);
					item.mobileTx = (0);
					item.lastRx = (uidRxTraffic);
					item.lastTx = (uidTxTraffic);
					trafficDao.insertItem(item);
				}
			}
			
			long end = System.currentTimeMillis();
			Logger.debug("NetworkFLowMonitorService","最大接收量 : " + currentSptRx + ">>最大发送量 : " + currentSptTx);
			
			/**
			 * 在每次抓取完流量的时候需要调整抓取流量的频率。
			 */
			adjustPeriod(currentSptRx, currentSptTx);
			// With no network, neither the adjustment nor the reschedule runs, so the current
			// timer keeps its period.
			restartTimer();
		}
	}
	
	
	/**
	 * 根据网络流量动态更改period大小
	 * @param currentSptRx 接收的流量大小
	 * @param currentSptTx 发送的流量大小
	 */
	public synchronized void adjustPeriod(long currentSptRx, long currentSptTx) {
		
		// Speeds use integer division over the current period: 1,000,000 bytes over 5000 ms gives
		// 200.
		long speedDwn = currentSptRx / period;  // 下载速度  ( 字节/毫秒)
		long speedUpd = currentSptTx / period;    // 上传速度 (字节/毫妙)
		Logger.debug("NetworkFLowMonitorService","计算速度(KB/S) : 上传 : " + speedUpd + ">>下载 : "+ speedDwn);
		long speedSpt = Math.max(speedDwn, speedUpd);

		// Only the change from the previous speed matters, so a steady speed, fast or slow, gives
		// 0 and lengthens the interval.
		long rates = Math.abs(speedSpt - lastSpeed);  // 抓取周期内传输速度的变化量
		Logger.debug("NetworkFLowMonitorService","变化率 : " + rates);
		
		// When locked, no change adds 15 min. Otherwise the interval shrinks as the change grows:
		// a change of 4 gives 2,000,000/4 + 30,000 = 530,000 ms on Wi-Fi (capped at 4 h) and
		// 280,000 ms on mobile (capped at 1 h).
		if (screenState == (5)) {  // 锁屏
			//锁屏情况下：wifi状态，每个长时间采样一遍，蜂窝网络也是如此。
			if (networkType == (3)){ // wifi
				if (rates == 0) {
					period += 15 * 60 * 1000; // 加长频率
				} else {
					period =  (long) (2000 * 1000.0 / (float)rates) + 30 * 1000;
					if (period > 240 * 60 * 1000) {
						period = 240 * 60 * 1000;
					}
				}
			}else if (networkType == (2)) {  // 普通流量
				if (rates == 0) {
					period += 15 * 60 * 1000;
				} else {
					period =  (long) (1000 * 1000.0 / (float)rates) + 30 * 1000;
					if (period > 60 * 60 * 1000) {
						period = 60 * 60 * 1000;
					}
				}
			}else if(networkType == 1){
				period = 240 * 60 * 1000;
			}
			
		}else if(screenState == (6)){ // 解锁

			// When unlocked, no change adds 1 min. A change of 4 gives 280,000 ms on Wi-Fi, where
			// anything over 1 h becomes 10 min, and 105,000 ms on mobile, capped at 10 min. A
			// screen that is on but not yet unlocked (4) leaves the period unchanged.
			if (networkType == (3)){ // wifi
				if (rates == 0) {
					period += 1 * 60 * 1000; // 加长频率
				} else {
					period =  (long) (1000 * 1000.0 / (float)rates) + 30 * 1000;
					if (period > 60 * 60 * 1000) {
						period = 10 * 60 * 1000;
					}
				}
			}else if (networkType == (2)) {  // 普通流量
				if (rates == 0) {
					period += 1 * 60 * 1000;
				} else {
					period =  (long) (300 * 1000.0 / (float)rates) + 30 * 1000;
					if (period > 10 * 60 * 1000) {
						period = 10 * 60 * 1000;
					}
				}
			}else if(networkType == 1){
				period = 30 * 60 * 1000;
			}
		}
		
		lastSpeed = speedSpt;
		Logger.debug("NetworkFLowMonitorService","下次执行的间隔时间period : " + period);
	}
	
	
	/**
	 * 检测流量不足的通知
	 */
	private void checkNotification() {
		// The remaining fraction, 1 - used/quota, is compared with 10%. With quota 1000 and used
		// 950 the fraction is 0.05, so the low-traffic notice shows once; used of 1000 or more
		// shows the no-traffic notice once. Above 10% remaining both flags are cleared so the
		// warnings can fire again, and a quota of 0 skips the check.
		double totalTraffic = getTotalTraffic(new Date());
		double monthTotalTraffic = getMonthTotalTraffic();
		if (monthTotalTraffic != 0) {
			double rate = 1 - totalTraffic / monthTotalTraffic;
			if (rate > 0.1) {
				prefs.edit().putBoolean("notificaiton_zero", false).commit();
				prefs.edit().putBoolean("notificaiton_ten", false).commit();
			} else if (rate > 0) {
				if (!prefs.getBoolean("notificaiton_ten", false)) {
					new FlowNotifier(getApplicationContext()).showLowFlowNotification();
					prefs.edit().putBoolean("notificaiton_ten", true).commit();
				}
				prefs.edit().putBoolean("notificaiton_zero", false).commit();
			} else {
				if (!prefs.getBoolean("notificaiton_zero", false)) {
					new FlowNotifier(getApplicationContext()).showNoFlowNotification();
					prefs.edit().putBoolean("notificaiton_zero", true).commit();
				}
			}
		}
	}
	
	/**
	 * 	获取当月从监控开始到现在的移动网络流量信息
	 * @return 总流量
	 */
	public long getTotalTraffic(Date date){
		// Used traffic is the recorded mobile total plus the separately stored unrecorded amount;
		// Wi-Fi bytes are not counted.
		return getRecordedTraffic(date) + getUnrecordedTraffic();
	}
	
	/**
	 * 获取当月流量总值
	 */
	public long getMonthTotalTraffic(){
		return Settings.System.getLong(getContentResolver(), "month_total_traffic", 0);
	}
	
	/**
	 * 	获取当月从监控开始记录到date的流量情况
	 */
	public long getRecordedTraffic(Date date) {
		long recordedTraffic = 0;
		int day = getRecordStartDay(); // 从设置中获取当月的开始日期
		// Sums mobileRx + mobileTx over the records from the cycle's start day up to date.
		List<TrafficItem> trafficItems = trafficDao.getItemsForCycle(day, date);  // 从流量数据库获取本月的情况
		for (TrafficItem item : trafficItems) {
			recordedTraffic += item.mobileRx + item.mobileTx;
		}
		return recordedTraffic;
	}
	
	/**
	 * 获取当月的开始日期
	 */
	public int getRecordStartDay(){
		return Settings.System.getInt(getContentResolver(), "record_start_day", 1);
	}
	
	/**
	 * 获取本月未被记录的流量值
	 */
	public long getUnrecordedTraffic() {
		return Settings.System.getLong(getContentResolver(), "unrecord_used_traffic", 0);
	}
	
	
	
}
