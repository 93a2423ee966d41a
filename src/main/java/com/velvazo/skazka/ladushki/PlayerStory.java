/*
 * Runs a playback screen for a list of bundled audio stories. It combines a grid of Model items, a
 * MediaPlayer fed from asset files, transport buttons, a seek bar, time labels and an ad banner.
 * The selected item lives in songModel. Track changes set songModel first, then stop() releases
 * the player, and onTrackPlay() hands the model to CreateNotification and calls play(), which
 * builds a new player for that item. The same Playable callbacks are reached from buttons, grid
 * taps, the player's completion listener and, from Android O on, broadcasts, so all of these paths
 * share the playing, isLooping and randomSong flags. A self-reposting handler task refreshes the
 * seek bar and labels once a second, and onDestroy saves the liked list and tears down
 * notifications and the receiver.
 */
package com.velvazo.skazka.ladushki;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.velvazo.skazka.ladushki.Services.CreateNotification;
import com.velvazo.skazka.ladushki.Services.OnClearFromRecentService;
import com.velvazo.skazka.ladushki.Services.Playable;
import com.cleversolutions.ads.AdError;
import com.cleversolutions.ads.AdStatusHandler;
import com.cleversolutions.ads.AdViewListener;
import com.cleversolutions.ads.android.CASBannerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class PlayerStory extends Activity implements View.OnClickListener, Playable {

    /**
     * Opened in onCreate under the name "preferens". The editor is used only in onDestroy, to
     * write the liked list back.
     */
    private SharedPreferences preferens;
    private SharedPreferences.Editor editor;

    private CASBannerView bannerView;

    private ListPrefAdapteStory adapter;
    /**
     * Static, so the value is shared by every instance of the screen and is reset to false on each
     * onCreate. It selects whether the grid shows the liked list, and long presses only toggle
     * likes while it is false.
     */
    public static boolean likeList;

    private TextView storyName = null;
    private TextView currentTimeView = null;
    private TextView totalTimeView = null;

    private SeekBar seekBar;
    private ImageView flySongImg;
    private LinearLayout mPlayer;
    private ImageButton btPlay = null,btLoop,btRndSong,btLikeList,btShowPlayer;
    /**
     * Half of half the display height, computed in onCreate.
     */
    private int distance;

    /**
     * The shuffle list is a shallow copy of the play list in random order. It holds the same Model
     * objects, and posSuffle walks through it when random mode is on.
     */
    private ArrayList<Model> songsListArray,shuffleSongsListArray;
    private GridView songsList;
    private Model songModel;

    NotificationManager notificationManager;

    private String key_id = "";

    private LinearLayout admobView = null;

    private int story_namber = 0;
    private int old_story_namber = -1;
    private int story_pos_inlist = 0;

    private Animation animImg,anim2,animSun;
    private ArrayList<View> allView=new ArrayList<>();

    private boolean playing = false;
    private boolean isLooping = false;
    private boolean randomSong = false;
    private boolean likeSong = false;

    /**
     * Null means no track is loaded. stop() releases the player and sets this back to null, and
     * play() creates a new one only when it is null.
     */
    private MediaPlayer mediaPlayer;
    private int posSuffle =0;
    /**
     * Created during construction on the UI thread, so progress updates posted here run on the
     * main looper.
     */
    private final Handler handler = new Handler();
    private Runnable updTime=null;

    int hour;
    int min = 20;
    int timer;
    private final int TIME_DIALOG_ID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.play_layout);

        // Установка FLAG_KEEP_SCREEN_ON
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Each new screen starts in full-list mode, whatever a previous instance left in the
        // static flag.
        likeList = false;

        // Инициализация SharedPreferences
        preferens = getSharedPreferences("preferens", MODE_PRIVATE);
        editor = preferens.edit();

        // Инициализация баннера
        bannerView = findViewById(R.id.bannerView);
        // Copies the static key from StartActivity before the banner is set up.
        parsKeyID(); // Парсим ключ
        setBunner(); // Загружаем баннер только если есть интернет
        // Адаптер списка историй
        adapter = new ListPrefAdapteStory(this, preferens);
        songsList = findViewById(R.id.songsList);

        songsList.setAdapter(adapter.getAdapter());
        songsList.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        songsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Items are compared by story number. Tapping the current story again only
                // re-shows the flying image and leaves playing as it was.
                if (songModel.getsNo()!=songsListArray.get(position).getsNo()) {
                    // The item is read from the grid's adapter. stop() must run before
                    // onTrackPlay(), because play() resumes any existing player instead of loading
                    // the new asset.
                    songModel = (Model) parent.getItemAtPosition(position);
                    hideShowPlayList();
                    // Останавливаем текущий трек и запускаем новый
                    stop();
                    onTrackPlay(); // Используем onTrackPlay() для обновления уведомления
                    // Restarts the start_play animation on the tapped cell so the new selection is
                    // visibly marked.
                    view.clearAnimation();
                    view.setAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.start_play));
                }else {
                    // Same story tapped again: the playback state is left alone and the cover
                    // image is shown again with its fly animation.
                    setflyImg(true);
                    }
            }
        });
        songsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                Model model;
                // Liking is allowed only in full-list mode. The row icon is refreshed straight
                // away from the model's new state.
                if (!likeList) {
                    model = (Model) parent.getItemAtPosition(position);
                    model.swichLikeSong();
                    ImageView listIcon = view.findViewById(R.id.likeSong);
                    listIcon.setImageResource(model.getLikeSongDraw());
                    return true;
                }
                // Returning false leaves the long press unconsumed while the liked list is shown.
                return false;
            }
        });
        // Инициализация системы уведомлений для фоновых сервисов
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel creation and receiver registration are both limited to Android O and later,
            // and onDestroy undoes them under the same check.
            createChannel();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 the receiver must declare whether it is exported.
                // RECEIVER_NOT_EXPORTED limits "TRACKS_TRACKS" deliveries to this app.
                registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));
            }
            // Started alongside the receiver, inside the same version check.
            startService(new Intent(getBaseContext(), OnClearFromRecentService.class));
        }
        // Настройка параметров звука
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        animImg = AnimationUtils.loadAnimation(this, R.anim.start_play);

        Display display = getWindowManager().getDefaultDisplay();
        // The division is done in integers before the multiplication. For a height of 1921 px:
        // 1921/2 = 960, then 960 * 0.5 = 480.
        distance = (int)(display.getHeight()/2 * 0.5);
        anim2 = AnimationUtils.loadAnimation(this, R.anim.danse_buttons);
        // Инициализация UI элементов воспроизведения
        storyName = findViewById(R.id.storyName);
        currentTimeView = findViewById(R.id.currentTime);
        totalTimeView = findViewById(R.id.totalTime);
        seekBar =  findViewById(R.id.seekBar);
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the SeekBar handle the touch as well, so its thumb still
                // moves. The player is sought to whatever progress the bar holds when the event
                // arrives.
                seekChange(v);
                return false;
            }
        });
        mPlayer = findViewById(R.id.player);

        flySongImg = findViewById(R.id.fly_song_img);
        showPlayList();
        btPlay  = findViewById(R.id.bt_play);
        ImageButton btPrevious = findViewById(R.id.bt_previous);
        ImageButton btNext = findViewById(R.id.bt_next);
        btLoop = findViewById(R.id.bt_loop_song);
        btRndSong = findViewById(R.id.bt_rnd_song);
        btLikeList = findViewById(R.id.bt_like_list);
        btShowPlayer = findViewById(R.id.bt_hide_show_player);
        // Настройка слушателей событий кнопок
        flySongImg.setOnClickListener(this);
        btPlay.setOnClickListener(this);
        btPrevious.setOnClickListener(this);
        btNext.setOnClickListener(this);
        btLoop.setOnClickListener(this);
        btRndSong.setOnClickListener(this);
        btLikeList.setOnClickListener(this);
        btShowPlayer.setOnClickListener(this);
        
        // Слушатель долгого нажатия на кнопку скрытия проигрывателя
        btShowPlayer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Переключение видимости проигрывателя по долгому нажатию
                if (mPlayer.getVisibility() == View.VISIBLE) {
                    mPlayer.setVisibility(View.GONE);
                } else {
                    mPlayer.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
        // The lists and songModel are filled here, after the grid is set up. get(0) requires the
        // adapter's list to hold at least one story when the screen opens.
        songsListArray = adapter.getAdapter().getSongsArray();
        shuffleSongsListArray = (ArrayList<Model>) songsListArray.clone();
        Collections.shuffle(shuffleSongsListArray);
        songModel = songsListArray.get(0);
        
        setText(); // Обновляем UI и таймер
        setBunner(); // Загружаем баннер только если есть интернет
        
        // Скрываем строку состояния
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // Hidden status bars can be brought back briefly with a swipe.
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        windowInsetsController.hide(WindowInsetsCompat.Type.statusBars());
        
        // Runs last, once mPlayer, btShowPlayer and btLikeList have all been looked up, because
        // the listener uses them.
        setupWindowInsets(); // Настройка обработки Window Insets для безопасных зон (кнопки внизу)
    }
    
    // Настройка обработки Window Insets для безопасных зон
    private void setupWindowInsets() {
        View rootView = findViewById(android.R.id.content);
        if (rootView != null && mPlayer != null) {
            // Fires whenever the system reports new insets, so the bottom spacing follows changes
            // in the navigation bar.
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Добавляем отступ снизу для панели навигации (кнопки)
                mPlayer.setPadding(
                    mPlayer.getPaddingLeft(),
                    mPlayer.getPaddingTop(),
                    mPlayer.getPaddingRight(),
                    systemBars.bottom
                );
                
                // Обновляем отступы для кнопок управления плейлистом
                if (btShowPlayer != null) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btShowPlayer.getLayoutParams();
                    // For example, a 48 px navigation bar gives a bottom margin of 56 px.
                    params.bottomMargin = systemBars.bottom + 8; // дополнительный отступ 8 px
                    btShowPlayer.setLayoutParams(params);
                }
                
                if (btLikeList != null) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btLikeList.getLayoutParams();
                    params.bottomMargin = systemBars.bottom + 8; // дополнительный отступ 8 px
                    btLikeList.setLayoutParams(params);
                }
                
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            });
        }
    }

    /**
     * Rebinds the grid after the liked-list mode changes. It reloads songsListArray, rebuilds and
     * reshuffles the copy, restarts the shuffle index and selects the first item. Callers must
     * make sure the list is not empty, as the like-list button checks before calling this.
     */
    private void refreshSongsAdapter(){
        songsList.setAdapter(adapter.getAdapter());
        songsList.invalidate();
        songsListArray = adapter.getAdapter().getSongsArray();
        shuffleSongsListArray.clear();
        shuffleSongsListArray = (ArrayList<Model>) songsListArray.clone();
        Collections.shuffle(shuffleSongsListArray);
        posSuffle = 0;
        songModel = songsListArray.get(0);
    }
    
    private void setText() {
        // Numbering is shown from 1: an sNo of 0 with name "A" displays "1. A".
        storyName.setText(songModel.getsNo() + 1 +". "+ songModel.getSongName());
        updateTimeDisplay(); // Обновляем таймер
        flySongImg.setImageResource(songModel.getSongResID());
    }
    
    // Обновление отображения таймера
    private void updateTimeDisplay() {
        // With a live player, both labels come from the player in milliseconds. Otherwise the
        // elapsed time shows 0:00 and the length comes from the model's stored string.
        if (mediaPlayer != null) {
            long currentPosition = mediaPlayer.getCurrentPosition();
            long totalDuration = mediaPlayer.getDuration();
            
            // Текущее время
            long currentMinutes = TimeUnit.MILLISECONDS.toMinutes(currentPosition);
            // Seconds are what remains after the whole minutes. For 125000 ms: minutes = 2,
            // seconds = 125 - 120 = 5, giving "2:05".
            long currentSeconds = TimeUnit.MILLISECONDS.toSeconds(currentPosition) - 
                                TimeUnit.MINUTES.toSeconds(currentMinutes);
            currentTimeView.setText(String.format("%d:%02d", currentMinutes, currentSeconds));
            
            // Общее время
            long totalMinutes = TimeUnit.MILLISECONDS.toMinutes(totalDuration);
            long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(totalDuration) - 
                              TimeUnit.MINUTES.toSeconds(totalMinutes);
            totalTimeView.setText(String.format("%d:%02d", totalMinutes, totalSeconds));
        } else {
            // Если плеер не запущен, показываем продолжительность из модели
            currentTimeView.setText("0:00");
            totalTimeView.setText(songModel.getSongTime());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Toggles on the shared playing flag. Pausing keeps the player, so the next play resumes
        // from the same position.
        if (id == R.id.bt_play) {
            if (playing) {
                // Пауза без остановки
                onTrackPause();
            } else {
                // Воспроизведение с текущей позиции
                onTrackPlay();
                playing = true;
                hidePlayList();
            }
        } else if (id == R.id.bt_previous) {
            onTrackPrevious();
        } else if (id == R.id.bt_next) {
            onTrackNext();
        } else if (id == R.id.bt_hide_show_player) {
            // Hiding slides the panel down by its own height while fading it over 300 ms. Only
            // after that is it marked GONE.
            if (mPlayer.getVisibility() == View.VISIBLE) {
                // Анимация скрытия
                mPlayer.animate()
                        .translationY(mPlayer.getHeight())
                        .alpha(0f)
                        .setDuration(300)
                        .withEndAction(() -> {
                            // Translation and alpha are reset once the panel is hidden, so the
                            // next show starts from known values.
                            mPlayer.setVisibility(View.GONE);
                            mPlayer.setTranslationY(0);
                            mPlayer.setAlpha(1f);
                        })
                        .start();
                // Анимация иконки
                btShowPlayer.animate()
                        .rotation(180f)
                        .setDuration(300)
                        .withEndAction(() -> {
                            // The icon spins half a turn, then its rotation is reset before the
                            // drawable is swapped, so the rotation never builds up.
                            btShowPlayer.setRotation(0f);
                            btShowPlayer.setImageResource(R.drawable.ic_expand_player);
                        })
                        .start();
            } else {
                // Анимация показа
                mPlayer.setTranslationY(mPlayer.getHeight());
                mPlayer.setAlpha(0f);
                mPlayer.setVisibility(View.VISIBLE);
                mPlayer.animate()
                        .translationY(0)
                        .alpha(1f)
                        .setDuration(300)
                        .start();
                // Анимация иконки
                btShowPlayer.animate()
                        .rotation(180f)
                        .setDuration(300)
                        .withEndAction(() -> {
                            btShowPlayer.setRotation(0f);
                            btShowPlayer.setImageResource(R.drawable.ic_close_player);
                        })
                        .start();
            }
        } else if (id == R.id.bt_loop_song) {
            // Looping and random play exclude each other: turning looping on also switches random
            // off and resets its icon.
            if ( isLooping) {
                btLoop.setImageResource(R.drawable.tb_loop_off);
            } else {
                btLoop.setImageResource(R.drawable.tb_loop_on);
                btRndSong.setImageResource(R.drawable.tb_rnd_off);
                randomSong =false;
            }
            // The flag is flipped after the icons are set from its old value. The same toast
            // appears whether the mode is switched on or off.
            isLooping = !isLooping;
            Toast.makeText(this, "Повтор композиции", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.bt_rnd_song) {
            if ( randomSong) {
                btRndSong.setImageResource(R.drawable.tb_rnd_off);

            } else {
                btRndSong.setImageResource(R.drawable.tb_rnd_on);
                btLoop.setImageResource(R.drawable.tb_loop_off);
                isLooping =false;
                // Turning random on restarts the walk through the shuffled copy and switches
                // looping off.
                posSuffle=0;
            }
            randomSong = !randomSong;
            Toast.makeText(this, "Случайное проигрывание", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.bt_like_list) {
            // The flag is flipped before the adapter is asked for its list, so the size check sees
            // the list for the new mode. If that list is empty, the flag is flipped back and the
            // mode and icon stay as they were.
            likeList =!likeList;
            if (adapter.getAdapter().getSongsArray().size()>0) {

                if (!likeList) {
                    btLikeList.setImageResource(R.drawable.like_list_off);
                } else {
                    btLikeList.setImageResource(R.drawable.like_list_on);
                }
                refreshSongsAdapter();
            }else {
                likeList = !likeList;
                Toast.makeText(getApplicationContext(), "Список пуст. Добавте потешки", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.fly_song_img) {
            setflyImg(false);
        }
    }

    /**
     * true shows the current cover and runs the fly animation. false hides the image with the
     * gone_indot animation, and only if it is currently visible.
     */
    void setflyImg(boolean st) {

        if (st) {
            flySongImg.clearAnimation();
            flySongImg.setVisibility(View.VISIBLE);
            flySongImg.setImageResource(songModel.getSongResID());
            flySongImg.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fly_img));

        }else {
            if (flySongImg.getVisibility() == View.VISIBLE) {
                flySongImg.clearAnimation();
                flySongImg.setAnimation(AnimationUtils.loadAnimation(this, R.anim.gone_indot));
                flySongImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the action from the grid's current visibility.
     */
    void hideShowPlayList(){
        if (songsList.getVisibility()==View.VISIBLE){
            hidePlayList();
        }else {showPlayList();}
    }

    private  void showPlayList(){songsList.setVisibility(View.VISIBLE);}
    private void hidePlayList(){}

    public float pxToDp(float px) {
        return px / ((float) getApplicationContext().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    //переключение треков
    private void setNextSong(){
        // Chooses the item that plays after a track ends. In sequential mode it wraps from the
        // last item to index 0, and with looping on songModel is left unchanged, so the same story
        // replays.
        int posSong = songsListArray.indexOf(songModel);
        if (!isLooping) {
            posSong++;
            if (posSong >= songsListArray.size()){
                posSong = 0;
                songModel = songsListArray.get(posSong);
            }else {
                songModel = songsListArray.get(posSong);
            }
        }
        // In random mode the sequential choice above is replaced by the next entry of the shuffled
        // copy.
        if (randomSong){
            // Wraps to the start of the shuffled copy. With 5 items and posSuffle 4, 4 + 1 >= 5
            // sets it to 0, and with posSuffle 2 the pre-increment picks index 3.
            if (posSuffle+1>=shuffleSongsListArray.size()){
                posSuffle = 0;
                songModel = shuffleSongsListArray.get(posSuffle);
            }else {
                songModel = shuffleSongsListArray.get(++posSuffle);
            }
        }
    }

    /**
     * Resumes the existing player if there is one. Otherwise it opens the asset for songModel,
     * prepares it on the calling thread and starts it. Either way it then starts the per-second
     * progress updater.
     */
    public void play() {
        try {
            btPlay.setImageResource(R.drawable.mp_pause);
            if (mediaPlayer != null) {
                mediaPlayer.start();
            } else {
                mediaPlayer = new MediaPlayer();
                // The asset name is built from the story number, so sNo 3 opens "3t.aac". The
                // descriptor is closed once the player has its data source.
                AssetFileDescriptor descriptor = getAssets().openFd(songModel.getsNo() + "t.aac");
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                mediaPlayer.prepare();
                // The bar's range is the track length in milliseconds, matching the positions the
                // updater writes and that seekChange passes to seekTo.
                seekBar.setMax(mediaPlayer.getDuration());
                mediaPlayer.start();
                //Navigating throw tracks
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // At the end of a track: pick the next item, release the finished player,
                        // then play through onTrackPlay so the notification follows the new story.
                        setNextSong();
                        stop();
                        onTrackPlay(); // Используем onTrackPlay() для обновления уведомления
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while opening or preparing the asset is only logged. The updater below
            // is still started.
            Log.d("result", "key CAN NOT load mp3 ");
        }
        startPlayProgressUpdater();
    }

    /**
     * Releases the player and resets the icon and the playing flag when a player exists. The
     * labels, cover and seek bar are reset either way, which lets callers use it before loading a
     * new item.
     */
    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            btPlay.setImageResource(R.drawable.mp_play);
            playing = false;
        }
        // With mediaPlayer now null, setText shows 0:00 and the model's stored length.
        setText();
        seekBar.setProgress(0);
    }

    /**
     * Keeps the player and its position. setText runs first, so the labels show the position at
     * the moment of pausing.
     */
    private void pause() {
        setText();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            btPlay.setImageResource(R.drawable.mp_play);
            playing = false;
        }
    }

    /**
     * While a player exists, copies its position to the seek bar and reschedules itself one second
     * later. Once the player is null it calls stop() and does not repost, which ends that chain.
     */
    public void startPlayProgressUpdater() {
        if (mediaPlayer!=null) {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            Runnable notification = new Runnable() {
                @Override
                public void run() {
                    startPlayProgressUpdater();
                }
            };
            // A new Runnable is posted on every pass. Nothing here removes callbacks already
            // queued.
            handler.postDelayed(notification,1000);
        }else                       {
            stop();
        }
        setText();
    }

    /**
     * Called from the touch listener. It moves playback to the bar's current progress in
     * milliseconds, and does nothing when no track is loaded.
     */
    private void seekChange(View v){
        if(mediaPlayer!=null){
            SeekBar sb = (SeekBar)v;
            mediaPlayer.seekTo(sb.getProgress());
        }
    }

    private void parsKeyID() {
        // Получаем ключ из StartActivity
        key_id = StartActivity.keyID;
    }

    /**
     * Sets up the banner only when a connected network is reported. The listener makes the view
     * visible once an ad has loaded, and load failures are only logged.
     */
    private void setBunner() {
        Log.d("Banner", "setBunner called. Internet: " + checkInternetConnection());
        
        if (checkInternetConnection()) {
            try {
                // Устанавливаем слушатель для баннера
                bannerView.setAdListener(new AdViewListener() {
                    @Override
                    public void onAdViewLoaded(@NonNull CASBannerView adView) {
                        Log.d("Banner", "AdViewLoaded - showing banner");
                        // The visibility change is posted to the UI thread, whichever thread the
                        // load callback runs on.
                        runOnUiThread(() -> {
                            // Показываем баннер
                            bannerView.setVisibility(View.VISIBLE);
                        });
                    }
                    
                    @Override
                    public void onAdViewFailed(@NonNull CASBannerView adView, @NonNull AdError error) {
                        Log.e("Banner", "AdViewFailed: " + error.getMessage());
                    }
                    
                    @Override
                    public void onAdViewPresented(@NonNull CASBannerView adView, @NonNull AdStatusHandler statusHandler) {
                        Log.d("Banner", "AdViewPresented");
                    }
                    
                    @Override
                    public void onAdViewClicked(@NonNull CASBannerView adView) {
                        Log.d("Banner", "AdViewClicked");
                    }
                });
                
                // Включаем автозагрузку и загружаем баннер
                bannerView.setAutoloadEnabled(true);
                // With autoload on, this call requests the first ad.
                bannerView.loadNextAd();
                Log.d("Banner", "loadNextAd called");
                
            } catch (Exception e) {
                Log.e("Banner", "Error setting up banner: " + e.getMessage());
            }
        }
    }

    /**
     * The network is queried three times. The result is true only if an active network exists, is
     * available and is connected.
     */
    private boolean checkInternetConnection() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onDestroy() {
        // The liked list is saved before the player is stopped. apply() writes it asynchronously.
        editor.putString("likeStoryL",adapter.getStringFromLikeSongsArray());
        editor.apply();
        stop();
        super.onDestroy();
        // Both fields were set up only on Android O and later. notificationManager is assigned
        // only in createChannel, so this check must match the one in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.cancelAll();
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Set by the first back press and cleared again 1200 ms later.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // A second press within the window shows the interstitial through StartActivity, then lets
        // the default back handling close the screen.
        if (doubleBackToExitPressedOnce) {
            // Показываем межстраничный баннер перед выходом
            StartActivity.showInterstitialIfReady(this);
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Нажмите еще раз для выхода", Toast.LENGTH_SHORT).show();

        // Reopens the exit window after 1200 ms, so two presses further apart only show the toast
        // again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 1200);
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel has low importance, so its notifications make no sound.
            // notificationManager stays null if the system service is not found, and the channel
            // is then not created.
            NotificationChannel channel = new NotificationChannel("channel1", "KOD Dev", NotificationManager.IMPORTANCE_LOW);
            notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    //реализуем интерфейс Playable
    @Override
    public void onTrackPrevious() {

        // In random mode it picks any index uniformly, not from the shuffled copy: with 5 items
        // and Math.random() 0.99, (int)(4.95) = 4. Otherwise it steps back one item, wrapping from
        // index 0 to the last item.
        int songPos;
        if (randomSong){
            songPos = (int)(Math.random() * songsListArray.size());
            songModel = songsListArray.get(songPos);
        }else{
            songPos = songsListArray.indexOf(songModel)-1;
            if (songPos<0) {
                songPos = songsListArray.size()-1;
                songModel = songsListArray.get(songPos);
            }else songModel = songsListArray.get(songPos);
        }
        // Same order as a grid tap: release the old player, hide the cover, then play the new
        // model.
        stop();
        setflyImg(false);
        onTrackPlay();
    }

    /**
     * Hands the current model and a pause icon to CreateNotification before starting playback, so
     * the notification button offers pause while the track plays.
     */
    @Override
    public void onTrackPlay() {
        CreateNotification.createNotification(this, songModel,R.drawable.ic_pause_black_24dp);
        play();
        playing =true;
    }

    /**
     * Mirrors onTrackPlay: a play icon is sent for the notification, then the player is paused and
     * the flag cleared.
     */
    @Override
    public void onTrackPause() {
        CreateNotification.createNotification(this, songModel,R.drawable.ic_play_arrow_black_24dp);
        pause();
        playing =false;
    }

    @Override
    public void onTrackNext() {
        // Same rules as onTrackPrevious, stepping forward: in order, the last item wraps to index
        // 0. In random mode any index may come up, including the current one.
        int songPos;
        if (randomSong){
            songPos = (int)(Math.random() * songsListArray.size());
            songModel = songsListArray.get(songPos);
        }else{
            songPos = songsListArray.indexOf(songModel)+1;
            if (songPos>=songsListArray.size()) {
                songPos = 0;
                songModel = songsListArray.get(songPos);
            }else songModel = songsListArray.get(songPos);
        }
        stop();
        setflyImg(false);
        onTrackPlay();
    }

    /**
     * Turns "actionname" extras from "TRACKS_TRACKS" broadcasts into the same calls the on-screen
     * buttons make. Unknown action names are ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String actionName = intent.getExtras().getString("actionname");

                if ("actionprevious".equals(actionName)) {
                    onTrackPrevious();
                } else if ("actionplay".equals(actionName)) {
                    // A single play action toggles, using the shared playing flag to choose
                    // between pause and play.
                    if (playing) {
                        onTrackPause();
                    } else {
                        onTrackPlay();
                    }
                } else if ("actionnext".equals(actionName)) {
                    onTrackNext();
                }
        }
    };
}
