/*
 * Keeps the talkback peers for a call as an ordered list of Remote entries, each with a 6-byte
 * address, an IP, and per-peer audio and video flags and formats. Peers are added once per IP and
 * can be found, removed or updated by IP or by address; each setter returns false when no peer
 * matches. AudioBusiness walks this list on every captured frame and sends only to peers whose
 * audio flag is set.
 */
package com.rensanex.h.os06.business.gvs_talkback;

import com.rensanex.general.utils.ChangNumUtils;

import java.util.ArrayList;
import java.util.List;

public class RemoteInfo {

    private List<Remote> remoteList = new ArrayList<>();

    public int getRemoteCount() {

        return remoteList.size();
    }

    /**
     * Only the IP is checked for duplicates, so two peers with the same address but different IPs
     * are both kept; adding a peer with an existing IP returns false and leaves the first one
     * unchanged.
     */
    public boolean addRemote(Remote remote) {

        if (remoteFind(remote.getIp()) != null) {
            return false;
        }

        remoteList.add(remote);

        return true;
    }

    public void remoteClear() {

        remoteList.clear();
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass addRemote's duplicate
     * check.
     */
    public List<Remote> getRemoteList() {

        return remoteList;
    }

    /**
     * The index must be within 0..getRemoteCount()-1; otherwise ArrayList throws
     * IndexOutOfBoundsException.
     */
    public Remote getRemote(int i) {

        return remoteList.get(i);
    }

    public boolean remove(String ip) {

        Remote r = remoteFind(ip);
        if (r != null) {
            remoteList.remove(r);
            return true;
        }

        return false;
    }

    /**
     * Keeps only the peer with this IP; if none matches, the list is left untouched and false is
     * returned.
     */
    public boolean removeExcept(String ip) {

        Remote r = remoteFind(ip);
        if (r == null) {
            return false;
        }

        remoteList.clear();
        remoteList.add(r);

        return true;
    }

    /**
     * Linear scan returning the first entry whose IP equals the argument, or null; the stored IP
     * is the receiver of equals, so a null argument simply finds nothing.
     */
    public Remote remoteFind(String ip) {

        for (int i = 0; i < remoteList.size(); i++) {

            if (remoteList.get(i).getIp().equals(ip)) {

                return remoteList.get(i);
            }
        }

        return null;
    }

    /**
     * Matches on the first six bytes of the stored and given addresses via
     * ChangNumUtils.bytesCompare, returning the first hit or null.
     */
    public Remote remoteFind(byte[] addr) {

        for (int i = 0; i < remoteList.size(); i++) {

            if (ChangNumUtils.bytesCompare(remoteList.get(i).addr, 0, addr, 0, 6)) {

                return remoteList.get(i);
            }
        }

        return null;
    }

    /**
     * Every setter below follows this pattern: look the peer up by IP or address, change it in
     * place and report whether one was found.
     */
    public boolean setRemoteVideoFlag(String ip, boolean flag) {

        Remote r = remoteFind(ip);
        if (r != null) {

            r.videoFlag = flag;
            return true;
        }

        return false;
    }

    public boolean setRemoteVideoFlag(byte[] addr, boolean flag) {

        Remote r = remoteFind(addr);
        if (r != null) {

            r.videoFlag = flag;
            return true;
        }

        return false;
    }

    public boolean setRemoteVideoFormate(String ip, String videoFormat,int nVideoWidth,int nVideoHeight) {

        Remote r = remoteFind(ip);
        if (r != null) {

            r.videoFormate = videoFormat;
            r.videoWidth = nVideoWidth;
            r.videoHeight = nVideoHeight;
            return true;
        }

        return false;
    }

    public boolean setRemoteVideoFormate(byte[] addr, String videoFormat,int nVideoWidth,int nVideoHeight) {

        Remote r = remoteFind(addr);
        if (r != null) {

            r.videoFormate = videoFormat;
            r.videoWidth = nVideoWidth;
            r.videoHeight = nVideoHeight;
            return true;
        }

        return false;
    }

    public boolean setRemoteAudioFlag(String ip, boolean flag) {

        Remote r = remoteFind(ip);
        if (r != null) {

            r.audioFlag = flag;
            return true;
        }

        return false;
    }

    public boolean setRemoteAudioFlag(byte[] addr, boolean flag) {

        Remote r = remoteFind(addr);
        if (r != null) {

            r.audioFlag = flag;
            return true;
        }

        return false;
    }

    public boolean setRemoteAudioFormate(String ip, String audioFormat) {

        Remote r = remoteFind(ip);
        if (r != null) {

            r.audioFormate = audioFormat;
            return true;
        }

        return false;
    }

    public boolean setRemoteAudioFormate(byte[] addr, String audioFormat) {

        Remote r = remoteFind(addr);
        if (r != null) {

            r.audioFormate = audioFormat;
            return true;
        }

        return false;
    }

    public static class Remote {
        /**
         * The constructor replaces this 6-byte array with the caller's own array, so later changes
         * to that array show up in address lookups.
         */
        private byte[] addr = new byte[6];
        private String ip;
        private boolean videoFlag;
        private boolean audioFlag;
        private String audioFormate;
        private String videoFormate;
        private int videoWidth;
        private int videoHeight;

        public Remote(byte[] addr, String ip, boolean videoFlag, boolean audioFlag) {

            this.addr = addr;
            this.ip = ip;
            this.audioFlag = audioFlag;
            this.videoFlag = videoFlag;
        }

        public byte[] getAddr() {
            return addr;
        }

        public void setAddr(byte[] addr) {
            this.addr = addr;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        /**
         * getVideoFlag/isVideoFlag and getAudioFlag/isAudioFlag are duplicate accessors for the
         * same fields.
         */
        public boolean getVideoFlag() {
            return videoFlag;
        }

        public void setVideoFlag(boolean videoFlag) {
            this.videoFlag = videoFlag;
        }

        public boolean getAudioFlag() {
            return audioFlag;
        }

        public void setAudioFlag(boolean audioFlag) {
            this.audioFlag = audioFlag;
        }

        public boolean isVideoFlag() {
            return videoFlag;
        }

        public boolean isAudioFlag() {
            return audioFlag;
        }

        public String getVideoFormate() {
            return videoFormate;
        }

        public void setVideoFormate(String videoFormate) {
            this.videoFormate = videoFormate;
        }

        public int getVideoWidth() {
            return videoWidth;
        }

        public void setVideoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
        }

        public int getVideoHeight() {
            return videoHeight;
        }

        public void setVideoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
        }

        public String getAudioFormate() {
            return audioFormate;
        }

        public void setAudioFormate(String audioFormate) {
            this.audioFormate = audioFormate;
        }
    }

}
