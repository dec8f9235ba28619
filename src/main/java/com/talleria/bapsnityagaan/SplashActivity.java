/*
 * Launch screen that animates the logo, shows a random guide message and checks the server's Parse
 * config before moving on. When a connection exists, the config's Android version code decides
 * between a blocking update dialog and opening MainActivity; without a connection, or on a config
 * error, MainActivity opens. MainActivity starts after a two-second timer and receives the launch
 * intent's extras unchanged, held in the bundle field between onCreate and the timer task.
 */
package com.talleria.bapsnityagaan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleria.bapsnityagaan.global.Global;
import com.talleria.bapsnityagaan.objects.GuideMessage;
import com.talleria.bapsnityagaan.parse.ParseManager;
import com.talleria.bapsnityagaan.utils.SharedPreference;
import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    /**
     * Extras of the launching intent, kept so startMainActivity can forward them, for example
     * notification data, to MainActivity.
     */
    private Bundle bundle;
    private TextView tvBapsTitle;
    private TextView tvNityaSatsangTitle;
    private TextView tvGuideMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);


        Log.e("OneSignal", "Splash Activity Open!!!");

        Intent intent = getIntent();
        if (intent != null){
            bundle = intent.getExtras();
            if (bundle != null){
                Log.e("OneSignal", "Something is there in intent!!!");
                // getInt yields 0 when the extras carry no "NotificationType".
                Log.e("OneSignal NotType",""+bundle.getInt("NotificationType"));
            }
        }

        ImageView logo = (ImageView) findViewById(R.id.imageLogo);
        tvBapsTitle = (TextView) findViewById(R.id.text_title_baps);
        tvNityaSatsangTitle = (TextView) findViewById(R.id.text_title_nitya_satsang);
        tvGuideMessage = (TextView) findViewById(R.id.text_guide_message);

        SharedPreference sharedPreference =new SharedPreference(this);
        sharedPreference.checkAndCreateBool("FirstTime",true);

        // Grows the logo from zero to full size around its centre (0.5 of its own width and
        // height) over 1000 ms; fillAfter keeps it at full size afterwards.
        ScaleAnimation scaleIn =  new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleIn.setDuration(1000);
        scaleIn.setFillAfter(true);
        logo.startAnimation(scaleIn);


        if (Global.isNetworkConnected(this)){
            ParseConfig.getInBackground(new ConfigCallback() {
                @Override
                public void done(ParseConfig config, ParseException e) {

                    if (e == null){
                        // If the key is missing, getInt gives 0, which takes the normal path. A
                        // server value above 11, such as 12, shows the update dialog and
                        // MainActivity is never started; 11 or less continues.
                        final int currentVersionCodeAndroid = config.getInt("CurrentVersionCodeAndroid");
                        final String updateURLAndroid = config.getString("UpdateURLAndroid");

                        // check for server version code
                        if (currentVersionCodeAndroid > 11)
                            updateAvailable(updateURLAndroid,SplashActivity.this);
                        else
                            startMainActivity();
                    }else
                        startMainActivity();
                }
            });
        }else
            startMainActivity();

        // Runs on every path, while the config fetch may still be in flight.
        showGuideMessage();
    }


    /**
     * The TimerTask runs on the timer's own thread after 2000 ms; finish() removes the splash so
     * going back from MainActivity does not return to it.
     */
    private void startMainActivity(){
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                if (bundle != null)
                    intent.putExtras(bundle);
                startActivity(intent);
                finish();
                // The one task has run, so the timer's thread ends.
                timer.cancel();
            }
        }, 2000);
    }


    /**
     * The only button opens the given URL with a VIEW intent; no button here leads on to
     * MainActivity.
     */
    private void updateAvailable(final String updateURLAndroid,Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(updateURLAndroid));
                startActivity(browserIntent);
            }
        });

        builder.setMessage("You must have to update application before start using it");
        builder.setTitle("Update Available");

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Picks one guide message at random from ParseManager and shows it; on any exception the stack
     * trace is printed and the text view keeps its layout text.
     */
    private void showGuideMessage(){
        try {
            List<GuideMessage> guideMessageList = new ParseManager().getAllGuideMessage(true);

            if (guideMessageList != null && guideMessageList.size() > 0){
                Random random = new Random();
                // nextInt(size) returns 0 to size-1, so five messages give an index from 0 to 4,
                // each equally likely.
                int randomMessageIndex = random.nextInt(guideMessageList.size());

                if (randomMessageIndex < guideMessageList.size()){
                    String guideMessage = guideMessageList.get(randomMessageIndex).getMessage();
                    tvGuideMessage.setText(guideMessage);
                }

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
