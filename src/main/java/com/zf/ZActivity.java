/*
 * Runs the game in a single activity instance that forwards Android callbacks to a game view. The
 * first instance created becomes the main one: it builds a RelativeLayout holding the view
 * returned by the subclass's createView, and forwards lifecycle, key, sensor, intent and
 * saved-state callbacks to that view. For each lifecycle step it also posts a matching event on
 * the ServiceLocator event bus. A static flag shared by all instances marks that a main instance
 * exists, so any later instance finishes itself in onCreate and skips the work guarded by
 * isMainActivity. Incoming intents fill the static push fields of ZPushes and can be turned into
 * view events by an intent interpreter. Full-screen flags are applied at creation and reapplied on
 * focus gain, when the system bars reappear and after dialogs close.
 */
package com.zf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zf.modules.device.ZSystemInfo;
import com.zf.pushes.ZPushes;
import com.zf.utils.ZLog;
import com.zf3.core.ServiceLocator;
import com.zf3.core.events.ActivityResultReceived;
import com.zf3.core.events.GameActivityOnCreateCalled;
import com.zf3.core.events.GameActivityOnDestroyCalled;
import com.zf3.core.events.GameActivityOnPauseCalled;
import com.zf3.core.events.GameActivityOnResumeCalled;
import com.zf3.core.events.GameActivityOnStartCalled;
import com.zf3.core.events.GameActivityOnStopCalled;

import java.util.Map;
import java.util.TreeMap;

public abstract class ZActivity extends FragmentActivity implements SensorEventListener {
    private static final String TAG = "ZActivity";

    /**
     * Shared by every instance. The first instance sets it in onCreate and clears it in its
     * onDestroy; while it is true, any newly created instance finishes immediately.
     */
    protected static boolean main = false;
    /**
     * True only for the instance that claimed the static main flag. It gates lifecycle forwarding,
     * sensor registration and the process exit in onDestroy.
     */
    protected boolean isMainActivity = false;
    
    /**
     * Assigned only in onCreate of the main instance; it stays null for an instance that finishes
     * itself there.
     */
    public ZView view;

    /**
     * Stays null unless a subclass overrides setUpIntentInterpreter; readIntentData skips event
     * conversion while it is null.
     */
    private AbstractIntentInterpreter intentInterpreter;
    
    /**
     * Set on back key down and cleared on back key up, so a back release reaches the view only
     * when this activity also saw the press.
     */
    private boolean isBackButtonPressed = false;
    
    /**
     * Reapplies the system UI flags. It is left null below Jelly Bean, where window flags are used
     * instead, and that turns every reapply path into a no-op.
     */
    private Runnable immersiveRunnable = null;

    /**
     * Picks the intent carrying push data. The activity's current intent wins if it is a different
     * object and still has hasUnhandledPush true; otherwise the argument is used when its isPush
     * extra is true. From onCreate the argument is getIntent() itself, so only isPush is checked.
     */
    private void readIntentData(Intent intent) {

        Intent pushIntent = null;
        
        Intent currentIntent = getIntent();
        
        if (currentIntent != intent && currentIntent.getBooleanExtra("hasUnhandledPush", false)) {
            pushIntent = currentIntent;
        }
        if (pushIntent == null && intent.getBooleanExtra("isPush", false)) {
            pushIntent = intent;
        }
        if (pushIntent != null) {
            // A missing pushType falls back to the None ordinal and a missing requestCode to -1.
            ZPushes.pushType = pushIntent.getIntExtra("pushType", ZPushes.PushType.None.ordinal());
            ZPushes.pushId = pushIntent.getIntExtra("requestCode", -1);
            ZPushes.pushTitle = pushIntent.getStringExtra("title");
            ZPushes.pushMessage = pushIntent.getStringExtra("message");
            
            //mark it as processed
            pushIntent.putExtra("hasUnhandledPush", false);
        } else {
            // Resets the static fields so push data from an earlier intent does not survive into
            // this one.
            ZPushes.pushType = ZPushes.PushType.None.ordinal();
            ZPushes.pushId = -1;
            ZPushes.pushTitle = "";
            ZPushes.pushMessage = "";
        }

        // The interpreter receives the argument intent, not the chosen push intent, and its result
        // is queued on the view as an event.
        if (intentInterpreter != null) {
            int eventId = intentInterpreter.processIntent(intent);
            view.addEvent(eventId);
        }
    }
    
    /**
     * Chooses immersive system UI flags by API level, or older window flags, and keeps them
     * applied when the system bars come back.
     */
    @SuppressLint({ "InlinedApi", "NewApi" })
    private void setFullScreen() {

        final Runnable finalImmersiveRunnable;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int uiFlags = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN;
        
            // KitKat and later add sticky immersive mode and hidden navigation on top of the plain
            // fullscreen flag.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            
            // Copied into an effectively final local so the anonymous Runnable can capture it.
            final int uiFlags2 = uiFlags; 
            
            immersiveRunnable = new Runnable() {
                @Override
                public void run() {
                    getWindow().getDecorView().setSystemUiVisibility(uiFlags2);
                }
            };
            immersiveRunnable.run();
        } else {
            // requestWindowFeature only works before content is set, which is why onCreate calls
            // this method before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        // restore the immersive flags whenever the system bars become visible again
        finalImmersiveRunnable = immersiveRunnable;
        // Below Jelly Bean the captured runnable is null, so the listener registered here does
        // nothing on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Note that system bars will only be "visible" if none of the
                            // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                            if (visibility == 0 && finalImmersiveRunnable != null) {
                                finalImmersiveRunnable.run();
                            }
                        }
                    });
        }       
    }

    /**
     * Shows a localized warning when the always-finish-activities developer setting is on. With
     * that setting, leaving the activity destroys it, and onDestroy then ends the process. An
     * unknown locale code falls back to "en"; both maps share the same keys, so the message lookup
     * also succeeds.
     */
    @SuppressLint({ "InlinedApi", "NewApi" })
    private void tryShowDontKeepActivitiesPopup() {
        TreeMap<String, String> titles = new TreeMap<String, String>();
        titles.put("en", "Warning");
        titles.put("ru", "Внимание");
        titles.put("fr", "Attention ");
        titles.put("de", "Warnung");
        titles.put("ko", "경고");
        titles.put("zh", "警告");
        titles.put("ja", "警告");
        titles.put("es", "¡Advertencia!");
        titles.put("it", "Attenzione");
        titles.put("nl", "Let op");
        titles.put("br", "Aviso");
        titles.put("tr", "Uyarı");
        titles.put("he", "אזהרה");
        titles.put("ar", "تحذير");
        TreeMap<String, String> messages = new TreeMap<String, String>();
        messages.put("en", "Please disable the \"Do not keep activities\" option in the device settings (Settings -> Developer options -> Do not keep activities).");
        messages.put("ru", "В настройках устройства выключите параметр «Не сохранять операции» (Настройки -> Параметры разработчика -> Не сохранять операции).");
        messages.put("fr", "Désactivez l'option \"Ne pas garder les activités\" dans les paramètres de l'appareil (Paramètres -> Options pour les développeurs -> Ne pas conserver activités).");
        messages.put("de", "Bitte deaktivieren Sie die \"Aktivitäten nicht beibehalten\"-Option in den Einstellungen des Geräts (Einstellungen -> Entwickleroptionen -> Aktionen nicht speichern).");
        messages.put("ko", "장치 설정에서 “액티비티 유지 안함” 옵션을 비활성화시키세요 (설정 -> 개발자 옵션 -> 액티비티 유지 안함)");
        messages.put("zh", "请在设备设置里取消“不要保存活动”选项 （设置－＞开发商选项－＞不要保存活动）。");
        messages.put("ja", "端末の設定の「アクティビティを保持しない」オプションを無効にしてください (「設定」→「開発者向けオプション」→「アクティビティを保持しない」)。");
        messages.put("es", "Deshabilita la opción \"No mantener actividades\" en los ajustes del dispositivo (Ajustes -> Opciones del desarrollo -> Destruir actividades).");
        messages.put("it", "Disattiva l'opzione \"Non conservare le attività\" nelle impostazioni del dispositivo (Impostazioni -> Opzioni sviluppatore -> Non conservare attività).");
        messages.put("nl", "Schakel de optie 'Activiteiten niet opslaan' uit in de apparaatinstellingen (Instellingen -> Opties voor ontwikkelaars -> Activiteiten niet opslaan).");
        messages.put("br", "Desative a opção \"Não manter atividades\" nas configurações do dispositivo (Configurações -> Opções do desenvolvedor -> Não manter atividades).");
        messages.put("tr", "Cihaz ayarlarında (Ayarlar -> Geliştirici seçenekleri -> Etkinlikleri saklama) \"Etkinlikleri saklama\" seçeneğini lütfen devre dışı bırakın.");
        messages.put("he", "בטל את האפשרות \"אל תשמור פעילויות\" בהגדרות המכשיר (הגדרות > אפשרויות מפתח > אל תשמור פעילויות).");
        messages.put("ar", "الرجاء تعطيل الخيار \"عدم الاحتفاظ بالأنشطة\" في إعدادات الجهاز (الإعدادات -> خيارات المطور -> عدم الاحتفاظ بالأنشطة).");
        String st = ZSystemInfo.getLocaleStatic();
        if (!titles.containsKey(st)) {
            st = "en";
        }
        int dakValue = 0;
        // This setting is read from Settings.Global from Jelly Bean MR1 on and from
        // Settings.System before that; it defaults to 0 when absent.
        dakValue = 
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
        ?Settings.Global.getInt(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0)
        :Settings.System.getInt(getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);

        if (dakValue != 0) { // if "Always finish activities" option enabled 
        new AlertDialog.Builder(this)
           .setTitle(titles.get(st))
           .setMessage(messages.get(st))
           .setNeutralButton("Ok", null)
           .show();
        }
    }
    
    /**
     * Called once, in onCreate of the main instance, before the interpreter is set up and before
     * the view is added to the layout.
     */
    protected abstract ZView createView(RelativeLayout mainLayout);

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { 
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 0 is treated as a return from video playback; the native callback is queued
        // through the view rather than called directly here.
        if (requestCode == 0) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    ZVideoActivity.nativePlaybackFinished();
                }
            });
        }
        view.onActivityResult(requestCode, resultCode, intent);
        ServiceLocator.instance().getEventBus().post(new ActivityResultReceived(requestCode, resultCode, intent));
    }

    @SuppressLint({ "InlinedApi", "NewApi" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZLog.i(TAG, "blood-activity");
        // A second instance created while a main one exists finishes immediately, with no view and
        // isMainActivity left false.
        if (main) {
            ZLog.i(TAG, "destroing half-blood-activity");
            finish();
        } else {
            // Must run before setContentView, because the pre-Jelly Bean path calls
            // requestWindowFeature.
            setFullScreen();
            tryShowDontKeepActivitiesPopup();
            
            this.isMainActivity = true;
            
            // Claims the shared main slot so that later instances finish themselves.
            main = true;
            RelativeLayout mainLayout = new RelativeLayout(this);
            
            view = this.createView(mainLayout);
            // Runs after createView so setIntentInterpreter can pass the interpreter on to a
            // non-null view.
            setUpIntentInterpreter();

                   
            mainLayout.addView(view);

            // Also needs the view, since readIntentData calls view.addEvent when an interpreter is
            // set.
            readIntentData(getIntent());
            
            setContentView(mainLayout);
            
            Window wind = getWindow();
            if(wind != null) {
                wind.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            
            // Volume keys adjust the music stream instead of the ringer.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            
            ServiceLocator.instance().getEventBus().post(new GameActivityOnCreateCalled());
        }
    }

    @Override
    protected void onDestroy() {
        // The main slot is released before super.onDestroy, so a new instance created afterwards
        // can become main.
        if (isMainActivity) {
            main = false;
            ZLog.i(TAG, "blood-activity destroyed");
            view.onDestroy();
            ServiceLocator.instance().getEventBus().post(new GameActivityOnDestroyCalled());
        }
        super.onDestroy();
        // After the framework teardown, the view finishes its jobs and System.exit(0) ends the
        // whole process.
        if (isMainActivity) {
            view.finishJobs();
            System.runFinalization();
            System.exit(0);
        }
    }
    
    /**
     * Reapplies the system UI flags 500 ms after a dialog closes, posted on the decor view; it
     * does nothing when no runnable exists.
     */
    public void onDialogDismiss() {
        if(immersiveRunnable != null) {
            getWindow().getDecorView().postDelayed(immersiveRunnable, 500);
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent e) {
        return super.onGenericMotionEvent(e);
    }
    
    /**
     * Back, menu and search presses are consumed without calling super, so the default back
     * handling never fires on key down; back is only recorded here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                isBackButtonPressed = true;
                break;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Back reaches the view only if its key down was recorded, menu is passed to the view, and
     * search is swallowed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isBackButtonPressed) {
                    isBackButtonPressed = false;
                    this.view.onBackPressed();
                } else {
                    result = super.onKeyUp(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                this.view.onMenuPressed();
                break;
            case KeyEvent.KEYCODE_SEARCH:
                break;
            default:
                result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * getIntent() still returns the launch intent here, so readIntentData may pick that one if its
     * hasUnhandledPush extra is still true.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntentData(intent);
        this.view.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        // Unregisters the accelerometer before pausing the view; onResume registers it again.
        if (isMainActivity) {
            ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
            view.onPause();
            ServiceLocator.instance().getEventBus().post(new GameActivityOnPauseCalled());
        }
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (isMainActivity) {
            view.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // An empty bundle is skipped, leaving the view's state untouched.
        if (savedInstanceState.isEmpty()) {
            return;
        }
        view.restoreState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isMainActivity) {
            SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            view.onResume();
            ServiceLocator.instance().getEventBus().post(new GameActivityOnResumeCalled());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// The view writes its own state into outState, and onRestoreInstanceState reads it back
    	// when the bundle is non-empty.
    	view.saveState(outState);
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false keeps the system search UI from opening.
        return false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Passes the current display rotation to the view together with the sensor event.
        view.onSensorChanged(event, getWindowManager().getDefaultDisplay().getRotation());       
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isMainActivity) {
            view.onStart();
            ServiceLocator.instance().getEventBus().post(new GameActivityOnStartCalled());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isMainActivity) {
            view.onStop();
            ServiceLocator.instance().getEventBus().post(new GameActivityOnStopCalled());
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the immersive flags each time the window regains focus.
        if(hasFocus && immersiveRunnable != null) {
            immersiveRunnable.run();
        }
    }
    
    /**
     * Stores the interpreter and forwards it to the view if one exists; called before createView,
     * it only stores it.
     */
    public void setIntentInterpreter(AbstractIntentInterpreter value) {
        intentInterpreter = value;
        if(view != null) {
            view.setIntentInterpreter(value);
        }
    }
    
    /**
     * The default hook installs no interpreter. Subclasses override it to supply one; onCreate
     * calls it right after createView.
     */
    protected void setUpIntentInterpreter() {
        setIntentInterpreter(null);
    }
}
