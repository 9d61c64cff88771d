/*
 * Defines the calls between a schedule screen and its presenter. The presenter loads, posts and
 * removes an appliance's schedules and reports each outcome back through ScheduleView. A
 * SchedulePresenterProvider hands the presenter to whoever needs it.
 */
package com.ge.monogram.applianceUI.schedule;

import com.ge.commonframework.https.jsonstructure.schedule.ScheduleItemData;
import com.ge.commonframework.https.jsonstructure.schedule.ScheduleListData;

public interface ScheduleContract {

    /**
     * Callbacks the presenter reports its results to
     */
    interface ScheduleView {

        /**
         * SchedulePresenterImpl passes null here when loading fails.
         */
        void onSchedulesLoaded(ScheduleListData data);

        void onScheduleRemoved(boolean success, String name);

        void onSchedulePosted(boolean success, String name);
    }


    interface SchedulePresenterProvider{
        SchedulePresenter getPresenter();
    }

    /**
     * Presenter methods
     */
    interface SchedulePresenter {

        /**
         * Needed before any request, since every request uses the ids it sets.
         */
        void setApplianceId(String applianceId);

        void attachView(ScheduleView view);

        void detachView();

        void loadSchedules();

        boolean hasActiveSchedule(ScheduleListData data);

        void updateSchedules(ScheduleItemData onSchedule, ScheduleItemData offSchedule);

        boolean isScheduleOneOn(ScheduleListData data);

        void removeSchedules();
    }



}
