package com.ralvano.mraccentschool.dialog;

import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.moduleClasses.LBQuizResultAPI;

import retrofit2.Call;

/**
 * The leaderboard of one speaking assignment, identified by the "id" argument: the quiz
 * leaderboard's dialog on the speaking results.
 */
public class SpeakingAssignmentResults extends QuizResults {
    @Override
    protected Call<LBQuizResultAPI> resultCall(APIInterface apiInterface, String email, String id) {
        return apiInterface.getSPQuizResult(email, id);
    }
}
