/*
 * Keeps a sliding window of tick times addressed by absolute position, where m_First is the
 * position held in slot 0 and m_Next is one past the newest. The methods are synchronized so
 * readers and the writer share the window consistently.
 */
package com.belbera.common;

import com.belbera.listener.ITickerListener;

public class OBelberaMasterTicker implements ITickerListener {
    int m_FrameSize;
    long m_First = 0;
    long m_Next = 0;
    long[] m_QuoteTicks;

    @Override
    public void onTick(int imsgtoken, int symtoken, int ticktoken, double val) {

    }

    private synchronized void addQuoteTick(long tick_datetime) {
        // when the buffer is full, drop the oldest frame
        if (m_Next - m_First == m_QuoteTicks.length) {
            m_First += m_FrameSize;
            System.arraycopy(m_QuoteTicks, m_FrameSize, m_QuoteTicks, 0, m_QuoteTicks.length - m_FrameSize);
        }
        m_QuoteTicks[(int) (m_Next - m_First)] = tick_datetime;
    }

    public synchronized long getQuoteTick(long pos) {
        // Positions already dropped give 0, and positions not yet stored give -1.
        if (pos < m_First) return 0;
        if (pos >= m_Next) return -1;
        return m_QuoteTicks[(int) (pos - m_First)];
    }

}
