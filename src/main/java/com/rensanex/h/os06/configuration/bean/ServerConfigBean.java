/*
 * Holds one server configuration entry as plain mutable properties: a set of address strings plus
 * a message-queue host and port, on top of the name, type and priority that ServerConfigParser
 * sets through the inherited setters. ServerConfigParser creates one instance per ServerConfig
 * element, fills it through these setters as matching child tags are read, and reads the values
 * back through the getters when writing XML.
 */
package com.rensanex.h.os06.configuration.bean;

/**
 * Instances do no validation, so any setter accepts null or an empty string and stores it as
 * given.
 */
public class ServerConfigBean extends ConfigBaseBean {

    /**
     * Every String field starts as null and stays null unless a setter is called; parse calls a
     * setter only when the matching child tag is present in the XML.
     */
    private String logInUrl;
    private String cardAddUrl;
    private String idCardAddUrl;
    private String getNoticeUrl;
    private String getUserUrl;
    private String getAllUserUrl;
    private String getAllFaceUrl;
    private String addFaceUrl;
    private String deleteFaceUrl;
    private String fileUrl;
    private String callRecordUrl;
    private String alarmRecordUrl;
    private String unlockRecordUrl;
    private String unlockSnapUrl;
    private String getAllCardUrl;
    private String getAllIDCardUrl;
    /**
     * Filled from the mqHost child tag as raw text, with no check that it is a valid host name.
     */
    private String mqHost;
    /**
     * A primitive int, so an entry parsed from XML without an mqPort tag keeps the default 0
     * rather than null.
     */
    private int mqPort;
    private String callSnapUrl;
    private String cardDelUrl;
    private String idCardDelUrl;
    private String reportCardEncryptUrl;

    /**
     * Getters return the stored reference directly with no default applied, so callers see null
     * for any address that was never set.
     */
    public String getLogInUrl() {
        return logInUrl;
    }

    public void setLogInUrl(String logInUrl) {
        this.logInUrl = logInUrl;
    }

    public String getCardAddUrl() {
        return cardAddUrl;
    }

    public void setCardAddUrl(String cardAddUrl) {
        this.cardAddUrl = cardAddUrl;
    }

    public String getIdCardAddUrl() {
        return idCardAddUrl;
    }

    public void setIdCardAddUrl(String idCardAddUrl) {
        this.idCardAddUrl = idCardAddUrl;
    }

    public String getGetNoticeUrl() {
        return getNoticeUrl;
    }

    public void setGetNoticeUrl(String getNoticeUrl) {
        this.getNoticeUrl = getNoticeUrl;
    }

    public String getGetUserUrl() {
        return getUserUrl;
    }

    public void setGetUserUrl(String getUserUrl) {
        this.getUserUrl = getUserUrl;
    }

    public String getGetAllUserUrl() {
        return getAllUserUrl;
    }

    public void setGetAllUserUrl(String getAllUserUrl) {
        this.getAllUserUrl = getAllUserUrl;
    }

    public String getGetAllFaceUrl() {
        return getAllFaceUrl;
    }

    public void setGetAllFaceUrl(String getAllFaceUrl) {
        this.getAllFaceUrl = getAllFaceUrl;
    }

    public String getAddFaceUrl() {
        return addFaceUrl;
    }

    public void setAddFaceUrl(String addFaceUrl) {
        this.addFaceUrl = addFaceUrl;
    }

    public String getDeleteFaceUrl() {
        return deleteFaceUrl;
    }

    public void setDeleteFaceUrl(String deleteFaceUrl) {
        this.deleteFaceUrl = deleteFaceUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getCallRecordUrl() {
        return callRecordUrl;
    }

    public void setCallRecordUrl(String callRecordUrl) {
        this.callRecordUrl = callRecordUrl;
    }

    public String getAlarmRecordUrl() {
        return alarmRecordUrl;
    }

    public void setAlarmRecordUrl(String alarmRecordUrl) {
        this.alarmRecordUrl = alarmRecordUrl;
    }

    public String getUnlockRecordUrl() {
        return unlockRecordUrl;
    }

    public void setUnlockRecordUrl(String unlockRecordUrl) {
        this.unlockRecordUrl = unlockRecordUrl;
    }

    public String getUnlockSnapUrl() {
        return unlockSnapUrl;
    }

    public void setUnlockSnapUrl(String unlockSnapUrl) {
        this.unlockSnapUrl = unlockSnapUrl;
    }

    public String getGetAllCardUrl() {
        return getAllCardUrl;
    }

    public void setGetAllCardUrl(String getAllCardUrl) {
        this.getAllCardUrl = getAllCardUrl;
    }

    public String getGetAllIDCardUrl() {
        return getAllIDCardUrl;
    }

    public void setGetAllIDCardUrl(String getAllIDCardUrl) {
        this.getAllIDCardUrl = getAllIDCardUrl;
    }

    public String getMqHost() {
        return mqHost;
    }

    public void setMqHost(String mqHost) {
        this.mqHost = mqHost;
    }

    /**
     * Returns 0 when no port was ever set, because the field is a primitive int with no explicit
     * initial value.
     */
    public int getMqPort() {
        return mqPort;
    }

    /**
     * parse passes the result of Integer.parseInt here, so for the text 5672 this receives 5672;
     * text that is not a number throws before this setter is reached.
     */
    public void setMqPort(int mqPort) {
        this.mqPort = mqPort;
    }

    public String getCallSnapUrl() {
        return callSnapUrl;
    }

    public void setCallSnapUrl(String callSnapUrl) {
        this.callSnapUrl = callSnapUrl;
    }

    public String getCardDelUrl() {
        return cardDelUrl;
    }

    public void setCardDelUrl(String cardDelUrl) {
        this.cardDelUrl = cardDelUrl;
    }

    public String getIdCardDelUrl() {
        return idCardDelUrl;
    }

    public void setIdCardDelUrl(String idCardDelUrl) {
        this.idCardDelUrl = idCardDelUrl;
    }

    public String getReportCardEncryptUrl() {
        return reportCardEncryptUrl;
    }

    /**
     * Called by parse when it reads a reportCardEncryptUrl child tag.
     */
    public void setReportCardEncryptUrl(String reportCardEncryptUrl) {
        this.reportCardEncryptUrl = reportCardEncryptUrl;
    }

}
