/*
 * Serializable bean holding two pairs of version string and download URL, one pair with the ls
 * prefix and one with tn, filled through plain getters and setters.
 */
package cn.com.welrara.tnsh.util;

import java.io.Serializable;

public class VersionModel implements Serializable {
    /**
     * Each field stays null until its setter is called; nothing here checks URL or version
     * formats.
     */
    private String lsDownUrl;
    private String lsVersion;
    private String tnDownUrl;
    private String tnVersion;

    public String getLsDownUrl() {
        return lsDownUrl;
    }

    public void setLsDownUrl(String lsDownUrl) {
        this.lsDownUrl = lsDownUrl;
    }

    public String getLsVersion() {
        return lsVersion;
    }

    public void setLsVersion(String lsVersion) {
        this.lsVersion = lsVersion;
    }

    public String getTnDownUrl() {
        return tnDownUrl;
    }

    public void setTnDownUrl(String tnDownUrl) {
        this.tnDownUrl = tnDownUrl;
    }

    public String getTnVersion() {
        return tnVersion;
    }

    public void setTnVersion(String tnVersion) {
        this.tnVersion = tnVersion;
    }
}
