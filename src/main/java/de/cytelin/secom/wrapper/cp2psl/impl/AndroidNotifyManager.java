/*
 * Turns notification requests from native code into Android notifications and refresh broadcasts
 * through NotificationHelper. Each notification opens LockedScreen with the chat id, stored under
 * "Muc" for a group or "ChatUser" otherwise. A message notification with no text gets a fallback
 * text chosen by its content type.
 */
package de.cytelin.secom.wrapper.cp2psl.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import de.syvolio.R;
import de.cytelin.secom.LockedScreen;
import de.cytelin.secom.basics.ImageUtils;
import de.cytelin.secom.basics.NotificationHelper;
import de.cytelin.secom.messaging.impl.EMessagetype;
import de.cytelin.secom.wrapper.cp2psl.IChat;
import de.cytelin.secom.wrapper.cp2psl.INotifyManager;
import de.cytelin.secom.wrapper.cp2psl.IUser;
import de.cytelin.secom.wrapper.cp2psl.NotifyType;

public class AndroidNotifyManager implements INotifyManager
{

    private final Context context;


    public AndroidNotifyManager(Context context)
    {
        this.context = context;
    }

    private PendingIntent getChatIntent(IChat chat)
    {
        Intent intent = new Intent(context, LockedScreen.class);
        intent.putExtra((chat.isMuc()) ? "Muc" : "ChatUser", chat.getId());
        return NotificationHelper.createActivityPendingIntent(intent, context);
    }

    @Override
    public NotifyType getNotifyType(int typeId, long userId, long messageId, boolean isMuc, int directionId)
    {
        // Maps the raw numeric type and direction ids to their enum values.
        return new NotifyType(NotifyType.eType.getTypeByID(typeId), userId, messageId, isMuc, NotifyType.MESSAGE_DIRECTION.getDirectionByID(directionId));
    }

    @Override
    public void refreshActivities(NotifyType type)
    {
        // The type is not used; every call just sends the refresh broadcast.
        NotificationHelper.sendRefreshBroadcast();
    }

    @Override
    public void refreshActivitiesOrNotify(NotifyType type, int contentType, String text, IChat chat)
    {
        // Null or empty text is replaced by a label for the content type; for example, an empty
        // picture message shows the picture string. Text messages and unknown types both get the
        // no-info string.
        if ((text == null) || (text.isEmpty()))
        {
            if (contentType == EMessagetype.CHAT_MESSAGE_TEXT.getContentType())
            {
                text = context.getString(R.string.notification_no_info);
            }
            else if (contentType == EMessagetype.CHAT_MESSAGE_PIC.getContentType())
            {
                text = context.getString(R.string.picture);
            }
            else if (contentType == EMessagetype.CHAT_MESSAGE_AUD.getContentType())
            {
                text = context.getString(R.string.sound);
            }
            else if (contentType == EMessagetype.CHAT_MESSAGE_VID.getContentType())
            {
                text = context.getString(R.string.video);
            }
            else if (contentType == EMessagetype.CHAT_MESSAGE_GPS.getContentType())
            {
                text = context.getString(R.string.gps);
            }
            else if (contentType == EMessagetype.CHAT_MESSAGE_VCARD.getContentType())
            {
                text = context.getString(R.string.vcard);
            }
            else
            {
                text = context.getString(R.string.notification_no_info);
            }
        }

        // The avatar is decoded only when the chat reports one and its data is non-null. The
        // message id comes from the NotifyType.
        NotificationHelper.notifyMessage(context, (chat.hasAvatar() && (chat.getAvatarData() != null)) ? ImageUtils.decodeBytes(chat.getAvatarData()) : null,
                text, chat.getName(), getChatIntent(chat), chat.isMuc(), chat.getId(), type.getMessageID());

    }

    @Override
    public void refreshActivitiesOrNotifyCall(int reason, IUser user)
    {
        // Call notifications and the call are stopped first. Every reason except 21 then posts the
        // call-lost notice with message id 0, and the IUser is passed to getChatIntent as the
        // chat.
        NotificationHelper.stopCallNotifications(context);
        NotificationHelper.stopCall(context);
        if (reason != 21)
        {
            NotificationHelper.notifyMessage(context, null, context.getString(R.string.chat_call_lost), user.getName(),
                    getChatIntent(user),  false, user.getId(), 0);
        }
    }

    @Override
    public void refreshActivitiesOrNotifySize(IUser user, long maxSize, long realSize)
    {
        // maxSize and realSize are not used. The notice uses the user's avatar as is, with no
        // decoding.
        NotificationHelper.notifyMessage(context, user.getAvatar(), context.getString(R.string.downloadable), user.getName(),
                getChatIntent(user), false, user.getId(), 0);
    }


    @Override
    public boolean isCallActive()
    {
        return NotificationHelper.isInCommunicationMode(context);
    }
}
