/*
 * Runs the app's single screen: menu choices, notification intents and fragment callbacks each
 * swap one fragment into the frame layout through the open...Fragment methods, and
 * CURRENT_SHOWING_VIEW records the last screen opened so some repeat requests are skipped. The
 * activity also owns a shared playlist made of two parallel lists, allMusicPath and
 * allMusicDataForPlayer, plus the index currentPlayingMusic. Fragments fill that playlist through
 * the setAllMusicPath methods and play it through the MusicService held in mServ. The service is
 * started in onCreate, bound in onStart and unbound in onStop, and mServ holds a value only after
 * onServiceConnected, so the playback methods depend on a bound service. The EndOfMusic and
 * PrepareComplete local broadcasts move to the next track and clear the preparing flag. Banner and
 * interstitial ads, remote config checks, share text and saving downloaded images to external
 * storage hang off the same activity.
 */
package com.talleria.bapsnityagaan;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talleria.bapsnityagaan.fileHelper.BasicImageDownloader;
import com.talleria.bapsnityagaan.fragments.Dashboard;
import com.talleria.bapsnityagaan.fragments.Feedback;
import com.talleria.bapsnityagaan.fragments.GalleryViewFragmnet;
import com.talleria.bapsnityagaan.fragments.ManageNiyamReminder;
import com.talleria.bapsnityagaan.fragments.MusicPlayer;
import com.talleria.bapsnityagaan.fragments.NityaGaanList;
import com.talleria.bapsnityagaan.fragments.NityaPrarna;
import com.talleria.bapsnityagaan.fragments.NiyamReminderFragment;
import com.talleria.bapsnityagaan.fragments.OnlineMusicCategory;
import com.talleria.bapsnityagaan.fragments.OnlineMusicList;
import com.talleria.bapsnityagaan.fragments.OnlineMusicMonthCategory;
import com.talleria.bapsnityagaan.fragments.OnlineVideoListDisplay;
import com.talleria.bapsnityagaan.fragments.PrivacyPolicy;
import com.talleria.bapsnityagaan.global.AppRater;
import com.talleria.bapsnityagaan.global.Constants;
import com.talleria.bapsnityagaan.global.Global;
import com.talleria.bapsnityagaan.objects.AudioCategory;
import com.talleria.bapsnityagaan.objects.MonthMaster;
import com.talleria.bapsnityagaan.objects.MusicData;
import com.talleria.bapsnityagaan.objects.MusicPlayerData;
import com.talleria.bapsnityagaan.objects.NityaPrerna;
import com.talleria.bapsnityagaan.objects.OnlineAudio;
import com.talleria.bapsnityagaan.parse.ParseManager;
import com.talleria.bapsnityagaan.services.MusicService;
import com.talleria.bapsnityagaan.utils.SharedPreference;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Implements both BasicImageDownloader listener interfaces, so downloadImage can pass the activity
 * itself to the downloader and receive the loaded bitmap in onComplete.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, BasicImageDownloader.OnImageLoaderListener, BasicImageDownloader.OnBitmapSaveListener {


    private AdView mAdView;
    /**
     * Reloaded each time an ad is closed, through the listener set in initializeInterstitialAd, so
     * a fresh ad can be ready for the next displayInterstitialAds call.
     */
    private InterstitialAd mInterstitialAd;

    private static final String TAG = MainActivity.class.getSimpleName();
    private Toolbar toolbar;
    /**
     * The android.resource prefix for this package, set at the start of onCreate;
     * setAllMusicPathForNityaGaan appends raw resource ids to it, so it must be set before that
     * method runs.
     */
    private String BASIC_PATH_RAW;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; the playback,
     * timing and seek methods below call it without a null check.
     */
    private MusicService mServ;
    private ImageButton ibtnMusicPlayPause;
    private TextView tvMusicName;
    private RelativeLayout relativeBottomPlayer;
    private Button btnBottomViewPlayer;
    /**
     * Index of the current track in allMusicPath and allMusicDataForPlayer, with -1 meaning no
     * track chosen yet; playNextMusic called from -1 moves to index 0.
     */
    public int currentPlayingMusic = -1;
    public List<MusicData> musicDataList = new ArrayList<>();
    /**
     * Holds the list last passed to setAllMusicPathForNityaPrerna.
     */
    public List<NityaPrerna> nityaPrernaList;
    private int galleryCount = 1;
    private boolean isNityaPrerna = false;
    /**
     * Playable URIs or URLs in play order; the setAllMusicPath methods replace its contents and
     * every play method reads from it at currentPlayingMusic or at a given position.
     */
    private List<String> allMusicPath = new ArrayList<String>();
    /**
     * Display names at the same indexes as allMusicPath when filled by
     * setAllMusicPathForNityaPrerna or setAllMusicPathForOnlineMusic; the end-of-music receiver
     * reads the name at the new index for the bottom bar.
     */
    public List<MusicPlayerData> allMusicDataForPlayer = new ArrayList<>();
    /**
     * Time of the last back press that showed the exit toast; onBackPressed exits only if the next
     * press comes within 2000 ms of it.
     */
    private long back_pressed;
    /**
     * The *_VIEW constant of the screen last opened by an open...Fragment method; several of those
     * methods skip their transaction when it already matches. Back navigation and the reminder and
     * player methods leave it unchanged.
     */
    private int CURRENT_SHOWING_VIEW = -1;
    private int CURRENT_PLAYING_VIEW = -1;
    /**
     * Whether playback was last started or paused through this activity; the bottom play/pause
     * button toggles on it, and onBackPressed brings the bottom bar back only while it is true.
     */
    private boolean isPlaying = false;
    private Button btn_skip_advertise;
    private RelativeLayout relativeAdvertiseMessage;
    /**
     * Start of the current ad wait, first set in initializeInterstitialAd; displayInterstitialAds
     * compares the elapsed time against the current threshold.
     */
    private long lastAdShownTime;
    /**
     * Values for CURRENT_SHOWING_VIEW; the code only tests them for equality, never by order.
     */
    private static final int DASHBOARD_VIEW = 0;
    private static final int GALLERY_VIEW = 1;
    private static final int NITYA_GAAN_VIEW = 2;
    private static final int NITYA_PRERNA_VIEW = 3;

    private static final int ONLINE_MUSIC_LIST_VIEW = 4;
    private static final int MUSIC_PLAYER = 5;

    private static final int FEEDBACK_VIEW = 6;

    private static final int AUDIO_CATEGORY_VIEW = 7;

    private static final int AUDIO_CATEGORY_MONTH_VIEW = 8;

    private static final int ONLINE_AUDIO_LIST_VIEW = 9;

    private static final int PRIVACY_POLICY_VIEW = 10;


    // 1 minute to 5 minute we need to show advertise.
    private static final long[] ADVERTISE_THRESHOLD_CONSTANTS = {1000 * 60, 1000 * 60 * 3, 1000 * 60 * 5};
    /**
     * Index into ADVERTISE_THRESHOLD_CONSTANTS. It moves forward once per accepted interstitial and
     * never goes past the last entry.
     */
    private int advertiseThresholdIndex = 0;
    private int mDelayAdShown = 1000 * 60;
    /**
     * Set once initializeAds finds a network, after which checkAndInitializeAds stops calling
     * initializeAds again.
     */
    private boolean isAdvertiseInitialized = false;
    private List<OnlineAudio> onlineAudioList;
    /**
     * Stack of categories the user has gone down through, with the current parent at the end;
     * clearBackStack empties it and onBackPressed removes one level at a time.
     */
    private List<AudioCategory> parentCategoryIdList = new ArrayList<>();
    private List<AudioCategory> audioCategoryList;
    private List<MonthMaster> monthMasterList;

    /**
     * Parent category id taken from the last notification, kept apart from the
     * parentCategoryIdList stack.
     */
    private String parentCategoryId;
    /**
     * Month for the music list; onBackPressed treats a music list with a null month as part of the
     * category path.
     */
    private String monthId;

    /**
     * Folder names kept by downloadImage for storeImageIntoSdcard, which may run later from
     * onRequestPermissionsResult.
     */
    private String dirImages, applicationName, downloadFolderName;
    private BasicImageDownloader basicImageDownloader;
    /**
     * Bitmap from the last finished download, kept so it can still be written after the permission
     * prompt returns.
     */
    private Bitmap savedBitmap;
    /**
     * Request code that onRequestPermissionsResult matches to decide whether to save the kept
     * bitmap.
     */
    public final static int REQUEST_WRITE_STORAGE = 112;

    /**
     * Set to false whenever a new track starts through playNextMusic, playPrevMusic or either
     * playMusic method.
     */
    private boolean isAvailableOffline = false;

    /**
     * Set when a play-music notification arrives before the service is bound; onServiceConnected
     * then opens the player and resets the flag.
     */
    private boolean isOpenPlayFragmentAfterServiceInitialized = false;
    /**
     * Values of the NotificationType extra that onNotification branches on; onCreate and
     * onNewIntent read the extra with -1 as the default when it is missing.
     */
    public static final int NOTIFICATION_TYPE_PLAY_MUSIC = 8;
    public static final int NOTIFICATION_TYPE_OPEN_CATEGORY = 7;
    public static final int NOTIFICATION_TYPE_OPEN_PLAY_LIST = 10;
    public static final int NOTIFICATION_TYPE_OPEN_MONTH_CATEGORY = 9;

    public static final int NOTIFICATION_TYPE_NIYAM_REMINDER = 6;
    private static final int NOTIFICATION_TYPE_ONLINE_MUSIC_UPDATE = 5;
    private static final int NOTIFICATION_TYPE_NITYA_PRERNA_UPDATE = 4;
    private static final int NOTIFICATION_TYPE_NITYAGAAN_UPDATE = 3;
    private static final int NOTIFICATION_TYPE_CUSTOM = 1;
    private static final int NOTIFICATION_TYPE_GALLERY_UPDATE = 2;

    /**
     * Sets isPreparing back to false when a PrepareComplete broadcast arrives; registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mMessageReceiverPrepareComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                isPreparing = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };
    /**
     * True from an EndOfMusic broadcast until the next PrepareComplete broadcast.
     */
    public boolean isPreparing;


    /**
     * On EndOfMusic, moves to the next track and refreshes the player screen and the bottom bar.
     * Any exception is printed and swallowed, so a failing step skips the updates after it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                isPreparing = true;
                Log.d("receiver", "Got message: ");
                FragmentManager fragmentManager = getFragmentManager();

                MusicPlayer musicPlayer = (MusicPlayer) fragmentManager.findFragmentByTag(MusicPlayer.TAG);
                // The index moves first, so the player fragment and the bottom bar below both read
                // the new track.
                playNextMusic();

                if (musicPlayer != null) {
                    musicPlayer.updateMusicPlayer();
                    musicPlayer.hideController();
                }

                // Reads the name at the new index; if allMusicDataForPlayer has no entry there,
                // the exception goes to the catch below and the label keeps its old text.
                updateBottomMusicPlayerName(allMusicDataForPlayer.get(MainActivity.this.currentPlayingMusic).getName());

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };

    /**
     * Records that bindService was called, so doUnbindService unbinds at most once per bind.
     */
    private boolean mIsBound = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder
                binder) {
            // Casting to MusicService.ServiceBinder gives direct access to the service object, so
            // later calls on mServ are plain method calls.
            mServ = ((MusicService.ServiceBinder) binder).getService();
            // Completes a play-music notification that arrived before the bind finished; see
            // onNotification.
            if (isOpenPlayFragmentAfterServiceInitialized) {
                openPlayerFragment(false, new Bundle());
                isOpenPlayFragmentAfterServiceInitialized = false;
            }
            Log.e(TAG, "Service Initialized");

        }

        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }
    };
    public boolean isMonthListOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BASIC_PATH_RAW = "android.resource://" + getPackageName() + "/";

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ibtnMusicPlayPause = (ImageButton) findViewById(R.id.btn_music_player_play_pause);
        tvMusicName = (TextView) findViewById(R.id.text_name_music);
        relativeBottomPlayer = (RelativeLayout) findViewById(R.id.linear_bottom_player);
        btnBottomViewPlayer = (Button) findViewById(R.id.btn_bottom_view_player);
        btn_skip_advertise = (Button) findViewById(R.id.btn_ads_ok);
        relativeAdvertiseMessage = (RelativeLayout) findViewById(R.id.relative_advertise_message);

        // Hides the bottom player at startup by running the same SlideOutDown animation
        // hideBottomPlayer uses, but for 1 ms, and setting it to GONE when it ends.
        YoYo.with(Techniques.SlideOutDown).duration(1).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                relativeBottomPlayer.setVisibility(View.GONE);
            }
        }).playOn(relativeBottomPlayer);


        // Connects the drawer to the toolbar's navigation button; syncState sets the indicator to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer choices arrive in onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);


        // Must run before musicInitialization, which reads the first entry of allMusicPath.
        setAllMusicPathForNityaGaan();

        // Starts MusicService without binding to it; the bind happens in onStart, so mServ is
        // still null for the rest of onCreate.
        musicInitialization();
        // initializeAds also moves the bottom player above the banner when online, or pins it to
        // the bottom when offline.
        initializeAds();
        initializeInterstitialAd();
        // A launch that carries a NotificationType extra goes through onNotification; any other
        // launch opens the dashboard. A NullPointerException here is swallowed.
        try {
            if (getIntent() != null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    int notificationType = bundle.getInt("NotificationType", -1);
                    Log.e("OneSignal", "Something is there in MainActivity intent!!!");
                    Log.e("OneSignal NotType", notificationType + "");
                    // -1 is the default for a missing extra, so a bundle without a type opens the
                    // dashboard.
                    if (notificationType != -1) {
                        onNotification(notificationType, bundle);
                    } else {
                        openDashBoardFragment(false);
                    }
                } else {
                    openDashBoardFragment(false);
                }
            }

        } catch (NullPointerException e) {

        }


        // Shows the advertise notice while the stored FirstTime flag is true and a network is
        // present; it hides itself after 15 seconds unless the skip button hides it first.
        if (Global.isNetworkConnected(MainActivity.this) && new SharedPreference(MainActivity.this).getBool("FirstTime")) {
            relativeAdvertiseMessage.setVisibility(View.VISIBLE);
            final Timer timer = new Timer();
            // The TimerTask runs on the timer's own thread, so the view change is posted back to
            // the UI thread with runOnUiThread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideAdvertiseMessage();
                        }
                    });
                    // The one task has run, so the timer's thread ends.
                    timer.cancel();
                }
            }, 1000 * 15);
        }

        // Flips isPlaying before calling the service, then redraws the icon from the new value.
        ibtnMusicPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying) {
                    isPlaying = false;
                    pauseMusic();

                } else {
                    isPlaying = true;
                    resumeMusic();
                }
                updateBottomMusicPlayer(isPlaying);
            }
        });

        // Opens the full player with the from-bottom-player flag set to true.
        btnBottomViewPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayerFragment(true, new Bundle());
            }
        });

        btn_skip_advertise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAdvertiseMessage();
            }
        });

        AppRater.app_launched(this);
        // Register for the end-of-music and prepare-complete broadcasts
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("EndOfMusic"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverPrepareComplete,
                new IntentFilter("PrepareComplete"));

        ParseManager parseManager = new ParseManager();
        parseManager.syncGuideMessage();

        //To Check if there are newer updates available.
        if (Global.isNetworkConnected(MainActivity.this)) {
            ParseConfig.getInBackground(new ConfigCallback() {
                @Override
                public void done(ParseConfig config, ParseException e) {
                    //To check only if we were able to receive the config.
                    if (e == null) {
                        // Both values come from the fetched config; updateAvailable runs only when
                        // the remote version code is greater than the fixed number in the check
                        // below.
                        int currentVersionCodeAndroid = config.getInt("CurrentVersionCodeAndroid");
                        final String updateURL = config.getString("UpdateURLAndroid");


                        //Compare if the current version is avaiable or higher.
                        if (currentVersionCodeAndroid > 11) {
                            updateAvailable(updateURL, MainActivity.this);

                        }

                    }
                }
            });
        }


    }

    /**
     * Shows a dialog whose only button opens the given URL with ACTION_VIEW; no negative button is
     * set and the builder's default cancelable setting is left as it is.
     */
    private void updateAvailable(final String updateURLAndroid, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateURLAndroid));
                startActivity(browserIntent);
            }
        });
        builder.setMessage("You must have to update application before start using it");
        builder.setTitle("Update Available");
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Fades the notice out, then hides it and stores FirstTime as false once the animation ends;
     * the timer and the skip button can both call it, and each call repeats those steps.
     */
    private void hideAdvertiseMessage() {
        YoYo.with(Techniques.FadeOutDown).duration(400).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                relativeAdvertiseMessage.setVisibility(View.GONE);
                new SharedPreference(MainActivity.this).putBool("FirstTime", false);
            }
        }).playOn(relativeAdvertiseMessage);
    }

    /**
     * Handles intents delivered to this existing instance; unlike onCreate, an intent without a
     * NotificationType extra changes nothing on screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            try {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    int notificationType = bundle.getInt("NotificationType", -1);

                    if (notificationType != -1) {
                        onNotification(notificationType, bundle);
                    }
                }
            } catch (NullPointerException e) {

            }
        }
    }


    /**
     * Pushes a category onto the stack; getParentCategoryId returns it until it is popped or the
     * stack is cleared.
     */
    public void addParentCategoryId(AudioCategory parentCategoryId) {
        this.parentCategoryIdList.add(parentCategoryId);
    }

    /**
     * Returns the top of the stack, or null when it is empty.
     */
    public AudioCategory getParentCategoryId() {
        return parentCategoryIdList.size() > 0 ? parentCategoryIdList.get(parentCategoryIdList.size() - 1) : null;
    }

    /**
     * Returns the id from the last notification, not the top of parentCategoryIdList.
     */
    public String getNotifiedParentCategoryId() {
        return parentCategoryId;
    }

    public void setParentCategoryId(String parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
    }

    /**
     * Removes the top category; does nothing when the stack is empty.
     */
    public void popParentCategoryId() {
        if (parentCategoryIdList.size() > 0) {
            parentCategoryIdList.remove(parentCategoryIdList.size() - 1);

        }

    }

    public boolean isAvailableOffline() {
        return isAvailableOffline;
    }

    public void setIsAvailableOffline(boolean isAvailableOffline) {
        this.isAvailableOffline = isAvailableOffline;
    }


    /**
     * Returns the field itself, so callers see later changes and any change they make alters the
     * playlist.
     */
    public List<String> getAllMusicPath() {
        return allMusicPath;
    }

    public String getMonthId() {
        return monthId;
    }

    public void setMonthId(String monthId) {
        this.monthId = monthId;
    }


    /**
     * A String overload that sets the toolbar title directly.
     */
    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * Starts the ad clock now, so the first interstitial can appear only after the first threshold
     * has passed; one ad is loaded at once and another after each close.
     */
    private void initializeInterstitialAd() {
        lastAdShownTime = System.currentTimeMillis();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        requestNewInterstitial();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
    }

    public List<AudioCategory> getCategoryList() {
        return audioCategoryList;
    }

    public void setCategoryList(List<AudioCategory> audioCategoryList) {
        this.audioCategoryList = audioCategoryList;
    }

    public List<MonthMaster> getMonthMasterList() {
        return monthMasterList;
    }

    public void setMonthMasterList(List<MonthMaster> monthMasterList) {
        this.monthMasterList = monthMasterList;
    }

    /**
     * Shows the ad only if it has finished loading and otherwise does nothing; any exception from
     * the ad library is printed and ignored.
     */
    private void showInterstitialAd() {
        try {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a request that registers one test device id, then starts loading it into the
     * interstitial.
     */
    private void requestNewInterstitial() {


        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("9DF821F27764B9ABE435D8C249ABB1C8")
                .build();
        mInterstitialAd.loadAd(adRequest);


    }


    /**
     * The banner loads whatever the network state, but it is shown and marked initialized only
     * when online.
     */
    private void initializeAds() {
        mAdView = (AdView) findViewById(R.id.adView);


        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);

        if (Global.isNetworkConnected(MainActivity.this)) {
            mAdView.setVisibility(View.VISIBLE);
            isAdvertiseInitialized = true;


            // Online, the rule value 0 removes ALIGN_PARENT_BOTTOM and the bar is placed above the
            // banner; offline, the bar is aligned to the parent bottom instead.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeBottomPlayer.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ABOVE, R.id.adView);
        } else {
            mAdView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeBottomPlayer.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }


    }

    public void updateBottomMusicPlayerName(String name) {
        tvMusicName.setText(name);
    }

    /**
     * Changes only the icon: pause while playing, play otherwise; isPlaying is left to the caller.
     */
    public void updateBottomMusicPlayer(boolean isPlaying) {
        if (isPlaying) {
            ibtnMusicPlayPause.setImageResource(R.drawable.ic_pause);
        } else {
            ibtnMusicPlayPause.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Sets the bar visible when the slide-in starts, so it is seen moving up rather than appearing
     * at the end.
     */
    public void showBottomPlayer() {
        YoYo.with(Techniques.SlideInUp).duration(400).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                relativeBottomPlayer.setVisibility(View.VISIBLE);
            }
        }).playOn(relativeBottomPlayer);
    }


    /**
     * Sets GONE only after the 400 ms slide-out ends, so the bar stays visible while it slides
     * away.
     */
    public void hideBottomPlayer() {

        YoYo.with(Techniques.SlideOutDown).duration(400).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                relativeBottomPlayer.setVisibility(View.GONE);
            }
        }).playOn(relativeBottomPlayer);

    }

    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Routes a notification type to a screen. Types 7 and 9 open nothing and any unknown type
     * opens the dashboard.
     */
    void onNotification(int notificationType, Bundle bundle) {
        if (notificationType == NOTIFICATION_TYPE_CUSTOM) {
            openDashBoardFragment(false);
        } else if (notificationType == NOTIFICATION_TYPE_GALLERY_UPDATE) {
            openGalleryFragment(false);
        } else if (notificationType == NOTIFICATION_TYPE_NITYAGAAN_UPDATE) {
            openNityaGaanListFragment(false);
        } else if (notificationType == NOTIFICATION_TYPE_NITYA_PRERNA_UPDATE) {

            openNityaPrernaFragment(false);
        } else if (notificationType == NOTIFICATION_TYPE_ONLINE_MUSIC_UPDATE) {
            openBapsStreamerPlayer(bundle.getString("MusicOnlinePath"), bundle.getBoolean("IsYoutubeVideo"));
            // The video list opens in this activity as well, under the stream player started on
            // the line above.
            openOnlinePlayerListFragment(false);
        } else if (notificationType == NOTIFICATION_TYPE_NIYAM_REMINDER) {
            openNiyamReminderFragment(false);
        } else if (notificationType == NOTIFICATION_TYPE_OPEN_CATEGORY) {
            // Category notifications open nothing
        } else if (notificationType == NOTIFICATION_TYPE_OPEN_MONTH_CATEGORY) {
            // Month category notifications open nothing
        } else if (notificationType == NOTIFICATION_TYPE_PLAY_MUSIC) {
            // The notified track is appended to the current list, and indexOf returns its first
            // position. If the same path is already earlier in the list, that earlier index is
            // used. While the service is not bound yet, opening the player waits for
            // onServiceConnected.
            setMonthId(bundle.getString("MonthId"));
            setParentCategoryId(bundle.getString("ParentCategoryId"));
            allMusicPath.add(bundle.getString("MusicOnlinePath"));
            currentPlayingMusic = allMusicPath.indexOf(bundle.getString("MusicOnlinePath"));
            openMusicListFragment();
            if (mServ != null) {
                openPlayerFragment(false, new Bundle());
            } else {
                isOpenPlayFragmentAfterServiceInitialized = true;
            }

        } else if (notificationType == NOTIFICATION_TYPE_OPEN_PLAY_LIST) {
            // Same as the play-music case, but it adds no track and does not open the player.
            setMonthId(bundle.getString("MonthId"));
            setParentCategoryId(bundle.getString("ParentCategoryId"));
            openMusicListFragment();
        } else {
            openDashBoardFragment(false);
        }
    }


    /**
     * Only a dashboard entry resets the cached categories and the back stack and passes the two
     * flags, under the keys OnlineMusicCategory reads. Other callers get no arguments.
     */
    public void openAudioCategoryFragment(boolean isFromDashboard, boolean isNityaGaanAvailable, boolean isNiyamReminderAvailable) {

        FragmentManager fragmentManager = getFragmentManager();
        OnlineMusicCategory onlineMusicCategory = new OnlineMusicCategory();

        if (isFromDashboard) {
            // A null list makes getCategoryList return null until a new list is set.
            setCategoryList(null);
            Bundle bundle = new Bundle();
            bundle.putBoolean(OnlineMusicCategory.CATEGORY_NITYA_GAAN, isNityaGaanAvailable);
            bundle.putBoolean(OnlineMusicCategory.CATEGORY_NIYAM_REMINDER, isNiyamReminderAvailable);
            // clearBackStack also empties parentCategoryIdList, so the category path starts again
            // from the top.
            clearBackStack(fragmentManager);
            onlineMusicCategory.setArguments(bundle);
        }

        // Each category level is a new back stack entry, which onBackPressed pops together with
        // one entry of parentCategoryIdList.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fram_layout, onlineMusicCategory, OnlineMusicCategory.TAG);
        ft.addToBackStack(OnlineMusicCategory.TAG);
        ft.commit();
        CURRENT_SHOWING_VIEW = AUDIO_CATEGORY_VIEW;
    }

    /**
     * Clears the back stack only when opened from the dashboard, and leaves CURRENT_SHOWING_VIEW
     * as it was.
     */
    public void openNiyamReminderFragment(boolean isFromDashboard) {
        FragmentManager fragmentManager = getFragmentManager();

        if (isFromDashboard) {
            clearBackStack(fragmentManager);
        }

        NiyamReminderFragment niyamReminderFragment = new NiyamReminderFragment();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fram_layout, niyamReminderFragment, NiyamReminderFragment.TAG);
        ft.addToBackStack(NiyamReminderFragment.TAG);
        ft.commit();


    }

    /**
     * The bundle is always built, but it is attached only when editing, so a new reminder screen
     * gets no arguments and no AlarmId.
     */
    public void openManageNiyamReminderFragment(int alarmId, boolean isAlarmEdit) {

        FragmentManager fragmentManager = getFragmentManager();

        ManageNiyamReminder manageNiyamReminder = new ManageNiyamReminder();
        Bundle bundle = new Bundle();
        if (isAlarmEdit) {
            bundle.putInt("AlarmId", alarmId);
            manageNiyamReminder.setArguments(bundle);
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fram_layout, manageNiyamReminder, ManageNiyamReminder.TAG);
        ft.addToBackStack(ManageNiyamReminder.TAG);
        ft.commit();

    }

    /**
     * Pushed on top of the current stack without clearing it.
     */
    public void openAudioCategoryMonthFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        OnlineMusicMonthCategory onlineMusicMonthCategory = new OnlineMusicMonthCategory();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fram_layout, onlineMusicMonthCategory, OnlineMusicMonthCategory.TAG);
        ft.addToBackStack(OnlineMusicMonthCategory.TAG);
        ft.commit();
        CURRENT_SHOWING_VIEW = AUDIO_CATEGORY_MONTH_VIEW;
    }

    /**
     * Every call opens a new list fragment, even if one is already showing, and pushes it onto the
     * stack.
     */
    public void openMusicListFragment() {
        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.replace(R.id.fram_layout, new OnlineMusicList(), OnlineMusicList.TAG);
        ft.addToBackStack(OnlineMusicList.TAG);
        ft.commit();
        CURRENT_SHOWING_VIEW = ONLINE_AUDIO_LIST_VIEW;


    }

    /**
     * Skipped when this screen was the last one opened; otherwise the stack is cleared only when
     * opened from the dashboard.
     */
    public void openNityaPrernaFragment(boolean isFromDashboard) {
        if (CURRENT_SHOWING_VIEW != NITYA_PRERNA_VIEW) {
            FragmentManager fragmentManager = getFragmentManager();

            if (isFromDashboard) {
                clearBackStack(fragmentManager);
            }

            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.replace(R.id.fram_layout, new NityaPrarna(), NityaPrarna.TAG);
            ft.addToBackStack(NityaPrarna.TAG);
            ft.commit();
            CURRENT_SHOWING_VIEW = NITYA_PRERNA_VIEW;
        }


    }

    /**
     * Skipped when the list was the last screen opened; otherwise the back stack is cleared and
     * the list becomes the only entry.
     */
    public void openOnlinePlayerListFragment(boolean isForceOpen) {
        if (CURRENT_SHOWING_VIEW != ONLINE_MUSIC_LIST_VIEW) {
            FragmentManager fragmentManager = getFragmentManager();
            clearBackStack(fragmentManager);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.replace(R.id.fram_layout, new OnlineVideoListDisplay(), OnlineVideoListDisplay.TAG);
            ft.addToBackStack(OnlineVideoListDisplay.TAG);
            ft.commit();
            CURRENT_SHOWING_VIEW = ONLINE_MUSIC_LIST_VIEW;
        }


    }

    /**
     * Same pattern as the video list: skipped when already recorded as showing, otherwise opened
     * on a cleared stack.
     */
    public void openFeedbackFragment() {
        if (CURRENT_SHOWING_VIEW != FEEDBACK_VIEW) {
            FragmentManager fragmentManager = getFragmentManager();
            clearBackStack(fragmentManager);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.replace(R.id.fram_layout, new Feedback(), Feedback.TAG);
            ft.addToBackStack(Feedback.TAG);
            ft.commit();
            CURRENT_SHOWING_VIEW = FEEDBACK_VIEW;
        }


    }

    /**
     * isForceOpen reopens the dashboard even when it is recorded as showing; onBackPressed needs
     * this when one entry is left and it is not the dashboard.
     */
    public void openDashBoardFragment(boolean isForceOpen) {
        if (isForceOpen || CURRENT_SHOWING_VIEW != DASHBOARD_VIEW) {
            FragmentManager fragmentManager = getFragmentManager();
            clearBackStack(fragmentManager);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack so the user can navigate back
            ft.replace(R.id.fram_layout, new Dashboard(), Dashboard.TAG);
            ft.addToBackStack(Dashboard.TAG);
            // Commit the transaction
            ft.commit();
            CURRENT_SHOWING_VIEW = DASHBOARD_VIEW;
        }

    }

    /**
     * If music is playing it is paused first, which also sets isPlaying to false and shows the
     * play icon; then the stream activity starts with the path and YouTube flag as extras.
     */
    public void openBapsStreamerPlayer(String onlineMusicPath, boolean isYoutubeVideo) {

        if (isPlaying) {
            pauseMusic();
        }
        Bundle bundle = new Bundle();
        bundle.putString("MusicOnlinePath", onlineMusicPath);
        bundle.putBoolean("IsYoutubeVideo", isYoutubeVideo);
        Intent intent = new Intent(MainActivity.this, BapsStreamPlayer.class);
        intent.putExtras(bundle);

        startActivity(intent);

    }

    /**
     * Removes only the fragment, in a transaction not added to the back stack.
     */
    public void removePlayerFragment() {
        FragmentManager fragmentManager = getFragmentManager();

        Fragment fragment = fragmentManager.findFragmentByTag(MusicPlayer.TAG);

        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }


    /**
     * The flag is written into the caller's bundle, so the bundle passed in is changed. Each call
     * adds a new player on top of the stack and then slides the bottom bar away.
     */
    public void openPlayerFragment(boolean fromBottomPlayer, Bundle bundle) {


        bundle.putBoolean(MusicPlayer.KEY_FROM_BOTTOM_PLAYER, fromBottomPlayer);
        MusicPlayer musicPlayer = new MusicPlayer();

        musicPlayer.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        ft.setCustomAnimations(R.anim.bounce_in_down, R.anim.slide_out_down);
        ft.replace(R.id.fram_layout, musicPlayer, MusicPlayer.TAG);
        ft.addToBackStack(MusicPlayer.TAG);
        // Commit the transaction
        ft.commit();
        hideBottomPlayer();
    }

    /**
     * Skipped when already recorded as showing; the stack is cleared only when opened from the
     * dashboard.
     */
    public void openNityaGaanListFragment(boolean isFromDashboard) {
        if (CURRENT_SHOWING_VIEW != NITYA_GAAN_VIEW) {
            FragmentManager fragmentManager = getFragmentManager();

            if (isFromDashboard) {
                clearBackStack(fragmentManager);
            }

            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.replace(R.id.fram_layout, new NityaGaanList(), NityaGaanList.TAG);
            ft.addToBackStack(NityaGaanList.TAG);
            ft.commit();
            CURRENT_SHOWING_VIEW = NITYA_GAAN_VIEW;
        }


    }

    /**
     * Has no showing check and no stack clearing, so repeated calls push repeated entries.
     */
    public void openPrivacyPolicyFragment() {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fram_layout, new PrivacyPolicy(), PrivacyPolicy.TAG);
        ft.addToBackStack(PrivacyPolicy.TAG);
        ft.commit();
        CURRENT_SHOWING_VIEW = PRIVACY_POLICY_VIEW;
    }

    /**
     * isForceOpen bypasses the showing check; opening always clears the back stack first.
     */
    public void openGalleryFragment(boolean isForceOpen) {
        if (isForceOpen || CURRENT_SHOWING_VIEW != GALLERY_VIEW) {
            FragmentManager fragmentManager = getFragmentManager();
            clearBackStack(fragmentManager);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.replace(R.id.fram_layout, new GalleryViewFragmnet(), GalleryViewFragmnet.TAG);
            ft.addToBackStack(GalleryViewFragmnet.TAG);
            ft.commit();
            CURRENT_SHOWING_VIEW = GALLERY_VIEW;
        }


    }

    /**
     * Replaces both lists with the given items, one URL and one name per item at the same index;
     * currentPlayingMusic is not reset here.
     */
    public void setAllMusicPathForNityaPrerna(List<NityaPrerna> nityaPrernaList) {

        allMusicPath.clear();
        this.nityaPrernaList = nityaPrernaList;
        allMusicDataForPlayer.clear();
        for (NityaPrerna nityaPrerna : nityaPrernaList) {
            allMusicPath.add(nityaPrerna.getNityaPrernaFileUrl());
            allMusicDataForPlayer.add(new MusicPlayerData(nityaPrerna.getName()));
        }


    }


    /**
     * Appends only a display name; allMusicPath is not changed.
     */
    public void addMusicDataPathForOnlineMusic(OnlineAudio onlineAudio) {


        allMusicDataForPlayer.add(new MusicPlayerData(onlineAudio.getAudioName()));


    }

    /**
     * Like setAllMusicPathForNityaPrerna: both lists are replaced by paths and names at matching
     * indexes, and the index is not reset.
     */
    public void setAllMusicPathForOnlineMusic(List<OnlineAudio> onlineAudioList) {

        this.onlineAudioList = onlineAudioList;

        allMusicPath.clear();
        allMusicDataForPlayer.clear();
        for (OnlineAudio onlineAudio : onlineAudioList) {
            allMusicPath.add(onlineAudio.getAudioPath());
            allMusicDataForPlayer.add(new MusicPlayerData(onlineAudio.getAudioName()));
        }


    }

    /**
     * Fills allMusicPath with one android.resource URI per id in Constants.MUSIC_FILE_NAME, the
     * prefix followed by the id; allMusicDataForPlayer is left untouched.
     */
    public void setAllMusicPathForNityaGaan() {

        allMusicPath.clear();

        for (int musicFileName : Constants.MUSIC_FILE_NAME) {
            allMusicPath.add(BASIC_PATH_RAW + musicFileName);
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    /**
     * Reads the first path, so allMusicPath must already be filled; the service is then started
     * with an explicit class intent.
     */
    private void musicInitialization() {

        String artiUrl = allMusicPath.get(0);


        Intent music = new Intent();
        Bundle args = new Bundle();
        args.putString("key_music_path", artiUrl);
        music.setClass(this, MusicService.class);
        startService(music);
    }


    /**
     * Moves forward and wraps past the end: with 5 paths, index 4 becomes 0, and -1 becomes 0.
     * With an empty list, get(0) throws IndexOutOfBoundsException.
     */
    public void playNextMusic() {
        ++currentPlayingMusic;
        if (currentPlayingMusic > allMusicPath.size() - 1) {
            currentPlayingMusic = 0;
        }

        setIsAvailableOffline(false);
        mServ.startMusic(allMusicPath.get(currentPlayingMusic));
    }

    /**
     * Moves back and wraps below zero: with 5 paths, index 0 becomes 4.
     */
    public void playPrevMusic() {
        --currentPlayingMusic;
        if (currentPlayingMusic < 0) {
            currentPlayingMusic = allMusicPath.size() - 1;
        }
        setIsAvailableOffline(false);
        mServ.startMusic(allMusicPath.get(currentPlayingMusic));
    }

    /**
     * Restarts only for a different position; choosing the current track resumes it instead. The
     * index is updated after startMusic, so if that call throws, the index stays unchanged.
     */
    public void playMusic(int playMusicPosition) {
        if (this.currentPlayingMusic != playMusicPosition) {
            mServ.startMusic(allMusicPath.get(playMusicPosition));
            this.currentPlayingMusic = playMusicPosition;
            setIsAvailableOffline(false);
        } else {
            resumeMusic();
        }
    }

    /**
     * With isFirstTime the track at currentPlayingMusic starts from the beginning; otherwise
     * playback resumes. runOnUiThread runs the icon update at once on the UI thread and posts it
     * from any other thread.
     */
    public void playMusic(boolean isFirstTime) {
        this.isPlaying = true;
        if (isFirstTime) {
            mServ.startMusic(allMusicPath.get(currentPlayingMusic));
            setIsAvailableOffline(false);
        } else {
            resumeMusic();
        }

        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBottomMusicPlayer(true);
            }
        });

    }

    /**
     * The icon and flag change before the service call, so they show paused even if the service
     * call throws.
     */
    public void pauseMusic() {
        updateBottomMusicPlayer(false);
        this.isPlaying = false;
        mServ.pauseMusic();
    }

    /**
     * Leaves isPlaying and the icon to the caller.
     */
    public void resumeMusic() {
        mServ.resumeMusic();
    }

    /**
     * Formats the service position as minutes and seconds, each taken modulo 60 with no zero
     * padding: 125000 ms gives 2:5.
     */
    public String getStartInTime() {
        long millis = mServ.getCurrentPosition();
        return TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1)
                + ":" + TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1);

    }

    /**
     * Same format for the track length, with hours dropped: 3723000 ms, which is 62 min 3 s, gives
     * 2:3.
     */
    public String getStopInTime() {
        long millis = mServ.getLength();
        return TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1)
                + ":" + TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1);

    }

    /**
     * Float division, then truncation: 30000 of 120000 gives 0.25, so 25. A zero length gives NaN
     * for position 0, which casts to 0, and Infinity otherwise, which casts to Integer.MAX_VALUE.
     */
    public int getCompletedPer() {
        float per = (float) mServ.getCurrentPosition() / (float) mServ.getLength();
        return (int) (per * 100);
    }

    /**
     * Multiplies before dividing, in int: a length of 200000 at 25 gives 5000000 / 100 = 50000 ms.
     */
    public void seekToPer(int per) {
        int seekToLength = mServ.getLength() * per / 100;
        mServ.seekTo(seekToLength);
    }

    /**
     * Empties the category stack, then queues one pop per entry. popBackStack is asynchronous, so
     * the count the loop reads stays fixed while the pops are queued.
     */
    private void clearBackStack(FragmentManager fragmentManager) {
        this.parentCategoryIdList.clear();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();

        }

    }

    /**
     * One hundredth of the length in ms: 240000 gives 2400, so each tick at that interval is about
     * one percent of the track.
     */
    public int getUpdateTimeInterval() {

        return (mServ.getLength() / 100);
    }

    public int getDuration() {
        return mServ.getLength();
    }

    //We have to connect our activity to Service
    void doBindService() {
        // BIND_AUTO_CREATE creates the service if needed; mIsBound is set at once, before
        // onServiceConnected has run.
        bindService(new Intent(this, MusicService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    //we need to disconnect ur activity to servive
    void doUnbindService() {
        // Unbinds only after a bind, and any exception from unbindService is swallowed.
        try {
            if (mIsBound) {
                unbindService(serviceConnection);
                mIsBound = false;
            }
        } catch (Exception e) {

        }

    }

    /**
     * Pairs with the unbind in onStop, so the service is bound only while the activity is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        doBindService();
    }

    @Override
    protected void onDestroy() {
        // The receivers registered in onCreate go with this instance.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverPrepareComplete);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        doUnbindService();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();


        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving the gallery through the drawer may show an interstitial, subject to the waiting time
     * in displayInterstitialAds. Each screen choice also refreshes the cached share text in the
     * background.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        if (CURRENT_SHOWING_VIEW == GALLERY_VIEW) {
            displayInterstitialAds();
        }

        int id = item.getItemId();

        // Both audio entries open the category screen as if from the dashboard; only the two flags
        // differ.
        if (id == R.id.nav_nitya_gaan) {
            openAudioCategoryFragment(true, true, false);
            updateShareText();
        } else if (id == R.id.nav_gallery) {

            openGalleryFragment(false);
            updateShareText();
        } else if (id == R.id.nav_nitya_prerna) {
            openAudioCategoryFragment(true, false, true);
            updateShareText();
        } else if (id == R.id.nav_online_videos) {

            openOnlinePlayerListFragment(false);
            updateShareText();
        } else if (id == R.id.nav_share) {
            // Plain-text send through a chooser; getShareText may fetch config on this thread when
            // nothing is cached.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = getShareText();
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Baps Nitya Satsang");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } else if (id == R.id.nav_feedback) {
            openFeedbackFragment();
            updateShareText();
        } else if (id == R.id.nav_privacy_policy) {
            openPrivacyPolicyFragment();
            updateShareText();
        }

        // The drawer closes after every choice, including share.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Retries the banner setup if it was first set up while offline.
        checkAndInitializeAds();
        return true;
    }


    /**
     * Calls initializeAds until one call finds a network; each offline call loads the banner again
     * and keeps it hidden.
     */
    public void checkAndInitializeAds() {
        if (!isAdvertiseInitialized) {
            initializeAds();
        }

    }


    /**
     * Fetches config in the background and stores ShareText when present; a null config returns
     * early and nothing changes.
     */
    private void updateShareText() {
        if (Global.isNetworkConnected(MainActivity.this)) {
            ParseConfig.getInBackground(new ConfigCallback() {
                @Override
                public void done(ParseConfig config, ParseException e) {
                    if (config == null) {
                        return;
                    }
                    String shareText = config.getString("ShareText", null);

                    if (shareText != null) {
                        SharedPreference sharedPreference = new SharedPreference(MainActivity.this);
                        sharedPreference.putString("ShareText", shareText);
                    }
                }
            });
        }
    }

    /**
     * Tries the stored preference first. If it is empty and a network is present, ParseConfig.get
     * fetches config on the calling thread and stores the text on success. Otherwise the built-in
     * text below is used.
     */
    private String getShareText() {
        SharedPreference sharedPreference = new SharedPreference(MainActivity.this);
        String shareText = sharedPreference.getString("ShareText");
        if (shareText == null) {

            if (Global.isNetworkConnected(MainActivity.this)) {
                try {
                    shareText = ParseConfig.get().getString("ShareText", null);
                    if (shareText != null) {
                        sharedPreference.putString("ShareText", shareText);
                        return shareText;
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Fallback used when nothing is stored and the fetch gave no text or failed; it is
            // returned without being stored.
            shareText = "Baps Nitya Satsang works as a reminder of your daily 'Niyams'\n" +
                    "Each satsangi can obey their niyams on daily basis and can get blessings of Lord Swaminarayan and HDH Pramukhswami Maharaj. Install this free application today and avail the daily dose of blessings.\n" +
                    "https://play.google.com/store/apps/details?id=com.talleria.bapsnityagaan";
        }

        return shareText;
    }

    public void displayInterstitialAds() {
        // The gap required before the next interstitial grows with each ad: 1 minute after
        // initializeInterstitialAd, then 3 minutes, then every 5 minutes. The timestamp and index
        // advance even when showInterstitialAd finds no loaded ad, so a skipped ad still restarts
        // the wait.
        if (this.lastAdShownTime + ADVERTISE_THRESHOLD_CONSTANTS[advertiseThresholdIndex] < System.currentTimeMillis()) {
            // Example: at index 0 with the last time at t, a call at t + 61000 ms passes the
            // check, resets the time and moves to index 1, so the next ad needs 180000 ms more.
            this.lastAdShownTime = System.currentTimeMillis();
            showInterstitialAd();
            advertiseThresholdIndex++;
            if (advertiseThresholdIndex >= ADVERTISE_THRESHOLD_CONSTANTS.length) {
                advertiseThresholdIndex = ADVERTISE_THRESHOLD_CONSTANTS.length - 1;
            }
        }
    }

    /**
     * Sends a back key down and up through the normal key handling, which ends in onBackPressed as
     * a physical key press would.
     */
    public void hardBackPress() {
        this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {


            FragmentManager fragmentManager = getFragmentManager();

            MusicPlayer musicPlayer = (MusicPlayer) fragmentManager.findFragmentByTag(MusicPlayer.TAG);

            // With a player fragment present, back shows the toolbar again, and also the bottom
            // bar while music is playing.
            if (musicPlayer != null) {
                showToolbar();
                if (isPlaying) {
                    showBottomPlayer();
                }

            }


            Dashboard mFragmentDashboard = (Dashboard) fragmentManager.findFragmentByTag(Dashboard.TAG);
            OnlineMusicCategory onlineMusicCategory = (OnlineMusicCategory) fragmentManager.findFragmentByTag(OnlineMusicCategory.TAG);
            NiyamReminderFragment niyamReminderFragment = (NiyamReminderFragment) fragmentManager.findFragmentByTag(NiyamReminderFragment.TAG);
            ManageNiyamReminder manageNiyamReminder = (ManageNiyamReminder) fragmentManager.findFragmentByTag(ManageNiyamReminder.TAG);
            OnlineMusicList onlineMusicList = (OnlineMusicList) fragmentManager.findFragmentByTag(OnlineMusicList.TAG);
            OnlineMusicMonthCategory onlineMusicMonthCategory = (OnlineMusicMonthCategory) fragmentManager.findFragmentByTag(OnlineMusicMonthCategory.TAG);
            // On a category screen with no reminder, music list or player above it, or on a music
            // list opened without a month and no player above it, back first walks up the category
            // path. With no parent left it goes to the dashboard and stops. Otherwise it drops one
            // parent and falls through to pop the fragment.
            if (musicPlayer == null && ((onlineMusicCategory != null && niyamReminderFragment == null && manageNiyamReminder == null && onlineMusicList == null) || (onlineMusicList != null && getMonthId() == null))) {

                if (parentCategoryIdList.size() == 0) {
                    openDashBoardFragment(false);
                    return;
                } else {
                    popParentCategoryId();
                }


            }
            // With more than one entry the top is popped; the last entry is the current screen, so
            // it is not popped here.
            if (fragmentManager.getBackStackEntryCount() > 1) {
                fragmentManager.popBackStack();
            } else if (mFragmentDashboard == null) {
                // Forced: screens such as the reminder list leave the dashboard recorded as shown.
                openDashBoardFragment(true);
            } else {
                // Exit needs two presses within 2000 ms: after a toast at 9000 ms, a press at
                // 10000 ms exits, while a press at 12000 ms shows the toast again and restarts the
                // window.
                if (this.back_pressed + 2000 > System.currentTimeMillis()) {
                    // The base back handling pops a remaining fragment entry instead of finishing
                    // when one exists, so finish is called as well.
                    super.onBackPressed();
                    finish();
                } else {
                    Toast.makeText(this, "Press back again to exit.", Toast
                            .LENGTH_SHORT).show();
                    back_pressed = System.currentTimeMillis();
                }
            }
        }


    }

    //To Download Image from server
    public void downloadImage(String imageUrl, String applicationName, String dirImages, String downloadFolderName) {
        // Stores the folder names for the later save, then starts the download with this activity
        // as listener; onComplete receives the bitmap.
        Toast.makeText(this, "Downloading ...", Toast.LENGTH_SHORT).show();
        this.applicationName = applicationName;
        this.dirImages = dirImages;
        this.downloadFolderName = downloadFolderName;
        basicImageDownloader = new BasicImageDownloader(this);
        basicImageDownloader.download(imageUrl, false, this);

    }

    /**
     * Shows a toast once BasicImageDownloader reports that the bitmap was written.
     */
    @Override
    public void onBitmapSaved() {
        File dirImage = new File(Environment.getExternalStorageDirectory() + File.separator + "Nitya Satsang");
        try {
            Toast.makeText(this, "Image Downloaded @" + dirImage.getPath(), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onBitmapSaveError(BasicImageDownloader.ImageError error) {

    }

    /**
     * Download and save errors and progress changes are ignored, so a failure shows nothing after
     * the Downloading toast.
     */
    @Override
    public void onError(BasicImageDownloader.ImageError error) {

    }

    @Override
    public void onProgressChange(int percent) {

    }

    /**
     * Keeps the bitmap, then saves it at once if write permission is granted; otherwise it
     * requests the permission, and onRequestPermissionsResult saves on a grant. Exceptions are
     * swallowed.
     */
    @Override
    public void onComplete(Bitmap result) {
        boolean hasPermission = true;

        savedBitmap = result;
        try {
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
            if (!hasPermission) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_STORAGE);
            } else {
                storeImageIntoSdcard();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Creates applicationName, then dirImages, then downloadFolderName under external storage, one
     * level per mkdir; the order matters because mkdir does not create missing parents. The file
     * is named by the current time in ms plus .jpg, for example 123456789.jpg.
     */
    public void storeImageIntoSdcard() {
        File applicationDir = new File(Environment.getExternalStorageDirectory() + "/" +
                applicationName);
        if (!applicationDir.exists()) {
            applicationDir.mkdir();
        }
        File dirImage = new File(Environment.getExternalStorageDirectory() + "/" +
                applicationName + "/" + dirImages);
        if (!dirImage.exists()) {
            dirImage.mkdir();
        }
        File directoryDate = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + applicationName + "/" + dirImages + "/" + downloadFolderName);
        if (!directoryDate.exists()) {
            directoryDate.mkdir();
        }
        String currentTime = System.currentTimeMillis() + ".jpg";

        File file = new File(directoryDate.getAbsolutePath(), currentTime);
        BasicImageDownloader.writeToDisk(file,savedBitmap,MainActivity.this, Bitmap.CompressFormat.JPEG,true);
    }

    /**
     * Saves the kept bitmap only when the first result is a grant; an empty result, as returned
     * when the request is interrupted, counts as a denial and shows the long toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    storeImageIntoSdcard();
                } else {
                    Toast.makeText(
                            this,
                            "Please provide this permission to store images into your sd card",
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
}
