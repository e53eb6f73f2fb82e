/*
 * Runs the control screen for one receiver device, which arrives as a PeerAddress in the
 * "deviceModel" intent extra. On create it builds a five-button grid, sends a status query to that
 * host and posts a connect task to the main handler 300 ms later. A TvMirrorClient status callback
 * records whether a PIN is needed and, when the device is online, posts an EshowMirrorItemTask to
 * the UI thread. Grid taps open the media library or camera preview after runtime permission
 * checks, or tear the session down. ErrorListener callbacks and teardown share AppState's activity
 * and listener lists, the ServiceController singleton and the A2dpHelper.
 */
package com.brinetix.sender;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetix.sender.player.MediaLibraryActivity;
import com.example.MR.R;

import app.config2.AppPrefs;
import app.config2.AppState;
import app.control.ServiceController;
import app.listener.ErrorListener;
import app.model.PeerAddress;
import app.bluetooth.A2dpHelper;
import app.overlay.PopPointView;
import app.popup.SettingsMenu;
import app.popup.ToastUtil;
import app.mirror.ui.TvMirrorClient;
import app.mirror.ui.StatusListener;
import eshow.sender.listeners.EshowIdleHandler;
import eshow.sender.listeners.EshowConnectTask;
import eshow.sender.listeners.EshowMirrorItemTask;
import app.util.statusbar.StatusBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EshowActivity extends FragmentActivity implements AdapterView.OnItemClickListener,View.OnClickListener,ErrorListener{	
	/**
	 * Set only by TvDetectedCallback.onStatus from the device's reply; read when choosing between
	 * startMirror with AppState.PIN_CODE and a plain connectDevice.
	 */
	public boolean usePinCode=false;
	public GridView gridView;
    public LinearLayout deviceInfoLayout;
	public ImageView settingButton,scanButton,ipEnterButton;	
	public TvMirrorClient detector;
	public PopPointView pointView;
	public TextView recentText,recentIpText;
	public List<Map<String,Object>> itemList;
	public SimpleAdapter itemAdapter;
	public Handler mHandler=new Handler();
	/**
	 * Stays null until onResume finds the "deviceModel" extra.
	 */
	public PeerAddress deviceModel;
	public Context appContext;
	public String TAG=EshowActivity.class.getSimpleName();	
	/**
	 * Created in initViews. Every teardown path calls stop() and then nulls it, so the null checks
	 * elsewhere keep it from being stopped twice.
	 */
	public A2dpHelper a2dpHelper;

	
	/**
	 * Listener given to the TvMirrorClient in initViews; it receives the device's reply to
	 * queryDevice.
	 */
	public class TvDetectedCallback implements StatusListener {
		/**
		 * Exposes the enclosing activity to the task that receives this callback.
		 */
		public final EshowActivity outer = EshowActivity.this;

		@Override
		public void onStatus(String ip, boolean isOnline, String extras,boolean needPin) {
			usePinCode=needPin;
			if (isOnline) {
				// The callback may not arrive on the main thread, so the item task is passed to
				// runOnUiThread. An offline reply only updates usePinCode.
				runOnUiThread(new EshowMirrorItemTask(this));
				}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_view);
		appContext=this;
		StatusBar.setStatusBarColor(this,ContextCompat.getColor(this, R.color.head_color), 0);
		// Must run before the activity is registered, because initViews starts the device query
		// and the connect task.
		initViews();
		AppState.SESSION_LISTENERS.add(this);
		AppState.ACTIVITIES.add(this);		
		// Adds an idle handler to the current thread's message queue, which in onCreate is the
		// main thread's; it runs once the queue has no pending messages.
		Looper.myQueue().addIdleHandler(new EshowIdleHandler(this));
	}
	
	  @Override
	    public void onDestroy() {
	        super.onDestroy();
	        if (a2dpHelper != null) {
	        	a2dpHelper.stop();
	            a2dpHelper = null;
	        }
	        // Clears every session listener, not just this one, before this instance leaves the
	        // activity list.
	        AppState.finishActivitiesOf(EshowActivity.class);
	        AppState.SESSION_LISTENERS.clear();
	        AppState.ACTIVITIES.remove(this);
	    }
	
	@Override
	public void onCancel(String reason) {
		// A null or empty reason shows no toast, but the activities are finished either way.
		if(!TextUtils.isEmpty(reason)){
			ToastUtil.showToast(reason,this);
		}
		AppState.finishActivities();
	}
	@Override
	public void onError(String reason) {
		ToastUtil.showToast(reason,this);		
		// The service is refreshed and audio stopped only while the service is running; the
		// activities are finished in both cases.
		if(ServiceController.getInstance().isServiceRunning()){
			ServiceController.getInstance().refreshService();		
			if (a2dpHelper != null) {
				a2dpHelper.stop();
	            a2dpHelper = null;
	        }
		}
		AppState.finishActivities();

	}
	@Override
	public void onClose() {
		if (a2dpHelper != null) {
			a2dpHelper.stop();
            a2dpHelper = null;
        }
		AppState.finishActivities();

	}
	@Override
	public void onOpen() {
		AppState.finishActivities();
	}	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the whole task to the background instead of only leaving this screen, so the
		// session survives; the event is consumed, so the superclass does not finish the screen.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lays the device info out as a row in landscape and as a column in any other orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	deviceInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        else{
        	deviceInfoLayout.setOrientation(LinearLayout.VERTICAL);
        }
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Reads the extra again on every resume, so the host and name labels follow the intent the
    	// activity currently holds.
    	if(getIntent().getSerializableExtra("deviceModel")!=null){
    		deviceModel=(PeerAddress)getIntent().getSerializableExtra("deviceModel");
    		recentIpText.setText(deviceModel.host);
    		recentText.setText(deviceModel.name);
    	}
    }

    
	private void initViews(){
		gridView=(GridView)this.findViewById(R.id.btn_gridview);
		deviceInfoLayout=(LinearLayout)this.findViewById(R.id.ll_device_info);
		recentText=(TextView)this.findViewById(R.id.tv_recent);		
        recentIpText=(TextView)this.findViewById(R.id.tv_recentip);
        settingButton=(ImageView)this.findViewById(R.id.bn_setting_id);
        settingButton.setOnClickListener(this);
        ipEnterButton=(ImageView)this.findViewById(R.id.iv_ip_enter);
        ipEnterButton.setVisibility(View.GONE);
        scanButton=(ImageView)this.findViewById(R.id.bn_scan_id);
        scanButton.setVisibility(View.GONE);
        
		// SimpleAdapter binds each item map's "img" key to R.id.btn_img and its "text" key to
		// R.id.btn_text.
		String[] from={"img","text"};
		int[]to={R.id.btn_img,R.id.btn_text};	
		itemList=new ArrayList<Map<String,Object>>();		
		// Icons and titles are parallel arrays, and the index of each is its grid position, which
		// onItemClick switches on. For example, index 3 pairs the stop icon with the exit title,
		// and position 3 ends the session.
		int[] img = {
		        R.drawable.btn_media_selector,
		        R.drawable.btn_app_hide_selector,
		        R.drawable.btn_app_camera_selector,
		        R.drawable.btn_stop_show_selector,          		
				R.drawable.btn_full_view_selector,		
            	};
		
		String[] arr = {         		
        		getResources().getString(R.string.btn_media_text_title),
        		getResources().getString(R.string.btn_app_hide_text_title),
        		getResources().getString(R.string.btn_camera_text_title),
        		getResources().getString(R.string.btn_exit_text_title),        		
        		getResources().getString(R.string.btn_singleview_text_title),
		};	
		
        // The loop is bounded by img.length, so arr needs at least as many entries as img.
        for(int i=0;i<img.length;i++){
            Map<String,Object> imgs=new HashMap<String,Object>();
            imgs.put("img",img[i] );
            imgs.put("text",arr[i]);                      
            itemList.add(imgs);
        }		

        itemAdapter=new SimpleAdapter(this, itemList, R.layout.btn_gridview_item, from, to);
		gridView.setAdapter(itemAdapter);
		gridView.setOnItemClickListener(this);		
		
		// The intent must carry a PeerAddress under "deviceModel"; its host is dereferenced here
		// without a null check.
		PeerAddress target=(PeerAddress) getIntent().getSerializableExtra("deviceModel");		
		detector = new TvMirrorClient(this);
	    detector.setQueryListener(new TvDetectedCallback());
	    detector.queryDevice(target.host);
	   a2dpHelper= new A2dpHelper(this);
	    // The connect task is posted to the main-thread handler 300 ms later, after the status
	    // query and the A2dpHelper have been set up.
	    mHandler.postDelayed(new EshowConnectTask(this,target), 300);	    	
  	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request 100 comes from the camera item and asks for storage, audio and camera in that
		// order. grantResults follows the order of the request array, so indices 0, 1 and 2 map to
		// those three.
		if(requestCode==100){
			if (grantResults.length >=1) {
		        int storageGrant = grantResults[0];//storage
		        boolean storageAllowed = storageGrant == PackageManager.PERMISSION_GRANTED;
		        
		        int audioGrant = grantResults[1];//audio
		        boolean audioAllowed = audioGrant == PackageManager.PERMISSION_GRANTED;
		        
		        int cameraGrant = grantResults[2];//camera
		        boolean cameraAllowed = cameraGrant == PackageManager.PERMISSION_GRANTED;
		        
		        // All three must be granted to open the preview. Otherwise the user gets a toast
		        // asking to open the permission.
		        if (storageAllowed&audioAllowed&cameraAllowed) {
		        	startActivityForResult(new Intent(this,PreviewActivity.class), 100);
				}else{
					Toast.makeText(EshowActivity.this, getResources().getString(R.string.open_permission), Toast.LENGTH_SHORT).show();
				}
		    }
			
		} else if (requestCode == 101) {
	        // Request 101 comes from the media item with write then read storage. Its outcome is
	        // saved in AppPrefs before the library opens.
	        if (grantResults.length >= 1) {
	            int writeResult = grantResults[0];
	            boolean writeGranted = writeResult == PackageManager.PERMISSION_GRANTED;
	            int readResult= grantResults[1];
	            boolean readGranted = readResult == PackageManager.PERMISSION_GRANTED;
	            
	            if(!writeGranted|!readGranted ){
	                AppPrefs.getInstance().setPermissionGranted(false);
	                Toast.makeText(EshowActivity.this, getResources().getString(R.string.open_permission), Toast.LENGTH_SHORT).show();
	            }else {
	                AppPrefs.getInstance().setPermissionGranted(true);
	                startActivityForResult(new Intent(EshowActivity.this, MediaLibraryActivity.class), 100);
	            }
	        }
	    }
		
	}
	@Override
	public void onClick(View v) {
		// Only the settings button has a listener in initViews; it opens the settings popup
		// anchored to the tapped view.
		switch (v.getId()) {
		case R.id.bn_setting_id:			
			SettingsMenu.getInstance().showPopup(v, this);
			break;

		default:
			break;
		}
	}	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		switch (position) {
		case 0:
			// On API 23 and later, a missing write or read storage permission triggers request
			// 101, and onRequestPermissionsResult continues from there. Below API 23 permissions
			// are granted at install, so the library opens directly.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
				int writeState=ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				int readState=ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
				if (writeState!= PackageManager.PERMISSION_GRANTED|readState!= PackageManager.PERMISSION_GRANTED) {
		            ActivityCompat.requestPermissions(this, new String[]{
		                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
		        } else {
		            AppPrefs.getInstance().setPermissionGranted(true);
		            startActivityForResult(new Intent(EshowActivity.this, MediaLibraryActivity.class), 100);
		        }
			}else {
				AppPrefs.getInstance().setPermissionGranted(true);
		        startActivityForResult(new Intent(EshowActivity.this, MediaLibraryActivity.class), 100);
			}
			break;
		case 1:
			// Leaves the screen by backgrounding the task, and only while the service is running.
			// Otherwise the tap does nothing.
			if (ServiceController.getInstance().isServiceRunning()){
				moveTaskToBack(true);
		     }
			break;
		case 2:
			// If any of the three permissions is missing, all three are requested under code 100,
			// in the order the result handler reads them.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
				int writeState=ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				int audioState=ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);	
				int cameraState = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		        if (writeState!= PackageManager.PERMISSION_GRANTED||audioState!= PackageManager.PERMISSION_GRANTED||cameraState!= PackageManager.PERMISSION_GRANTED) {
		            ActivityCompat.requestPermissions(this, new String[]{
		                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 100);
		        } else {
		            startActivityForResult(new Intent(this,PreviewActivity.class), 100);
		        }
			}else{
				startActivityForResult(new Intent(this,PreviewActivity.class), 100);
			}
			break;
		case 3:
			// Ends the session: removes the overlay point view, refreshes the service, stops
			// Bluetooth audio and finishes this screen.
			if(pointView!=null){
				 pointView.detach();
			     pointView=null;
			}
			ServiceController.getInstance().refreshService();	
			if (a2dpHelper != null) {
				a2dpHelper.stop();
	            a2dpHelper = null;
	        }
			finish();
			break;
		case 4:
			ServiceController.getInstance().requestPlayback();
			break;
		case 5:
			{
			// Uses startMirror with the shared PIN when the last status reply asked for one,
			// otherwise connectDevice. It then runs the same teardown as position 3.
			PeerAddress target=(PeerAddress) getIntent().getSerializableExtra("deviceModel");	
			if(usePinCode){
			      detector.startMirror(target.host, AppState.PIN_CODE);
			}
			else{			    
			  detector.connectDevice(target.host);
			}
			if(pointView!=null){
				 pointView.detach();
			     pointView=null;
			}
			ServiceController.getInstance().refreshService();
			if (a2dpHelper != null) {
				a2dpHelper.stop();
	            a2dpHelper = null;
	        }
			finish();
			break;			
		}
		
	default:
		break;
		}		
	}

	/**
	 * These static accessors read or write an instance's fields for code that holds the activity.
	 * setPointView returns the view it stored.
	 */
	public static Context getAppContext(EshowActivity activity) {
		return activity.appContext;
	}

	public static PopPointView getPointView(EshowActivity activity) {
		return activity.pointView;
	}

	public static PopPointView setPointView(EshowActivity activity, PopPointView view) {
		activity.pointView = view;
		return view;
	}

	public static A2dpHelper getA2dpHelper(EshowActivity activity) {
		return activity.a2dpHelper;
	}

	public static List<Map<String, Object>> getItemList(EshowActivity activity) {
		return activity.itemList;
	}

	public static SimpleAdapter getAdapter(EshowActivity activity) {
		return activity.itemAdapter;
	}
}
