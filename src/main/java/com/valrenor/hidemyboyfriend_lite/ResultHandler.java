/*
 * Takes files shared to the app through a send or send-multiple intent, sorts them by MIME type
 * into vault folders, then offers to finish or open the app. onCreate builds its helpers, reads
 * the intent into type flags and a URI list, and queries the database's service status. At zero it
 * starts a worker thread that saves through AllFileManager and signals the main-thread handler;
 * otherwise it shows a trial-expired dialog. The handler and onResume share isSaved and isActive,
 * so the follow-up dialog is shown once and only while the activity is in the foreground.
 */
package com.valrenor.hidemyboyfriend_lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.widget.TextView;

import com.valrenor.database.DataManager;
import com.valrenor.disguise.Home;

import java.io.File;
import java.util.ArrayList;

public class ResultHandler extends Activity{
	
	private Intent intentGallery;
    /**
     * Holds the single shared URI; saveMultipleFileTypes also reuses it as its loop variable.
     */
    private Uri selUri;	
	private Bundle extras;
	private String action;
	private ArrayList<Uri> selectedList;
	private boolean isMultiple= false;
	private boolean isImage= false;
	private boolean isVideo= false;
	private boolean isAudio= false;
	private boolean isOther= false;
	/**
	 * True when at least two of the four type flags are set; it picks per-item sorting over a
	 * single target folder.
	 */
	private boolean isMixed= false;
	/**
	 * Non-null once the follow-up dialog has been built, which onResume checks so the dialog is
	 * not built twice.
	 */
	private AlertDialog alert;
	private ProgressDialog progress;
	private AllFileManager allFileManager;
	private DataManager dbManager;
	
	/**
	 * True between onResume and onPause; the handler reads it to decide whether the dialog can be
	 * shown now.
	 */
	private boolean isActive= false;
	/**
	 * Set once saving completes, so that onResume can show a dialog the handler had to skip.
	 */
	private boolean isSaved= false;
	
	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there even though
	 * the worker thread sends the message, which lets it touch dialogs.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Both save paths show the progress dialog before starting the worker, so it is
			// normally set by the time this runs.
			if (progress!=null) { 
				progress.dismiss();
			}
			isSaved= true;
			// The dialog is shown only between onResume and onPause; a save that finishes while
			// the activity is paused shows it at the next onResume.
			if (isActive) {
				showToDoDialog();
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Order matters: initialize sets allFileManager, action and extras, which the next two
		// calls read, and dbManager, which must be opened before ServiceStatus is queried.
		initialize();
		allFileManager.createDefaultFolders();
		getDataFromIntent();
		
		dbManager.open();
		int isremainingDays= dbManager.ServiceStatus();

		// Only a status of zero lets saving go ahead; any other value leads to the trial-expired
		// dialog below.
		if (isremainingDays==0) {
			// A mixed set is sorted item by item, since no single folder fits every item.
			if (isMixed) {
				progress=ProgressDialog.show(ResultHandler.this, getString(R.string.txtSaving), getString(R.string.txtPleaseWait));
				// Saving runs off the main thread so the progress dialog stays responsive; the
				// empty message tells the handler the work is done.
				new Thread(){
					public void run() {
										
						saveMultipleFileTypes();
						
						handler.sendEmptyMessage(0);
					};
				}.start();
				
			}else {
				// Example: one shared photo sets only isImage, so the image folder name is used.
				// If no flag was set, the name stays null and no parse method runs below; the
				// worker then only signals completion.
				String defaultFolderName = null;
				if (isImage) {
					defaultFolderName= getString(R.string.defaultImageFolder);
				}else if (isVideo) {
					defaultFolderName= getString(R.string.defaultVideoFolder);
				}else if (isAudio) {
					defaultFolderName= getString(R.string.defaultAudioFolder);
				}else if (isOther) {
					defaultFolderName= getString(R.string.defaultOtherFolder);
				}
				
				// The relative path goes to createFolderonsdcard, and the string it returns is the
				// target folder the parse methods receive.
				final String folderName = allFileManager.createFolderonsdcard(getString(R.string.foldername)+File.separator+getString(R.string.secondfoldername)+File.separator+defaultFolderName);
				progress=ProgressDialog.show(ResultHandler.this, getString(R.string.txtSaving), getString(R.string.txtPleaseWait));
				new Thread(){
					public void run() {
										
						if (isImage) {
							parseImageUris(folderName);
						}else if (isVideo) {
							parseVideoUris(folderName);
						}else if (isAudio) {
							parseAudioUris(folderName);
						}else if (isOther) {
							parseOtherUris(folderName);
						}
						
						handler.sendEmptyMessage(0);
					};
				}.start();
				
			}
		
		}else {
			// Trial-expired path: no worker starts, so isSaved stays false and the follow-up
			// dialog never appears; both buttons close the activity.
			ContextThemeWrapper ctw = new ContextThemeWrapper(ResultHandler.this, R.style.MyTheme);
			Builder builderServiceStatus= new Builder(ctw);
			builderServiceStatus.setTitle(R.string.app_name);
			builderServiceStatus.setIcon(R.drawable.icon);
			builderServiceStatus.setMessage("Trial period is expired, you can't hide any more files, pics, videos, audios..");
			AlertDialog alerts= builderServiceStatus.create();

			alerts.setButton("Buy Pro", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					// Opens the store listing through an ACTION_VIEW intent, then closes this
					// activity.
					Intent intent = new Intent(Intent.ACTION_VIEW);
				     intent.setData(Uri.parse("market://details?id=com.valrenor.hidemyboyfriend"));
				     startActivity(intent);
					finish();
				}
			});
			
			 alerts.setButton2("Ok", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					finish();
					
				}
			});
			
			alerts.show();	
			
		}
		
	}
	
	@Override
	protected void onPause() {
		isActive= false;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		isActive= true;
		super.onResume();
		// The alert check keeps a dialog the handler already built from being built again when the
		// activity resumes.
		if (isSaved && alert==null) {
			showToDoDialog();
		}
	}
	
	/**
	 * Each item is sorted by its own MIME type into an absolute folder under external storage.
	 * Items with no MIME type, or with a type other than image, video or audio, go to the
	 * other-files folder, as do all items without "content" in the URI.
	 */
	private void saveMultipleFileTypes(){
		String folderName;
		for (int i = 0; i < selectedList.size(); i++) {
			selUri= selectedList.get(i);
			// An item without "content" in its URI skips the MIME lookup and goes straight to the
			// other-files folder through the SD-card saver.
			if (selUri.toString().contains("content")) {
				String mimeType= getContentResolver().getType(selUri);
				// A null type is swapped for the empty string so that the contains checks fall
				// through to the other-files branch.
				if (mimeType == null) {
					mimeType= "";
				}
				if (mimeType.contains("image/")) {
					// Unlike the single-type path, the folder here is an absolute path built from
					// external storage rather than one returned by createFolderonsdcard.
					folderName = Environment.getExternalStorageDirectory().getPath()+File.separator+getString(R.string.foldername)+File.separator+getString(R.string.secondfoldername)+File.separator+getString(R.string.defaultImageFolder);
					// A URI that contains "content" but does not start with it is handled by the
					// SD-card saver.
					if (selUri.toString().startsWith("content")) {
						allFileManager.saveImageToVaultFromGallery(selUri, folderName);
					}else {
						allFileManager.saveImageToVaultFromSDcard(selUri, folderName);
					}
				}else if (mimeType.contains("video/")) {
					folderName = Environment.getExternalStorageDirectory().getPath()+File.separator+getString(R.string.foldername)+File.separator+getString(R.string.secondfoldername)+File.separator+getString(R.string.defaultVideoFolder);
					if (selUri.toString().startsWith("content")) {
						allFileManager.saveVideoToVaultFromGallery(selUri, folderName);
					}else {
						allFileManager.saveVideoToVaultFromSDcard(selUri, folderName);
					}
				}else if (mimeType.contains("audio/")) {
					folderName = Environment.getExternalStorageDirectory().getPath()+File.separator+getString(R.string.foldername)+File.separator+getString(R.string.secondfoldername)+File.separator+getString(R.string.defaultAudioFolder);
					if (selUri.toString().startsWith("content")) {
						allFileManager.saveAudioToVaultFromGallery(selUri, folderName);
					}else {
						allFileManager.saveAudioToVaultFromSDcard(selUri, folderName);
					}
				}else {
					folderName = Environment.getExternalStorageDirectory().getPath()+File.separator+getString(R.string.foldername)+File.separator+getString(R.string.secondfoldername)+File.separator+getString(R.string.defaultOtherFolder);
					if (selUri.toString().startsWith("content")) {
						allFileManager.saveOtherFilesToVaultFromGallery(selUri, folderName);
					}else {
						allFileManager.saveOtherFilesToVaultFromSDcard(selUri, folderName);
					}
				}
			}else {
				folderName = Environment.getExternalStorageDirectory().getPath()+File.separator+getString(R.string.foldername)+File.separator+getString(R.string.secondfoldername)+File.separator+getString(R.string.defaultOtherFolder);
				allFileManager.saveOtherFilesToVaultFromSDcard(selUri, folderName);
			}
		}
	}

	/**
	 * Collects the intent, its extras and its action, and creates the helpers; selectedList starts
	 * empty, so it is non-null even when the intent is not a send-multiple.
	 */
	private void initialize(){
		dbManager= new DataManager(this);
        intentGallery= getIntent();
        extras= intentGallery.getExtras();
        action= intentGallery.getAction();
        selectedList = new ArrayList<Uri>();
        allFileManager= new AllFileManager(this);	
	}
	
	/**
	 * This sets the type flags from the intent's stream. For multiple items, content URIs are
	 * typed by MIME, and any other URI marks the set as containing other files. A content item
	 * whose MIME type is null or unmatched counts as an other file too.
	 */
	private void getDataFromIntent(){
		// Any other action leaves every flag false and selUri null.
		if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
        	if (extras.containsKey(Intent.EXTRA_STREAM)) {
                // Replaces the empty list from initialize with the shared URIs.
                selectedList = intentGallery.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                isMultiple= true;
                
                for (int i = 0; i < selectedList.size(); i++) {
                	Uri uri= selectedList.get(i);
                	if (uri.toString().startsWith("content")) {
                		String mimeType= getContentResolver().getType(uri);
                		
                		if (mimeType!=null) {
                			if (mimeType.contains("image/")) {
                				isImage= true;
							}else if (mimeType.contains("video/")) {
								isVideo= true;
							}else if (mimeType.contains("audio/")) {
								isAudio= true;
							}else {
								isOther= true;
							}
                		}else {
                			isOther= true;
                		}
                		
                	}else {
						isOther= true;
					}
					
				}
                
                // True when any two flags are set; for example, an image plus a PDF sets isImage
                // and isOther and so gives isMixed. A set of only images leaves it false, so all
                // of them go to one folder.
                if (isImage && isVideo || isImage && isAudio || isImage && isOther || isVideo && isAudio || isVideo && isOther || isAudio && isOther) {
					isMixed=true;
				}
                
            }
        }else if (Intent.ACTION_SEND.equals(action)) {
			
        	 if (extras.containsKey(Intent.EXTRA_STREAM)) {
				selUri = intentGallery.getParcelableExtra(Intent.EXTRA_STREAM);
				isMultiple= false;
				
				// Here a URI counts as content if "content" appears anywhere in it, while the
				// multiple-item loop requires it as a prefix.
				if (selUri.toString().contains("content")) {
             		String mimeType= getContentResolver().getType(selUri);
             		
             		if (mimeType!=null) {
						if (mimeType.contains("image/")) {
							isImage= true;
						}else if (mimeType.contains("video/")) {
							isVideo= true;
						}else if (mimeType.contains("audio/")) {
							isAudio= true;
						}else {
							isOther= true;
						}
					}else {
						isOther= true;
					}
             		
             	}else {
					isOther= true;
				}
				
			}
		}
	}
		
	/**
	 * Saves every selected item, or just selUri, as an image into folderName, with the gallery
	 * saver for content URIs and the SD-card saver for the rest; it runs on the worker thread only
	 * when isImage is the sole type.
	 */
	private void parseImageUris(String folderName){
		
		if (isMultiple) {
			for (int i = 0; i < selectedList.size(); i++) {
				Uri uri= selectedList.get(i);
				if (uri.toString().startsWith("content")) {
					allFileManager.saveImageToVaultFromGallery(uri, folderName);
				}else {
					allFileManager.saveImageToVaultFromSDcard(uri, folderName);
				}
			}
		}else {
			if (selUri.toString().startsWith("content")) {
				allFileManager.saveImageToVaultFromGallery(selUri, folderName);
			}else {
				allFileManager.saveImageToVaultFromSDcard(selUri, folderName);
			}
			
		}
		
	}
		
	/**
	 * Same dispatch as parseImageUris, using the video savers when isVideo is the sole type.
	 */
	private void parseVideoUris(String folderName){
		
		if (isMultiple) {
			for (int i = 0; i < selectedList.size(); i++) {
				Uri uri= selectedList.get(i);
				if (uri.toString().startsWith("content")) {
					allFileManager.saveVideoToVaultFromGallery(uri, folderName);
				}else {
					allFileManager.saveVideoToVaultFromSDcard(uri, folderName);
				}
			}
		}else {
			if (selUri.toString().startsWith("content")) {
				allFileManager.saveVideoToVaultFromGallery(selUri, folderName);
			}else {
				allFileManager.saveVideoToVaultFromSDcard(selUri, folderName);
			}
			
		}
	}
		
	/**
	 * Same dispatch as parseImageUris, using the audio savers when isAudio is the sole type.
	 */
	private void parseAudioUris(String folderName){
		
		if (isMultiple) {
			for (int i = 0; i < selectedList.size(); i++) {
				Uri uri= selectedList.get(i);
				if (uri.toString().startsWith("content")) {
					allFileManager.saveAudioToVaultFromGallery(uri, folderName);
				}else {
					allFileManager.saveAudioToVaultFromSDcard(uri, folderName);
				}
			}
		}else {
			if (selUri.toString().startsWith("content")) {
				allFileManager.saveAudioToVaultFromGallery(selUri, folderName);
			}else {
				allFileManager.saveAudioToVaultFromSDcard(selUri, folderName);
			}
			
		}
	}
		
	/**
	 * Same dispatch as parseImageUris, using the other-file savers when isOther is the sole type.
	 */
	private void parseOtherUris(String folderName){
		
		if (isMultiple) {
			for (int i = 0; i < selectedList.size(); i++) {
				Uri uri= selectedList.get(i);
				if (uri.toString().startsWith("content")) {
					allFileManager.saveOtherFilesToVaultFromGallery(uri, folderName);
				}else {
					allFileManager.saveOtherFilesToVaultFromSDcard(uri, folderName);
				}
			}
		}else {
			if (selUri.toString().startsWith("content")) {
				allFileManager.saveOtherFilesToVaultFromGallery(selUri, folderName);
			}else {
				allFileManager.saveOtherFilesToVaultFromSDcard(selUri, folderName);
			}
		}
	}
		
	/**
	 * Builds and shows the follow-up dialog after saving; storing it in alert is what stops
	 * onResume from showing it again.
	 */
	private void showToDoDialog(){
		ContextThemeWrapper ctw = new ContextThemeWrapper( ResultHandler.this, R.style.MyTheme );
		Builder builder = new Builder(ctw);
		builder.setTitle(R.string.txtRedirect);
		builder.setIcon(R.drawable.icon);
		builder.setMessage(getString(R.string.txtMessage));
		
		alert= builder.create();
		alert.setButton(getString(R.string.txtFinish), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Ask the media scanner to rescan the sdcard
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+ Environment.getExternalStorageDirectory()))); 
				
				finish();
			}
		});
		
		// Unlike the finish button, this one also opens Home before closing.
		alert.setButton2(getString(R.string.txtGoToApp), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Ask the media scanner to rescan the sdcard
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+ Environment.getExternalStorageDirectory()))); 
				
				Intent appIntent= new Intent(ResultHandler.this, Home.class);
				startActivity(appIntent);
				finish();
			}
		});
		alert.show();
		
		//for made dialog message black
		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        messageText.setTextColor(Color.BLACK);
        
		// Any dismissal, including the back key, also finishes the activity, so the activity never
		// stays open once its dialog is gone.
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}

}
