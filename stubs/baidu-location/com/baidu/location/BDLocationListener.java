// Stand-in for Baidu location SDK's BDLocationListener: receives the device's location fixes.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
