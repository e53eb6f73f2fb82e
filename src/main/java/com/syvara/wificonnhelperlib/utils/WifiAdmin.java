/*
 * Wraps the platform WifiManager and ConnectivityManager for scanning, filtering scan results,
 * reading the current connection and building or removing saved network configurations.
 * refreshScanResults fills three shared lists (2.4 GHz, other bands, all) and the
 * configured-network snapshot, and the getUnique methods and getConfiguredNetworks then read those
 * lists. connectionInfo is taken once in the constructor, so the getters built on it report the
 * connection as it was then. The getConnected methods instead check ConnectivityManager and read a
 * fresh WifiInfo on each call.
 */
package com.syvara.wificonnhelperlib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.wificonn.helper.core.SecurityType;

import java.util.ArrayList;
import java.util.List;

public class WifiAdmin {
	public String TAG = WifiAdmin.class.getName();
	/**
	 * Obtained from the context passed to the constructor; every scan, configuration and enable
	 * call in this class goes through it.
	 */
	public WifiManager wifiManager;

	// 定义一个WifiLock
	public WifiManager.WifiLock wifiLock;
	// 扫描出的网络连接列表
	public ArrayList<ScanResult> scanResultList;
	// 全部扫描结果及非2.4G频段的扫描结果
	public ArrayList<ScanResult> allScanResults, otherBandResults;

	public ArrayList<ScanResult> scanResults2g;
	// 网络配置好的信息
	public List<WifiConfiguration> configuredNetworks;

	/**
	 * Assigned in the constructor only, so getBssid, getIpAddress, getMacAddress, getNetworkId and
	 * getConnectionInfoString return that snapshot, or the "NULL", 0 fallbacks when it was null.
	 */
	public WifiInfo connectionInfo;

	// 构造器
	public WifiAdmin(Context context) {
		// 取得WifiManager对象
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// 取得WifiInfo对象
		connectionInfo = wifiManager.getConnectionInfo();

		// 创建集合
		scanResults2g = new ArrayList<ScanResult>();
		otherBandResults = new ArrayList<ScanResult>();
		allScanResults = new ArrayList<ScanResult>();
	}

	// 获取WIFI锁
	public void acquireWifiLock() {
		wifiLock.acquire();
	}

	public int getWifiState() {
		return wifiManager.getWifiState();
	}

	public void disableWifi() {
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
	}

	public void createWifiLock() {
		wifiLock = wifiManager.createWifiLock("Test");
	}

	public boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo.isConnected();
	}

	public String getBssid() {
		return (connectionInfo == null) ? "NULL" : connectionInfo.getBSSID();
	}

	// 得到配置好的网络
	public List<WifiConfiguration> getConfiguredNetworks() {
		// Holds what the last refreshScanResults read, and stays null until that method has run
		// once.
		return configuredNetworks;
	}

	public int getIpAddress() {
		return (connectionInfo == null) ? 0 : connectionInfo.getIpAddress();
	}

	// 得到MAC地址
	public String getMacAddress() {
		return (connectionInfo == null) ? "NULL" : connectionInfo.getMacAddress();
	}

	// 得到最高的优先级
	public int getMaxPriority() {
		// Starting from 0 means an empty list, or one holding only negative priorities, yields 0.
		int priority = 0;
		List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		for (WifiConfiguration wifiConfiguration : configuredNetworks) {
			if (wifiConfiguration.priority > priority) {
				priority = wifiConfiguration.priority;
			}
		}
		return priority;
	}

	public int getNetworkId() {
		return (connectionInfo == null) ? 0 : connectionInfo.getNetworkId();
	}

	public String getConnectionInfoString() {
		return (connectionInfo == null) ? "NULL" : connectionInfo.toString();
	}

	/**
	 * Applies the same filter as getUniqueResults, but only to 2.4 GHz results.
	 */
	public ArrayList<ScanResult> getUniqueResults2g() {
		ArrayList<ScanResult> uniqueResults = new ArrayList<ScanResult>();
		for (ScanResult scanResult : scanResults2g) {
			// 不是ad hoc的那些网络，并且不是重复的SSID就添加到结果中
			if (!TextUtils.isEmpty(scanResult.SSID) && !scanResult.capabilities.contains("[IBSS]")
					&& !isDuplicateResult(uniqueResults, scanResult)) {
				uniqueResults.add(scanResult);
			}
		}
		return uniqueResults;
	}

	/**
	 * Keeps the first result in scan order for each SSID and capabilities pair, and drops hidden
	 * (empty SSID) and ad hoc entries. For example, two "Home" APs with "[WPA2-PSK-CCMP][ESS]"
	 * become one entry, while a "Home" with "[ESS]" is kept separately.
	 */
	public ArrayList<ScanResult> getUniqueResults() {
		ArrayList<ScanResult> uniqueResults = new ArrayList<ScanResult>();
		for (ScanResult scanResult : allScanResults) {
			// 不是ad hoc的那些网络，并且不是重复的SSID就添加到结果中
			if (!TextUtils.isEmpty(scanResult.SSID) && !scanResult.capabilities.contains("[IBSS]")
					&& !isDuplicateResult(uniqueResults, scanResult)) {
				uniqueResults.add(scanResult);
			}
		}
		return uniqueResults;
	}

	public StringBuilder buildScanResultsString() {
		StringBuilder scanResultsString = new StringBuilder();

		// 遍历ScanResults列表，拼接成字符串
		for (int i = 0; i < scanResultList.size(); ++i) {
			// Numbering is 1-based, so the first entry is written as "Index_1:" followed by the
			// ScanResult's toString and a newline.
			scanResultsString.append(new StringBuilder("Index_").append((new Integer(i + 1)).toString()).append(":").toString());
			scanResultsString.append(((scanResultList.get(i)).toString()));
			scanResultsString.append("\n");
		}
		return scanResultsString;
		// 返回字符串
	}

	// 打开WIFI
	public void enableWifi() {
		if (!wifiManager.isWifiEnabled()) {
			// 如果WIFI处于关闭状态，则打开WIFI
			wifiManager.setWifiEnabled(true);
		}
	}

	// 重新获得WIFI锁
	public void renewWifiLock() {
		// Checking isHeld avoids stacking another acquire on a lock that is already held.
		if (!wifiLock.isHeld()) {
			// 如果WIFI锁为未锁定状态
			wifiLock.acquire();
			// 获得WIFI锁
		}
	}

	// 刷新范围内WIFI网络
	public void refreshScanResults() {
		// 启动WIFI扫描
		wifiManager.startScan();
		// Each list is replaced with a new instance, so a list a caller obtained earlier keeps its
		// old contents rather than being cleared under it.
		scanResults2g.clear();
		scanResults2g = null;
		scanResults2g = new ArrayList<ScanResult>();

		otherBandResults.clear();
		otherBandResults = null;
		otherBandResults = new ArrayList<ScanResult>();

		allScanResults.clear();
		allScanResults = null;
		allScanResults = new ArrayList<>();

		// 得到扫描结果
		List<ScanResult> results = null;
		try {
			// startScan only requests a scan, so this reads the results the system already has,
			// which may come from an earlier scan.
			results = wifiManager.getScanResults();
			if (results != null) {
				for (ScanResult scanResult : results) {
					// A frequency strictly between 2400 and 2500 MHz counts as 2.4 GHz. For
					// example, 2437 goes to scanResults2g and 5180 goes to otherBandResults, and
					// both are also added to allScanResults.
					if (scanResult.frequency > 2400 && scanResult.frequency < 2500) {
						scanResults2g.add(scanResult);
					} else {
						otherBandResults.add(scanResult);
					}
					allScanResults.add(scanResult);
				}
			}
		} catch (Exception e) {
			// A failure is only printed, and the configured networks below are still read.
			e.printStackTrace();
		}
		// 得到配置好的网络连接
		configuredNetworks = wifiManager.getConfiguredNetworks();
	}

	public boolean isDuplicateResult(List<ScanResult> scanResults, ScanResult scanResult) {
		for (ScanResult scanResult2 : scanResults) {
			// Two results match only when the SSID and the whole capabilities string are equal, so
			// the same SSID with different security counts as distinct.
			if (!TextUtils.isEmpty(scanResult2.SSID) && scanResult2.SSID.equals(scanResult.SSID) && scanResult2.capabilities.equals(scanResult.capabilities)) {
				return true;
			}
		}
		return false;
	}

	public String getConnectedBssid(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo.isConnected()) {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			return wifiInfo.getBSSID();
		} else {
			// An empty string means Wi-Fi is not connected, unlike getBssid, which falls back to
			// "NULL".
			return "";
		}
	}

	public String getConnectedSsid(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo.isConnected()) {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			String ssid = wifiInfo.getSSID();
			// The platform reports SSIDs wrapped in double quotes, so "\"Home\"" becomes Home; the
			// length check stops a lone quote character from being stripped.
			if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
				// strip out extra quotes
				ssid = ssid.substring(1, ssid.length() - 1);
			}
			return ssid;
		} else {
			return "";
		}
	}

	public int getConnectedNetworkId(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo.isConnected()) {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			return wifiInfo.getNetworkId();
		}
		// -1 signals that Wi-Fi is not connected.
		return -1;
	}

	public int addAndEnableNetwork(WifiConfiguration config) {
		int newId = wifiManager.addNetwork(config);
		// Passing true asks the platform to connect to this network and disable the other saved
		// ones. The id from addNetwork is returned as is.
		wifiManager.enableNetwork(newId, true);
		return newId;
	}

	public void disconnect() {
		wifiManager.disconnect();
	}

	public void disableNetwork(int networkId) {
			wifiManager.disableNetwork(networkId);
			wifiManager.disconnect();
	}

	public WifiInfo getConnectedWifiInfo(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo.isConnected()) {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			return wifiMan.getConnectionInfo();
		}
		return null;
	}

	public SecurityType getSecurityType(ScanResult ap) {
		String scanCapabilities = ap.capabilities;
		// WPA or WPS is tested before WEP, so "[WPA2-PSK-CCMP][WPS][ESS]" yields WPA2,
		// "[WEP][ESS]" yields WEP and "[ESS]" yields OPEN.
		if (scanCapabilities.contains("WPA") || scanCapabilities.contains("WPS")){//"WPA2-PSK-CCMP+TKIP", "WPS", "WPA-PSK-CCMP+TKIP"
			return SecurityType.WPA2;
		} else if (scanCapabilities.contains("WEP")){
			return SecurityType.WEP;
		} else {
			return SecurityType.OPEN;
		}
	}

	public static boolean isValidWepKey(String key) {
		// Only 10, 26 or 58 characters are accepted, so "0123456789" passes the length test and
		// then the hex test, while "abc" is rejected before any hex check.
		int len = key.length();
		// WEP-40, WEP-104, and some vendors using 256-bit WEP (WEP-232?)
		if (len != 10 && len != 26 && len != 58) {
			return false;
		}
		return isHexString(key);
	}

	public void removeSavedNetwork(String ssid) {
		WifiConfiguration c = findConfiguredNetwork(ssid);
		if (c != null) {
			// Nothing is removed when no saved network matches.
			wifiManager.removeNetwork(c.networkId);
		}
	}

	public boolean isConnectedTo(Context context, String ssid) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo.isConnected()) {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			// Compares against getSSID unchanged, without the quote stripping done in
			// getConnectedSsid.
			return ssid.equals(wifiInfo.getSSID());
		} else {
			return false;
		}
	}

	public WifiConfiguration findConfiguredNetwork(String ssid) {
		List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		for (WifiConfiguration c : configuredNetworks) {
			// Saved SSIDs are stored quoted, so the plain name is wrapped before comparing, and
			// the first match is returned.
			if (c.SSID.equals("\"" + ssid + "\"")) {
				return c;
			}
		}
		return null;
	}

	public WifiConfiguration createWifiConfiguration(String ssID, String passWord, CipherType cipherType) {
		WifiConfiguration wifiConfig = new WifiConfiguration();

		// Clearing every bitset first means only the bits set for the chosen cipher type below end
		// up in the configuration. WIFICIPHER_INVALID matches no branch and leaves just the quoted
		// SSID.
		wifiConfig.allowedAuthAlgorithms.clear();
		wifiConfig.allowedGroupCiphers.clear();
		wifiConfig.allowedKeyManagement.clear();
		wifiConfig.allowedPairwiseCiphers.clear();
		wifiConfig.allowedProtocols.clear();
		wifiConfig.SSID = "\"" + ssID + "\"";

		if (cipherType == CipherType.WIFICIPHER_NOPASS) {
			wifiConfig.wepKeys[0] = "";
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wifiConfig.wepTxKeyIndex = 0;
		}
		if (cipherType == CipherType.WIFICIPHER_WEP) {
			if (!TextUtils.isEmpty(passWord)) {
				// A valid hex key such as "1234567890" is stored raw, while "secret" is stored as
				// "\"secret\"".
				if (isValidWepKey(passWord)) {
					// Hex passwords typically don't need double-quotes
					wifiConfig.wepKeys[0] = passWord;
				} else {
					// Ascii passwords typically must be surrounded by double-quotes
					wifiConfig.wepKeys[0] ="\""+passWord+"\"";
				}
			}

			wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wifiConfig.wepTxKeyIndex = 0;
		}
		if (cipherType == CipherType.WIFICIPHER_WPA) {
			// The passphrase is always quoted, and both TKIP and CCMP are allowed for group and
			// pairwise ciphers so either kind of access point matches.
			wifiConfig.preSharedKey = "\""+passWord+"\"";
			wifiConfig.hiddenSSID = true;
			wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			// WPA_CCMP变量
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wifiConfig.status = WifiConfiguration.Status.ENABLED;
		}
		
		return wifiConfig;
	}

	public static boolean isHexString(String key) {
		for (int i = key.length() - 1; i >= 0; i--) {
			final char c = key.charAt(i);
			// Accepts 0-9 and A-F in either case; scanning from the end stops at the first non-hex
			// character.
			if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'F' || c >= 'a' && c <= 'f')) {
				return false;
			}
		}
		return true;
	}

	public boolean isSecured(ScanResult scanResult) {
		// Any capabilities string containing WEP, PSK or EAP counts as secured, so "[ESS]" alone
		// is open.
		return scanResult.capabilities.contains("WEP") || scanResult.capabilities.contains("PSK") || scanResult.capabilities.contains("EAP");
	}

	public enum CipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
	}
	
}
