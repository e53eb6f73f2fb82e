package standin.tv;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in (not part of the app) for the TV's audio part on TCP 39999: accepts the players' audio
 * streams (frames of a 4-byte length and the bytes) one after another and counts what arrives.
 */
public class AudioSinkTv {
    public int port = 39999;
    public ServerSocket server;
    public volatile int streams, frames;
    public volatile long bytes;

    public void start() throws IOException {
        server = new ServerSocket(port);
        new Thread(this::acceptLoop, "audio-sink-tv").start();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                streams++;
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    bytes += frame.length;
                    frames++;
                }
            } catch (IOException ignored) {
                // stream ended: wait for the next one
            }
        }
    }
}
