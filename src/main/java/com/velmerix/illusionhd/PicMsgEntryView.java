/*
 * Shows the animation picked in the grid, lets the user step through its neighbours, and shares
 * it. The shared Global.picSelected index drives it all: onCreate loads the matching HTML asset
 * into the WebView, and getPrev/getNext move the index and reload. The share buttons set the
 * static bSendWhatsapp flag, then call a sender that reads it. shareGif sends a text link;
 * shareImageCommon draws a picture offscreen, saves it as a JPEG and passes it to
 * shareImageByIntent, or to shareImageByMemory if saving fails.
 */
package com.velmerix.illusionhd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public class PicMsgEntryView extends Activity {
	private static final String TAG = "PicMsgEntryView";
	private static final String IMAGE_PATH="/illusion";
	private static final String IMAGE_FILENAME="/picturemsg.jpg";
	private String mEventMessage = "";
	private String mEventPicture = "";
	private static int m_scrnHeight=0, m_scrnWidth=0;
	private static final int PIC_REQUEST = 1;
	private static final boolean SEND_BY_WHATSAPP = true;
    private static final boolean SEND_BY_OTHERS = false;
    /**
     * The senders read this flag instead of taking a parameter, so every share entry point must
     * set it before calling one.
     */
    private static boolean bSendWhatsapp = SEND_BY_OTHERS;
    private static final int IMG_WIDTH = 480;
    private static final int IMG_HEIGHT = 360;
    WebView webview;
    float initialX = 0;
    
	@Override
		protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picmsgentry);
		// This must come after setContentView, because the WebView is found in the inflated
		// layout, and before showImage, which loads a page into that view.
		getView();
		Display display = getWindowManager().getDefaultDisplay();
		m_scrnHeight = display.getHeight();
		m_scrnWidth = display.getWidth();
		showImage();
	}
	
	private void getView() {
		webview = findViewById(R.id.gifdisplay);
		webview.setInitialScale(90);
		WebSettings ws = webview.getSettings();
		// Scripts and file access are on so that pages loaded from the app's assets can run their
		// scripts.
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setPluginState(WebSettings.PluginState.ON);
	}
	
	private void showImage(){
		String sUrl = "file:///android_asset/" + Global.m_gifName[Global.picSelected] + ".html";
		webview.loadUrl(sUrl);
	}
	
	public void showToastMsg(String strEng, String strChn, String strSch) {
        String toastMsg = Util.selLang(strEng, strChn, strSch);
        Toast toast = Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT);
        toast.show();
    }
	
	public void getPrev(View target) {
		// Stops at index 0 rather than wrapping round.
		if(Global.picSelected>0) {
			Global.picSelected--;
			showImage();
		}
	}
	
	public void getNext(View target) {
		// The bound comes from Global.aMonthPicResId, the array the grid pages through, so the
		// last reachable index is length-1.
		if(Global.picSelected < (Global.aMonthPicResId.length-1)) {
			Global.picSelected++;
			showImage();
		}		
	}
	
	public void goBack(View target) {
		finish();
	}
		
	public void shareImageByWhatsapp(View target) {
		bSendWhatsapp = SEND_BY_WHATSAPP;
		shareGif();
	}

	public void shareImage(View target) {
		bSendWhatsapp = SEND_BY_OTHERS;
		shareGif();
	}
	
	private void shareGif() {
		// Only a text link is shared here; no image data is attached.
		String ecard = "View animation at: www.ecards.example/illusion/" + Global.m_gifName[Global.picSelected] + ".html";
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, ecard);
		
		if(bSendWhatsapp) {
			// Limited to the WhatsApp package, startActivity throws if that app is missing, and
			// the catch turns this into a toast.
			sendIntent.setPackage("com.whatsapp");
			try {
				startActivity(sendIntent);
			} catch (Exception e) {
				showToastMsg("Cannot send by Whatsapp", "Cannot send by Whatsapp","Cannot send by Whatsapp");
			}		
		} else {
			// The chooser offers every app that accepts plain text.
			Intent i = Intent.createChooser(sendIntent, Util.selLang("Send Message", "發送訊息", "发送信息"));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}
	
	/**
	 * Draws the picture into a JPEG and shares it. The inflated layout is never attached to a
	 * window, so each view is sized by calling layout() directly: 480 by 360, or 480 by 560 when a
	 * message strip goes under the picture. The drawing cache is then read back as a bitmap.
	 */
	public void shareImageCommon() {
		String sMsg="";
		boolean bMsg=false;
					
		if(sMsg.length() > 0) {
			bMsg=true;
		}
		LayoutInflater li = LayoutInflater.from(this);
		View view = li.inflate(R.layout.picmsgfile, null);
		view.setDrawingCacheEnabled(true);
		if(bMsg)
			view.layout(0, 0, IMG_WIDTH, IMG_HEIGHT+200);
		else
			view.layout(0, 0, IMG_WIDTH, IMG_HEIGHT);
		
		// The value is only logged; it is the largest drawing cache, in bytes, that the platform
		// will build.
		int cacheSize = ViewConfiguration.get(getApplicationContext()).getScaledMaximumDrawingCacheSize();
		Log.v(TAG, "shareImage cacheSize " + cacheSize);

		RelativeLayout topView = view.findViewById(R.id.topView);
		topView.setDrawingCacheEnabled(true);
		if(bMsg)
			topView.layout(0, 0, IMG_WIDTH, IMG_HEIGHT+200);
		else
			topView.layout(0, 0, IMG_WIDTH, IMG_HEIGHT);
		
		ImageView imgPicture = view.findViewById(R.id.imgPicture);
		imgPicture.setDrawingCacheEnabled(true);
		imgPicture.layout(0, 0, IMG_WIDTH, IMG_HEIGHT);
		imgPicture.setImageResource(Global.aMonthPicResId[Global.picSelected]);
		
		if(bMsg) {
			TextView tvMessage = view.findViewById(R.id.tvMessage);
			tvMessage.setDrawingCacheEnabled(true);
			tvMessage.layout(0, IMG_HEIGHT, IMG_WIDTH, IMG_HEIGHT+200);
		}
			
		topView.buildDrawingCache(true);
		view.buildDrawingCache(true);
		
		Bitmap bm = Bitmap.createBitmap(topView.getDrawingCache());	
		
		if(bm==null) {
			Log.v(TAG, "shareImage bm is null");
			showToastMsg("Function not supported!", "不支援功能", "不支援功能");
		} else {
			try {
				// Saves to <external storage>/illusion/picturemsg.jpg and creates the folder on
				// first use; every share overwrites the same file.
				String strDir = Environment.getExternalStorageDirectory().getAbsolutePath() + IMAGE_PATH;
				File dir = new File(strDir);
				if (!dir.exists())
					dir.mkdirs();
	
				String sImgFileName = strDir + IMAGE_FILENAME;
				FileOutputStream fos = new FileOutputStream(sImgFileName);
				try {
					// 100 is the highest JPEG quality. The finally block closes the stream even if
					// compress throws.
					bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				} finally {
					fos.close();
				}
	
				// Called only once the file is written and closed, because the intent points at
				// that file.
				shareImageByIntent();
			} catch (Exception e) {
				// Fall back to sharing through the media store when the file cannot be written
				shareImageByMemory(bm);
			}
		}
	}
	
	private void shareImageByIntent() {
		String sImgFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + IMAGE_PATH + IMAGE_FILENAME;
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("image/jpg");
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sImgFileName));
		
		if(bSendWhatsapp) {
			sendIntent.setPackage("com.whatsapp");
			
			try {
				startActivity(sendIntent);
			} catch (Exception e) {
				showToastMsg("Cannot send by Whatsapp", "Cannot send by Whatsapp","Cannot send by Whatsapp");
			}		
		} else {
			Intent i = Intent.createChooser(sendIntent, Util.selLang("Send Picture Message", "發送圖片訊息", "发送图片信息"));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}
	 
	private void shareImageByMemory(Bitmap bm) {
		// insertImage stores the bitmap in the media store with the title untitled and returns its
		// content URI as a string, or null on failure.
		String path = MediaStore.Images.Media.insertImage(getContentResolver(), bm, "untitled", null);
		if(path==null || path.length()==0) {
			showToastMsg("Function not supported!", "不支援功能", "不支援功能");
			return;
		}

		Uri bmUri = Uri.parse(path);
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("image/jpg");
		sendIntent.putExtra(Intent.EXTRA_STREAM, bmUri);
		
		// Same split as shareGif: WhatsApp only, with a toast on failure, or else a chooser.
		if(bSendWhatsapp) {
			sendIntent.setPackage("com.whatsapp");
			try {
				startActivity(sendIntent);
			} catch (Exception e) {
				showToastMsg("Cannot send by Whatsapp", "Cannot send by Whatsapp","Cannot send by Whatsapp");
			}
		}else {
			Intent i = Intent.createChooser(sendIntent, Util.selLang("Send Picture Message", "發送圖片訊息", "发送图片信息"));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}
}
