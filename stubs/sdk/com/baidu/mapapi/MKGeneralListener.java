// Stand-in for the Baidu map SDK's general (network/key state) listener type that
// BMapManager.init takes as its second argument. The app passes null and this stand-in
// reports nothing through it, so it declares no callbacks.
package com.baidu.mapapi;

public interface MKGeneralListener {
}
