/*
 * Runs one Wi-Fi connection attempt and reports whether it reached the target SSID. It either
 * builds a WifiConfiguration from WifiParams or saves a given one, then enables it by network id.
 * The caller then blocks on a Condition until WifiStateReceiver signals success or 15 seconds
 * pass. The static isConnecting flag, shared by all instances, stops a second attempt from
 * starting while one is active, and the static helpers expose the private steps to the connect
 * tasks. connected, lastError and networkId are shared between the waiting thread and the receiver
 * under lock.
 */
package com.syvara.wificonnhelperlib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.wifiui.lib.res.R;
import com.wificonn.helper.core.ConfigConnectTask;
import com.wificonn.helper.core.ParamsConnectTask;
import com.wificonn.helper.core.SecurityType;
import com.wificonn.helper.core.WifiCallback;
import com.wificonn.helper.core.model.WifiParams;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WifiConnector {
	public String TAG = WifiConnector.class.getName();
	public Context context;
	public WifiParams wifiParams;
	public WifiManager wifiManager;
	public WifiConfiguration wifiConfiguration;

	// lock condition and states
	public boolean connected = false;
	/**
	 * Only ERROR_AUTHENTICATING is recorded, and nothing here resets it.
	 */
	public int lastError = -1;
	public int networkId = -1;
	public Lock lock;
	public Condition connectedCondition;
	/**
	 * Must be set unquoted, since the receiver strips quotes from the reported SSID before
	 * comparing.
	 */
	public String targetSsid;

	/**
	 * Static, so it guards against overlapping attempts across all instances.
	 */
	public static boolean isConnecting = false;
	public WifiAdmin wifiAdmin;
	public String password;
	public WifiStateReceiver stateReceiver;
	public static WifiConnector instance;

	public void setTargetSsid(String targetSsid) {
		this.targetSsid = targetSsid;
	}

	private void registerStateReceiver() {
		// The null check prevents a second registration, and unregisterStateReceiver resets the
		// field so a later attempt can register again.
		if (stateReceiver == null) {
			stateReceiver = new WifiStateReceiver();
			context.registerReceiver(stateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		}
	}

	public void connectWithReflection() {
		createNetworkFromParams();
		Class clazz = wifiManager.getClass();
		try {
			// Looks up WifiManager.connect(WifiConfiguration, ActionListener) at runtime and calls
			// it with a null listener, so the outcome is not reported here and any lookup or call
			// failure is only printed.
			clazz.getMethod("connect", new Class[] { WifiConfiguration.class, Class.forName("android.net.wifi.WifiManager$ActionListener") }).invoke(wifiManager, wifiConfiguration, null);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	public void unregisterStateReceiver() {
		try {
			if ((context != null) && (stateReceiver != null)) {
				context.unregisterReceiver(stateReceiver);
				stateReceiver = null;
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public void connectWithParams(WifiCallback wifiCallback) {
		if (!isConnecting) {
			// Drops the current connection before the flag is set and the worker thread starts.
			wifiAdmin.disconnect();
			wifiCallback.onStart(wifiParams.getScanResult().SSID, wifiParams.getScanResult().BSSID);
			isConnecting = true;
			new Thread(new ParamsConnectTask(this, wifiCallback)).start();
		} else {
			Toast.makeText(context, context.getResources().getString(R.string.connecting), Toast.LENGTH_SHORT).show();
		}
	}

	// Static accessors used by the connect tasks.
	public static void registerReceiver(WifiConnector connector) {
		connector.registerStateReceiver();
	}

	public static boolean awaitConfiguration(WifiConnector connector) {
		return connector.enableAndAwait();
	}

	public static boolean awaitParams(WifiConnector connector) {
		return connector.createAndAwait();
	}

	public static boolean setConnecting(boolean isConnecting) {
		WifiConnector.isConnecting = isConnecting;
		// Returns the value passed in.
		return isConnecting;
	}

	public static WifiConnector create(Context context) {
		// Replaces the static instance on each call.
		instance = new WifiConnector(context);
		return instance;
	}

	public WifiConnector setWifiParams(WifiParams wifiParams) {
		this.wifiParams = wifiParams;
		return this;
	}

	public WifiConnector setWifiConfiguration(WifiConfiguration wifiConfiguration) {
		this.wifiConfiguration = wifiConfiguration;
		return this;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void connectWithConfiguration(WifiCallback wifiCallback) {
		if (!isConnecting) {
			wifiAdmin.disconnect();
			wifiCallback.onStart(wifiConfiguration.SSID, wifiConfiguration.BSSID);
			isConnecting = true;
			new Thread(new ConfigConnectTask(this, wifiCallback)).start();
		} else {
			Toast.makeText(context, context.getResources().getString(R.string.connecting), Toast.LENGTH_SHORT).show();
		}
	}

	private class WifiStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				return;
			}

			lock.lock();
			try {
				int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
				// Only authentication failures are kept, so other supplicant errors leave
				// lastError unchanged.
				if (error == WifiManager.ERROR_AUTHENTICATING) {
					lastError = error;
				}

				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (!info.getState().equals(NetworkInfo.State.DISCONNECTED) && info.getState().equals(NetworkInfo.State.CONNECTED)) {
					WifiInfo connectionInfo = wifiManager.getConnectionInfo();

					if (connectionInfo == null) {
						connected = false;
						connectedCondition.signalAll();
					}
					// Success requires the quote-stripped SSID to equal targetSsid and the
					// supplicant to be COMPLETED. For example, "\"Home\"" matches a targetSsid of
					// Home.
					if (connectionInfo.getSSID().replace("\"", "").equals(targetSsid) && connectionInfo.getSupplicantState() == SupplicantState.COMPLETED) {
						connected = true;
						connectedCondition.signalAll();
					}
				}
			} finally {
				lock.unlock();
			}
		}
	}

	public WifiConnector createNetworkFromParams() {
		// Removing any saved entry with this SSID first makes addNetwork create a fresh
		// configuration instead of leaving an older one beside it.
		wifiAdmin.removeSavedNetwork(wifiParams.getScanResult().SSID);
		final WifiConfiguration config = wifiConfiguration = new WifiConfiguration();
		config.SSID = "\"" + wifiParams.getScanResult().SSID + "\"";
		SecurityType securityType = wifiAdmin.getSecurityType(wifiParams.getScanResult());
		if (securityType == SecurityType.WEP) {
			// The WEP key is always quoted here, unlike createWifiConfiguration in WifiAdmin,
			// which leaves valid hex keys unquoted.
			config.wepKeys[0] = "\"" + wifiParams.getPassword() + "\"";
			config.wepTxKeyIndex = 0;
			config.status = WifiConfiguration.Status.ENABLED;
		} else if (securityType == SecurityType.OPEN) {
			config.allowedAuthAlgorithms.clear();
			config.allowedGroupCiphers.clear();
			config.allowedKeyManagement.clear();
			config.allowedPairwiseCiphers.clear();
			config.allowedProtocols.clear();
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else {
			config.preSharedKey = "\"" + wifiParams.getPassword() + "\"";
			// ENABLED
			config.status = WifiConfiguration.Status.ENABLED;
		}
		this.networkId = wifiManager.addNetwork(config);
		config.networkId = networkId;
		// getMaxPriority runs after addNetwork, so the new entry is already among the configured
		// networks; for example, a highest saved priority of 5 gives this network 6.
		config.priority = wifiAdmin.getMaxPriority() + 1;
		wifiManager.updateNetwork(config);
		wifiManager.saveConfiguration();
		return this;
	}

	public void saveExistingNetwork() {
		int networkId = wifiConfiguration.networkId;
		this.networkId = wifiManager.addNetwork(wifiConfiguration);
		// When addNetwork fails with -1, the id already in the configuration is kept; for example,
		// an existing id of 3 stays 3.
		if (this.networkId == -1) {
			this.networkId = networkId;
		}
		int priority = wifiAdmin.getMaxPriority() + 10;
		wifiConfiguration.networkId = this.networkId;
		wifiConfiguration.priority = priority;
		wifiManager.updateNetwork(wifiConfiguration);
		this.connected = false;
		wifiManager.saveConfiguration();
	}

	public WifiConnector(Context context) {
		this.context = context;
		lock = new ReentrantLock();
		connectedCondition = lock.newCondition();
		wifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
		wifiAdmin = new WifiAdmin(context);
	}

	private boolean createAndAwait() {
		createNetworkFromParams();
		// The lock is taken before enableNetwork, so a broadcast that arrives early blocks in the
		// receiver until await releases the lock and cannot signal before the wait begins.
		lock.lock();
		connected = false;
		wifiManager.enableNetwork(networkId, true);
		try {
			// Returns on a signal, on timeout or on a spurious wakeup, so connected, not the await
			// result, decides success.
			connectedCondition.await(15, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		lock.unlock();
		return connected;
	}

	private boolean enableAndAwait() {
		// Uses the networkId left by saveExistingNetwork or createNetworkFromParams, and needs the
		// receiver registered first, or only the timeout can end the wait.
		connected = false;
		lock.lock();
		wifiManager.enableNetwork(networkId, true);
		try {
			connectedCondition.await(15, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		lock.unlock();
		return connected;
	}
}
