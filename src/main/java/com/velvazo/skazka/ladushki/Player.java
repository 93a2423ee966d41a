/*
 * Plays a list of audio tracks stored as app assets and drives the screen around them: a grid of
 * tracks, a collapsible player panel with time labels and a seek bar, a banner ad, and a media
 * notification whose buttons arrive back here as broadcasts. The field songModel is the current
 * track. Every way of changing track first picks a new songModel, then stop() releases the player,
 * then onTrackPlay() posts the notification and play() builds a fresh MediaPlayer from that
 * track's asset. While a player exists, the progress updater re-posts itself every second. The
 * toggles isLooping and randomSong are kept mutually exclusive by the button handlers.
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

/**
 * Implementing Playable lets the on-screen buttons, the completion listener and the notification
 * receiver all go through the same onTrack* methods.
 */
public class Player extends Activity implements View.OnClickListener, Playable {

	/**
	 * Each navigation path replaces this before calling stop() and onTrackPlay(), because play()
	 * reads its number to choose the asset to open.
	 */
	private Model songModel;
	/**
	 * Null whenever no track is loaded: stop() releases and clears it, and play() uses null to
	 * decide between resuming and creating a new player.
	 */
	private MediaPlayer mediaPlayer;
	private SeekBar seekBar;
	private TextView storyName = null;  
	private TextView storyNumber = null;
	private TextView currentTimeView = null;
	private TextView totalTimeView = null;
	private ImageButton btPlay = null;
	private String key_id = "";
	private LinearLayout admobView = null;
	private LinearLayout mPlayer = null;
	private int story_namber = 0;
	private int old_story_namber = -1;
	private int story_pos_inlist = 0;
	private ArrayList<View> allView = new ArrayList<>();
	private SharedPreferences.Editor editor;
	/**
	 * Mirrors whether playback is running, so the play button and the notification's play action
	 * can choose between pause and play.
	 */
	private boolean playing = false;
	/**
	 * Switching on looping turns random off in onClick, and switching on random turns looping off.
	 */
	private boolean isLooping = false;
	private boolean randomSong = false;
	private boolean likeSong = false;
	/**
	 * Static, so every instance shares it; onCreate resets it to false. While it is true,
	 * long-press like toggling is ignored.
	 */
	public static boolean likeList = false;
	/**
	 * Index into shuffleSongsListArray used only by setNextSong; it is reset to 0 when random mode
	 * is switched on or the list is rebuilt.
	 */
	private int posSuffle = 0;
	/**
	 * Created during construction, so it posts to the activity's thread; it carries the one-second
	 * progress updates.
	 */
	private final Handler handler = new Handler();
	private Runnable updTime = null;
	private GridView songsList;
	private ListPrefAdapter adapter;
	int timer;
	int hour;
	int min = 20;
	private final int TIME_DIALOG_ID = 0;
	private int distance;
	private ArrayList<Model> songsListArray;
	/**
	 * A shuffled shallow copy of songsListArray that holds the same Model objects, giving a fixed
	 * random order for auto-advance.
	 */
	private ArrayList<Model> shuffleSongsListArray;
	private ImageButton btLoop, btRndSong, btLikeList, btShowPlayer;
	private ImageView flySongImg;
	private SharedPreferences preferences;
	private Animation animImg, anim2, animSun;

		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		likeList = false;
		// Preferences must exist before the adapter is built, because ListPrefAdapter receives
		// them.
		preferences = getSharedPreferences("preferens", Context.MODE_PRIVATE);
		editor = preferences.edit();
		
		// The banner view is looked up before setBunner() so the ad listener has a target.
		bannerView = findViewById(R.id.bannerView);
		parsKeyID();
		setBunner();
		
		adapter = new ListPrefAdapter(this, preferences);

		songsList = findViewById(R.id.songsList);
		songsList.setAdapter(adapter.getAdapter());
		songsList.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		songsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				// Choosing the track already loaded only shows its image and does not restart it,
				// nor marks it as playing.
				if (songModel.getsNo()!=songsListArray.get(position).getsNo()) {
					// The model is replaced before stop(), so the refreshed labels and the new
					// asset belong to the tapped item.
					songModel = (Model) parentView.getItemAtPosition(position);
					hideShowPlayList();
					stop();
					onTrackPlay();
					view.clearAnimation();
					view.setAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.start_play));
				}else{
					setflyImg(true);
				}
			}
		});
		songsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	        @Override
	        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	        	// In like-list mode long presses are left unconsumed and likes cannot be changed.
	        	if (likeList == true) return false;
	    		Model selecItem= (Model) parent.getItemAtPosition(position);
	        	// Flips the model's like flag and redraws only this cell's icon; the likes are
	        	// saved as a string in onDestroy.
	        	selecItem.swichLikeSong();
	    		ImageView tmp = view.findViewById(R.id.likeSong);
	    		tmp.setImageResource(selecItem.getLikeSongDraw());
	    		return true;
	        }
		});


		// The channel, the receiver and the service are set up only on Android O and later; on
		// older versions notification actions never reach this activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createChannel();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"), Context.RECEIVER_NOT_EXPORTED);
			else
				registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));
			startService(new Intent(getBaseContext(), OnClearFromRecentService.class));
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		animImg = AnimationUtils.loadAnimation( this, R.anim.start_play);
		// Half of half the display height; for example, a 1920 px tall display gives 960 * 0.5 =
		// 480.
		distance = (int) ((getWindowManager().getDefaultDisplay().getHeight()/2)*0.5);
		anim2 = AnimationUtils.loadAnimation(this, R.anim.danse_buttons);
		storyName = findViewById(R.id.storyName);
		currentTimeView = findViewById(R.id.currentTime);
		totalTimeView = findViewById(R.id.totalTime);
		seekBar = findViewById(R.id.seekBar);	
		// Every touch event (down, move, up) seeks to the bar's current progress. Returning false
		// lets the SeekBar still handle the drag itself.
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			 public boolean onTouch(View v, MotionEvent event) {
				seekChange(v);
			    return false;
			 }
		});
		mPlayer = findViewById(R.id.player);
		flySongImg = findViewById(R.id.fly_song_img);

        showPlayList();
        btPlay = findViewById(R.id.bt_play);
		ImageButton btPrevious = findViewById(R.id.bt_previous);
		ImageButton btNext = findViewById(R.id.bt_next);
		btLoop = findViewById(R.id.bt_loop_song);
		btRndSong = findViewById(R.id.bt_rnd_song);
		btLikeList = findViewById(R.id.bt_like_list);
		btShowPlayer = findViewById(R.id.bt_hide_show_player);
		
		flySongImg.setOnClickListener(this);
		btPlay.setOnClickListener(this);
		btPrevious.setOnClickListener(this);
		btNext.setOnClickListener(this);
		btLoop.setOnClickListener(this);
		btRndSong.setOnClickListener(this);
		btLikeList.setOnClickListener(this);
		btShowPlayer.setOnClickListener(this);
		// A long press toggles the panel instantly, with none of the animation used by a normal
		// click.
		btShowPlayer.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (mPlayer.getVisibility()==View.VISIBLE){
					mPlayer.setVisibility(View.GONE);
				}else{
					mPlayer.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});
		// The array is taken from the adapter before the shuffled copy and the first track are
		// derived from it.
		songsListArray = adapter.getAdapter().getSongsArray();

		shuffleSongsListArray = (ArrayList<Model>) songsListArray.clone();
		Collections.shuffle(shuffleSongsListArray);
		// Selects the first track without starting it; the list must be non-empty or get(0)
		// throws.
		songModel = songsListArray.get(0);
		setText();
		setBunner();

		// Hide system bars for immersive experience
		WindowInsetsControllerCompat windowInsetsController =
				WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		// The status bar is hidden, and a swipe shows it only transiently.
		windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
		windowInsetsController.hide(WindowInsetsCompat.Type.statusBars());

		// Setup window insets listener for edge-to-edge
		setupWindowInsets();

	}

	/**
	 * Pushes the player panel and two floating buttons above the system bars each time insets
	 * change. The bottom inset becomes the panel's bottom padding, and the buttons get a margin of
	 * 8 plus the inset, recomputed rather than added each time: an inset of 48 gives 56. The casts
	 * require both buttons to sit in a FrameLayout, or a ClassCastException is thrown. The insets
	 * are returned unconsumed, so child views still receive them.
	 */
	private void setupWindowInsets() {
		View content = findViewById(android.R.id.content);
		if (content != null && mPlayer != null) {
			ViewCompat.setOnApplyWindowInsetsListener(content, (v, windowInsets) -> {
				Insets navigationBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

				// Apply system bars bottom padding to mPlayer
				mPlayer.setPadding(
					mPlayer.getPaddingLeft(),
					mPlayer.getPaddingTop(),
					mPlayer.getPaddingRight(),
					navigationBars.bottom
				);

				// Adjust margin for floating buttons (btShowPlayer, btLikeList)
				if (btShowPlayer != null) {
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) btShowPlayer.getLayoutParams();
					layoutParams.bottomMargin = 8 + navigationBars.bottom;
					btShowPlayer.setLayoutParams(layoutParams);
				}
				if (btLikeList != null) {
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) btLikeList.getLayoutParams();
					layoutParams.bottomMargin = 8 + navigationBars.bottom;
					btLikeList.setLayoutParams(layoutParams);
				}

				return windowInsets;
			});
		}
	}
	
	/**
	 * Rebinds the grid after the like-list mode changes, reloads the track array from the adapter,
	 * rebuilds the shuffled order from the start and selects the first track. The running
	 * MediaPlayer is not touched here.
	 */
	private void refreshSongsAdapter() {
		songsList.setAdapter(adapter.getAdapter());
		songsList.invalidate();
		songsListArray = adapter.getAdapter().getSongsArray();
		shuffleSongsListArray.clear();
		shuffleSongsListArray = (ArrayList<Model>) songsListArray.clone();
		Collections.shuffle(shuffleSongsListArray);
        posSuffle = 0;
		songModel = songsListArray.get(0);		
	}
		
	private void setText(){
		// The addition happens before the string concatenation, so the zero-based number is shown
		// one-based: number 4 is displayed as "5. ".
		storyName.setText(songModel.getsNo() + 1 + ". "+songModel.getSongName());
		updateTimeDisplay();
		flySongImg.setImageResource(songModel.getSongResID());
	}
	
	/**
	 * true shows the current track's image with the fly-in animation. false plays the hide
	 * animation and hides the image, but only if it is visible.
	 */
	void setflyImg(boolean se){
		if(se){
			flySongImg.clearAnimation();
			flySongImg.setVisibility(View.VISIBLE);
			flySongImg.setImageResource(songModel.getSongResID());
			flySongImg.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fly_img));
		}else{
			 if(flySongImg.getVisibility()==View.VISIBLE){
				 flySongImg.clearAnimation();
				 flySongImg.setAnimation(AnimationUtils.loadAnimation(this, R.anim.gone_indot));
				 flySongImg.setVisibility(View.GONE);
			 }			
		}
	}

	/**
	 * With a player, both labels come from the live position and duration in milliseconds; for
	 * example, 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as "2:05". Without a
	 * player, the labels show 0:00 and the track's stored duration string.
	 */
	private void updateTimeDisplay(){
		if (mediaPlayer != null) {
			long currentDuration = mediaPlayer.getCurrentPosition();
			long totalDuration = mediaPlayer.getDuration();

			// Display current time
			long currentMinutes = TimeUnit.MILLISECONDS.toMinutes(currentDuration);
			long currentSeconds = TimeUnit.MILLISECONDS.toSeconds(currentDuration) -
				TimeUnit.MINUTES.toSeconds(currentMinutes);
			currentTimeView.setText(String.format("%d:%02d", currentMinutes, currentSeconds));

			// Display total time
			long totalMinutes = TimeUnit.MILLISECONDS.toMinutes(totalDuration);
			long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(totalDuration) -
				TimeUnit.MINUTES.toSeconds(totalMinutes);
			totalTimeView.setText(String.format("%d:%02d", totalMinutes, totalSeconds));
		} else {
			currentTimeView.setText("0:00");
			totalTimeView.setText(songModel.getSongTime());
		}
	}
	
	void hideShowPlayList(){
		 if(songsList.getVisibility()==View.VISIBLE){
			 hidePlayList();
        }else{
        		showPlayList();        	
        }
	}

	/**
	 * Dispatches every click registered in onCreate by view id.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_play) {
			// Pause when running, otherwise start the current track.
			if (playing) {
				onTrackPause();
			} else {
				onTrackPlay();
				playing = true;
				hidePlayList();
			}
		} else if (id == R.id.bt_previous) {
			onTrackPrevious();
		} else if (id == R.id.bt_next) {
			onTrackNext();
		} else if (id == R.id.fly_song_img) {
			setflyImg(false);
		} else if (id == R.id.bt_hide_show_player) {
			// Add smooth animation for player expand/collapse
			if (mPlayer.getVisibility() == View.VISIBLE) {
				// Collapse player with animation
				mPlayer.animate()
					.translationY(mPlayer.getHeight())
					.alpha(0f)
					.setDuration(300)
					.withEndAction(() -> {
						mPlayer.setVisibility(View.GONE);
						mPlayer.setTranslationY(0);
						mPlayer.setAlpha(1f);
					})
					.start();
				// Animate button change
				btShowPlayer.animate()
					.rotation(180f)
					.setDuration(300)
					.withEndAction(() -> {
						btShowPlayer.setRotation(0f);
						btShowPlayer.setImageResource(R.drawable.ic_expand_player);
					})
					.start();
			} else {
				// Expand player with animation
				mPlayer.setTranslationY(mPlayer.getHeight());
				mPlayer.setAlpha(0f);
				mPlayer.setVisibility(View.VISIBLE);
				mPlayer.animate()
					.translationY(0)
					.alpha(1f)
					.setDuration(300)
					.start();
				// Animate button change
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
			if (isLooping) {
				btLoop.setImageResource(R.drawable.tb_loop_off);
			} else {
				btLoop.setImageResource(R.drawable.tb_loop_on);
				btRndSong.setImageResource(R.drawable.tb_rnd_off);
				randomSong = false;
			}
			isLooping = !isLooping;
			Toast.makeText(this, "Повтор композиции", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.bt_rnd_song) {
			if (randomSong) {
				btRndSong.setImageResource(R.drawable.tb_rnd_off);
			} else {
				// Turning random on also turns looping off and restarts the shuffled order from
				// its first entry.
				btRndSong.setImageResource(R.drawable.tb_rnd_on);
				btLoop.setImageResource(R.drawable.tb_loop_off);
				isLooping = false;
                posSuffle = 0;
            }
			randomSong = !randomSong;
			Toast.makeText(this, "Случайное проигрывание", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.bt_like_list) {
			// The flag is flipped first, then flipped back if the adapter's current array is
			// empty. This size check runs before refreshSongsAdapter() rebuilds the list.
			likeList = !likeList; 
			if(adapter.getAdapter().getSongsArray().size()>0){
				if (likeList == false) {
					btLikeList.setImageResource(R.drawable.like_list_off);
				} else {
					btLikeList.setImageResource(R.drawable.like_list_on);
				}
				refreshSongsAdapter();
			}else{
				likeList = !likeList; 
				Toast.makeText(getApplicationContext(), "Список пуст. Добавте потешки", Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * Divides by the density scale; at 480 dpi the scale is 480 / 160 = 3, so 300 px becomes 100
	 * dp.
	 */
	public float pxToDp(float px) {
	    return px / ((float) getApplicationContext().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	private void hidePlayList(){

	}
	
	private void showPlayList(){
		songsList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Chooses the track for auto-advance when one finishes. Without looping it takes the next
	 * item, wrapping from the last to the first; if songModel is not found, indexOf gives -1 and
	 * the first item is chosen. Looping leaves songModel unchanged. Random mode then overrides the
	 * choice with the next shuffled entry, wrapping to 0: with 5 entries and posSuffle at 4, it
	 * goes back to 0.
	 */
	private void setNextSong(){
		int currentPos = songsListArray.indexOf(songModel);
		if (!isLooping) {
			int new_story_namber = currentPos + 1;
			if (new_story_namber >= songsListArray.size()) {
				songModel = songsListArray.get(0);
			} else {
				songModel = songsListArray.get(new_story_namber);
			}
			
		}
		if (randomSong) {
			if ((posSuffle + 1) >= shuffleSongsListArray.size()) {
				posSuffle = 0;
				songModel = shuffleSongsListArray.get(posSuffle);
			} else {
                posSuffle++;
				songModel = shuffleSongsListArray.get(posSuffle);
			}
		}
	}
	
	/**
	 * Resumes an existing player, or builds one for the current track. The asset name is the track
	 * number followed by "s.aac", so track 3 reads "3s.aac". Any exception is only logged, and
	 * playback does not start.
	 */
	public void play(){
		try {
			btPlay.setImageResource(R.drawable.mp_pause);
			if (mediaPlayer != null) {
				mediaPlayer.start();
			} else {
				mediaPlayer = new MediaPlayer();
				AssetFileDescriptor afd = getAssets().openFd(songModel.getsNo()+"s.aac");
				mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
				// Closing right after setDataSource is allowed, because the player keeps its own
				// handle to the data.
				afd.close();
				mediaPlayer.prepare();
				// The seek bar's maximum is in milliseconds, so its progress can go straight to
				// seekTo().
				seekBar.setMax(mediaPlayer.getDuration());
				mediaPlayer.start();
				// On completion the order matters: the next track is chosen first so that stop()
				// displays it, and stop() clears the player so that play() opens the new asset.
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								setNextSong();
								stop();
								onTrackPlay();									
							}
						});
			}
		} catch (Exception e) { // ловим исключение
			Log.d("result", "key CAN NOT load mp3 ");
		}
		
		startPlayProgressUpdater();
	}
	
	/**
	 * Releases and clears the player and resets the play icon and flag. The labels and the seek
	 * bar are reset even when no player exists.
	 */
	private void stop(){
		if (mediaPlayer != null) {
			mediaPlayer.stop();             
			mediaPlayer.release();
			mediaPlayer = null;
			btPlay.setImageResource(R.drawable.mp_play);
			playing = false;
		}
		    setText();
		    seekBar.setProgress(0);

	}
	
	/**
	 * Keeps the player and its position, so a later play() resumes instead of reopening the asset.
	 */
	private void pause(){
		setText();
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			btPlay.setImageResource(R.drawable.mp_play);
			playing = false;
		}
	}
	
	/**
	 * While a player exists, updates the seek bar and re-posts itself after 1000 ms. Once the
	 * player is null it calls stop() instead, which resets the display and ends the chain. It also
	 * calls setText() on each tick, which refreshes the time labels.
	 */
	public void startPlayProgressUpdater() {
		if (mediaPlayer != null) {
			seekBar.setProgress(mediaPlayer.getCurrentPosition());
			Runnable notification = new Runnable() {
				public void run() {
					startPlayProgressUpdater();
				}	
			};
			handler.postDelayed(notification, 1000);
		}else{  	
			stop();
		}
		setText();
	}
	 
	/**
	 * Seeks to the bar's progress value, which is in the same milliseconds as the player's
	 * duration.
	 */
	private void seekChange(View v){
    	if(mediaPlayer != null){
    	    SeekBar sb = (SeekBar)v;
    	    mediaPlayer.seekTo(sb.getProgress());
    	}
	}

	private CASBannerView bannerView;

	private void parsKeyID() {
		// Copies the static key held by StartActivity.
		key_id = StartActivity.keyID;
	}

	/**
	 * Sets up the banner only when a network is available. The banner is made visible only after
	 * an ad loads, and the change runs on the UI thread because the callback thread is not
	 * guaranteed. Autoload keeps it refreshing after the first load request. Setup errors are
	 * logged and otherwise ignored.
	 */
	private void setBunner() {
		Log.d("Banner", "setBunner called. Internet: " + checkInternetConnection());

		if (checkInternetConnection()) {
			try {
				bannerView.setAdListener(new AdViewListener() {
					@Override
					public void onAdViewLoaded(@NonNull CASBannerView casBannerView) {
						Log.d("Banner", "AdViewLoaded - showing banner");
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

				// Load banner with auto-refresh
				bannerView.setAutoloadEnabled(true);
				bannerView.loadNextAd();
				Log.d("Banner", "loadNextAd called");
			} catch (Exception e) {
				Log.e("Banner", "Error setting up banner: " + e.getMessage());
			}
		}
	}

	/**
	 * Reports online only if an active network exists and is both available and connected; no
	 * active network counts as offline.
	 */
	private boolean checkInternetConnection(){
		ConnectivityManager conMgr =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    if ( conMgr.getActiveNetworkInfo() != null
	            && conMgr.getActiveNetworkInfo().isAvailable()
	            && conMgr.getActiveNetworkInfo().isConnected() ) {
	        return true;
	    } else {
	        return false;
	    }  	
	}

    @Override
    public void onDestroy() {
    //save like songs array to shared preferences
    editor.putString("likeSongsList", adapter.getStringFromLikeSongsArray());
    editor.apply();

	stop();
	super.onDestroy();

	// Matches the O-and-later registration in onCreate. Clearing the field keeps a second pass
	// from unregistering again.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	    notificationManager.cancelAll();
	    if (broadcastReceiver != null) {
	        unregisterReceiver(broadcastReceiver);
	        broadcastReceiver = null;
        }
    }
}

	private boolean doubleBackToExitPressedOnce = false;

	/**
	 * The first press sets a flag and shows a hint, and the flag clears after 1200 ms. A second
	 * press within that window may show an interstitial and then leaves the screen.
	 */
	@Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            StartActivity.showInterstitialIfReady(this);
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Нажмите еще раз для выхода", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 1200);
	}

	NotificationManager notificationManager;

	/**
	 * Registers a low-importance channel with the id "channel1" and keeps the NotificationManager,
	 * which onDestroy later uses to cancel notifications.
	 */
	private void createChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		    NotificationChannel notificationChannel = new NotificationChannel("channel1", "Tale Studio", NotificationManager.IMPORTANCE_LOW);
		    notificationManager = getSystemService(NotificationManager.class);
		    if (notificationManager != null) {
		        notificationManager.createNotificationChannel(notificationChannel);
			}
		}
	}

	/**
	 * Maps the "actionname" extra from notification buttons onto the same Playable methods the
	 * screen uses. Unknown actions are ignored.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		     String action = intent.getExtras().getString("actionname");
		     if("actionprevious".equals(action)){
		    	 onTrackPrevious();
		     }else if("actionplay".equals(action)){
		    	 if(playing){
		    		 onTrackPause();
		    	 }else{
		    		 onTrackPlay();
		    	 }
		     }else if("actionnext".equals(action)){
		    	 onTrackNext();
		     }
		}
	};

	/**
	 * In random mode it picks a uniform index over the whole list, not the shuffled order, so the
	 * same track can repeat. Otherwise it steps back, wrapping from index 0 to the last item. The
	 * player is then torn down and the new track started.
	 */
	@Override
	public void onTrackPrevious() {
		if (randomSong) {
			int songPos = (int) (Math.random() * songsListArray.size());
			songModel = songsListArray.get(songPos);
		} else {
			int songPos = songsListArray.indexOf(songModel) - 1;
			if (songPos < 0) {
				songModel = songsListArray.get(songsListArray.size()-1);
			} else {
				songModel = songsListArray.get(songPos);
			}
		}
		stop();
		setflyImg(false);
		onTrackPlay();
	}

	/**
	 * The notification is posted with the pause icon because the track is about to play.
	 */
	@Override
	public void onTrackPlay() {
		CreateNotification.createNotification(Player.this, songModel,
				R.drawable.ic_pause_black_24dp);
		play();
		playing = true;
	}

	/**
	 * The notification switches to the play icon while the player keeps its position.
	 */
	@Override
	public void onTrackPause() {
		CreateNotification.createNotification(Player.this, songModel,
				R.drawable.ic_play_arrow_black_24dp);
		pause();
		playing = false;
	}

	/**
	 * Mirrors onTrackPrevious: a random index in random mode, otherwise the next item, wrapping
	 * from the last back to index 0.
	 */
	@Override
	public void onTrackNext() {
		if (randomSong) {
			int songPos = (int) (Math.random() * songsListArray.size());
			songModel = songsListArray.get(songPos);
		} else {
			int songPos = songsListArray.indexOf(songModel) + 1;
			if (songPos >= songsListArray.size()) {
				songModel = songsListArray.get(0);
			} else {
				songModel = songsListArray.get(songPos);
			}
		}
		stop();
		setflyImg(false);
		onTrackPlay();
	}
	
}
