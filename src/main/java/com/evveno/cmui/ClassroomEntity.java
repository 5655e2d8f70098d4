/*
 * Plain classroom record made Parcelable so lists of it can travel in fragment argument Bundles.
 * It holds a name, an id, a main flag, a receive type and a school name. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, because a Parcel carries no field
 * names.
 */
package com.evveno.cmui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 教室
 */
public class ClassroomEntity implements Parcelable {
    /**
     * Used by the framework to rebuild entities, for example when getParcelableArrayList reads a
     * list back from a Bundle.
     */
    public static final Creator<ClassroomEntity> CREATOR = new Creator<ClassroomEntity>() {
        @Override
        public ClassroomEntity createFromParcel(Parcel in) {
            return new ClassroomEntity(in);
        }

        @Override
        public ClassroomEntity[] newArray(int size) {
            return new ClassroomEntity[size];
        }
    };

    private String classroomName;
    private String clsClassroomId;
    private boolean isMain;
    private String receiveType;
    private String schoolName;

    public String getClassroomName() {
        return classroomName;
    }

    public void setClassroomName(String classroomName) {
        this.classroomName = classroomName;
    }

    public String getClsClassroomId() {
        return clsClassroomId;
    }

    public void setClsClassroomId(String clsClassroomId) {
        this.clsClassroomId = clsClassroomId;
    }

    public boolean isMain() {
        return isMain;
    }

    public void setMain(boolean main) {
        isMain = main;
    }

    public String getReceiveType() {
        return receiveType;
    }

    public void setReceiveType(String receiveType) {
        this.receiveType = receiveType;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.classroomName);
        dest.writeString(this.clsClassroomId);
        // The flag is written as byte 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte(this.isMain ? (byte) 1 : (byte) 0);
        dest.writeString(this.receiveType);
        dest.writeString(this.schoolName);
    }

    public ClassroomEntity() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: name, id, flag, receive type, school name;
     * adding a field means changing both methods.
     */
    protected ClassroomEntity(Parcel in) {
        this.classroomName = in.readString();
        this.clsClassroomId = in.readString();
        this.isMain = in.readByte() != 0;
        this.receiveType = in.readString();
        this.schoolName = in.readString();
    }
}
