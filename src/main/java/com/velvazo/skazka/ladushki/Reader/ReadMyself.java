/*
 * Reading screen with a grid of story cells and, in its place, a scrolling text panel for the
 * chosen story. Picking a cell loads that model into the panel and swaps the grid for it. The
 * close button and the back key swap back, and on the grid a second back press within 1.2 s is
 * needed to leave. Each press of the size button steps the text up in sp, wrapping to 10, and the
 * size is kept in shared preferences across launches. Two banner views request ads only when a
 * network is connected and are made visible once an ad loads.
 */
package com.velvazo.skazka.ladushki.Reader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.velvazo.skazka.ladushki.R;
import com.velvazo.skazka.ladushki.StartActivity;
import com.cleversolutions.ads.AdError;
import com.cleversolutions.ads.AdStatusHandler;
import com.cleversolutions.ads.AdViewListener;
import com.cleversolutions.ads.android.CASBannerView;

import java.util.ArrayList;

public class ReadMyself extends Activity implements View.OnClickListener{
    private ListTextReadAdapte adapter;
    private CASBannerView bannerView;
    private CASBannerView bannerViewText;
    private ArrayList<ModelForText> songsListArray;
    private TextView storyName = null;
    private TextView songText;
    private ImageView storyImg;
    private Button btOffSongText;
    private ImageButton btTextUp;
    /**
     * Story currently shown in the text panel; setText reads it.
     */
    private ModelForText songModel;
    private String key_id = "";
    private GridView songsList;
    StoryTextLoader storyLoader;
    private LinearLayout admobView = null;
    private ScrollView scrollText;
    private SharedPreferences preferens;
    private SharedPreferences.Editor prefsEditor;
    private ArrayList<View> allView = new ArrayList<>();
    private final Handler handler = new Handler();
    private Runnable updTime = null;
    private LinearLayout textStoryView;
    /**
     * Set by the first back press on the grid and cleared 1200 ms later. A second press while it
     * is set leaves the screen.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.read_text_layout);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        preferens = getSharedPreferences("preferens", MODE_PRIVATE);
        // The editor stays open for the whole screen, and text size changes are written only when
        // onDestroy applies it.
        prefsEditor = preferens.edit();
        bannerView = findViewById(R.id.bannerView);
        bannerViewText = findViewById(R.id.bannerViewText);
        textStoryView = findViewById(R.id.text);
        parsKeyID();
        setBunner();
        setBunnerText();
        
        // Hide the status bar; it reappears transiently on swipe
        final WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        windowInsetsController.setSystemBarsBehavior(
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        windowInsetsController.hide(WindowInsetsCompat.Type.statusBars());

        // Registered before songsList is looked up, so the listener's null checks cover an inset
        // pass that runs earlier than that lookup.
        setupWindowInsets();

        adapter = new ListTextReadAdapte(this);
        songsList = findViewById(R.id.songsList);
        // getAdapter builds the adapter over the story list that ListTextReadAdapte created in its
        // constructor.
        songsList.setAdapter(adapter.getAdapter());
        songsList.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        songsList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view,
                                                                    int index, long id) {
                                                // getSongsArray returns the same list the grid
                                                // shows, so the stored list and the clicked index
                                                // refer to the same items.
                                                songsListArray = adapter.getAdapter().getSongsArray();
                                                songModel = (ModelForText) parent.getItemAtPosition(index);
                                                setText();
                                                hidePlayList();
                                            }
                                        }
                );
        storyLoader = adapter.getStoryText();
        storyName = findViewById(R.id.storyName);
        storyImg = findViewById(R.id.song_img);
        songText = findViewById(R.id.songText);
        scrollText = findViewById(R.id.scrollText);
        // Restores the saved size in sp, using 14 when none has been saved.
        songText.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferens.getFloat("textSize", 14));
        btOffSongText = findViewById(R.id.bt_song_text_off);
        btTextUp = findViewById(R.id.bt_text_size_up);
        btTextUp.setOnClickListener(this);
        btOffSongText.setOnClickListener(this);

        // This replaces the listener set on the line above, so the activity's onClick only handles
        // the text size button.
        btOffSongText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayList();
            }
        });
        
        // Load the first element immediately
        songsListArray = adapter.getAdapter().getSongsArray();
        // Shows the first story before the user picks one, which requires the story list to be
        // non-empty.
        songModel = songsListArray.get(0);
        setText();
    }

    private void setText() {
        // Each new story starts at the top of the scroll view.
        scrollText.smoothScrollTo(0, 0);
        storyName.setText(songModel.getSongName());
        storyImg.setImageResource(songModel.getSongResID());
        // The text is read from the loader by number rather than from the model, because the model
        // may hold the placeholder captured before the background thread filled that slot.
        songText.setText(storyLoader.get(songModel.getsNo()));
    }

    private void hidePlayList() {
        // The visibility of btOffSongText doubles as the screen state, and onBackPressed treats it
        // as the text panel being open.
        textStoryView.setVisibility(View.VISIBLE);
        btOffSongText.setVisibility(View.VISIBLE);
        songsList.setVisibility(View.GONE);
    }

    private void showPlayList() {
        btOffSongText.setVisibility(View.GONE);
        textStoryView.setVisibility(View.GONE);
        songsList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_text_size_up) {
            // Steps up 1 sp to a top of 33, then wraps to 10. For example, 32 becomes 33, and 33
            // fails the test and becomes 10.
            if (pxToSp(songText.getTextSize()) <= 32) {
                songText.setTextSize(TypedValue.COMPLEX_UNIT_SP, pxToSp(songText.getTextSize()) + 1);
            } else {
                songText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            }
            // Only staged in the editor here; onDestroy applies it.
            prefsEditor.putFloat("textSize", pxToSp(songText.getTextSize()));
        }
    }

    /**
     * Turns a size in px back into sp, the unit it is set and stored in, the user's font scale
     * included. Example: 480 dpi at font scale 1 gives a factor of 3, so 42 px becomes 14.
     */
    public float pxToSp(float px) {
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // From Android 14 large font scales are not linear.
            return TypedValue.deriveDimension(TypedValue.COMPLEX_UNIT_SP, px, metrics);
        }
        return px / metrics.scaledDensity;
    }

    private void parsKeyID(){
        key_id = StartActivity.keyID;
    }

    private void setBunner(){
        Log.d("Banner", "setBunner called. Internet: " + checkInternetConnection());
        // Without a connection the banner is left untouched and no ad is requested.
        if (checkInternetConnection()){
            try {
                bannerView.setAdListener(new AdViewListener() {
                    @Override
                    public void onAdViewLoaded(@NonNull CASBannerView casBannerView) {
                        Log.d("Banner", "AdViewLoaded - showing banner");
                        // runOnUiThread puts the visibility change on the main thread, whichever
                        // thread the SDK calls back on.
                        runOnUiThread(() -> bannerView.setVisibility(View.VISIBLE));
                    }
                    @Override
                    public void onAdViewFailed(@NonNull CASBannerView casBannerView, @NonNull AdError adError) {
                        Log.e("Banner", "AdViewFailed: " + adError.getMessage());
                    }
                    @Override
                    public void onAdViewPresented(@NonNull CASBannerView casBannerView, @NonNull AdStatusHandler adStatusHandler) {
                        Log.d("Banner", "AdViewPresented");
                    }
                    @Override
                    public void onAdViewClicked(@NonNull CASBannerView casBannerView) {
                        Log.d("Banner", "AdViewClicked");
                    }
                });
                bannerView.setAutoloadEnabled(true);
                bannerView.loadNextAd();
                Log.d("Banner", "loadNextAd called");
            } catch (Exception e) {
                Log.e("Banner", "Error setting up banner: " + e.getMessage());
            }
        }
    }

    /**
     * Same setup as setBunner, applied to bannerViewText with its own log tag.
     */
    private void setBunnerText(){
        Log.d("BannerText", "setBunnerText called. Internet: " + checkInternetConnection());
        if (checkInternetConnection()){
            try {
                bannerViewText.setAdListener(new AdViewListener() {
                    @Override
                    public void onAdViewLoaded(@NonNull CASBannerView casBannerView) {
                        Log.d("BannerText", "AdViewLoaded - showing banner");
                        runOnUiThread(() -> bannerViewText.setVisibility(View.VISIBLE));
                    }
                    @Override
                    public void onAdViewFailed(@NonNull CASBannerView casBannerView, @NonNull AdError adError) {
                        Log.e("BannerText", "AdViewFailed: " + adError.getMessage());
                    }
                    @Override
                    public void onAdViewPresented(@NonNull CASBannerView casBannerView, @NonNull AdStatusHandler adStatusHandler) {
                        Log.d("BannerText", "AdViewPresented");
                    }
                    @Override
                    public void onAdViewClicked(@NonNull CASBannerView casBannerView) {
                        Log.d("BannerText", "AdViewClicked");
                    }
                });
                bannerViewText.setAutoloadEnabled(true);
                bannerViewText.loadNextAd();
                Log.d("BannerText", "loadNextAd called");
            } catch (Exception e) {
                Log.e("BannerText", "Error setting up banner: " + e.getMessage());
            }
        }
    }

    private boolean checkInternetConnection(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the first check
        // catches before the other two calls.
        return cm.getActiveNetworkInfo()!=null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }

    private void setupWindowInsets() {
        View content = findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // Pads the bottom of the grid and of the text panel by the system bar inset so their last
        // rows are not drawn under the bars. Left, top and right padding are kept.
        ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
            Insets nav = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            if (songsList != null) {
                songsList.setPadding(
                        songsList.getPaddingLeft(),
                        songsList.getPaddingTop(),
                        songsList.getPaddingRight(),
                        nav.bottom
                );
            }
            if (textStoryView != null) {
                textStoryView.setPadding(
                        textStoryView.getPaddingLeft(),
                        textStoryView.getPaddingTop(),
                        textStoryView.getPaddingRight(),
                        nav.bottom
                );
            }
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
    }

    @Override
    public void onDestroy() {
        // Writes the text size staged by onClick; apply saves asynchronously.
        prefsEditor.apply();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With the text panel open, back returns to the grid instead of leaving.
        if (btOffSongText.getVisibility()==View.VISIBLE){
            showPlayList();
        }else {
            if (doubleBackToExitPressedOnce) {
                // The interstitial is requested before the activity finishes through
                // super.onBackPressed.
                StartActivity.showInterstitialIfReady(this);
                super.onBackPressed();
            } else {
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Нажмите еще раз для выхода", Toast.LENGTH_SHORT).show();
                // Clears the flag after 1200 ms, so both presses must fall inside that window.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 1200);
            }
        }
    }
}
