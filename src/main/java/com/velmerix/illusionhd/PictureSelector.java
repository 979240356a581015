/*
 * Shows the pictures in a grid, six to a page, and opens the viewer for the one tapped. onCreate
 * starts the ad library and records the launch in shared preferences, which also chooses the
 * language, the upgrade dialog and a promotional notification. It then sizes the six slots and
 * fills the page that holds Global.picSelected. The page buttons and a horizontal swipe both go
 * through gotoNextPage/gotoPrevPage and setDisplay. A tap stores the picture's index in
 * Global.picSelected, which the viewer may change, so onStart and onResume work out the page
 * again.
 */
package com.velmerix.illusionhd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aoksgnwy.sxeuqqsr102628.AdConfig;
import com.aoksgnwy.sxeuqqsr102628.Main;

import java.util.Locale;

public class PictureSelector extends Activity implements View.OnTouchListener {
    private static final String TAG = "PictureSelector";
    private static final int picPerPage = 6; //Picture per page
    private Main main;           
	private static int mThisVer = 4;
	private static int mStoredVer = 0;
	/**
	 * This is the launch count before this launch is added; updateAd compares it with 20 and 40.
	 */
	private static int mCount = 0;
	/**
	 * These defaults never reach a notification. updateAd either replaces all four before
	 * sendAppNotification runs, or blanks the name.
	 */
	private static String mAppName = "各種用途賀卡";
	private static String mAppUrl = "com.example.greetings";
	private static String mAppDesc = "通過 WhatsApp，電子郵件 發送賀卡";
	private static int mAppRes = R.drawable.download;

	private static final String VERSION="version";
	private static final String COUNT="count";

	private static final String sAlertMessageTitle_Eng = "Upgrade Notice";
	private static final String sAlertMessageTitle_Chn = "升級提示";
	private static final String sAlertMessageTitle_Sch = "升级提示";
	private static final String sAlertMessage_Eng = "Improve the screen flow. Thank you!";
	private static final String sAlertMessage_Chn = "改善流程。謝謝!";
	private static final String sAlertMessage_Sch = "改善流程。谢谢!";
	
	int m_scrnWidth=0, m_scrnHeight=0;
	int curPageNum=0, maxPageNum;
	float initialX = 0;
	ImageView imgPic[];
	Bitmap m_bitmap=null;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        AdConfig.setAppId(0);
		AdConfig.setApiKey("YOUR_API_KEY");
		AdConfig.setCachingEnabled(true);
		AdConfig.setPlacementId(0);
		main = new Main(this);
		main.start360BannerAd(this);
		main.startInterstitialAd(AdConfig.AdType.smartwall);
		
		// This must run before the version check below, because it loads mStoredVer.
		getAndStorePref();
		
		// True on the first launch, when no version is stored and 0 is read, and again after
		// mThisVer is raised. getAndStorePref has already saved the new version, so the dialog
		// shows once per version.
		if(mThisVer>mStoredVer) {
			new AlertDialog.Builder(this)
				.setTitle(Util.selLang(sAlertMessageTitle_Eng, sAlertMessageTitle_Chn, sAlertMessageTitle_Sch))
				.setMessage(Util.selLang(sAlertMessage_Eng, sAlertMessage_Chn, sAlertMessage_Sch))
				.setPositiveButton(android.R.string.ok, new EmptyOnClickListener())
				.show();
		}
        		
		Display display = getWindowManager().getDefaultDisplay();
		m_scrnHeight = display.getHeight();
		m_scrnWidth = display.getWidth();		
        setContentView(R.layout.picture_selector);
        getView();
        		
		// Zero-based index of the last page: with 13 pictures, (13-1)/6 = 2, so pages 0 to 2 exist
		// and page 2 holds only index 12.
		maxPageNum = ((Global.aMonthPicResId.length-1)/picPerPage);
		
        initDisplay();
        touchScroll();       
    }
    
    public void getView() {
    	imgPic = new ImageView[picPerPage];
 	   	imgPic[0] = findViewById(R.id.imgPic1);
        imgPic[1] = findViewById(R.id.imgPic2);
        imgPic[2] = findViewById(R.id.imgPic3);
        imgPic[3] = findViewById(R.id.imgPic4);
        imgPic[4] = findViewById(R.id.imgPic5);
        imgPic[5] = findViewById(R.id.imgPic6);
    }
    
    public void getNextPage(View target) {
    	gotoNextPage();
    }
    
    public void gotoNextPage() {
    	if(curPageNum<maxPageNum) {
        	curPageNum++;
        	setDisplay();
    	}
    }
    
    public void getPrevPage(View target) {
		gotoPrevPage();
    }
    
    public void gotoPrevPage() {
    	if(curPageNum>0) {
        	curPageNum--;
        	setDisplay();
    	}
    }
    
    public void initDisplay() {
    	// All six slots get this one LayoutParams object, so they all share the same height.
    	ViewGroup.LayoutParams parm = imgPic[0].getLayoutParams();
        // Screen height divided by 3.5, then truncated: a 1920-pixel screen gives 548.
        int imgHeight = (int) (m_scrnHeight/3.5);
        
        parm.height=imgHeight;
        
        for(int i=0; i<picPerPage; i++)
     	   imgPic[i].setLayoutParams(parm);
        
        // Integer division finds the page holding the selected picture: index 8 is on page 8/6 =
        // 1.
        curPageNum = Global.picSelected/picPerPage;
        setDisplay();
    }
    
    public void reInit() {
    	curPageNum = Global.picSelected/picPerPage;
    	setDisplay();
	}
    public void setDisplay() {
    	
    	// Page 2 covers indexes 12 to 17; any index past the end of the array leaves its slot
    	// blank.
    	int startIndex = (curPageNum*picPerPage);
    	    	
    	for(int i=0; i<picPerPage; i++) {
			if((startIndex+i)<Global.aMonthPicResId.length) {		
				// Each call decodes a full bitmap for every visible slot; m_bitmap keeps only the
				// last one.
				m_bitmap = BitmapFactory.decodeResource(getResources(), Global.aMonthPicResId[(startIndex+i)]);
		        imgPic[i].setImageBitmap(m_bitmap);
		        // The tag holds the picture's absolute index, which getPic reads back on a tap.
		        imgPic[i].setTag(new Integer(startIndex+i));
		        imgPic[i].setEnabled(true);
			} else {
				imgPic[i].setImageResource(android.R.color.transparent);
				imgPic[i].setEnabled(false);
			}
        }
    }
    
    public void getPic(View target) {
    	int selIndex = (Integer) target.getTag();
		
    	// Global.picSelected passes the choice to PicMsgEntryView, which reads it in onCreate.
    	Global.picSelected = selIndex;
    	Intent intent = new Intent(this, PicMsgEntryView.class);
    	startActivity(intent); 
    }
    
    @Override
	protected void onResume() {
    	Log.v(TAG, "on Resume");
		super.onResume();
		// Works out the page again from Global.picSelected, which the viewer may have moved, so
		// the grid shows the page of the last picture viewed.
		reInit();
	}

	@Override
	protected void onStart() {
		Log.v(TAG, "on Start");
		super.onStart();
		reInit();
	}
    
    @Override
	protected void onRestart() {
    	Log.v(TAG, "on Restart");
		super.onRestart();
		reInit();
	}

	@Override
	protected void onPause() {
		Log.v(TAG, "Pausing...");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.v(TAG, "Stopping...");
		super.onStop();
	}
    
    @Override
	protected void onDestroy() {
		Log.v(TAG, "Destroying...");
		super.onDestroy();
	}
    
    public void releaseMemory() {
    	for(int i=0; i<picPerPage; i++) {
            	imgPic[i]=null;
    	}
    	System.gc();
	}
    
    public void touchScroll() {
    	for(int i=0; i<picPerPage; i++)
            imgPic[i].setOnTouchListener(this);
    }
    
    /**
     * A swipe is measured along x from ACTION_DOWN to ACTION_UP. More than 40 pixels to the right
     * goes back a page, more than 40 to the left goes forward. Down at x=100 and up at x=150 gives
     * 150 > 140, so the previous page shows.
     */
    public boolean onTouch(View v, MotionEvent event) {
        
    	boolean bResult=false;
    	int action = event.getAction();
    	
    	switch (action ) {
     		case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                break;
     		case MotionEvent.ACTION_UP:
                float finalX = event.getX();
                if (finalX > initialX + 40) {
                	gotoPrevPage();
                	bResult=true;
                }
                else if (finalX < initialX - 40) {
                	gotoNextPage();
                	bResult=true;
                }
                break;
        }
    	
    	// Returning false for down events and small moves lets the view's own touch handling
    	// continue, so a tap still reaches its click. The up event of a consumed swipe is kept
    	// from it, so no click follows a swipe.
    	return bResult;
    }
    
    private void updateAd() {
		// The count is checked before this launch's increment, so the first promotion comes on the
		// 21st launch (count 20) and the second on the 41st.
		if(mCount==20) {
			mAppName = "Happy Birthday Card";
			mAppDesc = "Send via WhatsApp，email";
			mAppUrl = "com.example.happybirthday";
			mAppRes = R.drawable.happybirthday;
		} else if(mCount==40) {
			mAppName = "Good Morning Card";
			mAppDesc = "Send via WhatsApp，email";
			mAppUrl = "com.example.goodmorning";
			mAppRes = R.drawable.goodmorning;
		} else {
			// Any other count blanks the name, which stops the notification below.
			mAppName = "";
		}
		
		if(mAppName.length()>0) {
			sendAppNotification();
		}
	}
	
	public void getAndStorePref() {
		// Both values are read before being overwritten, and one commit saves them together.
		SharedPreferences myPrefs = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor myPrefsEditor = myPrefs.edit();

		//Check Version Code
		mStoredVer = myPrefs.getInt(VERSION,0);
		myPrefsEditor.putInt(VERSION, mThisVer);
		
		//Count for advertisement
		mCount = myPrefs.getInt(COUNT,0);
		updateAd();
		mCount++;
		myPrefsEditor.putInt(COUNT, mCount);
		
		myPrefsEditor.commit();
		
		//Determine Language: 0 = English, 1 = Traditional Chinese, 2 = Simplified Chinese
		String country = Locale.getDefault().getCountry();
		String lang = Locale.getDefault().getDisplayLanguage();
		// getDisplayLanguage names the language in that language itself, so only an English locale
		// gives a name containing english. Otherwise country CN gets Simplified and every other
		// country gets Traditional.
		if(lang.toLowerCase().contains("english")) {
			Global.language = 0;
		} else if(country.equals("CN")) {
			Global.language = 2;
		} else {
			Global.language = 1;
		}		
	}
    
	/**
	 * Posts a fixed notification that opens a store listing. It uses ID 0, as sendAppNotification
	 * does, so each one replaces the other.
	 */
	public void sendNewAppNotification_Upgrade()
	{
		int APP_ID = 0; //ID of notification
		NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence tickerText = "";
		CharSequence contentTitle = "";
		CharSequence contentText = "";

		int icon = R.drawable.happybirthday;                        
		tickerText = Util.selLang("Valentine's Day Card", "Valentine's Day Card", "Valentine's Day Card");
		contentTitle = Util.selLang("Valentine's Day Card", "Valentine's Day Card", "Valentine's Day Card");
		contentText = Util.selLang("Valentine's Day Card", "Valentine's Day Card", "Valentine's Day Card");

		long when = System.currentTimeMillis();        
		Notification notification = new Notification(icon, tickerText, when);
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent notifyIntent = new Intent(Intent.ACTION_VIEW);
		notifyIntent.setData(Uri.parse("market://details?id=com.example.mothersday"));
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE);

		notification.setLatestEventInfo(this,contentTitle,contentText,contentIntent);
		mManager.notify(APP_ID, notification);
	}
	
	/**
	 * Posts the promotion chosen by updateAd. Tapping it opens the store listing for mAppUrl, and
	 * the notification then clears itself.
	 */
	public void sendAppNotification()
	{
		int APP_ID = 0; //ID of notification
		NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence tickerText = "";
		CharSequence contentTitle = "";
		CharSequence contentText = "";

		int icon = mAppRes;                        
		tickerText = mAppName;
		contentTitle = mAppName;
		contentText = mAppDesc;

		long when = System.currentTimeMillis();        
		Notification notification = new Notification(icon, tickerText, when);
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent notifyIntent = new Intent(Intent.ACTION_VIEW);
		notifyIntent.setData(Uri.parse("market://details?id=" + mAppUrl));
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE);

		notification.setLatestEventInfo(this,contentTitle,contentText,contentIntent);
		mManager.notify(APP_ID, notification);
	}
}
