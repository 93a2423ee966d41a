/*
 * Runs the app's start menu: it plays a looping background track from an asset, animates a balloon
 * and opens the songs, story or reading screens on button taps, showing a loaded interstitial ad
 * before each one. Values read from the "preferens" store at creation feed a days-in-app analytics
 * event, and appExit writes them back before finishing. The ad state is static and shared:
 * interstitialAd, show_ads and lastAdShowTime are read by showInterstitialIfReady and onResume,
 * which both require a three-minute gap, while the menu taps check only that an ad is loaded. The
 * rate and exit prompts are layouts inside the screen, switched between VISIBLE and GONE.
 */
package com.velvazo.skazka.ladushki;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.velvazo.skazka.ladushki.Reader.ReadMyself;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.velvovik.sdk.screen.CASInterstitial;
import com.cleversolutions.ads.android.CAS;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;

import java.io.IOException;


public class StartActivity extends Activity implements View.OnClickListener {
    /**
     * Holds 25 only until onCreate overwrites it with Build.VERSION.SDK_INT.
     */
    public static int SDK_ID = 25;
    private static final int EXIT_DIALOG = 101;
    private static final int ABOUT_TEST = 102;
    public boolean task_ok = false;
    public boolean ferst_start = true;
    public boolean app_rate = false;
    SharedPreferences preferens;
    Button btSongs, btStory, btRead, btExit, btRate;
    private Animation anim_baloon;
    private ImageView imgBallon;
    private MediaPlayer mp;
    /**
     * Every ad path in this class returns early or skips the ad when this is false.
     */
    static public boolean show_ads = true;
    static public String keyID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public final String MY_APP_ID = "YOUR_ADMOB_APP_ID";
    static public CASInterstitial interstitialAd;
    /**
     * Takes keyID's value at construction, and getPrefKeyID falls back to it when the store has no
     * KEY entry.
     */
    private String key_id = keyID;
    public final String MY_PUBLISHER_ID = "YOUR_AD_UNIT_ID";
    private String KEY = "key_pref";
    private String TIME = "time_pref";
    /**
     * 172800000 ms is 48 hours. It is used only as the default for last_time.
     */
    private long PAUSE_TIME = 172800000;
    /**
     * First-run timestamp in ms. The -10 default from getPref means nothing was stored, and
     * sendFirebaseEvents then fills it in.
     */
    private long current_time = 0;
    private long last_time = 0;
    private int exit_count = 0;
    private String voit_me = "voit_me";
    private String url = "https://play.google.com/store/apps/details?id=";
    private boolean adLoaded = false;
    private Typeface tf;
    private RelativeLayout exitLayout;
    private RelativeLayout rateDialogLayout;
    Button btnRateNow, btnRateLater, btnExitCancel;
    /**
     * 3 * 60 * 1000 = 180000 ms.
     */
    private static final long AD_COOLDOWN_MS = 3 * 60 * 1000; // 3 минуты
    /**
     * Starts at 0, so the first check passes, because any current epoch time minus 0 is far above
     * 180000.
     */
    public static long lastAdShowTime = 0;


    FirebaseAnalytics mFirebaseAnalytics;
    InstallReferrerClient referrerClient;

    /**
     * Compares elapsed time against the cooldown inclusively. With a last show at 1000000 ms, a
     * time of 1150000 gives 150000 and returns false, while 1180000 gives exactly 180000 and
     * returns true.
     */
    public static boolean canShowInterstitialAd() {
        long currentTime = System.currentTimeMillis();
        return (currentTime - lastAdShowTime) >= AD_COOLDOWN_MS;
    }

    /**
     * Показывает interstitial ad, если он загружен, включены ads и прошло достаточно времени с последней показа
     */
    public static void showInterstitialIfReady(Activity activity) {
        if (!show_ads) {
            return;
        }
        
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            return;
        }
        
        if (canShowInterstitialAd()) {
            interstitialAd.show(activity);
            // The time is taken after show, so the cooldown counts from this display.
            lastAdShowTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Turns the base store link into this package's page, which appRate opens.
        url = url + getPackageName();
        // Must run before sendFirebaseEvents, which depends on current_time loaded here.
        getPref();
        getPrefKeyID();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Needs mFirebaseAnalytics from the line above; calling it earlier would hit a null field.
        sendFirebaseEvents();

        SDK_ID = Build.VERSION.SDK_INT;

        referrerClient = InstallReferrerClient.newBuilder(this).build();
        // The listener is called later on a callback, so onCreate continues without waiting for
        // the referrer answer.
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        try {
                            // The fields are read only on an OK response. A RemoteException from
                            // the service is printed and the connection is still ended below.
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            long referrerClickTime = response.getReferrerClickTimestampSeconds();
                            long appInstallTime = response.getInstallBeginTimestampSeconds();
                            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        break;
                }
                // Every answer ends the connection, so that no binding is left open.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });

        // Инициализация Velvovik
        CAS.settings.setTaggedAudience(1);
        // The package name serves as the ad manager's id.
        CAS.buildManager()
                .withCasId(getApplicationContext().getPackageName())
                .withTestAdMode(false) // Тестовый режим выключен
                .build(this);
        
        // Инициализация interstitial ad
        interstitialAd = new CASInterstitial(getApplicationContext().getPackageName());
        loadInterstitialAd(this);

        //Ironsource
        IronSource.loadInterstitial();

        mp = new MediaPlayer();
        getAssets();
        playMusic();

        btSongs = findViewById(R.id.bt_songs);
        btStory = findViewById(R.id.bt_story);
        btRead = findViewById(R.id.bt_read);
        btExit = findViewById(R.id.bt_exit);
        btRate = findViewById(R.id.bt_rate);
        imgBallon = findViewById(R.id.ballon);
        exitLayout = findViewById(R.id.exitLayout);
        rateDialogLayout = findViewById(R.id.rateDialogLayout);
        btnRateNow = findViewById(R.id.btn_rate_now);
        btnRateLater = findViewById(R.id.btn_rate_later);
        btnExitCancel = findViewById(R.id.btn_exit_cancel);

        btSongs.setOnClickListener(this);
        btStory.setOnClickListener(this);
        btRead.setOnClickListener(this);
        btExit.setOnClickListener(this);
        btRate.setOnClickListener(this);
        btnRateNow.setOnClickListener(this);
        btnRateLater.setOnClickListener(this);
        btnExitCancel.setOnClickListener(this);
        anim_baloon = AnimationUtils.loadAnimation(this, R.anim.danse_baloon);
        // Devices below API 23 keep the balloon still.
        if (SDK_ID >= Build.VERSION_CODES.M) {
            imgBallon.startAnimation(anim_baloon);
        }
        
        // Настройка edge-to-edge для корневого layout
        setupWindowInsets();
    }
    
    /**
     * Настройка обработки window insets для правильной работы с системными панелями
     */
    private void setupWindowInsets() {
        View rootView = findViewById(android.R.id.content);
        if (rootView != null) {
            // Only the bottom padding takes the system-bar inset, and the other three sides keep
            // their current padding. Returning the insets unconsumed lets child views still
            // receive them.
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsets) -> {
                Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Применяем отступы только снизу
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), 
                               view.getPaddingRight(), systemBars.bottom);
                return windowInsets;
            });
        }
    }


    /**
     * Инициализация interstitial ad через Velvovik
     */
    public static void loadInterstitialAd(Context context) {
        // With ads off, no ad object is created and nothing is loaded.
        if (!show_ads) {
            return;
        }
        try {
            // Создаем интерстициал, если его еще нет
            if (interstitialAd == null) {
                interstitialAd = new CASInterstitial(context.getPackageName());
            }
            
            // Загружаем интерстициал с привязкой к активности, если это Activity
            interstitialAd.load(context instanceof Activity ? (Activity) context : null);
        } catch (Exception e) {
            Log.e("StartActivity", "Error loading interstitial ad", e);
        }
    }

    private void playMusic() {
        // The player that onCreate makes is released before it is replaced.
        if (mp != null) mp.release();
        mp = new MediaPlayer();
        AssetManager amg = getAssets();
        try {
            AssetFileDescriptor afd = amg.openFd("start.aac");
            // The offset and length are needed because an asset descriptor can cover only a region
            // of a larger file.
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            afd.close();
            // prepare blocks until the player is ready, which must happen before setVolume and
            // start. Volume 0.5 is half on both channels.
            mp.prepare();
            mp.setVolume(0.5f, 0.5f);
            mp.start();
            mp.setLooping(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Показ рекламы при возвращении, если прошла пауза
        if (show_ads && interstitialAd != null && interstitialAd.isLoaded()) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastAdShowTime >= AD_COOLDOWN_MS) {
                interstitialAd.show(this);
                lastAdShowTime = currentTime;
            }
        }
        // onPause releases the player and sets it to null, so coming back restarts the track from
        // the start. On the first resume after onCreate the player exists, so it is not started
        // twice.
        if (mp == null) {
            playMusic();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean checkInternetConnection() {
        // Returns true only when an active network exists and is both available and connected. A
        // null active network returns false.
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    private void getPref() {
        preferens = getSharedPreferences("preferens", MODE_PRIVATE);
        // Defaults apply on first run: 0 exits, a first start, no stored time and not rated.
        exit_count = preferens.getInt(voit_me, 0);
        ferst_start = preferens.getBoolean("ferst_start", true);
        current_time = preferens.getLong("current_time", -10);
        app_rate = preferens.getBoolean("app_rate", false);
    }

    private void getPrefKeyID() {
        preferens = getSharedPreferences("preferens", MODE_PRIVATE);
        // Overwrites the static keyID, so every user of it sees the stored value from now on.
        keyID = preferens.getString(KEY, key_id);
        last_time = preferens.getLong(TIME, PAUSE_TIME);
    }

    private void setPref() {
        preferens = getSharedPreferences("preferens", MODE_PRIVATE);
        SharedPreferences.Editor ed = preferens.edit();
        ed.putInt(voit_me, exit_count);
        ed.putBoolean("ferst_start", ferst_start);
        ed.putLong("current_time", current_time);
        ed.putBoolean("app_rate", app_rate);
        // apply saves in the background, so finish() in appExit does not wait on disk.
        ed.apply();
    }

    private void sendFirebaseEvents() {
        // Days use integer division, so 20 days and 5 hours count as 20 and log days15_in_app plus
        // days_in_app. The bands are 30 and over, 15 to 29 and 7 to 14. Under 7 days only
        // days_in_app is sent.
        if (current_time > 0) {
            long curr = System.currentTimeMillis();
            long days = (curr - current_time) / (1000 * 60 * 60 * 24);
            Bundle bundle = new Bundle();
            bundle.putLong("days", days);
            if (days >= 30) {
                mFirebaseAnalytics.logEvent("days30_in_app", bundle);
            }
            if (days >= 15 && days < 30) {
                mFirebaseAnalytics.logEvent("days15_in_app", bundle);
            }
            if (days >= 7 && days < 15) {
                mFirebaseAnalytics.logEvent("days7_in_app", bundle);
            }
            mFirebaseAnalytics.logEvent("days_in_app", bundle);
            Log.d("result", "days - " + days);
        } else {
            // The first-run time is kept in memory and stored only when appExit calls setPref.
            current_time = System.currentTimeMillis();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_songs) {
            // The flag reaches the store only through setPref in appExit.
            ferst_start = false;
            // The ad is shown and the next screen is started at once, with no wait for the ad to
            // close.
            if (show_ads && interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show(this);
            }
            startActivity(new Intent(this, Player.class));
        } else if (id == R.id.bt_story) {
            ferst_start = false;
            if (show_ads && interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show(this);
            }
            startActivity(new Intent(this, PlayerStory.class));
        } else if (id == R.id.bt_read) {
            ferst_start = false;
            if (show_ads && interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show(this);
            }
            startActivity(new Intent(this, ReadMyself.class));
        } else if (id == R.id.bt_rate) {
            showRateDialog();
        } else if (id == R.id.btn_rate_now) {
            // Passes null because appRate does not use its View argument.
            appRate(null);
            rateDialogLayout.setVisibility(View.GONE);
        } else if (id == R.id.btn_rate_later) {
            rateDialogLayout.setVisibility(View.GONE);
        } else if (id == R.id.btn_exit_cancel) {
            exitLayout.setVisibility(View.GONE);
        } else if (id == R.id.bt_exit) {
            showExitDialog();
        }
    }

    private void showRateDialog() {
        if (rateDialogLayout != null) {
            rateDialogLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showExitDialog() {
        if (exitLayout != null) {
            exitLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes the rate prompt. While the exit prompt is showing, back is
                // consumed and does nothing. Otherwise it opens the exit prompt, so the back key
                // never reaches super.
                if (rateDialogLayout != null && rateDialogLayout.getVisibility() == View.VISIBLE) {
                    rateDialogLayout.setVisibility(View.GONE);
                    return true;
                }
                if (exitLayout != null && exitLayout.getVisibility() == View.VISIBLE) {
                    return true;
                }
                showExitDialog();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void appRate(View view) {
        // The rated flag is saved only when appExit runs.
        app_rate = true;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    public void appExit(View view) {
        // Saves the preferences before finish so the counters and first-run time survive the exit.
        setPref();
        finish();
    }
}
