package com.rensanex.general.card.model;

/**
 * 门禁卡信息，对应卡数据库CARD表的一条记录
 */
public class CardInfoBean {

    private String id;          // 卡号，10位，不足前补0
    private int type;           // 卡类型 1:住户卡 2:巡更卡
    private String name;        // 持卡人信息
    private String paperSn;     // 纸质卡序列号
    private String floor;       // 电梯楼层
    private String auth;        // 权限：首位1为加密卡，后接9字节密码/电梯权限的16进制
    private String date;        // 注册日期
    private String validDate;   // 有效期
    private String ref;         // 防复制标记，"1"表示已登记为加密卡

    public CardInfoBean(String id, int type, String name, String paperSn, String floor,
                        String auth, String date, String validDate, String ref) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.paperSn = paperSn;
        this.floor = floor;
        this.auth = auth;
        this.date = date;
        this.validDate = validDate;
        this.ref = ref;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPaperSn() {
        return paperSn;
    }

    public String getFloor() {
        return floor;
    }

    public String getAuth() {
        return auth;
    }

    public String getDate() {
        return date;
    }

    public String getValidDate() {
        return validDate;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }
}
