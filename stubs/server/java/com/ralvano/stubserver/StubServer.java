// A replacement of the app's PHP server for local runs and tests. One HTTP server on 127.0.0.1
// answers the paths of APIInterface, the help form, the dictionary and the hangman pictures with
// the JSON each caller reads. The data live in memory, seeded from stubserver/seed.json on the
// class path. It never mails: messages are appended to an outbox file (target/stubserver-outbox.txt,
// or the path in the system property stubserver.outbox).
package com.ralvano.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.sf.extjwnl.data.IndexWord;
import net.sf.extjwnl.data.POS;
import net.sf.extjwnl.data.Synset;
import net.sf.extjwnl.dictionary.Dictionary;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StubServer {
    private static final String API = "InfinalAndroidAPIs/mraccentsnrschoolnew/";
    private static final String PICS = API + "profilepics/";
    // The keys of a login_data record, as LoginActivity reads them.
    private static final String[] LOGIN_KEYS = {"name", "email", "imgurl", "type", "password", "gems",
            "aboutme", "refid", "qualificationn", "procheck"};
    // Gems the referrer earns for each new user who names its refid.
    private static final int REFERRAL_GEMS = 10;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private interface Handler {
        Object handle(Map<String, String> p, HttpExchange ex) throws Exception;
    }

    // Thrown by the checks below; answered as {"error": true, "msg": ...}.
    private static class Bad extends RuntimeException {
        Bad(String msg) {
            super(msg);
        }
    }

    private static HttpServer server;
    private static JsonObject seed;
    private static final Map<String, Handler> routes = new HashMap<>();
    // users by email; the other records by their id
    private static final Map<String, JsonObject> users = new LinkedHashMap<>(), lectures = new LinkedHashMap<>(),
            quizzes = new LinkedHashMap<>(), questions = new LinkedHashMap<>(), assignments = new LinkedHashMap<>();
    // results by email + "|" + quiz, assignment or word id
    private static final Map<String, JsonObject> quizResults = new LinkedHashMap<>(), spResults = new LinkedHashMap<>();
    private static final Map<String, String> stars = new HashMap<>();
    // the password-recovery code last mailed to each email
    private static final Map<String, String> recoveryCodes = new HashMap<>();
    private static final List<byte[]> pictures = new ArrayList<>();
    private static int nextId = 1;
    private static Dictionary dictionary;

    public static void main(String[] args) {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub server on http://127.0.0.1:" + port + "/");
    }

    /**
     * Starts the server once per class loader (0 = any free port) and returns its port. Requests are
     * handled one at a time on the server's own thread, so the maps need no locking.
     */
    public static synchronized int start(int port) {
        if (server == null) {
            try (Reader r = new InputStreamReader(StubServer.class.getResourceAsStream("/stubserver/seed.json"),
                    StandardCharsets.UTF_8)) {
                seed = new JsonParser().parse(r).getAsJsonObject();
                for (JsonElement u : seed.getAsJsonArray("users")) {
                    JsonObject o = u.getAsJsonObject().deepCopy();
                    o.addProperty("refcount", 0);
                    users.put(s(o, "email"), o);
                }
                routes();
                HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                s.createContext("/", StubServer::serve);
                s.start();
                server = s;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server.getAddress().getPort();
    }

    private static void routes() {
        // accounts
        api("login.php", (p, ex) -> {
            JsonObject u = users.get(f(p, "login_name"));
            // social accounts have no password and sign in only through socialsignin
            if (u == null || s(u, "password").isEmpty() || !s(u, "password").equals(f(p, "login_pass")))
                throw new Bad("Wrong email or password");
            return login(u, "Login successful");
        });
        api("signup.php", (p, ex) -> {
            if (users.containsKey(f(p, "email"))) throw new Bad("Email is already registered");
            if (f(p, "email").isEmpty() || f(p, "password").isEmpty()) throw new Bad("Email and password are required");
            JsonObject u = newUser(f(p, "name"), f(p, "email"), f(p, "password"), "");
            // a referral code that matches nobody is ignored rather than failing the sign-up
            JsonObject referrer = referrer(f(p, "withref"));
            if (referrer != null) credit(referrer, u);
            return login(u, "Signed up successfully");
        });
        api("socialsignin.php", (p, ex) -> {
            JsonObject u = users.get(f(p, "email"));
            boolean created = u == null;
            if (created) {
                if (f(p, "email").isEmpty()) throw new Bad("Email is required");
                u = newUser(f(p, "name"), f(p, "email"), "", f(p, "imgurl"));
            }
            JsonObject reply = login(u, created ? "Signed up successfully" : "Login successful");
            reply.addProperty("newsignup", created);
            return reply;
        });
        api("saveprofile.php", (p, ex) -> saveProfile(p, false));
        api("saveprofilequalification.php", (p, ex) -> saveProfile(p, true));
        api("addprofilepic.php", (p, ex) -> {
            JsonObject u = user(p, "email");
            byte[] image;
            try {
                // android.util.Base64.DEFAULT wraps lines, which the MIME decoder skips
                image = Base64.getMimeDecoder().decode(f(p, "image"));
            } catch (IllegalArgumentException e) {
                throw new Bad("Invalid image");
            }
            if (image.length == 0) throw new Bad("Invalid image");
            pictures.add(image);
            // served back under this server's address as the client reached it
            String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + PICS + (pictures.size() - 1) + ".jpg";
            u.addProperty("imgurl", url);
            return with(result(false, "Picture saved"), "imageurl", url);
        });
        api("passwordrecover.php", (p, ex) -> {
            JsonObject u = users.get(f(p, "email"));
            if (u == null) return obj("resp", "2");
            if (!f(p, "code").equals(recoveryCodes.get(f(p, "email")))) return obj("resp", "3");
            if (f(p, "newpassword").isEmpty()) return obj("resp", "0");
            recoveryCodes.remove(f(p, "email"));
            u.addProperty("password", f(p, "newpassword"));
            return obj("resp", "1");
        });
        // Sign-up sends the code to mail; without one, the server makes a recovery code and keeps it.
        api("api_send_security_code.php", (p, ex) -> {
            String code = f(p, "code");
            if (code.isEmpty()) {
                code = String.format("%04d", new SecureRandom().nextInt(10000));
                recoveryCodes.put(f(p, "email"), code);
            }
            return obj("resp", mail(f(p, "email"), "Your security code",
                    "Hello " + f(p, "name") + ", your security code is " + code) ? "1" : "0");
        });
        on("api/send_msg_to_admin.php", (p, ex) -> mail("admin", "Message from " + f(p, "name") + " <" + f(p, "email") + ">",
                f(p, "msg")) ? "1" : "0");
        api("sendrefferal.php", (p, ex) -> {
            JsonObject sender = user(p, "sender");
            JsonObject referrer = referrer(f(p, "refid"));
            if (referrer == null) throw new Bad("Unknown referral id");
            credit(referrer, sender);
            return result(false, "Referral saved");
        });
        api("purchasecompleted.php", (p, ex) -> {
            JsonObject u = user(p, "email");
            if (f(p, "orderid").isEmpty()) throw new Bad("Order id is required");
            u.addProperty("procheck", 1);
            u.addProperty("orderid", f(p, "orderid"));
            return result(false, "Purchase saved");
        });
        // HomeActivity takes "message" "0" as success
        api("fcm/RegisterDevice.php", (p, ex) -> {
            JsonObject u = user(p, "email");
            if (f(p, "token").isEmpty()) throw new Bad("Token is required");
            u.addProperty("token", f(p, "token"));
            return with(result(false, "Device registered"), "message", "0");
        });
        api("fcm/UnRegisterDevice.php", (p, ex) -> {
            user(p, "email").remove("token");
            return with(result(false, "Device unregistered"), "message", "0");
        });
        api("add_time_stats.php", (p, ex) -> {
            JsonObject u = user(p, "email");
            JsonArray data = jsonArray(f(p, "data"));
            if (!u.has("time_stats")) u.add("time_stats", new JsonArray());
            u.getAsJsonArray("time_stats").addAll(data);
            return result(false, "Saved");
        });

        // content
        api("api_get_all_topics.php", (p, ex) -> with(result(false, "ok"), "topics_data", seed.get("topics")));
        api("api_add_lecture.php", (p, ex) -> {
            JsonObject t = tutor(p, "added_by");
            String id = id();
            lectures.put(id, lecture(obj("id", id, "visibility", "0", "added_by", s(t, "email"), "type", ""), p));
            return with(result(false, "Lecture added"), "lecture_object", lectures.get(id));
        });
        api("api_edit_lecture.php", (p, ex) -> with(result(false, "Lecture updated"), "lecture_object",
                lecture(own(lectures, f(p, "lec_id"), f(p, "added_by")), p)));
        api("api_delete_lecture.php", (p, ex) -> {
            own(lectures, f(p, "lecture_id"), f(p, "deleted_by"));
            lectures.remove(f(p, "lecture_id"));
            quizzes.values().removeIf(q -> s(q, "lectureid").equals(f(p, "lecture_id")));
            prune();
            assignments.values().removeIf(a -> s(a, "lectureid").equals(f(p, "lecture_id")));
            return result(false, "Lecture deleted");
        });
        api("api_publish_lecture.php", (p, ex) -> {
            JsonObject l = own(lectures, f(p, "lecture_id"), f(p, "published_by"));
            if (!f(p, "status").matches("[01]")) throw new Bad("Status must be 0 or 1");
            l.addProperty("visibility", f(p, "status"));
            return result(false, "Publication status changed");
        });
        api("api_get_tutor_lectures.php", (p, ex) -> {
            String email = s(user(p, "email"), "email");
            return list("lecture_data", lectures, l -> s(l, "added_by").equals(email) && s(l, "topic_id").equals(f(p, "topic_id")));
        });
        // a student sees only the published lectures of the chosen topic and level
        api("api_get_student_lectures.php", (p, ex) -> {
            user(p, "email");
            return list("lecture_data", lectures, l -> s(l, "visibility").equals("1")
                    && s(l, "topic_id").equals(f(p, "topic_id")) && s(l, "level_id").equals(f(p, "level_id")));
        });

        // comprehension: a lecture of topic "9" with a type and one quiz
        api("api_add_comprehension.php", (p, ex) -> {
            JsonObject t = tutor(p, "added_by");
            List<JsonObject> qs = uploadedQuestions(f(p, "data"));
            String id = id();
            lectures.put(id, comprehension(obj("id", id, "video_url", "", "topic_id", "9", "visibility", "0",
                    "added_by", s(t, "email")), p, f(p, "content")));
            addQuiz(id, f(p, "title"), t, qs);
            return result(false, "Comprehension added");
        });
        api("api_edit_comprehension.php", (p, ex) -> {
            comprehension(own(lectures, f(p, "lec_id"), f(p, "added_by")), p, f(p, "description"));
            return result(false, "Comprehension updated");
        });
        api("api_get_tutor_comp_lectures.php", (p, ex) -> {
            String email = s(user(p, "email"), "email");
            return compLectures(email, l -> s(l, "added_by").equals(email));
        });
        api("api_get_student_comp_lectures.php", (p, ex) -> compLectures(s(user(p, "email"), "email"),
                l -> s(l, "visibility").equals("1") && s(l, "level_id").equals(f(p, "level_id"))));

        // quizzes and questions
        api("api_upload_quiz.php", (p, ex) -> {
            JsonObject t = tutor(p, "uploaded_by");
            own(lectures, f(p, "lectureid"), s(t, "email"));
            JsonObject q = addQuiz(f(p, "lectureid"), f(p, "title"), t, uploadedQuestions(f(p, "data")));
            return with(result(false, "Quiz added"), "quiz_object", quizOut(q, s(t, "email")));
        });
        api("api_edit_quiz_title.php", (p, ex) -> {
            own(quizzes, f(p, "quiz_id"), f(p, "added_by")).addProperty("quiz_title", f(p, "title"));
            return result(false, "Quiz title updated");
        });
        api("api_delete_quiz.php", (p, ex) -> {
            own(quizzes, f(p, "quiz_id"), f(p, "deleted_by"));
            quizzes.remove(f(p, "quiz_id"));
            prune();
            return result(false, "Quiz deleted");
        });
        api("api_add_question.php", (p, ex) -> {
            own(quizzes, f(p, "quiz_id"), f(p, "added_by"));
            JsonObject q = question(f(p, "quiz_id"), f(p, "question"), f(p, "option1"), f(p, "option2"),
                    f(p, "option3"), f(p, "option4"), f(p, "rightOption"), f(p, "questiontype"));
            return with(result(false, "Question added"), "question_id", s(q, "question_id"));
        });
        api("api_edit_question.php", (p, ex) -> {
            JsonObject q = ownQuestion(f(p, "question_id"), f(p, "added_by"));
            for (String k : new String[]{"question", "option1", "option2", "option3", "option4"})
                q.addProperty(k, f(p, k));
            q.addProperty("right_answer", f(p, "rightOption"));
            return result(false, "Question updated");
        });
        api("api_delete_question.php", (p, ex) -> {
            ownQuestion(f(p, "question_id"), f(p, "deleted_by"));
            questions.remove(f(p, "question_id"));
            return result(false, "Question deleted");
        });
        Handler lectureQuizzes = (p, ex) -> {
            String email = s(user(p, "email"), "email");
            find(lectures, f(p, "lectureid"), "lecture");
            return with(result(false, "ok"), "quiz_data", array(quizzes, q -> s(q, "lectureid").equals(f(p, "lectureid")),
                    q -> quizOut(q, email)));
        };
        api("api_get_lecture_quiz.php", lectureQuizzes);
        api("api_get_lecture_quiz_tutor.php", lectureQuizzes);

        // speaking assignments
        api("api_upload_assignment.php", (p, ex) -> {
            JsonObject t = tutor(p, "uploaded_by");
            own(lectures, f(p, "lectureid"), s(t, "email"));
            String id = id();
            assignments.put(id, obj("id", id, "lectureid", f(p, "lectureid"), "content", f(p, "content"),
                    "comment", f(p, "comment"), "uploaded_by_email", s(t, "email"), "uploaded_by_name", s(t, "name")));
            return with(result(false, "Assignment added"), "assignment_object", assignmentOut(assignments.get(id), s(t, "email")));
        });
        api("api_edit_assignment.php", (p, ex) -> {
            JsonObject a = own(assignments, f(p, "assignment_id"), f(p, "added_by"));
            a.addProperty("content", f(p, "content"));
            a.addProperty("comment", f(p, "comment"));
            return result(false, "Assignment updated");
        });
        api("api_delete_assignment.php", (p, ex) -> {
            own(assignments, f(p, "assignment_id"), f(p, "deleted_by"));
            assignments.remove(f(p, "assignment_id"));
            return result(false, "Assignment deleted");
        });
        Handler lectureAssignments = (p, ex) -> {
            String email = s(user(p, "email"), "email");
            find(lectures, f(p, "lectureid"), "lecture");
            return with(result(false, "ok"), "assignment_data", array(assignments,
                    a -> s(a, "lectureid").equals(f(p, "lectureid")), a -> assignmentOut(a, email)));
        };
        api("api_get_lecture_assignments.php", lectureAssignments);
        api("api_get_lecture_assignments_tutor.php", lectureAssignments);

        // results: the first saved quiz or assignment result of a student is final
        api("api_save_quiz_result.php", (p, ex) -> {
            String email = s(user(p, "email"), "email");
            find(quizzes, f(p, "quiz_id"), "quiz");
            int percentage = number(f(p, "percentage"));
            if (percentage < 0 || percentage > 100) throw new Bad("Invalid percentage");
            quizResults.computeIfAbsent(email + "|" + f(p, "quiz_id"), k -> obj("attempted", true, "result_id", id(),
                    "quiz_id", f(p, "quiz_id"), "percentage", String.valueOf(percentage), "email", email, "datetime", now()));
            return result(false, "Result saved");
        });
        api("api_save_assignment_result.php", (p, ex) -> {
            String email = s(user(p, "email"), "email");
            find(assignments, f(p, "assignmentid"), "assignment");
            // the app parses these counts back with Integer.parseInt
            number(f(p, "correctwords"));
            number(f(p, "wrongwords"));
            spResults.computeIfAbsent(email + "|" + f(p, "assignmentid"), k -> obj("attempted", true, "userid", email,
                    "assignmentid", f(p, "assignmentid"), "correctwords", f(p, "correctwords"), "wrongwords", f(p, "wrongwords"),
                    "speakingspeed", f(p, "speakingspeed"), "attempts", f(p, "attempts"), "result_id", id(), "datetime", now()));
            return result(false, "Result saved");
        });
        api("api_get_quiz_results.php", (p, ex) -> {
            user(p, "email");
            find(quizzes, f(p, "quiz_id"), "quiz");
            return leaderboard(quizResults, r -> s(r, "quiz_id").equals(f(p, "quiz_id")), r -> number(s(r, "percentage")));
        });
        api("api_get_sp_results.php", (p, ex) -> {
            user(p, "email");
            find(assignments, f(p, "assignment_id"), "assignment");
            return leaderboard(spResults, r -> s(r, "assignmentid").equals(f(p, "assignment_id")), StubServer::spPercentage);
        });
        api("api_get_myscore.php", (p, ex) -> {
            String email = s(user(p, "email"), "email");
            List<JsonObject> scores = new ArrayList<>();
            for (JsonObject r : quizResults.values()) {
                JsonObject q = quizzes.get(s(r, "quiz_id"));
                if (q == null || !s(r, "email").equals(email)) continue;
                JsonObject l = lectures.get(s(q, "lectureid"));
                scores.add(obj("result_id", s(r, "result_id"), "percentage", s(r, "percentage"), "datetime", s(r, "datetime"),
                        "scoredesc", s(q, "quiz_title"), "scoretype", l != null && s(l, "topic_id").equals("9") ? "Comprehension" : "Quiz"));
            }
            for (JsonObject r : spResults.values()) {
                JsonObject a = assignments.get(s(r, "assignmentid"));
                if (a == null || !s(r, "userid").equals(email)) continue;
                scores.add(obj("result_id", s(r, "result_id"), "percentage", String.valueOf(spPercentage(r)),
                        "datetime", s(r, "datetime"), "scoredesc", s(a, "content"), "scoretype", "Speaking Practice"));
            }
            // newest first
            scores.sort(Comparator.comparingInt((JsonObject o) -> number(s(o, "result_id"))).reversed());
            return with(result(false, "ok"), "result_data", GSON.toJsonTree(scores));
        });

        // hangman: the best stars of the student per word, "-1" for a word not played
        api("api_get_hangman_words.php", (p, ex) -> {
            String email = s(user(p, "email"), "email");
            JsonArray groups = new JsonArray();
            for (JsonElement g : seed.getAsJsonArray("hangman_groups")) {
                JsonArray words = new JsonArray();
                for (JsonElement w : g.getAsJsonObject().getAsJsonArray("words")) {
                    String wordId = s(w.getAsJsonObject(), "word_id");
                    words.add(obj("word_id", wordId, "word", s(w.getAsJsonObject(), "word"),
                            "hangman_result", stars.getOrDefault(email + "|" + wordId, "-1")));
                }
                groups.add(obj("group_name", s(g.getAsJsonObject(), "group_name"), "picture", s(g.getAsJsonObject(), "picture"),
                        "words_list", words));
            }
            return with(result(false, "ok"), "hangman_data", groups);
        });
        api("api_save_hangman_result.php", (p, ex) -> {
            String key = s(user(p, "user_id"), "email") + "|" + f(p, "word_id");
            boolean known = false;
            for (JsonElement g : seed.getAsJsonArray("hangman_groups"))
                for (JsonElement w : g.getAsJsonObject().getAsJsonArray("words"))
                    known |= s(w.getAsJsonObject(), "word_id").equals(f(p, "word_id"));
            if (!known) throw new Bad("Unknown word");
            double value;
            try {
                value = Double.parseDouble(f(p, "stars"));
            } catch (NumberFormatException e) {
                throw new Bad("Invalid stars");
            }
            if (!stars.containsKey(key) || Double.parseDouble(stars.get(key)) < value) stars.put(key, f(p, "stars"));
            return result(false, "Result saved");
        });

        // the dictionary: one entry per WordNet sense of the word
        on("InfinalAndroidAPIs/dict/match.php", (p, ex) -> {
            if (dictionary == null) dictionary = Dictionary.getDefaultResourceInstance();
            JsonArray senses = new JsonArray();
            String q = f(p, "q").trim();
            for (POS pos : q.isEmpty() ? new ArrayList<POS>() : POS.getAllPOS()) {
                IndexWord w = dictionary.lookupIndexWord(pos, q);
                if (w != null)
                    for (Synset s : w.getSenses())
                        senses.add(obj("word", w.getLemma(), "meaning", s.getGloss(), "type", pos.getLabel()));
            }
            return senses;
        });
    }

    private static void api(String file, Handler h) {
        routes.put(API + file, h);
    }

    private static void on(String path, Handler h) {
        routes.put(path, h);
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Handler h = routes.get(path);
            if (h != null) {
                Object reply;
                try {
                    reply = h.handle(p, ex);
                } catch (Bad e) {
                    reply = result(true, e.getMessage());
                }
                if (reply instanceof String) send(ex, 200, "text/plain; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", GSON.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.matches(API + "profilepics/\\d{1,9}\\.jpg")
                    && Integer.parseInt(path.substring(PICS.length(), path.length() - 4)) < pictures.size()) {
                send(ex, 200, "image/jpeg", pictures.get(Integer.parseInt(path.substring(PICS.length(), path.length() - 4))));
            } else if (path.startsWith("school-api/") || path.startsWith("ExampleAPIs/schoolapp/")) {
                send(ex, 200, "image/png", placeholder(path));
            } else {
                send(ex, 404, "application/json; charset=utf-8", GSON.toJson(result(true, "Unknown path")).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(result(true, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty())
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        return m;
    }

    // A square of one colour taken from the picture's name, so that groups look apart.
    private static byte[] placeholder(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static synchronized boolean mail(String to, String subject, String body) {
        Path outbox = Paths.get(System.getProperty("stubserver.outbox", "target/stubserver-outbox.txt"));
        try {
            if (outbox.getParent() != null) Files.createDirectories(outbox.getParent());
            Files.write(outbox, (now() + "\nTo: " + to + "\nSubject: " + subject + "\n" + body + "\n\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // ---- records

    private static JsonObject newUser(String name, String email, String password, String imgurl) {
        JsonObject u = obj("name", name, "email", email, "password", password, "type", "1", "imgurl", imgurl, "gems", 0,
                "aboutme", "", "refid", String.valueOf(1001 + users.size()), "qualificationn", "", "procheck", 0, "refcount", 0);
        users.put(email, u);
        return u;
    }

    private static JsonObject login(JsonObject u, String msg) {
        JsonObject record = new JsonObject();
        for (String k : LOGIN_KEYS) record.add(k, u.get(k));
        JsonArray data = new JsonArray();
        data.add(record);
        return with(result(false, msg), "login_data", data);
    }

    private static JsonObject saveProfile(Map<String, String> p, boolean qualification) {
        JsonObject u = user(p, "email");
        if (f(p, "password").isEmpty()) throw new Bad("Password is required");
        for (String k : new String[]{"name", "password", "aboutme"}) u.addProperty(k, f(p, k));
        if (qualification) u.addProperty("qualificationn", f(p, "qualification"));
        return result(false, "Profile saved");
    }

    private static JsonObject referrer(String refid) {
        for (JsonObject u : users.values()) if (!refid.isEmpty() && s(u, "refid").equals(refid)) return u;
        return null;
    }

    // Each user can be referred once, and not by itself.
    private static void credit(JsonObject referrer, JsonObject user) {
        if (referrer == user) throw new Bad("You cannot refer yourself");
        if (user.has("referred_by")) throw new Bad("Referral already saved");
        user.addProperty("referred_by", s(referrer, "email"));
        referrer.addProperty("refcount", referrer.get("refcount").getAsInt() + 1);
        referrer.addProperty("gems", referrer.get("gems").getAsInt() + REFERRAL_GEMS);
    }

    // Sets the fields of a video lecture from the add and edit forms.
    private static JsonObject lecture(JsonObject l, Map<String, String> p) {
        level(f(p, "level_id"));
        boolean topic = false;
        for (JsonElement t : seed.getAsJsonArray("topics")) topic |= s(t.getAsJsonObject(), "topic_id").equals(f(p, "topic_id"));
        if (!topic) throw new Bad("Unknown topic");
        for (String k : new String[]{"title", "description", "video_url", "level_id", "topic_id"}) l.addProperty(k, f(p, k));
        return l;
    }

    private static JsonObject comprehension(JsonObject l, Map<String, String> p, String description) {
        level(f(p, "level_id"));
        if (!f(p, "type").matches("listening|reading")) throw new Bad("Type must be listening or reading");
        for (String k : new String[]{"title", "level_id", "type"}) l.addProperty(k, f(p, k));
        l.addProperty("description", description);
        return l;
    }

    private static void level(String id) {
        for (JsonElement l : seed.getAsJsonArray("levels")) if (s(l.getAsJsonObject(), "level_id").equals(id)) return;
        throw new Bad("Unknown level");
    }

    private static JsonObject compLectures(String email, Predicate<JsonObject> which) {
        return with(result(false, "ok"), "lecture_data", array(lectures, l -> s(l, "topic_id").equals("9") && which.test(l), l -> {
            JsonObject out = l.deepCopy();
            for (JsonObject q : quizzes.values()) if (s(q, "lectureid").equals(s(l, "id"))) out.add("quiz", quizOut(q, email));
            return out;
        }));
    }

    // The questions of an uploaded quiz: a JSON array of {text, option1..4, rightoption, questiontype}.
    private static List<JsonObject> uploadedQuestions(String data) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : jsonArray(data)) {
            JsonObject q = e.getAsJsonObject();
            for (String k : new String[]{"text", "option1", "option2", "option3", "option4", "rightoption", "questiontype"})
                if (!q.has(k) || !q.get(k).isJsonPrimitive()) throw new Bad("Invalid question data");
            if (!s(q, "questiontype").matches("[12]")) throw new Bad("Question type must be 1 or 2");
            list.add(q);
        }
        if (list.isEmpty()) throw new Bad("A quiz needs questions");
        return list;
    }

    private static JsonObject addQuiz(String lectureId, String title, JsonObject tutor, List<JsonObject> uploaded) {
        String id = id();
        quizzes.put(id, obj("quiz_id", id, "lectureid", lectureId, "quiz_title", title,
                "uploaded_by_email", s(tutor, "email"), "uploaded_by_name", s(tutor, "name")));
        for (JsonObject q : uploaded)
            question(id, s(q, "text"), s(q, "option1"), s(q, "option2"), s(q, "option3"), s(q, "option4"),
                    s(q, "rightoption"), s(q, "questiontype"));
        return quizzes.get(id);
    }

    private static JsonObject question(String quizId, String text, String o1, String o2, String o3, String o4, String right, String type) {
        if (!type.matches("[12]")) throw new Bad("Question type must be 1 or 2");
        String id = id();
        questions.put(id, obj("question_id", id, "quiz_id", quizId, "question", text, "option1", o1, "option2", o2,
                "option3", o3, "option4", o4, "right_answer", right, "question_type_id", type));
        return questions.get(id);
    }

    private static JsonObject ownQuestion(String id, String email) {
        JsonObject q = find(questions, id, "question");
        own(quizzes, s(q, "quiz_id"), email);
        return q;
    }

    // Drops the questions whose quiz is gone.
    private static void prune() {
        questions.values().removeIf(q -> !quizzes.containsKey(s(q, "quiz_id")));
    }

    private static JsonObject quizOut(JsonObject q, String email) {
        JsonObject out = q.deepCopy();
        out.add("questions", array(questions, x -> s(x, "quiz_id").equals(s(q, "quiz_id")), x -> x));
        JsonObject mine = quizResults.get(email + "|" + s(q, "quiz_id"));
        out.add("my_result", mine != null ? mine : obj("attempted", false, "quiz_id", s(q, "quiz_id")));
        return out;
    }

    private static JsonObject assignmentOut(JsonObject a, String email) {
        JsonObject out = a.deepCopy();
        JsonObject mine = spResults.get(email + "|" + s(a, "id"));
        out.add("my_result", mine != null ? mine : obj("attempted", false, "userid", email, "assignmentid", s(a, "id")));
        return out;
    }

    private static int spPercentage(JsonObject r) {
        int correct = number(s(r, "correctwords")), wrong = number(s(r, "wrongwords"));
        return correct + wrong == 0 ? 0 : correct * 100 / (correct + wrong);
    }

    // Best first, with the name and picture of each student.
    private static JsonObject leaderboard(Map<String, JsonObject> results, Predicate<JsonObject> which, ToIntFunction<JsonObject> percentage) {
        List<JsonObject> rows = results.values().stream().filter(which)
                .sorted(Comparator.comparingInt(percentage).reversed())
                .map(r -> {
                    JsonObject u = users.get(r.has("email") ? s(r, "email") : s(r, "userid"));
                    return obj("name", s(u, "name"), "imageurl", s(u, "imgurl"), "percentage", String.valueOf(percentage.applyAsInt(r)));
                }).collect(Collectors.toList());
        return with(result(false, "ok"), "result_data", GSON.toJsonTree(rows));
    }

    // ---- helpers

    private static String id() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String f(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Bad("Not a whole number: " + s);
        }
    }

    private static JsonArray jsonArray(String json) {
        try {
            return new JsonParser().parse(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Bad("Invalid data");
        }
    }

    private static JsonObject find(Map<String, JsonObject> records, String id, String what) {
        JsonObject o = records.get(id);
        if (o == null) throw new Bad("Unknown " + what);
        return o;
    }

    private static JsonObject user(Map<String, String> p, String key) {
        return find(users, f(p, key), "user");
    }

    private static JsonObject tutor(Map<String, String> p, String key) {
        JsonObject u = user(p, key);
        if (!s(u, "type").equals("2")) throw new Bad("Only a tutor can do this");
        return u;
    }

    // The lecture, quiz or assignment, if the given user made it.
    private static JsonObject own(Map<String, JsonObject> records, String id, String email) {
        JsonObject o = find(records, id, records == lectures ? "lecture" : records == quizzes ? "quiz" : "assignment");
        if (!s(o, records == lectures ? "added_by" : "uploaded_by_email").equals(email)) throw new Bad("Not yours to change");
        return o;
    }

    private static JsonArray array(Map<String, JsonObject> records, Predicate<JsonObject> which, Function<JsonObject, JsonObject> out) {
        JsonArray a = new JsonArray();
        records.values().stream().filter(which).map(out).forEach(a::add);
        return a;
    }

    private static JsonObject list(String key, Map<String, JsonObject> records, Predicate<JsonObject> which) {
        return with(result(false, "ok"), key, array(records, which, l -> l));
    }

    private static JsonObject result(boolean error, String msg) {
        return obj("error", error, "msg", msg);
    }

    private static JsonObject with(JsonObject o, String key, Object value) {
        o.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return o;
    }

    // An object from key, value pairs.
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) with(o, (String) kv[i], kv[i + 1]);
        return o;
    }
}
