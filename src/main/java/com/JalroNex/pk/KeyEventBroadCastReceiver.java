/*
 * Listens for the system broadcast that closes system dialogs and checks its "reason" extra. For
 * Home, long-press Home, lock and power reasons it leaves the match and tells native code the
 * connection is gone. MatchVSHelper.init registers it.
 */
package com.JalroNex.pk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KeyEventBroadCastReceiver extends BroadcastReceiver {  
    /**
     * Extra key read from the broadcast; the four constants below are the only values acted on.
     */
    static final String SYSTEM_REASON = "reason";  
    static final String SYSTEM_HOME_KEY = "homekey"; // home 键  
    static final String SYSTEM_RECENT_APPS = "recentapps"; // 长按 home  
    static final String SYSTEM_LOCK = "lock"; // 锁屏键  
    static final String SYSTEM_GLOBALACTIONS = "globalactions"; //  power键  
  
    /**  
     * 监听home键&power键等  
     */  
    @Override  
    public void onReceive(Context context, Intent intent) {  
        String action = intent.getAction();  
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {  
            String reason = intent.getStringExtra(SYSTEM_REASON);  
            System.out.println("reason："+reason);
            // The null check covers a broadcast sent without the extra; any reason other than
            // these four is ignored.
            if (reason != null && (reason.equals(SYSTEM_HOME_KEY) || reason.equals(SYSTEM_RECENT_APPS)
                    || reason.equals(SYSTEM_LOCK) || reason.equals(SYSTEM_GLOBALACTIONS))) {  
                // Home、长按Home、锁屏、Power键时都退出对战  
                System.out.println("home key处理点");
                // exitLobby also exits the room, so both connection loops are stopped before
                // native code gets onDisconnect.
                MatchVSHelper.exitLobby();
                MatchVSHelper.onDisconnect();
            }  
        }  
    }  
}
