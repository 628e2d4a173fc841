/*
 * Grades a learner's spoken reading of a text against that text and shows the outcome word by
 * word. The constructor puts a clickable span over each word of the content in an
 * AutoResizeTextView. showResult takes the recognizer's candidate transcriptions and picks one by
 * the difficulty stored in shared preferences. It then fills per-word suggestion lists and sets
 * each span to plain (1), selected (2) or missed (3) before the text is drawn again. With no words
 * selected, a whole-text conclusion goes to the STTFinalConclusionCallback, so
 * setSTTFinalConclusionCallback must run before showResult; with words selected, only those are
 * checked, and feedback comes as a toast and through Speech. When the dictionary switch is on,
 * tapping a word fetches its details from the API and shows them in a DictDialog.
 */
package com.ralvano.mraccentschool.functional;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class STTAlgorithmBackup {
    /**
     * When true and nothing is selected, showResult prefixes each candidate with lastResultOfAPI
     * so the new attempt is graded together with the earlier part. SpeakingClicked then also
     * leaves the spans in the view.
     */
    private boolean pauseFeatureUsed = true;
    private AutoResizeTextView text;
    private SwitchCompat dictionaryToggle;
    private Context context;
    /**
     * One span per content word, indexed like words. A span's state drives both its colour and
     * what a tap on it does.
     */
    private MyClickableSpan[] myClickableSpans;
    /**
     * Words heard at each position across all candidates. Each showResult refills them, then
     * grading filters them for the popup.
     */
    private List<String>[] myClickableSpansSuggestion;
    private STTFinalConclusionCallback callback;
    /**
     * Set to 1 where the word matched in whole-text grading. Marks add up across gradings until
     * SpeakingClicked resets the array.
     */
    private int[] wordsFound;
    private String[] words;
    /**
     * Holds the word text where the user tapped to select it for practice, and "" elsewhere. Any
     * non-empty entry switches showResult into practice mode.
     */
    private String[] wordsSelected;
    /**
     * Set to 1 where a selected word was heard. SpeakingClicked resets it before each practice
     * attempt.
     */
    private int[] wordsFoundSelected;
    /**
     * Scratch marks used to score one EASY candidate. They are allocated fresh for every
     * candidate.
     */
    private int[] wordsFoundalgo;
    /**
     * The candidate chosen by the last showResult. The suggestion popup grades it again.
     */
    private String StringChoosen = null;
    /**
     * Words of StringChoosen as split by STTAlgorithm.getContentArray. The suggestion popup
     * inserts into this list and grades again.
     */
    private List<String> wordsCompared = new ArrayList<>();
    /**
     * Last non-empty whole-text result. It becomes the prefix of the next attempt when the pause
     * feature is on.
     */
    private String lastResultOfAPI = "";
    private String testContent;
    private String language;

    /**
     * Needs content and the view together: spans are laid over content.trim() as shown in text,
     * and the array sizes come from the word count of content. Tokens skipped by the span rule
     * leave trailing array slots null.
     */
    public STTAlgorithmBackup(Context context, String content, AutoResizeTextView text, SwitchCompat dictionaryToggle) {
        this.context = context;
        this.dictionaryToggle = dictionaryToggle;
        this.text = text;
        StringChoosen = null;
        testContent = content;
        SharedPreferences appSharedPrefs = context.getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Activity.MODE_PRIVATE);
        // Language code, "en" by default. getLocale maps it when the "repeat please" prompt is
        // spoken.
        language = appSharedPrefs.getString("LanguageTag", "en");
        // The words that the spans below are counted by, so both give the same count.
        words = STTAlgorithm.getContentArray(content);
        wordsFound = new int[words.length];
        wordsFoundSelected = new int[words.length];
        wordsSelected = new String[words.length];
        myClickableSpans = new MyClickableSpan[words.length];
        // Generic array creation is not allowed, so a raw List array is made. The constructor
        // fills each slot with a new list as its word gets a span.
        myClickableSpansSuggestion = new List[words.length];
        String mytext = content.trim();
        text.setMovementMethod(LinkMovementMethod.getInstance());
        // BufferType.SPANNABLE makes getText return a SpannableString, which the cast on the next
        // line relies on.
        text.setText(mytext, TextView.BufferType.SPANNABLE);
        SpannableString spans = (SpannableString) text.getText();
        // Only tokens starting with a letter or digit get a span number. That number indexes
        // words, wordsSelected and the suggestion arrays, which STTAlgorithm.getContentArray
        // counts by the same rule.
        BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);
        iterator.setText(mytext);
        int start = iterator.first();
        int end = iterator.next();
        int i = 0;
        // Boundaries are walked in pairs, so each [start, end) segment is either a word or a run
        // of spaces or punctuation, and never empty.
        for (; end != BreakIterator.DONE; end = iterator.next()) {
            String word = mytext.substring(start, end);
            if (Character.isLetterOrDigit(word.charAt(0))) {
                myClickableSpansSuggestion[i] = new ArrayList<>();
                // Each span starts in state 1 and holds the same list object as
                // myClickableSpansSuggestion[i]. The getMostAccurateResult methods clear and
                // refill that list in place, so the span sees the new suggestions.
                myClickableSpans[i] = new MyClickableSpan(word, i, 1, myClickableSpansSuggestion[i]);
                wordsSelected[i] = "";
                spans.setSpan(myClickableSpans[i], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i += 1;
            }
            start = end;
        }
    }

    public void setSTTFinalConclusionCallback(STTFinalConclusionCallback callback) {
        this.callback = callback;
    }

    /**
     * Entry point for recognizer output, and it changes result in place. Example with the pause
     * feature on: lastResultOfAPI "the cat" turns candidate "sat down" into "the cat sat down". On
     * the first attempt the prefix is "", giving " sat down".
     */
    public void showResult(List<String> result) {
        String wordsselected = getSelectedWordsString();
        if (isPauseFeatureUsed() && wordsselected.isEmpty()) {
            for (int i = 0; i < result.size(); i++) {
                result.set(i, this.lastResultOfAPI + " " + result.get(i));
            }
        }
        SharedPreferences appSharedPrefs = context.getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Activity.MODE_PRIVATE);
        // Difficulty 0 is EASY, 1 MEDIUM and 2 HARD. Any other stored value is graded as EASY.
        int difficultychossen = appSharedPrefs.getInt("RadioDifficultyTag", 0);
        switch (difficultychossen) {
            case 0:
                /////////// EASY
                this.StringChoosen = getMostAccurateResultEASY(result);
                break;
            case 1:
                /////////// MEDIUM
                this.StringChoosen = getMostAccurateResultMEDIUM(result);
                break;
            case 2:
                /////////// HARD
                this.StringChoosen = getMostAccurateResultHARD(result);
                break;
            default:
                /////////// EASY default
                this.StringChoosen = getMostAccurateResultEASY(result);
                break;
        }
        // The same word rule as the content, so punctuation and a leading space do not count.
        String[] resultWords = STTAlgorithm.getContentArray(this.StringChoosen);
        this.wordsCompared.clear();
        for (String t : resultWords) {
            this.wordsCompared.add(t);
        }
        // Only a non-empty whole-text result is remembered. An empty recognition keeps the old
        // prefix, and practice results never become one.
        if (!this.StringChoosen.isEmpty() && wordsselected.isEmpty())
            this.lastResultOfAPI = this.StringChoosen;
        String selectedWords = getSelectedWordsString();
        if (selectedWords.isEmpty())
            finalResult(this.wordsCompared, this.StringChoosen);
        else
            finalResultPractice(this.wordsCompared, this.StringChoosen);
    }

    /**
     * Chooses the comparison by difficulty: EASY and MEDIUM match words in any order, HARD matches
     * position by position. It adds totals to the conclusion and hands it to the callback, which
     * must already be set.
     */
    private void finalResult(List<String> resultWords, String resultString) {
        ComparingStringResult conclusion = new ComparingStringResult();
        SharedPreferences appSharedPrefs = context.getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Activity.MODE_PRIVATE);
        int difficultychossen = appSharedPrefs.getInt("RadioDifficultyTag", 0);
        switch (difficultychossen) {
            case 0:
            case 1:
                /////////// EASY or MEDIUM
                conclusion = finalResultCalculationEASYMEDIUM(resultWords, resultString);
                break;
            case 2:
                /////////// HARD
                conclusion = finalResultCalculationHARD(resultWords, resultString);
                break;
            default:
                /////////// EASY default
                conclusion = finalResultCalculationEASYMEDIUM(resultWords, resultString);
                break;
        }
        // Total content words, so the receiver can relate the found count to it.
        conclusion.setWordsLength(this.words.length);
        conclusion.setResultEmpty(resultString.isEmpty());
        callback.onSTTFinalConclusionCallback(conclusion);
    }

    /**
     * Practice grading: heard words are matched only against the selected words. values holds the
     * selections lowercased, with "" at unselected positions.
     */
    private void finalResultPractice(List<String> resultWords, String resultString) {
        List<String> values = new ArrayList<>();
        for (String s : this.wordsSelected) {
            values.add(s.toLowerCase());
        }
        for (int i = 0; i < resultWords.size(); i++) {
            // indexOf gives the first match, so a word selected twice matches its earliest copy
            // that is not yet blanked.
            int index = values.indexOf(resultWords.get(i));
            boolean is_a_word = index >= 0;
            boolean a_word_is_available_at_that_index = index < values.size();
            boolean a_word_found = is_a_word & a_word_is_available_at_that_index;
            if (a_word_found) {
                this.wordsFoundSelected[index] = 1;
                int startClear = index;
                // Blanks the matched entry and every non-empty entry before it, stopping at the
                // first blank or the start. Example: values ["", "cat", "sat", "", "mat"] and
                // heard "sat" blanks positions 2 and 1, then stops at 0. After that, "cat" can no
                // longer match, which keeps matches in text order.
                while (true) {
                    boolean boolThereIsAnElementExist = startClear >= 0;
                    if (boolThereIsAnElementExist && !values.get(startClear).isEmpty()) {
                        values.set(startClear, "");
                        startClear--;
                    } else {
                        break;
                    }
                }
            }
        }
        String msg = "";
        int notFound = 0;
        // A found word goes back to state 1 and is deselected, so the next attempt leaves it out.
        // A missed word stays selected in state 2 and gets filtered suggestions.
        for (int j = 0; j < this.wordsSelected.length; j++) {
            if (!this.wordsSelected[j].isEmpty()) {
                if (this.wordsFoundSelected[j] == 1) {
                    this.myClickableSpans[j].setmWordcheck(1);
                    this.wordsSelected[j] = "";
                } else {
                    ////////selected word is not found in API response
                    notFound++;
                    Set<String> unique = new HashSet<>();
                    List<String> array = this.myClickableSpansSuggestion[j];
                    // A suggestion equal to another selected word is dropped, and the HashSet
                    // removes duplicates. The refilled list then follows set iteration order, not
                    // recognizer order.
                    for (String s1 : array) {
                        boolean imavalidSuggestion = true;
                        for (int g = 0; g < this.wordsSelected.length; g++) {
                            if (g == j) continue;
                            if (this.wordsSelected[g].equals(s1)) {
                                imavalidSuggestion = false;
                                break;
                            }
                        }
                        if (imavalidSuggestion)
                            unique.add(s1);
                    }
                    // Refills the same list object the span already holds, so setSuggestionWord
                    // below passes that same reference.
                    array.clear();
                    array.addAll(unique);
                    msg += " ; " + this.wordsSelected[j];
                    this.myClickableSpans[j].setmWordcheck(2);
                    this.myClickableSpans[j].setSuggestionWord(this.myClickableSpansSuggestion[j]);
                }
            }
        }
        // Reattaches all spans so their new states are drawn.
        setTextSetting();
        if (notFound == 0) {
            Toast.makeText(this.context, context.getString(R.string.correct), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.context, context.getString(R.string.tryagain), Toast.LENGTH_SHORT).show();
        }
        // An empty result makes Speech ask for a repeat in the app language's locale, then switch
        // back to US. Otherwise it speaks the missed words, e.g. msg " ; cat ; mat" prefixed by
        // the improvement sentence. With none missed, msg stays "" and that is what is spoken.
        if (resultString.isEmpty())
        {
            Speech.getInstance().setLocale(getLocale(language));
            Speech.getInstance().say(getRepeatPlease().toLowerCase());
            Speech.getInstance().setLocale(Locale.US);
        }
        else {
            Speech.getInstance().setLocale(Locale.US);
            if (!msg.isEmpty())
                msg = "you need improvement on the following words : " + msg;
            Speech.getInstance().say(msg);
        }
    }

    private String getRepeatPlease()
    {
        return context.getString(R.string.repeat_please);
    }
    private String getImprovemntString()
    {
        return context.getString(R.string.repeat_please_improvement);
    }

    /**
     * Maps the stored language code to a speech locale: "ch" to Chinese, "kr" to Korean, and "en",
     * "ur" and anything else to US.
     */
    private Locale getLocale(String language) {
        switch (language) {
            case "en":
                return Locale.US;

            case "ch":
                return Locale.CHINESE;

            case "kr":
                return Locale.KOREAN;


            case "ur":
                return Locale.US;

            default:
                return Locale.US;
        }
    }


    /**
     * Strict grading: result word i must equal content word i, up to the shorter length. Example:
     * content "the cat sat" and heard "a cat sat" give marks [0,1,1]. Heard "cat sat" gives
     * [0,0,0] because every word is shifted.
     */
    private ComparingStringResult finalResultCalculationHARD(List<String> resultWords, String resultString) {
        ComparingStringResult conclusion = new ComparingStringResult();
        List<String> values = Arrays.asList(STTAlgorithm.getContentArray(this.testContent));
        for (int i = 0; i < resultWords.size() && i < values.size(); i++) {
            if (resultWords.get(i).equals(values.get(i))) {
                this.wordsFound[i] = 1;
            }
        }
        String msg = "";
        int found = 0;
        // Counts matched words. Each unmatched word goes to state 3, its suggestions are filtered,
        // and it is added to msg as " ; word".
        for (int j = 0; j < this.words.length; j++) {
            if (this.wordsFound[j] == 1) {
                found++;
                this.myClickableSpans[j].setmWordcheck(1);
            } else {
                ////////THIS WORD bROKE NOT FOUND IN API RESULT
                Set<String> unique = new HashSet<>();
                List<String> array = this.myClickableSpansSuggestion[j];
                for (String s : array) {
                    boolean imavalidSuggestion = true;
                    for (int g = 0; g < this.words.length; g++) {
                        if (g == j) continue;
                        // Drops a suggestion that is another word of the content, since hearing it
                        // there says nothing about this word.
                        if (this.words[g].equals(s)) {
                            imavalidSuggestion = false;
                            break;
                        }
                    }
                    if (imavalidSuggestion)
                        unique.add(s);
                }
                array.clear();
                array.addAll(unique);
                msg += " ; " + this.words[j];
                this.myClickableSpans[j].setmWordcheck(3);
                this.myClickableSpans[j].setSuggestionWord(this.myClickableSpansSuggestion[j]);
            }
        }
        conclusion.setFound(found);
        conclusion.setMsg(msg);
        return conclusion;
    }

    /**
     * Order-free grading. Arrays.asList allows set but not remove, so matched entries are blanked,
     * which keeps indexes aligned with words and wordsFound. Example: content "the cat sat on the
     * mat" and heard "the mat". "the" blanks index 0, and "mat" blanks 5 down to 1, stopping at
     * the blank at 0. found is 2, and a later "the" no longer matches.
     */
    private ComparingStringResult finalResultCalculationEASYMEDIUM(List<String> resultWords, String resultString) {
        ComparingStringResult conclusion = new ComparingStringResult();
        List<String> values = Arrays.asList(STTAlgorithm.getContentArray(this.testContent));
        for (int i = 0; i < resultWords.size(); i++) {
            int index = values.indexOf(resultWords.get(i));
            boolean is_a_word = index >= 0;
            boolean a_word_is_available_at_that_index = index < values.size();
            boolean a_word_found = is_a_word & a_word_is_available_at_that_index;
            if (a_word_found) {
                this.wordsFound[index] = 1;
                int startClear = index;
                while (true) {
                    boolean boolThereIsAnElementExist = startClear >= 0;
                    if (boolThereIsAnElementExist && !values.get(startClear).isEmpty()) {
                        values.set(startClear, "");
                        startClear--;
                    } else {
                        break;
                    }
                }
            }
        }
        String msg = "";
        int found = 0;
        // Same scoring and suggestion filter as HARD. Only the earlier matching differs, so a
        // change here usually belongs in both methods.
        for (int j = 0; j < this.words.length; j++) {
            if (this.wordsFound[j] == 1) {
                found++;
                this.myClickableSpans[j].setmWordcheck(1);
            } else {
                ////////THIS WORD bROKE NOT FOUND IN API RESULT
                Set<String> unique = new HashSet<>();
                List<String> array = this.myClickableSpansSuggestion[j];
                for (String s : array) {
                    boolean imavalidSuggestion = true;
                    for (int g = 0; g < this.words.length; g++) {
                        if (g == j) continue;
                        if (this.words[g].equals(s)) {
                            imavalidSuggestion = false;
                            break;
                        }
                    }
                    if (imavalidSuggestion)
                        unique.add(s);
                }
                array.clear();
                array.addAll(unique);
                msg += " ; " + this.words[j];
                this.myClickableSpans[j].setmWordcheck(3);
                this.myClickableSpans[j].setSuggestionWord(this.myClickableSpansSuggestion[j]);
            }
        }
        conclusion.setFound(found);
        conclusion.setMsg(msg);
        return conclusion;
    }

    /**
     * HARD always keeps the first candidate. It still collects suggestions from every candidate:
     * word r of each candidate, lowercased and split on whitespace, goes to list r when not
     * already there.
     */
    private String getMostAccurateResultHARD(List<String> result) {
        String resultString = "";
        if (result == null || result.isEmpty())
            return resultString;
        // Every list must exist and be empty before collecting, so suggestions never carry over
        // from an earlier attempt.
        for (int i = 0; i < this.myClickableSpansSuggestion.length; i++) {
            if (this.myClickableSpansSuggestion[i] == null) {
                this.myClickableSpansSuggestion[i] = new ArrayList<>();
            } else {
                this.myClickableSpansSuggestion[i].clear();
            }
        }
        for (int i = 0; i < result.size(); i++) {
            String APIresult = result.get(i);
            System.out.println("APIresult " + i + APIresult);
            // Null or empty candidates add no suggestions.
            if (APIresult == null || APIresult.isEmpty()) continue;
            boolean new_apiSuggestion;
            String[] values = APIresult.trim().toLowerCase().split("\\s+");
            for (int r = 0; r < values.length; r++) {
                // Candidate words past the last content word have no span, so they are dropped.
                if (r >= this.myClickableSpans.length) continue;
                new_apiSuggestion = true;
                for (String s2 : this.myClickableSpansSuggestion[r]) {
                    if (s2.equals(values[r])) {
                        new_apiSuggestion = false;
                    }
                }
                if (new_apiSuggestion) {
                    this.myClickableSpansSuggestion[r].add(values[r]);
                }
            }
        }
        // An empty or null first candidate gives "", which later triggers the repeat prompt or the
        // empty-result flag.
        if (result.get(0) != null && !result.get(0).isEmpty())
            resultString = result.get(0);
        return resultString;
    }

    /**
     * Joins the non-empty selections, each followed by a space; for example, "cat" and "mat" give
     * "cat mat ". An empty string means nothing is selected, and callers use that to choose
     * practice or whole-text mode.
     */
    public String getSelectedWordsString() {
        String wordsTobeSpoken = "";
        for (String wordsSelected1 : this.wordsSelected) {
            if (wordsSelected1 == null || wordsSelected1.equals("")) continue;
            wordsTobeSpoken += wordsSelected1 + " ";
        }
        return wordsTobeSpoken;
    }

    /**
     * Picks the candidate exactly as the HARD variant does: the first one, after collecting
     * per-position suggestions from all candidates.
     */
    private String getMostAccurateResultMEDIUM(List<String> result) {
        String resultString = "";
        if (result == null || result.isEmpty())
            return resultString;
        for (int i = 0; i < this.myClickableSpansSuggestion.length; i++) {
            if (this.myClickableSpansSuggestion[i] == null) {
                this.myClickableSpansSuggestion[i] = new ArrayList<>();
            } else {
                this.myClickableSpansSuggestion[i].clear();
            }
        }
        for (int i = 0; i < result.size(); i++) {
            String APIresult = result.get(i);
            System.out.println("APIresult " + i + APIresult);
            if (APIresult == null || APIresult.isEmpty()) continue;
            boolean new_apiSuggestion;
            String[] values = APIresult.trim().toLowerCase().split("\\s+");
            for (int r = 0; r < values.length; r++) {
                if (r >= this.myClickableSpans.length) continue;
                new_apiSuggestion = true;
                for (String s2 : this.myClickableSpansSuggestion[r]) {
                    if (s2.equals(values[r])) {
                        new_apiSuggestion = false;
                    }
                }
                if (new_apiSuggestion) {
                    this.myClickableSpansSuggestion[r].add(values[r]);
                }
            }
        }
        if (result.get(0) != null && !result.get(0).isEmpty())
            resultString = result.get(0);
        return resultString;
    }

    /**
     * Scores each candidate by how many content words it matches, using the same back-blanking
     * rule as EASY/MEDIUM grading, and keeps the best. Example: candidates "the hat" (1 match) and
     * "the mat" (2 matches) pick the second. The strict comparison keeps the earlier candidate on
     * a tie, and index 0 when every score is 0.
     */
    private String getMostAccurateResultEASY(List<String> result) {
        String resultString = "";
        if (result == null || result.isEmpty())
            return resultString;
        for (int i = 0; i < this.myClickableSpansSuggestion.length; i++) {
            if (this.myClickableSpansSuggestion[i] == null) {
                this.myClickableSpansSuggestion[i] = new ArrayList<>();
            } else {
                this.myClickableSpansSuggestion[i].clear();
            }
        }
        int[] accuracy = new int[result.size()];
        int bestAccuracy = 0;
        int positionOfBestAccuracy = 0;
        for (int i = 0; i < result.size(); i++) {
            // Fresh marks for each candidate, so scores do not mix.
            this.wordsFoundalgo = new int[this.words.length];
            accuracy[i] = 0;
            String APIresult = result.get(i);
            System.out.println("APIresult " + i + APIresult);
            // A null or empty candidate scores 0 and adds no suggestions.
            if (APIresult == null || APIresult.isEmpty()) {
                if (accuracy[i] > bestAccuracy) {
                    bestAccuracy = accuracy[i];
                    positionOfBestAccuracy = i;
                }
                continue;
            }
            String[] values = STTAlgorithm.getContentArray(APIresult);
            // Rebuilt for every candidate, because matching blanks its entries.
            List<String> values2 = Arrays.asList(STTAlgorithm.getContentArray(this.testContent));
            boolean new_apiSuggestion;
            for (int r = 0; r < values.length; r++) {
                // Suggestions come from getContentArray here, unlike the whitespace split in
                // MEDIUM and HARD. Only positions that have a span get them.
                if (r < this.myClickableSpans.length) {
                    new_apiSuggestion = true;
                    for (String s : this.myClickableSpansSuggestion[r]) {
                        if (s.equals(values[r])) {
                            new_apiSuggestion = false;
                        }
                    }
                    if (new_apiSuggestion) {
                        this.myClickableSpansSuggestion[r].add(values[r]);
                    }
                }
                int index = values2.indexOf(values[r]);
                boolean is_a_word = index >= 0;
                boolean a_word_is_available_at_that_index = index < values2.size();
                boolean a_word_found = is_a_word & a_word_is_available_at_that_index;
                if (a_word_found) {
                    this.wordsFoundalgo[index] = 1;
                    int startClear = index;
                    while (true) {
                        boolean boolThereIsAnElementExist = startClear >= 0;
                        if (boolThereIsAnElementExist && !values2.get(startClear).isEmpty()) {
                            values2.set(startClear, "");
                            startClear--;
                        } else {
                            break;
                        }
                    }
                }
            }
            for (int w = 0; w < this.words.length; w++) {
                if (this.wordsFoundalgo[w] == 1) {
                    accuracy[i] += 1;
                }
            }
            if (accuracy[i] > bestAccuracy) {
                bestAccuracy = accuracy[i];
                positionOfBestAccuracy = i;
            }
        }
        // Returns "" only when the chosen candidate is null or empty.
        if (result.get(positionOfBestAccuracy) != null && !result.get(positionOfBestAccuracy).isEmpty())
            resultString = result.get(positionOfBestAccuracy);
        return resultString;
    }

    /**
     * Resets the text and lays the current span objects back on with the constructor's word rule,
     * so span i again covers word i. Run it after any span state changes or a span is replaced.
     */
    public void setTextSetting() {
        String mytext = this.testContent.trim();
        this.text.setMovementMethod(LinkMovementMethod.getInstance());
        this.text.setText(mytext, TextView.BufferType.SPANNABLE);
        SpannableString spans = (SpannableString) this.text.getText();
        BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);
        iterator.setText(mytext);
        int start = iterator.first();
        int end = iterator.next();
        int i = 0;
        for (; end != BreakIterator.DONE; end = iterator.next()) {
            String word = mytext.substring(start, end);
            if (Character.isLetterOrDigit(word.charAt(0))) {
                spans.setSpan(myClickableSpans[i], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i += 1;
            }
            start = end;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showPopupSuggestion(final View v, final List<String> suggestion, final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_suggestion, null);
        final PopupWindow mypopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        RecyclerView recyclerView = popupView.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecylerAdapterSuggestion suggestionAdapter = new RecylerAdapterSuggestion(suggestion, context, position);
        recyclerView.setAdapter(suggestionAdapter);
        suggestionAdapter.setOnCardClick(new RecylerAdapterSuggestion.onCardClick() {
            @Override
            public void onClick(View v, String text, int pos) {
                try {
                    mypopupWindow.dismiss();
                    wordsCompared.add(pos, text);
                    finalResult(wordsCompared, StringChoosen);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mypopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mypopupWindow.setOutsideTouchable(true);
        // Showing is posted to the view's queue, so it happens after the tap being handled has
        // finished.
        v.post(new Runnable() {
            public void run() {
                mypopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        });
        // A tap on the popup's own content also closes it.
        mypopupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mypopupWindow.dismiss();
            }
        });
    }

    public String getLastResultOfAPI() {
        return this.lastResultOfAPI;
    }

    /**
     * Lets callers set the prefix used for the next attempt, for example "" to start over.
     */
    public void setLastResultOfAPI(String lastResultOfAPI) {
        this.lastResultOfAPI = lastResultOfAPI;
    }

    public boolean isPauseFeatureUsed() {
        return pauseFeatureUsed;
    }

    public void setPauseFeatureUsed(boolean pauseFeatureUsed) {
        this.pauseFeatureUsed = pauseFeatureUsed;
    }

    /**
     * Run before each new recording. In practice mode it clears only wordsFoundSelected. Otherwise
     * it clears wordsFound, and when the pause feature is off it puts back the plain content,
     * which removes the spans until setTextSetting runs.
     */
    public void SpeakingClicked() {
        String selectedWords = getSelectedWordsString();
        if (!selectedWords.isEmpty())
            this.wordsFoundSelected = new int[this.wordsSelected.length];
        else {
            this.wordsFound = new int[this.words.length];
            if (!isPauseFeatureUsed())
                this.text.setText(testContent);
        }
    }

    /**
     * Shows a non-cancelable progress dialog until the lookup ends either way. On success, each
     * element of the returned JSON array becomes a DictModel, and the list opens a DictDialog.
     */
    private void callApiForGettingWordDetails(String stringOfWord) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(context.getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        pd.show();
        final APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<JsonArray> call = apiInterface.getWordDetails(stringOfWord);
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                pd.dismiss();
                // A null body only closes the progress dialog, and no word details are shown.
                if (response.body() == null) {
                    return;
                }
                Log.w("APICallll", response.body().toString());

                String jsonRes = response.body().toString();
                if (jsonRes != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(jsonRes);
                        final List<DictModel> listing = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject myObj = jsonArray.getJSONObject(i);
                            DictModel model = new DictModel(myObj);
                            listing.add(model);
                        }
                        makeDictionaryDialog(listing);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                pd.dismiss();
                Log.w("APICallError", t.toString());
            }
        });

    }

    /**
     * Shows the dictionary entries in a borderless dialog.
     */
    public void makeDictionaryDialog(List<DictModel> listing) {
        final DictDialog dialog = new DictDialog(context, listing);

        // Window features must be requested before the dialog's content is created, so this comes
        // before create and show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.create();
        }
        Window window = dialog.getWindow();
        // A transparent window lets the dialog layout's own background show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

    }

    /**
     * Receives the whole-text conclusion: found count, missed-word message, total words and
     * whether the result was empty.
     */
    public interface STTFinalConclusionCallback {
        void onSTTFinalConclusionCallback(ComparingStringResult result);
    }

    /**
     * Span for one content word. mWordPosition indexes the outer arrays, and mWordcheck is the
     * state that both tap handling and drawing read.
     */
    class MyClickableSpan extends ClickableSpan {
        private String mWord;
        private int mWordPosition;
        private int mWordcheck;
        private List<String> suggestionWord;

        public MyClickableSpan(String word, int wordPosition, int wordcheck, List<String> suggestionWord) {
            this.mWord = word;
            this.mWordPosition = wordPosition;
            this.suggestionWord = suggestionWord;
            this.mWordcheck = wordcheck;
        }

        @Override
        public void onClick(final View view) {
            // While the dictionary switch is on, a tap only looks the word up and never changes
            // selection.
            if (dictionaryToggle.isChecked()) {
                callApiForGettingWordDetails(this.mWord);
            } else {
                Log.d("tapped on:", this.mWord);
                // State 1 becomes 2 (selected) and 2 becomes 1 (deselected). State 3 opens
                // suggestions if there are any and stays 3. A word missed in practice keeps state
                // 2, so tapping it deselects it.
                switch (this.mWordcheck) {
                    case 1:
                        ////////SELECT THE WORD
                        this.mWordcheck = 2;
                        wordsSelected[this.mWordPosition] = this.mWord;
                        break;
                    case 2:
                        ////////DESELECT THE WORD
                        this.mWordcheck = 1;
                        wordsSelected[this.mWordPosition] = "";
                        break;
                    case 3:
                        if (!this.suggestionWord.isEmpty())
                            showPopupSuggestion(view, this.suggestionWord, this.mWordPosition);
                        break;
                }
                // A fresh span with the same values replaces this one in the array, and
                // setTextSetting lays the whole array on again so the new colour is drawn.
                myClickableSpans[this.mWordPosition] = new MyClickableSpan(this.mWord, this.mWordPosition, this.mWordcheck, this.suggestionWord);
                setTextSetting();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // State 1 is the accent colour with no underline, 2 a dark colour underlined, and 3
            // the red accent underlined. Other values keep the default link look from super.
            switch (this.mWordcheck) {
                case 1:
                    ds.setColor(context.getResources().getColor(R.color.colorAccent));
                    ds.setUnderlineText(false);
                    break;
                case 2:
                    ds.setColor(context.getResources().getColor(R.color.fbsigninbtndark));
                    ds.setUnderlineText(true);
                    break;
                case 3:
                    ds.setColor(context.getResources().getColor(R.color.colorAccentRed));
                    ds.setUnderlineText(true);
                    break;
            }
        }

        public void setmWord(String mWord) {
            this.mWord = mWord;
        }

        public void setmWordPosition(int mWordPosition) {
            this.mWordPosition = mWordPosition;
        }

        public void setmWordcheck(int mWordcheck) {
            this.mWordcheck = mWordcheck;
        }

        /**
         * Stores the list reference, so later in-place refills of that list show up in the popup.
         */
        public void setSuggestionWord(List<String> suggestionWord) {
            this.suggestionWord = suggestionWord;
        }
    }
}
