/*
 * On any broadcast it receives, starts MainActivity with the boolean extra fromService set to
 * true.
 */
package cn.com.welrara.tnsh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.welrara.tnsh.ui.MainActivity;

/**
 * 用户点击了推送通知：打开消息页
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("fromService", true);
        // A receiver's Context is not an Activity, so starting one from it needs a new task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
