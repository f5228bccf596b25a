/*
 * Shows one avatar image per participant of a call list in a RecyclerView, taking each avatar from
 * the local user table or, for user ID 0, from a ChatUser built on the context. A one-permit
 * semaphore guards the item list so that binding, counting and swapping the list do not overlap.
 * Each path that is interrupted while waiting prints the stack trace and skips its work.
 */
package de.cytelin.secom.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.syvolio.R;
import de.syvolio.database.ChatDatabase;
import de.cytelin.secom.wrapper.cp2psl.IChat;
import de.cytelin.secom.wrapper.cp2psl.impl.CallListItem;
import de.cytelin.secom.wrapper.cp2psl.impl.ChatUser;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class MucCallUsersAdapter extends RecyclerView.Adapter<MucCallUsersAdapter.ViewHolder>
{
    private ArrayList<CallListItem> items;
    /**
     * One permit makes this a mutual-exclusion lock; every method acquires and releases it within
     * the same call and never holds it across calls.
     */
    private Semaphore dataLock = new Semaphore(1);

    private ChatDatabase chatAccess;
    private Context context;

    class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView avatarView;

        ViewHolder(ImageView itemView)
        {
            super(itemView);
            this.avatarView = itemView;
        }
    }

    public MucCallUsersAdapter(Context context, ChatDatabase chatAccess, ArrayList<CallListItem> items)
    {
        // A null list is replaced here so that getItemCount reports 0 instead of failing on a
        // freshly built adapter.
        if (items == null)
            items = new ArrayList<>();
        this.items = items;
        this.chatAccess = chatAccess;
        this.context = context;
    }

    public ChatDatabase getChatAccess() { return chatAccess; }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        try
        {
            dataLock.acquire();
            try
            {
            CallListItem m = items.get(position);

            if (m != null)
            {
                IChat user = null;
                // ID 0 marks the local user, whose avatar comes from a ChatUser rather than the
                // database; when no user is found the view keeps whatever image it already shows.
                if (m.getUserID() == 0)
                {
                    // this is self
                    user = new ChatUser(context);
                }
                else
                    user = chatAccess.getUserTable().getUserById(m.getUserID());

                if (user != null && holder.avatarView != null)
                {
                    holder.avatarView.setImageBitmap(user.getAvatar());
                }
            }
            }
            finally { dataLock.release(); }
        }
        catch (InterruptedException ex) { ex.printStackTrace(); }
    }

    public void setItems(ArrayList<CallListItem> items)
    {
        try
        {
            // Only the reference is swapped under the lock; no change notification is sent from
            // here.
            dataLock.acquire();
            this.items = items;
            dataLock.release();
        }
        catch (InterruptedException e) { e.printStackTrace(); }
    }

    @Override
    public int getItemCount()
    {
        // Stays 0 if the wait for the lock is interrupted, so the list then appears empty for that
        // pass.
        int ret = 0;
        try
        {
            dataLock.acquire();
            ret = items.size();
            dataLock.release();
        }
        catch (InterruptedException e) { e.printStackTrace(); }
        return ret;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The root of the inflated layout must be an ImageView, otherwise this cast throws
        // ClassCastException.
        return new ViewHolder((ImageView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_call_group_user, parent, false));
    }
}
