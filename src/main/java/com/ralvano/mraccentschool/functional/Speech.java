package com.ralvano.mraccentschool.functional;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shared speech layer: recognition through Android's SpeechRecognizer and speech output
 * through TextToSpeech, both reported to the SpeechDelegate. init creates the instance, shutdown
 * releases it, and the next init creates a new one.
 */
public class Speech {

    private static Speech instance;

    private final Context context;
    private final String callingPackage;
    private final TextToSpeech textToSpeech;
    // Callbacks given to say, by utterance id; the progress listener runs off the main thread.
    private final Map<String, TextToSpeechCallback> ttsCallbacks = new ConcurrentHashMap<>();
    private SpeechRecognizer speechRecognizer;
    private SpeechDelegate mDelegate;
    private Locale locale = Locale.US;
    private boolean listening;
    private boolean preferOffline;
    private long transitionMinimumDelay;
    private int utteranceCount;

    private Speech(Context context, String callingPackage) {
        this.context = context;
        this.callingPackage = callingPackage;
        // Nothing waits for the engine: speak calls made before it is ready fail quietly.
        textToSpeech = new TextToSpeech(context, status -> {
        });
        // These callbacks arrive on a binder thread; the delegates post their view changes to
        // the UI thread themselves.
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                mDelegate.onTTSChangeListener(true);
                TextToSpeechCallback callback = ttsCallbacks.get(utteranceId);
                if (callback != null) callback.onStart();
            }

            @Override
            public void onDone(String utteranceId) {
                mDelegate.onTTSChangeListener(false);
                TextToSpeechCallback callback = ttsCallbacks.remove(utteranceId);
                if (callback != null) callback.onCompleted();
            }

            @Override
            public void onError(String utteranceId) {
                mDelegate.onTTSChangeListener(false);
                TextToSpeechCallback callback = ttsCallbacks.remove(utteranceId);
                if (callback != null) callback.onError();
            }

            @Override
            public void onRangeStart(String utteranceId, int start, int end, int frame) {
                mDelegate.onTTSRangeStart(utteranceId, start, end, frame);
            }
        });
    }

    /**
     * Creates the shared instance unless one is already there. callingPackage is passed to the
     * recognizer as the calling package.
     */
    public static synchronized void init(Context context, String callingPackage) {
        if (instance == null) {
            instance = new Speech(context, callingPackage);
        }
    }

    public static synchronized Speech getInstance() {
        return instance;
    }

    public void setmDelegate(SpeechDelegate delegate) {
        mDelegate = delegate;
    }

    public void setPreferOffline(boolean preferOffline) {
        this.preferOffline = preferOffline;
    }

    /**
     * Milliseconds of silence after which the recognizer ends the utterance and gives its result,
     * so the time from the start of listening to the result includes this delay.
     */
    public void setTransitionMinimumDelay(long milliseconds) {
        transitionMinimumDelay = milliseconds;
    }

    public void setTextToSpeechPitch(float pitch) {
        textToSpeech.setPitch(pitch);
    }

    public void setTextToSpeechRate(float rate) {
        textToSpeech.setSpeechRate(rate);
    }

    /**
     * Language of the next say and of recognition started afterwards.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Starts recognition; the events go to delegate on the main thread, where the recognizer was
     * created. progressView is not used (callers pass null): the sound level goes to
     * delegate.onSpeechRmsChanged instead.
     */
    public void startListening(View progressView, SpeechDelegate delegate)
            throws SpeechRecognitionNotAvailable, GoogleVoiceTypingDisabledException {
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            throw new SpeechRecognitionNotAvailable();
        }
        mDelegate = delegate;
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
            speechRecognizer.setRecognitionListener(recognitionListener);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale.toLanguageTag())
                .putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, callingPackage)
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                .putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, preferOffline);
        if (transitionMinimumDelay > 0) {
            intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, transitionMinimumDelay);
        }
        try {
            speechRecognizer.startListening(intent);
        } catch (SecurityException e) {
            // The recognition service refused the binding: voice typing is turned off.
            throw new GoogleVoiceTypingDisabledException();
        }
        listening = true;
    }

    /**
     * Ends listening; what was heard so far still arrives as a result.
     */
    public void stopListening() {
        if (listening) {
            speechRecognizer.stopListening();
            listening = false;
        }
    }

    public boolean isListening() {
        return listening;
    }

    public void say(String message) {
        say(message, null);
    }

    /**
     * Speaks message in the current locale, replacing anything still being spoken. callback may
     * be null.
     */
    public void say(String message, TextToSpeechCallback callback) {
        String utteranceId = "utterance" + (++utteranceCount);
        if (callback != null) {
            ttsCallbacks.put(utteranceId, callback);
        }
        textToSpeech.setLanguage(locale);
        textToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    public void stopTextToSpeech() {
        textToSpeech.stop();
    }

    /**
     * Releases the recognizer and the speech engine; init must be called again before use.
     */
    public void shutdown() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        listening = false;
        textToSpeech.shutdown();
        synchronized (Speech.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private final RecognitionListener recognitionListener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {
            // The microphone is open: from here the user's speech counts.
            mDelegate.onStartOfSpeech();
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            mDelegate.onSpeechRmsChanged(rmsdB);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int error) {
            // No result (nothing heard, network, timeout...): an empty candidate list lets the
            // delegate reset and ask the user to repeat.
            listening = false;
            mDelegate.onSpeechResult(new ArrayList<>());
        }

        @Override
        public void onResults(Bundle results) {
            listening = false;
            mDelegate.onSpeechResult(candidates(results));
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            List<String> partial = candidates(partialResults);
            if (!partial.isEmpty()) {
                mDelegate.onSpeechPartialResults(partial);
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    };

    // Every candidate the recognizer gave, best first; empty when there is none.
    private static List<String> candidates(Bundle bundle) {
        List<String> list = bundle == null ? null : bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        return list == null ? new ArrayList<>() : list;
    }
}
