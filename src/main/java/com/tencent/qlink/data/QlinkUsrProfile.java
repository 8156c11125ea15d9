/*
 * Profile of one user: nickname, gender, age, signature, face id and image data, uin and avatar
 * path. Only nickname, signature and avatarPath have setters. The other fields are set once
 * through the seven-argument constructor or keep their defaults, and no constructor sets
 * avatarPath.
 */
package com.tencent.qlink.data;

//个人资料
public class QlinkUsrProfile {
    //昵称
    private String nickname = null;

    //性别
    private int gender = 0;

    //年龄
    private int age = 0;

    //签名
    private String signature = null;

    //头像id
    private int faceId = 0;

    //头像
    private byte[] faceData = null;

    private String uin = null;

    private String avatarPath = null;

    public QlinkUsrProfile() {
    }

    /**
     * QlinkDataCenter.getSelfContact builds its profile here with a null uin, so getUin on that
     * profile returns null.
     */
    public QlinkUsrProfile(String nickname, int gender, int age, String signature, int faceId, byte[] faceData, String uin) {
        this.nickname = nickname;
        this.gender = gender;
        this.age = age;
        this.signature = signature;
        this.faceId = faceId;
        this.faceData = faceData;
        this.uin = uin;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getFaceId() {
        return faceId;
    }

    /**
     * Returns the stored array itself, so writing into it changes this profile's image data.
     */
    public byte[] getFaceData() {
        return faceData;
    }

    public String getUin() {
        return uin;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }
}
