/*
 * Loads a piano sample set into one SoundPool and plays notes from it for the MainActivity passed
 * in. The constructor builds the pool with the API that suits the running Android version, then
 * starts an AsyncTask that queues 73 loads: twelve notes for each of six octaves, then a click.
 * Each completed load raises the shared counter, and on the newer API it also rewrites the
 * preloader text with a percentage. When the counter reaches 73, LesStart sets the activity's
 * flag, calls its AppInit and plays the click shortly after. The play methods take zero-based
 * indexes into that load order.
 */
package com.elnenia.grandpianizator;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

public class Zvuki extends Activity {

    public SoundPool mSoundPool;
    private int sampleIdC;
    private int sampleIdA;
    private int sampleIdB;

    /**
     * Gets the sample ID returned by each load call, in load order. It is created in onPreExecute,
     * which runs before doInBackground adds to it.
     */
    ArrayList faily;

    //AsynCtask
    AsynLoader asynLoader;

    //Zazgruzka
    int countLoadedSound = 0; //Количество загруженных сэмплов

    MainActivity mainActivity; //Ссылка


    /**
     * The pool has to exist before the loader starts, because doInBackground calls load on it, so
     * pool creation comes before execute.
     */
    public Zvuki(MainActivity mainActivity) {
        this.mainActivity = mainActivity;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            createOldSoundPool();
        } else {
            createNewSoundPool();
        }


        //ASYNC TASK
        asynLoader = new AsynLoader(); //СОЗДАЮ поток ЗАГРУЗЧИК
        asynLoader.execute(); //Запускаю
        //ASYNC TASK

        System.out.println("**********************");
        System.out.println("**********************");
        System.out.println("**********************");
        System.out.println("**********************");
        System.out.println("**********************");
        System.out.println("**********************");
        System.out.println("**********************");
        System.out.println("**********************");
        System.out.println("**********************");
    }


    /**
     * Adds one because the code expects SoundPool to give out sample IDs from 1 in load order. So
     * index 0 plays c1 and index 72 plays the click. Plays once at full volume on both channels,
     * priority 0, normal rate. Any exception is printed and swallowed.
     */
    public void playSound(int soundID){

        try {
            mSoundPool.play(soundID + 1, 1f, 1f, 0, 0, 1f);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Uses the same index-to-ID mapping as playSound, at 0.64 volume on both channels.
     */
    public void playSoundBass(int soundID){

        try {
            mSoundPool.play(soundID + 1, 0.64f, 0.64f, 0, 0, 1f);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Uses the same mapping at 0.35 volume. LesStart uses it for the click.
     */
    public void playSound2(int soundID){

        try {
            mSoundPool.play(soundID + 1, 0.35f, 0.35f, 0, 0, 1f);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Builder path used from Lollipop on. It caps simultaneous streams at 36, the same as the
     * older constructor.
     */
    private void createNewSoundPool(){
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        mSoundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(36)
                .build();

        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(final SoundPool soundPool, int sampleId, int status) {
                Log.d("MY","Complete load sampleId = " + sampleId + " status = " + status);
                // Status 0 means the load succeeded. Failed loads still reach this callback but
                // are not counted, so a single failure keeps the count below 73 and LesStart never
                // runs.
                if(status == 0) {
                    countLoadedSound++;
                }


                // Scales the count by 100/73, so 73 loads give 100%. For example, 37 loads give
                // round(50.68) = 51%.
                int percent = Math.round(countLoadedSound*1.369863f);


                //Загрузчик
                String appNazv = mainActivity.getResources().getString(R.string.app_name); //Считываю из ресурсов
                String verXX = mainActivity.getResources().getString(R.string.versia); //Считываю из ресурсов

                // Shows the app name on one line, and the version and load percentage on the next.
                mainActivity.preloader.setText(appNazv+"\n"+verXX+"    "+percent+"%");

                // 73 matches the number of loads queued in doInBackground. Adding or removing a
                // sample means changing this threshold, the same one in the older listener, and
                // the percentage factor together.
                if(countLoadedSound >= 73){
                    LesStart();
                }
            }
        });
    }


    private void createOldSoundPool(){
        // Pre-Lollipop constructor with 36 streams on the music stream. The last argument is the
        // sample-rate converter quality.
        mSoundPool = new SoundPool(36, AudioManager.STREAM_MUSIC,0);

        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Unlike the newer listener, this one only counts loads and never updates the
                // preloader text.
                Log.d("MY","Complete load sampleId = " + sampleId + " status = " + status);
                if(status == 0) {
                    countLoadedSound++;
                }

                if(countLoadedSound >= 73){
                    LesStart();
                }
            }
        });
    }


    /**
     * Runs from whichever listener sees the 73rd successful load. It sets the activity's loaded
     * flag before calling AppInit, so that code can already see the flag as true.
     */
    public void LesStart(){
        Log.d("===MYSYST","ZVUKI OK");

        //Флаг загрузки
        mainActivity.izZvukiZagruz = true;

        //ДВИГАЮСЬ ДАЛЬШЕ
        mainActivity.AppInit();


        // The Handler binds to the looper of the thread that calls LesStart. After 600 ms it plays
        // index 72, which is the click and the last sample queued.
        final Handler handlerPiano = new Handler();
        handlerPiano.postDelayed(new Runnable() {
            @Override
            public void run() {
                playSound2(72); //Звук включения...
            }
        }, 600);

    }





 /**
  * Queues every sample load off the calling thread. The loads only register the samples.
  * Completion is reported later through the pool's listener, not through this task's result.
  */
 class AsynLoader extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            faily = new ArrayList();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // A single try covers all loads, so an exception in any call skips the rest. The
            // counter then cannot reach 73.
            try {
            faily.add(mSoundPool.load(mainActivity, R.raw.c1, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.cd1, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.d1, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.dd1, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.e1, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.f1, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.fd1, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.g1, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.gd1, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.a1, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.ad1, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.b1, 1));

            faily.add(mSoundPool.load(mainActivity, R.raw.c2, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.cd2, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.d2, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.dd2, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.e2, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.f2, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.fd2, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.g2, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.gd2, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.a2, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.ad2, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.b2, 1));

            faily.add(mSoundPool.load(mainActivity, R.raw.c3, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.cd3, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.d3, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.dd3, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.e3, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.f3, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.fd3, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.g3, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.gd3, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.a3, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.ad3, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.b3, 1));

            faily.add(mSoundPool.load(mainActivity, R.raw.c4, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.cd4, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.d4, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.dd4, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.e4, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.f4, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.fd4, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.g4, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.gd4, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.a4, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.ad4, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.b4, 1));

            faily.add(mSoundPool.load(mainActivity, R.raw.c5, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.cd5, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.d5, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.dd5, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.e5, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.f5, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.fd5, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.g5, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.gd5, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.a5, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.ad5, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.b5, 1));

            faily.add(mSoundPool.load(mainActivity, R.raw.c6, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.cd6, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.d6, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.dd6, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.e6, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.f6, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.fd6, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.g6, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.gd6, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.a6, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.ad6, 1));
            faily.add(mSoundPool.load(mainActivity, R.raw.b6, 1));

            // Queued last so that it gets the 73rd ID, which matches index 72 in playSound2.
            faily.add(mSoundPool.load(mainActivity, R.raw.click, 1));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Does nothing beyond the default, because loading is finished by the listener
            // counting completions, not here.
            super.onPostExecute(result);
        }

    }

}
