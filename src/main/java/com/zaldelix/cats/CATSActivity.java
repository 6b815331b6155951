/*
 * Game activity that forwards lifecycle calls and activity results to LdSdk, hands deep links with
 * the bbattlesm scheme to native code, and records the screen with audio to an MP4 file. Recording
 * begins in startRecord, which checks permissions and prepares a MediaRecorder through initRecord,
 * then asks for capture consent. onActivityResult then mirrors the screen onto the recorder's
 * surface and starts recording. stopRecord stops it, releases the display and projection, and has
 * the saved file scanned. isRecording guards against overlapping sessions, and the
 * LdScreenRecorder passed to startRecord receives nativeStateChanged(2) on refusal, on failure and
 * after a start attempt.
 */
package com.zaldelix.cats;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.AppOpsManagerCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvetro.cats.LdIapManager;
import com.talvetro.cats.LdScreenRecorder;
import com.talvetro.cats.LdSdk;
import com.talvetro.cats.LdUtils;
import com.zf.ZActivity;
import com.zf.ZView;
import com.zf3.core.ServiceLocator;
import com.zf3.threads.IThreadManager;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class CATSActivity extends ZActivity {
    /**
     * Request code for the capture consent intent. onActivityResult compares against it after
     * LdSdk has already seen every result.
     */
    private static final int RECORD_SCREEN_CODE = 14861;

    /**
     * Output file path built by initRecord and used by stopRecord for the media-scan broadcast.
     */
    private String recordPath;
    /**
     * Set once consent is requested, not when the recorder actually starts; cleared on refusal,
     * failure or stop.
     */
    private boolean isRecording = false;
    private MediaProjectionManager projectionManager;
    private MediaProjection projection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;

    private LdScreenRecorder ldScreenRecorder;

    /**
     * Density comes from the real display, but width and height are fixed in initRecord. The same
     * values size both the recorded video and the virtual display, so they must stay equal.
     */
    private int screenDensity;
    private int widthPixels;
    private int heightPixels;

    /**
     * On Lollipop and later, returns the full tag lowercased with underscores, so "en-US" becomes
     * "en_us". Earlier releases give only the language, "en".
     */
    public static String getLanguageTag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Locale.getDefault().toLanguageTag().toLowerCase().replace('-', '_');
        } else {
            return Locale.getDefault().getLanguage();
        }
    }

    /**
     * Called by onCreate and onNewIntent. Only URIs with the bbattlesm scheme are passed on, and
     * the native call is queued with view.queueEvent instead of being made on the calling thread.
     */
    private void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null && "bbattlesm".equals(uri.getScheme())) {
            final String url = uri.toString();
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    handleMigrationUrl(url);
                }
            });
        }
    }

    /**
     * From M on, the audio and camera permissions must both be granted and their app-ops must not
     * be ignored. From Lollipop on, the system UI activity that shows the capture consent must
     * also resolve. Below M only that second check applies.
     */
    private boolean hasPermission() {
        Log.d("dev", String.valueOf(Build.VERSION.SDK_INT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        String op = AppOpsManagerCompat.permissionToOp(android.Manifest.permission.RECORD_AUDIO);
        Log.d("dev", op);
        // An ignored op or a permission not granted counts as denied.
        if (op.length() > 0 && AppOpsManagerCompat.noteProxyOp(this, op, getPackageName()) == AppOpsManagerCompat.MODE_IGNORED || checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        op = AppOpsManagerCompat.permissionToOp(android.Manifest.permission.CAMERA);
        Log.d("dev", op);
        // An empty op string means no app-op maps to the permission, so only the runtime grant
        // decides.
        if ((op.length() <= 0 || AppOpsManagerCompat.noteProxyOp(this, op, getPackageName()) != AppOpsManagerCompat.MODE_IGNORED) && checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Do nothing, permissions granted
        } else {
            return false;
        }
    }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d("dev", "check activity");
            Intent intent = new Intent();
            intent.setClassName("com.android.systemui", "com.android.systemui.media.MediaProjectionPermissionActivity");
            if (getPackageManager().resolveActivity(intent, 0) != null) {
                // Do nothing, permissions granted
            } else {
                Log.d("dev", "no permission activity");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false after a long toast when permissions are missing or prepare fails. Below
     * Lollipop it returns true without creating a recorder.
     */
    private boolean initRecord() {
        Log.d("dev", "initRecord");
        if (hasPermission()) {
            Log.d("dev", "has permission!");
        } else {
            Log.d("dev", "no permission!");

            ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ServiceLocator.instance().getActivity(), "您已禁用录音权限或无法使用录屏功能。", Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenDensity = metrics.densityDpi;
        // A fixed capture size, independent of the screen's own resolution.
        widthPixels = 960;
        heightPixels = 544;

        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        // The millisecond timestamp gives each recording its own file, cats_<millis>.mp4, in the
        // CATS folder on external storage.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String cats_dir = Environment.getExternalStorageDirectory() + "/CATS";
        File folder = new File(cats_dir);
        // have the object build the directory structure, if needed.
        if (!folder.exists()) {
            folder.mkdir();
        }
        recordPath = cats_dir + "/cats_" + timestamp + ".mp4";

        // MediaRecorder requires this order: sources first, then output format, then encoders,
        // size, rate and output file, with prepare last. Moving a call out of this order makes
        // MediaRecorder throw an IllegalStateException.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoSize(widthPixels, heightPixels);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setOutputFile(recordPath);
        // 5 * 1048576 = 5,242,880 bits per second.
        mediaRecorder.setVideoEncodingBitRate(5 * 1048576);
        try {
            Log.d("dev", "prepare");
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.d("dev", "prepare IOException");
            e.printStackTrace();
            ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ServiceLocator.instance().getActivity(), "您已禁用录音权限或无法使用录屏功能。", Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        return true;
    }

    @Override
    protected ZView createView(RelativeLayout layout) {
        return new CATSView(this, layout);
    }

    native void handleMigrationUrl(String url);

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LdSdk.ins().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Consent was granted, so the projection comes from the returned data, and its virtual
        // display auto-mirrors the screen into the recorder's input surface.
        if (requestCode == RECORD_SCREEN_CODE && resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.d("dev", "onActivityResult");
                projection = projectionManager.getMediaProjection(resultCode, data);
                virtualDisplay = projection.createVirtualDisplay(
                        "CATSActivity", widthPixels, heightPixels, screenDensity,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);

                Log.d("dev", "try start");
                // Start failures are only logged. isRecording stays true and the recorder still
                // gets state 2, so stopRecord is what ends the session.
                try {
                    mediaRecorder.start();
                } catch (IllegalStateException e) {
                    Log.i("dev", Log.getStackTraceString(e));
                } catch (RuntimeException e) {
                    Log.i("dev", Log.getStackTraceString(e));
                } catch (Exception e) {
                    Log.i("dev", Log.getStackTraceString(e));
                }
                Log.d("dev", "try end");
                ldScreenRecorder.nativeStateChanged(2);
            }
        } else if (requestCode == RECORD_SCREEN_CODE) {
            ldScreenRecorder.nativeStateChanged(2);
            isRecording = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        // The contexts are set before LdSdk init, and init runs before its onCreate.
        LdUtils.setContext(this);
        LdIapManager.setContext(this);
        LdSdk.ins().init(this);
        LdSdk.ins().onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LdSdk.ins().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
        super.onNewIntent(intent);
        LdSdk.ins().onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        LdSdk.ins().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LdSdk.ins().onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        LdSdk.ins().onStop();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startRecord(LdScreenRecorder recorder) {
        Log.d("dev", "startRecord");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (isRecording) return;

        ldScreenRecorder = recorder;
		// Releases the recorder from a previous session before initRecord builds a new one.
		if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (initRecord()) {
            try {
                startActivityForResult(projectionManager.createScreenCaptureIntent(), RECORD_SCREEN_CODE);
            } catch (Exception e) {
                Log.d("dev", e.getMessage());
            }
            // Stays true until the consent result or stopRecord clears it.
            isRecording = true;
        } else {
            ldScreenRecorder.nativeStateChanged(2);
            isRecording = false;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void stopRecord() {
        Log.d("dev", "stopRecord");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (!isRecording) return;
        isRecording = false;

        if (virtualDisplay != null) {
            // we need to catch exceptions here
            // it appears that `mediaRecorder.stop()` may throw exceptions, and then no video is saved
            boolean saved = false;
            try {
                // Listeners and preview are detached before stop is called.
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.setPreviewDisplay(null);
                mediaRecorder.stop();
                saved = true;
            } catch (IllegalStateException e) {
                Log.i("dev", Log.getStackTraceString(e));
            } catch (RuntimeException e) {
                Log.i("dev", Log.getStackTraceString(e));
            } catch (Exception e) {
                Log.i("dev", Log.getStackTraceString(e));
            }

            // The display and projection are released whether or not stop succeeded.
            virtualDisplay.release();
            virtualDisplay = null;
            projection.stop();
            // Only when stop completed is the file passed to the media scanner and a long toast
            // shown on the UI thread.
            if (saved) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + recordPath)));
                ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ServiceLocator.instance().getActivity(), "录制视屏已保存到相册中。", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
