package com.lorvilia;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Streams the players' decoded audio frames to the receiver over TCP. A sender thread opens the
 * connection and writes each frame in order as a 4-byte big-endian length and its bytes.
 */
public class AudioStreamer implements Runnable {
    public Context context;
    public String host;
    public int port;
    public final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    public volatile Thread worker;

    public AudioStreamer(Context context) {
        this.context = context;
    }

    public void connect(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public synchronized void start() {
        if (worker == null) {
            worker = new Thread(this, "audio-streamer");
            worker.start();
        }
    }

    /** Queues the first size bytes of data; the player reuses its buffer, so they are copied. */
    public void write(byte[] data, int size) {
        // Frames written before start or after stop are dropped.
        if (worker != null) {
            frames.offer(Arrays.copyOf(data, size));
        }
    }

    /** Drops the frames not sent yet. */
    public void flush() {
        frames.clear();
    }

    /** Ends the connection and opens a new one, so the receiver starts a fresh stream. */
    public void restart() {
        // The old thread may still be closing its socket while the new one connects.
        stop();
        start();
    }

    public synchronized void stop() {
        Thread t = worker;
        // Clearing worker before the interrupt ends the old thread's loop. It also stops that
        // thread from clearing a worker set later.
        worker = null;
        if (t != null) {
            t.interrupt();
        }
        frames.clear();
    }

    public void release() {
        stop();
        context = null;
    }

    @Override
    public void run() {
        Thread self = Thread.currentThread();
        try (Socket socket = new Socket()) {
            // The connect gives up after 3 seconds. The thread then ends, and nothing is sent
            // until the next start.
            socket.connect(new InetSocketAddress(host, port), 3000);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            while (worker == self) {
                byte[] frame = frames.take();
                // A 4096-byte frame goes out as 00 00 10 00 followed by its 4096 bytes.
                out.writeInt(frame.length);
                out.write(frame);
                // Frames collect in the buffer while more are queued, and are flushed only once
                // the queue is empty.
                if (frames.isEmpty()) {
                    out.flush();
                }
            }
        } catch (IOException | InterruptedException e) {
            // The stream ends with its connection; a restart opens a new one.
        }
        synchronized (this) {
            // The field is cleared only if no newer thread has taken it, so a restart's worker
            // stays set.
            if (worker == self) {
                worker = null;
            }
        }
    }
}
