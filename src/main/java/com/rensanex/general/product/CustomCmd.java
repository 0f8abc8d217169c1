/*
 * Pairs a custom command word with the ICustomCmd handler that runs it, as kept in ProductManage's
 * registry.
 */
package com.rensanex.general.product;

//自定义产品指令表
public class CustomCmd {
    private String cmd;     //自定义的命令字
    private ICustomCmd handler; //自定义的处理程序，注册时不能为null

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public ICustomCmd getHandler() {
        return handler;
    }

    public void setHandler(ICustomCmd handler) {
        this.handler = handler;
    }
}
