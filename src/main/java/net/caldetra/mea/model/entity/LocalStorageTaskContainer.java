package net.caldetra.mea.model.entity;

import java.util.ArrayList;

/**
 * Describes a task of the LocalStorageController: what to do with which file and what to return.
 */
public class LocalStorageTaskContainer {

    public enum eTaskType {
        create,
        load,
        delete
    }

    public enum eStorageType {
        profile_img
    }

    public enum eReturnType {
        bitmap,
        uri,
        uri_bitmap
    }

    private eTaskType mTaskType;
    private eStorageType mStorageType;
    private eReturnType mReturnType;
    private String mFilePath;
    private ArrayList<Object> mResult;

    /**
     * @param filePath path of the file, relative to the external storage directory
     */
    public LocalStorageTaskContainer(eTaskType taskType, eStorageType storageType, eReturnType returnType, String filePath) {
        this.mTaskType = taskType;
        this.mStorageType = storageType;
        this.mReturnType = returnType;
        this.mFilePath = filePath;
    }

    public eTaskType getTaskType() {
        return mTaskType;
    }

    public eStorageType getStorageType() {
        return mStorageType;
    }

    public eReturnType getReturnType() {
        return mReturnType;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setResult(ArrayList<Object> result) {
        this.mResult = result;
    }
}
