/*
 * Lists peers found on the local network and turns connection details (ip, dev, ssid, pkey), taken
 * from a scanned QR result or a launch URI, into an open device session. A typical path runs from
 * handleScanResult or parseSchemeIntent through a location permission check and a Wi-Fi-enabled
 * check. It then reaches connectWifi, which either opens the device through ServiceController
 * right away or joins the target network first. Delayed retries go through WifiHandler messages on
 * mHandler. Discovery and media callbacks are registered in global AppState lists in onCreate and
 * cleared in onDestroy, and each discovery update is posted to mHandler as a list task.
 */
package com.brinetix.sender;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetix.tvmirrorclient.PinCodeInputDialog;
import com.example.MR.R;
import com.syvara.wificonnhelperlib.utils.WifiAdmin;
import com.syvara.wificonnhelperlib.utils.WifiConnector;
import com.wificonn.helper.core.WifiCallback;

import app.config2.AppState;
import app.control.ControllerHub;
import app.control.ServiceController;
import app.listener.DiscoveryCallback;
import app.listener.MediaListener;
import app.mirror.ui.TvMirrorClient;
import app.model.PeerAddress;
import app.net.NetworkUtils;
import app.popup.ChannelUtil;
import app.popup.SettingsMenu;
import app.popup.ToastUtil;
import app.popup.UrlUtil;
import app.util.statusbar.StatusBar;
import eshow.sender.listeners.AppKeys;
import eshow.sender.listeners.DeviceItemClickListener;
import eshow.sender.listeners.DeviceListAddTask;
import eshow.sender.listeners.DeviceListClearTask;
import eshow.sender.listeners.DeviceListReloadTask;
import eshow.sender.listeners.DeviceListRemoveTask;
import eshow.sender.listeners.DeviceListReplaceTask;
import eshow.sender.listeners.DeviceListResumeTask;
import eshow.sender.listeners.DeviceListRetryTask;
import eshow.sender.listeners.DeviceListStartTask;
import eshow.sender.listeners.EnableWifiRunnable;
import eshow.sender.listeners.IpAddressConfirmListener;
import eshow.sender.listeners.NoOpDialogClickListener;
import eshow.sender.listeners.PinCodeConfirmListener;
import eshow.sender.listeners.ScanQrClickListener;
import eshow.sender.listeners.WifiInitRunnable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The devices list is created by DeviceAdapter's constructor, so it stays null until initView
 * runs; the static accessors at the end of the class read and replace these same fields.
 */
public class DeviceListActivity extends FragmentActivity implements View.OnClickListener {
    // 搜索到局域网中device
    public ListView deviceListView;
    public DeviceAdapter deviceAdapter;
    public EditText editText;
    public Button button;
    public FloatingActionButton fabScanner;
    // 存储搜索到的device
    public ArrayList<PeerAddress> devices;
    public WifiManager wifiManager;
    /**
     * Static, so it is shared by every instance in the process; onCreate and onMediaEnd pass it on
     * even when no device has been chosen yet, in which case it is null.
     */
    public static PeerAddress selectedDevice;
    /**
     * These are not final; WifiHandler compares each incoming message against their current
     * values.
     */
    public static int MSG_CHECK_WIFI = 1, MSG_RECHECK_WIFI = 2, MSG_CONNECT_WIFI = 3;
    public Handler mHandler;
    public WifiAdmin wifiAdmin;
    public WifiConnector wifiConnector;
    public Context context;
    /**
     * Filled by handleScanResult or parseSchemeIntent and read by connectWifi, which calls
     * ssid.equalsIgnoreCase and so needs ssid to be non-null.
     */
    public String dev, ssid, pkey;
    /**
     * Set by parseSchemeIntent and consumed once in onResume, which turns it into a delayed
     * MSG_CHECK_WIFI.
     */
    public boolean pendingConnect = false;
    /**
     * Stays null until the scan button is first pressed; refreshState checks for that.
     */
    public AnimationDrawable scanAnimation;
    public ImageView scanButton, settingButton, ipEnterButton, tvMirrorButton;
    public String TAG = "DeviceListActivity";
    public String ip;
    public TvMirrorClient tvMirrorHelper;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The overlay settings screen answers RESULT_CANCELED even when the user allows it, so the
        // permission itself is checked.
        if (requestCode == 102 && hasWindowPermission(this)) {
            ServiceController.getInstance().openDeviceActivity(selectedDevice, AppState.ACTION_OPEN_SECONDARY);
        } else if (requestCode == 111 && resultCode == RESULT_OK) {
            handleScanResult(data);
        }
    }

    // 处理扫码结果
    private void handleScanResult(Intent data) {
        // A missing intent or missing extras ends the flow silently, with no toast.
        if (data == null) {
            return;
        }
        Bundle extras = data.getExtras();
        if (extras == null) {
            return;
        }
        // getInt returns 0 when the key is absent, so only an explicit result_type of 1 is treated
        // as a QR payload.
        int type = extras.getInt("result_type");
        if (type == 1) {
            String qrContent = extras.getString("result_data");
            String ssidAndPkey = UrlUtil.decodeUrlParam(qrContent);
            // Only a payload that cannot be decoded shows the connect_net toast; a decoded payload
            // that lacks any of the four parameters returns silently below.
            if (ssidAndPkey == null) {
                Toast.makeText(context, getResources().getString(R.string.connect_net), Toast.LENGTH_LONG).show();
                return;
            }
            ip = UrlUtil.getQueryParam(ssidAndPkey, "ip");
            dev = UrlUtil.getQueryParam(ssidAndPkey, "dev");
            ssid = UrlUtil.getQueryParam(ssidAndPkey, "ssid");
            pkey = UrlUtil.getQueryParam(ssidAndPkey, "pkey");
            if (ip == null || dev == null || ssid == null || pkey == null) {
                return;
            }
            // Clears any stored PIN before a new connection attempt starts.
            AppState.PIN_CODE = null;
            // Without coarse location the flow pauses here; onRequestPermissionsResult with code
            // 103 resumes at the same Wi-Fi check.
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    new String("android.permission.ACCESS_COARSE_LOCATION"));
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[] { "android.permission.ACCESS_COARSE_LOCATION" }, 103);
            } else {
                // When Wi-Fi is off it is enabled on a background thread and checked again after 1
                // s; if it is still off, WifiHandler waits 3 s more and makes one last attempt.
                if (wifiManager.isWifiEnabled()) {
                    connectWifi();
                } else {
                    Toast.makeText(context, getResources().getString(R.string.open_wifi), Toast.LENGTH_LONG).show();
                    new Thread(new EnableWifiRunnable(this)).start();
                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 1000);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context and mHandler must be set before initView, because initView posts
        // DeviceListStartTask to mHandler and the listeners below use context.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_view);
        StatusBar.setStatusBarColor(this, ContextCompat.getColor(this, R.color.head_color), 0);
        context = this;
        mHandler = new WifiHandler();
        // The drawable and the number 10000 are passed to the service unchanged.
        ServiceController.getInstance().startService(this, R.drawable.pj_image_float_logo, 10000);
        initView();
        AppState.setAppName(ChannelUtil.getChannel(context));
        // Both listeners go into process-wide AppState lists; onDestroy clears those lists
        // entirely, not only this activity's entries.
        AppState.DEVICE_LISTENERS.add(new PinRequestHandler());
        AppState.CONTROLLER_LISTENERS.add(new DiscoveryListener());
        AppState.addPendingActivity(this);
        parseSchemeIntent();
        // When the service is already running, the activity forwards straight to EshowActivity
        // with the current selectedDevice.
        if (ServiceController.getInstance().isServiceRunning()) {
            Intent intent = new Intent(this, EshowActivity.class);
            intent.putExtra("deviceModel", selectedDevice);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The clear calls empty the whole lists, so any listener that another component added to
        // them is removed as well.
        AppState.clearDeviceListeners();
        AppState.clearControllerListeners();
        AppState.PENDING_ACTIVITIES.remove(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent would otherwise keep returning the first launch intent, and parseSchemeIntent
        // reads the URI from getIntent.
        setIntent(intent);
        if (ServiceController.getInstance().isServiceRunning()) {
            ServiceController.getInstance().refreshService();
        }
        // A complete URI sets pendingConnect here, and onResume, which runs after onNewIntent,
        // then schedules the connection.
        parseSchemeIntent();
    }

    // 解析 scheme 启动参数
    private void parseSchemeIntent() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            String schemes = uri.getScheme();
            // Only a URI whose scheme equals AppKeys.CAST_PREFIX is parsed; its "u" query
            // parameter holds an encoded inner query string.
            if (AppKeys.CAST_PREFIX.equals(schemes)) {
                String paramCast = uri.getQueryParameter("u");
                String decodedParam = UrlUtil.decodeUrlParam(paramCast);
                // All four fields are overwritten even when some come back null; pendingConnect is
                // set only when all four are present.
                ip = UrlUtil.getQueryParam(decodedParam, "ip");
                dev = UrlUtil.getQueryParam(decodedParam, "dev");
                ssid = UrlUtil.getQueryParam(decodedParam, "ssid");
                pkey = UrlUtil.getQueryParam(decodedParam, "pkey");
                if (ip != null && dev != null && ssid != null && pkey != null) {
                    pendingConnect = true;
                    AppState.PIN_CODE = null;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted; a denial leaves the flow
        // stopped with no message.
        if (requestCode == 103 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (wifiManager.isWifiEnabled()) {
                    connectWifi();
                } else {
                    Toast.makeText(context, getResources().getString(R.string.open_wifi), Toast.LENGTH_LONG).show();
                    new Thread(new EnableWifiRunnable(this)).start();
                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 1000);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The resume task is posted on every resume, so it runs after onResume returns.
        mHandler.post(new DeviceListResumeTask(this));
        if (pendingConnect) {
            pendingConnect = false;
            // The 1 s delay gives the activity time to finish resuming before WifiHandler checks
            // Wi-Fi.
            mHandler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 1000);
        }
    }

    /**
     * When already on the target SSID (case-insensitive) the device opens at once; otherwise the
     * network is saved and joined, and the device opens from WifiConnectListener.onSuccess or from
     * a later pass of this method.
     */
    private void connectWifi() {
        String currentSsid = wifiAdmin.getConnectedSsid(context);
        if (ssid.equalsIgnoreCase(currentSsid)) {
            Toast.makeText(context, getResources().getString(R.string.connect_wifi), Toast.LENGTH_LONG).show();
            selectedDevice = new PeerAddress(ip, dev);
            ServiceController.getInstance().openDeviceActivity(selectedDevice, AppState.ACTION_OPEN_SECONDARY);
        } else {
            wifiConnector.setTargetSsid(ssid);
            wifiConnector.setPassword(pkey);
            WifiConfiguration existingConfig = wifiAdmin.findConfiguredNetwork(ssid);
            if (existingConfig != null) {
                Toast.makeText(context,
                        getResources().getString(R.string.wifi_change) + ssid + getResources().getString(R.string.please),
                        Toast.LENGTH_LONG).show();
                // For a network already configured, a WPA configuration built from ssid and pkey
                // is saved first, and the connection then uses the existing configuration with a
                // callback.
                WifiConfiguration wc = wifiAdmin.createWifiConfiguration(ssid, pkey, WifiAdmin.CipherType.WIFICIPHER_WPA);
                wifiConnector.setWifiConfiguration(wc).saveExistingNetwork();
                wifiConnector.setWifiConfiguration(existingConfig).connectWithConfiguration(new WifiConnectListener());
            } else {
                Toast.makeText(context,
                        getResources().getString(R.string.wifi_change) + ssid + getResources().getString(R.string.please),
                        Toast.LENGTH_LONG).show();
                // An empty pkey selects an open network; for example pkey "" gives
                // WIFICIPHER_NOPASS and "abc12345" gives WIFICIPHER_WPA.
                if ("".equals(pkey)) {
                    WifiConfiguration wc = wifiAdmin.createWifiConfiguration(ssid, pkey, WifiAdmin.CipherType.WIFICIPHER_NOPASS);
                    wifiConnector.setWifiConfiguration(wc).saveExistingNetwork();
                } else {
                    WifiConfiguration wc = wifiAdmin.createWifiConfiguration(ssid, pkey, WifiAdmin.CipherType.WIFICIPHER_WPA);
                    wifiConnector.setWifiConfiguration(wc).saveExistingNetwork();
                }
                // After 2 s WifiHandler calls this method again: a matching SSID then opens the
                // device, a network found as configured takes the callback branch, and otherwise
                // the network is saved again and the 2 s retry repeats.
                mHandler.sendEmptyMessageDelayed(MSG_CONNECT_WIFI, 2000);
            }
        }
    }

    private void initView() {
        // The WifiManager is taken from the application context rather than from the activity.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiAdmin = new WifiAdmin(this);
        // WifiInitRunnable runs on its own thread; the connector and views below are set up
        // without waiting for it.
        new Thread(new WifiInitRunnable(this)).start();
        wifiConnector = new WifiConnector(this);
        settingButton = (ImageView) findViewById(R.id.bn_setting_id);
        settingButton.setOnClickListener(this);
        scanButton = (ImageView) findViewById(R.id.bn_scan_id);
        scanButton.setOnClickListener(this);
        ipEnterButton = (ImageView) findViewById(R.id.iv_ip_enter);
        ipEnterButton.setOnClickListener(this);
        tvMirrorButton = (ImageView) findViewById(R.id.iv_tv_mirror);
        tvMirrorButton.setOnClickListener(this);
        tvMirrorButton.setVisibility(View.VISIBLE);
        deviceListView = (ListView) findViewById(R.id.main_display_list);
        // Constructing the adapter also creates the empty devices list it reads.
        deviceAdapter = new DeviceAdapter();
        deviceListView.setAdapter(deviceAdapter);
        fabScanner = (FloatingActionButton) findViewById(R.id.fab_scanner);
        fabScanner.setOnClickListener(new ScanQrClickListener(this));
        // The start task is posted, so it runs on the main thread after onCreate returns.
        mHandler.post(new DeviceListStartTask(this));
        tvMirrorHelper = new TvMirrorClient(this);
    }

    private void requestOverlayPermission() {
        int sdkInt = Build.VERSION.SDK_INT;
        // From API 23 upward the overlay settings screen opens with request code 102, which
        // onActivityResult checks; below API 23 nothing is launched.
        if (sdkInt >= Build.VERSION_CODES.O) {
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            intent.setData(Uri.parse("package:" + this.getPackageName()));
            this.startActivityForResult(intent, 102);
            return;
        }
        if (sdkInt >= Build.VERSION_CODES.M) {
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            intent.setData(Uri.parse("package:" + this.getPackageName()));
            this.startActivityForResult(intent, 102);
        }

    }

    public void onSearchFinish() {
        // Posting lets discovery code call this from any thread while the reload still runs on
        // mHandler's thread.
        mHandler.post(new DeviceListReloadTask(this));
    }

    public void refreshState() {
        if (scanAnimation != null) {
            // Resets the animation to its first frame and stops it; this does nothing before the
            // first scan.
            scanAnimation.selectDrawable(0);
            scanAnimation.stop();
        }
    }

    public class DeviceAdapter extends BaseAdapter {
        public final DeviceListActivity outer = DeviceListActivity.this;

        /**
         * This assigns a new empty list to the activity's devices field, so building another
         * adapter drops the current list.
         */
        public DeviceAdapter() {
            devices = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            return devices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when convertView is null, and its text
            // views are cached in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(DeviceListActivity.this, R.layout.device_item, null);
                holder.ipText = (TextView) convertView.findViewById(R.id.ip_string_id);
                holder.nameText = (TextView) convertView.findViewById(R.id.name_string_id);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.ipText.setText(((PeerAddress) getItem(i)).host);
            holder.nameText.setText(((PeerAddress) getItem(i)).name);
            // A new listener is bound on each call, so a recycled row always carries its current
            // position.
            convertView.setOnClickListener(new DeviceItemClickListener(this, i));
            return convertView;
        }
    }

    private class ViewHolder {
        public TextView ipText, nameText;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.bn_scan_id: {
            // Without Wi-Fi only a toast is shown; the scan still starts.
            if (!NetworkUtils.getInstance().isWifiConnected()) {
                ToastUtil.showToast(getResources().getString(R.string.wifistatus_text_title), this);
            }
            // The cast relies on the scan button's background being an AnimationDrawable.
            scanAnimation = (AnimationDrawable) scanButton.getBackground();
            scanAnimation.setOneShot(false);
            // The animation loops until refreshState stops it.
            scanAnimation.start();
            mHandler.post(new DeviceListRetryTask(this));
            // The retry task runs at once and the list is reloaded 5 s later.
            mHandler.postDelayed(new DeviceListReloadTask(this), 5000);
            break;
        }
        case R.id.bn_setting_id:
            SettingsMenu.getInstance().showPopup(view, this);
            break;
        case R.id.iv_ip_enter: {
            LayoutInflater inflater = LayoutInflater.from(this);
            View ipView = inflater.inflate(R.layout.ip_view, null);
            // IpAddressConfirmListener receives this field and reads the address from it when the
            // positive button is pressed.
            EditText ipText = (EditText) ipView.findViewById(R.id.et_setting_printer_edit_info_ip);
            ipText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            AlertDialog dlg = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.enter_ip_address))
                    .setView(ipView).setPositiveButton(getResources().getString(R.string.ensure), new IpAddressConfirmListener(this, ipText))
                    .setNegativeButton(getResources().getString(R.string.cancel), new NoOpDialogClickListener(this))
                    .create();
            // Only the two buttons close the dialog; a touch outside it does not.
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
            // AlertDialog creates its buttons during show, so the colors can only be set after
            // show.
            dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.head_color));
            dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.head_color));
            break;
        }
        case R.id.iv_tv_mirror:
            tvMirrorHelper.searchDevices();
            break;
        default:
            break;
        }
    }

    /**
     * Only onSuccess acts; it opens the device from the activity's ip and dev fields, not from the
     * ssid passed in, and does nothing if either field is null.
     */
    private class WifiConnectListener implements WifiCallback {
        public WifiConnectListener() {
        }

        @Override
        public void onSuccess(String ssid, String pwd) {
            if (ip != null && dev != null) {
                selectedDevice = new PeerAddress(ip, dev);
                ServiceController.getInstance().openDeviceActivity(selectedDevice, AppState.ACTION_OPEN_SECONDARY);
            }
        }

        @Override
        public void onStart(String ssid, String ssidno) {

        }

        @Override
        public void onFailure(String wifi, String message, int resultCode) {
        }
    }

    /**
     * Registered in AppState.DEVICE_LISTENERS: a start event asks for a PIN, an end event opens
     * EshowActivity, and a message event shows a toast.
     */
    public class PinRequestHandler implements MediaListener {
        public PinRequestHandler() {
        }

        @Override
        public void onMediaStart() {
            PinCodeInputDialog pinCodeDialog = new PinCodeInputDialog(context);
            pinCodeDialog.setTitle(getResources().getString(R.string.get_verfication_code));
            pinCodeDialog.setListener(new PinCodeConfirmListener(this));
            pinCodeDialog.show();
        }

        @Override
        public void onMediaEnd() {
            // selectedDevice is passed on as it stands, whether or not this flow set it.
            Intent intent = new Intent(context, EshowActivity.class);
            intent.putExtra("deviceModel", selectedDevice);
            context.startActivity(intent);
        }

        @Override
        public void onMediaMessage(String s) {
            ToastUtil.showToast(s, context);
        }
    }

    /**
     * Every list change is posted to mHandler, so the tasks that edit devices run on the handler's
     * thread.
     */
    public class DiscoveryListener implements DiscoveryCallback {
        public final DeviceListActivity outer = DeviceListActivity.this;

        public DiscoveryListener() {
        }

        @Override
        public void onDevicesFound(HashSet<PeerAddress> deviceList) {
            // An empty result is ignored so that the list is not wiped; reset is the callback that
            // clears it.
            if (deviceList.size() <= 0) {
                return;
            }
            mHandler.post(new DeviceListReplaceTask(this, deviceList));
        }

        @Override
        @Deprecated
        public void onDevicesRetained(HashSet<PeerAddress> deviceList) {
            // Computes the lost devices as the current list minus the retained set, using
            // PeerAddress equality; for example, list [A, B, C] with retained {A, C} leaves [B] to
            // remove.
            ArrayList<PeerAddress> gone = new ArrayList<>(devices);
            gone.removeAll(deviceList);
            mHandler.post(new DeviceListRemoveTask(this, gone));
        }

        @Override
        public void reset() {
            mHandler.post(new DeviceListClearTask(outer));
        }

        @Override
        public void notifyText(String s) {
            ToastUtil.showToast(s, context);
        }

        @Override
        public void onDeviceAdded(PeerAddress device) {
            mHandler.post(new DeviceListAddTask(this, device));
        }
    }

    // 检查悬浮窗权限
    public boolean hasWindowPermission(Context context) {
        // API 21 and below return true, API 22 uses reflection, API 23 to 25 use
        // Settings.canDrawOverlays, and API 26 upward query AppOpsManager.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt <= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        } else if (sdkInt < Build.VERSION_CODES.M) {
            try {
                Class<?> contextClass = Class.forName("android.content.Context");
                Field field = contextClass.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);
                // APP_OPS_SERVICE is a static field, so the object passed to get is ignored.
                Object opsServiceName = field.get(contextClass);
                if (!(opsServiceName instanceof String)) {
                    return false;
                } else {
                    String service = (String) opsServiceName;
                    Method method = contextClass.getMethod("getSystemService", String.class);
                    Object systemService = method.invoke(context, service);
                    Class<?> appOpsClass = Class.forName("android.app.AppOpsManager");
                    Field modeAllowedField = appOpsClass.getDeclaredField("MODE_ALLOWED");
                    modeAllowedField.setAccessible(true);
                    Method checkOpMethod = appOpsClass.getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                    // The numeric op 24 is checked for the calling uid, and the result is compared
                    // with the MODE_ALLOWED value read by reflection; any reflection failure
                    // returns false.
                    int mode = (Integer) checkOpMethod.invoke(systemService, 24, Binder.getCallingUid(),
                            context.getPackageName());
                    return mode == modeAllowedField.getInt(appOpsClass);
                }
            } catch (Exception e) {
                return false;
            }
        } else if (sdkInt >= Build.VERSION_CODES.O) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService("appops");
            // A missing AppOpsManager counts as not allowed; checkOpNoThrow returns an error mode
            // instead of throwing.
            return appOpsManager == null ? false
                    : appOpsManager.checkOpNoThrow("android:system_alert_window", Process.myUid(),
                            context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } else {
            return Settings.canDrawOverlays(context);
        }
    }

    // 统计子串出现次数
    public static int countOccurrences(String text, String target) {
        // Counts matches that do not overlap, because each search starts after the end of the
        // previous match; for example, "aa" in "aaaa" is found at 0 and 2, giving 2.
        int from = 0;
        int count = 0;
        while (true) {
            int index;
            if ((index = text.indexOf(target, from)) == -1) {
                return count;
            }
            from = index + target.length();
            ++count;
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds it; onCreate builds it
     * on the main thread.
     */
    class WifiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DeviceListActivity.MSG_CHECK_WIFI) {
                // Removing any queued MSG_CHECK_WIFI stops a second scheduled check, such as one
                // from onResume and one from handleScanResult, from running the connection again.
                getHandler(DeviceListActivity.this).removeMessages(DeviceListActivity.MSG_CHECK_WIFI);
                if (getWifiManager(DeviceListActivity.this).isWifiEnabled()) {
                    connectWifi(DeviceListActivity.this);
                } else {
                    Toast.makeText(getContext(DeviceListActivity.this),
                            getResources().getString(R.string.open_wifi), Toast.LENGTH_LONG).show();
                    // Only one recheck is scheduled; if Wi-Fi is still off after 3 s,
                    // MSG_RECHECK_WIFI stops without a message.
                    getHandler(DeviceListActivity.this).sendEmptyMessageDelayed(DeviceListActivity.MSG_RECHECK_WIFI, 3000);
                }
            } else if (msg.what == DeviceListActivity.MSG_RECHECK_WIFI) {
                getHandler(DeviceListActivity.this).removeMessages(DeviceListActivity.MSG_RECHECK_WIFI);
                if (getWifiManager(DeviceListActivity.this).isWifiEnabled()) {
                    connectWifi(DeviceListActivity.this);
                }
            } else if (msg.what == DeviceListActivity.getMsgConnectWifi()) {
                if (getWifiManager(DeviceListActivity.this).isWifiEnabled()) {
                    connectWifi(DeviceListActivity.this);
                }
            }
        }

        WifiHandler() {
        }
    }

    /**
     * These static accessors take the activity as an argument and return or set its fields
     * directly.
     */
    public static Handler getHandler(DeviceListActivity activity) {
        return activity.mHandler;
    }

    public static WifiManager getWifiManager(DeviceListActivity activity) {
        return activity.wifiManager;
    }

    public static void connectWifi(DeviceListActivity activity) {
        activity.connectWifi();
    }

    public static Context getContext(DeviceListActivity activity) {
        return activity.context;
    }

    /**
     * Replaces the list reference and returns the same list, so a caller can assign and use it in
     * one expression.
     */
    public static ArrayList setDevices(DeviceListActivity activity, ArrayList list) {
        activity.devices = list;
        return list;
    }

    public static ArrayList getDeviceList(DeviceListActivity activity) {
        return activity.devices;
    }

    public static DeviceAdapter getDeviceAdapter(DeviceListActivity activity) {
        return activity.deviceAdapter;
    }

    public static void requestWindowPermission(DeviceListActivity activity) {
        activity.requestOverlayPermission();
    }

    /**
     * The argument is not used; the ControllerHub singleton is always returned.
     */
    public static ControllerHub getSearcher(DeviceListActivity activity) {
        return ControllerHub.getInstance();
    }

    public static String getTag(DeviceListActivity activity) {
        return activity.TAG;
    }

    /**
     * These getters return the current values of the static, non-final message codes.
     */
    public static int getMsgCheckWifi() {
        return MSG_CHECK_WIFI;
    }

    public static int getMsgRecheckWifi() {
        return MSG_RECHECK_WIFI;
    }

    public static int getMsgConnectWifi() {
        return MSG_CONNECT_WIFI;
    }

    public static String getIp(DeviceListActivity activity) {
        return activity.ip;
    }

    public static String getDev(DeviceListActivity activity) {
        return activity.dev;
    }

    public static WifiAdmin getWifiAdmin(DeviceListActivity activity) {
        return activity.wifiAdmin;
    }


}
