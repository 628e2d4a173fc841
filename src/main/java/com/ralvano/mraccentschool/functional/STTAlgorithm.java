/*
 * Scores a learner's speech-recognition results against a printed passage and shows the outcome by
 * colouring each word of that passage in a text view. The constructor splits the passage into
 * words with a word BreakIterator and attaches one clickable span per word, so index i in words,
 * wordsFound, wordsSelected, lastAPIResponse and the span arrays refers to the same word. Before
 * each recognition round SpeakingClicked resets the marks. showResult then picks one candidate
 * transcript by difficulty, scores it against the whole passage or only against the words the
 * learner tapped for practice, reports through the callback and speaks feedback. Tapping a word
 * toggles its practice selection or opens a popup of suggestions for a missed word; with the
 * dictionary switch on, it instead fetches details for the word over the network and shows them in
 * a dialog.
 */
package com.ralvano.mraccentschool.functional;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.adapters.RecylerAdapterSuggestion;
import com.ralvano.mraccentschool.dialog.DictDialog;
import com.ralvano.mraccentschool.moduleClasses.ComparingStringResult;
import com.ralvano.mraccentschool.moduleClasses.DictModel;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class STTAlgorithm {

    /**
     * The view whose spans are rebuilt by setTextSetting after state changes.
     */
    private AutoResizeTextView text;
    private Context context;
    /**
     * Lowercased passage words from getContentArray; its length sizes every per-word array.
     */
    private String[] words;
    /**
     * Per passage word, 1 once any scoring pass matched it; only SpeakingClicked clears it, and
     * only when no words are selected for practice.
     */
    private int[] wordsFound;
    /**
     * Per word, 1 when a practice round heard that selected word; SpeakingClicked resets it while
     * words are selected.
     */
    private int[] wordsFoundSelected;
    /**
     * Practice selection: the original-case word at a tapped position, or an empty string; any
     * non-empty entry switches showResult into practice scoring.
     */
    private String[] wordsSelected;
    private MyClickableSpan[] myClickableSpans;
    /**
     * Suggestion lists per word, handed to the spans; generateClickableSpansSuggestion empties or
     * replaces them each round.
     */
    private List<String>[] myClickableSpansSuggestion;
    private String language;
    private SwitchCompat dictionaryToggle;
    /**
     * The untrimmed passage; scoring re-tokenizes it each time and setTextSetting redisplays it.
     */
    private String testContent;
    /**
     * Words accepted in earlier rounds, prepended to each new transcript so a passage can be read
     * in pieces; setPauseFeatureUsed(false) clears it.
     */
    private String lastResultOfAPI = "";
    /**
     * Per passage word, the spoken form credited to it, or an empty string.
     */
    private String[] lastAPIResponse;
    /**
     * Must be set before showResult or a popup pick, because finalResult calls it without a null
     * check.
     */
    private STTFinalConclusionCallback callback;
    /**
     * While true, SpeakingClicked leaves the coloured text on screen between rounds.
     */
    private boolean pauseFeatureUsed = true;
    private int totalAttempts;

    public void setSTTFinalConclusionCallback(STTFinalConclusionCallback newCallback) {
        this.callback = newCallback;
    }

    /**
     * Reads the language tag from shared preferences, defaulting to en, and sizes every per-word
     * array from the tokenized passage.
     */
    public STTAlgorithm(Context context, String printedText, AutoResizeTextView text, SwitchCompat dictionaryToggle) {
        this.context = context;
        this.dictionaryToggle = dictionaryToggle;

        this.text = text;
        this.testContent = printedText;

        language = context.getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE)
                .getString("LanguageTag", "en");
        words = getContentArray(printedText);
        wordsFound = new int[words.length];
        wordsFoundSelected = new int[words.length];
        wordsSelected = new String[words.length];
        myClickableSpans = new MyClickableSpan[words.length];
        myClickableSpansSuggestion = new List[words.length];
        lastAPIResponse = new String[words.length];
        // Empty strings rather than nulls, so joining with getStringFromList never inserts the
        // text null.
        for (int i = 0; i < lastAPIResponse.length; i++) {
            lastAPIResponse[i] = "";
        }
        String source = printedText.trim();


        // LinkMovementMethod is what routes taps on the ClickableSpans to their onClick.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        // The SPANNABLE buffer type makes getText return a SpannableString, which makes the cast
        // below valid and lets spans be set in place.
        text.setText(source, TextView.BufferType.SPANNABLE);
        SpannableString spans = (SpannableString) text.getText();
        BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);
        iterator.setText(source);
        int start = iterator.first();
        int index = 0;
        for (int end = iterator.next();
             end != BreakIterator.DONE;
             start = end, end = iterator.next()
        ) {

            String word = source.substring(start, end);
            // Tokens that do not start with a letter or digit, such as spaces and punctuation, are
            // skipped by the same rule getContentArray uses, so index counts exactly the entries
            // of words.
            if (word.isEmpty() || !Character.isLetterOrDigit(word.charAt(0))) {
                continue;
            }
            Log.w("WORD", word);
            myClickableSpansSuggestion[index] = new ArrayList<String>();
            // Every span starts in state 1, plain, and initially shares the list stored at the
            // same index.
            myClickableSpans[index] = new MyClickableSpan(word, index, 1, myClickableSpansSuggestion[index]);
            wordsSelected[index] = "";
            spans.setSpan(myClickableSpans[index], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index++;

        }
    }

    /**
     * Splits text into lowercased word tokens with the same BreakIterator rule as the constructor;
     * e.g. "Hi, there 2!" gives [hi, there, 2]. Empty or whitespace-only text gives an empty
     * array.
     */
    static String[] getContentArray(String printedText) {
        List<String> words = new ArrayList<>();
        String source = printedText.trim();
        BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);
        iterator.setText(source);
        int start = iterator.first();
        for (int end = iterator.next();
             end != BreakIterator.DONE;
             start = end, end = iterator.next()
        ) {

            String word = source.substring(start, end);
            if (word.isEmpty() || !Character.isLetterOrDigit(word.charAt(0))) {
                continue;
            }
            words.add(word.toLowerCase());
        }
        String[] content = new String[words.size()];
        for (int i = 0; i < words.size(); i++)
            content[i] = words.get(i);
        return content;
    }

    /**
     * Handles one recognition result, where candidates are alternative transcripts of the same
     * utterance. The difficulty preference chooses which candidate becomes result, and unknown
     * values act as easy.
     */
    public void showResult(List<String> candidates) {

        String result = "";
        SharedPreferences sharedPref = context.getSharedPreferences(
                "simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);
        switch (sharedPref.getInt("RadioDifficultyTag", 0)) {
            case 0://easy
                result = getMostAccurateResultEASY(candidates);
                break;
            case 1://medium
                result = getMostAccurateResultMEDIUM(candidates);
                break;
            case 2://hard
                result = getMostAccurateResultHARD(candidates);
                break;
            default:
                result = getMostAccurateResultEASY(candidates);
                break;
        }
        // Prepending lastResultOfAPI lets words accepted in earlier rounds count again; with
        // nothing stored, the result only gains a leading space, which tokenization ignores.
        result = lastResultOfAPI + " " + result;
        String[] newwords = getContentArray(result);

        // This runs before scoring, so it reads wordsFound as left by earlier rounds and
        // SpeakingClicked.
        generateClickableSpansSuggestion(candidates);
        // With no tapped words the whole passage is scored; otherwise only the selected words are
        // checked.
        if (getSelectedWordsString().isEmpty()) {
            finalResult(Arrays.asList(newwords), result, true);
        } else {
            finalResultPractice(Arrays.asList(newwords), result);
        }
        // lastAPIResponse now holds this round's credited words by position, and the joined form
        // becomes the stored prefix unless practice mode is active.
        setStringChosenToLastResult(getStringFromList(Arrays.asList(lastAPIResponse)));

    }

    /**
     * Keeps result as the prefix for later rounds only when it is non-empty and nothing is
     * selected for practice, so practice rounds leave the stored prefix unchanged.
     */
    private void setStringChosenToLastResult(String result) {
        if (!result.isEmpty() && getSelectedWordsString().isEmpty()) {
            lastResultOfAPI = result;//Selected only in case of not practicing words
        }
    }

    /**
     * Scores newwords against the full printed text, reports to the callback, and speaks feedback
     * only when speakFeedback is true. A popup correction passes false, so it
     * rescores without speaking.
     */
    private void finalResult(List<String> newwords, String result, boolean speakFeedback) {
        // Easy and medium share the order-consuming match, and hard compares position by position;
        // unknown difficulty values use the easy/medium rule.
        ComparingStringResult response = new ComparingStringResult();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);
        switch (sharedPref.getInt("RadioDifficultyTag", 0)) {
            case 0://easy
            case 1://medium
                response = finalResultCalculationEASYMEDIUM(newwords);
                break;
            case 2://hard
                response = finalResultCalculationHARD(newwords);
                break;
            default:
                response = finalResultCalculationEASYMEDIUM(newwords);
                break;

        }
        response.setWordsLength(words.length);
        if (result.isEmpty()) {
            response.setResultEmpty(true);
        } else {
            response.setResultEmpty(false);
        }

        // The callback fires before any speech, and for popup rescoring as well.
        callback.onSTTFinalConclusionCallback(response);
        if (speakFeedback) {

            // An empty result asks the learner to repeat in the locale of their language tag, then
            // restores Locale.US for later speech.
            if (response.isResultEmpty()) {

                Speech.getInstance().setLocale(getLocale(language));
                Speech.getInstance().say(getRepeatPlease().toLowerCase());
                Speech.getInstance().setLocale(Locale.US);

            } else {
                Speech.getInstance().setLocale(Locale.US);
                // Any missed word makes msg non-empty, and the spoken line then becomes a fixed
                // phrase; with every word found msg is empty and say gets an empty string.
                String speakmsg = response.getMsg();

                if (!speakmsg.isEmpty() && speakFeedback)
                    speakmsg = "you need improvement.";


                Speech.getInstance().say(speakmsg);
            }
        }

    }

    /**
     * Checks the spoken words only against the tapped words. Each selected word is marked found
     * (state 1, deselected) or missed (state 2, left selected so the next round practises it
     * again), and the text is redrawn before toast and spoken feedback.
     */
    private void finalResultPractice(List<String> newwords, String result) {

        // Unselected positions stay as empty strings, so list indexes still equal word positions.
        List<String> words = new ArrayList<>();
        for (String word : wordsSelected) {
            words.add(word.toLowerCase());
        }

        for (int i = 0; i < newwords.size(); i++) {
            int indexFound = words.indexOf(newwords.get(i));
            if (indexFound >= 0 & indexFound < words.size()) {
                wordsFoundSelected[indexFound] = 1;
                int clearIndex = indexFound;
                // Blanks the matched entry and the run of non-empty entries before it, stopping at
                // the first blank; e.g. with positions 2 to 4 selected as a, b, c, hearing c
                // blanks 2 to 4, so a later a or b is no longer found.
                while (clearIndex >= 0 && !words.get(clearIndex).isEmpty()) {
                    words.set(clearIndex, "");
                    clearIndex--;
                }
            }
        }
        int falseCount = 0;
        String msg = "";
        for (int i = 0; i < wordsSelected.length; i++) {
            if (!wordsSelected[i].isEmpty()) {
                if (wordsFoundSelected[i] == 1) {
                    myClickableSpans[i].setmWordcheck(1);
                    wordsSelected[i] = "";
                    continue;
                }
                falseCount++;
                myClickableSpans[i].setmWordcheck(2);

                // msg gathers missed words as " ; word" pieces, e.g. " ; cat ; sat", which are
                // read out after a fixed spoken prefix.
                msg = msg + " ; " + wordsSelected[i];
                myClickableSpans[i].setSuggestionWord(myClickableSpansSuggestion[i]);
            }
        }


        // Reattaches the spans so their new states are drawn.
        setTextSetting();
        if (falseCount == 0) {
            Toast.makeText(context
                    , context.getString(R.string.correct), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context
                    , context.getString(R.string.tryagain), Toast.LENGTH_SHORT).show();
        }

        if (result.isEmpty()) {
            Speech.getInstance().setLocale(getLocale(language));
            Speech.getInstance().say(getRepeatPlease().toLowerCase());
            Speech.getInstance().setLocale(Locale.US);

        } else {
            Speech.getInstance().setLocale(Locale.US);
            String speakmsg = msg;

            // When every selected word was heard, msg stays empty and say gets an empty string.
            if (!speakmsg.isEmpty()) {
                speakmsg = "you need improvement on the following words : " + speakmsg;
            }

            Speech.getInstance().say(speakmsg);
        }

    }

    private String getRepeatPlease() {
        return context.getString(R.string.repeat_please);
    }

    private String getImprovemntString() {
        return context.getString(R.string.repeat_please_improvement);
    }

    /**
     * Maps the stored language tag to a speech locale: kr gives Locale.KOREAN, ch gives
     * Locale.CHINESE, and every other tag, en and ur included, gives Locale.US.
     */
    private Locale getLocale(String langStr) {

        switch (langStr) {
            case "en":
                return Locale.US;
            case "ur":
                return Locale.US;
            case "kr":
                return Locale.KOREAN;
            case "ch":
                return Locale.CHINESE;
            default:
                return Locale.US;
        }

    }

    /**
     * Compares the heard word at each position with the passage word at the same position, up to
     * the shorter length, and accepts a spelled-out digit for a numeral and the reverse. For
     * example, the passage the cat sat heard as cat the sat matches only sat.
     */
    private ComparingStringResult finalResultCalculationHARD(List<String> newwords) {
        // check word against word at the same position
        ComparingStringResult response = new ComparingStringResult();
        String msg = "";
        List<String> words = Arrays.asList(getContentArray(testContent));

        for (int i = 0; i < newwords.size() && i < words.size(); i++) {


            String number = checkIfDigit(newwords.get(i));

            if (newwords.get(i).equals(words.get(i))) {
                wordsFound[i] = 1;
            } else if (!number.isEmpty()) {
                if (number.equals(words.get(i))) {
                    wordsFound[i] = 1;
                }
            }
            // Records the heard word at every compared position, matched or not, so the stored
            // prefix and popup rescoring reuse it.
            lastAPIResponse[i] = newwords.get(i);
        }

        int count = 0;
        // Passage words without a mark, including those past the end of the heard words, become
        // state 3 and get their suggestion lists. Marks from earlier rounds stay, because
        // wordsFound is not cleared here.
        for (int i = 0; i < words.size(); i++) {
            if (wordsFound[i] == 1) {
                myClickableSpans[i].setmWordcheck(1);
                count += 1;
            } else {
                myClickableSpans[i].setmWordcheck(3);
                msg = msg + " ; " + words.get(i);
                myClickableSpans[i].setSuggestionWord(myClickableSpansSuggestion[i]);
            }
        }
        response.setFound(count);
        response.setMsg(msg);
        return response;
    }

    /**
     * Looks for each heard word only after the last match, trying its digit or spelled-out form
     * when needed, so words can be skipped but not matched twice or backwards. For the passage the
     * cat sat heard as cat the sat, cat matches position 1 and blanks 0 and 1, the is then not
     * found, and sat matches 2, giving 2 found.
     */
    private ComparingStringResult finalResultCalculationEASYMEDIUM(List<String> newwords) {
        ComparingStringResult response = new ComparingStringResult();
        String msg = "";
        List<String> words = Arrays.asList(getContentArray(testContent));

        for (int i = 0; i < newwords.size(); i++) {
            int indexFound = words.indexOf(newwords.get(i));
            String number = checkIfDigit(newwords.get(i));
            if (indexFound >= 0 & indexFound < words.size()) {
                wordsFound[indexFound] = 1;
                // Stores the heard form, which can be a digit where the passage has the word.
                lastAPIResponse[indexFound] = newwords.get(i);
                int clearIndex = indexFound;
                // After each match every position up to it is blank, so later lookups only search
                // further along.
                while (clearIndex >= 0 && !words.get(clearIndex).isEmpty()) {
                    words.set(clearIndex, "");
                    clearIndex--;
                }
            } else if (!number.isEmpty()) {
                indexFound = words.indexOf(number);
                if (indexFound >= 0 & indexFound < words.size()) {
                    wordsFound[indexFound] = 1;
                    lastAPIResponse[indexFound] = newwords.get(i);
                    int clearIndex = indexFound;
                    while (clearIndex >= 0 && !words.get(clearIndex).isEmpty()) {
                        words.set(clearIndex, "");
                        clearIndex--;
                    }
                }

            }
        }
        int count = 0;
        for (int i = 0; i < this.words.length; i++) {
            if (wordsFound[i] == 1) {
                myClickableSpans[i].setmWordcheck(1);
                count += 1;
            } else {
                myClickableSpans[i].setmWordcheck(3);
                msg = msg + " ; " + this.words[i];
                myClickableSpans[i].setSuggestionWord(myClickableSpansSuggestion[i]);
            }
        }
        response.setFound(count);
        response.setMsg(msg);
        return response;
    }

    /**
     * Hard picks a candidate the same way as medium: the first one.
     */
    private String getMostAccurateResultHARD(List<String> candidates) {
        return getMostAccurateResultMEDIUM(candidates);
    }

    /**
     * Joins the non-empty selections, each followed by a space, e.g. "cat sat ". An empty string
     * means there is no practice selection, and showResult and SpeakingClicked choose their mode
     * by it.
     */
    public String getSelectedWordsString() {
        String wordsSelectedString = "";
        for (String w : wordsSelected) {
            if (w != null && !w.equals("")) {
                wordsSelectedString = wordsSelectedString + w + " ";
            }
        }

        return wordsSelectedString;
    }

    /**
     * Returns the first candidate, or an empty string when the list is null or empty or starts
     * with a null or empty entry; later candidates are ignored.
     */
    private String getMostAccurateResultMEDIUM(List<String> candidates) {
        String MostAccurateResult = "";
        if (candidates != null && !candidates.isEmpty()) {
            if (candidates.get(0) != null && !candidates.get(0).isEmpty()) {
                MostAccurateResult = candidates.get(0);
            }
        }
        return MostAccurateResult;
    }

    /**
     * Scores every candidate with the order-consuming match of finalResultCalculationEASYMEDIUM
     * and returns the one that finds the most passage words. Only a strictly greater count
     * replaces the best, so ties keep the earlier candidate, and when nothing matches the first is
     * used. For the passage the cat sat, the candidates the bat sat and the cat sat score 2 and 3,
     * so the second wins.
     */
    private String getMostAccurateResultEASY(List<String> candidates) {
        String MostAccurateResult = "";
        if (candidates != null && !candidates.isEmpty()) {

            int[] foundCounts;
            int maxFoundWords = 0;
            int maxFoundAPIPosition = 0;

            foundCounts = new int[candidates.size()];
            for (int j = 0; j < candidates.size(); j++) {
                // A fresh mark array per candidate keeps one candidate's matches out of the next
                // one's count.
                int[] theWordsFound = new int[words.length];
                foundCounts[j] = 0;
                String source = candidates.get(j);
                System.out.println("APIresult " + j + source);
                if (source == null || source.isEmpty()) {
                    // Null or empty candidates keep a count of 0.
                    continue;
                }

                String[] newwords = getContentArray(source);
                // Rebuilt per candidate because matching blanks its entries.
                List<String> words = Arrays.asList(getContentArray(testContent));
                for (int i = 0; i < newwords.length; i++) {
                    System.out.println("APIresult " + j + "" + newwords[i]);
                    String number = checkIfDigit(newwords[i]);

                    int indexFound = words.indexOf(newwords[i]);
                    if (indexFound >= 0 & indexFound < words.size()) {
                        theWordsFound[indexFound] = 1;
                        int clearIndex = indexFound;
                        while (clearIndex >= 0 && !words.get(clearIndex).isEmpty()) {
                            words.set(clearIndex, "");
                            clearIndex--;
                        }
                    } else if (!number.isEmpty()) {
                        indexFound = words.indexOf(number);
                        if (indexFound >= 0 & indexFound < words.size()) {
                            theWordsFound[indexFound] = 1;
                            int clearIndex = indexFound;
                            while (clearIndex >= 0 && !words.get(clearIndex).isEmpty()) {
                                words.set(clearIndex, "");
                                clearIndex--;
                            }
                        }

                    }
                }
                for (int i = 0; i < this.words.length; i++) {
                    if (theWordsFound[i] == 1) {
                        foundCounts[j]++;
                    }
                }

                // putting the most accurate result after checking against the content
                if (foundCounts[j] > maxFoundWords) {

                    maxFoundWords = foundCounts[j];
                    maxFoundAPIPosition = j;

                }
            }
            // Reached with a null or empty entry only when index 0 is chosen, and then the result
            // stays an empty string.
            if (candidates.get(maxFoundAPIPosition) != null && !candidates.get(maxFoundAPIPosition).isEmpty()) {
                MostAccurateResult = candidates.get(maxFoundAPIPosition);
            }
        }

        return MostAccurateResult;
    }

    /**
     * Maps a single digit to its English word and a word from zero to nine back to its digit, e.g.
     * 7 gives seven and seven gives 7. Anything else, such as 10, gives an empty string, which
     * callers read as no alternative form.
     */
    private String checkIfDigit(String str) {
        if (str.equals("0")) {
            return "zero";
        } else if (str.equals("1")) {
            return "one";
        } else if (str.equals("2")) {
            return "two";
        } else if (str.equals("3")) {
            return "three";
        } else if (str.equals("4")) {
            return "four";
        } else if (str.equals("5")) {
            return "five";
        } else if (str.equals("6")) {
            return "six";
        } else if (str.equals("7")) {
            return "seven";
        } else if (str.equals("8")) {
            return "eight";
        } else if (str.equals("9")) {
            return "nine";
        } else if (str.equals("zero")) {
            return "0";
        } else if (str.equals("one")) {
            return "1";
        } else if (str.equals("two")) {
            return "2";
        } else if (str.equals("three")) {
            return "3";
        } else if (str.equals("four")) {
            return "4";
        } else if (str.equals("five")) {
            return "5";
        } else if (str.equals("six")) {
            return "6";
        } else if (str.equals("seven")) {
            return "7";
        } else if (str.equals("eight")) {
            return "8";
        } else if (str.equals("nine")) {
            return "9";
        }
        return "";
    }

    /**
     * Gathers the distinct lowercase words of all candidates after removing characters that are
     * neither word characters nor whitespace, e.g. Cat's gives cats. An unmarked passage word
     * found among them gets itself as its only suggestion; every other word gets a new empty list.
     */
    private void generateClickableSpansSuggestion(List<String> candidates) {
        clearClickableSpansSuggestion();
        List<String> newwordsTotal = new ArrayList<>();
        for (String can : candidates) {
            String[] newwords = can.toLowerCase().replaceAll("[^\\w\\s]", "").split("\\s+");
            for (String s : newwords) {
                if (!newwordsTotal.contains(s))//make sure non existing words are added only
                {
                    newwordsTotal.add(s);
                }
            }
        }

        for (int i = 0; i < words.length; i++) {
            if (wordsFound[i] == 0 && newwordsTotal.contains(words[i])) {
                if (myClickableSpansSuggestion[i] == null) {
                    myClickableSpansSuggestion[i] = new ArrayList<>();
                }
                myClickableSpansSuggestion[i].add(words[i]);

            } else {
                // A new list detaches whatever list a span still holds from this array; scoring
                // later hands the current list to the span with setSuggestionWord.
                myClickableSpansSuggestion[i] = new ArrayList<>();
            }
        }

    }

    /**
     * Empties existing lists in place, so any span holding one sees it empty, and fills null slots
     * with new lists.
     */
    private void clearClickableSpansSuggestion() {
        for (int i = 0; i < myClickableSpansSuggestion.length; i++) {
            if (myClickableSpansSuggestion[i] == null) {
                myClickableSpansSuggestion[i] = new ArrayList<>();
            } else {
                myClickableSpansSuggestion[i].clear();
            }
        }

    }

    /**
     * Prefixes every entry with a space, empty ones included; e.g. [a, "", b] gives " a  b".
     */
    private String getStringFromList(List<String> candidates) {
        String result = "";
        for (String candidate : candidates) {
            result += " " + candidate;
        }
        return result;
    }

    /**
     * Resets the view to the trimmed passage and attaches myClickableSpans in word order, using
     * the constructor's token rule; spans replaced by taps and changed states become visible this
     * way.
     */
    public void setTextSetting() {
        String source = testContent.trim();
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setText(source, TextView.BufferType.SPANNABLE);
        SpannableString spans = (SpannableString) text.getText();
        BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);
        iterator.setText(source);
        int start = iterator.first();
        int index = 0;
        for (int end = iterator.next();
             end != BreakIterator.DONE;
             start = end, end = iterator.next()
        ) {

            String word = source.substring(start, end);


            // Skips non-word tokens so index stays aligned with the span array.
            if (!Character.isLetterOrDigit(word.charAt(0))) {
                continue;
            }

            spans.setSpan(myClickableSpans[index], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index += 1;
        }

    }

    /**
     * Shows a focusable popup listing the suggestions for the word at wordPosition. Picking one
     * writes it into lastAPIResponse at that position and rescores the whole passage without
     * speaking.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showPopupSuggestion(final View anchor, List<String> myClickableSpanSuggetion, final int wordPosition) {
        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_suggestion, null);
        // create the popup window
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow mypopupWindow = new PopupWindow(popupView, width, height, focusable);
        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecylerAdapterSuggestion recylerAdapter = new RecylerAdapterSuggestion(myClickableSpanSuggetion, context, wordPosition);
        recyclerView.setAdapter(recylerAdapter);
        recylerAdapter.setOnCardClick(new RecylerAdapterSuggestion.onCardClick() {
            @Override
            public void onClick(View v, String msg, int wordPosition) {
                try {
                    mypopupWindow.dismiss();
                    // The chosen word replaces what was credited at that position, and the joined
                    // list is scored as if it had been heard.
                    lastAPIResponse[wordPosition] = msg;
                    String result = getStringFromList(Arrays.asList(lastAPIResponse));
                    setStringChosenToLastResult(result);
                    System.out.println("APIresult Chosen" + result);
                    // Scoring, span states and the callback all update, but nothing is spoken.
                    finalResult(Arrays.asList(lastAPIResponse), result, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mypopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Closes the popup window when touch outside of it - when looses focus
        mypopupWindow.setOutsideTouchable(true);

        // show the popup in the center of the screen
        anchor.post(new Runnable() {
            public void run() {
                mypopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
            }
        });
        //dismiss the popup window when touched
        mypopupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mypopupWindow.dismiss();
            }
        });
    }


    /**
     * Fetches details for word asynchronously behind a progress dialog that cannot be cancelled,
     * and both callback paths dismiss it first. A JSON array body becomes one DictModel per
     * element, which makeDictionaryDialog then shows.
     */
    private void callApiForGettingWordDetails(String word) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(context.getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        pd.show();
        APIInterface apiService = APIClient.getClient().create(APIInterface.class);

        Call<JsonArray> call = apiService.getWordDetails(word);
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                pd.dismiss();
                Log.w("APICallll", String.valueOf(response.body()));
                // An error status has no body: there is nothing to show.
                if (response.body() == null) {
                    return;
                }
                String jsonString = response.body().toString();
                try {
                    JSONArray jsonArray = new JSONArray(jsonString);
                    List<DictModel> dictModels = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        dictModels.add(new DictModel(jsonArray.getJSONObject(i)));
                    }
                    makeDictionaryDialog(dictModels);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                // Failures are only logged, so the progress dialog closes with nothing shown.
                pd.dismiss();

                Log.w("APICallError", t.toString());
            }
        });
    }

    /**
     * requestWindowFeature must come before the dialog content is created, so it precedes create
     * and show; the transparent window background replaces the default one. The cancel and dismiss
     * listeners do nothing.
     */
    public void makeDictionaryDialog(List<DictModel> dictModels) {

        final DictDialog dialog = new DictDialog(context, dictModels);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.create();
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

    }

    public String getLastResultOfAPI() {
        return lastResultOfAPI;
    }

    /**
     * Sets the prefix directly, skipping the non-empty and practice checks of
     * setStringChosenToLastResult.
     */
    public void setLastResultOfAPI(String lastResultOfAPI) {
        this.lastResultOfAPI = lastResultOfAPI;
    }

    public boolean isPauseFeatureUsed() {
        return pauseFeatureUsed;
    }

    /**
     * Turning the feature off drops all credited words and the stored prefix, so the next
     * showResult scores the new transcript alone; turning it on keeps them.
     */
    public void setPauseFeatureUsed(boolean pauseFeatureUsed) {
        this.pauseFeatureUsed = pauseFeatureUsed;
        if (!pauseFeatureUsed) {
            lastAPIResponse = new String[words.length];
            for (int i = 0; i < lastAPIResponse.length; i++) {
                lastAPIResponse[i] = "";
            }
           lastResultOfAPI = "";
        }
    }

    /**
     * Call before each recognition round. In practice mode only the practice marks are cleared.
     * Otherwise all found marks are cleared, and without the pause feature the view gets the plain
     * passage, which has no spans until setTextSetting reattaches them.
     */
    public void SpeakingClicked() {
        if (!getSelectedWordsString().isEmpty()) {
           wordsFoundSelected  = new int[wordsSelected.length];
        }else {
            wordsFound = new int[words.length];
            if (!isPauseFeatureUsed())
                text.setText(testContent);
        }

    }

    public void setTotalAttempts(int totalAttempts) {
        this.totalAttempts = totalAttempts;
    }

    /**
     * Receives each full-passage scoring result; practice rounds do not call it.
     */
    public interface STTFinalConclusionCallback {
        void onSTTFinalConclusionCallback(ComparingStringResult comparingStringResult);
    }

    /**
     * One per passage word, holding its original-case text, its position and a display state: 1
     * plain, 2 selected for practice or missed in practice, 3 missed in full scoring.
     */
    class MyClickableSpan extends ClickableSpan {

        private List<String> suggestionWord;
        private String mWord;
        private int mWordPosition;
        private int mWordcheck;

        public MyClickableSpan(String word, int wordPosition, int wordcheck, List<String> suggestionWord) {
            this.mWord = word;
            this.mWordPosition = wordPosition;
            this.suggestionWord = suggestionWord;
            this.mWordcheck = wordcheck;
        }

        /**
         * With the dictionary switch on, a tap only looks the word up. Otherwise state 1 selects
         * the word for practice and state 2 deselects it, while state 3 opens the suggestion popup
         * when it has suggestions and otherwise only triggers a redraw.
         */
        @Override
        public void onClick(View view) {

            if (dictionaryToggle != null && dictionaryToggle.isChecked()) {
                callApiForGettingWordDetails(mWord);
                setTextSetting();
                return;
            }
            Log.d("tapped on:", mWord);

            switch (mWordcheck){
                case 1:
                    mWordcheck = 2;
                    wordsSelected[mWordPosition] = mWord;
                    break;
                case 2:
                    mWordcheck = 1;
                    wordsSelected[mWordPosition] = "";
                    break;
                case 3:
                    if (!suggestionWord.isEmpty()) {
                        showPopupSuggestion(view, suggestionWord, mWordPosition);
                        return;
                    }
                    break;
            }

            // A new span carrying the updated state replaces this one in the array, and
            // setTextSetting attaches it in place of the old span.
            myClickableSpans[mWordPosition] = new MyClickableSpan(mWord, mWordPosition, mWordcheck, suggestionWord);
            setTextSetting();
        }

        /**
         * Colours the word by state from the named color resources: state 1 has no underline, and
         * states 2 and 3 are underlined. Any other state keeps the default link styling of
         * ClickableSpan.
         */
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            switch (mWordcheck) {
                case 1:
                    ds.setColor(context.getResources().getColor(R.color.signinbtnlight));
                    ds.setUnderlineText(false);
                    break;
                case 2:

                    ds.setColor(context.getResources().getColor(R.color.fbsigninbtndark));
                    ds.setUnderlineText(true);

                    break;
                case 3:
                    ds.setColor(context.getResources().getColor(R.color.colorAccentRed));
                    ds.setUnderlineText(true);
            }
        }

        public void setmWord(String mWord) {
            this.mWord = mWord;
        }

        public void setmWordPosition(int mWordPosition) {
            this.mWordPosition = mWordPosition;
        }

        /**
         * Changes only the stored state, which shows the next time the span is drawn.
         */
        public void setmWordcheck(int mwordCheck) {
            this.mWordcheck = mwordCheck;
        }

        /**
         * Sets the list that a tap in state 3 shows in the popup.
         */
        public void setSuggestionWord(List<String> suggestionWord) {
            this.suggestionWord = suggestionWord;
        }
    }


}
