/*
 * Declares the app's HTTP API as a Retrofit interface. Each method maps to one server script, and
 * Retrofit generates the implementation when the interface is created from a Retrofit instance.
 * Every endpoint except the dictionary lookup sits under BASE_DIRECTORY. Those two GET methods
 * aside, arguments travel as a URL-encoded form POST, either as fixed named fields or as a field
 * map the caller builds. Calling a method only returns an unstarted Call, which the caller must
 * run with execute() or enqueue(). The body then arrives either as a raw Gson tree or as one of
 * the typed result classes.
 */
package com.ralvano.mraccentschool.functional;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvano.mraccentschool.hangman.module.HangmanListResultAPI;
import com.ralvano.mraccentschool.moduleClasses.APIResult;
import com.ralvano.mraccentschool.moduleClasses.AddAssignmentResultAPI;
import com.ralvano.mraccentschool.moduleClasses.AddQuizResultAPI;
import com.ralvano.mraccentschool.moduleClasses.AssignmentResultAPI;
import com.ralvano.mraccentschool.moduleClasses.CompLectureResultAPI;
import com.ralvano.mraccentschool.moduleClasses.LBQuizResultAPI;
import com.ralvano.mraccentschool.moduleClasses.LectureResultAPI;
import com.ralvano.mraccentschool.moduleClasses.MyScoreResultAPI;
import com.ralvano.mraccentschool.moduleClasses.QuizResultAPI;
import com.ralvano.mraccentschool.moduleClasses.StoryResultAPI;
import com.ralvano.mraccentschool.moduleClasses.Topic;
import com.ralvano.mraccentschool.moduleClasses.TopicResult;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Each returned Call can be executed only once. To retry a request, clone the Call or invoke the
 * method again.
 */
public interface APIInterface {
    /**
     * Annotation values must be compile-time constants, so this is a constant String (implicitly
     * public static final) and every path is a constant concatenation. It has no leading slash, so
     * Retrofit resolves it relative to the base URL's path; adding a leading slash would discard
     * that path.
     */
    String BASE_DIRECTORY =
            "InfinalAndroidAPIs/mraccentsnrschoolnew/";
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"login.php")
    Call<JsonObject> SignIn(
            @Field("login_name") String loginname,
            @Field("login_pass") String loginpass
    );
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"signup.php")
    Call<JsonObject> SignUp(
            @Field("name") String name,
            @Field("email") String email,
            @Field("password") String password,
            @Field("withref") String withref
    );
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"socialsignin.php")
    Call<JsonObject> socialRegistration(
            @Field("name") String name,
            @Field("email") String email,
            @Field("imgurl") String imgUrl
    );
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"saveprofile.php")
    Call<JsonObject> SaveProfile(
            @Field("email") String email,
            @Field("name") String name,
            @Field("password") String password,
            @Field("aboutme") String aboutme
    );
    /**
     * Sends the same four fields as SaveProfile plus qualification, but to a separate script, so
     * the two calls are not interchangeable.
     */
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"saveprofilequalification.php")
    Call<JsonObject> SaveProfileQualification(
            @Field("email") String email,
            @Field("name") String name,
            @Field("password") String password,
            @Field("aboutme") String aboutme,
            @Field("qualification") String qualification
    );
    /**
     * kwvalueB is passed through unchanged as its own form key beside email. The reply is an
     * untyped JsonObject that callers read by key.
     */
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"getalltutors.php")
    Call<JsonObject> GetTutors(
            @Field("email") String email,
            @Field("kwvalueB") String kwvalueB
    );

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"getassociatedemails.php")
    Call<JsonObject> GetAssociatedEmails(
            @Field("email") String email
    );

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"deleteassociatedemail.php")
    Call<JsonObject> DeleteAssociatedEmail(
            @Field("userid") String userid,
            @Field("associatedemail") String associatedemail
    );

    /**
     * Everything goes inside the single values field, so the caller must pack whatever it sends
     * into that one string before calling.
     */
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"addassociatedemails.php")
    Call<JsonObject> AddAssociatedEmails(
            @Field("values") String values
    );

    /**
     * Retrofit form-encodes both strings, so characters such as & or = inside body are escaped and
     * arrive intact rather than splitting the form.
     */
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"emailSendingClass.php")
    Call<JsonObject> sendAssociatedEmails(
            @Field("body") String body ,
            @Field("emails") String emails
    );

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"get_tutor_assignments_for_tutor.php")
    Call<JsonObject> GetTutorAssignmentsForTutor(
            @Field("email") String email
    );

    /**
     * The image is an ordinary form field, not a multipart part, so it must already be text, and
     * its whole content is form-encoded into the body.
     */
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"addprofilepic.php")
    Call<JsonObject> AddProfilePic(
            @Field("email") String email,
            @Field("image") String image
    );
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"get_tutor_assignments.php")
    Call<JsonObject> GetTutorAssignments(
            @Field("email") String email
    );

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"deleteassignment.php")
    Call<JsonObject> DeleteAssignment(
            @Field("assignment_id") String assignment_id
    );

    /**
     * This script expects the key assignmentid, while UpdateAssignmentVisibility and
     * DeleteAssignment send assignment_id. Each key must match its own script, so they should not
     * be unified.
     */
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"updateassignment.php")
    Call<JsonObject> UpdateAssignment(
            @Field("assignmentid") String assignmentid,
            @Field("content") String content
    );
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"updateassignmentVisibility.php")
    Call<JsonObject> UpdateAssignmentVisibility(
            @Field("assignment_id") String assignmentid,
            @Field("visibility") String visibility
    );
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"sendrefferal.php")
    Call<JsonObject> SendRefAPI(
            @Field("refid") String refid,
            @Field("sender") String sender
    );

    /**
     * Follow and Unfollow send identical keys and differ only in the script path, so swapping the
     * paths would invert the action.
     */
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"follow.php")
    Call<JsonObject> Follow(
            @Field("follower") String follower,
            @Field("followee") String followee
    );

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"unfollow.php")
    Call<JsonObject> Unfollow(
            @Field("follower") String follower,
            @Field("followee") String followee
    );

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"getfllowersrelatedtotutor.php")
    Call<JsonObject> Get_allFollower_relatedToTutor(
            @Field("followee") String followee
    );

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"purchasecompleted.php")
    Call<JsonObject> SavePurchase(
            @Field("email") String email,
            @Field("orderid") String orderid,
            @Field("purchasetoken") String purchasetoken
    );
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"passwordrecover.php")
    Call<JsonObject> APIPasswordRecovery(
            @Field("email") String email,
            @Field("code") String code,
            @Field("newpassword") String newpassword
    );
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_send_security_code.php")
    Call<JsonObject>  APItoSendCode(
            @Field("name") String name,
            @Field("email") String email,
            @Field("code") String code
    );

    /**
     * Paths may include a subfolder; this one resolves to BASE_DIRECTORY followed by
     * fcm/RegisterDevice.php.
     */
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"fcm/RegisterDevice.php")
    Call<JsonObject> RegisterFCMToken(
            @Field("email") String email,
            @Field("token") String token
    );
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"fcm/UnRegisterDevice.php")
    Call<JsonObject> UnRegisterFCMToken(
            @Field("email") String email
    );
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"add_time_stats.php")
    Call<JsonObject> SendTimeStatAPI(
            @Field("data") String data,
            @Field("email") String email
    );

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"get_time_stats.php")
    Call<JsonObject> GetTimeStatAPI(
            @Field("email") String email
    );
    /**
     * This path skips BASE_DIRECTORY and points at a sibling folder under the same base URL. The
     * word goes out as the URL-encoded query parameter q. The response must be a top-level JSON
     * array to be returned as a JsonArray.
     */
    @GET("InfinalAndroidAPIs/dict/match.php")
    Call<JsonArray> getWordDetails(@Query("q") String searchWord);

    /* Quiz,hangman,speaking practice,comprehension api here */

    @GET(BASE_DIRECTORY +"api_get_all_topics.php")
    Call<TopicResult<List<Topic>>> getAllTopics();
    /**
     * From here most methods declare typed result classes instead of JsonObject, so the body is
     * mapped onto those classes rather than left as a raw tree.
     */
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_get_hangman_words.php")
    Call<HangmanListResultAPI> getHangmanList(@Field("email")String email);

    /**
     * stars is declared as a String, so a numeric rating has to be turned into text by the caller
     * first.
     */
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_save_hangman_result.php")
    Call<APIResult> saveHangmanResult(@Field("user_id")String userID,
                                      @Field("word_id")String wordID,
                                      @Field("stars")String stars);

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_get_student_lectures.php")
    Call<LectureResultAPI> getStudentLectures(@FieldMap Map<String,String> params);

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_get_lecture_quiz.php")
    Call<QuizResultAPI> getQuizStudent(@FieldMap Map<String,String> params);


    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_get_lecture_assignments.php")
    Call<AssignmentResultAPI> getAssigmentsStudent(@FieldMap Map<String,String> params);

    /**
     * The tutor variants reuse the student result types but hit separate scripts. Callers must use
     * the exact names getAssigmentsTutot and getQuizTutot.
     */
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_get_lecture_assignments_tutor.php")
    Call<AssignmentResultAPI> getAssigmentsTutot(@FieldMap Map<String,String> params);

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_get_lecture_quiz_tutor.php")
    Call<QuizResultAPI> getQuizTutot(@FieldMap Map<String,String> params);


    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_get_tutor_lectures.php")
    Call<LectureResultAPI> getLectures(@FieldMap Map<String,String> params);

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_save_quiz_result.php")
    Call<APIResult> saveLectureQuizResult(@FieldMap Map<String,String> params);


    /**
     * getLBQuizResult and getSPQuizResult parse into the same LBQuizResultAPI type. The first keys
     * the request on quiz_id and the second on assignment_id.
     */
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_get_quiz_results.php")
    Call<LBQuizResultAPI> getLBQuizResult(@Field("email")String email,@Field("quiz_id")String quizID);

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_get_sp_results.php")
    Call<LBQuizResultAPI> getSPQuizResult(@Field("email")String email,@Field("assignment_id")String assignmemtID);

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_delete_quiz.php")
    Call<APIResult> deleteQuiz(@FieldMap Map<String,String> params);

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_edit_quiz_title.php")
    Call<APIResult> editQuizTitle(@Field("quiz_id")String quizID,
                                  @Field("title")String title,
                                  @Field("added_by")String addedBy);

    /**
     * Returns AddQuizResultAPI rather than APIResult, so the upload reply is parsed into that
     * separate class.
     */
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_upload_quiz.php")
    Call<AddQuizResultAPI> uploadLectureQuiz(@FieldMap Map<String,String> params);

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_delete_question.php")
    Call<APIResult> deleteQuestion(@Field("question_id")String questionID,
                                   @Field("deleted_by")String deleteByID);

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_get_myscore.php")
    Call<MyScoreResultAPI> getMyScoreResult(@Field("email")String email);

    /**
     * addQuestion sends questiontype and returns a raw JsonObject. editQuestion sends no
     * questiontype and returns APIResult, so each mirrors its own script's form and reply.
     */
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_add_question.php")
    Call<JsonObject> addQuestion(
            @Field("quiz_id")String quiz_id,
            @Field("question")String question,
            @Field("option1")String option1,
            @Field("option2")String option2,
            @Field("option3")String option3,
            @Field("option4")String option4,
            @Field("rightOption")String rightOption,
            @Field("questiontype")String questiontype,
            @Field("added_by")String added_by);

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_edit_question.php")
    Call<APIResult> editQuestion(
            @Field("question_id")String question_id,
            @Field("question")String question,
            @Field("option1")String option1,
            @Field("option2")String option2,
            @Field("option3")String option3,
            @Field("option4")String option4,
            @Field("rightOption")String rightOption,
            @Field("added_by")String added_by);

    /**
     * All four values, phone_number included, are sent as plain strings in one form body.
     */
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_upload_story.php")
    Call<JsonObject> addStory(
            @Field("submitted_by")String submitted_by,
            @Field("content")String content,
            @Field("school_name")String school_name,
            @Field("phone_number")String phone_number
    );
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_get_student_stories.php")
    Call<StoryResultAPI> getStories(@Field("email")String email);



    /***** comprehension apis***/
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_add_comprehension.php")
    Call<APIResult> uploadComprehension(@FieldMap Map<String,String> params);

    /**
     * getCompLectures and getCompLecturesStudent share CompLectureResultAPI and differ only in
     * script, so one parsing path can handle both replies.
     */
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_get_tutor_comp_lectures.php")
    Call<CompLectureResultAPI> getCompLectures(@FieldMap Map<String,String> params);

    /**
     * Compared with editLecture, this sends type and omits topic_id and video_url; lec_id travels
     * as a string like the rest.
     */
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_edit_comprehension.php")
    Call<JsonObject> editComprehension(
            @Field("lec_id")String lec_id,
            @Field("title")String title,
            @Field("description")String description,
            @Field("added_by")String added_by,
            @Field("level_id")String level_id,
            @Field("type")String type
    );
    /****lecture apis****/

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_add_lecture.php")
    Call<JsonObject> addLecture(
            @Field("title")String title,
            @Field("description")String description,
            @Field("added_by")String added_by,
            @Field("level_id")String level_id,
            @Field("topic_id")String topic_id,
            @Field("video_url")String video_url
    );
    /**
     * Sends every field addLecture sends, plus lec_id at the front, to a separate edit script.
     */
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_edit_lecture.php")
    Call<JsonObject> editLecture(
            @Field("lec_id")String lec_id,
            @Field("title")String title,
            @Field("description")String description,
            @Field("added_by")String added_by,
            @Field("level_id")String level_id,
            @Field("topic_id")String topic_id,
            @Field("video_url")String video_url
    );
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_delete_lecture.php")
    Call<APIResult> deleteLecture(@FieldMap Map<String,String> params);

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_publish_lecture.php")
    Call<APIResult> publishLecture(@FieldMap Map<String,String> params);

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_save_assignment_result.php")
    Call<APIResult> saveSpeakingAssignmentResult(@FieldMap Map<String,String> params);

    /**
     * Unlike deleteAssignment, which takes a caller-built map, this takes four fixed keys:
     * assignment_id, content, comment and added_by.
     */
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_edit_assignment.php")
    Call<APIResult> editAssignment(@Field("assignment_id")String assignment_id,
            @Field("content")String content,
            @Field("comment")String comment,
            @Field("added_by")String added_by);

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_delete_assignment.php")
    Call<APIResult> deleteAssignment(@FieldMap Map<String,String> params);


    /**
     * Returns AddAssignmentResultAPI rather than the generic APIResult, so this upload reply is
     * parsed into its own class.
     */
    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_upload_assignment.php")
    Call<AddAssignmentResultAPI> uploadLectureAssignment(@FieldMap Map<String,String> params);

    @FormUrlEncoded
    @POST(BASE_DIRECTORY +"api_get_student_comp_lectures.php")
    Call<CompLectureResultAPI> getCompLecturesStudent(@FieldMap Map<String,String> params);

}
