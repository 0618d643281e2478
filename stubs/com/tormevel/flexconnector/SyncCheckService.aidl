// Stand-in for FlexConnect's sync-check interface (FlexConnect is another app, not rebuilt here).
package com.tormevel.flexconnector;

interface SyncCheckService {
    int doCheck(int control);
}
