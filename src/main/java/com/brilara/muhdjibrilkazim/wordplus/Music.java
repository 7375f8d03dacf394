package com.brilara.muhdjibrilkazim.wordplus;

import android.content.Context;
import android.media.MediaPlayer;

public class Music {

    // This method plays a sound from res/raw and releases its player when the sound is over
    public static void playMusic(Context context, int resId) {
        MediaPlayer player = MediaPlayer.create(context, resId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
