/*
 * Builds and drives the lock screen shown while a lock runs. init() wires the buttons, the
 * white-listed app panel and the unlock-penalty panel. Once attached, a one-second heartbeat
 * refreshes the countdown text and progress bar while LockManager reports LOCK. Dialing, opening a
 * white-listed app and paying to unlock all store an Intent in mLaunchingIntent and post
 * mLaunchIntentRunnale, which waits until more than five seconds have passed since LockManager's
 * home-press time before pausing the lock and starting the activity. A free unlock instead stops
 * the lock directly, and every runnable shares mHandler and is removed on detach.
 */
package com.my.sc.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.controler.tools.GsonUtil;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.AnimationMaskView;
import com.lf.view.tools.QMUIStatusBarHelper;
import com.lf.view.tools.TimeFormatUtils;
import com.lf.view.tools.TimeText;
import com.my.app.R;
import com.my.sc.app.AppInfo;
import com.my.sc.control.ControlManager;
import com.my.sc.control.LockPlan;
import com.my.sc.lock.FeeLoader;
import com.my.sc.lock.LockManager;
import com.my.sc.lock.LockRecord;
import com.my.shop.order.Order;
import com.my.shop.ui.PayActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Lock screen layout. init() builds blinkAnimation, which onAttachedToWindow starts, so init() must
 * run before the view is attached.
 */
public class LockView extends RelativeLayout {

	/**
	 * Inflation constructor; it only logs, and the children are wired later by init().
	 */
	public LockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.i("selfControl", "LockView LockView()");
	}

	
	/**
	 * Compared against the size of ControlManager's free-record list: while fewer records exist
	 * than this, the penalty panel offers a free unlock instead of a paid one.
	 */
	int freeChangce = 1; //免惩罚解锁的次数
	public void init() {
		findViewById(R.id.lock_button_phone).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Dialing goes through the same countdown as app launches; clearing
				// mLaunchingAppInfo makes the countdown show the generic wait note with no icon.
				mLaunchingIntent = new Intent(Intent.ACTION_DIAL);
				mLaunchingAppInfo = null;
				// Removing before posting keeps a single pending countdown, so repeated taps don't
				// start parallel loops and the latest tap's intent is the one launched.
				mHandler.removeCallbacks(mLaunchIntentRunnale);
				mHandler.post(mLaunchIntentRunnale);   
			}
		});
		// Where the status bar is translucent the note layout would sit under it, so its top
		// margin grows by the status bar height; the other margins are set to zero.
		if(QMUIStatusBarHelper.supportTransclentStatusBar6()){
			View layout_note = findViewById(R.id.lock_layout_note1);
			MarginLayoutParams lp = (LayoutParams) layout_note.getLayoutParams();
			lp.setMargins(0, lp.topMargin  + QMUIStatusBarHelper.getStatusbarHeight(getContext()), 0, 0);
			layout_note.setLayoutParams(lp);
			
		}
		
		// The note point fades from opaque to transparent over 500 ms after a 500 ms offset,
		// repeating without end until clearAnimation stops it.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		blinkAnimation = new AnimationSet(true);
		alphaAnimation.setDuration(500);
		alphaAnimation.setStartOffset(500);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		blinkAnimation.addAnimation(alphaAnimation);  
		
		findViewById(R.id.lock_button_apps).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showWhiteApps();
			}
		});
		findViewById(R.id.lock_button_close_app).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideWhiteApps();
			}
		});
		
		((WhiteAppRecyclerView)findViewById(R.id.lock_fragment_apps)).setItemClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findViewById(R.id.lock_layout_apps).setVisibility(View.GONE);
				// The item's tag carries its AppInfo. getLaunchIntentForPackage returns null for a
				// package with no launcher activity, and doLaunchIntent then returns without
				// starting anything.
				mLaunchingAppInfo = (AppInfo) v.getTag();
				mLaunchingIntent = App.mContext.getPackageManager().getLaunchIntentForPackage(mLaunchingAppInfo.mPackage);
				mHandler.removeCallbacks(mLaunchIntentRunnale);
				mHandler.post(mLaunchIntentRunnale);
				
			}
		});
		// The penalty panel starts hidden and is shown only by the unlock button's onUnlock
		// callback.
		findViewById(R.id.lock_fragment_punish).setVisibility(View.GONE);
		UnlockButton unlockButton = ((UnlockButton)findViewById(R.id.lock_layout_unlock));
		unlockButton.setOnUnlockListener(new UnlockButton.OnUnlockListener(){

			@Override
			public void onUnlock() {
				findViewById(R.id.lock_fragment_punish).setVisibility(View.VISIBLE);
				long duration = LockManager.getInstance().getRestDuration();
				String restTime = "";
				// Remaining time is split into whole hours and leftover minutes, each appended
				// only if nonzero: 5,430,000 ms gives 1 hour and 30 minutes.
				long hour = duration / 3600000;
				if(hour > 0){
					restTime += hour + "小时";
				}
				long minute = (duration % 3600000) / 60000;
				if(minute > 0){
					restTime += minute + "分钟";
				}
				
				// Under one minute neither part was added, so whole seconds are shown instead, at
				// least 1: 45,000 ms gives 45 and 0 ms gives 1.
				if(TextUtils.isEmpty(restTime)){
					long second = duration / 1000;
					if(second < 1) second = 1;
					restTime += second + "秒";
				}
				String note = "还有@才能解锁！\n锁机期间强制解锁将会有相应惩罚！";
				note = note.replace("@", restTime);

				Button button = ((Button)findViewById(R.id.lock_button_unlock));
				ArrayList freeRecords = ControlManager.getInstance().getFreeRecords();
				// The first @ takes the allowed count and the second the remaining count; with
				// freeChangce 1 and no records both read 1. The button label tells which branch
				// the confirm handler below will take.
				if(freeRecords.size() < freeChangce){
					note +=  "\n\n每月有@次免惩罚解锁的机会，您还剩余@次机会，是否使用?";
					note = note.replaceFirst("@", freeChangce + "");
					note = note.replaceFirst("@", (freeChangce - freeRecords.size()) + "");
					button.setText("免惩罚解锁");
				} else {
					button.setText("强制解锁");
				}
				
				((TextView)findViewById(R.id.lock_text_unlock_note)).setText(note);
				DataCollect.getInstance(App.mContext).addEvent(getContext(), "punish_lock_show");
					
			}});
		findViewById(R.id.lock_button_close_punish).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing hides the panel and resets the unlock button, as the confirm handler
				// below also does before acting.
				findViewById(R.id.lock_fragment_punish).setVisibility(View.GONE);
				unlockButton.resetLock();

			}
		});
		findViewById(R.id.lock_fragment_punish).findViewById(R.id.lock_button_unlock).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.lock_fragment_punish).setVisibility(View.GONE);
				unlockButton.resetLock();
				ArrayList freeRecords = ControlManager.getInstance().getFreeRecords();
				// The free-record count is read again at click time rather than reused from
				// onUnlock, so the branch matches the records as they are now.
				if(freeRecords.size() < freeChangce){
					DataCollect.getInstance(App.mContext).addEvent(getContext(), "punish_lock_free");
					findViewById(R.id.lock_image_note1_point).clearAnimation();
					LockRecord record = LockManager.getInstance().getCurnLockRecord();
					// Only today-type and plan-type locks are marked unlocked for today by their
					// plan id. The free use is recorded before the lock stops, so the next
					// onUnlock counts it.
					if(record != null && (record.type == LockPlan.TYPE_TODAY || record.type == LockPlan.TYPE_PLAN)){
						ControlManager.getInstance().setUnlockToday(record.lock_plan_id);
					}
					ControlManager.getInstance().addFreeRecord();
					LockManager.getInstance().stop();
					
				} else {
					DataCollect.getInstance(App.mContext).addEvent(getContext(), "punish_lock_pay");
					Intent intent = new Intent();
					
					mOrder = new Order();
					// The order number differs per millisecond; the fee passes through a string
					// into a Double, and the order reaches PayActivity as JSON in the order extra,
					// opened through the same countdown as other launches.
					mOrder.setOrder_sn("unlock_" + System.currentTimeMillis());
		        	mOrder.setPay_amount(Double.valueOf(FeeLoader.getInstance().getUnlockFee() + ""));
		        	intent.putExtra("order", GsonUtil.getGson().toJson(mOrder));
		        	intent.setClass(getContext(), PayActivity.class);
					mLaunchingIntent = intent;
					mLaunchingAppInfo = null;
					mHandler.removeCallbacks(mLaunchIntentRunnale);
					mHandler.post(mLaunchIntentRunnale);   
				}
				
			}
		});
		// Picks a random sentence for the quote; the array must be non-empty because nextInt(0)
		// throws.
		String[] lockSentence = getResources().getStringArray(R.array.lock);
		int index = new Random().nextInt(lockSentence.length);
		((TextView)findViewById(R.id.loct_text_sentence)).setText("“" + lockSentence[index] + "”");
		
		((AnimationMaskView)findViewById(R.id.lock_view_mask)).start();
		
		// The current lock's name and icon replace the layout defaults only when they are present.
		LockRecord record = LockManager.getInstance().getCurnLockRecord();
		if(record != null){
			if(!TextUtils.isEmpty(record.name)){
				((TextView)findViewById(R.id.lock_text_lock_name)).setText(record.name);
			}
			if(!TextUtils.isEmpty(record.icon)){
				((ImageView)findViewById(R.id.lock_text_lock_icon)).setImageDrawable(App.drawable(record.icon));
			}
		}
		
		
	}
	/**
	 * Built in init(), started on attach and cleared on detach, on the last second and on a free
	 * unlock.
	 */
	AnimationSet blinkAnimation;
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.i("selfControl", "LockView onAttachedToWindow");
		// Posting schedules the first refresh for the next loop pass; mRunnable then reposts
		// itself every second.
		mHandler.post(mRunnable);
		findViewById(R.id.lock_image_note1_point).startAnimation(blinkAnimation);
		
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.i("selfControl", "LockView onDetachedFromWindow");
		// All three runnables are removed so none touches views or launches an activity after
		// detach; without this the heartbeat would repost itself forever.
		findViewById(R.id.lock_image_note1_point).clearAnimation();
		mHandler.removeCallbacks(mRunnable);
		mHandler.removeCallbacks(mHideWhiteRunnale);
		mHandler.removeCallbacks(mLaunchIntentRunnale); 

	}
	/**
	 * Bound to the looper of the thread that constructs the view; every runnable here runs on it
	 * and updates views.
	 */
	Handler mHandler = new Handler();

	public void refreshDuration(){
		long duration = LockManager.getInstance().getRestDuration();
		// Nothing is updated once no time remains; in the last second the blinking point is
		// stopped.
		if(duration <= 0){
			return;
		}
		
		if(duration <= 1000){
			findViewById(R.id.lock_image_note1_point).clearAnimation();
		}
		
		LockRecord record = LockManager.getInstance().getCurnLockRecord();
		if(record == null) return;
		// The duration text, progress bar and clock views are looked up in the view held by
		// FloatWindowManager, not through this view; a null record skips the whole update.
		View layout = FloatWindowManager.getInstance().getView();
		TextView textView = (TextView)layout.findViewById(R.id.lock_text_duration);
		
		long total = record.endTime - record.startTime;

		SimpleDateFormat format;
		long showDuration = duration;
		// Up to one hour the time shows as minutes and seconds at 50 sp; longer times use hours,
		// minutes and seconds at 40 sp.
		if(duration <= 3600000){
			format = minuteSecondFormat;
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 50);
		} else {
			format = hourMinuteSecondFormat; 
			// the formatter applies the local time zone, so shift back by its offset
			showDuration -= format.getTimeZone().getOffset(showDuration);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
		}
		String showTime = TimeFormatUtils.longToString(showDuration, format);
		textView.setText(showTime );
		
		
		
		ProgressBar progressBar = (ProgressBar)layout.findViewById(R.id.lock_progress);
		// Progress units are tenths of a second: max is total/100 and the target is whole
		// remaining seconds times 10. For a one-hour lock with 1,800,500 ms left, max is 36,000
		// and the target 18,000, a half-full bar.
		progressBar.setMax((int)total / 100);
		jindutiao(progressBar, progressBar.getProgress(), (int) duration / 1000 * 10);

		((TimeText)layout.findViewById(R.id.lock_text_date)).show(new Date());
		((TimeText)layout.findViewById(R.id.lock_text_time)).show(new Date());
    
	}
	/**
	 * Created once per view and reused by refreshDuration on every heartbeat.
	 */
	SimpleDateFormat minuteSecondFormat = new SimpleDateFormat("mm:ss");
	SimpleDateFormat hourMinuteSecondFormat = new SimpleDateFormat("HH:mm:ss");
	Runnable mRunnable = new Runnable() {
		
		public void run() {
			Log.i("selfControl", "lock heart");
			// The repost happens before the refresh, so the heartbeat keeps running whatever
			// mLockStatus is. Refreshing happens only while it is LOCK.
			mHandler.postDelayed(mRunnable, 1000);
			
			if(LockManager.getInstance().mLockStatus == LockManager.LOCK){
				refreshDuration();
			}
			
		}
	};
	

	/**
	 * Shows the bar and animates its progress from start to end over 300 ms, smoothing the
	 * one-second steps of the heartbeat.
	 */
	public void jindutiao(final ProgressBar progressBar, int start, int end) {
		progressBar.setVisibility(View.VISIBLE);
		ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end).setDuration(300);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			 @Override
			 public void onAnimationUpdate(ValueAnimator animation) {
				 progressBar.setProgress((Integer)animation.getAnimatedValue());
			 }
			  });
		valueAnimator.start();
	}

	/**
	 * Posted by hideWhiteApps to make the panel GONE when its 300 ms slide-out ends.
	 */
	private Runnable mHideWhiteRunnale = new Runnable() {
	    public void run() {
	        findViewById(R.id.lock_layout_apps).setVisibility(View.GONE);
	    }
	};
	
	AppInfo mLaunchingAppInfo;
	Intent mLaunchingIntent;
	Order mOrder;
	/**
	 * Elapsed is whole seconds since LockManager's home-press time. While it is 5 or less the
	 * launching overlay shows 5 minus elapsed and the runnable reposts itself each second; once it
	 * exceeds 5 the overlay hides and doLaunchIntent runs.
	 */
	private Runnable mLaunchIntentRunnale = new Runnable() {
	    public void run() { 
	    	long press = LockManager.getInstance().getPressHomeTime();
	    	long elapsedSeconds = (System.currentTimeMillis() - press) / 1000;
	    	// Example: with the press 2.3 s ago, elapsed is 2 and the overlay shows 3; the launch
	    	// happens on the first run where elapsed reaches 6.
	    	if(elapsedSeconds > 5){
				findViewById(R.id.lock_layout_launching).setVisibility(View.GONE);
		    	doLaunchIntent();
	    	} else {
	    		findViewById(R.id.lock_layout_launching).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.lock_text_launching_count)).setText(5L - elapsedSeconds + "");
	    		ImageView imageView = (ImageView)findViewById(R.id.lock_image_launch_icon);
				TextView textView = (TextView)findViewById(R.id.lock_text_launch_note);
				// An app launch shows that app's icon; dialing and payment leave mLaunchingAppInfo
				// null and get the generic note with no icon. A missing package only logs the
				// exception.
				if(mLaunchingAppInfo != null){
		        	textView.setText("正在启动...\n不要玩太久哦");
		        	try {
		        		imageView.setVisibility(View.VISIBLE);
						imageView.setImageDrawable(getContext().getPackageManager().getApplicationIcon(mLaunchingAppInfo.mPackage));
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
	        	} else {
	        		textView.setText("请稍后...");
	        		imageView.setVisibility(View.GONE);
	        	}
	    		mHandler.postDelayed(this, 1000);
	    	}
	    	
	    }
	};

    /**
     * Slides the panel down by its own height with acceleration; mHideWhiteRunnale makes it GONE
     * at the same 300 ms mark.
     */
    private void hideWhiteApps(){
    	TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);  
    	translate.setDuration(300);
    	AccelerateInterpolator interpolator = new AccelerateInterpolator();
    	translate.setInterpolator(interpolator);
    	findViewById(R.id.lock_layout_apps).startAnimation(translate);
    	mHandler.postDelayed(mHideWhiteRunnale, 300);
    }
    private void showWhiteApps(){
		// The panel is made visible before the animation starts, and fillAfter keeps it at the
		// final on-screen position.
		findViewById(R.id.lock_layout_apps).setVisibility(View.VISIBLE);
    	TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);  
    	translate.setFillAfter(true);
    	translate.setDuration(300);
    	AnticipateOvershootInterpolator inter = new AnticipateOvershootInterpolator(); 
    	translate.setInterpolator(inter);
    	findViewById(R.id.lock_layout_apps).startAnimation(translate);
	}

	private void doLaunchIntent(){
		if(mLaunchingIntent == null) return;
		// The lock is paused before starting the activity, and comes back if the start throws.
		// Both fields are cleared either way, so a later run does nothing until they are set again.
		LockManager.getInstance().pause();
		// NEW_TASK lets startActivity run from a Context that may not be an Activity.
		mLaunchingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
		    getContext().startActivity(mLaunchingIntent);
		    
		} catch (Exception e) {
		    e.printStackTrace();
		    LockManager.getInstance().restart();
		}   mLaunchingAppInfo= null;
		mLaunchingIntent = null;
	}
}
