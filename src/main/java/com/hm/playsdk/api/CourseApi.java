/*
 * Builds and sends the kids-education HTTP requests: today's task, progress totals, main and
 * recommended courses, and reward and content-status reports on the "uc" domain, plus the home
 * small window ("rec") and question detail ("vodkids"). Every request reads account state from
 * AccountManager at call time through the private getters, which turn null ids and tokens into
 * empty strings. Login state picks both the userType value and the "/security" base path.
 * User-center calls go through sendGet or sendPost to AccessTokenHttpRequests with a JsonTask
 * parser, while the small window and question detail use the inherited getRequest with an
 * AbstractResultHandler.
 */
package com.hm.playsdk.api;

import com.hm.playsdk.R;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.parser.CourseRecommendParser;
import com.hm.playsdk.parser.QuestionDetailParser;
import com.hm.playsdk.parser.QuestionStatusParser;
import com.hm.playsdk.parser.RecommendListParser;
import com.hm.playsdk.parser.RewardDataParser;
import com.hm.playsdk.parser.TodayTaskParser;
import com.hm.playsdk.callback.AbstractResultHandler;
import com.hm.playsdk.model.CourseData;
import com.hm.playsdk.model.CourseStatus;
import com.hm.playsdk.model.LearningRecord;
import com.hm.playsdk.model.QuestionDetail;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.lib.account.AccountManager;
import com.lib.account.http.AccessTokenHttpRequests;
import com.lib.app.model.DataConstants.AccountInfo;
import com.lib.request.RequestUtils;
import com.lib.share.AppShareManager;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.trans.event.http.HttpTaskParams;
import com.lib.trans.event.http.JsonTask;
import com.lib.util.DeviceInfo;
import com.lib.util.UrlBuilder;
import com.lib.util.DomainUtil;
import com.plugin.res.ResManager;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseApi extends RequestUtils {

    public static void ignoreResult(EventParams.Feedback feedback) {
    }

    public static void fetchTodayTask(EventParams.Feedback feedback){
        // The base path is joined into the pattern itself, not passed as an argument, so the first
        // %s takes the uc domain and the next six take userType, deviceId, accountId, babyId,
        // appVersion and accessToken in that order; a logged-in user gets
        // <uc>/security/kidsEdu/userCenter/todayTask/detail?userType=1&...
        String format = String.format("%s" + getBasePath() + "/todayTask/detail?userType=%s&deviceId=%s&accountId=%s&babyId=%s&appVersion=%s&accessToken=%s",
                DomainUtil.getDomain("uc"), getUserType(), getDeviceId(), getAccountId(), getBabyId(), getAppVersion(),getAccessToken());
        sendGet(new TodayTaskParser(),feedback,format);
    }

    public static void fetchProgressTotal(EventParams.Feedback feedback){
        // Uses the same query string as fetchTodayTask but hits progressTotalInfo and parses with
        // RewardDataParser.
        String format = String.format("%s" + getBasePath() + "/progressTotalInfo?userType=%s&deviceId=%s&accountId=%s&babyId=%s&appVersion=%s&accessToken=%s",
                DomainUtil.getDomain("uc"), getUserType(), getDeviceId(), getAccountId(), getBabyId(), getAppVersion(),getAccessToken());
        sendGet(new RewardDataParser(),feedback,format);
    }

    public static void fetchSmallWindow(AbstractResultHandler<List<IPlayInfo>> handler){
        // Unlike the user-center calls, userId comes from DeviceInfo, and age is the float from
        // getBabyAge printed by %s, e.g. "3.5", or "0.0" when there is no baby profile; desc
        // carries the risk area code.
        String format = String.format("%s/Service/HomePage/SmallWindow/V2?contentType=kids&userId=%s&accountId=%s&babyId=%s&age=%s&desc=%s",
                DomainUtil.getDomain("rec"), DeviceInfo.getUserId(), getAccountId(), getBabyId(), getBabyAge() ,AppShareManager.getInstance().riskAreaCode());
        // Goes through the inherited getRequest with a one-parser task array rather than the
        // access-token sender.
        getRequest(format,handler,new EventTask[]{new RecommendListParser()});
    }
    /**
     * 课程进度等内容上报
     */
    public static void submitContentStatus(int status, QuestionDetail questionDetail, LearningRecord record
            , LearningRecord.UnitItem unit, LearningRecord.QuestionItem question, AbstractResultHandler<CourseStatus> feedback) {
        /* @mode: [0: content rewards]  */
        if (status == 0) {
            // Status 0 reports a course reward and ignores questionDetail. A status other than 0,
            // 1 or 2 sends nothing, and record, unit and question must be non-null in all three
            // branches.
            submitCourseReward(record.courseSid, unit.id, question.id, question.type, feedback);
        }
        else if (status == 1) {
            // Status 1 posts a questions reward as a form map; it is the only branch that reads
            // questionDetail, whose qid becomes questionId.
            String format = String.format("%s"+ getBasePath() +"/questionsReward", DomainUtil.getDomain("uc"));

            Map<String, String> params = new HashMap<String, String>();
            params.put("userType", getUserType());
            params.put("deviceId", getDeviceId());
            params.put("accountId", getAccountId());
            params.put("babyId", getBabyId());
            params.put("courseSid", record.courseSid);
            params.put("courseSubjectSid", unit.id);
            params.put("linkValue", question.id);
            params.put("questionId", questionDetail.qid);
            params.put("contentStatus", question.type);
            params.put("appVersion", getAppVersion());
            params.put("accessToken", getAccessToken());

            sendPost(new RecommendListParser(), feedback, format, params);
        }
        else if (status == 2) {
            // Status 2 is a GET with every value in the query string, parsed by
            // QuestionStatusParser.
            String reqUrl = String.format("%s"+ getBasePath() +"/contentStatus/?userType=%s&deviceId=%s&accountId=%s&babyId=%s&courseSid=%s&courseSubjectSid=%s&"+
                            "linkValue=%s&contentStatus=%s&appVersion=%s&accessToken=%s"
                    , DomainUtil.getDomain("uc"), getUserType(), getDeviceId(), getAccountId(), getBabyId()
                    , record.courseSid, unit.id, question.id, question.type, getAppVersion(),getAccessToken());
            sendGet(new QuestionStatusParser(), feedback, reqUrl);
        }
    }


    public static void submitCourseReward(String courseSid, String unitId, String questionId, String questionType, EventParams.Feedback feedback){
        // contentsDuration is the current play state's floor position as text, e.g. 12 becomes
        // "12", and stays "0" when PlayInfoCenter has no play params.
        PlayStateHolder playParams  = PlayInfoCenter.getPlayParams();
        String contentsDuration = "0";
        if(playParams != null){
            contentsDuration = playParams.getFloorPosition() + "";
        }

        String formatCourse = String.format("%s"+ getBasePath() +"/courseReward",DomainUtil.getDomain("uc"));
        Map<String, String> params = new HashMap<String, String>();
        params.put("userType", getUserType());
        params.put("deviceId", getDeviceId());
        params.put("accountId", getAccountId());
        params.put("babyId",getBabyId());
        params.put("courseSid", courseSid);
        params.put("courseSubjectSid", unitId);
        params.put("linkValue", questionId);
        params.put("contentStatus",questionType);
        params.put("contentsDuration", contentsDuration);
        params.put("appVersion", getAppVersion());
        params.put("accessToken",getAccessToken());
        sendPost(new RecommendListParser(), feedback, formatCourse, params);
    }


    /**
     * 主课程内容
     */
    public static void fetchMainCourseFor(CourseData.CourseItem courseItem, String value) {
        // Passes null as the feedback; value goes through unchanged as learn_again.
        fetchMainCourse(courseItem.courseSid, value, null);
    }

    public static void fetchMainCourse(String courseSid, String value, EventParams.Feedback feedback) {
        String formatCourse = String.format("%s"+ getBasePath() +"/course/mainCourse", DomainUtil.getDomain("uc"));
        Map<String, String> params = new HashMap<String, String>();
        params.put("userType", getUserType());
        params.put("deviceId", getDeviceId());
        params.put("accountId", getAccountId());
        params.put("babyId", getBabyId());
        params.put("learn_again", value);
        params.put("courseSid", courseSid);
        params.put("appVersion", getAppVersion());
        params.put("accessToken", getAccessToken());
        sendPost(new RecommendListParser(), feedback, formatCourse, params);
    }


    public static void fetchQuestionDetail(String contentId, AbstractResultHandler<QuestionDetail> feedback) {
        // No account fields are sent here: only qid, the risk area code and the app version go to
        // the vodkids domain.
        String reqUrl = String.format("%s/v/question/detail?qid=%s&desc=%s&appVersion=%s", DomainUtil.getDomain("vodkids"),
                contentId, AppShareManager.getInstance().riskAreaCode(), getAppVersion());
        getRequest(reqUrl, feedback, new EventTask[]{new QuestionDetailParser()});
    }

    public static void fetchRecommendCourses(String courseSid, EventParams.Feedback feedback) {
        HttpTaskParams httpTaskParams = new HttpTaskParams();
        httpTaskParams.method = HttpTaskParams.HttpMethod.GET;
        String requestUrl = getBasePath() + "/course/recommendCourse";
        // Parameters are collected in UrlBuilder and joined onto the uc domain and path by
        // formatUrl, instead of being formatted inline as in the other GETs.
        UrlBuilder builder = new UrlBuilder();
        builder.addParam("userType", getUserType());
        builder.addParam("deviceId", getDeviceId());
        builder.addParam("accountId", getAccountId());
        builder.addParam("courseSid", courseSid);
        builder.addParam("appVersion", getAppVersion());
        builder.addParam("accessToken", getAccessToken());
        builder.addParam("babyId", getBabyId());

        String url = UrlBuilder.formatUrl(DomainUtil.getDomain("uc"), requestUrl, builder);
        sendGet(new CourseRecommendParser(), feedback, url);
    }

    private static void sendGet(JsonTask task, EventParams.Feedback feedback, String reqUrl){
        // sendGet and sendPost differ only in the params map and the final int passed to request.
        AccessTokenHttpRequests.getInstance().request(reqUrl,task, feedback,1);
    }

    private static void sendPost(JsonTask task, EventParams.Feedback feedback, String reqUrl, Map<String, String> params){
        AccessTokenHttpRequests.getInstance().request(reqUrl,params, task, feedback,2);
    }

    private static String getBasePath(){
        // Picks the "/security" prefix exactly when getUserType returns "1", which happens when
        // AccountManager reports a login.
        return "1".equals(getUserType()) ? "/security/kidsEdu/userCenter" : "/kidsEdu/userCenter";
    }

    private static String getUserType(){
        return AccountManager.getInstance().isLoggedIn() ? "1" : "0";
    }

    public static String getAccountId(){
        String accountId = AccountManager.getInstance().getAccountId();
        // Null becomes an empty string, so formatted URLs never contain the text "null" and the
        // POST maps hold no null values.
        return accountId==null?"":accountId;
    }

    public static String getBabyId(){
        String babyId = AccountManager.getInstance().getBabyAccountId();
        // Same null-to-empty rule as getAccountId.
        return babyId==null?"":babyId;
    }

    public static String getAccessToken(){
        String token = AccountManager.getInstance().getAccessToken();
        // Same null-to-empty rule as getAccountId.
        return token==null?"":token;
    }

    private static String getAppVersion(){
        return DeviceInfo.getAppVersion(DeviceInfo.getAppContext());
    }

    /** Parses the baby's age text (years and months) into years. */
    private static float getBabyAge(){
        // The "0.00" pattern rounds the month fraction to two decimals, e.g. 7 months gives
        // 0.5833, formatted as "0.58".
        DecimalFormat df = new DecimalFormat("0.00");
        AccountInfo babyAccountInfo = AccountManager.getInstance().getBabyAccountInfo();
        // Both parts stay 0 when there is no baby profile or nothing parses.
        float age = 0;
        float month = 0;
        if(babyAccountInfo!=null){
            String mail = babyAccountInfo.mail;
            // Any parse error, including one from a null mail, is caught here. Parts parsed before
            // the failure are kept, so a good year count with a bad month part returns the years
            // alone.
            try {
                int index=0;
                if(mail.contains(ResManager.getInstance().getString(R.string.age_years))){
                    index = mail.indexOf(ResManager.getInstance().getString(R.string.age_years));
                    // A years marker at position 0 leaves age at 0, since no digits come before
                    // it.
                    age = index>0 ? Integer.valueOf(mail.substring(0,index)) : 0;
                }
                if(mail.contains(ResManager.getInstance().getString(R.string.age_month))){
                    int end = mail.indexOf(ResManager.getInstance().getString(R.string.age_month));
                    // The month digits start just after the years marker when one was found, or at
                    // the start of the text when not. With one-character markers Y and M, "3Y6M"
                    // gives index 1, start 2, end 3 and value 6.
                    int start = index>0?index+1:index;
                    float value = end>0?Float.valueOf(mail.substring(start,end)):0;
                    // Turns months into years: 6 becomes 6/12 = 0.5, so the "3Y6M" example returns
                    // 3 + 0.5 = 3.5.
                    month = Float.valueOf(df.format(value/12));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return age + month;
    }

    private static String getDeviceId(){
        return DeviceInfo.getDeviceId();
    }
}
