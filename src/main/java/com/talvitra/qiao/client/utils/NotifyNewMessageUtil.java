package com.talvitra.qiao.client.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.talvitra.qiao.client.MainActivity;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EasyUtils;

public class NotifyNewMessageUtil {

    /** 标识  */
    private static final int notifiId =11;
    /**
     * 消息通知栏管理类
     */
    private NotificationManager notificationManager;
    // 上下文
    private Context mContext=null;

    /**
     * Looks up the notification service once; every later notify and cancel goes through this
     * manager.
     */
    public NotifyNewMessageUtil(Context context){
        mContext=context;
        notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    private static NotifyNewMessageUtil mUtil=null;

    /**
     * Only the application context of the first context passed is kept, so no screen is held; later
     * calls return the same instance and ignore their argument.
     */
    public static NotifyNewMessageUtil getIntance(Context context){
        if (mUtil==null){
            mUtil=new NotifyNewMessageUtil(context.getApplicationContext());
        }
        return  mUtil;
    }

    /**
     * 来新消息通知提醒
     */
    public void notifyNewMessage(EMMessage vmessage){
        // 仅在前台时提醒
        if (EasyUtils.isAppRunningForeground(mContext)){
        NotificationCompat.Builder mBuilder=new NotificationCompat.Builder(mContext)
                     //状态栏上的消息通知图标
                     .setSmallIcon(mContext.getApplicationInfo().icon)
                     //消息来的时间戳
                     .setWhen(System.currentTimeMillis())
                     // 当用户处理完成时,关闭
                     .setAutoCancel(true);



        // Only a text message has a JSON body with the content; another type shows no text.
        String messageStr ="";

        // 正则表达式取出表情
        if(EMMessage.Type.TXT==vmessage.getType()){
            TextMessageBody txtBody = (TextMessageBody) vmessage.getBody();
            messageStr =ResultUitl.jsonToMap(txtBody.getMessage()).get("content")+"";
            // Emoji codes are "f" plus two digits, so "hi f01" is shown as "hi [表情]".
            messageStr=messageStr.replaceAll("f[0-9]{2}","[表情]");
        }
        //通知栏下来时,滚动显示的文字
        mBuilder.setTicker(vmessage.getFrom()+": "+messageStr);


        //点击之后的效果
        Intent  intent=new Intent(mContext, MainActivity.class);
        //打开一个新的Activity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // NEW_TASK lets the intent start an activity from a non-Activity context. notifiId is also
        // the request code, and FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pi=PendingIntent.getActivity(mContext, notifiId,
                                                   intent, PendingIntent.FLAG_ONE_SHOT);

        mBuilder.setContentIntent(pi);

        Notification notification=mBuilder.build();

        // The previous notice is cancelled first, so the new one alerts again and stays shown.
        notificationManager.cancel(notifiId);
        notificationManager.notify(notifiId, notification);

        }

    }



}
