/*
 * Keeps a persisted list of event names that have already been reported, so a non-repeatable event
 * is reported only once. The singleton loads the list from PnSP as JSON when it is created.
 * trackedEvent checks a name against the list, adding and saving it if it is new. Names containing
 * "dup" are never recorded. clearTrackedList empties only the in-memory copy.
 */
package com.pn.sdk.thirdHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 将只需要回传一次的事件，保存成一个事件列表。
 * 回传之前，判断是否存在，不存在插入；存在就不用回传。
 * 名称包含dup的事件可以重复回传。
 *
 */
public class PnEventHelper {
    private static final String TAG = "PnSDK EventHelper";
    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile PnEventHelper instance;
    /**
     * Holds exact event names, and is null after clearTrackedList.
     */
    private List trackedEnventList;
    private final String EVENT_TRACKED = "envent_tracked";
    String logHead = "事件统计助手>> ";

    private PnEventHelper() {
        String trackedEnventJson = (String) PnSP.get(EVENT_TRACKED,"");
        PnLog.d(TAG, logHead+"历史统计事件: "+ trackedEnventJson);

        try {
            Gson gson = new Gson();
            // A stored value that is empty or cannot be parsed leaves the list null or empty, and
            // the fallback below then starts a new list.
            trackedEnventList = gson.fromJson(trackedEnventJson, new TypeToken<List<String>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
            PnLog.e(TAG, logHead+"已统计事件的json串转换成List时发生异常！");
        }
        if (trackedEnventList != null && trackedEnventList.size() > 0) {
            PnLog.d(TAG, logHead+"历史统计事件数量："+ trackedEnventList.size());
        } else {
            trackedEnventList = new ArrayList();
            PnLog.d(TAG, logHead+"不存在历史统计事件。");
        }
    }


    public static PnEventHelper getInstance() {
        if (instance == null) {
            synchronized (PnEventHelper.class) {
                if(instance == null) {
                    instance = new PnEventHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 判断事件是否已统计，若已统计，return true，其它return false;
     * @param eventname 事件名称
     * @return 事件是否已统计，若已统计返回true;
     */
    public boolean trackedEvent(@NotNull String eventname) {
        boolean isTracked = false;
        // A "dup" match anywhere in the name, as in "level_dup_5", always returns false and never
        // stores the name.
        if (eventname.contains("dup")) {
            PnLog.d(TAG, logHead+"事件名称包含dup,可以重复统计。");
        } else if (trackedEnventList != null && trackedEnventList.indexOf(eventname) != -1) {
            PnLog.d(TAG, logHead+eventname+ " 已统计过，取消统计。");
            isTracked = true;
        } else {
//            非dup事件，不能重复，此时保存事件到SP中
            PnLog.d(TAG, logHead+"新增统计事件: "+eventname);
            // 列表在clearTrackedList()后为null，需重新创建
            if (trackedEnventList == null) {
                trackedEnventList = new ArrayList();
            }
            trackedEnventList.add(eventname);
            // Each new event rewrites the whole list to PnSP as one JSON string.
            saveTrackedEnventToSP();
        }
        return isTracked;
    }

    private void saveTrackedEnventToSP() {
        // An empty list writes nothing, so whatever was stored before stays.
        if (trackedEnventList == null || trackedEnventList.size() == 0) {
            PnLog.d(TAG, logHead+"事件列表没有值, return");
            return;
        }
        String trakedEvent = "";
        Object trakedEventObject = null;
        try {
            Gson gson = new Gson();
            trakedEventObject = gson.toJson(trackedEnventList);
        } catch (Exception e) {
            e.printStackTrace();
            PnLog.e(TAG, logHead+"保存已统计事件的List对象转换成json串时发生异常");
        }
        try {
            if (trakedEventObject != null) {
                trakedEvent = trakedEventObject.toString();
                PnLog.d(TAG, logHead+"已统计的事件: "+ trakedEvent);
            } else {
                PnLog.d(TAG, logHead+"trakedEventList to Object faild! ");
            }
        } catch (Exception e) {
            PnLog.e(TAG, logHead+"trakedEventList to String faild! ");
        }

        PnLog.d(TAG, logHead+"SP存储已统计事件: "+ trakedEvent );
        PnSP.put(EVENT_TRACKED, trakedEvent);
    }

    /**
     * 清空内存中已统计的事件列表。
     */
    public void clearTrackedList() {
        // PnSP is not touched. For example, if ["a","b"] is stored, clearing and then tracking "c"
        // saves ["c"], after which "a" counts as new again.
        if (trackedEnventList != null && trackedEnventList.size() > 0) {
            PnLog.d(TAG, logHead+"clearTrackedList()");
            trackedEnventList.clear();
            trackedEnventList = null;
        }
    }
}
