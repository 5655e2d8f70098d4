/*
 * Stand-in for the maker's messaging client (com.evveno.cocolibrary.COCO), which can't be had:
 * it connects to the host and port it is given, sends each posted JSON as one line and hands each
 * line that comes back to the listener on the main thread.
 */
package com.evveno.cocolibrary;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class COCO {

    private static final String TAG = "COCO";
    private static final COCO DEFAULT = new COCO();

    public interface OnMessageListener {
        void onMessage(String message);
    }

    /** Connecting, sending and closing run here one after another, in the order they are asked. */
    private final ExecutorService mSender = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private Socket mSocket;
    private Writer mWriter;

    public static COCO getDefault() {
        return DEFAULT;
    }

    public void connect(String host, int port, OnMessageListener listener) {
        disconnect();
        mSender.execute(() -> {
            try {
                Socket socket = new Socket(host, port);
                mSocket = socket;
                mWriter = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                Thread reader = new Thread(() -> read(socket, listener), TAG + "-reader");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                Log.e(TAG, "connect " + host + ":" + port, e);
            }
        });
    }

    /** Sends one JSON message; without a connection it is dropped. */
    public void post(String json) {
        mSender.execute(() -> {
            if (mWriter == null) {
                return;
            }
            try {
                mWriter.write(json + "\n");
                mWriter.flush();
            } catch (IOException e) {
                Log.e(TAG, "post", e);
            }
        });
    }

    public void disconnect() {
        mSender.execute(() -> {
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "disconnect", e);
            }
            mSocket = null;
            mWriter = null;
        });
    }

    private void read(Socket socket, OnMessageListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String message = line;
                main.post(() -> listener.onMessage(message));
            }
        } catch (IOException e) {
            Log.i(TAG, "connection closed: " + e.getMessage());
        }
    }
}
