/*
 * Feeds a RecyclerView with one avatar image per call participant. Each participant is looked up
 * by user id in the chat database. A single-permit semaphore guards the list reference, so
 * swapping the list through setCallList cannot interleave with a bind or a size read.
 */
package de.cytelin.secom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import de.syvolio.R;
import de.syvolio.database.ChatDatabase;
import de.cytelin.secom.wrapper.cp2psl.IChat;
import de.cytelin.secom.wrapper.cp2psl.impl.CallListItem;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class CallListAdapter extends RecyclerView.Adapter<CallListAdapter.AvatarViewHolder> {
    /**
     * A single-permit semaphore used as a mutex around every read or replacement of callList.
     */
    private final Semaphore lock = new Semaphore(1);
    private final Context context;
    private ArrayList<CallListItem> callList;
    private final ChatDatabase chatManager;

    public CallListAdapter(Context context, ChatDatabase chatManager, ArrayList<CallListItem> CallList) {
        // A null list is replaced by an empty one, so the item count starts at zero instead of
        // throwing.
        this.callList = (CallList == null) ? new ArrayList<>() : CallList;
        this.chatManager = chatManager;
        this.context = context;
    }

    public ChatDatabase getChatManager() {
        return chatManager;
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder holder, int position) {
        try {
            // If the wait for the lock is interrupted, the bind is skipped and the holder keeps
            // whatever image it had before.
            lock.acquire();
            try {
            CallListItem item = callList.get(position);

            IChat user = null;
            if (item != null) {

                // user id 0 stands for the local user
                if (item.getUserID() == 0) {
                    user = new ChatUser(context);
                } else {
                    // A lookup that returns null leaves the row's image unchanged.
                    user = chatManager.getUserTable().getUserById(item.getUserID());
                }

                if (user != null) {
                    ImageView img = null;
                    img = holder.avatar;

                    if (img != null) {
                        img.setImageBitmap(user.getAvatar());
                    }
                }
            }

            } finally {
                lock.release();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_call_group_user, parent, false);
        // The inflated layout's root must itself be an ImageView, or this cast throws.
        return new AvatarViewHolder((ImageView) v);
    }

    public void setCallList(ArrayList<CallListItem> list) {
        try {
            lock.acquire();
            callList = list;
            lock.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Stays 0 if the wait for the lock is interrupted, so the list then reports itself empty.
        int size = 0;
        try {
            lock.acquire();
            size = callList.size();
            lock.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return size;
    }

    class AvatarViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;

        AvatarViewHolder(ImageView itemView) {
            super(itemView);
            avatar = itemView;
        }
    }
}
