// Stand-in for the Pollfish survey SDK (a listener it calls back).
package com.pollfish.interfaces;

public interface PollfishOpenedListener {
    void onPollfishOpened();
}
