/*
 * Runs the worker thread of a TcpClient and reaches its fields through TcpClient's static
 * accessors. On each pass it opens a connection if there is none, and waits two seconds on the
 * client's monitor after a failed attempt. Once the peer has marked the link ready, it sends the
 * queued command. It then polls the selector briefly and hands any received bytes to the client's
 * frame parser. A read or write error closes the channel, which sends the next pass back to
 * reconnecting.
 */
package app.stream.tcp;

import app.discovery.RecordController;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.util.Iterator;

public class ConnectionLoop implements Runnable {
    public final TcpClient client;

    public ConnectionLoop(TcpClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        // Uses Android's foreground thread priority for the whole life of this worker.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
        while (TcpClient.isRunning(client)) {
            if (TcpClient.getChannel(client) == null) {
                TcpClient.tryOpen(client);
            }
            // tryOpen can spend about 12 s in its connect loop, and stop may clear running in the
            // meantime, so the loop exits here instead of waiting again.
            if (!TcpClient.isRunning(client)) {
                return;
            }
            if (TcpClient.getChannel(client) == null) {
                try {
                    synchronized (client) {
                        // The two-second pause between failed attempts ends early when connect,
                        // stop or sendCommand notifies the client.
                        client.wait(2000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }
            byte cmd = TcpClient.getPendingCmd(client);
            // Commands stay queued until the parser sets ready on the peer's 0x99 reply.
            if (cmd != 0 && TcpClient.getReady(client)) {
                client.buildCommand(TcpClient.getSendBuffer(client), cmd);
                // The built command is moved to prevCmd before sending so a 0x77 reply can be
                // matched to the command it answers; one queued meanwhile stays pending.
                TcpClient.setPrevCmd(client, cmd);
                synchronized (client) {
                    // The command is cleared only if it is unchanged, because sendCommand may have
                    // stored a newer one since it was read at the top of this pass, and that one
                    // must stay pending.
                    if (TcpClient.getPendingCmd(client) == cmd) {
                        TcpClient.setPendingCmd(client, (byte) 0);
                    }
                }
                try {
                    int nwrite = TcpClient.getChannel(client).write(TcpClient.getSendBuffer(client));
                    if (nwrite < 0) {
                        TcpClient.closeChannel(client);
                    } else if (TcpClient.getPrevCmd(client) == (byte) 0x13 && TcpClient.getPort(client) > 0) {
                        RecordController.getInstance().postMessageWithArg(4097, TcpClient.getPort(client), null);
                        RecordController.getInstance().postMessage(8194, null);
                    }
                } catch (Exception ignored) {
                    TcpClient.closeChannel(client);
                }
            }
            // A failed write has closed the channel, so this pass skips reading and returns to the
            // reconnect step.
            if (TcpClient.getChannel(client) == null) {
                continue;
            }
            try {
                // If nothing is ready within 20 ms, the thread waits up to 40 ms more on the
                // client monitor; sendCommand's notify cuts that wait short so a new command goes
                // out promptly.
                if (TcpClient.getSelector(client).select(20) <= 0) {
                    try {
                        synchronized (client) {
                            client.wait(40);
                        }
                    } catch (InterruptedException e) {
                    }
                    continue;
                }

                Iterator<SelectionKey> i = TcpClient.getSelector(client).selectedKeys().iterator();
                while (i.hasNext()) {
                    SelectionKey selKey = i.next();
                    // Handled keys leave the selected set, or the next select would not count
                    // them and later reads would be missed.
                    i.remove();
                    if (!selKey.isValid()) {
                        continue;
                    }

                    if (selKey.isReadable()) {
                        try {
                            // sendBuffer also serves as the receive scratch: it is cleared, filled
                            // by read, flipped, and then copied by the parser into recvBuffer.
                            TcpClient.getSendBuffer(client).clear();

                            int nread = TcpClient.getChannel(client).read(TcpClient.getSendBuffer(client));
                            // A read of -1 means the peer ended the stream; a read of zero is
                            // treated the same way here.
                            if (nread < 1) {
                                TcpClient.closeChannel(client);
                            } else {
                                TcpClient.getSendBuffer(client).flip();
                                TcpClient.feed(client, TcpClient.getSendBuffer(client));
                            }
                        } catch (Exception e) {
                            TcpClient.closeChannel(client);
                        }
                    } else if (selKey.isWritable()) {
                        if (!TcpClient.isConnected(client)) {
                            try {
                                int nwrite = TcpClient.getChannel(client).write(TcpClient.getSendBuffer(client));
                                if (nwrite < 0) {
                                    TcpClient.closeChannel(client);
                                }
                            } catch (Exception e) {
                                TcpClient.closeChannel(client);
                            }
                        }
                    }

                    // stop handling keys once the channel has been closed
                    if (TcpClient.getChannel(client) == null) {
                        break;
                    }
                }
            } catch (IOException e) {
            } catch (CancelledKeyException e) {
                // A key cancelled by a close on another thread is printed and the loop goes on;
                // the next pass checks running and the channel again.
                e.printStackTrace();
            }
        }
    }
}
