/*
 * Holds sent and received byte counters for one service tag, along with a reference count and a
 * weight. The default weight Integer.MAX_VALUE marks a record that measures total traffic, which
 * measureTotal reports.
 */
package com.belmelio.sdk.core.util.network;

import java.io.Serializable;

class TrafficRecord implements Serializable {
    private final String mServiceTag;
    private int mCount;
    private long mTx;
    private long mRx;
    private final int mWeight;

    TrafficRecord(String serviceTag) {
        this(serviceTag, Integer.MAX_VALUE);
    }


    TrafficRecord(String serviceTag, int weight) {
        mServiceTag = serviceTag;
        mWeight = weight;
        // A new record already counts its creator as one reference.
        mCount = 1;
    }


    synchronized int incCount() {
        return ++mCount;
    }


    /**
     * The returned value is clamped at 0, while the field itself keeps decrementing.
     */
    synchronized int decCount() {
        return Math.max(--mCount, 0);
    }



    String getServiceTag() {
        return mServiceTag;
    }


    /**
     * Negative values are ignored, and the previous count is kept.
     */
    TrafficRecord setSentBytes(long bytes) {
        if (bytes >= 0) {
            mTx = bytes;
        }
        return this;
    }


    TrafficRecord setReceivedBytes(long bytes) {
        if (bytes >= 0) {
            mRx = bytes;
        }
        return this;
    }


    /**
     * Adding a negative delta can lower the count, but never below 0.
     */
    TrafficRecord incSentBytes(long bytes) {
        mTx += bytes;
        mTx = Math.max(0, mTx);
        return this;
    }


    TrafficRecord incReceivedBytes(long bytes) {
        mRx += bytes;
        mRx = Math.max(0, mRx);
        return this;
    }


    long getSentBytes() {
        return mTx;
    }


    long getReceivedBytes() {
        return mRx;
    }


    long getTotalBytes() {
        return mRx + mTx;
    }


    boolean measureTotal() {
        return mWeight == Integer.MAX_VALUE;
    }


    int getWeight() {
        return mWeight;
    }
}
