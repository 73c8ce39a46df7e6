package com.zenvolio.core.video.live;

import com.zenvolio.core.activity.ExtrasActivity;

/**
 * The streamer's screen, which needs the live push SDK and a camera (neither can be had here): in
 * its plainest form it shows what it was handed, without the panels that the recommendation and
 * courseware fragments ask it to open or close.
 */
public class AliLiveRecorderActivity extends ExtrasActivity {

    public void closeRecommendLayout() {
    }

    public void showCourseware(long albumId) {
    }

    public void showStoreLayout(int type) {
    }

    public void closeCourseware() {
    }
}
