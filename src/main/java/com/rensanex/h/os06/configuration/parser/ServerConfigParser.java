/*
 * Converts between an XML document made of ServerConfig elements and a list of ServerConfigBean
 * objects, using Android's pull parser and XML serializer. parse walks the event stream once,
 * creating a bean at each ServerConfig start tag, filling it from the text of known child tags,
 * and adding it to the list at the matching end tag. serialize writes XML in the same shape under
 * a ServerConfigs root, and save writes that string to a file. Both directions use the same
 * element names, including the spelling prority, so renaming a tag on one side stops parse from
 * reading that value back from files written by serialize.
 */
package com.rensanex.h.os06.configuration.parser;

import android.util.Xml;

import com.rensanex.h.os06.configuration.bean.ServerConfigBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Keeps no fields, so one instance can be reused for any number of parse, serialize and save
 * calls.
 */
public class ServerConfigParser {
    /**
     * Returns the ServerConfig entries in document order. The root element name is never checked,
     * and any tag not listed below, such as ServerConfigs, is ignored. Exceptions from the parser
     * or from Integer.parseInt propagate to the caller, and no partial list is returned.
     */
    public List<ServerConfigBean> parse(InputStream inputStream) throws Exception {
        // Assigned at START_DOCUMENT, which getEventType reports right after setInput, so the list
        // exists before any tag is handled; a document with no ServerConfig elements yields an
        // empty list.
        List<ServerConfigBean> list = null;
        // The entry currently being filled; it is null outside a ServerConfig element, so known
        // child tags must be nested inside a ServerConfig to have an entry to write into.
        ServerConfigBean serverConfigBean = null;
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(inputStream, "UTF-8"); // 设置输入流 并指定编码方式

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    list = new ArrayList<ServerConfigBean>();
                    break;
                case XmlPullParser.START_TAG:
                    // Child tags may come in any order. A repeated child tag calls its setter
                    // again, so the last value wins.
                    if (parser.getName().equals("ServerConfig")) {
                        serverConfigBean = new ServerConfigBean();
                    } else if (parser.getName().equals("configName")) {
                        // One next() moves from the start tag to the text inside the element, so
                        // getText returns its content; for <configName>main</configName> this
                        // stores main. The next() at the bottom of the loop then moves on to the
                        // child's end tag.
                        eventType = parser.next();
                        serverConfigBean.setConfigName(parser.getText());
                    } else if (parser.getName().equals("configType")) {
                        eventType = parser.next();
                        serverConfigBean.setConfigType(parser.getText());
                    } else if (parser.getName().equals("prority")) {
                        eventType = parser.next();
                        // The text is parsed as a decimal int: 3 becomes 3, while text with
                        // letters or surrounding spaces makes Integer.parseInt throw
                        // NumberFormatException, which stops the whole parse.
                        serverConfigBean.setPrority(Integer.parseInt(parser.getText()));
                    } else if (parser.getName().equals("logInUrl")) {
                        eventType = parser.next();
                        serverConfigBean.setLogInUrl(parser.getText());
                    } else if (parser.getName().equals("getAllCardUrl")) {
                        eventType = parser.next();
                        serverConfigBean.setGetAllCardUrl(parser.getText());
                    } else if (parser.getName().equals("cardDelUrl")) {
                        eventType = parser.next();
                        serverConfigBean.setCardDelUrl(parser.getText());
                    }else if (parser.getName().equals("idCardDelUrl")) {
                        eventType = parser.next();
                        serverConfigBean.setIdCardDelUrl(parser.getText());
                    }else if (parser.getName().equals("getAllIDCardUrl")) {
                        eventType = parser.next();
                        serverConfigBean.setGetAllIDCardUrl(parser.getText());
                    } else if (parser.getName().equals("cardAddUrl")) {
                        eventType = parser.next();
                        serverConfigBean.setCardAddUrl(parser.getText());
                    } else if (parser.getName().equals("idCardAddUrl")) {
                        eventType = parser.next();
                        serverConfigBean.setIdCardAddUrl(parser.getText());
                    } else if (parser.getName().equals("reportCardEncryptUrl")) {
                        eventType = parser.next();
                        serverConfigBean.setReportCardEncryptUrl(parser.getText());
                    }else if (parser.getName().equals("getNoticeUrl")) {
                        eventType = parser.next();
                        serverConfigBean.setGetNoticeUrl(parser.getText());
                    } else if (parser.getName().equals("getUserUrl")) {
                        eventType = parser.next();
                        serverConfigBean.setGetUserUrl(parser.getText());
                    } else if (parser.getName().equals("getAllUserUrl")) {
                        eventType = parser.next();
                        serverConfigBean.setGetAllUserUrl(parser.getText());
                    } else if (parser.getName().equals("getAllFaceUrl")) {
                        eventType = parser.next();
                        serverConfigBean.setGetAllFaceUrl(parser.getText());
                    } else if (parser.getName().equals("addFaceUrl")) {
                        eventType = parser.next();
                        serverConfigBean.setAddFaceUrl(parser.getText());
                    } else if (parser.getName().equals("deleteFaceUrl")) {
                        eventType = parser.next();
                        serverConfigBean.setDeleteFaceUrl(parser.getText());
                    } else if (parser.getName().equals("fileUrl")) {
                        eventType = parser.next();
                        serverConfigBean.setFileUrl(parser.getText());
                    }else if (parser.getName().equals("callRecordUrl")) {
                        eventType = parser.next();
                        serverConfigBean.setCallRecordUrl(parser.getText());
                    }else if (parser.getName().equals("alarmRecordUrl")) {
                        eventType = parser.next();
                        serverConfigBean.setAlarmRecordUrl(parser.getText());
                    }else if (parser.getName().equals("unlockRecordUrl")) {
                        eventType = parser.next();
                        serverConfigBean.setUnlockRecordUrl(parser.getText());
                    }else if (parser.getName().equals("unlockSnapUrl")) {
                        eventType = parser.next();
                        serverConfigBean.setUnlockSnapUrl(parser.getText());
                    }else if (parser.getName().equals("callSnapUrl")) {
                        eventType = parser.next();
                        serverConfigBean.setCallSnapUrl(parser.getText());
                    }else if (parser.getName().equals("mqHost")) {
                        eventType = parser.next();
                        serverConfigBean.setMqHost(parser.getText());
                    }else if (parser.getName().equals("mqPort")) {
                        eventType = parser.next();
                        // For <mqPort>5672</mqPort> this stores 5672; non-numeric text throws
                        // exactly as for prority.
                        serverConfigBean.setMqPort(Integer.parseInt(parser.getText()));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Only the closing ServerConfig tag commits the entry, so an entry whose end
                    // tag never arrives is not added to the list.
                    if (parser.getName().equals("ServerConfig")) {
                        list.add(serverConfigBean);
                        // Clearing the reference means a later child tag outside any ServerConfig
                        // cannot overwrite fields of an entry already in the list.
                        serverConfigBean = null;
                    }
                    break;
            }
            // Runs after every case, including after a child's text was consumed above. Reaching
            // END_DOCUMENT ends the loop.
            eventType = parser.next();
        }
        return list;
    }

    /**
     * Builds the whole document in memory and returns it as a String; an empty list still produces
     * a ServerConfigs root with no children. Children are written in a fixed order, but parse does
     * not depend on that order.
     */
    public String serialize(List<ServerConfigBean> serverConfigBeans)
            throws Exception// XmlSerializer：xml序列化
    {
        XmlSerializer serializer = Xml.newSerializer(); // 由android.util.Xml创建一个XmlSerializer实例
        StringWriter writer = new StringWriter(); // 建立一个StringWriter对象
        serializer.setOutput(writer); // 将获得的输出流对象作为XmlSerializer的输出目标
        // Writes the XML declaration with encoding UTF-8 and standalone set to true. The encoding
        // here only labels the text, because the output goes to a StringWriter and save produces
        // the bytes later.
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "ServerConfigs");
        for (ServerConfigBean serverConfigBean : serverConfigBeans) {
            serializer.startTag("", "ServerConfig");

            serializer.startTag("", "configName");
            serializer.text(serverConfigBean.getConfigName());
            serializer.endTag("", "configName");

            serializer.startTag("", "configType");
            serializer.text(serverConfigBean.getConfigType());
            serializer.endTag("", "configType");

            serializer.startTag("", "prority");
            // The number is turned into text by string concatenation, so priority 3 is written as
            // 3 and is read back by Integer.parseInt in parse.
            serializer.text(serverConfigBean.getPrority() + "");
            serializer.endTag("", "prority");

            serializer.startTag("", "logInUrl");
            serializer.text(serverConfigBean.getLogInUrl() + "");
            serializer.endTag("", "logInUrl");

            serializer.startTag("", "getAllCardUrl");
            serializer.text(serverConfigBean.getGetAllCardUrl() + "");
            serializer.endTag("", "getAllCardUrl");

            serializer.startTag("", "getAllIDCardUrl");
            serializer.text(serverConfigBean.getGetAllIDCardUrl() + "");
            serializer.endTag("", "getAllIDCardUrl");

            serializer.startTag("", "cardAddUrl");
            serializer.text(serverConfigBean.getCardAddUrl() + "");
            serializer.endTag("", "cardAddUrl");

            serializer.startTag("", "cardDelUrl");
            serializer.text(serverConfigBean.getCardDelUrl() + "");
            serializer.endTag("", "cardDelUrl");

            serializer.startTag("", "idCardAddUrl");
            serializer.text(serverConfigBean.getIdCardAddUrl() + "");
            serializer.endTag("", "idCardAddUrl");

            serializer.startTag("", "idCardDelUrl");
            serializer.text(serverConfigBean.getIdCardDelUrl() + "");
            serializer.endTag("", "idCardDelUrl");

            serializer.startTag("", "getNoticeUrl");
            serializer.text(serverConfigBean.getGetNoticeUrl() + "");
            serializer.endTag("", "getNoticeUrl");

            serializer.startTag("", "getUserUrl");
            serializer.text(serverConfigBean.getGetUserUrl() + "");
            serializer.endTag("", "getUserUrl");

            serializer.startTag("", "getAllUserUrl");
            serializer.text(serverConfigBean.getGetAllUserUrl() + "");
            serializer.endTag("", "getAllUserUrl");

            serializer.startTag("", "getAllFaceUrl");
            serializer.text(serverConfigBean.getGetAllFaceUrl() + "");
            serializer.endTag("", "getAllFaceUrl");

            serializer.startTag("", "addFaceUrl");
            serializer.text(serverConfigBean.getAddFaceUrl() + "");
            serializer.endTag("", "addFaceUrl");

            serializer.startTag("", "deleteFaceUrl");
            serializer.text(serverConfigBean.getDeleteFaceUrl() + "");
            serializer.endTag("", "deleteFaceUrl");

            serializer.startTag("", "fileUrl");
            serializer.text(serverConfigBean.getFileUrl() + "");
            serializer.endTag("", "fileUrl");

            serializer.startTag("", "callRecordUrl");
            serializer.text(serverConfigBean.getCallRecordUrl() + "");
            serializer.endTag("", "callRecordUrl");

            serializer.startTag("", "alarmRecordUrl");
            serializer.text(serverConfigBean.getAlarmRecordUrl() + "");
            serializer.endTag("", "alarmRecordUrl");

            serializer.startTag("", "unlockRecordUrl");
            serializer.text(serverConfigBean.getUnlockRecordUrl() + "");
            serializer.endTag("", "unlockRecordUrl");

            serializer.startTag("", "unlockSnapUrl");
            serializer.text(serverConfigBean.getUnlockSnapUrl() + "");
            serializer.endTag("", "unlockSnapUrl");

            serializer.startTag("", "callSnapUrl");
            serializer.text(serverConfigBean.getCallSnapUrl() + "");
            serializer.endTag("", "callSnapUrl");

            serializer.startTag("", "mqHost");
            serializer.text(serverConfigBean.getMqHost() + "");
            serializer.endTag("", "mqHost");

            serializer.startTag("", "mqPort");
            // An mqPort that was never set is written as 0, because the field is a primitive int.
            serializer.text(serverConfigBean.getMqPort() + "");
            serializer.endTag("", "mqPort");

            serializer.endTag("", "ServerConfig");
        }
        serializer.endTag("", "ServerConfigs");
        // endDocument closes any tags still open and flushes the serializer into the StringWriter,
        // so toString must be called after it.
        serializer.endDocument();
        return writer.toString();
    }

    /**
     * Any exception from serialization or file I/O is caught and only printed here, so callers get
     * no sign that the file was not written.
     */
    public void save(List<ServerConfigBean> serverConfigBeans, String filePath
    ) {
        try {
            // Serializing before opening the file means a failure at this step leaves any existing
            // file at filePath untouched.
            String xml = serialize(serverConfigBeans); // 调用本类序列化方法
            // FileOutputStream with this constructor replaces any existing content of the file
            // rather than appending to it.
            FileOutputStream fos = new FileOutputStream(new File(filePath));
            // getBytes uses the platform default charset, which on Android is UTF-8, matching the
            // encoding named in the XML declaration.
            fos.write(xml.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
