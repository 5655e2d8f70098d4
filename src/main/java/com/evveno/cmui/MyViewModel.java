/*
 * Holds three lazily created LiveData holders for one screen: a URL plus replay flag, a list of
 * classrooms, and a first-loading flag. Classroom JSON arrives through setDatas(String), is parsed
 * into ClassroomEntity objects and posted. screenSequence then moves one classroom to the front of
 * that list and reposts it. getUrl and getData are what create their holders, so they must run
 * before setUrl or either setDatas, which write to the fields directly.
 */
package com.evveno.cmui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyViewModel extends ViewModel {

    private MutableLiveData<UrlEntity> mUrlEntity;
    private MutableLiveData<List<ClassroomEntity>> datas;
    private MutableLiveData<Boolean> mIsFirstLoading;

    /**
     * Value carried by the getUrl/setUrl holder: the address and whether it is a replay.
     */
    public static class UrlEntity {
        private String url;
        private boolean isReplay;

        public UrlEntity(String url, boolean isReplay) {
            this.url = url;
            this.isReplay = isReplay;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isReplay() {
            return isReplay;
        }

        public void setReplay(boolean replay) {
            isReplay = replay;
        }
    }

    public LiveData<UrlEntity> getUrl() {
        if (mUrlEntity == null) {
            mUrlEntity = new MutableLiveData<>();
        }
        return mUrlEntity;
    }

    /**
     * Creates the flag already set to true, so a fresh model reports first loading until
     * setIsFirstLoading(false) is called.
     */
    private void initFirstLoading() {
        if (mIsFirstLoading == null) {
            mIsFirstLoading = new MutableLiveData<>();
            mIsFirstLoading.setValue(true);
        }
    }

    public boolean isFirstLoading() {
        if (mIsFirstLoading == null) {
            initFirstLoading();
        }
        // A holder whose value is still null also counts as first loading.
        return mIsFirstLoading.getValue() == null || mIsFirstLoading.getValue() == true;
    }


    public void setIsFirstLoading(boolean is) {
        if (mIsFirstLoading == null) {
            initFirstLoading();
        }
        mIsFirstLoading.setValue(is);
    }

    public void setUrl(UrlEntity urlEntity) {
        mUrlEntity.setValue(urlEntity);
    }

    public LiveData<List<ClassroomEntity>> getData() {
        if (datas == null)
            datas = new MutableLiveData<>();
        return datas;
    }

    /**
     * Each array element must be a JSON object. Missing text fields become "" through optString,
     * but a missing or non-boolean isMain throws JSONException, which abandons the whole parse so
     * nothing is posted. postValue may be called from a background thread; observers receive the
     * list later on the main thread.
     */
    public void setDatas(String jsonString) {
        try {
            List<ClassroomEntity> classrooms = new ArrayList<ClassroomEntity>();
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                ClassroomEntity classroomEntity = new ClassroomEntity();
                classroomEntity.setClassroomName(jsonArray.getJSONObject(i).optString("classroomName"));
                classroomEntity.setClsClassroomId(jsonArray.getJSONObject(i).optString("clsClassroomId"));
                classroomEntity.setReceiveType(jsonArray.getJSONObject(i).optString("receiveType"));
                classroomEntity.setSchoolName(jsonArray.getJSONObject(i).optString("schoolName"));
                classroomEntity.setMain(jsonArray.getJSONObject(i).getBoolean("isMain"));

                classrooms.add(classroomEntity);
            }
            datas.postValue(classrooms);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the classroom with the given id into position 0. For example, ids [A, B, C] with C
     * gives endIndex 2 and then [C, B, A]. If several ids match, the last one wins; if none match,
     * endIndex stays 0 and the list is reposted unchanged. Any exception, such as a null id, is
     * caught and printed.
     */
    public void screenSequence(String clsClassroomId) {
        try {
            if (datas == null || datas.getValue() == null ||
                    datas.getValue().size() < 1)
                return;
            // This is the same list object the LiveData holds, so the swap edits it in place; the
            // repost below is what notifies observers.
            List<ClassroomEntity> classrooms = datas.getValue();
            // Saved before the first set overwrites slot 0.
            ClassroomEntity changeData = datas.getValue().get(0);
            int endIndex = 0;
            for (int i = 0; i < datas.getValue().size(); i++) {
                if (datas.getValue().get(i).getClsClassroomId().equals(clsClassroomId)) {
                    endIndex = i;
                }
            }
            classrooms.set(0, datas.getValue().get(endIndex));
            classrooms.set(endIndex, changeData);
            setDatas(classrooms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the list as given; getData must already have created datas.
     */
    public void setDatas(List<ClassroomEntity> classrooms) {
        datas.postValue(classrooms);
    }

}
