/*
 * Holds one user profile as a two-level response: an int code beside an ObjBean that carries the
 * profile itself. UserDataInfo only stores and returns that pair. ObjBean is a plain property
 * holder with a getter and a setter for each field, and its toString prints a fixed subset of
 * those fields. No method here checks, converts or derives anything, so each value reads back
 * exactly as it was set. A field that is never set stays null, except the one primitive flag,
 * which stays false.
 */
package com.evsadex.lelestreet.bean;

import java.io.Serializable;

/**
 * Only the nested ObjBean implements Serializable and this wrapper does not, so code that writes
 * the profile to an object stream must pass getObj() rather than the whole UserDataInfo.
 */
public class UserDataInfo {

    /**
     * Primitive int, so it reads 0 until setCode is called, and an unset code cannot be told apart
     * from an explicit code of 0.
     */
    private int code;
    /**
     * Null until setObj runs, so a chain such as getObj().getNickname() needs a null check on
     * getObj() first.
     */
    private ObjBean obj;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ObjBean getObj() {
        return obj;
    }

    public void setObj(ObjBean obj) {
        this.obj = obj;
    }

    /**
     * Implements Serializable without a declared serialVersionUID, so the JVM computes one from
     * the class shape. Adding, removing or retyping a field changes that number, and copies
     * serialized before the change then fail to read back. All field types are String, boxed
     * numbers or boolean, which are themselves serializable.
     */
    public static class ObjBean implements Serializable{

        private String bgImg;
        private String carInfo;
        /**
         * Most fields use boxed types (Boolean, Integer, Long), so an absent value stays null.
         * Unboxing one that was never set, as in if (bean.getEnable()), throws
         * NullPointerException.
         */
        private Boolean enable;
        private Integer exp;
        private Integer fansCount;
        private Integer followCount;
        private Boolean followed;
        private Integer gender;
        private String headImg;
        private Integer level;
        private String nickname;
        private Integer notifyCount;
        private String qHeadImg;
        private String qName;
        private String qid;
        private String sHeadImg;
        private String sName;
        private Integer score;
        private String signature;
        private String sid;
        private Integer uid;
        private String vipInfo;
        private String wHeadImg;
        private String wName;
        private String wid;
        /**
         * The password is an ordinary String field, so it is written along with every other field
         * whenever an ObjBean is serialized.
         */
        private String  password;
        private String  recommendCode;
        private String  recommendHead;
        private String  recommendName;
        private String  recommendUid;
        /**
         * regDate and updDate are boxed Long values, and nothing in this class gives them a unit
         * or a format.
         */
        private  Long  regDate;
        private  Long  updDate;
        /**
         * The field is named isVip but is reached through getVip and setVip, so tools that follow
         * JavaBeans naming see a property called vip rather than isVip.
         */
        private Boolean isVip;
        private Boolean robot;
        private String phone;
        /**
         * This is the only primitive flag in the class: it is false until setRecommend(true) is
         * called and can never be null. Its accessors isRecommend and setRecommend give it the
         * bean property name recommend.
         */
        private boolean isRecommend;

        public boolean isRecommend() {
            return isRecommend;
        }

        public void setRecommend(boolean recommend) {
            isRecommend = recommend;
        }

        public Long getRegDate() {
            return regDate;
        }

        public void setRegDate(Long regDate) {
            this.regDate = regDate;
        }

        public Long getUpdDate() {
            return updDate;
        }

        public void setUpdDate(Long updDate) {
            this.updDate = updDate;
        }

        public void setRecommendUid(String recommendUid) {
            this.recommendUid = recommendUid;
        }

        public void setRecommendName(String recommendName) {
            this.recommendName = recommendName;
        }

        public void setRecommendHead(String recommendHead) {
            this.recommendHead = recommendHead;
        }

        public void setRecommendCode(String recommendCode) {
            this.recommendCode = recommendCode;
        }

        public String getRecommendUid() {
            return recommendUid;
        }

        public String getRecommendName() {
            return recommendName;
        }

        public String getRecommendHead() {
            return recommendHead;
        }

        public String getRecommendCode() {
            return recommendCode;
        }

        public String getHeadImg() {
            return headImg;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public String getBgImg() {
            return bgImg;
        }

        public void setBgImg(String bgImg) {
            this.bgImg = bgImg;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public Integer getFollowCount() {
            return followCount;
        }

        public void setFollowCount(Integer followCount) {
            this.followCount = followCount;
        }

        public Integer getGender() {
            return gender;
        }

        public void setGender(Integer gender) {
            this.gender = gender;
        }

        public Integer getLevel() {
            return level;
        }

        public void setLevel(Integer level) {
            this.level = level;
        }

        public Integer getFansCount() {
            return fansCount;
        }

        public void setFansCount(Integer fansCount) {
            this.fansCount = fansCount;
        }

        public Integer getUid() {
            return uid;
        }

        public void setUid(Integer uid) {
            this.uid = uid;
        }

        public Integer getScore() {
            return score;
        }

        public void setScore(Integer score) {
            this.score = score;
        }

        public Integer getNotifyCount() {
            return notifyCount;
        }

        public void setNotifyCount(Integer notifyCount) {
            this.notifyCount = notifyCount;
        }

        public String getCarInfo() {
            return carInfo;
        }

        public void setCarInfo(String carInfo) {
            this.carInfo = carInfo;
        }

        public Boolean getFollowed() {
            return followed;
        }

        public void setFollowed(Boolean followed) {
            this.followed = followed;
        }

        public Integer getExp() {
            return exp;
        }

        public void setExp(Integer exp) {
            this.exp = exp;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getQid() {
            return qid;
        }

        public void setQid(String qid) {
            this.qid = qid;
        }

        public Boolean getVip() {
            return isVip;
        }

        public void setVip(Boolean vip) {
            isVip = vip;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public Boolean getRobot() {
            return robot;
        }

        public void setRobot(Boolean robot) {
            this.robot = robot;
        }

        public String getVipInfo() {
            return vipInfo;
        }

        public void setVipInfo(String vipInfo) {
            this.vipInfo = vipInfo;
        }

        public String getWid() {
            return wid;
        }

        public void setWid(String wid) {
            this.wid = wid;
        }

        public Boolean getEnable() {
            return enable;
        }

        public void setEnable(Boolean enable) {
            this.enable = enable;
        }

        /**
         * The lowercase letter after get keeps the bean property name equal to the field name:
         * getwHeadImg maps to wHeadImg. A getter named getWHeadImg would map to WHeadImg instead,
         * because a name starting with two capitals is left unchanged.
         */
        public String getwHeadImg() {
            return wHeadImg;
        }

        public void setwHeadImg(String wHeadImg) {
            this.wHeadImg = wHeadImg;
        }

        public String getwName() {
            return wName;
        }

        public void setwName(String wName) {
            this.wName = wName;
        }

        /**
         * The getq and gets accessors follow the same naming pattern as getwHeadImg, so their
         * property names match the field names qHeadImg, qName, sHeadImg and sName.
         */
        public String getqHeadImg() {
            return qHeadImg;
        }

        public void setqHeadImg(String qHeadImg) {
            this.qHeadImg = qHeadImg;
        }

        public String getqName() {
            return qName;
        }

        public void setqName(String qName) {
            this.qName = qName;
        }

        public String getsHeadImg() {
            return sHeadImg;
        }

        public void setsHeadImg(String sHeadImg) {
            this.sHeadImg = sHeadImg;
        }

        public String getsName() {
            return sName;
        }

        public void setsName(String sName) {
            this.sName = sName;
        }

        /**
         * Fields are listed by hand, so a new field appears here only if it is added to this list.
         * The recommend fields, isRecommend and the password are not part of the output.
         */
        @Override
        public String toString() {
            // A null field prints as the text null, and String fields are wrapped in single
            // quotes, so an unset nickname appears as nickname='null'.
            return "ObjBean{" +
                    "headImg='" + headImg + '\'' +
                    ", bgImg='" + bgImg + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", followCount=" + followCount +
                    ", gender=" + gender +
                    ", level=" + level +
                    ", regDate=" + regDate +
                    ", fansCount=" + fansCount +
                    ", updDate=" + updDate +
                    ", uid=" + uid +
                    ", score=" + score +
                    ", notifyCount=" + notifyCount +
                    ", carInfo='" + carInfo + '\'' +
                    ", followed=" + followed +
                    ", exp=" + exp +
                    ", signature='" + signature + '\'' +
                    ", phone='" + phone + '\'' +
                    ", qid='" + qid + '\'' +
                    ", isVip=" + isVip +
                    ", sid='" + sid + '\'' +
                    ", robot=" + robot +
                    ", vipInfo='" + vipInfo + '\'' +
                    ", wid='" + wid + '\'' +
                    ", enable=" + enable +
                    ", wHeadImg='" + wHeadImg + '\'' +
                    ", wName='" + wName + '\'' +
                    ", qHeadImg='" + qHeadImg + '\'' +
                    ", qName='" + qName + '\'' +
                    ", sHeadImg='" + sHeadImg + '\'' +
                    ", sName='" + sName + '\'' +
                    '}';
        }
    }

}
