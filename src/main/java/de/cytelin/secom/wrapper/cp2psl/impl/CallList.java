/*
 * Holds the participant rows of a group call, added through the package-private addItem, and
 * answers filtered queries over them. getAccepted and getWaiting build a new list on each call, so
 * callers can keep or change the result without touching the rows held here. getAccepted drops
 * rows that have hung up.
 */
package de.cytelin.secom.wrapper.cp2psl.impl;

import java.util.ArrayList;
import java.util.Iterator;

public class CallList
{
    private final ArrayList<CallListItem> m_list = new ArrayList<>();

    CallList()
    {

    }

    void addItem(CallListItem item)
    {
        m_list.add(item);
    }

    public ArrayList<CallListItem> getAccepted()
    {
        ArrayList<CallListItem> result = new ArrayList<>();
        Iterator<CallListItem> it = m_list.iterator();
        while (it.hasNext())
        {
            CallListItem item = it.next();
            if (item.isAccepted() && !item.isHung())
            {
                result.add(item);
            }
        }
        return result;
    }

    public int getSpeakingUser()
    {
        Iterator<CallListItem> it = m_list.iterator();
        while (it.hasNext())
        {
            CallListItem item = it.next();
            if (item.isSpeaking())
            {
                return item.getUserID();
            }
        }
        // Returns the id of the first speaking row, or -1 when there is none, including when the
        // list is empty.
        return -1;
    }

    public ArrayList<CallListItem> getWaiting()
    {
        ArrayList<CallListItem> result = new ArrayList<>();
        Iterator<CallListItem> it = m_list.iterator();
        while (it.hasNext())
        {
            CallListItem item = it.next();
            // Hung is not checked here, so a row that was never accepted but has hung up still
            // counts as waiting.
            if (!item.isAccepted())
            {
                result.add(item);
            }
        }
        return result;
    }
}
