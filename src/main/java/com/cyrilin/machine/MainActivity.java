package com.cyrilin.machine;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * Runs a three-reel slot game. The spin button asks SlotMachine for an outcome, and each reel
 * smooth-scrolls to a target position built from that outcome. Each reel's scroll listener snaps
 * the reel back to the game's position once it stops. The third reel's listener also saves the
 * state and shows any win. Coins, bet and jackpot pass between SlotMachine, the text labels and
 * SharedPreferences through loadState and saveState.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * All three reels share one adapter and act as endless symbol lists, because the adapter
     * reports Integer.MAX_VALUE items.
     */
    private RecyclerView reelView1, reelView2, reelView3;

    /**
     * Scrolling is enabled only while a spin animates. Each reel's listener disables it again when
     * the reel goes idle.
     */
    private CustomLayoutManager layoutManager1, layoutManager2, layoutManager3;
    private ImageView plusButton, settingsButton, soundOnIcon, soundOffIcon, musicOnIcon, musicOffIcon;

    private TextView jackpotText, coinsText,betText;

    private SlotMachine slotGame;

    private boolean firstRun;

    /**
     * musicOn and soundOn use 1 for on and any other value for off. adCounter counts wins since
     * the last interstitial was scheduled.
     */
    private int musicOn,soundOn,adCounter;

    private ImageButton spinButton;

    public MediaPlayer spinPlayer,winPlayer,bgMusicPlayer;

    private SymbolAdapter symbolAdapter;

    private SoundPool soundPool;

    private SharedPreferences prefs;

    /**
     * These three fields are filled only in loadState, from the stored strings.
     */
    int coins,bet,jackpot;

    private InterstitialAd interstitialAd;

    private AdView adView;

    /*
      Items count for spinner adapter
    */
    private int symbolCount = 7;

    /*
      Offsets added to the reel positions on each spin
    */
    private int reel1Offset = 72;
    /**
     * Each reel's offset is larger than the one before, so later reels travel farther. For
     * example, outcome 3 on every reel targets items 75, 145 and 215.
     */
    private int reel2Offset = 142;
    private int reel3Offset = 212;

    /*
      Initial reel positions
    */
    private int reel1Position = 5;
    /**
     * These are overwritten with the target item index on every spin.
     */
    private int reel2Position = 5;
    private int reel3Position = 5;

    /*
     Symbol numbers for spinner adapter
    */
    private int[] symbolIds = {1, 2, 3, 4, 5, 6, 7};
    /**
     * These hold the ids returned by SoundPool.load, and play() takes them to pick the clip.
     */
    int clickSoundId,spinSoundId,stopSoundId;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Ending the process also stops the MediaPlayer and SoundPool instances, before
        // onDestroy() would release them.
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which is why the title bar is
        // removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        setContentView(R.layout.activity_main);

        // The pool can play up to five clips at once on the music stream. The click, spin and stop
        // clips are loaded into it below.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);

        clickSoundId = soundPool.load(this,R.raw.click,1);
        spinSoundId = soundPool.load(this,R.raw.spin_bg,1);
        stopSoundId = soundPool.load(this,R.raw.spin_stop,1);
        // Font settings
        Typeface myFont = ResourcesCompat.getFont(this,R.font.font);

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_inter));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // Load interstitial ad
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Loading ad into adView
        adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        // The background music loops until it is paused in onPause or through the settings dialog,
        // or released in onDestroy.
        bgMusicPlayer = MediaPlayer.create(this,R.raw.bg_music);
        bgMusicPlayer.setLooping(true);
        spinPlayer = MediaPlayer.create(this,R.raw.spin);
        winPlayer = MediaPlayer.create(this,R.raw.win);
        prefs = getSharedPreferences( "FirstRun", Context.MODE_PRIVATE);

        // On the first launch, music and sound default to on and the flag is cleared. onResume
        // then starts the music. Later launches read both stored flags and start or pause the
        // music at once.
        firstRun = prefs.getBoolean("firstRun", true);
        if (firstRun) {
            musicOn = 1;
            soundOn = 1;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstRun", false);
            editor.apply();
        } else {
                musicOn = prefs.getInt("music",1);
                soundOn = prefs.getInt("sound",1);
                updateMusicPlayback();
            }
        Log.d("MUSIC",String.valueOf(musicOn));

        slotGame = new SlotMachine();

        settingsButton = findViewById(R.id.settings);

        spinButton = findViewById(R.id.spinButton);

        plusButton = findViewById(R.id.plusButton);

        jackpotText = findViewById(R.id.jackpot);
        jackpotText.setTypeface(myFont);

        coinsText = findViewById(R.id.myCoins);
        coinsText.setTypeface(myFont);

        betText = findViewById(R.id.bet);
        betText.setTypeface(myFont);

        // One adapter serves all three reels. It keeps no per-reel state, so sharing it is enough.
        symbolAdapter = new SymbolAdapter();

        // Getting Recyclerview ids
        reelView1 = findViewById(R.id.spinner1);
        reelView2 = findViewById(R.id.spinner2);
        reelView3 = findViewById(R.id.spinner3);

        // Setting recyclerview size fixed
        reelView1.setHasFixedSize(true);
        reelView2.setHasFixedSize(true);
        reelView3.setHasFixedSize(true);

        // Disabling scroll for recyclerviews
        layoutManager1 = new CustomLayoutManager(this);
        layoutManager1.setScrollEnabled(false);
        reelView1.setLayoutManager(layoutManager1);

        layoutManager2 = new CustomLayoutManager(this);
        layoutManager2.setScrollEnabled(false);
        reelView2.setLayoutManager(layoutManager2);

        layoutManager3 = new CustomLayoutManager(this);
        layoutManager3.setScrollEnabled(false);
        reelView3.setLayoutManager(layoutManager3);

        // Implementing the adapter
        reelView1.setAdapter(symbolAdapter);
        reelView2.setAdapter(symbolAdapter);
        reelView3.setAdapter(symbolAdapter);

        // Setting initial positions for the recyclerviews
        reelView1.scrollToPosition(reel1Position);
        reelView2.scrollToPosition(reel2Position);
        reelView3.scrollToPosition(reel3Position);
        loadState();
        saveState();
        // Reel 1's listener: once the smooth scroll ends, the reel jumps to the game's position
        // for reel 0, is locked again, and plays the stop clip if sound is on.
        reelView1.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                 /*
                Changes reel view positions to its original positions
                to prevent scrolling off the scroll bounds
                */
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    reelView1.scrollToPosition(slotGame.getPosition(0));
                    layoutManager1.setScrollEnabled(false);
                    if (soundOn == 1) {
                        soundPool.play(stopSoundId,1,1,0,0,1);
                    }
                }
            }
        });


        // Reel 2's listener does the same with the game's position for reel 1.
        reelView2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reelView2.scrollToPosition(slotGame.getPosition(1));
                    layoutManager2.setScrollEnabled(false);
                    if (soundOn == 1) {
                        soundPool.play(stopSoundId,1,1,0,0,1);
                    }
                }
            }
        });

        // Reel 3 gets the largest offset, and its listener is the only one that saves state and
        // handles a win.
        reelView3.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reelView3.scrollToPosition(slotGame.getPosition(2));
                    layoutManager3.setScrollEnabled(false);
                    if (soundOn == 1) {
                        soundPool.play(stopSoundId,1,1,0,0,1);
                    }
                    // Saving here means the labels and preferences change only after the third
                    // reel has stopped.
                    saveState();
                    // On a win, adCounter rises. On the second win the interstitial is scheduled
                    // two seconds later and the counter resets. For example, win one sets the
                    // counter to 1, and win two sets it to 2, then schedules the ad and sets it
                    // back to 0.
                    if (slotGame.hasWon()) {
                        if (soundOn == 1) {
                            winPlayer.start();
                        }
                        adCounter++;
                        Log.d("ADS",String.valueOf(adCounter));
                        if (adCounter == 2) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (interstitialAd.isLoaded()) {
                                        interstitialAd.show();
                                    }
                                }
                            };
                            // new Handler() binds to the main thread's looper here, so the
                            // runnable runs on the UI thread.
                            new Handler().postDelayed(runnable, 2000);
                            adCounter = 0;
                        }
                        View layout = getLayoutInflater().inflate(R.layout.win_splash, findViewById(R.id.win_splash));

                        // The prize text comes from the game and is shown in a custom toast layout
                        // centered vertically.
                        TextView winCoins = layout.findViewById(R.id.win_coins);
                        TextView winText = layout.findViewById(R.id.win_text);

                        winText.setTypeface(myFont);
                        winCoins.setTypeface(myFont);
                        winCoins.setText(slotGame.getPrize());

                        Toast toast = new Toast(MainActivity.this);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.setView(layout);
                        toast.show();
                        // Clearing the win flag keeps a later stop of reel 3 from showing this win
                        // again.
                        slotGame.setWon(false);
                    }
                }
            }
        });

        // Spin: the clips play first, and scrolling is unlocked before the smooth scrolls start.
        // Each reel's listener locks its reel again when the reel goes idle.
        spinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (soundOn == 1) {
                    spinPlayer.start();
                    soundPool.play(spinSoundId,1,1,0,0,1);
                }

                layoutManager1.setScrollEnabled(true);
                layoutManager2.setScrollEnabled(true);
                layoutManager3.setScrollEnabled(true);

                // Generating random output for the reels
                slotGame.spin();

                // Target is the game's position plus the reel's offset. For example, position 4 on
                // reel 2 gives 4 + 142 = 146.
                reel1Position = slotGame.getPosition(0)+reel1Offset;
                reel2Position = slotGame.getPosition(1)+reel2Offset;
                reel3Position = slotGame.getPosition(2)+reel3Offset;

                reelView1.smoothScrollToPosition(reel1Position);
                reelView2.smoothScrollToPosition(reel2Position);
                reelView3.smoothScrollToPosition(reel3Position);
            }
        });

        // Each tap raises the bet in the game. saveState then refreshes the labels and stores the
        // new bet.
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (soundOn == 1) {
                    soundPool.play(clickSoundId,1,1,0,0,1);
                }
                slotGame.increaseBet();
                saveState();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (soundOn == 1) {
                    soundPool.play(clickSoundId,1,1,0,0,1);
                }
                showSettingsDialog();
                }
            });
    }

    /**
     * The dialog is rebuilt each time it opens, and the four icon fields are reassigned to its
     * views. Closing it also shows the interstitial if one is loaded.
     */
    private void showSettingsDialog() {
        Dialog dialog = new Dialog(MainActivity.this,R.style.WinDialog);
        dialog.getWindow().setContentView(R.layout.settings);
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        ImageView close = dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
        // Music off: the music pauses, the icons swap and 0 is stored.
        musicOnIcon = dialog.findViewById(R.id.music_on);
        musicOnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicOn = 0;
                updateMusicPlayback();
                musicOnIcon.setVisibility(View.INVISIBLE);
                musicOffIcon.setVisibility(View.VISIBLE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("music",musicOn);
                editor.apply();
            }
        });

        // Music on: the music starts and 1 is stored. recreate() only schedules the rebuild, so
        // the lines after it still run and store 1 before the new instance reads it in onCreate.
        musicOffIcon = dialog.findViewById(R.id.music_off);
        musicOffIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicOn = 1;
                bgMusicPlayer.start();
                recreate();
                dialog.dismiss();
                musicOnIcon.setVisibility(View.VISIBLE);
                musicOffIcon.setVisibility(View.INVISIBLE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("music",musicOn);
                editor.apply();
            }
        });

        // Sound off: only the flag, the icons and the stored value change. Every play call checks
        // soundOn == 1.
        soundOnIcon = dialog.findViewById(R.id.sounds_on);
        soundOnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundOn = 0;
                soundOnIcon.setVisibility(View.INVISIBLE);
                soundOffIcon.setVisibility(View.VISIBLE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("sound",soundOn);
                editor.apply();
            }
        });

        // Sound on: the flag is stored after recreate(), as in the music-on handler, so the
        // rebuilt activity reads 1.
        soundOffIcon = dialog.findViewById(R.id.sounds_off);
        soundOffIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundOn = 1;
                recreate();
                dialog.dismiss();
                soundOnIcon.setVisibility(View.VISIBLE);
                soundOffIcon.setVisibility(View.INVISIBLE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("sound",soundOn);
                editor.apply();
            }
        });

        // The icons are set from the current flags before the dialog appears.
        updateMusicIcons();
        updateSoundIcons();
        dialog.show();
    }

    /**
     * onCreate, onResume and the music-off handler all use this to match playback to musicOn.
     */
    private void updateMusicPlayback() {
        if (musicOn == 1) {
            bgMusicPlayer.start();
        } else {
            bgMusicPlayer.pause();
        }
    }

    private void updateMusicIcons() {
        if (musicOn == 1) {
            musicOnIcon.setVisibility(View.VISIBLE);
            musicOffIcon.setVisibility(View.INVISIBLE);
        } else {
            musicOnIcon.setVisibility(View.INVISIBLE);
            musicOffIcon.setVisibility(View.VISIBLE);
        }
    }

    private void updateSoundIcons() {
        if (soundOn == 1) {
            soundOnIcon.setVisibility(View.VISIBLE);
            soundOffIcon.setVisibility(View.INVISIBLE);
        } else {
            soundOnIcon.setVisibility(View.INVISIBLE);
            soundOffIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first run seeds 5000 coins, a bet of 5 and a jackpot of 100000. Later runs parse the
     * strings that saveState wrote. onCreate always calls saveState right after this, so those
     * strings are written from the first launch on.
     */
    private void loadState() {
        if (firstRun){
            slotGame.setCoins(5000);
            slotGame.setBet(5);
            slotGame.setJackpot(100000);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstRun", false);
            editor.apply();
        } else {
            String coinsValue = prefs.getString("coins", "");
            String betValue = prefs.getString("bet", "");
            String jackpotValue = prefs.getString("jackpot", "");
            Log.d("COINS",coinsValue);
            coins = Integer.valueOf(coinsValue);
            bet = Integer.valueOf(betValue);
            jackpot = Integer.valueOf(jackpotValue);
            slotGame.setCoins(coins);
            slotGame.setBet(bet);
            slotGame.setJackpot(jackpot);
        }
    }

    /**
     * The game's getters feed setText and putString directly, so the labels and the stored values
     * always match.
     */
    private void saveState() {
        jackpotText.setText(slotGame.getJackpot());
        coinsText.setText(slotGame.getCoins());
        betText.setText(slotGame.getBet());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("coins", slotGame.getCoins());
        editor.putString("bet", slotGame.getBet());
        editor.putString("jackpot", slotGame.getJackpot());
        editor.apply();
    }

    /**
     * Maps any item index onto one of the seven symbol images.
     */
    private class SymbolAdapter extends RecyclerView.Adapter<SymbolViewHolder> {

        @NonNull
        @Override
        public SymbolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.spinner_item, parent, false);

            return new SymbolViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SymbolViewHolder holder, int position) {

            /*
             Positions beyond the symbol count wrap around so the reel repeats its symbols
            */
            if (position >= symbolCount) {
                position = position % symbolCount;
            }

            /*
            Fetching symbols from symbolIds array and populating it inside reelviews depending on positions.
           */
            switch (symbolIds[position]) {
                case 1:
                    holder.symbolImage.setImageResource(R.drawable.combination_1);
                    break;
                case 2:
                    holder.symbolImage.setImageResource(R.drawable.combination_2);
                    break;
                case 3:
                    holder.symbolImage.setImageResource(R.drawable.combination_3);
                    break;
                case 4:
                    holder.symbolImage.setImageResource(R.drawable.combination_4);
                    break;
                case 5:
                    holder.symbolImage.setImageResource(R.drawable.combination_5);
                    break;
                case 6:
                    holder.symbolImage.setImageResource(R.drawable.combination_6);
                    break;
                case 7:
                    holder.symbolImage.setImageResource(R.drawable.combination_7);
                    break;
            }
        }


        /*
        Returns max integer value for the adapter size, so the reels loop practically endlessly
        */
        @Override
        public int getItemCount() {
            // Returning Integer.MAX_VALUE lets the large spin targets exist in the list. The item
            // count itself has no wrap-around.
            return Integer.MAX_VALUE;
        }

    }

    /*
        View holder for a single reel symbol
    */
    private class SymbolViewHolder extends RecyclerView.ViewHolder {

        ImageView symbolImage;

        public SymbolViewHolder(View itemView) {
            super(itemView);

            symbolImage = itemView.findViewById(R.id.spinner_item);
        }
    }

    /**
     * Music always pauses when the screen leaves the foreground. onResume restarts it only if
     * musicOn is 1.
     */
    @Override
    public void onPause() {
        super.onPause();
        bgMusicPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMusicPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // recreate() builds new players and a new sound pool, so this activity's are released.
        // A reel still turning stops when its view detaches after this; soundOn = 0 keeps its
        // listener off the released players.
        soundOn = 0;
        bgMusicPlayer.release();
        spinPlayer.release();
        winPlayer.release();
        soundPool.release();
    }
}
