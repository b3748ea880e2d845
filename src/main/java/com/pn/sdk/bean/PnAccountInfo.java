/*
 * Mutable holder for account attributes, filled through setters and read back through getters,
 * with no validation or derived values. Most string fields start as null. age and guest start at 0
 * and idmd5 at an empty string, so those three return defined values before any setter runs.
 */
package com.pn.sdk.bean;

public class PnAccountInfo {
    private String uid;
    private String iat;
    private String guid;
    private String appid;
    private String exp;
    private String vfp;
    private String identifier;
    private String tapdbid;
    private String jwt;

    /**
     * Numeric fields default to 0 rather than being left unset, so a reader cannot tell an
     * explicit 0 from a value that was never assigned.
     */
    private int age = 0;
    private int guest = 0;
    private String idmd5 = "";

    /**
     * Like the other strings it has no default and stays null until its setter runs.
     */
    private String provider;

    public PnAccountInfo() {

    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGuest() {
        return guest;
    }

    public void setGuest(int guest) {
        this.guest = guest;
    }

    public String getIdmd5() {
        return idmd5;
    }

    public void setIdmd5(String idmd5) {
        this.idmd5 = idmd5;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTapdbid() {
        return tapdbid;
    }

    public void setTapdbid(String tapdbid) {
        this.tapdbid = tapdbid;
    }

    public String getVfp() {
        return vfp;
    }

    public void setVfp(String vfp) {
        this.vfp = vfp;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getIat() {
        return iat;
    }

    public void setIat(String iat) {
        this.iat = iat;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    @Override
    public String toString() {
        // Prints eight string fields. tapdbid, age, guest, idmd5 and provider are left out, and
        // unset strings print as null.
        return "PnAccountInfo{" +
                "uid='" + uid + '\'' +
                ", iat='" + iat + '\'' +
                ", guid='" + guid + '\'' +
                ", appid='" + appid + '\'' +
                ", exp='" + exp + '\'' +
                ", vfp='" + vfp + '\'' +
                ", identifier='" + identifier + '\'' +
                ", jwt='" + jwt + '\'' +
                '}';
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
