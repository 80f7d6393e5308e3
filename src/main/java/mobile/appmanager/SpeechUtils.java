/*
 * Checks for a speech-recognition activity and speaks text through a newly created TextToSpeech
 * engine.
 */
package mobile.appmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;

import java.util.List;
import java.util.Locale;

class SpeechUtils {
    /**
     * Returns true when at least one installed activity handles ACTION_RECOGNIZE_SPEECH.
     */
    static boolean hasSpeechRecognizer(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        return !activities.isEmpty();
    }

    /**
     * Each call creates a new engine and ignores its init status. The Handler binds to the
     * caller's Looper, so this must be called on a thread that has one.
     */
    static void speak(Context context, final String text) {

        final TextToSpeech tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        });

        // give the engine a moment to initialise before speaking
        Handler handler = new Handler();
        // After 100 ms the default locale is set and the text is spoken. If the engine is slower
        // to initialise, the speak call does not take effect.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tts.setLanguage(Locale.getDefault());
                // API 21 added the overload that takes a Bundle and an utterance id; older
                // versions use the HashMap form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                } else {
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        }, 100);
    }
}
