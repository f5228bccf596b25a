/*
 * Records one participant's state in a group call: the user id plus accepted, hung and speaking
 * flags. All are fixed at construction and read by the filters in CallList.
 */
package de.cytelin.secom.wrapper.cp2psl.impl;

public class CallListItem
{

    private final int m_userID;
    private final boolean m_accepted;
    private final boolean m_hung;
    private final boolean m_speaking;

    CallListItem(final int userID, final boolean accepted, final boolean hung, final boolean speaking)
    {
        m_userID = userID;
        m_accepted = accepted;
        m_hung = hung;
        m_speaking = speaking;
    }

    public int getUserID()
    {
        return m_userID;
    }

    boolean isAccepted()
    {
        return m_accepted;
    }

    boolean isHung()
    {
        return m_hung;
    }

    boolean isSpeaking()
    {
        return m_speaking;
    }
}
