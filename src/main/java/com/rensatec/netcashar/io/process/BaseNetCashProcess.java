/*
 * Adds helpers to BaseProcess that check whether a task id is among the work table's keys, read
 * the session's company id, reach the application and send tracking events. When a value on the
 * way is missing, each helper returns false or null, or does nothing, rather than throwing.
 */
package com.rensatec.netcashar.io.process;

import android.text.TextUtils;

import com.rensatec.netcashar.NetCashApplication;
import com.rensatec.netcashar.core.AppComponents;
import com.rensatec.netcashar.core.Session;
import com.rensatec.netcashar.util.TrackingEventMap;
import com.rensatec.netcashar.model.UserConfiguration;

import java.util.Enumeration;

public abstract class BaseNetCashProcess extends BaseProcess {

    /**
     * Scans the keys in order and stops at the first match; an empty id, a null table or an empty
     * table gives false.
     */
    protected boolean isDoingAWork(String taskId) {
        boolean value = false;

        if (!TextUtils.isEmpty(taskId) && workTable != null && workTable.size() > 0) {
            Enumeration<String> e = workTable.keys();
            while (e.hasMoreElements() && !value) {
                String currentTaskId = e.nextElement();
                if (taskId.equals(currentTaskId)) {
                    value = true;
                }
            }
        }

        return value;
    }

    protected String getCompanyCode() {
        Session session = getSession();
        if (session != null) {
            UserConfiguration config = session.getUserConfiguration();
            if (config != null) {
                return config.getCompanyId();
            }
        }
        return null;
    }

    protected NetCashApplication getNetCashApplication(){
        AppComponents toolbox = getToolBox();

        return toolbox != null ? toolbox.getApplication() : null;
    }

    /**
     * The event is sent only when both the toolbox and its tracking map are present; otherwise it
     * is dropped.
     */
    protected void webtrendsTrace(TrackingEventMap.TrackingEvent event) {
        AppComponents tools = getToolBox();
        if(tools != null) {
            TrackingEventMap trackingEventMap = tools.getTrackingEventMap();
            if(trackingEventMap != null) {
                trackingEventMap.track(event);
            }
        }
    }
}
