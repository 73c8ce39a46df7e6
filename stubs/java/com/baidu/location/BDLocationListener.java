// Stand-in for Baidu's location SDK (not served by any registry; the location is a device):
// only the members the app calls. See README.md.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
