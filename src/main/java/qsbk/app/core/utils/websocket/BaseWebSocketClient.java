/*
 * Each connection is a Client whose callbacks run on the library's socket thread. Every callback
 * first checks that it is still the instance held in mClient, and every event it posts to the main
 * looper checks again, because disconnect() or a newer connect() may swap mClient in between. The
 * open event starts the heartbeat chain, and the close event clears mClient and stops it.
 * Subclasses supply the tag, the frame parser and the heartbeat body.
 */
package qsbk.app.core.utils.websocket;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.websocket.listener.OnMessageListener;

/**
 * A socket that reads each frame with parseMessage off the UI thread and hands the messages and
 * the connection events to the listener on the UI thread. While connected it sends a heartbeat
 * every 10 s. Each connect opens a new connection; events of a connection that was replaced or
 * closed by disconnect() are dropped.
 */
public abstract class BaseWebSocketClient {

    /**
     * In milliseconds, 10 * 1000 = 10000; this is both the first delay after the open and the gap
     * between later beats.
     */
    private static final long HEARTBEAT_INTERVAL = 10 * 1000;
    /**
     * Matches the close reason of a refused handshake; group 1 holds the digits of the HTTP
     * status.
     */
    private static final Pattern HTTP_STATUS = Pattern.compile("Invalid status code received: (\\d+)");

    protected ObjectMapper mObjectMapper = new ObjectMapper();
    protected BaseActivity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LinkedBlockingDeque<Object> mSendedQueue = new LinkedBlockingDeque<>();
    /**
     * The live connection, or null; volatile because both the socket thread and the main thread
     * read it.
     */
    private volatile Client mClient;
    private volatile boolean mConnecting;
    private OnMessageListener mListener;

    private final Runnable mHeartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Read once into a local, since disconnect() or a close may null mClient between the
            // check and the send.
            Client client = mClient;
            if (client != null && client.isOpen()) {
                client.send(mObjectMapper.writeValueAsString(createHeartBeatMessage()));
                // Reschedules itself only while open, so once the socket is closed the chain stops
                // by itself.
                mHandler.postDelayed(this, HEARTBEAT_INTERVAL);
            }
        }
    };

    public void attach(BaseActivity activity) {
        mActivity = activity;
    }

    public void detach() {
        mActivity = null;
        mListener = null;
    }

    public void setOnMessageListener(OnMessageListener listener) {
        mListener = listener;
    }

    public void connect(String url) {
        // Closes any previous connection first; its later callbacks fail isCurrent() and are
        // ignored.
        disconnect();
        try {
            Client client = new Client(new URI(url));
            // Set before client.connect() so callbacks that start at once on the socket thread
            // already see this client as current.
            mClient = client;
            mConnecting = true;
            LogUtils.d(getTag(), "connect " + url);
            client.connect();
        } catch (URISyntaxException e) {
            postError(e);
        }
    }

    public void disconnect() {
        Client client = mClient;
        // Cleared before close() so the onClose that close() triggers finds a stale client and
        // reports nothing to the listener.
        mClient = null;
        mConnecting = false;
        mHandler.removeCallbacks(mHeartBeatRunnable);
        if (client != null) {
            client.close();
        }
    }

    public boolean isConnected() {
        Client client = mClient;
        return client != null && client.isOpen();
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /**
     * Sends the message as JSON and keeps it in the sent queue; does nothing while not connected.
     */
    public void sendMessage(Object message) {
        Client client = mClient;
        if (client != null && client.isOpen()) {
            mSendedQueue.add(message);
            client.send(mObjectMapper.writeValueAsString(message));
        }
    }

    public LinkedBlockingDeque<Object> getSendedQueue() {
        return mSendedQueue;
    }

    protected abstract String getTag();

    protected abstract Object parseMessage(byte[] message);

    protected abstract Object createHeartBeatMessage();

    protected boolean isIgnorableMessage(Object message) {
        return message == null;
    }

    /**
     * May be called from any thread; the listener is read when the post runs, so a detach() in
     * between drops the error.
     */
    private void postError(final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(e);
                }
            }
        });
    }

    private class Client extends WebSocketClient {

        private Exception mError;

        Client(URI uri) {
            super(uri);
        }

        private boolean isCurrent() {
            return mClient == this;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            // A connection replaced while its handshake was still running closes itself instead of
            // staying open unused.
            if (!isCurrent()) {
                close();
                return;
            }
            mConnecting = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, since disconnect() may run between the
                    // post and this runnable.
                    if (!isCurrent()) {
                        return;
                    }
                    // Removing first keeps a single heartbeat chain even if an older one is still
                    // queued.
                    mHandler.removeCallbacks(mHeartBeatRunnable);
                    mHandler.postDelayed(mHeartBeatRunnable, HEARTBEAT_INTERVAL);
                    if (mListener != null) {
                        mListener.onConnect();
                    }
                }
            });
        }

        @Override
        public void onMessage(String message) {
            receive(message.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            receive(data);
        }

        private void receive(byte[] data) {
            if (!isCurrent()) {
                return;
            }
            // Parsed on the socket thread, so parseMessage must not touch views.
            final Object message = parseMessage(data);
            if (isIgnorableMessage(message)) {
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent() && mListener != null) {
                        mListener.onReceiveMessage(message);
                    }
                }
            });
        }

        @Override
        public void onClose(int code, final String reason, boolean remote) {
            if (!isCurrent()) {
                return;
            }
            LogUtils.d(getTag(), "close " + code + " " + reason);
            mConnecting = false;
            // a handshake refused with an HTTP status reports that status as the code
            Matcher matcher = HTTP_STATUS.matcher(reason != null ? reason : "");
            // Example: the reason "Invalid status code received: 404" gives disconnectCode 404 and
            // a null error, so the listener gets onDisconnect(404, reason) even when onError
            // stored an exception.
            boolean refused = matcher.find();
            final int disconnectCode = refused ? Integer.parseInt(matcher.group(1)) : code;
            final Exception error = refused ? null : mError;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent()) {
                        return;
                    }
                    // Clearing mClient makes isConnected() false, and a later disconnect() then
                    // finds nothing to close.
                    mClient = null;
                    mHandler.removeCallbacks(mHeartBeatRunnable);
                    if (mListener == null) {
                        return;
                    }
                    // A stored error replaces the disconnect, so the listener gets one of the two
                    // callbacks, never both.
                    if (error != null) {
                        mListener.onError(error);
                    } else {
                        mListener.onDisconnect(disconnectCode, reason);
                    }
                }
            });
        }

        @Override
        public void onError(Exception e) {
            LogUtils.e(getTag(), "error", e);
            // reported by onClose, which always follows
            mError = e;
        }
    }
}
