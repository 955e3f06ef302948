// Stand-in for the second ad SDK's video listener type: the app only ever clears it (passes null).
package com.qq.e.ads.nativ;

public interface NativeExpressMediaListener {
}
