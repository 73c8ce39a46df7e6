/*
 * Holds the reply to a bridge exchange: a queue of byte buffers to send, an optional delay and an
 * error message whose presence marks failure.
 */
package com.zenvolio.app.module.bluetooth.model;

import java.nio.ByteBuffer;
import java.util.LinkedList;

public class BridgeResponse
{

    /**
     * Buffers in the order add received them. getSend hands out this same list, not a copy.
     */
    private final LinkedList<ByteBuffer> send = new LinkedList<>();
    private String error_message;
    private long delay;

    public BridgeResponse()
    {
    }

    public boolean hasError()
    {
        return error_message != null;
    }


    public void add(ByteBuffer in)
    {
        send.add(in);
    }

    /**
     * A delay of zero or below means send right away.
     */
    public boolean shouldDelay()
    {
        return delay > 0;
    }


    public LinkedList<ByteBuffer> getSend()
    {
        return send;
    }

    public String getError_message()
    {
        return error_message;
    }

    public long getDelay()
    {
        return delay;
    }

    public void setDelay(long delay)
    {
        this.delay = delay;
    }
}
