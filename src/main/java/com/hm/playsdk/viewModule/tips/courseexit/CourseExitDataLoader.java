/*
 * Loads recommended courses for the exit screen in two asynchronous steps. If the course task
 * manager reports the reward ready, it asks for today's task and then fetches recommendations for
 * that task's courseSid. The result is stored in a field that getCourse returns, so callers get
 * null until the fetch succeeds.
 */
package com.hm.playsdk.viewModule.tips.courseexit;

import com.hm.playsdk.request.CourseTaskManager;
import com.hm.playsdk.api.CourseApi;
import com.hm.playsdk.callback.ResultCallback;
import com.hm.playsdk.model.CourseData;
import com.hm.playsdk.model.LearningRecord;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventResult;

public class CourseExitDataLoader {

	private CourseData course;
	private EventParams.Feedback feedbackListener = new EventParams.Feedback() {

		@Override
		public <T> void processFeedback(int resultCode, String id, final boolean resultStatus, final T value) {
			// A failed result, or a value that is not an EventResult, keeps whatever course was
			// stored before.
			if(resultStatus && value instanceof EventResult){
				EventResult result = (EventResult)value;
				course = (CourseData) result.data;
			}
		}

	};

	public CourseData getCourse(){
		return course;
	}

	public void loadCourse(){
		// When the reward is not ready, nothing is requested and getCourse keeps returning null.
		if(CourseTaskManager.getInstance().isRewardReady()) {
			CourseTaskManager.getInstance().getTodayTask(1, new ResultCallback<LearningRecord>() {
				@Override
				public void onResult(boolean success, LearningRecord data) {
					if (success && data != null) {
						CourseApi.fetchRecommendCourses(data.courseSid, feedbackListener);
					}
				}
			});
		}
	}

}
