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

import com.cast.sdk.callback.MirrorCallback;
import com.cast.sdk.callback.SearchCallback;
import com.cast.sdk.manager.DeviceSearcher;
import com.cast.sdk.manager.MirrorManager;
import com.cast.sdk.model.DeviceModel;
import com.cast.sdk.net.NetworkChecker;
import com.cast.sdk.state.CastState;
import com.brinetix.mirror.TvMirrorHelper;
import com.brinetix.sender.util.DeviceNameUtil;
import com.brinetix.sender.util.MessageUtil;
import com.brinetix.sender.util.ParamParser;
import com.brinetix.sender.util.PinCodeInputDialog;
import com.brinetix.sender.util.SettingMenu;
import com.example.MR.R;
import com.syvara.wificonnhelperlib.utils.WifiAdmin;
import com.syvara.wificonnhelperlib.utils.WifiConnector;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;

public class DeviceListActivity extends FragmentActivity implements View.OnClickListener {
    // 搜索到局域网中device
    public ListView deviceListView;
    public DeviceAdapter deviceAdapter;
    public EditText editText;
    public Button button;
    public FloatingActionButton fabScanner;
    // 存储搜索到的device
    public ArrayList<DeviceModel> devices;
    public WifiManager wifiManager;
    public static DeviceModel deviceModel;
    public static int MSG_CHECK_WIFI = 1, MSG_RECHECK_WIFI = 2, MSG_CONNECT_WIFI = 3;
    public Handler mHandler;
    public WifiAdmin wifiAdmin;
    public WifiConnector wifiConnector;
    public Context context;
    public String dev, ssid, pkey;
    public boolean pendingConnect = false;
    public AnimationDrawable scanAnimation;
    public ImageView scanButton, settingButton, ipEnterButton, tvMirrorButton;
    public String TAG = "DeviceListActivity";
    public String ip;
    public TvMirrorHelper tvMirrorHelper;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && resultCode == RESULT_OK) {
            MirrorManager.getInstance().connect(deviceModel, 6);
        } else if (requestCode == 111 && resultCode == RESULT_OK) {
            handleScanResult(data);
        }
    }

    // 处理扫码结果
    private void handleScanResult(Intent data) {
        if (data == null) {
            return;
        }
        Bundle extras = data.getExtras();
        if (extras == null) {
            return;
        }
        int type = extras.getInt("result_type");
        if (type == 1) {
            String qrContent = extras.getString("result_data");
            String ssidAndPkey = ParamParser.decode(qrContent);
            if (ssidAndPkey == null) {
                Toast.makeText(context, getResources().getString(R.string.connect_net), Toast.LENGTH_LONG).show();
                return;
            }
            ip = ParamParser.getValue(ssidAndPkey, "ip");
            dev = ParamParser.getValue(ssidAndPkey, "dev");
            ssid = ParamParser.getValue(ssidAndPkey, "ssid");
            pkey = ParamParser.getValue(ssidAndPkey, "pkey");
            if (ip == null || dev == null || ssid == null || pkey == null) {
                return;
            }
            CastState.pendingTarget = null;
            String info = "ssid=" + ssid + ", pkey=" + pkey + ", dev=" + dev + ", Ip=" + ip;
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    new String("android.permission.ACCESS_COARSE_LOCATION"));
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[] { "android.permission.ACCESS_COARSE_LOCATION" }, 103);
            } else {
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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_view);
        d.i.a.d_2.b(this, ContextCompat.getColor(this, R.color.head_color), 0);
        context = this;
        mHandler = new WifiHandler();
        MirrorManager.getInstance().init(this, R.id.icon_id, 10000);
        initView();
        CastState.setDeviceName(DeviceNameUtil.getDeviceName(context));
        CastState.mirrorCallbacks.add(new MirrorListener());
        CastState.searchCallbacks.add(new SearchListener());
        CastState.activities.add(this);
        parseSchemeIntent();
        boolean mirror = MirrorManager.getInstance().isMirroring();
        String log = "deviceActivity onCreate isMirroring...." + mirror;
        if (mirror) {
            Intent intent = new Intent(this, EshowActivity.class);
            intent.putExtra("deviceModel", deviceModel);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CastState.mirrorCallbacks.clear();
        CastState.searchCallbacks.clear();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String log = "onNewIntent " + intent.getAction();
        if (MirrorManager.getInstance().isMirroring()) {
            MirrorManager.getInstance().stopMirror();
        }
        parseSchemeIntent();
    }

    // 解析 scheme 启动参数
    private void parseSchemeIntent() {
        Intent intentInfo = getIntent();
        intentInfo.getScheme();
        intentInfo.getDataString();
        Uri uri = intentInfo.getData();
        if (uri != null) {
            String schemes = uri.getScheme();
            String schemesLog = "schemes:" + schemes;
            if (SenderConstants.SCHEME.equals(schemes)) {
                String paramCast = uri.getQueryParameter("u");
                String mParamCast = paramCast;

                String paramLog = "param_cast:" + mParamCast;
                String decodedParam = ParamParser.decode(mParamCast);
                String decodedLog = "decoded_param:" + decodedParam;
                ip = ParamParser.getValue(decodedParam, "ip");
                dev = ParamParser.getValue(decodedParam, "dev");
                ssid = ParamParser.getValue(decodedParam, "ssid");
                pkey = ParamParser.getValue(decodedParam, "pkey");
                if (ip != null && dev != null && ssid != null && pkey != null) {
                    pendingConnect = true;
                    CastState.pendingTarget = null;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 103 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (wifiManager.isWifiEnabled()) {
                    connectWifi();
                } else {
                    Toast.makeText(context, getResources().getString(R.string.open_wifi), Toast.LENGTH_LONG).show();
                    new Thread(new GrantedEnableWifiRunnable(this)).start();
                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 1000);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingConnect) {
            pendingConnect = false;
            mHandler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 1000);
        }
    }

    private void connectWifi() {
        String currentSsid = wifiAdmin.d(context);
        if (ssid.equalsIgnoreCase(currentSsid)) {
            Toast.makeText(context, getResources().getString(R.string.connect_wifi), Toast.LENGTH_LONG).show();
            deviceModel = new DeviceModel(ip, dev);
            MirrorManager.getInstance().connect(deviceModel, 6);
        } else {
            wifiConnector.b(ssid);
            wifiConnector.a(pkey);
            WifiConfiguration exit = wifiAdmin.a(ssid);
            if (exit != null) {
                Toast.makeText(context,
                        getResources().getString(R.string.wifi_change) + ssid + getResources().getString(R.string.please),
                        Toast.LENGTH_LONG).show();
                WifiConfiguration wc = wifiAdmin.a(ssid, pkey, WifiAdmin.a_2.WIFICIPHER_WPA);
                wifiConnector.a(wc).a();
                wifiConnector.a(exit).a(new WifiConnectListener());
            } else {
                Toast.makeText(context,
                        getResources().getString(R.string.wifi_change) + ssid + getResources().getString(R.string.please),
                        Toast.LENGTH_LONG).show();
                if ("".equals(pkey)) {
                    WifiConfiguration wc = wifiAdmin.a(ssid, pkey, WifiAdmin.a_2.WIFICIPHER_NOPASS);
                    wifiConnector.a(wc).b();
                } else {
                    WifiConfiguration wc = wifiAdmin.a(ssid, pkey, WifiAdmin.a_2.WIFICIPHER_WPA);
                    wifiConnector.a(wc).a();
                }
                mHandler.sendEmptyMessageDelayed(MSG_CONNECT_WIFI, 2000);
            }
        }
    }

    private void initView() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiAdmin = new WifiAdmin(this);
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
        deviceAdapter = new DeviceAdapter();
        deviceListView.setAdapter(deviceAdapter);
        fabScanner = (FloatingActionButton) findViewById(R.id.fab_scanner);
        fabScanner.setOnClickListener(new FabScannerClickListener(this));
        String sizeLog = "deviceListActiivty list size ......" + devices.size();
        DeviceSearcher.getInstance().search();
        tvMirrorHelper = new TvMirrorHelper(this);
    }

    private void requestOverlayPermission() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 26) {
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            intent.setData(Uri.parse("package:" + this.getPackageName()));
            this.startActivityForResult(intent, 102);
            return;
        }
        if (sdkInt >= 23) {
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            intent.setData(Uri.parse("package:" + this.getPackageName()));
            this.startActivityForResult(intent, 102);
        }

    }

    public void onSearchFinish() {
        mHandler.post(new SearchFinishRunnable(this));
    }

    public void stopScanAnimation() {
        if (scanAnimation != null) {
            scanAnimation.selectDrawable(0);
            scanAnimation.stop();
        }
    }

    public class DeviceAdapter extends BaseAdapter {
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
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(DeviceListActivity.this, R.layout.device_item, null);
                holder.ipText = (TextView) convertView.findViewById(R.id.ip_string_id);
                holder.nameText = (TextView) convertView.findViewById(R.id.name_string_id);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.ipText.setText(((DeviceModel) getItem(i)).ip);
            holder.nameText.setText(((DeviceModel) getItem(i)).name);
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
            if (!NetworkChecker.getInstance().isWifiConnected(this)) {
                MessageUtil.show(getResources().getString(R.string.wifistatus_text_title), this);
            }
            scanAnimation = (AnimationDrawable) scanButton.getBackground();
            scanAnimation.setOneShot(false);
            scanAnimation.start();
            DeviceSearcher.getInstance().search();
            mHandler.postDelayed(new ScanStopRunnable(this), 5000);
            break;
        }
        case R.id.bn_setting_id:
            SettingMenu.getInstance().show(view, this);
            break;
        case R.id.iv_ip_enter: {
            LayoutInflater inflater = LayoutInflater.from(this);
            View ipView = inflater.inflate(R.layout.ip_view, null);
            EditText ipText = (EditText) ipView.findViewById(R.id.et_setting_printer_edit_info_ip);
            ipText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            AlertDialog dlg = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.enter_ip_address))
                    .setView(ipView).setPositiveButton(getResources().getString(R.string.ensure), new IpDialogConfirmListener(this, ipText))
                    .setNegativeButton(getResources().getString(R.string.cancel), new IpDialogCancelListener(this))
                    .create();
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
            dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.head_color));
            dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.head_color));
            break;
        }
        case R.id.iv_tv_mirror:
            tvMirrorHelper.start();
            break;
        default:
            break;
        }
    }

    private class WifiConnectListener implements d.h.a.a.c_2 {
        public WifiConnectListener() {
        }

        @Override
        public void b(String ssid, String pwd) {
            if (ip != null && dev != null) {
                deviceModel = new DeviceModel(ip, dev);
                MirrorManager.getInstance().connect(deviceModel, 6);
            }
        }

        @Override
        public void a(String ssid, String ssidno) {

        }

        @Override
        public void a(String wifi, String message, int resultCode) {
        }
    }

    public class MirrorListener implements MirrorCallback {
        public MirrorListener() {
        }

        @Override
        public void onRequestPinCode() {
            PinCodeInputDialog pinCodeDialog = new PinCodeInputDialog(context);
            pinCodeDialog.setTitle(getResources().getString(R.string.get_verfication_code));
            pinCodeDialog.setOnPinCodeListener(new PinCodeListener(this));
            pinCodeDialog.show();
        }

        @Override
        public void onStartMirror() {
            Intent intent = new Intent(context, EshowActivity.class);
            intent.putExtra("deviceModel", deviceModel);
            context.startActivity(intent);
        }

        @Override
        public void onError(String s) {
            MessageUtil.show(s, context);
        }
    }

    public class SearchListener implements SearchCallback {
        public SearchListener() {
        }

        @Override
        public void onDevicesUpdated(HashSet<DeviceModel> deviceList) {
            ArrayList list = new ArrayList(deviceList);
            if (deviceList.size() <= 0) {
                return;
            }
            mHandler.post(new DeviceListRunnable(this, list));
        }

        @Override
        public void onDevicesChanged(HashSet<DeviceModel> deviceList) {
            mHandler.post(new DevicesChangedRunnable(this, deviceList));
        }

        @Override
        public void onSearchFinished() {
            onSearchFinish();
        }

        @Override
        public void onError(String s) {
            MessageUtil.show(s, context);
        }

        @Override
        public void onDeviceFound(DeviceModel device) {
            String log = "........." + device.ip;
            mHandler.post(new DeviceFoundRunnable(this, device));
        }
    }

    // 检查悬浮窗权限
    public boolean canDrawOverlays(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt <= 21) {
            return true;
        } else if (sdkInt < 23) {
            try {
                Class<?> contextClass = Class.forName("android.content.Context");
                Field field = contextClass.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);
                Object vs = field.get(contextClass);
                if (!(vs instanceof String)) {
                    return false;
                } else {
                    String service = (String) vs;
                    Method method = contextClass.getMethod("getSystemService", String.class);
                    Object systemService = method.invoke(context, service);
                    Class<?> appOpsClass = Class.forName("android.app.AppOpsManager");
                    Field field1 = appOpsClass.getDeclaredField("MODE_ALLOWED");
                    field1.setAccessible(true);
                    Method method2 = appOpsClass.getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                    int mode = (Integer) method2.invoke(systemService, 24, Binder.getCallingUid(),
                            context.getPackageName());
                    return mode == field1.getInt(appOpsClass);
                }
            } catch (Exception e) {
                return false;
            }
        } else if (sdkInt >= 26) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService("appops");
            return appOpsManager == null ? false
                    : appOpsManager.checkOpNoThrow("android:system_alert_window", Process.myUid(),
                            context.getPackageName()) == 0;
        } else {
            return Settings.canDrawOverlays(context);
        }
    }

    // 统计子串出现次数
    public static int countOccurrences(String text, String target) {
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

    class WifiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DeviceListActivity.MSG_CHECK_WIFI) {
                getHandler(DeviceListActivity.this).removeMessages(DeviceListActivity.MSG_CHECK_WIFI);
                if (getWifiManager(DeviceListActivity.this).isWifiEnabled()) {
                    connectWifi(DeviceListActivity.this);
                } else {
                    Toast.makeText(getContext(DeviceListActivity.this),
                            getResources().getString(R.string.open_wifi), Toast.LENGTH_LONG).show();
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

    public static ArrayList setDevices(DeviceListActivity activity, ArrayList list) {
        activity.devices = list;
        return list;
    }

    public static ArrayList getDevices(DeviceListActivity activity) {
        return activity.devices;
    }

    public static DeviceAdapter getAdapter(DeviceListActivity activity) {
        return activity.deviceAdapter;
    }

    public static void requestOverlayPermission(DeviceListActivity activity) {
        activity.requestOverlayPermission();
    }

    public static String getTag(DeviceListActivity activity) {
        return activity.TAG;
    }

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
