/*
 * Holds what getUpdateInfo derives from a version-check reply. HttpPostUtils reads it to choose a
 * status or start an automatic download.
 */
package com.example.downloadapk.downApp;

public class UpdateInfoBO {

    /**
     * Stays -1 until getUpdateInfo sets 1, 2 or 3, which happens only when the release code
     * differs.
     */
    private int updateAction = -1;

    /**
     * Stays 0 unless FILE_SIZE parsed. It is compared with the saved file's length to choose
     * between actions 2 and 3.
     */
    private long fileLength;

    private String[] updateTips;

    /**
     * Stays 0 when UPDATE_CYCLE is absent.
     */
    private int cycle;

    /**
     * Set only when the release code differs from the current version.
     */
    private String releaseCode;

    /**是否有最新版*/
    private boolean haveUpdate;

    /**服务器下发的自动下载标志(Y/N)*/
    private String freeUpdate;

    public boolean isHaveUpdate() {
        return haveUpdate;
    }

    public void setHaveUpdate(boolean haveUpdate) {
        this.haveUpdate = haveUpdate;
    }

    public String getFreeUpdate() {
        return freeUpdate;
    }

    public void setFreeUpdate(String freeUpdate) {
        this.freeUpdate = freeUpdate;
    }

    /**
     * 可能处理的流程 1显示强制更新；2显示非强制更新；3安装新版本
     */
    public int getUpdateAction() {
        return updateAction;
    }

    public void setUpdateAction(int updateAction) {
        this.updateAction = updateAction;
    }

    /**
     * 文件总长度
     */
    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    /**
     * 更新提示
     */
    public String[] getUpdateTips() {
        return updateTips;
    }

    public void setUpdateTips(String[] updateTips) {
        this.updateTips = updateTips;
    }

    /**
     * 提示周期
     */
    public int getCycle() {
        return cycle;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public String getReleaseCode() {
        return releaseCode;
    }

    public void setReleaseCode(String releaseCode) {
        this.releaseCode = releaseCode;
    }
}
