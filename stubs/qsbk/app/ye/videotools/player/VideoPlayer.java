// A plain stand-in for the maker's native player (qsbk.app.ye.videotools.player.VideoPlayer), handing on to
// android.media.MediaPlayer. setDataSource(url, cachePath) downloads the url into cachePath on a background thread,
// reporting the buffered percent as info what=1, then plays the cached file. Errors are logged, never thrown.
package qsbk.app.ye.videotools.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Wraps android.media.MediaPlayer behind its own prepared, info and completion listeners.
 * setDataSource(path) hands the path straight to the player, while setDataSource(url, cachePath)
 * only records both values, so the next prepareAsync copies the url into cachePath on a new thread
 * instead of preparing. That thread posts the percent done to the info listener on the main
 * looper, then sets the cached file as the source and prepares it there. A loop count below zero
 * turns on looping. Release sets a flag that ends the copy loop and drops queued posts.
 */
public class VideoPlayer {
    private static final String TAG = "VideoPlayer";
    private static final int INFO_BUFFERING_PERCENT = 1;

    public interface OnPreparedListener {
        void onPrepared(VideoPlayer player);
    }

    public interface OnInfoListener {
        void onInfo(VideoPlayer player, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(VideoPlayer player);
    }

    private final MediaPlayer mPlayer = new MediaPlayer();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener mOnPreparedListener;
    private OnInfoListener mOnInfoListener;
    private OnCompletionListener mOnCompletionListener;
    private String mStreamUrl;
    private String mCachePath;
    private int mLoop = 1;
    private volatile boolean mReleased;

    public static VideoPlayer create() {
        return new VideoPlayer();
    }

    private VideoPlayer() {
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(VideoPlayer.this);
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(VideoPlayer.this);
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "play error " + what + "/" + extra);
                return true;
            }
        });
    }

    public void setDataSource(String path) {
        mStreamUrl = null;
        setPlayerSource(path);
    }

    public void setDataSource(String url, String cachePath) {
        mStreamUrl = url;
        mCachePath = cachePath;
        try {
            mPlayer.reset();
        } catch (Exception e) {
            Log.e(TAG, "reset failed", e);
        }
    }

    private boolean setPlayerSource(String path) {
        try {
            mPlayer.reset();
            mPlayer.setDataSource(path);
            mPlayer.setLooping(mLoop < 0);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "bad data source " + path, e);
            return false;
        }
    }

    public void prepareAsync() {
        if (mStreamUrl != null) {
            download(mStreamUrl, mCachePath);
            return;
        }
        try {
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "prepare failed", e);
        }
    }

    private void download(final String url, final String cachePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    long total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(cachePath);
                    try {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int lastPercent = -1;
                        int n;
                        while (!mReleased && (n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != lastPercent && percent < 100) {
                                lastPercent = percent;
                                postInfo(INFO_BUFFERING_PERCENT, percent);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (mReleased) {
                        return;
                    }
                    postInfo(INFO_BUFFERING_PERCENT, 100);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mReleased && setPlayerSource(cachePath)) {
                                try {
                                    mPlayer.prepareAsync();
                                } catch (Exception e) {
                                    Log.e(TAG, "prepare failed", e);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "stream failed " + url, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, "VideoPlayer-stream").start();
    }

    private void postInfo(final int what, final int extra) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased && mOnInfoListener != null) {
                    mOnInfoListener.onInfo(VideoPlayer.this, what, extra);
                }
            }
        });
    }

    public void setLoop(int count) {
        mLoop = count;
        try {
            mPlayer.setLooping(count < 0);
        } catch (Exception e) {
            Log.e(TAG, "setLoop failed", e);
        }
    }

    public void start() {
        try {
            mPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "start failed", e);
        }
    }

    public void stop() {
        try {
            mPlayer.stop();
        } catch (Exception e) {
            Log.e(TAG, "stop failed", e);
        }
    }

    public void release() {
        mReleased = true;
        mHandler.removeCallbacksAndMessages(null);
        mPlayer.release();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }
}
